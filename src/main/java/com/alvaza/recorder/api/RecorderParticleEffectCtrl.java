package com.alvaza.recorder.api;

import com.alvaza.internal.editor.modal.ParticleEffect;

/** Control of a particle effect on the camera preview. */
public interface RecorderParticleEffectCtrl extends RecorderResourceCtrlBase {

    ParticleEffect getParticleEffect();
}
