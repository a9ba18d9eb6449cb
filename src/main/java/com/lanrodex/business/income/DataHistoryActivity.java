/*
 * Shows a month-by-month history list for one of several turnover, profit or points types, chosen
 * by the launching intent. The type set in onCreate drives every switch below: the title, the
 * header total label, the request URL, the extra Type parameter, the bean class Gson parses into,
 * and how each row is drawn. The header arrows step the shown month back or forward and give new
 * parameters to the adapter. Each response fills the list and also sets the month total from its
 * ExtraData block. Parsing and row binding must agree on the bean class for each type, or the
 * casts in getHolderView fail.
 */
package com.lanrodex.business.income;

import static com.lanrodex.business.income.DataAnalysisActivity.TURNOVER_TYPE;
import static com.lanrodex.business.income.DataAnalysisActivity.TYPE_BUSINESS;
import static com.lanrodex.business.income.DataAnalysisActivity.TYPE_BUSINESS_INTEGRAL_CASH;
import static com.lanrodex.business.income.DataAnalysisActivity.TYPE_BUSINESS_INTEGRAL_INCOME;
import static com.lanrodex.business.income.DataAnalysisActivity.TYPE_BUSINESS_PROFIT;
import static com.lanrodex.business.income.DataAnalysisActivity.TYPE_BUSINESS_SALES;
import static com.lanrodex.business.income.DataAnalysisActivity.TYPE_STORE;
import static com.lanrodex.business.income.DataAnalysisActivity.TYPE_STORE_PROFIT;
import static com.lanrodex.business.income.DataAnalysisActivity.TYPE_USER_INTEGRAL_CASH;
import static com.lanrodex.business.income.DataAnalysisActivity.TYPE_USER_INTEGRAL_INCOME;
import static com.lanrodex.business.income.DataAnalysisActivity.TYPE_USER_INTEGRAL_RECAST;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.library.base.BaseListActivity;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.RequestParams;
import com.android.library.util.NormalUtil;
import com.android.library.util.NumberUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.mine.CreditPointBean;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataHistoryActivity extends BaseListActivity {

    /**
     * Header views from getHeader. mTvData shows the month total. mTvTime holds the shown month as
     * yyyy-MM and is read back as the source of truth when stepping months.
     */
    TextView mTvData, mTvTime;
    /**
     * Selects which history is shown; falls back to TYPE_STORE when the intent carries no type.
     */
    int mType = TYPE_STORE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so overrides run during base setup switch on the intent's
        // type rather than the default.
        mType = getIntent().getIntExtra(TURNOVER_TYPE, TYPE_STORE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        super.addViewIntoContent(savedInstanceState);
        // Starts the header total at zero until a response supplies ExtraData.
        setMoney(0);
        // Income and cash share one title across the user and merchant variants; an unlisted type
        // keeps the default title.
        switch (mType) {
            case TYPE_STORE:
                setTitle("专卖店历史营业额");
                break;
            case TYPE_BUSINESS:
                setTitle("联盟商家历史营业额");
                break;
            case TYPE_STORE_PROFIT:
                setTitle("专卖店历史分润");
                break;
            case TYPE_BUSINESS_PROFIT:
                setTitle("联盟商家历史分润");
                break;
            case TYPE_BUSINESS_SALES:
                setTitle("历史营业额");
                break;
            case TYPE_USER_INTEGRAL_INCOME:
            case TYPE_BUSINESS_INTEGRAL_INCOME:
                setTitle("积分到账");
                break;
            case TYPE_USER_INTEGRAL_CASH:
            case TYPE_BUSINESS_INTEGRAL_CASH:
                setTitle("积分提现");
                break;
            case TYPE_USER_INTEGRAL_RECAST:
                setTitle("复消积分");
                break;
        }
    }

    @Override
    public View getHeader() {
        View view = getLayoutInflater().inflate(R.layout.layout_data_history_header, null);
        mTvData = (TextView) view.findViewById(R.id.text_data);
        mTvTime = (TextView) view.findViewById(R.id.text_time);
        // Previous month: parses the shown month, steps back one, and reloads with new parameters.
        view.findViewById(R.id.image_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                try {
                    // If the text fails to parse, the calendar stays on the current date, so the
                    // step is taken from today's month.
                    Date date = NormalUtil.stringToDate(mTvTime.getText().toString(), "yyyy-MM");
                    cal.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Calendar.add rolls the year, so January steps back to December of the previous
                // year. The day is then pinned to 1, so SearchMonth is always the first of a
                // month.
                cal.add(Calendar.MONTH, -1);
                cal.set(Calendar.DATE, 1);
                // A fresh parameter set replaces the previous one; its Type mapping must match the
                // one in getRequestParam.
                RequestParams param = new RequestParams();
                param.put("SearchMonth", NumberUtil.timeFormat("yyyy-MM-dd", cal.getTimeInMillis()));
                switch (mType) {
                    case TYPE_USER_INTEGRAL_INCOME:
                    case TYPE_BUSINESS_INTEGRAL_INCOME:
                        param.put("Type", 1);
                        break;
                    case TYPE_USER_INTEGRAL_CASH:
                    case TYPE_BUSINESS_INTEGRAL_CASH:
                        param.put("Type", 2);
                        break;
                    case TYPE_USER_INTEGRAL_RECAST:
                        param.put("Type", 3);
                        break;
                }
                // Header month and total are reset before the new request, so the previous month's
                // total is not shown against the new month.
                mTvTime.setText(NumberUtil.timeFormat("yyyy-MM", cal.getTimeInMillis()));
                setMoney(0);
                // Only the adapter receives these params; getRequestParam still builds the current
                // month's.
                mAdapter.setRequestParam(param);
            }
        });
        // Next month: the same steps as the previous-month handler with a +1 step, so December
        // rolls to January of the next year. No upper bound is checked, so future months can be
        // requested.
        view.findViewById(R.id.image_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                try {
                    Date date = NormalUtil.stringToDate(mTvTime.getText().toString(), "yyyy-MM");
                    cal.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                cal.add(Calendar.MONTH, 1);
                cal.set(Calendar.DATE, 1);
                RequestParams param = new RequestParams();
                param.put("SearchMonth", NumberUtil.timeFormat("yyyy-MM-dd", cal.getTimeInMillis()));
                switch (mType) {
                    case TYPE_USER_INTEGRAL_INCOME:
                    case TYPE_BUSINESS_INTEGRAL_INCOME:
                        param.put("Type", 1);
                        break;
                    case TYPE_USER_INTEGRAL_CASH:
                    case TYPE_BUSINESS_INTEGRAL_CASH:
                        param.put("Type", 2);
                        break;
                    case TYPE_USER_INTEGRAL_RECAST:
                        param.put("Type", 3);
                        break;
                }
                mTvTime.setText(NumberUtil.timeFormat("yyyy-MM", cal.getTimeInMillis()));
                setMoney(0);
                mAdapter.setRequestParam(param);
            }
        });
        return view;
    }

    /**
     * Formats the header total with a label and unit per type. Turnover and profit types get a
     * currency-sign prefix; points types get a points suffix. Unlisted types leave the text
     * unchanged.
     */
    private void setMoney(double money) {
        switch (mType) {
            case TYPE_STORE:
            case TYPE_BUSINESS:
            case TYPE_BUSINESS_SALES:
                mTvData.setText("营业额  ¥ " + NumberUtil.formatTwo(money));
                break;
            case TYPE_STORE_PROFIT:
            case TYPE_BUSINESS_PROFIT:
                mTvData.setText("分润  ¥ " + NumberUtil.formatTwo(money));
                break;
            case TYPE_USER_INTEGRAL_INCOME:
            case TYPE_BUSINESS_INTEGRAL_INCOME:
                mTvData.setText("当月到账 " + NumberUtil.formatTwo(money) + "积分");
                break;
            case TYPE_USER_INTEGRAL_CASH:
            case TYPE_BUSINESS_INTEGRAL_CASH:
                mTvData.setText("当月提现 " + NumberUtil.formatTwo(money) + "积分");
                break;
            case TYPE_USER_INTEGRAL_RECAST:
                mTvData.setText("当月消费 " + NumberUtil.formatTwo(money) + "积分");
                break;
        }
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_sales_item;
    }

    @Override
    public void getHolderView(BaseViewHolder holder, Object object) {
        TextView moneyView = holder.getView(R.id.third_text);
        // Each branch casts to the bean class that onReponseSuccess parsed for the same type, so
        // the two switches must stay aligned.
        switch (mType) {
            case TYPE_STORE:
                StoreIncomeBean storeIncomeBean = (StoreIncomeBean) object;
                // OrderType 1, 2 and 3 select the pickup, mail or scan label; any other value sets
                // no first text.
                switch (storeIncomeBean.OrderType) {
                    case 1:
                        holder.setText(R.id.first_text, "自提\n" + NumberUtil.formatDate(storeIncomeBean.OrderTime, "yyyy-MM-dd"));
                        break;
                    case 2:
                        holder.setText(R.id.first_text, "邮寄\n" + NumberUtil.formatDate(storeIncomeBean.OrderTime, "yyyy-MM-dd"));
                        break;
                    case 3:
                        holder.setText(R.id.first_text, "扫码\n" + NumberUtil.formatDate(storeIncomeBean.OrderTime, "yyyy-MM-dd"));
                        break;
                }
                holder.setText(R.id.second_text, storeIncomeBean.ProductName + "\nx" + storeIncomeBean.TransQty);
                moneyView.setText(Html.fromHtml(getString(R.string.money, NumberUtil.formatTwo(storeIncomeBean.OrderAmount))));
                break;
            case TYPE_BUSINESS:
                BusinessIncomeBean businessIncomeBean = (BusinessIncomeBean) object;
                // Fee is a fraction shown as a percent by plain concatenation of the double, so
                // 0.5 becomes 50.0%.
                holder.setText(R.id.first_text, "服务费" + businessIncomeBean.Fee * 100 + "%\n" + NumberUtil.formatDate(businessIncomeBean.Date, "yyyy-MM-dd"));
                holder.setText(R.id.second_text, businessIncomeBean.ShopName);
                moneyView.setText(Html.fromHtml(getString(R.string.money, NumberUtil.formatTwo(businessIncomeBean.Amount))));
                break;
            case TYPE_STORE_PROFIT:
                StoreIncomeBean storeProfitBean = (StoreIncomeBean) object;
                switch (storeProfitBean.OrderType) {
                    case 1:
                        holder.setText(R.id.first_text, "自提\n" + NumberUtil.formatDate(storeProfitBean.OrderTime, "yyyy-MM-dd"));
                        break;
                    case 2:
                        holder.setText(R.id.first_text, "邮寄\n" + NumberUtil.formatDate(storeProfitBean.OrderTime, "yyyy-MM-dd"));
                        break;
                    case 3:
                        holder.setText(R.id.first_text, "扫码\n" + NumberUtil.formatDate(storeProfitBean.OrderTime, "yyyy-MM-dd"));
                        break;
                }
                holder.setText(R.id.second_text, storeProfitBean.ProductName + "\nx" + storeProfitBean.TransQty);
                // profit_detail is filled with the order amount followed by the ShopProfit,
                // CaProfit and PaProfit values, each through formatTwo.
                moneyView.setText(Html.fromHtml(getString(R.string.profit_detail, NumberUtil.formatTwo(storeProfitBean.OrderAmount), NumberUtil.formatTwo(storeProfitBean.ShopProfit), NumberUtil.formatTwo(storeProfitBean.CaProfit), NumberUtil.formatTwo(storeProfitBean.PaProfit))));
                break;
            case TYPE_BUSINESS_PROFIT:
                BusinessIncomeBean businessProfitBean = (BusinessIncomeBean) object;
                holder.setText(R.id.first_text, "服务费" + businessProfitBean.Fee * 100 + "%\n" + NumberUtil.formatDate(businessProfitBean.Date, "yyyy-MM-dd"));
                holder.setText(R.id.second_text, businessProfitBean.ShopName);
                moneyView.setText(Html.fromHtml(getString(R.string.profit_detail, NumberUtil.formatTwo(businessProfitBean.Amount), NumberUtil.formatTwo(businessProfitBean.ShopProfit), NumberUtil.formatTwo(businessProfitBean.CaProfit), NumberUtil.formatTwo(businessProfitBean.PaProfit))));
                break;
            case TYPE_BUSINESS_SALES:
                StoreIncomeBean sales = (StoreIncomeBean) object;
                // OrderType 1 is labelled a user payment; every other value is labelled a
                // merchant-entered order.
                holder.setText(R.id.first_text, (sales.OrderType == 1 ? "用户付款" : "商家录单") + "\n" + NumberUtil.formatDate(sales.OrderTime, "yyyy-MM-dd"));
                holder.setText(R.id.second_text, sales.UserName + "\n" + sales.Phone);
                moneyView.setText(Html.fromHtml(getString(R.string.money, NumberUtil.formatTwo(sales.OrderAmount))));
                break;
            case TYPE_USER_INTEGRAL_INCOME:
            case TYPE_BUSINESS_INTEGRAL_INCOME:
            case TYPE_USER_INTEGRAL_CASH:
            case TYPE_BUSINESS_INTEGRAL_CASH:
            case TYPE_USER_INTEGRAL_RECAST:
                // All five points types share one row shape: date, name, and the amount without
                // the money markup.
                CreditPointBean creditPointBean = (CreditPointBean) object;
                holder.setText(R.id.first_text, NumberUtil.formatDate(creditPointBean.Time, "yyyy-MM-dd"));
                holder.setText(R.id.second_text, creditPointBean.Name);
                moneyView.setText(NumberUtil.formatTwo(creditPointBean.Amount));
                break;
        }
    }

    @Override
    public RequestParams getRequestParam() {
        // Builds the first request for the current month and writes that month into the header, so
        // mTvTime must already be assigned by getHeader.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 0);//所以是0，即当月
        calendar.set(Calendar.DATE, 1);
        RequestParams param = new RequestParams();
        param.put("SearchMonth", NumberUtil.timeFormat("yyyy-MM-dd", calendar.getTimeInMillis()));
        mTvTime.setText(NumberUtil.timeFormat("yyyy-MM", calendar.getTimeInMillis()));
        // Type tells the points endpoints which record kind to return: 1 for income, 2 for
        // cash-out, 3 for recast. Other types send only SearchMonth.
        switch (mType) {
            case TYPE_USER_INTEGRAL_INCOME:
            case TYPE_BUSINESS_INTEGRAL_INCOME:
                param.put("Type", 1);
                break;
            case TYPE_USER_INTEGRAL_CASH:
            case TYPE_BUSINESS_INTEGRAL_CASH:
                param.put("Type", 2);
                break;
            case TYPE_USER_INTEGRAL_RECAST:
                param.put("Type", 3);
                break;
        }
        return param;
    }

    @Override
    public String getRequestUrl() {
        // The user and merchant points types each share one endpoint and are told apart by the
        // Type parameter; an unlisted type returns null.
        String url = null;
        switch (mType) {
            case TYPE_STORE:
                url = "https://api.shop.example/api/OrgIncome/GetShopIncomeList";
                break;
            case TYPE_BUSINESS:
                url = "https://api.shop.example/api/OrgIncome/GetMerchantIncomeList";
                break;
            case TYPE_STORE_PROFIT:
                url = "https://api.shop.example/api/OrgIncome/GetShopProfitList";
                break;
            case TYPE_BUSINESS_PROFIT:
                url = "https://api.shop.example/api/OrgIncome/GetMerchantProfitList";
                break;
            case TYPE_BUSINESS_SALES:
                url = "https://api.shop.example/api/MerchantIncome/GetIncomeList";
                break;
            case TYPE_USER_INTEGRAL_INCOME:
            case TYPE_USER_INTEGRAL_CASH:
            case TYPE_USER_INTEGRAL_RECAST:
                url = "https://api.shop.example/api/UserIntegral/GetIntegralList";
                break;
            case TYPE_BUSINESS_INTEGRAL_INCOME:
            case TYPE_BUSINESS_INTEGRAL_CASH:
                url = "https://api.shop.example/api/MerchantIntegral/GetIntegralList";
                break;
        }
        return url;
    }

    @Override
    public List onReponseSuccess(String result, String allData) {
        try {
            JSONObject json = new JSONObject(allData);
            // An absent or empty ExtraData leaves the header total unchanged; after a month change
            // that value is zero.
            if (json.optJSONObject("ExtraData") != null && json.optJSONObject("ExtraData").length() > 0) {
                if (mType == TYPE_USER_INTEGRAL_INCOME || mType == TYPE_USER_INTEGRAL_CASH || mType == TYPE_USER_INTEGRAL_RECAST || mType == TYPE_BUSINESS_INTEGRAL_CASH || mType == TYPE_BUSINESS_INTEGRAL_INCOME) {
                    // Points endpoints send a bare Total; optDouble gives NaN if the key is
                    // missing.
                    setMoney(json.optJSONObject("ExtraData").optDouble("Total"));
                } else {
                    // Other endpoints send an object mapped to AmountInfoBean, and its MonthAmount
                    // becomes the total.
                    AmountInfoBean infoBean = new Gson().fromJson(json.optJSONObject("ExtraData").toString(), new TypeToken<AmountInfoBean>() {
                    }.getType());
                    setMoney(infoBean.MonthAmount);
                }
            }
        } catch (JSONException e) {
            // Malformed allData only skips the total; the list below is still parsed from result.
            e.printStackTrace();
        }
        // The element class must match the cast in getHolderView for the same type; an unlisted
        // type returns a null list.
        List list = null;
        switch (mType) {
            case TYPE_STORE:
            case TYPE_STORE_PROFIT:
            case TYPE_BUSINESS_SALES:
                list = new Gson().fromJson(result, new TypeToken<List<StoreIncomeBean>>() {
                }.getType());
                break;
            case TYPE_BUSINESS:
            case TYPE_BUSINESS_PROFIT:
                list = new Gson().fromJson(result, new TypeToken<List<BusinessIncomeBean>>() {
                }.getType());
                break;
            case TYPE_USER_INTEGRAL_INCOME:
            case TYPE_BUSINESS_INTEGRAL_INCOME:
            case TYPE_USER_INTEGRAL_CASH:
            case TYPE_BUSINESS_INTEGRAL_CASH:
            case TYPE_USER_INTEGRAL_RECAST:
                list = new Gson().fromJson(result, new TypeToken<List<CreditPointBean>>() {
                }.getType());
                break;
        }
        return list;
    }

}
