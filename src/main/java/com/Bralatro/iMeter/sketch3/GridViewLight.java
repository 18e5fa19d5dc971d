/*
 * Renders a sketch off-screen into a bitmap: an optional background picture, with the sketch's
 * stored lines and arcs drawn over it as dashed black strokes. preInit must run first, since it
 * sets the output size, creates the paints and stores the sketch whose id init queries. init then
 * loads LineInfo and ArcInfo rows through a content provider, appends them to lines and arcs, and
 * draws everything with onDraw2. setBitmap or setPicture2 supply the background, and recycle frees
 * the bitmaps and resets two paints.
 */
package com.Bralatro.iMeter.sketch3;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;

import com.Bralatro.iMeter.sketch3.bean.ArcInfo;
import com.Bralatro.iMeter.sketch3.bean.LineInfo;
import com.Bralatro.iMeter.sketch3.bean.SketchInfo;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.DealImage;
import com.Bralatro.iMeter.sketch3.util.Trace;

import java.util.ArrayList;

public class GridViewLight  {
	
	public ArrayList<LineInfo> lines = new ArrayList<LineInfo>();
	public ArrayList<ArcInfo> arcs = new ArrayList<ArcInfo>();
	
	private Paint paint = new Paint();
	private Paint paintWhite = new Paint();
	
	private Context context;
	private Paint paintGrid;
	private Paint paintFont;
	private Paint paintFontBackground;
	private Path gridPath;
	private Rect viewRect;
	private int viewHeight;
	public int viewWidth;
	private boolean isBmpSketch=true;
	public Bitmap canvasBmp;

	private SketchInfo sketch;
	public Bitmap bmp;
	public DBOpenHelper dbOpenHelp;

	
	public GridViewLight(Context context,DBOpenHelper dbOpenHelp,boolean isBmpSketch){
		this.context=context;
		
		this.dbOpenHelp=dbOpenHelp;
		// Chooses which pair of content URIs init reads lines and arcs from.
		this.isBmpSketch=isBmpSketch;
	}
	
	
	private void initView(Context context) {
		
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// paintWhite is 3 px wider and drawn underneath, giving each black dash a white border.
		paint.setStrokeWidth(10f);
		
        // A 30 px dash followed by a 10 px gap.
        float[] intervals = { 30.0f, 10.0f };  
        PathEffect effects = new DashPathEffect(intervals, 0);  
        paint.setPathEffect(effects);  
        
        paintWhite.setAntiAlias(true);
        paintWhite.setColor(Color.WHITE);
        paintWhite.setStyle(Paint.Style.STROKE);
        paintWhite.setStrokeJoin(Paint.Join.ROUND);
        paintWhite.setStrokeWidth(13f);
		
        //初始化网格
        paintGrid = new Paint();
        paintGrid.setAntiAlias(true);
        paintGrid.setColor(Color.LTGRAY);
        paintGrid.setStrokeWidth(2f);
        paintGrid.setStyle(Paint.Style.STROKE);
       
		
		paintFont = new Paint();
		paintFont.setAntiAlias(true);
		paintFont.setColor(Color.BLACK);
		paintFont.setStyle(Paint.Style.FILL);		
		paintFont.setTextSize(70);	
		
		paintFontBackground = new Paint();
		paintFontBackground.setAntiAlias(true);
		paintFontBackground.setColor(Color.WHITE);
		paintFontBackground.setStyle(Paint.Style.STROKE);
		paintFontBackground.setStrokeWidth(10f);
		paintFontBackground.setTextSize(70);	
		
		gridPath=new Path();//网格对应的path
		
	}	

	
	public Bitmap init(){
		Cursor cs,cs2;
		if(isBmpSketch){
			// Rows are filtered by the sketch id, and the results are appended to lines and arcs.
			cs=context.getContentResolver().query(LineInfo.CONTENT_URI, null, "sketch_id='"+sketch.getSketchId()+"'", null, null);
			cs2=context.getContentResolver().query(ArcInfo.CONTENT_URI, null, "sketch_id='"+sketch.getSketchId()+"'", null, null);
		}else{
			cs=context.getContentResolver().query(LineInfo.CONTENT_URI2, null, "sketch_id='"+sketch.getSketchId()+"'", null, null);
			cs2=context.getContentResolver().query(ArcInfo.CONTENT_URI2, null, "sketch_id='"+sketch.getSketchId()+"'", null, null);
		}
		while(cs.moveToNext()){
			LineInfo line=new LineInfo(cs);
			lines.add(line);
		}
		cs.close();
		
		while(cs2.moveToNext()){
			ArcInfo arc =new ArcInfo(cs2);
			arcs.add(arc);
		}
		cs2.close();
		
		// The size comes from viewRect set in preInit; RGB_565 has no alpha, and onDraw2 fills it
		// white first.
		Bitmap bitmap = Bitmap.createBitmap(viewRect.right,viewRect.bottom, Bitmap.Config.RGB_565);
		if(bitmap!=null){
			Trace.i("localBitmap is ok");
		    Canvas canvas = new Canvas(bitmap);
		    if(canvas!=null)
		    {	
		    	Trace.i("canvas is ok");
				onDraw2(canvas);
		    }
		}
		return bitmap;
	}
	
	protected void onDraw2(Canvas canvas) {	
		Trace.i("onDraw2");
		
			canvas.drawColor(Color.WHITE);
		
			if(bmp!=null){
				Trace.i("bmp is not null!!!");
				// The picture is stretched to fill all of viewRect, whatever its aspect ratio.
				canvas.drawBitmap(bmp, null, viewRect, null);
			}
			
			if(sketch.getSketchName() != ""&&sketch.getSketchName()!=null){
			
			}
				
			for(int i=0;i<lines.size();i++){
				
				Path path=lines.get(i).getPath();			
				// Each path is drawn twice: the wide white stroke first, then the dashed black one
				// over it.
				canvas.drawPath(path, paintWhite);
				canvas.drawPath(path, paint);
			}
			for(int i=0;i<arcs.size();i++){
				
				Path path=arcs.get(i).getPath();			
				canvas.drawPath(path, paintWhite);
				canvas.drawPath(path, paint);
			}			
	}

	
	public void preInit(SketchInfo sketch,int w,int h){
		viewHeight  = h;
		viewWidth = w;
		
		// Dividing by 0.33 enlarges the output about threefold: w=300 and h=400 give a 909 by 1212
		// rect, since 300/0.33 = 909.09 and 400/0.33 = 1212.12 are cast down.
		viewRect =new Rect(0,0,(int)((viewWidth)/0.33),(int)((viewHeight)/0.33));
		
		// The paints and gridPath exist only after this call, so init and setBitmap must come
		// later.
		initView(context);
		
		this.sketch=sketch;
	}
	
	public void recycle(){
		if(bmp!=null){
			bmp.recycle();
		}
		if(canvasBmp!=null){
			canvasBmp.recycle();
		}
		if(paint!=null){
			paint.reset();
		}
		if(paintGrid!=null){
			paintGrid.reset();
		}
	}
	
	/**
	 * A landscape bitmap, wider than it is high, is rotated 90 degrees. Otherwise the matrix stays
	 * null, so createBitmap applies no transform, and the path argument is not used.
	 */
	protected Bitmap rotateIfNeeded(Bitmap bmp, String path){
		Matrix m = null;
		if (bmp.getWidth()>bmp.getHeight())
		  {
	           //horizontal
		       m = new Matrix();
           // Rotate the bitmap
		    m.postRotate(90);
		  }
		  Bitmap rotatedBitmap=Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		  
		  return rotatedBitmap;
	}
	
	public static final int GRID_RESOLUTION_LOW = 38;
	public static final int GRID_RESOLUTION_HIGH = 2;
	

	public void setBitmap(Bitmap bmp) {
		this.bmp = bmp;
		
		// gridPath is created in preInit, so calling this earlier throws a NullPointerException.
		gridPath.reset();//清空网格path
	}

	public void setPicture2(String file) {
		
		// Unlike setBitmap, this leaves gridPath as it is.
		this.bmp=DealImage.readBitMap(file);
	}

}
