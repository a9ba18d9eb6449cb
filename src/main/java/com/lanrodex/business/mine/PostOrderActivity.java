package com.lanrodex.business.mine;

import android.support.v4.app.Fragment;

import com.android.library.base.BaseTabActivity;
import com.lanrodex.business.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * There are five tabs, all using PostOrderFragment. They differ only by the setType value each one
 * receives.
 */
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

        // Keys are tab indexes 0 to 4, and each value holds setType equal to index + 1. For
        // example, tab 2 gets setType 3.
        Map<Integer, Map<String, Integer>> mapMap = new HashMap<>();

        Map<String, Integer> map0 = new HashMap<>();
        map0.put("setType", 1);
        mapMap.put(0, map0);
        Map<String, Integer> map = new HashMap<>();
        map.put("setType", 2);
        mapMap.put(1, map);
        Map<String, Integer> map2 = new HashMap<>();
        map2.put("setType", 3);
        mapMap.put(2, map2);
        Map<String, Integer> map3 = new HashMap<>();
        map3.put("setType", 4);
        mapMap.put(3, map3);
        Map<String, Integer> map4 = new HashMap<>();
        map4.put("setType", 5);
        mapMap.put(4, map4);

        // Tab titles come from post_order_tab. The fragment list and the map keys 0 to 4 are built
        // in the same order.
        addFragment(getResources().getStringArray(R.array.post_order_tab), fragments, mapMap);
    }
}
