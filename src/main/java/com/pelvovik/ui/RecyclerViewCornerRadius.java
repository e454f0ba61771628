/*
 * Clips the RecyclerView's canvas to a rounded rectangle before the items are drawn. The rectangle
 * is the size of the view and has its own radius at each corner, so items drawn after it are cut
 * at the corners. setCornerRadius stores the radii and invalidates the list so the new shape
 * applies at the next draw.
 */
package com.pelvovik.ui;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Rounds the corners of a RecyclerView by clipping its content (an item decoration).
 */
public class RecyclerViewCornerRadius extends RecyclerView.ItemDecoration {
    private final RecyclerView recyclerView;
    private final RectF rect = new RectF();
    private final Path path = new Path();
    /**
     * All four radii start at 0, which clips to the plain rectangle.
     */
    private float topLeft;
    private float topRight;
    private float bottomLeft;
    private float bottomRight;

    public RecyclerViewCornerRadius(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setCornerRadius(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        recyclerView.invalidate();
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        rect.set(0, 0, parent.getWidth(), parent.getHeight());
        path.reset();
        // Path takes x and y radius pairs clockwise from the top left, hence the order top-left,
        // top-right, bottom-right, bottom-left.
        path.addRoundRect(rect, new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft}, Path.Direction.CW);
        // The clip is not restored here, so it stays on the canvas for the rest of this frame's
        // drawing.
        c.clipPath(path);
    }
}
