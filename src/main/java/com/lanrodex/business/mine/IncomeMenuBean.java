/*
 * Plain data holder pairing an int named res with text.
 */
package com.lanrodex.business.mine;

import com.android.library.base.BaseBean;

public class IncomeMenuBean extends BaseBean {
    public int res;
    public String text;
}
