/*
 * Binds one GraffitiInfo record to a timeline block. The constructor reads the record's id, level
 * and range, and restore() loads the record's level and range into the block. Edits change the
 * block's start, end and level; apply() writes them back to the record, stores it through
 * DataManager and refreshes the editor view. onCopy() and split() each make a new record with a
 * fresh id and level -1, placed at the listener's current position, report it to the listener and
 * store it. apply, onCopy and split all read mListener, so setListener must be called before any
 * of them runs.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelvovik.manager.DataManager;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;

public class TimeDataGraffiti extends TimeDataInfo<GraffitiInfo> {

    private final GraffitiInfo mGraffitiInfo;

    public TimeDataGraffiti(Context context, GraffitiInfo info, Bitmap bitmap, int index) {
        super(context);
        mGraffitiInfo = info;
        mId = info.getId();
        mBitmap = bitmap;
        mColor = EditValueUtils.markColor;
        mTime = info.getTimelineTo() - info.getTimelineFrom();
        mIndex = index;
        mType = 12;
        mLevel = info.getLevel();
        // restore() sets start and end from the record through setTimeLine, which recomputes mTime
        // with the same end-minus-start rule used above.
        restore();
    }

    private TimeDataGraffiti(TimeDataGraffiti data) {
        super(data.mContext);
        mId = data.mId;
        mColor = data.mColor;
        mName = data.mName;
        // The bitmap is copied rather than shared because finalize() recycles mBitmap; a shared
        // bitmap would be recycled for both blocks as soon as either one was collected.
        mBitmap = data.mBitmap != null ? data.mBitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
        mTime = data.mTime;
        mIndex = data.mIndex;
        mType = data.mType;
        mLevel = data.mLevel;
        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        // The record is the same object, not a copy, so apply() or split() on the copy changes the
        // record that the source block also reads.
        mGraffitiInfo = data.mGraffitiInfo;
    }

    @Override
    public void apply(boolean isChangeLevel) {
        // The level is written back only on request, but the start and end are always written from
        // the block's current range.
        if (isChangeLevel) {
            mGraffitiInfo.setLevel(mLevel);
        }
        mGraffitiInfo.setTimelineFrom(getTimelineStart());
        mGraffitiInfo.setTimelineTo(getTimelineEnd());
        DataManager.upInsertGraffiti(mListener.getEditorVideo(), mGraffitiInfo);
        mListener.getEditorView().refresh();
    }

    @Override
    public TimeDataInfo<GraffitiInfo> copy() {
        return new TimeDataGraffiti(this);
    }

    @Override
    public GraffitiInfo getData() {
        return mGraffitiInfo;
    }

    @Override
    public int getOldEnd() {
        return mGraffitiInfo.getTimelineTo();
    }

    @Override
    public int getOldLevel() {
        return mGraffitiInfo.getLevel();
    }

    @Override
    public int getOldStart() {
        return mGraffitiInfo.getTimelineFrom();
    }

    @Override
    public boolean onCopy(int endTime) {
        GraffitiInfo info = mGraffitiInfo.copy();
        info.setId(Utils.getMillisSuffix());
        info.setLevel(-1);
        // The copy keeps the source's length, starts at the current position, and is clipped to
        // endTime only when endTime is positive. Example: a source of 2000–5000 with the position
        // at 10000 gives 10000–13000; endTime 12000 clips that to 10000–12000.
        int time = mGraffitiInfo.getTimelineTo() - mGraffitiInfo.getTimelineFrom();
        int start = mListener.getCurrentPosition();
        int end = start + time;
        if (endTime > 0 && end > endTime) {
            end = endTime;
        }
        info.setTimelineFrom(start);
        info.setTimelineTo(end);
        // When the position is at or past endTime, the range is empty, so false is returned before
        // anything is reported or stored.
        if (end <= start)
            return false;

        mListener.onDataChanged(info, true);
        DataManager.upInsertGraffiti(mListener.getEditorVideo(), info);

        // The source record is stored again alongside the new one.
        DataManager.upInsertGraffiti(mListener.getEditorVideo(), mGraffitiInfo);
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
        setLevel(mGraffitiInfo.getLevel());
        setTimeLine(mGraffitiInfo.getTimelineFrom(), mGraffitiInfo.getTimelineTo());
    }

    @Override
    public void setRealLevel(int value) {
        mGraffitiInfo.setLevel(mLevel);
    }

    @Override
    public boolean split() {
        GraffitiInfo info = mGraffitiInfo.copy();
        info.setId(Utils.getMillisSuffix());
        info.setLevel(-1);
        // Splits at the current position. Example: a record of 1000–6000 with the position at 4000
        // becomes 1000–4000, and the new record gets 4000–6000. If the position is at or after the
        // end, false is returned and nothing changes.
        int start = mListener.getCurrentPosition();
        int end = mGraffitiInfo.getTimelineTo();
        if (end <= start)
            return false;

        info.setTimelineFrom(start);
        info.setTimelineTo(end);
        // Only the record is shortened here; the block's own mTimelineEnd keeps its earlier value
        // until restore() reloads it.
        mGraffitiInfo.setTimelineTo(start);
        mListener.onDataChanged(info, false);

        DataManager.upInsertGraffiti(mListener.getEditorVideo(), mGraffitiInfo);
        DataManager.upInsertGraffiti(mListener.getEditorVideo(), info);
        return true;
    }

    @Override
    public int delete() {
        super.delete();
        return 10;
    }

    /**
     * Recycles the bitmap when the block is collected, which is why the copy constructor gives
     * each block its own bitmap.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
