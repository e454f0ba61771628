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
import com.dalrivio.camera.api.SdkEntry;

/**
 * Player callbacks for the edit preview. They keep durations, timeline, thumbnails and pending
 * seek or pause requests in step with the player.
 */
class AbstractEditActivity$13 extends PlayerControl.PlayerListener {
    public final AbstractEditActivity this$0;

    public AbstractEditActivity$13(AbstractEditActivity abstractEditActivity) {
        this.this$0 = abstractEditActivity;
    }

    @Override // com.alvaza.PlayerControl.PlayerListener
    public void onPlayerPrepared() {
        SdkEntry.i(AbstractEditActivity.getVideoView(this.this$0).getDuration());
        AbstractEditActivity.getExportButton(this.this$0).setEnabled(true);
        AbstractEditActivity abstractEditActivity = this.this$0;
        // The player reports seconds; the activity stores milliseconds.
        AbstractEditActivity.setTotalDuration(abstractEditActivity, Utils.floatToMillis(AbstractEditActivity.getVideoView(abstractEditActivity).getDuration()));
        String str = this.this$0.pendingPath;
        AbstractEditActivity.isScrolling(this.this$0);
        AbstractEditActivity.getTotalDuration(this.this$0);
        AbstractEditActivity.getVideoView(this.this$0).getVideoWidth();
        AbstractEditActivity.getVideoView(this.this$0).getVideoHeight();
        float previewAspectRatio = AbstractEditActivity.getVideoView(this.this$0).getPreviewAspectRatio();
        EditMenuView menuView = AbstractEditActivity.getEditMenuView(this.this$0);
        AbstractEditActivity abstractEditActivity2 = this.this$0;
        menuView.setText(abstractEditActivity2.getString(AbstractEditActivity.getAspectRatioHelper(abstractEditActivity2).getProportionTextRes(previewAspectRatio)));
        // The proportion flag is one-shot: it is cleared before the proportion is applied.
        if (AbstractEditActivity.isProportionAspect(this.this$0)) {
            AbstractEditActivity.setProportionAspect(this.this$0, false);
            float v = AbstractEditActivity.getAspectRatioHelper(this.this$0).getProportion(previewAspectRatio);
            AbstractEditActivity.getEditDataHandler(this.this$0).setProportion(v);
        }
        // The scrolling flag is consumed here, so face setup runs once per set, using the view and
        // video sizes.
        if (AbstractEditActivity.isScrolling(this.this$0)) {
            AbstractEditActivity.setScrolling(this.this$0, false);
            FaceHandler faceHandler = FaceHandler.getInstance();
            AbstractEditActivity abstractEditActivity3 = this.this$0;
            faceHandler.init(abstractEditActivity3, AbstractEditActivity.getPlayerView(abstractEditActivity3).getWidth(), AbstractEditActivity.getPlayerView(this.this$0).getHeight(), AbstractEditActivity.getEditDataHandler(this.this$0), AbstractEditActivity.getVirtualVideo(this.this$0), AbstractEditActivity.getVideoView(this.this$0).getVideoWidth(), AbstractEditActivity.getVideoView(this.this$0).getVideoHeight());
            if (AbstractEditActivity.isInitialized(this.this$0)) {
                AbstractEditActivity.getTimelineController(this.this$0).refreshFace();
            }
        }
        AbstractEditActivity.setTransitionActive(this.this$0, true);
        // Posted so the sizes and pending resume are handled after the current message.
        AbstractEditActivity.getPreviewLayout(this.this$0).post(() -> {
            CommonStyleUtils.setPreviewSize(AbstractEditActivity.getPlayerView(this.this$0).getWidth(), AbstractEditActivity.getPlayerView(this.this$0).getHeight());

            if (AbstractEditActivity.getPendingResumeTime(this.this$0) > 0) {
                AbstractEditActivity.applyPendingResume(this.this$0);
            }
        });
        // The rest of the setup is skipped while the activity is locked, or when a pending
        // timeline play resumes with the menu visible.
        if (resumePendingPlay() || AbstractEditActivity.isLocked(this.this$0)) {
            return;
        }
        AbstractEditActivity.getEditDataHandler(this.this$0).setDuration(AbstractEditActivity.getTotalDuration(this.this$0));
        // A pending seek at or past the end is clamped to 50 before the end: total 10000 gives a
        // seek to 9950.
        if (AbstractEditActivity.getPendingSeekTarget(this.this$0) > 0 && AbstractEditActivity.getPendingSeekTarget(this.this$0) >= AbstractEditActivity.getTotalDuration(this.this$0)) {
            AbstractEditActivity.setCurrentTime(this.this$0, -1);
            AbstractEditActivity abstractEditActivity4 = this.this$0;
            abstractEditActivity4.onSeekTo(AbstractEditActivity.getTotalDuration(abstractEditActivity4) - 50, true);
        }
        CollageInfo collageInfo = AbstractEditActivity.getEditDataHandler(this.this$0).getCollageInfo();
        if (collageInfo != null) {
            // The collage spans the whole video, from 0 to the total converted to seconds.
            collageInfo.fixMediaLine(0.0f, Utils.intMillisToSeconds(AbstractEditActivity.getTotalDuration(this.this$0)));
            AbstractEditActivity.getVirtualVideo(this.this$0).setWatermark(collageInfo.getMediaObject());
        }
        AbstractEditActivity abstractEditActivity5 = this.this$0;
        AbstractEditActivity.refreshTimeline(abstractEditActivity5, AbstractEditActivity.getTotalDuration(abstractEditActivity5));
        String str2 = this.this$0.formatTime(this.this$0.getCurrentPosition()) + "/" + this.this$0.formatTime(AbstractEditActivity.getTotalDuration(this.this$0));
        AbstractEditActivity.getProgressText(this.this$0).setText(str2);
        AbstractEditActivity.getThumbLineGroup(this.this$0).startLoadPicture(AbstractEditActivity.getSceneList(this.this$0));
        AbstractEditActivity.getPlayerViewModel(this.this$0).onPrepared();
        // The pending-seek flag is false before the first pass and set just below, so only later
        // prepares can dismiss here.
        if (!AbstractEditActivity.isPlayingTimeline(this.this$0) && AbstractEditActivity.isPendingSeek(this.this$0)) {
            this.this$0.dismiss2();
        }
        AbstractEditActivity.setPendingSeek(this.this$0, true);
        if (AbstractEditActivity.isInRecording(this.this$0)) {
            AbstractEditActivity.pauseEditing(this.this$0);
        }
    }

    /**
     * Returns false when no timeline play is pending. Otherwise it clears that flag, posts the
     * play-state restore and returns whether the menu is visible.
     */
    public final boolean resumePendingPlay() {
        if (!AbstractEditActivity.isPlayingTimeline(this.this$0)) {
            return false;
        }
        AbstractEditActivity.setPlayingTimeline(this.this$0, false);
        boolean showMenu = AbstractEditActivity.isMenuVisible(this.this$0);
        AbstractEditActivity.getPlayerView(this.this$0).post(() -> {
            AbstractEditActivity.restorePlayState(this.this$0);
        });
        return showMenu;
    }

    @Override // com.alvaza.PlayerControl.PlayerListener
    public boolean onPlayerError(int what, int extra) {
        AbstractEditActivity.getExportButton(this.this$0).setEnabled(true);
        this.this$0.dismiss2();
        this.this$0.showError("code:" + what + "," + extra + this.this$0.getString(R.string.preview_error));
        if (!AbstractEditActivity.isPlayingTimeline(this.this$0)) {
            return true;
        }
        AbstractEditActivity.setPlayErrorState(this.this$0, true);
        return true;
    }

    @Override // com.alvaza.PlayerControl.PlayerListener
    public void onPlayerCompletion() {
        AbstractEditActivity.getTimelineController(this.this$0).onPlayerCompletion();
        AbstractEditActivity.getPlayButton(this.this$0).setImageResource(R.drawable.btn_edit_play);
        if (AbstractEditActivity.isPlayHintShown(this.this$0)) {
            AbstractEditActivity.getHandler(this.this$0).removeMessages(26);
            AbstractEditActivity.getPauseButton(this.this$0).setImageResource(R.drawable.btn_edit_play);
        }
        // A pause request that ends in completion still scrolls back to the transition start if
        // one is pending.
        if (AbstractEditActivity.isPauseRequested(this.this$0)) {
            if (AbstractEditActivity.isResumePending(this.this$0)) {
                AbstractEditActivity abstractEditActivity = this.this$0;
                AbstractEditActivity.scrollToPosition(abstractEditActivity, AbstractEditActivity.getTransitionStartTime(abstractEditActivity));
                AbstractEditActivity.setResumePending(this.this$0, false);
            }
            AbstractEditActivity.setPlaybackActive(this.this$0, false);
        }
        AbstractEditActivity.getPlayerViewModel(this.this$0).onCompletion();
    }

    @Override // com.alvaza.PlayerControl.PlayerListener
    public void onGetCurrentPosition(float currentPosition) {
        if (AbstractEditActivity.getEditMenuFragment(this.this$0) != null) {
            AbstractEditActivity.getEditMenuFragment(this.this$0).onPositionChanged(currentPosition);
        }
        AnalyzerManager.getInstance().seekScroll(true);
        int newTime = Utils.floatToMillis(currentPosition);

        AbstractEditActivity.updatePlaybackPosition(this.this$0, newTime);

        // Pauses once the position reaches the requested pause time, then scrolls back if that is
        // pending.
        if (AbstractEditActivity.isPauseRequested(this.this$0) && newTime >= AbstractEditActivity.getPauseRequestTime(this.this$0)) {
            this.this$0.onVideoPause();
            if (AbstractEditActivity.isResumePending(this.this$0)) {
                AbstractEditActivity abstractEditActivity = this.this$0;
                AbstractEditActivity.scrollToPosition(abstractEditActivity, AbstractEditActivity.getTransitionStartTime(abstractEditActivity));
                AbstractEditActivity.setResumePending(this.this$0, false);
            }
        }

        AbstractEditActivity.getThumbLineGroup(this.this$0).startLoadPicture(1);

        // Within 200 of the end a sync is flagged: total 10000 and position 9850 qualify.
        if (Math.abs(newTime - AbstractEditActivity.getTotalDuration(this.this$0)) < 200) {
            AbstractEditActivity.setSyncRequired(this.this$0, true);
        }

    }

    @Override // com.alvaza.PlayerControl.PlayerListener
    public void onFrame(Bitmap bmp) {
        Bitmap2DCIMHelper bitmap2DCIMHelper = new Bitmap2DCIMHelper();
        AbstractEditActivity abstractEditActivity = this.this$0;
        bitmap2DCIMHelper.save(abstractEditActivity, bmp, AbstractEditActivity.getExportConfiguration(abstractEditActivity));
        // The bitmap is recycled after saving and must not be used afterwards.
        bmp.recycle();
    }
}
