/*
 * Drives the merchant's screens end to end through Robolectric, starting each test from a reset
 * Backend and checking that the totals, rows and labels on screen match its records. Every test
 * logs in through logIn, which keeps the resulting MainActivity in main. Most tests then tap
 * through merchantHome and tab to reach a fragment and follow its rows into DataAnalysisActivity,
 * DataHistoryActivity, CreditCastActivity or the cash screens. Because lists load asynchronously,
 * helpers such as loaded and showMonth wait for the pull-to-refresh list to stop refreshing before
 * a row or total is read.
 */
package com.lanrodex.business.income;

import static com.lanrodex.business.Backend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.library.view.refresh.PullToRefreshListView;
import com.android.library.view.wheelview.WheelView;
import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.contract.WebViewActivity;
import com.lanrodex.business.main.MainActivity;
import com.lanrodex.business.mine.ApplyCashActivity;
import com.lanrodex.business.mine.BankCardListActivity;
import com.lanrodex.business.mine.CashDetailListActivity;
import com.lanrodex.business.mine.CreditCastActivity;
import com.lanrodex.business.mine.MyCashActivity;
import com.lanrodex.business.mine.MyIncomeActivity;
import com.lanrodex.business.mine.UserCashActivity;
import com.lanrodex.business.store.StoreIncomeFragment;
import com.lanrodex.business.store.StoreMainActivity;
import com.lanrodex.business.store.StoreMineFragment;
import com.lanrodex.business.unionbusiness.BusinessIncomeFrgament;
import com.lanrodex.business.unionbusiness.BusinessInfoActivity;
import com.lanrodex.business.unionbusiness.BusinessMineFragment;
import com.lanrodex.business.util.DayPicker;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The merchant's home (StoreMainActivity), its income and mine tabs, and the income, points and
 * cash screens they and the main screen's mine tab open. Account 1 is of OrgType 1, account 601
 * of OrgType 2; the stand-in's records are dated November and October 2026.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {
    /**
     * The two logins used throughout; they get different fragment classes on the income and mine
     * tabs, so each test picks the one whose screens it checks.
     */
    private static final String MERCHANT = "13800000001";
    private static final String STORE = "13800060001";

    /**
     * Holds the MainActivity of the latest logIn, so a test that went through merchantHome can
     * later reach the main screen's mine tab via Screens.mineTab(main).
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one begins from Backend's reset state rather than from
        // what an earlier test changed, such as the fee set in the fee test.
        Backend.reset();
    }

    /** Logs in and taps the main screen's business tab: the merchant's home. */
    private StoreMainActivity merchantHome(String phone) throws Exception {
        // Also replaces main, so the second merchantHome call in a test leaves main pointing at
        // the second account's screen.
        logIn(phone);
        ((RadioGroup) main.findViewById(R.id.buttom_content)).getChildAt(2).performClick();
        // Child 2 of the bottom bar is the business tab, and tapping it must start
        // StoreMainActivity, which follow then opens and returns.
        return Screens.follow(main, StoreMainActivity.class);
    }

    private void logIn(String phone) throws Exception {
        main = Screens.open(MainActivity.class, Screens.logIn(phone, "123456"));
    }

    /** Taps a tab of the merchant's home and returns the fragment it shows. */
    private static Fragment tab(final StoreMainActivity home, int index, final String tag) throws Exception {
        ((RadioGroup) home.findViewById(R.id.buttom_content)).getChildAt(index).performClick();
        // The fragment is added after the click rather than during it, so the lookup by tag is
        // retried until the fragment manager holds it.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(Activity screen, int id) {
        return Screens.text(screen.findViewById(id));
    }

    private static boolean refreshing(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_to_refresh_list_view)).isRefreshing();
    }

    /** Lets the list's first load start (it waits half a second), then waits for its answer. */
    private static void loaded(Activity screen) throws Exception {
        // Advances the paused main looper by 600 ms, just past the half-second delay, so the first
        // load actually starts before the refresh state is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(() -> !refreshing(screen));
    }

    /** Steps the history screen with its previous and next month arrows until it shows the month. */
    private static void showMonth(final DataHistoryActivity history, String month) throws Exception {
        loaded(history);
        // Compares months as yyyy-MM strings, which order like dates because both fields are
        // zero-padded to a fixed width.
        while (!text(history, R.id.text_time).equals(month)) {
            // For example, showing 2026-11 with 2026-10 wanted gives a positive compareTo, so
            // image_up steps back a month; a target later than the shown month uses image_down
            // instead.
            boolean back = text(history, R.id.text_time).compareTo(month) > 0;
            history.findViewById(back ? R.id.image_up : R.id.image_down).performClick();
            // Each arrow tap reloads the list, so the loop waits for that load before reading
            // text_time again.
            waitUntil(() -> !refreshing(history));
        }
    }

    private static DataHistoryActivity history(int type) {
        // The only input the history screen gets is the TURNOVER_TYPE extra; the tests use 100 to
        // 104 for turnover and profit and 106 to 110 for points.
        return Screens.open(DataHistoryActivity.class, new Intent().putExtra(DataAnalysisActivity.TURNOVER_TYPE, type));
    }

    @Test
    public void businessTabOpensTheMerchantHomeWithTheTabsOfItsOrgType() throws Exception {
        StoreMainActivity home = merchantHome(MERCHANT);
        // Both accounts see the same four bottom tabs; the org type changes only which fragments
        // the income and mine tabs show.
        assertEquals(Arrays.asList("首页", "收入", "订单", "我的"), Screens.texts(home.findViewById(R.id.buttom_content)));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("main").isVisible());
        // Bottom-bar index 1 is the income tab and index 3 is the mine tab; MERCHANT gets the
        // unionbusiness fragments, and STORE, checked next, gets the store fragments.
        assertTrue(tab(home, 1, "income") instanceof BusinessIncomeFrgament);
        assertTrue(tab(home, 3, "mine") instanceof BusinessMineFragment);

        home = merchantHome(STORE);
        assertTrue(tab(home, 1, "income") instanceof StoreIncomeFragment);
        assertTrue(tab(home, 3, "mine") instanceof StoreMineFragment);
    }

    @Test
    public void storeIncomeTabShowsItsTotalsAndEachEntryItsRecords() throws Exception {
        StoreMainActivity home = merchantHome(STORE);
        final View income = tab(home, 1, "income").getView();
        // Waits until the totals have arrived before reading them. The two totals are the sums of
        // the entries checked below: 211.60 + 800.00 = 1011.60 in sales and 10.58 + 22.00 = 32.58
        // in income.
        waitUntil(() -> ((TextView) income.findViewById(R.id.total_sales)).getText().length() > 0);
        assertEquals("1011.60", ((TextView) income.findViewById(R.id.total_sales)).getText().toString());
        assertEquals("累计收益  ¥ 32.58", ((TextView) income.findViewById(R.id.total_income)).getText().toString());

        // These four entries must start DataAnalysisActivity with the types 100 to 103 in this
        // order, which ties each row of shown to its type.
        int[] entries = {R.id.store_content, R.id.business_content, R.id.store_profit_content, R.id.business_profit_content};
        String[][] shown = {{"专卖店营业额", "211.60", "自提\n2026-11-05"}, {"联盟商家营业额", "800.00", "服务费5.0%\n2026-11-08"},
                {"专卖店分润", "10.58", "自提\n2026-11-05"}, {"联盟商家分润", "22.00", "服务费5.0%\n2026-11-08"}};
        for (int i = 0; i < entries.length; i++) {
            income.findViewById(entries[i]).performClick();
            Intent intent = Screens.next(home, DataAnalysisActivity.class);
            // The intent is checked before being opened, so a wrong type fails here instead of
            // producing misleading totals later.
            assertEquals(100 + i, intent.getIntExtra(DataAnalysisActivity.TURNOVER_TYPE, 0));
            DataAnalysisActivity analysis = Screens.open(DataAnalysisActivity.class, intent);
            List<String> dates = Screens.rows(analysis, R.id.first_text);
            assertEquals(shown[i][0], text(analysis, R.id.middle_view));
            assertEquals(shown[i][1], text(analysis, R.id.total_sales));
            // Only the newest row's first line is checked; it combines the source or fee with the
            // record's date on a second line.
            assertEquals(shown[i][2], dates.get(0));
        }
    }

    @Test
    public void aMerchantsFeeShowsAsAPercentWithoutFloatingPointNoise() throws Exception {
        // Sets the Fee of the merchantIncomes record with Id 1 to 0.07 before any screen loads it.
        // In double arithmetic 0.07 * 100 is 7.000000000000001, so the row has to read 7.0%, not
        // that long value.
        Backend.set("merchantIncomes", "Id", 1, "Fee", 0.07);
        StoreMainActivity home = merchantHome(STORE);
        View income = tab(home, 1, "income").getView();
        for (int entry : new int[]{R.id.business_content, R.id.business_profit_content}) {
            income.findViewById(entry).performClick();
            DataAnalysisActivity analysis = Screens.follow(home, DataAnalysisActivity.class);
            // Both union-merchant entries, turnover and profit, show the same fee line, so each is
            // checked with the same expected text.
            assertEquals("服务费7.0%\n2026-11-08", Screens.rows(analysis, R.id.first_text).get(0));
        }
    }

    @Test
    public void merchantIncomeTabShowsTheTotalItsSalesAndOpensThePoints() throws Exception {
        StoreMainActivity home = merchantHome(MERCHANT);
        final View income = tab(home, 1, "income").getView();
        // Waits for the exact total, since an empty or earlier value would otherwise satisfy a
        // length check. 239.50 is the sum of the two months shown in the history test: 194.50 +
        // 45.00.
        waitUntil(() -> ((TextView) income.findViewById(R.id.total_sales)).getText().toString().equals("239.50"));

        income.findViewById(R.id.sales_content).performClick();
        DataAnalysisActivity sales = Screens.follow(home, DataAnalysisActivity.class);
        // Rows run from November, with a user payment before a merchant-entered sale, down to
        // October. The third text of each row holds the amount with a ¥ sign.
        assertEquals(Arrays.asList("用户付款\n2026-11-03", "商家录单\n2026-11-16", "用户付款\n2026-10-12"), Screens.rows(sales, R.id.first_text));
        assertEquals("王小明\n13912345678", Screens.rows(sales, R.id.second_text).get(0));
        assertEquals("¥128.00", Screens.rows(sales, R.id.third_text).get(0));
        assertEquals("239.50", text(sales, R.id.total_sales));

        assertEquals(View.VISIBLE, income.findViewById(R.id.point_content).getVisibility());
        income.findViewById(R.id.point_content).performClick();
        // The points row is visible only for this account here, and it opens CreditCastActivity
        // with isBusiness set to true; the mine tab's points row checked later opens the same
        // screen as well.
        assertTrue(Screens.next(home, CreditCastActivity.class).getBooleanExtra("isBusiness", false));
    }

    @Test
    public void aMerchantWithNoIncomeOrPointsYetSeesZerosAndItsOwnShopInfo() throws Exception {
        // An account that, as the test name says, has no income or points yet, so the screens must
        // come back with zero totals instead of failing.
        StoreMainActivity home = merchantHome("13800110001");
        tab(home, 1, "income").getView().findViewById(R.id.point_content).performClick();
        CreditCastActivity points = Screens.follow(home, CreditCastActivity.class);
        // The progress view goes away once loading ends. base_failed staying hidden is what shows
        // that the empty answer was not handled as an error.
        waitUntil(() -> points.findViewById(R.id.base_progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, points.findViewById(R.id.base_failed).getVisibility());
        assertEquals("0.00", text(points, R.id.total_sales));

        // The shop info for this account shows a 10.0% fee, different from MERCHANT's 5.0%, so the
        // screen loads the logged-in account's own shop.
        tab(home, 3, "mine").getView().findViewById(R.id.business_info).performClick();
        final BusinessInfoActivity info = Screens.follow(home, BusinessInfoActivity.class);
        waitUntil(() -> text(info, R.id.business_name).length() > 0);
        assertEquals("孙七茶餐厅", text(info, R.id.business_name));
        assertEquals("10.0%", text(info, R.id.business_per_fee));
    }

    @Test
    public void historyGoesMonthByMonthForEveryType() throws Exception {
        StoreMainActivity home = merchantHome(MERCHANT);
        tab(home, 1, "income").getView().findViewById(R.id.sales_content).performClick();
        DataAnalysisActivity sales = Screens.follow(home, DataAnalysisActivity.class);
        sales.findViewById(R.id.right_content).performClick();
        DataHistoryActivity history = Screens.follow(sales, DataHistoryActivity.class);
        showMonth(history, "2026-11");
        // A user's payment keeps its date, as a merchant-entered sale does.
        assertEquals(Arrays.asList("用户付款\n2026-11-03", "商家录单\n2026-11-16"), Screens.rows(history, R.id.first_text));
        // November's turnover of 194.50 plus October's 45.00 equals the 239.50 total shown on the
        // income tab.
        assertEquals("营业额  ¥ 194.50", text(history, R.id.text_data));
        showMonth(history, "2026-10");
        assertEquals(Arrays.asList("用户付款\n2026-10-12"), Screens.rows(history, R.id.first_text));
        assertEquals("营业额  ¥ 45.00", text(history, R.id.text_data));

        // Types 106 to 110 are points histories and 100 to 103 are store turnover and profit. The
        // arrays run in parallel: types[i] is expected to have counts[i] November rows with
        // totals[i] as its header.
        int[] types = {106, 107, 108, 109, 110, 100, 101, 102, 103};
        String[] totals = {"当月到账 20.00积分", "当月提现 10.00积分", "当月消费 15.00积分", "当月到账 19.45积分",
                "当月提现 50.00积分", "营业额  ¥ 160.00", "营业额  ¥ 500.00", "分润  ¥ 8.00", "分润  ¥ 10.00"};
        int[] counts = {1, 1, 1, 2, 1, 2, 1, 2, 1};
        for (int i = 0; i < types.length; i++) {
            // Types 100 to 103 belong to the store account, so the login switches when the loop
            // reaches 100, and every later index still runs as STORE. Reordering the types would
            // open them under the wrong account.
            if (types[i] == 100) Screens.logIn(STORE, "123456");
            history = history(types[i]);
            showMonth(history, "2026-11");
            assertEquals(counts[i], Screens.rows(history, R.id.first_text).size());
            assertEquals(totals[i], text(history, R.id.text_data));
        }
    }

    @Test
    public void mineTabsOpenCashIncomeBankCardsAndShopInfo() throws Exception {
        StoreMainActivity home = merchantHome(STORE);
        View mine = tab(home, 3, "mine").getView();
        // The store mine tab shows the shop's own name. Its cash row opens MyCashActivity, while
        // the same row on MERCHANT's mine tab opens MyIncomeActivity, as checked further down.
        assertEquals("周七专卖店", ((TextView) mine.findViewById(R.id.text_name)).getText().toString());
        mine.findViewById(R.id.cash_content).performClick();
        MyCashActivity cash = Screens.follow(home, MyCashActivity.class);
        assertEquals(Arrays.asList("收益转入\n2026-11-30", "提现\n2026-12-01"), Screens.rows(cash, R.id.first_text));
        assertEquals("12.58", text(cash, R.id.tv_money));
        mine.findViewById(R.id.bank_card_content).performClick();
        Screens.follow(home, BankCardListActivity.class);
        mine.findViewById(R.id.income_content).performClick();
        MyIncomeActivity income = Screens.follow(home, MyIncomeActivity.class);
        assertEquals(Arrays.asList("专卖店分润\n2026-11-30", "联盟商家分润\n2026-12-01"), Screens.rows(income, R.id.first_text));
        // The profit row that has arrived also says it was moved into the balance; the second row
        // has not arrived yet.
        assertEquals(Arrays.asList("已到账\n已转入余额", "未到账"), Screens.rows(income, R.id.second_text));
        assertEquals("10.00", text(income, R.id.today_sales));
        assertEquals("18.00", text(income, R.id.total_sales));

        home = merchantHome(MERCHANT);
        mine = tab(home, 3, "mine").getView();
        mine.findViewById(R.id.bank_card_content).performClick();
        Screens.follow(home, BankCardListActivity.class);
        mine.findViewById(R.id.cash_content).performClick();
        income = Screens.follow(home, MyIncomeActivity.class);
        // For MERCHANT, the cash row leads to an income list whose rows carry only dates, and
        // whose total matches the income tab's 239.50.
        assertEquals(Arrays.asList("2026-11-30", "2026-12-02"), Screens.rows(income, R.id.first_text));
        assertEquals("239.50", text(income, R.id.total_sales));
        mine.findViewById(R.id.business_info).performClick();
        final BusinessInfoActivity info = Screens.follow(home, BusinessInfoActivity.class);
        waitUntil(() -> text(info, R.id.business_name).length() > 0);
        assertEquals("张三便利店", text(info, R.id.business_name));
        assertEquals("5.0%", text(info, R.id.business_per_fee));
        assertEquals("广东省广州市天河区", text(info, R.id.business_area));
        assertEquals("个体", text(info, R.id.business_type));
    }

    @Test
    public void pointsScreenShowsThePointsTheirHistoryAndOpensTheWithdrawal() throws Exception {
        StoreMainActivity home = merchantHome(MERCHANT);
        tab(home, 1, "income").getView().findViewById(R.id.point_content).performClick();
        final CreditCastActivity points = Screens.follow(home, CreditCastActivity.class);
        // Waits for the loaded figure instead of a progress view, so the check can only pass on
        // the answer for this account.
        waitUntil(() -> text(points, R.id.today_sales).equals("150.00"));
        assertEquals("60.00", text(points, R.id.total_sales));
        // The spending record row stays hidden on the merchant's points screen. It does show on
        // the user's points screen opened from the main mine tab, where it opens type 108.
        assertEquals(View.GONE, points.findViewById(R.id.credit_cast_record).getVisibility());
        int[] records = {R.id.credit_income_record, R.id.credit_trnasfer_record};
        for (int i = 0; i < records.length; i++) {
            points.findViewById(records[i]).performClick();
            // The income record opens type 109 and the transfer record opens type 110, matching
            // the order of records.
            assertEquals(109 + i, Screens.next(points, DataHistoryActivity.class).getIntExtra(DataAnalysisActivity.TURNOVER_TYPE, 0));
        }
        points.findViewById(R.id.btn_apply_cash).performClick();
        Intent withdraw = Screens.next(points, ApplyCashActivity.class);
        // isCash defaults to true in the read, so a false result proves the points screen set it
        // explicitly; the total passed along is 120.0 points.
        assertFalse(withdraw.getBooleanExtra("isCash", true));
        assertEquals(120.0, withdraw.getDoubleExtra("total", 0), 0);
        points.findViewById(R.id.right_content).performClick();
        assertEquals("c2bf4826b9c14a8b99658ba42f6bcda3", Screens.next(points, WebViewActivity.class).getStringExtra(WebViewActivity.CONTENT_CODE));

        // main was kept by merchantHome's login, so this reaches the main screen's mine tab of the
        // same MERCHANT session.
        Screens.mineTab(main).findViewById(R.id.consume_point_content).performClick();
        final CreditCastActivity mine = Screens.follow(main, CreditCastActivity.class);
        waitUntil(() -> text(mine, R.id.today_sales).equals("88.00"));
        assertEquals("40.00", text(mine, R.id.total_sales));
        mine.findViewById(R.id.credit_cast_record).performClick();
        assertEquals(108, Screens.next(mine, DataHistoryActivity.class).getIntExtra(DataAnalysisActivity.TURNOVER_TYPE, 0));
    }

    @Test
    public void mineTabCashRowShowsTheCashAndItsLedgerAndTheDataRowThePoints() throws Exception {
        logIn(MERCHANT);
        View mine = Screens.mineTab(main);
        mine.findViewById(R.id.cash_content).performClick();
        final UserCashActivity cash = Screens.follow(main, UserCashActivity.class);
        // The remaining cash matches the two rewards less the ledger's withdrawal: 256.80 + 150.00
        // − 50.00 = 356.80.
        waitUntil(() -> text(cash, R.id.cash_remain).equals("356.80"));
        assertEquals("¥ 256.80", text(cash, R.id.consume_reward));
        assertEquals("¥ 150.00", text(cash, R.id.recommend_reward));
        cash.findViewById(R.id.cash_detail).performClick();
        CashDetailListActivity ledger = Screens.follow(cash, CashDetailListActivity.class);
        assertEquals(Arrays.asList("消费奖励 +56.80", "推荐奖励 +100.00", "提现 -50.00"), Screens.rows(ledger, R.id.third_text));

        mine.findViewById(R.id.recommend_point_content).performClick();
        DataAnalysisActivity points = Screens.follow(main, DataAnalysisActivity.class);
        // The remaining points equal the ledger's sum, 30.50 + 100.00 − 10.00 = 120.50, and the
        // total equals the earned rows alone, 30.50 + 100.00 = 130.50.
        assertEquals(Arrays.asList("+30.50", "+100.00", "-10.00"), Screens.rows(points, R.id.third_text));
        assertEquals("120.50", text(points, R.id.today_sales));
        assertEquals("130.50", text(points, R.id.total_sales));
        assertEquals("剩余积分", text(points, R.id.today_name));
    }

    @Test
    public void dayPickerTrimsTheDayToTheMonthAndAMonthWithoutRecordsShowsTheEmptyView() throws Exception {
        Screens.logIn(MERCHANT, "123456");
        // This history is opened straight from an intent, so only the login just above decides
        // whose records type 104 shows.
        DataHistoryActivity history = history(104);
        showMonth(history, "2026-09");
        // With no September records, the empty view shows and the header total falls to 0.00.
        assertTrue(history.findViewById(R.id.empty_title).isShown());
        assertEquals("营业额  ¥ 0.00", text(history, R.id.text_data));

        final int[] picked = new int[3];
        // The month is passed zero-based (0 is January) and the day is 31. The callback stores
        // what the picker returns so it can be checked after sure is tapped.
        DayPicker.showDayPicker(history, 2024, 0, 31, (year, month, day) -> {
            picked[0] = year;
            picked[1] = month;
            picked[2] = day;
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView days = picker.findViewById(R.id.third_row);
        // The day wheel is zero-based, so item 30 is day 31.
        assertEquals(30, days.getCurrentItem());
        ((WheelView) picker.findViewById(R.id.second_row)).setCurrentItem(1);
        // Moving the month wheel to index 1 (February) in 2024, a leap year, cuts the day wheel to
        // 29 items and pulls the chosen day 31 back to 29.
        assertEquals(29, days.getViewAdapter().getItemsCount());
        picker.findViewById(R.id.sure).performClick();
        // The callback gets a one-based month, so February arrives as 2, together with the trimmed
        // day 29.
        assertEquals(Arrays.asList(2024, 2, 29), Arrays.asList(picked[0], picked[1], picked[2]));
        assertFalse(picker.isShowing());
    }
}
