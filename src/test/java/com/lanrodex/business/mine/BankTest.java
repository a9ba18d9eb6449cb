/*
 * Robolectric tests for the bank cards of the merchant and of the user, and for withdrawals to a
 * card. Every test starts from a reset backend. It then walks the real screens: it logs in,
 * selects tabs of the main and merchant screens, follows started activities, and reads each list
 * row as "number status". The swipe helper builds a left swipe from raw touch events to reveal a
 * row's default/delete menu. The submit helper drives every add-card form in the same order: bank,
 * branch, SMS code, submit. It then hands the form's result back to the list by hand and returns
 * the newest backend record. The assertions compare what the screens show with what the backend
 * stored.
 */
package com.lanrodex.business.mine;

import static com.lanrodex.business.Backend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.library.view.refresh.PullToRefreshSwipListView;
import com.android.library.view.wheelview.WheelView;
import com.lanrodex.business.Backend;
import com.lanrodex.business.FileImageDecoder;
import com.lanrodex.business.MediaStoreHost;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.main.MainActivity;
import com.lanrodex.business.store.StoreMainActivity;
import com.lanrodex.business.util.ListSelectView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bank cards of the merchant and the user: list, default, delete, add; and withdrawals to a card. */
@RunWith(RobolectricTestRunner.class)
public class BankTest {
    /**
     * Set by mainTab; merchantTab and userCards follow screens started from it, so mainTab must
     * run before them.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    /** Logs in and opens the tab with this index of the main screen. */
    private void mainTab(String phone, int tab) throws Exception {
        main = Screens.open(MainActivity.class, Screens.logIn(phone, "123456"));
        ((RadioGroup) main.findViewById(R.id.buttom_content)).getChildAt(tab).performClick();
        // The condition is already true, so this only passes through waitUntil once after the tap
        // before the next view lookup.
        waitUntil(() -> true);
    }

    /** The merchant's screens (main screen's third tab), with the tab of this index shown. */
    private StoreMainActivity merchantTab(int tab) throws Exception {
        // The merchant screens are reached through the main screen's third tab (index 2) for the
        // first seeded account.
        mainTab("13800000001", 2);
        StoreMainActivity store = Screens.follow(main, StoreMainActivity.class);
        ((RadioGroup) store.findViewById(R.id.buttom_content)).getChildAt(tab).performClick();
        waitUntil(() -> true);
        return store;
    }

    /** The merchant's cards, from the mine tab of the merchant's screens. */
    private BankCardListActivity merchantCards() throws Exception {
        // Index 3 of the merchant screens is their mine tab; its page is found through the
        // fragment tagged "mine".
        StoreMainActivity store = merchantTab(3);
        store.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.bank_card_content).performClick();
        // Both card paths wait for the three seeded cards, so every test starts from a full,
        // laid-out list.
        return cards(Screens.follow(store, BankCardListActivity.class), 3);
    }

    /** The user's cards, from the profile of the mine tab. */
    private BankCardListActivity userCards() throws Exception {
        mainTab("13800000001", 3);
        main.findViewById(R.id.info_content).performClick();
        UserInfoActivity info = Screens.follow(main, UserInfoActivity.class);
        info.findViewById(R.id.user_bank_content).performClick();
        return cards(Screens.follow(info, BankCardListActivity.class), 3);
    }

    private static ListView list(Activity screen) {
        // The rows live in the refreshable view inside the pull-to-refresh wrapper. Row indices
        // here count only that list's attached children.
        return ((PullToRefreshSwipListView) screen.findViewById(R.id.pull_to_refresh_swip_list_view)).getRefreshableView();
    }

    /** Waits until the list shows this many cards. */
    private static BankCardListActivity cards(BankCardListActivity screen, int count) throws Exception {
        final ListView list = list(screen);
        // Both the adapter count and the attached child count must reach count. This way rows()
        // and swipeAndTap never read a half-updated list after a delete or an add.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
        return screen;
    }

    /** Each row's number and status text, as shown. */
    private static List<String> rows(Activity screen) {
        ListView list = list(screen);
        List<String> found = new ArrayList<>();
        // Only attached children are read. A card with no status yields a trailing space, as in
        // the expected strings below.
        for (int i = 0; i < list.getChildCount(); i++)
            found.add(Screens.text(list.getChildAt(i).findViewById(R.id.bank_card_number)) + " "
                    + Screens.text(list.getChildAt(i).findViewById(R.id.bank_card_status)));
        return found;
    }

    /** Swipes the row to the left and taps the menu button with this index (0 默认, 1 删除). */
    private static void swipeAndTap(Activity screen, int row, int button) throws Exception {
        ListView list = list(screen);
        ViewGroup item = (ViewGroup) list.getChildAt(row);
        // The swipe runs through the row's vertical centre and starts 10 px inside the list's
        // right edge.
        float y = item.getTop() + item.getHeight() / 2f, right = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        for (int i = 1; i <= 4; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, right - (right - 10) * i / 4, y, 0));
        // The up event at x=10, 100 ms after the down, ends the gesture at the far left.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
        // The row's second child is its menu. The assertion requires the swipe to have left the
        // menu at zero translation before a button is tapped.
        ViewGroup menu = (ViewGroup) item.getChildAt(1);
        assertEquals(0f, menu.getTranslationX(), 0);
        menu.getChildAt(button).performClick();
        waitUntil(() -> true);
    }

    /** Picks the bank with this index from the bank picker that the view opens. */
    private static void pickBank(View bankRow, int index) throws Exception {
        bankRow.performClick();
        // The wheel is read only once the latest dialog is a showing ListSelectView, not some
        // earlier dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ListSelectView && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wheel_view)).setCurrentItem(index);
        // The right-hand button confirms the wheel's current item as the picked bank.
        picker.findViewById(R.id.tv_right_view).performClick();
    }

    /** Taps the picture view and picks a picture from the camera or the gallery. */
    private static void choosePhoto(Activity screen, int photo, String from) throws Exception {
        screen.findViewById(photo).performClick();
        Screens.pickPicture(screen, from);
    }

    /**
     * Picks the bank, types the branch, gets and types the SMS code and submits (the views' ids in
     * that order); the form closes, the list shows the new card, and its record is returned.
     */
    private static JSONObject submit(BankCardListActivity cards, Activity add, Intent opened, int bank, String branch,
            int bankRow, int branchField, int getCode, int codeField, int submit) throws Exception {
        pickBank(add.findViewById(bankRow), bank);
        Screens.type(add, branchField, branch);
        add.findViewById(getCode).performClick();
        // A disabled code button shows that the request went out and the countdown began, so
        // Backend.smsCode has a code to return on the next line.
        waitUntil(() -> !add.findViewById(getCode).isEnabled());
        Screens.type(add, codeField, Backend.smsCode("13800000001"));
        add.findViewById(submit).performClick();
        waitUntil(add::isFinishing);
        // The form must finish with RESULT_OK. That result is then handed back under the same
        // intent that opened the form, which is what makes the list reload to four rows.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(cards).receiveResult(opened, Activity.RESULT_OK, null);
        cards(cards, 4);
        // The collection is chosen by the list's "userType" extra: true reads userBankCards, while
        // false or absent reads orgBankCards.
        JSONArray all = Backend.records(cards.getIntent().getBooleanExtra("userType", false) ? "userBankCards" : "orgBankCards");
        // The new card is taken to be the last record of that collection.
        return all.getJSONObject(all.length() - 1);
    }

    @Test
    public void swipingACardMakesItTheDefaultOrDeletesItInBothLists() throws Exception {
        // At the start the first card is the default and the third is still under review.
        BankCardListActivity cards = merchantCards();
        assertEquals("[6222020200112345679 默认, 6217001234567890122 , 6228480011223344554 审核中]", rows(cards).toString());

        // Button 0 on row 1 makes that card the default, and the old default loses its label.
        swipeAndTap(cards, 1, 0);
        waitUntil(() -> rows(cards).get(1).endsWith("默认"));
        assertEquals("[6222020200112345679 , 6217001234567890122 默认, 6228480011223344554 审核中]", rows(cards).toString());

        // A card under review cannot become the default, and the default card cannot be deleted;
        // each attempt only shows a toast.
        swipeAndTap(cards, 2, 0);
        assertEquals("银行卡未通过审核", ShadowToast.getTextOfLatestToast());
        swipeAndTap(cards, 1, 1);
        assertEquals("默认银行卡不能删除", ShadowToast.getTextOfLatestToast());
        // The backend confirms that the default moved from card 1201 to 1202 and that the refused
        // actions changed nothing.
        assertEquals(1, Backend.record("orgBankCards", "CardId", 1202).getInt("IsDefault"));
        assertEquals(0, Backend.record("orgBankCards", "CardId", 1201).getInt("IsDefault"));

        // Deleting the card under review leaves two rows and removes its record.
        swipeAndTap(cards, 2, 1);
        cards(cards, 2);
        assertFalse(Backend.records("orgBankCards").toString().contains("\"CardId\":1203"));

        // In the user's list, a card that failed review can be deleted as well.
        BankCardListActivity mine = userCards();
        assertEquals("[6225880123456789017 默认, 6212261000123456781 , 6227001234123412345 审核失败]", rows(mine).toString());
        swipeAndTap(mine, 2, 1);
        cards(mine, 2);
        assertEquals("[6225880123456789017 默认, 6212261000123456781 ]", rows(mine).toString());
        assertFalse(Backend.records("userBankCards").toString().contains("\"CardId\":1213"));
    }

    @Test
    public void aRowReusedForTheDefaultCardShowsTheApprovedBackground() throws Exception {
        ListView list = list(merchantCards());
        // Adapter positions include header rows, so data row 0 sits at getHeaderViewsCount().
        int first = list.getHeaderViewsCount();
        // The view built for the third card (under review) is passed back as convertView for the
        // default card. The background must then be reset instead of kept from the reused row.
        View reused = list.getAdapter().getView(first, list.getAdapter().getView(first + 2, null, list), list);
        assertEquals("6222020200112345679", Screens.text(reused.findViewById(R.id.bank_card_number)));
        assertEquals(R.drawable.bank_card_passed_bg, shadowOf(reused.findViewById(R.id.bank_card_content).getBackground()).getCreatedFromResId());
    }

    @Test
    public void addAUserCardWithBankAndSmsCode() throws Exception {
        BankCardListActivity cards = userCards();
        // The record count before adding, used to prove that the rejected attempts saved nothing.
        int kept = Backend.records("userBankCards").length();
        cards.findViewById(R.id.right_content).performClick();
        // Screens.next returns the intent the list started; it is reused below to hand the form's
        // result back.
        Intent opened = Screens.next(cards, AddUserBankActivity.class);
        AddUserBankActivity add = Screens.open(AddUserBankActivity.class, opened);
        // Only the masked phone is cut out of the surrounding text, so the wording around it does
        // not matter.
        assertEquals("138****0001", Screens.text(add.findViewById(R.id.phone_text)).replaceAll(".*(138\\*{4}0001).*", "$1"));

        Screens.type(add, R.id.et_name, "张三");
        // A number that differs from the accepted one only in its last digit is rejected with the
        // invalid-number toast.
        Screens.type(add, R.id.et_bank_card, "6228480011223344555");
        add.findViewById(R.id.btn_add_bank).performClick();
        assertEquals("请输入正确银行卡号", ShadowToast.getTextOfLatestToast());
        Screens.type(add, R.id.et_bank_card, "6228480011223344554");
        add.findViewById(R.id.btn_add_bank).performClick();
        // Once the number is accepted, the next check is the bank, so the bank is validated after
        // the card number.
        assertEquals("请选择开户行", ShadowToast.getTextOfLatestToast());

        waitUntil(() -> true);
        assertEquals(kept, Backend.records("userBankCards").length());

        // Index 2 of the bank picker is chosen; the record must carry the matching bank name and
        // the typed branch.
        JSONObject saved = submit(cards, add, opened, 2, "广州花城支行",
                R.id.open_bank, R.id.et_sub_bank, R.id.btn_get_code, R.id.et_code, R.id.btn_add_bank);
        assertEquals("中国农业银行", saved.getString("BankName"));
        // The new card is the fourth row and shows as under review until approved.
        assertEquals("6228480011223344554 审核中", rows(cards).get(3));
        assertEquals("广州花城支行", saved.getString("BankSubName"));
        assertEquals(1, saved.getInt("UserId"));
    }

    @Test
    public void addTheOwnersCardWithItsPhotoThenOpenItReadOnly() throws Exception {
        BankCardListActivity cards = merchantCards();
        cards.findViewById(R.id.right_content).performClick();
        // This menu item chooses the owner's card form, which saves CardType 1; the other person's
        // form below saves 2.
        Screens.tapMenuItem("法人银行卡");
        Intent opened = Screens.next(cards, AddOwnerBankCardActivity.class);
        AddOwnerBankCardActivity add = Screens.open(AddOwnerBankCardActivity.class, opened);
        // The code tip shows the account's phone masked in its middle four digits.
        assertEquals("请用138****0001获取验证码", Screens.text(add.findViewById(R.id.tips_code)));

        add.findViewById(R.id.btn_submit_bank_card).performClick();
        // Submitting an empty form asks for the card photo first, so the photo is checked before
        // any typed field.
        assertEquals("请上传银行卡", ShadowToast.getTextOfLatestToast());
        choosePhoto(add, R.id.bank_card, "拍照");
        Screens.type(add, R.id.et_bank_card_number, "6225880123456789017");
        JSONObject saved = submit(cards, add, opened, 3, "广州五山支行",
                R.id.bank_content, R.id.et_open_bank_little, R.id.btn_get_code, R.id.edit_code, R.id.btn_submit_bank_card);
        // The form still shows the picked bank after it has finished.
        assertEquals("招商银行", Screens.text(add.findViewById(R.id.open_bank)));
        assertEquals(1, saved.getInt("CardType"));
        assertEquals(1, saved.getInt("OrgId"));
        assertEquals("CMB", saved.getString("BankCode"));
        JSONArray pictures = Backend.records("pictures");
        // The card's picture address must be the one returned by the last upload.
        assertEquals(pictures.getJSONObject(pictures.length() - 1).getString("PictureUrl"), saved.getString("CardPicUrl"));

        // Tapping the new fourth row opens the same form read-only: the number is disabled, submit
        // is hidden and the bank row does not open the picker.
        list(cards).performItemClick(list(cards).getChildAt(3), 3, 3);
        AddOwnerBankCardActivity detail = Screens.follow(cards, AddOwnerBankCardActivity.class);
        waitUntil(() -> Screens.text(detail.findViewById(R.id.et_bank_card_number)).length() > 0);
        assertEquals("6225880123456789017", Screens.text(detail.findViewById(R.id.et_bank_card_number)));
        assertEquals("招商银行", Screens.text(detail.findViewById(R.id.open_bank)));
        assertEquals("广州五山支行", Screens.text(detail.findViewById(R.id.et_open_bank_little)));
        assertFalse(detail.findViewById(R.id.et_bank_card_number).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_submit_bank_card).getVisibility());
        detail.findViewById(R.id.bank_content).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ListSelectView);
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void addAnotherPersonsCardWithFivePhotosAndDownloadTheLetter() throws Exception {
        BankCardListActivity cards = merchantCards();
        cards.findViewById(R.id.right_content).performClick();
        Screens.tapMenuItem("非法人银行卡");
        Intent opened = Screens.next(cards, AddOtherBankCardActivity.class);
        AddOtherBankCardActivity add = Screens.open(AddOtherBankCardActivity.class, opened);

        // The downloaded letter is expected in the media store that MediaStoreHost records, as
        // exactly one image with a .jpg name.
        MediaStoreHost gallery = MediaStoreHost.get();
        add.findViewById(R.id.other_download_file).performClick();
        // Success is judged by the text of a showing dialog, not by a toast.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("委托书下载成功，请到手机相册中查看"));
        assertEquals(1, gallery.images.size());
        assertTrue(gallery.images.get(0).getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith(".jpg"));

        int[] photos = {R.id.other_photo_and_idcard, R.id.other_card_front, R.id.other_card_back, R.id.other_bank_card};
        // Four of the five photos are chosen from the gallery. The missing letter is reported
        // before the missing delegate name, so all photos are checked before typed fields.
        for (int photo : photos) choosePhoto(add, photo, "从相册选择");
        add.findViewById(R.id.other_btn_submit_bank_card).performClick();
        assertEquals("请上传法人授权委托书", ShadowToast.getTextOfLatestToast());
        choosePhoto(add, R.id.other_owner_letter, "从相册选择");
        add.findViewById(R.id.other_btn_submit_bank_card).performClick();
        assertEquals("请填写委托人姓名", ShadowToast.getTextOfLatestToast());

        Screens.type(add, R.id.other_et_bank_card_user_name, "李四");
        Screens.type(add, R.id.other_et_bank_card_number, "6230620000123456789");
        // Index 0 of the picker is chosen for this form.
        JSONObject saved = submit(cards, add, opened, 0, "广州岗顶支行", R.id.other_content_bank,
                R.id.other_et_open_bank_little, R.id.other_btn_get_code, R.id.other_edit_code, R.id.other_btn_submit_bank_card);
        assertEquals(2, saved.getInt("CardType"));
        assertEquals("李四", saved.getString("OwnerName"));
        assertEquals("中国工商银行", saved.getString("BankName"));
        // Each of the five picture fields must hold an uploaded file address, with the field's
        // name as the failure message.
        for (String field : new String[]{"IdPicUrl", "IdFrontPicUrl", "IdBackPicUrl", "CardPicUrl", "AttorneyPicUrl"})
            assertTrue(field, saved.getString(field).startsWith("http://api.shop.example/stub-files/"));
    }

    @Test
    public void eachAddCardScreensCodeButtonAsksAgainAfterLeavingDuringTheCount() throws Exception {
        Screens.logIn("13800000001", "123456");
        // Each add-card screen is checked with its own code button id, since the third form uses
        // different ids.
        Screens.codeCountdownOutlastsLeaving(Robolectric.buildActivity(AddUserBankActivity.class).setup(), R.id.btn_get_code);
        Screens.codeCountdownOutlastsLeaving(Robolectric.buildActivity(AddOwnerBankCardActivity.class).setup(), R.id.btn_get_code);
        Screens.codeCountdownOutlastsLeaving(Robolectric.buildActivity(AddOtherBankCardActivity.class).setup(), R.id.other_btn_get_code);
    }

    @Test
    public void theCardFormsUploadAPhotoTakenWhileRecreatedAndNoPictureThatCannotBeCompressed() throws Exception {
        Screens.logIn("13800000001", "123456");
        // The toast names the next required field. This shows that the photo picked around
        // recreation counted as supplied.
        Screens.pickPictureFailingThenRecreated(Robolectric.buildActivity(AddOwnerBankCardActivity.class).setup().get(),
                R.id.bank_card, "拍照").findViewById(R.id.btn_submit_bank_card).performClick();
        assertEquals("请输入正确银行卡卡号", ShadowToast.getTextOfLatestToast());
        Screens.pickPictureFailingThenRecreated(Robolectric.buildActivity(AddOtherBankCardActivity.class).setup().get(),
                R.id.other_photo_and_idcard, "从相册选择").findViewById(R.id.other_btn_submit_bank_card).performClick();
        // Only the first photo was chosen, so the front of the identity card is the first field
        // still missing.
        assertEquals("请上传身份证正面", ShadowToast.getTextOfLatestToast());
    }

    /** The user's cash screen, from the mine tab. */
    private UserCashActivity userCash(String phone) throws Exception {
        // The cash row sits on the main screen's mine tab (index 3).
        mainTab(phone, 3);
        main.findViewById(R.id.cash_content).performClick();
        return Screens.follow(main, UserCashActivity.class);
    }

    /** Taps 提现 on the screen and opens the withdraw screen once it shows the card or its absence. */
    private static ApplyCashActivity applyFrom(Activity screen, int shown) throws Exception {
        screen.findViewById(R.id.btn_apply_cash).performClick();
        ApplyCashActivity apply = Screens.follow(screen, ApplyCashActivity.class);
        // shown is the view expected visible: bank_card_content when a default card exists,
        // empty_bank_card when there is none.
        waitUntil(() -> apply.findViewById(shown).getVisibility() == View.VISIBLE);
        return apply;
    }

    private static void withdraw(ApplyCashActivity apply, String amount) throws Exception {
        Screens.type(apply, R.id.et_input_money, amount);
        apply.findViewById(R.id.btn_exchange).performClick();
        // Waiting for the screen to finish is the only sign that the withdrawal was accepted.
        waitUntil(apply::isFinishing);
    }

    /**
     * Every withdrawal must be tied to account 1, whichever screen it came from.
     */
    private static void assertWithdrawal(JSONObject kept, int amount, long card, String kind) throws Exception {
        assertEquals(amount, kept.getInt("Amount"));
        assertEquals(card, kept.getLong("CardId"));
        assertEquals(kind, kept.getString("Kind"));
        assertEquals(1, kept.getInt("AccountId"));
    }

    @Test
    public void withdrawCashAndPointsToTheDefaultCard() throws Exception {
        ApplyCashActivity apply = applyFrom(userCash("13800000001"), R.id.bank_card_content);
        assertEquals("招商银行(9017)", Screens.text(apply.findViewById(R.id.bank_card_info)));
        // An amount of 250 breaks the multiple-of-100 rule named in the toast, so nothing is
        // stored; 200 is accepted just after.
        Screens.type(apply, R.id.et_input_money, "250");
        apply.findViewById(R.id.btn_exchange).performClick();
        assertEquals("提现金额必须大于100，且为100的整数倍", ShadowToast.getTextOfLatestToast());
        withdraw(apply, "200");

        // The points withdrawal starts from the merchant's income tab (index 1), found by the
        // fragment tag "income".
        StoreMainActivity store = merchantTab(1);
        store.getSupportFragmentManager().findFragmentByTag("income").getView().findViewById(R.id.point_content).performClick();
        ApplyCashActivity points = applyFrom(Screens.follow(store, CreditCastActivity.class), R.id.bank_card_content);
        assertEquals("中国工商银行(5679)", Screens.text(points.findViewById(R.id.bank_card_info)));
        withdraw(points, "300");

        JSONArray kept = Backend.records("withdrawals");
        assertEquals(2, kept.length());
        // Cash goes to the user's default card 1211, and merchant points go to the merchant's
        // default card 1201, each with its own Kind.
        assertWithdrawal(kept.getJSONObject(0), 200, 1211, "cash");
        assertWithdrawal(kept.getJSONObject(1), 300, 1201, "merchantIntegral");
    }

    @Test
    public void withNoCardTheWithdrawScreenLeadsToAddingOne() throws Exception {
        UserCashActivity cash = userCash("13800000003"); // no cash record yet: all zeros
        // Waiting for the zero amount makes sure the screen has loaded before 提现 is tapped.
        waitUntil(() -> Screens.text(cash.findViewById(R.id.consume_reward)).equals("¥ 0.00"));
        ApplyCashActivity apply = applyFrom(cash, R.id.empty_bank_card);
        // With no card, only the empty-card row shows, and submitting asks for a card.
        assertEquals(View.GONE, apply.findViewById(R.id.bank_card_content).getVisibility());
        apply.findViewById(R.id.btn_exchange).performClick();
        assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.empty_bank_card).performClick();
        // Tapping the empty-card row must start the user's add-card form.
        Screens.next(apply, AddUserBankActivity.class);
    }
}
