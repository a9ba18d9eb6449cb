/*
 * Receives WeChat callbacks, with all handling inherited from WechatHandlerActivity.
 */
package com.lanrodex.business.wxapi;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
}
