/*
 * Lists on-site orders of one status, and each row gets an action button driven by mType: 1 goes
 * to payment, 2 opens the order detail for pickup, 3 deletes the order. Tapping a row also opens
 * the detail screen. Detail screens are started for a result, so a RESULT_OK return refreshes the
 * list, and a successful delete refreshes it as well. mType is also sent as the Type request
 * parameter, so the value given to setType decides both what is fetched and how rows are drawn.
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

/**
 * 现场购买列表
 */

public class SenceOrderFragment extends BaseListFragment<OrderBean> {

    /**
     * Defaults to 1, the pending-payment status, when setType is never called.
     */
    int mType = 1;

    public void setType(Integer type){
        mType = type;
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_goods_list_item;
    }

    @Override
    public void getHolderView(BaseViewHolder holder, final OrderBean bean) {
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserOrderDetailActivity.class);
                // The detail screen receives the code as a String under orderCode, while the
                // payment screen gets the raw value under OrderCode.
                intent.putExtra("orderCode", String.valueOf(bean.OrderCode));
                // Any RESULT_OK return triggers a refresh in onActivityResult, whatever the
                // request code.
                startActivityForResult(intent, 1001);
            }
        });


        SimpleDraweeView imageView = holder.getView(R.id.goods_image);
        // Only the first product is shown. With no products, each label is set back to its bare
        // prefix, so the row shows labels with no values.
        if (bean.Products != null && bean.Products.size() > 0) {
            ProductBean product = bean.Products.get(0);
            // The picture_size string is formatted with 200 and 200 and appended to the product's
            // picture URL.
            imageView.setImageURI(product.PictureUrl + getString(R.string.picture_size, 200, 200));
            holder.setText(R.id.goods_name, product.ProductName);
            holder.setText(R.id.goods_spec, "规格：" + product.ProductSpec);
            holder.setText(R.id.goods_price, "价格：¥ " + NumberUtil.formatTwo(product.UnitPrice));
            holder.setText(R.id.goods_number, "数量：" + product.TransQty);
        }else{
            imageView.setImageURI("");
            holder.setText(R.id.goods_name, "");
            holder.setText(R.id.goods_spec, "规格：");
            holder.setText(R.id.goods_price, "价格：");
            holder.setText(R.id.goods_number, "数量：");
        }

        Button btn = holder.getView(R.id.btn_send);
        // mType is fixed per fragment, so every row in one list gets the same status text and
        // button. Type 1 keeps the button's layout styling.
        switch (mType){
            case 1:
                holder.setText(R.id.order_status, "状态：待付款");
                btn.setText("去支付");
                break;
            case 2:
                holder.setText(R.id.order_status, "状态：待提货");
                btn.setText("去提货");
                btn.setBackgroundResource(R.drawable.red_cornor_selector);
                btn.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                holder.setText(R.id.order_status, "状态：已完成");
                btn.setText("删除");
                btn.setBackgroundResource(R.drawable.white_border_selector);
                btn.setTextColor(getResources().getColor(R.color.red));
                break;
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mType is read at tap time rather than bind time; because it changes only through
                // setType, this matches the label set above.
                switch (mType){
                    case 1:
                        Intent intent = new Intent(mContext, UserPayActivity.class);
                        intent.putExtra("OrderCode", bean.OrderCode);
                        intent.putExtra("totalMoney", bean.OrderAmount);
                        // The cast succeeds only if the runtime list implements Serializable;
                        // otherwise it throws ClassCastException.
                        intent.putExtra("product", (Serializable) bean.Products);
                        startActivity(intent);
                        break;
                    case 2:
                        Intent detailIntent = new Intent(mContext, UserOrderDetailActivity.class);
                        detailIntent.putExtra("orderCode", String.valueOf(bean.OrderCode));
                        startActivityForResult(detailIntent, 1001);
                        break;
                    case 3:
                        deleteOrder(bean.OrderCode);
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so a return from any screen started for a result here
        // leads to a refresh. The payment screen is started without a result and does not.
        switch (resultCode) {
            case Activity.RESULT_OK:
                mAdapter.doRefresh();
                break;
        }
    }

    /**
     * 删除订单
     */
    private void deleteOrder(long orderCode) {
        ((BaseActivity)mContext).showProgressDialog(false, true);
        // The progress dialog calls require the hosting context to be a BaseActivity. On success
        // the list is refreshed so the deleted order disappears. On failure only the dialog is
        // closed and the list stays as it was.
        RequestParams param = new RequestParams();
        param.put("OrderCode", orderCode);
        HttpUtil.getInstance().post(mContext, "https://api.mall.example/api/UserOrder/Delete", param, new RequestListener<JSONObject>() {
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
        RequestParams param = new RequestParams();
        param.put("Type", mType);
        return param;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.mall.example/api/UserOrder/GetShopLocalOrderList";
    }

    @Override
    public List<OrderBean> onReponseSuccess(String list, String data) {
        // Only the list JSON is parsed into OrderBean objects; data is ignored.
        return new Gson().fromJson(list, new TypeToken<List<OrderBean>>(){}.getType());
    }
}
