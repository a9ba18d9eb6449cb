/*
 * Lists income records and shows two totals in a shared sales header relabelled for income.
 * Constant.mineBean.OrgType decides both the endpoint and the row format, so it must be set before
 * this screen requests data or draws rows. Each response carries the rows in list and the totals
 * under ExtraData in data. The header views are assigned only in getHeader, which must run before
 * onReponseSuccess.
 */
package com.lanrodex.business.mine;

import android.view.View;
import android.widget.TextView;

import com.android.library.base.BaseListActivity;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.RequestParams;
import com.android.library.util.NumberUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.Constant;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIncomeActivity extends BaseListActivity<IncomeBean> {
    TextView mTvTodayTotal;
    TextView mTvTotal;
    TextView mTvTotalName;
    TextView mTvTodayName;

    @Override
    public View getHeader() {
        setTitle("我的收入");
        View headerView = getLayoutInflater().inflate(R.layout.layout_sales_header, null);
        mTvTodayTotal = (TextView) headerView.findViewById(R.id.today_sales);
        mTvTotal = (TextView) headerView.findViewById(R.id.total_sales);
        mTvTotalName = (TextView) headerView.findViewById(R.id.total_name);
        mTvTodayName = (TextView) headerView.findViewById(R.id.today_name);
        mTvTotalName.setText("总收入（元）");
        mTvTodayName.setText("未到账（元）");
        return headerView;
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_sales_item;
    }

    @Override
    public void getHolderView(BaseViewHolder helper, IncomeBean item) {
        // With OrgType 1 the first cell shows only the date; any other value adds the record Type
        // above it.
        if (Constant.mineBean.OrgType == 1) {
            helper.setText(R.id.first_text, NumberUtil.formatDate(item.Time, "yyyy-MM-dd"));
        } else {
            helper.setText(R.id.first_text, item.Type + "\n" + NumberUtil.formatDate(item.Time, "yyyy-MM-dd"));

        }
        // The concatenation binds only to the else branch. Status 1 shows the not-credited label
        // alone, while any other status shows the credited label with Desc on a second line.
        helper.setText(R.id.second_text, item.Status == 1 ? "未到账" : "已到账\n" + item.Desc);
        TextView tv = helper.getView(R.id.third_text);
        tv.setText("¥ " + NumberUtil.formatTwo(item.Amount));
        tv.setTextColor(getResources().getColor(R.color.red));
    }

    @Override
    public RequestParams getRequestParam() {
        return null;
    }

    @Override
    public String getRequestUrl() {
        return Constant.mineBean.OrgType == 1 ? "https://api.shop.example/api/MerchantIncome/GetMyIncomeList"
                : "https://api.shop.example/api/OrgIncome/GetIncomeList";
    }

    @Override
    public List<IncomeBean> onReponseSuccess(String list, String data) {
        try {
            JSONObject obj = new JSONObject(data);
            obj = obj.optJSONObject("ExtraData");
            if (obj != null && obj.length() > 0) {
                // The Comming value fills the view labelled as not yet credited, and Total fills
                // the total income view.
                mTvTodayTotal.setText(NumberUtil.formatTwo(obj.optDouble("Comming")));
                mTvTotal.setText(NumberUtil.formatTwo(obj.optDouble("Total")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Gson().fromJson(list, new TypeToken<List<IncomeBean>>() {
        }.getType());
    }
}
