/*
 * A Gson-mapped referral record. Its fields hold the current user's referrer info and each row of
 * the recommend list.
 */
package com.lanrodex.business.mine;

import com.android.library.base.BaseBean;

public class RecommendBean extends BaseBean {

    public String Avatar;
    public boolean IsReferrer;
    public String Name;
    public String Phone;
    public String QrCodeData;
    public String Referrer;
    public String Time;

}
