package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;

/**
 * Timeline item for one sound of an audio track (type 32 music, 33 sound effect, 34 recording,
 * 300 extracted audio). The SoundInfo keeps the committed range (ms), trim and level.
 */
public class TimeDataAudio extends TimeDataInfo<SoundInfo> {

    private final SoundInfo mSoundInfo;

    /**
     * With reset the item takes its range and level from the sound; otherwise only its range, and
     * its level stays unset (-1).
     */
    public TimeDataAudio(Context context, SoundInfo info, int type, int index, boolean reset) {
        super(context);
        mSoundInfo = info;
        mId = info.getId();
        mName = info.getName();
        mColor = EditValueUtils.musicsColor;
        mTime = info.getEnd() - info.getStart();
        mIndex = index;
        mType = type;
        if (reset) {
            restore();
        } else {
            setTimeLine(info.getStart(), info.getEnd());
        }
    }

    private TimeDataAudio(TimeDataAudio data) {
        super(data.mContext);
        mId = data.mId;
        mColor = data.mColor;
        mName = data.mName;
        mBitmap = data.mBitmap;
        mTime = data.mTime;
        mIndex = data.mIndex;
        mType = data.mType;
        mLevel = data.mLevel;
        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        mSoundInfo = data.mSoundInfo;
    }

    /**
     * A moved left edge moves the trim start with it, so the same sound stays under the same time.
     */
    @Override
    public void apply(boolean isChangeLevel) {
        if (isChangeLevel) {
            mSoundInfo.setLevel(mLevel);
        }
        int start = getTimelineStart();
        int end = getTimelineEnd();
        int oldStart = mSoundInfo.getStart();
        int oldEnd = mSoundInfo.getEnd();
        if (end - start != oldEnd - oldStart) {
            int trimStart = mSoundInfo.getTrimStart() + (start - oldStart);
            mSoundInfo.setTrimTime(Math.max(0, trimStart), Math.max(0, trimStart) + (end - start));
        }
        mSoundInfo.setLineTime(start, end);
    }

    @Override
    public TimeDataInfo<SoundInfo> copy() {
        return new TimeDataAudio(this);
    }

    @Override
    public SoundInfo getData() {
        return mSoundInfo;
    }

    @Override
    public int getOldEnd() {
        return mSoundInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mSoundInfo.getLevel();
    }

    @Override
    public int getOldStart() {
        return mSoundInfo.getStart();
    }

    /**
     * A copy at the playhead with the same length and trim (cut at endTime when positive).
     */
    @Override
    public boolean onCopy(int endTime) {
        int start = mListener.getCurrentPosition();
        int end = start + (mSoundInfo.getEnd() - mSoundInfo.getStart());
        if (endTime > 0 && end > endTime) {
            end = endTime;
        }
        if (end <= start) {
            return false;
        }
        SoundInfo info = mSoundInfo.copy();
        info.setId(Utils.getNanoSuffix());
        info.setLevel(-1);
        info.setTrimTime(mSoundInfo.getTrimStart(), mSoundInfo.getTrimStart() + (end - start));
        info.setLineTime(start, end);
        mListener.onDataChanged(info, true);
        return true;
    }

    /**
     * Cuts at the playhead: this sound ends there, a copy plays the rest from the same point of
     * the file.
     */
    @Override
    public boolean split() {
        int position = mListener.getCurrentPosition();
        int start = mSoundInfo.getStart();
        int end = mSoundInfo.getEnd();
        if (position <= start || position >= end) {
            return false;
        }
        int cut = mSoundInfo.getTrimStart() + (position - start);
        SoundInfo info = mSoundInfo.copy();
        info.setId(Utils.getNanoSuffix());
        info.setLevel(-1);
        info.setTrimTime(cut, mSoundInfo.getTrimEnd());
        info.setLineTime(position, end);
        mSoundInfo.setTrimTime(mSoundInfo.getTrimStart(), cut);
        mSoundInfo.setLineTime(start, position);
        mListener.onDataChanged(info, false);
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
        setLevel(mSoundInfo.getLevel());
        setTimeLine(mSoundInfo.getStart(), mSoundInfo.getEnd());
    }

    @Override
    public void setRealLevel(int value) {
        mSoundInfo.setLevel(mLevel);
    }
}
