/*
 * Robolectric tests that take a new user through both picture-upload steps of the membership
 * application and check the person centre's join status before and after. They also check the two
 * daily reminder alarms that login schedules, the notifications their services post with and
 * without a network, the connectivity receiver and the WeChat entry callback. Each test makes its
 * own account through the shared Screens helpers. It moves from screen to screen by starting the
 * activity named in the intent the previous screen launched, which next returns. The reminder test
 * has to run the alarm services one after another and wait for each one's notification before
 * starting the next.
 */
package com.belretra.zqy.things.account;

import static com.belretra.zqy.things.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.service.AlarmWeatherService;
import com.belretra.zqy.things.service.PatientService;
import com.belretra.zqy.things.ui.BuildActivity;
import com.belretra.zqy.things.ui.LoginActivity;
import com.belretra.zqy.things.ui.MainActivity;
import com.belretra.zqy.things.ui.PersonCenterActivity;
import com.belretra.zqy.things.ui.RegisterFiveActivity;
import com.belretra.zqy.things.ui.RegisterFourActivity;
import com.belretra.zqy.things.ui.WXEntryActivity;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Joining the association, its status screen, and the reminder services, receiver and WeChat callback (jobs 7, 14). */
@RunWith(RobolectricTestRunner.class)
public class JoinAndServicesTest {
    /**
     * Application context from Robolectric, used here for system services, the cache directory and
     * broadcasts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A small picture, written where the camera was told to put it (or anywhere for the album). */
    private static File picture(File to) throws Exception {
        // The camera's output path can point into a directory that does not exist yet, so it is
        // created first; mkdirs returning false for an existing directory is harmless here.
        to.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(to)) {
            // A real 64x48 PNG is written so the screen under test gets decodable image data
            // rather than an empty file; try-with-resources closes the stream before the file is
            // handed over.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return to;
    }

    /**
     * Reads the text of the join-status row; the tests compare it with the exact status strings
     * the app shows.
     */
    private static String status(Activity centre) {
        return ((TextView) centre.findViewById(R.id.setting_5_status)).getText().toString();
    }

    /**
     * A new user starts as not joined, uploads a camera picture in step four and an album picture
     * in step five, and after a fresh login sees the under-review state both in the row and on the
     * page the row opens.
     */
    @Test
    public void bothStepsUploadAPictureAndTheStatusShowsTheStoredState() throws Exception {
        String phone = newPhone();
        newUser(phone);
        PersonCenterActivity centre = start(PersonCenterActivity.class, new Intent());
        assertEquals("未加入", status(centre));
        click(centre, R.id.setting_5);

        // next(centre) is the intent the centre launched on the row click, so step four starts
        // exactly as the app asked for it.
        RegisterFourActivity four = start(RegisterFourActivity.class, next(centre));
        // Choosing the camera item makes the screen start an image-capture intent for a result,
        // which the test takes from the shadow instead of a real camera.
        four.onContextItemSelected(new RoboMenuItem(R.id.switch_cam));
        IntentForResult camera = shadowOf(four).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // With EXTRA_OUTPUT set, a capture delivers its image only at that Uri, so the file must
        // exist before the result arrives, and the result carries no data intent (null below).
        picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(four).receiveResult(camera.intent, Activity.RESULT_OK, null);
        click(four, R.id.submit);
        toast("附件保存成功");

        RegisterFiveActivity five = start(RegisterFiveActivity.class, next(four));
        five.onContextItemSelected(new RoboMenuItem(R.id.switch_album));
        IntentForResult album = shadowOf(five).getNextStartedActivityForResult();
        File chosen = picture(new File(app.getCacheDir(), "album.png"));
        // Unlike the camera, the album's answer carries the chosen file as the result intent's
        // data Uri.
        shadowOf(five).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        click(five, R.id.submit);
        toast("资料提交成功，请等待审核");
        // Step five closes itself once the submission is accepted.
        assertTrue(five.isFinishing());

        logIn(phone); // the state the server stored
        PersonCenterActivity after = start(PersonCenterActivity.class, new Intent());
        assertEquals("审核中", status(after));
        click(after, R.id.setting_5);
        BuildActivity build = start(BuildActivity.class, next(after));
        assertEquals("您已提交入会申请, 正在审核中.", ((TextView) build.findViewById(R.id.build_content)).getText().toString());
    }

    /**
     * The same two steps with a picture supplied through pickDocument; only the success toasts are
     * checked.
     */
    @Test
    public void aPictureFromTheDocumentPickerIsUploadedInBothSteps() throws Exception {
        newUser(newPhone());
        RegisterFourActivity four = start(RegisterFourActivity.class, new Intent());
        pickDocument(four);
        click(four, R.id.submit);
        toast("附件保存成功");
        RegisterFiveActivity five = start(RegisterFiveActivity.class, next(four));
        pickDocument(five);
        click(five, R.id.submit);
        toast("资料提交成功，请等待审核");
    }

    /**
     * The fixed account is expected to be a member already, so the row reads joined, and the
     * second line of the page opens the rights page by its relative path in the url extra.
     */
    @Test
    public void aMemberSeesTheJoinedPageWithALinkToTheRights() throws Exception {
        logIn("13800000001");
        PersonCenterActivity centre = start(PersonCenterActivity.class, new Intent());
        assertEquals("已加入", status(centre));
        click(centre, R.id.setting_5);
        BuildActivity build = start(BuildActivity.class, next(centre));
        assertEquals("您已经是协会会员!", ((TextView) build.findViewById(R.id.build_content1)).getText().toString());
        click(build, R.id.build_content2);
        assertEquals("/zhenwuzj/mobile/xiehuiintro.jsp", next(build).getStringExtra("url"));
    }

    private static Notification posted(int id) {
        // Looks up the notification posted under a given id through the shadow of the notification
        // manager.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    private static void startService(Intent intent) throws Exception {
        // Builds the service class named in the intent's component, then runs onCreate and
        // onStartCommand with flags 0 and startId 1, as if the alarm had fired; Class.forName
        // throws if the component names no class on the test classpath.
        Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    /**
     * Logging in with loginToModule 2 leads to MainActivity, which schedules two alarms repeating
     * once a day; each alarm's saved intent is then run by hand, and a rise in the notification
     * count shows its service has posted.
     */
    @Test
    public void loginSchedulesTheRemindersWhichPostTheServersNotices() throws Exception {
        String phone = newPhone();
        newUser(phone);
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("loginToModule", 2));
        type(login, R.id.account, phone);
        type(login, R.id.password, "123456");
        click(login, R.id.login);
        start(MainActivity.class, next(login));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Exactly two alarms: the weather reminder and the daily-routine reminder, told apart
        // below by their notification titles.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            // The count is taken per alarm so that the wait below sees this service's notification
            // and not the previous one's.
            int before = shadowOf(nm).size();
            startService(shadowOf(alarm.operation).getSavedIntent());
            // One at a time, as they fire hours apart: a reply that waits while the other is handled may lose
            // its weakly held handler (see Screens.waitFor).
            waitFor(() -> shadowOf(nm).size() > before);
        }
        // Each service posts under its own FM_NOTIFICATION_ID, so each title can be checked on its
        // own.
        assertEquals("天气提醒", shadowOf(posted(AlarmWeatherService.FM_NOTIFICATION_ID)).getContentTitle());
        assertEquals("作息提醒", shadowOf(posted(PatientService.FM_NOTIFICATION_ID)).getContentTitle());
        PendingIntent open = posted(AlarmWeatherService.FM_NOTIFICATION_ID).contentIntent;
        // The default of 0 in getIntExtra makes a missing sleep_notifacation extra fail the check,
        // as would any value other than 1.
        assertEquals(1, shadowOf(open).getSavedIntent().getIntExtra("sleep_notifacation", 0));
    }

    @Test
    public void offlineTheSleepReminderPostsItsOwnText() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection to the
        // service.
        shadowOf(cm).setActiveNetworkInfo(null);
        startService(new Intent(app, PatientService.class));
        assertEquals("您已经超过三天很晚睡觉了", shadowOf(posted(PatientService.FM_NOTIFICATION_ID)).getContentTitle());
    }

    @Test
    public void networkReceiverAndWeChatCallbackRun() {
        // The receiver for this action shows its run only by a log line under its tag, so the test
        // waits for that log entry.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !ShadowLog.getLogsForTag("NetworkChangeReceiver").isEmpty());

        Intent weChat = new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity");
        // WeChat calls the package's .wxapi.WXEntryActivity name, which the manifest resolves to
        // an alias whose target is the WXEntryActivity class.
        assertEquals(WXEntryActivity.class.getName(), app.getPackageManager().resolveActivity(weChat, 0).activityInfo.targetActivity);
        WXEntryActivity wx = start(WXEntryActivity.class, new Intent());
        WXMediaMessage msg = new WXMediaMessage();
        msg.description = "来自微信";
        // A plain message is shown as a toast of its description; an app-extend media object is
        // shown as a toast of its extInfo.
        wx.onGetMessageFromWXReq(msg);
        assertEquals("来自微信", ShadowToast.getTextOfLatestToast());
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = "扩展信息";
        msg.mediaObject = ext;
        wx.onShowMessageFromWXReq(msg);
        assertEquals("扩展信息", ShadowToast.getTextOfLatestToast());
    }
}
