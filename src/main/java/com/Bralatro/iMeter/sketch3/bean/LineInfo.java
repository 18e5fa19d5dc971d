/*
 * One straight line of an old sketch, read by column name from the current row of a Cursor on the
 * line tables.
 */
package com.Bralatro.iMeter.sketch3.bean;

import android.database.Cursor;
import android.graphics.Path;
import android.net.Uri;

/**
 * a straight line of an old sketch (lineInfoTable)
 */
public class LineInfo {
	public static final Uri CONTENT_URI = Uri.parse("content://com.LandaRex.McRoom/lineInfoTable");
	public static final Uri CONTENT_URI2 = Uri.parse("content://com.LandaRex.McRoom/lineInfoTable2");

	public String lineId;
	public String sketchId;
	public float startX, startY, endX, endY;

	public LineInfo(Cursor cursor) {
		lineId = cursor.getString(cursor.getColumnIndex("line_id"));
		sketchId = cursor.getString(cursor.getColumnIndex("sketch_id"));
		startX = cursor.getFloat(cursor.getColumnIndex("start_x"));
		startY = cursor.getFloat(cursor.getColumnIndex("start_y"));
		endX = cursor.getFloat(cursor.getColumnIndex("end_x"));
		endY = cursor.getFloat(cursor.getColumnIndex("end_y"));
	}

	/**
	 * A new Path is built on each call from the two end points, so callers may change it without
	 * affecting this object.
	 */
	public Path getPath() {
		Path path = new Path();
		path.moveTo(startX, startY);
		path.lineTo(endX, endY);
		return path;
	}
}
