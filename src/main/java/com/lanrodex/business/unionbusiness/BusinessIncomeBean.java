/*
 * Holds an income summary; the fragment here reads only Amount.
 */
package com.lanrodex.business.unionbusiness;

import com.android.library.base.BaseBean;

public class BusinessIncomeBean extends BaseBean {

    public double Amount;
    public int Jd;
    public int Yb;
}
