/*
 * Shows web content in an embedded WebView, taking its source from the launching Intent: a URL, an
 * HTML string, or a content code that a server request turns into one of the two. initData picks
 * the source in priority order, and getContentByCode fills mUrl or mContent and then calls
 * initData again. Links followed inside the page are recorded in mHistoryData, which goBack reads.
 * A URL containing isAutoClose=1, or a call through the JavaScript bridge, ends the activity with
 * a result. Web file inputs open a chooser of pickers and camera apps, and onActivityResult hands
 * the chosen Uri back through mCallBack.
 */
package com.lanrodex.business.contract;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.support.v4.content.FileProvider;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.view.NormalDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

    /**
     * Intent extra keys read in addViewIntoContent; a caller supplies one of the URL, content or
     * code extras, plus an optional title.
     */
    public static String URL_KEY = "urlKey";
    public static String TITLE_KEY = "titleKey";
    public static String CONTENT_KEY = "contentKey";
    public static String CONTENT_CODE = "contentCode";

    private ProgressBar mProgressBar;
    private WebView mWeb;
    /**
     * When this comes from the Intent, it fixes the screen title, and page titles reported by
     * onReceivedTitle are ignored.
     */
    private String mTitle;
    private String mUrl;
    private String mContent;
    private String mContentCode;

    /**
     * URLs loaded through shouldOverrideUrlLoading, newest last; the first page loaded by initData
     * is never added, so the list is empty while that page is shown.
     */
    private List<String> mHistoryData;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_webview);
        mProgressBar = (ProgressBar)findViewById(R.id.web_progress);
        mWeb = (WebView)findViewById(R.id.web);
        mHistoryData = new ArrayList<String>();
        findViewById(R.id.left_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Runs before any load so that the settings, the JS bridge and both clients are in place
        // when initData starts the first page.
        setWebView();
        Intent _intent = getIntent();
        if (_intent != null) {
            mTitle = _intent.getStringExtra(TITLE_KEY);
            mUrl = _intent.getStringExtra(URL_KEY);
            mContent = _intent.getStringExtra(CONTENT_KEY);
            mContentCode = _intent.getStringExtra(CONTENT_CODE);
            if (!TextUtils.isEmpty(mTitle)) {
                setTitle(mTitle);
            }
            initData(false);
        } else {
            initError();
        }
    }
    
    private void setUrl() {
        if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://")) {
            mUrl = "http://" + mUrl;
        }
    }
    
    /**
     * Priority: with isErrorRefresh and a non-empty history, the newest history URL; then mUrl,
     * then mContent (loaded with no base URL), then mContentCode; with none of them, the error
     * state.
     */
    private void initData(boolean isErrorRefresh) {
        if (isErrorRefresh && mHistoryData.size() > 0) {
            mWeb.loadUrl(mHistoryData.get(mHistoryData.size() - 1));
        } else if (!TextUtils.isEmpty(mUrl)) {
            setUrl();
            mWeb.loadUrl(mUrl);
        } else if (!TextUtils.isEmpty(mContent)) {
            mWeb.loadDataWithBaseURL(null, mContent, "text/html", "UTF-8", null);
        } else if (!TextUtils.isEmpty(mContentCode)) {
            getContentByCode(mContentCode);
        } else {
            initError();
        }
    }
    
    /**
     * Shows a progress indicator, then requests the content for code; both the empty-response
     * branch and the failure branch show a retry view that repeats this request with the same
     * code.
     */
    private void getContentByCode(final String code) {
        showProgress(true, true);
        RequestParams params = new RequestParams();
        params.put("ContentCode", code);
        HttpUtil.getInstance().get(this, "https://api.example/api/Operator/GetContentByContentCode", params, new RequestListener<JSONObject>() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // A non-empty body is mapped to ContentBean; ContentType 1 makes ContentText the
                // URL and 3 makes it the HTML, while any other type, or empty text, sets neither,
                // so initData then reaches initError.
                if (response != null && response.length() > 0) {
                    Gson _gson = new Gson();
                    ContentBean _bean = _gson.fromJson(response.toString(), new TypeToken<ContentBean>(){}.getType());
                    if (_bean != null && !TextUtils.isEmpty(_bean.ContentText)) {
                        switch (_bean.ContentType) {
                            case 1:
                                mUrl = _bean.ContentText;
                                break;
                            case 3:
                                mContent = _bean.ContentText;
                                break;
                            default:;
                        }
                    }
                    // Cleared before re-entering initData so the code branch cannot be taken again
                    // and start another request.
                    mContentCode = null;
                    initData(false);
                } else {
                    showFailedView(new OnFailedViewClickListener() {

                        @Override
                        public void onClick() {
                            getContentByCode(code);
                        }
                    });
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                showFailedView(new OnFailedViewClickListener() {

                    @Override
                    public void onClick() {
                        getContentByCode(code);
                    }
                });
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle so the WebView pauses and resumes its own work together
        // with the screen.
        mWeb.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mWeb.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is hidden before it is destroyed; the history list is then nulled, so
        // nothing may touch it after this point.
        mWeb.setVisibility(View.GONE);
        mWeb.destroy();
        mHistoryData.clear();
        mHistoryData = null;
    }
    
    /**
     * Sets the failure title and clears the shown page and the back history; reached on a missing
     * Intent, no content source, an SSL error or a load error.
     */
    private void initError() {
        setTitle("加载数据失败");
        mWeb.clearView();
        mWeb.clearHistory();
    }
    
    private void setWebView() {
        WebSettings _settings = mWeb.getSettings();
        // JavaScript and DOM storage are on for the loaded pages, and zoom works by gesture only
        // because the on-screen controls are hidden.
        _settings.setJavaScriptEnabled(true);
        _settings.setPluginState(WebSettings.PluginState.ON);
        _settings.setJavaScriptCanOpenWindowsAutomatically(true);
        _settings.setGeolocationEnabled(true);
        _settings.setAllowFileAccess(false);
        _settings.setDomStorageEnabled(true);
        _settings.setSupportZoom(true);
        _settings.setBuiltInZoomControls(true);
        _settings.setDisplayZoomControls(false);
        // Page scripts reach JavaScriptInterface under the name JSInterface; both of its methods
        // close this activity.
        mWeb.addJavascriptInterface(new JavaScriptInterface(this), "JSInterface");
        
        mWeb.setWebChromeClient(new WebChromeClient() {
            
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar tracks 0 to 100 and is hidden once loading reaches 100.
                mProgressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // Asks the user in a dialog that cannot be dismissed without a choice; the
                // callback gets the origin, the allow flag, and false for retain, so the answer is
                // not remembered for later requests.
                final NormalDialog dialog = new NormalDialog(WebViewActivity.this, origin + " 请求获取您的位置", "提示");
                dialog.setCancellable(false);
                dialog.setNegativeButton(R.string.cancel, new NormalDialog.DialogOnClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        callback.invoke(origin, false, false);
                    }
                });
                dialog.setPositiveButton(R.string.sure, new NormalDialog.DialogOnClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        callback.invoke(origin, true, false);
                    }
                });
                dialog.show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
            
            // Not overrides: older WebView versions call these openFileChooser signatures by name.
            // Only a request made while mCallBack is null is served; later ones are ignored until
            // onActivityResult clears it.
            public void openFileChooser(ValueCallback<Uri> uploadFile,
                    String acceptType) {
                if (mCallBack == null) {
                    mCallBack = uploadFile;
                    selectFile(acceptType);
                }
            }
            
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {  
                openFileChooser(uploadFile, acceptType);  
            }
            
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                // An empty accept type makes getChooserIntent offer both image and video capture
                // apps.
                openFileChooser(uploadFile, "");
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });
        mWeb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent _intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(_intent);
                } else {
                    if (url.contains("isAutoClose=1")) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        mHistoryData.add(url);
                        view.loadUrl(url);
                    }
                }
                return true;
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                    SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Both SSL errors and load errors end in the error state instead of showing the
                // page.
                initError();
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                initError();
            }
        });
    }
    
    /**
     * Bridge object whose methods page scripts call; success sets RESULT_OK, while failure
     * finishes without setting a result.
     */
    class JavaScriptInterface {
        
        Context mContext;
        
        public JavaScriptInterface(Context c) {
            mContext = c;
        }
        
        @JavascriptInterface
        public void onPaySuccess() {
            setResult(RESULT_OK);
            finish();
        }
        
        @JavascriptInterface
        public void onPayFailed() {
            finish();
        }
    }
    
    /**
     * Non-null only while a chooser started by selectFile is waiting for its answer.
     */
    private ValueCallback<Uri> mCallBack;
    /**
     * Base path of the file a capture app should write, set fresh for each chooser; getChooserUri
     * may add an extension to it.
     */
    private String tempPath;
    private final int FILE_SELECT_CODE = 502;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no waiting callback, are ignored.
        if (requestCode == FILE_SELECT_CODE && mCallBack != null) {
            Uri result = null;

            if (resultCode == RESULT_OK) {
                // Picker apps return the chosen Uri in data.
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }
                // No returned Uri: the capture app wrote to the file at tempPath
                if (result == null) {
                    File file = new File(tempPath);
                    if (file.exists()) {
                        result = Uri.fromFile(file);
                        // Asks the media scanner to index the new capture so other apps can see
                        // it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
                // The result can still be null when no file was written; the page then receives
                // null just as on cancel.
                mCallBack.onReceiveValue(result);
            } else {
                mCallBack.onReceiveValue(null);
            }
            // Cleared so the next file input can open a chooser.
            mCallBack = null;
        }
    }

    private void selectFile(String acceptType) {
        // The current time in milliseconds makes the name, e.g. "<cache>/12345", to which
        // getChooserUri may add ".jpg" or ".mp4".
        tempPath = getExternalCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis();
        startActivityForResult(getChooserIntent(acceptType), FILE_SELECT_CODE);
    }

    private Intent getChooserIntent(String acceptType) {
        List<Intent> intentList = new ArrayList<Intent>();
        if (acceptType == null || acceptType.equals("")) {
            intentList.addAll(getImageIntents("image/*"));
            intentList.addAll(getVideoIntents("video/*"));
            acceptType = "*/*";
        } else {
            if (acceptType.startsWith("image/")) {
                intentList.addAll(getImageIntents(acceptType));
            } else if (acceptType.startsWith("video/")) {
                intentList.addAll(getVideoIntents(acceptType));
            }
        }

        Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
        chooserIntent.setType(acceptType);

        Intent _intent = Intent.createChooser(chooserIntent, "");
        _intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));
        return _intent;
    }

    /**
     * Builds one capture Intent for each camera activity found, pinned to its component and
     * package and told through EXTRA_OUTPUT to write to the Uri from getChooserUri.
     */
    private List<Intent> getImageIntents(String acceptType) {
        List<Intent> intentList = new ArrayList<Intent>();
        Intent _cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> _listCam = getPackageManager().queryIntentActivities(_cameraIntent, 0);
        for (ResolveInfo res : _listCam) {
            String _packageName = res.activityInfo.packageName;
            String _className = res.activityInfo.name;
            Intent _intent = new Intent(_cameraIntent);
            _intent.setComponent(new ComponentName(_packageName, _className));
            _intent.setPackage(_packageName);
            
            Uri _uri = getChooserUri(acceptType);
            _intent.putExtra(MediaStore.EXTRA_OUTPUT, _uri);
            intentList.add(_intent);
        }
        return intentList;
    }

    /**
     * Same as getImageIntents, but with video capture activities.
     */
    private List<Intent> getVideoIntents(String acceptType) {
        List<Intent> intentList = new ArrayList<Intent>();
        Intent _cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        List<ResolveInfo> _listCam = getPackageManager().queryIntentActivities(_cameraIntent, 0);
        for (ResolveInfo res : _listCam) {
            String _packageName = res.activityInfo.packageName;
            String _className = res.activityInfo.name;
            Intent _intent = new Intent(_cameraIntent);
            _intent.setComponent(new ComponentName(_packageName, _className));
            _intent.setPackage(_packageName);
            
            Uri _uri = getChooserUri(acceptType);
            _intent.putExtra(MediaStore.EXTRA_OUTPUT, _uri);
            intentList.add(_intent);
        }
        return intentList;
    }

    private Uri getChooserUri(String acceptType) {

        File filedir = new File(tempPath).getParentFile();
        if (!filedir.exists())
            filedir.mkdirs();

        // Every capture app of one chooser writes the one file at tempPath: the first names it
        if (!tempPath.endsWith(".jpg") && !tempPath.endsWith(".mp4")) {
            if (acceptType.startsWith("image/")) {
                tempPath += ".jpg";
            } else if (acceptType.startsWith("video/")) {
                tempPath += ".mp4";
            }
        }

        // FileProvider turns the cache file into a content Uri under the Constant.FILE_PROVIDER
        // authority, which is what the camera apps write to.
        return FileProvider.getUriForFile(mContext, Constant.FILE_PROVIDER, new File(tempPath));
    }
    
    /**
     * Steps back only when the WebView can go back and the history has an entry, dropping the
     * newest one; otherwise the activity finishes. Example: the first page is A and the user taps
     * B, so the history is [B]; back returns to A and the history is []; back again finishes.
     */
    private void goBack() {
        if (mWeb.canGoBack()) {
            int _size = mHistoryData.size();
            if (_size > 0) {
                mWeb.goBack();
                mHistoryData.remove(_size - 1);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to goBack and consumed; all other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
