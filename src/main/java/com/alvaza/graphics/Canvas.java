package com.alvaza.graphics;

import android.graphics.Bitmap;

/**
 * The engine's 2D canvas that custom-drawn objects paint into. Here it draws into a bitmap through
 * android.graphics; the engine uploads that bitmap as the object's frame.
 */
public class Canvas extends android.graphics.Canvas {

    private final Bitmap target;

    public Canvas(Bitmap bitmap) {
        super(bitmap);
        target = bitmap;
    }

    public Canvas(BitmapEx bitmap) {
        this(bitmap.getBitmap());
    }

    /** The bitmap this canvas draws into. */
    public Bitmap getTarget() {
        return target;
    }

    /** Native method registration of the engine's canvas; nothing to register for the bitmap canvas. */
    public static void nativeInit() {
    }

    public void drawBitmap(BitmapEx bitmap, android.graphics.Rect src, android.graphics.RectF dst,
                           android.graphics.Paint paint) {
        drawBitmap(bitmap.getBitmap(), src, dst, paint);
    }

    public void drawBitmap(BitmapEx bitmap, float left, float top, android.graphics.Paint paint) {
        drawBitmap(bitmap.getBitmap(), left, top, paint);
    }

    /** Draws what a recorded node holds at its origin. */
    public void drawNode(RenderNode node) {
        Bitmap content = node.getContent();
        if (content != null && !content.isRecycled()) {
            drawBitmap(content, 0, 0, node.getLayerPaint());
        }
    }
}
