/*
 * Screen where a user submits a name and phone number to apply for a shop, tied to a district code
 * from the launching Intent. onClick checks that both fields are non-empty, showing a toast for
 * the first missing one, and only then does applySubmit post them with the code. On success the
 * form area is hidden, the success area is shown and the title changes; on failure only the
 * progress dialog is closed.
 */
package com.lanrodex.business.store;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.ToastUtil;
import com.lanrodex.business.R;

import org.json.JSONObject;

public class ApplyStoreActivity extends BaseActivity {

	@ViewInject(R.id.et_name)
	EditText mEtName;
	@ViewInject(R.id.et_phone)
	EditText mEtPhone;
	@ViewInject(R.id.apply_info_content)
	View mInfoContent;
	@ViewInject(R.id.apply_success_content)
	View mSuccessContent;

	int code;

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		setTitle("提交信息");
		// Defaults to 0 when the Intent has no "code" extra, and is sent unchanged as
		// DistrictCode.
		code = getIntent().getIntExtra("code", 0);
		addView(R.layout.activity_apply_store);
	}

	@OnClick({R.id.submit_apply, R.id.right_content})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_apply:
			String name = mEtName.getText().toString();
			String phone = mEtPhone.getText().toString();
			// Name is checked before phone, so only one toast shows even when both are empty.
			if(TextUtils.isEmpty(name))
				ToastUtil.show(mContext, "请输入姓名");
			else if(TextUtils.isEmpty(phone))
				ToastUtil.show(mContext, "请输入联系电话");
			else {
				applySubmit(name, phone);
			}
			break;
		case R.id.right_content:
			finish();
			break;
		default:
			break;
		}
	}

	/*
	 * 申请开通本地专卖店
	 */
	public void applySubmit(String userName, String tel) {
		showProgressDialog(false, true);
		RequestParams params = new RequestParams();
		params.put("UserName", userName);
		params.put("Tel", tel);
		params.put("DistrictCode", code);
		HttpUtil.getInstance().post(this, "https://api.store-app.example/api/Mall/ApplyShop", params, new RequestListener<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				closeProgressDialog();
				mInfoContent.setVisibility(View.GONE);
				mSuccessContent.setVisibility(View.VISIBLE);
				setTitle("提交成功");
			}

			@Override
			public void onFailed(int errorCode, Throwable throwable, JSONObject jsonObject) {
				closeProgressDialog();
			}
		});
	}
}
