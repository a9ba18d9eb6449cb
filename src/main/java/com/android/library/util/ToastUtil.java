/*
 * Shows a message in a short-duration toast, creating and showing it in a single call.
 */
package com.android.library.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
