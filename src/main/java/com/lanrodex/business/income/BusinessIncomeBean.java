/*
 * Holds one merchant income or profit row, which Gson parses from the list JSON and
 * DataAnalysisActivity renders, with Fee shown as a percent.
 */
package com.lanrodex.business.income;

import com.android.library.base.BaseBean;

public class BusinessIncomeBean extends BaseBean{

    public String ShopName;
    public double Fee;
    public double Amount;
    public double ShopProfit;
    public double CaProfit;
    public double PaProfit;
    public String Date;

}
