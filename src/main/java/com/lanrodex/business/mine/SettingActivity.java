/*
 * A settings screen whose four entries each build an Intent that is started at the end; a click
 * matching no case starts nothing. Logging out clears the in-memory user bean and the stored user
 * name and password, calls clearExit, then opens LoginActivity.
 */
package com.lanrodex.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.library.base.BaseActivity;
import com.android.library.inject.OnClick;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.login.LoginActivity;
import com.lanrodex.business.login.SetPwdActivity;
import com.lanrodex.business.util.SharedUtil;

public class SettingActivity extends BaseActivity {

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_setting);
        setTitle("设置");
    }

    @OnClick({R.id.motify_pwd, R.id.pay_pwd_mgr, R.id.about_us, R.id.login_out})
    private void onClick(View view){
        Intent intent = null;
        switch (view.getId()){
            case R.id.motify_pwd:
                // Opens the login password screen in reset mode, passing the stored user name as
                // the phone.
                intent = new Intent(this, SetPwdActivity.class);
                intent.putExtra("name", "修改密码");
                intent.putExtra("isResetPwd", true);
                intent.putExtra("phone", SharedUtil.getInstance(this).getString(Constant.USER_NAME, ""));
                break;
            case R.id.pay_pwd_mgr:
                // Requires Constant.mineBean to be loaded. Status 1 means a payment password
                // exists; SetPayPwdActivity sets it after a successful set.
                if (Constant.mineBean.SetPayPwdStatus == 1) {
                    intent = new Intent(this, PayPwdMgrActivtity.class);
                }else {
                    intent = new Intent(this, SetPayPwdActivity.class);
                    // isResetPwd false makes SetPayPwdActivity request a Type 4 code and call the
                    // set endpoint.
                    intent.putExtra("isResetPwd", false);
                    intent.putExtra("name", "设置支付密码");
                }
                break;
            case R.id.about_us:
                intent = new Intent(this, AboutUsActivity.class);
                break;
            case R.id.login_out:
                Constant.mineBean = null;
                // Stored credentials are overwritten with empty strings rather than removed.
                SharedUtil.getInstance(this).putString(Constant.USER_NAME, "");
                SharedUtil.getInstance(this).putString(Constant.USER_PWD, "");
                clearExit();
                intent = new Intent(this, LoginActivity.class);
                break;
        }
        if (intent != null)
            startActivity(intent);
    }

}
