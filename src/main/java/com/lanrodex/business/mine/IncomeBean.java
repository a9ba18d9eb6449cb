/*
 * Plain holder for one income record: amount, type, time, status and description.
 */
package com.lanrodex.business.mine;

import com.android.library.base.BaseBean;

public class IncomeBean extends BaseBean {

    public double Amount;
    public String Type;
    public String Time;
    public int Status;
    public String Desc;


}
