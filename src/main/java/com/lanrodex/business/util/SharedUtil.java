/*
 * One process-wide wrapper around a private SharedPreferences file for reading and writing
 * strings.
 */
package com.lanrodex.business.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrodex.business.contract.Constant;

/**
 * 本地缓存，保存在名为 Constant.CONFIG_NAME 的 SharedPreferences 中
 */
public class SharedUtil {
    private static SharedUtil mInstance;
    private SharedPreferences mPreferences;

    private SharedUtil(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(Constant.CONFIG_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Built once on first call from the application context, so the singleton never holds the
     * Activity passed in; synchronized keeps two threads from building two.
     */
    public static synchronized SharedUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedUtil(context);
        }
        return mInstance;
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit blocks until the value is written to storage.
        mPreferences.edit().putString(key, value).commit();
    }
}
