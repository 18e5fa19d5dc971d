/*
 * Custom View that shows an optional background image with line and text marks over it. It lets
 * the user draw new marks, long-press to drag an existing one, pinch to zoom and tap a line to
 * edit it. Each touch is mapped through the inverse of savedMatrix into content coordinates, then
 * routed by paintType and canvasDrawState to the current IPaint's gather callbacks. The paints
 * list holds every mark in draw order. Marks are loaded with restore, which must run before
 * anything is drawn, and exported with save as Mc_Object records tagged with the scene id; a
 * single-thread scheduler drives the long-press timer.
 */
package com.selvobex.loAndroid.drawingboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.selvobex.loAndroid.utils.ScreenUtils;
import com.selvobex.loAndroid.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LoCanvas extends View implements ScaleGestureDetector.OnScaleGestureListener {
    public static final String TAG = "com.selvobex.loandroidutils.drawingboard.Canvas";
    public static final int SMALL_GRID_WIDTH = 30;
    /**
     * Width in pixels of the exported bitmap, set in onSizeChanged to twice the view width after
     * it is rounded down to whole SMALL_GRID_WIDTH cells.
     */
    public int mImageWidth;
    public static final int PAINT_LINE_DOWN = 10;
    //坐标辅助
    private PointF scalePoint = new PointF();
    //操作矩阵1
    private Matrix matrix = new Matrix();
    //辅助矩阵
    private Matrix savedMatrix = new Matrix();
    //辅助矩阵
    private Matrix tempMatrix = new Matrix();
    //辅助矩阵2
    private Matrix testMatrix = new Matrix();
    //canvas控件宽
    int m_canvasWidth;
    //canvas控件高
    int m_canvasHeight;
    /**
     * Export height, derived from the view height the same way as mImageWidth.
     */
    int mImageHeight;
    //Canvas状态//idle 为空闲状态 ，执行其它
    private CanvasDrawState canvasDrawState = CanvasDrawState.IDLE_STATE;
    //画笔类型
    private PaintType paintType = PaintType.NONE_PAINT;
    //数据恢复后置为true，为false时不绘制
    private boolean flag = false;
    /**
     * Fed events only while two or more pointers are down; see onTouchEvent.
     */
    private ScaleGestureDetector scaleGestureDetector;
    //当前正在绘制的画笔
    private IPaint paint;
    //当前拖动的画笔
    private IPaint dragPaint;
    //用于编辑模式的画笔
    private LinePaint editPaint;
    //线条画笔
    private Paint _linePaint;
    //文字画笔
    private TextPaint _textPaint;
    //时间
    private long currentTimeMillis;
    //画笔管理
    private List<IPaint> paints = new ArrayList<>();
    //背景图
    private Bitmap bitmap;
    //更改标识
    public boolean modify = false;
    //执行器
    ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    //定时器异步线
    private ScheduledFuture<?> mFuture;
    //当前的scene的ID
    private int s_id = -1;
    //回调接口
    private ICanvasCallBack listener;

    public LoCanvas(Context context) {
        this(context, null);
    }

    public LoCanvas(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here. The detector reports to this view's scale callbacks, and
     * the line and text Paint objects are built once and shared by every mark.
     */
    public LoCanvas(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        initPaints();
    }

    private void initPaints() {

        _linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Stroke width 3 is scaled by screen density, e.g. 6 px at density 2.
        _linePaint.setStrokeWidth(CanvasViewConfig.TRANSFER(CanvasViewConfig.strokeWidth));
        _linePaint.setColor(CanvasViewConfig.color);
        _textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        _textPaint.setTextSize(CanvasViewConfig.getTextSize());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        m_canvasWidth = w;
        m_canvasHeight = h;
        // w / SMALL_GRID_WIDTH is integer division and the cast truncates, so su is twice the
        // whole-cell count; for w = 1080 that is 36 cells, su = 72 and mImageWidth = 2160.
        int su = (int) ((w / SMALL_GRID_WIDTH) + 0.5F) << 1;
        int sv = (int) ((h / SMALL_GRID_WIDTH) + 0.5F) << 1;
        mImageWidth = su * SMALL_GRID_WIDTH;
        mImageHeight = sv * SMALL_GRID_WIDTH;
        // The zoom pivot is the view centre until a pinch supplies its focus point.
        scalePoint.x = w >> 1;
        scalePoint.y = h >> 1;
    }

    /**
     * Renders background and marks on white into a new bitmap without the zoom matrix, so the
     * export ignores the current zoom and does not depend on flag. It must follow the first
     * layout, because createBitmap rejects a zero size.
     */
    public Bitmap getPDFBitmap() {
        Bitmap snapShot = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.RGB_565);
        android.graphics.Canvas canvas = new android.graphics.Canvas(snapShot);
        canvas.drawColor(Color.WHITE);
        setDraw(canvas);
        return snapShot;
    }

    //缩放过程，需要修正坐标
    private void modifyMatrix() {
        // Reads the candidate testMatrix. A scale at or beyond 1 or 3 returns without touching
        // matrix, so the view keeps the last accepted zoom. Otherwise translation is clamped so
        // the scaled content still covers the view: with width 1000 at scale 2, MTRANS_X is held
        // in [-1000, 0].
        float[] value = new float[9];
        testMatrix.getValues(value);
        float cur_scale = value[Matrix.MSCALE_X];
        if (cur_scale >= 3 || cur_scale <= 1) {
            return;
        }
        float tx = value[Matrix.MTRANS_X];
        float ty = value[Matrix.MTRANS_Y];
        float _h = m_canvasHeight - m_canvasHeight * cur_scale;
        float _w = m_canvasWidth - m_canvasWidth * cur_scale;
        value[Matrix.MSCALE_X] = Math.max(1.0f, Math.min(3.0f, cur_scale));
        value[Matrix.MSCALE_Y] = Math.max(1.0f, Math.min(3.0f, cur_scale));
        value[Matrix.MTRANS_X] = Math.max(_w, Math.min(0, value[Matrix.MTRANS_X]));
        value[Matrix.MTRANS_Y] = Math.max(_h, Math.min(0, value[Matrix.MTRANS_Y]));
        testMatrix.setValues(value);
        matrix.set(testMatrix);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Starting from savedMatrix each time works because returning false tells
        // ScaleGestureDetector the event was not handled, so getScaleFactor keeps accumulating
        // from the start of the gesture instead of from the previous event.
        testMatrix.set(savedMatrix);
        testMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), scalePoint.x, scalePoint.y);
        modifyMatrix();
        invalidate();
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Snapshots the matrix and moves the pivot to the fingers' focus. The gesture is accepted
        // only when no tool is selected and nothing is being drawn or dragged.
        savedMatrix.set(matrix);
        scalePoint.x = detector.getFocusX();
        scalePoint.y = detector.getFocusY();
        return (paintType == PaintType.NONE_PAINT) && (canvasDrawState == CanvasDrawState.IDLE_STATE);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Commits the zoom, so later touch mapping, which inverts savedMatrix, matches what is on
        // screen.
        savedMatrix.set(matrix);
    }

    CanvasDrawState getCanvasDrawState() {
        return canvasDrawState;
    }

    public void setPaintType(PaintType paintType) {
        this.paintType = paintType;
    }

    /**
     * Removes the most recently added or dragged mark, since dragging moves a mark to the end.
     * modify is set even when the list is empty.
     */
    public void undo() {
        if (paints.size() > 0) {
            paints.remove(paints.size() - 1);
        }
        modify = true;
        invalidate();
    }

    /**
     * Appends to paints rather than replacing them. o_type 0 builds a line and 1 a text mark, each
     * sharing the view's Paint objects. Setting flag here is what first enables onDraw, and modify
     * starts false so loaded data does not count as a change.
     */
    public void restore(List<Mc_Object> obs, int s_id) {
        modify = false;
        this.s_id = s_id;
        IPaint tempPaint = null;
        for (Mc_Object mc_object : obs) {
            if (mc_object.getO_type() == 0) {
                tempPaint = new LinePaint(this, _linePaint, mc_object);
            } else if (mc_object.getO_type() == 1) {
                tempPaint = new TextsPaint(this, _textPaint, mc_object);
            }
            if (tempPaint != null) {
                paints.add(tempPaint);
            }
        }
        flag = true;
        invalidate();
    }

    /**
     * Skips marks that report isInvalidate, such as a text mark with no text yet. Each record is
     * stamped with the scene id given to restore, or -1 if restore never ran.
     */
    public List<Mc_Object> save() {
        if (paints == null) return null;
        List<Mc_Object> data = new ArrayList<>();
        for (IPaint paint_item : paints) {
            if (!paint_item.isInvalidate()) {
                Mc_Object temp = paint_item.getObject();
                temp.setS_id(s_id);
                data.add(temp);
            }
        }
        return data;
    }

    /**
     * The new mark joins paints at once, before it has content; isInvalidate keeps it out of
     * drawing and saving until it has some. Only text marks get the context they report to on
     * touch up. NONE_PAINT yields null and adds nothing.
     */
    private IPaint createPaint(PaintType type) {
        IPaint tempPaint = null;
        switch (type) {
            case LINE_PAINT:
                tempPaint = new LinePaint(this, _linePaint, CanvasViewConfig.color);
                break;
            case TEXT_PAINT:
                tempPaint = new TextsPaint(this, _textPaint);
                ((TextsPaint) tempPaint).setContextWeakReference(getContext());
                break;
        }
        if (tempPaint != null)
            paints.add(tempPaint);
        return tempPaint;
    }

    /**
     * Cancels the pending long-press with interrupt. It is called on every down and up and when
     * the long-press fires, so at most one timer is live.
     */
    private void futureClear() {
        //clear future task
        if (mFuture != null)
            mFuture.cancel(true);
        mFuture = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index bits, so multi-touch actions compare equal to the plain
        // constants.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX(), y = event.getY();
        //convert a point from a new Matrix
        float[] pp = new float[]{x, y};
        // Inverting savedMatrix turns screen points into content coordinates that stay valid for
        // stored marks at any zoom. During a pinch, savedMatrix still holds the zoom from before
        // the gesture.
        savedMatrix.invert(tempMatrix);
        tempMatrix.mapPoints(pp, new float[]{x, y});
        PointF point = new PointF(pp[0], pp[1]);
        // With two or more fingers the event goes to the scale detector and any stroke or drag is
        // ended, with flag false so the release cannot count as a tap.
        if (event.getPointerCount() > 1) {
            scaleGestureDetector.onTouchEvent(event);
            onTouchUp(point, false);
        } else {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(point);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(point);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onTouchUp(point);
                    break;
            }
            // Redraws only while drawing or dragging, since idle touches change nothing visible.
            if (canvasDrawState == CanvasDrawState.DRAG_STATE || canvasDrawState == CanvasDrawState.DRAW_STATE)
                invalidate();
        }
        return true;
    }

    /**
     * Runs on the UI thread when the long-press timer fires, about 300 ms after a touch-down in
     * no-tool mode. It cancels the repeating timer so it acts once, and it stops early if a mark
     * is being drawn or edited.
     */
    private void onDragDown(PointF point) {
        futureClear();
        modify = true;
        paintType = PaintType.NONE_PAINT;
        if (paint != null || editPaint != null) {
            return;
        }
        if (listener != null) {
            listener.onStateChange(0);
        }
        paint = null;
        // findPaint returns the earliest-added mark under the finger. Moving it to the end of
        // paints makes it draw on top while dragged.
        dragPaint = findPaint(point, null);
        if (dragPaint != null) {
            canvasDrawState = CanvasDrawState.DRAG_STATE;
            if (paints.remove(dragPaint)) {
                paints.add(dragPaint);
            }
            dragPaint.onGatherOnDown(point);
            ServiceUtils.vibrator(getContext(), 50L);
        } else {
            canvasDrawState = CanvasDrawState.IDLE_STATE;
        }
    }

    /**
     * The down time is recorded before the state check so tap timing always has it, and the touch
     * is ignored unless idle. With no tool the touch only arms the long-press timer, first run 300
     * ms later and every 300 ms until cancelled. With a tool it creates the mark and starts
     * drawing.
     */
    private void onTouchDown(PointF point) {
        futureClear();
        currentTimeMillis = System.currentTimeMillis();
        if (canvasDrawState != CanvasDrawState.IDLE_STATE) {
            return;
        }
        dragPaint = null;
        editPaint = null;
        paint = null;
        if (paintType == PaintType.NONE_PAINT) {
            mFuture = mExecutor.scheduleWithFixedDelay(new CanvasFutureTask(point), 300, 300, TimeUnit.MILLISECONDS);
        } else {
            paint = createPaint(paintType);
            if (paint != null) {
                canvasDrawState = CanvasDrawState.DRAW_STATE;
                paint.onGatherOnDown(point);
                // Stops a scrolling parent from taking over the gesture while drawing; onTouchUp
                // releases it.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    /**
     * Both may be null, e.g. a move with no tool before the long-press fires, and then nothing
     * happens.
     */
    private void onTouchMove(PointF point) {
        if (paint != null) {
            paint.onGatherOnMove(point);
        }
        if (dragPaint != null) {
            dragPaint.onGatherOnMove(point);
        }
    }

    private void onTouchUp(PointF point) {
        onTouchUp(point, true);
    }

    /**
     * Ends any draw or drag, resets state and releases the parent. A release within 200 ms of the
     * down counts as a tap when flag is true and the text tool is not selected: the first line
     * mark under it becomes editPaint and the listener is asked to show its tool bar. The tool is
     * cleared at the end, so each selection draws one mark.
     */
    private void onTouchUp(PointF point, boolean flag) {
        futureClear();
        canvasDrawState = CanvasDrawState.IDLE_STATE;
        if (listener != null) {
            listener.onStateChange(0);
        }
        if (paint != null) {
            paint.onGatherOnUp(point);
        }
        paint = null;
        if (dragPaint != null) {
            dragPaint.onGatherOnUp(point);
        }
        dragPaint = null;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        if (flag && System.currentTimeMillis() - currentTimeMillis < 200 && paintType != PaintType.TEXT_PAINT) {
            editPaint = (LinePaint) findPaint(point, PaintType.LINE_PAINT);
            if (editPaint != null && listener != null) {
                listener.onUtilsBar();
            }
        }
        paintType = PaintType.NONE_PAINT;
    }

    /**
     * Removes the line chosen by the last tap, then returns to idle and redraws.
     */
    public void deleteUtilsBarCaller() {
        canvasDrawState = CanvasDrawState.IDLE_STATE;
        paintType = PaintType.NONE_PAINT;
        if (listener != null) {
            listener.onStateChange(0);
        }
        if (editPaint != null)
            paints.remove(editPaint);
        editPaint = null;
        modify = true;
        invalidate();
    }

    /**
     * Resets state and drops every current mark reference without changing paints or redrawing.
     */
    public void restoreInitHandlerStatus() {
        canvasDrawState = CanvasDrawState.IDLE_STATE;
        paintType = PaintType.NONE_PAINT;
        if (listener != null) {
            listener.onStateChange(0);
        }
        editPaint = null;
        dragPaint = null;
        paint = null;
    }

    /**
     * Attaches the text to the tapped line, if there is one, and marks the canvas changed.
     * editPaint is cleared either way, so a second call has no effect.
     */
    public void setMeasureValue(String measureString) {
        canvasDrawState = CanvasDrawState.IDLE_STATE;
        paintType = PaintType.NONE_PAINT;
        if (listener != null) {
            listener.onStateChange(0);
        }
        if (editPaint != null) {
            editPaint.attachRect(measureString);
            modify = true;
            invalidate();
        }
        editPaint = null;
    }

    public void setListener(ICanvasCallBack listener) {
        this.listener = listener;
    }

    /**
     * Decodes on the calling thread. A path that fails to decode leaves bitmap null, so no
     * background is drawn.
     */
    public void setBitmapUrl(String imageUrl) {
        bitmap = BitmapFactory.decodeFile(imageUrl);
    }

    /**
     * Scans in list order and returns the first valid mark containing the point, optionally of the
     * given type, or null if none matches.
     */
    private IPaint findPaint(PointF point, @Nullable PaintType type) {
        for (IPaint paint : paints) {
            if (!paint.isInvalidate() && paint.contain(point))
                if (type == null) {
                    return paint;
                } else {
                    if (paint.getPaintType() == type) {
                        return paint;
                    }
                }
        }
        return null;
    }

    /**
     * Called by a mark that clears itself, such as TextsPaint.onClear.
     */
    void recyclePaint(IPaint paint) {
        paints.remove(paint);
        invalidate();
    }

    /**
     * After shutdownNow the executor refuses new tasks, so this belongs at the end of the view's
     * life.
     */
    public void onClear() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
    }

    /**
     * Draws the background at the content origin, then the valid marks in list order, so later
     * marks cover earlier ones.
     */
    private void setDraw(android.graphics.Canvas canvas) {
        if (bitmap != null) {
            canvas.save();
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restore();
        }
        for (IPaint paint : paints) {
            if (!paint.isInvalidate()) {
                paint.onDraw(canvas);
            }
        }
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        // Nothing is drawn until restore has run. The zoom matrix applies on screen only.
        if (flag) {
            canvas.concat(matrix);
            setDraw(canvas);
        }
    }

    public enum PaintType {LINE_PAINT, TEXT_PAINT, NONE_PAINT}

    enum CanvasDrawState {DRAW_STATE, DRAG_STATE, IDLE_STATE}

    /**
     * Runs on the executor thread, so it posts back to the UI thread before touching view state.
     * pos is the touch-down point in content coordinates.
     */
    private class CanvasFutureTask implements Runnable {

        private PointF pos;

        public CanvasFutureTask(PointF pos) {
            this.pos = pos;
        }

        @Override
        public void run() {
            post(new Runnable() {
                @Override
                public void run() {
                    onDragDown(pos);
                }
            });
        }
    }

    /**
     * color is public and mutable and is read each time a line mark is created, so a change
     * affects only later lines.
     */
    public static class CanvasViewConfig {
        public static int color = Color.BLUE;
        private static final int textSize = 16;
        private static final int minDistance = 50;
        private static final int minDistancePoint = 30;
        private static final int strokeWidth = 3;

        /**
         * Converts dp to pixels by multiplying by ScreenUtils.density, e.g. 50 at density 2 gives
         * 100.
         */
        static final float TRANSFER(float size) {
            return size * ScreenUtils.density;
        }

        static float getMinDistance() {
            return TRANSFER(minDistance);
        }

        static float getMinDistancePoint() {
            return TRANSFER(minDistancePoint);
        }

        /**
         * Scales by ScreenUtils.scaleDensity, e.g. 16 at 2.0 gives 32.
         */
        static float getTextSize() {
            return ScreenUtils.scaleDensity * textSize;
        }
    }
}
