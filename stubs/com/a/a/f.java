package com.a.a;

import android.util.Log;

/**
 * Stand-in for an obfuscated logging library: a() logs at debug level, b() at info level,
 * through android.util.Log.
 */
public class f {

    private static final String TAG = "HiFiStatus";

    public static void a(String message) {
        Log.d(TAG, message);
    }

    public static void b(String message) {
        Log.i(TAG, message);
    }
}
