/*
 * Shows one doodle as an item on the editing timeline and writes edits back to its DoodleInfo. The
 * inherited fields hold the working range and level while the user edits. restore reloads them
 * from the doodle, and apply commits them, converting the range with Utils.intMillisToSeconds and
 * then calling refresh. copy duplicates the item and shares the same DoodleInfo but gives the copy
 * a bitmap of its own; onCopy makes a new doodle at the playhead and hands it to the listener.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;

/**
 * Timeline item for one doodle. The DoodleInfo keeps the committed range (seconds) and level; the
 * inherited fields hold the values (ms) while the user edits.
 */
public class TimeDataDoodle extends TimeDataInfo<DoodleInfo> {

    private final DoodleInfo mDoodleInfo;

    public TimeDataDoodle(Context context, DoodleInfo info, int index) {
        super(context);
        mDoodleInfo = info;
        mId = info.getId();
        mColor = EditValueUtils.doodleColor;
        mTime = info.getEnd() - info.getStart();
        mIndex = index;
        mType = 122;
        mLevel = info.getLevel();
        // restore sets the level again from the doodle and loads its range into the working
        // fields.
        restore();
    }

    private TimeDataDoodle(TimeDataDoodle data) {
        super(data.mContext);
        mId = data.mId;
        mColor = data.mColor;
        mName = data.mName;
        // The bitmap is copied because finalize recycles mBitmap; a shared bitmap would be
        // recycled under the other item when either one is finalized.
        mBitmap = data.mBitmap != null ? data.mBitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
        mTime = data.mTime;
        mIndex = data.mIndex;
        mType = data.mType;
        mLevel = data.mLevel;
        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        mDoodleInfo = data.mDoodleInfo;
    }

    @Override
    public void apply(boolean isChangeLevel) {
        if (isChangeLevel) {
            mDoodleInfo.setLevel(mLevel);
        }
        mDoodleInfo.setTimeLine(Utils.intMillisToSeconds(getTimelineStart()), Utils.intMillisToSeconds(getTimelineEnd()));
        mDoodleInfo.refresh(true, false);
    }

    @Override
    public TimeDataInfo<DoodleInfo> copy() {
        return new TimeDataDoodle(this);
    }

    @Override
    public DoodleInfo getData() {
        return mDoodleInfo;
    }

    @Override
    public int getOldEnd() {
        return mDoodleInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mDoodleInfo.getLevel();
    }

    @Override
    public int getOldStart() {
        return mDoodleInfo.getStart();
    }

    /**
     * Places a copy at the playhead with the same duration, cut at endTime when that is positive.
     */
    @Override
    public boolean onCopy(int endTime) {
        // Example: a doodle from 1000 to 3000 with the playhead at 4000 gives 4000 to 6000; with
        // endTime 5000 the end becomes 5000, and a playhead at or past endTime returns false with
        // nothing created.
        int start = mListener.getCurrentPosition();
        int end = start + (mDoodleInfo.getEnd() - mDoodleInfo.getStart());
        if (endTime > 0 && end > endTime) {
            end = endTime;
        }
        if (end <= start) {
            return false;
        }
        DoodleInfo info = mDoodleInfo.copy();
        info.setId();
        // The new doodle starts with level -1 rather than the original's level.
        info.setLevel(-1);
        info.setTimeLine(Utils.intMillisToSeconds(start), Utils.intMillisToSeconds(end));
        mListener.onDataChanged(info, true);
        return true;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawBitmap(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
    }

    @Override
    public void restore() {
        setLevel(mDoodleInfo.getLevel());
        setTimeLine(mDoodleInfo.getStart(), mDoodleInfo.getEnd());
    }

    @Override
    public void setRealLevel(int value) {
        mDoodleInfo.setLevel(mLevel);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
