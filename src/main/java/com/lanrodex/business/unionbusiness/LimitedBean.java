/*
 * Plain data holder with two string fields, Value and ItemCode.
 */
package com.lanrodex.business.unionbusiness;

import com.android.library.base.BaseBean;

public class LimitedBean extends BaseBean {
    public String Value;
    public String ItemCode;
}
