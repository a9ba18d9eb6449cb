/*
 * Adds list-specific behaviour to the pull container. It forwards adapter and click setup to the
 * list and manages a single empty view inside the wrapper frame. It also decides from the list's
 * scroll position whether a pull may start at the top or the bottom.
 */
package com.android.library.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * 列表类的下拉刷新：适配器、点击事件和空View(数据为空时代替列表显示)。
 * 
 * @param <T>
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    /** 当前空View */
    private View mEmptyView;

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    /**
     * 设置空View，替换之前的空View。列表无数据时显示它并隐藏列表。
     * 
     * @param emptyView
     */
    public final void setEmptyView(View emptyView) {
        // The old empty view is removed only when it differs from the new one, so passing the same
        // view again keeps it in place.
        if (mEmptyView != null && mEmptyView != emptyView) {
            mRefreshableViewWrapper.removeView(mEmptyView);
        }
        if (emptyView != null) {
            ViewParent parent = emptyView.getParent();
            // A view that belongs to another parent is detached first, because a view can have
            // only one parent; one already in the wrapper is not added again.
            if (parent != mRefreshableViewWrapper) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(emptyView);
                }
                mRefreshableViewWrapper.addView(emptyView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        mRefreshableView.setEmptyView(emptyView);
        mEmptyView = emptyView;
    }

    /**
     * 移除空View(只有它是当前空View时)，列表重新显示
     * 
     * @param emptyView
     */
    public final void removeEmptyView(View emptyView) {
        if (emptyView != null && emptyView == mEmptyView) {
            mRefreshableViewWrapper.removeView(emptyView);
            mRefreshableView.setEmptyView(null);
            mEmptyView = null;
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListAdapter adapter = mRefreshableView.getAdapter();
        // With no adapter or no rows the list counts as being at the top, so pulling down is
        // allowed.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        if (mRefreshableView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = mRefreshableView.getChildAt(0);
        // At the top when the first row starts at or below the top padding: with padding 10, a row
        // top of 10 is ready, while a row top of 4 means the list is scrolled slightly.
        return first == null || first.getTop() >= mRefreshableView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListAdapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return false;
        }
        int lastVisible = mRefreshableView.getLastVisiblePosition();
        if (lastVisible < adapter.getCount() - 1) {
            return false;
        }
        // The child index is the adapter position minus the first visible position; the last row
        // must end within the bottom padding.
        View last = mRefreshableView.getChildAt(lastVisible - mRefreshableView.getFirstVisiblePosition());
        return last != null && last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
    }
}
