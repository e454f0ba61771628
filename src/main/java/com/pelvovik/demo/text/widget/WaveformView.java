package com.pelvovik.demo.text.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * The recording screen's waveform (AudioActivity), written from its callers: the recorder's level
 * in decibels is added while a take runs and drawn as bars; the recorded time is counted between
 * setRecordingPause(false) and setRecordingPause(true) and reported to the listener with each
 * level. A take whose levels are all silent (0 dB or less) has no content.
 */
public class WaveformView extends View {

    public interface WaveListener {
        void onTime(long msec);

        void onCanRecording(boolean recording);

        void onDrag();
    }

    public final ArrayList<Integer> decibels = new ArrayList<>();
    public WaveListener listener;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Time of the finished parts of the take. */
    public long recordedTime = 0;
    /** Start of the running part, or -1 while paused. */
    public long resumeTime = -1;

    public WaveformView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setListener(WaveListener listener) {
        this.listener = listener;
    }

    public void addDecibel(int db) {
        decibels.add(db);
        if (listener != null) {
            listener.onTime(getDuration());
        }
        invalidate();
    }

    public long getDuration() {
        return recordedTime + (resumeTime < 0 ? 0 : System.currentTimeMillis() - resumeTime);
    }

    public void setRecordingPause(boolean pause) {
        if (pause && resumeTime >= 0) {
            recordedTime += System.currentTimeMillis() - resumeTime;
            resumeTime = -1;
        } else if (!pause && resumeTime < 0) {
            resumeTime = System.currentTimeMillis();
        }
    }

    public boolean hasContent() {
        for (int db : decibels) {
            if (db > 0) {
                return true;
            }
        }
        return false;
    }

    public void reset() {
        decibels.clear();
        recordedTime = 0;
        resumeTime = -1;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One bar a level from the right edge backwards, its height the level's share of 90 dB.
        float barWidth = 4 * getResources().getDisplayMetrics().density;
        float centerY = getHeight() / 2f;
        float x = getWidth();
        for (int i = decibels.size() - 1; i >= 0 && x > 0; i--) {
            float half = Math.max(1, Math.min(90, decibels.get(i))) / 90f * centerY;
            canvas.drawRect(x - barWidth / 2, centerY - half, x, centerY + half, paint);
            x -= barWidth;
        }
    }
}
