/*
 * Receives a canvas state code, a newly added text block, and a request for the utilities bar.
 */
package com.selvobex.loAndroid.drawingboard;

public interface ICanvasCallBack {
    public void onStateChange(int canvasState);
    public void onAddTextBlock(TextsPaint textblock);
    public void onUtilsBar();
}
