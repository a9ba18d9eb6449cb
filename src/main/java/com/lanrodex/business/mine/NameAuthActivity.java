/*
 * Runs the identity verification screen: on creation it asks the server for the current
 * verification state and either shows the verified name and ID number or shows the submission
 * form, refilled with the rejected data and audit messages when the last attempt failed. Tapping
 * either card image picks a photo from the camera or the gallery, which is compressed, uploaded,
 * and kept as a PictureBean for the front or back side according to mImageType. Submitting sends
 * the name, ID number and the two uploaded picture IDs, so both pictures must be uploaded or
 * refilled first. mImageType and imageTemp are saved across recreation because the camera result
 * can arrive after the activity is rebuilt.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.support.v4.content.FileProvider;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.WebViewActivity;
import com.lanrodex.business.unionbusiness.PictureBean;
import com.lanrodex.business.util.ButtomMenu;
import com.lanrodex.business.util.FileUtils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class NameAuthActivity extends BaseActivity {

    @ViewInject(R.id.user_id_number) TextView mIdNumber;
    @ViewInject(R.id.name) TextView mName;
    @ViewInject(R.id.et_name) EditText mEtName;
    @ViewInject(R.id.et_id_card) EditText mEtIdCard;
    @ViewInject(R.id.front_card) SimpleDraweeView mFront;
    @ViewInject(R.id.back_card) SimpleDraweeView mBack;
    @ViewInject(R.id.status_image) ImageView mStatusImage;
    @ViewInject(R.id.status_text) TextView mStatusTxt;
    @ViewInject(R.id.error_text) TextView mError;
    @ViewInject(R.id.submited_content) LinearLayout mInfoContent;
    @ViewInject(R.id.info_submit_content) ScrollView mSubmitContent;

    /**
     * Which side the next uploaded picture fills: showImageMenu sets 1 for the front card or 2 for
     * the back card, and uploadPic treats any value other than 1 as the back.
     */
    private int mImageType = 0;
    /**
     * Absolute path the camera is told to write to, read back in onActivityResult for request
     * 1001.
     */
    private String imageTemp;
    /**
     * Uploaded or server-refilled pictures; submitAuth sends only their PictureId values, and a
     * null one blocks submission.
     */
    private PictureBean mFrontPicture;
    private PictureBean mBackPicture;
    @Override
    public void addViewIntoContent(Bundle bundle) {
        setTitle("实名认证");
        setRightTxt("说明");
        addView(R.layout.activity_name_auth);
        // The camera may run while this screen is recreated, so its path and the side come back.
        if (bundle != null) {
            imageTemp = bundle.getString("imageTemp");
            mImageType = bundle.getInt("mImageType");
        }

        // Runs after addView so the layout exists before the response fills its views.
        getAuthInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without these two values, a camera result after recreation would find imageTemp null and
        // lose which card it belongs to.
        outState.putString("imageTemp", imageTemp);
        outState.putInt("mImageType", mImageType);
    }

    /**
     * Fetches the current verification state; runs at creation and again from the failure view's
     * retry.
     */
    private void getAuthInfo() {
        showProgress(false, false);
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/UserInfo/GetIdVerifyInfo", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // The whole response is parsed as an AuthInfoBean, and its Status picks which
                // panel is shown.
                AuthInfoBean bean = new Gson().fromJson(response.toString(), new TypeToken<AuthInfoBean>() {
                }.getType());
                // Status 1 and 3 both hide the form and show the name and ID number, but only 1
                // also sets the success image and text; any other value leaves the views as the
                // layout inflated them.
                switch (bean.Status) {
                    case 1://认证通过
                        mInfoContent.setVisibility(View.VISIBLE);
                        mSubmitContent.setVisibility(View.GONE);
                        mStatusImage.setImageResource(R.drawable.image_auth_success);
                        mStatusTxt.setText("您已通过实名认证");
                        mName.setText(bean.TrueName);
                        mIdNumber.setText(bean.IdNo);
                        break;
                    case 2://认证失败，回填已提交的信息
                        StringBuilder builder = new StringBuilder();
                        // Each audit message is followed by a newline, so the messages "a" and "b"
                        // become "a\nb\n".
                        for (String message : bean.AuditMessage) {
                            builder.append(message + "\n");
                        }
                        mError.setText(builder.toString());
                        mError.setVisibility(View.VISIBLE);
                        mEtName.setText(bean.TrueName);
                        mEtIdCard.setText(bean.IdNo);
                        // Refilled pictures count as uploaded, so the user can resubmit without
                        // taking them again; a side left null must still be uploaded before submit
                        // passes.
                        if (bean.IdFrontPic != null) {
                            mFrontPicture = bean.IdFrontPic;
                            // The thumbnail URL is PictureUrl with the picture_size string,
                            // formatted with 240 and 360, appended.
                            mFront.setImageURI(bean.IdFrontPic.PictureUrl + getString(R.string.picture_size, 240, 360));
                        }

                        if (bean.IdBackPic != null) {
                            mBackPicture = bean.IdBackPic;
                            mBack.setImageURI(bean.IdBackPic.PictureUrl + getString(R.string.picture_size, 240, 360));
                        }
                        break;
                    case 3:
                        mInfoContent.setVisibility(View.VISIBLE);
                        mSubmitContent.setVisibility(View.GONE);
                        mName.setText(bean.TrueName);
                        mIdNumber.setText(bean.IdNo);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                // The retry in the failure view reruns the whole request.
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getAuthInfo();
                    }
                });
            }
        });
    }

    @OnClick({R.id.front_card, R.id.back_card, R.id.submit_auth, R.id.right_content})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.front_card:
                showImageMenu(1);
                break;
            case R.id.back_card:
                showImageMenu(2);
                break;
            case R.id.submit_auth:
                String name = mEtName.getText().toString();
                String id = mEtIdCard.getText().toString();
                // Checks run in this order and only the first missing item is reported, e.g. an
                // empty name hides a missing front picture.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(this, "请输入姓名");
                } else if (TextUtils.isEmpty(id)) {
                    ToastUtil.show(this, "请输入身份证号");
                } else if (mFrontPicture == null) {
                    ToastUtil.show(this, "请上传身份证正面照片");
                } else if (mBackPicture == null) {
                    ToastUtil.show(this, "请上传身份证背面照片");
                } else {
                    submitAuth(name, id);
                }
                break;
            case R.id.right_content:
                Intent intent = new Intent(this, WebViewActivity.class);
                // The explanation page is opened by passing this fixed content code to the web
                // view.
                intent.putExtra(WebViewActivity.CONTENT_CODE, "c8c9a789d7e2406f9f172eab4344133b");
                startActivity(intent);
                break;
        }
    }

    private void submitAuth(final String name, final String id) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("TrueName", name);
        params.put("IdNo", id);
        // The server gets picture IDs, not image data, since uploadPic already sent the pictures.
        params.put("IdFrontPicId", mFrontPicture.PictureId);
        params.put("IdBackPicId", mBackPicture.PictureId);
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/UserInfo/VerifyId", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                mInfoContent.setVisibility(View.VISIBLE);
                mSubmitContent.setVisibility(View.GONE);
                mName.setText(name);
                mIdNumber.setText(id);
                // RESULT_OK tells the caller that verification was submitted; on failure no result
                // is set and the form stays visible.
                setResult(RESULT_OK);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }

    private void showImageMenu(int type) {
        // Recorded before the menu opens so the later upload result knows which card to fill.
        mImageType = type;
        final ButtomMenu menu = new ButtomMenu(this);
        menu.setMenu(R.array.pic_select_array);
        menu.setOnItemClickListener(new ButtomMenu.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                menu.dismiss();
                // Position 0 takes a photo and 1 picks from the gallery, following the order of
                // pic_select_array.
                switch (position) {
                    case 0:
                        // A file name from the current time in milliseconds gives each capture its
                        // own file.
                        imageTemp = getExternalCacheDir().getAbsolutePath()
                                + "/" + System.currentTimeMillis() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera app gets a content URI from FileProvider under the
                        // Constant.FILE_PROVIDER authority rather than a plain file path.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, Constant.FILE_PROVIDER, new File(imageTemp)));
                        startActivityForResult(intent, 1001);
                        break;
                    case 1:
                        choosePicture();
                        break;
                }
            }
        });
        menu.show();
    }

    private void choosePicture() {
        // On API 16 and later the gallery needs READ_EXTERNAL_STORAGE; if it is missing it is
        // requested with code 2000, and the picker opens from onRequestPermissionsResult once
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2000);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);//设置Action为“获取内容”
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, "选择照片"), 1002);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2000:
                // A denial or an empty result does nothing, so the user must tap the card again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choosePicture();
                }
                break;
            default:
                // Other request codes are left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    File file = new File(imageTemp);
                    // If the camera wrote no file at imageTemp, the user is told the image can't
                    // be read.
                    if (file.exists()) {
                        uploadPic(file);
                    } else {
                        ToastUtil.show(mContext, "无法获取图片");
                    }
                    break;
                case 1002:
                    Uri uri = data.getData();
                    if (uri != null) {
                        // FileUtils.getPath turns the content URI into a file path; if that file
                        // does not exist nothing happens and no message is shown.
                        String path = FileUtils.getPath(this, uri);
                        File imageFile = new File(path);
                        if (imageFile.exists()) {
                            uploadPic(imageFile);
                        }
                    } else {
                        ToastUtil.show(mContext, "无法获取图片");
                    }
                    break;
            }
        }
    }

    private void uploadPic(File file) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        try {
            // The image is scaled to fit within 800x1280 before upload. On IOException nothing is
            // sent and the user is told.
            params.put("file", new Compressor(this).setMaxHeight(1280).setMaxWidth(800).compressToFile(file));
        } catch (IOException e) {
            e.printStackTrace();
            closeProgressDialog();
            ToastUtil.show(mContext, "图片处理失败");
            return;
        }

        HttpUtil.getInstance().post(this, "https://api.shop.example/api/Picture/Upload", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                PictureBean bean = new Gson().fromJson(response.toString(), new TypeToken<PictureBean>() {
                }.getType());

                // mImageType is read when the response arrives, not when the upload started.
                if (mImageType == 1) {
                    mFrontPicture = bean;
                    mFront.setImageURI(bean.PictureUrl + getString(R.string.picture_size, 240, 360));
                } else {
                    mBackPicture = bean;
                    mBack.setImageURI(bean.PictureUrl + getString(R.string.picture_size, 240, 360));
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                // A failed upload keeps the previous picture for that side.
                closeProgressDialog();
            }
        });
    }
}
