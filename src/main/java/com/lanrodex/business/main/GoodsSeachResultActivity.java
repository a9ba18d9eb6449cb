/*
 * Lists products that match the keyword passed in the "keyWord" extra, using the generic list
 * screen from BaseListActivity. The base class drives the flow: it takes the request URL and
 * parameters from this class, hands the response's list JSON to onReponseSuccess to parse into
 * ProductBean rows, and binds each row through getHolderView. The same extra is read twice, once
 * for the header label and once as the Keyword request parameter, so both always show the same
 * search. Tapping a row opens StoreGoodsDetailActivity keyed by that product's ProductSpecCode.
 */
package com.lanrodex.business.main;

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
import com.lanrodex.business.store.StoreGoodsDetailActivity;

import java.util.List;

public class GoodsSeachResultActivity extends BaseListActivity<ProductBean> {

	@Override
	public int getItemLayout() {
		// Besides returning the row layout, this sets the title and adds a header showing the
		// current keyword; these side effects run each time the base class calls it.
		setTitle("搜索结果");
		View headerView = getLayoutInflater().inflate(
				R.layout.layout_goods_search_result_header, null);
		TextView current_keyword = (TextView) headerView
				.findViewById(R.id.current_keyword);
		current_keyword.setText("当前搜索："
				+ getIntent().getStringExtra("keyWord"));
		addHeaderView(headerView);
		return R.layout.layout_goods_search_item;
	}

	@Override
	public void getHolderView(BaseViewHolder holder, ProductBean t) {
		SimpleDraweeView goods_image = holder
				.getView(R.id.goods_image);
		goods_image.setImageURI(t.PictureUrl
				+ this.getString(R.string.picture_size, 200, 200));
		holder.setText(R.id.goods_name, t.ProductName);
		holder.setText(R.id.goods_spec, t.ProductSpec);
		holder.setText(R.id.goods_price, "¥ " + NumberUtil.formatTwo(t.UnitPrice));
		holder.setText(R.id.goods_sale_number, "销量：" + t.TransQty);
	}

	@Override
	public RequestParams getRequestParam() {
		RequestParams p = new RequestParams();
		p.put("Keyword", getIntent().getStringExtra("keyWord"));
		return p;
	}

	@Override
	public String getRequestUrl() {

		return "https://api.shop.example/api/Mall/SearchProduct";
	}

	@Override
	public List<ProductBean> onReponseSuccess(String list, String data) {
		Gson gson = new Gson();
		return gson.fromJson(list, new TypeToken<List<ProductBean>>() {
		}.getType());
	}

	@Override
	public void onItemClick(int index, ProductBean t) {
		Intent mIntent = new Intent(this, StoreGoodsDetailActivity.class);
		mIntent.putExtra("ProductSpecCode", t.ProductSpecCode);
		startActivity(mIntent);
	}

}
