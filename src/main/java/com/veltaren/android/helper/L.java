/*
 * Logs under one tag. d formats only when arguments are given, so a lone % logs as is. e logs a
 * null message as "null".
 */
package com.veltaren.android.helper;

import android.util.Log;

public class L {
    private static final String TAG = "Veltaren";

    public static void d(String message, Object... args) {
        Log.d(TAG, args.length == 0 ? message : String.format(message, args));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
