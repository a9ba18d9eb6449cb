/*
 * Menu screen for the user's orders, where each of four rows opens its own order list screen.
 * Nothing is loaded here, and nothing comes back, because every target is started with
 * startActivity rather than for a result.
 */
package com.lanrodex.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.library.base.BaseActivity;
import com.android.library.inject.OnClick;
import com.lanrodex.business.R;
import com.lanrodex.business.mall.MallOrderActivity;

/**
 * 用户界面 我的订单
 */
public class UserOrderActivity extends BaseActivity {
    @Override
    public void addViewIntoContent(Bundle bundle) {
        setTitle("我的订单");
        addView(R.layout.activity_user_order);
    }

    @OnClick({R.id.exchange_order,R.id.post_order,R.id.business_order,R.id.exchange_mall_order})
    public void onClick(View v) {
        Intent intent ;
        // Each case builds and starts its own intent with no extras; any other id does nothing.
        switch (v.getId()){
            case R.id.post_order:
                intent = new Intent(this,PostOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.exchange_order:
                intent = new Intent(this,SenceOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.exchange_mall_order:
                intent = new Intent(this, MallOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.business_order:
                intent = new Intent(this,BusinessOrderActivity.class);
                startActivity(intent);
                break;
        }
    }
}
