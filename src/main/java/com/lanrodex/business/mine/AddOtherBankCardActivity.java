/*
 * Lets the user add a bank card for a delegate, or view a saved one, on a single screen. A CardId
 * extra switches it to a read-only detail mode: the detail is fetched, the form is filled and
 * every tap is ignored. Otherwise the user fills five image slots by camera or gallery. Each image
 * is compressed and uploaded, and the returned PictureBean is stored in the slot named by
 * REQUEST_CODE. The user also picks a bank from a lazily fetched, cached list and requests an SMS
 * code, which starts a handler-driven countdown; submit checks every field and posts the card.
 */
package com.lanrodex.business.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.content.FileProvider;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NormalUtil;
import com.android.library.util.ToastUtil;
import com.android.library.view.NormalDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.R;
import com.lanrodex.business.unionbusiness.BankCardBean;
import com.lanrodex.business.unionbusiness.PictureBean;
import com.lanrodex.business.util.ButtomMenu;
import com.lanrodex.business.util.FileUtils;
import com.lanrodex.business.util.ListSelectView;
import com.lanrodex.business.util.SharedUtil;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class AddOtherBankCardActivity extends BaseActivity{

    /**
     * Slot identifiers for the five images. They are kept in REQUEST_CODE and matched in
     * uploadPic; only CODE_FRONT is also passed to startActivityForResult, as the request code of
     * every camera capture.
     */
    private final int CODE_PHOTO = 1000;
    private final int CODE_FRONT = 1001;
    private final int CODE_BACK = 1002;
    private final int CODE_BANK_CARD = 1003;
    private final int CODE_LETTER = 1004;

    @ViewInject(R.id.other_photo_and_idcard)
    SimpleDraweeView mPhoto;
    @ViewInject(R.id.other_card_front)
    SimpleDraweeView mCardFront;
    @ViewInject(R.id.other_card_back)
    SimpleDraweeView mCardBack;
    @ViewInject(R.id.other_bank_card)
    SimpleDraweeView mBankCard;
    @ViewInject(R.id.other_owner_letter)
    SimpleDraweeView mOwnerLetter;

    @ViewInject(R.id.other_et_bank_card_number)
    EditText mEtCardNumber;
    @ViewInject(R.id.other_open_bank)
    TextView mOpenBank;
    @ViewInject(R.id.other_et_open_bank_little)
    EditText mEtBankLittle;
    @ViewInject(R.id.other_et_bank_card_user_name)
    EditText mEtOwner;
    @ViewInject(R.id.other_edit_code)
    EditText mEtCode;

    @ViewInject(R.id.other_btn_get_code)
    Button mBtnCode;
    @ViewInject(R.id.other_btn_submit_bank_card)
    Button mBtnSubmit;
    @ViewInject(R.id.other_download_file)
    Button mBtnDownload;

    @ViewInject(R.id.other_tips_code)
    TextView mCodeTip;
    @ViewInject(R.id.other_code_content)
    View mCodeContent;

    /**
     * imageTemp is the file the camera app writes into, read back in onActivityResult;
     * REQUEST_CODE is the slot chosen last in showImageMenu, and an upload's result lands in
     * whatever slot it holds when the response arrives.
     */
    private String imageTemp;
    private int REQUEST_CODE;
    /**
     * Each stays null until its upload succeeds; submit requires all five, and saveBank reads
     * their PictureId.
     */
    private PictureBean mPhotoPic;
    private PictureBean mPhotoFront;
    private PictureBean mPhotoBack;
    private PictureBean mPhotoCard;
    private PictureBean mPhotoLetter;

    /**
     * -1 means add mode; any other value is detail mode, in which onClick returns at once.
     */
    private long mCardId = -1;

    /**
     * Inflates the layout and restores the camera state, then picks the mode from the CardId
     * extra. With an id, it hides the code, submit and download controls and loads the card;
     * without one, it shows the masked stored USER_NAME that the code will be sent to.
     */
    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_other_bank_card);
        // The camera may run while this screen is recreated, so its path and the slot come back.
        if(savedInstanceState!=null){
            imageTemp = savedInstanceState.getString("imageTemp");
            REQUEST_CODE = savedInstanceState.getInt("REQUEST_CODE");
        }
        // The extra is read with default -1, so a card id of -1 would open the add form.
        if(getIntent().getLongExtra("CardId",-1)!=-1){
            setTitle("银行卡详情");
            mBtnSubmit.setVisibility(View.GONE);
            mCodeTip.setVisibility(View.GONE);
            mBtnCode.setVisibility(View.GONE);
            mCodeContent.setVisibility(View.GONE);
            mBtnDownload.setVisibility(View.GONE);

            mCardId = getIntent().getLongExtra("CardId",-1);
            getBankInfo(mCardId);
        }else {
            setTitle("添加委托人银行卡");
            // The number comes from the stored USER_NAME, with an empty string if none is stored,
            // and NormalUtil.hidePhone masks it.
            mCodeTip.setText("请用"+ NormalUtil.hidePhone(SharedUtil.getInstance(this).getString(Constant.USER_NAME,""))+"获取验证码");
        }
    }

    /**
     * GETs the detail for the card id, parses the whole response body into a BankCardBean with
     * Gson and hands it to setView; on failure it only closes the progress view, leaving the form
     * empty.
     */
    private void getBankInfo(long cardId){
        showProgress(false);
        RequestParams params = new RequestParams();
        params.put("CardId",cardId);
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/OrgBank/GetBankAccountDetail", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                BankCardBean bankCardBean = new Gson().fromJson(response.toString(), new TypeToken<BankCardBean>() {
                }.getType());
                setView(bankCardBean);
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {
                closeProgress();
            }
        });
    }

    /**
     * Every image URL gets the picture_size suffix formatted with 240 and 260, while uploads in
     * uploadPic use 240 and 360. The card number and branch fields are disabled; the owner field
     * is filled but stays editable.
     */
    private void setView(BankCardBean bankCardBean){
        if (bankCardBean == null) return;
        mPhoto.setImageURI(bankCardBean.IdPicUrl+getString(R.string.picture_size,240,260));
        mCardFront.setImageURI(bankCardBean.IdFrontPicUrl+getString(R.string.picture_size,240,260));
        mCardBack.setImageURI(bankCardBean.IdBackPicUrl+getString(R.string.picture_size,240,260));
        mBankCard.setImageURI(bankCardBean.CardPicUrl+getString(R.string.picture_size,240,260));
        mOwnerLetter.setImageURI(bankCardBean.AttorneyPicUrl+getString(R.string.picture_size,240,260));

        mEtCardNumber.setText(bankCardBean.BankNo);
        mEtCardNumber.setEnabled(false);
        mOpenBank.setText(bankCardBean.BankName);
        mEtBankLittle.setText(bankCardBean.BankSubName);
        mEtBankLittle.setEnabled(false);
        mEtOwner.setText(bankCardBean.OwnerName);
    }

    /**
     * Fetches the banks for a fixed category code, parses the response's Data array into BankBean
     * objects and passes them to showBankList.
     */
    private void getBankList(){
        showProgressDialog(true,true);
        RequestParams params = new RequestParams();
        params.put("CategoryCode","819d6429fb76a39164bda0264f7f8c55");
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/Operator/GetContentTextListByCategoryCode", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                List<BankBean> list = new Gson().fromJson(response.optJSONArray("Data").toString(), new TypeToken<List<BankBean>>(){}.getType());
                showBankList(list);
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {
                closeProgressDialog();
            }
        });
    }

    /**
     * Cache of the last non-empty bank list; onClick reuses it, so the list request repeats only
     * until one list has been received.
     */
    List<BankBean> bankBeanList;
    /**
     * Builds the name array in the same order as the list, so the position reported by
     * ListSelectView indexes bankBeanList directly. A null or empty list returns without caching
     * or showing anything.
     */
    private void showBankList(List<BankBean> beanList){
        if(beanList==null || beanList.size()<=0) return;
        bankBeanList = beanList;
        String[] strings = new String[beanList.size()];
        for (int i=0;i<beanList.size();i++){
            strings[i] = beanList.get(i).Name;
        }
        ListSelectView listSelectView = new ListSelectView(this,strings);
        listSelectView.setOnSelectedListener(new ListSelectView.OnSelectedListener() {
            @Override
            public void onSelected(int position, String select) {
                // Example: picking the third name gives position 2, so bankBeanList.get(2) becomes
                // the selection, and saveBank sends its Code and Name.
                mSelectBank = bankBeanList.get(position);
                mOpenBank.setText(mSelectBank.Name);
            }
        });
        listSelectView.show();
    }

    /**
     * Null until the user picks a bank; submit stops with a toast while it is null.
     */
    private BankBean mSelectBank;
    /**
     * Routes taps. Each image view opens the source menu with its slot id, the bank row loads or
     * reuses the list, and the buttons request a code, submit or download the form.
     */
    @OnClick({R.id.other_photo_and_idcard, R.id.other_card_front, R.id.other_card_back, R.id.other_bank_card, R.id.other_owner_letter
            , R.id.other_content_bank, R.id.other_btn_get_code, R.id.other_btn_submit_bank_card,R.id.other_download_file})
    private void onClick(View view){
        // In detail mode every tap is dropped here, including taps on the controls hidden in
        // addViewIntoContent.
        if(mCardId!=-1) return;
        switch (view.getId()){
            case R.id.other_photo_and_idcard:
                showImageMenu(CODE_PHOTO);
                break;
            case R.id.other_card_front:
                showImageMenu(CODE_FRONT);
                break;
            case R.id.other_card_back:
                showImageMenu(CODE_BACK);
                break;
            case R.id.other_bank_card:
                showImageMenu(CODE_BANK_CARD);
                break;
            case R.id.other_owner_letter:
                showImageMenu(CODE_LETTER);
                break;
            case R.id.other_content_bank:
                if(bankBeanList == null || bankBeanList.isEmpty()){
                    getBankList();
                }else {
                    showBankList(bankBeanList);
                }
                break;
            case R.id.other_btn_get_code:
                getCode();
                break;
            case R.id.other_btn_submit_bank_card:
                String card = mEtCardNumber.getText().toString().trim();
                String subBanck = mEtBankLittle.getText().toString().trim();
                String code = mEtCode.getText().toString().trim();
                String owner = mEtOwner.getText().toString().trim();

                // Checks run in a fixed order and stop at the first failure with a toast: the five
                // images, owner name, card number via NormalUtil.checkBankCard, bank choice,
                // branch name, then code. saveBank runs only when all of them pass.
                if(mPhotoPic==null){
                    ToastUtil.show(mContext,"请上传手持身份证照");
                    return;
                }
                if(mPhotoFront==null){
                    ToastUtil.show(mContext,"请上传身份证正面");
                    return;
                }
                if(mPhotoBack==null){
                    ToastUtil.show(mContext,"请上传身份证背面");
                    return;
                }
                if(mPhotoCard==null){
                    ToastUtil.show(mContext,"请上传银行卡");
                    return;
                }
                if(mPhotoLetter==null){
                    ToastUtil.show(mContext,"请上传法人授权委托书");
                    return;
                }
                if(TextUtils.isEmpty(owner)){
                    ToastUtil.show(mContext,"请填写委托人姓名");
                    return;
                }
                if(!NormalUtil.checkBankCard(card)){
                    ToastUtil.show(mContext,"请输入正确银行卡卡号");
                    return;
                }
                if(mSelectBank == null){
                    ToastUtil.show(mContext,"请选择开户行");
                    return;
                }
                if(TextUtils.isEmpty(subBanck)){
                    ToastUtil.show(mContext,"请输入开户支行名称");
                    return;
                }
                if(TextUtils.isEmpty(code)){
                    ToastUtil.show(mContext,"请输入验证码");
                    return;
                }
                saveBank(card,subBanck,code,owner);
                break;
            case R.id.other_download_file:
                getDownloadPics();
                break;
        }
    }

    /**
     * Works in two steps: it fetches content by a fixed code and treats its ContentText as the
     * file URL for downloadPic. The progress dialog stays open across both steps, and downloadPic
     * closes it.
     */
    private void getDownloadPics() {
        showProgressDialog(false,true);
        RequestParams params = new RequestParams();
        params.put("ContentCode","6718f16f8c66434a883a42b59ec3206a");
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/Operator/GetContentByContentCode", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // optString yields an empty string when ContentText is absent, which downloadPic
                // handles by just closing the dialog.
                downloadPic(response.optString("ContentText"));
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {
                closeProgressDialog();
            }
        });
    }

    /**
     * Downloads the file into the external cache directory, renaming it if the name is taken. It
     * then inserts the file into the MediaStore images collection under a timestamp title so it
     * shows up in the gallery, and shows the success dialog. A FileNotFoundException from the
     * insert is printed, and the dialog is still shown.
     */
    private void downloadPic(String url) {
        if(!TextUtils.isEmpty(url)){
            RequestListener<File> requestListener = new RequestListener<File>() {
                @Override
                public void onSuccess(int statusCode, File response) {
                    closeProgressDialog();
                    try {
                        MediaStore.Images.Media.insertImage(getContentResolver(), response.getAbsolutePath(), System.currentTimeMillis()+".jpg", "示例企业法人委托协议");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    showDownloadSuccess();
                }

                @Override
                public void onFailed(int errorcode, Throwable error, File response) {
                    closeProgressDialog();
                }
            };
            // The directory is created if missing so the download has a place to write.
            File file = new File(getExternalCacheDir().getAbsolutePath());
            if(!file.exists()){
                file.mkdirs();
            }
            requestListener.setFile(file);
            requestListener.setType(RequestListener.DataType.FILE);
            requestListener.setRenameIfExists(true);
            HttpUtil.getInstance().download(this,url,requestListener);
        }else{
            closeProgressDialog();
        }
    }

    /**
     * A one-button notice whose only action is to dismiss itself.
     */
    private void showDownloadSuccess(){
        NormalDialog dialog = new NormalDialog(this,"委托书下载成功，请到手机相册中查看",R.string.notify);
        dialog.setPositiveButton(R.string.sure, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts the card with CardType fixed at 2, the five picture ids, the typed fields and the
     * selected bank's code and name. The caller must have checked that all five pictures and
     * mSelectBank are non-null. On success it returns RESULT_OK and closes the screen; on failure
     * it only closes the dialog, so the user can submit again.
     */
    private void saveBank(String card, String subBank, String code,String owner){
        showProgressDialog(false,true);
        RequestParams params = new RequestParams();
        params.put("CardType",2);
        params.put("IdPicId",mPhotoPic.PictureId);
        params.put("IdFrontPicId",mPhotoFront.PictureId);
        params.put("IdBackPicId",mPhotoBack.PictureId);
        params.put("BankPicId",mPhotoCard.PictureId);
        params.put("AttorneyPicId",mPhotoLetter.PictureId);
        params.put("BankNo",card);
        params.put("BankCode",mSelectBank.Code);
        params.put("BankName",mSelectBank.Name);
        params.put("BankSubName",subBank);
        params.put("Code",code);
        params.put("OwnerName",owner);
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/OrgBank/SaveBankAccount", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {
                closeProgressDialog();
            }
        });
    }

    /**
     * Asks for an SMS code with Type 3 for the stored USER_NAME. The countdown starts only after a
     * successful request: time resets to 60, the button is disabled and the first tick is sent at
     * once.
     */
    private void getCode(){
        showProgress(false,true);
        RequestParams params = new RequestParams();
        params.put("Phone",SharedUtil.getInstance(this).getString(Constant.USER_NAME,""));
        params.put("Type",3);
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/Common/GetSmsCode", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                time = MAX_TIME;
                mBtnCode.setEnabled(false);
                mHandler.sendEmptyMessage(TIME_COUNT);
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {
                closeProgress();
            }
        });
    }

    /**
     * time holds the seconds left; TIME_COUNT is the message id the handler counts down on.
     */
    private final int MAX_TIME = 60;
    private int time = MAX_TIME;
    private final int TIME_COUNT = 1000;
    /**
     * Each tick decrements time. While time stays above zero, the button shows the count and the
     * next tick is scheduled 1000 ms later; at zero, the label is restored and the button
     * re-enabled. Example: the immediate first tick shows 59, and time reaches 0 about 59 seconds
     * after the request succeeded.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case TIME_COUNT:
                    time--;
                    if(time <= 0){
                        mBtnCode.setText("获取验证码");
                        mBtnCode.setEnabled(true);
                        mHandler.removeMessages(TIME_COUNT);
                    }else {
                        mBtnCode.setText("重新获取("+time+")");
                        mHandler.sendEmptyMessageDelayed(TIME_COUNT,1000);
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped when the screen is destroyed, so the handler does not update
        // the button of a closed screen.
        mHandler.removeMessages(TIME_COUNT);
    }

    /**
     * The slot is stored before the menu opens, so the later upload knows which image it fills.
     * Position 0 opens the camera, position 1 the gallery, and any other position does nothing.
     */
    private void showImageMenu(int code){
        REQUEST_CODE = code;
        final ButtomMenu menu = new ButtomMenu(this);
        menu.setMenu(R.array.pic_select_array);
        menu.setOnItemClickListener(new ButtomMenu.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                menu.dismiss();
                switch (position){
                    case 0:
                        // A timestamped JPEG path in the external cache, exposed to the camera app
                        // through FileProvider with the Constant.FILE_PROVIDER authority; the
                        // result arrives under CODE_FRONT whatever the slot is.
                        imageTemp = getExternalCacheDir().getAbsolutePath()+"/"+ System.currentTimeMillis()+".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, Constant.FILE_PROVIDER, new File(imageTemp)));
                        startActivityForResult(intent, CODE_FRONT);
                        break;
                    case 1:
                        choosePicture();
                        break;
                    default:
                        break;
                }
            }
        });
        menu.show();
    }

    /**
     * Saves the camera path and slot so they survive recreation while another app is in front;
     * addViewIntoContent reads them back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageTemp",imageTemp);
        outState.putInt("REQUEST_CODE",REQUEST_CODE);
    }

    /**
     * Request code of the gallery picker. Its value equals CODE_BACK, but the target slot comes
     * from REQUEST_CODE, not from this code.
     */
    private final int IMAGE_CODE = 1002;
    /**
     * On API 16 and later, a missing read permission is requested with code 2000 and the method
     * returns; onRequestPermissionsResult calls it again once the permission is granted. It then
     * opens a chooser for any openable image.
     */
    private void choosePicture(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if(ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},2000);
                return;
            }
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "选择照片"),IMAGE_CODE);
    }

    /**
     * Only request 2000 is handled here: a first result of granted retries choosePicture, and a
     * denial does nothing. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 2000:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    choosePicture();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancelled capture, are ignored. A camera result
     * uploads the file at imageTemp if it exists; a gallery URI is turned into a path by
     * FileUtils.getPath and uploaded only if that file exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode!= RESULT_OK) return;
        switch (requestCode){
            case CODE_FRONT:
                File file = new File(imageTemp);
                if(file.exists()){
                    uploadPic(file);
                }else{
                    ToastUtil.show(mContext,"无法获取图片");
                }
                break;
            case IMAGE_CODE:
                Uri uri = data.getData();
                if(uri==null){
                    ToastUtil.show(mContext,"无法获取图片");
                    return;
                }
                String path = FileUtils.getPath(this,uri);
                File imageFile = new File(path);
                if(imageFile.exists()){
                    uploadPic(imageFile);
                }
                break;
        }
    }

    /**
     * Compresses the image to at most 800 by 1280 with Compressor and posts it as "file". If
     * compression throws IOException, the method closes the dialog, shows a toast and stops. On
     * success it parses a PictureBean and stores it in the slot named by REQUEST_CODE, previewing
     * it with the 240 by 360 suffix; a failed upload keeps the slot's earlier value.
     */
    private void uploadPic(File file){
        showProgressDialog(false,true);
        RequestParams params = new RequestParams();
        try {
            params.put("file", new Compressor(this)
                    .setMaxHeight(1280)
                    .setMaxWidth(800)
                    .compressToFile(file));
        } catch (IOException e) {
            e.printStackTrace();
            closeProgressDialog();
            ToastUtil.show(mContext,"图片处理失败");
            return;
        }
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/Picture/Upload", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                PictureBean pictureBean = new Gson().fromJson(response.toString(), new TypeToken<PictureBean>(){}.getType());
                // Example: tapping the bank card image sets REQUEST_CODE to 1003, so the response
                // fills mPhotoCard and the mBankCard preview.
                switch (REQUEST_CODE){
                    case CODE_PHOTO:
                        mPhotoPic = pictureBean;
                        mPhoto.setImageURI(pictureBean.PictureUrl+getString(R.string.picture_size,240,360));
                        break;
                    case CODE_FRONT:
                        mPhotoFront = pictureBean;
                        mCardFront.setImageURI(pictureBean.PictureUrl+getString(R.string.picture_size,240,360));
                        break;
                    case CODE_BACK:
                        mPhotoBack = pictureBean;
                        mCardBack.setImageURI(pictureBean.PictureUrl+getString(R.string.picture_size,240,360));
                        break;
                    case CODE_BANK_CARD:
                        mPhotoCard = pictureBean;
                        mBankCard.setImageURI(pictureBean.PictureUrl+getString(R.string.picture_size,240,360));
                        break;
                    case CODE_LETTER:
                        mPhotoLetter = pictureBean;
                        mOwnerLetter.setImageURI(pictureBean.PictureUrl+getString(R.string.picture_size,240,360));
                        break;
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {
                closeProgressDialog();
            }
        });
    }
}
