/*
 * Portrait variant of the classic platform page. It asks for portrait orientation before the base
 * onCreate runs, and supplies a portrait adapter through the newAdapter hook.
 */
package com.lanrodex.business.share.themes.classic.port;

import com.lanrodex.business.share.OnekeyShareThemeImpl;
import com.lanrodex.business.share.themes.classic.PlatformPage;
import com.lanrodex.business.share.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {
	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	public void onCreate() {
		requestPortraitOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
		return new PlatformPageAdapterPort(this, platformList);
	}
}
