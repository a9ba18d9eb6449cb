/*
 * Builds a four-tab bottom bar for the store home screen and swaps tagged fragments in one shared
 * container as the checked tab changes. addViewIntoContent inflates the layout, binds the views
 * and handlers, then builds the buttons; the first button joins the group already checked, which
 * runs onCheckedChanged and shows the first fragment. The third tab and the Back key show no
 * fragment: both move the selection back to the first tab and open MainActivity.
 * Constant.mineBean.OrgType decides which income and mine fragments get created, so it must be set
 * before those tabs are first chosen.
 */
package com.lanrodex.business.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.library.base.BaseActivity;
import com.android.library.inject.OnRadioGroupCheckedChange;
import com.android.library.inject.ViewInject;
import com.android.library.inject.ViewUtils;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.main.BusinessFragment;
import com.lanrodex.business.main.MainActivity;
import com.lanrodex.business.unionbusiness.BusinessIncomeFrgament;
import com.lanrodex.business.unionbusiness.BusinessMineFragment;

public class StoreMainActivity extends BaseActivity {

    /**
     * Bottom tab bar whose children are rebuilt by addButtom; their ids 0 to 3 are the checkedId
     * values that onCheckedChanged switches on.
     */
    @ViewInject(R.id.buttom_content)
    RadioGroup mRadioGroup;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {

        setHeaderVisibility(View.GONE);
        addView(R.layout.activity_main);

        // Injection must come after addView so the annotated views exist, and before addButtom so
        // mRadioGroup and the checked-change handler are bound before the first button is checked.
        ViewUtils.inject(this);

        addButtom();
    }

    private void addButtom() {

        mRadioGroup.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        // The array needs at least four entries, because entry i labels button i.
        String[] buttomNames = getResources().getStringArray(R.array.group_store_buttom_names);
        for (int i = 0; i < 4; i++) {
            RadioButton button = (RadioButton) inflater.inflate(R.layout.layout_buttom_radiobutton, null);


            // A width of 0 with weight 1 gives each of the four buttons an equal share of the bar.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1);
            button.setLayoutParams(params);
            // Ids are the loop index rather than resource ids, so they match the case labels in
            // onCheckedChanged.
            button.setId(i);
            button.setText(buttomNames[i]);
            switch (i) {
                case 0:
                    button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_selector, 0, 0);
                    // The click checks the button before it joins the group; RadioGroup.addView
                    // then records it as the checked child and reports the change, which shows the
                    // first fragment.
                    button.performClick();
                    break;
                case 1:
                    button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.income_selector, 0, 0);
                    break;
                case 2:
                    button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.user_selector, 0, 0);
                    break;
                case 3:
                    button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mine_selector, 0, 0);
                    break;
            }
            mRadioGroup.addView(button);
        }
    }

    /**
     * Each tab has one fragment under its tag. It is added to fragment_content the first time and
     * reused after that, and the other two are hidden, so each fragment keeps its state across
     * switches.
     */
    @OnRadioGroupCheckedChange(R.id.buttom_content)
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Fragment fragment = null;
        switch (checkedId) {
            case 0:
                fragment = fragmentManager.findFragmentByTag("main");
                if (fragment == null) {
                    fragment = new BusinessFragment();
                    ft.add(R.id.fragment_content, fragment, "main");
                }

                if (fragmentManager.findFragmentByTag("income") != null) {
                    ft.hide(fragmentManager.findFragmentByTag("income"));
                }
                if (fragmentManager.findFragmentByTag("mine") != null) {
                    ft.hide(fragmentManager.findFragmentByTag("mine"));
                }
                break;
            case 1:
                fragment = fragmentManager.findFragmentByTag("income");
                if (fragment == null) {
                    // OrgType 1 creates BusinessIncomeFrgament and any other value creates
                    // StoreIncomeFragment; the choice is fixed once the fragment exists.
                    if (Constant.mineBean.OrgType == 1) {
                        fragment = new BusinessIncomeFrgament();
                    } else {
                        fragment = new StoreIncomeFragment();
                    }
                    ft.add(R.id.fragment_content, fragment, "income");
                }

                if (fragmentManager.findFragmentByTag("main") != null) {
                    ft.hide(fragmentManager.findFragmentByTag("main"));
                }
                if (fragmentManager.findFragmentByTag("mine") != null) {
                    ft.hide(fragmentManager.findFragmentByTag("mine"));
                }
                break;
            case 2:
                // Clicking the first button re-enters this method with id 0 and shows the main
                // fragment; the return then skips the show and commit below.
                mRadioGroup.getChildAt(0).performClick();
                Intent intent = new Intent(StoreMainActivity.this, MainActivity.class);
                startActivity(intent);
                return;
            case 3:
                fragment = fragmentManager.findFragmentByTag("mine");
                if (fragment == null) {
                    if (Constant.mineBean.OrgType == 1) {
                        fragment = new BusinessMineFragment();
                    } else {
                        fragment = new StoreMineFragment();
                    }
                    ft.add(R.id.fragment_content, fragment, "mine");
                }

                if (fragmentManager.findFragmentByTag("main") != null) {
                    ft.hide(fragmentManager.findFragmentByTag("main"));
                }
                if (fragmentManager.findFragmentByTag("income") != null) {
                    ft.hide(fragmentManager.findFragmentByTag("income"));
                }
                break;
        }

        ft.show(fragment);
        ft.commit();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed instead of closing the screen: it resets to the first tab and opens
        // MainActivity, as the third tab does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mRadioGroup.getChildAt(0).performClick();
            Intent intent = new Intent(StoreMainActivity.this, MainActivity.class);
            startActivity(intent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
