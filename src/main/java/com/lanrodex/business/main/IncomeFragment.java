/*
 * Shows a merchant's total sales and total income from the income endpoint as soon as the view is
 * created. Tapping one of four summary areas opens DataAnalysisActivity with the matching report
 * type. ViewUtils.inject fills the view fields before the request starts, so the success callback
 * can write into them.
 */
package com.lanrodex.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 收益的fragment
 */
public class IncomeFragment extends BaseFragment {
    @ViewInject(R.id.total_sales)
    TextView mTvTotalSales;
    @ViewInject(R.id.total_income)
    TextView mTvTotalIncome;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_income, null);
        // Injection must run before getIncome, because the response callback writes into
        // mTvTotalSales and mTvTotalIncome.
        ViewUtils.inject(this, view);
        getIncome();
        return view;
    }

    private void getIncome() {
        HttpUtil.getInstance().get(mContext, "https://api.shop.example/api/OrgIncome/GetIndex", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject object) {
                // optDouble returns NaN instead of throwing when a key is missing, and the value
                // still passes through NumberUtil.formatTwo.
                mTvTotalSales.setText(NumberUtil.formatTwo(object.optDouble("TotalAmount")));
                mTvTotalIncome.setText("累计收益  ¥ " + NumberUtil.formatTwo(object.optDouble("TotalIncome")));
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject object) {

            }
        });
    }

    /**
     * Each summary area maps to one report type, passed under DataAnalysisActivity.TURNOVER_TYPE;
     * for example, tapping store_profit_content sends TYPE_STORE_PROFIT.
     */
    @OnClick({R.id.store_content, R.id.business_content, R.id.store_profit_content, R.id.business_profit_content})
    protected void onClick(View view) {
        // The Intent is built before the switch, so each matched id only adds its extra and all
        // cases share one startActivity call.
        Intent intent = new Intent(mContext, DataAnalysisActivity.class);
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

        if (intent != null) {
            startActivity(intent);
        }
    }
}
