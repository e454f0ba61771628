/*
 * Turns speed keyframes, each a time factor of the duration plus a speed, into a dense speed curve
 * and the playback length it implies. getDurationAndData converts factors to millisecond times
 * aligned to 10. It drops points under 100 ms after the last kept one and adds points at 0 and at
 * the duration where they are missing. It then fills each segment whose speeds differ with eased
 * samples about 10 ms apart. Finally it sums each step's time over its starting speed into
 * realDuration[0] and can pack the points as seconds and speed.
 */
package com.alvaza.internal.i.model;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;

public class SpeedCurvePointImpl {
    private static final String TAG = "AlvaZa(SpeedCurve)";
    /**
     * A cubic Bezier from (0,0) to (1,1) with control points (0,0.5) and (1,0.5), shared by all
     * calls to ease speed changes inside a segment.
     */
    static Interpolator mPathInterpolator = PathInterpolatorCompat.create(0.f, 0.5f, 1.f, 0.5f);
    private final long time;
    private final float speed;

    private SpeedCurvePointImpl(float timeFactor, float speed, long duration) {
        time = (long) (timeFactor * duration);
        this.speed = speed;
    }

    private SpeedCurvePointImpl(long time, float speed) {
        this.time = alignValue(time);
        this.speed = speed;
    }

    private SpeedCurvePointImpl(SpeedCurvePoint point, long duration) {
        final float timeFactor = point.timeFactor;
        if (timeFactor == 0 || timeFactor == 1) {
            this.time = (long) (timeFactor * duration);
        } else {
            // Interior times are aligned and then capped, because rounding can pass the end. With
            // duration 1006 and factor 0.9995 the time is 1005, which rounds to 1010 and is capped
            // to 1006. Factors 0 and 1 skip alignment so the ends stay exact.
            this.time = Math.min(duration, alignValue((long) (timeFactor * duration)));
        }
        this.speed = point.speed;
    }

    private static long alignValue(long value) {
        // Rounds to the nearest multiple of 10, with halves going up: 1234 becomes 1230 and 1235
        // becomes 1240.
        return Math.round(value / 10D) * 10;
    }

    private boolean canAdd(SpeedCurvePointImpl nextPoint) {
        return nextPoint.time - time >= 100; // last point require at least
        // 100ms
    }

    public static byte[] getDurationAndData(List<SpeedCurvePoint> curveCps, long duration,
                                            long[] realDuration, boolean onlyDuration) {
        if (curveCps == null || curveCps.size() <= 0) {
            return null;
        }
        final List<SpeedCurvePointImpl> dataPs = new ArrayList<>();
        SpeedCurvePointImpl lastPoint = null;
        SpeedCurvePointImpl curPoint;
        SpeedCurvePoint point;
        for (int i = 0; i < curveCps.size(); i++) {
            point = curveCps.get(i);
            if (point == null)
                continue;
            // When the first entry starts after 0, a point at time 0 with its speed is inserted so
            // the curve starts at 0; a null first entry skips this.
            if (i == 0 && point.timeFactor > 0) {
                lastPoint = new SpeedCurvePointImpl(0f, point.speed, duration);
                dataPs.add(lastPoint);
            }
            curPoint = new SpeedCurvePointImpl(point, duration);
            //第一个点直接添加，之后的片段则至少要保证100毫秒
            if (lastPoint == null || lastPoint.canAdd(curPoint)) {
                dataPs.add(curPoint);
                lastPoint = curPoint;
            }
        }
        if (dataPs.size() > 0) {
            if (dataPs.get(dataPs.size() - 1).time != duration) {
                // The closing point takes the last point's speed; if it lies under 100 ms after
                // that point, that point is dropped in its favour.
                curPoint = new SpeedCurvePointImpl(1f,
                        dataPs.get(dataPs.size() - 1).speed, duration);
                if (!dataPs.get(dataPs.size() - 1).canAdd(curPoint))
                    dataPs.remove(dataPs.size() - 1);// 直接移除最后一个点
                dataPs.add(curPoint);
            }
        }
        List<SpeedCurvePointImpl> curvePoints = new ArrayList<>();

        SpeedCurvePointImpl segmentStart = null;
        for (int i = 0; i < dataPs.size() - 1; i++) {
            segmentStart = dataPs.get(i);
            final SpeedCurvePointImpl segmentEnd = dataPs.get(i + 1);
            // 是匀速
            if (segmentStart.speed == segmentEnd.speed) {
                curvePoints.add(dataPs.get(i));
                continue;
            }
            //不是匀速,加插插值点
            final long ls = (segmentEnd.time - segmentStart.time) / 10 - 1;
            for (int j = 0; j < ls; j++) {
                float val = mPathInterpolator.getInterpolation(j / (ls * 1f));
                long time = segmentStart.time + j * (segmentEnd.time - segmentStart.time)
                        / ls;
                float speed = segmentStart.speed + val
                        * (segmentEnd.speed - segmentStart.speed);
                curvePoints.add(new SpeedCurvePointImpl(time, speed));
            }
        }
        // segmentStart is the start of the last segment. The curve is closed at duration with the end
        // point's speed.
        if (segmentStart != null && segmentStart.time != duration) {
            curvePoints.add(new SpeedCurvePointImpl(duration, dataPs.get(dataPs.size() - 1).speed));
        }
        realDuration[0] = 0;
        for (int i = 0; i < curvePoints.size(); i++) {
            if (i != 0) {
                // Each step adds its time divided by its starting speed, cast to long; points at 0
                // and 1000 with speed 2 add 500.
                realDuration[0] = (long) (realDuration[0] + (curvePoints.get(i).time - curvePoints
                        .get(i - 1).time)
                        / curvePoints.get(i - 1).speed);
            }
        }
        // With onlyDuration set, only realDuration[0] is filled and null is returned, the same
        // value an empty input gives.
        if (onlyDuration)
            return null;
        ParcelEx parcelEx = ParcelEx.obtain();
        try {
            parcelEx.writeInt(curvePoints.size());
            for (SpeedCurvePointImpl curvePoint : curvePoints) {
                // Times are written in seconds, so 1500 ms becomes 1.5, after the point count.
                parcelEx.writeFloat(curvePoint.time / 1000f);
                parcelEx.writeFloat(curvePoint.speed);
            }
            return parcelEx.marshall();
        } finally {
            parcelEx.recycle();
        }
    }
}
