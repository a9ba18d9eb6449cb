package com.android.library.http;

import java.io.IOException;
import java.net.URL;

import org.apache.http.HttpResponse;

/**
 * What AsyncHttpClient calls on a handler. Every method is called on the request's background
 * thread; the handler passes its own callbacks on to the main thread.
 */
public interface ResponseHandlerInterface
{
    /**
     * The request is about to be sent.
     */
    void sendStartMessage();

    /**
     * Reads the response, whose entity streams the body, and reports the result.
     *
     * @param url the address that answered
     */
    void sendResponseMessage(URL url, HttpResponse response) throws IOException;

    /**
     * The request failed without a usable response (connection, timeout or read error).
     */
    void sendFailureMessage(Throwable throwable);

    /**
     * The request has ended, after its success or failure.
     */
    void sendFinishMessage();

    /**
     * Bytes of the body read so far and its length (-1 when unknown); called on the main thread.
     */
    void onProgress(long bytesWritten, long totalSize);
}
