/*
 * Collects a referrer phone number, validates it, posts it to the server and hands it back to the
 * calling screen. The save button's click handler trims and checks the input, then saveRecommend
 * shows a progress dialog and sends the number as the Referrer parameter. On success the number is
 * returned under the recommend extra with RESULT_OK and the activity finishes, so the caller must
 * have started this screen for a result to receive it.
 */
package com.lanrodex.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NormalUtil;
import com.android.library.util.ToastUtil;
import com.lanrodex.business.R;

import org.json.JSONObject;

public class EditRecommendActivity extends BaseActivity {
    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setTitle("确认推荐");
        addView(R.layout.activity_edit_recommend);
    }

    @ViewInject(R.id.recommend_edit)
    EditText mEtRecommend;

    @OnClick(R.id.save_recommend)
    public void onClick(View view) {
        // Trimming first means surrounding spaces neither fail the phone check nor get sent.
        final String recommend = mEtRecommend.getText().toString().trim();
        if (!NormalUtil.checkPhone(recommend)) {
            ToastUtil.show(this, "请输入正确手机号");
            return;
        }
        saveRecommend(recommend);
    }

    private void saveRecommend(final String recommend) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("Referrer", recommend);
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/UserInfo/SaveReferrer", params,
                new RequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        closeProgressDialog();
                        Intent intent = new Intent();
                        intent.putExtra("recommend", recommend);
                        EditRecommendActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailed(int errorcode, Throwable error, JSONObject response) {
                        // On failure only the dialog closes; no result is set and the screen stays
                        // open so the user can try again.
                        closeProgressDialog();
                    }
                });
    }
}
