/*
 * Carries one bank card's details as public fields with no behavior; IsDefault and Status are
 * plain ints whose values are set by whoever fills the object.
 */
package com.lanrodex.business.unionbusiness;

import com.android.library.base.BaseBean;

public class BankCardBean extends BaseBean {

    public long CardId;
    public int CardType;
    public String BankCode;
    public String OwnerName;
    public String BankNo;
    public String CardPicUrl;
    public int IsDefault;
    public int Status;
    public String BankName;
    public String BankSubName;
    public String Logo;
    public String AttorneyPicUrl;
    public String IdPicUrl;
    public String IdFrontPicUrl;
    public String IdBackPicUrl;
}
