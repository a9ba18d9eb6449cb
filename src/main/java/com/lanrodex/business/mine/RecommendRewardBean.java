/*
 * Holds one reward row's amount and time, with fields named as in the JSON that Gson parses.
 */
package com.lanrodex.business.mine;

import com.android.library.base.BaseBean;

public class RecommendRewardBean extends BaseBean {
    public double Count;
    public String Time;
}
