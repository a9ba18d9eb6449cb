/*
 * Shows the organisation held in Constant.mineBean (its logo, name and phone) and opens the cash,
 * bank card or income activity when one of three rows is tapped. onCreateView inflates and binds
 * the view, then fills it through setView; setView runs only there, so the text reflects mineBean
 * as it stood when the view was created.
 */
package com.lanrodex.business.store;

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
import com.lanrodex.business.mine.MyCashActivity;
import com.lanrodex.business.mine.MyIncomeActivity;

public class StoreMineFragment extends BaseFragment {

    @ViewInject(R.id.image_logo)
    SimpleDraweeView mImageLogo;
    @ViewInject(R.id.text_name)
    TextView mTvName;
    @ViewInject(R.id.text_phone)
    TextView mTvPhone;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null parent the root's XML layout params are not applied, which is why
        // MATCH_PARENT params are set on the view below.
        View view = inflater.inflate(R.layout.layout_fragment_store_mine, null);

        ViewUtils.inject(this, view);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        setView();

        return view;
    }

    private void setView() {
        // The picture_size string, formatted with 160 and 160, is appended to the logo URL.
        mImageLogo.setImageURI(Constant.mineBean.Logo + getString(R.string.picture_size, 160, 160));
        mTvPhone.setText(NormalUtil.hidePhone(Constant.mineBean.Tel));
        mTvName.setText(Constant.mineBean.OrgName);
    }

    @OnClick({R.id.cash_content, R.id.bank_card_content, R.id.income_content})
    private void onClick(View view) {

        // An id outside the three bound rows leaves intent null, so nothing starts.
        Intent intent = null;
        switch (view.getId()){
            case R.id.cash_content:
                intent = new Intent(mContext, MyCashActivity.class);
                break;
            case R.id.bank_card_content:
                intent = new Intent(mContext, BankCardListActivity.class);
                break;
            case R.id.income_content:
                intent = new Intent(mContext, MyIncomeActivity.class);
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }
}
