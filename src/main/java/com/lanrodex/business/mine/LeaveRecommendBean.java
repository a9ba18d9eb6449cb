/*
 * Plain data holder with three ints: Level, Internal and Count.
 */
package com.lanrodex.business.mine;

import com.android.library.base.BaseBean;

public class LeaveRecommendBean extends BaseBean {

    public int Level;
    public int Internal;
    public int Count;
}
