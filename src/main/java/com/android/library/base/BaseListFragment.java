/*
 * Fragment form of the list base. onCreateView inflates the list layout, puts the optional header
 * into its header container and wires an AbsRefreshAdapter to the list. The adapter's callbacks
 * forward to the abstract hooks for row binding, parsing the response into items and taps.
 * onCreateViewSuccess runs once the adapter is attached, before the view is returned.
 */
package com.android.library.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.library.R;
import com.android.library.http.RequestParams;
import com.android.library.view.refresh.PullToRefreshListView;

import java.util.List;

public abstract class BaseListFragment<T> extends BaseFragment {
	public PullToRefreshListView mListView;
	protected AbsRefreshAdapter<T> mAdapter;
	public LinearLayout mHeaderContent;
	public abstract String getRequestUrl();
	public abstract RequestParams getRequestParam();
	public abstract int getItemLayout();
	public abstract void getHolderView(BaseViewHolder baseViewHolder,T bean);

	public abstract List<T> onReponseSuccess(String list, String allJson);
	public View getHeader(){
		return null;
	}
	public void onItemClick(int position,T bean){};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params from the XML are not applied;
		// they are set to fill both directions below.
		View view = inflater.inflate(R.layout.activity_list, null);
		mListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_list_view);
		mHeaderContent = (LinearLayout) view.findViewById(R.id.header_content);
		if (getHeader() != null) {
			mHeaderContent.addView(getHeader());
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		// The same params object is given to both the root and the list view, so both match their
		// parent in width and height.
		mListView.setLayoutParams(layoutParams);
		mAdapter = new AbsRefreshAdapter<T>(mContext, mListView, getRequestUrl(), getRequestParam(),getItemLayout()) {

			@Override
			public void getView(BaseViewHolder viewHolder, T bean) {
				BaseListFragment.this.getHolderView(viewHolder,bean);
			}

			@Override
			protected void onDataItemClick(int position, T bean) {
				BaseListFragment.this.onItemClick(position,bean);
			}

			@Override
			protected void onSuccess(String list, String allJson) {
				// The list returned by onReponseSuccess is appended through addListData.
				addListData(BaseListFragment.this.onReponseSuccess(list,allJson));
			}
		};

		mListView.setAdapter(mAdapter);
		onCreateViewSuccess();
		return view;
	}
	/**
	 * Empty hook; override it to use mListView or mAdapter, which are both set by the time it
	 * runs.
	 */
	public void onCreateViewSuccess(){}

}
