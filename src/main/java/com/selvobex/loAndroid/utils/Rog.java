/*
 * Writes error-level log lines, under a fixed tag unless the caller gives one.
 */
package com.selvobex.loAndroid.utils;

import android.util.Log;

public class Rog {
    private static final String TAG = "loAndroid";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
