package com.Bralatro.iMeter.sketch3.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * the activity's window (decor view) drawn into a bitmap
	 */
	public static Bitmap myShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		return bmp;
	}

	/**
	 * writes the bitmap as JPEG to the file, creating its folders
	 */
	public static void saveBitmapToSDCard(Bitmap bmp, String path) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}
}
