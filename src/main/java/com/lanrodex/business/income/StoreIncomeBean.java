/*
 * Holds one order row that Gson fills for the store turnover, store profit and merchant sales
 * lists, matching JSON keys by field name.
 */
package com.lanrodex.business.income;

import com.android.library.base.BaseBean;

public class StoreIncomeBean extends BaseBean {

    public long OrderCode;
    public String ProductName;
    public double OrderAmount;
    public String OrderTime;
    public int TransQty;
    public int OrderType;
    public double ShopProfit;
    public double CaProfit;
    public double PaProfit;
    //商家录单信息
    public String UserName;
    public String Phone;
}
