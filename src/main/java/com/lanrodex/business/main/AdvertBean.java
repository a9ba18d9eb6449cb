/*
 * Holds one advert module parsed from JSON: its numeric module type, content text and list of
 * pictures.
 */
package com.lanrodex.business.main;

import com.android.library.base.BaseBean;
import com.lanrodex.business.unionbusiness.PictureBean;

import java.util.List;

public class AdvertBean extends BaseBean {

    /**
     * "ModuleType": 0,
     * "Content": "string"
     */
    public int ModuleType;
    public String Content;

    public List<PictureBean> PictureList;

}
