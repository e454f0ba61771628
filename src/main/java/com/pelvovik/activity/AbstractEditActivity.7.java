package com.pelvovik.activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.edit.magnifier.IShotFrame;
import com.pelvovik.fragment.helper.FilterKFCallback;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.fragment.theme.IThemeListener;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.WordMeasureImmediatelyHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditDragSceneHandler;
import com.pelvovik.handler.edit.EditExportHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.handler.export.ExportParam;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.GlideCacheUtil;
import com.pelvovik.utils.RestoreShortVideoHelper;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.utils.helper.MorphHelper;
import com.pelvovik.vm.EditActivityViewModel;
import com.pelvovik.vm.RectAdjustFragmentViewModel;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.dalrivio.camera.dialog.LitVipDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, IEditListener, IThemeListener, ILoading, ITrackerListener, VideoExportListener, IVideoSpeed, ILevelListener, IShotFrame, FilterKFCallback, ISelect, IGlobalCallback {
    public EditActivityHelper editActivityHelper;
    public EditActivityViewModel editViewModel;
    public ThumbHorizontalScrollView thumbScrollView;
    public TemplateInfo templateInfo;
    public LoadingDialog loadingDialog;
    public ThumbNailLineGroup thumbNailGroup;
    public ViewGroup expandContainer;
    public ImageView collapseIcon;
    public RectAdjustFragmentViewModel rectAdjustViewModel;
    public LinearLayout leftLayout;
    public LinearLayout bottomLayout;
    public EditMenuHandler editMenuHandler;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler editDataHandler;
    public EditKeyframeHandler keyframeHandler;
    public EditDragHandler dragHandler;
    public EditDragSceneHandler dragSceneHandler;
    public EditExportHandler exportHandler;
    public WordMeasureImmediatelyHandler wordMeasureHandler;
    public FrameLayout previewContainer;
    public EditDragMediaView dragMediaView;
    public ExportParam exportParam;
    public DragBorderLineView dragBorderLineView;
    public LitVipDialog vipDialog;
    public TextView exportButton;
    public ImageView full_play;
    public TextView full_currentTime;
    public TextView full_totalTime;
    public ExtSeekBar2 full_seekBar;
    public long lastSelectTime;
    public int selectedIndex;
    public RelativeLayout full_layout;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    public EditDragView stickerDragView;
    public FaceView faceView;
    public final boolean allowEditing;
    public final int editableDuration;
    public final int minOneShotDuration;
    public final int previewMode;
    public boolean isScrolling;
    public boolean hasIntentMusic;
    public int editMode;
    public UIConfiguration uiConfig;
    public ExportConfiguration exportConfig;
    public List sceneList;
    public boolean isDrafting;
    public boolean isMenuAnimating;
    public boolean fromTemplate;
    public int pendingIndex;
    public boolean isExampleImport;
    public int dataGroupHeight;
    public final BroadcastReceiver broadcastReceiver;
    public boolean noTemplateWords;
    public Handler uiHandler;
    public boolean isMenuShown;
    public boolean wordsMeasured;

    @Override
    public boolean isLockAngle() {
        // Edit mode 1 defers to the media drag view and mode 2 to the pip handler; any other mode
        // never locks.
        int menuIndex = getEditMode();
        if (menuIndex == 1) {
            return dragMediaView.isLockAngle();
        }
        if (menuIndex == 2) {
            return editMenuHandler.getPipHandler().getPipFlag();
        }
        return false;
    }

    /**
     * 权限申请
     */
    @Override
    public ArrayList getRequestedPermissions() {
        //API >= 34 且 targetSdk >= 34 时不申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && CoreUtils.getAppTargetApi() >= 34) {
            return new ArrayList<>();
        } else {
            return super.getRequestedPermissions();
        }
    }

    /**
     * Converts each scene's float duration with Utils.floatToMillis and sums the results as an
     * int; an empty scene list gives 0.
     */
    public final int getTotalDuration() {
        int sum = 0;
        for (int i = 0, size = sceneList.size(); i < size; i++) {
            Scene scene = (Scene) sceneList.get(i);
            sum += Utils.floatToMillis(scene.getDuration());
        }
        return sum;
    }

    public final void restartPlayback() {
        // Always seeks to the start; playback restarts only when theme data is set.
        seekAndRefresh(0);
        if (editDataHandler.getThemeData() != null) {
            startPlayback();
        }
    }

    public final void refreshSelectedTimeData(TimeDataInfo timeDataInfo) {
        // A null selection hides the panel even while a menu is open, because this check comes
        // before the menu check.
        if (timeDataInfo == null) {
            hideTimelinePanel();
            return;
        }
        if (isMenuShown) {         //菜单打开 禁止点击
            return;
        }
        // Type 16 data never shows the timeline panel.
        if (timeDataInfo.getType() == 16) {
            hideTimelinePanel();
            return;
        }
        showTimelinePanel();
        // The trim buttons are positioned from the timeline's current scroll progress.
        updateTrimButtons(thumbScrollView.getProgress(), timeDataInfo);
    }

    @Override
    public void onEditReady() {
    }

    public final int[] getSceneBounds(int sceneIndex) {
        return editActivityHelper.getSceneTimeRange(sceneIndex, sceneList);
    }

    public final void stopEditing() {
        // Leaving an edit records an undo checkpoint.
        editDataHandler.checkpointUndo();
    }

    @Override
    public void onInitialize() {
        init();
    }

    public final void hideExpandContainer() {
        expandContainer.setVisibility(View.GONE);
        // The collapse icon may be absent from the layout; only the container is then hidden.
        ImageView view = collapseIcon;
        if (view != null) {
            view.setImageResource(R.drawable.vemultitrack_expand);
        }
    }

    /**
     * Opens the menu chosen by pendingIndex. The SDK's minimum media limit is zeroed first, for
     * every index.
     */
    public final void openPendingMenu() {
        SdkEntry.getSdkService().getUIConfig().setMediaLimitMin(0);
        int index = this.pendingIndex;
        // Index 15 shows the template menu and posts message 36 after 300 ms. Every other index
        // except 5 and 1 hides the horizontal menu strip and main menu before the fragment is
        // fetched.
        if (index == 15) {
            editMenuHandler.showTemplateMenu(true);
            uiHandler.sendEmptyMessageDelayed(36, 300L);
        } else {
            if (index != 5 && index != 1) {
                findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                editMenuHandler.hideMainMenu(true);
            }
            editMenuFragment = editMenuHandler.getMenuFragment();
        }
        // If no menu fragment is available, this returns before pendingIndex is cleared, so the
        // same pending request is still there on the next call.
        if (editMenuFragment == null) {
            toString();
            return;
        }
        lastSelectTime = 0L;
        int pending = this.pendingIndex;
        if (pending == 1) {
            onTransition(0);
        } else if (pending == 2) {
            openTransitionMenu();
        } else if (pending == 3) {
            selectEditMenu(true);
            editMenuHandler.setMenuTab(R.id.btn_speed);
        } else if (pending == 4) {
            openAudioMenu();
            editMenuHandler.setMenuTab(R.id.btn_audio);
        } else if (pending == 5) {
            openCoverMenu();
        } else if (pending == 6) {
            enterTextStickerMode();
        } else if (pending == 7) {
            enterTextStickerMode();
        } else if (pending == 8) {
            openTransitionMenu();
        } else if (pending == 9) {
            selectEffectMenu();
        } else if (pending == 10) {
            previewContainer.setVisibility(View.VISIBLE);
            editDataHandler.setDisplayMode(5);
            editMenuFragment.openMenu(4);
            showEditPanel();
            setMenuTitle(getString(R.string.edit_menu_pip));
        } else if (pending == 11) {
            openStickerImageMenu();
        } else if (pending == 12) {
            selectEditMenu(true);
        } else if (pending == 13) {
            enterMosaicMode();
        } else if (pending == 14) {
            openCanvasMenu();
        } else if (pending == 16) {
            editDataHandler.setDisplayMode(18);
            editMenuHandler.showThemeMenu();
            setMenuTitle(getString(R.string.edit_menu_theme));
        } else if (pending == 17) {
            selectEditMenu(true);
            editMenuHandler.setMenuTab(R.id.btn_voice_change);
        } else if (pending == 19) {
            selectEditMenu(true);
            editMenuHandler.setMenuTab(R.id.btn_shake);
        } else if (pending == 18) {
            enterTextStickerMode();
            editMenuHandler.selectWatermark();
        }
        // Reset only after a successful dispatch, so each pending request opens its menu once.
        // Index 15 and unlisted values fall through the chain untouched.
        this.pendingIndex = 0;
    }

    @Override
    public LoadingDialog showDialogWithListener(String msg, LoadingDialog.OnLoadingListener loadingListener) {
        // The dialog is built once, so the listener passed on later calls is ignored. The message
        // is still applied on every call.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false) // 设置是否可以通过点击Back键取消
                    .setCanceledOnTouchOutside(false) // 设置在点击Dialog外是否取消Dialog进度条
                    .setListener(loadingListener)
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            try {
                loadingDialog.show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        loadingDialog.setProgress(msg);
        return loadingDialog;
    }

    public final void hideMenuFragment() {
        // The visibility check and the isMenuAnimating flag stop a second slide-out from starting
        // while one is running. The flag is cleared only in onAnimationEnd, after the fragment is
        // hidden.
        if (findView(R.id.ll_menu_fragment).getVisibility() != View.GONE && !isMenuAnimating) {
            setEffectActive(false);
            isMenuAnimating = true;
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
            findView(R.id.ll_menu_fragment).startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    AbstractEditActivity.menuHandlerOf(AbstractEditActivity.this).hideFragment();
                    AbstractEditActivity.setMenuAnimating(AbstractEditActivity.this, false);
                    GlideCacheUtil.getInstance().clearCache(AbstractEditActivity.this);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    /**
     * With auto-draft on, the draft is saved behind a loading dialog. Otherwise the drafting flag
     * is set and the draft is saved before exiting.
     */
    public final void saveDraftIfNeeded() {
        if (SdkEntry.getSdkService().getUIConfig().isAutoDraft()) {
            saveDraftWithLoading();
        } else {
            isDrafting = true;
            saveDraftAndExit();
        }
    }

    @Override
    public void onThemeEnd() {
        showLoading();

        thumbNailGroup.setSceneList(sceneList);
        RestoreShortVideoHelper helper = new RestoreShortVideoHelper();
        helper.restoreProject(this, virtualVideo, videoView, editDataHandler.getPipList(), sceneList, videoView.getPreviewWidth(), videoView.getPreviewHeight(),
                previewContainer.getWidth(), previewContainer.getHeight(), false);
        //判断是否有模板文字
        noTemplateWords = true;
        // Any single template word clears the flag; an empty word list leaves it true.
        for (WordInfoExt info : (ArrayList<WordInfoExt>) editDataHandler.getWords()) {
            if (info.isTemplate()) {
                noTemplateWords = false;
                break;
            }
        }
        // Cleared before measuring. It becomes true here only when measureWords reports nothing to
        // wait for; otherwise the loading dialog stays up.
        wordsMeasured = false;

        pauseAndRefresh(true, 0);
        if (wordMeasureHandler.measureWords(editDataHandler.getWords())) {
            showLoading();
        } else {
            wordsMeasured = true;
        }
        // Removing before sending leaves at most one message 28 queued, however often the theme
        // ends.
        uiHandler.removeMessages(28);
        uiHandler.sendEmptyMessage(28);
    }

    /**
     * Builds the project from a template, a saved draft or intent extras. Returns null when the
     * draft id is missing from DraftManager (the activity is then finished) and also on the plain
     * intent path, where no draft object is created.
     */
    public final ShortVideoInfoImp loadShortVideoInfo() {
        if (fromTemplate) {
            return createFromTemplate(templateInfo);
        }
        int intExtra = getIntent().getIntExtra("intent_extra_short_id", -1);
        ShortVideoInfoImp imp = null;
        if (intExtra != -1) {
            imp = DraftManager.getInstance().queryOne(intExtra);
            if (imp == null) {
                finish();
                return null;
            }
            imp.restoreData(this);
        }
        if (imp != null) {
            // Scenes passed in the intent take priority over the scenes stored in the draft.
            ArrayList parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("intent_extra_scene");
            if (parcelableArrayListExtra != null) {
                sceneList = parcelableArrayListExtra;
            } else {
                // Cleared and refilled rather than reassigned, so the existing list instance is
                // kept; sceneList must already be non-null here.
                sceneList.clear();
                sceneList.addAll(imp.getSceneList());
            }
            editDataHandler.setShortVideoInfo(imp);
            exportConfig = imp.getExportConfiguration();
            // A draft keeps its own configurations only when both are present. If either is
            // missing, both are replaced by the SDK-wide ones and written back into the draft.
            if ((uiConfig = imp.getUIConfiguration()) != null && exportConfig != null) {
                return imp;
            }
            exportConfig = SdkEntry.getSdkService().getExportConfig();
            imp.setUIConfiguration(uiConfig = SdkEntry.getSdkService().getUIConfig());
            imp.setExportConfiguration(exportConfig);
            return imp;
        }
        if (getIntent().getBooleanExtra("typesetting", false)) {
            sceneList = getIntent().getParcelableArrayListExtra("intent_extra_scene");
            ArrayList collections = getIntent().getParcelableArrayListExtra("intent_extra_collections");
            editDataHandler.getPipList().addAll(collections);
            editDataHandler.setCollages(collections);
            ArrayList effects = getIntent().getParcelableArrayListExtra("intent_extra__effect");
            if (effects != null && !effects.isEmpty()) {
                editViewModel.restoreEffects(effects, collections, editDataHandler);
            }
        } else {
            sceneList = getIntent().getParcelableArrayListExtra("intent_extra_scene");
        }
        if (FileUtils.isExist(getIntent().getStringExtra("intent_extra_music"))) {
            hasIntentMusic = true;
            // Reads the first media of the first scene, so the scene list must be non-empty
            // whenever an existing music file is passed.
            AnalyzerManager.getInstance().keyingSegment(this, (MediaObject) ((Scene) sceneList.get(0)).getAllMedia().get(0));
        }
        // Defaults to 0 when the extra is absent.
        editDataHandler.setProportion(getIntent().getFloatExtra("extra_media_proportion", 0.0F));
        SoundInfo soundInfo = MainEditIntentHelper.soundInfo;
        if (soundInfo != null) {
            editDataHandler.addMusic(soundInfo, false);
        }
        exportConfig = SdkEntry.getSdkService().getExportConfig();
        uiConfig = SdkEntry.getSdkService().getUIConfig();
        return imp;
    }

    public final void saveDraftWithLoading() {
        isDrafting = true;
        showDialog(getString(R.string.isDrafting));
        saveDraftWithName();
    }

    /**
     * Binds the drag views to their handlers. It needs editMenuHandler, dragHandler,
     * keyframeHandler and thumbNailGroup already created, and a current short video info in
     * DraftManager.
     */
    public final void initDragViews() {
        dragMediaView = (EditDragMediaView) findView(R.id.drag_media);
        DragBorderLineView view = dragBorderLineView = (DragBorderLineView) findView(R.id.dbl_view);
        editMenuHandler.setDragBorderLineView(view);
        stickerDragView = (EditDragView) findView(R.id.drag_sticker);
        faceView = (FaceView) findView(R.id.face_sticker);
        dragHandler.bindViews(stickerDragView, dragBorderLineView, this);
        dragHandler.bindFaceView(faceView);
        RulerInfo rulerInfo = DraftManager.getInstance().getShortVideoInfoImp().getRulerInfo();
        if (rulerInfo != null) {
            stickerDragView.setVisibleArea(rulerInfo.isVisibleArea());
        }
        dragHandler.setFrameListener(new EditDragHandler.OnEditFrameListener() {
            @Override
            public void onSelectChanged(boolean selected) {
                // The time-data panel is refreshed from the current data only while the timeline
                // is not scrolling.
                AbstractEditActivity.onFrameSelected(AbstractEditActivity.this, selected);
                AbstractEditActivity activity = AbstractEditActivity.this;
                if (!activity.isScrolling) {
                    AbstractEditActivity.onTimeDataSelected(activity, AbstractEditActivity.dataGroupViewOf(activity).getCurrentData());
                }
            }

            @Override
            public void onTap(float x, float y) {
                // A tap that selects nothing clears the media selection with -1.
                if (!AbstractEditActivity.this.selectAt(x, y)) {
                    AbstractEditActivity.this.selectMedia(-1);
                }
            }

            @Override
            public void onInvalidate() {
                AbstractEditActivity.dataGroupViewOf(AbstractEditActivity.this).invalidate();
            }

            @Override
            public void onEdit(boolean edit) {
                if (edit) {
                    // Pag captions open their own editor; all other data uses the caption editor.
                    if (AbstractEditActivity.currentDataOf(AbstractEditActivity.this, true) instanceof WordPagCaptionInfoExt) {
                        AbstractEditActivity.menuHandlerOf(AbstractEditActivity.this).editPagCaption(true);
                        return;
                    }
                    AbstractEditActivity.menuHandlerOf(AbstractEditActivity.this).editCaption(true);
                    return;
                }
                AbstractEditActivity.menuHandlerOf(AbstractEditActivity.this).exitCaptionEdit();
            }

            @Override
            public void onDelete() {
                AbstractEditActivity.deleteSelected(AbstractEditActivity.this);
            }
        });
        (dragSceneHandler = new EditDragSceneHandler(this, new EditDragSceneHandler.Callback() {
            @Override
            public int[] getTimeRange(int index) {
                return AbstractEditActivity.sceneRangeOf(AbstractEditActivity.this, index);
            }

            @Override
            public void onChanged(boolean changed) {
                AbstractEditActivity.onSceneChanged(AbstractEditActivity.this, changed, false);
            }

            @Override
            public boolean checkPosition(float x, float y, boolean force) {
                return AbstractEditActivity.checkTouchOf(AbstractEditActivity.this, x, y, force);
            }

            @Override
            public int getCurrentPosition() {
                return AbstractEditActivity.this.getCurrentPosition();
            }

            @Override
            public int getIndex() {
                return AbstractEditActivity.currentIndexOf(AbstractEditActivity.this);
            }

            @Override
            public List getSceneList() {
                return AbstractEditActivity.sceneListOf(AbstractEditActivity.this);
            }

            @Override
            public void onSaveDraft(int step) {
                AbstractEditActivity.saveDraftStep(AbstractEditActivity.this, step);
            }
        }, this, keyframeHandler, thumbNailGroup, dragBorderLineView, dragMediaView)).setup();
        // The view model is set after setup() has run on the new scene drag handler.
        dragSceneHandler.setViewModel(rectAdjustViewModel);
    }

    @Override
    public boolean isLockSize() {
        // Same mode mapping as isLockAngle: mode 1 asks the media drag view and mode 2 the pip
        // handler.
        int menuIndex = getEditMode();
        if (menuIndex == 1) {
            return dragMediaView.isLockSize();
        } else if (menuIndex == 2) {
            return editMenuHandler.getPipHandler().isLockSize();
        } else {
            return false;
        }
    }

    public final void addScenesToVideo(VirtualVideo video, boolean forExport, boolean skipPreview) {
        for (Scene scene : (List<Scene>) sceneList) {
            video.addScene(scene);
        }
        // Scenes are always added. The preview data is loaded unless skipPreview is set.
        if (!skipPreview) {
            DataManager.loadPreview(video, editDataHandler, 0, forExport);
        }
        AnalyzerManager.getInstance().extraMedia(sceneList, forExport);
        int fps = MorphHelper.getFrameRate(sceneList, editDataHandler.getPipList(), videoView);
        // The frame rate is applied only to exports, and only when MorphHelper returns a value
        // above -1.
        if (fps > -1 && forExport) {
            exportHandler.getExportInfo().setFps(fps);
        }
    }

    public final void initFullScreenViews() {
        full_play = (ImageView) findView(R.id.btn_full_play);
        full_currentTime = (TextView) findView(R.id.tv_current_time);
        full_totalTime = (TextView) findView(R.id.tv_total_time);
        full_seekBar = (ExtSeekBar2) findView(R.id.sb_time);
        AbstractEditActivity activity = this;
        full_play.setOnClickListener(view -> {
            activity.togglePlay();
            if (activity.isPlaying()) {
                activity.uiHandler.removeMessages(26);
                activity.uiHandler.sendEmptyMessageDelayed(26, 5000L);
            }
        });
        findView(R.id.btn_full).setOnClickListener(view -> {
            activity.toggleFullScreen();
            // Leaving or entering full screen cancels the pending message 26 without scheduling a
            // new one.
            activity.uiHandler.removeMessages(26);
        });
        full_seekBar.setHidePrompt();
        full_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public boolean wasPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    AbstractEditActivity activity = AbstractEditActivity.this;
                    // Maps bar progress to a preview position proportionally. For example,
                    // progress 50 of max 100 with a duration of 8000 gives 4000.
                    AbstractEditActivity.setPreviewPosition(activity,
                            (int) (progress * 1.0F / AbstractEditActivity.fullSeekBarOf(activity).getMax()
                            * AbstractEditActivity.durationOf(AbstractEditActivity.this)));
                    TextView view = AbstractEditActivity.currentTimeViewOf(AbstractEditActivity.this);
                    AbstractEditActivity activity1 = AbstractEditActivity.this;
                    view.setText(activity1.formatTime(AbstractEditActivity.previewPositionOf(activity1)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remembers whether playback was running so that releasing the bar resumes it only
                // in that case.
                wasPlaying = AbstractEditActivity.this.isPlaying();
                AbstractEditActivity.this.onVideoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlaying) {
                    AbstractEditActivity.this.startPlayback();
                }
                // While playing, message 26 is rescheduled 5000 ms ahead; removing it first keeps
                // only one pending.
                if (AbstractEditActivity.this.isPlaying()) {
                    AbstractEditActivity.handlerOf(AbstractEditActivity.this).removeMessages(26);
                    AbstractEditActivity.handlerOf(AbstractEditActivity.this).sendEmptyMessageDelayed(26, 5000L);
                }
            }
        });
        findView(R.id.ll_full_screen).setOnClickListener(view -> {
            // Tapping a visible overlay hides it only during playback. Tapping a hidden one shows
            // it and restarts the 5000 ms message 26 if playing.
            if (activity.full_layout.getVisibility() == View.VISIBLE) {
                if (activity.isPlaying()) {
                    activity.full_layout.setVisibility(View.GONE);
                    return;
                }
            } else {
                activity.full_layout.setVisibility(View.VISIBLE);
                if (activity.isPlaying()) {
                    activity.uiHandler.removeMessages(26);
                    activity.uiHandler.sendEmptyMessageDelayed(26, 5000L);
                }
            }
        });
    }

    /**
     * 导出GIF
     */
    public final void exportGif() {
        if (exportConfig.isUseCustomExportGuide()) {
            // With a custom export guide, the export is handed to the SDK entry handler. A
            // receiver for "msg_export" is registered first, and the export button is re-enabled
            // immediately.
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("msg_export"));
            SdkEntryHandler.getInstance().onExportGifClick(this);
            exportButton.setEnabled(true);
        } else {
            VideoConfig config = exportHandler.createVideoConfigWithFlag();
            // An aspect ratio of 0 is treated as unset and derived from the video size. For
            // example, 1280 x 720 gives 1280 / 720 ≈ 1.78, used with the minimum GIF side.
            if (config.getAspectRatio() == 0) {
                config.setAspectRatio(exportHandler.getExportInfo().getMinGIFSide(), videoView.getVideoWidth() * 1f / videoView.getVideoHeight());
            }
            startExportVideo(exportConfig.isWatermark(), config, true);
        }
    }

    @Override
    public void setTracking(boolean tracking) {
        // The sticker view is bound only in initDragViews, so tracking changes before that are
        // ignored.
        EditDragView stickerDragView = this.stickerDragView;
        if (stickerDragView != null) {
            stickerDragView.setEnableMoveItem(tracking);
        }
    }

    /**
     * Records and displays the keyframe of the selected scene's first media at the current
     * position, then refreshes that scene's thumbnails and switches to select mode 1. It does
     * nothing when nothing is selected or the index is out of range.
     */
    public final void refreshKeyframe(boolean needTime, boolean isEffect) {
        if (selectedIndex >= 0 && keyframeHandler != null) {
            // When ending media exists, the last scene is excluded from keyframe editing.
            if (editDataHandler.getEndingMedia() == null || selectedIndex < sceneList.size() - 1) {
                if (selectedIndex < sceneList.size()) {
                    Scene scene = (Scene) sceneList.get(selectedIndex);
                    MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
                    int[] times = getSceneBounds(selectedIndex);
                    // An empty show rectangle is filled from the core rectangle only when no time
                    // is needed and the media is shown by rectangle.
                    if (!needTime && mediaObject.getShowRectF().isEmpty() && mediaObject.isShowByRectF()) {
                        mediaObject.setShowRectF(mediaObject.getCoreShowRectF());
                    }
                    keyframeHandler.recordMediaKeyFrame(mediaObject, null, times, needTime, isEffect);
                    keyframeHandler.showMediaAt(getCurrentPosition(), mediaObject, times, dragMediaView);
                    thumbNailGroup.freshKeyframe(selectedIndex);
                    setSelectMode(1);
                }
            }
        }
    }
}
