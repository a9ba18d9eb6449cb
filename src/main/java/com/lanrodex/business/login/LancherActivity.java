/*
 * Launch screen that first makes sure location, phone-state and storage permissions are held, then
 * either signs in with the saved phone and password or sends the user to LoginActivity. With no
 * saved credentials, or after a successful auto-login, it waits 3 seconds before moving on; a
 * failed auto-login moves on at once. When permissions have to be requested, addViewIntoContent
 * stops after checkPermission and onRequestPermissionsResult decides where to go instead.
 * mHasPermission is the flag both paths share, and the back key is swallowed so the screen cannot
 * be left while it waits.
 */
package com.lanrodex.business.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.android.library.base.BaseActivity;
import com.android.library.base.HeaderData;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.BusinessApplication;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.main.MainActivity;
import com.lanrodex.business.main.MineBean;
import com.lanrodex.business.util.SharedUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LancherActivity extends BaseActivity {
    /**
     * True only once every permission is held; addViewIntoContent reads it right after
     * checkPermission, so checkPermission must set it before returning.
     */
    private boolean mHasPermission = false;

    @Override
    public boolean isHideButtom() {
        return true;
    }

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setHeaderVisibility(View.GONE);
        addView(R.layout.activity_lancher);
        // Must run before the branch below: if it had to request permissions the flag is false
        // here, and navigation is left to onRequestPermissionsResult.
        checkPermission();
        if (mHasPermission) {
            final String name = SharedUtil.getInstance(this).getString(Constant.USER_NAME, "");
            final String pwd = SharedUtil.getInstance(this).getString(Constant.USER_PWD, "");
            // Either value empty counts as no saved login; LoginActivity stores both only after a
            // successful manual login.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                // The Handler is created on the main thread, so the delayed Runnable runs there
                // after 3000 ms, keeping the launch layout visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(LancherActivity.this, LoginActivity.class));
                        finish();
                    }
                }, 3000);
            } else login(name, pwd);
        }
    }

    /**
     * 登陆
     *
     * @param phone
     * @param pwd*/
    private void login(final String phone, final String pwd) {
        RequestParams params = new RequestParams();
        params.put("Account", phone);
        params.put("Password", pwd);
        HttpUtil.getInstance().post(this, "https://api.merchant.example/api/OrgAuth/Login", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The whole reply is parsed into MineBean and kept in the static
                // Constant.mineBean, the same field LoginActivity fills on a manual login.
                Constant.mineBean = new Gson().fromJson(response.toString(), new TypeToken<MineBean>() {
                }.getType());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(LancherActivity.this, MainActivity.class));
                        finish();
                    }
                }, 3000);
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject errorResponse) {
                // The failure path shows a toast and navigates immediately, without the 3-second
                // wait used on the other paths.
                ToastUtil.show(mContext, "自动登陆失败");
                startActivity(new Intent(LancherActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    /**
     * 检查权限
     * 1定位
     * 2读取手机状态
     * 3读取存储空间*/
    private void checkPermission() {
        // At API level M (23) and above permissions are granted at runtime; below it they come
        // with the install, so location and initPermissionData run straight away.
        if (HeaderData.SYSTEM_LEAVEL >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            int locationCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (locationCheck == PackageManager.PERMISSION_DENIED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            int phonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (phonePermission == PackageManager.PERMISSION_DENIED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission == PackageManager.PERMISSION_DENIED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // Request code 100 is the value onRequestPermissionsResult checks before acting.
            if (permissions.size() > 0) {
                mHasPermission = false;
                requestPermissions(permissions.toArray(new String[permissions.size()]), 100);
            } else {
                // When nothing is missing, location() and initPermissionData() run here and
                // addViewIntoContent carries on to the login branch.
                mHasPermission = true;
                ((BusinessApplication) getApplication()).location();
                ((BusinessApplication) getApplication()).initPermissionData();
            }
        } else {
            ((BusinessApplication)getApplication()).location();
            ((BusinessApplication) getApplication()).initPermissionData();
            mHasPermission = true;
        }
        Log.i("mHasPermission:", "" + mHasPermission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 100) {
            // Starts true, and a single denial anywhere turns it false; for example, results of
            // granted and denied end as false.
            mHasPermission = true;
            Map<String, Integer> resultMap = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                resultMap.put(permissions[i], grantResults[i]);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) mHasPermission = false;
            }

            // a permission granted before the request is missing from the result
            Integer phoneResult = resultMap.get(Manifest.permission.READ_PHONE_STATE);
            // initPermissionData depends only on READ_PHONE_STATE, read from this result or, when
            // it was not requested, from its current status.
            if (phoneResult == null
                    ? ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    : phoneResult == PackageManager.PERMISSION_GRANTED)
                ((BusinessApplication) getApplication()).initPermissionData();
            Log.i("mHasPermission:", "" + mHasPermission);
            ((BusinessApplication) getApplication()).location();
            // Any denial shows the permission_tips message and stays on this screen; nothing here
            // asks for the permissions again.
            if (!mHasPermission) {
                showMsg(R.string.permission_tips, R.string.app_name);
            } else {
                // When everything is granted this path always opens LoginActivity and does not try
                // the saved credentials.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the user cannot leave this screen during the
        // delay or the permission flow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
