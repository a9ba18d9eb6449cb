/*
 * Holds one order as the server sends it; Gson fills it by matching field names to JSON keys, so
 * renaming a field breaks parsing.
 */
package com.lanrodex.business.order;

import com.android.library.base.BaseBean;
import com.lanrodex.business.goodsmgr.AddrDetailBean;
import com.lanrodex.business.main.DeliveryBean;
import com.lanrodex.business.main.ProductBean;
import com.lanrodex.business.unionbusiness.ShopInfoBean;

import java.util.List;

public class OrderBean extends BaseBean {

    public long OrderCode;
    public String OrderTime;
    /**
     * A numeric status code; OrderListFragment maps it to a label and to the buttons a row shows.
     */
    public int OrderStatus;
    public int PayType;
    public double OrderCash;
    public int OrderIntegral;
    public double OrderAmount;
    public long ExchangeCode;
    public int PostType;
    public double PostAmount;
    public RefundReasonBean RefundReason;
    public DeliveryBean Delivery;
    public AddrDetailBean Address;
    public ShopInfoBean Org;
    public List<ProductBean> Products;

}
