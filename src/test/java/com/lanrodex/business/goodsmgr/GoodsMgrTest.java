package com.lanrodex.business.goodsmgr;

import static com.lanrodex.business.Backend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lanrodex.business.Screens.follow;
import static com.lanrodex.business.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.library.view.refresh.PullToRefreshListView;
import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The goods menu, from the home menu of a store that keeps stock: goods, stock applications, orders, paying. */
@RunWith(RobolectricTestRunner.class)
public class GoodsMgrTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    /** Logs in as the seeded store and opens the goods menu from the home menu. */
    private static GoodsMgrActivity goodsMenu() throws Exception {
        final MainActivity main = Screens.open(MainActivity.class, Screens.logIn("13800080001", "123456"));
        final ViewGroup menu = main.findViewById(R.id.menu_content);
        waitUntil(() -> menu.getChildCount() > 0);
        for (int i = 0; i < menu.getChildCount(); i++)
            if (text(menu.getChildAt(i).findViewById(R.id.menu_name)).equals("进货管理")) menu.getChildAt(i).performClick();
        return follow(main, GoodsMgrActivity.class);
    }

    /** Taps the tab at this position of a tab screen. */
    private static void tapTab(Activity screen, int position) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(position).performClick();
    }

    /** The list of the tab page at this position. */
    private static ListView page(FragmentActivity screen, int position) {
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return ((PullToRefreshListView) page.getView().findViewById(R.id.pull_to_refresh_list_view)).getRefreshableView();
    }

    /** The rows of a list, as the views the adapter makes (headers and footers left out). */
    static List<View> rows(ListView list) {
        List<View> found = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++)
            found.add(adapter.getView(i, null, list));
        return found;
    }

    /** The texts of the view with this id in every row. */
    static List<String> rows(ListView list, int id) {
        List<String> found = new ArrayList<>();
        for (View row : rows(list)) found.add(text(row.findViewById(id)));
        return found;
    }

    /** Waits until the rows' texts of the view with this id are these. */
    static void waitForRows(ListView list, int id, String... texts) throws Exception {
        waitUntil(() -> rows(list, id).equals(Arrays.asList(texts)));
    }

    /** The stand-in's record of a collection whose field holds this value. */
    static JSONObject record(String collection, String field, long value) throws Exception {
        JSONArray all = Backend.records(collection);
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getLong(field) == value) return all.getJSONObject(i);
        return null;
    }

    /** Waits until the screen has opened another, then opens that one. */
    static <T extends Activity> T await(Activity from, Class<T> screen) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, screen);
    }

    /** Taps the positive button of the dialog shown last. */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    @Test
    public void onlineGoodsByTabSearchThenStartAndStopSelling() throws Exception {
        GoodsMgrActivity goods = goodsMenu();
        goods.findViewById(R.id.tv_goods_online).performClick();
        OnlineGoodsActivity online = follow(goods, OnlineGoodsActivity.class);

        ListView off = page(online, 0);
        waitForRows(off, R.id.goods_name, "五常大米");
        View rice = rows(off).get(0);
        assertEquals("开始销售", text(rice.findViewById(R.id.stop_sale)));
        rice.findViewById(R.id.stop_sale).performClick();
        confirm();
        waitForRows(off, R.id.goods_name);
        assertEquals(1, record("onlineProducts", "ProductSpecCode", 7003).getInt("Status"));

        tapTab(online, 1);
        ListView selling = page(online, 1);
        Screens.type(online, R.id.input_keyword, "五常");
        online.findViewById(R.id.cancel).performClick();
        waitForRows(selling, R.id.goods_name, "五常大米");
        rice = rows(selling).get(0);
        assertEquals("暂停销售", text(rice.findViewById(R.id.stop_sale)));
        rice.findViewById(R.id.stop_sale).performClick();
        confirm();
        waitForRows(selling, R.id.goods_name);
        assertEquals(0, record("onlineProducts", "ProductSpecCode", 7003).getInt("Status"));
    }

    /** Opens the purchase list from the goods menu, waiting for the approved applications. */
    private static PurchaseListActivity purchaseList() throws Exception {
        GoodsMgrActivity goods = goodsMenu();
        goods.findViewById(R.id.tv_purchase).performClick();
        PurchaseListActivity purchase = follow(goods, PurchaseListActivity.class);
        waitForRows(page(purchase, 0), R.id.goods_name, "农夫山泉矿泉水", "金龙鱼调和油", "维达抽纸");
        return purchase;
    }

    /** In selection mode, ticks the rows at these positions of the first tab. */
    private static void select(PurchaseListActivity purchase, int... positions) {
        purchase.findViewById(R.id.right_view).performClick();
        List<View> rows = rows(page(purchase, 0));
        for (int position : positions) rows.get(position).findViewById(R.id.checkbox_select).performClick();
    }

    /** Pays the approved applications at these positions: the order confirmation, once its address is in. */
    private static StockPayEnsureActivity ensure(int... positions) throws Exception {
        PurchaseListActivity purchase = purchaseList();
        select(purchase, positions);
        purchase.findViewById(R.id.pay).performClick();
        StockPayEnsureActivity ensure = follow(purchase, StockPayEnsureActivity.class);
        waitUntil(() -> text(ensure.findViewById(R.id.recieve_name)).length() > 0);
        return ensure;
    }

    @Test
    public void purchaseListTabsDeleteTheSelectedThenPayTheRest() throws Exception {
        PurchaseListActivity purchase = purchaseList();
        assertEquals(Arrays.asList("已通过", "待审核", "已拒绝", "已完成"), Screens.texts(purchase.findViewById(R.id.indicator)));
        tapTab(purchase, 1);
        waitForRows(page(purchase, 1), R.id.goods_name, "五常大米");
        assertEquals(1, record("stockApplies", "ApplyId", 4).getInt("Type"));

        tapTab(purchase, 0);
        select(purchase, 0, 2);
        purchase.findViewById(R.id.delete).performClick();
        waitForRows(page(purchase, 0), R.id.goods_name, "金龙鱼调和油");
        assertEquals(null, record("stockApplies", "ApplyId", 1));
        assertEquals(null, record("stockApplies", "ApplyId", 3));

        select(purchase, 0);
        purchase.findViewById(R.id.pay).performClick();
        StockPayEnsureActivity ensure = follow(purchase, StockPayEnsureActivity.class);
        assertEquals(Collections.singletonList("金龙鱼调和油"), rows(ensure.findViewById(R.id.select_list), R.id.goods_name));
        assertEquals("合计 ¥480.00", text(ensure.findViewById(R.id.order_money)));
    }

    @Test
    public void submitTheStockOrderThenWeixinAlipayAndUnionPayLeaveItUnpaidAndTheBalancePaysIt() throws Exception {
        StockPayEnsureActivity ensure = ensure(0);
        ensure.findViewById(R.id.submit_order).performClick();
        OrderPayActivity pay = await(ensure, OrderPayActivity.class);
        waitUntil(() -> text(pay.findViewById(R.id.cash_package)).length() > 0);
        assertEquals("农夫山泉矿泉水", text(pay.findViewById(R.id.goods_names)));
        assertEquals("¥ 300.00", text(pay.findViewById(R.id.order_money)));
        assertEquals("账户余额 ¥500.00", text(pay.findViewById(R.id.cash_package)));
        JSONArray orders = Backend.records("orgOrders");
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        long code = order.getLong("OrderCode");
        assertEquals(300.0, order.getDouble("OrderAmount"), 0.001);
        assertEquals(4, record("stockApplies", "ApplyId", 1).getInt("Type"));

        pay.findViewById(R.id.weixin_content).performClick();
        pay.findViewById(R.id.btn_ensure_pay).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(pay).peekNextStartedActivity());
        pay.findViewById(R.id.alipay_content).performClick();
        pay.findViewById(R.id.btn_ensure_pay).performClick();
        waitUntil(() -> "支付失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(101, record("orgOrders", "OrderCode", code).getInt("OrderStatus"));
        assertTrue(!pay.isFinishing());

        pay.findViewById(R.id.union_content).performClick();
        pay.findViewById(R.id.btn_ensure_pay).performClick();
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        android.content.Intent union = Screens.next(pay, com.lanrodex.business.contract.WebViewActivity.class);
        assertTrue(union.getStringExtra(com.lanrodex.business.contract.WebViewActivity.CONTENT_KEY).contains(String.valueOf(code)));
        assertEquals(101, record("orgOrders", "OrderCode", code).getInt("OrderStatus"));

        pay.findViewById(R.id.cash_content).performClick();
        pay.findViewById(R.id.btn_ensure_pay).performClick();
        waitUntil(pay::isFinishing);
        Screens.next(pay, com.lanrodex.business.main.PayResultActivity.class);
        assertEquals(201, record("orgOrders", "OrderCode", code).getInt("OrderStatus"));
        assertEquals(200.0, record("orgAccounts", "Id", 801).getDouble("Cash"), 0.001);
    }
}
