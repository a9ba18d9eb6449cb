/*
 * Wraps one shared AsyncHttpClient behind a lazily created singleton. Each request's
 * RequestListener is mapped to a response handler chosen by the listener's type. getInstance must
 * run before any other method, because it creates the client and stamps it with device and client
 * headers read from HeaderData at that moment. post and get attach the caller's Context to the
 * listener and pass it to the client with the request, and cancelRequest later cancels by that
 * same Context. JSON object replies are unwrapped by their Code and Data fields, while JSON arrays
 * and files are forwarded as they arrive.
 */
package com.android.library.http;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.library.base.AbsRefreshAdapter;
import com.android.library.base.BaseActivity;
import com.android.library.base.HeaderData;
import com.android.library.util.ToastUtil;
import com.android.library.view.refresh.PullToRefreshListView;
import com.android.library.view.refresh.PullToRefreshSwipListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtil
{
    private static HttpUtil mHttpUtil = null;
    /**
     * One client for the whole process, so its headers, timeout and cookie store carry over from
     * one request to the next.
     */
    private static AsyncHttpClient mclient = null;
    /**
     * 网络类型
     */
    private static final String NET_KEY = "m-nw";

    /**
     * 定位类型
     */
    private static final String LOCATION_TYPE = "m-lt";

    /**
     * api接口版本号
     */
    private static final String API_KEY = "m-iv";

    /**
     * 客户端版本号
     */
    private static final String CLIENT_KEY = "m-cv";

    /**
     * 客户端类型：android = 1
     */
    private static final String CLIENT_TYPE = "m-ct";

    /**
     * 客户端屏幕宽度
     */
    private static final String SCREEN_WIDTH = "m-cw";

    /**
     * 客户端屏幕高度
     */
    private static final String SCREEN_HEIGHT = "m-ch";

    /**
     * 客户端来源
     */
    private static final String CLIENT_SOURCE = "m-sr";

    /**
     * client IMEI码
     */
    private static final String IMEI_CODE = "m-ii";

    /**
     * 定位城市代码
     */
    private static final String CITY_CODE = "m-lc";

    public static HttpUtil getInstance()
    {
        if (mHttpUtil == null)
        {
            mHttpUtil = new HttpUtil();
        }
        // Headers are fixed when the client is first built, so HeaderData fields changed later,
        // such as NET_TYPE or CITY_CODE, are not sent.
        if (mclient == null)
        {
            mclient = new AsyncHttpClient();

            mclient.addHeader(LOCATION_TYPE, String.valueOf(2));
            mclient.addHeader(NET_KEY, HeaderData.NET_TYPE);
            mclient.addHeader(API_KEY, HeaderData.API_VERSION);
            mclient.addHeader(CLIENT_KEY, HeaderData.CLIENT_VERSION);
            mclient.addHeader(CLIENT_TYPE, "1");
            // Concatenating with an empty string turns the int into text, so 1080 becomes "1080".
            mclient.addHeader(SCREEN_WIDTH, "" + HeaderData.SCREEN_WIDTH);
            mclient.addHeader(SCREEN_HEIGHT, "" + HeaderData.SCREEN_HEIGHT);
            mclient.addHeader(CLIENT_SOURCE, HeaderData.CLIENT_SOURCE);
            mclient.addHeader(IMEI_CODE, HeaderData.IMEI);
            mclient.addHeader(CITY_CODE, HeaderData.CITY_CODE);
            mclient.setUserAgent(getUserAgent());
        }
        return mHttpUtil;
    }

    private static String getUserAgent()
    {
        try
        {
            // The agent is "Android_", then the system version, an underscore and the phone name,
            // URL-encoded as UTF-8 so spaces and non-ASCII are legal in a header; version 7.0 and
            // name "A B" give Android_7.0_A+B.
            return URLEncoder.encode("Android_" + HeaderData.SYSTEM_VERSION + "_" + HeaderData.MOBILE_NAME, "utf-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // Reached only if UTF-8 were unsupported, which every Java platform must support; the user
        // agent would then be null.
        return null;
    }

    public void cancelRequest(Context context)
    {
        // Cancels every request started with this Context, because get and post pass the Context
        // along with each request.
        mclient.cancelRequestsByTAG(context, true);
    }

    public CookieStore getCookieStore()
    {
        return mclient.getCookieStore();
    }

    public String getCookieValue(String name)
    {
        CookieStore cookieStore = mclient.getCookieStore();
        // Only a PersistentCookieStore can look up a cookie by name; any other store, or none,
        // gives an empty string rather than null.
        if (cookieStore!=null&&cookieStore instanceof PersistentCookieStore)
        {

            return ((PersistentCookieStore) cookieStore)
                    .getCookieValue(name);
        }else{
            return "";
        }

    }

    public <T> void post(Context context, String url,
            RequestListener<T> listener)
    {
        // Sends with null params, which takes the timeout branch below.
        post(context, url, null, listener);
    }

    public <T> void post(Context context, String url, RequestParams params,
            RequestListener<T> listener)
    {
        // Params without files are sent as a streamed JSON body. Null params or any file upload
        // instead raise the shared client's timeout to 120000, and it stays raised for all later
        // requests.
        if(params!=null&&params.fileParams.isEmpty()&&params.fileArrayParams.isEmpty()){
            params.setUseJsonStreamer(true);
        }else{
            mclient.setTimeout(120000);
        }
        // Set before the handler exists, so the listener holds the Context by the time any
        // callback runs.
        listener.setParentContext(context);
        mclient.post(context, url, params, getHandler(context, listener));
    }

    public <T> void get(Context context, String url,
            RequestListener<T> listener)
    {
        get(context, url, null, listener);
    }

    public <T> void get(Context context, String url, RequestParams params,
            RequestListener<T> listener)
    {
        listener.setParentContext(context);
        mclient.get(context, url, params, getHandler(context, listener));
    }

    /**
     * 下载文件
     */
    public <T> void download(Context context, String url,
                             RequestListener<T> listener)
    {
        download(context, url, listener, false);
    }


    /**
     * 下载文件
     */
    public <T> void download(Context context, String url,
                             RequestListener<T> listener, boolean isOnlyNeedHeader)
    {

        // Like post, this changes the timeout on the shared client, so the value carries over to
        // later requests.
        mclient.setTimeout(30000);
        if (isOnlyNeedHeader)
        {
            // Asks for only the first two bytes. The header is added to the shared client and
            // taken off again once this request has copied it, so later requests go without it.
            mclient.addHeader("Range", "bytes=0-1");
        }
        get(context, url, null, listener);
        mclient.removeHeader("Range");
    }

    private <T> ResponseHandlerInterface getHandler(final Context context,
            final RequestListener<T> listener)
    {
        // A listener type other than the three handled gives null, which is then handed to the
        // client as the handler.
        switch (listener.getType())
        {
        case JSONOBJECT:
            return new JsonHttpResponseHandler()
            {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        JSONObject response)
                {
                    // A missing or non-numeric Code reads as 0, so it counts as a failure.
                    int resultCode = response.optInt("Code");
                    // Only Code 100 counts as success. Data that is an object is passed on
                    // unwrapped, Data that is an array passes the whole response, and absent or
                    // other Data gives null.
                    if (resultCode == 100)
                    {
                        //业务处理
                        if(response.opt("Data") instanceof JSONObject){
                            listener.onSuccess(resultCode,(T) response.opt("Data"));
                        }else if(response.opt("Data") instanceof JSONArray){
                            listener.onSuccess(resultCode, (T) response);
                        }else {
                            listener.onSuccess(resultCode,null);
                        }

                    }else{
                        // Both branches report the same failure with the whole response; a
                        // non-empty Desc is also shown as a toast first.
                        if (!TextUtils.isEmpty(response.optString("Desc")))
                        {
                            ToastUtil.show(context, response.optString("Desc"));
                            listener.onFailed(resultCode,
                                    new Throwable("code need to view"),
                                    (T) response);
                        }else{
                            listener.onFailed(resultCode,
                                    new Throwable("code need to view"),
                                    (T) response);
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        Throwable throwable, JSONObject errorResponse)
                {
                    // Falls back to the throwable's message when the error body is null or has no
                    // Desc.
                    if (errorResponse != null
                            && !TextUtils.isEmpty(errorResponse
                                    .optString("Desc")))
                    {
                        ToastUtil.show(context,
                                errorResponse.optString("Desc"));
                    }else{
                        ToastUtil.show(context, throwable.getMessage());
                    }
                    listener
                            .onFailed(statusCode, throwable, (T) errorResponse);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        String responseString, Throwable throwable)
                {
                    // A failure body that is not JSON reaches the listener with null data and no
                    // toast.
                    listener.onFailed(statusCode, throwable, null);
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    listener.onProgress(bytesWritten, totalSize);
                }

                @Override
                public void onPreProcessResponse(
                        ResponseHandlerInterface instance,
                        HttpResponse response)
                {
                    // The base handling runs first; then the listener may inspect the raw
                    // response.
                    super.onPreProcessResponse(instance, response);
                    listener.onPreProcessResponse(response);
                }

            };
        case JSONARRAY:
            return new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        JSONArray response)
                {
                    // Arrays go to the listener as they are, with the HTTP status code and no Code
                    // check.
                    listener.onSuccess(statusCode, (T) response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        Throwable throwable, JSONArray errorResponse)
                {
                    listener
                            .onFailed(statusCode, throwable, (T) errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        String responseString, Throwable throwable)
                {
                    listener.onFailed(statusCode, throwable, null);
                }
            };

        case FILE:
            // Destination file, append and rename flags come from the listener. Of the three
            // handlers, only this one forwards start, finish, retry and cancel events.
            return new FileAsyncHttpResponseHandler(listener.getFile(),listener.isAppend(),listener.isRenameIfExists())
            {

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        Throwable throwable, File file)
                {
                    // On failure the listener still receives the target file as data.
                    listener.onFailed(statusCode, throwable, (T) file);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        File file)
                {
                    listener.onSuccess(statusCode, (T) file);
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize)
                {
                    listener.onProgress(bytesWritten, totalSize);
                }

                @Override
                public void onStart()
                {
                    listener.onStart();
                }

                @Override
                public void onFinish()
                {
                    listener.onFinish();
                }

                @Override
                public void onRetry(int retryNo)
                {
                    listener.onRetry(retryNo);
                }

                @Override
                public void onCancel()
                {
                    listener.onCancel();
                }
            };

        default:
            break;
        }
        return null;

    }

    private <T> void closeProgress(Context context,
            final RequestListener<T> listener)
    {
        if(context instanceof BaseActivity){
            BaseActivity baseActivity = (BaseActivity)context;
            baseActivity.closeProgress();
            baseActivity.closeProgressDialog();
            try
            {
                //封装listview处理
                boolean found = false;
                ViewGroup decorView =(ViewGroup) baseActivity.getWindow()
                        .getDecorView().getRootView();
                for (int i = 0; i < decorView.getChildCount(); i++)
                {
                    View v = decorView.getChildAt(i);
                    if (v instanceof PullToRefreshListView)
                    {
                        ((PullToRefreshListView) v).onRefreshComplete();
                        AbsRefreshAdapter<T> adapter = (AbsRefreshAdapter<T>)((PullToRefreshListView) v).getRefreshableView().getAdapter();
                        adapter.addFailedView();
                        found = true;
                        break;
                    } else if (v instanceof PullToRefreshSwipListView)
                    {
                        ((PullToRefreshSwipListView) v).onRefreshComplete();
                        AbsRefreshAdapter<T> adapter = (AbsRefreshAdapter<T>)((PullToRefreshSwipListView) v).getRefreshableView().getAdapter();
                        adapter.addFailedView();
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    listener.onFailed(-1000, null, null);
                }
            } catch (Exception e)
            {
                listener.onFailed(-1000, null, null);
                e.printStackTrace();
            }
        }

    }

}
