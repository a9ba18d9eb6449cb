/*
 * Shows the QR code for an order's payment and polls the server until the order reports paid.
 * addViewIntoContent reads the serialized order from the intent, fills the views, then queues the
 * first poll after 1 s. Each poll response either opens the result screen (status 4) or queues the
 * next poll after 3 s. onPause drops the queued poll and sets isPause, and onResume clears it and
 * queues a poll after 1 s, so polling runs only while the screen is in the foreground.
 */
package com.lanrodex.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.ViewInject;
import com.android.library.util.NumberUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.WriterException;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.zxing.ZXingUtil;

import org.json.JSONObject;

public class ScanPayActivity extends BaseActivity {
    @ViewInject(R.id.order_detail)
    TextView mTvOrderInfo;
    @ViewInject(R.id.qr_image)
    ImageView mIvQr;
    @ViewInject(R.id.pre_give)
    TextView mTvPreGive;
    OrderPayBean orderPayBean;

    /**
     * Set only by onPause. onResume restarts polling only when it is set, and the response
     * handlers queue no new poll while it is true.
     */
    boolean isPause = false;

    /**
     * The single message code used for polls, so removeMessages with it cancels whatever poll is
     * pending.
     */
    private final int MSG_CODE = 2000;
    // Polls the pay result of the order
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages carry no data; each one delivered starts exactly one pay-result request.
            getPayDetail();
        }
    };

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_scan_pay);
        setTitle("扫码支付");
        // Without the extra, no order is set, the views stay unfilled and no first poll is queued.
        if (getIntent().getSerializableExtra("orderPayBean") != null) {
            orderPayBean = (OrderPayBean) getIntent().getSerializableExtra("orderPayBean");
            setView();
            mHandler.sendEmptyMessageDelayed(MSG_CODE, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPause) {
            isPause = false;
            mHandler.sendEmptyMessageDelayed(MSG_CODE, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending poll so no request is started while the screen is in the background.
        mHandler.removeMessages(MSG_CODE);
        isPause = true;
    }

    private void setView() {
        // OrgType 1 shows only the formatted total; any other type shows the count and total, plus
        // the pre-give amount.
        if (Constant.mineBean.OrgType == 1) {
            mTvOrderInfo.setText(Html.fromHtml(getString(R.string.order_total, NumberUtil.formatTwo(orderPayBean.Amount))));
        } else {
            mTvOrderInfo.setText(Html.fromHtml(getString(R.string.order_info_view, orderPayBean.Count, NumberUtil.formatTwo(orderPayBean.Amount))));
            mTvPreGive.setText(getString(R.string.pre_give, NumberUtil.formatTwo(orderPayBean.Give)));
        }
        try {
            // Encodes PayQr as a 200 by 200 code. On WriterException the stack trace is printed
            // and the image is left unset.
            mIvQr.setImageBitmap(ZXingUtil.create2DCode(orderPayBean.PayQr, 200, 200));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void getPayDetail() {
        RequestParams params = new RequestParams();
        // The server looks up the pay result by the order Id.
        params.put("Id", orderPayBean.Id);
        HttpUtil.getInstance().get(this, "https://api.merchant.example/api/OrgOrder/GetPayResult", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                PayResultBean payResultBean = new Gson().fromJson(response.toString(), new TypeToken<PayResultBean>() {
                }.getType());
                // Only PayStatus 4 opens the result screen, closes this one and ends polling; any
                // other status, or a null parse, polls again in 3 s unless paused. The queued poll
                // replaces any other, so a response that arrives after a resume starts no second
                // chain.
                if (payResultBean != null && payResultBean.PayStatus == 4) {
                    Intent intent = new Intent(mContext, PayResultActivity.class);
                    intent.putExtra("payResult", payResultBean);
                    startActivity(intent);
                    finish();
                } else {
                    mHandler.removeMessages(MSG_CODE);
                    if (!isPause) mHandler.sendEmptyMessageDelayed(MSG_CODE, 3000);
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable e, JSONObject response) {
                // A failed request is treated like an unpaid result and is retried after 3 s
                // unless paused.
                mHandler.removeMessages(MSG_CODE);
                if (!isPause) mHandler.sendEmptyMessageDelayed(MSG_CODE, 3000);
            }
        });
    }

}
