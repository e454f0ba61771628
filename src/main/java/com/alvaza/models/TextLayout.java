/*
 * Describes a block of text to render, with its box size, padding, alignment and a vertical flag,
 * and draws it by having the TextRenderer singleton rasterize it into a bitmap that is then drawn
 * onto a Canvas.
 */
package com.alvaza.models;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;

import timeline.TextRenderer;

public final class TextLayout {
    private int width;
    private int height;
    private Rect padding = new Rect();
    private int fontSize = 0;
    private boolean vertical;
    private String textContent;
    private Alignment alignment;

    public TextLayout(int width, int height, String content, Rect padding,
                      Alignment alignment) {
        this.width = width;
        this.height = height;
        this.textContent = content;
        // Keeps the caller's Rect object itself in place of the default empty one; a null padding
        // stays null.
        this.padding = padding;
        this.alignment = alignment;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getHeight() {
        return height;
    }

    public Rect getPadding() {
        return padding;
    }

    public String getTextContent() {
        return textContent;
    }

    public int getWidth() {
        return width;
    }

    public final void draw(Canvas canvas, int x, int y, Paint paint) {
        draw(canvas, x, y, paint, null);
    }

    public final void draw(Canvas canvas, int x, int y, Paint paint, Paint paint2) {

        // The bitmap is drawn at its own size with its top-left at (x, y), then recycled, so a new
        // one is created on each call; when the renderer returns null nothing is drawn.
        BitmapEx bitmap = TextRenderer.getInstance().createBitmapEx(this,
                getTextContent(), paint, paint2);
        if (null != bitmap) {
            canvas.drawBitmap(bitmap, null, new RectF(x, y, x + bitmap.getWidth(), y + bitmap.getHeight()), null);
            bitmap.recycle();
        }
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }


    public boolean isVertical() {
        return vertical;
    }

    public enum Alignment {
        right, center, left
    }


}
