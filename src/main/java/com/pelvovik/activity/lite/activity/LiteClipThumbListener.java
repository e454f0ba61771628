/*
 * Answers the thumbnail strip's queries and gestures for the LiteClip editor. Queries return the
 * cover, ending, scenes, scroll view, beat times and scene start times from the activity. A long
 * press either undoes frame interpolation on the current scene or records press state that
 * onLongSort later hands to LiteClipPriorityTask. Sorting and handle release rebuild the preview
 * on DraftManager's executor and finish on the UI thread. Taps select a scene and open the edit
 * menu, and mute toggles each scene's first-media mix factor.
 */
package com.pelvovik.activity.lite.activity;

import android.view.View;

import com.pelvovik.R;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.FastFrameInterpolationHelper;
import com.pelvovik.utils.helper.VideoObHelper;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

class LiteClipThumbListener implements ThumbNailLineGroup.OnThumbNailListener {

    /**
     * Package-visible so LiteClipPriorityTask can reach the activity through this listener.
     */
    final LiteClipActivity liteActivity;
    /**
     * Set by onLongBegin: the pressed scene's time range, its start, and how far the playhead was
     * past that start; LiteClipPriorityTask reads the last two.
     */
    public int[] itemBounds;
    public int pressStartTime;
    public int pressOffset;

    public LiteClipThumbListener(LiteClipActivity liteActivity) {
        this.liteActivity = liteActivity;
        this.pressStartTime = 0;
        this.pressOffset = 0;
    }

    @Override
    public boolean isCanvasCover() {
        return false;
    }

    @Override
    public CaptionLiteObject getCover() {
        return LiteClipActivity.getEditDataHandler(liteActivity).getCover();
    }

    @Override
    public MediaObject getEnding() {
        return LiteClipActivity.getEditDataHandler(liteActivity).getEndingMedia();
    }

    @Override
    public List getSceneList() {
        return LiteClipActivity.getSceneListStatic(liteActivity);
    }

    @Override
    public ThumbHorizontalScrollView getScroll() {
        return LiteClipActivity.getThumbScrollView(liteActivity);
    }

    @Override
    public ArrayList getTimeList() {
        return LiteClipActivity.getActivityHelper(liteActivity).collectBeatTimes(LiteClipActivity.getEditDataHandler(liteActivity));
    }

    @Override
    public int getIndexStartTime(int index) {
        // Start of the scene's time range, element 0 of the pair the activity returns.
        return LiteClipActivity.getSceneTimeRangeStatic(liteActivity, index)[0];
    }

    @Override
    public boolean isShowMenu() {
        View menuFragmentView = LiteClipActivity.findViewByResIdOf(liteActivity, R.id.ll_menu_fragment);
        // Checks for VISIBLE, whereas LiteClipChangeListener.isEditable checks for GONE, so
        // INVISIBLE counts as neither state.
        return menuFragmentView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onEnding() {

    }

    @Override
    public void onClickCover() {

    }

    @Override
    public void onLoad(int index, boolean resizeViews) {
        // Out-of-range indexes are ignored.
        if (index >= 0 && index < LiteClipActivity.getSceneListStatic(liteActivity).size()) {
            Scene scene = LiteClipActivity.getSceneListStatic(liteActivity).get(index);
            MediaObject mediaObject = scene.getAllMedia().get(0);
            // An image gets a fixed 0 to 30000 range and a video its full intrinsic duration, so
            // any earlier trim is reset before the timeline and duration are recomputed.
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mediaObject.setTimeRange(0f, 30000f);
            } else {
                mediaObject.setTimeRange(0f, mediaObject.getIntrinsicDuration());
            }
            LiteClipActivity.getEditorVideo2(liteActivity).updateSceneTimeline(scene, true);
            LiteClipActivity.setDurationStatic(liteActivity, Utils.floatToMillis(LiteClipActivity.getEditorVideo2(liteActivity).getDuration()));
            // The audio view is shifted by the strip's left trim length.
            LiteClipActivity.getAudioView(liteActivity).setOffsetLeft(LiteClipActivity.getThumbNailLineGroup(liteActivity).getTrimLeftLength());
        }
    }

    @Override
    public void registerPositionListener(PreviewPositionListener listener) {
        liteActivity.registerPositionListener(listener);
    }

    @Override
    public void unregisterPositionListener(PreviewPositionListener listener) {
        liteActivity.unregisterPositionListener(listener);
    }

    @Override
    public boolean onLongBegin(int index) {
        // If the current scene's first media has a source media, the long press restores it in
        // place, refreshes the player over that scene, shows a toast and returns true before any
        // drag state is recorded.
        Scene currentScene = liteActivity.getCurrentScene();
        if (currentScene != null) {
            MediaObject mediaObject = currentScene.getAllMedia().get(0);
            if (VideoObHelper.getVideoOb(mediaObject).getSrcMedia() != null) {
                mediaObject = FastFrameInterpolationHelper.restoreSourceMedia(liteActivity, mediaObject);
                if (mediaObject != null) {
                    // The restored media replaces the old one at index 0, so it stays the scene's
                    // first media.
                    currentScene.getAllMedia().remove(currentScene.getAllMedia().get(0));
                    currentScene.getAllMedia().add(0, mediaObject);
                    LiteClipActivity.getEditorVideo2(liteActivity).updateScene(currentScene);
                    int[] currentRange = liteActivity.getCurrentSceneRange();
                    // The range is narrowed by 50 at each end; [2000,5000] becomes [2050,4950].
                    currentRange[0] += 50;
                    currentRange[1] -= 50;
                    liteActivity.refreshPlayer(true, currentRange);
                    liteActivity.showToast(R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                    // The speed update runs 50 after the refresh, posted on the message handler.
                    LiteClipActivity.getMessageHandler(liteActivity).postDelayed(() -> liteActivity.onSpeedChanged(), 50);
                    return true;
                }
            }
        }
        // For a normal long press, the preview is hidden, scrolling is locked and press state is
        // recorded; a playhead at 3500 in a scene starting at 3000 gives pressOffset 500.
        LiteClipActivity.updatePreviewVisibility(liteActivity, false);
        LiteClipActivity.setScrollLocked(liteActivity, true);
        itemBounds = LiteClipActivity.getSceneTimeRangeStatic(liteActivity, index);
        pressStartTime = itemBounds[0];
        pressOffset = liteActivity.getCurrentPosition() - pressStartTime;
        LiteClipActivity.getDataTimeLineView(liteActivity).setHide(true);
        return false;
    }

    @Override
    public void onLongSort(int fromIndex, int toIndex) {
        liteActivity.onVideoPause();
        LiteClipActivity.setSelectedIndexStatic(liteActivity, fromIndex);
        // Dropping a thumbnail where it started only unlocks scrolling and shows the timeline
        // again.
        if (fromIndex == toIndex) {
            LiteClipActivity.setScrollLocked(liteActivity, false);
            LiteClipActivity.getDataTimeLineView(liteActivity).setHide(false);
            return;
        }
        liteActivity.showLoading();
        // The move runs on DraftManager's executor at normal priority; the timeline and scrolling
        // below are restored right away, without waiting for the task.
        DraftManager.getInstance().execute(new RunnablePriority(Thread.NORM_PRIORITY, new LiteClipPriorityTask(this, fromIndex, toIndex)));
        LiteClipActivity.getDataTimeLineView(liteActivity).setHide(false);
        LiteClipActivity.setScrollLocked(liteActivity, false);
    }

    @Override
    public void onLongUp(boolean isLeft, int index) {
        // The audio offset set during trimming in onLoad is reset to 0.
        LiteClipActivity.getAudioView(liteActivity).setOffsetLeft(0f);
        liteActivity.onVideoPause();
        LiteClipActivity.setSelectedIndexStatic(liteActivity, index);
        DraftManager.getInstance().execute(new RunnablePriority(Thread.NORM_PRIORITY, () -> {
            int[] range = LiteClipActivity.getSceneTimeRangeStatic(liteActivity, LiteClipActivity.getSelectedIndex(liteActivity));
            // The left handle seeks 50 after the scene start and the right handle 50 before its
            // end, so the frame is inside the clip; [2000,5000] gives 2050 or 4950.
            LiteClipActivity.setStartPosition(liteActivity, isLeft ? range[0] + 50 : range[1] - 50);
            LiteClipActivity.buildPreviewStatic(liteActivity, false, Utils.intMillisToSeconds(LiteClipActivity.getStartPosition(liteActivity)));
            liteActivity.runOnUiThread(() -> {
                LiteClipActivity.seekAndScrollStatic(liteActivity, LiteClipActivity.getStartPosition(liteActivity));
                LiteClipActivity.updatePreviewVisibility(liteActivity, true);
                LiteClipActivity.setScrollLocked(liteActivity, false);
            });
        }));
        LiteClipActivity.getDataTimeLineView(liteActivity).setHide(false);
    }

    @Override
    public void onMute(boolean flag) {
        LiteClipActivity.addEditMenuRecord(liteActivity, liteActivity.getString(R.string.prompt_adjust_volume), 1);
        LiteClipActivity.getEditDataHandler(liteActivity).setMediaMute(flag);
        // Muting zeroes the mix factor of every scene's first media; unmuting restores it from the
        // media's VideoOb tag, creating one from the media path when the tag is null.
        if (flag) {
            for (Scene scene : LiteClipActivity.getSceneListStatic(liteActivity)) {
                scene.getAllMedia().get(0).setMixFactor(0);
            }
        } else {
            for (Scene scene : LiteClipActivity.getSceneListStatic(liteActivity)) {
                MediaObject mediaObject = scene.getAllMedia().get(0);
                VideoOb videoOb = (VideoOb) mediaObject.getTag();
                if (videoOb == null) {
                    videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                    mediaObject.setTag(videoOb);
                }
                mediaObject.setMixFactor(videoOb.getMixFactor());
            }
        }
        // The edit menu's volume display is refreshed only when the fragment exists.
        if (LiteClipActivity.getEditMenuFragment(liteActivity) != null) {
            LiteClipActivity.getEditMenuFragment(liteActivity).updateVolumeDisplay();
        }
        liteActivity.refreshSound();
        // A draft is saved with notify 1 after each mute change, once the sound has been
        // refreshed.
        onSaveDraft(1);
    }

    @Override
    public void onSaveDraft(int notify) {
        LiteClipActivity.saveDraftWithStepStatic(liteActivity, notify);
    }

    @Override
    public void onSaveMediaStep(String menuID, int times) {
        LiteClipActivity.addEditMenuRecord(liteActivity, menuID, times);
    }

    @Override
    public void onScene(int index) {
        // Taps are ignored while the menu container is visible.
        if (LiteClipActivity.findViewByResIdForActivity(liteActivity, R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            return;
        }
        liteActivity.onVideoPause();
        LiteClipActivity.setSelectedIndexStatic(liteActivity, index);
        // A real index clears the data-view selections, shows the preview, selects the thumbnail
        // and opens the edit menu. Index -1 closes the menu in edit mode 1. Otherwise it restarts
        // the data group and keeps its current item, using id 0 when there is none.
        if (index != -1) {
            LiteClipActivity.getDataGroupView(liteActivity).setIndex(-1);
            LiteClipActivity.getDataTimeLineView(liteActivity).setIndex(-1);
            LiteClipActivity.setLastPositionTime(liteActivity, System.currentTimeMillis());
            LiteClipActivity.updatePreviewVisibility(liteActivity, true);
            LiteClipActivity.getThumbNailLineGroup(liteActivity).setIndex(LiteClipActivity.getSelectedIndex(liteActivity));
            LiteClipActivity.showEditMenuStatic(liteActivity);
        } else if (LiteClipActivity.getEditDataHandler(liteActivity).getEditMode() == 1) {
            LiteClipActivity.hideEditMenuStatic(liteActivity);
        } else {
            TimeDataInfo timeDataInfo = LiteClipActivity.getDataGroupView(liteActivity).getCurrentData();
            int selectId = timeDataInfo != null ? timeDataInfo.getId() : 0;
            LiteClipActivity.getDataGroupView(liteActivity).start(LiteClipActivity.getEditDataHandler(liteActivity), null);
            LiteClipActivity.getDataGroupView(liteActivity).setSelectId(selectId);
        }
    }

    @Override
    public void onTransition(int position) {
        LiteClipActivity.onTransitionStatic(liteActivity, position);
    }

    @Override
    public void onSeekTo(int position) {
        LiteClipActivity.seekToStatic(liteActivity, position);
    }
}
