package com.lanrodex.business.mine;

import com.android.library.base.BaseBean;

/**
 * Field names must match the server's JSON keys exactly, including capitals.
 */
public class CreditPointBean extends BaseBean {

	/** Name : 账户ID
	Amount : 数额
	Time : 时间 */
	public String Name;
	public double Amount;
	public String Time;
}
