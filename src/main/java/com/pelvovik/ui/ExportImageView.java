/*
 * Draws the image normally, then paints a translucent black rectangle over its upper part. The
 * rectangle shrinks as progress rises; setProgress clamps the value and triggers the redraw.
 */
package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The cover shown while exporting: the part not yet exported (from the top, by the progress in
 * percent) is darkened.
 */
@SuppressLint("AppCompatCustomView")
public class ExportImageView extends ImageView {
    private final Paint shadePaint = new Paint();
    private int progress;

    public ExportImageView(Context context) {
        this(context, null);
    }

    public ExportImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
    }

    /**
     * 0 to 100.
     */
    public void setProgress(int progress) {
        // Values outside 0..100 are clamped, so 150 draws as 100 and -5 draws as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress < 100) {
            // The shaded share is the part still to go: at 30 percent on a 200 px tall view the
            // rectangle covers the top 140 px, and at 100 nothing is drawn.
            float bottom = getHeight() * (100 - progress) / 100f;
            canvas.drawRect(0, 0, getWidth(), bottom, shadePaint);
        }
    }
}
