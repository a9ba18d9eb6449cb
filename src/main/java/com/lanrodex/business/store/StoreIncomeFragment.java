/*
 * Shows the shop's income summary and opens the data analysis screen for one of four report types.
 * onCreateView inflates and injects the views, then requests the totals once. A card tap sends the
 * matching type constant under TURNOVER_TYPE.
 */
package com.lanrodex.business.store;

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
import com.lanrodex.business.R;
import com.lanrodex.business.income.DataAnalysisActivity;

import org.json.JSONObject;

/**
 * 描述：小铺收益报表
 */
public class StoreIncomeFragment extends BaseFragment {

    @ViewInject(R.id.total_sales)
    TextView mTvTotalSales;
    @ViewInject(R.id.total_income)
    TextView mTvTotalIncome;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is given MATCH_PARENT layout params as LinearLayout params, since it
        // is inflated without a parent.
        View view = inflater.inflate(R.layout.layout_fragment_income, null);
        ViewUtils.inject(this, view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        getIncome();
        return view;
    }

    /**
     * 获取数据
     */
    private void getIncome() {
        HttpUtil.getInstance().get(mContext, "https://api.shop.example/api/OrgIncome/GetIndex", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                // Skips the update when the response arrives after the fragment is no longer
                // added, because then its views should not be changed.
                if (!isAdded())
                    return;
                // optDouble returns NaN when the key is missing, and that NaN is passed on to
                // formatTwo.
                mTvTotalSales.setText(NumberUtil.formatTwo(jsonObject.optDouble("TotalAmount")));
                mTvTotalIncome.setText("累计收益  ¥ " + NumberUtil.formatTwo(jsonObject.optDouble("TotalIncome")));
            }

            // On failure nothing is shown, and the text views keep their layout text.
            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject jsonObject) {

            }
        });
    }

    @OnClick({R.id.store_content, R.id.business_content, R.id.store_profit_content, R.id.business_profit_content})
    protected void onClick(View view) {
        Intent intent = new Intent(mContext, DataAnalysisActivity.class);
        // Each of the four cards maps to one report type; the analysis screen reads it from the
        // TURNOVER_TYPE extra.
        switch (view.getId()) {
            case R.id.store_content:
                intent.putExtra(DataAnalysisActivity.TURNOVER_TYPE, DataAnalysisActivity.TYPE_STORE);
                break;
            case R.id.business_content:
                intent.putExtra(DataAnalysisActivity.TURNOVER_TYPE, DataAnalysisActivity.TYPE_BUSINESS);
                break;
            case R.id.store_profit_content:
                intent.putExtra(DataAnalysisActivity.TURNOVER_TYPE, DataAnalysisActivity.TYPE_STORE_PROFIT);
                break;
            case R.id.business_profit_content:
                intent.putExtra(DataAnalysisActivity.TURNOVER_TYPE, DataAnalysisActivity.TYPE_BUSINESS_PROFIT);
                break;
        }
        if (intent != null)
            startActivity(intent);
    }
}
