/*
 * Relays player events to an edit activity, reading and writing its public fields and static
 * accessors directly. When the player is prepared it enables export, stores the total duration in
 * milliseconds, labels the preview proportion and runs one-time face setup. Unless a timeline play
 * was pending with the menu showing, or the activity is locked, it then pushes the duration into
 * the edit data, fits the watermark, and refreshes time text and thumbnails. Position updates
 * forward the time and stop an effect preview at its end point. Error and completion callbacks
 * reset the play controls, and captured frames are saved and then recycled.
 */
package com.pelvovik.activity;

import android.graphics.Bitmap;

import com.pelvovik.R;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.utils.Bitmap2DCIMHelper;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.face.FaceHandler;
import com.alvaza.PlayerControl;

/**
 * Holds no state besides the activity it serves; every callback changes that shared activity.
 */
class EditPlayerListener extends PlayerControl.PlayerListener {
    public final AbstractEditActivity activity;

    public EditPlayerListener(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override // com.alvaza.PlayerControl.PlayerListener
    public void onPlayerPrepared() {
        this.activity.exportButton.setEnabled(true);
        // The player's float duration is converted to int milliseconds and stored; every later
        // step in this method reads this stored value.
        AbstractEditActivity.setTotalDuration(activity, Utils.floatToMillis(AbstractEditActivity.getVideoView(activity).getDuration()));
        AbstractEditActivity.getTotalDuration(this.activity);
        AbstractEditActivity.getVideoView(this.activity).getVideoWidth();
        AbstractEditActivity.getVideoView(this.activity).getVideoHeight();
        float previewAspectRatio = AbstractEditActivity.getVideoView(this.activity).getPreviewAspectRatio();
        EditMenuView menuView = this.activity.proportionMenuView;
        menuView.setText(activity.getString(AbstractEditActivity.getMediaEditHandler(activity).getProportionStringRes(previewAspectRatio)));
        // One-shot flag, cleared before use so later prepares keep whatever proportion is set; the
        // preview ratio is normalized before it is stored in the edit data.
        if (this.activity.autoProportion) {
            this.activity.autoProportion = false;
            float v = AbstractEditActivity.getMediaEditHandler(this.activity).normalizeProportion(previewAspectRatio);
            AbstractEditActivity.getEditDataHandler(this.activity).setProportion(v);
        }
        // Face setup runs only on the first prepare, sized from the preview container and the
        // video, and refreshes faces only once the activity reports it is loaded.
        if (this.activity.isFirstLoad) {
            this.activity.isFirstLoad = false;
            FaceHandler faceHandler = FaceHandler.getInstance();
            faceHandler.init(activity, AbstractEditActivity.getPreviewContainer(activity).getWidth(), AbstractEditActivity.getPreviewContainer(this.activity).getHeight(), AbstractEditActivity.getEditDataHandler(this.activity), AbstractEditActivity.getVirtualVideo(this.activity), AbstractEditActivity.getVideoView(this.activity).getVideoWidth(), AbstractEditActivity.getVideoView(this.activity).getVideoHeight());
            if (AbstractEditActivity.isLoaded(this.activity)) {
                AbstractEditActivity.callRefreshFace(this.activity);
            }
        }
        AbstractEditActivity.setTransitionActive(this.activity, true);
        // Posted so the container size is read after layout; a pending resume is applied only when
        // its time is positive.
        AbstractEditActivity.getPreviewLayout(this.activity).post(() -> {
            CommonStyleUtils.setPreviewSize(AbstractEditActivity.getPreviewContainer(this.activity).getWidth(), AbstractEditActivity.getPreviewContainer(this.activity).getHeight());

            if (this.activity.pendingResumeTime > 0) {
                AbstractEditActivity.applyPendingResume(this.activity);
            }
        });
        // resumePendingPlay clears isPlayingTimeline and schedules a play-state refresh even when
        // it returns false, so calling it changes state before the early return.
        if (resumePendingPlay() || this.activity.isLocked) {
            return;
        }
        AbstractEditActivity.getEditDataHandler(this.activity).setDuration(AbstractEditActivity.getTotalDuration(this.activity));
        // A seek at or past the end is pulled back 50 ms, e.g. total 10000 and seekPosition 12000
        // give onSeekTo(9950, true).
        if (this.activity.seekPosition > 0 && this.activity.seekPosition >= AbstractEditActivity.getTotalDuration(this.activity)) {
            this.activity.currentTime = -1;
            activity.onSeekTo(AbstractEditActivity.getTotalDuration(activity) - 50, true);
        }
        CollageInfo collageInfo = AbstractEditActivity.getEditDataHandler(this.activity).getWatermark();
        if (collageInfo != null) {
            // The watermark's media line is fitted to start at zero and end at the total duration
            // converted to seconds.
            collageInfo.fixMediaLine(0.0f, Utils.intMillisToSeconds(AbstractEditActivity.getTotalDuration(this.activity)));
            AbstractEditActivity.getVirtualVideo(this.activity).setWatermark(collageInfo.getMediaObject());
        }
        AbstractEditActivity.updateMaxTime(activity, AbstractEditActivity.getTotalDuration(activity));
        String timeText = this.activity.formatTime(this.activity.getCurrentPosition()) + "/" + this.activity.formatTime(AbstractEditActivity.getTotalDuration(this.activity));
        this.activity.progressText.setText(timeText);
        AbstractEditActivity.getThumbLineGroup(this.activity).startLoadPicture(AbstractEditActivity.getSceneList(this.activity));
        this.activity.playerViewModel.notifyPrepared();
        // pendingSeek is set true on every prepare that reaches this point, so dismiss2 is skipped
        // only while it is still false.
        if (!this.activity.isPlayingTimeline && this.activity.pendingSeek) {
            this.activity.dismiss2();
        }
        this.activity.pendingSeek = true;
        // While recording, playback is paused right after preparing.
        if (this.activity.isInRecording) {
            this.activity.onVideoPause();
        }
    }

    /**
     * Returns true only when a timeline play was pending and the menu was showing; the refresh
     * runs on a later pass of the container's message queue.
     */
    public final boolean resumePendingPlay() {
        if (!this.activity.isPlayingTimeline) {
            return false;
        }
        this.activity.isPlayingTimeline = false;
        boolean showMenu = this.activity.isShowingMenu;
        AbstractEditActivity.getPreviewContainer(this.activity).post(() -> {
            AbstractEditActivity.callRefreshPlayState(this.activity);
        });
        return showMenu;
    }

    @Override // com.alvaza.PlayerControl.PlayerListener
    public boolean onPlayerError(int what, int extra) {
        this.activity.exportButton.setEnabled(true);
        this.activity.dismiss2();
        // The codes are joined to the error string with no separator between them.
        this.activity.showMessage("code:" + what + "," + extra + this.activity.getString(R.string.preview_error));
        // Returns true in both branches; playErrorState is set only during a timeline play.
        if (!this.activity.isPlayingTimeline) {
            return true;
        }
        this.activity.playErrorState = true;
        return true;
    }

    @Override // com.alvaza.PlayerControl.PlayerListener
    public void onPlayerCompletion() {
        this.activity.onVideoPause();
        AbstractEditActivity.getPlayButton(this.activity).setImageResource(R.drawable.btn_edit_play);
        if (this.activity.fullScreenMode) {
            // Handler message 26 is removed only in full-screen mode, alongside resetting the
            // full-screen play button.
            AbstractEditActivity.getHandler(this.activity).removeMessages(26);
            AbstractEditActivity.getFullPlayButton(this.activity).setImageResource(R.drawable.btn_edit_play);
        }
        // Mirrors the end-of-effect step in onGetCurrentPosition: scroll back to the transition
        // start if a resume is pending, then clear the effect flag.
        if (AbstractEditActivity.getEffectActive(this.activity)) {
            if (this.activity.resumePending) {
                AbstractEditActivity.scrollToPosition(activity, AbstractEditActivity.getTransitionStartTime(activity));
                this.activity.resumePending = false;
            }
            AbstractEditActivity.setEffectActive(this.activity, false);
        }
        this.activity.playerViewModel.notifyCompletion();
    }

    @Override // com.alvaza.PlayerControl.PlayerListener
    public void onGetCurrentPosition(float currentPosition) {
        if (AbstractEditActivity.getEditMenuFragment(this.activity) != null) {
            AbstractEditActivity.getEditMenuFragment(this.activity).onGetPosition(Utils.floatToMillis(currentPosition));
        }
        AnalyzerManager.getInstance().seekScroll(true);
        int newTime = Utils.floatToMillis(currentPosition);

        AbstractEditActivity.callOnTimeChanged(this.activity, newTime);

        // dataLevel acts as the effect preview's end point; playback pauses once the time reaches
        // it.
        if (AbstractEditActivity.getEffectActive(this.activity) && newTime >= this.activity.dataLevel) {
            this.activity.onVideoPause();
            if (this.activity.resumePending) {
                AbstractEditActivity.scrollToPosition(activity, AbstractEditActivity.getTransitionStartTime(activity));
                this.activity.resumePending = false;
            }
            AbstractEditActivity.setEffectActive(this.activity, false);
        }

        AbstractEditActivity.getThumbLineGroup(this.activity).startLoadPicture(1);

        // Near the end counts in both directions, e.g. total 10000 and newTime 9850 give a
        // difference of 150, under 200, so syncRequired is set.
        if (Math.abs(newTime - AbstractEditActivity.getTotalDuration(this.activity)) < 200) {
            this.activity.syncRequired = true;
        }

    }

    @Override // com.alvaza.PlayerControl.PlayerListener
    public void onFrame(Bitmap bmp) {
        // A new helper is made for each frame; the bitmap is recycled after saving, so it must not
        // be used once this callback returns.
        Bitmap2DCIMHelper bitmap2DCIMHelper = new Bitmap2DCIMHelper();
        bitmap2DCIMHelper.saveBitmap(activity, bmp, activity.exportConfig);
        bmp.recycle();
    }
}
