/*
 * Shows referral totals for one audience chosen by mType. The heading is set from the type, then
 * the info request sends Type and reads a Data array of per-level entries whose Count and Internal
 * values fill three level rows. The button opens RecommendListActivity, preselecting its second
 * tab for type 2. mType must be set before onCreateView, because both the heading and the request
 * read it there.
 */
package com.lanrodex.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.base.BaseFragment;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.inject.ViewUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;

import java.util.List;

import org.json.JSONObject;

public class RecommendFragment extends BaseFragment {

    @ViewInject(R.id.name_type)
    TextView mTypeName;
    @ViewInject(R.id.one_number)
    TextView mOneNumber;
    @ViewInject(R.id.two_number)
    TextView mTwoNumber;
    @ViewInject(R.id.third_number)
    TextView mThirdNumber;
    @ViewInject(R.id.one_score)
    TextView mOneScore;
    @ViewInject(R.id.two_score)
    TextView mTwoScore;
    @ViewInject(R.id.third_score)
    TextView mThirdScore;
    @ViewInject(R.id.recommend_number)
    TextView mDrectNumber;

    /**
     * 2 selects the merchants heading and list tab. Any other value, including the default 0, gets
     * the consumers heading but is still sent as is.
     */
    int mType;

    public void setType(Integer type){
        mType = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recommend_record, null);
        // Annotated fields are bound against the inflated view here, before the heading and the
        // request use them.
        ViewUtils.inject(this,view);

        if (mType == 2){
            mTypeName.setText("我直接推荐的商家");
        }else {
            mTypeName.setText("我直接推荐的消费者");
        }

        getTotal();
        return view;
    }

    @OnClick(R.id.recommend_get)
    public void onClick(View view){
        Intent intent = new Intent(mContext,RecommendListActivity.class);
        if (mType == 2) {
            // Only type 2 passes a position. Otherwise RecommendListActivity falls back to its
            // default of 0 and opens the first tab.
            intent.putExtra("position", 1);
        }
        startActivity(intent);
    }

    /**
     * Progress and the failed view go through the host activity. The failed view's retry calls
     * getTotal again with the same mType.
     */
    private void getTotal(){
        ((BaseActivity)mContext).showProgress(false,false);
        RequestParams params = new RequestParams();
        params.put("Type",mType);
        HttpUtil.getInstance().get(mContext, "https://api.shop.example/api/UserInfo/GetRecommandInfo", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                ((BaseActivity)mContext).closeProgress();
                // Only the "Data" array of the response is parsed, into LeaveRecommendBean
                // entries.
                List<LeaveRecommendBean> list = new Gson().fromJson(response.optJSONArray("Data").toString(),new TypeToken<List<LeaveRecommendBean>>(){}.getType());
                setView(list);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                ((BaseActivity)mContext).showFailedView(new BaseActivity.OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getTotal();
                    }
                });
            }
        });
    }

    /**
     * Level 1 fills the first row and also the direct-referral count. Levels 2 and 3 fill their
     * own rows, and other levels are ignored. A missing level keeps its earlier text, and a
     * repeated level ends with the last entry. For example, [{Level:1,Count:4,Internal:20}] sets
     * one_number and recommend_number to "4" and one_score to "20".
     */
    private void setView(List<LeaveRecommendBean> list){
        for (LeaveRecommendBean bean:list){
            switch (bean.Level){
                case 1:
                    mOneNumber.setText(String.valueOf(bean.Count));
                    mOneScore.setText(String.valueOf(bean.Internal));
                    mDrectNumber.setText(String.valueOf(bean.Count));
                    break;
                case 2:
                    mTwoNumber.setText(String.valueOf(bean.Count));
                    mTwoScore.setText(String.valueOf(bean.Internal));
                    break;
                case 3:
                    mThirdNumber.setText(String.valueOf(bean.Count));
                    mThirdScore.setText(String.valueOf(bean.Internal));
                    break;
            }
        }
    }
}
