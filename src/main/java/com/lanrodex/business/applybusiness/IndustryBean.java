package com.lanrodex.business.applybusiness;

import com.android.library.base.BaseBean;

import java.util.List;

public class IndustryBean extends BaseBean {
    public int Id;
    public String Name;
    public String PictureUrl;
    public int ParentId;
    public List<IndustryBean> SubList;
    /**
     * Sent on submit. setView and the industry picker copy Id into it.
     */
    public int IndustryId;

}
