/*
 * Lists points-exchange orders of one type in a refreshable list fragment, loading them from the
 * integral order-list endpoint with mType as the Type parameter and parsing the list JSON with
 * Gson. Each row shows the first product, the order date, the total points and the postage, plus
 * action buttons chosen by order status. Row clicks open MallOrderDetailActivity, and the pay
 * button opens MallPayActivity. Cancel, confirm and delete post the order code directly from the
 * row, and any success, or any RESULT_OK coming back from a launched screen, refreshes the
 * adapter.
 */
package com.lanrodex.business.mall;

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
import com.lanrodex.business.order.OrderDetailActivity;

import java.util.List;

import org.json.JSONObject;

public class MallOrderFragment extends BaseListFragment<OrderBean>{

    /**
     * Read only when getRequestParam builds a request, so a change made with setType affects the
     * next load, not rows already shown.
     */
    int mType = 1; //订单类型

    /**
     * The Integer argument is unboxed into the int field, so passing null throws a
     * NullPointerException.
     */
    public void setType(Integer type){
        this.mType = type;
    }

    @Override
    public int getItemLayout(){
        return R.layout.layout_goods_list_item;
    }

    @Override
    public void getHolderView(BaseViewHolder holder, final OrderBean bean) {
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,MallOrderDetailActivity.class);
                // The numeric order code is sent as a String extra under
                // OrderDetailActivity.ORDER_CODE.
                intent.putExtra(OrderDetailActivity.ORDER_CODE,String.valueOf(bean.OrderCode));
                // Request code 1001; the detail screen sets RESULT_OK after any change, which
                // onActivityResult turns into a list refresh.
                startActivityForResult(intent,1001);
            }
        });
        SimpleDraweeView simpleDraweeView = holder.getView(R.id.goods_image);
        // In this layout the goods_price view shows the order date.
        holder.setText(R.id.goods_price, NumberUtil.formatDate(bean.OrderTime, "yyyy-MM-dd"));
        // Only the first product is shown; with a null or empty list the row gets blank name and
        // image, "0积分" and a bare quantity label, so a reused row never shows a previous order's
        // product.
        if(bean.Products != null && bean.Products.size()>0){
            ProductBean productBean = bean.Products.get(0);
            simpleDraweeView.setImageURI(productBean.PictureUrl + getString(R.string.picture_size,200,200));
            holder.setText(R.id.goods_spec,NumberUtil.formatTwo(productBean.UnitPrice)+"积分");
            holder.setText(R.id.goods_name,productBean.ProductName);
            holder.setText(R.id.goods_number,"兑换数量："+ productBean.TransQty);
        }else{
            simpleDraweeView.setImageURI("");
            holder.setText(R.id.goods_name,"");
            holder.setText(R.id.goods_spec,"0积分");
            holder.setText(R.id.goods_number,"兑换数量：");
        }
        // The order_status view is reused here for the order's total in points.
        holder.setText(R.id.order_status,"合计："+bean.OrderIntegral+"积分");
        // A postage of exactly 0.0 shows the free-shipping text; any other value shows "¥ "
        // followed by NumberUtil.formatTwo of OrderCash.
        holder.setText(R.id.total_money, "邮费：" + (bean.OrderCash == 0.0 ? "包邮" : "¥ " + NumberUtil.formatTwo(bean.OrderCash)));


        final Button cancel = holder.getView(R.id.btn_cancel);
        final Button btn = holder.getView(R.id.btn_send);
        final View buttomView = holder.getView(R.id.button_content);
        // The status decides which buttons appear; for 301 the confirm action goes on btn with
        // cancel hidden, while the detail screen uses its cancel button for the same action.
        switch (bean.OrderStatus){
            case 101:
            case 103: //待付款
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
                        Intent intent = new Intent(mContext, MallPayActivity.class);
                        intent.putExtra("OrderCode",bean.OrderCode);
                        // The cast makes this extra a double in the intent, although OrderIntegral
                        // is used as a whole-number total elsewhere in the row.
                        intent.putExtra("OrderAccount", (double)bean.OrderIntegral);
                        intent.putExtra("OrderMoney", bean.OrderCash);
                        startActivityForResult(intent,1000);
                    }
                });
                break;
            case 301: //待收货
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
            // Covers 102, 201 to 205 and any unlisted code; the whole button row is hidden.
            default:
                buttomView.setVisibility(View.GONE);
        }
    }

    /**
     * mContext is cast to BaseActivity to show the dialog, so the fragment must be hosted by a
     * BaseActivity or this throws ClassCastException; success refreshes the whole list, and
     * failure only closes the dialog.
     */
    private void deleteOrder(long orderCode){
        ((BaseActivity)mContext).showProgressDialog(false,true);
        RequestParams params = new RequestParams();
        params.put("OrderCode",orderCode);
        HttpUtil.getInstance().post(mContext, "https://api.mall.example/api/UserOrder/Delete", params, new RequestListener<JSONObject>() {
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
     * Follows the same pattern as deleteOrder against the Cancel endpoint; on success the list
     * reloads so the row shows its new status and buttons.
     */
    private void cancelOrder(long orderCode){
        ((BaseActivity)mContext).showProgressDialog(false,true);
        RequestParams params = new RequestParams();
        params.put("OrderCode",orderCode);
        HttpUtil.getInstance().post(mContext, "https://api.mall.example/api/UserOrder/Cancel", params, new RequestListener<JSONObject>() {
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
     * Follows the same pattern against the Confirm endpoint, reached only from rows with status
     * 301.
     */
    private void confirmOrder(long orderCode){
        ((BaseActivity)mContext).showProgressDialog(false,true);
        RequestParams params = new RequestParams();
        params.put("OrderCode",orderCode);
        HttpUtil.getInstance().post(mContext, "https://api.mall.example/api/UserOrder/Confirm", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                ((BaseActivity) mContext).closeProgressDialog();
                mAdapter.doRefresh();
            }
            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                ((BaseActivity) mContext).closeProgressDialog();
            }
        });
    }

    @Override
    public RequestParams getRequestParam() {
        RequestParams params = new RequestParams();
        params.put("Type", mType);
        return params;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.mall.example/api/UserOrder/GetIntegralOrderList";
    }

    @Override
    public List<OrderBean> onReponseSuccess(String list, String data) {
        Gson gson = new Gson();
        return gson.fromJson(list, new TypeToken<List<OrderBean>>() {}.getType());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(resultCode == Activity.RESULT_OK){
            mAdapter.doRefresh();
        }
    }
}
