/*
 * Holds the header totals that DataAnalysisActivity fills in when Gson parses a response's
 * ExtraData object.
 */
package com.lanrodex.business.income;

import com.android.library.base.BaseBean;

public class AmountInfoBean extends BaseBean {

    public double TodayAmount;
    public double MonthAmount;
    public double TotalAmount;
}
