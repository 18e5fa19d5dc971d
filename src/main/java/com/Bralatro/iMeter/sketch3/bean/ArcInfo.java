/*
 * One arc of an old sketch, read from the current row of a Cursor on the arc tables. getPath turns
 * the arc into a quadratic curve.
 */
package com.Bralatro.iMeter.sketch3.bean;

import android.database.Cursor;
import android.graphics.Path;
import android.net.Uri;

/**
 * an arc of an old sketch (arcInfoTable): from start to end bent towards the control point
 */
public class ArcInfo {
	public static final Uri CONTENT_URI = Uri.parse("content://com.LandaRex.McRoom/arcInfoTable");
	public static final Uri CONTENT_URI2 = Uri.parse("content://com.LandaRex.McRoom/arcInfoTable2");

	public String arcId;
	public String sketchId;
	public float startX, startY, controlX, controlY, endX, endY;

	/**
	 * The cursor must already be on a row; a missing column gives index -1, and then the getters
	 * fail.
	 */
	public ArcInfo(Cursor cursor) {
		arcId = cursor.getString(cursor.getColumnIndex("arc_id"));
		sketchId = cursor.getString(cursor.getColumnIndex("sketch_id"));
		startX = cursor.getFloat(cursor.getColumnIndex("start_x"));
		startY = cursor.getFloat(cursor.getColumnIndex("start_y"));
		controlX = cursor.getFloat(cursor.getColumnIndex("control_x"));
		controlY = cursor.getFloat(cursor.getColumnIndex("control_y"));
		endX = cursor.getFloat(cursor.getColumnIndex("end_x"));
		endY = cursor.getFloat(cursor.getColumnIndex("end_y"));
	}

	/**
	 * quadTo bends toward the control point without passing through it: start (0,0), control
	 * (50,100) and end (100,0) reach y = 50 at the midpoint (0.25·0 + 0.5·100 + 0.25·0).
	 */
	public Path getPath() {
		Path path = new Path();
		path.moveTo(startX, startY);
		path.quadTo(controlX, controlY, endX, endY);
		return path;
	}
}
