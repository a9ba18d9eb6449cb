/*
 * Shows a list of cash records with the current balance in a header, built on BaseListActivity's
 * callbacks. getHeader inflates the header, getRequestUrl names the endpoint, onReponseSuccess
 * parses each response and getHolderView fills each row. mMoney is assigned only in getHeader, so
 * the response handler relies on the header having been created first.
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCashActivity extends BaseListActivity<CashBean> {
    @Override
    public View getHeader() {
        setTitle("我的现金");
        View headerView = getLayoutInflater().inflate(R.layout.layout_cash_header, null);
        mMoney = (TextView) headerView.findViewById(R.id.tv_money);
        return headerView;
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_sales_item;
    }

    TextView mMoney;

    @Override
    public void getHolderView(BaseViewHolder helper, CashBean item) {
        // The first cell stacks the record type above its date, split by a newline.
        helper.setText(R.id.first_text, item.Type + "\n" + NumberUtil.formatDate(item.Time, "yyyy-MM-dd"));
        helper.setText(R.id.second_text, item.Name);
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
        return "https://api.shop.example/api/OrgIncome/GetCashRecordList";
    }

    @Override
    public List<CashBean> onReponseSuccess(String list, String data) {
        try {
            JSONObject json = new JSONObject(data);
            // The balance is updated only when ExtraData exists and has entries. If data is not
            // valid JSON, the exception is logged and the list is still parsed.
            if (json.optJSONObject("ExtraData") != null && json.optJSONObject("ExtraData").length() > 0) {
                mMoney.setText(NumberUtil.formatTwo(json.optJSONObject("ExtraData").optDouble("Balance")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Gson().fromJson(list, new TypeToken<List<CashBean>>() {
        }.getType());
    }
}
