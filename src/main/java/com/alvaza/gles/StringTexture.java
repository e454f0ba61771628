/*
 * Renders a single line of text into a canvas texture. The factory methods build a TextPaint with
 * anti-aliasing, the given color and a 2-pixel black shadow, optionally bold. They can also
 * ellipsize the text to a width limit. The texture is then sized from the font metrics and the
 * measured width, and onDraw shifts the drawing by the ascent so the text sits inside the bitmap.
 */
package com.alvaza.gles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

public class StringTexture extends CanvasTexture {


    private final TextPaint paint;
    private final String text;
    private final Paint.FontMetricsInt fontMetrics;

    private StringTexture(String text, TextPaint p, Paint.FontMetricsInt m, int w, int h) {
        super(w, h);
        this.text = text;
        this.paint = p;
        this.fontMetrics = m;
    }

    /**
     * Height is metrics.bottom minus metrics.top, and width is the measured width rounded up: a
     * measurement of 10.2 gives 11. Each is clamped to at least 1, so an empty string still gets a
     * 1×1 texture.
     */
    private static StringTexture createForText(String text, TextPaint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int textHeight = metrics.bottom - metrics.top;
        int textWidth = (int) Math.ceil(paint.measureText(text));
        if (textWidth <= 0) {
            textWidth = 1;
        }
        if (textHeight <= 0) {
            textHeight = 1;
        }
        return new StringTexture(text, paint, metrics, textWidth, textHeight);
    }

    public static TextPaint getDefaultPaint(float textSize, int color) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setShadowLayer(2f, 0f, 0f, Color.BLACK);
        return paint;
    }

    public static StringTexture newInstance(String text, float textSize, int color) {
        TextPaint p = getDefaultPaint(textSize, color);
        return createForText(text, p);
    }

    public static StringTexture newInstance(String text, float textSize, int color, float widthLimit, boolean isBold) {
        TextPaint p = getDefaultPaint(textSize, color);
        if (isBold) {
            p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        // A widthLimit of zero or less leaves the text untouched. Otherwise the end is cut with an
        // ellipsis so the line fits within widthLimit pixels using this paint.
        String line = widthLimit > 0
                ? TextUtils.ellipsize(text, p, widthLimit, TextUtils.TruncateAt.END).toString()
                : text;
        return createForText(line, p);
    }

    @Override
    public void onDraw(Canvas canvas, Bitmap bitmap) {

        // Ascent is negative, so this moves the origin down; with an ascent of -20 the baseline is
        // drawn at y = 20.
        canvas.translate(0, -fontMetrics.ascent);
        canvas.drawText(text, 0, 0, paint);
    }
}
