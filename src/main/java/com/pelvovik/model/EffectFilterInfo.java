package com.pelvovik.model;

import androidx.annotation.Keep;

import com.pelvovik.manager.EffectManager;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.UniformParam;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.model.IApiInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An effect entry. It carries its own uniform params plus repeat groups, whose params are merged
 * with the own params when applied.
 */
@Keep
public class EffectFilterInfo extends IApiInfo {

    private static final String TAG = "EffectFilterInfo";
    //core filter id
    private int coreFilterId;
    //filter color
    private int color;
    //effect type
    private String type;

    //effect duration
    private float duration;
    private ArrayList<UniformParam> mParamList;
    private ArrayList<ItemEffectRepeat> mEffectRepeats;

    public EffectFilterInfo(String name, String file, String cover, long duration,
                            String type) {
        super(name, file, cover, duration);
        this.type = type;
    }

    /**
     * The copy starts with duration 0 and the default color. Only the name, file, cover, type,
     * params, repeats and core filter id carry over.
     */
    public EffectFilterInfo copy() {
        EffectFilterInfo info = new EffectFilterInfo(getName(), getFile(), getCover(), 0
                , getType());
        ArrayList<UniformParam> arrayList = new ArrayList<>();
        if (null != mParamList) {
            Iterator<UniformParam> iterator = mParamList.iterator();
            while (iterator.hasNext()) {
                UniformParam uniformParam = iterator.next();
                // If EffectManager.containsParam matches a param against the repeats, that param
                // is not copied; this instance keeps it. The copy's param then comes from the
                // copied repeats below.
                if (!EffectManager.containsParam(this.mEffectRepeats, uniformParam.getParamName())) {
                    arrayList.add(uniformParam.copy());
                }
            }
        }
        if (null != mEffectRepeats) {
            //deep copy
            ArrayList<ItemEffectRepeat> mList = new ArrayList<>();
            for (ItemEffectRepeat effectRepeat : mEffectRepeats) {
                ItemEffectRepeat copy = effectRepeat.copy();
                mList.add(copy);
                // The copy's flat param list receives the same objects as its copied repeat
                // groups, so editing one edits the other.
                if (null != copy.getEffectRepeatList())
                    arrayList.addAll(copy.getEffectRepeatList());
            }
            info.setEffectRepeats(mList);
        }
        info.setParamList(arrayList);
        info.setCoreFilterId(getCoreFilterId());
        return info;
    }

    public String getType() {
        return type;
    }

    /**
     * @return effect duration
     */
    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * @return the parameters of all repeats followed by the effect parameter list
     */
    public ArrayList<UniformParam> getAllParamList() {
        ArrayList<UniformParam> arrayList = new ArrayList<>();
        if (null != mEffectRepeats) {
            for (ItemEffectRepeat effectRepeat : mEffectRepeats) {
                if (null != effectRepeat.getEffectRepeatList())
                    arrayList.addAll(effectRepeat.getEffectRepeatList());
            }
        }
        if (null != mParamList) arrayList.addAll(mParamList);
        return arrayList;
    }

    /**
     * @param mParamList Set effect parameter list
     */
    public void setParamList(ArrayList<UniformParam> mParamList) {
        this.mParamList = mParamList;
    }

    /**
     * @return the effect repeats,{@link ItemEffectRepeat#getEffectRepeatList()}
     */
    public ArrayList<ItemEffectRepeat> getEffectRepeats() {
        return mEffectRepeats;
    }

    /**
     * @param mEffectRepeats Set the effect repeats
     */
    public void setEffectRepeats(ArrayList<ItemEffectRepeat> mEffectRepeats) {
        this.mEffectRepeats = mEffectRepeats;
    }

    /**
     * @return the core filter id
     */
    public int getCoreFilterId() {
        return coreFilterId;
    }

    /**
     * @param coreFilterId Set the core filter id
     */
    public void setCoreFilterId(int coreFilterId) {
        this.coreFilterId = coreFilterId;
    }

    /**
     * @return colour
     */
    public int getColor() {
        return color;
    }

    /**
     * @param color Set colour
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * @return id derived from the file
     */
    public int getId() {
        // Equal file strings give equal ids, and different files can still collide.
        return getFile().hashCode();
    }

    /**
     * Apply this effect's values to the given info
     *
     * @param info {@link ExtEffectInfo}
     */
    public void applyValue(ExtEffectInfo info) {
        // Only filter id 65539 gets a config built from the built-in resource at the local path.
        // Any other id clears the existing config.
        if (info.getFilterId() == 65539) {
            info.setFilterConfig(new VisualFilterConfig(65539,
                    EffectManager.getInstance().getBuiltInResource(getLocalPath())));
        } else
            info.setFilterConfig(null);
        info.setDuration(getDuration());
        info.setUniformParamList(getAllParamList());
        info.setEffectRepeats(getEffectRepeats());
    }

    /**
     * Unlike applyValue, only the own param list is used here, not the repeat params.
     */
    public EffectInfo toEffect() {
        EffectInfo info;
        if (coreFilterId == 65539) {
            info = new EffectInfo(new VisualFilterConfig(65539,
                    EffectManager.getInstance().getBuiltInResource(getLocalPath())));
        } else
            info = new EffectInfo(coreFilterId);
        info.setUniformParamList(mParamList);
        return info;
    }

    /**
     * Whether there are parameters or a duration to adjust
     */
    public boolean isAdjust() {
        // Repeat params do not count. An effect with only repeat groups and no duration reports
        // false.
        return (null != mParamList && !mParamList.isEmpty()) || duration > 0;
    }

    @Override
    public String toString() {
        return "EffectFilterInfo{" +
                "coreFilterId=" + coreFilterId +
                ", color=" + color +
                ", type='" + type + '\'' +
                ", duration=" + duration +
                ", mParamList=" + mParamList +
                ", mEffectRepeats=" + mEffectRepeats +
                ", super=" + super.toString() +
                '}';
    }
}
