package com.belretra.zqy.things.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.manager.UserManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the account tests: drive screens, wait for the server, read the SMS outbox. */
class Ui {
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Idles the main looper until done holds (the AsyncTasks and threads talk to the server). */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the toast text; fails with the last toast shown. */
    static void toast(String text) {
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    /** The next screen the activity started, waiting for it. */
    static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** A phone number no other run has used. */
    static String newPhone() {
        return "139" + String.format("%08d", Math.abs(java.util.UUID.randomUUID().getLeastSignificantBits() % 100000000));
    }

    /** The last code the server texted to phone (its outbox, see stubs/server/Backend.java). */
    static String smsCode(String phone) {
        Path outbox = Path.of(System.getProperty("java.io.tmpdir"), "backend-sms.txt");
        String[] code = new String[1];
        waitFor(() -> {
            try {
                List<String> lines = Files.readAllLines(outbox);
                for (String line : lines) if (line.startsWith(phone + " ")) code[0] = line.substring(phone.length() + 1);
            } catch (Exception e) {
                return false;
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** Registers phone on the server and logs in, as the register screen does. */
    static UserInfo newUser(String phone) throws Exception {
        UserInfo info = new UserInfo();
        info.setCode(phone);
        info.setPassword("123456");
        info.setName("测试");
        info.setCompanyName("测试公司");
        assertTrue(new UserManager().resister(info).isSuccess());
        info.setMobiletype("1");
        info.setClientId("");
        Constants.userInfo = new UserManager().login(info).getUserInfo();
        return Constants.userInfo;
    }
}
