/*
 * Checks the launcher and the login flows by building each activity with Robolectric and reading
 * what it starts, its result code and its toasts. enterPhone, typeSmsCode and login play a user
 * through the login, register and set-password screens, waiting for Backend's answers, including
 * the SMS code it records per phone. The launcher tests control permission grants and the
 * user_name and user_pwd values that a successful login stores through SharedUtil.
 * Constant.mineBean is static and is set by a successful login, so setUp clears it for tests that
 * check it stays null.
 */
package com.lanrodex.business.login;

import static com.lanrodex.business.Backend.waitUntil;
import static com.lanrodex.business.Screens.next;
import static com.lanrodex.business.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.library.base.HeaderData;
import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.main.MainActivity;
import com.lanrodex.business.mine.UserInfoActivity;
import com.lanrodex.business.util.SharedUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start and the login screens, each job from the launcher or the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The three permissions the launcher asks for, in the order its onRequestPermissionsResult
     * gets them along with their results.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // mineBean is a static field that outlives a single test, so it is cleared here; otherwise
        // a login in an earlier test could make a later assertNull fail or an assertNotNull pass
        // wrongly.
        Constant.mineBean = null;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static LoginActivity loginScreen() {
        // setup() takes the activity through its start-up lifecycle, so its views exist and it can
        // be typed into straight away.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the phone and waits for the stand-in's answer to VerifyPhone. */
    private static Button enterPhone(final LoginActivity login, String phone) throws Exception {
        type(login, R.id.et_phone, phone);
        final Button button = login.findViewById(R.id.btn_login);
        // The button's tag stays null until the phone check answers, and the button's text shows
        // the outcome checked in the tests: register, set password or the password field.
        waitUntil(() -> button.getTag() != null);
        return button;
    }

    /** Asks for the SMS code on a code screen and types what the phone received. */
    private static void typeSmsCode(Activity screen, String phone) throws Exception {
        screen.findViewById(R.id.btn_get_code).performClick();
        final Button code = screen.findViewById(R.id.btn_get_code);
        // The button is disabled once the code request succeeds and the countdown starts, so this
        // wait also ensures the code was sent before it is read.
        waitUntil(() -> !code.isEnabled());
        type(screen, R.id.et_code, Backend.smsCode(phone));
    }

    private static void login(LoginActivity login, String phone, String pwd) throws Exception {
        enterPhone(login, phone);
        // The password field shows only for a phone that already has a password; the other
        // outcomes send the user to register or to set a password instead.
        assertEquals(View.VISIBLE, login.findViewById(R.id.pwd_content).getVisibility());
        type(login, R.id.et_pwd, pwd);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static LancherActivity launchAskingForPermissions() {
        LancherActivity launcher = Robolectric.buildActivity(LancherActivity.class).setup().get();
        // getNextStartedActivity takes intents off a queue, so this call consumes the permission
        // request, and the next call proves nothing else, such as the login screen, was started
        // yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started(launcher).getAction());
        assertNull(started(launcher));
        return launcher;
    }

    @Test
    public void launchWithNothingSavedOpensLoginOnceEveryPermissionIsGranted() {
        LancherActivity launcher = launchAskingForPermissions();
        shadowOf(app()).grantPermissions(PERMISSIONS);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED};
        // Request code 100 with every permission granted makes the launcher open LoginActivity,
        // since no credentials were saved.
        launcher.onRequestPermissionsResult(100, PERMISSIONS, granted);
        next(launcher, LoginActivity.class);
    }

    @Test
    public void launchOnApiLevel23AsksForThePermissions() {
        // Sets the static level to 23 before launch; the launcher must still ask for permissions
        // at that level.
        HeaderData.SYSTEM_LEAVEL = 23;
        launchAskingForPermissions();
    }

    @Test
    public void launchWithADeniedPermissionStaysOnTheSplash() {
        LancherActivity launcher = launchAskingForPermissions();
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED};
        // A single denied permission out of the three is enough to keep the launcher open without
        // starting any screen.
        launcher.onRequestPermissionsResult(100, PERMISSIONS, results);
        assertNull(started(launcher));
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void unknownPhoneRegistersWithTheSmsCode() throws Exception {
        LoginActivity login = loginScreen();
        Button button = enterPhone(login, "13900000009");
        // The phone is not in Backend's accounts, so the button offers registration, and its click
        // sends the phone on to RegisterActivity.
        assertEquals("立即注册", button.getText().toString());
        button.performClick();
        Intent intent = next(login, RegisterActivity.class);

        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        typeSmsCode(register, "13900000009");
        type(register, R.id.user_name, "王五");
        type(register, R.id.et_pwd_one, "abc12345");
        type(register, R.id.et_pwd_two, "abc12345");
        register.findViewById(R.id.btn_set_pwd).performClick();
        // The register screen finishes with RESULT_OK only after Backend accepts the code, and the
        // account is then found in its accounts records.
        waitUntil(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(Backend.records("accounts").toString().contains("13900000009"));

        // Registering made the user's profile: the mine tab and the profile show the name typed.
        MainActivity main = Screens.open(MainActivity.class, Screens.logIn("13900000009", "abc12345"));
        View mine = Screens.mineTab(main);
        waitUntil(() -> Screens.text(mine.findViewById(R.id.text_name)).equals("王五"));
        assertEquals("0.00", Screens.text(mine.findViewById(R.id.tv_cash)));
        mine.findViewById(R.id.info_content).performClick();
        UserInfoActivity info = Screens.follow(main, UserInfoActivity.class);
        waitUntil(() -> Screens.text(info.findViewById(R.id.auth_status)).equals("未认证"));
        assertEquals("13900000009", Screens.text(info.findViewById(R.id.user_account)));
        assertEquals("王五", Screens.text(info.findViewById(R.id.nick_name)));
    }

    @Test
    public void codeCountdownsOfRegisterAndSetPasswordGoOnAfterLeavingTheScreen() throws Exception {
        // Both screens are built with a phone extra, which these code screens read in the same way
        // as the intents from the login screen.
        for (Class<? extends Activity> screen : Arrays.asList(RegisterActivity.class, SetPwdActivity.class))
            Screens.codeCountdownOutlastsLeaving(Robolectric.buildActivity(screen,
                    new Intent(app(), screen).putExtra("phone", "13900000007")).setup(), R.id.btn_get_code);
    }

    @Test
    public void registeringWithAWrongCodeShowsTheStandInsMessage() throws Exception {
        Intent intent = new Intent(app(), RegisterActivity.class).putExtra("phone", "13900000008");
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(register, R.id.user_name, "王五");
        // The code is typed without ever asking for one, so Backend refuses it. The screen must
        // then stay open and no account may be created.
        type(register, R.id.et_code, "000000");
        type(register, R.id.et_pwd_one, "abc12345");
        type(register, R.id.et_pwd_two, "abc12345");
        register.findViewById(R.id.btn_set_pwd).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(register.isFinishing());
        assertFalse(Backend.records("accounts").toString().contains("13900000008"));
    }

    @Test
    public void accountWithoutPasswordSetsItThenLogsIn() throws Exception {
        LoginActivity login = loginScreen();
        Button button = enterPhone(login, "13800000002");
        // The phone has an account but no password yet, so the button offers to set one, and it
        // leads to SetPwdActivity.
        assertEquals("设置密码", button.getText().toString());
        button.performClick();
        Intent intent = next(login, SetPwdActivity.class);

        SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class, intent).setup().get();
        typeSmsCode(set, "13800000002");
        type(set, R.id.et_pwd_one, "newpass1");
        type(set, R.id.et_pwd_two, "newpass1");
        set.findViewById(R.id.btn_set_pwd).performClick();
        waitUntil(set::isFinishing);
        // Hands the set-password result back to the same login screen, as returning from it would,
        // before that screen logs in with the new password.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);

        login(login, "13800000002", "newpass1");
        waitUntil(login::isFinishing);
        next(login, MainActivity.class);
    }

    @Test
    public void loginFillsTheAccountSavesCredentialsAndOpensMain() throws Exception {
        LoginActivity login = loginScreen();
        login(login, "13800000001", "123456");
        waitUntil(login::isFinishing);
        next(login, MainActivity.class);
        assertNotNull(Constant.mineBean);
        // The saved user_name and user_pwd are what the launcher reads at start-up, so these
        // values drive the automatic-login tests below.
        assertEquals("13800000001", SharedUtil.getInstance(login).getString("user_name", ""));
        assertEquals("123456", SharedUtil.getInstance(login).getString("user_pwd", ""));
    }

    @Test
    public void wrongPasswordShowsTheStandInsMessageAndStays() throws Exception {
        LoginActivity login = loginScreen();
        login(login, "13800000001", "999999");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // mineBean stays null and nothing is started, so a refused password leaves no trace of a
        // login.
        assertNull(Constant.mineBean);
        assertNull(started(login));
    }

    @Test
    public void forgotPasswordSetsANewOneWithTheSmsCode() throws Exception {
        LoginActivity login = loginScreen();
        enterPhone(login, "13800000001");
        login.findViewById(R.id.forget_pwd_text).performClick();
        Intent intent = next(login, SetPwdActivity.class);

        SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class, intent).setup().get();
        assertEquals("找回密码", ((TextView) set.findViewById(R.id.tv_name)).getText().toString());
        typeSmsCode(set, "13800000001");
        type(set, R.id.et_pwd_one, "fresh123");
        type(set, R.id.et_pwd_two, "fresh123");
        set.findViewById(R.id.btn_set_pwd).performClick();
        waitUntil(set::isFinishing);

        LoginActivity again = loginScreen();
        login(again, "13800000001", "fresh123");
        waitUntil(again::isFinishing);
        next(again, MainActivity.class);
    }

    @Test
    public void launchWithSavedCredentialsLogsInAutomatically() throws Exception {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        // Seeds the saved credentials that a successful login writes, so with permissions already
        // granted the launcher logs in on its own without showing the login screen.
        SharedUtil.getInstance(app()).putString("user_name", "13800000001");
        SharedUtil.getInstance(app()).putString("user_pwd", "123456");
        final LancherActivity launcher = Robolectric.buildActivity(LancherActivity.class).setup().get();
        waitUntil(launcher::isFinishing);
        next(launcher, MainActivity.class);
        assertNotNull(Constant.mineBean);
    }

    @Test
    public void launchWithRefusedCredentialsOpensLogin() throws Exception {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        SharedUtil.getInstance(app()).putString("user_name", "13800000001");
        SharedUtil.getInstance(app()).putString("user_pwd", "000000");
        final LancherActivity launcher = Robolectric.buildActivity(LancherActivity.class).setup().get();
        waitUntil(launcher::isFinishing);
        next(launcher, LoginActivity.class);
        // A saved password that Backend refuses makes the launcher fall back to LoginActivity and
        // show this toast.
        assertEquals("自动登陆失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void malformedPhoneShowsItsErrorAndSendsNothing() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.et_phone, "12345678901");
        EditText phone = login.findViewById(R.id.et_phone);
        assertEquals("手机号码错误", phone.getError().toString());
        Backend.waitUntil(() -> true);
        // A malformed number gets an error on the field and is never checked, so the tag stays
        // null and tapping the button starts nothing.
        assertNull(login.findViewById(R.id.btn_login).getTag());
        login.findViewById(R.id.btn_login).performClick();
        assertNull(started(login));
    }
}
