/*
 * Shows one product, identified by the "ProductCode" long extra, which defaults to 0 when absent.
 * getGoodsDetail fetches the product, Gson parses it into a ProductBean, and setDetail fills the
 * text views and passes the pictures to setBanner. The banner indicator works the same way as on
 * the merchant page: mBannerSize, set by setBanner, lets the page listener map each pager position
 * onto a RadioButton point, and a click on that point checks it. A failed request shows a retry
 * view that repeats the fetch.
 */
package com.lanrodex.business.unionbusiness;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NumberUtil;
import com.android.library.view.ScrollerViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.BannerAdapter;
import com.lanrodex.business.main.ProductBean;

import java.util.List;

import org.json.JSONObject;

public class BusinessGoodsDetailActivity extends BaseActivity {
    @ViewInject(R.id.top_banner)
    ScrollerViewPager mBanner;
    @ViewInject(R.id.point_content)
    RadioGroup        mPoints;
    @ViewInject(R.id.goods_name)
    TextView          mGoodsName;
    @ViewInject(R.id.goods_price)
    TextView          mGoodsPrice;
    @ViewInject(R.id.online_time)
    TextView          mGoodsTime;
    @ViewInject(R.id.goods_category)
    TextView          mGoodsCategory;
    @ViewInject(R.id.goods_description)
    TextView   mGoodsDescription;
    /**
     * Picture count shared by setBanner and the page listener; it is 0 until a product with
     * pictures arrives.
     */
    private int mBannerSize = 0;

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Wraps the pager position onto a point: with 4 pictures, page 9 selects point 1.
            setPointPosition(position % mBannerSize);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setHeaderVisibility(View.GONE);
        addView(R.layout.activity_business_goods_detail);
        mBanner.setOnPageChangeListener(pagerListener);
        getGoodsDetail();
    }

    private void getGoodsDetail() {
        showProgress(false, false);
        RequestParams params = new RequestParams();
        // A missing extra sends ProductCode 0.
        params.put("ProductCode", getIntent().getLongExtra("ProductCode", 0));
        HttpUtil.getInstance()
                .get(this, "https://api.merchant.example/api/Mall/GetMerchantProductDetail", params, new RequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // Progress is closed only on success; the failure branch replaces it with
                        // the retry view.
                        closeProgress();
                        ProductBean bean = new Gson().fromJson(response.toString(), new TypeToken<ProductBean>() {}.getType());
                        setDetail(bean);
                    }

                    @Override
                    public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                        showFailedView(new OnFailedViewClickListener() {
                            @Override
                            public void onClick() {
                                // Retrying calls getGoodsDetail again, so the progress dialog is
                                // shown again.
                                getGoodsDetail();
                            }
                        });
                    }
                });
    }

    @OnClick(R.id.back)
    private void onClick(View v) {
        finish();
    }

    private void setDetail(ProductBean bean) {
        if (bean != null) {
            // setBanner ignores a null or empty picture list.
            setBanner(bean.Pictures);
            mGoodsName.setText(bean.ProductName);
            // The price is joined to the currency sign as is, with no two-decimal formatting.
            mGoodsPrice.setText("¥ " + bean.UnitPrice);
            mGoodsTime.setText(NumberUtil.formatDate(bean.OnlineDate, "yyyy-MM-dd"));
            mGoodsCategory.setText(bean.Category);
            mGoodsDescription.setText(bean.Describe);
        }
    }

    private void setBanner(List<String> list) {
        if (list != null && list.size() > 0) {
            mBannerSize = list.size();
            mBanner.setAdapter(new BannerAdapter(this, list));
            // Points and auto scroll start only for two or more pictures.
            if (mBannerSize > 1) {
                addPoints(mBannerSize);
                mBanner.startAutoScroll();
            }
        }
    }

    private void addPoints(int size) {
        // Removes earlier points before adding a fresh set, one per picture.
        mPoints.removeAllViews();
        for (int i = 0; i < size; i++) {
            // layout_point's root must be a RadioButton for this cast to hold.
            RadioButton view = (RadioButton)View.inflate(mContext, R.layout.layout_point, null);
            mPoints.addView(view);
        }
        // Checks the first point so the indicator matches the first page.
        setPointPosition(0);
    }

    private void setPointPosition(int position) {
        // Skips positions that have no point, which covers the single-picture case where none were
        // added.
        if (mPoints.getChildAt(position) != null) {
            mPoints.getChildAt(position).performClick();
        }
    }
}
