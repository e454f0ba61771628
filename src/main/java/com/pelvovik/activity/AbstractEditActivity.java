package com.pelvovik.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.ExportGifContract;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.fragment.edit.WatermarkFragment;
import com.pelvovik.fragment.edit.magnifier.IShotFrame;
import com.pelvovik.fragment.helper.FilterKFCallback;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.fragment.theme.IThemeListener;
import com.pelvovik.handler.ClickJudgeHelper;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.handler.WordMeasureImmediatelyHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditDragSceneHandler;
import com.pelvovik.handler.edit.EditExportHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.handler.export.ExportParam;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ExportSelect;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.dialog.ScreenRecordingDialog;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.RulerView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.ui.magnifier.FloatSegmentView;
import com.pelvovik.utils.face.FaceHandler;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.vm.EditActivityViewModel;
import com.pelvovik.vm.PlayerViewModel;
import com.pelvovik.vm.RectAdjustFragmentViewModel;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.Transition;
import com.alvaza.models.VideoConfig;
import com.dalrivio.camera.dialog.LitVipDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base screen for the multitrack editor. It holds the views, handlers and view models shared by
 * the edit screens. It also holds the playback, menu and export state flags, which start with the
 * defaults set in the constructor. Helper classes reach this state and the private menu methods
 * through the static accessors and call* forwarders below.
 */
public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, IEditListener,
        IThemeListener, ILoading, ITrackerListener, VideoExportListener, IVideoSpeed, ILevelListener, IShotFrame,
        FilterKFCallback, ISelect, IGlobalCallback {
    public View contentView;
    public TaskViewModel taskViewModel;
    public EditActivityHelper editActivityHelper;
    public RelativeLayout rootLayout;
    public BaseVirtual.Size videoSize;
    public TextView hintTextView;
    public ImageView hintImageView;
    public ImageView playButton;
    public TextView timeText;
    public String draftName;
    public CenterlineView centerlineView;
    public EditActivityViewModel editViewModel;
    public ThumbHorizontalScrollView thumbScrollView;
    public TemplateInfo templateInfo;
    public PlayerViewModel playerViewModel;
    public LinearLayout thumbLayout;
    public LoadingDialog loadingDialog;
    public TimelineView timeline;
    public ImageView coverView;
    public boolean isDrafting;
    public ThumbNailLineGroup thumbNailGroup;
    public ViewGroup containerView;
    public AudioView audioView;
    public ViewGroup overlayView;
    public AudioLineView audioLineView;
    public ViewGroup expandContainer;
    public DataTimeLineView dataTimeLineView;
    public ImageView previewImage;
    public RectAdjustFragmentViewModel rectAdjustViewModel;
    public DataGroupView dataGroupView;
    public LinearLayout leftLayout;
    public ActivityResultLauncher resultLauncher;
    public LinearLayout menuLayout;
    public LinearLayout rightLayout;
    public EditMenuHandler editMenuHandler;
    public LinearLayout splitLayout;
    public View bottomBarView;
    public EditMenuFragment editMenuFragment;
    public ImageView leftElongateView;
    public EditDataHandler editDataHandler;
    public ImageView rightElongateView;
    public EditKeyframeHandler keyframeHandler;
    public ImageView leftMoveView;
    public ScreenRecordingDialog screenRecordingDialog;
    public EditDragHandler dragHandler;
    public ImageView rightMoveView;
    public EditDragSceneHandler dragSceneHandler;
    public ImageView splitLeftView;
    public ActivityResultLauncher mediaLauncher;
    public EditExportHandler exportHandler;
    public ImageView splitView;
    public ClickJudgeHelper clickJudgeHelper;
    public WordMeasureImmediatelyHandler wordMeasureHandler;
    public ImageView splitRightView;
    public FrameLayout previewContainer;
    public ImageView backButton;
    public ExportHandler videoExportHandler;
    public EditDragMediaView dragMediaView;
    public ImageView actionButton;
    public ExportParam exportParam;
    public DragBorderLineView dragBorderLineView;
    public ImageView stateIcon;
    public LitVipDialog vipDialog;
    public TextView titleLeft;
    public LinearLayout extraLayout;
    public TextView titleRight;
    public Transition transition;
    public LinearLayout bottomLayout;
    public ImageView fullPlayButton;
    public TextView currentTimeText;
    public TextView totalTimeText;
    public ExtSeekBar2 seekBar;
    public EffectInfo currentEffect;
    public long lastClickTime;
    public ImageView visibleButton;
    public int selectIndex;
    public ImageView fullScreenButton;
    public ImageView undoButton;
    public ImageView redoButton;
    public FloatSegmentView floatSegmentView;
    public RelativeLayout fullScreenLayout;
    public TextView promptView;
    public RelativeLayout tutorialLayout;
    public NoviceTutorialFragment tutorialFragment;
    public PreviewFrameLayout previewLayout;
    public String exportPath;
    public VirtualVideoView videoView;
    public ActivityResultLauncher pickerLauncher;
    public VirtualVideo virtualVideo;
    public EditDragView stickerDragView;
    public EditMenuView editMenuView;
    public FaceView faceView;
    /**
     * Always true; it is final and only assigned in the constructor.
     */
    public final boolean playMode;
    // handler message codes
    public final int msgRefreshKeyframe;
    public final int msgRefreshHint;
    public final int msgRefreshMenu;
    public final int msgRefreshThumb;
    public final int msgRefreshTimeline;
    public final int msgRefreshAudio;
    public final int msgRefreshCaption;
    public final int msgRefreshEffect;
    public final int msgRefreshSticker;
    public final int msgRefreshFilter;
    public final int msgRefreshMusic;
    public final int msgRefreshCover;
    public boolean isFirstLoad;
    public boolean isFullScreen;
    public int menuType;
    public UIConfiguration uiConfig;
    public ExportConfiguration exportConfig;
    public int currentPosition;
    public int totalDuration;
    public float aspectRatio;
    public List sceneList;
    public int selectedPosition;
    public boolean isPlaying;
    public boolean isMenuAnimating;
    public boolean isLocked;
    public boolean hintShowing;
    public boolean isShowingMenu;
    public boolean isTracking;
    public boolean wasPlaying;
    public boolean isLoaded;
    public int pendingMenuType;
    public boolean isPlayingTimeline;
    public ExportSelect exportSelect;
    public boolean isExportTemplate;
    public boolean isImportTemplate;
    public int exportMode;
    public boolean isBusy;
    public float lastRatio;
    public int dataLevel;
    public boolean fullScreenMode;
    public int currentMode;
    public int lastIndex;
    public boolean isExporting;
    public final BroadcastReceiver exportReceiver;
    public boolean isInRecording;
    public boolean surePending;
    public boolean isFirstShow;
    public int currentTime;
    public boolean hasTemplateWords;
    public Handler uiHandler;
    public final Runnable refreshRunnable;
    public final Runnable progressRunnable;
    public boolean compactMode;
    public int dataGroupHeight;
    public boolean hasMusicAnalysis;
    public boolean isMenuShown;
    public boolean isEffectActive;
    public boolean needRefresh;
    public int effectStartTime;
    public ActivityResultLauncher exportGifLauncher;
    public boolean isBooksMode;

    /**
     * The message codes run from 24 to 36 with 30 unused. uiHandler dispatches them to
     * handleMessage, so a new code must not reuse one of these values.
     */
    public AbstractEditActivity() {
        playMode = true;
        msgRefreshKeyframe = 24;
        msgRefreshHint = 25;
        msgRefreshMenu = 26;
        msgRefreshThumb = 27;
        msgRefreshTimeline = 28;
        msgRefreshAudio = 29;
        msgRefreshCaption = 31;
        msgRefreshEffect = 32;
        msgRefreshSticker = 33;
        msgRefreshFilter = 34;
        msgRefreshMusic = 35;
        msgRefreshCover = 36;
        isFirstLoad = true;
        isFullScreen = false;
        menuType = 0;
        uiConfig = null;
        exportConfig = null;
        currentPosition = 0;
        totalDuration = 0;
        aspectRatio = 0.0F;
        sceneList = new ArrayList<>();
        // Starts at -1 rather than 0, so the initial value cannot match index 0.
        selectedPosition = -1;
        isPlaying = false;
        isMenuAnimating = false;
        isLocked = false;
        hintShowing = false;
        isShowingMenu = false;
        isTracking = false;
        wasPlaying = false;
        isLoaded = false;
        pendingMenuType = 0;
        isPlayingTimeline = true;
        exportSelect = ExportSelect.DEFAULT_EXPORT;
        isExportTemplate = false;
        isImportTemplate = false;
        exportMode = 0;
        isBusy = false;
        lastRatio = 0.0F;
        dataLevel = 0;
        fullScreenMode = false;
        currentMode = 0;
        lastIndex = 0;
        isExporting = false;
        // Handles a single "msg_export" broadcast. If an extra is absent, the defaults are: not
        // GIF, watermark on, no export config.
        exportReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "msg_export")) {
                    boolean isGif = intent.getBooleanExtra("msg_export_gif", false);
                    boolean watermark = intent.getBooleanExtra("msg_export_watermark", true);
                    boolean isExportConfig = intent.getBooleanExtra("msg_export_config", false);
                    // The receiver unregisters itself before starting the export. A repeated
                    // broadcast therefore cannot start a second export, and the receiver must be
                    // registered again before the next one.
                    LocalBroadcastManager.getInstance(AbstractEditActivity.this)
                            .unregisterReceiver(AbstractEditActivity.getExportReceiver(AbstractEditActivity.this));
                    // The GIF path only carries the current draft's id and the watermark flag. It
                    // does not consult exportConfig, so the config-level watermark setting is not
                    // applied here.
                    if (isGif) {
                        AbstractEditActivity.getExportGifLauncher(AbstractEditActivity.this)
                                .launch(new ExportGifContract.IParam(DraftManager.getInstance()
                                        .getShortVideoInfoImp()
                                        .getId(), watermark));
                    } else {
                        VideoConfig videoConfig = EditActivityHelper.createVideoConfig(isExportConfig,
                                AbstractEditActivity.getExportHandler(AbstractEditActivity.this),
                                AbstractEditActivity.getAspectRatio(AbstractEditActivity.this));
                        // For video, a watermark is added only when both the broadcast and
                        // exportConfig allow it. With no extra in the broadcast, exportConfig
                        // alone decides. exportConfig must be non-null by the time a broadcast
                        // arrives.
                        watermark = watermark && AbstractEditActivity.getExportConfig(AbstractEditActivity.this).isWatermark();
                        applyVideoConfig(AbstractEditActivity.this, watermark, videoConfig, false);
                    }
                }
            }
        };
        isInRecording = false;
        surePending = true;
        isFirstShow = true;
        // Starts at -1 rather than 0, so the initial value cannot match time 0.
        currentTime = -1;
        hasTemplateWords = true;
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts.
        // The callback returns false, so Handler's own handleMessage also runs afterwards.
        uiHandler = new Handler(Looper.getMainLooper(), msg -> {
            handleMessage(msg);
            return false;
        });
        refreshRunnable = () -> refreshMenuState();
        progressRunnable = () -> refreshProgress();
        compactMode = true;
        dataGroupHeight = 0;
        hasMusicAnalysis = false;
        isMenuShown = false;
        isEffectActive = false;
        needRefresh = true;
        effectStartTime = 0;
        // The launcher is registered during construction. AndroidX requires
        // registerForActivityResult to be called before the activity reaches STARTED, so it cannot
        // move into a later callback. A null or empty result path, such as a cancelled export, is
        // ignored.
        exportGifLauncher = registerForActivityResult(new ExportGifContract(), path -> {
            if (!TextUtils.isEmpty(path)) {
                ExportHandler.onExportGifResult(this, path);
            }
        });
        isBooksMode = false;
    }

    /**
     * The static accessors and setters read or write the field directly, without null or thread
     * checks.
     */
    public static ImageView getPlayButton(AbstractEditActivity activity) {
        return activity.playButton;
    }

    public static EditDragSceneHandler getDragSceneHandler(AbstractEditActivity activity) {
        return activity.dragSceneHandler;
    }

    public static void callShowFilterMenu(AbstractEditActivity activity) {
        activity.showFilterMenu();
    }

    /**
     * Fetches the menu fragment fresh from editMenuHandler and caches it in editMenuFragment. The
     * order is: open the menu, set the display mode, show the panel, set the title.
     */
    private void showAudioMenu() {
        this.editMenuFragment = editMenuHandler.getMenuFragment();
        editMenuFragment.openMenu(2);
        editDataHandler.setDisplayMode(4);
        showEditPanel();
        setMenuTitle(getString(com.pelvovik.R.string.edit_menu_audio));
    }

    public static boolean isPlaying(AbstractEditActivity activity) {
        return activity.isPlaying;
    }

    public static float getAspectRatio(AbstractEditActivity activity) {
        return activity.aspectRatio;
    }

    public static void callShowEditPanel(AbstractEditActivity activity) {
        activity.showEditPanel();
    }

    public static ImageView getFullPlayButton(AbstractEditActivity activity) {
        return activity.fullPlayButton;
    }

    public static void callUpdateEditState(AbstractEditActivity activity, boolean state) {
        activity.updateEditState(state);
    }

    public static void callShowAudioMenu(AbstractEditActivity activity) {
        activity.showAudioMenu();
    }

    public static boolean isFullScreenMode(AbstractEditActivity activity) {
        return activity.fullScreenMode;
    }

    public static void callApplyMenuResult(AbstractEditActivity activity) {
        activity.applyMenuResult();
    }

    public static void callOpenSpeedMenu(AbstractEditActivity activity) {
        activity.openSpeedMenu();
    }

    /**
     * Creates the export handler, binds the click listeners and the ruler view.
     */
    private void initExportViews() {
        exportHandler = new EditExportHandler(this, getSupportFragmentManager(), findView(com.pelvovik.R.id.ll_root), true);
        // The size button is shown only when exportConfig enables the export dialog.
        findView(com.pelvovik.R.id.btn_size).setVisibility(exportConfig.isExportDialog() ? View.VISIBLE : View.GONE);
        // mode 20 switches the export handler to GIF
        if (exportMode == 20) {
            exportHandler.getExportParam().setGIFMode(true);
            exportMode = 0;
            EditExportHandler handler = exportHandler;
            // Sets the same param object back on the handler, so the handler processes the GIF
            // change made above.
            handler.setExportParam(handler.getExportParam());
        }
        findView(com.pelvovik.R.id.btnClose).setOnClickListener(this);
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        fullScreenButton = (ImageView) findView(com.pelvovik.R.id.btnFullScreen);
        fullScreenButton.setOnClickListener(this);
        visibleButton = (ImageView) findView(com.pelvovik.R.id.btnVisible);
        visibleButton.setOnClickListener(this);
        findView(com.pelvovik.R.id.btn_fast_start).setOnClickListener(this);
        findView(com.pelvovik.R.id.btn_fast_end).setOnClickListener(this);
        actionButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        leftLayout = (LinearLayout) findView(com.pelvovik.R.id.ll_lift);
        rightLayout = (LinearLayout) findView(com.pelvovik.R.id.ll_right);
        splitLayout = (LinearLayout) findView(com.pelvovik.R.id.ll_spilt);
        leftElongateView = (ImageView) findView(com.pelvovik.R.id.preview_lift_elongate);
        rightElongateView = (ImageView) findView(com.pelvovik.R.id.preview_right_elongate);
        leftMoveView = (ImageView) findView(com.pelvovik.R.id.preview_lift_move);
        rightMoveView = (ImageView) findView(com.pelvovik.R.id.preview_right_move);
        splitLeftView = (ImageView) findView(com.pelvovik.R.id.preview_spilt_left);
        splitView = (ImageView) findView(com.pelvovik.R.id.preview_spilt);
        splitRightView = (ImageView) findView(com.pelvovik.R.id.preview_spilt_right);
        // Runs after all the preview views above are bound, so it can use them.
        initPreviewControls();
        RulerView rulerView = (RulerView) findView(com.pelvovik.R.id.rulerView);
        // The ruler starts from the ruler info of the draft that is current now.
        rulerView.setRulerInfo(DraftManager.getInstance().getShortVideoInfoImp().getRulerInfo());
        rulerView.setListener(info -> {
            // The listener looks up the draft's ruler info again at callback time, so changes go
            // to whichever draft is current then. They are dropped when that draft has no ruler
            // info.
            RulerInfo rulerInfo = DraftManager.getInstance().getShortVideoInfoImp().getRulerInfo();
            if (rulerInfo != null) {
                rulerInfo.setRuler(info);
            }
        });
    }

    public static boolean isExporting(AbstractEditActivity activity) {
        return activity.isExporting;
    }

    public static void callOpenMenuByType(AbstractEditActivity activity, int type) {
        activity.openMenuByType(type);
    }

    public static void callOpenMusicMenu(AbstractEditActivity activity) {
        activity.openMusicMenu();
    }

    /**
     * These setters return the value they store, so a caller can assign and test in one
     * expression.
     */
    public static boolean setExporting(AbstractEditActivity activity, boolean isExporting) {
        activity.isExporting = isExporting;
        return isExporting;
    }

    public static int setTotalDuration(AbstractEditActivity activity, int duration) {
        activity.totalDuration = duration;
        return duration;
    }

    public static void callOpenStickerMenu(AbstractEditActivity activity) {
        activity.openStickerMenu();
    }

    public static void callOpenEffectMenu(AbstractEditActivity activity) {
        activity.openEffectMenu();
    }

    public static ImageView getStateIcon(AbstractEditActivity activity) {
        return activity.stateIcon;
    }

    public static Runnable getProgressRunnable(AbstractEditActivity activity) {
        return activity.progressRunnable;
    }

    public static void callSelectMenu(AbstractEditActivity activity, int index) {
        activity.selectMenu(index);
    }

    public static void callSetDragEnabled(AbstractEditActivity activity, boolean enabled) {
        activity.setDragEnabled(enabled);
    }

    public static List getSceneList(AbstractEditActivity activity) {
        return activity.sceneList;
    }

    private void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public static int getCurrentMode(AbstractEditActivity activity) {
        return activity.currentMode;
    }

    public static CenterlineView getCenterlineView(AbstractEditActivity activity) {
        return activity.centerlineView;
    }

    public static void callSeekTo(AbstractEditActivity activity, int position) {
        activity.seekTo(position);
    }

    public static void callOnFullScreenChanged(AbstractEditActivity activity, boolean fullScreen) {
        activity.onFullScreenChanged(fullScreen);
    }

    public static void callRefreshTimeline(AbstractEditActivity activity, boolean refresh) {
        activity.refreshTimeline(refresh);
    }

    public static boolean isFirstShow(AbstractEditActivity activity) {
        return activity.isFirstShow;
    }

    public static void callCancelEdit(AbstractEditActivity activity) {
        activity.cancelEdit();
    }

    public static boolean setHasMusicAnalysis(AbstractEditActivity activity, boolean hasMusicAnalysis) {
        activity.hasMusicAnalysis = hasMusicAnalysis;
        return hasMusicAnalysis;
    }

    public static void callSetFullScreenMode(AbstractEditActivity activity, boolean fullScreenMode) {
        activity.setFullScreenMode(fullScreenMode);
    }

    /**
     * Unlike showAudioMenu, this uses the cached editMenuFragment, so that field must already be
     * assigned. Here the display mode is set before the menu is opened.
     */
    private void showFilterMenu() {
        editDataHandler.setDisplayMode(7);
        editMenuFragment.openMenu(6);
        showEditPanel();
        setMenuTitle(getString(com.pelvovik.R.string.edit_menu_filter));
    }

    public static int getExportMode(AbstractEditActivity activity) {
        return activity.exportMode;
    }

    public static void callShowExportDialog(AbstractEditActivity activity) {
        activity.showExportDialog();
    }

    public static boolean getWasPlaying(AbstractEditActivity activity) {
        return activity.wasPlaying;
    }

    public static void callOpenCoverMenu(AbstractEditActivity activity) {
        activity.openCoverMenu();
    }

    public static EditActivityHelper getEditActivityHelper(AbstractEditActivity activity) {
        return activity.editActivityHelper;
    }

    public static boolean setWasPlaying(AbstractEditActivity activity, boolean wasPlaying) {
        activity.wasPlaying = wasPlaying;
        return wasPlaying;
    }

    public static ExtSeekBar2 getSeekBar(AbstractEditActivity activity) {
        return activity.seekBar;
    }

    public static void callShowMenuTitle(AbstractEditActivity activity, String title, int type) {
        activity.showMenuTitle(title, type);
    }

    public static void callRefreshMenuState(AbstractEditActivity activity) {
        activity.refreshMenuState();
    }

    public static TextView getCurrentTimeText(AbstractEditActivity activity) {
        return activity.currentTimeText;
    }

    public static void callOpenTemplateMenu(AbstractEditActivity activity) {
        activity.openTemplateMenu();
    }

    public static void callSetBottomMenuVisible(AbstractEditActivity activity, boolean visible) {
        activity.setBottomMenuVisible(visible);
    }

    public static void callStopPlayer(AbstractEditActivity activity, boolean stop) {
        activity.stopPlayer(stop);
    }

    public static void callOpenSubtitleMenu(AbstractEditActivity activity) {
        activity.openSubtitleMenu();
    }

    public static void callUpdateProgress(AbstractEditActivity activity, int progress) {
        activity.updateProgress(progress);
    }

    public static boolean getNeedRefresh(AbstractEditActivity activity) {
        return activity.needRefresh;
    }

    public static int getSelectIndex(AbstractEditActivity activity) {
        return activity.selectIndex;
    }

    public static void callOpenCanvasMenu(AbstractEditActivity activity) {
        activity.openCanvasMenu();
    }

    public static boolean setNeedRefresh(AbstractEditActivity activity, boolean needRefresh) {
        activity.needRefresh = needRefresh;
        return needRefresh;
    }

    public static void callScrollToPosition(AbstractEditActivity activity, int position) {
        activity.scrollToPosition(position);
    }

    public static void callOnThumbSelected(AbstractEditActivity activity, int index) {
        activity.onThumbSelected(index);
    }

    /**
     * faceData and sizeArray each need at least two entries, and activity.videoSize must be
     * non-null. faceData[0] and faceData[1] go to FaceHandler together with the video width and
     * height.
     */
    public static void applyFaceResult(AbstractEditActivity activity, int[] faceData, int[] sizeArray, boolean refresh, boolean sendRefreshMessage) {
        FaceHandler.getInstance().updateSize(faceData[0], faceData[1], activity.videoSize.getWidth(), activity.videoSize.getHeight());
        // Float division, so no integer truncation: for example 1080 and 1920 give 0.5625. A zero
        // sizeArray[1] gives Infinity or NaN, not an exception.
        float ratio = sizeArray[0] * 1.0F / sizeArray[1];
        // Everything in the callback runs only after fixPreviewResources has finished with the new
        // ratio.
        activity.editActivityHelper.fixPreviewResources(activity, activity.editDataHandler, ratio, faceData, activity.videoSize, () -> {
            activity.refreshMediaTag(refresh, faceData);
            // sendRefreshMessage takes precedence over refresh for redrawing the preview: the view
            // is refreshed directly only when no message is sent. refresh is still passed to
            // refreshMediaTag in both cases.
            if (sendRefreshMessage) {
                // The literal 24 equals msgRefreshKeyframe. Changing that field does not change
                // the message sent here.
                activity.uiHandler.sendEmptyMessage(24);
            } else if (refresh) {
                activity.videoView.refresh();
            }
            // Posted through uiHandler so the cover bitmap is refreshed on the main thread after
            // the current message, whatever thread runs this callback.
            activity.uiHandler.post(() -> activity.thumbNailGroup.freshCoverBitmap());
        });
    }

    public static FrameLayout getPreviewContainer(AbstractEditActivity activity) {
        return activity.previewContainer;
    }

    public static boolean isLoaded(AbstractEditActivity activity) {
        return activity.isLoaded;
    }

    public static void callOnTransition(AbstractEditActivity activity, int index) {
        activity.onTransition(index);
    }

    public static boolean getEffectActive(AbstractEditActivity activity) {
        return activity.isEffectActive;
    }

    public static EditMenuHandler getEditMenuHandler(AbstractEditActivity activity) {
        return activity.editMenuHandler;
    }

    public static VirtualVideoView getVideoView(AbstractEditActivity activity) {
        return activity.videoView;
    }

    public static boolean setEffectActive(AbstractEditActivity activity, boolean active) {
        activity.isEffectActive = active;
        return active;
    }

    public static void callOnPlayStateChanged(AbstractEditActivity activity, boolean state, boolean refresh) {
        activity.onPlayStateChanged(state, refresh);
    }

    public static void callOnPreviewVisibleChanged(AbstractEditActivity activity, boolean visible) {
        activity.onPreviewVisibleChanged(visible);
    }

    /**
     * Sets display mode 10 and installs a listener that keeps the drag handler in step when a
     * watermark is added or removed.
     */
    private void showWatermarkMenu() {
        editDataHandler.setDisplayMode(10);
        editMenuHandler.addWatermark(new WatermarkFragment.OnWatermarkListener() {
            @Override
            public void onWatermarkChanged(boolean isAdd) {
                if (isAdd) {
                    AbstractEditActivity.getDragHandler(AbstractEditActivity.this).onWatermarkAdded();
                } else {
                    AbstractEditActivity.getDragHandler(AbstractEditActivity.this).onWatermarkRemoved();
                }
            }

            @Override
            public void onSure() {
                // Collage info is applied before the menu result, and only when the UI config
                // reports an alone app.
                if (SdkEntry.getSdkService().getUIConfig().isAloneApp()) {
                    applyCollageInfo(AbstractEditActivity.this,
                            AbstractEditActivity.getEditDataHandler(AbstractEditActivity.this).getCollageInfo());
                }
                AbstractEditActivity.callApplyMenuResult(AbstractEditActivity.this);
            }
        });
        setMenuTitle(getString(com.pelvovik.R.string.edit_menu_watermark));
    }

    public static ExportHandler getVideoExportHandler(AbstractEditActivity activity) {
        return activity.videoExportHandler;
    }

    public static int[] callGetClipRange(AbstractEditActivity activity, int index) {
        return activity.getClipRange(index);
    }

    public static boolean setTracking(AbstractEditActivity activity, boolean isTracking) {
        activity.isTracking = isTracking;
        return isTracking;
    }
}
