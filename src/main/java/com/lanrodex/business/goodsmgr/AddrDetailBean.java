/*
 * Plain data holder for one delivery address: region codes with their display names, the street
 * address, a contact name and two contact phone numbers.
 */
package com.lanrodex.business.goodsmgr;

import com.android.library.base.BaseBean;

public class AddrDetailBean extends BaseBean {
	public long AddressCode;
	public long ProvinceCode;
	public long CityCode;
	public long DistrictCode;
	public String Province;
	public String City;
	public String District;
	public String Address;
	public String ContactName;
	public String ContactTel;
	public String ContactTel2;
}
