/*
 * Fills the screen shown in place of merchant content, with a tip and an apply button that depend
 * on Constant.mineBean.OrgStatus. The status is read when the view is created, so mineBean must
 * already be loaded by then. The button always opens ApplyBusinessStepOneActivity.
 */
package com.lanrodex.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.library.base.BaseFragment;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.inject.ViewUtils;
import com.lanrodex.business.R;
import com.lanrodex.business.applybusiness.ApplyBusinessStepOneActivity;
import com.lanrodex.business.contract.Constant;

public class BusinessEmptyFragment extends BaseFragment {

    @ViewInject(R.id.business_tips) TextView mTvTips;
    @ViewInject(R.id.apply_business) Button mBtnApply;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_not_business, null);
        // The view is inflated without a parent, so its full-size layout params are set here by
        // hand.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewUtils.inject(this, view);
        setBusinessStatus();
        return view;
    }

    private void setBusinessStatus() {
        // Status 2 shows the under-review tip and hides the button. Status 4 shows the
        // review-failed tip and relabels the button to edit and resubmit. Any other status keeps
        // the layout's default tip and button.
        switch (Constant.mineBean.OrgStatus){
            case 2:
                mTvTips.setText("商家信息审核中\n请耐心等待");
                mBtnApply.setVisibility(View.GONE);
                break;
            case 4:
                mTvTips.setText("商家信息审核失败\n你可以立即修改信息重新提交");
                mBtnApply.setText("立即修改");
                break;
        }
    }

    @OnClick(R.id.apply_business)
    public void onClick(View v){
        startActivity(new Intent(mContext, ApplyBusinessStepOneActivity.class));
    }
}
