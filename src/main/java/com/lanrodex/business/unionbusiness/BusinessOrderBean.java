/*
 * One order row, parsed by Gson for BusinessOrderMgrActivity. The field names must match the JSON
 * keys.
 */
package com.lanrodex.business.unionbusiness;

import com.android.library.base.BaseBean;

public class BusinessOrderBean extends BaseBean {
    public int OrderType;
    public long OrderCode;
    public double OrderAmount;//金额
    public int PayStatus;
    public String OrderTime;
    public String Phone;
    public String UserName;
}
