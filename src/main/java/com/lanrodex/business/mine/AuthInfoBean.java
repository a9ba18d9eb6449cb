/*
 * Holds a real-name verification record: a status, the person's name and ID number, front and back
 * ID pictures, and a list of audit messages.
 */
package com.lanrodex.business.mine;

import com.android.library.base.BaseBean;
import com.lanrodex.business.unionbusiness.PictureBean;

import java.util.List;

public class AuthInfoBean extends BaseBean {
    public int Status;
    public String TrueName;
    public String IdNo;
    public PictureBean IdFrontPic;
    public PictureBean IdBackPic;
    public List<String> AuditMessage;
}
