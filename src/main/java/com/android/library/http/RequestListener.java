/*
 * Holds the settings one request carries and the callbacks that receive its outcome. The type,
 * target file and rename flag are plain fields, set before the request and read back through the
 * getters. Subclasses must supply onSuccess and onFailed, while every other hook has an empty body
 * and is overridden only when needed.
 */
package com.android.library.http;

import android.content.Context;

import java.io.File;

import org.apache.http.HttpResponse;

/**
 * Receives the result of one request made through HttpUtil. The type picks how the response is
 * read: as a JSON object (the default), a JSON array, or a file written to getFile().
 */
public abstract class RequestListener<T>
{
    public enum DataType
    {
        JSONOBJECT, JSONARRAY, FILE
    }

    /**
     * Defaults to JSONOBJECT, so a listener that never calls setType has its response read as a
     * JSON object.
     */
    private DataType mType = DataType.JSONOBJECT;
    private Context mParentContext;
    private File mFile;
    private boolean mAppend;
    private boolean mRenameIfExists;

    /**
     * Both result callbacks are abstract, so every concrete listener decides how success and
     * failure reach its caller.
     */
    public abstract void onSuccess(int statusCode, T response);

    public abstract void onFailed(int errorcode, Throwable throwable, T response);

    /**
     * Bytes received so far and the total (-1 when the server sent no length).
     */
    public void onProgress(long bytesWritten, long totalSize)
    {
    }

    /**
     * Sees the response's status line and headers before its body is handled.
     */
    public void onPreProcessResponse(HttpResponse response)
    {
    }

    public void onStart()
    {
    }

    public void onFinish()
    {
    }

    public void onRetry(int retryNo)
    {
    }

    public void onCancel()
    {
    }

    public void setParentContext(Context context)
    {
        mParentContext = context;
    }

    public DataType getType()
    {
        return mType;
    }

    public void setType(DataType type)
    {
        mType = type;
    }

    /**
     * The file, or the directory, a FILE request writes to.
     */
    public File getFile()
    {
        return mFile;
    }

    public void setFile(File file)
    {
        mFile = file;
    }

    /**
     * Always false: a download replaces the target file's content.
     */
    public boolean isAppend()
    {
        return mAppend;
    }

    public boolean isRenameIfExists()
    {
        return mRenameIfExists;
    }

    /**
     * When true, a download whose target file exists goes to a new name instead.
     */
    public void setRenameIfExists(boolean renameIfExists)
    {
        mRenameIfExists = renameIfExists;
    }
}
