/*
 * Fills itself with a rounded rectangle: a solid resource color normally, and a diagonal gradient
 * when selected. init loads the colors and the corner radius. onLayout builds the gradient shader
 * when the bounds change and sets the rect 1 px inside the view. onDraw picks the paint from
 * isSelected(), so the selected look needs a layout to have run first.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class ExtTextBGView extends View {
    public int bgColor, gradientStart, gradientCenter, gradientEnd;
    public int cornerRadius;
    public final Paint backgroundPaint = new Paint();
    public final Paint selectedPaint = new Paint();
    public final RectF rect = new RectF();

    public ExtTextBGView(Context context) {
        super(context);
        init();
    }

    public ExtTextBGView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExtTextBGView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        bgColor = ContextCompat.getColor(getContext(), R.color.vemultitrack_sticker_item_bg);
        gradientStart = ContextCompat.getColor(getContext(), R.color.vemultitrack_p_text_shadow_bg_start);
        gradientCenter = ContextCompat.getColor(getContext(), R.color.vemultitrack_p_text_shadow_bg_center);
        gradientEnd = ContextCompat.getColor(getContext(), R.color.vemultitrack_p_text_shadow_bg_end);
        backgroundPaint.setColor(bgColor);
        selectedPaint.setColor(Color.parseColor("#E6DFEF"));
        cornerRadius = CoreUtils.dip2px(getContext(), 3);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, isSelected() ? selectedPaint : backgroundPaint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilt only when the bounds change, so the gradient always spans the current size.
        if (changed) {
            selectedPaint.setShader(createGradient(getContext(), getWidth(), getHeight()));
        }
        // Inset by 1 px on each side and recomputed on every layout.
        rect.set(1, 1, getWidth() - 1, getHeight() - 1);
    }

    public final LinearGradient createGradient(Context context, int width, int height) {
        // Runs from the top-left to the bottom-right using the start and end colors, with CLAMP
        // extending the end colors beyond the span.
        return new LinearGradient(0, 0, width, height, gradientStart, gradientEnd, Shader.TileMode.CLAMP);
    }

}
