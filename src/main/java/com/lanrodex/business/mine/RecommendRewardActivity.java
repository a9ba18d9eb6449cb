/*
 * Shows the expansion reward list as two tabs. Both tabs use RecommendRewardFragment and differ
 * only in the setType value, 1 for tab index 0 and 2 for tab index 1. The right header text opens
 * a day picker. The chosen date, formatted as yyyy-MM-dd, goes only to the tab currently showing,
 * so the other tab keeps its earlier query.
 */
package com.lanrodex.business.mine;

import android.support.v4.app.Fragment;
import android.view.View;

import com.android.library.base.BaseTabActivity;
import com.android.library.inject.OnClick;
import com.android.library.util.NumberUtil;
import com.lanrodex.business.R;
import com.lanrodex.business.util.DayPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐奖励
 */

public class RecommendRewardActivity extends BaseTabActivity {
    @Override
    protected void init() {
        setTitle("拓展奖励");
        setRightTxt("筛选");

        // The order of this list must line up with the tab title array and with the map keys 0 and
        // 1 below.
        List<Class<? extends Fragment>> fragments = new ArrayList<>();
        fragments.add(RecommendRewardFragment.class);
        fragments.add(RecommendRewardFragment.class);

        Map<Integer, Map<String, Integer>> params = new HashMap<>();
        Map<String, Integer> userParams = new HashMap<>();
        // The key name matches RecommendRewardFragment.setType, whose value becomes the Type
        // request parameter.
        userParams.put("setType", 1);
        params.put(0, userParams);
        Map<String, Integer> merchantParams = new HashMap<>();
        merchantParams.put("setType", 2);
        params.put(1, merchantParams);
        addFragment(getResources().getStringArray(R.array.recommend_tabs), fragments, params);
    }

    @OnClick({R.id.right_content})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.right_content:
                showPicker();
                break;
        }
    }

    private void showPicker(){
        DayPicker.showDayPicker(this, new DayPicker.OnDayPickerListener() {
            @Override
            public void onResult(int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                // The picker's month is treated as 1-based while Calendar.MONTH is 0-based, so
                // March arrives as 3 and is stored as 2. The time of day stays at the current
                // time, which the date-only format drops.
                calendar.set(Calendar.MONTH, monthOfYear - 1);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                if (getCurrentFragment() != null) {
                    // The cast holds because every tab in this activity is a
                    // RecommendRewardFragment.
                    RecommendRewardFragment fragment = (RecommendRewardFragment)getCurrentFragment();
                    fragment.setDate(NumberUtil.timeFormat("yyyy-MM-dd", calendar.getTimeInMillis()));
                }
            }
        });
    }
}
