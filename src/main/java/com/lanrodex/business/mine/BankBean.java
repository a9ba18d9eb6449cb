/*
 * Holds one bank's code, name and image string for choosing a bank.
 */
package com.lanrodex.business.mine;

import com.android.library.base.BaseBean;

/**
 * 添加银行卡信息，行信息
 */
public class BankBean extends BaseBean {
    public String Code;
    public String Name;
    public String Image;
}
