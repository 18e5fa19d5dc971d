/*
 * Passes an error message straight to Android's log under the caller's tag.
 */
package com.selvobex.liteblelibrary.utils;

import android.util.Log;

public class Rog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
