/*
 * Robolectric tests for the mall order list and detail, reached through the mine tab and
 * UserOrderActivity against the freshly reset Backend. tab selects a TabLayout tab and returns its
 * page, and row and count read that page's ListView while skipping its header and footer views.
 * status reads an order's OrderStatus back from the backend's userOrders records. Each action is
 * checked both on screen and in the stored status.
 */
package com.lanrodex.business.mall;

import static com.lanrodex.business.Backend.waitUntil;
import static com.lanrodex.business.Screens.rows;
import static com.lanrodex.business.Screens.text;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.main.MainActivity;
import com.lanrodex.business.mine.UserOrderActivity;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mall orders: by tab, cancel, confirm, delete, the detail and paying from it. */
@RunWith(RobolectricTestRunner.class)
public class MallOrderTest {
    /**
     * Set by openOrders, which every test calls first.
     */
    private MallOrderActivity orders;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    /** Logs in and opens the mall orders: mine tab, my orders, exchanged goods. */
    private void openOrders() throws Exception {
        final MainActivity main = Screens.open(MainActivity.class, Screens.logIn("13800000001", "123456"));
        Screens.mineTab(main).findViewById(R.id.order_content).performClick();
        UserOrderActivity mine = Screens.follow(main, UserOrderActivity.class);
        mine.findViewById(R.id.exchange_mall_order).performClick();
        orders = Screens.follow(mine, MallOrderActivity.class);
    }

    /** The page of the tab, once selected. */
    private View tab(int index) throws Exception {
        ((TabLayout) orders.findViewById(R.id.indicator)).getTabAt(index).select();
        return Screens.page(orders, index);
    }

    /** A fresh view of the list's row (0 the first order), once loaded. */
    private static View row(View page, int index) throws Exception {
        // Polls until the page holds more than index orders, so asking for row 0 waits for at
        // least one.
        waitUntil(() -> count(page) > index);
        ListView list = Screens.list(page);
        // Adapter positions include header views, so the position is shifted past them. A new view
        // is built on each call, so callers fetch the row again after any change instead of
        // keeping an old one.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static int count(View page) {
        ListView list = Screens.list(page);
        // The adapter's count includes headers and footers. With one of each and 4 orders it
        // reports 6, and this returns 4.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static int status(long code) throws Exception {
        JSONArray all = Backend.records("userOrders");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getLong("OrderCode") == code) return all.getJSONObject(i).getInt("OrderStatus");
        // 0 means no stored order has that code, which the tests use to tell that a deleted order
        // is gone.
        return 0;
    }

    @Test
    public void ordersByTabThenCancelDeleteAndConfirm() throws Exception {
        openOrders();
        View all = tab(0);
        // The first tab lists all four seeded orders, while tabs 1 to 3 each hold exactly one.
        assertEquals(Arrays.asList("抽纸 10包", "保温杯 500ml", "保温杯 500ml", "电动牙刷"), rows(all, R.id.goods_name));
        assertEquals(Collections.singletonList("兑换数量：2"), rows(tab(2), R.id.goods_number));
        assertEquals(Collections.singletonList("合计：50积分"), rows(tab(1), R.id.order_status));
        assertEquals(Collections.singletonList("邮费：¥ 8.00"), rows(tab(3), R.id.total_money));

        // Selecting tab 0 again brings back the page of all orders after the other tabs were
        // visited.
        all = tab(0);
        assertEquals("取消", text(row(all, 0).findViewById(R.id.btn_cancel)));
        row(all, 0).findViewById(R.id.btn_cancel).performClick();
        // all is reassigned above, so a final copy is needed for the lambdas.
        final View first = all;
        // Cancelling turns the same button into the delete button and stores status 503.
        waitUntil(() -> text(row(first, 0).findViewById(R.id.btn_cancel)).equals("删除"));
        assertEquals(503, status(2024060101L));
        // The second tap deletes the cancelled order: one row fewer, and status reads 0 because no
        // record remains.
        row(all, 0).findViewById(R.id.btn_cancel).performClick();
        waitUntil(() -> count(first) == 3);
        assertEquals(0, status(2024060101L));

        final View sent = tab(2);
        row(sent, 0).performClick();
        final MallOrderDetailActivity detail = Screens.follow(orders, MallOrderDetailActivity.class);
        waitUntil(() -> text(detail.findViewById(R.id.order_number)).equals("2024060103"));
        assertEquals("收货人：张三", text(detail.findViewById(R.id.shop_name)));
        assertEquals("确认收货", text(row(sent, 0).findViewById(R.id.btn_send)));
        // Confirming receipt moves the order off tab 2, leaving it empty, and stores status 501.
        row(sent, 0).findViewById(R.id.btn_send).performClick();
        waitUntil(() -> count(sent) == 0);
        assertEquals(501, status(2024060103L));
    }

    @Test
    public void anUnpaidOrdersDetailPaysThatOrder() throws Exception {
        openOrders();
        row(tab(0), 0).performClick();
        final MallOrderDetailActivity detail = Screens.follow(orders, MallOrderDetailActivity.class);
        waitUntil(() -> text(detail.findViewById(R.id.order_number)).length() > 0);
        assertEquals("2024060101", text(detail.findViewById(R.id.order_number)));
        assertEquals("待付款", text(detail.findViewById(R.id.order_status)));
        assertEquals("收货人：张三", text(detail.findViewById(R.id.shop_name)));
        assertEquals("兑换数量：1", text(detail.findViewById(R.id.goods_content).findViewById(R.id.goods_number)));

        // The points option is tapped first and the cash option second. The balances asserted
        // below follow from paying that way.
        detail.findViewById(R.id.pay).performClick();
        final MallPayActivity pay = Screens.follow(detail, MallPayActivity.class);
        waitUntil(() -> text(pay.findViewById(R.id.remain_integral)).length() > 0);
        assertEquals("¥ 5.00", text(pay.findViewById(R.id.order_money)));
        pay.findViewById(R.id.cast_integral_content).performClick();
        pay.findViewById(R.id.cash_content).performClick();
        pay.findViewById(R.id.btn_ensure_pay).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.input_pwd)).setText("123456");
        waitUntil(pay::isFinishing);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // 201 is the status a paid order is stored with, the same one MallTest checks after its
        // payments.
        assertEquals(201, status(2024060101L));
        org.json.JSONObject user = Backend.records("users").getJSONObject(0);
        // Cjf and Cash of the first user record after the payment, whose money part is the ¥ 5.00
        // shown as order_money.
        assertEquals(58, user.getDouble("Cjf"), 0.001);
        assertEquals(351.8, user.getDouble("Cash"), 0.001);
    }
}
