/*
 * Lists shops near a product spec, relying on BaseListActivity for loading and rows. The spec code
 * from the Intent is sent as ProductSpecCode, and the list part of the response is parsed by Gson
 * into ShopInfoBean rows. A tapped row opens StoreDetailActivity with its OrgCode. When that
 * screen returns RESULT_OK with data, this screen passes the same Intent back to its own caller
 * and closes.
 */
package com.lanrodex.business.store;

import android.content.Intent;
import android.os.Bundle;

import com.android.library.base.BaseListActivity;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.RequestParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.unionbusiness.ShopInfoBean;

import java.util.List;

/**
 * 附近专卖店列表
 */
public class NearByStoreActivity extends BaseListActivity<ShopInfoBean> {

	long code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so code already holds the Intent value (or 0) whenever the
		// base class calls getRequestParam.
		code = getIntent().getLongExtra("ProductSpecCode", 0);
		super.onCreate(savedInstanceState);
		setTitle("附近专卖店");
	}

	@Override
	public int getItemLayout() {
		return R.layout.layout_nearby_shop_item;
	}

	@Override
	public void getHolderView(BaseViewHolder holder, ShopInfoBean shopInfoBean) {
		SimpleDraweeView mIvImage = holder.getView(R.id.shop_image);
		// Appends the picture_size format, filled with 200 and 200, to the logo address.
		mIvImage.setImageURI(shopInfoBean.LogoUrl + getString(R.string.picture_size, 200, 200));
		holder.setText(R.id.shop_name, shopInfoBean.OrgName);
		holder.setText(R.id.shop_addr, shopInfoBean.Address);
		holder.setText(R.id.shop_distance, shopInfoBean.DistanceStr);
	}

	@Override
	public RequestParams getRequestParam() {
		RequestParams params = new RequestParams();
		params.put("ProductSpecCode", code);
		return params;
	}

	@Override
	public String getRequestUrl() {
		return "https://api.store-app.example/api/Mall/GetNearbyShopList";
	}

	@Override
	public List<ShopInfoBean> onReponseSuccess(String list, String data) {
		return new Gson().fromJson(list, new TypeToken<List<ShopInfoBean>>(){}.getType());
	}

	@Override
	public void onItemClick(int position, ShopInfoBean data) {
		Intent intent = new Intent(mContext, StoreDetailActivity.class);
		intent.putExtra("OrgCode", data.OrgCode);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty result leaves this list open so another shop can be picked.
		if (resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
