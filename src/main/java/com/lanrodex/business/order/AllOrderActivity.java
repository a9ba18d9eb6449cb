/*
 * Sets up the order management screen as three tabs, each an OrderListFragment, titled from the
 * all_goods string array. Each tab index maps to a parameter map that holds a distinct type value
 * under the key setType, which is the name of the fragment's setter that feeds its list request.
 */
package com.lanrodex.business.order;

import android.support.v4.app.Fragment;

import com.android.library.base.BaseTabActivity;
import com.lanrodex.business.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllOrderActivity extends BaseTabActivity {
    @Override
    protected void init() {
        setTitle("订单管理");
        List<Class<? extends Fragment>> fragments = new ArrayList<>();
        fragments.add(OrderListFragment.class);
        fragments.add(OrderListFragment.class);
        fragments.add(OrderListFragment.class);

        // Keys are the tab indices 0 to 2, in the same order as the fragment list above.
        Map<Integer, Map<String, Integer>> params = new HashMap<>();
        Map<String, Integer> param1 = new HashMap<>();
        param1.put("setType", 1);
        params.put(0, param1);

        Map<String, Integer> param2 = new HashMap<>();
        param2.put("setType", 2);
        params.put(1, param2);

        Map<String, Integer> param3 = new HashMap<>();
        param3.put("setType", 3);
        params.put(2, param3);
        addFragment(getResources().getStringArray(R.array.all_goods), fragments, params);
    }
}
