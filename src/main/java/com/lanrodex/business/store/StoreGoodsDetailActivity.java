/*
 * Shows one product's detail: a picture banner with position dots, text fields, an info/detail tab
 * pair and a bottom purchase dialog. On creation it fetches the product by the ProductSpecCode
 * extra. setDetail stores the result in mProductBean, which the detail tab, the buy button and the
 * dialog all need, so those actions do nothing until it is set. The dialog sets the quantity on
 * the product and passes the whole bean to StoreOrderEnsureActivity.
 */
package com.lanrodex.business.store;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NumberUtil;
import com.android.library.view.ScrollerViewPager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.BannerAdapter;
import com.lanrodex.business.main.ProductBean;

import java.util.List;

import org.json.JSONObject;

/**
 * 描述：商品详情
 */
public class StoreGoodsDetailActivity extends BaseActivity {
    @ViewInject(R.id.top_banner)
    ScrollerViewPager mBanner;
    @ViewInject(R.id.point_content)
    RadioGroup mPoints;
    @ViewInject(R.id.goods_name)
    TextView mTvName;
    @ViewInject(R.id.goods_spec)
    TextView mTvSpec;
    @ViewInject(R.id.goods_give)
    TextView mTvGive;
    @ViewInject(R.id.goods_price)
    TextView mTvPrice;
    @ViewInject(R.id.goods_discribe)
    TextView mTvDiscribe;
    @ViewInject(R.id.goods_info)
    TextView mTvInfo;
    @ViewInject(R.id.goods_detail)
    TextView mTvDetail;
    @ViewInject(R.id.info_content)
    ScrollView mInfoContent;
    @ViewInject(R.id.btn_buy)
    Button mBtnBuy;
    @ViewInject(R.id.goods_detail_content)
    WebView mDetailContent;
    @ViewInject(R.id.goods_sales)
    TextView mTvSales;


    private ProductBean mProductBean;
    /**
     * Picture count for the banner; onPageSelected uses it to turn a pager position into a dot
     * index.
     */
    private int mBannerSize = 0;

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The position is reduced modulo the picture count to pick a dot; for example, with 3
            // pictures, position 7 gives 7 % 3 = 1, the second dot.
            setPointPosition(position % mBannerSize);
        }
    };


    @Override
    public void addViewIntoContent(Bundle bundle) {
        // The base header is hidden; the layout's own back control, handled in onClick, closes the
        // screen.
        setHeaderVisibility(View.GONE);
        addView(R.layout.activity_store_goods_detail);
        // The injected views are used right after addView, so this listener can only be attached
        // after the layout is added.
        mBanner.setOnPageChangeListener(pagerListener);
        // The buy button stays visible unless the caller passes isNeedBuy as false.
        if (!getIntent().getBooleanExtra("isNeedBuy", true))
            mBtnBuy.setVisibility(View.GONE);
        getProductDetail(getIntent().getLongExtra("ProductSpecCode", 0));
        // JavaScript is enabled before the detail tab first loads the product's page.
        mDetailContent.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * 获取商品详情
     */
    private void getProductDetail(final long productSpecCode) {
        // Shows progress until onSuccess. On failure, the retry view calls this method again with
        // the same spec code.
        showProgress(false, false);
        RequestParams params = new RequestParams();
        params.put("ProductSpecCode", productSpecCode);
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/Mall/GetShopProductDetail", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // The whole response object, not a nested field, is parsed as one ProductBean.
                setDetail(new Gson().fromJson(response.toString(), new TypeToken<ProductBean>() {
                }.getType()));
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject errorResponse) {
                showFailedView(new BaseActivity.OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getProductDetail(productSpecCode);
                    }
                });
            }
        });
    }

    /**
     * 设置详细数据
     */
    private void setDetail(ProductBean productBean) {
        // A null result leaves mProductBean unset, so the buy button and the detail tab stay
        // inactive.
        if (productBean == null)
            return;
        mProductBean = productBean;
        // The banner is set up only when there are pictures; otherwise the pager keeps no adapter.
        if (productBean.Pictures != null && productBean.Pictures.size() > 0) {
            mBannerSize = productBean.Pictures.size();
            setBanner(productBean.Pictures);
        }
        mTvName.setText(productBean.ProductName);
        mTvSpec.setText(productBean.ProductSpec);
        mTvGive.setText("赠送" + productBean.Give + "元");
        mTvPrice.setText("¥ " + NumberUtil.formatTwo(productBean.UnitPrice));
        mTvDiscribe.setText(productBean.Describe);
        mTvSales.setText("销量：" + productBean.SoldQty);
    }

    @OnClick({R.id.back, R.id.goods_info, R.id.goods_detail, R.id.btn_buy})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.goods_info:
                mInfoContent.setVisibility(View.VISIBLE);
                mDetailContent.setVisibility(View.GONE);
                mTvDetail.setBackgroundDrawable(null);
                mTvInfo.setBackgroundResource(R.drawable.red_selected);
                mTvInfo.setTextColor(getResources().getColor(R.color.red));
                mTvDetail.setTextColor(getResources().getColor(R.color.black_light));
                break;
            case R.id.goods_detail:
                mInfoContent.setVisibility(View.GONE);
                mDetailContent.setVisibility(View.VISIBLE);
                mTvInfo.setBackgroundDrawable(null);
                mTvDetail.setBackgroundResource(R.drawable.red_selected);
                // The page loads only the first time the tab is shown, when the WebView has no URL
                // yet, and only once the product is loaded; later switches keep the loaded page.
                if (mDetailContent.getUrl() == null && mProductBean != null) {
                    mDetailContent.loadUrl(mProductBean.H5Url);
                }
                mTvInfo.setTextColor(getResources().getColor(R.color.black_light));
                mTvDetail.setTextColor(getResources().getColor(R.color.red));
                break;
            case R.id.btn_buy:
                // Ignores the buy button until the detail request has filled mProductBean.
                if (mProductBean == null)
                    return;
                showBuyContent();
                break;
        }
    }

    /**
     * 弹出购买窗口
     */
    private void showBuyContent() {
        final Dialog dialog = new Dialog(this, R.style.normal_dialog);
        Window window = dialog.getWindow();
        // requestFeature must be called before setContentView, which happens at the end of this
        // method.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Places the dialog at the bottom of the screen, full width, with a height that fits its
        // content.
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        View view = getLayoutInflater().inflate(R.layout.layout_goods_buy, null);
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image_small_picture);
        TextView secondPrice = (TextView) view.findViewById(R.id.goods_price);
        TextView spec = (TextView) view.findViewById(R.id.goods_spec);
        final TextView give = (TextView) view.findViewById(R.id.goods_give);
        // The quantity is kept only as the text of this view and is parsed again on every tap.
        final TextView number = (TextView) view.findViewById(R.id.buy_number);
        if (mProductBean.Pictures != null && mProductBean.Pictures.size() > 0)
            image.setImageURI(mProductBean.Pictures.get(0) + getString(R.string.picture_size, 180, 180));
        secondPrice.setText("¥ " + mProductBean.UnitPrice);
        spec.setText(mProductBean.ProductSpec);
        give.setText("赠送" + NumberUtil.formatTwo(mProductBean.Give) + "元");
        view.findViewById(R.id.image_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrements only while the count is above 1, so the quantity never drops below 1.
                int num = Integer.parseInt(number.getText().toString());
                if (num > 1) {
                    number.setText(String.valueOf(--num));
                    // The gift total is the unit gift times the quantity; for example, a gift of
                    // 2.5 with a quantity of 3 shows 7.50.
                    give.setText("赠送" + NumberUtil.formatTwo(mProductBean.Give * num) + "元");
                }
            }
        });
        view.findViewById(R.id.image_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(number.getText().toString());
                number.setText(String.valueOf(++num));
                give.setText("赠送" + NumberUtil.formatTwo(mProductBean.Give * num) + "元");
            }
        });
        view.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The chosen quantity is written into mProductBean itself, and the bean is passed
                // as an extra, so ProductBean must be Serializable or Parcelable.
                mProductBean.TransQty = Integer.parseInt(number.getText().toString());
                Intent intent = new Intent(mContext, StoreOrderEnsureActivity.class);
                intent.putExtra("product", mProductBean);
                startActivity(intent);
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 设置banner
     */
    private void setBanner(List<String> data) {
        // Returns without changes when the picture list is null or empty.
        if (data == null || data.size() <= 0)
            return;
        mBannerSize = data.size();
        mBanner.setAdapter(new BannerAdapter(this, data));
        // A single picture gets no dots and no auto-scroll; only two or more pictures start both.
        if (mBannerSize > 1) {
            addPoints(mBannerSize);
            mBanner.startAutoScroll();
        }
    }

    /**
     * 添加点
     */
    private void addPoints(int size) {
        // Removes the old dots first, so a repeated call does not add a second set.
        mPoints.removeAllViews();
        for (int i = 0; i < size; i++) {
            RadioButton radioButton = (RadioButton) View.inflate(mContext, R.layout.layout_point, null);
            mPoints.addView(radioButton);
        }
        // Checks the first dot to match the banner's starting page.
        setPointPosition(0);
    }

    /**
     * 根据position设置选中点
     */
    private void setPointPosition(int position) {
        // performClick on a RadioButton checks it inside the RadioGroup; the null check skips an
        // index that has no dot.
        if (mPoints.getChildAt(position) != null)
            mPoints.getChildAt(position).performClick();
    }

}
