/*
 * Loads the user's profile, shows it in the rows, and lets the user change the avatar, gender,
 * birthday, area and nickname. Each edit writes into the shared mUserInfo, redraws the rows with
 * setView and then posts the whole profile through submitMotify, so the new value shows before the
 * server answers. To change the avatar the user takes a photo or picks a gallery image; it is
 * compressed and uploaded, and the returned picture id is submitted only after that. The edit
 * handlers work on mUserInfo, which is set only after getDetailInfo succeeds.
 */
package com.lanrodex.business.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.support.v4.content.FileProvider;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NumberUtil;
import com.android.library.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.R;
import com.lanrodex.business.addr.AreaBean;
import com.lanrodex.business.addr.AreaPicker;
import com.lanrodex.business.main.UserInfoBean;
import com.lanrodex.business.unionbusiness.PictureBean;
import com.lanrodex.business.util.ButtomMenu;
import com.lanrodex.business.util.DayPicker;
import com.lanrodex.business.util.FileUtils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 用户个人资料界面
 */
public class UserInfoActivity extends BaseActivity {

    @ViewInject(R.id.user_image)
    SimpleDraweeView mUserImage;
    @ViewInject(R.id.auth_status)
    TextView mTvAuthStatus;
    @ViewInject(R.id.user_account)
    TextView mTvUserAccount;
    @ViewInject(R.id.nick_name)
    TextView mTvNickName;
    @ViewInject(R.id.user_sex)
    TextView mTvSex;
    @ViewInject(R.id.user_birthday)
    TextView mTvBirthday;
    @ViewInject(R.id.user_city)
    TextView mTvCity;

    /**
     * Last loaded or edited profile. Every picker and result handler changes this same object, and
     * submitMotify reads all its fields, so changing one field resends the others unchanged.
     */
    UserInfoBean mUserInfo;

    @Override
    public void addViewIntoContent(Bundle bundle) {
        setTitle("个人资料");
        addView(R.layout.activity_user_info);
        // The camera may run while this screen is recreated, so its path comes back.
        if (bundle != null) {
            imageTemp = bundle.getString("imageTemp");
        }
        getDetailInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera's target path when the screen is recreated, so the REQUEST_CAPTURE
        // result can still find the photo file.
        outState.putString("imageTemp", imageTemp);
    }

    /**
     * 获取个人资料
     */
    private void getDetailInfo(){
        showProgress(false, false);
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/UserInfo/GetUserInfo", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                UserInfoBean userInfoBean = new Gson().fromJson(response.toString(), new TypeToken<UserInfoBean>() {}.getType());
                // setView also stores the bean in mUserInfo, which all later edits rely on.
                setView(userInfoBean);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getDetailInfo();
                    }
                });
            }
        });
    }

    /**
     * 显示界面
     */
    private void setView(UserInfoBean userInfoBean){
        if(userInfoBean!=null){
            mUserInfo = userInfoBean;
            //个人头像
            mUserImage.setImageURI(userInfoBean.Avatar+ getString(R.string.picture_size,100,100));
            //认证状态
            switch (userInfoBean.IdStatus){
                case 0:
                    mTvAuthStatus.setText("未认证");
                    break;

                case 1:
                    mTvAuthStatus.setText("认证成功");
                    break;

                case 2:
                    mTvAuthStatus.setText("认证失败");
                    break;

                case 3:
                    mTvAuthStatus.setText("认证中");
                    break;
            }
            //用户账号
            mTvUserAccount.setText(userInfoBean.UserAccount);
            //用户昵称
            mTvNickName.setText(userInfoBean.UserName);
            //显示性别
            switch (userInfoBean.Gender){
                case 0:
                    mTvSex.setText("未选择");
                    break;

                case 1:
                    mTvSex.setText("男");
                    break;

                case 2:
                    mTvSex.setText("女");
                    break;
            }
            //显示出生年月
            mTvBirthday.setText(NumberUtil.formatDate(userInfoBean.Birthday,"yyyy-MM-dd"));
            //显示地址
            if(!TextUtils.isEmpty(userInfoBean.Province) && !TextUtils.isEmpty(userInfoBean.City)
                    && !TextUtils.isEmpty(userInfoBean.District)){
                mTvCity.setText(userInfoBean.Province+"\t"+userInfoBean.City+"\t"+userInfoBean.District);
            }else{
                mTvCity.setText("请选择");
            }
        }
    }

    @OnClick({R.id.user_image_content,R.id.user_bank_content,R.id.name_auth_content,R.id.user_nick_name_content,R.id.sex_content,R.id.birthday_content,R.id.city_content})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_image_content:
                showImageMenu();
                break;
            case R.id.user_bank_content:
                // The bank card list opens with userType set to true and is not started for a
                // result, so returning from it never changes this screen.
                Intent bankIntent = new Intent(this,BankCardListActivity.class);
                bankIntent.putExtra("userType",true);
                startActivity(bankIntent);
                break;
            case R.id.name_auth_content:
                Intent authIntent = new Intent(this, NameAuthActivity.class);
                // The auth and nickname screens are started for a result; onActivityResult updates
                // the view when they return RESULT_OK.
                startActivityForResult(authIntent,REQUEST_AUTH);
                break;
            case R.id.user_nick_name_content:
                Intent nameIntent = new Intent(this,EditNameActivity.class);
                startActivityForResult(nameIntent,REQUEST_NAME);
                break;
            case R.id.sex_content:
                showGender();
                break;
            case R.id.birthday_content:
                showDate();
                break;
            case R.id.city_content:
                showArea();
                break;
        }
    }



    public void showDate(){
        // With no stored birthday the picker opens without a starting date; otherwise the stored
        // string is parsed to preselect it.
        if(TextUtils.isEmpty(mUserInfo.Birthday)){
            DayPicker.showDayPicker(this, new DayPicker.OnDayPickerListener() {
                @Override
                public void onResult(int year, int month, int day) {
                    mUserInfo.Birthday = year+"-"+month+"-"+day;
                    setView(mUserInfo);
                    submitMotify();
                }
            });
        }else{
            SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd" );
            try {
                Date date = sdf.parse(mUserInfo.Birthday);
                // getYear counts from 1900 and getMonth from zero, so "1990-05-12" gives 90 + 1900
                // = 1990, month 4 and day 12. The picked values are joined as year-month-day with
                // no zero padding.
                DayPicker.showDayPicker(this, date.getYear()+1900, date.getMonth(), date.getDate(), new DayPicker.OnDayPickerListener() {
                    @Override
                    public void onResult(int year, int month, int day) {
                        mUserInfo.Birthday = year+"-"+month+"-"+day;
                        setView(mUserInfo);
                        submitMotify();
                    }
                });
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 显示地区选择器
     */
    private void showArea(){
        AreaPicker areaPicker = new AreaPicker(this);
        areaPicker.setOnSelectedListener(new AreaPicker.OnSelectedListener() {
            @Override
            public void onSelected(AreaBean firstLevel, AreaBean secondLevel, AreaBean thirdLevel) {
                // All three levels are copied as names for display and region ids for
                // submitMotify, so the text shown and the ids sent stay in step.
                mUserInfo.Province = firstLevel.Name;
                mUserInfo.ProvinceId = firstLevel.RegionId;
                mUserInfo.City = secondLevel.Name;
                mUserInfo.CityId = secondLevel.RegionId;
                mUserInfo.District = thirdLevel.Name;
                mUserInfo.DistrictId = thirdLevel.RegionId;
                setView(mUserInfo);
                submitMotify();
            }
        });
        areaPicker.show();
    }

    /**
     * 显示性别选择器
     */
    private void showGender(){
        final ButtomMenu buttomMenu = new ButtomMenu(this);
        buttomMenu.setMenu(R.array.sex);
        buttomMenu.setOnItemClickListener(new ButtomMenu.OnItemClickListener() {
            @Override
            public void OnItemClick(int pos) {
                buttomMenu.dismiss();
                // Menu position 0 maps to gender 1 (男) and position 1 to gender 2 (女), matching
                // setView. Any other position leaves Gender as it was but still redraws and
                // submits.
                switch (pos){
                    case 0:
                        mUserInfo.Gender = 1;
                        break;

                    case 1:
                        mUserInfo.Gender = 2;
                        break;
                }
                setView(mUserInfo);
                submitMotify();
            }
        });
        buttomMenu.show();

    }

    /**
     * 提交个人资料
     */
    public void submitMotify(){
        // Every call sends all seven fields from mUserInfo. Success and failure both only close
        // the progress indicator, so the local edit stays on screen either way.
        showProgress(false, true);
        RequestParams requestParams = new RequestParams();
        requestParams.put("AvatarId",mUserInfo.AvatarId);
        requestParams.put("UserName",mUserInfo.UserName);
        requestParams.put("Gender",mUserInfo.Gender);
        requestParams.put("Birthday",mUserInfo.Birthday);
        requestParams.put("ProvinceId",mUserInfo.ProvinceId);
        requestParams.put("CityId",mUserInfo.CityId);
        requestParams.put("DistrictId",mUserInfo.DistrictId);
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/UserInfo/UpdateUserInfo", requestParams, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgress();
            }
        });
    }

    /**
     * 显示图片上传菜单
     */
    private void showImageMenu(){
        final ButtomMenu menu = new ButtomMenu(this);
        menu.setMenu(R.array.pic_select_array);
        menu.setOnItemClickListener(new ButtomMenu.OnItemClickListener() {

            @Override
            public void OnItemClick(int position) {
                menu.dismiss();
                switch (position) {
                    case 0:
                        // The path is stored before the camera starts because the photo is read
                        // from this file, not from the returned intent. The millisecond timestamp
                        // gives each capture a new file name in the external cache directory.
                        imageTemp = getExternalCacheDir().getAbsolutePath()+"/"+System.currentTimeMillis() + ".jpg";
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, Constant.FILE_PROVIDER, new File(imageTemp)));
                        startActivityForResult(cameraIntent, REQUEST_CAPTURE);
                        break;

                    case 1:
                        choosePicture();
                        break;
                }
            }
        });
        menu.show();
    }
    /**
     * 从本地图库选择照片
     */
    private void choosePicture() {
        // On API 16 and above, gallery access needs READ_EXTERNAL_STORAGE. If it is missing, the
        // permission is requested, and onRequestPermissionsResult calls choosePicture again once
        // it is granted, which then opens the picker.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_SDCARD);
        }else{
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            UserInfoActivity.this.startActivityForResult(Intent.createChooser(intent, "选择照片"), REQUEST_PICTURE);
        }
    }

    /**
     * Request codes: 1001 and 1002 for the two image sources, 3000 and 3001 for the auth and
     * nickname screens, 2000 for the storage permission. They must stay distinct because both
     * result callbacks switch on them.
     */
    private static final int REQUEST_CAPTURE = 1001;
    private static final int REQUEST_PICTURE = 1002;
    private static final int REQUEST_AUTH = 3000;
    private static final int REQUEST_NAME = 3001;
    private static final int REQUEST_READ_SDCARD = 2000;
    /**
     * Absolute path of the latest camera target file; it is set just before the camera starts and
     * saved in onSaveInstanceState.
     */
    private String imageTemp;


    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_SDCARD:
                // A denial, or an empty result array from an interrupted request, ends the flow
                // without a message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choosePicture();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode==RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAPTURE://拍照
                    File pictureFile = new File(imageTemp);
                    // The upload goes ahead only if the camera actually wrote the file at
                    // imageTemp.
                    if (pictureFile.exists()) {
                        uploadPic(pictureFile);
                    } else {
                        ToastUtil.show(mContext,"无法获取图片");
                    }
                    break;

                case REQUEST_PICTURE://图库选择
                    Uri selectedUri = data.getData();
                    if (selectedUri != null) {
                        // FileUtils.getPath turns the content URI into a file path. If that file
                        // does not exist nothing happens and no toast is shown, unlike the
                        // null-URI case.
                        String picturePath = FileUtils.getPath(this, selectedUri);
                        File picFile = new File(picturePath);
                        if (picFile.exists()) {
                            uploadPic(picFile);
                        }
                    } else {
                        ToastUtil.show(mContext,"无法获取图片");
                    }
                    break;

                case REQUEST_AUTH:
                    // The auth status is set to pending here without reloading the profile from
                    // the server.
                    mTvAuthStatus.setText("认证中");
                    break;

                case REQUEST_NAME:
                    // The new nickname comes back in the "inputName" extra and is saved together
                    // with the rest of the profile.
                    mUserInfo.UserName = data.getStringExtra("inputName");
                    setView(mUserInfo);
                    submitMotify();
                    break;
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadPic(File pictureFile){
        showProgressDialog(false, true);
        RequestParams requestParams = new RequestParams();
        try {
            // The image is compressed to at most 800 wide and 1280 high before upload. An
            // IOException here closes the dialog, shows a toast and skips the upload.
            requestParams.put("file",new Compressor(this).setMaxHeight(1280).setMaxWidth(800).compressToFile(pictureFile));
        } catch (IOException e) {
            e.printStackTrace();
            closeProgressDialog();
            ToastUtil.show(mContext,"图片处理失败");
            return;
        }

        HttpUtil.getInstance().post(this, "https://api.shop.example/api/Picture/Upload", requestParams, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                PictureBean bean = new Gson().fromJson(response.toString(), new TypeToken<PictureBean>(){}.getType());
                // The URL is what setView shows, and the id is what submitMotify sends as
                // AvatarId. The profile is saved only after this upload succeeds.
                mUserInfo.Avatar = bean.PictureUrl;
                mUserInfo.AvatarId = bean.PictureId;
                setView(mUserInfo);
                submitMotify();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                // If the upload fails, the avatar stays as it was and no profile save is made.
                closeProgressDialog();
            }
        });
    }
}
