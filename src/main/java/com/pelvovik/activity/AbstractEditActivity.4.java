package com.pelvovik.activity;
import android.content.Intent;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.caption.identify.CaptionEditFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.edit.magnifier.IShotFrame;
import com.pelvovik.fragment.helper.FilterKFCallback;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.fragment.theme.IThemeListener;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.ReverseHandler;
import com.pelvovik.handler.caption.DeleteCaptionHelper;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExportSelect;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.ThumbNailPIPDownUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.EditHelper;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

import unnamed.RatioResultCallback;

/**
 * Base of the edit screen. It holds the shared views, handlers and state used by scene, collage,
 * caption and timeline editing. Subclasses supply the abstract hooks such as reload, seekTo and
 * replaceMedia.
 */
public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener,
        IEditListener, IThemeListener, ILoading, ITrackerListener, VideoExportListener,
        IVideoSpeed, ILevelListener, IShotFrame, FilterKFCallback, ISelect, IGlobalCallback {

    public TaskViewModel taskViewModel;
    public EditActivityHelper editActivityHelper;
    public BaseVirtual.Size videoSize;
    public CenterlineView centerlineView;
    public ThumbHorizontalScrollView thumbScrollView;
    public ThumbNailLineGroup thumbNailGroup;
    public AudioLineView audioLineView;
    public DataTimeLineView dataTimeLineView;
    public DataGroupView dataGroupView;
    public LinearLayout leftLayout;
    public LinearLayout bottomLayout2;
    public LinearLayout bottomLayout3;
    public EditMenuHandler editMenuHandler;
    public LinearLayout middleLayout;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler editDataHandler;
    public EditDragHandler dragHandler;
    public ImageView leftSplitButton;
    public ActivityResultLauncher activityLauncher;
    public ImageView centerHandleView;
    public ImageView endHandleView;
    public FrameLayout previewContainer;
    public ImageView indicatorView;
    public int selectedIndex;
    public ImageView iconView;
    public View hintView;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    public final int baseValue;
    public final int initialWidth;
    public final int frameRate;
    public final int editType;
    public final int trackCount;
    public boolean compactMode; // 横滑状态
    public float aspectRatio;
    public List sceneList;
    public ExportSelect exportSelect; // 视频的导出用途
    public boolean isExampleImport;
    public int effectStartTime;
    public float lastRatio;
    public int currentTime;
    public int pendingIndex;
    public boolean isDirty;
    public int lastMenuId;
    public boolean isMenuShown;
    public int paymentRequestCode;

    @Override
    public void setSpeedEnabled(boolean isSpeedEnable) {
        if (isSpeedEnable) {
            ThumbNailPIPDownUtils.getInstance().loadThumbs(
                    this,
                    editDataHandler.getCollages(),
                    dataGroupView.getCurrentData().getIndex(),
                    () -> {
                        // This callback may come off the UI thread, so the invalidate is posted
                        // back to it. The display mode is checked again when the thumbnails
                        // arrive, since it may have changed while they loaded.
                        if (dataGroupView != null && editDataHandler.getDisplayMode() == 5) {
                            runOnUiThread(() -> {
                                dataGroupView.invalidate();
                            });
                        }
                    });
            int index = dataGroupView.getIndex();
            // Setting the same index again reapplies the current selection.
            dataGroupView.setIndex(index);
            editMenuHandler.setPipLayer(index);
        } else {
            showDragMedia(true);
        }
    }

    // 用新的片段替换当前选中的画中画
    public void replaceScene(Scene scene, int type) {
        if (scene == null)
            return;
        showPrompt(getString(type), 5);
        CollageInfo collageInfo = editDataHandler.getCollageAt(dataGroupView.getCurrentData()
                .getIndex());
        MediaObject oldMedia = collageInfo.getMediaObject();
        MediaObject mediaObject = scene.getAllMedia().get(0);
        // Collages built from text are rebuilt from their original text image. Only the crop and
        // geometry of the picked media are kept.
        if (!collageInfo.getAddTextList().isEmpty()) {//原本素材为文字，则替换时，都要替换成文字图片
            try {
                collageInfo.setAddTextCrop(mediaObject.getClipRectF());
                MediaObject media11 = new MediaObject(collageInfo.getAddTextOriginalImageUrl());
                // Capture the old clip rect before replaceMedia runs, so updateShowRect gets the
                // value from before the replacement.
                RectF mOldRect = oldMedia.getClipRectF();
                media11.setClipRectF(mediaObject.getClipRectF());

                replaceMedia(media11, oldMedia, false);
                RectF mClipRect = mediaObject.getClipRectF();
                RectF mShowRect = oldMedia.getShowRectF();
                editActivityHelper.updateShowRect(mClipRect,
                        mShowRect, mOldRect, aspectRatio, previewContainer, media11, oldMedia);
                // The collage is taken out of virtualVideo before its media is swapped.
                // upsertCollage below puts it back with the new media.
                DataManager.removeCollage(virtualVideo, collageInfo);
                MediaObject newMedia = media11;
                // The replacement never runs past the old collage's slot or its own source. An 8 s
                // slot with a 5 s source plays 0..5 s, and a 3 s slot with a 10 s source plays
                // 0..3 s.
                newMedia.setTimeRange(0, Math.min(oldMedia.getDuration(),
                        newMedia.getIntrinsicDuration()));
                newMedia.setRotateRectF(mediaObject.getRotateRectF());
                newMedia.setDegree(mediaObject.getDegree());
                // 图片动画
                if (newMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    newMedia.setClearImageDefaultAnimation(true);
                }

                // Read start and end before setMedia replaces the media, then write them back so
                // the collage keeps its place on the timeline.
                long start = collageInfo.getStart();
                long end = collageInfo.getEnd();
                collageInfo.setMedia(newMedia, null);
                collageInfo.updateLineTime(Utils
                        .longMillisToSeconds(start), Utils.longMillisToSeconds
                        (end));
                EditHelper.upsertCollage(editDataHandler, collageInfo, virtualVideo);
                // 处理画中画特效，替换
                ArrayList<ExtEffectInfo> effectInfos = editDataHandler.getExtEffects();
                EditHelper.replacePipMediaForCollage(effectInfos, newMedia, collageInfo, virtualVideo);

                editMenuFragment.updatePipMenu(collageInfo);
                int index = dataGroupView.getIndex();
                dataGroupView.setIndex(index);
                editMenuHandler.setPipLayer(index);
                editDataHandler.saveDraft(5);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            // Plain media is not swapped here. The old MediaObject is updated in place from the
            // new one: crop mode tag, clip, rotation, flip and correction. Its animations are
            // dropped, and refresh() at the end applies all of it.
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb != null) {
                VideoOb videoOb2 = (VideoOb) oldMedia.getTag();
                if (videoOb2 != null) {
                    videoOb2.setCropMode(videoOb.getCropMode());
                } else {
                    oldMedia.setTag(videoOb);
                }
            }
            // 清除old media的动画列表
            oldMedia.setAnimationList_2(null);

            // Keep the old clip rect before it is overwritten. updateShowRectF needs both the old
            // and the new rect to rescale the show rect.
            RectF oldRect = oldMedia.getClipRectF();
            oldMedia.setClipRectF(mediaObject.getClipRectF());
            collageInfo.setAddTextCrop(mediaObject.getClipRectF());

            RectF newRect = mediaObject.getClipRectF();
            editActivityHelper.updateShowRectF(oldRect, newRect, aspectRatio, oldMedia);
            // 同步旋转角度
            oldMedia.setDegree(mediaObject.getDegree());
            oldMedia.setRotateRectF(mediaObject.getRotateRectF());
            // 同步翻转
            if (mediaObject.getFlipType() != oldMedia.getFlipType()) {
                oldMedia.setFlipType(mediaObject.getFlipType());
            }
            // 同步矫正
            oldMedia.setCorrection(mediaObject.getCorrection());

            oldMedia.refresh();// 需要刷新
        }
        editMenuHandler.setPipLayer(dataGroupView.getCurrentData().getIndex());
        // Mode 5 is selected again so the collage menu stays active after the replacement.
        setSelectMode(5);
    }

    public final void enterCoverEdit() {
        // Cover editing does not start while the menu fragment container is showing.
        if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            return;
        }
        exportSelect = ExportSelect.EDIT_COVER;
        if (editDataHandler.getProportion() == 0) {
            // A proportion of 0 means none has been set yet, so it is taken from the preview. The
            // 1.0F forces float division: 1920x1080 gives 1.777..., where int division would give
            // 1.
            editDataHandler.setProportion(videoView.getVideoWidth() * 1.0F / videoView.getVideoHeight());
        }
        DraftManager.getInstance().onSaveDraftAllCompulsory();
    }

    public final void reverseScene(Scene scene) {
        // An out-of-range selection returns before the reverse job starts. The callback later uses
        // selectedIndex again to pick the scene it replaces.
        if (selectedIndex < 0 || selectedIndex >= sceneList.size()) {
            return;
        }
        new ReverseHandler(this).reverseScene(scene, new RatioResultCallback() {
            @Override
            public void onResult(Scene result) {
                if (result != null) {
                    // Undo is recorded before sceneList changes, so undo restores the scene as it
                    // was before reversing.
                    editDataHandler.recordUndo(getString(R.string.edit_menu_upside_down));
                    Scene oldScene = (Scene) sceneList.get(selectedIndex);
                    Object tag = oldScene.getTag();
                    if (tag instanceof ExtSceneParam) {
                        ExtSceneParam oldExtSceneParam = (ExtSceneParam) tag;
                        // A fresh ExtSceneParam is built, so the reversed scene carries its own
                        // tag. Angle, background path, blur and color are copied over.
                        ExtSceneParam extSceneParam = new ExtSceneParam();
                        extSceneParam.setAngle(oldExtSceneParam.getAngle());

                        String path = oldExtSceneParam.getBgPath();
                        int color = oldExtSceneParam.getColor();
                        float blur = oldExtSceneParam.getBgBlur();
                        extSceneParam.setBgPath(path);
                        extSceneParam.setBgBlur(blur);
                        extSceneParam.setColor(color);

                        result.setTag(extSceneParam);
                        //如果有背景
                        MediaObject bg = oldScene.getBackground();
                        // A blur of -1 means no blurred background. Otherwise the blurred
                        // background is rebuilt from the reversed media, sized to the preview
                        // container.
                        if (blur != -1 && bg != null) {
                            try {
                                MediaObject oldSrcMedia = result.getAllMedia().get(0);
                                MediaObject tempBg = new MediaObject(oldSrcMedia.getMediaPath());
                                Utils.applyBlurBackground(oldSrcMedia, tempBg, blur, previewContainer.getWidth(), previewContainer.getHeight());

                                result.setBackground(tempBg);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        } else {
                            //纯色背景
                            if (color != -1) {
                                scene.setBackground(color);
                            } else {//背景文件
                                // A background file is used only when a path exists. It is muted
                                // and filled to the frame.
                                if (!TextUtils.isEmpty(path)) {
                                    try {
                                        MediaObject oldSrcMedia = new MediaObject(AbstractEditActivity.this, path);
                                        oldSrcMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                                        oldSrcMedia.setAudioMute(true);

                                        result.setBackground(oldSrcMedia);
                                    } catch (InvalidArgumentException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    MediaObject rMediaObject = result.getAllMedia().get(0);
                    MediaObject oldMediaObject = oldScene.getAllMedia().get(0);

                    // Mask and filters carry over from the old media so the reversed clip looks
                    // the same.
                    rMediaObject.setMaskObject(oldMediaObject.getMaskObject());
                    try {
                        rMediaObject.changeFilterList(oldMediaObject.getFilterList());
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    // 处理矫正
                    if (!oldMediaObject.isShowByRectF()) {
                        rMediaObject.setShowPointFs(oldMediaObject.getLt(), oldMediaObject.getRt(),
                                oldMediaObject.getLb(), oldMediaObject.getRb());
                    } else {
                        rMediaObject.setShowRectF(oldMediaObject.getShowRectF());
                    }

                    sceneList.set(selectedIndex, result);
                    // Save the playback position before reload, then restore it on the rebuilt
                    // thumbnail line.
                    int position1 = getCurrentPosition();
                    reload(true);
                    thumbNailGroup.setSceneList(sceneList);
                    thumbNailGroup.onGetPosition(position1);
                    setSelectMode(1);
                }
            }
        });
    }

    @Override
    public Scene getCurrentScene() {
        int index = getSelectedIndex();
        return (Scene) sceneList.get(index);
    }

    public final void onPipReplaceResult(int resultCode, Intent data) {
        // Only a successful result that carries data is handled.
        if (resultCode == RESULT_OK && data != null) {
            // 画中画片段替换
            editDataHandler.recordUndoWithMode(getString(R.string.edit_menu_replace), 5);
            String stringExtra = data.getStringExtra("extra_pip_text");
            ArrayList addTextEntityArrayList = data.getParcelableArrayListExtra("extra_pip_text_list");
            MediaObject newMediaObject = null;
            try {
                newMediaObject = new MediaObject(stringExtra);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            // If the MediaObject could not be created, the collage is left untouched.
            if (newMediaObject != null) {
                CollageInfo collageInfo = editDataHandler.getCollageAt(dataGroupView.getCurrentData().getIndex());
                collageInfo.setAddTextList(addTextEntityArrayList);
                MediaObject oldMediaObject = collageInfo.getMediaObject();
                replaceMedia(newMediaObject, oldMediaObject, false);

                DataManager.removeCollage(virtualVideo, collageInfo);

                // The replacement is clamped to the shorter of the old duration and the new
                // source's intrinsic duration.
                newMediaObject.setTimeRange(0, Math.min(oldMediaObject.getDuration(), newMediaObject.getIntrinsicDuration()));

                if (newMediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    newMediaObject.setClearImageDefaultAnimation(true);
                }

                long start = collageInfo.getStart();
                long end = collageInfo.getEnd();
                collageInfo.setMedia(newMediaObject, null);
                collageInfo.updateLineTime(Utils.longMillisToSeconds(start), Utils.longMillisToSeconds(end));

                collageInfo.getMediaObject().refresh();

                EditHelper.upsertCollage(editDataHandler, collageInfo, virtualVideo);
                final CollageInfo finalCollageInfo = collageInfo;
                ThumbNailPIPDownUtils.getInstance().loadThumbs(
                        this,
                        editDataHandler.getCollages(),
                        dataGroupView.getCurrentData().getIndex(),
                        () -> {
                            if (dataGroupView != null && editDataHandler.getDisplayMode() == 5) {
                                runOnUiThread(() -> dataGroupView.invalidate());
                            }
                        });

                // 处理画中画特效，替换
                ArrayList<ExtEffectInfo> pipEffectInfos = editDataHandler.getExtEffects();
                // Effects bound to this collage are pointed at the new media.
                editActivityHelper.replacePipMedia(pipEffectInfos, newMediaObject, finalCollageInfo);

                editMenuFragment.updatePipMenu(collageInfo);
                int index = dataGroupView.getIndex();
                dataGroupView.setIndex(index);
                editMenuHandler.setPipLayer(index);
                // Save the draft only after the collage, its thumbnails and its effects are all
                // updated.
                editDataHandler.saveDraft(5);
            }
        }
    }


    /**
     * @param index     当前点击的位置
     * @param id        当前点击的功能id
     * @param collageId 画中画的id，大于0时按此id选中画中画
     */
    public final void refreshSelection(int index, int id, int collageId) {
        // The toolbar is shown only for function id 6 with a real index.
        updateToolbarVisibility(id == 6 && index >= 0);
        if (editMenuFragment == null) {
            editMenuFragment = editMenuHandler.getMenuFragment();
        }
        // Clear the main track selection before another item is selected.
        thumbNailGroup.setIndex(-1);
        // A positive value from popMenuLevel is the display mode to return to.
        int pop = editMenuFragment.popMenuLevel();
        if (pop > 0) {
            editDataHandler.setDisplayMode(pop);
            showDragMedia(false);
        }
        int displayMode = editDataHandler.getDisplayMode();
        if (displayMode == 6) {
            editMenuHandler.updateMenuSelection(id);
        }
        if (index != -1) {
            TimeDataInfo<Object> data = dataGroupView.getCurrentData();
            if (data == null) {
                return;
            }
            if (displayMode != 4 &&
                    displayMode != 5
                    && data.isCanMove() &&
                    displayMode != 6
                    && data.getType() != 31) {
                // The item's midpoint decides which way it can be moved. For an item on 1000..3000
                // the midpoint is 2000, so a position of 1500 takes the first branch and 2500
                // takes the second. A position exactly on the midpoint counts as the first branch.
                if ((data.getTimelineEnd() - data.getTimelineStart()) / 2 + data.getTimelineStart()
                        >= getCurrentPosition()) {
                    dataGroupView.setMove(true, false);
                } else {
                    dataGroupView.setMove(false, true);
                }
                isMenuShown = false;
                updateTimeDataSelection(data);
            }

            // 部分功能id归到其所属的菜单
            if (id == 12 || id == 122) {
                displayMode = 12;
            } else if (id == 3002 || id == 31) {
                displayMode = 3;
            } else if (id == 3003) {
                displayMode = 21;
            }

            editMenuFragment.openMenuForIds(displayMode, id);
            if (id == 3002) {
                editMenuFragment.initTextMenu(data.getIsExtractWord());
            } else if (id == 21) {
                WordCaptionInfoExt ie = (WordCaptionInfoExt) data.getData();
                editMenuFragment.initCaptionMenu(ie != null && ie.nTranslateSourceId == 0);
            } else if (displayMode == 4) {
                boolean go = id == 32 || id == 34;
                editMenuFragment.initAudioMenu(go);
            }

            if (displayMode == 5) {
                // 选中画中画具体片段
                if (compactMode) {
                    // 压缩模式按照当前位置，否则按照画中画id
                    editMenuFragment.updatePipMenu(editDataHandler.getCollageAt(index));
                    editMenuHandler.setPipLayer(index);
                } else {
                    // In normal mode a positive collageId wins over the clicked position. Compact
                    // mode always uses the position.
                    if (collageId > 0) {
                        editMenuFragment.updatePipMenu(editDataHandler.getCollageById(collageId));
                        int collageIndex = editDataHandler.findCollageIndexById(collageId);
                        editMenuHandler.setPipLayer(collageIndex);
                    } else {
                        editMenuFragment.updatePipMenu(editDataHandler.getCollageAt(index));
                        editMenuHandler.setPipLayer(index);
                    }
                }
            } else if (displayMode == 3002) {
                WordInfoExt wordInfo = (WordInfoExt) data.getData();
                editMenuFragment.setTextBindingText(wordInfo.isBindScene());
            } else if (displayMode == 12) {
                //涂鸦
                if (data.getData() instanceof DoodleInfo) {
                    dragHandler.selectByType(data.getIndex(), displayMode);
                }
            } else if (displayMode != 3001) {
                if (displayMode == 20) {
                    //哈哈镜特效
                    if (data.getData() instanceof MagnifierEffectInfo) {
                        if (!editMenuHandler.isMagnifierVisible()) {
                            dragHandler.selectByType(data.getIndex(), displayMode);
                        }
                    }
                } else {
                    if (displayMode == 3) {
                        dragHandler.selectByType(data.getIndex(), id);
                    } else if (displayMode == 21) {
                        dragHandler.selectByType(data.getIndex(), id);
                    } else if (displayMode == 22) {
                        dragHandler.selectByType(data.getIndex(), id);
                    } else {
                        dragHandler.selectByType(data.getIndex(), displayMode);
                        if (TextUtils.equals(data.getName(), getString(R.string.osd_rb_osd))) {
                            editMenuFragment.resetEditMenu();
                        }
                    }
                    if (displayMode == 4) {
                        indicatorView.setVisibility(View.VISIBLE);
                    }
                }
            }
            isMenuShown = false;
            updateTimeDataSelection(data);
        } else {
            // 清空dataTimeLineView的选中状态
            dataTimeLineView.setIndex(-1);
            if (!compactMode) {
                animateSoundPanel(true);
                centerlineView.setMode(false);
            }
            isMenuShown = false;
            hideTimelinePanel();
            dragHandler.clearCurrent();
            if (displayMode == 5) {
                editMenuHandler.setPipLayer(-1);
            }
            editMenuFragment.openMenu(displayMode);
        }
    }


    /**
     * seek到指定时间点
     */
    public final void seekAndRefresh(int time) {
        // Seek playback first, then scroll the timeline to the same time.
        seekTo(time);
        scrollToTime(time);
    }


    @Override
    public LoadingDialog showDialog(String message) {
        return showDialogWithListener(message, null);
    }


    // ================================二级菜单相关================================//

    @Override
    public void setLevel2(int id) {
        // In compact mode only the selection changes. The timeline panel and centerline are left
        // alone.
        if (!compactMode) {
            animateSoundPanel(false);
            if (id > 0) {
                showTimelinePanel();
            }
            // 显示指针
            if (!compactMode) {
                centerlineView.setMode(true);
            }

            ArrayList data = editDataHandler.getTimeDataByMode();
            int index = -1;
            // The first item whose id matches is selected. Types 7, 35, 12 and 16 are selected
            // without keeping the timeline panel open.
            for (int i = 0; i < data.size(); i++) {
                TimeDataInfo info = (TimeDataInfo) data.get(i);
                if (id == info.getId()) {
                    final int tmp = info.getType();
                    dataGroupView.start(editDataHandler, info);
                    dataGroupView.setSelectId(id);
                    dataTimeLineView.setId(id);
                    if (tmp == 7
                            || tmp == 35
                            || tmp == 12
                            || tmp == 16
                    ) {
                        hideTimelinePanel();
                    }
                    index = i;
                    break;
                }
            }
            // No item has this id, so the panel and selection are cleared.
            if (index < 0) {
                if (!compactMode) {
                    animateSoundPanel(false);
                    dragHandler.clearCurrent();
                    dataTimeLineView.setIndex(-1);
                    hideTimelinePanel();
                } else {
                    bottomLayout2.setVisibility(View.GONE);
                }
                centerlineView.setMode(false);
            }
        } else {
            boolean match = dataGroupView.setSelectId(id);
            if (editDataHandler.getDisplayMode() == 5 && dataGroupView.getCurrentData() != null) {
                //压缩模式更新画中画选择框
                editMenuHandler.setPipLayer(dataGroupView.getCurrentData().getIndex());
                dragHandler.clearCurrent();
            }
            if (!match) {
                // If the id is not a timeline item, try selecting it as a collage on the preview
                // first. Then fall back to its collage index.
                if (dragHandler.selectPip(id)) {
                    return;
                }
                int index = editDataHandler.findCollageIndexById(id);
                if (index >= 0) {
                    editMenuHandler.setPipLayer(index);
                }
            }
        }
    }


    // 动态更新移动按钮的状态
    public final void updateSeekButtons() {
        showTimelinePanel();
        leftLayout.setVisibility(View.GONE);
        bottomLayout3.setVisibility(View.GONE);
        middleLayout.setVisibility(View.VISIBLE);

        // 获取滚动条当前位置
        int scrollProgress = thumbScrollView.getProgress();
        // 获取当前片段的起始和结束位置
        int sceneStart = getSceneBounds(selectedIndex)[0];
        int sceneEnd = getSceneBounds(selectedIndex)[1];
        // 判断当前位置与片段的左右边界的关系
        if (scrollProgress == sceneStart || scrollProgress == sceneEnd) {
            leftSplitButton.setEnabled(false);
            centerHandleView.setEnabled(false);
            endHandleView.setEnabled(false);
            setLeftButtonEnabled(false);
        } else if (scrollProgress < sceneStart + 100) {
            // 距离片段的起始位置小于100时，禁用中间和右边的按钮
            leftSplitButton.setEnabled(true);
            centerHandleView.setEnabled(false);
            endHandleView.setEnabled(false);
            setLeftButtonEnabled(false);
        } else if (scrollProgress > sceneEnd - 100) {
            // 距离片段的结束位置小于100时，禁用左边和中间的按钮
            leftSplitButton.setEnabled(false);
            centerHandleView.setEnabled(false);
            endHandleView.setEnabled(true);
            setLeftButtonEnabled(false);
        } else {
            // 在有效范围内，启用所有按钮
            leftSplitButton.setEnabled(true);
            centerHandleView.setEnabled(true);
            setLeftButtonEnabled(true);
            endHandleView.setEnabled(true);
        }
    }


    // ================================底部菜单相关================================//
    // 点击删除
    public final void onDeleteClick() {
        int override = editDataHandler.getDisplayMode();
        // Take the word before releaseCurrent, so the caption delete branch below still has it.
        WordBaseExt word = dragHandler.getWordExt();
        dragHandler.releaseCurrent(false);
        if (override == 1) {
            deleteCurrentScene();
        } else if (override == 5) {
            // 画中画删除，同时删除绑定到该画中画的特效
            CollageInfo collageInfo = (CollageInfo) dataGroupView.getCurrentData().getData();
            ArrayList<ExtEffectInfo> effectInfos = editDataHandler.getExtEffects();
            editMenuFragment.onItemDeleted(4);
            // Bound effects are removed only when getPipFlag is set. A collage's effects are found
            // by their EffectsTag pip id.
            if (editMenuHandler.getPipFlag() && !effectInfos.isEmpty()) {
                for (int i = 0; i < effectInfos.size(); i++) {
                    ExtEffectInfo info = effectInfos.get(i);
                    if (collageInfo.getId() == ((EffectsTag) info.getTag()).getPipId()) {
                        editDataHandler.removeExtEffect(info, false);
                    }
                }
            }
        } else if (override == 10) {
            if (SdkEntry.getSdkService().getUIConfig().isAloneApp()) {
                if (SdkEntry.getSdkService().getUIConfig().isMember()) {
                    // 移除水印
                    editMenuHandler.refreshWatermark();
                } else {
                    // Without membership, removing the watermark launches the payment flow and
                    // stores the request code. Nothing happens when no launcher is set.
                    ActivityResultLauncher launcher = activityLauncher;
                    if (launcher != null) {
                        launcher.launch(null);
                        paymentRequestCode = 62311;
                    }
                }
            } else {
                // 移除水印
                editMenuHandler.refreshWatermark();
            }
        } else {
            int preOverride = editDataHandler.getDisplayMode();
            // delete() returns the type of the removed item, or 0 or less when nothing was
            // removed.
            int tmp = dataGroupView.delete();
            if (tmp > 0) {
                if (override == 3) {
                    if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                        if (editMenuHandler.getCurrentFragment() instanceof AnimPaintFragment) {
                            editMenuHandler.clearAnimPaint();
                        } else if (editMenuHandler.getCurrentMode() == 0) {
                            onSure(false);
                        }
                    }
                }
                // A type 3 item deleted from mode 6 is reported to the menu as 5.
                if (preOverride == 6 && tmp == 3) {
                    editMenuFragment.onItemDeleted(5);
                } else {
                    editMenuFragment.onItemDeleted(tmp);
                }
            } else {
                if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                Fragment fragment = editMenuHandler.getCurrentFragment();
                if (fragment instanceof SubtitleNewFragment) {
                    editMenuHandler.refreshSubtitle();
                } else if (fragment instanceof StickerFragment) {
                    editMenuHandler.refreshStickerMenu();
                } else if (fragment instanceof CaptionEditFragment && word != null) {
                    DeleteCaptionHelper.deleteCaptionFromDrag(dragHandler, this, word, true);
                    DeleteCaptionHelper.sendDeleteBroadcast(this);
                        // The caption path returns here, so updateDuration is not called after it.
                        return;
                    }
                }
            }
        }
        // The total duration is recomputed after any other delete.
        updateDuration();
    }

}
