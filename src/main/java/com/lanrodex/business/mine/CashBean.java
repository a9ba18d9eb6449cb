package com.lanrodex.business.mine;

import com.android.library.base.BaseBean;

/**
 * Field names must match the server's JSON keys exactly, including capitals.
 */
public class CashBean extends BaseBean {

	/** Name : 账户ID
	Type : 操作类型名称
	Amount : 现金金额
	Time : 时间 */
	public String Name;
	public String Type;
	public double Amount;
	public String Time;
}
