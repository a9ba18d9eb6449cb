/*
 * Final screen shown after an application is submitted for review. It sets the title and content
 * layout. The back action and a tap on the left header view both open MainActivity and finish this
 * activity, so the user leaves the apply flow through the main screen.
 */
package com.lanrodex.business.applybusiness;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.library.base.BaseActivity;
import com.android.library.inject.OnClick;
import com.lanrodex.business.R;
import com.lanrodex.business.main.MainActivity;

public class ApplyBusinessFinishActivity extends BaseActivity{
    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setTitle("提交审核");
        addView(R.layout.activity_apply_business_finish);
    }

    @Override
    public boolean onBack() {
        startActivity(new Intent(ApplyBusinessFinishActivity.this,MainActivity.class));
        finish();
        return true;
    }

    @OnClick({R.id.left_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                // This repeats onBack, so the header's left view and the back action behave the
                // same instead of only closing this screen.
                startActivity(new Intent(ApplyBusinessFinishActivity.this,MainActivity.class));
                finish();
                break;
        }
    }
}
