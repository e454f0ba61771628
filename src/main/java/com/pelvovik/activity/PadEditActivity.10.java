package com.pelvovik.activity;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.adapter.MediaListAdapter;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.edit.CropFragment;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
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
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ImageItem;
import com.pelvovik.model.SrcMedia;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.pelvovik.ui.DragLibraryView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.TrackView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.FastFrameInterpolationHelper;
import com.pelvovik.utils.helper.VideoObHelper;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VideoConfig;

import j$.util.Objects;
import java.util.Arrays;
import java.util.List;

public class PadEditActivity extends BaseActivity implements
        View.OnClickListener,
        IEditListener,
        IMediaSelector,
        IStateCallBack,
        MediaListAdapter.IAdapterListener,
        ILoading,
        Callback,
        ITrackerListener,
        VideoExportListener,
        IVideoSpeed,
        ILevelListener,
        ISelect,
        IGlobalCallback {

    public final boolean canEdit;
    public final int initType;

    public float aspectRatio;

    public LoadingDialog loadingDialog;

    public FrameLayout previewContainer;//预览容器
    public PreviewFrameLayout previewFrame;//预览容器
    public DragLibraryView dragLibraryView;//预览中拖动的素材
    public ImageView iconView;
    public ImageView dragIconView;
    public ThumbNailLineGroup thumbNailGroup;//多媒体列表

    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;

    public List sceneList;//场景列表
    public int totalDuration;

    public int lastTrackIndex;

    public int selectedSceneIndex;//选中的场景

    public CropFragment cropFragment;
    public TextView timeText2;
    public TextView currentTimeText;
    public DataTimeLineView dataTimeLineView;
    public DataGroupView dataGroupView;
    public EditMenuHandler editMenuHandler;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler dataHandler;
    public EditKeyframeHandler keyframeHandler;
    public EditDragHandler dragHandler;
    public EditDragMediaView dragMediaView;
    public EditDragView dragView;

    public HorizontalEditMenuView cutMenuView;
    public HorizontalEditMenuView copyMenu;
    public HorizontalEditMenuView adjustMenuView;
    public HorizontalEditMenuView copyMenuView;
    public HorizontalEditMenuView maskMenuView;

    public ImageView forwardButton;
    public ImageView backwardButton;

    public LinearLayout bottomPanel;
    public LinearLayout keyframeLayout;
    public LinearLayout confirmLayout;

    public boolean isFullScreen;

    public EffectInfo effectInfo;

    public boolean effectActive;
    public int clipStart;
    public int effectStartPos;
    public boolean effectPending;
    public boolean isDragging;
    public boolean fullScreenEnabled;

    public int selSlotIndex;

    public boolean isAlbumOpen;

    /**
     * Copies the crop, angle and flip from the first media of the cropped scene onto the media of
     * the selected collage. An undo step is recorded before anything changes.
     */
    public final void applyCropResult(Scene scene) {
        dataHandler.addUndoStep(getString(R.string.edit_menu_crop), 5);
        MediaObject mediaObject_crop = scene.getAllMedia().get(0);

        MediaObject mediaObject = dataHandler.getCollage(dataGroupView.getCurrentData().getIndex()).getMediaObject();
        VideoOb tag = (VideoOb) mediaObject_crop.getTag();
        if (tag != null) {
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb != null)
                videoOb.setCropMode(tag.getCropMode());
            else
                mediaObject.setTag(tag);
        }

        // Animations set up for the old crop are dropped before the clip rectangle changes.
        mediaObject.setAnimationList_2(null);


        RectF originalRectF = mediaObject.getClipRectF();

        mediaObject.setClipRectF(mediaObject_crop.getClipRectF());
        RectF clipRectF = mediaObject_crop.getClipRectF();
        RectF showRect = mediaObject.getShowRectF();
        // The display box is resized only when the crop changes the aspect ratio by more than
        // 0.001. Otherwise the old box is kept as it is.
        if ((!originalRectF.isEmpty() || !clipRectF.isEmpty()) && (Math.abs(clipRectF.width() / clipRectF.height() - originalRectF.width() / originalRectF.height()) > 0.001f)) {
            float size = 0;
            if (showRect.isEmpty()) {
                size = aspectRatio > 1 ? previewContainer.getWidth() : previewContainer.getHeight();
            } else {
                // The longer side of the current box, in pixels, becomes the longer side of the
                // new one. For example, a 0.5 × 0.4 box in a 1000 × 800 container gives 500. A
                // 16:9 crop then gives 500 × 281.25, or 0.5 × 0.35 as fractions.
                size = Math.max(showRect.width() * previewContainer.getWidth(), showRect.height() * previewContainer.getHeight());
            }

            float h;
            float w;
            if (clipRectF.width() / clipRectF.height() > 1) {
                w = size;
                h = size / (clipRectF.width() / clipRectF.height());
            } else {
                h = size;
                w = size * (clipRectF.width() / clipRectF.height());
            }
            float width = w / previewContainer.getWidth();
            float height = h / previewContainer.getHeight();
            // A media placed by corner points keeps its four current corners. A rectangle-placed
            // media gets the new size centred on the old centre.
            if (!mediaObject.isShowByRectF())
                mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(),
                        mediaObject.getLb(), mediaObject.getRb());
            else
                mediaObject.setShowRectF(new RectF(showRect.centerX() - width / 2, showRect.centerY() - height / 2, showRect.centerX() + width / 2, showRect.centerY() + height / 2));

        }
        // Keyframes are refreshed only when the angle really changed. The drag frame is rotated by
        // the negated angle to match the preview.
        if (mediaObject.getShowAngle() != mediaObject_crop.getShowAngle()) {
            mediaObject.setShowAngle(mediaObject_crop.getShowAngle());
            keyframeHandler.updateKeyframes(dataHandler.getCollage(dataGroupView.getCurrentData().getIndex()), true);
            dragMediaView.setAngle(-mediaObject.getShowAngle());
        }
        if (mediaObject_crop.getFlipType() != mediaObject.getFlipType()) {

            mediaObject.setFlipType(mediaObject_crop.getFlipType());

        }
        mediaObject.refresh();

        editMenuHandler.selectCollage(dataGroupView.getCurrentData().getIndex());
        setDataPosition(5);
    }

    @Override
    public boolean isCustomMode() {
        return false;
    }

    @Override
    public void clickView(View view) {
        if (cropFragment != null) {
            cropFragment.clickView(view);
        }
    }

    @Override
    public void onItemTouchEvent(ImageItem item, MotionEvent event, int[] index) {
        thumbNailGroup.setTips(false);
        dragLibraryView.setVisibility(View.VISIBLE);
        dragLibraryView.setItem(item, index);
        // A picture-in-picture preview is drawn only when at least one scene already exists.
        if (sceneList.size() > 0) {
            dragLibraryView.setDrawPip(true);
        }
        dragLibraryView.dispatchTouchEvent(event);
    }

    /**
     * While a library item is being dragged, every touch goes to the drag view and none reach the
     * rest of the screen.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dragLibraryView.getVisibility() == View.VISIBLE) {
            dragLibraryView.onTouchEvent(event);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void previewEffect(int effectStartPos, int startPos, int start) {
        onVideoPause();
        setDragMode(true);
        if (effectStartPos < 0) {
            effectActive = false;
        } else {
            effectActive = true;
            this.effectStartPos = effectStartPos;
        }
        this.clipStart = start;
        seekTo(startPos);
        onPlayResume();

    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }


    /**
     * 自定义菜单 显示/隐藏 逻辑
     *
     * @param index  选中数据的索引，-1 时隐藏菜单
     * @param menuId 点击的菜单Id
     */
    public final void handleMenuAction(int index, int menuId) {
        if (dataHandler.getCurrentTab() != 1) {
            showKeyframeTips(false);
            if (editMenuFragment == null)
                editMenuFragment = editMenuHandler.getMenuFragment();

            thumbNailGroup.setIndex(-1);

            if (index == -1) {//隐藏菜单 取消选中
                if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    if (editMenuHandler.getMenuState() == 0)
                        onSure(false);
                    int type = dataHandler.getCurrentTab();
                    if (type == 5)
                        editMenuFragment.hideMenu(type);

                } else if (editMenuFragment.getMenuLevel() > 2 && dataHandler.getCurrentTab() == 5) {
                    maskMenuView.setEnabled(false);
                    editMenuFragment.hideMenu(dataHandler.getCurrentTab());
                    editMenuHandler.selectCollage(-1);
                } else if (editMenuFragment.getMenuLevel() > 2) {
                    editMenuFragment.hideMenu(dataHandler.getCurrentTab());
                }
                dataTimeLineView.setIndex(-1);
                dragHandler.cancelSelect();
                confirmLayout.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                return;
            }
            //fragment 切换 显示 对应tab/位置
            if (menuId != 0) {
                int id = editMenuFragment.getSelectedTab();
                if (id > 0) {
                    dataHandler.switchTab(id);
                    setPreviewVisible(false);
                }
            }
            int type = dataHandler.getCurrentTab();//获取tab状态
            TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
            if (currentData != null) {

                // Menu id 3002 takes precedence, so on tab 4 the timeline tips are not updated for
                // that id.
                if (menuId == 3002)
                    editMenuFragment.setExtractWord(currentData.getIsExtractWord());
                else if (type == 4)
                    editMenuFragment.setTimelineTips(menuId == 32 || menuId == 34);

                if (type != 4 && type != 5) {
                    // Compares the playhead to the item's midpoint. For example, with an item at
                    // 1000–3000 ms and the playhead at 1500 ms (at or before 2000), the confirm
                    // panel is shown and isAlbumOpen is set. Past the midpoint, the bottom panel
                    // is shown instead.
                    if ((currentData.getTimelineEnd() - currentData.getTimelineStart()) / 2 + currentData.getTimelineStart() >= getCurrentPosition()) {
                        confirmLayout.setVisibility(View.VISIBLE);
                        isAlbumOpen = true;
                        dataGroupView.setMove(true, false);
                        bottomPanel.setVisibility(View.GONE);
                    } else {
                        isAlbumOpen = false;
                        confirmLayout.setVisibility(View.GONE);
                        bottomPanel.setVisibility(View.VISIBLE);
                        dataGroupView.setMove(false, true);
                    }
                    updateNavButtons(currentData, isAlbumOpen);
                }

                if (type == 3) {
                    editMenuHandler.setMenuId(menuId);
                    updateMenuPosition(type, menuId);
                    dragHandler.selectItem(currentData.getIndex(), menuId);
                } else if (type == 4) {
                    updateMenuPosition(type, menuId);
                    showKeyframeTips(true);
                } else if (type == 5) {
                    maskMenuView.setEnabled(true);
                    updateMaskState(getCollageInfo().getMediaObject());
                    updateMenuPosition(type, menuId);
                    editMenuFragment.setCollage(dataHandler.getCollage(index));
                    editMenuHandler.selectCollage(index);
                } else if (type == 6) {
                    if (menuId == 6) {
                        updateMenuPosition(type, menuId);
                        editMenuHandler.setMenuId(menuId);
                        copyMenuView.setEnabled(true);
                        copyMenu.setEnabled(true);
                        adjustMenuView.setEnabled(true);
                    } else if (menuId == 16) {
                        editMenuFragment.showMenu(12);
                        copyMenuView.setEnabled(true);
                    }
                } else if (type == 7) {
                    editMenuFragment.showMenu(6);
                    editMenuHandler.setMenuId(menuId);
                    copyMenuView.setEnabled(true);
                    copyMenu.setEnabled(true);
                    adjustMenuView.setEnabled(true);
                } else if (type == 12) {
                    editMenuFragment.showMenu(10);
                    copyMenu.setEnabled(true);
                    adjustMenuView.setEnabled(true);
                    copyMenuView.setEnabled(true);
                } else if (type == 9) {
                    copyMenu.setEnabled(true);
                    copyMenuView.setEnabled(true);
                    adjustMenuView.setEnabled(true);
                    dragHandler.selectItem(currentData.getIndex(), type);
                    editMenuFragment.showMenu(9);
                } else if (type == 3001) {
                    updateMenuPosition(type, menuId);
                } else if (type == 16) {
                    // Tab 16 with menu id 6 reuses the position of tab 6. Any other id opens menu
                    // 12.
                    if (menuId == 6) {
                        updateMenuPosition(6, menuId);
                        editMenuHandler.setMenuId(menuId);
                        copyMenuView.setEnabled(true);
                        copyMenu.setEnabled(true);
                        adjustMenuView.setEnabled(true);
                    } else {
                        editMenuFragment.showMenu(12);
                        copyMenuView.setEnabled(true);
                    }
                }
            }
        }
    }

    public final void setPlayPosition(int position) {
        updateTimeText();
        // The clamped value is used only for the time text and the range checks. Refreshing,
        // keyframes and preview notification still get the raw position.
        int clampedPosition = Math.max(0, Math.min(position, totalDuration));
        String timeStr = formatTime(clampedPosition) + "/" + formatTime(totalDuration);
        timeText2.setText(timeStr);
        if (!fullScreenEnabled) {
            if (dataGroupView.getIndex() != -1)
                refreshAtPosition(position);

            if (isFullScreen)
                currentTimeText.setText(formatTime(clampedPosition));

            int type = dataHandler.getCurrentTab();
            if (type == 1) {
                int[] bounds = computeSceneBounds(selectedSceneIndex);
                if (clampedPosition >= bounds[0] && clampedPosition <= bounds[1]) {
                    // Cutting is enabled only when a scene is selected and it is not the last one
                    // in the list.
                    if (selectedSceneIndex != -1 && selectedSceneIndex < sceneList.size() - 1) {
                        cutMenuView.setEnabled(true);
                        adjustMenuView.setEnabled(true);
                    }
                } else if (findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    cutMenuView.setEnabled(false);
                    adjustMenuView.setEnabled(false);
                } else if (!isDragging) {
                    onBackToTimeline();
                }
            } else if (type == 8) {
                int[] bounds = computeSceneBounds(selectedSceneIndex);
                // On tab 8, leaving the scene's bounds reselects whichever scene is under the
                // playhead and resets the menu.
                if (position < bounds[0] || position > bounds[1]) {
                    setSelectedIndex(getCurrentIndex());
                    setPreviewVisible(true);
                    thumbNailGroup.setIndex(selectedSceneIndex);
                    editMenuHandler.resetMenu();
                }
            } else if (type == 4) {
                TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
                if (currentData != null) {
                    if (position < currentData.getTimelineStart() || position > currentData.getTimelineEnd()) {
                        cutMenuView.setEnabled(false);
                        adjustMenuView.setEnabled(false);
                    } else {
                        cutMenuView.setEnabled(true);
                        adjustMenuView.setEnabled(true);

                        copyMenu.setEnabled(true);
                        copyMenuView.setEnabled(true);
                    }
                } else
                    showKeyframeTips(false);
            }

            if (keyframeLayout.getVisibility() == View.VISIBLE) {//刷新关键帧
                dataGroupView.freshKeyframe(position);
            }
            notifyPreviewPosition(position);
            // Keyframes are updated only for a valid scene index, so nothing is read past the
            // scene list.
            if (keyframeHandler != null && selectedSceneIndex >= 0 && selectedSceneIndex < sceneList.size()) {
                keyframeHandler.onPositionChanged(position, ((Scene) sceneList.get(selectedSceneIndex)).getAllMedia().get(0),
                        computeSceneBounds(selectedSceneIndex), dragMediaView);
            }

        }
    }

    @Override
    public void setTracking(boolean is) {
        if (dragView != null) {
            dragView.setEnableMoveItem(is);
        }
    }

    @Override
    public FrameLayout getContainer() {
        return previewContainer;
    }

    @Override
    public int getCurrentPosition() {
        return videoView != null ? Utils.floatToMillis(videoView.getCurrentPosition()) : 0;
    }

    @Override
    public int getDuration() {
        return totalDuration;
    }

    @Override
    public RectF getEditDragViewRectF() {
        // Returns the drag box as fractions of the preview size. For example, left 270 on a 1080
        // px wide frame gives 0.25.
        RectF rectF = dragView.getShowRect();
        float canvasWidth = previewFrame.getWidth();
        float canvasHeight = previewFrame.getHeight();
        return new RectF(rectF.left / canvasWidth, rectF.top / canvasHeight, rectF.right / canvasWidth, rectF.bottom / canvasHeight);
    }

    @Override
    public VirtualVideoView getEditor() {
        return videoView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return virtualVideo;
    }

    @Override
    public EditDataHandler getParamHandler() {
        return dataHandler;
    }

    @Override
    public List getSceneList() {
        return sceneList;
    }


    @Override
    public int getSceneNum() {
        return sceneList.size();
    }

    @Override
    public void onTrackerReset() {
        if (editMenuHandler != null)
            editMenuHandler.resetTracker();
    }

    @Override
    public float getCurrentSpeed() {
        return 0;
    }

    @Override
    public int getPageType() {
        return 1;
    }

    @Override
    public void refreshMute() {
        thumbNailGroup.setMute(dataHandler.isMute());
    }


    /**
     * Splits the currently selected media clip into two parts at the current playback position.
     * If the clip is an image, adjusts its intrinsic duration accordingly.
     * If the clip is a video, splits it by updating its time range.
     * After splitting, refreshes the scene list and updates the UI.
     */
    public final boolean splitScene(String operation) {
        if (selectedSceneIndex < 0 || selectedSceneIndex >= sceneList.size())
            return false;
        Scene scene = (Scene) sceneList.get(selectedSceneIndex);
        int[] range = computeSceneBounds(selectedSceneIndex);
        // A split is refused within 100 ms of either edge. For example, a scene spanning 2000–5000
        // ms cannot be cut at 2080 ms or at 4950 ms.
        if (getCurrentPosition() - range[0] <= 100 || range[1] - getCurrentPosition() <= 100) {
            showToast(getString(R.string.error_split_no));
            return false;
        }
        if (!TextUtils.isEmpty(operation))
            dataHandler.addUndoStep(operation);
        thumbNailGroup.setIndex(selectedSceneIndex);

        int duration = range[1] - range[0];
        // Converts the playhead offset inside the clip from timeline time to source time by
        // multiplying by the clip speed. For example, 1500 ms into a clip at speed 2 gives 3.0 s
        // of source, which is where both halves are cut.
        float sourceSeconds = Utils.intMillisToSeconds(getCurrentPosition() - range[0]) * scene.getAllMedia().get(0).getSpeed();
        MediaObject mediaObject = scene.getAllMedia().get(0);

        SrcMedia srcMedia = VideoObHelper.getVideoOb(mediaObject).getSrcMedia();
        // When the clip has a source media, it is swapped for the restored source before
        // splitting. The split offset and the duration are then rescaled by the restored speed, so
        // the cut still lands on the same frame.
        if (srcMedia != null) {
            Objects.toString(srcMedia);
            Arrays.toString(range);
            BaseVirtual.getMediaInfo(mediaObject.getMediaPath(), new VideoConfig());
            mediaObject.toString();
            MediaObject restoredMedia = FastFrameInterpolationHelper.restoreSourceMedia(this, mediaObject);
            if (restoredMedia != null) {
                Objects.toString(restoredMedia);
                scene.getAllMedia().remove(mediaObject);
                scene.getAllMedia().add(0, restoredMedia);
                virtualVideo.updateScene(scene);
                reloadVideo(true, null);
                refreshSceneData();
                sourceSeconds *= restoredMedia.getSpeed();
                duration *= restoredMedia.getSpeed();
                showToast(R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
            }
        }
        // The copy is taken only after any restore, so both halves share the same media, trims and
        // keyframes before they are cut apart.
        Scene newScene = scene.copy();

        MediaObject firstMedia = scene.getAllMedia().get(0);
        // Only the first half loses its transition. The copy keeps the original one, so the
        // transition stays at the outgoing edge of the second half.
        scene.setTransition(null);

        MediaObject secondMedia = newScene.getAllMedia().get(0);

        // Images have no trim range, so the two intrinsic durations are set to add up to the old
        // clip length. Videos instead split one trim range at trimStart + sourceSeconds.
        if (firstMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            firstMedia.setIntrinsicDuration(sourceSeconds);
            secondMedia.setIntrinsicDuration(Utils.intMillisToSeconds(duration) - sourceSeconds);
        } else {
            firstMedia.setTimeRange(firstMedia.getTrimStart(), firstMedia.getTrimStart() + sourceSeconds);
            secondMedia.setTimeRange(secondMedia.getTrimStart() + sourceSeconds, secondMedia.getTrimEnd());
        }

        keyframeHandler.splitKeyframes(firstMedia, secondMedia);

        Object sceneObject = scene.getTag();
        if (sceneObject instanceof ExtSceneParam) {
            ExtSceneParam sceneParam = (ExtSceneParam) sceneObject;
            MediaObject background1 = scene.getBackground();
            float blurScale = sceneParam.getBgBlur();
            // A blur value of -1 means no blurred background. Otherwise the background is
            // retrimmed to each half, and the second half gets a muted copy so the audio is not
            // played twice.
            if (blurScale != -1 && background1 != null) {
                background1.setTimeRange(firstMedia.getTrimStart(),
                        firstMedia.getTrimEnd());

                ExtSceneParam secondSceneParam = (ExtSceneParam) newScene.getTag();
                if (secondSceneParam == null) {
                    secondSceneParam = new ExtSceneParam();
                    newScene.setTag(secondSceneParam);
                }
                secondSceneParam.setBgBlur(blurScale);

                MediaObject background2 = background1.copy();

                background2.setTimeRange(secondMedia.getTrimStart(), secondMedia.getTrimEnd());
                background2.setAudioMute(true);
                newScene.setBackground(background2);
            }
        }

        Transition transition = newScene.getTransition();
        if (transition != null) {
            // Transitions are capped at half the scene's duration after the split. For example, a
            // 1.5 s transition on a 2 s half becomes 1 s.
            transition.setDuration(Math.min(transition.getDuration(), newScene.getDuration() / 2));
            newScene.setTransition(transition);
        }

        // The previous scene's transition overlaps the start of the now shorter first half, so it
        // is capped against that half as well.
        if (selectedSceneIndex > 0) {
            Scene preScene = (Scene) sceneList.get(selectedSceneIndex - 1);

            Transition preTransition = preScene.getTransition();
            if (preTransition != null) {
                preTransition.setDuration(Math.min(preTransition.getDuration(), scene.getDuration() / 2));
                preScene.setTransition(preTransition);
            }
        }

        sceneList.set(selectedSceneIndex, scene);
        sceneList.add(selectedSceneIndex + 1, newScene);

        refreshSceneData();
        refreshPreview(true);
        setDataPosition(1);
        editMenuFragment.refreshMenu();
        return true;
    }

    @Override
    public TrackView getTrackView() {
        if (editMenuHandler != null)
            return editMenuHandler.getTrackView();
        return null;
    }

    @Override
    public void onSelect(int i) {

    }

    @Override
    public void updateName(int operation, String newName) {
        // On tab 3, only stickers are renamed. Other tabs rename when data exists or the operation
        // is not 0.
        TimeDataInfo dataInfo = dataGroupView.getCurrentData(operation);
        if (dataHandler.getCurrentTab() == 3) {
            if (dataInfo instanceof TimeDataSticker)
                dataHandler.updateStickerName(newName, dataInfo);
        } else if (dataInfo != null || operation != 0) {
            dataGroupView.updateName(dataInfo, operation, newName);
        }
    }

    /**
     * A true flag moves the item start to the playhead, and false moves the end. At least 100 ms
     * must stay on the kept side, otherwise nothing changes and no change is recorded.
     */
    public final void adjustClipEdge(boolean flag) {
        TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
        if (currentData != null) {
            dataHandler.recordChange(currentData.getType());
            int[] corrected;
            if (flag) {
                if (getCurrentPosition() < currentData.getTimelineEnd() - 100) {
                    corrected = dataGroupView.judgmentCorrect(true,
                            dataGroupView.getIndex(), getCurrentPosition(), currentData.getTimelineEnd());
                } else
                    return;
            } else if (getCurrentPosition() >= currentData.getTimelineStart() + 100) {
                corrected = dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), currentData.getTimelineStart(), getCurrentPosition());
            } else
                return;
            // The corrected values may differ from the playhead after overlap checks. Entries 0–1
            // are the timeline bounds, and entries 2–3 are the horizontal drawing bounds.
            currentData.setTimeLine(corrected[0], corrected[1]);

            // The row comes from the level. For example, level 2 with a 40 px thumb height spans
            // 80–120 px.
            currentData.setShowRectF(corrected[2], currentData.getLevel() * EditValueUtils.thumbHeight,
                    corrected[3], (currentData.getLevel() + 1) * EditValueUtils.thumbHeight);
            currentData.apply(false);

            setDataPosition(currentData.getType());
            dataGroupView.invalidate();
            updateNavButtons(currentData, flag);
            if (flag) {
                // Warns when the correction left the new start after the playhead, so the cut did
                // not land where requested.
                if (currentData.getTimelineStart() > getCurrentPosition())
                    showToast(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
                // The button for the direction just used is disabled after it is applied.
                forwardButton.setEnabled(false);
            } else {
                if (currentData.getTimelineEnd() < getCurrentPosition())
                    showToast(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
                backwardButton.setEnabled(false);
            }
        }

    }

    /**
     * True shows the confirm panel and false shows the bottom panel. The navigation buttons are
     * updated only when an item is selected.
     */
    public final void switchPanel(boolean flag) {
        isAlbumOpen = flag;
        if (flag) {
            confirmLayout.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.GONE);
        } else {
            confirmLayout.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.VISIBLE);
        }

        TimeDataInfo<Object> selectedData = dataGroupView.getCurrentData();
        if (selectedData == null) return;
        updateNavButtons(selectedData, isAlbumOpen);
    }

    /**
     * Returns null when nothing is selected. Otherwise the selected data is cast to a collage.
     */
    public final CollageInfo getCollageInfo() {
        TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
        if (dataInfo != null) {
            return (CollageInfo) dataInfo.getData();
        }
        return null;
    }

}
