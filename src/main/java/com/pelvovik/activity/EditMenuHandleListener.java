/*
 * Answers the edit screen's menu callbacks for AbstractEditActivity by reaching into the activity
 * through its static accessors. Most actions follow the same order: pause or check the selection,
 * record an undo entry, change the scene or media, then refresh the editor, the timelines and the
 * menu, and call notifyEdit. The switch between the main track and picture in picture also keeps
 * the scene list, the thumbnail line and the timed effects aligned, then forces a reload. The only
 * state is the activity reference; every scene list, index and selection is fetched again on each
 * call, and several callbacks are left empty.
 */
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
 * Package-private, so only the activity package creates it; it must be built with the activity
 * whose accessors it calls.
 */
class EditMenuHandleListener implements OnMenuHandleListener {
    /**
     * Everything else, including scenes, indexes and the selected timeline data, is fetched from
     * this activity on each call, so the listener never keeps its own copies.
     */
    public final AbstractEditActivity activity;

    EditMenuHandleListener(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setAlphaPreview(float value) {
        this.activity.onVideoPause();
        // The value is compared with the current proportion first, so picking the choice that is
        // already applied adds no undo entry and changes nothing.
        if (value == AbstractEditActivity.getEditDataHandler(this.activity).getProportion()) {
            return;
        }
        // The undo entry (kind 2) is recorded before the new value is applied, so undo returns to
        // the state before this change.
        AbstractEditActivity.addUndo(this.activity, this.activity.getString(R.string.prompt_adjust), 2);
        AbstractEditActivity.applyAdjustValue(this.activity, value);
    }

    @Override
    public void onConfirm() {
        AbstractEditActivity.resetSeekbar(this.activity);
    }

    @Override
    public void onItemSelected(int action) {
        // Action 0 imports a text file, 1 toggles morphing of the current media, and 2 only turns
        // morph editing off; any other action does nothing.
        if (action == 0) {
            // pick a text file to import
            AbstractEditActivity.getTextPickerLauncher(this.activity).launch(new SAFRequst(new String[]{"text/*"}, false));
            return;
        }
        if (action == 1) {
            // toggle morphing of the current media
            AbstractEditActivity.getEditDataHandler(this.activity).recordUndoWithMode(this.activity.getString(R.string.edit_menu_morph), 1);
            // Only the first media of the current scene is changed, and the code expects the scene
            // to hold one.
            MediaObject media = this.activity.getCurrentScene().getAllMedia().get(0);
            VideoOb videoOb = (VideoOb) media.getTag();
            // A media without a tag gets a VideoOb spanning its trim range, each start/end pair
            // set to the trim, so the morph flag has a place to be stored.
            if (videoOb == null) {
                videoOb = new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(),
                        media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), 0, null, 1);
                media.setTag(videoOb);
            }
            // The flag is read before it is cleared. The import-morph state always ends false, and
            // its old value picks the branch below.
            boolean importMorph = videoOb.isImportMorph();
            videoOb.setImportMorph(false);
            AbstractEditActivity.getDragMediaView(this.activity).setImportMorph(false);
            // When the media was morphed by import, its animations and corner points are dropped
            // and the show rect is set again, so it returns to a plain rectangle and morph editing
            // is turned off.
            if (importMorph) {
                media.setAnimationList(null);
                media.setShowPointFs(null, null, null, null);
                media.setShowRectF(media.getShowRectF());
                AbstractEditActivity.getDragMediaView(this.activity).setMorphEnabled(false);
            } else {
                // Otherwise morph editing is turned on and the media is given four corner points
                // to drag.
                AbstractEditActivity.getDragMediaView(this.activity).setMorphEnabled(true);
                // A media placed by rectangle loses its animation list before it gets corner
                // points.
                if (media.isShowByRectF()) {
                    media.setAnimationList(null);
                }
                // With no stored corners, the corners are taken from the show rect. An empty rect
                // is first filled from the media's fit in the preview layout. Example: rect (0.1,
                // 0.2, 0.9, 0.8) gives lt (0.1, 0.2), rt (0.9, 0.2), lb (0.1, 0.8) and rb (0.9,
                // 0.8).
                if (media.getLb() == null) {
                    RectF showRectF = media.getShowRectF();
                    if (showRectF.isEmpty()) {
                        showRectF.set(MediaAnimHandler.computeShowRect(media,
                                AbstractEditActivity.getPreviewLayout(this.activity).getWidth(),
                                AbstractEditActivity.getPreviewLayout(this.activity).getHeight()));
                    }
                    media.setShowPointFs(new PointF(showRectF.left, showRectF.top),
                            new PointF(showRectF.right, showRectF.top), new PointF(showRectF.left, showRectF.bottom),
                            new PointF(showRectF.right, showRectF.bottom));
                } else {
                    // Corner points already stored are passed back in lt, rt, lb, rb order.
                    media.setShowPointFs(media.getLt(), media.getRt(), media.getLb(), media.getRb());
                }
            }
            // The media is refreshed first, then the engine editor and the thumbnail line that
            // show it, then the menu's morph state.
            media.refresh();
            this.activity.getEditor().refresh();
            AbstractEditActivity.getThumbLineGroup(this.activity).refresh();
            AbstractEditActivity.getEditMenuFragment(this.activity).updateMorphState(false);
            AbstractEditActivity.setEditState(this.activity, true);
            return;
        }
        if (action == 2) {
            AbstractEditActivity.getDragMediaView(this.activity).setMorphEnabled(false);
        }
    }

    @Override
    public void setPlaybackEnabled(boolean toSpindle) {
        // True moves the selected picture-in-picture item onto the main track as a new scene;
        // false moves the current main-track scene into picture in picture. A successful switch in
        // either direction reaches the reload at the end.
        if (toSpindle) {
            // move the current picture-in-picture item onto the main track
            TimeDataInfo currentData = AbstractEditActivity.getDataGroupView(this.activity).getCurrentData();
            // With nothing selected on the data timeline, there is no undo entry and no change.
            if (currentData == null) {
                return;
            }

            // Undo kind 38 is recorded before the collage is removed, so undo can bring it back.
            AbstractEditActivity.addUndo(this.activity, this.activity.getString(R.string.prompt_switch_spindle), 38);
            CollageInfo collageInfo = AbstractEditActivity.getEditDataHandler(this.activity).getCollageAt(currentData.getIndex());
            AbstractEditActivity.getEditMenuFragment(this.activity).setMenuType(4);
            AbstractEditActivity.getEditDataHandler(this.activity).removeCollage(collageInfo, false);
            AbstractEditActivity.getMenuManager(this.activity).refreshEditMenu();
            int index = this.activity.getSelectedIndex();
            // When an ending media is set, the insert index is capped at size - 1, which keeps the
            // new scene in front of the last scene.
            if (AbstractEditActivity.getEditDataHandler(this.activity).getEndingMedia() != null) {
                if (index >= AbstractEditActivity.getSceneList(this.activity).size() - 1) {
                    index = AbstractEditActivity.getSceneList(this.activity).size() - 1;
                }
            }

            int[] range = AbstractEditActivity.getSceneRange(this.activity, index);
            int currentPosition = this.activity.getCurrentPosition();
            int start = range[0];
            int end = range[1];
            // The new scene goes after the scene under the playhead when the playhead is in that
            // scene's second half. Example: range 2000-6000 ms with the playhead at 4500 gives
            // 2500 >= 2000, so the index moves up by one and start becomes 6000.
            if (currentPosition - start >= (end - start) / 2) {
                index++;
                start = end;
            }

            int totalDuration = AbstractEditActivity.getTotalDuration(this.activity);
            ArrayList<Scene> sceneList = new ArrayList<>();

            // Works on a copy, so the new scene does not share the removed collage's media object.
            MediaObject media = collageInfo.getMediaObject().copy();
            // A hidden collage keeps its hidden state in the VideoOb tag. Alpha is set to 1 and
            // that 1 is stored as the tag's alpha, then the media's own alpha drops to 0 so it
            // stays invisible on the main track.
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

            // The picture-in-picture time range is cleared, because the scene's place in the scene
            // list now sets its time.
            media.setTimelineRange(0.0F, 0.0F);
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(media);
            AbstractEditActivity.applyScene(this.activity, scene);
            sceneList.add(scene);
            // The new scene's length in ms, read after applyScene, feeds applyEffects below
            // together with the insert time and the old total.
            int duration = Utils.floatToMillis(scene.getDuration());
            AbstractEditActivity.getSceneList(this.activity).add(index, scene);
            // The tag's extra picture settings are carried over to the scene's media; without a
            // tag, ensureVideoTag gets 0 and null.
            VideoOb mediaTag = (VideoOb) media.getTag();
            if (mediaTag != null) {
                AbstractEditActivity.getMediaEditHandler(this.activity).ensureVideoTag(scene.getAllMedia().get(0), mediaTag.isExtPic, mediaTag.getExtpic());
            } else {
                AbstractEditActivity.getMediaEditHandler(this.activity).ensureVideoTag(scene.getAllMedia().get(0), 0, null);
            }

            // Thumbnails are inserted at the same index as the scene, so the thumbnail line stays
            // aligned with the scene list.
            AbstractEditActivity.getThumbLineGroup(this.activity).addSceneList(sceneList, index);
            AbstractEditActivity.setTransitionStartTime(this.activity, AbstractEditActivity.getSceneRange(this.activity, index)[0]);
            AbstractEditActivity.getThumbLineGroup(this.activity).startLoadPicture(1);
            // Shifts the timed effects from start, using the total from before the insert and the
            // new scene's duration.
            AbstractEditActivity.getEditDataHandler(this.activity).applyEffects(start, totalDuration, duration);
            // Posted to the scroll view's queue, so the scroll to the new scene's start runs after
            // this method's changes.
            AbstractEditActivity.getThumbScrollView(this.activity).post(() ->
                    AbstractEditActivity.scrollToPosition(this.activity, AbstractEditActivity.getTransitionStartTime(this.activity)));
        } else {
            // move the current main track scene into picture-in-picture
            AbstractEditActivity.updateTimelineHeight(this.activity, AbstractEditActivity.getThumbLineGroup(this.activity).getIndex());
            if (AbstractEditActivity.canPlay(this.activity)) {
                return;
            }

            // Switching needs a scene left on the main track: more than one scene without an
            // ending media, or more than two with one. Otherwise a toast is shown and nothing is
            // reloaded.
            if (AbstractEditActivity.getSceneList(this.activity).size() > 1 && AbstractEditActivity.getEditDataHandler(this.activity).getEndingMedia() == null || AbstractEditActivity.getEditDataHandler(this.activity).getEndingMedia() != null && AbstractEditActivity.getSceneList(this.activity).size() > 2) {
                AbstractEditActivity.addUndo(this.activity, this.activity.getString(R.string.prompt_switch_pip), 39);

                int[] range = AbstractEditActivity.getSceneRange(this.activity, AbstractEditActivity.getCurrentSceneIndex(this.activity));
                // Shifts the timeline items over the removed range before the scene goes. The last
                // argument is the negative length: range 3000-5000 gives -2000.
                AbstractEditActivity.getEditDataHandler(this.activity).applyTimeline(range[0], range[1], 0, range[1], AbstractEditActivity.getTotalDuration(this.activity), range[0] - range[1]);
                // The scene list and the thumbnail line drop the same index, so they stay aligned.
                Scene scene = (Scene) AbstractEditActivity.getSceneList(this.activity).remove(AbstractEditActivity.getCurrentSceneIndex(this.activity));
                AbstractEditActivity.getThumbLineGroup(this.activity).delete(AbstractEditActivity.getCurrentSceneIndex(this.activity));
                AbstractEditActivity.refreshPreview(this.activity);
                int position;
                // The playhead moves to the end of the scene before the removed one, or to 0 when
                // the first scene was removed.
                if (AbstractEditActivity.getCurrentSceneIndex(this.activity) > 0) {
                    position = AbstractEditActivity.getSceneRange(this.activity, AbstractEditActivity.getCurrentSceneIndex(this.activity) - 1)[1];
                } else {
                    position = 0;
                }

                AbstractEditActivity.scrollToPosition(this.activity, position);
                MediaObject media = scene.getAllMedia().get(0).copy();
                // The copy keeps the removed scene's old range, in seconds, as its
                // picture-in-picture range, so it plays where the scene was.
                media.setTimelineRange(Utils.intMillisToSeconds(range[0]), Utils.intMillisToSeconds(range[1]));
                CollageInfo collageInfo = new CollageInfo(media, null);
                collageInfo.setAddTextOriginalImageUrl(media.getMediaPath());
                // A scene media with alpha 0 counts as hidden. The collage records visible false
                // and alpha 1, and the copy's alpha goes back to 0.
                if (scene.getAllMedia().get(0).getAlpha() == 0.0F) {
                    media.setAlpha(1.0F);
                    collageInfo.setVisible(false);
                    collageInfo.setAlpha(media.getAlpha());
                    media.setAlpha(0.0F);
                }

                AbstractEditActivity.getEditDataHandler(this.activity).addCollageWithToast(collageInfo, false);
            } else {
                this.activity.showToast(R.string.error_switch);
                return;
            }
        }

        // Only the successful switches reach this point. The reload flag is cleared before the
        // forced reload, and notifyEdit then reports the change.
        AbstractEditActivity.setNeedReload(this.activity, false);
        this.activity.reload(true);
        AbstractEditActivity.notifyEdit(this.activity, 1);
    }

    @Override
    public void onRedo() {
        // With the size locked, only a toast is shown. Otherwise the crop/rotate/mirror screen
        // opens with request code 606, at the playhead's offset inside the current scene in
        // seconds. Example: a scene starting at 4000 ms with the playhead at 5500 gives 1.5.
        if (AbstractEditActivity.getDragMediaView(this.activity).isLockSize()) {
            this.activity.showToast(R.string.locking_size_prompt);
        } else {
            Scene scene = this.activity.getCurrentScene();
            CropRotateMirrorActivity.launchWithProgress(this.activity, scene, Utils.intMillisToSeconds(this.activity.getCurrentPosition() - AbstractEditActivity.getSceneRange(this.activity, AbstractEditActivity.getCurrentSceneIndex(this.activity))[0]), AbstractEditActivity.getDragMediaView(this.activity).isLockAngle(), 606);
        }
    }

    @Override
    public void setVolumePreview(float volume) {

    }

    @Override
    public void hideMenu() {
        // Uses the same size-lock check as above, then opens the correction screen on the current
        // scene.
        if (AbstractEditActivity.getDragMediaView(this.activity).isLockSize()) {
            this.activity.showToast(R.string.locking_size_prompt);
        } else {
            Scene scene = this.activity.getCurrentScene();
            AbstractEditActivity.getResultLauncher(this.activity).launch(new CorrectionMediaContract.Param(scene));
        }
    }

    @Override
    public void onNext() {
        TimeDataInfo currentData = AbstractEditActivity.getDataGroupView(this.activity).getCurrentData();
        // Runs only with a selection while the transition is active. A caption (type 3002) or
        // caption template (type 3001) is bound to the scene holding its start time, then the
        // preview reloads; other types are left alone.
        if (currentData != null && AbstractEditActivity.isTransitionActive(this.activity)) {
            int sceneIndex;
            if (currentData.getType() == 3002) {
                sceneIndex = AbstractEditActivity.getSceneTime(this.activity, Utils.floatToMillis(((WordInfoExt) currentData.getData()).getCaption().getStartTimeline()));
                Scene scene = (Scene) AbstractEditActivity.getSceneList(this.activity).get(sceneIndex);
                ((WordInfoExt) currentData.getData()).setApplyScene(scene, false);
                this.activity.reload(true);
            } else if (currentData.getType() == 3001) {
                sceneIndex = AbstractEditActivity.getSceneTime(this.activity, Utils.floatToMillis(((WordTemplateInfo) currentData.getData()).getCaption().getStartTimeline()));
                Scene scene = (Scene) AbstractEditActivity.getSceneList(this.activity).get(sceneIndex);
                ((WordTemplateInfo) currentData.getData()).setApplyScene(scene, false);
                this.activity.reload(true);
            }
        }

    }

    @Override
    public void refreshView() {

    }

    @Override
    public void onSplit() {
        AbstractEditActivity.setEditState(this.activity, false);
    }

    @Override
    public DataGroupView getTimelineView() {
        return AbstractEditActivity.getDataGroupView(this.activity);
    }

    @Override
    public float getCurrentScale() {
        float duration;
        // Returns the next scene's duration, or -1 when the current scene is the last one.
        if (AbstractEditActivity.getCurrentSceneIndex(this.activity) < AbstractEditActivity.getSceneList(this.activity).size() - 1) {
            duration = ((Scene) AbstractEditActivity.getSceneList(this.activity).get(AbstractEditActivity.getCurrentSceneIndex(this.activity) + 1)).getDuration();
        } else {
            duration = -1.0F;
        }

        return duration;
    }

    @Override
    public void onRefresh() {
        // Sizes the view to 30% of the menu line height.
        AbstractEditActivity.setViewSize(this.activity, (int) (EditValueUtils.menuLineHeight * 0.3F), 1);
    }

    @Override
    public void startPlayback() {
        // The index is checked against both ends of the scene list before rotating. The undo entry
        // comes before the rotation, and the drag view is refreshed after it.
        if (AbstractEditActivity.getCurrentSceneIndex(this.activity) >= 0) {
            if (AbstractEditActivity.getCurrentSceneIndex(this.activity) < AbstractEditActivity.getSceneList(this.activity).size()) {
                AbstractEditActivity.getEditDataHandler(this.activity).recordUndo(this.activity.getString(R.string.edit_menu_rotate));
                Scene scene = (Scene) AbstractEditActivity.getSceneList(this.activity).get(AbstractEditActivity.getCurrentSceneIndex(this.activity));
                AbstractEditActivity.getMediaEditHandler(this.activity).rotateScene(scene, AbstractEditActivity.getDragMediaView(this.activity), AbstractEditActivity.getVirtualVideo(this.activity));
                AbstractEditActivity.refreshDragView(this.activity, true, false);
                AbstractEditActivity.notifyEdit(this.activity, 1);
                AbstractEditActivity.setEditState(this.activity, true);
            }

        }
    }

    @Override
    public void setMenuVisible(boolean visible) {
        AbstractEditActivity.setToolbarVisible(this.activity, visible);
        // In display mode 5, the play hint shows the selected collage's visibility icon:
        // ic_visible_n when it is visible, ic_visible_p when it is hidden.
        if (AbstractEditActivity.getEditDataHandler(this.activity).getDisplayMode() == 5) {
            TimeDataInfo currentData = AbstractEditActivity.getDataGroupView(this.activity).getCurrentData();
            if (currentData != null) {
                CollageInfo collageInfo = AbstractEditActivity.getEditDataHandler(this.activity).getCollageAt(currentData.getIndex());
                int imageRes;
                if (collageInfo.isVisible()) {
                    imageRes = R.drawable.ic_visible_n;
                } else {
                    imageRes = R.drawable.ic_visible_p;
                }

                AbstractEditActivity.getPlayHintImage(this.activity).setImageResource(imageRes);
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
        media = this.activity.getCurrentScene().getAllMedia().get(0);
        // A null first media ends here. A video opens a picker limited to its duration in ms, and
        // anything else opens the general media picker; both use request code 607.
        if (media == null) {
            return;
        }

        if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            int duration = Utils.floatToMillis(media.getDuration());
            SelectMediaActivity.launchForVideo(this.activity, 0, false, duration, 607, true);
        } else {
            SelectMediaActivity.launchForMedia(this.activity, 0, false, 607, true);
        }

    }

    @Override
    public void onUpdate() {
        AbstractEditActivity.refreshNextState(this.activity);
    }

    @Override
    public void onUndo() {
        // The watermark view is shown only for the standalone app when the user is not a member;
        // the preview is refreshed in every case.
        if (SdkEntry.getSdkService().getUIConfig().isAloneApp() && !SdkEntry.getSdkService().getUIConfig().isMember()) {
            AbstractEditActivity.getWatermarkView(this.activity).setVisibility(View.VISIBLE);
        }
        AbstractEditActivity.refreshPreview(this.activity);
    }

    @Override
    public void onSave() {
        int displayMode = AbstractEditActivity.getEditDataHandler(this.activity).getDisplayMode();
        // Mode 1 toggles the current scene media's volume behind an undo entry of kind 1. Mode 5
        // toggles the selected collage's mix and restarts playback if it was playing. Other modes
        // change nothing but still refresh the volume display below.
        if (displayMode != 1) {
            if (displayMode == 5) {
                TimeDataInfo currentData = AbstractEditActivity.getDataGroupView(this.activity).getCurrentData();
                if (currentData == null) {
                    return;
                }

                CollageInfo collageInfo = AbstractEditActivity.getEditDataHandler(this.activity).getCollageAt(currentData.getIndex());
                AbstractEditActivity.getMediaEditHandler(this.activity).toggleMixFactor(collageInfo);
                if (AbstractEditActivity.wasPlaying(this.activity)) {
                    this.activity.onVideoStart();
                }

                AbstractEditActivity.notifyEdit(this.activity, 1);
            }
        } else {
            // An index outside the scene list returns before any undo entry is recorded.
            if (AbstractEditActivity.getCurrentSceneIndex(this.activity) < 0 || AbstractEditActivity.getCurrentSceneIndex(this.activity) >= AbstractEditActivity.getSceneList(this.activity).size()) {
                return;
            }
            AbstractEditActivity.addUndo(this.activity, this.activity.getString(R.string.prompt_adjust_volume), 1);
            MediaObject media = ((Scene) AbstractEditActivity.getSceneList(this.activity).get(AbstractEditActivity.getCurrentSceneIndex(this.activity))).getAllMedia().get(0);
            AbstractEditActivity.getMediaEditHandler(this.activity).toggleMixVolume(media, AbstractEditActivity.getEditDataHandler(this.activity));
            this.activity.refreshPreview();
            AbstractEditActivity.notifyEdit(this.activity, 1);
        }

        // The menu fragment is fetched from the menu manager if it is not yet set; the null check
        // after it covers a manager that has none.
        if (AbstractEditActivity.getEditMenuFragment(this.activity) == null) {
            AbstractEditActivity.setEditMenuFragment(this.activity, AbstractEditActivity.getMenuManager(this.activity).getEditMenuFragment());
        }

        if (AbstractEditActivity.getEditMenuFragment(this.activity) != null) {
            AbstractEditActivity.getEditMenuFragment(this.activity).updateVolumeDisplay();
        }

    }

    @Override
    public void setEditable(boolean horizontal) {
        TimeDataInfo currentData = AbstractEditActivity.getDataGroupView(this.activity).getCurrentData();
        // A selected sticker is flipped only when horizontal is true. With vertical, or with no
        // sticker, the current scene's first media is mirrored in the given direction together
        // with the scene background.
        if (horizontal && currentData instanceof TimeDataSticker) {
            AbstractEditActivity.getEditDataHandler(this.activity).recordUndoWithMode(this.activity.getString(R.string.edit_menu_mirror), 31);
            StickerInfo stickerInfo = ((TimeDataSticker) currentData).getData();
            AbstractEditActivity.getMediaEditHandler(this.activity).toggleStickerFlip(stickerInfo);
            currentData.apply(false);
        } else if (AbstractEditActivity.getCurrentSceneIndex(this.activity) >= 0) {
            if (AbstractEditActivity.getCurrentSceneIndex(this.activity) < AbstractEditActivity.getSceneList(this.activity).size()) {
                AbstractEditActivity.getEditDataHandler(this.activity).recordUndo(this.activity.getString(horizontal ? R.string.mirror_hor : R.string.mirror_ver));
                Scene scene = (Scene) AbstractEditActivity.getSceneList(this.activity).get(AbstractEditActivity.getCurrentSceneIndex(this.activity));
                MediaObject media = scene.getAllMedia().get(0);
                AbstractEditActivity.getMediaEditHandler(this.activity).flipMedia(horizontal, media);
                AbstractEditActivity.getMediaEditHandler(this.activity).flipSceneBackground(scene, media, AbstractEditActivity.getVirtualVideo(this.activity));
                AbstractEditActivity.notifyEdit(this.activity, 1);
            }

        }
    }

    @Override
    public Object getCurrent() {
        return this.getTagForState(true);
    }

    @Override
    public TimeDataInfo getTimeDataInfo() {
        TimeDataInfo currentData = AbstractEditActivity.getDataGroupView(this.activity).getCurrentData();
        if (currentData == null) {
            return null;
        }

        int currentPosition = this.activity.getCurrentPosition();
        // Moves the playhead inside the selected item's range, 50 ms in from the nearer edge.
        // Example: item 1000-3000 with the playhead at 500 scrolls to 1050.
        if (currentPosition < currentData.getTimelineStart()) {
            AbstractEditActivity.scrollToPosition(this.activity, currentData.getTimelineStart() + 50);
        } else if (currentPosition > currentData.getTimelineEnd()) {
            AbstractEditActivity.scrollToPosition(this.activity, currentData.getTimelineEnd() - 50);
        }

        // Types 9, 999 and 9999 also clear the drag handler's selection.
        if (currentData.getType() == 9 || currentData.getType() == 999 || currentData.getType() == 9999) {
            AbstractEditActivity.getEditDragHandler(this.activity).clearSelection();
        }

        // The current data is read again after the scroll and the selection change, rather than
        // reusing the value read at the top.
        return AbstractEditActivity.getDataGroupView(this.activity).getCurrentData();
    }

    @Override
    public EditDragHandler getDragHandler() {
        return AbstractEditActivity.getEditDragHandler(this.activity);
    }

    @Override
    public void onReset() {
        AbstractEditActivity.resetEdit(this.activity);
    }

    @Override
    public boolean canAdd() {
        return this.activity.canAddAt(this.activity.getCurrentPosition());
    }

    @Override
    public void onCopy() {
        AbstractEditActivity.resetPlayerView(this.activity);
    }

    @Override
    public Object getTagForState(boolean state) {
        return AbstractEditActivity.getVideoObject(this.activity, state);
    }

    @Override
    public CollageInfo getCollageInfo() {
        TimeDataInfo currentData = AbstractEditActivity.getDataGroupView(this.activity).getCurrentData();
        CollageInfo collageInfo;
        if (currentData == null) {
            collageInfo = null;
        } else {
            collageInfo = AbstractEditActivity.getEditDataHandler(this.activity).getCollageAt(currentData.getIndex());
        }

        return collageInfo;
    }

    @Override
    public void onDelete() {
        AbstractEditActivity.deleteCurrent(this.activity);
    }

    @Override
    public void onBackClick() {
        // The undo entry is recorded before the person segmentation runs on the current scene's
        // first media.
        AbstractEditActivity.addUndo(this.activity, this.activity.getString(R.string.edit_menu_segment_person), 1);
        AnalyzerManager analyzerManager = AnalyzerManager.getInstance();
        analyzerManager.keyingSegment(activity, activity.getCurrentScene().getAllMedia().get(0));
    }

    @Override
    public void stopPlay() {
        // Compact mode is entered only once; when it is already on, the menu layout's mode is left
        // alone.
        if (!activity.compactMode) {
            AbstractEditActivity.setCompactMode(activity, true);
            AbstractEditActivity.getMenuLayout(this.activity).setMode(false);
        }

        // Morph editing is turned off, and the import-morph state is restored from the tag when it
        // is a VideoOb.
        AbstractEditActivity.getDragMediaView(this.activity).setMorphEnabled(false);
        Object tag = this.activity.getCurrentScene().getAllMedia().get(0).getTag();
        if (tag instanceof VideoOb) {
            AbstractEditActivity.getDragMediaView(this.activity).setImportMorph(((VideoOb) tag).isImportMorph());
        }

        // Above menu level 2, the level is popped and the display mode is set to the level that is
        // returned. At a lower level, any mode other than 1 only clears the selection. Both
        // branches set the index of all three timelines to -1 and reset the menu.
        if (AbstractEditActivity.getEditMenuFragment(this.activity).getLevel() > 2) {
            AbstractEditActivity.setEditState(this.activity, false);
            AbstractEditActivity.getEditDataHandler(this.activity).setDisplayMode(AbstractEditActivity.getEditMenuFragment(this.activity).popMenuLevel());
            AbstractEditActivity.setToolbarVisible(this.activity, false);
            AbstractEditActivity.getDataGroupView(this.activity).setIndex(-1);
            AbstractEditActivity.getThumbLineGroup(this.activity).setIndex(-1);
            AbstractEditActivity.getDataTimeLineView(this.activity).setIndex(-1);
            AbstractEditActivity.setSelectMode(this.activity, false);
            AbstractEditActivity.resetMenu(this.activity);
        } else if (AbstractEditActivity.getEditDataHandler(this.activity).getDisplayMode() != 1) {
            AbstractEditActivity.setToolbarVisible(this.activity, false);
            AbstractEditActivity.getDataGroupView(this.activity).setIndex(-1);
            AbstractEditActivity.getThumbLineGroup(this.activity).setIndex(-1);
            AbstractEditActivity.getDataTimeLineView(this.activity).setIndex(-1);
            AbstractEditActivity.setSelectMode(this.activity, false);
            AbstractEditActivity.resetMenu(this.activity);
        }

    }

    @Override
    public void resumePlayback() {
        // Display mode 6 leaves the layout flag unchanged.
        if (AbstractEditActivity.getEditDataHandler(this.activity).getDisplayMode() != 6) {
            AbstractEditActivity.refreshLayoutFlag(this.activity, false);
        }

    }

    @Override
    public void onExit() {
        // The selected id is cleared only when the data timeline has a selection; the toolbar is
        // shown in either case.
        if (AbstractEditActivity.getDataGroupView(this.activity).getIndex() != -1) {
            AbstractEditActivity.getDataGroupView(this.activity).setSelectId(-1, false);
        }

        AbstractEditActivity.setToolbarVisible(this.activity, true);
    }

    @Override
    public void onEditStart() {
        this.activity.onVideoPause();
    }

    @Override
    public void onMainEdit() {
        // The panel edits the scene under the playhead.
        AbstractEditActivity.moveToNextScene(this.activity);
    }

    @Override
    public void onMenuShow() {
        // INVISIBLE hides the menu strip but keeps its space in the layout.
        this.activity.findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
    }

    @Override
    public void clearCurrent() {
        // Clears both the drag selection and the data timeline index, so neither one keeps the old
        // item.
        AbstractEditActivity.getEditDragHandler(this.activity).clearSelection();
        AbstractEditActivity.getDataGroupView(this.activity).setIndex(-1);
    }

    @Override
    public void clipAction() {
        activity.toggleAudioSeparate();
    }

    @Override
    public void flip() {
        activity.reverseVideo();
    }
}
