/*
 * Sets each cell's left and right offsets from its span index so every column gives up the same
 * width; with spacing 30 over 3 columns and no border, columns 0, 1 and 2 get 0/20, 10/10 and
 * 20/0, leaving 20 between neighbours.
 */
package com.arjinmc.recyclerviewdecoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Stand-in for RecyclerViewDecoration (com.arjinmc:recyclerviewdecoration, not served): even
 * spacing between the cells of a vertical grid, each column giving up the same share of the
 * gaps; with the border visible the grid's outer edges get the spacing too. Only the members the
 * app calls.
 */
public class RecyclerViewGridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing;
    private int verticalSpacing;
    private boolean borderVisible;

    public RecyclerViewGridSpaceItemDecoration(int horizontalSpacing, int verticalSpacing, boolean borderVisible) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.borderVisible = borderVisible;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int spanCount;
        int column;
        if (manager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) manager).getSpanCount();
            column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
            column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        } else {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (position == RecyclerView.NO_POSITION || spanCount <= 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        boolean firstRow = position < spanCount;
        if (borderVisible) {
            outRect.left = horizontalSpacing * (spanCount - column) / spanCount;
            outRect.right = horizontalSpacing * (column + 1) / spanCount;
            outRect.top = firstRow ? verticalSpacing : 0;
            outRect.bottom = verticalSpacing;
        } else {
            outRect.left = horizontalSpacing * column / spanCount;
            outRect.right = horizontalSpacing * (spanCount - 1 - column) / spanCount;
            outRect.top = firstRow ? 0 : verticalSpacing;
            outRect.bottom = 0;
        }
    }

    public static class Builder {

        private int margin;

        public Builder(Context context) {
        }

        public Builder margin(int margin) {
            this.margin = Math.max(margin, 0);
            return this;
        }

        public RecyclerViewGridSpaceItemDecoration create() {
            return new RecyclerViewGridSpaceItemDecoration(margin, margin, false);
        }
    }
}
