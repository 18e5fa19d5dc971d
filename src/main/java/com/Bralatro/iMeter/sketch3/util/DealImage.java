package com.Bralatro.iMeter.sketch3.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DealImage {

	/**
	 * decodes a drawable resource into a bitmap
	 */
	public static Bitmap readBitMaps(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, opt);
	}

	/**
	 * decodes a picture file, null when it can not be read
	 */
	public static Bitmap readBitMap(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, opt);
	}
}
