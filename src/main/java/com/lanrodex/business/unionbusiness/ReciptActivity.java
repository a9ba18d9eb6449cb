/*
 * Collects a payment amount and at least one voucher picture, then requests a payment QR order and
 * opens ScanPayActivity with the reply. Typing an amount updates a fee preview from the merchant
 * rate. The picture grid is backed by mSalesPicList, where uploaded pictures sit ahead of an
 * add-button placeholder. Tapping a cell records clickPosition and opens a menu to take a photo,
 * pick one from the gallery or delete; a captured or picked file is compressed and uploaded, and
 * the server's reply is spliced into the list at clickPosition. The QR button checks the input and
 * sends the amount with the id of each uploaded picture.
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
import com.android.library.util.NumberUtil;
import com.android.library.util.ToastUtil;
import com.android.library.view.MixGridView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.main.OrderPayBean;
import com.lanrodex.business.main.ScanPayActivity;
import com.lanrodex.business.util.ButtomMenu;
import com.lanrodex.business.util.FileUtils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReciptActivity extends BaseActivity {
    @ViewInject(R.id.edit_money)
    EditText mEtMoney;
    @ViewInject(R.id.text_fee)
    TextView mTvFee;
    @ViewInject(R.id.sales_pictures)
    MixGridView mGvSalesPictures;

    /**
     * The adapter renders mSalesPicList directly, so every change to the list below is followed by
     * notifyDataSetChanged.
     */
    BaseListAdapter<PictureBean> mSalesAdapter;
    /**
     * Uploaded pictures (localRes 0) come first, followed by one placeholder whose localRes is the
     * add_image drawable while fewer than ten pictures are uploaded.
     */
    List<PictureBean> mSalesPicList = new ArrayList<>();

    private String imageTemp;
    /**
     * Grid index of the last tapped cell; both the delete action and the upload reply use it, so
     * it has to still point at the same entry when the upload returns.
     */
    int clickPosition;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_recipt);
        // Restores the camera target path after the activity is recreated, using the key written
        // in onSaveInstanceState.
        if (savedInstanceState != null) {
            imageTemp = savedInstanceState.getString("imageTemp");
        }
        setTitle("收款金额");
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
                    mTvFee.setText("");
                } else {
                    // A lone dot would make parseDouble throw, so it is erased; clearing the text
                    // runs this watcher again with empty text, which blanks the fee.
                    if (s.length() == 1 && ".".equals(s.toString())) {
                        s.clear();
                    } else {
                        double amount = Double.parseDouble(s.toString());
                        // The fee preview is the amount times the merchant rate: with 100 entered
                        // and a Lir of 0.006, 0.6 is passed to formatTwo.
                        mTvFee.setText(NumberUtil.formatTwo(amount * Constant.mineBean.Lir));
                    }
                }
            }
        });
        setSales();
    }

    private void setSales() {
        // The list starts out holding only the add-button placeholder.
        PictureBean bean = new PictureBean();
        bean.localRes = R.drawable.add_image;
        mSalesPicList.add(bean);
        mGvSalesPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showImageMenu(position, mSalesPicList.get(position));
            }
        });
        mSalesAdapter = new BaseListAdapter<PictureBean>(this, mSalesPicList, R.layout.layout_image_square) {

            @Override
            public void getView(BaseViewHolder holder, PictureBean pictureBean) {
                SimpleDraweeView simpleDraweeView = holder.getView(R.id.image);
                if (!TextUtils.isEmpty(pictureBean.PictureUrl)) {
                    simpleDraweeView.setImageURI(pictureBean.PictureUrl + getString(R.string.picture_size, 180, 180));
                } else {
                    simpleDraweeView.setImageURI("res:///" + pictureBean.localRes);
                }
            }
        };
        mGvSalesPictures.setAdapter(mSalesAdapter);
    }

    private void showImageMenu(int position, PictureBean clickBean) {
        clickPosition = position;
        final ButtomMenu menu = new ButtomMenu(this);
        // Placeholder cells (localRes set) get the select-only menu; uploaded pictures get the
        // menu that also offers delete, which is handled as item 2 below.
        if (clickBean == null || clickBean.localRes != 0) {
            menu.setMenu(R.array.pic_select_array);
        } else {
            menu.setMenu(R.array.pic_select_del_array);
        }
        menu.setOnItemClickListener(new ButtomMenu.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                menu.dismiss();
                switch (position) {
                    case 0:
                        // The path is kept in a field (and in the saved state) because
                        // onActivityResult has to find the captured file under the same name.
                        imageTemp = getExternalCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, Constant.FILE_PROVIDER, new File(imageTemp)));
                        startActivityForResult(intent, 1001);
                        break;
                    case 1:
                        choosePicture();
                        break;
                    case 2:
                        // Removes the entry at clickPosition, the tapped grid cell, not the menu
                        // index this listener receives as position.
                        mSalesPicList.remove(clickPosition);
                        // The placeholder is missing only when the list held ten pictures, so an
                        // empty list or a real picture in last place means the add button must be
                        // put back. For example, deleting one of ten pictures leaves nine, and the
                        // placeholder is appended again.
                        if (mSalesPicList.size() == 0 || mSalesPicList.get(mSalesPicList.size() - 1).localRes == 0) {
                            PictureBean bean = new PictureBean();
                            bean.localRes = R.drawable.add_image;
                            mSalesPicList.add(bean);
                        }
                        mSalesAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        menu.show();
    }

    private void choosePicture() {
        // The read-storage permission was added in Jelly Bean, so older versions skip the check.
        // When the permission is missing, it is requested with code 2000, and the chooser opens
        // from onRequestPermissionsResult once access is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2000);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, "选择照片"), 1002);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2000:
                // On a denial nothing more happens, and the user has to pick again.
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageTemp", imageTemp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. Code 1001 is the camera, which writes to imageTemp and
        // brings no data back; 1002 is the chooser, whose data holds the picked content URI.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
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
                        // The content URI is turned into a file path so the picked image can be
                        // compressed and uploaded like a camera file; if no file exists at that
                        // path, the pick is dropped without a message.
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

    private void uploadPic(File file) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        try {
            // Scales the image to fit within 800 wide by 1280 high, and the compressed file is
            // attached as the file part.
            params.put("file", new Compressor(this).setMaxHeight(1280).setMaxWidth(800).compressToFile(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().post(this, "https://api.payshop.example/api/Picture/Upload", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // Gson fills a PictureBean from the reply, giving it the PictureUrl the grid shows
                // and the PictureId the order sends.
                PictureBean bean = new Gson().fromJson(response.toString(), new TypeToken<PictureBean>() {
                }.getType());
                // A tapped uploaded picture is replaced, while a tapped placeholder stays and the
                // new picture goes in front of it. For example, [A, +] tapped at 1 becomes [A, B,
                // +], and tapped at 0 it becomes [B, +].
                if (mSalesPicList.get(clickPosition) != null && mSalesPicList.get(clickPosition).localRes == 0) {
                    mSalesPicList.remove(clickPosition);
                }
                mSalesPicList.add(clickPosition, bean);
                // at most ten entries; drop the trailing add-button once the list is full
                if (mSalesPicList.size() == 11) {
                    // For example, nine pictures plus the placeholder, tapped at 9, grow to eleven
                    // entries, and index 10 is then the placeholder.
                    mSalesPicList.remove(10);
                }
                mSalesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }

    @OnClick(R.id.create_qrcode)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.create_qrcode:
                String input = mEtMoney.getText().toString();
                // An empty field, or a value of zero or less, is rejected before anything is sent.
                if (TextUtils.isEmpty(input) || Double.parseDouble(input) <= 0) {
                    ToastUtil.show(mContext, "请输入金额");
                    return;
                }
                // A single entry with a drawable is the placeholder alone, so no voucher has been
                // uploaded yet.
                if (mSalesPicList.size() == 1 && mSalesPicList.get(0).localRes > 0) {
                    ToastUtil.show(this, "请上传消费凭证");
                    return;
                }
                createOrder(Double.parseDouble(input));
                break;
        }
    }

    private void createOrder(final double input) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("Amount", input);
        JSONArray jsonArray = new JSONArray();
        for (PictureBean bean : mSalesPicList) {
            // Ids are sent in list order, one for every picture; the add button (localRes) has none.
            if (bean.localRes == 0) {
                jsonArray.put(bean.PictureId);
            }
        }
        params.put("CertificateList", jsonArray);
        HttpUtil.getInstance().post(this, "https://api.payshop.example/api/MerchantOrder/GenPayQr", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                OrderPayBean orderPayBean = new Gson().fromJson(response.toString(), new TypeToken<OrderPayBean>() {
                }.getType());
                // The amount shown on the next screen is the one entered here, set on the bean
                // after parsing instead of taken from the reply.
                orderPayBean.Amount = input;
                Intent intent = new Intent(mContext, ScanPayActivity.class);
                intent.putExtra("orderPayBean", orderPayBean);
                startActivity(intent);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }
}
