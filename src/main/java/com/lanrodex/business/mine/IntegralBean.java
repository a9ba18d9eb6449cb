/*
 * Plain data holder for three double values: Remain, Available, Coming.
 */
package com.lanrodex.business.mine;

import com.android.library.base.BaseBean;

public class IntegralBean extends BaseBean {

    public double Remain;
    public double Available;
    public double Coming;
}
