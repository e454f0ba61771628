/*
 * Draws a ring-shaped progress indicator whose colours, text, width, maximum and style come from
 * XML attributes, read once in the constructor. setProgress stores a clamped value and schedules a
 * redraw. onDraw draws the background circle, then the progress arc or sector, then the optional
 * percentage text, reusing one shared Paint whose settings it resets for each piece.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalrivio.camera.R;

/**
 * Download progress ring of the list items: a ring in roundColor with the progress arc in
 * roundProgressColor over it, from 12 o'clock clockwise, and the percentage in the middle when
 * textIsDisplayable. vecamera_style 1 fills the progress as a pie sector instead of an arc.
 */
public class RoundProgressBar extends View {
    private static final int STROKE = 0;
    private static final int FILL = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int roundColor;
    private final int roundProgressColor;
    private final int textColor;
    private final float textSize;
    private final float roundWidth;
    private final boolean textIsDisplayable;
    private final int style;
    private final int max;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.vecamera_RoundProgressBar);
        roundColor = a.getColor(R.styleable.vecamera_RoundProgressBar_roundColor, 0x66FFFFFF);
        roundProgressColor = a.getColor(R.styleable.vecamera_RoundProgressBar_roundProgressColor, Color.WHITE);
        textColor = a.getColor(R.styleable.vecamera_RoundProgressBar_textColor, Color.WHITE);
        textSize = a.getDimension(R.styleable.vecamera_RoundProgressBar_textSize, 10 * density);
        roundWidth = a.getDimension(R.styleable.vecamera_RoundProgressBar_roundWidth, 2 * density);
        // A maximum of at least 1 keeps the divisions in onDraw from dividing by zero.
        max = Math.max(1, a.getInteger(R.styleable.vecamera_RoundProgressBar_max, 100));
        textIsDisplayable = a.getBoolean(R.styleable.vecamera_RoundProgressBar_textIsDisplayable, false);
        style = a.getInt(R.styleable.vecamera_RoundProgressBar_vecamera_style, STROKE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Subtracting half the stroke width keeps the ring inside the smaller side of the view.
        float radius = Math.min(centerX, centerY) - roundWidth / 2;

        // The shared paint was left filled with a zero stroke by the text step of the previous
        // draw, so style and width are set again here.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setColor(roundProgressColor);
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // For example, progress 37 of max 200 sweeps 360 * 37 / 200 = 66.6 degrees.
        float sweep = 360f * progress / max;
        if (style == FILL) {
            // Together with useCenter true, the sweep is drawn as a filled sector joined to the
            // centre. The stroke style below draws only the arc.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawArc(oval, -90, sweep, true, paint);
        } else {
            canvas.drawArc(oval, -90, sweep, false, paint);
        }

        // The percentage is shown only in the stroke style, since a filled sector would cover the
        // middle.
        if (textIsDisplayable && style == STROKE) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            // Integer division rounds down, so 37 of 200 shows "18%".
            String text = (progress * 100 / max) + "%";
            float textWidth = paint.measureText(text);
            // The text is centred horizontally by its measured width. Putting the baseline half a
            // text size below the centre roughly centres it vertically.
            canvas.drawText(text, centerX - textWidth / 2, centerY + textSize / 2, paint);
        }
    }

    /**
     * Clamped to 0..max; may be called from any thread.
     */
    public void setProgress(int progress) {
        // Clamping keeps the sweep between 0 and 360 degrees and the text between 0% and 100%.
        // postInvalidate lets this be called off the UI thread.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }
}
