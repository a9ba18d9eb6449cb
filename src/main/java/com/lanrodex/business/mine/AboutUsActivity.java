/*
 * Shows the about screen: the app name with its version, a QR code for a download address with the
 * launcher icon as its logo, and a phone number that is dialed when tapped.
 */
package com.lanrodex.business.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NormalUtil;
import com.google.zxing.WriterException;
import com.lanrodex.business.R;
import com.lanrodex.business.zxing.ZXingUtil;

public class AboutUsActivity extends BaseActivity {

    @ViewInject(R.id.app_info)
    TextView mTvAppInfo;

    @ViewInject(R.id.phone_content)
    TextView mTvPhone;

    @ViewInject(R.id.image_qr)
    ImageView mIvCode;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_about_us);
        setTitle("关于我们");
        // Joins the name and version with two tabs and a V, so version 1.2 shows as the app name,
        // two tabs, then V1.2.
        mTvAppInfo.setText(getString(R.string.app_name) + "\t\tV" + NormalUtil.getAppVersionName(this));
        try {
            mIvCode.setImageBitmap(ZXingUtil.createCodeWithLogo(this, "http://download.example", R.mipmap.ic_launcher, 200));
        } catch (WriterException e) {
            // If encoding fails, the image is left unset and the screen still opens.
            e.printStackTrace();
        }
    }


    @OnClick({R.id.phone_content})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_content:
                // Dials whatever text the phone view shows.
                NormalUtil.call(this, mTvPhone.getText().toString());
                break;
        }
    }
}
