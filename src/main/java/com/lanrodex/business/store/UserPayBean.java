/*
 * Pay response parsed by Gson in UserPayActivity.pay: union HTML, Alipay token, WeChat payload.
 */
package com.lanrodex.business.store;

import com.android.library.base.BaseBean;

public class UserPayBean extends BaseBean {
    public int PayFlag;
    public String PayHtml;
    public long PayId;
    public String Token;
    public WeixinPayInfo WeixinPayload;
}
