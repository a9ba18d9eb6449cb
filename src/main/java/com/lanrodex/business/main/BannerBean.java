/*
 * Holds one banner entry from JSON, with its type, link, image and untyped params.
 */
package com.lanrodex.business.main;

import com.android.library.base.BaseBean;

public class BannerBean extends BaseBean{
    public int Type;
    public String Url;
    public String Image;
    public Object Params;
}
