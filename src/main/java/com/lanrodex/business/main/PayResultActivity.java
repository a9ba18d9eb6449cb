/*
 * Shows the outcome of a payment passed in as a Serializable PayResultBean under the payResult
 * extra. Pay type and pay status codes are mapped to fixed labels, and the amount is formatted to
 * two decimals. The order number, goods summary and user QR row are shown or hidden from the bean
 * and the isShowQrContent extra. The bean is kept in a field because the click handlers read it
 * later to list goods or draw the ExchangeCode as a QR image. Both the 完成 button and back
 * navigation open MainActivity and finish this screen.
 */
package com.lanrodex.business.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NormalUtil;
import com.android.library.util.NumberUtil;
import com.google.zxing.WriterException;
import com.lanrodex.business.R;
import com.lanrodex.business.zxing.ZXingUtil;

public class PayResultActivity extends BaseActivity {

    PayResultBean payResultBean;

    @ViewInject(R.id.goods_pay_way)
    TextView mTvPayWay;

    @ViewInject(R.id.goods_pay_status)
    TextView mTvPayStatus;

    @ViewInject(R.id.goods_pay_account)
    TextView mTvPayAccount;

    @ViewInject(R.id.goods_order_number)
    TextView mTvGoodsOrderNumber;

    @ViewInject(R.id.goods_names)
    TextView mTvGoodsNames;

    @ViewInject(R.id.order_content)
    View mOrderContent;

    @ViewInject(R.id.goods_content)
    View mGoodsContent;

    @ViewInject(R.id.service_phone)
    TextView mTvServicePhone;

    @ViewInject(R.id.user_qr_bar)
    View mUserQr;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_pay_result);
        setLeftVisibility(View.GONE);
        setTitle("支付结果");

        setRightTxt("完成");

        // Without this extra, setView never runs, payResultBean stays null and the layout keeps
        // its default contents.
        if (getIntent().getSerializableExtra("payResult") != null){
            setView((PayResultBean) getIntent().getSerializableExtra("payResult"));
        }
    }

    private void setView(PayResultBean bean){
        this.payResultBean = bean;
        //支付方式
        switch (bean.PayType){
            case 2:
                mTvPayWay.setText("支付宝支付");
                break;
            case 4:
                mTvPayWay.setText("微信支付");
                break;
            case 11:
                mTvPayWay.setText("余额支付");
                break;
            case 1:
                mTvPayWay.setText("银联支付");
                break;
        }

        //状态
        switch (bean.PayStatus){
            case 6:
                mTvPayStatus.setText("支付异常");
                break;
            case 1:
                mTvPayStatus.setText("支付处理中");
                break;
            case 4:
                mTvPayStatus.setText("支付成功");
                break;
            case 0:
                mTvPayStatus.setText("用户未付款");
                break;
        }

        //账户
        mTvPayAccount.setText("¥" + NumberUtil.formatTwo(bean.PayAmount));

        // An OrderCode of 0 or below hides the whole order row instead of showing a number.
        if (bean.OrderCode > 0){
            mTvGoodsOrderNumber.setText(String.valueOf(bean.OrderCode));
        }else{
            mOrderContent.setVisibility(View.GONE);
        }


        //商品列表
        if (bean.Products != null && bean.Products.size() > 0){
            // One product shows its name alone; with three products, goods_total is formatted with
            // the first product's name and the count 3.
            if (bean.Products.size() == 1){
                mTvGoodsNames.setText(bean.Products.get(0).ProductName);
            }else{
                mTvGoodsNames.setText(getString(R.string.goods_total,bean.Products.get(0).ProductName,bean.Products.size()));
            }
        }else{
            // A null or empty list hides the goods row, so showAllGoods is reachable only when
            // Products holds at least one product.
            mGoodsContent.setVisibility(View.GONE);
        }

        //是否显示用户二维码
        if (getIntent().getBooleanExtra("isShowQrContent",false)){
            // The QR row is visible only when the caller passed isShowQrContent as true; the extra
            // defaults to false, which hides the row.
            mUserQr.setVisibility(View.VISIBLE);
        }else{
            mUserQr.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.goods_content,R.id.service_phone,R.id.user_qr_bar,R.id.right_view})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.goods_content://点击显示所有
                showAllGoods();
                break;
            case R.id.service_phone://服务电话
                NormalUtil.call(this,mTvServicePhone.getText().toString());
                break;
            case R.id.user_qr_bar://用户二维码
                // ExchangeCode is a long, and its decimal string becomes the QR content.
                showQrDialog(String.valueOf(payResultBean.ExchangeCode));
                break;
            case R.id.right_view:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    /**
     * 显示二维码dialog
     *
     * @param qrStr 二维码内容
     */
    private void showQrDialog(String qrStr) {
        final Dialog dialog = new Dialog(mContext,R.style.normal_dialog);
        View containerView = View.inflate(mContext,R.layout.layout_sence_qr_image,null);
        ImageView ivQr = (ImageView) containerView.findViewById(R.id.qr_image);
        // On WriterException the trace is printed and the dialog still opens, with no bitmap in
        // the image view.
        try {
            ivQr.setImageBitmap(ZXingUtil.create2DCode(qrStr, 400, 400));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        dialog.setContentView(containerView);
        dialog.show();
    }

    /**
     * 显示所有的商品
     */
    private void showAllGoods(){
        final Dialog dialog = new Dialog(this);
        View view = View.inflate(this,R.layout.layout_all_goods,null);
        dialog.setContentView(view);

        LinearLayout llContent = (LinearLayout) view.findViewById(R.id.goods_list);
        // Item rows are built fresh each time the dialog opens, one per product, each showing the
        // product name and its TransQty as "x n".
        for (ProductBean bean : payResultBean.Products){
            View itemView = View.inflate(this,R.layout.layout_all_goods_item,null);

            TextView tvGoodsName = (TextView) itemView.findViewById(R.id.goods_name);
            TextView tvGoodsNumber = (TextView) itemView.findViewById(R.id.goods_number);

            tvGoodsName.setText(bean.ProductName);
            tvGoodsNumber.setText("x " + bean.TransQty);

            llContent.addView(itemView);
        }

        view.findViewById(R.id.close_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public boolean onBack() {
        // Back does not return to the previous screen; like the 完成 button, it opens MainActivity
        // and finishes this one.
        startActivity(new Intent(this,MainActivity.class));
        finish();
        return true;
    }
}
