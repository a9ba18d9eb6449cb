/*
 * WeChat payment parameters from the pay response, copied one-to-one into a PayReq by
 * UserPayActivity.weixinPay.
 */
package com.lanrodex.business.store;

import com.android.library.base.BaseBean;

public class WeixinPayInfo extends BaseBean{
    public String AppId;
    public String NonceStr;
    public String Package;
    public String PartnerId;
    public String PrePayId;
    public String Sign;
    public String TimeStamp;
}
