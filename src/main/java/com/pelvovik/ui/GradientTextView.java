/*
 * Text view whose glyphs are painted with a diagonal linear gradient between two fixed colours,
 * running from the view's top-left to its bottom-right corner.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class GradientTextView extends TextView {
    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Rebuilt on every draw so the gradient follows the current size. It is set on the text
        // paint before super draws, and CLAMP extends the end colours past the corners.
        LinearGradient linearGradient = new LinearGradient(0.0f, 0.0f, getWidth(), getHeight(), Color.parseColor("#dddff8"),
                Color.parseColor("#fbdcdb"), Shader.TileMode.CLAMP);
        TextPaint paint = getPaint();
        paint.setShader(linearGradient);
        super.onDraw(canvas);
    }
}
