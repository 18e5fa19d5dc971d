package com.Bralatro.iMeter.sketch3.util;

import android.os.Environment;

public class ServerNetTools {

	/**
	 * true when the external storage is mounted
	 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
