package com.pelvovik.activity;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelvovik.R;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.edit.magnifier.IShotFrame;
import com.pelvovik.fragment.helper.FilterKFCallback;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.fragment.theme.IThemeListener;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.ReverseHandler;
import com.pelvovik.handler.WordMeasureImmediatelyHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.IPip;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.FastFrameInterpolationHelper;
import com.pelvovik.utils.helper.VideoObHelper;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import j$.util.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the multitrack editor screen: holds the scene list, preview, thumbnail strip and edit
 * handlers, and implements the shared edit actions (hide, trim, reverse, insert, split, crop).
 * Display mode 1 acts on the first media of the selected scene; mode 5 acts on the collage
 * selected in dataGroupView.
 */
public abstract class AbstractEditActivity extends BaseActivity
        implements View.OnClickListener,
        IEditListener,
        IThemeListener,
        ILoading,
        ITrackerListener,
        VideoExportListener,
        IVideoSpeed,
        ILevelListener,
        IShotFrame,
        FilterKFCallback,
        ISelect,
        IGlobalCallback {

    public final int editMode;
    public final boolean allowEditing;

    public TaskViewModel taskViewModel;
    public EditActivityHelper editActivityHelper;

    public VirtualVideo virtualVideo;
    public EditDataHandler editDataHandler;
    public EditKeyframeHandler keyframeHandler;
    public EditMenuHandler editMenuHandler;
    public EditDragHandler dragHandler;
    public WordMeasureImmediatelyHandler wordMeasureHandler;

    public UIConfiguration uiConfig;
    public int selectedIndex;
    public long lastSelectTime;
    public boolean isExporting;
    public int totalDuration;
    public BaseVirtual.Size videoSize;

    public int currentMode2;
    public int effectStartTime;
    public Handler uiHandler;
    /**
     * Raw list whose elements are always cast to Scene; selectedIndex indexes into it and can be
     * out of range until getSelectedIndex() resolves it.
     */
    public List sceneList;

    public VirtualVideoView videoView;
    public FrameLayout previewContainer;
    public ImageView modeIcon;
    public EditMenuFragment editMenuFragment;
    public ThumbNailLineGroup thumbNailGroup;
    public ThumbHorizontalScrollView thumbScrollView;
    public AudioLineView audioLineView;
    public DataGroupView dataGroupView;
    public TextView timeText;

    /**
     * Flips visibility of the selected item. Hiding saves the current alpha and then sets alpha to
     * 0; showing restores the saved alpha. The save must come before the zeroing or the restored
     * alpha would be 0.
     */
    public final void toggleVisible() {
        VideoOb videoOb;

        int displayMode = editDataHandler.getDisplayMode();
        if (displayMode == 1) {
            Scene scene = getCurrentScene();

            MediaObject mediaObject = scene.getAllMedia().get(0);
            videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb == null) {
                videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                mediaObject.setTag(videoOb);
            }
            boolean visible = videoOb.isVisible();
            visible = !visible;
            videoOb.setVisible(visible);

            if (visible) {
                modeIcon.setImageResource(R.drawable.ic_visible_n);
                mediaObject.setAlpha(videoOb.getAlpha());
                // Keyframes are synced after every alpha change so keyframed alpha does not
                // override the restored or zeroed value.
                EditKeyframeHandler.syncKeyframes(mediaObject);

                mediaObject.refresh();
                // Media placed by corner points needs them re-applied and the editor refreshed to
                // show again.
                if (!mediaObject.isShowByRectF()) {
                    mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
                    getEditor().refresh();
                }

                showDragMedia(true);
            } else {
                modeIcon.setImageResource(R.drawable.ic_visible_p);

                videoOb.setAlpha(mediaObject.getAlpha());
                mediaObject.setAlpha(0f);
                EditKeyframeHandler.syncKeyframes(mediaObject);
                refreshPreview(true);
            }
        } else if (displayMode == 5) {
            TimeDataInfo<Object> pip = dataGroupView.getCurrentData();
            if (pip != null) {
                CollageInfo collageInfo = editDataHandler.getCollageAt(pip.getIndex());

                MediaObject mediaObject = collageInfo.getMediaObject();
                boolean visible = collageInfo.isVisible();
                visible = !visible;
                if (visible) {
                    // Undo is recorded before setVisible so the snapshot holds the state before
                    // the toggle.
                    editDataHandler.recordUndoWithMode(getResources().getString(R.string.vemultitrack_visible), 5);
                } else {
                    editDataHandler.recordUndoWithMode(getResources().getString(R.string.vemultitrack_hide), 5);
                }
                collageInfo.setVisible(visible);
                if (visible) {
                    modeIcon.setImageResource(R.drawable.ic_visible_n);

                    mediaObject.setAlpha(collageInfo.getAlpha());
                    // Animations were moved into collageInfo when hiding; they are put back on the
                    // media and refreshed only if any were saved.
                    final List<AnimationGroup> groups = collageInfo.getAnimationList();
                    if (groups != null && groups.size() > 0) {
                        for (AnimationGroup group : groups) {
                            mediaObject.setAnimationList_2(group.getAnimationObjectList());
                        }
                        EditKeyframeHandler.syncKeyframes(mediaObject);
                        mediaObject.refresh();
                    }
                    if (!mediaObject.isShowByRectF()) {
                        mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
                        getEditor().refresh();
                    }
                } else {
                    modeIcon.setImageResource(R.drawable.ic_visible_p);

                    collageInfo.setAlpha(mediaObject.getAlpha());
                    // The animation list is copied out of the media and then cleared, so the
                    // collage stays fully hidden and can be restored on the next toggle.
                    collageInfo.setAnimationList(mediaObject.copy().getAnimGroupList());
                    mediaObject.setAnimationList_2(null);
                    mediaObject.setAlpha(0f);
                    EditKeyframeHandler.syncKeyframes(mediaObject);
                    mediaObject.refresh();
                }
                setSelectMode(5);
            }
            onTimeChanged(getCurrentPosition());
        }
    }

    /**
     * Trims the selected scene at the current position.
     *
     * @param cutHead true to remove the part before the position, false to remove the part after it
     */
    public final void trimAtPosition(boolean cutHead) {
        // Trims the scene at selectedIndex, which is assumed to be in range. Undo is recorded
        // before anything is changed.
        Scene scene = (Scene) sceneList.get(selectedIndex);
        int[] bounds = getSceneBounds(selectedIndex);
        if (cutHead) {
            editDataHandler.recordUndo(getString(R.string.vemultitrack_cut_head));
        } else {
            editDataHandler.recordUndo(getString(R.string.vemultitrack_cut_end));
        }
        thumbNailGroup.setIndex(selectedIndex);
        // Offset of the playhead into the scene, converted to source seconds by the speed.
        // Example: scene starts at 3000 ms, playhead at 5000 ms, speed 2 gives trimTime 4.0.
        float trimTime = Utils.intMillisToSeconds(getCurrentPosition() - bounds[0]) * ((MediaObject) scene.getAllMedia().get(0)).getSpeed();
        MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
        // Any transition on the trimmed scene is dropped before the theme recomputes the scene
        // layout.
        scene.setTransition(null);
        ThemeManager.getInstance().modifyScene(editDataHandler);
        // Images have no source range, so only their shown length changes. Cutting the head keeps
        // the scene length minus trimTime; cutting the end keeps trimTime.
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            if (cutHead) {
                mediaObject.setIntrinsicDuration(Utils.intMillisToSeconds(bounds[1] - bounds[0]) - trimTime);
            } else {
                mediaObject.setIntrinsicDuration(trimTime);
            }
        } else if (cutHead) {
            // Video keeps its source end and moves the start forward by trimTime, or keeps the
            // start and ends trimTime after it.
            mediaObject.setTimeRange(mediaObject.getTrimStart() + trimTime, mediaObject.getTrimEnd());
        } else {
            mediaObject.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimStart() + trimTime);
        }
        keyframeHandler.trimKeyframes(mediaObject, mediaObject);
        sceneList.set(selectedIndex, scene);
        thumbNailGroup.refresh();
        // Seeks 8 ms past the new scene start so the playhead lands inside this scene rather than
        // on the boundary with the previous one.
        int seekTime = getSceneBounds(selectedIndex)[0] + 8;
        refreshAndSeek(true, seekTime);
        setSelectMode(1);
        if (cutHead) {
            scrollToTime(seekTime);
        }
    }

    @Override
    public boolean isTracking() {
        return editMenuHandler != null && editMenuHandler.isTrackVisible();
    }

    public final void refreshKeyframes(boolean allScenes) {
        if (allScenes) {
            for (Scene scene : (List<Scene>) sceneList) {
                EditKeyframeHandler.applyKeyframes((MediaObject) scene.getAllMedia().get(0));
            }
        } else {
            if (selectedIndex < 0 || selectedIndex >= sceneList.size()) {
                return;
            }
            if (keyframeHandler == null) {
                return;
            }
            EditKeyframeHandler.applyKeyframes((MediaObject) ((Scene) sceneList.get(selectedIndex)).getAllMedia().get(0));
            // Pending message 33 is removed before sending, so repeated calls collapse into one
            // refresh.
            uiHandler.removeMessages(33);
            uiHandler.sendEmptyMessage(33);
        }
    }

    /**
     * Reverses the selected video. When a VideoObjectPack holds an earlier reversed copy, that
     * copy is reused by mirroring the current range inside it. Otherwise, or when the range lies
     * outside the span the copy covers, the full reverse is run again.
     */
    public final void reverseVideo() {
        int displayMode = editDataHandler.getDisplayMode();
        if (displayMode == 1) {
            Scene scene = getCurrentScene();
            {
                MediaObject sceneMedia = scene.getAllMedia().get(0);
                if (sceneMedia.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    onVideoPause();
                    VideoOb videoOb = (VideoOb) sceneMedia.getTag();
                    // The tag is cast without a null check, so scene media in mode 1 must already
                    // carry a VideoOb.
                    if (videoOb.getVideoObjectPack() == null) {
                        reverseScene(scene);
                    } else {
                        VideoObjectPack videoObjectPack = videoOb.getVideoObjectPack();
                        MediaObject objectPackMediaObject = videoObjectPack.mediaObject;
                        VideoOb objectPackVideoOb = (VideoOb) objectPackMediaObject.getTag();

                        if (!videoObjectPack.isReverse) {
                            // A forward clip whose range starts before or ends after the reversed
                            // span cannot be mapped onto the cached copy.
                            if (videoOb.rStart < videoObjectPack.originReverseStartTime) {
                                reverseScene(scene);
                                return;
                            }
                            if (videoOb.rEnd > videoObjectPack.originReverseEndTime) {
                                reverseScene(scene);
                                return;
                            }
                            // Mirror of the range about the end of the reversed span. Example:
                            // span end 10000, current range 2000..5000 gives reversed range
                            // 5000..8000. The same formula maps a reversed clip back to forward.
                            objectPackVideoOb.rStart = videoObjectPack.originReverseEndTime - videoOb.rEnd;
                            objectPackVideoOb.rEnd = videoObjectPack.originReverseEndTime - videoOb.rStart;
                        } else {
                            objectPackVideoOb.rStart = videoObjectPack.originReverseEndTime - videoOb.rEnd;
                            objectPackVideoOb.rEnd = videoObjectPack.originReverseEndTime - videoOb.rStart;
                        }
                        // The current media is kept, with its own pack cleared, as the pack of the
                        // swapped-in media, so the next reverse swaps back. isReverse is flipped
                        // to match.
                        MediaObject originMediaObject = sceneMedia.copy();
                        VideoOb originVideoOb = (VideoOb) originMediaObject.getTag();
                        originVideoOb.setVideoObjectPack(null);
                        objectPackMediaObject.setSpeed(sceneMedia.getSpeed());
                        // Range values divided by the speed and truncated to int. Example: rStart
                        // 4000 at speed 2 gives nStart 2000.
                        objectPackVideoOb.nStart = (int) (objectPackVideoOb.rStart / objectPackMediaObject.getSpeed());
                        objectPackVideoOb.nEnd = (int) (objectPackVideoOb.rEnd / objectPackMediaObject.getSpeed());

                        objectPackVideoOb.setCropMode(videoOb.getCropMode());
                        objectPackVideoOb.setVideoObjectPack(new VideoObjectPack(
                                originMediaObject, !videoObjectPack.isReverse, videoObjectPack.originReverseStartTime, videoObjectPack.originReverseEndTime));
                        // TStart is added so the mirrored range is positioned within the source
                        // file.
                        videoObjectPack.mediaObject.setTimeRange(objectPackVideoOb.rStart + objectPackVideoOb.TStart, objectPackVideoOb.rEnd + objectPackVideoOb.TStart);
                        ReverseHandler.copyMediaParams(videoObjectPack.mediaObject, originMediaObject);

                        Scene addScene = new Scene();
                        addScene.addMedia(videoObjectPack.mediaObject);
                        addScene.setTransition(scene.getTransition());
                        // The media placed in the new scene must not carry its old pack, since the
                        // pack now lives on the tag set above.
                        Object pMediaTag = videoObjectPack.mediaObject.getTag();
                        if (pMediaTag instanceof VideoOb) {
                            VideoOb pMediaVideoObTag = (VideoOb) pMediaTag;
                            pMediaVideoObTag.setVideoObjectPack(null);
                        }

                        Object tag = scene.getTag();
                        // The scene background is rebuilt for the new scene. A blur or color of -1
                        // is treated as unset. A blur is only re-created if the old scene had a
                        // background, and it is generated from the new media at the preview size.
                        if (tag instanceof ExtSceneParam) {
                            ExtSceneParam param = (ExtSceneParam) tag;
                            ExtSceneParam param0 = new ExtSceneParam();
                            param0.setAngle(param.getAngle());
                            final String bgPath = param.getBgPath();
                            final int color = param.getColor();
                            float bgBlur = param.getBgBlur();

                            param0.setBgPath(bgPath);
                            param0.setBgBlur(bgBlur);
                            param0.setColor(color);
                            addScene.setTag(param0);

                            MediaObject background = scene.getBackground();
                            if (bgBlur != -1 && background != null) {
                                try {
                                    MediaObject origin = (MediaObject) addScene.getAllMedia().get(0);
                                    MediaObject mediaObject = new MediaObject(origin.getMediaPath());
                                    Utils.setBlurBackground(origin,
                                            mediaObject, bgBlur, previewContainer.getWidth(), previewContainer.getHeight());
                                    addScene.setBackground(mediaObject);
                                } catch (InvalidArgumentException e) {
                                    e.printStackTrace();
                                }
                            } else if (color != -1) {
                                addScene.setBackground(color);

                            } else if (!TextUtils.isEmpty(bgPath)) {
                                try {
                                    MediaObject mediaObject = new MediaObject(this, bgPath);
                                    mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                                    mediaObject.setAudioMute(true);
                                    addScene.setBackground(mediaObject);
                                } catch (InvalidArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Keeps the on-screen placement of the old media, by corner points or by
                        // rectangle.
                        if (!sceneMedia.isShowByRectF()) {
                            ((MediaObject) addScene.getAllMedia().get(0)).setShowPointFs(sceneMedia.getLt(), sceneMedia.getRt(), sceneMedia.getLb(), sceneMedia.getRb());
                        } else {
                            ((MediaObject) addScene.getAllMedia().get(0)).setShowRectF(sceneMedia.getShowRectF());
                        }
                        // Undo is recorded just before the list slot is replaced, so it captures
                        // the scene as it was before reversing.
                        editDataHandler.recordUndo(getString(R.string.edit_menu_upside_down));

                        sceneList.set(selectedIndex, addScene);
                        thumbNailGroup.refresh();

                        refreshPreview(true);
                        setSelectMode(1);
                    }
                } else {
                    showToast(R.string.fix_video);
                }
            }
        } else if (displayMode == 5) {
            TimeDataInfo<Object> pip = dataGroupView.getCurrentData();
            if (pip == null) {
                return;
            }
            CollageInfo collageInfo = editDataHandler.getCollageAt(pip.getIndex());
            if (collageInfo != null) {
                MediaObject sceneMedia = collageInfo.getMediaObject();
                if (sceneMedia.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    onVideoPause();
                    VideoOb videoOb = (VideoOb) sceneMedia.getTag();
                    // A collage video without a tag gets one created before the full reverse runs.
                    if (videoOb == null || videoOb.getVideoObjectPack() == null) {
                        if (videoOb == null) {
                            videoOb = VideoOb.createVideoOb(sceneMedia.getMediaPath());
                            sceneMedia.setTag(videoOb);
                        }
                        reverseCollage(collageInfo);
                    } else {
                        VideoObjectPack videoObjectPack = videoOb.getVideoObjectPack();
                        MediaObject objectPackMediaObject = videoObjectPack.mediaObject;
                        VideoOb objectPackVideoOb = (VideoOb) objectPackMediaObject.getTag();

                        if (!videoObjectPack.isReverse) {
                            if (videoOb.rStart < videoObjectPack.originReverseStartTime) {
                                reverseCollage(collageInfo);
                                return;
                            }
                            if (videoOb.rEnd > videoObjectPack.originReverseEndTime) {
                                reverseCollage(collageInfo);
                                return;
                            }
                            objectPackVideoOb.rStart = videoObjectPack.originReverseEndTime - videoOb.rEnd;
                            objectPackVideoOb.rEnd = videoObjectPack.originReverseEndTime - videoOb.rStart;
                        } else {
                            objectPackVideoOb.rStart = videoObjectPack.originReverseEndTime - videoOb.rEnd;
                            objectPackVideoOb.rEnd = videoObjectPack.originReverseEndTime - videoOb.rStart;
                        }
                        MediaObject originMediaObject = sceneMedia.copy();
                        VideoOb originVideoOb = (VideoOb) originMediaObject.getTag();
                        originVideoOb.setVideoObjectPack(null);
                        objectPackMediaObject.setSpeed(sceneMedia.getSpeed());
                        objectPackVideoOb.nStart = (int) (objectPackVideoOb.rStart / objectPackMediaObject.getSpeed());
                        objectPackVideoOb.nEnd = (int) (objectPackVideoOb.rEnd / objectPackMediaObject.getSpeed());

                        objectPackVideoOb.setCropMode(videoOb.getCropMode());
                        objectPackVideoOb.setVideoObjectPack(new VideoObjectPack(
                                originMediaObject, !videoObjectPack.isReverse, videoObjectPack.originReverseStartTime, videoObjectPack.originReverseEndTime));

                        objectPackMediaObject.setTimeRange(objectPackVideoOb.rStart + objectPackVideoOb.TStart, objectPackVideoOb.rEnd + objectPackVideoOb.TStart);
                        ReverseHandler.copyMediaParams(objectPackMediaObject, originMediaObject);

                        Object mediaTag = objectPackMediaObject.getTag();
                        if (mediaTag instanceof VideoOb) {
                            VideoOb videoOb1 = (VideoOb) mediaTag;
                            videoOb1.setVideoObjectPack(null);
                        }
                        // The swapped-in media takes the timeline position of the old one, so the
                        // collage does not move in time.
                        objectPackMediaObject.setTimelineRange(originMediaObject.getTimelineFrom(), originMediaObject.getTimelineTo());

                        // The collage is removed and inserted again before the next entry in the
                        // pip list, keeping its order. When it is last, nextCollage stays null.
                        DataManager.removeCollage(virtualVideo, collageInfo);
                        collageInfo.setMedia(objectPackMediaObject, null);
                        collageInfo.getMediaObject().refresh();
                        int index = editDataHandler.getPipList().indexOf(pip);
                        IPip nextCollage = null;
                        if (index >= 0 && index < editDataHandler.getPipList().size() - 1) {
                            nextCollage = editDataHandler.getPipList().get(index + 1);
                        }
                        DataManager.upInsertCollage(virtualVideo, collageInfo, nextCollage);
                        setSelectMode(5);
                    }
                } else {
                    showToast(R.string.fix_video);
                }
            }
        }
    }

    @Override
    public float getEditDuration() {
        return editDataHandler.getProportion();
    }

    /**
     * If selectedIndex is out of range, the scene under the playhead is selected first and the
     * selection time is stamped.
     */
    public int getSelectedIndex() {
        if (selectedIndex < 0 || selectedIndex >= sceneList.size()) {
            int sceneIndex = positionToIndex(getCurrentPosition());
            lastSelectTime = SystemClock.uptimeMillis();
            selectScene(sceneIndex);
        }
        return selectedIndex;
    }

    /**
     * Inserts the scene after the currently selected one.
     *
     * @param scene
     */
    public final void insertScene(Scene scene) {
        // Inserts after the selected scene. With a theme, the index is shifted back by the theme's
        // foot pack count and clamped to 0.
        int index = getSelectedIndex();
        ThemeData data = editDataHandler.getThemeData();
        if (data != null && data.getMaterial() != null) {
            index = Math.max(0, index - data.getMaterial().getFootPackList().size());
        }
        // Bounds are read before index is clamped to the list size; their end is where effects
        // after the insertion point are shifted from.
        int[] bounds = getSceneBounds(index);
        int originDuration = totalDuration;

        if (index < 0 || index >= sceneList.size()) {
            index = sceneList.size();
        }

        // This local list holds only the new scene, for the thumbnail strip and the theme call;
        // this.sceneList is the full list.
        ArrayList<Scene> sceneList = new ArrayList<>();

        int foot = 0;
        // When there is ending media, or when appending, foot makes newIndex equal index. Example:
        // 5 scenes and index 5 gives newIndex 5, an append. Otherwise newIndex is index + 1.
        if (editDataHandler.getEndingMedia() != null || index == this.sceneList.size()) {
            foot = 1;
        }

        int i = index - foot;
        int newIndex = i + 1;
        applySceneMedia(scene);
        sceneList.add(scene);
        int duration = Utils.floatToMillis(scene.getDuration());
        this.sceneList.add(newIndex, scene);

        thumbNailGroup.addSceneList(sceneList, newIndex);
        int[] sceneBounds = getSceneBounds(newIndex);
        effectStartTime = sceneBounds[0];
        thumbNailGroup.startLoadPicture(1);

        editDataHandler.applyEffects(bounds[1], originDuration, duration);

        // Pending message 28 is dropped before sending so only one is queued.
        uiHandler.removeMessages(28);
        uiHandler.sendEmptyMessage(28);
        applyMenuResult();

        onVideoPause();
        if (data == null) {
            setSelectMode(1);
            refreshPreview(true);
            // The seek is posted so it runs after the strip has taken the new scene.
            thumbScrollView.post(() -> {
                seekAndRefresh(effectStartTime);
            });
        } else {//all cover theme
            // With a theme, the total duration grows by the added scene and the theme rebuilds
            // asynchronously. Both callbacks hide loading and stop if virtualVideo was cleared
            // meanwhile.
            editDataHandler.setDuration(getDuration() + duration);
            showLoading();
            ThemeManager.getInstance().addSceneList(sceneList, Utils.intMillisToSeconds(effectStartTime), new ThemeManager.IResult() {
                @Override
                public void onResult(Object o) {
                    hideLoading();
                    if (virtualVideo == null) {
                        return;
                    }
                    setSelectMode(1);
                    refreshPreview(true);
                    seekAndRefresh(effectStartTime);
                }

                @Override
                public void failure(String msg) {
                    showToastMessage(msg);
                    hideLoading();
                    if (virtualVideo == null) {
                        return;
                    }
                    setSelectMode(1);
                    refreshPreview(true);
                    seekAndRefresh(effectStartTime);
                }
            });
        }
    }

    /**
     * Split video
     *
     * @param index         Snip video number
     * @param doInfo        Operation information
     * @param refreshScroll Passed on to the thumbnail split
     * @param isSeek        When true, the preview is not refreshed and no error is shown
     * @param scroll        Whether to select the second part afterwards
     */
    public final boolean splitScene(int index, String doInfo, boolean refreshScroll, boolean isSeek, boolean scroll) {
        if (index >= 0 && index < sceneList.size()) {
            Scene sceneObject = (Scene) sceneList.get(index);
            int[] bounds = getSceneBounds(index);

            // Refuses to split scenes of 1 s or less, or within 100 ms of either edge. Example:
            // scene 2000..6000 with playhead at 2050 fails and returns false.
            if (sceneObject.getDuration() <= 1.f || getCurrentPosition() - bounds[0] <= 100 || bounds[1] - getCurrentPosition() <= 100) {
                if (!isSeek) {
                    showToastMessage(getString(R.string.error_split_no));
                }
                return false;
            }

            // An empty doInfo splits without an undo entry.
            if (!TextUtils.isEmpty(doInfo)) {
                editDataHandler.recordUndo(doInfo);
            }
            int duration = bounds[1] - bounds[0];//Divide the total duration
            float time_1 = Utils.intMillisToSeconds(getCurrentPosition() - bounds[0]);//The time after pressing the split

            // Split point in source seconds: playhead offset times speed.
            float changeSpeedTime = time_1 * ((MediaObject) sceneObject.getAllMedia().get(0)).getSpeed();
            int changeSpeedDuration = duration;
            MediaObject oldMediaObject = (MediaObject) sceneObject.getAllMedia().get(0);
            VideoOb videoOb = VideoObHelper.getVideoOb(oldMediaObject);

            boolean useSpeed = false;
            MediaObject mediaObject;
            // If the media uses fast frame interpolation, it is replaced by the plain media first.
            // Split time and duration are then scaled by the new speed, and the thumbnails are
            // rebuilt through onSpeedChanged instead of a strip split.
            if (videoOb.getSrcMedia() != null && (mediaObject = FastFrameInterpolationHelper.cancelFrameInterpolation(this, oldMediaObject)) != null) {
                Objects.toString(mediaObject);
                sceneObject.getAllMedia().remove(oldMediaObject);
                sceneObject.getAllMedia().add(0, mediaObject);
                this.virtualVideo.updateScene(sceneObject);
                rebuildPreview(true, null);
                onSpeedChanged();

                changeSpeedTime *= mediaObject.getSpeed();
                changeSpeedDuration *= mediaObject.getSpeed();
                showToast(R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                useSpeed = true;
            }
            if (scroll) {
                thumbNailGroup.setIndex(index + 1);
            }
            // Returns the second half. sceneObject is kept as the first half in its slot and the
            // new scene goes right after it.
            Scene addSceneObject = editActivityHelper.splitScene2(sceneObject, editDataHandler, changeSpeedTime, changeSpeedDuration, keyframeHandler, index, sceneList);
            sceneList.set(index, sceneObject);

            sceneList.add(index + 1, addSceneObject);
            if (useSpeed) {
                onSpeedChanged();
            } else {
                thumbNailGroup.split(index, sceneObject, addSceneObject, refreshScroll);
            }
            if (!isSeek) {
                refreshPreview(true);
                setSelectMode(1);
            }

            if (editMenuFragment != null) {
                editMenuFragment.updateTransitionVisibility();
            }
            // The strip index is set again after selectScene so the selection ends on the second
            // half.
            if (scroll) {
                selectScene(index + 1);
                thumbNailGroup.setIndex(index + 1);
            }
            return true;
        }
        return false;
    }

    public final int positionToIndex(int position) {
        return editActivityHelper.getSceneIndexAtProgress(position, sceneList, thumbScrollView);
    }

    public final void onCropResult2(int resultCode, Intent intent) {
        // Only a successful result carrying a scene is applied.
        if (resultCode == RESULT_OK && intent != null) {
            Scene scene = (Scene) intent.getParcelableExtra("intent_extra_scene");
            if (scene != null) {
                applyEditedScene(scene, R.string.edit_menu_crop);
            }
        }
    }

    public final void loadPictures(boolean delay) {
        // delay uses the seek-driven loader; otherwise loading starts with mode 2.
        if (delay) {
            thumbNailGroup.startLoadPictureSeek();
        } else {
            thumbNailGroup.startLoadPicture(2);
        }
    }

    @Override
    public int[] getCurrentSceneRange() {
        int sceneIndex = positionToIndex(getCurrentPosition());
        selectScene(sceneIndex);
        int[] range = getSceneBounds(selectedIndex);
        return range;
    }

    public final Object getSelectedData(boolean doInfo) {
        if (dataGroupView.getCurrentData() == null) {
            return null;
        } else {
            return dataGroupView.getCurrentData().getData();
        }
    }

    /**
     * Replaces the selected scene with an edited one. The crop is applied at the preview aspect
     * ratio against the current scene before undo is recorded and the slot replaced. A null scene
     * is ignored.
     */
    public final void applyEditedScene(Scene scene, int undoStringRes) {
        if (scene == null) {
            return;
        }

        MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
        float aspect = videoView.getPreviewAspectRatio();

        editActivityHelper.applyCrop(getCurrentScene(), aspect, mediaObject);

        editDataHandler.recordUndo(getString(undoStringRes));

        sceneList.set(selectedIndex, scene);

        thumbNailGroup.onChange(scene, selectedIndex);
        editMenuFragment.setLevel(1);
        applyMenuResult();

        refreshPreview(true);
        setSelectMode(1);
    }
}
