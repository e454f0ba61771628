package com.pelvovik.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvovik.adapter.MediaListAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.fragment.PadAlbumFragment;
import com.pelvovik.fragment.PadCollageFragment;
import com.pelvovik.fragment.cover.PadCoverFragment;
import com.pelvovik.fragment.edit.CropFragment;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditExportHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.IMediaSelector;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.IStateCallBack;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.OnCollageListener;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.listener.pad.Callback;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.ui.BackgroundView;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.DragLibraryView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.face.FaceView;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import java.util.ArrayList;
import java.util.List;

/**
 * Tablet edit screen.
 */
public class PadEditActivity extends BaseActivity implements View.OnClickListener, IEditListener, IMediaSelector,
        IStateCallBack, MediaListAdapter.IAdapterListener, ILoading, Callback, ITrackerListener, VideoExportListener,
        IVideoSpeed, ILevelListener, ISelect, IGlobalCallback {

    /**
     * Export modes. A new activity starts in DEFAULT_EXPORT.
     */
    public enum ExportSelect {
        DEFAULT_EXPORT,
        TEMPLATE_EXPORT,
        EXAMPLE_EXPORT,
        EDIT_COVER,
        EXPORT_GIF
    }
    public LinearLayout toolbarLayout;
    public RelativeLayout previewLayout;
    public PreviewFrameLayout previewFrame;
    public PadCollageFragment collageFragment;
    public VirtualVideoView videoView;
    public long lastClickTime;
    public int collageIndex;
    public VirtualVideo virtualVideo;
    public int currentIndex;
    public ImageView zoomOutButton;
    public CropFragment cropFragment;
    public ImageView zoomInButton;
    public ViewStub cropStub;
    public View maskView;
    public RelativeLayout coverLayout;
    public PadCoverFragment coverFragment;
    public BackgroundView backgroundView;
    public RelativeLayout fullScreenBar;
    public BaseVirtual.Size previewSize;
    public TextView sizeText;
    public int previewWidth;
    public ImageView coverImage;
    public String templatePath;
    public int previewHeight;
    public TextView durationText;
    public ImageView playButton;
    public LinearLayout bottomLayout;
    public ImageView fullScreenButton;
    public HorizontalEditMenuView subMenuView;
    public LinearLayout sizeLayout;
    public ImageView lockButton;
    public CenterlineView centerlineView;
    public ThumbHorizontalScrollView thumbScrollView;
    public LinearLayout trackLayout;
    public TimelineView timelineView;
    public EditActivityHelper editHelper;
    public ThumbNailLineGroup thumbNailGroup;
    public AudioView audioView;
    public DataTimeLineView dataTimeLineView;
    public DataGroupView dataGroupView;
    public LinearLayout keyframeLayout;
    public TemplateInfo templateInfo;
    public LinearLayout pipLayout;
    public EditMenuHandler editMenuHandler;
    public EditMenuFragment editMenuFragment;
    public LoadingDialog loadingDialog;
    public EditDataHandler dataHandler;
    public EditKeyframeHandler keyframeHandler;
    public ImageView collageButton;
    public EditDragHandler dragHandler;
    public EditExportHandler exportHandler;
    public FrameLayout fragmentContainer;
    public EditDragMediaView dragMediaView;
    public DragBorderLineView dragBorderLineView;
    public TextView saveText;
    public EffectInfo selectedEffect;
    public TextView exportText;
    public ActivityResultLauncher albumLauncher;
    public TextView timeText;
    public RelativeLayout menuLayout;
    public HorizontalEditMenuView mediaMenuView;
    public LinearLayout undoLayout;
    public boolean isFaceShowing;
    public HorizontalEditMenuView audioMenuView;
    public LinearLayout timeLayout;
    public PadAlbumFragment albumFragment;
    public HorizontalEditMenuView textMenuView;
    public ImageView muteButton;
    public DragLibraryView dragLibraryView;
    public HorizontalEditMenuView effectMenuView;
    public RelativeLayout noviceLayout;
    public HorizontalEditMenuView stickerMenuView;
    public NoviceTutorialFragment noviceFragment;
    public EditDragView dragView;
    public ImageView addButton;
    public FaceView faceView;
    public ImageView undoButton;
    public ImageView fullScreenPlayButton;
    public ImageView redoButton;
    public TextView fullScreenTimeText;
    public ImageView deleteButton;
    public TextView fullScreenDurationText;
    public LinearLayout playControlLayout;
    public ExtSeekBar2 fullScreenSeekBar;
    /**
     * Always true for this class, because the constructor is the only place that assigns it.
     */
    public final boolean isPad;
    public final ArrayList tempList;
    public final int msgProgress;
    public final int msgPrepared;
    public final int msgHideBar;
    public final int msgRefresh;
    public final int msgSeek;
    public final int msgExport;
    public final int msgCover;
    public final int msgCollage;
    public final int msgCrop;
    public UIConfiguration uiConfig;
    public ExportConfiguration exportConfig;
    public String draftPath;
    public int duration;
    public int currentPosition;
    public float aspectRatio;
    public List sceneList;
    public int selectedIndex;
    public boolean isFullScreen;
    public String exportPath;
    public boolean dataChanged;
    public boolean isSaved;
    public boolean isTemplate;
    public boolean isExporting;
    public boolean isCollage;
    public boolean isRecording;
    public boolean isDragging;
    public int editMode;
    public boolean firstResume;
    public ExportSelect exportSelect;
    public boolean isSeeking;
    public boolean isEditCover;
    public boolean isExportGif;
    public int exportType;
    public boolean isInitialized;
    public final BroadcastReceiver exportReceiver;
    public float lastScale;
    public int lastPosition;
    public boolean isCropping;
    public int playStart;
    public int playEnd;
    public boolean isAlbumShowing;
    public Handler handler;
    public SparseArray selectedMap;
    public boolean isDragLibrary;
    public boolean isPipEditing;
    public boolean isKeyframeMode;
    public boolean isMenuShowing;
    public boolean isSizeChanged;
    public boolean isCropShowing;
    public boolean isCoverShowing;
    public boolean isBackgroundShowing;
    public boolean isCollageEdited;
    public OnCollageListener collageListener;

    public PadEditActivity() {
        isPad = true;
        tempList = new ArrayList<>();
        // Handler message codes. The full-screen controls post the literal 26, so that code and
        // msgHideBar must stay equal. Code 30 is not used here.
        msgProgress = 24;
        msgPrepared = 25;
        msgHideBar = 26;
        msgRefresh = 27;
        msgSeek = 28;
        msgExport = 29;
        msgCover = 31;
        msgCollage = 32;
        msgCrop = 33;
        uiConfig = null;
        exportConfig = null;
        draftPath = null;
        duration = 0;
        currentPosition = 0;
        aspectRatio = 0.0F;
        sceneList = new ArrayList<>();
        // -1 means no item is selected.
        selectedIndex = -1;
        isFullScreen = false;
        exportPath = null;
        dataChanged = false;
        isSaved = false;
        isTemplate = false;
        isExporting = false;
        isCollage = false;
        isRecording = false;
        isDragging = false;
        editMode = 0;
        firstResume = true;
        exportSelect = ExportSelect.DEFAULT_EXPORT;
        isSeeking = false;
        isEditCover = false;
        isExportGif = false;
        exportType = 0;
        isInitialized = false;
        // Listens for the local "msg_export" broadcast and starts one export for each
        // registration.
        exportReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "msg_export")) {
                    boolean z = true;
                    // If the extra is missing, the watermark request defaults to on and the config
                    // request defaults to off.
                    boolean booleanExtra = intent.getBooleanExtra("msg_export_watermark", true);
                    boolean booleanExtra1 = intent.getBooleanExtra("msg_export_config", false);
                    // The receiver unregisters itself before exporting. A second broadcast is
                    // ignored unless the receiver is registered again.
                    LocalBroadcastManager.getInstance(PadEditActivity.this)
                            .unregisterReceiver(PadEditActivity.getExportReceiver(PadEditActivity.this));
                    VideoConfig config;
                    // When the sender asks for it, the export handler's configured video settings
                    // are used. Otherwise settings are built from the SDK export configuration:
                    // its minimum side with this screen's aspect ratio, plus its bit rate and
                    // frame rate.
                    if (booleanExtra1) {
                        config = PadEditActivity.getExportHandler(PadEditActivity.this).getVideoConfig();
                    } else {
                        config = new VideoConfig();
                        ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
                        config.setAspectRatio(exportConfig.getVideoMinSide(), PadEditActivity.getAspectRatio(PadEditActivity.this));
                        config.setVideoEncodingBitRate(exportConfig.getVideoBitRateBps());
                        config.setVideoFrameRate(exportConfig.getVideoFrameRate());
                        config.setBackgroundColor(-16776961);
                    }
                    PadEditActivity activity = PadEditActivity.this;
                    // Same as passing (booleanExtra && isWatermark()). The watermark is applied
                    // only when both the broadcast and the export configuration allow it.
                    PadEditActivity.callExport(activity,
                            !booleanExtra || !PadEditActivity.getExportConfig(activity).isWatermark() ? false : z, config, false);
                }
            }
        };
        lastScale = 0.0F;
        lastPosition = 0;
        isCropping = false;
        playStart = 0;
        playEnd = 0;
        isAlbumShowing = false;
        PadEditActivity activity = this;
        // The callback returns false, so after onHandleMessage the Handler's own handleMessage
        // still runs. The Handler uses the looper of the thread that constructs the activity.
        handler = new Handler(message -> {
            activity.onHandleMessage(message);
            return false;
        });
        selectedMap = new SparseArray<>();
        isDragLibrary = false;
        isPipEditing = false;
        isKeyframeMode = false;
        isMenuShowing = false;
        isSizeChanged = false;
        isCropShowing = false;
        isCoverShowing = false;
        isBackgroundShowing = false;
        isCollageEdited = false;
        // The show callbacks make the collage layout visible and open the current scene in it.
        // They differ only in the replace-mode flag passed to the collage fragment.
        collageListener = new OnCollageListener() {
            @Override
            public void onShowCollage() {
                PadEditActivity.getCollageLayout(PadEditActivity.this).setVisibility(0);
                PadEditActivity activity = PadEditActivity.this;
                PadEditActivity.callEditSceneFromCollage(activity, activity.getCurrentScene());
                PadEditActivity.getCollageFragment(PadEditActivity.this).setReplaceMode(false);
            }

            @Override
            public void onHideCollage() {
                // The layout is hidden only when it is currently VISIBLE (0). Otherwise this does
                // nothing.
                if (PadEditActivity.getCollageLayout(PadEditActivity.this).getVisibility() == 0) {
                    PadEditActivity.getCollageLayout(PadEditActivity.this).setVisibility(8);
                }
            }

            @Override
            public void onShowCollageReplace() {
                PadEditActivity.getCollageLayout(PadEditActivity.this).setVisibility(0);
                PadEditActivity activity = PadEditActivity.this;
                PadEditActivity.callEditSceneFromCollage(activity, activity.getCurrentScene());
                PadEditActivity.getCollageFragment(PadEditActivity.this).setReplaceMode(true);
            }
        };
    }

    /**
     * Static accessors give the anonymous classes and lambdas access to fields. The setters return
     * the value they assign.
     */
    public static PadCoverFragment getCoverFragment(PadEditActivity activity) {
        return activity.coverFragment;
    }

    public static int[] callGetSceneTimeRange(PadEditActivity activity, int i) {
        return activity.getSceneTimeRange(i);
    }

    public static boolean setCollageEdited(PadEditActivity activity, boolean z) {
        activity.isCollageEdited = z;
        return z;
    }

    private void seekToPosition(int i) {
        // The position is clamped to 0..duration before it moves the progress display and the
        // timeline.
        int max = Math.max(0, Math.min(i, duration));
        updateProgress(max);
        // While the user drags the timeline, it is not scrolled back to the playback position.
        if (!isDragging) {
            ThumbHorizontalScrollView view = thumbScrollView;
            view.appScrollTo(view.getScrollX(max), false);
            if (isFullScreen) {
                ProgressBar fullScreenSeekBar = this.fullScreenSeekBar;
                // Maps milliseconds onto the seek bar's scale. For example, 3000 of 12000 ms on a
                // bar with max 100 gives 25. The unclamped value is used here.
                fullScreenSeekBar.setProgress((int) (i * 1.0F / duration * fullScreenSeekBar.getMax()));
            }
        }
    }

    public static PadCoverFragment setCoverFragment(PadEditActivity activity, PadCoverFragment fragment) {
        activity.coverFragment = fragment;
        return fragment;
    }

    public static int getDuration(PadEditActivity activity) {
        return activity.duration;
    }

    public static int getPreviewWidth(PadEditActivity activity) {
        return activity.previewWidth;
    }

    /**
     * Pauses and moves the playhead, never past the end of the last scene.
     */
    private void pauseAndSeek(boolean z, int i) {
        onVideoPause();
        updateEditState(!z, false);
        // never seek past the end of the last scene
        int i1 = getSceneTimeRange(sceneList.size() - 1)[1];
        seekTo(i > i1 ? i1 : i);
    }

    public static RelativeLayout getCoverLayout(PadEditActivity activity) {
        return activity.coverLayout;
    }

    public static int setDuration(PadEditActivity activity, int i) {
        activity.duration = i;
        return i;
    }

    public static int setPreviewWidth(PadEditActivity activity, int i) {
        activity.previewWidth = i;
        return i;
    }

    private void initFullScreenControls() {
        PadEditActivity activity = this;
        fullScreenPlayButton.setOnClickListener(view -> {
            activity.togglePlay();
            // removeMessages first, so only one delayed hide is pending and the 5000 ms timer
            // restarts instead of stacking.
            if (activity.isPlaying()) {
                // hide the full screen bar again after a while
                activity.handler.removeMessages(26);
                activity.handler.sendEmptyMessageDelayed(26, 5000L);
            }
        });
        findView(com.pelvovik.R.id.btn_full).setOnClickListener(view -> {
            activity.toggleFullScreen();
            // Entering or leaving full screen cancels any pending auto-hide of the bar.
            activity.handler.removeMessages(26);
        });
        fullScreenSeekBar.setHidePrompt();
        fullScreenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers whether playback was running when the drag started, so it resumes
            // afterwards.
            public boolean wasPlaying = false;

            @Override
            public void onProgressChanged(SeekBar bar, int i, boolean z) {
                // Only user drags seek. setProgress from seekToPosition reports fromUser false,
                // which avoids a seek loop. For example, progress 50 of max 100 with a 12000 ms
                // duration seeks to 6000 ms.
                if (z) {
                    PadEditActivity activity = PadEditActivity.this;
                    PadEditActivity.callSeekTo(activity,
                            (int) (i * 1.0F / PadEditActivity.getFullScreenSeekBar(activity).getMax()
                            * PadEditActivity.getDuration(PadEditActivity.this)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                wasPlaying = PadEditActivity.this.isPlaying();
                PadEditActivity.this.onVideoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Playback resumes only if it was running when the drag began. The auto-hide is
                // then re-armed for 5000 ms.
                if (wasPlaying) {
                    PadEditActivity.this.startPlay();
                }
                if (PadEditActivity.this.isPlaying()) {
                    PadEditActivity.getHandler(PadEditActivity.this).removeMessages(26);
                    PadEditActivity.getHandler(PadEditActivity.this).sendEmptyMessageDelayed(26, 5000L);
                }
            }
        });
        findView(com.pelvovik.R.id.ll_full_screen).setOnClickListener(view -> {
            // Tapping the full-screen area hides a visible bar only while playing, and a paused
            // bar stays visible. A hidden bar is shown, and the auto-hide is scheduled if playing.
            if (activity.fullScreenBar.getVisibility() == 0) {
                if (activity.isPlaying()) {
                    activity.fullScreenBar.setVisibility(8);
                    return;
                }
            } else {
                activity.fullScreenBar.setVisibility(0);
                if (activity.isPlaying()) {
                    activity.handler.removeMessages(26);
                    activity.handler.sendEmptyMessageDelayed(26, 5000L);
                }
            }
        });
    }

    private void onAlbumResult(int i, Intent intent) {
        // -1 is Activity.RESULT_OK. A cancelled result, a missing intent or an empty list does
        // nothing.
        if (i == -1 && intent != null) {
            ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("album_result");
            if (stringArrayListExtra != null && stringArrayListExtra.size() > 0) {
                MediaObject object;
                try {
                    // Only the first returned path is used. If MediaObject rejects the path,
                    // onAlbumMediaSelected receives null.
                    object = new MediaObject(stringArrayListExtra.get(0));
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                    object = null;
                }
                onAlbumMediaSelected(object);
            }
        }
    }

    public static void callUpdateCover(PadEditActivity activity) {
        activity.updateCover();
    }

    public static void callEditScene(PadEditActivity activity, Scene scene) {
        activity.editScene(scene);
    }

    public static int getPreviewHeight(PadEditActivity activity) {
        return activity.previewHeight;
    }

    private void initListeners() {
        dataGroupView.setKeyFrame(com.pelvovik.R.drawable.pad_ic_keyframe_add, com.pelvovik.R.drawable.pad_ic_keyframe_delete);
        keyframeLayout.setVisibility(8);
        // The export receiver reads this handler when the broadcast asks for the configured video
        // settings.
        exportHandler = new EditExportHandler(this, getSupportFragmentManager(), findView(com.pelvovik.R.id.ll_root), true);
        // The size button is shown only when the export configuration enables the export dialog.
        findView(com.pelvovik.R.id.btn_size).setVisibility(exportConfig.isExportDialog() ? 0 : 8);
        saveText.setOnClickListener(this);
        exportText.setOnClickListener(this);
        findView(com.pelvovik.R.id.btnFullScreen).setOnClickListener(this);
        findView(com.pelvovik.R.id.btn_fast_start).setOnClickListener(this);
        findView(com.pelvovik.R.id.btn_fast_end).setOnClickListener(this);
        mediaMenuView.setOnClickListener(this);
        audioMenuView.setOnClickListener(this);
        textMenuView.setOnClickListener(this);
        effectMenuView.setOnClickListener(this);
        stickerMenuView.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
    }

    public static void callOnCoverChanged(PadEditActivity activity, int i, float f, MediaCoverInfo info) {
        activity.onCoverChanged(i, f, info);
    }

    public static void callReplaceMedia(PadEditActivity activity, MediaObject object, int i, ExtPicInfo info) {
        activity.replaceMedia(object, i, info);
    }

    public static int setPreviewHeight(PadEditActivity activity, int i) {
        activity.previewHeight = i;
        return i;
    }

    private void initHandlers() {
        (dataHandler = new EditDataHandler(this, findView(com.pelvovik.R.id.btn_undo), findView(com.pelvovik.R.id.btn_reduction)))
                .setListener(new PadEditActivity$3(this));
        editMenuHandler.init(null, dataHandler, new PadEditActivity$4(this), collageListener);
        ((EditDragMediaView) findView(com.pelvovik.R.id.drag_pip)).setDrawButton(false);
        keyframeHandler = new EditKeyframeHandler(this);
        dragHandler = new EditDragHandler(this, this, findView(com.pelvovik.R.id.ll_input), false);
    }

    private void onDataChanged(int i) {
        dataHandler.onDataChanged(i);
    }

    public static EditActivityHelper getEditHelper(PadEditActivity activity) {
        return activity.editHelper;
    }

    public static int getPlayEnd(PadEditActivity activity) {
        return activity.playEnd;
    }

    private void saveStep(String s, int i) {
        dataHandler.saveStep(s, i);
    }

    public static String getExportPath(PadEditActivity activity) {
        return activity.exportPath;
    }

    public static int setPlayEnd(PadEditActivity activity, int playEnd) {
        activity.playEnd = playEnd;
        return playEnd;
    }

    private void showNoviceTutorial() {
        // The tutorial fragment is created once. Closing it hides its layout and removes the
        // fragment.
        if (noviceFragment == null) {
            PadEditActivity activity = this;
            (noviceFragment = NoviceTutorialFragment.newInstance()).setOnCloseListener(() -> {
                activity.noviceLayout.setVisibility(8);
                activity.getSupportFragmentManager().beginTransaction().remove(activity.noviceFragment).commitAllowingStateLoss();
            });
        }
        // remove before add, so showing the tutorial again does not attach the same fragment
        // twice. commitAllowingStateLoss lets this run even after state has been saved.
        getSupportFragmentManager().beginTransaction().remove(noviceFragment).add(com.pelvovik.R.id.rlNovice, noviceFragment).show(noviceFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Pauses if playing. Otherwise starts playback and updates the play state.
     */
    private void togglePlay() {
        if (isPlaying()) {
            onVideoPause();
            return;
        }
        startPlay();
        updatePlayState(false);
    }

    public static String setExportPath(PadEditActivity activity, String s) {
        activity.exportPath = s;
        return s;
    }

    public static List getSceneList(PadEditActivity activity) {
        return activity.sceneList;
    }

    private ShortVideoInfoImp initTemplate(TemplateInfo info) {
        exportConfig = SdkEntry.getSdkService().getExportConfig();
        uiConfig = SdkEntry.getSdkService().getUIConfig();
        // Float division of the template size. For example, 1080 by 1920 gives 0.5625. A zero
        // height produces Infinity, not an exception.
        aspectRatio = info.getWidth() * 1.0F / info.getHeight();
        duration = Utils.s2ms(info.getDuration());
        ShortVideoInfoImp shortInfoImp = info.getShortInfoImp();
        shortInfoImp.setTemplate(true);
        shortInfoImp.setBackupRecover(true);
        // Scenes are appended, not replaced. Calling this twice duplicates the template's scenes
        // in sceneList.
        sceneList.addAll(shortInfoImp.getSceneList());
        // The data handler and DraftManager share the same ShortVideoInfoImp, marked as a template
        // with backup recovery enabled.
        dataHandler.setShortInfo(shortInfoImp);
        dataHandler.setDuration(Utils.s2ms(info.getDuration()));
        dataHandler.setAspectRatio(aspectRatio);
        dataHandler.setDuration(duration);
        DraftManager.getInstance().setShortInfo(shortInfoImp);
        // moveToDraft runs before restoreData on the same info object. Keep this order when
        // changing it.
        shortInfoImp.moveToDraft(this);
        shortInfoImp.restoreData(this);
        return shortInfoImp;
    }

    public static LinearLayout getKeyframeLayout(PadEditActivity activity) {
        return activity.keyframeLayout;
    }

    public static ThumbHorizontalScrollView getThumbScrollView(PadEditActivity activity) {
        return activity.thumbScrollView;
    }
}
