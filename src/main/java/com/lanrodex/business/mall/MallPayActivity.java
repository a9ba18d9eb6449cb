/*
 * Runs the payment screen for one mall order, whose code, cash amount and integral amount arrive
 * as intent extras. It first loads the user's cash balance and two integral balances, then lets
 * the user pick one integral kind and one of four cash channels. Tapping confirm either asks for a
 * pay password, for integral-only or balance payments, or posts the GoPay request directly. The
 * server's reply is then handed to a UnionPay web page, the Alipay PayTask on a worker thread, or
 * the WeChat SDK. Each success path sets RESULT_OK and finishes, whether it comes from the reply
 * itself, onActivityResult, the Alipay handler or onNewIntent.
 */
package com.lanrodex.business.mall;

import android.app.Activity;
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
import com.lanrodex.business.mine.SetPayPwdActivity;
import com.lanrodex.business.store.PayResult;
import com.lanrodex.business.store.UserPayBean;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the loaded balances and the last entered password in fields, so that onClick and pay can
 * read them after the network and dialog callbacks have filled them in.
 */
public class MallPayActivity extends BaseActivity {
    @ViewInject(R.id.remain_integral)
    TextView mTvRecommendIntegral;
    @ViewInject(R.id.cast_integral)
    TextView mTvCastIntegral;
    @ViewInject(R.id.cash_package)
    TextView mTvCash;
    @ViewInject(R.id.checkbox_recommend_integral)
    CheckBox mRecommend;
    @ViewInject(R.id.checkbox_cast_integral)
    CheckBox mCast;
    @ViewInject(R.id.checkbox_cash_user)
    CheckBox mCash;
    @ViewInject(R.id.checkbox_weixin_user)
    CheckBox mWeixin;
    @ViewInject(R.id.checkbox_alipay_user)
    CheckBox mAlipay;
    @ViewInject(R.id.checkbox_union_user)
    CheckBox mUnion;
    @ViewInject(R.id.order_money)
    TextView mTotalMoney;
    @ViewInject(R.id.exchange_total)
    TextView mExchangeIntegral;
    @ViewInject(R.id.pay_types_content)
    View mPayContent;

    /**
     * Cash still owed on the order, read once from the intent and defaulting to 0; zero means the
     * order is paid with integral only.
     */
    double money;
    /**
     * Integral amount the order costs; it is checked against whichever integral balance is
     * selected and sent with the payment.
     */
    double integral;
    /**
     * Order code, sent to the server as the sole element of OrderCodeList.
     */
    long orderCode;
    /**
     * Created lazily on the first WeChat payment, then reused for the rest of this screen's life.
     */
    private IWXAPI mWXAPI;
    /**
     * These three balances stay 0 until getBalance succeeds, so a confirm tap before then compares
     * against 0.
     */
    private double mAccountBalance;
    private double mRecommendIntegral;
    private double mCastIntegral;
    /**
     * Holds the most recently entered password until the next entry; pay reads it only for types
     * -1, -2 and 11.
     */
    private String mPayPwd;

    /**
     * Reads the order from the intent, adjusts the layout for integral-only orders and starts the
     * balance request; the views must already be injected before the fields are touched here.
     */
    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setTitle("支付");
        addView(R.layout.activity_mall_pay);

        // This writes shared static state on every creation, overwriting any value left by another
        // screen.
        Constant.mPayType = 102;

        orderCode = getIntent().getLongExtra("OrderCode", 0);
        money = getIntent().getDoubleExtra("OrderMoney", 0);
        integral = getIntent().getDoubleExtra("OrderAccount", 0);
        // With no cash due, the whole channel section is hidden and the total text is left unset;
        // the confirm branch for money == 0 then skips the cash channels entirely.
        if (money == 0) {
            mPayContent.setVisibility(View.GONE);
        } else
            mTotalMoney.setText("¥ " + NumberUtil.formatTwo(money));

        mExchangeIntegral.setText(NumberUtil.formatTwo(integral));

        // Fetches balances on every creation; a failure shows a retry view instead of leaving the
        // screen blank.
        getBalance();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent carrying isSuccess=true closes the screen, as paid; any other new intent
        // leaves it open.
        if (intent.getBooleanExtra("isSuccess", false)) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Loads the account's cash and two integral balances and writes them to the labels; the retry
     * view calls this method again, so it can run any number of times.
     */
    private void getBalance() {
        showProgress(false, false);
        HttpUtil.getInstance().get(this,
                "https://api.shop.example/api/UserInfo/GetIndex", new RequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        closeProgress();
                        // org.json's optDouble returns NaN when a key is missing or not numeric.
                        mAccountBalance = response.optDouble("Cash");
                        mRecommendIntegral = response.optDouble("Rjf");
                        mCastIntegral = response.optDouble("Cjf");
                        mTvCash.setText(Html.fromHtml(getString(R.string.account_balance, NumberUtil.formatTwo(mAccountBalance))));
                        mTvRecommendIntegral.setText(NumberUtil.formatTwo(mRecommendIntegral));
                        mTvCastIntegral.setText(NumberUtil.formatTwo(mCastIntegral));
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
     * Both the row container and its checkbox map to the same case, so tapping anywhere on a row
     * selects it.
     */
    @OnClick({R.id.recommend_integral_content, R.id.checkbox_recommend_integral,
            R.id.cast_integral_content, R.id.checkbox_cast_integral,
            R.id.cash_content, R.id.checkbox_cash_user,
            R.id.weixin_content, R.id.checkbox_weixin_user,
            R.id.alipay_content, R.id.checkbox_alipay_user,
            R.id.union_content, R.id.checkbox_union_user,
            R.id.btn_ensure_pay})
    public void onClick(View v) {
        // The integral pair and the cash channel group each act like radio buttons. A tap on a
        // CheckBox toggles it before this listener runs, so setting it back to true keeps a
        // selected option from being unchecked.
        switch (v.getId()) {
            case R.id.recommend_integral_content:
            case R.id.checkbox_recommend_integral:
                mRecommend.setChecked(true);
                mCast.setChecked(false);
                break;
            case R.id.cast_integral_content:
            case R.id.checkbox_cast_integral:
                mRecommend.setChecked(false);
                mCast.setChecked(true);
                break;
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
                // Example: integral 50 with recommend balance 30 shows the shortage toast and
                // stops, so no dialog opens. If neither integral box is checked, neither check
                // applies.
                if (mRecommend.isChecked() && mRecommendIntegral < integral) {
                    ToastUtil.show(mContext, "剩余推荐积分不足");
                    return;
                }
                if (mCast.isChecked() && mCastIntegral < integral) {
                    ToastUtil.show(mContext, "剩余消费积分不足");
                    return;
                }

                // For integral-only orders, recommend integral maps to -1; every other case,
                // including neither box checked, maps to -2. Both cases go through the password
                // dialog.
                if (money == 0) {
                    if (mRecommend.isChecked()) {
                        showInputPwd(-1);
                    } else
                        showInputPwd(-2);
                } else {
                    // Only the balance channel needs a password (type 11); WeChat is 4 and Alipay
                    // is 2. UnionPay (1) is the fallback whenever none of the other three is
                    // checked, including when nothing is checked.
                    if (mCash.isChecked()) {
                        // Example: money 120.50 against a balance of 100 shows the toast and stops
                        // before any dialog.
                        if (mAccountBalance < money) {
                            ToastUtil.show(mContext, "账户余额不足，请选择其他支付方式");
                            return;
                        }

                        showInputPwd(11);
                    } else if (mWeixin.isChecked()) {
                        pay(4);
                    } else if (mAlipay.isChecked()) {
                        pay(2);
                    } else
                        pay(1);
                }
                break;
        }
    }

    /**
     * If no pay password has been set, sends the user to set one and does nothing else; pay is not
     * called and the user must tap confirm again afterwards. Otherwise it shows a bottom sheet
     * whose finished input triggers pay(type).
     */
    private void showInputPwd(final int type) {
        if (Constant.mineBean.SetPayPwdStatus != 1) {
            ToastUtil.show(this, "未设置支付密码，请先设置支付密码");
            startActivity(new Intent(this, SetPayPwdActivity.class));
        } else {
            final Dialog dialog = new Dialog(this, R.style.normal_dialog);
            Window window = dialog.getWindow();
            // requestFeature must run before setContentView further down, or Android throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            View view = getLayoutInflater().inflate(R.layout.layout_input_pwd, null);
            // This local TextView shadows the money field only inside this block; the field keeps
            // its value for pay.
            TextView money = (TextView) view.findViewById(R.id.pay_money);
            PwdEditText pwdEdit = (PwdEditText) view.findViewById(R.id.input_pwd);

            // The sheet shows the integral amount, whatever the payment type.
            money.setText(Html.fromHtml(getString(R.string.need_pay_integral, NumberUtil.formatTwo(integral))));
            view.findViewById(R.id.close_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            pwdEdit.setOnInputFinishListener(new PwdEditText.OnInputFinishListener() {
                @Override
                public void onInputFinish(String password) {
                    // The password is stored before pay runs, because pay reads it from the field
                    // instead of taking it as an argument.
                    mPayPwd = password;
                    dialog.dismiss();
                    pay(type);
                }
            });

            dialog.setContentView(view);
            dialog.show();
        }
    }

    /**
     * Builds one GoPay request whose fields depend on type, then routes the parsed reply by that
     * same type. Types -1, -2 and 11 finish here on success; types 1, 2 and 4 hand off to another
     * flow.
     */
    private void pay(final int type) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        JSONArray array = new JSONArray();
        array.put(orderCode);
        params.put("OrderCodeList", array);
        // Integral-only payments send only the password; every other type sends its number as
        // OtherPayType.
        if (type == -1 || type == -2)
            params.put("PayPassword", mPayPwd);
        else
            params.put("OtherPayType", type);

        // The balance payment moves the whole amount into BalanceAmount. Every other type sends it
        // as OtherAmount, which is formatTwo(0) for integral-only orders.
        if (type == 11) {//使用账户余额支付
            params.put("PayPassword", mPayPwd);
            params.put("BalanceAmount", NumberUtil.formatTwo(money));
            params.put("OtherAmount", 0);
        } else {
            params.put("BalanceAmount", 0);
            params.put("OtherAmount", NumberUtil.formatTwo(money));
        }

        // The integral amount goes under a key chosen by the checked box; with neither checked, no
        // integral field is sent.
        if (mRecommend.isChecked())
            params.put("IntegralAmount", integral);
        else if (mCast.isChecked()) {
            params.put("SaleIntegralAmount", integral);
        }

        HttpUtil.getInstance().post(MallPayActivity.this,
                "https://api.shop.example/api/UserPayment/GoPay", params, new RequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        closeProgressDialog();
                        Gson gson = new Gson();
                        // The whole JSON reply is mapped to UserPayBean; which fields matter
                        // depends on the branch below.
                        final UserPayBean userPayBean = gson.fromJson(response.toString(), new TypeToken<UserPayBean>() {
                        }.getType());
                        // Types with no case here do nothing after the dialog closes.
                        switch (type) {
                            case 1:     //银联支付
                                if (!TextUtils.isEmpty(userPayBean.PayHtml)) {
                                    Intent intent = new Intent(mContext, WebViewActivity.class);
                                    intent.putExtra(WebViewActivity.CONTENT_KEY, userPayBean.PayHtml);
                                    intent.putExtra(WebViewActivity.TITLE_KEY, "银联支付");
                                    // Request code 1000 is the one onActivityResult watches to
                                    // treat the web page's OK result as paid.
                                    startActivityForResult(intent, 1000);
                                } else
                                    ToastUtil.show(mContext, "支付错误");
                                break;
                            case 2://支付宝支付
                                // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a
                                // new thread and posts its result map to mHandler on the main
                                // thread.
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(MallPayActivity.this);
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
                            case 4://微信支付
                                weixinPay(userPayBean);
                                break;
                            case -1:
                            case -2:
                            // These types are settled entirely by this request, so a successful
                            // reply ends the screen with RESULT_OK.
                            case 11:
                                ToastUtil.show(mContext, "兑换成功");
                                setResult(Activity.RESULT_OK);
                                finish();
                                break;
                        }
                    }

                    @Override
                    public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                        // Only the progress dialog closes on failure; the screen stays open and
                        // the user can tap confirm again.
                        closeProgressDialog();
                    }
                });
    }

    /**
     * Shows an error toast when the reply has no WeChat payload; otherwise it copies the payload
     * into a PayReq and sends it. Nothing here finishes the screen.
     */
    protected void weixinPay(final UserPayBean userPayBean) {
        if (userPayBean.WeixinPayload == null) {
            ToastUtil.show(mContext, "支付参数错误");
        } else {
            // 支付信息配置
            if (mWXAPI == null) {
                // The API is created and registered with the first reply's AppId only; later
                // payments reuse it, even if a later AppId differs.
                mWXAPI = WXAPIFactory.createWXAPI(this, userPayBean.WeixinPayload.AppId, false);
                mWXAPI.registerApp(userPayBean.WeixinPayload.AppId);
            }

            PayReq req = new PayReq();
            req.appId = userPayBean.WeixinPayload.AppId;
            req.prepayId = userPayBean.WeixinPayload.PrePayId;
            req.partnerId = userPayBean.WeixinPayload.PartnerId;
            req.nonceStr = userPayBean.WeixinPayload.NonceStr;
            req.timeStamp = userPayBean.WeixinPayload.TimeStamp;
            req.packageValue = userPayBean.WeixinPayload.Package;
            req.sign = userPayBean.WeixinPayload.Sign;
            mWXAPI.sendReq(req);
        }
    }

    /**
     * Only the UnionPay web page result (request 1000) with RESULT_OK counts as paid; every other
     * result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            ToastUtil.show(mContext, "兑换成功");
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread and can show toasts and finish.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the map posted by the Alipay worker thread.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = payResult.getResultStatus();
            // Any other status, including null, shows the failure toast and leaves the screen
            // open, so the user can retry.
            if (TextUtils.equals(resultStatus, "9000")) {//支付成功
                ToastUtil.show(mContext, "兑换成功");
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                ToastUtil.show(mContext, "支付失败");
            }
        };
    };
}
