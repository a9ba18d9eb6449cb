/*
 * Holds a merchant's profile as public fields: codes and merchant type, display name, discount and
 * gift text, phone numbers, the legal owner's name and ID number, an address split into province,
 * city and district with Lat and Lng, a Lir rate, a logo, a description and picture URLs.
 */
package com.lanrodex.business.unionbusiness;

import com.android.library.base.BaseBean;

import java.util.List;

public class ShopInfoBean extends BaseBean {
    public long OrgCode;
    public String UnionCode;
    public int MerchantType;
    public String OrgName;
    public String Discount;
    public String GiveDesc;
    public String Tel;
    public String Tel2;
    public String LegalName;
    public String LegalIdNo;
    public String Address;
    public String Province;
    public String City;
    public String District;
    public double Lat;
    public double Lng;
    public String LogoUrl;
    public double Lir;
    public String Logo;
    public String Describe;
    public String Industry;
    public String Referrer;

    /**
     * Each List<String> field holds several picture URLs, while the String URL fields hold one
     * each.
     */
    public List<String> Pictures;
    public String LicensePicUrl;
    public String IdPicUrl;
    public String IdFrontPicUrl;
    public String IdBackPicUrl;
    public List<String> ProductPicUrls;
    public List<String> SpecialPicUrls;
    public List<String> StorefrontPicUrls;
    public List<String> PlacePicUrls;
    public List<String> OrgPromisePicUrls;
    public String DistanceStr;

    public String Phone;
}
