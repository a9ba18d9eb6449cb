/*
 * Sets a first payment password or resets one, chosen by the isResetPwd intent extra, using an SMS
 * code sent to the stored login phone. Requesting a code asks the server with Type 4 for setting
 * or 5 for resetting. On success it starts a 60-second countdown on a Handler that keeps the code
 * button disabled. Submitting checks the code and both password fields locally before posting to
 * the set or reset endpoint. A successful set also marks Constant.mineBean as having a payment
 * password, which SettingActivity reads to choose its next screen.
 */
package com.lanrodex.business.mine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NormalUtil;
import com.android.library.util.ToastUtil;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.util.SharedUtil;

import org.json.JSONObject;

/**
 * 设置或找回支付密码
 */
public class SetPayPwdActivity extends BaseActivity{

    @ViewInject(R.id.service_phone)
    TextView mServicePhone;

    @ViewInject(R.id.et_code)
    TextInputEditText mEtCode;
    @ViewInject(R.id.et_pwd_one)
    TextInputEditText mEtPwdOne;
    @ViewInject(R.id.et_pwd_two)
    TextInputEditText mEtPwdTwo;
    @ViewInject(R.id.btn_get_code)
    Button mBtnCode;
    @ViewInject(R.id.tv_phone)
    TextView mTvPhone;
    @ViewInject(R.id.tv_name)
    TextView mTvName;
    @ViewInject(R.id.ensure_pwd_content)
    TextInputLayout mEnsureContent;

    /**
     * Read from shared preferences in addViewIntoContent; it is both the masked number shown and
     * the number the code is sent to.
     */
    private String mPhone;
    private final int MAX_TIME = 60;
    /**
     * Seconds left in the resend countdown; reset to MAX_TIME on each successful code request.
     */
    private int time = MAX_TIME;
    boolean isResetPwd = false;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        // The layout supplies its own header with a back button, so the base header is hidden.
        setHeaderVisibility(View.GONE);
        addView(R.layout.activity_set_pay_pwd);

        mPhone = SharedUtil.getInstance(this).getString(Constant.USER_NAME, "");
        isResetPwd = getIntent().getBooleanExtra("isResetPwd", false);
        mTvPhone.setText(getString(R.string.ensure_phone, NormalUtil.hidePhone(mPhone)));
        // A non-empty name extra replaces the title text; otherwise the layout's text stays.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("name"))) {
            mTvName.setText(getIntent().getStringExtra("name"));
        }

        // Both password fields share one watcher, so typing in either clears the mismatch error.
        mEtPwdOne.addTextChangedListener(mTextWatcher);
        mEtPwdTwo.addTextChangedListener(mTextWatcher);
    }

    @OnClick({R.id.go_back, R.id.btn_set_pwd, R.id.service_phone, R.id.btn_get_code})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.go_back:
                finish();
                break;
            case R.id.btn_get_code:
                getCode();
                break;
            case R.id.btn_set_pwd:
                String code = mEtCode.getText().toString();
                String pwdOne = mEtPwdOne.getText().toString();
                String pwdTwo = mEtPwdTwo.getText().toString();
                // Checks run in order and stop at the first failure, which gets focus and the
                // keyboard. For example, code "1234" with passwords "12345" and "12345" fails at
                // the first password, because it is shorter than 6.
                if (TextUtils.isEmpty(code)) {
                    mEtCode.requestFocus();
                    mEtCode.setError("请输入验证码");
                    NormalUtil.showIMM(this, mEtCode);
                    break;
                }
                if (TextUtils.isEmpty(pwdOne) || pwdOne.length() < 6) {
                    mEtPwdOne.setError("请输入正确密码");
                    mEtPwdOne.requestFocus();
                    NormalUtil.showIMM(this, mEtPwdOne);
                    break;
                }
                if (TextUtils.isEmpty(pwdTwo) || pwdTwo.length() < 6) {
                    mEtPwdTwo.requestFocus();
                    mEtPwdTwo.setError("请输入正确密码");
                    NormalUtil.showIMM(this, mEtPwdTwo);
                    break;
                }
                // Reached only when both passwords have at least 6 characters. For example,
                // "123456" and "123457" land here; the error goes on the confirm field's layout
                // and the keyboard is hidden.
                if (!pwdOne.equals(pwdTwo)) {
                    mEnsureContent.setErrorEnabled(true);
                    mEnsureContent.setError("两次密码不一致");
                    NormalUtil.hideIMM(this);
                    break;
                }
                // The same validated values go to either endpoint; only isResetPwd decides which.
                if (isResetPwd) {
                    resetPwd(code, pwdOne);
                }else {
                    setPwd(code, pwdOne);
                }

                break;
            case R.id.service_phone:
                NormalUtil.call(this, mServicePhone.getText().toString());
                break;
        }
    }

    private void getCode() {
        showProgress(false, true);

        RequestParams param = new RequestParams();
        param.put("Phone", mPhone);
        if (isResetPwd) {
            param.put("Type", 5);
        }else {
            param.put("Type", 4);
        }
        HttpUtil.getInstance().get(this, "https://api.mall.example/api/Common/GetSmsCode", param, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();

                // Restarting from MAX_TIME stops a second successful request from continuing an
                // older count.
                time = MAX_TIME;
                mBtnCode.setEnabled(false);
                // The first message is handled at once and decrements straight away, so the button
                // shows 59 first and then counts down once per second.
                mHandler.sendEmptyMessage(TIME_COUNT);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgress();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending countdown messages are dropped so the handler does not touch the button after
        // the activity is gone.
        mHandler.removeMessages(TIME_COUNT);
    }

    /**
     * Used only as the message what value; it is unrelated to the 1000 ms delay used below.
     */
    private final int TIME_COUNT = 1000;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_COUNT:
                    time--;
                    // Trace from 60: the first tick sets time to 59 and schedules the next tick
                    // one second later. The tick that brings time to 0 restores the label, enables
                    // the button and schedules nothing more.
                    if (time <= 0) {
                        mBtnCode.setText("获取验证码");
                        mBtnCode.setEnabled(true);
                        mHandler.removeMessages(TIME_COUNT);
                    }else {
                        mBtnCode.setText("重新获取("+time+")");
                        mHandler.sendEmptyMessageDelayed(TIME_COUNT, 1000);
                    }
                    break;
            }
        }
    };

    private void setPwd(String code, String pwd) {
        showProgress(false, true);
        RequestParams param = new RequestParams();
        param.put("PayPwd", pwd);
        param.put("Code", code);

        HttpUtil.getInstance().post(this, "https://api.mall.example/api/Payment/SetPayPwd", param, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                ToastUtil.show(mContext, "设置支付密码成功");

                // Updating the shared bean lets SettingActivity route to PayPwdMgrActivtity on its
                // next tap without reloading user data.
                Constant.mineBean.SetPayPwdStatus = 1;
                // RESULT_OK tells a caller that started this screen for a result that the password
                // now exists.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgress();

            }
        });
    }

    private void resetPwd(String code, String pwd) {
        showProgress(false, true);
        RequestParams param = new RequestParams();
        param.put("Code", code);
        param.put("PayPwd", pwd);
        HttpUtil.getInstance().post(this, "https://api.mall.example/api/Payment/FindPayPwd", param, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                ToastUtil.show(mContext, "修改支付密码成功");

                // The reset path leaves SetPayPwdStatus unchanged.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgress();

            }
        });
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit clears the mismatch error on the confirm layout; errors set directly on the
            // fields are not touched here.
            mEnsureContent.setErrorEnabled(false);
            mEnsureContent.setError("");
        }
    };
}
