/*
 * Lists stock orders of one Type as cards. Each card shows the order's first product, its product
 * count and total, and a status label. The order status chooses both the label and which bottom
 * buttons appear. The pay button either opens OrderPayActivity or confirms receipt, the cancel
 * button cancels the order, and tapping the card opens StockOrderDetailActivity. Cancel and
 * confirm post the order code, close the progress dialog whatever the result, and reload the list
 * only on success.
 */
package com.lanrodex.business.goodsmgr;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class StockListFragment extends BaseListFragment<OrderBean> {

    /**
     * Sent as the Type request parameter; it stays 0 unless setType is called.
     */
    private int mType;

    public void setType(Integer type) {
        this.mType = type;
    }

    @Override
    public int getItemLayout() {
        // Also styles the list divider, as a side effect of being asked for the row layout.
        mListView.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.grey_bg)));
        mListView.getRefreshableView().setDividerHeight((int)getResources().getDimension(R.dimen.px20));
        return R.layout.layout_stock_order_item;
    }

    @Override
    public void getHolderView(final BaseViewHolder holder, final OrderBean bean) {
        SimpleDraweeView img = holder.getView(R.id.goods_image);
        // Only the first product is shown. A null or empty product list falls back to the loading
        // image and blank labels, so a recycled row shows nothing from its previous order.
        if (bean.Products != null && bean.Products.size() > 0) {
            ProductBean proBean = bean.Products.get(0);
            img.setImageURI(proBean.PictureUrl + getString(R.string.picture_size, 200, 200));
            holder.setText(R.id.goods_name, proBean.ProductName);
            holder.setText(R.id.goods_spec, "规格：" + proBean.ProductSpec);
            holder.setText(R.id.goods_price, "¥ " + NumberUtil.formatTwo(proBean.StockPrice));
            holder.setText(R.id.goods_stock_spec, "进货单位：" + proBean.StockSpec);
            holder.setText(R.id.goods_stock_number, "x " + proBean.TransQty);
        } else {
            img.setImageResource(R.drawable.image_loading);
            holder.setText(R.id.goods_name, "");
            holder.setText(R.id.goods_spec, "规格：");
            holder.setText(R.id.goods_price, "¥ 0.00");
            holder.setText(R.id.goods_stock_spec, "进货单位：");
            holder.setText(R.id.goods_stock_number, "x 0");
        }
        holder.getView(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only statuses 101, 103 and 301 leave the button bar visible below, so these are
                // the only cases a tap can reach. 101 and 103 go to payment with the order's
                // products, and 301 confirms receipt.
                switch (bean.OrderStatus) {
                    case 101:
                    case 103:
                        Intent intent = new Intent(mContext, OrderPayActivity.class);
                        // The order code is passed as a string extra, the same way as in the
                        // detail intent below.
                        intent.putExtra("OrderCode",String.valueOf(bean.OrderCode));
                        intent.putExtra("selectList",(Serializable)bean.Products);
                        startActivity(intent);
                        break;
                    case 301:
                        ensureOrder(bean.OrderCode);
                        break;
                    default:
                        break;
                }
            }
        });

        // Null products count as zero. With 3 products, the total line gets the count 3 and the
        // OrderAmount passed through NumberUtil.formatTwo.
        int productCount = bean.Products == null ? 0 : bean.Products.size();
        holder.setText(R.id.total_money, getString(R.string.stock_total, productCount, NumberUtil.formatTwo(bean.OrderAmount)));
        final Button btnCancel = holder.getView(R.id.cancel);
        final Button btnSure = holder.getView(R.id.pay);

        View bottomView = holder.getView(R.id.button_content);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(bean.OrderCode);
            }
        });

        // Visibility is set in every branch because rows are recycled. Cancel is reset only where
        // the bar is shown, since the hidden-bar cases cannot display it.
        switch (bean.OrderStatus) {
            case 101:
            case 103:
                holder.setText(R.id.order_status, "状态：待付款");
                btnCancel.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                btnSure.setText("去付款");
                break;
            case 102:
                holder.setText(R.id.order_status, "状态：付款中");
                bottomView.setVisibility(View.GONE);
                break;
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
                holder.setText(R.id.order_status, "状态：待发货");
                bottomView.setVisibility(View.GONE);
                break;
            case 301:
                holder.setText(R.id.order_status, "状态：待收货");
                bottomView.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
                btnSure.setText("确认收货");
                break;
            case 401:
                holder.setText(R.id.order_status, "状态：退货中");
                bottomView.setVisibility(View.GONE);
                break;
            case 501:
            case 502:
                holder.setText(R.id.order_status, "状态：已完成");
                bottomView.setVisibility(View.GONE);
                break;
            // Every status not listed above, unknown values included, is shown as cancelled with
            // no buttons.
            default:
                holder.setText(R.id.order_status, "状态：已取消");
                bottomView.setVisibility(View.GONE);
                break;
        }

        // Tapping anywhere on the row opens the order detail screen.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, StockOrderDetailActivity.class);
                intent.putExtra(OrderDetailActivity.ORDER_CODE,String.valueOf(bean.OrderCode));
                startActivity(intent);
            }
        });
    }

    /**
     * Cancels the order by code; mContext must be a BaseActivity for the progress dialog calls. On
     * success the list reloads so the order's new status appears. On failure only the dialog
     * closes.
     */
    private void delete(long orderCode) {
        ((BaseActivity)mContext).showProgressDialog(false,true);
        RequestParams requestParams = new RequestParams();
        requestParams.put("OrderCode",orderCode);
        HttpUtil.getInstance().post(getContext(), "https://api.shop.example/api/OrgOrder/Cancel", requestParams, new RequestListener<JSONObject>() {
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
     * Confirms receipt for the order by code, with the same dialog handling and the same reload on
     * success as delete.
     */
    private void ensureOrder(long orderCode) {
        ((BaseActivity)mContext).showProgressDialog(false,true);
        RequestParams requestParams = new RequestParams();
        requestParams.put("OrderCode",orderCode);
        HttpUtil.getInstance().post(getContext(), "https://api.shop.example/api/OrgOrder/ConfirmReceipt", requestParams, new RequestListener<JSONObject>() {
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
        RequestParams requestParams = new RequestParams();
        requestParams.put("Type",mType);
        return requestParams;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.shop.example/api/OrgOrder/GetStockOrderList";
    }

    @Override
    public List<OrderBean> onReponseSuccess(String responseStr, String allJson) {

        // Parses the response directly as a list of orders. Unlike the purchase list, there is no
        // selection state to reset.
        return  new Gson().fromJson(responseStr, new TypeToken<List<OrderBean>>(){}.getType());
    }
}
