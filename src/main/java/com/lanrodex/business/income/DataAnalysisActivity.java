/*
 * Shows a list of income, profit, sales or recommend-point records with a two-total header, for
 * the type passed in the TURNOVER_TYPE extra. The type read in onCreate picks the title and
 * labels, the request URL, the bean class that rows are parsed into, and how getHolderView fills
 * each row. onReponseSuccess reads the header totals from the response's ExtraData object and
 * returns the parsed rows, so the header views found in getHeader must exist before a response
 * arrives. The right button opens the history screen for the same type, or a web explanation page
 * for recommend points.
 */
package com.lanrodex.business.income;

import android.content.Intent;
import android.os.Bundle;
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
import com.lanrodex.business.contract.WebViewActivity;
import com.lanrodex.business.mine.CreditPointBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataAnalysisActivity extends BaseListActivity {

    /**
     * Intent extra key that holds the screen type, and it is passed on unchanged to
     * DataHistoryActivity.
     */
    public static final String TURNOVER_TYPE = "turnover_type";

    /**
     * Codes 106 to 110 match no case in this class, so they keep the default title and labels, get
     * a null URL and yield a null row list.
     */
    public static final int TYPE_STORE = 100;
    public static final int TYPE_BUSINESS = 101;
    public static final int TYPE_STORE_PROFIT = 102;
    public static final int TYPE_BUSINESS_PROFIT = 103;
    public static final int TYPE_BUSINESS_SALES = 104;
    public static final int TYPE_RECOMMEND_POINT = 105;
    public static final int TYPE_USER_INTEGRAL_INCOME =106;
    public static final int TYPE_USER_INTEGRAL_CASH =107;
    public static final int TYPE_USER_INTEGRAL_RECAST =108;
    public static final int TYPE_BUSINESS_INTEGRAL_INCOME =109;
    public static final int TYPE_BUSINESS_INTEGRAL_CASH =110;

    /**
     * Starts as TYPE_STORE and is replaced in onCreate, and the same fallback applies when the
     * extra is missing.
     */
    int mType = TYPE_STORE;
    /**
     * These header views are assigned in getHeader and stay null until it runs.
     */
    TextView mTvTodayTotal;
    TextView mTvTotal;
    TextView mTvTotalName;
    TextView mTvTodayName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate, so that any overridden method the base onCreate calls
        // already sees the requested type.
        mType = getIntent().getIntExtra(TURNOVER_TYPE, TYPE_STORE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        // mTvTodayName and mTvTotalName come from getHeader, so the label cases below need it to
        // have run before this switch, or they throw NullPointerException.
        super.addViewIntoContent(savedInstanceState);
        setRightDrawable(R.drawable.icon_history);
        // Types without label lines keep the label text from the header layout, and unknown types
        // also keep the default title.
        switch (mType) {
            case TYPE_STORE:
                setTitle("专卖店营业额");
                break;
            case TYPE_BUSINESS:
                setTitle("联盟商家营业额");
                break;
            case TYPE_STORE_PROFIT:
                setTitle("专卖店分润");
                mTvTodayName.setText("今日分润（元）");
                mTvTotalName.setText("累计分润（元）");
                break;
            case TYPE_BUSINESS_PROFIT:
                setTitle("联盟商家分润");
                mTvTodayName.setText("今日分润（元）");
                mTvTotalName.setText("累计分润（元）");
                break;
            case TYPE_BUSINESS_SALES:
                setTitle("营业额");
                break;
            case TYPE_RECOMMEND_POINT:
                setTitle("推荐积分");
                // For this type onClick opens the explanation page instead of the history screen.
                setRightTxt("说明");
                mTvTodayName.setText("剩余积分");
                mTvTotalName.setText("累计获赠积分");
                break;
            default:
                break;
        }
    }


    /**
     * Bound to the title bar's right area, which shows the history icon, or the text set for
     * recommend points.
     */
    @OnClick(R.id.right_content)
    private void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.right_content:
                // Recommend points lead to a web page chosen by a fixed content code, and every
                // other type opens DataHistoryActivity with the current type.
                if (mType == TYPE_RECOMMEND_POINT) {
                    intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.CONTENT_CODE, "1bc14affe9b44c56befaec20aa883292");
                } else {
                    intent = new Intent(this, DataHistoryActivity.class);
                    intent.putExtra(TURNOVER_TYPE, mType);
                }
                break;
        }
        // Stays null when the view id matches no case, and then nothing is started.
        if (intent != null) startActivity(intent);
    }
    /**
     * 获取顶部
     */
    @Override
    public View getHeader() {
        // Inflated without a parent, and the four views are kept so that addViewIntoContent can
        // set labels and onReponseSuccess can set totals later.
        View view = getLayoutInflater().inflate(R.layout.layout_sales_header, null);
        mTvTodayTotal = (TextView) view.findViewById(R.id.today_sales);
        mTvTotal = (TextView) view.findViewById(R.id.total_sales);
        mTvTotalName = (TextView) view.findViewById(R.id.total_name);
        mTvTodayName = (TextView) view.findViewById(R.id.today_name);
        return view;
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_sales_item;
    }

    /**
     * Each cast below relies on onReponseSuccess having parsed the rows into the bean class for
     * the same mType, and a mismatch throws ClassCastException.
     */
    @Override
    public void getHolderView(BaseViewHolder viewHolder, Object obj) {
        TextView moneyView = viewHolder.getView(R.id.third_text);

        switch (mType) {
            case TYPE_STORE:
                StoreIncomeBean bean = ((StoreIncomeBean) obj);
                // OrderType 1, 2 and 3 pick the order-kind label, and any other value leaves
                // first_text unchanged from whatever the holder last showed.
                switch (bean.OrderType) {
                    case 1:
                        viewHolder.setText(R.id.first_text, "自提\n" + NumberUtil.formatDate(bean.OrderTime, "yyyy-MM-dd"));
                        break;
                    case 2:
                        viewHolder.setText(R.id.first_text, "邮寄\n" + NumberUtil.formatDate(bean.OrderTime, "yyyy-MM-dd"));
                        break;
                    case 3:
                        viewHolder.setText(R.id.first_text, "扫码\n" + NumberUtil.formatDate(bean.OrderTime, "yyyy-MM-dd"));
                        break;
                }
                viewHolder.setText(R.id.second_text, bean.ProductName + "\nx" + bean.TransQty);
                // The amount is rounded to two decimals, put into the money string resource, and
                // rendered as HTML so markup in the resource takes effect.
                moneyView.setText(Html.fromHtml(getString(R.string.money, NumberUtil.formatTwo(bean.OrderAmount))));
                break;
            case TYPE_BUSINESS:
                BusinessIncomeBean incomeBean = (BusinessIncomeBean) obj;
                // Fee is a fraction, shown as a percent rounded to two decimals: 0.5 is shown as
                // "服务费50.0%", because double concatenation keeps the ".0", and 0.07 as "7.0%".
                viewHolder.setText(R.id.first_text, "服务费" + Math.round(incomeBean.Fee * 10000) / 100.0 + "%" + "\n" + NumberUtil.formatDate(incomeBean.Date, "yyyy-MM-dd"));
                viewHolder.setText(R.id.second_text, incomeBean.ShopName);
                moneyView.setText(Html.fromHtml(getString(R.string.money, NumberUtil.formatTwo(incomeBean.Amount))));
                break;
            case TYPE_BUSINESS_PROFIT:
                BusinessIncomeBean profitBean = (BusinessIncomeBean) obj;
                viewHolder.setText(R.id.first_text, "服务费" + Math.round(profitBean.Fee * 10000) / 100.0 + "%" + "\n" + NumberUtil.formatDate(profitBean.Date, "yyyy-MM-dd"));
                viewHolder.setText(R.id.second_text, profitBean.ShopName);
                // profit_detail takes four values in order: the total amount, then the shop, Ca
                // and Pa profits, each formatted to two decimals.
                moneyView.setText(Html.fromHtml(getString(R.string.profit_detail, NumberUtil.formatTwo(profitBean.Amount),
                        NumberUtil.formatTwo(profitBean.ShopProfit),
                        NumberUtil.formatTwo(profitBean.CaProfit),
                        NumberUtil.formatTwo(profitBean.PaProfit))));
                break;
            case TYPE_STORE_PROFIT:
                StoreIncomeBean profitIncomeBean = (StoreIncomeBean) obj;
                switch (profitIncomeBean.OrderType) {
                    case 1:
                        viewHolder.setText(R.id.first_text, "自提\n" + NumberUtil.formatDate(profitIncomeBean.OrderTime, "yyyy-MM-dd"));
                        break;
                    case 2:
                        viewHolder.setText(R.id.first_text, "邮寄\n" + NumberUtil.formatDate(profitIncomeBean.OrderTime, "yyyy-MM-dd"));
                        break;
                    case 3:
                        viewHolder.setText(R.id.first_text, "扫码\n" + NumberUtil.formatDate(profitIncomeBean.OrderTime, "yyyy-MM-dd"));
                        break;
                }
                viewHolder.setText(R.id.second_text, profitIncomeBean.ProductName + "\nx" + profitIncomeBean.TransQty);
                moneyView.setText(Html.fromHtml(getString(R.string.profit_detail, NumberUtil.formatTwo(profitIncomeBean.OrderAmount),
                        NumberUtil.formatTwo(profitIncomeBean.ShopProfit),
                        NumberUtil.formatTwo(profitIncomeBean.CaProfit),
                        NumberUtil.formatTwo(profitIncomeBean.PaProfit))));
                break;
            case TYPE_BUSINESS_SALES:
                StoreIncomeBean sales = (StoreIncomeBean) obj;
                // Only OrderType 1 counts as a user payment, and every other value shows the
                // merchant-entered label.
                viewHolder.setText(R.id.first_text, (sales.OrderType == 1 ? "用户付款" : "商家录单") + "\n" + NumberUtil.formatDate(sales.OrderTime, "yyyy-MM-dd"));
                viewHolder.setText(R.id.second_text, sales.UserName + "\n" + sales.Phone);
                moneyView.setText(Html.fromHtml(getString(R.string.money, NumberUtil.formatTwo(sales.OrderAmount))));
                break;
            case TYPE_RECOMMEND_POINT:
                // No second_text is set for this type, so that view keeps its layout or recycled
                // text.
                CreditPointBean creditPointBean = (CreditPointBean) obj;
                viewHolder.setText(R.id.first_text, NumberUtil.formatDate(creditPointBean.Time, "yyyy-MM-dd"));
                // A positive amount uses credit_income, while zero or a negative amount uses
                // credit_cast.
                if (creditPointBean.Amount>0) {
                    moneyView.setText(Html.fromHtml(getString(R.string.credit_income, NumberUtil.formatTwo(creditPointBean.Amount))));
                } else {
                    moneyView.setText(Html.fromHtml(getString(R.string.credit_cast, NumberUtil.formatTwo(creditPointBean.Amount))));
                }
                break;
        }
    }

    @Override
    public RequestParams getRequestParam() {
        // Returns null because these list requests send no extra parameters.
        return null;
    }

    @Override
    public String getRequestUrl() {
        // Stays null for types 106 to 110, which have no endpoint here.
        String url = null;
        switch (mType) {
            case TYPE_STORE:
                url = "https://api.mall.example/api/OrgIncome/GetShopIncomeList";
                break;
            case TYPE_BUSINESS:
                url = "https://api.mall.example/api/OrgIncome/GetMerchantIncomeList";
                break;
            case TYPE_STORE_PROFIT:
                url = "https://api.mall.example/api/OrgIncome/GetShopProfitList";
                break;
            case TYPE_BUSINESS_PROFIT:
                url = "https://api.mall.example/api/OrgIncome/GetMerchantProfitList";
                break;
            case TYPE_BUSINESS_SALES:
                url = "https://api.mall.example/api/MerchantIncome/GetIncomeList";
                break;
            case TYPE_RECOMMEND_POINT:
                url = "https://api.mall.example/api/UserIntegral/GetRecommendIntegralList";
                break;
        }
        return url;
    }

    @Override
    public List onReponseSuccess(String list, String allData) {


        try {
            // Parses the full response only for the header, while the rows come from the separate
            // list string.
            JSONObject mainObject = new JSONObject(allData);
            JSONObject extra = mainObject.optJSONObject("ExtraData");
            // A missing or empty ExtraData object leaves both header totals as they were.
            if (extra != null && extra.length() > 0) {
                if (mType == TYPE_RECOMMEND_POINT) {
                    // optDouble returns NaN when the key is missing or not numeric.
                    mTvTodayTotal.setText(NumberUtil.formatTwo(extra.optDouble("Remain")));
                    mTvTotal.setText(NumberUtil.formatTwo(extra.optDouble("Total")));
                }else {
                    // Gson maps ExtraData fields to AmountInfoBean by name, and MonthAmount is
                    // parsed but never shown.
                    AmountInfoBean infoBean = new Gson().fromJson(extra.toString(), new TypeToken<AmountInfoBean>() {}.getType());
                    mTvTodayTotal.setText(NumberUtil.formatTwo(infoBean.TodayAmount));
                    mTvTotal.setText(NumberUtil.formatTwo(infoBean.TotalAmount));
                }

            }
        } catch (JSONException e) {
            // A header parse failure is only logged, and the list below is still parsed from
            // the list JSON.
            e.printStackTrace();
        }


        // Returns null for types without a case below, and also when Gson is given a null list
        // string.
        List data = null;
        switch (mType) {
            case TYPE_STORE:
            case TYPE_STORE_PROFIT:
            case TYPE_BUSINESS_SALES:
                // These three types share StoreIncomeBean, and getHolderView reads different
                // fields of it for each type.
                data = new Gson().fromJson(list, new TypeToken<List<StoreIncomeBean>>() {}.getType());
                break;
            case TYPE_BUSINESS:
            case TYPE_BUSINESS_PROFIT:
                data = new Gson().fromJson(list, new TypeToken<List<BusinessIncomeBean>>() {}.getType());
                break;
            case TYPE_RECOMMEND_POINT:
                // The rows become CreditPointBean objects, whose Amount sign picks the income or
                // spend format in getHolderView.
                data = new Gson().fromJson(list, new TypeToken<List<CreditPointBean>>() {}.getType());
                break;
        }
        return data;
    }
}
