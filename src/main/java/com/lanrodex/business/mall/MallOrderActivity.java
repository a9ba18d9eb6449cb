package com.lanrodex.business.mall;

import android.support.v4.app.Fragment;

import com.android.library.base.BaseTabActivity;
import com.lanrodex.business.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Order list with four tabs that all use MallOrderFragment and differ only in the setType value
 * each receives.
 */
public class MallOrderActivity extends BaseTabActivity {
	@Override
	protected void init() {
		setTitle("兑换订单");
		List<Class<? extends Fragment>> fragments = new ArrayList<Class<? extends Fragment>>();
		fragments.add(MallOrderFragment.class);
		fragments.add(MallOrderFragment.class);
		fragments.add(MallOrderFragment.class);
		fragments.add(MallOrderFragment.class);
		
		// Keys are tab indexes 0–3 and map to setType 1–4. Their order must match the fragments
		// list and the mall_order_tabs array.
		Map<Integer, Map<String, Integer>> params = new HashMap<Integer, Map<String, Integer>>();
		Map<String, Integer> map1 = new HashMap<String, Integer>();
		map1.put("setType", 1);
		params.put(0, map1);
		Map<String, Integer> map2 = new HashMap<String, Integer>();
		map2.put("setType", 2);
		params.put(1, map2);
		Map<String, Integer> map3 = new HashMap<String, Integer>();
		map3.put("setType", 3);
		params.put(2, map3);
		Map<String, Integer> map4 = new HashMap<String, Integer>();
		map4.put("setType", 4);
		params.put(3, map4);
		addFragment(getResources().getStringArray(R.array.mall_order_tabs), fragments, params);

	}
}
