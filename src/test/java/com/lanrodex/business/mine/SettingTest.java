/*
 * Drives the settings screens reached from the mine tab and checks each change against the Backend
 * account record for the phone used. setUp only resets the records, and each test logs in through
 * MineTab.open or Screens.logIn. setWithCode runs the SMS-code form shared by the login and pay
 * password screens. It requests a code, reads the code Backend issued for that phone, fills both
 * password fields and waits for the screen to finish. The last test hands a directly built pay
 * password screen to Screens.codeCountdownOutlastsLeaving.
 */
package com.lanrodex.business.mine;

import static com.lanrodex.business.Backend.waitUntil;
import static com.lanrodex.business.Screens.follow;
import static com.lanrodex.business.Screens.text;
import static com.lanrodex.business.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.login.LoginActivity;
import com.lanrodex.business.login.SetPwdActivity;
import com.lanrodex.business.util.SharedUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings from the mine tab: the login password, about, log out and the pay password. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from fresh records, so a password changed in one test is still the
        // seeded one in the next.
        Backend.reset();
    }

    /** Asks for the SMS code, then types it and the new password twice, and confirms. */
    private static void setWithCode(Activity screen, String phone, String pwd) throws Exception {
        screen.findViewById(R.id.btn_get_code).performClick();
        // The code button turning disabled is taken as the sign that the request went out. Only
        // then is there a code for smsCode to read.
        waitUntil(() -> !screen.findViewById(R.id.btn_get_code).isEnabled());
        // The code issued to this phone is typed as a user would, so the request above must come
        // first.
        type(screen, R.id.et_code, Backend.smsCode(phone));
        type(screen, R.id.et_pwd_one, pwd);
        type(screen, R.id.et_pwd_two, pwd);
        screen.findViewById(R.id.btn_set_pwd).performClick();
        // Finishing is taken as success. Callers then check the toast and the stored record.
        waitUntil(screen::isFinishing);
    }

    private static JSONObject account(String phone) throws Exception {
        // The account record whose Phone equals the given number, read afresh on each call so it
        // reflects the latest change.
        return Backend.record("accounts", "Phone", phone);
    }

    @Test
    public void changeTheLoginPasswordSeeAboutAndLogOut() throws Exception {
        // MineTab.open logs in with this phone and opens the settings row.
        SettingActivity setting = MineTab.open("13800000001", R.id.setting_content, SettingActivity.class);
        setting.findViewById(R.id.motify_pwd).performClick();
        SetPwdActivity pwd = follow(setting, SetPwdActivity.class);
        setWithCode(pwd, "13800000001", "abc12345");
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // The new password is stored exactly as typed in the account record.
        assertEquals("abc12345", account("13800000001").getString("Password"));

        setting.findViewById(R.id.about_us).performClick();
        AboutUsActivity about = follow(setting, AboutUsActivity.class);
        assertEquals("商户\t\tV1.0", text(about.findViewById(R.id.app_info)));
        assertNotNull(((ImageView) about.findViewById(R.id.image_qr)).getDrawable());

        setting.findViewById(R.id.login_out).performClick();
        follow(setting, LoginActivity.class);
        // Logging out opens the login screen, finishes settings and clears the cached user bean.
        assertTrue(setting.isFinishing());
        assertNull(Constant.mineBean);
        // getString is given a null default yet returns an empty string, so log out writes empty
        // values rather than removing the keys.
        assertEquals("", SharedUtil.getInstance(setting).getString("user_name", null));
        assertEquals("", SharedUtil.getInstance(setting).getString("user_pwd", null));
    }

    @Test
    public void setThePayPasswordChangeItAndRecoverIt() throws Exception {
        // The same pay password row first opens the set screen and, once SetPayPwdStatus is 1,
        // opens the manage screen instead. So this test uses an account that starts without a pay
        // password.
        SettingActivity setting = MineTab.open("13800140001", R.id.setting_content, SettingActivity.class);
        setting.findViewById(R.id.pay_pwd_mgr).performClick();
        setWithCode(follow(setting, SetPayPwdActivity.class), "13800140001", "147258");
        assertEquals("147258", account("13800140001").getString("PayPwd"));
        assertEquals(1, account("13800140001").getInt("SetPayPwdStatus"));

        setting.findViewById(R.id.pay_pwd_mgr).performClick();
        PayPwdMgrActivtity manage = follow(setting, PayPwdMgrActivtity.class);
        manage.findViewById(R.id.motify_pay_pwd).performClick();
        MotifyPayPwdActivity change = follow(manage, MotifyPayPwdActivity.class);
        // A wrong old password must show the error toast and keep the screen open. Retyping only
        // the old field then succeeds with the same new passwords.
        type(change, R.id.old_pwd, "000000");
        type(change, R.id.et_pwd_one, "369258");
        type(change, R.id.et_pwd_two, "369258");
        change.findViewById(R.id.btn_set_pwd).performClick();
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.old_pwd, "147258");
        change.findViewById(R.id.btn_set_pwd).performClick();
        waitUntil(change::isFinishing);
        assertEquals("369258", account("13800140001").getString("PayPwd"));

        // Forgot opens the same set screen, titled for recovery, and the code flow overwrites the
        // stored pay password.
        manage.findViewById(R.id.forget_pay_pwd).performClick();
        SetPayPwdActivity recover = follow(manage, SetPayPwdActivity.class);
        assertEquals("找回支付密码", text(recover.findViewById(R.id.tv_name)));
        setWithCode(recover, "13800140001", "951753");
        assertEquals("修改支付密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("951753", account("13800140001").getString("PayPwd"));
    }

    @Test
    public void thePayPasswordCodeButtonAsksAgainAfterLeavingDuringTheCount() throws Exception {
        // Logs in without opening any screen, so the pay password screen can be built directly and
        // checked with its code button's id.
        Screens.logIn("13800140001", "123456");
        Screens.codeCountdownOutlastsLeaving(Robolectric.buildActivity(SetPayPwdActivity.class).setup(), R.id.btn_get_code);
    }
}
