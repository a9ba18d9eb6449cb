/*
 * Lets the user send a free-text suggestion to the server or call the service number shown on
 * screen. addViewIntoContent inflates the layout and ties the submit button's enabled state to
 * whether the text box holds anything. onClick sends clicks either to the dialer helper or to
 * submitAdvice, which posts the text and closes the screen once the server accepts it.
 */
package com.lanrodex.business.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 意见反馈
 */
public class AdviceActivity extends BaseActivity {

    @ViewInject(R.id.advice_edit)
    EditText mEtAdvice;

    @ViewInject(R.id.submit_advice)
    Button mBtnSubmit;


    @ViewInject(R.id.tv_service_phone)
    TextView mTvPhone;


    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_advice);
        setTitle("联系我们");

        mEtAdvice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit: one or more characters, spaces included, enable the
                // submit button, and deleting back to zero length disables it again.
                if(s.length() > 0) {
                    mBtnSubmit.setEnabled(true);
                }
                else {
                    mBtnSubmit.setEnabled(false);
                }
            }
        });
    }


    @OnClick({R.id.tv_service_phone, R.id.submit_advice})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_service_phone:
                // The number dialled is whatever text the phone view currently displays.
                NormalUtil.call(mContext, mTvPhone.getText().toString());
                break;
            case R.id.submit_advice:
                submitAdvice(mEtAdvice.getText().toString());
                break;
        }
    }


    /**
     * 提交反馈意见
     * @param text 反馈内容
     */
    private void submitAdvice(String text) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        // The text goes out as the single Message field, untrimmed.
        params.put("Message", text);
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/OrgCommon/Suggest", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(mContext, "问题提交成功，谢谢反馈！");
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                // On failure only the dialog is closed; the screen and the typed text stay so the
                // user can submit again.
                closeProgressDialog();
            }
        });
    }
}
