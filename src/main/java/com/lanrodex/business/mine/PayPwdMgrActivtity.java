/*
 * Shows the pay-password menu and opens one of two screens from its entries: change the password,
 * or recover it.
 */
package com.lanrodex.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.library.base.BaseActivity;
import com.android.library.inject.OnClick;
import com.lanrodex.business.R;

public class PayPwdMgrActivtity extends BaseActivity {
    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setTitle("支付密码管理");
        addView(R.layout.activity_pay_pwd_mgr);
    }

    @OnClick({R.id.motify_pay_pwd, R.id.forget_pay_pwd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.motify_pay_pwd:
                startActivity(new Intent(this, MotifyPayPwdActivity.class));
                break;
            case R.id.forget_pay_pwd:
                // Recovery reuses SetPayPwdActivity, flagged by isResetPwd set to true, and passes
                // the recovery title under the key name.
                Intent intent = new Intent(this, SetPayPwdActivity.class);
                intent.putExtra("isResetPwd", true);
                intent.putExtra("name", "找回支付密码");
                startActivity(intent);
                break;
        }
    }
}
