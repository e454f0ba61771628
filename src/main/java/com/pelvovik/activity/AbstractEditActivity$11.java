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

/**
 * Bridges the thumbnail strip to the edit activity. startTime, timeOffset and sceneTime are set in
 * onLongBegin and read by onLongSort; they keep the values from the last long press until the next
 * one.
 */
class AbstractEditActivity$11 implements ThumbNailLineGroup.OnThumbNailListener {
    public final AbstractEditActivity this$0;
    public int startTime = 0;
    public int timeOffset = 0;
    public int[] sceneTime;

    public AbstractEditActivity$11(AbstractEditActivity abstractEditActivity) {
        this.this$0 = abstractEditActivity;
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public int getIndexStartTime(int position) {
        return AbstractEditActivity.getSceneTimeRange(this.this$0, position)[0];
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public MediaObject getEnding() {
        return AbstractEditActivity.getEditDataHandler(this.this$0).getEndingMedia();
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public CaptionLiteObject getCover() {
        return AbstractEditActivity.getEditDataHandler(this.this$0).getCover();
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public ThumbHorizontalScrollView getScroll() {
        return AbstractEditActivity.getThumbScrollView(this.this$0);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public ArrayList getTimeList() {
        return AbstractEditActivity.getActivityHelper(this.this$0).collectBeatTimes(AbstractEditActivity.getEditDataHandler(this.this$0));
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public List getSceneList() {
        return AbstractEditActivity.getSceneList(this.this$0);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onScene(int index) {
        // Visibility 0 is View.VISIBLE: scene taps are ignored while the menu fragment is showing.
        if (this.this$0.findViewCast(R.id.ll_menu_fragment).getVisibility() == 0) {
            return;
        }
        this.this$0.onVideoPause();
        AbstractEditActivity.updateTimelineHeight(this.this$0, index);
        // Index -1 deselects the scene. In edit mode 1 the edit state is reset; otherwise the data
        // group view is restarted and keeps its selection.
        if (index == -1) {
            if (AbstractEditActivity.getEditDataHandler(this.this$0).getEditMode() == 1) {
                AbstractEditActivity.resetEditState(this.this$0);
                return;
            }
            TimeDataInfo<Object> data = AbstractEditActivity.getDataGroupView(this.this$0).getCurrentData();
            // With no current data the selection id falls back to 0.
            int id = 0;
            if (data != null) {
                id = data.getId();
            }
            AbstractEditActivity.getDataGroupView(this.this$0).start(AbstractEditActivity.getEditDataHandler(this.this$0), null);
            AbstractEditActivity.getDataGroupView(this.this$0).setSelectId(id);
            return;
        }
        AbstractEditActivity.getPlayHintLayout(this.this$0).setVisibility(View.GONE);
        if (AbstractEditActivity.getEditDataHandler(this.this$0).getEditMode() == 5) {
            AbstractEditActivity.resetEditState(this.this$0);
        }
        AbstractEditActivity.getEditDragHandler(this.this$0).clearSelection();
        AbstractEditActivity.getDataGroupView(this.this$0).setIndex(-1);
        AbstractEditActivity.getDataTimeLineView(this.this$0).setIndex(-1);
        AbstractEditActivity.setTimestamp(this.this$0, SystemClock.uptimeMillis());
        AbstractEditActivity.setTouchLocked(this.this$0, false);
        AbstractEditActivity.getThumbLineGroup(this.this$0).setIndex(AbstractEditActivity.getCurrentIndex(this.this$0));
        this.this$0.findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
        // The timeline is refreshed unless an ending exists and the current index is the last
        // scene, which is then the ending scene.
        if (AbstractEditActivity.getEditDataHandler(this.this$0).getEndingMedia() == null || AbstractEditActivity.getCurrentIndex(this.this$0) < AbstractEditActivity.getSceneList(this.this$0).size() - 1) {
            AbstractEditActivity.refreshTimelineAfterScene(this.this$0);
        }
        AbstractEditActivity abstractEditActivity = this.this$0;
        // In compact mode the scene menu and mode switcher are left as they are.
        if (abstractEditActivity.compactMode) {
            return;
        }
        AbstractEditActivity.setSceneMenuMode(abstractEditActivity, true);
        AbstractEditActivity.getMenuLayout(this.this$0).setMode(false);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onSeekTo(int time) {
        AbstractEditActivity.seekToPosition(this.this$0, time);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onLoad(int index, boolean finish) {
        // Out-of-range indices, including negatives, are ignored.
        if (index < 0 || index >= AbstractEditActivity.getSceneList(this.this$0).size()) {
            return;
        }
        Scene scene = (Scene) AbstractEditActivity.getSceneList(this.this$0).get(index);
        // Only the first media of a scene is read here and in the other handlers.
        MediaObject media = scene.getAllMedia().get(0);
        // An image gets the fixed range 0 to 30000. A video gets its full intrinsic duration.
        if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            media.setTimeRange(0.0f, 30000.0f);
        } else {
            media.setTimeRange(0.0f, media.getIntrinsicDuration());
        }
        AbstractEditActivity.getVirtualVideo(this.this$0).updateSceneTimeline(scene, true);
        AbstractEditActivity abstractEditActivity = this.this$0;
        // The player duration is converted with Utils.s2ms before it is stored.
        AbstractEditActivity.setTotalDuration(abstractEditActivity, Utils.floatToMillis(AbstractEditActivity.getVirtualVideo(abstractEditActivity).getDuration()));
        AbstractEditActivity.getAudioView(this.this$0).setOffsetLeft(AbstractEditActivity.getThumbLineGroup(this.this$0).getTrimLeftLength());
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onTransition(int index) {
        AbstractEditActivity.applyTransition(this.this$0, index);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onSaveMediaStep(String tip, int time) {
        AbstractEditActivity.addUndo(this.this$0, tip, time);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onMute(boolean mute) {
        AbstractEditActivity abstractEditActivity = this.this$0;
        AbstractEditActivity.addUndo(abstractEditActivity, abstractEditActivity.getString(R.string.prompt_adjust_volume), 1);
        AbstractEditActivity.getEditDataHandler(this.this$0).setMute(mute);
        // Muting sets the first media of every scene to mix factor 0. Unmuting restores each
        // factor from its VideoOb tag.
        if (mute) {
            for (Scene scene : (List<Scene>) AbstractEditActivity.getSceneList(this.this$0)) {
                scene.getAllMedia().get(0).setMixFactor(0);
            }
        } else {
            for (Scene scene2 : (List<Scene>) AbstractEditActivity.getSceneList(this.this$0)) {
                MediaObject media = scene2.getAllMedia().get(0);
                VideoOb videoOb = (VideoOb) media.getTag();
                // An untagged media gets a VideoOb built from its path and stored on it, so later
                // toggles find the same object.
                if (videoOb == null) {
                    VideoOb videoOb2 = VideoOb.createVideoOb(media.getMediaPath());
                    media.setTag(videoOb2);
                    videoOb = videoOb2;
                }
                media.setMixFactor(videoOb.getMixFactor());
            }
        }
        if (AbstractEditActivity.getEditMenuFragment(this.this$0) != null) {
            AbstractEditActivity.getEditMenuFragment(this.this$0).updateVolumeDisplay();
        }
        this.this$0.refreshPreview();
        // Every mute toggle saves a draft step.
        onSaveDraft(1);
    }

    @Override
    public void registerPositionListener(PreviewPositionListener listener) {
        this.this$0.registerPositionListener(listener);
    }

    @Override
    public void unregisterPositionListener(PreviewPositionListener listener) {
        this.this$0.unregisterPositionListener(listener);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onEnding() {
        // At most one ending is added. Nothing happens if one already exists or the ending file is
        // absent.
        if (AbstractEditActivity.getEditDataHandler(this.this$0).getEndingMedia() != null) {
            return;
        }
        if (!FileUtils.isExist(AbstractEditActivity.getEndingPath(this.this$0))) {
            return;
        }
        try {
            AbstractEditActivity abstractEditActivity = this.this$0;
            MediaObject endingObj = new MediaObject(abstractEditActivity, AbstractEditActivity.getEndingPath(abstractEditActivity));
            if (AbstractEditActivity.getEditDataHandler(this.this$0).isMute()) {
                endingObj.setMixFactor(0);
            }
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(endingObj);
            // Needs a non-empty scene list; get(size - 1) throws on an empty one. The last scene's
            // transition is capped at 1.0 before the ending follows it. Shorter transitions are
            // kept.
            Transition tran = ((Scene) AbstractEditActivity.getSceneList(this.this$0).get(AbstractEditActivity.getSceneList(this.this$0).size() - 1)).getTransition();
            if (tran != null && tran.getDuration() > 1.0f) {
                tran.setDuration(1.0f);
            }
            AbstractEditActivity.getSceneList(this.this$0).add(scene);
            AbstractEditActivity.getThumbLineGroup(this.this$0).addEnding(scene);
            AbstractEditActivity.getEditDataHandler(this.this$0).setEndingMedia(endingObj);
            this.this$0.isDirty = true;
            // The data group view is told about the ending only when it exists and the linear
            // layout is visible.
            if (AbstractEditActivity.getDataGroupView(this.this$0) == null || AbstractEditActivity.getLinearLayout(this.this$0).getVisibility() != View.VISIBLE) {
                return;
            }
            AbstractEditActivity.getDataGroupView(this.this$0).setEnding();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onClickCover() {
        AbstractEditActivity.refreshThumbnails(this.this$0);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public boolean isShowMenu() {
        return this.this$0.findViewCast(R.id.ll_menu_fragment).getVisibility() == 0;
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public boolean isCanvasCover() {
        return true;
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public boolean onLongBegin(int index) {
        MediaObject source;
        Scene cur = this.this$0.getCurrentScene();
        // A long press on a scene whose first media has a source media cancels fast frame
        // interpolation instead of starting a drag. Returning true reports that no drag began.
        if (cur != null && VideoObHelper.getVideoOb(source = cur.getAllMedia().get(0)).getSrcMedia() != null) {
            MediaObject out = FastFrameInterpolationHelper.restoreSourceMedia(this.this$0, source);
            if (out != null) {
                cur.getAllMedia().remove(source);
                // The replacement goes back at index 0 because every handler reads media 0.
                cur.getAllMedia().add(0, out);
                AbstractEditActivity.getVirtualVideo(this.this$0).updateScene(cur);
                int[] range = this.this$0.getCurrentSceneRange();
                // The range is trimmed by 50 at each end, e.g. [1000, 5000] becomes [1050, 4950].
                range[0] = range[0] + 50;
                range[1] = range[1] - 50;
                this.this$0.refreshPlayer(true, range);
                this.this$0.showToast(R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                AbstractEditActivity.getHandler(this.this$0).postDelayed(() -> {
                    this.this$0.onSpeedChanged();
                }, 50);
                return true;
            }
        }
        // Starts a drag and disables interaction until onLongUp re-enables it. timeOffset is the
        // playhead's offset into the scene: start 4000, playhead 5200 gives 1200.
        AbstractEditActivity.setInteractionEnabled(this.this$0, false);
        AbstractEditActivity.setDragging(this.this$0, true);
        this.sceneTime = AbstractEditActivity.getSceneTimeRange(this.this$0, index);
        this.startTime = this.sceneTime[0];
        this.timeOffset = this.this$0.getCurrentPosition() - this.startTime;
        AbstractEditActivity.getDataTimeLineView(this.this$0).setHide(true);
        return false;
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onLongSort(int originIndex, int endIndex) {
        this.this$0.onVideoPause();
        AbstractEditActivity.updateTimelineHeight(this.this$0, originIndex);
        // A drop at the same index only clears the drag state; no data moves.
        if (originIndex == endIndex) {
            AbstractEditActivity.setDragging(this.this$0, false);
            AbstractEditActivity.getDataTimeLineView(this.this$0).setHide(false);
            return;
        }
        this.this$0.showLoading();
        // The move runs on DraftManager at priority 5. UI work inside it is sent back with
        // runOnUiThread.
        DraftManager.getInstance().execute(new RunnablePriority(5, new OnPriorityRun() {
            @Override // com.pelvovik.listener.OnPriorityRun
            public void run() {
                synchronized (this) {
                    int[] time = AbstractEditActivity.getSceneTimeRange(this$0, AbstractEditActivity.getCurrentIndex(this$0));
                    // This keeps the playhead at the same offset inside the moved scene: new start
                    // 8000, offset 1200 gives 9250.
                    AbstractEditActivity.setTransitionStartTime(this$0, time[0] + 50 + AbstractEditActivity$11.this.timeOffset);
                    boolean left = originIndex < endIndex;
                    // endL is the length of the scene at the current index. startL is its start
                    // recorded in onLongBegin.
                    int endL = time[1] - time[0];
                    int startL = AbstractEditActivity$11.this.startTime;
                    if (left) {
                        // Example with length 2000, old start 3000 and new start 7000: this call
                        // gets (3000, 5000, 4000, 7000, 3000, 2000).
                        AbstractEditActivity.getEditDataHandler(this$0).applyTimeline(startL, startL + endL, time[0] - startL, time[0], AbstractEditActivity$11.this.startTime, endL);
                    } else {
                        AbstractEditActivity.getEditDataHandler(this$0).applyTimeline(startL, startL + endL, time[0] - startL, startL + endL, time[1], -endL);
                    }
                    // Removing message 28 before sending it leaves at most one queued.
                    AbstractEditActivity.getHandler(this$0).removeMessages(28);
                    AbstractEditActivity.getHandler(this$0).sendEmptyMessage(28);
                    AbstractEditActivity.applySeekState(this$0, false, AbstractEditActivity.getTransitionStartTime(this$0));
                    this$0.runOnUiThread(() -> {
                        AbstractEditActivity$11.this.onSaveDraft(1);
                        AbstractEditActivity.scrollToPosition(this$0, AbstractEditActivity.getTransitionStartTime(this$0));
                    });
                }
            }
        }));
        // These run right after queueing, without waiting for the background move.
        AbstractEditActivity.updatePreviewLayout(this.this$0);
        AbstractEditActivity.getDataTimeLineView(this.this$0).setHide(false);
        AbstractEditActivity.setDragging(this.this$0, false);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onLongUp(boolean shiftTime, int index) {
        // Clears the left offset that onLoad sets to the trim length.
        AbstractEditActivity.getAudioView(this.this$0).setOffsetLeft(0.0f);
        this.this$0.onVideoPause();
        AbstractEditActivity.updateTimelineHeight(this.this$0, index);
        DraftManager.getInstance().execute(new RunnablePriority(5, () -> {
            AbstractEditActivity.updateMenuVisibility(this.this$0, false);
            int[] time = AbstractEditActivity.getSceneTimeRange(this.this$0, AbstractEditActivity.getCurrentIndex(this.this$0));
            // shiftTime seeks 50 past the scene start, otherwise 50 before its end, so the seek
            // stays inside the scene.
            AbstractEditActivity.setTransitionStartTime(this$0, shiftTime ? time[0] + 50 : time[1] - 50);
            ThemeManager.getInstance().modifyScene(AbstractEditActivity.getEditDataHandler(this.this$0));
            AbstractEditActivity.applySeekState(this.this$0, false, Utils.intMillisToSeconds(AbstractEditActivity.getTransitionStartTime(this.this$0)));
            this.this$0.runOnUiThread(() -> {
                AbstractEditActivity.scrollToPosition(this$0, AbstractEditActivity.getTransitionStartTime(this$0));
                // Re-enabled only after the background work finishes. This pairs with the disable
                // in onLongBegin.
                AbstractEditActivity.setInteractionEnabled(this.this$0, true);
                AbstractEditActivity.getPlayHintImage(this.this$0).setVisibility(View.VISIBLE);
                AbstractEditActivity.setDragging(this.this$0, false);
            });
        }));
        AbstractEditActivity.getDataTimeLineView(this.this$0).setHide(false);
    }

    @Override // com.pelvovik.ui.edit.ThumbNailLineGroup.OnThumbNailListener
    public void onSaveDraft(int time) {
        AbstractEditActivity.saveDraftStep(this.this$0, time);
    }

}
