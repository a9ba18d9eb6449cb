/*
 * Shows released and pending consumption points for either a user or a merchant, chosen by the
 * "isBusiness" extra, and links to the income, transfer and recast records, an explanation page
 * and the apply-cash screen. getCredit fetches the index on entry and again after any child screen
 * returns RESULT_OK. The fetched Available value is what the apply-cash screen receives as
 * "total". isChanged remembers that a child reported a change, so going back reports RESULT_OK to
 * this screen's caller.
 */
package com.lanrodex.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NumberUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.WebViewActivity;
import com.lanrodex.business.income.DataAnalysisActivity;
import com.lanrodex.business.income.DataHistoryActivity;

import org.json.JSONObject;

public class CreditCastActivity extends BaseActivity {

	@ViewInject(R.id.today_sales)
	TextView mTvLeavelCredit;
	@ViewInject(R.id.total_sales)
	TextView mTvWillCredit;
	@ViewInject(R.id.today_name)
	TextView mTvLeavelName;
	@ViewInject(R.id.total_name)
	TextView mTvWillName;
	/**
	 * True switches every endpoint, explanation page and record type to the merchant variant.
	 */
	private boolean isBusiness = false;
	/**
	 * Holds the last fetched Available value, and stays 0 until a fetch succeeds.
	 */
	private double available = 0;
	/**
	 * Set once any child screen returns RESULT_OK, and read by onBack.
	 */
	private boolean isChanged;

	@Override
	public void addViewIntoContent(Bundle bundle) {

		setTitle("消费积分");
		setRightTxt("说明");
		isBusiness = getIntent().getBooleanExtra("isBusiness", false);
		addView(R.layout.activity_credit_cast);
		// The two views laid out for today and total sales are relabelled here as released points
		// and pending points.
		mTvLeavelName.setText("已释放积分");
		mTvWillName.setText("待释放积分");
		if (isBusiness) {
			// Merchants have no recast record entry, so the credit_cast_record case below is only
			// reached in user mode.
			findViewById(R.id.credit_cast_record).setVisibility(View.GONE);
		}
		getCredit();
	}

	/**
	 * 获取积分信息
	 */
	private void getCredit() {
		
		showProgress(false, false);
		HttpUtil.getInstance().get(this, isBusiness ? "https://api.shop.example/api/MerchantIntegral/GetIndex" : "https://api.shop.example/api/UserIntegral/GetIndex", new RequestListener<JSONObject>() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				
				closeProgress();
				// A null response leaves the values already shown unchanged.
				if (response == null) {
					return;
				}
				IntegralBean bean = new Gson().fromJson(response.toString(),
						new TypeToken<IntegralBean>() {
						}.getType());

				if (bean != null) {
					mTvLeavelCredit.setText(NumberUtil.formatTwo(bean.Remain));
					mTvWillCredit.setText(NumberUtil.formatTwo(bean.Coming));
					// Remain fills the released field, Coming fills the pending field, and
					// Available is stored for the apply-cash request.
					available = bean.Available;
				}
			}

			@Override
			public void onFailed(int errorcode, Throwable throwable,
					JSONObject response) {
				
				// The retry click runs getCredit again, which shows the progress indicator again.
				showFailedView(new OnFailedViewClickListener() {
					
					@Override
					public void onClick() {
						getCredit();
					}
				});
			}
		});
	}

	@OnClick({ R.id.right_content, R.id.credit_income_record,
			R.id.credit_trnasfer_record, R.id.credit_cast_record, R.id.btn_apply_cash })
	public void onClick(View view) {

		Intent intent = null;
		switch (view.getId()) {
		case R.id.right_content:
			intent = new Intent(this, WebViewActivity.class);
			if (isBusiness) {
				// The content code passed to the web page depends only on the account type.
				intent.putExtra(WebViewActivity.CONTENT_CODE, "c2bf4826b9c14a8b99658ba42f6bcda3");
			} else {
				intent.putExtra(WebViewActivity.CONTENT_CODE, "c9184a693fd34e31ad6dbf159a6a5625");
			}
			break;
		case R.id.credit_income_record:
			intent = new Intent(this, DataHistoryActivity.class);
			if (isBusiness) {
				intent.putExtra(DataAnalysisActivity.TURNOVER_TYPE, DataAnalysisActivity.TYPE_BUSINESS_INTEGRAL_INCOME);
			} else {
				intent.putExtra(DataAnalysisActivity.TURNOVER_TYPE, DataAnalysisActivity.TYPE_USER_INTEGRAL_INCOME);
			}
			break;
		case R.id.credit_trnasfer_record:
			intent = new Intent(this, DataHistoryActivity.class);
			if (isBusiness) {
				intent.putExtra(DataAnalysisActivity.TURNOVER_TYPE, DataAnalysisActivity.TYPE_BUSINESS_INTEGRAL_CASH);
			} else {
				intent.putExtra(DataAnalysisActivity.TURNOVER_TYPE, DataAnalysisActivity.TYPE_USER_INTEGRAL_CASH);
			}
			break;
		case R.id.credit_cast_record:
			intent = new Intent(this, DataHistoryActivity.class);
			intent.putExtra(DataAnalysisActivity.TURNOVER_TYPE, DataAnalysisActivity.TYPE_USER_INTEGRAL_RECAST);
			break;
		case R.id.btn_apply_cash:
			intent = new Intent(this, ApplyCashActivity.class);
			intent.putExtra("isBusiness", isBusiness);
			// The apply-cash screen receives the account type, isCash set to false and the fetched
			// available amount as "total".
			intent.putExtra("isCash", false);
			intent.putExtra("total", available);
			break;

		default:
			break;
		}

		if (intent != null) {
			// Every target opens with request code 1000. onActivityResult ignores the request
			// code, so RESULT_OK from any of them triggers a reload.
			startActivityForResult(intent, 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == RESULT_OK) {
			isChanged = true;
			getCredit();
		}
	}
	
	@Override
	public boolean onBack() {
		// Reports RESULT_OK only if a child screen reported a change during this visit.
		if (isChanged) setResult(RESULT_OK);
		return super.onBack();
	}
}
