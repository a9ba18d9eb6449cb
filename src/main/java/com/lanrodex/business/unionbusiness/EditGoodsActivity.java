/*
 * Lets a merchant create a product, or edit one when the screen is opened with a productCode
 * extra, and submit it to the server; in edit mode it also offers taking the product offline.
 * Pictures come from the camera or a picker and are compressed and uploaded. The returned
 * PictureBean goes either to the single list picture (clickPosition -1) or into the grid list
 * mListPics. That list keeps an add-image placeholder at its end while it holds fewer than five
 * pictures, and the delete action, uploadPic and setView all keep that rule. The category comes
 * from CategorySelectView, fed by a list that is fetched once and cached. A successful save or
 * takedown sets RESULT_OK and finishes.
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
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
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
import com.android.library.view.NormalDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.R;
import com.lanrodex.business.main.ProductBean;
import com.lanrodex.business.util.ButtomMenu;
import com.lanrodex.business.util.FileUtils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditGoodsActivity extends BaseActivity {
    @ViewInject(R.id.et_goods_name)
    EditText mEtGoodsName;
    @ViewInject(R.id.goods_list_pic)
    SimpleDraweeView mGoodsListPic;
    @ViewInject(R.id.grid_goods_pic)
    MixGridView mGvGoodsPic;
    @ViewInject(R.id.goods_pic_list_des)
    TextView mTvGoodsListPicDes;
    @ViewInject(R.id.goods_pic_des)
    TextView mTvGoodsPicDes;
    @ViewInject(R.id.goods_description)
    EditText mEtGoodsDes;
    @ViewInject(R.id.goods_kind)
    TextView mTvGoodsKind;
    @ViewInject(R.id.et_goods_price)
    EditText mEtPrice;
    BaseListAdapter<PictureBean> mPicAdapter;
    /**
     * Uploaded pictures, which have localRes 0, followed by at most one placeholder whose localRes
     * is the add-image drawable. The placeholder has no PictureId, so saveProduct skips it.
     */
    List<PictureBean> mListPics = new ArrayList<>();
    /**
     * Path the camera writes to. It is saved in onSaveInstanceState and restored in
     * addViewIntoContent, so the 1001 result can still find the file if the activity is recreated
     * while the camera is open.
     */
    private String imageTemp;
    /**
     * Slot the pending picture is for: -1 for the list picture, otherwise an index into mListPics.
     * showImageMenu sets it, and the delete action and the asynchronous upload callback read it
     * later.
     */
    private int clickPosition;

    /**
     * Uploaded list picture. Submitting is blocked until it is set, either by an upload or by
     * loading an existing product.
     */
    private PictureBean mListPicBean;

    /**
     * Chosen second-level category; its code and name are sent on save.
     */
    private CategoryBean categoryBean;

    /**
     * Stays -1 for a new product. getDetail sets it, which makes saveProduct include ProductCode.
     */
    long productCode = -1;

    /**
     * Loaded product. It is non-null only in edit mode, and the takedown action does nothing until
     * it is set.
     */
    private ProductBean productBean;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_edit_goods);
        // Restores the camera target path after recreation, so a pending capture result still
        // finds its file.
        if (savedInstanceState != null) {
            imageTemp = savedInstanceState.getString("imageTemp");
        }
        setTextLine();
        setGridView();

        // A productCode extra switches the screen to edit mode: the title changes, the right-hand
        // text becomes the takedown action, and the product is fetched.
        if (getIntent().getLongExtra("productCode", -1) != -1) {
            setTitle("编辑商品");
            setRightTxt("下架商品");
            getDetail(getIntent().getLongExtra("productCode", -1));
        } else {
            setTitle("添加商品");
        }
    }

    private void setGridView() {
        // Starts the grid with only the placeholder, so a new product shows a single add-image
        // tile.
        PictureBean bean = new PictureBean();
        bean.localRes = R.drawable.add_image;
        mListPics.add(bean);

        mGvGoodsPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showImageMenu(position);
            }
        });

        mPicAdapter = new BaseListAdapter<PictureBean>(this, mListPics, R.layout.layout_image_square) {
            @Override
            public void getView(BaseViewHolder holder, PictureBean pictureBean) {
                SimpleDraweeView draweeView = holder.getView(R.id.image);
                if (!TextUtils.isEmpty(pictureBean.PictureUrl)) {
                    draweeView.setImageURI(pictureBean.PictureUrl + getString(R.string.picture_size, 180, 180));
                } else {
                    draweeView.setImageURI("res:///" + pictureBean.localRes);
                }
            }
        };
        mGvGoodsPic.setAdapter(mPicAdapter);
    }

    private void showImageMenu(int position) {
        clickPosition = position;
        final ButtomMenu menu = new ButtomMenu(this);
        // Uploaded grid items (localRes 0) get the menu that includes delete. The placeholder and
        // the list picture (position -1 fails the first test) get the menu without it, so item 2
        // can only be reached for a real picture.
        if (clickPosition >= 0 && mListPics.get(clickPosition) != null && mListPics.get(clickPosition).localRes == 0) {
            menu.setMenu(R.array.pic_select_del_array);
        } else {
            menu.setMenu(R.array.pic_select_array);
        }
        menu.setOnItemClickListener(new ButtomMenu.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                menu.dismiss();
                switch (position) {
                    case 0:
                        // Item 0 takes a photo. The camera writes to a fresh timestamped file in
                        // the external cache, passed to it as a FileProvider URI, and the result
                        // arrives as request 1001.
                        imageTemp = getExternalCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, Constant.FILE_PROVIDER, new File(imageTemp)));
                        startActivityForResult(intent, 1001);
                        break;
                    case 1:
                        choosePicture();
                        break;
                    case 2:
                        mListPics.remove(clickPosition);
                        // After a removal the placeholder is re-added when the list is empty or
                        // ends with a real picture. For example, deleting one of five full slots
                        // leaves four pictures and brings back the add tile; if the placeholder is
                        // still last, nothing is added.
                        if (mListPics.size() == 0 || mListPics.get(mListPics.size() - 1).localRes == 0) {
                            PictureBean bean = new PictureBean();
                            bean.localRes = R.drawable.add_image;
                            mListPics.add(bean);
                        }
                        mPicAdapter.notifyDataSetChanged();
                        break;

                }
            }
        });
        menu.show();
    }


    private void choosePicture() {

        // READ_EXTERNAL_STORAGE is checked from Jelly Bean on. Without it the method requests the
        // permission with code 2000 and returns; onRequestPermissionsResult calls it again once
        // the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2000);
                return;
            }
        }

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The picked image comes back as request 1002.
        startActivityForResult(Intent.createChooser(intent, "选择照片"), 1002);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2000:
                // Only a grant retries the picker; a denial does nothing further.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choosePicture();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageTemp", imageTemp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // Camera result: the photo is in the file at imageTemp, not in data, so
                    // whether that file exists decides whether a picture was taken.
                    File file = new File(imageTemp);
                    if (file.exists()) {
                        uploadPic(file);
                    } else {
                        ToastUtil.show(mContext, "无法获取图片");
                    }
                    break;
                case 1002:
                    Uri uri = data.getData();
                    if (uri != null) {
                        // Picker result: the content URI is resolved to a file path before upload.
                        // If that file does not exist, nothing happens and no message is shown.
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
            // Compresses the image to at most 800 wide and 1280 high, and the compressed file is
            // what gets uploaded.
            params.put("file", new Compressor(this).setMaxHeight(1280).setMaxWidth(800).compressToFile(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().post(this, "https://api.goods-mall.example/api/Picture/Upload", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                PictureBean bean = new Gson().fromJson(response.toString(), new TypeToken<PictureBean>() {
                }.getType());
                // clickPosition still holds the slot chosen in showImageMenu when this callback
                // runs, so the new picture goes where the user tapped.
                if (clickPosition == -1) {
                    mListPicBean = bean;
                    mGoodsListPic.setImageURI(bean.PictureUrl + getString(R.string.picture_size, 180, 180));
                } else {
                    // Replacing a real picture removes it first. Tapping the placeholder leaves it
                    // in the list, so the insert pushes it one place to the right.
                    if (mListPics.get(clickPosition) != null && mListPics.get(clickPosition).localRes == 0) {
                        mListPics.remove(clickPosition);
                    }
                    mListPics.add(clickPosition, bean);
                    // 最多5张图片，满了去掉添加按钮
                    if (mListPics.size() == 6) {
                        // For example, with four pictures plus the placeholder, tapping the
                        // placeholder at index 4 puts pictures at 0–4 and the placeholder at 5.
                        // The size is then 6, so dropping index 5 removes the placeholder.
                        mListPics.remove(5);
                    }
                    mPicAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }

    private void setTextLine() {
        // Underlines the whole text of both hint labels; tapping these labels opens the
        // explanation messages in onClick.
        String picDesText = mTvGoodsPicDes.getText().toString();
        SpannableString picDesSpan = new SpannableString(picDesText);
        picDesSpan.setSpan(new UnderlineSpan(), 0, picDesText.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

        mTvGoodsPicDes.setText(picDesSpan);

        String listPicDesText = mTvGoodsListPicDes.getText().toString();
        SpannableString listPicDesSpan = new SpannableString(listPicDesText);
        listPicDesSpan.setSpan(new UnderlineSpan(), 0, listPicDesText.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

        mTvGoodsListPicDes.setText(listPicDesSpan);
    }

    /**
     * Category tree that showCategory caches once a non-empty list arrives, so later taps reopen
     * the picker without another request.
     */
    List<CategoryBean> categoryBeanList;

    @OnClick({R.id.goods_pic_list_des, R.id.goods_list_pic, R.id.goods_pic_des, R.id.goods_kind_content, R.id.submit_goods,R.id.right_content})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.goods_pic_list_des:
                showMsg("请上传一张300*300的列表图片", R.string.description);
                break;
            case R.id.goods_list_pic:
                showImageMenu(-1);
                break;
            case R.id.goods_pic_des:
                showMsg("最多上传5张800*800的商品图片", R.string.description);
                break;
            case R.id.goods_kind_content:
                // Uses the cached tree when there is one; otherwise it fetches the tree, and
                // getCategory opens the picker when the response arrives.
                if (categoryBeanList != null && categoryBeanList.size() != 0) {
                    showCategory(categoryBeanList);
                } else {
                    getCategory();
                }
                break;
            case R.id.submit_goods:
                String goodsName = mEtGoodsName.getText().toString().trim();
                String goodsDes = mEtGoodsDes.getText().toString().trim();
                String priceStr = mEtPrice.getText().toString().trim();
                // Checks run in a fixed order and stop at the first failure with a toast: name,
                // list picture, at least one grid picture, description, price, category.
                if (TextUtils.isEmpty(goodsName)) {
                    ToastUtil.show(mContext, "请输入商品名称");
                    return;
                }
                if (mListPicBean == null) {
                    ToastUtil.show(mContext, "请选择商品列表图片");
                    return;
                }
                // A single item with a non-zero localRes means only the placeholder is left, so no
                // grid picture has been uploaded.
                if (mListPics.size() == 1 && mListPics.get(0).localRes > 0) {
                    ToastUtil.show(mContext, "请选择商品图片");
                    return;
                }


                if (TextUtils.isEmpty(goodsDes)) {
                    ToastUtil.show(mContext, "请输入商品描述");
                    return;
                }

                if (TextUtils.isEmpty(priceStr)) {
                    ToastUtil.show(mContext, "请输入商品价格");
                    return;
                }

                if (categoryBean == null) {
                    ToastUtil.show(mContext, "请选择商品分类");
                    return;
                }

                saveProduct(goodsName, goodsDes, priceStr);

                break;
            case R.id.right_content:
                // Taking the product offline needs a loaded product and a confirmation in
                // NormalDialog; only the positive button calls offlineGoods.
                if(productBean != null){
                    final NormalDialog dialog = new NormalDialog(this,"下架后用户将不能看见这个商品","确认下架");
                    dialog.setNegativeButton(R.string.cancel, new NormalDialog.DialogOnClickListener() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton(R.string.sure, new NormalDialog.DialogOnClickListener() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                            offlineGoods();
                        }
                    });
                    dialog.show();

                }
                break;
        }

    }


    /**
     * 下架商品
     */
    private void offlineGoods() {
        showProgressDialog(false,true);
        RequestParams params = new RequestParams();
        // Uses the code from the loaded product, which is why the caller checks that productBean
        // is non-null.
        params.put("ProductCode",productBean.ProductCode);
        HttpUtil.getInstance().post(this, "https://api.goods-mall.example/api/MerchantProduct/Offline", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // RESULT_OK tells the calling screen that the product changed before this screen
                // closes.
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
     * 保存商品
     */
    private void saveProduct(String name, String des, String priceStr) {

        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        // In edit mode ProductCode is read again from the intent extra, the same value that
        // getDetail stored in productCode.
        if(productCode != -1){
            params.put("ProductCode",getIntent().getLongExtra("productCode", -1));
        }
        params.put("ProductName", name);
        params.put("ProductListPicId", mListPicBean.PictureId);

        // Only real pictures have a PictureId, so the placeholder is left out; the ids follow the
        // grid order.
        JSONArray arr = new JSONArray();
        for (PictureBean bean : mListPics) {
            if (!TextUtils.isEmpty(bean.PictureId)) {
                arr.put(bean.PictureId);
            }
        }
        params.put("ProductPicIds", arr);
        params.put("Describe", des);
        // The price is sent as the trimmed text the user typed.
        params.put("UnitPrice", priceStr);
        // The id sent is the second-level bean's CategoryCode, taken from the picker or rebuilt in
        // setView.
        params.put("CategoryId", categoryBean.CategoryCode);
        params.put("CategoryName",categoryBean.LevelName);
        HttpUtil.getInstance().post(this, "https://api.goods-mall.example/api/MerchantProduct/SaveProduct", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                setResult(RESULT_OK);
                finish();

            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }


    private void getDetail(final long productCode) {
        showProgress(false);

        // Records the code first, so saveProduct sends ProductCode even if the save is started
        // before the detail arrives.
        this.productCode = productCode;
        RequestParams params = new RequestParams();
        params.put("ProductCode", productCode);
        HttpUtil.getInstance().get(this, "https://api.goods-mall.example/api/MerchantProduct/GetProductDetail", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                productBean = new Gson().fromJson(response.toString(), new TypeToken<ProductBean>() {
                }.getType());

                setView();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                // On failure the page shows a retry view, and tapping it repeats the request with
                // the same code.
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getDetail(productCode);
                    }
                });
            }
        });
    }

    private void setView() {
        if (productBean != null) {
            // Rebuilds categoryBean from the product's stored category, so the category check
            // passes without reopening the picker.
            categoryBean = new CategoryBean();
            categoryBean.CategoryCode = productBean.CategoryId;
            categoryBean.LevelName = productBean.CategoryName;

            mEtGoodsName.setText(productBean.ProductName);
            if (productBean.ProductListPic != null) {
                // Keeps the existing list picture, so a save without a new upload sends its
                // PictureId again.
                mListPicBean = productBean.ProductListPic;
                mGoodsListPic.setImageURI(productBean.ProductListPic.PictureUrl + getString(R.string.picture_size, 180, 180));
            }

            mEtGoodsDes.setText(productBean.Describe);

            // The price field is filled with the value formatted by NumberUtil.formatTwo.
            mEtPrice.setText(NumberUtil.formatTwo(productBean.UnitPrice));
            mTvGoodsKind.setText(productBean.CategoryName);

            if (productBean.ProductPics != null) {
                // Server pictures replace the whole grid. The placeholder is appended only when
                // fewer than five are present, matching the limit uploadPic keeps.
                mListPics.clear();
                mListPics.addAll(productBean.ProductPics);
                if(mListPics.size() < 5){
                    PictureBean bean = new PictureBean();
                    bean.localRes = R.drawable.add_image;
                    mListPics.add(bean);
                }
                mPicAdapter.notifyDataSetChanged();
            }

        }
    }


    private void getCategory() {
        // Opens a progress dialog that getCategory closes in both callbacks.
        showProgressDialog(true, true);
        HttpUtil.getInstance().get(this, "https://api.goods-mall.example/api/Mall/GetProductCategoryList", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // The category tree is read from the response's List array.
                List<CategoryBean> list = new Gson().fromJson(response.optJSONArray("List").toString(), new TypeToken<List<CategoryBean>>() {
                }.getType());

                showCategory(list);

            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }

    private void showCategory(List<CategoryBean> list) {
        // A null or empty list shows nothing and is not cached, so the next tap fetches the tree
        // again.
        if (list != null && list.size() > 0) {
            categoryBeanList = list;
            CategorySelectView view = new CategorySelectView(this, list);
            view.setOnSelectedListener(new CategorySelectView.OnSelectedListener() {
                @Override
                public void onSelected(CategoryBean categoryBeanFirst, CategoryBean categoryBeanSecond) {
                    // Only the second-level bean is kept for saving; the label shows both names
                    // joined by >>.
                    categoryBean = categoryBeanSecond;
                    mTvGoodsKind.setText(categoryBeanFirst.LevelName + ">>" + categoryBeanSecond.LevelName);
                }
            });
            view.show();
        }
    }
}
