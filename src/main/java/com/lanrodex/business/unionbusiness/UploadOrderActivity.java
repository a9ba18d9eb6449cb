/*
 * Lets a merchant record a customer's purchase: the customer's phone number, the amount spent and
 * up to ten receipt photos, and then creates the order and opens the payment screen. At start-up,
 * text watchers keep the fee preview and the customer name lookup in step with input, and the
 * photo grid is seeded with one "add" tile. Photos come from the camera (request 1001) or the
 * gallery (request 1002, which needs storage permission request 2000 first). Each photo is
 * compressed, uploaded, and the server's PictureBean takes the tapped tile's place. Shared state
 * ties the steps together: mSalesPicList, clickPosition and imageTemp are written when a tile is
 * tapped and read in the later asynchronous callbacks, while daily is filled by getLimited and
 * read by the confirm check.
 */
package com.lanrodex.business.unionbusiness;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.content.FileProvider;

import com.android.library.base.BaseActivity;
import com.android.library.base.BaseListAdapter;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NormalUtil;
import com.android.library.util.NumberUtil;
import com.android.library.util.ToastUtil;
import com.android.library.view.MixGridView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.contract.DictionaryBean;
import com.lanrodex.business.goodsmgr.OrderPayActivity;
import com.lanrodex.business.util.ButtomMenu;
import com.lanrodex.business.util.FileUtils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadOrderActivity extends BaseActivity {

    @ViewInject(R.id.user_phone)
    EditText mEtPhone;
    @ViewInject(R.id.consumption_money)
    EditText mEtMoney;
    @ViewInject(R.id.text_limited)
    TextView mTvLimited;
    @ViewInject(R.id.business_name)
    TextView mTvBusinessName;
    @ViewInject(R.id.user_name)
    TextView mTvName;
    @ViewInject(R.id.business_addr)
    TextView mTvBusinessAddr;
    @ViewInject(R.id.business_user_name)
    TextView mTvBusinessOwner;
    @ViewInject(R.id.per_fee)
    TextView mTvPerFee;//个人收费比例
    @ViewInject(R.id.service_fee)
    TextView mTvServiceFee;//服务费用
    @ViewInject(R.id.sales_pictures)
    MixGridView mGvSalesPictures;


    /**
     * Holds uploaded pictures (localRes 0), normally followed by one placeholder tile whose
     * localRes is the add_image drawable; uploadPic trims the list to at most ten entries.
     */
    List<PictureBean> mSalesPicList = new ArrayList<>();

    BaseListAdapter<PictureBean> mSalesAdapter;

    /**
     * Per-order cap taken from the dictionary item UnitMax; it stays null until getLimited
     * succeeds with both limits, and while it is empty onClick skips the cap check.
     */
    String daily;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_upload_order);
        // Restoring the camera target path lets onActivityResult find the photo even if the
        // activity was recreated while the camera app was open.
        if (savedInstanceState != null) {
            imageTemp = savedInstanceState.getString("imageTemp");
        }
        setTitle("我要录单");
        mEtMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.length() == 0) {
                    mTvServiceFee.setText("¥ 0.00");
                } else {
                    // A lone "." would make parseDouble throw, so it is cleared; clearing fires
                    // this watcher again with empty text, which shows ¥ 0.00.
                    if (s.length() == 1 && ".".equals(s.toString())) {
                        s.clear();
                        return;
                    }
                    double money = Double.parseDouble(s.toString());
                    // Fee preview is Lir times the amount, formatted by NumberUtil.formatTwo; for
                    // example Lir 0.5 and amount 200 give a product of 100.0.
                    mTvServiceFee.setText("¥ " + NumberUtil.formatTwo(Constant.mineBean.Lir * money));
                }
            }
        });
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The lookup runs only at exactly 11 characters; any other length clears the shown
                // name so a stale name never stays next to an edited number.
                if (s == null || s.length() != 11) {
                    mTvName.setText("");
                    return;
                }
                if (NormalUtil.checkPhone(s.toString())) {
                    getUserName(s.toString());
                } else {
                    mTvName.setText("");
                    ToastUtil.show(mContext, "手机号错误");
                }
            }
        });
        setSales();
        setView();
        getLimited();
    }

    /**
     * Seeds the list with the single placeholder tile and passes the tapped position to
     * showImageMenu, which keeps it for later callbacks.
     */
    private void setSales() {
        PictureBean temp = new PictureBean();
        temp.localRes = R.drawable.add_image;
        mSalesPicList.add(temp);
        mGvSalesPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showImageMenu(position, mSalesPicList.get(position));
            }
        });
        mSalesAdapter = new BaseListAdapter<PictureBean>(this, mSalesPicList, R.layout.layout_image_square) {
            @Override
            public void getView(BaseViewHolder holder, PictureBean o) {
                SimpleDraweeView imageView = holder.getView(R.id.image);
                if (!TextUtils.isEmpty(o.PictureUrl)) {
                    imageView.setImageURI(o.PictureUrl + getString(R.string.picture_size, 180, 180));
                } else {
                    imageView.setImageURI("res:///" + o.localRes);
                }
            }
        };
        mGvSalesPictures.setAdapter(mSalesAdapter);
    }

    /**
     * Index of the last tapped tile, read by the delete case and by uploadPic's response callback,
     * which inserts at whatever value it holds when the response arrives.
     */
    int clickPosition;

    private void showImageMenu(final int position, PictureBean clickBean) {
        clickPosition = position;
        final ButtomMenu menu = new ButtomMenu(this);
        // An uploaded picture (localRes 0) gets the menu array that includes delete; the
        // placeholder gets the array without it.
        if (clickBean != null && clickBean.localRes == 0) {
            menu.setMenu(R.array.pic_select_del_array);
        } else {
            menu.setMenu(R.array.pic_select_array);
        }
        menu.setOnItemClickListener(new ButtomMenu.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                menu.dismiss();//关闭popWindow菜单
                Intent intent;
                switch (position) {
                    case 0://拍照
                        // The camera writes to a new timestamped file in the external cache
                        // directory, shared with the camera app through FileProvider. The path is
                        // kept in imageTemp because the result intent does not carry it.
                        imageTemp = getExternalCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //设置intent的Action属性
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, Constant.FILE_PROVIDER, new File(imageTemp)));
                        startActivityForResult(intent, 1001);
                        break;
                    case 1://相册
                        choosePicture();
                        break;
                    case 2:
                        mSalesPicList.remove(clickPosition);
                        // Re-adds the placeholder when the list is empty or ends with a picture.
                        // For example, a full list of ten pictures has no placeholder; deleting
                        // one leaves nine pictures and a placeholder is appended, so exactly one
                        // add tile stays at the end.
                        if (mSalesPicList.size() == 0 || mSalesPicList.get(mSalesPicList.size() - 1).localRes == 0) {
                            PictureBean temp = new PictureBean();
                            temp.localRes = R.drawable.add_image;
                            mSalesPicList.add(temp);
                        }
                        mSalesAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        menu.show();
    }

    private void choosePicture() {
        // From API 16 onward, a missing READ_EXTERNAL_STORAGE grant triggers request 2000;
        // onRequestPermissionsResult calls choosePicture again once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2000);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");//选择图片
            intent.setAction(Intent.ACTION_GET_CONTENT);//得到图片
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, "选择照片"), 1002);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2000://相册权限
                // A denied or empty result does nothing, so the gallery simply does not open.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choosePicture();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private String imageTemp;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageTemp", imageTemp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, and imageTemp keeps its last value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001://拍照
                    // With EXTRA_OUTPUT set, the camera returns no image data, so the existence of
                    // the file is the only sign that a photo was taken.
                    File imageFile = new File(imageTemp);
                    if (imageFile.exists()) {
                        uploadPic(imageFile);
                    } else {
                        ToastUtil.show(mContext, "无法获取图片");
                    }
                    break;
                case 1002://相册
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The content URI is resolved to a file path through FileUtils.getPath so
                        // the file can be compressed; if that file does not exist, nothing is
                        // uploaded and no message is shown.
                        String path = FileUtils.getPath(this, uri);
                        File file = new File(path);
                        if (file.exists()) {
                            uploadPic(file);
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
            // Compresses the image to fit within 800×1280 before sending it; on IOException the
            // stack trace is printed and the request still proceeds.
            params.put("file", new Compressor(this).setMaxHeight(1280).setMaxWidth(800).compressToFile(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/Picture/Upload", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                PictureBean info = new Gson().fromJson(response.toString(), new TypeToken<PictureBean>() {
                }.getType());
                // Tapping an uploaded picture replaces it. Tapping the placeholder keeps it, and
                // the new picture is inserted before it: [P] tapped at 0 becomes [new, P], and [A,
                // P] tapped at 0 becomes [new, P].
                if (mSalesPicList.get(clickPosition) != null && mSalesPicList.get(clickPosition).localRes == 0) {
                    mSalesPicList.remove(clickPosition);
                }
                mSalesPicList.add(clickPosition, info);
                // An 11th entry can only be the placeholder pushed past ten pictures. For example,
                // nine pictures plus P, tapped at 9, become ten pictures plus P, and removing
                // index 10 drops the add tile, so the list caps at ten photos.
                if (mSalesPicList.size() == 11) {
                    mSalesPicList.remove(10);
                }
                mSalesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject dataError) {
                closeProgressDialog();
            }
        });
    }

    private void getLimited() {
        // Uses the page-level progress and failed views rather than a dialog; the retry handler
        // simply repeats this whole request.
        showProgress(false);
        RequestParams params = new RequestParams();
        params.put("DictionaryCode", "MerchantReceipt");
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/Operator/GetItemList", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                List<DictionaryBean> limitedBeanList = new Gson().fromJson(response.optJSONArray("Data").toString(), new TypeToken<List<DictionaryBean>>() {
                }.getType());
                setLimited(limitedBeanList);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject dataError) {
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getLimited();
                    }
                });
            }
        });
    }

    private void setLimited(List<DictionaryBean> limited) {
        if (limited != null && limited.size() > 0) {
            String daily = null, monthly = null;
            for (DictionaryBean bean : limited) {
                // UnitMax fills the daily cap, and every other item code is treated as the monthly
                // cap, so the last such item wins.
                if ("UnitMax".equals(bean.ItemCode)) {
                    daily = bean.Value;
                } else {
                    monthly = bean.Value;
                }
            }
            // Both limits must be present before the cap is stored and shown; otherwise daily
            // keeps its earlier value.
            if (!TextUtils.isEmpty(daily) && !TextUtils.isEmpty(monthly)) {
                this.daily = daily;
                mTvLimited.setText("每单不能超过¥" + daily + "，每日录单金额不超过¥" + monthly);
            }
        }
    }

    private void getUserName(String phone) {
        RequestParams params = new RequestParams();
        params.put("Phone", phone);
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/MerchantOrder/GetUserInfoByPhone", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Only Status 1 shows the returned name. Any other status clears the phone field,
                // which fires the phone watcher with empty text and clears the name again. Network
                // failure leaves the screen unchanged.
                if (response.optInt("Status") == 1) {
                    mTvName.setText(response.optString("Name"));
                } else {
                    mEtPhone.setText("");
                    mTvName.setText("");
                    ToastUtil.show(mContext, "手机号未注册");
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject dataError) {
            }
        });
    }

    private void setView() {
        mTvBusinessName.setText(Constant.mineBean.OrgName);
        mTvBusinessAddr.setText(Constant.mineBean.Address);
        mTvBusinessOwner.setText(Constant.mineBean.UserName);
        // Lir is shown as a percentage by plain double concatenation; for example 0.5 becomes
        // "50.0%".
        mTvPerFee.setText(Constant.mineBean.Lir * 100.0 + "%");
    }

    @OnClick({R.id.confirm})
    private void onClick(View view) {
        final String phone = mEtPhone.getText().toString().trim();
        final String money = mEtMoney.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || !NormalUtil.checkPhone(phone)) {
            ToastUtil.show(this, "请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(money)) {
            ToastUtil.show(this, "请输入消费金额");
            return;
        }
        // The cap and the amount are compared as doubles; for example, daily "5000" with amount
        // "6000" is rejected.
        if (!TextUtils.isEmpty(daily) && Double.parseDouble(daily) < Double.parseDouble(money)) {
            ToastUtil.show(mContext, "单笔订单最大金额为" + daily);
            return;
        }
        // Submission is blocked only when the list holds just the placeholder, that is, when no
        // receipt photo has been uploaded.
        if (!(mSalesPicList.size() == 1 && mSalesPicList.get(0).localRes > 0)) {
            uploadOrder(phone, money);
        } else {
            ToastUtil.show(this, "请上传消费凭证");
        }
    }

    private void uploadOrder(final String phone, final String money) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("Phone", phone);
        params.put("Amount", money);
        // CaseNeedAmount is the same amount × Lir value the fee preview shows, formatted by
        // formatTwo.
        params.put("CaseNeedAmount", NumberUtil.formatTwo(Double.parseDouble(money) * Constant.mineBean.Lir));
        JSONArray jsonArray  = new JSONArray();
        // Only uploaded pictures (localRes 0) contribute their PictureId; the placeholder tile is
        // skipped.
        for (PictureBean bean:mSalesPicList){
            if (bean.localRes == 0) {
                jsonArray.put(bean.PictureId);
            }
        }
        params.put("CertificateList",jsonArray);
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/MerchantOrder/CreateOrder", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                Intent intent = new Intent(mContext, OrderPayActivity.class);
                intent.putExtra("OrderCode", response.optString("OrderCode"));
                // The payment screen receives the fee, recomputed and parsed back from its
                // formatTwo string, together with the server's OrderCode.
                intent.putExtra("money", Double.parseDouble(NumberUtil.formatTwo(Double.parseDouble(money) * Constant.mineBean.Lir)));
                startActivity(intent);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject dataError) {
                // On failure only the dialog closes; the form and the pictures stay as entered so
                // the user can retry.
                closeProgressDialog();
            }
        });
    }
}
