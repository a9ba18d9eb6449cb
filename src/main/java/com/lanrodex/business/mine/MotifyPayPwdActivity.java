/*
 * Lets the user change the payment password by entering the old one and the new one twice, with
 * the standard header hidden and a layout-supplied back button used instead. Clicks on the back
 * and submit views share one handler. Submit validates the three fields in order and calls
 * resetPayPwd only when all of them pass. resetPayPwd posts the old and new passwords, then on
 * success shows a toast and closes the screen.
 */
package com.lanrodex.business.mine;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.View;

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

public class MotifyPayPwdActivity extends BaseActivity {

    @ViewInject(R.id.old_pwd)
    TextInputEditText mEtOld;
    @ViewInject(R.id.et_pwd_one)
    TextInputEditText mEtPwdOne;
    @ViewInject(R.id.et_pwd_two)
    TextInputEditText mEtPwdTwo;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setHeaderVisibility(View.GONE);
        addView(R.layout.activity_motify_pay_pwd);
    }

    @OnClick({R.id.go_back, R.id.btn_set_pwd})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.btn_set_pwd:
                String old = mEtOld.getText().toString();
                String pwdOne = mEtPwdOne.getText().toString();
                String pwdTwo = mEtPwdTwo.getText().toString();

                // Checks run top to bottom and stop at the first failure, which gets the error
                // text, focus and the soft keyboard. For example, an old password of 5 characters
                // is flagged before the new fields are looked at. Input is not trimmed, so spaces
                // count toward the 6-character minimum.
                if (TextUtils.isEmpty(old) || old.length() < 6) {
                    mEtOld.setError("请输入正确原密码");
                    mEtOld.requestFocus();
                    NormalUtil.showIMM(this, mEtOld);
                    return;
                }
                if (TextUtils.isEmpty(pwdOne) || pwdOne.length() < 6) {
                    mEtPwdOne.setError("请输入正确新密码");
                    mEtPwdOne.requestFocus();
                    NormalUtil.showIMM(this, mEtPwdOne);
                    return;
                }
                if (TextUtils.isEmpty(pwdTwo) || pwdTwo.length() < 6) {
                    mEtPwdTwo.setError("请输入正确新密码");
                    mEtPwdTwo.requestFocus();
                    NormalUtil.showIMM(this, mEtPwdTwo);
                    return;
                }
                // Only reached when both new entries have 6 or more characters; a mismatch is
                // reported on the first new field, not the confirmation field.
                if (!pwdOne.equals(pwdTwo)) {
                    mEtPwdOne.setError("两次密码不一致");
                    mEtPwdOne.requestFocus();
                    NormalUtil.showIMM(this, mEtPwdOne);
                    return;
                }
                resetPayPwd(old, pwdOne);
                break;
        }
    }

    private void resetPayPwd(final String old, String pwd) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("OriginPayPwd", old);
        params.put("NewPayPwd", pwd);
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/Payment/ResetPayPwd", params,
                new RequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        closeProgressDialog();
                        ToastUtil.show(mContext, "支付密码修改成功");
                        finish();
                    }

                    @Override
                    public void onFailed(int errorcode, Throwable error, JSONObject response) {
                        // Failure just dismisses the dialog, leaving the entered values in place.
                        closeProgressDialog();
                    }
                });
    }

}
