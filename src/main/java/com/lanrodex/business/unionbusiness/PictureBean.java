/*
 * Picture record from an upload or product detail; a non-zero localRes marks the placeholder.
 */
package com.lanrodex.business.unionbusiness;

import com.android.library.base.BaseBean;

public class PictureBean extends BaseBean{
    public String PictureId;
    public String PictureUrl;

    public  int localRes;
}
