/*
 * Shows a store-side order in detail. The order is looked up either by order code or, when the
 * screen is opened with the isScanOrder extra, by a scanned exchange code. It reuses the base
 * order detail screen and overrides only the request URL and parameters for the lookup. It then
 * extends setView to add product rows, the pickup or delivery contact, and a header and action
 * buttons chosen by status. The actions (confirm pickup, ship, agree to refund) either post to the
 * server or open PostGoodsActivity, and each successful result calls getOrderDetail again so
 * setView redraws from fresh data.
 */
package com.lanrodex.business.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.util.NumberUtil;
import com.android.library.view.NormalDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanrodex.business.R;
import com.lanrodex.business.main.ProductBean;
import com.lanrodex.business.order.OrderBean;
import com.lanrodex.business.order.OrderDetailActivity;
import com.lanrodex.business.order.PostGoodsActivity;

import org.json.JSONObject;

public class StoreSenceOrderDetailActivity extends OrderDetailActivity {

    /**
     * Chosen once from the launching intent. True means mOrderCode holds an exchange code rather
     * than an order code, which changes the lookup URL, the parameter name and whether the pickup
     * confirmation button appears.
     */
    boolean isScanOrder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the flag is already set if the base class calls the
        // overridden URL or parameter methods while it is being created.
        isScanOrder = getIntent().getBooleanExtra("isScanOrder", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getRequestUrl() {
        // Scan mode looks the order up by exchange code; otherwise the normal detail endpoint is
        // used. This must stay consistent with the key chosen in getRequestParam.
        return isScanOrder ? "https://api.store.example/api/OrgOrder/GetOrderDetailByExchangeCode" : "https://api.store.example/api/OrgOrder/GetOrderDetail";
    }

    @Override
    public RequestParams getRequestParam() {
        RequestParams params = new RequestParams();
        // The same mOrderCode value is sent under a different key depending on mode, matching the
        // endpoint picked in getRequestUrl.
        if (isScanOrder) {
            params.put("ExchangeCode", mOrderCode);
        } else {
            params.put("OrderCode", mOrderCode);
        }
        return params;
    }

    @Override
    protected void setView(final OrderBean bean) {
        // The base class fills its own views first; this method then appends product rows and
        // overwrites the contact, status and button views.
        super.setView(bean);
        if (bean != null) {
            if (bean.Products != null) {
                // One inflated row per product is appended to mGoodsContent in list order; a null
                // product list simply adds no rows.
                for (ProductBean product : bean.Products) {
                    View view = View.inflate(this, R.layout.layout_order_goods_item, null);
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.goods_image);
                    TextView name = (TextView) view.findViewById(R.id.goods_name);
                    TextView spec = (TextView) view.findViewById(R.id.goods_spec);
                    TextView price = (TextView) view.findViewById(R.id.goods_price);
                    // The picture_size string, formatted with 200 and 200, is appended to the
                    // product's picture URL to build the image request.
                    simpleDraweeView.setImageURI(product.PictureUrl + getString(R.string.picture_size, 200, 200));
                    name.setText(product.ProductName);
                    spec.setText("规格：" + product.ProductSpec);
                    // Shows the unit price as formatted by NumberUtil.formatTwo, followed by "x"
                    // and TransQty, so each row reads as price times quantity.
                    price.setText("¥ " + NumberUtil.formatTwo(product.UnitPrice) + " x " + product.TransQty);
                    mGoodsContent.addView(view);
                }
            }

            // PostType 1 is handled as pickup. The contact is labelled as the pickup point instead
            // of the recipient, and statuses 201 and 202 later offer pickup confirmation instead
            // of shipping.
            if (bean.PostType == 1) {
                mShopName.setText("提货点：" + bean.Address.ContactName);
            } else {
                mShopName.setText("收件人：" + bean.Address.ContactName);
            }
            mShopPhone.setText(bean.Address.ContactTel);
            mShopAddr.setText("地\t址：" + bean.Address.Address);
            // OrderStatus picks the header text, icon, background and which bottom buttons show.
            // Codes not listed fall to default, which is labelled as finished after-sales.
            switch (bean.OrderStatus) {
                // Codes 101 to 103 all show the awaiting-payment state; the bottom bar is left as
                // the base class set it.
                case 101:
                case 102:
                case 103:
                    mOrderStatus.setText("待付款");
                    mImageStatus.setImageResource(R.drawable.icon_need_pay);
                    mStatusContent.setBackgroundResource(R.drawable.red_gradient_bg);
                    break;
                // Codes 201 and 202 are the not-yet-handed-over states; the offered action depends
                // on PostType and on scan mode.
                case 201:
                case 202:
                    mStatusContent.setBackgroundResource(R.drawable.red_gradient_bg);
                    mImageStatus.setImageResource(R.drawable.icon_not_send);
                    if (bean.PostType == 1) {
                        mOrderStatus.setText("待提货");
                        // Only a scanned exchange code lets the store confirm pickup; opening the
                        // same pickup order by order code hides the bottom bar. Example: status
                        // 202, PostType 1 and isScanOrder true show one button labelled confirm
                        // pickup, which calls confirmSence.
                        if (isScanOrder) {
                            mButtomContent.setVisibility(View.VISIBLE);
                            mPayButton.setVisibility(View.GONE);
                            mCancelButton.setText("确定提货");
                            mCancelButton.setVisibility(View.VISIBLE);
                            // mCancelButton is reused as the single action button, so its label
                            // and listener are replaced every time setView reaches this state.
                            mCancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmSence();
                                }
                            });
                        } else {
                            mButtomContent.setVisibility(View.GONE);
                        }
                    } else {
                        // Delivery orders get a ship button that opens PostGoodsActivity with
                        // request code 2000; onActivityResult reloads the detail when that screen
                        // returns RESULT_OK.
                        mButtomContent.setVisibility(View.VISIBLE);
                        mPayButton.setVisibility(View.GONE);
                        mCancelButton.setVisibility(View.VISIBLE);
                        mOrderStatus.setText("待发货");
                        mCancelButton.setText("去发货");
                        mCancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, PostGoodsActivity.class);
                                intent.putExtra("OrderCode", mOrderCode);
                                startActivityForResult(intent, 2000);
                            }
                        });
                    }
                    break;
                // Code 203 shows two actions: mCancelButton opens PostGoodsActivity as in the
                // delivery case, and mPayButton asks whether to agree to the refund.
                case 203:
                    mImageStatus.setImageResource(R.drawable.icon_refund);
                    mOrderStatus.setText("退款中");
                    mButtomContent.setVisibility(View.VISIBLE);
                    mCancelButton.setVisibility(View.VISIBLE);
                    mPayButton.setVisibility(View.VISIBLE);
                    mCancelButton.setText("去发货");
                    mCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, PostGoodsActivity.class);
                            intent.putExtra("OrderCode", mOrderCode);
                            startActivityForResult(intent, 2000);
                        }
                    });
                    mPayButton.setText("同意退款");
                    mPayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // bean is final so the listener can read its OrderCode; the refund
                            // applies to the order shown when setView ran.
                            showRefundDialog(bean.OrderCode);
                        }
                    });
                    break;
                // Codes 204 and 205 are refund states with no actions, so the bottom bar is
                // hidden.
                case 204:
                    mOrderStatus.setText("退款中");
                    mImageStatus.setImageResource(R.drawable.icon_refund);
                    mButtomContent.setVisibility(View.GONE);
                    break;
                case 205:
                    mOrderStatus.setText("退款失败");
                    mImageStatus.setImageResource(R.drawable.icon_refund);
                    mButtomContent.setVisibility(View.GONE);
                    break;
                case 301:
                    mOrderStatus.setText("待收货");
                    mImageStatus.setImageResource(R.drawable.icon_will_reveive);
                    mStatusContent.setBackgroundResource(R.drawable.red_gradient_bg);
                    mButtomContent.setVisibility(View.GONE);
                    break;
                case 501:
                case 502:
                    mOrderStatus.setText("已收货");
                    mStatusContent.setBackgroundResource(R.drawable.purple_gradient_bg);
                    mImageStatus.setImageResource(R.drawable.icon_order_finished);
                    mButtomContent.setVisibility(View.GONE);
                    break;
                case 503:
                case 504:
                case 505:
                    mOrderStatus.setText("交易取消");
                    mImageStatus.setImageResource(R.drawable.icon_has_canceled);
                    mStatusContent.setBackgroundResource(R.drawable.grey_gradient_bg);
                    mButtomContent.setVisibility(View.GONE);
                    break;
                case 506:
                    mOrderStatus.setText("退款成功");
                    mImageStatus.setImageResource(R.drawable.icon_has_canceled);
                    mStatusContent.setBackgroundResource(R.drawable.grey_gradient_bg);
                    mButtomContent.setVisibility(View.GONE);
                    break;
                default:
                    mOrderStatus.setText("售后结束");
                    mImageStatus.setImageResource(R.drawable.icon_has_canceled);
                    mStatusContent.setBackgroundResource(R.drawable.grey_gradient_bg);
                    mButtomContent.setVisibility(View.GONE);
                    break;

            }
        }
    }

    /**
     * Asks for confirmation first. Only the positive button goes on to agreeRefund, and both
     * buttons dismiss the dialog before doing anything else.
     */
    public void showRefundDialog(final long orderCode) {
        final NormalDialog dialog = new NormalDialog(mContext, "是否确定退款给买家？", "提示");
        dialog.setNegativeButton(R.string.cancel, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.sure, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                agreeRefund(orderCode);
            }
        });
        dialog.show();
    }

    /**
     * Posts the order code to the refund-agreement endpoint behind a progress dialog. On success
     * the detail is fetched again so the new status redraws the screen; on failure the dialog just
     * closes and the screen keeps its old state.
     */
    public void agreeRefund(long orderCode) {
        showProgressDialog(false, true);
        final RequestParams params = new RequestParams();
        params.put("OrderCode", orderCode);
        HttpUtil.getInstance().post(mContext, "https://api.store.example/api/OrgOrder/OrgAgreeRefund", params, new RequestListener<JSONObject>() {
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
     * Only reachable from the pickup button shown in scan mode, so mOrderCode holds the exchange
     * code here and is sent as ExchangeCode. Success reloads the detail in the same way as
     * agreeRefund.
     */
    private void confirmSence() {
        showProgressDialog(false, true);
        final RequestParams params = new RequestParams();
        params.put("ExchangeCode", mOrderCode);
        HttpUtil.getInstance().post(this, "https://api.store.example/api/OrgOrder/ConfirmPicking", params, new RequestListener<JSONObject>() {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2000 is the request code used when opening PostGoodsActivity. Any other code, or a
        // cancelled result, leaves the screen unchanged.
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            getOrderDetail();
        }
    }
}
