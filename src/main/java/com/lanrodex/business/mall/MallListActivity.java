/*
 * Lists points-mall products as a server-paged list handled by BaseListActivity, ordered by the
 * SortBy value kept in mSort. The header has two sort tabs: the first resets SortBy to 1, and the
 * second cycles it through 1, 2 and 3 with matching colours and arrow icons. Each change hands
 * fresh params to the adapter. Rows show the image, name, cost price and points price, and tapping
 * a row opens MallGoodsDetailActivity with its product code.
 */
package com.lanrodex.business.mall;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.library.base.BaseListActivity;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.RequestParams;
import com.android.library.util.NumberUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.main.ProductBean;

import java.util.List;

public class MallListActivity extends BaseListActivity<ProductBean> {
	TextView mTvTimeOrder;
	TextView mTvPrice;
	/**
	 * Current SortBy: 1 highlights the first tab, while 2 and 3 highlight the price tab with the
	 * up or down arrow icon.
	 */
	int mSort = 1;

	@Override
	public View getHeader() {
		setTitle("兑换商城");
		View view = getLayoutInflater().inflate(R.layout.layout_store_goods_header, null);
		mTvTimeOrder = (TextView) view.findViewById(R.id.tv_category);
		mTvPrice = (TextView) view.findViewById(R.id.tv_sales);
		mTvTimeOrder.setText("新品");
		mTvTimeOrder.setTextColor(getResources().getColor(R.color.red));
		mTvTimeOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping while already at 1 does nothing, so the list is not reloaded.
				if (1 != mSort) {
					mSort = 1;
					mTvTimeOrder.setTextColor(getResources().getColor(R.color.red));
					mTvPrice.setTextColor(getResources().getColor(R.color.black_light));
					mTvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sales_order_normal, 0); // 恢复原始状态
					RequestParams params = new RequestParams();
					params.put("SortBy", mSort);
					// The adapter receives new params holding only SortBy.
					mAdapter.setRequestParam(params);
				}
			}
		});
		mTvPrice.setText("价值");
		mTvPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Successive taps go 1 → 2 → 3 → 1. The wrap back to 1 restores the first tab's
				// highlight and the plain icon.
				if (3 <= mSort) {
					mSort = 1;
				} else {
					mSort++;
				}
				switch (mSort) {
				case 1:
					mTvTimeOrder.setTextColor(getResources().getColor(R.color.red));
					mTvPrice.setTextColor(getResources().getColor(R.color.black_light));
					mTvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sales_order_normal, 0);
					break;
				case 2:
					mTvTimeOrder.setTextColor(getResources().getColor(R.color.black_light));
					mTvPrice.setTextColor(getResources().getColor(R.color.red));
					mTvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sales_order_up, 0);
					break;
				case 3:
					mTvTimeOrder.setTextColor(getResources().getColor(R.color.black_light));
					mTvPrice.setTextColor(getResources().getColor(R.color.red));
					mTvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sales_order_down, 0);
					break;
				default:
					break;
				}
				RequestParams params = new RequestParams();
				params.put("SortBy", mSort);
				mAdapter.setRequestParam(params);
			}
		});
		return view;
	}

	@Override
	public int getItemLayout() {
		return R.layout.layout_goods_search_item;
	}

	@Override
	public void getHolderView(BaseViewHolder holder, ProductBean bean) {
		SimpleDraweeView icon = holder.getView(R.id.goods_image);
		// Appends the picture_size string, formatted with 200 and 200, to the picture URL.
		icon.setImageURI(bean.PictureUrl + getString(R.string.picture_size, 200, 200));
		holder.setText(R.id.goods_name, bean.ProductName);
		holder.setText(R.id.goods_spec, "价格：¥ " + NumberUtil.formatTwo(bean.CostPrice));
		holder.setText(R.id.goods_price, NumberUtil.formatTwo(bean.UnitPrice) + "积分");
	}

	@Override
	public RequestParams getRequestParam() {
		RequestParams params = new RequestParams();
		// The base request also reads mSort, so it matches whatever the header last selected.
		params.put("SortBy", mSort);
		return params;
	}

	@Override
	public String getRequestUrl() {
		return "https://api.mall.example/api/Mall/GetIntegralProductList";
	}

	@Override
	public List<ProductBean> onReponseSuccess(String list, String data) {
		Gson gson = new Gson();
		return gson.fromJson(list, new TypeToken<List<ProductBean>>() {
		}.getType());
	}

	@Override
	public void onItemClick(int position, ProductBean bean) {
		Intent intent = new Intent(this, MallGoodsDetailActivity.class);
		intent.putExtra("ProductCode", bean.ProductCode);
		startActivity(intent);
	}
}
