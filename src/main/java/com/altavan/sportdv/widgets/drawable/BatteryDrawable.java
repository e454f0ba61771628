/*
 * Draws a battery icon scaled to the drawable's bounds: a translucent rounded frame, a rounded
 * fill clipped to the charge level, and a small terminal to the right of the body. Every size is a
 * fraction of the bounds' width or height. setBatteryLevel stores the level and requests a redraw,
 * and draw reads it on the next pass. The fill turns red at a level of 15 or below, and the
 * terminal is painted in the same fill color.
 */
package com.altavan.sportdv.widgets.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BatteryDrawable extends Drawable {
    public float widthRatio = 0.875f;
    public float heightRatio = 0.52f;
    public float cornerRatio = 0.104f;
    public float terminalWidthRatio = 0.065f;
    public float terminalHeightRatio = 0.187f;
    public float terminalCornerRatio = 0.187f;
    public float level = 100f;
    public int fillColor = Color.parseColor("#C9D8D9DC");
    public final int frameColor = Color.parseColor("#3DD8D9DC");
    public final Paint paint;

    public BatteryDrawable() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setBatteryLevel(int progress) {
        level = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        float centerX = width / 2;
        float centerY = height / 2;

        // The body width and height are cut to whole pixels. For example, a width of 100 gives a
        // body 87 wide.
        float bodyWidth = (int) (widthRatio * width);
        float bodyHeight = (int) (heightRatio * height);
        float left = bounds.left;
        float right = bodyWidth + left;
        float top = centerY - bodyHeight / 2.0f;
        float bottom = bodyHeight + top;
        RectF rect = new RectF(left, top, right, bottom);
        float radius = cornerRatio * width;
        paint.setColor(frameColor);
        // 绘制电池边框
        canvas.drawRoundRect(rect, radius, radius, paint);

        // 绘制电池容量
        canvas.save();
        // The fill color is chosen on every draw, so a level change alone is enough to switch
        // between red and the normal fill.
        if (level <= 15.0f) {
            fillColor = Color.parseColor("#E5004F");
        } else {
            fillColor = Color.parseColor("#C9D8D9DC");
        }
        paint.setColor(fillColor);
        // The clip's right edge is the fraction level/100 of the body's absolute right. With
        // bounds starting at 0, a body right of 87 and a level of 50, the clip ends at 43.5, so
        // about half of the rounded fill shows.
        canvas.clipRect(left, top, level / 100.0f * right, bottom);
        canvas.drawRoundRect(left, top, right, bottom, radius, radius, paint);
        canvas.restore();

        // 绘制电池端子
        float terminalWidth = terminalWidthRatio * width;
        float terminalHeight = height * terminalHeightRatio;
        // The terminal starts 2% of the width past the body's right edge and is centered
        // vertically.
        left = 0.02f * width + right;
        top = centerY - terminalHeight / 2.0f;
        rect = new RectF(left, top, terminalWidth + left, terminalHeight + top);
        radius = width * terminalCornerRatio;
        // The paint still holds the fill color, so the terminal matches the fill and also turns
        // red at a low level.
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
