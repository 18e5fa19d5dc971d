/*
 * Vibrates the device for the given milliseconds, and does nothing when the system returns no
 * vibrator service.
 */
package com.selvobex.loAndroid.utils;

import android.content.Context;
import android.os.Vibrator;

public class ServiceUtils {

    public static void vibrator(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }
}
