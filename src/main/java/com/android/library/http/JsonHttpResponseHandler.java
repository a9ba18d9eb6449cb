/*
 * Reads the whole body on the pool thread into a trimmed UTF-8 string and parses it with
 * JSONTokener. It then posts the matching onSuccess or onFailure to the main thread, after
 * onPreProcessResponse and the per-chunk onProgress calls. sendStartMessage and sendFinishMessage
 * post nothing, so only response, failure and progress reach subclasses. A request that got no
 * response reaches only the JSONObject onFailure.
 */
package com.android.library.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the response body as JSON (UTF-8). Below status 300 an object or array body goes to the
 * matching onSuccess and any other body to onFailure(int, Header[], String, Throwable). From 300 up
 * an object or array body goes to the matching onFailure, an empty body to the JSONObject one with
 * null, and any other body to the String one. Every callback runs on the main thread.
 */
public class JsonHttpResponseHandler implements ResponseHandlerInterface
{
    private static final String UTF_8 = "UTF-8";

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
    }

    public void onSuccess(int statusCode, Header[] headers, JSONArray response)
    {
    }

    /**
     * Also called with statusCode 0, null headers and a null errorResponse when no response came.
     */
    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
            JSONObject errorResponse)
    {
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
            JSONArray errorResponse)
    {
    }

    public void onFailure(int statusCode, Header[] headers, String responseString,
            Throwable throwable)
    {
    }

    /**
     * Bytes of the body read so far and its length (-1 when unknown).
     */
    public void onProgress(long bytesWritten, long totalSize)
    {
    }

    /**
     * Sees the status line and headers before the body is handled. Does nothing by default.
     */
    public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response)
    {
    }

    @Override
    public void sendStartMessage()
    {
        // JSON requests report no start.
    }

    @Override
    public void sendResponseMessage(URL url, final HttpResponse response) throws IOException
    {
        // Posted before the body is read, so on the main thread it runs ahead of every onProgress
        // and result callback of this response.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onPreProcessResponse(JsonHttpResponseHandler.this, response);
            }
        });
        final int statusCode = response.getStatusLine().getStatusCode();
        final Header[] headers = response.getAllHeaders();
        // Blocks until the whole body is in memory; an IOException while reading goes up to the
        // client and becomes a failure with status 0.
        final String text = readBody(response.getEntity());
        Object json = null;
        Throwable parseError = null;
        if (text != null && text.length() > 0)
        {
            try
            {
                // nextValue reads only the first value. A body such as 42, true or "ok" becomes a
                // Number, Boolean or String, which is neither an object nor an array and so ends
                // in the String onFailure.
                json = new JSONTokener(text).nextValue();
            } catch (JSONException e)
            {
                parseError = e;
            }
        }
        final Object result = json;
        if (statusCode < 300)
        {
            // parseError is kept when parsing threw. Otherwise the body was empty or held some
            // other value, and a new JSONException describes that.
            final Throwable throwable = parseError != null ? parseError
                    : new JSONException("Response cannot be parsed as JSON data");
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (result instanceof JSONObject)
                    {
                        onSuccess(statusCode, headers, (JSONObject) result);
                    } else if (result instanceof JSONArray)
                    {
                        onSuccess(statusCode, headers, (JSONArray) result);
                    } else
                    {
                        // text is the trimmed body, or null when the response had no entity.
                        onFailure(statusCode, headers, text, throwable);
                    }
                }
            });
        } else
        {
            // The reason phrase comes from HttpURLConnection's response message and may be null.
            final Throwable throwable = new HttpResponseException(statusCode,
                    response.getStatusLine().getReasonPhrase());
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (result instanceof JSONObject)
                    {
                        onFailure(statusCode, headers, throwable, (JSONObject) result);
                    } else if (result instanceof JSONArray)
                    {
                        onFailure(statusCode, headers, throwable, (JSONArray) result);
                    } else if (text == null || text.length() == 0)
                    {
                        // The cast picks the JSONObject overload; a bare null would match both the
                        // JSONObject and the JSONArray onFailure.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    } else
                    {
                        onFailure(statusCode, headers, text, throwable);
                    }
                }
            });
        }
    }

    @Override
    public void sendFailureMessage(final Throwable throwable)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onFailure(0, null, throwable, (JSONObject) null);
            }
        });
    }

    @Override
    public void sendFinishMessage()
    {
        // JSON requests report no finish.
    }

    /**
     * Reads the whole body, reporting progress; null when the response has none.
     */
    private String readBody(HttpEntity entity) throws IOException
    {
        if (entity == null)
        {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Progress counts raw body bytes, before decoding.
        AsyncHttpClient.copyBody(entity.getContent(), out, entity.getContentLength(), mHandler, this);
        // trim drops surrounding whitespace, so a body of only spaces or newlines counts as empty.
        // toString throws only for an unknown charset, and UTF-8 is always supported.
        return out.toString(UTF_8).trim();
    }
}
