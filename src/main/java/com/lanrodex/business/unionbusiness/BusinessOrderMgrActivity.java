/*
 * Lists the merchant's orders through BaseListActivity. A 时间 (time) button on the title bar opens
 * a day picker. The picked date becomes a SearchDate parameter passed to mAdapter.setRequestParam.
 * Before any pick, getRequestParam returns null, so the first request carries no parameters. Each
 * row shows the buyer, the order kind and code, and the amount with its payment status.
 */
package com.lanrodex.business.unionbusiness;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.library.base.BaseListActivity;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.util.NumberUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.util.DayPicker;

import java.util.Calendar;
import java.util.List;

public class BusinessOrderMgrActivity extends BaseListActivity<BusinessOrderBean> {
    /**
     * right_content is the title-bar area labelled by setRightTxt in getItemLayout.
     */
    @OnClick({R.id.right_content})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_content:
                showDayPicker();
                break;
        }
    }

    private void showDayPicker() {
        DayPicker.showDayPicker(this, new DayPicker.OnDayPickerListener() {
            @Override
            public void onResult(int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                // The picker's month is 1-based, while Calendar.MONTH is 0-based. Example: month
                // 3, day 5 sets index 2, which gives the fifth of March. The time of day stays
                // current, but only the date part is formatted.
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                RequestParams params = new RequestParams();
                params.put("SearchDate", NumberUtil.timeFormat("yyyy-MM-dd", calendar.getTimeInMillis()));
                // A new pick replaces the parameters with only SearchDate.
                mAdapter.setRequestParam(params);
            }
        });

    }

    @Override
    public int getItemLayout() {
        setTitle("我的订单");
        setRightTxt("时间");
        return R.layout.layout_sales_item;
    }

    @Override
    public void getHolderView(BaseViewHolder holder, BusinessOrderBean item) {
        // The first column stacks name, phone and order date on three lines.
        holder.setText(R.id.first_text, item.UserName + "\n" + item.Phone + "\n" + NumberUtil.formatDate(item.OrderTime, "yyyy-MM-dd"));
        // OrderType 1 shows 用户付款 (user paid). Any other value shows 商家录单 (merchant-entered).
        holder.setText(R.id.second_text, (item.OrderType == 1 ? "用户付款" : "商家录单") + "\n" + item.OrderCode);
        TextView thirdText = holder.getView(R.id.third_text);
        // The amount is formatted with NumberUtil.formatTwo. PayStatus 1 shows 支付成功 and any other
        // value 支付失败. Both go into an HTML string resource that is rendered with Html.fromHtml.
        thirdText.setText(Html.fromHtml(getString(R.string.order_money_status, NumberUtil.formatTwo(item.OrderAmount), item.PayStatus == 1 ? "支付成功" : "支付失败")));
    }

    @Override
    public RequestParams getRequestParam() {
        return null;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.merchant-platform.example/api/MerchantOrder/GetOrderList";
    }

    @Override
    public List<BusinessOrderBean> onReponseSuccess(String list, String response) {
        return new Gson().fromJson(list, new TypeToken<List<BusinessOrderBean>>() {
        }.getType());
    }


}
