/*
 * ImageView that clips everything it draws to a rounded rectangle the size of the view. The corner
 * radius is fixed in dp and turned into pixels once, at construction.
 */
package com.Bralatro.iMeter.sketch3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners
 */
public class RoundAngleImageView extends ImageView {
	private static final float RADIUS_DP = 8f;

	private Path path = new Path();
	private RectF rect = new RectF();
	private float radius;

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Dp to pixels: at density 2, 8 dp gives a 16 px radius.
		radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path and rect are reused on every draw; the reset drops the previous shape, since
		// the view size may have changed.
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// save and restore keep the clip from applying to anything drawn on the canvas after this
		// view.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
