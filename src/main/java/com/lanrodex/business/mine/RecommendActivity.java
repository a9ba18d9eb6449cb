/*
 * Builds the referral screen. A grid of income menu items is built from local resources, and the
 * user's QR code and referrer come from the referrer info request. Tapping the referrer field
 * opens EditRecommendActivity for a result, and the "recommend" string it returns replaces the
 * field text. The share button fetches share content and passes it to ShareUtil, and the title
 * bar's right button opens the referral record tabs.
 */
package com.lanrodex.business.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.base.BaseListAdapter;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.view.MixGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.WriterException;
import com.lanrodex.business.R;
import com.lanrodex.business.share.ShareBean;
import com.lanrodex.business.share.ShareUtil;
import com.lanrodex.business.zxing.ZXingUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecommendActivity extends BaseActivity {

    @ViewInject(R.id.recommend_account)
    TextView mTvAccount;
    @ViewInject(R.id.recommend_qr)
    ImageView mRecommendImage;
    @ViewInject(R.id.income_grid)
    MixGridView mGvIncome;

    @Override
    public void addViewIntoContent(Bundle bundle) {
        // The layout is added before setIncomes and getInfo, which both use views declared in it.
        setTitle("我要推荐");
        setRightTxt("推荐记录");
        addView(R.layout.activity_recommend);

        setIncomes();
        getInfo();
    }

    private void setIncomes(){
        String[] income = getResources().getStringArray(R.array.income_txts);
        // The six drawables are paired with income_txts by index. If the string array had more
        // than six entries, the loop would throw ArrayIndexOutOfBoundsException; with fewer, the
        // extra drawables are never used.
        int[] incomeDrawable = new int[]{R.drawable.icon_income1, R.drawable.icon_income2, R.drawable.icon_income3, R.drawable.icon_income4, R.drawable.icon_income5, R.drawable.icon_income6};
        List<IncomeMenuBean> list = new ArrayList<>();
        for (int i = 0;i < income.length;i++){
            IncomeMenuBean bean = new IncomeMenuBean();
            bean.res = incomeDrawable[i];
            bean.text = income[i];
            list.add(bean);
        }
        mGvIncome.setAdapter(new BaseListAdapter<IncomeMenuBean>(this,list, R.layout.layout_income_menu) {
            @Override
            public void getView(BaseViewHolder holder, IncomeMenuBean bean) {
                holder.setText(R.id.menu_name,bean.text);
                holder.setImageView(R.id.menu_image,bean.res);
            }
        });
    }

    /**
     * The whole response object is parsed as a RecommendBean. On failure the failed view's click
     * handler calls getInfo again, so a retry repeats the full load with its progress view.
     */
    private void getInfo() {
        showProgress(false, false);
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/UserInfo/GetMyReferrer", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                RecommendBean bean = new Gson().fromJson(response.toString(), new TypeToken<RecommendBean>() {
                }.getType());
                setView(bean);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getInfo();
                    }
                });
            }
        });
    }

    private void setView(RecommendBean bean) {
        if (bean != null) {
            try {
                // The QR code is rendered at 300 by 300 from QrCodeData. A WriterException is only
                // printed, leaving the image empty while the referrer text below is still applied.
                mRecommendImage.setImageBitmap(ZXingUtil.create2DCode(bean.QrCodeData, 300, 300));
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // If a referrer exists, it is shown and the field is disabled so it no longer opens
            // the editor. If there is none and IsReferrer is false, a time-limit message is shown
            // instead. Otherwise the field stays enabled for the user to fill in.
            if (!TextUtils.isEmpty(bean.Referrer)) {
                mTvAccount.setEnabled(false);
                mTvAccount.setText(bean.Referrer);
            }else if (!bean.IsReferrer){
                mTvAccount.setText("超过时效，无法填写");
                mTvAccount.setEnabled(false);
            }
        }
    }

    /**
     * One handler serves the referrer field, the share button and the title's right area, chosen
     * by view id.
     */
    @OnClick({R.id.recommend_account, R.id.btn_share,R.id.right_content})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recommend_account:
                startActivityForResult(new Intent(this, EditRecommendActivity.class), 1000);
                break;
            case R.id.btn_share:
                getShareContent();
                break;
            case R.id.right_content:
                startActivity(new Intent(this, RecommendRecordActivity.class));
                break;
        }

    }

    private void getShareContent() {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        // A fixed Key is sent to pick the share content; the response is parsed into a ShareBean.
        params.put("Key", "6ed068d179bd43eeb55859eb971a0db2");
        HttpUtil.getInstance().get(mContext, "https://api.shop.example/api/Share/GetShare", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                ShareBean bean = new Gson().fromJson(response.toString(), new TypeToken<ShareBean>() {
                }.getType());
                ShareUtil.share(mContext, bean);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; the only screen this activity starts for a result is
        // the referrer editor (1000).
        if (resultCode == Activity.RESULT_OK && data != null) {
            mTvAccount.setText(data.getStringExtra("recommend"));
        }
    }
}
