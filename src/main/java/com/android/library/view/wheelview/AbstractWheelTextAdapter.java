package com.android.library.view.wheelview;

import android.content.Context;

/**
 * 滚轮的文字适配器：子类提供项数和每项的文字
 */
public abstract class AbstractWheelTextAdapter {

    /**
     * 文字由WheelView绘制，适配器不需要保存Context
     */
    protected AbstractWheelTextAdapter(Context context) {
    }

    /**
     * 项数
     */
    public abstract int getItemsCount();

    /**
     * 第index项的文字
     */
    protected abstract CharSequence getItemText(int index);
}
