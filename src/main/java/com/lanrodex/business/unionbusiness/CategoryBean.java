/*
 * A category node parsed by Gson. SubList nests children of the same type, so a tree of any depth
 * maps onto it.
 */
package com.lanrodex.business.unionbusiness;

import com.android.library.base.BaseBean;

import java.util.List;

public class CategoryBean extends BaseBean{
    public int CategoryCode;
    public String LevelName;
    public String PictureUrl;
    public List<CategoryBean> SubList;
}
