/*
 * Shows an image and draws a rounded stroke border over it while checked. Each layout rebuilds the
 * stroke paint's gradient shader and the border rect from the current size. onDraw adds the border
 * only when checked and the rect is non-empty, which means after the first layout.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 圆角
 */
public class ExtShapeableImageView extends ShapeableImageView implements Checkable {

    public boolean checked = false;

    /**
     * These defaults are replaced in the constructor by 1.5dp and 4dp converted to pixels.
     */
    public int cornerRadius = 2;
    public int strokeWidth = 1;
    public final RectF rect = new RectF();

    public Paint strokePaint;


    public ExtShapeableImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokeWidth = CoreUtils.dip2px(getContext(), 1.5f);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.white));

        cornerRadius = CoreUtils.dip2px(getContext(), 4f);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked() && !rect.isEmpty()) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The gradient is rebuilt on every layout to span the current size. Because a Paint with a
        // shader takes its colors from the shader, the white set in the constructor is not what
        // appears.
        strokePaint.setShader(ColorDragView.getLinearGradient(getContext(), getWidth(), getHeight()));//创建渐变色
        // The rect is inset by the full stroke width while the stroke is centered on it. For
        // example, with a 3 px stroke the line covers 1.5 to 4.5 px from each edge.
        rect.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
    }

    @Override
    public void setChecked(boolean b) {
        this.checked = b;
        invalidate();
    }

    /**
     * Does nothing. The checked state changes only through setChecked.
     */
    @Override
    public void toggle() {

    }
}
