/*
 * Lists alliance-merchant orders, with one row per order showing the merchant name and date, the
 * order code, and the amount spent. The "filter" button opens a day picker. The picked date is
 * formatted as yyyy-MM-dd and handed to the adapter as the SearchDate parameter, while
 * getRequestParam itself stays null.
 */
package com.lanrodex.business.mine;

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

public class BusinessOrderActivity extends BaseListActivity<UserBusienssBean> {

	@Override
	public int getItemLayout() {
		setTitle("联盟商家订单");
		setRightTxt("筛选");
		return R.layout.layout_sales_item;
	}
	
	@OnClick(R.id.right_content)
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.right_content://日历
			showDayPicker();
			break;

		default:
			break;
		}
	}

	private void showDayPicker() {
		
		DayPicker.showDayPicker(this, new DayPicker.OnDayPickerListener() {
			
			@Override
			public void onResult(int year, int monthOfYear, int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				// The code treats monthOfYear as 1-based and subtracts one for Calendar's 0-based
				// MONTH. For example, picking day 5 of month 3 of 2020 sets MONTH to 2, and the
				// formatted value is 2020-03-05.
				calendar.set(Calendar.MONTH, monthOfYear - 1);
				calendar.set(Calendar.DATE, dayOfMonth);
				RequestParams params = new RequestParams();
				params.put("SearchDate", NumberUtil.timeFormat("yyyy-MM-dd", calendar.getTimeInMillis()));
				// The date filter is stored on the adapter, which replaces any date picked
				// earlier.
				mAdapter.setRequestParam(params);
			}
		});
	}

	@Override
	public void getHolderView(BaseViewHolder holder, UserBusienssBean bean) {
		
		TextView first = holder.getView(R.id.first_text);
		first.setText(bean.Name + "\n" + NumberUtil.formatDate(bean.Time, "yyyy-MM-dd"));
		holder.setText(R.id.second_text, "订单号\n" + bean.OrderCode);
		// The amount is formatted to two decimals, inserted into the money string resource and
		// parsed as HTML.
		holder.setText(R.id.third_text, "消费\n" + Html.fromHtml(getString(R.string.money, NumberUtil.formatTwo(bean.Amount))));
	}

	@Override
	public RequestParams getRequestParam() {
		return null;
	}

	@Override
	public String getRequestUrl() {
		return "https://api.shop.example/api/UserOrder/GetMerchantOrderList";
	}

	@Override
	public List<UserBusienssBean> onReponseSuccess(String list, String data) {
		return new Gson().fromJson(list, new TypeToken<List<UserBusienssBean>>() {
		}.getType());
	}

}
