package com.alvaza.recorder.api;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.VisualFilterConfig;

/** Control of a filter effect on the camera preview. */
public interface RecorderFilterEffectCtrl extends RecorderResourceCtrlBase {

    EffectInfo getEffectInfo();

    EffectInfo setFilterConfig(VisualFilterConfig filterConfig);

    void setFilterId(int id);

    EffectInfo setTimelineRange(float start, float end);
}
