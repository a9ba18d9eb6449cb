/*
 * Robolectric tests for the points mall, run against the Backend that setUp resets: its goods
 * list, a good's detail, the buy dialog and MallPayActivity. detail opens a good directly by
 * ProductCode. buy taps the buy button until the dialog matches whether a default address has
 * arrived. exchange chains login, detail and buy into a stored order and returns the pay screen
 * once its balances show. Payments are checked both through toasts and in the stored users and
 * userOrders records, which order reads.
 */
package com.lanrodex.business.mall;

import static com.lanrodex.business.Backend.waitUntil;
import static com.lanrodex.business.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.addr.AddrActivity;
import com.lanrodex.business.addr.DbHelper;
import com.lanrodex.business.main.MainActivity;
import com.lanrodex.business.util.SharedUtil;

import java.util.Arrays;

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

/** The points mall: its goods, exchanging one and paying for it. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    /** Logs in as the seeded user and opens the mall from the mine tab. */
    private static MallListActivity mall() throws Exception {
        // Logs in with the seeded account. The mine tab's mall entry then starts MallListActivity,
        // which follow opens.
        final MainActivity main = Screens.open(MainActivity.class, Screens.logIn("13800000001", "123456"));
        Screens.mineTab(main).findViewById(R.id.mall_content).performClick();
        return Screens.follow(main, MallListActivity.class);
    }

    /** Opens the good with that product code, once its detail has arrived. */
    private static MallGoodsDetailActivity detail(long productCode) throws Exception {
        // The detail is opened straight from an intent carrying only ProductCode, without going
        // through the list.
        final MallGoodsDetailActivity detail = Screens.open(MallGoodsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MallGoodsDetailActivity.class).putExtra("ProductCode", productCode));
        // The goods name stays empty until the detail has arrived.
        waitUntil(() -> text(detail.findViewById(R.id.goods_name)).length() > 0);
        return detail;
    }

    /** 立即兑换 on the detail, once the default address (if any) has arrived: the buy dialog. */
    private static Dialog buy(MallGoodsDetailActivity detail, boolean withAddress) throws Exception {
        // Each poll taps buy and inspects the newest dialog. A dialog in the wrong address state
        // is dismissed, so the next tap builds a fresh one and the dialog returned below is the
        // matching one.
        waitUntil(() -> {
            detail.findViewById(R.id.btn_buy).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean shown = dialog.findViewById(R.id.addr_content).getVisibility() == View.VISIBLE;
            if (shown != withAddress) dialog.dismiss();
            return shown == withAddress;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Exchanges the number of the good with the default address: the pay screen. */
    private static MallPayActivity exchange(long productCode, int number) throws Exception {
        // Called for its effect of logging in; the intent it returns is not used.
        Screens.logIn("13800000001", "123456");
        MallGoodsDetailActivity detail = detail(productCode);
        Dialog dialog = buy(detail, true);
        // The dialog starts at one unit, so number - 1 taps on add reach number: exchange(9003, 2)
        // taps once.
        for (int i = 1; i < number; i++) dialog.findViewById(R.id.image_add).performClick();
        dialog.findViewById(R.id.btn_buy).performClick();
        // The pay screen is only followed once the detail has started it, after the order was
        // placed.
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        final MallPayActivity pay = Screens.follow(detail, MallPayActivity.class);
        // Remaining points fill in after the pay screen has loaded, and callers read the balances
        // right away.
        waitUntil(() -> text(pay.findViewById(R.id.remain_integral)).length() > 0);
        return pay;
    }

    /** The password dialog's six digits. */
    private static void enterPayPassword(String password) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.input_pwd)).setText(password);
    }

    @Test
    public void theMallListsItsGoodsNewestFirstAndByValue() throws Exception {
        MallListActivity mall = mall();
        assertEquals(Arrays.asList("电动牙刷", "保温杯 500ml", "抽纸 10包"), Screens.rows(mall, R.id.goods_name));
        assertEquals("200.00积分", Screens.rows(mall, R.id.goods_price).get(0));
        assertEquals("价格：¥ 199.00", Screens.rows(mall, R.id.goods_spec).get(0));

        // The first tap on tv_sales reverses the list, and the second brings back the first order.
        // Each is awaited because the list reloads.
        mall.findViewById(R.id.tv_sales).performClick();
        waitUntil(() -> Screens.rows(mall, R.id.goods_name).get(0).equals("抽纸 10包"));
        assertEquals(Arrays.asList("抽纸 10包", "保温杯 500ml", "电动牙刷"), Screens.rows(mall, R.id.goods_name));
        mall.findViewById(R.id.tv_sales).performClick();
        waitUntil(() -> Screens.rows(mall, R.id.goods_name).get(0).equals("电动牙刷"));
        assertEquals(Arrays.asList("电动牙刷", "保温杯 500ml", "抽纸 10包"), Screens.rows(mall, R.id.goods_name));

        // Row 1 is the second good in the restored order, and its detail shows its points price.
        Screens.tapRow(mall, 1);
        final MallGoodsDetailActivity detail = Screens.follow(mall, MallGoodsDetailActivity.class);
        waitUntil(() -> text(detail.findViewById(R.id.goods_name)).length() > 0);
        assertEquals("保温杯 500ml", text(detail.findViewById(R.id.goods_name)));
        assertEquals("50.00积分", text(detail.findViewById(R.id.goods_price)));
    }

    @Test
    public void tapsOnADetailThatDidNotArriveDoNothing() throws Exception {
        Screens.logIn("13800000001", "123456");
        // ProductCode 9999 matches no good, so the detail fails and shows base_failed.
        final MallGoodsDetailActivity detail = Screens.open(MallGoodsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MallGoodsDetailActivity.class).putExtra("ProductCode", 9999L));
        waitUntil(() -> detail.findViewById(R.id.base_failed).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.goods_detail).performClick();
        detail.findViewById(R.id.btn_buy).performClick();
        // Neither tap changed the page, so info_content stays visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.info_content).getVisibility());
    }

    @Test
    public void exchangeAGoodWithTheDefaultAddress() throws Exception {
        Screens.logIn("13800000001", "123456");
        MallGoodsDetailActivity detail = detail(9003);
        Dialog dialog = buy(detail, true);
        assertEquals("收货人：张三", text(dialog.findViewById(R.id.recieve_name)));
        // The first tap raises the count to 2. The second goes past the good's stock, shows the
        // stock toast and leaves 2.
        dialog.findViewById(R.id.image_add).performClick();
        dialog.findViewById(R.id.image_add).performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(dialog.findViewById(R.id.buy_number)));
        // ¥ 10.00 matches the OrderMoney of 10 passed on below. It is twice the ¥ 5.00 that one
        // unit of 9003 shows as order_money in the money-part test.
        assertEquals("¥ 10.00", text(dialog.findViewById(R.id.post_money)));
        dialog.findViewById(R.id.btn_buy).performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);

        Intent intent = Screens.next(detail, MallPayActivity.class);
        // The created order is read back from the backend by the code handed to the pay screen.
        JSONObject order = order(intent.getLongExtra("OrderCode", 0));
        assertEquals(60, intent.getDoubleExtra("OrderAccount", 0), 0.001);
        assertEquals(10, intent.getDoubleExtra("OrderMoney", 0), 0.001);
        // 101 is the unpaid state: the failed payments below leave it, and a successful one stores
        // 201.
        assertEquals(101, order.getInt("OrderStatus"));
        assertEquals(2, order.getInt("Type"));
        assertEquals(60, order.getInt("OrderIntegral"));
        assertEquals(10, order.getInt("OrderCash"));
        assertEquals("体育西路1号", order.getJSONObject("Address").getString("Address"));
        assertEquals(2, order.getJSONArray("Products").getJSONObject(0).getInt("TransQty"));
    }

    @Test
    public void exchangeWithANewAddressWhenThereIsNone() throws Exception {
        SharedUtil.getInstance(RuntimeEnvironment.getApplication()).putString("last_get_area", ""); // a fresh install
        // The third seeded account has no address, so the buy dialog shows the no-address branch.
        // The order it places carries user id 31.
        MainActivity main = Screens.open(MainActivity.class, Screens.logIn("13800000003", "123456"));
        waitUntil(() -> !new DbHelper(main).getArea(0).isEmpty()); // the regions that the start fetches
        MallGoodsDetailActivity detail = detail(9001);
        buy(detail, false).findViewById(R.id.no_addr_content).performClick();
        Intent intent = Screens.next(detail, AddrActivity.class);
        final AddrActivity addr = Screens.open(AddrActivity.class, intent);
        // Typing waits until base_progress is hidden, that is until the screen has finished
        // loading.
        waitUntil(() -> addr.findViewById(R.id.base_progress).getVisibility() == View.GONE);
        Screens.type(addr, R.id.et_name, "王五");
        Screens.type(addr, R.id.et_phone, "13900000005");
        Screens.type(addr, R.id.et_addr_detail, "天河路5号");
        addr.findViewById(R.id.et_addr).performClick();
        // The area picker opened by et_addr is confirmed with its default wheels, which is why
        // only the address's ending is checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        addr.findViewById(R.id.btn_save).performClick();
        waitUntil(addr::isFinishing);
        // Robolectric does not route a finished activity's result back by itself. It is handed to
        // the detail together with the intent that started AddrActivity, so the detail receives
        // the new address.
        shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, shadowOf(addr).getResultIntent());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("收货人：王五", text(dialog.findViewById(R.id.recieve_name)));
        assertTrue(text(dialog.findViewById(R.id.recieve_address)).endsWith("区天河路5号"));
        dialog.findViewById(R.id.btn_buy).performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        final MallPayActivity pay = Screens.follow(detail, MallPayActivity.class);
        JSONObject order = order(pay.getIntent().getLongExtra("OrderCode", 0));
        assertEquals(31, order.getInt("UserId"));
        assertEquals("王五", order.getJSONObject("Address").getString("ContactName"));
        // The new address is the second userAddresses record. The order must embed it exactly,
        // compared as JSON text.
        assertEquals(Backend.records("userAddresses").getJSONObject(1).toString(), order.getJSONObject("Address").toString());

        // The new user has no points nor balance: the screen shows zeros and refuses paying with points.
        waitUntil(() -> text(pay.findViewById(R.id.cast_integral)).equals("0.00"));
        assertEquals("0.00", text(pay.findViewById(R.id.remain_integral)));
        assertEquals("账户余额 ¥0.00", text(pay.findViewById(R.id.cash_package)));
        pay.findViewById(R.id.cast_integral_content).performClick();
        pay.findViewById(R.id.btn_ensure_pay).performClick();
        assertEquals("剩余消费积分不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payByPointsWithThePayPassword() throws Exception {
        final MallPayActivity pay = exchange(9001, 1);
        // For this good the pay-type choice is hidden and the whole price is 50.00 points.
        assertEquals(View.GONE, pay.findViewById(R.id.pay_types_content).getVisibility());
        assertEquals("50.00", text(pay.findViewById(R.id.exchange_total)));
        assertEquals("120.50", text(pay.findViewById(R.id.remain_integral)));
        assertEquals("88.00", text(pay.findViewById(R.id.cast_integral)));
        long code = pay.getIntent().getLongExtra("OrderCode", 0);

        // Choosing these points and confirming opens the password dialog, which states the 50.00
        // points due.
        pay.findViewById(R.id.recommend_integral_content).performClick();
        pay.findViewById(R.id.btn_ensure_pay).performClick();
        assertEquals("需支付 50.00 积分", text(ShadowDialog.getLatestDialog().findViewById(R.id.pay_money)));
        // A wrong password shows the error toast and keeps the screen open, so confirm can be
        // tapped again.
        enterPayPassword("654321");
        waitUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        pay.findViewById(R.id.btn_ensure_pay).performClick();
        enterPayPassword("123456");
        waitUntil(pay::isFinishing);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // 70.5 is the 120.50 shown as remaining, less the 50.00 paid.
        assertEquals(70.5, Backend.records("users").getJSONObject(0).getDouble("Rjf"), 0.001);
        assertEquals(201, order(code).getInt("OrderStatus"));
    }

    @Test
    public void theMoneyPartShortBalanceThenAlipayWechatAndUnionPayLeaveItUnpaid() throws Exception {
        // Cash of user 1 is set to 3, below the ¥ 5.00 money part, so paying from the balance is
        // refused.
        Backend.set("users", "Id", 1, "Cash", 3);
        final MallPayActivity pay = exchange(9003, 1);
        long code = pay.getIntent().getLongExtra("OrderCode", 0);
        assertEquals("¥ 5.00", text(pay.findViewById(R.id.order_money)));
        pay.findViewById(R.id.cash_content).performClick();
        pay.findViewById(R.id.btn_ensure_pay).performClick();
        assertEquals("账户余额不足，请选择其他支付方式", ShadowToast.getTextOfLatestToast());

        // Each of these leaves the order unpaid: its status stays 101 and the balance stays 3.
        Screens.payByAlipayWechatThenUnionPay(pay);
        assertEquals(101, order(code).getInt("OrderStatus"));
        assertEquals(3, Backend.records("users").getJSONObject(0).getDouble("Cash"), 0.001);
    }

    @Test
    public void wechatsPaidAnswerClosesThePayScreenAsPaid() throws Exception {
        Screens.logIn("13800000001", "123456");
        // Built directly with setup() and the order extras, without the exchange steps.
        ActivityController<MallPayActivity> pay = Robolectric.buildActivity(MallPayActivity.class,
                new Intent().putExtra("OrderCode", 2024060101L).putExtra("OrderMoney", 5.0)).setup();
        // Delivering a new intent with isSuccess true makes the screen finish with RESULT_OK.
        pay.newIntent(new Intent(pay.get(), MallPayActivity.class).putExtra("isSuccess", true));
        assertTrue(pay.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay.get()).getResultCode());
    }

    /**
     * Looks up the userOrders record whose OrderCode matches.
     */
    private static JSONObject order(long code) throws Exception {
        return Backend.record("userOrders", "OrderCode", code);
    }
}
