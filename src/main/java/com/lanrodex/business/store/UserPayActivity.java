/*
 * Pays for a single order, using the amount passed in the intent. The user chooses account
 * balance, WeChat, Alipay or union payment through four mutually exclusive checkboxes. On start
 * the screen loads the account balance. The confirm button either opens a password dialog for
 * balance payment or calls pay directly with the method's type code. pay posts to the server and
 * then dispatches on the type: union opens a WebView with the returned HTML, Alipay runs the SDK
 * on a worker thread and reports back through mHandler, WeChat sends a PayReq, and balance payment
 * completes at once. Every successful path ends in setPayResult, which opens PayResultActivity and
 * finishes this screen.
 */
package com.lanrodex.business.store;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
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
import com.android.library.view.PwdEditText;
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
import com.lanrodex.business.mine.SetPayPwdActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPayActivity extends BaseActivity {

    @ViewInject(R.id.order_money)
    TextView mTotalMoney;

    @ViewInject(R.id.cash_package)
    TextView mTvCash;

    @ViewInject(R.id.checkbox_cash_user)
    CheckBox mCash;
    @ViewInject(R.id.checkbox_weixin_user)
    CheckBox mWeixin;
    @ViewInject(R.id.checkbox_alipay_user)
    CheckBox mAlipay;
    @ViewInject(R.id.checkbox_union_user)
    CheckBox mUnion;

    /**
     * Both values come from the launching intent and default to 0 when the extras are missing;
     * money is the amount shown on screen and sent in pay.
     */
    long orderCode;
    double money;
    /**
     * Set by the password dialog just before pay(11), and sent only for that type.
     */
    private String mPayPwd;
    /**
     * Created lazily by the first WeChat payment and reused afterwards.
     */
    private IWXAPI mWXAPI;

    /**
     * Optional product list from the intent. It stays null when the extra is absent and is passed
     * on unchanged to the result screen.
     */
    List<ProductBean> productBeanList;
    @Override
    public void addViewIntoContent(Bundle bundle) {
        setTitle("支付");
        addView(R.layout.activity_user_pay);
        Constant.mPayType = 100;
        orderCode = getIntent().getLongExtra("OrderCode", 0);
        money = getIntent().getDoubleExtra("totalMoney", 0);
        if (getIntent().getSerializableExtra("product") != null) {
            productBeanList = (List<ProductBean>) getIntent().getSerializableExtra("product");
        }
        mTotalMoney.setText("¥ " + NumberUtil.formatTwo(money));
        // Balance payment can only pass its check after this call succeeds, because
        // mAccountBalance starts at 0.
        getBalance();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An isSuccess flag arriving on a new intent is treated as a completed WeChat payment; 4
        // is the type code pay() uses for the WeChat option.
        if (intent.getBooleanExtra("isSuccess", false)) {
            setPayResult(4);
        }
    }

    private void getBalance() {
        // Reads the Cash field of the user info response into mAccountBalance and displays it. On
        // failure a retry view calls this method again.
        showProgress(false, false);
        HttpUtil.getInstance().get(this, "https://api.store.example/api/UserInfo/GetIndex", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                mAccountBalance = response.optDouble("Cash");
                mTvCash.setText(Html.fromHtml(getString(R.string.account_balance, NumberUtil.formatTwo(mAccountBalance))));
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getBalance();
                    }
                });
            }
        });
    }

    /**
     * Stays 0 until getBalance succeeds, so any positive amount fails the balance check before
     * then.
     */
    private double mAccountBalance;

    @OnClick({R.id.cash_content, R.id.checkbox_cash_user, R.id.weixin_content, R.id.checkbox_weixin_user,
            R.id.alipay_content, R.id.checkbox_alipay_user, R.id.union_content, R.id.checkbox_union_user,
            R.id.btn_ensure_pay})
    public void onClick(View view) {
        // Each row and its checkbox share a case, and every case sets all four boxes so exactly
        // one stays checked; together they behave as a radio group.
        switch (view.getId()) {
            case R.id.cash_content:
            case R.id.checkbox_cash_user:
                mCash.setChecked(true);
                mWeixin.setChecked(false);
                mAlipay.setChecked(false);
                mUnion.setChecked(false);
                break;
            case R.id.weixin_content:
            case R.id.checkbox_weixin_user:
                mCash.setChecked(false);
                mWeixin.setChecked(true);
                mAlipay.setChecked(false);
                mUnion.setChecked(false);
                break;
            case R.id.alipay_content:
            case R.id.checkbox_alipay_user:
                mCash.setChecked(false);
                mWeixin.setChecked(false);
                mAlipay.setChecked(true);
                mUnion.setChecked(false);
                break;
            case R.id.union_content:
            case R.id.checkbox_union_user:
                mCash.setChecked(false);
                mWeixin.setChecked(false);
                mAlipay.setChecked(false);
                mUnion.setChecked(true);
                break;
            case R.id.btn_ensure_pay:
                // Balance payment needs enough balance and a payment password; SetPayPwdStatus 1
                // means a password is set. Otherwise the user is sent to SetPayPwdActivity and
                // nothing is paid. Example: a balance of 20.00 against money of 25.50 stops at the
                // shortage toast.
                if (mCash.isChecked()) {
                    if (mAccountBalance < money) {
                        ToastUtil.show(mContext, "账户余额不足，请选择其他支付方式");
                        return;
                    }
                    if (Constant.mineBean.SetPayPwdStatus == 1) {
                        showInputPwd();
                    } else {
                        ToastUtil.show(this, "未设置支付密码，请先设置支付密码");
                        startActivity(new Intent(this, SetPayPwdActivity.class));
                    }
                } else if (mWeixin.isChecked()) {
                    pay(4);
                } else if (mAlipay.isChecked()) {
                    pay(2);
                } else {
                    pay(1);
                }

                break;
        }
    }

    private void showInputPwd() {
        final Dialog dialog = new Dialog(UserPayActivity.this, R.style.normal_dialog);
        Window window = dialog.getWindow();
        // requestFeature must run before setContentView, which happens at the end of this method,
        // or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // A bottom-anchored, full-width window with no decor padding, so the password pad sits
        // along the bottom edge.
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        View view = getLayoutInflater().inflate(R.layout.layout_input_pwd, null);
        TextView money = (TextView) view.findViewById(R.id.pay_money);
        PwdEditText pwdEdit = (PwdEditText) view.findViewById(R.id.input_pwd);
        money.setText(Html.fromHtml(getString(R.string.need_pay_money, NumberUtil.formatTwo(this.money))));
        view.findViewById(R.id.close_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Once the password entry is complete, the password is kept in mPayPwd and balance payment
        // starts with type 11; there is no separate confirm step.
        pwdEdit.setOnInputFinishListener(new PwdEditText.OnInputFinishListener() {
            @Override
            public void onInputFinish(String password) {
                mPayPwd = password;
                dialog.dismiss();
                pay(11);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    private void pay(final int type) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        // The server takes a list of order codes; this screen always sends a one-element array.
        JSONArray array = new JSONArray();
        array.put(orderCode);
        params.put("OrderCodeList", array);
        params.put("OtherPayType", type);

        // The whole amount goes to one side. Type 11 puts it in BalanceAmount with OtherAmount 0,
        // and every other type does the reverse. Example: money 25.5 with type 4 sends
        // BalanceAmount 0 and OtherAmount as formatted by NumberUtil.formatTwo. IntegralAmount is
        // always 0.
        if (type == 11) {
            params.put("PayPassword", mPayPwd);
            params.put("BalanceAmount", NumberUtil.formatTwo(money));
            params.put("OtherAmount", 0);
        } else {
            params.put("BalanceAmount", 0);
            params.put("OtherAmount", NumberUtil.formatTwo(money));
        }
        params.put("IntegralAmount", 0);
        HttpUtil.getInstance().post(this, "https://api.store.example/api/UserPayment/GoPay", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // Gson maps the response fields onto UserPayBean by name; each branch uses only
                // the fields its payment type needs.
                final UserPayBean userPayBean = new Gson().fromJson(response.toString(), new TypeToken<UserPayBean>() {
                }.getType());

                switch (type) {
                    case 1:
                        // Union payment is an HTML page loaded in WebViewActivity and opened with
                        // request code 1000; onActivityResult treats RESULT_OK from it as paid.
                        if (!TextUtils.isEmpty(userPayBean.PayHtml)) {
                            Intent union = new Intent(mContext, WebViewActivity.class);
                            union.putExtra(WebViewActivity.CONTENT_KEY, userPayBean.PayHtml);
                            union.putExtra(WebViewActivity.TITLE_KEY, "银联支付");
                            startActivityForResult(union, 1000);
                        } else {
                            ToastUtil.show(mContext, "支付错误");
                        }

                        break;
                    case 2:
                        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new
                        // thread and hands the result map to mHandler, which processes it on the
                        // main thread.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(UserPayActivity.this);
                                Map<String, String> result = alipay.payV2(userPayBean.Token, true);

                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        break;
                    case 4:
                        weixinPay(userPayBean);
                        break;
                    case 11:
                        // Balance payment is settled by the server request itself, so success goes
                        // straight to the result screen.
                        setPayResult(11);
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
        // A missing WeChat payload only shows a toast, and no request is sent.
        if (userPayBean.WeixinPayload == null) {
            ToastUtil.show(mContext, "支付参数错误");
        } else {
            // The API is created and registered with the AppId from the first response only; later
            // payments reuse it.
            if (mWXAPI == null) {
                mWXAPI = WXAPIFactory.createWXAPI(UserPayActivity.this, userPayBean.WeixinPayload.AppId);
                mWXAPI.registerApp(userPayBean.WeixinPayload.AppId);
            }
            PayReq payReq = new PayReq();
            // Each payload field is copied one-to-one into the request; this method does not wait
            // for the payment result.
            payReq.appId = userPayBean.WeixinPayload.AppId;
            payReq.prepayId = userPayBean.WeixinPayload.PrePayId;
            payReq.partnerId = userPayBean.WeixinPayload.PartnerId;
            payReq.nonceStr = userPayBean.WeixinPayload.NonceStr;
            payReq.timeStamp = userPayBean.WeixinPayload.TimeStamp;
            payReq.packageValue = userPayBean.WeixinPayload.Package;
            payReq.sign = userPayBean.WeixinPayload.Sign;
            payReq.extData = "1";
            mWXAPI.sendReq(payReq);
        }
    }

    // 支付宝支付
    private static final int SDK_PAY_FLAG = 10000;
    /**
     * Created with no Looper argument while the activity is constructed, so it handles messages on
     * the main thread and can touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the result map from payV2; PayResult reads the status out of it.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = payResult.getResultStatus();
            // resultStatus 为"9000"时视为支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                setPayResult(2);
            } else {
                ToastUtil.show(mContext, "支付失败");
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 银联支付
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // 1000 is the request code used for the union WebView. Other results, including a
            // cancel, are ignored and the user stays here.
            setPayResult(1);
        }

    }

    private void setPayResult(final int type) {

        // Builds the result for PayResultActivity from this screen's state: the type code of the
        // method used, the order, the amount and the products, plus fixed values PayStatus 4 and
        // userType 3.
        PayResultBean resultBean = new PayResultBean();
        resultBean.Products = productBeanList;
        resultBean.PayStatus = 4;
        resultBean.PayType = type;
        resultBean.userType = 3;

        resultBean.OrderCode = orderCode;
        resultBean.PayAmount = money;
        // ExchangeCode and isShowQrContent are passed through from the launching intent,
        // defaulting to 0 and false.
        resultBean.ExchangeCode = getIntent().getLongExtra("ExchangeCode", 0);
        Intent intent = new Intent(mContext, PayResultActivity.class);
        intent.putExtra("payResult", resultBean);
        intent.putExtra("isShowQrContent", getIntent().getBooleanExtra("isShowQrContent", false));
        startActivity(intent);
        // Finishing removes the payment screen, so going back after paying does not return to it.
        finish();
    }
}
