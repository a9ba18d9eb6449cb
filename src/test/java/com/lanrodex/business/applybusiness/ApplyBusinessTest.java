/*
 * Walks a merchant application from step one to step four and the finish screen, chaining helpers
 * that each return the next screen. stepOne logs in and opens step one; submitStepOne to
 * submitStepFour each fill one step, submit it and wait for the next to load. Each test resets
 * Backend and then checks the records written under orgs, pictures and accounts. Picture ids are
 * traced by upload order across steps three and four, so changing how many pictures a step uploads
 * shifts every later expected id. FileImageDecoder is installed so pictures written to files can
 * be decoded.
 */
package com.lanrodex.business.applybusiness;

import static com.lanrodex.business.Backend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.library.view.NormalDialog;
import com.android.library.view.wheelview.WheelView;
import com.baidu.mapapi.map.MapView;
import com.lanrodex.business.Backend;
import com.lanrodex.business.FileImageDecoder;
import com.lanrodex.business.MediaStoreHost;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.addr.AreaPicker;
import com.lanrodex.business.addr.DbHelper;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.contract.WebViewActivity;
import com.lanrodex.business.main.MainActivity;
import com.lanrodex.business.util.ListSelectView;
import com.lanrodex.business.util.SharedUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Applying as a merchant from the business tab: the four steps, their pickers, photos and uploads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoder.class)
public class ApplyBusinessTest {
    /**
     * The account that has not applied yet; its orgs record is the one whose AccountId is 701, as
     * the step one test asserts.
     */
    private static final String PHONE = "13800070001";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // The LAST_GET_AREA preference is overwritten before every test, so a value left by an
        // earlier test does not carry over.
        SharedUtil.getInstance(app()).putString(Constant.LAST_GET_AREA, "");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The dialog that the screen shows, once it is one of this class. */
    private static <T extends Dialog> T dialog(final Class<T> type) throws Exception {
        // Both the class and isShowing are checked, since a dialog of that class shown earlier may
        // already have been dismissed.
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static void wheel(Dialog dialog, int id, int item) {
        ((WheelView) dialog.findViewById(id)).setCurrentItem(item);
    }

    /** Taps the map at this offset (pixels) from its centre. */
    private static void tapMap(MapView map, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Offsets count from the centre of the view's measured size: on a 1080 by 1920 map, (100,
        // -50) taps at (640, 910).
        float x = map.getWidth() / 2f + dx, y = map.getHeight() / 2f + dy;
        // Down and up share their coordinates and are 50 ms apart with meta state 0, so the map
        // gets a short tap, not a drag or a long press.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tapGridItem(Activity screen, int grid, int position) {
        AdapterView<?> view = screen.findViewById(grid);
        // The tile's view is built by the adapter and passed as the clicked view; its position
        // doubles as the id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    /** Logs in as the account that has not applied yet and taps 申请入驻 on the business tab. */
    private ApplyBusinessStepOneActivity stepOne() throws Exception {
        main = Screens.open(MainActivity.class, Screens.logIn(PHONE, "123456"));
        ((RadioGroup) main.findViewById(R.id.buttom_content)).getChildAt(2).performClick();
        // Child 2 of the bottom bar is the business tab; idling the main looper lets its fragment
        // show before apply_business is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.apply_business).performClick();
        return follow(main, ApplyBusinessStepOneActivity.class);
    }

    /** The screen that this one opened, once its data has loaded. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        final T next = Screens.follow(from, screen);
        // base_progress turning GONE marks the screen's load as done; a screen without that view
        // fails with NullPointerException.
        waitUntil(() -> next.findViewById(R.id.base_progress).getVisibility() == View.GONE);
        return next;
    }

    /** Taps the screen's submit button and opens the step that its answer starts. */
    private static <T extends Activity> T submit(final Activity screen, int button, Class<T> next) throws Exception {
        screen.findViewById(button).performClick();
        // peek waits without taking the intent, so follow can still take it and check its class.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return follow(screen, next);
    }

    /** The application that the stand-in keeps for the account that has not applied before. */
    private static JSONObject application() throws Exception {
        // 701 is the AccountId that PHONE's application is saved under, as the step one test
        // asserts.
        return Backend.record("orgs", "AccountId", 701);
    }

    /** Fills step one with the SMS code the stand-in sent and submits it; step two opens. */
    private static ApplyBusinessStepTwoActivity submitStepOne(final ApplyBusinessStepOneActivity one) throws Exception {
        Screens.type(one, R.id.company_name, "孙七小吃店");
        Screens.type(one, R.id.recommend_name, "13800000001");
        Screens.type(one, R.id.phone, PHONE);
        one.findViewById(R.id.btn_get_code).performClick();
        // The code is read only after the button has turned disabled, and it is taken from Backend
        // for PHONE.
        waitUntil(() -> !one.findViewById(R.id.btn_get_code).isEnabled());
        Screens.type(one, R.id.phone_code, Backend.smsCode(PHONE));
        return submit(one, R.id.btn_next_step, ApplyBusinessStepTwoActivity.class);
    }

    @Test
    public void stepOneSendsNameReferrerPhoneAndCodeThenOpensStepTwo() throws Exception {
        ApplyBusinessStepOneActivity one = stepOne();
        // The first step of a new applicant hides the status row.
        assertEquals(View.GONE, one.findViewById(R.id.status_content).getVisibility());
        submitStepOne(one);
        JSONObject kept = application();
        assertEquals("孙七小吃店", kept.getString("OrgName"));
        assertEquals("13800000001", kept.getString("Referrer"));
        assertEquals(PHONE, kept.getString("Phone"));
        assertEquals(701, kept.getInt("AccountId"));
        // Status is 0 after step one; submitting step four raises it to 2.
        assertEquals(0, kept.getInt("Status"));
    }

    @Test
    public void stepOneWithAnEmptyOrWrongFieldShowsItsMessageAndKeepsNothing() throws Exception {
        final ApplyBusinessStepOneActivity one = stepOne();
        // Each message is asserted right after its click without a wait: first the name, then the
        // phone, then the code.
        one.findViewById(R.id.btn_next_step).performClick();
        assertEquals("请输入商家名称", ShadowToast.getTextOfLatestToast());
        Screens.type(one, R.id.company_name, "孙七小吃店");
        Screens.type(one, R.id.phone, "1380007");
        one.findViewById(R.id.btn_next_step).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        // The code button applies the same phone check as the next-step button.
        one.findViewById(R.id.btn_get_code).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        Screens.type(one, R.id.phone, PHONE);
        one.findViewById(R.id.btn_next_step).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // A well-formed but wrong code is sent on, so its toast is waited for rather than read at
        // once.
        Screens.type(one, R.id.phone_code, "000000");
        one.findViewById(R.id.btn_next_step).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Backend.records("orgs").length()); // only the seeded one of another account
        assertEquals(null, shadowOf(one).getNextStartedActivity());
    }

    @Test
    public void stepOnesCodeButtonAsksAgainAfterLeavingDuringTheCount() throws Exception {
        // Only the login is needed: step one is then built directly instead of being reached
        // through the main screen.
        Screens.logIn(PHONE, "123456");
        // Built through a controller so that the helper can pause and resume it.
        ActivityController<ApplyBusinessStepOneActivity> one = Robolectric.buildActivity(ApplyBusinessStepOneActivity.class).setup();
        Screens.type(one.get(), R.id.phone, PHONE);
        Screens.codeCountdownOutlastsLeaving(one, R.id.btn_get_code);
    }

    /**
     * Fills step two: the industry, the rebate rate and its letter, the region, the map point (the
     * device fix, then a tap beside it) and the rest; submits it. Returns step three and, through
     * the array, the point that the map gave.
     */
    private static ApplyBusinessStepThreeActivity submitStepTwo(final ApplyBusinessStepTwoActivity two, double[] point) throws Exception {
        Screens.type(two, R.id.credit_code, "91440101MA59TEST7K");
        two.findViewById(R.id.category_name).performClick();
        IndustrySelectView industries = dialog(IndustrySelectView.class);
        // Index 1 on both wheels picks the industry saved as IndustryIds [22] and shown as 水果生鲜
        // when the application is reopened.
        wheel(industries, R.id.first_wheel, 1);
        wheel(industries, R.id.second_wheel, 1);
        industries.findViewById(R.id.tv_right_view).performClick();
        two.findViewById(R.id.per_fre).performClick();
        ListSelectView fees = dialog(ListSelectView.class);
        // Row 1 of the rate picker is 8%, which is saved as Lir 0.08 and names the letter 8%委托书.
        wheel(fees, R.id.wheel_view, 1);
        fees.findViewById(R.id.tv_right_view).performClick();
        assertEquals("8%委托书", Screens.text(two.findViewById(R.id.letter_name)));
        two.findViewById(R.id.letter_name).performClick();
        // The letter row opens WebViewActivity with the content code of that rate's letter; next
        // takes that start out of the queue.
        assertEquals("3b9aee81d0cb48cdacaec931411d1612",
                Screens.next(two, WebViewActivity.class).getStringExtra(WebViewActivity.CONTENT_CODE));
        // The letter box is ticked here, and the reopening and refused tests tick it again before
        // submitting step two.
        two.findViewById(R.id.letter_checkbox).performClick();
        Screens.type(two, R.id.contract_phone, "13800070009");
        // The area picker is opened only once DbHelper.getArea(0) gives rows, so its wheels have
        // data.
        waitUntil(() -> !new DbHelper(two).getArea(0).isEmpty());
        two.findViewById(R.id.area_content).performClick();
        // Confirming without turning a wheel keeps the picker's first entries, saved as province
        // 440000, city 440100 and district 440104.
        dialog(AreaPicker.class).findViewById(R.id.sure).performClick();
        Screens.type(two, R.id.addr_detail, "体育西路8号");

        // The fix is simulated, with fine location granted, before the location screen is opened,
        // so that screen can start from it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.1357);
        fix.setLongitude(113.3213);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        two.findViewById(R.id.location_content).performClick();
        Intent asked = Screens.next(two, PickLocationActivity.class);
        PickLocationActivity pick = Screens.open(PickLocationActivity.class, asked);
        // Idling lets the map screen finish its start-up on the main looper before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        // 100 px right of the centre and 50 px above it; the asserts in the test expect the point
        // moved 0.01 east and 0.005 north of the fix.
        tapMap((MapView) pick.findViewById(R.id.map_view), 100, -50);
        pick.findViewById(R.id.right_content).performClick();
        // The pick screen's result is read from its shadow and handed to step two with the
        // original request, so the request code matches the one step two asked with.
        Intent picked = shadowOf(pick).getResultIntent();
        point[0] = picked.getDoubleExtra("lat", 0);
        point[1] = picked.getDoubleExtra("lng", 0);
        shadowOf(two).receiveResult(asked, shadowOf(pick).getResultCode(), picked);
        assertEquals("已定位", Screens.text(two.findViewById(R.id.location_content)));

        return submit(two, R.id.btn_next_step_two, ApplyBusinessStepThreeActivity.class);
    }

    @Test
    public void stepTwoSendsTheIndustryRateRegionAndMapPointThenOpensStepThree() throws Exception {
        ApplyBusinessStepTwoActivity two = submitStepOne(stepOne());
        assertEquals("孙七小吃店", Screens.text(two.findViewById(R.id.company_name)));
        double[] point = new double[2];
        submitStepTwo(two, point);
        // The expected point is the fix plus the tap's shift: 23.1357 + 0.005 = 23.1407 and
        // 113.3213 + 0.01 = 113.3313, within 1e-9.
        assertEquals(23.1357 + 0.005, point[0], 1e-9);
        assertEquals(113.3213 + 0.01, point[1], 1e-9);

        JSONObject kept = application();
        assertEquals("91440101MA59TEST7K", kept.getString("UnionCode"));
        assertEquals(1, kept.getInt("MerchantType"));
        assertEquals(22, kept.getJSONArray("IndustryIds").getInt(0));
        assertEquals(0.08, kept.getDouble("Lir"), 1e-9);
        assertEquals("13800070009", kept.getString("Tel"));
        assertEquals(440000, kept.getInt("ProvinceId"));
        assertEquals(440100, kept.getInt("CityId"));
        assertEquals(440104, kept.getInt("DistrictId"));
        assertEquals("体育西路8号", kept.getString("Address"));
        assertEquals(point[0], kept.getDouble("Lat"), 1e-9);
        assertEquals(point[1], kept.getDouble("Lng"), 1e-9);
    }

    /**
     * Fills step three from the camera and the gallery: the logo (then replaced), the licence, one
     * photo in each grid, two special photos of which the first is replaced and the second deleted;
     * submits it and returns step four.
     */
    private static ApplyBusinessStepFourActivity submitStepThree(ApplyBusinessStepThreeActivity three) throws Exception {
        three.findViewById(R.id.logo_content).performClick();
        Screens.pickPicture(three, "拍照");
        three.findViewById(R.id.business_licence).performClick();
        Screens.pickPicture(three, "从相册选择");
        // One photo in each grid, two special ones, then the first special one replaced.
        int[] grids = {R.id.store_photo, R.id.inner_photo, R.id.product_photo, R.id.business_special,
                R.id.business_special, R.id.business_special};
        // Picks i = 0 to 5 alternate camera (even) and gallery (odd); each taps tile 0 except the
        // second special photo at tile 1, and the sixth pick taps special tile 0 again, replacing
        // its photo.
        int[] tiles = {0, 0, 0, 0, 1, 0};
        for (int i = 0; i < grids.length; i++) {
            tapGridItem(three, grids[i], tiles[i]);
            Screens.pickPicture(three, i % 2 == 0 ? "拍照" : "从相册选择");
        }
        // Tapping the filled tile 1 of the special grid shows the menu with 删除, which removes the
        // second special photo.
        tapGridItem(three, R.id.business_special, 1);
        Screens.tapMenuItem("删除");
        // The logo is replaced last, so its id is the highest in step three.
        three.findViewById(R.id.logo_content).performClick();
        Screens.pickPicture(three, "从相册选择");
        // After one replacement and one deletion the special grid has 2 entries, the same count
        // the reopening test finds in grids holding one picture.
        assertEquals(2, ((AdapterView<?>) three.findViewById(R.id.business_special)).getAdapter().getCount());

        return submit(three, R.id.btn_next_step_three, ApplyBusinessStepFourActivity.class);
    }

    @Test
    public void stepThreeUploadsLogoLicenceAndPhotosFromCameraAndGalleryThenOpensStepFour() throws Exception {
        submitStepThree(submitStepTwo(submitStepOne(stepOne()), new double[2]));
        JSONObject kept = application();
        // Uploads are numbered in order: logo 1, licence 2, store 3, inner 4, product 5, specials
        // 6 and 7, the replacement of 6 as 8, the new logo 9; the replaced 1 and 6 and the deleted
        // 7 are not kept.
        assertEquals("9", kept.getString("LogoPicId"));
        assertEquals("2", kept.getString("LicensePicId"));
        assertEquals("[\"3\"]", kept.getJSONArray("StorefrontPicIds").toString());
        assertEquals("[\"4\"]", kept.getJSONArray("PlacePicIds").toString());
        assertEquals("[\"5\"]", kept.getJSONArray("ProductPicIds").toString());
        assertEquals("[\"8\"]", kept.getJSONArray("SpecialPicIds").toString());
    }

    /**
     * Fills step four with the representative's own account: name, id number, the four pictures,
     * card, bank and branch; on the way switches to the trustee account and downloads the
     * authorization letter into the gallery, then switches back. Submits; the finish screen opens.
     */
    private static ApplyBusinessFinishActivity submitStepFour(final ApplyBusinessStepFourActivity four) throws Exception {
        Screens.type(four, R.id.owner_name, "孙七");
        Screens.type(four, R.id.credit_code, "440106199001011234");
        // Slots alternate camera and gallery; their uploads follow the nine of step three, so they
        // get ids 10 to 13 in slot order.
        int[] slots = {R.id.photo_and_idcard, R.id.card_front, R.id.card_back, R.id.bank_card};
        for (int i = 0; i < slots.length; i++) {
            four.findViewById(slots[i]).performClick();
            Screens.pickPicture(four, i % 2 == 0 ? "拍照" : "从相册选择");
        }
        Screens.type(four, R.id.et_bank_card_number, "6222021234567890128");
        four.findViewById(R.id.bank_content).performClick();
        ListSelectView banks = dialog(ListSelectView.class);
        // Row 1 of the bank picker is 中国建设银行, saved with BankCode CCB.
        wheel(banks, R.id.wheel_view, 1);
        banks.findViewById(R.id.tv_right_view).performClick();
        assertEquals("中国建设银行", Screens.text(four.findViewById(R.id.open_bank)));
        Screens.type(four, R.id.et_open_bank_little, "天河支行");

        // Switching to the trustee account swaps which bank block is visible; the download then
        // shows a dialog once the letter is in the gallery.
        four.findViewById(R.id.other_content).performClick();
        assertEquals(View.VISIBLE, four.findViewById(R.id.other_bank_content).getVisibility());
        assertEquals(View.GONE, four.findViewById(R.id.owner_bank_content).getVisibility());
        four.findViewById(R.id.other_download_file).performClick();
        NormalDialog done = dialog(NormalDialog.class);
        assertEquals("委托书下载成功，请到手机相册中查看", Screens.text(done.findViewById(R.id.dialog_msg)));
        done.findViewById(R.id.dialog_positive).performClick();
        // Switching back before submitting makes the own account the one sent, which gives
        // CardType 1.
        four.findViewById(R.id.owner_content).performClick();
        assertEquals(View.VISIBLE, four.findViewById(R.id.owner_bank_content).getVisibility());

        four.findViewById(R.id.btn_next_step_four).performClick();
        // Step four finishes itself before the finish screen is opened.
        waitUntil(four::isFinishing);
        return Screens.follow(four, ApplyBusinessFinishActivity.class);
    }

    @Test
    public void stepFourSendsTheAccountAndPicturesThenTheApplicationIsUnderReview() throws Exception {
        submitStepFour(submitStepThree(submitStepTwo(submitStepOne(stepOne()), new double[2])));
        // Constant.mineBean must show the new status 2 in memory, not only in the accounts record.
        assertEquals(2, Constant.mineBean.OrgStatus);
        MediaStoreHost gallery = MediaStoreHost.get();
        assertEquals(1, gallery.images.size());
        // .../media/1 maps to the first file added, the downloaded letter, which must hold bytes.
        assertTrue(gallery.file(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build()).length() > 0);

        JSONObject kept = application();
        assertEquals("孙七", kept.getString("LegalName"));
        assertEquals("440106199001011234", kept.getString("LegalIdNo"));
        assertEquals(1, kept.getInt("CardType"));
        // The four ids are joined by Arrays.toString, so the expected text lists 10 to 13 in slot
        // order.
        assertEquals("[10, 11, 12, 13]", Arrays.toString(new String[]{kept.getString("LegalIdPicId"),
                kept.getString("LegalIdFrontPicId"), kept.getString("LegalIdBackPicId"), kept.getString("BankPicId")}));
        assertEquals("6222021234567890128", kept.getString("BankNo"));
        assertEquals("CCB", kept.getString("BankCode"));
        assertEquals("中国建设银行", kept.getString("BankName"));
        assertEquals("天河支行", kept.getString("BankSubName"));
        assertEquals(2, kept.getInt("Status"));
        assertEquals(2, Backend.record("accounts", "Id", 701).getInt("OrgStatus"));
    }

    @Test
    public void finishLeadsBackToTheMainScreenWhoseBusinessTabShowsUnderReview() throws Exception {
        ApplyBusinessFinishActivity finish = submitStepFour(submitStepThree(submitStepTwo(submitStepOne(stepOne()), new double[2])));
        // The finish screen's left view must start MainActivity; Screens.follow fails if it starts
        // anything else.
        finish.findViewById(R.id.left_view).performClick();
        MainActivity back = Screens.follow(finish, MainActivity.class);
        ((RadioGroup) back.findViewById(R.id.buttom_content)).getChildAt(2).performClick();
        // Idling lets the business tab's fragment show before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("商家信息审核中\n请耐心等待", Screens.text(back.findViewById(R.id.business_tips)));
        assertEquals(View.GONE, back.findViewById(R.id.apply_business).getVisibility());
    }

    @Test
    public void reopeningTheApplicationLaterShowsEveryStepPrefilled() throws Exception {
        // Stops after step three so the application stays unsubmitted; stepOne then logs in again
        // and reopens it from the main screen.
        submitStepThree(submitStepTwo(submitStepOne(stepOne()), new double[2]));
        ApplyBusinessStepOneActivity one = stepOne();
        // A kept application's step one shows its status, hides the code row and locks its fields.
        assertEquals("未提交", Screens.text(one.findViewById(R.id.status)));
        assertEquals(View.GONE, one.findViewById(R.id.code_content).getVisibility());
        assertEquals("孙七小吃店", Screens.text(one.findViewById(R.id.company_name)));
        assertEquals("13800000001", Screens.text(one.findViewById(R.id.recommend_name)));
        assertEquals(PHONE, Screens.text(one.findViewById(R.id.phone)));
        assertFalse(one.findViewById(R.id.company_name).isEnabled());

        // With the code row hidden, step two opens without entering a new code.
        one.findViewById(R.id.btn_next_step).performClick();
        ApplyBusinessStepTwoActivity two = follow(one, ApplyBusinessStepTwoActivity.class);
        assertEquals("91440101MA59TEST7K", Screens.text(two.findViewById(R.id.credit_code)));
        assertTrue(((RadioButton) two.findViewById(R.id.company_type)).isChecked());
        assertEquals("水果生鲜", Screens.text(two.findViewById(R.id.category_name)));
        assertEquals("8%", Screens.text(two.findViewById(R.id.per_fre)));
        two.findViewById(R.id.letter_name).performClick();
        assertEquals("3b9aee81d0cb48cdacaec931411d1612",
                Screens.next(two, WebViewActivity.class).getStringExtra(WebViewActivity.CONTENT_CODE));
        assertEquals("13800070009", Screens.text(two.findViewById(R.id.contract_phone)));
        assertEquals("广东省\t广州市\t越秀区", Screens.text(two.findViewById(R.id.area_content)));
        assertEquals("体育西路8号", Screens.text(two.findViewById(R.id.addr_detail)));
        assertEquals("已定位", Screens.text(two.findViewById(R.id.location_content)));

        // Step two goes on with what was kept; step three has every picture and goes on too.
        two.findViewById(R.id.letter_checkbox).performClick();
        ApplyBusinessStepThreeActivity three = submit(two, R.id.btn_next_step_two, ApplyBusinessStepThreeActivity.class);
        // Each grid shows 2 entries, matching the one picture per grid that was kept.
        for (int grid : new int[]{R.id.store_photo, R.id.inner_photo, R.id.product_photo, R.id.business_special})
            assertEquals(2, ((AdapterView<?>) three.findViewById(grid)).getAdapter().getCount());
        submit(three, R.id.btn_next_step_three, ApplyBusinessStepFourActivity.class);
        JSONObject kept = application();
        assertEquals(22, kept.getJSONArray("IndustryIds").getInt(0));
        assertEquals("9", kept.getString("LogoPicId"));
        // Going through steps two and three again leaves the stored ids as they were.
        assertEquals("2", kept.getString("LicensePicId"));
    }

    /** The id of the picture uploaded last. */
    private static String lastPictureId() throws Exception {
        JSONArray pictures = Backend.records("pictures");
        // get().toString gives text whether the id is stored as a number or as a string, the same
        // way the test reads LogoPicId and IdPicId.
        return pictures.getJSONObject(pictures.length() - 1).get("PictureId").toString();
    }

    @Test
    public void stepsThreeAndFourUploadAPhotoTakenWhileRecreatedAndNoPictureThatCannotBeCompressed() throws Exception {
        // This account's application is the orgs record with AccountId 31; steps three and four
        // are built directly after the login.
        Screens.logIn("13800000003", "123456");
        // The failing pick uploads nothing, so the last picture is the one from the recreated
        // screen, which the logo must point to.
        submit(Screens.pickPictureFailingThenRecreated(Robolectric.buildActivity(ApplyBusinessStepThreeActivity.class).setup().get(),
                R.id.logo_content, "拍照"), R.id.btn_next_step_three, ApplyBusinessStepFourActivity.class);
        assertEquals(lastPictureId(), Backend.record("orgs", "AccountId", 31).get("LogoPicId").toString());
        // In step four the failing pick goes through the gallery, while the recreated screen still
        // uses the camera.
        ApplyBusinessStepFourActivity four = Screens.pickPictureFailingThenRecreated(
                Robolectric.buildActivity(ApplyBusinessStepFourActivity.class).setup().get(), R.id.other_photo_and_idcard, "从相册选择");
        four.findViewById(R.id.btn_next_step_four).performClick();
        waitUntil(four::isFinishing);
        assertEquals(lastPictureId(), Backend.record("orgs", "AccountId", 31).get("IdPicId").toString());
    }

    @Test
    public void aRefusedApplicationShowsItsReasonsAndGoesBackForReviewWithTheTrusteesAccount() throws Exception {
        main = Screens.open(MainActivity.class, Screens.logIn("13800000003", "123456"));
        ((RadioGroup) main.findViewById(R.id.buttom_content)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.apply_business).performClick();
        ApplyBusinessStepOneActivity one = follow(main, ApplyBusinessStepOneActivity.class);
        // This account's application was refused; its reasons appear on steps two to four.
        assertEquals("审核失败", Screens.text(one.findViewById(R.id.status)));
        one.findViewById(R.id.btn_next_step).performClick();

        // Every reason ends with a newline, the last one included.
        String reasons = "营业执照不清晰\n委托书未盖章\n";
        ApplyBusinessStepTwoActivity two = follow(one, ApplyBusinessStepTwoActivity.class);
        assertEquals(reasons, Screens.text(two.findViewById(R.id.error_detail)));
        assertTrue(((RadioButton) two.findViewById(R.id.person_type)).isChecked());
        assertEquals("10%", Screens.text(two.findViewById(R.id.per_fre)));
        // The letter box is ticked again before submitting, as in the reopening test.
        two.findViewById(R.id.letter_checkbox).performClick();
        ApplyBusinessStepThreeActivity three = submit(two, R.id.btn_next_step_two, ApplyBusinessStepThreeActivity.class);
        assertEquals(reasons, Screens.text(three.findViewById(R.id.error_detail)));
        ApplyBusinessStepFourActivity four = submit(three, R.id.btn_next_step_three, ApplyBusinessStepFourActivity.class);
        assertEquals(reasons, Screens.text(four.findViewById(R.id.error_detail)));
        // The trustee account is shown, filled in from the refused application.
        assertEquals(View.VISIBLE, four.findViewById(R.id.other_bank_content).getVisibility());
        assertEquals("王小五", Screens.text(four.findViewById(R.id.other_et_bank_card_user_name)));
        assertEquals("中国农业银行", Screens.text(four.findViewById(R.id.other_open_bank)));

        four.findViewById(R.id.btn_next_step_four).performClick();
        waitUntil(four::isFinishing);
        Screens.next(four, ApplyBusinessFinishActivity.class);
        JSONObject kept = Backend.record("orgs", "AccountId", 31);
        assertEquals(2, kept.getInt("Status"));
        // CardType 2 here, against 1 in the own-account test, shows the trustee account was the
        // one sent.
        assertEquals(2, kept.getInt("CardType"));
        assertEquals("王小五", kept.getString("AttorneyName"));
        assertEquals("6222021234567890128", kept.getString("BankNo"));
        assertEquals("北京路支行", kept.getString("BankSubName"));
        assertEquals(2, Backend.record("accounts", "Id", 31).getInt("OrgStatus"));
    }
}
