/*
 * Goods-management menu screen. Each of five entries opens its own screen: purchase list, purchase
 * order management, the address screen, online goods and new goods.
 */
package com.lanrodex.business.goodsmgr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.library.base.BaseActivity;
import com.android.library.inject.OnClick;
import com.lanrodex.business.R;
import com.lanrodex.business.addr.AddrActivity;

public class GoodsMgrActivity extends BaseActivity {

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		addView(R.layout.activity_goods_mgr);
		setTitle("商品管理");
	}

	@OnClick({R.id.tv_purchase, R.id.tv_purchase_order, R.id.tv_revieve_info, R.id.tv_goods_online, R.id.tv_new_goods})
	private void onClick(View v) {
		// Stays null for any unmatched view id, so that click starts nothing.
		Intent intent = null;
		switch (v.getId()) {
			case R.id.tv_purchase:
				intent = new Intent(this, PurchaseListActivity.class);
				break;
			case R.id.tv_purchase_order:
				intent = new Intent(this, StockOrderMgrActivity.class);
				break;
			case R.id.tv_revieve_info:
				intent = new Intent(this, AddrActivity.class);
				break;
			case R.id.tv_goods_online:
				intent = new Intent(this, OnlineGoodsActivity.class);
				break;
			case R.id.tv_new_goods:
				intent = new Intent(this, NewGoodsActivity.class);
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
}
