/*
 * Holds the third application step's data for a merchant identified by OrgCode: licence, logo and
 * the photo sets of each category, plus audit messages.
 */
package com.lanrodex.business.applybusiness;

import com.android.library.base.BaseBean;
import com.lanrodex.business.unionbusiness.PictureBean;

import java.util.List;

public class StepThreeBean extends BaseBean {
    public long OrgCode;
    public  int Status;
    public PictureBean License;//营业执照
    /**
     * Each of these List fields can hold several photos of one category, while License and Logo
     * hold exactly one PictureBean each.
     */
    public List<PictureBean> Storefront;//门面照片
    public PictureBean Logo;//商户Logo
    public List<PictureBean> Place;//餐位照
    public List<PictureBean> Product;//产品
    public List<PictureBean> Special;//特色
    public List<PictureBean>  OrgPromise;//商户专属承诺
    public List<String> AuditMessages;//审核未通过原因

}
