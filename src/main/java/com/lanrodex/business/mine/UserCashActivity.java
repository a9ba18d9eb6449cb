/*
 * Shows the user's cash balance and two reward totals fetched from the server, and sends taps to
 * the withdrawal, reward list, cash detail and explanation screens. getCash runs when the screen
 * opens and again whenever a launched screen returns RESULT_OK. That same return sets isChanged,
 * so onBack reports RESULT_OK to whoever opened this screen and it can refresh too.
 */
package com.lanrodex.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NumberUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.WebViewActivity;

import org.json.JSONObject;


/**
 * 我的现金界面
 */
public class UserCashActivity extends BaseActivity {

    @ViewInject(R.id.cash_remain)
    TextView mTvRemainCash;
    @ViewInject(R.id.recommend_reward)
    TextView mTvRecommend;
    @ViewInject(R.id.consume_reward)
    TextView mTvConsume;

    /**
     * Stays false until a child screen returns RESULT_OK. Once set it is never cleared, so onBack
     * reports a change even if later reloads show the same figures.
     */
    private boolean isChanged = false; //刷新上一个界面的标识
    /**
     * Last balance received from the server, 0 until the first load succeeds; it is passed to the
     * withdrawal screen as "total".
     */
    private double remainMoney = 0;

    @Override
    public void addViewIntoContent(Bundle bundle) {
        setTitle("我的现金");
        setRightTxt("说明");
        addView(R.layout.activity_user_cash);
        getCash();
    }

    /**
     * 获取用户的现金信息
     */
    private void getCash(){
        showProgress(false, false);
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/UserIncome/GetCash", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // Remain is also copied into remainMoney, so the withdrawal screen gets the raw
                // number rather than the formatted text shown here.
                CashDetailBean bean = new Gson().fromJson(response.toString(), new TypeToken<CashDetailBean>() {}.getType());
                remainMoney = bean.Remain;
                mTvRemainCash.setText(NumberUtil.formatTwo(bean.Remain));
                mTvConsume.setText("¥ "+NumberUtil.formatTwo(bean.RebateAmount));
                mTvRecommend.setText("¥ "+NumberUtil.formatTwo(bean.ExpandAmount));
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                // A failed load shows the failure view, and tapping it calls getCash again, so the
                // request can be retried any number of times.
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getCash();
                    }
                });
            }
        });
    }

    @OnClick({R.id.btn_apply_cash,R.id.consume_reward_content,R.id.recommend_reward_content,R.id.cash_detail,R.id.right_content})
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()){
            case R.id.btn_apply_cash:
                intent = new Intent(this, ApplyCashActivity.class);
                intent.putExtra("isCash",true);
                intent.putExtra("total",remainMoney);
                break;
            case R.id.consume_reward_content:
                intent = new Intent(this,ConsumeRewardActivity.class);
                break;
            case R.id.recommend_reward_content:
                intent = new Intent(this,RecommendRewardActivity.class);
                break;
            case R.id.cash_detail:
                intent = new Intent(this,CashDetailListActivity.class);
                break;
            case R.id.right_content:
                intent = new Intent(this, WebViewActivity.class);
                // The right_content entry opens the web view with a fixed content code and no
                // other extras.
                intent.putExtra(WebViewActivity.CONTENT_CODE, "869decb50ff541e8a4facf8c37e69084");
                break;
        }

        // Every destination uses request code 1000, and onActivityResult ignores the code, so
        // RESULT_OK from any of them triggers a reload.
        if(intent!=null)
            startActivityForResult(intent,1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode){
            isChanged = true;
            getCash();
        }
    }

    @Override
    public boolean onBack() {
        if (isChanged){
            setResult(RESULT_OK);
        }
        return super.onBack();
    }
}
