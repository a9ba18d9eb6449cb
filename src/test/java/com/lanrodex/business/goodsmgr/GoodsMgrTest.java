/*
 * Drives the goods screens of a stock-keeping store end to end under Robolectric. Backend serves
 * the seeded records, and Screens starts activities, types into them and follows them. Each test
 * reaches a screen from the goods menu, or builds it directly when the screen must be recreated or
 * handed a new intent. It then acts on the screen and checks both the texts shown and the backend
 * records that changed. Most screens load asynchronously, so helpers such as waitForRows, await,
 * ensure and payScreen poll until the data is in before anything reads or taps it. The helpers
 * share no state.
 */
package com.lanrodex.business.goodsmgr;

import static com.lanrodex.business.Backend.record;
import static com.lanrodex.business.Backend.waitUntil;
import static com.lanrodex.business.Screens.follow;
import static com.lanrodex.business.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.library.view.wheelview.WheelView;
import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.addr.AddrActivity;
import com.lanrodex.business.addr.DbHelper;
import com.lanrodex.business.main.MainActivity;
import com.lanrodex.business.main.PayResultActivity;
import com.lanrodex.business.main.PayResultBean;
import com.lanrodex.business.util.SharedUtil;
import com.lanrodex.business.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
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

/** The goods menu of a store that keeps stock (OrgType 2), from the home menu: goods, stock, orders, paying. */
@RunWith(RobolectricTestRunner.class)
public class GoodsMgrTest {

    /**
     * Each test starts from Backend.reset(), so the ids and counts asserted below assume that no
     * earlier test's writes carry over. Examples are ApplyId 6 for a new application and three
     * applications left after a deletion.
     */
    @Before
    public void setUp() throws Exception {
        Backend.reset();
        SharedUtil.getInstance(RuntimeEnvironment.getApplication()).putString("last_get_area", ""); // a fresh install
    }

    /**
     * Opens the goods menu as the store most tests act on; the application it creates is asserted
     * to carry OrgId 801.
     */
    private static GoodsMgrActivity goodsMenu() throws Exception {
        return Screens.fromHomeMenu(GoodsMgrActivity.class, "13800080001");
    }

    /** Taps the entry with this id of the goods menu and opens its screen. */
    private static <T extends Activity> T open(GoodsMgrActivity goods, int entry, Class<T> screen) {
        // follow picks up the activity this click started, so the click must come first. A screen
        // that opens only after a backend answer needs await instead.
        goods.findViewById(entry).performClick();
        return follow(goods, screen);
    }

    /** Taps the tab at this position of a tab screen. */
    private static void tapTab(Activity screen, int position) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(position).performClick();
    }

    /** The list of the tab page at this position. */
    private static ListView page(FragmentActivity screen, int position) throws Exception {
        return Screens.list(Screens.page(screen, position));
    }

    /** The rows of a list as the adapter makes them. */
    private static List<View> rows(ListView list) {
        List<View> found = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Starts after the header rows and stops before the footers: with 5 entries, one header
        // and one footer, positions 1 to 3 are built. Each view is inflated fresh with no convert
        // view, so rows fetched before a reload keep old data and must be fetched again. The
        // null-adapter check returns no rows while the page has none bound, which lets waitUntil
        // keep polling.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++)
            found.add(adapter.getView(i, null, list));
        return found;
    }

    /** Waits until the rows' texts of the view with this id are these. */
    private static void waitForRows(ListView list, int id, String... texts) throws Exception {
        // With no texts the expected list is empty, so waitForRows(list, id) waits for the last
        // row to leave.
        waitUntil(() -> Screens.rows(list, id).equals(Arrays.asList(texts)));
    }

    /** Waits until the screen has opened another, then opens that one. */
    private static <T extends Activity> T await(Activity from, Class<T> screen) throws Exception {
        // Polling for the next started activity covers screens that start another only after a
        // backend answer. Without it, follow would run too early and find nothing.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, screen);
    }

    private static void confirmDialog() {
        // Taps the positive button of the most recent dialog, so no other dialog may open between
        // the click that shows the confirmation and this call.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    private static int status(long order) throws Exception {
        // Reads the order from the backend, so it shows what an action stored even after the row
        // has left the list.
        return record("orgOrders", "OrderCode", order).getInt("OrderStatus");
    }

    /** The purchase list, once its approved applications are in. */
    private static PurchaseListActivity purchaseList(GoodsMgrActivity goods) throws Exception {
        PurchaseListActivity purchase = open(goods, R.id.tv_purchase, PurchaseListActivity.class);
        // The first tab holds the approved applications. These three names, in this order, fix
        // what positions 0, 1 and 2 mean for select and ensure.
        waitForRows(page(purchase, 0), R.id.goods_name, "农夫山泉矿泉水", "金龙鱼调和油", "维达抽纸");
        return purchase;
    }

    /** In selection mode, ticks the rows at these positions of the first tab. */
    private static void select(PurchaseListActivity purchase, int... positions) throws Exception {
        // right_view switches the first tab into selection mode, which shows the checkboxes the
        // following clicks tick.
        purchase.findViewById(R.id.right_view).performClick();
        // Rows are fetched once, after the switch, so every position refers to the same list.
        List<View> rows = rows(page(purchase, 0));
        for (int position : positions) rows.get(position).findViewById(R.id.checkbox_select).performClick();
    }

    /** Pays the approved application at this position: the order confirmation, once its address is in. */
    private static StockPayEnsureActivity ensure(GoodsMgrActivity goods, int position) throws Exception {
        PurchaseListActivity purchase = purchaseList(goods);
        select(purchase, position);
        purchase.findViewById(R.id.pay).performClick();
        StockPayEnsureActivity ensure = follow(purchase, StockPayEnsureActivity.class);
        // The delivery address loads after the screen opens. Waiting for the receiver's name keeps
        // later reads of the address and the submit from running before it arrives.
        waitUntil(() -> text(ensure.findViewById(R.id.recieve_name)).length() > 0);
        return ensure;
    }

    /** The pay screen, once the balance is in. */
    private static OrderPayActivity payScreen(Activity from) throws Exception {
        OrderPayActivity pay = await(from, OrderPayActivity.class);
        // The balance arrives with the pay screen's data, so waiting on it means the amounts and
        // pay choices are filled in.
        waitUntil(() -> text(pay.findViewById(R.id.cash_package)).length() > 0);
        return pay;
    }

    @Test
    public void onlineGoodsByTabSearchThenStartAndStopSelling() throws Exception {
        OnlineGoodsActivity online = open(goodsMenu(), R.id.tv_goods_online, OnlineGoodsActivity.class);
        // Tab 0 lists goods off sale. Confirming the row's button removes the row from this tab
        // and sets the record's Status to 1.
        ListView off = page(online, 0);
        waitForRows(off, R.id.goods_name, "五常大米");
        View rice = rows(off).get(0);
        assertEquals("开始销售", text(rice.findViewById(R.id.stop_sale)));
        rice.findViewById(R.id.stop_sale).performClick();
        confirmDialog();
        waitForRows(off, R.id.goods_name);
        assertEquals(1, record("onlineProducts", "ProductSpecCode", 7003).getInt("Status"));

        // Tab 1 lists the goods on sale. Tapping the view with id cancel after typing is what runs
        // the search here, and stopping the sale sets Status back to 0.
        tapTab(online, 1);
        ListView selling = page(online, 1);
        Screens.type(online, R.id.input_keyword, "五常");
        online.findViewById(R.id.cancel).performClick();
        waitForRows(selling, R.id.goods_name, "五常大米");
        // Fetched again, because the view from tab 0 was built for the old data.
        rice = rows(selling).get(0);
        assertEquals("暂停销售", text(rice.findViewById(R.id.stop_sale)));
        rice.findViewById(R.id.stop_sale).performClick();
        confirmDialog();
        waitForRows(selling, R.id.goods_name);
        assertEquals(0, record("onlineProducts", "ProductSpecCode", 7003).getInt("Status"));

        // 13800000001's goods, off sale then on sale: 进货 on each row opens the stock detail of the same goods.
        online = open(Screens.fromHomeMenu(GoodsMgrActivity.class), R.id.tv_goods_online, OnlineGoodsActivity.class);
        // The stock button of every row in both tabs is tapped, so the expected names are tab 0's
        // rows followed by tab 1's, four in all.
        List<String> details = new ArrayList<>();
        for (int tab = 0; tab < 2; tab++) {
            tapTab(online, tab);
            ListView list = page(online, tab);
            // Each tab loads after its tap, so the test waits for at least one row.
            waitUntil(() -> !rows(list).isEmpty());
            for (View row : rows(list)) {
                row.findViewById(R.id.stock).performClick();
                GoodsStockDetailActivity detail = follow(online, GoodsStockDetailActivity.class);
                waitUntil(() -> !text(detail.findViewById(R.id.goods_name)).isEmpty());
                details.add(text(detail.findViewById(R.id.goods_name)));
            }
        }
        assertEquals(Arrays.asList("康师傅红烧牛肉面", "农夫山泉矿泉水", "农夫山泉矿泉水", "金龙鱼大米"), details);
    }

    @Test
    public void onlineGoodsSearchReachesTheShownTabAfterTheScreenIsRecreated() throws Exception {
        GoodsMgrActivity goods = goodsMenu();
        goods.findViewById(R.id.tv_goods_online).performClick();
        // Building the screen from the intent the menu sent yields a controller, which recreate
        // needs. The first page must load first, so the search below runs against a screen
        // restored from saved state.
        ActivityController<OnlineGoodsActivity> controller = Robolectric.buildActivity(OnlineGoodsActivity.class,
                Screens.next(goods, OnlineGoodsActivity.class)).setup();
        waitForRows(page(controller.get(), 0), R.id.goods_name, "五常大米");
        // After recreation the search must still update the list of the shown tab, page 0.
        OnlineGoodsActivity online = controller.recreate().get();
        Screens.type(online, R.id.input_keyword, "五常");
        online.findViewById(R.id.cancel).performClick();
        waitForRows(page(online, 0), R.id.goods_name, "五常大米");
    }

    @Test
    public void newGoodsSearchOpenOneWithItsPicturesAndApplyForStock() throws Exception {
        NewGoodsActivity goods = open(goodsMenu(), R.id.tv_new_goods, NewGoodsActivity.class);
        // Read right after opening, without a wait, so all seven rows are expected to be bound
        // already.
        assertEquals(Arrays.asList("农夫山泉矿泉水", "金龙鱼调和油", "五常大米", "维达抽纸", "金龙鱼大米", "康师傅红烧牛肉面", "可口可乐"),
                Screens.rows(goods, R.id.goods_name));
        Screens.type(goods, R.id.input_keyword, "五常");
        goods.findViewById(R.id.cancel).performClick();
        waitForRows(Screens.list(goods), R.id.goods_name, "五常大米");
        rows(Screens.list(goods)).get(0).findViewById(R.id.stock).performClick();

        GoodsStockDetailActivity detail = follow(goods, GoodsStockDetailActivity.class);
        // Typing before the detail arrives checks that the input copes with no price yet; the
        // amount is typed again once the detail has loaded.
        Screens.type(detail, R.id.stock_input_number, "3"); // before the detail has loaded
        waitUntil(() -> text(detail.findViewById(R.id.goods_name)).equals("五常大米"));
        Screens.type(detail, R.id.stock_input_number, "12345678901");
        // Six units cost 420.00, a unit price of 70. Since 8641920.00 / 70 is 123456, only the
        // first six of the eleven typed digits count toward the total.
        assertEquals("进货金额：¥ 8641920.00", text(detail.findViewById(R.id.stock_total)));
        assertEquals(3, ((RadioGroup) detail.findViewById(R.id.point_content)).getChildCount());
        assertEquals("起订数量：5", text(detail.findViewById(R.id.min_stock)));
        // 3 is below the minimum of 5 shown above, so the button shows a toast and keeps the
        // screen open; 6 passes.
        Screens.type(detail, R.id.stock_input_number, "3");
        detail.findViewById(R.id.btn_stock).performClick();
        assertEquals("进货数量低于起订数量", ShadowToast.getTextOfLatestToast());
        Screens.type(detail, R.id.stock_input_number, "6");
        assertEquals("进货金额：¥ 420.00", text(detail.findViewById(R.id.stock_total)));
        detail.findViewById(R.id.btn_stock).performClick();
        waitUntil(detail::isFinishing);
        assertEquals("申请进货成功", ShadowToast.getTextOfLatestToast());
        // The new application gets ApplyId 6 in the reset data, Type 1, and the OrgId of the store
        // that goodsMenu opens.
        JSONObject applied = record("stockApplies", "ApplyId", 6);
        assertEquals("五常大米", applied.getString("ProductName"));
        assertEquals(6, applied.getInt("TransQty"));
        assertEquals(1, applied.getInt("Type"));
        assertEquals(801, applied.getInt("OrgId"));
    }

    @Test
    public void purchaseListTabsDeleteTheSelectedThenPayTheRest() throws Exception {
        PurchaseListActivity purchase = purchaseList(goodsMenu());
        // The four tab titles are checked in order. Tab 1 shows the pending application, ApplyId
        // 4, whose Type is 1 like a fresh application's.
        assertEquals(Arrays.asList("已通过", "待审核", "已拒绝", "已完成"), Screens.texts(purchase.findViewById(R.id.indicator)));
        tapTab(purchase, 1);
        waitForRows(page(purchase, 1), R.id.goods_name, "五常大米");
        assertEquals(1, record("stockApplies", "ApplyId", 4).getInt("Type"));

        tapTab(purchase, 0);
        // Deleting positions 0 and 2 leaves only the middle application. Three records remain in
        // the backend, among them ApplyId 2 for that goods.
        select(purchase, 0, 2);
        purchase.findViewById(R.id.delete).performClick();
        waitForRows(page(purchase, 0), R.id.goods_name, "金龙鱼调和油");
        assertEquals(3, Backend.records("stockApplies").length());
        assertEquals("金龙鱼调和油", record("stockApplies", "ApplyId", 2).getString("ProductName"));

        // The remaining row is now at position 0. The confirmation lists only it, and its 480.00
        // total arrives after the screen opens, hence the wait.
        select(purchase, 0);
        purchase.findViewById(R.id.pay).performClick();
        StockPayEnsureActivity ensure = follow(purchase, StockPayEnsureActivity.class);
        assertEquals(Collections.singletonList("金龙鱼调和油"), Screens.rows((ListView) ensure.findViewById(R.id.select_list), R.id.goods_name));
        waitUntil(() -> text(ensure.findViewById(R.id.order_money)).equals("合计 ¥480.00"));
    }

    @Test
    public void deliveryAddressChangedFromTheOrderAndShownByTheGoodsMenu() throws Exception {
        GoodsMgrActivity goods = goodsMenu();
        // Position 0 is the first approved application; its confirmation shows store 801's saved
        // address.
        StockPayEnsureActivity ensure = ensure(goods, 0);
        assertEquals("广东省广州市天河区天河路100号", text(ensure.findViewById(R.id.recieve_address)));
        ensure.findViewById(R.id.addr_content).performClick();
        // The address screen is built from the intent the confirmation started, so that its result
        // can later be fed back with receiveResult.
        Intent asked = Screens.next(ensure, AddrActivity.class);
        AddrActivity addr = Screens.open(AddrActivity.class, asked);
        assertEquals("钱七", text(addr.findViewById(R.id.et_name)));
        Screens.type(addr, R.id.et_name, "孙八");
        addr.findViewById(R.id.et_addr).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.second_row)).setCurrentItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        Screens.type(addr, R.id.et_addr_detail, "科技园路8号");
        addr.findViewById(R.id.btn_save).performClick();
        waitUntil(addr::isFinishing);
        // Handing the address screen's result to the confirmation is what updates the receiver
        // shown there. The record keeps AddressCode 1.
        shadowOf(ensure).receiveResult(asked, Activity.RESULT_OK, shadowOf(addr).getResultIntent());
        assertEquals("孙八", text(ensure.findViewById(R.id.recieve_name)));
        assertEquals("广东省深圳市南山区科技园路8号", text(ensure.findViewById(R.id.recieve_address)));
        JSONObject kept = record("orgAddresses", "AddressCode", 1);
        assertEquals("南山区", kept.getString("District"));
        assertEquals(440305, kept.getInt("DistrictCode"));

        // Opening the address from the goods menu reloads the saved record, so the edit shows
        // there too, with the region parts separated by tabs.
        AddrActivity fromMenu = open(goods, R.id.tv_revieve_info, AddrActivity.class);
        waitUntil(() -> text(fromMenu.findViewById(R.id.et_name)).equals("孙八"));
        assertEquals("广东省\t深圳市\t南山区", text(fromMenu.findViewById(R.id.et_addr)));
        assertEquals("科技园路8号", text(fromMenu.findViewById(R.id.et_addr_detail)));
    }

    @Test
    public void aMerchantWithNoAddressYetStartsABlankOneAndSavesIt() throws Exception {
        // This store has no saved address, so the screen starts blank once its progress view
        // hides.
        AddrActivity addr = open(Screens.fromHomeMenu(GoodsMgrActivity.class), R.id.tv_revieve_info, AddrActivity.class);
        waitUntil(() -> addr.findViewById(R.id.base_progress).getVisibility() == View.GONE);
        assertEquals("", text(addr.findViewById(R.id.et_name)));
        Screens.type(addr, R.id.et_name, "张三");
        Screens.type(addr, R.id.et_phone, "13800000001");
        Screens.type(addr, R.id.et_addr_detail, "体育西路1号");
        addr.findViewById(R.id.btn_save).performClick();
        // Saving without a region is refused. The region dialog needs the regions that the screen
        // fetches at start to be in the local database, hence the wait on DbHelper.
        assertEquals("请输入选择省市区", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> !new DbHelper(addr).getArea(0).isEmpty()); // the regions that the start fetches
        addr.findViewById(R.id.et_addr).performClick();
        // Confirming without moving the wheels keeps their first entries, which the saved record
        // shows as the province.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        addr.findViewById(R.id.btn_save).performClick();
        waitUntil(addr::isFinishing);
        JSONObject kept = record("orgAddresses", "OrgId", 1);
        assertEquals("张三", kept.getString("ContactName"));
        assertEquals("广东省", kept.getString("Province"));
        // The result intent carries the saved address as an AddrDetailBean, whose AddressCode
        // matches the new record.
        assertEquals(kept.getLong("AddressCode"), ((AddrDetailBean) shadowOf(addr).getResultIntent()
                .getSerializableExtra("addr")).AddressCode);
    }

    @Test
    public void submitTheStockOrderThenWeixinAlipayAndUnionPayLeaveItUnpaidAndTheBalancePaysIt() throws Exception {
        // Store 13800060001, which has no seeded goods, gets store 801's approved applications and address.
        for (int apply = 1; apply <= 3; apply++) Backend.set("stockApplies", "ApplyId", apply, "OrgId", 601);
        // Moving address 1 to OrgId 601 too lets the confirmation load an address, which ensure
        // waits for.
        Backend.set("orgAddresses", "AddressCode", 1, "OrgId", 601);
        StockPayEnsureActivity ensure = ensure(Screens.fromHomeMenu(GoodsMgrActivity.class, "13800060001"), 0);
        ensure.findViewById(R.id.submit_order).performClick();
        // The pay screen opens only after the order is created on the backend, so payScreen waits
        // for it.
        OrderPayActivity pay = payScreen(ensure);
        assertEquals("农夫山泉矿泉水", text(pay.findViewById(R.id.goods_names)));
        assertEquals("¥ 300.00", text(pay.findViewById(R.id.order_money)));
        assertEquals("账户余额 ¥2000.00", text(pay.findViewById(R.id.cash_package)));
        JSONArray orders = Backend.records("orgOrders");
        // The new order is the last record in orgOrders. Its amount matches the 300.00 shown, and
        // once the order exists application 1's Type is 4.
        long code = orders.getJSONObject(orders.length() - 1).getLong("OrderCode");
        assertEquals(300.0, record("orgOrders", "OrderCode", code).getDouble("OrderAmount"), 0.001);
        assertEquals(4, record("stockApplies", "ApplyId", 1).getInt("Type"));

        // None of the three channels completes, so the order keeps status 101.
        Screens.payByAlipayWechatThenUnionPay(pay);
        assertEquals(101, status(code));

        // Paying from the balance sets status 201 and takes the amount off the account: 2000.00 -
        // 300.00 = 1700.00.
        pay.findViewById(R.id.cash_content).performClick();
        pay.findViewById(R.id.btn_ensure_pay).performClick();
        waitUntil(pay::isFinishing);
        Screens.next(pay, PayResultActivity.class);
        assertEquals(201, status(code));
        assertEquals(1700.0, record("orgAccounts", "Id", 601).getDouble("Cash"), 0.001);
    }

    @Test
    public void bankTransferWithItsReceiptEndsOnTheResultScreen() throws Exception {
        StockOrderMgrActivity orders = open(goodsMenu(), R.id.tv_purchase_order, StockOrderMgrActivity.class);
        waitForRows(page(orders, 0), R.id.goods_name, "金龙鱼调和油", "五常大米");
        rows(page(orders, 0)).get(0).findViewById(R.id.pay).performClick();
        OrderPayActivity pay = payScreen(orders);
        // With no method chosen, confirming is refused with the insufficient-balance toast, and
        // the screen stays open for another choice.
        pay.findViewById(R.id.btn_ensure_pay).performClick();
        assertEquals("账户余额不足，请选择其他支付方式", ShadowToast.getTextOfLatestToast());

        pay.findViewById(R.id.transfer_content).performClick();
        pay.findViewById(R.id.btn_ensure_pay).performClick();
        BankTransferActivity transfer = follow(pay, BankTransferActivity.class);
        Screens.type(transfer, R.id.account_number, "TR20240608");
        Screens.type(transfer, R.id.transfer_name, "钱七");
        transfer.findViewById(R.id.sure).performClick();
        // The receipt picture is required: a transfer number and payer name alone are refused.
        assertEquals("请上传转账凭证", ShadowToast.getTextOfLatestToast());
        transfer.findViewById(R.id.upload_pic).performClick();
        Screens.pickPicture(transfer, "从相册选择");
        transfer.findViewById(R.id.sure).performClick();

        // The result screen starts after the upload and the order update, hence await.
        TransferResultActivity result = await(transfer, TransferResultActivity.class);
        assertEquals("钱七", text(result.findViewById(R.id.transfer_name)));
        assertEquals("TR20240608", text(result.findViewById(R.id.account_number)));
        // After the transfer the order keeps status 101, with PayType 3 and the id of the last
        // uploaded picture.
        JSONObject order = record("orgOrders", "OrderCode", 20240608001L);
        assertEquals(3, order.getInt("PayType"));
        assertEquals("TR20240608", order.getString("TransferNo"));
        assertEquals("钱七", order.getString("PayerName"));
        JSONArray pictures = Backend.records("pictures");
        assertEquals(pictures.getJSONObject(pictures.length() - 1).getLong("PictureId"), order.getLong("PictureId"));
        assertEquals(101, order.getInt("OrderStatus"));
        // right_view opens MainActivity and closes the result screen.
        result.findViewById(R.id.right_view).performClick();
        Screens.next(result, MainActivity.class);
        assertTrue(result.isFinishing());
    }

    @Test
    public void aReceiptPhotographedWhileTheScreenIsRecreatedIsUploaded() throws Exception {
        // Built directly with an OrderCode extra, so no menu is needed. The photo returns after
        // the screen is recreated and must still add exactly one picture.
        BankTransferActivity transfer = Robolectric.buildActivity(BankTransferActivity.class,
                new Intent().putExtra("OrderCode", "20240608001")).setup().get();
        transfer.findViewById(R.id.upload_pic).performClick();
        int pictures = Backend.records("pictures").length();
        Screens.takePhotoAcrossRecreation(transfer);
        waitUntil(() -> Backend.records("pictures").length() == pictures + 1);
    }

    @Test
    public void stockOrdersByTabCancelConfirmAndPayFromTheListAndFromTheDetail() throws Exception {
        StockOrderMgrActivity orders = open(goodsMenu(), R.id.tv_purchase_order, StockOrderMgrActivity.class);
        ListView unpaid = page(orders, 0);
        waitForRows(unpaid, R.id.goods_name, "金龙鱼调和油", "五常大米");
        // The first unpaid order totals two items at 840.00.
        assertEquals("共 2 件商品，合计 ¥840.00", text(rows(unpaid).get(0).findViewById(R.id.total_money)));
        rows(unpaid).get(0).findViewById(R.id.pay).performClick();
        // The pay button opens OrderPayActivity with the order code as a string extra.
        assertEquals("20240608001", Screens.next(orders, OrderPayActivity.class).getStringExtra("OrderCode"));
        // Cancelling the second unpaid order, 20240608004, removes it from the tab and stores
        // status 503.
        rows(unpaid).get(1).findViewById(R.id.cancel).performClick();
        waitForRows(unpaid, R.id.goods_name, "金龙鱼调和油");
        assertEquals(503, status(20240608004L));

        // Tab 2 holds two orders. The row button confirms receipt, which removes the row and
        // stores status 501 for 20240608002.
        tapTab(orders, 2);
        ListView sent = page(orders, 2);
        waitForRows(sent, R.id.goods_name, "农夫山泉矿泉水", "维达抽纸");
        rows(sent).get(0).findViewById(R.id.pay).performClick();
        waitForRows(sent, R.id.goods_name, "维达抽纸");
        assertEquals(501, status(20240608002L));

        rows(sent).get(0).performClick();
        StockOrderDetailActivity detail = follow(orders, StockOrderDetailActivity.class);
        waitUntil(() -> text(detail.findViewById(R.id.order_status)).equals("待收货"));
        detail.findViewById(R.id.pay).performClick();
        // Keeps the progress dialog from the first tap. After a quick second tap it must be closed
        // once the order shows as completed, and the stored status is 501, as from the list.
        Dialog progress = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.pay).performClick(); // a quick second tap before the first answer
        waitUntil(() -> text(detail.findViewById(R.id.order_status)).equals("已完成"));
        assertFalse(progress.isShowing());
        assertEquals(501, status(20240608005L));

        tapTab(orders, 0);
        // rows(unpaid) is rebuilt from current data, so position 0 is 20240608001, the only order
        // still unpaid.
        rows(unpaid).get(0).performClick();
        StockOrderDetailActivity toPay = follow(orders, StockOrderDetailActivity.class);
        waitUntil(() -> text(toPay.findViewById(R.id.order_status)).equals("待付款"));
        assertEquals("收货人：钱七", text(toPay.findViewById(R.id.shop_name)));
        toPay.findViewById(R.id.pay).performClick();
        assertEquals("20240608001", Screens.next(toPay, OrderPayActivity.class).getStringExtra("OrderCode"));
        // Delete on the detail cancels the order with status 503, the same as cancel in the list.
        toPay.findViewById(R.id.delete).performClick();
        waitUntil(() -> text(toPay.findViewById(R.id.order_status)).equals("已取消"));
        assertEquals(503, status(20240608001L));
    }

    @Test
    public void wechatsPaidAnswerReturnsToTheOpenPayScreen() throws Exception {
        StockOrderMgrActivity orders = open(goodsMenu(), R.id.tv_purchase_order, StockOrderMgrActivity.class);
        waitForRows(page(orders, 0), R.id.goods_name, "金龙鱼调和油", "五常大米");
        rows(page(orders, 0)).get(0).findViewById(R.id.pay).performClick();
        // Built through a controller so the pay screen can later be handed the returning intent
        // with newIntent.
        ActivityController<OrderPayActivity> pay = Robolectric.buildActivity(OrderPayActivity.class,
                Screens.next(orders, OrderPayActivity.class)).setup();

        // WeChat calls the app back with its pay answer, as the WeChat app would after a payment.
        PayResp paid = new PayResp();
        // ERR_OK marks the payment as succeeded. toBundle writes the response into the extras that
        // the entry activity reads.
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle answer = new Bundle();
        paid.toBundle(answer);
        String content = "weixin://pay";
        int version = 1;
        // The extras imitate the intent WeChat sends back. The checksum extra is given the same
        // content, version and package as the other extras.
        Intent callback = new Intent(pay.get(), WXPayEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", version).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, callback).setup().get();
        // The entry screen finishes at once and starts OrderPayActivity with
        // FLAG_ACTIVITY_CLEAR_TOP. Combined with the pay screen's singleTop launch mode, this
        // reaches the open pay screen through onNewIntent instead of starting a second one.
        assertTrue(entry.isFinishing());
        Intent back = Screens.next(entry, OrderPayActivity.class);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, entry.getPackageManager()
                .getActivityInfo(back.getComponent(), 0).launchMode);

        // Delivering the intent makes the pay screen finish and open the result screen with
        // PayType 4.
        pay.newIntent(back);
        assertTrue(pay.get().isFinishing());
        Intent result = Screens.next(pay.get(), PayResultActivity.class);
        assertEquals(4, ((PayResultBean) result.getSerializableExtra("payResult")).PayType);
    }
}
