/*
 * Collects the text fields and files of one request and turns them into either a URL-encoded query
 * string or a body with a matching content type. Text fields live in urlParams and files in
 * fileParams and fileArrayParams. getBody writes them as JSON or as multipart parts split by a
 * boundary fixed per instance. getContentType and getBody both read the streamer flag, so the flag
 * must not change between the two calls or the header will not describe the body.
 */
package com.android.library.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of one request. A GET sends them as the query string. A POST sends them as one JSON
 * object when setUseJsonStreamer(true) was called, otherwise as multipart/form-data together with
 * the files. Null keys and values are ignored.
 */
public class RequestParams
{
    private static final String UTF_8 = "UTF-8";

    /**
     * The argument's static type picks the put overload, so a File passed as an Object lands here
     * and is sent as its String.valueOf text, not as a file part.
     */
    private final ConcurrentHashMap<String, Object> urlParams = new ConcurrentHashMap<String, Object>();
    public final ConcurrentHashMap<String, File> fileParams = new ConcurrentHashMap<String, File>();
    public final ConcurrentHashMap<String, List<File>> fileArrayParams = new ConcurrentHashMap<String, List<File>>();

    private boolean mUseJsonStreamer;
    private JSONArray mJsonArray;
    /**
     * Random per instance and fixed for its lifetime, so the header from getContentType names the
     * same boundary that getBody writes.
     */
    private final String mBoundary = "----RequestParams" + UUID.randomUUID().toString().replace("-", "");

    /**
     * Adds a field. Numbers, booleans and JSON values keep their type in a JSON body; the query
     * string and multipart parts use String.valueOf(value).
     */
    public void put(String key, Object value)
    {
        if (key != null && value != null)
        {
            urlParams.put(key, value);
        }
    }

    /**
     * Adds a file, sent as a multipart part named key.
     */
    public void put(String key, File file)
    {
        if (key != null && file != null)
        {
            fileParams.put(key, file);
        }
    }

    public boolean has(String key)
    {
        // Checks all three maps, but get reads only urlParams, so has can be true for a file key
        // whose get returns null.
        return urlParams.containsKey(key) || fileParams.containsKey(key)
                || fileArrayParams.containsKey(key);
    }

    /**
     * The value put under key, or null.
     */
    public Object get(String key)
    {
        return urlParams.get(key);
    }

    public void setUseJsonStreamer(boolean useJsonStreamer)
    {
        mUseJsonStreamer = useJsonStreamer;
    }

    /**
     * Makes this array the whole JSON body, in place of the object built from the fields.
     */
    public void setJsonArray(JSONArray jsonArray)
    {
        mJsonArray = jsonArray;
    }

    /**
     * The fields as key=value pairs joined by '&', URL-encoded in UTF-8.
     */
    String getParamString()
    {
        StringBuilder result = new StringBuilder();
        // ConcurrentHashMap iteration order is unspecified, so pairs need not come out in the
        // order they were put. For example put("a b", 1) gives "a+b=1", because URLEncoder turns a
        // space into '+'.
        for (Map.Entry<String, Object> entry : urlParams.entrySet())
        {
            if (result.length() > 0)
            {
                result.append('&');
            }
            result.append(encode(entry.getKey())).append('=')
                    .append(encode(String.valueOf(entry.getValue())));
        }
        return result.toString();
    }

    String getContentType()
    {
        return mUseJsonStreamer ? "application/json"
                : "multipart/form-data; boundary=" + mBoundary;
    }

    byte[] getBody() throws IOException
    {
        if (mUseJsonStreamer)
        {
            return getJsonBody().getBytes(UTF_8);
        }
        // The whole multipart body, file contents included, is built in memory before it is
        // returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> entry : urlParams.entrySet())
        {
            writePartHeader(out, entry.getKey(), null, "text/plain; charset=UTF-8");
            out.write(String.valueOf(entry.getValue()).getBytes(UTF_8));
            out.write("\r\n".getBytes(UTF_8));
        }
        for (Map.Entry<String, File> entry : fileParams.entrySet())
        {
            writeFilePart(out, entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, List<File>> entry : fileArrayParams.entrySet())
        {
            for (File file : entry.getValue())
            {
                writeFilePart(out, entry.getKey(), file);
            }
        }
        // The closing delimiter is the boundary with two trailing dashes, and it is written even
        // when there are no parts.
        out.write(("--" + mBoundary + "--\r\n").getBytes(UTF_8));
        return out.toByteArray();
    }

    private String getJsonBody() throws IOException
    {
        // A set array wins, and the fields are then ignored.
        if (mJsonArray != null)
        {
            return mJsonArray.toString();
        }
        JSONObject json = new JSONObject();
        try
        {
            for (Map.Entry<String, Object> entry : urlParams.entrySet())
            {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e)
        {
            // JSONObject.put rejects values such as a NaN or infinite double. The error is
            // rethrown as IOException so callers of getBody handle only one exception type.
            throw new IOException(e);
        }
        return json.toString();
    }

    private void writePartHeader(ByteArrayOutputStream out, String name, String fileName,
            String contentType) throws IOException
    {
        StringBuilder header = new StringBuilder();
        // Each part opens with a boundary line, a Content-Disposition line, a Content-Type line
        // and then a blank line, after which the part's data follows.
        header.append("--").append(mBoundary).append("\r\n");
        header.append("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (fileName != null)
        {
            header.append("; filename=\"").append(fileName).append('"');
        }
        header.append("\r\n");
        header.append("Content-Type: ").append(contentType).append("\r\n\r\n");
        out.write(header.toString().getBytes(UTF_8));
    }

    private void writeFilePart(ByteArrayOutputStream out, String name, File file) throws IOException
    {
        writePartHeader(out, name, file.getName(), "application/octet-stream");
        InputStream in = new FileInputStream(file);
        try
        {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
        } finally
        {
            // Closed in finally so a read error does not leave the file open.
            in.close();
        }
        // The CRLF ends this part's data so the next boundary starts on its own line.
        out.write("\r\n".getBytes(UTF_8));
    }

    private static String encode(String value)
    {
        try
        {
            return URLEncoder.encode(value, UTF_8);
        } catch (UnsupportedEncodingException e)
        {
            // Every Java runtime supports UTF-8.
            throw new AssertionError(e);
        }
    }
}
