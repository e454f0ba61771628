/*
 * Controls one particle effect layer in the recorder preview. The constructor inserts its frame at
 * layer 0, and updateTime maps recorder time onto a progress value across the effect's time range,
 * showing or hiding the frame to match the visible flag.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.models.Particle;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.modal.RecorderFrame;

import java.io.IOException;

class ParticleEffectObject implements RecorderParticleEffectCtrl {
    private String logTag = "RecorderCore(ParticleEffectObjectEx)";
    private ParticleEffect particleEffect;
    private RecorderFrame effectModel;
    private Particle particle;
    private boolean visible = true;

    private boolean suspended;
    private long currentTime;

    /**
     * duration holds the end time, and updateTime subtracts startOffset from it to get the length.
     */
    private int startOffset;
    private int duration;

    public ParticleEffectObject(RecorderPreviewUtil recorderUtil, ParticleEffect effect, Particle particle) throws IOException {
        this.particleEffect = effect;
        this.particle = particle;
        // The effect's time range; an unset end is its intrinsic duration.
        this.startOffset = effect.getTimeStart();
        this.duration = effect.getTimeEnd();

        effectModel = RecorderFrame.createParticleFrame(effect, recorderUtil);
        recorderUtil.addLayerAt(effectModel, 0);
    }

    /**
     * On a pause with time, suspended is set first, so updateTime keeps the pending time as
     * currentTime.
     */
    public void onStateChanged(boolean isPaused, boolean withTime) {
        this.suspended = isPaused;
        if (isPaused && withTime) {
            long pendingTime = RecorderManager.getInstance().getPendingTime();
            this.currentTime = pendingTime;
            updateTime(currentTime);
        }
    }

    public RecorderFrame getEffectModel() {
        return effectModel;
    }

    public void recycleParticle() {
        particle.recycle();
    }

    public void reset() {
        currentTime = 0;
        suspended = false;
        effectModel.setVisibility(false);
    }

    @Override
    public ParticleEffect getParticleEffect() {
        return particleEffect;
    }

    @Override
    public synchronized boolean isVisibility() {
        return visible;
    }

    @Override
    public synchronized void setVisibility(boolean visible) {
        // The change takes effect on the next updateTime, which hides or shows the frame.
        this.visible = visible;
    }

    /**
     * Example: start 1000, end 5000 and time 3000 give 2000 / 4000 = 0.5. Progress is not clamped,
     * so times outside the range give values below 0 or above 1, and a non-positive range gives 0.
     * While suspended, the argument is ignored.
     */
    public void updateTime(long time) {
        if (!suspended)
            currentTime = time;

        if (visible) {
            if (!effectModel.isVisible())
                effectModel.setVisibility(true);

            long beginTime = startOffset;
            long targetTime = currentTime - beginTime;
            long targetDuration = duration - beginTime;

            if (targetDuration > 0) {
                float progress = (float) targetTime / targetDuration;
                this.effectModel.setProgress(progress);
            } else {
                this.effectModel.setProgress(0f);
            }
        } else {
            if (effectModel.isVisible()) {
                effectModel.setVisibility(false);
            }
        }
    }
}
