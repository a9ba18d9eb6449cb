/*
 * Builds the purchase-order management screen as four tabs, each backed by StockListFragment. The
 * tabs differ only by an integer "setType" argument, 1 to 4, keyed by tab index 0 to 3. Titles
 * come from the stock_orders string array, so that array, the fragment list and the params map
 * must stay aligned by index.
 */
package com.lanrodex.business.goodsmgr;

import android.support.v4.app.Fragment;

import com.android.library.base.BaseTabActivity;
import com.lanrodex.business.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockOrderMgrActivity extends BaseTabActivity {


    @Override
    protected void init() {
        setTitle("进货订单管理");

        // The same fragment class is listed once per tab; the tab's position is what picks its
        // entry in params.
        List<Class<? extends Fragment>> list = new ArrayList<Class<? extends Fragment>>();
        list.add(StockListFragment.class);
        list.add(StockListFragment.class);
        list.add(StockListFragment.class);
        list.add(StockListFragment.class);
        // Outer key is the tab index and inner map holds that tab's arguments, e.g. tab 2 gets
        // setType 3.
        Map<Integer, Map<String, Integer>> params = new HashMap<>();
        Map<String, Integer> unpaidParams = new HashMap<>();
        unpaidParams.put("setType", 1);
        params.put(0, unpaidParams);

        Map<String, Integer> unshippedParams = new HashMap<>();
        unshippedParams.put("setType", 2);
        params.put(1, unshippedParams);

        Map<String, Integer> unreceivedParams = new HashMap<>();
        unreceivedParams.put("setType", 3);
        params.put(2, unreceivedParams);

        Map<String, Integer> finishedParams = new HashMap<>();
        finishedParams.put("setType", 4);
        params.put(3, finishedParams);

        addFragment(getResources().getStringArray(R.array.stock_orders), list, params);
    }

}
