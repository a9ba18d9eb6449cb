/*
 * A grid view whose height covers all of its rows, not just the ones that fit on screen.
 */
package com.android.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按内容全高测量的GridView，可放在ScrollView中
 */
public class MixGridView extends GridView {

    public MixGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 keeps the size within the 30 size bits a MeasureSpec leaves beside its
        // mode, and AT_MOST lets every row count toward the height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
