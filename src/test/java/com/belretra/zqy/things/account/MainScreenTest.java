/*
 * Robolectric tests of the main screen for a newly created user: side-menu pages, the home grid's
 * targets, the start-up version check and its dialogs, the person centre rows, logout and push
 * routing. Constants.userInfo and Constants.updateVersion are static fields shared with the app.
 * Every test clears them first, and mainController then waits until the version check on start has
 * set updateVersion again. The version tests feed chosen server replies straight into
 * MainActivity's inner checkVersionTask by reflection, so no request is made. Push tests call the
 * push receiver's onReceive directly with the extras it reads, both before MainActivity runs and
 * while it runs.
 */
package com.belretra.zqy.things.account;

import static com.belretra.zqy.things.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.fragment.HomeFragment;
import com.belretra.zqy.things.fragment.IntroduceFragment;
import com.belretra.zqy.things.fragment.SettingFragment;
import com.belretra.zqy.things.fragment.WebViewFragment;
import com.belretra.zqy.things.net.model.LoginResponse;
import com.belretra.zqy.things.receiver.GeTuiPushReceiver;
import com.belretra.zqy.things.ui.*;
import com.belretra.zqy.things.utils.PreferencesUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen: side menu, home hubs, version check, person centre rows, logout and push routing (jobs 1-3, 10, 12). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Static fields keep their values from one test to the next, so both are reset; a null
     * updateVersion is the state mainController waits to see change.
     */
    @Before
    public void loggedIn() {
        Constants.userInfo = null;
        Constants.updateVersion = null;
    }

    /**
     * Returns only the activity; tests that drive pause, resume or restart keep the controller
     * instead.
     */
    private MainActivity main() throws Exception {
        return mainController().get();
    }

    /** A new user's main screen, once the version check on start has answered. */
    private ActivityController<MainActivity> mainController() throws Exception {
        newUser(newPhone());
        // The intent names MainActivity explicitly and the activity is built through the shared
        // controller helper.
        ActivityController<MainActivity> controller = controller(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor(() -> Constants.updateVersion != null); // the version check on start
        return controller;
    }

    /**
     * Both checks are needed: findFragmentByTag gives null for a page never added, and an added
     * page can be hidden behind the current one.
     */
    private static boolean shows(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).isVisible();
    }

    /**
     * Each side-menu item swaps the visible page; the test waits because fragment transactions are
     * committed later, and the about page must have loaded its own address into the web view.
     */
    @Test
    public void sideMenuOpensEachPage() throws Exception {
        MainActivity main = main();
        click(main, R.id.actions_person);
        waitFor(() -> shows(main, SettingFragment.TAG));
        click(main, R.id.actions_yuanqu);
        waitFor(() -> shows(main, IntroduceFragment.TAG));
        click(main, R.id.actions_about);
        waitFor(() -> shows(main, WebViewFragment.TAG));
        assertEquals("http://portal.example/xc/zhenwuzj/mobile/about.jsp",
                shadowOf((android.webkit.WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        click(main, R.id.actions_home);
        waitFor(() -> shows(main, HomeFragment.TAG));
    }

    /**
     * The grid has nine items; items 6 and 7 both open DynamicListActivity and differ only in the
     * type extra, and with no logged-in user item 6 sends the visitor to login.
     */
    @Test
    public void homePageLeadsToEachHub() throws Exception {
        MainActivity main = main();
        GridView grid = (GridView) main.findViewById(R.id.home_grid);
        Class<?>[] hubs = { PolicyHallTabActivity.class, FinanceServiceTabActivity.class, BusinessAssistantTabActivity.class,
                SupplyDemandTabActivity.class, BusinessBuilderTabActivity.class, CenterActionTabActivity.class,
                DynamicListActivity.class, DynamicListActivity.class, ApplyProblemActivity.class };
        assertEquals(hubs.length, grid.getAdapter().getCount());
        for (int i = 0; i < hubs.length; i++) {
            // Calls the grid's item click listener with position and id both i and no view.
            grid.performItemClick(null, i, i);
            Intent next = next(main);
            assertEquals(hubs[i].getName(), next.getComponent().getClassName());
            // For example, i = 6 expects "1101", i = 7 expects "1401", and every other i expects
            // no type extra.
            assertEquals(i == 6 ? "1101" : i == 7 ? "1401" : null, next.getStringExtra("type"));
        }
        Constants.userInfo = null; // a visitor's 通知公告 asks to log in first
        grid.performItemClick(null, 6, 6);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    /**
     * The reply on start names the app's own version, so no offer appears, and touching the update
     * item answers that the app is up to date.
     */
    @Test
    public void sameVersionOnTheServerIsTheLatest() throws Exception {
        MainActivity main = main();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // server versionno 2 = the app's
        long now = SystemClock.uptimeMillis();
        // Down and up are sent as raw touch events with the same times; a later test sends only
        // the up event and still gets the dialog.
        main.findViewById(R.id.actions_update).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        main.findViewById(R.id.actions_update).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("已经是最新版本了，不需要更新！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Runs the start-up version check's answer handling on the server's reply. */
    private static void versionReply(MainActivity main, String versionno, String lowest, String url) throws Exception {
        LoginResponse reply = new LoginResponse();
        reply.setSuccess(true);
        reply.setVersionno(versionno);
        reply.setLowestversionno(lowest);
        reply.setUrl(url);
        Class<?> task = Class.forName(MainActivity.class.getName() + "$checkVersionTask");
        // A non-static inner class's constructor takes the enclosing instance as its first
        // parameter, hence MainActivity.class here.
        Constructor<?> c = task.getDeclaredConstructor(MainActivity.class);
        c.setAccessible(true);
        Object t = c.newInstance(main);
        Field f = task.getDeclaredField("response");
        f.setAccessible(true);
        f.set(t, reply);
        Method m = task.getDeclaredMethod("onPostExecute", Void.class);
        m.setAccessible(true);
        m.invoke(t, (Void) null);
    }

    /**
     * Version 3 is above the app's 2 and lowest 1 is below it, so a cancelable offer appears; the
     * same reply again on the same day adds no dialog, and accepting downloads the file and opens
     * it for install.
     */
    @Test
    public void newerVersionIsOfferedOnceADayAndDownloaded() throws Exception {
        MainActivity main = main();
        versionReply(main, "3", "1", "http://api.example/app/area.db");
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本, 立即更新？", shadowOf(offer).getMessage().toString());
        assertTrue(shadowOf(offer).isCancelable());
        versionReply(main, "3", "1", "http://api.example/app/area.db");
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog()); // not offered twice a day

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = next(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The downloaded file must be named zqy_gsq_ followed by one or more digits and .apk, and
        // must not be empty.
        assertTrue(install.getData().getPath().matches(".*/zqy_gsq_\\d+\\.apk"));
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
    }

    /**
     * An empty string and the text "null", used as both version and lowest version, must count as
     * not newer, so touching update still says the app is up to date.
     */
    @Test
    public void aVersionNumberOfEmptyOrNullTextIsNotNewer() throws Exception {
        ActivityController<MainActivity> controller = mainController();
        MainActivity main = controller.get();
        for (String versionno : new String[] { "", "null" }) {
            versionReply(main, versionno, versionno, "");
            // The activity is paused and resumed between the reply and the touch.
            controller.pause().resume();
            long now = SystemClock.uptimeMillis();
            main.findViewById(R.id.actions_update).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            assertEquals("已经是最新版本了，不需要更新！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    /**
     * Lowest version 3 is above the app's 2, so the dialog asks for a forced update and cannot be
     * cancelled.
     */
    @Test
    public void versionBelowTheLowestForcesTheUpdate() throws Exception {
        MainActivity main = main();
        versionReply(main, "4", "3", "");
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你的客户端版本已太旧，需要更新？", shadowOf(forced).getMessage().toString());
        assertFalse(shadowOf(forced).isCancelable());
    }

    /**
     * Logging out from the settings page starts login with loginToModule 2, clears the in-memory
     * user and stores action_exit as true; coming back, the home header shows the visitor's label.
     */
    @Test
    public void logoutReturnsToLogin() throws Exception {
        ActivityController<MainActivity> controller = mainController();
        MainActivity main = controller.get();
        click(main, R.id.actions_person);
        waitFor(() -> shows(main, SettingFragment.TAG));
        click(main, R.id.actions_exit);
        Intent login = next(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra("loginToModule", 0));
        assertNull(Constants.userInfo);
        assertTrue(new PreferencesUtil(main).getBoolean("action_exit", false));
        // The restart runs onRestart, onStart and onResume, so main refreshes its header now that
        // no user is set.
        controller.pause().stop().restart().resume(); // back from the login screen
        assertEquals("点击登陆", text(main, R.id.home_name));
    }

    @Test
    public void personCentreRowsOpenTheirScreens() throws Exception {
        MainActivity main = main();
        click(main, R.id.actions_person);
        waitFor(() -> shows(main, SettingFragment.TAG));
        // rows[i] must open screens[i]; the same six rows are checked in the settings page inside
        // main and in PersonCenterActivity.
        int[] rows = { R.id.setting_1, R.id.setting_2, R.id.setting_sude, R.id.setting_3, R.id.setting_4, R.id.setting_5 };
        Class<?>[] screens = { ApplyCheckActivity.class, CenterMyActionActivity.class, MySupplyDemandTabActivity.class,
                EditPasswordActivity.class, RegisterThreeActivity.class, RegisterFourActivity.class };
        for (Activity centre : new Activity[] { main, start(PersonCenterActivity.class, new Intent()) }) {
            for (int i = 0; i < rows.length; i++) {
                click(centre, rows[i]);
                assertEquals(screens[i].getName(), next(centre).getComponent().getClassName());
            }
        }
    }

    private static void push(int action, String key, Object value) {
        // Builds the extras the push receiver reads: an int action and a String or byte array
        // under key; a value that is neither String nor byte[] throws ClassCastException on the
        // cast.
        Bundle b = new Bundle();
        b.putInt("action", action);
        if (value instanceof String) b.putString(key, (String) value);
        else b.putByteArray(key, (byte[]) value);
        // The receiver is called directly with the application context instead of through a
        // broadcast.
        new GeTuiPushReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtras(b));
    }

    @Test
    public void pushSavesTheClientIdAndOpensItsModule() throws Exception {
        push(10002, "clientid", "cid-42");
        assertEquals("cid-42", Constants.clientId);
        assertEquals("cid-42", new PreferencesUtil(RuntimeEnvironment.getApplication()).getString("clientId", ""));

        push(10001, "payload", "{\"m\":\"2\",\"id\":\"7\",\"p\":\"123\",\"f\":\"1\"}".getBytes("UTF-8"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With no main screen running, the receiver first starts MainActivity.
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, started); // not running yet: it replays the stored push
        Intent detail = next(main);
        assertEquals(CommonDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("/zhenwuzj/mobile/wapcontent_zhenwu.cw?operate=viewgonggao&model.pkid=7", detail.getStringExtra("url"));
    }

    @Test
    public void pushReceiverTakesTheAppsOwnBroadcastsOnly() throws Exception {
        main();
        // If no receiver matches, flags stays -1, whose bits are all set so the flag check alone
        // would pass, but senderMustHold stays null and the next check fails.
        int flags = -1;
        String senderMustHold = null;
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction("com.belretra.zqy.things.message")) { flags = w.flags; senderMustHold = w.broadcastPermission; }
        }
        // Masking keeps only the RECEIVER_NOT_EXPORTED bit, so other registration flags do not
        // affect the check.
        assertEquals(android.content.Context.RECEIVER_NOT_EXPORTED, flags & android.content.Context.RECEIVER_NOT_EXPORTED);
        // before Android 13 the flag is not enforced: only apps signed like this one hold the sender's permission
        assertNotNull(senderMustHold);
        assertEquals(android.content.pm.PermissionInfo.PROTECTION_SIGNATURE,
                RuntimeEnvironment.getApplication().getPackageManager().getPermissionInfo(senderMustHold, 0).protectionLevel);
    }

    @Test
    public void pushToARunningMainRoutesByModule() throws Exception {
        MainActivity main = main();
        push(10001, "payload", "{\"m\":\"4\",\"id\":\"9\",\"isa\":\"1\"}".getBytes("UTF-8"));
        Intent apply = next(main);
        assertEquals(CommonDetailActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("1", apply.getStringExtra("isapply"));
        push(10001, "payload", "{\"m\":\"6\",\"id\":\"12\"}".getBytes("UTF-8"));
        Intent sd = next(main);
        assertEquals(SupplyDemandDetailActivity.class.getName(), sd.getComponent().getClassName());
        assertEquals(12, sd.getIntExtra("pkid", 0));
        push(10001, "payload", "{\"m\":\"1\"}".getBytes("UTF-8"));
        assertEquals(CenterMyActionActivity.class.getName(), next(main).getComponent().getClassName());
    }
}
