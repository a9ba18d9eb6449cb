/*
 * Plain data holder: a name, an integer count, a time string.
 */
package com.lanrodex.business.unionbusiness;

import com.android.library.base.BaseBean;

public class YBListBean extends BaseBean {
    public String Name;
    public int Count;
    public String Time;
}
