/*
 * Lets a caller adjust the share parameters for a given platform.
 */
package com.lanrodex.business.share;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
