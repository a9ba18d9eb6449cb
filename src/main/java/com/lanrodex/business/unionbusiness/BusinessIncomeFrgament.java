/*
 * Shows the merchant's income summary. onCreateView inflates the layout, injects views, hides the
 * points section when Constant.mineBean.LirFlag is 0, and starts getIncome. The response is parsed
 * by Gson into a BusinessIncomeBean, whose Amount setView shows with two decimals. Tapping the
 * points or sales section opens CreditCastActivity or DataAnalysisActivity for a result, and any
 * RESULT_OK return loads the income again.
 */
package com.lanrodex.business.unionbusiness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.library.base.BaseFragment;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.inject.ViewUtils;
import com.android.library.util.NumberUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.income.DataAnalysisActivity;
import com.lanrodex.business.mine.CreditCastActivity;

import org.json.JSONObject;

public class BusinessIncomeFrgament extends BaseFragment {

    @ViewInject(R.id.total_sales)
    TextView mTvTotal;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout params are dropped; the next lines set
        // match-parent params in code.
        View view = inflater.inflate(R.layout.layout_business_income, null);
        ViewUtils.inject(this, view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        // Constant.mineBean must already be set when the view is created, since LirFlag is read
        // without a null check.
        if (Constant.mineBean.LirFlag == 0) {
            view.findViewById(R.id.point_content).setVisibility(View.GONE);
            view.findViewById(R.id.line1).setVisibility(View.GONE);
            view.findViewById(R.id.point_des).setVisibility(View.GONE);
        }
        // Income is requested each time the view is created; a failure leaves the total unchanged.
        getIncome();
        return view;
    }

    private void getIncome() {
        HttpUtil.getInstance()
                .get(mContext, "https://api.merchant.example/api/MerchantIncome/GetIndex", new RequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        BusinessIncomeBean bean = new Gson().fromJson(response.toString(), new TypeToken<BusinessIncomeBean>() {}.getType());
                        setView(bean);
                    }

                    @Override
                    public void onFailed(int errorcode, Throwable throwable, JSONObject response) {

                    }
                });
    }

    private void setView(BusinessIncomeBean businessIncomeBean) {
        // The response can arrive after the fragment is detached, so the view is updated only
        // while it is added.
        if (isAdded()) {
            // Only Amount is shown, with two decimals; Jd and Yb are not read here.
            mTvTotal.setText(NumberUtil.formatTwo(businessIncomeBean.Amount));
        }
    }

    @OnClick({R.id.point_content, R.id.sales_content})
    private void onClick(View view) {
        // Stays null for any other view id, so nothing is started.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.point_content:
                intent = new Intent(mContext, CreditCastActivity.class);
                // The isBusiness flag is set on the intent for CreditCastActivity.
                intent.putExtra("isBusiness", true);
                break;
            case R.id.sales_content:
                intent = new Intent(mContext, DataAnalysisActivity.class);
                intent.putExtra(DataAnalysisActivity.TURNOVER_TYPE, DataAnalysisActivity.TYPE_BUSINESS_SALES);
                break;
        }
        if (intent != null) {
            startActivityForResult(intent, 200);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not request code 200, so any OK result reloads the
        // income.
        if (resultCode == Activity.RESULT_OK) {
            getIncome();
        }
    }
}
