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
        this.this$0.exportButton.setEnabled(true);
        AbstractEditActivity abstractEditActivity = this.this$0;
        // The player reports seconds; the activity stores milliseconds.
        AbstractEditActivity.setTotalDuration(abstractEditActivity, Utils.floatToMillis(AbstractEditActivity.getVideoView(abstractEditActivity).getDuration()));
        AbstractEditActivity.getTotalDuration(this.this$0);
        AbstractEditActivity.getVideoView(this.this$0).getVideoWidth();
        AbstractEditActivity.getVideoView(this.this$0).getVideoHeight();
        float previewAspectRatio = AbstractEditActivity.getVideoView(this.this$0).getPreviewAspectRatio();
        EditMenuView menuView = this.this$0.proportionMenuView;
        AbstractEditActivity abstractEditActivity2 = this.this$0;
        menuView.setText(abstractEditActivity2.getString(AbstractEditActivity.getMediaEditHandler(abstractEditActivity2).getProportionStringRes(previewAspectRatio)));
        // The proportion flag is one-shot: it is cleared before the proportion is applied.
        if (this.this$0.autoProportion) {
            this.this$0.autoProportion = false;
            float v = AbstractEditActivity.getMediaEditHandler(this.this$0).normalizeProportion(previewAspectRatio);
            AbstractEditActivity.getEditDataHandler(this.this$0).setProportion(v);
        }
        // The scrolling flag is consumed here, so face setup runs once per set, using the view and
        // video sizes.
        if (this.this$0.isFirstLoad) {
            this.this$0.isFirstLoad = false;
            FaceHandler faceHandler = FaceHandler.getInstance();
            AbstractEditActivity abstractEditActivity3 = this.this$0;
            faceHandler.init(abstractEditActivity3, AbstractEditActivity.getPreviewContainer(abstractEditActivity3).getWidth(), AbstractEditActivity.getPreviewContainer(this.this$0).getHeight(), AbstractEditActivity.getEditDataHandler(this.this$0), AbstractEditActivity.getVirtualVideo(this.this$0), AbstractEditActivity.getVideoView(this.this$0).getVideoWidth(), AbstractEditActivity.getVideoView(this.this$0).getVideoHeight());
            if (AbstractEditActivity.isLoaded(this.this$0)) {
                AbstractEditActivity.callRefreshFace(this.this$0);
            }
        }
        AbstractEditActivity.setTransitionActive(this.this$0, true);
        // Posted so the sizes and pending resume are handled after the current message.
        AbstractEditActivity.getPreviewLayout(this.this$0).post(() -> {
            CommonStyleUtils.setPreviewSize(AbstractEditActivity.getPreviewContainer(this.this$0).getWidth(), AbstractEditActivity.getPreviewContainer(this.this$0).getHeight());

            if (this.this$0.pendingResumeTime > 0) {
                AbstractEditActivity.applyPendingResume(this.this$0);
            }
        });
        // The rest of the setup is skipped while the activity is locked, or when a pending
        // timeline play resumes with the menu visible.
        if (resumePendingPlay() || this.this$0.isLocked) {
            return;
        }
        AbstractEditActivity.getEditDataHandler(this.this$0).setDuration(AbstractEditActivity.getTotalDuration(this.this$0));
        // A pending seek at or past the end is clamped to 50 before the end: total 10000 gives a
        // seek to 9950.
        if (this.this$0.seekPosition > 0 && this.this$0.seekPosition >= AbstractEditActivity.getTotalDuration(this.this$0)) {
            this.this$0.currentTime = -1;
            AbstractEditActivity abstractEditActivity4 = this.this$0;
            abstractEditActivity4.onSeekTo(AbstractEditActivity.getTotalDuration(abstractEditActivity4) - 50, true);
        }
        CollageInfo collageInfo = AbstractEditActivity.getEditDataHandler(this.this$0).getWatermark();
        if (collageInfo != null) {
            // The collage spans the whole video, from 0 to the total converted to seconds.
            collageInfo.fixMediaLine(0.0f, Utils.intMillisToSeconds(AbstractEditActivity.getTotalDuration(this.this$0)));
            AbstractEditActivity.getVirtualVideo(this.this$0).setWatermark(collageInfo.getMediaObject());
        }
        AbstractEditActivity abstractEditActivity5 = this.this$0;
        AbstractEditActivity.updateMaxTime(abstractEditActivity5, AbstractEditActivity.getTotalDuration(abstractEditActivity5));
        String str2 = this.this$0.formatTime(this.this$0.getCurrentPosition()) + "/" + this.this$0.formatTime(AbstractEditActivity.getTotalDuration(this.this$0));
        this.this$0.progressText.setText(str2);
        AbstractEditActivity.getThumbLineGroup(this.this$0).startLoadPicture(AbstractEditActivity.getSceneList(this.this$0));
        this.this$0.playerViewModel.notifyPrepared();
        // The pending-seek flag is false before the first pass and set just below, so only later
        // prepares can dismiss here.
        if (!this.this$0.isPlayingTimeline && this.this$0.pendingSeek) {
            this.this$0.dismiss2();
        }
        this.this$0.pendingSeek = true;
        if (this.this$0.isInRecording) {
            this.this$0.onVideoPause();
        }
    }

    /**
     * Returns false when no timeline play is pending. Otherwise it clears that flag, posts the
     * play-state restore and returns whether the menu is visible.
     */
    public final boolean resumePendingPlay() {
        if (!this.this$0.isPlayingTimeline) {
            return false;
        }
        this.this$0.isPlayingTimeline = false;
        boolean showMenu = this.this$0.isShowingMenu;
        AbstractEditActivity.getPreviewContainer(this.this$0).post(() -> {
            AbstractEditActivity.callRefreshPlayState(this.this$0);
        });
        return showMenu;
    }

    @Override // com.alvaza.PlayerControl.PlayerListener
    public boolean onPlayerError(int what, int extra) {
        this.this$0.exportButton.setEnabled(true);
        this.this$0.dismiss2();
        this.this$0.showMessage("code:" + what + "," + extra + this.this$0.getString(R.string.preview_error));
        if (!this.this$0.isPlayingTimeline) {
            return true;
        }
        this.this$0.playErrorState = true;
        return true;
    }

    @Override // com.alvaza.PlayerControl.PlayerListener
    public void onPlayerCompletion() {
        this.this$0.onVideoPause();
        AbstractEditActivity.getPlayButton(this.this$0).setImageResource(R.drawable.btn_edit_play);
        if (this.this$0.fullScreenMode) {
            AbstractEditActivity.getHandler(this.this$0).removeMessages(26);
            AbstractEditActivity.getFullPlayButton(this.this$0).setImageResource(R.drawable.btn_edit_play);
        }
        // A pause request that ends in completion still scrolls back to the transition start if
        // one is pending.
        if (AbstractEditActivity.getEffectActive(this.this$0)) {
            if (this.this$0.resumePending) {
                AbstractEditActivity abstractEditActivity = this.this$0;
                AbstractEditActivity.scrollToPosition(abstractEditActivity, AbstractEditActivity.getTransitionStartTime(abstractEditActivity));
                this.this$0.resumePending = false;
            }
            AbstractEditActivity.setEffectActive(this.this$0, false);
        }
        this.this$0.playerViewModel.notifyCompletion();
    }

    @Override // com.alvaza.PlayerControl.PlayerListener
    public void onGetCurrentPosition(float currentPosition) {
        if (AbstractEditActivity.getEditMenuFragment(this.this$0) != null) {
            AbstractEditActivity.getEditMenuFragment(this.this$0).onGetPosition(Utils.floatToMillis(currentPosition));
        }
        AnalyzerManager.getInstance().seekScroll(true);
        int newTime = Utils.floatToMillis(currentPosition);

        AbstractEditActivity.callOnTimeChanged(this.this$0, newTime);

        // Pauses once the position reaches the requested pause time, then scrolls back if that is
        // pending.
        if (AbstractEditActivity.getEffectActive(this.this$0) && newTime >= this.this$0.dataLevel) {
            this.this$0.onVideoPause();
            if (this.this$0.resumePending) {
                AbstractEditActivity abstractEditActivity = this.this$0;
                AbstractEditActivity.scrollToPosition(abstractEditActivity, AbstractEditActivity.getTransitionStartTime(abstractEditActivity));
                this.this$0.resumePending = false;
            }
            AbstractEditActivity.setEffectActive(this.this$0, false);
        }

        AbstractEditActivity.getThumbLineGroup(this.this$0).startLoadPicture(1);

        // Within 200 of the end a sync is flagged: total 10000 and position 9850 qualify.
        if (Math.abs(newTime - AbstractEditActivity.getTotalDuration(this.this$0)) < 200) {
            this.this$0.syncRequired = true;
        }

    }

    @Override // com.alvaza.PlayerControl.PlayerListener
    public void onFrame(Bitmap bmp) {
        Bitmap2DCIMHelper bitmap2DCIMHelper = new Bitmap2DCIMHelper();
        AbstractEditActivity abstractEditActivity = this.this$0;
        bitmap2DCIMHelper.saveBitmap(abstractEditActivity, bmp, abstractEditActivity.exportConfig);
        // The bitmap is recycled after saving and must not be used afterwards.
        bmp.recycle();
    }
}
