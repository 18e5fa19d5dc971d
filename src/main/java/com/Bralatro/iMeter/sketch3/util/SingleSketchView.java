/*
 * Pairs a title that never changes with a bitmap that setImage can replace, for one list entry.
 */
package com.Bralatro.iMeter.sketch3.util;

import android.graphics.Bitmap;

/**
 * a titled picture of a list
 */
public class SingleSketchView {
	private String title;
	private Bitmap image;

	public SingleSketchView(String title, Bitmap image) {
		this.title = title;
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
