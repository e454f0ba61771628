/*
 * Wraps one MOInfo as a draggable timeline item. The TimeDataInfo base holds an editable copy of
 * its start, end and level until apply writes them back. The constructor and restore pull values
 * from the MOInfo, and the timeline edits the base state. apply, onCopy and split push changes
 * into the MOInfo or into new MOInfo copies, refresh the editor view through mListener and report
 * new items through onDataChanged. Items made by copy() share the same MOInfo reference, so
 * applying either one changes the same data.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.MOInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.exception.InvalidArgumentException;

public class TimeDataMOInfo extends TimeDataInfo<MOInfo> {
    private final MOInfo mMOInfo;


    public TimeDataMOInfo(Context context, MOInfo mvExt, String name, int idx, int type) {
        super(context);
        mMOInfo = mvExt;
        mId = mvExt.getId();
        mName = name;
        // Length in milliseconds as stored in the MOInfo; for example, start 2000 and end 5000
        // give 3000.
        mTime = mvExt.getEnd() - mvExt.getStart();
        mIndex = idx;
        mType = type;
        // Type 9 takes the delete-watermark color, and every other type takes the masks color.
        if (type == 9) {
            mColor = EditValueUtils.deleteWatermarkColor;
        } else {
            mColor = EditValueUtils.masksColor;
        }
        mLevel = mvExt.getLevel();
        restore();
    }

    private TimeDataMOInfo(TimeDataMOInfo source) {
        super(source.mContext);
        mId = source.mId;
        mColor = source.mColor;
        mName = source.mName;
        mBitmap = source.mBitmap;
        mTime = source.mTime;
        mIndex = source.mIndex;
        mType = source.mType;
        mLevel = source.mLevel;
        setTimeLine(source.getTimelineStart(), source.getTimelineEnd());
        mMOInfo = source.mMOInfo;
    }

    /**
     * These getters read the committed values in the MOInfo, which stay put while the item is
     * dragged and only change once apply writes the timeline range back.
     */
    @Override
    public int getOldStart() {
        return mMOInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mMOInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mMOInfo.getLevel();
    }

    @Override
    public void restore() {
        setLevel(mMOInfo.getLevel());
        setTimeLine(mMOInfo.getStart(), mMOInfo.getEnd());
    }

    @Override
    public void setRealLevel(int level) {
        mMOInfo.setLevel(mLevel);
    }


    @Override
    public void apply(boolean all) {
        // The level is written only when all is true, while the edited timeline range is written
        // every time.
        if (all) {
            mMOInfo.setLevel(mLevel);//是否应用全部
        }
        mMOInfo.setTimelineRange(getTimelineStart(), getTimelineEnd(), false);
        mListener.getEditorView().refresh();
    }

    @Override
    public boolean onCopy(int duration) {
        MOInfo moInfo = mMOInfo.copy();
        moInfo.setId(Utils.getMillisSuffix());
        moInfo.setLevel(-1);
        long curPosition = mListener.getCurrentPosition();
        // The copy starts at the playhead and keeps the source length, clamped to duration when
        // duration is positive; playhead 8000, length 3000 and duration 10000 give end 10000,
        // while a playhead at 10000 leaves end <= curPosition, so false is returned and nothing is
        // added.
        long end = curPosition + mMOInfo.getEnd() - mMOInfo.getStart();
        if (duration > 0 && end > duration)
            end = duration;

        if (end <= curPosition) {
            return false;
        }
        moInfo.setTimelineRange(curPosition, end, false);
        try {
            moInfo.getObject().setVirtualVideo(mListener.getEditorVideo(), mListener.getEditorView());
            moInfo.getObject().apply(true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        mListener.getEditorView().refresh();

        mListener.onDataChanged(moInfo, true);
        return true;
    }

    @Override
    public boolean split() {
        int curPosition = mListener.getCurrentPosition();

        MOInfo cloneExt = mMOInfo.copy();
        cloneExt.setId(Utils.getNanoSuffix());
        // The clone must read the old end before the next line cuts the original to finish at the
        // playhead, so the two pieces meet exactly at curPosition.
        cloneExt.setTimelineRange(curPosition, mMOInfo.getEnd(), false);
        mMOInfo.setTimelineRange(mMOInfo.getStart(), curPosition, true);

        try {
            cloneExt.getObject().setVirtualVideo(mListener.getEditorVideo(), mListener.getEditorView());
            cloneExt.getObject().apply(true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        mListener.getEditorView().refresh();

        mListener.onDataChanged(cloneExt, false);
        return true;
    }

    @Override
    public int delete() {
        super.delete();
        return 9;
    }

    @Override
    public void onDrawOther(Canvas canvas) {
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
    }

    @Override
    public MOInfo getData() {
        return mMOInfo;
    }

    @Override
    public TimeDataInfo<MOInfo> copy() {
        return new TimeDataMOInfo(this);
    }
}
