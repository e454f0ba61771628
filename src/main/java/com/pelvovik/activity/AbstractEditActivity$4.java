package com.pelvovik.activity;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.CorrectionMediaContract;
import com.pelvovik.contracts.SAFRequst;
import com.pelvovik.handler.MediaAnimHandler;
import com.pelvovik.handler.OnMenuHandleListener;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;

/**
 * Menu callback bridge for the edit screen. It keeps no state besides the owning activity and
 * forwards every call to it through the activity's static accessors.
 */
class AbstractEditActivity$4 implements OnMenuHandleListener {
    public final AbstractEditActivity this$0;

    AbstractEditActivity$4(AbstractEditActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void setAlphaPreview(float value) {
        this.this$0.onVideoPause();
        // Pausing always happens, but an unchanged value returns before undo, so repeated
        // identical values add no undo steps.
        if (value == AbstractEditActivity.getEditDataHandler(this.this$0).getProportion()) {
            return;
        }
        // The undo snapshot is taken before the value is applied.
        AbstractEditActivity.addUndo(this.this$0, this.this$0.getString(R.string.prompt_adjust), 2);
        AbstractEditActivity.applyAdjustValue(this.this$0, value);
    }

    @Override
    public void onConfirm() {
        AbstractEditActivity.resetSeekbar(this.this$0);
    }

    @Override
    public void onItemSelected(int action) {
        // Action 0 imports a text file, 1 toggles morph, 2 only disables morph on the drag view.
        // Other values do nothing.
        if (action == 0) {
            // pick a text file to import
            AbstractEditActivity.getTextPickerLauncher(this.this$0).launch(new SAFRequst(new String[]{"text/*"}, false));
            return;
        }
        if (action == 1) {
            // toggle morphing of the current media
            AbstractEditActivity.getEditDataHandler(this.this$0).recordUndoWithMode(this.this$0.getString(R.string.edit_menu_morph), 1);
            // Only the first media of the current scene is used. get(0) throws if the scene has no
            // media.
            MediaObject media = (MediaObject) this.this$0.getCurrentScene().getAllMedia().get(0);
            VideoOb videoOb = (VideoOb) media.getTag();
            // A media without a tag gets a VideoOb built from its trim range, so the morph flag
            // has a place to live.
            if (videoOb == null) {
                videoOb = new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(),
                        media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), 0, null, 1);
                media.setTag(videoOb);
            }
            // The old flag is read before clearing. Import morph ends up off in both branches.
            boolean importMorph = videoOb.isImportMorph();
            videoOb.setImportMorph(false);
            AbstractEditActivity.getDragMediaView(this.this$0).setImportMorph(false);
            // Turning morph off clears the corner points and the secondary animation list. The
            // show rect is then set back onto the media.
            if (importMorph) {
                media.setAnimationList(null);
                media.setShowPointFs(null, null, null, null);
                media.setShowRectF(media.getShowRectF());
                AbstractEditActivity.getDragMediaView(this.this$0).setMorphEnabled(false);
            } else {
                AbstractEditActivity.getDragMediaView(this.this$0).setMorphEnabled(true);
                if (media.isShowByRectF()) {
                    media.setAnimationList(null);
                }
                // With no stored corners, corners are built from the show rect (an empty rect is
                // replaced by a default sized to the preview). Order is lt, rt, lb, rb: rect
                // (10,20,110,220) gives (10,20),(110,20),(10,220),(110,220).
                if (media.getLb() == null) {
                    RectF showRectF = media.getShowRectF();
                    if (showRectF.isEmpty()) {
                        showRectF.set(MediaAnimHandler.computeShowRect(media,
                                AbstractEditActivity.getPreviewLayout(this.this$0).getWidth(),
                                AbstractEditActivity.getPreviewLayout(this.this$0).getHeight()));
                    }
                    media.setShowPointFs(new PointF(showRectF.left, showRectF.top),
                            new PointF(showRectF.right, showRectF.top), new PointF(showRectF.left, showRectF.bottom),
                            new PointF(showRectF.right, showRectF.bottom));
                } else {
                    media.setShowPointFs(media.getLt(), media.getRt(), media.getLb(), media.getRb());
                }
            }
            // The media is refreshed first, then the editor, thumbnails and menu state.
            media.refresh();
            this.this$0.getEditor().refresh();
            AbstractEditActivity.getThumbLineGroup(this.this$0).refresh();
            AbstractEditActivity.getEditMenuFragment(this.this$0).updateMorphState(false);
            AbstractEditActivity.setEditState(this.this$0, true);
            return;
        }
        if (action == 2) {
            AbstractEditActivity.getDragMediaView(this.this$0).setMorphEnabled(false);
        }
    }

    @Override
    public void setPlaybackEnabled(boolean toSpindle) {
        if (toSpindle) {
            // move the current picture-in-picture item onto the main track
            TimeDataInfo currentData = AbstractEditActivity.getDataGroupView(this.this$0).getCurrentData();
            // With nothing selected, nothing changes and no undo is recorded.
            if (currentData == null) {
                return;
            }

            AbstractEditActivity.addUndo(this.this$0, this.this$0.getString(R.string.prompt_switch_spindle), 38);
            // The collage is looked up by the data index before it is removed.
            CollageInfo collageInfo = AbstractEditActivity.getEditDataHandler(this.this$0).getCollageAt(currentData.getIndex());
            AbstractEditActivity.getEditMenuFragment(this.this$0).setMenuType(4);
            AbstractEditActivity.getEditDataHandler(this.this$0).removeCollage(collageInfo, false);
            AbstractEditActivity.getMenuManager(this.this$0).refreshEditMenu();
            int index = this.this$0.getSelectedIndex();
            // With an ending present, the index is clamped to size-1, so add(index, ...) places
            // the new scene before the ending.
            if (AbstractEditActivity.getEditDataHandler(this.this$0).getEndingMedia() != null) {
                if (index >= AbstractEditActivity.getSceneList(this.this$0).size() - 1) {
                    index = AbstractEditActivity.getSceneList(this.this$0).size() - 1;
                }
            }

            int[] range = AbstractEditActivity.getSceneRange(this.this$0, index);
            int currentPosition = this.this$0.getCurrentPosition();
            int start = range[0];
            int end = range[1];
            // When this check passes, the scene goes after the selected one and effects start from
            // that scene's end instead of its start.
            if (currentPosition - start >= (end - start) / 2) {
                index++;
                start = end;
            }

            // Total duration is read before the new scene is inserted, so applyEffects receives
            // the old total together with the inserted length.
            int totalDuration = AbstractEditActivity.getTotalDuration(this.this$0);
            ArrayList<Scene> sceneList = new ArrayList<>();

            MediaObject media = collageInfo.getMediaObject().copy();
            // A hidden collage keeps its hidden state on the main track. Alpha is set to 1 first
            // so the tag stores 1.0 as the value to restore, then the media goes to 0. A missing
            // tag is built from the media path.
            if (!collageInfo.isVisible()) {
                media.setAlpha(1.0F);
                VideoOb videoOb = (VideoOb) media.getTag();
                if (videoOb == null) {
                    videoOb = VideoOb.createVideoOb(media.getMediaPath());
                    media.setTag(videoOb);
                }

                videoOb.setVisible(false);
                videoOb.setAlpha(media.getAlpha());
                media.setAlpha(0.0F);
            }

            // The timeline range is zeroed. On the main track, position comes from list order.
            media.setTimelineRange(0.0F, 0.0F);
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(media);
            AbstractEditActivity.applyScene(this.this$0, scene);
            sceneList.add(scene);
            int duration = Utils.floatToMillis(scene.getDuration());
            AbstractEditActivity.getSceneList(this.this$0).add(index, scene);
            VideoOb mediaTag = (VideoOb) media.getTag();
            if (mediaTag != null) {
                AbstractEditActivity.getMediaEditHandler(this.this$0).ensureVideoTag((MediaObject) scene.getAllMedia().get(0), mediaTag.isExtPic, mediaTag.getExtpic());
            } else {
                AbstractEditActivity.getMediaEditHandler(this.this$0).ensureVideoTag((MediaObject) scene.getAllMedia().get(0), 0, null);
            }

            AbstractEditActivity.getThumbLineGroup(this.this$0).addSceneList(sceneList, index);
            // The scroll is posted so it runs after the thumbnail strip has taken in the inserted
            // scene.
            AbstractEditActivity.setTransitionStartTime(this.this$0, AbstractEditActivity.getSceneRange(this.this$0, index)[0]);
            AbstractEditActivity.getThumbLineGroup(this.this$0).startLoadPicture(1);
            AbstractEditActivity.getEditDataHandler(this.this$0).applyEffects(start, totalDuration, duration);
            AbstractEditActivity.getThumbScrollView(this.this$0).post(() ->
                    AbstractEditActivity.scrollToPosition(this.this$0, AbstractEditActivity.getTransitionStartTime(this.this$0)));
        } else {
            // move the current main track scene into picture-in-picture
            AbstractEditActivity.updateTimelineHeight(this.this$0, AbstractEditActivity.getThumbLineGroup(this.this$0).getIndex());
            if (AbstractEditActivity.canPlay(this.this$0)) {
                return;
            }

            // A scene can move to picture-in-picture only if at least two scenes remain, not
            // counting the ending: more than 1 scene without an ending, more than 2 with one.
            // Otherwise a toast is shown and the method returns before the shared refresh at the
            // end.
            if (AbstractEditActivity.getSceneList(this.this$0).size() > 1 && AbstractEditActivity.getEditDataHandler(this.this$0).getEndingMedia() == null || AbstractEditActivity.getEditDataHandler(this.this$0).getEndingMedia() != null && AbstractEditActivity.getSceneList(this.this$0).size() > 2) {
                AbstractEditActivity.addUndo(this.this$0, this.this$0.getString(R.string.prompt_switch_pip), 39);

                int[] range = AbstractEditActivity.getSceneRange(this.this$0, AbstractEditActivity.getCurrentSceneIndex(this.this$0));
                // The last argument is minus the scene length. A range of 2000..5000 ms passes
                // -3000.
                AbstractEditActivity.getEditDataHandler(this.this$0).applyTimeline(range[0], range[1], 0, range[1], AbstractEditActivity.getTotalDuration(this.this$0), range[0] - range[1]);
                // The current scene index is read again after removal. The same index is used for
                // the list, the thumbnails and the scroll target, which is the previous scene's
                // end or 0 for the first scene.
                Scene scene = (Scene) AbstractEditActivity.getSceneList(this.this$0).remove(AbstractEditActivity.getCurrentSceneIndex(this.this$0));
                AbstractEditActivity.getThumbLineGroup(this.this$0).delete(AbstractEditActivity.getCurrentSceneIndex(this.this$0));
                AbstractEditActivity.refreshPreview(this.this$0);
                int position;
                if (AbstractEditActivity.getCurrentSceneIndex(this.this$0) > 0) {
                    position = AbstractEditActivity.getSceneRange(this.this$0, AbstractEditActivity.getCurrentSceneIndex(this.this$0) - 1)[1];
                } else {
                    position = 0;
                }

                AbstractEditActivity.scrollToPosition(this.this$0, position);
                MediaObject media = ((MediaObject) scene.getAllMedia().get(0)).copy();
                // The collage keeps the removed scene's time span, converted from ms to seconds:
                // 2000..5000 becomes 2.0..5.0.
                media.setTimelineRange(Utils.intMillisToSeconds(range[0]), Utils.intMillisToSeconds(range[1]));
                CollageInfo collageInfo = new CollageInfo(media, null);
                collageInfo.setAddTextOriginalImageUrl(media.getMediaPath());
                // Alpha 0 on the main-track media marks it hidden. The collage is flagged
                // invisible and stores 1.0 as its alpha, while the media itself stays at 0.
                if (((MediaObject) scene.getAllMedia().get(0)).getAlpha() == 0.0F) {
                    media.setAlpha(1.0F);
                    collageInfo.setVisible(false);
                    collageInfo.setAlpha(media.getAlpha());
                    media.setAlpha(0.0F);
                }

                AbstractEditActivity.getEditDataHandler(this.this$0).addCollageWithToast(collageInfo, false);
            } else {
                this.this$0.showToast(R.string.error_switch);
                return;
            }
        }

        // This tail is shared by both directions. Early returns skip it.
        AbstractEditActivity.setNeedReload(this.this$0, false);
        this.this$0.reload(true);
        AbstractEditActivity.notifyEdit(this.this$0, 1);
    }

    @Override
    public void onRedo() {
        if (AbstractEditActivity.getDragMediaView(this.this$0).isLockSize()) {
            this.this$0.showToast(R.string.locking_size_prompt);
        } else {
            Scene scene = this.this$0.getCurrentScene();
            // Progress is the playhead offset inside the current scene, in seconds: 7500 ms with a
            // scene starting at 5000 gives 2.5.
            CropRotateMirrorActivity.launchWithProgress(this.this$0, scene, Utils.intMillisToSeconds(this.this$0.getCurrentPosition() - AbstractEditActivity.getSceneRange(this.this$0, AbstractEditActivity.getCurrentSceneIndex(this.this$0))[0]), AbstractEditActivity.getDragMediaView(this.this$0).isLockAngle(), 606);
        }
    }

    @Override
    public void setVolumePreview(float volume) {

    }

    @Override
    public void hideMenu() {
        // A locked size blocks correction, just as it blocks crop.
        if (AbstractEditActivity.getDragMediaView(this.this$0).isLockSize()) {
            this.this$0.showToast(R.string.locking_size_prompt);
        } else {
            Scene scene = this.this$0.getCurrentScene();
            AbstractEditActivity.getResultLauncher(this.this$0).launch(new CorrectionMediaContract.Param(scene));
        }
    }

    @Override
    public void onNext() {
        TimeDataInfo currentData = AbstractEditActivity.getDataGroupView(this.this$0).getCurrentData();
        // Runs only with a selection and an active transition. Type 3002 carries WordInfoExt and
        // 3001 WordTemplateInfo. Either is bound to the scene containing its caption start.
        if (currentData != null && AbstractEditActivity.isTransitionActive(this.this$0)) {
            int sceneIndex;
            if (currentData.getType() == 3002) {
                sceneIndex = AbstractEditActivity.getSceneTime(this.this$0, Utils.floatToMillis(((WordInfoExt) currentData.getData()).getCaption().getStartTimeline()));
                Scene scene = (Scene) AbstractEditActivity.getSceneList(this.this$0).get(sceneIndex);
                ((WordInfoExt) currentData.getData()).setApplyScene(scene, false);
                this.this$0.reload(true);
            } else if (currentData.getType() == 3001) {
                sceneIndex = AbstractEditActivity.getSceneTime(this.this$0, Utils.floatToMillis(((WordTemplateInfo) currentData.getData()).getCaption().getStartTimeline()));
                Scene scene = (Scene) AbstractEditActivity.getSceneList(this.this$0).get(sceneIndex);
                ((WordTemplateInfo) currentData.getData()).setApplyScene(scene, false);
                this.this$0.reload(true);
            }
        }

    }

    @Override
    public void refreshView() {

    }

    @Override
    public void onSplit() {
        AbstractEditActivity.setEditState(this.this$0, false);
    }

    @Override
    public DataGroupView getTimelineView() {
        return AbstractEditActivity.getDataGroupView(this.this$0);
    }

    @Override
    public float getCurrentScale() {
        float duration;
        // Returns the next scene's duration, or -1 when the current scene is the last.
        if (AbstractEditActivity.getCurrentSceneIndex(this.this$0) < AbstractEditActivity.getSceneList(this.this$0).size() - 1) {
            duration = ((Scene) AbstractEditActivity.getSceneList(this.this$0).get(AbstractEditActivity.getCurrentSceneIndex(this.this$0) + 1)).getDuration();
        } else {
            duration = -1.0F;
        }

        return duration;
    }

    @Override
    public void onRefresh() {
        // The height is 30% of the menu line height, truncated to int.
        AbstractEditActivity.setViewSize(this.this$0, (int) (EditValueUtils.menuLineHeight * 0.3F), 1);
    }

    @Override
    public void startPlayback() {
        // An out-of-range scene index does nothing and records no undo.
        if (AbstractEditActivity.getCurrentSceneIndex(this.this$0) >= 0) {
            if (AbstractEditActivity.getCurrentSceneIndex(this.this$0) < AbstractEditActivity.getSceneList(this.this$0).size()) {
                AbstractEditActivity.getEditDataHandler(this.this$0).recordUndo(this.this$0.getString(R.string.edit_menu_rotate));
                Scene scene = (Scene) AbstractEditActivity.getSceneList(this.this$0).get(AbstractEditActivity.getCurrentSceneIndex(this.this$0));
                AbstractEditActivity.getMediaEditHandler(this.this$0).rotateScene(scene, AbstractEditActivity.getDragMediaView(this.this$0), AbstractEditActivity.getVirtualVideo(this.this$0));
                AbstractEditActivity.refreshDragView(this.this$0, true, false);
                AbstractEditActivity.notifyEdit(this.this$0, 1);
                AbstractEditActivity.setEditState(this.this$0, true);
            }

        }
    }

    @Override
    public void setMenuVisible(boolean visible) {
        AbstractEditActivity.setToolbarVisible(this.this$0, visible);
        if (AbstractEditActivity.getEditDataHandler(this.this$0).getDisplayMode() == 5) {
            TimeDataInfo currentData = AbstractEditActivity.getDataGroupView(this.this$0).getCurrentData();
            if (currentData != null) {
                CollageInfo collageInfo = AbstractEditActivity.getEditDataHandler(this.this$0).getCollageAt(currentData.getIndex());
                int imageRes;
                if (collageInfo.isVisible()) {
                    imageRes = R.drawable.ic_visible_n;
                } else {
                    imageRes = R.drawable.ic_visible_p;
                }

                AbstractEditActivity.getPlayHintImage(this.this$0).setImageResource(imageRes);
            }
        }

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void applySceneChange(Scene scene, boolean changed, int index) {

    }

    @Override
    public void onPrevious() {

    }

    @Override
    public void onClear() {
        MediaObject media;
        media = (MediaObject) this.this$0.getCurrentScene().getAllMedia().get(0);
        // This only covers a null element. An empty media list throws on get(0).
        if (media == null) {
            return;
        }

        // A video replacement is limited to the current video's length in ms. Other media have no
        // limit.
        if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            int duration = Utils.floatToMillis(media.getDuration());
            SelectMediaActivity.launchForVideo(this.this$0, 0, false, duration, 607, true);
        } else {
            SelectMediaActivity.launchForMedia(this.this$0, 0, false, 607, true);
        }

    }

    @Override
    public void onUpdate() {
        AbstractEditActivity.refreshNextState(this.this$0);
    }

    @Override
    public void onUndo() {
        // The watermark is shown only in the standalone app for non-members.
        if (SdkEntry.getSdkService().getUIConfig().isAloneApp() && !SdkEntry.getSdkService().getUIConfig().isMember()) {
            AbstractEditActivity.getWatermarkView(this.this$0).setVisibility(View.VISIBLE);
        }
        AbstractEditActivity.refreshPreview(this.this$0);
    }

    @Override
    public void onSave() {
        int displayMode = AbstractEditActivity.getEditDataHandler(this.this$0).getDisplayMode();
        // Mode 1 adjusts the current scene's media and mode 5 the selected collage. Any other mode
        // only refreshes the menu volume.
        if (displayMode != 1) {
            if (displayMode == 5) {
                TimeDataInfo currentData = AbstractEditActivity.getDataGroupView(this.this$0).getCurrentData();
                if (currentData == null) {
                    return;
                }

                CollageInfo collageInfo = AbstractEditActivity.getEditDataHandler(this.this$0).getCollageAt(currentData.getIndex());
                AbstractEditActivity.getMediaEditHandler(this.this$0).toggleMixFactor(collageInfo);
                // Playback resumes only if it was running before.
                if (AbstractEditActivity.wasPlaying(this.this$0)) {
                    this.this$0.onVideoStart();
                }

                AbstractEditActivity.notifyEdit(this.this$0, 1);
            }
        } else {
            if (AbstractEditActivity.getCurrentSceneIndex(this.this$0) < 0 || AbstractEditActivity.getCurrentSceneIndex(this.this$0) >= AbstractEditActivity.getSceneList(this.this$0).size()) {
                return;
            }
            AbstractEditActivity.addUndo(this.this$0, this.this$0.getString(R.string.prompt_adjust_volume), 1);
            MediaObject media = (MediaObject) ((Scene) AbstractEditActivity.getSceneList(this.this$0).get(AbstractEditActivity.getCurrentSceneIndex(this.this$0))).getAllMedia().get(0);
            AbstractEditActivity.getMediaEditHandler(this.this$0).toggleMixVolume(media, AbstractEditActivity.getEditDataHandler(this.this$0));
            this.this$0.refreshPreview();
            AbstractEditActivity.notifyEdit(this.this$0, 1);
        }

        // The menu fragment is fetched on demand from the menu manager and may still be null.
        if (AbstractEditActivity.getEditMenuFragment(this.this$0) == null) {
            AbstractEditActivity.setEditMenuFragment(this.this$0, AbstractEditActivity.getMenuManager(this.this$0).getEditMenuFragment());
        }

        if (AbstractEditActivity.getEditMenuFragment(this.this$0) != null) {
            AbstractEditActivity.getEditMenuFragment(this.this$0).updateVolumeDisplay();
        }

    }

    @Override
    public void setEditable(boolean horizontal) {
        TimeDataInfo currentData = AbstractEditActivity.getDataGroupView(this.this$0).getCurrentData();
        // Only a horizontal mirror applies to stickers. A vertical request with a sticker selected
        // falls through to the current scene.
        if (horizontal && currentData instanceof TimeDataSticker) {
            AbstractEditActivity.getEditDataHandler(this.this$0).recordUndoWithMode(this.this$0.getString(R.string.edit_menu_mirror), 31);
            StickerInfo stickerInfo = (StickerInfo) ((TimeDataSticker) currentData).getData();
            AbstractEditActivity.getMediaEditHandler(this.this$0).toggleStickerFlip(stickerInfo);
            currentData.apply(false);
        } else if (AbstractEditActivity.getCurrentSceneIndex(this.this$0) >= 0) {
            if (AbstractEditActivity.getCurrentSceneIndex(this.this$0) < AbstractEditActivity.getSceneList(this.this$0).size()) {
                AbstractEditActivity.getEditDataHandler(this.this$0).recordUndo(this.this$0.getString(horizontal ? R.string.mirror_hor : R.string.mirror_ver));
                Scene scene = (Scene) AbstractEditActivity.getSceneList(this.this$0).get(AbstractEditActivity.getCurrentSceneIndex(this.this$0));
                MediaObject media = (MediaObject) scene.getAllMedia().get(0);
                AbstractEditActivity.getMediaEditHandler(this.this$0).flipMedia(horizontal, media);
                AbstractEditActivity.getMediaEditHandler(this.this$0).flipSceneBackground(scene, media, AbstractEditActivity.getVirtualVideo(this.this$0));
                AbstractEditActivity.notifyEdit(this.this$0, 1);
            }

        }
    }

    @Override
    public Object getCurrent() {
        // Same as getTagForState(true).
        return this.getTagForState(true);
    }

    @Override
    public TimeDataInfo getTimeDataInfo() {
        TimeDataInfo currentData = AbstractEditActivity.getDataGroupView(this.this$0).getCurrentData();
        if (currentData == null) {
            return null;
        }

        int currentPosition = this.this$0.getCurrentPosition();
        // A playhead outside the item is moved 50 ms inside the nearest edge. For an item at
        // 1000..4000, 500 scrolls to 1050 and 4500 scrolls to 3950.
        if (currentPosition < currentData.getTimelineStart()) {
            AbstractEditActivity.scrollToPosition(this.this$0, currentData.getTimelineStart() + 50);
        } else if (currentPosition > currentData.getTimelineEnd()) {
            AbstractEditActivity.scrollToPosition(this.this$0, currentData.getTimelineEnd() - 50);
        }

        // These types also clear the drag handler's current item. The return reads the current
        // data again.
        if (currentData.getType() == 9 || currentData.getType() == 999 || currentData.getType() == 9999) {
            AbstractEditActivity.getEditDragHandler(this.this$0).clearSelection();
        }

        return AbstractEditActivity.getDataGroupView(this.this$0).getCurrentData();
    }

    @Override
    public EditDragHandler getDragHandler() {
        return AbstractEditActivity.getEditDragHandler(this.this$0);
    }

    @Override
    public void onReset() {
        AbstractEditActivity.resetEdit(this.this$0);
    }

    @Override
    public boolean canAdd() {
        // Reports checkAddable at the playhead, not the player state.
        return this.this$0.canAddAt(this.this$0.getCurrentPosition());
    }

    @Override
    public void onCopy() {
        AbstractEditActivity.resetPlayerView(this.this$0);
    }

    @Override
    public Object getTagForState(boolean state) {
        return AbstractEditActivity.getVideoObject(this.this$0, state);
    }

    @Override
    public CollageInfo getCollageInfo() {
        TimeDataInfo currentData = AbstractEditActivity.getDataGroupView(this.this$0).getCurrentData();
        CollageInfo collageInfo;
        if (currentData == null) {
            collageInfo = null;
        } else {
            collageInfo = AbstractEditActivity.getEditDataHandler(this.this$0).getCollageAt(currentData.getIndex());
        }

        return collageInfo;
    }

    @Override
    public void onDelete() {
        AbstractEditActivity.deleteCurrent(this.this$0);
    }

    @Override
    public void onBackClick() {
        AbstractEditActivity.addUndo(this.this$0, this.this$0.getString(R.string.edit_menu_segment_person), 1);
        AnalyzerManager analyzerManager = AnalyzerManager.getInstance();
        AbstractEditActivity activity = this.this$0;
        analyzerManager.keyingSegment(activity, (MediaObject) activity.getCurrentScene().getAllMedia().get(0));
    }

    @Override
    public void stopPlay() {
        AbstractEditActivity activity = this.this$0;
        // Compact mode is entered once and left as it is on later calls.
        if (!activity.compactMode) {
            AbstractEditActivity.setCompactMode(activity, true);
            AbstractEditActivity.getMenuLayout(this.this$0).setMode(false);
        }

        AbstractEditActivity.getDragMediaView(this.this$0).setMorphEnabled(false);
        // The drag view's import-morph flag is restored from the tag. Without a VideoOb tag, it is
        // left unchanged.
        Object tag = ((MediaObject) this.this$0.getCurrentScene().getAllMedia().get(0)).getTag();
        if (tag instanceof VideoOb) {
            AbstractEditActivity.getDragMediaView(this.this$0).setImportMorph(((VideoOb) tag).isImportMorph());
        }

        // With a sub-menu open, the previous display mode is restored before the selection is
        // cleared. In mode 1 without a sub-menu, only the morph state above is reset.
        if (AbstractEditActivity.getEditMenuFragment(this.this$0).getLevel() > 2) {
            AbstractEditActivity.setEditState(this.this$0, false);
            AbstractEditActivity.getEditDataHandler(this.this$0).setDisplayMode(AbstractEditActivity.getEditMenuFragment(this.this$0).popMenuLevel());
            AbstractEditActivity.setToolbarVisible(this.this$0, false);
            AbstractEditActivity.getDataGroupView(this.this$0).setIndex(-1);
            AbstractEditActivity.getThumbLineGroup(this.this$0).setIndex(-1);
            AbstractEditActivity.getDataTimeLineView(this.this$0).setIndex(-1);
            AbstractEditActivity.setSelectMode(this.this$0, false);
            AbstractEditActivity.resetMenu(this.this$0);
        } else if (AbstractEditActivity.getEditDataHandler(this.this$0).getDisplayMode() != 1) {
            AbstractEditActivity.setToolbarVisible(this.this$0, false);
            AbstractEditActivity.getDataGroupView(this.this$0).setIndex(-1);
            AbstractEditActivity.getThumbLineGroup(this.this$0).setIndex(-1);
            AbstractEditActivity.getDataTimeLineView(this.this$0).setIndex(-1);
            AbstractEditActivity.setSelectMode(this.this$0, false);
            AbstractEditActivity.resetMenu(this.this$0);
        }

    }

    @Override
    public void resumePlayback() {
        if (AbstractEditActivity.getEditDataHandler(this.this$0).getDisplayMode() != 6) {
            AbstractEditActivity.refreshLayoutFlag(this.this$0, false);
        }

    }

    @Override
    public void onExit() {
        // Deselects only when something is selected. The toolbar is always shown.
        if (AbstractEditActivity.getDataGroupView(this.this$0).getIndex() != -1) {
            AbstractEditActivity.getDataGroupView(this.this$0).setSelectId(-1, false);
        }

        AbstractEditActivity.setToolbarVisible(this.this$0, true);
    }

    @Override
    public void onEditStart() {
        this.this$0.onVideoPause();
    }

    @Override
    public void onMainEdit() {
        // The panel edits the scene under the playhead.
        AbstractEditActivity.moveToNextScene(this.this$0);
    }

    @Override
    public void onMenuShow() {
        this.this$0.findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
    }

    @Override
    public void clearCurrent() {
        AbstractEditActivity.getEditDragHandler(this.this$0).clearSelection();
        AbstractEditActivity.getDataGroupView(this.this$0).setIndex(-1);
    }

    @Override
    public void clipAction() {
        this$0.toggleAudioSeparate();
    }

    @Override
    public void flip() {
        this$0.reverseVideo();
    }
}
