/*
 * Shows a drop-down popup. On API 24 and later its height is first set to the space between the
 * anchor's visible bottom and the bottom of the display.
 */
package com.android.library.view;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow whose drop-down stays below its anchor on Android 7.0 and later, where a
 * MATCH_PARENT height would otherwise cover the whole screen.
 */
public class SupportPopupWindow extends PopupWindow {

    public SupportPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // For example, a 1920-pixel-high display and an anchor whose visible bottom is at 400
            // give a height of 1520.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }
}
