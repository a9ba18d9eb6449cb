package com.lanrodex.business.mine;

import com.android.library.base.BaseBean;

/**
 * Field names must match the server's JSON keys exactly, including capitals.
 */
public class CashDetailBean extends BaseBean {

	/** Time : 操作时间
	TypeName : 类型
	RebateAmount : 返利金额
	ExpandAmount : 推广金额
	Remain : 余额
	Count : 金额 */
	public String Time;
	public String TypeName;
	public double RebateAmount;
	public double ExpandAmount;
	public double Remain;
	public double Count;
}
