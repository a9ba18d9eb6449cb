/*
 * Adds a bank card for the user from a name, card number, bank, branch name and an SMS code sent
 * to Constant.mineBean.Tel. Tapping the bank field fetches the list once, caches it, and stores
 * the user's pick in mBankBean. A successful code request disables the code button and starts a
 * 60-second countdown that mHandler drives. Submit checks each field in order, and then submitBank
 * posts them and finishes with RESULT_OK.
 */
package com.lanrodex.business.mine;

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
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.util.ListSelectView;

import java.util.List;

import org.json.JSONObject;

/**
 * 添加用户银行卡
 */
public class AddUserBankActivity extends BaseActivity {

    /**
     * 开户行
     */
    @ViewInject(R.id.open_bank)
    TextView mTvOpenBank;

    /**
     * 联系电话
     */
    @ViewInject(R.id.phone_text)
    TextView mTvPhoneTip;

    /**
     * 姓名
     */
    @ViewInject(R.id.et_name)
    EditText mEtName;

    /**
     * 银行卡
     */
    @ViewInject(R.id.et_bank_card)
    EditText mEtBank;

    /**
     * 开户支行名称
     */
    @ViewInject(R.id.et_sub_bank)
    EditText mEtSubBank;

    /**
     * 验证码
     */
    @ViewInject(R.id.et_code)
    EditText mEtCode;

    /**
     * 获取验证码
     */
    @ViewInject(R.id.btn_get_code)
    Button mBtnCode;


    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setTitle("添加银行卡");
        addView(R.layout.activity_add_user_bank);
        // Constant.mineBean is read directly and must already be loaded before this screen opens;
        // the tip shows its Tel masked.
        mTvPhoneTip.setText(getString(R.string.bind_card_phone, NormalUtil.hidePhone(Constant.mineBean.Tel)));
    }

    /**
     * There is no mode guard here; every listed view stays clickable.
     */
    @OnClick({R.id.open_bank, R.id.btn_get_code, R.id.btn_add_bank})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open_bank:
                if (bankBeanList == null || bankBeanList.isEmpty()) {
                    getBankList();
                } else {
                    showBankList(bankBeanList);
                }
                break;
            case R.id.btn_get_code:
                getCode();
                break;
            case R.id.btn_add_bank:
                // The values are used as typed, without trimming.
                String name = mEtName.getText().toString();
                String card = mEtBank.getText().toString();
                String subBank = mEtSubBank.getText().toString();
                String code = mEtCode.getText().toString();
                // Checks run in order: name, card number, bank, branch, code; the first failure
                // shows a toast and stops before submitBank.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(this, "请输入姓名");
                    break;
                }
                if (!NormalUtil.checkBankCard(card)) {
                    ToastUtil.show(this, "请输入正确银行卡号");
                    break;
                }
                if (mBankBean == null) {
                    ToastUtil.show(this, "请选择开户行");
                    break;
                }
                if (TextUtils.isEmpty(subBank)) {
                    ToastUtil.show(this, "请输入开户支行");
                    break;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(this, "请输入验证码");
                    break;
                }
                submitBank(name, card, subBank, code);
                break;
        }
    }

    /**
     * 提交银行卡信息
     */
    public void submitBank(String... fields) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("OwnerName", fields[0]);
        params.put("BankNo", fields[1]);
        params.put("BankSubName", fields[2]);
        params.put("Code", fields[3]);
        // mBankBean is non-null here because onClick checks it before calling submitBank.
        params.put("BankCode", mBankBean.Code);
        params.put("BankName", mBankBean.Name);
        HttpUtil.getInstance().post(this, "https://api.merchant-app.example/api/UserBank/SaveBankAccount", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // RESULT_OK lets the calling screen know a card was added.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }


    /**
     * 开户银行列表
     */
    List<BankBean> bankBeanList;

    /**
     * Fetches the same fixed-category content list the owner-card screen uses.
     */
    private void getBankList() {
        showProgressDialog(true, true);
        RequestParams params = new RequestParams();
        params.put("CategoryCode", "819d6429fb76a39164bda0264f7f8c55");
        HttpUtil.getInstance().get(this, "https://api.merchant-app.example/api/Operator/GetContentTextListByCategoryCode", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // The bank entries are parsed from the response's "Data" array.
                List<BankBean> list = new Gson().fromJson(response.optJSONArray("Data").toString(), new TypeToken<List<BankBean>>() {
                }.getType());
                showBankList(list);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }

    private void showBankList(List<BankBean> beanList) {
        // The list is cached only when non-empty, so an empty or failed fetch makes the next tap
        // request it again.
        if (beanList != null && beanList.size() > 0) {
            this.bankBeanList = beanList;
            String[] strings = new String[beanList.size()];
            for (int i = 0; i < beanList.size(); i++) {
                strings[i] = beanList.get(i).Name;
            }
            ListSelectView listSelectView = new ListSelectView(this, strings);
            listSelectView.setOnSelectedListener(new ListSelectView.OnSelectedListener() {
                @Override
                public void onSelected(int position, String text) {
                    // The position indexes bankBeanList, which is the list the names were built
                    // from, so both orders match.
                    mBankBean = bankBeanList.get(position);
                    mTvOpenBank.setText(mBankBean.Name);
                }
            });
            listSelectView.show();
        }
    }

    private void getCode() {
        showProgress(false, true);
        RequestParams params = new RequestParams();
        // The code goes to the profile phone in Constant.mineBean.Tel, with Type 3.
        params.put("Phone", Constant.mineBean.Tel);
        params.put("Type", 3);
        HttpUtil.getInstance().get(this, "https://api.merchant-app.example/api/Common/GetSmsCode", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // time is reset before the immediate first tick, which shows 59; then one tick
                // every 1000 ms re-enables the button when time reaches 0, about 59 seconds later.
                time = MAX_TIME;
                mBtnCode.setEnabled(false);
                mHandler.sendEmptyMessage(TIME_COUNT);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgress();
            }
        });
    }

    //----------------------定时器----------------------//
    /**
     * 计时最大60秒
     */
    private final int MAX_TIME = 60;

    /**
     * 当前定时时间
     */
    private int time = MAX_TIME;

    /**
     * 银行信息
     */
    private BankBean mBankBean;

    /**
     * 计时周期
     */
    private final int TIME_COUNT = 1000;

    /**
     * 定时刷新
     */
    private Handler mHandler = new Handler() {
        // Each tick decrements time and either shows the remaining seconds and queues the next
        // tick, or restores the button and clears queued ticks at 0.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_COUNT:
                    time--;
                    if (time <= 0) {
                        mBtnCode.setText("获取验证码");
                        mBtnCode.setEnabled(true);
                        // Drops any tick still queued, so the countdown stops here.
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
        // Removes queued ticks so the handler does not update the button after the activity is
        // destroyed.
        mHandler.removeMessages(TIME_COUNT);
    }
}
