/*
 * Opens the referral record screen as two RecommendFragment tabs titled from recommend_tabs. Tab 0
 * gets setType 1 and tab 1 gets setType 2. Unlike RecommendListActivity, it reads no starting
 * position from the intent.
 */
package com.lanrodex.business.mine;

import android.support.v4.app.Fragment;

import com.android.library.base.BaseTabActivity;
import com.lanrodex.business.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendRecordActivity extends BaseTabActivity {
    @Override
    protected void init() {
        setTitle("推荐记录");
        List<Class<? extends Fragment>> list = new ArrayList<>();
        list.add(RecommendFragment.class);
        list.add(RecommendFragment.class);
        Map<Integer, Map<String, Integer>> params = new HashMap<>();
        Map<String, Integer> firstParams = new HashMap<>();
        firstParams.put("setType",1);
        params.put(0,firstParams);
        Map<String, Integer> secondParams = new HashMap<>();
        secondParams.put("setType",2);
        params.put(1,secondParams);

        addFragment(getResources().getStringArray(R.array.recommend_tabs),list,params);
    }
}
