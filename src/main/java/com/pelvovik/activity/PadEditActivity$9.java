/*
 * Turns events from the thumbnail timeline into edits of the pad editor's scene list, video model
 * and preview. Most read callbacks just pass through the activity's accessors. Editing callbacks
 * usually call onPreOperation first, pause playback, change the scenes or the model, and then
 * reload or seek the preview. Long-press sorting runs in stages: onLongBegin either restores an
 * interpolated clip's source media or starts sorting. onLongSort and onLongUp then hand work to
 * DraftManager tasks, and onLongUp's task returns to the UI thread to seek.
 */
package com.pelvovik.activity;

import com.pelvovik.R;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.SrcMedia;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.FastFrameInterpolationHelper;
import com.pelvovik.utils.helper.VideoObHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

class PadEditActivity$9 implements ThumbNailLineGroup.OnThumbNailListener {
    /**
     * Playback position minus sceneStartTime, recorded in onLongBegin when a sort starts; 0 until
     * then.
     */
    public int offsetInScene;
    /**
     * Start of the pressed scene's time range, recorded in onLongBegin when a sort starts.
     */
    public int sceneStartTime;
    public final PadEditActivity this$0;

    public PadEditActivity$9(PadEditActivity padEditActivity) {
        this.this$0 = padEditActivity;
        this.sceneStartTime = 0;
        this.offsetInScene = 0;
    }

    @Override
    public int getIndexStartTime(int i) {
        // Element 0 of the activity's scene time range is the scene's start; element 1 is its end,
        // as used in onTransition and onLongUp.
        return PadEditActivity.getSceneTimeRange(this.this$0, i)[0];
    }

    @Override
    public CaptionLiteObject getCover() {
        return PadEditActivity.getVideoModel(this.this$0).getCoverCaption();
    }

    @Override
    public MediaObject getEnding() {
        return PadEditActivity.getVideoModel(this.this$0).getEndingMedia();
    }

    @Override
    public ArrayList<Integer> getTimeList() {
        // The thumbnail helper derives the list from the current video model on every call, so it
        // reflects the latest scene edits.
        return PadEditActivity.getThumbNailHelper(this.this$0).getTimeList(PadEditActivity.getVideoModel(this.this$0));
    }

    @Override
    public void onLoad(int i, boolean z) {
        // An index outside the scene list is ignored, so nothing is reset or reloaded.
        if (i >= 0 && i < PadEditActivity.getScenes(this.this$0).size()) {
            Scene scene = (Scene) PadEditActivity.getScenes(this.this$0).get(i);
            // Only the first media of a scene is treated as the clip throughout this listener.
            MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
            // Resets any trim to the clip's full intrinsic length before the timeline is rebuilt.
            mediaObject.setTimeRange(0.0f, mediaObject.getIntrinsicDuration());
            // Images have no intrinsic length of their own, so they get the fixed range of 30000
            // instead.
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mediaObject.setTimeRange(0.0f, 30000.0f);
            }
            PadEditActivity.getVirtualVideo(this.this$0).updateSceneTimeline(scene, true);
            PadEditActivity padEditActivity = this.this$0;
            // Total duration is re-read from the virtual video after the timeline update, because
            // the reset range may have changed it.
            PadEditActivity.setTotalDuration(padEditActivity, Utils.floatToMillis(PadEditActivity.getVirtualVideo(padEditActivity).getDuration()));
            PadEditActivity.getRulerView(this.this$0).setOffsetLeft(PadEditActivity.getThumbNailLine(this.this$0).getTrimLeftLength());
        }
    }

    @Override
    public void onMute(boolean z) {
        PadEditActivity.onPreOperation(this.this$0);
        PadEditActivity.getVideoModel(this.this$0).setMute(z);
        MediaObject mediaObject;
        VideoOb videoOb;
        // Muting sets the mix factor of every scene's first media to 0; unmuting restores each
        // clip's own factor from its VideoOb tag.
        if (z) {
            for (Scene scene : (List<Scene>) PadEditActivity.getScenes(this.this$0)) {
                ((MediaObject) scene.getAllMedia().get(0)).setMixFactor(0);
            }
        } else {
            for (Scene scene2 : (List<Scene>) PadEditActivity.getScenes(this.this$0)) {
                mediaObject = (MediaObject) scene2.getAllMedia().get(0);
                videoOb = (VideoOb) mediaObject.getTag();
                // A clip with no tag gets a fresh VideoOb built from its path, which is also
                // stored as the tag, so later calls reuse the same object.
                if (videoOb == null) {
                    videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                    mediaObject.setTag(videoOb);
                }
                mediaObject.setMixFactor(videoOb.getMixFactor());
            }
        }
        // The media fragment may not exist yet, so it is refreshed only when present.
        if (PadEditActivity.getMediaFragment(this.this$0) != null) {
            PadEditActivity.getMediaFragment(this.this$0).refreshMute();
        }
        this.this$0.onMediaChanged();
    }

    @Override
    public void onTransition(int i) {
        PadEditActivity.onPreOperation(this.this$0);
        this.this$0.onVideoPause();
        int i2 = i + 1;
        // A transition sits between scene i and scene i+1, so the last scene has none and the call
        // does nothing beyond the pause.
        if (i2 < PadEditActivity.getScenes(this.this$0).size()) {
            PadEditActivity.setTransitionIndex(this.this$0, i);
            Scene scene = (Scene) PadEditActivity.getScenes(this.this$0).get(i);
            float duration = ((Scene) PadEditActivity.getScenes(this.this$0).get(i2)).getDuration();
            // Either scene shorter than 0.2 blocks the transition with a toast; a following scene
            // of exactly 0 is not rejected.
            if (scene.getDuration() < 0.2f || (duration != 0.0f && duration < 0.2f)) {
                PadEditActivity padEditActivity = this.this$0;
                padEditActivity.onToastText(padEditActivity.getString(R.string.video_duration_too_short_to_transition, new Object[]{Float.valueOf(0.2f)}));
                return;
            }
            PadEditActivity padEditActivity2 = this.this$0;
            // The current edit mode is saved before switching to mode 11, so the activity can
            // restore it later.
            PadEditActivity.setLastEditMode(padEditActivity2, PadEditActivity.getVideoModel(padEditActivity2).getEditMode());
            PadEditActivity.getVideoModel(this.this$0).setEditMode(11);
            PadEditActivity padEditActivity3 = this.this$0;
            // Seeks 500 before the end of scene i, so the preview starts just ahead of the
            // boundary where the transition plays.
            PadEditActivity.setSeekPosition(padEditActivity3, PadEditActivity.getSceneTimeRange(padEditActivity3, i)[1] - 500);
            // transition length: at most 5s, and at most half of the shorter of both scenes
            float duration2 = Math.min(5.0f, Math.min(scene.getDuration() / 2.0f, duration) / 2.0f);
            // Example: a scene of 4 and a next scene of 3 give min(5, min(2, 3) / 2) = 1; a scene
            // of 20 and a next scene of 30 give min(5, 10 / 2) = 5.
            PadEditActivity.getMenuFragment(this.this$0).showTransition(duration2, scene.getTransition());
        }
    }

    @Override
    public void onSaveMediaStep(String str, int i) {
        PadEditActivity.saveMediaStep(this.this$0, str, i);
    }

    @Override
    public void onScene(final int i) {
        PadEditActivity.onPreOperation(this.this$0);
        // A value of 0 is View.VISIBLE, so scene taps are ignored while the menu fragment is
        // shown.
        if (this.this$0.findViewCast(R.id.ll_menu_fragment).getVisibility() != 0) {
            this.this$0.onVideoPause();
            PadEditActivity.setSceneIndex(this.this$0, i);
            // A real index selects that scene and clears every other selection (menu, time data
            // view, track group), closing time data editing first if its view is visible.
            if (i != -1) {
                if (PadEditActivity.getTimeDataView(this.this$0).getVisibility() == 0) {
                    PadEditActivity.closeTimeDataEdit(this.this$0);
                    PadEditActivity.getTrackGroup(this.this$0).setIndex(-1);
                    PadEditActivity.getSelectionHelper(this.this$0).clearSelection();
                }
                PadEditActivity.getMenuFragment(this.this$0).setSelectIndex(-1);
                PadEditActivity.getTimeDataView(this.this$0).setIndex(-1);
                PadEditActivity.getTrackGroup(this.this$0).setIndex(-1);
                // The click time is recorded here, on the scene-selection path only.
                PadEditActivity.setLastClickTime(this.this$0, System.currentTimeMillis());
                PadEditActivity.setSelectionActive(this.this$0, false);
                PadEditActivity.getThumbNailLine(this.this$0).setIndex(PadEditActivity.getSceneIndex(this.this$0));
                return;
            }
            // Index -1 means no scene. In edit mode 1 it just closes time data editing; otherwise
            // it restarts the time data view and keeps its selected item.
            if (PadEditActivity.getVideoModel(this.this$0).getEditMode() == 1) {
                PadEditActivity.closeTimeDataEdit(this.this$0);
                return;
            }
            TimeDataInfo currentData = PadEditActivity.getTimeDataView(this.this$0).getCurrentData();
            // With no current item the id falls back to 0.
            int id = currentData != null ? currentData.getId() : 0;
            PadEditActivity.getTimeDataView(this.this$0).start(PadEditActivity.getVideoModel(this.this$0), null);
            PadEditActivity.getTimeDataView(this.this$0).setSelectId(id);
        }
    }

    @Override
    public void onSeekTo(int i) {
        PadEditActivity.handleSeekTo(this.this$0, i);
    }

    @Override
    public void onEnding() {
        PadEditActivity.onPreOperation(this.this$0);
        // An ending is added only once, and only if the ending file exists; otherwise the call has
        // no effect.
        if (PadEditActivity.getVideoModel(this.this$0).getEndingMedia() == null && FileUtils.isExist(PadEditActivity.getEndingPath(this.this$0))) {
            try {
                MediaObject mediaObject = new MediaObject(this.this$0, PadEditActivity.getEndingPath(this.this$0));
                // A muted project also mutes the new ending clip, matching what onMute does to the
                // other scenes.
                if (PadEditActivity.getVideoModel(this.this$0).isMute()) {
                    mediaObject.setMixFactor(0);
                }
                Scene createScene = VirtualVideo.createScene();
                createScene.addMedia(mediaObject);
                // The last existing scene's transition leads into the ending, so it is capped at
                // 1.0 before the ending scene is appended.
                Transition transition = ((Scene) PadEditActivity.getScenes(this.this$0).get(PadEditActivity.getScenes(this.this$0).size() - 1)).getTransition();
                if (transition != null && transition.getDuration() > 1.0f) {
                    transition.setDuration(1.0f);
                }
                // The scene list, the thumbnail line and the model all get the ending before
                // reload, so they stay in step.
                PadEditActivity.getScenes(this.this$0).add(createScene);
                PadEditActivity.getThumbNailLine(this.this$0).addEnding(createScene);
                PadEditActivity.getVideoModel(this.this$0).setEndingMedia(mediaObject);
                this.this$0.reload(true);
                // The time data view is told about the ending only while its layout is visible.
                if (PadEditActivity.getTimeDataView(this.this$0) != null && PadEditActivity.getTimeDataLayout(this.this$0).getVisibility() == 0) {
                    PadEditActivity.getTimeDataView(this.this$0).setEnding();
                }
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClickCover() {
        PadEditActivity.onPreOperation(this.this$0);
        PadEditActivity.showCoverEditor(this.this$0);
    }

    @Override
    public void onLongSort(int i, final int i2) {
        PadEditActivity.onPreOperation(this.this$0);
        this.this$0.onVideoPause();
        PadEditActivity.setSceneIndex(this.this$0, i);
        // Dropping a scene back at its own index ends sorting without reloading anything.
        if (i == i2) {
            PadEditActivity.setLongSorting(this.this$0, false);
            PadEditActivity.getTrackGroup(this.this$0).setHide(false);
            return;
        }
        this.this$0.showLoading();
        // The reorder from i to i2 runs as a priority-5 DraftManager task; the sorting flags are
        // reset here without waiting for it.
        DraftManager.getInstance().execute(new RunnablePriority(5, new PadEditActivity$9$1(this, i, i2)));
        PadEditActivity.onSortStarted(this.this$0);
        PadEditActivity.getTrackGroup(this.this$0).setHide(false);
        PadEditActivity.setLongSorting(this.this$0, false);
    }

    @Override
    public void onLongUp(boolean z, int i) {
        // Clears the ruler's left offset, which onLoad sets from the trim length.
        PadEditActivity.getRulerView(this.this$0).setOffsetLeft(0.0f);
        this.this$0.onVideoPause();
        PadEditActivity.setSceneIndex(this.this$0, i);
        // The preview reload runs off the UI thread, and only the final seek and flag resets go
        // back through runOnUiThread.
        DraftManager.getInstance().execute(new RunnablePriority(5, () -> {
            PadEditActivity.setPreviewReady(this.this$0, false);
            int[] range = PadEditActivity.getSceneTimeRange(this.this$0, PadEditActivity.getSceneIndex(this.this$0));
            int currentPosition = this.this$0.getCurrentPosition();
            // Example: range [2000, 5000] with position 6000 seeks to 2050 when z is true and 4950
            // when false; the 50 margin keeps the seek inside the scene.
            if (currentPosition < range[0] || currentPosition > range[1]) {
                // keep the position inside the moved scene
                PadEditActivity.setSeekPosition(this.this$0, z ? range[0] + 50 : range[1] - 50);
            } else {
                PadEditActivity.setSeekPosition(this.this$0, currentPosition);
            }
            // Reloading before the seek matters because the scene ranges change after a move.
            this.this$0.reloadPreview(false, false);
            this.this$0.runOnUiThread(() -> {
                PadEditActivity.seekToPosition(this.this$0, PadEditActivity.getSeekPosition(this.this$0));
                PadEditActivity.setScrollEnabled(this.this$0, true);
                PadEditActivity.setLongSorting(this.this$0, false);
            });
        }));
        PadEditActivity.getTrackGroup(this.this$0).setHide(false);
    }

    @Override
    public void onSaveDraft(int i) {
        PadEditActivity.saveDraft(this.this$0, i);
    }

    @Override
    public void registerPositionListener(PreviewPositionListener previewPositionListener) {
        this.this$0.registerPositionListener(previewPositionListener);
    }

    @Override
    public void unregisterPositionListener(PreviewPositionListener previewPositionListener) {
        this.this$0.unregisterPositionListener(previewPositionListener);
    }

    @Override
    public boolean onLongBegin(int i) {
        Scene currentScene = this.this$0.getCurrentScene();
        // Only a current scene whose first clip has a source media recorded in its VideoOb can be
        // restored; anything else falls through to normal sorting.
        if (currentScene != null) {
            MediaObject mediaObject = (MediaObject) currentScene.getAllMedia().get(0);
            SrcMedia sourceMedia = VideoObHelper.getVideoOb(mediaObject).getSrcMedia();
            if (sourceMedia != null) {
                String tag = this.this$0.TAG;
                Objects.toString(sourceMedia);
                // a long press on an interpolated clip restores its source media instead of sorting
                MediaObject restoreSourceMedia = FastFrameInterpolationHelper.restoreSourceMedia(this.this$0, mediaObject);
                if (restoreSourceMedia != null) {
                    String restoreTag = this.this$0.TAG;
                    Objects.toString(restoreSourceMedia);
                    currentScene.getAllMedia().remove(mediaObject);
                    // The restored media replaces the interpolated one at index 0, the slot every
                    // other callback reads as the clip.
                    currentScene.getAllMedia().add(0, restoreSourceMedia);
                    PadEditActivity.getVirtualVideo(this.this$0).updateScene(currentScene);
                    int[] range = this.this$0.getCurrentSceneRange();
                    // Example: a range of [1000, 4000] plays 1050 to 3950, so playback stays
                    // inside the restored scene.
                    range[0] += 50;
                    range[1] -= 50;
                    this.this$0.playRange(true, range);
                    this.this$0.onToast(R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                    // Thumbnails are refreshed 50 ms later on the main handler, after the scene
                    // update has been posted.
                    PadEditActivity.getMainHandler(this.this$0).postDelayed(() -> this.this$0.refreshThumbNails(), 50L);
                    // True here means the restore path ran; the sorting path below returns false.
                    return true;
                }
            }
        }
        PadEditActivity.onPreOperation(this.this$0);
        // Scrolling stays disabled until onLongUp's UI-thread step enables it again.
        PadEditActivity.setScrollEnabled(this.this$0, false);
        PadEditActivity.setLongSorting(this.this$0, true);
        this.sceneStartTime = PadEditActivity.getSceneTimeRange(this.this$0, i)[0];
        // Example: a scene starting at 3000 with playback at 3400 gives an offset of 400.
        this.offsetInScene = this.this$0.getCurrentPosition() - this.sceneStartTime;
        PadEditActivity.getTrackGroup(this.this$0).setHide(true);
        return false;
    }

    @Override
    public ThumbHorizontalScrollView getScroll() {
        return PadEditActivity.getThumbScrollView(this.this$0);
    }

    @Override
    public boolean isShowMenu() {
        // Uses the same visibility test as onScene, so both agree on when the menu is open.
        return this.this$0.findViewCast(R.id.ll_menu_fragment).getVisibility() == 0;
    }

    @Override
    public List<Scene> getSceneList() {
        return PadEditActivity.getScenes(this.this$0);
    }

    @Override
    public boolean isCanvasCover() {
        // Always true for this editor.
        return true;
    }
}
