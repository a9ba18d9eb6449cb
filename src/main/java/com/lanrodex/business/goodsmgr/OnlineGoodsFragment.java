/*
 * Lists the shop's online products for a single status and lets the user pause or resume sales for
 * each one. The base list class pulls the endpoint, parameters, row layout and JSON parsing from
 * the overrides here, then asks getHolderView to fill each row. Each row's sale button opens a
 * confirmation dialog, and the positive button posts to the Offline or Online endpoint. A success
 * reloads the list through mAdapter.doRefresh(), so the button's label and colour come back from
 * the server's new Status. The status filter lives in mType, so setType must be called before the
 * first load or any keyword search.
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
import com.android.library.view.NormalDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.main.ProductBean;

import java.util.List;

import org.json.JSONObject;

public class OnlineGoodsFragment extends BaseListFragment<ProductBean> {

    /**
     * Status filter sent with every request; it stays 0 until setType is called.
     */
    private int mType;

    /**
     * typeId must not be null, because it is unboxed into the int field.
     */
    public void setType(Integer typeId) {
        this.mType = typeId;
    }

    /**
     * Swaps the adapter's request parameters for a keyword search. It keeps the current mType as
     * Status, so the search stays within the same status list.
     */
    public void setKeyWord(String keyWord) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("Status", mType);
        requestParams.put("Keyword", keyWord);
        mAdapter.setRequestParam(requestParams);
    }

    @Override
    public int getItemLayout() {
        // Styles the list as a side effect of supplying the row layout, so rows are separated by a
        // grey gap px20 high rather than a thin line.
        mListView.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.grey_bg)));
        mListView.getRefreshableView().setDividerHeight((int) getResources().getDimension(R.dimen.px20));
        return R.layout.layout_online_goods_item;
    }

    @Override
    public void getHolderView(BaseViewHolder holder, final ProductBean bean) {
        SimpleDraweeView goodsImage = holder.getView(R.id.goods_image);
        // The picture_size string, formatted with 200 and 200, is appended to the picture URL to
        // ask for a thumbnail.
        goodsImage.setImageURI(bean.PictureUrl + getString(R.string.picture_size, 200, 200));
        holder.setText(R.id.goods_name, bean.ProductName);
        holder.setText(R.id.goods_spec, "规格：" + bean.ProductSpec);
        holder.setText(R.id.goods_price, "¥ " + NumberUtil.formatTwo(bean.UnitPrice));
        holder.setText(R.id.goods_stock_spec, "进货单位：" + bean.StockSpec);
        holder.setText(R.id.goods_stock_number, "x " + bean.TransQty);
        holder.setText(R.id.goods_store, "库存：" + bean.StoreQty);
        // The stock detail screen gets StockSpecCode under the extra key "ProductSpecCode", while
        // the sale buttons use bean.ProductSpecCode.
        holder.getView(R.id.stock).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GoodsStockDetailActivity.class);
                intent.putExtra("ProductSpecCode", bean.StockSpecCode);
                startActivity(intent);
            }
        });
        Button button = holder.getView(R.id.stop_sale);
        // A Status of exactly 1 marks an item as on sale and gets the red-on-white stop button.
        // Any other value gets the orange start button.
        if(bean.Status == 1) {
            button.setText("暂停销售");
            button.setTextColor(mContext.getResources().getColor(R.color.red));
            button.setBackgroundResource(R.drawable.white_border_selector);
        } else {
            button.setText("开始销售");
            button.setTextColor(mContext.getResources().getColor(R.color.white));
            button.setBackgroundResource(R.drawable.orange_corner_selector);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is checked against bean.Status again at click time, so the dialog
                // always matches the label that was bound for this row.
                if(bean.Status == 1) {
                    showStopDialog(bean.ProductSpecCode);
                } else {
                    showStartDialog(bean.ProductSpecCode);
                }
            }
        });
    }

    /**
     * Dismissing the dialog comes before the request, so only the progress dialog stays on screen
     * while stopSale runs.
     */
    private void showStopDialog(final long productSpec) {
        final NormalDialog dialog = new NormalDialog(mContext, "暂停销售后您将不会再收到此商品的线上订单。", "暂停销售");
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
                stopSale(productSpec);
            }
        });
        dialog.show();
    }

    private void showStartDialog(final long productSpec) {
        final NormalDialog dialog = new NormalDialog(mContext, "开始销售后您将会收到此商品的线上订单。", "开始销售");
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
                startSale(productSpec);
            }
        });
        dialog.show();
    }

    /**
     * mContext must be a BaseActivity, since the progress dialog is shown and closed through that
     * cast.
     */
    private void stopSale(long productSpecCode) {
        ((BaseActivity) mContext).showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("ProductSpecCode", productSpecCode);
        HttpUtil.getInstance().post(mContext, "https://api.shop.example/api/OrgProduct/Offline", params, new RequestListener<JSONObject>() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                ((BaseActivity) mContext).closeProgressDialog();
                // Reloads the whole list so that the row's Status, and with it the button,
                // reflects the server's new state. On failure the list is left as it was.
                mAdapter.doRefresh();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                ((BaseActivity) mContext).closeProgressDialog();
            }

        });
    }

    private void startSale(long productSpecCode) {
        ((BaseActivity) mContext).showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("ProductSpecCode", productSpecCode);
        HttpUtil.getInstance().post(mContext, "https://api.shop.example/api/OrgProduct/Online", params, new RequestListener<JSONObject>() {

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
        // The plain first-page request filters only by Status. A keyword is added only through
        // setKeyWord.
        RequestParams params = new RequestParams();
        params.put("Status", mType);
        return params;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.shop.example/api/OrgProduct/SearchOnlineProduct";
    }

    @Override
    public List<ProductBean> onReponseSuccess(String json, String allJson) {
        Gson gson = new Gson();
        // json must be a JSON array of product objects; Gson maps it field by field onto
        // ProductBean.
        return gson.fromJson(json, new TypeToken<List<ProductBean>>() {}.getType());
    }

}
