/*
 * Implements OnMenuHandleListener by forwarding each menu callback to one PadEditActivity, mostly
 * through that activity's static accessors and helpers. A typical callback records an undo step
 * through the edit data handler. It then changes the current scene's first MediaObject or the
 * selected collage, sticker or caption, and ends with switchToMode(activity, 1) or a view refresh.
 * The handler's display mode, 1 for a main-track scene and 5 for a collage, decides what several
 * callbacks act on. Read each callback by its body: startPlayback rotates, setEditable mirrors,
 * onSave toggles audio and setPlaybackEnabled moves media between tracks.
 */
package com.pelvovik.activity;

import com.pelvovik.R;
import com.pelvovik.handler.OnMenuHandleListener;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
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
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;

class PadEditMenuHandleListener implements OnMenuHandleListener {
    /**
     * The activity every callback acts on. All shared state such as the scene list, current scene
     * index and selection lives there, not in this listener.
     */
    public final PadEditActivity activity;

    public PadEditMenuHandleListener(PadEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(final int type) {
        PadEditActivity.handleItemSelected(activity, type);
    }

    @Override
    public void setMenuVisible(boolean visible) {
        PadEditActivity.callSetPlayerVisible(activity, visible);
        PadEditActivity.getMenuConfirmView(activity).setEnabled(true);
        PadEditActivity.getMenuCancelView(activity).setEnabled(true);
    }

    @Override
    public Object getCurrent() {
        // Delegates to getTagForState with toggle set to true.
        return getTagForState(true);
    }

    @Override
    public CollageInfo getCollageInfo() {
        // Returns null when nothing is selected in the data group view. Otherwise it looks up the
        // collage by the selected item's index.
        TimeDataInfo collageData = activity.dataGroupView.getCurrentData();
        if (collageData == null) {
            return null;
        }
        return PadEditActivity.getEditDataHandler(activity).getCollageAt(collageData.getIndex());
    }

    @Override
    public float getCurrentScale() {
        // Returns the duration of the scene after the current one, or -1 when the current scene is
        // the last one or past it. For example, with three scenes, index 0 yields scene 1's
        // duration and index 2 yields -1.
        if (activity.currentSceneIndex >= activity.getSceneList().size() - 1) {
            return -1.0f;
        }
        return ((Scene) activity.getSceneList().get(activity.currentSceneIndex + 1)).getDuration();
    }

    @Override
    public void setPlaybackEnabled(boolean e) {
        int start;
        int end;
        int newSceneDuration;
        if (e) {
            // Move the selected picture-in-picture onto the main track as a new scene
            TimeDataInfo currentInfo = activity.dataGroupView.getCurrentData();
            if (currentInfo == null) {
                return;
            }
            PadEditActivity.applyMenuItem(activity, activity.getString(R.string.prompt_switch_spindle), 38);
            CollageInfo collageInfo = PadEditActivity.getEditDataHandler(activity).getCollageAt(currentInfo.getIndex());
            activity.menuFragment.setMenuType(4);
            // The collage is removed from the overlay data before its copy is inserted as a scene,
            // so the media ends up only on the main track.
            PadEditActivity.getEditDataHandler(activity).removeCollage(collageInfo, false);
            activity.editMenuHandler.hidePipDrag();
            int newSceneIndex = activity.getTransitionIndex();
            // When an ending media exists and the transition index is at or past the last scene,
            // the index is clamped to size - 1. The new scene is then inserted before the last
            // scene. For example, with five scenes and an ending, index 4 stays 4 and the old last
            // scene moves to 5.
            if (!(PadEditActivity.getEditDataHandler(activity).getEndingMedia() == null || newSceneIndex < activity.getSceneList().size() - 1)) {
                newSceneIndex = activity.getSceneList().size() - 1;
            }
            int[] periscopeRange = PadEditActivity.getSceneBounds(activity, newSceneIndex);
            int currentTime = activity.getCurrentPosition();
            start = periscopeRange[0];
            end = periscopeRange[1];
            // If the playhead is in the second half of the chosen scene, the new scene goes after
            // it and start becomes that scene's end. For example, bounds [2000, 6000] at 4500 give
            // 2500 >= 2000, so the index is incremented and start is 6000.
            if (currentTime - start >= (end - start) / 2) {
                newSceneIndex++;
                start = periscopeRange[1];
            }
            int oldDuration = activity.getTotalDuration();
            ArrayList<Scene> newScenes = new ArrayList<>();
            MediaObject mediaObject = collageInfo.getMediaObject().copy();
            // For a hidden collage, the copy's alpha is briefly set to 1 so the VideoOb records
            // visible false with alpha 1, and then the media itself is made fully transparent. The
            // opposite branch below reverses this: it turns a zero-alpha scene back into a hidden
            // collage with alpha 1.
            boolean isPip = collageInfo.isVisible();
            if (!isPip) {
                mediaObject.setAlpha(1.0f);
                VideoOb videoOb = (VideoOb) mediaObject.getTag();
                if (videoOb == null) {
                    videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                    mediaObject.setTag(videoOb);
                }
                videoOb.setVisible(isPip);
                videoOb.setAlpha(mediaObject.getAlpha());
                mediaObject.setAlpha(0.0f);
            }
            // Clears the collage's timeline placement before the copy becomes the media of a
            // standalone scene.
            mediaObject.setTimelineRange(0.0f, 0.0f);
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject);
            PadEditActivity.applyScene(activity, scene);
            newScenes.add(scene);
            // The length the main track grows by, read after applyScene has configured the scene
            // and converted to milliseconds.
            newSceneDuration = Utils.floatToMillis(scene.getDuration());
            activity.getSceneList().add(newSceneIndex, scene);
            VideoOb mediaVideoOb = (VideoOb) mediaObject.getTag();
            // The extra picture data is taken from the VideoOb when the copy carries one;
            // otherwise 0 and null are passed.
            if (mediaVideoOb != null) {
                PadEditActivity.addMediaObject(activity, scene.getAllMedia().get(0), mediaVideoOb.isExtPic, mediaVideoOb.getExtpic());
            } else {
                PadEditActivity.addMediaObject(activity, scene.getAllMedia().get(0), 0, null);
            }
            PadEditActivity.getSceneThumbnailView(activity).addSceneList(newScenes, newSceneIndex);
            // end is reused to hold the new scene's start time, computed after insertion so it
            // reflects the updated list. The seek is posted to the player container, so it runs
            // after the reload(true) call made synchronously further down.
            end = PadEditActivity.getSceneBounds(activity, newSceneIndex)[0];
            activity.exportProgress = end;
            PadEditActivity.getSceneThumbnailView(activity).startLoadPicture(1);
            // Passes the insertion time, the total duration before the insert and the added length
            // to applyEffects.
            PadEditActivity.getEditDataHandler(activity).applyEffects(start, oldDuration, newSceneDuration);
            PadEditActivity.getPlayerContainer(activity).post(new Runnable() {
                public void run() {
                    activity.seekTo(activity.exportProgress);
                }
            });
        } else {
            // Turn the selected main-track scene into a picture-in-picture
            PadEditActivity.selectSceneIndex(activity, PadEditActivity.getSceneThumbnailView(activity).getIndex());
            // When checkSceneIndexInvalid returns true, the method returns without the reload at
            // the end.
            if (!PadEditActivity.checkSceneIndexInvalid(activity)) {
                PadEditActivity.applyMenuItem(activity, activity.getString(R.string.prompt_switch_pip), 39);
                // At least two scenes are needed, or three when an ending media exists. Traced: no
                // ending with one scene shows the toast, and no ending with two proceeds. An
                // ending with two scenes shows the toast, and an ending with three proceeds.
                if (activity.getSceneList().size() <= 1 || PadEditActivity.getEditDataHandler(activity).getEndingMedia() != null) {
                    if (PadEditActivity.getEditDataHandler(activity).getEndingMedia() == null || activity.getSceneList().size() <= 2) {
                        activity.showToast(R.string.error_switch);
                        return;
                    }
                }
                int[] sceneRange = PadEditActivity.getSceneBounds(activity, activity.currentSceneIndex);
                // Must run before the scene is removed, because the bounds come from the current
                // list. The last argument is the negated scene length. For example, a scene
                // spanning 3000 to 5000 passes -2000.
                PadEditActivity.getEditDataHandler(activity).applyTimeline(sceneRange[0], sceneRange[1], 0, sceneRange[1], activity.getTotalDuration(), sceneRange[0] - sceneRange[1]);
                Scene removedScene = (Scene) activity.getSceneList().remove(activity.currentSceneIndex);
                PadEditActivity.getSceneThumbnailView(activity).delete(activity.currentSceneIndex);
                PadEditActivity.callUpdateTimeline(activity);
                start = 0;
                // Seeks to where the removed scene began, which is the previous scene's end, or 0
                // when the first scene was removed.
                if (activity.currentSceneIndex > 0) {
                    start = PadEditActivity.getSceneBounds(activity, activity.currentSceneIndex - 1)[1];
                }
                activity.seekTo(start);
                MediaObject removedMedia = removedScene.getAllMedia().get(0);
                MediaObject newCollageObject = removedMedia.copy();
                // The new collage occupies the removed scene's old time range, converted from
                // integer milliseconds to seconds.
                newCollageObject.setTimelineRange(Utils.intMillisToSeconds(sceneRange[0]), Utils.intMillisToSeconds(sceneRange[1]));
                CollageInfo newCollage = new CollageInfo(newCollageObject, null);
                // A zero-alpha scene media becomes a hidden collage: the copy is set to alpha 1,
                // the collage stores visible false with alpha 1, and then the copy goes back to 0.
                if (removedScene.getAllMedia().get(0).getAlpha() == 0.0f) {
                    newCollageObject.setAlpha(1.0f);
                    newCollage.setVisible(false);
                    newCollage.setAlpha(newCollageObject.getAlpha());
                    newCollageObject.setAlpha(0.0f);
                }
                PadEditActivity.getEditDataHandler(activity).addCollageWithToast(newCollage, false);
            } else {
                return;
            }
        }
        // Only paths that completed one of the two branches reach this point; the early returns
        // skip it.
        PadEditActivity.setPreviewState(activity, false);
        activity.reload(true);
        PadEditActivity.switchToMode(activity, 1);
    }

    @Override
    public void onFinish() {
        PadEditActivity.getEditOverlay(activity).setVisibility(8);
        PadEditActivity.getEditOverlayTip(activity).setVisibility(8);
        PadEditActivity.callSetPlayerVisible(activity, false);
    }

    @Override
    public void onRefresh() {
        PadEditActivity.setScrollPosition(activity, EditValueUtils.menuLineHeight / 2, 1);
    }

    @Override
    public void onSave() {
        int displayMode = PadEditActivity.getEditDataHandler(activity).getDisplayMode();
        // In mode 1 this toggles the current scene's sound. A positive mix factor is set to 0 and
        // the volume to 0. Otherwise the factor saved in the VideoOb is restored and the volume
        // set to 100. The saved factor is not updated when muting, so unmuting brings back
        // whatever the VideoOb held.
        if (displayMode == 1) {
            if (activity.currentSceneIndex < 0 || activity.currentSceneIndex >= activity.getSceneList().size()) {
                return;
            }
            PadEditActivity.applyMenuItem(activity, activity.getString(R.string.prompt_adjust_volume), 1);
            MediaObject media = ((Scene) activity.getSceneList().get(activity.currentSceneIndex))
                    .getAllMedia().get(0);
            VideoOb obj = (VideoOb) media.getTag();
            if (obj == null) {
                obj = VideoOb.createVideoOb(media.getMediaPath());
                media.setTag(obj);
            }
            if (media.getMixFactor() > 0) {
                media.setMixFactor(0);
                PadEditActivity.getEditDataHandler(activity).setVolume(0);
            } else {
                // A saved factor of 0 would leave the scene silent after unmuting, so it is
                // replaced with 100.
                if (obj.getMixFactor() == 0) {
                    obj.setMixFactor(100);
                }
                media.setMixFactor(obj.getMixFactor());
                PadEditActivity.getEditDataHandler(activity).setVolume(100);
                PadEditActivity.getEditDataHandler(activity).setMediaMute(false);
            }
            activity.refreshMenuState();
            PadEditActivity.switchToMode(activity, 1);
        } else if (displayMode == 5) {
            // Mode 5 does the same toggle for the selected collage but without the 100 default, so
            // a saved factor of 0 is used as is. There is also no volume or mute call on the
            // handler here.
            TimeDataInfo currentData = activity.dataGroupView.getCurrentData();
            if (currentData == null) {
                return;
            }
            CollageInfo collageInfo = PadEditActivity.getEditDataHandler(activity).getCollageAt(currentData.getIndex());
            if (collageInfo != null) {
                MediaObject collageMedia = collageInfo.getMediaObject();
                VideoOb videoOb = (VideoOb) collageMedia.getTag();
                if (videoOb == null) {
                    videoOb = VideoOb.createVideoOb(collageMedia.getMediaPath());
                    collageMedia.setTag(videoOb);
                }
                if (collageMedia.getMixFactor() > 0) {
                    collageMedia.setMixFactor(0);
                } else {
                    collageMedia.setMixFactor(videoOb.getMixFactor());
                }
            }
            // While the activity reports an update in progress, video playback is restarted after
            // the change.
            if (PadEditActivity.isUpdating(activity)) {
                activity.onVideoStart();
            }
            PadEditActivity.switchToMode(activity, 1);
        }
        // The menu fragment is fetched lazily from the edit menu handler and checked again, since
        // that lookup can also yield null.
        if (activity.menuFragment == null) {
            PadEditActivity.setMenuFragment(activity, activity.editMenuHandler.getEditMenuFragment());
        }
        if (activity.menuFragment != null) {
            activity.menuFragment.refreshMenu();
        }
    }

    @Override
    public void onCopy() {
        activity.copySelected();
    }

    @Override
    public void onDelete() {
        PadEditActivity.runDeleteSelected(activity);
    }

    @Override
    public void onUpdate() {
        PadEditActivity.onUpdateRequested(activity);
    }

    @Override
    public void onExit() {
        PadEditActivity.callSetPlayerVisible(activity, true);
    }

    @Override
    public void refreshView() {
    }

    @Override
    public void startPlayback() {
        // Each call adds 90 to the scene media's shown angle without wrapping, so repeated calls
        // give 90, 180, 270, 360 and so on. Nothing happens when the angle is locked or the scene
        // index is out of range.
        if (PadEditActivity.getDragMediaView(activity).isLockAngle()) {
            activity.showToast(R.string.locking_angle_prompt);
        } else if (activity.currentSceneIndex >= 0 && activity.currentSceneIndex < activity.getSceneList().size()) {
            PadEditActivity.getEditDataHandler(activity).recordUndo(activity.getString(R.string.edit_menu_rotate));
            Scene scene = (Scene) activity.getSceneList().get(activity.currentSceneIndex);
            MediaObject scMedia = scene.getAllMedia().get(0);
            scMedia.setShowAngle(scMedia.getShowAngle() + 90);
            scMedia.refresh();
            // The drag view receives the negated angle.
            PadEditActivity.getDragMediaView(activity).setAngle(-scMedia.getShowAngle());
            ExtSceneParam data;
            // The blurred background follows the rotation only when the scene already carries an
            // ExtSceneParam whose blur is not -1 and a background exists. A new ExtSceneParam is
            // created without touching the background.
            if (scene.getTag() instanceof ExtSceneParam) {
                data = (ExtSceneParam) scene.getTag();
                MediaObject bgMedia = scene.getBackground();
                if (!(data.getBgBlur() == -1.0f || bgMedia == null)) {
                    bgMedia.setShowAngle(scMedia.getShowAngle());
                    activity.virtualVideo.updateScene(scene);
                }
            } else {
                data = new ExtSceneParam();
                scene.setTag(data);
            }
            // Stores the accumulated angle in the scene's ExtSceneParam.
            data.setAngle(scMedia.getShowAngle());
            PadEditActivity.updatePlayState(activity, true);
            PadEditActivity.switchToMode(activity, 1);
            PadEditActivity.callSetPreviewMode(activity, true);
        }
    }

    @Override
    public void onPrevious() {
        PadEditActivity.getEditPanel(activity).setVisibility(8);
    }

    @Override
    public void onNext() {
        TimeDataInfo currentData = activity.dataGroupView.getCurrentData();
        if (currentData != null) {
            String tip;
            // For types 3002 and 3001, both branches bind the caption to the scene found at its
            // start time and then save a draft tagged with the same type.
            if (currentData.getType() == 3002) {
                WordInfoExt wordInfoExt = (WordInfoExt) currentData.getData();
                tip = PadEditActivity.getEditDataHandler(activity).getUndoLabel();
                // If the last undo label already contains the binding text, only a checkpoint is
                // taken. Otherwise a new step is recorded, labelled as unbinding when the caption
                // already has a scene and as binding when it does not.
                if (tip == null || tip.indexOf(activity.getResources().getString(R.string.edit_menu_binding)) == -1) {
                    if (wordInfoExt.getCaption().getApplyScene() != null) {
                        PadEditActivity.getEditDataHandler(activity).recordUndoWithMode(activity.getResources().getString(R.string.edit_menu_binding_un), 3002);
                    } else {
                        PadEditActivity.getEditDataHandler(activity).recordUndoWithMode(activity.getResources().getString(R.string.edit_menu_binding), 3002);
                    }
                } else {
                    PadEditActivity.getEditDataHandler(activity).checkpointUndo();
                }
                // The caption's start is converted to milliseconds and mapped to a scene index.
                // That index is used on the scene list without a range check here.
                int index = PadEditActivity.getSceneIndexAt(activity, Utils.floatToMillis(wordInfoExt.getCaption().getStartTimeline()));
                wordInfoExt.setApplyScene((Scene) activity.getSceneList().get(index), false);
                activity.reload(true);
                PadEditActivity.getEditDataHandler(activity).saveDraft(3002);
            } else if (currentData.getType() == 3001) {
                WordTemplateInfo wordTemplateInfo = (WordTemplateInfo) currentData.getData();
                tip = PadEditActivity.getEditDataHandler(activity).getUndoLabel();
                if (tip == null || tip.indexOf(activity.getResources().getString(R.string.edit_menu_binding)) == -1) {
                    if (wordTemplateInfo.getCaption().getApplyScene() != null) {
                        PadEditActivity.getEditDataHandler(activity).recordUndoWithMode(activity.getResources().getString(R.string.edit_menu_binding_un), 3001);
                    } else {
                        PadEditActivity.getEditDataHandler(activity).recordUndoWithMode(activity.getResources().getString(R.string.edit_menu_binding), 3001);
                    }
                } else {
                    PadEditActivity.getEditDataHandler(activity).checkpointUndo();
                }
                int index = PadEditActivity.getSceneIndexAt(activity, Utils.floatToMillis(wordTemplateInfo.getCaption().getStartTimeline()));
                wordTemplateInfo.setApplyScene((Scene) activity.getSceneList().get(index), false);
                activity.reload(true);
                PadEditActivity.getEditDataHandler(activity).saveDraft(3001);
            }
        }
    }

    @Override
    public void onClear() {
        PadEditActivity.getEditPanel(activity).setVisibility(0);
        PadEditActivity.setEditingScene(activity, activity.getCurrentScene());
        MediaObject currentMedia = null;
        // Picks the media to edit by display mode: the selected collage's media in mode 5, the
        // current scene's first media in mode 1, and none otherwise.
        if (PadEditActivity.getEditDataHandler(activity).getDisplayMode() == 5) {
            CollageInfo selectedCollage = getCollageInfo();
            if (selectedCollage != null) {
                currentMedia = selectedCollage.getMediaObject();
            }
        } else if (PadEditActivity.getEditDataHandler(activity).getDisplayMode() == 1) {
            currentMedia = activity.getCurrentScene().getAllMedia().get(0);
        }
        if (currentMedia != null) {
            PadEditActivity.setAutoScroll(activity, true);
            // For video, the collage fragment gets video controls and a maximum equal to the media
            // duration in milliseconds. The return skips the line below that disables them.
            if (currentMedia.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                activity.collageFragment.setVideoEnabled(true);
                PadEditActivity.setLastSeekIndex(activity, Utils.floatToMillis(currentMedia.getDuration()));
                activity.collageFragment.setMaxDuration(Utils.floatToMillis(currentMedia.getDuration()));
                return;
            }
            activity.collageFragment.setVideoEnabled(false);
        }
    }

    @Override
    public void onReset() {
        PadEditActivity.refreshSceneState(activity);
    }

    @Override
    public void onUndo() {
        // Visibility 0 and 8 are View.VISIBLE and View.GONE, as throughout this listener.
        if (PadEditActivity.getEditPanel(activity).getVisibility() == 0) {
            PadEditActivity.getEditPanel(activity).setVisibility(8);
        }
        PadEditActivity.getMorphMenuItem(activity).setDrawables(R.drawable.pad_ic_morph);
        PadEditActivity.getMorphMenuItem(activity).setEnabled(false);
        PadEditActivity.callUpdateTimeline(activity);
    }

    @Override
    public void onRedo() {
        // Shows a toast when the size is locked. Otherwise it calls applySceneAt with mode 2,
        // where applySceneChange uses mode 1.
        if (PadEditActivity.getDragMediaView(activity).isLockSize()) {
            activity.showToast(R.string.locking_size_prompt);
        } else {
            PadEditActivity.applySceneAt(activity, 2, null, false);
        }
    }

    @Override
    public void onSplit() {
        PadEditActivity.callSetPreviewMode(activity, false);
    }

    @Override
    public Object getTagForState(boolean toggle) {
        return PadEditActivity.resolveStateTag(activity, toggle);
    }

    @Override
    public void setEditable(boolean mode) {
        TimeDataInfo collageData = activity.dataGroupView.getCurrentData();
        // The scene is mirrored unless mode is true and a sticker is selected. Only that case
        // mirrors the sticker instead. The scene branch also requires a valid current scene index.
        if (!mode || !(collageData instanceof TimeDataSticker)) {
            if (activity.currentSceneIndex >= 0 && activity.currentSceneIndex < activity.getSceneList().size()) {
                // The undo label comes from mode before any swap for rotation.
                PadEditActivity.getEditDataHandler(activity).recordUndo(activity.getString(mode ? R.string.mirror_hor : R.string.mirror_ver));
                Scene scene = (Scene) activity.getSceneList().get(activity.currentSceneIndex);
                MediaObject media = scene.getAllMedia().get(0);
                // A quarter-turned picture swaps what horizontal and vertical mean
                if (isQuarterTurned(media)) {
                    mode = !mode;
                }
                // mode true toggles the horizontal part of the flip and mode false toggles the
                // vertical part. For example, VERTICAL with mode true becomes VERTICAL_HORIZONTAL,
                // and HORIZONTAL with mode false also becomes VERTICAL_HORIZONTAL.
                if (mode) {
                    if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == media.getFlipType()) {
                        media.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                    } else if (FlipType.FLIP_TYPE_HORIZONTAL == media.getFlipType()) {
                        media.setFlipType(FlipType.FLIP_TYPE_NONE);
                    } else if (FlipType.FLIP_TYPE_VERTICAL == media.getFlipType()) {
                        media.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                    } else {
                        media.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                    }
                } else if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == media.getFlipType()) {
                    media.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                } else if (FlipType.FLIP_TYPE_VERTICAL == media.getFlipType()) {
                    media.setFlipType(FlipType.FLIP_TYPE_NONE);
                } else if (FlipType.FLIP_TYPE_HORIZONTAL == media.getFlipType()) {
                    media.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                } else {
                    media.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                }
                // As with rotation, the background copies the new flip only when blur is not -1
                // and a background exists.
                if (scene.getTag() instanceof ExtSceneParam) {
                    ExtSceneParam data = (ExtSceneParam) scene.getTag();
                    MediaObject bgMedia = scene.getBackground();
                    if (!(data.getBgBlur() == -1.0f || bgMedia == null)) {
                        bgMedia.setFlipType(media.getFlipType());
                        activity.virtualVideo.updateScene(scene);
                    }
                }
                media.refresh();
                PadEditActivity.switchToMode(activity, 1);
            }
        } else if (collageData != null) {
            // A sticker only toggles horizontal mirroring. Any flip other than HORIZONTAL,
            // including VERTICAL, becomes HORIZONTAL, and HORIZONTAL becomes NONE.
            PadEditActivity.getEditDataHandler(activity).recordUndoWithMode(activity.getString(R.string.edit_menu_mirror), 31);
            StickerInfo info = ((TimeDataSticker) collageData).getData();
            if (info.getFlipType() != FlipType.FLIP_TYPE_HORIZONTAL) {
                info.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            } else {
                info.setFlipType(FlipType.FLIP_TYPE_NONE);
            }
            collageData.apply(false);
        }
    }

    /**
     * True when the media is shown rotated by roughly 90 or 270 degrees.
     */
    public final boolean isQuarterTurned(MediaObject media) {
        // Checks the angle modulo 360 against 90 and then against 270, with a tolerance of 45
        // inclusive. For example, 450 gives 90, which is true. 180 is 90 away from both, so false.
        // 300 is 30 from 270, so true. 135 is exactly 45 from 90, so true, while 136 is false.
        int rotate = media.getShowAngle() % 360;
        if (Math.abs(rotate - 90) > 45) {
            rotate -= 270;
            if (Math.abs(rotate) > 45) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void stopPlay() {
        if (PadEditActivity.getEditPanel(activity).getVisibility() == 0) {
            PadEditActivity.getEditPanel(activity).setVisibility(8);
        }
        // R.id.ll_menu_fragment is looked up on each call and hidden only when visible.
        if (activity.findViewCast(R.id.ll_menu_fragment).getVisibility() == 0) {
            PadEditActivity.hideMenuFragment(activity);
        }
        // With an active menu, the handler takes the menu's selected display mode and every
        // selection index is reset to -1. The return skips the overlay handling below.
        if (activity.menuFragment.isMenuActive()) {
            PadEditActivity.callSetPreviewMode(activity, false);
            PadEditActivity.getEditDataHandler(activity).setDisplayMode(activity.menuFragment.getSelectedMode());
            PadEditActivity.callSetPlayerVisible(activity, false);
            activity.dataGroupView.setIndex(-1);
            PadEditActivity.getSceneThumbnailView(activity).setIndex(-1);
            PadEditActivity.getDataTimeLineView(activity).setIndex(-1);
            return;
        }
        // Outside mode 1, the selections are cleared and both edit overlays are hidden.
        if (PadEditActivity.getEditDataHandler(activity).getDisplayMode() != 1) {
            PadEditActivity.callSetPlayerVisible(activity, false);
            activity.dataGroupView.setIndex(-1);
            PadEditActivity.getSceneThumbnailView(activity).setIndex(-1);
            PadEditActivity.getDataTimeLineView(activity).setIndex(-1);
            PadEditActivity.getEditOverlay(activity).setVisibility(8);
            PadEditActivity.getEditOverlayTip(activity).setVisibility(8);
        }
    }

    @Override
    public void resumePlayback() {
        PadEditActivity.setTimelineEnabled(activity, false);
    }

    @Override
    public TimeDataInfo getTimeDataInfo() {
        TimeDataInfo timeDataInfo = activity.dataGroupView.getCurrentData();
        if (timeDataInfo == null) {
            return null;
        }
        int time = activity.getCurrentPosition();
        // Keeps the playhead inside the selected item with a margin of 50. For example, an item
        // spanning [1000, 3000] with the playhead at 500 seeks to 1050, and at 3500 seeks to 2950.
        if (time < timeDataInfo.getTimelineStart()) {
            activity.seekTo(timeDataInfo.getTimelineStart() + 50);
        } else if (time > timeDataInfo.getTimelineEnd()) {
            activity.seekTo(timeDataInfo.getTimelineEnd() - 50);
        }
        // Types 9, 999 and 9999 leave drag editing when fetched.
        if (timeDataInfo.getType() == 9 || timeDataInfo.getType() == 999 || timeDataInfo.getType() == 9999) {
            activity.getDragHandler().exitEdit();
        }
        return activity.dataGroupView.getCurrentData();
    }

    @Override
    public boolean canAdd() {
        return activity.canAddAt(activity.getCurrentPosition());
    }

    @Override
    public void setAlphaPreview(float progress) {
        activity.onVideoPause();
        // The menu step and the proportion change happen only when the value differs from the
        // handler's current proportion, so repeating the same value adds nothing.
        if (progress != PadEditActivity.getEditDataHandler(activity).getProportion()) {
            PadEditActivity.applyMenuItem(activity, activity.getString(R.string.prompt_adjust), 2);
            PadEditActivity.applyProportion(activity, progress);
        }
    }

    @Override
    public void setVolumePreview(float progress) {
    }

    @Override
    public void onConfirm() {
        PadEditActivity.onConfirmMenu(activity);
    }

    @Override
    public void onBackClick() {
        PadEditActivity.applyMenuItem(activity, activity.getString(R.string.edit_menu_keying), 1);
        AnalyzerManager manager = AnalyzerManager.getInstance();
        // Starts keying segmentation on the current scene's first media through the shared
        // AnalyzerManager instance.
        manager.keyingSegment(activity, activity.getCurrentScene().getAllMedia().get(0));
    }

    @Override
    public void applySceneChange(Scene scene, boolean remove, int resultCode) {
        // resultCode is not passed on; only the scene and the remove flag reach applySceneAt with
        // mode 1.
        PadEditActivity.applySceneAt(activity, 1, scene, remove);
    }

    @Override
    public void hideMenu() {
    }

    @Override
    public DataGroupView getTimelineView() {
        return activity.dataGroupView;
    }

    @Override
    public EditDragHandler getDragHandler() {
        return activity.getDragHandler();
    }

    @Override
    public void onEditStart() {
        activity.onVideoPause();
    }

    @Override
    public void onMainEdit() {
        PadEditActivity.setEditingScene(activity, activity.getCurrentScene());
    }

    @Override
    public void onMenuShow() {
        activity.isMenuShowing = true;
    }

    @Override
    public void clearCurrent() {
        // Clears the timeline selection and leaves drag editing together, so no overlay stays in
        // edit mode without a selection.
        activity.dataGroupView.setIndex(-1);
        activity.getDragHandler().exitEdit();
    }

    @Override
    public void clipAction() {
        PadEditActivity.callToggleAudioSeparate(activity);
    }

    @Override
    public void flip() {
        PadEditActivity.callReverseMedia(activity);
    }
}
