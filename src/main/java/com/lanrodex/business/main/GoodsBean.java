/*
 * Holds a numeric goods code and an image string parsed from JSON.
 */
package com.lanrodex.business.main;

import com.android.library.base.BaseBean;

public class GoodsBean extends BaseBean {

    /**
     * Code : 0
     * Image : string
     */

    public long Code;
    public String Image;

}
