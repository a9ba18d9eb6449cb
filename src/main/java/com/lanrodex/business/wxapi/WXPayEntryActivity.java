/*
 * Receives the result of a WeChat payment and turns it into navigation inside the app, then closes
 * itself. onCreate and onNewIntent both pass their intent to the IWXAPI instance, which parses it
 * and calls back onResp on this activity. On success, the static Constant.mPayType, which must be
 * set before the payment starts, picks which of three payment screens to reopen with an
 * "isSuccess" extra. A cancel shows nothing, and any other error code shows a failure toast.
 */
package com.lanrodex.business.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.android.library.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.goodsmgr.OrderPayActivity;
import com.lanrodex.business.mall.MallPayActivity;
import com.lanrodex.business.store.UserPayActivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent depends on onCreate having run
     * first.
     */
    private IWXAPI api;
    String from;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        // handleIntent parses the payment result out of the intent and calls onResp on this
        // handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) { // 如果activity已经存在并置于栈顶，再调用startActivity时就会回调这个方法，而不会再去启动一个新的activity
        super.onNewIntent(intent);

        // Replaces the stored intent so later getIntent() calls see this new one, not the one from
        // creation.
        setIntent(intent);
        api.handleIntent(intent, this);

    }



    @Override
    public void onReq(BaseReq req) {

    }





    @Override
    public void onResp(BaseResp resp) {
        // errCode picks the outcome: success navigates, cancel does nothing visible, and every
        // other code counts as failure.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK: {
                Intent intent = new Intent();
                // Maps the pay type to a screen: 100 to UserPayActivity, 101 to OrderPayActivity,
                // 102 to MallPayActivity.
                switch (Constant.mPayType) {
                    case 100:
                        intent.setClass(this, UserPayActivity.class);
                        break;
                    case 101:
                        intent.setClass(this, OrderPayActivity.class);
                        break;
                    case 102:
                        intent.setClass(this, MallPayActivity.class);
                        break;
                }
                // CLEAR_TOP removes any activities above an existing copy of the target in the
                // task, so the user goes back to that payment screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isSuccess", true);
                startActivity(intent);
                ToastUtil.show(this, "支付成功");
                break;
            }
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
                break;
            default:
                ToastUtil.show(this, "支付失败");
                break;
        }
        // Reached after every branch, so this activity is closed whatever the result.
        finish();
    }

}
