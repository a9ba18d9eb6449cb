/*
 * Checks the buyer's order screens reached from the orders menu of the mine tab. Each screen is
 * opened by open, which taps a menu row and follows the screen it starts. Tabs and rows are read
 * through MineTab.tab and MineTab.row. Actions are checked both on screen and in the userOrders
 * records of Backend, where status looks an order up by OrderCode. Actions that start another
 * screen use Screens.next to take the intent, and for the refund the result is handed back with
 * MineTab.giveResult so the list reloads.
 */
package com.lanrodex.business.mine;

import static com.lanrodex.business.Backend.waitUntil;
import static com.lanrodex.business.Screens.follow;
import static com.lanrodex.business.Screens.rows;
import static com.lanrodex.business.Screens.text;
import static com.lanrodex.business.mine.MineTab.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.library.view.wheelview.WheelView;
import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.mall.MallOrderActivity;
import com.lanrodex.business.store.UserPayActivity;
import com.lanrodex.business.util.ListSelectView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user's orders from the mine tab: mailed, on-site, mall and merchant orders, their actions and refunds. */
@RunWith(RobolectricTestRunner.class)
public class UserOrderTest {

    @Before
    public void setUp() throws Exception {
        // Fresh records for each test, since every test changes order states.
        Backend.reset();
    }

    private static UserOrderActivity orders() throws Exception {
        // Every test logs in as the same buyer and taps the orders row of the mine tab.
        return MineTab.open("13800000001", R.id.order_content, UserOrderActivity.class);
    }

    /** Taps a row of the orders menu; returns the screen it opens. */
    private static <T extends Activity> T open(UserOrderActivity orders, int row, Class<T> screen) {
        orders.findViewById(row).performClick();
        return follow(orders, screen);
    }

    @Test
    public void ordersMenuListsMailedOrdersInFiveTabsOnSiteInThreeMallAndMerchantOrdersByDay() throws Exception {
        UserOrderActivity orders = orders();
        PostOrderActivity post = open(orders, R.id.post_order, PostOrderActivity.class);
        // Tab 0 holds every mailed order, so it must show all four states, while tabs 1 to 4 each
        // hold only one.
        assertTrue(rows(tab(post, 0), R.id.order_status).containsAll(Arrays.asList("待付款", "待发货", "待收货", "已收货")));
        String[] shown = {"待付款", "待发货", "待收货", "已收货"};
        for (int i = 1; i <= 4; i++) // each tab holds the orders of its state only
            assertEquals(Collections.singleton(shown[i - 1]), new HashSet<>(rows(tab(post, i), R.id.order_status)));

        SenceOrderActivity sence = open(orders, R.id.exchange_order, SenceOrderActivity.class);
        assertEquals(Collections.singletonList("金龙鱼调和油"), rows(tab(sence, 0), R.id.goods_name));
        assertEquals(Collections.singletonList("状态：待提货"), rows(tab(sence, 1), R.id.order_status));
        assertEquals(Collections.singletonList("五常大米"), rows(tab(sence, 2), R.id.goods_name));
        // On-site orders in the all tab show no cancel button.
        assertEquals(View.GONE, MineTab.row(tab(sence, 0), 0).findViewById(R.id.btn_cancel).getVisibility());

        orders.findViewById(R.id.exchange_mall_order).performClick();
        // The mall row starts a screen in another package. Only that start is checked, and the
        // screen is not opened.
        Screens.next(orders, MallOrderActivity.class);

        BusinessOrderActivity merchant = open(orders, R.id.business_order, BusinessOrderActivity.class);
        // Three merchant orders are listed before filtering.
        assertEquals(3, rows(merchant, R.id.second_text).size());
        merchant.findViewById(R.id.right_content).performClick();
        // The picker is searched through the dialog's decor view. Month item 5 is the sixth month
        // and day item 0 its first day, which leaves two orders.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelView) picker.findViewById(R.id.first_row)).setCurrentItem(2024 - 1900);
        ((WheelView) picker.findViewById(R.id.second_row)).setCurrentItem(5);
        ((WheelView) picker.findViewById(R.id.third_row)).setCurrentItem(0);
        picker.findViewById(R.id.sure).performClick();
        // MineTab.count gives the data rows, so the wait holds until the filtered reload has
        // landed.
        waitUntil(() -> MineTab.count(merchant) == 2);
        assertEquals(Arrays.asList("订单号\n14100001", "订单号\n14100002"), rows(merchant, R.id.second_text));
    }

    /** The order's state in the stand-in. */
    private static int status(long orderCode) throws Exception {
        // Reads OrderStatus from the record on every call, so a wait on it sees changes the
        // backend makes.
        return Backend.record("userOrders", "OrderCode", orderCode).getInt("OrderStatus");
    }

    @Test
    public void anOrderIsPaidCancelledConfirmedDeletedAndItsDetailShowsThePickupQrCode() throws Exception {
        UserOrderActivity orders = orders();
        PostOrderActivity post = open(orders, R.id.post_order, PostOrderActivity.class);
        View all = tab(post, 0);
        // Row 0 of the all tab is the unpaid order. Its send button starts the pay screen with the
        // order code as a long extra, and that screen is not opened.
        MineTab.row(all, 0).findViewById(R.id.btn_send).performClick();
        assertEquals(14000001L, Screens.next(post, UserPayActivity.class).getLongExtra("OrderCode", 0));
        // Cancel goes through the backend, so the wait is on the stored status, 503, rather than
        // on the screen.
        MineTab.row(all, 0).findViewById(R.id.btn_cancel).performClick();
        waitUntil(() -> status(14000001) == 503);
        // Row 2 is the order awaiting receipt, so its send button is the confirm button.
        Button confirm = MineTab.row(all, 2).findViewById(R.id.btn_send);
        assertEquals("确认收货", text(confirm));
        confirm.performClick();
        waitUntil(() -> status(14000003) == 501);
        waitUntil(() -> MineTab.row(all, 2).findViewById(R.id.btn_send).getVisibility() == View.GONE); // refreshed: a refresh asked during another is dropped
        // Opening row 2's detail shows the delivery block with the courier, tracking number and
        // time from its record.
        MineTab.row(all, 2).performClick();
        UserOrderDetailActivity sent = follow(post, UserOrderDetailActivity.class);
        waitUntil(() -> text(sent.findViewById(R.id.post_way)).equals("顺丰速运"));
        assertEquals(View.VISIBLE, sent.findViewById(R.id.post_content).getVisibility());
        assertEquals("SF1234567890", text(sent.findViewById(R.id.post_number)));
        assertEquals("2024-06-02 18:00", text(sent.findViewById(R.id.post_time)));
        // Row 3 is the received order, whose cancel button reads delete.
        Button delete = MineTab.row(all, 3).findViewById(R.id.btn_cancel);
        assertEquals("删除", text(delete));
        // The count is taken before the delete, so the wait can check that exactly one record went
        // and the row left the list.
        int kept = Backend.records("userOrders").length();
        delete.performClick();
        waitUntil(() -> Backend.records("userOrders").length() == kept - 1 && !rows(all, R.id.goods_name).contains("维达抽纸"));

        SenceOrderActivity sence = open(orders, R.id.exchange_order, SenceOrderActivity.class);
        // Tab 1 of the on-site screen holds the order awaiting pickup, whose detail shows the
        // pickup QR block.
        MineTab.row(tab(sence, 1), 0).performClick();
        UserOrderDetailActivity detail = follow(sence, UserOrderDetailActivity.class);
        waitUntil(() -> text(detail.findViewById(R.id.order_number)).equals("14000006"));
        assertEquals("待提货", text(detail.findViewById(R.id.order_status)));
        assertEquals("广州天河生鲜店1号店", text(detail.findViewById(R.id.store_name)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sence_qr_content).getVisibility());
        detail.findViewById(R.id.sence_qr_content).performClick();
        // Tapping the QR block shows a dialog whose image must hold a drawable.
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.qr_image);
        assertNotNull(qr.getDrawable());
    }

    @Test
    public void applyForARefundWithAReasonTheAmountAndAComment() throws Exception {
        PostOrderActivity post = open(orders(), R.id.post_order, PostOrderActivity.class);
        // Tab 2 holds the paid, unshipped orders, and the first one's send button is the refund
        // button.
        View paid = tab(post, 2);
        Button refund = MineTab.row(paid, 0).findViewById(R.id.btn_send);
        assertEquals("申请退款", text(refund));
        refund.performClick();
        Intent started = Screens.next(post, ApplyRefundActivity.class);
        ApplyRefundActivity apply = Screens.open(ApplyRefundActivity.class, started);
        // The refund amount is filled in from the order.
        assertEquals("¥ 77.90", text(apply.findViewById(R.id.refund_money)));
        apply.findViewById(R.id.btn_refund).performClick();
        // Submitting without a reason shows the toast and sends nothing.
        assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());

        apply.findViewById(R.id.refund_reason_content).performClick();
        // The reason picker shows after a load, so the wait holds until the latest dialog is the
        // list picker rather than an older dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ListSelectView);
        Dialog reasons = ShadowDialog.getLatestDialog();
        ((WheelView) reasons.findViewById(R.id.wheel_view)).setCurrentItem(1);
        reasons.findViewById(R.id.tv_right_view).performClick();
        assertEquals("商品缺货", text(apply.findViewById(R.id.refund_reason)));
        Screens.type(apply, R.id.other_reason, "等不及了");
        apply.findViewById(R.id.btn_refund).performClick();
        waitUntil(apply::isFinishing);
        assertEquals("退款申请已提交", ShadowToast.getTextOfLatestToast());
        // The record now holds status 203, the reason and the full 77.9 as the return amount. The
        // delta of 0 asks for an exact match.
        JSONObject kept = Backend.record("userOrders", "OrderCode", 14000002);
        assertEquals(203, kept.getInt("OrderStatus"));
        assertEquals("OutOfStock", kept.getJSONObject("RefundReason").getString("ReasonCode"));
        assertEquals(77.9, kept.getJSONObject("RefundReason").getDouble("ReturnCashAmount"), 0);

        // Handing the apply screen's result back to the list makes it reload, so the row's state
        // turns to refunding.
        MineTab.giveResult(post, started, apply);
        waitUntil(() -> rows(paid, R.id.order_status).contains("退款中"));
        MineTab.row(paid, 0).performClick();
        UserOrderDetailActivity detail = follow(post, UserOrderDetailActivity.class);
        waitUntil(() -> text(detail.findViewById(R.id.refund_reason)).equals("商品缺货"));
        assertEquals("等不及了", text(detail.findViewById(R.id.other_reason)));
    }
}
