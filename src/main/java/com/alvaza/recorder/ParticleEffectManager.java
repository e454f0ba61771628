/*
 * Keeps one ParticleEffectObject per particle hash code, in a SparseArray for lookup and an
 * ArrayList for ordered iteration, and forwards reset, time and pause events to each one.
 * createEffect prepares a particle's effect for the recording's video size before fetching or
 * creating its controller. Removal and clearing recycle the particles.
 */
package com.alvaza.recorder;

import recorder.request.EventListener;

import android.util.SparseArray;

import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.models.Particle;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;

import java.io.IOException;
import java.util.ArrayList;

class ParticleEffectManager implements EventListener {
    private RecorderPreviewUtil previewUtil;
    private ArrayList<ParticleEffectObject> effectList;
    private SparseArray<ParticleEffectObject> effectMap;

    public ParticleEffectManager(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
        effectList = new ArrayList<>();
        effectMap = new SparseArray<>();
    }

    public synchronized boolean removeParticle(Particle particle) {
        if (particle == null) {
            return false;
        }

        // The map and the list must stay in step, so the entry leaves both together.
        ParticleEffectObject object = effectMap.get(particle.hashCode());
        if (object != null) {
            effectMap.remove(particle.hashCode());
            effectList.remove(object);
            object.recycleParticle();
            return true;
        }
        return false;
    }

    public synchronized void resetAll() {
        for (ParticleEffectObject object : effectList) {
            object.reset();
        }
    }

    public synchronized void seekAll(long updateTime) {
        for (ParticleEffectObject object : effectList) {
            object.updateTime(updateTime);
        }
    }

    /**
     * The effect is reconfigured on every call, even when a controller for this hash code already
     * exists and is returned as is. particle must be non-null, because recycle is called before
     * any check.
     */
    public synchronized RecorderParticleEffectCtrl createEffect(Particle particle){
        VideoRecorderConfig config = previewUtil.getConfig();
        particle.recycle();
        ParticleEffect particleEffect =  particle.getEffect();
        particleEffect.setIntrinsicSize(config.getVideoWidth(), config.getVideoHeight());
        particleEffect.enableEmit(true);
        particleEffect.setEmitPosition(particle.getGravityOrCenterPoint().x, particle.getGravityOrCenterPoint().y);
        particleEffect.enableHistory(false);
        return getOrCreateEffectCtrl(particle, particleEffect);
    }


    /**
     * Destroys each frame model and recycles its particle, and returns true only if anything was
     * stored.
     */
    public synchronized boolean clearAllEffects() {
        boolean actionTaken = effectList.size() > 0;
        for (ParticleEffectObject object : effectList) {
            object.getEffectModel().destroy();
            object.recycleParticle();
        }
        effectList.clear();
        effectMap.clear();
        return actionTaken;
    }

    /**
     * Particles with equal hash codes share one controller. A failing constructor returns null and
     * stores nothing.
     */
    private RecorderParticleEffectCtrl getOrCreateEffectCtrl(Particle particle, ParticleEffect particleEffect) {
        if (particle == null) {
            return null;
        }

        ParticleEffectObject ectrl = effectMap.get(particle.hashCode());
        if (ectrl != null) {
            return ectrl;
        }

        try {
            ectrl = new ParticleEffectObject(previewUtil, particleEffect, particle);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        effectMap.put(particle.hashCode(), ectrl);
        effectList.add(ectrl);
        return ectrl;
    }

    @Override
    public synchronized void onStateChanged(boolean isPaused, boolean withTime) {
        for (ParticleEffectObject object : effectList) {
            object.onStateChanged(isPaused, withTime);
        }
    }

    /**
     * Speed changes are not passed on to particle effects.
     */
    @Override
    public void onValueChanged(double newValue) {

    }
}
