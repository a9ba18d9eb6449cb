/*
 * Builds the mailed-order tab screen: all five tabs use PostOrderFragment and differ only in the
 * setType value each one receives. Tab titles come from the post_order_tab array and are matched
 * to fragments by list position.
 */
package com.lanrodex.business.mine;

import android.support.v4.app.Fragment;

import com.android.library.base.BaseTabActivity;
import com.lanrodex.business.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostOrderActivity extends BaseTabActivity {
    @Override
    protected void init() {
        setTitle("邮寄订单");
        List<Class<? extends Fragment>> fragments = new ArrayList<>();
        fragments.add(PostOrderFragment.class);
        fragments.add(PostOrderFragment.class);
        fragments.add(PostOrderFragment.class);
        fragments.add(PostOrderFragment.class);
        fragments.add(PostOrderFragment.class);

        // Keys are tab positions and each maps to that fragment's parameters; setType is always
        // the position plus one, so tab 0 gets 1 and tab 4 gets 5.
        Map<Integer, Map<String, Integer>> params = new HashMap<>();

        Map<String, Integer> allParams = new HashMap<>();
        allParams.put("setType", 1);
        params.put(0, allParams);
        Map<String, Integer> unpaidParams = new HashMap<>();
        unpaidParams.put("setType", 2);
        params.put(1, unpaidParams);
        Map<String, Integer> unshippedParams = new HashMap<>();
        unshippedParams.put("setType", 3);
        params.put(2, unshippedParams);
        Map<String, Integer> unreceivedParams = new HashMap<>();
        unreceivedParams.put("setType", 4);
        params.put(3, unreceivedParams);
        Map<String, Integer> finishedParams = new HashMap<>();
        finishedParams.put("setType", 5);
        params.put(4, finishedParams);

        addFragment(getResources().getStringArray(R.array.post_order_tab), fragments, params);
    }
}
