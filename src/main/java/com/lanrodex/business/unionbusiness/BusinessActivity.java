/*
 * Shows one merchant's page, keyed by the "OrgCode" long extra, which defaults to 0 when absent.
 * Two GET requests start together: one fetches the merchant detail and the other fetches a single
 * page of products. Gson parses the detail into a ShopInfoBean, and setDetail fills the text views
 * and passes the pictures to setBanner. The product list becomes an adapter on a MixListView, and
 * a row tap opens BusinessGoodsDetailActivity. The banner's point indicators are RadioButtons in a
 * RadioGroup, and mBannerSize, shared by setDetail, setBanner and the page listener, maps each
 * pager page onto a point.
 */
package com.lanrodex.business.unionbusiness;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.android.library.view.MixListView;
import com.android.library.view.ScrollerViewPager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.BannerAdapter;
import com.lanrodex.business.main.ProductBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessActivity extends BaseActivity {

    @ViewInject(R.id.top_banner)
    ScrollerViewPager mBanner;
    @ViewInject(R.id.point_content)
    RadioGroup        mPoints;
    @ViewInject(R.id.store_name)
    TextView          mTvName;
    @ViewInject(R.id.business_category)
    TextView          mTvCategory;
    @ViewInject(R.id.store_tel)
    TextView          mTvTel;
    @ViewInject(R.id.sale_off)
    TextView          mTvSaleOff;
    @ViewInject(R.id.service_fee)
    TextView          mTvServiceFee;
    @ViewInject(R.id.store_description)
    TextView          mTvDescription;
    @ViewInject(R.id.store_addr)
    TextView          mTvAddr;
    @ViewInject(R.id.store_info)
    TextView          mTvInfo;
    @ViewInject(R.id.store_goods_info)
    TextView          mTvGoodsInfo;
    @ViewInject(R.id.give_money)
    TextView          mTvGiveMoney;
    @ViewInject(R.id.store_goods_list)
    MixListView       mGoodsList;
    @ViewInject(R.id.store_info_content)
    LinearLayout      mStoreInfoContent;
    @ViewInject(R.id.store_goods_content)
    LinearLayout      mStoreGoodsContent;
    /**
     * Number of banner pictures, used by the page listener to turn a pager position into a point
     * index; it stays 0 until a detail with pictures arrives.
     */
    private int mBannerSize = 0;
    ShopInfoBean shopInfoBean;

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Reduces the page position to an indicator index so that positions past the last
            // picture wrap around: with 3 pictures, page 7 selects point 1.
            setPointPosition(position % mBannerSize);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setHeaderVisibility(View.GONE);
        addView(R.layout.activity_business);
        // The listener is attached before any adapter exists, so the indicator follows pages as
        // soon as setBanner installs one.
        mBanner.setOnPageChangeListener(pagerListener);
        // Both requests run at once, and their callbacks may return in either order; each fills
        // its own views, and only the detail request shows the progress dialog.
        getStoreDetail();
        getStoreGoods();
    }

    @OnClick({R.id.back, R.id.store_info, R.id.store_goods_info, R.id.store_tel})
    public void onClick(View view) {
        // store_info and store_goods_info act as two tabs: the tapped one turns red with the
        // red_selected background, the other loses its color and background, and only the matching
        // content panel stays visible.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.store_info:
                mTvInfo.setTextColor(getResources().getColor(R.color.red));
                mTvGoodsInfo.setTextColor(getResources().getColor(R.color.black_light));
                mTvInfo.setBackgroundResource(R.drawable.red_selected);
                mTvGoodsInfo.setBackgroundDrawable(null);
                mStoreInfoContent.setVisibility(View.VISIBLE);
                mStoreGoodsContent.setVisibility(View.GONE);
                break;
            case R.id.store_goods_info:
                mTvInfo.setTextColor(getResources().getColor(R.color.black_light));
                mTvGoodsInfo.setTextColor(getResources().getColor(R.color.red));
                mTvGoodsInfo.setBackgroundResource(R.drawable.red_selected);
                mTvInfo.setBackgroundDrawable(null);
                mStoreInfoContent.setVisibility(View.GONE);
                mStoreGoodsContent.setVisibility(View.VISIBLE);
                break;
            case R.id.store_tel:
                // shopInfoBean is filled by setDetail; before that there is no number to call.
                if (shopInfoBean != null) {
                    NormalUtil.call(this, shopInfoBean.Tel);
                }
                break;
        }
    }

    private void getStoreDetail() {
        showProgress(false, false);
        RequestParams params = new RequestParams();
        // With no extra the request is sent with OrgCode 0.
        params.put("OrgCode", getIntent().getLongExtra("OrgCode", 0));
        HttpUtil.getInstance()
                .get(this, "https://api.merchant.example/api/Mall/GetMerchantDetail", params, new RequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // Progress is closed only here; on failure the failed view takes over
                        // instead.
                        closeProgress();
                        // Gson maps the whole response object onto ShopInfoBean by field name.
                        ShopInfoBean infoBean = new Gson().fromJson(response.toString(), new TypeToken<ShopInfoBean>() {}.getType());
                        setDetail(infoBean);
                    }

                    @Override
                    public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                        // The retry click calls getStoreDetail again, which shows the progress
                        // dialog again and sends a fresh request.
                        showFailedView(new OnFailedViewClickListener() {
                            @Override
                            public void onClick() {
                                getStoreDetail();
                            }
                        });
                    }
                });
    }

    private void getStoreGoods() {
        RequestParams params = new RequestParams();
        params.put("OrgCode", getIntent().getLongExtra("OrgCode", 0));
        // Page 0 with a size of 500 is the only page requested, so at most 500 products are
        // listed.
        params.put("PageIndex", 0);
        params.put("PageSize", 500);
        HttpUtil.getInstance()
                .get(this, "https://api.merchant.example/api/Mall/GetMerchantProductList", params, new RequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        JSONArray jsonArray = response.optJSONArray("PageData");
                        // A missing or empty PageData array leaves the list with no adapter, and a
                        // failed request is ignored in the same way.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<ProductBean> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<ProductBean>>() {}.getType());
                            setGoodsList(list);
                        }
                    }

                    @Override
                    public void onFailed(int errorcode, Throwable throwable, JSONObject response) {

                    }
                });
    }

    private void setGoodsList(List<ProductBean> list) {
        BaseListAdapter<ProductBean> adapter = new BaseListAdapter<ProductBean>(this, list, R.layout.layout_business_goods_item) {
            @Override
            public void getView(BaseViewHolder holder, ProductBean item) {
                SimpleDraweeView draweeView = holder.getView(R.id.goods_image);
                // The picture URL gets a size suffix built from the picture_size string with 200
                // and 200.
                draweeView.setImageURI(item.PictureUrl + getString(R.string.picture_size, 200, 200));
                holder.setText(R.id.goods_name, item.ProductName);
                holder.setText(R.id.goods_price, "¥ " + NumberUtil.formatTwo(item.UnitPrice));
                holder.setText(R.id.goods_category, item.Category);
                // The listing date is formatted as yyyy-MM-dd and placed after a fixed label.
                holder.setText(R.id.goods_upload_time, "上架时间：" + NumberUtil.formatDate(item.OnlineDate, "yyyy-MM-dd"));
            }
        };
        mGoodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, BusinessGoodsDetailActivity.class);
                // The tapped item is read back from the adapter by position, and its ProductCode
                // goes under the key that BusinessGoodsDetailActivity reads.
                intent.putExtra("ProductCode", ((ProductBean)parent.getItemAtPosition(position)).ProductCode);
                startActivity(intent);
            }
        });
        mGoodsList.setAdapter(adapter);
    }

    private void setDetail(ShopInfoBean infoBean) {
        if (infoBean != null) {
            // Kept so that a tap on the phone view can dial Tel.
            shopInfoBean = infoBean;
            if (infoBean.Pictures != null) {
                // Set here and again in setBanner; with an empty picture list setBanner does
                // nothing, so the size stays 0.
                mBannerSize = infoBean.Pictures.size();
                setBanner(infoBean.Pictures);
            }
            mTvName.setText(infoBean.OrgName);
            mTvCategory.setText(infoBean.Industry);
            mTvTel.setText(infoBean.Tel);
            mTvSaleOff.setText(infoBean.Discount);
            // Lir is scaled by 100 and followed by a percent sign, so it is treated as a fraction.
            mTvServiceFee.setText(infoBean.Lir*100 + "%");
            mTvGiveMoney.setText(infoBean.GiveDesc);
            mTvAddr.setText(infoBean.Address);
            mTvDescription.setText(infoBean.Describe);
        }
    }

    private void setBanner(List<String> list) {
        // A null or empty list leaves the pager without an adapter.
        if (list != null && list.size() > 0) {
            mBannerSize = list.size();
            mBanner.setAdapter(new BannerAdapter(this, list));
            // Points and auto scroll are added only for two or more pictures; a single picture
            // shows no points and does not move.
            if (mBannerSize > 1) {
                addPoints(mBannerSize);
                mBanner.startAutoScroll();
            }
        }
    }

    private void addPoints(int size) {
        // Clears earlier points so that a repeated call does not stack a second set.
        mPoints.removeAllViews();
        for (int i = 0; i < size; i++) {
            // Each point is inflated from layout_point and cast to RadioButton, so that layout's
            // root must be a RadioButton.
            RadioButton view = (RadioButton)View.inflate(mContext, R.layout.layout_point, null);
            mPoints.addView(view);
        }
        // Starts the indicator on the first picture.
        setPointPosition(0);
    }

    private void setPointPosition(int position) {
        // The null check covers positions with no matching point, such as any page when only one
        // picture exists and no points were added.
        if (mPoints.getChildAt(position) != null) {
            // Clicking the RadioButton checks it inside the RadioGroup, which unchecks the point
            // checked before.
            mPoints.getChildAt(position).performClick();
        }
    }
}
