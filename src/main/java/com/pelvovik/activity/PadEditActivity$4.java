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

/**
 * Menu callbacks for the edit screen. Each one forwards to the activity passed to the constructor.
 */
class PadEditActivity$4 implements OnMenuHandleListener {
    public final PadEditActivity this$0;

    public PadEditActivity$4(PadEditActivity activity) {
        this$0 = activity;
    }

    @Override
    public void onItemSelected(final int type) {
        PadEditActivity.handleItemSelected(this$0, type);
    }

    @Override
    public void setMenuVisible(boolean visible) {
        PadEditActivity.callSetPlayerVisible(this$0, visible);
        PadEditActivity.getMenuConfirmView(this$0).setEnabled(true);
        PadEditActivity.getMenuCancelView(this$0).setEnabled(true);
    }

    @Override
    public Object getCurrent() {
        // Gives the same result as getTagForState(true).
        return getTagForState(true);
    }

    @Override
    public CollageInfo getCollageInfo() {
        TimeDataInfo collageData = this$0.dataGroupView.getCurrentData();
        if (collageData == null) {
            return null;
        }
        return PadEditActivity.getEditDataHandler(this$0).getCollageAt(collageData.getIndex());
    }

    @Override
    public float getCurrentScale() {
        // Returns the duration of the scene after the current one. Returns -1 when the current
        // scene is the last one or the index is past the end.
        if (this$0.currentSceneIndex >= this$0.getSceneList().size() - 1) {
            return -1.0f;
        }
        return ((Scene) this$0.getSceneList().get(this$0.currentSceneIndex + 1)).getDuration();
    }

    @Override
    public void setPlaybackEnabled(boolean e) {
        // start and end are shared by both branches. In the true branch, end is later reused for
        // the new scene's start time.
        int start;
        int end;
        int newSceneDuration;
        if (e) {
            // Move the selected picture-in-picture onto the main track as a new scene
            TimeDataInfo currentInfo = this$0.dataGroupView.getCurrentData();
            // With nothing selected, this returns before any prompt is applied or any track is
            // changed.
            if (currentInfo == null) {
                return;
            }
            PadEditActivity.applyMenuItem(this$0, this$0.getString(R.string.prompt_switch_spindle), 38);
            CollageInfo collageInfo = PadEditActivity.getEditDataHandler(this$0).getCollageAt(currentInfo.getIndex());
            this$0.menuFragment.setMenuType(4);
            // The collage is removed here, but collageInfo is still read further down to copy its
            // media.
            PadEditActivity.getEditDataHandler(this$0).removeCollage(collageInfo, false);
            this$0.editMenuHandler.hidePipDrag();
            int newSceneIndex = this$0.getTransitionIndex();
            // When an ending is present, an index at or past the last scene is clamped to size -
            // 1. Inserting there puts the new scene before the current last scene.
            if (!(PadEditActivity.getEditDataHandler(this$0).getEndingMedia() == null || newSceneIndex < this$0.getSceneList().size() - 1)) {
                newSceneIndex = this$0.getSceneList().size() - 1;
            }
            int[] periscopeRange = PadEditActivity.getSceneBounds(this$0, newSceneIndex);
            int currentTime = this$0.getCurrentPosition();
            start = periscopeRange[0];
            end = periscopeRange[1];
            // When this test holds, the new scene goes after the current one and start moves to
            // that scene's end.
            if (currentTime - start >= (end - start) / 2) {
                newSceneIndex++;
                start = periscopeRange[1];
            }
            // This is the total length before the insert; applyEffects receives it together with
            // the added length.
            int oldDuration = this$0.getTotalDuration();
            ArrayList<Scene> newScenes = new ArrayList<>();
            MediaObject mediaObject = collageInfo.getMediaObject().copy();
            boolean isPip = collageInfo.isVisible();
            // A hidden collage becomes a scene whose media renders at alpha 0, while its VideoOb
            // keeps alpha 1 and visible false. The reverse branch below detects such scenes by
            // alpha 0.
            if (!isPip) {
                // Alpha is set to 1 first so the value stored into the tag is 1, not the hidden
                // value.
                mediaObject.setAlpha(1.0f);
                VideoOb videoOb = (VideoOb) mediaObject.getTag();
                // If the copy has no tag, one is created from the media path.
                if (videoOb == null) {
                    videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                    mediaObject.setTag(videoOb);
                }
                // isPip is always false here, so the tag is marked not visible.
                videoOb.setVisible(isPip);
                videoOb.setAlpha(mediaObject.getAlpha());
                mediaObject.setAlpha(0.0f);
            }
            // The zero range drops the collage's timeline placement before the media joins a
            // scene.
            mediaObject.setTimelineRange(0.0f, 0.0f);
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject);
            PadEditActivity.applyScene(this$0, scene);
            newScenes.add(scene);
            // The duration is read after applyScene so it reflects whatever that call set. It is
            // converted to milliseconds for applyEffects.
            newSceneDuration = Utils.floatToMillis(scene.getDuration());
            // The scene is inserted before getSceneBounds is called below, so those bounds include
            // it.
            this$0.getSceneList().add(newSceneIndex, scene);
            VideoOb videoOb2 = (VideoOb) mediaObject.getTag();
            // Extra picture data is passed on only when the media carries a VideoOb.
            if (videoOb2 != null) {
                PadEditActivity.addMediaObject(this$0, (MediaObject) scene.getAllMedia().get(0), videoOb2.isExtPic, videoOb2.getExtpic());
            } else {
                PadEditActivity.addMediaObject(this$0, (MediaObject) scene.getAllMedia().get(0), 0, null);
            }
            PadEditActivity.getSceneThumbnailView(this$0).addSceneList(newScenes, newSceneIndex);
            // end now holds the new scene's start time in milliseconds, and it becomes the seek
            // target.
            end = PadEditActivity.getSceneBounds(this$0, newSceneIndex)[0];
            this$0.exportProgress = end;
            PadEditActivity.getSceneThumbnailView(this$0).startLoadPicture(1);
            PadEditActivity.getEditDataHandler(this$0).applyEffects(start, oldDuration, newSceneDuration);
            // The seek is posted so it runs after the queued view updates. Its target is read when
            // the runnable runs, not now.
            PadEditActivity.getPlayerContainer(this$0).post(new Runnable() {
                public void run() {
                    this$0.seekTo(this$0.exportProgress);
                }
            });
        } else {
            // Turn the selected main-track scene into a picture-in-picture
            PadEditActivity.selectSceneIndex(this$0, PadEditActivity.getSceneThumbnailView(this$0).getIndex());
            // An invalid index returns silently with nothing changed.
            if (!PadEditActivity.checkSceneIndexInvalid(this$0)) {
                PadEditActivity.applyMenuItem(this$0, this$0.getString(R.string.prompt_switch_pip), 39);
                // The main track must keep a scene: without an ending at least two scenes are
                // needed, and with one at least three. Otherwise a toast is shown, after the
                // prompt above has already been applied.
                if (this$0.getSceneList().size() <= 1 || PadEditActivity.getEditDataHandler(this$0).getEndingMedia() != null) {
                    if (PadEditActivity.getEditDataHandler(this$0).getEndingMedia() == null || this$0.getSceneList().size() <= 2) {
                        this$0.showToast(R.string.error_switch);
                        return;
                    }
                }
                // The bounds are taken before removal. They drive both the timeline shift and the
                // new collage's range.
                int[] sceneRange = PadEditActivity.getSceneBounds(this$0, this$0.currentSceneIndex);
                // The last argument is minus the scene length; for example, bounds 3000 and 5000
                // give -2000.
                PadEditActivity.getEditDataHandler(this$0).applyTimeline(sceneRange[0], sceneRange[1], 0, sceneRange[1], this$0.getTotalDuration(), sceneRange[0] - sceneRange[1]);
                // The list and the thumbnail strip remove the same index so they stay aligned.
                Scene scene2 = (Scene) this$0.getSceneList().remove(this$0.currentSceneIndex);
                PadEditActivity.getSceneThumbnailView(this$0).delete(this$0.currentSceneIndex);
                PadEditActivity.callUpdateTimeline(this$0);
                start = 0;
                // The seek goes to where the removed scene began: the previous scene's end, or 0
                // when the first scene was removed.
                if (this$0.currentSceneIndex > 0) {
                    start = PadEditActivity.getSceneBounds(this$0, this$0.currentSceneIndex - 1)[1];
                }
                this$0.seekTo(start);
                Scene scene = scene2;
                MediaObject mediaObject2 = (MediaObject) scene.getAllMedia().get(0);
                MediaObject newCollageObject = mediaObject2.copy();
                // The collage covers the same absolute time the scene did, with milliseconds
                // passed through intMillisToSeconds.
                newCollageObject.setTimelineRange(Utils.intMillisToSeconds(sceneRange[0]), Utils.intMillisToSeconds(sceneRange[1]));
                CollageInfo collageInfo2 = new CollageInfo(newCollageObject, null);
                // This reads the scene's media, not the copy. Alpha 0 marks a scene made from a
                // hidden collage, so the collage is restored hidden with alpha 1 stored.
                if (((MediaObject) scene.getAllMedia().get(0)).getAlpha() == 0.0f) {
                    newCollageObject.setAlpha(1.0f);
                    collageInfo2.setVisible(false);
                    collageInfo2.setAlpha(newCollageObject.getAlpha());
                    newCollageObject.setAlpha(0.0f);
                }
                PadEditActivity.getEditDataHandler(this$0).addCollageWithToast(collageInfo2, false);
            } else {
                return;
            }
        }
        // This is the shared tail for both branches; the early returns skip it.
        PadEditActivity.setPreviewState(this$0, false);
        this$0.reload(true);
        PadEditActivity.switchToMode(this$0, 1);
    }

    @Override
    public void onFinish() {
        PadEditActivity.getEditOverlay(this$0).setVisibility(8);
        PadEditActivity.getEditOverlayTip(this$0).setVisibility(8);
        PadEditActivity.callSetPlayerVisible(this$0, false);
    }

    @Override
    public void onRefresh() {
        PadEditActivity.setScrollPosition(this$0, EditValueUtils.menuLineHeight / 2, 1);
    }

    @Override
    public void onSave() {
        // Modes 1 and 5 toggle mute on the current scene or on the selected collage. Every mode
        // refreshes the menu afterwards.
        int displayMode = PadEditActivity.getEditDataHandler(this$0).getDisplayMode();
        if (displayMode == 1) {
            // An out-of-range scene index returns early and also skips the menu refresh below.
            if (this$0.currentSceneIndex < 0 || this$0.currentSceneIndex >= this$0.getSceneList().size()) {
                return;
            }
            PadEditActivity.applyMenuItem(this$0, this$0.getString(R.string.prompt_adjust_volume), 1);
            MediaObject mediaObject2 = (MediaObject) ((Scene) this$0.getSceneList().get(this$0.currentSceneIndex))
                    .getAllMedia().get(0);
            VideoOb obj = (VideoOb) mediaObject2.getTag();
            if (obj == null) {
                obj = VideoOb.createVideoOb(mediaObject2.getMediaPath());
                mediaObject2.setTag(obj);
            }
            // Muting sets only the media's factor. The level restored later is whatever the
            // VideoOb holds.
            if (mediaObject2.getMixFactor() > 0) {
                mediaObject2.setMixFactor(0);
                PadEditActivity.getEditDataHandler(this$0).setVolume(0);
            } else {
                // A stored level of 0 would leave the scene silent after unmuting, so it defaults
                // to 100.
                if (obj.getMixFactor() == 0) {
                    obj.setMixFactor(100);
                }
                mediaObject2.setMixFactor(obj.getMixFactor());
                PadEditActivity.getEditDataHandler(this$0).setVolume(100);
                PadEditActivity.getEditDataHandler(this$0).setMediaMute(false);
            }
            this$0.refreshMenuState();
            PadEditActivity.switchToMode(this$0, 1);
        } else if (displayMode == 5) {
            TimeDataInfo currentData = this$0.dataGroupView.getCurrentData();
            if (currentData == null) {
                return;
            }
            CollageInfo collageInfo = PadEditActivity.getEditDataHandler(this$0).getCollageAt(currentData.getIndex());
            if (collageInfo != null) {
                MediaObject mediaObject3 = collageInfo.getMediaObject();
                VideoOb videoOb = (VideoOb) mediaObject3.getTag();
                if (videoOb == null) {
                    videoOb = VideoOb.createVideoOb(mediaObject3.getMediaPath());
                    mediaObject3.setTag(videoOb);
                }
                // Unlike the scene path, a stored level of 0 is restored as it is, so the collage
                // stays silent.
                if (mediaObject3.getMixFactor() > 0) {
                    mediaObject3.setMixFactor(0);
                } else {
                    mediaObject3.setMixFactor(videoOb.getMixFactor());
                }
            }
            // Playback resumes only when isUpdating reports true.
            if (PadEditActivity.isUpdating(this$0)) {
                this$0.onVideoStart();
            }
            PadEditActivity.switchToMode(this$0, 1);
        }
        // The menu fragment is fetched lazily; the second check covers getTemplates returning
        // null.
        if (this$0.menuFragment == null) {
            PadEditActivity.setMenuFragment(this$0, this$0.editMenuHandler.getEditMenuFragment());
        }
        if (this$0.menuFragment != null) {
            this$0.menuFragment.refreshMenu();
        }
    }

    @Override
    public void onCopy() {
        this$0.copySelected();
    }

    @Override
    public void onDelete() {
        PadEditActivity.runDeleteSelected(this$0);
    }

    @Override
    public void onUpdate() {
        PadEditActivity.onUpdateRequested(this$0);
    }

    @Override
    public void onExit() {
        PadEditActivity.callSetPlayerVisible(this$0, true);
    }

    @Override
    public void refreshView() {
    }

    @Override
    public void startPlayback() {
        // A locked angle blocks rotation with a toast and records no undo entry.
        if (PadEditActivity.getDragMediaView(this$0).isLockAngle()) {
            this$0.showToast(R.string.locking_angle_prompt);
        } else if (this$0.currentSceneIndex >= 0 && this$0.currentSceneIndex < this$0.getSceneList().size()) {
            // Undo is recorded before the angle changes.
            PadEditActivity.getEditDataHandler(this$0).recordUndo(this$0.getString(R.string.edit_menu_rotate));
            Scene scene = (Scene) this$0.getSceneList().get(this$0.currentSceneIndex);
            MediaObject scMedia = (MediaObject) scene.getAllMedia().get(0);
            // The angle grows by 90 each time and is never wrapped, so 270 becomes 360 and then
            // 450. isQuarterTurned wraps it with % 360.
            scMedia.setShowAngle(scMedia.getShowAngle() + 90);
            scMedia.refresh();
            // The lock controller receives the negated angle.
            PadEditActivity.getDragMediaView(this$0).setAngle(-scMedia.getShowAngle());
            ExtSceneParam data;
            if (scene.getTag() instanceof ExtSceneParam) {
                data = (ExtSceneParam) scene.getTag();
                MediaObject bgMedia = scene.getBackground();
                // The blurred background is rotated too, unless blur is -1 or there is no
                // background. The scene is then pushed to the player.
                if (!(data.getBgBlur() == -1.0f || bgMedia == null)) {
                    bgMedia.setShowAngle(Utils.passThroughInt(scMedia.getShowAngle()));
                    this$0.virtualVideo.updateScene(scene);
                }
            } else {
                // A scene without an ExtSceneParam gets a fresh one, and its background is not
                // rotated on this pass.
                data = new ExtSceneParam();
                scene.setTag(data);
            }
            // Whichever path ran, the parameter block ends up holding the media's current angle.
            data.setAngle(scMedia.getShowAngle());
            PadEditActivity.updatePlayState(this$0, true);
            PadEditActivity.switchToMode(this$0, 1);
            PadEditActivity.callSetPreviewMode(this$0, true);
        }
    }

    @Override
    public void onPrevious() {
        PadEditActivity.getEditPanel(this$0).setVisibility(8);
    }

    @Override
    public void onNext() {
        TimeDataInfo currentData = this$0.dataGroupView.getCurrentData();
        if (currentData != null) {
            String tip;
            // Types 3002 and 3001 take identical steps for their caption kinds; other types do
            // nothing.
            if (currentData.getType() == 3002) {
                WordInfoExt wordInfoExt = (WordInfoExt) currentData.getData();
                tip = PadEditActivity.getEditDataHandler(this$0).getUndoLabel();
                // A new undo entry is recorded only when the last undo label lacks the binding
                // text; otherwise the current one is checkpointed. The unbind label is used when
                // the caption already has a scene.
                if (tip == null || tip.indexOf(this$0.getResources().getString(R.string.edit_menu_binding)) == -1) {
                    if (wordInfoExt.getCaption().getApplyScene() != null) {
                        PadEditActivity.getEditDataHandler(this$0).recordUndoWithMode(this$0.getResources().getString(R.string.edit_menu_binding_un), 3002);
                    } else {
                        PadEditActivity.getEditDataHandler(this$0).recordUndoWithMode(this$0.getResources().getString(R.string.edit_menu_binding), 3002);
                    }
                } else {
                    PadEditActivity.getEditDataHandler(this$0).checkpointUndo();
                }
                // The caption is bound to the scene that contains its start time, converted to
                // milliseconds.
                int index = PadEditActivity.getSceneIndexAt(this$0, Utils.floatToMillis(wordInfoExt.getCaption().getStartTimeline()));
                wordInfoExt.setApplyScene((Scene) this$0.getSceneList().get(index), false);
                this$0.reload(true);
                PadEditActivity.getEditDataHandler(this$0).saveDraft(3002);
            } else if (currentData.getType() == 3001) {
                WordTemplateInfo wordTemplateInfo = (WordTemplateInfo) currentData.getData();
                tip = PadEditActivity.getEditDataHandler(this$0).getUndoLabel();
                if (tip == null || tip.indexOf(this$0.getResources().getString(R.string.edit_menu_binding)) == -1) {
                    if (wordTemplateInfo.getCaption().getApplyScene() != null) {
                        PadEditActivity.getEditDataHandler(this$0).recordUndoWithMode(this$0.getResources().getString(R.string.edit_menu_binding_un), 3001);
                    } else {
                        PadEditActivity.getEditDataHandler(this$0).recordUndoWithMode(this$0.getResources().getString(R.string.edit_menu_binding), 3001);
                    }
                } else {
                    PadEditActivity.getEditDataHandler(this$0).checkpointUndo();
                }
                int index = PadEditActivity.getSceneIndexAt(this$0, Utils.floatToMillis(wordTemplateInfo.getCaption().getStartTimeline()));
                wordTemplateInfo.setApplyScene((Scene) this$0.getSceneList().get(index), false);
                this$0.reload(true);
                PadEditActivity.getEditDataHandler(this$0).saveDraft(3001);
            }
        }
    }

    @Override
    public void onClear() {
        PadEditActivity.getEditPanel(this$0).setVisibility(0);
        PadEditActivity.setEditingScene(this$0, this$0.getCurrentScene());
        MediaObject currentMedia = null;
        // Mode 5 reads the selected collage and mode 1 reads the current scene's first media. Any
        // other mode leaves the collage fragment untouched.
        if (PadEditActivity.getEditDataHandler(this$0).getDisplayMode() == 5) {
            CollageInfo selectedCollage = getCollageInfo();
            if (selectedCollage != null) {
                currentMedia = selectedCollage.getMediaObject();
            }
        } else if (PadEditActivity.getEditDataHandler(this$0).getDisplayMode() == 1) {
            currentMedia = (MediaObject) this$0.getCurrentScene().getAllMedia().get(0);
        }
        if (currentMedia != null) {
            PadEditActivity.setAutoScroll(this$0, true);
            // Video media enables video controls and caps them at the media duration in
            // milliseconds. Any other media disables them.
            if (currentMedia.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                this$0.collageFragment.setVideoEnabled(true);
                PadEditActivity.setLastSeekIndex(this$0, Utils.floatToMillis(currentMedia.getDuration()));
                this$0.collageFragment.setMaxDuration(Utils.floatToMillis(currentMedia.getDuration()));
                return;
            }
            this$0.collageFragment.setVideoEnabled(false);
        }
    }

    @Override
    public void onReset() {
        PadEditActivity.refreshSceneState(this$0);
    }

    @Override
    public void onUndo() {
        // Visibility values 0 and 8 are View.VISIBLE and View.GONE.
        if (PadEditActivity.getEditPanel(this$0).getVisibility() == 0) {
            PadEditActivity.getEditPanel(this$0).setVisibility(8);
        }
        // After an undo, the morph item gets its default icon back and is disabled.
        PadEditActivity.getMorphMenuItem(this$0).setDrawables(R.drawable.pad_ic_morph);
        PadEditActivity.getMorphMenuItem(this$0).setEnabled(false);
        PadEditActivity.callUpdateTimeline(this$0);
    }

    @Override
    public void onRedo() {
        if (PadEditActivity.getDragMediaView(this$0).isLockSize()) {
            this$0.showToast(R.string.locking_size_prompt);
        } else {
            PadEditActivity.applySceneAt(this$0, 2, null, false);
        }
    }

    @Override
    public void onSplit() {
        PadEditActivity.callSetPreviewMode(this$0, false);
    }

    @Override
    public Object getTagForState(boolean toggle) {
        return PadEditActivity.resolveStateTag(this$0, toggle);
    }

    @Override
    public void setEditable(boolean mode) {
        TimeDataInfo collageData = this$0.dataGroupView.getCurrentData();
        // The scene is mirrored unless this is a horizontal request while a sticker is selected.
        if (!mode || !(collageData instanceof TimeDataSticker)) {
            if (this$0.currentSceneIndex >= 0 && this$0.currentSceneIndex < this$0.getSceneList().size()) {
                // The undo label follows the axis that was requested, because it is chosen before
                // the swap for rotation.
                PadEditActivity.getEditDataHandler(this$0).recordUndo(this$0.getString(mode ? R.string.mirror_hor : R.string.mirror_ver));
                Scene scene = (Scene) this$0.getSceneList().get(this$0.currentSceneIndex);
                MediaObject media = (MediaObject) scene.getAllMedia().get(0);
                // A quarter-turned picture swaps what horizontal and vertical mean
                if (isQuarterTurned(media)) {
                    mode = !mode;
                }
                // Each branch toggles one axis and keeps the other. For horizontal: NONE becomes
                // HORIZONTAL, VERTICAL becomes both, and each of these maps back.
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
                if (scene.getTag() instanceof ExtSceneParam) {
                    ExtSceneParam data = (ExtSceneParam) scene.getTag();
                    MediaObject bgMedia = scene.getBackground();
                    // The blurred background copies the new flip so it matches the foreground.
                    if (!(data.getBgBlur() == -1.0f || bgMedia == null)) {
                        bgMedia.setFlipType(media.getFlipType());
                        this$0.virtualVideo.updateScene(scene);
                    }
                }
                media.refresh();
                PadEditActivity.switchToMode(this$0, 1);
            }
        } else if (collageData != null) {
            PadEditActivity.getEditDataHandler(this$0).recordUndoWithMode(this$0.getString(R.string.edit_menu_mirror), 31);
            StickerInfo info = ((TimeDataSticker) collageData).getData();
            // Stickers flip only horizontally: any other flip, including vertical, becomes
            // horizontal, and horizontal becomes none.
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
        // Java's % keeps the sign, so negative angles stay negative; for example, -90 stays -90
        // and does not match.
        int rotate = media.getShowAngle() % 360;
        // Angles within 45 of 90 or of 270 match. For example, 450 gives 90 and matches, 300 gives
        // 30 after subtracting 270 and matches, and 180 does not.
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
        if (PadEditActivity.getEditPanel(this$0).getVisibility() == 0) {
            PadEditActivity.getEditPanel(this$0).setVisibility(8);
        }
        if (this$0.findViewCast(R.id.ll_menu_fragment).getVisibility() == 0) {
            PadEditActivity.hideMenuFragment(this$0);
        }
        // With an active menu, the display mode comes from the menu's selection and all three
        // timelines drop their selection (-1). The mode check below is then skipped.
        if (this$0.menuFragment.isMenuActive()) {
            PadEditActivity.callSetPreviewMode(this$0, false);
            PadEditActivity.getEditDataHandler(this$0).setDisplayMode(this$0.menuFragment.getSelectedMode());
            PadEditActivity.callSetPlayerVisible(this$0, false);
            this$0.dataGroupView.setIndex(-1);
            PadEditActivity.getSceneThumbnailView(this$0).setIndex(-1);
            PadEditActivity.getDataTimeLineView(this$0).setIndex(-1);
            return;
        }
        // Mode 1 keeps its selection and overlays.
        if (PadEditActivity.getEditDataHandler(this$0).getDisplayMode() != 1) {
            PadEditActivity.callSetPlayerVisible(this$0, false);
            this$0.dataGroupView.setIndex(-1);
            PadEditActivity.getSceneThumbnailView(this$0).setIndex(-1);
            PadEditActivity.getDataTimeLineView(this$0).setIndex(-1);
            PadEditActivity.getEditOverlay(this$0).setVisibility(8);
            PadEditActivity.getEditOverlayTip(this$0).setVisibility(8);
        }
    }

    @Override
    public void resumePlayback() {
        PadEditActivity.setTimelineEnabled(this$0, false);
    }

    @Override
    public TimeDataInfo getTimeDataInfo() {
        TimeDataInfo timeDataInfo = this$0.dataGroupView.getCurrentData();
        if (timeDataInfo == null) {
            return null;
        }
        int time = this$0.getCurrentPosition();
        // A playhead outside the item is moved 50 ms inside it. For a range of 2000 to 6000, time
        // 1000 seeks to 2050 and time 7000 seeks to 5950.
        if (time < timeDataInfo.getTimelineStart()) {
            this$0.seekTo(timeDataInfo.getTimelineStart() + 50);
        } else if (time > timeDataInfo.getTimelineEnd()) {
            this$0.seekTo(timeDataInfo.getTimelineEnd() - 50);
        }
        // For types 9, 999 and 9999, the drag handler's current item is cleared.
        if (timeDataInfo.getType() == 9 || timeDataInfo.getType() == 999 || timeDataInfo.getType() == 9999) {
            this$0.getDragHandler().exitEdit();
        }
        // The current data is read again rather than returning the local copy.
        return this$0.dataGroupView.getCurrentData();
    }

    @Override
    public boolean canAdd() {
        PadEditActivity padEditActivity = this$0;
        return padEditActivity.canAddAt(padEditActivity.getCurrentPosition());
    }

    @Override
    public void setAlphaPreview(float progress) {
        this$0.onVideoPause();
        // This is an exact float comparison: only a changed value is recorded and applied.
        // Playback is paused either way.
        if (progress != PadEditActivity.getEditDataHandler(this$0).getProportion()) {
            PadEditActivity.applyMenuItem(this$0, this$0.getString(R.string.prompt_adjust), 2);
            PadEditActivity.applyProportion(this$0, progress);
        }
    }

    @Override
    public void setVolumePreview(float progress) {
    }

    @Override
    public void onConfirm() {
        PadEditActivity.onConfirmMenu(this$0);
    }

    @Override
    public void onBackClick() {
        PadEditActivity.applyMenuItem(this$0, this$0.getString(R.string.edit_menu_keying), 1);
        AnalyzerManager manager = AnalyzerManager.getInstance();
        PadEditActivity padEditActivity = this$0;
        // Keying runs on the first media of the current scene.
        manager.keyingSegment(padEditActivity, (MediaObject) padEditActivity.getCurrentScene().getAllMedia().get(0));
    }

    @Override
    public void applySceneChange(Scene scene, boolean remove, int resultCode) {
        PadEditActivity.applySceneAt(this$0, 1, scene, remove);
    }

    @Override
    public void hideMenu() {
    }

    @Override
    public DataGroupView getTimelineView() {
        return this$0.dataGroupView;
    }

    @Override
    public EditDragHandler getDragHandler() {
        return this$0.getDragHandler();
    }

    @Override
    public void onEditStart() {
        this$0.onVideoPause();
    }

    @Override
    public void onMainEdit() {
        PadEditActivity.setEditingScene(this$0, this$0.getCurrentScene());
    }

    @Override
    public void onMenuShow() {
        this$0.isMenuShowing = true;
    }

    @Override
    public void clearCurrent() {
        this$0.dataGroupView.setIndex(-1);
        this$0.getDragHandler().exitEdit();
    }

    @Override
    public void clipAction() {
        PadEditActivity.callToggleAudioSeparate(this$0);
    }

    @Override
    public void flip() {
        PadEditActivity.callReverseMedia(this$0);
    }
}
