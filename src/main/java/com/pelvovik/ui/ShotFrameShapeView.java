/*
 * Shows a brief radial flash over its own bounds and then removes itself from its parent.
 * autoDraw() turns drawing on and schedules hideRunnable half a second later; that runnable turns
 * drawing off and detaches the view. onDraw paints only while the animating flag is set.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;

public class ShotFrameShapeView extends View {

    public Paint paint;
    public int gradientColor;
    public boolean animating = false;
    public int frameWidth, frameHeight;

    /**
     * Casts the parent to ViewGroup, so the view must still be attached to one when this runs
     * after the delay.
     */
    public Runnable hideRunnable = () -> {
        animating = false;
        ((ViewGroup) getParent()).removeView(ShotFrameShapeView.this);
    };

    public ShotFrameShapeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAlpha(100);
        paint.setColor(Color.WHITE);

        gradientColor = ContextCompat.getColor(context, R.color.transparent_white);
    }


    public void autoDraw() {
        animating = true;
        invalidate();
        postDelayed(hideRunnable, 500);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (animating == false) {
            return;
        }
        Rect r = new Rect(0, 0, getWidth(), getHeight());
        // This is the squared distance from the centre to a corner. For a 200 by 100 view it is
        // 100² + 50² = 12500, so the radius below is about 111 and the gradient reaches white at
        // the corners.
        final float hypot = (float) (Math.pow(r.centerX(), 2) + Math.pow(r.centerY(), 2));
        int radius = (int) Math.sqrt(hypot);

        RadialGradient gradient = new RadialGradient(r.centerX(), r.centerY(),
                radius, gradientColor, Color.WHITE, Shader.TileMode.MIRROR);
        paint.setShader(gradient);
        canvas.drawRect(r, paint);
    }

    public void setWH(int wid, int hei) {
        this.frameWidth=wid;
        this.frameHeight=hei;
    }

}
