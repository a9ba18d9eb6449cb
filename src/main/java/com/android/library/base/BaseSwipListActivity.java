/*
 * Same pattern as the plain list screen, with swipe menus on rows. addViewIntoContent inflates
 * activity_swip_list and builds an AbsRefreshMenuAdapter with the items from getSwipMenuItems. Row
 * binding, parsing, taps and menu clicks are forwarded to the subclass hooks, so a subclass only
 * fills those in.
 */
package com.android.library.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.library.R;
import com.android.library.http.RequestParams;
import com.android.library.view.refresh.PullToRefreshAdapterViewBase;
import com.android.library.view.refresh.SwipeMenuItem;

import java.util.List;

public abstract class BaseSwipListActivity<T> extends BaseActivity {
	protected AbsRefreshMenuAdapter<T> mAdapter;

	public abstract String getRequestUrl();
	public abstract RequestParams getRequestParam();
	public abstract int getItemLayout();
	public abstract void getHolderView(BaseViewHolder viewHolder, T bean);
	public abstract List<T> onReponseSuccess(String list, String allJson);
	public void onItemClick(int position,T bean){};
	public View getHeader(){
		return null;
	}

	/**
	 * The default null is passed to the adapter unchanged; override to supply the menu items.
	 */
	public List<SwipeMenuItem> getSwipMenuItems(){
		return null;
	}

	/**
	 * Receives the row position and the index of the menu item; its result is returned to the
	 * adapter as is, false by default.
	 */
	public boolean onMenuItemClick(int position, int index){
		return false;
	};

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		if (getHeader() != null) {
			addHeaderView(getHeader());
		}
		addView(R.layout.activity_swip_list);
		// Found only after the inflate above; the unchecked cast expects that view to be a
		// PullToRefreshAdapterViewBase over a ListView.
		PullToRefreshAdapterViewBase<ListView> listView = (PullToRefreshAdapterViewBase<ListView>) findViewById(R.id.pull_to_refresh_swip_list_view);
		mAdapter = new AbsRefreshMenuAdapter<T>(this, listView, getRequestUrl(), getRequestParam(),getItemLayout(),getSwipMenuItems()) {
			@Override
			public boolean OnItemMenuClick(int position, int index) {
				return BaseSwipListActivity.this.onMenuItemClick(position,index);
			}

			@Override
			public void getView(BaseViewHolder viewHolder, T bean) {
				BaseSwipListActivity.this.getHolderView(viewHolder,bean);
			}

			@Override
			protected void onDataItemClick(int position, T bean) {
				BaseSwipListActivity.this.onItemClick(position, bean);
			}

			@Override
			protected void onSuccess(String list, String allJson) {
				// The list returned by onReponseSuccess is appended through addListData.
				addListData(BaseSwipListActivity.this.onReponseSuccess(list,allJson));
			}
		};

		listView.setAdapter(mAdapter);
	}
}
