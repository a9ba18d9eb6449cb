/*
 * Lets the user add a legal-person bank card, or view a saved one read-only when started with a
 * "CardId" extra other than -1. In add mode, a card photo comes from the camera or gallery through
 * onActivityResult into uploadPic, which compresses and posts it and keeps the returned
 * PictureBean in mPhotoCard. The bank list is fetched once and cached in bankBeanList, and the
 * user's pick is kept in mSelectBank. A successful SMS-code request starts a countdown that
 * mHandler drives one message per second. Submit checks each field in turn before saveBank posts
 * everything and finishes the screen with RESULT_OK.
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
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class AddOwnerBankCardActivity extends BaseActivity {
    /**
     * Slot value that showImageMenu stores in REQUEST_CODE; uploadPic assigns the uploaded picture
     * to mPhotoCard only when REQUEST_CODE equals it.
     */
    private final int CODE_BANK_CARD = 1003;
    /**
     * 银行卡照片
     */
    @ViewInject(R.id.bank_card)
    SimpleDraweeView mBankCard;

    /**
     * 银行卡号
     */
    @ViewInject(R.id.et_bank_card_number)
    EditText mEtCardNumber;

    /**
     * 开户银行
     */
    @ViewInject(R.id.open_bank)
    TextView mOpenBank;

    /**
     * 开户支行名称
     */
    @ViewInject(R.id.et_open_bank_little)
    EditText mEtBankLittle;

    /**
     * 验证码提示/手机号
     */
    @ViewInject(R.id.tips_code)
    TextView mCodeTip;

    /**
     * 验证码
     */
    @ViewInject(R.id.edit_code)
    EditText mEtCode;

    /**
     * 获取验证码
     */
    @ViewInject(R.id.btn_get_code)
    Button mBtnCode;

    /**
     * 提交银行卡
     */
    @ViewInject(R.id.btn_submit_bank_card)
    Button mBtnSubmit;

    /**
     * Container for the code input, hidden together with the other code views in detail mode.
     */
    @ViewInject(R.id.code_content)
    View mCodeContent;

    /**
     * 计时最大60秒
     */
    private final int MAX_TIME = 60;

    /**
     * Seconds left on the countdown; getCode resets it to MAX_TIME before the first tick, and each
     * tick decrements it.
     */
    private int time = MAX_TIME;

    /**
     * Stays null until an upload succeeds; submit refuses while it is null, and its PictureId is
     * sent as BankPicId.
     */
    private PictureBean mPhotoCard;

    /**
     * Absolute path the camera writes to; it is saved in onSaveInstanceState because the 1001
     * result reads this file.
     */
    private String imageTemp;

    /**
     * Which picture slot the pending camera or gallery pick is for; set in showImageMenu and read
     * when the upload response arrives.
     */
    private int REQUEST_CODE;

    /**
     * -1 means add mode; any other value comes from the "CardId" extra and turns the screen
     * read-only.
     */
    private long mCardId = -1;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_owner_bank_card);
        // The camera may run while this screen is recreated, so its path and the slot come back.
        if (savedInstanceState != null) {
            imageTemp = savedInstanceState.getString("imageTemp");
            REQUEST_CODE = savedInstanceState.getInt("REQUEST_CODE");
        }
        // The extra defaults to -1, so a missing extra and an explicit -1 both lead to add mode.
        if (getIntent().getLongExtra("CardId", -1) != -1) {
            setTitle("银行卡详情");
            mBtnSubmit.setVisibility(View.GONE);
            mCodeTip.setVisibility(View.GONE);
            mBtnCode.setVisibility(View.GONE);
            mCodeContent.setVisibility(View.GONE);
            mCardId = getIntent().getLongExtra("CardId", -1);
            // The views are hidden first; the fields are filled when the detail request returns,
            // in setView.
            getBankInfo(mCardId);
        } else {
            setTitle("添加法人银行卡");
            // The masked number shown here comes from the same saved login (Constant.USER_NAME) that getCode
            // sends as the phone.
            mCodeTip.setText("请用" + NormalUtil.hidePhone(SharedUtil.getInstance(this).getString(Constant.USER_NAME, "")) + "获取验证码");
        }

    }

    /**
     * 获取银行卡详情
     */
    private void getBankInfo(long cardId) {
        showProgress(false);
        RequestParams params = new RequestParams();
        params.put("CardId", cardId);
        HttpUtil.getInstance().get(this, "https://api.merchant-app.example/api/OrgBank/GetBankAccountDetail", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // The whole response object maps to BankCardBean, unlike the bank list, which is
                // read from its "Data" array.
                BankCardBean bankCardBean = new Gson().fromJson(response.toString(), new TypeToken<BankCardBean>() {
                }.getType());
                setView(bankCardBean);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                // On failure the fields stay empty and the request is not retried.
                closeProgress();
            }
        });
    }

    private void setView(BankCardBean bankCardBean) {
        if (bankCardBean != null) {
            // The size suffix comes from R.string.picture_size formatted with 240 and 260;
            // uploadPic uses 240 and 360 for its preview.
            mBankCard.setImageURI(bankCardBean.CardPicUrl + getString(R.string.picture_size, 240, 260));
            mEtCardNumber.setText(bankCardBean.BankNo);
            // The inputs are disabled so the shown card cannot be edited; onClick also ignores
            // every click in this mode.
            mEtCardNumber.setEnabled(false);
            mOpenBank.setText(bankCardBean.BankName);
            mEtBankLittle.setText(bankCardBean.BankSubName);
            mEtBankLittle.setEnabled(false);
        }
    }

    /**
     * 银行列表
     */
    private void getBankList() {
        showProgressDialog(true, true);
        RequestParams params = new RequestParams();
        // Fixed category code that selects which content list the server returns.
        params.put("CategoryCode", "819d6429fb76a39164bda0264f7f8c55");
        HttpUtil.getInstance().get(this, "https://api.merchant-app.example/api/Operator/GetContentTextListByCategoryCode", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // The list is parsed from the response's "Data" array.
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
     * Cache of the bank list; showBankList fills it only with a non-empty list, so an empty or
     * failed fetch means the next tap fetches again.
     */
    List<BankBean> bankBeanList;

    private void showBankList(List<BankBean> beanList) {
        // With a null or empty list no dialog opens and the cache stays as it was.
        if (beanList != null && beanList.size() > 0) {
            this.bankBeanList = beanList;
            String[] strings = new String[beanList.size()];
            for (int i = 0; i < beanList.size(); i++) {
                strings[i] = beanList.get(i).Name;
            }
            ListSelectView listSelectView = new ListSelectView(this, strings);
            listSelectView.setOnSelectedListener(new ListSelectView.OnSelectedListener() {
                @Override
                public void onSelected(int position, String text) {
                    // The position indexes bankBeanList, the same list the names array was built
                    // from, so both orders match.
                    mSelectBank = bankBeanList.get(position);
                    mOpenBank.setText(mSelectBank.Name);
                }
            });
            listSelectView.show();
        }
    }

    /**
     * The chosen bank stays null until the user picks one; saveBank reads its Code and Name.
     */
    private BankBean mSelectBank;

    @OnClick({R.id.bank_card, R.id.bank_content, R.id.et_open_bank_little, R.id.btn_get_code, R.id.edit_code, R.id.btn_submit_bank_card, R.id.et_bank_card_number})
    private void onClick(View view) {
        // Only add mode handles clicks; in detail mode every click is ignored.
        if (mCardId == -1) {
            switch (view.getId()) {
                case R.id.btn_get_code:
                    getCode();
                    break;
                case R.id.bank_card:
                    showImageMenu(CODE_BANK_CARD);
                    break;
                case R.id.bank_content:
                    if (bankBeanList == null || bankBeanList.isEmpty()) {
                        getBankList();
                    } else {
                        showBankList(bankBeanList);
                    }
                    break;
                case R.id.btn_submit_bank_card:
                    // Inputs are trimmed, so a branch name or code made only of spaces counts as
                    // empty.
                    String card = mEtCardNumber.getText().toString().trim();
                    String subBanck = mEtBankLittle.getText().toString().trim();
                    String code = mEtCode.getText().toString().trim();
                    // Checks run in order: photo, card number, bank, branch, code; the first
                    // failure shows a toast and leaves the switch without sending.
                    if (mPhotoCard == null) {
                        ToastUtil.show(mContext, "请上传银行卡");
                        break;
                    }
                    if (!NormalUtil.checkBankCard(card)) {
                        ToastUtil.show(mContext, "请输入正确银行卡卡号");
                        break;
                    }
                    if (mSelectBank == null) {
                        ToastUtil.show(mContext, "请选择开户行");
                        break;
                    }
                    if (TextUtils.isEmpty(subBanck)) {
                        ToastUtil.show(mContext, "请输入开户支行名称");
                        break;
                    }
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.show(mContext, "请输入验证码");
                        break;
                    }
                    saveBank(card, subBanck, code);
                    break;
            }
        }
    }

    /**
     * 添加银行卡
     *
     * @param card    卡号
     * @param subBank 分支行
     * @param code    验证码
     */
    private void saveBank(String card, String subBank, String code) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        // This screen always sends CardType 1.
        params.put("CardType", 1);
        params.put("BankPicId", mPhotoCard.PictureId);
        params.put("BankNo", card);
        params.put("BankCode", mSelectBank.Code);
        params.put("BankName", mSelectBank.Name);
        params.put("BankSubName", subBank);
        params.put("Code", code);
        HttpUtil.getInstance().post(this, "https://api.merchant-app.example/api/OrgBank/SaveBankAccount", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // RESULT_OK tells the calling screen a card was saved.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        showProgress(false, true);
        RequestParams params = new RequestParams();
        // The phone sent is the saved login name, and Type is always 3 here.
        params.put("Phone", SharedUtil.getInstance(this).getString(Constant.USER_NAME, ""));
        params.put("Type", 3);
        HttpUtil.getInstance().get(this, "https://api.merchant-app.example/api/Common/GetSmsCode", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // The first tick is sent at once and drops time to 59; later ticks follow every
                // 1000 ms, so time reaches 0 and the button is re-enabled about 59 seconds after
                // success.
                time = MAX_TIME;
                mBtnCode.setEnabled(false);
                mHandler.sendEmptyMessage(TIME_COUNT);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgress();
            }
        });
    }

    /**
     * Used as the message's what value; the tick delay is the separate literal 1000 ms.
     */
    private final int TIME_COUNT = 1000;

    /**
     * Created with no Looper argument, so it uses the looper of the thread that builds the
     * activity, which is the main thread, and its ticks may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_COUNT:
                    time--;
                    // At 0 the button gets its label back and is enabled for another request.
                    if (time <= 0) {
                        mBtnCode.setText("获取验证码");
                        mBtnCode.setEnabled(true);
                        // Clears any tick that is still queued, so the countdown ends here.
                        mHandler.removeMessages(TIME_COUNT);
                    } else {
                        mBtnCode.setText("重新获取(" + time + ")");
                        // Each tick schedules the next one, which keeps the chain going until time
                        // reaches 0.
                        mHandler.sendEmptyMessageDelayed(TIME_COUNT, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so no countdown update runs after the activity is destroyed.
        mHandler.removeMessages(TIME_COUNT);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera path and slot across recreation; addViewIntoContent reads them back.
        outState.putString("imageTemp", imageTemp);
        outState.putInt("REQUEST_CODE", REQUEST_CODE);
    }

    /**
     * 显示拍照/相册选择
     */
    private void showImageMenu(int code) {
        // The slot is stored before the menu opens so the later upload result knows where it
        // belongs.
        REQUEST_CODE = code;
        final ButtomMenu menu = new ButtomMenu(this);
        menu.setMenu(R.array.pic_select_array);
        menu.setOnItemClickListener(new ButtomMenu.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                menu.dismiss();
                switch (position) {
                    case 0:
                        // A timestamp file name in the app's external cache directory gives each
                        // shot its own file.
                        imageTemp = getExternalCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The FileProvider Uri lets the camera app write the full image to
                        // imageTemp, so result 1001 reads that file instead of the returned
                        // Intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, Constant.FILE_PROVIDER, new File(imageTemp)));
                        // Request codes: 1001 camera, 1002 gallery, 2000 storage permission.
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
        // On API 16 and later, read permission is checked at run time; after asking, the method
        // returns, and onRequestPermissionsResult calls it again if the permission was granted.
        if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2000);
            return;
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "选择照片"), 1002);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2000:
                // If the permission is denied nothing happens, and the user must choose the
                // gallery again.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choosePicture();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the photo slot keeps its earlier picture, if
        // any.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // After recreation this depends on imageTemp having been restored from the
                    // saved state.
                    File file = new File(imageTemp);
                    if (file.exists()) {
                        uploadPic(file);
                    } else {
                        ToastUtil.show(mContext, "无法获取图片");
                    }
                    break;
                case 1002:
                    Uri selectedUri = data.getData();
                    if (selectedUri != null) {
                        // FileUtils turns the content Uri into a file path; if that file does not
                        // exist, nothing is uploaded and no message is shown.
                        String picturePath = FileUtils.getPath(this, selectedUri);
                        File imageFile = new File(picturePath);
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

    /**
     * 上传照片
     */
    private void uploadPic(File file) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        try {
            // Compressor scales the image to fit within 800 by 1280 and returns the compressed
            // file, which is the one uploaded.
            params.put("file", new Compressor(this)
                    .setMaxHeight(1280)
                    .setMaxWidth(800)
                    .compressToFile(file));
        } catch (IOException e) {
            // If compression fails, the dialog is closed and no request is sent.
            e.printStackTrace();
            closeProgressDialog();
            ToastUtil.show(mContext, "图片处理失败");
            return;
        }


        HttpUtil.getInstance().post(this, "https://api.merchant-app.example/api/Picture/Upload", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                PictureBean bean = new Gson().fromJson(response.toString(), new TypeToken<PictureBean>() {
                }.getType());
                // The slot is read when the response arrives, not when the upload starts; any slot
                // other than CODE_BANK_CARD drops the picture.
                switch (REQUEST_CODE) {

                    case CODE_BANK_CARD:
                        mPhotoCard = bean;
                        // The preview uses the server URL plus a 240 by 360 size suffix.
                        mBankCard.setImageURI(bean.PictureUrl + getString(R.string.picture_size, 240, 360));
                        break;
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }
}
