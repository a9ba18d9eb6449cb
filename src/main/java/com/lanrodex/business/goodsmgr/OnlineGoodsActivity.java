/*
 * Three-tab online goods screen. Every tab is an OnlineGoodsFragment, told apart only by a setType
 * argument of 0, 1 or 2 and titled from R.array.online_goods_status. Search keywords go to
 * whichever tab is current.
 */
package com.lanrodex.business.goodsmgr;

import android.support.v4.app.Fragment;

import com.android.library.base.BaseTabActivity;
import com.lanrodex.business.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineGoodsActivity extends BaseTabActivity {

	@Override
	protected void init() {
		setSearchHeader();
		List<Class<? extends Fragment>> fragments = new ArrayList<Class<? extends Fragment>>();
		fragments.add(OnlineGoodsFragment.class);
		fragments.add(OnlineGoodsFragment.class);
		fragments.add(OnlineGoodsFragment.class);
		// Keys are tab indexes, and each inner map supplies that tab's setType.
		Map<Integer, Map<String, Integer>> args = new HashMap<Integer, Map<String, Integer>>();
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("setType", 0);
		args.put(0, map);
		map = new HashMap<String, Integer>();
		map.put("setType", 1);
		args.put(1, map);
		map = new HashMap<String, Integer>();
		map.put("setType", 2);
		args.put(2, map);
		addFragment(getResources().getStringArray(R.array.online_goods_status),
				fragments, args);
	}

	@Override
	public void onSearch(String keyWord) {
		((OnlineGoodsFragment) getCurrentFragment()).setKeyWord(keyWord);
	}
}
