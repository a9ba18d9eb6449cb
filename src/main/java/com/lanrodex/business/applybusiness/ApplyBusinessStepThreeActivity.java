/*
 * Runs the third step of a business application: it collects a logo, a licence and four grids of
 * pictures, uploads each picture as soon as it is picked, and then submits the returned picture
 * IDs. At startup setGrids gives each grid an add tile, and getInfo fetches saved data that
 * setView writes over the grids. A tap goes through showImageMenu, which stores the target in
 * gridPosition and clickPosition. The camera or gallery result then reaches onActivityResult, and
 * uploadPic places the server's PictureBean using those two fields. submitThree sends only
 * uploaded entries and opens the fourth step on success.
 */
package com.lanrodex.business.applybusiness;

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
import android.widget.AdapterView;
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
import com.android.library.util.ToastUtil;
import com.android.library.view.MixGridView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.R;
import com.lanrodex.business.unionbusiness.PictureBean;
import com.lanrodex.business.util.ButtomMenu;
import com.lanrodex.business.util.FileUtils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyBusinessStepThreeActivity extends BaseActivity {


    @ViewInject(R.id.business_logo)
    SimpleDraweeView mIvLogo;
    @ViewInject(R.id.business_licence)
    SimpleDraweeView mIvLicence;
    @ViewInject(R.id.business_special)
    MixGridView mGvBusinessSpecial;
    @ViewInject(R.id.store_photo)
    MixGridView mGvStorePhoto;
    @ViewInject(R.id.inner_photo)
    MixGridView mGvInnerPhoto;
    @ViewInject(R.id.product_photo)
    MixGridView mGvProductPhoto;
    @ViewInject(R.id.error_detail)
    TextView mTvError;

    /**
     * One adapter per grid, each bound to the matching list below. After a list changes, its
     * adapter's notifyDataSetChanged must be called.
     */
    BaseListAdapter<PictureBean> mSpecialAdapter;
    BaseListAdapter<PictureBean> mStoreAdapter;
    BaseListAdapter<PictureBean> mInnerAdapter;
    BaseListAdapter<PictureBean> mProductAdapter;
    /**
     * Backing lists for the grids. An entry with nonzero localRes is the add tile, drawn from a
     * drawable. An entry with localRes 0 is an uploaded picture that carries PictureId and
     * PictureUrl. When the add tile is present it is the last entry.
     */
    List<PictureBean> mSpecialPics = new ArrayList<>();
    List<PictureBean> mStorePics = new ArrayList<>();
    List<PictureBean> mInnerPics = new ArrayList<>();
    List<PictureBean> mProductPics = new ArrayList<>();

    /**
     * Absolute path the camera writes to. It is set just before the capture intent and read back
     * in onActivityResult.
     */
    private String imageTemp;
    /**
     * Index of the tapped tile within its grid. The logo and licence taps store -1 and -2 here.
     */
    int clickPosition;
    /**
     * Of the grid codes, 2 means mSpecialPics, 3 mStorePics, 4 mInnerPics and 5 mProductPics,
     * matching the item click listeners in setGrids.
     */
    int gridPosition; //-1 为logo -2为营业执照 其他2-5为gridview
    /**
     * Logo and licence from an upload or from the server. Submission is refused while either is
     * null.
     */
    PictureBean mLogo;
    PictureBean mLicence;
    /**
     * Assigned in setView from getInfo's response. submitThree reads its OrgCode.
     */
    StepThreeBean stepThreeBean;


    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setTitle("商家入驻");
        addView(R.layout.activity_apply_business_step_three);
        // The camera may run while this screen is recreated, so its path and the tapped tile come
        // back.
        if (savedInstanceState != null) {
            imageTemp = savedInstanceState.getString("imageTemp");
            gridPosition = savedInstanceState.getInt("gridPosition");
            clickPosition = savedInstanceState.getInt("clickPosition");
        }
        // setGrids builds the lists and adapters first, because setView, reached when getInfo's
        // response arrives, clears those lists and notifies those adapters.
        setGrids();
        getInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in addViewIntoContent.
        outState.putString("imageTemp", imageTemp);
        outState.putInt("gridPosition", gridPosition);
        outState.putInt("clickPosition", clickPosition);
    }


    @OnClick({R.id.logo_content, R.id.business_licence, R.id.btn_next_step_three})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.logo_content:
                // Logo and licence pass a null bean, so their menu is built without the delete
                // option.
                showImageMenu(-1, -1, null);
                break;
            case R.id.business_licence:
                showImageMenu(-2, -2, null);
                break;
            case R.id.btn_next_step_three:
                if (mLogo == null) {
                    ToastUtil.show(this, "请上传企业logo");
                    return;
                }
                if (mLicence == null) {
                    ToastUtil.show(this, "请上传营业执照");
                    return;
                }
                // A grid whose only entry is the add tile has no uploaded picture. For example,
                // mStorePics = [add tile] stops here, while [picture, add tile] passes. The
                // special grid has no such check, so it may be submitted as an empty array.
                if (mStorePics.size() == 1 && mStorePics.get(0).localRes > 0) {
                    ToastUtil.show(this, "请上传门头照");
                    return;
                }
                if (mInnerPics.size() == 1 && mInnerPics.get(0).localRes > 0) {
                    ToastUtil.show(this, "请上传内景照");
                    return;
                }
                if (mProductPics.size() == 1 && mProductPics.get(0).localRes > 0) {
                    ToastUtil.show(this, "请上传产品照片");
                    return;
                }
                submitThree();
                break;
        }
    }

    private void submitThree() {
        // Only reached after onClick's checks, so mLogo and mLicence are set here.
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("OrgCode", stepThreeBean.OrgCode);
        params.put("LogoPicId", mLogo.PictureId);
        params.put("LicensePicId", mLicence.PictureId);
        // Each array keeps only entries with localRes 0, so the add tile is never sent. A grid
        // holding just the add tile gives an empty array.
        JSONArray spcial = new JSONArray();
        for (PictureBean b : mSpecialPics) {
            if (b.localRes == 0)
                spcial.put(b.PictureId);
        }
        params.put("SpecialPicIds", spcial);
        JSONArray store = new JSONArray();
        for (PictureBean b : mStorePics) {
            if (b.localRes == 0)
                store.put(b.PictureId);
        }
        params.put("StorefrontPicIds", store);
        JSONArray inner = new JSONArray();
        for (PictureBean b : mInnerPics) {
            if (b.localRes == 0)
                inner.put(b.PictureId);
        }
        params.put("PlacePicIds", inner);
        JSONArray product = new JSONArray();
        for (PictureBean b : mProductPics) {
            if (b.localRes == 0)
                product.put(b.PictureId);
        }
        params.put("ProductPicIds", product);
        // On success the fourth step is started without finishing this activity. On failure the
        // dialog closes and no message is shown.
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/OrgAuth/SaveOrg3", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                startActivity(new Intent(mContext, ApplyBusinessStepFourActivity.class));
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {
                closeProgressDialog();
            }
        });
    }

    private void setGrids() {
        // A single add-tile object is created and that same instance is added to all four lists.
        // deletePic and setView create fresh ones later.
        PictureBean bean = new PictureBean();
        bean.localRes = R.drawable.add_image;
        mSpecialPics.add(bean);
        mGvBusinessSpecial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid code 2 tells deletePic and uploadPic which list to change. The tapped bean
                // decides whether delete is offered.
                showImageMenu(position, 2, mSpecialPics.get(position));
            }
        });
        mSpecialAdapter = new BaseListAdapter<PictureBean>(this, mSpecialPics, R.layout.layout_image_square) {
            @Override
            public void getView(BaseViewHolder viewHolder, PictureBean bean) {
                SimpleDraweeView view = viewHolder.getView(R.id.image);
                if (!TextUtils.isEmpty(bean.PictureUrl)) {
                    view.setImageURI(bean.PictureUrl + getString(R.string.picture_size, 180, 180));
                } else {
                    view.setImageURI("res:///" + bean.localRes);
                }
            }
        };
        mGvBusinessSpecial.setAdapter(mSpecialAdapter);

        // Same tile, listener and adapter pattern as the special grid, here with grid code 3.
        mStorePics.add(bean);
        mGvStorePhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showImageMenu(position, 3, mStorePics.get(position));
            }
        });
        mStoreAdapter = new BaseListAdapter<PictureBean>(this, mStorePics, R.layout.layout_image_square) {
            @Override
            public void getView(BaseViewHolder viewHolder, PictureBean bean) {
                SimpleDraweeView view = viewHolder.getView(R.id.image);
                if (!TextUtils.isEmpty(bean.PictureUrl)) {
                    view.setImageURI(bean.PictureUrl + getString(R.string.picture_size, 180, 180));
                } else {
                    view.setImageURI("res:///" + bean.localRes);
                }
            }
        };
        mGvStorePhoto.setAdapter(mStoreAdapter);

        // Same pattern with grid code 4.
        mInnerPics.add(bean);
        mGvInnerPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showImageMenu(position, 4, mInnerPics.get(position));
            }
        });
        mInnerAdapter = new BaseListAdapter<PictureBean>(this, mInnerPics, R.layout.layout_image_square) {
            @Override
            public void getView(BaseViewHolder viewHolder, PictureBean bean) {
                SimpleDraweeView view = viewHolder.getView(R.id.image);
                if (!TextUtils.isEmpty(bean.PictureUrl)) {
                    view.setImageURI(bean.PictureUrl + getString(R.string.picture_size, 180, 180));
                } else {
                    view.setImageURI("res:///" + bean.localRes);
                }
            }
        };
        mGvInnerPhoto.setAdapter(mInnerAdapter);

        // Same pattern with grid code 5.
        mProductPics.add(bean);
        mGvProductPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showImageMenu(position, 5, mProductPics.get(position));
            }
        });
        mProductAdapter = new BaseListAdapter<PictureBean>(this, mProductPics, R.layout.layout_image_square) {
            @Override
            public void getView(BaseViewHolder viewHolder, PictureBean bean) {
                SimpleDraweeView view = viewHolder.getView(R.id.image);
                if (!TextUtils.isEmpty(bean.PictureUrl)) {
                    view.setImageURI(bean.PictureUrl + getString(R.string.picture_size, 180, 180));
                } else {
                    view.setImageURI("res:///" + bean.localRes);
                }
            }
        };
        mGvProductPhoto.setAdapter(mProductAdapter);
    }

    /**
     * @param position     从0开始
     * @param gridPosition -1 为logo -2为营业执照 2-5为gridview
     */
    private void showImageMenu(int position, int gridPosition, PictureBean clickBean) {
        // Kept in fields rather than passed along, because the picture arrives later in
        // onActivityResult and uploadPic, possibly after the activity is recreated.
        clickPosition = position;
        this.gridPosition = gridPosition;
        final ButtomMenu menu = new ButtomMenu(this);
        // The delete menu is used only for a tapped uploaded picture, whose localRes is 0. The add
        // tile, the logo and the licence get the other array. The handler below maps index 0 to
        // camera, 1 to gallery and 2 to deletePic.
        if(clickBean == null || clickBean.localRes != 0) {
            menu.setMenu(R.array.pic_select_array);
        }else {
            menu.setMenu(R.array.pic_select_del_array);
        }
        menu.setOnItemClickListener(new ButtomMenu.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                menu.dismiss();
                switch (position) {
                    case 0:
                        // Each capture gets a new file name from the current time in milliseconds.
                        // The camera writes the image to this path through a FileProvider URI
                        // under Constant.FILE_PROVIDER.
                        imageTemp = getExternalCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, Constant.FILE_PROVIDER, new File(imageTemp)));
                        startActivityForResult(intent, 1001);
                        break;
                    case 1:
                        choosePicture();
                        break;
                    case 2:
                        deletePic();
                        break;
                }
            }
        });
        menu.show();
    }

    /**
     * Removes the tapped picture, then appends an add tile only if the list is now empty or ends
     * in a real picture, which happens when the grid had no add tile because it was full. Example:
     * five pictures, delete index 1, four remain, the last is real, so a tile is appended. With
     * [p1, p2, add tile], deleting p1 leaves [p2, add tile] and nothing is appended.
     */
    private void deletePic() {
        PictureBean bean = new PictureBean();
        bean.localRes = R.drawable.add_image;
        switch (gridPosition) {
            case 2:
                mSpecialPics.remove(clickPosition);
                if(mSpecialPics.size() == 0 || mSpecialPics.get(mSpecialPics.size()-1).localRes == 0) {
                    mSpecialPics.add(bean);
                }
                mSpecialAdapter.notifyDataSetChanged();
                break;
            case 3:
                mStorePics.remove(clickPosition);
                if(mStorePics.size() == 0 || mStorePics.get(mStorePics.size()-1).localRes == 0) {
                    mStorePics.add(bean);
                }
                mStoreAdapter.notifyDataSetChanged();
                break;
            case 4:
                mInnerPics.remove(clickPosition);
                if(mInnerPics.size() == 0 || mInnerPics.get(mInnerPics.size()-1).localRes == 0) {
                    mInnerPics.add(bean);
                }
                mInnerAdapter.notifyDataSetChanged();
                break;
            case 5:
                mProductPics.remove(clickPosition);
                if(mProductPics.size() == 0 || mProductPics.get(mProductPics.size()-1).localRes == 0) {
                    mProductPics.add(bean);
                }
                mProductAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void choosePicture() {
        // From API 16 on, reading the picked file needs READ_EXTERNAL_STORAGE. Without it, the
        // permission is requested with code 2000 and this method returns.
        // onRequestPermissionsResult calls it again once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 2000);
                return;
            }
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
                // If permission is denied nothing further happens, and the user has to tap again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choosePicture();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled camera or picker results are ignored and the grids stay unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1001: //拍照
                // imageTemp may have been restored from saved state if the activity was recreated
                // while the camera ran.
                File file = new File(imageTemp);
                if (file.exists())
                    uploadPic(file);
                else
                    ToastUtil.show(mContext, "无法获取图片");
                break;
            case 1002:
                Uri uri = data.getData();
                if (uri != null) {
                    // FileUtils.getPath turns the returned URI into a file path. If that file does
                    // not exist, nothing is uploaded and no message is shown.
                    String path = FileUtils.getPath(this, uri);
                    File f = new File(path);
                    if (f.exists()) {
                        uploadPic(f);
                    }
                } else {
                    ToastUtil.show(mContext, "无法获取图片");
                }
        }
    }

    /**
     * Compresses the file to at most 800 wide and 1280 high and posts it as the "file" field. The
     * returned PictureBean is placed using gridPosition and clickPosition as they stand when the
     * response arrives.
     */
    private void uploadPic(File file) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        try {
            params.put("file", new Compressor(this)
                    .setMaxHeight(1280)
                    .setMaxWidth(800).compressToFile(file));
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
                // The whole response body is parsed as one PictureBean.
                PictureBean bean = new Gson().fromJson(response.toString(), new TypeToken<PictureBean>() {
                }.getType());
                switch (gridPosition) {
                    // Logo and licence are replaced outright and shown at 180 by 180.
                    case -1:
                        mLogo = bean;
                        mIvLogo.setImageURI(bean.PictureUrl + getString(R.string.picture_size, 180, 180));
                        break;
                    case -2:
                        mLicence = bean;
                        mIvLicence.setImageURI(bean.PictureUrl + getString(R.string.picture_size, 180, 180));
                        break;
                    case 2:
                        // A tapped real picture is removed and the new one is inserted at the same
                        // index. A tapped add tile stays and is pushed one place right. Six
                        // entries means five pictures plus the add tile, so index 5, the add tile,
                        // is dropped. Example: [p1,p2,p3,p4,add], tap add at 4, giving
                        // [p1,p2,p3,p4,new,add], size 6, so index 5 is removed and five pictures
                        // remain with no add tile.
                        if(mSpecialPics.get(clickPosition) != null && mSpecialPics.get(clickPosition).localRes == 0) {
                            mSpecialPics.remove(clickPosition);
                        }
                        mSpecialPics.add(clickPosition, bean);
                        if (mSpecialPics.size() == 6) {
                            mSpecialPics.remove(5);
                        }
                        mSpecialAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        // Same replace-or-insert step and five-picture cap for mStorePics.
                        if(mStorePics.get(clickPosition) != null && mStorePics.get(clickPosition).localRes == 0) {
                            mStorePics.remove(clickPosition);
                        }
                        mStorePics.add(clickPosition, bean);
                        if (mStorePics.size() == 6) {
                            mStorePics.remove(5);
                        }
                        mStoreAdapter.notifyDataSetChanged();
                        break;
                    case 4:
                        // Same step for mInnerPics.
                        if(mInnerPics.get(clickPosition) != null && mInnerPics.get(clickPosition).localRes == 0) {
                            mInnerPics.remove(clickPosition);
                        }
                        mInnerPics.add(clickPosition, bean);
                        if (mInnerPics.size() == 6) {
                            mInnerPics.remove(5);
                        }
                        mInnerAdapter.notifyDataSetChanged();
                        break;
                    case 5:
                        // Same step for mProductPics.
                        if(mProductPics.get(clickPosition) != null && mProductPics.get(clickPosition).localRes == 0) {
                            mProductPics.remove(clickPosition);
                        }
                        mProductPics.add(clickPosition, bean);
                        if (mProductPics.size() == 6) {
                            mProductPics.remove(5);
                        }
                        mProductAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {
                // A failed upload only closes the dialog, and the grid is left as it was.
                closeProgressDialog();
            }
        });
    }

    private void getInfo() {
        // Loads this step's saved data. The local stepThreeBean in onSuccess shadows the field,
        // which setView assigns.
        showProgress(false);
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/OrgAuth/GetOrgInfo3", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                StepThreeBean stepThreeBean = new Gson().fromJson(response.toString(), new TypeToken<StepThreeBean>() {
                }.getType());
                setView(stepThreeBean);
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {
                // On failure a retry view is shown, and its click runs getInfo again.
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getInfo();
                    }
                });
            }
        });
    }

    private void setView(StepThreeBean bean) {
        // A null bean leaves the grids, the images and the field as they were.
        if (bean == null) return;
        stepThreeBean = bean;
        // Only status 4 with at least one audit message shows the error text, with each message on
        // its own line.
        if(bean.Status == 4 && bean.AuditMessages != null && bean.AuditMessages.size()>0) {
            StringBuilder sb = new StringBuilder();
            for(String error: bean.AuditMessages) {
                sb.append(error + "\n");
            }
            mTvError.setText(sb.toString());
            mTvError.setVisibility(View.VISIBLE);
        }
        if (bean.Logo != null) {
            // The logo is requested at 100 by 100, while the licence and the grid tiles use 180 by
            // 180.
            mIvLogo.setImageURI(bean.Logo.PictureUrl + getString(R.string.picture_size, 100, 100));
            mLogo = bean.Logo;
        }
        if (bean.License != null) {
            mIvLicence.setImageURI(bean.License.PictureUrl + getString(R.string.picture_size, 180, 180));
            mLicence = bean.License;
        }
        // A server list replaces a grid only when it is non-empty; otherwise the grid keeps its
        // add tile from setGrids. A new add tile is appended only when there are fewer than five
        // pictures, matching uploadPic's cap. Four pictures give [p1..p4, add], and five give no
        // add tile.
        if (bean.Special != null && bean.Special.size() > 0) {
            mSpecialPics.clear();
            mSpecialPics.addAll(bean.Special);
            if (mSpecialPics.size() < 5) {
                PictureBean addTile = new PictureBean();
                addTile.localRes = R.drawable.add_image;
                mSpecialPics.add(addTile);
            }
            mSpecialAdapter.notifyDataSetChanged();
        }
        // Same replacement and add-tile rule for the storefront grid.
        if (bean.Storefront != null && bean.Storefront.size() > 0) {
            mStorePics.clear();
            mStorePics.addAll(bean.Storefront);
                if (mStorePics.size() < 5) {
                    PictureBean addTile = new PictureBean();
                    addTile.localRes = R.drawable.add_image;
                    mStorePics.add(addTile);
                }
            mStoreAdapter.notifyDataSetChanged();
        }
        // Same rule for the inner grid, filled from Place.
        if (bean.Place != null && bean.Place.size() > 0) {
            mInnerPics.clear();
            mInnerPics.addAll(bean.Place);
                if (mInnerPics.size() < 5) {
                    PictureBean addTile = new PictureBean();
                    addTile.localRes = R.drawable.add_image;
                    mInnerPics.add(addTile);
                }
            mInnerAdapter.notifyDataSetChanged();
        }
        // Same rule for the product grid.
        if (bean.Product != null && bean.Product.size() > 0) {
            mProductPics.clear();
            mProductPics.addAll(bean.Product);
                if (mProductPics.size() < 5) {
                    PictureBean addTile = new PictureBean();
                    addTile.localRes = R.drawable.add_image;
                    mProductPics.add(addTile);
                }
            mProductAdapter.notifyDataSetChanged();
        }
    }
}
