/*
 * Shows a purchase order's detail on top of the inherited order-detail screen. setView first lets
 * the base class fill its part, then appends one inflated row per product and fills the consignee
 * fields from the order's Address. It then switches on the numeric OrderStatus to set the status
 * label, header background, icon and bottom buttons. Pending-receipt and pending-payment states
 * wire buttons that post a confirm-receipt or cancel request, or open OrderPayActivity with the
 * order code and product list. After a successful post, the inherited getOrderDetail() is called
 * again.
 */
package com.lanrodex.business.goodsmgr;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.util.NumberUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanrodex.business.R;
import com.lanrodex.business.main.ProductBean;
import com.lanrodex.business.order.OrderBean;
import com.lanrodex.business.order.OrderDetailActivity;

import java.io.Serializable;

import org.json.JSONObject;

public class StockOrderDetailActivity extends OrderDetailActivity {
    /**
     * Override hook that supplies the detail endpoint; the base class decides when it is
     * requested.
     */
    @Override
    public String getRequestUrl() {
        return "https://api.shop.example/api/OrgOrder/GetOrderDetail";
    }

    /**
     * Sends only the inherited mOrderCode, under the key OrderCode, as the detail request's
     * parameter.
     */
    @Override
    public RequestParams getRequestParam() {
        RequestParams params = new RequestParams();
        params.put("OrderCode", mOrderCode);
        return params;
    }

    @Override
    protected void setView(OrderBean bean) {
        // The base view is filled first, so the texts, backgrounds and visibilities set below take
        // precedence over whatever the base class set.
        super.setView(bean);
        if (bean != null) {
            // Rows are appended to mGoodsContent in the order of bean.Products, one
            // layout_order_goods_item per product.
            for (ProductBean product : bean.Products) {
                View view = View.inflate(this, R.layout.layout_order_goods_item, null);
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(
                        R.id.goods_image);
                TextView name = (TextView) view.findViewById(R.id.goods_name);
                TextView spec = (TextView) view.findViewById(R.id.goods_spec);
                TextView price = (TextView) view.findViewById(R.id.goods_price);
                // The picture_size string, formatted with 200 and 200, is appended to PictureUrl
                // as a suffix to form the requested image address.
                simpleDraweeView.setImageURI(product.PictureUrl + getString(R.string.picture_size,
                        200, 200));
                name.setText(product.ProductName);
                spec.setText("规格：" + product.StockSpec);
                // Shows the unit StockPrice through NumberUtil.formatTwo followed by the TransQty
                // count, e.g. a price and a quantity of 3 end with " x 3".
                price.setText("¥ " + NumberUtil.formatTwo(product.StockPrice) + " x " + product.TransQty);
                mGoodsContent.addView(view);
            }
            mShopName.setText("收货人：" + bean.Address.ContactName);
            mShopPhone.setText(bean.Address.ContactTel);
            mShopAddr.setText("地\t址：" + bean.Address.Address);

            // Status codes are grouped by case. Only 301 offers confirm-receipt, only 101/103
            // offer pay and cancel, and 102 changes only the label.
            switch (bean.OrderStatus) {
                case 301:
                    // 待收货
                    mOrderStatus.setText("待收货");
                    mStatusContent.setBackgroundResource(R.drawable.red_gradient_bg);

                    mPayButton.setText("确认收货");
                    // The cancel button is hidden here, so the bottom bar carries just the
                    // confirm-receipt button.
                    mCancelButton.setVisibility(View.GONE);
                    mButtomContent.setVisibility(View.VISIBLE);
                    mImageStatus.setImageResource(R.drawable.icon_will_reveive);

                    mPayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ensureOrder();
                        }
                    });

                    break;
                // Codes 101 and 103 fall through to the same pending-payment handling.
                case 101:
                case 103:
                    // 待付款
                    mOrderStatus.setText("待付款");
                    mPayButton.setText("去付款");

                    mPayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent pay = new Intent(mContext,
                                    OrderPayActivity.class);
                            pay.putExtra("OrderCode", mOrderCode);
                            // The cast is needed because putExtra takes a Serializable; the
                            // runtime list held in mOrderBean.Products must actually implement it.
                            pay.putExtra("selectList", (Serializable) mOrderBean.Products);
                            startActivity(pay);
                        }
                    });

                    mCancelButton.setText("取消");
                    mCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    mButtomContent.setVisibility(View.VISIBLE);
                    mImageStatus.setImageResource(R.drawable.icon_need_pay);
                    break;
                // Only the label changes here; the icon, background and buttons stay as the base
                // class left them.
                case 102:
                    mOrderStatus.setText("付款中");
                    break;
                case 201:
                case 202:
                case 203:
                case 204:
                case 205:
                    // 待发货
                    mOrderStatus.setText("待发货");
                    mImageStatus.setImageResource(R.drawable.icon_not_send);
                    mStatusContent.setBackgroundResource(R.drawable.red_gradient_bg);
                    break;
                // Finished orders hide the bottom bar, so no action is offered.
                case 501:
                case 502:
                    mOrderStatus.setText("已完成");
                    mStatusContent.setBackgroundResource(R.drawable.purple_gradient_bg);

                    mImageStatus.setImageResource(R.drawable.icon_order_finished);
                    mButtomContent.setVisibility(View.GONE);
                    break;
                // Five cancelled codes share one look: grey background, cancelled icon, no bottom
                // bar.
                case 503:
                case 504:
                case 505:
                case 506:
                case 507:
                    mOrderStatus.setText("已取消");
                    mImageStatus.setImageResource(R.drawable.icon_has_canceled);
                    mStatusContent.setBackgroundResource(R.drawable.grey_gradient_bg);
                    mButtomContent.setVisibility(View.GONE);
                    break;
                // Every code not listed above, including any unknown ones, lands here and gets the
                // grey cancelled styling with the bottom bar hidden.
                default:
                    mOrderStatus.setText("退货中");
                    mImageStatus.setImageResource(R.drawable.icon_has_canceled);
                    mStatusContent.setBackgroundResource(R.drawable.grey_gradient_bg);
                    mButtomContent.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Posts OrderCode to the receipt-confirmation endpoint behind a progress dialog. On failure
     * the dialog is closed and nothing else is shown.
     */
    private void ensureOrder() {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("OrderCode", mOrderCode);
        HttpUtil.getInstance().post(mContext, "https://api.shop.example/api/OrgOrder/ConfirmReceipt", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();

                getOrderDetail();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }

    /**
     * Same request shape as ensureOrder but against the cancel endpoint. Success re-runs
     * getOrderDetail(); failure only closes the dialog.
     */
    private void cancel() {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("OrderCode", mOrderCode);
        HttpUtil.getInstance().post(mContext, "https://api.shop.example/api/OrgOrder/Cancel", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();

                getOrderDetail();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }
}
