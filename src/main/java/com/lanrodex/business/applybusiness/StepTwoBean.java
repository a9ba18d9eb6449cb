/*
 * Holds the second application step's data: the merchant's coordinates, name, phone, type, address
 * parts, industry list and audit messages.
 */
package com.lanrodex.business.applybusiness;

import com.android.library.base.BaseBean;

import java.util.List;

public class StepTwoBean extends BaseBean{
    public long OrgCode;
    public double Lng;
    public double Lat;
    public String OrgName;
    public String Tel;
    public int MerchantType;
    public String UnionCode;
    public int Status;
    public String Address;//详细地址
    public String Province;//省
    public String City;//市
    public String District;//区
    /**
     * These numeric ids sit beside the Province, City and District names, and nothing here keeps
     * the two in step, so callers set both.
     */
    public int CityId;//市id
    public int ProvinceId;//省id
    public int DistrictId;//区id
    public double Lir;
    public List<IndustryBean> Industry;//行业类型数组
    public List<String> AuditMessages;
}
