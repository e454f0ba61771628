/*
 * Keeps the time filter effects of the recorder preview, one FilterEffectInfoEx per EffectInfo
 * hash code. Each effect is held both in an ordered list for iteration and in a SparseArray for
 * lookup, and every change updates both together. All methods except the empty onValueChanged lock
 * the manager. The preview drives seekAll and resetAll, and state changes are passed on to every
 * effect.
 */
package com.alvaza.recorder;

import android.util.SparseArray;

import com.alvaza.models.EffectInfo;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import recorder.request.EventListener;

import java.util.ArrayList;

/**
 * 时间滤镜特效管理
 *
 */
class RecorderFilterEffectManager implements EventListener {
    private final RecorderPreviewUtil previewUtil;
    private final ArrayList<FilterEffectInfoEx> effects;
    private final SparseArray<FilterEffectInfoEx> effectMap;

    public RecorderFilterEffectManager(RecorderPreviewUtil previewUtil) {
        super();
        this.previewUtil = previewUtil;
        effects = new ArrayList<>();
        effectMap = new SparseArray<>();
    }

    public synchronized void seekAll(long timeUnit) {
        for (FilterEffectInfoEx effect : effects) {
            effect.seekToTime(timeUnit);
        }
    }

    /**
     * Each effect's filter is destroyed before the collections are cleared; the result tells
     * whether anything was removed.
     */
    public synchronized boolean clearAllFilterEffects() {
        boolean changed = effects.size() > 0;
        for (FilterEffectInfoEx f : effects) {
            f.getRecorderFilter().destroy();
        }
        effects.clear();
        effectMap.clear();
        return changed;
    }

    public synchronized void resetAll() {
        for (FilterEffectInfoEx effect : effects) {
            effect.reset();
        }
    }

    /**
     * Keyed by info.hashCode(), so infos with equal hashes share one effect; the type argument is
     * not used. An existing effect is returned as is.
     */
    public synchronized RecorderFilterEffectCtrl getOrCreate(EffectInfo info, int type) {
        if (null == info) {
            return null;
        }

        FilterEffectInfoEx result = effectMap.get(info.hashCode());
        if (result == null) {
            result = new FilterEffectInfoEx(previewUtil, info);
            effectMap.put(info.hashCode(), result);
            effects.add(result);
        }
        return result;
    }

    /**
     * Removed from both collections, then its filter is destroyed; false for null or unknown
     * infos.
     */
    public synchronized boolean removeEffect(EffectInfo filterEffectInfo) {
        if (null == filterEffectInfo) {
            return false;
        }

        final FilterEffectInfoEx fx = effectMap.get(filterEffectInfo.hashCode());
        if (null != fx) {
            effectMap.remove(filterEffectInfo.hashCode());
            effects.remove(fx);
            fx.getRecorderFilter().destroy();
            return true;
        }

        return false;
    }

    @Override
    public void onValueChanged(double time) {
    }

    @Override
    public synchronized void onStateChanged(boolean enable, boolean anyPlayback) {
        for (FilterEffectInfoEx effect : effects) {
            effect.setSyncPlayback(enable, anyPlayback);
        }
    }
}
