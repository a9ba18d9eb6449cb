/*
 * Plain data holder for the title, text, picture address and click address that ShareUtil copies
 * into the share dialog.
 */
package com.lanrodex.business.share;

import com.android.library.base.BaseBean;

public class ShareBean extends BaseBean {

	public String ClickUrl;
	public String PictureUrl;
	public String Content;
	public String Title;
}
