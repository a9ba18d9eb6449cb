/*
 * Shows one order's detail screen for the buying user on top of OrderDetailActivity, which
 * supplies the views, mOrderCode, mOrderBean, mContext and the progress-dialog helpers used here.
 * getRequestUrl and getRequestParam describe the detail request. setView then fills the inherited
 * views from the returned OrderBean: product rows, receiver address, store contact, and a status
 * label, icon and background. It also picks an action button according to OrderStatus. Each action
 * either opens another screen or posts OrderCode to a Cancel, Confirm or Delete endpoint, and on
 * success sets RESULT_OK so the caller learns the order changed.
 */
package com.lanrodex.business.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.util.NormalUtil;
import com.android.library.util.NumberUtil;
import com.android.library.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.WriterException;
import com.lanrodex.business.R;
import com.lanrodex.business.main.ProductBean;
import com.lanrodex.business.order.OrderBean;
import com.lanrodex.business.order.OrderDetailActivity;
import com.lanrodex.business.store.UserPayActivity;
import com.lanrodex.business.zxing.ZXingUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Declares no fields of its own, so every view and value it touches is inherited.
 */
public class UserOrderDetailActivity extends OrderDetailActivity {
    /**
     * Endpoint for the detail request; it is paired with getRequestParam, which sends only the
     * order code.
     */
    @Override
    public String getRequestUrl() {
        return "https://api.shop.example/api/UserOrder/GetShopOrderDetail";
    }

    @Override
    public RequestParams getRequestParam() {
        // mOrderCode is the only key sent, and the same value identifies the order in cancelOrder,
        // confirmOrder and deleteOrder.
        RequestParams params = new RequestParams();
        params.put("OrderCode", mOrderCode);
        return params;
    }

    @Override
    protected void setView(final OrderBean bean) {
        // The parent's setView runs before the null check, so it also runs for a null bean; every
        // field access below is guarded by that check.
        super.setView(bean);
        if(bean != null) {
            // One goods row is inflated per product and appended to mGoodsContent in list order;
            // bean.Products is iterated without a null check, so it must be non-null.
            for(ProductBean product : bean.Products) {
                View view = View.inflate(this, R.layout.layout_order_goods_item, null);
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.goods_image);
                TextView name = (TextView) view.findViewById(R.id.goods_name);
                TextView spec = (TextView) view.findViewById(R.id.goods_spec);
                TextView price = (TextView) view.findViewById(R.id.goods_price);
                TextView number = (TextView) view.findViewById(R.id.goods_number);
                // The image URL is PictureUrl with the picture_size string, formatted with 200 and
                // 200, appended to it.
                simpleDraweeView.setImageURI(product.PictureUrl +
                        getString(R.string.picture_size, 200, 200));
                name.setText(product.ProductName);
                spec.setText("规格：" + product.ProductSpec);
                // The unit price goes through NumberUtil.formatTwo and gets a yuan sign in front.
                price.setText("¥ " + NumberUtil.formatTwo(product.UnitPrice));
                number.setText("数量：" + product.TransQty);
                mGoodsContent.addView(view);
            }

            // Without an address the whole address block is hidden instead of showing empty
            // labels.
            if(bean.Address != null) {
                mShopName.setText("收货人：" + bean.Address.ContactName);
                mShopPhone.setText(bean.Address.ContactTel);
                mShopAddr.setText("地\t址：" + bean.Address.Address);
            }else {
                mAddrContent.setVisibility(View.GONE);
            }

            // The store phone and store info blocks are made visible only when Org is present;
            // otherwise this method leaves their visibility unchanged.
            if(bean.Org != null) {
                mStorePhoneContent.setVisibility(View.VISIBLE);
                mStorePhone.setText(bean.Org.Tel);
                mStorePhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads bean.Org.Tel at click time through the captured final parameter
                        // bean.
                        NormalUtil.call(mContext, bean.Org.Tel);
                    }
                });
                mStoreInfoContent.setVisibility(View.VISIBLE);
                mStoreName.setText(bean.Org.OrgName);
                mStoreAddr.setText(bean.Org.Address);
                mStoreInfoContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the store location through map, which builds a geo URI from Org's
                        // Lat and Lng.
                        map(bean.Org.Lat, bean.Org.Lng);
                    }
                });
            }

            // The label comes from getStatus; a code that it does not list shows an empty string.
            mOrderStatus.setText(getStatus(bean.OrderStatus));
            // The first switch picks the bottom buttons. Using getStatus labels, 101 and 103 are
            // awaiting payment and get Cancel plus Pay, 202 gets a refund-request button, 301 gets
            // confirm receipt, and 501 to 507 get delete. Every other code, including 102 and 201,
            // hides the bottom bar.
            switch (bean.OrderStatus) {
                case 101:
                case 103:
                    mButtomContent.setVisibility(View.VISIBLE);
                    mCancelButton.setText("取消");
                    mCancelButton.setVisibility(View.VISIBLE);
                    mPayButton.setText("去付款");
                    mPayButton.setVisibility(View.VISIBLE);
                    mCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelOrder();
                        }
                    });
                    mPayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The pay screen receives the order code, the total amount and the
                            // product list. Products is cast to Serializable, so the list's
                            // runtime type must implement it or the cast throws.
                            Intent intent = new Intent(mContext, UserPayActivity.class);
                            intent.putExtra("OrderCode", bean.OrderCode);
                            intent.putExtra("totalMoney", bean.OrderAmount);
                            intent.putExtra("product", (Serializable) bean.Products);
                            startActivity(intent);
                        }
                    });
                    break;
                case 202://申请退款
                    mStatusContent.setBackgroundResource(R.drawable.red_gradient_bg);
                    mButtomContent.setVisibility(View.VISIBLE);
                    mPayButton.setVisibility(View.GONE);
                    mCancelButton.setVisibility(View.VISIBLE);
                    mCancelButton.setText("申请退款");
                    mCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 1000 is matched in onActivityResult, which closes this
                            // screen with RESULT_OK when the refund screen reports success.
                            Intent intent = new Intent(mContext, ApplyRefundActivity.class);
                            intent.putExtra("order", bean);
                            startActivityForResult(intent, 1000);
                        }
                    });
                    break;
                case 301:
                    mButtomContent.setVisibility(View.VISIBLE);
                    mPayButton.setVisibility(View.GONE);
                    mCancelButton.setVisibility(View.VISIBLE);
                    mCancelButton.setText("确认收货");
                    mCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmOrder();
                        }
                    });
                    break;
                case 501:
                case 502:
                case 503:
                case 504:
                case 505:
                case 506:
                case 507:
                    mButtomContent.setVisibility(View.VISIBLE);
                    mPayButton.setVisibility(View.GONE);
                    mCancelButton.setVisibility(View.VISIBLE);
                    mCancelButton.setText("删除");
                    mCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteOrder();
                        }
                    });
                    break;
                case 201:
                default:
                    mStatusContent.setBackgroundResource(R.drawable.red_gradient_bg);
                    mButtomContent.setVisibility(View.GONE);
                    break;
            }

            // The second switch sets the status icon and background. Because it runs after the
            // first switch, its background is the one that stays. For example, an unlisted code
            // such as 999 is painted red by the first switch's default and then grey by this one.
            // Code 501 gets no background from the first switch and ends up purple.
            switch (bean.OrderStatus) {
                case 101:
                case 102:
                case 103:
                    mStatusContent.setBackgroundResource(R.drawable.red_gradient_bg);
                    mImageStatus.setImageResource(R.drawable.icon_need_pay);
                    break;
                case 201:
                case 202:
                case 203:
                case 204:
                case 205:
                    mImageStatus.setImageResource(R.drawable.icon_not_send);
                    mStatusContent.setBackgroundResource(R.drawable.red_gradient_bg);
                    break;
                case 301:
                    mStatusContent.setBackgroundResource(R.drawable.red_gradient_bg);
                    mImageStatus.setImageResource(R.drawable.icon_will_reveive);
                    break;
                case 501:
                case 502:
                    mStatusContent.setBackgroundResource(R.drawable.purple_gradient_bg);
                    mImageStatus.setImageResource(R.drawable.icon_order_finished);
                    break;
                case 503:
                case 504:
                case 505:
                case 506:
                case 507:
                default:
                    mImageStatus.setImageResource(R.drawable.icon_has_canceled);
                    mStatusContent.setBackgroundResource(R.drawable.grey_gradient_bg);
                    break;
            }

            // Self-pickup orders awaiting pickup show the exchange QR code
            if(mOrderBean.PostType == 1
                    && (mOrderBean.OrderStatus == 201 || mOrderBean.OrderStatus == 202)) {
                mSenceQrContent.setVisibility(View.VISIBLE);
                mSenceQrContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // String.valueOf turns ExchangeCode into the text that showQrDialog
                        // encodes into the QR image.
                        showQrDialog(String.valueOf(mOrderBean.ExchangeCode));
                    }
                });
            }else {
                // The block is hidden explicitly in every other case, so it shows only for
                // PostType 1 with status 201 or 202.
                mSenceQrContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps an order status code to its Chinese display label. For 201 and 202 the label depends on
     * PostType: 1 gives the pickup label and any other value gives the shipping label. Unlisted
     * codes keep the empty initial value.
     */
    private String getStatus(int status) {
        String statusText = "";
        switch(status) {
            case 101:
            case 103:
                statusText = "待付款";
                break;
            case 102:
                statusText = "待审核";
                break;
            case 201:
            case 202:
                if(mOrderBean.PostType == 1){
                    statusText = "待提货";
                }else {
                    statusText = "待发货";
                }
                break;
            case 203:
            case 204:
                statusText = "退款中";
                break;
            case 205:
                statusText = "退款失败";
                break;
            case 301:
                statusText = "待收货";
                break;
            case 501:
            case 502:
                statusText = "已收货";
                break;
            case 503:
            case 504:
            case 505:
                statusText = "交易取消";
                break;
            case 506:
                statusText = "退款成功";
                break;
            case 507:
                statusText = "售后结束";
                break;
        }

        return statusText;
    }

    /**
     * Acts only on request code 1000 with RESULT_OK. The screen then passes RESULT_OK back to its
     * own caller and finishes, so a successful refund request closes the detail view; other
     * results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * Renders qrStr as a 400 by 400 QR bitmap through ZXingUtil and shows it in a dialog styled
     * with normal_dialog.
     */
    private void showQrDialog(String qrStr) {
        Dialog dialog = new Dialog(mContext, R.style.normal_dialog);
        View view = View.inflate(mContext, R.layout.layout_sence_qr_image, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.qr_image);
        try {
            imageView.setImageBitmap(ZXingUtil.create2DCode(qrStr, 400, 400));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Builds a geo URI from the coordinates, so lat 31.23 and lng 121.47 give geo:31.23,121.47. It
     * launches the URI only if some activity can handle it; otherwise a toast says no map app was
     * found.
     */
    private void map(double lat, double lng) {
        Uri uri = Uri.parse("geo:" + lat + "," + lng);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if(judgeIntent(intent)) {
            startActivity(intent);
        }else {
            ToastUtil.show(mContext, "未发现地图应用");
        }
    }

    /**
     * Returns true when the package manager resolves at least one activity for the intent, and
     * false for a null or empty list. This lets map avoid startActivity's
     * ActivityNotFoundException when nothing handles the URI.
     */
    public boolean judgeIntent(Intent intent) {
        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_INTENT_FILTERS);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Shows a progress dialog and posts OrderCode to the Delete endpoint. On success it finishes
     * this screen with RESULT_OK; on failure only the dialog is dismissed and the screen stays as
     * it was.
     */
    private void deleteOrder() {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("OrderCode", mOrderCode);
        HttpUtil.getInstance().post(mContext, "https://api.shop.example/api/UserOrder/Delete", params,
                new RequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        closeProgressDialog();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                        closeProgressDialog();
                    }
                });
    }

    /**
     * Uses the same request shape as deleteOrder but against Confirm. On success the screen stays
     * open and calls getOrderDetail again. It also sets RESULT_OK, so the caller still receives
     * the change when the user leaves later.
     */
    private void confirmOrder() {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("OrderCode", mOrderCode);
        HttpUtil.getInstance().post(mContext, "https://api.shop.example/api/UserOrder/Confirm", params,
                new RequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        closeProgressDialog();
                        getOrderDetail();
                        setResult(RESULT_OK);
                    }

                    @Override
                    public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                        closeProgressDialog();
                    }
                });
    }

    /**
     * Works like confirmOrder but posts to the Cancel endpoint; on failure only the progress
     * dialog is closed and no result is set.
     */
    private void cancelOrder() {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("OrderCode", mOrderCode);
        HttpUtil.getInstance().post(mContext, "https://api.shop.example/api/UserOrder/Cancel", params,
                new RequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        closeProgressDialog();
                        getOrderDetail();
                        setResult(RESULT_OK);
                    }

                    @Override
                    public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                        closeProgressDialog();
                    }
                });
    }
}
