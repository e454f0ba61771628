/*
 * Reserves a thickness-wide gap after each item, and before the first when firstLineVisible,
 * leaving out the last item's gap unless lastLineVisible; onDraw then fills those same gaps with
 * the paint colour across the list, less paddingStart and paddingEnd. Items whose view type is in
 * ignoreTypes get neither gap nor line. Drawing is skipped when the thickness is zero or the
 * colour fully transparent, so the space decoration's transparent lines only reserve room.
 */
package com.arjinmc.recyclerviewdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for RecyclerViewDecoration (com.arjinmc:recyclerviewdecoration, not served): a solid
 * divider line between the items of a linear list, drawn across the list's width (or height for
 * a horizontal list) less the start and end padding. Items of an ignored view type get no line.
 * Only the members the app calls.
 */
public class RecyclerViewLinearItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private int thickness;
    private int paddingStart;
    private int paddingEnd;
    private boolean firstLineVisible;
    private boolean lastLineVisible;
    private int[] ignoreTypes;

    private boolean isHorizontalList(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
    }

    private boolean isIgnored(RecyclerView parent, int position) {
        if (ignoreTypes == null || parent.getAdapter() == null || position == RecyclerView.NO_POSITION) {
            return false;
        }
        int type = parent.getAdapter().getItemViewType(position);
        for (int ignoreType : ignoreTypes) {
            if (ignoreType == type) {
                return true;
            }
        }
        return false;
    }

    private boolean isLast(RecyclerView parent, int position) {
        return parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, 0, 0, 0);
        if (position == RecyclerView.NO_POSITION || isIgnored(parent, position)) {
            return;
        }
        int before = firstLineVisible && position == 0 ? thickness : 0;
        int after = !lastLineVisible && isLast(parent, position) ? 0 : thickness;
        if (isHorizontalList(parent)) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (thickness <= 0 || Color.alpha(paint.getColor()) == 0) {
            return;
        }
        boolean horizontal = isHorizontalList(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || isIgnored(parent, position)) {
                continue;
            }
            boolean drawBefore = firstLineVisible && position == 0;
            boolean drawAfter = lastLineVisible || !isLast(parent, position);
            if (horizontal) {
                int top = parent.getPaddingTop() + paddingStart;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - paddingEnd;
                if (drawBefore) {
                    c.drawRect(child.getLeft() - thickness, top, child.getLeft(), bottom, paint);
                }
                if (drawAfter) {
                    c.drawRect(child.getRight(), top, child.getRight() + thickness, bottom, paint);
                }
            } else {
                int left = parent.getPaddingLeft() + paddingStart;
                int right = parent.getWidth() - parent.getPaddingRight() - paddingEnd;
                if (drawBefore) {
                    c.drawRect(left, child.getTop() - thickness, right, child.getTop(), paint);
                }
                if (drawAfter) {
                    c.drawRect(left, child.getBottom(), right, child.getBottom() + thickness, paint);
                }
            }
        }
    }

    public static class Builder {

        private final RecyclerViewLinearItemDecoration decoration = new RecyclerViewLinearItemDecoration();

        public Builder(Context context) {
            decoration.paint.setColor(Color.LTGRAY);
            decoration.paint.setStyle(Paint.Style.FILL);
        }

        public Builder color(int color) {
            decoration.paint.setColor(color);
            return this;
        }

        public Builder thickness(int thickness) {
            decoration.thickness = Math.max(thickness, 0);
            return this;
        }

        public Builder paddingStart(int padding) {
            decoration.paddingStart = padding;
            return this;
        }

        public Builder paddingEnd(int padding) {
            decoration.paddingEnd = padding;
            return this;
        }

        public Builder firstLineVisible(boolean visible) {
            decoration.firstLineVisible = visible;
            return this;
        }

        public Builder lastLineVisible(boolean visible) {
            decoration.lastLineVisible = visible;
            return this;
        }

        public Builder ignoreTypes(int[] types) {
            decoration.ignoreTypes = types;
            return this;
        }

        public RecyclerViewLinearItemDecoration create() {
            return decoration;
        }
    }
}
