/*
 * Lets a merchant exchange gold beans into a bound bank card. Setup shows a count taken from
 * Constant.mineBean, then starts the balance request and the card-list request back to back. The
 * card list decides which card is preselected, what the picker offers, or whether a bind-card
 * dialog ends the screen. The exchange button checks card, amount and balance before posting a
 * withdraw request that closes the screen on success. mTotalJD, mSelectedBank and mListBank are
 * shared between the network callbacks and the click handlers.
 */
package com.lanrodex.business.unionbusiness;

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
import com.android.library.util.ToastUtil;
import com.android.library.view.NormalDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.mine.AddOwnerBankCardActivity;
import com.lanrodex.business.util.ListSelectView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExchangeJdActivity extends BaseActivity {
    @ViewInject(R.id.et_input_money)
    EditText mEtMoney;
    @ViewInject(R.id.bank_card_info)
    TextView mTvBankInfo;
    @ViewInject(R.id.jd_total)
    TextView mTvTotal;

    /**
     * Balance from the last successful GetAccountInfo response. It stays 0 until that response
     * arrives; meanwhile the "all" button refuses, and any amount above 0 is rejected as
     * insufficient.
     */
    private int mTotalJD;
    /**
     * Card the withdraw request uses. It is null until the list response preselects a card or the
     * user picks one, and the exchange button refuses while it is null.
     */
    private BankCardBean mSelectedBank;
    /**
     * Cards with Status 2 that the picker offers. It is null before the list loads and stays empty
     * in the single-card shortcut.
     */
    List<BankCardBean> mListBank;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setTitle("兑换");
        addView(R.layout.activity_exchangejd);
        // This text holds only until getBalance replaces it with the server's Jd value.
        mTvTotal.setText("可兑换金豆：" + Constant.mineBean.Lir + "枚");
        getBalance();
        getBankList();
    }

    private void getBalance() {
        showProgress(false, false);
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/OrgAccount/GetAccountInfo", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                mTotalJD = response.optInt("Jd");
                mTvTotal.setText("可兑换金豆：" + mTotalJD + "枚");
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getBalance();
                    }
                });
            }
        });
    }

    private void getBankList() {
        showProgress(false);
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/OrgBank/GetBankAccountList", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // A null body or a missing Data array returns after closing progress, leaving no
                // card selected and showing no bind dialog.
                if (response == null || response.optJSONArray("Data") == null) {
                    return;
                } else {
                    Gson gson = new Gson();
                    List<BankCardBean> listBank = gson.fromJson(response.optJSONArray("Data").toString(), new TypeToken<List<BankCardBean>>() {
                    }.getType());
                    if (listBank == null || listBank.size() == 0) {
                        showBankEmpty();
                    } else {
                        mListBank = new ArrayList<>();
                        // Single-card shortcut: the card is selected directly but never added to
                        // mListBank, so the picker in showBankSelect offers nothing. A single card
                        // with another Status falls through to the loop, is skipped, and ends in
                        // showBankEmpty.
                        if (listBank.size() == 1 && listBank.get(0).Status == 2) {
                            mSelectedBank = listBank.get(0);
                            // BankNo needs at least 4 characters. It shows the last four:
                            // "123456789" gives "6789".
                            mTvBankInfo.setText(mSelectedBank.BankName + "(" + mSelectedBank.BankNo.substring(mSelectedBank.BankNo.length() - 4) + ")");
                        } else {
                            // Only Status 2 cards are kept. If several have IsDefault 1, the last
                            // one in response order ends up selected and shown.
                            for (BankCardBean card : listBank) {
                                if (card.Status == 2) {
                                    mListBank.add(card);
                                    if (card.IsDefault == 1) {
                                        mSelectedBank = card;
                                        mTvBankInfo.setText(card.BankName + "(" + card.BankNo.substring(card.BankNo.length() - 4) + ")");
                                    }
                                }
                            }
                            // Usable cards with none default are left to the card picker.
                            if (mListBank.size() == 0) {
                                showBankEmpty();
                            }
                        }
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

    /**
     * The dialog cannot be cancelled, so the user must choose. Both buttons dismiss it and finish
     * this screen; binding first opens AddOwnerBankCardActivity.
     */
    private void showBankEmpty() {
        final NormalDialog dialog = new NormalDialog(this, "您没有绑定银行卡，是否立即绑定？", "提示");
        dialog.setCancellable(false);
        dialog.setPositiveButton(R.string.bind_now, new NormalDialog.DialogOnClickListener() {

            @Override
            public void onClick() {
                dialog.dismiss();
                startActivity(new Intent(mContext, AddOwnerBankCardActivity.class));
                finish();
            }
        });
        dialog.setNegativeButton(R.string.later, new NormalDialog.DialogOnClickListener() {

            @Override
            public void onClick() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @OnClick({R.id.bank_card_content, R.id.exchange_total, R.id.btn_exchange})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.bank_card_content:
                showBankSelect();
                break;
            case R.id.exchange_total:   //全部
                if (mTotalJD == 0) {
                    ToastUtil.show(this, "金豆数量不足");
                    return;
                }
                // Fills the input with the whole balance, so a balance of 350 becomes the text
                // "350". The exchange checks still run on it.
                mEtMoney.setText(mTotalJD + "");
                break;
            case R.id.btn_exchange: //兑换
                String money = mEtMoney.getText().toString().trim();
                // Checks run in this order: card, empty input, balance, minimum. With a balance of
                // 300, "500" is rejected as insufficient, "50" as below 100, and "150" goes on to
                // withdraw.
                if (mSelectedBank == null) {
                    ToastUtil.show(this, "请选择银行卡");
                } else if (TextUtils.isEmpty(money)) {
                    ToastUtil.show(this, "请输入兑换金豆数量");
                } else if (Integer.parseInt(money) > mTotalJD) {
                    ToastUtil.show(this, "金豆数量不足");
                } else if (Integer.parseInt(money) < 100) {
                    ToastUtil.show(this, "请输入兑换金豆数量不能小于100");
                } else {
                    withdraw(Integer.parseInt(money));
                }
                break;
        }
    }

    private void showBankSelect() {
        // No picker opens when the list is empty or not yet loaded. Picker positions match
        // mListBank indexes because the names are copied in the same order.
        if (mListBank == null || mListBank.size() <= 0) {
            return;
        }
        String select[] = new String[mListBank.size()];
        for (int i = 0; i < mListBank.size(); i++) {
            select[i] = mListBank.get(i).BankName;
        }
        ListSelectView listSelectView = new ListSelectView(this, select);
        listSelectView.setOnSelectedListener(new ListSelectView.OnSelectedListener() {
            @Override
            public void onSelected(int position, String value) {
                mSelectedBank = mListBank.get(position);
                mTvBankInfo.setText(mSelectedBank.BankName + "(" + mSelectedBank.BankNo.substring(mSelectedBank.BankNo.length() - 4) + ")");
            }
        });
        listSelectView.show();
    }

    private void withdraw(int money) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        // Count is the bean amount already checked against the balance and the minimum of 100;
        // CardId comes from the selected card.
        params.put("Count", money);
        params.put("CardId", mSelectedBank.CardId);
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/MerchantAccount/ApplyWithdraw", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Success closes the screen without refreshing the balance. Failure only closes
                // the dialog and leaves the input for another try.
                closeProgressDialog();
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }
}
