package com.lanrodex.business.main;

import com.android.library.base.BaseBean;

import java.util.List;

/**
 * <p/>
 * 支付结果
 * <p/>
 */
public class PayResultBean extends BaseBean {

    /**
     * Filled by Gson from server JSON and passed on as the "payResult" intent extra.
     */
    public int userType;

    //支付方式:1-银联支付,2-支付宝支付,4-微信支付,11-余额支付
    public int PayType;

    //支付状态:0-用户未付款,1-支付处理中,4-支付成功,6-支付异常
    public int PayStatus;

    //支付金额
    public double PayAmount;

    //商家名称
    public String OrgName;

    //订单号
    public long OrderCode;

    //核销码
    public long ExchangeCode;

    //商品
    public List<ProductBean> Products;

}
