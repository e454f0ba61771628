/*
 * Describes one composition layer: its name, reference id, duration, type, media and a list of
 * timelines whose spans are 0..1 fractions. The layer's start and end times are the smallest start
 * fraction and the largest end fraction times the layer duration. These progress helpers cast
 * every timeline to TimeLineImpl, so only that type may be added. Layers sort by their earliest
 * timeline, and copy builds a new list that shares the timeline objects.
 */
package com.alvaza.models.internal;

import android.graphics.RectF;

import com.alvaza.models.BelveZaInfo.LayerCallBack;
import com.alvaza.models.BelveZaInfo.LayerInfo;
import com.alvaza.models.BelveZaInfo.LayerType;
import com.alvaza.models.BelveZaInfo.TimeLine;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LayerInfoImpl implements LayerInfo, Comparable<LayerInfoImpl> {
    private String name;
    private String refId;
    private float duration;
    private String path;
    private LayerType layerType = LayerType.UNKNOWN;
    private MediaObject mediaObject;
    private List<TimeLine> timeLines;
    private float aspectRatio = 1.0f;
    private LayerCallBack callBack;
    /**
     * Compares start time only; Collections.sort is stable, so equal starts keep their list order.
     */
    private static final Comparator<TimeLine> TIME_ORDER = new Comparator<TimeLine>() {
        @Override
        public int compare(TimeLine o1, TimeLine o2) {
            return Float.compare(o1.getStartTime(), o2.getStartTime());
        }
    };

    public LayerInfoImpl(String name, String refId, float duration) {
        this.name = name;
        this.refId = refId;
        this.duration = duration;
        this.timeLines = new ArrayList<>();
    }

    @Override
    public int compareTo(LayerInfoImpl o) {
        // Orders layers by their earliest timeline start. Layers with no timelines sort after all
        // others and compare equal to each other.
        TimeLine timeLine = this.getEarliestTimeLine();
        TimeLine other = o.getEarliestTimeLine();
        if (timeLine != null && other != null) {
            if (timeLine.getStartTime() < other.getStartTime()) {
                return -1;
            } else {
                return timeLine.getStartTime() == other.getStartTime() ? 0 : 1;
            }
        } else if (timeLine != null) {
            return -1;
        } else {
            return other != null ? 1 : 0;
        }
    }

    /**
     * Starts at 0, so with no timelines the result is 0 and getEndTime returns 0.
     */
    public float getMaxEndProgress() {
        float max = 0.0F;
        List<TimeLine> list = this.getTimeLine();
        for (TimeLine timeLine : list) {
            TimeLineImpl timeLineImpl = (TimeLineImpl) timeLine;
            if (timeLineImpl.getEndProgress() > max) {
                max = timeLineImpl.getEndProgress();
            }
        }
        return max;
    }

    /**
     * The earliest start wins, and equal starts pick the one that ends first: ranges 2..8 and 2..5
     * give 2..5.
     */
    public TimeLine getEarliestTimeLine() {
        if (timeLines == null || timeLines.size() <= 0) {
            return null;
        } else {
            TimeLine timeLine = timeLines.get(0);
            for (int i = 1, n = timeLines.size(); i < n; i++) {
                TimeLine other = timeLines.get(i);
                if (other.getStartTime() < timeLine.getStartTime() ||
                        other.getStartTime() == timeLine.getStartTime() && other.getEndTime() < timeLine.getEndTime()) {
                    timeLine = other;
                }
            }

            return timeLine;
        }
    }

    /**
     * Sorts a copy, so the stored list keeps insertion order.
     */
    public List<TimeLine> getSortedTimeLines() {
        List<TimeLine> sorted = new ArrayList<>(timeLines);
        Collections.sort(sorted, TIME_ORDER);
        return sorted;
    }

    /**
     * Starts at 1, so with no timelines getStartTime returns the whole duration.
     */
    public float getMinStartProgress() {
        float min = 1.0F;
        List<TimeLine> list = this.getTimeLine();
        for (TimeLine timeLine : list) {
            TimeLineImpl timeLineImpl = (TimeLineImpl) timeLine;
            if (timeLineImpl.getStartProgress() < min) {
                min = timeLineImpl.getStartProgress();
            }
        }

        return min;
    }

    /**
     * Two ranges overlap only when they share more than a point, so 0..5 and 5..9 do not count.
     * Pairs for which equals holds are skipped. TimeLineImpl.equals compares times within 1e-4, so
     * two timelines with the same range never count as overlapping.
     */
    public boolean hasOverlap() {
        boolean overlap = false;
        for (TimeLine timeLine:this.timeLines) {
            for (TimeLine other:this.timeLines) {
                if (!other.equals(timeLine) && timeLine.getStartTime() < other.getEndTime() && timeLine.getEndTime() > other.getStartTime()) {
                    overlap = true;
                    break;
                }
            }

            if (overlap) {
                return true;
            }
        }

        return overlap;
    }

    @Override
    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Timelines 0.1..0.4 and 0.3..0.9 on a layer of duration 10 give a start of 1 and an end of 9.
     */
    @Override
    public float getEndTime() {
        return getMaxEndProgress() * duration;
    }

    @Override
    public LayerType getLayerType() {
        return layerType;
    }

    @Override
    public MediaObject getMediaObject() {
        return mediaObject;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getRefId() {
        return refId;
    }

    @Override
    public float getStartTime() {
        return getMinStartProgress() * duration;
    }

    @Override
    public List<TimeLine> getTimeLine() {
        return timeLines;
    }

    @Override
    public void setCallBack(LayerCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public LayerInfo setLayerType(LayerType layerType) {
        this.layerType = layerType;
        return this;
    }

    @Override
    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "LayerInfoImpl{" +
                "hash='" + hashCode() + '\'' +
                ", name='" + name + '\'' +
                ", refId='" + refId + '\'' +
                ", mDuration=" + duration +
                ", path='" + path + '\'' +
                ", mLayerType=" + layerType +
                ", mMediaObject=" + mediaObject +
                ", mAspectRatio=" + aspectRatio +
                " ,line=" + getStartTime() + " <>" + getEndTime() +
                '}';
    }

    @Override
    public LayerInfoImpl copy() {
        return new LayerInfoImpl(this);
    }

    /**
     * The media object is copied through its copy(), the timeline list is new but holds the same
     * timeline objects, and the callback is not carried over.
     */
    private LayerInfoImpl(LayerInfoImpl source) {
        this.name = source.name;
        this.refId = source.refId;
        this.duration = source.duration;
        this.layerType = source.layerType;
        this.path = source.path;
        if (source.mediaObject != null) {
            this.mediaObject = source.mediaObject.copy();
        }
        this.timeLines = new ArrayList<>();
        if (source.timeLines != null) {
            this.timeLines.addAll(source.timeLines);
        }
        this.aspectRatio = source.aspectRatio;
    }

    public void addTimeLine(TimeLine timeLine) {
        this.timeLines.add(timeLine);
    }

    /**
     * A 1920 by 1080 rect gives about 1.78; a zero height gives an infinite or NaN ratio.
     */
    public void setAspectRatioFrom(RectF rect) {
        if (rect != null) {
            aspectRatio = rect.width() / rect.height();
        } else {
            aspectRatio = 1.0f;
        }
    }

    public LayerCallBack getCallBack() {
        return callBack;
    }

    /**
     * A span stored as fractions clamped to 0..1; absolute times multiply them by its own
     * duration, which is not clamped. Start -0.2 and end 1.5 with duration 10 become 0 and 1,
     * giving times 0 and 10.
     */
    public static class TimeLineImpl implements TimeLine {
        private float startProgress;
        private float endProgress;
        private float duration;

        public TimeLineImpl(float start, float end, float duration) {
            this.startProgress = Math.min(1, Math.max(0, start));
            this.endProgress = Math.min(1, Math.max(0, end));
            this.duration = duration;
        }

        public float getEndProgress() {
            return endProgress;
        }

        public float getStartProgress() {
            return startProgress;
        }

        /**
         * Any TimeLine whose start and end each lie within 1e-4 of these counts as equal, whatever
         * its class. Other objects fall to Object identity, which is false at this point.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o instanceof TimeLine) {
                TimeLine t = (TimeLine) o;
                return isTimeClose(this.getStartTime(), t.getStartTime()) && this.isTimeClose(this.getEndTime(), t.getEndTime());
            } else {
                return super.equals(o);
            }
        }

        public float getEndTime() {
            return this.endProgress * this.duration;
        }

        public float getStartTime() {
            return this.startProgress * this.duration;
        }

        public String toString() {
            return "Timeline{" +
                    "start:" + startProgress+
                    "end:" + endProgress+
                    '}';
        }

        public boolean isTimeClose(float t1, float t2) {
            return (double) Math.abs(t1 - t2) < 1.0E-4D;
        }
    }
}
