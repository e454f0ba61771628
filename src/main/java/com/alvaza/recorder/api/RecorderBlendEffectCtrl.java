package com.alvaza.recorder.api;

import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.BlendEffectObject;

/** Control of a blend effect on the camera preview. */
public interface RecorderBlendEffectCtrl extends RecorderResourceCtrlBase {

    BlendEffectObject getBlendEffect();

    void setTimelineRange(float start, float end);

    void setFlexibleParam(BelveZaInfo.FlexibleTimeParam param);
}
