/*
 * Gets an AsyncHttpClient response on a pool thread, picks the target file from the constructor's
 * file and the final URL, writes the body there through copyBody, and posts the outcome to the
 * main thread. mTargetFile remembers the chosen target, so a failure after it was picked reports
 * that file. Callbacks are posted in the order the client calls the send methods, so onStart comes
 * first and onFinish last.
 */
package com.android.library.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;

/**
 * Streams the response body into a file. When the given file is a directory, the target is the
 * last segment of the URL's path inside it. With renameIfExists an existing target is kept and the
 * body goes to "name (1).ext", "name (2).ext" and so on. A status from 300 up writes nothing and
 * reports onFailure. Every callback runs on the main thread.
 */
public class FileAsyncHttpResponseHandler implements ResponseHandlerInterface
{
    /**
     * Bound to the main looper, so every post runs on the UI thread, whichever pool thread makes
     * it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final File mFile;
    private final boolean mAppend;
    private final boolean mRenameIfExists;
    /**
     * Set before the body is written, so sendFailureMessage can name the target when writing fails
     * partway.
     */
    private volatile File mTargetFile;

    /**
     * @param file the target file, or the directory to put it in
     * @param append whether to append to an existing target instead of replacing its content
     * @param renameIfExists whether to pick a new name when the target exists
     */
    public FileAsyncHttpResponseHandler(File file, boolean append, boolean renameIfExists)
    {
        mFile = file;
        mAppend = append;
        mRenameIfExists = renameIfExists;
    }

    public void onSuccess(int statusCode, Header[] headers, File file)
    {
    }

    /**
     * Called with statusCode 0 and null headers when no response came. The file is the target
     * when one was chosen, else the file given to the constructor.
     */
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file)
    {
    }

    /**
     * Bytes written so far and the body's length (-1 when unknown).
     */
    public void onProgress(long bytesWritten, long totalSize)
    {
    }

    public void onStart()
    {
    }

    public void onFinish()
    {
    }

    /**
     * Would precede a retry; AsyncHttpClient makes none, so it is not called.
     */
    public void onRetry(int retryNo)
    {
    }

    /**
     * Would follow a cancel; no request is cancelled (see AsyncHttpClient), so it is not called.
     */
    public void onCancel()
    {
    }

    @Override
    public void sendStartMessage()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onStart();
            }
        });
    }

    @Override
    public void sendResponseMessage(URL url, HttpResponse response) throws IOException
    {
        final int statusCode = response.getStatusLine().getStatusCode();
        final Header[] headers = response.getAllHeaders();
        // The target is chosen before the status is checked, so an error response still reports
        // the name that would have been used; no file is opened on that path, so none is created.
        final File target = getTargetFile(url);
        mTargetFile = target;
        if (statusCode >= 300)
        {
            final Throwable throwable = new HttpResponseException(statusCode,
                    response.getStatusLine().getReasonPhrase());
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    onFailure(statusCode, headers, throwable, target);
                }
            });
            return;
        }
        // Runs on the pool thread; an IOException here goes up to AsyncRequest.run, which reports
        // it through sendFailureMessage.
        writeBody(response.getEntity(), target);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onSuccess(statusCode, headers, target);
            }
        });
    }

    @Override
    public void sendFailureMessage(final Throwable throwable)
    {
        final File file = mTargetFile != null ? mTargetFile : mFile;
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onFailure(0, null, throwable, file);
            }
        });
    }

    @Override
    public void sendFinishMessage()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onFinish();
            }
        });
    }

    private File getTargetFile(URL url)
    {
        File target = mFile;
        if (mFile.isDirectory())
        {
            String path = url.getPath();
            // The name is the text after the last '/': for example, /files/report.pdf gives
            // report.pdf.
            target = new File(mFile, path.substring(path.lastIndexOf('/') + 1));
        }
        if (mRenameIfExists && target.exists())
        {
            String name = target.getName();
            // A dot at index 0, as in .config, counts as no extension, so the candidates are
            // .config (1), .config (2) and so on. For report.pdf they are report (1).pdf, report
            // (2).pdf and so on, and the first name that does not exist is used.
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String extension = dot > 0 ? name.substring(dot) : "";
            File renamed;
            int index = 1;
            do
            {
                renamed = new File(target.getParentFile(), base + " (" + index + ")" + extension);
                index++;
            } while (renamed.exists());
            target = renamed;
        }
        return target;
    }

    private void writeBody(HttpEntity entity, File target) throws IOException
    {
        // The file is opened, which creates it or, when append is false, empties it, before the
        // entity is checked, so a response without a body leaves an empty target.
        OutputStream out = new FileOutputStream(target, mAppend);
        try
        {
            if (entity == null)
            {
                return;
            }
            // copyBody closes the entity stream, and the finally closes the file even when copying
            // fails.
            AsyncHttpClient.copyBody(entity.getContent(), out, entity.getContentLength(), mHandler, this);
        } finally
        {
            out.close();
        }
    }
}
