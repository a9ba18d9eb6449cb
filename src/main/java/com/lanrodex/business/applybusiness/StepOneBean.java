/*
 * Holds the first application step's data: merchant number, login phone, referrer, merchant name
 * and a numeric status.
 */
package com.lanrodex.business.applybusiness;

import com.android.library.base.BaseBean;

public class StepOneBean extends BaseBean {
    public long OrgCode;//商户号
    public String Phone;//登录手机号
    public String Referrer;//推荐人
    public String OrgName;//商户名称
    public int Status;
}
