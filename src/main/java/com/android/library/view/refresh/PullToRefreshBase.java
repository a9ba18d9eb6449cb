/*
 * Stacks a header indicator, the refreshable view in a frame, and a footer indicator in a vertical
 * LinearLayout, and turns vertical drags at either end into pull-to-refresh gestures.
 * onInterceptTouchEvent and onTouchEvent share the down point and the dragging flag.
 * checkStartDrag picks the direction through the subclass's readiness checks, and pullTo grows the
 * matching indicator. Releasing past the indicator height calls startRefreshing and then the
 * listener. Touches are refused while refreshing, until onRefreshComplete collapses both
 * indicators.
 */
package com.android.library.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：上方是下拉指示，中间是可刷新的View，下方是上拉指示。
 * 
 * @param <T> 可刷新的View
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 拉动距离与指示高度的比例 */
    private static final float FRICTION = 2.0f;

    /** 指示高度(dp) */
    private static final int INDICATOR_HEIGHT_DP = 60;

    /**
     * Used both for the allowed directions (mMode) and for the direction in progress
     * (mCurrentMode); only PULL_FROM_START and PULL_FROM_END are ever assigned to mCurrentMode.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * Called for a top refresh started by a pull or by setRefreshing, and for a bottom refresh
     * started by a pull.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Created by createRefreshableView inside this constructor, so an override runs before the
     * subclass's own field initializers.
     */
    protected T mRefreshableView;

    /** 包裹可刷新View和空View */
    protected FrameLayout mRefreshableViewWrapper;

    private Indicator mHeader;
    private Indicator mFooter;

    private Mode mMode = Mode.PULL_FROM_START;

    /** 当前拉动或刷新的方向 */
    private Mode mCurrentMode = Mode.PULL_FROM_START;

    private OnRefreshListener2<T> mOnRefreshListener;

    /**
     * True from startRefreshing until onRefreshComplete; while it is set, both touch handlers
     * refuse the gesture and setRefreshing returns at once.
     */
    private boolean mRefreshing;
    private boolean mFirstLoading;

    /**
     * Set once a move passes checkStartDrag; from then on onInterceptTouchEvent takes the gesture
     * away from the child.
     */
    private boolean mIsBeingDragged;
    private float mInitialX, mInitialY;
    private final int mTouchSlop;
    private final int mIndicatorHeight;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The 60 dp converted to pixels, for example 180 px at density 3. It is both the pull
        // distance that triggers a refresh and the height an indicator keeps while refreshing.
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INDICATOR_HEIGHT_DP,
                getResources().getDisplayMetrics());

        mHeader = new Indicator(context, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, "下拉刷新", "松开刷新", "正在刷新...");
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 gives the wrapper all the space left after the indicators'
        // current heights.
        addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        mFooter = new Indicator(context, Gravity.TOP | Gravity.CENTER_HORIZONTAL, "上拉加载更多", "松开加载更多", "正在加载...");
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * 创建可刷新的View
     */
    protected abstract T createRefreshableView(Context context);

    /**
     * 是否已滚动到顶部，可以下拉
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * 是否已滚动到底部，可以上拉
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * 首次加载：下一次setRefreshing只显示加载中，不回调监听(请求已由调用方发出)。
     */
    public final void setFirstLoading(boolean firstLoading) {
        mFirstLoading = firstLoading;
    }

    /**
     * 显示顶部刷新状态并回调onPullDownToRefresh；正在刷新或首次加载时只显示状态。
     */
    public final void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        // Captured before startRefreshing. During a first load the header shows its first-load
        // label and the listener is not called.
        boolean notify = !mFirstLoading;
        startRefreshing(Mode.PULL_FROM_START);
        if (notify && mOnRefreshListener != null) {
            mOnRefreshListener.onPullDownToRefresh(this);
        }
    }

    /**
     * 结束刷新，收起指示
     */
    public final void onRefreshComplete() {
        // Collapses both indicators whichever direction refreshed, and also ends the first-load
        // state.
        mRefreshing = false;
        mFirstLoading = false;
        mHeader.reset();
        mFooter.reset();
    }

    /**
     * Expands one indicator to full height and collapses the other, so only one is shown while
     * refreshing.
     */
    private void startRefreshing(Mode mode) {
        mRefreshing = true;
        mCurrentMode = mode;
        if (mode == Mode.PULL_FROM_START) {
            mHeader.refreshing(mIndicatorHeight, mFirstLoading ? "加载中..." : null);
            mFooter.reset();
        } else {
            mFooter.refreshing(mIndicatorHeight, null);
            mHeader.reset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled or refreshing, every event goes to the child and the drag state is
        // cleared.
        if (mMode == Mode.DISABLED || mRefreshing) {
            mIsBeingDragged = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        // Returning true once dragging starts makes the framework send ACTION_CANCEL to the child
        // and deliver the rest of the gesture to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(ev);
                }
                if (mIsBeingDragged) {
                    // The distance is measured from the down point, so the first expanded height
                    // is already at least half the touch slop.
                    pullTo(ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A refresh starts only when the halved finger travel reaches the indicator
                    // height; a 180 px indicator needs 360 px of finger movement. Shorter pulls
                    // collapse through onRefreshComplete.
                    if (pullTo(ev.getY()) >= mIndicatorHeight) {
                        startRefreshing(mCurrentMode);
                        if (mOnRefreshListener != null) {
                            if (mCurrentMode == Mode.PULL_FROM_START) {
                                mOnRefreshListener.onPullDownToRefresh(this);
                            } else {
                                mOnRefreshListener.onPullUpToRefresh(this);
                            }
                        }
                    } else {
                        onRefreshComplete();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * 竖向移动超过touchSlop，且可刷新View已在顶部(下拉)或底部(上拉)时开始拉动
     */
    private void checkStartDrag(MotionEvent ev) {
        // Vertical movement must exceed both the slop and the horizontal movement, so sideways
        // swipes stay with the child. The sign picks the end, and both the mode and the readiness
        // check must allow it.
        float dy = ev.getY() - mInitialY;
        float dx = ev.getX() - mInitialX;
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
            if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                mCurrentMode = Mode.PULL_FROM_START;
                mIsBeingDragged = true;
            } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                mCurrentMode = Mode.PULL_FROM_END;
                mIsBeingDragged = true;
            }
        }
    }

    /**
     * 按手指位置展开指示，返回展开高度
     */
    private int pullTo(float y) {
        // FRICTION halves the finger distance, so 100 px down gives 50. For an upward pull the
        // value is negated, and movement past the start point clamps to 0.
        int distance = (int) ((y - mInitialY) / FRICTION);
        if (mCurrentMode == Mode.PULL_FROM_START) {
            distance = Math.max(distance, 0);
            mHeader.pull(distance, distance >= mIndicatorHeight);
        } else {
            distance = Math.max(-distance, 0);
            mFooter.pull(distance, distance >= mIndicatorHeight);
        }
        return distance;
    }

    /**
     * 拉动指示：高度随拉动变化，显示提示文字，刷新时显示进度
     */
    private static class Indicator extends LinearLayout {
        private final ProgressBar mProgress;
        private final TextView mText;
        private final String mPullLabel, mReleaseLabel, mRefreshingLabel;

        Indicator(Context context, int gravity, String pullLabel, String releaseLabel, String refreshingLabel) {
            super(context);
            mPullLabel = pullLabel;
            mReleaseLabel = releaseLabel;
            mRefreshingLabel = refreshingLabel;
            setOrientation(HORIZONTAL);
            setGravity(gravity);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getResources().getDisplayMetrics());
            setPadding(0, padding, 0, padding);
            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgress.setVisibility(GONE);
            addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mText = new TextView(context);
            mText.setTextColor(0xff666666);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mText.setPadding(padding / 2, 0, 0, 0);
            mText.setText(pullLabel);
            addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        void pull(int height, boolean release) {
            mProgress.setVisibility(GONE);
            mText.setText(release ? mReleaseLabel : mPullLabel);
            setHeight(height);
        }

        void refreshing(int height, String label) {
            mProgress.setVisibility(VISIBLE);
            // A null label falls back to the refreshing label given at construction.
            mText.setText(label != null ? label : mRefreshingLabel);
            setHeight(height);
        }

        void reset() {
            mProgress.setVisibility(GONE);
            mText.setText(mPullLabel);
            setHeight(0);
        }

        /**
         * Works only once the indicator has been added, because it edits the layout params its
         * parent assigned. setLayoutParams is skipped when the height is unchanged, which avoids
         * an extra layout request.
         */
        private void setHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp.height != height) {
                lp.height = height;
                setLayoutParams(lp);
            }
        }
    }
}
