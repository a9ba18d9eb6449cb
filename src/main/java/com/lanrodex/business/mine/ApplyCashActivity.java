/*
 * Lets a user or a business withdraw cash or points to a bound bank card. Three intent extras set
 * the mode at start: isBusiness picks the business or personal endpoints and add-card screen,
 * isCash picks the cash or points labels and endpoint, and total is the available amount.
 * getBankList fills mListBank with usable cards and picks mSelectedBank, which the card picker can
 * change later. The submit path checks the input against that selection, posts it and returns
 * RESULT_OK to the caller on success, while an OK result from an add-card screen reloads the card
 * list.
 */
package com.lanrodex.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NumberUtil;
import com.android.library.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.unionbusiness.BankCardBean;
import com.lanrodex.business.util.ListSelectView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 申请提现
 */
public class ApplyCashActivity extends BaseActivity {
    /**
     * Set from the isBusiness extra; it chooses the card-list endpoint, the add-card screen and
     * the points endpoint, while cash withdrawal uses one endpoint either way.
     */
    private boolean isBusiness = false;

    /**
     * Set from the isCash extra; true switches labels and submission to cash, false to points.
     */
    private boolean isCash = false;

    @ViewInject(R.id.type_name)
    TextView mApplyName;    // 提现或提取积分


    /* 银行卡信息 */
    @ViewInject(R.id.bank_card_content)
    View mBankCardContent;  // 已绑定银行卡内容

    @ViewInject(R.id.empty_bank_card)
    View mEmptyContent;     // 未绑定银行卡内容

    @ViewInject(R.id.bank_card_info)    // 绑定该银行卡
    TextView mTvBankInfo;

    /**
     * Null until getBankList or the picker chooses a card; submitting is refused while it is null.
     */
    private BankCardBean mSelectedBank;     // 选中的银行卡
    /* 银行卡信息 End */

    @ViewInject(R.id.type_total)
    TextView mTypeTotal;

    @ViewInject(R.id.et_input_money)
    EditText mEtInput;  // 输入金额

    /**
     * Read from the total extra, defaulting to 0; used only for display and for the withdraw-all
     * shortcut.
     */
    private double mTotal;  // 可提现金额或可提取的积分






    /**
     * Cards with Status 2 from the last load in the multi-card branch, and the source for the
     * picker; the single-card branch leaves it empty, so the picker then does nothing.
     */
    List<BankCardBean> mListBank;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setTitle("提现");
        isBusiness = getIntent().getBooleanExtra("isBusiness", false);

        isCash = getIntent().getBooleanExtra("isCash", false);
        mTotal = getIntent().getDoubleExtra("total", 0);

        addView(R.layout.activity_apply_cash);

        if(isCash) {
            mApplyName.setText("提现金额");
            mTypeTotal.setText("可提现金额：" + NumberUtil.formatTwo(mTotal));
        }
        else {
            mApplyName.setText("提现积分");
            mTypeTotal.setText("可提现积分：¥ " + NumberUtil.formatTwo(mTotal));
        }

        getBankList();
    }


    /**
     * 获取已绑定的银行卡信息
     */
    private void getBankList() {
        // A failure swaps the progress view for a failed view whose retry calls this method again.
        showProgress(false, false);
        HttpUtil.getInstance().get(this, isBusiness ? "https://api.shop.example/api/OrgBank/GetBankAccountList" :
                "https://api.shop.example/api/UserBank/GetBankAccountList", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                if(response != null && response.optJSONArray("Data") != null) {
                    List<BankCardBean> list = new Gson().fromJson(response.optJSONArray("Data").toString(), new
                            TypeToken<List<BankCardBean>>(){}.getType());
                    if (list != null && list.size() != 0) {
                        // Recreated on every load so cards from an earlier load do not linger in
                        // the picker.
                        mListBank = new ArrayList<>();

                        // Exactly one card with Status 2 is shown directly, labelled as bank name
                        // plus the last four digits of BankNo, e.g. a number ending 6789 gives
                        // Name(6789). A single card with another Status falls to the loop below,
                        // which keeps nothing.
                        if(list.size() == 1 && list.get(0).Status == 2) {    // 只有一张成功绑定的卡  显示该卡
                            mBankCardContent.setVisibility(View.VISIBLE);
                            mEmptyContent.setVisibility(View.GONE);

                            mSelectedBank = list.get(0);
                            mTvBankInfo.setText(mSelectedBank.BankName + "(" + mSelectedBank.BankNo.substring(mSelectedBank.BankNo.length() - 4) + ")");
                        }
                        else {  // 有好多张卡  找到默认的  没有则提示绑卡
                            // Every Status 2 card is kept for the picker, and the one with
                            // IsDefault 1 becomes the selection; if several are default, the last
                            // in list order wins.
                            for(BankCardBean bean : list) {
                                if(bean.Status == 2) {
                                    mListBank.add(bean);
                                    if(bean.IsDefault == 1) {
                                        mSelectedBank = bean;
                                        mTvBankInfo.setText(bean.BankName + "(" + bean.BankNo.substring(bean.BankNo.length() - 4) + ")");
                                    }
                                }
                            }

                            // The card view is shown only when a selection exists and at least one
                            // Status 2 card was kept; otherwise the add-card view is shown.
                            if(mSelectedBank != null && mListBank.size() != 0) {
                                mBankCardContent.setVisibility(View.VISIBLE);
                                mEmptyContent.setVisibility(View.GONE);
                            }
                            else {
                                mBankCardContent.setVisibility(View.GONE);
                                mEmptyContent.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else {
                        mBankCardContent.setVisibility(View.GONE);
                        mEmptyContent.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getBankList();
                    }
                });
            }
        });
    }


    @OnClick({R.id.bank_card_content, R.id.empty_bank_card, R.id.btn_exchange, R.id.exchange_total})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.bank_card_content:    // 点击更换银行卡
                showBankSelect();
                break;

            // Both add-card screens use request code 1000, but onActivityResult checks only the
            // result code.
            case R.id.empty_bank_card:    // 添加银行卡信息
                if(isBusiness) {
                    startActivityForResult(new Intent(this, AddOwnerBankCardActivity.class),
                            1000);
                }
                else {
                    startActivityForResult(new Intent(this, AddUserBankActivity.class),
                            1000);
                }
                break;

            case R.id.exchange_total:   // 全部兑换
                // Fills in the available total rounded down to a whole multiple of 100, e.g. 1250
                // gives 1250 - 50 = 1200.
                mEtInput.setText(NumberUtil.format((long) (mTotal - mTotal % 100)));
                break;

            case R.id.btn_exchange:     // 现在兑换
                // Checks run in order: a card must be selected, the trimmed input must be
                // non-empty, then it must be a positive whole multiple of 100, e.g. 300 passes
                // while 250 and 0 are rejected.
                String input = mEtInput.getText().toString().trim();
                if(mSelectedBank == null) {
                    ToastUtil.show(this, "请选择银行卡");
                }
                else if(TextUtils.isEmpty(input)) {
                    ToastUtil.show(this, "请输入金额");
                }
                else if(Integer.parseInt(input) <= 0 || Integer.parseInt(input) % 100 != 0) {
                    ToastUtil.show(this, "提现金额必须大于100，且为100的整数倍");
                }
                else {
                    if(isCash) {
                        withdraw(Integer.parseInt(input));
                    }
                    else {
                        withdrawIntegral(Integer.parseInt(input));
                    }
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result from an add-card screen reloads the list, which may pick a new default
        // card.
        if(RESULT_OK == resultCode) {
            getBankList();  // 重新获取银行卡信息
        }
    }


    /**
     * 申请提现
     * @param money 金额
     */
    private void withdraw(int money) {
        showProgressDialog(false, true);
        // Sends the amount with the selected card's CardId; success returns RESULT_OK so the
        // caller can refresh, and failure only closes the dialog.
        RequestParams params = new RequestParams();
        params.put("Amount", money);
        params.put("CardId", mSelectedBank.CardId);
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/UserAccount/ApplyWithdraw", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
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
     * 申请提现积分
     * @param money 积分
     */
    private void withdrawIntegral(int money) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("Amount", money);
        params.put("CardId", mSelectedBank.CardId);
        // Unlike cash, points withdrawal picks its endpoint by isBusiness; the parameters and
        // result handling match withdraw.
        HttpUtil.getInstance().post(this, isBusiness ? "https://api.shop.example/api/MerchantIntegral/ApplyWithdraw" :
                "https://api.shop.example/api/UserIntegral/ApplyWithdraw", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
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
     * 选择并显示銀行卡信息
     */
    private void showBankSelect() {
        // Does nothing until a load has kept at least one Status 2 card.
        if(mListBank == null || mListBank.size() <= 0) {
            return;
        }

        String[] array = new String[mListBank.size()];
        for(int i = 0; i < mListBank.size(); i++) {
            BankCardBean bean = mListBank.get(i);
            array[i] = bean.BankName + "(" + bean.BankNo.substring(bean.BankNo.length() - 4) + ")";
        }
        // Picker positions match mListBank indexes, so the chosen position maps straight back to a
        // card, labelled in the same name-plus-last-four format.
        final ListSelectView select = new ListSelectView(this, array);
        select.setOnSelectedListener(new ListSelectView.OnSelectedListener() {
            @Override
            public void onSelected(int position, String value) {
                mSelectedBank = mListBank.get(position);
                mTvBankInfo.setText(mSelectedBank.BankName + "(" + mSelectedBank.BankNo.substring(mSelectedBank.BankNo.length() - 4) + ")");
            }
        });
        select.show();
    }
}
