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
import android.widget.ProgressBar;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.WatermarkManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.EditThreadPoolUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.ThumbNailPIPDownUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.pelvovik.utils.helper.EndingHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import android.graphics.RectF;
import com.pelvovik.R;
import com.pelvovik.handler.ReverseHandler;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.helper.BitmapCache;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.ThumbNailDownUtils;
import com.pelvovik.utils.helper.EditHelper;
import com.dalrivio.helper.ServiceHelper;
import androidx.fragment.app.Fragment;
import com.pelvovik.fragment.caption.identify.CaptionEditFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.handler.caption.DeleteCaptionHelper;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaType;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.mvp.model.ProportionFragmentModel;
import com.pelvovik.utils.pop.PopLockHandler;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.MiscUtils;
import java.util.Objects;
import android.os.SystemClock;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.model.IPip;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.utils.helper.FastFrameInterpolationHelper;
import com.pelvovik.utils.helper.VideoObHelper;
import com.alvaza.models.AnimationGroup;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.SeekBar;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.utils.GlideCacheUtil;
import com.pelvovik.utils.RestoreShortVideoHelper;
import com.pelvovik.utils.helper.MorphHelper;
import android.animation.ValueAnimator;
import androidx.lifecycle.ViewModelProvider;
import com.pelvovik.handler.CaptionMenuHelper;
import com.pelvovik.handler.task.BaseTask;
import com.pelvovik.listener.OnCollageListener;
import com.pelvovik.ui.TrackView;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.ScrollViewListener;
import com.pelvovik.model.timedata.TimeDataEffectMagnifier;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import android.graphics.Bitmap;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.fragment.subtitle.CaptionFragment;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.helper.ReplaceHelper;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.ViewStub;
import androidx.activity.result.contract.ActivityResultContract;
import com.pelvovik.contracts.CorrectionMediaContract;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.model.MorphInfo;
import com.pelvovik.ui.ShotFrameShapeView;
import com.pelvovik.utils.ResultHelper;
import com.alvaza.AlvaZa;
import android.graphics.Color;
import android.graphics.Matrix;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidStateException;
import android.os.Message;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.utils.CommonStyleUtils;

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
                            .unregisterReceiver(AbstractEditActivity.this.exportReceiver);
                    // The GIF path only carries the current draft's id and the watermark flag. It
                    // does not consult exportConfig, so the config-level watermark setting is not
                    // applied here.
                    if (isGif) {
                        AbstractEditActivity.this.exportGifLauncher
                                .launch(new ExportGifContract.IParam(DraftManager.getInstance()
                                        .getShortVideoInfoImp()
                                        .getId(), watermark));
                    } else {
                        VideoConfig videoConfig = EditActivityHelper.createVideoConfig(isExportConfig,
                                AbstractEditActivity.this.exportHandler,
                                AbstractEditActivity.getAspectRatio(AbstractEditActivity.this));
                        // For video, a watermark is added only when both the broadcast and
                        // exportConfig allow it. With no extra in the broadcast, exportConfig
                        // alone decides. exportConfig must be non-null by the time a broadcast
                        // arrives.
                        watermark = watermark && AbstractEditActivity.this.exportConfig.isWatermark();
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
        hideHintRunnable = () -> hideHintView();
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
                ExportHandler.finishEdit(this, path);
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
        this.editMenuFragment = editMenuHandler.getEditMenuFragment();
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
        return activity.full_play;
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
        exportHandler = new EditExportHandler(this, getSupportFragmentManager(), findViewCast(com.pelvovik.R.id.ll_root), true);
        // The size button is shown only when exportConfig enables the export dialog.
        findViewCast(com.pelvovik.R.id.btn_size).setVisibility(exportConfig.isExportDialog() ? View.VISIBLE : View.GONE);
        // mode 20 switches the export handler to GIF
        if (exportMode == 20) {
            exportHandler.getExportInfo().setGIFMode(true);
            exportMode = 0;
            EditExportHandler handler = exportHandler;
            // Sets the same param object back on the handler, so the handler processes the GIF
            // change made above.
            handler.updateSizeText(handler.getExportInfo());
        }
        findViewCast(com.pelvovik.R.id.btnClose).setOnClickListener(this);
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        fullScreenButton = (ImageView) findViewCast(com.pelvovik.R.id.btnFullScreen);
        fullScreenButton.setOnClickListener(this);
        visibleButton = (ImageView) findViewCast(com.pelvovik.R.id.btnVisible);
        visibleButton.setOnClickListener(this);
        findViewCast(com.pelvovik.R.id.btn_fast_start).setOnClickListener(this);
        findViewCast(com.pelvovik.R.id.btn_fast_end).setOnClickListener(this);
        actionButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        leftLayout = (LinearLayout) findViewCast(com.pelvovik.R.id.ll_lift);
        rightLayout = (LinearLayout) findViewCast(com.pelvovik.R.id.ll_right);
        splitLayout = (LinearLayout) findViewCast(com.pelvovik.R.id.ll_spilt);
        leftElongateView = (ImageView) findViewCast(com.pelvovik.R.id.preview_lift_elongate);
        rightElongateView = (ImageView) findViewCast(com.pelvovik.R.id.preview_right_elongate);
        leftMoveView = (ImageView) findViewCast(com.pelvovik.R.id.preview_lift_move);
        rightMoveView = (ImageView) findViewCast(com.pelvovik.R.id.preview_right_move);
        splitLeftView = (ImageView) findViewCast(com.pelvovik.R.id.preview_spilt_left);
        splitView = (ImageView) findViewCast(com.pelvovik.R.id.preview_spilt);
        splitRightView = (ImageView) findViewCast(com.pelvovik.R.id.preview_spilt_right);
        // updateSeekButtons shows the same panels (before, after, inside the item) and split
        // buttons through these fields.
        bottomLayout3 = rightLayout;
        middleLayout = splitLayout;
        leftSplitButton = splitLeftView;
        centerHandleView = splitView;
        endHandleView = splitRightView;
        // updateTrimButtons enables the lengthen (before/after the item) and move buttons through these
        trimStartButton = leftElongateView;
        imageView = rightElongateView;
        navStartButton = leftMoveView;
        navEndButton = rightMoveView;
        // Runs after all the preview views above are bound, so it can use them.
        initPreviewControls();
        RulerView rulerView = (RulerView) findViewCast(com.pelvovik.R.id.rulerView);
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
        activity.showAudioMenu();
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
        activity.enterTextStickerMode();
    }

    public static void callOpenEffectMenu(AbstractEditActivity activity) {
        activity.selectEffectMenu();
    }

    public static ImageView getStateIcon(AbstractEditActivity activity) {
        return activity.visibleButton;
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
        activity.enterCoverEdit();
    }

    public static EditActivityHelper getEditActivityHelper(AbstractEditActivity activity) {
        return activity.editActivityHelper;
    }

    public static boolean setWasPlaying(AbstractEditActivity activity, boolean wasPlaying) {
        activity.wasPlaying = wasPlaying;
        return wasPlaying;
    }

    public static ExtSeekBar2 getSeekBar(AbstractEditActivity activity) {
        return activity.full_seekBar;
    }

    public static void callShowMenuTitle(AbstractEditActivity activity, String title, int type) {
        activity.setMenuTitle(title);
    }

    public static void callRefreshMenuState(AbstractEditActivity activity) {
        activity.refreshMenuState();
    }

    public static TextView getCurrentTimeText(AbstractEditActivity activity) {
        return activity.full_currentTime;
    }

    public static void callOpenTemplateMenu(AbstractEditActivity activity) {
        activity.openTemplateMenu();
    }

    public static void callSetBottomMenuVisible(AbstractEditActivity activity, boolean visible) {
        activity.setBottomMenuVisible(visible);
    }

    public static void callStopPlayer(AbstractEditActivity activity, boolean stop) {
        activity.stopPlayer();
    }

    public static void callOpenSubtitleMenu(AbstractEditActivity activity) {
        activity.enterTextStickerMode();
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
        activity.scrollToTime(position);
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
                    AbstractEditActivity.this.dragHandler.dragView.editWatermark(true);
                } else {
                    AbstractEditActivity.this.dragHandler.dragView.editWatermark(false);
                }
            }

            @Override
            public void onSure() {
                // Collage info is applied before the menu result, and only when the UI config
                // reports an alone app.
                if (SdkEntry.getSdkService().getUIConfig().isAloneApp()) {
                    applyCollageInfo(AbstractEditActivity.this,
                            AbstractEditActivity.this.editDataHandler.getWatermark());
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
        return activity.getSceneBounds(index);
    }

    public static boolean setTracking(AbstractEditActivity activity, boolean isTracking) {
        activity.isTracking = isTracking;
        return isTracking;
    }
    public EditActivityHelper editHelper;
    public BaseVirtual.Size previewSize;
    public TextView progressText;
    public ImageView toastView;
    public boolean autoProportion;
    public ActivityResultLauncher activityResultLauncher;
    public ImageView imageView;
    public ScreenRecordingDialog exportDialog;
    public TextView exportButton;
    public TextView exportTemplateButton;
    public long lastSelectTime;
    public ImageView iconView;
    public ImageView lockButton;
    public ImageView resetButton;
    public TextView promptText;
    public RelativeLayout noviceLayout;
    public String endingPath;
    public ActivityResultLauncher importLauncher;

    /** The editor opens in single mode (no deluxe UI) for its next layout. */
    public static boolean isSingleMode;
    public EditMenuView proportionMenuView;
    public int requestAdd;
    public int requestEditText;
    public int requestCutting;
    public int requestCutPicture;
    public int requestReplacement;
    public int requestEditWatermark;
    public int transitionIndex;
    public boolean showSeekBar;
    public boolean pendingSeek;
    public int previousMenu;
    public boolean isFreezeApplied;
    public boolean isExampleExport;
    public boolean isExampleImport;
    public boolean transitionEnabled;
    public int transitionTime;
    public BroadcastReceiver receiver;
    public int seekPosition;
    public boolean isRestored;
    public int paymentRequestCode;
    public boolean exportFinished;

    private void stopPlayer() {
        VirtualVideoView videoView = this.videoView;
        // Without a player there is nothing to stop, and the play icon is left as it is.
        if (videoView == null) {
            return;
        }
        videoView.stop();
        playButton.setImageResource(com.pelvovik.R.drawable.btn_edit_play);
    }

    /**
     * Picks up the player's duration once it changes and updates the timeline, the progress text and the watermark.
     */
    private void refreshDuration() {
        VirtualVideoView videoView = this.videoView;
        if (videoView != null) {
            int duration = Utils.floatToMillis(videoView.getDuration());
            // A zero duration is ignored, as is a value that has not changed, so listeners only
            // hear about real changes.
            if (duration != 0 && duration != totalDuration) {
                totalDuration = duration;
                editDataHandler.setDuration(duration);
                updateTimelineWidth(totalDuration);
                // The current position is clamped so the text never shows a time past the total,
                // for example 0:12/0:10 after the video has been shortened.
                String text = formatTime(Math.max(0, Math.min(getCurrentPosition(), totalDuration))) + "/" + formatTime(totalDuration);
                progressText.setText(text);
                CollageInfo info = editDataHandler.getWatermark();
                if (info != null && Math.abs(info.getMediaObject().getDuration() - duration) > 0.01F) {
                    // Refits the watermark so it spans the whole new length, converted from
                    // milliseconds to seconds.
                    info.fixMediaLine(0.0F, Utils.intMillisToSeconds(duration));
                    DataManager.updateWatermark(virtualVideo, info);
                }
            }
        }
    }

    private void init() {
        showLoading();
        AppConfiguration.setInEditor(true);
        initConfig();
        contentView = findViewCast(android.R.id.content);
        videoSize = new BaseVirtual.Size(0, 0);
        endingPath = new EndingHelper(this).getEndingPath();
        ThumbNailCache.getInstance().init(PathUtils.getThumbnailDir());
        ThumbNailPIPDownUtils.getInstance().init(this);
        EditThreadPoolUtils.getInstance().start();
        DraftManager.getInstance().setListener(new EditDraftListener(this));
        Intent intent = getIntent();
        isExampleExport = intent.getBooleanExtra("example_export", false);
        // templateInfo is only fetched when example_import is set. An example import without a
        // stored template closes the screen before any loading starts.
        if ((isExampleImport = intent.getBooleanExtra("example_import", false))
                && (templateInfo = TemplateManager.getInstance().getTemplateInfo()) == null) {
            finish();
            return;
        }
        AbstractEditActivity activity = this;
        // Loads the project data in the background, then builds the editor on the UI thread
        DraftManager.getInstance().execute(new RunnablePriority(1, () -> {
            ShortVideoInfoImp imp = activity.loadShortVideoInfo();
            List list = activity.sceneList;
            // A null or empty scene list shows a toast and closes the editor instead of building
            // it.
            if (list != null && !list.isEmpty()) {
                boolean fitProportion = false;
                if (imp != null) {
                    imp.setExtDraftType(0);
                }
                activity.editViewModel.setStepMode(imp == null ? 0 : 1);
                int duration = imp != null ? Utils.floatToMillis(imp.getDuration()) : activity.getTotalDuration();
                activity.editDataHandler.setDuration(duration);
                // autoProportion is true when there is no draft info or the draft aspect ratio is
                // 0. Otherwise it is false, because fitProportion never changes.
                activity.autoProportion = imp == null || imp.getProportionAsp() == 0.0F ? true : fitProportion;
                int videoProportion = activity.uiConfig.videoProportion;
                // A configured proportion applies only when the project has none yet (0). Setting
                // 1 gives a square 1:1, and setting 2 gives 16:9, which is 1.7777778.
                if (videoProportion == 1) {
                    if (activity.editDataHandler.getProportion() == 0.0F) {
                        activity.editDataHandler.setProportion(1.0F);
                    }
                } else if (videoProportion == 2 && activity.editDataHandler.getProportion() == 0.0F) {
                    activity.editDataHandler.setProportion(1.7777778F);
                }
                // The preview size is recomputed each time the view model asks for it, so it
                // follows later layout changes.
                activity.editViewModel.restoreEditData(intent, activity.editDataHandler, () -> {
                    activity.refreshPreviewSize();
                    return activity.videoSize;
                }, activity.editActivityHelper, activity.getResources());
                DraftManager.getInstance().setShortInfo(imp);
                if (activity.transitionEnabled) {
                    activity.transition = activity.editActivityHelper.loadTurnPageTransition(activity);
                }
                WatermarkManager.getInstance().initDefault(activity);
                // View setup has to run on the UI thread. The handlers and menus are built after
                // the player, and the player is reloaded only once the scenes are complete.
                activity.runOnUiThread(() -> {
                    activity.onDataLoaded();
                    activity.initPlayer();
                    activity.initMenu();
                    activity.initHandlers();
                    activity.refreshPreviewSize();
                    activity.initProportion();
                    for (Scene scene : (List<Scene>) activity.sceneList) {
                        // This preloads the thumbnail of the first media at time 0. It relies on
                        // every scene holding at least one media.
                        activity.editActivityHelper.ensureVideoTag(scene.getAllMedia().get(0), 0, null);
                    }
                    activity.initThumbnails();
                    // This is posted so the timeline is drawn after the drag view has been laid
                    // out.
                    activity.dragMediaView.post(() -> activity.refreshTimeline(false));
                    if (imp != null) {
                        // The ending scene is appended after the regular thumbnails, and only when
                        // its file exists. If creating it fails, the scene list is left unchanged.
                        if (imp.isEnding() && FileUtils.isExist(activity.endingPath)) {
                            try {
                                MediaObject object = new MediaObject(activity, activity.endingPath);
                                activity.editDataHandler.setEndingMedia(object);
                                Scene scene = VirtualVideo.createScene();
                                scene.addMedia(object);
                                activity.sceneList.add(scene);
                                activity.thumbNailGroup.addEnding(scene);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                        if (imp.isTemplate()) {
                            MediaCoverInfo coverInfo = imp.getCoverInfo();
                            if (coverInfo != null && coverInfo.isCoverVideo() && !coverInfo.isChange()) {
                                // An unchanged video cover is handled by message 31 after a 100 ms
                                // delay.
                                activity.uiHandler.sendEmptyMessageDelayed(31, 100L);
                            }
                        }
                    }
                    activity.reload(false);
                    // The project is loaded: from here on loadVideo and startPreview build the
                    // preview (they wait for this flag), and the timeline's scroll seeks the player.
                    activity.isFreezeApplied = true;
                    activity.isLoaded = true;
                    AnalyzerManager.getInstance().init(activity);
                    activity.updateProgressText(0);
                    // Restoring a backup replaces the plain reload from position 0.
                    if (imp != null && imp.isBackupRecover()) {
                        activity.restoreBackup();
                    } else {
                        activity.loadVideo(false, 0.0F);
                    }
                    activity.dismiss2();
                    // A non-member's project carries the watermark (addWatermark decides), placed
                    // once the preview has been laid out.
                    activity.previewContainer.post(activity::addWatermark);
                });
                return;
            }
            activity.showToast(com.pelvovik.R.string.no_media);
            activity.finish();
        }));
    }

    private void scrollToTime(int time) {
        // The text and the scroll use the clamped time.
        int max = Math.max(0, Math.min(time, totalDuration));
        updateProgressText(max);
        ThumbHorizontalScrollView view = thumbScrollView;
        view.appScrollTo(view.getScrollX(max), false);
        if (showSeekBar) {
            ProgressBar seekBar = this.seekBar;
            // The seek bar uses the unclamped time. For example, at 5000 ms of 20000 ms with a max
            // of 1000, it shows 250.
            seekBar.setProgress((int) (time * 1.0F / totalDuration * seekBar.getMax()));
        }
    }

    private void initViews() {
        initTopBar();
        findViewCast(com.pelvovik.R.id.ivNovice).setOnClickListener(this);
        noviceLayout = (RelativeLayout) findViewCast(com.pelvovik.R.id.rlNovice);
        playButton = (ImageView) findViewCast(com.pelvovik.R.id.btn_play);
        progressText = (TextView) findViewCast(com.pelvovik.R.id.tv_progress);
        // onSeekTo writes the same "position/total" text through this field.
        timeText2 = progressText;
        lockButton = (ImageView) findViewCast(com.pelvovik.R.id.btn_lock);
        resetButton = (ImageView) findViewCast(com.pelvovik.R.id.btn_reset);
        toastView = (ImageView) findViewCast(com.pelvovik.R.id.cvToast);
        // An audio track's confirm shows this toast for 1500 ms through the split hint field.
        splitHintView = toastView;
        exportButton = (TextView) findViewCast(com.pelvovik.R.id.btnExport);
        exportTemplateButton = (TextView) findViewCast(com.pelvovik.R.id.btn_export_template);
        proportionMenuView = (EditMenuView) findViewCast(com.pelvovik.R.id.rb_proportion);
        editMenuView = (EditMenuView) findViewCast(com.pelvovik.R.id.rb_edit);
        fullScreenLayout = (RelativeLayout) findViewCast(com.pelvovik.R.id.rl_fu_screen);
        promptText = (TextView) findViewCast(com.pelvovik.R.id.tv_prompt);
    }

    /**
     * Opens the transition menu between the scene at the given index and the next one.
     */
    private void onTransition(int index) {
        onVideoPause();
        int next = index + 1;
        // On the last scene there is no next scene, so nothing happens apart from the pause.
        if (next < sceneList.size()) {
            this.transitionIndex = index;
            this.currentMode = index;
            Scene scene = (Scene) sceneList.get(index);
            float duration = ((Scene) sceneList.get(next)).getDuration();
            // Both scenes must last at least 0.2 s. A next scene whose duration is 0 is not
            // checked.
            if (scene.getDuration() < 0.2F || duration != 0.0F && duration < 0.2F) {
                showMessage(getString(com.pelvovik.R.string.video_duration_too_short_to_transition, Float.valueOf(0.2F)));
                return;
            }
            // The previous menu is remembered so it can be restored when the transition menu (11)
            // closes.
            previousMenu = editDataHandler.getDisplayMode();
            editDataHandler.setDisplayMode(11);
            // The preview time is 500 ms before the end of the selected scene.
            transitionTime = getSceneBounds(index)[1] - 500;
            // The longest allowed transition is the smaller of half this scene and the next scene,
            // halved, and capped at 5 s. For example, a 4 s scene followed by a 6 s one gives
            // min(2, 6) / 2 = 1 s.
            float min = Math.min(5.0F, Math.min(scene.getDuration() / 2.0F, duration) / 2.0F);
            // The menu opens only when no ending transition is in use.
            if (!transitionEnabled || transition == null) {
                editMenuHandler.showTransition(min, scene.getTransition());
                return;
            }
        }
    }

    private void seekTo(int time) {
        // Clamps to the range 0 to (totalDuration - 10). The seek therefore lands at least 10 ms
        // before the end. If totalDuration is under 10 it lands at 0. The value is stored in
        // seekPosition even when there is no player.
        int position = seekPosition = Math.max(0, Math.min(time, totalDuration - 10));
        VirtualVideoView videoView = this.videoView;
        if (videoView != null) {
            videoView.seekTo(Utils.intMillisToSeconds(position));
        }
        // The pending flag is cleared even when no player exists, so a requested seek is never
        // retried.
        pendingSeek = false;
    }
    public int selectedIndex;

    public boolean allowEditing;

    /**
     * Message ids for uiHandler. Both are removed before sending or on reset, so they must stay
     * distinct.
     */
    private static final int MSG_FADE_CAPTION = 27;
    private static final int MSG_UPDATE_BOTTOM_UI = 28;

    public int savedIndex;
    public ImageView collageIcon;

    public LinearLayout bottomLayout2;

    public boolean isDirty;

    public int limitC;

    public int editMode;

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

        ThumbNailCache.getInstance().clearMemory();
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

    @Override
    public boolean onClickOutside(float x, float y) {
        // While the menu fragment is visible, every touch is consumed here and no hit test runs.
        if (findViewCast(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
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
            dragHandler.clearSelection();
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
        dragHandler.clearSelection();
        return isEditableClick(x, y, false);
    }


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
        int mode = editMenuHandler.getCurrentFragmentIndex();
        if (mode == 0) {
            if (findViewCast(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                hideMenuFragment();
            }
            if(editMenuFragment==null)
                editMenuFragment =editMenuHandler.getEditMenuFragment();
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
    public int getTransitionIndex() {
        return currentMode;
    }

    @Override
    public RectF getTrackRect() {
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
                recordUndo(getString(R.string.prompt_cover), 13);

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
                recordUndo(getString(R.string.edit_menu_audio_restore), 24);
                videoOb.setAudioSeparate(false);
                mediaObject.setMixFactor(videoOb.getMixFactor());
                applyMenuResult();
            } else {
                recordUndo(getString(R.string.edit_menu_audio_separate), 24);
                // The separated audio covers only the trimmed part, converted to milliseconds.
                addSoundFromObject(mediaObject, Utils.floatToMillis(mediaObject.getTrimStart()),
                        Utils.floatToMillis(mediaObject.getTrimEnd()));
                videoOb.setAudioSeparate(true);
                // Mix factor 0 silences the clip's own track, so the separated copy added above is
                // not heard twice. Restoring reads the factor back from the VideoOb.
                mediaObject.setMixFactor(0);
                refreshAudioLine();
                refreshPreview(false);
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
                recordUndo(getString(R.string.edit_menu_audio_restore), 23);
                videoOb.setAudioSeparate(false);
                mediaObject.setMixFactor(videoOb.getMixFactor());
                applyMenuResult();
            } else {
                recordUndo(getString(R.string.edit_menu_audio_separate), 23);
                int[] range = getCurrentSceneRange();
                editDataHandler.setDisplayMode(1);
                addSoundFromObject(mediaObject, range[0], range[1]);
                videoOb.setAudioSeparate(true);
                mediaObject.setMixFactor(0);
                refreshPreview(false);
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
        setViewVisible(R.id.hsv_menu, true);
        pendingMenuType = 0;
        editDataHandler.setDisplayMode(0);
        showDragMedia(false);
        editMenuHandler.setPipIndex(-1);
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
        updateTimelineWidth(totalDuration);
        setControlVisible(true);
        findViewCast(R.id.ll_menu).setVisibility(View.GONE);
        updateTimeLineMode(EditValueUtils.menuLineHeight, 0);
        refreshTimeline(false);
        dragHandler.clearSelection();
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
        editMenuFragment = editMenuHandler.getEditMenuFragment();
        editMenuFragment.openMenu(14);
        showEditPanel();

        setMenuTitle(getString(R.string.edit_menu_caption));
    }

    /**
     * 定格：把 path 处的画面作为新场景插入
     */
    public final void freezeFrame(String path) {
        int index = getSelectedIndex();
        // The source media is copied before the split, so its display corners or rect are still
        // available for the frozen frame afterwards.
        MediaObject source = ((Scene) sceneList.get(index)).getAllMedia().get(0).copy();
        recordUndo(getString(R.string.edit_menu_freeze), 37);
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
                pauseAndRefresh(true, bounds[0]);
            } else {
                thumbNailGroup.refreshView();
                showToast(R.string.error_freeze_failure);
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
                pauseAndRefresh(true, startTime);
            } else {
                showToast(R.string.error_freeze_failure);
            }
            setSelectMode(1);
        }
    }

    @Override
    public List getCollageList() {
        return editDataHandler.getCollages();
    }

    @Override
    public void onImageSelected(String path) {
        // An empty or null path is ignored. A path the scene rejects returns before anything is
        // inserted.
        if (!TextUtils.isEmpty(path)) {
            Scene scene = VirtualVideo.createScene();
            try {
                scene.addMedia(path);
                prepareSceneMedia(scene);
                scene.getAllMedia().get(0).setClearImageDefaultAnimation(true);
            } catch (InvalidArgumentException ex) {
                return;
            }
            int index = getSelectedIndex();
            // 最后一个场景为片尾时插到它之前
            if (index == sceneList.size() - 1 && editDataHandler.getEndingMedia() != null) {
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
            refreshPreview(true);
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
        dragHandler.clearSelection();
        if (mode == 5) {
            editMenuHandler.checkCopyAvailable();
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
            refreshPreview(true);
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
                recordUndo(getString(R.string.edit_menu_upside_down), 5);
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
    public void onDataChanged() {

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
    public LinearLayout bottomLayout3;
    public LinearLayout middleLayout;
    public ImageView leftSplitButton;
    public ActivityResultLauncher activityLauncher;
    public ImageView centerHandleView;
    public ImageView endHandleView;
    public ImageView indicatorView;
    public View hintView;
    public int baseValue;
    public int initialWidth;
    public int frameRate;
    public int editType;
    public int trackCount;
    public int pendingIndex;
    public int lastMenuId;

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
            editMenuHandler.setPipIndex(index);
        } else {
            showDragMedia(true);
        }
    }

    // 用新的片段替换当前选中的画中画
    public void replaceScene(Scene scene, int type) {
        if (scene == null)
            return;
        recordUndo(getString(type), 5);
        CollageInfo collageInfo = editDataHandler.getCollageAt(dataGroupView.getCurrentData()
                .getIndex());
        MediaObject oldMedia = collageInfo.getMediaObject();
        MediaObject mediaObject = scene.getAllMedia().get(0);
        // Collages built from text are rebuilt from their original text image. Only the crop and
        // geometry of the picked media are kept.
        if (!collageInfo.getAddTextList().isEmpty()) {//原本素材为文字，则替换时，都要替换成文字图片
            try {
                collageInfo.setAddTextCrop(mediaObject.getClipRectF());
                MediaObject textImage = new MediaObject(collageInfo.getAddTextOriginalImageUrl());
                // Capture the old clip rect before replaceMedia runs, so updateShowRect gets the
                // value from before the replacement.
                RectF mOldRect = oldMedia.getClipRectF();
                textImage.setClipRectF(mediaObject.getClipRectF());

                replaceMedia(textImage, oldMedia, false);
                RectF mClipRect = mediaObject.getClipRectF();
                RectF mShowRect = oldMedia.getShowRectF();
                editActivityHelper.updateShowRect(mClipRect,
                        mShowRect, mOldRect, aspectRatio, previewContainer, textImage, oldMedia);
                // The collage is taken out of virtualVideo before its media is swapped.
                // upsertCollage below puts it back with the new media.
                DataManager.removeCollage(virtualVideo, collageInfo);
                MediaObject newMedia = textImage;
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
                editMenuHandler.setPipIndex(index);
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
                VideoOb oldVideoOb = (VideoOb) oldMedia.getTag();
                if (oldVideoOb != null) {
                    oldVideoOb.setCropMode(videoOb.getCropMode());
                } else {
                    oldMedia.setTag(videoOb);
                }
            }
            // 清除old media的动画列表
            oldMedia.setAnimationList(null);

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
        editMenuHandler.setPipIndex(dataGroupView.getCurrentData().getIndex());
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
        new ReverseHandler(this).reverseScene(scene, new ReverseHandler.IReverseCallback() {
            @Override
            public void onReversed(Scene result) {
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
                                result.setBackground(color);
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
            String mediaPath = data.getStringExtra("extra_pip_text");
            ArrayList addTextEntityArrayList = data.getParcelableArrayListExtra("extra_pip_text_list");
            MediaObject newMediaObject = null;
            try {
                newMediaObject = new MediaObject(mediaPath);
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
                editMenuHandler.setPipIndex(index);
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
            editMenuFragment = editMenuHandler.getEditMenuFragment();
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
            editMenuHandler.setEditMenuIndex(id);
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
                refreshSelectedTimeData(data);
            }

            // 部分功能id归到其所属的菜单
            if (id == 12 || id == 122) {
                displayMode = 12;
            } else if (id == 3002 || id == 31) {
                displayMode = 3;
            } else if (id == 3003) {
                displayMode = 21;
            }

            editMenuFragment.openItemMenu(displayMode, id);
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
                    editMenuHandler.setPipIndex(index);
                } else {
                    // In normal mode a positive collageId wins over the clicked position. Compact
                    // mode always uses the position.
                    if (collageId > 0) {
                        editMenuFragment.updatePipMenu(editDataHandler.getCollageById(collageId));
                        int collageIndex = editDataHandler.findCollageIndexById(collageId);
                        editMenuHandler.setPipIndex(collageIndex);
                    } else {
                        editMenuFragment.updatePipMenu(editDataHandler.getCollageAt(index));
                        editMenuHandler.setPipIndex(index);
                    }
                }
            } else if (displayMode == 3002) {
                WordInfoExt wordInfo = (WordInfoExt) data.getData();
                editMenuFragment.setTextBindingText(wordInfo.isBindScene());
            } else if (displayMode == 12) {
                //涂鸦
                if (data.getData() instanceof DoodleInfo) {
                    dragHandler.editByType(data.getIndex(), displayMode);
                }
            } else if (displayMode != 3001) {
                if (displayMode == 20) {
                    //哈哈镜特效
                    if (data.getData() instanceof MagnifierEffectInfo) {
                        if (!editMenuHandler.isMagnifierShowing()) {
                            dragHandler.editByType(data.getIndex(), displayMode);
                        }
                    }
                } else {
                    if (displayMode == 3) {
                        dragHandler.editByType(data.getIndex(), id);
                    } else if (displayMode == 21) {
                        dragHandler.editByType(data.getIndex(), id);
                    } else if (displayMode == 22) {
                        dragHandler.editByType(data.getIndex(), id);
                    } else {
                        dragHandler.editByType(data.getIndex(), displayMode);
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
            refreshSelectedTimeData(data);
        } else {
            // 清空dataTimeLineView的选中状态
            dataTimeLineView.setIndex(-1);
            if (!compactMode) {
                animateSoundPanel(true);
                centerlineView.setMode(false);
            }
            isMenuShown = false;
            hideTimelinePanel();
            dragHandler.clearSelection();
            if (displayMode == 5) {
                editMenuHandler.setPipIndex(-1);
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
                    dragHandler.clearSelection();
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
                editMenuHandler.setPipIndex(dataGroupView.getCurrentData().getIndex());
                dragHandler.clearSelection();
            }
            if (!match) {
                // If the id is not a timeline item, try selecting it as a collage on the preview
                // first. Then fall back to its collage index.
                if (dragHandler.selectById(id)) {
                    return;
                }
                int index = editDataHandler.findCollageIndexById(id);
                if (index >= 0) {
                    editMenuHandler.setPipIndex(index);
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
        dragHandler.exitEdit(false);
        if (override == 1) {
            deleteCurrentScene();
        } else if (override == 5) {
            // 画中画删除，同时删除绑定到该画中画的特效
            CollageInfo collageInfo = (CollageInfo) dataGroupView.getCurrentData().getData();
            ArrayList<ExtEffectInfo> effectInfos = editDataHandler.getExtEffects();
            editMenuFragment.openMenu(4);
            // Bound effects are removed only when getPipFlag is set. A collage's effects are found
            // by their EffectsTag pip id.
            if (editMenuHandler.getPipState() && !effectInfos.isEmpty()) {
                for (int i = 0; i < effectInfos.size(); i++) {
                    ExtEffectInfo info = effectInfos.get(i);
                    if (collageInfo.getId() == ((EffectsTag) info.getTag()).getPipId()) {
                        editDataHandler.removeExtEffect(info, false);
                    }
                }
            }
            editMenuHandler.getEditPipHandler().deleteCollage();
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
                        } else if (editMenuHandler.getCurrentFragmentIndex() == 0) {
                            onSure(false);
                        }
                    }
                }
                // A type 3 item deleted from mode 6 is reported to the menu as 5.
                if (preOverride == 6 && tmp == 3) {
                    editMenuFragment.openMenu(5);
                } else {
                    editMenuFragment.openMenu(tmp);
                }
            } else {
                if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                Fragment fragment = editMenuHandler.getCurrentFragment();
                if (fragment instanceof SubtitleNewFragment) {
                    editMenuHandler.refreshSubtitle();
                } else if (fragment instanceof StickerFragment) {
                    editMenuHandler.refreshSticker();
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
        refreshDuration();
    }

    public final Runnable hideHintRunnable;
    public LinearLayout menuFragmentLayout;

    public int minTimelineDuration;

    public boolean exporting;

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
                    if (editMenuHandler.getCurrentFragmentIndex() == 0) {
                        onSure(false);
                    }
                } else if (findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE) {
                    editMenuHandler.refreshEditMenu();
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

            findViewCast(R.id.titlebar_layout).setVisibility(View.GONE);
            findViewCast(R.id.rl_play).setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
            findViewCast(R.id.fragment).setVisibility(View.GONE);
            findViewCast(R.id.ll_full_screen).setVisibility(View.VISIBLE);

            // Wider-than-tall video goes to sensor landscape. Square or taller video is locked to
            // portrait.
            if (videoView.getVideoWidth() > videoView.getVideoHeight()) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            full_totalTime.setText(formatTime(totalDuration));
            // Maps the play position onto the seek bar's range. For example, 15000 ms of 60000 ms
            // with a max of 100 gives 25.
            full_seekBar.setProgress((int) (getCurrentPosition() * 1.0f / totalDuration * full_seekBar.getMax()));
            if (isPlaying) {
                onVideoStart();
            }
        } else { //退出全屏模式
            fullScreenMode = false;
            findViewCast(R.id.btnExport).setVisibility(View.VISIBLE);
            updateTemplateVisibility();
            if (CoreUtils.hasIceCreamSandwich()) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            }
            // Only a landscape request made on entering full screen is undone here. A portrait
            // lock is kept.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            findViewCast(R.id.titlebar_layout).setVisibility(View.VISIBLE);
            findViewCast(R.id.rl_play).setVisibility(View.VISIBLE);
            bottomBarView.setVisibility(View.VISIBLE);
            findViewCast(R.id.fragment).setVisibility(View.VISIBLE);
            findViewCast(R.id.ll_full_screen).setVisibility(View.GONE);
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
                reload(false);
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
            dragHandler.applyKeyFrame(false);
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
            dragHandler.applyKeyFrame(false);
            // Unless the current item has type 30, the select mode is changed to 31 after the
            // refresh.
            if (current.getType() != 30) {
                setSelectMode(31);
            }
        } else if (mode == 22) {
            if (current.getData() instanceof WordBaseExt) {
                disableTracking((WordBaseExt) current.getData());
            }
            dragHandler.applyKeyFrame(false);
        } else {
            if (mode == 5) {
                int index = current.getIndex();
                // If a collage exists at this index, only the loading prompt is shown. No undo
                // step is recorded and no keyframe is changed.
                if (editDataHandler.getCollageAt(index) != null) {
                    editMenuHandler.pipRefresh();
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
                    keyframeHandler.refreshSoundMixPoint(soundInfo, false);
                    reload(false);
                    dataGroupView.invalidate();
                    return;
                }
            } else if (mode == 12) {
                dragHandler.applyKeyFrame(false);
                setSelectMode(12);
                return;
            } else if (mode == 7) {
                if (current != null) {
                    editDataHandler.recordUndoWithMode(getString(R.string.edit_menu_keyframe), current.getType());
                    FilterInfo filterInfo = (FilterInfo) current.getData();
                    keyframeHandler.updateFilterEffects(filterInfo.getEffectMultiple().getList(), false);
                    reload(true);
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
                    keyframeHandler.refreshExtEffectKeyFrame(info, false);
                    reload(true);
                    dataGroupView.invalidate();
                    // When the adjust panel is already showing, the new values are applied to it.
                    // The panel is not reopened.
                    if (editMenuHandler.getCurrentFragment() instanceof AdjustFragment) {
                        editMenuHandler.refreshEffectFrame();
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
    public RectF getShowRect() {
        int mode = getShowMode();
        if (mode == 1) {
            return dragSceneHandler.getMediaRect();
        } else if (mode == 2) {
            return editMenuHandler.getEditPipHandler().getDragRectInContainer();
        } else if (mode == 3) {
            return dragHandler.getShowRect();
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
                    () -> applyFaceResult(this, showRectSize, preRatioSize, mediaNotShowByRectF, notifyDone));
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
        if (editDataHandler.getMagnifiers().isEmpty()) {
            editMenuHandler.showMagnifierPanel(null);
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
        editActivityHelper.layoutTimeline(this, width, bottomLayout, timeline, thumbNailGroup, audioView, audioLineView,
                bottomLayout2, dataGroupView, dataTimeLineView, thumbScrollView, totalDuration);
    }

    /**
     * 添加锁
     */
    public final void showPopLock() {
        new PopLockHandler().showLockPopup(this, coverView, dragMediaView, rectAdjustViewModel);
    }

    /**
     * 贴纸片段的变更
     */
    @Override
    public void refreshPlayer(boolean refreshTimeline, int[] duration) {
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
                playRange(-1, begTimeCut, endTimeCut);
            } else {
                refreshDuration();
            }
        } else {
            refreshDuration(); //重新统计总时长
        }
        // In mode 1 without a timeline refresh, stickers starting at the selected scene's start
        // are stretched to the scene's end. Their keyframes are rescaled, and each caption is
        // pushed to the player in seconds.
        if (editDataHandler.getDisplayMode() == 1 && !refreshTimeline) {
            int[] sceneBound = getSceneBounds(selectedIndex);
            ArrayList<StickerInfo> list = editDataHandler.getStickersAtFrom(sceneBound[0]);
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

    public void onIndexChanged(int index) {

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
            editMenuHandler.checkSplitAvailable();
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
                    showToast(R.string.error_split_no);
                } else {
                    // The drag selection is cleared before splitting, so no handle stays on the
                    // item being replaced.
                    dragHandler.clearSelection();
                    recordUndo(getString(R.string.edit_menu_split), timeDataInfo.getType());
                    // If the split fails, editing is stopped.
                    if (!timeDataInfo.split()) {
                        stopEditing();
                    }
                }
            }
        }
    }

    @Override
    public void onVideoStart() {
        int currentPos = getCurrentPosition();
        // Within 100 ms of the end, playback restarts from 0 instead of ending at once.
        if (Math.abs(currentPos - totalDuration) < 100) {
            seekAndRefresh(0); //已播放到结尾时从头开始
        }
        videoView.start();
        playButton.setImageResource(R.drawable.btn_edit_pause);

        if (fullScreenMode) {
            full_play.setImageResource(R.drawable.btn_edit_pause);
        }
        playerViewModel.notifyMuteChanged(isPlaying());
    }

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
        uiHandler.removeMessages(MSG_FADE_CAPTION);
        uiHandler.sendEmptyMessageDelayed(MSG_FADE_CAPTION, 3000);
    }

    public final void updatePreviewRatioAndSize(float proportion) {
        updatePreviewSize();
        // Proportion 0 means the size follows the first media. When that media is rotated to
        // landscape, width and height are swapped. For example, 1080×1920 becomes 1920×1080. The
        // ratio is then recomputed; adding 0.0f forces float division.
        if (proportion == 0) {
            // Requires at least one scene with at least one media object.
            MediaObject obj = ((Scene) sceneList.get(0)).getAllMedia().get(0);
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
        editMenuFragment = editMenuHandler.getEditMenuFragment();
        editMenuFragment.openMenu(3);
        showEditPanel();
        setMenuTitle(getString(R.string.text_sticker));
    }

    public final void showHintDelayed() {
        isDirty = true;
        hintView.setVisibility(View.VISIBLE);
        // The hint view is hidden by hideHintRunnable 2000 ms later.
        uiHandler.postDelayed(hideHintRunnable, 2000);
    }

    @Override
    public void setPreviewAspectRatio(float proportion) {
        onVideoPause();
        float oldProportion = editDataHandler.getProportion();
        // An unchanged proportion, or an empty scene list, leaves everything as it is.
        if (proportion == oldProportion || sceneList.isEmpty()) {
            Objects.toString(sceneList);
            return;
        }
        MediaObject obj = ((Scene) sceneList.get(0)).getAllMedia().get(0);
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
            findViewCast(R.id.btnClose).setVisibility(View.VISIBLE);
            updateTemplateVisibility();
            exportHandler.setSizeButtonVisible(true);
            centerlineView.setAddBitmap(true);
            return;
        }

        // Close is removed from the layout, while the export buttons become INVISIBLE and keep
        // their space.
        findViewCast(R.id.btnClose).setVisibility(View.GONE);
        exportButton.setVisibility(View.INVISIBLE);
        exportTemplateButton.setVisibility(View.INVISIBLE);

        exportHandler.setSizeButtonVisible(false);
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
    /**
     * Opens the effect menu: display mode 6 with menu 5, the pair EditMenuFragment.mapMenuType
     * uses for mode 6.
     */
    public final void selectEffectMenu() {
        editDataHandler.setDisplayMode(6);
        editMenuFragment.openMenu(5);
        showEditPanel();
        setMenuTitle(getString(R.string.edit_menu_effect));
    }

    /**
     * Opens the doodle menu: display mode 12 with menu 10, the pair EditMenuFragment.mapMenuType
     * uses for mode 12.
     */
    public final void selectDoodleMenu() {
        editDataHandler.setDisplayMode(12);
        editMenuFragment.openMenu(10);
        showEditPanel();
        setMenuTitle(getString(R.string.edit_menu_doodle));
    }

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
        editDataHandler.recordAdjustUndo(currentData.getType());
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
        currentData.setShowRectF(range[2], currentData.getLevel() * EditValueUtils.thumbHeight, range[3],
                (currentData.getLevel() + 1) * EditValueUtils.thumbHeight);
        currentData.apply(false);
        setSelectMode(currentData.getType());
        dataGroupView.invalidate();
        if (toStart) {
            // If the start is still above 0 after extending, the toast is shown. The same applies
            // at the end when it stays below totalDuration.
            if (currentData.getTimelineStart() > 0) {
                showToast(R.string.vemultitrack_fast_positioning_toast);
            }
        } else if (currentData.getTimelineEnd() < totalDuration) {
            showToast(R.string.vemultitrack_fast_positioning_toast);
        }
        if (!compactMode) {
            dataTimeLineView.invalidate();
        }
        reload(true);
    }

    @Override
    public void reload(boolean rebuild) {
        pauseAndRefresh(rebuild, getCurrentPosition());
    }

    @Override
    public ViewGroup getPopupContainer() {
        // The layout is looked up once and then reused.
        if (menuFragmentLayout == null) {
            menuFragmentLayout = (LinearLayout) findViewById(R.id.ll_menu_fragment);
        }
        return menuFragmentLayout;
    }

    //设置比例
    public final void applyRatio(float newRatio) {
        Scene scene = (Scene) sceneList.get(0);
        MediaObject obj = scene.getAllMedia().get(0);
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
            MediaObject media = ((Scene) sceneList.get(0)).getAllMedia().get(0);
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
            editMenuHandler.hidePipDrag();
            dragHandler.resetCurrent();
        } else {
            // An out-of-range index returns before any prompt is shown. updateMorphState is then
            // skipped.
            if (selectedIndex < 0 || selectedIndex >= sceneList.size()) {
                return;
            }
            recordUndo(getString(R.string.reset), 36);
            Scene scene = (Scene) sceneList.get(selectedIndex);
            MediaObject obj = scene.getAllMedia().get(0);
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
            editActivityHelper.configureImageMedia(object);
        }
    }

    public int currentMode2;
    public ImageView modeIcon;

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
                visibleButton.setImageResource(R.drawable.ic_visible_n);
                mediaObject.setAlpha(videoOb.getAlpha());
                // Keyframes are synced after every alpha change so keyframed alpha does not
                // override the restored or zeroed value.
                EditKeyframeHandler.applyMediaAlpha(mediaObject);

                mediaObject.refresh();
                // Media placed by corner points needs them re-applied and the editor refreshed to
                // show again.
                if (!mediaObject.isShowByRectF()) {
                    mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
                    getEditor().refresh();
                }

                showDragMedia(true);
            } else {
                visibleButton.setImageResource(R.drawable.ic_visible_p);

                videoOb.setAlpha(mediaObject.getAlpha());
                mediaObject.setAlpha(0f);
                EditKeyframeHandler.applyMediaAlpha(mediaObject);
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
                    visibleButton.setImageResource(R.drawable.ic_visible_n);

                    mediaObject.setAlpha(collageInfo.getAlpha());
                    // Animations were moved into collageInfo when hiding; they are put back on the
                    // media and refreshed only if any were saved.
                    final List<AnimationGroup> groups = collageInfo.getAnimationList();
                    if (groups != null && groups.size() > 0) {
                        for (AnimationGroup group : groups) {
                            mediaObject.setAnimationList(group.getAnimationObjectList());
                        }
                        EditKeyframeHandler.applyMediaAlpha(mediaObject);
                        mediaObject.refresh();
                    }
                    if (!mediaObject.isShowByRectF()) {
                        mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
                        getEditor().refresh();
                    }
                } else {
                    visibleButton.setImageResource(R.drawable.ic_visible_p);

                    collageInfo.setAlpha(mediaObject.getAlpha());
                    // The animation list is copied out of the media and then cleared, so the
                    // collage stays fully hidden and can be restored on the next toggle.
                    collageInfo.setAnimationList(mediaObject.copy().getAnimGroupList());
                    mediaObject.setAnimationList(null);
                    mediaObject.setAlpha(0f);
                    EditKeyframeHandler.applyMediaAlpha(mediaObject);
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
        float trimTime = Utils.intMillisToSeconds(getCurrentPosition() - bounds[0]) * scene.getAllMedia().get(0).getSpeed();
        MediaObject mediaObject = scene.getAllMedia().get(0);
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
        keyframeHandler.splitMediaKeyFrames(mediaObject, mediaObject);
        sceneList.set(selectedIndex, scene);
        thumbNailGroup.refresh();
        // Seeks 8 ms past the new scene start so the playhead lands inside this scene rather than
        // on the boundary with the previous one.
        int seekTime = getSceneBounds(selectedIndex)[0] + 8;
        pauseAndRefresh(true, seekTime);
        setSelectMode(1);
        if (cutHead) {
            scrollToTime(seekTime);
        }
    }

    @Override
    public boolean isTrackEditing() {
        return editMenuHandler != null && editMenuHandler.isTrackShowing();
    }

    public final void refreshKeyframes(boolean allScenes) {
        if (allScenes) {
            for (Scene scene : (List<Scene>) sceneList) {
                EditKeyframeHandler.scaleMediaKeyFrames(scene.getAllMedia().get(0));
            }
        } else {
            if (selectedIndex < 0 || selectedIndex >= sceneList.size()) {
                return;
            }
            if (keyframeHandler == null) {
                return;
            }
            EditKeyframeHandler.scaleMediaKeyFrames(((Scene) sceneList.get(selectedIndex)).getAllMedia().get(0));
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
                        ReverseHandler.copyMediaAttributes(videoObjectPack.mediaObject, originMediaObject);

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
                            ExtSceneParam newParam = new ExtSceneParam();
                            newParam.setAngle(param.getAngle());
                            final String bgPath = param.getBgPath();
                            final int color = param.getColor();
                            float bgBlur = param.getBgBlur();

                            newParam.setBgPath(bgPath);
                            newParam.setBgBlur(bgBlur);
                            newParam.setColor(color);
                            addScene.setTag(newParam);

                            MediaObject background = scene.getBackground();
                            if (bgBlur != -1 && background != null) {
                                try {
                                    MediaObject origin = addScene.getAllMedia().get(0);
                                    MediaObject mediaObject = new MediaObject(origin.getMediaPath());
                                    Utils.applyBlurBackground(origin,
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
                            addScene.getAllMedia().get(0).setShowPointFs(sceneMedia.getLt(), sceneMedia.getRt(), sceneMedia.getLb(), sceneMedia.getRb());
                        } else {
                            addScene.getAllMedia().get(0).setShowRectF(sceneMedia.getShowRectF());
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
                        ReverseHandler.copyMediaAttributes(objectPackMediaObject, originMediaObject);

                        Object mediaTag = objectPackMediaObject.getTag();
                        if (mediaTag instanceof VideoOb) {
                            VideoOb packVideoOb = (VideoOb) mediaTag;
                            packVideoOb.setVideoObjectPack(null);
                        }
                        // The swapped-in media takes the timeline position of the old one, so the
                        // collage does not move in time.
                        objectPackMediaObject.setTimelineRange(originMediaObject.getTimelineFrom(), originMediaObject.getTimelineTo());

                        // The collage is removed and inserted again before the next entry in the
                        // pip list, keeping its order. When it is last, nextCollage stays null.
                        DataManager.removeCollage(virtualVideo, collageInfo);
                        collageInfo.setMedia(objectPackMediaObject, null);
                        collageInfo.getMediaObject().refresh();
                        int index = editDataHandler.getPipList().indexOf(collageInfo);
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
    @Override
    public void selectScene(int index) {
        selectedIndex = index;
    }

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
        prepareSceneMedia(scene);
        sceneList.add(scene);
        int duration = Utils.floatToMillis(scene.getDuration());
        this.sceneList.add(newIndex, scene);

        thumbNailGroup.addSceneList(sceneList, newIndex);
        int[] sceneBounds = getSceneBounds(newIndex);
        effectStartTime = sceneBounds[0];
        thumbNailGroup.startLoadPicture(1);

        editDataHandler.applyEffects(bounds[1], originDuration, duration);

        // A pending bottom UI update is dropped before sending so only one is queued.
        uiHandler.removeMessages(MSG_UPDATE_BOTTOM_UI);
        uiHandler.sendEmptyMessage(MSG_UPDATE_BOTTOM_UI);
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
            ThemeManager.getInstance().addSceneList(sceneList, Utils.intMillisToSeconds(effectStartTime), new ThemeManager.OnThemeCallback() {
                @Override
                public void onEnd() {
                    dismiss2();
                    if (virtualVideo == null) {
                        return;
                    }
                    setSelectMode(1);
                    refreshPreview(true);
                    seekAndRefresh(effectStartTime);
                }

                @Override
                public EditDataHandler getParamHandler() {
                    return editDataHandler;
                }

                @Override
                public List<Scene> getSceneList() {
                    return sceneList;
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
                    showMessage(getString(R.string.error_split_no));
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
            float changeSpeedTime = time_1 * sceneObject.getAllMedia().get(0).getSpeed();
            int changeSpeedDuration = duration;
            MediaObject oldMediaObject = sceneObject.getAllMedia().get(0);
            VideoOb videoOb = VideoObHelper.getVideoOb(oldMediaObject);

            boolean useSpeed = false;
            MediaObject mediaObject;
            // If the media uses fast frame interpolation, it is replaced by the plain media first.
            // Split time and duration are then scaled by the new speed, and the thumbnails are
            // rebuilt through onSpeedChanged instead of a strip split.
            if (videoOb.getSrcMedia() != null && (mediaObject = FastFrameInterpolationHelper.restoreSourceMedia(this, oldMediaObject)) != null) {
                Objects.toString(mediaObject);
                sceneObject.getAllMedia().remove(oldMediaObject);
                sceneObject.getAllMedia().add(0, mediaObject);
                this.virtualVideo.updateScene(sceneObject);
                refreshPlayer(true, null);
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
        return getSceneBounds(selectedIndex);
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

        MediaObject mediaObject = scene.getAllMedia().get(0);
        float aspect = videoView.getPreviewAspectRatio();

        editActivityHelper.applySceneRect(getCurrentScene(), aspect, mediaObject);

        editDataHandler.recordUndo(getString(undoStringRes));

        sceneList.set(selectedIndex, scene);

        thumbNailGroup.onChange(scene, selectedIndex);
        editMenuFragment.setMenuLevel(1);
        applyMenuResult();

        refreshPreview(true);
        setSelectMode(1);
    }
    public ImageView collapseIcon;
    public ImageView full_play;
    public TextView full_currentTime;
    public TextView full_totalTime;
    public ExtSeekBar2 full_seekBar;
    public int editableDuration;
    public int minOneShotDuration;
    public int previewMode;
    public boolean isScrolling;
    public boolean hasIntentMusic;
    public boolean fromTemplate;
    public BroadcastReceiver broadcastReceiver;
    public boolean noTemplateWords;
    public boolean wordsMeasured;

    @Override
    public boolean isRotateLocked() {
        // Edit mode 1 defers to the media drag view and mode 2 to the pip handler; any other mode
        // never locks.
        int menuIndex = getShowMode();
        if (menuIndex == 1) {
            return dragMediaView.isLockAngle();
        }
        if (menuIndex == 2) {
            return editMenuHandler.getEditPipHandler().isAngleLocked();
        }
        return false;
    }

    /**
     * 权限申请
     */
    @Override
    public ArrayList getPermissionList() {
        //API >= 34 且 targetSdk >= 34 时不申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && CoreUtils.getAppTargetApi() >= 34) {
            return new ArrayList<>();
        } else {
            return super.getPermissionList();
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
            onVideoStart();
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
    public void onTrackChanged() {
    }

    /**
     * Refuses positions in the reserved tail: 1/20 of the addable span, at most 500 ms, before the
     * end minus the data handler's default position. A refusal shows the add-failed toast.
     */
    @Override
    public boolean canAddAt(int position) {
        position = Math.max(position, 0);
        int maxPosition = totalDuration - editDataHandler.getDefaultPosition();
        int maxAllowed = Math.min(maxPosition / 20, 500);
        if (position > maxPosition - maxAllowed) {
            showToast(R.string.add_failed);
            return false;
        }
        return true;
    }

    public final int[] getSceneBounds(int sceneIndex) {
        return editActivityHelper.getSceneTimeRange(sceneIndex, sceneList);
    }

    public final void stopEditing() {
        // Leaving an edit records an undo checkpoint.
        editDataHandler.checkpointUndo();
    }

    @Override
    public void onPermissionGranted() {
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
            editMenuHandler.showWordTemplate(true);
            uiHandler.sendEmptyMessageDelayed(36, 300L);
        } else {
            if (index != 5 && index != 1) {
                findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                editMenuHandler.hideMenuAnimated();
            }
            editMenuFragment = editMenuHandler.getEditMenuFragment();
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
            editMenuHandler.setEditMenuIndex(R.id.btn_speed);
        } else if (pending == 4) {
            showAudioMenu();
            editMenuHandler.setEditMenuIndex(R.id.btn_audio);
        } else if (pending == 5) {
            enterCoverEdit();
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
            editMenuHandler.showTheme();
            setMenuTitle(getString(R.string.edit_menu_theme));
        } else if (pending == 17) {
            selectEditMenu(true);
            editMenuHandler.setEditMenuIndex(R.id.btn_voice_change);
        } else if (pending == 19) {
            selectEditMenu(true);
            editMenuHandler.setEditMenuIndex(R.id.btn_shake);
        } else if (pending == 18) {
            enterTextStickerMode();
            editMenuHandler.refreshWatermark();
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
        if (findViewCast(R.id.ll_menu_fragment).getVisibility() != View.GONE && !isMenuAnimating) {
            setEffectActive(AbstractEditActivity.this, false);
            isMenuAnimating = true;
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
            findViewCast(R.id.ll_menu_fragment).startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    AbstractEditActivity.getEditMenuHandler(AbstractEditActivity.this).closeCurrentFragment();
                    AbstractEditActivity.this.isMenuAnimating = false;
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
        for (WordInfoExt info : editDataHandler.getWords()) {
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
        // Removing before sending leaves at most one bottom UI update queued, however often the
        // theme ends.
        uiHandler.removeMessages(MSG_UPDATE_BOTTOM_UI);
        uiHandler.sendEmptyMessage(MSG_UPDATE_BOTTOM_UI);
    }

    /**
     * Builds the project from a template, a saved draft or intent extras. Returns null when the
     * draft id is missing from DraftManager (the activity is then finished) and also on the plain
     * intent path, where no draft object is created.
     */
    public final ShortVideoInfoImp loadShortVideoInfo() {
        if (isExampleImport) {
            return applyTemplate(templateInfo);
        }
        int shortId = getIntent().getIntExtra("intent_extra_short_id", -1);
        ShortVideoInfoImp imp = null;
        if (shortId != -1) {
            imp = DraftManager.getInstance().queryOne(shortId);
            if (imp == null) {
                finish();
                return null;
            }
            imp.restoreData(this);
        }
        if (imp != null) {
            // Scenes passed in the intent take priority over the scenes stored in the draft.
            ArrayList intentScenes = getIntent().getParcelableArrayListExtra("intent_extra_scene");
            if (intentScenes != null) {
                sceneList = intentScenes;
            } else {
                // Cleared and refilled rather than reassigned, so the existing list instance is
                // kept; sceneList must already be non-null here.
                sceneList.clear();
                sceneList.addAll(imp.getSceneList());
            }
            editDataHandler.loadFromShortVideoInfo(imp);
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
                editViewModel.applyCollageToEffects(effects, collections, editDataHandler);
            }
        } else {
            sceneList = getIntent().getParcelableArrayListExtra("intent_extra_scene");
        }
        if (FileUtils.isExist(getIntent().getStringExtra("intent_extra_music"))) {
            hasIntentMusic = true;
            // Reads the first media of the first scene, so the scene list must be non-empty
            // whenever an existing music file is passed.
            AnalyzerManager.getInstance().keyingSegment(this, ((Scene) sceneList.get(0)).getAllMedia().get(0));
        }
        // Defaults to 0 when the extra is absent.
        editDataHandler.setProportion(getIntent().getFloatExtra("extra_media_proportion", 0.0F));
        SoundInfo soundInfo = MainEditIntentHelper.soundInfo;
        if (soundInfo != null) {
            editDataHandler.addMusic(soundInfo);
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
        dragMediaView = (EditDragMediaView) findViewCast(R.id.drag_media);
        coverView = (ImageView) findViewCast(R.id.btn_lock);
        DragBorderLineView view = dragBorderLineView = (DragBorderLineView) findViewCast(R.id.dbl_view);
        editMenuHandler.setDragBorderView(view);
        stickerDragView = (EditDragView) findViewCast(R.id.drag_sticker);
        faceView = (FaceView) findViewCast(R.id.face_sticker);
        dragHandler.initView(stickerDragView, dragBorderLineView, this);
        dragHandler.setFaceView(faceView);
        RulerInfo rulerInfo = DraftManager.getInstance().getShortVideoInfoImp().getRulerInfo();
        if (rulerInfo != null) {
            stickerDragView.setVisibleArea(rulerInfo.isVisibleArea());
        }
        dragHandler.setFrameListener(new EditDragHandler.OnEditFrameListener() {
            @Override
            public void setViewVisible(boolean selected) {
                // The time-data panel is refreshed from the current data only while the timeline
                // is not scrolling.
                AbstractEditActivity.onFrameSelected(AbstractEditActivity.this, selected);
                AbstractEditActivity activity = AbstractEditActivity.this;
                if (!activity.isScrolling) {
                    AbstractEditActivity.onTimeDataSelected(activity, activity.dataGroupView.getCurrentData());
                }
            }

            @Override
            public void onPositionMove(float x, float y) {
                // A tap that selects nothing clears the media selection with -1.
                if (!AbstractEditActivity.this.onClickOutside(x, y)) {
                    AbstractEditActivity.this.selectScene(-1);
                }
            }

            @Override
            public void onFrameChanged() {
                AbstractEditActivity.this.dataGroupView.invalidate();
            }

            @Override
            public void onEditRequested(boolean edit) {
                if (edit) {
                    // Pag captions open their own editor; all other data uses the caption editor.
                    if (AbstractEditActivity.currentDataOf(AbstractEditActivity.this, true) instanceof WordPagCaptionInfoExt) {
                        AbstractEditActivity.getEditMenuHandler(AbstractEditActivity.this).refreshPagCaption(true);
                        return;
                    }
                    AbstractEditActivity.getEditMenuHandler(AbstractEditActivity.this).refreshSubtitleOrCaption(true);
                    return;
                }
                AbstractEditActivity.getEditMenuHandler(AbstractEditActivity.this).clearTextEdit();
            }

            @Override
            public void onDelete() {
                AbstractEditActivity.deleteSelected(AbstractEditActivity.this);
            }
        });
        (dragSceneHandler = new EditDragSceneHandler(this, new EditDragSceneHandler.Callback() {
            @Override
            public int[] getSceneSize(int index) {
                return AbstractEditActivity.this.getSceneBounds(index);
            }

            @Override
            public void refreshPreview(boolean changed) {
                AbstractEditActivity.onSceneChanged(AbstractEditActivity.this, changed, false);
            }

            @Override
            public boolean onPointClick(float x, float y, boolean force) {
                return AbstractEditActivity.checkTouchOf(AbstractEditActivity.this, x, y, force);
            }

            @Override
            public int getCurrentPosition() {
                return AbstractEditActivity.this.getCurrentPosition();
            }

            @Override
            public int getIndex() {
                return AbstractEditActivity.this.getSelectedIndex();
            }

            @Override
            public List getSceneList() {
                return AbstractEditActivity.getSceneList(AbstractEditActivity.this);
            }

            @Override
            public void onSaveDraft(int step) {
                AbstractEditActivity.saveDraftStep(AbstractEditActivity.this, step);
            }
        }, this, keyframeHandler, thumbNailGroup, dragBorderLineView, dragMediaView)).initDragListener();
        // The view model is set after setup() has run on the new scene drag handler.
        dragSceneHandler.setViewModel(rectAdjustViewModel);
    }

    @Override
    public boolean isScaleLocked() {
        // Same mode mapping as isLockAngle: mode 1 asks the media drag view and mode 2 the pip
        // handler.
        int menuIndex = getShowMode();
        if (menuIndex == 1) {
            return dragMediaView.isLockSize();
        } else if (menuIndex == 2) {
            return editMenuHandler.getEditPipHandler().isSizeLocked();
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
        full_play = (ImageView) findViewCast(R.id.btn_full_play);
        full_currentTime = (TextView) findViewCast(R.id.tv_current_time);
        full_totalTime = (TextView) findViewCast(R.id.tv_total_time);
        full_seekBar = (ExtSeekBar2) findViewCast(R.id.sb_time);
        AbstractEditActivity activity = this;
        full_play.setOnClickListener(view -> {
            activity.togglePlayback();
            if (activity.isPlaying()) {
                activity.uiHandler.removeMessages(26);
                activity.uiHandler.sendEmptyMessageDelayed(26, 5000L);
            }
        });
        findViewCast(R.id.btn_full).setOnClickListener(view -> {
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
                            (int) (progress * 1.0F / AbstractEditActivity.getSeekBar(activity).getMax()
                            * AbstractEditActivity.this.totalDuration));
                    TextView view = AbstractEditActivity.getCurrentTimeText(AbstractEditActivity.this);
                    view.setText(activity.formatTime(AbstractEditActivity.previewPositionOf(activity)));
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
                    AbstractEditActivity.this.onVideoStart();
                }
                // While playing, message 26 is rescheduled 5000 ms ahead; removing it first keeps
                // only one pending.
                if (AbstractEditActivity.this.isPlaying()) {
                    AbstractEditActivity.this.uiHandler.removeMessages(26);
                    AbstractEditActivity.this.uiHandler.sendEmptyMessageDelayed(26, 5000L);
                }
            }
        });
        findViewCast(R.id.ll_full_screen).setOnClickListener(view -> {
            // Tapping a visible overlay hides it only during playback. Tapping a hidden one shows
            // it and restarts the 5000 ms message 26 if playing.
            if (activity.fullScreenLayout.getVisibility() == View.VISIBLE) {
                if (activity.isPlaying()) {
                    activity.fullScreenLayout.setVisibility(View.GONE);
                    return;
                }
            } else {
                activity.fullScreenLayout.setVisibility(View.VISIBLE);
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
            LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, new IntentFilter("msg_export"));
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
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    int[] times = getSceneBounds(selectedIndex);
                    // An empty show rectangle is filled from the core rectangle only when no time
                    // is needed and the media is shown by rectangle.
                    if (!needTime && mediaObject.getShowRectF().isEmpty() && mediaObject.isShowByRectF()) {
                        mediaObject.setShowRectF(mediaObject.getCoreShowRectF());
                    }
                    keyframeHandler.refreshMediaKeyFrame(mediaObject, null, times, needTime, isEffect);
                    keyframeHandler.showMediaAt(getCurrentPosition(), mediaObject, times, dragMediaView);
                    thumbNailGroup.freshKeyframe(selectedIndex);
                    setSelectMode(1);
                }
            }
        }
    }
    public ImageView taskCloseView;
    public ImageView menuIconView;
    public ImageView actionIconView;
    public ImageView leftButton;
    public int initialParam;
    public int limitB;
    public int finalValueB;
    public int configParam;

    public final void initEditHandlers() {
        // editMenuHandler, clickJudgeHelper and rectAdjustViewModel are used here but not created
        // here, so they must be set before this runs.
        previewContainer = (FrameLayout) findViewCast(R.id.linear_container);
        bottomLayout2 = (LinearLayout) findViewCast(R.id.ll_data_group);
        editDataHandler = new EditDataHandler(this, findViewCast(R.id.btn_undo), findViewCast(R.id.btn_reduction));
        editDataHandler.setListener(new EditChangeListener(this));
        editMenuHandler.init(rectAdjustViewModel, editDataHandler, new EditMenuHandleListener(this), new OnCollageListener() {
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

        ((EditDragMediaView) findViewCast(R.id.drag_pip)).setDrawButton(false);
        keyframeHandler = new EditKeyframeHandler(this);

        dragHandler = new EditDragHandler(this, this, findViewCast(R.id.ll_input), false);
        dragHandler.setViewModel(rectAdjustViewModel);

        // Replays from the start only when isFreezeApplied is set; otherwise the measurement
        // callback does nothing.
        wordMeasureHandler = new WordMeasureImmediatelyHandler(() -> {
            if (isFreezeApplied) {
                dismiss2();
                seekAndRefresh(0);
                onVideoStart();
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
                if (AbstractEditActivity.this.editViewModel.getStepMode() == 1) {
                    if (isRecover = copy.reset2Snapshot()) {
                        DraftManager.getInstance().onExit();
                    }
                } else {
                    ShortVideoInfoImp shortInfoImp = DraftManager.getInstance().getShortVideoInfoImp();
                    AbstractEditActivity.this.editViewModel.saveToDraft(shortInfoImp);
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
    public void playRange(int startTime, int duration, int level) {
        onVideoPause();
        setEffectActive(AbstractEditActivity.this, true);
        if (startTime >= 0) {
            effectStartTime = startTime;
        }
        dataLevel = level;
        seekAndRefresh(duration);
        onVideoStart();
    }

    @Override
    public void refreshTrack() {
        if (editMenuHandler != null) {
            editMenuHandler.refreshTrack();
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
            updateTimelineWidth(lastStartTime);
        }
    }

    public final void initTaskViews() {
        rootLayout = (RelativeLayout) findViewCast(R.id.rlTask);
        timeText = (TextView) findViewCast(R.id.taskName);
        taskCloseView = (ImageView) findViewCast(R.id.taskClose);
        // Closing cancels any running task, hides the bar, resets the task state to 0 and
        // refreshes the subtitle menu and text selection.
        taskCloseView.setOnClickListener(view -> {
            BaseTask currentTask = taskViewModel.getCurrentTask();
            if (currentTask != null) {
                currentTask.cancel();
            }
            rootLayout.setVisibility(View.GONE);
            if (editDataHandler != null) {
                editDataHandler.setSelectIndex(0);
            }
            if (editMenuFragment != null) {
                editMenuFragment.updateSubtitleButtons();
            }
            if (editMenuHandler != null) {
                editMenuHandler.clearTextEdit();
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
            findViewCast(R.id.taskLoading).setVisibility(currentTask.getName().equals(getString(R.string.vemultitrack_asr_ing))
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
    public int getShowMode() {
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
                selectedData.setShowRectF(bounds[2], selectedData.getLevel() * EditValueUtils.thumbHeight,
                        bounds[3], (selectedData.getLevel() + 1) * EditValueUtils.thumbHeight);
                selectedData.apply(true);

                setSelectMode(selectedData.getType());
                dataGroupView.invalidate();
                // A toast warns when the moved clip no longer covers the playhead.
                if (isStart) {
                    if (selectedData.getTimelineStart() > getCurrentPosition()) {
                        showToast(R.string.vemultitrack_fast_positioning_toast);
                    }
                } else if (selectedData.getTimelineEnd() < getCurrentPosition()) {
                    showToast(R.string.vemultitrack_fast_positioning_toast);
                }
                dataTimeLineView.invalidate();
                setEditEnabled(true);
            }
        }
    }

    public final void initAudioViews() {
        audioView = (AudioView) findViewCast(R.id.audio);
        audioLineView = (AudioLineView) findViewCast(R.id.audioLine);
        indicatorView = (ImageView) findViewCast(R.id.btn_keyframe);
        containerView = (ViewGroup) findViewCast(R.id.xiaobtn);
        overlayView = (ViewGroup) findViewCast(R.id.mainSplit);
        leftButton = (ImageView) findViewCast(R.id.ivMainSplit);
        // The audio view is shown only in compact mode. The caption button follows
        // CaptionMenuHelper.isShowing.
        audioView.setVisibility(compactMode ? View.VISIBLE : View.GONE);
        findViewCast(R.id.rb_caption).setVisibility(CaptionMenuHelper.isShowing ? View.VISIBLE : View.GONE);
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
            selectedData.setShowRectF(bounds[2], selectedData.getLevel() * EditValueUtils.thumbHeight,
                    bounds[3], (selectedData.getLevel() + 1) * EditValueUtils.thumbHeight);
            selectedData.apply(false);

            setSelectMode(selectedData.getType());
            dataGroupView.invalidate();
            // The toast appears when the adjusted clip no longer covers the playhead.
            if (isEnd) {
                if (selectedData.getTimelineStart() > getCurrentPosition()) {
                    showMessage(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
                }
            } else if (selectedData.getTimelineEnd() < getCurrentPosition()) {
                showMessage(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
            // The data timeline is redrawn only outside compact mode.
            if (!compactMode) {
                dataTimeLineView.invalidate();
            }
            setEditEnabled(true);
        }
    }
    public TextView textView;
    public RelativeLayout contentLayout;
    public PreviewFrameLayout previewFrameLayout;
    public int fixedValue;
    public boolean stateFlag;
    public int savedValue;
    public boolean pendingFlag;

    /**
     * This method wires the timeline views and their listeners. audioView, audioLineView,
     * indicatorView and editDataHandler are used here without being looked up, so they must be set
     * before the call. bottomLayout2 must also be set when compactMode is true. sceneList is
     * handed to the thumbnail group as is.
     */
    public final void initTimelineViews() {
        thumbScrollView = (ThumbHorizontalScrollView) findViewCast(R.id.hsv_timeline);
        bottomLayout = (LinearLayout) findViewCast(R.id.rl_timeline);
        timeline = (TimelineView) findViewCast(R.id.timeline);
        centerlineView = (CenterlineView) findViewCast(R.id.center_line);
        thumbNailGroup = (ThumbNailLineGroup) findViewCast(R.id.thumbnail);
        collageIcon = (ImageView) findViewCast(R.id.watermarkDelete);
        dataTimeLineView = (DataTimeLineView) findViewCast(R.id.dataline);
        dataGroupView = (DataGroupView) findViewCast(R.id.data_group);
        dataGroupView.setBtnKeyframe(indicatorView);
        dataGroupView.setKeyFrame(R.drawable.ic_keyframe_add, R.drawable.ic_keyframe_delete);

        // Compact mode hides the second bottom bar.
        if (compactMode) {
            bottomLayout2.setVisibility(View.GONE);
        }
        audioView.setParamHandler(editDataHandler);
        audioLineView.setParamHandler(editDataHandler);
        dataTimeLineView.setParamHandler(editDataHandler);

        // The index is reset before the timeline is redrawn for totalDuration.
        lastIndex = 0;
        updateTimelineWidth(totalDuration);

        dataTimeLineView.setListener(new DataTimeLineView.OnDataTimeLineListener() {
            @Override
            public int getCurrentPosition() {
                return AbstractEditActivity.this.getCurrentPosition();
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return AbstractEditActivity.this.thumbScrollView;
            }

            @Override
            public void onClick() {
                onTimelineTap(AbstractEditActivity.this);
            }

            @Override
            public void onClickPIP(TimeDataInfo data) {
                String tag = AbstractEditActivity.this.logTag;
                Objects.toString(data);
                // Seek is unlocked before any menu opens, so scrolling can seek again.
                AbstractEditActivity.this.playbackLocked = false;
                // In compact mode the PIP menu opens by clicking the rb_pip button.
                // dataGroupView.start is not called on this path; only setSelectId at the end
                // runs.
                if (compactMode) {
                    findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                    onVideoPause();
                    onClickMenu(findViewCast(R.id.rb_pip));
                    refreshSelectedTimeData(data);
                } else {
                    // A menu fragment that is already open has its status refreshed before the
                    // next one replaces it.
                    if (findViewCast(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                        refreshStatus(AbstractEditActivity.this);
                    }

                    // The fragment is fetched from the menu handler on first use. The branches
                    // below for ids 20 and 16 call it without a null check.
                    if (AbstractEditActivity.this.editMenuFragment == null) {
                        AbstractEditActivity.this.editMenuFragment = getEditMenuHandler(AbstractEditActivity.this).getEditMenuFragment();
                    }
                    // The item type is read once, and the whole menu dispatch below uses this
                    // value.
                    int id = data.getType();
                    refreshSelectedTimeData(data);
                    findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                    onVideoPause();
                    getEditMenuHandler(AbstractEditActivity.this).setMenuVisible(true);
                    AbstractEditActivity.this.dragHandler.clearSelection();
                    AbstractEditActivity.this.lastSelectTime = 0L;
                    if (!compactMode)
                        setCompactLayout(AbstractEditActivity.this, false);
                    else {
                        getLinearLayout(AbstractEditActivity.this).setVisibility(View.VISIBLE);
                    }

                    getDragMediaView(AbstractEditActivity.this).setVisibility(View.GONE);
                    findViewCast(R.id.drag_pip).setVisibility(View.GONE);
                    if (id == 3 || id == 31 || id == 3002 || id == 3001 || id == 30) {
                        // media stickers open the track view, all other overlays the scene view
                        if (id == 31 && ((StickerInfo) data.getData()).getStickerType() == 1) {
                            refreshTrackView(AbstractEditActivity.this);
                        } else {
                            refreshSceneView(AbstractEditActivity.this);
                        }
                    } else if (id == 7) {
                        AbstractEditActivity.this.enterPipMode();
                    } else if (id == 35) {
                        AbstractEditActivity.this.enterPipMode();
                    } else if (id == 6) {
                        refreshTrackView(AbstractEditActivity.this);
                    } else if (id == 20) {
                        // The display mode is set before the menu opens, so the menu starts in
                        // mode 20. The id-16 branch does the same with mode 16.
                        AbstractEditActivity.this.editDataHandler.setDisplayMode(20);
                        AbstractEditActivity.this.editMenuFragment.openMenu(13);
                        callShowEditPanel(AbstractEditActivity.this);
                    } else if (id == 4 || id == 32 || id == 33 || id == 34 || id == 300) {
                        callOpenStickerMenu(AbstractEditActivity.this);
                    } else if (id == 5) {
                        callOpenSubtitleMenu(AbstractEditActivity.this);
                    } else if (id == 9 || id == 999 || id == 9999) {
                        callShowAudioMenu(AbstractEditActivity.this);
                    } else if (id == 12 || id == 122) {
                        callShowFilterMenu(AbstractEditActivity.this);
                    } else if (id == 16) {
                        AbstractEditActivity.this.editDataHandler.setDisplayMode(16);
                        AbstractEditActivity.this.editMenuFragment.openMenu(12);
                        callShowEditPanel(AbstractEditActivity.this);
                    }

                    // The group view is started only after the matching menu is open.
                    AbstractEditActivity.this.dataGroupView.start(AbstractEditActivity.this.editDataHandler, data);
                }

                // Selection is set on both the compact and the full path.
                AbstractEditActivity.this.dataGroupView.setSelectId(data.getId());
            }
        });
        thumbNailGroup.setBtnKeyframe(indicatorView);
        thumbNailGroup.setKeyFrame(R.drawable.ic_keyframe_add, R.drawable.ic_keyframe_delete);
        thumbNailGroup.setSceneList(sceneList);
        // A click opens the audio menu through the rb_audio button, and a press pauses playback.
        // Position listener registration is forwarded to the activity.
        audioView.setListener(new AudioView.OnAudioListener() {

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return AbstractEditActivity.this.thumbScrollView;
            }

            @Override
            public void onClick() {
                onClickMenu(findViewCast(R.id.rb_audio));
            }

            @Override
            public void onDown() {
                onVideoPause();
            }

            @Override
            public void registerPositionListener(PreviewPositionListener listener) {
                AbstractEditActivity.this.registerPositionListener(listener);
            }

            @Override
            public void unregisterPositionListener(PreviewPositionListener listener) {
                AbstractEditActivity.this.unregisterPositionListener(listener);
            }
        });
        // Taps on the center line are ignored while a menu fragment is visible.
        centerlineView.setListener(() -> {
            if (findViewCast(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE)
                return;
            onVideoPause();

            if (isBooks) {
                editMenuHandler.showBooksStyle();
            } else {
                // The last argument is 99 minus the current scene count. For example, 10 scenes
                // pass 89. It turns negative once the list holds more than 99 scenes.
                editActivityHelper.selectMedia(AbstractEditActivity.this, uiConfig, getSceneNum(), 99 - sceneList.size());
            }
        });
        thumbScrollView.setScrollViewListener(new ScrollViewListener() {
            private int lastPosition = 0;
            Rect visibleRect = new Rect();

            @Override
            public void onScrollChanged(int progress, boolean fromUser, boolean delay) {
                // A repeat of the same progress is dropped unless it is a delayed event, so
                // delayed settle events always get through. lastPosition is stored before the
                // readiness check below, so a position that arrives before the timeline is ready
                // still counts as seen.
                if (lastPosition == progress && !delay)
                    return;
                lastPosition = progress;
                if (!callIsEditReady(AbstractEditActivity.this)) {
                    return;
                }
                // A user drag pauses playback. A programmatic scroll is reported to the analyzer
                // together with its delay flag.
                if (fromUser) {
                    AbstractEditActivity.this.isScrolling = false;
                    onVideoPause();
                } else {
                    AnalyzerManager.getInstance().seekScroll(delay);
                }
                // The callback's progress argument is replaced by the scroll view's own progress,
                // and every step below uses this value.
                progress = AbstractEditActivity.this.thumbScrollView.getProgress();
                // Seeking from scroll happens only while paused and with seek not locked.
                // Otherwise the views are only asked to refresh at the current progress.
                if (!isPlaying() && !AbstractEditActivity.this.playbackLocked) {
                    if (AbstractEditActivity.this.uiHandler != null) {
                        // Any pending scroll runnable is removed first, so the 50 ms repost below
                        // leaves at most one runnable queued.
                        AbstractEditActivity.this.uiHandler.removeCallbacks(getProgressRunnable(AbstractEditActivity.this));
                    }
                    if (fromUser || delay) {
                        if (AbstractEditActivity.this.editMenuView.getVisibility() != View.VISIBLE) {
                            // A delayed event seeks right away and also queues the scroll runnable
                            // 50 ms later. A plain user drag only seeks.
                            if (delay) {
                                AbstractEditActivity.this.uiHandler
                                        .postDelayed(getProgressRunnable(AbstractEditActivity.this), 50);
                            }
                            callSeekTo(AbstractEditActivity.this, progress);
                        } else {
                            getThumbNailGroup(AbstractEditActivity.this).getGlobalVisibleRect(visibleRect);
                            AbstractEditActivity.this.editMenuView.getY();
                            if (delay) {
                                AbstractEditActivity.this.uiHandler.postDelayed(getProgressRunnable(AbstractEditActivity.this), 50);
                            }
                            callSeekTo(AbstractEditActivity.this, progress);
                        }
                    }
                    // While a delayed event is in flight the two track views are only invalidated.
                    // When it settles they check for a refresh at the final progress.
                    if (delay) {
                        AbstractEditActivity.this.dataGroupView.postInvalidate();
                        AbstractEditActivity.this.dataTimeLineView.postInvalidate();

                    } else {
                        onScrollSettled(AbstractEditActivity.this);
                        AbstractEditActivity.this.dataGroupView.checkRefresh(progress);
                        AbstractEditActivity.this.dataTimeLineView.checkRefresh(progress);

                    }
                    // The dirty flag follows delay, so it stays set until a non-delayed event
                    // arrives.
                    setScrollDirty(AbstractEditActivity.this, delay);
                } else {
                    setScrollHandled(AbstractEditActivity.this, false);
                    AbstractEditActivity.this.dataGroupView.checkRefresh(progress);
                    AbstractEditActivity.this.dataTimeLineView.checkRefresh(progress);
                }
                // The progress display follows the scroll only while paused.
                if (!isPlaying()) {
                    callUpdateProgress(AbstractEditActivity.this, progress);
                }

                // In display mode 1 the scroll moves to the next scene instead of updating the
                // selected item. It stops when ending media exists and the scene index is already
                // at or past the last scene.
                if (AbstractEditActivity.this.editDataHandler.getDisplayMode() != 1) {
                    TimeDataInfo data = AbstractEditActivity.this.dataGroupView.getCurrentData();
                    refreshSelectedTimeData(data);
                } else {
                    if (AbstractEditActivity.this.editDataHandler.getEndingMedia() != null &&
                            AbstractEditActivity.this.sceneIndex >= AbstractEditActivity.this.getSceneList().size() - 1) {
                        return;
                    }
                    moveToNextScene(AbstractEditActivity.this);
                }
            }

        });

        // Returning false leaves the tap unconsumed by the detector.
        thumbScrollView.setGestureDetector(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onVideoPause();

                onTimelineTap(AbstractEditActivity.this);

                return false;
            }
        });
        ((EditZoomRelativeLayout) findViewCast(R.id.rl_thumbnail)).setListener(new EditZoomRelativeLayout.OnZoomListener() {
            private int startPosition = 0;
            private float baseZoom = 1.0F;
            private TimeDataInfo<Object> lastSelected;

            @Override
            public void onZoom(double value) {
                // Zoom is relative to the scale at the start of the pinch and is clamped to
                // 0.1..15. For example, base 2.0 with value 10 gives 20, which is clamped to 15.
                float zoom = (float) (baseZoom * value);

                zoom = Math.max(0.1F, Math.min(15.0F, zoom));
                EditValueUtils.setScale(zoom);

                getThumbNailGroup(AbstractEditActivity.this).zoomChange();
                // After the scale changes the total duration is applied again. The view then
                // scrolls back to the position saved in onDown, so the same time stays under the
                // center line.
                setTotalDuration(AbstractEditActivity.this, AbstractEditActivity.this.getTotalDuration());
                callScrollToPosition(AbstractEditActivity.this, startPosition);
                setSeekEnabled(AbstractEditActivity.this, false);
                // The item that was selected before the pinch is reselected, but only outside
                // compact mode.
                if (!compactMode && lastSelected != null) {
                    AbstractEditActivity.this.dataGroupView.setSelectId(lastSelected.getId());

                }
            }

            @Override
            public void onDown() {
                onVideoPause();
                // The base is read from the current scale on every press, so each pinch compounds
                // on the result of the last one.
                baseZoom = EditValueUtils.scale;

                startPosition = AbstractEditActivity.this.getCurrentPosition();
                // In compact mode the selected range is cleared with (-1, 0, -1) when the pinch
                // starts. onSingleDown clears it in every mode.
                if (compactMode)
                    updateRange(AbstractEditActivity.this, -1, 0, -1);
                lastSelected = AbstractEditActivity.this.dataGroupView.getCurrentData();
            }

            @Override
            public void onUp() {
                getThumbNailGroup(AbstractEditActivity.this).sortEnd();
                int mode = AbstractEditActivity.this.editDataHandler.getDisplayMode();
                // Trim handles are shown again after the gesture, except in display mode 8.
                if (mode != 8) {
                    getThumbNailGroup(AbstractEditActivity.this).setHideHandle(false);
                }
            }

            @Override
            public void onSingleDown() {
                updateRange(AbstractEditActivity.this, -1, 0, -1);
            }
        });

        thumbNailGroup.setListener(new EditThumbListener(this));

        dataGroupView.setListener(new DataGroupView.OnThumbNailListener() {
            @Override
            public ThumbHorizontalScrollView getScroll() {
                return AbstractEditActivity.this.thumbScrollView;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return AbstractEditActivity.this.virtualVideo;
            }

            @Override
            public void onSeekTo(int progress, boolean move) {
                if (move) {
                    AbstractEditActivity.callScrollToPosition(AbstractEditActivity.this, progress);

                } else {
                    AbstractEditActivity.callSeekTo(AbstractEditActivity.this, progress);
                }
                setScrollDirty(AbstractEditActivity.this, true);
            }

            @Override
            public int getCurrentPosition() {
                return AbstractEditActivity.this.getCurrentPosition();
            }

            @Override
            public List getSceneList() {
                return AbstractEditActivity.this.getSceneList();
            }

            @Override
            public int getDuration() {
                return AbstractEditActivity.this.getTotalDuration();
            }


            @Override
            public void onChangeTrim(boolean isLeft) {
                AbstractEditActivity.this.dataTimeLineView.invalidate();
            }

            @Override
            public void onChangeLevel() {
                if (AbstractEditActivity.this.editDataHandler.getDisplayMode() == 5) {
                    AbstractEditActivity.this.editDataHandler.refreshCurrentMode(getCurrentPosition());
                }
                getThumbNailGroup(AbstractEditActivity.this).refresh();

            }

            @Override
            public void onIndex(int start, int end, int index) {
                AbstractEditActivity.this.playbackLocked = false;
                String tag = AbstractEditActivity.this.logTag;
                AbstractEditActivity.updateRange(AbstractEditActivity.this, start, end, index);
                if (AbstractEditActivity.this.editMenuFragment != null) {
                    AbstractEditActivity.this.editMenuFragment.onGetPosition(getCurrentPosition());
                }
            }

            @Override
            public void maxLevel(boolean max) {
                getCenterlineView(AbstractEditActivity.this).setLevel(max);
            }


            // This mirrors the thumbnail group's onUp, with the same mode dispatch and the same
            // fall-through to the scene and selection step.
            @Override
            public void onUp(int index) {
                int mode = AbstractEditActivity.this.editDataHandler.getDisplayMode();
                int position = getCurrentPosition();
                callUpdateProgress(AbstractEditActivity.this, position);


                if (index >= 0) {

                    if (mode == 3) {
                        TimeDataInfo<Object> data = AbstractEditActivity.this.dataGroupView.getCurrentData();
                        if (data != null && data.getType() == 30) {
                            AbstractEditActivity.this.dragHandler.onGetPosition(position);
                        }
                        refreshSelectedTimeData(data);
                        return;
                    } else if (mode == 4) {
                        updateDisplayState(AbstractEditActivity.this, false, index);
                        TimeDataInfo<Object> data = AbstractEditActivity.this.dataGroupView.getCurrentData();
                        refreshSelectedTimeData(data);
                        return;
                    } else if (mode == 12 || mode == 122) {
                        TimeDataInfo<Object> data = AbstractEditActivity.this.dataGroupView.getCurrentData();
                        refreshSelectedTimeData(data);
                        return;
                    } else if (mode == 5) {
                        TimeDataInfo<Object> data = AbstractEditActivity.this.dataGroupView.getCurrentData();
                        refreshSelectedTimeData(data);
                        return;
                    } else if (mode == 16) {
                        TimeDataInfo<Object> data = AbstractEditActivity.this.dataGroupView.getCurrentData();
                        refreshSelectedTimeData(data);
                        return;
                    } else if (mode == 6 ||
                            mode == 7 ||
                            mode == 20) {
                        IPip ext = getPip();
                        if (ext instanceof FilterInfo) {
                            AbstractEditActivity.this.virtualVideo.updatePip(ext.getPip(), true);
                        } else if (ext instanceof ExtEffectInfo) {
                            AbstractEditActivity.this.virtualVideo.updatePip(((ExtEffectInfo) ext), true);
                        } else if (ext instanceof MagnifierEffectInfo) {
                            AbstractEditActivity.this.virtualVideo.updatePip((MagnifierEffectInfo) ext, true);
                        }


                        TimeDataInfo<Object> data = AbstractEditActivity.this.dataGroupView.getCurrentData();
                        refreshSelectedTimeData(data);
                        return;
                    } else {
                        AbstractEditActivity.this.editDataHandler.refreshCurrentMode(index);
                    }

                }

                if (AbstractEditActivity.this.editDataHandler.getDisplayMode() == 1) {
                    moveToNextScene(AbstractEditActivity.this);
                    return;
                }
                TimeDataInfo data = AbstractEditActivity.this.dataGroupView.getCurrentData();
                refreshSelectedTimeData(data);
            }

            @Override
            public void saveDraft(int time) {
                AbstractEditActivity.saveDraft(AbstractEditActivity.this, time);
            }

            @Override
            public void saveStep(int mode) {
                AbstractEditActivity.this.editDataHandler.recordAdjustUndo(mode);
            }

            @Override
            public void setIndex(int oldIndex) {
                if (oldIndex == -1)
                    AbstractEditActivity.this.dragHandler.clearSelection();
            }

            @Override
            public void onEdit(TimeDataInfo data) {
                if (data != null) {
                    int id = data.getType();
                    if (id == 30) {
                        getEditMenuHandler(AbstractEditActivity.this).showCaptionMenu();
                    } else if (id == 31) {
                        getEditMenuHandler(AbstractEditActivity.this).showSticker();
                    } else if (id == 3002) {
                        getEditMenuHandler(AbstractEditActivity.this).showCaptionMenu();
                    } else if (id == 3001) {
                        getEditMenuHandler(AbstractEditActivity.this).showWordTemplate(false);
                    } else if (id == 20) {
                        if (data instanceof TimeDataEffectMagnifier) {
                            getEditMenuHandler(AbstractEditActivity.this).editMagnifier();
                        }
                    }
                }
            }


            @Override
            public int getXiaoBtnH() {

                return (int) (AbstractEditActivity.this.containerView.getHeight() * 0.1f);
            }

            @Override
            public void onFastMove() {
                int time = Utils.floatToMillis(1f * AbstractEditActivity.this.thumbScrollView.getScrollX() / EditValueUtils.iconWidth * EditValueUtils.scale);
                String text = AbstractEditActivity.this.formatTime(time) + "/" + AbstractEditActivity.this.formatTime(AbstractEditActivity.this.getTotalDuration());
                AbstractEditActivity.this.progressText.setText(text);
            }

            @Override
            public void changeWidth(int w) {
                // This is the inverse of the onFastMove mapping. It divides by scale and
                // multiplies by iconWidth, and ceil rounds a fractional pixel up. For example, 6 s
                // at scale 2 with iconWidth 100 gives 300 px.
                int margin = (int) Math.ceil(Utils.intMillisToSeconds(w) / EditValueUtils.scale * EditValueUtils.iconWidth);
                // One full screen width is added to the content width.
                margin = margin + CoreUtils.getMetrics(AbstractEditActivity.this).widthPixels;
                ViewGroup.LayoutParams layoutParams = AbstractEditActivity.getLinearLayout(AbstractEditActivity.this).getLayoutParams();
                layoutParams.width = margin;
                AbstractEditActivity.getLinearLayout(AbstractEditActivity.this).setLayoutParams(layoutParams);
            }

            @Override
            public void onHandle(boolean isLeft) {
            }


            @Override
            public void onMaxTime(int end) {
                updateMaxTime(AbstractEditActivity.this, end);
                setTotalDuration(AbstractEditActivity.this, end);
            }
        });

        collageIcon.setOnClickListener(view -> {
            // Members remove the watermark directly. Everyone else gets the VIP dialog, and the
            // request code is set before it is shown.
            if (SdkEntry.getSdkService().getUIConfig().isMember()) {
                removeWatermark();
            } else {
                paymentRequestCode = 62311;
                showVipDialog();
            }
        });
    }

    public int maxCount;
    public ImageView navStartButton;
    public ImageView navEndButton;
    public boolean pendingMemberAction;
    public ImageView trimStartButton;
    public int sceneIndex;

    public final void pauseAndRefresh(boolean updatePreview, int timeMs) {
        // Playback is paused before reloading. The time is given in milliseconds and converted to
        // seconds, and the preview flag is passed inverted.
        onVideoPause();
        loadVideo(!updatePreview, Utils.intMillisToSeconds(timeMs));
    }
    @Override
    public void updateIcon(int position, String text) {

    }
    @Override
    public void onSelect(int i) {
        // Compact mode only restarts the data group and selects the item. It leaves the timeline
        // id, the sound panel and the timeline panel unchanged.
        if (!compactMode) {
            dataTimeLineView.setId(i);
            dataGroupView.start(editDataHandler, null);
            animateSoundPanel(false);
            dataGroupView.setSelectId(i);
            showTimelinePanel();
        } else {
            dataGroupView.start(editDataHandler, null);
            dataGroupView.setSelectId(i);
        }

    }


    public final void refreshPreview(boolean refreshAllMedia) {

        // Pass true for a full reload. Otherwise only the view is refreshed and the loading
        // indicator dismissed.
        if (refreshAllMedia) {
            reload(true);
        } else {
            videoView.refresh();
            dismiss2();
        }
    }

    public final void applyCollage(CollageInfo collageInfo) {
        editViewModel.positionViewToCollage(collageInfo, previewContainer, collageIcon);
    }

    @Override
    public float getShowAngle() {
        // Returns 0 when the edit target is not 1, 2 or 3.
        float speed = 0;
        switch (getShowMode()) {
            case 1:
                speed = dragSceneHandler.getMediaAngle();
                break;
            case 2:
                speed = editMenuHandler.getEditPipHandler().getDragAngle();
                break;
            case 3:
                speed = dragHandler.getAngle();
                break;
        }
        return speed;
    }

    @Override
    public void refreshPreview() {
        thumbNailGroup.setMute(editDataHandler.isMute());
    }

    public final void captureCoverIfNeeded() {
        MediaCoverInfo coverInfo = editDataHandler.getCoverInfo();
        // A cover is captured only when cover info exists and has not been changed. The capture is
        // queued on DraftManager with priority 5 instead of running here.
        if (coverInfo != null && !coverInfo.isChange()) {
            DraftManager.getInstance().execute(new RunnablePriority(5, () -> DraftManager.getInstance().captureCover()));
        }
    }

    public final boolean applyShortVideoInfo() {
        boolean rebuildDraft = false;
        ShortVideoInfoImp sviImp = DraftManager.getInstance().getShortVideoInfoImp();
        // The re-apply flag is cleared before applying, so a rebuild happens once per request. A
        // null info is still passed on, with rebuild false.
        if (sviImp != null && sviImp.isAfreshApply()) {
            rebuildDraft = true;
            sviImp.setAfreshApply(false);
        }
        return prepareExport(sviImp, rebuildDraft);
    }

    public final void onReplaceResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<MediaObject> list = data.getParcelableArrayListExtra("album_result");
            MediaObject mediaObject = list.get(0);
            // 进行替换--
            if (mediaObject != null) {
                if (selectedIndex >= 0 && selectedIndex < sceneList.size()) {
                    int[] scope = getCurrentSceneRange();
                    ArrayList<StickerInfo> stickers = editDataHandler.getBackgroundStickers();
                    // Only background stickers lying wholly inside the selected scene's range are
                    // removed, from both the edit data and the face handler. Stickers that cross
                    // the scene's edges stay.
                    for (int i = 0; i < stickers.size(); i++) {
                        StickerInfo sticker = stickers.get(i);
                        if (sticker.getStart() >= scope[0] && sticker.getEnd() <= scope[1]) {
                            editDataHandler.removeStickerInfo(sticker);
                            FaceHandler.getInstance().removeSticker(sticker);
                        }
                    }
                    // The original media is read before replaceMedia and before the scene is
                    // swapped, because both the new scene and the duration delta are built from
                    // the old media.
                    MediaObject src = ((Scene) sceneList.get(selectedIndex)).getAllMedia().get(0);

                    replaceMedia(mediaObject, src, false);
                    //动画还是不变
                    Scene scene = (Scene) sceneList.get(selectedIndex);
                    Scene newScene = editActivityHelper.buildSceneForMedia(scene, src, mediaObject, previewContainer);
                    // The replacement keeps the old scene's transition.
                    newScene.setTransition(scene.getTransition());
                    recordUndo(getString(R.string.edit_menu_replace), 36);


                    // Length change of the replacement in milliseconds, new minus old. For
                    // example, a 5.0 s clip replacing a 3.0 s one gives 2000, and a shorter clip
                    // gives a negative value. It is applied at the scene's end so that later
                    // timeline items shift by that amount.
                    int duration = Utils.floatToMillis(mediaObject.getDuration() - src.getDuration());
                    int[] bounds = getSceneBounds(selectedIndex);
                    editDataHandler.applyTimeline(bounds[1], bounds[1], duration, bounds[1], getDuration(), duration);

                    // The new scene keeps the old identifier so that anything keyed by it still
                    // matches after the list entry is replaced.
                    newScene.identifier = scene.identifier;
                    sceneList.set(selectedIndex, newScene);
                    editActivityHelper.ensureVideoTag(newScene.getAllMedia().get(0), 0, null);
                    thumbNailGroup.replace(selectedIndex, newScene);
                    // Words are rebound only after sceneList.set, so they bind to the new scene
                    // and not the replaced one.
                    ReplaceHelper.bindScenes(editDataHandler.getWords(), sceneList);
                    reload(true);
                    applyMenuResult();
                    setSelectMode(1);

                }
            }
        }
    }

    // ==================== 时间轴控制 ====================

    public final void updateTrimButtons(int currentTime, TimeDataInfo item) {
        int start;
        int end;
        int type = item.getType();

        start = item.getTimelineStart();
        end = item.getTimelineEnd();

        // The layout shown depends on where the playhead is relative to the item. Before the item
        // shows leftLayout, after it shows bottomLayout3, and inside it shows middleLayout.
        if (currentTime < start) {
            leftLayout.setVisibility(View.VISIBLE);
            bottomLayout3.setVisibility(View.GONE);
            middleLayout.setVisibility(View.GONE);
            if (type == 5) {

                CollageInfo collage = (CollageInfo) item.getData();
                trimStartButton.setEnabled(collage.getMediaObject().getTrimStart() != 0);

            } else if (type == 4 || type == 32
                    || type == 33 || type == 34) {
                SoundInfo soundInfo=  (SoundInfo) item.getData();
                boolean canTrimStart = soundInfo.getTrimStart() != 0;
                trimStartButton.setEnabled(canTrimStart);

            }

        } else if (currentTime > end) {
            leftLayout.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.VISIBLE);
            middleLayout.setVisibility(View.GONE);
            if (type == 5) {

                CollageInfo collage = (CollageInfo) item.getData();
                if (collage.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    // These tolerances are in the media's duration units and absorb small rounding
                    // around the intrinsic duration, so imageView is enabled only when trim end
                    // clearly differs from it.
                    final boolean leftEnabled = collage.getMediaObject().getTrimEnd() < (collage.getMediaObject().getIntrinsicDuration() - 0.002);
                    final boolean rightEnabled = collage.getMediaObject().getTrimEnd() > collage.getMediaObject().getIntrinsicDuration() + 0.001;
                    imageView.setEnabled(leftEnabled || rightEnabled);
                }


            } else if (type == 4 || type == 32
                    || type == 33 || type == 34) {
                SoundInfo audio = (SoundInfo) item.getData();
                // The intrinsic duration is multiplied by 1000 before it is compared with trim
                // end.
                final boolean canCutAtCurrent = audio.getTrimEnd() < audio.getIntrinsicDuration() * 1000;
                imageView.setEnabled(canCutAtCurrent);

            }

        } else {
            if (currentTime == start
                    || currentTime == end) {//如果点击到最前面和最后面

                leftSplitButton.setEnabled(false);
                centerHandleView.setEnabled(false);
                endHandleView.setEnabled(false);
                setLeftButtonEnabled(false);

            } else if (currentTime < start + 100) {////靠近片头
                leftSplitButton.setEnabled(true);
                centerHandleView.setEnabled(false);
                endHandleView.setEnabled(false);
                setLeftButtonEnabled(false);

            } else if (currentTime > end - 100) {////靠近结尾
                leftSplitButton.setEnabled(false);
                centerHandleView.setEnabled(false);
                endHandleView.setEnabled(true);
                setLeftButtonEnabled(false);

            } else {
                leftSplitButton.setEnabled(true);
                centerHandleView.setEnabled(true);
                endHandleView.setEnabled(true);
                setLeftButtonEnabled(true);
            }
            leftLayout.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.GONE);
            middleLayout.setVisibility(View.VISIBLE);
        }
        // This range check runs after the zone logic above and overrides its trimStartButton and
        // imageView states, so the order of these blocks matters.
        int[] scope = dataGroupView.getNear(dataGroupView.getIndex(), totalDuration);
        if (currentTime >= scope[0]) {
            trimStartButton.setEnabled(true);
            navStartButton.setEnabled(true);
            if (type == 4 || type == 32
                    || type == 33 || type == 34) {
                SoundInfo audio = (SoundInfo) item.getData();
                // For sound items with music, the left trim is re-enabled only when there is a
                // non-zero trim start. The right trim is re-enabled only when trim end is below
                // the intrinsic duration scaled by 1000.
                if (audio.getMusic() != null) {
                    final boolean left = audio.getTrimStart() != 0;
                    trimStartButton.setEnabled(left);
                }
            }


        } else {
            trimStartButton.setEnabled(false);
            navStartButton.setEnabled(false);
        }

        if (currentTime <= scope[1]) {
            imageView.setEnabled(true);
            navEndButton.setEnabled(true);
            if (type == 4 || type == 32
                    || type == 33 || type == 34) {
                SoundInfo audio = (SoundInfo) item.getData();
                if (audio.getMusic() != null) {
                    final boolean right = (audio.getTrimEnd() < audio.getIntrinsicDuration() * 1000);
                    imageView.setEnabled(right);

                }
            }
        } else {
            imageView.setEnabled(false);
            navEndButton.setEnabled(false);
        }
    }

    /**
     * 初始化预览区域的触摸事件监听。
     *
     * <p>监听预览画面的触摸行为，单指触摸时触发相应的处理逻辑。同时创建{@link VirtualVideo}
     * 实例并设置播放监听。</p>
     */
    public final void initPreviewListeners() {
        previewLayout = (PreviewFrameLayout) findViewCast(R.id.pfl_video);
        previewLayout.setOnTouchListener((v, event) -> {
            // Only single-pointer touches are handled. Returning false lets the preview layout's
            // other touch handling still receive the event.
            if (event.getPointerCount() == 1) {
                onClickOutside(event.getX(), event.getY());

            }
            return false;
        });
        virtualVideo = new VirtualVideo();
        virtualVideo.enablePIPMode(true);
        videoView.setOnPlaybackListener(new EditPlayerListener(this));
        videoView.setOnSeekCompleteListener(mp -> {
            // After a seek completes, the pending progress runnable is cancelled.
            uiHandler.removeCallbacks(progressRunnable);
            hideHintView();
            });
    }

    /**
     * 使用自定义名称保存草稿
     *
     * <p>若草稿名称不为空，则更新草稿信息中的名称字段。然后调用{@link DraftManager}
     * 执行草稿保存操作。</p>
     */
    public final void saveDraftWithName() {
        ShortVideoInfoImp sviImp = DraftManager.getInstance().getShortVideoInfoImp();
        // The name is set only when draftName is non-empty, but the draft is saved in either case.
        if (sviImp != null && !TextUtils.isEmpty(draftName)) {
            sviImp.setName(draftName);
        }
        DraftManager.getInstance().onSaveDraftAll();
    }

    @Override
    public boolean canEdit() {
        // Exit is refused while an operation is marked busy.
        return !isBusy;
    }

    @Override
    public Bitmap getShotBitmap() {
        return CoverUtils.getCover(this,
                videoView.getVideoWidth(),
                videoView.getVideoHeight(),
                Utils.floatToMillis(videoView.getCurrentPosition()),
                video -> DataManager.loadPreviewCopy(video, sceneList, editDataHandler, false, getCurrentPosition() / 1000f + 2));
    }
    public final void updateTemplateVisibility() {
        // Visible only when pendingIndex is -1 or -2 and templates are enabled.
        exportTemplateButton.setVisibility((pendingIndex == -2 || pendingIndex == -1) && TemplateEntry.enableTemplate ? View.VISIBLE : View.GONE);
    }

    public final boolean isSceneIndexInvalid() {
        // This check has a side effect: selectedIndex is first updated from the thumbnail group's
        // current index.
        selectScene(thumbNailGroup.getIndex());
        return selectedIndex < 0 || selectedIndex >= sceneList.size();
    }

    public final void setSelectMode(int mode) {
        editDataHandler.setEditMode(mode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 601) {
            // Result code 113 from request 601 starts recording instead of adding media.
            if (resultCode != 113) {
                onAddMediaResult(resultCode, data);
            } else {
                SdkEntry.record(this, requestCode);
            }
        } else if (requestCode == 605) {
            onAddMediaResult(resultCode, data);
        } else if (requestCode == 606) {
            onCropResult2(resultCode, data);
        } else if (requestCode == 607) {
            onReplaceResult(resultCode, data);
        } else if (requestCode == 608) {
            onAddMediaResult(resultCode, data);
        } else if (requestCode == 610) {
            onReplaceMediaResult(resultCode, data);
        } else if (requestCode == 611) {
            onCropResult(resultCode, data);
        } else if (requestCode == 615) {
            onCoverResult(resultCode, data);
        } else if (requestCode == 622) {
            onPipReplaceResult(resultCode, data);
        } else if (requestCode == 616) {
            applySelectedResult(resultCode, data);
        } else if (requestCode == 618) {
            handleTemplateIntent(data);
        } else if (requestCode == 62311) {
            if (!SdkEntry.getSdkService().getUIConfig().isMember()) {
                return;
            }
            if (editMenuHandler.getCurrentFragment() instanceof WatermarkFragment){
                editMenuHandler.refreshWatermark();
                return;
            }
            removeWatermark();

        } else {
            if (requestCode == 6233) {
                if (SdkEntry.getSdkService().getUIConfig().isMember()) {
                    pendingMemberAction = false;
                    exportDialog.dismiss();
                    startExport();
                }
            } else {
                // Request codes not matched above are passed to the menu handler's fragments.
                editMenuHandler.handleActivityResult(requestCode, resultCode, data);
            }
        }


    }

    @Override
    public void onBackPressed() {
        // The static sound info is cleared on every back press, before any of the early returns
        // below.
        MainEditIntentHelper.soundInfo = null;
        View el = findViewById(R.id.ll_menu_fragment);
        // While the menu fragment is visible, back is always consumed. It confirms the edit only
        // in menu mode 0 and otherwise does nothing.
        if (el.getVisibility() == View.VISIBLE) {
            if (editMenuHandler.getCurrentFragmentIndex() == 0) {
                onSure(false);
            }
            return;
        } else {
            View vll = findViewById(R.id.ll_menu);
            if (vll.getVisibility() == View.VISIBLE) {
                editMenuHandler.refreshEditMenu();
                return;
            }
        }

        if (fullScreenMode) {
            toggleFullScreen();
            return;
        }

        int index = exportHandler.onBackPressed();
        // Only when the export handler returns 0 does back leave the editor. An example export
        // deletes its draft and finishes with RESULT_OK, while any other export path saves the
        // draft.
        if (index == 0) {
            if (isExampleExport) {
                ShortVideoInfoImp sviInfo = DraftManager.getInstance().getShortVideoInfoImp();
                editViewModel.deleteDraft(sviInfo);
                DraftManager.getInstance().onExit();
                setResult(RESULT_OK);
                finish();
            } else {
                saveDraftIfNeeded();
            }
        }
    }



    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btnClose) {//取消
            onBackPressed();
            return;
        } else if (id == R.id.btnExport) {
            //导出
            onVideoPause();
            if (uiConfig.isAloneApp()) {
                final boolean isMember = uiConfig.isMember();
                if (isMember) {
                    startExport();
                } else {
                    exportDialog =new ScreenRecordingDialog.Builder(AbstractEditActivity.this, true).
                            setListener(new ScreenRecordingDialog.OnClickListener() {
                                @Override
                                public void onExportDirectly() {
                                    AbstractEditActivity.this.exportDialog.dismiss();
                                    startExport();
                                }

                                @Override
                                public void onVip() {
                                    AbstractEditActivity.this.exportDialog.dismiss();
                                    // 6233 matches the request code that the payment result
                                    // handles by continuing the export for members.
                                    AbstractEditActivity.this.paymentRequestCode = 6233;
                                    if (activityLauncher != null) {
                                        activityLauncher.launch(null);
                                    }
                                }
                            }).create();
                    exportDialog.setCanceledOnTouchOutside(true);
                    exportDialog.show();
                }
            } else {
                startExport();
            }
            return;
        } else if (id == R.id.btn_export_template) { //导出为模板
            // exportSelect is set before the draft save, so whatever runs after the save can see
            // that a template export was requested.
            exportSelect = ExportSelect.TEMPLATE_EXPORT;
            DraftManager.getInstance().onSaveDraftAll();
            return;
        } else if (id == R.id.btn_keyframe) {
            handleKeyframeAction();
            return;
        } else if (id == R.id.btnFullScreen) {
            //全屏
            toggleFullScreen();
            return;
        } else if (id == R.id.btnVisible) {
            toggleVisible();
            return;
        }


        int editMode = editDataHandler.getDisplayMode();
        //播放暂停
        if (id == R.id.btn_play) {
            // Mode 11 is left before play is toggled, and the pending menu edit is confirmed only
            // when the menu mode is 0.
            if (editMode == 11) {
                if (editMenuHandler.getCurrentFragmentIndex() == 0) {
                    onSure(false);
                }
                editDataHandler.setDisplayMode(0);
            }
            if (dragHandler.wordExt != null && (editMenuHandler.getCurrentFragment() instanceof SubtitleNewFragment ||
                    editMenuHandler.getCurrentFragment() instanceof CaptionFragment)) {
                if (isPlaying()) {
                    //暂停
                    onVideoPause();
                } else {
                    // While a subtitle or caption is selected, play covers only that item, trimmed
                    // by 10 ms at the start and 50 ms at the end. For example, an item from 2000
                    // to 4000 plays from 2010 to 3950.
                    playRange(-1, dragHandler.wordExt.getStart() + 10, dragHandler.wordExt.getEnd() - 50);
                }
                return;
            }
            togglePlayback();
        } else if (id == R.id.btn_fast_start) {
            //快退  1-0 2-前一个起始
            onVideoPause();
            if (editMode == 1) {
                // In mode 1, seeking goes 50 ms inside the current scene's bounds rather than
                // exactly to them. Otherwise it goes to the current item's edge, or to 0 or
                // totalDuration when nothing is selected.
                int scope[] = getSceneBounds(thumbNailGroup.getIndex());
                seekAndRefresh(scope[0] + 50);
                return;
            }
            TimeDataInfo item = dataGroupView.getCurrentData();
            if (item != null) {
                seekAndRefresh(item.getTimelineStart());
            } else {
                seekAndRefresh(0);
            }
        } else if (id == R.id.btn_fast_end) {
            onVideoPause();
            if (editMode == 1) {
                int scope[] = getSceneBounds(thumbNailGroup.getIndex());
                seekAndRefresh(scope[1] - 50);
                return;
            }
            TimeDataInfo item = dataGroupView.getCurrentData();
            if (item != null) {
                seekAndRefresh(item.getTimelineEnd());
            } else {
                seekAndRefresh(totalDuration);
            }
        } else if (id == R.id.btn_lock) {
            showPopLock();
        } else if (id == R.id.btn_reset) {
            resetCurrentEdit();
        } else if (id == R.id.iv_start) {
            fastPositionCurrentData(true);
        } else if (id == R.id.iv_split) {//点击 分割
            trimDataToPosition(true);
        } else if (id == R.id.iv_end) {
            fastPositionCurrentData(false);
        } else if (id == R.id.iv_split1) {//点击 分割
            trimDataToPosition(false);
        } else if (id == R.id.ivNovice) {
            noviceLayout.setVisibility(View.VISIBLE);
            showNoviceTutorial();
        }
    }
    public TextView timeText2;
    public ImageView splitHintView;
    public int baseSize;
    public int baseOffset;
    public boolean isDeluxe;
    public int savedDisplayMode;
    public boolean isBooks;
    public int trackIndex;
    public int savedPosition;
    public int pendingMode;
    public int miniMenuVisibility;
    public boolean miniMenuCollapsed;
    public boolean isButtonEnabled;

    @Override
    public void onClickMenu(View view) {
        int id = view.getId();
        // The collage icon is hidden on every menu click, including frame export. onSure may show
        // it again.
        collageIcon.setVisibility(View.GONE);
        // Frame export returns before the menu bar is hidden and before any menu fragment is
        // touched. It lays a full-size (MATCH_PARENT) shape view over the preview.
        if (id == R.id.btn_export_frame) {
            ShotFrameShapeView frameShapeView = new ShotFrameShapeView(this, null);
            previewLayout.addView(frameShapeView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            getEditor().shotFrame();
            frameShapeView.autoDraw();
            return;
        }

        // 设置菜单列表框隐藏
        findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);

        //弹出菜单非（封面编辑、标尺、水印、风格）
        if (id != R.id.rb_cover && id != R.id.rb_ruler && id != R.id.rb_watermark && id != R.id.rb_theme) {
            // 打开菜单栏
            editMenuHandler.setMenuVisible(true);
        }

        // The menu fragment is fetched after the optional showMenuFragment call. Every branch
        // below, including cover, ruler, watermark and theme, runs only when it is non-null.
        editMenuFragment = editMenuHandler.getEditMenuFragment();

        if(editMenuFragment!=null){
            lastSelectTime = 0;
            dragMediaView.setVisibility(View.GONE);

            findViewCast(R.id.drag_pip).setVisibility(View.GONE);

            // Playback is paused before any menu opens. onVideoPause also records whether the
            // video was playing.
            onVideoPause();
            if (id == R.id.rb_edit) {
                selectEditMenu(true);
                return;
            }
            if (id == R.id.rb_audio) { // 音频
                showAudioMenu();
                return;
            }
            if (id == R.id.rb_text) { // 字幕
                enterTextStickerMode();
                return;
            }

            if (id == R.id.rb_caption) {
                showCaptionMenu();
                return;
            }

            if (id == R.id.rb_sticker) { // 贴纸
                enterTextStickerMode();
                // The sticker menu opens automatically only when no stickers exist yet.
                if(editDataHandler.getStickers().isEmpty()) editMenuHandler.addSticker();
                return;
            }


            if (id == R.id.rb_pip) { // 画中画
                enterPipMode();
                return;
            }


            if (id == R.id.rb_mosaic) { // 马赛克
                enterMosaicMode();
                return;
            }

            if (id == R.id.rb_effect) { // 特效
                selectEffectMenu();
                return;
            }

            if (id == R.id.rb_magnifier) { // 放大镜
                enterMagnifierMode();
                return;
            }

            if (id == R.id.rb_filter) { // 滤镜
                showFilterMenu();
                return;
            }

            if (id == R.id.rb_proportion) { // 比例
                editDataHandler.setDisplayMode(2);

                editMenuFragment.openMenu(8);
                editMenuFragment.selectRatio(editDataHandler.getProportion());
                setMenuTitle(getString(R.string.edit_menu_proportion));

                return;
            }


            if (id == R.id.rb_background) { // 背景
                // Order matters: select the media, push the index to the thumbnail group, then
                // hide its handles. onSure shows the handles again once the mode is no longer 8.
                selectScene(getSelectedIndex());
                thumbNailGroup.setIndex(selectedIndex);
                thumbNailGroup.setHideHandle(true);
                editMenuFragment.openMenu(7);
                editDataHandler.setDisplayMode(8);
                showDragMedia(true);
                setMenuTitle(getString(R.string.edit_menu_background));
                updateToolbarVisibility(false);

                showHint();

                return;
            }

            if (id == R.id.rb_adjust) { // 调整
                showFilterMenu();
                return;
            }

            if (id == R.id.rb_doodle) { // 涂鸦
                selectDoodleMenu();
                return;
            }

            if (id == R.id.rb_cover) { // 封面
                enterCoverEdit();
                return;
            }

            if (id == R.id.rb_ruler) { // 标尺
                editDataHandler.setDisplayMode(17);
                editMenuHandler.showRuler();
                setMenuTitle(getString(R.string.vemultitrack_ruler));
                return;
            }

            if (id == R.id.rb_watermark) { // 水印
                showWatermarkMenu();
                return;
            }
            if (id == R.id.rb_theme) { // 主题风格
                editDataHandler.setDisplayMode(18);

                editMenuHandler.showTheme();

                setMenuTitle(getString(R.string.edit_menu_theme));
            }

        }
    }

    public void onClickMinMenu(View view) {
        int id = view.getId();
        if (id == R.id.ivMainSplit) {
            splitAtCurrentPosition();
            return;
        }
        if (id == R.id.iv_xiao_gone) {
            // Toggles the mini menu and records its state in miniMenuVisibility. Collapsing goes
            // through collapseMiniMenu; expanding shows the container directly.
            if (expandContainer.getVisibility() == View.VISIBLE) {
                miniMenuVisibility = View.GONE;
                miniMenuCollapsed = true;
                hideExpandContainer();
                return;
            }
            expandContainer.setVisibility(View.VISIBLE);
            miniMenuVisibility = View.VISIBLE;
            if (collapseIcon != null) {
                collapseIcon.setImageResource(R.drawable.vemultitrack_collaps);
            }
            return;
        }
        if (id == R.id.preview_copy) { // 复制
            copyCurrentItem();
            return;
        }
        if (id == R.id.preview_lift_elongate) { // 左延长
            fastPositionCurrentData(true);
            return;
        }
        if (id == R.id.preview_lift_move) { // 左移动
            // The button stays disabled for 500 ms after a move, so quick repeated taps cannot
            // queue several moves.
            view.setEnabled(false);
            fastPositionData(true);
            uiHandler.postDelayed(() -> view.setEnabled(true), 500L);
            return;
        }
        if (id == R.id.preview_spilt_left) { // 分割左
            // Display mode 1 splits the scene; every other mode splits the timeline data.
            if (editDataHandler.getDisplayMode() == 1) {
                trimAtPosition(true);
                return;
            }
            trimDataToPosition(true);
            return;
        }
        if (id == R.id.preview_spilt) { // 分割
            splitCurrentData();
            return;
        }
        if (id == R.id.preview_spilt_right) { // 分割右
            if (editDataHandler.getDisplayMode() == 1) {
                trimAtPosition(false);
                return;
            }
            trimDataToPosition(false);
            return;
        }
        if (id == R.id.preview_right_move) { // 右移动
            view.setEnabled(false);
            fastPositionData(false);
            uiHandler.postDelayed(() -> view.setEnabled(true), 500L);
            return;
        }
        if (id == R.id.preview_right_elongate) { // 右延长
            fastPositionCurrentData(false);
            return;
        }
        if (id == R.id.preview_delete) { // 删除
            onDeleteClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataGroupHeight = getResources().getDimensionPixelSize(R.dimen.data_group_height_40);
        logTag = getClass().getSimpleName();

        // If the engine is not initialized, the activity finishes before any view, handler or
        // launcher is created. The null checks in onDestroy cover this case.
        if (!AlvaZa.isInitialized()) {
            finish();
            return;
        }

        clickJudgeHelper = new ClickJudgeHelper(this);

        rectAdjustViewModel = new ViewModelProvider(this).get(RectAdjustFragmentViewModel.class);
        editViewModel = new ViewModelProvider(this).get(EditActivityViewModel.class);
        playerViewModel = new ViewModelProvider(this).get(PlayerViewModel.class);

        isDeluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        isButtonEnabled = SdkEntry.getSdkService().getUIConfig().isMenuTopMode();
        editType = SdkEntry.getSdkService().getUIConfig().getEditMode();
        this.draftName = getIntent().getStringExtra("_textTitle");
        // The layout must be set before any findView call. Only one menu stub is inflated, picked
        // by the menu-top setting. A ViewStub can be inflated only once.
        setContentView(getLayoutId());
        ViewStub viewStub = (ViewStub) findViewCast(isButtonEnabled ? R.id.vStubMenuTop : R.id.vStubMenuBottom);
        bottomBarView = viewStub.inflate();
        floatSegmentView = (FloatSegmentView) findViewCast(R.id.floatSegmentView);

        expandContainer = (ViewGroup) findViewCast(R.id.xiaoMenuLayout);
        collapseIcon = (ImageView) findViewCast(R.id.iv_xiao_gone);

        hintView = findViewById(R.id.seekLoading);

        videoView = (VirtualVideoView) findViewCast(R.id.vvp_video);

        initViews();

        isBooks = SdkEntry.getSdkService().getUIConfig().isBooks();

        editMenuHandler = new EditMenuHandler(this, findViewCast(R.id.ll_root),getSupportFragmentManager(),this);

        // 导入morph动效
        importLauncher = registerForActivityResult(new SAFContract(), isVideo -> {
            if (isVideo != null) {
                MorphInfo morphInfo = ResultHelper.parseMorphResult(this, isVideo);
                if (morphInfo != null) {
                    // 设置预览帧率
                    videoView.setPreviewFrameRate(morphInfo.getFps());
                    // 同步更新所有相关的帧率设置
                    SdkEntry.getSdkService().getExportConfig().videoFrameRate = morphInfo.getFps();
                    exportHandler.getExportInfo().setFps(morphInfo.getFps());
                    // Only display modes 1 and 5 attach the morph to media. Any other mode just
                    // takes the new frame rate and refreshes the current time.
                    if (editDataHandler.getDisplayMode() == 1) {
                        // 记录撤销状态（包含显示模式）
                        editDataHandler.recordUndoWithMode(getString(R.string.edit_menu_morph_add), 1);
                        // 应用动效数据
                        MediaObject obj = getCurrentScene().getAllMedia().get(0);

                        // Resets the show points to span (0,0) to (1,1). The keyframe list is then
                        // built for this media's duration.
                        obj.setShowPointFs(new PointF(0, 0), new PointF(1, 0), new PointF(0, 1), new PointF(1, 1));
                        obj.setAnimationList(morphInfo.getKeyframeList(obj.getDuration(), true));
                        obj.refresh();

                        // Creates a tag whose three trim pairs all equal the media's own trim
                        // range, so the import flag below has an object to live on.
                        VideoOb videoOb = (VideoOb) obj.getTag();
                        if (videoOb == null) {
                            videoOb = new VideoOb(obj.getTrimStart(), obj.getTrimEnd(),
                                    obj.getTrimStart(), obj.getTrimEnd(), obj.getTrimStart(), obj.getTrimEnd(), 0, null, 1);
                            obj.setTag(videoOb);
                        }

                        videoOb.setImportMorph(true);
                        dragMediaView.setMorphEnabled(false);
                        dragMediaView.setImportMorph(true);

                        thumbNailGroup.refresh();
                        editMenuFragment.updateMorphState(true);
                        editDataHandler.saveDraft(1);
                    } else if (editDataHandler.getDisplayMode() == 5) {
                        TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
                        // If nothing is selected, it returns before recording undo. The frame-rate
                        // settings above are already applied by then.
                        if (dataInfo == null) {
                            return;
                        }
                        // 记录撤销状态（包含显示模式）
                        editDataHandler.recordUndoWithMode(getString(R.string.edit_menu_morph_add), 5);
                        CollageInfo collageInfo = (CollageInfo) dataInfo.getData();
                        MediaObject obj = collageInfo.getMediaObject();
                        obj.setShowPointFs(new PointF(0, 0), new PointF(1, 0), new PointF(0, 1), new PointF(1, 1));
                        obj.setAnimationList(morphInfo.getKeyframeList(obj.getDuration(), true));
                        obj.refresh();

                        collageInfo.setImportMorph(true);
                        editMenuHandler.setPipMorphEnabled(false);
                        editMenuFragment.updateMorphState(true);
                        editDataHandler.saveDraft(5);
                    }

                    // Refreshes at the current position so the preview shows the imported
                    // animation.
                    onTimeChanged(getCurrentPosition());

                } else {
                    // Shown when the picked file cannot be parsed into morph info.
                    showToast(R.string.vemultitrack_morph_file_error);
                }
            }

        });

        activityResultLauncher = registerForActivityResult(new CorrectionMediaContract(), scene -> {
            if (scene != null) {
                applyEditedScene(scene, R.string.edit_menu_correction);
            }

        });

        // The payment launcher exists only when a payment contract is supplied. Otherwise
        // activityLauncher stays null.
        ActivityResultContract launchContract = SdkEntryHandler.getInstance().getPaymentContract();
        if (launchContract != null) {
            activityLauncher = registerForActivityResult(launchContract, o -> {
                // paymentRequestCode must be set before launching; it picks which branch runs on
                // return. Both branches act only if the user is now a member.
                if (paymentRequestCode == 62311) {
                    if (SdkEntry.getSdkService().getUIConfig().isMember()) {
                        // 返回时判断是水印还是封面
                        if (editMenuHandler.getCurrentFragment() != null &&
                                editMenuHandler.getCurrentFragment() instanceof WatermarkFragment) {
                            editMenuHandler.refreshWatermark();
                        } else {
                            removeWatermark();
                        }
                    }
                } else if (paymentRequestCode == 6233) {

                    // 用户返回开通接口判断是否是会员
                    if (SdkEntry.getSdkService().getUIConfig().isMember()) {
                        // Clears the pending flag and closes the dialog before export starts.
                        pendingMemberAction = false;
                        exportDialog.dismiss();    // 关闭弹窗
                        startExport();
                    }
                }
            });
        }

        // The helper is created before the edit handlers are initialized and before afterInit
        // runs.
        editActivityHelper = new EditActivityHelper(this);
        initEditHandlers();
        requestAllPermissions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thumbScrollView != null) {
            thumbScrollView.setScrollViewListener(null);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
        // Fields are nulled after release, so onVideoPause later returns early instead of touching
        // a released view.
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }

        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }

        DraftManager.getInstance().onExit();

        // releaseResources runs here on the main thread, so views and handlers are released on
        // the thread that uses them.
        releaseResources();

        GlideCacheUtil.getInstance().clearDiskCache(getApplicationContext());
    }

    public void onLevelMenu(View v) {
        setOverlayVisibility(View.GONE);
        onVideoPause();
        if (v.getId() == R.id.btn_shelter_from) {
            findViewCast(R.id.rl_play).setVisibility(View.INVISIBLE);
        }

        editMenuHandler.setEditMenuIndex(v.getId());
    }

    @Override
    public void onPause() {
        super.onPause();
        onVideoPause();
        // Pending message 26 is dropped on pause. onVideoPause drops it too, but only in
        // full-screen mode.
        uiHandler.removeMessages(26);
        ThumbNailCache.getInstance().clearMemory();
    }

    @Override
    public void onRectChange(RectF showRect, float degree) {
        // Empty rectangles are ignored. Drag modes other than 1, 2 and 3 are ignored as well.
        if (showRect.isEmpty()) {
            return;
        }

        int i = getShowMode();
        if (i == 1) {
            dragSceneHandler.updateShowRect(showRect, degree);
        } else if (i == 2) {
            editMenuHandler.getEditPipHandler().updateDragRect(showRect, degree);
        } else if (i == 3) {
            dragHandler.updateRect(showRect, degree);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The immersive flags are applied again on every resume while in full-screen mode.
        if (fullScreenMode) {
            fullScreenLayout.setVisibility(View.VISIBLE);
            contentView.setSystemUiVisibility(
                    // Hide nav bar
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            // Hide status bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            // Sticky immersive mode
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );

        }

    }

    @Override
    public void onSeekTo(int progress, boolean needSeek) {

        if (needSeek) {    // seek播放
            // The play icon is shown whenever playback is not running.
            if (!isPlaying()) {
                playButton.setImageResource(R.drawable.btn_edit_play);
            }

            seekAndRefresh(progress);
        } else {
            seekTo(progress);

            String durationTimeStr = formatTime(totalDuration);
            // Clamps the shown time to 0..totalDuration. For example, progress 12000 with a total
            // of 10000 shows 10000.
            String currentTimeStr = formatTime(Math.max(0, Math.min(progress, totalDuration)));

            String message = currentTimeStr + "/" + durationTimeStr;
            timeText2.setText(message);
        }

        updateSeekState(true);
    }

    /**
     * Reads the display mode before the menu is hidden, then branches on it. The mode is read
     * again after the branches because several of them change it: 11 restores savedDisplayMode, 10
     * becomes 9, and 13 becomes 0.
     */
    @Override
    public void onSure(boolean trigger) {
        surePending = true;
        editDataHandler.setListenerDirty(false);
        int tempMode = editDataHandler.getDisplayMode();
        hideMenuFragment();
        if (tempMode == 11) {
            // 恢复之前的显示模式
            editDataHandler.setDisplayMode(savedDisplayMode);
            // Cleared so a later confirm cannot restore a stale mode.
            savedDisplayMode = 0;
            onVideoPause();
            seekAndRefresh(savedPosition);
            // -1 clears the media selection, and the result is pushed to the thumbnail group.
            selectScene(-1);
            thumbNailGroup.setIndex(selectedIndex);
        } else if (tempMode == 10) {
            editDataHandler.setDisplayMode(9);
        } else if (tempMode == 6) {
            if (trigger) {
                refreshFace(true);    // 刷新人脸
            }
            TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
            // Falls back to id 0 when nothing is selected.
            int id = timeData != null ? timeData.getId() : 0;
            refreshTimeline(true);
            FaceHandler.getInstance().updateSize(previewContainer.getWidth(), previewContainer.getHeight(),
                    videoView.getVideoWidth(), videoView.getVideoHeight());
            dataGroupView.setSelectId(id);
            findViewCast(R.id.rl_play).setVisibility(View.VISIBLE);
        } else if (tempMode == 20) {
            if (trigger) {
                refreshFace(true);
            }
            TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
            int id = timeData != null ? timeData.getId() : 0;
            dataGroupView.setSelectId(id);
            findViewCast(R.id.rl_play).setVisibility(View.VISIBLE);
        } else if (tempMode == 5) {
            // The layer is read before the refresh and written back after it, so the same layer
            // stays selected.
            int layer = dataGroupView.getIndex();
            onTimeChanged(getCurrentPosition());
            editMenuHandler.setPipIndex(layer);
            dataTimeLineView.invalidate();
            thumbNailGroup.invalidate();
            audioView.invalidate();

            refreshTimeline(true);
            dataGroupView.setIndex(layer);
            if (editMenuFragment != null) {
                editMenuFragment.updateVolumeDisplay();
            }
        } else if (tempMode == 3) {    // 音轨轨道
            if (trigger) {
                splitHintView.setVisibility(View.VISIBLE);
                // The old message is removed before the 1500 ms one is posted, so repeated
                // confirms keep only one pending message 32.
                uiHandler.removeMessages(32);
                uiHandler.sendEmptyMessageDelayed(32, 1500);
            }

            // A negative index means no track is selected, so the timeline panel is hidden.
            if (dataGroupView.getIndex() < 0) {
                hideTimelinePanel();
            }
        } else if (tempMode == 13) {
            applyMenuResult();

            thumbNailGroup.invalidate();
            editDataHandler.setDisplayMode(0);
        } else if (tempMode != 9) {
            if (tempMode == 4) {
                refreshFace(false);
            } else if (tempMode == 1) {    // 主轨道
                showDragMedia(true);
                if (!isDeluxe) {
                    indicatorView.setVisibility(View.VISIBLE);
                }

                // Message 35 is posted again 100 ms out, replacing any one still pending.
                uiHandler.removeMessages(35);
                uiHandler.sendEmptyMessageDelayed(35, 100);

                seekPlayer(getCurrentPosition());
            } else if (tempMode == 300) {
                refreshTimeline(true);
                editMenuFragment.refreshMenu();
            } else if (tempMode == 17 || tempMode == 18) {    // 标尺、主题
                resetEditState();
            }
        }

        tempMode = editDataHandler.getDisplayMode();
        // Handles hidden by the background menu come back unless mode 8 is still active.
        if (tempMode != 8) {
            thumbNailGroup.setHideHandle(false);
        }

        // 非主轨道、背景、画中画时隐藏小工具栏
        if (tempMode != 1 && tempMode != 8 && tempMode != 5) {
            updateToolbarVisibility(false);
        }

        if (tempMode == 1) {
            if (editMenuFragment != null) {
                editMenuFragment.updateVolumeDisplay();
            }
            updateTimeLineMode(EditValueUtils.menuLineHeight, 0);
        }

        if (tempMode != 9) {
            videoView.refresh();
        }

        // Modes 21 and 3 keep their current select mode.
        if (tempMode != 21 && tempMode != 3) {
            setSelectMode(tempMode);
        }

        // 显示预览区域
        setControlVisible(true);

        // The collage icon appears only in the standalone app, on a level-1 menu, for non-members.
        if (SdkEntry.getSdkService().getUIConfig().isAloneApp() && editMenuHandler.getEditMenuFragment().getLevel() == 1
                && !SdkEntry.getSdkService().getUIConfig().isMember()) {
            collageIcon.setVisibility(View.VISIBLE);
        }
        setEffectActive(AbstractEditActivity.this, false);
    }

    @Override
    public void onVideoPause() {
        // Returns early once onDestroy has cleared the view.
        if (videoView == null) {
            return;
        }

        // The playing state is captured before pausing, so it shows what was happening before this
        // call.
        wasPlaying = isPlaying();

        editMenuHandler.refreshAudioFragment();
        videoView.pause();
        playButton.setImageResource(R.drawable.btn_edit_play);
        if (fullScreenMode) {
            uiHandler.removeMessages(26);
            full_play.setImageResource(R.drawable.btn_edit_play);
        }

        // Called after pause, so it reports the paused state.
        playerViewModel.notifyMuteChanged(isPlaying());
    }
    public int expandState;
    public boolean playbackLocked;
    public ExportHandler exportHandler2;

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
                editMenuHandler.hidePipDrag();
            }
        }
    }


    /**
     * 场景切换效果
     */
    @Override
    public void setTransitionList(ArrayList transitionList) {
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
                    Scene nextScene = (Scene) sceneList.get(i + 1);
                    time = Math.min(time, nextScene.getDuration() / 2f);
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
        setEffectActive(AbstractEditActivity.this, true);
        seekAndRefresh(effectStartTime);
        onVideoStart();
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
        visibleButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        indicatorView.setVisibility(visible ? View.VISIBLE : View.GONE);
        final int mode = editDataHandler.getDisplayMode();
        // Outside display modes 1 and 5, the reset button is always hidden and the preview image
        // always shown, whatever visible says.
        if (mode != 1 && mode != 5) {
            resetButton.setVisibility(View.GONE);
            fullScreenButton.setVisibility(View.VISIBLE);
            return;
        }
        resetButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        fullScreenButton.setVisibility(!visible ? View.VISIBLE : View.GONE);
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
    public boolean isBindScene() {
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
                if (scene.getAllMedia().get(0).getTimelineFrom() <= getCurrentPosition() && scene.getAllMedia().get(0).getTimelineTo() >= getCurrentPosition()) {
                    RectF rectF = scene.getAllMedia().get(0).getShowRectF();
                    // The tap is normalised to 0..1 of the preview size, then rotated by the
                    // negative media angle around the rect centre. This lets the hit test run
                    // against the unrotated show rect.
                    Matrix matrix = new Matrix();//旋转中心
                    matrix.setRotate(-scene.getAllMedia().get(0).getAngle(), rectF.centerX(), rectF.centerY());
                    float[] dst = new float[2];
                    matrix.mapPoints(dst, new float[]{
                            x / previewLayout.getWidth(), y / previewLayout.getHeight()
                    });
                    if (rectF.contains(dst[0], dst[1])) {
                        if (mode) {
                            onClickMenu(findViewCast(R.id.rb_edit));
                        }

                        onVideoPause();

                        selectScene(i);
                        editMenuHandler.setPipIndex(-1);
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

    public final void buildPreviewVideo(final float timeSec, boolean updateThumbnail) {
        // Without a video view nothing can be built, so only the loading dialog is closed.
        if (videoView == null) {
            dismiss2();
            return;
        }
        videoView.setBackgroundColor(Color.BLACK);
        applyVideoViewAspect();
        // Both the view and the virtual video are reset on the UI thread before the build runs in
        // the background. onEnd runs after the build, even if it fails with InvalidStateException.
        videoView.reset();
        virtualVideo.reset();
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            @Override
            public void onBackground() {
                try {
                    AbstractEditActivity.this.addScenesToVideo(AbstractEditActivity.this.virtualVideo, false, updateThumbnail);
                    AbstractEditActivity.this.virtualVideo.build(getVideoView(AbstractEditActivity.this), timeSec);
                } catch (InvalidStateException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                setTransitionActive(AbstractEditActivity.this, false);
                AbstractEditActivity.this.exportButton.setEnabled(true);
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
            LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, new IntentFilter("msg_export"));
            SdkEntryHandler.getInstance().onExportClick(this);
            exportButton.setEnabled(true);
        } else {
            VideoConfig config = exportHandler.createVideoConfig();
            // 设置导出视频分辨率 比例
            if (config.getAspectRatio() == 0) {
                //minSide 最小边 比如 1280 720 则minSide 720  videoWidth/videoHeight 宽高比
                config.setAspectRatio(exportHandler.getExportInfo().getMinSide(), videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight());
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


    public final void loadVideo(boolean reloadOnly, float position) {
        // Both loading paths do nothing until isFreezeApplied is set.
        if (!isFreezeApplied) {
            return;
        }
        isLocked = false;
        if (null == virtualVideo)
            virtualVideo = new VirtualVideo();

        LogUtil.i(logTag, "loadVideo: " + reloadOnly + " " + position);
        // true reloads preview data into the existing virtual video and updates its music without
        // a rebuild. false rebuilds the whole preview at that position.
        if (reloadOnly) {
            onVideoPause();
            DataManager.loadPreview(virtualVideo, editDataHandler, 2, false);
            virtualVideo.updateMusic(videoView);
            dismiss2();
        } else {
            buildPreviewVideo(position, false);
        }
    }


    public final void setExportPanelVisible(boolean visible) {
        if (visible) {
            findViewCast(R.id.setting_bg).setVisibility(View.VISIBLE);
            findViewCast(R.id.setting_bg).setEnabled(false);
            findViewCast(R.id.btnExport).setVisibility(View.GONE);
            findViewCast(R.id.btn_export_template).setVisibility(View.GONE);
            findViewCast(R.id.btn_size).setVisibility(View.GONE);
            findViewCast(R.id.btnClose).setVisibility(View.GONE);
        } else {
            findViewCast(R.id.setting_bg).setVisibility(View.GONE);
            findViewCast(R.id.setting_bg).setEnabled(true);
            findViewCast(R.id.btnExport).setVisibility(View.VISIBLE);
            updateTemplateVisibility();
            findViewCast(R.id.btn_size).setVisibility(exportConfig.isExportDialog() ? View.VISIBLE : View.GONE);
            findViewCast(R.id.btnClose).setVisibility(View.VISIBLE);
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
            this.onVideoStart();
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
                editMenuHandler.setPipIndex(dataGroupView.getCurrentData().getIndex());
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
                    dragHandler.clearSelection();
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
    public void onAdjustStart() {
        final int editMode = getShowMode();
        if (editMode == 1) {
            getParamHandler().recordUndo(getString(R.string.prompt_adjust_show));
        } else if (editMode == 2) {
            getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust), 5);
        } else if (editMode == 3) {
            dragHandler.notifyEditStart();
        }
    }

    public final void setControlVisible(boolean isVisible) {
        findViewCast(R.id.ll_control).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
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
    public ImageView getTipView() {
        return (ImageView) findViewCast(R.id.iv_graffiti);
    }


    public final void generateSceneThumbnail(float currentTime, Scene scene) {
        ThreadPoolUtils.executeEx(() -> {
            float aspectRatio = scene.getAllMedia().get(0).getWidth() * 1.0f / scene.getAllMedia().get(0).getHeight();
            // A non-positive media ratio falls back to the preview video ratio. The path is posted
            // to the UI handler as message 25, because this runs on a pool thread.
            if (aspectRatio <= 0) {
                aspectRatio = videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight();
            }
            String path = EditHelper.captureFreezeFrame(AbstractEditActivity.this, aspectRatio, scene, currentTime);
            uiHandler.obtainMessage(25, path).sendToTarget();
        });
    }


    public final void layoutThemeItems() {
        findViewCast(R.id.rb_theme).measure(0, 0);
        int itemWidth = findViewCast(R.id.rb_theme).getMeasuredWidth();
        int width = CoreUtils.getMetrics(this).widthPixels;
        int len = 13;

        // Spreads 13 theme items evenly across the screen width using integer division. For
        // example, a width of 1080 with 72 px items gives (1080 - 936) / 14 = 10. The result is
        // never less than 4dp before calculateGridGap adjusts it.
        int margin = (width - itemWidth * len) / (len + 1);
        margin = Math.max(CoreUtils.dip2px(this, 4), margin);
        margin = Utils.calculateGridGap(len, itemWidth, 0, margin);


        ViewGroup viewGroup = (ViewGroup) findViewCast(R.id.rb_theme).getParent();
        if (viewGroup != null && viewGroup.getChildCount() > 0) {
            View child = viewGroup.getChildAt(0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            // The first child gets no left margin. Only the gaps between items are set.
            params.setMargins(0, 0, 0, 0);
            child.setLayoutParams(params);
            for (int i = 1, count = viewGroup.getChildCount(); i < count; i++) {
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
    public TextView effectText;
    public ImageView playButton2;
    public ImageView addIcon;

    public final void deleteCurrentScene() {
        selectScene(thumbNailGroup.getIndex());
        if (isSceneIndexInvalid()) return;
        // 片尾
        if (selectedIndex == sceneList.size() - 1
                && editDataHandler.getEndingMedia() != null) {
            sceneList.remove(selectedIndex);
            thumbNailGroup.removeEnding();
            editDataHandler.setEndingMediaWithUndo(null);
            applyMenuResult();
            reload(true);
            onSeekTo(totalDuration - 50, true);

            if (compactMode) {
                uiHandler.removeMessages(MSG_UPDATE_BOTTOM_UI);
                uiHandler.sendEmptyMessage(MSG_UPDATE_BOTTOM_UI);
            }
            return;
        }
        // At least one real scene must remain, and the ending does not count. For example, a list
        // of size 2 with an ending holds one real scene, so the delete is refused.
        if (sceneList.size() <= 1
                || (sceneList.size() <= 2 && editDataHandler.getEndingMedia()
                != null)) {
            showToast(R.string.error_delete_only);
            return;
        }
        recordUndo(getString(R.string.edit_menu_delete), 36);
        boolean needSel = true;
        // Bounds are read before the scene is removed. After sceneList.remove, selectedIndex
        // points at the scene that followed.
        int[] times = getSceneBounds(selectedIndex);
        // This is a negative offset equal to the removed scene's length. For example, bounds
        // [3000, 5000] give -2000 ms, which goes to shiftTimeline with the removed range.
        int shiftTime = times[0] - times[1];

        editDataHandler.shiftTimeline(times[0], times[1], times[1],
                totalDuration, shiftTime);
        sceneList.remove(selectedIndex);
        thumbNailGroup.delete(selectedIndex);
        // If the deleted scene was the last real one, selection moves to the new last real scene:
        // size - 1 without an ending, size - 2 with one. needSel then turns false, so the seek
        // below lands at that scene's end rather than its start.
        if (selectedIndex > sceneList.size() - 1) {
            needSel = false;
            if (editDataHandler.getEndingMedia() == null) {
                selectedIndex = sceneList.size() - 1;
            } else {
                selectedIndex = sceneList.size() - 2;
            }

        }
        thumbNailGroup.setIndex(selectedIndex);
        selectEditMenu(false);
        findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
        if (!compactMode) {
            showTimelinePanel();
            if (!compactMode) {
                animateSoundPanel(true);
            } else {
                bottomLayout2.setVisibility(View.GONE);
            }
            centerlineView.setMode(false);
        }

        // The ±50 ms keeps the playhead strictly inside the selected scene instead of on a
        // boundary shared with a neighbour. For example, a scene [2000, 4000] gives 2050, or 3950
        // when needSel is false.
        int seekTime = needSel ? getSceneBounds(selectedIndex)[0] + 50
                : getSceneBounds(selectedIndex)[1] - 50;
        seekAndRefresh(seekTime);
        setSelectMode(1);
        // When the first scene changes, it is refreshed 10 ms later through message 31.
        if (selectedIndex == 0) {
            uiHandler.sendEmptyMessageDelayed(31, 10L);
        }

        if (compactMode) {
            if (editMenuFragment.hasPreviousLevel()) {
                int level = editMenuFragment.getStackDepth();
                // Stack depth 14 maps to display mode 21. Any other depth is used as the display
                // mode directly.
                if (14 == level) {
                    editDataHandler.setDisplayMode(21);
                } else {
                    editDataHandler.setDisplayMode(level);
                }
            }

            // Removing before sending collapses repeated reload requests into a single pending
            // MSG_UPDATE_BOTTOM_UI.
            uiHandler.removeMessages(MSG_UPDATE_BOTTOM_UI);
            uiHandler.sendEmptyMessage(MSG_UPDATE_BOTTOM_UI);
        }

        editActivityHelper.trimAllToDuration(sceneList, editDataHandler);
        // Scenes are trimmed before the theme is updated. The theme callback rebuilds the player
        // only when it ends.
        ThemeManager.getInstance().deleteScene(new ThemeManager.OnThemeCallback() {
            @Override
            public EditDataHandler getParamHandler() {
                return editDataHandler;
            }

            @Override
            public List getSceneList() {
                return sceneList;
            }

            @Override
            public void onEnd() {
                AbstractEditActivity.this.reload(true);
            }
        });
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {

            case 33:
                onTimeChanged(getCurrentPosition());
                break;
            case 32:
                splitHintView.setVisibility(View.GONE);
                break;

            case 24:
                dismiss2();
                reload(true);
                break;
            case 25:
                // A message 25 with an empty path inserts nothing, but the dialog is still
                // dismissed.
                String path = (String) msg.obj;
                if (!TextUtils.isEmpty(path)) {
                    freezeFrame(path);
                }
                dismiss2();
                break;
            case 26:
                fullScreenLayout.setVisibility(View.GONE);
                break;
            case MSG_FADE_CAPTION: {
                // hide the prompt with the top-out animation
                Animation topOut = AnimationUtils.loadAnimation(this,
                        R.anim.top_out);
                promptText.startAnimation(topOut);
                topOut.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        promptText.setVisibility(View.GONE);
                    }
                });
            }
            break;
            case MSG_UPDATE_BOTTOM_UI:
                // reload the data track, keeping the selection
                if (compactMode && bottomLayout2.getVisibility() == View.VISIBLE) {
                    TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                    // When nothing is selected, id 0 is used. The selection is restored after the
                    // track reloads.
                    int selId = data != null ? data.getId() : 0;
                    dataGroupView.start(editDataHandler, null);
                    dataGroupView.setSelectId(selId, false);
                }
                break;

            case 29:
                if (thumbNailGroup != null) {
                    thumbNailGroup.freshCoverBitmap();
                }
                break;

            case 31:
                captureCoverIfNeeded();
                break;
            case 34:
                if (!editDataHandler.getBackgroundStickers().isEmpty())
                    FaceHandler.getInstance().loadFaceKeys();
                break;
            case 35:
                trimSoundsToEnd();
                break;

            case 36:

                // Menu indices 5 and 1 skip showing the menu fragment. The beauty menu is still
                // opened in every case.
                if (pendingIndex != 5 && pendingIndex != 1) {
                    findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                    editMenuHandler.setMenuVisible(true);

                }

                editMenuFragment = editMenuHandler.getEditMenuFragment();
                selectEditMenu(true);
                editMenuFragment.handleMenuClick(R.id.btn_beauty);
                collageIcon.setVisibility(View.GONE);


                break;

        }
    }

    @Override
    public void onWindowFocusChanged(boolean surePending) {
        this.surePending = surePending;
    }

    public final void replaceMedia(MediaObject source, MediaObject target, boolean replaceText) {
        ReplaceHelper.replaceMedia(source, target, editDataHandler.getProportion(), replaceText);
    }

    /**
     * 准备导出
     */
    public final boolean prepareExport(ShortVideoInfoImp shortVideoInfoImp, boolean isTransVideo) {
        // fixShowRect fits the preview's aspect ratio into the view's size. The resulting width
        // and height drive the preview size and the sticker rescale below.
        int sWidth = videoView.getPreviewWidth();
        int sHeight = videoView.getPreviewHeight();

        // 重新计算相关参数
        int width;
        int height;
        Rect rect = new Rect();
        MiscUtils.fixShowRect(sWidth * 1.0f / sHeight, videoView.getWidth(), videoView.getHeight(), rect);
        width = rect.width();
        height = rect.height();

        CommonStyleUtils.setPreviewSize(width, height);

        // Returns true for a backup recovery or a transition video (the player is rebuilt).
        // Otherwise it returns false after refreshing the preview.
        if (shortVideoInfoImp != null && shortVideoInfoImp.isBackupRecover()) {
            ThreadPoolUtils.executeEx(new Runnable() {
                @Override
                public void run() {
                }
            });
            return true;
        } else {
            //处理字幕
            ArrayList<WordInfoExt> words = editDataHandler.getWords();
            if (null != words && !words.isEmpty()) {
                for (WordInfoExt word : words) {
                    word.setVirtualVideo(virtualVideo, videoView);

                    // For font-size captions, the first refresh runs before registration and the
                    // second after it, each with different flags.
                    if (word.isFontSize()) {
                        word.recoverBubble();
                        word.getCaption().refresh(true, false, false);
                        word.registeredCaption();
                        word.getCaption().refresh(false, true, false);
                    }
                }
            }

            //处理pag
            ArrayList<WordPagCaptionInfoExt> pagCaptionList = editDataHandler.getPagCaptionList();
            if (pagCaptionList != null && !pagCaptionList.isEmpty()) {
                for (WordBaseExt wordBaseExt : pagCaptionList) {
                    wordBaseExt.setVirtualVideo(virtualVideo, videoView);
                }
            }

            //处理贴图
            ArrayList<StickerInfo> stickersBeforeEnd = editDataHandler.getStickersBeforeEnd();
            if (null != stickersBeforeEnd && !stickersBeforeEnd.isEmpty()) {
                for (StickerInfo stickerInfo : stickersBeforeEnd) {
                    StickerExportHandler.rescaleSticker(stickerInfo, width, height);
                }
            }

            if (isTransVideo) {
                reload(true);
                return true;
            }

            videoView.refresh();
            dismiss2();
        }
        return false;
    }

    /**
     * 添加媒体
     */
    public final void onAddMediaResult(int resultCode, Intent data) {
        // Only result code 512 or RESULT_OK with non-null data adds media. A missing media
        // list returns before any change.
        if (data != null
                && (resultCode == 512 || resultCode == RESULT_OK)) {
            editDataHandler.setEditMode(0);
            ArrayList<MediaObject> obtainMedia = data
                    .getParcelableArrayListExtra("extra_media_list");
            if (obtainMedia == null) {
                return;
            }
            int videoCount = obtainMedia.size();

            int trimIndex = getSelectedIndex();
            ThemeData themeData = editDataHandler.getThemeData();
            recordUndo(getString(R.string.edit_menu_add_media), 36);
            if (themeData != null && themeData.getMaterial() != null) {
                // With a theme, the index is reduced by the number of foot packs and never goes
                // below 0.
                trimIndex = Math.max(0, trimIndex
                        - themeData.getMaterial().getFootPackList().size());
            }
            // trimStart is the end time of the scene the media is inserted after. applyEffects
            // uses it together with the old duration.
            int trimStart = getSceneBounds(trimIndex)[1];

            int oldDuration = totalDuration;
            if (trimIndex < 0 || trimIndex >= sceneList.size()) {
                trimIndex = sceneList.size();
            }

            // Insert position: without an ending, new scenes go right after the selected one
            // (selected 1 gives index 2). With an ending, or when appending, they go at trimIndex.
            // For example, an out-of-range index becomes sceneList.size(), which appends.
            int addIndex = (editDataHandler.getEndingMedia() != null || trimIndex == sceneList.size()
                    ? trimIndex - 1 : trimIndex) + 1;
            ArrayList<Scene> objects = new ArrayList<>();
            int increaseDuration = 0;
            for (int i = 0; i < videoCount; i++) {
                MediaObject mediaObject = obtainMedia.get(i);
                if (editDataHandler.isMediaMute()) {
                    mediaObject.setMixFactor(0);
                }
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(mediaObject);
                prepareSceneMedia(scene);
                objects.add(scene);
                // Scene duration is in seconds and the total is kept in whole milliseconds. For
                // example, 2.5 s adds 2500.
                increaseDuration += Utils.floatToMillis(scene.getDuration());
                sceneList.add(addIndex + i, scene);
                // The extras are read on every pass, so every added scene is bound with the same
                // ext-pic flag and info.
                int iscloudrequest = data.getIntExtra("extra_media_objects_ext_isextpic", 0);
                ExtPicInfo extPicInfo = iscloudrequest == 1 ? data
                        .getParcelableExtra("extra_ext_pic_info") : null;
                editActivityHelper.ensureVideoTag(scene.getAllMedia().get(0), iscloudrequest, extPicInfo);
            }

            thumbNailGroup.addSceneList(objects, addIndex);
            effectStartTime = getSceneBounds(addIndex)[0];
            thumbNailGroup.startLoadPicture(1);
            editDataHandler.applyEffects(trimStart, oldDuration, increaseDuration);
            applyMenuResult();
            onVideoPause();
            // Without a theme, the data track is reloaded and the player rebuilt at once. The seek
            // is posted so it runs on a later UI loop pass, after the work queued here.
            if (themeData == null) {
                uiHandler.removeMessages(MSG_UPDATE_BOTTOM_UI);
                uiHandler.sendEmptyMessage(MSG_UPDATE_BOTTOM_UI);
                reload(true);
                thumbScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        seekAndRefresh(effectStartTime);

                    }
                });
                return;
            }

            // With a theme, the duration is extended before ThemeManager adds the scenes.
            // ThemeManager receives the insert start in seconds and finishes through onThemeEnd.
            editDataHandler.setDuration(getDuration() + increaseDuration);
            showLoading();
            ThemeManager.getInstance().addSceneList(objects,
                    com.pelvovik.utils.Utils.intMillisToSeconds(effectStartTime),
                    new ThemeManager.OnThemeCallback() {
                        @Override
                        public EditDataHandler getParamHandler() {
                            return editDataHandler;
                        }

                        @Override
                        public List getSceneList() {
                            return sceneList;
                        }

                        @Override
                        public void onEnd() {
                            AbstractEditActivity.this.onThemeEnd();
                        }
                    });
        }
    }

    public final void onReplaceMediaResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // The undo step is recorded before the album result is checked, so it exists even when
            // nothing is replaced.
            editDataHandler.recordUndoWithMode(getString(R.string.edit_menu_replace), 5);

            ArrayList<MediaObject> obtainMedia = data
                    .getParcelableArrayListExtra("album_result");
            if (obtainMedia != null) {
                final MediaObject result = obtainMedia.get(0);
                if (result == null) {
                    return;
                }
                TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();

                CollageInfo currentCollage = editDataHandler.getCollageAt(timeData.getIndex());
                MediaObject old = currentCollage.getMediaObject();
                currentCollage.setAddTextOriginalImageUrl(result.getMediaPath());
                replaceMedia(result, old, true);
                DataManager.removeCollage(virtualVideo, currentCollage);
                // The new clip never outlasts the old one. For example, an old 5 s clip replaced
                // by a 3 s video gives 3 s, and by a 10 s video gives 5 s.
                float finalDuration = Math.min(old.getDuration(),
                        result.getIntrinsicDuration());
                result.setTimeRange(0f, finalDuration);

                if (result.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    result.setClearImageDefaultAnimation(true);
                }

                // Start and end are captured before setMedia so the collage keeps its place on the
                // timeline. They are converted from milliseconds to seconds.
                long start = currentCollage.getStart();
                long end = currentCollage.getEnd();
                //重新设置、更新
                currentCollage.setMedia(result, null);

                currentCollage.updateLineTime(
                        com.pelvovik.utils.Utils.longMillisToSeconds(start),
                        com.pelvovik.utils.Utils.longMillisToSeconds(end));
                currentCollage.getMediaObject().refresh();

                EditHelper.upsertCollage(editDataHandler, currentCollage, virtualVideo);

                ThumbNailPIPDownUtils.getInstance().loadThumbs(this, editDataHandler.getCollages()
                        , dataGroupView.getCurrentData().getIndex(), () -> {
                    // The thumbnail callback redraws through runOnUiThread, and only while display
                    // mode 5 is shown.
                    if (dataGroupView != null && editDataHandler.getDisplayMode() == 5) {
                        runOnUiThread(() -> dataGroupView.invalidate());
                    }
                });


                //处理绑定的特效
                EditHelper.replacePipMediaForCollage(editDataHandler.getExtEffects(), result, currentCollage, virtualVideo);
                // 刷新数据
                editMenuFragment.updatePipMenu(currentCollage);
            }

            // This runs even when the album result list is null, so the pip layer and draft are
            // refreshed in both cases.
            int index = dataGroupView.getIndex();
            dataGroupView.setIndex(index);
            editMenuHandler.setPipIndex(index);
            editDataHandler.saveDraft(5);
        }

    }

    public abstract int getLayoutId();

    public static void applyVideoConfig(AbstractEditActivity activity, boolean watermark, VideoConfig config, boolean isGif) {
        activity.startExportVideo(watermark, config, isGif);
    }

    public static void applyCollageInfo(AbstractEditActivity activity, CollageInfo info) {
        activity.applyCollage(info);
    }

    public static void onFrameSelected(AbstractEditActivity activity, boolean selected) {
        activity.updateToolbarVisibility(selected);
    }

    public static void onTimeDataSelected(AbstractEditActivity activity, TimeDataInfo<Object> info) {
        activity.refreshSelectedTimeData(info);
    }

    public static Object currentDataOf(AbstractEditActivity activity, boolean doInfo) {
        return activity.getSelectedData(doInfo);
    }

    public static void deleteSelected(AbstractEditActivity activity) {
        activity.onDeleteClick();
    }

    public static void onSceneChanged(AbstractEditActivity activity, boolean changed, boolean refreshAll) {
        activity.refreshPreview(changed || refreshAll);
    }

    public static boolean checkTouchOf(AbstractEditActivity activity, float x, float y, boolean force) {
        return activity.selectSceneAt(x, y, force);
    }

    public static void saveDraftStep(AbstractEditActivity activity, int step) {
        DraftManager.getInstance().onSaveDraft(step);
    }

    public static void saveDraft(AbstractEditActivity activity, int action) {
        DraftManager.getInstance().onSaveDraft(action);
    }

    public static int setPreviewPosition(AbstractEditActivity activity, int position) {
        activity.seekPosition = position;
        return position;
    }

    public static int previewPositionOf(AbstractEditActivity activity) {
        return activity.seekPosition;
    }

    public static void updateSceneLayout(AbstractEditActivity activity) {
        activity.refreshPreview(true);
    }

    public static void onTimelineTap(AbstractEditActivity activity) {
        // A tap on the timeline outside any item drops the current selection.
        activity.dragHandler.clearSelection();
        activity.refreshSelectedTimeData(null);
    }

    public static void refreshStatus(AbstractEditActivity activity) {
        activity.applyMenuResult();
    }

    public static void setCompactLayout(AbstractEditActivity activity, boolean hide) {
        activity.animateSoundPanel(hide);
    }

    public static LinearLayout getLinearLayout(AbstractEditActivity activity) {
        return activity.bottomLayout2;
    }

    public static void refreshTrackView(AbstractEditActivity activity) {
        activity.editMenuHandler.refreshTrack();
    }

    public static void refreshSceneView(AbstractEditActivity activity) {
        activity.refreshSceneView(activity.selectedIndex);
    }

    public static void onScrollSettled(AbstractEditActivity activity) {
        activity.updateSeekButtons();
    }

    public static boolean setScrollDirty(AbstractEditActivity activity, boolean dirty) {
        activity.isDirty = dirty;
        return dirty;
    }

    public static boolean setScrollHandled(AbstractEditActivity activity, boolean handled) {
        activity.isScrolling = handled;
        return handled;
    }

    public static void moveToNextScene(AbstractEditActivity activity) {
        // In scene mode the selection follows the scene under the play position.
        activity.selectScene(activity.positionToIndex(activity.getCurrentPosition()));
        activity.thumbNailGroup.setIndex(activity.selectedIndex);
    }

    public static boolean setSeekEnabled(AbstractEditActivity activity, boolean enabled) {
        activity.playbackLocked = !enabled;
        return enabled;
    }

    /**
     * Takes the data group's selection report (position, item type, item id); (-1, 0, -1) clears
     * it.
     */
    public static void updateRange(AbstractEditActivity activity, int index, int type, int id) {
        activity.refreshSelection(index, type, id);
    }

    public static void updateDisplayState(AbstractEditActivity activity, boolean refresh, int index) {
        activity.dataGroupView.setIndex(index);
        if (refresh) {
            activity.dataGroupView.postInvalidate();
        }
    }

    public static void updateMaxTime(AbstractEditActivity activity, int time) {
        activity.updateTimelineWidth(time);
    }

    public static void resetLayout(AbstractEditActivity activity) {
        activity.setExportPanelVisible(false);
    }

    public static boolean setTransitionActive(AbstractEditActivity activity, boolean active) {
        activity.isBusy = active;
        return active;
    }

    private void refreshMenuState() {
        updateSeekButtons();
        updateTemplateVisibility();
    }

    private void refreshProgress() {
        // Seeks once more to where the scroll settled.
        seekTo(thumbScrollView.getProgress());
    }

    private void updateEditState(boolean editing) {
        setControlVisible(!editing);
    }

    private void openSpeedMenu() {
        selectEditMenu(true);
        editMenuHandler.setEditMenuIndex(R.id.btn_speed);
    }

    private void initPreviewControls() {
        leftElongateView.setOnClickListener(this::onClickMinMenu);
        rightElongateView.setOnClickListener(this::onClickMinMenu);
        leftMoveView.setOnClickListener(this::onClickMinMenu);
        rightMoveView.setOnClickListener(this::onClickMinMenu);
        splitLeftView.setOnClickListener(this::onClickMinMenu);
        splitView.setOnClickListener(this::onClickMinMenu);
        splitRightView.setOnClickListener(this::onClickMinMenu);
    }

    private void openMenuByType(int type) {
        pendingIndex = type;
        openPendingMenu();
    }

    private void selectMenu(int index) {
        openMenuByType(index);
    }

    private void setDragEnabled(boolean enabled) {
        dragMediaView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void onFullScreenChanged(boolean fullScreen) {
        if (fullScreen != fullScreenMode) {
            toggleFullScreen();
        }
    }

    private void cancelEdit() {
        resetCurrentEdit();
    }

    private void setFullScreenMode(boolean fullScreen) {
        onFullScreenChanged(fullScreen);
    }

    private void showExportDialog() {
        startExport();
    }

    private void openTemplateMenu() {
        pendingIndex = 15;
        openPendingMenu();
    }

    private void setBottomMenuVisible(boolean visible) {
        findViewById(R.id.hsv_menu).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateProgress(int progress) {
        updateProgressText(progress);
        if (showSeekBar) {
            seekBar.setProgress((int) (progress * 1.0F / totalDuration * seekBar.getMax()));
        }
    }

    private void openCanvasMenu() {
        onClickMenu(findViewCast(R.id.rb_background));
    }

    private void onThumbSelected(int index) {
        selectScene(index);
        thumbNailGroup.setIndex(selectedIndex);
    }

    private void onPlayStateChanged(boolean playing, boolean refresh) {
        isPlaying = playing;
        playButton.setImageResource(playing ? R.drawable.btn_edit_pause : R.drawable.btn_edit_play);
        if (refresh) {
            playerViewModel.notifyMuteChanged(playing);
        }
    }

    private void onPreviewVisibleChanged(boolean visible) {
        previewContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void initConfig() {
        uiConfig = SdkEntry.getSdkService().getUIConfig();
        exportConfig = SdkEntry.getSdkService().getExportConfig();
    }

    private void refreshPreviewSize() {
        updatePreviewSize();
    }

    private void onDataLoaded() {
        initExportViews();
        initFullScreenViews();
        initTaskViews();
    }

    private void initPlayer() {
        initPreviewListeners();
    }

    private void initMenu() {
        layoutThemeItems();
    }

    private void initHandlers() {
        initAudioViews();
    }

    private void initProportion() {
        applyVideoViewAspect();
    }

    private void initThumbnails() {
        initTimelineViews();
        initDragViews();
    }

    private void restoreBackup() {
        loadVideo(true, 0.0F);
    }

    private void updateProgressText(int time) {
        progressText.setText(formatTime(time) + "/" + formatTime(totalDuration));
    }

    private void initTopBar() {
        titleLeft = (TextView) findViewCast(R.id.btnLeft);
        titleRight = (TextView) findViewCast(R.id.btnRight);
        actionButton = (ImageView) findViewCast(R.id.ivSure);
        undoButton = (ImageView) findViewCast(R.id.btn_undo);
        redoButton = (ImageView) findViewCast(R.id.btn_reduction);
    }

    private void refreshPlayState() {
        onPlayStateChanged(isPlaying(), false);
    }

    private void refreshEditState() {
        updateEditState(editDataHandler.getDisplayMode() != 0);
    }

    private boolean isEditReady() {
        return isLoaded && virtualVideo != null;
    }

    private void refreshAudioLine() {
        audioLineView.invalidate();
        audioView.invalidate();
    }

    private void setOverlayVisibility(int visibility) {
        overlayView.setVisibility(visibility);
    }

    private void updateTimeLineMode(int height, int mode) {
        // While the menu fragment is showing, the centre line and the data timeline are left as
        // they are.
        if (editMenuFragment != null && editMenuFragment.isVisible()) {
            return;
        }
        centerlineView.setMode(bottomLayout2.getVisibility() == View.VISIBLE);
        centerlineView.setMode(mode);
        // Only the full timeline height shows the data timeline.
        if (height == EditValueUtils.menuLineHeight) {
            dataTimeLineView.setVisibility(View.VISIBLE);
            return;
        }
        dataTimeLineView.setVisibility(View.GONE);
    }

    private void refreshSceneView(int index) {
        selectScene(index);
        thumbNailGroup.setIndex(selectedIndex);
        dragSceneHandler.setViewModel(rectAdjustViewModel);
    }

    private void onTimeChanged(int time) {
        updateProgress(time);
        dataGroupView.checkRefresh(time);
        dataTimeLineView.checkRefresh(time);
    }

    private void updateSeekState(boolean enabled) {
        setSeekEnabled(this, enabled);
        updateSeekButtons();
    }

    private void refreshFace(boolean refresh) {
        if (refresh) {
            FaceHandler.getInstance().loadFaceKeys();
        }
        videoView.refresh();
    }

    private void onTemplateReady(boolean isEdit) {
        isImportTemplate = isEdit;
        reload(false);
    }

    private void collapseMenuPanel() {
        collapseIcon.setRotation(0);
        expandState = 0;
    }

    /**
     * Opens the scene menu, as Pad's selectCurrentMedia does. When showNav is set, selection
     * follows the play position. Otherwise the play position is pulled into the selected scene.
     * Nothing happens while the preview is in full screen.
     */
    private void selectEditMenu(boolean showNav) {
        if (!fullScreenMode) {
            if (showNav) {
                selectScene(positionToIndex(getCurrentPosition()));
                thumbNailGroup.setIndex(selectedIndex);
            } else {
                // Stays 50 ms inside the scene bounds.
                int[] sceneBounds = getSceneBounds(selectedIndex);
                if (getCurrentPosition() <= sceneBounds[0]) {
                    seekAndRefresh(sceneBounds[0] + 50);
                } else if (getCurrentPosition() >= sceneBounds[1]) {
                    seekAndRefresh(sceneBounds[1] - 50);
                }
                if (editMenuFragment == null) {
                    editMenuFragment = editMenuHandler.getEditMenuFragment();
                }
                editMenuHandler.setMenuVisible(true);
            }
            if (editDataHandler.getEndingMedia() != null && selectedIndex >= sceneList.size() - 1) {
                // The last scene is the ending
                editMenuFragment.openMenu(1);
                showDragMedia(false);
            } else {
                editMenuFragment.updateMorphState(
                        !((Scene) sceneList.get(selectedIndex)).getAllMedia().get(0).isShowByRectF());
                editMenuFragment.openMenu(1);
                showDragMedia(true);
            }
            editDataHandler.setDisplayMode(1);
            // The clip is the item the edit menu's tools work on.
            setSelectMode(1);
            setMenuTitle(getString(R.string.edit_menu_edit));
        }
    }

    private void openTransitionMenu() {
        onTransition(transitionIndex);
    }

    private void openStickerImageMenu() {
        enterTextStickerMode();
        editMenuHandler.addSticker();
    }

    private void startExportVideo(boolean watermark, VideoConfig config, boolean isGif) {
        onVideoPause();
        isExporting = true;
        // The export builds its own VirtualVideo and fills it with the scenes here. ExportHandler
        // adds the watermark only when watermark is set.
        videoExportHandler = new ExportHandler(this, video -> addScenesToVideo(video, true, false));
        videoExportHandler.startExport(watermark, config, isGif, 0);
    }

    @Override
    public boolean hasScene() {
        return sceneList != null && !sceneList.isEmpty();
    }

    @Override
    public RectF getWorkspaceRect() {
        return null;
    }

    @Override
    public boolean applyFreeze(EffectInfo info, String path, boolean isEffectGroup) {
        onVideoPause();
        // A group effect is previewed from the current position. Any preview already running is
        // first rewound to its own start.
        if (isEffectGroup) {
            if (isEffectActive) {
                seekAndRefresh(effectStartTime);
                isEffectActive = false;
            }
            if (virtualVideo != null) {
                virtualVideo.clearEffects(videoView);
                ArrayList<EffectInfo> effectInfos = new ArrayList<>();
                if (info != null) {
                    effectInfos.add(info);
                }
                DataManager.loadEffects(virtualVideo, effectInfos);
                virtualVideo.updateEffects(videoView);
            }
            effectStartTime = getCurrentPosition();
            isEffectActive = true;
            seekAndRefresh(effectStartTime);
            onVideoStart();
            return true;
        }
        if (info == null) {
            if (virtualVideo != null) {
                virtualVideo.clearEffects(videoView);
                virtualVideo.updateEffects(videoView);
            }
            return true;
        }
        // the freeze's effect, laid on the frozen frame (freezeFrame)
        currentEffect = info;
        if (editDataHandler.getDisplayMode() == 1) {
            if (selectedIndex >= 0 && selectedIndex < sceneList.size()) {
                Scene scene = getCurrentScene();
                int[] bounds = getSceneBounds(selectedIndex);
                // A freeze needs a scene longer than 1 s and a position more than 500 ms from both
                // scene edges.
                if (scene.getDuration() > 1.0F && getCurrentPosition() - bounds[0] > 500
                        && bounds[1] - getCurrentPosition() > 500) {
                    thumbNailGroup.setIndex(selectedIndex);
                    // An empty path captures a freeze frame from a copy of the scene at the offset
                    // inside it. Otherwise the path is passed to uiHandler.
                    if (TextUtils.isEmpty(path)) {
                        showLoading();
                        float st = Utils.intMillisToSeconds(getCurrentPosition() - bounds[0]);
                        generateSceneThumbnail(st, ((Scene) sceneList.get(selectedIndex)).copy());
                        return true;
                    }
                    uiHandler.obtainMessage(25, path).sendToTarget();
                    return true;
                }
                showMessage(getString(R.string.error_freeze_no));
            }
            return false;
        }
        return true;
    }

    @Override
    public void batchImportSubtitles() {
        editMenuHandler.showSubtitleBatchEdit();
    }

    @Override
    public void setEditEnabled(boolean enabled) {
        // As Pad's data listener does: the player is reloaded, fully when enabled is set.
        reload(enabled);
    }

    @Override
    public void setColorPicking(boolean picking) {
        // While a colour is picked from the preview, the preview takes no other touches.
        previewLayout.setEnabled(!picking);
    }

    @Override
    public void refreshSound() {
        editDataHandler.refreshCurrentMode(getCurrentPosition());
    }

    @Override
    public void refreshSound(boolean seek) {
        refreshPreview(false);
        if (seek) {
            seekAndRefresh(getCurrentPosition());
        }
    }

    @Override
    public void setLoopPlay(boolean loop) {
        loopPlay = loop;
    }

    public boolean loopPlay;

    @Override
    public void refreshScene() {
        refreshPreview(false);
    }

    @Override
    public void onFilterRenamed(int id, String name) {
        // The item names are drawn by the timeline views.
        dataGroupView.postInvalidate();
        dataTimeLineView.postInvalidate();
    }

    @Override
    public void saveEffect() {
        DraftManager.getInstance().onSaveDraft(editDataHandler.getDisplayMode());
    }

    @Override
    public void applyAdjust(boolean cancel) {
        if (!cancel) {
            saveEffect();
        }
    }

    @Override
    public int[] getTimeRange() {
        return getCurrentSceneRange();
    }

    @Override
    public void onEffectApplied(int filterId, String name) {
        dataGroupView.postInvalidate();
        dataTimeLineView.postInvalidate();
    }

    @Override
    public void setPreviewEnabled(boolean enabled) {
        // Inverted flag: true hides the drag view and false shows it.
        dragMediaView.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSceneMediaChanged() {
        thumbNailGroup.setSceneList(sceneList);
        thumbNailGroup.refresh();
    }

    @Override
    public void onInterpolationApplied(boolean applied) {
        dismiss2();
        if (applied) {
            dataGroupView.postInvalidate();
        } else {
            thumbNailGroup.refresh();
        }
    }

    @Override
    public LinearLayout getContentLayout() {
        return (LinearLayout) findViewCast(R.id.ll_lock);
    }

    @Override
    public View getMessageLayout() {
        return promptText;
    }

    public static EditActivityHelper getActivityHelper(AbstractEditActivity activity) {
        return activity.editActivityHelper;
    }

    public static EditDataHandler getEditDataHandler(AbstractEditActivity activity) {
        return activity.editDataHandler;
    }

    public static EditExportHandler getEditExportHandler(AbstractEditActivity activity) {
        return activity.exportHandler;
    }

    public static ExportSelect getExportSelect(AbstractEditActivity activity) {
        return activity.exportSelect;
    }

    /**
     * True while the draft is being saved on the way out (saveDraftWithLoading).
     */
    public static boolean isPaused(AbstractEditActivity activity) {
        return activity.isDrafting;
    }

    public static void refreshView(AbstractEditActivity activity) {
        activity.refreshMenuState();
    }

    public static int setSavedPosition(AbstractEditActivity activity, int displayMode) {
        activity.savedDisplayMode = displayMode;
        return displayMode;
    }

    public static void startExampleExport(AbstractEditActivity activity) {
        new ExportHandler(activity).exportTemplate(DraftManager.getInstance().getShortVideoInfoImp(),
                new EditTemplateExportListener(activity));
    }

    public static DataGroupView getDataGroupView(AbstractEditActivity activity) {
        return activity.dataGroupView;
    }

    public static DataTimeLineView getDataTimeLineView(AbstractEditActivity activity) {
        return activity.dataTimeLineView;
    }

    public static EditMenuFragment getEditMenuFragment(AbstractEditActivity activity) {
        return activity.editMenuFragment;
    }

    public static Handler getHandler(AbstractEditActivity activity) {
        return activity.uiHandler;
    }

    public static ThumbNailLineGroup getThumbLineGroup(AbstractEditActivity activity) {
        return activity.thumbNailGroup;
    }

    public static VirtualVideo getVirtualVideo(AbstractEditActivity activity) {
        return activity.virtualVideo;
    }

    public static void refreshDuration(AbstractEditActivity activity) {
        activity.refreshDuration();
    }

    public static void seekToPosition(AbstractEditActivity activity, int position) {
        activity.seekAndRefresh(position);
    }

    public static void setProgressFactor(AbstractEditActivity activity, float proportion) {
        activity.setPreviewAspectRatio(proportion);
    }

    public static void setSpeed(AbstractEditActivity activity, float proportion) {
        activity.updatePreviewRatioAndSize(proportion);
    }

    public static void updateSceneMode(AbstractEditActivity activity, boolean sceneMode) {
        activity.showDragMedia(sceneMode);
    }

    public static void addUndo(AbstractEditActivity activity, String text, int mode) {
        activity.editDataHandler.recordUndoWithMode(text, mode);
    }

    public static void applyAdjustValue(AbstractEditActivity activity, float proportion) {
        activity.setPreviewAspectRatio(proportion);
    }

    public static void applyScene(AbstractEditActivity activity, Scene scene) {
        Utils.applyBackgroundBlur(scene);
    }

    public static boolean canPlay(AbstractEditActivity activity) {
        return activity.isSceneIndexInvalid();
    }

    public static void deleteCurrent(AbstractEditActivity activity) {
        activity.onDeleteClick();
    }

    public static int getCurrentSceneIndex(AbstractEditActivity activity) {
        return activity.selectedIndex;
    }

    public static EditDragHandler getEditDragHandler(AbstractEditActivity activity) {
        return activity.dragHandler;
    }

    public static EditActivityHelper getMediaEditHandler(AbstractEditActivity activity) {
        return activity.editActivityHelper;
    }

    public static CenterlineView getMenuLayout(AbstractEditActivity activity) {
        return activity.centerlineView;
    }

    public static EditMenuHandler getMenuManager(AbstractEditActivity activity) {
        return activity.editMenuHandler;
    }

    public static ImageView getPlayHintImage(AbstractEditActivity activity) {
        return activity.visibleButton;
    }

    public static PreviewFrameLayout getPreviewLayout(AbstractEditActivity activity) {
        return activity.previewLayout;
    }

    public static ActivityResultLauncher getResultLauncher(AbstractEditActivity activity) {
        return activity.activityResultLauncher;
    }

    public static int[] getSceneRange(AbstractEditActivity activity, int index) {
        return activity.getSceneBounds(index);
    }

    public static int getSceneTime(AbstractEditActivity activity, int time) {
        return activity.positionToIndex(time);
    }

    public static ActivityResultLauncher getTextPickerLauncher(AbstractEditActivity activity) {
        return activity.importLauncher;
    }

    public static ThumbHorizontalScrollView getThumbScrollView(AbstractEditActivity activity) {
        return activity.thumbScrollView;
    }

    public static int getTotalDuration(AbstractEditActivity activity) {
        return activity.getTotalDuration();
    }

    public static int getTransitionStartTime(AbstractEditActivity activity) {
        return activity.transitionTime;
    }

    public static int setTransitionStartTime(AbstractEditActivity activity, int time) {
        activity.transitionTime = time;
        return time;
    }

    public static Object getVideoObject(AbstractEditActivity activity, boolean doInfo) {
        return activity.getSelectedData(doInfo);
    }

    public static ImageView getWatermarkView(AbstractEditActivity activity) {
        return activity.collageIcon;
    }

    public static boolean isTransitionActive(AbstractEditActivity activity) {
        return activity.isBindScene();
    }

    public static void notifyEdit(AbstractEditActivity activity, int mode) {
        activity.setSelectMode(mode);
    }

    public static void refreshDragView(AbstractEditActivity activity, boolean show, boolean isPip) {
        activity.showDragMedia(show && !isPip);
    }

    public static void refreshLayoutFlag(AbstractEditActivity activity, boolean enabled) {
        setSeekEnabled(activity, enabled);
    }

    public static void refreshNextState(AbstractEditActivity activity) {
        activity.refreshMenuState();
    }

    public static void refreshPreview(AbstractEditActivity activity) {
        activity.refreshPreview(true);
    }

    public static void resetEdit(AbstractEditActivity activity) {
        activity.splitCurrentData();
    }

    public static void resetMenu(AbstractEditActivity activity) {
        activity.resetEditState();
    }

    public static void resetPlayerView(AbstractEditActivity activity) {
        activity.copyCurrentItem();
    }

    public static void resetSeekbar(AbstractEditActivity activity) {
        activity.applyMenuResult();
    }

    public static void scrollToPosition(AbstractEditActivity activity, int position) {
        activity.scrollToTime(position);
    }

    public static boolean setCompactMode(AbstractEditActivity activity, boolean compact) {
        activity.compactMode = compact;
        return compact;
    }

    public static EditMenuFragment setEditMenuFragment(AbstractEditActivity activity, EditMenuFragment fragment) {
        activity.editMenuFragment = fragment;
        return fragment;
    }

    public static void setEditState(AbstractEditActivity activity, boolean editing) {
        activity.updateEditState(editing);
    }

    public static boolean setNeedReload(AbstractEditActivity activity, boolean needReload) {
        return setNeedRefresh(activity, needReload);
    }

    public static void setSelectMode(AbstractEditActivity activity, boolean show) {
        activity.showDragMedia(show);
    }

    public static void setToolbarVisible(AbstractEditActivity activity, boolean visible) {
        activity.updateToolbarVisibility(visible);
    }

    public static void setViewSize(AbstractEditActivity activity, int height, int mode) {
        activity.updateTimeLineMode(height, mode);
    }

    public static void updateTimelineHeight(AbstractEditActivity activity, int index) {
        activity.selectScene(index);
    }

    public static boolean wasPlaying(AbstractEditActivity activity) {
        return activity.wasPlaying;
    }

    public static int[] getSceneTimeRange(AbstractEditActivity activity, int index) {
        return activity.getSceneBounds(index);
    }

    public static void resetEditState(AbstractEditActivity activity) {
        activity.resetEditState();
    }

    public static View getPlayHintLayout(AbstractEditActivity activity) {
        return activity.hintView;
    }

    public static long setTimestamp(AbstractEditActivity activity, long time) {
        activity.lastSelectTime = time;
        return time;
    }

    public static boolean setTouchLocked(AbstractEditActivity activity, boolean locked) {
        activity.playbackLocked = locked;
        return locked;
    }

    public static int getCurrentIndex(AbstractEditActivity activity) {
        return activity.selectedIndex;
    }

    public static void refreshTimelineAfterScene(AbstractEditActivity activity) {
        activity.selectEditMenu(false);
    }

    public static void setSceneMenuMode(AbstractEditActivity activity, boolean hide) {
        activity.animateSoundPanel(hide);
    }

    public static AudioView getAudioView(AbstractEditActivity activity) {
        return activity.audioView;
    }

    public static void applyTransition(AbstractEditActivity activity, int index) {
        activity.onTransition(index);
    }

    public static String getEndingPath(AbstractEditActivity activity) {
        return activity.endingPath;
    }

    public static void refreshThumbnails(AbstractEditActivity activity) {
        activity.enterCoverEdit();
    }

    public static void setInteractionEnabled(AbstractEditActivity activity, boolean enabled) {
        setSeekEnabled(activity, enabled);
    }

    public static void setDragging(AbstractEditActivity activity, boolean dragging) {
        setScrollHandled(activity, dragging);
    }

    public static void applySeekState(AbstractEditActivity activity, boolean rebuild, int timeMs) {
        activity.loadVideo(rebuild, Utils.intMillisToSeconds(timeMs));
    }

    public static void applySeekState(AbstractEditActivity activity, boolean rebuild, float time) {
        activity.loadVideo(rebuild, time);
    }

    public static void updatePreviewLayout(AbstractEditActivity activity) {
        activity.thumbNailGroup.refreshView();
    }

    public static boolean updateMenuVisibility(AbstractEditActivity activity, boolean shown) {
        activity.isMenuShown = shown;
        return shown;
    }
    // Player state kept by the preview's player listener (EditPlayerListener).
    public boolean resumePending;
    public boolean playErrorState;
    public boolean syncRequired;
    public int pendingResumeTime;

    /** Seeks to the position kept for a resume and clears it. */
    public static void applyPendingResume(AbstractEditActivity activity) {
        activity.seekTo(activity.pendingResumeTime);
        activity.pendingResumeTime = 0;
    }

    public static void callOnTimeChanged(AbstractEditActivity activity, int time) {
        activity.onTimeChanged(time);
    }

    public static void callRefreshFace(AbstractEditActivity activity) {
        activity.refreshFace(false);
    }
}
