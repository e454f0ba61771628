/*
 * Turns an effect model into a filter layer in the recorder preview and decides, on each seek,
 * whether it shows and how far its animation has run. The constructor copies the given effect,
 * builds filter parameters and inserts a hidden frame at layer 0. seekToTime then shows or hides
 * that frame and sets its progress, either across the timeline range or looping over one cycle of
 * the single duration. Changes to id or config are pushed into the frame's animation, and
 * setSyncPlayback can pin the time used for the range check to the recorder's pending time.
 */
package com.alvaza.recorder;

import timeline.FilterParamsFactory;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.modal.FilterFrame;
import com.alvaza.recorder.modal.RecorderFrame;
import com.alvaza.utils.MiscUtils;

class FilterEffectInfoEx extends EffectInfo implements RecorderFilterEffectCtrl {

    private boolean visible = true;

    /**
     * Range bounds in milliseconds, derived in setTimelineRange from the seconds values; 1.5 s
     * becomes 1500.
     */
    private int startFrame;

    private int endFrame;

    private boolean syncEnabled;

    private long currentTime;

    private final RecorderFrame recorderFilter;

    /**
     * Time of the first visible seek since the last seek to zero; looping progress is counted from
     * it.
     */
    private long baseTime;

    public FilterEffectInfoEx(RecorderPreviewUtil previewUtil, EffectInfo filterInfo) {
        super(filterInfo.getFilterConfig());

        // These setters run before recorderFilter is assigned, which is why updateFilterType
        // checks it for null.
        setFilterId(filterInfo.getFilterId());
        setDuration(filterInfo.getDuration());
        setTimelineRange(filterInfo.getStartTime(), filterInfo.getEndTime());
        setOnce(filterInfo.isOnce(), filterInfo.isKeepLastFrame());
        setSpeed(filterInfo.getSpeed());

        VisualM.FilterParameters params = buildFilterParameters();

        recorderFilter = FilterFrame.createFilterFrame(getFilterId(), params, previewUtil);
        recorderFilter.setVisibility(false);

        previewUtil.addLayerAt(recorderFilter, 0);
    }

    private void updateFilterType() {
        if (null != recorderFilter && recorderFilter.getInternalFrame() instanceof AnimationEffects) {
            ((AnimationEffects) recorderFilter.getInternalFrame()).setFilterType(getFilterId(), buildFilterParameters());
        }
    }

    private VisualM.FilterParameters buildFilterParameters() {
        final VisualFilterConfig filterConfig = getFilterConfig();
        final VisualM.FilterParameters params;
        if (filterConfig != null) {
            params = filterConfig.build();
            params.setDuration(MiscUtils.s2ms(getSingleDuration()));
        } else {
            params = FilterParamsFactory.FilterParamsProvider.build(MiscUtils.s2ms(getSingleDuration()), getUniformParamList());
        }
        return params;
    }

    public void seekToTime(long time) {

        // While sync is on, currentTime keeps the value set by setSyncPlayback instead of
        // following each seek.
        if (!syncEnabled) currentTime = time;

        // A seek to zero restarts the effect, bringing back a once-only effect that hid itself.
        if (time == 0) {
            visible = true;
            baseTime = time;
        }

        if (visible && baseTime == 0) baseTime = time;

        // A range of zero to zero means the effect shows at any time and uses the looping branch
        // below.
        if (visible && (currentTime >= startFrame && time < endFrame || (startFrame == endFrame && startFrame == 0))) {
            if (!recorderFilter.isVisible()) {
                recorderFilter.setVisibility(true);
                // Re-applying its own id and range refreshes the animation's filter type as the
                // layer appears.
                applyEffectInfo(this);
            }

            long ms = currentTime - baseTime;
            long duration = endFrame - startFrame;
            if (duration > 0) {
                // Measured from the range start: 500 ms into a 2000 ms range gives 0.25.
                recorderFilter.setProgress((currentTime - startFrame) / (float) duration);
            } else {
                if (getSingleDuration() > 0) {
                    final long singleDuration = MiscUtils.s2ms(getSingleDuration());
                    final float progress;
                    // A once-only effect past one cycle either holds near its end or hides itself
                    // until the next seek to zero.
                    if (isOnce() && ms > singleDuration) {
                        if (isKeepLastFrame()) {
                            progress = 0.99f;
                        } else {
                            visible = false;
                            recorderFilter.setVisibility(false);
                            return;
                        }
                    } else {
                        // Loops over the cycle: with a 1 s single duration and ms at 2500,
                        // progress is 500 / 1000 = 0.5.
                        progress = (ms % singleDuration) / (float) singleDuration;
                    }
                    recorderFilter.setProgress(progress);
                } else {
                    recorderFilter.setProgress(0.0f);
                }

            }
        } else if (recorderFilter.isVisible()) {
            recorderFilter.setVisibility(false);
        }
    }

    @Override
    public EffectInfo getEffectInfo() {
        return this;
    }

    public RecorderFrame getRecorderFilter() {
        return recorderFilter;
    }

    /**
     * Clears only the time and sync state and hides the frame; visible and baseTime stay as they
     * are.
     */
    public void reset() {
        currentTime = 0;
        syncEnabled = false;
        recorderFilter.setVisibility(false);
    }

    @Override
    public synchronized boolean isVisibility() {

        return visible;
    }

    @Override
    public EffectInfo setFilterConfig(VisualFilterConfig filterConfig) {
        super.setFilterConfig(filterConfig);
        updateFilterType();
        return this;
    }

    @Override
    public void setFilterId(int id) {
        super.setFilterId(id);
        updateFilterType();
    }

    @Override
    public EffectInfo setTimelineRange(float start, float end) {
        super.setTimelineRange(start, end);
        startFrame = (int) (getStartTime() * 1000);
        endFrame = (int) (getEndTime() * 1000);
        return this;
    }

    @Override
    public synchronized void setVisibility(boolean visible) {

        this.visible = visible;
    }

    public void applyEffectInfo(EffectInfo effectInfo) {
        setFilterId(effectInfo.getFilterId());
        setTimelineRange(effectInfo.getStartTime(), effectInfo.getEndTime());
        updateFilterType();
    }

    /**
     * Enabling with seek fetches the recorder's pending time once and seeks to it; seekToTime then
     * leaves currentTime alone while sync stays on.
     */
    public void setSyncPlayback(boolean enable, boolean seek) {
        this.syncEnabled = enable;
        if (enable && seek) {
            currentTime = RecorderManager.getInstance().getPendingTime();
            seekToTime(currentTime);
        }
    }
}
