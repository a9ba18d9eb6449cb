/*
 * Plain BaseBean holding four public double amounts: two Shop fields and two Org fields.
 */
package com.lanrodex.business.main;

import com.android.library.base.BaseBean;

public class MainBannerBean extends BaseBean {

	public double ShopYdayAmt;
	public double ShopAmt;
	public double OrgYdayAmt;
	public double OrgAmt;
}
