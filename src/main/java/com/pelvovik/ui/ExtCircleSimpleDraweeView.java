/*
 * Clips the image to the largest circle centred in the view. When checked it draws a ring in the
 * selection colour. While progress is strictly between 0 and 100 it also draws an arc clockwise
 * from the top. Both setters redraw only when the value changes, and onDraw reuses one Path and
 * one RectF on every frame.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;

/**
 * A round cover image; a checked one gets a ring in the selection colour.
 */
public class ExtCircleSimpleDraweeView extends AppCompatImageView {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF arc = new RectF();
    private boolean checked = false;
    private int progress = 0;

    public ExtCircleSimpleDraweeView(Context context) {
        this(context, null);
    }

    public ExtCircleSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4);
        // The ring and the arc share this paint, so both use the same 4 px stroke and the same
        // colour.
        ringPaint.setColor(ContextCompat.getColor(context, R.color.color_drag));
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Download progress in percent; between 0 and 100 (exclusive) an arc of that share is drawn.
     */
    public void setProgress(int progress) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // Only the image is drawn inside the saved clip; the ring and the arc come after the
        // restore.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (checked) {
            // Shrinking the radius by half the stroke keeps the whole 4 px ring inside the view.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - ringPaint.getStrokeWidth() / 2, ringPaint);
        }
        // 0 and 100 draw no arc, so a download not yet started or already finished shows only the
        // image and, if checked, the ring.
        if (progress > 0 && progress < 100) {
            float inset = ringPaint.getStrokeWidth() / 2;
            arc.set(getWidth() / 2f - radius + inset, getHeight() / 2f - radius + inset,
                    getWidth() / 2f + radius - inset, getHeight() / 2f + radius - inset);
            // Starts at -90 degrees, straight up, and sweeps 3.6 degrees per percent: 25 percent
            // gives a 90 degree quarter arc.
            canvas.drawArc(arc, -90, progress * 3.6f, false, ringPaint);
        }
    }
}
