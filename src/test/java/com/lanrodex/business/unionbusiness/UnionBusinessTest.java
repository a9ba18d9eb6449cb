/*
 * Walks an approved union merchant through its screens: the merchant list and a merchant's page,
 * its own goods, orders, order upload, receipts and bean exchange. Each test resets the records
 * and checks both what the screens show and what `Backend` keeps after each action. Loads and
 * uploads finish later, so the helpers poll: `waitForRows` until a list matches, `addPhoto` until
 * an uploaded photo joins its grid. `tap` reads back the latest toast, and `last` fetches the
 * newest record in a collection. When an edit screen finishes, `backToList` hands its result code
 * back to the goods list, which then reloads; the tests check that reload.
 */
package com.lanrodex.business.unionbusiness;

import static com.lanrodex.business.Backend.waitUntil;
import static com.lanrodex.business.Screens.rows;
import static com.lanrodex.business.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.library.view.wheelview.WheelView;

import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.goodsmgr.BankTransferActivity;
import com.lanrodex.business.goodsmgr.OrderPayActivity;
import com.lanrodex.business.main.PayResultActivity;
import com.lanrodex.business.main.ScanPayActivity;
import com.lanrodex.business.mine.AddOwnerBankCardActivity;
import com.facebook.drawee.view.SimpleDraweeView;


import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The union merchants' screens, each opened from the home menu of an approved union merchant. */
@RunWith(RobolectricTestRunner.class)
public class UnionBusinessTest {
    /** The approved union merchant with goods, orders, beans and two cards (seed-union.json). */
    private static final String MERCHANT = "13800110001";

    @Before
    public void setUp() throws Exception {
        // Counts and indexes in the tests rely on the seeded records, such as four merchant
        // products before an add and the new one at index 4.
        Backend.reset();
    }

    /** Waits until the list shows these texts in the view with this id. */
    private static void waitForRows(ListView list, int id, String... texts) throws Exception {
        // The whole list is compared in order, so the wait also covers a reload that only reorders
        // rows.
        waitUntil(() -> rows(list, id).equals(Arrays.asList(texts)));
    }

    /** Taps a row of a list that has no header. */
    private static void tapRow(ListView list, int position) {
        // With no header, the adapter position and the list position are the same number, so both
        // arguments take the row index.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the first grid cell (the add button while the grid is empty) and waits for its upload. */
    private static void addPhoto(Activity screen, int grid) throws Exception {
        GridView pictures = screen.findViewById(grid);
        // While the grid is empty its cell 0 is the add button. After an upload the count is 2,
        // the photo plus that button.
        pictures.performItemClick(null, 0, 0);
        Screens.pickPicture(screen, "从相册选择");
        waitUntil(() -> pictures.getAdapter().getCount() == 2);
    }

    /** Taps the button; returns the message the screen shows, if any. */
    private static String tap(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // If the tap shows no toast, the text of an earlier toast comes back, or null if none was
        // ever shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The record that the stand-in kept last in the collection. */
    private static JSONObject last(String collection) throws Exception {
        JSONArray records = Backend.records(collection);
        return records.getJSONObject(records.length() - 1);
    }

    /** Hands the edit screen's result back to the goods list, as the system does when it finishes. */
    private static void backToList(BusinessGoodsListActivity list, Intent edit, EditGoodsActivity screen) throws Exception {
        waitUntil(screen::isFinishing);
        // Only the result code is passed, with null data, so the list must react to the code
        // alone.
        shadowOf(list).receiveResult(edit, shadowOf(screen).getResultCode(), null);
    }

    @Test
    public void merchantListFiltersByIndustryAndDistanceAndOpensAMerchantAndItsProduct() throws Exception {
        // The second argument is the account the home menu is opened as.
        BusinessListActivity merchants = Screens.fromHomeMenu(BusinessListActivity.class, MERCHANT);
        ListView list = Screens.list(merchants);
        waitForRows(list, R.id.shop_name, "孙七茶餐厅", "周八五金", "好味面馆", "鲜果超市");
        merchants.findViewById(R.id.type_near_by).performClick();
        // Sorting by distance puts the nearest merchant first, at 300m.
        waitForRows(list, R.id.shop_name, "好味面馆", "周八五金", "孙七茶餐厅", "鲜果超市");
        assertEquals("300m", rows(list, R.id.shop_distance).get(0));
        merchants.findViewById(R.id.type_category).performClick();
        // The industry filter appears in a popup window, reached through the application's latest
        // popup.
        ListView industries = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.category_list);
        assertEquals(Arrays.asList("全部", "餐饮美食", "零售百货"), rows(industries, R.id.category_name));
        // Item 0 is the unfiltered choice, so item 1 is the first real industry and leaves two
        // merchants.
        tapRow(industries, 1);
        waitForRows(list, R.id.shop_name, "好味面馆", "孙七茶餐厅");
        assertEquals(Arrays.asList("餐饮美食", "餐饮美食"), rows(list, R.id.shop_category));

        Screens.tapRow(merchants, 1);
        BusinessActivity merchant = Screens.follow(merchants, BusinessActivity.class);
        waitUntil(() -> text(merchant.findViewById(R.id.store_name)).length() > 0);
        assertEquals("孙七茶餐厅", text(merchant.findViewById(R.id.store_name)));
        // The service fee is shown as a percentage with one decimal.
        assertEquals("10.0%", text(merchant.findViewById(R.id.service_fee)));
        // One indicator per merchant picture: two pictures give two children.
        assertEquals(2, ((ViewGroup) merchant.findViewById(R.id.point_content)).getChildCount());
        // The goods section stays hidden and empty until this tap, which loads the merchant's
        // goods.
        merchant.findViewById(R.id.store_goods_info).performClick();
        ListView goods = merchant.findViewById(R.id.store_goods_list);
        waitForRows(goods, R.id.goods_name, "招牌菠萝包", "冻柠茶");
        assertEquals(View.VISIBLE, merchant.findViewById(R.id.store_goods_content).getVisibility());

        tapRow(goods, 1);
        BusinessGoodsDetailActivity product = Screens.follow(merchant, BusinessGoodsDetailActivity.class);
        waitUntil(() -> text(product.findViewById(R.id.goods_name)).length() > 0);
        assertEquals("冻柠茶", text(product.findViewById(R.id.goods_name)));
        // On this page the price is not padded to two decimals, unlike the edit screen's "12.50".
        assertEquals("¥ 12.5", text(product.findViewById(R.id.goods_price)));
        assertEquals("2024-05-02", text(product.findViewById(R.id.online_time)));
    }

    @Test
    public void aMerchantWhoseDetailFailedHasNoNumberToCall() throws Exception {
        // With no `OrgCode` the detail fails to load, so there is no number and the phone tap
        // starts nothing.
        BusinessActivity merchant = Screens.open(BusinessActivity.class, new Intent()); // no OrgCode: no such merchant
        merchant.findViewById(R.id.store_tel).performClick();
        assertNull(shadowOf(merchant).getNextStartedActivity());
    }

    @Test
    public void myGoodsSearchAndAddAProductWithPicturesAndCategory() throws Exception {
        BusinessGoodsListActivity goods = Screens.fromHomeMenu(BusinessGoodsListActivity.class, MERCHANT);
        ListView list = Screens.list(goods);
        waitForRows(list, R.id.goods_name, "招牌菠萝包", "冻柠茶");
        EditText keyword = goods.findViewById(R.id.search_edit);
        // The keyword goes into a focused box. The same button then runs the search because the
        // box holds text.
        keyword.requestFocus();
        keyword.setText("柠");
        goods.findViewById(R.id.search_and_cancel).performClick();
        waitForRows(list, R.id.goods_name, "冻柠茶");
        assertEquals("饮品", rows(list, R.id.goods_spec).get(0));

        goods.findViewById(R.id.right_content).performClick();
        // The edit screen is started for a result. Its intent is kept so `backToList` can answer
        // that request.
        Intent intent = shadowOf(goods).getNextStartedActivityForResult().intent;
        EditGoodsActivity edit = Screens.open(EditGoodsActivity.class, intent);
        // Validation runs in order: the name first, then the list picture, each with its own
        // toast.
        assertEquals("请输入商品名称", tap(edit, R.id.submit_goods));
        Screens.type(edit, R.id.et_goods_name, "柠檬蜂蜜茶");
        assertEquals("请选择商品列表图片", tap(edit, R.id.submit_goods));

        SimpleDraweeView listPicture = edit.findViewById(R.id.goods_list_pic);
        listPicture.performClick();
        Screens.pickPicture(edit, "拍照");
        // The list picture has a controller only once the chosen picture is set.
        waitUntil(() -> listPicture.getController() != null);
        addPhoto(edit, R.id.grid_goods_pic);
        Screens.type(edit, R.id.goods_description, "新鲜柠檬");
        Screens.type(edit, R.id.et_goods_price, "15");
        edit.findViewById(R.id.goods_kind_content).performClick();
        // The category dialog opens only after the categories load.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CategorySelectView);
        Dialog categories = ShadowDialog.getLatestDialog();
        ((WheelView) categories.findViewById(R.id.first_wheel)).setCurrentItem(1);
        categories.findViewById(R.id.tv_right_view).performClick();
        assertEquals("酒水>>饮品", text(edit.findViewById(R.id.goods_kind)));
        // Four products before submitting, so the new record lands at index 4.
        assertEquals(4, Backend.records("merchantProducts").length());
        tap(edit, R.id.submit_goods);
        backToList(goods, intent, edit);

        JSONObject saved = Backend.records("merchantProducts").getJSONObject(4);
        assertEquals("柠檬蜂蜜茶", saved.getString("ProductName"));
        // Wheel item 1 gives category 201, and the product is kept under the merchant's `OrgCode`
        // 1101.
        assertEquals(201, saved.getInt("CategoryId"));
        assertEquals(1101, saved.getInt("OrgCode"));
        JSONArray pictures = Backend.records("pictures");
        int uploaded = pictures.length();
        // Uploads are kept in the order they happened, list picture first and then the grid photo,
        // so they are the second-last and last picture records.
        assertEquals(pictures.getJSONObject(uploaded - 2).getString("PictureId"), saved.getString("ProductListPicId"));
        assertEquals(pictures.getJSONObject(uploaded - 1).getString("PictureId"), saved.getJSONArray("ProductPicIds").getString(0));
        // After reloading, the earlier search keyword still applies, so only matching names show,
        // including the new one.
        waitForRows(list, R.id.goods_name, "冻柠茶", "柠檬蜂蜜茶");
    }

    @Test
    public void editAProductThenTakeAnotherOffline() throws Exception {
        BusinessGoodsListActivity goods = Screens.fromHomeMenu(BusinessGoodsListActivity.class, MERCHANT);
        ListView list = Screens.list(goods);
        waitForRows(list, R.id.goods_name, "招牌菠萝包", "冻柠茶");
        Screens.tapRow(goods, 1);
        Intent intent = shadowOf(goods).getNextStartedActivityForResult().intent;
        EditGoodsActivity edit = Screens.open(EditGoodsActivity.class, intent);
        waitUntil(() -> text(edit.findViewById(R.id.et_goods_name)).length() > 0);
        assertEquals("冻柠茶", text(edit.findViewById(R.id.et_goods_name)));
        assertEquals("12.50", text(edit.findViewById(R.id.et_goods_price)));
        GridView pictures = edit.findViewById(R.id.grid_goods_pic);
        assertEquals(2, pictures.getAdapter().getCount());
        // Tapping an existing photo opens a menu. Deleting takes the grid from 2 to 1, leaving
        // only the add button.
        pictures.performItemClick(null, 0, 0);
        Screens.tapMenuItem("删除");
        assertEquals(1, pictures.getAdapter().getCount());
        addPhoto(edit, R.id.grid_goods_pic);
        Screens.type(edit, R.id.et_goods_price, "13");
        tap(edit, R.id.submit_goods);
        backToList(goods, intent, edit);
        JSONObject saved = Backend.records("merchantProducts").getJSONObject(1);
        assertEquals(13, saved.getInt("UnitPrice"));
        // The list picture is not picked again, so its id stays as it was.
        assertEquals("u3", saved.getString("ProductListPicId"));
        JSONArray uploaded = Backend.records("pictures");
        assertEquals(uploaded.getJSONObject(uploaded.length() - 1).getString("PictureId"), saved.getJSONArray("ProductPicIds").getString(0));
        // The deleted photo is gone, and only the newly uploaded one remains.
        assertEquals(1, saved.getJSONArray("ProductPicIds").length());
        // Only the edited row's price changes; row 0 keeps its 8.00.
        waitForRows(list, R.id.goods_price, "¥ 8.00", "¥ 13.00");

        Screens.tapRow(goods, 0);
        intent = shadowOf(goods).getNextStartedActivityForResult().intent;
        EditGoodsActivity offline = Screens.open(EditGoodsActivity.class, intent);
        waitUntil(() -> text(offline.findViewById(R.id.et_goods_name)).length() > 0);
        // Taking the product offline asks for confirmation first.
        offline.findViewById(R.id.right_content).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        backToList(goods, intent, offline);
        // The offline product is kept with `Status` 2 and drops out of the reloaded list.
        assertEquals(2, Backend.records("merchantProducts").getJSONObject(0).getInt("Status"));
        waitForRows(list, R.id.goods_name, "冻柠茶");
    }

    @Test
    public void myOrdersShowTheDayPickedFromTheDayPicker() throws Exception {
        BusinessOrderMgrActivity orders = Screens.fromHomeMenu(BusinessOrderMgrActivity.class, MERCHANT);
        ListView list = Screens.list(orders);
        // Each row's second text joins the order's source and its number on two lines.
        waitForRows(list, R.id.second_text, "用户付款\n202406010001", "商家录单\n202406010002", "用户付款\n202406020001");
        assertEquals("陈小明\n13900001111\n2024-06-01", rows(list, R.id.first_text).get(0));
        assertEquals(Arrays.asList("¥56.00 支付成功", "¥120.00 支付失败", "¥33.50 支付成功"), rows(list, R.id.third_text));

        orders.findViewById(R.id.right_content).performClick();
        // The wheels are set by item index. The first counts years from 1900, and the month and
        // day wheels count from zero. Together they pick the day of the last seeded order.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.first_row)).setCurrentItem(2024 - 1900);
        ((WheelView) picker.findViewById(R.id.second_row)).setCurrentItem(5);
        ((WheelView) picker.findViewById(R.id.third_row)).setCurrentItem(1);
        picker.findViewById(R.id.sure).performClick();
        // Only the order made on the picked day remains.
        waitForRows(list, R.id.second_text, "用户付款\n202406020001");
    }

    /** Without a receipt photo the button asks for one; with one it sends, and the next screen opens. */
    private static <T extends Activity> T sendWithReceiptPhoto(Activity from, int button, Class<T> screen) throws Exception {
        // The first tap, with no photo yet, is refused with a toast. After the upload the same
        // button sends, and the next screen starts only after the response arrives.
        assertEquals("请上传消费凭证", tap(from, button));
        addPhoto(from, R.id.sales_pictures);
        from.findViewById(button).performClick();
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Screens.follow(from, screen);
    }

    @Test
    public void uploadAnOrderForACustomerThenPayItsServiceFee() throws Exception {
        UploadOrderActivity upload = Screens.fromHomeMenu(UploadOrderActivity.class, MERCHANT);
        // The limits come from a request, so the screen is ready once their text is filled in.
        waitUntil(() -> text(upload.findViewById(R.id.text_limited)).length() > 0);
        assertEquals("每单不能超过¥5000，每日录单金额不超过¥20000", text(upload.findViewById(R.id.text_limited)));
        assertEquals("孙七茶餐厅", text(upload.findViewById(R.id.business_name)));
        assertEquals("10.0%", text(upload.findViewById(R.id.per_fee)));
        Screens.type(upload, R.id.user_phone, "13900009999");
        waitUntil(() -> "手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        // An unregistered number is cleared from the field after its toast.
        assertEquals("", text(upload.findViewById(R.id.user_phone)));
        Screens.type(upload, R.id.user_phone, "13900001111");
        waitUntil(() -> text(upload.findViewById(R.id.user_name)).equals("陈小明"));
        Screens.type(upload, R.id.consumption_money, "6000");
        // 6000 exceeds the per-order limit of 5000, so it is refused before anything is sent.
        assertEquals("单笔订单最大金额为5000", tap(upload, R.id.confirm));
        Screens.type(upload, R.id.consumption_money, "200");
        // Worked fee: 200 at 10.0% is 20.00, which is also what the pay screen charges.
        assertEquals("¥ 20.00", text(upload.findViewById(R.id.service_fee)));
        OrderPayActivity pay = sendWithReceiptPhoto(upload, R.id.confirm, OrderPayActivity.class);
        assertEquals("¥ 20.00", text(pay.findViewById(R.id.order_money)));
        JSONObject order = last("unionOrders");
        assertEquals(order.getString("OrderCode"), pay.getIntent().getStringExtra("OrderCode"));
        // `CaseNeedAmount` is the 20.00 fee, not the 200 order amount, and `OrgCode` 1101 is this
        // merchant.
        assertEquals(Arrays.asList("陈小明", "200", "20.00", "1101"), Arrays.asList(order.getString("UserName"),
                order.getString("OrderAmount"), order.getString("CaseNeedAmount"), order.getString("OrgCode")));
        assertEquals(1, order.getJSONArray("CertificateList").length()); // the photo, not the add button

        // The payment services start and leave the order unpaid; a bank transfer is kept for a later check.
        Screens.payByAlipayWechatThenUnionPay(pay);
        pay.findViewById(R.id.transfer_content).performClick();
        // With transfer selected, the pay button opens the transfer form instead of a payment
        // service.
        pay.findViewById(R.id.btn_ensure_pay).performClick();
        BankTransferActivity transfer = Screens.follow(pay, BankTransferActivity.class);
        Screens.type(transfer, R.id.account_number, "TR20240602");
        Screens.type(transfer, R.id.transfer_name, "孙七");
        transfer.findViewById(R.id.upload_pic).performClick();
        Screens.pickPicture(transfer, "从相册选择");
        transfer.findViewById(R.id.sure).performClick();
        // The form's submit waits for its response before moving on, so the record is read only
        // after that.
        waitUntil(() -> shadowOf(transfer).peekNextStartedActivity() != null);
        order = last("unionOrders");
        // A transfer is kept with `PayType` 3 and `PayStatus` 0, together with the number and
        // payer typed in.
        assertEquals(Arrays.asList("3", "TR20240602", "孙七", "0"), Arrays.asList(order.getString("PayType"),
                order.getString("TransferNo"), order.getString("PayerName"), order.getString("PayStatus")));
    }

    @Test
    public void receiptAmountAndPhotosGiveThePayCode() throws Exception {
        ReciptActivity receipt = Screens.fromHomeMenu(ReciptActivity.class, MERCHANT);
        Screens.type(receipt, R.id.edit_money, "50");
        // Worked fee: 50 at 10% is 5.00, updated as the amount is typed.
        assertEquals("5.00", text(receipt.findViewById(R.id.text_fee)));
        ScanPayActivity pay = sendWithReceiptPhoto(receipt, R.id.create_qrcode, ScanPayActivity.class);
        JSONObject code = last("payQrs");
        assertEquals(50, code.getInt("Amount"));
        assertEquals(1101, code.getInt("OrgId"));
        assertEquals(1, code.getJSONArray("CertificateList").length());
        // The pay code text is made from the record's own id.
        assertEquals("https://pay.shop.example/qr/" + code.getLong("Id"), code.getString("PayQr"));
        assertEquals("合计 ¥50.00", text(pay.findViewById(R.id.order_detail)));
        assertNotNull(((ImageView) pay.findViewById(R.id.qr_image)).getDrawable());

        // Nothing is tapped after this change, yet the result screen opens. The pay screen
        // therefore checks the code's status on its own and moves on once it reads as paid.
        Backend.set("payQrs", "Id", code.getLong("Id"), "PayStatus", 4, "PayType", 4); // paid on the payer's side
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals("¥50.00", text(Screens.follow(pay, PayResultActivity.class).findViewById(R.id.goods_pay_account)));
    }

    @Test
    public void exchangeBeansToAChosenCard() throws Exception {
        ExchangeJdActivity exchange = Screens.fromHomeMenu(ExchangeJdActivity.class, MERCHANT);
        // The bean total and the cards arrive by two requests, in either order.
        waitUntil(() -> text(exchange.findViewById(R.id.jd_total)).equals("可兑换金豆：500枚")
                && !text(exchange.findViewById(R.id.bank_card_info)).isEmpty());
        assertEquals("中国工商银行(1234)", text(exchange.findViewById(R.id.bank_card_info)));
        exchange.findViewById(R.id.exchange_total).performClick();
        // Tapping the total fills the input with all 500 beans.
        assertEquals("500", text(exchange.findViewById(R.id.et_input_money)));
        Screens.type(exchange, R.id.et_input_money, "80");
        // 80 is under the minimum of 100, so it is refused.
        assertEquals("请输入兑换金豆数量不能小于100", tap(exchange, R.id.btn_exchange));

        exchange.findViewById(R.id.bank_card_content).performClick();
        // Choosing index 1 switches to the second card.
        Screens.chooseInList(1);
        assertEquals("中国建设银行(5678)", text(exchange.findViewById(R.id.bank_card_info)));
        Screens.type(exchange, R.id.et_input_money, "200");
        exchange.findViewById(R.id.btn_exchange).performClick();
        waitUntil(exchange::isFinishing);
        JSONObject applied = last("beanExchanges");
        // The application keeps the typed count, the chosen card's id and the merchant's id.
        assertEquals(Arrays.asList("200", "1102", "1101"), Arrays.asList(applied.getString("Count"),
                applied.getString("CardId"), applied.getString("OrgId")));
    }

    @Test
    public void withUsableCardsButNoDefaultTheMerchantPicksOne() throws Exception {
        // With card 1101 no longer the default, none is preselected, though cards exist.
        Backend.set("orgBankCards", "CardId", 1101, "IsDefault", 0);
        ExchangeJdActivity exchange = Screens.fromHomeMenu(ExchangeJdActivity.class, MERCHANT);
        waitUntil(() -> {
            // The tap is repeated inside the wait, because before the cards load it opens no list.
            // The wait ends once the card wheel dialog is showing.
            exchange.findViewById(R.id.bank_card_content).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view) != null;
        });
        Screens.chooseInList(0);
        assertEquals("中国工商银行(1234)", text(exchange.findViewById(R.id.bank_card_info)));
        // Cards exist, so the prompt to bind a card is never shown.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.dialog_msg) != null
                && text(d.findViewById(R.id.dialog_msg)).equals("您没有绑定银行卡，是否立即绑定？")));
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedStillArrives() throws Exception {
        ReciptActivity receipt = Screens.fromHomeMenu(ReciptActivity.class, MERCHANT);
        UploadOrderActivity upload = Screens.open(UploadOrderActivity.class, new Intent());
        EditGoodsActivity edit = Screens.open(EditGoodsActivity.class, new Intent());
        for (Activity screen : Arrays.asList(receipt, upload, edit)) {
            // The edit screen's photo grid has its own id; the receipt and upload screens share
            // `sales_pictures`.
            int grid = screen == edit ? R.id.grid_goods_pic : R.id.sales_pictures;
            ((GridView) screen.findViewById(grid)).performItemClick(null, 0, 0);
            // The helper returns the screen as recreated. A count of 2 means the photo reached the
            // new instance.
            GridView pictures = Screens.takePhotoAcrossRecreation(screen).findViewById(grid);
            assertEquals(2, pictures.getAdapter().getCount());
        }
    }

    @Test
    public void exchangingWithNoCardAsksToBindOne() throws Exception {
        // This merchant has no card and no beans.
        ExchangeJdActivity exchange = Screens.fromHomeMenu(ExchangeJdActivity.class, "13800110002");
        String asked = "您没有绑定银行卡，是否立即绑定？";
        waitUntil(() -> asked.equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg))));
        waitUntil(() -> text(exchange.findViewById(R.id.jd_total)).equals("可兑换金豆：0枚"));
        // Accepting the prompt opens card binding and finishes the exchange screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Screens.next(exchange, AddOwnerBankCardActivity.class);
        assertTrue(exchange.isFinishing());
    }
}
