/*
 * Shows past search keywords and opens the result screen for a new or tapped keyword. History
 * lives in shared preferences under Constant.SEARCH_GOODS_HISTORY as one comma-joined string.
 * onSearch appends to it and the clear button empties it, and each change is followed by
 * setHistory, so the list is always rebuilt from what was stored.
 */
package com.lanrodex.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.library.base.BaseActivity;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.util.SharedUtil;

public class GoodsSearchActivity extends BaseActivity {

	@ViewInject(R.id.search_history)
	ListView mListView;

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		setSearchHeader();
		addView(R.layout.activity_goods_search);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(mContext,
						GoodsSeachResultActivity.class);
				mIntent.putExtra("keyWord", parent.getAdapter().getItem(position).toString());
				startActivity(mIntent);
			}
		});
		setHistory();
	}

	private void setHistory() {
		String history = SharedUtil.getInstance(this).getString(Constant.SEARCH_GOODS_HISTORY, "");
		String[] keywords = new String[0];
		// An empty stored value gives an empty list rather than the single blank entry split would
		// return. Otherwise each comma-separated piece is one row, so a keyword that contains a
		// comma shows as several rows.
		if (!TextUtils.isEmpty(history)) {
			keywords = history.split(",");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, keywords);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onSearch(String key) {
		String history = SharedUtil.getInstance(this).getString(Constant.SEARCH_GOODS_HISTORY, "");
		if (!TextUtils.isEmpty(history)) {
			// New keywords go at the end and repeats are not removed: "shoe" then "bag" stores
			// "shoe,bag", and a second "shoe" gives "shoe,bag,shoe".
			history = history + "," + key;
		} else {
			history = key;
		}
		SharedUtil.getInstance(this).putString(Constant.SEARCH_GOODS_HISTORY, history);
		setHistory();
		Intent mIntent = new Intent(this, GoodsSeachResultActivity.class);
		mIntent.putExtra("keyWord", key);
		startActivity(mIntent);
	}

	@OnClick(R.id.clear_search)
	private void onClick(View view) {
		SharedUtil.getInstance(this).putString(Constant.SEARCH_GOODS_HISTORY, "");
		setHistory();
	}

}
