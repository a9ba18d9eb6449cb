/*
 * Sells at the counter through the real screens. openSale logs in and opens SaleGoodsActivity from
 * the home menu. add goes through SelectGoodsActivity and its quantity dialog, then hands the
 * chosen line back. payCode fills a fixed cart and opens ScanPayActivity from the intent the sale
 * starts. Because the sale field is shared by these helpers, openSale must run before add. Tests
 * drive the pay code's polling by changing the backend's payQrs records, and read the same records
 * to check what the app sent.
 */
package com.lanrodex.business.main;

import static com.lanrodex.business.Backend.waitUntil;
import static com.lanrodex.business.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Selling at the counter: the cart, the pay code and the pay result. */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {
    /**
     * Set by openSale and used by add, payCode and the tests; it holds whichever sale was opened
     * last.
     */
    private SaleGoodsActivity sale;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    /** Logs in with this phone and opens the counter sale from the home menu. */
    private void openSale(String phone) throws Exception {
        sale = Screens.fromHomeMenu(SaleGoodsActivity.class, phone);
    }

    /** 选择商品, then buys the good of that name with that quantity in the dialog; false when refused. */
    private boolean add(String name, String quantity) throws Exception {
        sale.findViewById(R.id.right_view).performClick();
        Intent intent = Screens.next(sale, SelectGoodsActivity.class);
        SelectGoodsActivity select = Screens.open(SelectGoodsActivity.class, intent);
        final ListView list = Screens.list(select);
        // The goods come from the backend, so the wait ends only once a row beyond the headers
        // exists.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        ListAdapter rows = list.getAdapter();
        // Each row is built by the adapter with no recycled view and matched by name, skipping
        // headers and footers; every matching row's buy button is clicked.
        for (int i = list.getHeaderViewsCount(); i < rows.getCount() - list.getFooterViewsCount(); i++) {
            View row = rows.getView(i, null, list);
            if (text(row.findViewById(R.id.goods_name)).equals(name)) row.findViewById(R.id.btn_buy).performClick();
        }
        // The dialog's root is reached through its number_input, so both the field and the sure
        // button come from the same dialog.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.number_input).getRootView();
        ((TextView) dialog.findViewById(R.id.number_input)).setText(quantity);
        dialog.findViewById(R.id.sure).performClick();
        // Robolectric does not deliver the result on its own, so the selection's code and intent
        // are passed to the sale here; a refused quantity leaves the selection open and nothing is
        // passed.
        if (select.isFinishing()) shadowOf(sale).receiveResult(intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        return select.isFinishing();
    }

    /** Runs the main looper for this long in real time. */
    private static void waitFor(long millis) throws Exception {
        long start = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - start > millis);
    }

    /** Fills the cart with 2 x 12.50 and 3 x 2.00 and asks for the pay code. */
    private ActivityController<ScanPayActivity> payCode() throws Exception {
        openSale("13800000001");
        add("金龙鱼大米 5kg", "2");
        add("农夫山泉 550ml", "3");
        // Asking for the pay code finishes the sale, and the ScanPayActivity it started is built
        // through a controller so tests can pause and resume it.
        sale.findViewById(R.id.create_qrbar).performClick();
        waitUntil(sale::isFinishing);
        return Robolectric.buildActivity(ScanPayActivity.class, Screens.next(sale, ScanPayActivity.class)).setup();
    }

    @Test
    public void theCartTotalsTheGoodsAndCollectShowsThePayCode() throws Exception {
        openSale("13800080001"); // a store
        assertFalse(add("金龙鱼调和油", "17")); // 16 in stock
        assertEquals("购买数量不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(add("金龙鱼调和油", "12345678901")); // more than an int holds
        assertEquals("购买数量不正确", ShadowToast.getTextOfLatestToast());
        // Adding the oil again with 1 replaces its quantity rather than adding to it: the totals
        // give 1 x 69.90 + 3 x 2.00 = 75.90 over 4 pieces, while the spec test's 2 x 69.90 + 6.00
        // gives 145.80.
        add("金龙鱼调和油", "2");
        add("农夫山泉矿泉水", "3");
        add("金龙鱼调和油", "1");
        assertEquals(2, ((ListView) sale.findViewById(R.id.goods_list)).getAdapter().getCount());
        assertEquals("合计 ¥75.90", text(sale.findViewById(R.id.order_money)));

        sale.findViewById(R.id.create_qrbar).performClick();
        waitUntil(sale::isFinishing);
        ScanPayActivity scan = Screens.follow(sale, ScanPayActivity.class);
        assertEquals("共 4 件，合计 ¥75.90", text(scan.findViewById(R.id.order_detail)));
        // The expected gift is a tenth of the total: 7.59 from 75.90.
        assertEquals("预计赠送 7.59", text(scan.findViewById(R.id.pre_give)));
        assertNotNull(((ImageView) scan.findViewById(R.id.qr_image)).getDrawable());

        // The pay code record the app created carries the same amount and count, the store's
        // organisation and a PayStatus of 0 while unpaid.
        JSONObject code = Backend.records("payQrs").getJSONObject(0);
        assertEquals(75.9, code.getDouble("Amount"), 0.001);
        assertEquals(4, code.getInt("Count"));
        assertEquals(801, code.getInt("OrgId"));
        assertEquals(0, code.getInt("PayStatus"));
    }

    @Test
    public void thePayCodeWaitsUntilPaidThenShowsTheResultAndItsGoods() throws Exception {
        final ScanPayActivity scan = payCode().get();
        long start = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - start > 3000); // a few polls while unpaid
        assertNull(shadowOf(scan).getNextStartedActivity());

        long id = Backend.records("payQrs").getJSONObject(0).getLong("Id");
        // Status 4 makes the next poll open the result; PayType 4 is the one the result screen
        // shows by the label asserted below.
        Backend.set("payQrs", "Id", id, "PayStatus", 4, "PayType", 4);
        waitUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        PayResultActivity result = Screens.follow(scan, PayResultActivity.class);
        assertEquals("微信支付", text(result.findViewById(R.id.goods_pay_way)));
        assertEquals("支付成功", text(result.findViewById(R.id.goods_pay_status)));
        // 31.00 is the cart built by payCode: 2 x 12.50 + 3 x 2.00.
        assertEquals("¥31.00", text(result.findViewById(R.id.goods_pay_account)));
        assertEquals(String.valueOf(id), text(result.findViewById(R.id.goods_order_number)));
        // The goods row names the first line and counts lines, not pieces: 2 lines holding 5
        // pieces.
        assertEquals("金龙鱼大米 5kg 等 2 件商品", text(result.findViewById(R.id.goods_names)));

        result.findViewById(R.id.goods_content).performClick();
        LinearLayout goods = ShadowDialog.getLatestDialog().findViewById(R.id.goods_list);
        assertEquals(2, goods.getChildCount());
        assertEquals("x 2", text(goods.getChildAt(0).findViewById(R.id.goods_number)));
        assertEquals("x 3", text(goods.getChildAt(1).findViewById(R.id.goods_number)));

        result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.next(result, MainActivity.class);
        assertNull(shadowOf(result).getNextStartedActivity()); // the back key opens the main screen once
    }

    @Test
    public void aSecondSpecOfAProductInTheCartIsItsOwnLine() throws Exception {
        Backend.set("onlineProducts", "Id", 1, "ProductCode", 8002); // the water: a second spec of the oil
        openSale("13800080001");
        add("金龙鱼调和油", "2");
        add("农夫山泉矿泉水", "3");
        assertEquals(2, ((ListView) sale.findViewById(R.id.goods_list)).getAdapter().getCount());
        // As separate lines the two amounts add up: 2 x 69.90 + 3 x 2.00 = 145.80.
        assertEquals("合计 ¥145.80", text(sale.findViewById(R.id.order_money)));
    }

    @Test
    public void thePayCodeStopsPollingWhilePausedAndOpensThePaidResultOnce() throws Exception {
        ActivityController<ScanPayActivity> scan = payCode();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first poll is on its way
        // Pausing while a poll is in flight means neither its answer nor the later paid status may
        // open the result before resume.
        scan.pause();
        waitFor(1000);
        Backend.set("payQrs", "Id", Backend.records("payQrs").getJSONObject(0).getLong("Id"), "PayStatus", 4);
        waitFor(3000);
        assertNull(shadowOf(scan.get()).getNextStartedActivity());

        // Resuming polls again and finds the paid status; the result opens and the pay code screen
        // finishes itself.
        scan.resume();
        waitUntil(() -> shadowOf(scan.get()).peekNextStartedActivity() != null);
        Screens.next(scan.get(), PayResultActivity.class);
        assertTrue(scan.get().isFinishing());
    }

    @Test
    public void aResultWithNoGoodsHidesTheGoodsRow() throws Exception {
        // Built by hand and passed as the payResult extra, so no backend or polling is involved.
        PayResultBean paid = new PayResultBean();
        paid.PayStatus = 4;
        paid.Products = new ArrayList<>();
        PayResultActivity result = Screens.open(PayResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayResultActivity.class).putExtra("payResult", paid));
        assertEquals("支付成功", text(result.findViewById(R.id.goods_pay_status)));
        assertEquals(View.GONE, result.findViewById(R.id.goods_content).getVisibility());
    }
}
