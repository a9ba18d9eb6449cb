package com.lanrodex.business.mine;

import com.android.library.base.BaseBean;

/**
 * Field names must match the server's JSON keys exactly, including capitals.
 */
public class ConsumeBean extends BaseBean {

	/** Time : 时间
	Consume : 消费
	Reward : 奖励
	OrderCode : 订单编号 */
	public String Time;
	public double Consume;
	public double Reward;
	public String OrderCode;
}
