/*
 * Landscape variant of the classic platform page. It asks for landscape orientation before the
 * base onCreate runs, and supplies a landscape adapter through the newAdapter hook.
 */
package com.lanrodex.business.share.themes.classic.land;

import com.lanrodex.business.share.OnekeyShareThemeImpl;
import com.lanrodex.business.share.themes.classic.PlatformPage;
import com.lanrodex.business.share.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {
	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	@Override
	public void onCreate() {
		requestLandscapeOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
		return new PlatformPageAdapterLand(this, platformList);
	}
}
