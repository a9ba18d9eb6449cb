package com.lanrodex.business.applybusiness;

import static com.lanrodex.business.Backend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Applying as a merchant from the business tab: the four steps, their pickers, photos and uploads. */
@RunWith(RobolectricTestRunner.class)
public class ApplyBusinessTest {
    private static final String PHONE = "13800070001";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    /** Logs in as the account that has not applied yet and taps 申请入驻 on the business tab. */
    private ApplyBusinessStepOneActivity stepOne() throws Exception {
        main = Screens.open(MainActivity.class, Screens.logIn(PHONE, "123456"));
        ((RadioGroup) main.findViewById(R.id.buttom_content)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.apply_business).performClick();
        return follow(main, ApplyBusinessStepOneActivity.class);
    }

    /** The screen that this one opened, once its data has loaded. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        final T next = Screens.follow(from, screen);
        waitUntil(() -> next.findViewById(R.id.base_progress).getVisibility() == View.GONE);
        return next;
    }

    private static JSONObject application() throws Exception {
        JSONArray kept = Backend.records("orgs");
        assertEquals(1, kept.length());
        return kept.getJSONObject(0);
    }

    /** Fills step one with the SMS code the stand-in sent and submits it; step two opens. */
    private static ApplyBusinessStepTwoActivity submitStepOne(final ApplyBusinessStepOneActivity one) throws Exception {
        Screens.type(one, R.id.company_name, "孙七小吃店");
        Screens.type(one, R.id.recommend_name, "13800000001");
        Screens.type(one, R.id.phone, PHONE);
        one.findViewById(R.id.btn_get_code).performClick();
        waitUntil(() -> !one.findViewById(R.id.btn_get_code).isEnabled());
        Screens.type(one, R.id.phone_code, Backend.smsCode(PHONE));
        one.findViewById(R.id.btn_next_step).performClick();
        waitUntil(() -> shadowOf(one).peekNextStartedActivity() != null);
        return follow(one, ApplyBusinessStepTwoActivity.class);
    }

    @Test
    public void stepOneSendsNameReferrerPhoneAndCodeThenOpensStepTwo() throws Exception {
        ApplyBusinessStepOneActivity one = stepOne();
        assertEquals(View.GONE, one.findViewById(R.id.status_content).getVisibility());
        submitStepOne(one);
        JSONObject kept = application();
        assertEquals("孙七小吃店", kept.getString("OrgName"));
        assertEquals("13800000001", kept.getString("Referrer"));
        assertEquals(PHONE, kept.getString("Phone"));
        assertEquals(701, kept.getInt("AccountId"));
        assertEquals(0, kept.getInt("Status"));
    }

    @Test
    public void stepOneWithAnEmptyOrWrongFieldShowsItsMessageAndKeepsNothing() throws Exception {
        final ApplyBusinessStepOneActivity one = stepOne();
        one.findViewById(R.id.btn_next_step).performClick();
        assertEquals("请输入商家名称", ShadowToast.getTextOfLatestToast());
        Screens.type(one, R.id.company_name, "孙七小吃店");
        Screens.type(one, R.id.phone, "1380007");
        one.findViewById(R.id.btn_next_step).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        one.findViewById(R.id.btn_get_code).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        Screens.type(one, R.id.phone, PHONE);
        one.findViewById(R.id.btn_next_step).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        Screens.type(one, R.id.phone_code, "000000");
        one.findViewById(R.id.btn_next_step).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Backend.records("orgs").length());
        assertEquals(null, shadowOf(one).getNextStartedActivity());
    }
}
