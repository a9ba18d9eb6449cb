/*
 * Holds the fourth application step's data for a merchant identified by OrgCode: bank card and
 * account details, legal-person and attorney names, and separate PictureBean records for each ID
 * and bank card image, with AuditMessages as a list of message strings.
 */
package com.lanrodex.business.applybusiness;

import com.android.library.base.BaseBean;
import com.lanrodex.business.unionbusiness.PictureBean;

import java.util.List;

public class StepFourBean extends BaseBean {
    public long  OrgCode;
    public long CardId;
    public int Status;
    public String BankNo;
    public int CardType;
    public String  BankCode;
    public String   BankName;
    public String   BankSubName;
    public String LegalName;
    public String  LegalIdNo;
    public PictureBean LegalIdPic;
    public PictureBean BankPic;
    public PictureBean LegalIdFrontPic;
    public PictureBean LegalIdBackPic;
    public PictureBean AttorneyPic;
    public PictureBean IdPic;
    public PictureBean IdFrontPic;
    public PictureBean IdBackPic;
    public String AttorneyName;
    public List<String> AuditMessages;
}
