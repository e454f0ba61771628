/*
 * Reacts to playback events from the player on the pad edit screen, reading and writing the owning
 * activity's state through its static accessors. Position ticks update the menu, the trim display
 * and thumbnail loading, and they pause playback when a drag preview reaches its stop point.
 * Preparation sizes the preview, restores captions and stickers after a seek, and sets the
 * duration, ratio label, watermark span and picture-in-picture rectangle. Errors and completion
 * reset UI state, and captured frames go to Bitmap2DCIMHelper. The drag, split, seeking,
 * effect-pending and preview-locked flags are shared across these callbacks.
 */
package com.pelvovik.activity;

import android.graphics.Bitmap;

import com.pelvovik.R;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.utils.Bitmap2DCIMHelper;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.PlayerControl;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;

class PadEditActivity$11 extends PlayerControl.PlayerListener {
    public final PadEditActivity owner;

    public PadEditActivity$11(final PadEditActivity activity) {
        super();
        owner = activity;
    }

    @Override
    public void onGetCurrentPosition(final float position) {
        if (PadEditActivity.getMenuFragment(owner) != null) {
            PadEditActivity.getMenuFragment(owner).onPositionChanged(position);
        }

        // The position is converted to milliseconds once, so the trim update and the end-of-clip
        // check compare against the same integer.
        int pos = Utils.floatToMillis(position);
        PadEditActivity.callUpdateTrim(owner, pos);

        if (!PadEditActivity.isPreviewLocked(owner)) {
            AnalyzerManager.getInstance().seekScroll(true);
            // In drag mode, playback pauses once it reaches the undo step position. If split mode
            // is on, the stored export progress is applied first and split mode is cleared, so a
            // later tick cannot apply it again.
            if (PadEditActivity.isDragMode(owner) && pos >= PadEditActivity.getUndoStep(owner)) {
                if (PadEditActivity.isSplitMode(owner)) {
                    PadEditActivity.applySeekProgress(owner, PadEditActivity.getExportProgress(owner));
                    PadEditActivity.setSplitMode(owner, false);
                }
                owner.onVideoPause();
            }

            PadEditActivity.getThumbNailGroup(owner).startLoadPicture(1);
            // Being near the end counts as the end, because ticks rarely land exactly on the
            // duration. For example, pos 9850 with a duration of 10000 gives 150, which is under
            // 200, so the pending flag is set.
            if (Math.abs(pos - PadEditActivity.getTotalDuration(owner)) < 200) {
                PadEditActivity.setPendingFlag(owner, true);

            }
        }
    }

    /**
     * Does work only when the seeking flag or the effect-pending flag is set, and clears each flag
     * before acting, so a repeated call does nothing. After a seek it re-registers and refreshes
     * the captions of templates and words whose isFontSize is true, then recovers sticker
     * animations against the virtual video, then refreshes the video view once.
     */
    public final void restoreEditState() {
        if (PadEditActivity.isSeeking(owner)) {
            PadEditActivity.setSeeking(owner, false);
            ArrayList<WordTemplateInfo> templateInfos = PadEditActivity.getDataHandler(owner).getTemplates();
            // Null or empty lists are skipped without error.
            if (null != templateInfos && templateInfos.size() > 0) {
                for (WordTemplateInfo wordTemplateInfo : templateInfos) {
                    if (wordTemplateInfo.isFontSize()) {
                        wordTemplateInfo.registeredCaption();
                        wordTemplateInfo.getCaption().refresh(false, true);
                    }
                }
            }
            ArrayList<WordInfoExt> wordInfoExts = PadEditActivity.getDataHandler(owner).getWords();
            if (null != wordInfoExts && wordInfoExts.size() > 0) {
                for (WordInfoExt wordInfoExt : wordInfoExts) {
                    if (wordInfoExt.isFontSize()) {
                        wordInfoExt.registeredCaption();
                        wordInfoExt.getCaption().refresh(false, true);
                    }
                }
            }
            ArrayList<StickerInfo> infoArrayList = PadEditActivity.getDataHandler(owner).getStickers();
            if (null != infoArrayList && infoArrayList.size() > 0) {
                for (final StickerInfo stickerInfo : infoArrayList) {
                    stickerInfo.recoverAnimation(PadEditActivity.getVirtualVideo(owner));
                }
            }
            PadEditActivity.getVideoView(owner).refresh();
        }
        // Handled apart from the seeking branch, so a layout refresh still happens when no seek
        // was pending.
        if (PadEditActivity.isEffectPending(owner)) {
            PadEditActivity.setEffectPending(owner, false);
            PadEditActivity.refreshLayoutStatic(owner);
        }
    }

    @Override
    public void onPlayerPrepared() {
        // Posting defers the read until after layout, so the drag container's width and height are
        // measured values rather than zero.
        PadEditActivity.getPreviewFrame(owner).post(new Runnable() {
            public void run() {
                CommonStyleUtils.setPreviewSize(PadEditActivity.getDragContainer(owner).getWidth(),
                        PadEditActivity.getDragContainer(owner).getHeight());
            }
        });

        // Runs before the export check, so caption and sticker state is rebuilt on every prepare,
        // including during export.
        restoreEditState();

        if (!PadEditActivity.isExporting2(owner)) {
            // The duration is stored on both the activity and the data handler; the 200 ms end
            // check in onGetCurrentPosition compares against this value.
            PadEditActivity.setTotalDuration(owner, Utils.floatToMillis(PadEditActivity.getVideoView(owner).getDuration()));
            PadEditActivity.getDataHandler(owner).setDuration(PadEditActivity.getTotalDuration(owner));
            float vh = 0.f;
            vh = PadEditActivity.getVideoView(owner).getPreviewAspectRatio();
            PadEditActivity.getEditMenuView(owner).setText(owner.getString(PadEditActivity.getEditHelper(owner).getProportionTextId(vh)));
            //维持比例不变
            if (PadEditActivity.isPlaybackPaused(owner)) {
                // The paused flag is consumed once here: the preview aspect ratio is mapped to a
                // proportion value and stored in the data handler.
                PadEditActivity.setPlaybackPaused(owner, false);
                float v = PadEditActivity.getEditHelper(owner).getProportionValue(vh);
                PadEditActivity.getDataHandler(owner).setProportion(v);
            }

            if (!PadEditActivity.isPreviewLocked(owner)) {
                // Display mode 10 leaves the watermark untouched; every other mode spans it over
                // the whole duration.
                if (PadEditActivity.getDataHandler(owner).getDisplayMode() != 10) {
                    final CollageInfo collageInfo = PadEditActivity.getDataHandler(owner).getWatermark();
                    if (null != collageInfo) {
                        //水印默认全程
                        collageInfo.fixMediaLine(0.f, Utils.intMillisToSeconds(PadEditActivity.getTotalDuration(owner)));
                        PadEditActivity.getVirtualVideo(owner).setWatermark(collageInfo.getMediaObject());
                    }
                }
                PadEditActivity.syncPreviewPosition(owner, PadEditActivity.getTotalDuration(owner));
            }

            String curTime = owner.formatTime(owner.getCurrentPosition()) + "/" + owner.formatTime(PadEditActivity.getTotalDuration(owner));
            PadEditActivity.getCurrentTimeText(owner).setText(curTime);
            PadEditActivity.getThumbNailGroup(owner).startLoadPicture(PadEditActivity.getMediaObjects(owner));

            PadEditActivity.onPreviewReady(owner);

            if (!PadEditActivity.isEffectPending(owner))
                owner.dismiss2();

            if (!PadEditActivity.isPipRectSet(owner) && PadEditActivity.getMediaObjects(owner).size() > 0) {
                PadEditActivity.setBackPressed(owner, true);
                MediaObject mediaObject = (MediaObject) owner.getCurrentScene().getAllMedia().get(0);

                // The video view's screen location is captured only while pendingSeek is still 0.
                // The x value goes into pendingSeek and the y value into exportState, and both are
                // reused as the rectangle origin on later prepares.
                if (PadEditActivity.getPendingSeek(owner) == 0) {
                    int[] location = new int[2];
                    PadEditActivity.getVideoView(owner).getLocationOnScreen(location);

                    PadEditActivity.setPendingSeek(owner, location[0]);
                    PadEditActivity.setExportState(owner, location[1]);
                }

                // The media is fitted to the view's height. For a 1000x600 view and 1920x1080
                // media, scale is 600/1080, about 0.556, so scaledWidth is about 1066.7 and
                // leftOffset is (1000-1066.7)/2, about -33.3; left is that offset plus the stored
                // x.
                float scale = PadEditActivity.getVideoView(owner).getHeight() * 1.f / mediaObject.getHeight();
                float scaledWidth = mediaObject.getWidth() * scale;
                float leftOffset = (PadEditActivity.getVideoView(owner).getWidth() - scaledWidth) / 2f;
                float fleft = leftOffset + PadEditActivity.getPendingSeek(owner);

                // The cast truncates toward zero, so fractional offsets are dropped.
                int left = (int) fleft;
                PadEditActivity.getPipLayer(owner).setPipMediaRect(left, PadEditActivity.getExportState(owner), (int) scaledWidth,
                        PadEditActivity.getVideoView(owner).getHeight());
            }
        }
    }


    @Override
    public boolean onPlayerError(int what, int extra) {
        // Returning true reports the error as handled. The toast carries the player's what code,
        // and the menu is re-enabled when an effect was pending.
        owner.dismiss2();
        owner.showToast("code:" + what + "  " + owner.getString(R.string.preview_error));
        if (PadEditActivity.isEffectPending(owner)) {
            PadEditActivity.setMenuEnabled(owner, true);
        }
        return true;
    }

    @Override
    public void onPlayerCompletion() {
        PadEditActivity.getMenuHandler(owner).onPlayCompleted();
        PadEditActivity.getPlayButton(owner).setBackgroundResource(R.drawable.pad_btn_edit_play);
        // The queued message 26 is removed only when the activity is prepared; the play button is
        // reset in both cases.
        if (PadEditActivity.isPrepared(owner)) {
            PadEditActivity.getMainHandler(owner).removeMessages(26);
            PadEditActivity.getThumbImage(owner).setImageResource(R.drawable.pad_btn_edit_play);
        }
        // Same split handling as in onGetCurrentPosition, after which drag mode is switched off,
        // because playback has ended.
        if (PadEditActivity.isDragMode(owner)) {
            if (PadEditActivity.isSplitMode(owner)) {
                PadEditActivity.applySeekProgress(owner, PadEditActivity.getExportProgress(owner));
                PadEditActivity.setSplitMode(owner, false);
            }
            PadEditActivity.callSetDragMode(owner, false);
        }
        PadEditActivity.callRefreshCover(owner);
    }

    @Override
    public void onFrame(Bitmap bitmap) {
        new Bitmap2DCIMHelper().saveBitmap(owner, bitmap, PadEditActivity.getExportConfig3(owner));
        // The bitmap is recycled right after saveBitmap returns, so the helper must not keep a
        // reference to it.
        bitmap.recycle();
    }

}
