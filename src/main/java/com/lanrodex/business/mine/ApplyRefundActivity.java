/*
 * Shows the order passed in the order extra and submits a refund request for its full amount.
 * setView fills in the order number, the receiver address and one inflated row per product. The
 * refund reason comes from a list fetched on the first tap and cached in reasonList, and the
 * picker sets mSelectedReason. Submitting needs a chosen reason; it sends the order code, the
 * order amount, the reason and the optional note, and returns RESULT_OK to the caller on success.
 */
package com.lanrodex.business.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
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
import com.lanrodex.business.contract.DictionaryBean;
import com.lanrodex.business.main.ProductBean;
import com.lanrodex.business.order.OrderBean;
import com.lanrodex.business.util.ListSelectView;

import java.util.List;

import org.json.JSONObject;

/**
 * 申请退款
 */
public class ApplyRefundActivity extends BaseActivity {
    /**
     * Fetched on the first tap of the reason row and reused on later taps; stays null if the fetch
     * fails or returns no items.
     */
    List<DictionaryBean> reasonList;        // 退款理由
    /**
     * Set only by the picker; refund reads its ItemCode and Text, and submission is refused while
     * it is null.
     */
    DictionaryBean mSelectedReason;         // 选择的退款理由

    /**
     * Kept by setView for use in refund; stays null if the extra is missing.
     */
    OrderBean mOrderBean;

    @ViewInject(R.id.order_number)
    TextView mTvOrderNumber;            // 订单编号

    @ViewInject(R.id.order_status)
    TextView mTvStatus;                 // 订单状态

    @ViewInject(R.id.goods_content)
    LinearLayout mGoodsContent;         // 商品信息

    @ViewInject(R.id.order_total_money)
    TextView mTvTotalMoney;             // 应付金额

    @ViewInject(R.id.refund_money)      // 退款金额
    TextView mTvMoney;

    @ViewInject(R.id.refund_reason)     // 退款原因
    TextView mTvReason;

    @ViewInject(R.id.other_reason)      // 其他原因
    EditText mEtReason;

    @ViewInject(R.id.addr_content)      // 收货人信息内容
    View mAddrContent;

    @ViewInject(R.id.shop_name)
    TextView mTvShopName;

    @ViewInject(R.id.shop_phone)
    TextView mTvShopPhone;

    @ViewInject(R.id.shop_address)
    TextView mTvShopAddr;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setTitle("申请退款");
        addView(R.layout.activity_apply_refund);
        setView((OrderBean) getIntent().getSerializableExtra("order"));
    }


    public void setView(OrderBean order) {
        // A null order leaves every view as laid out and mOrderBean null.
        if(order != null) {
            mOrderBean = order;
            mTvOrderNumber.setText(String.valueOf(order.OrderCode));
            // Without an address the whole receiver block is hidden.
            if(order.Address != null) {
                mTvShopName.setText("收货人：" + order.Address.ContactName);
                mTvShopPhone.setText(order.Address.ContactTel);
                mTvShopAddr.setText("地\t址：" + order.Address.Address);
            }
            else {
                mAddrContent.setVisibility(View.GONE);
            }

            // Cleared first so that a second call does not duplicate the product rows.
            mGoodsContent.removeAllViews();
            if(order.Products != null && order.Products.size() != 0) {
                for(ProductBean product : order.Products) {
                    View view = View.inflate(this, R.layout.layout_order_goods_item, null);

                    SimpleDraweeView goodsImage = (SimpleDraweeView) view.findViewById(R.id.goods_image);
                    TextView goodsName = (TextView) view.findViewById(R.id.goods_name);
                    TextView goodsSpec = (TextView) view.findViewById(R.id.goods_spec);
                    TextView goodsPrice = (TextView) view.findViewById(R.id.goods_price);
                    TextView goodsNumber = (TextView) view.findViewById(R.id.goods_number);

                    // The image URL is the product picture URL with the picture_size string,
                    // formatted with 200 and 200, appended.
                    goodsImage.setImageURI(product.PictureUrl + getString(R.string.picture_size, 200, 200));
                    goodsName.setText(product.ProductName);
                    goodsSpec.setText("规格：" + product.ProductSpec);
                    goodsPrice.setText("¥ " + NumberUtil.formatTwo(product.UnitPrice));
                    goodsNumber.setText("数量：" + product.TransQty);

                    mGoodsContent.addView(view);
                }
            }
            else {
                // With no products the goods block is hidden instead of being left empty.
                mGoodsContent.setVisibility(View.GONE);
            }

            mTvStatus.setText("状态：待发货");
            // Postage of exactly 0 shows the free-shipping text; any other value shows its
            // formatted amount.
            mTvTotalMoney.setText("合计：¥ " + NumberUtil.formatTwo(order.OrderAmount) + "(邮费："
                    + (order.PostAmount == 0 ? "包邮" : "¥ " + NumberUtil.formatTwo(order.PostAmount))+ ")");
            // The refund amount shown is the whole order amount, the same value that refund sends.
            mTvMoney.setText("¥ " + NumberUtil.formatTwo(order.OrderAmount));
        }
    }



    /**
     * 获取退款理由
     */
    private void getReasons() {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        // Reasons come from the dictionary with code PostOrderMoney.
        params.put("DictionaryCode", "PostOrderMoney");
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/Operator/GetItemList", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();

                // A missing Data array is read as "null", which Gson turns into a null list.
                List<DictionaryBean> list = new Gson().fromJson(String.valueOf(response.optJSONArray("Data")), new
                        TypeToken<List<DictionaryBean>>(){}.getType());
                // An empty list shows nothing and leaves reasonList unset, so the next tap fetches
                // again.
                if(list != null && list.size() > 0) {
                    reasonList = list;
                    showReason();
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }


    /**
     * 显示退款理由选择列表
     */
    private void showReason() {
        // Picker items are the reason Text values in list order, so the chosen position indexes
        // reasonList directly.
        String[] array = new String[reasonList.size()];
        for(int i = 0; i < reasonList.size(); i++) {
            array[i] = reasonList.get(i).Text;
        }
        ListSelectView select = new ListSelectView(this, array);
        select.setOnSelectedListener(new ListSelectView.OnSelectedListener() {
            @Override
            public void onSelected(int position, String value) {
                mSelectedReason = reasonList.get(position);
                mTvReason.setText(value);
            }
        });
        select.show();
    }


    @OnClick({R.id.refund_reason_content, R.id.btn_refund})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refund_reason_content:
                // Fetch on first use, then reuse the cached list.
                if(reasonList == null || reasonList.size() <= 0) {
                    getReasons();
                }
                else {
                    showReason();
                }
                break;

            case R.id.btn_refund:
                if(mSelectedReason == null) {
                    ToastUtil.show(mContext, "请选择退款原因");
                }
                else {
                    // The note may be empty; only the reason is required.
                    String reason = mEtReason.getText().toString();
                    refund(reason);
                }
                break;
        }
    }


    /**
     * 提交退款申请
     * @param reason 退款备注
     */
    public void refund(String reason) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("OrderCode", mOrderBean.OrderCode);
        // ReturnCashAmount is always the full OrderAmount; this screen offers no partial refund.
        params.put("ReturnCashAmount", mOrderBean.OrderAmount);
        params.put("ReasonCode", mSelectedReason.ItemCode);
        params.put("ReturnReason", mSelectedReason.Text);
        params.put("Comment", reason);
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/UserOrder/ApplyRefund", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Success confirms with a toast, returns RESULT_OK and closes; failure only closes
                // the dialog, so the user can try again.
                closeProgressDialog();
                ToastUtil.show(mContext, "退款申请已提交");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }

}
