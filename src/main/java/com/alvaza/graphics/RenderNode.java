package com.alvaza.graphics;

import android.graphics.Bitmap;

/**
 * A recorded drawing: start(w, h) hands out a canvas, end(canvas) keeps what was drawn as the node's
 * content, which a parent canvas draws with drawNode.
 */
public class RenderNode {

    private final boolean root;
    private Bitmap content;
    private Paint layerPaint;
    private boolean destroyed;

    private RenderNode(boolean root) {
        this.root = root;
    }

    public static RenderNode createRootNode() {
        return new RenderNode(true);
    }

    public static RenderNode create() {
        return new RenderNode(false);
    }

    public boolean isRoot() {
        return root;
    }

    /** A canvas of width x height to record into (cleared). */
    public Canvas start(int width, int height) {
        if (destroyed) {
            throw new IllegalStateException("RenderNode destroyed");
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        return new Canvas(bitmap);
    }

    /** Keeps what was drawn on canvas as this node's content. */
    public void end(Canvas canvas) {
        Bitmap old = content;
        content = canvas.getTarget();
        if (old != null && old != content && !old.isRecycled()) {
            old.recycle();
        }
    }

    public Bitmap getContent() {
        return content;
    }

    public Paint getLayerPaint() {
        return layerPaint;
    }

    public void setLayerPaint(Paint paint) {
        layerPaint = paint;
    }

    public void destroy() {
        destroyed = true;
        if (content != null && !content.isRecycled()) {
            content.recycle();
        }
        content = null;
    }
}
