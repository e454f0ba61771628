package com.pelvovik.activity;

import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.fragment.edit.magnifier.IShotFrame;
import com.pelvovik.fragment.helper.FilterKFCallback;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.fragment.theme.IThemeListener;
import com.pelvovik.handler.CaptionMenuHelper;
import com.pelvovik.handler.ClickJudgeHelper;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.WordMeasureImmediatelyHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.handler.task.BaseTask;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.OnCollageListener;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.WatermarkManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.TrackView;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.ui.magnifier.FloatSegmentView;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.vm.RectAdjustFragmentViewModel;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.dialog.LitVipDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑页面的抽象基类。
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

    public TaskViewModel taskViewModel;
    public EditActivityHelper editActivityHelper;
    public RelativeLayout rootLayout;
    public TextView timeText;
    public ImageView taskCloseView;
    public TimelineView timeline;
    public ThumbNailLineGroup thumbNailGroup;
    public ViewGroup containerView;
    public AudioView audioView;
    public ViewGroup overlayView;
    public AudioLineView audioLineView;
    public DataTimeLineView dataTimeLineView;
    public RectAdjustFragmentViewModel rectAdjustViewModel;
    public DataGroupView dataGroupView;
    public LinearLayout bottomLayout2;
    public LinearLayout bottomLayout3;
    public EditMenuHandler editMenuHandler;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler editDataHandler;
    public EditKeyframeHandler keyframeHandler;
    public EditDragHandler dragHandler;
    public ActivityResultLauncher activityLauncher;
    public ImageView menuIconView;
    public ClickJudgeHelper clickJudgeHelper;
    public WordMeasureImmediatelyHandler wordMeasureHandler;
    public ImageView actionIconView;
    public FrameLayout previewContainer;
    public ImageView leftButton;
    public ImageView indicatorView;
    public LitVipDialog vipDialog;
    public FloatSegmentView floatSegmentView;
    public RelativeLayout noviceLayout;
    public NoviceTutorialFragment tutorialFragment;
    public PreviewFrameLayout previewLayout;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    public EditDragView stickerDragView;
    public final boolean allowEditing;
    public final int editType;
    public final int initialParam;
    public final int limitB;
    public final int finalValueB;
    public final int initialWidth;
    public final int configParam;
    public boolean compactMode;
    public int dataGroupHeight;
    public UIConfiguration uiConfig;
    public ExportConfiguration exportConfig;
    public int totalDuration;
    public float aspectRatio;
    public List sceneList;
    public float lastRatio;
    public int editMode;
    public int dataLevel;
    public int effectStartTime;
    public boolean isFreezeApplied;

    public final void initEditHandlers() {
        // editMenuHandler, clickJudgeHelper and rectAdjustViewModel are used here but not created
        // here, so they must be set before this runs.
        previewContainer = (FrameLayout) Q2(R.id.linear_container);
        bottomLayout2 = (LinearLayout) Q2(R.id.ll_data_group);
        editDataHandler = new EditDataHandler(this, Q2(R.id.btn_undo), Q2(R.id.btn_reduction));
        editDataHandler.setListener(new EditDataHandler.OnEditReSetListener() {
            // After an undo or redo, the player is refreshed and then seeked. Compact mode
            // restarts from 0, any other mode keeps the current position. Any visible sticker
            // frame is hidden because its target may have changed.
            @Override
            public void reSet(String effect) {
                videoView.refresh();
                if (!compactMode) {
                    seekAndRefresh(getCurrentPosition());
                } else {
                    seekAndRefresh(0);
                }
                if (stickerDragView != null) {
                    stickerDragView.hide();
                }
                refreshTimeline(getCurrentPosition());
            }
        });
        editMenuHandler.initEditor(rectAdjustViewModel, editDataHandler, new EditMenuHandler.Editor() {
            @Override
            public VirtualVideoView getEditor() {
                return videoView;
            }

            @Override
            public int getDuration() {
                return totalDuration;
            }

            @Override
            public int getCurrentPosition() {
                return AbstractEditActivity.this.getCurrentPosition();
            }

            @Override
            public boolean isPlaying() {
                return AbstractEditActivity.this.isPlaying();
            }
        }, new OnCollageListener() {
            @Override
            public void onCollageAdd() {
            }

            @Override
            public void onCollageRemove() {
            }

            @Override
            public void onCollageChanged() {
            }
        });

        ((EditDragMediaView) Q2(R.id.drag_pip)).setDrawButton(false);
        keyframeHandler = new EditKeyframeHandler(this);

        dragHandler = new EditDragHandler(this, this, Q2(R.id.ll_input), false);
        dragHandler.setViewModel(rectAdjustViewModel);

        // Replays from the start only when isFreezeApplied is set; otherwise the measurement
        // callback does nothing.
        wordMeasureHandler = new WordMeasureImmediatelyHandler(() -> {
            if (isFreezeApplied) {
                dismiss2();
                seekAndRefresh(0);
                startPlayback();
            }
        });

        clickJudgeHelper.setup(this, this, editDataHandler);
    }

    /**
     * Runs on a background thread. isRecover is set in onBackground and read in onEnd. When it is
     * true the page closes with RESULT_CANCELED. Otherwise it stays open and the scene layout is
     * rebuilt.
     */
    public final void saveDraftAndExit() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            public boolean isRecover;

            @Override
            public void onBackground() {
                ShortVideoInfoImp copy = DraftManager.getInstance().getShortVideoInfoImp();
                // Exit type 1 rolls the draft back to its snapshot. onExit runs only if the
                // rollback succeeds. Any other exit type saves the draft and always closes the
                // page.
                if (getEditViewModel(AbstractEditActivity.this).getExitType() == 1) {
                    if (isRecover = copy.reset2Snapshot()) {
                        DraftManager.getInstance().onExit();
                    }
                } else {
                    ShortVideoInfoImp shortInfoImp = DraftManager.getInstance().getShortVideoInfoImp();
                    getEditViewModel(AbstractEditActivity.this).saveToDraft(shortInfoImp);
                    DraftManager.getInstance().onExit();
                    isRecover = true;
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();

                if (isRecover) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    updateSceneLayout(AbstractEditActivity.this);
                }
            }
        });
    }

    public final void addWatermark() {
        // The watermark is added only in the standalone app for non-members. The asset is copied
        // to disk on first use and reused after that.
        if (uiConfig.isAloneApp() && !uiConfig.isMember()) {
            String effectPath = PathUtils.getAssetPathFor("watermark.png");
            if (!FileUtils.isExist(effectPath)) {
                CoreUtils.assetRes2File(getAssets(), "watermark.png", effectPath);
            }
            // The preview aspect ratio is width over height; a container with zero height gives
            // Infinity.
            float ratio = previewContainer.getWidth() * 1f / previewContainer.getHeight();
            CollageInfo collageInfo = WatermarkManager.getInstance().getWatermark(effectPath,
                    ratio,
                    Utils.intMillisToSeconds(totalDuration), 1f);
            // The watermark is stored in the edit data before it is pushed to the VirtualVideo and
            // the player is refreshed.
            editDataHandler.setWatermark(collageInfo, false);
            DataManager.updateWatermark(virtualVideo, collageInfo);
            videoView.refresh();
            applyCollage(collageInfo);
        }
    }

    public final void showNoviceTutorial() {
        // The fragment is built once and reused.
        if (tutorialFragment == null) {
            tutorialFragment = NoviceTutorialFragment.newInstance();
            tutorialFragment.setCloseListener(() -> {
                noviceLayout.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().remove(tutorialFragment).commitAllowingStateLoss();
            });
        }
        // It is removed before being added, so repeated calls never attach a second copy.
        // commitAllowingStateLoss lets this run after the activity state has been saved.
        getSupportFragmentManager().beginTransaction().remove(tutorialFragment).add(R.id.rlNovice, tutorialFragment).show(tutorialFragment).commitAllowingStateLoss();
    }

    public final void animateSoundPanel(boolean hide) {
        // Showing when the panel is already at full height just re-applies that height without
        // animating. Hiding when it is already 0 does nothing.
        if (!hide && bottomLayout2.getLayoutParams().height == dataGroupHeight) {
            bottomLayout2.getLayoutParams().height = dataGroupHeight;
            bottomLayout2.requestLayout();
            return;
        }
        if (hide && bottomLayout2.getLayoutParams().height == 0) {
            return;
        }
        // The animation always starts from an endpoint, not from the current height. For example,
        // with dataGroupHeight 300, hiding a panel that is at 120 first jumps it to 300 and then
        // shrinks it to 0 over 200 ms.
        ValueAnimator heightAnim;
        if (hide) {
            heightAnim = ValueAnimator.ofInt(dataGroupHeight, 0);
        } else {
            heightAnim = ValueAnimator.ofInt(0, dataGroupHeight);
        }
        heightAnim.addUpdateListener(animation -> {
            bottomLayout2.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            bottomLayout2.requestLayout();
        });
        heightAnim.setDuration(200L);
        heightAnim.start();
    }

    @Override
    public FrameLayout getContainer() {
        return previewContainer;
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 until the player view exists.
        if (videoView != null) {
            return Utils.floatToMillis(videoView.getCurrentPosition());
        }
        return 0;
    }

    @Override
    public int getDuration() {
        return totalDuration;
    }

    @Override
    public RectF getEditDragViewRectF() {
        RectF rectF = stickerDragView.getShowRect();
        int previewWidth = previewLayout.getWidth();
        int previewHeight = previewLayout.getHeight();
        return new RectF(rectF.left / previewWidth, rectF.top / previewHeight,
                rectF.right / previewWidth, rectF.bottom / previewHeight);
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
        return editDataHandler;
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
    public void onSeekRequest(int startTime, int duration, int level) {
        onVideoPause();
        setEffectActive(true);
        if (startTime >= 0) {
            effectStartTime = startTime;
        }
        dataLevel = level;
        seekAndRefresh(duration);
        startPlayback();
    }

    @Override
    public void onTrackerReset() {
        if (editMenuHandler != null) {
            editMenuHandler.refreshTrackMenu();
        }
    }

    public final void trimSoundsToEnd() {
        // Any sound that ends after the boundary has its end clamped to that boundary and keeps
        // its start. Trim time and line time are set together so both stay in step. The timeline
        // is refreshed only when at least one sound changed.
        ArrayList<SoundInfo> soundList = editDataHandler.getAllSounds();
        int count = soundList.size();
        // The boundary is the second element of getSceneBounds for the last scene, so sceneList
        // must not be empty.
        int lastStartTime = getSceneBounds(sceneList.size() - 1)[1];
        boolean dirty = false;
        for (int i = 0; i < count; i++) {
            SoundInfo sound = soundList.get(i);
            if (sound.getEnd() > lastStartTime) {
                sound.setTrimTime(sound.getStart(), lastStartTime);
                sound.setLineTime(sound.getStart(), lastStartTime);
                dirty = true;
            }
        }
        if (dirty) {
            refreshTimeline(lastStartTime);
        }
    }

    public final void initTaskViews() {
        rootLayout = (RelativeLayout) Q2(R.id.rlTask);
        timeText = (TextView) Q2(R.id.taskName);
        taskCloseView = (ImageView) Q2(R.id.taskClose);
        // Closing cancels any running task, hides the bar, resets the task state to 0 and
        // refreshes the subtitle menu and text selection.
        taskCloseView.setOnClickListener(view -> {
            BaseTask currentTask = taskViewModel.getCurrentTask();
            if (currentTask != null) {
                currentTask.cancel();
            }
            rootLayout.setVisibility(View.GONE);
            if (editDataHandler != null) {
                editDataHandler.setTaskState(0);
            }
            if (editMenuFragment != null) {
                editMenuFragment.updateSubtitleButtons();
            }
            if (editMenuHandler != null) {
                editMenuHandler.clearTextSelection();
            }
        });
        taskViewModel = new ViewModelProvider(this).get(TaskViewModel.class);
        // With no current task, the task bar is hidden. The spinner shows only while the task name
        // matches the speech-recognition string. The close button shows only for tasks reporting
        // isAvailable.
        taskViewModel.getTaskChanges().observe(this, name -> {
            BaseTask currentTask = taskViewModel.getCurrentTask();
            if (currentTask == null) {
                rootLayout.setVisibility(View.GONE);
                return;
            }
            rootLayout.setVisibility(View.VISIBLE);
            timeText.setText(currentTask.getName());
            Q2(R.id.taskLoading).setVisibility(currentTask.getName().equals(getString(R.string.vemultitrack_asr_ing))
                    ? View.VISIBLE : View.GONE);
            taskCloseView.setVisibility(currentTask.isAvailable() ? View.VISIBLE : View.GONE);
        });
    }

    public final void showVipDialog() {
        // The dialog is built once and reused. Choice 1 starts activityLauncher with a null input,
        // and only when a launcher has been set.
        if (vipDialog == null) {
            vipDialog = new LitVipDialog.Builder(AbstractEditActivity.this,
                    getString(com.dalrivio.camera.R.string.vecamera_remove_watermark),
                    com.dalrivio.camera.R.drawable.vecamera_vip_watermark, getString(com.dalrivio.camera.R.string.vecamera_remove_watermark))
                    .setOnClickSelectListener(type -> {
                        vipDialog.dismiss();
                        if (type == 1 && activityLauncher != null) {
                            activityLauncher.launch(null);
                        }
                    })
                    .create();
        }
        vipDialog.show();
    }

    /**
     * 根据当前显示模式返回层级：模式 1 为 1，模式 5 为 2，其余为 3。
     */
    @Override
    public int getEditLevel() {
        int displayMode = editDataHandler.getDisplayMode();
        return displayMode == 1
                ? 1
                : (displayMode == 5
                ? 2
                : 3);
    }

    public final void disableTracking(WordBaseExt word) {
        // Keyframes are cleared only when tracking was on, so a word without tracking keeps its
        // keyframes.
        if (word.isEnableTracking()) {
            word.setEnableTracking(false);
            word.clearAllKeyFrame();
        }
    }

    public final ShortVideoInfoImp applyTemplate(TemplateInfo template) {
        exportConfig = SdkEntry.getSdkService().getExportConfig();
        uiConfig = SdkEntry.getSdkService().getUIConfig();
        aspectRatio = template.getWidth() * 1.0f / template.getHeight();
        totalDuration = Utils.floatToMillis(template.getDuration());

        ShortVideoInfoImp shortInfo = template.getShortInfoImp();
        shortInfo.setTemplate(true);
        shortInfo.setBackupRecover(true);
        // Scenes are appended; entries already in sceneList stay.
        sceneList.addAll(shortInfo.getSceneList());
        editDataHandler.loadFromShortVideoInfo(shortInfo);
        editDataHandler.setDuration(Utils.floatToMillis(template.getDuration()));
        editDataHandler.setProportion(aspectRatio);
        editDataHandler.setDuration(totalDuration);

        DraftManager.getInstance().setShortInfo(shortInfo);
        // The template info is registered with DraftManager before it is moved to the draft and
        // its data restored.
        shortInfo.moveToDraft(this);
        shortInfo.restoreData(this);
        return shortInfo;
    }

    /**
     * 在当前播放位置拆分。
     */
    public final void splitAtCurrentPosition() {
        splitScene(positionToIndex(getCurrentPosition()), getString(R.string.edit_menu_split), true, false, false);
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    public final void fastPositionData(boolean isStart) {
        // The copy is passed to calcKeyframeShift alongside the live data. When that call returns
        // null, the selection is left unchanged.
        TimeDataInfo<Object> selectedData = dataGroupView.getCurrentData();
        if (selectedData != null) {
            TimeDataInfo<Object> adjustedData = selectedData.copy();
            editDataHandler.recordAdjustUndo(selectedData.getType());

            int[] bounds = editActivityHelper.calcKeyframeShift(isStart, adjustedData, selectedData, getCurrentPosition());
            if (bounds != null) {
                bounds = dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), bounds[0], bounds[1]);
                selectedData.setTimeLine(bounds[0], bounds[1]);
                selectedData.setShowRectF(bounds[2], selectedData.getLevel() * EditValueUtils.trackHeight,
                        bounds[3], (selectedData.getLevel() + 1) * EditValueUtils.trackHeight);
                selectedData.apply(true);

                setSelectMode(selectedData.getType());
                dataGroupView.invalidate();
                // A toast warns when the moved clip no longer covers the playhead.
                if (isStart) {
                    if (selectedData.getTimelineStart() > getCurrentPosition()) {
                        b3(R.string.vemultitrack_fast_positioning_toast);
                    }
                } else if (selectedData.getTimelineEnd() < getCurrentPosition()) {
                    b3(R.string.vemultitrack_fast_positioning_toast);
                }
                dataTimeLineView.invalidate();
                setEditEnabled(true);
            }
        }
    }

    public final void initAudioViews() {
        audioView = (AudioView) Q2(R.id.audio);
        audioLineView = (AudioLineView) Q2(R.id.audioLine);
        indicatorView = (ImageView) Q2(R.id.btn_keyframe);
        containerView = (ViewGroup) Q2(R.id.xiaobtn);
        overlayView = (ViewGroup) Q2(R.id.mainSplit);
        leftButton = (ImageView) Q2(R.id.ivMainSplit);
        // The audio view is shown only in compact mode. The caption button follows
        // CaptionMenuHelper.isShowing.
        audioView.setVisibility(compactMode ? View.VISIBLE : View.GONE);
        Q2(R.id.rb_caption).setVisibility(CaptionMenuHelper.isShowing ? View.VISIBLE : View.GONE);
    }

    @Override
    public TrackView getTrackView() {
        // Returns null until editMenuHandler exists.
        return editMenuHandler != null ? editMenuHandler.getTrackView() : null;
    }

    public final void trimDataToPosition(boolean isEnd) {
        // Ranges are in timeline milliseconds. A range must stay at least 100 ms long, otherwise
        // the call returns without moving it.
        TimeDataInfo<Object> selectedData = dataGroupView.getCurrentData();
        if (selectedData != null) {
            editDataHandler.recordAdjustUndo(selectedData.getType());

            int[] bounds;
            // With isEnd, the new range runs from the current position to the existing end. The
            // position must be more than 100 ms before the end. For example, with an end of 5000,
            // any position of 4900 or later is ignored.
            if (isEnd) {
                if (getCurrentPosition() >= selectedData.getTimelineEnd() - 100) {
                    return;
                }
                bounds = dataGroupView.judgmentCorrect(true, dataGroupView.getIndex(), getCurrentPosition(), selectedData.getTimelineEnd());
            } else {
                // Without isEnd, the new range runs from the existing start to the current
                // position. The position must be at least 100 ms after the start.
                if (getCurrentPosition() < selectedData.getTimelineStart() + 100) {
                    return;
                }
                bounds = dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), selectedData.getTimelineStart(), getCurrentPosition());
            }
            // judgmentCorrect returns timeline start and end in slots 0 and 1, and the drawn left
            // and right edges in slots 2 and 3. The row spans level*trackHeight to
            // (level+1)*trackHeight; for example, level 2 with a track height of 50 gives 100 to
            // 150.
            selectedData.setTimeLine(bounds[0], bounds[1]);
            selectedData.setShowRectF(bounds[2], selectedData.getLevel() * EditValueUtils.trackHeight,
                    bounds[3], (selectedData.getLevel() + 1) * EditValueUtils.trackHeight);
            selectedData.apply(false);

            setSelectMode(selectedData.getType());
            dataGroupView.invalidate();
            // The toast appears when the adjusted clip no longer covers the playhead.
            if (isEnd) {
                if (selectedData.getTimelineStart() > getCurrentPosition()) {
                    c3(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
                }
            } else if (selectedData.getTimelineEnd() < getCurrentPosition()) {
                c3(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
            // The data timeline is redrawn only outside compact mode.
            if (!compactMode) {
                dataTimeLineView.invalidate();
            }
            setEditEnabled(true);
        }
    }

}
