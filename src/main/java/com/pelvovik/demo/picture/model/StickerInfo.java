/*
 * Holds one sticker's placement on the full-size picture and turns it into a drawing matrix. The
 * centre is kept as fractions of the canvas and only becomes pixels in getMatrix, so the same
 * state can be drawn at any preview size; copy snapshots the placement into a separate object.
 */
package com.pelvovik.demo.picture.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A sticker on the picture: its bitmap, centre as a fraction of the canvas, scale and rotation
 * (degrees). The canvas is the picture at full size.
 */
public class StickerInfo {
    private final Bitmap bitmap;
    private final int canvasWidth;
    private final int canvasHeight;
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float scale = 1f;
    private float rotation = 0f;
    private boolean selected = false;

    public StickerInfo(Bitmap bitmap, int canvasWidth, int canvasHeight) {
        this.bitmap = bitmap;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    /**
     * The copy refers to the same Bitmap object, so recycling it through one affects both; the
     * placement and selection are copied.
     */
    public StickerInfo copy() {
        StickerInfo info = new StickerInfo(bitmap, canvasWidth, canvasHeight);
        info.centerX = centerX;
        info.centerY = centerY;
        info.scale = scale;
        info.rotation = rotation;
        info.selected = selected;
        return info;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getSourceBitmap() {
        return bitmap;
    }

    /**
     * Maps the sticker bitmap onto a view showing the canvas at viewScale.
     */
    public Matrix getMatrix(float viewScale) {
        Matrix matrix = new Matrix();
        // The bitmap centre goes to the origin first so scale and rotation act about it. E.g. a
        // 200x100 bitmap, scale 1.5, viewScale 0.5, centre (0.5, 0.5) on a 1000x800 canvas: shift
        // (-100, -50), scale 0.75, rotate, then move to (375, 200), where the bitmap centre lands.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale * viewScale, scale * viewScale);
        matrix.postRotate(rotation);
        matrix.postTranslate(centerX * canvasWidth * viewScale, centerY * canvasHeight * viewScale);
        return matrix;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setCenter(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
