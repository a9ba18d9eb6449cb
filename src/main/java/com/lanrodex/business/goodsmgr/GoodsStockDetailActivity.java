/*
 * Shows one product's details for a stock application and submits it. On creation it reads
 * ProductSpecCode from the intent (0 if absent), fetches the product detail into productBean, then
 * fills the labels and the picture banner. A text watcher recomputes the retail quantity and the
 * cost as the user types. The stock button checks the quantity against the minimum order, then
 * posts ApplyStock.
 */
package com.lanrodex.business.goodsmgr;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.android.library.util.ToastUtil;
import com.android.library.view.ScrollerViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.BannerAdapter;
import com.lanrodex.business.main.ProductBean;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class GoodsStockDetailActivity extends BaseActivity {

	@ViewInject(R.id.goods_pics)
	ScrollerViewPager mPicPager;
	@ViewInject(R.id.point_content)
	RadioGroup mPointContent;
	@ViewInject(R.id.goods_name)
	TextView mGoodsName;
	@ViewInject(R.id.product_spec)
	TextView mProductSpec;
	@ViewInject(R.id.goods_spec)
	TextView mGoodsSpec;
	@ViewInject(R.id.stock_spec)
	TextView mStockSpec;
	@ViewInject(R.id.min_stock)
	TextView mMinStock;
	@ViewInject(R.id.stock_price)
	TextView mStockPrice;
	@ViewInject(R.id.unit_price)
	TextView mUnitPrice;
	@ViewInject(R.id.goods_total)
	TextView mGoodsTotal;
	@ViewInject(R.id.stock_total)
	TextView mStockTotalMoney;
	/**
	 * Null until the detail request succeeds. The text watcher, the stock button and the page
	 * listener all read it.
	 */
	ProductBean productBean;
	@ViewInject(R.id.stock_input_number)
	EditText mInputNumber;

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		setTitle("进货申请");
		addView(R.layout.activity_goods_stock_detail);
		// The watcher is attached before data arrives and returns early while productBean is still
		// null.
		mInputNumber.addTextChangedListener(mTextWatcher);
		mPicPager.setOnPageChangeListener(pagerListener);
		getDetail(getIntent().getLongExtra("ProductSpecCode", 0));
	}

	private void getDetail(final long spec) {
		showProgress(false);
		RequestParams params = new RequestParams();
		params.put("ProductSpecCode", spec);
		HttpUtil.getInstance().get(
				this, "https://api.shop-backend.example/api/OrgProduct/GetProductDetail",
				params, new RequestListener<JSONObject>() {
					@Override
					public void onSuccess(int statusCode,
							JSONObject result) {
						closeProgress();
						Gson gson = new Gson();
						Type type = new TypeToken<ProductBean>() {
						}.getType();
						productBean = gson
								.fromJson(result.toString(), type);
						setDetail();
					}

					@Override
					public void onFailed(int errorcode,
							 Throwable error, JSONObject response) {
						// On failure a retry view is shown, and tapping it repeats the request
						// with the same spec code.
						showFailedView(new OnFailedViewClickListener() {
							@Override
							public void onClick() {
								getDetail(spec);
							}
						});
					}
				});
	}

	private void setDetail() {
		if (productBean != null) {
			setBanner(productBean.Pictures);
			mGoodsName.setText(productBean.ProductName);
			mGoodsSpec.setText("规\t\t\t格：" + productBean.ProductSpec);
			mStockSpec.setText("进货单位：" + productBean.StockSpec);
			mMinStock.setText("起订数量：" + productBean.MinTransQty);
			mStockPrice.setText("进货价格：¥ " + NumberUtil.formatTwo(productBean.StockPrice));
			mUnitPrice.setText("零售价格：¥ " + NumberUtil.formatTwo(productBean.UnitPrice));
			// Appears beside the quantity input as " x " plus the stock unit.
			mProductSpec.setText(" x " + productBean.StockSpec);
			// Totals start at zero and are then updated by mTextWatcher.
			mGoodsTotal.setText("换算零售数量：0");
			mStockTotalMoney.setText("进货金额：¥ 0.00");
		}
	}

	@OnClick(R.id.btn_stock)
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_stock:
				if (productBean == null) return;
				String input = mInputNumber.getText().toString().trim();
				if (TextUtils.isEmpty(input)) {
					ToastUtil.show(this, "请输入进货数量");
					return;
				}

				// Example: with MinTransQty 10, an input of 5 is rejected with a toast, while 12
				// proceeds to the request.
				if (Integer.parseInt(input) < productBean.MinTransQty) {
					ToastUtil.show(this, "进货数量低于起订数量");
					return;
				}

				showProgressDialog(false, true);
				RequestParams params = new RequestParams();
				// The product's StockSpecCode is sent under the key ProductSpecCode, not the code
				// taken from the intent.
				params.put("ProductSpecCode", productBean.StockSpecCode);
				params.put("TransQty", Integer.parseInt(input));
				HttpUtil.getInstance().post(
						this, "https://api.shop-backend.example/api/OrgProduct/ApplyStock",
						params, new RequestListener<JSONObject>() {
							@Override
							public void onSuccess(int statusCode,
									JSONObject result) {
								closeProgressDialog();
								ToastUtil.show(mContext, "申请进货成功");
								finish();
							}

							@Override
							public void onFailed(int errorcode,
									 Throwable error, JSONObject response) {
								closeProgressDialog();
							}
						});
				break;
		}
	}

	/**
	 * An empty or null list leaves the pager untouched. One picture gets an adapter only. Two or
	 * more pictures also get one dot each and start auto-scrolling.
	 */
	private void setBanner(List<String> pics) {
		if (pics != null && pics.size() > 0) {
			BannerAdapter adapter = new BannerAdapter(mContext, pics);
			mPicPager.setAdapter(adapter);
			if (pics.size() > 1) {
				addPoints(pics.size());
				mPicPager.startAutoScroll();
			}
		}
	}

	/**
	 * Clears old dots before adding new ones, so a reload does not duplicate them, then selects
	 * the first dot.
	 */
	private void addPoints(int pointCount) {
		mPointContent.removeAllViews();
		for (int i = 0; i < pointCount; i++) {
			RadioButton rb = (RadioButton) View.inflate(mContext, R.layout.layout_point, null);
			rb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_point_selector, 0, 0, 0);
			mPointContent.addView(rb);
		}
		setPointPosition(0);
	}

	/**
	 * Clicking a RadioButton checks it within the group and unchecks the previous dot. A position
	 * with no child is ignored.
	 */
	private void setPointPosition(int position) {
		if (mPointContent.getChildAt(position) != null) {
			mPointContent.getChildAt(position).performClick();
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (productBean == null) return;
			if (s.length() > 0) {
				int number = Integer.parseInt(s.toString());
				// Example: an input of 3 with RetailQty 12 shows 36, and the cost is 3 times
				// StockPrice, formatted by NumberUtil.formatTwo.
				mGoodsTotal.setText("换算零售数量：" + number * productBean.RetailQty);
				mStockTotalMoney.setText("进货金额：¥ " + NumberUtil.formatTwo(number * productBean.StockPrice));
			} else {
				mGoodsTotal.setText("换算零售数量：0");
				mStockTotalMoney.setText("进货金额：¥ 0.00");
			}
		}
	};

	private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// The modulo maps the pager position onto a dot index, e.g. with 3 pictures, position
			// 4 selects dot 1.
			setPointPosition(position % productBean.Pictures.size());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
}
