/*
 * Share settings are gathered through setters before show is called; show builds one plain-text
 * ACTION_SEND from the title, text and url and opens the system chooser over it. Each call of show
 * reads the fields as they are at that moment, so the object can be shown again after changes.
 */
package com.lanrodex.business.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the content of one share and hands it to the platform's share sheet as plain text:
 * the title as subject, the text followed by the url as body.
 */
public class OnekeyShare {
	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String imageUrl;
	private String siteUrl;
	private boolean disableSSO;
	/** Names of platforms the caller asked to hide; the system share sheet cannot hide them. */
	private final List<String> hiddenPlatforms = new ArrayList<>();

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void addHiddenPlatform(String platform) {
		hiddenPlatforms.add(platform);
	}

	public void show(Context context) {
		StringBuilder body = new StringBuilder();
		if (text != null) {
			body.append(text);
		}
		if (url != null) {
			// The newline goes in only when text came first, so text "Hi" and url "u" give
			// "Hi\nu", a url alone gives "u", and with neither the body is empty.
			if (body.length() > 0) {
				body.append('\n');
			}
			body.append(url);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, "分享");
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, or the system refuses the start.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
