/*
 * Login screen driven by the phone field: once an 11-character valid number is typed, it asks the
 * server whether that phone must register, set a password or can log in, and sets up the button
 * and password area to match. The button's tag keeps that status, and onClick uses the tag
 * together with the visibility of the password area to choose between RegisterActivity,
 * SetPwdActivity and login. A successful login stores the parsed MineBean in Constant.mineBean and
 * saves the phone and password through SharedUtil, where LancherActivity reads them for
 * auto-login. A RESULT_OK from any screen started here switches the form to password login.
 */
package com.lanrodex.business.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.inject.ViewUtils;
import com.android.library.util.NormalUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.main.MainActivity;
import com.lanrodex.business.main.MineBean;
import com.lanrodex.business.util.SharedUtil;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.pwd_content)
    View mPwdContent;

    @ViewInject(R.id.et_phone)
    TextInputEditText mEtPhone;

    @ViewInject(R.id.et_pwd)
    TextInputEditText mEtPwd;

    @ViewInject(R.id.btn_login)
    Button mBtnLogin;

    @ViewInject(R.id.forget_pwd_text)
    TextView mForgetPwd;

    /**
     * Runs after every edit; any length other than 11 puts the form back to its start state, with
     * the password hidden and cleared and the button disabled.
     */
    private TextWatcher mPhoneWathcer = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable etPhone) {
            // For example, 10 characters take the reset branch, 11 valid digits trigger the server
            // lookup, and 11 invalid digits show an error on the phone field.
            if (etPhone.length() == 11) {
                if (NormalUtil.checkPhone(etPhone.toString())) {
                    checkPhone(etPhone.toString());
                } else {
                    mEtPhone.setError("手机号码错误");
                    mPwdContent.setVisibility(View.GONE);
                    mForgetPwd.setVisibility(View.GONE);
                }
            } else {
                mBtnLogin.setText("登\t录");
                mBtnLogin.setEnabled(false);
                mPwdContent.setVisibility(View.GONE);
                // Clearing the password means one typed for an earlier number is not sent with a
                // new one.
                mEtPwd.setText("");
                mForgetPwd.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setHeaderVisibility(View.GONE);
        addView(R.layout.activity_login);
        // Must run before any field is used, because the @ViewInject fields are filled here; the
        // calls after it depend on that.
        ViewUtils.inject(this);
        mEtPhone.requestFocus();
        mEtPhone.addTextChangedListener(mPhoneWathcer);
        // Reads the text already in the layout, so it must come after injection.
        setForgetText();
    }

    private void setForgetText() {
        String text = mForgetPwd.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        // Underlines the whole label, from 0 to its length.
        spannableString.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mForgetPwd.setText(spannableString);
    }

    /**
     * 验证手机号码
     *
     * @param inputPhone*/
    private void checkPhone(final String inputPhone) {
        RequestParams params = new RequestParams();
        params.put("Phone", inputPhone);
        HttpUtil.getInstance().get(this, "https://api.merchant.example/api/OrgAuth/VerifyPhone", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                CheckPhoneResultBean result = new Gson().fromJson(response.toString(), new TypeToken<CheckPhoneResultBean>() {
                }.getType());
                // The status is stored as an Integer tag before the switch, so onClick sees it
                // even when it is none of the three handled values; such a value leaves the button
                // as it was.
                mBtnLogin.setTag(result.Status);
                switch (result.Status) {
                    case 1://注册
                        mBtnLogin.setText("立即注册");
                        mBtnLogin.setEnabled(true);
                        break;
                    case 2://设置密码
                        mBtnLogin.setText("设置密码");
                        mBtnLogin.setEnabled(true);
                        break;
                    // Login mode keeps the button's current text and only reveals the password and
                    // forgot-password views.
                    case 3://登录
                        mPwdContent.setVisibility(View.VISIBLE);
                        mForgetPwd.setVisibility(View.VISIBLE);
                        mBtnLogin.setEnabled(true);
                        break;
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject errorResponse) {
                // On failure only an error is shown; the button and password area keep their
                // state.
                mEtPhone.setError("获取数据失败");
            }
        });
    }

    @OnClick({R.id.btn_login, R.id.forget_pwd_text, R.id.image_close})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_close:
                clearExit();
                break;
            case R.id.forget_pwd_text:
                // The trimmed phone goes as the "phone" extra, with "name" setting the title;
                // request code 1000 is the same for every launch, and onActivityResult only checks
                // resultCode.
                String registerPhone = mEtPhone.getText().toString().trim();
                if (NormalUtil.checkPhone(registerPhone)) {
                    Intent findPwdIntent = new Intent(this, SetPwdActivity.class);
                    findPwdIntent.putExtra("phone", registerPhone);
                    findPwdIntent.putExtra("name", "找回密码");
                    startActivityForResult(findPwdIntent, 1000);
                } else mEtPhone.setError("手机号码错误");
                break;
            case R.id.btn_login:
                String phone = mEtPhone.getText().toString().trim();
                if (NormalUtil.checkPhone(phone)) {
                    // A visible password area means login mode, whether it was revealed by status
                    // 3 or by onActivityResult, so the tag is not consulted here.
                    if (mPwdContent.getVisibility() == View.VISIBLE) {
                        String pwd = mEtPwd.getText().toString().trim();
                        if (NormalUtil.checkPwd(pwd)) {
                            login(phone, pwd);
                        } else {
                            mEtPwd.requestFocus();
                            mEtPwd.setError("密码格式错误，6-20位密码");
                        }
                    } else if ((int) mBtnLogin.getTag() == 1) {
                        Intent registerIntent = new Intent(this, RegisterActivity.class);
                        registerIntent.putExtra("phone", phone);
                        startActivityForResult(registerIntent, 1000);
                    } else {
                        Intent setPwdIntent = new Intent(this, SetPwdActivity.class);
                        setPwdIntent.putExtra("phone", phone);
                        startActivityForResult(setPwdIntent, 1000);
                    }
                } else {
                    mEtPhone.setError("手机号码错误");
                }
                break;
        }
    }

    private void login(final String phone, final String pwd) {
        // The progress dialog is closed in both callbacks.
        showProgress(true, true);
        RequestParams params = new RequestParams();
        params.put("Account",phone);
        params.put("Password",pwd);
        HttpUtil.getInstance().post(this, "https://api.merchant.example/api/OrgAuth/Login", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                Constant.mineBean = new Gson().fromJson(response.toString(),new TypeToken<MineBean>(){}.getType());
                // These saved values are what LancherActivity reads on the next launch to sign in
                // automatically.
                SharedUtil.getInstance(mContext).putString(Constant.USER_NAME,phone);
                SharedUtil.getInstance(mContext).putString(Constant.USER_PWD,pwd);
                startActivity(new Intent(mContext,MainActivity.class));
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject errorResponse) {
                // Failure only closes the progress dialog; this method shows no message of its
                // own.
                closeProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK, such as the one RegisterActivity sets after a successful registration,
        // switches to login mode and restores the login text.
        if (resultCode == RESULT_OK) {
            mPwdContent.setVisibility(View.VISIBLE);
            mForgetPwd.setVisibility(View.VISIBLE);
            mBtnLogin.setEnabled(true);
            mBtnLogin.setText("登\t录");
        }
    }
}
