/*
 * Holds one row's menu items in insertion order; getMenuItems returns the live list, so callers
 * can change it.
 */
package com.android.library.view.refresh;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，按添加顺序从左到右排列
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
