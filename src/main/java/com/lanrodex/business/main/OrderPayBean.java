package com.lanrodex.business.main;

import com.android.library.base.BaseBean;

/**
 * <p>
 * 消费二维码信息
 * <p>
 */
public class OrderPayBean extends BaseBean {
    //支付二维码链接
    public String PayQr;

    //金额
    public double Amount;

    //赠送积分
    public double Give;

    //购物车总量
    public int Count;

    //购物车id
    public long Id;

}
