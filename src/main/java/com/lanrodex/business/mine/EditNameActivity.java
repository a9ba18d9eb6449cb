/*
 * Asks for a new nickname and returns it to the caller as the "inputName" extra with RESULT_OK,
 * then finishes. Input is trimmed first.
 */
package com.lanrodex.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.library.base.BaseActivity;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.ToastUtil;
import com.lanrodex.business.R;

public class EditNameActivity extends BaseActivity {

	@ViewInject(R.id.et_name)
	EditText mEtName;

	@Override
	public void addViewIntoContent(Bundle bundle) {
		setTitle("修改昵称");
		addView(R.layout.activity_edit_name);
	}

	@OnClick(R.id.btn)
	public void onClick(View view) {

		String name = mEtName.getText().toString().trim();
		// Blank input, or input made only of spaces, shows a toast and keeps the screen open.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show(this, "请输入昵称");
		} else {
			Intent intent = new Intent();
			intent.putExtra("inputName", name);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
