/*
 * Draws an audio clip's waveform along a timeline, marks beat times below it, and reports which
 * beat sits near the playhead. toPixel maps a time in seconds to x: it divides by zoom, multiplies
 * by scale and adds the width offset. onDraw paints the wave from the SoundInfo held in the
 * TimeDataInfo. It then draws markers for the manual list and the automatic list, and calls
 * OnTimeSelectListener with the chosen beat, or -1 when none is near. Because onDraw calls the
 * listener on every draw, a listener must be set before the first draw.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class KadianView extends View {
    public static final int DATA_SHRINK_LR = 1;

    private Paint wavePaint;

    private TimeDataInfo timeData;

    private Context context;
    /**
     * Pixels per second at zoom 1, taken from EditValueUtils.iconWidth.
     */
    private int scale;
    /**
     * Pixel x where time zero is drawn. It defaults to half the screen width and is replaced by
     * setWidth.
     */
    private float width;

    private final ArrayList<Float> timeList = new ArrayList<>();
    private final ArrayList<Float> autoTimeList = new ArrayList<>();
    /**
     * Scratch list of x positions of beats near the playhead, cleared and rebuilt in each
     * drawMarkers pass that has beats.
     */
    private final ArrayList<Float> visiblePoints = new ArrayList<>();

    public KadianView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KadianView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private float zoom = 1.0f;//Time scaling ratio
    private float position = 0.0f;//Current time
    private float timeDifference = 0.0f;//The time difference from the beginning of the media
    /**
     * Time of the beat picked near the playhead during the current draw, or -1 when none is
     * picked.
     */
    private float selectedTime = -1f;

    public static interface OnTimeSelectListener {
        void onSelect(boolean selected, float cur);
    }

    private OnTimeSelectListener listener;

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The data that needs to be displayed
     */
    public void setTimeDataInfo(TimeDataInfo timeData) {
        this.timeData = timeData;
    }

    private void drawWave(Canvas canvas) {
        // Nothing is drawn without time data or wave points. getData() is cast to SoundInfo, so
        // the data must be a SoundInfo.
        if (timeData == null || ((SoundInfo) timeData.getData()).getWavePoints() == null
                || ((SoundInfo) timeData.getData()).getWavePoints().size() <= 0) {
            return;
        }

        float centerY = getHeight() / 2.0f;

        //Draw this line whether you want it or not.
        canvas.drawLine(toPixel(timeData.getTimelineStart() / 1000f), centerY,
                toPixel(timeData.getTimelineEnd() / 1000f), centerY, wavePaint);

        // Pixel step between consecutive wave points. It uses the same 50 that converts trimStart
        // into a point index below, the zoom converted by Utils.floatToMillis, and the
        // pixels-per-second scale.
        float hos = 50.0f / Utils.floatToMillis(zoom) * scale;
        float currentWidth = timeData.getShowRectF().left;
        ArrayList<Float> infos = ((SoundInfo) timeData.getData()).getWavePoints();

        Path wavePath = new Path();
        Path fillPath = new Path();
        wavePath.moveTo(currentWidth + 1, centerY);
        fillPath.moveTo(currentWidth + 1, centerY);

        //Convert the trim start to a wave point index
        int currentStart = ((SoundInfo) timeData.getData()).getTrimStart() / 50;
        int index = 0;
        int count = 0;
        int pointIndex = currentStart;

        // Walks the points from the trim start. Each step moves x by one hos, while pointIndex
        // moves by count times the clip speed, so speed 2 skips every other point and speed 0.5
        // repeats each point twice.
        while (pointIndex < infos.size()) {
            currentWidth += hos;

            //Skip points left of the visible range
            if (!(currentWidth - 1 <= timeData.getShowRectF().left)) {
                //The right side is out of range
                if (currentWidth + 1 >= toPixel(timeData.getTimelineEnd() / 1000f)) {
                    break;
                }
                // Wave values are pixel heights above the centre line. wavePath traces them while
                // fillPath stays on the centre line.
                float value = centerY - infos.get(pointIndex);

                wavePath.lineTo(currentWidth, value);
                fillPath.lineTo(currentWidth, centerY);
                // count / 500 grows by one every 500 steps. Each time it does, the running path is
                // closed back to the centre, drawn, and restarted at the same x and value, so the
                // outline stays continuous.
                if (count / 500 > index) //Flush the path every 500 points
                {
                    index += 1;
                    wavePath.lineTo(currentWidth, centerY);
                    fillPath.lineTo(currentWidth, centerY);
                    wavePath.addPath(fillPath);
                    canvas.drawPath(wavePath, wavePaint);

                    wavePath = new Path();
                    fillPath = new Path();

                    wavePath.moveTo(currentWidth, centerY);
                    fillPath.moveTo(currentWidth, centerY);

                    wavePath.lineTo(currentWidth, value);
                    fillPath.lineTo(currentWidth, centerY);
                }
            }
            count++;
            pointIndex = currentStart + (int) (count * ((SoundInfo) timeData.getData()).getSpeed());
        }
        //Close the last segment
        wavePath.lineTo(currentWidth, centerY);
        fillPath.lineTo(currentWidth, centerY);

        wavePath.addPath(fillPath);
        canvas.drawPath(wavePath, wavePaint);
    }

    /**
     * Load beat point
     */
    private void drawMarkers(Canvas canvas, ArrayList<Float> times) {
        float centerY = getHeight() / 2.0f;

        if (times.size() > 0) {
            visiblePoints.clear();
            float pos;
            float startX = toPixel(Utils.intMillisToSeconds(timeData.getTimelineStart()));
            float endX = toPixel(Utils.intMillisToSeconds(timeData.getTimelineEnd()));

            float minX = -1;
            for (int i = 0; i < times.size(); i++) {
                float current = times.get(i) + timeDifference;
                pos = toPixel(current);
                if (pos < startX) {
                    continue;
                }
                // Markers stop at whichever comes first: the timeline end or the view width less
                // the zero offset.
                if (pos > getWidth() - width)
                    break;

                if (pos > endX)
                    break;
                // A beat is near when its distance from the playhead, in pixels without the
                // offset, is within 20 / zoom. At zoom 1 and scale 50 that is 0.4 s. Near beats
                // are held back and drawn after the loop.
                if (toPixel(Math.abs(position - current)) - width > 20 / zoom) {
                    canvas.drawCircle(pos, centerY + 50, 6, wavePaint);
                } else {
                    // The leftmost near beat becomes selectedTime. It is stored without
                    // timeDifference, so the listener gets the list's own time.
                    if (minX < 0 || minX > pos) {
                        minX = pos;
                        selectedTime = times.get(i);
                    }
                    visiblePoints.add(pos);
                }
            }
            for (Float x : visiblePoints) {
                // Near beats are drawn 50 px below the centre, with radius 15 for the selected one
                // and 6 for the rest.
                canvas.drawCircle(x, centerY + 50, x == minX ? 15 : 6, wavePaint);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        wavePaint.setColor(ContextCompat.getColor(context, R.color.wave_point));
        drawWave(canvas);

        //Draw beats
        wavePaint.setColor(ContextCompat.getColor(context, R.color.lu_yin));
        // Reset before both marker passes. The automatic list runs second and restarts its own
        // leftmost search, so a near automatic beat replaces a near manual one.
        selectedTime = -1f;
        drawMarkers(canvas, timeList);
        drawMarkers(canvas, autoTimeList);


        listener.onSelect(selectedTime >= 0, selectedTime);
    }

    /**
     * Convert to pixel position
     */
    private float toPixel(float time) {

        // For example, 3 s at zoom 1.5 with scale 50 and width 540 lands at 3 / 1.5 * 50 + 540 =
        // 640.
        return (time / zoom) * scale + width;
    }

    private void initPaint(Context context) {
        this.context = context;
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setStrokeWidth(3);
        wavePaint.setColor(Color.YELLOW);
        scale = EditValueUtils.iconWidth;
        width = CoreUtils.getMetrics().widthPixels / 2.0f;

    }


    public void setPosition(int time) {
        // The playhead is kept in seconds, the same unit toPixel expects.
        position = Utils.intMillisToSeconds(time);
        invalidate();
    }

    public void setWidth(float width) {
        this.width = width;
        invalidate();
    }

    public void setZoom(float zoom) {
        // Negative zoom values are raised to 0.
        this.zoom = Math.max(zoom, 0);
        invalidate();


    }

    public float getZoom() {
        return zoom;
    }

    public void setTimeDifference(float time) {
        timeDifference = time;
        invalidate();
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public ArrayList<Float> getTimeList() {
        return timeList;
    }

    /**
     * Copies the entries into the owned list, so later changes to the caller's list are not seen.
     * A null or empty list just clears it.
     */
    public void setTimeList(ArrayList<Float> list) {
        timeList.clear();
        if (list != null && list.size() > 0) {
            timeList.addAll(list);
        }
        invalidate();
    }

    public ArrayList<Float> getAutoTimeList() {
        return autoTimeList;
    }

    public void setAutoTimeList(ArrayList<Float> list) {
        autoTimeList.clear();
        if (list != null && list.size() > 0) {
            autoTimeList.addAll(list);
        }
        invalidate();
    }
}
