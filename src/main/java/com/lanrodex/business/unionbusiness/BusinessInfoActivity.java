/*
 * Shows one shop's full record on a read-only screen. addViewIntoContent sets the title, adds the
 * layout and then calls getInfo, which fetches the GetShopInfo endpoint. On success Gson maps the
 * whole JSON body to a ShopInfoBean, and setView copies its fields into the injected text views,
 * the single images and five image grids. On failure a failed view is shown, and its click calls
 * getInfo again, so a retry repeats exactly the same request.
 */
package com.lanrodex.business.unionbusiness;

import android.os.Bundle;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.base.BaseListAdapter;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.inject.ViewInject;
import com.android.library.view.MixGridView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;

import org.json.JSONObject;

public class BusinessInfoActivity extends BaseActivity {

    /**
     * Text fields for the shop record. setView is the only code here that writes to them, once per
     * successful response.
     */
    @ViewInject(R.id.business_name)
    TextView mTvBusinessName;
    @ViewInject(R.id.recommend_user)
    TextView mTvRecommendUser;
    @ViewInject(R.id.business_phone)
    TextView mTvBusinessPhone;
    @ViewInject(R.id.business_credit_code)
    TextView mTvBusinessCreditCode;
    @ViewInject(R.id.business_type)
    TextView mTvBusinessType;
    @ViewInject(R.id.business_category)
    TextView mTvBusinesCategory;
    @ViewInject(R.id.business_per_fee)
    TextView mTvBusinessFee;
    @ViewInject(R.id.business_area)
    TextView mTvBusinessArea;
    @ViewInject(R.id.business_addr)
    TextView mTvBusinessAddr;

    /**
     * Single images and grids for the shop's pictures. Each grid gets its own adapter over a list
     * of URLs from the bean.
     */
    @ViewInject(R.id.business_logo)
    SimpleDraweeView mBusinessLogo;
    @ViewInject(R.id.business_licence)
    SimpleDraweeView mBusinessLicence;
    @ViewInject(R.id.business_letter)
    MixGridView mBusinessLetter;
    @ViewInject(R.id.business_special)
    MixGridView mBusinessSpecial;
    @ViewInject(R.id.business_shop)
    MixGridView mBusinessShop;
    @ViewInject(R.id.business_owner_photo)
    SimpleDraweeView mBusinessOwnerPhoto;
    @ViewInject(R.id.business_owner_id_front)
    SimpleDraweeView mBusinessIdFront;
    @ViewInject(R.id.business_owner_id_back)
    SimpleDraweeView mBusinessIdBack;
    @ViewInject(R.id.business_inner_image)
    MixGridView mGvInnerImage;
    @ViewInject(R.id.business_goods_image)
    MixGridView mGvGoodsImage;

    @ViewInject(R.id.business_owner_name)
    TextView mTvBusinessOwner;
    @ViewInject(R.id.business_owner_id)
    TextView mTvBusinessOwnerId;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        // getInfo runs last, after the layout is added, because setView writes into views that
        // come from that layout.
        setTitle("店铺信息");
        addView(R.layout.activity_business_info);
        getInfo();
    }


    private void getInfo() {
        // Each call, including a retry from the failed view, shows progress again before sending
        // the request.
        showProgress(false);
        HttpUtil.getInstance().get(this, "https://api.merchant-platform.example/api/MerchantShop/GetShopInfo",
                new RequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // Only the success path calls closeProgress; the failure path shows the
                        // failed view instead.
                        closeProgress();
                        // The whole response body maps onto the bean. Unlike the list screen,
                        // nothing is read from a "Data" array, so fields come from top-level keys.
                        ShopInfoBean bean = new Gson().fromJson(response.toString(),
                                new TypeToken<ShopInfoBean>() {
                                }.getType());
                        setView(bean);
                    }

                    @Override
                    public void onFailed(int errorcode, Throwable error,
                                         JSONObject response) {
                        showFailedView(new OnFailedViewClickListener() {
                            @Override
                            public void onClick() {
                                // Retrying re-enters getInfo, so a second failure shows the failed
                                // view again.
                                getInfo();
                            }
                        });
                    }
                });
    }

    private void setView(ShopInfoBean bean) {
        // A null bean leaves every view as it was inflated.
        if (bean != null) {
            mTvBusinessName.setText(bean.OrgName);
            mTvRecommendUser.setText(bean.Referrer);
            mTvBusinessPhone.setText(bean.Phone);
            mTvBusinessCreditCode.setText(bean.UnionCode);
            // MerchantType 1 shows 企业 (enterprise). Any other value, including 0, shows 个体
            // (individual).
            mTvBusinessType.setText(bean.MerchantType == 1 ? "企业" : "个体");
            mTvBusinesCategory.setText(bean.Industry);
            // Lir is stored as a fraction and shown as a percent without rounding. For example,
            // 0.25 gives 25.0 and is shown as "25.0%".
            mTvBusinessFee.setText((bean.Lir * 100.0) + "%");
            // The three parts are joined with no separator between them.
            mTvBusinessArea.setText(bean.Province + bean.City + bean.District);
            mTvBusinessAddr.setText(bean.Address);
            // The picture_size string is formatted with a width and height and appended to the
            // image URL. The logo asks for 100x100; the licence and every grid cell ask for
            // 180x180.
            mBusinessLogo.setImageURI(bean.LogoUrl+getString(R.string.picture_size, 100, 100));
            mBusinessLicence.setImageURI(bean.LicensePicUrl + getString(R.string.picture_size, 180, 180));
            // Each grid cell inflates layout_image_square and loads one URL string from the list
            // into its image view. The same pattern repeats for the other four grids, each over
            // its own list.
            mBusinessLetter.setAdapter(new BaseListAdapter<String>(this, bean.OrgPromisePicUrls, R.layout.layout_image_square) {
                @Override
                public void getView(BaseViewHolder holder, String item) {
                    SimpleDraweeView image = holder.getView(R.id.image);
                    image.setImageURI(item + getString(R.string.picture_size, 180, 180));
                }
            });
            mBusinessSpecial.setAdapter(new BaseListAdapter<String>(this, bean.SpecialPicUrls, R.layout.layout_image_square) {
                @Override
                public void getView(BaseViewHolder holder, String item) {
                    SimpleDraweeView image = holder.getView(R.id.image);
                    image.setImageURI(item + getString(R.string.picture_size, 180, 180));
                }
            });
            mBusinessShop.setAdapter(new BaseListAdapter<String>(this, bean.StorefrontPicUrls, R.layout.layout_image_square) {
                @Override
                public void getView(BaseViewHolder holder, String item) {
                    SimpleDraweeView image = holder.getView(R.id.image);
                    image.setImageURI(item + getString(R.string.picture_size, 180, 180));
                }
            });

            // Place pictures, shown in the inner-image grid.
            mGvInnerImage.setAdapter(new BaseListAdapter<String>(this, bean.PlacePicUrls, R.layout.layout_image_square) {
                @Override
                public void getView(BaseViewHolder holder, String item) {
                    SimpleDraweeView image = holder.getView(R.id.image);
                    image.setImageURI(item + getString(R.string.picture_size, 180, 180));
                }
            });
            // Product pictures, shown in the goods grid.
            mGvGoodsImage.setAdapter(new BaseListAdapter<String>(this, bean.ProductPicUrls, R.layout.layout_image_square) {
                @Override
                public void getView(BaseViewHolder holder, String item) {
                    SimpleDraweeView image = holder.getView(R.id.image);
                    image.setImageURI(item + getString(R.string.picture_size, 180, 180));
                }
            });


            mTvBusinessOwner.setText(bean.LegalName);
            mTvBusinessOwnerId.setText(bean.LegalIdNo);
            // The owner and ID photos are loaded from their raw URLs, with no size suffix, unlike
            // the other images.
            mBusinessOwnerPhoto.setImageURI(bean.IdPicUrl);
            mBusinessIdFront.setImageURI(bean.IdFrontPicUrl);
            mBusinessIdBack.setImageURI(bean.IdBackPicUrl);
        }

    }


}
