package com.pelvovik.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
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
import com.pelvovik.handler.edit.EditExportHandler;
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
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.WatermarkManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExportSelect;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.dialog.ScreenRecordingDialog;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.magnifier.FloatSegmentView;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.EditThreadPoolUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.ThumbNailPIPDownUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.pelvovik.utils.helper.EndingHelper;
import com.pelvovik.vm.EditActivityViewModel;
import com.pelvovik.vm.PlayerViewModel;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VideoConfig;
import java.util.List;

/**
 * Base screen of the multitrack editor. It holds the player, the timeline views and the edit state
 * shared by the subclasses. Times kept in fields are in milliseconds; the player and the media
 * objects use seconds.
 */
public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, IEditListener, IThemeListener, ILoading,
        ITrackerListener, VideoExportListener, IVideoSpeed, ILevelListener, IShotFrame, FilterKFCallback, ISelect, IGlobalCallback {

    public View contentView;
    public EditActivityHelper editHelper;
    public BaseVirtual.Size previewSize;
    public ImageView playButton;
    public TextView progressText;
    public CenterlineView centerlineView;
    public EditActivityViewModel editViewModel;
    public ThumbHorizontalScrollView thumbScrollView;
    public TemplateInfo templateInfo;
    public PlayerViewModel playerViewModel;
    public ImageView toastView;
    public boolean autoProportion;
    public ThumbNailLineGroup thumbNailGroup;
    public ViewGroup containerView;
    public AudioView audioView;
    public DataTimeLineView dataTimeLineView;
    public DataGroupView dataGroupView;
    public ActivityResultLauncher activityResultLauncher;
    public LinearLayout bottomLayout;
    public EditMenuHandler editMenuHandler;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler editDataHandler;
    public ImageView imageView;
    public ScreenRecordingDialog exportDialog;
    public EditDragHandler dragHandler;
    public EditExportHandler exportHandler;
    public WordMeasureImmediatelyHandler wordMeasureHandler;
    public EditDragMediaView dragMediaView;
    public ExportParam exportParam;
    public TextView exportButton;
    public TextView exportTemplateButton;
    public Transition transition;
    public TextView timeText;
    public ExtSeekBar2 seekBar;
    public long lastSelectTime;
    public ImageView iconView;
    public ImageView lockButton;
    public ImageView resetButton;
    public FloatSegmentView floatSegmentView;
    public RelativeLayout fullScreenLayout;
    public TextView promptText;
    public RelativeLayout noviceLayout;
    public PreviewFrameLayout previewLayout;
    public String endingPath;
    public VirtualVideoView videoView;
    public ActivityResultLauncher importLauncher;
    public VirtualVideo virtualVideo;
    public EditMenuView proportionMenuView;
    public final int requestAdd;
    public final int requestEditText;
    public final int requestCutting;
    public final int requestCutPicture;
    public final int requestReplacement;
    public final int requestEditWatermark;
    public boolean isLocked;
    public UIConfiguration uiConfig;
    public ExportConfiguration exportConfig;
    public int totalDuration;
    public List sceneList;
    public int transitionIndex;
    public boolean showSeekBar;
    public boolean fullScreenMode;
    public boolean isPlayingTimeline;
    public boolean booksMode;
    public boolean pendingSeek;
    public int previousMenu;
    public boolean isFreezeApplied;
    public ExportSelect exportSelect;
    public boolean isExampleExport;
    public boolean isExampleImport;
    public int currentTime;
    public boolean transitionEnabled;
    public int transitionTime;
    public final BroadcastReceiver receiver;
    public boolean hasMusicAnalysis;
    public int seekPosition;
    public boolean isDrafting;
    public Handler uiHandler;
    public boolean isRestored;
    public int paymentRequestCode;
    public ActivityResultLauncher pickerLauncher;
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
            int duration = Utils.s2ms(videoView.getDuration());
            // A zero duration is ignored, as is a value that has not changed, so listeners only
            // hear about real changes.
            if (duration != 0 && duration != totalDuration) {
                totalDuration = duration;
                editDataHandler.setDuration(duration);
                onDurationChanged(totalDuration);
                // The current position is clamped so the text never shows a time past the total,
                // for example 0:12/0:10 after the video has been shortened.
                String text = formatTime(Math.max(0, Math.min(getCurrentPosition(), totalDuration))) + "/" + formatTime(totalDuration);
                progressText.setText(text);
                CollageInfo info = editDataHandler.getWatermark();
                if (info != null && Math.abs(info.getMediaObject().getDuration() - duration) > 0.01F) {
                    // Refits the watermark so it spans the whole new length, converted from
                    // milliseconds to seconds.
                    info.fixMediaLine(0.0F, Utils.ms2s(duration));
                    DataManager.updateWatermark(virtualVideo, info);
                }
            }
        }
    }

    private void init() {
        showLoading();
        AppConfiguration.setInEditor(true);
        initConfig();
        contentView = findView(android.R.id.content);
        previewSize = new BaseVirtual.Size(0, 0);
        endingPath = new EndingHelper(this).getEndingPath();
        ThumbNailCache.getInstance().init(PathUtils.getThumbPath());
        ThumbNailPIPDownUtils.getInstance().init(this);
        EditThreadPoolUtils.getInstance().start();
        DraftManager.getInstance().setListener(new DraftListener(this));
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
            ShortVideoInfoImp imp = activity.getShortVideoInfo();
            List list = activity.sceneList;
            // A null or empty scene list shows a toast and closes the editor instead of building
            // it.
            if (list != null && !list.isEmpty()) {
                boolean fitProportion = false;
                if (imp != null) {
                    imp.setExtDraftType(0);
                }
                activity.editViewModel.setEditType(imp == null ? 0 : 1);
                int duration = imp != null ? Utils.s2ms(imp.getDuration()) : activity.getTotalDuration();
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
                activity.editViewModel.init(intent, activity.editDataHandler, () -> {
                    activity.refreshPreviewSize();
                    return activity.previewSize;
                }, activity.editHelper, activity.getResources());
                DraftManager.getInstance().setShortInfo(imp);
                if (activity.transitionEnabled) {
                    activity.transition = activity.editHelper.getEndingTransition(activity);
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
                        activity.editHelper.loadThumbnail((MediaObject) scene.getAllMedia().get(0), 0, null);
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
                                activity.editDataHandler.setEnding(object);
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
                    activity.reload();
                    AnalyzerManager.getInstance().init(activity);
                    activity.setProgressTime(0);
                    // Restoring a backup replaces the plain reload from position 0.
                    if (imp != null && imp.isBackupRecover()) {
                        activity.restoreBackup();
                    } else {
                        activity.reloadVideo(false, 0.0F);
                    }
                    activity.cancelLoading();
                });
                return;
            }
            activity.onToast(com.pelvovik.R.string.no_media);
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
        findView(com.pelvovik.R.id.ivNovice).setOnClickListener(this);
        noviceLayout = (RelativeLayout) findView(com.pelvovik.R.id.rlNovice);
        playButton = (ImageView) findView(com.pelvovik.R.id.btn_play);
        progressText = (TextView) findView(com.pelvovik.R.id.tv_progress);
        lockButton = (ImageView) findView(com.pelvovik.R.id.btn_lock);
        resetButton = (ImageView) findView(com.pelvovik.R.id.btn_reset);
        toastView = (ImageView) findView(com.pelvovik.R.id.cvToast);
        exportButton = (TextView) findView(com.pelvovik.R.id.btnExport);
        exportTemplateButton = (TextView) findView(com.pelvovik.R.id.btn_export_template);
        proportionMenuView = (EditMenuView) findView(com.pelvovik.R.id.rb_proportion);
        fullScreenLayout = (RelativeLayout) findView(com.pelvovik.R.id.rl_fu_screen);
        promptText = (TextView) findView(com.pelvovik.R.id.tv_prompt);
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
            previousMenu = editDataHandler.getCurrentMenu();
            editDataHandler.setCurrentMenu(11);
            // The preview time is 500 ms before the end of the selected scene.
            transitionTime = getSceneTimeRange(index)[1] - 500;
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
            videoView.seekTo(Utils.ms2s(position));
        }
        // The pending flag is cleared even when no player exists, so a requested seek is never
        // retried.
        pendingSeek = false;
    }
}
