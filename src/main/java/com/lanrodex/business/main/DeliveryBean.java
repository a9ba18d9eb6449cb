/*
 * Plain data holder whose three string fields are filled from the matching JSON keys.
 */
package com.lanrodex.business.main;

import com.android.library.base.BaseBean;

public class DeliveryBean extends BaseBean {

    /**
     * DyName : string
     * DyNo : string
     * DyTime : string
     */

    public String DyName;
    public String DyNo;
    public String DyTime;
}
