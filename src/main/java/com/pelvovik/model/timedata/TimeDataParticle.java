/*
 * Wraps a ParticleInfo as a timeline item whose data keeps its range as float seconds. Every read
 * goes through Utils.floatToMillis, and apply converts back with Utils.intMillisToSeconds. The
 * constructor and restore load the level and range, and apply writes them back and calls refresh
 * on the particle. copy() makes another item over the same ParticleInfo, while copying onto the
 * timeline is refused.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;

/**
 * 粒子
 */

public class TimeDataParticle extends TimeDataInfo<ParticleInfo> {
    private final ParticleInfo mParticleInfo;


    public TimeDataParticle(Context context, ParticleInfo parInfo, int idx) {
        super(context);
        mParticleInfo = parInfo;

        String name = parInfo.getName();
        // A missing or empty name falls back to the localized particle label, and the 1-based
        // index is appended either way; idx 0 with name "Snow" gives "Snow1".
        mName = (TextUtils.isEmpty(name) ? mContext.getString(R.string.edit_menu_particle) : name) + (idx + 1);
        mId = parInfo.getId();
        mColor = EditValueUtils.particleColor;
        // The float span between the particle's timeline ends is converted to milliseconds for the
        // base item.
        mTime = Utils.floatToMillis(parInfo.getTimelineEnd() - parInfo.getTimelineStart());
        mIndex = idx;
        mType = 16;
        mLevel = parInfo.getLevel();
        restore();
    }


    private TimeDataParticle(TimeDataParticle source) {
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
        mParticleInfo = source.mParticleInfo;
    }

    @Override
    public int getOldStart() {
        return Utils.floatToMillis(mParticleInfo.getTimelineStart());
    }

    @Override
    public int getOldEnd() {
        return Utils.floatToMillis(mParticleInfo.getTimelineEnd());
    }

    @Override
    public int getOldLevel() {
        return mParticleInfo.getLevel();
    }

    @Override
    public void restore() {
        setLevel(mParticleInfo.getLevel());
        setTimeLine(Utils.floatToMillis(mParticleInfo.getTimelineStart()), Utils.floatToMillis(mParticleInfo.getTimelineEnd()));
    }

    @Override
    public void setRealLevel(int level) {
        // Unlike apply, this writes the given level straight to the particle.
        mParticleInfo.setLevel(level);
    }


    @Override
    public void apply(boolean all) {
        if (all) {
            mParticleInfo.setLevel(mLevel);//是否应用全部
        }

        // The level is written only when all is true, while the range is always converted back to
        // seconds and the particle refreshed.
        mParticleInfo.setTimeline(Utils.intMillisToSeconds(getTimelineStart()), Utils.intMillisToSeconds(getTimelineEnd()));
        mParticleInfo.refresh();
    }

    @Override
    public boolean onCopy(int duration) {
        // Always returns false, so no copy of a particle is ever placed on the timeline.
        return false;
    }

    @Override
    public int delete() {
        super.delete();
        return 12;
    }

    @Override
    public void onDrawOther(Canvas canvas) {
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
    }

    /**
     * Particle items can always be moved and never draw the hand.
     */
    @Override
    public boolean isCanMove() {
        return true;
    }

    @Override
    public boolean isDrawHand() {
        return false;
    }

    @Override
    public ParticleInfo getData() {
        return mParticleInfo;
    }

    @Override
    public TimeDataInfo<ParticleInfo> copy() {
        return new TimeDataParticle(this);
    }
}
