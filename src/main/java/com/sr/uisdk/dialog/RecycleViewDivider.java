/*
 * Draws a one-pixel separator after each visible child of a RecyclerView. getItemOffsets reserves
 * one pixel below each item (vertical) or to its right (horizontal), and onDraw fills that gap
 * with the paint's colour. The orientation passed in should match the layout manager's; any value
 * other than VERTICAL is treated as horizontal.
 */
package com.sr.uisdk.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-pixel line of a colour resource between the rows (or columns) of a list.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dividerHeight = 1;

    public RecycleViewDivider(Context context, int orientation, int colorRes) {
        this.orientation = orientation;
        paint.setColor(ContextCompat.getColor(context, colorRes));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Only a bottom inset is set, so the last item also gets a divider after it.
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The rectangle starts at the child's bottom edge, inside the gap getItemOffsets
                // reserved, and spans the parent's width within its left and right padding.
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + dividerHeight, paint);
            } else {
                int left = child.getRight();
                // The horizontal case mirrors the vertical one, spanning the parent's height
                // within its top and bottom padding.
                c.drawRect(left, parent.getPaddingTop(), left + dividerHeight, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
