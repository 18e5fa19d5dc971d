package com.Bralatro.iMeter.sketch3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class Utils {

	/**
	 * largest power of two that keeps the decoded picture at least as big as the requested size
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * the app is portrait only: a landscape picture is turned by 90 degrees
	 */
	public static Bitmap rotateIfNeeded(Bitmap bmp) {
		if (bmp == null || bmp.getWidth() <= bmp.getHeight()) {
			return bmp;
		}
		Matrix m = new Matrix();
		m.postRotate(90);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
	}
}
