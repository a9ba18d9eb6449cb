/*
 * Builds a OnekeyShare from a ShareBean and shows it. Both methods copy the same fields, and
 * ClickUrl fills the title link, page link and site link alike, so one address serves every
 * platform. sharePlatform first adds each name in hideList as a hidden platform, then runs the
 * same setters and show.
 */
package com.lanrodex.business.share;

import android.content.Context;

import java.util.List;

public class ShareUtil {

	/**
	 * 分享到各平台
	 * @param context
	 * @param shareBean 分享内容
     */
	public static void share(Context context, ShareBean shareBean) {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle(shareBean.Title);
		oks.setTitleUrl(shareBean.ClickUrl);
		oks.setText(shareBean.Content);
		oks.setUrl(shareBean.ClickUrl);
		oks.setImageUrl(shareBean.PictureUrl);
		oks.setSiteUrl(shareBean.ClickUrl);
		oks.show(context);
	}

	/**
	 * 指定转发平台
	 * @param context
	 * @param hideList
	 * @param shareBean
     */
	public static void sharePlatform(Context context, List<String> hideList, ShareBean shareBean) {
		OnekeyShare oks = new OnekeyShare();
		// Every entry is hidden; an empty list hides nothing and gives the same result as share.
		for(String hide : hideList)
			oks.addHiddenPlatform(hide);
		oks.disableSSOWhenAuthorize();

		oks.setTitle(shareBean.Title);
		oks.setTitleUrl(shareBean.ClickUrl);
		oks.setText(shareBean.Content);
		oks.setUrl(shareBean.ClickUrl);
		oks.setImageUrl(shareBean.PictureUrl);
		oks.setSiteUrl(shareBean.ClickUrl);
		oks.show(context);
	}
}
