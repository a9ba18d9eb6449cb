/*
 * Style holder for one menu button, read by SwipeMenuListView when it builds each row's buttons.
 * The context argument is not stored.
 */
package com.android.library.view.refresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单按钮：背景、宽度(px)、文字、文字大小(px)和颜色
 */
public class SwipeMenuItem {

    private Drawable mBackground;
    /**
     * Width in pixels. Each button gets exactly this width, and a row's menu width is the sum over
     * all its items.
     */
    private int mWidth;
    private String mTitle;
    /**
     * Zero, the default, leaves the TextView's own text size.
     */
    private float mTitleSize;
    private int mTitleColor = Color.WHITE;

    /**
     * 按钮的View在各行创建，这里只保存样式
     */
    public SwipeMenuItem(Context context) {
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public float getTitleSize() {
        return mTitleSize;
    }

    public void setTitleSize(float titleSize) {
        mTitleSize = titleSize;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }
}
