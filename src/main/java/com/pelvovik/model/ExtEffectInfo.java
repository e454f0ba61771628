/*
 * Extends the library effect model so it can act as an IPip timeline item. It reports itself as
 * its own Pip and takes its id from the attached EffectsTag. It turns its float start and end into
 * integers through Utils.floatToMillis. It also holds a list of repeat items, and split cuts the
 * effect around a time range into separately tagged copies. Parceling goes through the base class
 * alone.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.pelvovik.utils.Utils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.Pip;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ExtEffectInfo extends EffectInfo implements IPip {

    public ExtEffectInfo() {
    }

    public ExtEffectInfo(int type) {
        super(type);
    }

    public ExtEffectInfo(EffectType effectType) {
        super(effectType);
    }

    @Override
    public ExtEffectInfo copy() {
        // copy relies on the base copyValue and then hands over the same repeat list object, so
        // the copy and the original share one list.
        ExtEffectInfo change = new ExtEffectInfo();
        change.copyValue(this);
        change.setEffectRepeats(mEffectRepeats);
        return change;
    }

    ArrayList<ItemEffectRepeat> mEffectRepeats;

    @Override
    public Pip getPip() {
        return this;
    }

    @Override
    public int getId() {
        // The cast throws if a tag of another type is attached; with no tag the id is 0.
        EffectsTag tag = (EffectsTag) getTag();
        if (tag == null) {
            return 0;
        }
        return tag.getNId();
    }

    @Override
    public int getStart() {
        return Utils.floatToMillis(getStartTime());
    }

    @Override
    public int getEnd() {
        return Utils.floatToMillis(getEndTime());
    }


    private static final String TAG = "ExtEffectInfo";

    public ArrayList<ItemEffectRepeat> getEffectRepeats() {
        return mEffectRepeats;
    }

    public void setEffectRepeats(ArrayList<ItemEffectRepeat> mEffectRepeats) {
        this.mEffectRepeats = mEffectRepeats;
    }


    /**
     * 分割特效，返回 sTime 之前与 eTime 之后的部分
     */
    public List<ExtEffectInfo> split(float sTime, float eTime) {
        // A head piece exists only when sTime falls strictly inside the effect: for an effect from
        // 2 s to 10 s, sTime 4 gives 2–4 s, while sTime 1 or 10 gives none. A cut covering the
        // whole effect, say (1, 12), returns an empty list.
        List<ExtEffectInfo> list = new ArrayList<>();
        if (getStartTime() < sTime && getEndTime() > sTime) {
            EffectInfo effect = this.copy();
            effect.setTimelineRange(getStartTime(), sTime);
            EffectsTag tag = (EffectsTag) getTag();
            if (tag != null) {
                // Each piece gets its own tag copy whose id is the piece's hash code, so the
                // pieces and the original do not report the same id.
                EffectsTag pieceTag = tag.copy();
                pieceTag.setId(effect.hashCode());
                effect.setTag(pieceTag);
            }
            list.add((ExtEffectInfo) effect);

        }

        // The tail piece runs from eTime, or from its own start if later, to the original end. Example: an effect from 2 s to 10 s
        // split at (4, 6) yields pieces 2–4 s and 6–10 s.
        if (eTime < getEndTime()) {
            EffectInfo effect = this.copy();
            effect.setTimelineRange(Math.max(eTime, getStartTime()), getEndTime());
            EffectsTag tag = (EffectsTag) getTag();
            if (tag != null) {
                EffectsTag pieceTag = tag.copy();
                pieceTag.setId(effect.hashCode());
                effect.setTag(pieceTag);
            }
            list.add((ExtEffectInfo) effect);
        }
        list.toString();
        return list;
    }

    @Override
    public String toString() {
        return "ExtEffectInfo{" +
                " hash=" + hashCode() +
                " super=" + super.toString() +
                "}";
    }


    public ExtEffectInfo(EffectInfo effect) {
        super();
        // Only what copyValue carries comes from the given effect; the repeat list stays null.
        copyValue(effect);
    }

    public ExtEffectInfo(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ExtEffectInfo> CREATOR = new Parcelable.Creator<ExtEffectInfo>() {
        @Override
        public ExtEffectInfo createFromParcel(Parcel in) {
            return new ExtEffectInfo(in);
        }

        @Override
        public ExtEffectInfo[] newArray(int size) {
            return new ExtEffectInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the base fields are written, so the repeat list does not survive parceling and a
        // restored instance has it null.
        super.writeToParcel(dest, flags);
    }
}
