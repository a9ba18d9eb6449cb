/*
 * Loads the expansion reward list for a single Type and shows each row as a date and an amount.
 * setType has to run before the first request, because mType starts at 0. That value is sent as
 * Type both in the default parameters and in those built by setDate.
 */
package com.lanrodex.business.mine;

import android.text.Html;
import android.widget.TextView;

import com.android.library.base.BaseListFragment;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.RequestParams;
import com.android.library.util.NumberUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;

import java.util.List;

/**
 * 拓展奖励列表
 */
public class RecommendRewardFragment extends BaseListFragment<RecommendRewardBean> {

    int mType;

    public void setType(Integer type){
        mType = type;
    }

    /**
     * Replaces the adapter's parameters with Type plus SearchDate, so a date filter always travels
     * with the current type.
     */
    public void setDate(String date) {
        RequestParams param = new RequestParams();
        param.put("Type", mType);
        param.put("SearchDate", date);
        mAdapter.setRequestParam(param);
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_sales_item;
    }

    @Override
    public void getHolderView(BaseViewHolder holder, RecommendRewardBean bean) {
        holder.setText(R.id.first_text, NumberUtil.formatDate(bean.Time, "yyyy-MM-dd"));
        TextView textView = holder.getView(R.id.third_text);
        // The two-decimal amount is inserted into the money string resource and parsed as HTML, so
        // any markup in that resource is rendered.
        textView.setText(Html.fromHtml(getString(R.string.money, NumberUtil.formatTwo(bean.Count))));
    }

    @Override
    public RequestParams getRequestParam() {
        RequestParams param = new RequestParams();
        param.put("Type", mType);
        return param;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.mall.example/api/UserIncome/GetExpandRewardList";
    }

    @Override
    public List<RecommendRewardBean> onReponseSuccess(String list, String data) {
        // Only the list JSON is parsed into beans; the data argument is ignored.
        return new Gson().fromJson(list, new TypeToken<List<RecommendRewardBean>>(){}.getType());
    }
}
