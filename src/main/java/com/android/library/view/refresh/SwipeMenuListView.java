/*
 * Wraps the caller's adapter so each row is a SwipeMenuLayout that holds the row content and a
 * strip of menu buttons, then drives a horizontal swipe on each row. A down event records the
 * touched row and closes any other open row. The first horizontal move past the slop switches to
 * swipe state, cancels the list's own touch handling and stops ancestors from intercepting.
 * Further moves slide the row, and release snaps it fully open or closed. mTouchView and mOpenView
 * carry state between these steps, and getAdapter hides the wrapper from callers.
 */
package com.android.library.view.refresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * 行可左滑显示菜单的ListView。每行的菜单由SwipeMenuCreator创建，左滑超过菜单一半宽度松手即展开。
 */
public class SwipeMenuListView extends ListView {

    /**
     * Returning true keeps the row open; returning false, or having no listener, closes it.
     */
    public interface OnMenuItemClickListener {
        /**
         * @param position 行
         * @param menu 该行菜单
         * @param index 菜单项
         * @return true保持菜单展开，false收起
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_SWIPE = 1;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private boolean mEnableSwip = true;

    /** 调用方设置的适配器 */
    private ListAdapter mAdapter;

    private final int mTouchSlop;
    private int mTouchState = TOUCH_STATE_NONE;
    private float mDownX, mDownY;
    /**
     * The touched row's offset at down, so a drag continues from an already open menu instead of
     * from zero.
     */
    private int mDownOffset;

    /** 手指按下的行 */
    private SwipeMenuLayout mTouchView;

    /** 菜单展开的行 */
    private SwipeMenuLayout mOpenView;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setEnableSwip(boolean enableSwip) {
        mEnableSwip = enableSwip;
        // Disabling also snaps any open row shut, because startSwipe will refuse to move it
        // afterwards.
        if (!enableSwip && mOpenView != null) {
            mOpenView.setOffset(0);
            mOpenView = null;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * 返回调用方设置的适配器，而不是包装菜单的适配器
     */
    @Override
    public ListAdapter getAdapter() {
        // Returns the unwrapped adapter, so the pull container's readiness checks and other
        // callers see the caller's counts and items.
        return mAdapter;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepting once a swipe is recognised takes the rest of the gesture from a
                // child, such as a clickable view inside the row.
                if (mTouchState == TOUCH_STATE_NONE && startSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_NONE && startSwipe(ev)) {
                    // When the swipe is recognised here, the list has already been tracking the
                    // gesture itself, so its press and scroll state is cancelled.
                    cancelListTouch(ev);
                }
                if (mTouchState == TOUCH_STATE_SWIPE) {
                    swipeTo(ev.getX());
                    // Swipe moves are consumed here and never reach ListView, so the list does not
                    // scroll during a swipe.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_SWIPE) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        swipeTo(ev.getX());
                    }
                    mTouchState = TOUCH_STATE_NONE;
                    // Snaps at half the menu width: with a 240 px menu, an offset of 121 opens it
                    // fully and 120 closes it.
                    if (mTouchView.getOffset() > mTouchView.getMenuWidth() / 2) {
                        mTouchView.setOffset(mTouchView.getMenuWidth());
                        mOpenView = mTouchView;
                    } else {
                        closeMenu(mTouchView);
                    }
                    // Sends the list a cancel so that releasing a swipe never counts as a row
                    // click.
                    cancelListTouch(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 记录按下的行；按在其他行时收起已展开的菜单
     */
    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchState = TOUCH_STATE_NONE;
        // pointToPosition returns INVALID_POSITION outside any row, which gives a negative child
        // index. getChildAt then yields null, and mTouchView becomes null, as it also does for
        // rows that are not SwipeMenuLayouts.
        View view = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
        mTouchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
        // Touching a different row or empty space closes the open row; touching the open row keeps
        // it open so the drag can continue.
        if (mOpenView != null && mOpenView != mTouchView) {
            closeMenu(mOpenView);
        }
        mDownOffset = mTouchView != null ? mTouchView.getOffset() : 0;
    }

    /**
     * 横向移动超过touchSlop时开始侧滑(左滑，或右滑收起已展开的菜单)
     */
    private boolean startSwipe(MotionEvent ev) {
        if (!mEnableSwip || mTouchView == null || mTouchView.getMenuWidth() == 0) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // A rightward swipe is accepted only on a row that was open at down, so closed rows ignore
        // right swipes; moves that are mostly vertical stay with the list.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && (dx < 0 || mDownOffset > 0)) {
            mTouchState = TOUCH_STATE_SWIPE;
            // Stops the pull-to-refresh parent and any other ancestor from taking the gesture for
            // the rest of the swipe.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    private void swipeTo(float x) {
        // The offset grows as the finger moves left of the down point and is clamped to the range
        // from 0 to the menu width. With a down offset of 0 and a 240 px menu, a finger 300 px
        // left gives 240.
        int offset = mDownOffset + (int) (mDownX - x);
        mTouchView.setOffset(Math.max(0, Math.min(offset, mTouchView.getMenuWidth())));
    }

    /**
     * 让ListView结束本次触摸(取消按下状态，不触发点击)
     */
    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void closeMenu(SwipeMenuLayout layout) {
        layout.setOffset(0);
        if (mOpenView == layout) {
            mOpenView = null;
        }
    }

    private void onMenuItemClick(SwipeMenuLayout layout, int index) {
        // The position is the adapter position stored at the last bind, so it matches the data the
        // row is showing.
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        if (!keepOpen) {
            closeMenu(layout);
        }
    }

    /**
     * 一行：内容铺满，菜单在右侧外面，随侧滑距离一起左移
     */
    private class SwipeMenuLayout extends FrameLayout {
        private View mContentView;
        private final LinearLayout mMenuView;
        private final SwipeMenu mMenu;
        private int mMenuWidth;
        private int mOffset;
        private int mPosition;

        /**
         * Builds one TextView per menu item in order and sums their widths into mMenuWidth. It
         * places the strip at the right edge, then adds the content beneath it at index 0. Finally
         * it applies offset 0, which translates the strip fully off the right side.
         */
        SwipeMenuLayout(Context context, View contentView, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView itemView = new TextView(context);
                itemView.setGravity(Gravity.CENTER);
                itemView.setText(item.getTitle());
                if (item.getTitleSize() > 0) {
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTitleSize());
                }
                itemView.setTextColor(item.getTitleColor());
                Drawable background = item.getBackground();
                if (background != null) {
                    // 同一个SwipeMenuItem用于每一行，每个按钮用自己的Drawable
                    Drawable.ConstantState state = background.getConstantState();
                    // When the drawable has no constant state, the shared instance is used as it
                    // is.
                    itemView.setBackground(state != null ? state.newDrawable() : background);
                }
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(SwipeMenuLayout.this, index);
                    }
                });
                mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                mMenuWidth += item.getWidth();
            }
            addView(mMenuView, new LayoutParams(mMenuWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
            setContentView(contentView);
            setOffset(0);
        }

        void setContentView(View contentView) {
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = contentView;
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            // Inserted at index 0 so it is drawn beneath the menu strip; it keeps its own layout
            // height and defaults to wrap content.
            addView(contentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
        }

        View getContentView() {
            return mContentView;
        }

        SwipeMenu getMenu() {
            return mMenu;
        }

        int getMenuWidth() {
            return mMenuWidth;
        }

        int getOffset() {
            return mOffset;
        }

        /**
         * 左移内容offset像素，菜单同时露出offset像素
         */
        void setOffset(int offset) {
            // With a menu width of 240 and an offset of 100, the content moves 100 px left and the
            // strip sits 140 px right of its resting place, showing 100 px.
            mOffset = offset;
            mContentView.setTranslationX(-offset);
            mMenuView.setTranslationX(mMenuWidth - offset);
        }

        int getPosition() {
            return mPosition;
        }

        void setPosition(int position) {
            mPosition = position;
        }
    }

    /**
     * 包装调用方的适配器，把每行放进SwipeMenuLayout
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mWrapped;

        MenuAdapter(ListAdapter adapter) {
            mWrapped = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mWrapped;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                // A recycled row is always closed before rebinding, because it may now be showing
                // a different position.
                layout.setOffset(0);
                View content = mWrapped.getView(position, layout.getContentView(), parent);
                if (content != layout.getContentView()) {
                    // The content is replaced only when the wrapped adapter returned a new view. A
                    // recycled row keeps the menu it was built with, so the creator runs only for
                    // new rows.
                    layout.setContentView(content);
                    layout.setOffset(0);
                }
            } else {
                // New rows get a fresh SwipeMenu filled by the creator. With no creator the menu
                // stays empty, its width is 0, and startSwipe ignores the row.
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(parent.getContext(), mWrapped.getView(position, null, parent), menu);
            }
            layout.setPosition(position);
            return layout;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mWrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mWrapped.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register directly with the wrapped adapter, so its data-change
            // notifications update the list.
            mWrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mWrapped.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mWrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mWrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mWrapped.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mWrapped.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mWrapped.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mWrapped.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mWrapped.isEmpty();
        }
    }
}
