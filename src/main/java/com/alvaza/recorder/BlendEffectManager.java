/*
 * Keeps one blend-effect controller per BlendEffectObject hash code, relying on
 * RecorderObjectManager for lookup, removal and event fan-out, and builds each new controller as a
 * BlendEffectObjectEx bound to the shared preview util.
 */
package com.alvaza.recorder;

import com.alvaza.models.BlendEffectObject;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;

import java.io.IOException;

class BlendEffectManager extends RecorderObjectManager<BlendEffectObject, BlendEffectObjectEx, RecorderBlendEffectCtrl> {
    public BlendEffectManager(RecorderPreviewUtil recorderUtil) {
        super(recorderUtil);
    }

    /**
     * Returns the stored controller for an equal hash code and creates one only on a miss.
     */
    public RecorderBlendEffectCtrl getOrCreate(BlendEffectObject blendEffectObject) {
        return super.getOrCreate(blendEffectObject);
    }

    public boolean removeObject(BlendEffectObject blendEffectObject) {
        return super.removeObject(blendEffectObject);
    }

    public boolean clearAllBlendEffects() {
        return clearAll();
    }

    @Override
    public RecorderBlendEffectCtrl createController(BlendEffectObject param) throws IOException {
        return new BlendEffectObjectEx(recorderUtil, param);
    }
}
