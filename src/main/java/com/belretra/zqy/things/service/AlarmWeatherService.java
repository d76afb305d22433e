/*
 * Each time the service is started, it fetches a notice for the saved user and city and shows it
 * in the status bar. onStartCommand calls notificationServerAdd, which quits without a network or
 * without both stored values, then issues an asynchronous GET. The callback parses the JSON and,
 * when Status is 0, passes Title and Content to addNotification. Nothing is kept between starts.
 */
package com.belretra.zqy.things.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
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
import com.belretra.zqy.things.utils.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmWeatherService extends Service {
    private String TAG = AlarmWeatherService.class.getSimpleName();

    /**
     * Because the notification id is fixed, each new notice replaces the previous one instead of
     * adding another.
     */
    public static final int FM_NOTIFICATION_ID = 2;

    /**
     * Format template whose three %s slots are filled in order with the user id, the notify type
     * and the parameter.
     */
    public static final String URL = "http://news.example/push/index.php?m=Api&a=HZNotifyGet&UserID=%s&NotifyType=%s&Param=%s";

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
        notificationServerAdd();
        // The request runs asynchronously, so this returns at once with the superclass's restart
        // mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressWarnings("deprecation")
    private void addNotification(String title, String content) {
        // An empty title means no notification is shown, even when content is present.
        if (StringUtil.isEmpty(title))
            return;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.app_icon_zqy) // 设置状态栏中的小图片
                .setContentTitle(title) // 设置状态栏的标题
                .setContentText(content);
        Intent notificationIntent = new Intent(AlarmWeatherService.this, MainActivity.class);
        // A unique action per call makes this intent differ from earlier ones, so
        // PendingIntent.getActivity with request code 0 creates a new entry instead of matching an
        // old one.
        notificationIntent.setAction(String.valueOf(System.currentTimeMillis()));
        // MainActivity receives this marker extra when the user taps the notification.
        notificationIntent.putExtra("sleep_notifacation", 1);
        PendingIntent contentIntent = PendingIntent.getActivity(AlarmWeatherService.this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(FM_NOTIFICATION_ID, builder.build());
    }

    /**
     * 消息提醒
     */
    public void notificationServerAdd() {
        if (!HTTPUtil.isNetWorkConnected(getApplicationContext()))
            return;
        PreferencesUtil util = new PreferencesUtil(getApplicationContext());
        // The "-1" defaults act as the not-set marker checked just below.
        String userId = util.getString(Constants.KEY_USERID, "-1");
        String city = util.getString("local_sync_city", "-1");
        if (userId.equals("-1") || city.equals("-1"))
            return;
        // The type slot is always "2"; for example, user "15" and city "X" give
        // UserID=15&NotifyType=2&Param=X.
        String newURL = String.format(URL, userId, "2", city);
        Log.i(TAG, "url ==== " + StringUtil.unicode2Str(newURL));

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(newURL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "response ==== " + StringUtil.unicode2Str(response));
                try {
                    JSONObject obj = new JSONObject(response);
                    String result = JSONUtil.getValue(obj, "Status", "-1");
                    // Only Status 0 shows a notice. Any other status, or a missing one that falls
                    // back to "-1", is ignored.
                    if (Integer.parseInt(result) == 0) {
                        String title = JSONUtil.getValue(obj, "Title", "");
                        String content = JSONUtil.getValue(obj, "Content", "");
                        addNotification(title, content);
                    }

                } catch (JSONException e) {
                    // A malformed response is only logged, and no notification is shown.
                    e.printStackTrace();
                }
            }

            // onStart and onFinish add nothing beyond the superclass behaviour.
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
