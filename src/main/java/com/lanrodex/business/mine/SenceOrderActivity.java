/*
 * Shows on-site orders in three tabs, all SenceOrderFragment, mapped by tab index 0, 1 and 2 to
 * setType 1, 2 and 3. The fragment treats those values as pending payment, pending pickup and
 * finished.
 */
package com.lanrodex.business.mine;

import android.support.v4.app.Fragment;

import com.android.library.base.BaseTabActivity;
import com.lanrodex.business.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地订单管理
 */
public class SenceOrderActivity extends BaseTabActivity {

    @Override
    protected void init() {
        setTitle("现场订单");

        // The order here must match the tab title array and the map keys below.
        List<Class<? extends Fragment>> fragments = new ArrayList<>();
        fragments.add(SenceOrderFragment.class);
        fragments.add(SenceOrderFragment.class);
        fragments.add(SenceOrderFragment.class);

        Map<Integer, Map<String, Integer>> params = new HashMap<>();
        Map<String, Integer> unpaidParams = new HashMap<>();
        unpaidParams.put("setType", 1);
        params.put(0, unpaidParams);
        Map<String, Integer> pickupParams = new HashMap<>();
        pickupParams.put("setType", 2);
        params.put(1, pickupParams);
        Map<String, Integer> finishedParams = new HashMap<>();
        finishedParams.put("setType", 3);
        params.put(2, finishedParams);
        addFragment(getResources().getStringArray(R.array.sence_order_tab), fragments, params);
    }
}
