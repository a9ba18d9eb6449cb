/*
 * Plain data holder for the merchant's profile: name, contact details, logo, address, status flags
 * and service fee ratio.
 */
package com.lanrodex.business.main;

import com.android.library.base.BaseBean;

/**
 * 登录返回的商家信息，保存在 Constant.mineBean
 */
public class MineBean extends BaseBean {
    /** 商家类型 */
    public int OrgType;
    /** 商家审核状态：2 审核中，3 已通过，4 审核失败 */
    public int OrgStatus;
    public String OrgName;
    public String UserName;
    public String Tel;
    public String Logo;
    public String Address;
    /** 服务费比例 */
    public double Lir;
    public int LirFlag;
    /** 是否已设置支付密码：1 已设置 */
    public int SetPayPwdStatus;
}
