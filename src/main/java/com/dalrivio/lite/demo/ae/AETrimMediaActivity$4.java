package com.dalrivio.lite.demo.ae;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.alvaza.PlayerControl;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.lite.R;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;

/**
 * Player callbacks for the preview. They keep playback looping inside the trim window and set up
 * the crop each time a build is prepared.
 */
class AETrimMediaActivity$4 extends PlayerControl.PlayerListener {
    public boolean resizeOnPrepare = true;
    public final AETrimMediaActivity activity;

    public AETrimMediaActivity$4(AETrimMediaActivity autoCompositionActivity) {
        this.activity = autoCompositionActivity;
    }

    public void onGetCurrentPosition(float Position) {
        int msec = Utils.s2ms(Position);
        // Position is in seconds. A 50 ms tolerance lets a seek that lands slightly before the
        // start stand: with nStart 2.0 s, playback is sent back only below 1950 ms.
        if (msec < Utils.s2ms(AETrimMediaActivity.getTrimInfo(this.activity).nStart) - 50) {
            AETrimMediaActivity.getVideoView(this.activity).seekTo(AETrimMediaActivity.getTrimInfo(this.activity).nStart);
        }
        // Passing nEnd loops back to the start of the window instead of playing on.
        if (msec > Utils.s2ms(AETrimMediaActivity.getTrimInfo(this.activity).nEnd)) {
            AETrimMediaActivity.getVideoView(this.activity).seekTo(AETrimMediaActivity.getTrimInfo(this.activity).nStart);
        }
        AETrimMediaActivity.getTrimFixedView(this.activity).setProgress(msec);
    }

    public void onPlayerCompletion() {
        // Completion seeks to nStart, the window start in playback time, as the position checks do.
        AETrimMediaActivity.getVideoView(this.activity).seekTo(AETrimMediaActivity.getTrimInfo(this.activity).nStart);
        AETrimMediaActivity.getPlayStateImage(this.activity).setImageResource(R.drawable.veliteuisdk_btn_play);
        AETrimMediaActivity.getPlayStateImage(this.activity).setVisibility(View.VISIBLE);
    }

    public boolean onPlayerError(int arg1, int arg2) {
        SysAlertDialog.cancelLoadingDialog();
        AETrimMediaActivity.showError(this.activity, R.string.veliteuisdk_preview_error);
        return false;
    }

    /**
     * This runs after every build, including those after rotate, flip and reset.
     */
    public void onPlayerPrepared() {
        AETrimMediaActivity.forwardPreviewAspect(this.activity, AETrimMediaActivity.getVideoView(this.activity).getVideoWidth(), AETrimMediaActivity.getVideoView(this.activity).getVideoHeight());
        if (AETrimMediaActivity.getTrimInfo(this.activity) != null) {
            AETrimMediaActivity.forwardTimeLabels(this.activity, Utils.s2ms(AETrimMediaActivity.getTrimInfo(this.activity).nStart), Utils.s2ms(AETrimMediaActivity.getTrimInfo(this.activity).nEnd));
        }
        if (!AETrimMediaActivity.isCropLocked(this.activity)) {
            RectF originRF;
            // At 90 or 270 degrees width and height are swapped, so the bounds and crop match the
            // displayed frame.
            if (AETrimMediaActivity.getTrimMedia(this.activity).checkIsLandRotate()) {
                originRF = new RectF(0.0f, 0.0f, (float) AETrimMediaActivity.getTrimMedia(this.activity).getHeight(), (float) AETrimMediaActivity.getTrimMedia(this.activity).getWidth());
            } else {
                originRF = new RectF(0.0f, 0.0f, (float) AETrimMediaActivity.getTrimMedia(this.activity).getWidth(), (float) AETrimMediaActivity.getTrimMedia(this.activity).getHeight());
            }
            Rect rect = new Rect();
            if (AETrimMediaActivity.getTrimMedia(this.activity).checkIsLandRotate()) {
                MiscUtils.fixClipRect(AETrimMediaActivity.getCropAspectRatio(this.activity), AETrimMediaActivity.getTrimMedia(this.activity).getHeight(), AETrimMediaActivity.getTrimMedia(this.activity).getWidth(), rect);
            } else {
                MiscUtils.fixClipRect(AETrimMediaActivity.getCropAspectRatio(this.activity), AETrimMediaActivity.getTrimMedia(this.activity).getWidth(), AETrimMediaActivity.getTrimMedia(this.activity).getHeight(), rect);
            }
            AETrimMediaActivity.setCropRect(this.activity, new RectF(rect));
            final RectF originRF2 = originRF;
            // The crop view is set up 300 ms later, and the loading dialog closes only then.
            AETrimMediaActivity.getHandler(this.activity).postDelayed(new Runnable() {
                public void run() {
                    AETrimMediaActivity.getCropView(AETrimMediaActivity$4.this.activity).initialize(AETrimMediaActivity.getCropRect(AETrimMediaActivity$4.this.activity), originRF2, 0);
                    AETrimMediaActivity.getCropView(AETrimMediaActivity$4.this.activity).applyAspect(1.0f, 1.0f / AETrimMediaActivity.getCropAspectRatio(AETrimMediaActivity$4.this.activity));
                    if (!AETrimMediaActivity$4.this.resizeOnPrepare) {
                        AETrimMediaActivity.getCropView(AETrimMediaActivity$4.this.activity).setUnAbleBorder();
                    }
                    AETrimMediaActivity.getCropView(AETrimMediaActivity$4.this.activity).setCanMove(true);
                    AETrimMediaActivity.getCropView(AETrimMediaActivity$4.this.activity).setVisibility(View.VISIBLE);
                    SysAlertDialog.cancelLoadingDialog();
                }
            }, 300);
        } else {
            AETrimMediaActivity.getCropView(this.activity).setVisibility(View.VISIBLE);
            SysAlertDialog.cancelLoadingDialog();
        }
        // The thumbnail bar is set up only after the first prepare. Message 106 is the activity's
        // PREVIEW code.
        if (AETrimMediaActivity.isNeedsPlayerSetup(this.activity)) {
            AETrimMediaActivity.setNeedsPlayerSetup(this.activity, false);
            MediaObject ao = AETrimMediaActivity.getSourceMedia(this.activity).copy();
            ao.setTimeRange(AETrimMediaActivity.getTrimInfo(this.activity).TStart, AETrimMediaActivity.getTrimInfo(this.activity).TEnd);
            AETrimMediaActivity.getHandler(this.activity).sendMessage(AETrimMediaActivity.getHandler(this.activity).obtainMessage(106, ao));
        }
    }
}
