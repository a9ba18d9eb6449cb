/*
 * Called once for each newly created row view to fill that row's menu.
 */
package com.android.library.view.refresh;

/**
 * 为每一行创建侧滑菜单
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
