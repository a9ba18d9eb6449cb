/*
 * Shows the cash transaction history, with one row per entry giving its date and, on the right,
 * its type name and amount. The text uses the income template for positive amounts and the expense
 * template otherwise.
 */
package com.lanrodex.business.mine;

import android.text.Html;
import android.widget.TextView;

import com.android.library.base.BaseListActivity;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.RequestParams;
import com.android.library.util.NumberUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;

import java.util.List;

public class CashDetailListActivity extends BaseListActivity<CashDetailBean> {

	@Override
	public int getItemLayout() {
		setTitle("现金流水");
		return R.layout.layout_sales_item;
	}

	@Override
	public void getHolderView(BaseViewHolder holder, CashDetailBean bean) {
		
		holder.setText(R.id.first_text, NumberUtil.formatDate(bean.Time, "yyyy-MM-dd"));
		TextView third = holder.getView(R.id.third_text);
		// Only a Count above zero counts as income, so a Count of 0 is shown with the expense
		// template.
		if (bean.Count > 0) {//收入
			third.setText(Html.fromHtml(getString(R.string.income, bean.TypeName, NumberUtil.formatTwo(bean.Count))));
		} else {//支出
			third.setText(Html.fromHtml(getString(R.string.cast, bean.TypeName, NumberUtil.formatTwo(bean.Count))));
		}
	}

	@Override
	public RequestParams getRequestParam() {
		return null;
	}

	@Override
	public String getRequestUrl() {
		return "https://api.shop.example/api/UserIncome/GetCashTransList";
	}

	@Override
	public List<CashDetailBean> onReponseSuccess(String list, String data) {
		// Only the list string is parsed; the data string is ignored.
		return new Gson().fromJson(list, new TypeToken<List<CashDetailBean>>(){}.getType());
	}

}
