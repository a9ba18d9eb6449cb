/*
 * Holds one piece of content as a numeric type code and its text.
 */
package com.lanrodex.business.contract;

import com.android.library.base.BaseBean;

public class ContentBean extends BaseBean {
    public int ContentType;
    public String ContentText;
}
