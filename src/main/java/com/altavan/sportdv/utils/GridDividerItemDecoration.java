/*
 * Spaces out and draws dividers between the items of a RecyclerView grid. getItemOffsets splits
 * each gap of dividerSize pixels between neighbouring columns so every column keeps the same
 * width. It also puts a full gap below every item and a partial one above the first row. onDraw
 * paints, beneath the items, a strip below and a strip to the right of each visible child. The
 * caller sets both fields; with no paint the spacing still applies but nothing is drawn.
 */
package com.altavan.sportdv.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    public Paint dividerPaint;
    /**
     * Gap in pixels for both offsets and drawn strips; 0 until the caller sets it.
     */
    public int dividerSize;

    /**
     * 获得列数
     */

    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        // Any layout manager other than the two grid types yields -1.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }

    /**
     * For each attached child, draws a strip dividerSize high across its width just below its
     * bottom margin. It also draws a strip dividerSize wide just right of its right margin,
     * running from the child's top to dividerSize below its bottom.
     */
    public final void drawDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            int left, right, top, bottom;
            left = child.getLeft();
            right = child.getRight();
            top = child.getBottom() + params.bottomMargin;
            bottom = top + dividerSize;
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
            left = child.getRight() + params.rightMargin;
            right = left + dividerSize;
            top = child.getTop();
            bottom = child.getBottom() + dividerSize;
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    /**
     * For GridLayoutManager the row count is rounded up: 10 items in 3 columns make 4 rows, so
     * only position 9 is last. Vertical staggered grids count every position past the last full
     * row as last, here 9 and up. Horizontal ones count each position whose successor is a
     * multiple of spanCount. Other managers give false.
     */
    public final boolean isLastRow(RecyclerView parent, int itemPosition,
                                   int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int rowCount = childCount % spanCount != 0 ? childCount / spanCount + 1 : childCount / spanCount;
            // 如果是最后一行，则不需要绘制底部
            return rowCount == itemPosition / spanCount + 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            // StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
                // 如果是最后一行，则不需要绘制底部
                if (itemPosition >= childCount)
                    return true;
            } else {
                // StaggeredGridLayoutManager 且横向滚动
                // 如果是最后一行，则不需要绘制底部
                if ((itemPosition + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For a grid, true for positions below spanCount. For staggered grids, true for positions
     * below spanCount when vertical, and for multiples of spanCount when horizontal.
     */
    public final boolean isFirstRow(RecyclerView parent, int itemPosition,
                                    int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // 如果是首行，则不需要绘制顶部
            return itemPosition / spanCount + 1 == 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            // StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // 如果是首行，则不需要绘制顶部
                if (itemPosition < spanCount)
                    return true;
            } else {
                // StaggeredGridLayoutManager 且横向滚动
                // 如果是首行，则不需要绘制顶部
                if (itemPosition % spanCount == 0) {
                    return true;
                }
            }
        }
        // Any other layout manager gives false.
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams())
                .getViewLayoutPosition();
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();
        isLastRow(parent, itemPosition, spanCount,
                childCount);
        boolean isFirstRow = isFirstRow(parent, itemPosition, spanCount,
                childCount);
        // Example with dividerSize 12 and 3 columns: right is 8 and left is column times 4. The
        // offsets are 0/8, 4/4 and 8/0, so each inner gap totals 12, the outer edges get none, and
        // the columns stay equal.
        int right = dividerSize * (spanCount - 1) / spanCount;
        int left = itemPosition % spanCount * (dividerSize - right);
        // The first row also gets top padding equal to the per-item share, 8 in the example.
        if (isFirstRow) {
            int top = dividerSize * (spanCount - 1) / spanCount;
            outRect.set(left, top, right - left, dividerSize);
        } else {
            outRect.set(left, 0, right - left, dividerSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Painted in onDraw, which runs before the children draw, so items cover any overlap.
        drawDividers(c, parent);
    }
}
