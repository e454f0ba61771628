package com.pelvovik.demo.slowmotion;

import android.os.Handler;

import com.pelvovik.utils.Utils;
import com.alvaza.PlayerControl;

/**
 * Keeps the trim bar and the slow bar in step with playback, and loops playback within the trim
 * range.
 */
class SlowMotionEditActivity$2 extends PlayerControl.PlayerListener {
    public final SlowMotionEditActivity activity;

    public SlowMotionEditActivity$2(SlowMotionEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerCompletion() {
        // At the end of playback, jumps back to the trim start.
        SlowMotionEditActivity.resetPosition(this.activity, SlowMotionEditActivity.getTrimSeekBar(this.activity).getSelectedMinValue());
    }

    @Override
    public void onPlayerPrepared() {
        // After a rebuild the player sits at 0. 50 ms later it is sought to the trim bar's
        // progress, mapped through the speed curve.
        new Handler().postDelayed(() -> {
            int position = SlowMotionEditActivity.getTrimSeekBar(this.activity).getProgress();
            float currentProgress = SlowMotionEditActivity.getMediaObject(this.activity).getMediaCurvePlayTime(Utils.intMillisToSeconds(position));
            SlowMotionEditActivity.seekToCurvePosition(this.activity, currentProgress);
        }, 50L);
    }

    @Override
    public void onGetCurrentPosition(float currentTime) {
        int curMillisPlayTime = Utils.floatToMillis(SlowMotionEditActivity.getMediaObject(this.activity).getCurrentPosition());
        int curMinValue = SlowMotionEditActivity.getTrimSeekBar(this.activity).getSelectedMinValue();
        int curMaxValue = SlowMotionEditActivity.getTrimSeekBar(this.activity).getSelectedMaxValue();
        SlowMotionEditActivity.getTrimSeekBar(this.activity).setProgress(curMillisPlayTime);
        // Past the trim end, playback loops to the trim start. A position before the trim start is
        // reset there too.
        if (curMillisPlayTime >= curMaxValue) {
            SlowMotionEditActivity.resetPosition(this.activity, curMinValue);
        } else {
            int offset = curMillisPlayTime - curMinValue;
            if (offset >= 0) {
                // Only the single item returned by getItem drives the progress marker.
                SlowAdjustView.Item item = SlowMotionEditActivity.getSlowAdjustView(this.activity).getItem();
                int curSlowStart = item.min;
                int curSlowEnd = item.max;
                float duration = (float)SlowMotionEditActivity.getSlowAdjustView(this.activity).getDuration();
                // Maps the offset into the trim onto the slow bar in three pieces: before, inside
                // and after the segment. With a segment of 2000 to 8000 out of 10000 and a trim of
                // 0 to 10000, an offset of 5000 gives 0.2 + 0.6 × 3000 / 6000 = 0.5.
                float slowStart = (float)curSlowStart * 1.0F / duration;
                float slowEnd = (float)curSlowEnd * 1.0F / duration;
                float totalDuration = (float)(curMaxValue - curMinValue);
                float slowStartTime = slowStart * totalDuration;
                float slowEndTime = slowEnd * totalDuration;
                float progressFactor;
                if ((float)offset <= slowStartTime) {
                    progressFactor = slowStartTime > 0.0F ? (float)offset * 1.0F / slowStartTime * slowStart : slowStart;
                } else if ((float)offset > slowStartTime && (float)offset < slowEndTime) {
                    progressFactor = slowStart + (slowEnd - slowStart) * 1.0F * ((float)offset - slowStartTime) / (slowEndTime - slowStartTime);
                } else {
                    progressFactor = slowEnd + (1.0F - slowEnd) * 1.0F * ((float)offset - slowEndTime) / (totalDuration - slowEndTime);
                }

                SlowMotionEditActivity.getSlowAdjustView(this.activity).setProgressFactor(progressFactor);
            } else {
                SlowMotionEditActivity.resetPosition(this.activity, curMinValue);
            }

        }
    }
}
