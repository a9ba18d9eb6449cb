/*
 * Plain data holder for a home menu entry: name, image and Event.
 */
package com.lanrodex.business.main;

import com.android.library.base.BaseBean;

/**
 * 首页功能菜单，Event 为点击后打开的 Activity 类名
 */
public class MenuBean extends BaseBean {
    public String Name;
    public String Image;
    public String Event;
}
