/*
 * Holds static state for a single download-progress notification and also shows a status prompt
 * dialog. init must run before any other call: it stores the first context, the
 * NotificationManager and a builder, and later calls are ignored. showDownloadProgress treats
 * progress 0 as a fresh start, a negative value as failure, progress equal to max as done, and any
 * other value as an update. Every call posts under the same id, so each one replaces the previous
 * notification.
 */
package com.lanrodex.business.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.library.view.NormalDialog;
import com.lanrodex.business.R;
import com.lanrodex.business.applybusiness.ApplyBusinessStepOneActivity;

public class NotifyUtil {

	/**
	 * Fixed id, so each notify replaces the one notification and cancelNotify removes it.
	 */
	private static final int NOTIFY_ID = 102;
	private static NotificationManager mNotificationManager;
	private static Context mContext;
	private static NotificationCompat.Builder mBuilder;

	public static void init(Context context) {
		// Only the first call stores anything, so the first context passed is the one used
		// afterwards.
		if (mNotificationManager == null) {
			mContext = context;
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(context);
		}
	}

	public static void cancelNotify() {
		if (mNotificationManager != null) {
			mNotificationManager.cancel(NOTIFY_ID);
		}
	}

	public static void showDownloadProgress(int max, int progress) {
		// Progress 0 starts a new builder, which drops any earlier text such as a failure or
		// completion message.
		if (0 == progress) {
			mBuilder = new NotificationCompat.Builder(mContext);
			mBuilder.setWhen(System.currentTimeMillis())
					.setPriority(Notification.PRIORITY_DEFAULT)
					.setAutoCancel(false).setOngoing(false)
					.setSmallIcon(R.mipmap.ic_launcher);
			// Indeterminate is false, so a proportional bar is shown, e.g. max 200 and progress 50
			// fills a quarter.
			mBuilder.setProgress(max, progress, false);
			mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
		} else {
			// A negative value signals failure; the text is set and setProgress(0, 0, false)
			// removes the bar.
			if (progress < 0) {
				mBuilder.setContentText("下载失败").setProgress(0, 0, false);
				mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
				return;
			}
			if (null != mBuilder) {
				// e.g. max 100 and progress 100 shows the completion text with the bar removed.
				if (progress == max) {
					mBuilder.setContentText("下载完成").setProgress(0, 0, false);
					mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
				} else {
					mBuilder.setProgress(max, progress, false);
					mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
				}
			}
		}

	}

	/**
	 * 按用户状态弹出商家权限提示
	 */
	public static void showUserPermisson(final Context context, final int status) {
		String msg = null;
		int sureBtnRes = R.string.sure;
		int cancelBtnRes = R.string.cancel;
		// Only statuses 0, 2 and 4 set a message; any other status leaves msg null and no dialog
		// is shown.
		switch (status) {
		case 0:
			msg = "当前为商家版本，需查看专卖店及联盟商家，功能正在研发中，近期上线。";
			sureBtnRes = R.string.apply_business;
			cancelBtnRes = R.string.give_up_apply;
			break;
		case 2:// 申请成为商家审核中
			msg = "商家信息正在审核中，请耐心等待!";
			break;
		case 4:
			msg = "商家信息审核失败，是否立即修改商家信息？";
			sureBtnRes = R.string.motify_now;
			cancelBtnRes = R.string.later;
			break;
		}
		if (!TextUtils.isEmpty(msg)) {
			final NormalDialog dialog = new NormalDialog(context, msg, "提示");
			dialog.setPositiveButton(sureBtnRes,
					new NormalDialog.DialogOnClickListener() {

						@Override
						public void onClick() {
							dialog.dismiss();
							// For status 2 the positive button only closes the dialog; statuses 0
							// and 4 open the first application step.
							switch (status) {
							case 2:
								// 正在审核中
								break;
							default:
								// 显示第一页，申请页
								Intent intent = new Intent(context,
										ApplyBusinessStepOneActivity.class);
								context.startActivity(intent);
								break;
							}

						}
					});
			// Status 2 gets a single button, since there is nothing to decline while under review.
			if (status != 2) {
				dialog.setNegativeButton(cancelBtnRes,
						new NormalDialog.DialogOnClickListener() {

							@Override
							public void onClick() {
								dialog.dismiss();
							}
						});
			}
			dialog.show();
		}
	}
}
