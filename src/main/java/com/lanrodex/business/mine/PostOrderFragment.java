/*
 * Lists the user's orders from the post-order list endpoint, filtered by mType. Each row shows the
 * order's first product and a row of buttons chosen by its numeric status. Cancel, confirm and
 * delete each send a POST with a progress dialog and reload the adapter on success. Pay, refund
 * and detail open other activities, and a RESULT_OK from the refund or detail screen also reloads
 * the list. mContext is cast to BaseActivity for the dialogs, so the fragment must be hosted by a
 * BaseActivity.
 */
package com.lanrodex.business.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.android.library.base.BaseActivity;
import com.android.library.base.BaseListFragment;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.util.NumberUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.main.ProductBean;
import com.lanrodex.business.order.OrderBean;
import com.lanrodex.business.store.UserPayActivity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class PostOrderFragment extends BaseListFragment<OrderBean> {

    /**
     * Defaults to 1 and is sent as the "Type" parameter by getRequestParam, so it must be set
     * before the list request is built.
     */
    int mType = 1;

    /**
     * Takes a boxed Integer and unboxes it on assignment, so passing null throws
     * NullPointerException.
     */
    public void setType(Integer type){
        mType = type;
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_goods_list_item;
    }

    @Override
    public void getHolderView(BaseViewHolder holder,final OrderBean bean) {
        // Tapping anywhere on the row opens the order detail with request code 1001;
        // onActivityResult reloads the list when that screen returns RESULT_OK.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,UserOrderDetailActivity.class);
                // The detail screen receives the code under the lower-case key "orderCode" as a
                // String, while the pay screen below gets "OrderCode" as a long.
                intent.putExtra("orderCode",String.valueOf(bean.OrderCode));
                startActivityForResult(intent,1001);
            }
        });
        SimpleDraweeView simpleDraweeView = holder.getView(R.id
                .goods_image);
        // Only the first product is shown. The else branch resets every field, so a previously
        // bound row view does not keep an earlier order's image or text.
        if (bean.Products != null && bean.Products.size() > 0){
            ProductBean productBean = bean.Products.get(0);
            // The picture_size resource, formatted with 200 and 200, is appended to the product's
            // picture URL.
            simpleDraweeView.setImageURI(productBean.PictureUrl + getString(R.string.picture_size,200,200));
            holder.setText(R.id.goods_name,productBean.ProductName);
            holder.setText(R.id.goods_spec,"规格：" + productBean.ProductSpec);
            // A postage of exactly 0.0 shows the free-shipping label instead of an amount. For
            // example, UnitPrice 12.5 with Postage 0.0 produces the price text from
            // formatTwo(12.5) followed by "(邮费：包邮)".
            holder.setText(R.id.goods_price,"价格：¥ " + NumberUtil.formatTwo(productBean.UnitPrice) + "(邮费：" + (productBean.Postage == 0.0 ? "包邮" : NumberUtil.formatTwo(productBean.Postage)) + ")");
            holder.setText(R.id.goods_number,"数量：" + productBean.TransQty);
        }else {
            simpleDraweeView.setImageURI("");
            holder.setText(R.id.goods_name,"");
            holder.setText(R.id.goods_spec,"规格：");
            holder.setText(R.id.goods_price,"价格：");
            holder.setText(R.id.goods_number,"数量：");
        }

        holder.setText(R.id.order_status,getStatus(bean.OrderStatus));

        Button cancel = holder.getView(R.id.btn_cancel);
        Button btn = holder.getView(R.id.btn_send);

        View buttomView = holder.getView(R.id.button_content);

        // Every case sets the visibility of the buttons it uses and rebinds their listeners, so a
        // reused row cannot keep actions from an earlier status. Unmatched statuses hide the whole
        // bar.
        switch (bean.OrderStatus){
            // Statuses 101 and 103, which getStatus labels as awaiting payment, get both buttons:
            // cancel and pay.
            case 101:
            case 103:
                buttomView.setVisibility(View.VISIBLE);
                cancel.setText("取消");
                cancel.setVisibility(View.VISIBLE);
                btn.setText("去付款");
                btn.setVisibility(View.VISIBLE);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder(bean.OrderCode);
                    }
                });
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, UserPayActivity.class);
                        intent.putExtra("OrderCode",bean.OrderCode);
                        intent.putExtra("totalMoney",bean.OrderAmount);
                        // The cast needs the runtime Products list to be Serializable, or it
                        // throws ClassCastException. The pay screen is started without a request
                        // code, so returning from it does not reload the list.
                        intent.putExtra("product", (Serializable) bean.Products);
                        startActivity(intent);
                    }
                });
                break;
            // Only 202 gets the refund button. Status 201 has the same label in getStatus but
            // falls to default, so it shows no buttons.
            case 202:
                buttomView.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
                btn.setText("申请退款");
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent refund = new Intent(mContext,ApplyRefundActivity.class);
                        // The whole OrderBean is passed under "order". Request code 1000 lets
                        // onActivityResult reload the list after a successful refund.
                        refund.putExtra("order",bean);
                        startActivityForResult(refund,1000);
                    }
                });
                break;
            // Status 301, labelled awaiting receipt, offers only the confirm action, which posts
            // to the confirm endpoint.
            case 301:
                buttomView.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
                btn.setText("确认收货");
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmOrder(bean.OrderCode);
                    }
                });
                break;
            // Statuses 501 to 507, labelled received, cancelled, refunded or after-sales ended,
            // offer only delete. The cancel button is reused and relabelled for it.
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 507:
                buttomView.setVisibility(View.VISIBLE);
                btn.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
                cancel.setText("删除");
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOrder(bean.OrderCode);
                    }
                });
                break;
            // This branch covers 102, 201, 203 to 205 and any code getStatus does not know.
            default:
                buttomView.setVisibility(View.GONE);
                break;
        }


    }

    /**
     * Maps a status code to its display label. Several codes share a label, and an unknown code
     * gives an empty string.
     */
    private String getStatus(int status){
        String str = "";
        switch (status){
            case 101:
            case 103:
                str = "待付款";
                break;
            case 102:
                str = "待审核";
                break;
            case 201:
            case 202:
                str = "待发货";
                break;
            case 203:
            case 204:
                str = "退款中";
                break;
            case 205:
                str = "退款失败";
                break;
            case 301:
                str = "待收货";
                break;
            case 501:
            case 502:
                str = "已收货";
                break;
            case 503:
            case 504:
            case 505:
                str = "交易取消";
                break;
            case 506:
                str = "退款成功";
                break;
            case 507:
                str = "售后结束";
                break;
        }
        return str;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so RESULT_OK from either the detail screen (1001) or
        // the refund screen (1000) reloads the list.
        if (resultCode == Activity.RESULT_OK){
            mAdapter.doRefresh();
        }
    }

    /**
     * deleteOrder, cancelOrder and confirmOrder share one pattern. The dialog opens before the
     * POST and closes in both callbacks. Only success reloads the list, and a failure only closes
     * the dialog, leaving the rows unchanged.
     */
    private void deleteOrder(long orderCode){
        ((BaseActivity)mContext).showProgressDialog(false,true);
        RequestParams params = new RequestParams();
        params.put("OrderCode",orderCode);
        HttpUtil.getInstance().post(mContext, "https://api.shop.example/api/UserOrder/Delete", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                ((BaseActivity)mContext).closeProgressDialog();
                mAdapter.doRefresh();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                ((BaseActivity)mContext).closeProgressDialog();
            }
        });
    }

    /**
     * Sends the cancel request for an order in status 101 or 103. It has the same
     * dialog-and-reload flow as deleteOrder.
     */
    private void cancelOrder(long orderCode){
        ((BaseActivity)mContext).showProgressDialog(false,true);
        RequestParams params = new RequestParams();
        params.put("OrderCode",orderCode);
        HttpUtil.getInstance().post(mContext, "https://api.shop.example/api/UserOrder/Cancel", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                ((BaseActivity)mContext).closeProgressDialog();
                mAdapter.doRefresh();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                ((BaseActivity)mContext).closeProgressDialog();
            }
        });
    }

    /**
     * Sends the confirm-receipt request for an order in status 301. It has the same
     * dialog-and-reload flow as deleteOrder.
     */
    private void confirmOrder(long orderCode){
        ((BaseActivity)mContext).showProgressDialog(false,true);
        RequestParams params = new RequestParams();
        params.put("OrderCode",orderCode);
        HttpUtil.getInstance().post(mContext, "https://api.shop.example/api/UserOrder/Confirm", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                ((BaseActivity)mContext).closeProgressDialog();
                mAdapter.doRefresh();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                ((BaseActivity)mContext).closeProgressDialog();
            }
        });
    }

    @Override
    public RequestParams getRequestParam() {
        RequestParams params = new RequestParams();
        // mType goes out as "Type", so a fragment whose setType was never called sends the default
        // 1.
        params.put("Type",mType);
        return params;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.shop.example/api/UserOrder/GetShopPostOrderList";
    }

    @Override
    public List<OrderBean> onReponseSuccess(String list, String data) {
        // The list string must be a JSON array of OrderBean objects; Gson maps its keys to
        // OrderBean's fields by name.
        return new Gson().fromJson(list,new TypeToken<List<OrderBean>>(){}.getType());
    }
}
