/*
 * Each start command checks for a late-sleep reminder. With no network it posts a default reminder
 * straight away. When online and a user ID is stored, it asks the push endpoint for notify type
 * "1" and posts the returned title and content when Status is 0. All reminders use one
 * notification ID, so a new one replaces the one shown before, and tapping it opens MainActivity
 * with a flag extra.
 */
package com.belretra.zqy.things.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.ui.MainActivity;
import com.belretra.zqy.things.utils.JSONUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.belretra.zqy.things.utils.ScreenObserver;
import com.belretra.zqy.things.utils.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientService extends Service {
    public static final int FM_NOTIFICATION_ID = 1;
    private ScreenObserver mScreenObserver;
    private String TAG = "ScreenService";
    /**
     * The placeholders are filled in order with the user ID, the notify type and the param.
     */
    public static final String URL = "http://push.sample-news.example/push/index.php?m=Api&a=HZNotifyGet&UserID=%s&NotifyType=%s&Param=%s";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, so each startService call can post a reminder again.
        notificationServerAdd();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        if (mScreenObserver != null) {
            mScreenObserver.stopScreenStateUpdate();
        }
        super.onDestroy();
    }

    private void addNotification(String title, String cotent) {
        // An empty title or content falls back to the built-in late-sleep wording, which is also
        // used offline.
        title = StringUtil.isEmpty(title) ? "您已经超过三天很晚睡觉了" : title;
        cotent = StringUtil.isEmpty(cotent) ? "您已经超过三天很晚睡觉了，这样会对您的病情加重哦~" : cotent;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.app_icon_zqy)
                .setContentTitle(title).setContentText(cotent);

        // Creates an explicit intent for an Activity in your app
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // A unique action per call keeps each intent distinct, so FLAG_UPDATE_CURRENT with request
        // code 0 does not reuse an older PendingIntent.
        notificationIntent.setAction(String.valueOf(System.currentTimeMillis()));
        // MainActivity can read this extra to tell that it was opened from the reminder.
        notificationIntent.putExtra("sleep_notifacation", 1);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // mNotificationId is a unique integer your app uses to identify the
        // notification. For example, to cancel the notification, you can pass its ID
        // number to NotificationManager.cancel().
        mNotificationManager.notify(FM_NOTIFICATION_ID, builder.build());
    }

    /**
     * 服务端用户是否长期未睡觉
     */
    public void notificationServerAdd() {
        // Offline, the default reminder is shown without asking the server.
        if (!HTTPUtil.isNetWorkConnected(getApplicationContext())) {
            addNotification("", "");
        } else {

            PreferencesUtil util = new PreferencesUtil(getApplicationContext());
            // "-1" means no user ID is stored, and then nothing is requested or shown.
            String userId = util.getString(Constants.KEY_USERID, "-1");
            if (!userId.equals("-1")) {
                // Notify type is "1" and the param is empty.
                String newURL = String.format(URL, userId, "1", "");
                Log.i(TAG, "url ==== " + StringUtil.unicode2Str(newURL));
                AsyncHttpClient client = new AsyncHttpClient();
                client.get(newURL, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String returnWithJson) {
                        Log.i(TAG, "response ==== " + StringUtil.unicode2Str(returnWithJson));
                        try {
                            JSONObject json = new JSONObject(returnWithJson);
                            // A missing Status reads as "-1", so no notification is posted.
                            String status = JSONUtil.getValue(json, "Status", "-1");
                            // Only Status 0 posts a notification, using the server's title and
                            // content, which fall back to the defaults when empty.
                            if (Integer.parseInt(status) == 0) {
                                String title = JSONUtil.getValue(json, "Title", "");
                                String content = JSONUtil.getValue(json, "Content", "");
                                addNotification(title, content);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }
        }
    }
}
