/*
 * Plain data holder with two integers, Total and Remain, on BaseBean.
 */
package com.lanrodex.business.unionbusiness;

import com.android.library.base.BaseBean;

public class JDYBTotalBean extends BaseBean {
    public int Total;
    public int Remain;
}
