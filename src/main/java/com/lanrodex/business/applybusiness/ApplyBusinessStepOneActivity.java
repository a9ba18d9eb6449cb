/*
 * First step of the business application. Each time the screen resumes it fetches the applicant's
 * current record, fills in and locks any fields the server already knows, and shows a review
 * status when an organisation code exists. The next button either goes straight to step two or
 * validates the name, phone and SMS code and posts them first. The SMS code button starts a
 * countdown that runs on the handler and the shared time field. stepOneBean is written by setView
 * and read by onClick, so a tap on next before the first fetch succeeds finds it unset.
 */
package com.lanrodex.business.applybusiness;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;

import org.json.JSONObject;

public class ApplyBusinessStepOneActivity extends BaseActivity {
    @ViewInject(R.id.company_name)
    EditText mEtName;
    @ViewInject(R.id.recommend_name)
    EditText mEtRecommend;
    @ViewInject(R.id.phone)
    EditText mEtPhone;
    @ViewInject(R.id.phone_code)
    EditText mEtCode;
    @ViewInject(R.id.btn_get_code)
    Button mBtnCode;
    @ViewInject(R.id.btn_next_step)
    Button mBtnNext;
    @ViewInject(R.id.code_content)
    View mCodeContent;
    @ViewInject(R.id.status_content)
    View mStatusContent;
    @ViewInject(R.id.status)
    TextView mTvStatus;
    /**
     * The countdown length in ticks of about one second. TIME_COUNT is only the message id that
     * the handler switches on, not a duration.
     */
    private final int MAX_TIME = 60;
    private int time = MAX_TIME;
    private final int TIME_COUNT = 1000;
    StepOneBean stepOneBean;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setTitle("商家入驻");
        addView(R.layout.activity_apply_business_step_one);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The record is fetched again on every resume, so the status and locked fields are up to
        // date when the user comes back from step two.
        getInfo();
    }

    private void getInfo() {
        showProgress(false);
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/OrgAuth/GetOrgInfo1",
                new RequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        closeProgress();
                        // Gson maps the whole response object onto StepOneBean by field name
                        // (Referrer, Phone, OrgCode, OrgName, Status). Missing numeric fields stay
                        // 0, and 0 is what setView treats as "no organisation yet".
                        StepOneBean bean = new Gson().fromJson(response.toString(), new TypeToken<StepOneBean>() {}.getType());
                        setView(bean);
                    }

                    @Override
                    public void onFailed(int errorcode, Throwable throwable,
                                         JSONObject response) {
                        showFailedView(new OnFailedViewClickListener() {
                            @Override
                            public void onClick() {
                                getInfo();
                            }
                        });
                    }
                });
    }

    /**
     * A null bean leaves the form as it is and stepOneBean unchanged. Referrer and phone are
     * filled and locked on their own. Only a non-zero OrgCode hides the code row, locks the name
     * and shows the status.
     */
    private void setView(StepOneBean bean) {
        if (bean != null) {
            stepOneBean = bean;
            if (!TextUtils.isEmpty(bean.Referrer)) {
                mEtRecommend.setText(bean.Referrer);
                mEtRecommend.setEnabled(false);
            }
            if (!TextUtils.isEmpty(bean.Phone)) {
                mEtPhone.setText(bean.Phone);
                mEtPhone.setEnabled(false);
            }
            if (bean.OrgCode != 0) {
                mCodeContent.setVisibility(View.GONE);
                mEtName.setText(bean.OrgName);
                mEtName.setEnabled(false);
                mStatusContent.setVisibility(View.VISIBLE);
                // Status 1 and 2 hide the next button, so step two can't be reached while a review
                // is pending. Status 0 and 4 keep the button. Any other value leaves the status
                // text as the layout set it.
                switch (bean.Status) {
                    case 0:
                        mTvStatus.setText("未提交");
                        break;
                    case 2:
                    case 1:
                        mTvStatus.setText("审核中");
                        mBtnNext.setVisibility(View.GONE);
                        mTvStatus.setTextColor(getResources().getColor(R.color.grey_light));
                        break;
                    case 4:
                        mTvStatus.setText("审核失败");
                        mTvStatus.setTextColor(getResources().getColor(R.color.red));
                        break;
                }
            }
        }
    }

    @OnClick({R.id.btn_get_code, R.id.btn_next_step})
    private void onClick(View view) {
        // The phone is read once before the switch and is used by both the code request and the
        // submit validation.
        String phone = mEtPhone.getText().toString().trim();
        switch (view.getId()) {
            case R.id.btn_get_code:
                if (NormalUtil.checkPhone(phone)) {
                    getCode(phone);
                } else {
                    ToastUtil.show(ApplyBusinessStepOneActivity.this, "请输入正确手机号");
                }
                break;
            case R.id.btn_next_step:
                // A locked name field also counts as "already saved". That covers the case where
                // subimitStepOne succeeded in this session (it disables mEtName) but stepOneBean
                // still holds the earlier fetch with OrgCode 0.
                if (stepOneBean.OrgCode != 0 || !mEtName.isEnabled()) {
                    startActivity(new Intent(mContext,ApplyBusinessStepTwoActivity.class));

                } else {
                    String name = mEtName.getText().toString().trim();
                    String referrer = mEtRecommend.getText().toString().trim();
                    String code = mEtCode.getText().toString().trim();
                    // The checks run in order name, phone, code, and stop at the first failure
                    // with a single toast. The referrer may be empty and is sent as is.
                    if (TextUtils.isEmpty(name)) {
                        ToastUtil.show(mContext, "请输入商家名称");
                        return;
                    }
                    if (!NormalUtil.checkPhone(phone)) {
                        ToastUtil.show(mContext, "请输入正确手机号");
                        return;
                    }
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.show(mContext, "请输入验证码");
                        return;
                    }
                    subimitStepOne(name,referrer,phone,code);
                }
                break;
        }
    }

    private void subimitStepOne(String name, String referrer, String phone,String code) {
        showProgressDialog(false,true);
        RequestParams params = new RequestParams();
        params.put("OrgName",name);
        params.put("Referrer",referrer);
        params.put("Phone",phone);
        params.put("Code",code);
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/OrgAuth/SaveOrg1",params,
                new RequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        closeProgressDialog();
                        // After a successful save the same fields are locked that setView would
                        // lock, so a later tap on next takes the direct path to step two.
                        mCodeContent.setVisibility(View.GONE);
                        mEtName.setEnabled(false);
                        mEtPhone.setEnabled(false);
                        mEtRecommend.setEnabled(false);
                        startActivity(new Intent(mContext,ApplyBusinessStepTwoActivity.class));
                    }

                    @Override
                    public void onFailed(int errorcode, Throwable throwable,
                                         JSONObject response) {
                        closeProgressDialog();
                    }
                });
    }

    private void getCode(String phone) {
        showProgress(false, true);
        RequestParams params = new RequestParams();
        params.put("Phone", phone);
        // The type is sent as a fixed value on every request from this screen.
        params.put("Type", 11);
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/Common/GetSmsCode", params,
                new RequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        closeProgress();
                        // time is reset before the first tick is posted, so each successful
                        // request restarts the countdown from MAX_TIME. The button stays disabled
                        // until the handler enables it again.
                        time = MAX_TIME;
                        mBtnCode.setEnabled(false);
                        mHandler.sendEmptyMessage(TIME_COUNT);
                    }

                    @Override
                    public void onFailed(int errorcode, Throwable throwable,
                                         JSONObject response) {
                        closeProgress();
                    }
                });
    }

    // Counts the resend button down once a second until it is enabled again
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_COUNT:
                    // Example: after a reset to 60, the first tick (sent at once) shows 59 and the
                    // 60th tick brings time to 0 and enables the button. That is about 59 seconds
                    // of delay.
                    time--;
                    if (time <= 0) {
                        mBtnCode.setText("获取验证码");
                        mBtnCode.setEnabled(true);
                        // With time at 0 nothing more is scheduled, and removeMessages drops any
                        // tick still queued so the chain ends here.
                        mHandler.removeMessages(TIME_COUNT);
                    } else {
                        mBtnCode.setText("重新获取" + "(" + time + ")");
                        // Each tick schedules only the next one, so exactly one tick is pending
                        // while the countdown runs.
                        mHandler.sendEmptyMessageDelayed(TIME_COUNT, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending countdown ticks are dropped when the screen is destroyed.
        mHandler.removeMessages(TIME_COUNT);
    }
}
