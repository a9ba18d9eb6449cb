/*
 * Uses a SwipeMenuListView as the refreshable view, so rows can be swiped open inside the pull
 * container; getRefreshableView returns it typed as ListView.
 */
package com.android.library.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载的侧滑菜单列表，可刷新的View是SwipeMenuListView
 */
public class PullToRefreshSwipListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshSwipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new SwipeMenuListView(context);
    }
}
