/*
 * Item decoration that draws a filled rectangle of the given thickness and color after each
 * visible child except the last. With DividerItemDecoration.VERTICAL the line runs under the
 * child, across the parent's inner width; otherwise it runs to the right of the child, across the
 * parent's inner height. No item offsets are set, so no space is reserved for the line.
 */
package com;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线：在相邻两行之间画一条线
 */
public class ContactsRecyclerViewDivider extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int height;
    private final Paint paint = new Paint();

    public ContactsRecyclerViewDivider(int orientation, int height, int color) {
        this.orientation = orientation;
        this.height = height;
        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // The -1 leaves out the last visible child, so no line follows it; with zero or one child
        // nothing is drawn.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (orientation == DividerItemDecoration.VERTICAL) {
                c.drawRect(parent.getPaddingLeft(), child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop(),
                        child.getRight() + height, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
