/*
 * Feeds the wheel consecutive integers: the count is the inclusive range size and index i shows
 * minValue + i, so 1 to 12 gives 12 items with index 0 showing "1".
 */
package com.android.library.view.wheelview;

import android.content.Context;

/**
 * 数字滚轮：从minValue到maxValue(含)
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int mMinValue;
    private int mMaxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        mMinValue = minValue;
        mMaxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return mMaxValue - mMinValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return String.valueOf(mMinValue + index);
    }
}
