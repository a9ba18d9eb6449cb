/*
 * Logistics company entry; ItemCode is posted as DyCode, Text as DyName.
 */
package com.lanrodex.business.order;

import com.android.library.base.BaseBean;

public class PostBean extends BaseBean {

    public String ItemCode;
    public String Text;
}
