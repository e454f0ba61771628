/*
 * Draws a filled dot in a settable color and sizes itself to fit the dot exactly.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class OriginView extends View {
    public Paint paint;
    public int color=Color.RED;
    public float radius=6;

    public OriginView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public OriginView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint(){
        paint= new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(color);
        // The circle is centered at (radius, radius) so it touches the left and top edges. A
        // radius of 6 fills a 12 by 12 view.
        canvas.drawCircle(radius,radius,radius,paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored. The size is the diameter truncated to an int, so
        // a radius of 6.5 gives 13.
        int size=(int)(radius*2f);
        setMeasuredDimension(size,size);
    }

    public void setColor(int color) {
        this.color = color;
        // A color change keeps the size, so only a redraw is needed.
        invalidate();
    }

    public void setRadius(float radius) {
        // The view's size follows the new radius, so it is measured again.
        this.radius = radius;
        requestLayout();
        invalidate();
    }
}
