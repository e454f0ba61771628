/*
 * Shows one special effect as an item on the editing timeline and writes edits back to the
 * ExtEffectInfo. The effect's level lives on its EffectsTag, which may be null. In that case the
 * name and level are never read, getOldLevel reports -1, and apply, restore and setRealLevel skip
 * the level but still handle the range. restore loads the effect's range into the working fields,
 * apply writes it back through Utils.intMillisToSeconds, and onCopy puts a new effect at the
 * playhead for the listener.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;

/**
 * Timeline item for one special effect. The effect keeps its range in seconds and its level in its
 * EffectsTag; the inherited fields hold the values (ms) while the user edits.
 */
public class TimeDataEffect extends TimeDataInfo<ExtEffectInfo> {

    private final ExtEffectInfo mEffectInfo;

    public TimeDataEffect(Context context, ExtEffectInfo data, int index) {
        super(context);
        mEffectInfo = data;
        EffectsTag tag = (EffectsTag) data.getTag();
        if (tag != null) {
            mName = tag.getName();
            mLevel = tag.getLevel();
        }
        mId = data.getId();
        mColor = EditValueUtils.effectsColor;
        mTime = data.getEnd() - data.getStart();
        mIndex = index;
        mType = 6;
        // restore loads the working range and, when there is a tag, sets the level again through
        // setLevel.
        restore();
    }

    private TimeDataEffect(TimeDataEffect data) {
        super(data.mContext);
        mId = data.mId;
        mColor = data.mColor;
        mName = data.mName;
        // The copy shares both the bitmap object and the ExtEffectInfo with the original item.
        mBitmap = data.mBitmap;
        mTime = data.mTime;
        mIndex = data.mIndex;
        mType = data.mType;
        mLevel = data.mLevel;
        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        mEffectInfo = data.mEffectInfo;
    }

    @Override
    public void apply(boolean isChangeLevel) {
        EffectsTag tag = (EffectsTag) mEffectInfo.getTag();
        if (isChangeLevel && tag != null) {
            tag.setLevel(mLevel);
        }
        mEffectInfo.setTimelineRange(Utils.intMillisToSeconds(getTimelineStart()), Utils.intMillisToSeconds(getTimelineEnd()));
    }

    @Override
    public TimeDataInfo<ExtEffectInfo> copy() {
        return new TimeDataEffect(this);
    }

    @Override
    public ExtEffectInfo getData() {
        return mEffectInfo;
    }

    @Override
    public int getOldEnd() {
        return mEffectInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        EffectsTag tag = (EffectsTag) mEffectInfo.getTag();
        return tag == null ? -1 : tag.getLevel();
    }

    @Override
    public int getOldStart() {
        return mEffectInfo.getStart();
    }

    /**
     * A copy at the playhead with the same duration (cut at maxTime when positive), with its own
     * tag (new id, level -1).
     */
    @Override
    public boolean onCopy(int maxTime) {
        // Example: an effect from 2000 to 5000 with the playhead at 1000 gives 1000 to 4000; with
        // maxTime 3000 the end becomes 3000, and a playhead at or past maxTime returns false.
        int start = mListener.getCurrentPosition();
        int end = start + (mEffectInfo.getEnd() - mEffectInfo.getStart());
        if (maxTime > 0 && end > maxTime) {
            end = maxTime;
        }
        if (end <= start) {
            return false;
        }
        ExtEffectInfo effectInfo = mEffectInfo.copy();
        // A copy of the tag, with level -1 and a new id from Utils.getNanoSuffix, is set on the
        // new effect, so these changes land on a separate tag object from the one read here; an
        // effect without a tag is copied without one.
        EffectsTag tag = (EffectsTag) effectInfo.getTag();
        if (tag != null) {
            EffectsTag newTag = tag.copy();
            newTag.setLevel(-1);
            newTag.setId(Utils.getNanoSuffix());
            effectInfo.setTag(newTag);
        }
        // The range is converted from milliseconds to seconds for the effect, as apply does.
        effectInfo.setTimelineRange(Utils.intMillisToSeconds(start), Utils.intMillisToSeconds(end));
        mListener.onDataChanged(effectInfo, true);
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
        EffectsTag tag = (EffectsTag) mEffectInfo.getTag();
        if (tag != null) {
            setLevel(tag.getLevel());
        }
        setTimeLine(mEffectInfo.getStart(), mEffectInfo.getEnd());
    }

    @Override
    public void setRealLevel(int value) {
        EffectsTag tag = (EffectsTag) mEffectInfo.getTag();
        if (tag != null) {
            tag.setLevel(mLevel);
        }
    }
}
