package com.pelvovik.activity;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvovik.adapter.MediaListAdapter;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.MediaAnimHandler;
import com.pelvovik.handler.ReverseHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.IMediaSelector;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.IStateCallBack;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.listener.pad.Callback;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.IPip;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.mvp.model.ProportionFragmentModel;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.face.FaceHandler;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import java.util.List;

/**
 * Pad-sized editing screen: it holds the preview, the scene list and the timeline views, and
 * routes menu, selection, drag and export callbacks through this one activity.
 */
public class PadEditActivity extends BaseActivity
        implements View.OnClickListener, IEditListener,
        IMediaSelector, IStateCallBack, MediaListAdapter.IAdapterListener, ILoading,
        Callback, ITrackerListener, VideoExportListener, IVideoSpeed,
        ILevelListener, ISelect, IGlobalCallback {

    public PreviewFrameLayout previewFrame;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    public int selectedSceneIndex;
    public BaseVirtual.Size videoSize;
    public TextView tipText;
    public ImageView playImage;
    public EditActivityHelper activityHelper;
    public ThumbNailLineGroup thumbNailGroup;
    public AudioView audioView;
    public DataGroupView dataGroupView;
    public EditMenuHandler editMenuHandler;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler dataHandler;
    public EditDragHandler dragHandler;
    public FrameLayout previewContainer;
    public HorizontalEditMenuView adjustMenuView;
    public HorizontalEditMenuView copyMenuView;
    public HorizontalEditMenuView bottomMenuView2;
    public final boolean canEdit;
    public final int baseWidth;
    public final int maxCount;
    public ExportConfiguration exportConfig;
    public int totalDuration;
    public int editMode;
    public float aspectRatio;
    public List sceneList;
    public int currentSceneIndex;
    public boolean isFullScreen;
    public boolean isTipShown;
    public boolean isDragging2;
    public boolean isDataEdit;
    public int clipStart;
    public Handler uiHandler;

    /**
     * Deletes whatever the current display mode points at. The drag is cancelled first so no
     * gesture keeps acting on an item that is being removed.
     */
    private void deleteSelected() {
        int displayMode = dataHandler.getDisplayMode();
        dragHandler.cancelDrag();
        if (displayMode == 1) {
            deleteScene();
        } else if (displayMode == 5) {
            editMenuFragment.openMenu(4);
            editMenuHandler.deleteCollage();
        } else if (displayMode == 10) {
            editMenuHandler.deleteCurrent();
        } else {
            // Returns how many items were deleted. The menu is only reopened when at least one
            // item went away.
            int deleted = dataGroupView.delete();
            if (deleted > 0) {
                if (displayMode == 3
                        && findViewById(com.pelvovik.R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    if (editMenuHandler.getCurrentFragment() instanceof AnimPaintFragment) {
                        editMenuHandler.clearAnimPaint();
                    } else if (editMenuHandler.getMenuLevel() == 0) {
                        onSure(false);
                    }
                }
                showEditMenu(false);
                editMenuFragment.openMenu(deleted);
            }
        }
        // Runs on every path, including when nothing was deleted, so the menu buttons always match
        // the state after the call.
        updateMenuState();
    }

    /**
     * Pushes the selected timeline item as far left (towards 0) or right (towards totalDuration)
     * as the other items allow. Undo is recorded before anything moves.
     */
    private void changeTimeline(boolean moveLeft) {
        TimeDataInfo<Object> info = dataGroupView.getCurrentData();
        if (info != null) {
            dataHandler.recordAdjustUndo(info.getType());
            int[] corrects;
            if (moveLeft) {
                // Moving left keeps the current end and searches for a start between 0 and that
                // end.
                corrects = dataGroupView.judgmentCorrect(moveLeft, dataGroupView.getIndex(),
                        0, info.getTimelineEnd());
            } else {
                corrects = dataGroupView.judgmentCorrect(moveLeft, dataGroupView.getIndex(),
                        info.getTimelineStart(), totalDuration);
            }
            // corrects holds the new start and end times in [0] and [1], and the matching
            // horizontal pixel bounds in [2] and [3].
            info.setTimeLine(corrects[0], corrects[1]);
            // The row follows the level. For example, level 2 with a thumbHeight of 40 gives top
            // 80 and bottom 120.
            info.setShowRectF(corrects[2], info.getLevel() * EditValueUtils.thumbHeight,
                    corrects[3], (info.getLevel() + 1) * EditValueUtils.thumbHeight);
            info.apply(false);

            setDataPosition(info.getType());
            dataGroupView.invalidate();
            updateNavButtons(info, moveLeft);

            // If the item still stops short of the edge, another item is in the way, so the user
            // is told.
            if (moveLeft) {
                if (info.getTimelineStart() > 0) {
                    Toast.makeText(this,
                            getResources().getString(com.pelvovik.R.string.vemultitrack_fast_positioning_toast),
                            Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (info.getTimelineEnd() < totalDuration) {
                Toast.makeText(this,
                        getResources().getString(com.pelvovik.R.string.vemultitrack_fast_positioning_toast),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    public static int getUndoStep(PadEditActivity activity) {
        return activity.clipStart;
    }

    public static void applyMenuItem(PadEditActivity activity, String str, int sum) {
        activity.setDataLabel(str, sum);
    }

    public static void setTimelinePosition(PadEditActivity activity, int time) {
        activity.setPlayPosition(time);
    }

    /**
     * Applies a rotation and display rect to the first media of the selected scene. An
     * out-of-range index is ignored. The angle is stored negated, so a value of 30 becomes -30.
     */
    private void applyShowRect(float value, RectF showRectF) {
        int index = selectedSceneIndex;
        if (index >= 0 && index < sceneList.size()) {
            MediaObject object = ((Scene) sceneList.get(selectedSceneIndex)).getAllMedia().get(0);
            object.setShowAngle((int) -value);
            object.setShowRectF(showRectF);
        }
    }

    private void showDoodleMenu() {
        dataHandler.setDisplayMode(12);
        editMenuFragment.openMenu(10);
        enterDataEdit();
        updateTopButtons(getString(com.pelvovik.R.string.edit_menu_doodle));
        // If there is no visible graffiti yet, the graffiti tab is selected straight away.
        if (dataHandler.getVisibleGraffiti().size() <= 0) {
            editMenuHandler.setMenuTab(com.pelvovik.R.id.btn_graffiti);
            editMenuFragment.setGraffitiBackground(true);
        }
    }

    /**
     * A null or empty title shows the save-and-exit button. Any other title swaps it for the close
     * button.
     */
    private void updateTopButtons(String title) {
        if (TextUtils.isEmpty(title)) {
            findView(com.pelvovik.R.id.tv_save_and_exit).setVisibility(View.VISIBLE);
            findView(com.pelvovik.R.id.rb_close).setVisibility(View.GONE);
            return;
        }
        findView(com.pelvovik.R.id.tv_save_and_exit).setVisibility(View.GONE);
        findView(com.pelvovik.R.id.rb_close).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the value it stores, so the call can be used inside an expression.
     */
    public static boolean setPendingFlag(PadEditActivity activity, boolean value) {
        activity.isDragging2 = value;
        return value;
    }

    public static void refreshSceneState(PadEditActivity activity) {
        activity.splitCurrentClip();
    }

    public static void updateBottomBar(PadEditActivity activity, boolean b, int time) {
        activity.pauseAndSeek(b, time);
    }

    /**
     * A proportion of 0 means "follow the video size". For example, 1920x1080 gives a ratio of
     * about 1.78.
     */
    private void applyAspectRatio() {
        float aspect = dataHandler.getProportion();
        if (aspect == 0.0F) {
            previewFrame.setAspectRatio((float) videoSize.getWidth() / videoSize.getHeight());
        } else {
            previewFrame.setAspectRatio(aspect);
        }

        // Drag models are rebuilt 100 ms later, after the ratio change, instead of inside this
        // call.
        previewFrame.postDelayed(() -> {
            dragHandler.initModels();
        }, 100L);
    }

    /**
     * When showNav is set, selection follows the play position. Otherwise the play position is
     * pulled into the selected scene and its menu is opened.
     */
    private void selectCurrentMedia(boolean showNav) {
        bottomMenuView2.setEnabled(true);
        updateMaskState(getCurrentScene().getAllMedia().get(0));

        // Nothing to do while the preview is in full screen
        if (!isFullScreen) {
            if (showNav) {
                setSelectedIndex(getCurrentIndex());
                thumbNailGroup.setIndex(selectedSceneIndex);
            } else {
                // Keep the play position inside the selected scene
                int[] sceneBounds = computeSceneBounds(selectedSceneIndex);
                if (getCurrentPosition() <= sceneBounds[0]) {
                    // Stays 50 ms inside the scene bounds. With bounds 1000..4000 and a position
                    // of 900, playback seeks to 1050.
                    seekToScene(sceneBounds[0] + 50);
                } else if (getCurrentPosition() >= sceneBounds[1]) {
                    seekToScene(sceneBounds[1] - 50);
                }

                if (editMenuFragment == null) {
                    editMenuFragment = editMenuHandler.getMenuFragment();
                }
                editMenuHandler.showMenuFragment(true);
                currentSceneIndex = selectedSceneIndex;
            }

            if (dataHandler.getEndingMedia() != null && selectedSceneIndex >= sceneList.size() - 1) {
                // The last scene is the ending
                editMenuFragment.openMenu(1);
                editMenuFragment.setMainBarVisible(true);
                showEditMenu(false);
                copyMenuView.setEnabled(true);
            } else {
                switchTrackView(true);
                editMenuFragment.setMainBarVisible(false);
                editMenuFragment.updateMorphState(
                        !((Scene) sceneList.get(selectedSceneIndex)).getAllMedia().get(0).isShowByRectF());
                editMenuFragment.openMenu(1);
                showEditMenu(true);
            }

            dataHandler.setDisplayMode(1);
            updateTopButtons(getString(com.pelvovik.R.string.edit_menu_edit));
            showTipAnimation();
            // Motion images cannot be adjusted, so that menu is turned off for them.
            if (getCurrentScene().getAllMedia().get(0).isMotionImage()) {
                adjustMenuView.setEnabled(false);
            }
        }
    }

    /**
     * Shows the tip only once per activity instance, because isTipShown is never reset here.
     */
    private void showTipAnimation() {
        if (isTipShown) {
            return;
        }
        isTipShown = true;

        tipText.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, com.pelvovik.R.anim.top_in);
        tipText.startAnimation(anim);

        // Message 27 hides the tip again
        uiHandler.removeMessages(27);
        uiHandler.sendEmptyMessageDelayed(27, 3000L);
    }

    public static void setMenuEnabled(PadEditActivity activity, boolean value) {
        activity.setMenuButtonsEnabled(value);
    }

    public static void runDeleteSelected(PadEditActivity activity) {
        activity.deleteSelected();
    }

    public static int setPendingPosition(PadEditActivity activity, int value) {
        activity.editMode = value;
        return value;
    }

    /**
     * Switches the output proportion. When the ratio really changes, every scene and timeline item
     * is rescaled to the new preview size before message 24 is sent.
     */
    private void changeProportion(float proportion) {
        // Reads the first scene, so the scene list must not be empty.
        boolean showByRectF = ((Scene) sceneList.get(0)).getAllMedia().get(0).isShowByRectF();
        float oldProportion = dataHandler.getProportion();
        if (oldProportion == 0.0F) {
            // An unset (0) proportion is replaced by the preview's actual ratio, so the change
            // test below compares real ratios.
            oldProportion = videoView.getPreviewWidth() * 1.0F / videoView.getPreviewHeight();
        }
        dataHandler.setProportion(proportion);
        setDataPosition(2);
        computeOutputSize();
        if (dataHandler.getProportion() == 0.0F) {
            MediaObject object = ((Scene) sceneList.get(0)).getAllMedia().get(0);
            if (object.getShowAngle() != 0 && object.checkIsLandRotate()) {
                // Rotated landscape media: swap width and height
                setVideoSize(videoSize.height, videoSize.width);
                // Recomputed after the swap. For example, 1080x1920 gives 0.5625.
                aspectRatio = videoSize.width / (videoSize.height + 0.0F);
            }
        }
        applyAspectRatio();
        // Changes of 0.01 or less skip rescaling. For example, 1.0 to 1.005 only sends message 24.
        if (Math.abs(proportion - oldProportion) > 0.01F) {
            showLoading();
            final int[] containerSize = {previewContainer.getWidth(), previewContainer.getHeight()};
            int width = videoView.getWidth();
            int height = videoView.getHeight();
            Rect rect = new Rect();
            // fixShowRect fills rect with the area the new proportion occupies inside the current
            // view size.
            MiscUtils.fixShowRect(proportion, width, height, rect);
            final int[] previewSize = {rect.width(), rect.height()};
            ProportionFragmentModel model = new ProportionFragmentModel();
            int size = sceneList.size();
            for (int i = 0; i < size; i++) {
                model.adjustScene(this, (Scene) sceneList.get(i), containerSize, previewSize);
            }
            // The steps run as a chain of callbacks: face sizes, then the proportion adjustment,
            // then message 24 and a fresh cover bitmap.
            Utils.adjustDataSize(containerSize, previewSize, videoSize, dataHandler, videoView, () -> {
                FaceHandler.getInstance().updateSize(previewSize[0], previewSize[1],
                        videoSize.getWidth(), videoSize.getHeight());
                float containerAspect = containerSize[0] * 1.0F / containerSize[1];
                activityHelper.adjustProportion(this, dataHandler, containerAspect, previewSize, videoSize, () -> {
                    uiHandler.sendEmptyMessage(24);
                    uiHandler.post(() -> thumbNailGroup.freshCoverBitmap());
                });
            });
            if (!showByRectF) {
                MediaObject object = getCurrentScene().getAllMedia().get(0);
                object.setAnimationList_2(null);
                thumbNailGroup.refresh();
                RectF showRectF = object.getShowRectF();
                // An empty rect is replaced with the default rect for the container before the
                // four corners are built from it.
                if (showRectF.isEmpty()) {
                    showRectF.set(MediaAnimHandler.getDefaultShowRect(object,
                            previewContainer.getWidth(), previewContainer.getHeight()));
                }
                object.setShowPointFs(new PointF(showRectF.left, showRectF.top),
                        new PointF(showRectF.right, showRectF.top), new PointF(showRectF.left, showRectF.bottom),
                        new PointF(showRectF.right, showRectF.bottom));
                object.refresh();
                getEditor().refresh();
                editMenuFragment.updateMorphState(
                        !((Scene) sceneList.get(selectedSceneIndex)).getAllMedia().get(0).isShowByRectF());
            }
            return;
        }
        uiHandler.sendEmptyMessage(24);
    }

    /**
     * If no effects exist yet, the effects list is opened straight away so the user can add one.
     */
    private void showEffectMenu() {
        dataHandler.setDisplayMode(6);
        editMenuFragment.openMenu(5);
        enterDataEdit();
        updateTopButtons(getString(com.pelvovik.R.string.edit_menu_effect));
        if (dataHandler.getExtEffects().size() <= 0) {
            editMenuFragment.handleMenuClick(com.pelvovik.R.id.btn_effects);
            editMenuFragment.setEffectsBackground(true);
        }
    }

    /**
     * Reverses the selected scene video (mode 1) or the selected collage video (mode 5). A clip
     * that already has a reversed copy reuses it. Otherwise a new reverse is started.
     */
    private void reverseMedia() {
        int displayMode = dataHandler.getDisplayMode();
        if (displayMode == 1) {
            Scene scene = getCurrentScene();
            MediaObject mediaObject = scene.getAllMedia().get(0);
            if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                onVideoPause();
                VideoOb vb = (VideoOb) mediaObject.getTag();
                if (vb.getVideoObjectPack() == null) {
                    startReverse(scene);
                } else {
                    VideoObjectPack pack = vb.getVideoObjectPack();
                    VideoOb rvb = (VideoOb) pack.mediaObject.getTag();

                    // A reused copy only covers the span that was originally reversed. If the
                    // current trim leaves that span, the clip is reversed again.
                    if (!pack.isReverse) {
                        if (vb.rStart < pack.originReverseStartTime) {
                            startReverse(scene);
                            return;
                        }
                        if (vb.rEnd > pack.originReverseEndTime) {
                            startReverse(scene);
                            return;
                        }
                        // Mirrors the trim inside the reversed span. With originReverseEndTime
                        // 10000 and a trim of 2000..5000, the reversed trim is 5000..8000.
                        rvb.rStart = pack.originReverseEndTime - vb.rEnd;
                        rvb.rEnd = pack.originReverseEndTime - vb.rStart;
                    } else {
                        rvb.rStart = pack.originReverseEndTime - vb.rEnd;
                        rvb.rEnd = pack.originReverseEndTime - vb.rStart;
                    }
                    MediaObject mcopy = mediaObject.copy();
                    /**
                     * Because it is reversed once, so clear VideoOb
                     */
                    ((VideoOb) mcopy.getTag()).setVideoObjectPack(null);

                    pack.mediaObject.setSpeed(mediaObject.getSpeed());
                    // Playback times are trim times divided by speed. For example, 5000 at speed 2
                    // gives 2500.
                    rvb.nStart = (int) (rvb.rStart / pack.mediaObject.getSpeed());
                    rvb.nEnd = (int) (rvb.rEnd / pack.mediaObject.getSpeed());
                    rvb.setCropMode(vb.getCropMode());
                    // The reversed media keeps a copy of the forward media with isReverse flipped,
                    // so the next call swaps back instead of reversing again.
                    rvb.setVideoObjectPack(new VideoObjectPack(mcopy, !pack.isReverse, pack.originReverseStartTime, pack.originReverseEndTime));

                    // TStart shifts the trim back into source-file time.
                    pack.mediaObject.setTimeRange(rvb.rStart + rvb.TStart, rvb.rEnd + rvb.TStart);

                    ReverseHandler.copyMediaAttributes(pack.mediaObject, mcopy);

                    Scene reverseScene = new Scene();
                    reverseScene.addMedia(pack.mediaObject);
                    reverseScene.setTransition(scene.getTransition());

                    Object tag2 = pack.mediaObject.getTag();
                    if (tag2 instanceof VideoOb) {
                        VideoOb video = (VideoOb) tag2;
                        video.setVideoObjectPack(null);
                    }

                    Object tag = scene.getTag();
                    if (tag instanceof ExtSceneParam) {
                        ExtSceneParam extSceneParam = (ExtSceneParam) tag;

                        ExtSceneParam sceneParam = new ExtSceneParam();
                        sceneParam.setAngle(extSceneParam.getAngle());
                        String bgPath = extSceneParam.getBgPath();
                        int bgColor = extSceneParam.getColor();
                        float bgBlur = extSceneParam.getBgBlur();
                        sceneParam.setBgPath(bgPath);
                        sceneParam.setBgBlur(bgBlur);
                        sceneParam.setColor(bgColor);
                        reverseScene.setTag(sceneParam);

                        MediaObject bgMedia = scene.getBackground();
                        // Background precedence is blur (only if a background media exists), then
                        // colour, then image path. A value of -1 marks a blur or colour as unset.
                        if (bgBlur != -1 && bgMedia != null) {
                            try {
                                MediaObject mediaObject1 = reverseScene.getAllMedia().get(0);
                                MediaObject clone = new MediaObject(mediaObject1.getMediaPath());
                                Utils.copyMediaProperties(mediaObject1, clone, bgBlur, previewContainer.getWidth(), previewContainer.getHeight());
                                reverseScene.setBackground(clone);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        } else if (bgColor != -1) {
                            reverseScene.setBackground(bgColor);
                        } else if (!TextUtils.isEmpty(bgPath)) {
                            try {
                                MediaObject bg = new MediaObject(this, bgPath);
                                bg.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                                bg.setAudioMute(true);
                                reverseScene.setBackground(bg);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Keeps the on-screen placement: free corner points, or the rect when the
                    // media is shown by rect.
                    if (!mediaObject.isShowByRectF()) {
                        reverseScene.getAllMedia().get(0).setShowPointFs(
                                mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
                    } else {
                        reverseScene.getAllMedia().get(0).setShowRectF(mediaObject.getShowRectF());
                    }

                    // Undo is recorded before the scene is replaced, so the forward clip can be
                    // restored.
                    dataHandler.recordUndo(getString(com.pelvovik.R.string.edit_menu_upside_down));
                    sceneList.set(selectedSceneIndex, reverseScene);
                    reloadScenes(true);
                    setDataPosition(1);
                }
            } else {
                showToast(com.pelvovik.R.string.fix_video);
            }
        } else if (displayMode == 5) {
            TimeDataInfo<Object> timeDataInfo = dataGroupView.getCurrentData();
            if (timeDataInfo != null) {
                CollageInfo collageInfo = dataHandler.getCollageAt(timeDataInfo.getIndex());
                if (collageInfo != null) {
                    MediaObject mediaObject = collageInfo.getMediaObject();
                    if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        onVideoPause();
                        VideoOb vb = (VideoOb) mediaObject.getTag();
                        if (vb == null || vb.getVideoObjectPack() == null) {
                            // A collage video without a tag gets one before the full reverse.
                            if (vb == null) {
                                vb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                                mediaObject.setTag(vb);
                            }
                            reverseCollage(collageInfo);
                            return;
                        }

                        VideoObjectPack pack = vb.getVideoObjectPack();
                        MediaObject newMedia = pack.mediaObject;
                        VideoOb rvb = (VideoOb) newMedia.getTag();

                        if (!pack.isReverse) {
                            if (vb.rStart < pack.originReverseStartTime) {
                                reverseCollage(collageInfo);
                                return;
                            }
                            if (vb.rEnd > pack.originReverseEndTime) {
                                reverseCollage(collageInfo);
                                return;
                            }
                            rvb.rStart = pack.originReverseEndTime - vb.rEnd;
                            rvb.rEnd = pack.originReverseEndTime - vb.rStart;
                        } else {
                            rvb.rStart = pack.originReverseEndTime - vb.rEnd;
                            rvb.rEnd = pack.originReverseEndTime - vb.rStart;
                        }
                        MediaObject mcopy = mediaObject.copy();
                        /**
                         * Because it is reversed once, so clear VideoOb
                         */
                        ((VideoOb) mcopy.getTag()).setVideoObjectPack(null);

                        newMedia.setSpeed(mediaObject.getSpeed());
                        rvb.nStart = (int) (rvb.rStart / newMedia.getSpeed());
                        rvb.nEnd = (int) (rvb.rEnd / newMedia.getSpeed());
                        rvb.setCropMode(vb.getCropMode());
                        rvb.setVideoObjectPack(new VideoObjectPack(mcopy, !pack.isReverse, pack.originReverseStartTime, pack.originReverseEndTime));
                        newMedia.setTimeRange(rvb.rStart + rvb.TStart, rvb.rEnd + rvb.TStart);
                        ReverseHandler.copyMediaAttributes(newMedia, mcopy);

                        Object tag2 = newMedia.getTag();
                        if (tag2 instanceof VideoOb) {
                            VideoOb video = (VideoOb) tag2;
                            video.setVideoObjectPack(null);
                        }

                        // The new media takes the old timeline span, so the collage keeps its
                        // place on the timeline.
                        newMedia.setTimelineRange(mcopy.getTimelineFrom(), mcopy.getTimelineTo());
                        // Removed and then reinserted ahead of the next pip item. next stays null
                        // when the item is last or not in the list.
                        DataManager.removeCollage(virtualVideo, collageInfo);
                        collageInfo.setMedia(newMedia, null);
                        collageInfo.getMediaObject().refresh();
                        int idx = dataHandler.getPipList().indexOf(timeDataInfo);
                        IPip next = null;
                        if (idx >= 0 && idx < dataHandler.getPipList().size() - 1) {
                            next = dataHandler.getPipList().get(idx + 1);
                        }
                        DataManager.upInsertCollage(virtualVideo, collageInfo, next);

                        setDataPosition(5);
                    } else {
                        showToast(com.pelvovik.R.string.fix_video);
                    }
                }
            }
        }
    }
}
