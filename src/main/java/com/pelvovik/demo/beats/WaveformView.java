/*
 * Draws a clip's waveform on a timeline that starts at startOffset and scales with zoom, hiding
 * the part before the trim start and stopping at the trim end, and overlays two lists of time
 * marks. Marks are stored in absolute time, while setPosition and updateTimeMark take times
 * relative to the trim start and add it. drawTimeMarks highlights marks near the playhead and
 * records the leftmost one. onDraw converts that mark back to relative time and passes it to
 * OnTimeSelectListener on every draw that has sound info, so the listener must be set before then.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Collections;

public class WaveformView extends View {

    public Context context;

    public Paint wavePaint;

    public SoundInfo soundInfo;
    public final ArrayList<WaveInfo> waveList = new ArrayList<>();

    public final ArrayList<Float> timeList = new ArrayList<>();
    public final ArrayList<Float> autoTimeList = new ArrayList<>();

    /**
     * Scratch list, rebuilt for each mark list, of the x positions of the highlighted marks.
     */
    public final ArrayList<Float> markerXList = new ArrayList<>();

    public float zoom = 1;
    /**
     * Pixels per unit of time at zoom 1, taken from EditValueUtils.iconWidth; startOffset defaults
     * to half the screen width.
     */
    public int pixelsPerSecond;
    public float startOffset;
    /**
     * Playhead in absolute time, set by setPosition and compared against the marks in
     * drawTimeMarks.
     */
    public float positionTime = 0;
    /**
     * Holds the chosen mark during drawTimeMarks and is then made relative to the trim start in
     * onDraw; -1 means none was found.
     */
    public float selectedTime = -1;

    public int selectedColor;
    public int markerColor;
    public int waveColor;
    public int titleBgColor;

    public OnTimeSelectListener onTimeSelectListener;

    public WaveformView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public final void initPaints(Context context) {
        this.context = context;
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setStrokeWidth(3);
        wavePaint.setColor(Color.YELLOW);

        selectedColor = ContextCompat.getColor(context, R.color.lu_yin);
        markerColor = ContextCompat.getColor(context, R.color.red);
        waveColor = ContextCompat.getColor(context, R.color.wave_point);
        titleBgColor = ContextCompat.getColor(context, R.color.select_title_bg);

        pixelsPerSecond = EditValueUtils.iconWidth;
        startOffset = CoreUtils.getMetrics().widthPixels / 2f;
    }

    public void setSoundInfo(SoundInfo soundInfo, float offset) {
        this.soundInfo = soundInfo;
        this.startOffset = offset;
        invalidate();
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes show on later draws.
     */
    public ArrayList<Float> getAutoTimeList() {
        return autoTimeList;
    }

    public ArrayList<Float> getTimeList() {
        return timeList;
    }

    public float getZoom() {
        return zoom;
    }

    public interface OnTimeSelectListener {
        public void onSelect(boolean select, float selectTime);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        float top = getHeight();
        Rect rect = new Rect();
        // top starts at the view height, so (getHeight() - top) / 2 is always 0 and the background
        // spans from the top to 50 pixels above the bottom. Without sound info it reaches the
        // screen width; with it, it stops startOffset short of the view's right edge.
        if (soundInfo == null) {
            top = (int) ((getHeight() - top) / 2f);
            rect.set((int) startOffset, (int) top, (int) CoreUtils.getMetrics().widthPixels, (int) (getHeight() - 50));
            wavePaint.setColor(titleBgColor);
            canvas.drawRect(rect, wavePaint);
            return;
        }
        top = (int) ((getHeight() - top) / 2f);
        rect.set((int) startOffset, (int) top, (int) (getWidth() - startOffset), (int) (getHeight() - 50));
        wavePaint.setColor(titleBgColor);
        canvas.drawRect(rect, wavePaint);


        wavePaint.setColor(waveColor);
        drawWaveform(canvas);

        // The reset happens before both lists are drawn, so a hit in autoTimeList replaces one
        // from timeList. With no hit and a trim start of zero or more, the result stays negative
        // and onSelect gets false.
        selectedTime = -1;
        drawTimeMarks(canvas, timeList);
        drawTimeMarks(canvas, autoTimeList);
        selectedTime = (selectedTime - Utils.intMillisToSeconds(soundInfo.getTrimStart()));
        onTimeSelectListener.onSelect(selectedTime >= 0, selectedTime);
    }

    public final void drawWaveform(Canvas canvas) {
        if (waveList.size() <= 0) return;

        float centerY = getHeight() / 2f;
        // Each point advances x by 50 divided by Utils.floatToMillis(zoom), times pixelsPerSecond,
        // so a larger zoom packs the points closer, as timeToX does by dividing by zoom.
        float widthPerPointLength = 50f / Utils.floatToMillis(zoom) * pixelsPerSecond;
        float amplitude = centerY * 0.6f;
        float currentX = startOffset;

        Path topPathFirst = new Path();
        Path topPathSecond = new Path();
        Path topPathThird = new Path();

        topPathFirst.moveTo(currentX + 1, centerY);
        topPathSecond.moveTo(currentX + 1, centerY);
        topPathThird.moveTo(currentX + 1, centerY);


        int index = 0;
        int count = 0;
        int batchIndex = 0;

        // selectEndX is the pixel width of the trim start, and selectStartX is the x of the trim
        // end, or of getDuration when there is no end. Shifting currentX left by that width puts
        // the points before the trim start at or left of startOffset, where the loop skips them.
        float selectEndX = timeToX((Utils.intMillisToSeconds(soundInfo.getTrimStart()))) - startOffset;
        float selectStartX = 0;

        if (soundInfo.getTrimEnd() <= 0) {
            selectStartX = timeToX(soundInfo.getDuration());
        } else {
            selectStartX = timeToX(Utils.intMillisToSeconds(soundInfo.getTrimEnd()));
        }

        currentX -= selectEndX;

        while (index < waveList.size()) {
            currentX += widthPerPointLength;

            if (currentX - 1 <= startOffset) {
                index++;
                count++;
                continue;
            }

            // The end limit is shifted by the same width, so drawing stops at the trim end in the
            // shifted coordinates.
            if (currentX + 1 >= selectStartX - selectEndX) {
                break;
            }

            WaveInfo wave = waveList.get(index);
            float topY = centerY - wave.getTop() * amplitude;
            float bottomY = centerY + wave.getBottom() * amplitude;

            topPathFirst.lineTo(currentX, topY);
            topPathSecond.lineTo(currentX, bottomY);
            topPathThird.lineTo(currentX, centerY);

            // At every 500 points counted, skipped points included, the open shapes are closed to
            // the centre line, drawn and restarted at this x, so no single Path grows with the
            // whole list.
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


        topPathFirst.lineTo(currentX, centerY);
        topPathSecond.lineTo(currentX, centerY);
        topPathThird.lineTo(currentX, centerY);
        topPathFirst.addPath(topPathThird);
        topPathSecond.addPath(topPathThird);
        canvas.drawPath(topPathFirst, wavePaint);
        canvas.drawPath(topPathSecond, wavePaint);

        // The centre line runs from time 0 to getDuration without the trim shift.
        canvas.drawLine(
                timeToX(0),
                centerY,
                timeToX(soundInfo.getDuration()),
                centerY,
                wavePaint
        );
    }

    /**
     * Time 2 at zoom 1 with pixelsPerSecond 100 and startOffset 540 gives 740; at zoom 2 the
     * distance from startOffset halves to 100 pixels.
     */
    public final float timeToX(float time) {
        return (time / zoom) * pixelsPerSecond + startOffset;
    }


    public void setWaveList(ArrayList<WaveInfo> list) {
        waveList.clear();
        if (list != null && list.size() > 0) {
            waveList.addAll(list);
        }
        invalidate();
    }

    public void setAutoTimeList(ArrayList<Float> list) {
        autoTimeList.clear();
        if (list != null && list.size() > 0) {
            autoTimeList.addAll(list);
        }
        invalidate();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener select) {
        this.onTimeSelectListener = select;
    }


    /**
     * A mark whose distance from the playhead maps to more than 20/zoom pixels is drawn as a small
     * triangle in selectedColor. Closer marks are collected and drawn afterwards as larger
     * triangles in markerColor, and the one with the smallest x becomes selectedTime.
     */
    public final void drawTimeMarks(Canvas canvas, ArrayList<Float> list) {
        if (list.size() > 0) {
            wavePaint.setColor(selectedColor);
            markerXList.clear();
            float offset = Utils.intMillisToSeconds(soundInfo.getTrimStart());
            float minX = -1f;

            for (int i = 0; i < list.size(); i++) {
                // Align marker times with the beginning of the selected waveform segment.
                if (list.get(i) < offset) continue;
                float x = timeToX(list.get(i) - offset);

                // The loop stops at the first mark beyond getWidth() - startOffset, so marks after
                // it in the list are not drawn.
                if (x > getWidth() - startOffset)
                    break;
                // timeToX of the gap minus startOffset equals gap / zoom * pixelsPerSecond. With
                // pixelsPerSecond 100 and zoom 1, a gap of 0.1 gives 10 pixels, under the limit of
                // 20, so that mark is highlighted.
                if (timeToX(Math.abs(positionTime - list.get(i))) - startOffset > 20 / zoom) {
                    Path left = new Path();
                    left.moveTo(x - 10, getHeight() - 50);
                    left.lineTo(x + 10, getHeight() - 50);
                    left.lineTo(x, getHeight() - 80);
                    left.close();
                    canvas.drawPath(left, wavePaint);
                } else {
                    if (minX < 0 || minX > x) {
                        selectedTime = list.get(i);
                        minX = x;
                    }
                    markerXList.add(x);
                }
            }

            // The paint is left in markerColor; the next call resets it to selectedColor only when
            // its list is non-empty.
            for (Float markerX : markerXList) {
                wavePaint.setColor(markerColor);
                Path path = new Path();
                path.moveTo(markerX - 13, getHeight() - 50);
                path.lineTo(markerX + 13, getHeight() - 50);
                path.lineTo(markerX, getHeight() - 90);
                path.close();
                canvas.drawPath(path, wavePaint);
            }

        }
    }

    public void setZoom(float zoom) {
        // Negative values become 0.
        this.zoom = Math.max(zoom, 0);
        invalidate();
    }

    public void setPosition(int position) {
        if (this.soundInfo == null) return;

        // position is in milliseconds relative to the trim start. Adding the start and converting
        // with Utils.intMillisToSeconds puts it in the same absolute frame as the stored marks.
        this.positionTime = Utils.intMillisToSeconds(position + soundInfo.getTrimStart());
        invalidate();
    }

    public void updateTimeMark(boolean delete, float time) {
        // Negative times are ignored, and so are calls without sound info. Adding stores the
        // absolute time and keeps timeList sorted; this method never adds to autoTimeList.
        if (time < 0) return;
        if (soundInfo == null) return;
        float offset = Utils.intMillisToSeconds(soundInfo.getTrimStart());
        float relative = time;
        time = time + offset;
        if (delete) {
            // Removal needs an exact match, on the absolute time or on the time relative to trim
            // start as onDraw reports it, and drops only the first match in each list.
            removeFirstMatch(timeList, time, relative, offset);
            removeFirstMatch(autoTimeList, time, relative, offset);
        } else {
            timeList.add(time);
            Collections.sort(timeList);
        }
        invalidate();
    }

    private static void removeFirstMatch(ArrayList<Float> list, float time, float relative, float offset) {
        for (int i = 0; i < list.size(); i++) {
            float mark = list.get(i);
            if (mark == time || mark - offset == relative) {
                list.remove(i);
                return;
            }
        }
    }

    /**
     * Clears both mark lists; the waveform and the playhead stay as they are.
     */
    public void clearTimeMarks() {
        autoTimeList.clear();
        timeList.clear();
        invalidate();
    }
}
