/*
 * Drives the account screens end to end against a running backend: login and its routing,
 * registration, SMS-code checks, password reset and change, and the account field's phone-number
 * formatting. Each test starts from a logged-out user. Results are read from three places: the
 * next started intent, the toast, and the "main" preferences or Constants.userInfo. SMS codes are
 * read back from a file the backend appends to. Tests that change a password first create a fresh
 * user with newPhone and newUser, so that one test's changes cannot break another.
 */
package com.belretra.zqy.things.account;

import static com.belretra.zqy.things.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import cn.doright.xiac.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.ui.EditPasswordActivity;
import com.belretra.zqy.things.ui.LoginActivity;
import com.belretra.zqy.things.ui.MainActivity;
import com.belretra.zqy.things.ui.PersonCenterActivity;
import com.belretra.zqy.things.ui.RegisterActivity;
import com.belretra.zqy.things.ui.RegisterGetPwdActivity;
import com.belretra.zqy.things.ui.RegisterThreeActivity;
import com.belretra.zqy.things.ui.RegisterTwoActivity;
import com.belretra.zqy.things.widget.MyEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login, register with its SMS check, forgot and change password (jobs 4, 5, 8). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * This is the preference file the app writes on login and register. The tests read userid,
     * companyName and type from it to check what was saved.
     */
    private final SharedPreferences main = RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE);

    @Before
    public void loggedOut() {
        // Constants.userInfo is static and outlives each test, so a user logged in by an earlier
        // test would otherwise leak into this one.
        Constants.userInfo = null;
    }

    /** The last code the server texted to phone (its outbox, see stubs/server/Backend.java). */
    private static String smsCode(String phone) {
        Path outbox = Path.of(System.getProperty("java.io.tmpdir"), "backend-sms.txt");
        String[] code = new String[1];
        waitFor(() -> {
            try {
                // Every line is read and the last matching one wins, so a phone that was sent
                // several codes yields the newest code. The trailing space stops one number from
                // matching a longer number that starts with it.
                for (String line : Files.readAllLines(outbox)) if (line.startsWith(phone + " ")) code[0] = line.substring(phone.length() + 1);
            } catch (Exception e) {
                // A missing or half-written outbox counts as "not yet", and waitFor keeps polling.
                return false;
            }
            return code[0] != null;
        });
        return code[0];
    }

    /**
     * The module goes in as the loginToModule extra. The tests expect 2 to lead to MainActivity, 1
     * to PersonCenterActivity, and 0 to just finish the login screen.
     */
    private LoginActivity login(int module, String phone, String password) {
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("loginToModule", module));
        type(login, R.id.account, phone);
        type(login, R.id.password, password);
        click(login, R.id.login);
        return login;
    }

    @Test
    public void loginFromMainStoresTheUserAndReturnsToMain() {
        LoginActivity login = login(2, "13800000002", "123456");
        toast("登录成功");
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("李华", Constants.userInfo.getName());
        // The account 13800000002 has user id 2 on the backend, and a successful login stores it
        // under "userid".
        assertEquals("2", main.getString("userid", ""));
    }

    @Test
    public void loginRoutesByLoginToModule() {
        LoginActivity toCentre = login(1, "13800000002", "123456");
        assertEquals(PersonCenterActivity.class.getName(), next(toCentre).getComponent().getClassName());
        LoginActivity back = login(0, "13800000002", "123456");
        // Finishing happens only after the server answers, so it has to be polled rather than
        // asserted at once.
        waitFor(back::isFinishing);
    }

    @Test
    @Config(shadows = Network.class, instrumentedPackages = "com.belretra.zqy.things.net")
    public void loginWithoutNetworkSaysItFailedAndCanBeTriedAgain() {
        failing(() -> {
            LoginActivity login = login(2, "13800000002", "123456");
            toast("登录失败");
            // After a failure, the button must be enabled again and show its normal label, or the
            // user could not retry.
            assertTrue(login.findViewById(R.id.login).isEnabled());
            assertEquals("立即登录", text(login, R.id.login));
        });
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = login(2, "13800000002", "654321");
        toast("手机号或密码错误");
        // A rejected password must leave no user behind.
        assertEquals(null, Constants.userInfo);
    }

    @Test
    public void registerLogsTheNewUserIn() {
        // A fresh number, because a number used before would be refused as already registered.
        String phone = newPhone();
        RegisterActivity register = start(RegisterActivity.class, new Intent().putExtra("loginToModule", 2));
        type(register, R.id.phone, phone);
        type(register, R.id.password, "abc123");
        type(register, R.id.name, "赵六");
        type(register, R.id.company_name, "六合科技");
        click(register, R.id.submit);
        // Submitting only opens a confirmation dialog. The request goes out when its positive
        // button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), next(register).getComponent().getClassName());
        assertEquals(phone, Constants.userInfo.getPhone());
        assertEquals("六合科技", main.getString("companyName", ""));
    }

    @Test
    public void registerWithATakenPhoneShowsTheServersMessage() {
        // 13800000003 is already registered on the backend, which produces the server's "taken"
        // message.
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        type(register, R.id.phone, "13800000003");
        type(register, R.id.password, "abc123");
        type(register, R.id.name, "赵六");
        type(register, R.id.company_name, "六合科技");
        click(register, R.id.submit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast("该手机号已注册");
    }

    @Test
    public void smsCheckAfterRegisterLeadsToTheProfile() throws Exception {
        String phone = newPhone();
        newUser(phone);
        // No click comes before the toast is expected, so this screen sends the code as soon as it
        // starts. The extras data "2" and join "1" are what later end up in the "type" preference.
        RegisterTwoActivity two = start(RegisterTwoActivity.class, new Intent().putExtra("data", "2").putExtra("join", "1"));
        toast("验证码已发送");
        // smsCode blocks until the backend has written a code for this phone.
        type(two, R.id.yanzhengma, smsCode(phone));
        click(two, R.id.submit);
        Intent next = next(two);
        assertEquals(RegisterThreeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", main.getString("type", ""));
        Activity three = start(RegisterThreeActivity.class, next);
        // The profile screen must accept the intent built by the SMS step and stay open.
        assertTrue(!three.isFinishing());
    }

    @Test
    public void forgotPasswordResetsItForTheNextLogin() throws Exception {
        String phone = newPhone();
        newUser(phone);
        // Clearing the user makes the forgotten-password flow run as a logged-out user.
        Constants.userInfo = null;
        RegisterGetPwdActivity reset = start(RegisterGetPwdActivity.class, new Intent());
        type(reset, R.id.phone, phone);
        click(reset, R.id.getyzm);
        toast("验证码已发送");
        type(reset, R.id.yzm, smsCode(phone));
        type(reset, R.id.password, "newpass1");
        click(reset, R.id.submit);
        assertEquals(LoginActivity.class.getName(), next(reset).getComponent().getClassName());
        login(2, phone, "newpass1");
        toast("登录成功");
    }

    /** Opens the change-password screen from the person centre and submits through its "add" button. */
    private static ActivityController<EditPasswordActivity> changePassword(String old, String new1, String new2) {
        PersonCenterActivity centre = start(PersonCenterActivity.class, new Intent());
        click(centre, R.id.setting_3);
        // A controller rather than a started activity is kept, so callers can drive the edit
        // screen's lifecycle, for example pausing it in mid-request.
        ActivityController<EditPasswordActivity> controller = controller(next(centre));
        EditPasswordActivity edit = controller.get();
        type(edit, R.id.edit_password_old, old);
        type(edit, R.id.edit_password_new, new1);
        type(edit, R.id.edit_password_new1, new2);
        ((ViewGroup) edit.findViewById(R.id.title).getParent()).getChildAt(2).performClick();
        return controller;
    }

    @Test
    public void changedPasswordIsTheOneToLogInWith() throws Exception {
        String phone = newPhone();
        newUser(phone);
        // "123456" must be the password newUser gave the account. Otherwise this becomes the
        // wrong-old-password case.
        EditPasswordActivity edit = changePassword("123456", "abc789", "abc789").get();
        toast("密码更改成功");
        assertTrue(edit.isFinishing());
        login(2, phone, "abc789");
        toast("登录成功");
    }

    @Test
    public void passwordChangeChecksTheConfirmationAndTheOldPassword() throws Exception {
        newUser(newPhone());
        EditPasswordActivity mismatch = changePassword("123456", "abc789", "abc780").get();
        // A mismatched confirmation is caught on the screen itself as an error on the confirmation
        // field, and no toast is expected.
        assertEquals("确认密码必须要跟新密码一致", ((EditText) mismatch.findViewById(R.id.edit_password_new1)).getError().toString());
        // "000000" is not the account's old password, so the server refuses it and the screen
        // stays open.
        EditPasswordActivity wrongOld = changePassword("000000", "abc789", "abc789").get();
        toast("密码更改失败");
        assertTrue(!wrongOld.isFinishing());
    }

    @Test
    public void leavingWhileThePasswordChangeRunsStopsItsLoadingTitle() throws Exception {
        newUser(newPhone());
        holdTasks(); // the request is still running when the user leaves
        ActivityController<EditPasswordActivity> edit = changePassword("123456", "abc789", "abc789");
        edit.pause(); // it is cancelled
        // The three seconds let any late callback run. The title must still read its plain text,
        // so the pause must also have stopped the loading title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("修改密码", text(edit.get(), R.id.title));
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        RegisterGetPwdActivity reset = start(RegisterGetPwdActivity.class, new Intent());
        type(reset, R.id.phone, "13800000003");
        type(reset, R.id.yzm, "000000x");
        type(reset, R.id.password, "newpass1");
        click(reset, R.id.submit);
        toast("验证码错误");
    }

    /** Keys typed into the field at its cursor, one at a time; '\b' deletes the character before the cursor. */
    private static void keys(MyEditText field, String keys) {
        for (char key : keys.toCharArray()) {
            int at = field.getSelectionStart();
            // Each key acts at the current cursor and re-reads it. This way the field's own
            // reformatting, which may move the cursor, is what the next key sees.
            if (key == '\b') field.getText().delete(at - 1, at);
            else field.getText().insert(at, String.valueOf(key));
        }
    }

    @Test
    public void accountFieldGroupsDigitsAsTheyAreTypedAndDeleted() {
        MyEditText account = (MyEditText) start(LoginActivity.class, new Intent()).findViewById(R.id.account);
        // After the delete, 11 digits remain and are grouped 3-4-4. The cursor sits at 13: 11
        // digits plus 2 spaces, which is the end of the text.
        keys(account, "138000000021\b"); // a twelfth digit typed by mistake and deleted
        assertEquals("138 0000 0002", account.getText().toString());
        assertEquals(13, account.getSelectionStart());
        account.setText("1234");
        account.setSelection(1);
        keys(account, "\b"); // the first digit deleted
        // With the cursor after the first digit, one delete removes the "1", and the
        // four-character text is left without separators.
        assertEquals("234", account.getText().toString());
        account.setText("");
        account.showMobileType = false; // plain groups of four
        // Nine digits fill "1234 5678 9". The five deletes take back the last five digits, leaving
        // "1234" with no trailing separator and the cursor at 4.
        keys(account, "123456789\b\b\b\b\b");
        assertEquals("1234", account.getText().toString());
        assertEquals(4, account.getSelectionStart());
    }

    @Test
    public void accountFieldWithTextShowsTheClearIconThatEmptiesIt() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        MyEditText account = (MyEditText) login.findViewById(R.id.account);
        account.requestFocus();
        type(login, R.id.account, "13800000002");
        Drawable clear = account.getCompoundDrawables()[2];
        assertNotNull(clear);
        // This aims at the centre of the right-hand compound drawable: width minus right padding
        // minus half the icon's width, at half the field's height. Only an ACTION_UP there is
        // sent.
        float x = account.getWidth() - account.getPaddingRight() - clear.getBounds().width() / 2f;
        account.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, account.getHeight() / 2f, 0));
        assertEquals("", account.getText().toString());
    }
}
