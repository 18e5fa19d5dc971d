/*
 * Mutable holder pairing a path id and bitmap URL string with an Android Rect. setRect keeps the
 * caller's Rect object itself, so later edits to it show through getRect.
 */
package com.Bralatro.iMeter.sketch3.util;

import android.graphics.Rect;

public class RectImage {
	public String pathId = new String();
	public String bmp_url = new String();
	public Rect rect = new Rect();

	public String getPathId() {
		return pathId;
	}
	public void setPathId(String pathId) {
		this.pathId = pathId;
	}
	public String getBmpUrl() {
		return bmp_url;
	}
	public void setBmpUrl(String url) {
		this.bmp_url = url;
	}
	public Rect getRect() {
		return this.rect;
	}
	public void setRect(Rect rect) {
		this.rect = rect;
	}

}
