/*
 * Runs a cart screen. Products picked in SelectGoodsActivity come back through onActivityResult
 * and are merged into mListData. That list is shown through a BaseListAdapter bound to the same
 * instance and summed into a total. The adapter holds the mListData reference, so list changes
 * appear only after notifyDataSetChanged, and setTotalMoney must be called again after each
 * change. Generating a pay code posts every cart line as a JSON array; a parsed OrderPayBean opens
 * ScanPayActivity and closes the cart.
 */
package com.lanrodex.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.base.BaseListAdapter;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NumberUtil;
import com.android.library.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 购物车
 * <p/>
 */
public class SaleGoodsActivity extends BaseActivity {

    /**
     * Built once in addViewIntoContent over mListData; it shows whatever that list holds each time
     * it is notified.
     */
    BaseListAdapter<ProductBean> mAdapter;


    List<ProductBean> mListData;

    @ViewInject(R.id.goods_list)
    ListView mListView;

    @ViewInject(R.id.order_money)
    TextView mTvTotalMoney;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setTitle("购物车");
        setRightTxt("选择商品");

        addView(R.layout.activity_sale_goods);

        // Must be created before the adapter, which keeps this very list instance.
        mListData = new ArrayList<>();

        mAdapter = new BaseListAdapter<ProductBean>(this, mListData, R.layout.layout_order_goods_item) {
            @Override
            public void getView(BaseViewHolder viewHolder, ProductBean productBean) {
                SimpleDraweeView draweeView = viewHolder.getView(R.id.goods_image);
                // The picture URL gets a suffix formatted from R.string.picture_size with the
                // arguments 200 and 200.
                draweeView.setImageURI(productBean.PictureUrl + SaleGoodsActivity.this.getString(R.string.picture_size, 200, 200));
                viewHolder.setText(R.id.goods_name, productBean.ProductName);
                viewHolder.setText(R.id.goods_spec, "规格：" + productBean.ProductSpec);
                viewHolder.setText(R.id.goods_price, "¥ " + NumberUtil.formatTwo(productBean.UnitPrice) + " x " +
                        productBean.TransQty);
            }
        };

        mListView.setAdapter(mAdapter);

        // Shows the total for the still-empty cart, which is 0.
        setTotalMoney();
    }

    private void setTotalMoney() {
        double totalMoney = 0;
        // The empty branch gives the same 0 as running the loop over no items.
        if (mListData.size() == 0) {
            totalMoney = 0;
        } else {
            for (ProductBean bean : mListData) {
                // Each line adds its price times quantity: 12.5 x 3 plus 4 x 2 gives 45.5, which
                // is shown through formatTwo inside the order_total HTML string.
                totalMoney += bean.UnitPrice * bean.TransQty;
            }
        }

        mTvTotalMoney.setText(Html.fromHtml(getString(R.string.order_total, NumberUtil.formatTwo(totalMoney))));

    }

    @OnClick({R.id.left_view, R.id.right_view, R.id.create_qrbar})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.right_view:
                // Request code 1000 is not checked on return; only RESULT_OK and a goods extra
                // decide whether the cart changes.
                startActivityForResult(new Intent(this, SelectGoodsActivity.class), 1000);
                break;
            case R.id.create_qrbar:
                createPay();
                break;
        }
    }

    /**
     * 生成支付二维码
     */
    private void createPay() {
        // An empty cart stops here with a toast, before any progress dialog is shown.
        if (mListData == null || mListData.size() == 0) {
            ToastUtil.show(mContext, "请选择商品");
            return;
        }

        showProgressDialog(false,true);
        RequestParams requestParams = new RequestParams();
        JSONArray jsonArray = new JSONArray();
        for (ProductBean bean : mListData) {
            JSONObject jsonObject = new JSONObject();
            // A JSONException drops only that product from the request; the other lines are still
            // sent.
            try {
                // Each line sends only ProductCode, ProductSpecCode and TransQty; prices are not
                // part of the request.
                jsonObject.put("ProductCode", bean.ProductCode);
                jsonObject.put("ProductSpecCode", bean.ProductSpecCode);
                jsonObject.put("TransQty", bean.TransQty);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        requestParams.setJsonArray(jsonArray);

        HttpUtil.getInstance().post(this, "https://api.shop.example/api/OrgOrder/GenPayQr", requestParams, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The progress dialog is closed on both the success and the failure path.
                closeProgressDialog();
                OrderPayBean orderPayBean = new Gson().fromJson(response.toString(), new TypeToken<OrderPayBean>() {
                }.getType());
                // When Gson yields a bean, the cart is finished right after ScanPayActivity
                // starts, so going back from there does not return to this cart.
                if (orderPayBean != null) {
                    Intent intent = new Intent(mContext, ScanPayActivity.class);
                    intent.putExtra("orderPayBean", orderPayBean);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.show(mContext, "生成支付码失败");
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                // Failure only closes the dialog; the cart list and total stay as they were.
                closeProgressDialog();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, or results without data or a goods extra, leave the cart
        // untouched.
        if (resultCode == RESULT_OK && data != null) {
            if (data.getSerializableExtra("goods") != null) {
                ProductBean resultGoods = (ProductBean) data.getSerializableExtra("goods");

                boolean exists = false;

                for (ProductBean bean : mListData) {
                    // Items match on ProductCode and ProductSpecCode. A match has its TransQty
                    // replaced by the returned value, not added to.
                    if (bean.ProductCode == resultGoods.ProductCode && bean.ProductSpecCode == resultGoods.ProductSpecCode) {
                        exists = true;
                        // For example, a line holding 2 that comes back with 5 now holds 5, not 7.
                        bean.TransQty = resultGoods.TransQty;
                    }
                }

                // A new product or spec is appended as its own cart line.
                if (!exists) {
                    mListData.add(resultGoods);
                }

                // Required because the adapter shares mListData and is not told about the change
                // any other way.
                mAdapter.notifyDataSetChanged();

                setTotalMoney();
            }
        }
    }
}
