/*
 * Lists consumption rewards, with one row per entry showing the date, the amount consumed and the
 * reward earned. The "filter" button opens a day picker. The picked date is formatted as
 * yyyy-MM-dd and becomes the SearchDate parameter on the adapter, while getRequestParam returns
 * null.
 */
package com.lanrodex.business.mine;

import android.text.Html;
import android.view.View;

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

public class ConsumeRewardActivity extends BaseListActivity<ConsumeBean> {

	@Override
	public int getItemLayout() {
		setTitle("消费奖励");
		setRightTxt("筛选");
		return R.layout.layout_sales_item;
	}

	@OnClick(R.id.right_content)
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.right_content:
			showPicker();
			break;

		default:
			break;
		}
	}

	private void showPicker() {

		DayPicker.showDayPicker(this, new DayPicker.OnDayPickerListener() {
			
			@Override
			public void onResult(int year, int monthOfYear, int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				// monthOfYear is treated as 1-based, so one is subtracted for Calendar. For
				// example, day 31 of month 12 sets MONTH to 11 and formats as year-12-31.
				calendar.set(Calendar.MONTH, monthOfYear - 1);
				calendar.set(Calendar.DATE, dayOfMonth);
				RequestParams params = new RequestParams();
				params.put("SearchDate", NumberUtil.timeFormat("yyyy-MM-dd", calendar.getTimeInMillis()));
				// Each pick replaces the adapter's previous date parameter.
				mAdapter.setRequestParam(params);
			}
		});
	}

	@Override
	public void getHolderView(BaseViewHolder holder, ConsumeBean bean) {
		
		holder.setText(R.id.first_text, NumberUtil.formatDate(bean.Time, "yyyy-MM-dd"));
		// Both the consumed amount and the reward are formatted to two decimals and inserted into
		// the same money resource.
		holder.setText(R.id.second_text, "消费：" + Html.fromHtml(getString(R.string.money, NumberUtil.formatTwo(bean.Consume))));
		holder.setText(R.id.third_text, "奖励：" + Html.fromHtml(getString(R.string.money, NumberUtil.formatTwo(bean.Reward))));
	}

	@Override
	public RequestParams getRequestParam() {
		return null;
	}

	@Override
	public String getRequestUrl() {
		return "https://api.shop.example/api/UserIncome/GetConsumeRewardList";
	}

	@Override
	public List<ConsumeBean> onReponseSuccess(String list, String data) {
		// Only the list string is parsed; the data string is ignored.
		return new Gson().fromJson(list, new TypeToken<List<ConsumeBean>>() {}.getType());
	}

}
