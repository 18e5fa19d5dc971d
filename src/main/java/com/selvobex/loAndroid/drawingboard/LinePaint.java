/*
 * Models one straight line on a LoCanvas, with an arrowhead at each end and an optional measure
 * label beside its middle. In draw state, down sets startPoint and each move sets endPoint; on up,
 * a line no longer than the canvas minimum distance is cleared and returned to the canvas. In drag
 * state contain must run first, since it picks the drag type the later down and move events act
 * on. getObject turns the line back into the Mc_Object form the second constructor reads.
 */
package com.selvobex.loAndroid.drawingboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;

import com.selvobex.loAndroid.utils.LoMath;

/**
 *paint line lo_object onto LoCanvas
 * 
 */
public class LinePaint implements IPaint{

    public static final String TAG="com.selvobex.loandroidutils.drawingboard.LinePaint";

    private Paint paint;
    private LoCanvas canvas;

    /**
     * Whole-line drag snapshot, set on down and cleared on up: reference is where the finger went
     * down, original and original1 the start and end points at that moment.
     */
    private PointF reference;
    private PointF original;
    private PointF original1;

    private PointF startPoint;
    private PointF endPoint;
    /**
     * ID stays -1 for a line drawn by touch; one built from an Mc_Object keeps its ID and S_id,
     * and getObject writes both back.
     */
    private int ID=-1, mColor;
    int SID=-1;
    private DRAG_TYPE type;

    private Rect rect;
    private CharSequence measureString;
    private String[] colors=new String[0];

    private enum DRAG_TYPE{
        DRAG_ON_STARTPOINT,DRAG_ON_ENDPOINT,DRAG_NORMAL,PAINT_NORMAL, IDEL
    }


    public LinePaint(LoCanvas canvas, Paint paint, int color){
        type=DRAG_TYPE.IDEL;
        this.canvas =canvas;
        this.paint = paint;
        mColor=color;
        init();
    }
    /**
     * paint is assigned before attachRect, which measures the label with it; Color.parseColor
     * throws IllegalArgumentException if O_c is not a color string it understands.
     */
    public LinePaint(LoCanvas canvas, Paint paint, Mc_Object lo_object){
        type=DRAG_TYPE.IDEL;
        this.canvas =canvas;
        this.paint=paint;
        ID=lo_object.getID();
        SID=lo_object.getS_id();
        startPoint=new PointF(lo_object.getO_startX(),lo_object.getO_startY());
        endPoint=new PointF(lo_object.getO_endX(),lo_object.getO_endY());
        mColor= Color.parseColor(lo_object.getO_c());
        attachRect(lo_object.getO_measure());
        init();
    }

    private void init(){

    }

    public void onGatherOnDown(PointF pointF){
        if(canvas.getCanvasDrawState()==LoCanvas.CanvasDrawState.DRAW_STATE){
            type=DRAG_TYPE.PAINT_NORMAL;
            startPoint=pointF;
            endPoint=null;
        }else if(canvas.getCanvasDrawState()==LoCanvas.CanvasDrawState.DRAG_STATE){
            switch (type){
                // Endpoint drags need no snapshot because move simply replaces that point; IDEL
                // and PAINT_NORMAL match no case and do nothing.
                case DRAG_ON_ENDPOINT:
                case DRAG_ON_STARTPOINT:
                    break;
                case DRAG_NORMAL:
                    // Copies, not aliases, because a whole-line move writes into startPoint and
                    // endPoint in place while each step must offset from the positions at
                    // touch-down.
                    original =new PointF();
                    original.set(startPoint);
                    original1 =new PointF();
                    original1.set(endPoint);
                    reference =pointF;
                    break;
            }
        }
    }

    public void onGatherOnMove(PointF pointF){
        if(canvas.getCanvasDrawState()==LoCanvas.CanvasDrawState.DRAW_STATE){
            endPoint=pointF;
        }else if(canvas.getCanvasDrawState()==LoCanvas.CanvasDrawState.DRAG_STATE){
            switch (type) {
                case DRAG_ON_ENDPOINT:
                    endPoint = pointF;
                    break;
                case DRAG_ON_STARTPOINT:
                    startPoint = pointF;
                    break;
                default:
                    // reference is null unless onGatherOnDown saw DRAG_NORMAL, so such a move
                    // leaves the line unchanged.
                    if (reference != null) {
                        float dx = pointF.x - reference.x;
                        float dy = pointF.y - reference.y;
                        // dx is set by the first bound crossed, tested for the start point and
                        // then the end point. Example: width 400, start x 10, end x 100, finger
                        // moved by -30; 10-30 is below 0, so dx becomes -10 and the line spans x 0
                        // to 90. dy works the same with the height.
                        if (original.x + dx < 0) {
                            dx = -original.x;
                        } else if (original.x + dx > canvas.m_canvasWidth) {
                            dx = canvas.m_canvasWidth - original.x;
                        } else if (original1.x + dx < 0) {
                            dx = -original1.x;
                        } else if (original1.x + dx > canvas.m_canvasWidth) {
                            dx = canvas.m_canvasWidth - original1.x;
                        }
                        if (original.y + dy < 0) {
                            dy = -original.y;
                        } else if (original.y + dy > canvas.m_canvasHeight) {
                            dy = canvas.m_canvasHeight - original.y;
                        } else if (original1.y + dy < 0) {
                            dy = -original1.y;
                        } else if (original1.y + dy > canvas.m_canvasHeight) {
                            dy = canvas.m_canvasHeight - original1.y;
                        }
                        startPoint.x = original.x + dx;
                        startPoint.y = original.y + dy;
                        endPoint.x = original1.x + dx;
                        endPoint.y = original1.y + dy;
                    }
                    break;
            }
        }
    }

    /**
     * Always resets type. Only a line with both points goes on: a drawn line is checked for
     * length, a dragged one drops its snapshot, and both set canvas.modify.
     */
    public void onGatherOnUp(PointF pointF){
        type=DRAG_TYPE.IDEL;
        if(!isInvalidate()){
            if(reference ==null) {
                float distance = PointF.length(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
                // Example: start (0,0) and end (3,4) give distance 5; if the minimum is 5 or more
                // the line is cleared and recycled, and modify is still set.
                if (distance <= LoCanvas.CanvasViewConfig.getMinDistance()) {
                    onClear();
                }
                canvas.modify=true;
            }else{
                reference =null;
                original1 =null;
                original =null;
                canvas.modify=true;
            }
        }
    }

    public void onDraw(Canvas canvas1){
        canvas1.save();
        paint.setColor(mColor);
        // The end arrowhead uses the same angle turned by π, so the two heads point opposite ways;
        // the label is drawn after restore within its own save and restore.
        double radians= LoMath.calculate2PointRadian(startPoint, endPoint);
        canvas1.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
        onDrawTriangle(canvas1, startPoint, radians);
        onDrawTriangle(canvas1, endPoint,radians-Math.PI);
        canvas1.restore();
        onDrawMeasureString(canvas1);
    }

    /**
     * Places vertices 1.5 stroke widths from p, 120 degrees apart, starting at rotations plus 30
     * minus 90 degrees while the angle stays below 2π, then closes the path to the first vertex.
     * With rotations 0 the angles are -60, 60, 180 and 300 degrees, the last at the same spot as
     * the first.
     */
    private void onDrawTriangle(Canvas canvas1, PointF p, double rotations){
        Path path=new Path();
        double r=Math.PI/6;
        float x_init=0;
        float y_init=0;
        for(double i=rotations+r-Math.PI/2;i<2*Math.PI;i+=4*r){
            float _x=(float)Math.cos(i)*paint.getStrokeWidth()*1.5f+p.x;
            float _y=(float)Math.sin(i)*paint.getStrokeWidth()*1.5f+p.y;
            if(path.isEmpty()){
                path.moveTo(_x,_y);
                x_init=_x;
                y_init=_y;
            }else{
                path.lineTo(_x,_y);
            }

        }
        path.lineTo(x_init, y_init);
        path.close();
        canvas1.drawPath(path,paint);
    }

    private void onDrawMeasureString(Canvas canvas1){
        if(rect!=null){
            canvas1.save();
            PointF point= LoMath.calculate2PointCenter(startPoint,endPoint);
            // delta is the text height plus half the font's bottom metric, the distance the label
            // sits from the midpoint.
            float delta=rect.height()+paint.getFontMetrics().bottom/2.0f;
            double rotation=LoMath.calculate2PointDegreePlus(startPoint,endPoint);
            // For directions between 90 and 270 degrees the offset turns +90 and the canvas gets
            // an extra 180 degrees; otherwise it turns -90 with no extra turn. Example: direction
            // 45 offsets toward -45, direction 180 toward 270.
            int k=(rotation>90&&(rotation<270))?1:-1;
            rotation=rotation+k*90;
            double radians=Math.toRadians(rotation);
            point.x+=delta*Math.cos(radians);
            point.y+=delta*Math.sin(radians);
            canvas1.rotate((k==-1?0f:180f)+(float)LoMath.calculate2PointDegreePlus(startPoint,endPoint),point.x,point.y);
            canvas1.drawText(measureString.toString(),point.x-rect.width(),point.y, paint);
            canvas1.restore();
        }

    }

    /**
     * Re-measures only when there is no rect yet or the string changed. An empty or null string
     * sets rect to null, which turns the label off; otherwise the paint's text size is set and the
     * text bounds are read into rect.
     */
    public void attachRect(String _measureString){
        if(rect==null||!TextUtils.equals(_measureString, measureString)) {
            measureString=_measureString;
            if (TextUtils.isEmpty(measureString)) {
                rect = null;
            } else {
                if(rect==null) {
                    rect = new Rect();
                }
                paint.setTextSize(LoCanvas.CanvasViewConfig.TRANSFER(12f));
                paint.getTextBounds(measureString.toString(), 0, measureString.length(), rect);
            }
        }
    }

    /**
     * Nulling both points makes isInvalidate true before the canvas is asked to recycle this line.
     */
    @Override
    public void onClear() {
        startPoint=null;
        endPoint=null;
        rect=null;
        type=DRAG_TYPE.IDEL;
        canvas.recyclePaint(this);
    }

    @Override
    public boolean isInvalidate() {
        return startPoint==null||endPoint==null;
    }

    /**
     * Hit test with a side effect: a hit sets type, which onGatherOnDown and onGatherOnMove read,
     * and a miss leaves it unchanged. Endpoints win over the body, start first. Expects both
     * points set.
     */
    public boolean contain(PointF pointF){
        boolean result;
        double delta=Math.hypot(pointF.x-startPoint.x,pointF.y-startPoint.y);
        if(delta<=LoCanvas.CanvasViewConfig.getMinDistancePoint()){
            type=DRAG_TYPE.DRAG_ON_STARTPOINT;
            result=true;
        }else {
            delta=Math.hypot(pointF.x-endPoint.x,pointF.y-endPoint.y);
            if(delta<=LoCanvas.CanvasViewConfig.getMinDistancePoint()){
                type=DRAG_TYPE.DRAG_ON_ENDPOINT;
                result=true;
            }else {
                // the point lies on the segment when it is collinear and the two ends are on opposite sides
                double d1=LoMath.calculate2PointDegreePlus(startPoint,endPoint);
                double d2=LoMath.calculate2PointDegreePlus(pointF,startPoint);
                // The two directions must differ by 180 degrees give or take 10, and the angles
                // toward the two ends must differ by more than 90.
                if(Math.abs(Math.abs(d1-d2)-180)>10){
                    result=false;
                }else {
                    double d3 = LoMath.calculate2PointDegreePlus(pointF, endPoint);
                    result =Math.abs(d3 - d2) > 90;
                }
                if(result){
                    type=DRAG_TYPE.DRAG_NORMAL;
                }

            }
        }
        return result;
    }
    @Override
    public LoCanvas.PaintType getPaintType() {
        return LoCanvas.PaintType.LINE_PAINT;
    }

    @Override
    public Mc_Object getObject() {
        // Null for a line missing a point; O_type 0 marks a line and an empty label is stored as
        // null.
        Mc_Object object=null;
        if(!isInvalidate()){
            object=new Mc_Object(ID);
            object.setO_measure(!TextUtils.isEmpty(measureString)?measureString.toString():null);
            object.setO_startX(startPoint.x);

            object.setO_startY(startPoint.y);
            object.setO_endX(endPoint.x);
            object.setO_endY(endPoint.y);
            object.setO_type(0);

            object.setS_id(SID);
            // Example: mColor 0xFF2196F3 becomes "#ff2196f3", which Color.parseColor in the second
            // constructor reads back.
            object.setO_c("#"+Integer.toHexString(mColor));
        }
        return object;
    }

}
