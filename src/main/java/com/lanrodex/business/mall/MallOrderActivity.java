/*
 * Builds the exchange-order screen from four tabs that all use MallOrderFragment and differ only
 * in their "setType" value, 1 to 4. The tab titles come from the mall_order_tabs array in the same
 * order.
 */
package com.lanrodex.business.mall;

import android.support.v4.app.Fragment;

import com.android.library.base.BaseTabActivity;
import com.lanrodex.business.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallOrderActivity extends BaseTabActivity {
	@Override
	protected void init() {
		setTitle("兑换订单");
		List<Class<? extends Fragment>> fragments = new ArrayList<Class<? extends Fragment>>();
		fragments.add(MallOrderFragment.class);
		fragments.add(MallOrderFragment.class);
		fragments.add(MallOrderFragment.class);
		fragments.add(MallOrderFragment.class);
		
		// Keys 0 to 3 are tab positions and line up with the order of the fragments list and of
		// the title array.
		Map<Integer, Map<String, Integer>> params = new HashMap<Integer, Map<String, Integer>>();
		Map<String, Integer> allParams = new HashMap<String, Integer>();
		allParams.put("setType", 1);
		params.put(0, allParams);
		Map<String, Integer> unshippedParams = new HashMap<String, Integer>();
		unshippedParams.put("setType", 2);
		params.put(1, unshippedParams);
		Map<String, Integer> unreceivedParams = new HashMap<String, Integer>();
		unreceivedParams.put("setType", 3);
		params.put(2, unreceivedParams);
		Map<String, Integer> finishedParams = new HashMap<String, Integer>();
		finishedParams.put("setType", 4);
		params.put(3, finishedParams);
		addFragment(getResources().getStringArray(R.array.mall_order_tabs), fragments, params);

	}
}
