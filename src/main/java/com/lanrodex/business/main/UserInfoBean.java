/*
 * Plain data holder extending BaseBean, with public fields for a user's account, profile and
 * region (names plus int ids), three double amounts and an int status.
 */
package com.lanrodex.business.main;

import com.android.library.base.BaseBean;

public class UserInfoBean extends BaseBean {
    public String UserAccount;
    public long UserCode;
    public String UserName;
    public String AvatarId;
    public String Avatar;
    public String Referrer;
    public String Birthday;
    public String Province;
    public String City;
    public String District;
    public int Gender;
    public int ProvinceId;
    public int CityId;
    public int DistrictId;
    public double Rjf;
    public double Cjf;
    public double Cash;
    public int IdStatus;
}
