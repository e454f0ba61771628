/*
 * Describes one effect placed on the timeline: its filter id and config, effect type, start and
 * end times, duration, apply range, picture-in-picture media, uniform parameters and key frames.
 * It is built either from explicit values plus optional extra arguments, or from an EffectInfo,
 * which it then keeps as its timing source and binds back to itself. getData and setData pass
 * through to an optional EffectResourceStore found among the extra arguments. copy shares every
 * reference field with the original rather than duplicating it.
 */
package com.alvaza.models.internal;

import com.alvaza.annotation.EffectApplyRange;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;
import com.alvaza.models.UniformParam;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EffectResource implements EffectResourceStore, Pip {
    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    @EffectApplyRange
    public int getApplyRange() {
        return applyRange;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    public Object[] getExtraArgs() {
        return extraArgs;
    }

    public VisualFilterConfig getFilterConfig() {
        return filterConfig;
    }

    public int getFilterId() {
        return filterId;
    }

    public Object getBindObject() {
        return bindObject;
    }

    /**
     * Returns null when no store was supplied, which is always the case for objects built from an
     * EffectInfo and for their copies.
     */
    public Object getData() {
        if (resourceStore != null) {
            return resourceStore.getData();
        }
        return null;
    }

    /**
     * Yields the bound object as a VisualM only when it is an AnimationEffects instance; any other
     * bound object, or none, gives null.
     */
    public VisualM getInsertAtImp() {
        return bindObject instanceof AnimationEffects ? (VisualM) bindObject : null;
    }

    public TimedParamSource getTimingParams() {
        return timingParams;
    }

    public List<EffectKeyFrame> getKeyFrames() {
        return keyFrames;
    }

    public MediaObject getPipMedia() {
        return pipMedia;
    }

    public float getTimeEnd() {
        return timeEnd;
    }

    public float getTimeStart() {
        return timeStart;
    }

    public ArrayList<UniformParam> getUniformParams() {
        return uniformParams;
    }

    /**
     * Does nothing without a store, so the value is not kept anywhere.
     */
    public void setData(Object data) {
        if (resourceStore != null) {
            resourceStore.setData(data);
        }
    }

    public String toString() {
        return "EffectResource{" + "mEffectType=" + effectType + ", nFilterId=" + filterId + ", mTimeStart="
                + timeStart + ", mTimeEnd=" + timeEnd + ", mResourceStore=" + resourceStore + ", extraArgs="
                + Arrays.toString(extraArgs) + '}';
    }

    private int sourceId;
    private int filterId = -1;
    private int durationMs = 0;
    @EffectApplyRange
    private int applyRange = 1;
    private VisualFilterConfig filterConfig;
    private float timeStart;
    private float timeEnd;
    private EffectType effectType;
    private Object[] extraArgs;
    private EffectResourceStore resourceStore;
    private MediaObject pipMedia;
    private ArrayList<UniformParam> uniformParams;
    private List<EffectKeyFrame> keyFrames = new ArrayList<>();

    public void setBindObject(Object bindObject) {
        this.bindObject = bindObject;
    }

    /**
     * Transient and not carried over by copy, so a copy starts with no bound object until
     * setBindObject is called.
     */
    private transient Object bindObject;
    private TimedParamSource timingParams;

    public EffectResource(VisualFilterConfig filterConfig, int filterId, int durationMs, EffectType effectType,
                          float timeStart, float timeEnd, MediaObject pipMedia, int applyRange, Object... extraArgs) {
        this.filterConfig = filterConfig;
        this.filterId = filterId;
        this.durationMs = durationMs;
        this.effectType = effectType;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.extraArgs = extraArgs;
        this.applyRange = applyRange;
        this.pipMedia = pipMedia;
        // Only the first extra argument is inspected. If it implements EffectResourceStore it
        // becomes the data store; otherwise data access stays disabled and the arguments are only
        // kept for getExtraArgs and toString.
        if (null != extraArgs && extraArgs.length > 0) {
            if (null != extraArgs[0] && extraArgs[0] instanceof EffectResourceStore) {
                this.resourceStore = (EffectResourceStore) extraArgs[0];
            }
        }
    }

    private EffectResource() {
    }

    /**
     * Shallow copy: the extra-args array, store, uniform list, key-frame list and timing source
     * are the same objects as in the original, so changing them through either instance affects
     * both.
     */
    public EffectResource copy() {
        EffectResource obj = new EffectResource();
        obj.sourceId = sourceId;
        obj.effectType = effectType;
        obj.filterConfig = filterConfig;
        obj.filterId = filterId;
        obj.durationMs = durationMs;
        obj.timeStart = timeStart;
        obj.timeEnd = timeEnd;
        obj.resourceStore = resourceStore;
        obj.extraArgs = extraArgs;
        obj.applyRange = applyRange;
        obj.pipMedia = pipMedia;
        obj.uniformParams = uniformParams;
        obj.keyFrames = keyFrames;
        obj.timingParams = timingParams;
        return obj;
    }

    public EffectResource(EffectInfo info) {
        this.filterId = info.getFilterId();
        // The info's single duration is converted by MiscUtils.s2ms before being stored as
        // durationMs.
        this.durationMs = MiscUtils.s2ms(info.getSingleDuration());
        this.filterConfig = info.getFilterConfig();
        this.effectType = info.getEffectType();
        this.timeStart = info.getStartTime();
        this.timeEnd = info.getEndTime();
        this.applyRange = info.getApplyRange();
        this.pipMedia = info.getPIPMediaobject();
        this.uniformParams = info.getUniformParamList();
        this.keyFrames = info.getKeyFrames();
        // The info itself serves as the timing parameter source, and bindInternalObject links it
        // back to this resource; extraArgs and resourceStore stay null on this path.
        this.timingParams = info;
        info.bindInternalObject(this);
    }
}
