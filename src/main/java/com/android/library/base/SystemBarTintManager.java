/*
 * Adds a full-width view, as tall as the status bar, at the top of the activity's decor view; it
 * starts hidden, and the setters show or hide it and set its colour.
 */
package com.android.library.base;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts a coloured view behind the status bar of an activity's window.
 */
public class SystemBarTintManager {
    private final View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        mStatusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(activity.getResources()));
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        // Hidden until setStatusBarTintEnabled(true), so constructing the manager alone changes
        // nothing on screen.
        mStatusBarTintView.setVisibility(View.GONE);
        decorView.addView(mStatusBarTintView);
    }

    private static int getStatusBarHeight(Resources res) {
        // getIdentifier returns 0 when the platform has no status_bar_height dimension, and the
        // tint view then gets zero height.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        mStatusBarTintView.setBackgroundColor(color);
    }
}
