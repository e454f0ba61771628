/*
 * Answers the thumbnail strip's callbacks for the edit activity by turning taps, loads, mute
 * toggles, ending insertion and long-press reordering into changes on the activity's scene list,
 * virtual video, edit data and timeline views, mostly through static accessors of
 * AbstractEditActivity. A long-press drag spans several calls: onLongBegin records the dragged
 * scene's range, start and playhead offset in fields, and onLongSort or onLongUp read them later
 * on a DraftManager background task. Those tasks switch back to the UI thread to scroll and save a
 * draft, and undo steps are recorded before edits are applied.
 */
package com.pelvovik.activity;

import android.os.SystemClock;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.listener.OnPriorityRun;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.model.RunnablePriority;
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

import java.util.ArrayList;
import java.util.List;

class EditThumbListener implements ThumbNailLineGroup.OnThumbNailListener {
    public final AbstractEditActivity activity;
    /**
     * Start time in ms of the scene picked up in onLongBegin; onLongSort uses it as the old
     * position of the moved block.
     */
    public int startTime = 0;
    /**
     * Playhead minus startTime when the drag began, so the seek after a sort lands at the same
     * point inside the moved scene.
     */
    public int timeOffset = 0;
    /**
     * [start, end] of the dragged scene as returned by getSceneTimeRange at drag start.
     */
    public int[] sceneTime;

    public EditThumbListener(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public int getIndexStartTime(int position) {
        // Element 0 of the scene's time range is its start.
        return AbstractEditActivity.getSceneTimeRange(this.activity, position)[0];
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public MediaObject getEnding() {
        return AbstractEditActivity.getEditDataHandler(this.activity).getEndingMedia();
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public CaptionLiteObject getCover() {
        return AbstractEditActivity.getEditDataHandler(this.activity).getCover();
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public ThumbHorizontalScrollView getScroll() {
        return AbstractEditActivity.getThumbScrollView(this.activity);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public ArrayList getTimeList() {
        // Beat times are collected again from the edit data on each call rather than cached.
        return AbstractEditActivity.getActivityHelper(this.activity).collectBeatTimes(AbstractEditActivity.getEditDataHandler(this.activity));
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public List getSceneList() {
        return AbstractEditActivity.getSceneList(this.activity);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onScene(int index) {
        // Visibility 0 is View.VISIBLE, so scene taps are ignored while the menu fragment is
        // shown, the same test isShowMenu uses.
        if (this.activity.findViewCast(R.id.ll_menu_fragment).getVisibility() == 0) {
            return;
        }
        this.activity.onVideoPause();
        AbstractEditActivity.updateTimelineHeight(this.activity, index);
        // Index -1 means no scene is selected: in edit mode 1 the edit state is reset, otherwise
        // the data group view is restarted.
        if (index == -1) {
            if (AbstractEditActivity.getEditDataHandler(this.activity).getEditMode() == 1) {
                AbstractEditActivity.resetEditState(this.activity);
                return;
            }
            TimeDataInfo<Object> data = AbstractEditActivity.getDataGroupView(this.activity).getCurrentData();
            // The current item's id, or 0 when nothing is current, is read before start() so the
            // same item can be selected again after the restart.
            int id = 0;
            if (data != null) {
                id = data.getId();
            }
            AbstractEditActivity.getDataGroupView(this.activity).start(AbstractEditActivity.getEditDataHandler(this.activity), null);
            AbstractEditActivity.getDataGroupView(this.activity).setSelectId(id);
            return;
        }
        AbstractEditActivity.getPlayHintLayout(this.activity).setVisibility(View.GONE);
        // Edit mode 5 is cleared before a scene is selected; other modes are kept.
        if (AbstractEditActivity.getEditDataHandler(this.activity).getEditMode() == 5) {
            AbstractEditActivity.resetEditState(this.activity);
        }
        AbstractEditActivity.getEditDragHandler(this.activity).clearSelection();
        AbstractEditActivity.getDataGroupView(this.activity).setIndex(-1);
        AbstractEditActivity.getDataTimeLineView(this.activity).setIndex(-1);
        // Records the tap time and unlocks touch for the newly selected scene.
        AbstractEditActivity.setTimestamp(this.activity, SystemClock.uptimeMillis());
        AbstractEditActivity.setTouchLocked(this.activity, false);
        AbstractEditActivity.getThumbLineGroup(this.activity).setIndex(AbstractEditActivity.getCurrentIndex(this.activity));
        this.activity.findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
        // When ending media exists it is the last scene, so this skips the timeline refresh only
        // when the ending itself is selected.
        if (AbstractEditActivity.getEditDataHandler(this.activity).getEndingMedia() == null || AbstractEditActivity.getCurrentIndex(this.activity) < AbstractEditActivity.getSceneList(this.activity).size() - 1) {
            AbstractEditActivity.refreshTimelineAfterScene(this.activity);
        }
        // In compact mode the menu is not switched into scene mode.
        if (activity.compactMode) {
            return;
        }
        AbstractEditActivity.setSceneMenuMode(activity, true);
        AbstractEditActivity.getMenuLayout(this.activity).setMode(false);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onSeekTo(int time) {
        AbstractEditActivity.seekToPosition(this.activity, time);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onLoad(int index, boolean finish) {
        // Out-of-range indices are ignored, so no lookup is made past the list.
        if (index < 0 || index >= AbstractEditActivity.getSceneList(this.activity).size()) {
            return;
        }
        Scene scene = (Scene) AbstractEditActivity.getSceneList(this.activity).get(index);
        // Only the first media of the scene is reset.
        MediaObject media = scene.getAllMedia().get(0);
        // Images get a fixed range of 30000, while videos are reset to their full intrinsic
        // duration, which drops any trim.
        if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            media.setTimeRange(0.0f, 30000.0f);
        } else {
            media.setTimeRange(0.0f, media.getIntrinsicDuration());
        }
        // After the scene is rebuilt, the total duration is recomputed from the virtual video. The
        // audio view is then shifted by the strip's current left trim length.
        AbstractEditActivity.getVirtualVideo(this.activity).updateSceneTimeline(scene, true);
        AbstractEditActivity.setTotalDuration(activity, Utils.floatToMillis(AbstractEditActivity.getVirtualVideo(activity).getDuration()));
        AbstractEditActivity.getAudioView(this.activity).setOffsetLeft(AbstractEditActivity.getThumbLineGroup(this.activity).getTrimLeftLength());
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onTransition(int index) {
        AbstractEditActivity.applyTransition(this.activity, index);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onSaveMediaStep(String tip, int time) {
        AbstractEditActivity.addUndo(this.activity, tip, time);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onMute(boolean mute) {
        // The undo step is recorded before the mute flag and mix factors change, so the previous
        // volumes can be restored.
        AbstractEditActivity.addUndo(activity, activity.getString(R.string.prompt_adjust_volume), 1);
        AbstractEditActivity.getEditDataHandler(this.activity).setMute(mute);
        // Muting sets every scene's first media to mix factor 0. Unmuting restores each one from
        // its VideoOb tag, creating a VideoOb from the media path and caching it on the media when
        // none is attached.
        if (mute) {
            for (Scene scene : (List<Scene>) AbstractEditActivity.getSceneList(this.activity)) {
                scene.getAllMedia().get(0).setMixFactor(0);
            }
        } else {
            for (Scene scene : (List<Scene>) AbstractEditActivity.getSceneList(this.activity)) {
                MediaObject media = scene.getAllMedia().get(0);
                VideoOb videoOb = (VideoOb) media.getTag();
                if (videoOb == null) {
                    VideoOb createdVideoOb = VideoOb.createVideoOb(media.getMediaPath());
                    media.setTag(createdVideoOb);
                    videoOb = createdVideoOb;
                }
                media.setMixFactor(videoOb.getMixFactor());
            }
        }
        // The menu fragment can be null, so the volume display is refreshed only when it exists.
        if (AbstractEditActivity.getEditMenuFragment(this.activity) != null) {
            AbstractEditActivity.getEditMenuFragment(this.activity).updateVolumeDisplay();
        }
        this.activity.refreshPreview();
        onSaveDraft(1);
    }

    @Override
    public void registerPositionListener(PreviewPositionListener listener) {
        this.activity.registerPositionListener(listener);
    }

    @Override
    public void unregisterPositionListener(PreviewPositionListener listener) {
        this.activity.unregisterPositionListener(listener);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onEnding() {
        // At most one ending is added: nothing happens if ending media is already set or the
        // ending file does not exist.
        if (AbstractEditActivity.getEditDataHandler(this.activity).getEndingMedia() != null) {
            return;
        }
        if (!FileUtils.isExist(AbstractEditActivity.getEndingPath(this.activity))) {
            return;
        }
        try {
            MediaObject endingObj = new MediaObject(activity, AbstractEditActivity.getEndingPath(activity));
            if (AbstractEditActivity.getEditDataHandler(this.activity).isMute()) {
                endingObj.setMixFactor(0);
            }
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(endingObj);
            // The transition of the current last scene is capped at 1.0 before the ending scene is
            // appended after it.
            Transition tran = ((Scene) AbstractEditActivity.getSceneList(this.activity).get(AbstractEditActivity.getSceneList(this.activity).size() - 1)).getTransition();
            if (tran != null && tran.getDuration() > 1.0f) {
                tran.setDuration(1.0f);
            }
            // The scene list, the thumbnail strip and the edit data all get the ending, keeping
            // the three in step; isDirty marks the project as changed.
            AbstractEditActivity.getSceneList(this.activity).add(scene);
            AbstractEditActivity.getThumbLineGroup(this.activity).addEnding(scene);
            AbstractEditActivity.getEditDataHandler(this.activity).setEndingMedia(endingObj);
            this.activity.isDirty = true;
            // The data group view is updated only if it exists and the linear layout is visible.
            if (AbstractEditActivity.getDataGroupView(this.activity) == null || AbstractEditActivity.getLinearLayout(this.activity).getVisibility() != View.VISIBLE) {
                return;
            }
            AbstractEditActivity.getDataGroupView(this.activity).setEnding();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onClickCover() {
        AbstractEditActivity.refreshThumbnails(this.activity);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public boolean isShowMenu() {
        return this.activity.findViewCast(R.id.ll_menu_fragment).getVisibility() == 0;
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public boolean isCanvasCover() {
        return true;
    }

    /**
     * If the current scene's first media has a source media recorded in its VideoOb, a long press
     * swaps that source back in and returns true instead of starting a drag. Otherwise it starts a
     * drag and returns false. The swap uses the current scene, not the index argument.
     */
    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public boolean onLongBegin(int index) {
        MediaObject source;
        Scene cur = this.activity.getCurrentScene();
        if (cur != null && VideoObHelper.getVideoOb(source = cur.getAllMedia().get(0)).getSrcMedia() != null) {
            MediaObject out = FastFrameInterpolationHelper.restoreSourceMedia(this.activity, source);
            if (out != null) {
                // Removing and then inserting at 0 keeps the restored media as the scene's first
                // media, which the other callbacks read.
                cur.getAllMedia().remove(source);
                cur.getAllMedia().add(0, out);
                AbstractEditActivity.getVirtualVideo(this.activity).updateScene(cur);
                int[] range = this.activity.getCurrentSceneRange();
                // The range is narrowed by 50 at each end, e.g. [1000, 4000] becomes [1050, 3950],
                // so the refreshed playback stays inside this scene.
                range[0] = range[0] + 50;
                range[1] = range[1] - 50;
                this.activity.refreshPlayer(true, range);
                this.activity.showToast(R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                // onSpeedChanged runs 50 ms after the player refresh is requested.
                AbstractEditActivity.getHandler(this.activity).postDelayed(() -> {
                    this.activity.onSpeedChanged();
                }, 50);
                return true;
            }
        }
        // Interaction stays disabled until the UI callback in onLongUp re-enables it; onLongSort
        // clears only the dragging flag.
        AbstractEditActivity.setInteractionEnabled(this.activity, false);
        AbstractEditActivity.setDragging(this.activity, true);
        this.sceneTime = AbstractEditActivity.getSceneTimeRange(this.activity, index);
        this.startTime = this.sceneTime[0];
        // Example: for a scene at [2000, 5000] with the playhead at 3500, startTime is 2000 and
        // timeOffset is 1500.
        this.timeOffset = this.activity.getCurrentPosition() - this.startTime;
        AbstractEditActivity.getDataTimeLineView(this.activity).setHide(true);
        return false;
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onLongSort(int originIndex, int endIndex) {
        this.activity.onVideoPause();
        AbstractEditActivity.updateTimelineHeight(this.activity, originIndex);
        // Dropping a scene on its own position changes nothing, so only the dragging flag and the
        // timeline view are restored.
        if (originIndex == endIndex) {
            AbstractEditActivity.setDragging(this.activity, false);
            AbstractEditActivity.getDataTimeLineView(this.activity).setHide(false);
            return;
        }
        this.activity.showLoading();
        DraftManager.getInstance().execute(new RunnablePriority(5, new OnPriorityRun() {
            @Override // com.pelvovik.listener.OnPriorityRun
            public void run() {
                synchronized (this) {
                    // This reads the range of the scene at the current index once the reorder has
                    // been applied.
                    int[] time = AbstractEditActivity.getSceneTimeRange(activity, AbstractEditActivity.getCurrentIndex(activity));
                    // Example: if the new range starts at 6000 and timeOffset is 1500, the seek
                    // target is 6000 + 50 + 1500 = 7550.
                    AbstractEditActivity.setTransitionStartTime(activity, time[0] + 50 + EditThumbListener.this.timeOffset);
                    // left is true when the scene moved to a later position. Example: old start
                    // 2000 and new range [6000, 9000] pass (2000, 5000, 4000, 6000, 2000, 3000).
                    // Moving to [0, 3000] instead passes (2000, 5000, -2000, 5000, 3000, -3000).
                    boolean left = originIndex < endIndex;
                    int endL = time[1] - time[0];
                    int startL = EditThumbListener.this.startTime;
                    if (left) {
                        AbstractEditActivity.getEditDataHandler(activity).applyTimeline(startL, startL + endL, time[0] - startL, time[0], EditThumbListener.this.startTime, endL);
                    } else {
                        AbstractEditActivity.getEditDataHandler(activity).applyTimeline(startL, startL + endL, time[0] - startL, startL + endL, time[1], -endL);
                    }
                    // Removing message 28 before sending it leaves only one copy pending.
                    AbstractEditActivity.getHandler(activity).removeMessages(28);
                    AbstractEditActivity.getHandler(activity).sendEmptyMessage(28);
                    AbstractEditActivity.applySeekState(activity, false, AbstractEditActivity.getTransitionStartTime(activity));
                    // The draft save and the scroll run on the UI thread after the timeline has
                    // been applied.
                    activity.runOnUiThread(() -> {
                        EditThumbListener.this.onSaveDraft(1);
                        AbstractEditActivity.scrollToPosition(activity, AbstractEditActivity.getTransitionStartTime(activity));
                    });
                }
            }
        }));
        // These lines run right after the task is queued, without waiting for the background
        // reorder to finish.
        AbstractEditActivity.updatePreviewLayout(this.activity);
        AbstractEditActivity.getDataTimeLineView(this.activity).setHide(false);
        AbstractEditActivity.setDragging(this.activity, false);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onLongUp(boolean shiftTime, int index) {
        // The audio offset applied in onLoad is reset to 0 when the drag ends.
        AbstractEditActivity.getAudioView(this.activity).setOffsetLeft(0.0f);
        this.activity.onVideoPause();
        AbstractEditActivity.updateTimelineHeight(this.activity, index);
        DraftManager.getInstance().execute(new RunnablePriority(5, () -> {
            AbstractEditActivity.updateMenuVisibility(this.activity, false);
            int[] time = AbstractEditActivity.getSceneTimeRange(this.activity, AbstractEditActivity.getCurrentIndex(this.activity));
            // shiftTime picks 50 after the scene's start, otherwise 50 before its end, e.g. 2050
            // or 4950 for [2000, 5000]. That value is converted from ms to seconds for
            // applySeekState.
            AbstractEditActivity.setTransitionStartTime(activity, shiftTime ? time[0] + 50 : time[1] - 50);
            // The theme's scene changes are applied to the edit data on the background thread
            // before seeking.
            ThemeManager.getInstance().modifyScene(AbstractEditActivity.getEditDataHandler(this.activity));
            AbstractEditActivity.applySeekState(this.activity, false, Utils.intMillisToSeconds(AbstractEditActivity.getTransitionStartTime(this.activity)));
            this.activity.runOnUiThread(() -> {
                AbstractEditActivity.scrollToPosition(activity, AbstractEditActivity.getTransitionStartTime(activity));
                // Interaction, disabled in onLongBegin, is turned back on only here, once the drag
                // work is done.
                AbstractEditActivity.setInteractionEnabled(this.activity, true);
                AbstractEditActivity.getPlayHintImage(this.activity).setVisibility(View.VISIBLE);
                AbstractEditActivity.setDragging(this.activity, false);
            });
        }));
        AbstractEditActivity.getDataTimeLineView(this.activity).setHide(false);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onSaveDraft(int time) {
        // Every draft save from this listener goes through here, including those after mute
        // changes and reordering.
        AbstractEditActivity.saveDraftStep(this.activity, time);
    }

}
