/*
 * Makes a magnifier an engine effect that is also a timeline item. getPip returns the effect
 * itself, the id comes from its EffectsTag, and the range is its start and end time in seconds
 * turned into milliseconds. Its uniform parameters go to MagnifierEffectInfoHelper to work out
 * where the lens shows. Three extra fields ride along in copies and Parcels after the effect's own
 * data.
 */
package com.pelvovik.model;

import android.os.Parcel;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.Pip;
import com.alvaza.models.internal.TimedParamSource;
import com.pelvovik.utils.MagnifierEffectInfoHelper;
import com.pelvovik.utils.Utils;

/**
 * A magnifier on the timeline: an effect whose uniform parameters (size, centre, mask centre,
 * angle...) place the lens; its EffectsTag gives it its id.
 */
public class MagnifierEffectInfo extends EffectInfo implements IPip, TimedParamSource {

    private int applyRange;
    private boolean lastMagnifier;
    /** The lens follows the tracked object with an offset instead of sitting on it. */
    private boolean enableOffset;

    public MagnifierEffectInfo() {
    }

    public MagnifierEffectInfo(int filterId) {
        super(filterId);
    }

    public MagnifierEffectInfo(EffectType effectType) {
        super(effectType);
    }

    public MagnifierEffectInfo(MagnifierEffectInfo info) {
        // copyValue takes the source's effect state first, then the three fields declared here are
        // copied by hand.
        copyValue(info);
        applyRange = info.applyRange;
        lastMagnifier = info.lastMagnifier;
        enableOffset = info.enableOffset;
    }

    @Override
    public MagnifierEffectInfo copy() {
        return new MagnifierEffectInfo(this);
    }

    @Override
    public Pip getPip() {
        return this;
    }

    @Override
    public int getId() {
        // The tag must be an EffectsTag or null; with no tag the id is 0.
        EffectsTag tag = (EffectsTag) getTag();
        return tag == null ? 0 : tag.getNId();
    }

    @Override
    public int getStart() {
        // Effect times are floats in seconds, while timeline items use int milliseconds.
        return Utils.floatToMillis(getStartTime());
    }

    @Override
    public int getEnd() {
        return Utils.floatToMillis(getEndTime());
    }

    /**
     * Where the lens shows, for a preview of the given aspect ratio.
     */
    public MagnifierEffectInfoHelper.MagnifierRect getDstShowRectF(float aspect) {
        // lastMagnifier is passed along with the parameters, so the same parameters can give a
        // different rect depending on it.
        return MagnifierEffectInfoHelper.computeMagnifierRect(getUniformParamList(), lastMagnifier, aspect);
    }

    @Override
    public void setApplyRange(int applyRange) {
        super.setApplyRange(applyRange);
        // Kept in this class as well as passed to the superclass, so getApplyRange reads this
        // copy.
        this.applyRange = applyRange;
    }

    public int getApplyRange() {
        return applyRange;
    }

    public boolean isLastMagnifier() {
        return lastMagnifier;
    }

    public void setLastMagnifier(boolean lastMagnifier) {
        this.lastMagnifier = lastMagnifier;
    }

    public boolean isEnableOffset() {
        return enableOffset;
    }

    public void setEnableOffset(boolean enableOffset) {
        this.enableOffset = enableOffset;
    }

    public MagnifierEffectInfo(Parcel in) {
        // The superclass reads its fields first, matching writeToParcel, which writes them before
        // the three fields here.
        super(in);
        applyRange = in.readInt();
        lastMagnifier = in.readByte() != 0;
        enableOffset = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(applyRange);
        dest.writeByte((byte) (lastMagnifier ? 1 : 0));
        dest.writeByte((byte) (enableOffset ? 1 : 0));
    }

    public static final Creator<MagnifierEffectInfo> CREATOR = new Creator<MagnifierEffectInfo>() {
        @Override
        public MagnifierEffectInfo createFromParcel(Parcel in) {
            return new MagnifierEffectInfo(in);
        }

        @Override
        public MagnifierEffectInfo[] newArray(int size) {
            return new MagnifierEffectInfo[size];
        }
    };
}
