/*
 * Handles video engine player events for the LiteClip editor. Position ticks scroll the timeline,
 * stop edit-mode playback once it passes the transition end time, and flag playback that reaches
 * within 200 of the duration. Completion resets the play icons and leaves edit mode. Preparation
 * records the duration, passes it and the preview aspect ratio to the edit handler, sizes
 * timelines, writes progress text and starts thumbnail loading. Captured frames are saved with the
 * export configuration and then recycled.
 */
package com.pelvovik.activity.lite.activity;

import android.graphics.Bitmap;

import com.pelvovik.R;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.utils.Bitmap2DCIMHelper;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.PlayerControl;

class LiteClipPlayerListener extends PlayerControl.PlayerListener {

    private final LiteClipActivity liteActivity;

    public LiteClipPlayerListener(LiteClipActivity liteActivity) {
        this.liteActivity = liteActivity;
    }

    @Override
    public void onFrame(Bitmap bitmap) {
        new Bitmap2DCIMHelper().saveBitmap(liteActivity, bitmap, LiteClipActivity.getExportConfiguration(liteActivity));
        // The bitmap is recycled straight after saving, so it cannot be used again once this
        // returns.
        bitmap.recycle();
    }

    @Override
    public void onGetCurrentPosition(float second) {
        if (LiteClipActivity.getEditMenuFragment(liteActivity) != null) {
            LiteClipActivity.getEditMenuFragment(liteActivity).onVolumeChanged(second);
        }
        AnalyzerManager.getInstance().seekScroll(true);
        // The result is compared below with the transition end time and the duration, in the same
        // units as getCurrentPosition.
        int progress = Utils.floatToMillis(second);
        LiteClipActivity.scrollToPositionStatic(liteActivity, progress);
        // In edit mode, reaching the transition end pauses playback; if a transition is being
        // previewed, the player first jumps back to the start position and the flag is cleared.
        if (LiteClipActivity.isEditMode(liteActivity) && progress >= LiteClipActivity.getTransitionEndTime(liteActivity)) {
            if (LiteClipActivity.isTransitioning(liteActivity)) {
                LiteClipActivity.seekAndScrollStatic(liteActivity, LiteClipActivity.getStartPosition(liteActivity));
                LiteClipActivity.setTransitioning(liteActivity, false);
            }
            liteActivity.onVideoPause();
        }
        LiteClipActivity.getThumbNailLineGroup(liteActivity).startLoadPicture(1);
        // Either side of the end counts: with duration 10000, progress 9850 or 10150 both set
        // seek-pending.
        if (Math.abs(progress - LiteClipActivity.getDurationStatic(liteActivity)) < 200) {
            LiteClipActivity.setSeekPending(liteActivity, true);
        }
    }

    @Override
    public void onPlayerCompletion() {
        LiteClipActivity.getBinding(liteActivity).btnPlay.setImageResource(R.drawable.btn_edit_play);
        if (LiteClipActivity.isFullScreen(liteActivity)) {
            // In full screen, pending message 25 is dropped and the full-screen play icon is reset
            // too.
            LiteClipActivity.getMessageHandler(liteActivity).removeMessages(25);
            LiteClipActivity.getBinding(liteActivity).btnFullPlay.setImageResource(R.drawable.btn_edit_play);
        }
        if (LiteClipActivity.isEditMode(liteActivity)) {
            if (LiteClipActivity.isTransitioning(liteActivity)) {
                LiteClipActivity.seekAndScrollStatic(liteActivity, LiteClipActivity.getStartPosition(liteActivity));
                LiteClipActivity.setTransitioning(liteActivity, false);
            }
            // Completion always leaves edit mode, after any transition preview has been rewound.
            LiteClipActivity.applyEditMode(liteActivity, false);
        }
        LiteClipActivity.getPlayerViewModel(liteActivity).notifyCompletion();
    }

    @Override
    public boolean onPlayerError(int errorID, int extra) {
        liteActivity.dismiss2();
        // Returning true marks the error as handled; the loading dialog is closed either way.
        return true;
    }

    @Override
    public void onPlayerPrepared() {
        liteActivity.dismiss2();
        LiteClipActivity.setDurationStatic(liteActivity, Utils.floatToMillis(LiteClipActivity.getBinding(liteActivity).vvpVideo.getDuration()));
        float previewProportion = LiteClipActivity.getBinding(liteActivity).vvpVideo.getPreviewAspectRatio();
        // Auto-play is one-shot: the first prepare pushes the preview proportion and selects
        // thumbnail 0, then clears the flag so later prepares skip this.
        if (LiteClipActivity.isAutoPlay(liteActivity)) {
            LiteClipActivity.setAutoPlay(liteActivity, false);
            LiteClipActivity.getEditDataHandler(liteActivity).setProportion(previewProportion);
            LiteClipActivity.getThumbNailLineGroup(liteActivity).setIndex(0);
        }
        LiteClipActivity.setNeedsBuild(liteActivity, true);
        // Posted so the container size is read after layout has run.
        LiteClipActivity.getBinding(liteActivity).pflVideo.post(() -> CommonStyleUtils.setPreviewSize(LiteClipActivity.getBinding(liteActivity).linearContainer.getWidth(), LiteClipActivity.getBinding(liteActivity).linearContainer.getHeight()));
        LiteClipActivity.getEditDataHandler(liteActivity).setDuration(LiteClipActivity.getDurationStatic(liteActivity));
        // A pending seek at or past the end is cleared to -1 and replaced by a playing seek 50
        // before the end; with duration 8000 and seek 9000 the player goes to 7950. Positions of 0
        // or less are left alone.
        if (LiteClipActivity.getSeekPosition(liteActivity) > 0 && LiteClipActivity.getSeekPosition(liteActivity) >= LiteClipActivity.getDurationStatic(liteActivity)) {
            LiteClipActivity.setSeekPosition(liteActivity, -1);
            liteActivity.onSeekTo(LiteClipActivity.getDurationStatic(liteActivity) - 50, true);
        }
        LiteClipActivity.updateTimelineWidthsStatic(liteActivity, LiteClipActivity.getDurationStatic(liteActivity));
        String time = liteActivity.formatTime(liteActivity.getCurrentPosition());
        // Progress text reads "current/total", both formatted by formatTime.
        time += "/" + liteActivity.formatTime(LiteClipActivity.getDurationStatic(liteActivity));
        LiteClipActivity.getBinding(liteActivity).tvProgress.setText(time);
        LiteClipActivity.getThumbNailLineGroup(liteActivity).startLoadPicture(LiteClipActivity.getSceneListStatic(liteActivity));
        LiteClipActivity.getPlayerViewModel(liteActivity).notifyPrepared();
    }
}
