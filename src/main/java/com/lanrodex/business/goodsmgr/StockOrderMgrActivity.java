package com.lanrodex.business.goodsmgr;

import android.support.v4.app.Fragment;

import com.android.library.base.BaseTabActivity;
import com.lanrodex.business.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Four tabs, all backed by StockListFragment and told apart only by setType.
 */
public class StockOrderMgrActivity extends BaseTabActivity {


    @Override
    protected void init() {
        setTitle("进货订单管理");

        List<Class<? extends Fragment>> list = new ArrayList<Class<? extends Fragment>>();
        list.add(StockListFragment.class);
        list.add(StockListFragment.class);
        list.add(StockListFragment.class);
        list.add(StockListFragment.class);
        // The keys 0–3 are tab indexes mapped to setType 1–4. The fragment list, these keys and
        // the R.array.stock_orders titles must stay the same length and in the same order.
        Map<Integer, Map<String, Integer>> params = new HashMap<>();
        Map<String, Integer> map1 = new HashMap<>();
        map1.put("setType", 1);
        params.put(0, map1);

        Map<String, Integer> map2 = new HashMap<>();
        map2.put("setType", 2);
        params.put(1, map2);

        Map<String, Integer> map3 = new HashMap<>();
        map3.put("setType", 3);
        params.put(2, map3);

        Map<String, Integer> map4 = new HashMap<>();
        map4.put("setType", 4);
        params.put(3, map4);

        addFragment(getResources().getStringArray(R.array.stock_orders), list, params);
    }

}
