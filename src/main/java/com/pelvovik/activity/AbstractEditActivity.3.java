package com.pelvovik.activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.edit.magnifier.IShotFrame;
import com.pelvovik.fragment.helper.FilterKFCallback;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.fragment.theme.IThemeListener;
import com.pelvovik.handler.ClickJudgeHelper;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.ReverseHandler;
import com.pelvovik.handler.WordMeasureImmediatelyHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditDragSceneHandler;
import com.pelvovik.handler.edit.EditExportHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.helper.BitmapCache;
import com.pelvovik.utils.EditThreadPoolUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.ThumbNailDownUtils;
import com.pelvovik.utils.ThumbNailPIPDownUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.pelvovik.utils.face.FaceHandler;
import com.pelvovik.utils.helper.EditHelper;
import com.pelvovik.vm.EditActivityViewModel;
import com.pelvovik.vm.PlayerViewModel;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.dalrivio.helper.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEditActivity extends BaseActivity
        implements View.OnClickListener, IEditListener, IThemeListener, ILoading,
        ITrackerListener, VideoExportListener, IVideoSpeed, ILevelListener, IShotFrame, FilterKFCallback, ISelect,IGlobalCallback {

    public VirtualVideo virtualVideo;
    public List sceneList;
    public EffectInfo currentEffect;
    public Transition transition;
    public int selectedIndex;

    public final boolean allowEditing;

    public BaseVirtual.Size videoSize;

    /**
     * 当前编辑的类型
     */
    public int currentMode;

    public int pendingMenuType;

    /**
     * Message ids for uiHandler. Both are removed before sending or on reset, so they must stay
     * distinct.
     */
    private static final int MSG_FADE_CAPTION = 27;
    private static final int MSG_UPDATE_BOTTOM_UI = 28;

    public int lastIndex;

    public int savedIndex;

    /**
     * 所有场景总时长
     */
    public int totalDuration;

    public int effectStartTime;

    public VirtualVideoView videoView;


    public TextView promptText;
    public TextView timeText;
    public ImageView coverView;

    public RelativeLayout rootLayout;
    public FrameLayout previewContainer;
    public EditDragMediaView dragMediaView;
    public ImageView collageIcon;

    public ThumbHorizontalScrollView thumbScrollView;
    public ThumbNailLineGroup thumbNailGroup;
    public DataGroupView dataGroupView;

    public LinearLayout bottomLayout2;

    public AudioLineView audioLineView;
    public AudioView audioView;

    /**
     * 时间线的视图
     */
    public DataTimeLineView dataTimeLineView;


    public EditMenuFragment editMenuFragment;

    public boolean isDirty;

    public boolean isFreezeApplied;

    public boolean compactMode;

    public boolean booksMode;

    public EditMenuHandler editMenuHandler;
    public EditDataHandler editDataHandler;
    public EditKeyframeHandler keyframeHandler;
    public EditDragHandler dragHandler;
    public EditDragSceneHandler dragSceneHandler;
    public EditExportHandler exportHandler;
    public WordMeasureImmediatelyHandler wordMeasureHandler;
    public EditActivityHelper editActivityHelper;

    public PlayerViewModel playerViewModel;
    public EditActivityViewModel editViewModel;
    public TaskViewModel taskViewModel;
    public boolean hasTemplateWords;

    public final int limitC;

    public final int editMode;

    public UIConfiguration uiConfig;
    public Handler uiHandler;

    /**
     * Tears down in place. Each released member is set to null, so a second call skips everything
     * guarded by a null check. Pending uiHandler messages are dropped before the handler is
     * nulled, so a queued caption fade or bottom UI update cannot run against released views.
     */
    private void releaseResources() {
        if (taskViewModel != null) {
            taskViewModel.clearTasks();
            taskViewModel = null;
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        PathUtils.deleteFilesWithPrefix("reverse");
        if (editMenuHandler != null) {
            editMenuHandler.release();
            editMenuHandler = null;
        }
        if (editDataHandler != null) {
            editDataHandler.clearAll();
            editDataHandler = null;
        }
        if (dragHandler != null) {

            dragHandler.release();
            dragHandler = null;
        }

        // The scale is static state in EditValueUtils. Resetting it to 1.0 keeps the next edit
        // session from inheriting this session's scale.
        EditValueUtils.setScale(1.0f);
        if (dragMediaView != null) {
            dragMediaView.recycler();
            dragMediaView = null;
        }
        EditThreadPoolUtils.getInstance().shutdown();

        ThumbNailCache.getInstance().clear();
        ThumbNailDownUtils.getInstance().release();
        ThumbNailPIPDownUtils.getInstance().release();
        if (thumbNailGroup != null) {
            thumbNailGroup.recycle();
            thumbNailGroup = null;
        }
        if (dataGroupView != null) {
            dataGroupView.recycle();
            dataGroupView = null;
        }
        if (audioView != null) {
            audioView.release();
            audioView = null;
        }
        AnalyzerManager.getInstance().release();
        ServiceHelper.clearCache();
        BitmapCache.getInstance().recycle();

        editMenuFragment = null;
        exportHandler = null;
        dragSceneHandler = null;
        keyframeHandler = null;
        wordMeasureHandler = null;
        mContext = null;
        playerViewModel = null;
        editViewModel = null;
        uiConfig = null;
        if (sceneList != null) {
            sceneList.clear();
            sceneList = null;
        }
        if (thumbScrollView != null) {
            thumbScrollView.recycle();
            thumbScrollView = null;
        }
        //识别内存管理
        FaceHandler.getInstance().destroy();

    }

    // Static access to members for helper classes
    public static void callRefreshPlayState(AbstractEditActivity activity) {
        // These static entry points give helper classes access to this activity's members. The
        // activity argument must not be null.
        activity.refreshPlayState();
    }

    public static ThumbNailLineGroup getThumbNailGroup(AbstractEditActivity activity) {
        return activity.thumbNailGroup;
    }

    public static void callRefreshEditState(AbstractEditActivity activity) {
        activity.refreshEditState();
    }

    public static boolean callIsEditReady(AbstractEditActivity activity) {
        return activity.isEditReady();
    }

    public static EditDragMediaView getDragMediaView(AbstractEditActivity activity) {
        return activity.dragMediaView;
    }

    public static void callRefreshMenuState(AbstractEditActivity activity) {
        activity.refreshMenuState();
    }

    public boolean isMenuShown;

    @Override
    public boolean onTouchDown(float x, float y) {
        // While the menu fragment is visible, every touch is consumed here and no hit test runs.
        if (findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            return true;
        }
        int mode = editDataHandler.getDisplayMode();
        // In the default mode the hit tests run in a fixed order, and the first one that claims
        // the touch wins: editable item, then scene, then preview, then timeline. Reordering them
        // changes what a touch on overlapping areas selects.
        if (mode == 0) {//如果当前是默认模式的话
            if (isEditableClick(x, y, true)) {
                return true;
            }
            if (selectSceneAt(x, y, true)) {
                return true;
            }
            if (isPreviewClick(x, y, true)) {
                return true;
            }
            return isTimelineClick(x, y, true);
        }
        // Mode 21 drops the current drag selection before testing editable items, like modes 3 and
        // 12 below.
        if (mode == 21) {
            dragHandler.clearCurrent();
            return isEditableClick(x, y, false);
        }
        // Modes 3 and 12 fail this test and fall through to the end, where the drag selection is
        // cleared before the editable hit test.
        if (mode != 3 && editDataHandler.getDisplayMode() != 12) {
            if (mode != 5 && mode != 1) {
                if (mode == 9) {
                    return isPreviewClick(x, y, false);
                }
                if (mode == 12) {
                    return isTimelineClick(x, y, false);
                }
                if (mode == 6) {
                    return clickJudgeHelper.judgeSticker(x, y, false);
                }
                if (mode == 20) {
                    return clickJudgeHelper.judgeMagnifier(x, y, false);
                }
                if (mode == 22) {
                    return isEditableClick(x, y, false);
                }
                // In any other mode the touch is left unconsumed.
                return false;
            }
            return selectSceneAt(x, y, false);
        }
        dragHandler.clearCurrent();
        return isEditableClick(x, y, false);
    }


    public ClickJudgeHelper clickJudgeHelper;


    public final void showDragMedia(boolean isPip) {
        if (isPip) {
            coverView.setVisibility(View.VISIBLE);
            dragMediaView.setVisibility(View.VISIBLE);
            updateToolbarVisibility(true);

            // This offset centres the drag view over the preview: half of the size difference on
            // each axis. For a 1080 wide drag view over a 1000 wide preview, absx is 40.
            float absx = (dragMediaView.getWidth() - previewContainer.getWidth()) / 2f;
            float absy = (dragMediaView.getHeight() - previewContainer.getHeight()) / 2f;
            // Assumes the current scene holds at least one media object; an empty scene throws
            // here.
            MediaObject mediaObject = getCurrentScene().getAllMedia().get(0);
            dragMediaView.setTranX(absx, absy);
            if (mediaObject.getAnimGroupList() != null && !mediaObject.getAnimGroupList().isEmpty()) {
                editActivityHelper.setupDragView(mediaObject, previewContainer, dragMediaView, new EditActivityHelper.Callback() {
                    @Override
                    public void onHasAnimation() {
                    }
                });
            } else {
                editActivityHelper.updateDragView(mediaObject, previewContainer, dragMediaView);
            }
        } else {
            updateToolbarVisibility(false);
            coverView.setVisibility(View.GONE);
            dragMediaView.setVisibility(View.GONE);
            dragMediaView.reset();
        }
    }

    /**
     * Steps back one menu level, and only when the menu handler is in mode 0. The collage icon is
     * shown only for a standalone app whose user is not a member.
     */
    public final void applyMenuResult() {
        if (SdkEntry.getSdkService().getUIConfig().isAloneApp()) {
            if (!SdkEntry.getSdkService().getUIConfig().isMember())//非会员显示
                collageIcon.setVisibility(View.VISIBLE);
        }
        int mode = editMenuHandler.getCurrentMode();
        if (mode == 0) {
            if (findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                hideMenuFragment();
            }
            if(editMenuFragment==null)
                editMenuFragment =editMenuHandler.getMenuFragment();
            // A positive id is the parent level to return to. Zero or less means the top was
            // reached, and the whole edit state is reset instead.
            int menuId = editMenuFragment.popMenuLevel();
            if (menuId > 0) {
                editDataHandler.setDisplayMode(menuId);
                thumbNailGroup.setIndex(-1);
                isMenuShown = false;
                hideTimelinePanel();
                showDragMedia(false);
            } else {
                resetEditState();
            }
        }
    }

    @Override
    public int getCurrentRequestCode() {
        return currentMode;
    }

    @Override
    public RectF getEditRect() {
        if (editMenuHandler != null) {
            return editMenuHandler.getTrackRect();
        }
        return null;
    }

    public final void onCoverResult(int resultCode, Intent data) {
        // The display mode is restored before the result is checked, so a cancelled or empty
        // result still returns to the mode that was active when the cover screen opened.
        editDataHandler.setDisplayMode(pendingMenuType);
        pendingMenuType = 0;
        if (resultCode == RESULT_OK && data != null) {
            MediaCoverInfo coverInfo = data.getParcelableExtra("extra_cover");
            if (coverInfo != null) {
                showPrompt(getString(R.string.prompt_cover), 13);

                editDataHandler.setCoverInfo(coverInfo);
                thumbNailGroup.freshCoverBitmap();
                setSelectMode(13);
            }
        }
    }

    /**
     * 切换关联的音频
     */
    public final void toggleAudioSeparate() {
        // Mode 5 acts on the media of the selected data item, and mode 1 on the first media of the
        // current scene. The VideoOb tag is created on first use and kept on the media object.
        int mode = editDataHandler.getDisplayMode();
        int selectMode = 5;
        if (mode == 5) {
            TimeDataInfo<Object> info = dataGroupView.getCurrentData();
            // With no selection this returns without changing the select mode.
            if (info == null) {
                return;
            }
            MediaObject mediaObject = editDataHandler.getCollageAt(info.getIndex()).getMediaObject();
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb == null) {
                videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                mediaObject.setTag(videoOb);
            }
            if (videoOb.isAudioSeparate()) {
                showPrompt(getString(R.string.edit_menu_audio_restore), 24);
                videoOb.setAudioSeparate(false);
                mediaObject.setMixFactor(videoOb.getMixFactor());
                applyMenuResult();
            } else {
                showPrompt(getString(R.string.edit_menu_audio_separate), 24);
                // The separated audio covers only the trimmed part, converted to milliseconds.
                addSoundFromObject(mediaObject, Utils.floatToMillis(mediaObject.getTrimStart()),
                        Utils.floatToMillis(mediaObject.getTrimEnd()));
                videoOb.setAudioSeparate(true);
                // Mix factor 0 silences the clip's own track, so the separated copy added above is
                // not heard twice. Restoring reads the factor back from the VideoOb.
                mediaObject.setMixFactor(0);
                refreshAudioLine();
                refreshVideo(false);
            }
            selectMode = 24;
        } else if (mode == 1) {
            MediaObject mediaObject = getCurrentScene().getAllMedia().get(0);
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb == null) {
                videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                mediaObject.setTag(videoOb);
            }
            if (videoOb.isAudioSeparate()) {
                showPrompt(getString(R.string.edit_menu_audio_restore), 23);
                videoOb.setAudioSeparate(false);
                mediaObject.setMixFactor(videoOb.getMixFactor());
                applyMenuResult();
            } else {
                showPrompt(getString(R.string.edit_menu_audio_separate), 23);
                int[] range = getCurrentSceneRange();
                editDataHandler.setDisplayMode(1);
                addSoundFromObject(mediaObject, range[0], range[1]);
                videoOb.setAudioSeparate(true);
                mediaObject.setMixFactor(0);
                refreshVideo(false);
                if (compactMode) {
                    refreshAudioLine();
                }
            }
            selectMode = 23;
        }
        setSelectMode(selectMode);
    }

    /**
     * 重置编辑状态
     */
    public final void resetEditState() {
        // Returns to display mode 0 and sets every selection index (thumbnails, data group,
        // timeline) to -1.
        setViewVisibility(R.id.hsv_menu, true);
        pendingMenuType = 0;
        editDataHandler.setDisplayMode(0);
        showDragMedia(false);
        editMenuHandler.setPipLayer(-1);
        previewContainer.removeAllViews();
        previewContainer.setVisibility(View.VISIBLE);

        if (compactMode) {
            audioView.setVisibility(View.VISIBLE);
            audioView.invalidate();
        }
        thumbNailGroup.setIndex(-1);
        thumbNailGroup.setHideHandle(false);

        if (!compactMode) {
            animateSoundPanel(true);
            dataGroupView.setIndex(-1);
        } else {
            dataGroupView.setIndex(-1);
            bottomLayout2.setVisibility(View.GONE);
            audioLineView.setVisibility(View.VISIBLE);
        }
        setOverlayVisibility(View.VISIBLE);
        isMenuShown = false;
        hideTimelinePanel();

        lastIndex = 0;
        refreshTimeline(totalDuration);
        setControlVisible(true);
        findView(R.id.ll_menu).setVisibility(View.GONE);
        updateTimeLineMode(EditValueUtils.menuLineHeight, 0);
        refreshTimeline(false);
        dragHandler.clearCurrent();
        setMenuTitle(null);
        // The pending caption fade is dropped and the prompt hidden now, so a queued message
        // cannot act on a prompt from the closed menu.
        uiHandler.removeMessages(MSG_FADE_CAPTION);
        promptText.setVisibility(View.GONE);
        dataTimeLineView.setIndex(-1);
    }


    @Override
    public void onSpeedChanged() {
        thumbNailGroup.setSceneList(sceneList);
        // Removing before sending keeps at most one bottom UI update queued, however often the
        // speed changes.
        uiHandler.removeMessages(MSG_UPDATE_BOTTOM_UI);
        uiHandler.sendEmptyMessage(MSG_UPDATE_BOTTOM_UI);
    }

    public final void showEditPanel() {
        dataGroupView.setStartY();
        if (compactMode) {
            audioView.setVisibility(View.GONE);
            if (!compactMode) {
                animateSoundPanel(false);
            } else {
                bottomLayout2.setVisibility(View.VISIBLE);
                if (editDataHandler.getDisplayMode() == 4) {
                    audioLineView.setVisibility(View.GONE);
                }
            }
            dataGroupView.start(editDataHandler, null);
        }
        // The timeline shrinks to 30% of the menu line height: a height of 200 becomes 60. Mode 1
        // is passed here, where resetEditState passes 0.
        updateTimeLineMode((int) (EditValueUtils.menuLineHeight * 0.3f), 1);
        thumbNailGroup.setIndex(-1);

        setOverlayVisibility(View.GONE);
        collageIcon.setVisibility(View.GONE);

    }

    public final void showCaptionMenu() {
        // Returns quietly once releaseResources has nulled these members.
        if (previewContainer == null || editDataHandler == null || editMenuHandler == null) {
            return;
        }
        previewContainer.setVisibility(View.VISIBLE);
        editDataHandler.setDisplayMode(21);
        editMenuFragment = editMenuHandler.getMenuFragment();
        editMenuFragment.openMenu(14);
        showEditPanel();

        setMenuTitle(getString(R.string.edit_menu_caption));
    }

    /**
     * 定格：把 path 处的画面作为新场景插入
     */
    public final void freezeFrame(String path) {
        int index = getCurrentIndex();
        // The source media is copied before the split, so its display corners or rect are still
        // available for the frozen frame afterwards.
        MediaObject source = ((Scene) sceneList.get(index)).getAllMedia().get(0).copy();
        showPrompt(getString(R.string.edit_menu_freeze), 37);
        // When the split succeeds, the frame goes right after the current index, between the two
        // halves. Effects from the new scene's start are shifted by the frame's duration.
        if (splitScene(selectedIndex, null, false, true, true)) {
            MediaObject frame = EditHelper.createMediaObject(path);
            if (frame != null) {
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(frame);
                int insertIndex = index + 1;
                sceneList.add(insertIndex, scene);
                thumbNailGroup.addScene(insertIndex, scene);
                // Mode 6 stays where it is; any other mode goes through applyMenuResult.
                if (editDataHandler.getDisplayMode() != 6) {
                    applyMenuResult();
                }
                int[] bounds = getSceneBounds(insertIndex);
                editDataHandler.applyEffects(bounds[0], totalDuration, Utils.floatToMillis(frame.getDuration()));
                ArrayList<EffectInfo> effects = new ArrayList<>();
                currentEffect.setTimelineRange(0.0f, 0.0f);
                effects.add(currentEffect);
                frame.setEffectInfos(effects);
                // The frame takes the source's placement: four corner points, unless the source is
                // shown by a rect.
                if (!source.isShowByRectF()) {
                    frame.setShowPointFs(source.getLt(), source.getRt(), source.getLb(), source.getRb());
                } else {
                    frame.setShowRectF(source.getShowRectF());
                }
                // Set only on the split path.
                isFreezeApplied = true;
                refreshAfterChange(true, bounds[0]);
            } else {
                thumbNailGroup.refreshView();
                showToast(getString(R.string.error_freeze_failure));
            }
            setSelectMode(1);
            return;
        }
        if (index >= 0 && index < sceneList.size()) {
            MediaObject frame = EditHelper.createMediaObject(path);
            if (frame != null) {
                Scene scene = VirtualVideo.createScene();
                int[] bounds = getSceneBounds(index);
                scene.addMedia(frame);
                int startTime;
                // Without a split, a position within 100 ms of the scene start puts the frame
                // before the scene and shifts effects from its start. Otherwise the frame goes
                // after the scene and effects shift from its end. For a scene starting at 5000 ms,
                // position 5060 inserts before it.
                if (Math.abs(getCurrentPosition() - bounds[0]) < 100) {
                    sceneList.add(index, scene);
                    thumbNailGroup.addScene(index, scene);
                    startTime = bounds[0];
                } else {
                    int insertIndex = index + 1;
                    sceneList.add(insertIndex, scene);
                    thumbNailGroup.addScene(insertIndex, scene);
                    startTime = bounds[1];
                }
                if (editDataHandler.getDisplayMode() != 6) {
                    applyMenuResult();
                }
                editDataHandler.applyEffects(startTime, totalDuration, Utils.floatToMillis(frame.getDuration()));
                ArrayList<EffectInfo> effects = new ArrayList<>();
                currentEffect.setTimelineRange(0.0f, 0.0f);
                effects.add(currentEffect);
                frame.setEffectInfos(effects);
                if (!source.isShowByRectF()) {
                    frame.setShowPointFs(source.getLt(), source.getRt(), source.getLb(), source.getRb());
                } else {
                    frame.setShowRectF(source.getShowRectF());
                }
                refreshAfterChange(true, startTime);
            } else {
                showToast(getString(R.string.error_freeze_failure));
            }
            setSelectMode(1);
        }
    }

    @Override
    public List getCollageList() {
        return editDataHandler.getCollages();
    }

    @Override
    public void onAddPicture(String path) {
        // An empty or null path is ignored. A path the scene rejects returns before anything is
        // inserted.
        if (!TextUtils.isEmpty(path)) {
            Scene scene = VirtualVideo.createScene();
            try {
                scene.addMedia(path);
                initScene(scene);
                scene.getAllMedia().get(0).setClearImageDefaultAnimation(true);
            } catch (InvalidArgumentException ex) {
                return;
            }
            int index = getCurrentIndex();
            // 最后一个场景为片尾时插到它之前
            if (index == sceneList.size() - 1 && editDataHandler.getEndingScene() != null) {
                index--;
            }
            int[] bounds = getSceneBounds(index);
            Scene current = (Scene) sceneList.get(index);
            if (transition != null) {
                // Each side gets its own copy of the transition, so the two scenes do not share
                // one instance.
                current.setTransition(transition.copy());
                scene.setTransition(transition.copy());
            }
            int insertIndex = index + 1;
            sceneList.add(insertIndex, scene);
            thumbNailGroup.addScene(insertIndex, scene);
            thumbNailGroup.startLoadPicture(1);
            int durationMs = Utils.floatToMillis(scene.getDuration());
            // Effects from the old scene's end onward are shifted by the new picture's duration,
            // within the total from before the insert.
            editDataHandler.applyEffects(bounds[1], totalDuration, durationMs);
            uiHandler.removeMessages(MSG_UPDATE_BOTTOM_UI);
            uiHandler.sendEmptyMessage(MSG_UPDATE_BOTTOM_UI);
            refreshVideo(true);
            // Posted so the seek runs on a later UI pass, after the insert and refresh above have
            // been handled.
            thumbScrollView.post(() -> seekAndRefresh(bounds[1]));
            setSelectMode(1);
        }
    }

    public final void onCropResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            replaceScene((Scene) data.getParcelableExtra("intent_extra_scene"), R.string.edit_menu_crop);
        }
    }

    /**
     * Mode 5 items cannot be copied. Mode 1 duplicates the current scene right after it. Other
     * modes copy the selected data item.
     */
    public final void copyCurrentItem() {
        int mode = editDataHandler.getDisplayMode();
        dragHandler.clearCurrent();
        if (mode == 5) {
            editMenuHandler.showCopyError();
        } else if (mode == 1) {
            editDataHandler.recordUndo(getString(R.string.edit_menu_copy));
            int[] range = getSceneBounds(selectedIndex);
            // The end pivot and the total duration are read before the copy is inserted, because
            // the effect shift needs the timeline as it was.
            int endPivot = range[1];
            int totalDuration = this.totalDuration;
            Scene scene = getCurrentScene().copy();
            // With theme data the copy goes through insertScene, and the code below is skipped.
            if (editDataHandler.getThemeData() != null) {
                insertScene(scene);
                return;
            }
            int durationMs = Utils.floatToMillis(scene.getDuration());
            sceneList.add(selectedIndex + 1, scene);
            thumbNailGroup.addScene(selectedIndex + 1, scene);
            effectStartTime = getSceneBounds(selectedIndex)[0];
            editDataHandler.applyEffects(endPivot, totalDuration, durationMs);
            if (compactMode) {
                uiHandler.removeMessages(MSG_UPDATE_BOTTOM_UI);
                uiHandler.sendEmptyMessage(MSG_UPDATE_BOTTOM_UI);
            }
            refreshVideo(true);
            seekAndRefresh(getSceneBounds(selectedIndex + 1)[0]);
            setSelectMode(1);
            thumbNailGroup.setIndex(selectedIndex + 1);
            thumbNailGroup.refresh();
            refreshSceneView(selectedIndex + 1);
        } else {
            TimeDataInfo<Object> info = dataGroupView.getCurrentData();
            if (info == null) {
                showToast(R.string.unknown_mistake);
                return;
            }
            int totalDuration = this.totalDuration;
            // onCopy gets the pre-copy total. False means the item could not be copied and nothing
            // changes.
            boolean isSuccess = info.onCopy(totalDuration);
            if (!isSuccess) {
                showToast(R.string.error_copy_no);
                return;
            }
            editDataHandler.refreshCurrentMode(getCurrentPosition());
        }
    }


    public final void reverseCollage(final CollageInfo collageInfo) {
        if (collageInfo == null) {
            return;
        }
        ReverseHandler reverseHandler = new ReverseHandler(this);
        // A null result means reversing failed, and the collage is left untouched.
        reverseHandler.reversePip(collageInfo.getMediaObject(), reverseVideo -> {
            if (reverseVideo != null) {
                showPrompt(getString(R.string.edit_menu_upside_down), 5);
                MediaObject oldMediaObject = collageInfo.getMediaObject();
                // The reversed clip keeps the old timeline range, so it stays at the same place on
                // the timeline.
                reverseVideo.setTimelineRange(oldMediaObject.getTimelineFrom(), oldMediaObject.getTimelineTo());
                try {
                    reverseVideo.changeFilterList(collageInfo.getMediaObject().getFilterList());
                } catch (InvalidArgumentException e) {
                    // A filter list the clip rejects is only logged, and the reversed clip is
                    // still swapped in without it.
                    e.printStackTrace();
                }

                // Collages are removed from the video before the media is swapped and added back
                // afterwards, so the video drops the old media before the new one goes in.
                DataManager.removeCollage(virtualVideo, editDataHandler.getCollages());
                collageInfo.setMedia(reverseVideo, null);

               collageInfo.getMediaObject().refresh();
                DataManager.updateCollage(virtualVideo, editDataHandler.getCollages());
                setSelectMode(5);
            }

        });
    }

    /**
     * In compact mode the data group is refreshed only while bottomLayout2 is visible; otherwise
     * mode 1 refreshes scene keyframes instead.
     */
    @Override
    public void onEditClick() {

        int mode = editDataHandler.getDisplayMode();
        if (!compactMode) {
            if (mode == 1) {
                refreshKeyframes(true);
                thumbNailGroup.zoomChange();
                return;
            }
            TimeDataInfo<Object> data = dataGroupView.getCurrentData();
            if (data != null) {
                editActivityHelper.refreshKeyframes(data);
            }
            dataGroupView.start(editDataHandler, data);
            if (data != null) {
                dataGroupView.setSelectId(data.getId(), false);
            }
        } else {
            if (dataGroupView == null || bottomLayout2.getVisibility() != View.VISIBLE) {
                if (mode == 1) {
                    refreshKeyframes(true);
                    thumbNailGroup.zoomChange();
                }
                return;
            }
            TimeDataInfo<Object> data = dataGroupView.getCurrentData();
            if (data != null) {
                editActivityHelper.refreshKeyframes(data);
            }
            dataGroupView.start(editDataHandler, data);
            if (data != null) {
                dataGroupView.setSelectId(data.getId(), false);
            }
        }
    }

    private void seekPlayer(int msec) {
        // Does nothing once the view model has been released.
        if (playerViewModel != null) {
            playerViewModel.notifyPosition(msec);
        }
    }

    private void removeWatermark() {
        // Read before clearing, because removing the watermark from the video needs the old
        // object.
        CollageInfo watermark = editDataHandler.getWatermark();
        editDataHandler.setWatermark(null, true);
        DataManager.removeWatermark(virtualVideo, watermark);
        videoView.refresh();
        collageIcon.setVisibility(View.GONE);
    }

}
