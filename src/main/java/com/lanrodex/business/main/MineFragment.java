/*
 * Shows the signed-in user's profile screen. When the view is created it sends two independent GET
 * requests. The first maps its JSON onto a UserInfoBean and writes the name, avatar, cash and two
 * point totals. The second reveals a new-message marker when the server reports a positive count.
 * Each tappable row opens its own activity through startActivityForResult, and any OK result that
 * comes back triggers a fresh profile load.
 */
package com.lanrodex.business.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.base.BaseFragment;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.inject.ViewUtils;
import com.android.library.util.NumberUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.addr.AddrActivity;
import com.lanrodex.business.income.DataAnalysisActivity;
import com.lanrodex.business.mall.MallListActivity;
import com.lanrodex.business.mine.CreditCastActivity;
import com.lanrodex.business.mine.RecommendActivity;
import com.lanrodex.business.mine.SettingActivity;
import com.lanrodex.business.mine.UserCashActivity;
import com.lanrodex.business.mine.UserInfoActivity;
import com.lanrodex.business.mine.UserOrderActivity;

import org.json.JSONObject;

public class MineFragment extends BaseFragment {

    @ViewInject(R.id.text_name)
    TextView mTvName;

    @ViewInject(R.id.image_logo)
    SimpleDraweeView mImageLogo;

    @ViewInject(R.id.tv_cash)
    TextView mTvCash;

    @ViewInject(R.id.tv_rjf)
    TextView mTvRJF;

    @ViewInject(R.id.tv_cjf)
    TextView mTvCJF;

    @ViewInject(R.id.new_msg_image)
    ImageView mIvNewMsg;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root gets no parent LayoutParams; the explicit
        // MATCH_PARENT params set below make it fill its container.
        View view = inflater.inflate(R.layout.layout_fragment_mine,null);
        // Must run before getData and getNewMsg, because their callbacks write into the injected
        // view fields.
        ViewUtils.inject(this,view);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup
           .LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        getData();
        getNewMsg();
        return view;
    }

    /**
     * 获得基础数据
     */
    private void getData() {
        // The whole response body is mapped onto UserInfoBean; onFailed does nothing, so on
        // failure the views keep their layout defaults.
        HttpUtil.getInstance().get(mContext, "https://api.shop.example/api/UserInfo/GetIndex", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                UserInfoBean infoBean = new Gson().fromJson(response.toString(), new TypeToken<UserInfoBean>() {
                }.getType());
                setView(infoBean);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
            }
        });

    }

    /**
     * 是否有消息
     */
    private void getNewMsg(){
        HttpUtil.getInstance().get(mContext, "https://api.shop.example/api/UserMsg/Count", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Only ever shows the marker: a null response, a missing TotalCount (optInt gives
                // 0) or a zero count leaves its visibility as it was.
                if (response != null && response.optInt("TotalCount") > 0){
                    mIvNewMsg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
            }
        });
    }

    private void setView(UserInfoBean bean){
        if (bean == null){
            return;
        }

        // A response can arrive after the fragment is detached; this guard comes before getString,
        // which throws on a fragment that is not attached.
        if (!isAdded()){
            return;
        }
        //设置view
        mImageLogo.setImageURI(bean.Avatar + getString(R.string.picture_size,160,160));
        mTvName.setText(bean.UserName);
        mTvCash.setText(NumberUtil.formatTwo(bean.Cash));
        mTvRJF.setText(NumberUtil.formatTwo(bean.Rjf));
        mTvCJF.setText(NumberUtil.formatTwo(bean.Cjf));
    }


    @OnClick({R.id.recommend_content,R.id.info_content,R.id.setting_content,R.id.addr_content,
            R.id.msg_content,R.id.cash_content,R.id.mall_content,R.id.order_content,R.id
            .recommend_point_content,R.id.consume_point_content})
    private void onClick(View view){
        // Stays null for any clicked id without a case below, and then no activity is started.
        Intent intent = null;
        switch (view.getId()){
            case R.id.info_content://个人信息
                intent = new Intent(mContext, UserInfoActivity.class);
                break;
            case R.id.addr_content://地址管理
                intent = new Intent(mContext, AddrActivity.class);
                intent.putExtra("isBusiness",false);
                break;
            case R.id.cash_content://余额
                intent = new Intent(mContext,UserCashActivity.class);
                break;
            case R.id.order_content: //订单
                intent = new Intent(mContext,UserOrderActivity.class);
                break;
            case R.id.msg_content: //消息
                intent = new Intent(mContext,MessageListActivity.class);
                intent.putExtra("userType",true);
                break;
            case R.id.setting_content: //设置
                intent = new Intent(mContext,SettingActivity.class);
                break;
            case R.id.recommend_point_content://推荐积分
                intent = new Intent(mContext,DataAnalysisActivity.class);
                intent.putExtra(DataAnalysisActivity.TURNOVER_TYPE,DataAnalysisActivity.TYPE_RECOMMEND_POINT);
                break;
            case R.id.consume_point_content://消费积分
                intent = new Intent(mContext,CreditCastActivity.class);
                break;
            case R.id.recommend_content:
                intent = new Intent(mContext,RecommendActivity.class);
                break;
            case R.id.mall_content: //商城
                intent = new Intent(mContext,MallListActivity.class);
                break;
        }

        if (intent != null){
            // Every row uses request code 1020; onActivityResult does not check it, so an OK
            // result from any of these screens reloads the profile.
            startActivityForResult(intent,1020);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers the reload; requestCode and data are not read.
        if (resultCode == Activity.RESULT_OK){
            getData();
        }
    }
}
