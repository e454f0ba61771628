package com.pelvovik.activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.edit.magnifier.IShotFrame;
import com.pelvovik.fragment.helper.FilterKFCallback;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.fragment.theme.IThemeListener;
import com.pelvovik.handler.ClickJudgeHelper;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditExportHandler;
import com.pelvovik.handler.export.ExportParam;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.ExportSelect;
import com.pelvovik.model.IPip;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.magnifier.FloatSegmentView;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.EditHelper;
import com.pelvovik.vm.PlayerViewModel;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VideoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑页面 基类
 */
public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, IEditListener, IThemeListener, ILoading, ITrackerListener, VideoExportListener, IVideoSpeed, ILevelListener, IShotFrame, FilterKFCallback, ISelect, IGlobalCallback {

    public VirtualVideo virtualVideo;
    public VirtualVideoView videoView;
    public EditMenuFragment editMenuFragment;
    public boolean compactMode;
    public RelativeLayout noviceLayout;
    public List sceneList;
    public EditExportHandler exportHandler;
    public int currentMode, currentMode2;
    public final boolean allowEditing;
    public BaseVirtual.Size videoSize;
    public EditMenuHandler editMenuHandler;
    public LinearLayout bottomLayout2;
    public LinearLayout bottomLayout3;
    public LinearLayout extraLayout;
    public CenterlineView centerlineView;
    public AudioView audioView;
    public DataGroupView dataGroupView;
    public ImageView previewImage;
    public long lastSelectTime;
    public PreviewFrameLayout previewLayout;
    public final int editMode;
    public DataTimeLineView dataTimeLineView;
    public ImageView collapseIcon;
    public ViewGroup expandContainer;
    public int expandState;
    public AudioLineView audioLineView;
    public ThumbNailLineGroup thumbNailGroup;
    public int selectedIndex;
    public ViewGroup containerView;
    public boolean playbackLocked;
    public FloatSegmentView floatSegmentView;
    public EditDataHandler editDataHandler;
    public EditDragHandler dragHandler;
    public PlayerViewModel playerViewModel;
    public ImageView leftButton;
    public ImageView modeIcon;
    public boolean isLocked;
    public LoadingDialog loadingDialog;
    public ClickJudgeHelper clickJudgeHelper;
    public int dataGroupHeight;
    public int dataLevel;
    public boolean isExampleExport;
    public ExportSelect exportSelect;
    public ImageView indicatorView;
    public ExportHandler exportHandler2;
    public ImageView resetButton;
    public boolean isButtonEnabled;
    public boolean isFreezeApplied;
    public EditActivityHelper editActivityHelper;
    public TextView exportButton;
    public ExportParam exportParam;
    public boolean isDirty;
    public Handler uiHandler;
    public View hintView;
    public final BroadcastReceiver broadcastReceiver;
    public final Runnable hideHintRunnable;


    public final int initialParam;
    public ExportConfiguration exportConfig;

    public boolean isEffectActive;
    public int effectStartTime;

    @Override
    public void dismiss2() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // The dialog is only dismissed while the activity is not finishing. The reference and
            // the shared loading dialog are always cleared.
            if (!this.isFinishing()) {
                loadingDialog.dismiss();
            }
        }
        loadingDialog = null;
        SysAlertDialog.cancelLoadingDialog();
    }

    @Override
    public void onKeyFrameChanged() {
        final int mode = editDataHandler.getDisplayMode();
        // Mode 1 records a keyframe undo step. Mode 5 disables picture-in-picture selection when
        // the current data item has a collage.
        if (mode == 1) {
            editDataHandler.recordUndoWithMode(getString(R.string.edit_menu_keyframe), 1);
            refreshKeyframe(false, true);

        } else if (mode == 5) {
            TimeDataInfo info = dataGroupView.getCurrentData();
            if (editDataHandler.getCollageAt(info.getIndex()) != null) {
                editMenuHandler.disablePipSelect();
            }
        }
    }


    /**
     * 场景切换效果
     */
    @Override
    public void applyTransitions(ArrayList transitionList) {
        onVideoPause();
        dataLevel = 0;
        // With more than one transition, the list is applied scene by scene, and extra entries
        // beyond sceneList are ignored. With a single transition, only the current scene is
        // changed. The list must not be empty, or get(0) throws.
        if (transitionList.size() > 1) {
            float time = 0f;
            for (int i = 0; i < transitionList.size() && i < sceneList.size(); i++) {
                Transition transition = (Transition) transitionList.get(i);
                Scene scene = (Scene) sceneList.get(i);
                // Clamps each transition so it never takes more than a scene can give. The first
                // scene allows half its length. Every later scene allows its length minus the time
                // the previous transition already uses at its start. For example, with scenes of
                // 4s and 3s and 2.5s transitions, the first clamps to 2s and then to 1.5s (half of
                // the next scene), and the second clamps to 3 - 1.5 = 1.5s. A previous result of
                // exactly 0 is treated like the first scene.
                float max = time == 0 ? scene.getDuration() / 2f : (scene.getDuration() - time);
                time = Math.min(max, transition.getDuration());
                // Also keeps the transition within half of the following scene, so that scene
                // still has room for its own transition.
                if (i + 1 < sceneList.size()) {//下一个
                    Scene scene2 = (Scene) sceneList.get(i + 1);
                    time = Math.min(time, scene2.getDuration() / 2f);
                }

                transition.setDuration(time);
                scene.setTransition((Transition) transitionList.get(i));
                virtualVideo.updateScene(scene);
                // dataLevel is only taken from the transition of the scene at currentMode. If no
                // scene matches, it stays 0 and the 1500 ms floor applies.
                if (i == currentMode) {
                    dataLevel = Utils.floatToMillis(transition.getDuration());
                }
            }
        } else {
            Transition transition = (Transition) transitionList.get(0);
            // An out-of-range currentMode falls back to the selected index and clears the last
            // selection time before the scene lookup.
            if (currentMode < 0 || currentMode >= sceneList.size()) {
                lastSelectTime = 0L;
                currentMode = getSelectedIndex();
            }
            Scene scene = (Scene) sceneList.get(currentMode);
            transition.setDuration(Math.min(transition.getDuration(), scene.getDuration() / 2f));
            scene.setTransition((Transition) transitionList.get(0));
            virtualVideo.updateScene(scene);
            dataLevel = Utils.floatToMillis(transition.getDuration());
        }
        // Builds a preview window around the cut. It is twice the transition length, with a floor
        // of 1500 ms. From here on dataLevel holds the window end, no longer a length.
        dataLevel = Math.max(1500, dataLevel * 2);
        // Centres the window on the value at index 1 of getSceneBounds(currentMode) and pads 50 ms
        // on each side. For example, a 1000 ms transition with that value at 10000 gives a start
        // of 8950 and an end of 11050.
        int index = getSceneBounds(currentMode)[1];
        index = index - dataLevel / 2;
        dataLevel += index + 50;
        isEffectActive = true;
        effectStartTime = index - 50;
        setEffectActive(true);
        seekAndRefresh(effectStartTime);
        startPlayback();
    }

    public final boolean isTimelineClick(float x, float y, boolean mode) {
        return clickJudgeHelper.judgeDoodle(x, y, mode);
    }

    public final void setLeftButtonEnabled(boolean enabled) {
        // The button only changes while isButtonEnabled is set.
        if (leftButton != null && isButtonEnabled) {
            leftButton.setEnabled(enabled);
        }
    }

    public final void recordUndo(String text, int mode) {
        editDataHandler.recordUndoWithMode(text, mode);
    }

    public final boolean isPreviewClick(float x, float y, boolean mode) {
        return clickJudgeHelper.judgeMosaic(x, y, mode);
    }

    public final void updateToolbarVisibility(boolean visible) {
        modeIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        indicatorView.setVisibility(visible ? View.VISIBLE : View.GONE);
        final int mode = editDataHandler.getDisplayMode();
        // Outside display modes 1 and 5, the reset button is always hidden and the preview image
        // always shown, whatever visible says.
        if (mode != 1 && mode != 5) {
            resetButton.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
            return;
        }
        resetButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        previewImage.setVisibility(!visible ? View.VISIBLE : View.GONE);
    }

    public final void hideHintView() {
        // The dirty flag makes repeat calls free. Removing the pending runnable stops a later hide
        // from firing after a new hint is shown.
        if (isDirty) {
            isDirty = false;
            uiHandler.removeCallbacks(hideHintRunnable);
            if (hintView.getVisibility() != View.GONE) {
                hintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 锁定播放
     */
    @Override
    public boolean isPlaybackLocked() {
        return playbackLocked;
    }

    public final boolean selectSceneAt(float x, float y, boolean mode) {
        if (editDataHandler.getDisplayMode() == 5 || editDataHandler.getDisplayMode() == 1) {
            // A collage hit takes priority over scene selection. Both are only tried in display
            // modes 1 and 5.
            if (clickJudgeHelper.judgeCollage(x, y, mode)) {
                return true;
            }
            for (int i = 0; i < sceneList.size(); i++) {
                Scene scene = (Scene) sceneList.get(i);
                // Only the first media of each scene is tested, and only while it spans the
                // current position. The first scene that matches wins.
                if (((MediaObject) scene.getAllMedia().get(0)).getTimelineFrom() <= getCurrentPosition() && ((MediaObject) scene.getAllMedia().get(0)).getTimelineTo() >= getCurrentPosition()) {
                    RectF rectF = ((MediaObject) scene.getAllMedia().get(0)).getShowRectF();
                    // The tap is normalised to 0..1 of the preview size, then rotated by the
                    // negative media angle around the rect centre. This lets the hit test run
                    // against the unrotated show rect.
                    Matrix matrix = new Matrix();//旋转中心
                    matrix.setRotate(-((MediaObject) scene.getAllMedia().get(0)).getAngle(), rectF.centerX(), rectF.centerY());
                    float[] dst = new float[2];
                    matrix.mapPoints(dst, new float[]{
                            x / previewLayout.getWidth(), y / previewLayout.getHeight()
                    });
                    if (rectF.contains(dst[0], dst[1])) {
                        if (mode) {
                            onClickMenu(findView(R.id.rb_edit));
                        }

                        onVideoPause();

                        selectScene(i);
                        editMenuHandler.setPipLayer(-1);
                        dataGroupView.setIndex(-1);
                        dataTimeLineView.setIndex(-1);
                        // Records when the scene was selected, so later handling can tell this
                        // selection apart from older ones.
                        lastSelectTime = SystemClock.uptimeMillis();//记录时间
                        selectEditMenu(false);
                        thumbNailGroup.setIndex(selectedIndex);
                        findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                        if (!compactMode) {
                            // Seek buttons are left alone when an ending media exists and the last
                            // scene is selected.
                            if (editDataHandler.getEndingMedia() == null || selectedIndex < sceneList.size() - 1) {
                                updateSeekButtons();
                            }
                            animateSoundPanel(true);
                            centerlineView.setMode(false);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final void buildPreviewVideo(final float f, boolean updateThumbnail) {
        // Without a video view nothing can be built, so only the loading dialog is closed.
        if (videoView == null) {
            dismiss2();
            return;
        }
        videoView.setBackgroundColor(Color.BLACK);
        applyPreviewRatio();
        // Both the view and the virtual video are reset on the UI thread before the build runs in
        // the background. onEnd runs after the build, even if it fails with InvalidStateException.
        videoView.reset();
        virtualVideo.reset();
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            @Override
            public void onBackground() {
                try {
                    prepareVirtualVideo(AbstractEditActivity.this, getVirtualVideo(AbstractEditActivity.this), false, updateThumbnail);
                    getVirtualVideo(AbstractEditActivity.this).build(getVideoView(AbstractEditActivity.this), f);
                } catch (InvalidStateException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                setTransitionActive(AbstractEditActivity.this, false);
                getExportButton(AbstractEditActivity.this).setEnabled(false);
            }
        });
    }

    public final void startExport() {
        // An example export only saves all drafts. It re-enables the export button because no
        // export is started here.
        if (isExampleExport) {
            exportSelect = ExportSelect.EXAMPLE_EXPORT;
            DraftManager.getInstance().onSaveDraftAll();

            exportButton.setEnabled(true);
            return;
        }
        exportSelect = ExportSelect.DEFAULT_EXPORT;
        // With a custom export guide, the activity listens for the local "msg_export" broadcast
        // and hands the click to the SDK entry handler.
        if (exportConfig.isUseCustomExportGuide()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("msg_export"));
            SdkEntryHandler.getInstance().onExportClick(this);
            exportButton.setEnabled(true);
        } else {
            VideoConfig config = exportHandler.createVideoConfig();
            // 设置导出视频分辨率 比例
            if (config.getAspectRatio() == 0) {
                //minSide 最小边 比如 1280 720 则minSide 720  videoWidth/videoHeight 宽高比
                config.setAspectRatio(exportHandler.getInfo().getMinSide(), videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight());
            }
            startExportVideo(exportConfig.isWatermark(), config, false);
        }
    }

    @Override
    public void registerPositionListener(PreviewPositionListener previewPositionListener) {
        if (playerViewModel != null) {
            playerViewModel.addListener(previewPositionListener);
        }
    }

    public final boolean isEditableClick(float x, float y, boolean mode) {
        return clickJudgeHelper.judgeAll(x, y, mode);
    }


    public final void loadVideo(boolean z, float f) {
        // Both loading paths do nothing until isFreezeApplied is set.
        if (!isFreezeApplied) {
            return;
        }
        isLocked = false;
        if (null == virtualVideo)
            virtualVideo = new VirtualVideo();

        LogUtil.i(TAG, "loadVideo: " + z + " " + f);
        // true reloads preview data into the existing virtual video and updates its music without
        // a rebuild. false rebuilds the whole preview at position f.
        if (z) {
            onVideoPause();
            DataManager.loadPreview(virtualVideo, editDataHandler, 2, false);
            virtualVideo.updateMusic(videoView);
            dismiss2();
        } else {
            buildPreviewVideo(f, false);
        }
    }


    public final void setExportPanelVisible(boolean z) {
        if (z) {
            findView(R.id.setting_bg).setVisibility(View.VISIBLE);
            findView(R.id.setting_bg).setEnabled(false);
            findView(R.id.btnExport).setVisibility(View.GONE);
            findView(R.id.btn_export_template).setVisibility(View.GONE);
            findView(R.id.btn_size).setVisibility(View.GONE);
            findView(R.id.btnClose).setVisibility(View.GONE);
        } else {
            findView(R.id.setting_bg).setVisibility(View.GONE);
            findView(R.id.setting_bg).setEnabled(true);
            findView(R.id.btnExport).setVisibility(View.VISIBLE);
            updateTemplateVisibility();
            findView(R.id.btn_size).setVisibility(exportConfig.isExportDialog() ? View.VISIBLE : View.GONE);
            findView(R.id.btnClose).setVisibility(View.VISIBLE);
        }
    }

    public final void startPreview() {
        if (!isFreezeApplied) {
            return;
        }
        isLocked = false;
        if (null == virtualVideo)
            virtualVideo = new VirtualVideo();

        buildPreviewVideo(0, true);
    }

    @Override
    public void showLoading() {
        showDialog(getString(com.dalrivio.common.R.string.isloading));
    }


    public final void showTimelinePanel() {
        setOverlayVisibility(View.GONE);
        containerView.setVisibility(View.VISIBLE);
        if (null != expandContainer) {
            // expandState holds a View visibility constant and is applied to the container as is.
            expandContainer.setVisibility(expandState);
        }

        // The icon shows collapse when expanded and expand otherwise.
        if (null == collapseIcon) return;
        if (expandState == View.VISIBLE)
            collapseIcon.setImageResource(R.drawable.vemultitrack_collaps);
        else
            collapseIcon.setImageResource(R.drawable.vemultitrack_expand);
    }

    @Override
    public IPip getPip() {
        return (IPip) getSelectedData(true);

    }


    public final void startExportWithParams() {

        exportHandler2.startExport(exportParam.source, exportParam.output, exportParam.config, exportParam.listener);

    }


    public final void handleTemplateIntent(Intent intent) {


        if (TemplateEntry.isEdit(intent)) {
            AnalyzerManager.getInstance().init(this);
            onTemplateReady(true);
        } else {
            DraftManager.getInstance().onExit();
            TemplateEntry.onTemplateResult(this);
        }
    }

    public final void togglePlayback() {
        if (this.isPlaying()) {
            this.onVideoPause();
        } else {
            this.startPlayback();
        }
    }

    @Override
    public void unregisterPositionListener(PreviewPositionListener previewPositionListener) {
        if (playerViewModel != null) {
            playerViewModel.removeListener(previewPositionListener);
        }
    }

    @Override
    public void selectDataById(int id) {
        if (compactMode) {
            dataGroupView.setSelectId(id);
            if (editDataHandler.getDisplayMode() == 5
                    && dataGroupView.getCurrentData() != null) {
                editMenuHandler.setPipLayer(dataGroupView.getCurrentData().getIndex());
            }

            // Only positive ids open the timeline panel.
            if (id > 0) {
                showTimelinePanel();
            }
        } else {
            animateSoundPanel(false);
            if (id > 0) {
                showTimelinePanel();
            }
            if (!compactMode) {
                centerlineView.setMode(true);
            }
            int index = -1;
            final ArrayList timeData = editDataHandler.getTimeDataByMode();
            if (timeData != null) {
                for (int i = 0; i < timeData.size(); ++i) {
                    if (id == ((TimeDataInfo) timeData.get(i)).getId()) {
                        index = i;
                        break;
                    }
                }
            }
            // An id not found in the current mode's time data clears the selection. The panel is
            // hidden when not compact, or only the second bottom layout when compact.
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
            } else {
                final TimeDataInfo info = (TimeDataInfo) timeData.get(index);
                final int type = info.getType();
                dataGroupView.start(editDataHandler, info);
                dataGroupView.setSelectId(id);
                dataTimeLineView.setId(id);
                // These data types work without the timeline panel, so it is hidden once they are
                // selected.
                if (((type == 7 || type == 35) && !compactMode) || type == 12) {
                    hideTimelinePanel();
                } else if (type == 16) {
                    hideTimelinePanel();
                }
            }
        }
    }


    public final void hideTimelinePanel() {
        // Collapses only a visible panel, so repeat calls do not touch the menu panel.
        if (containerView.getVisibility() == View.VISIBLE) {
            containerView.setVisibility(View.GONE);
            if (collapseIcon != null) {
                collapseMenuPanel();
            }
        }
    }

    @Override
    public void handleAdjustAction() {
        final int editMode = getAdjustMode();
        if (editMode == 1) {
            getParamHandler().recordUndo(getString(R.string.prompt_adjust_show));
        } else if (editMode == 2) {
            getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust), 5);
        } else if (editMode == 3) {
            dragHandler.beginEditUndo();
        }
    }

    public final void setControlVisible(boolean isVisible) {
        findView(R.id.ll_control).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        final int mode = editDataHandler.getDisplayMode();
        if (mode != 1
                && mode != 3
                && mode != 5) {
            updateToolbarVisibility(false);
        }
    }

    public final void addSoundFromObject(MediaObject mediaObject, int left, int top) {

        SoundInfo soundInfo = editActivityHelper.createSoundInfo(mediaObject, left, top);
        editDataHandler.addMusic(soundInfo);
        // In mode 1 outside compact mode, adding a sound switches to the music menu and mode 4,
        // then selects the new sound.
        if (editDataHandler.getDisplayMode() == 1 && !compactMode) {
            editMenuFragment.openMenu(2);
            editDataHandler.setDisplayMode(4);
            selectDataById(soundInfo.getId());
        }
    }

    public final void refreshMediaTag(boolean isRefresh, int[] points) {
        if (isRefresh) {
            Scene scene = getCurrentScene();
            MediaObject mediaObject = editActivityHelper.resetShowRect(scene, points);

            thumbNailGroup.refresh();
            // Media without a VideoOb tag is treated as not morph-imported.
            editMenuFragment.updateMorphState(((VideoOb) mediaObject.getTag()) == null ? false : ((VideoOb) mediaObject.getTag()).isImportMorph());
        }
    }

    @Override
    public ImageView getGraffitiView() {
        return (ImageView) findView(R.id.iv_graffiti);
    }


    public final void generateSceneThumbnail(float currentTime, Scene scene) {
        ThreadPoolUtils.executeEx(() -> {
            float aspectRatio = ((MediaObject) scene.getAllMedia().get(0)).getWidth() * 1.0f / ((MediaObject) scene.getAllMedia().get(0)).getHeight();
            // A non-positive media ratio falls back to the preview video ratio. The path is posted
            // to the UI handler as message 25, because this runs on a pool thread.
            if (aspectRatio <= 0) {
                aspectRatio = videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight();
            }
            String path = EditHelper.createSceneThumbnail(AbstractEditActivity.this, aspectRatio, scene, currentTime);
            uiHandler.obtainMessage(25, path).sendToTarget();
        });
    }


    public final void layoutThemeItems() {
        findView(R.id.rb_theme).measure(0, 0);
        int itemWidth = findView(R.id.rb_theme).getMeasuredWidth();
        int width = CoreUtils.getMetrics(this).widthPixels;
        int len = 13;

        // Spreads 13 theme items evenly across the screen width using integer division. For
        // example, a width of 1080 with 72 px items gives (1080 - 936) / 14 = 10. The result is
        // never less than 4dp before calculateGridGap adjusts it.
        int margin = (width - itemWidth * len) / (len + 1);
        margin = Math.max(CoreUtils.dip2px(this, 4), margin);
        margin = Utils.calculateGridGap(len, itemWidth, 0, margin);


        ViewGroup viewGroup = (ViewGroup) findView(R.id.rb_theme).getParent();
        if (viewGroup != null && viewGroup.getChildCount() > 0) {
            View child = viewGroup.getChildAt(0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            // The first child gets no left margin. Only the gaps between items are set.
            params.setMargins(0, 0, 0, 0);
            child.setLayoutParams(params);
            for (int i = 1, z = viewGroup.getChildCount(); i < z; i++) {
                child = viewGroup.getChildAt(i);

                params = (LinearLayout.LayoutParams) child.getLayoutParams();
                params.setMargins(margin, 0, 0, 0);
                child.setLayoutParams(params);
            }
        }

    }

    public final void refreshTimeline(boolean isInit) {
        dataTimeLineView.invalidate();
        thumbNailGroup.invalidate();
        audioView.invalidate();
        // The data group is restarted only on init or while the second bottom layout is showing.
        if (isInit || bottomLayout2.getVisibility() == View.VISIBLE) {
            dataGroupView.start(editDataHandler, null);
        }
    }


}
