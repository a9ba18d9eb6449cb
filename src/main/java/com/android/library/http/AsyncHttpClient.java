/*
 * Turns get and post calls into AsyncRequest tasks on a fixed pool of daemon threads. Each task
 * opens an HttpURLConnection, sends headers, cookies and any POST body, wraps the status, headers
 * and body stream in an Apache BasicHttpResponse and passes it to the ResponseHandlerInterface.
 * The handler is called with sendStartMessage, then sendResponseMessage or sendFailureMessage,
 * then sendFinishMessage. Settings are copied under the client's lock when a request is created.
 * getCookieHeader and saveCookies translate between stored cookies and the Cookie and Set-Cookie
 * headers.
 */
package com.android.library.http;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Runs HTTP requests on a small pool of background threads with HttpURLConnection. Headers, user
 * agent and timeout set here apply to every request started afterwards. The first request made
 * with a context creates a PersistentCookieStore: cookies from Set-Cookie headers are kept there
 * and sent back to matching hosts. Requests carry no tag (the handlers set none), so
 * cancelRequestsByTAG finds none to cancel: the lists of one screen's pages each keep their own load.
 */
public class AsyncHttpClient
{
    /**
     * Milliseconds, used for both the connect and the read timeout until setTimeout changes it.
     */
    private static final int DEFAULT_TIMEOUT = 10000;
    /**
     * At most four requests run at once; later ones wait in the executor's queue.
     */
    private static final int POOL_SIZE = 4;

    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    /**
     * Daemon threads let the process exit while pool threads are still busy or idle.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(POOL_SIZE,
            new ThreadFactory()
            {
                @Override
                public Thread newThread(Runnable runnable)
                {
                    Thread thread = new Thread(runnable, "AsyncHttpClient");
                    thread.setDaemon(true);
                    return thread;
                }
            });
    private String mUserAgent;
    private int mTimeout = DEFAULT_TIMEOUT;
    /**
     * Volatile because sendRequest writes it once under the lock, while getCookieStore and pool
     * threads read it without the lock.
     */
    private volatile CookieStore mCookieStore;

    /**
     * Sets a header sent with every later request, replacing one of the same name. A null value is
     * sent empty.
     */
    public synchronized void addHeader(String header, String value)
    {
        // LinkedHashMap keeps headers in the order they were first added, and that is the order
        // they are set on the connection.
        mHeaders.put(header, value);
    }

    /**
     * Stops sending a header set with addHeader; requests already started keep it.
     */
    public synchronized void removeHeader(String header)
    {
        mHeaders.remove(header);
    }

    public synchronized void setUserAgent(String userAgent)
    {
        mUserAgent = userAgent;
    }

    /**
     * Connect and read timeout in milliseconds for later requests.
     */
    public synchronized void setTimeout(int value)
    {
        mTimeout = value;
    }

    /**
     * The cookie store, or null before the first request made with a context.
     */
    public CookieStore getCookieStore()
    {
        return mCookieStore;
    }

    /**
     * Cancels the unfinished requests tagged with tag: none, as no request carries a tag (see above).
     */
    public void cancelRequestsByTAG(Object tag, boolean mayInterruptIfRunning)
    {
    }

    /**
     * GET with the params, if any, appended to the url as a query string.
     */
    public void get(Context context, String url, RequestParams params,
            ResponseHandlerInterface responseHandler)
    {
        if (params != null)
        {
            String query = params.getParamString();
            if (query.length() > 0)
            {
                // For a url ending in /list and the query page=2 this gives /list?page=2; if the
                // url already ends in ?id=1 it gives ?id=1&page=2.
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
        }
        sendRequest(context, "GET", url, null, responseHandler);
    }

    /**
     * POST with the params as body (see RequestParams); an empty body when params is null.
     */
    public void post(Context context, String url, RequestParams params,
            ResponseHandlerInterface responseHandler)
    {
        sendRequest(context, "POST", url, params, responseHandler);
    }

    private void sendRequest(Context context, String method, String url, RequestParams params,
            ResponseHandlerInterface responseHandler)
    {
        // The unlocked test skips the lock once the store exists, and the locked test keeps two
        // threads from each building a store. A null context leaves the store unset, so such
        // requests send and save no cookies until a request with a context comes.
        if (mCookieStore == null && context != null)
        {
            synchronized (this)
            {
                if (mCookieStore == null)
                {
                    // Uses the application context, which lives as long as the process, rather
                    // than the caller's context.
                    mCookieStore = new PersistentCookieStore(context.getApplicationContext());
                }
            }
        }
        AsyncRequest request;
        // Headers, user agent and timeout are copied under the same lock the setters take, so a
        // request sees one consistent set of settings that later setter calls do not change.
        synchronized (this)
        {
            request = new AsyncRequest(method, url, params,
                    new LinkedHashMap<String, String>(mHeaders), mUserAgent, mTimeout,
                    responseHandler);
        }
        // Returns at once; the request runs on a pool thread and reports only through the handler.
        mExecutor.execute(request);
    }

    /**
     * The "name=value; ..." of the stored cookies that match the url, or null when none do.
     */
    private String getCookieHeader(CookieStore store, URL url)
    {
        StringBuilder header = new StringBuilder();
        Date now = new Date();
        // A url with no path counts as the root path, so cookies with path / match it.
        String path = url.getPath().length() == 0 ? "/" : url.getPath();
        for (Cookie cookie : store.getCookies())
        {
            String domain = cookie.getDomain();
            // A leading dot is dropped, so a domain stored as .d matches the host d itself and any
            // host ending in .d.
            if (domain.startsWith("."))
            {
                domain = domain.substring(1);
            }
            String cookiePath = cookie.getPath() == null ? "/" : cookie.getPath();
            if (cookie.isExpired(now)
                    || !(url.getHost().equalsIgnoreCase(domain)
                            || url.getHost().toLowerCase().endsWith("." + domain.toLowerCase()))
                    || !path.startsWith(cookiePath)
                    || (cookie.isSecure() && !"https".equals(url.getProtocol())))
            {
                continue;
            }
            if (header.length() > 0)
            {
                header.append("; ");
            }
            // Pairs are joined in the store's order, for example a=1; b=2.
            header.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        return header.length() > 0 ? header.toString() : null;
    }

    private void saveCookies(CookieStore store, URL url, String setCookie)
    {
        List<HttpCookie> cookies;
        try
        {
            // One header value can hold more than one cookie, so parse returns a list.
            cookies = HttpCookie.parse(setCookie);
        } catch (IllegalArgumentException e)
        {
            // A malformed Set-Cookie header is skipped.
            return;
        }
        for (HttpCookie httpCookie : cookies)
        {
            BasicClientCookie cookie = new BasicClientCookie(httpCookie.getName(),
                    httpCookie.getValue());
            // Without a Domain attribute the cookie belongs to the request's host; without a Path
            // it applies to every path.
            cookie.setDomain(httpCookie.getDomain() != null ? httpCookie.getDomain()
                    : url.getHost());
            cookie.setPath(httpCookie.getPath() != null ? httpCookie.getPath() : "/");
            cookie.setSecure(httpCookie.getSecure());
            // A Max-Age of 0 gives an expiry of the current moment, so a store that drops expired
            // cookies, as PersistentCookieStore does, removes the cookie stored under that key.
            // HttpCookie reports -1 when no lifetime was given, and the cookie then gets no expiry
            // date.
            if (httpCookie.getMaxAge() >= 0)
            {
                cookie.setExpiryDate(new Date(System.currentTimeMillis()
                        + httpCookie.getMaxAge() * 1000L));
            }
            store.addCookie(cookie);
        }
    }

    /**
     * Copies a response body from in to out, posting each step's progress to the handler's
     * onProgress through mainThread. Closes in, not out.
     */
    static void copyBody(InputStream in, OutputStream out, final long totalSize, Handler mainThread,
            final ResponseHandlerInterface handler) throws IOException
    {
        try
        {
            // Each read fills at most 4096 bytes and leads to one progress post, so a 10000-byte
            // body read in full chunks posts 4096, 8192 and 10000.
            byte[] buffer = new byte[4096];
            int read;
            long count = 0;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
                count += read;
                // Copied to a final local so each posted Runnable reports the count of its own
                // step, not a later value.
                final long bytesWritten = count;
                mainThread.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        handler.onProgress(bytesWritten, totalSize);
                    }
                });
            }
        } finally
        {
            in.close();
        }
    }

    /**
     * One request, run on a pool thread.
     */
    private class AsyncRequest implements Runnable
    {
        private final String mMethod;
        private final String mUrl;
        private final RequestParams mParams;
        /**
         * Copies of the client settings taken when the request was made; setter calls after that
         * do not affect this request.
         */
        private final Map<String, String> mRequestHeaders;
        private final String mRequestUserAgent;
        private final int mRequestTimeout;
        private final ResponseHandlerInterface mHandler;

        AsyncRequest(String method, String url, RequestParams params,
                Map<String, String> headers, String userAgent, int timeout,
                ResponseHandlerInterface handler)
        {
            mMethod = method;
            mUrl = url;
            mParams = params;
            mRequestHeaders = headers;
            mRequestUserAgent = userAgent;
            mRequestTimeout = timeout;
            mHandler = handler;
        }

        @Override
        public void run()
        {
            // Start is reported before any network work. new URL throws MalformedURLException,
            // which is an IOException, so a bad url also ends in sendFailureMessage, as does an
            // IOException from the handler's own sendResponseMessage, such as a failed file write.
            mHandler.sendStartMessage();
            try
            {
                execute();
            } catch (IOException e)
            {
                mHandler.sendFailureMessage(e);
            }
            mHandler.sendFinishMessage();
        }

        private void execute() throws IOException
        {
            URL url = new URL(mUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // A timeout shows up as a SocketTimeoutException, which is an IOException, and so
            // becomes a failure message.
            connection.setConnectTimeout(mRequestTimeout);
            connection.setReadTimeout(mRequestTimeout);
            connection.setRequestMethod(mMethod);
            for (Map.Entry<String, String> header : mRequestHeaders.entrySet())
            {
                // setRequestProperty replaces earlier values, so a User-Agent or Cookie header
                // given to addHeader is overridden below whenever those values are set.
                connection.setRequestProperty(header.getKey(),
                        header.getValue() == null ? "" : header.getValue());
            }
            if (mRequestUserAgent != null)
            {
                connection.setRequestProperty("User-Agent", mRequestUserAgent);
            }
            // Read once into a local, so the whole request uses the same store.
            CookieStore store = mCookieStore;
            if (store != null)
            {
                String cookieHeader = getCookieHeader(store, url);
                if (cookieHeader != null)
                {
                    connection.setRequestProperty("Cookie", cookieHeader);
                }
            }
            // Only POST sends a body; GET carries its params in the url instead.
            if ("POST".equals(mMethod))
            {
                byte[] body = mParams == null ? new byte[0] : mParams.getBody();
                if (mParams != null)
                {
                    connection.setRequestProperty("Content-Type", mParams.getContentType());
                }
                connection.setDoOutput(true);
                // Sends body.length as Content-Length and streams the body without
                // HttpURLConnection buffering it; with null params the length is 0.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try
                {
                    out.write(body);
                } finally
                {
                    out.close();
                }
            }

            // getResponseCode sends the request if it has not gone yet, and waits for the status
            // line.
            int statusCode = connection.getResponseCode();
            List<Header> headers = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet())
            {
                // The null key holds the status line.
                if (field.getKey() == null)
                {
                    continue;
                }
                for (String value : field.getValue())
                {
                    headers.add(new BasicHeader(field.getKey(), value));
                    // Each Set-Cookie value is saved as it is read, before the handler sees the
                    // response, so the cookies are stored even if the handler then fails.
                    if (store != null && "Set-Cookie".equalsIgnoreCase(field.getKey()))
                    {
                        saveCookies(store, url, value);
                    }
                }
            }
            BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                    HttpVersion.HTTP_1_1, statusCode, connection.getResponseMessage()));
            response.setHeaders(headers.toArray(new Header[headers.size()]));
            // From status 400 on, getInputStream throws, so the body is read from the error
            // stream. That stream can be null when there is no body, and the response then has no
            // entity.
            InputStream in = statusCode >= 400 ? connection.getErrorStream()
                    : connection.getInputStream();
            if (in != null)
            {
                BasicHttpEntity entity = new BasicHttpEntity();
                entity.setContent(in);
                // -1 when the server sends no length; the handlers pass it on as totalSize in
                // onProgress.
                entity.setContentLength(connection.getContentLength());
                entity.setContentType(connection.getContentType());
                response.setEntity(entity);
            }
            try
            {
                // connection.getURL() is the URL after any redirects, and
                // FileAsyncHttpResponseHandler names its file from it.
                mHandler.sendResponseMessage(connection.getURL(), response);
            } finally
            {
                // Closed here even when the handler read none of the stream or threw.
                if (in != null)
                {
                    in.close();
                }
            }
        }
    }
}
