/*
 * Holds one transaction row: name, time, paid amount, order code and LirFlag.
 */
package com.lanrodex.business.mine;

import com.android.library.base.BaseBean;

public class UserBusienssBean extends BaseBean {
    public String Name; //员工、商城客户名称
    public String Time; //交易时间
    public double Amount;   //支付金额
    public long OrderCode;  //订单编号
    public int LirFlag;
}
