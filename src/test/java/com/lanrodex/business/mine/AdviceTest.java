/*
 * Robolectric tests of the feedback screen reached from the home menu. Tapping the service phone
 * must start a dial intent for the number shown on screen. Each submitted message must end up as a
 * record in the backend's "suggestions" collection, in the order sent. The send helper also checks
 * that the submit button stays disabled until text is typed, and that a success toast follows the
 * screen closing.
 */
package com.lanrodex.business.mine;

import static com.lanrodex.business.Backend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 联系我们 from the home menu: the feedback and the service phone. */
@RunWith(RobolectricTestRunner.class)
public class AdviceTest {

    @Before
    public void setUp() throws Exception {
        // Clearing the backend before each test keeps the record count exact, since the test
        // expects exactly two suggestions.
        Backend.reset();
    }

    /** Types the message and submits it; waits until the screen has closed. */
    private static void send(AdviceActivity advice, String message) throws Exception {
        View submit = advice.findViewById(R.id.submit_advice);
        // The button must start disabled, so an empty message can never be sent.
        assertFalse(submit.isEnabled());
        Screens.type(advice, R.id.advice_edit, message);
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The toast is read only after the screen is finishing, so it is the one shown for a
        // successful submit.
        waitUntil(advice::isFinishing);
        assertEquals("问题提交成功，谢谢反馈！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoMessagesAreKeptUnderTheAccountAndTheServicePhoneDials() throws Exception {
        AdviceActivity advice = Screens.fromHomeMenu(AdviceActivity.class);
        advice.findViewById(R.id.tv_service_phone).performClick();
        Intent dial = shadowOf(advice).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is built from the text the view displays, so the number shown and the
        // number dialed must match.
        assertEquals("tel:" + Screens.text(advice.findViewById(R.id.tv_service_phone)), dial.getDataString());
        // Typing and then clearing the field means send's first assertion checks that the button
        // turns disabled again after an edit, not only at start.
        Screens.type(advice, R.id.advice_edit, "x");
        Screens.type(advice, R.id.advice_edit, "");
        send(advice, "希望增加夜间配送");
        // The second message goes through a freshly opened screen with an empty intent, so the
        // screen must work without any home-menu extras.
        send(Screens.open(AdviceActivity.class, new Intent()), "收银页面能否显示库存");

        JSONArray kept = Backend.records("suggestions");
        assertEquals(2, kept.length());
        assertEquals("希望增加夜间配送", kept.getJSONObject(0).getString("Message"));
        assertEquals("收银页面能否显示库存", kept.getJSONObject(1).getString("Message"));
        // The second record must still carry AccountId 1, so a screen opened without extras still
        // ties the message to the logged-in account.
        assertEquals(1, kept.getJSONObject(1).getInt("AccountId"));
    }
}
