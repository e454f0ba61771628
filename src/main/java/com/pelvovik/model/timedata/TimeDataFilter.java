/*
 * Wraps a FilterInfo as a timeline block, following the same copy-to-timeline and apply-back cycle
 * as the other timeline data types. The constructor and restore() load the start, end and level.
 * apply() writes the edited timeline and, optionally, the level back to the filter. Drawing shows
 * the name and, when selected, keyframe markers for every effect in the filter's EffectMultiple.
 * onCopy() and split() create new FilterInfo copies with fresh ids and send them to the listener.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.FilterInfo;
import com.pelvovik.utils.Utils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.VisualFilterConfigKeyFrame;

import java.util.List;

/**
 * 滤镜数据对象
 */
public class TimeDataFilter extends TimeDataInfo<FilterInfo> {

    private static final String TAG = "TimeDataFilter";
    private final FilterInfo mFilterInfo;

    /**
     * 构造函数
     */
    public TimeDataFilter(Context context, FilterInfo filterInfo, int key,
                          String name, String ToningName, int index, int type) {
        super(context);
        this.mFilterInfo = filterInfo;
        this.mId = filterInfo.getId();
        this.mColor = key;
        mName = name;
        mToningName = ToningName;
        this.mTime = filterInfo.getEndTime() - filterInfo.getStartTime();
        this.mIndex = index;
        this.mType = type;
        mLevel = filterInfo.getLevel();
        restore();
    }

    /**
     * The copy keeps a reference to the same FilterInfo, so only the block's own timeline state is
     * separate.
     */
    private TimeDataFilter(TimeDataFilter timeDataFilter) {
        super(timeDataFilter.mContext);
        this.mId = timeDataFilter.mId;
        this.mColor = timeDataFilter.mColor;
        mName = timeDataFilter.mName;
        mToningName = timeDataFilter.mToningName;
        mBitmap = timeDataFilter.mBitmap;
        mTime = timeDataFilter.mTime;
        mIndex = timeDataFilter.mIndex;
        mType = timeDataFilter.mType;
        mLevel = timeDataFilter.mLevel;
        setTimeLine(timeDataFilter.getTimelineStart(), timeDataFilter.getTimelineEnd());
        mFilterInfo = timeDataFilter.mFilterInfo;
    }

    @Override
    public void restore() {
        setLevel(mFilterInfo.getLevel());
        setTimeLine(mFilterInfo.getStartTime(), mFilterInfo.getEndTime());
    }

    @Override
    public void setRealLevel(int level) {
        mFilterInfo.setLevel(mLevel);
    }

    @Override
    public FilterInfo getData() {
        return mFilterInfo;
    }

    @Override
    public int delete() {
        super.delete();
        return 6;
    }

    @Override
    public int getOldStart() {
        return mFilterInfo.getStartTime();
    }

    @Override
    public int getOldEnd() {
        return mFilterInfo.getEndTime();
    }

    @Override
    public int getOldLevel() {
        return mFilterInfo.getLevel();
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        if (mSelected && mTouchStatue == TOUCH_STATUE_UP)
            drawFrame(canvas);
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        EffectMultiple timeitem = mFilterInfo.getEffectMultiple();
        if (timeitem != null) {
            // Markers are drawn for every effect in the group, skipping each effect's first and
            // last keyframe. Times are relative to the filter start.
            for (EffectInfo effectInfo : timeitem.getList()) {
                List<VisualFilterConfigKeyFrame> keyFrames = effectInfo.getFilterConfig().getKeyFrames();
                if (keyFrames != null) {
                    for (int i = 1; i < keyFrames.size() - 1; i++) {
                        VisualFilterConfigKeyFrame frame = keyFrames.get(i);
                        int time = Utils.floatToMillis(frame.getAtTime()) + mFilterInfo.getStartTime();
                        drawKeyframeItem(canvas, time, i);
                    }
                }
            }
        }
    }

    @Override
    public TimeDataInfo<FilterInfo> copy() {
        return new TimeDataFilter(this);
    }

    @Override
    public void apply(boolean time) {
        // The level is written back only when the time flag is set. The start and end are always
        // written back.
        if (time) {
            mFilterInfo.setLevel(mLevel);
        }
        mFilterInfo.setLineTime(getTimelineStart(), getTimelineEnd());
    }

    @Override
    public boolean onCopy(int endTime) {
        FilterInfo copy = mFilterInfo.copy();
        copy.setId(Utils.getMillisSuffix());
        // Keeps the original duration, starts at the playhead, and clips to endTime when endTime
        // is positive. A copy that would end up empty fails.
        int duration = mFilterInfo.getEndTime() - mFilterInfo.getStartTime();
        int start = mListener.getCurrentPosition();
        int end = start + duration;
        if (endTime > 0 && end > endTime) {
            end = endTime;
        }
        if (end <= start) {
            return false;
        }
        copy.setLineTime(start, end);
        mListener.onDataChanged(copy, true);
        return true;
    }

    @Override
    public boolean split() {
        // Example: a filter at 2000..8000 split with the playhead at 5000 becomes 2000..5000, and
        // the copy takes 5000..8000.
        FilterInfo copy = mFilterInfo.copy();
        copy.setId(Utils.getMillisSuffix());
        int start = mListener.getCurrentPosition();
        int end = mFilterInfo.getEndTime();
        // The split fails when the playhead is at or past the filter's end.
        if (end <= start) {
            return false;
        }
        mFilterInfo.setLineTime(mFilterInfo.getStartTime(), mListener.getCurrentPosition());
        copy.setLineTime(start, end);
        mListener.onDataChanged(copy, true);
        return true;
    }

    @Override
    public boolean isFreshKeyframe(int currentTime) {
        // Unlike drawFrame, only the first effect is checked, and all its keyframes are included,
        // the first and last among them. The else branch uses the same movement threshold as the
        // word block.
        if (mCurrentKeyRectF.width() == 0) {
            EffectMultiple filterInfo = mFilterInfo.getEffectMultiple();
            if (filterInfo != null && filterInfo.getList() != null && filterInfo.getList().size() > 0) {
                EffectInfo effectInfo = filterInfo.getList().get(0);
                List<VisualFilterConfigKeyFrame> keyFrames = effectInfo.getFilterConfig().getKeyFrames();
                if (keyFrames != null && keyFrames.size() > 0) {
                    int relativeTime = currentTime - mFilterInfo.getStartTime();
                    for (int i = 0; i < keyFrames.size(); i++) {
                        VisualFilterConfigKeyFrame frame = keyFrames.get(i);
                        int time = Utils.floatToMillis(frame.getAtTime());
                        if (judgeKey(time, relativeTime))
                            return true;
                    }
                }
            }
            return false;
        } else {
            return Math.abs(currentTime - calculationTime((int) mCurrentKeyRectF.centerX())) > KEYFRAME_RANGE;
        }
    }
}
