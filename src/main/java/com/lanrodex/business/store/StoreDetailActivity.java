/*
 * Shows one shop's details and its products in two switchable tabs, and can return the shop to the
 * caller. Two independent GET requests start at once, both keyed by the OrgCode extra. The detail
 * response fills the header, banner and description and is kept in shopInfoBean, while the product
 * response fills the goods list. The confirm button sends shopInfoBean back with RESULT_OK and is
 * hidden when the isView extra is true. The banner's page listener keeps the indicator dots in
 * step with the page, using mBannerSize shared with setBanner.
 */
package com.lanrodex.business.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.lanrodex.business.unionbusiness.ShopInfoBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreDetailActivity extends BaseActivity {

	@ViewInject(R.id.top_banner)
	ScrollerViewPager mBanner;
	@ViewInject(R.id.point_content)
	RadioGroup mPoints;
	@ViewInject(R.id.store_name)
	TextView mTvName;
	@ViewInject(R.id.store_tel)
	TextView mTvTel;
	@ViewInject(R.id.store_tel2)
	TextView mTvTel2;
	@ViewInject(R.id.tel2_content)
	LinearLayout mTel2Content;
	@ViewInject(R.id.store_addr)
	TextView mTvAddr;
	//tab
	@ViewInject(R.id.store_info)
	TextView mTvInfo;
	@ViewInject(R.id.store_goods_info)
	TextView mTvGoodsInfo;
	@ViewInject(R.id.btn_ensure)
	Button mBtnSure;
	//content
	@ViewInject(R.id.store_info_content)
	LinearLayout mStoreInfoContent;
	@ViewInject(R.id.store_description)
	TextView mTvDescription;
	@ViewInject(R.id.store_goods_content)
	LinearLayout mStoreGoodsContent;
	@ViewInject(R.id.store_goods_list)
	MixListView mGoodsList;

	/**
	 * Number of banner pictures; onPageSelected takes the page position modulo this value to pick
	 * a dot.
	 */
	private int mBannerSize = 0;

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		setHeaderVisibility(View.GONE);
		addView(R.layout.activity_store_detail);

		mBanner.setOnPageChangeListener(pagerListener);
		// When isView is true the screen is view only: the confirm button is hidden, so no shop
		// can be returned.
		if(getIntent().getBooleanExtra("isView", false)){
			mBtnSure.setVisibility(View.GONE);
		}
		// The two requests are not ordered, so the goods list may arrive before or after the
		// detail.
		getStoreDetail();
		getStoreGoods();
	}

	@OnClick({R.id.back, R.id.store_info, R.id.store_goods_info, R.id.store_tel, R.id.store_tel2, R.id.btn_ensure})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// The two tab cases mirror each other. The chosen tab gets red text and the red_selected
		// background, the other tab loses its background, and only the chosen tab's content pane
		// stays visible.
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
		// Uses shopInfoBean, which is set only after the detail request succeeds with a non-null
		// result.
		case R.id.store_tel:
			NormalUtil.call(this, shopInfoBean.Tel);
			break;
		case R.id.store_tel2:
			NormalUtil.call(this, shopInfoBean.Tel2);
			break;
		// Hands the loaded shop back to the caller; NearByStoreActivity forwards this same Intent
		// on.
		case R.id.btn_ensure:
			Intent intent = new Intent();
			intent.putExtra("store", shopInfoBean);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * Last shop loaded by setDetail; null until then.
	 */
	ShopInfoBean shopInfoBean;
	/*
	 * 获取专卖店详情
	 */
	private void getStoreDetail() {
		showProgress(false, false);
		RequestParams params = new RequestParams();
		params.put("OrgCode", getIntent().getLongExtra("OrgCode", 0));
		HttpUtil.getInstance().get(this, "https://api.store-app.example/api/Mall/GetShopDetail", params, new RequestListener<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				closeProgress();
				ShopInfoBean shopInfo = new Gson().
						fromJson(jsonObject.toString(), new TypeToken<ShopInfoBean>(){}.getType());
				setDetail(shopInfo);
			}

			@Override
			public void onFailed(int errorCode, Throwable throwable, JSONObject jsonObject) {
				// On failure a retry view is shown. Tapping it calls getStoreDetail again, which
				// shows progress and repeats the request.
				showFailedView(new OnFailedViewClickListener() {
					@Override
					public void onClick() {
						getStoreDetail();
					}
				});
			}
		});
	}

	/*
	 * 获取专卖店商品
	 */
	private void getStoreGoods() {
		RequestParams params = new RequestParams();
		params.put("OrgCode", getIntent().getLongExtra("OrgCode", 0));
		// Asks for page 0 with up to 500 items in one request, and no further pages are ever
		// requested.
		params.put("PageIndex", 0);
		params.put("PageSize", 500);
		HttpUtil.getInstance().get(this, "https://api.store-app.example/api/Mall/GetShopProductListByOrgCode", params, new RequestListener<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				JSONArray jsonArray = jsonObject.optJSONArray("PageData");
				// A missing or empty PageData array leaves the goods list untouched.
				if(jsonArray != null && jsonArray.length() > 0) {
					List<ProductBean> goodsList = new Gson().
							fromJson(jsonArray.toString(), new TypeToken<List<ProductBean>>() {}.getType());
					setGoodsList(goodsList);
				}
			}

			@Override
			public void onFailed(int errorCode, Throwable throwable, JSONObject jsonObject) {

			}
		});
	}

	/*
	 * 显示专卖店商品
	 */
	private void setGoodsList(List<ProductBean> goodsList) {
		BaseListAdapter<ProductBean> adapter = new BaseListAdapter<ProductBean>(this,
																				   goodsList, R.layout.layout_goods_search_item) {
			@Override
			public void getView(BaseViewHolder holder, ProductBean model) {
				SimpleDraweeView mIvImage = holder.getView(R.id.goods_image);
				// Appends the picture_size format, filled with 200 and 200, to the picture
				// address, as the nearby list does.
				mIvImage.setImageURI(model.PictureUrl + StoreDetailActivity.this.getString(R.string.picture_size, 200, 200));
				holder.setText(R.id.goods_name, model.ProductName);
				holder.setText(R.id.goods_spec, model.ProductSpec);
				holder.setText(R.id.goods_give, "赠送" + model.Give + "元");
				holder.setText(R.id.goods_price, "¥ " + NumberUtil.formatTwo(model.UnitPrice));
				TextView tvGive = holder.getView(R.id.goods_give);
				// Forced visible on every bound row, whatever the layout or a reused row had set
				// before.
				tvGive.setVisibility(View.VISIBLE);
			}};

		mGoodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, StoreGoodsDetailActivity.class);
				// Reads the item back from the adapter so the product always matches the tapped
				// row.
				ProductBean mProduct = (ProductBean) parent.getItemAtPosition(position);
				intent.putExtra("ProductSpecCode", mProduct.StockSpecCode);
				// The item's StockSpecCode goes under the ProductSpecCode key, and isNeedBuy is
				// set to false alongside it.
				intent.putExtra("isNeedBuy", false);
				startActivity(intent);
			}
		});

		mGoodsList.setAdapter(adapter);
	}

	private void setDetail(ShopInfoBean shopInfoBean) {
		// A null result changes nothing and leaves shopInfoBean as it was.
		if(shopInfoBean != null){
			this.shopInfoBean = shopInfoBean;
			// mBannerSize is set here and again in setBanner; with an empty list the banner is
			// left without an adapter.
			if(shopInfoBean.Pictures != null) {
				mBannerSize = shopInfoBean.Pictures.size();
				setBanner(shopInfoBean.Pictures);
			}
			mTvName.setText(shopInfoBean.OrgName);
			mTvTel.setText(shopInfoBean.Tel);
			// With no second number, the whole Tel2 row is hidden rather than shown empty.
			if(TextUtils.isEmpty(shopInfoBean.Tel2))
				mTel2Content.setVisibility(View.GONE);
			else
				mTvTel2.setText(shopInfoBean.Tel2);
			mTvAddr.setText(shopInfoBean.Address);
			mTvDescription.setText(shopInfoBean.Describe);
		}
	}

	/**
	 * 初始化顶部广告
	 */
	private void setBanner(List<String> banners) {
		if (banners != null && banners.size() > 0) {
			mBannerSize = banners.size();
			mBanner.setAdapter(new BannerAdapter(this, banners));
			// Dots and auto scroll are used only with two or more pictures, so a single picture is
			// shown still and without dots.
			if (mBannerSize > 1) {
				addPoints(mBannerSize);
				mBanner.startAutoScroll();
			}
		}
	}

	/**
	 * 初始化指示点布局
	 */
	private void addPoints(int count) {
		// Clears the old dots first, so a repeated call does not leave extra buttons.
		mPoints.removeAllViews();
		for (int i = 0; i < count; i++) {
			RadioButton radioButton = (RadioButton) View.inflate(mContext, R.layout.layout_point, null);
			mPoints.addView(radioButton);
		}
		setPointPosition(0);
	}

	/**
	 * 设置当前选中指点
	 * @param position
	 */
	private void setPointPosition(int position) {
		// Selects a dot by clicking it, leaving the RadioGroup to clear the others; positions with
		// no dot are skipped.
		if(mPoints.getChildAt(position) != null)
			mPoints.getChildAt(position).performClick();
	}

	private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The modulo maps a larger page index back onto the dots: with 3 pictures, page 4
			// selects dot 1.
			setPointPosition(position % mBannerSize);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
}
