/*
 * Gson target for the phone-check reply whose Status field LoginActivity switches on.
 */
package com.lanrodex.business.login;

import com.android.library.base.BaseBean;

public class CheckPhoneResultBean extends BaseBean {
    /**
     * 1注册
     * 2设置密码
     * 3登录*/
    public int Status;
}
