/*
 * Registration form for the phone passed in the "phone" extra: it shows the number masked,
 * requests an SMS code, checks the name, code and both passwords, then posts the registration. A
 * successful code request starts a 60-second countdown on the code button, driven by messages
 * mHandler sends to itself, and onDestroy removes any that are still pending. A successful
 * registration returns RESULT_OK, which LoginActivity uses to switch to password login.
 */
package com.lanrodex.business.login;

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

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.tv_phone)
    TextView mTvPhone;

    @ViewInject(R.id.user_name)
    TextInputEditText mEtUserName;

    @ViewInject(R.id.recomend_phone)
    TextInputEditText mEtRecommendPhone;

    @ViewInject(R.id.et_code)
    TextInputEditText mEtCode;

    @ViewInject(R.id.btn_get_code)
    Button mBtnCode;

    @ViewInject(R.id.et_pwd_one)
    TextInputEditText mEtPwdOne;

    @ViewInject(R.id.et_pwd_two)
    TextInputEditText mEtPwdTwo;

    @ViewInject(R.id.ensure_pwd_content)
    TextInputLayout mEnsureContent;

    /**
     * Taken from the launching intent and used both for the code request and the registration.
     */
    private String mPhone;
    /**
     * Length of the countdown in one-second ticks.
     */
    private final int MAX_TIME = 60;
    private int time = MAX_TIME;
    /**
     * Used as the message's what code, not as a delay; each tick's delay is the literal 1000 ms.
     */
    private final int TIME_COUNT = 1000;

    /**
     * One watcher shared by both password fields clears the mismatch error on the confirm layout
     * as soon as either field is edited.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mEnsureContent.setErrorEnabled(false);
            mEnsureContent.setError("");
        }
    };

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setHeaderVisibility(View.GONE);
        addView(R.layout.activity_register);
        mPhone = getIntent().getStringExtra("phone");
        // hidePhone masks the number before it goes into the ensure_phone string.
        mTvPhone.setText(getString(R.string.ensure_phone, NormalUtil.hidePhone(mPhone)));
        mEtPwdOne.addTextChangedListener(mTextWatcher);
        mEtPwdTwo.addTextChangedListener(mTextWatcher);
    }

    @OnClick({R.id.go_back, R.id.btn_get_code, R.id.btn_set_pwd})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_code:
                getCode();
                break;
            case R.id.go_back:
                finish();
                break;
            case R.id.btn_set_pwd:
                String userName = mEtUserName.getText().toString();
                // The referrer phone is never checked and is sent as Referrer even when empty.
                String recommend = mEtRecommendPhone.getText().toString();
                String phone = mPhone;
                String code = mEtCode.getText().toString();
                String pwdOne = mEtPwdOne.getText().toString();
                String pwdTwo = mEtPwdTwo.getText().toString();
                // The checks run in order and stop at the first failure, focusing that field and
                // opening the keyboard on it.
                if (TextUtils.isEmpty(userName)) {
                    mEtUserName.requestFocus();
                    mEtUserName.setError("请输入姓名");
                    NormalUtil.showIMM(this, mEtUserName);
                    return;
                }

                if (TextUtils.isEmpty(code)) {
                    mEtCode.requestFocus();
                    mEtCode.setError("请输入验证码");
                    NormalUtil.showIMM(this, mEtCode);
                    return;
                }

                if (TextUtils.isEmpty(pwdOne) || !NormalUtil.checkPwd(pwdOne)) {
                    mEtPwdOne.setError("请输入正确密码");
                    mEtPwdOne.requestFocus();
                    NormalUtil.showIMM(this, mEtPwdOne);
                    return;
                }

                if (TextUtils.isEmpty(pwdTwo) || !NormalUtil.checkPwd(pwdTwo)) {
                    mEtPwdTwo.requestFocus();
                    mEtPwdTwo.setError("请输入正确密码");
                    NormalUtil.showIMM(this, mEtPwdTwo);
                    return;
                }

                // A mismatch is shown on the surrounding layout rather than on a field, and the
                // keyboard is hidden; mTextWatcher clears it on the next edit.
                if (!pwdOne.equals(pwdTwo)) {
                    mEnsureContent.setErrorEnabled(true);
                    mEnsureContent.setError("两次密码不一致");
                    NormalUtil.hideIMM(this);
                    return;
                }

                register(userName, recommend, phone, code, pwdOne);
                break;
        }
    }

    /**
     * 获取验证码
     * type 注册:11*/
    private void getCode() {
        showProgress(false, true);
        RequestParams params = new RequestParams();
        params.put("Phone", mPhone);
        params.put("Type", 11);
        HttpUtil.getInstance().get(this, "https://api.merchant.example/api/Common/GetSmsCode", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // Resetting here makes each successful request restart the countdown at 60.
                time = MAX_TIME;
                mBtnCode.setEnabled(false);
                // The first message is sent at once, so the first label shown is the count after
                // one decrement.
                mHandler.sendEmptyMessage(TIME_COUNT);
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject errorResponse) {
                closeProgress();
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_COUNT:
                    // Traced from 60: the first tick shows 59, each later tick one less a second
                    // apart, and the tick that reaches 0 restores the label and enables the
                    // button.
                    time--;
                    if (time <= 0) {
                        mBtnCode.setText("获取验证码");
                        mBtnCode.setEnabled(true);
                        // Drops any tick still queued, so only one countdown runs.
                        mHandler.removeMessages(TIME_COUNT);
                    } else {
                        mBtnCode.setText("重新获取(" + time + ")");
                        mHandler.sendEmptyMessageDelayed(TIME_COUNT, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending ticks stops the handler from updating the button after the activity is
        // destroyed.
        mHandler.removeMessages(TIME_COUNT);
    }

    private void register(String userName, String recommend, String phone, String code, String pwdOne) {
        showProgress(false, true);
        RequestParams params = new RequestParams();
        params.put("UserName", userName);
        params.put("Referrer", recommend);
        params.put("Phone", phone);
        params.put("Code", code);
        params.put("Password", pwdOne);
        HttpUtil.getInstance().post(this, "https://api.merchant.example/api/Auth/UserRegister", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                ToastUtil.show(mContext, "注册成功");
                // LoginActivity's onActivityResult reacts to this RESULT_OK by showing the
                // password area.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject errorResponse) {
                // Failure only closes the progress dialog and leaves the form filled in for
                // another try.
                closeProgress();
            }
        });
    }
}
