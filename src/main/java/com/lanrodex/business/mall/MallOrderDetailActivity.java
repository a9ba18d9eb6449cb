/*
 * Shows one points-exchange order by reusing the inherited order-detail screen, pointing its load
 * request at the integral-order endpoint and adding points-specific rows. setView first lets the
 * base class fill its part, then appends one row per product, fills or hides the address block,
 * and uses two status switches: one for the bottom action buttons and one for the header colour
 * and icon. The cancel, confirm and delete actions each post the order code inherited in
 * mOrderCode and close the progress dialog on either outcome. Any change marks the result
 * RESULT_OK so the screen that launched this one can refresh its list.
 */
package com.lanrodex.business.mall;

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

import org.json.JSONObject;

public class MallOrderDetailActivity extends OrderDetailActivity {

    /**
     * Overrides the detail endpoint so this screen loads points-exchange orders, sent with the
     * parameters from getRequestParam.
     */
    @Override
    public String getRequestUrl() {
        return "https://api.mall.example/api/UserOrder/GetIntegralOrderDetail";
    }

    @Override
    public RequestParams getRequestParam(){
        RequestParams params = new RequestParams();
        // The same mOrderCode key is posted by the cancel, confirm and delete calls below, so all
        // four requests refer to one order.
        params.put("OrderCode", mOrderCode);
        return params;
    }

    @Override
    protected void setView(final OrderBean bean){
        // The base class runs first, so everything below adds to or overrides what it has drawn.
        super.setView(bean);
        if(bean != null){
            // Each product gets its own inflated row appended to mGoodsContent; in this layout the
            // spec view holds the unit price in points and the price view holds the order date.
            for(final ProductBean product : bean.Products) {
                View view = View.inflate(this, R.layout.layout_order_goods_item, null);
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.goods_image);
                TextView name = (TextView) view.findViewById(R.id.goods_name);
                TextView spec = (TextView) view.findViewById(R.id.goods_spec);
                TextView price = (TextView) view.findViewById(R.id.goods_price);
                TextView number = (TextView) view.findViewById(R.id.goods_number);

                // The picture_size string resource is formatted with 200 and 200 and appended to
                // the product image URL.
                simpleDraweeView.setImageURI(product.PictureUrl + getString(R.string.picture_size,200,200));
                name.setText(product.ProductName);
                spec.setText(NumberUtil.formatTwo(product.UnitPrice)+"积分");
                price.setText(NumberUtil.formatDate(bean.OrderTime,"yyyy-MM-dd"));
                number.setText("兑换数量："+ product.TransQty);
                mGoodsContent.addView(view);
            }
            // With no address the whole address block is hidden rather than left showing empty
            // labels.
            if(bean.Address!=null){
                mShopName.setText("收货人："+bean.Address.ContactName);
                mShopPhone.setText(bean.Address.ContactTel);
                mShopAddr.setText("地\t址："+bean.Address.Address);
            }else{
                mAddrContent.setVisibility(View.GONE);
            }
            mOrderStatus.setText(getStatus(bean.OrderStatus));
            // Picks the bottom buttons from the status and attaches fresh listeners in each case;
            // codes not listed here, such as 102 and 201 to 205, fall to default and the button
            // bar is hidden.
            switch (bean.OrderStatus){
                case 101:
                case 103://待付款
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
                    // The pay screen is started with request code 1000; its RESULT_OK comes back
                    // through onActivityResult, which reloads the detail.
                    mPayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MallOrderDetailActivity.this, MallPayActivity.class);
                            intent.putExtra("OrderCode",bean.OrderCode);
                            intent.putExtra("OrderAccount", bean.OrderAmount);
                            intent.putExtra("OrderMoney", bean.PostAmount);
                            startActivityForResult(intent,1000);
                        }
                    });
                    break;
                case 301: //待收货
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
                default:
                    // This background is always replaced, because the next switch sets the header
                    // background for every status including its default.
                    mStatusContent.setBackgroundResource(R.drawable.red_gradient_bg);
                    mButtomContent.setVisibility(View.GONE);
                    break;
            }
            // Sets the header background and status icon; since every branch sets both, this
            // switch decides the final header look.
            switch (bean.OrderStatus){ //头部颜色
                case 101:
                case 102:
                case 103://待付款
                    mStatusContent.setBackgroundResource(R.drawable.red_gradient_bg);
                    mImageStatus.setImageResource(R.drawable.icon_need_pay);
                    break;
                case 201:
                case 202:
                case 203:
                case 204:
                case 205: //待发货
                    mImageStatus.setImageResource(R.drawable.icon_not_send);
                    mStatusContent.setBackgroundResource(R.drawable.red_gradient_bg);
                    break;
                case 301: //待收货
                    mStatusContent.setBackgroundResource(R.drawable.red_gradient_bg);
                    mImageStatus.setImageResource(R.drawable.icon_will_reveive);
                    break;
                case 501:
                case 502: //已收货
                    mStatusContent.setBackgroundResource(R.drawable.purple_gradient_bg);
                    mImageStatus.setImageResource(R.drawable.icon_order_finished);
                    break;
                // Reached by 503 to 507 and by any unlisted code, which all get the grey
                // background and the cancelled icon.
                default: //已关闭
                    mImageStatus.setImageResource(R.drawable.icon_has_canceled);
                    mStatusContent.setBackgroundResource(R.drawable.grey_gradient_bg);
                    break;
            }
        }
    }

    /**
     * Maps a status code to its label text, with 101 and 103 sharing one label and 501 and 502
     * another; a code not listed returns the empty string.
     */
    private String getStatus(int status){
        String statusText ="";
        switch (status){
            case 101:
            case 103:
                statusText = "待付款";
                break;
            case 102:
                statusText = "待审核";
                break;
            case 201:
            case 202:
                // PostType is read from the inherited mOrderBean field, not from the bean passed
                // to setView; PostType 1 selects the pickup label for 201 and 202, any other value
                // the shipping label.
                if(mOrderBean.PostType == 1) statusText = "待提货";
                else statusText = "待发货";
                break;
            case 203:
            case 204:
                statusText = "退款中";
                break;
            case 205:
                statusText = "退款失败";
                break;
            case 301: //待收货
                statusText = "待收货";
                break;
            case 501:
            case 502: //已收货
                statusText = "已收货";
                break;
            case 503:
            case 504:
            case 505: //已关闭
                statusText = "交易取消";
                break;
            case 506://退款成功
                statusText = "退款成功";
                break;
            // 507 has no break and runs into default, which only breaks, so the label set here is
            // kept.
            case 507://售后结束
                statusText = "售后结束";
            default:
                break;
        }
        return statusText;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            getOrderDetail();
            setResult(RESULT_OK);
        }
    }

    /**
     * Once a delete succeeds the order no longer exists, so the screen sets RESULT_OK and finishes
     * instead of reloading; on failure only the dialog is closed and the screen stays as it was.
     */
    private void deleteOrder(){
        showProgressDialog(false,true);
        RequestParams params = new RequestParams();
        params.put("OrderCode",mOrderCode);
        HttpUtil.getInstance().post(mContext, "https://api.mall.example/api/UserOrder/Delete", params, new RequestListener<JSONObject>() {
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
     * Unlike delete, a successful cancel keeps the screen open and reloads the detail, so the new
     * status redraws the header and buttons.
     */
    private void cancelOrder(){
        showProgressDialog(false,true);
        RequestParams params = new RequestParams();
        params.put("OrderCode",mOrderCode);
        HttpUtil.getInstance().post(mContext, "https://api.mall.example/api/UserOrder/Cancel", params, new RequestListener<JSONObject>() {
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
     * Follows the same flow as cancelOrder: on success it reloads the detail and sets RESULT_OK;
     * on failure it only closes the dialog.
     */
    private void confirmOrder(){
        showProgressDialog(false,true);
        RequestParams params = new RequestParams();
        params.put("OrderCode",mOrderCode);
        HttpUtil.getInstance().post(mContext, "https://api.mall.example/api/UserOrder/Confirm", params, new RequestListener<JSONObject>() {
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
