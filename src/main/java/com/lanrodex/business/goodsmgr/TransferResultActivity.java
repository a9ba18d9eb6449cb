/*
 * Shows a payment result with the "name" and "number" extras, where the left button is hidden and
 * the right text ends the flow. Both the right view and the back action start MainActivity and
 * finish this screen. Tapping the service phone passes its displayed text to NormalUtil.call.
 */
package com.lanrodex.business.goodsmgr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NormalUtil;
import com.lanrodex.business.R;
import com.lanrodex.business.main.MainActivity;

public class TransferResultActivity extends BaseActivity {
    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setTitle("支付结果");
        setLeftVisibility(View.GONE);
        setRightTxt("完成");

        addView(R.layout.activity_transfer_result);

        // mTvName and mTvNumber are used right after addView, so they must already be bound from
        // the inflated layout by then.
        mTvName.setText(getIntent().getStringExtra("name"));
        mTvNumber.setText(getIntent().getStringExtra("number"));
    }

    @ViewInject(R.id.service_phone)
    TextView mTvServicePhone;

    @ViewInject(R.id.transfer_name)
    TextView mTvName;

    @ViewInject(R.id.account_number)
    TextView mTvNumber;

    @OnClick({R.id.service_phone, R.id.right_view})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.service_phone:
                NormalUtil.call(this, mTvServicePhone.getText().toString());
                break;
            case R.id.right_view:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;

        }
    }

    /**
     * Does the same as the right-hand button and returns true.
     */
    @Override
    public boolean onBack() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        return true;
    }
}
