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

        List<Class<? extends Fragment>> list1 = new ArrayList<>();
        list1.add(SenceOrderFragment.class);
        list1.add(SenceOrderFragment.class);
        list1.add(SenceOrderFragment.class);

        Map<Integer, Map<String, Integer>> fragmentMap = new HashMap<>();
        Map<String, Integer> intentMap = new HashMap<>();
        intentMap.put("setType", 1);
        fragmentMap.put(0, intentMap);
        Map<String, Integer> intentMap1 = new HashMap<>();
        intentMap1.put("setType", 2);
        fragmentMap.put(1, intentMap1);
        Map<String, Integer> intentMap3 = new HashMap<>();
        intentMap3.put("setType", 3);
        fragmentMap.put(2, intentMap3);
        addFragment(getResources().getStringArray(R.array.sence_order_tab), list1, fragmentMap);
    }
}
