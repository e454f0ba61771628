/*
 * Draws a SeekBar as a thin rounded track with a white segment running from the defaultValue
 * position to the current progress, plus a thumb. The track is inset by half of rangeOffset (1.05
 * thumb widths) at each end, so the thumb stays inside the view at both extremes. changedByHand
 * only chooses between thumbPressed and thumbNormal, which are loaded from the same drawable.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.dalrivio.camera.R;

public class ExtFilterSeekBar extends SeekBar {
    public boolean changedByHand = false;
    /**
     * Used both as the track height and as its corner radius.
     */
    public final int barRadius = 6;
    public Paint bgPaint, progressPaint;
    public Drawable thumbNormal, thumbPressed;
    public int thumbWidth, thumbHeight;
    public int defaultValue = 0;
    public int rangeOffset = 0;

    public ExtFilterSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(getResources().getColor(
                R.color.vecamera_config_titlebar_bg));

        thumbNormal = getResources().getDrawable(
                R.drawable.vecamera_ic_sbar_thumb);
        thumbPressed = getResources().getDrawable(
                R.drawable.vecamera_ic_sbar_thumb);
        thumbWidth = thumbNormal.getIntrinsicWidth();
        thumbHeight = thumbNormal.getIntrinsicHeight();
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(getResources().getColor(com.dalrivio.common.R.color.white));
        rangeOffset = (int) (thumbWidth * 1.05);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        final int progress, width, height;
        progress = getProgress();
        width = getWidth();
        int half = rangeOffset / 2;
        // Multiplying before dividing keeps integer precision, e.g. width 420, rangeOffset 20, max
        // 100, progress 50 gives 400 * 50 / 100 + 10 = 210.
        int endX = ((width - rangeOffset) * progress / getMax() + half);
        // Top of the track, chosen so the bar is centred vertically in the view.
        height = (getHeight() - barRadius) / 2;
        final RectF _r = new RectF(half, height, width - half, height
                + barRadius);
        canvas.drawRoundRect(_r, barRadius, barRadius, bgPaint);

        // The white segment starts at defaultValue's position rather than at the track start,
        // using the same formula as endX.
        int startX = ((width - rangeOffset) * defaultValue / getMax() + half);
        RectF _r2 = new RectF(startX, _r.top, endX, _r.bottom);
        canvas.drawRoundRect(_r2, barRadius, barRadius, progressPaint);
        int _ct = (int) _r.centerY();
        final Rect r = new Rect(endX - thumbWidth / 2, _ct - thumbHeight / 2,
                endX + thumbWidth / 2, _ct + thumbHeight / 2);
        if (changedByHand) {
            thumbPressed.setBounds(r);
            thumbPressed.draw(canvas);
        } else {
            thumbNormal.setBounds(r);
            thumbNormal.draw(canvas);
        }
    }

    public void setChangedByHand(boolean changedByHand) {
        this.changedByHand = changedByHand;
        invalidate();
    }

    /**
     * Does not invalidate; the new start point shows on the next redraw.
     */
    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }
}
