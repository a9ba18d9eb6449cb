// Plain stand-in for ShareSDK's WechatHandlerActivity (the SDK is not served). Nothing from
// WeChat arrives here, so the activity closes as soon as it is created.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once without reading its intent, unlike ShareSDK's activity, which hands the
        // incoming WeChat intent on to the SDK.
        finish();
    }
}
