/*
 * Base screen for a pull-to-refresh list loaded from a URL. addViewIntoContent inflates the list
 * layout into the base content, then builds an AbsRefreshAdapter from the subclass's URL, params
 * and item layout. The adapter's callbacks forward to the abstract hooks, so subclasses bind rows
 * in getHolderView, turn response text into items in onReponseSuccess and react to taps in
 * onItemClick.
 */
package com.android.library.base;

import android.os.Bundle;
import android.view.View;

import com.android.library.R;
import com.android.library.http.RequestParams;
import com.android.library.view.refresh.PullToRefreshListView;

import java.util.List;

public abstract class BaseListActivity<T> extends BaseActivity {
	protected PullToRefreshListView mListView;
	protected AbsRefreshAdapter<T> mAdapter;

	public abstract String getRequestUrl();
	public abstract RequestParams getRequestParam();
	public abstract int getItemLayout();
	public abstract void getHolderView(BaseViewHolder viewHolder, T bean);
	public abstract List<T> onReponseSuccess(String list, String allJson);
	public void onItemClick(int position,T bean){};
	public View getHeader(){
		return null;
	}

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		if (getHeader() != null) {
			addHeaderView(getHeader());
		}
		// The list view lives in activity_list, so it can be found only after this inflate.
		addView(R.layout.activity_list);
		mListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list_view);
		mAdapter = new AbsRefreshAdapter<T>(this, mListView, getRequestUrl(), getRequestParam(),getItemLayout()) {

			@Override
			public void getView(BaseViewHolder viewHolder, T bean) {
				BaseListActivity.this.getHolderView(viewHolder,bean);
			}

			@Override
			protected void onDataItemClick(int position, T bean) {
				BaseListActivity.this.onItemClick(position, bean);
			}

			@Override
			protected void onSuccess(String list, String allJson) {
				// Whatever list onReponseSuccess returns is appended to the adapter through
				// addListData.
				addListData(BaseListActivity.this.onReponseSuccess(list,allJson));
			}
		};

		mListView.setAdapter(mAdapter);
	}
}
