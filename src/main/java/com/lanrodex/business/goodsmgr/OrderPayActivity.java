/*
 * Payment screen for one order. It shows the order total, loads the account's cash balance, and
 * lets exactly one of five payment methods be checked at a time. Confirming a cash, WeChat, Alipay
 * or UnionPay payment posts OrderCode and a PayType code to GoPay. The response then goes to the
 * matching channel: the WeChat SDK, an Alipay task on a worker thread that reports back through
 * mHandler, an HTML page in WebViewActivity, or straight to the result screen for cash. Bank
 * transfer skips GoPay and opens BankTransferActivity. Every successful path ends in setPayResult,
 * which opens PayResultActivity with total, mSelected and orderCode, then finishes this screen.
 */
package com.lanrodex.business.goodsmgr;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NumberUtil;
import com.android.library.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.contract.WebViewActivity;
import com.lanrodex.business.main.PayResultActivity;
import com.lanrodex.business.main.PayResultBean;
import com.lanrodex.business.main.ProductBean;
import com.lanrodex.business.store.PayResult;
import com.lanrodex.business.store.UserPayBean;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity {

    @ViewInject(R.id.goods_names)
    TextView mTvName;
    @ViewInject(R.id.order_money)
    TextView mTvMoney;
    @ViewInject(R.id.checkbox_weixin)
    CheckBox mWeixin;
    @ViewInject(R.id.cash_content)
    View mCashContent;
    @ViewInject(R.id.cash_line)
    View mCashLine;
    @ViewInject(R.id.cash_package)
    TextView mTvCash;
    @ViewInject(R.id.checkbox_cash)
    CheckBox mCbCash;
    @ViewInject(R.id.checkbox_transfer)
    CheckBox mCbTransfer;
    @ViewInject(R.id.checkbox_union)
    CheckBox mCbUnion;
    @ViewInject(R.id.checkbox_alipay)
    CheckBox mAlipay;

    /**
     * Amount to pay. It is filled in addViewIntoContent and read by the cash balance check and by
     * setPayResult.
     */
    double total = 0;
    /**
     * Products being paid for. It is only set when OrgType is not 1, so it stays null on the other
     * path and PayResultBean.Products is then null.
     */
    List<ProductBean> mSelected;

    /**
     * Holds 0 until getBalance succeeds, so before that any positive total fails the cash balance
     * check.
     */
    private double mAccountBalance;

    /**
     * Created and registered on the first WeChat payment, then reused for later attempts.
     */
    private IWXAPI mWXAPI;
    private String orderCode;

    @SuppressWarnings("deprecation")
    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setTitle("支付");
        addView(R.layout.activity_order_pay);
        Constant.mPayType = 101;
        orderCode = getIntent().getStringExtra("OrderCode");
        // When OrgType is 1, the amount comes from the "money" extra, the goods row and the cash
        // option are hidden, and WeChat is preselected. Otherwise cash is preselected and the
        // total is summed from the selected products.
        if (Constant.mineBean.OrgType == 1) {
            total = getIntent().getDoubleExtra("money", 0);
            mTvMoney.setText("¥ " + NumberUtil.formatTwo(getIntent().getDoubleExtra("money", 0)));
            findViewById(R.id.goods_content).setVisibility(View.GONE);
            mCashContent.setVisibility(View.GONE);
            mCashLine.setVisibility(View.GONE);
            mWeixin.setChecked(true);
        } else {
            mCbCash.setChecked(true);
            // selectList must be present and non-empty, because get(0) below reads the first
            // product's name.
            mSelected = (List<ProductBean>) getIntent().getSerializableExtra("selectList");
            for (ProductBean bean : mSelected) {
                // For example, 3 units at 5.0 and 1 unit at 12.5 give a total of 15.0 + 12.5 =
                // 27.5.
                total += bean.TransQty * bean.StockPrice;
            }
            mTvMoney.setText("¥ " + NumberUtil.formatTwo(total));
            if(mSelected.size() == 1) {
                mTvName.setText(mSelected.get(0).ProductName);
            } else {
                // With several products, the goods_total string is formatted with the first
                // product's name and the number of products.
                mTvName.setText(getString(R.string.goods_total, mSelected.get(0).ProductName, mSelected.size()));
            }
        }
        getBalance();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent with isSuccess true is handled as a finished payment of type 4, the same
        // code pay() uses for WeChat. Any other intent is ignored.
        boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
        if(isSuccess) {
            setPayResult(4);
        }
    }

    private void getBalance() {
        showProgress(false, false);
        HttpUtil.getInstance().get(OrderPayActivity.this, "https://api.shop.example/api/OrgAccount/GetAccountInfo", new RequestListener<JSONObject>() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // Stores the balance used by the cash check in onClick, and shows it as formatted
                // HTML text.
                mAccountBalance = response.optDouble("Cash");
                mTvCash.setText(Html.fromHtml(getString(R.string.account_balance, NumberUtil.formatTwo(mAccountBalance))));
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                // The failure view retries by calling getBalance again, and keeps doing so until a
                // request succeeds.
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getBalance();
                    }
                });
            }

        });
    }

    private void showAllGoods() {
        final Dialog dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.layout_all_goods, null);
        dialog.setContentView(view);
        LinearLayout content = (LinearLayout) view.findViewById(R.id.goods_list);
        // Adds one name and quantity row per selected product. The goods row that opens this list
        // is hidden when mSelected is null.
        for (ProductBean bean : mSelected) {
            View child = View.inflate(this, R.layout.layout_all_goods_item, null);
            TextView name = (TextView) child.findViewById(R.id.goods_name);
            TextView number = (TextView) child.findViewById(R.id.goods_number);
            name.setText(bean.ProductName);
            number.setText("x " + bean.TransQty);
            content.addView(child);
        }
        view.findViewById(R.id.close_list).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @OnClick({R.id.goods_content, R.id.checkbox_weixin, R.id.weixin_content, R.id.checkbox_cash, R.id.cash_content,
            R.id.btn_ensure_pay, R.id.checkbox_transfer, R.id.transfer_content, R.id.union_content, R.id.checkbox_union,
            R.id.alipay_content, R.id.checkbox_alipay})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.goods_content:
                showAllGoods();
                break;
            // Each method's checkbox and its surrounding row share a case. The case checks that
            // method and clears the other four, so exactly one stays checked. A click on an
            // already checked box leaves it checked.
            case R.id.checkbox_weixin:
            case R.id.weixin_content:
                mCbCash.setChecked(false);
                mCbUnion.setChecked(false);
                mAlipay.setChecked(false);
                mWeixin.setChecked(true);
                mCbTransfer.setChecked(false);
                break;
            case R.id.checkbox_cash:
            case R.id.cash_content:
                mCbCash.setChecked(true);
                mCbUnion.setChecked(false);
                mCbTransfer.setChecked(false);
                mAlipay.setChecked(false);
                mWeixin.setChecked(false);
                break;
            case R.id.checkbox_union:
            case R.id.union_content:
                mCbCash.setChecked(false);
                mCbUnion.setChecked(true);
                mCbTransfer.setChecked(false);
                mAlipay.setChecked(false);
                mWeixin.setChecked(false);
                break;
            case R.id.checkbox_alipay:
            case R.id.alipay_content:
                mCbCash.setChecked(false);
                mCbUnion.setChecked(false);
                mAlipay.setChecked(true);
                mWeixin.setChecked(false);
                mCbTransfer.setChecked(false);
                break;
            case R.id.checkbox_transfer:
            case R.id.transfer_content:
                mCbCash.setChecked(false);
                mCbUnion.setChecked(false);
                mCbTransfer.setChecked(true);
                mAlipay.setChecked(false);
                mWeixin.setChecked(false);
                break;
            case R.id.btn_ensure_pay:
                // Methods are tried in this fixed order, and nothing happens if none is checked.
                // For example, a balance of 20.00 against a total of 27.50 only shows a toast and
                // sends no request.
                if (mCbCash.isChecked()) {
                    if(mAccountBalance < total) {
                        ToastUtil.show(mContext, "账户余额不足，请选择其他支付方式");
                    } else {
                        pay(11);
                    }
                } else if (mWeixin.isChecked()) {
                    pay(4);
                } else if (mAlipay.isChecked()) {
                    pay(2);
                } else if (mCbUnion.isChecked()) {
                    pay(1);
                } else if (mCbTransfer.isChecked()) {
                    // Bank transfer does not call GoPay; the OrderCode is passed to
                    // BankTransferActivity instead.
                    Intent intent = new Intent(mContext, BankTransferActivity.class);
                    intent.putExtra("OrderCode", orderCode);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * payType is captured so the response can be sent to the channel that was chosen. 4 means
     * WeChat, 2 Alipay, 1 UnionPay HTML and 11 the cash balance.
     */
    private void pay(final int payType) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("OrderCode", orderCode);
        params.put("PayType", payType);
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/OrgOrder/GoPay", params, new RequestListener<JSONObject>() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                Gson gson = new Gson();
                // The whole response object is mapped onto UserPayBean, which supplies
                // WeixinPayload for WeChat and Token for Alipay.
                final UserPayBean userPayBean = gson.fromJson(response.toString(), new TypeToken<UserPayBean>() {}.getType());
                switch (payType) {
                    case 4:
                        weixinPay(userPayBean);
                        break;
                    case 2:
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // payV2 blocks until Alipay returns, so it runs on a new thread.
                                // The result map is posted to mHandler, which handles it on the
                                // thread that created the handler.
                                PayTask alipay = new PayTask(OrderPayActivity.this);
                                Map<String, String> result = alipay.payV2(userPayBean.Token, true);
                                Message msg = new Message();
                                msg.what = 10000;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        break;
                    case 1:
                        // An empty or missing PayHtml only shows an error toast. Otherwise the
                        // page opens with request code 1000, which onActivityResult checks for.
                        if(!TextUtils.isEmpty(response.optString("PayHtml"))) {
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra(WebViewActivity.CONTENT_KEY, response.optString("PayHtml"));
                            intent.putExtra(WebViewActivity.TITLE_KEY, "银联支付");
                            startActivityForResult(intent, 1000);
                        } else {
                            ToastUtil.show(mContext, "支付错误");
                        }
                        break;
                    case 11:
                        // A cash payment is settled by the GoPay request itself, so the result
                        // screen opens right away.
                        setPayResult(payType);
                        break;
                    default:
                        ToastUtil.show(mContext, "未知支付方式");
                        break;
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }

        });
    }

    private void weixinPay(UserPayBean userPayBean) {
        // Without WeixinPayload there is nothing to sign a request with, so only a toast is shown.
        if (userPayBean.WeixinPayload == null) {
            ToastUtil.show(mContext, "支付参数错误");
        } else {
            if (mWXAPI == null) {
                // The API is built and registered only once, with the AppId from the first payload
                // that arrives.
                mWXAPI = WXAPIFactory.createWXAPI(this, userPayBean.WeixinPayload.AppId, true);
                mWXAPI.registerApp(userPayBean.WeixinPayload.AppId);
            }
            PayReq payReq = new PayReq();
            payReq.appId = userPayBean.WeixinPayload.AppId;
            payReq.prepayId = userPayBean.WeixinPayload.PrePayId;
            payReq.partnerId = userPayBean.WeixinPayload.PartnerId;
            payReq.nonceStr = userPayBean.WeixinPayload.NonceStr;
            payReq.timeStamp = userPayBean.WeixinPayload.TimeStamp;
            payReq.packageValue = userPayBean.WeixinPayload.Package;
            payReq.sign = userPayBean.WeixinPayload.Sign;
            // The outcome is not handled here; this screen only learns of success through
            // onNewIntent.
            mWXAPI.sendReq(payReq);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the UnionPay page, request code 1000, returning RESULT_OK counts as paid. A cancel
        // or any other result leaves the screen open.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            setPayResult(1);
        }
    }

    private void setPayResult(int payType) {
        PayResultBean payResultBean = new PayResultBean();
        payResultBean.Products = mSelected;
        payResultBean.PayStatus = 4;
        payResultBean.PayType = payType;
        // orderCode must be a numeric string, because Long.parseLong throws otherwise.
        payResultBean.OrderCode = Long.parseLong(orderCode);
        payResultBean.PayAmount = total;
        Intent intent = new Intent(mContext, PayResultActivity.class);
        intent.putExtra("payResult", payResultBean);
        startActivity(intent);
        // Finishing removes this screen, so going back from the result screen does not return to
        // the payment form.
        finish();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // msg.obj must be the Map returned by payV2. msg.what is not checked.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                setPayResult(2);
            } else {
                ToastUtil.show(mContext, "支付失败");
            }
        };
    };

}
