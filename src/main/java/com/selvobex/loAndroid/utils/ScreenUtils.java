/*
 * Caches the display's density, text scale density and pixel width in static fields; they stay
 * zero until getLoScreenInfo has been called with a context.
 */
package com.selvobex.loAndroid.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    public static float density;
    public static float scaleDensity;
    public static int width;

    public static void getLoScreenInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        scaleDensity = metrics.scaledDensity;
        width = metrics.widthPixels;
    }
}
