/*
 * Draws a clip's waveform inside horizontal padding, with a trim range and a playhead line, and
 * lets the user drag either trim edge or the playhead. setSoundInfo and setWaveList supply the
 * clip length, the starting trim and the amplitude points. onDraw maps times to x through timeToX,
 * clamps the trim range and fills the handle and selection rectangles. onTouchEvent later
 * hit-tests those rectangles, so a touch before the first draw matches nothing. Each drag updates
 * trimMin, trimMax or position, reports it through OnTrimListener and asks for a redraw.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class WaveformTrimView extends View {
    /**
     * These are static, so all instances share them and each construction overwrites them in
     * initPaints; waveTopPadding is the left and right inset of the drawing bounds and handleInset
     * the top and bottom inset.
     */
    public static int waveTopPadding = 100;
    public static int handleInset = 40;

    public Paint wavePaint;

    public Paint maskFillPaint;
    public Paint maskStrokePaint;

    public Bitmap leftHandleBitmap;
    public Bitmap rightHandleBitmap;

    public OnTrimListener listener;

    public SoundInfo soundInfo;
    /**
     * Shortest allowed trim span in milliseconds; drawTrimRange and the handle drags keep trimMax
     * at least this far above trimMin.
     */
    public int minDuration = 2000;
    /**
     * Clip length in milliseconds and the divisor in timeToX and xToTime; it is set only by
     * setSoundInfo, which onDraw requires before drawing anything.
     */
    public int maxDuration;
    public final ArrayList<WaveInfo> waveList = new ArrayList<>();

    public final RectF bounds = new RectF();
    public final RectF leftHandleRect = new RectF();
    public final RectF rightHandleRect = new RectF();
    public final RectF selectedRect = new RectF();

    public int trimMin = 0;
    public int trimMax = 0;

    public int position = 0;

    public boolean compactHandles = false;

    // 0 none / 1 left / 2 right / 3 mid
    public int dragMode = 0;

    public WaveformTrimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformTrimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public final void initPaints(Context context) {

        waveTopPadding = CoreUtils.dip2px(context, 40);
        handleInset = CoreUtils.dip2px(context, 4);


        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setStrokeWidth(3);
        wavePaint.setColor(ContextCompat.getColor(context, R.color.wave_point));

        maskStrokePaint = new Paint();
        maskStrokePaint.setAntiAlias(true);
        maskStrokePaint.setStyle(Paint.Style.STROKE);
        maskStrokePaint.setStrokeWidth(5);
        maskStrokePaint.setColor(Color.WHITE);

        maskFillPaint = new Paint();
        maskFillPaint.setAntiAlias(true);
        maskFillPaint.setStyle(Paint.Style.FILL);
        maskFillPaint.setColor(ContextCompat.getColor(context, R.color.music_kadian_mask));

        leftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_music_trim_left);
        rightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_music_trim_right);
    }

    public void setSoundInfo(SoundInfo soundInfo) {
        this.soundInfo = soundInfo;
        // Trim values are taken in milliseconds. An end below the start is raised to the start,
        // and an end at or below zero means untrimmed: start 0 and end 0 give trimMax equal to
        // maxDuration.
        maxDuration = Utils.floatToMillis(soundInfo.getMusic().getIntrinsicDuration());
        int min = soundInfo.getTrimStart();
        int max = soundInfo.getTrimEnd();
        trimMin = min;
        trimMax = Math.max(min, max);
        if (trimMax <= 0) {
            trimMax = maxDuration;
        }
        invalidate();
    }

    public void setCompactHandles() {
        compactHandles = true;
    }

    public int getTrimMax() {
        return trimMax;
    }

    public int getTrimMin() {
        return trimMin;
    }

    public int[] getTrimTime() {
        return new int[]{trimMin, trimMax};
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundInfo == null) return;

        // Recomputed on every draw from the current size; timeToX, xToTime and the hit rectangles
        // all depend on these bounds.
        bounds.set(waveTopPadding, handleInset, getWidth() - waveTopPadding, getHeight() - handleInset);

        drawWaveform(canvas);
        drawTrimRange(canvas);

        // selected position line
        int safePosition = Math.max(Math.min(position, trimMax), trimMin);
        // The clamped playhead is written back, so a position set outside the trim range snaps to
        // the nearer edge.
        this.position = safePosition;
        float px = timeToX(safePosition);
        canvas.drawLine(px, 0, px, getHeight(), maskStrokePaint);
    }

    /**
     * Points are spread evenly across the bounds. Each point lifts the upper outline by its top
     * value and lowers the lower outline by its bottom value, both scaled to 60 percent of half
     * the height. The third path runs along the centre line and is appended to the other two, so
     * each filled shape closes back to the centre.
     */
    public final void drawWaveform(Canvas canvas) {
        if (waveList.size() <= 0 || soundInfo == null) return;

        float centerY = getHeight() / 2f;
        float widthPerPoint = bounds.width() / waveList.size();
        float currentX = bounds.left;
        float maxAmplitude = centerY * 0.6f;

        Path topPathFirst = new Path();
        Path topPathSecond = new Path();
        Path topPathThird = new Path();

        topPathFirst.moveTo(currentX + waveTopPadding, centerY);
        topPathSecond.moveTo(currentX + waveTopPadding, centerY);
        topPathThird.moveTo(currentX + waveTopPadding, centerY);

        int index = 0;
        int count = 0;
        int batchIndex = 0;

        while (index < waveList.size()) {
            currentX += widthPerPoint;

            if (currentX - waveTopPadding <= 0) {
                index++;
                count++;
                continue;
            }

            if (currentX > timeToX(maxDuration)) {
                break;
            }

            WaveInfo waveInfo = waveList.get(index);
            float topY = centerY - waveInfo.getTop() * maxAmplitude;
            float bottomY = centerY + waveInfo.getBottom() * maxAmplitude;

            topPathFirst.lineTo(currentX, topY);
            topPathSecond.lineTo(currentX, bottomY);
            topPathThird.lineTo(currentX, centerY);

            // count also counts skipped points, so a flush happens at 500, 1000 and so on. The
            // open shapes are closed, drawn and restarted at this x with the current point, which
            // keeps each Path bounded in size.
            if (count / 500 > batchIndex) {
                batchIndex++;

                topPathFirst.lineTo(currentX, centerY);
                topPathSecond.lineTo(currentX, centerY);
                topPathThird.lineTo(currentX, centerY);
                topPathFirst.addPath(topPathThird);
                topPathSecond.addPath(topPathThird);

                canvas.drawPath(topPathFirst, wavePaint);
                canvas.drawPath(topPathSecond, wavePaint);

                topPathFirst = new Path();
                topPathSecond = new Path();
                topPathThird = new Path();

                topPathFirst.moveTo(currentX, centerY);
                topPathSecond.moveTo(currentX, centerY);
                topPathThird.moveTo(currentX, centerY);

                topPathFirst.lineTo(currentX, topY);
                topPathSecond.lineTo(currentX, bottomY);
                topPathThird.lineTo(currentX, centerY);
            }

            index++;
            count++;
        }

        // Closes and draws whatever the loop left open, then draws a centre line across the full
        // clip width.
        topPathFirst.lineTo(currentX, centerY);
        topPathSecond.lineTo(currentX, centerY);
        topPathThird.lineTo(currentX, centerY);
        topPathFirst.addPath(topPathThird);
        topPathSecond.addPath(topPathThird);

        canvas.drawPath(topPathFirst, wavePaint);
        canvas.drawPath(topPathSecond, wavePaint);

        canvas.drawLine(
                timeToX(0),
                centerY,
                timeToX(maxDuration),
                centerY,
                wavePaint
        );
    }

    public final void drawTrimRange(Canvas canvas) {
        // The clamps run in this order: start not below zero, then end at least minDuration past
        // start, then end not past the clip. With minDuration 2000, maxDuration 10000 and a trim
        // of 9000 to 9500, trimMax becomes 11000 and then 10000.
        trimMin = Math.max(0, trimMin);
        trimMax = Math.max(trimMin + minDuration, trimMax);
        trimMax = Math.min(trimMax, maxDuration);

        float startX = timeToX(trimMin);
        float endX = timeToX(trimMax);

        selectedRect.set(startX, bounds.top + 2.5f, endX, bounds.bottom - 2.5f);
        canvas.drawRect(selectedRect, maskStrokePaint);

        // left dim area
        leftHandleRect.set(bounds.left, bounds.top, startX, bounds.bottom);
        // The dim-area rectangle is then overwritten by the handle rectangle, so onTouchEvent
        // hit-tests only the handle image area.
        canvas.drawRect(leftHandleRect, maskFillPaint);

        // left handle
        if (compactHandles) {
            // In compact mode the handle takes half the bitmap width left of the start line,
            // otherwise 80 percent; the bitmap is scaled into that rectangle.
            leftHandleRect.set(startX - leftHandleBitmap.getWidth() * 0.5f, bounds.top, startX, bounds.bottom);
        } else {
            leftHandleRect.set(startX - leftHandleBitmap.getWidth() * 0.8f, bounds.top, startX, bounds.bottom);
        }
        canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, null);

        // right dim area
        rightHandleRect.set(endX, bounds.top, bounds.right, bounds.bottom);
        canvas.drawRect(rightHandleRect, maskFillPaint);

        // right handle
        if (compactHandles) {
            // Same widths as the left handle, extending right from the end line.
            rightHandleRect.set(endX, bounds.top, endX + rightHandleBitmap.getWidth() * 0.5f, bounds.bottom);
        } else {
            rightHandleRect.set(endX, bounds.top, endX + rightHandleBitmap.getWidth() * 0.8f, bounds.bottom);
        }
        canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, null);
    }

    /**
     * Linear map from milliseconds to x: with maxDuration 10000, bounds.left 100 and width 800,
     * time 2500 gives 300.
     */
    public final float timeToX(int timeMs) {
        return (timeMs * 1.0f / maxDuration) * bounds.width() + bounds.left;
    }

    /**
     * Inverse of timeToX, truncated toward zero: x 300 in those bounds gives 2500, and an x left
     * of the bounds gives a negative time that the callers clamp.
     */
    public final int xToTime(float x) {
        return (int) (((x - bounds.left) / bounds.width()) * maxDuration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit tests use the rectangles from the last draw and run in this order, so a
            // touch on a handle that also lies inside the selection drags the handle. Returning
            // false on an outside down declines the whole gesture.
            if (leftHandleRect.contains(x, y)) {
                dragMode = 1;
            } else if (rightHandleRect.contains(x, y)) {
                dragMode = 2;
            } else if (selectedRect.contains(x, y)) {
                dragMode = 3;
            } else {
                dragMode = 0;
                return false;
            }
        }

        if (dragMode == 1) {
            // A left drag cannot bring the start within minDuration of the end or below zero. It
            // resets position to 0, which onDraw then clamps up to the new start.
            trimMin = Math.min(trimMax - minDuration, xToTime(event.getX()));
            this.position = 0;
            if (trimMin < 0) trimMin = 0;
        } else if (dragMode == 2) {
            // A right drag keeps the end at least minDuration past the start and at most
            // maxDuration, and also resets position.
            trimMax = Math.max(trimMin + minDuration, xToTime(event.getX()));
            this.position = 0;
            if (trimMax > maxDuration) trimMax = maxDuration;
        } else if (dragMode == 3) {
            position = Math.max(Math.min(xToTime(event.getX()), trimMax), trimMin);
        } else {
            return false;
        }

        // Reports on every event of the gesture, before the redraw: the playhead for a middle
        // drag, the trim pair otherwise.
        if (listener != null) {
            if (dragMode == 3) {
                listener.onPositionChanged(position);
            } else {
                listener.onTrimChanged(trimMin, trimMax);
            }
        }

        invalidate();
        return true;
    }

    public void setListener(OnTrimListener listener) {
        this.listener = listener;
    }

    public void setMaskColor(int color) {
        maskFillPaint.setColor(color);
    }

    public void setMin(int min) {
        minDuration = min;
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    /**
     * The entries are copied into the view's own list, so later changes to the passed list do not
     * affect drawing; null or empty clears the waveform.
     */
    public void setWaveList(ArrayList<WaveInfo> list) {
        waveList.clear();
        if (list != null && list.size() > 0) {
            waveList.addAll(list);
        }
        invalidate();
    }

    public interface OnTrimListener {
        void onTrimChanged(int min, int max);

        void onPositionChanged(int position);
    }
}
