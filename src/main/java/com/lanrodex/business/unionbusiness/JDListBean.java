/*
 * Plain data holder: a time string, two integer counts, an integer type.
 */
package com.lanrodex.business.unionbusiness;

import com.android.library.base.BaseBean;

public class JDListBean extends BaseBean {
    public String Time;
    public int JdCount;
    public int YbCount;
    public int Type;
}
