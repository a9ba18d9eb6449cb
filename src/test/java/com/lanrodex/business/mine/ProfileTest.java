/*
 * Robolectric tests for the profile reached from the mine tab. Each change made on screen is
 * confirmed by polling the backend's records. One test changes the avatar, name, gender, birthday
 * and region, then reopens the profile and reads them back. One test checks the order in which the
 * identity check validates its fields and what it stores. One test covers a picture that fails
 * compression and a photo taken across recreation. Results of started screens are handed back by
 * hand through MineTab.giveResult.
 */
package com.lanrodex.business.mine;

import static com.lanrodex.business.Backend.waitUntil;
import static com.lanrodex.business.Screens.text;
import static com.lanrodex.business.Screens.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.android.library.view.wheelview.WheelView;
import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.util.SharedUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile from the mine tab: avatar, name, gender, birthday, region and the identity check. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        // A reset backend keeps user ids and picture counts fixed for each test.
        Backend.reset();
        // The region sync asks only for what changed since the last one, which another test's app may have had.
        SharedUtil.getInstance(RuntimeEnvironment.getApplication()).putString("last_get_area", "");
    }

    /** The address of the picture uploaded last. */
    private static String lastPicture() throws Exception {
        // Uploads are appended, so the last "pictures" record is the most recent one.
        JSONArray pictures = Backend.records("pictures");
        return pictures.getJSONObject(pictures.length() - 1).getString("PictureUrl");
    }

    private static UserInfoActivity profile(String phone, String name) throws Exception {
        UserInfoActivity info = MineTab.open(phone, R.id.info_content, UserInfoActivity.class);
        // The profile counts as loaded once the nickname shows the expected name.
        waitUntil(() -> text(info.findViewById(R.id.nick_name)).equals(name));
        return info;
    }

    @Test
    public void changeAvatarNameGenderBirthdayAndRegionAndTheStandInKeepsThem() throws Exception {
        UserInfoActivity info = profile("13800000001", "张三");
        info.findViewById(R.id.user_image_content).performClick();
        Screens.pickPicture(info, "拍照");
        // The avatar is first polled until it is non-empty, then compared with the address of the
        // last upload.
        waitUntil(() -> !Backend.record("users", "Id", 1).getString("Avatar").isEmpty());
        assertEquals(lastPicture(), Backend.record("users", "Id", 1).getString("Avatar"));

        info.findViewById(R.id.user_nick_name_content).performClick();
        Intent started = Screens.next(info, EditNameActivity.class);
        EditNameActivity edit = Screens.open(EditNameActivity.class, started);
        // The name is typed with surrounding spaces; the backend must end up with the trimmed
        // name.
        type(edit, R.id.et_name, "  张小三 ");
        edit.findViewById(R.id.btn).performClick();
        // Without handing the result back, the profile would never receive the edited name.
        MineTab.giveResult(info, started, edit);
        waitUntil(() -> Backend.record("users", "Id", 1).getString("UserName").equals("张小三"));

        info.findViewById(R.id.sex_content).performClick();
        // Choosing 女 is stored as Gender 2.
        Screens.tapMenuItem("女");
        waitUntil(() -> Backend.record("users", "Id", 1).getInt("Gender") == 2);

        info.findViewById(R.id.birthday_content).performClick();
        View days = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The month wheel starts at its first item. Index 4 and index 19 give month 05 and day 20:
        // the screen shows them zero-padded, while the backend stores 1990-5-20.
        assertEquals(0, ((WheelView) days.findViewById(R.id.second_row)).getCurrentItem());
        ((WheelView) days.findViewById(R.id.second_row)).setCurrentItem(4);
        ((WheelView) days.findViewById(R.id.third_row)).setCurrentItem(19);
        days.findViewById(R.id.sure).performClick();
        assertEquals("1990-05-20", text(info.findViewById(R.id.user_birthday)));
        waitUntil(() -> Backend.record("users", "Id", 1).getString("Birthday").equals("1990-5-20"));

        info.findViewById(R.id.city_content).performClick();
        View areas = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelView) areas.findViewById(R.id.first_row)).setCurrentItem(1);
        areas.findViewById(R.id.sure).performClick();
        waitUntil(() -> Backend.record("users", "Id", 1).getInt("DistrictId") == 110105);

        // A fresh profile screen must read every change back from the backend.
        UserInfoActivity again = Screens.open(UserInfoActivity.class, new Intent());
        waitUntil(() -> text(again.findViewById(R.id.nick_name)).equals("张小三"));
        assertEquals("女", text(again.findViewById(R.id.user_sex)));
        assertEquals("1990-05-20", text(again.findViewById(R.id.user_birthday)));
        assertEquals("北京市\t北京市\t朝阳区", text(again.findViewById(R.id.user_city)));
    }

    @Test
    public void identityCheckWithNameIdNumberAndBothPhotos() throws Exception {
        UserInfoActivity info = profile("13800140001", "孙七");
        // This account starts unverified.
        assertEquals("未认证", text(info.findViewById(R.id.auth_status)));
        info.findViewById(R.id.name_auth_content).performClick();
        Intent started = Screens.next(info, NameAuthActivity.class);
        NameAuthActivity auth = Screens.open(NameAuthActivity.class, started);

        type(auth, R.id.et_name, "孙七");
        // Validation goes name, then id number, then front photo, then back photo; each failed
        // submit names the first missing field.
        auth.findViewById(R.id.submit_auth).performClick();
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.et_id_card, "110105198805051234");
        auth.findViewById(R.id.front_card).performClick();
        Screens.pickPicture(auth, "拍照");
        auth.findViewById(R.id.submit_auth).performClick();
        assertEquals("请上传身份证背面照片", ShadowToast.getTextOfLatestToast());
        auth.findViewById(R.id.back_card).performClick();
        Screens.pickPicture(auth, "从相册选择", true);
        auth.findViewById(R.id.submit_auth).performClick();
        // The submitted view appears only once the backend has accepted the check.
        waitUntil(() -> auth.findViewById(R.id.submited_content).getVisibility() == View.VISIBLE);
        assertEquals("110105198805051234", text(auth.findViewById(R.id.user_id_number)));

        JSONObject kept = Backend.record("idVerifies", "UserId", 1401);
        // The stored check has Status 3, which the profile shows as 认证中, and its back picture is
        // the last upload.
        assertEquals(3, kept.getInt("Status"));
        assertEquals("孙七", kept.getString("TrueName"));
        assertEquals(lastPicture(), kept.getJSONObject("IdBackPic").getString("PictureUrl"));
        // Handing the result back makes the profile show the new status without reopening.
        MineTab.giveResult(info, started, auth);
        assertEquals("认证中", text(info.findViewById(R.id.auth_status)));
        // Reopened screens read the submitted state from the backend, not from memory.
        NameAuthActivity reopened = Screens.open(NameAuthActivity.class, new Intent());
        waitUntil(() -> reopened.findViewById(R.id.submited_content).getVisibility() == View.VISIBLE);
        assertEquals("孙七", text(reopened.findViewById(R.id.name)));
        UserInfoActivity again = Screens.open(UserInfoActivity.class, new Intent());
        waitUntil(() -> text(again.findViewById(R.id.auth_status)).equals("认证中"));
    }

    @Test
    public void aPictureThatCannotBeCompressedIsNotUploadedAndAPhotoTakenWhileRecreatedIs() throws Exception {
        Screens.logIn("13800140001", "123456");
        Screens.pickPictureFailingThenRecreated(Robolectric.buildActivity(UserInfoActivity.class).setup().get(), R.id.user_image_content, "拍照");
        // After the failed compression, the avatar becomes the photo taken across recreation.
        waitUntil(() -> Backend.record("users", "Id", 1401).getString("Avatar").equals(lastPicture()));

        NameAuthActivity auth = Screens.pickPictureFailingThenRecreated(Robolectric.buildActivity(NameAuthActivity.class).setup().get(),
                R.id.front_card, "从相册选择");
        type(auth, R.id.et_name, "孙七");
        type(auth, R.id.et_id_card, "110105198805051234");
        auth.findViewById(R.id.submit_auth).performClick();
        // The front photo counted after recreation, so only the back photo is reported missing.
        assertEquals("请上传身份证背面照片", ShadowToast.getTextOfLatestToast());
    }
}
