/*
 * Reports the type name of the active network for the given context.
 */
package com.android.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network type helpers.
 */
public class ApnUtil {

    private ApnUtil() {
    }

    /**
     * The active network's type name, such as "WIFI" or "MOBILE"; "" when there is none.
     */
    public static String getNetTypeName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and a missing manager is
        // treated the same way.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || info.getTypeName() == null) {
            return "";
        }
        return info.getTypeName();
    }
}
