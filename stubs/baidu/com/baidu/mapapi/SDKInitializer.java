// Plain stand-in for the Baidu map SDK's SDKInitializer (the SDK is not served).
package com.baidu.mapapi;

import android.content.Context;

/**
 * The stand-in map needs no key, engine or native library, so there is nothing to set up.
 */
public class SDKInitializer {
    /**
     * Skipping this is harmless here, unlike the real SDK.
     */
    public static void initialize(Context context) {
    }
}
