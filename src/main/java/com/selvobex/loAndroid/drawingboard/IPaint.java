/*
 * Contract for a shape on the canvas: touch down, move and up gather its points, then it draws,
 * clears, hit-tests and exports itself as an Mc_Object.
 */
package com.selvobex.loAndroid.drawingboard;

import android.graphics.Canvas;
import android.graphics.PointF;

public interface IPaint {

    public void onGatherOnDown(PointF pointF);
    public void onGatherOnMove(PointF pointF);
    public void onGatherOnUp(PointF pointF);
    public void onDraw(Canvas canvas);
    public void onClear();
    public boolean isInvalidate();

    public LoCanvas.PaintType getPaintType();
    public Mc_Object getObject();
    public boolean contain(PointF pointF);

}
