/*
 * Refund reason for an order; Comment holds optional extra text.
 */
package com.lanrodex.business.order;

import com.android.library.base.BaseBean;

public class RefundReasonBean extends BaseBean {

    public String Reason;
    public String Comment;
}
