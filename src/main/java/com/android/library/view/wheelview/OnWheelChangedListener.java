package com.android.library.view.wheelview;

/**
 * 滚轮当前项改变的监听
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel 滚轮
     * @param oldValue 原来的当前项
     * @param newValue 新的当前项
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
