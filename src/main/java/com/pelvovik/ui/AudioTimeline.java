/*
 * Draws audio segments as translucent bars on a horizontal timeline, where time zero sits at the
 * middle of the screen width and each scale step spans one icon width. onDraw draws each stored
 * SoundInfo span. While recording, it adds a live span from startTime to positionTime. The setters
 * update that state and invalidate. All bars share one paint and one reusable rectangle.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class AudioTimeline extends View {
    public RectF bounds;
    public Paint paint;
    public int viewWidth;
    public int viewHeight;
    /**
     * Raw list, cast to SoundInfo when drawn; setAudioList copies the entries, so later changes to
     * the caller's list are not seen.
     */
    public ArrayList audioList = new ArrayList();
    public int duration;
    public boolean recording = false;
    public int startTime = 0;
    public int positionTime = 0;

    public AudioTimeline(Context context) {
        super(context, null);
        initView(context);
    }

    public AudioTimeline(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public AudioTimeline(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final float timeToX(int time) {
        // Time divided by milliseconds per icon gives a count of icons. E.g. with 1000 ms per
        // icon, 60px icons and a 1080px screen, 2500 ms maps to 540 + 2.5 * 60 = 690.
        return viewWidth / 2f + ((time * 1.0f) / Utils.floatToMillis(EditValueUtils.scale)) * EditValueUtils.iconWidth;
    }

    public final void drawSegment(Canvas canvas, int start, int end) {
        bounds.set(timeToX(start), 0, timeToX(end), viewHeight);
        canvas.drawRect(bounds, paint);
    }

    public final void initView(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Each instance picks a random color at alpha 178 (about 70%), so separate timelines
        // usually differ.
        paint.setColor(Color.argb(178, ((int) (Math.random() * 255)), (int) (Math.random() * 255), (int) (Math.random() * 255)));
        bounds = new RectF();
        // Screen width, not the view's measured width, sets the zero point.
        viewWidth = CoreUtils.getMetrics(context).widthPixels;
        viewHeight = EditValueUtils.iconHeight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (audioList.size() > 0) {
            for (Object soundInfo : audioList) {
                SoundInfo info = (SoundInfo) soundInfo;
                drawSegment(canvas, info.getStart(), info.getEnd());
            }
        }
        // A startTime of -1, set when recording stops, hides the live bar even if recording is
        // turned on again before setStartTime is called.
        if (recording && startTime >= 0) {
            bounds.set(timeToX(startTime), 0, timeToX(positionTime), viewHeight);
            canvas.drawRect(bounds, paint);
        }
    }

    public void setAudioList(ArrayList<SoundInfo> audioList) {
        this.audioList.clear();
        this.audioList.addAll(audioList);
        invalidate();
    }

    public void setDuration(int duration) {
        // Stored without invalidate, so it does not trigger a redraw.
        this.duration = duration;
    }

    public void setPositionTime(int positionTime) {
        this.positionTime = positionTime;
        invalidate();
    }

    public void setRecorder(boolean recording) {
        this.recording = recording;
        if (!recording) {
            startTime = -1;
        }
        invalidate();
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
        invalidate();
    }

}
