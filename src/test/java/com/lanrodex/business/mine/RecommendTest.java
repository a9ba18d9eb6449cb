/*
 * Drives the mine tab's recommend screens through Robolectric against the Backend test records.
 * setUp resets those records, logs in as one user and switches to the mine tab. Each test then
 * taps a row and follows the screen it starts, and compares what the views show with the records
 * Backend holds, so the expected values come from those records. The QR test decodes the shown
 * bitmap with ZXing. The reward test drives the day picker through pickDay and waits for the list
 * to shrink to the filtered rows.
 */
package com.lanrodex.business.mine;

import static com.lanrodex.business.Backend.waitUntil;
import static com.lanrodex.business.Screens.follow;
import static com.lanrodex.business.Screens.page;
import static com.lanrodex.business.Screens.rows;
import static com.lanrodex.business.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.android.library.view.wheelview.WheelView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.main.MainActivity;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab's recommend row: referrer, QR code, sharing, the recommend record and the rewards. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    /**
     * The main screen opened in setUp. Every test starts from it, so fromMineTab only works after
     * setUp has switched to the mine tab.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Reset first, so records a previous test changed, such as a referrer it set, don't carry
        // into this one.
        Backend.reset();
        main = Screens.open(MainActivity.class, Screens.logIn("13800000001", "123456"));
        ((RadioGroup) main.findViewById(R.id.buttom_content)).getChildAt(3).performClick();
        waitUntil(() -> main.findViewById(R.id.recommend_content) != null);
    }

    /** The mine tab's row with this id, tapped, and the screen it opens. */
    private <T extends Activity> T fromMineTab(int row, Class<T> screen) {
        // The click makes main start the screen, so follow has to come after it to find the
        // started intent.
        main.findViewById(row).performClick();
        return follow(main, screen);
    }

    /**
     * Scans the users records for a matching Id and returns that record. It throws an
     * AssertionError rather than returning null, so an unknown id fails the test at once.
     */
    private static JSONObject user(int id) throws Exception {
        for (int i = 0; i < Backend.records("users").length(); i++)
            if (Backend.records("users").getJSONObject(i).getInt("Id") == id) return Backend.records("users").getJSONObject(i);
        throw new AssertionError("no user " + id);
    }

    /**
     * The drawable, the account field's text and its enabled state are all read on the first
     * screen opened after the reset, before any referrer is set.
     */
    @Test
    public void showsMyQrCodeAndAnOpenReferrerField() throws Exception {
        final RecommendActivity recommend = fromMineTab(R.id.recommend_content, RecommendActivity.class);
        final ImageView qr = recommend.findViewById(R.id.recommend_qr);
        // The QR drawable is set after the screen opens, so the test waits for it before taking
        // its bitmap.
        waitUntil(() -> qr.getDrawable() != null);
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills one int per pixel, row by row, with the stride equal to the width. This
        // is the layout RGBLuminanceSource takes.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns the luminance into black and white for QRCodeReader. decode throws
        // if it finds no code, which fails the test.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals(user(1).getString("QrCodeData"), new QRCodeReader().decode(image).getText());
        // After the reset user 1 has no referrer, so the field is empty and still tappable.
        assertEquals("", text(recommend.findViewById(R.id.recommend_account)));
        assertTrue(recommend.findViewById(R.id.recommend_account).isEnabled());
    }

    @Test
    public void setsMyReferrerWhichThenShowsAndCanNoLongerBeChanged() throws Exception {
        RecommendActivity recommend = fromMineTab(R.id.recommend_content, RecommendActivity.class);
        // Tapping the field starts the edit screen. next returns that intent without opening it,
        // so the same intent can be handed back through receiveResult below.
        recommend.findViewById(R.id.recommend_account).performClick();
        Intent request = Screens.next(recommend, EditRecommendActivity.class);
        EditRecommendActivity edit = Screens.open(EditRecommendActivity.class, request);

        // Saving with an empty field must show the phone-number toast, keep the screen open and
        // leave Referrer empty in the record.
        edit.findViewById(R.id.save_recommend).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("", user(1).getString("Referrer"));

        Screens.type(edit, R.id.recommend_edit, "13800000004");
        edit.findViewById(R.id.save_recommend).performClick();
        // The save goes through the backend, so the test waits for the edit screen to finish
        // before reading the record.
        waitUntil(edit::isFinishing);
        assertEquals("13800000004", user(1).getString("Referrer"));
        // Robolectric does not deliver results by itself. Passing the edit screen's result intent
        // back plays the return to the recommend screen, which then shows the number.
        shadowOf(recommend).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("13800000004", text(recommend.findViewById(R.id.recommend_account)));

        // A fresh recommend screen loads the referrer from the backend. Once one is set the field
        // shows it disabled, so a referrer can be set only once.
        final RecommendActivity again = fromMineTab(R.id.recommend_content, RecommendActivity.class);
        waitUntil(() -> text(again.findViewById(R.id.recommend_account)).equals("13800000004"));
        assertFalse(again.findViewById(R.id.recommend_account).isEnabled());
    }

    @Test
    public void sharesTheStandInsContentThroughTheShareChooser() throws Exception {
        final RecommendActivity recommend = fromMineTab(R.id.recommend_content, RecommendActivity.class);
        recommend.findViewById(R.id.btn_share).performClick();
        // The chooser is started after the share data loads, so the test waits until an activity
        // is queued. peek leaves it queued for getNextStartedActivity to take.
        waitUntil(() -> shadowOf(recommend).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(recommend).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT. Its subject is the first share
        // record's Title, and its text is Content and ClickUrl joined by a newline.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        JSONObject share = Backend.records("shares").getJSONObject(0);
        assertEquals(share.getString("Title"), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(share.getString("Content") + "\n" + share.getString("ClickUrl"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recordCountsMyReferralsByLevelPerTabAndListsTheDirectOnes() throws Exception {
        RecommendActivity recommend = fromMineTab(R.id.recommend_content, RecommendActivity.class);
        recommend.findViewById(R.id.right_content).performClick();
        final RecommendRecordActivity record = follow(recommend, RecommendRecordActivity.class);
        // Page 0 is the consumer page and page 1 the merchant page of the record screen's pager.
        // Their views exist before the counts arrive.
        final View consumers = page(record, 0), merchants = page(record, 1);
        // Only a merchant count is waited on. The consumer values are read straight after, so they
        // must be filled by the same load.
        waitUntil(() -> text(merchants.findViewById(R.id.one_number)).equals("1"));
        assertEquals("我直接推荐的消费者", text(consumers.findViewById(R.id.name_type)));
        // The order is the first-level count and score, the second-level count and score, then the
        // recommend number.
        assertEquals(Arrays.asList("2", "35", "1", "5", "2"), Arrays.asList(text(consumers.findViewById(R.id.one_number)),
                text(consumers.findViewById(R.id.one_score)), text(consumers.findViewById(R.id.two_number)),
                text(consumers.findViewById(R.id.two_score)), text(consumers.findViewById(R.id.recommend_number))));
        assertEquals("我直接推荐的商家", text(merchants.findViewById(R.id.name_type)));
        assertEquals("8", text(merchants.findViewById(R.id.third_score)));

        ((TabLayout) record.findViewById(R.id.indicator)).getTabAt(1).select();
        assertEquals("商户", ((TabLayout) record.findViewById(R.id.indicator)).getTabAt(1).getText().toString());
        // The merchant page's button opens the list screen already on page 1. Page 0 lists the
        // directly recommended consumers and page 1 the merchants, each in record order.
        merchants.findViewById(R.id.recommend_get).performClick();
        RecommendListActivity people = follow(record, RecommendListActivity.class);
        assertEquals(1, ((ViewPager) people.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(Arrays.asList("陈一", "林二"), rows(page(people, 0), R.id.user_name));
        assertEquals(Collections.singletonList("周记粥铺"), rows(page(people, 1), R.id.user_name));
    }

    /** Picks the given month's first day in the day picker that the screen's filter opens. */
    private static void pickDay(Activity screen, int year, int month) {
        screen.findViewById(R.id.right_content).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        ((WheelView) picker.findViewById(R.id.first_row)).setCurrentItem(year - 1900);
        ((WheelView) picker.findViewById(R.id.second_row)).setCurrentItem(month - 1);
        ((WheelView) picker.findViewById(R.id.third_row)).setCurrentItem(0);
        // The sure button applies the choice, and the screen then reloads its list for that month.
        picker.findViewById(R.id.sure).performClick();
    }

    @Test
    public void rewardListsFromTheCashScreenFilterByTheMonthPicked() throws Exception {
        // The reward screens are reached from the cash row of the mine tab, not from the recommend
        // screen.
        UserCashActivity cash = fromMineTab(R.id.cash_content, UserCashActivity.class);
        cash.findViewById(R.id.recommend_reward_content).performClick();
        final RecommendRewardActivity rewards = follow(cash, RecommendRewardActivity.class);
        final View consumers = page(rewards, 0);
        // Before filtering, the consumer page lists both reward dates and the merchant page one.
        assertEquals(Arrays.asList("2026-11-03", "2026-12-01"), rows(consumers, R.id.first_text));
        assertEquals(Collections.singletonList("2026-11-20"), rows(page(rewards, 1), R.id.first_text));
        // Picking the twelfth month keeps only the reward from that month, so one consumer row
        // remains.
        pickDay(rewards, 2026, 12);
        // The adapter's count includes header and footer views, so one data row means 1 plus
        // those. The rows are read only after this holds, so the reload has landed.
        waitUntil(() -> Screens.list(consumers).getAdapter().getCount() == 1 + headersAndFooters(consumers));
        assertEquals(Collections.singletonList("2026-12-01"), rows(consumers, R.id.first_text));

        cash.findViewById(R.id.consume_reward_content).performClick();
        final ConsumeRewardActivity consume = follow(cash, ConsumeRewardActivity.class);
        assertEquals(Arrays.asList("2026-11-08", "2026-12-02"), rows(consume, R.id.first_text));
        // Picking the eleventh month leaves the one consume reward of that month, which shows a
        // 10.00 reward.
        pickDay(consume, 2026, 11);
        waitUntil(() -> Screens.list(consume).getAdapter().getCount() == 1 + headersAndFooters(consume));
        assertEquals(Collections.singletonList("奖励：¥10.00"), rows(consume, R.id.third_text));
    }

    /**
     * The number of non-data views the list adds to its adapter's count. It is used to turn
     * getCount into a row count.
     */
    private static int headersAndFooters(Object screen) {
        return Screens.list(screen).getHeaderViewsCount() + Screens.list(screen).getFooterViewsCount();
    }
}
