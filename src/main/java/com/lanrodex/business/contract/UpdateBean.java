/*
 * Holds an app update response: a download URL, update notes and a numeric status.
 */
package com.lanrodex.business.contract;

import com.android.library.base.BaseBean;

public class UpdateBean extends BaseBean {
    public String  Downurl;
    public String Content;//升级说明
    public int Status;
}
