package com.pelvovik.activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import com.pelvovik.R;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.edit.magnifier.IShotFrame;
import com.pelvovik.fragment.helper.FilterKFCallback;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.fragment.theme.IThemeListener;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditDragSceneHandler;
import com.pelvovik.handler.edit.EditExportHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.mvp.model.ProportionFragmentModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.pop.PopLockHandler;
import com.pelvovik.vm.PlayerViewModel;
import com.pelvovik.vm.RectAdjustFragmentViewModel;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.MiscUtils;

import j$.util.Objects;

import java.util.ArrayList;
import java.util.List;

import unnamed.RatioResultCallback;

/**
 * Base screen for the multitrack editor: holds the player, preview, timeline and menu views, and
 * routes menu, keyframe, ratio, split and full-screen actions to the edit handlers.
 */
public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, IEditListener, IThemeListener, ILoading, ITrackerListener,
        VideoExportListener, IVideoSpeed, ILevelListener, IShotFrame, FilterKFCallback, ISelect, IGlobalCallback {

    public BaseVirtual.Size videoSize;

    public ImageView playButton;

    public PlayerViewModel playerViewModel;

    public final boolean allowEditing;

    public final int initialWidth;

    public final int editMode;

    public boolean compactMode;

    public RectAdjustFragmentViewModel rectAdjustViewModel;

    public EditActivityHelper editActivityHelper;

    public final Runnable hideHintRunnable;

    public ActivityResultLauncher activityResultLauncher;

    public VirtualVideo virtualVideo;
    public Handler uiHandler;

    public VirtualVideoView videoView;
    public ImageView coverView;

    public ImageView fullPlayButton;
    public TextView durationText;

    public View hintView;

    public PreviewFrameLayout previewLayout;
    public FrameLayout previewContainer;
    public View bottomBarView;

    public ExtSeekBar2 seekBar;


    public LinearLayout bottomLayout;
    public ThumbHorizontalScrollView thumbScrollView;
    public ThumbNailLineGroup thumbNailGroup;
    public AudioView audioView;
    public TimelineView timeline;
    public CenterlineView centerlineView;

    public LinearLayout bottomLayout2;
    public DataGroupView dataGroupView;
    public AudioLineView audioLineView;
    public DataTimeLineView dataTimeLineView;

    public LinearLayout bottomLayout3;

    public TextView promptText;
    public TextView exportButton;
    public TextView exportTemplateButton;

    public LinearLayout menuFragmentLayout;

    public View contentView;

    public UIConfiguration uiConfig;

    /**
     * 是否全屏的标志
     */
    public boolean fullScreenMode;

    public int totalDuration;

    public int minTimelineDuration;
    /**
     * 预览的比例
     */
    public float aspectRatio;

    public List sceneList;

    public int selectedIndex;

    public EditMenuHandler editMenuHandler;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler editDataHandler;
    public EditKeyframeHandler keyframeHandler;
    public EditDragHandler dragHandler;
    public EditDragSceneHandler dragSceneHandler;
    public EditExportHandler exportHandler;
    public EditDragMediaView dragMediaView;

    public boolean exporting;

    public boolean isMenuShown;

    public float lastRatio;
    public int lastIndex;

    /**
     * 处理横竖屏下的全屏切换
     */
    public final void toggleFullScreen() {
        if (!fullScreenMode) {
            // The playing state is read before the pause below, so playback can resume once the
            // full-screen layout is in place.
            boolean isPlaying = isPlaying();
            fullScreenMode = true;
            onVideoPause();
            // A non-zero display mode means an edit menu is open. It is confirmed or refreshed and
            // its result applied before the editing views are hidden.
            if (editDataHandler.getDisplayMode() != 0) {
                if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    if (editMenuHandler.getCurrentMode() == 0) {
                        onSure(false);
                    }
                } else if (findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE) {
                    editMenuHandler.refreshMenu();
                }
                applyMenuResult();
            }

            if (CoreUtils.hasIceCreamSandwich()) {
                contentView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE  //顶部状态栏为悬浮在内容之上
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION //底部导航栏悬浮在内容之上，不挤压内容
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //全屏展示，不挤压布局
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN//设置View全屏显示，隐藏状态栏
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }

            findView(R.id.titlebar_layout).setVisibility(View.GONE);
            findView(R.id.rl_play).setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
            findView(R.id.fragment).setVisibility(View.GONE);
            findView(R.id.ll_full_screen).setVisibility(View.VISIBLE);

            // Wider-than-tall video goes to sensor landscape. Square or taller video is locked to
            // portrait.
            if (videoView.getVideoWidth() > videoView.getVideoHeight()) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            durationText.setText(formatDuration(totalDuration));
            // Maps the play position onto the seek bar's range. For example, 15000 ms of 60000 ms
            // with a max of 100 gives 25.
            seekBar.setProgress((int) (getCurrentPosition() * 1.0f / totalDuration * seekBar.getMax()));
            if (isPlaying) {
                startPlayback();
            }
        } else { //退出全屏模式
            fullScreenMode = false;
            findView(R.id.btnExport).setVisibility(View.VISIBLE);
            updateTemplateVisibility();
            if (CoreUtils.hasIceCreamSandwich()) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            }
            // Only a landscape request made on entering full screen is undone here. A portrait
            // lock is kept.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            findView(R.id.titlebar_layout).setVisibility(View.VISIBLE);
            findView(R.id.rl_play).setVisibility(View.VISIBLE);
            bottomBarView.setVisibility(View.VISIBLE);
            findView(R.id.fragment).setVisibility(View.VISIBLE);
            findView(R.id.ll_full_screen).setVisibility(View.GONE);
        }

        // Runs on both entering and leaving, so the video view redraws at its new size.
        videoView.refresh();
    }

    public final void printCurrentData() {
        dataGroupView.getCurrentData();
    }

    /**
     * 处理从相册提取音乐的返回结果
     */
    public final void applySelectedResult(int resultCode, Intent data) {
        // A cancelled pick or one with no data adds nothing.
        if (resultCode != RESULT_OK || data == null) return;
        // The callback may give a null sound. In that case no music is added and no undo step is
        // recorded.
        editActivityHelper.extractMusicFromAlbum(this, data, getCurrentPosition(), totalDuration, sound -> {
            if (sound != null) {
                editDataHandler.addMusicWithUndo(sound, true);
                refreshCurrentFrame(false);
            }
        });
    }

    public final void handleKeyframeAction() {
        int mode = editDataHandler.getDisplayMode();

        TimeDataInfo<Object> current = dataGroupView.getCurrentData();
        // In modes 21, 3 and 22 the current data must be non-null. Existing tracking on the
        // selected text is switched off before the drag view is refreshed.
        if (mode == 21) {
            if (current.getData() instanceof WordInfoExt) {
                WordInfoExt data = (WordInfoExt) current.getData();
                disableTracking(data);
            }
            dragHandler.refreshCurrent(false);
        } else if (mode == 3) {
            if (current.getData() instanceof WordInfoExt) {
                WordInfoExt data = (WordInfoExt) current.getData();
                disableTracking(data);
            } else if (current.getData() instanceof StickerInfo) {
                StickerInfo data = (StickerInfo) current.getData();
                if (data.isEnableTracking()) {
                    // A sticker's keyframes are only cleared when tracking was on.
                    data.setEnableTracking(false);
                    data.clearAllKeyFrame();
                }
            }
            dragHandler.refreshCurrent(false);
            // Unless the current item has type 30, the select mode is changed to 31 after the
            // refresh.
            if (current.getType() != 30) {
                setSelectMode(31);
            }
        } else if (mode == 22) {
            if (current.getData() instanceof WordBaseExt) {
                disableTracking((WordBaseExt) current.getData());
            }
            dragHandler.refreshCurrent(false);
        } else {
            if (mode == 5) {
                int index = current.getIndex();
                // If a collage exists at this index, only the loading prompt is shown. No undo
                // step is recorded and no keyframe is changed.
                if (editDataHandler.getCollageAt(index) != null) {
                    editMenuHandler.showPipLoading();
                    return;
                }
            } else if (mode == 1) {
                // The undo step is recorded before the keyframe refresh, so the keyframe change
                // can be undone as one step.
                editDataHandler.recordUndoWithMode(getString(R.string.edit_menu_keyframe), 1);
                refreshKeyframe(false, false);
                return;
            } else if (mode == 4) {
                if (current != null) {
                    // The undo step is recorded under the item's own type, not the display mode.
                    editDataHandler.recordUndoWithMode(getString(R.string.edit_menu_keyframe), current.getType());
                    SoundInfo soundInfo = (SoundInfo) current.getData();
                    keyframeHandler.recordSoundMixPoint(soundInfo, false);
                    refreshCurrentFrame(false);
                    dataGroupView.invalidate();
                    return;
                }
            } else if (mode == 12) {
                dragHandler.refreshCurrent(false);
                setSelectMode(12);
                return;
            } else if (mode == 7) {
                if (current != null) {
                    editDataHandler.recordUndoWithMode(getString(R.string.edit_menu_keyframe), current.getType());
                    FilterInfo filterInfo = (FilterInfo) current.getData();
                    keyframeHandler.updateEffectFilters(filterInfo.getEffectMultiple().getList(), false);
                    refreshCurrentFrame(true);
                    dataGroupView.invalidate();
                    return;
                }
            } else if (mode == 6) {
                if (current != null) {
                    editDataHandler.recordUndoWithMode(getString(R.string.edit_menu_keyframe), current.getType());
                    ExtEffectInfo info = (ExtEffectInfo) current.getData();
                    // The keyframe count is taken before recording. It tells whether the call
                    // below added a keyframe (count grew) or changed an existing one.
                    int size = info.getKeyFrames() != null ? info.getKeyFrames().size() : 0;
                    keyframeHandler.recordExtEffectKeyFrame(info, false);
                    refreshCurrentFrame(true);
                    dataGroupView.invalidate();
                    // When the adjust panel is already showing, the new values are applied to it.
                    // The panel is not reopened.
                    if (editMenuHandler.getCurrentFragment() instanceof AdjustFragment) {
                        editMenuHandler.applyEffectAdjust();
                        return;
                    }
                    // The adjust panel is only opened when a keyframe was added. A null keyframe
                    // list counts as 0.
                    if (size < (info.getKeyFrames() != null ? info.getKeyFrames().size() : 0)) {
                        editMenuHandler.showEffectAdjust();
                    }
                    return;
                }
            }
        }

    }

    public final void setPreviewSize(int width, int height) {
        videoSize.set(width, height);
    }

    @Override
    public RectF getEditRect2() {
        int mode = getFrameMode();
        if (mode == 1) {
            return dragSceneHandler.getMediaRect();
        } else if (mode == 2) {
            return editMenuHandler.getPipHandler().getPreviewRect();
        } else if (mode == 3) {
            return dragHandler.getShowRectInPreview();
        }
        // Frame modes other than 1, 2 and 3 give an empty rect.
        return new RectF();
    }

    public final void applyAspectRatio(float newRatio, float oldRatio, int oldWidth, int oldHeight, boolean mediaNotShowByRectF, boolean notifyDone) {
        // Ratios within 0.01 count as equal. For example, 1.7778 and 1.7700 trigger no re-layout.
        boolean proportionChanged = Math.abs(newRatio - oldRatio) > 0.01f;
        if (proportionChanged) {
            showLoading();
            int[] preRatioSize = new int[]{oldWidth, oldHeight};
            int viewWidth = videoView.getWidth();
            int viewHeight = videoView.getHeight();
            int[] showRectSize = new int[2];
            Rect showRect = new Rect();
            // The new show rect is fitted inside the current player view size for the new ratio.
            // Scenes and items are scaled from the old container size to this rect.
            MiscUtils.fixShowRect(newRatio, viewWidth, viewHeight, showRect);
            showRectSize[0] = showRect.width();
            showRectSize[1] = showRect.height();
            ProportionFragmentModel model = new ProportionFragmentModel();
            for (int i = 0, sceneSize = sceneList.size(); i < sceneSize; i++) {
                Scene scene = (Scene) sceneList.get(i);
                model.adjustSceneProportion(this, scene, preRatioSize, showRectSize);
            }
            Utils.applyPreviewAspectToItems(preRatioSize, showRectSize, videoSize, editDataHandler, videoView,
                    new RatioResultCallback(this, showRectSize, preRatioSize, mediaNotShowByRectF, notifyDone));
        } else if (notifyDone) {
            uiHandler.sendEmptyMessage(24);
        }
    }

    /**
     * 进入放大镜
     */
    public final void enterMagnifierMode() {
        editDataHandler.setDisplayMode(20);
        editMenuFragment.openMenu(13);
        showEditPanel();
        setMenuTitle(getString(R.string.edit_menu_magnifier));
        // Opening the magnifier with an empty list adds one magnifier right away.
        if (editDataHandler.getMagnifierList().isEmpty()) {
            editMenuHandler.addMagnifier(null);
        }
    }

    /**
     * 根据时长刷新时间轴上的各个视图，时长不足最小值时按最小值处理
     */
    public final void updateTimelineWidth(int duration) {
        int minDuration = minTimelineDuration;
        // Short projects are padded to the minimum width. For example, duration 3000 with a
        // minimum of 5000 lays out 5000. A minimum of 0 or less disables padding.
        int width = duration < minDuration && minDuration > 0 ? minDuration : duration;
        editActivityHelper.layoutTimelineViews(this, width, bottomLayout, timeline, thumbNailGroup, audioView, audioLineView,
                bottomLayout2, dataGroupView, dataTimeLineView, thumbScrollView, totalDuration);
    }

    /**
     * 添加锁
     */
    public final void showPopLock() {
        new PopLockHandler().show(this, coverView, dragMediaView, rectAdjustViewModel);
    }

    /**
     * 贴纸片段的变更
     */
    @Override
    public void onTrackDataChanged(boolean refreshTimeline, int[] duration) {
        onVideoPause();
        if (refreshTimeline) {
            int index = dataGroupView.getIndex();
            dataGroupView.update(index);
            int selectTime = getCurrentPosition();
            seekPlayer(selectTime);
        } else {
            refreshKeyframes(false);  //刷新关键帧
            thumbNailGroup.refresh();
        }

        // duration holds [begin, end] of a trim. It is applied only when begin < end. A null or
        // empty range makes the total duration be recounted.
        if (duration != null) {
            int begTimeCut = duration[0];
            int endTimeCut = duration[1];
            if (begTimeCut < endTimeCut) {
                refreshTrimRange(-1, begTimeCut, endTimeCut);
            } else {
                updateDuration();
            }
        } else {
            updateDuration(); //重新统计总时长
        }
        // In mode 1 without a timeline refresh, stickers starting at the selected scene's start
        // are stretched to the scene's end. Their keyframes are rescaled, and each caption is
        // pushed to the player in seconds.
        if (editDataHandler.getDisplayMode() == 1 && !refreshTimeline) {
            int[] sceneBound = getSceneBounds(selectedIndex);
            ArrayList<StickerInfo> list = (ArrayList<StickerInfo>) editDataHandler.getStickersAtFrom(sceneBound[0]);
            for (StickerInfo stickerInfo : list) {
                stickerInfo.setTimelineRange(stickerInfo.getTimeLineFrom(), sceneBound[1]);
                EditKeyframeHandler.scaleStickerKeyFrames(stickerInfo);
                for (CaptionLiteObject subtitle : stickerInfo.getList()) {
                    subtitle.setTimelineRange(Utils.intMillisToSeconds(stickerInfo.getStart()), Utils.intMillisToSeconds(stickerInfo.getEnd()));
                    virtualVideo.updateSubtitleObject(subtitle);
                }
            }
        }
    }

    @Override
    public void onIndexChanged(int i) {

    }

    public final void updatePreviewSize() {
        videoSize.set((videoView.getPreviewMaxWH()), 0);
        aspectRatio = BaseVirtual.getMediaObjectOutSize(sceneList, editDataHandler.getProportion(), videoSize);
    }

    /**
     * 剪切
     */
    public final void splitCurrentData() {
        int mode = editDataHandler.getDisplayMode();
        if (mode == 5) {
            editMenuHandler.showSplitError();
            if (!compactMode) {
                dataTimeLineView.invalidate();
            }
            return;
        } else if (mode == 1) {
            selectScene(thumbNailGroup.getIndex());
            if (!isSceneIndexInvalid()) {
                splitScene(selectedIndex, getString(R.string.edit_menu_split), true, false, true);
            }
        } else {
            TimeDataInfo<Object> timeDataInfo = dataGroupView.getCurrentData();
            if (timeDataInfo != null) {
                // A split within 100 ms of either edge is refused. For example, with data at
                // 1000–5000 ms, splitting at 1050 or at 4950 shows the error.
                if (timeDataInfo.getTimelineEnd() - getCurrentPosition() < 100
                        || getCurrentPosition() - timeDataInfo.getTimelineStart() < 100) {
                    showToast(getString(R.string.error_split_no));
                } else {
                    // The drag selection is cleared before splitting, so no handle stays on the
                    // item being replaced.
                    dragHandler.clearCurrent();
                    showPrompt(getString(R.string.edit_menu_split), timeDataInfo.getType());
                    // If the split fails, editing is stopped.
                    if (!timeDataInfo.split()) {
                        stopEditing();
                    }
                }
            }
        }
    }

    @Override
    public void startPlayback() {
        int currentPos = getCurrentPosition();
        // Within 100 ms of the end, playback restarts from 0 instead of ending at once.
        if (Math.abs(currentPos - totalDuration) < 100) {
            seekAndRefresh(0); //已播放到结尾时从头开始
        }
        videoView.start();
        playButton.setImageResource(R.drawable.btn_edit_pause);

        if (fullScreenMode) {
            fullPlayButton.setImageResource(R.drawable.btn_edit_pause);
        }
        playerViewModel.setPlaying(isPlaying());
    }

    public boolean hintShowing;

    /**
     * 显示提示内容
     */
    public final void showHint() {
        // While the hint is showing, further calls do nothing. The flag is set before the
        // animation starts.
        if (hintShowing) return;
        hintShowing = true;
        promptText.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_in);
        promptText.startAnimation(animation);
        // Any pending hide message is dropped first, so only one hide runs, 3000 ms after the
        // latest show.
        uiHandler.removeMessages(27);
        uiHandler.sendEmptyMessageDelayed(27, 3000);
    }

    public final void updatePreviewRatioAndSize(float proportion) {
        updatePreviewSize();
        // Proportion 0 means the size follows the first media. When that media is rotated to
        // landscape, width and height are swapped. For example, 1080×1920 becomes 1920×1080. The
        // ratio is then recomputed; adding 0.0f forces float division.
        if (proportion == 0) {
            // Requires at least one scene with at least one media object.
            MediaObject obj = (MediaObject) ((Scene) sceneList.get(0)).getAllMedia().get(0);
            if (obj.getShowAngle() != 0 && obj.checkIsLandRotate()) {
                setPreviewSize(videoSize.height, videoSize.width);
                aspectRatio = videoSize.width / (videoSize.height + 0.0f);
            }
        }
        applyPreviewAspect();
    }

    public final void enterTextStickerMode() {
        View previewContainer = this.previewContainer;
        // Does nothing until the preview and both handlers exist.
        if (previewContainer == null || editDataHandler == null || editMenuHandler == null) return;
        previewContainer.setVisibility(View.VISIBLE);
        editDataHandler.setDisplayMode(3);
        editMenuFragment = editMenuHandler.getMenuFragment();
        editMenuFragment.openMenu(3);
        showEditPanel();
        setMenuTitle(getString(R.string.text_sticker));
    }

    public boolean isDirty;

    public final void showHintDelayed() {
        isDirty = true;
        hintView.setVisibility(View.VISIBLE);
        // The hint view is hidden by hideHintRunnable 2000 ms later.
        uiHandler.postDelayed(hideHintRunnable, 2000);
    }

    @Override
    public void onRatioChanged(float proportion) {
        onVideoPause();
        float oldProportion = editDataHandler.getProportion();
        // An unchanged proportion, or an empty scene list, leaves everything as it is.
        if (proportion == oldProportion || sceneList.isEmpty()) {
            Objects.toString(sceneList);
            return;
        }
        MediaObject obj = (MediaObject) ((Scene) sceneList.get(0)).getAllMedia().get(0);
        // The value passed on is the negation of isShowByRectF on the first media.
        boolean wasShowByRectF = !obj.isShowByRectF();
        editDataHandler.setProportion(proportion);

        // The container size is read before updatePreviewRatioAndSize resizes the preview.
        // applyAspectRatio scales items from this old size.
        int oldWidth = previewContainer.getWidth();
        int oldHeight = previewContainer.getHeight();
        updatePreviewRatioAndSize(proportion);
        // No completion message is sent here. applyRatio sends one.
        applyAspectRatio(proportion, oldProportion, oldWidth, oldHeight, wasShowByRectF, false);
    }

    /**
     * 进入画中画
     */
    public final void enterPipMode() {
        previewContainer.setVisibility(View.VISIBLE);
        editDataHandler.setDisplayMode(5);
        editMenuFragment.openMenu(4);
        showEditPanel();
        setMenuTitle(getString(R.string.edit_menu_pip));
    }

    public final void setMenuTitle(String title) {
        // An empty or null title means the edit menu is closing. Export, close and template
        // buttons come back and export is re-enabled.
        if (TextUtils.isEmpty(title)) {
            exportButton.setVisibility(View.VISIBLE);
            findView(R.id.btnClose).setVisibility(View.VISIBLE);
            updateTemplateVisibility();
            exportHandler.setExportEnabled(true);
            centerlineView.setAddBitmap(true);
            return;
        }

        // Close is removed from the layout, while the export buttons become INVISIBLE and keep
        // their space.
        findView(R.id.btnClose).setVisibility(View.GONE);
        exportButton.setVisibility(View.INVISIBLE);
        exportTemplateButton.setVisibility(View.INVISIBLE);

        exportHandler.setExportEnabled(false);
        centerlineView.setAddBitmap(false);

    }

    public final void applyPreviewAspect() {
        float oldProportion = editDataHandler.getProportion();
        // Proportion 0 follows the video size. For example, 1080×1920 gives 0.5625.
        if (oldProportion == 0f) {
            previewLayout.setAspectRatio(videoSize.getWidth() * 1.0f / videoSize.getHeight());
        } else {
            previewLayout.setAspectRatio(oldProportion);
        }
    }

    /**
     * 进入马赛克
     */
    public final void enterMosaicMode() {
        editDataHandler.setDisplayMode(9);
        previewContainer.setVisibility(View.VISIBLE);
        editMenuFragment.openMenu(9);
        showEditPanel();
        setMenuTitle(getString(R.string.edit_menu_mosaic));
    }

    /**
     * 快速定位：将当前片段的开始延伸到最前（toStart）或将结束延伸到最后
     */
    public final void fastPositionCurrentData(boolean toStart) {
        TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
        if (currentData == null) {
            return;
        }
        // The undo step is recorded before the range changes.
        editDataHandler.recordUndo(currentData.getType());
        int[] range;
        if (toStart) {
            // judgmentCorrect returns [start, end, left, right]. The first two are the new
            // timeline range; the last two are the horizontal bounds of the item's rect.
            range = dataGroupView.judgmentCorrect(true, dataGroupView.getIndex(), 0, currentData.getTimelineEnd());
        } else {
            range = dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), currentData.getTimelineStart(), totalDuration);
        }
        currentData.setTimeLine(range[0], range[1]);
        // The rect's vertical span comes from the track level. For example, level 2 with
        // trackHeight 40 gives 80 to 120.
        currentData.setShowRectF(range[2], currentData.getLevel() * EditValueUtils.trackHeight, range[3],
                (currentData.getLevel() + 1) * EditValueUtils.trackHeight);
        currentData.apply(false);
        setSelectMode(currentData.getType());
        dataGroupView.invalidate();
        if (toStart) {
            // If the start is still above 0 after extending, the toast is shown. The same applies
            // at the end when it stays below totalDuration.
            if (currentData.getTimelineStart() > 0) {
                showToast(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
        } else if (currentData.getTimelineEnd() < totalDuration) {
            showToast(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
        }
        if (!compactMode) {
            dataTimeLineView.invalidate();
        }
        refreshCurrentFrame(true);
    }

    @Override
    public void refreshCurrentFrame(boolean z) {
        pauseAndRefresh(z, getCurrentPosition());
    }

    @Override
    public ViewGroup getMenuFragmentLayout() {
        // The layout is looked up once and then reused.
        if (menuFragmentLayout == null) {
            menuFragmentLayout = (LinearLayout) findViewById(R.id.ll_menu_fragment);
        }
        return menuFragmentLayout;
    }

    //设置比例
    public final void applyRatio(float newRatio) {
        Scene scene = (Scene) sceneList.get(0);
        MediaObject obj = (MediaObject) scene.getAllMedia().get(0);
        boolean wasShowByRectF = !obj.isShowByRectF();
        float oldRatio = editDataHandler.getProportion();
        // An unset ratio (0) is taken from the preview's current width and height, so the
        // comparison in applyAspectRatio has a real old value.
        if (oldRatio == 0f) {
            oldRatio = videoView.getPreviewWidth() * 1.0f / videoView.getPreviewHeight();
        }
        editDataHandler.setProportion(newRatio);
        setSelectMode(2);

        int oldWidth = previewContainer.getWidth();
        int oldHeight = previewContainer.getHeight();
        updatePreviewSize();
        if (newRatio == 0f) {
            MediaObject media = (MediaObject) ((Scene) sceneList.get(0)).getAllMedia().get(0);
            if (media.getShowAngle() != 0 && media.checkIsLandRotate()) {
                setPreviewSize(videoSize.height, videoSize.width);
                aspectRatio = videoSize.width / (videoSize.height + 0f);
            }
        }
        applyPreviewAspect();
        // The computed aspectRatio is passed, not newRatio. With newRatio 0 this compares against
        // the media's own output ratio.
        applyAspectRatio(aspectRatio, oldRatio, oldWidth, oldHeight, wasShowByRectF, true);

    }

    /**
     * 设置播放器的预览比例，未指定比例时使用媒体的输出比例
     */
    public final void applyVideoViewAspect() {
        float proportion = editDataHandler.getProportion();
        // Proportion 0 means none was chosen, so the media output ratio is used.
        if (proportion != 0.0f) {
            videoView.setPreviewAspectRatio(proportion);
            return;
        }
        videoView.setPreviewAspectRatio(aspectRatio);
    }

    /**
     * 重置当前选择的调整
     */
    public final void resetCurrentEdit() {
        int mode = editDataHandler.getDisplayMode();
        // Outside modes 1 and 8, the picture-in-picture and drag state are reset instead of a
        // scene.
        if (mode != 1 && mode != 8) {
            editMenuHandler.resetPipState();
            dragHandler.resetCurrent();
        } else {
            // An out-of-range index returns before any prompt is shown. updateMorphState is then
            // skipped.
            if (selectedIndex < 0 || selectedIndex >= sceneList.size()) {
                return;
            }
            showPrompt(getString(R.string.reset), 36);
            Scene scene = (Scene) sceneList.get(selectedIndex);
            MediaObject obj = (MediaObject) scene.getAllMedia().get(0);
            {
                int showWidth = previewContainer.getWidth();
                int showHeight = previewContainer.getHeight();
                float proportion = videoView.getPreviewAspectRatio();
                // The first media of the selected scene is refitted to the current container size
                // and preview ratio.
                RectF rect = editActivityHelper.fitMediaToRatio(obj, showWidth, showHeight, proportion, (Scene) sceneList.get(selectedIndex));
                dragMediaView.setData(rect, 0);
                // The import-morph flag is only read when the media's tag is set. The tag is cast
                // to VideoOb.
                dragMediaView.setImportMorph(obj.getTag() != null && ((VideoOb) obj.getTag()).isImportMorph());
            }
            setSelectMode(1);
            // Observers of the reset data receive the change through LiveData's postValue.
            rectAdjustViewModel.getResetData().postValue(Boolean.TRUE);
        }
        editMenuFragment.updateMorphState(false);
    }

    public final void prepareSceneMedia(Scene scene) {
        // Every media object of the scene is prepared, not only the first.
        for (MediaObject object : scene.getAllMedia()) {
            editActivityHelper.prepareMedia(object);
        }
    }
}
