/*
 * Shows a points-mall product and lets the user exchange it. On creation it starts two independent
 * requests: the product detail, stored in mProductBean, and the user's address list, whose first
 * entry becomes mAddrBean. The product fills a picture banner with dot indicators and the text
 * fields. On demand it also loads its H5Url into the WebView. The buy button opens a bottom dialog
 * with address, stock, quantity stepper and totals, and picking an address in AddrActivity reopens
 * that dialog through onActivityResult. Confirming posts the order and hands the order code and
 * totals to MallPayActivity.
 */
package com.lanrodex.business.mall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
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
import com.android.library.util.ToastUtil;
import com.android.library.view.ScrollerViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.addr.AddrActivity;
import com.lanrodex.business.contract.BannerAdapter;
import com.lanrodex.business.goodsmgr.AddrDetailBean;
import com.lanrodex.business.main.ProductBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallGoodsDetailActivity extends BaseActivity {
	@ViewInject(R.id.goods_info)
	TextView mTvInfo;
	@ViewInject(R.id.goods_detail)
	TextView mTvDetail;
	@ViewInject(R.id.goods_detail_content)
	WebView mDetailContent;
	@ViewInject(R.id.info_content)
	ScrollView mInfoContent;
	@ViewInject(R.id.goods_name)
	TextView mTvName;
	@ViewInject(R.id.goods_spec)
	TextView mTvSpec;
	@ViewInject(R.id.goods_price)
	TextView mTvPrice;
	@ViewInject(R.id.goods_discribe)
	TextView mTvDiscribe;
	@ViewInject(R.id.goods_give)
	TextView mTvGive;
	@ViewInject(R.id.point_content)
	RadioGroup mPoints;
	@ViewInject(R.id.top_banner)
	ScrollerViewPager mBanner;

	/**
	 * Picture count; onPageSelected divides the page index by it to pick the matching indicator
	 * dot.
	 */
	private int mBannerSize = 0;

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		setHeaderVisibility(View.GONE);
		addView(R.layout.activity_store_goods_detail);
		mBanner.setOnPageChangeListener(pagerListener);
		mTvGive.setVisibility(View.GONE);
		// The detail tab loads the product's H5 page into this WebView, so scripts are enabled
		// before any load.
		mDetailContent.getSettings().setJavaScriptEnabled(true);

		// A missing extra yields 0, which is still sent as the product code.
		long code = getIntent().getLongExtra("ProductCode", 0);
		getProductDetail(code);
		// If this request fails or returns no addresses, mAddrBean stays null and the buy dialog
		// shows the no-address row.
		getAddrList();
	}

	private void getProductDetail(final long productCode) {
		showProgress(false, false);
		RequestParams params = new RequestParams();
		params.put("ProductCode", productCode);
		HttpUtil.getInstance().get(MallGoodsDetailActivity.this, "https://api.mall.example/api/Mall/GetIntegralProductDetail", params,
				new RequestListener<JSONObject>() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						closeProgress();
						Gson gson = new Gson();
						// The whole response body is parsed as the product, unlike getAddrList,
						// which reads the "Data" array.
						ProductBean bean = gson.fromJson(response.toString(), new TypeToken<ProductBean>() {
						}.getType());
						setDetail(bean);
					}

					@Override
					public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
						// On failure a retry view replaces the content, and its click repeats the
						// request with the same product code.
						showFailedView(new OnFailedViewClickListener() {
							@Override
							public void onClick() {
								getProductDetail(productCode);
							}
						});
					}
				});
	}

	private void getAddrList() {
		HttpUtil.getInstance().get(MallGoodsDetailActivity.this, "https://api.mall.example/api/UserAddress/GetUserAddressList", 
				new RequestListener<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				JSONArray array = response.optJSONArray("Data");
				// With no addresses it returns early, leaving mAddrBean as it was.
				if (null == array || 0 == array.length()) return;
				Gson gson = new Gson();
				List<AddrDetailBean> beans = gson.fromJson(array.toString(), new TypeToken<List<AddrDetailBean>>() {
				}.getType());
				// Only the first address in the list is used as the default shipping address.
				mAddrBean = beans.get(0);
			}

			@Override
			public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
				showFailedView(new OnFailedViewClickListener() {
					@Override
					public void onClick() {
						getAddrList();
					}
				});
			}
		});
	}

	/**
	 * Stores the product for the detail tab and the buy dialog, then fills the banner and texts. A
	 * null bean leaves mProductBean unset, so detail and buy clicks stay no-ops. A product without
	 * pictures is stored, but its banner and text views are not filled.
	 */
	private void setDetail(ProductBean bean) {
		if (null == bean)
			return;
		mProductBean = bean;
		if (null == bean.Pictures || bean.Pictures.size() <= 0)
			return;
		mBannerSize = bean.Pictures.size();
		setBanner(bean.Pictures);
		mTvName.setText(bean.ProductName);
		mTvSpec.setText("价格：¥ " + NumberUtil.formatTwo(bean.CostPrice));
		mTvPrice.setText(NumberUtil.formatTwo(bean.UnitPrice) + "积分");
		mTvDiscribe.setText(bean.Describe);
	}

	@OnClick({ R.id.back, R.id.goods_info, R.id.goods_detail, R.id.btn_buy })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		// Info tab shows the scroll view and moves the red highlight and text colour from the
		// detail tab to this one.
		case R.id.goods_info:
			mInfoContent.setVisibility(View.VISIBLE);
			mDetailContent.setVisibility(View.GONE);
			mTvDetail.setBackgroundDrawable(null);
			mTvInfo.setBackgroundResource(R.drawable.red_selected);
			mTvInfo.setTextColor(getResources().getColor(R.color.red));
			mTvDetail.setTextColor(getResources().getColor(R.color.black_light));
			break;
		case R.id.goods_detail:
			// The detail tab needs H5Url, so before the product has loaded the click does nothing.
			if (null == mProductBean)
				return;
			mInfoContent.setVisibility(View.GONE);
			mDetailContent.setVisibility(View.VISIBLE);
			mTvInfo.setBackgroundDrawable(null);
			mTvDetail.setBackgroundResource(R.drawable.red_selected);
			// The URL is loaded only on the first switch; later switches reuse the page already in
			// the WebView.
			if (null == mDetailContent.getUrl())
				mDetailContent.loadUrl(mProductBean.H5Url);
			mTvInfo.setTextColor(getResources().getColor(R.color.black_light));
			mTvDetail.setTextColor(getResources().getColor(R.color.red));
			break;
		case R.id.btn_buy:
			if (null == mProductBean)
				return;
			showBuyContent();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result carrying "addr" replaces the chosen address and reopens the buy dialog.
		// requestCode is not checked, so any OK result with that extra applies.
		if (resultCode == Activity.RESULT_OK && null != data && null != data.getSerializableExtra("addr")) {
			mAddrBean = (AddrDetailBean) data.getSerializableExtra("addr");
			showBuyContent();
		}
	}

	private AddrDetailBean mAddrBean;
	private ProductBean mProductBean;

	/**
	 * Builds a new dialog on every call, so the price and postage labels start again from
	 * single-unit values.
	 */
	private void showBuyContent() {
		final Dialog dialog = new Dialog(this, R.style.normal_dialog);
		Window window = dialog.getWindow();
		// requestFeature has to run before setContentView near the end of this method, or Android
		// throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// Zero decor padding, bottom gravity and full width turn the dialog into a sheet along the
		// bottom edge.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams param = window.getAttributes();
		param.gravity = Gravity.BOTTOM;
		param.width = WindowManager.LayoutParams.MATCH_PARENT;
		param.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(param);

		View view = getLayoutInflater().inflate(R.layout.layout_exchange_goods, null);
		View no_addr = view.findViewById(R.id.no_addr_content);
		View addr = view.findViewById(R.id.addr_content);
		final TextView name = (TextView) view.findViewById(R.id.recieve_name);
		final TextView phone = (TextView) view.findViewById(R.id.recieve_phone);
		final TextView address = (TextView) view.findViewById(R.id.recieve_address);
		final TextView store = (TextView) view.findViewById(R.id.goods_store);
		// Both address rows close the dialog and open AddrActivity with request code 1000; the
		// filled row also passes the current address. The choice returns through onActivityResult.
		no_addr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MallGoodsDetailActivity.this, AddrActivity.class);
				intent.putExtra("isBusiness", false);
				startActivityForResult(intent, 1000);
			}
		});
		addr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MallGoodsDetailActivity.this, AddrActivity.class);
				intent.putExtra("isBusiness", false);
				intent.putExtra("addr", mAddrBean);
				startActivityForResult(intent, 1000);
			}
		});
		if (null != mAddrBean) {
			name.setText("收货人：" + mAddrBean.ContactName);
			phone.setText(mAddrBean.ContactTel);
			address.setText("地\t址：" + mAddrBean.Province + mAddrBean.City + mAddrBean.District + mAddrBean.Address);

			addr.setVisibility(View.VISIBLE);
			no_addr.setVisibility(View.GONE);
		} else {
			addr.setVisibility(View.GONE);
			no_addr.setVisibility(View.VISIBLE);
		}
		final TextView price = (TextView) view.findViewById(R.id.need_integral);
		final TextView post = (TextView) view.findViewById(R.id.post_money);
		final TextView number = (TextView) view.findViewById(R.id.buy_number);
		store.setText("库存：" + mProductBean.StoreQty);
		price.setText(mProductBean.UnitPrice + "积分");
		// Zero postage shows the free-shipping text; any other amount is shown formatted.
		post.setText(mProductBean.Postage == 0 ? "包邮" : "¥ " + NumberUtil.formatTwo(mProductBean.Postage));
		view.findViewById(R.id.image_minus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is parsed back from the label, so the TextView is the only place the
				// current quantity is kept.
				int n = Integer.parseInt(number.getText().toString());
				// Minus stops at 1. Going from 3 to 2 with UnitPrice 50 and Postage 6 shows 100
				// points and formatTwo(12).
				if (n > 1) {
					number.setText(String.valueOf(--n));
					price.setText(mProductBean.UnitPrice * n + "积分");
					// With zero postage the free-shipping label is kept and nothing is multiplied.
					if (mProductBean.Postage > 0)
						post.setText("¥ " + NumberUtil.formatTwo(mProductBean.Postage * n));
				}
			}
		});
		view.findViewById(R.id.image_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int n = Integer.parseInt(number.getText().toString());
				n++;
				// Plus is refused past StoreQty: with StoreQty 2 and count 2, n becomes 3, a toast
				// is shown and the label stays 2. With StoreQty 0 even the first tap is refused.
				if (n > mProductBean.StoreQty) {
					ToastUtil.show(mContext, "库存不足");
				} else {
					number.setText(String.valueOf(n));
					price.setText(mProductBean.UnitPrice * n + "积分");
					if (mProductBean.Postage > 0)
						post.setText("¥ " + NumberUtil.formatTwo(mProductBean.Postage * n));
				}
			}
		});
		view.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An order needs an address; without one, a toast is shown and the dialog stays
				// open.
				if (null == mAddrBean)
					ToastUtil.show(mContext, "请完善收货地址");
				else {
					dialog.dismiss();
					// The quantity is read from the label as last set by the stepper.
					submitOrder(Integer.parseInt(number.getText().toString()));
				}
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Posts a one-product order built from mAddrBean and mProductBean. The dialog's buy button
	 * guarantees the address is set before this is called.
	 */
	private void submitOrder(final int count) {
		showProgressDialog(false, true);
		RequestParams params = new RequestParams();
		params.put("Type", 2);
		params.put("AddressCode", mAddrBean.AddressCode);
		params.put("ExchangeType", 0);
		params.put("OrgCode", mProductBean.OrgCode);
		try {
			JSONObject object = null;
			// Products holds a single entry: this product's code and spec with the chosen
			// quantity.
			JSONArray array = new JSONArray();
			object = new JSONObject();
			object.put("ProductCode", mProductBean.ProductCode);
			object.put("ProductSpecCode", mProductBean.ProductSpecCode);
			object.put("TransQty", count);
			array.put(object);
			params.put("Products", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpUtil.getInstance().post(MallGoodsDetailActivity.this, "https://api.mall.example/api/UserOrder/SubmitOrder", params,
				new RequestListener<JSONObject>() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						closeProgressDialog();
						Intent intent = new Intent(MallGoodsDetailActivity.this, MallPayActivity.class);
						intent.putExtra("OrderCode", response.optLong("OrderCode"));
						// Totals are computed locally: count 2, UnitPrice 100 and Postage 6 give
						// OrderAccount 200 and OrderMoney 12.
						intent.putExtra("OrderAccount", count * mProductBean.UnitPrice);
						intent.putExtra("OrderMoney", count * mProductBean.Postage);
						startActivity(intent);
					}

					@Override
					public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
						// The buy dialog was already dismissed, so after a failure the user must
						// reopen it to try again.
						closeProgressDialog();
					}
				});
	}

	/**
	 * Dots and auto-scroll are added only for more than one picture; a single picture stays a
	 * static banner.
	 */
	private void setBanner(List<String> imgs) {
		if (null == imgs || imgs.size() <= 0)
			return;
		mBannerSize = imgs.size();
		BannerAdapter adapter = new BannerAdapter(this, imgs);
		mBanner.setAdapter(adapter);
		if (mBannerSize > 1) {
			addPoints(mBannerSize);
			mBanner.startAutoScroll();
		}
	}

	private void addPoints(int number) {
		// Clearing first keeps the dot count equal to the picture count if the banner is set
		// again.
		mPoints.removeAllViews();
		for (int i = 0; i < number; i++) {
			RadioButton button = (RadioButton) View.inflate(mContext, R.layout.layout_point, null);
			mPoints.addView(button);
		}
		// performClick checks the first dot, and the RadioGroup unchecks the others.
		setPointPosition(0);
	}

	private void setPointPosition(int position) {
		// A position with no dot, such as any page when a single picture created no dots, is
		// ignored.
		if (null != mPoints.getChildAt(position))
			mPoints.getChildAt(position).performClick();
	}

	private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// The modulo maps any page index onto a dot: with 3 pictures, position 7 selects dot
			// 1.
			setPointPosition(position % mBannerSize);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
}
