/*
 * Draws up to four recent string values side by side in equal-width columns and reports which
 * column a touch lands on. put appends to a FIFO queue and invalidates the view. It first drops
 * the oldest entry once four are held, or drops the initial "0" placeholder on the first call.
 * onSizeChanged sets the column width and text baseline, which both draw and touchText use, so
 * both depend on a layout pass having run first.
 */
package com.Bralatro.iMeter.sketch3.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class MeasureData extends TextView {

    private float mPaddingLeft;

    private float mPaddingRight;

    /**
     * True until the first put, so the placeholder "0" is replaced instead of staying as an extra
     * column.
     */
    private boolean mInitFlag;

    private float mTextPositionY;

    private float mFieldWidth;

    private Queue<String> mData;

    private Paint mPaint;

    private String mSelectedText;

    public MeasureData(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MeasureData(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mData = new LinkedList<>();
        mData.add("0");
        mPaint = new Paint();
        mPaint.setTextSize(getTextSize());
        mPaddingLeft = getPaddingLeft();
        mPaddingRight = getPaddingRight();
        mInitFlag = true;
    }

    /**
     * Example: after init the queue is ["0"], and put("a") gives ["a"]; with ["a","b","c","d"],
     * put("e") gives ["b","c","d","e"].
     */
    public void put(String data) {
        if (mData.size() == 4 || mInitFlag) {
            mInitFlag = false;
            mData.poll();
        }
        mData.add(data);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw != w || oldh != h) {
            // Four equal columns across the padded width; w=440 with 20 px padding on each side
            // gives 100 per column.
            mFieldWidth = (w - mPaddingLeft - mPaddingRight) / 4;
            Rect rect = new Rect();
            mPaint.getTextBounds("3.1415", 0, 4, rect);
            // Centres the measured text height vertically: h=100 with a 30 px tall bound gives a
            // baseline of 100-70/2=65; only the first four characters of the sample are measured.
            mTextPositionY = h - (h - (rect.bottom - rect.top)) / 2;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int posCount = 0;
        Iterator<String> iterator = mData.iterator();

        while (iterator.hasNext()) {
            String data = iterator.next();
            float dataPositionX = posCount * mFieldWidth + mPaddingLeft;
            canvas.drawText(data, dataPositionX, mTextPositionY, mPaint);
            posCount++;
        }
    }

    public String getSelectedText() {
        return mSelectedText;
    }

    public void touchText(float x, float y) {
        // A column index at or past the queue size, or below zero, matches no entry and leaves the
        // previous selection in place.
        int position = (int) ((x - mPaddingLeft) / mFieldWidth);
        Iterator<String> iterator = mData.iterator();
        while (iterator.hasNext()) {
            String data = iterator.next();
            if (position == 0) {
                mSelectedText = data;
                break;
            } else {
                position--;
            }
        }
    }

}
