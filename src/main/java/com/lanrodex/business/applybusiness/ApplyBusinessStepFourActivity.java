/*
 * Runs the fourth step of a merchant application. It loads what the server already holds for this
 * step and lets the user enter the legal representative's name and ID number and attach ID and
 * bank-card photos. The user also picks either the representative's own bank account (type 1) or
 * an entrusted person's account, and everything is posted in one request. Every photo slot follows
 * one path: showImageMenu records the slot in REQUEST_CODE, the camera or gallery result arrives
 * in onActivityResult, and uploadPic compresses and uploads the file before storing the response
 * in the field that REQUEST_CODE names. The record fetched by getInfo must be set before
 * submitting, because submitAll reads its organisation code and card id. A separate chain of two
 * requests saves a sample authorisation letter image into the device gallery.
 */
package com.lanrodex.business.applybusiness;

import android.Manifest;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.support.v4.content.FileProvider;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.OnRadioGroupCheckedChange;
import com.android.library.inject.ViewInject;
import com.android.library.util.NormalUtil;
import com.android.library.util.ToastUtil;
import com.android.library.view.NormalDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.mine.BankBean;
import com.lanrodex.business.unionbusiness.PictureBean;
import com.lanrodex.business.util.ButtomMenu;
import com.lanrodex.business.util.FileUtils;
import com.lanrodex.business.util.ListSelectView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies the overridden addViewIntoContent, the progress, dialog and
 * failed views, and mContext used below. Fields marked with ViewInject are bound to layout views
 * by their ids.
 */
public class ApplyBusinessStepFourActivity extends BaseActivity {

    /**
     * Holds the legal representative's ID number. The next-step check requires it to be non-empty,
     * and submitAll sends it as LegalIdNo.
     */
    @ViewInject(R.id.credit_code)
    EditText            mEtId;
    @ViewInject(R.id.owner_name)
    EditText            mEtName;
    @ViewInject(R.id.photo_and_idcard)
    SimpleDraweeView    mCardPeoplePhoto;
    @ViewInject(R.id.card_front)
    SimpleDraweeView    mIvFont;
    @ViewInject(R.id.card_back)
    SimpleDraweeView    mIvBack;
    @ViewInject(R.id.bank_card)
    SimpleDraweeView    mBankCard;
    @ViewInject(R.id.et_bank_card_number)
    EditText            mEtCardNumber;
    @ViewInject(R.id.et_open_bank_little)
    EditText            mEtBankLittle;
    /**
     * Panel for the representative's own account. It is visible while mBankType is 1, and
     * onCheckChanged and setView switch it against the entrusted-account panel below.
     */
    @ViewInject(R.id.owner_bank_content)
    View                mOwnerBankContent;

    @ViewInject(R.id.other_bank_content)
    View                mOtherBankContent;
    @ViewInject(R.id.other_code_content)
    View                mOtherCodeContent;
    @ViewInject(R.id.other_owner_letter)
    SimpleDraweeView    mOtherOwnerLetter;
    @ViewInject(R.id.other_bank_card)
    SimpleDraweeView    mOtherBankCard;
    @ViewInject(R.id.other_et_bank_card_user_name)
    EditText            mEtOtherOwner;
    @ViewInject(R.id.other_et_bank_card_number)
    EditText            mEtOtherCardNumber;
    @ViewInject(R.id.other_et_open_bank_little)
    EditText            mEtOtherBankLittle;
    @ViewInject(R.id.other_photo_and_idcard)
    SimpleDraweeView    mOtherPhoto;
    @ViewInject(R.id.other_card_front)
    SimpleDraweeView    mOtherCardFront;
    @ViewInject(R.id.other_card_back)
    SimpleDraweeView    mOtherCardBack;


    @ViewInject(R.id.tips_code)
    TextView            mCodeTip;
    @ViewInject(R.id.btn_get_code)
    Button              mBtnCode;
    @ViewInject(R.id.btn_submit_bank_card)
    Button              mBtnSubmit;
    @ViewInject(R.id.code_content)
    View                mCodeContent;

    @ViewInject(R.id.other_tips_code)
    TextView            mOtherCodeTip;
    @ViewInject(R.id.other_edit_code)
    EditText            mEtCode;
    @ViewInject(R.id.other_btn_get_code)
    Button              mBtnOtherCode;
    @ViewInject(R.id.other_btn_submit_bank_card)
    Button              mBtnOtherSubmit;

    @ViewInject(R.id.open_bank)
    TextView mOpenBank;
    @ViewInject(R.id.other_open_bank)
    TextView mOtherOpenBank;

    /**
     * Hidden by default. It shows the server's audit messages, one per line, only when setView
     * receives status 4 with a non-empty message list.
     */
    @ViewInject(R.id.error_detail)
    TextView mTvError;

    // 银行卡类型
    @ViewInject(R.id.other_content)
    RadioButton mOtherRadio;

    /**
     * Slot ids for each photo. showImageMenu stores one in REQUEST_CODE, and uploadPic's response
     * handler switches on it to pick the field and view. CODE_FRONT and CODE_BACK also serve as
     * the activity request codes for camera and gallery, so in onActivityResult they name the
     * image source, not a slot.
     */
    private final int CODE_PHOTO       = 1000;
    private final int CODE_FRONT       = 1001;
    private final int CODE_BACK        = 1002;
    private final int CODE_BANK_CARD   = 1003;
    private final int OTHER_CODE_PHOTO = 1004;
    private final int OTHER_CODE_FRONT = 1005;
    private final int OTHER_CODE_BACK  = 1006;
    private final int OTHER_CODE_BANK_CARD  = 1007;
    private final int OTHER_CODE_LETTER     = 1008;

    /**
     * The photo slot currently being filled, not the code handed to startActivityForResult. It is
     * saved and restored with the instance state, so a result that arrives after recreation still
     * lands in the right slot.
     */
    private int     REQUEST_CODE;
    /**
     * Absolute path in the external cache that the camera is told to write to. onActivityResult
     * reads it back, so it must also survive recreation.
     */
    private String  imageTemp;
    /**
     * Pictures for the representative's holding photo, ID front and ID back. They come either from
     * an upload or from the server record, and the next-step check refuses to submit while any of
     * them is null.
     */
    PictureBean     mPhoto, mFront, mBack;
    /**
     * Representative's bank-card picture. It is required only when mBankType is 1.
     */
    private PictureBean mPhotoCard;

    /**
     * Pictures for the entrusted person's holding photo, ID front, ID back and bank card, plus the
     * authorisation letter. All five are required when mBankType is not 1.
     */
    private PictureBean      mOtherPhotoPic,
            mOtherPhotoFront,
            mOtherPhotoBack,
            mOtherPhotoCard,
            mOtherPhotoLetter;
    /**
     * A value of 1 selects the representative's own account. onCheckChanged sets 2 for the
     * entrusted account, while setView copies the server's CardType as it is. Any value other than
     * 1 therefore takes the entrusted path in validation, submission and bank selection, and the
     * value itself is sent as CardType.
     */
    private int mBankType = 1;
    /**
     * Bank chosen for each account type. It comes either from the list picker or from the stored
     * name and code in setView, and submitAll sends its Code and Name.
     */
    private BankBean mSelectBank, mOtherSelectBank;
    /**
     * Cache of the bank list, shared by both account types. showBankList sets it only for a
     * non-empty list, so after an empty response the next tap fetches again.
     */
    List<BankBean> bankBeanList;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setTitle("商家入驻");
        addView(R.layout.activity_apply_business_step_four);
        // The camera may run while this screen is recreated, so its path and the slot come back.
        if (savedInstanceState != null) {
            imageTemp = savedInstanceState.getString("imageTemp");
            REQUEST_CODE = savedInstanceState.getInt("REQUEST_CODE");
        }
        mBtnSubmit.setVisibility(View.GONE);
        mCodeTip.setVisibility(View.GONE);
        mBtnCode.setVisibility(View.GONE);
        mCodeContent.setVisibility(View.GONE);

        mBtnOtherSubmit.setVisibility(View.GONE);
        mOtherCodeTip.setVisibility(View.GONE);
        mBtnOtherCode.setVisibility(View.GONE);
        mOtherCodeContent.setVisibility(View.GONE);

        // Fetches this step's saved data. The form stays empty, and stepFourBean stays null, until
        // setView runs on success.
        getInfo();
    }

    /**
     * Keeps mBankType and the visible panel in step with the radio group. Any other checked id
     * leaves both unchanged. Fields already filled in the hidden panel are kept, not cleared.
     */
    @OnRadioGroupCheckedChange({R.id.rg_type})
    public void onCheckChanged(RadioGroup group, int checkId) {
        switch (checkId) {
            case R.id.owner_content:
                mBankType = 1;
                mOtherBankContent.setVisibility(View.GONE);
                mOwnerBankContent.setVisibility(View.VISIBLE);
                break;
            case R.id.other_content:
                mBankType = 2;
                mOtherBankContent.setVisibility(View.VISIBLE);
                mOwnerBankContent.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Routes each bound view. Photo views open the source menu with their slot id, both bank rows
     * open the shared bank list, the download row fetches the sample letter, and the next-step
     * button validates the form before submitting.
     */
    @OnClick({R.id.photo_and_idcard, R.id.card_front, R.id.card_back, R.id.bank_card, R.id.btn_next_step_four,
            R.id.other_photo_and_idcard, R.id.other_card_front, R.id.other_card_back, R.id.other_bank_card,
            R.id.other_download_file, R.id.other_owner_letter, R.id.other_content_bank, R.id.bank_content})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.photo_and_idcard:
                showImageMenu(CODE_PHOTO);
                break;
            case R.id.card_front:
                showImageMenu(CODE_FRONT);
                break;
            case R.id.card_back:
                showImageMenu(CODE_BACK);
                break;
            // Checks run in a fixed order and stop at the first failure with a toast, so the user
            // is told about one missing item at a time. The shared representative fields come
            // first, then those of the chosen account type.
            case R.id.btn_next_step_four:
                String name = mEtName.getText().toString().trim();
                String id   = mEtId.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(this, "请填写法人姓名");
                    return;
                }
                if (TextUtils.isEmpty(id)) {
                    ToastUtil.show(this, "请填写法人身份证号");
                    return;
                }
                if (mPhoto == null) {
                    ToastUtil.show(this, "请上传手持身份证照");
                    return;
                }
                if (mFront == null) {
                    ToastUtil.show(this, "请上传身份证正面照");
                    return;
                }
                if (mBack == null) {
                    ToastUtil.show(this, "请上传身份证背面照");
                    return;
                }
                if (mBankType == 1) { // 法人银行账户
                    String cardNumber = mEtCardNumber.getText().toString();
                    String bankLittle = mEtBankLittle.getText().toString();

                    if (mPhotoCard == null) {
                        ToastUtil.show(this, "请上传法人银行卡照");
                        return;
                    }
                    // NormalUtil.checkBankCard alone decides whether the entered card number is
                    // accepted. Only after it passes is the bank selection checked.
                    if (!NormalUtil.checkBankCard(cardNumber)) {
                        ToastUtil.show(this, "请填写正确银行卡卡号");
                        return;
                    }

                    if (mSelectBank == null) {
                        ToastUtil.show(this, "请选择开户行");
                        return;
                    }

                    if (TextUtils.isEmpty(bankLittle)) {
                        ToastUtil.show(this, "请填写支行名称");
                        return;
                    }

                    // submitAll reads its arguments by position. For the own account they are name
                    // at 0, ID number at 1, card number at 2 and branch name at 3.
                    submitAll(name, id, cardNumber, bankLittle);
                } else { // 委托人银行账户
                    // Entrusted-account values are trimmed before they are checked and sent.
                    String bankcard = mEtOtherCardNumber.getText().toString().trim();
                    String bankLittle = mEtOtherBankLittle.getText().toString().trim();
                    String trustees    = mEtOtherOwner.getText().toString().trim();
                    if (mOtherPhotoPic == null) {
                        ToastUtil.show(mContext, "请上传委托人手持身份证照");
                        return;
                    }
                    if (mOtherPhotoFront == null) {
                        ToastUtil.show(mContext, "请上传委托人身份证正面");
                        return;
                    }
                    if (mOtherPhotoBack == null) {
                        ToastUtil.show(mContext, "请上传委托人身份证背面");
                        return;
                    }

                    if (mOtherPhotoCard == null) {
                        ToastUtil.show(mContext, "请上传委托人银行卡");
                        return;
                    }
                    if (mOtherPhotoLetter == null) {
                        ToastUtil.show(mContext, "请上传法人授权委托书");
                        return;
                    }

                    if (TextUtils.isEmpty(trustees)) {
                        ToastUtil.show(mContext, "请填写委托人姓名");
                        return;
                    }

                    if (!NormalUtil.checkBankCard(bankcard)) {
                        ToastUtil.show(mContext, "请输入正确银行卡卡号");
                        return;
                    }

                    if (mOtherSelectBank == null) {
                        ToastUtil.show(mContext, "请选择开户行");
                        return;
                    }

                    if (TextUtils.isEmpty(bankLittle)) {
                        ToastUtil.show(mContext, "请输入开户支行名称");
                        return;
                    }

                    // Five arguments here against four in the own-account call. The entrusted
                    // person's name sits at index 2, which moves the card number to 3 and the
                    // branch name to 4; submitAll branches on mBankType to read them.
                    submitAll(name, id, trustees, bankcard, bankLittle);
                }
                break;
            case R.id.other_photo_and_idcard:
                showImageMenu(OTHER_CODE_PHOTO);
                break;

            case R.id.other_card_front:
                showImageMenu(OTHER_CODE_FRONT);
                break;

            case R.id.other_card_back:
                showImageMenu(OTHER_CODE_BACK);
                break;

            case R.id.other_bank_card:
                showImageMenu(OTHER_CODE_BANK_CARD);
                break;
            case R.id.other_download_file:
                getDownloadPics();
                break;
            case R.id.other_owner_letter:
                showImageMenu(OTHER_CODE_LETTER);
                break;
            case R.id.other_content_bank:
            case R.id.bank_content:
                // Reuses the cached list when there is one. Otherwise it fetches the list, and
                // showBankList both caches and shows the result. The picked bank goes to whichever
                // account type is active at that moment.
                if (bankBeanList != null && !bankBeanList.isEmpty()) {
                    showBankList(bankBeanList);
                } else {
                    getBankList();
                }
                break;
            case R.id.bank_card:
                showImageMenu(CODE_BANK_CARD);
                break;
        }
    }

    /**
     * First of two chained requests. It looks up a content entry by a fixed code and passes the
     * entry's ContentText to downloadPic as the address to download. The progress dialog opened
     * here is closed either by downloadPic's callbacks or by this request's failure.
     */
    private void getDownloadPics() {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("ContentCode", "6718f16f8c66434a883a42b59ec3206a");

        HttpUtil.getInstance().get(this, "https://api.shop.example/api/Operator/GetContentByContentCode", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A missing ContentText gives an empty string, which downloadPic treats as nothing
                // to download.
                downloadPic(response.optString("ContentText"));
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }

    /**
     * An empty URL ends the flow by closing the dialog. Otherwise the file is downloaded into the
     * external cache directory; if a file of that name already exists, the new one is renamed
     * rather than overwritten.
     */
    private void downloadPic(String url) {
        if (!TextUtils.isEmpty(url)) {
            RequestListener<File> picRequest = new RequestListener<File>() {
                @Override
                public void onSuccess(int statusCode, File response) {
                    closeProgressDialog();
                    try {
                        // Copies the downloaded file into the device's image store with a
                        // timestamp title. If the file is missing, the exception is only logged
                        // and the success dialog still appears.
                        MediaStore.Images.Media.insertImage(getContentResolver(), response.getAbsolutePath(), System.currentTimeMillis()+".jpg", "示例集团法人委托协议");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    showDownloadSuccess();
                }

                @Override
                public void onFailed(int errorcode, Throwable throwable, File response) {
                    closeProgressDialog();
                }
            };
            // The download target directory is created first if it does not exist yet.
            File filePath = new File(getExternalCacheDir().getAbsolutePath());
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            picRequest.setFile(filePath);
            picRequest.setType(RequestListener.DataType.FILE);
            picRequest.setRenameIfExists(true);
            HttpUtil.getInstance().download(this, url, picRequest);
        } else {
            closeProgressDialog();
        }
    }

    /**
     * Tells the user to look for the letter in the photo album. Its single button only dismisses
     * it.
     */
    private void showDownloadSuccess() {
        final NormalDialog dialog = new NormalDialog(this, "委托书下载成功，请到手机相册中查看", R.string.notify);
        dialog.setPositiveButton(R.string.sure, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Record from getInfo, set only by setView. submitAll dereferences it for OrgCode and CardId,
     * so it must be set before any submit.
     */
    StepFourBean stepFourBean;
    // 全部数据提交
    private void submitAll(String... params) {
        // The caller has already checked every picture and bank field read here for the active
        // account type, so none of them is null at this point.
        showProgressDialog(false, true);
        RequestParams requestParams = new RequestParams();
        requestParams.put("OrgCode", stepFourBean.OrgCode);
        requestParams.put("LegalName", params[0]);
        requestParams.put("LegalIdNo", params[1]);
        requestParams.put("CardType", mBankType);
        requestParams.put("CardId", stepFourBean.CardId);
        requestParams.put("LegalIdPicId", mPhoto.PictureId);
        requestParams.put("LegalIdFrontPicId", mFront.PictureId);
        requestParams.put("LegalIdBackPicId", mBack.PictureId);
        // Only the active account type's pictures and bank details are sent. Values filled in the
        // other panel are left out of the request even when they are set.
        if (mBankType == 1) {
            requestParams.put("BankPicId", mPhotoCard.PictureId);
            requestParams.put("BankNo", params[2]);
            requestParams.put("BankCode", mSelectBank.Code);
            requestParams.put("BankName", mSelectBank.Name);
            requestParams.put("BankSubName", params[3]);
        } else {
            requestParams.put("IdPicId", mOtherPhotoPic.PictureId);
            requestParams.put("IdFrontPicId", mOtherPhotoFront.PictureId);
            requestParams.put("IdBackPicId", mOtherPhotoBack.PictureId);
            requestParams.put("BankPicId", mOtherPhotoCard.PictureId);
            requestParams.put("AttorneyPicId", mOtherPhotoLetter.PictureId);
            requestParams.put("AttorneyName", params[2]);
            requestParams.put("BankNo", params[3]);
            requestParams.put("BankCode", mOtherSelectBank.Code);
            requestParams.put("BankName", mOtherSelectBank.Name);
            requestParams.put("BankSubName", params[4]);
        }

        // Posts the whole step in one request.
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/OrgAuth/SaveOrg4", requestParams, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // On success the shared profile's OrgStatus is set to 2 locally and the finish
                // screen opens. This screen then closes, so going back does not return to the
                // form.
                Constant.mineBean.OrgStatus = 2;
                startActivity(new Intent(mContext, ApplyBusinessFinishActivity.class));
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                // On failure only the dialog closes. The form keeps its contents, so the user can
                // submit again.
                closeProgressDialog();
            }
        });
    }

    /**
     * The keys written here must match those read back in addViewIntoContent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageTemp", imageTemp);
        outState.putInt("REQUEST_CODE", REQUEST_CODE);
    }

    /**
     * Records the slot before the menu opens, because uploadPic later reads REQUEST_CODE to decide
     * where the picture goes. Dismissing the menu without a choice still leaves this slot recorded
     * until the next call.
     */
    private void showImageMenu(int requestCode) {
        REQUEST_CODE = requestCode;
        final ButtomMenu menu = new ButtomMenu(this);
        menu.setMenu(R.array.pic_select_array);
        menu.setOnItemClickListener(new ButtomMenu.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                menu.dismiss();
                switch (position) {
                    // The camera writes to a new timestamped file in the external cache, and the
                    // file is shared through FileProvider. CODE_FRONT is passed as the request
                    // code to mean "camera", whatever slot was chosen.
                    case 0://拍照
                        //1.定义存储图片的位置
                        imageTemp = getExternalCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                        //2.定义Action和intent
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        //3.指定图片位置
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, Constant.FILE_PROVIDER, new File(imageTemp)));
                        //4.激活相机
                        startActivityForResult(intent, CODE_FRONT);
                        break;
                    // Position 1 opens the gallery flow, which may first ask for storage
                    // permission.
                    case 1:
                        choosePicture();
                        break;
                }
            }
        });
        menu.show();
    }

    /**
     * 调用系统相册选择图片
     */
    private void choosePicture() {
        // On API 16 and above without read-storage permission, it asks for that permission with
        // request code 2000 and returns. onRequestPermissionsResult calls back here once the
        // permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请读取存储权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2000);
        } else {
            // Opens a chooser for any openable image. CODE_BACK is the request code that means
            // "gallery", whatever the slot.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, "选择照片"), CODE_BACK);
        }
    }

    /**
     * Only request code 2000 is handled here; a denial does nothing. REQUEST_CODE still holds the
     * slot chosen before the prompt, so the retried gallery pick fills that same slot. Other codes
     * go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2000: //从相册选取图片权限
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
        // Cancelled or failed results are dropped without a message.
        if (resultCode == Activity.RESULT_OK) {
            // requestCode tells where the image came from (CODE_FRONT for camera, CODE_BACK for
            // gallery), not which slot it is for.
            switch (requestCode) {
                case CODE_FRONT:
                    // The camera result carries no data, so the picture is read from the path
                    // chosen in showImageMenu. After recreation, that path comes from the saved
                    // state.
                    File file = new File(imageTemp);
                    if (file.exists()) {
                        uploadPic(file);
                    } else {
                        ToastUtil.show(mContext, "无法获取图片");
                    }
                    break;
                case CODE_BACK:
                    Uri uri = data.getData();
                    if (uri == null) {
                        ToastUtil.show(mContext, "无法获取图片");
                        return;
                    }
                    // FileUtils.getPath turns the returned content URI into a file path. If no
                    // file exists at that path, nothing is uploaded and no message is shown.
                    String realPath = FileUtils.getPath(this, uri);
                    File imgFile = new File(realPath);
                    if (imgFile.exists()) {
                        uploadPic(imgFile);
                    }
                    break;
            }
        }
    }

    /**
     * Compresses the file with Compressor to fit within 800 pixels wide and 1280 high before
     * uploading. If compression throws IOException, the dialog closes, a toast reports the failure
     * and nothing is sent.
     */
    private void uploadPic(File picFile) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        try {
            params.put("file", new Compressor(this).setMaxHeight(1280)
                    .setMaxWidth(800).compressToFile(picFile));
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
                // The response becomes a PictureBean. Its PictureId is what submitAll later sends,
                // and its PictureUrl is used for the preview.
                PictureBean picBean = new Gson().fromJson(response.toString(), new TypeToken<PictureBean>() {
                }.getType());

                // REQUEST_CODE is read when the response arrives, not when the upload started.
                // Each preview URL is the picture URL followed by the picture_size resource
                // formatted with 240 and 360; setView formats the same resource with 240 and 260.
                switch (REQUEST_CODE) {
                    case CODE_PHOTO:
                        mCardPeoplePhoto.setImageURI(picBean.PictureUrl + getString(R.string.picture_size, 240, 360));
                        mPhoto = picBean;
                        break;
                    case CODE_FRONT:
                        mIvFont.setImageURI(picBean.PictureUrl + getString(R.string.picture_size, 240, 360));
                        mFront = picBean;
                        break;
                    case CODE_BACK:
                        mIvBack.setImageURI(picBean.PictureUrl + getString(R.string.picture_size, 240, 360));
                        mBack = picBean;
                        break;
                    case CODE_BANK_CARD:
                        mBankCard.setImageURI(picBean.PictureUrl + getString(R.string.picture_size, 240, 360));
                        mPhotoCard = picBean;
                        break;
                    case OTHER_CODE_PHOTO:
                        mOtherPhotoPic = picBean;
                        mOtherPhoto.setImageURI(picBean.PictureUrl + getString(R.string.picture_size, 240, 360));
                        break;
                    case OTHER_CODE_FRONT:
                        mOtherPhotoFront = picBean;
                        mOtherCardFront.setImageURI(picBean.PictureUrl + getString(R.string.picture_size, 240, 360));
                        break;
                    case OTHER_CODE_BACK:
                        mOtherPhotoBack = picBean;
                        mOtherCardBack.setImageURI(picBean.PictureUrl + getString(R.string.picture_size, 240, 360));
                        break;
                    case OTHER_CODE_BANK_CARD:
                        mOtherPhotoCard = picBean;
                        mOtherBankCard.setImageURI(picBean.PictureUrl + getString(R.string.picture_size, 240, 360));
                        break;
                    case OTHER_CODE_LETTER:
                        mOtherPhotoLetter = picBean;
                        mOtherOwnerLetter.setImageURI(picBean.PictureUrl + getString(R.string.picture_size, 240, 360));
                        break;
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                // On failure the slot keeps its earlier picture, if it had one.
                closeProgressDialog();
            }
        });
    }

    /**
     * Fetches the bank names filed under a fixed category code. The Data array is parsed into
     * BankBean entries and passed to showBankList.
     */
    private void getBankList() {
        showProgressDialog(true, true);
        RequestParams params = new RequestParams();
        params.put("CategoryCode", "819d6429fb76a39164bda0264f7f8c55");
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/Operator/GetContentTextListByCategoryCode", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                List<BankBean> list = new Gson().fromJson(response.optJSONArray("Data").toString(), new TypeToken<List<BankBean>>() {
                }.getType());
                showBankList(list);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }

    /**
     * A null or empty list does nothing and leaves the cache unchanged. Otherwise the list becomes
     * the cache and its names fill the picker in the same order, so a picked position indexes
     * straight back into the cache; for example, position 2 selects the third bank.
     */
    private void showBankList(List<BankBean> list) {
        if (list != null && list.size() > 0) {
            bankBeanList = list;
            String[] strs = new String[list.size()];
            for (int i = 0; i < list.size(); i ++) {
                strs[i] = list.get(i).Name;
            }
            ListSelectView listSelectView = new ListSelectView(this, strs);
            listSelectView.setOnSelectedListener(new ListSelectView.OnSelectedListener() {
                @Override
                public void onSelected(int position, String value) {
                    // mBankType is read at selection time, so the chosen bank goes to the account
                    // type whose panel is showing then.
                    if (mBankType == 1) {
                        mSelectBank = bankBeanList.get(position);
                        mOpenBank.setText(mSelectBank.Name);
                    } else {
                        mOtherSelectBank = bankBeanList.get(position);
                        mOtherOpenBank.setText(mOtherSelectBank.Name);
                    }
                }
            });
            listSelectView.show();
        }
    }

    /**
     * Loads this step's saved data behind a full-screen progress view. On failure it shows a
     * failed view, and tapping that view calls getInfo again, as many times as needed.
     */
    private void getInfo() {
        showProgress(false);
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/OrgAuth/GetOrgInfo4", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                StepFourBean bean = new Gson().fromJson(response.toString(), new TypeToken<StepFourBean>() {
                }.getType());
                setView(bean);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getInfo();
                    }
                });
            }
        });
    }

    /**
     * Prefills the form from the server record and keeps the record for submitAll. A null bean
     * changes nothing, and stepFourBean stays as it was.
     */
    private void setView(StepFourBean bean) {
        if (bean != null) {
            stepFourBean = bean;
            // Status 4 with at least one audit message shows every message, each followed by a
            // newline. For example, messages A and B are shown as "A\nB\n".
            if (bean.Status == 4 && bean.AuditMessages != null && bean.AuditMessages.size() > 0) {
                StringBuilder err = new StringBuilder();
                for (String s : bean.AuditMessages) {
                    err.append(s+"\n");
                }
                mTvError.setText(err.toString());
                mTvError.setVisibility(View.VISIBLE);
            }

            mEtName.setText(bean.LegalName);
            mEtId.setText(bean.LegalIdNo);
            // A picture from the server counts as already uploaded, so its check in onClick passes
            // without a new upload.
            if (bean.LegalIdPic != null) {
                mPhoto = bean.LegalIdPic;
                mCardPeoplePhoto.setImageURI(bean.LegalIdPic.PictureUrl + getString(R.string.picture_size, 240, 260));
            }
            if (bean.LegalIdFrontPic != null) {
                mFront = bean.LegalIdFrontPic;
                mIvFont.setImageURI(bean.LegalIdFrontPic.PictureUrl + getString(R.string.picture_size, 240, 260));
            }
            if (bean.LegalIdBackPic != null) {
                mBack = bean.LegalIdBackPic;
                mIvBack.setImageURI(bean.LegalIdBackPic.PictureUrl + getString(R.string.picture_size, 240, 260));
            }

            // mBankType follows CardType. A value of 1 fills the own-account panel; any other
            // value fills the entrusted panel.
            mBankType = bean.CardType;
            if (bean.CardType == 1) {
                if (bean.BankPic != null) {
                    mPhotoCard = bean.BankPic;
                    mBankCard.setImageURI(bean.BankPic.PictureUrl + getString(R.string.picture_size, 240, 260));
                }
                mEtCardNumber.setText(bean.BankNo);
                if (!TextUtils.isEmpty(bean.BankName)) {
                    // A bank is rebuilt from the stored name and code only when a name is present.
                    // Otherwise the user must pick a bank again before submitting.
                    mSelectBank = new BankBean();
                    mSelectBank.Name = bean.BankName;
                    mSelectBank.Code = bean.BankCode;
                    mOpenBank.setText(bean.BankName);
                }
                mEtBankLittle.setText(bean.BankSubName);
            } else {
                // The radio is checked and both panels are set here as well, so the screen matches
                // the mBankType just copied from the record.
                mOtherRadio.setChecked(true);
                mOtherBankContent.setVisibility(View.VISIBLE);
                mOwnerBankContent.setVisibility(View.GONE);
                if (bean.IdPic != null) {
                    mOtherPhotoPic = bean.IdPic;
                    mOtherPhoto.setImageURI(bean.IdPic.PictureUrl + getString(R.string.picture_size, 240, 260));
                }

                if (bean.IdFrontPic != null) {
                    mOtherPhotoFront = bean.IdFrontPic;
                    mOtherCardFront.setImageURI(bean.IdFrontPic.PictureUrl + getString(R.string.picture_size, 240, 260));
                }

                if (bean.IdBackPic != null) {
                    mOtherPhotoBack = bean.IdBackPic;
                    mOtherCardBack.setImageURI(bean.IdBackPic.PictureUrl + getString(R.string.picture_size, 240, 260));
                }

                if (bean.BankPic != null) {
                    mOtherPhotoCard = bean.BankPic;
                    mOtherBankCard.setImageURI(bean.BankPic.PictureUrl + getString(R.string.picture_size, 240, 260));
                }

                if (bean.AttorneyPic != null) {
                    mOtherPhotoLetter = bean.AttorneyPic;
                    mOtherOwnerLetter.setImageURI(bean.AttorneyPic.PictureUrl + getString(R.string.picture_size, 240, 260));
                }

                mEtOtherOwner.setText(bean.AttorneyName);

                // The entrusted panel reuses the record's BankPic, BankNo, BankName, BankCode and
                // BankSubName, the same fields the own-account branch reads.
                mEtOtherCardNumber.setText(bean.BankNo);
                if (!TextUtils.isEmpty(bean.BankName)) {
                    mOtherSelectBank = new BankBean();
                    mOtherSelectBank.Name = bean.BankName;
                    mOtherSelectBank.Code = bean.BankCode;
                    mOtherOpenBank.setText(bean.BankName);
                }
                mEtOtherBankLittle.setText(bean.BankSubName);
            }
        }
    }

}
