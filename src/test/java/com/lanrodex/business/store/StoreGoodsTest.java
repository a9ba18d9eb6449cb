/*
 * Drives the store purchase flow end to end against the records `Backend` serves, from the goods
 * list to a kept order and its payment. Each test starts from the goods list opened from the home
 * menu, and the helpers build on each other. `product` opens a row's detail, `buy` goes through
 * the quantity dialog to the order confirmation, and `pay` submits that order and waits on the
 * payment screen. Screens fill in from responses that arrive later, so every step that needs
 * loaded data first waits with `waitUntil`. Results from child screens are handed back explicitly
 * with `receiveResult`, in child-to-parent order.
 */
package com.lanrodex.business.store;

import static com.lanrodex.business.Backend.waitUntil;
import static com.lanrodex.business.Screens.rows;
import static com.lanrodex.business.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.addr.AddrActivity;
import com.lanrodex.business.main.GoodsSeachResultActivity;
import com.lanrodex.business.main.GoodsSearchActivity;
import com.lanrodex.business.main.PayResultActivity;
import com.lanrodex.business.main.PayResultBean;
import com.lanrodex.business.main.ProductBean;
import com.lanrodex.business.mine.PostOrderActivity;
import com.lanrodex.business.mine.UserOrderDetailActivity;
import com.lanrodex.business.unionbusiness.ShopInfoBean;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Buying from the store: its goods by category and sales, search, a product, the order and its payment. */
@RunWith(RobolectricTestRunner.class)
public class StoreGoodsTest {
    /**
     * Replaced in every `setUp`, so no test sees another's list, sort or filter.
     */
    private StoreGoodsActivity goods;

    @Before
    public void setUp() throws Exception {
        // Reset before the screen opens, so seeded records and anything an earlier test changed or
        // submitted (`Backend.set`, new orders, balances) start over.
        Backend.reset();
        goods = Screens.fromHomeMenu(StoreGoodsActivity.class);
    }

    private List<String> names(Activity screen, String first) throws Exception {
        // After a sort or filter tap the list still shows the old rows until the new response
        // lands. Seeing the expected first name is the sign that the reload arrived; only then are
        // the rows read.
        waitUntil(() -> rows(screen, R.id.goods_name).get(0).equals(first));
        return rows(screen, R.id.goods_name);
    }

    /** Taps the goods row and waits for the product's detail. */
    private StoreGoodsDetailActivity product(int row) throws Exception {
        rows(goods, R.id.goods_name);
        Screens.tapRow(goods, row);
        StoreGoodsDetailActivity product = Screens.follow(goods, StoreGoodsDetailActivity.class);
        // The detail loads asynchronously, and an empty name means it has not arrived yet.
        waitUntil(() -> !text(product.findViewById(R.id.goods_name)).isEmpty());
        return product;
    }

    /** Buys the product in this quantity (tapping + from 1) and opens the order's confirmation. */
    private static StoreOrderEnsureActivity buy(StoreGoodsDetailActivity product, int quantity) throws Exception {
        // The dialog starts at a quantity of 1, so the add button is tapped quantity − 1 times.
        // For example, 3 takes two taps and the assertion then expects "3".
        product.findViewById(R.id.btn_buy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 1; i < quantity; i++) dialog.findViewById(R.id.image_add).performClick();
        assertEquals(String.valueOf(quantity), text(dialog.findViewById(R.id.buy_number)));
        dialog.findViewById(R.id.btn_buy).performClick();
        StoreOrderEnsureActivity ensure = Screens.follow(product, StoreOrderEnsureActivity.class);
        // The confirmation fills in its store after a request, so an empty store name means it is
        // not ready.
        waitUntil(() -> !text(ensure.findViewById(R.id.store_name)).isEmpty());
        return ensure;
    }

    @Test
    public void goodsByCategoryAndSalesThenSearchWithHistoryToAProduct() throws Exception {
        // Unsorted, the rows come in the seeded order.
        assertEquals(Arrays.asList("农夫山泉矿泉水", "金龙鱼调和油", "五常大米", "维达抽纸", "农夫山泉茶饮料"), rows(goods, R.id.goods_name));
        // The first sales tap sorts one way. The second tap reverses it, which the next check
        // shows by a different first row.
        goods.findViewById(R.id.tv_sales).performClick();
        assertEquals(Arrays.asList("维达抽纸", "农夫山泉茶饮料", "金龙鱼调和油", "农夫山泉矿泉水", "五常大米"), names(goods, "维达抽纸"));
        goods.findViewById(R.id.tv_sales).performClick();
        assertEquals("五常大米", names(goods, "五常大米").get(0));

        goods.findViewById(R.id.tv_category).performClick();
        // The category menu is added to the window manager as a separate view. The latest view
        // added is that menu, hence the last index.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(goods.getWindowManager())).getViews();
        ListView categories = windows.get(windows.size() - 1).findViewById(R.id.category_list);
        assertEquals(4, categories.getCount());
        // Item 1 of the four categories narrows the list to two products.
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        assertEquals(Arrays.asList("五常大米", "金龙鱼调和油"), names(goods, "五常大米"));

        goods.findViewById(R.id.input_keyword).performClick();
        GoodsSearchActivity search = Screens.follow(goods, GoodsSearchActivity.class);
        Screens.type(search, R.id.input_keyword, "农夫");
        // With a keyword typed, the cancel button runs the search and opens the results screen.
        search.findViewById(R.id.cancel).performClick();
        GoodsSeachResultActivity results = Screens.follow(search, GoodsSeachResultActivity.class);
        assertEquals(Arrays.asList("农夫山泉矿泉水", "农夫山泉茶饮料"), rows(results, R.id.goods_name));
        Screens.tapRow(results, 1);
        // The detail is identified by its spec code in the "ProductSpecCode" extra, here 7005 for
        // the second result.
        assertEquals(7005L, Screens.next(results, StoreGoodsDetailActivity.class).getLongExtra("ProductSpecCode", 0));

        // The search is kept: the search screen lists it the next time, and a tap searches again.
        GoodsSearchActivity again = Screens.open(GoodsSearchActivity.class, new Intent());
        // A new search screen, opened with no extras, still lists the keyword typed earlier in
        // this test, so the history outlives the screen that recorded it.
        ListView history = again.findViewById(R.id.search_history);
        assertEquals("农夫", history.getAdapter().getItem(0));
        history.performItemClick(null, 0, 0);
        // Tapping a history entry searches again by passing it as the "keyWord" extra.
        assertEquals("农夫", Screens.next(again, GoodsSeachResultActivity.class).getStringExtra("keyWord"));
    }

    @Test
    public void theSearchBoxCanBeTappedIntoAgainOnceItsInputIsEnabled() {
        View box = goods.findViewById(R.id.input_keyword);
        // Until input is enabled the box cannot take focus on touch. A tap therefore reaches its
        // click handler, which opens the search screen as in the first test.
        assertFalse(box.isFocusableInTouchMode());
        goods.setHeaderInputEnable(true);
        assertTrue(box.isFocusableInTouchMode());
    }

    @Test
    public void aProductWithItsPicturesBoughtInAQuantity() throws Exception {
        // Row index 2 is the third seeded product, the one whose `ProductCode` is 6003.
        StoreGoodsDetailActivity product = product(2);
        assertEquals("五常大米", text(product.findViewById(R.id.goods_name)));
        assertEquals("¥ 88.00", text(product.findViewById(R.id.goods_price)));
        assertEquals("销量：200", text(product.findViewById(R.id.goods_sales)));
        // One indicator per picture: three pictures give three children.
        assertEquals(3, ((RadioGroup) product.findViewById(R.id.point_content)).getChildCount());

        StoreOrderEnsureActivity ensure = buy(product, 3);
        // The confirmation receives the product in the "product" extra, with `TransQty` set from
        // the dialog's count.
        ProductBean bought = (ProductBean) ensure.getIntent().getSerializableExtra("product");
        assertEquals(3, bought.TransQty);
        assertEquals(6003L, bought.ProductCode);
        assertEquals("数量：3", text(ensure.findViewById(R.id.goods_number)));
        // Worked total: three at 88.00 is 264.00, and 264.00 plus the 36.00 postage is 300.00.
        assertEquals("¥ 36.00", text(ensure.findViewById(R.id.post_money)));
        assertTrue(text(ensure.findViewById(R.id.order_money)).contains("300.00"));
    }

    @Test
    public void confirmTheOrderWithAnotherAddressOrAnotherStoreForPickup() throws Exception {
        StoreOrderEnsureActivity ensure = buy(product(2), 2);
        assertEquals("张三", text(ensure.findViewById(R.id.recieve_name)));
        assertEquals("广州天河生鲜店1号店", text(ensure.findViewById(R.id.store_name)));

        // Editing the address happens on another screen, and its saved result is then passed back
        // to the confirmation by hand.
        ensure.findViewById(R.id.addr_content).performClick();
        Intent toAddr = Screens.next(ensure, AddrActivity.class);
        AddrActivity addr = Screens.open(AddrActivity.class, toAddr);
        Screens.type(addr, R.id.et_name, "李雷");
        addr.findViewById(R.id.btn_save).performClick();
        // The address screen finishes only after its save succeeds, so its result intent is set by
        // the time it is read.
        waitUntil(addr::isFinishing);
        shadowOf(ensure).receiveResult(toAddr, Activity.RESULT_OK, shadowOf(addr).getResultIntent());
        assertEquals("李雷", text(ensure.findViewById(R.id.recieve_name)));

        ensure.findViewById(R.id.store_content).performClick();
        Intent toShops = Screens.next(ensure, NearByStoreActivity.class);
        NearByStoreActivity shops = Screens.open(NearByStoreActivity.class, toShops);
        // Two stores are listed with their distances; row 1 is the farther one.
        assertEquals(Arrays.asList("0.8km", "2.5km"), rows(shops, R.id.shop_distance));
        Screens.tapRow(shops, 1);
        Intent toShop = Screens.next(shops, StoreDetailActivity.class);
        StoreDetailActivity shop = Screens.open(StoreDetailActivity.class, toShop);
        waitUntil(() -> !text(shop.findViewById(R.id.store_name)).isEmpty());
        shop.findViewById(R.id.btn_ensure).performClick();
        // Results go back from the innermost screen outward. The store list must get the chosen
        // store before its own result can be handed to the confirmation.
        shadowOf(shops).receiveResult(toShop, Activity.RESULT_OK, shadowOf(shop).getResultIntent());
        shadowOf(ensure).receiveResult(toShops, Activity.RESULT_OK, shadowOf(shops).getResultIntent());
        assertEquals("广州天河日用百货3号店", text(ensure.findViewById(R.id.store_name)));

        ensure.findViewById(R.id.shop_type).performClick();
        // Switching to pickup leaves only the goods, 2 × 88.00 = 176.00, with no postage.
        assertTrue(text(ensure.findViewById(R.id.order_money)).contains("176.00"));
        ensure.findViewById(R.id.submit_order).performClick();
        // Submitting waits for a response before it starts the payment screen.
        waitUntil(() -> shadowOf(ensure).peekNextStartedActivity() != null);
        Intent toPay = Screens.next(ensure, UserPayActivity.class);
        JSONArray kept = Backend.records("userOrders");
        // The order just submitted is the last record kept.
        JSONObject order = kept.getJSONObject(kept.length() - 1);
        assertEquals(order.getLong("OrderCode"), toPay.getLongExtra("OrderCode", 0));
        assertEquals(176.0, toPay.getDoubleExtra("totalMoney", 0), 0.001);
        assertTrue(toPay.getBooleanExtra("isShowQrContent", false));
        // `ExchangeType` 1 is what this pickup order keeps, and `OrgCode` is the store picked from
        // the list rather than the one first shown.
        assertEquals(1, order.getInt("ExchangeType"));
        assertEquals(1003, order.getInt("OrgCode"));
        assertEquals(2, order.getJSONArray("Products").getJSONObject(0).getInt("TransQty"));
        assertEquals("五常大米", order.getJSONArray("Products").getJSONObject(0).getString("ProductName"));
        // Picked up: charged the goods only, kept with its store and the pickup code that the pay screen shows.
        assertEquals(176.0, order.getDouble("OrderAmount"), 0.001);
        assertEquals(0, order.getDouble("PostAmount"), 0);
        assertEquals(order.getLong("ExchangeCode"), toPay.getLongExtra("ExchangeCode", 0));
        assertTrue(order.getLong("ExchangeCode") != 0);
        assertFalse(order.has("OrderIntegral"));

        // Status 201 is set directly here, the same value a balance payment stores in
        // `payByBalanceWithThePayPassword`, so the detail shows the pickup-pending state.
        Backend.set("userOrders", "OrderCode", order.getLong("OrderCode"), "OrderStatus", 201);
        UserOrderDetailActivity detail = Screens.open(UserOrderDetailActivity.class,
                new Intent().putExtra("orderCode", order.getString("OrderCode")));
        // The detail takes the order code as a string extra named "orderCode".
        waitUntil(() -> text(detail.findViewById(R.id.order_status)).equals("待提货"));
        assertEquals("广州天河日用百货3号店", text(detail.findViewById(R.id.store_name)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sence_qr_content).getVisibility());

        // The store row opens a map app at the store's location.
        Intent atTheStore = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:23.13,113.34"));
        // An activity is registered for this exact geo intent, so the package manager can resolve
        // it when the store row is tapped. The check then compares the started intent's data with
        // that geo URI.
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.example.maps";
        maps.activityInfo.name = "com.example.maps.MapActivity";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(atTheStore, maps);
        detail.findViewById(R.id.store_content).performClick();
        assertEquals(atTheStore.getData(), shadowOf(detail).getNextStartedActivity().getData());
    }

    @Test
    public void aPostedOrderIsChargedItsPostageAndListedToBePaidTheSameLater() throws Exception {
        StoreOrderEnsureActivity ensure = buy(product(1), 3);
        // The posted order's total includes postage, and the same 239.70 reaches the payment
        // screen.
        assertTrue(text(ensure.findViewById(R.id.order_money)).contains("239.70"));
        ensure.findViewById(R.id.submit_order).performClick();
        waitUntil(() -> shadowOf(ensure).peekNextStartedActivity() != null);
        assertEquals(239.7, Screens.next(ensure, UserPayActivity.class).getDoubleExtra("totalMoney", 0), 0.001);

        PostOrderActivity orders = Screens.open(PostOrderActivity.class, new Intent());
        ((TabLayout) orders.findViewById(R.id.indicator)).getTabAt(1).select();
        // Tab 1 is the unpaid page, where this order's goods are listed.
        View unpaid = Screens.page(orders, 1);
        assertEquals(Arrays.asList("农夫山泉矿泉水", "金龙鱼调和油"), rows(unpaid, R.id.goods_name));
        ListView list = Screens.list(unpaid);
        // Adapter positions count the list's header views, so the second order row is at the
        // header count plus 1. Its pay button reopens payment for the same total as at submit.
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.btn_send).performClick();
        assertEquals(239.7, Screens.next(orders, UserPayActivity.class).getDoubleExtra("totalMoney", 0), 0.001);
    }

    /** Buys one of the product in this row by post and opens the payment, once the balance has arrived. */
    private UserPayActivity pay(int row) throws Exception {
        StoreOrderEnsureActivity ensure = buy(product(row), 1);
        ensure.findViewById(R.id.submit_order).performClick();
        waitUntil(() -> shadowOf(ensure).peekNextStartedActivity() != null);
        UserPayActivity pay = Screens.follow(ensure, UserPayActivity.class);
        // The balance is filled in by its own request, so an empty balance line means the screen
        // is not ready.
        waitUntil(() -> !text(pay.findViewById(R.id.cash_package)).isEmpty());
        return pay;
    }

    @Test
    public void payByBalanceWithThePayPassword() throws Exception {
        UserPayActivity pay = pay(2);
        assertEquals("¥ 100.00", text(pay.findViewById(R.id.order_money)));
        // The starting balance is 356.80. Paying 100.00 from it leaves 256.80, checked at the end.
        assertEquals("账户余额 ¥356.80", text(pay.findViewById(R.id.cash_package)));
        pay.findViewById(R.id.cash_content).performClick();
        pay.findViewById(R.id.btn_ensure_pay).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        assertEquals("需支付 ¥100.00", text(password.findViewById(R.id.pay_money)));
        ((TextView) password.findViewById(R.id.input_pwd)).setText("123456");
        // Typing the six-digit password submits by itself and closes the dialog, with no confirm
        // tap.
        assertFalse(password.isShowing());
        waitUntil(pay::isFinishing);
        PayResultBean result = (PayResultBean) Screens.next(pay, PayResultActivity.class).getSerializableExtra("payResult");
        // A balance payment reports `PayType` 11, and the order moves to status 201.
        assertEquals(11, result.PayType);
        long code = pay.getIntent().getLongExtra("OrderCode", 0);
        assertEquals(code, result.OrderCode);
        assertEquals(201, Backend.record("userOrders", "OrderCode", code).getInt("OrderStatus"));
        assertEquals(256.8, Backend.records("users").getJSONObject(0).getDouble("Cash"), 0.001);
    }

    @Test
    public void aShortBalanceIsRefusedAlipayAndWechatEndUnpaidAndUnionPayOpensThePayPage() throws Exception {
        // A balance of 50 is below the 100.00 order, so the balance option is refused with a
        // toast.
        Backend.set("users", "Id", 1, "Cash", 50);
        UserPayActivity pay = pay(2);
        long code = pay.getIntent().getLongExtra("OrderCode", 0);
        pay.findViewById(R.id.cash_content).performClick();
        pay.findViewById(R.id.btn_ensure_pay).performClick();
        assertEquals("账户余额不足，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
        Screens.payByAlipayWechatThenUnionPay(pay);
        // None of the three services marks the order paid (it stays at 101), and the balance is
        // untouched.
        assertEquals(101, Backend.record("userOrders", "OrderCode", code).getInt("OrderStatus"));
        assertEquals(50, Backend.records("users").getJSONObject(0).getDouble("Cash"), 0.001);
    }

    @Test
    public void anOrderNeedsAnAddressToPostAndAStoreNearby() throws Exception {
        // This user has no address, and the product in row 4 has no store nearby.
        Screens.logIn("13800000003", "123456");
        StoreOrderEnsureActivity ensure = buy(product(4), 1);
        assertEquals("附近没有此商品对应的专卖店", text(ensure.findViewById(R.id.store_name)));
        assertEquals(View.VISIBLE, ensure.findViewById(R.id.no_addr_content).getVisibility());
        // Posting needs an address, which is checked first. Switching to pickup then fails on the
        // missing store instead.
        ensure.findViewById(R.id.submit_order).performClick();
        assertEquals("请选择或添加收货地址", ShadowToast.getTextOfLatestToast());
        ensure.findViewById(R.id.shop_type).performClick();
        ensure.findViewById(R.id.submit_order).performClick();
        assertEquals("附近没有此商品对应的专卖店，请重新选择商品", ShadowToast.getTextOfLatestToast());
        // The condition already holds, so whatever `waitUntil` does between checks runs once
        // before asserting that no screen was started.
        waitUntil(() -> true);
        assertNull(shadowOf(ensure).peekNextStartedActivity());

        // A store picked then, for pickup, shows its phone.
        ShopInfoBean shop = new ShopInfoBean();
        shop.OrgName = "广州天河日用百货3号店";
        shop.Tel = "020-80001003";
        ensure.findViewById(R.id.store_content).performClick();
        // The store list's result is handed back without opening it: a `ShopInfoBean` under the
        // "store" extra is enough for the confirmation to show the store's phone.
        shadowOf(ensure).receiveResult(Screens.next(ensure, NearByStoreActivity.class), Activity.RESULT_OK, new Intent().putExtra("store", shop));
        assertEquals(View.VISIBLE, ensure.findViewById(R.id.store_phone_content).getVisibility());
    }

    @Test
    public void buyWaitsForTheDetailAndAProductWithNoPicturesIsShownAndBought() throws Exception {
        rows(goods, R.id.goods_name);
        // Changing the spec code of product 6003 to 7999 makes its detail fail to load, and the
        // failure view appears.
        Backend.set("storeGoods", "ProductCode", 6003, "ProductSpecCode", 7999); // the detail cannot load
        Screens.tapRow(goods, 2);
        StoreGoodsDetailActivity early = Screens.follow(goods, StoreGoodsDetailActivity.class);
        waitUntil(() -> early.findViewById(R.id.base_failed).getVisibility() == View.VISIBLE);
        Dialog shown = ShadowDialog.getLatestDialog();
        early.findViewById(R.id.btn_buy).performClick(); // with no detail loaded: no buy dialog
        // With no detail loaded, the buy tap opens no dialog, so the latest dialog is still the
        // same object.
        assertSame(shown, ShadowDialog.getLatestDialog());
        // Tapping the detail section with nothing loaded must not throw.
        early.findViewById(R.id.goods_detail).performClick();

        // Restoring spec code 7003 with an empty picture list gives a product that loads and can
        // be bought with no pictures.
        Backend.set("storeGoods", "ProductCode", 6003, "ProductSpecCode", 7003, "Pictures", "[]");
        StoreGoodsDetailActivity product = product(2);
        assertEquals("销量：200", text(product.findViewById(R.id.goods_sales)));
        assertEquals("数量：1", text(buy(product, 1).findViewById(R.id.goods_number)));
    }
}
