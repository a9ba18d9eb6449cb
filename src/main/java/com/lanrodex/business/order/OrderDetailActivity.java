/*
 * Base screen that shows one order's details, with the request URL and parameters left to
 * subclasses. On creation it reads an order code from the launching intent, and only when one is
 * present does it fetch the order. It then parses the whole JSON reply into an OrderBean and fills
 * the views through setView. A failed request shows a failure view whose tap repeats the fetch.
 * setView decides which sections appear based on which fields of the order are present.
 */
package com.lanrodex.business.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NumberUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;

import org.json.JSONObject;

public abstract class OrderDetailActivity extends BaseActivity {
    @ViewInject(R.id.store_name)
    protected TextView mStoreName;
    @ViewInject(R.id.store_addr)
    protected TextView mStoreAddr;
    @ViewInject(R.id.refund_reason)
    protected TextView mRefundReason;
    @ViewInject(R.id.other_reason)
    protected TextView mOtherReason;
    @ViewInject(R.id.goods_content)
    protected LinearLayout mGoodsContent;
    @ViewInject(R.id.order_number)
    TextView mOrderNumber;
    @ViewInject(R.id.order_time)
    TextView mOrderTime;
    @ViewInject(R.id.order_money)
    TextView mOrderMoney;
    @ViewInject(R.id.order_pay_way)
    TextView mOrderPayWay;
    @ViewInject(R.id.post_way)
    TextView mPostWay;
    @ViewInject(R.id.post_number)
    TextView mPostNumber;
    @ViewInject(R.id.post_time)
    TextView mPostTime;
    @ViewInject(R.id.shop_name)
    protected TextView mShopName;
    @ViewInject(R.id.shop_address)
    protected TextView mShopAddr;
    @ViewInject(R.id.shop_phone)
    protected TextView mShopPhone;
    @ViewInject(R.id.store_phone_content)
    protected View mStorePhoneContent;
    @ViewInject(R.id.sence_qr_content)
    protected View mSenceQrContent;
    @ViewInject(R.id.addr_content)
    protected View mAddrContent;
    @ViewInject(R.id.store_phone)
    protected TextView mStorePhone;
    @ViewInject(R.id.store_content)
    protected View mStoreInfoContent;
    @ViewInject(R.id.refund_reason_content)
    protected View mRefundContent;
    @ViewInject(R.id.status_content)
    protected View mStatusContent;
    @ViewInject(R.id.image_status)
    protected ImageView mImageStatus;
    @ViewInject(R.id.order_status)
    protected TextView mOrderStatus;
    @ViewInject(R.id.buttom_content)
    protected View mButtomContent;
    @ViewInject(R.id.delete)
    protected Button mCancelButton;
    @ViewInject(R.id.pay)
    protected Button mPayButton;
    @ViewInject(R.id.pay_content)
    View mPayContent;
    @ViewInject(R.id.post_content)
    View mPostContent;
    @ViewInject(R.id.pay_way_top_line)
    View mTopLine;
    @ViewInject(R.id.pay_way_buttom_line)
    View mButtomLine;

    /**
     * Intent extra key for the order code as a string; OrderListFragment puts String.valueOf of
     * the numeric code under it.
     */
    public static final String ORDER_CODE = "orderCode";

    /**
     * Subclasses supply the endpoint and the parameters; both are requested on every fetch,
     * retries included, after mOrderCode has been set.
     */
    public abstract String getRequestUrl();

    public abstract RequestParams getRequestParam();

    protected String mOrderCode;
    /**
     * Last order passed to setView; a null result leaves the previous one in place.
     */
    protected OrderBean mOrderBean;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setTitle("订单详情");
        addView(R.layout.activity_self_order_detail);

        String orderCode = getIntent().getStringExtra(ORDER_CODE);
        // A missing or empty code means no request is made and the layout stays unfilled.
        if (!TextUtils.isEmpty(orderCode)) {
            mOrderCode = orderCode;
            getOrderDetail();
        }
    }


    protected void getOrderDetail() {
        showProgress(false, false);
        HttpUtil.getInstance().get(this, getRequestUrl(), getRequestParam(), new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                closeProgress();
                // The whole reply object, not a nested field, is mapped onto OrderBean by matching
                // field names.
                OrderBean orderBean = new Gson().fromJson(data.toString(), new TypeToken<OrderBean>() {
                }.getType());
                setView(orderBean);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject data) {
                // Retrying calls getOrderDetail again, which shows progress again and reissues the
                // same request.
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getOrderDetail();
                    }
                });
            }
        });

    }

    protected void setView(OrderBean orderBean) {
        // A null bean changes nothing on screen.
        if (orderBean != null) {
            mOrderBean = orderBean;

            // Previous product rows are cleared, and the container is shown only when the order
            // lists at least one product.
            mGoodsContent.removeAllViews();
            if (orderBean.Products == null || orderBean.Products.size() == 0) {
                mGoodsContent.setVisibility(View.GONE);
            } else {
                mGoodsContent.setVisibility(View.VISIBLE);
            }

            // The refund block appears only when a refund reason exists; an empty comment hides
            // the extra-reason line.
            if (mOrderBean.RefundReason != null) {
                mRefundContent.setVisibility(View.VISIBLE);
                mRefundReason.setText(mOrderBean.RefundReason.Reason);
                if (!TextUtils.isEmpty(mOrderBean.RefundReason.Comment)) {
                    mOtherReason.setText(mOrderBean.RefundReason.Comment);
                } else {
                    mOtherReason.setVisibility(View.GONE);
                }
            } else {
                mRefundContent.setVisibility(View.GONE);
            }

            // Concatenating an empty string turns the long order code into text.
            mOrderNumber.setText(orderBean.OrderCode + "");
            mOrderTime.setText(NumberUtil.formatDate(orderBean.OrderTime, "yyyy-MM-dd HH:mm:ss"));

            // A postage of exactly 0 adds the free-postage label; otherwise, for example with
            // PostAmount 8, the postage is added in brackets after the order amount.
            mOrderMoney.setText("¥ " + NumberUtil.formatTwo(orderBean.OrderAmount) +
                    (orderBean.PostAmount == 0 ? "(包邮)"
                                    : "(含运费" + "¥ " + NumberUtil.formatTwo(orderBean.PostAmount) + ")"
                    ));

            // Pay type codes 1, 2, 3, 4 and 11 get a label; any other code hides the pay row
            // together with its top and bottom divider lines.
            switch (orderBean.PayType) {
                case 1:
                    mOrderPayWay.setText("银联支付");
                    break;
                case 2:
                    mOrderPayWay.setText("支付宝支付");
                    break;
                case 3:
                    mOrderPayWay.setText("银行转账");
                    break;
                case 4:
                    mOrderPayWay.setText("微信支付");
                    break;
                case 11:
                    mOrderPayWay.setText("余额支付");
                    break;
                default:
                    mPayContent.setVisibility(View.GONE);
                    mTopLine.setVisibility(View.GONE);
                    mButtomLine.setVisibility(View.GONE);
                    break;
            }

            // The delivery section is made visible only when delivery data exists; otherwise its
            // visibility stays as the layout defines it.
            if (orderBean.Delivery != null) {
                mPostWay.setText(orderBean.Delivery.DyName);
                mPostNumber.setText(orderBean.Delivery.DyNo);
                mPostTime.setText(NumberUtil.formatDate(orderBean.Delivery.DyTime, "yyyy-MM-dd HH:mm"));
                mPostContent.setVisibility(View.VISIBLE);
            }

        }
    }

    @OnClick({R.id.delete, R.id.pay})
    private void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }
}
