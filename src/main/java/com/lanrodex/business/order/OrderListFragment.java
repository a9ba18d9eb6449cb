/*
 * Lists orders of one type and drives the seller's actions on each row. The type set through
 * setType is sent with every list request, and the reply's data array is parsed into OrderBean
 * items. Each row shows its first product, a computed total and a status label. It chooses its
 * buttons from the order status and from whether the order is self-pickup. Shipping opens
 * PostGoodsActivity for a result, and agreeing to a refund posts to the server after a confirm
 * dialog; either success refreshes the list.
 */
package com.lanrodex.business.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.base.BaseListFragment;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.util.NumberUtil;
import com.android.library.view.NormalDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.main.ProductBean;
import com.lanrodex.business.store.StoreSenceOrderDetailActivity;

import java.util.List;

import org.json.JSONObject;

public class OrderListFragment extends BaseListFragment<OrderBean> {
    /**
     * Order type sent as the Type parameter; stays 0 until setType is called.
     */
    private int mType;

    /**
     * Unboxes the Integer, so passing null throws a NullPointerException.
     */
    public void setType(Integer type) {
        this.mType = type;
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
                Intent intent = new Intent(mContext, StoreSenceOrderDetailActivity.class);
                intent.putExtra(OrderDetailActivity.ORDER_CODE,String.valueOf(bean.OrderCode));
                startActivity(intent);
            }
        });

        SimpleDraweeView imageView = holder.getView(R.id.goods_image);

        // The same btn_send view is fetched again below as sendButton; for statuses 201, 202 and
        // 203 on non-pickup orders this listener is replaced by one that starts for a result, so
        // the list can refresh.
        View handleView = holder.getView(R.id.btn_send);
        handleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PostGoodsActivity.class);
                // Uses the "OrderCode" extra key that PostGoodsActivity reads, not ORDER_CODE.
                intent.putExtra("OrderCode", String.valueOf(bean.OrderCode));
                startActivity(intent);
            }
        });

        // Image, name, spec and unit price come from the first product only, while the total below
        // covers all products.
        if (bean.Products != null && bean.Products.size() > 0) {
            ProductBean productBean = bean.Products.get(0);
            // The picture size string resource is formatted with 200 and 200 and appended to the
            // image URL.
            imageView.setImageURI(productBean.PictureUrl + getString(R.string.picture_size, 200, 200));

            holder.setText(R.id.goods_name, productBean.ProductName);
            holder.setText(R.id.goods_spec, "规格：" + productBean.ProductSpec);
            holder.setText(R.id.goods_price, "¥ " + productBean.UnitPrice + " x " + productBean.TransQty);
            holder.setText(R.id.order_status, "状态：" + getStatus(bean.OrderStatus));
            // Example: 2 items at 12.5 plus 1 at 30 and PostAmount 8 gives 63.0. PostAmount is
            // also shown in brackets.
            double total = bean.PostAmount;
            // The total is rebuilt from the items rather than read from OrderAmount.
            for (ProductBean product : bean.Products) {
                total += product.UnitPrice * product.TransQty;
            }
            holder.setText(R.id.total_money, "合计：" + "¥ " + NumberUtil.formatTwo(total) +
                    (bean.PostAmount == 0 ? "(包邮)"
                            : "(含运费" + "¥ " + NumberUtil.formatTwo(bean.PostAmount) + ")"
                    ));

        } else {
            // Orders without products show a placeholder image and blank texts, and the total line
            // is fixed at zero with zero postage.
            imageView.setImageResource(R.drawable.image_loading);

            holder.setText(R.id.goods_name, "");
            holder.setText(R.id.goods_spec, "规格：");
            holder.setText(R.id.goods_price, "");
            holder.setText(R.id.order_status, "状态：");
            holder.setText(R.id.total_money, "合计：" + "¥ " + "0.00" + "(含运费" + "¥ " + "0.00" + ")");
        }

        //操作按钮
        View buttonContent = holder.getView(R.id.button_content);
        Button cancelButton = holder.getView(R.id.btn_cancel);
        Button sendButton = holder.getView(R.id.btn_send);
        // Statuses in the first group hide the button area; 201 and 202 allow shipping, and 203
        // allows a refund or shipping, in each case only for non-pickup orders.
        switch (bean.OrderStatus) {
            case 101:
            case 102:
            case 103:
            case 204:
            case 205:
            case 301:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 507:
                buttonContent.setVisibility(View.GONE);
                break;
            case 201:
            case 202:
                //根据配送方式判断按钮 自提的话不要 显示 操作按钮
                if (bean.PostType == 1) {
                    buttonContent.setVisibility(View.GONE);
                } else {
                    buttonContent.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                    sendButton.setText("去发货");
                    sendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, PostGoodsActivity.class);
                            intent.putExtra("OrderCode", String.valueOf(bean.OrderCode));
                            // onActivityResult does not check request code 1000 and refreshes on
                            // any OK result.
                            startActivityForResult(intent, 1000);
                        }
                    });
                }
                break;
            case 203:
                //根据配送方式判断按钮 自提的话不要 显示 操作按钮
                if (bean.PostType == 1) {
                    buttonContent.setVisibility(View.GONE);
                } else {
                    //同意退款或者 去发货
                    buttonContent.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setText("同意退款");

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The refund goes through a confirmation dialog before any request is
                            // sent.
                            showRefundDialog(bean.OrderCode);
                        }
                    });
                    sendButton.setVisibility(View.VISIBLE);
                    sendButton.setText("去发货");
                    sendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, PostGoodsActivity.class);
                            intent.putExtra("OrderCode", String.valueOf(bean.OrderCode));
                            startActivityForResult(intent, 1000);
                        }
                    });
                }
                break;
            default:
                break;
        }

        // 到店交易显示状态
        TextView senceOrderTag = holder.getView(R.id.sence_order);
        // PostType 1 marks an in-store pickup order and shows its tag; any other value hides the
        // tag, which also resets recycled rows.
        if (bean.PostType == 1) {
            senceOrderTag.setVisibility(View.VISIBLE);
        } else {
            senceOrderTag.setVisibility(View.GONE);
        }
    }

    /**
     * Maps status codes to labels in the same groups as the button switch; unknown codes yield an
     * empty string, so the row shows only the label prefix.
     */
    private String getStatus(int status) {
        String statusText = "";
        switch (status) {
            case 101:
            case 102:
            case 103:
                statusText = "待付款";
                break;
            case 201:
            case 202:
                statusText = "待发货";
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
            case 502:// 已收货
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

    //同意退款
    public void showRefundDialog(final long orderCode) {
        // Cancel only dismisses; confirm dismisses and then sends the refund approval.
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
     * The host context must be a BaseActivity, because it is cast to one for the progress dialog.
     * On success the adapter reloads the list so the new status appears; on failure only the
     * progress dialog closes.
     */
    public void agreeRefund(long orderCode) {
        ((BaseActivity) mContext).showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("OrderCode", orderCode);
        HttpUtil.getInstance().post(mContext, "https://api.shop.example/api/OrgOrder/OrgAgreeRefund", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                ((BaseActivity) mContext).closeProgressDialog();
                mAdapter.doRefresh();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject data) {
                ((BaseActivity) mContext).closeProgressDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes after any OK result, which PostGoodsActivity sets once shipping succeeds.
        if (resultCode == Activity.RESULT_OK) {
            mAdapter.doRefresh();
        }
    }

    @Override
    public RequestParams getRequestParam() {
        RequestParams params = new RequestParams();
        params.put("Type", mType);
        return params;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.shop.example/api/OrgOrder/GetOrderList";
    }

    /**
     * dataArray is the JSON list of orders, mapped onto OrderBean by field name.
     */
    @Override
    public List<OrderBean> onReponseSuccess(String dataArray, String allJson) {
        return new Gson().fromJson(dataArray, new TypeToken<List<OrderBean>>() {
        }.getType());
    }
}
