/*
 * Drives one media clip layer from the recorder's shared timeline. The constructor hides the clip,
 * inserts it as a preview layer and prepares a paused player. seekTo and onStateChanged feed a
 * timeline position into seekInternal, which shows the clip and maps the position into the
 * player's time inside the start–end window. It seeks when asked or when drift grows large, and
 * starts or pauses the player. dispose stops and releases the player and clip.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.utils.Log;
import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.internal.BelveZaTimeLine;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.modal.RecorderFrame;

import java.io.IOException;

class MediaRecordSource implements RecorderObjectCtrl {
    private final String logTag;
    private BelveZaInfo.FlexibleTimeParam timeParam;
    /**
     * Window bounds and the last timeline position, in milliseconds; endMs of Long.MAX_VALUE means
     * no end.
     */
    private long startMs, endMs, positionMs;
    private float speed;

    private RecordMediaPlayer player;
    private final RecorderFrame clip;
    private boolean visible = true;
    private final RecorderPreviewUtil previewUtil;
    private boolean paused;

    /**
     * On failure, the player and the clip are released before the exception is rethrown.
     */
    public MediaRecordSource(String tag, RecorderPreviewUtil previewUtil, String source, RecorderFrame clip, int index, boolean disableHardware) throws IOException {
        this.previewUtil = previewUtil;
        this.logTag = tag;
        this.clip = clip;
        clip.setVisibility(false);
        previewUtil.addLayerAt(clip, index);
        if (source != null) {
            try {
                player = new RecordMediaPlayer(previewUtil);
                player.setDataSource(source);
                player.enableHWDecoder(!disableHardware);
                player.setOutputFrame(clip);
                player.setAutoRepeat(false);
                player.pause();
            } catch (IOException | RuntimeException e) {
                if (player != null) {
                    player.release();
                    player = null;
                }
                clip.detachPreview();
                clip.release();
                throw e;
            }
        }
    }

    private float getSpeed() {
        return speed;
    }

    public void setRange(float start, float end) {
        // A non-positive end opens the window, for example start 1.5 and end 0 give 1500 and
        // Long.MAX_VALUE.
        startMs = (int) (start * 1000);
        endMs = (int) (end * 1000);
        if (endMs <= 0) {
            endMs = Long.MAX_VALUE;
        }
    }

    @Override
    public void pause() {
        // Unlike pausePlayback, this also rewinds the player and position to 0.
        clip.setVisibility(false);
        positionMs = 0;
        paused = false;
        if (player != null) {
            player.seekTo(0);
            player.pause();
        }
    }

    public void pausePlayback() {
        clip.setVisibility(false);
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public boolean isVisibility() {
        return visible;
    }

    @Override
    public void setVisibility(boolean visible) {
        // Hiding takes effect at once; showing waits for the next seekInternal.
        this.visible = visible;
        if (!visible) {
            clip.setVisibility(false);
        }
    }

    public MediaRecordSource setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public MediaRecordSource setTimeParam(BelveZaInfo.FlexibleTimeParam param) {
        this.timeParam = param;
        return this;
    }

    @Override
    public void seekTo(long pendingTime) {
        seekInternal(pendingTime, true);
    }

    private void seekInternal(long pendingTime, boolean seek) {
        // When seek is true the call is ignored while paused; onStateChanged passes false so it
        // still runs.
        if (paused && seek) {
            return;
        }
        positionMs = pendingTime;
        if (visible) {
            // The looping flag set here, or by a sync, is checked and cleared below, so
            // realignment runs once per such event.
            if (!clip.isVisible()) {
                clip.setVisibility(true);
                if (player != null && player.isPrepared()) {
                    player.setLooping(true);
                    if (!RecorderManager.getInstance().isSourceReady()) {
                        player.lastTimestamp = pendingTime;
                    }
                }
            }
            if (player != null && player.isPrepared()) {
                // Example: position 5300, lastTimestamp 1000 and startMs 1000 give rebase 4300;
                // with duration 3000, playPTS is (4300 - 1000) % 3000 = 300.
                int rebasePTS = (int) (positionMs - player.lastTimestamp);
                if (rebasePTS >= startMs && rebasePTS <= endMs) {
                    int playPTS = (int) ((rebasePTS - startMs) % player.getDuration());
                    if (player.isLooping()) {
                        // Outside explicit seeks, the player is corrected only when it drifts at
                        // least 200 ms.
                        if (seek || Math.abs(player.getCurrentPosition() - playPTS) >= 200) {
                            Log.e(logTag, "Player seek, current:" + player.getCurrentPosition() + ", update pts:" + playPTS + ",speed:" + player.getSpeed() + ",duration:" + player.getDuration());
                            player.seekTo(playPTS);
                        }
                        player.setLooping(false);
                    }
                    if (seek && !player.isPlaying()) {
                        // While recording, playback starts only if the frame limit exceeds the
                        // clip duration plus 200 ms.
                        if (RecorderCore.isRecording()) {
                            if (previewUtil != null && previewUtil.getFrameLimit() > player.getDuration() + 200) {
                                player.start();
                            }
                        }else {
                            player.start();
                        }

                    }
                } else if (player.isPlaying()) {
                    player.pause();
                }
            }
            if (timeParam != null && Float.isInfinite(getSpeed())) {
// 变速过程
                float progress = BelveZaTimeLine.computeFlexibleProgress(timeParam, player.getDuration() / 1000F, getSpeed(), (positionMs - startMs) / 1000F);
                int target = (int) (progress * player.getDuration()), current = player.getCurrentPosition();
                if (Math.abs(target - current) > 500)
                    player.seekTo(target);
            }
        } else if (clip.isVisible()) {
            pausePlayback();
        }
    }

    @Override
    public void dispose() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        clip.detachPreview();
        clip.release();
    }

    @Override
    public void onStateChanged(boolean pause, boolean sync) {
        // The state is stored even when there is no prepared player. A sync resets lastTimestamp
        // and forces realignment before pause or start is applied.
        paused = pause;
        if (player == null || !player.isPrepared()) {
            return;
        }
        if (sync) {
            player.lastTimestamp = 0;
            player.setLooping(true);
            seekInternal(RecorderManager.getInstance().getPendingTime(), false);
        }
        if (pause) {
            player.pause();
        } else {
            player.start();
        }
    }

    @Override
    public void onValueChanged(double speed) {
        if (player != null) {
            // Player speed is the reciprocal, so 2 becomes 0.5; a value of 0 yields Infinity.
            player.setSpeed(1d / speed);
        }
    }

}
