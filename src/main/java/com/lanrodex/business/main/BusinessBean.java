/*
 * Holds one merchant entry as parsed from JSON: its name, numeric code, logo, address, industry
 * and recommended flag.
 */
package com.lanrodex.business.main;

import com.android.library.base.BaseBean;

public class BusinessBean extends BaseBean{

    public String Address;
    public String Industry;
    public boolean IsRecommend;
    public int LirFlag;
    public String Logo;
    public long OrgCode;
    public String OrgName;
}
