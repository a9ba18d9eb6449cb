/*
 * Pages a ViewPager forward on a fixed timer using one self-reposting Runnable on the view's
 * message queue. startAutoScroll sets the flag and schedules the task. While the flag is set, a
 * press cancels the task and a release or cancel reschedules it a full interval later. Attaching
 * reschedules it and detaching removes it. Every scheduling point removes pending callbacks first,
 * so at most one task is queued.
 */
package com.android.library.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 定时自动翻页的ViewPager：到最后一页后回到第一页，手指按住时暂停。
 */
public class ScrollerViewPager extends ViewPager {

    /** 翻页间隔 */
    private static final long INTERVAL = 3000;

    private boolean mAutoScroll;

    /**
     * Wraps from the last page back to page 0: with 3 pages and current item 2, next is 3, so page
     * 0 is shown. It reposts itself even with fewer than two pages, so the timer keeps running
     * until the callback is removed.
     */
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                setCurrentItem(next < adapter.getCount() ? next : 0, true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public ScrollerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始自动翻页
     */
    public void startAutoScroll() {
        mAutoScroll = true;
        removeCallbacks(mScrollTask);
        postDelayed(mScrollTask, INTERVAL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mAutoScroll) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(mScrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(mScrollTask);
                postDelayed(mScrollTask, INTERVAL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            removeCallbacks(mScrollTask);
            postDelayed(mScrollTask, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }
}
