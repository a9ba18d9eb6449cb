/*
 * Passes the tag and message unchanged to Log.i or Log.v, adding no filtering or formatting of its
 * own.
 */
package com.android.library.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class LogUtil {

    private LogUtil() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
