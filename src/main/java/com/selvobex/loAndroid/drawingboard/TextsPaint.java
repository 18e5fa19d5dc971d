/*
 * Text label mark on LoCanvas, anchored at startPoint as its top-left and drawn as text over a
 * grey box. LoCanvas.createPaint makes one in text mode, and it stays invalid until attachRect
 * gives it text; it can also be rebuilt from a stored type 1 Mc_Object. The touch callbacks read
 * the canvas state: in DRAW_STATE the anchor follows the finger, and in DRAG_STATE it moves by the
 * finger's offset from where the drag began. onDraw also computes rectF, which contain uses for
 * hit testing.
 */
package com.selvobex.loAndroid.drawingboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class TextsPaint implements IPaint {
    private Paint paint;
    private PointF startPoint;
    private PointF reference;
    private PointF original;
    private LoCanvas canvas;
    private RectF rectF = new RectF();
    private CharSequence measureString;//测量的值
    private Rect rect;
    private int ID = -1;
    /**
     * Set only for marks made by createPaint; onGatherOnUp needs it on the first release.
     */
    private WeakReference<Context> contextWeakReference;
    int SID = -1;

    public TextsPaint(LoCanvas canvas, Paint base_paint) {
        this.canvas = canvas;
        paint = base_paint;
        init();
    }

    //从数据库载入对象
    public TextsPaint(LoCanvas canvas, Paint base_paint, Mc_Object mc_object) {
        this.ID = mc_object.getID();
        this.SID = mc_object.getS_id();
        paint = base_paint;
        this.canvas = canvas;
        startPoint = new PointF(mc_object.getO_startX(), mc_object.getO_startY());
        attachRect(mc_object.getO_measure(), false);
        init();
    }

    //添加text数据
    public void attachRect(CharSequence measureString, boolean isModify) {
        // Empty text is ignored and any earlier text is kept. Bounds are measured with the shared
        // paint at its current size. isModify false is used when loading, so the canvas is not
        // flagged as changed.
        if (!TextUtils.isEmpty(measureString)) {
            this.measureString = measureString;
            rect = new Rect();
            paint.getTextBounds(this.measureString.toString(), 0, this.measureString.length(), rect);
            if (isModify) {
                canvas.modify = true;
                canvas.invalidate();
            }
        }
    }

    public void setContextWeakReference(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
    }

    private void init() {
    }

    @Override
    public void onGatherOnDown(PointF point) {
        if (canvas.getCanvasDrawState() == LoCanvas.CanvasDrawState.DRAW_STATE) {
            startPoint = point;
        } else if (canvas.getCanvasDrawState() == LoCanvas.CanvasDrawState.DRAG_STATE) {
            // The anchor is copied because onGatherOnMove changes startPoint in place. A non-null
            // reference marks a drag in progress.
            original = new PointF();
            original.set(startPoint);
            reference = point;
        }
    }

    @Override
    public void onGatherOnMove(PointF point) {
        if (canvas.getCanvasDrawState() == LoCanvas.CanvasDrawState.DRAW_STATE) {
            startPoint = point;
        } else if (canvas.getCanvasDrawState() == LoCanvas.CanvasDrawState.DRAG_STATE) {
            // Offset from the drag start: an anchor at (100,50) with the finger moved from (10,10)
            // to (30,25) becomes (120,65).
            float x = point.x - reference.x, y = point.y - reference.y;
            startPoint.set(original.x + x, original.y + y);
        }
    }

    @Override
    public void onGatherOnUp(PointF point) {
        // A null reference means this release ends creation, not a drag, so the hosting context,
        // if it implements ICanvasCallBack, is asked to supply the text.
        if (reference == null) {
            if (contextWeakReference.get() != null && contextWeakReference.get() instanceof ICanvasCallBack) {
                ((ICanvasCallBack) contextWeakReference.get()).onAddTextBlock(this);
            }
        } else {
            reference = null;
            original = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas1) {
        // The Paint is shared with LoCanvas and every other text mark, so colours are set on each
        // draw.
        canvas1.save();
        //绘制背景框
        paint.setColor(Color.parseColor("#8D8D8D"));
        // The box pads the measured text bounds by 10 px on each side, and also adds the font's
        // bottom descent below.
        rectF.left = startPoint.x - 10;
        rectF.top = startPoint.y - 10;
        rectF.right = startPoint.x + rect.width() + 10;
        rectF.bottom = startPoint.y + rect.height() + paint.getFontMetrics().bottom + 10;
        canvas1.drawRect(rectF, paint);
        //绘制文字
        paint.setColor(Color.parseColor("#E06900"));
        // Placing the baseline at startPoint.y plus the text height puts the top of the text near
        // startPoint.y.
        canvas1.drawText(measureString.toString(), startPoint.x, startPoint.y + rect.height(), paint);
        canvas1.restore();
    }

    @Override
    public void onClear() {
        measureString = null;
        startPoint = null;
        canvas.recyclePaint(this);
    }

    @Override
    public boolean isInvalidate() {
        // A new text mark is invalid until attachRect gives it text, so LoCanvas neither draws,
        // hit-tests nor saves it.
        return (rect == null || startPoint == null || TextUtils.isEmpty(measureString));
    }

    @Override
    public boolean contain(PointF point) {
        // rectF comes from the last onDraw, so a mark not yet drawn has an empty box and contains
        // no point.
        return rectF.contains(point.x, point.y);
    }

    @Override
    public LoCanvas.PaintType getPaintType() {
        return LoCanvas.PaintType.TEXT_PAINT;
    }

    //写入数据库
    @Override
    public Mc_Object getObject() {
        // o_type 1 is the code LoCanvas.restore maps back to TextsPaint. A new mark keeps ID -1.
        if (isInvalidate()) {
            return null;
        }
        Mc_Object ob = new Mc_Object(ID);
        ob.setO_measure(measureString.toString());
        ob.setO_startX(startPoint.x);
        ob.setO_startY(startPoint.y);
        ob.setO_type(1);//设置画笔类型
        ob.setS_id(SID);
        return ob;
    }
}
