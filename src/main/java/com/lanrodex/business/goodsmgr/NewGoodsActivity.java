/*
 * Lists newly published products from GetNewProductList on top of BaseListActivity. The base class
 * requests getRequestUrl, converts the response through onReponseSuccess and binds each row
 * through getHolderView using getItemLayout. Each row's stock button opens
 * GoodsStockDetailActivity, and the search header sends keywords to the adapter.
 */
package com.lanrodex.business.goodsmgr;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.android.library.base.BaseListActivity;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.RequestParams;
import com.android.library.util.NumberUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.main.ProductBean;

import java.lang.reflect.Type;
import java.util.List;

public class NewGoodsActivity extends BaseListActivity<ProductBean> {

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		super.addViewIntoContent(savedInstanceState);
		setSearchHeader();
		// Separates rows with a grey divider px20 tall.
		mListView.getRefreshableView().setDivider(
				new ColorDrawable(getResources().getColor(R.color.grey_bg)));
		mListView.getRefreshableView().setDividerHeight(
				(int) getResources().getDimension(R.dimen.px20));
	}

	@Override
	public void onSearch(String keyWord) {
		RequestParams params = new RequestParams();
		params.put("Keyword", keyWord);
		mAdapter.setRequestParam(params);
	}

	@Override
	public int getItemLayout() {
		return R.layout.layout_online_goods_item;
	}

	@Override
	public void getHolderView(BaseViewHolder holder, final ProductBean bean) {
		SimpleDraweeView image = holder.getView(R.id.goods_image);
		image.setImageURI(bean.PictureUrl
				+ getString(R.string.picture_size, 200, 200));
		holder.setText(R.id.goods_name, bean.ProductName);
		holder.setText(R.id.goods_spec, "规格：" + bean.ProductSpec);
		holder.setText(R.id.goods_price, "¥ "
				+ NumberUtil.formatTwo(bean.UnitPrice));
		holder.setText(R.id.goods_stock_spec, "进货单位：" + bean.StockSpec);
		holder.setText(R.id.goods_store,
				"发布时间："
						+ NumberUtil.formatDate(bean.PublishTime, "yyyy-MM-dd"));
		holder.getView(R.id.stock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						GoodsStockDetailActivity.class);
				// The detail screen reads this extra with a default of 0.
				intent.putExtra("ProductSpecCode", bean.ProductSpecCode);
				startActivity(intent);
			}
		});
		// The layout is shared with the online goods item, and its stop-sale button is hidden for
		// new goods.
		holder.getView(R.id.stop_sale).setVisibility(View.GONE);
	}

	@Override
	public RequestParams getRequestParam() {
		return null;
	}

	@Override
	public String getRequestUrl() {
		return "https://api.shop-backend.example/api/OrgProduct/GetNewProductList";
	}

	@Override
	public List<ProductBean> onReponseSuccess(String result, String allJson) {
		Gson gson = new Gson();
		Type type = new TypeToken<List<ProductBean>>() {
		}.getType();
		return gson
				.fromJson(result, type);
	}
}
