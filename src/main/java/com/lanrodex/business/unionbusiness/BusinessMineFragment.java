/*
 * The merchant's "mine" tab. It inflates its layout, injects the views, then fills the logo,
 * masked phone and name from Constant.mineBean. Three entries open the bank card list, the income
 * screen and the shop info screen. setView reads Constant.mineBean directly, so it must be set
 * before this fragment's view is created.
 */
package com.lanrodex.business.unionbusiness;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.library.base.BaseFragment;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.inject.ViewUtils;
import com.android.library.util.NormalUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.mine.BankCardListActivity;
import com.lanrodex.business.mine.MyIncomeActivity;

public class BusinessMineFragment extends BaseFragment {

    @ViewInject(R.id.text_name)
    TextView mTvName;
    @ViewInject(R.id.text_phone)
    TextView mTvPhone;
    @ViewInject(R.id.image_logo)
    SimpleDraweeView mImageLogo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_business_mine, null);
        // Injection has to happen before setView, because setView writes into the injected fields.
        ViewUtils.inject(this, view);
        // The root view is made to fill its parent in both directions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        setView();
        return view;
    }

    private void setView() {
        // The logo asks for a 160x160 size through the picture_size suffix.
        mImageLogo.setImageURI(Constant.mineBean.Logo + getString(R.string.picture_size, 160, 160));
        // The phone number passes through NormalUtil.hidePhone before it is displayed.
        mTvPhone.setText(NormalUtil.hidePhone(Constant.mineBean.Tel));
        mTvName.setText(Constant.mineBean.OrgName);
    }

    @OnClick({R.id.bank_card_content, R.id.cash_content, R.id.business_info})
    private void onClick(View view) {
        // Intent stays null for any id outside the three cases, so nothing is started.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.bank_card_content:
                intent = new Intent(mContext, BankCardListActivity.class);
                break;
            case R.id.cash_content:
                intent = new Intent(mContext, MyIncomeActivity.class);
                break;
            case R.id.business_info:
                intent = new Intent(mContext, BusinessInfoActivity.class);
                break;

        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
