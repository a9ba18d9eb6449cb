/*
 * Keeps a current index plus a pixel offset of the content from that item. Drags, flings and
 * snapping all feed pixel deltas into doScroll, which turns whole rows of offset into index
 * changes and tells listeners. Flings and snaps run on a Scroller stepped by mScrollRunnable every
 * 16 ms, and when it finishes justify animates the leftover offset back to zero. onDraw paints the
 * rows around the current item shifted by the offset; setCurrentItem stops any running scroll and
 * clears the offset before jumping.
 */
package com.android.library.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮选择器：中间一行是当前项，拖动或快速滑动切换，松手后对齐到最近的一项。
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int ITEM_HEIGHT_DP = 40;
    private static final int DEF_WIDTH_DP = 80;
    private static final int TEXT_SIZE_SP = 18;
    private static final int SCROLL_FRAME_MS = 16;
    private static final int JUSTIFY_DURATION_MS = 200;

    private static final int COLOR_CURRENT = 0xff333333;
    private static final int COLOR_NORMAL = 0xff999999;
    private static final int COLOR_LINE = 0xffdddddd;

    private AbstractWheelTextAdapter mViewAdapter;
    private int mCurrentItem;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

    /** 滚动偏移(px)，正数表示内容下移，前面的项靠近中间 */
    private int mScrollingOffset;

    private final int mItemHeight;
    private final int mDefaultWidth;
    private final TextPaint mTextPaint;
    private final Paint mLinePaint;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mLastY;
    /**
     * The scroller's previous Y, so each frame passes only the change to doScroll; it is reset to
     * 0 whenever a new scroll starts at 0.
     */
    private int mLastScrollerY;

    /** 快速滑动和对齐时逐帧滚动 */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the scroller has finished, justify snaps any offset left between rows and does
            // nothing if there is none, which ends the frame loop.
            if (mScroller.computeScrollOffset()) {
                int y = mScroller.getCurrY();
                doScroll(y - mLastScrollerY);
                mLastScrollerY = y;
                postDelayed(this, SCROLL_FRAME_MS);
            } else {
                justify();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                getResources().getDisplayMetrics());
        mDefaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEF_WIDTH_DP,
                getResources().getDisplayMetrics());
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        mLinePaint = new Paint();
        mLinePaint.setColor(COLOR_LINE);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Clears the offset so the new items draw aligned on their rows; the current index is kept as
     * it is.
     */
    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        mScrollingOffset = 0;
        invalidate();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return mViewAdapter;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * 设置当前项，改变时通知监听。超出范围时忽略。
     * 
     * @param index
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            return;
        }
        if (index != mCurrentItem) {
            // A running fling or snap would keep moving from the old item, so it is stopped and
            // the offset cleared before the change.
            stopScrolling();
            mScrollingOffset = 0;
            changeCurrentItem(index);
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        int oldValue = mCurrentItem;
        mCurrentItem = index;
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, oldValue, index);
        }
    }

    /**
     * 滚动delta像素：偏移超过半行就换到相邻项，停在首尾
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        mScrollingOffset += delta;
        // Rounding moves to a neighbour once the offset passes half a row. With 100 px rows,
        // current item 1 and offset 160, steps is 2 and pos -1, so pos is clamped to 0 with one
        // step; the 60 px left is then cleared below.
        int steps = Math.round((float) mScrollingOffset / mItemHeight);
        int pos = mCurrentItem - steps;
        if (pos < 0) {
            steps = mCurrentItem;
            pos = 0;
        } else if (pos >= count) {
            steps = mCurrentItem - count + 1;
            pos = count - 1;
        }
        mScrollingOffset -= steps * mItemHeight;
        // At the first item a positive offset, and at the last a negative one, would show empty
        // space past the end, so the wheel stops there.
        if ((pos == 0 && mScrollingOffset > 0) || (pos == count - 1 && mScrollingOffset < 0)) {
            mScrollingOffset = 0;
        }
        if (pos != mCurrentItem) {
            changeCurrentItem(pos);
        }
        invalidate();
    }

    /**
     * 对齐到当前项
     */
    private void justify() {
        // startScroll runs from 0 by -offset, so the summed frame deltas bring the offset exactly
        // to zero; an offset of 30 gets -30 in total over 200 ms.
        if (mScrollingOffset != 0) {
            mLastScrollerY = 0;
            mScroller.startScroll(0, 0, 0, -mScrollingOffset, JUSTIFY_DURATION_MS);
            postDelayed(mScrollRunnable, SCROLL_FRAME_MS);
        }
    }

    /**
     * forceFinished ends the animation and removeCallbacks drops the frame already posted, which
     * would otherwise run once more.
     */
    private void stopScrolling() {
        mScroller.forceFinished(true);
        removeCallbacks(mScrollRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled or empty wheels leave touches to the default View handling; past this point
        // every event is consumed.
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                mLastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollByTouch(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                scrollByTouch(event.getY());
                // Velocity is in pixels per second, capped at the system maximum; a positive value
                // is a downward swipe, moving toward earlier items.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    mLastScrollerY = 0;
                    // The fling itself is unbounded; doScroll clamps at the first and last items
                    // and the runnable snaps when it ends.
                    mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                    postDelayed(mScrollRunnable, SCROLL_FRAME_MS);
                } else {
                    justify();
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                justify();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    private void scrollByTouch(float y) {
        // Only the whole-pixel part is applied and added to mLastY, so fractions carry over to the
        // next event instead of being lost.
        int delta = (int) (y - mLastY);
        if (delta != 0) {
            mLastY += delta;
            doScroll(delta);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the default width and five rows plus padding; resolveSize lets an exact or
        // smaller parent size win.
        int width = mDefaultWidth + getPaddingLeft() + getPaddingRight();
        int height = mItemHeight * DEF_VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        int count = getItemsCount();
        if (count > 0) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Centres the glyphs on the row: ascent is negative, so with ascent -40 and descent 10
            // the baseline drops by 15.
            float baselineShift = -(fm.ascent + fm.descent) / 2;
            // half is 3, so seven rows are drawn: the five visible plus one above and below that
            // slide in while the offset is non-zero.
            int half = DEF_VISIBLE_ITEMS / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = mCurrentItem + i;
                if (index < 0 || index >= count) {
                    continue;
                }
                float y = centerY + i * mItemHeight + mScrollingOffset;
                mTextPaint.setColor(i == 0 ? COLOR_CURRENT : COLOR_NORMAL);
                canvas.drawText(String.valueOf(mViewAdapter.getItemText(index)), centerX, y + baselineShift, mTextPaint);
            }
        }
        float top = centerY - mItemHeight / 2f;
        float bottom = centerY + mItemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, mLinePaint);
    }
}
