/*
 * Checks the store's side of orders, opened from the home menu, against Backend's orgOrders
 * records. tab selects a tab and returns its list. rows waits until that list holds exactly the
 * given number of data rows and builds their views from the adapter, and texts reads one view per
 * row. Shipping runs through ship on PostGoodsActivity, and details open from the intent a tapped
 * row starts. Results from those screens are handed back with receiveResult, since Robolectric
 * does not deliver them.
 */
package com.lanrodex.business.order;

import static com.lanrodex.business.Backend.waitUntil;
import static com.lanrodex.business.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.android.library.view.refresh.PullToRefreshListView;
import com.android.library.view.wheelview.WheelView;
import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.store.StoreSenceOrderDetailActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The store's orders from the home menu: the three tabs, an order's detail, shipping and refunds. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * Opened afresh in setUp after the reset, so every test starts on the same screen and records.
     */
    private AllOrderActivity orders;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        orders = Screens.fromHomeMenu(AllOrderActivity.class);
    }

    /** Taps the tab and returns its list. */
    private ListView tab(int index) throws Exception {
        ((TabLayout) orders.findViewById(R.id.indicator)).getTabAt(index).select();
        // The tab is selected first, and the page with the same index is then read.
        return Screens.list(Screens.page(orders, index));
    }

    /** The rows' views once the list holds this many. */
    private static List<View> rows(final ListView list, final int count) throws Exception {
        // getCount includes header and footer views, so they are subtracted. For example, 1
        // header, no footer and a count of 5 mean 4 rows. A null adapter means the list is not set
        // up yet.
        waitUntil(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
        List<View> found = new ArrayList<>();
        // Data rows start after the headers. Views are built by the adapter rather than taken from
        // the list's children, so rows off screen are found too.
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + count; i++)
            found.add(list.getAdapter().getView(i, null, list));
        return found;
    }

    private static List<String> texts(List<View> rows, int id) {
        List<String> found = new ArrayList<>();
        for (View row : rows) found.add(text(row.findViewById(id)));
        return found;
    }

    private static JSONObject order(long code) throws Exception {
        return Backend.record("orgOrders", "OrderCode", code);
    }

    /** On the shipping screen: picks the courier at this position, types the number and sends. */
    private static void ship(PostGoodsActivity post, int courier, String number) throws Exception {
        // mPostList set is taken as the courier list having loaded, before the picker is opened.
        waitUntil(() -> post.mPostList != null);
        post.findViewById(R.id.post_way).performClick();
        Dialog couriers = ShadowDialog.getLatestDialog();
        ((WheelView) couriers.findViewById(R.id.wheel_view)).setCurrentItem(courier);
        couriers.findViewById(R.id.tv_right_view).performClick();
        Screens.type(post, R.id.post_number, number);
        post.findViewById(R.id.btn_post).performClick();
        waitUntil(post::isFinishing);
        // The screen must end with RESULT_OK, but the caller still hands that result back itself.
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
    }

    /** Taps the row and waits for the order's detail. */
    private StoreSenceOrderDetailActivity detail(View row) throws Exception {
        row.performClick();
        // The tap starts the detail. next takes the intent and open builds the screen from it.
        Intent intent = Screens.next(orders, StoreSenceOrderDetailActivity.class);
        StoreSenceOrderDetailActivity detail = Screens.open(StoreSenceOrderDetailActivity.class, intent);
        // An empty status text means the detail's data has not arrived yet.
        waitUntil(() -> !text(detail.findViewById(R.id.order_status)).isEmpty());
        return detail;
    }

    /** Agrees in the confirm dialog that the last tap opened. */
    private static void confirm() {
        // Takes the latest dialog, so it must be called right after the tap that shows the confirm
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    @Test
    public void ordersInThreeTabsAndATappedOrderOpensItsDetail() throws Exception {
        // Tab 0 holds four orders to ship, two of them with a refund asked.
        List<View> toShip = rows(tab(0), 4);
        assertEquals(Arrays.asList("状态：待发货", "状态：退款中", "状态：退款中", "状态：待发货"), texts(toShip, R.id.order_status));
        // The total shows either free shipping or the fee it includes, 8.00 within 77.90 here.
        assertEquals("合计：¥ 72.00(包邮)", text(toShip.get(0).findViewById(R.id.total_money)));
        assertEquals("合计：¥ 77.90(含运费¥ 8.00)", text(toShip.get(1).findViewById(R.id.total_money)));
        // The fourth row is an on-site order: its marker shows and its action buttons are hidden.
        assertEquals(View.VISIBLE, toShip.get(3).findViewById(R.id.sence_order).getVisibility());
        assertEquals(View.GONE, toShip.get(3).findViewById(R.id.button_content).getVisibility());
        assertEquals(Arrays.asList("维达抽纸"), texts(rows(tab(1), 1), R.id.goods_name));
        List<View> done = rows(tab(2), 1);
        assertEquals(Arrays.asList("状态：已收货"), texts(done, R.id.order_status));

        StoreSenceOrderDetailActivity detail = detail(done.get(0));
        assertEquals("20240520001", text(detail.findViewById(R.id.order_number)));
        assertEquals("已收货", text(detail.findViewById(R.id.order_status)));
        assertEquals("收件人：周八", text(detail.findViewById(R.id.shop_name)));
        assertEquals("银联支付", text(detail.findViewById(R.id.order_pay_way)));
    }

    @Test
    public void shipAnOrderFromTheListAndFromItsDetail() throws Exception {
        rows(tab(0), 4).get(0).findViewById(R.id.btn_send).performClick();
        Intent intent = Screens.next(orders, PostGoodsActivity.class);
        ship(Screens.open(PostGoodsActivity.class, intent), 1, "ZT2024060100001");
        // Only the result code matters for the reload, so no data is passed. Afterwards three
        // orders remain to ship.
        shadowOf(orders).receiveResult(intent, Activity.RESULT_OK, null);
        List<View> left = rows(tab(0), 3);
        JSONObject shipped = order(20240601001L);
        // Shipping sets status 301 and stores the courier picked at position 1 and the number in
        // Delivery.
        assertEquals(301, shipped.getInt("OrderStatus"));
        assertEquals("中通快递", shipped.getJSONObject("Delivery").getString("DyName"));
        assertEquals("ZT2024060100001", shipped.getJSONObject("Delivery").getString("DyNo"));

        // An order whose buyer asks for a refund can still be shipped, here from its detail.
        StoreSenceOrderDetailActivity detail = detail(left.get(0));
        assertEquals("退款中", text(detail.findViewById(R.id.order_status)));
        assertEquals("去发货", text(detail.findViewById(R.id.delete)));
        detail.findViewById(R.id.delete).performClick();
        intent = Screens.next(detail, PostGoodsActivity.class);
        ship(Screens.open(PostGoodsActivity.class, intent), 0, "SF1000000002");
        shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, null);
        waitUntil(() -> text(detail.findViewById(R.id.order_status)).equals("待收货"));
        assertEquals("顺丰速运", text(detail.findViewById(R.id.post_way)));
        assertEquals("SF1000000002", text(detail.findViewById(R.id.post_number)));
        // The shipping time is set when the order is sent, so only today's date prefix is checked.
        assertTrue(text(detail.findViewById(R.id.post_time)).startsWith(LocalDate.now().toString()));
    }

    @Test
    public void pullingDownAListWhoseOrdersHaveMovedOnShowsItEmpty() throws Exception {
        ListView shipped = tab(1);
        rows(shipped, 1);
        Backend.set("orgOrders", "OrderCode", 20240528001L, "OrderStatus", 501); // received meanwhile
        ((PullToRefreshListView) Screens.page(orders, 1).findViewById(R.id.pull_to_refresh_list_view)).setRefreshing();
        // rows with a count of 0 waits until the adapter has no data rows left.
        rows(shipped, 0);
        assertEquals(shipped.getHeaderViewsCount() + shipped.getFooterViewsCount(), shipped.getCount()); // the list was told
    }

    @Test
    public void agreeToARefundInTheListAndInTheDetail() throws Exception {
        View asked = rows(tab(0), 4).get(1);
        assertEquals("同意退款", text(asked.findViewById(R.id.btn_cancel)));
        asked.findViewById(R.id.btn_cancel).performClick();
        // Declining must leave status 203. The wait with a condition that is already true comes
        // before the read, so whatever waitUntil lets run has run first.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        waitUntil(() -> true);
        assertEquals(203, order(20240601002L).getInt("OrderStatus"));
        // Agreeing sets status 506 and removes the order from the to-ship tab.
        asked.findViewById(R.id.btn_cancel).performClick();
        confirm();
        List<View> left = rows(tab(0), 3);
        assertEquals(506, order(20240601002L).getInt("OrderStatus"));

        // The second of the three remaining rows is the other refund order, whose detail shows the
        // buyer's comment and an agree button.
        StoreSenceOrderDetailActivity detail = detail(left.get(1));
        assertEquals("买重复了", text(detail.findViewById(R.id.other_reason)));
        assertEquals("同意退款", text(detail.findViewById(R.id.pay)));
        detail.findViewById(R.id.pay).performClick();
        confirm();
        // In the detail the status updates on the same screen, and the record holds 506.
        waitUntil(() -> text(detail.findViewById(R.id.order_status)).equals("退款成功"));
        assertEquals(506, order(20240602001L).getInt("OrderStatus"));
    }

    @Test
    public void shippingAsksForACourierThenANumberAndSendsNothingWithoutThem() throws Exception {
        // Opened directly, with the order code as a string extra, rather than from the list.
        PostGoodsActivity post = Screens.open(PostGoodsActivity.class, new Intent().putExtra("OrderCode", "20240601001"));
        waitUntil(() -> post.mPostList != null);
        // With no courier chosen, the send is refused with a toast.
        post.findViewById(R.id.btn_post).performClick();
        assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
        post.findViewById(R.id.post_way).performClick();
        // Confirming the picker without turning the wheel picks its first courier.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_view).performClick();
        assertEquals("顺丰速运", text(post.findViewById(R.id.post_way)));
        post.findViewById(R.id.btn_post).performClick();
        assertEquals("请输入快递单号", ShadowToast.getTextOfLatestToast());
        // The always-true wait runs before checking that nothing was sent: the screen stays open
        // and the status stays 201.
        waitUntil(() -> true);
        assertFalse(post.isFinishing());
        assertEquals(201, order(20240601001L).getInt("OrderStatus"));
    }
}
