/*
 * Downloads a file whose URL comes in an Intent extra into the app's external cache directory,
 * reporting progress in a notification through NotifyUtil and opening the system installer when
 * the extension is apk. onStartCommand stores the URL in mCurUrl and calls downloadTask, which
 * configures a CallBack and hands it to HttpUtil. The CallBack clears mCurUrl on success or
 * failure, so a repeated request for the same URL is ignored only while that download runs.
 */
package com.lanrodex.business.contract;

import android.app.Service;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.util.LogUtil;
import com.lanrodex.business.util.NotifyUtil;

import java.io.File;

/**
 * 描述：下载文件的服务
 */

public class DownloadFileService extends Service {

    /**
     * URL of the download in progress, or null when idle.
     */
    private String mCurUrl;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static final String DOWNLOAD_URL = "download_url";
    public static final String EXTENSION_Name = "extension_name";//扩展名称

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {//系统重启服务时没有下载任务
            return START_STICKY;
        }
        String url = intent.getStringExtra(DOWNLOAD_URL);
        String exName = intent.getStringExtra(EXTENSION_Name);
        NotifyUtil.init(this);
        // A different URL replaces mCurUrl and starts another download even while one runs;
        // whichever callback finishes first clears the field.
        if (TextUtils.isEmpty(mCurUrl) || !mCurUrl.equals(url)) {//地址不同则重新下载
            mCurUrl = url;
            downloadTask(url, exName);
        }

        return START_STICKY;
    }

    private void downloadTask(String url, String exName) {
        if (TextUtils.isEmpty(exName) && url.contains(".")) {
            exName = url.substring(url.lastIndexOf(".") + 1, url.length());
        }
        CallBack callBack = new CallBack(exName);
        File file = new File(getExternalCacheDir().getAbsolutePath());
        if (!file.exists()) {
            file.mkdirs();
        }
        LogUtil.v("exName", exName);
        callBack.setFile(file);
        callBack.setRenameIfExists(true);
        callBack.setType(RequestListener.DataType.FILE);
        // Shows the notification at 0 of 100 before the request starts.
        NotifyUtil.showDownloadProgress(100, 0);
        HttpUtil.getInstance().download(this, url, callBack);
    }

    /**
     * 回调
     */
    public class CallBack extends RequestListener<File> {
        private final String APK = "apk";
        public String mExtensionName;

        public CallBack(String extensionName) {
            this.mExtensionName = extensionName;
        }

        @Override
        public void onSuccess(int statusCode, File response) {
            LogUtil.i("onSuccess", "onSuccess");
            NotifyUtil.showDownloadProgress(100, 100);
            // Clearing before installing lets the same URL be downloaded again later.
            mCurUrl = null;
            if (APK.equals(mExtensionName)) {//安装
                installApk(response);
            }
            NotifyUtil.cancelNotify();
        }

        @Override
        public void onFailed(int errorcode, Throwable throwable, File response) {
            LogUtil.i("onFailed", "onFailed");
            NotifyUtil.showDownloadProgress(100, -1);
            // The notification is left showing here, unlike onSuccess, which cancels it.
            mCurUrl = null;
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            LogUtil.i("onProgress", bytesWritten + "---" + totalSize);
            // Multiplying before dividing keeps integer precision, e.g. 512 of 2048 bytes gives
            // 25; a totalSize of 0 makes this long division throw ArithmeticException.
            int progress = (int) ((bytesWritten * 100) / totalSize);
            NotifyUtil.showDownloadProgress(100, progress);
        }
    }

    /**
     * 安装
     */
    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A FileProvider content URI plus FLAG_GRANT_READ_URI_PERMISSION lets the installer read a
        // file in this app's cache, and FLAG_ACTIVITY_NEW_TASK is required to start an activity
        // from a Service.
        intent.setDataAndType(FileProvider.getUriForFile(this, Constant.FILE_PROVIDER, file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
