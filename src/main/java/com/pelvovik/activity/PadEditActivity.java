/*
 * Runs the tablet video editor. The project is an ordered list of scenes in sceneList, plus
 * overlay items (captions, stickers, pictures-in-picture, mosaics, music, effects) held by
 * EditDataHandler. Everything plays through a VirtualVideo built into a VirtualVideoView, and a
 * scrolling thumbnail timeline follows the play position. onCreate registers the morph-import
 * launcher and the menu handler; once permissions are granted, init wires the views, handlers and
 * player, and applyFirstMedia loads the project on the draft executor before finishing setup on
 * the UI thread. Most edits record an undo step, change scenes or items, rebuild the preview with
 * reload, then report through setDataPosition.
 */
package com.pelvovik.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Parcelable;
import android.app.Dialog;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import java.io.IOException;
import com.pelvovik.mvp.model.AnimationModel;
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
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import com.pelvovik.R;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.utils.EditValueUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import android.app.Activity;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.handler.ReverseHandler;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.utils.helper.EditHelper;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.AspectRatioFitMode;
import java.io.File;
import android.graphics.Bitmap;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.utils.face.FaceHandler;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.Trailer;
import com.alvaza.models.caption.CaptionLiteObject;
import android.graphics.PointF;
import android.graphics.Rect;
import android.widget.Toast;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.handler.MediaAnimHandler;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.mvp.model.ProportionFragmentModel;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;
import android.view.ViewGroup;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.EditThreadPoolUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.ThumbNailPIPDownUtils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.pelvovik.utils.helper.EndingHelper;
import com.alvaza.models.AnimationGroup;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ImageItem;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.RestoreShortVideoHelper;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.helper.PipHelper;
import com.pelvovik.utils.helper.ReplaceHelper;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.dalrivio.helper.UriUtils;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import com.pelvovik.model.GraffitiInfo;
import com.alvaza.exception.InvalidStateException;
import com.pelvovik.model.SrcMedia;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.pelvovik.ui.TrackView;
import com.pelvovik.utils.helper.FastFrameInterpolationHelper;
import com.pelvovik.utils.helper.VideoObHelper;
import com.alvaza.models.Transition;
import java.util.Objects;
import java.util.Arrays;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.manager.MorphManager;
import com.pelvovik.model.MorphInfo;
import com.pelvovik.ui.ShotFrameShapeView;
import com.pelvovik.utils.ResultHelper;
import com.pelvovik.utils.ThumbNailDownUtils;
import com.pelvovik.utils.pop.PopLockHelperPad;
import com.alvaza.AlvaZa;
import com.pelvovik.contracts.SAFRequst;
import com.pelvovik.fragment.cover.CoverCallback;
import com.pelvovik.utils.GlideCacheUtil;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Tablet edit screen.
 */
public class PadEditActivity extends BaseActivity implements View.OnClickListener, IEditListener, IMediaSelector,
        IStateCallBack, MediaListAdapter.IAdapterListener, ILoading, Callback, ITrackerListener, VideoExportListener,
        IVideoSpeed, ILevelListener, ISelect, IGlobalCallback {

    /**
     * Which follow-up a draft save was started for. onClick sets TEMPLATE_EXPORT or EXAMPLE_EXPORT
     * just before asking the draft manager to save, and saveCoverDraft sets EDIT_COVER before a
     * forced save. DEFAULT_EXPORT is the value the constructor starts with and the one onClick
     * sets for a normal video export. Other classes read and change the current value through
     * getExportSelect and setExportSelect.
     */
    public enum ExportSelect {
        DEFAULT_EXPORT,
        TEMPLATE_EXPORT,
        EXAMPLE_EXPORT,
        EDIT_COVER,
        EXPORT_GIF
    }
    public LinearLayout toolbarLayout;
    public LinearLayout previewLayout;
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
    public LinearLayout menuLayout;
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
    /**
     * Project length in ms as stored by applyTemplate and the static setDuration. seekToPosition
     * clamps against this field, while seekTo, setPlayPosition and the time texts use
     * totalDuration, which comes from the player.
     */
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
    /**
     * Holds 0 after initViewListeners and resetToTimeline; setPendingPosition (called from
     * onMaxTime) stores a time value in it.
     */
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

    /**
     * Sets the starting values of the fields and builds the three callback objects the activity
     * owns: the export broadcast receiver, the UI Handler and the collage listener. View fields
     * stay null here; initViews fills them once permissions are granted and init runs. The fields
     * declared further down the class that are not assigned here keep Java's defaults (0, false,
     * null) until the init methods set them.
     */
    public PadEditActivity() {
        isPad = true;
        tempList = new ArrayList<>();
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
        // Answers the single export broadcast that onClick subscribes it to when the export
        // configuration asks for a custom export guide. It unregisters itself before anything
        // else, so a second broadcast is heard only after a new registration. The video config
        // comes from the export handler when msg_export_config is true; otherwise it is rebuilt
        // from the SDK export settings and the project's current aspectRatio.
        exportReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "msg_export")) {
                    // A broadcast that carries neither extra asks for a watermark and for the
                    // config built from the SDK export settings.
                    boolean watermarkRequested = intent.getBooleanExtra("msg_export_watermark", true);
                    boolean useHandlerConfig = intent.getBooleanExtra("msg_export_config", false);
                    LocalBroadcastManager.getInstance(PadEditActivity.this)
                            .unregisterReceiver(PadEditActivity.this.exportReceiver);
                    VideoConfig config;
                    if (useHandlerConfig) {
                        config = PadEditActivity.getExportHandler(PadEditActivity.this).createVideoConfig();
                    } else {
                        config = new VideoConfig();
                        ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
                        // setAspectRatio receives the configured minimum side together with the
                        // project's width-over-height ratio; bit rate and frame rate are copied
                        // from the same settings.
                        config.setAspectRatio(exportConfig.getVideoMinSide(), PadEditActivity.this.aspectRatio);
                        config.setVideoEncodingBitRate(exportConfig.getVideoBitRateBps());
                        config.setVideoFrameRate(exportConfig.getVideoFrameRate());
                        config.setBackgroundColor(Color.BLUE);
                    }
                    PadEditActivity activity = PadEditActivity.this;
                    // The watermark is applied only when both the broadcast and the export
                    // configuration allow it.
                    PadEditActivity.callExport(activity,
                            watermarkRequested && PadEditActivity.getExportConfig(activity).isWatermark(), config, false);
                }
            }
        };
        // receiver and exportReceiver are the same object; getReceiver hands it out under the
        // first name and onDestroy unregisters it under the second.
        receiver = exportReceiver;
        mediaList = new ArrayList<>();
        animList = new ArrayList<>();
        lastScale = 0.0F;
        lastPosition = 0;
        isCropping = false;
        playStart = 0;
        playEnd = 0;
        isAlbumShowing = false;
        PadEditActivity activity = this;
        // Each message is routed to onHandleMessage on the main looper. The callback returns
        // false, so the Handler's own handleMessage also runs after it.
        handler = new Handler(message -> {
            activity.onHandleMessage(message);
            return false;
        });
        // The merged pieces name this one handler twice (handler, uiHandler).
        uiHandler = handler;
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
        // Reacts to the collage picker. Adding or changing a picture-in-picture shows the picker
        // panel (bottomBarLayout, which getCollageLayout returns), selects the scene under the
        // playhead through editScene, and puts the picker into add mode (false) or replace mode
        // (true). Removing hides the panel only when it is showing.
        collageListener = new OnCollageListener() {
            @Override
            public void onCollageAdd() {
                PadEditActivity.getCollageLayout(PadEditActivity.this).setVisibility(View.VISIBLE);
                PadEditActivity activity = PadEditActivity.this;
                PadEditActivity.callEditScene(activity, activity.getCurrentScene());
                PadEditActivity.this.collageFragment.setReplaceMode(false);
            }

            @Override
            public void onCollageRemove() {
                if (PadEditActivity.getCollageLayout(PadEditActivity.this).getVisibility() == View.VISIBLE) {
                    PadEditActivity.getCollageLayout(PadEditActivity.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onCollageChanged() {
                PadEditActivity.getCollageLayout(PadEditActivity.this).setVisibility(View.VISIBLE);
                PadEditActivity activity = PadEditActivity.this;
                PadEditActivity.callEditScene(activity, activity.getCurrentScene());
                PadEditActivity.this.collageFragment.setReplaceMode(true);
            }
        };
    }

    public static PadCoverFragment getCoverFragment(PadEditActivity activity) {
        return activity.coverFragment;
    }

    public static int[] getSceneBounds(PadEditActivity activity, int index) {
        return activity.getSceneRange(index);
    }

    public static boolean setCollageEdited(PadEditActivity activity, boolean edited) {
        activity.isCollageEdited = edited;
        return edited;
    }

    /**
     * Moves the play-position display and the timeline to a time without seeking the player;
     * seekTo seeks the player and seekToScene calls both. The time is clamped to [0, duration].
     * While a drag is in progress the scroll view stays where the finger put it. In full screen
     * the progress bar gets position/duration of its maximum: 5000 of 20000 on a 1000-step bar
     * gives 250.
     */
    private void seekToPosition(int position) {
        int max = Math.max(0, Math.min(position, duration));
        setPlayPosition(max);
        if (!isDragging) {
            ThumbHorizontalScrollView view = thumbScrollView;
            view.appScrollTo(view.getScrollX(max), false);
            if (isFullScreen) {
                ProgressBar progressSeekBar = this.progressSeekBar;
                progressSeekBar.setProgress((int) (position * 1.0F / duration * progressSeekBar.getMax()));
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
     * Backs reload: it pauses, enables the clip-bar items only when disableEdit is false, and
     * seeks to the position clamped to the end of the last scene. With scenes of 3000 and 2000 ms,
     * a request for 6000 lands on 5000 while 4000 is kept. sceneList must hold at least one scene
     * when this runs.
     */
    private void pauseAndSeek(boolean disableEdit, int position) {
        onVideoPause();
        updateEditState(!disableEdit, false);
        // never seek past the end of the last scene
        int lastSceneEnd = getSceneRange(sceneList.size() - 1)[1];
        seekTo(position > lastSceneEnd ? lastSceneEnd : position);
    }

    public static RelativeLayout getCoverLayout(PadEditActivity activity) {
        return activity.coverLayout;
    }

    public static int setDuration(PadEditActivity activity, int duration) {
        activity.duration = duration;
        return duration;
    }

    public static int setPreviewWidth(PadEditActivity activity, int width) {
        activity.previewWidth = width;
        return width;
    }

    /**
     * Wires the full-screen controls. Message 26 hides the full-screen overlay, so each handler
     * that leaves the overlay showing during playback first removes any pending 26 and then
     * schedules a new one five seconds out. Runs on the UI thread from applyFirstMedia, after
     * initViews has looked the controls up.
     */
    private void initTimelineViews() {
        PadEditActivity activity = this;
        fullPlayButton.setOnClickListener(view -> {
            activity.togglePlay();
            if (activity.isPlaying()) {
                // hide the full screen bar again after a while
                activity.handler.removeMessages(26);
                activity.handler.sendEmptyMessageDelayed(26, 5000L);
            }
        });
        // Toggling full screen removes any pending hide, so the overlay stays as toggleFullScreen
        // leaves it until the next tap re-arms it.
        findViewCast(com.pelvovik.R.id.btn_full).setOnClickListener(view -> {
            activity.toggleFullScreen();
            activity.handler.removeMessages(26);
        });
        progressSeekBar.setHidePrompt();
        // Only user drags seek. Progress becomes milliseconds as progress / max × getDuration(),
        // which returns totalDuration, so 500 of 1000 on an 8000 ms project seeks to 4000.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public boolean wasPlaying = false;

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    PadEditActivity activity = PadEditActivity.this;
                    PadEditActivity.callSeekTo(activity,
                            (int) (progress * 1.0F / PadEditActivity.getFullScreenSeekBar(activity).getMax()
                            * PadEditActivity.this.getDuration()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Playback pauses for the drag, and onStopTrackingTouch resumes it only if it was
                // running when the touch began, then re-arms the five-second hide.
                wasPlaying = PadEditActivity.this.isPlaying();
                PadEditActivity.this.onVideoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (wasPlaying) {
                    PadEditActivity.this.onVideoStart();
                }
                if (PadEditActivity.this.isPlaying()) {
                    PadEditActivity.this.handler.removeMessages(26);
                    PadEditActivity.this.handler.sendEmptyMessageDelayed(26, 5000L);
                }
            }
        });
        // Tapping the full-screen area toggles the overlay. A visible overlay is hidden only while
        // playing, so a tap while paused leaves it up. A hidden overlay is shown, and during
        // playback it is scheduled to hide again after five seconds.
        findViewCast(com.pelvovik.R.id.ll_full_screen).setOnClickListener(view -> {
            if (activity.fullScreenLayout.getVisibility() == View.VISIBLE) {
                if (activity.isPlaying()) {
                    activity.fullScreenLayout.setVisibility(View.GONE);
                    return;
                }
            } else {
                activity.fullScreenLayout.setVisibility(View.VISIBLE);
                if (activity.isPlaying()) {
                    activity.handler.removeMessages(26);
                    activity.handler.sendEmptyMessageDelayed(26, 5000L);
                }
            }
        });
    }

    /**
     * Result of request 607. The first returned path becomes the replacement for the selected
     * scene through onAlbumMediaSelected. A path the MediaObject constructor rejects is passed on
     * as null, which onAlbumMediaSelected ignores, and only the first path is used when several
     * come back.
     */
    private void onAlbumResult(int resultCode, Intent intent) {
        // A cancelled result, a missing intent or an empty list does nothing.
        if (resultCode == RESULT_OK && intent != null) {
            ArrayList<String> paths = intent.getStringArrayListExtra("album_result");
            if (paths != null && paths.size() > 0) {
                MediaObject object;
                try {
                    object = new MediaObject(paths.get(0));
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

    /**
     * Called from applyFirstMedia once the project has loaded, so exportConfig is set by then. It
     * also creates exportHandler, which onClick, onBackPressed and startVideoExport use. The
     * keyframe row gets its add and delete icons and starts hidden, and the size button is shown
     * only when the export dialog is enabled.
     */
    private void initListeners() {
        dataGroupView.setKeyFrame(com.pelvovik.R.drawable.pad_ic_keyframe_add, com.pelvovik.R.drawable.pad_ic_keyframe_delete);
        keyframeLayout.setVisibility(View.GONE);
        exportHandler = new EditExportHandler(this, getSupportFragmentManager(), findViewCast(com.pelvovik.R.id.ll_root), true);
        // 0 and 8 are the values of View.VISIBLE and View.GONE.
        findViewCast(com.pelvovik.R.id.btn_size).setVisibility(exportConfig.isExportDialog() ? 0 : 8);
        saveText.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        findViewCast(com.pelvovik.R.id.btnFullScreen).setOnClickListener(this);
        findViewCast(com.pelvovik.R.id.btn_fast_start).setOnClickListener(this);
        findViewCast(com.pelvovik.R.id.btn_fast_end).setOnClickListener(this);
        mediaMenuView.setOnClickListener(this);
        audioMenuView.setOnClickListener(this);
        textMenuView.setOnClickListener(this);
        effectMenuView.setOnClickListener(this);
        stickerMenuView.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
    }

    public static void callOnCoverChanged(PadEditActivity activity, int width, float angle, MediaCoverInfo info) {
        activity.onCoverChanged(width, angle, info);
    }

    public static void addMediaObject(PadEditActivity activity, MediaObject object, int extType, ExtPicInfo info) {
        activity.insertMediaObject(object, extType, info);
    }

    public static int setPreviewHeight(PadEditActivity activity, int height) {
        activity.previewHeight = height;
        return height;
    }

    /**
     * Creates the data, keyframe and drag handlers. editMenuHandler must already exist, which
     * onCreate ensures before it requests permissions, because it is initialised here with the new
     * dataHandler, a menu listener and the collage listener. The data handler receives the undo
     * and redo buttons, and PadEditChangeListener hears its changes. The picture-in-picture drag
     * view has its draw button turned off.
     */
    private void initHandlers() {
        (dataHandler = new EditDataHandler(this, findViewCast(com.pelvovik.R.id.btn_undo), findViewCast(com.pelvovik.R.id.btn_reduction)))
                .setListener(new PadEditChangeListener(this));
        editMenuHandler.init(null, dataHandler, new PadEditMenuHandleListener(this), collageListener);
        ((EditDragMediaView) findViewCast(com.pelvovik.R.id.drag_pip)).setDrawButton(false);
        keyframeHandler = new EditKeyframeHandler(this);
        dragHandler = new EditDragHandler(this, this, findViewCast(com.pelvovik.R.id.ll_input), false);
    }

    /**
     * Reports that data of the given display mode changed. Most edits call it last, after the
     * change and the reload, so the data handler sees the finished state; the true flag is passed
     * through unchanged.
     */
    private void setDataPosition(int mode) {
        dataHandler.onDataChanged(mode, true);
    }

    public static EditActivityHelper getEditHelper(PadEditActivity activity) {
        return activity.editHelper;
    }

    public static int getPlayEnd(PadEditActivity activity) {
        return activity.playEnd;
    }

    /**
     * Records an undo step labelled with prompt for the given mode. Callers run it before they
     * change anything, so the step holds the state to go back to.
     */
    private void setDataLabel(String prompt, int mode) {
        dataHandler.recordUndoWithMode(prompt, mode);
    }

    public static String getExportPath(PadEditActivity activity) {
        return activity.exportPath;
    }

    public static int setPlayEnd(PadEditActivity activity, int playEnd) {
        activity.playEnd = playEnd;
        return playEnd;
    }

    /**
     * The tutorial fragment is built once and reused. Each call removes it before adding it to
     * rlNovice again, so it is not attached twice. Its close listener hides the layout and removes
     * the fragment; commits allow state loss, so they also go through after the activity state is
     * saved.
     */
    private void showNoviceTutorial() {
        if (noviceFragment == null) {
            PadEditActivity activity = this;
            (noviceFragment = NoviceTutorialFragment.newInstance()).setCloseListener(() -> {
                activity.noviceLayout.setVisibility(View.GONE);
                activity.getSupportFragmentManager().beginTransaction().remove(activity.noviceFragment).commitAllowingStateLoss();
            });
        }
        getSupportFragmentManager().beginTransaction().remove(noviceFragment).add(com.pelvovik.R.id.rlNovice, noviceFragment).show(noviceFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Pauses when playing. Otherwise it starts playback and lets updatePlayState tell the position
     * listeners, without refreshing the player view.
     */
    private void togglePlay() {
        if (isPlaying()) {
            onVideoPause();
            return;
        }
        onVideoStart();
        updatePlayState(false);
    }

    public static String setExportPath(PadEditActivity activity, String path) {
        activity.exportPath = path;
        return path;
    }

    public static List getSceneList(PadEditActivity activity) {
        return activity.sceneList;
    }

    /**
     * Loads an example project from a template; it runs on the draft executor through
     * loadShortVideoInfo. aspectRatio is template width over height, so 1080 by 1920 gives 0.5625,
     * and the duration in seconds becomes ms. Scenes are appended to sceneList, items go into
     * dataHandler, and the info is registered as the current draft, moved into the draft folder
     * and restored.
     */
    private ShortVideoInfoImp applyTemplate(TemplateInfo info) {
        exportConfig = SdkEntry.getSdkService().getExportConfig();
        uiConfig = SdkEntry.getSdkService().getUIConfig();
        uiConfiguration = uiConfig;
        aspectRatio = info.getWidth() * 1.0F / info.getHeight();
        duration = Utils.floatToMillis(info.getDuration());
        ShortVideoInfoImp shortInfoImp = info.getShortInfoImp();
        shortInfoImp.setTemplate(true);
        shortInfoImp.setBackupRecover(true);
        // The template's scenes are appended, not substituted, so any scene already in the list
        // stays in front of them.
        sceneList.addAll(shortInfoImp.getSceneList());
        dataHandler.loadFromShortVideoInfo(shortInfoImp);
        dataHandler.setDuration(Utils.floatToMillis(info.getDuration()));
        dataHandler.setProportion(aspectRatio);
        dataHandler.setDuration(duration);
        DraftManager.getInstance().setShortInfo(shortInfoImp);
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

    public RelativeLayout bottomBarLayout;
    public int selectedSceneIndex;
    public ImageView stateImageView;
    public TextView timeText2;
    public CenterlineView centerLineView;
    public EditActivityHelper activityHelper;
    public FrameLayout previewContainer;
    public HorizontalEditMenuView cutMenuView;
    public HorizontalEditMenuView copyMenu;
    public HorizontalEditMenuView thirdMenuView;
    public HorizontalEditMenuView copyMenuView;
    public ImageView iconView;
    public int baseWidth;
    public int baseHeight;
    public UIConfiguration uiConfiguration;
    /**
     * Length of the built preview in ms, taken from the player by updateTimeText. seekTo,
     * setPlayPosition and most range checks use it.
     */
    public int totalDuration;
    /**
     * When true, the next scroll callback skips its seek and clears the flag. setPendingFlag sets
     * it, and resetTouchState clears it whenever a touch starts.
     */
    public boolean isDragging2;
    public boolean effectPending;
    /**
     * Display mode saved while a sub-screen is open. onCoverResult and onSure in mode 11 restore
     * it and set it back to 0; the media drag overlay sets it to 1 when a drag ends.
     */
    public int editState;
    public boolean isCoverEdit;
    public Handler uiHandler;
    /**
     * While set, setPlayPosition stops after the time texts, and restoreViewsVisibility clears it
     * and lays the preview out again.
     */
    public boolean fullScreenEnabled;

    /**
     * Connects the timeline views to the activity. The data time line, audio track, centre line,
     * scroll view, zoom layout, thumbnail group and data rows each get a listener that reads
     * positions from the player and routes selections to handleMenuAction or the menus. Runs on
     * the UI thread from applyFirstMedia after the scenes are loaded, because it sizes the
     * timeline with totalDuration and hands sceneList to the thumbnails.
     */
    private void initViewListeners() {
        audioView.setParamHandler(dataHandler);
        dataTimeLineView.setParamHandler(dataHandler);
        editMode = 0;
        dataTimeLineView.setListener(new DataTimeLineView.OnDataTimeLineListener() {
            @Override
            public int getCurrentPosition() {
                return PadEditActivity.this.getCurrentPosition();
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return PadEditActivity.getThumbScrollView(PadEditActivity.this);
            }

            @Override
            public void onClick() {
                // In clip mode a tap on the data line also clears the freeze-frame highlights in
                // the menu before the timeline data is refreshed.
                if (PadEditActivity.this.dataHandler.getDisplayMode() == 1) {
                    editMenuFragment.clearFreezeBackgrounds();
                }
                PadEditActivity.callUpdateTimeline(PadEditActivity.this);
            }

            // Opens the picture-in-picture menu as if rb_pip had been tapped, then selects the
            // tapped item by id. The main menu strip turns invisible meanwhile, and the menu
            // fragment is fetched first if it was not set yet.
            @Override
            public void onClickPIP(TimeDataInfo data) {
                if (editMenuFragment == null) {
                    PadEditActivity.setMenuFragment(PadEditActivity.this,
                            PadEditActivity.this.editMenuHandler.getEditMenuFragment());
                }
                findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                PadEditActivity.this.onVideoPause();
                PadEditActivity.this.editMenuHandler.setMenuVisible(true);
                PadEditActivity.this.onClickMenu(findViewCast(R.id.rb_pip));
                dataGroupView.setSelectId(data.getId());
            }
        });
        // The keyframe button handed to the thumbnail group is cutMenuView, the view initViews
        // looks up from rb_proportion.
        thumbNailGroup.setBtnKeyframe(cutMenuView);
        thumbNailGroup.setKeyFrame(R.drawable.pad_ic_keyframe_add, R.drawable.pad_ic_keyframe_delete);
        updateTimelineWidth(totalDuration);
        thumbNailGroup.setSceneList(sceneList);
        audioView.setListener(new AudioView.OnAudioListener() {
            @Override
            public ThumbHorizontalScrollView getScroll() {
                return PadEditActivity.getThumbScrollView(PadEditActivity.this);
            }

            @Override
            public void onClick() {
                PadEditActivity.this.onClickMenu(findViewCast(R.id.rb_audio));
            }

            @Override
            public void onDown() {
                PadEditActivity.this.onVideoPause();
            }

            @Override
            public void registerPositionListener(PreviewPositionListener listener) {
                PadEditActivity.this.registerPositionListener(listener);
            }

            @Override
            public void unregisterPositionListener(PreviewPositionListener listener) {
                PadEditActivity.this.unregisterPositionListener(listener);
            }
        });
        // Tapping the centre line opens the media picker unless a menu fragment is open. The last
        // argument is the room left under a 99-scene total, so 95 with 4 scenes.
        centerLineView.setListener(() -> {
            if (findViewCast(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE)
                return;
            onVideoPause();
            activityHelper.selectMedia(PadEditActivity.this, uiConfiguration, getSceneNum(), (99 - sceneList.size()));
        });
        // A user scroll ends any effect preview (setDragMode false), pauses, restores hidden views
        // and passes the position to the menu in seconds, so progress 2500 gives 2.5. Scrolls not
        // made by the user only tell the analyzer whether the scroll ended.
        thumbScrollView.setScrollViewListener((progress, fromUser, ended) -> {
            if (fromUser) {
                setDragMode(false);
                onVideoPause();
                restoreViewsVisibility();
                if (null != editMenuFragment) {
                    editMenuFragment.notifyMixValue(thumbScrollView.getProgress() / 1000f);
                }
            }
            if (!fromUser) {
                AnalyzerManager.getInstance().seekScroll(ended);
            }
            // While paused, the player follows the scroll. On the final ended callback it skips
            // the seek and loads thumbnails at seek quality instead. While playing, or once after
            // setPendingFlag, the seek is skipped and the flag cleared. The position display
            // follows only while paused.
            int position = thumbScrollView.getProgress();
            if (!isPlaying() && !isDragging2) {
                if (!ended) {
                    seekTo(position);
                }
                loadPictures(ended);
            } else {
                isDragging2 = false;
            }
            if (!isPlaying()) {
                setPlayPosition(position);
            }
        });
        // A confirmed single tap in clip mode pauses, refreshes the timeline data and disables the
        // keyframe button (bottomMenuView). Returning false leaves the tap unconsumed.
        thumbScrollView.setGestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (PadEditActivity.this.dataHandler.getDisplayMode() == 1) {
                    PadEditActivity.this.onVideoPause();
                    PadEditActivity.callUpdateTimeline(PadEditActivity.this);
                    PadEditActivity.this.bottomMenuView.setEnabled(false);
                }
                return false;
            }
        });
        ((EditZoomRelativeLayout) findViewCast(R.id.rl_thumbnail)).setListener(
                new EditZoomRelativeLayout.OnZoomListener() {
                    TimeDataInfo dragData;
                    int startPosition = 0;
                    float startScale = 1.0f;

                    @Override
                    public void onDown() {
                        PadEditActivity.resetTouchState(PadEditActivity.this);
                        PadEditActivity.this.onVideoPause();
                        startScale = EditValueUtils.scale;
                        startPosition = PadEditActivity.this.getCurrentPosition();
                        PadEditActivity.updateSelection(PadEditActivity.this, -1, 0);
                        dragData = dataGroupView.getCurrentData();
                    }

                    @Override
                    public void onSingleDown() {
                        PadEditActivity.updateSelection(PadEditActivity.this, -1, 0);
                    }

                    // Releasing the pinch ends thumbnail sorting. The trim handles come back
                    // except in background mode (8).
                    @Override
                    public void onUp() {
                        PadEditActivity.this.thumbNailGroup.sortEnd();
                        if (PadEditActivity.this.dataHandler.getDisplayMode() != 8)
                            PadEditActivity.this.thumbNailGroup.setHideHandle(false);
                    }

                    @Override
                    public void onZoom(double scale) {
                        EditValueUtils.setScale(Math.max(0.1f, Math.min(15.0f, (float) (startScale * scale))));
                        PadEditActivity.this.thumbNailGroup.zoomChange();
                        PadEditActivity.refreshTimeline(PadEditActivity.this,
                                PadEditActivity.this.getTotalDuration());
                        PadEditActivity.scrollToPosition(PadEditActivity.this, startPosition);
                        PadEditActivity.updateZoomState(PadEditActivity.this, false);
                    }
                });
        // Scene thumbnails report a tap through onIndex, which resets the touch flags and goes to
        // handleMenuAction, and the chosen scene through setIndex, which only stores it.
        thumbNailGroup.setListener(new ThumbNailLineGroup.OnThumbNailGroupListener() {
            @Override
            public int getCurrentPosition() {
                return PadEditActivity.this.getCurrentPosition();
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return PadEditActivity.getThumbScrollView(PadEditActivity.this);
            }

            @Override
            public void onIndex(int index, int type, int level) {
                PadEditActivity.resetTouchState(PadEditActivity.this);
                PadEditActivity.updateSelection(PadEditActivity.this, index, type);
            }

            @Override
            public void setIndex(int index) {
                selectScene(index);
            }

            @Override
            public void onHandle(boolean has) {
                PadEditActivity.setHandleVisible(PadEditActivity.this, has);
            }
        });
        dataGroupView.setListener(new DataGroupView.OnThumbNailListener() {
            @Override
            public void changeWidth(int x) {
                // Keyframe row width is ceil(seconds / scale × iconWidth) plus the screen width.
                // For example, 10000 ms at scale 1 with 100-pixel icons is 1000 pixels plus the
                // screen.
                int width = (int) Math.ceil(Utils.intMillisToSeconds(x) / EditValueUtils.scale * EditValueUtils.iconWidth) + CoreUtils.getMetrics(PadEditActivity.this).widthPixels;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) PadEditActivity.getKeyframeLayout(PadEditActivity.this).getLayoutParams();
                params.width = width;
                PadEditActivity.getKeyframeLayout(PadEditActivity.this).setLayoutParams(params);
            }

            @Override
            public int getCurrentPosition() {
                return PadEditActivity.this.getCurrentPosition();
            }

            @Override
            public int getDuration() {
                return PadEditActivity.this.getTotalDuration();
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return PadEditActivity.this.virtualVideo;
            }

            @Override
            public List getSceneList() {
                return PadEditActivity.getSceneList(PadEditActivity.this);
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return PadEditActivity.getThumbScrollView(PadEditActivity.this);
            }

            @Override
            public void maxLevel(boolean max) {
                PadEditActivity.this.centerLineView.setLevel(max);
            }

            @Override
            public void onChangeLevel() {
                // The layer order changed. In picture-in-picture mode (5) the items at the
                // playhead are re-read before the player redraws.
                if (PadEditActivity.this.dataHandler.getDisplayMode() == 5) {
                    PadEditActivity.this.dataHandler.refreshCurrentMode(getCurrentPosition());
                }
                PadEditActivity.getVideoView(PadEditActivity.this).refresh();
            }

            @Override
            public void onChangeTrim(boolean change) {
                // The data line hides while an item is being trimmed and shows again when trimming
                // ends.
                if (change) {
                    PadEditActivity.getDataTimeLineView(PadEditActivity.this).setVisibility(View.INVISIBLE);
                } else {
                    PadEditActivity.getDataTimeLineView(PadEditActivity.this).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEdit(TimeDataInfo timeDataInfo) {
                // Opens the editor for the item's type: 30 and 3002 open the caption menu, 31 the
                // sticker menu and 3001 the word template menu. Other types and null do nothing.
                if (null != timeDataInfo) {
                    int type = timeDataInfo.getType();
                    if (type == 30) {
                        PadEditActivity.this.editMenuHandler.showCaptionMenu();
                    } else if (type == 31) {
                        PadEditActivity.this.editMenuHandler.showSticker();
                    } else if (type == 3002) {
                        PadEditActivity.this.editMenuHandler.showCaptionMenu();
                    } else if (type == 3001) {
                        PadEditActivity.this.editMenuHandler.showWordTemplate(false);
                    }
                }
            }

            @Override
            public void onFastMove() {
                // Time under the centre line during a fast scroll is scrollX / iconWidth × scale
                // seconds. For example, 500 px with 100-pixel icons at scale 2 gives 10 s, shown
                // as 10000 ms against the total.
                int centerPosition = Utils.floatToMillis(PadEditActivity.getThumbScrollView(PadEditActivity.this).getScrollX() * 1.0f / EditValueUtils.iconWidth * EditValueUtils.scale);
                String timeText = PadEditActivity.this.formatTime(centerPosition) + "/"
                        + PadEditActivity.this.formatTime(PadEditActivity.this.getTotalDuration());
                PadEditActivity.this.leftTimeText.setText(timeText);
            }

            @Override
            public void onHandle(boolean has) {
                // Handle visibility follows the data rows except in audio mode (4) and
                // picture-in-picture mode (5).
                if (PadEditActivity.this.dataHandler.getDisplayMode() != 4 &&
                        PadEditActivity.this.dataHandler.getDisplayMode() != 5)
                    PadEditActivity.setHandleVisible(PadEditActivity.this, has);
            }

            @Override
            public void onIndex(int index, int type, int level) {
                PadEditActivity.resetTouchState(PadEditActivity.this);
                PadEditActivity.updateSelection(PadEditActivity.this, index, type);
                if (editMenuFragment != null) {
                    editMenuFragment.onGetPosition(getCurrentPosition());
                }
            }

            @Override
            public void onMaxTime(int time) {
                // An item was stretched to time. setPendingPosition stores the value in editMode,
                // and the timeline is widened to that length.
                PadEditActivity.setPendingPosition(PadEditActivity.this, time);
                PadEditActivity.refreshTimeline(PadEditActivity.this, time);
            }

            @Override
            public void onSeekTo(int position, boolean isTouch) {
                // A touch only moves the timeline display, and shows the play icon when paused;
                // otherwise the player seeks. Either way the thumbnails reload at seek quality.
                if (isTouch) {
                    if (!PadEditActivity.this.isPlaying()) {
                        PadEditActivity.this.playButton.setImageResource(R.drawable.btn_edit_play);
                    }
                    PadEditActivity.scrollToPosition(PadEditActivity.this, position);
                } else {
                    PadEditActivity.callSeekTo(PadEditActivity.this, position);
                }
                PadEditActivity.reloadPictures(PadEditActivity.this, true);
            }

            @Override
            public void onUp(int index) {
                // Ending a drag marks the cover as edited, so onResume reloads, and re-reads the
                // position. For a selected row the follow-up depends on the mode. In mode 3 a
                // caption tells the drag handler the position, and mode 4 hands the index to
                // updateBottomBar. Modes 5 and 12 do nothing, and modes 6 and 7 push the changed
                // filter or effect into the player. Any other mode refreshes the current mode's
                // data.
                int mode = PadEditActivity.this.dataHandler.getDisplayMode();
                PadEditActivity.setCoverEdited(PadEditActivity.this, true);
                PadEditActivity.setTimelinePosition(PadEditActivity.this, getCurrentPosition());
                if (index >= 0) {
                    switch (mode) {
                        case 3: {
                            TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                            if (data != null && data.getType() == 30) {
                                PadEditActivity.this.getDragHandler().onGetPosition(getCurrentPosition());
                            }
                            break;
                        }
                        case 4:
                            PadEditActivity.updateBottomBar(PadEditActivity.this, false, index);
                            break;
                        case 5:
                        case 12:
                            break;
                        case 6:
                        case 7: {
                            IPip pip = PadEditActivity.this.getPip();
                            if (pip instanceof FilterInfo) {
                                PadEditActivity.this.virtualVideo.updatePip(pip.getPip(), true);
                            } else if (pip instanceof ExtEffectInfo) {
                                PadEditActivity.this.virtualVideo.updatePip((ExtEffectInfo) pip, true);
                            }
                            break;
                        }
                        default:
                            PadEditActivity.this.dataHandler.refreshCurrentMode(index);
                            break;
                    }
                }
            }

            // The data rows call saveDraft to report a finished change and saveStep to record an
            // adjust undo step before one starts.
            @Override
            public void saveDraft(int state) {
                PadEditActivity.switchToMode(PadEditActivity.this, state);
            }

            @Override
            public void saveStep(int step) {
                PadEditActivity.this.dataHandler.recordAdjustUndo(step);
            }

            @Override
            public void setIndex(int index) {
                // Deselecting (index -1) ends the drag handler's edit.
                if (index == -1)
                    PadEditActivity.this.getDragHandler().exitEdit();
            }

            @Override
            public int getXiaoBtnH() {
                return 0;
            }
        });
    }

    /**
     * Redraws the three timeline views. The data rows are rebuilt from dataHandler only when
     * forced or when the keyframe rows are showing.
     */
    public void refreshTimeline(boolean isForceLoad) {
        dataTimeLineView.invalidate();
        thumbNailGroup.invalidate();
        audioView.invalidate();
        if (isForceLoad || keyframeLayout.getVisibility() == View.VISIBLE) {
            dataGroupView.start(dataHandler, null);
        }
    }

    //获取时间轴数据操作
    public static DataGroupView getDataGroupView(PadEditActivity that) {
        return that.dataGroupView;
    }

    public static void selectSceneIndex(PadEditActivity that, int id) {
        that.selectScene(id);
    }

    //获取底部操作面板
    public static EditMenuFragment getMenuFragment(PadEditActivity that) {
        return that.editMenuFragment;
    }

    public static boolean checkSceneIndexInvalid(PadEditActivity that) {
        return that.isSceneIndexInvalid();
    }

    /**
     * Creates the VirtualVideo and listens to the player. Single-finger touches on the preview go
     * to onClickOutside for hit testing and are not consumed. Position callbacks come in seconds
     * and become milliseconds for setPlayPosition, and the end of playback pauses so the button
     * and listeners match.
     */
    private void initPlayer() {
        rightTimeText.setTextColor(getResources().getColor(R.color.pad_paly_color_21));
        previewFrame.setOnTouchListener((view, event) -> {
            if (event.getPointerCount() == 1) {
                onClickOutside(event.getX(), event.getY());
            }
            return false;
        });
        virtualVideo = new VirtualVideo();
        videoView.setOnPlaybackListener(new VirtualVideoView.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                setPlayPosition(getCurrentPosition());
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                return false;
            }

            @Override
            public void onPlayerCompletion() {
                onVideoPause();
            }

            @Override
            public void onGetCurrentPosition(float position) {
                setPlayPosition(Utils.floatToMillis(position));
            }
        });
        videoView.setOnInfoListener((what, extra, obj) -> false);
    }

    /**
     * Result of request 611. The first returned path replaces the media of the selected
     * picture-in-picture through replaceCollageMedia. A missing list or a path the MediaObject
     * constructor rejects changes nothing.
     */
    private void handleAlbumResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<String> selected = data.getStringArrayListExtra("album_result");
            if (selected == null) {
                return;
            }
            MediaObject media = null;
            try {
                media = new MediaObject(selected.get(0));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            if (media != null) {
                replaceCollageMedia(media);
            }
        }
    }

    public static EditMenuFragment setMenuFragment(PadEditActivity that, EditMenuFragment fragment) {
        that.editMenuFragment = fragment;
        return fragment;
    }

    public static HorizontalEditMenuView getMenuViewFourth(PadEditActivity that) {
        return that.copyMenuView;
    }

    /**
     * Runs on message 31. When the draft has a cover the user has not changed, a cover capture is
     * queued on the draft executor at priority 5, so it runs alongside the other draft work and
     * not on the UI thread.
     */
    private void captureDraftCover() {
        MediaCoverInfo coverInfo = dataHandler.getCoverInfo();
        if (coverInfo != null && !coverInfo.isChange()) {
            RunnablePriority priority = new RunnablePriority(5, new Runnable() {
                @Override
                public void run() {
                    DraftManager.getInstance().captureCover();
                }
            });
            DraftManager.getInstance().execute(priority);
        }
    }

    public static void hideMenuFragment(PadEditActivity that) {
        that.hideMenuFragment();
    }

    public static HorizontalEditMenuView getMenuViewSecond(PadEditActivity that) {
        return that.copyMenu;
    }

    /**
     * Leaves the current edit level. popMenuLevel returns the display mode to fall back to. A
     * positive value keeps the editor in that mode with no scene selected and the drag overlay
     * hidden; any other value resets to the plain timeline.
     */
    private void onBackToTimeline() {
        restoreViewsVisibility();
        if (findViewCast(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            hideMenuFragment();
        }
        editMenuFragment = editMenuHandler.getEditMenuFragment();
        int prevMode = editMenuFragment.popMenuLevel();
        if (prevMode > 0) {
            dataHandler.setDisplayMode(prevMode);
            thumbNailGroup.setIndex(-1);
            setPreviewVisible(false);
        } else {
            resetToTimeline();
        }
    }

    /**
     * Returns aspectRatio, the output width over height.
     */
    public static float getZoomScale(PadEditActivity that) {
        return that.aspectRatio;
    }

    public static void setTimelineEnabled(PadEditActivity that, boolean isEnable) {
        that.enableTimeline(isEnable);
    }

    private boolean selectThirdTrackAt(float px, float py, boolean isTouch) {
        // Only mosaics whose range includes the playhead are tested. A hit rebuilds the data rows,
        // selects the mosaic by id, pauses, and with isTouch also opens the mosaic menu first.
        final ArrayList<MOInfo> mosaicList = dataHandler.getMosaics();
        // The list is walked from the last entry back, so the latest overlapping mosaic wins.
        // Unlike selectSecondTrackAt there is no rotation, so the touch is tested directly against the show
        // rectangle in 0..1 preview units.
        for (int i = mosaicList.size() - 1; i >= 0; i--) {
            MOInfo mosaicInfo = mosaicList.get(i);
            if (mosaicInfo.getStart() <= getCurrentPosition() && mosaicInfo.getEnd() >= getCurrentPosition()) {
                RectF rect = mosaicInfo.getShowRectF();
                float[] pts = new float[2];
                // This is the same normalisation as in selectSecondTrackAt. A touch at y=300 on a 600-high
                // preview becomes 0.5.
                pts[0] = px / previewFrame.getWidth();
                pts[1] = py / previewFrame.getHeight();

                if (rect.contains(pts[0], pts[1])) {
                    if (isTouch) {
                        onClickMenu(findViewCast(R.id.rb_mosaic));
                    }
                    dataGroupView.start(dataHandler, null);
                    dataGroupView.setSelectId(mosaicInfo.getId());
                    onVideoPause();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Also selects the thumbnail group's current index, so callers can use selectedSceneIndex
     * afterwards. Returns true when that index is outside sceneList, as with -1 when nothing is
     * selected.
     */
    private boolean isSceneIndexInvalid() {
        int index = thumbNailGroup.getIndex();
        selectScene(index);
        return selectedSceneIndex < 0 || selectedSceneIndex >= sceneList.size();
    }

    /**
     * Returns the editor to the plain timeline: display mode 0, no scene, pip or row selected,
     * drag and paint overlays gone, and the preview container emptied but visible. The timeline is
     * resized to totalDuration and the top bar goes back to save-and-exit. A pending tip-hide (27)
     * is cancelled and the prompt text hidden.
     */
    private void resetToTimeline() {
        setViewVisible(R.id.hsv_menu, true);
        editState = 0;
        dataHandler.setDisplayMode(0);
        setPreviewVisible(false);
        editMenuHandler.setPipIndex(-1);
        previewContainer.removeAllViews();
        previewContainer.setVisibility(View.VISIBLE);
        audioView.setVisibility(View.VISIBLE);
        audioView.invalidate();
        clearProportionBackground();
        thumbNailGroup.setIndex(-1);
        thumbNailGroup.setHideHandle(false);
        findViewCast(R.id.paint_view).setVisibility(View.GONE);
        keyframeLayout.setVisibility(View.GONE);
        editMode = 0;
        updateTimelineWidth(totalDuration);
        enableTimeline(true);
        if (findViewCast(R.id.ll_menu).getVisibility() == View.VISIBLE)
            editMenuHandler.hideMenuAnimated();
        updateCenterline(EditValueUtils.menuLineHeight, 0);
        refreshTimeline(false);
        dragHandler.clearSelection();
        updateTopButtons(null);
        uiHandler.removeMessages(27);
        timeText.setVisibility(View.GONE);
        dataTimeLineView.setIndex(-1);
    }

    public static DataTimeLineView getDataTimeLineView(PadEditActivity that) {
        return that.dataTimeLineView;
    }

    /**
     * The value passed is a time in ms, and the result is the index of the scene at that time.
     */
    public static int convertIndex(PadEditActivity that, int index) {
        return that.findSceneIndexAt(index);
    }

    /**
     * Hit test for pictures-in-picture at the playhead, latest first. A hit pauses, rebuilds the
     * data rows and selects the collage by id; with isTouch the picture-in-picture menu opens
     * first.
     */
    private boolean selectSecondTrackAt(float px, float py, boolean isTouch) {
        final ArrayList<CollageInfo> collageList = dataHandler.getCollages();
        for (int i = collageList.size() - 1; i >= 0; i--) {
            CollageInfo collageItem = collageList.get(i);
            if (collageItem.getStart() <= getCurrentPosition() && collageItem.getEnd() >= getCurrentPosition()) {
                MediaObject media = collageItem.getMediaObject();
                RectF rect = media.getShowRectF();
                // 将触摸点反向旋转到画中画未旋转时的坐标系
                Matrix matrix = new Matrix();
                matrix.setRotate(-collageItem.getMediaObject().getAngle(), rect.centerX(), rect.centerY());
                float[] pts = new float[2];
                // The touch is normalised to 0..1 of the preview, the units the show rectangle
                // uses, before it is rotated. For example, x=400 on an 800-wide preview becomes
                // 0.5.
                pts[0] = px / previewFrame.getWidth();
                pts[1] = py / previewFrame.getHeight();
                matrix.mapPoints(pts);

                if (rect.contains(pts[0], pts[1])) {
                    if (isTouch) {
                        onClickMenu(findViewCast(R.id.rb_pip));
                    }
                    onVideoPause();
                    dataGroupView.start(dataHandler, null);
                    dataGroupView.setSelectId(collageItem.getId());
                    return true;
                }
            }
        }
        return false;
    }
    public int maxSceneCount;
    public int maxClipCount;
    public int maxClipDuration;
    public boolean isGot;

    public EffectInfo effectInfo;

    public ImageView playImage;
    public RelativeLayout fullScreenLayout;
    public HorizontalEditMenuView adjustMenuView;
    /**
     * Same object as exportReceiver, assigned in the constructor.
     */
    public final BroadcastReceiver receiver;


    /**
     * Enables or disables the four clip-bar items copy, split, delete and rb_proportion, and shows
     * the reset button only when enabling. The parameter is named visible but controls enabling.
     */
    private void setMenusEnabled(boolean visible) {
        cutMenuView.setEnabled(visible);
        copyMenu.setEnabled(visible);
        adjustMenuView.setEnabled(visible);
        copyMenuView.setEnabled(visible);
        redoButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Reverses the selected picture-in-picture's video in the background. When the callback
     * receives null, nothing changes. On success an undo step for mode 5 is recorded, and the new
     * media takes the old timeline range and filter list. The collages are then taken out of the
     * player, swapped and put back, and mode 5 is reported.
     */
    private void reverseCollage(final CollageInfo collageInfo) {
        if (collageInfo == null)
            return;

        new ReverseHandler(this).reversePip(collageInfo.getMediaObject(), mediaObject -> {
            if (mediaObject != null) {
                setDataLabel(getString(R.string.edit_menu_upside_down), 5);
                MediaObject old = collageInfo.getMediaObject();
                mediaObject.setTimelineRange(old.getTimelineFrom(), old.getTimelineTo());
                try {
                    mediaObject.changeFilterList(collageInfo.getMediaObject().getFilterList());
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                // Every collage is removed from the player before the media is swapped and added
                // back afterwards, so the player picks up the new media object.
                DataManager.removeCollage(virtualVideo, dataHandler.getCollages());
                collageInfo.setMedia(mediaObject, null);
                collageInfo.getMediaObject().refresh();
                DataManager.updateCollage(virtualVideo, dataHandler.getCollages());
                setDataPosition(5);
            }
        });
    }

    public static EditDragHandler getDragHandler(PadEditActivity activity) {
        return activity.dragHandler;
    }

    public static void callUpdateByIndex(PadEditActivity activity, int index) {
        activity.updateByIndex(index);
    }


    /**
     * Hit test for the top overlay layer. Stickers, captions, word templates and the newer word
     * items are tried in that order, each from its last entry so the topmost wins. Stickers
     * compare in preview pixels, truncated to whole pixels, because their rectangle is kept in
     * pixels; the text kinds compare in 0..1 units. The touch is rotated back by the item's angle
     * about its rectangle's centre before the test. A hit pauses, selects the item and, with
     * skip2Frag, opens the sticker or text menu.
     */
    private boolean selectFirstTrackAt(float x, float y, boolean skip2Frag) {

        ArrayList<StickerInfo> stickerInfos = dataHandler.getStickers();
        StickerInfo info;
        for (int i = stickerInfos.size() - 1; i >= 0; i--) {
            info = stickerInfos.get(i);
            int timeTo = info.getEnd();
            int timeFrom = info.getStart();
            if (timeFrom <= getCurrentPosition() && timeTo >= getCurrentPosition()) {
                RectF rectF = info.getRectOriginal();
                Matrix matrix = new Matrix();
                matrix.setRotate(-info.getRotateAngle(), rectF.centerX(), rectF.centerY());
                float localPoint[] = new float[2];
                matrix.mapPoints(localPoint, new float[]{x, y});
                if (rectF.contains((int) localPoint[0], (int) localPoint[1])) {
                    if (skip2Frag) {
                        onClickMenu(findViewCast(R.id.rb_sticker));
                    }
                    onVideoPause();
                    dataGroupView.start(dataHandler, null);
                    dataGroupView.setSelectId(info.getId());
                    return true;
                }
            }
        }

        ArrayList<WordInfo> wordList = dataHandler.getWordList();
        WordInfo wordInfo;
        for (int i = wordList.size() - 1; i >= 0; i--) {
            wordInfo = wordList.get(i);
            int timeTo = wordInfo.getEnd();
            int timeFrom = wordInfo.getStart();
            if (timeFrom <= getCurrentPosition() && timeTo >= getCurrentPosition()) {
                // A caption already being edited is skipped, so the tap falls through to the items
                // below it.
                if (wordInfo.getCaptionObject().isEdit()) {
                    continue;
                }
                RectF rectF = wordInfo.getCaptionObject().getCaptionDisplayRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-wordInfo.getRotateAngle(), rectF.centerX(), rectF.centerY());
                float localPoint[] = new float[2];
                matrix.mapPoints(localPoint, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});
                if (rectF.contains(localPoint[0], localPoint[1])) {
                    if (skip2Frag) {
                        onClickMenu(findViewCast(R.id.rb_texts));
                    }
                    onVideoPause();
                    dataGroupView.start(dataHandler, null);
                    dataGroupView.setSelectId(wordInfo.getId());
                    return true;
                }
            }
        }


        ArrayList<WordTemplateInfo> wordTemplateInfos = dataHandler.getTemplates();
        WordTemplateInfo wordTemplateInfo;
        for (int i = wordTemplateInfos.size() - 1; i >= 0; i--) {
            wordTemplateInfo = wordTemplateInfos.get(i);
            int timeTo = wordTemplateInfo.getEnd();
            int timeFrom = wordTemplateInfo.getStart();
            if (timeFrom <= getCurrentPosition() && timeTo >= getCurrentPosition()) {
                RectF rectF = wordTemplateInfo.getShowRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-wordTemplateInfo.getAngle(), rectF.centerX(), rectF.centerY());
                float localPoint[] = new float[2];
                matrix.mapPoints(localPoint, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});
                if (rectF.contains(localPoint[0], localPoint[1])) {
                    if (skip2Frag) {
                        onClickMenu(findViewCast(R.id.rb_texts));
                    }
                    onVideoPause();
                    dataGroupView.start(dataHandler, null);
                    dataGroupView.setSelectId(wordTemplateInfo.getId());
                    return true;
                }
            }
        }

        ArrayList<WordInfoExt> wordTemplateInfosExt = dataHandler.getWords();
        WordInfoExt wordTemplateInfoExt;
        for (int i = wordTemplateInfosExt.size() - 1; i >= 0; i--) {
            wordTemplateInfoExt = wordTemplateInfosExt.get(i);
            int timeTo = wordTemplateInfoExt.getEnd();
            int timeFrom = wordTemplateInfoExt.getStart();
            if (timeFrom <= getCurrentPosition() && timeTo >= getCurrentPosition()) {
                RectF rectF = wordTemplateInfoExt.getShowRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-wordTemplateInfoExt.getAngle(), rectF.centerX(), rectF.centerY());
                float localPoint[] = new float[2];
                matrix.mapPoints(localPoint, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});
                if (rectF.contains(localPoint[0], localPoint[1])) {
                    if (skip2Frag) {
                        onClickMenu(findViewCast(R.id.rb_texts));
                    }
                    onVideoPause();
                    dataGroupView.start(dataHandler, null);
                    dataGroupView.setSelectId(wordTemplateInfoExt.getId());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reverses the selected scene's video in the background and swaps in the result at
     * selectedSceneIndex. The new scene gets a fresh ExtSceneParam copied from the old one, and
     * its background is chosen in order. A set blur (not -1) with an old background media gives a
     * blurred copy of the reversed media. Otherwise a set colour is used, and failing that the
     * background image path. Filters and placement carry over from the old first media.
     */
    private void startReverse(final Scene scene) {
        if (selectedSceneIndex < 0 || selectedSceneIndex >= sceneList.size())
            return;

        new ReverseHandler(this).reverseScene(scene, outScene -> {
            if (outScene != null) {
                dataHandler.recordUndo(getString(R.string.edit_menu_upside_down));
                Scene bScene = (Scene) sceneList.get(selectedSceneIndex);

                Object obj = bScene.getTag();
                if (obj instanceof ExtSceneParam) {
                    ExtSceneParam sceneParam = (ExtSceneParam) obj;
                    ExtSceneParam newExtParam = new ExtSceneParam();
                    newExtParam.setAngle(sceneParam.getAngle());
                    String path = sceneParam.getBgPath();
                    int color = sceneParam.getColor();
                    float blur = sceneParam.getBgBlur();
                    newExtParam.setBgPath(path);
                    newExtParam.setBgBlur(blur);
                    newExtParam.setColor(color);
                    outScene.setTag(newExtParam);
                    MediaObject backgroundMediaObject = bScene.getBackground();
                    if (blur != -1 && null != backgroundMediaObject) {
                        try {
                            List<MediaObject> srcList = outScene.getAllMedia();
                            MediaObject mvMediaObject = srcList.get(0);
                            MediaObject mediaObject = new MediaObject(mvMediaObject
                                    .getMediaPath());
                            Utils.copyMediaProperties(mvMediaObject, mediaObject, blur, previewContainer.getWidth(), previewContainer.getHeight());
                            outScene.setBackground(mediaObject);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    } else if (color != -1) {
                        outScene.setBackground(color);
                    } else if (!TextUtils.isEmpty(path)) {
                        try {
                            MediaObject bgMediaObject = new MediaObject(PadEditActivity.this, path);
                            bgMediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                            bgMediaObject.setAudioMute(true);
                            outScene.setBackground(bgMediaObject);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    List<MediaObject> mediaObjects = outScene.getAllMedia();
                    MediaObject add = mediaObjects.get(0);
                    add.changeFilterList(bScene.getAllMedia().get(0).getFilterList());
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }

                MediaObject old = bScene.getAllMedia().get(0);
                // Morph-placed media keep their four corner points; rect-placed media keep their
                // show rectangle.
                if (!old.isShowByRectF()) {
                    MediaObject add = outScene.getAllMedia().get(0);
                    add.setShowPointFs(old.getLt(), old.getRt(), old.getLb(), old.getRb());
                } else {
                    MediaObject add = outScene.getAllMedia().get(0);
                    add.setShowRectF(old.getShowRectF());
                }

                // The scene is replaced in place, so the scene count stays the same; the reload
                // then rebuilds the preview and the change is reported for clip mode.
                sceneList.set(selectedSceneIndex, outScene);
                reload(true);
                setDataPosition(1);
            }
        });
    }

    public static BroadcastReceiver getReceiver(PadEditActivity activity) {
        return activity.receiver;
    }

    public static void callUpdateRange(PadEditActivity activity, int start, int end) {
        activity.updateRange(start, end);
    }

    public static void callRefreshViews(PadEditActivity activity) {
        activity.refreshViews();
    }

    /**
     * 切换背景设置状态：显示背景设置时隐藏导出、模板、比例按钮
     */
    private void switchSettingMode(boolean show) {
        if (show) {
            findViewCast(R.id.setting_bg).setVisibility(View.VISIBLE);
            findViewCast(R.id.setting_bg).setEnabled(false);
            findViewCast(R.id.btnExport).setVisibility(View.GONE);
            findViewCast(R.id.btnTemplate).setVisibility(View.GONE);
            findViewCast(R.id.btn_size).setVisibility(View.GONE);
            return;
        }
        findViewCast(R.id.setting_bg).setVisibility(View.GONE);
        findViewCast(R.id.setting_bg).setEnabled(true);
        findViewCast(R.id.btnExport).setVisibility(View.VISIBLE);
        findViewCast(R.id.btnTemplate).setVisibility(View.VISIBLE);
        findViewCast(R.id.btn_size).setVisibility(View.VISIBLE);
    }

    /**
     * Result of request 618, whatever its result code. When the template screen reports an edit,
     * the analyzer restarts and the preview reloads; otherwise the draft session ends and
     * TemplateEntry handles the result.
     */
    private void handleTemplateResult(Intent data) {
        if (TemplateEntry.isEdit(data)) {
            AnalyzerManager.getInstance().init(this);
            reload(true);
        } else {
            DraftManager.getInstance().onExit();
            TemplateEntry.onTemplateResult(this);
        }
    }

    /**
     * Seeks the player and moves the timeline display to the same time, so both agree afterwards.
     */
    private void seekToScene(int position) {
        seekTo(position);
        seekToPosition(position);
    }

    public static EditExportHandler getExportHandler(PadEditActivity activity) {
        return activity.exportHandler;
    }

    public static void callUpdateState(PadEditActivity activity, boolean state) {
        activity.updateState(state);
    }

    public static void callRefreshMenu(PadEditActivity activity) {
        activity.refreshMenu();
    }


    /**
     * In clip mode (1) the rb_proportion item follows open. In any mode other than 1, 3, 4 and 5,
     * all clip-bar items are disabled whatever open is.
     */
    private void enableTimeline(boolean open) {
        final int State = dataHandler.getDisplayMode();
        if (State == 1) {
            cutMenuView.setEnabled(open);
        }
        if (!(State == 1 || State == 3 || State == 5 || State == 4))
            setMenusEnabled(false);
    }


    /**
     * Copies a clip's sound into a new music item with undo. The name is the file name, and speed
     * follows the media, as does a copy of its speed curve refreshed with the current curve
     * points. Trim start and end are turned into ms, and the timeline range is timeFrom..timeTo.
     * The fades, mix factor and music filter type are copied, and the id comes from the current
     * time in milliseconds.
     */
    private void separateAudio(MediaObject mediaObject, final int timeFrom, final int timeTo) {
        SoundInfo soundInfo = new SoundInfo();
        final String path = mediaObject.getMediaPath();
        File file = new File(path);
        soundInfo.setName(file.getName());
        soundInfo.setSpeed(mediaObject.getSpeed());
        Object tag = mediaObject.getTag();
        if (tag instanceof VideoOb) {
            VideoOb videoOb = (VideoOb) tag;
            CurveInfo curve = videoOb.getCurveInfo();
            if (curve != null) {
                curve.setSpeedPoint(mediaObject.getSpeedCurvePoints());
                soundInfo.setCurveInfo(curve.copy());
            }
        }
        soundInfo.setTrimStart(Utils.floatToMillis(mediaObject.getTrimStart()));
        soundInfo.setTrimEnd(Utils.floatToMillis(mediaObject.getTrimEnd()));
        soundInfo.setStart(timeFrom);
        soundInfo.setEnd(timeTo);
        soundInfo.setId(Utils.getMillisSuffix());
        soundInfo.setPath(path);

        soundInfo.setMusicFilterType(mediaObject.getMusicFilterType());
        soundInfo.setAudioFadeIn(mediaObject.getAudioFadeIn());
        soundInfo.setAudioFadeOut(mediaObject.getAudioFadeOut());
        soundInfo.setMixFactor(mediaObject.getMixFactor());
        dataHandler.addMusicWithUndo(soundInfo, true);
    }

    /**
     * Opens the pad editor without example import. The multi flag travels as the example-export
     * extra, which init reads into isDraft.
     */
    public static void startEdit(Activity activity, boolean multi, ArrayList list, int requestCode) {
        startEditActivity(activity, false, multi, list, requestCode);
    }

    public static void callResetViews(PadEditActivity activity) {
        activity.resetViews();
    }

    public static void callApplyScale(PadEditActivity activity, float value) {
        activity.applyScale(value);
    }

    public static VirtualVideoView getVideoView(PadEditActivity activity) {
        return activity.videoView;
    }

    /**
     * 后台截取定帧图片，完成后通过消息 25 回到主线程
     */
    private void addFreezeFrame(float time, Scene scene) {
        ThreadPoolUtils.executeEx(() -> {
            // time is in seconds into the given scene copy. An empty path from the capture still
            // posts message 25, whose handler then inserts nothing and only closes the dialog.
            String path = EditHelper.captureFreezeFrame(this, aspectRatio, scene, time);
            Message message = Message.obtain();
            message.what = 25;
            message.obj = path;
            uiHandler.sendMessage(message);
        });
    }


    /**
     * 处理界面消息
     */
    private void onHandleMessage(final Message msg) {
        // Message codes: 24 reloads after background work, 25 inserts a captured freeze frame (obj
        // is its path), 26 hides the full-screen overlay, and 27 slides the tip out. 28 rebuilds
        // the data rows keeping the selection, 29 refreshes cover thumbnails, 31 captures the
        // draft cover, 32 hides the message icon, and 33 re-applies the play position.
        if (msg.what == 33) {
            setPlayPosition(getCurrentPosition());
        } else if (msg.what == 32) {
            iconView.setVisibility(View.GONE);
        } else if (msg.what == 24) {
            dismiss2();
            reload(true);
        } else if (msg.what == 25) {
            String path = (String) msg.obj;
            if (!TextUtils.isEmpty(path)) {
                // The freeze frame goes next to the scene under the playhead. prevMedia is a copy
                // of that scene's first media, used to give the frame the same placement.
                int index = getTransitionIndex();
                MediaObject prevMedia = ((Scene) sceneList.get(index)).getAllMedia().get(0).copy();
                setDataLabel(getString(R.string.edit_menu_freeze), 37);
                // splitScene(null) splits at the playhead without an undo step of its own, because
                // the freeze step above covers it. On success, index is the first half, and the
                // frame goes between the two halves.
                if (splitScene(null)) {
                    //定帧处理，创建scene
                    MediaObject mediaObject = EditHelper.createMediaObject(path);
                    if (mediaObject != null) {
                        final Scene scene = VirtualVideo.createScene();
                        scene.addMedia(mediaObject);
                        //插入场景
                        sceneList.add(index + 1, scene);
                        thumbNailGroup.addScene(index + 1, scene);
                        if (dataHandler.getDisplayMode() != 6)
                            onBackToTimeline();

                        //应用effect
                        int[] times = getSceneRange(index + 1);
                        // applyEffects receives the frame's start, the total length and the frame
                        // length in ms, for the data handler to account for the inserted time.
                        dataHandler.applyEffects(times[0], totalDuration, Utils.floatToMillis(mediaObject.getDuration()));
                        ArrayList<EffectInfo> list = new ArrayList<>();
                        // effectInfo is the effect applyFreeze stored. Its range is reset to 0..0
                        // before it is attached to the frame media.
                        effectInfo.setTimelineRange(0, 0);
                        list.add(effectInfo);
                        mediaObject.setEffectInfos(list);

                        if (!prevMedia.isShowByRectF()) {
                            mediaObject.setShowPointFs(prevMedia.getLt(), prevMedia.getRt(), prevMedia.getLb(), prevMedia.getRb());
                        } else {
                            mediaObject.setShowRectF(prevMedia.getShowRectF());
                        }

                        reload(true);

                        seekToScene(times[0]);
                    } else {
                        showToast(R.string.error_freeze_failure);
                    }

                    setDataPosition(1);
                } else {
                    // Splitting fails within 100 ms of either scene edge. In that case the frame
                    // goes before the scene when the playhead is within 100 ms of its start, and
                    // after it otherwise. For a scene at 2000..6000, a playhead at 2050 inserts at
                    // the scene's index and seeks to 2000. At 5950 it inserts after and seeks to
                    // 6000.
                    if (index >= 0 && index < sceneList.size()) {
                        MediaObject mediaObject = EditHelper.createMediaObject(path);
                        if (mediaObject != null) {
                            final Scene scene = VirtualVideo.createScene();
                            int[] bounds = getSceneRange(index);
                            scene.addMedia(mediaObject);
                            //插入场景：靠近片段开头则插在index处，否则插在index + 1处
                            int position;
                            if (Math.abs(getCurrentPosition() - bounds[0]) < 100) {
                                //插在index 处
                                sceneList.add(index, scene);
                                thumbNailGroup.addScene(index, scene);
                                position = bounds[0];
                            } else {
                                //插在index + 1处
                                sceneList.add(index + 1, scene);
                                thumbNailGroup.addScene(index + 1, scene);
                                position = bounds[1];
                            }
                            if (dataHandler.getDisplayMode() != 6)
                                onBackToTimeline();

                            //应用effect
                            dataHandler.applyEffects(position, totalDuration, Utils.floatToMillis(mediaObject.getDuration()));
                            ArrayList<EffectInfo> list = new ArrayList<>();
                            effectInfo.setTimelineRange(0, 0);
                            list.add(effectInfo);
                            mediaObject.setEffectInfos(list);

                            if (!prevMedia.isShowByRectF()) {
                                mediaObject.setShowPointFs(prevMedia.getLt(), prevMedia.getRt(), prevMedia.getLb(), prevMedia.getRb());
                            } else {
                                mediaObject.setShowRectF(prevMedia.getShowRectF());
                            }

                            reload(true);

                            seekToScene(position);
                        } else {
                            showToast(R.string.error_freeze_failure);
                        }
                        setDataPosition(1);
                    }
                }
            }
            // The loading dialog shown by applyFreeze is closed whether or not a frame was
            // inserted.
            dismiss2();
        } else if (msg.what == 26) {
            fullScreenLayout.setVisibility(View.GONE);
        } else if (msg.what == 27) {
            // Slides the tip out and hides it once the animation ends; showTipAnimation schedules
            // this three seconds after showing the tip.
            final Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.top_out);
            tipText.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    PadEditActivity.this.tipText.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else if (msg.what == 28) {
            // Rebuilding the rows loses the selection, so the current id (0 when nothing is
            // selected) is read first and selected again.
            if (keyframeLayout.getVisibility() == View.VISIBLE) {
                //当前选中的id
                TimeDataInfo<Object> objectTimeDataInfo = dataGroupView.getCurrentData();
                int id = objectTimeDataInfo != null ? objectTimeDataInfo.getId() : 0;
                dataGroupView.start(dataHandler, null);
                dataGroupView.setSelectId(id);
            }
        } else if (msg.what == 29) {
            if (thumbNailGroup != null)
                thumbNailGroup.freshCoverBitmap();
        } else if (msg.what == 31) {
            captureDraftCover();
        } else if (msg.what == 31) {
            videoView.refresh();
        }
    }

    public static DragLibraryView getDragLibraryView(PadEditActivity activity) {
        return activity.dragLibraryView;
    }

    public static EditDragMediaView getDragMediaView(PadEditActivity activity) {
        return activity.dragMediaView;
    }

    public static void callUpdateProgress(PadEditActivity activity, int progress) {
        activity.setPlayPosition(progress);
    }


    /**
     * 删除选中的片段
     */
    private void deleteScene() {
        // Deletes the selected clip. When the selected scene is the ending, the ending is removed
        // and cleared, and the playhead goes 50 ms before the end. Any other clip is deleted only
        // if another ordinary clip remains. Items after it move back by its length through
        // shiftTimeline, so deleting 2000..5000 shifts them by -3000. Otherwise a toast explains.
        int index = thumbNailGroup.getIndex();
        selectScene(index);
        if (isSceneIndexInvalid())
            return;

        //选中的是片尾
        if (selectedSceneIndex == sceneList.size() - 1 && dataHandler.getEndingMedia() != null) {
            sceneList.remove(selectedSceneIndex);
            thumbNailGroup.removeEnding();
            dataHandler.setEndingMedia(null);
            onBackToTimeline();
            reload(true);
            //移动到最后一帧
            onSeekTo(totalDuration - 50, true);
            return;
        }

        if ((sceneList.size() > 1 && dataHandler.getEndingMedia() == null) || (dataHandler.getEndingMedia() != null && sceneList.size() > 2)) {
            setDataLabel(getString(R.string.edit_menu_delete), 36);
            int[] bounds = getSceneRange(selectedSceneIndex);
            dataHandler.shiftTimeline(bounds[0], bounds[1], bounds[1], totalDuration, bounds[0] - bounds[1]);

            sceneList.remove(selectedSceneIndex);
            thumbNailGroup.delete(selectedSceneIndex);
            boolean index0 = true;

            // When the last ordinary clip was deleted, the selection moves to the new last one
            // (before the ending, if any). The seek then lands 50 ms before its end rather than 50
            // ms after its start.
            if (selectedSceneIndex > sceneList.size() - 1) {
                index0 = false;
                if (dataHandler.getEndingMedia() == null) {
                    selectedSceneIndex = sceneList.size() - 1;
                } else {
                    selectedSceneIndex = sceneList.size() - 2;
                }
            }

            reload(true);
            thumbNailGroup.setIndex(selectedSceneIndex);
            selectCurrentMedia(false);
            if (index0) {
                seekToScene(getSceneRange(selectedSceneIndex)[0] + 50);
            } else {
                seekToScene(getSceneRange(selectedSceneIndex)[1] - 50);
            }
            setDataPosition(1);

            // Deleting the first clip schedules message 31 for the draft cover. Message 28
            // rebuilds the data rows, with any pending one dropped first so it runs once.
            if (selectedSceneIndex == 0)
                uiHandler.sendEmptyMessageDelayed(31, 10);
            uiHandler.removeMessages(28);
            uiHandler.sendEmptyMessage(28);
        } else {
            showToast(R.string.error_delete_only);
        }
    }

    /**
     * Same code as MSG_UI_REFRESH_THUMBNAIL; onHandleMessage rebuilds the data rows for it.
     */
    private static final int MSG_REFRESH_PROGRESS = 28;

    /**
     * Intent extra keys. startEditActivity writes the first three, and init and loadShortVideoInfo
     * read them back under their literal values.
     */
    public static final String EXTRA_SCENE_LIST = "intent_extra_scene";
    public static final String EXTRA_EXAMPLE_IMPORT = "example_import";
    public static final String EXTRA_EXAMPLE_EXPORT = "example_export";
    private static final String EXTRA_EXTRA_COVER = "extra_cover";
    private static final String EXTRA_EXTRA_MEDIA_LIST = "extra_media_list";
    private static final String EXTRA_EXTRA_MEDIA_OBJECTS = "extra_media_objects";
    private static final String EXTRA_EXT_PIC_INFO = "extra_ext_pic_info";

    public LinearLayout bottomPanel;
    public RelativeLayout rootLayout;
    public long lastTime;
    public ImageView dragMaskView;
    public LinearLayout timelineLayout;
    public LinearLayout dataGroupLayout;
    public EditMenuHandler menuHandler;
    public EditMenuFragment menuFragment;
    public ImageView maskImage;
    public EditExportHandler editExportHandler;
    public HorizontalEditMenuView editMenuView;
    public HorizontalEditMenuView secondMenuView;
    public EditDragView editDragView;
    public ImageView coverView;
    public LinearLayout confirmLayout;
    public boolean landscape;
    public int menuWidth;
    public int itemWidth;
    public int itemHeight;
    public int minDuration;
    public float previewRatio;
    public int scrollPosition;
    public boolean isEditing;
    public boolean needRefresh;
    public boolean isChanged;
    public boolean isScrolling;
    public SparseArray<PreviewPositionListener> itemCache;
    public boolean cancelExport;
    public boolean isFromDraft;

    /**
     * Starts this activity for a result with the scenes and the two example flags. init reads
     * example_export into isDraft and example_import into isExampleImport.
     */
    public static void startEditActivity(Activity context, boolean exampleImport, boolean exampleExport, ArrayList sceneList, int requestCode) {
        Intent intent = new Intent(context, PadEditActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_SCENE_LIST, sceneList);
        intent.putExtra(EXTRA_EXAMPLE_IMPORT, exampleImport);
        intent.putExtra(EXTRA_EXAMPLE_EXPORT, exampleExport);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Sets the centre line's mode and chooses between the data line and the divider. The full menu
     * line height shows the data line; any other height, such as the half that showDataGroup
     * passes, shows the divider. Skipped while menuFragment is showing.
     */
    private void updateCenterline(int height, int mode) {
        if (menuFragment != null && menuFragment.isVisible()) {
            return;
        }
        centerLineView.setMode(keyframeLayout.getVisibility() == View.VISIBLE);
        centerLineView.setMode(mode);
        if (height == EditValueUtils.menuLineHeight) {
            dataTimeLineView.setVisibility(View.VISIBLE);
            findViewCast(com.pelvovik.R.id.division).setVisibility(View.GONE);
            return;
        }
        dataTimeLineView.setVisibility(View.GONE);
        findViewCast(com.pelvovik.R.id.division).setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the drag overlay for the current scene's first media. Showing turns on drag
     * mode and the border view, centres the overlay on the preview frame and loads the placement.
     * Media with animation groups go through setAnimatedPreview, others through setStaticPreview.
     * Hiding also closes both edge panels, disables the second menu and resets the overlay.
     */
    private void setPreviewVisible(boolean show) {
        if (show) {
            switchDragMode(true);
            dragMaskView.setVisibility(View.VISIBLE);
            dragMediaView.setVisibility(View.VISIBLE);
            // centre the drag view over the preview frame
            float tranX = (dragMediaView.getWidth() - previewFrame.getWidth()) / 2.0F;
            float tranY = (dragMediaView.getHeight() - previewFrame.getHeight()) / 2.0F;
            MediaObject object = getCurrentScene().getAllMedia().get(0);
            dragMediaView.setTranX(tranX, tranY);
            if (object.getAnimGroupList() != null && object.getAnimGroupList().size() > 0) {
                setAnimatedPreview(object);
                return;
            }
            setStaticPreview(object);
            return;
        }
        switchDragMode(false);
        this.confirmLayout.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        secondMenuView.setEnabled(false);
        dragMaskView.setVisibility(View.GONE);
        dragMediaView.setVisibility(View.GONE);
        dragMediaView.reset();
    }

    /**
     * Tells each registered position listener the time in ms; nothing happens before the first
     * listener registers.
     */
    private void notifyPreviewPosition(int position) {
        if (itemCache != null) {
            for (int i = 0; i < itemCache.size(); i++) {
                itemCache.valueAt(i).onGetPosition(position);
            }
        }
    }

    /**
     * Result of request 615. Whatever the result, the menu strip returns and the display mode
     * saved in editState is restored, then editState is cleared. Only RESULT_OK with data applies
     * the returned cover.
     */
    private void onCoverResult(int resultCode, Intent extras) {
        setViewVisible(com.pelvovik.R.id.hsv_menu, true);
        dataHandler.setDisplayMode(editState);
        editState = 0;
        if (resultCode == Activity.RESULT_OK && extras != null) {
            applyCover(extras.getParcelableExtra(EXTRA_EXTRA_COVER));
        }
    }

    /**
     * Only stores the index; callers update the thumbnail highlight themselves.
     */
    public void selectScene(int index) {
        selectedSceneIndex = index;
    }

    /**
     * Results of requests 601 and 605. Result code 512 counts like RESULT_OK, and the returned
     * media are appended to the main track.
     */
    private void handleMediaResult(int resultCode, Intent extras) {
        if ((resultCode == 512 || resultCode == Activity.RESULT_OK) && extras != null) {
            addMediaToTimeline(extras.getParcelableArrayListExtra(EXTRA_EXTRA_MEDIA_LIST), extras);
        }
    }

    /**
     * Switches the timeline to item rows. The audio track hides, the keyframe rows show and are
     * rebuilt from dataHandler, the centre line gets half height and mode 1, and no scene stays
     * selected.
     */
    private void showDataGroup() {
        dataGroupView.setStartY();
        audioView.setVisibility(View.GONE);
        keyframeLayout.setVisibility(View.VISIBLE);
        dataGroupView.start(dataHandler, null);
        updateCenterline(EditValueUtils.menuLineHeight / 2, 1);
        thumbNailGroup.setIndex(-1);
    }

    private void setKeyframeMode(boolean isKeyframeMode) {
        this.isKeyframeMode = isKeyframeMode;
        if (!isKeyframeMode) {
            dragHandler.exitEdit();
        }
    }

    /**
     * Result of request 610. The crop in the returned scene is applied to the selected
     * picture-in-picture.
     */
    private void handleSceneResult(int resultCode, Intent extras) {
        if (resultCode == Activity.RESULT_OK && extras != null) {
            Scene scene = extras.getParcelableExtra(EXTRA_SCENE_LIST);
            if (scene != null) {
                applyCropFromScene(scene);
            }
        }
    }

    /**
     * Switches to audio mode (4) at menu level 2 with the item rows shown and the close button on
     * top.
     */
    private void enterAudioMenu() {
        if (menuFragment == null) {
            menuFragment = editMenuHandler.getEditMenuFragment();
        }
        menuFragment.setMenuLevel(2);
        dataHandler.setDisplayMode(4);
        showDataGroup();
        updateTopButtons(getString(com.pelvovik.R.string.edit_menu_audio));
    }

    /**
     * Splits a clip's sound into its own music item, or undoes that. It acts on the selected
     * picture-in-picture in mode 5 or the current scene in mode 1; a clip without a tag gets one
     * first. Separating adds a music item, sets the clip's mix factor to 0 and opens the audio
     * menu. Restoring takes the mix factor kept in the VideoOb tag and returns to the timeline.
     */
    private void toggleAudioSeparate() {
        int type = dataHandler.getDisplayMode();
        if (type == 5) {
            TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
            if (currentData == null) {
                return;
            }
            MediaObject mediaObject = dataHandler.getCollageAt(currentData.getIndex()).getMediaObject();
            VideoOb tag = (VideoOb) mediaObject.getTag();
            if (tag == null) {
                tag = VideoOb.createVideoOb(mediaObject.getMediaPath());
                mediaObject.setTag(tag);
            }
            if (tag.isAudioSeparate()) {
                setDataLabel(getString(com.pelvovik.R.string.edit_menu_audio_restore), type);
                tag.setAudioSeparate(false);
                mediaObject.setMixFactor(tag.getMixFactor());
                onBackToTimeline();
            } else {
                setDataLabel(getString(com.pelvovik.R.string.edit_menu_audio_separate), type);
                // For a picture-in-picture, the music's timeline range is the clip's trim range in
                // ms, not its place on the timeline.
                separateAudio(mediaObject, Utils.floatToMillis(mediaObject.getTrimStart()), Utils.floatToMillis(mediaObject.getTrimEnd()));
                tag.setAudioSeparate(true);
                mediaObject.setMixFactor(0);
                enterAudioMenu();
                reload(false);
            }
        } else if (type == 1) {
            MediaObject object = getCurrentScene().getAllMedia().get(0);
            VideoOb tag = (VideoOb) object.getTag();
            if (tag == null) {
                tag = VideoOb.createVideoOb(object.getMediaPath());
                object.setTag(tag);
            }
            if (tag.isAudioSeparate()) {
                setDataLabel(getString(com.pelvovik.R.string.edit_menu_audio_restore), type);
                tag.setAudioSeparate(false);
                object.setMixFactor(tag.getMixFactor());
                onBackToTimeline();
            } else {
                setDataLabel(getString(com.pelvovik.R.string.edit_menu_audio_separate), type);
                // For a scene, the music spans the scene under the playhead.
                int[] range = getCurrentRange();
                separateAudio(object, range[0], range[1]);
                tag.setAudioSeparate(true);
                object.setMixFactor(0);
                reload(false);
                enterAudioMenu();
            }
        }
        setDataPosition(type);
    }

    /**
     * Result of request 608. The returned media replaces the selected scene in a new scene, with a
     * fresh VideoOb built from its trim range and the returned picture info.
     */
    private void handleMediaObjectResult(int resultCode, Intent extras) {
        if (resultCode == Activity.RESULT_OK && extras != null) {
            MediaObject media = extras.getParcelableExtra(EXTRA_EXTRA_MEDIA_OBJECTS);
            if (media != null) {
                VideoOb videoOb = new VideoOb(media.getTrimStart(), media.getTrimEnd(),
                        media.getTrimStart(), media.getTrimEnd(),
                        media.getTrimStart(), media.getTrimEnd(), 1,
                        extras.getParcelableExtra(EXTRA_EXT_PIC_INFO), 1);
                Scene mScene = VirtualVideo.createScene();
                media.setTag(videoOb);
                mScene.addMedia(media);
                dataHandler.recordUndo(getString(com.pelvovik.R.string.edit_menu_add_media));
                sceneList.set(selectedSceneIndex, mScene);
                thumbNailGroup.replace(selectedSceneIndex, mScene);
                reload(true);
                onBackToTimeline();
                setDataPosition(1);
            }
        }
    }

    /**
     * Duplicates the selection. In mode 5 the menu handler copies the picture-in-picture. In mode
     * 1 a copy of the current scene goes right after it, applyEffects receives the original's end,
     * the total and the copy's length, and the playhead moves to the copy's start. Other modes
     * copy the selected row if it fits within totalDuration.
     */
    void copySelected() {
        int type = dataHandler.getDisplayMode();
        dragHandler.exitEdit();
        if (type == 5) {
            editMenuHandler.pipCopy();
            return;
        }
        if (type == 1) {
            dataHandler.recordUndo(getString(com.pelvovik.R.string.edit_menu_copy));
            int sceneEnd = getSceneRange(selectedSceneIndex)[1];
            int duration = totalDuration;
            Scene scene = getCurrentScene().copy();
            int sceneDuration = Utils.floatToMillis(scene.getDuration());
            sceneList.add(selectedSceneIndex + 1, scene);
            thumbNailGroup.addScene(selectedSceneIndex + 1, scene);
            dataHandler.applyEffects(sceneEnd, duration, sceneDuration);
            uiHandler.removeMessages(MSG_REFRESH_PROGRESS);
            uiHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
            reload(true);
            seekToPosition(getSceneRange(selectedSceneIndex + 1)[0]);
            setDataPosition(1);
            return;
        }
        TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
        if (currentData == null) {
            showMessage(getString(com.pelvovik.R.string.unknown_mistake));
            return;
        }
        if (!currentData.onCopy(totalDuration)) {
            showMessage(getString(com.pelvovik.R.string.error_copy_no));
            return;
        }
        // The audio fragment is refreshed only for item types 32, 33, 34 and 300.
        if (currentData.getType() == 7 || currentData.getType() != 32 && currentData.getType() != 33
                && currentData.getType() != 34 && currentData.getType() != 300) {
            return;
        }
        editMenuHandler.refreshAudioFragment();
    }

    private void setPreviewSize(int width, int height) {
        previewSize.set(width, height);
    }

    /**
     * Exports an example project from the saved draft's short video info, with the current preview
     * size set on it. A successful end finishes the edit with exportPath.
     */
    private void exportShortVideo() {
        exportHandler.onBackPressed();
        stopPlayback();
        int previewWidth = videoView.getPreviewWidth();
        int previewHeight = videoView.getPreviewHeight();
        ExportHandler handler = new ExportHandler(this);
        ShortVideoInfoImp shortVideoInfoImp = DraftManager.getInstance().getShortVideoInfoImp();
        shortVideoInfoImp.setPreviewSize(previewWidth, previewHeight);
        handler.exportShortVideo(this, shortVideoInfoImp, new com.alvaza.listener.ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    onExportSuccess();
                }
            }
        }, true);
    }

    /**
     * Marks the export selection as cover editing and forces a full draft save. Nothing happens
     * while a menu fragment is open.
     */
    private void saveCoverDraft() {
        if (findViewById(com.pelvovik.R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            return;
        }
        exportSelect = ExportSelect.EDIT_COVER;
        DraftManager.getInstance().onSaveDraftAllCompulsory();
    }

    /**
     * Sizes every timeline view for a duration. The screen length is the longer display side minus
     * the edit margin. The line width is ceil(duration / ms(scale) × thumbWidth), so 10000 ms at
     * scale 1 with 100-pixel thumbs is 1000 pixels. Each view gets the line width plus the screen
     * width, so both ends of the line can scroll under the centre. Half the screen width is the
     * timeline's start offset.
     */
    private void updateTimelineWidth(int duration) {
        int min = minDuration;
        // A positive minDuration raises shorter durations to it.
        if (duration < min && min > 0) {
            duration = min;
        }
        int screenLength;
        int margin;
        if (CoreUtils.getMetrics().widthPixels < CoreUtils.getMetrics().heightPixels) {
            screenLength = CoreUtils.getMetrics().heightPixels;
            margin = EditValueUtils.EDIT_MARGIN;
        } else {
            screenLength = CoreUtils.getMetrics().widthPixels;
            margin = EditValueUtils.EDIT_MARGIN;
        }
        int screenWidth = screenLength - margin;
        int lineWidth = (int) Math.ceil(duration * 1.0F / Utils.floatToMillis(EditValueUtils.scale) * EditValueUtils.thumbWidth);
        int totalWidth = lineWidth + screenWidth;
        thumbScrollView.setDuration(duration);
        thumbScrollView.setLineWidth(lineWidth);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) menuLayout.getLayoutParams();
        layoutParams.width = totalWidth;
        menuLayout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams timelineParams = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        timelineParams.width = totalWidth;
        TimelineView view = timelineView;
        int half = screenWidth / 2;
        view.setHalf(half);
        timelineView.setLayoutParams(timelineParams);
        LinearLayout.LayoutParams thumbParams = (LinearLayout.LayoutParams) thumbNailGroup.getLayoutParams();
        thumbParams.width = totalWidth;
        thumbNailGroup.setLayoutParams(thumbParams);
        LinearLayout.LayoutParams audioParams = (LinearLayout.LayoutParams) audioView.getLayoutParams();
        audioParams.width = totalWidth;
        audioView.setHalf(lineWidth / 2);
        audioView.setLayoutParams(audioParams);
        LinearLayout.LayoutParams dataLayoutParams = (LinearLayout.LayoutParams) keyframeLayout.getLayoutParams();
        dataLayoutParams.width = totalWidth;
        keyframeLayout.setLayoutParams(dataLayoutParams);
        LinearLayout.LayoutParams dataGroupParams = (LinearLayout.LayoutParams) dataGroupView.getLayoutParams();
        dataGroupParams.width = totalWidth;
        dataGroupView.setScreenWidth(screenWidth);
        dataGroupView.setLayoutParams(dataGroupParams);
        // The data line is sized from totalDuration, in seconds per scale step times thumbWidth,
        // plus the screen width.
        int dataWidth = (int) Math.ceil(Utils.intMillisToSeconds(totalDuration) / EditValueUtils.scale * EditValueUtils.thumbWidth) + screenWidth;
        dataTimeLineView.updateStartX(half);
        dataTimeLineView.setWidth(dataWidth);
    }

    /**
     * Exports the project. The export panel closes, playback stops, and an ExportHandler builds a
     * fresh VirtualVideo with all scenes and face keys. A changed cover is added as end media, and
     * the configured trailer is added when its file exists. startExport runs on a pool thread and
     * receives the first argument as its isExample flag. A cancelled export reloads the preview; a
     * finished one stores the path and finishes the edit.
     */
    private void startVideoExport(boolean isExample, VideoConfig config, boolean isCompress) {
        exportHandler.onBackPressed();
        stopPlayback();
        this.isExporting = true;
        cancelExport = false;
        ExportHandler handler = new ExportHandler(this, new ExportHandler.ExportStatueCallBack() {
            @Override
            public void onVideoCreated(VirtualVideo video) {
                addScenesToVideo(video, true);
                FaceHandler.getInstance().setVirtualVideo(video);
                FaceHandler.getInstance().loadFaceKeys();
                CaptionLiteObject object = dataHandler.getCover();
                if (dataHandler.getCoverInfo().isChange() && object != null) {
                    video.setEndMedia(dataHandler.getCoverInfo()
                            .getMediaCover(dataHandler.getProportion()));
                }
                if (FileUtils.isExist(exportConfig.trailerPath)) {
                    video.setTrailer(new Trailer(exportConfig.trailerPath,
                            exportConfig.trailerDuration,
                            exportConfig.trailerFadeDuration));
                }
            }

            @Override
            public void onCancelRequested() {
                cancelExport = true;
                // short projects cancel at once, longer ones wait behind the loading view
                if (sceneList.size() <= 8
                        && !(videoView.getDuration() > 120.0F)) {
                    showMessage(getString(com.pelvovik.R.string.export_canceled));
                    return;
                }
                showLoading();
            }

            @Override
            public void onCancel() {
                isExporting = false;
                reload(true);
            }

            @Override
            public void onSuccess(String path) {
                isExporting = false;
                PadEditActivity.setExportPath(PadEditActivity.this, path);
                onExportSuccess();
            }
        });
        int videoWidth = videoView.getVideoWidth();
        int videoHeight = videoView.getVideoHeight();
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                handler.startExport(isExample, config, isCompress, exportHandler.getExportInfo().getVideoType());
            }
        });
        // A blank ARGB bitmap of the video size is handed to the export handler as the cover
        // picture.
        handler.updateCoverBitmap(Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888));
    }

    /**
     * Result of request 616. Music extracted from the picked video is added at the playhead with
     * undo, and the preview reloads. A null result changes nothing.
     */
    private void handleExtractMusicResult(int resultCode, Intent extras) {
        if (resultCode == Activity.RESULT_OK && extras != null) {
            activityHelper.extractMusicFromAlbum(this, extras, getCurrentPosition(), totalDuration, new EditActivityHelper.ExtractMusicCallback() {
                @Override
                public void onResult(SoundInfo soundInfo) {
                    if (soundInfo != null) {
                        dataHandler.addMusicWithUndo(soundInfo, true);
                        reload(false);
                    }
                }
            });
        }
    }
    public BaseVirtual.Size videoSize;
    public TextView tipText;
    public HorizontalEditMenuView bottomMenuView2;
    public boolean canEdit;
    public int maxCount;
    public int currentSceneIndex;
    public boolean isTipShown;
    public boolean isDataEdit;
    public int clipStart;

    /**
     * Deletes what the display mode has selected: a clip (1), a picture-in-picture (5), the
     * watermark (10), or otherwise the selected row. A deleted row closes the drag overlay and
     * reopens the menu that delete returned. In text mode with a menu open, the paint fragment is
     * cleared first, or at level 0 the edit is confirmed.
     */
    private void deleteSelected() {
        int displayMode = dataHandler.getDisplayMode();
        dragHandler.exitEdit();
        if (displayMode == 1) {
            deleteScene();
        } else if (displayMode == 5) {
            editMenuFragment.openMenu(4);
            editMenuHandler.getEditPipHandler().deleteCollage();
        } else if (displayMode == 10) {
            dataHandler.setWatermark(null, true);
            editMenuHandler.refreshWatermark();
        } else {
            int deleted = dataGroupView.delete();
            if (deleted > 0) {
                if (displayMode == 3
                        && findViewById(com.pelvovik.R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    if (editMenuHandler.getCurrentFragment() instanceof AnimPaintFragment) {
                        editMenuHandler.clearAnimPaint();
                    } else if (editMenuHandler.getEditMenuFragment().getLevel() == 0) {
                        onSure(false);
                    }
                }
                setPreviewVisible(false);
                editMenuFragment.openMenu(deleted);
            }
        }
        updateMenuState();
    }

    /**
     * Moves the selected item as far as it can toward the timeline start (moveLeft) or end, with
     * an adjust undo step. judgmentCorrect returns the corrected start, the end and the left and
     * right pixel edges. These set the item's time and its row rectangle, level × thumbHeight to
     * (level + 1) × thumbHeight. If the item could not reach 0 or totalDuration, a toast says so.
     */
    private void adjustTimeline(boolean moveLeft) {
        TimeDataInfo<Object> info = dataGroupView.getCurrentData();
        if (info != null) {
            dataHandler.recordAdjustUndo(info.getType());
            int[] corrects;
            if (moveLeft) {
                corrects = dataGroupView.judgmentCorrect(moveLeft, dataGroupView.getIndex(),
                        0, info.getTimelineEnd());
            } else {
                corrects = dataGroupView.judgmentCorrect(moveLeft, dataGroupView.getIndex(),
                        info.getTimelineStart(), totalDuration);
            }
            info.setTimeLine(corrects[0], corrects[1]);
            info.setShowRectF(corrects[2], info.getLevel() * EditValueUtils.thumbHeight,
                    corrects[3], (info.getLevel() + 1) * EditValueUtils.thumbHeight);
            info.apply(false);

            setDataPosition(info.getType());
            dataGroupView.invalidate();
            updateNavButtons(info, moveLeft);

            if (moveLeft) {
                if (info.getTimelineStart() > 0) {
                    Toast.makeText(this,
                            getResources().getString(com.pelvovik.R.string.vemultitrack_fast_positioning_toast),
                            Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (info.getTimelineEnd() < totalDuration) {
                Toast.makeText(this,
                        getResources().getString(com.pelvovik.R.string.vemultitrack_fast_positioning_toast),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns clipStart, the value playRange and setTransitionList last stored.
     */
    public static int getUndoStep(PadEditActivity activity) {
        return activity.clipStart;
    }

    public static void applyMenuItem(PadEditActivity activity, String prompt, int mode) {
        activity.setDataLabel(prompt, mode);
    }

    public static void setTimelinePosition(PadEditActivity activity, int time) {
        activity.setPlayPosition(time);
    }

    /**
     * Sets the selected scene's first media to the show rectangle and to the negated angle in
     * whole degrees; an index outside sceneList changes nothing.
     */
    private void applyShowRect(float value, RectF showRectF) {
        int index = selectedSceneIndex;
        if (index >= 0 && index < sceneList.size()) {
            MediaObject object = ((Scene) sceneList.get(selectedSceneIndex)).getAllMedia().get(0);
            object.setShowAngle((int) -value);
            object.setShowRectF(showRectF);
        }
    }

    /**
     * Doodle mode (12). When no graffiti is visible yet, the add-graffiti entry is selected and
     * highlighted.
     */
    private void showDoodleMenu() {
        dataHandler.setDisplayMode(12);
        editMenuFragment.openMenu(10);
        enterDataEdit();
        updateTopButtons(getString(com.pelvovik.R.string.edit_menu_doodle));
        if (dataHandler.getVisibleGraffiti().size() <= 0) {
            editMenuHandler.setEditMenuIndex(com.pelvovik.R.id.btn_graffiti);
            editMenuFragment.setGraffitiBackground(true);
        }
    }

    /**
     * An empty title shows save-and-exit; any other title shows the close button instead. The
     * title text itself is not displayed.
     */
    private void updateTopButtons(String title) {
        if (TextUtils.isEmpty(title)) {
            findViewCast(com.pelvovik.R.id.tv_save_and_exit).setVisibility(View.VISIBLE);
            findViewCast(com.pelvovik.R.id.rb_close).setVisibility(View.GONE);
            return;
        }
        findViewCast(com.pelvovik.R.id.tv_save_and_exit).setVisibility(View.GONE);
        findViewCast(com.pelvovik.R.id.rb_close).setVisibility(View.VISIBLE);
    }

    public static boolean setPendingFlag(PadEditActivity activity, boolean value) {
        activity.isDragging2 = value;
        return value;
    }

    /**
     * Runs splitCurrentClip.
     */
    public static void refreshSceneState(PadEditActivity activity) {
        activity.splitCurrentClip();
    }

    public static void updateBottomBar(PadEditActivity activity, boolean b, int time) {
        activity.pauseAndSeek(b, time);
    }

    /**
     * Sets the preview frame's ratio to the project proportion, or to the output video size when
     * the proportion is 0 (free). The drag models are rebuilt 100 ms later through a post on the
     * frame.
     */
    private void applyAspectRatio() {
        float aspect = dataHandler.getProportion();
        if (aspect == 0.0F) {
            previewFrame.setAspectRatio((float) videoSize.getWidth() / videoSize.getHeight());
        } else {
            previewFrame.setAspectRatio(aspect);
        }

        previewFrame.postDelayed(() -> {
            dragHandler.initMOModels();
        }, 100L);
    }

    /**
     * Enters clip editing for the scene under the playhead. With showNav it only selects and
     * highlights that scene. Without it, the play position is pulled back inside the selected
     * scene and the menu shows. The ending gets the plain clip menu and no overlay; other scenes
     * get the morph state and the drag overlay. Motion images have the split item disabled.
     */
    private void selectCurrentMedia(boolean showNav) {
        bottomMenuView2.setEnabled(true);
        updateMaskState(getCurrentScene().getAllMedia().get(0));

        // Nothing to do while the preview is in full screen
        if (!isFullScreen) {
            if (showNav) {
                selectScene(getTransitionIndex());
                thumbNailGroup.setIndex(selectedSceneIndex);
            } else {
                // Keep the play position inside the selected scene
                int[] sceneBounds = getSceneRange(selectedSceneIndex);
                // For a scene at 3000..7000, a playhead at 2000 moves to 3050 and one at 8000
                // moves to 6950.
                if (getCurrentPosition() <= sceneBounds[0]) {
                    seekToScene(sceneBounds[0] + 50);
                } else if (getCurrentPosition() >= sceneBounds[1]) {
                    seekToScene(sceneBounds[1] - 50);
                }

                if (editMenuFragment == null) {
                    editMenuFragment = editMenuHandler.getEditMenuFragment();
                }
                editMenuHandler.setMenuVisible(true);
                currentSceneIndex = selectedSceneIndex;
            }

            if (dataHandler.getEndingMedia() != null && selectedSceneIndex >= sceneList.size() - 1) {
                // The last scene is the ending
                editMenuFragment.openMenu(1);
                editMenuFragment.setMainBarVisible(true);
                setPreviewVisible(false);
                copyMenuView.setEnabled(true);
            } else {
                switchTrackView(true);
                editMenuFragment.setMainBarVisible(false);
                editMenuFragment.updateMorphState(
                        !((Scene) sceneList.get(selectedSceneIndex)).getAllMedia().get(0).isShowByRectF());
                editMenuFragment.openMenu(1);
                setPreviewVisible(true);
            }

            dataHandler.setDisplayMode(1);
            updateTopButtons(getString(com.pelvovik.R.string.edit_menu_edit));
            showTipAnimation();
            if (getCurrentScene().getAllMedia().get(0).isMotionImage()) {
                adjustMenuView.setEnabled(false);
            }
        }
    }

    /**
     * Shows the tip once per activity. It slides in, and message 27 hides it three seconds later.
     */
    private void showTipAnimation() {
        if (isTipShown) {
            return;
        }
        isTipShown = true;

        tipText.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, com.pelvovik.R.anim.top_in);
        tipText.startAnimation(anim);

        // Message 27 hides the tip again
        uiHandler.removeMessages(27);
        uiHandler.sendEmptyMessageDelayed(27, 3000L);
    }

    public static void setMenuEnabled(PadEditActivity activity, boolean value) {
        activity.setMenusEnabled(value);
    }

    public static void runDeleteSelected(PadEditActivity activity) {
        activity.deleteSelected();
    }

    /**
     * Stores value in editMode.
     */
    public static int setPendingPosition(PadEditActivity activity, int value) {
        activity.editMode = value;
        return value;
    }

    /**
     * Changes the project proportion, where 0 means follow the media. The value is stored and
     * reported, and the output size recomputed; with a free proportion and rotated landscape first
     * media, width and height are swapped. A change of more than 0.01 fits every scene to the new
     * preview rectangle and adjusts item positions asynchronously, ending with message 24. Smaller
     * changes send 24 at once.
     */
    public void setPreviewAspectRatio(float proportion) {
        boolean showByRectF = ((Scene) sceneList.get(0)).getAllMedia().get(0).isShowByRectF();
        float oldProportion = dataHandler.getProportion();
        // With a free proportion, the old ratio falls back to the preview's width over height.
        if (oldProportion == 0.0F) {
            oldProportion = videoView.getPreviewWidth() * 1.0F / videoView.getPreviewHeight();
        }
        dataHandler.setProportion(proportion);
        setDataPosition(2);
        computeOutputSize();
        if (dataHandler.getProportion() == 0.0F) {
            MediaObject object = ((Scene) sceneList.get(0)).getAllMedia().get(0);
            if (object.getShowAngle() != 0 && object.checkIsLandRotate()) {
                // Rotated landscape media: swap width and height
                setVideoSize(videoSize.height, videoSize.width);
                aspectRatio = videoSize.width / (videoSize.height + 0.0F);
            }
        }
        applyAspectRatio();
        if (Math.abs(proportion - oldProportion) > 0.01F) {
            showLoading();
            final int[] containerSize = {previewContainer.getWidth(), previewContainer.getHeight()};
            int width = videoView.getWidth();
            int height = videoView.getHeight();
            Rect rect = new Rect();
            // fixShowRect fits the proportion inside the video view; its size is the preview size
            // the scenes are fitted to.
            MiscUtils.fixShowRect(proportion, width, height, rect);
            final int[] previewSize = {rect.width(), rect.height()};
            ProportionFragmentModel model = new ProportionFragmentModel();
            int size = sceneList.size();
            for (int i = 0; i < size; i++) {
                model.adjustSceneProportion(this, (Scene) sceneList.get(i), containerSize, previewSize);
            }
            Utils.applyPreviewAspectToItems(containerSize, previewSize, videoSize, dataHandler, videoView, () -> {
                FaceHandler.getInstance().updateSize(previewSize[0], previewSize[1],
                        videoSize.getWidth(), videoSize.getHeight());
                float containerAspect = containerSize[0] * 1.0F / containerSize[1];
                activityHelper.fixPreviewResources(this, dataHandler, containerAspect, previewSize, videoSize, () -> {
                    uiHandler.sendEmptyMessage(24);
                    uiHandler.post(() -> thumbNailGroup.freshCoverBitmap());
                });
            });
            // When the first scene's media is placed by corner points, the current scene's media
            // loses its animations and gets corners taken from its show rectangle, computed first
            // when that rectangle is empty.
            if (!showByRectF) {
                MediaObject object = getCurrentScene().getAllMedia().get(0);
                object.setAnimationList(null);
                thumbNailGroup.refresh();
                RectF showRectF = object.getShowRectF();
                if (showRectF.isEmpty()) {
                    showRectF.set(MediaAnimHandler.computeShowRect(object,
                            previewContainer.getWidth(), previewContainer.getHeight()));
                }
                object.setShowPointFs(new PointF(showRectF.left, showRectF.top),
                        new PointF(showRectF.right, showRectF.top), new PointF(showRectF.left, showRectF.bottom),
                        new PointF(showRectF.right, showRectF.bottom));
                object.refresh();
                getEditor().refresh();
                editMenuFragment.updateMorphState(
                        !((Scene) sceneList.get(selectedSceneIndex)).getAllMedia().get(0).isShowByRectF());
            }
            return;
        }
        uiHandler.sendEmptyMessage(24);
    }

    /**
     * Effect mode (6). When there are no effects yet, the effects list opens and is highlighted.
     */
    private void showEffectMenu() {
        dataHandler.setDisplayMode(6);
        editMenuFragment.openMenu(5);
        enterDataEdit();
        updateTopButtons(getString(com.pelvovik.R.string.edit_menu_effect));
        if (dataHandler.getExtEffects().size() <= 0) {
            editMenuFragment.handleMenuClick(com.pelvovik.R.id.btn_effects);
            editMenuFragment.setEffectsBackground(true);
        }
    }

    /**
     * Reverses the selected video clip (mode 1) or picture-in-picture (mode 5); other media types
     * get a toast. A VideoOb may hold a VideoObjectPack with the other direction already rendered.
     * If the current trim lies inside the source range that pack covers, its media is swapped in
     * without rendering; otherwise a new reverse is rendered.
     */
    private void reverseMedia() {
        int displayMode = dataHandler.getDisplayMode();
        if (displayMode == 1) {
            Scene scene = getCurrentScene();
            MediaObject mediaObject = scene.getAllMedia().get(0);
            if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                onVideoPause();
                VideoOb vb = (VideoOb) mediaObject.getTag();
                if (vb == null || vb.getVideoObjectPack() == null) {
                    startReverse(scene);
                } else {
                    VideoObjectPack pack = vb.getVideoObjectPack();
                    VideoOb rvb = (VideoOb) pack.mediaObject.getTag();

                    if (!pack.isReverse) {
                        if (vb.rStart < pack.originReverseStartTime) {
                            startReverse(scene);
                            return;
                        }
                        if (vb.rEnd > pack.originReverseEndTime) {
                            startReverse(scene);
                            return;
                        }
                        // The trim is mirrored about the pack's source end. With an end of 10000,
                        // a range of 2000..5000 becomes 5000..8000.
                        rvb.rStart = pack.originReverseEndTime - vb.rEnd;
                        rvb.rEnd = pack.originReverseEndTime - vb.rStart;
                    } else {
                        rvb.rStart = pack.originReverseEndTime - vb.rEnd;
                        rvb.rEnd = pack.originReverseEndTime - vb.rStart;
                    }
                    // A copy of the current media goes into the new pack with the direction
                    // flipped, so reversing again swaps back without rendering.
                    MediaObject mcopy = mediaObject.copy();
                    /**
                     * Because it is reversed once, so clear VideoOb
                     */
                    ((VideoOb) mcopy.getTag()).setVideoObjectPack(null);

                    pack.mediaObject.setSpeed(mediaObject.getSpeed());
                    // nStart and nEnd are the mirrored range divided by speed, so 5000..8000 at
                    // speed 2 gives 2500..4000.
                    rvb.nStart = (int) (rvb.rStart / pack.mediaObject.getSpeed());
                    rvb.nEnd = (int) (rvb.rEnd / pack.mediaObject.getSpeed());
                    rvb.setCropMode(vb.getCropMode());
                    rvb.setVideoObjectPack(new VideoObjectPack(mcopy, !pack.isReverse, pack.originReverseStartTime, pack.originReverseEndTime));

                    pack.mediaObject.setTimeRange(rvb.rStart + rvb.TStart, rvb.rEnd + rvb.TStart);

                    ReverseHandler.copyMediaAttributes(pack.mediaObject, mcopy);

                    Scene reverseScene = new Scene();
                    reverseScene.addMedia(pack.mediaObject);
                    reverseScene.setTransition(scene.getTransition());

                    Object mediaTag = pack.mediaObject.getTag();
                    if (mediaTag instanceof VideoOb) {
                        VideoOb video = (VideoOb) mediaTag;
                        video.setVideoObjectPack(null);
                    }

                    // The background is rebuilt from the scene param in the same order as in
                    // startReverse: blurred copy, colour, then image path.
                    Object tag = scene.getTag();
                    if (tag instanceof ExtSceneParam) {
                        ExtSceneParam extSceneParam = (ExtSceneParam) tag;

                        ExtSceneParam sceneParam = new ExtSceneParam();
                        sceneParam.setAngle(extSceneParam.getAngle());
                        String bgPath = extSceneParam.getBgPath();
                        int bgColor = extSceneParam.getColor();
                        float bgBlur = extSceneParam.getBgBlur();
                        sceneParam.setBgPath(bgPath);
                        sceneParam.setBgBlur(bgBlur);
                        sceneParam.setColor(bgColor);
                        reverseScene.setTag(sceneParam);

                        MediaObject bgMedia = scene.getBackground();
                        if (bgBlur != -1 && bgMedia != null) {
                            try {
                                MediaObject reverseMedia = reverseScene.getAllMedia().get(0);
                                MediaObject clone = new MediaObject(reverseMedia.getMediaPath());
                                Utils.copyMediaProperties(reverseMedia, clone, bgBlur, previewContainer.getWidth(), previewContainer.getHeight());
                                reverseScene.setBackground(clone);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        } else if (bgColor != -1) {
                            reverseScene.setBackground(bgColor);
                        } else if (!TextUtils.isEmpty(bgPath)) {
                            try {
                                MediaObject bg = new MediaObject(this, bgPath);
                                bg.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                                bg.setAudioMute(true);
                                reverseScene.setBackground(bg);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (!mediaObject.isShowByRectF()) {
                        reverseScene.getAllMedia().get(0).setShowPointFs(
                                mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
                    } else {
                        reverseScene.getAllMedia().get(0).setShowRectF(mediaObject.getShowRectF());
                    }

                    dataHandler.recordUndo(getString(com.pelvovik.R.string.edit_menu_upside_down));
                    sceneList.set(selectedSceneIndex, reverseScene);
                    reloadScenes(true);
                    setDataPosition(1);
                }
            } else {
                showToast(com.pelvovik.R.string.fix_video);
            }
        } else if (displayMode == 5) {
            TimeDataInfo<Object> timeDataInfo = dataGroupView.getCurrentData();
            if (timeDataInfo != null) {
                CollageInfo collageInfo = dataHandler.getCollageAt(timeDataInfo.getIndex());
                if (collageInfo != null) {
                    MediaObject mediaObject = collageInfo.getMediaObject();
                    if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        onVideoPause();
                        VideoOb vb = (VideoOb) mediaObject.getTag();
                        if (vb == null || vb.getVideoObjectPack() == null) {
                            if (vb == null) {
                                vb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                                mediaObject.setTag(vb);
                            }
                            reverseCollage(collageInfo);
                            return;
                        }

                        VideoObjectPack pack = vb.getVideoObjectPack();
                        MediaObject newMedia = pack.mediaObject;
                        VideoOb rvb = (VideoOb) newMedia.getTag();

                        if (!pack.isReverse) {
                            if (vb.rStart < pack.originReverseStartTime) {
                                reverseCollage(collageInfo);
                                return;
                            }
                            if (vb.rEnd > pack.originReverseEndTime) {
                                reverseCollage(collageInfo);
                                return;
                            }
                            rvb.rStart = pack.originReverseEndTime - vb.rEnd;
                            rvb.rEnd = pack.originReverseEndTime - vb.rStart;
                        } else {
                            rvb.rStart = pack.originReverseEndTime - vb.rEnd;
                            rvb.rEnd = pack.originReverseEndTime - vb.rStart;
                        }
                        MediaObject mcopy = mediaObject.copy();
                        /**
                         * Because it is reversed once, so clear VideoOb
                         */
                        ((VideoOb) mcopy.getTag()).setVideoObjectPack(null);

                        newMedia.setSpeed(mediaObject.getSpeed());
                        rvb.nStart = (int) (rvb.rStart / newMedia.getSpeed());
                        rvb.nEnd = (int) (rvb.rEnd / newMedia.getSpeed());
                        rvb.setCropMode(vb.getCropMode());
                        rvb.setVideoObjectPack(new VideoObjectPack(mcopy, !pack.isReverse, pack.originReverseStartTime, pack.originReverseEndTime));
                        newMedia.setTimeRange(rvb.rStart + rvb.TStart, rvb.rEnd + rvb.TStart);
                        ReverseHandler.copyMediaAttributes(newMedia, mcopy);

                        Object mediaTag = newMedia.getTag();
                        if (mediaTag instanceof VideoOb) {
                            VideoOb video = (VideoOb) mediaTag;
                            video.setVideoObjectPack(null);
                        }

                        newMedia.setTimelineRange(mcopy.getTimelineFrom(), mcopy.getTimelineTo());
                        DataManager.removeCollage(virtualVideo, collageInfo);
                        collageInfo.setMedia(newMedia, null);
                        collageInfo.getMediaObject().refresh();
                        // The media goes back in front of the next picture-in-picture in
                        // dataHandler's list, keeping its layer; the last one gets null.
                        int idx = dataHandler.getPipList().indexOf(timeDataInfo);
                        IPip next = null;
                        if (idx >= 0 && idx < dataHandler.getPipList().size() - 1) {
                            next = dataHandler.getPipList().get(idx + 1);
                        }
                        DataManager.upInsertCollage(virtualVideo, collageInfo, next);

                        setDataPosition(5);
                    } else {
                        showToast(com.pelvovik.R.string.fix_video);
                    }
                }
            }
        }
    }
    public HorizontalEditMenuView bottomMenuView;
    public ExtSeekBar2 progressSeekBar;
    public View rootView;
    public LinearLayout bottomBarLayout2;
    public TextView rightTimeText;
    public FrameLayout rootView2;

    // 计数与索引
    public int downloadedCount;
    public int exportProgress;
    public int levelIndex;

    // 状态标志
    public boolean isLoaded;
    public boolean isCanvasBusy;
    public boolean isSeekPending;
    public boolean isEffectPending;
    public boolean isAutoScroll;
    public boolean isTemplateReady;
    public boolean isLevelChanged;
    public boolean isNormalEdit;
    public boolean isDraft;
    public boolean isExampleImport;
    public boolean exportTemplateEnabled;
    public final ArrayList mediaList;
    public int presetValue;

    // ==================== 初始化方法 ====================
    private void init() {
        initViews();
        setMenusEnabled(false);
        AppConfiguration.setInEditor(true);
        initHandlers();

        rootView = findViewCast(android.R.id.content);
        videoSize = new BaseVirtual.Size(0, 0);

        // exportPath starts as the ending clip's path. applyFirstMedia uses it to add the ending,
        // and a finished export replaces it.
        exportPath = new EndingHelper(this).getEndingPath();
        ThumbNailCache.getInstance().init(PathUtils.getThumbnailDir());
        ThumbNailPIPDownUtils.getInstance().init(this);
        EditThreadPoolUtils.getInstance().init();

        DraftManager.getInstance().setListener(new PadEditDraftListener(this));

        Intent intent = getIntent();
        isDraft = intent.getBooleanExtra("example_export", false);
        isExampleImport = intent.getBooleanExtra("example_import", false);
        isNormalEdit = !isDraft && !isExampleImport;

        if (isExampleImport) {
            templateInfo = TemplateManager.getInstance().getTemplateInfo();
            if (templateInfo == null) {
                finish();
                return;
            }
        }

        initPlayer();
        FaceHandler.getInstance().init(this,
                previewContainer.getWidth(), previewContainer.getHeight(),
                dataHandler, virtualVideo,
                videoView.getVideoWidth(), videoView.getVideoHeight());

        showAlbumFragment();
        initMenus();
        initThumbnailFetcher();

        // 处理外部请求
        int shortId = intent.getIntExtra("intent_extra_short_id", -1);
        ArrayList<Scene> scenes = intent.getParcelableArrayListExtra("intent_extra_scene");
        if (shortId != -1 || scenes != null) {
            applyFirstMedia(null);
        }
    }

    // ==================== 预览区域更新 ====================
    private void updatePreviewAspectRatio() {
        float ratio = dataHandler.getProportion();
        if (ratio != 0.0F) {
            videoView.setPreviewAspectRatio(ratio);
            return;
        }
        videoView.setPreviewAspectRatio(aspectRatio);
    }

    /**
     * The preview's largest side goes into videoSize. getMediaObjectOutSize completes it from the
     * scenes and the proportion and returns the ratio kept in aspectRatio.
     */
    private void computeOutputSize() {
        videoSize.set(videoView.getPreviewMaxWH(), 0);
        aspectRatio = BaseVirtual.getMediaObjectOutSize(sceneList, dataHandler.getProportion(), videoSize);
    }

    // ==================== 菜单逻辑 ====================
    private void showFilterMenu() {
        // Filter mode (7), also used for the adjust entry.
        dataHandler.setDisplayMode(7);
        editMenuFragment.openMenu(6);
        showDataGroup();
        updateTopButtons(getString(R.string.edit_menu_filter));
    }

    /**
     * Picture-in-picture mode (5). With no pictures-in-picture yet, the add entry is highlighted
     * and the collage picker opens with all its tabs.
     */
    private void showPipMenu() {
        dataHandler.setDisplayMode(5);
        editMenuFragment.openMenu(4);
        showDataGroup();
        updateTopButtons(getString(R.string.edit_menu_pip));
        previewContainer.setVisibility(View.VISIBLE);

        // 还没有画中画时显示添加入口
        if (dataHandler.getCollages().size() <= 0) {
            editMenuFragment.setNewPipBackground(true);
            bottomBarLayout.setVisibility(View.VISIBLE);
            collageFragment.showAllTabs();
        }
    }

    private void showMosaicMenu() {
        dataHandler.setDisplayMode(9);
        previewContainer.setVisibility(View.VISIBLE);
        editMenuFragment.openMenu(9);
        showDataGroup();
        updateTopButtons(getString(R.string.edit_menu_mosaic));
    }

    /**
     * Text and sticker mode (3), shared by both menu entries. Nothing happens until the container
     * and both handlers exist.
     */
    private void showTextStickerMenu() {
        View container = previewContainer;
        if (container == null || dataHandler == null || editMenuHandler == null) return;

        container.setVisibility(View.VISIBLE);
        dataHandler.setDisplayMode(3);
        editMenuFragment = editMenuHandler.getEditMenuFragment();

        editMenuFragment.openMenu(3);
        showDataGroup();
        updateTopButtons(getString(R.string.text_sticker));
    }

    private void updateMenuPosition(int menuIndex, int itemIndex) {
        editMenuFragment.openItemMenu(menuIndex, itemIndex);
    }

    /**
     * Slides the menu fragment out and closes it when the animation ends. If the fragment is
     * already gone, nothing happens.
     */
    private void hideMenuFragment() {
        if (findViewCast(R.id.ll_menu_fragment).getVisibility() == View.GONE) {
            return;
        }
        setMenuShown(false);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_to_right);
        findViewCast(R.id.ll_menu_fragment).startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                editMenuHandler.closeCurrentFragment();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
    }

    // ==================== 全屏处理 ====================
    private void toggleFullScreen() {
        ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (!isFullScreen) {
            boolean wasPlaying = isPlaying();
            isFullScreen = true;

            onVideoPause();

            // 处理编辑状态
            if (dataHandler.getDisplayMode() != 0) {
                if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    if (editMenuHandler.getCurrentFragmentIndex() == 0) {
                        onSure(false);
                    }
                } else if (findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE) {
                    editMenuHandler.refreshEditMenu();
                }
                onBackToTimeline();
            }

            if (CoreUtils.hasIceCreamSandwich()) {
                int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                rootView.setSystemUiVisibility(uiOptions);
            }

            params.setMargins(0, 0, 0, 0);
            bottomBarLayout2.setLayoutParams(params);

            findViewCast(R.id.titlebar_layout).setVisibility(View.GONE);
            findViewCast(R.id.rl_play).setVisibility(View.GONE);
            findViewCast(R.id.rl_menu).setVisibility(View.GONE);
            findViewCast(R.id.rl_menu2).setVisibility(View.GONE);
            findViewCast(R.id.fragment).setVisibility(View.GONE);
            findViewCast(R.id.hsv_menu).setVisibility(View.GONE);
            findViewCast(R.id.ll_full_screen).setVisibility(View.VISIBLE);

            rightTimeText.setText(formatTime(totalDuration));
            // Progress is position/total of the bar's maximum, so 3000 of 12000 on a 1000-step bar
            // is 250.
            progressSeekBar.setProgress(
                    (int) ((float) getCurrentPosition()
                            / totalDuration * progressSeekBar.getMax()));

            if (wasPlaying) {
                onVideoStart();
            }
        } else {
            isFullScreen = false;
            params.setMargins(EditValueUtils.panelHeight, 0, 0, 0);
            bottomBarLayout2.setLayoutParams(params);

            findViewCast(R.id.btnExport).setVisibility(View.VISIBLE);
            findViewCast(R.id.btnTemplate).setVisibility(View.VISIBLE);

            if (CoreUtils.hasIceCreamSandwich()) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            findViewCast(R.id.titlebar_layout).setVisibility(View.VISIBLE);
            findViewCast(R.id.rl_play).setVisibility(View.VISIBLE);
            findViewCast(R.id.rl_menu).setVisibility(View.VISIBLE);
            findViewCast(R.id.rl_menu2).setVisibility(View.VISIBLE);
            findViewCast(R.id.fragment).setVisibility(View.VISIBLE);
            findViewCast(R.id.hsv_menu).setVisibility(View.VISIBLE);
            findViewCast(R.id.ll_full_screen).setVisibility(View.GONE);

            onVideoPause();
        }
        videoView.refresh();
    }

    // ==================== 缩略图加载 ====================
    private void loadPictures(boolean seek) {
        // Seek loading is used after jumps; otherwise a normal load with argument 2.
        if (seek) {
            thumbNailGroup.startLoadPictureSeek();
        } else {
            thumbNailGroup.startLoadPicture(2);
        }
    }

    // ==================== 播放控制 ====================
    private void stopPlayback() {
        VirtualVideoView view = videoView;
        if (view == null) {
            return;
        }
        view.stop();
        playButton.setBackgroundResource(R.drawable.pad_btn_edit_play);
    }

    /**
     * Clamps to [0, totalDuration] and seeks the player in seconds, so 2500 ms becomes 2.5 s. The
     * pending-seek flag is cleared even when there is no player.
     */
    void seekTo(int position) {
        int max = Math.max(0, Math.min(position, totalDuration));
        VirtualVideoView view = videoView;
        if (view != null) {
            view.seekTo(Utils.intMillisToSeconds(max));
        }
        isSeekPending = false;
    }

    // ==================== 场景处理 ====================
    private void updatePreviewRect(Scene scene) {
        for (MediaObject object : scene.getAllMedia()) {
            object.setClearImageDefaultAnimation(true);
            object.setBackgroundVisible(false);
            object.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        }
    }

    /**
     * Rescales keyframes after a length change, either for the first media of all scenes or only
     * for the current scene. The current-scene case then sends message 33 to re-apply the play
     * position.
     */
    private void refreshKeyframes(boolean all) {
        if (all) {
            for (Scene scene : (List<Scene>) sceneList) {
                EditKeyframeHandler.scaleMediaKeyFrames(scene.getAllMedia().get(0));
            }
        } else {
            int index = currentSceneIndex;
            if (index >= 0 && index < sceneList.size() && keyframeHandler != null) {
                EditKeyframeHandler.scaleMediaKeyFrames(
                        ((Scene) sceneList.get(currentSceneIndex)).getAllMedia().get(0));
                uiHandler.removeMessages(33);
                uiHandler.sendEmptyMessage(33);
            }
        }
    }

    /**
     * 根据时间位置（毫秒）查找所在场景的下标
     */
    private int findSceneIndexAt(int position) {
        // A boundary belongs to the earlier scene: with scenes of 3000, 2000 and 4000 ms, 3000 is
        // scene 0 and 4000 is scene 1. Times past the end give the last index. A position of 0 is
        // replaced by the scroll position when that is not 0.
        int size = sceneList.size();
        int index = 0;
        if (position == 0 && thumbScrollView.getProgress() != 0) {
            position = thumbScrollView.getProgress();
        }
        int duration = 0;
        for (; index < size; index++) {
            duration += Utils.floatToMillis(((Scene) sceneList.get(index)).getDuration());
            if (position <= duration) {
                break;
            }
        }
        size--;
        return Math.min(index, size);
    }

    /**
     * Sums the scene lengths in ms. Unlike totalDuration, it does not depend on the player having
     * been built.
     */
    int getTotalDuration() {
        int size = sceneList.size();
        int duration = 0;
        for (int index = 0; index < size; index++) {
            duration += Utils.floatToMillis(((Scene) sceneList.get(index)).getDuration());
        }
        return duration;
    }

    /**
     * 场景的起止时间（毫秒）
     */
    private int[] getSceneRange(int index) {
        // The index is clamped into the list, so -1 gives scene 0's range. With scenes of 3000 and
        // 2000 ms, index 1 gives [3000, 5000].
        int sceneIndex = Math.max(0, Math.min(index, sceneList.size() - 1));
        int start = 0;
        for (int i = 0; i < sceneIndex; i++) {
            start += Utils.floatToMillis(((Scene) sceneList.get(i)).getDuration());
        }
        int[] range = new int[2];
        int end = Utils.floatToMillis(((Scene) sceneList.get(sceneIndex)).getDuration()) + start;
        range[0] = start;
        range[1] = end;
        return range;
    }

    /**
     * Returns the selected row's data, or null when no row is selected. With commit, types 9, 999
     * and 9999 also end the drag edit first.
     */
    private Object getCurrentData(boolean commit) {
        TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
        if (currentData == null) {
            return null;
        }
        if ((currentData.getType() == 9 || currentData.getType() == 999 || currentData.getType() == 9999)
                && commit) {
            dragHandler.exitEdit();
        }
        return dataGroupView.getCurrentData().getData();
    }

    // ==================== 关键帧 ====================
    private void handleEditAction() {
        // Keyframe button. In text mode it hides the drag box and opens the keyframe sub-menu for
        // items other than captions. In picture-in-picture mode the pip handler leaves keyframe
        // mode. In clip and audio modes an undo step is recorded and the keyframe refreshed at the
        // playhead.
        int mode = dataHandler.getDisplayMode();
        TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
        if (mode == 3) {
            if (currentData != null) {
                dragHandler.setHidden(true);
                if (currentData.getType() != 30) {
                    updateEditMenu(31);
                }
            }
            if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                dataGroupView.invalidate();
                return;
            }
        } else if (mode == 5) {
            if (currentData != null && dataHandler.getCollageAt(currentData.getIndex()) != null) {
                editMenuHandler.getEditPipHandler().setKeyframeMode(false);
                return;
            }
        } else {
            if (mode == 1) {
                dataHandler.recordUndoWithMode(getString(R.string.edit_menu_keyframe), 1);
                updateKeyframeView(false);
                return;
            }
            if (mode == 4 && currentData != null) {
                dataHandler.recordUndoWithMode(getString(R.string.edit_menu_keyframe), currentData.getType());
                SoundInfo data = (SoundInfo) currentData.getData();
                keyframeHandler.refreshSoundMixPoint(data, false);
                onKeyframeChanged(false);
                dataGroupView.invalidate();
            }
        }
    }

    // ==================== 重置 ====================
    private void resetMediaPosition() {
        // Reset button. Outside clip mode (1) and background mode (8), the picture-in-picture and
        // drag items are reset. For the current scene, a rect-placed media is centred at its
        // aspect ratio in the preview, a corner-placed one gets the full frame, and the angle is
        // cleared. The drag overlay, keyframes and menu then follow.
        int mode = dataHandler.getDisplayMode();
        if (mode != 1 && mode != 8) {
            editMenuHandler.getEditPipHandler().resetTransform();
            dragHandler.resetCurrent();
            return;
        }
        int index = currentSceneIndex;
        if (index >= 0 && index < sceneList.size()) {
            setDataLabel(getString(R.string.reset), 36);
            MediaObject object = ((Scene) sceneList.get(currentSceneIndex)).getAllMedia().get(0);
            int width = previewContainer.getWidth();
            int height = previewContainer.getHeight();
            if (object.isShowByRectF()) {
                // 按媒体比例居中显示
                RectF showRect = new RectF();
                RectF clipRectF = object.getClipRectF();
                float mediaRatio;
                if (clipRectF != null && !clipRectF.isEmpty()) {
                    mediaRatio = clipRectF.width() / clipRectF.height();
                } else {
                    mediaRatio = object.getWidth() * 1.0F / object.getHeight();
                }
                float previewRatio = dataHandler.getProportion();
                if (previewRatio == 0.0F) {
                    previewRatio = videoView.getPreviewWidth() * 1.0F / videoView.getPreviewHeight();
                }
                // For example, a 16:9 media (1.78) in a 1:1 preview gives scale 0.5625. The
                // rectangle then spans the full width and runs from 0.21875 to 0.78125 in height.
                if (mediaRatio > previewRatio) {
                    float scale = previewRatio / mediaRatio;
                    showRect.set(0.0F, (1.0F - scale) / 2.0F, 1.0F, (scale + 1.0F) / 2.0F);
                } else {
                    float scale = mediaRatio / previewRatio;
                    showRect.set((1.0F - scale) / 2.0F, 0.0F, (scale + 1.0F) / 2.0F, 1.0F);
                }
                object.setShowAngle(0);
                object.setShowRectF(showRect);
                object.refresh();
                Object tag = ((Scene) sceneList.get(currentSceneIndex)).getTag();
                ExtSceneParam param;
                if (tag instanceof ExtSceneParam) {
                    param = (ExtSceneParam) tag;
                } else {
                    param = new ExtSceneParam();
                    ((Scene) sceneList.get(currentSceneIndex)).setTag(param);
                }
                param.setAngle(0);
                param.setMediaShowRectF(showRect);
                float viewWidth = width;
                float viewHeight = height;
                // Converts the normalized rect to overlay pixels using the size of previewContainer.
                RectF viewRect = new RectF(showRect.left * viewWidth, showRect.top * viewHeight,
                        showRect.right * viewWidth, showRect.bottom * viewHeight);
                dragMediaView.setData(viewRect, 0.0F);
            } else {
                object.setShowAngle(0);
                object.setShowPointFs(new PointF(0.0F, 0.0F), new PointF(1.0F, 0.0F), new PointF(0.0F, 1.0F),
                        new PointF(1.0F, 1.0F));
                ArrayList<PointF> list = new ArrayList<>();
                float viewWidth = width;
                float viewHeight = height;
                list.add(new PointF(object.getLt().x * viewWidth, object.getLt().y * viewHeight));
                list.add(new PointF(object.getRt().x * viewWidth, object.getRt().y * viewHeight));
                list.add(new PointF(object.getRb().x * viewWidth, object.getRb().y * viewHeight));
                list.add(new PointF(object.getLb().x * viewWidth, object.getLb().y * viewHeight));
                dragMediaView.setData(list, 0.0F);
            }
            updateKeyframeView(true);
            updateEditMenu(1);
        }
    }

    // ==================== 分割 ====================
    private void splitCurrentClip() {
        // Split button. Mode 5 asks the pip handler, mode 1 splits the selected clip with an undo
        // step, and other modes split the selected row.
        int mode = dataHandler.getDisplayMode();
        if (mode == 5) {
            editMenuHandler.checkSplitAvailable();
            return;
        }
        if (mode == 1) {
            selectScene(thumbNailGroup.getIndex());
            if (!isSceneIndexInvalid()) {
                splitScene(getString(R.string.edit_menu_split));
            }
        } else {
            TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
            if (currentData != null) {
                // 分割点距两端都至少 100 毫秒
                if (currentData.getTimelineEnd() - getCurrentPosition() >= 100
                        && getCurrentPosition() - currentData.getTimelineStart() >= 100) {
                    dragHandler.exitEdit();
                    setDataLabel(getString(R.string.edit_menu_split), currentData.getType());
                    boolean split = currentData.split();
                    // Types 32, 33, 34 and 300 refresh the effect frame after a split.
                    if (currentData.getType() == 32 || currentData.getType() == 33 || currentData.getType() == 34
                            || currentData.getType() == 300) {
                        editMenuHandler.refreshEffectFrame();
                    }
                    if (!split) {
                        onSplitFailed();
                    }
                } else {
                    showToast(R.string.error_split_no);
                }
            }
        }
    }

    private static final int MSG_UI_REFRESH_THUMBNAIL = 28;
    public ImageView backButton;
    public ImageView forwardButton;
    public ImageView backwardButton;
    public final ArrayList animList;
    public int maxLayerCount;
    public boolean isSavingDraft;
    public boolean isAutoPlay;
    public boolean isPlayState;
    public boolean isSplitMode;
    public boolean isSoundEnabled;
    public boolean isKeyframeAdded;

    private void handleMosaicResult(int resultCode, Intent data) {
        // Any result but RESULT_OK, missing data or a missing scene extra leaves everything
        // unchanged.
        if (resultCode == RESULT_OK && data != null) {
            // Result of request 606. The returned scene carries a new crop and replaces the
            // selected one. The show rectangle is refit for the crop's aspect in a box 1000 wide
            // and 1000 / preview aspect high, 1000 by 562 for 16:9; rotated landscape media get no
            // rectangle. A blurred background follows the trim, crop, angle and flip.
            Scene scene = (Scene) data.getParcelableExtra("intent_extra_scene");
            if (scene != null) {
                MediaObject object = scene.getAllMedia().get(0);
                RectF clipRectF = object.getClipRectF();
                float width;
                float height;
                if (clipRectF != null && !clipRectF.isEmpty()) {
                    width = clipRectF.width();
                    height = clipRectF.height();
                } else {
                    width = object.getWidth();
                    height = object.getHeight() + 0.0F;
                }
                float ratio = width / height;
                object.setAnimationList(null);
                float previewAspectRatio = videoView.getPreviewAspectRatio();
                RectF showRect = new RectF();
                MiscUtils.fixShowRectF(ratio, 1000, (int) (1000.0F / previewAspectRatio), showRect);
                object.setShowRectF(!object.checkIsLandRotate() ? showRect : null);
                Object tag = scene.getTag();
                if (tag instanceof ExtSceneParam) {
                    ExtSceneParam param = (ExtSceneParam) tag;
                    MediaObject background = scene.getBackground();
                    // keep the blurred background in step with the cropped media
                    if (param.getBgBlur() != -1.0F && background != null) {
                        background.setTimeRange(object.getTrimStart(), object.getTrimEnd());
                        background.setClipRectF(clipRectF);
                        background.setShowAngle(object.getShowAngle());
                        background.setFlipType(object.getFlipType());
                    }
                }
                dataHandler.recordUndo(getString(R.string.edit_menu_crop));
                sceneList.set(selectedSceneIndex, scene);
                thumbNailGroup.onChange(scene, selectedSceneIndex);
                editMenuFragment.refreshMenu();
                freshCurrentMedia();
                refreshPreview();
                notifyEditState(1);
            }
        }
    }

    public static TextView accessTimeText(PadEditActivity activity) {
        return activity.timeText;
    }

    public static void accessOnDataChanged(PadEditActivity activity) {
        activity.onDataChanged();
    }

    public static boolean accessIsPlayState(PadEditActivity activity) {
        return activity.isPlayState;
    }

    public static HorizontalEditMenuView accessBottomMenuView(PadEditActivity activity) {
        return activity.bottomMenuView;
    }

    public static void accessRefreshMenuState(PadEditActivity activity) {
        activity.refreshMenuState();
    }

    public static void accessOnExitEdit(PadEditActivity activity) {
        activity.onExitEdit();
    }

    private void refreshSceneData() {
        dataHandler.refreshCurrentMode(getCurrentPosition());
    }

    public static DragBorderLineView accessDragBorderLineView(PadEditActivity activity) {
        return activity.dragBorderLineView;
    }

    public static Object resolveStateTag(PadEditActivity activity, boolean commit) {
        return activity.getCurrentData(commit);
    }

    public static boolean accessIsSplitMode(PadEditActivity activity) {
        return activity.isSplitMode;
    }

    /**
     * Shows the drafting dialog and asks the draft manager to save everything; isSavingDraft
     * records that the save was started here.
     */
    private void saveDraft() {
        isSavingDraft = true;
        showDialog(getString(R.string.isDrafting));
        DraftManager.getInstance().onSaveDraftAll();
    }

    public static EditKeyframeHandler accessKeyframeHandler(PadEditActivity activity) {
        return activity.keyframeHandler;
    }

    public static void accessOnSceneIndexChanged(PadEditActivity activity, int index) {
        activity.onSceneIndexChanged(index);
    }

    public static boolean accessSetSplitMode(PadEditActivity activity, boolean splitMode) {
        activity.isSplitMode = splitMode;
        return splitMode;
    }

    public static void accessSetCover(PadEditActivity activity, MediaCoverInfo info) {
        activity.setCover(info);
    }

    public static void accessUpdateSceneRange(PadEditActivity activity, int start, int end) {
        activity.updateSceneRange(start, end);
    }

    public static boolean accessIsKeyframeAdded(PadEditActivity activity) {
        return activity.isKeyframeAdded;
    }

    /**
     * Entry used by the export receiver; see startVideoExport.
     */
    public static void callExport(PadEditActivity activity, boolean isExample, VideoConfig config, boolean compress) {
        activity.startVideoExport(isExample, config, compress);
    }

    public static ExportConfiguration getExportConfig(PadEditActivity activity) {
        return activity.exportConfig;
    }

    /**
     * Returns bottomBarLayout, the panel holding the collage picker.
     */
    public static RelativeLayout getCollageLayout(PadEditActivity activity) {
        return activity.bottomBarLayout;
    }

    public static void callSeekTo(PadEditActivity activity, int position) {
        activity.seekTo(position);
    }

    public static ExtSeekBar2 getFullScreenSeekBar(PadEditActivity activity) {
        return activity.progressSeekBar;
    }

    /**
     * Runs handleMenuAction with the index and menu id.
     */
    public static void updateSelection(PadEditActivity activity, int index, int menuId) {
        activity.handleMenuAction(index, menuId);
    }

    /**
     * Resizes the timeline views for duration through updateTimelineWidth.
     */
    public static void refreshTimeline(PadEditActivity activity, int duration) {
        activity.updateTimelineWidth(duration);
    }

    public static void scrollToPosition(PadEditActivity activity, int position) {
        activity.seekToPosition(position);
    }

    public static void reloadPictures(PadEditActivity activity, boolean seek) {
        activity.loadPictures(seek);
    }

    public static boolean setCoverEdited(PadEditActivity activity, boolean edited) {
        activity.isCoverEdit = edited;
        return edited;
    }

    /**
     * Reports a change for mode through setDataPosition.
     */
    public static void switchToMode(PadEditActivity activity, int mode) {
        activity.setDataPosition(mode);
    }

    public static void accessApplyAnimRect(PadEditActivity activity, float value, RectF showRectF) {
        activity.applyShowRect(value, showRectF);
    }

    public static void callUpdateDragRect(PadEditActivity activity, float value, RectF showRectF) {
        activity.applyShowRect(value, showRectF);
    }

    public static int accessEditState(PadEditActivity activity, int state) {
        activity.editState = state;
        return state;
    }

    public static boolean accessOnChanged(PadEditActivity activity, boolean changed) {
        activity.isChanged = changed;
        return changed;
    }

    public static VirtualVideo getVirtualVideo(PadEditActivity activity) {
        return activity.virtualVideo;
    }

    public static EditDataHandler getEditDataHandler(PadEditActivity activity) {
        return activity.dataHandler;
    }

    public static ArrayList getPendingAnims(PadEditActivity activity) {
        return activity.animList;
    }

    public static int setDownloadProgress(PadEditActivity activity, int count) {
        activity.downloadedCount = count;
        return count;
    }

    public static FrameLayout getDragContainer(PadEditActivity activity) {
        return activity.previewContainer;
    }

    public static Handler getMainHandler(PadEditActivity activity) {
        return activity.handler;
    }

    public static ThumbNailLineGroup getSceneThumbnailView(PadEditActivity activity) {
        return activity.thumbNailGroup;
    }

    public static void setScrollPosition(PadEditActivity activity, int height, int mode) {
        activity.updateCenterline(height, mode);
    }

    public static int getSceneIndexAt(PadEditActivity activity, int position) {
        return activity.findSceneIndexAt(position);
    }

    public static boolean setAutoScroll(PadEditActivity activity, boolean autoScroll) {
        activity.isAutoScroll = autoScroll;
        return autoScroll;
    }

    public static HorizontalEditMenuView getMorphMenuItem(PadEditActivity activity) {
        return activity.bottomMenuView2;
    }

    public static void callUpdateTimeline(PadEditActivity activity) {
        activity.onDataChanged();
    }

    /**
     * has goes straight to setHideHandle, so true hides the handles.
     */
    public static void setHandleVisible(PadEditActivity activity, boolean has) {
        activity.thumbNailGroup.setHideHandle(has);
    }

    public static void applyProportion(PadEditActivity activity, float proportion) {
        activity.setPreviewAspectRatio(proportion);
    }

    /**
     * Binds the drag overlays: the media overlay for scenes, the sticker drag view and face view
     * for overlay items, and the border view that draws snap guides. The item drag handler's
     * callbacks route taps that miss, deletes and frame changes back here.
     */
    private void initMenus() {
        dragMediaView = (EditDragMediaView) findViewCast(R.id.drag_media);
        DragBorderLineView view = dragBorderLineView = (DragBorderLineView) findViewCast(R.id.dbl_view);
        editMenuHandler.setDragBorderView(view);
        dragView = (EditDragView) findViewCast(R.id.drag_sticker);
        faceView = (FaceView) findViewCast(R.id.face_sticker);
        dragHandler.initView(dragView, dragBorderLineView, this);
        dragHandler.setFaceView(faceView);
        dragHandler.setFrameListener(new EditDragHandler.OnEditFrameListener() {
            @Override
            public void setViewVisible(boolean enabled) {
                PadEditActivity.accessBottomMenuView(PadEditActivity.this).setEnabled(enabled);
            }

            @Override
            public void onPositionMove(float x, float y) {
                // A tap that hits no item clears the selection.
                if (!PadEditActivity.this.onClickOutside(x, y)) {
                    PadEditActivity.this.handleMenuAction(-1, 0);
                }
            }

            @Override
            public void onFrameChanged() {
                PadEditActivity.this.dataGroupView.invalidate();
            }

            @Override
            public void onEditRequested(boolean show) {
                if (show) {
                    PadEditActivity.this.editMenuHandler.pipRefresh();
                    return;
                }
                PadEditActivity.this.editMenuHandler.hidePipDrag();
            }

            @Override
            public void onDelete() {
                PadEditActivity.this.deleteSelected();
            }
        });
        // Keeps the selected scene's first media in step with the overlay, storing placement in
        // 0..1 of previewContainer. Moves snap the rectangle's centre to the container's middle on
        // each axis when within snapDistance (6 dp), drawing a guide line and vibrating once on
        // entry.
        dragMediaView.setListener(new EditDragMediaView.OnDragListener() {
            public final int snapDistance = CoreUtils.dpToPixel(6.0F);
            public final int snapInterval;
            public final RectF showRect;
            public boolean horizontalSnapped;
            public boolean verticalSnapped;
            public long lastHorSnapTime;
            public long lastVerSnapTime;

            {
                snapInterval = 1000;
                showRect = new RectF();
                horizontalSnapped = false;
                verticalSnapped = false;
                lastHorSnapTime = 0L;
                lastVerSnapTime = 0L;
            }

            // Writes showRect and the angle into the selected scene. Animated media go through
            // applyShowRect plus a keyframe refresh over the scene's bounds; plain media are set
            // directly and refreshed. A scene with an ExtSceneParam has its background copied from
            // the media, and a scene without one gets a new param.
            public final void applyRect(float angle) {
                if (PadEditActivity.this.selectedSceneIndex >= 0
                        && PadEditActivity.this.selectedSceneIndex < PadEditActivity.this.sceneList.size()) {
                    Scene scene = (Scene) PadEditActivity.this.sceneList
                            .get(PadEditActivity.this.selectedSceneIndex);
                    MediaObject object = scene.getAllMedia().get(0);
                    List<AnimationGroup> animGroupList = object.getAnimGroupList();
                    if (animGroupList != null && animGroupList.size() > 0) {
                        PadEditActivity.accessApplyAnimRect(PadEditActivity.this, angle, showRect);
                    } else {
                        object.setShowAngle((int) -angle);
                        object.setShowRectF(showRect);
                    }
                    Object tag = scene.getTag();
                    ExtSceneParam param;
                    if (tag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag;
                        Utils.copyMediaProperties(object, scene.getBackground(), param.getBgBlur(), getWidth(), getHeight());
                    } else {
                        param = new ExtSceneParam();
                        scene.setTag(param);
                    }
                    param.setAngle((int) -angle);
                    param.setMediaShowRectF(showRect);
                    if (animGroupList != null && animGroupList.size() > 0) {
                        PadEditActivity activity = PadEditActivity.this;
                        int[] bounds = PadEditActivity.getSceneBounds(activity, activity.selectedSceneIndex);
                        PadEditActivity.accessKeyframeHandler(PadEditActivity.this).refreshMediaKeyFrame(object, bounds, true);
                        PadEditActivity.accessKeyframeHandler(PadEditActivity.this)
                                .showMediaAt(PadEditActivity.this.getCurrentPosition(), object, bounds,
                                PadEditActivity.this.dragMediaView);
                        PadEditActivity.this.thumbNailGroup.freshKeyframe(PadEditActivity.this.selectedSceneIndex);
                        return;
                    }
                    object.refresh();
                }
            }

            @Override
            public float getHeight() {
                return PadEditActivity.this.previewContainer.getHeight();
            }

            @Override
            public float getWidth() {
                return PadEditActivity.this.previewContainer.getWidth();
            }

            @Override
            public void onDown() {
                // Each drag starts an undo step, resets both snap flags and pauses.
                PadEditActivity.this.dataHandler
                        .recordUndo(PadEditActivity.this.getString(R.string.prompt_adjust_show));
                horizontalSnapped = false;
                verticalSnapped = false;
                PadEditActivity.this.onVideoPause();
            }

            // Morph drag. The list arrives as left-top, right-top, right-bottom, left-bottom in
            // pixels and is stored normalised in the order left-top, right-top, left-bottom,
            // right-bottom. Returns false when no valid scene is selected or fewer than four
            // points arrive.
            @Override
            public boolean onPointFChange(ArrayList list, float angle) {
                if (PadEditActivity.this.selectedSceneIndex >= 0
                        && PadEditActivity.this.selectedSceneIndex < PadEditActivity.this.sceneList.size()
                        && list != null && list.size() >= 4) {
                    PointF leftTop = (PointF) list.get(0);
                    PointF rightTop = (PointF) list.get(1);
                    PointF rightBottom = (PointF) list.get(2);
                    PointF leftBottom = (PointF) list.get(3);
                    Scene scene = (Scene) PadEditActivity.this.sceneList
                            .get(PadEditActivity.this.selectedSceneIndex);
                    MediaObject object = scene.getAllMedia().get(0);
                    int width = PadEditActivity.this.previewContainer.getWidth();
                    int height = PadEditActivity.this.previewContainer.getHeight();
                    float viewWidth = width;
                    float viewHeight = height;
                    object.setShowPointFs(new PointF(leftTop.x / viewWidth, leftTop.y / viewHeight),
                            new PointF(rightTop.x / viewWidth, rightTop.y / viewHeight),
                            new PointF(leftBottom.x / viewWidth, leftBottom.y / viewHeight),
                            new PointF(rightBottom.x / viewWidth, rightBottom.y / viewHeight));
                    int showAngle = (int) -angle;
                    object.setShowAngle(showAngle);
                    Object tag = scene.getTag();
                    ExtSceneParam param;
                    if (tag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag;
                        Utils.copyMediaProperties(object, scene.getBackground(), param.getBgBlur(), getWidth(), getHeight());
                    } else {
                        param = new ExtSceneParam();
                        scene.setTag(param);
                    }
                    param.setAngle(showAngle);
                    List<AnimationGroup> animGroupList = object.getAnimGroupList();
                    if (animGroupList != null && animGroupList.size() > 0) {
                        PadEditActivity activity = PadEditActivity.this;
                        int[] bounds = PadEditActivity.getSceneBounds(activity, activity.selectedSceneIndex);
                        PadEditActivity.accessKeyframeHandler(PadEditActivity.this).refreshMediaKeyFrame(object, bounds, true);
                        PadEditActivity.accessKeyframeHandler(PadEditActivity.this)
                                .showMediaAt(PadEditActivity.this.getCurrentPosition(), object, bounds,
                                PadEditActivity.this.dragMediaView);
                        PadEditActivity.this.thumbNailGroup.freshKeyframe(PadEditActivity.this.selectedSceneIndex);
                    } else {
                        object.refresh();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onRectChange(RectF rect, float angle) {
                // The rectangle is normalised first, so a left edge at 300 in a 1200-wide
                // container becomes 0.25.
                this.showRect.set(rect.left / PadEditActivity.this.previewContainer.getWidth(),
                        rect.top / PadEditActivity.this.previewContainer.getHeight(),
                        rect.right / PadEditActivity.this.previewContainer.getWidth(),
                        rect.bottom / PadEditActivity.this.previewContainer.getHeight());
                PointF center = PadEditActivity.this.dragMediaView.getCenter();
                int halfWidth = PadEditActivity.this.dragMediaView.getWidth() / 2;
                float abs = Math.abs(center.x - halfWidth);
                float distance = snapDistance;
                boolean result = false;
                boolean nearCenterY = true;
                boolean nearCenterX;
                if (abs < distance) {
                    nearCenterX = true;
                } else {
                    nearCenterX = false;
                }
                boolean freeX;
                // snap to the horizontal center while it is held near it within a second
                if (nearCenterX && System.currentTimeMillis() - this.lastHorSnapTime < 1000L) {
                    RectF target = this.showRect;
                    float left = (1.0F - target.width()) / 2.0F;
                    RectF current = this.showRect;
                    target.set(left, current.top, (current.width() + 1.0F) / 2.0F, this.showRect.bottom);
                    PadEditActivity.this.dragMediaView
                            .setMoveShowRect(this.showRect.left * PadEditActivity.this.previewContainer.getWidth(),
                            this.showRect.top * PadEditActivity.this.previewContainer.getHeight(),
                            this.showRect.right * PadEditActivity.this.previewContainer.getWidth(),
                            this.showRect.bottom * PadEditActivity.this.previewContainer.getHeight());
                    freeX = false;
                } else {
                    this.lastHorSnapTime = System.currentTimeMillis();
                    freeX = true;
                }
                PadEditActivity.accessDragBorderLineView(PadEditActivity.this).drawHorLine(nearCenterX);
                int halfHeight = PadEditActivity.this.dragMediaView.getHeight() / 2;
                if (!(Math.abs(center.y - halfHeight) < snapDistance)) {
                    nearCenterY = false;
                }
                // snap to the vertical center while it is held near it within a second
                if (nearCenterY && System.currentTimeMillis() - lastVerSnapTime < 1000L) {
                    RectF target = this.showRect;
                    float left = target.left;
                    float top = (1.0F - target.height()) / 2.0F;
                    RectF current = this.showRect;
                    target.set(left, top, current.right, (current.height() + 1.0F) / 2.0F);
                    PadEditActivity.this.dragMediaView
                            .setMoveShowRect(this.showRect.left * PadEditActivity.this.previewContainer.getWidth(),
                            this.showRect.top * PadEditActivity.this.previewContainer.getHeight(),
                            this.showRect.right * PadEditActivity.this.previewContainer.getWidth(),
                            this.showRect.bottom * PadEditActivity.this.previewContainer.getHeight());
                } else {
                    lastVerSnapTime = System.currentTimeMillis();
                    result = freeX;
                }
                PadEditActivity.accessDragBorderLineView(PadEditActivity.this).drawVerLine(nearCenterY);
                // Vibrates only on entering a snap zone; the flags remember whether the previous
                // event was already near the centre.
                if (nearCenterX && !horizontalSnapped || nearCenterY && !verticalSnapped) {
                    Utils.vibrate(PadEditActivity.this);
                }
                horizontalSnapped = nearCenterX;
                verticalSnapped = nearCenterY;
                applyRect(angle);
                // Returns true only when neither axis snapped on this event.
                return result;
            }

            @Override
            public void onTouchUp() {
                // Ending a drag removes both guide lines, sets editState to 1 and marks the
                // project as changed.
                PadEditActivity.accessDragBorderLineView(PadEditActivity.this).drawHorLine(false);
                PadEditActivity.accessDragBorderLineView(PadEditActivity.this).drawVerLine(false);
                PadEditActivity.accessEditState(PadEditActivity.this, 1);
                PadEditActivity.accessOnChanged(PadEditActivity.this, true);
            }

            @Override
            public void onClick(float x, float y) {}

            @Override
            public void onDelete() {}
        });
    }

    @Override
    public boolean onClickOutside(float x, float y) {
        if (findViewCast(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            return true;
        }
        int level = dataHandler.getDisplayMode();
        if (level == 0) {
            if (selectFirstTrackAt(x, y, true)) {
                return true;
            }
            if (selectSecondTrackAt(x, y, true)) {
                return true;
            }
            if (selectThirdTrackAt(x, y, true)) {
                return true;
            }
            return selectFourthTrack(true);
        }
        if (level == 3) {
            return selectFirstTrackAt(x, y, false);
        }
        if (level == 5) {
            return selectSecondTrackAt(x, y, false);
        }
        if (level == 9) {
            return selectThirdTrackAt(x, y, false);
        }
        if (level == 12) {
            return selectFourthTrack(false);
        }
        return false;
    }

    /**
     * Puts the overlay on the media's placement, converted to pixels of previewContainer. Media
     * without a VideoOb tag are skipped, animated media go through freshDragAnim, and an empty
     * show rectangle becomes the full frame. Corners reach the overlay as lt, rt, rb, lb, with the
     * angle negated.
     */
    public final void setStaticPreview(MediaObject object) {
        int width = previewContainer.getWidth();
        int height = previewContainer.getHeight();
        MiscUtils.ms2s(getCurrentPosition() - getSceneRange(selectedSceneIndex)[0]);
        if (!(object.getTag() instanceof VideoOb)) {
            return;
        }
        List<AnimationGroup> animGroupList = object.getAnimGroupList();
        if (animGroupList != null && animGroupList.size() > 0) {
            freshDragAnim(getCurrentPosition());
            return;
        }
        if (object.isShowByRectF()) {
            RectF showRectF = object.getShowRectF();
            if (showRectF.isEmpty()) {
                showRectF = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
                object.setShowRectF(showRectF);
                object.refresh();
            }
            float viewWidth = width;
            float viewHeight = height;
            RectF rect = new RectF(showRectF.left * viewWidth, showRectF.top * viewHeight,
                    showRectF.right * viewWidth, showRectF.bottom * viewHeight);
            dragMediaView.setData(rect, -object.getShowAngle());
            return;
        }
        ArrayList<PointF> list = new ArrayList<>();
        float viewWidth = width;
        float viewHeight = height;
        list.add(new PointF(object.getLt().x * viewWidth, object.getLt().y * viewHeight));
        list.add(new PointF(object.getRt().x * viewWidth, object.getRt().y * viewHeight));
        list.add(new PointF(object.getRb().x * viewWidth, object.getRb().y * viewHeight));
        list.add(new PointF(object.getLb().x * viewWidth, object.getLb().y * viewHeight));
        dragMediaView.setData(list, -object.getShowAngle());
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    @Override
    public RectF getShowRect() {
        EditMenuHandler editMenuHandler = this.editMenuHandler;
        if (editMenuHandler != null) {
            return editMenuHandler.getEditPipHandler().getDragRectInContainer();
        }
        return null;
    }

    /**
     * Like setStaticPreview for animated media. The rectangle MediaAnimHandler computes is
     * replaced by the media's own rectangle when that is not empty; an empty computed rectangle
     * resets the media to the full frame.
     */
    public final void setAnimatedPreview(MediaObject object) {
        int width = previewContainer.getWidth();
        int height = previewContainer.getHeight();
        if (object.isShowByRectF()) {
            RectF showRect = MediaAnimHandler.computeShowRect(object, width, height);
            if (showRect.isEmpty()) {
                showRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
                object.setShowRectF(showRect);
                object.refresh();
            } else {
                RectF showRectF = object.getShowRectF();
                if (showRectF != null && !showRectF.isEmpty()) {
                    showRect = showRectF;
                }
            }
            float viewWidth = width;
            float viewHeight = height;
            RectF rect = new RectF(showRect.left * viewWidth, showRect.top * viewHeight,
                    showRect.right * viewWidth, showRect.bottom * viewHeight);
            dragMediaView.setData(rect, -object.getShowAngle());
            return;
        }
        ArrayList<PointF> list = new ArrayList<>();
        float viewWidth = width;
        float viewHeight = height;
        list.add(new PointF(object.getLt().x * viewWidth, object.getLt().y * viewHeight));
        list.add(new PointF(object.getRt().x * viewWidth, object.getRt().y * viewHeight));
        list.add(new PointF(object.getRb().x * viewWidth, object.getRb().y * viewHeight));
        list.add(new PointF(object.getLb().x * viewWidth, object.getLb().y * viewHeight));
        dragMediaView.setData(list, -object.getShowAngle());
    }

    @Override
    public void onSpeedChanged() {
        // Speed changes alter scene lengths, so the thumbnails get the list again and message 28
        // rebuilds the rows.
        thumbNailGroup.setSceneList(sceneList);
        uiHandler.removeMessages(MSG_UI_REFRESH_THUMBNAIL);
        uiHandler.sendEmptyMessage(MSG_UI_REFRESH_THUMBNAIL);
    }

    @Override
    public List getCollageList() {
        return dataHandler.getCollages();
    }

    @Override
    public void onImageSelected(String text) {}

    /**
     * Sets up the collage picker: the background view, the picker panel and PadCollageFragment in
     * ll_collage. Picking closes the panel, clears the menu highlights and resets selectedIndex.
     * The fragment is removed and added in one transaction, so it is attached only once.
     */
    public final void initExportHandler() {
        backgroundView = (BackgroundView) findViewCast(R.id.bg_view);
        bottomBarLayout = (RelativeLayout) findViewCast(R.id.ll_gallery);
        if (collageFragment == null) {
            collageFragment = PadCollageFragment.newInstance();
        }
        collageFragment.setClickListener(() -> {
            if (editMenuFragment == null) {
                editMenuFragment = editMenuHandler.getEditMenuFragment();
            }
            editMenuFragment.clearMenuBackgrounds();
            editMenuFragment.setNewPipBackground(false);
            isAutoScroll = false;
            selectedIndex = 0;
            bottomBarLayout.setVisibility(View.GONE);
        });

        getSupportFragmentManager().beginTransaction()
                .remove(collageFragment)
                .add(R.id.ll_collage, collageFragment)
                .show(collageFragment)
                .commitAllowingStateLoss();
    }
    public LinearLayout dataLayout;
    public LinearLayout bottomMenuLayout;

    public boolean containerHidden;
    /**
     * 特效是否开启
     */
    public boolean effectActive;
    /**
     * 应用特效的位置开始时间
     */
    public int effectStartPos;
    public int effectEndPos;
    public LinearLayout lockLayout;

    @Override
    public void onDataChanged() {
        // After item timing changes, the selected item's keyframes are rescaled according to its
        // data type. The rows are then rebuilt with that item still selected. With no rows
        // showing, clip mode rescales every scene's keyframes and re-zooms the thumbnails.
        int displayMode = dataHandler.getDisplayMode();
        if (dataGroupView != null && keyframeLayout.getVisibility() == View.VISIBLE) {
            TimeDataInfo<Object> current = dataGroupView.getCurrentData();
            if (current != null) {
                Object obj = current.getData();
                if (obj instanceof CollageInfo) {
                    EditKeyframeHandler.scaleMediaKeyFrames(((CollageInfo) obj).getMediaObject());
                } else if (obj instanceof StickerInfo) {
                    EditKeyframeHandler.scaleStickerKeyFrames(((StickerInfo) obj));
                } else if (obj instanceof SoundInfo) {
                    EditKeyframeHandler.clipSoundMixPoints(((SoundInfo) obj));
                } else if (obj instanceof WordInfoExt) {
                    EditKeyframeHandler.scaleWordKeyFrames(((WordInfoExt) obj));
                } else if (obj instanceof WordTemplateInfo) {
                    EditKeyframeHandler.scaleTemplateKeyFrames((WordTemplateInfo) obj);
                }
            }
            dataGroupView.start(dataHandler, current);
            if (current != null)
                dataGroupView.setSelectId(current.getId(), false);

        } else {

            if (displayMode == 1) {
                refreshKeyframes(true);
                thumbNailGroup.zoomChange();
            }
        }
    }

    @Override
    public void setSpeedEnabled(boolean enable) {
        // With enable, the selected picture-in-picture's thumbnails reload in the background and
        // redraw on the UI thread if the mode is still 5, and the row index is applied again.
        // Without it, the drag overlay shows. A row must be selected when enable is true.
        if (enable) {
            ThumbNailPIPDownUtils.getInstance().loadThumbs(this, dataHandler.getCollages(), dataGroupView.getCurrentData().getIndex(), () -> {
                if (dataGroupView != null && dataHandler.getDisplayMode() == 5) {
                    runOnUiThread(() -> dataGroupView.invalidate());
                }
            });
            int layer = dataGroupView.getIndex();
            dataGroupView.setIndex(layer);
            editMenuHandler.setPipIndex(layer);
        } else {
            setPreviewVisible(true);
        }
    }

    /**
     * The scene at the playhead, through getTransitionIndex's 200 ms cache.
     */
    @Override
    public Scene getCurrentScene() {
        int index = getTransitionIndex();
        return (Scene) sceneList.get(index);
    }

    @Override
    public void setPreviewEnabled(boolean hideDragView) {
        dragMediaView.setVisibility(hideDragView ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setLevel2(int level) {
        dataGroupView.setSelectId(level);
        if (dataHandler.getDisplayMode() == 5) {
            TimeDataInfo<Object> current = dataGroupView.getCurrentData();
            if (current != null) {
                editMenuHandler.setPipIndex(current.getIndex());
                dragHandler.clearSelection();
            }
        }

    }

    @Override
    public LoadingDialog showDialog(String message) {
        return showDialogWithListener(message, null);
    }

    @Override
    public LoadingDialog showDialogWithListener(String message, LoadingDialog.OnLoadingListener listener) {
        // The dialog is built once; a listener passed on later calls is ignored until dismiss2
        // drops the dialog. The message is applied on every call.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setListener(listener)
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(message);
        return loadingDialog;
    }

    @Override
    public LinearLayout getContentLayout() {
        // The lock layout is looked up on first use and kept.
        if (lockLayout == null) {
            lockLayout = (LinearLayout) findViewById(R.id.ll_lock);
        }
        return lockLayout;
    }

    @Override
    public void onTrackChanged() {
    }

    /**
     * Builds a fetcher for the drag library's grid thumbnails, sized to the grid item, with a
     * memory cache of 10% and a default placeholder image.
     */
    public final void initThumbnailFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.1F);
        GalleryImageFetcher fetcher = new GalleryImageFetcher(this,
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        fetcher.setLoadingImage(R.drawable.ve_default);
        fetcher.addImageCache(this, cacheParams);
        dragLibraryView.setGalleryImageFetcher(fetcher);
    }

    /**
     * Returns null when the file cannot be opened. The dialog says unsupported when the file
     * exists and not found when it does not.
     */
    public final MediaObject createImageMedia(ImageItem item) {
        String dataPath = item.image.getDataPath();
        try {
            return new MediaObject(this, dataPath);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            String filePath = UriUtils.getPath(this, dataPath);
            SysAlertDialog.showMessageDialog(this, null,
                    getString(FileUtils.isExist(this, dataPath)
                            ? R.string.vemultitrack_unsupport_video_o_photo
                            : R.string.vemultitrack_file_not_found, filePath), 0);
            return null;
        }
    }

    /**
     * Adds every scene to video and clears the first media's default image animation. The preview
     * items are then loaded from dataHandler, and the scenes passed to the analyzer.
     */
    public final void addScenesToVideo(VirtualVideo video, boolean reload) {
        for (Scene scene : (List<Scene>) sceneList) {
            video.addScene(scene);
            scene.getAllMedia().get(0).setClearImageDefaultAnimation(true);
            scene.getDuration();
        }
        DataManager.loadPreview(video, dataHandler, 0, reload);
        AnalyzerManager.getInstance().extraMedia(sceneList, reload);
    }

    /**
     * Brings back views hidden for full preview. When fullScreenEnabled was set, it is cleared and
     * the drag overlay of the current mode (clip or picture-in-picture) shows again.
     */
    public final void restoreViewsVisibility() {
        if (containerHidden) {
            findViewCast(R.id.linear_container).setVisibility(View.VISIBLE);
        }
        if (fullScreenEnabled) {
            fullScreenEnabled = false;
            updatePreviewLayout(false, false);
            if (dataHandler.getDisplayMode() == 1) {
                findViewCast(R.id.drag_media).setVisibility(View.VISIBLE);
                return;
            }
            if (dataHandler.getDisplayMode() == 5) {
                findViewCast(R.id.drag_pip).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Re-applies a draft's overlays. When re-apply is flagged, stickers are rescaled to the
     * container once it is laid out: a left of 100 in a 1000-wide parent becomes 80 in 800. A
     * backup restore runs RestoreShortVideoHelper in the background and collects caption
     * animations still missing; otherwise words are rebound here. Missing animations download when
     * there is a network; otherwise the restore finishes.
     */
    public final void restoreDraft() {
        ShortVideoInfoImp shortVideoInfoImp = DraftManager.getInstance().getShortVideoInfoImp();
        if (shortVideoInfoImp != null && shortVideoInfoImp.isAfreshApply()) {
            previewContainer.post(() -> {
                int width = previewContainer.getWidth();
                int height = previewContainer.getHeight();
                ArrayList stickers = dataHandler.getStickers();
                if (stickers != null && stickers.size() > 0) {
                    // 按新的预览尺寸重新换算贴纸位置
                    for (StickerInfo info : (ArrayList<StickerInfo>) stickers) {
                        info.removeListLiteObject(virtualVideo);
                        RectF rect = new RectF(info.getRectOriginal());
                        float parentWidth = width;
                        float parentHeight = height;
                        info.setRectOriginal(new RectF(rect.left / info.getParentWidth() * parentWidth,
                                rect.top / info.getParentHeight() * parentHeight,
                                rect.right / info.getParentWidth() * parentWidth,
                                rect.bottom / info.getParentHeight() * parentHeight));
                        info.setParent(parentWidth, parentHeight);
                    }
                    new StickerExportHandler(this, stickers, width, height).applyToVideo(virtualVideo);
                }
            });
            shortVideoInfoImp.setAfreshApply(false);
        }
        if (shortVideoInfoImp != null && shortVideoInfoImp.isBackupRecover()) {
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    int width = PadEditActivity.this.previewFrame.getWidth();
                    int height = PadEditActivity.this.previewFrame.getHeight();
                    CommonStyleUtils.setPreviewSize(width, height);
                    RestoreShortVideoHelper helper = new RestoreShortVideoHelper();
                    PadEditActivity activity = PadEditActivity.this;
                    helper.restoreProject(activity, PadEditActivity.getVirtualVideo(activity),
                            PadEditActivity.getVideoView(PadEditActivity.this),
                            PadEditActivity.getEditDataHandler(PadEditActivity.this).getPipList(),
                            PadEditActivity.this.getSceneList(),
                            PadEditActivity.getVideoView(PadEditActivity.this).getPreviewWidth(),
                            PadEditActivity.getVideoView(PadEditActivity.this).getPreviewHeight(),
                            width, height, false);
                    ArrayList words = PadEditActivity.getEditDataHandler(PadEditActivity.this).getWords();
                    if (words != null && words.size() > 0) {
                        for (WordInfoExt ext : (ArrayList<WordInfoExt>) words) {
                            AnimInfo recoverInAnim = ext.getRecoverInAnim();
                            if (recoverInAnim != null && !recoverInAnim.isDownloaded()) {
                                PadEditActivity.getPendingAnims(PadEditActivity.this).add(recoverInAnim);
                            }
                            AnimInfo recoverOutAnim = ext.getRecoverOutAnim();
                            if (recoverOutAnim != null && !recoverOutAnim.isDownloaded()) {
                                PadEditActivity.getPendingAnims(PadEditActivity.this).add(recoverOutAnim);
                            }
                        }
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    PadEditActivity.setRecovered(PadEditActivity.this, true);
                    if (PadEditActivity.getPendingAnims(PadEditActivity.this).size() > 0
                            && CoreUtils.checkNetworkInfo(PadEditActivity.this) != 0) {
                        PadEditActivity.startAnimDownload(PadEditActivity.this);
                        return;
                    }
                    PadEditActivity.setDownloadProgress(PadEditActivity.this, 0);
                    PadEditActivity.finishRestore(PadEditActivity.this);
                }
            });
            return;
        }
        ArrayList words = dataHandler.getWords();
        if (words != null && words.size() > 0) {
            for (WordInfoExt ext : (ArrayList<WordInfoExt>) words) {
                ext.setVirtualVideo(virtualVideo, videoView);
                if (ext.isFontSize()) {
                    ext.recoverBubble();
                    ext.registeredCaption();
                    ext.getCaption().refresh(false, true);
                }
                AnimInfo recoverInAnim = ext.getRecoverInAnim();
                if (recoverInAnim != null && !recoverInAnim.isDownloaded()) {
                    animList.add(recoverInAnim);
                }
                AnimInfo recoverOutAnim = ext.getRecoverOutAnim();
                if (recoverOutAnim != null && !recoverOutAnim.isDownloaded()) {
                    animList.add(recoverOutAnim);
                }
            }
        }
        if (animList.size() > 0 && CoreUtils.checkNetworkInfo(this) != 0) {
            downloadAnims();
            return;
        }
        onRestoreFinished();
    }

    /**
     * Adds a media's whole sound as music at the scroll position, ending no later than
     * totalDuration. For example, 5000 ms of audio at 8000 in a 10000 ms project ends at 10000.
     * Media without audio only show a message.
     */
    public final void addAudioFromMedia(MediaObject media) {
        String audioPath = media.getMediaPath();
        if (!media.isHasAudio()) {
            showMessage(getString(R.string.video_no_audio));
            return;
        }
        String name = audioPath.substring(audioPath.lastIndexOf("/") + 1);
        SoundInfo sound = new SoundInfo();
        sound.setName(name);
        sound.setTrimStart(0);
        sound.setTrimEnd(Utils.floatToMillis(media.getDuration()));
        int start = thumbScrollView.getProgress();
        sound.setStart(start);
        int end = start + sound.getTrimEnd() - sound.getTrimStart();
        if (end > totalDuration) {
            end = totalDuration;
        }
        sound.setEnd(end);
        sound.setId(Utils.getMillisSuffix());
        sound.setPath(audioPath);
        dataHandler.addMusicWithUndo(sound, true);
        reload(false);
    }

    /**
     * Adds a picture-in-picture at position with the default rectangle for its aspect and blending
     * on. Its length is capped at the time left to the end of the last scene: with that end at
     * 10000 and a position of 7000, the cap is 3 s. It then switches to mode 5 and selects the new
     * item.
     */
    public final void addPipMedia(MediaObject media, int position) {
        media.setShowRectF(PipHelper.getDefaultShowRect(previewContainer, media.getWidth() * 1.0F / media.getHeight()));
        media.setBlendEnabled(true);
        float maxDuration = Utils.intMillisToSeconds(getSceneRange(sceneList.size() - 1)[1] - position);
        media.setTimeRange(0.0F, Math.min(media.getIntrinsicDuration(), maxDuration));
        if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            media.setClearImageDefaultAnimation(true);
        }
        float start = Utils.intMillisToSeconds(position);
        media.setTimelineRange(start, media.getDuration() + start);
        CollageInfo info = new CollageInfo(media, null);
        dataHandler.addCollageWithToast(info, true);
        DataManager.upInsertCollage(virtualVideo, info);
        dataHandler.setDisplayMode(5);
        updateTopButtons(getString(R.string.edit_menu_pip));
        showDataGroup();
        selectDataById(info.getId());
    }

    /**
     * Replaces the selected scene's media. Background stickers that lie fully inside the scene are
     * removed, and settings are copied from the old media. The new scene param keeps blur, path
     * and colour, and a background that showed the old media is rebuilt from the new one. Items
     * after the scene move by the length difference through applyTimeline.
     */
    public final void onAlbumMediaSelected(MediaObject media) {
        //替换素材
        if (media == null || selectedSceneIndex < 0 || selectedSceneIndex >= sceneList.size()) {
            return;
        }
        MediaObject currentMedia = ((Scene) sceneList.get(selectedSceneIndex)).getAllMedia().get(0);
        int[] bounds = getSelectedRect();
        //贴纸
        ArrayList stickerInfoList = dataHandler.getBackgroundStickers();
        for (int i = 0; i < stickerInfoList.size(); i++) {
            StickerInfo stickerInfo = (StickerInfo) stickerInfoList.get(i);
            if (stickerInfo.getStart() >= bounds[0] &&
                    stickerInfo.getEnd() <= bounds[1]) {
                dataHandler.removeStickerInfo(stickerInfo);
                FaceHandler.getInstance().removeSticker(stickerInfo);
            }
        }
        //替换素材
        replaceMediaTrack(media, currentMedia);
        //处理scene
        Scene scene = (Scene) sceneList.get(selectedSceneIndex);
        ExtSceneParam param = (ExtSceneParam) scene.getTag();
        Scene newScene = VirtualVideo.createScene();
        ExtSceneParam newParam = new ExtSceneParam();
        if (param != null) {
            newParam.setBgBlur(param.getBgBlur());
            newParam.setBgPath(param.getBgPath());
            newParam.setColor(param.getColor());
        } else {
            newParam.setBgBlur(-1.0F);
            newParam.setBgPath(null);
            newParam.setColor(0);
        }
        newScene.setTag(newParam);
        if (scene.getBackground() != null && scene.getBackground().getMediaPath().equals(currentMedia.getMediaPath())) {
            try {
                MediaObject newObject = new MediaObject(media.getMediaPath());
                newParam.setBgPath(newObject.getMediaPath());
                Utils.copyMediaProperties(media, newObject,
                        newParam.getBgBlur(), previewContainer.getWidth(),
                        previewContainer.getHeight());

                newScene.setBackground(newObject);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            if (!TextUtils.isEmpty(newParam.getBgPath())) {
                newScene.setBackground(scene.getBackground());
            } else {
                newScene.setBackground(scene.getBackgroundColor());
            }
        }
        newScene.addMedia(media);
        newScene.setTransition(scene.getTransition());
        setDataLabel(getString(R.string.edit_menu_replace), 36);
        // Length difference in ms, so 5 s replacing 3 s gives 2000.
        int difMillis = Utils.floatToMillis(media.getDuration() - currentMedia.getDuration());
        int[] sceneBounds = getSceneRange(selectedSceneIndex);
        dataHandler.applyTimeline(sceneBounds[0], sceneBounds[1], difMillis,
                sceneBounds[1], getDuration(), difMillis);
        sceneList.set(selectedSceneIndex, newScene);
        insertMediaObject(newScene.getAllMedia().get(0), 0, null);
        thumbNailGroup.replace(selectedSceneIndex, newScene);
        reload(true);
        onBackToTimeline();
        setDataPosition(1);
    }

    public final void replaceMediaTrack(MediaObject selected, MediaObject current) {
        ReplaceHelper.copyMediaSettings(selected, current, dataHandler.getProportion(), true);
    }

    /**
     * Attaches a VideoOb built from the trim range when the media has no tag; an existing tag is
     * kept.
     */
    public final void insertMediaObject(MediaObject media, int extType, ExtPicInfo picInfo) {
        if (media.getTag() == null) {
            media.setTag(new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(),
                    media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), extType, picInfo, 1));
        }
    }

    @Override
    public boolean canAddAt(int position) {
        // Refuses additions near the end. The limit is totalDuration minus the default position,
        // less a margin of 1/20 of that, at most 500 ms. With a total of 10000 and a default of
        // 1000, the limit is 9000 and the margin 450, so positions past 8550 fail.
        position = Math.max(position, 0);
        int defaultPosition = dataHandler.getDefaultPosition();
        int maxPosition = totalDuration - defaultPosition;
        int maxAllowed = Math.min(maxPosition / 20, 500);
        if (position > maxPosition - maxAllowed) {
            showToast(R.string.add_failed);
            return false;
        }
        return true;
    }

    // 只刷新当前
    public final void updateKeyframeView(boolean onlyConstants) {
        // Refreshes keyframes of the selected scene, skipping the ending. Unless onlyConstants is
        // set, an empty rectangle on rect-placed media is filled from the core rectangle first.
        int sceneIndex = selectedSceneIndex;
        if (sceneIndex >= 0 && keyframeHandler != null &&
                (dataHandler.getEndingMedia() == null || sceneIndex < sceneList.size() - 1) && sceneIndex < sceneList.size()) {
            MediaObject media = ((Scene) sceneList.get(sceneIndex)).getAllMedia().get(0);
            int[] bounds = getSceneRange(sceneIndex);
            if (!onlyConstants && media.getShowRectF().isEmpty() && media.isShowByRectF()) {
                media.setShowRectF(media.getCoreShowRectF());
            }
            keyframeHandler.refreshMediaKeyFrame(media, bounds, onlyConstants);
            keyframeHandler.showMediaAt(getCurrentPosition(), media, bounds, dragMediaView);
            thumbNailGroup.freshKeyframe(sceneIndex);
            setDataPosition(1);
        }
    }

    @Override
    public boolean applyFreeze(EffectInfo info, String path, boolean isEffectGroup) {

        onVideoPause();
        if (isEffectGroup) {
            if (effectActive || effectPending) {
                seekToScene(effectStartPos);
                effectActive = false;
                setDragMode(false);
            }
            if (virtualVideo != null) {
                virtualVideo.clearEffects(videoView);
                ArrayList<EffectInfo> effectInfos = new ArrayList<>();
                if (info != null)
                    effectInfos.add(info);
                DataManager.loadEffects(virtualVideo, effectInfos);
                virtualVideo.updateEffects(videoView);
            }
            // 从当前位置预览特效 3 秒
            effectStartPos = getCurrentPosition();
            setDragMode(true);
            effectEndPos = effectStartPos + 3000;
            effectActive = true;
            seekToScene(effectStartPos);
            onVideoStart();
            return true;
        }
        if (info == null) {
            if (virtualVideo != null) {
                virtualVideo.clearEffects(videoView);
                ArrayList<EffectInfo> effectInfos = new ArrayList<>();
                if (effectInfos.size() > 0) {

                    DataManager.loadEffects(virtualVideo, effectInfos);
                }
                virtualVideo.updateEffects(videoView);
            }
            return true;
        }
        this.effectInfo = info;
        if (dataHandler.getDisplayMode() == 1) {
            if (selectedSceneIndex >= 0 && selectedSceneIndex < sceneList.size()) {
                Scene scene = getCurrentScene();
                int[] bounds = getSceneRange(selectedSceneIndex);
                if (scene.getDuration() > 1.0F && getCurrentPosition() - bounds[0] > 500
                        && bounds[1] - getCurrentPosition() > 500) {
                    thumbNailGroup.setIndex(selectedSceneIndex);

                    if (TextUtils.isEmpty(path)) {
                        showLoading();
                        float st = Utils.intMillisToSeconds(getCurrentPosition() - bounds[0]);
                        addFreezeFrame(st, ((Scene) sceneList.get(selectedSceneIndex)).copy());
                        return true;
                    }
                    Message message = Message.obtain();
                    message.what = 25;
                    message.obj = path;
                    uiHandler.sendMessage(message);
                    return true;
                }
                showMessage(getString(R.string.error_freeze_no));
            }
            return false;
        }

        return true;
    }

    @Override
    public RectF getWorkspaceRect() {
        return null;
    }
    public RelativeLayout coverContainer;
    public TextView cancelText;
    public TextView exportButton;
    public TextView coverText;
    public ImageView ivNoviceDummy;
    public ImageView backButton2;
    public ImageView fastEndButton;
    public ImageView fastStartButton;
    public ImageView fullPlayButton;
    public LinearLayout menuFragmentContainer;
    public LinearLayout gifTab;
    public LinearLayout startLayout;
    public RelativeLayout exportPanel;
    public TextView leftTimeText;
    public int selectIndex;
    public int maxCount2;

    public int exportState;

    public boolean isSubtitleMode;

    /**
     * 加入第一个媒体后初始化编辑界面
     *
     * @param object 媒体
     */
    public final void applyFirstMedia(MediaObject object) {
        // The buttons switch to their active look the first time only. The project then loads on
        // the draft executor, and the views are wired on the UI thread.
        if (!isSubtitleMode) {
            isSubtitleMode = true;
            exportButton.setBackground(getResources().getDrawable(R.drawable.bg_edit_export));
            exportButton.setTextColor(getResources().getColor(R.color.black));
            saveText.setBackground(getResources().getDrawable(R.drawable.bg_edit_export));
            saveText.setTextColor(getResources().getColor(R.color.black));


            cancelText.setBackground(getResources().getDrawable(R.drawable.bg_arc_size));
            cancelText.setTextColor(getResources().getColor(R.color.white));
            Drawable arrowDown = ContextCompat.getDrawable(
                    this, R.drawable.ic_arrow_down);
            cancelText.setCompoundDrawables(null, null, arrowDown, null);


            playButton.getBackground().setAlpha(255);
            coverText.setTextColor(getResources().getColor(R.color.pad_paly_color));
            playImage.getBackground().setAlpha(255);
            fastEndButton.setVisibility(View.VISIBLE);
            fastStartButton.setVisibility(View.VISIBLE);
            timelineView.setVisibility(View.VISIBLE);
        }
        findViewCast(R.id.tv_promptss).setVisibility(View.GONE);
        //切换到子线程去处理其他逻辑
        PadEditActivity activity = this;
        DraftManager.getInstance().execute(new RunnablePriority(1, () -> {
            ShortVideoInfoImp shortVideoInfo = activity.loadShortVideoInfo(object);
            int duration = shortVideoInfo != null ? Utils.floatToMillis(shortVideoInfo.getDuration()) : activity.getTotalDuration();
            activity.dataHandler.setDuration(duration);

            // isLoaded is true when there is no draft info or the draft has no proportion.
            activity.isLoaded = shortVideoInfo == null || shortVideoInfo.getProportionAsp() == 0;
            // 尚未设置比例时使用配置的比例
            switch (activity.uiConfiguration.videoProportion) {
                case 0:
                    break;
                case 1:
                    if (activity.dataHandler.getProportion() == 0f)
                        activity.dataHandler.setProportion(1f);//默认保存1:1
                    break;
                case 2:
                    if (activity.dataHandler.getProportion() == 0f)
                        activity.dataHandler.setProportion(16f / 9f);
                    break;
            }


            DraftManager.getInstance().setShortInfo(shortVideoInfo);
            activity.runOnUiThread(() -> {
                activity.initExportHandler();
                activity.initViewListeners();
                activity.initTimelineViews();
                activity.computeOutputSize();
                activity.applyAspectRatio();

                for (Scene scene : (List<Scene>) activity.sceneList) {
                    MediaObject media = scene.getAllMedia().get(0);
                    activity.insertMediaObject(media, 0, null);
                }
                activity.initListeners();

                activity.dragMediaView.post(() -> activity.setPreviewVisible(false));
                if (shortVideoInfo != null) {
                    // An ending is added only for a draft flagged with one whose file exists.
                    if (shortVideoInfo.isEnding() && FileUtils.isExist(activity.exportPath)) {
                        try {
                            MediaObject endingObj = new MediaObject(activity, activity.exportPath);
                            activity.dataHandler.setEndingMedia(endingObj);
                            //添加Ending
                            Scene scene = VirtualVideo.createScene();
                            scene.addMedia(endingObj);
                            activity.sceneList.add(scene);
                            activity.thumbNailGroup.addEnding(scene);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    if (shortVideoInfo.isTemplate()) {
                        MediaCoverInfo coverInfo = shortVideoInfo.getCoverInfo();
                        if (coverInfo != null && coverInfo.isCoverVideo() && !coverInfo.isChange()) {
                            activity.uiHandler.sendEmptyMessageDelayed(31, 100);
                        }
                        activity.exportTemplateEnabled = false;
                    }
                }
                activity.exportTemplateEnabled = true;

                //是否开启模板导出
                activity.exportTemplateEnabled = !activity.uiConfiguration.hideExportTemplate;
                //初始化评分器
                AnalyzerManager.getInstance().init(activity);
                activity.rebuildPreview(false, false);

                activity.setMenusEnabled(true);
                ((TextView) activity.findViewCast(R.id.tv_save_and_exit)).setText(activity.getString(R.string.vemultitrack_save_and_exit));
            });
        }));
    }

    /**
     * 替换媒体的媒体资源
     *
     * @param newObj 新媒体
     */
    public final void replaceCollageMedia(MediaObject newObj) {
        CollageInfo collageInfo = dataHandler.getCollageAt(dataGroupView.getCurrentData().getIndex());
        MediaObject oldObj = collageInfo.getMediaObject();

        replaceMediaTrack(newObj, oldObj);
        DataManager.removeCollage(virtualVideo, collageInfo);
        float realTime = Math.min(oldObj.getDuration(), newObj.getIntrinsicDuration());
        newObj.setTimeRange(0, realTime);
        //图片清除默认动画
        if (newObj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            newObj.setClearImageDefaultAnimation(true);
        }
        long start = collageInfo.getStart();
        long end = collageInfo.getEnd();
        collageInfo.setMedia(newObj, null);
        collageInfo.updateLineTime(Utils.longMillisToSeconds(start), Utils.longMillisToSeconds(end));
        collageInfo.getMediaObject().refresh();
        EditHelper.upsertCollage(dataHandler, collageInfo, virtualVideo);
        PadEditActivity activity = this;
        //更新thumb
        ThumbNailPIPDownUtils.getInstance().loadThumbs(this, dataHandler.getCollages(), dataGroupView.getCurrentData().getIndex(), () -> {
            if (activity.dataGroupView != null) {
                if (activity.dataHandler.getDisplayMode() == 5) {
                    activity.runOnUiThread(() -> {
                        activity.dataGroupView.invalidate();
                    });
                }
            }
        });
        EditHelper.replacePipMediaForCollage(dataHandler.getExtEffects(), newObj, collageInfo, virtualVideo);
        int index = dataGroupView.getIndex();
        dataGroupView.start(dataHandler, null);
        dataGroupView.setIndex(index);
        editMenuHandler.setPipIndex(index);
    }

    /**
     * 当前时间是否有涂鸦标签 有则选中
     *
     * @param isSelectMeun 是否选中底部菜单 选中则表示要打开涂鸦编辑位置
     */
    public final boolean selectFourthTrack(boolean isSelectMeun) {
        // Graffiti is matched by time only: the latest graffiti covering the playhead is selected,
        // wherever the tap landed.
        ArrayList<GraffitiInfo> infos = dataHandler.getVisibleGraffiti();
        int size = infos.size();
        for (int i = size - 1; i >= 0; i--) {
            GraffitiInfo info = infos.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                if (isSelectMeun) {
                    onClickMenu(findViewCast(R.id.rb_doodle));
                }
                onVideoPause();
                dataGroupView.start(dataHandler, null);
                dataGroupView.setSelectId(info.getId());
                return true;
            }
        }
        return false;
    }


    /**
     * Looks up views and gives them their inactive look; applyFirstMedia later dims or enables the
     * play, fast-seek and full-screen controls. The drag library's item listener adds a picked
     * picture as a picture-in-picture or a clip, or starts the project with it when there are no
     * scenes.
     */
    public final void initViews() {
        findViewCast(R.id.rb_close).setOnClickListener(this);
        findViewCast(R.id.tv_save_and_exit).setOnClickListener(this);
        findViewCast(R.id.ll_lock).setVisibility(View.GONE);

        playButton = (ImageView) findViewCast(R.id.btn_play);
        fastStartButton = (ImageView) findViewCast(R.id.btn_fast_start);
        fastEndButton = (ImageView) findViewCast(R.id.btn_fast_end);
        playImage = (ImageView) findViewCast(R.id.btnFullScreen);
        bottomBarLayout2 = (LinearLayout) findViewCast(R.id.ll_video);

        fastEndButton.setVisibility(View.GONE);
        fastStartButton.setVisibility(View.GONE);
        playImage.getBackground().setAlpha(50);
        playButton.getBackground().setAlpha(50);
        playButton.setOnClickListener(this);

        lockButton = (ImageView) findViewCast(R.id.btn_lock);
        confirmLayout = (LinearLayout) findViewCast(R.id.ll_confirm);
        dragMaskView = (ImageView) findViewCast(R.id.iv_drag_mask);
        maskMenuView = (HorizontalEditMenuView) findViewCast(R.id.btn_mask);
        secondMenuView = (HorizontalEditMenuView) findViewCast(R.id.btn_second_menu);
        subMenuView = (HorizontalEditMenuView) findViewCast(R.id.btn_sub_menu);
        tipText = (TextView) findViewCast(R.id.tvTip);
        redoButton = (ImageView) findViewCast(R.id.btn_reset);
        iconView = (ImageView) findViewCast(R.id.cvToast);
        exportButton = (TextView) findViewCast(R.id.btnExport);
        saveText = (TextView) findViewCast(R.id.btnTemplate);
        cancelText = (TextView) findViewCast(R.id.btn_size);
        exportButton.setBackground(getResources().getDrawable(R.drawable.pad_bg_edit_export));
        exportButton.setTextColor(getResources().getColor(R.color.pad_bg_color));

        saveText.setBackground(getResources().getDrawable(R.drawable.pad_bg_edit_export));
        saveText.setTextColor(getResources().getColor(R.color.pad_bg_color));

        if (!TemplateEntry.enableTemplate) {
            saveText.setVisibility(View.GONE);
        }


        cancelText.setBackground(getResources().getDrawable(R.drawable.pad_bg_edit_export));
        cancelText.setTextColor(getResources().getColor(R.color.pad_bg_color));
        Drawable drawable = ContextCompat.getDrawable(
                this, R.drawable.ic_arrow_down_e);
        cancelText.setCompoundDrawables(null, null, drawable, null);

        cutMenuView = (HorizontalEditMenuView) findViewCast(R.id.rb_proportion);//比例
        // The seven views initListeners hands to onClick: the clip bar's items and the lock and
        // reset buttons, whose ids onClick handles.
        mediaMenuView = (HorizontalEditMenuView) findViewCast(R.id.btn_keyframe);
        audioMenuView = (HorizontalEditMenuView) findViewCast(R.id.btn_split);
        textMenuView = (HorizontalEditMenuView) findViewCast(R.id.btn_copy);
        effectMenuView = (HorizontalEditMenuView) findViewCast(R.id.btn_delete);
        stickerMenuView = (HorizontalEditMenuView) findViewCast(R.id.btn_morph);
        zoomOutButton = (ImageView) findViewCast(R.id.btn_lock);
        zoomInButton = (ImageView) findViewCast(R.id.btn_reset);
        fullScreenBar = (RelativeLayout) findViewCast(R.id.ll_full_screen);
        fullScreenLayout = (RelativeLayout) findViewCast(R.id.rl_fu_screen);
        timeText = (TextView) findViewCast(R.id.tv_prompt);
        /*缩略图区域*/
        thumbScrollView = (ThumbHorizontalScrollView) findViewCast(R.id.hsv_timeline);
        menuLayout = (LinearLayout) findViewCast(R.id.rl_timeline);
        timelineView = (TimelineView) findViewCast(R.id.timeline);
        timelineView.setVisibility(View.GONE);

        centerLineView = (CenterlineView) findViewCast(R.id.center_line);
        thumbNailGroup = (ThumbNailLineGroup) findViewCast(R.id.thumbnail);

        dataTimeLineView = (DataTimeLineView) findViewCast(R.id.dataline);
        dataGroupView = (DataGroupView) findViewCast(R.id.data_group);

        previewContainer = (FrameLayout) findViewCast(R.id.linear_container);

        keyframeLayout = (LinearLayout) findViewCast(R.id.ll_data_group);
        // bottomMenuView and mediaMenuView are both btn_keyframe. copyMenu, adjustMenuView,
        // copyMenuView and bottomMenuView2 are the same views as textMenuView, audioMenuView,
        // effectMenuView and stickerMenuView.
        bottomMenuView = (HorizontalEditMenuView) findViewCast(R.id.btn_keyframe);

        dataGroupView.setBtnKeyframe(bottomMenuView);
        audioView = (AudioView) findViewCast(R.id.audio);
        copyMenu = (HorizontalEditMenuView) findViewCast(R.id.btn_copy);
        adjustMenuView = (HorizontalEditMenuView) findViewCast(R.id.btn_split);
        copyMenuView = (HorizontalEditMenuView) findViewCast(R.id.btn_delete);
        bottomMenuView2 = (HorizontalEditMenuView) findViewCast(R.id.btn_morph);
        backButton = (ImageView) findViewCast(R.id.iv_start);
        backButton2 = (ImageView) findViewCast(R.id.iv_end);
        forwardButton = (ImageView) findViewCast(R.id.iv_split);
        backwardButton = (ImageView) findViewCast(R.id.iv_split1);
        startLayout = (LinearLayout) findViewCast(R.id.ll_start);
        bottomPanel = (LinearLayout) findViewCast(R.id.ll_end);
        backButton.setOnClickListener(this);
        backButton2.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        bottomMenuView2.setEnabled(false);

        fullPlayButton = (ImageView) findViewCast(R.id.btn_full_play);
        leftTimeText = (TextView) findViewCast(R.id.tv_current_time);
        rightTimeText = (TextView) findViewCast(R.id.tv_total_time);
        progressSeekBar = (ExtSeekBar2) findViewCast(R.id.sb_time);
        cropStub = (ViewStub) findViewCast(R.id.vsCrop);


        coverContainer = (RelativeLayout) findViewCast(R.id.rl_cover);
        coverContainer.setOnClickListener(v -> {
            //拦截
        });

        coverText = (TextView) findViewCast(R.id.tv_progress);
        previewFrame = (PreviewFrameLayout) findViewCast(R.id.pfl_video);
        videoView = (VirtualVideoView) findViewCast(R.id.vvp_video);

        PadEditActivity activity = this;
        dragLibraryView = (DragLibraryView) findViewCast(R.id.dragLv);
        dragLibraryView.setItemOnClickListener((imageItem, isPip) -> {
            if (activity.editMenuFragment == null) {
                activity.editMenuFragment = activity.editMenuHandler.getEditMenuFragment();
            }
            activity.dragLibraryView.setVisibility(View.GONE);
            if (imageItem == null) {
                if (activity.sceneList.size() < 1) {
                    activity.thumbNailGroup.setTips(true);
                }
                return;
            }
            activity.bottomBarLayout.setVisibility(View.GONE);
            MediaObject mediaObject = activity.createImageMedia(imageItem);
            activity.thumbNailGroup.setTips(false);

            if (isPip) {
                activity.previewContainer.setVisibility(View.VISIBLE);
                activity.dataHandler.setDisplayMode(5);
                if (activity.editMenuFragment == null) {
                    activity.editMenuFragment = activity.editMenuHandler.getEditMenuFragment();
                }
                activity.editMenuFragment.openMenu(4);
                activity.showDataGroup();
                activity.updateTopButtons(activity.getString(R.string.edit_menu_pip));
                activity.addPipMedia(mediaObject, activity.thumbScrollView.getProgress());

                activity.editMenuHandler.setMenuVisible(true);
            } else {
                if (activity.sceneList.size() < 1) {
                    activity.showLoading();
                    activity.applyFirstMedia(mediaObject);
                } else {
                    ArrayList<MediaObject> list = new ArrayList<>();
                    list.add(mediaObject);
                    activity.addMediaToTimeline(list, null);
                    activity.editMenuFragment.refreshMenu();
                }
            }
        });

        updateMenuViews(false);

        // The first-run guide shows until its OK button records it as shown; after that the tips
        // bar shows instead.
        if (!AppConfiguration.isFirstGuideShown()) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.vStubFirstLayout);
            viewStub.inflate();
            findViewCast(R.id.ll_dialog).setOnClickListener(view -> {
                //拦截点击事件
            });
            findViewCast(R.id.tv_dialog_ok).setOnClickListener(view -> {
                AppConfiguration.setFirstGuideShown(true);
                viewStub.setVisibility(View.GONE);
            });
            findViewCast(R.id.llTisps).setVisibility(View.GONE);

        } else {
            findViewCast(R.id.llTisps).setVisibility(View.VISIBLE);
        }

        noviceLayout = (RelativeLayout) findViewCast(R.id.rlNovice);
        ivNoviceDummy = (ImageView) findViewCast(R.id.ivNovice);
        ivNoviceDummy.setOnClickListener(this);

        exportPanel = (RelativeLayout) findViewCast(R.id.llExport);
        previewLayout = (LinearLayout) findViewCast(R.id.tv_video);
        gifTab = (LinearLayout) findViewCast(R.id.tv_gif);
        exportPanel.setOnClickListener(view -> activity.exportPanel.setVisibility(View.GONE));
        previewLayout.setOnClickListener(this);
        gifTab.setOnClickListener(this);
    }

    @Override
    public RectF getTrackRect() {
        return null;
    }

    @Override
    public void setMultiSelect(boolean isSelectable) {

    }

    @Override
    public void reload(boolean seekAudio) {
        // Pauses and seeks to the current position through pauseAndSeek; seekAudio true also
        // disables the clip-bar items.
        this.pauseAndSeek(seekAudio, getCurrentPosition());
    }

    @Override
    public ViewGroup getPopupContainer() {
        if (menuFragmentContainer == null) {
            menuFragmentContainer = (LinearLayout) findViewById(R.id.ll_menu_fragment);
        }
        return menuFragmentContainer;
    }

    /**
     * isSameBuild reloads only the music into the existing build. Otherwise the player and video
     * are reset and the aspect ratio applied. Unless changged is set, every scene is added and the
     * video built again. isEditing is cleared in both cases.
     */
    public void rebuildPreview(boolean isSameBuild, boolean changged) {
        isEditing = false;
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }
        if (isSameBuild) {
            onVideoPause();
            DataManager.loadPreview(virtualVideo, dataHandler, 2, false);
            virtualVideo.updateMusic(videoView);
            dismiss2();
            return;
        }
        if (videoView == null) {
            dismiss2();
            return;
        }
        videoView.reset();
        virtualVideo.reset();
        videoView.setBackgroundColor(getResources().getColor(R.color.pad_bg_color));
        updatePreviewAspectRatio();
        if (!changged) {
            addScenesToVideo(virtualVideo, false);
            try {
                virtualVideo.build(videoView);
            } catch (InvalidStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    /**
     * 重新刷新预览
     *
     * @param refreshed 是否重绑
     * @param timeLine  时间区间，可为空
     */
    @Override
    public void refreshPlayer(boolean refreshed, int[] timeLine) {
        // With refreshed, the selected row is updated and listeners get the position; otherwise
        // keyframes and thumbnails refresh. A timeLine whose start is below its end is then played
        // as a range, and anything else just updates the time text.
        onVideoPause();
        if (refreshed) {
            int index = dataGroupView.getIndex();
            dataGroupView.update(index);
            notifyPreviewPosition(getCurrentPosition());
        } else {
            refreshKeyframes(false);
            thumbNailGroup.refresh();
        }
        if (timeLine != null) {
            int start = timeLine[0];
            int end = timeLine[1];
            if (start < end) {
                playRange(-1, start, end);
                return;
            }
        }
        updateTimeText();
    }
    public int initType;
    public ImageView dragIconView;

    public int lastTrackIndex;
    public TextView currentTimeText;
    public HorizontalEditMenuView maskMenuView;

    public int selSlotIndex;

    public boolean isAlbumOpen;

    /**
     * Applies a crop to the selected picture-in-picture. If the crop's aspect differs by more than
     * 0.001, the show rectangle is resized around its centre, keeping its longer side. For
     * example, a 600-pixel side with a 2:1 crop gives 600 by 300, which is 0.5 by 0.375 in a 1200
     * by 800 container. Angle and flip follow the crop.
     */
    public final void applyCropFromScene(Scene scene) {
        dataHandler.recordUndoWithMode(getString(R.string.edit_menu_crop), 5);
        MediaObject mediaObject_crop = scene.getAllMedia().get(0);

        MediaObject mediaObject = dataHandler.getCollageAt(dataGroupView.getCurrentData().getIndex()).getMediaObject();
        VideoOb tag = (VideoOb) mediaObject_crop.getTag();
        if (tag != null) {
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb != null)
                videoOb.setCropMode(tag.getCropMode());
            else
                mediaObject.setTag(tag);
        }

        mediaObject.setAnimationList(null);


        RectF originalRectF = mediaObject.getClipRectF();

        mediaObject.setClipRectF(mediaObject_crop.getClipRectF());
        RectF clipRectF = mediaObject_crop.getClipRectF();
        RectF showRect = mediaObject.getShowRectF();
        if ((!originalRectF.isEmpty() || !clipRectF.isEmpty()) && (Math.abs(clipRectF.width() / clipRectF.height() - originalRectF.width() / originalRectF.height()) > 0.001f)) {
            float size = 0;
            if (showRect.isEmpty()) {
                size = aspectRatio > 1 ? previewContainer.getWidth() : previewContainer.getHeight();
            } else {
                size = Math.max(showRect.width() * previewContainer.getWidth(), showRect.height() * previewContainer.getHeight());
            }

            float h;
            float w;
            if (clipRectF.width() / clipRectF.height() > 1) {
                w = size;
                h = size / (clipRectF.width() / clipRectF.height());
            } else {
                h = size;
                w = size * (clipRectF.width() / clipRectF.height());
            }
            float width = w / previewContainer.getWidth();
            float height = h / previewContainer.getHeight();
            if (!mediaObject.isShowByRectF())
                mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(),
                        mediaObject.getLb(), mediaObject.getRb());
            else
                mediaObject.setShowRectF(new RectF(showRect.centerX() - width / 2, showRect.centerY() - height / 2, showRect.centerX() + width / 2, showRect.centerY() + height / 2));

        }
        if (mediaObject.getShowAngle() != mediaObject_crop.getShowAngle()) {
            mediaObject.setShowAngle(mediaObject_crop.getShowAngle());
            keyframeHandler.refreshCollageKeyFrame(dataHandler.getCollageAt(dataGroupView.getCurrentData().getIndex()), true);
            dragMediaView.setAngle(-mediaObject.getShowAngle());
        }
        if (mediaObject_crop.getFlipType() != mediaObject.getFlipType()) {

            mediaObject.setFlipType(mediaObject_crop.getFlipType());

        }
        mediaObject.refresh();

        editMenuHandler.setPipIndex(dataGroupView.getCurrentData().getIndex());
        setDataPosition(5);
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public void clickView(View view) {
        if (cropFragment != null) {
            cropFragment.clickView(view);
        }
    }

    @Override
    public void onItemTouchEvent(ImageItem item, MotionEvent event, int[] index) {
        thumbNailGroup.setTips(false);
        dragLibraryView.setVisibility(View.VISIBLE);
        dragLibraryView.setItem(item, index);
        if (sceneList.size() > 0) {
            dragLibraryView.setDrawPip(true);
        }
        dragLibraryView.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the drag library is showing, every touch goes to it and the rest of the window
        // sees none.
        if (dragLibraryView.getVisibility() == View.VISIBLE) {
            dragLibraryView.onTouchEvent(event);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void playRange(int effectStartPos, int startPos, int start) {
        // Plays from startPos with the effect-preview flag on; a negative first argument means
        // there is no effect start. The third argument is kept in clipStart.
        onVideoPause();
        setDragMode(true);
        if (effectStartPos < 0) {
            effectActive = false;
        } else {
            effectActive = true;
            this.effectStartPos = effectStartPos;
        }
        this.clipStart = start;
        seekTo(startPos);
        onVideoStart();

    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }


    /**
     * 自定义菜单 显示/隐藏 逻辑
     *
     * @param index  选中数据的索引，-1 时隐藏菜单
     * @param menuId 点击的菜单Id
     */
    public final void handleMenuAction(int index, int menuId) {
        if (dataHandler.getDisplayMode() != 1) {
            showKeyframeTips(false);
            if (editMenuFragment == null)
                editMenuFragment = editMenuHandler.getEditMenuFragment();

            thumbNailGroup.setIndex(-1);

            if (index == -1) {//隐藏菜单 取消选中
                if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    if (editMenuHandler.getCurrentFragmentIndex() == 0)
                        onSure(false);
                    int type = dataHandler.getDisplayMode();
                    if (type == 5)
                        editMenuFragment.mapMenuType(type);

                } else if (editMenuFragment.getLevel() > 2 && dataHandler.getDisplayMode() == 5) {
                    maskMenuView.setEnabled(false);
                    editMenuFragment.mapMenuType(dataHandler.getDisplayMode());
                    editMenuHandler.setPipIndex(-1);
                } else if (editMenuFragment.getLevel() > 2) {
                    editMenuFragment.mapMenuType(dataHandler.getDisplayMode());
                }
                dataTimeLineView.setIndex(-1);
                dragHandler.exitEdit();
                confirmLayout.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                return;
            }
            //fragment 切换 显示 对应tab/位置
            if (menuId != 0) {
                int id = editMenuFragment.getSelectedTab();
                if (id > 0) {
                    dataHandler.setDisplayMode(id);
                    setPreviewVisible(false);
                }
            }
            int type = dataHandler.getDisplayMode();//获取tab状态
            TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
            if (currentData != null) {

                if (menuId == 3002)
                    editMenuFragment.setExtractWord(currentData.getIsExtractWord());
                else if (type == 4)
                    editMenuFragment.setTimelineTips(menuId == 32 || menuId == 34);

                // The edge panel follows the half of the item the playhead is in. For an item at
                // 2000..6000, a playhead at 4000 or earlier shows the confirm panel and allows
                // moving left; a later one shows the end panel.
                if (type != 4 && type != 5) {
                    if ((currentData.getTimelineEnd() - currentData.getTimelineStart()) / 2 + currentData.getTimelineStart() >= getCurrentPosition()) {
                        confirmLayout.setVisibility(View.VISIBLE);
                        isAlbumOpen = true;
                        dataGroupView.setMove(true, false);
                        bottomPanel.setVisibility(View.GONE);
                    } else {
                        isAlbumOpen = false;
                        confirmLayout.setVisibility(View.GONE);
                        bottomPanel.setVisibility(View.VISIBLE);
                        dataGroupView.setMove(false, true);
                    }
                    updateNavButtons(currentData, isAlbumOpen);
                }

                if (type == 3) {
                    editMenuHandler.onEditItemClick(menuId);
                    updateMenuPosition(type, menuId);
                    dragHandler.editByType(currentData.getIndex(), menuId);
                } else if (type == 4) {
                    updateMenuPosition(type, menuId);
                    showKeyframeTips(true);
                } else if (type == 5) {
                    maskMenuView.setEnabled(true);
                    updateMaskState(getCollageInfo().getMediaObject());
                    updateMenuPosition(type, menuId);
                    editMenuFragment.updatePipMenu(dataHandler.getCollageAt(index));
                    editMenuHandler.setPipIndex(index);
                } else if (type == 6) {
                    if (menuId == 6) {
                        updateMenuPosition(type, menuId);
                        editMenuHandler.onEditItemClick(menuId);
                        copyMenuView.setEnabled(true);
                        copyMenu.setEnabled(true);
                        adjustMenuView.setEnabled(true);
                    } else if (menuId == 16) {
                        editMenuFragment.openMenu(12);
                        copyMenuView.setEnabled(true);
                    }
                } else if (type == 7) {
                    editMenuFragment.openMenu(6);
                    editMenuHandler.onEditItemClick(menuId);
                    copyMenuView.setEnabled(true);
                    copyMenu.setEnabled(true);
                    adjustMenuView.setEnabled(true);
                } else if (type == 12) {
                    editMenuFragment.openMenu(10);
                    copyMenu.setEnabled(true);
                    adjustMenuView.setEnabled(true);
                    copyMenuView.setEnabled(true);
                } else if (type == 9) {
                    copyMenu.setEnabled(true);
                    copyMenuView.setEnabled(true);
                    adjustMenuView.setEnabled(true);
                    dragHandler.editByType(currentData.getIndex(), type);
                    editMenuFragment.openMenu(9);
                } else if (type == 3001) {
                    updateMenuPosition(type, menuId);
                } else if (type == 16) {
                    if (menuId == 6) {
                        updateMenuPosition(6, menuId);
                        editMenuHandler.onEditItemClick(menuId);
                        copyMenuView.setEnabled(true);
                        copyMenu.setEnabled(true);
                        adjustMenuView.setEnabled(true);
                    } else {
                        editMenuFragment.openMenu(12);
                        copyMenuView.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Updates the time texts and the views tied to the playhead. In clip mode, leaving the
     * selected scene disables the two split items, or, with no menu or drag, returns to the
     * timeline. Background mode re-selects the scene under the playhead. Audio mode enables split
     * and copy only inside the item. Keyframes and listeners then follow.
     */
    public final void setPlayPosition(int position) {
        updateTimeText();
        int clampedPosition = Math.max(0, Math.min(position, totalDuration));
        String timeStr = formatTime(clampedPosition) + "/" + formatTime(totalDuration);
        rightTimeText.setText(timeStr);
        if (!fullScreenEnabled) {
            if (dataGroupView.getIndex() != -1)
                refreshAtPosition(position);

            if (isFullScreen)
                leftTimeText.setText(formatTime(clampedPosition));

            int type = dataHandler.getDisplayMode();
            if (type == 1) {
                int[] bounds = getSceneRange(selectedSceneIndex);
                if (clampedPosition >= bounds[0] && clampedPosition <= bounds[1]) {
                    if (selectedSceneIndex != -1 && selectedSceneIndex < sceneList.size() - 1) {
                        cutMenuView.setEnabled(true);
                        adjustMenuView.setEnabled(true);
                    }
                } else if (findViewCast(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    cutMenuView.setEnabled(false);
                    adjustMenuView.setEnabled(false);
                } else if (!isDragging) {
                    onBackToTimeline();
                }
            } else if (type == 8) {
                int[] bounds = getSceneRange(selectedSceneIndex);
                if (position < bounds[0] || position > bounds[1]) {
                    selectScene(getTransitionIndex());
                    setPreviewVisible(true);
                    thumbNailGroup.setIndex(selectedSceneIndex);
                    editMenuHandler.refreshEditMenu();
                }
            } else if (type == 4) {
                TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
                if (currentData != null) {
                    if (position < currentData.getTimelineStart() || position > currentData.getTimelineEnd()) {
                        cutMenuView.setEnabled(false);
                        adjustMenuView.setEnabled(false);
                    } else {
                        cutMenuView.setEnabled(true);
                        adjustMenuView.setEnabled(true);

                        copyMenu.setEnabled(true);
                        copyMenuView.setEnabled(true);
                    }
                } else
                    showKeyframeTips(false);
            }

            if (keyframeLayout.getVisibility() == View.VISIBLE) {//刷新关键帧
                dataGroupView.freshKeyframe(position);
            }
            notifyPreviewPosition(position);
            if (keyframeHandler != null && selectedSceneIndex >= 0 && selectedSceneIndex < sceneList.size()) {
                keyframeHandler.showMediaAt(position, ((Scene) sceneList.get(selectedSceneIndex)).getAllMedia().get(0),
                        getSceneRange(selectedSceneIndex), dragMediaView);
            }

        }
    }

    @Override
    public void setTracking(boolean is) {
        if (dragView != null) {
            dragView.setEnableMoveItem(is);
        }
    }

    @Override
    public FrameLayout getContainer() {
        return previewContainer;
    }

    @Override
    public int getCurrentPosition() {
        // Player seconds become ms; the result is 0 before the player exists.
        return videoView != null ? Utils.floatToMillis(videoView.getCurrentPosition()) : 0;
    }

    @Override
    public int getDuration() {
        return totalDuration;
    }

    @Override
    public RectF getEditDragViewRectF() {
        // The sticker drag rectangle in 0..1 of the preview frame.
        RectF rectF = dragView.getShowRect();
        float canvasWidth = previewFrame.getWidth();
        float canvasHeight = previewFrame.getHeight();
        return new RectF(rectF.left / canvasWidth, rectF.top / canvasHeight, rectF.right / canvasWidth, rectF.bottom / canvasHeight);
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
        return dataHandler;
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
    public void refreshTrack() {
        if (editMenuHandler != null)
            editMenuHandler.refreshTrack();
    }

    @Override
    public float getShowAngle() {
        return 0;
    }

    @Override
    public int getShowMode() {
        return 1;
    }

    @Override
    public void refreshPreview() {
        thumbNailGroup.setMute(dataHandler.isMute());
    }


    /**
     * Splits the currently selected media clip into two parts at the current playback position.
     * If the clip is an image, adjusts its intrinsic duration accordingly.
     * If the clip is a video, splits it by updating its time range.
     * After splitting, refreshes the scene list and updates the UI.
     */
    public final boolean splitScene(String operation) {
        if (selectedSceneIndex < 0 || selectedSceneIndex >= sceneList.size())
            return false;
        Scene scene = (Scene) sceneList.get(selectedSceneIndex);
        int[] range = getSceneRange(selectedSceneIndex);
        // A split needs more than 100 ms on each side. The split point is in source seconds, the
        // playhead offset times speed. For example, a 2000..8000 scene at speed 1 with the
        // playhead at 5000 splits at 3.0 s into two 3 s halves.
        if (getCurrentPosition() - range[0] <= 100 || range[1] - getCurrentPosition() <= 100) {
            showToast(R.string.error_split_no);
            return false;
        }
        if (!TextUtils.isEmpty(operation))
            dataHandler.recordUndo(operation);
        thumbNailGroup.setIndex(selectedSceneIndex);

        int duration = range[1] - range[0];
        float sourceSeconds = Utils.intMillisToSeconds(getCurrentPosition() - range[0]) * scene.getAllMedia().get(0).getSpeed();
        MediaObject mediaObject = scene.getAllMedia().get(0);

        SrcMedia srcMedia = VideoObHelper.getVideoOb(mediaObject).getSrcMedia();
        // Media with frame interpolation are first restored to their source media, whose speed
        // then scales both the split point and the length.
        if (srcMedia != null) {
            Objects.toString(srcMedia);
            Arrays.toString(range);
            BaseVirtual.getMediaInfo(mediaObject.getMediaPath(), new VideoConfig());
            mediaObject.toString();
            MediaObject restoredMedia = FastFrameInterpolationHelper.restoreSourceMedia(this, mediaObject);
            if (restoredMedia != null) {
                Objects.toString(restoredMedia);
                scene.getAllMedia().remove(mediaObject);
                scene.getAllMedia().add(0, restoredMedia);
                virtualVideo.updateScene(scene);
                refreshPlayer(true, null);
                refreshSceneData();
                sourceSeconds *= restoredMedia.getSpeed();
                duration *= restoredMedia.getSpeed();
                showToast(R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
            }
        }
        Scene newScene = scene.copy();

        MediaObject firstMedia = scene.getAllMedia().get(0);
        // The first half loses the transition, while the copy keeps it.
        scene.setTransition(null);

        MediaObject secondMedia = newScene.getAllMedia().get(0);

        if (firstMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            firstMedia.setIntrinsicDuration(sourceSeconds);
            secondMedia.setIntrinsicDuration(Utils.intMillisToSeconds(duration) - sourceSeconds);
        } else {
            firstMedia.setTimeRange(firstMedia.getTrimStart(), firstMedia.getTrimStart() + sourceSeconds);
            secondMedia.setTimeRange(secondMedia.getTrimStart() + sourceSeconds, secondMedia.getTrimEnd());
        }

        keyframeHandler.splitMediaKeyFrames(firstMedia, secondMedia);

        Object sceneObject = scene.getTag();
        if (sceneObject instanceof ExtSceneParam) {
            ExtSceneParam sceneParam = (ExtSceneParam) sceneObject;
            MediaObject firstBackground = scene.getBackground();
            float blurScale = sceneParam.getBgBlur();
            if (blurScale != -1 && firstBackground != null) {
                firstBackground.setTimeRange(firstMedia.getTrimStart(),
                        firstMedia.getTrimEnd());

                ExtSceneParam secondSceneParam = (ExtSceneParam) newScene.getTag();
                if (secondSceneParam == null) {
                    secondSceneParam = new ExtSceneParam();
                    newScene.setTag(secondSceneParam);
                }
                secondSceneParam.setBgBlur(blurScale);

                MediaObject secondBackground = firstBackground.copy();

                secondBackground.setTimeRange(secondMedia.getTrimStart(), secondMedia.getTrimEnd());
                secondBackground.setAudioMute(true);
                newScene.setBackground(secondBackground);
            }
        }

        Transition transition = newScene.getTransition();
        // Transitions on the second half and the previous scene are cut to at most half the
        // adjacent clip.
        if (transition != null) {
            transition.setDuration(Math.min(transition.getDuration(), newScene.getDuration() / 2));
            newScene.setTransition(transition);
        }

        if (selectedSceneIndex > 0) {
            Scene preScene = (Scene) sceneList.get(selectedSceneIndex - 1);

            Transition preTransition = preScene.getTransition();
            if (preTransition != null) {
                preTransition.setDuration(Math.min(preTransition.getDuration(), scene.getDuration() / 2));
                preScene.setTransition(preTransition);
            }
        }

        sceneList.set(selectedSceneIndex, scene);
        sceneList.add(selectedSceneIndex + 1, newScene);

        refreshSceneData();
        refreshPreview();
        setDataPosition(1);
        editMenuFragment.refreshMenu();
        return true;
    }

    @Override
    public TrackView getTrackView() {
        if (editMenuHandler != null)
            return editMenuHandler.getTrackView();
        return null;
    }

    @Override
    public void onSelect(int i) {

    }

    @Override
    public void updateIcon(int operation, String newName) {
        TimeDataInfo dataInfo = dataGroupView.getCurrentData(operation);
        if (dataHandler.getDisplayMode() == 3) {
            if (dataInfo instanceof TimeDataSticker)
                dataHandler.updateStickerName(newName, dataInfo);
        } else if (dataInfo != null || operation != 0) {
            dataGroupView.updateName(dataInfo, operation, newName);
        }
    }

    /**
     * Trims the selected item's start (flag) or end to the playhead, leaving at least 100 ms. For
     * example, an item at 2000..6000 with the playhead at 3000 then starts at 3000.
     */
    public final void adjustClipEdge(boolean flag) {
        TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
        if (currentData != null) {
            int[] corrected;
            if (flag) {
                if (getCurrentPosition() < currentData.getTimelineEnd() - 100) {
                    corrected = dataGroupView.judgmentCorrect(true,
                            dataGroupView.getIndex(), getCurrentPosition(), currentData.getTimelineEnd());
                } else
                    return;
            } else if (getCurrentPosition() >= currentData.getTimelineStart() + 100) {
                corrected = dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), currentData.getTimelineStart(), getCurrentPosition());
            } else
                return;
            // Recorded only once the edge will move; judgmentCorrect above changes nothing.
            dataHandler.recordAdjustUndo(currentData.getType());
            currentData.setTimeLine(corrected[0], corrected[1]);

            currentData.setShowRectF(corrected[2], currentData.getLevel() * EditValueUtils.thumbHeight,
                    corrected[3], (currentData.getLevel() + 1) * EditValueUtils.thumbHeight);
            currentData.apply(false);

            setDataPosition(currentData.getType());
            dataGroupView.invalidate();
            updateNavButtons(currentData, flag);
            if (flag) {
                if (currentData.getTimelineStart() > getCurrentPosition())
                    showToast(R.string.vemultitrack_fast_positioning_toast);
                forwardButton.setEnabled(false);
            } else {
                if (currentData.getTimelineEnd() < getCurrentPosition())
                    showToast(R.string.vemultitrack_fast_positioning_toast);
                backwardButton.setEnabled(false);
            }
        }

    }

    /**
     * Shows the confirm panel (flag) or the end panel, and updates the move buttons for the
     * selected row.
     */
    public final void switchPanel(boolean flag) {
        isAlbumOpen = flag;
        if (flag) {
            confirmLayout.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.GONE);
        } else {
            confirmLayout.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.VISIBLE);
        }

        TimeDataInfo<Object> selectedData = dataGroupView.getCurrentData();
        if (selectedData == null) return;
        updateNavButtons(selectedData, isAlbumOpen);
    }

    /**
     * The selected row's data as a collage, or null when no row is selected.
     */
    public final CollageInfo getCollageInfo() {
        TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
        if (dataInfo != null) {
            return (CollageInfo) dataInfo.getData();
        }
        return null;
    }
    public boolean isCollageMode;
    public long currentTimeMs;
    public ActivityResultLauncher activityLauncher;

    @Override
    public boolean canEdit() {
        return !effectPending;
    }

    @Override
    public void onBackPressed() {
        if (sceneList.size() < 1) {
            finish();
            return;
        }

        if (coverContainer.getVisibility() == View.VISIBLE) {
            coverFragment.onSure();
            return;
        }

        // Check if menu fragment is visible
        View menuFragmentLayout = findViewById(R.id.ll_menu_fragment);
        if (menuFragmentLayout.getVisibility() == View.VISIBLE) {
            if (editMenuHandler.getCurrentFragmentIndex() == 0) {
                onSure(false);
            }
            return;
        }

        // Check if menu is visible
        View menuLayout = findViewById(R.id.ll_menu);
        if (menuLayout.getVisibility() == View.VISIBLE) {
            if (bottomBarLayout.getVisibility() == View.VISIBLE) {
                bottomBarLayout.setVisibility(View.GONE);
            }
            if (dataHandler.getDisplayMode() == 5) {
                editMenuFragment.setNewPipBackground(false);
            }
            editMenuHandler.refreshEditMenu();
            return;
        }

        if (isFullScreen) {
            toggleFullScreen();
            return;
        }

        if (exportHandler.onBackPressed() != 0) {
            return;
        }

        if (isDraft) {
            ShortVideoInfoImp draft = DraftManager.getInstance().getShortVideoInfoImp();
            if (draft != null) {
                DraftManager.getInstance().delete(draft.getId());
                draft.deleteData();
            }
            DraftManager.getInstance().onExit();
            setResult(RESULT_OK);
            finish();
            return;
        }
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rb_close) {
            onBackPressed();
            return;
        }
        if (id == R.id.tv_save_and_exit) {
            onBackPressed();
            return;
        }
        if (id == R.id.btnTemplate) {
            exportSelect = ExportSelect.TEMPLATE_EXPORT;
            DraftManager.getInstance().onSaveDraftAll();
            return;
        }
        if (id == R.id.btnExport) {
            if (sceneList.size() < 1) return;
            stopPlayback();
            exportPanel.setVisibility(View.VISIBLE);
            // Size estimate: bit rate × ms / 1000 / 8, so 4,000,000 × 10000 ms gives 5,000,000.
            // The same figure shows for the video and GIF choices.
            int fileSize = (int) (exportHandler.getExportInfo().getBitRate() * totalDuration / 1000.0f / 8.0f);
            TextView textView = (TextView) findViewCast(R.id.tv_video_size);
            textView.setText(getString(R.string.export_file_size_about, fileSize));
            TextView textGif = (TextView) findViewCast(R.id.tv_gif_size);
            textGif.setText(getString(R.string.export_file_size_about, fileSize));
            return;
        }
        if (id == R.id.tv_video) {
            if (!isDraft) {
                exportSelect = ExportSelect.DEFAULT_EXPORT;
                if (exportConfig.isUseCustomExportGuide()) {
                    // With a custom export guide, the receiver waits for the host's msg_export
                    // broadcast, and the SDK handler is told export was tapped.
                    LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, new IntentFilter("msg_export"));
                    SdkEntryHandler.getInstance().onExportClick(this);
                } else {
                    startVideoExport(exportConfig.isWatermark(), exportHandler.createVideoConfig(), false);
                }
            } else {
                exportSelect = ExportSelect.EXAMPLE_EXPORT;
                DraftManager.getInstance().onSaveDraftAll();
            }
            exportPanel.setVisibility(View.GONE);
            return;
        }
        if (id == R.id.tv_gif) {
            startVideoExport(exportConfig.isWatermark(), exportHandler.createVideoConfigWithFlag(), true);
            exportPanel.setVisibility(View.GONE);
            return;
        }
        if (id == R.id.btn_export_template) {
            exportSelect = ExportSelect.TEMPLATE_EXPORT;
            DraftManager.getInstance().onSaveDraftAll();
            return;
        }
        if (id == R.id.btnFullScreen) {
            toggleFullScreen();
            return;
        }
        int mode = dataHandler.getDisplayMode();
        if (id == R.id.btn_play) {
            // Play works only when there is content. Leaving mode 11 confirms its fragment and
            // returns to mode 0.
            if (totalDuration >= 1) {
                if (mode == 11) {
                    if (editMenuHandler.getCurrentFragmentIndex() == 0) {
                        onSure(false);
                    }
                    dataHandler.setDisplayMode(0);
                }
                if (fullScreenEnabled && bottomBarLayout.getVisibility() == View.GONE) {
                    restoreViewsVisibility();
                }
                togglePlay();
            }
            return;
        }
        // In clip mode these jump 50 ms inside the scene's edges; otherwise they go to the
        // selected item's edges or the project's ends.
        if (id == R.id.btn_fast_start) {
            onVideoPause();
            if (mode == 1) {
                int[] bounds = getSceneRange(thumbNailGroup.getIndex());
                seekToScene(bounds[0] + 50);
                return;
            }
            TimeDataInfo<Object> item = dataGroupView.getCurrentData();
            if (item != null) {
                seekToScene(item.getTimelineStart());
            } else {
                seekToScene(0);
            }
            return;
        }
        if (id == R.id.btn_fast_end) {
            onVideoPause();
            if (mode == 1) {
                int[] bounds = getSceneRange(thumbNailGroup.getIndex());
                seekToScene(bounds[1] - 50);
                return;
            }
            TimeDataInfo<Object> item = dataGroupView.getCurrentData();
            if (item != null) {
                seekToScene(item.getTimelineEnd());
            } else {
                seekToScene(totalDuration);
            }
            return;
        }
        if (id == R.id.btn_lock) {
            new PopLockHelperPad().showLockPopup(this, dragMediaView, lockButton);
            return;
        }
        if (id == R.id.btn_reset) {
            resetMediaPosition();
            return;
        }
        if (id == R.id.btn_keyframe) {
            handleEditAction();
            return;
        }
        if (id == R.id.btn_split) {
            splitCurrentClip();
            return;
        }
        if (id == R.id.btn_copy) {
            copySelected();
            return;
        }
        if (id == R.id.btn_delete) {
            deleteSelected();
            clearSelection(false);
            return;
        }
        if (id == R.id.btn_morph) {
            if (dataHandler.getDisplayMode() == 1) {
                applyMenuAction(1);
                setMorphMedia(getCurrentScene().getAllMedia().get(0));
                editMenuFragment.updateEditButtons(getCurrentScene().getAllMedia().get(0), false);
                return;
            }
            if (dataHandler.getDisplayMode() == 5) {
                editMenuHandler.getEditPipHandler().toggleMorph();
                CollageInfo info = getCollageInfo();
                if (info != null) {
                    setMorphMedia(info.getMediaObject());
                    editMenuFragment.updateEditButtons(info.getMediaObject(), true);
                }
                return;
            }
            return;
        }
        if (id == R.id.iv_start) {
            adjustTimeline(true);
            return;
        }
        if (id == R.id.iv_split) {
            adjustClipEdge(true);
            return;
        }
        if (id == R.id.iv_end) {
            adjustTimeline(false);
            return;
        }
        if (id == R.id.iv_split1) {
            adjustClipEdge(false);
            return;
        }
        if (id == R.id.ivNovice) {
            noviceLayout.setVisibility(View.VISIBLE);
            showNoviceTutorial();
        }
    }

    @Override
    public void onClickMenu(View v) {
        int id = v.getId();
        if (id == R.id.btn_export_frame) {
            ShotFrameShapeView shape = new ShotFrameShapeView(this, null);
            previewFrame.addView(shape, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            getEditor().shotFrame();
            shape.autoDraw();
            return;
        }
        restoreViewsVisibility();
        clearProportionBackground();
        if (id != R.id.rb_cover && id != R.id.rb_proportion) {
            editMenuHandler.setMenuVisible(true);
        }
        this.editMenuFragment = editMenuHandler.getEditMenuFragment();
        if (editMenuFragment == null) return;

        if (isCollageMode && id != R.id.rb_proportion) {
            isCollageMode = false;
            hideMenuFragment();
        }
        if (bottomBarLayout.getVisibility() == View.VISIBLE && id != R.id.rb_pip) {
            bottomBarLayout.setVisibility(View.GONE);
        }
        currentTimeMs = 0L;
        dragMediaView.setVisibility(View.GONE);
        findViewCast(R.id.drag_pip).setVisibility(View.GONE);
        onVideoPause();

        if (id == R.id.rb_edit) {
            findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
            selectCurrentMedia(true);
        } else if (id == R.id.rb_audio) {
            enterAudioMenu();
        } else if (id == R.id.rb_texts) {
            showTextStickerMenu();
        } else if (id == R.id.rb_sticker) {
            showTextStickerMenu();
        } else if (id == R.id.rb_pip) {
            showPipMenu();
        } else if (id == R.id.rb_mosaic) {
            showMosaicMenu();
        } else if (id == R.id.rb_effect) {
            showEffectMenu();
        } else if (id == R.id.rb_filter) {
            showFilterMenu();
        } else if (id == R.id.rb_proportion) {
            HorizontalEditMenuView menuView = (HorizontalEditMenuView) findViewCast(R.id.rb_proportion);
            menuView.setBackground(true);
            lockAndSave();
        } else if (id == R.id.rb_background) {
            selectScene(getTransitionIndex());
            thumbNailGroup.setIndex(selectedSceneIndex);
            thumbNailGroup.setHideHandle(true);
            editMenuFragment.openMenu(7);
            dataHandler.setDisplayMode(8);
            setPreviewVisible(true);
            updateTopButtons(getString(R.string.edit_menu_background));
            clearSelection(false);
            showTipAnimation();
        } else if (id == R.id.rb_adjust) {
            showFilterMenu();
        } else if (id == R.id.rb_doodle) {
            showDoodleMenu();
        } else if (id == R.id.rb_cover) {
            saveCoverDraft();
        } else if (id == R.id.rb_particle) {
            showDoodleMenu2();
        }
    }

    public void onLevelMenu(View v) {
        onVideoPause();
        editMenuHandler.setEditMenuIndex(v.getId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = "PadEditActivity";
        if (!AlvaZa.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_pad_edit);
        activityHelper = new EditActivityHelper(this);
        // 初始化 SAF Launcher
        activityLauncher = registerForActivityResult(new SAFContract(), result -> {
            // A parsed morph file sets full-frame corners and morph keyframes on the clip (mode 1)
            // or on the picture-in-picture (mode 5), with an undo step and a saved draft. A file
            // that does not parse shows an error.
            if (result == null) return;
            Uri uri = result.getUris().get(0);
            ResultHelper.persistUriPermission(this, result, uri);
            // 解析metadata文件
            MorphInfo info = MorphManager.getInstance().parsing(this, uri);
            if (info != null) {
                if (dataHandler.getDisplayMode() == 1) {
                    // 记录状态
                    dataHandler.recordUndoWithMode(getString(R.string.edit_menu_morph_add), 1);

                    MediaObject media = getCurrentScene().getAllMedia().get(0);
                    media.setShowPointFs(new PointF(0, 0), new PointF(1, 0), new PointF(0, 1), new PointF(1, 1));
                    media.setAnimationList(info.getKeyframeList(media.getDuration(), true));
                    media.refresh();

                    VideoOb videoOb = (VideoOb) media.getTag();
                    if (videoOb == null) {
                        videoOb = new VideoOb(media.getTrimStart(), media.getTrimEnd(),
                                media.getTrimStart(), media.getTrimEnd(),
                                media.getTrimStart(), media.getTrimEnd(), 0, null, 1);
                        media.setTag(videoOb);
                    }
                    videoOb.setImportMorph(true);

                    dragMediaView.setMorphEnabled(false);
                    dragMediaView.setImportMorph(true);
                    thumbNailGroup.refresh();
                    editMenuFragment.updateMorphState(true);
                    dataHandler.saveDraft(1);
                } else if (dataHandler.getDisplayMode() == 5) {
                    TimeDataInfo<Object> selected = dataGroupView.getCurrentData();
                    if (selected == null) return;

                    // 记录状态
                    dataHandler.recordUndoWithMode(getString(R.string.edit_menu_morph_add), 5);

                    CollageInfo collage = (CollageInfo) selected.getData();
                    MediaObject media = collage.getMediaObject();
                    media.setShowPointFs(new PointF(0, 0), new PointF(1, 0), new PointF(0, 1), new PointF(1, 1));
                    media.setAnimationList(info.getKeyframeList(media.getDuration(), true));
                    media.refresh();
                    collage.setImportMorph(true);

                    editMenuHandler.setPipMorphEnabled(false);
                    editMenuFragment.updateMorphState(true);
                    dataHandler.saveDraft(5);
                }

                setPlayPosition(getCurrentPosition());
            } else {
                showMessage("文件格式不支持，请查看开发文档！");
            }
        });
        editMenuHandler = new EditMenuHandler(this, findViewCast(R.id.ll_root),
                getSupportFragmentManager(), this);
        // The views and the editor are set up once the permissions are granted (onPermissionGranted
        // runs init, which starts with initViews).
        requestAllPermissions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (uiConfiguration != null) {
            PathUtils.deleteFilesWithPrefix("reverse");
            if (!TextUtils.isEmpty(draftPath)) {
                FileUtils.deleteAll(draftPath);
                draftPath = null;
            }
        }
        if (editMenuHandler != null) {
            editMenuHandler.release();
            editMenuHandler = null;
        }
        if (dataHandler != null) {
            dataHandler.clearAll();
        }
        if (dragHandler != null) {
            dragHandler.release();
        }
        EditValueUtils.setScale(1.0f);
        if (dragMediaView != null) {
            dragMediaView.recycler();
        }
        EditThreadPoolUtils.getInstance().shutdown();
        ThumbNailCache.getInstance().release();
        ThumbNailDownUtils.getInstance().release();
        ThumbNailPIPDownUtils.getInstance().release();
        DraftManager.getInstance().onExit();
        if (thumbNailGroup != null) {
            thumbNailGroup.recycle();
        }
        if (dataGroupView != null) {
            dataGroupView.recycle();
        }
        if (audioView != null) {
            audioView.release();
        }
        if (itemCache != null) {
            itemCache.clear();
            itemCache = null;
        }
        AnalyzerManager.getInstance().release();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFullScreen) {
            fullScreenLayout.setVisibility(View.VISIBLE);
            rootView.setSystemUiVisibility(5894);
        }
        if (isCoverEdit) {
            isCoverEdit = false;
            reload(true);
        }
        if (videoView != null) {
            videoView.refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onVideoPause();
        uiHandler.removeMessages(26);
        ThumbNailCache.getInstance().clearMemory();
    }

    @Override
    public void onSeekTo(int position, boolean snapshot) {
        if (snapshot) {
            seekToScene(position);
        } else {
            seekTo(position);
        }
        loadPictures(true);
    }

    /**
     * Caches the scene at the playhead for 200 ms; an invalid selection is recomputed at once.
     */
    public int getTransitionIndex() {
        int count = sceneList.size();
        if (selectedSceneIndex < 0 || selectedSceneIndex >= count
                || System.currentTimeMillis() - currentTimeMs > 200L) {
            int index = findSceneIndexAt(getCurrentPosition());
            currentTimeMs = System.currentTimeMillis();
            selectScene(index);
        }
        return selectedSceneIndex;
    }

    /**
     * Appends one clip; while the collage panel is showing, its media are fitted first. The video
     * is then rebuilt with every scene and playback toggled.
     */
    public final void addMediaToScene(MediaObject mediaObject) {
        playButton.getBackground().setAlpha(255);
        rightTimeText.setTextColor(getResources().getColor(R.color.pad_paly_color));
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(mediaObject);
        if (bottomBarLayout.getVisibility() == View.VISIBLE) {
            updatePreviewRect(scene);
        }
        // The scene joins the list, the preview is reset, then the video is rebuilt with all scenes.
        sceneList.add(scene);
        thumbNailGroup.addScene(sceneList.size() - 1, scene);
        rebuildPreview(false, true);
        addScenesToVideo(virtualVideo, false);
        videoView.setPreviewAspectRatio(0.0f);
        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
        hideEditViews();
        togglePlay();
    }

    public final void showDoodleMenu2() {
        dataHandler.setDisplayMode(6);
        this.editMenuFragment.openMenu(5);
        showDataGroup();
        updateTopButtons(getString(R.string.edit_menu_doodle));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 601) {
            if (resultCode == 113) {
                SdkEntry.record(this, 601);
            } else {
                handleMediaResult(resultCode, data);
            }
        } else if (requestCode == 605) {
            handleMediaResult(resultCode, data);
        } else if (requestCode == 606) {
            handleMosaicResult(resultCode, data);
        } else if (requestCode == 607) {
            onAlbumResult(resultCode, data);
        } else if (requestCode == 608) {
            handleMediaObjectResult(resultCode, data);
        } else if (requestCode == 610) {
            handleSceneResult(resultCode, data);
        } else if (requestCode == 611) {
            handleAlbumResult(resultCode, data);
        } else if (requestCode == 615) {
            onCoverResult(resultCode, data);
        } else if (requestCode == 616) {
            handleExtractMusicResult(resultCode, data);
        } else if (requestCode == 618) {
            handleTemplateResult(data);
        } else {
            editMenuHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }
    @Retention(RetentionPolicy.SOURCE)
    public @interface CropType {
    }

    public boolean isBackPressed;
    public int lastMenuIndex;
    public boolean isFilterMode;
    public boolean trackContainerVisible;

    @Override
    public void onSure(boolean isSave) {
        clearProportionBackground();
        if (editMenuFragment == null) {
            editMenuFragment = editMenuHandler.getEditMenuFragment();
        }
        editMenuFragment.clearMenuBackgrounds();
        GlideCacheUtil.getInstance().clearCache(this);
        hideMenuFragment();
        int displayMode = dataHandler.getDisplayMode();

        if (displayMode == 7) {
            dataGroupView.setSelectIndex(-1);
        } else if (displayMode == 11) {
            dataHandler.setDisplayMode(editState);
            editState = 0;
            onVideoPause();
            seekToScene(effectStartPos);
            selectScene(-1);
            thumbNailGroup.setIndex(selectedSceneIndex);
        } else if (displayMode == 10) {
            dataHandler.setDisplayMode(9);
        } else if (  displayMode == 6){
            if (isSave){
                reload(true);
            }
            refreshTimeline(true);
            FaceHandler.getInstance().updateSize(
                    previewContainer.getWidth(),previewContainer.getHeight(),
                    videoView.getVideoWidth(),videoView.getVideoHeight());
            editMenuFragment.showLevel2();
        } else if (displayMode == 5) {
            int index = dataGroupView.getIndex();
            setPlayPosition(getCurrentPosition());
            editMenuHandler.setPipIndex(index);
            refreshTimeline(true);
            dataGroupView.setIndex(index);
            if (null != editMenuFragment) {
                editMenuFragment.updateVolumeDisplay();
            }
            editMenuFragment.setNewPipBackground(false);
        }  else if (displayMode == 3) {
            if(isSave){
                iconView.setVisibility(View.VISIBLE);
                uiHandler.removeMessages(32);
                uiHandler.sendEmptyMessageDelayed(32,1500);
            }
            refreshTimeline(true);
            editMenuFragment.showLevel2();
            dragHandler.clearSelection();
        } else if (displayMode == 9) {
            editMenuFragment.showLevel2();
        } else if (displayMode == 4) {
            dataGroupView.invalidate();
            reload(false);
        } else if (displayMode == 1) {
            setPreviewVisible(true);
            notifyPreviewPosition(getCurrentPosition());
            editMenuFragment.showMainMenu();
            if (getCurrentScene().getAllMedia().get(0).isMotionImage()) {
                adjustMenuView.setEnabled(false);
            }
        } else if (displayMode == 300) {
            refreshTimeline(true);
            editMenuFragment.showLevel2();
        }

        int afterMode = dataHandler.getDisplayMode();
        if (afterMode != 8) thumbNailGroup.setHideHandle(false);
        if (afterMode != 1
                && afterMode != 8 && afterMode != 5
                && afterMode != 4)updateEditBarState(false);
        if (afterMode == 1) {
            if (null != editMenuFragment) {
                editMenuFragment.updateVolumeDisplay();
            }
            updateCenterline(EditValueUtils.menuLineHeight, 0);
        }
        videoView.refresh();
        setDataPosition(afterMode);
        setToolbarVisible(true);
        confirmLayout.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);

    }



    @Override
    public void onVideoPause() {
        if(videoView == null)
            return;
        isSplitMode = isPlaying();
        editMenuHandler.refreshAudioFragment();
        videoView.pause();
        playButton.setBackgroundResource(com.pelvovik.R.drawable.pad_btn_edit_play);
        if(isFullScreen){
            uiHandler.removeMessages(26);
            fullPlayButton.setImageResource(com.pelvovik.R.drawable.pad_btn_edit_play);
        }
        notifyPreviewPlaying();
    }

    @Override
    public boolean hasScene() {
        return !sceneList.isEmpty();
    }

    @Override
    public boolean isRotateLocked() {
        return dragMediaView.isLockAngle();
    }

    @Override
    public boolean isScaleLocked() {
        return dragMediaView.isLockSize();
    }

    @Override
    public void onVideoStart() {
        if (videoView == null)
            return;
        videoView.start();
        playButton.setBackgroundResource(com.pelvovik.R.drawable.btn_edit_pause);
        if (isFullScreen) {
            fullPlayButton.setImageResource(com.pelvovik.R.drawable.btn_edit_pause);
        }
    }

    /**
     * Selects the scene under the playhead and returns its start and end in milliseconds.
     */
    @Override
    public int[] getCurrentSceneRange() {
        selectScene(findSceneIndexAt(getCurrentPosition()));
        return getSceneRange(selectedSceneIndex);
    }

    /**
     * The export reads the output aspect ratio through this.
     */
    @Override
    public float getEditDuration() {
        return aspectRatio;
    }

    @Override
    public void onItemChecked(ImageItem item, boolean checkState) {
        if (checkState != item.selected) {
            addMedia(item, true);
        }
    }

    @Override
    public void dismiss2() {
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        loadingDialog = null;

        SysAlertDialog.cancelLoadingDialog();



    }

    @Override
    public boolean isTrackEditing() {
        return false;
    }
    @Override
    public void registerPositionListener(PreviewPositionListener listener) {
        if(null == itemCache)
            itemCache = new SparseArray<>();
        itemCache.append(listener.hashCode(),listener);
    }

    @Override
    public void unregisterPositionListener(PreviewPositionListener listener) {
        if(null != itemCache)
            itemCache.remove(listener.hashCode());
    }


    @Override
    public void showLoading() {
        showDialog(getString(com.dalrivio.common.R.string.isloading));
    }

    @Override
    public EditDragHandler getDragHandler() {
        return dragHandler;
    }

    public final void hideEditViews() {
        // remember whether the track container was shown before it gets hidden
        if (!trackContainerVisible) {
            trackContainerVisible = findViewCast(com.pelvovik.R.id.linear_container).getVisibility() == View.VISIBLE;
        }
        findViewCast(com.pelvovik.R.id.drag_media).setVisibility(View.GONE);
        findViewCast(com.pelvovik.R.id.drag_pip).setVisibility(View.GONE);
        findViewCast(com.pelvovik.R.id.linear_container).setVisibility(View.GONE);
    }

    @Override
    public IPip getPip() {
        return (IPip) getCurrentData(true);
    }

    @Override
    public void selectDataById(int id) {
        dataGroupView.setSelectId(id);
        if (dataHandler.getDisplayMode() == 5) {
            TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
            if (currentData != null) {
                editMenuHandler.setPipIndex(currentData.getIndex());
            }
        }
    }

    @Override
    public void onSelectionStart() {

    }

    @Override
    public void onItemDelete(int position) {

    }

    @Override
    public void setTransitionList(ArrayList transition) {

        onVideoPause();
        clipStart = 0;
        if (transition.size() > 1) {
            float duration = 0f;
            for (int i = 0; i < transition.size() && i < sceneList.size(); i++) {
                Transition trans = (Transition) transition.get(i);
                Scene scene = (Scene) sceneList.get(i);
                duration = duration == 0 ? scene.getDuration() / 2 : scene.getDuration() - duration;
                duration = Math.min(duration, trans.getDuration());
                if ((i + 1) < sceneList.size()) {
                    duration = Math.min(duration, ((Scene) sceneList.get(i + 1)).getDuration() / 2);
                }
                trans.setDuration(duration);
                scene.setTransition((Transition) transition.get(i));
                virtualVideo.updateScene(scene);
                clipStart = i == currentSceneIndex ? Utils.floatToMillis(trans.getDuration()) : clipStart;
            }
        } else {
            Transition trans = (Transition) transition.get(0);
            if (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size()) {
                currentTimeMs = 0;
                currentSceneIndex = getTransitionIndex();
            }
            Scene scene = (Scene) sceneList.get(currentSceneIndex);
            float duration = Math.min(trans.getDuration(), scene.getDuration() / 2);
            trans.setDuration(duration);
            scene.setTransition((Transition) transition.get(0));
            virtualVideo.updateScene(scene);
            clipStart = Utils.floatToMillis(trans.getDuration());
        }
        // preview a window centred on the end of the current scene
        clipStart = Math.max(1500, clipStart * 2);
        // For a 1000 ms transition, clipStart is 2000; with a scene end of 6000, playback starts
        // at 4950 and clipStart becomes 7050.
        int scenePosition = getSceneRange(currentSceneIndex)[1];
        int startPosition = scenePosition - clipStart / 2;
        clipStart += startPosition + 50;
        effectStartPos = startPosition - 50;
        setDragMode(true);
        seekToScene(effectStartPos);

        onVideoStart();

    }


    public final void lockAndSave() {
        // Opens the proportion panel and sets effectPending, which makes canEdit return false.
        effectPending = true;
        editMenuHandler.showProportion();

    }

    public final void showAlbumFragment() {
            // The album fragment is made once; it is removed and then added again in two
            // transactions.
            if (albumFragment == null)
                albumFragment = new PadAlbumFragment();

            getSupportFragmentManager().beginTransaction().remove(albumFragment).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction()
                    .add(com.pelvovik.R.id.ll_album,albumFragment).show(albumFragment).commitAllowingStateLoss();

    }


    /**
     * Applies a crop to the current clip. The show rectangle is refit for the crop's aspect in a
     * box 1000 wide and 1000 / preview aspect high, or given the clip's existing corners when it
     * is corner-placed. A blurred background follows the crop.
     */
    public final void applyCropScene(Scene scene) {
        if (scene == null) return;
        dataHandler.recordUndo(getString(com.pelvovik.R.string.edit_menu_crop));
        MediaObject editMedia = getCurrentScene().getAllMedia().get(0);
        MediaObject cropMedia= scene.getAllMedia().get(0);
        float ratioValue;
        RectF newClipRect = cropMedia.getClipRectF();
        if (newClipRect != null && !newClipRect.isEmpty()) {
            // The aspect ratio comes from the crop rectangle, or from the media size when no
            // rectangle is set.
            ratioValue = newClipRect.width() / newClipRect.height();
        } else
            ratioValue = cropMedia.getWidth()*1.0f / cropMedia.getHeight();

        cropMedia.setAnimationList(null);
        float previewRatio = videoView.getPreviewAspectRatio();
        RectF showRectF = new RectF();
        MiscUtils.fixShowRectF(ratioValue, 1000, (int) (1000/ previewRatio), showRectF);
        if(cropMedia.checkIsLandRotate())
            showRectF=null;
        if(!editMedia.isShowByRectF()){
            cropMedia.setShowPointFs(editMedia.getLt(), editMedia.getRt(), editMedia.getLb(), editMedia.getRb());
        } else {
            cropMedia.setShowRectF(showRectF);
        }

        Object tag = scene.getTag();
        if (tag instanceof ExtSceneParam) {
            ExtSceneParam sceneParam = (ExtSceneParam) tag;
            MediaObject bgObject = scene.getBackground();
            float bgBlurValue = sceneParam.getBgBlur();
            if (bgBlurValue != -1F) 
            if (bgObject != null){
                bgObject.setTimeRange(cropMedia.getTrimStart(), cropMedia.getTrimEnd());
                bgObject.setClipRectF(newClipRect);
                bgObject.setShowAngle(cropMedia.getShowAngle());
                bgObject.setFlipType(cropMedia.getFlipType());
            }
        }

        sceneList.set(selectedSceneIndex,scene);
        thumbNailGroup.onChange(scene,selectedSceneIndex);
        editMenuFragment.setMenuLevel(1);
        onBackToTimeline();
        reload(true);
        setDataPosition(1);
    }




    @Override
    public void onRectChange(RectF showRectF,float angle) {

    }

    @Override
    public ImageView getTipView() {
        return (ImageView) findViewCast(com.pelvovik.R.id.iv_graffiti);
    }

    public final void onCoverChanged(int width, float angle,MediaCoverInfo mediaCoverInfo) {
            // The cover fragment is made once with the given width, angle and cover. Picking media
            // opens the collage panel, and selecting a cover applies it, removes the fragment and
            // refreshes thumbnails.
            if (coverFragment == null) {
                coverFragment = PadCoverFragment.newInstance(width, angle,mediaCoverInfo);
            }
            coverFragment.setCoverCallback(new CoverCallback() {
                @Override
                public void onPickMedia() {
                    PadEditActivity.this.bottomBarLayout.setVisibility(View.VISIBLE);
                    PadEditActivity activity = PadEditActivity.this;
                    applyScene2(activity, activity.getCurrentScene());
                    PadEditActivity.this.collageFragment.setCoverMode(false);
                }

                @Override
                public void onCoverSelected(MediaCoverInfo info) {

                    applyCoverInfo(PadEditActivity.this,info);

                    getSupportFragmentManager().beginTransaction().remove(getCoverFragment(PadEditActivity.this)).commitAllowingStateLoss();
                    setCoverFragment(PadEditActivity.this,null);
                    PadEditActivity.this.noviceLayout.setVisibility(View.GONE);
                    triggerUpdate(PadEditActivity.this);
                }
            });

            coverContainer.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().remove(coverFragment)
                    .add(com.pelvovik.R.id.ll_cover,coverFragment).show(coverFragment).commitAllowingStateLoss();
    }

    /**
     * Opens the crop panel. Type 1 crops a picture-in-picture scene, 2 the current clip at the
     * playhead, 3 and 4 a cover scene. The result is applied 150 ms after the fragment is removed;
     * a null scene and path apply nothing.
     */
    public final void showCropFragment(@CropType final int crop, Scene scene, boolean showModuleLayers) {
        cropStub.setVisibility(View.VISIBLE);

        if (crop == 1) {
            cropFragment = CropFragment.newInstanceWithRotate(scene,showModuleLayers,scene.getAllMedia().get(0).getShowAngle());

        } else if (crop == 2) {
            int position = getCurrentPosition() - getSceneRange(selectedSceneIndex)[0];
            cropFragment = CropFragment.newInstanceWithDefaults(getCurrentScene(), (float)videoView.getVideoWidth() / videoView.getVideoHeight(),
                    Utils.intMillisToSeconds(position),dragMediaView.isLockAngle(),getCurrentScene().getAllMedia().get(0).getShowAngle());
        } else if(crop == 3){
            cropFragment = CropFragment.newInstanceForCover(scene, true, Boolean.TRUE, videoView.getVideoWidth()*1.0f/videoView.getVideoHeight());
        } else if(crop == 4){
            cropFragment = CropFragment.newInstanceForCover(scene, true, Boolean.FALSE, 0);
        }
        cropFragment.setOnClickListener((cropScene, picturePath) -> {
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commitAllowingStateLoss();
            cropFragment = null;
            cropStub.setVisibility(View.GONE);
            uiHandler.postDelayed(() -> {
                            if (cropScene == null && picturePath == null) return;
                            if (crop == 1) applyCropFromScene(cropScene);
                            else if (crop == 2) applyCropScene(cropScene);
                            else if (crop == 3) coverFragment.applyPicturePath(picturePath);
                            else if (crop == 4) editMenuHandler.onSceneSelected(cropScene);
            }, 150);

        });
        getSupportFragmentManager().beginTransaction().replace(com.pelvovik.R.id.ll_crop, cropFragment).commitAllowingStateLoss();
    }



    @Override
    public int addMedia(ImageItem item, boolean rasterize) {
        // Appends a picked picture as a new scene, rasterised first when rasterize is set and the
        // image is oversized. Returns 0 on success and 2 when the file cannot be opened.
        MediaObject object=createImageMedia(item);
        if(null != object){
            MediaObject target = object;
            if(rasterize&&Utils.isOversizedImage(object)){
                target=Utils.rasterizeMedia(target);
            }
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(target);
            sceneList.add(scene);
            rebuildPreview(false,false);
            return 0;
        }
        return  2;

    }

    @Override
    public void setEditEnabled(boolean enabled) {

    }

    /**
     * Loads the project from one of three sources: a template for example imports, a saved draft
     * by id, or the first media or intent scenes. A draft id that is not found finishes the
     * activity. Configurations come from the draft when it has both, otherwise from the SDK.
     */
    public final ShortVideoInfoImp loadShortVideoInfo(MediaObject media) {
        if (isExampleImport) {
            return applyTemplate(templateInfo);
        }
        int shortId = getIntent().getIntExtra("intent_extra_short_id", -1);
        ShortVideoInfoImp info = null;
        if (shortId != -1) {
            info = DraftManager.getInstance().queryOne(shortId);
            if (info == null) {
                finish();
                return null;
            }
            info.restoreData(this);
        }
        if (info != null) {
            ArrayList scenes = getIntent().getParcelableArrayListExtra("intent_extra_scene");
            if (scenes != null) {
                sceneList = scenes;
            } else {
                sceneList.clear();
                sceneList.addAll(info.getSceneList());
            }
            dataHandler.loadFromShortVideoInfo(info);
            exportConfig = info.getExportConfiguration();
            uiConfiguration = info.getUIConfiguration();
            if (uiConfiguration != null && exportConfig != null) {
                return info;
            }
            exportConfig = SdkEntry.getSdkService().getExportConfig();
            uiConfiguration = SdkEntry.getSdkService().getUIConfig();
            info.setUIConfiguration(uiConfiguration);
            info.setExportConfiguration(exportConfig);
            return info;
        }
        if (media != null) {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(media);
            sceneList.add(scene);
        } else {
            sceneList = getIntent().getParcelableArrayListExtra("intent_extra_scene");
        }
        dataHandler.setProportion(getIntent().getFloatExtra("extra_media_proportion", 0.0F));
        exportConfig = SdkEntry.getSdkService().getExportConfig();
        uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        return info;
    }

    /**
     * Updates totalDuration and the timeline only when the player reports a new non-zero length.
     */
    public void updateTimeText() {
        VirtualVideoView view = videoView;
        if (view != null) {
            int duration = Utils.floatToMillis(view.getDuration());
            if (duration != 0 && duration != totalDuration) {
                totalDuration = duration;
                dataHandler.setDuration(duration);
                updateTimelineWidth(totalDuration);
                String text = formatTime(Math.max(0, Math.min(getCurrentPosition(), totalDuration))) + "/" + formatTime(totalDuration);
                timeText.setText(text);
            }
        }
    }

    public final void applyMenuAction(int type) {
        // Type 0 opens the text-file picker for morph import. Type 1 toggles morph on the current
        // clip: an imported morph is removed, and otherwise corners are taken from the show
        // rectangle. Type 2 disables morph on the overlay.
        if (type == 0) {
            activityLauncher.launch(new SAFRequst(new String[]{"text/*"}, false));
            return;
        }
        if (type == 1) {
            dataHandler.recordUndoWithMode(getString(com.pelvovik.R.string.edit_menu_morph), 1);
            MediaObject media = getCurrentScene().getAllMedia().get(0);
            VideoOb videoOb = (VideoOb) media.getTag();
            if (videoOb == null) {
                videoOb = new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(),
                        media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), 0, null, 1);
                media.setTag(videoOb);
            }
            boolean importMorph = videoOb.isImportMorph();
            videoOb.setImportMorph(false);
            dragMediaView.setImportMorph(false);
            if (importMorph) {
                media.setAnimationList(null);
                media.setShowPointFs(null, null, null, null);
                media.setShowRectF(media.getShowRectF());
                dragMediaView.setMorphEnabled(false);
            } else {
                dragMediaView.setMorphEnabled(true);
                if (media.isShowByRectF()) {
                    media.setAnimationList(null);
                }
                if (media.getLb() == null) {
                    // start the morph from the corners of the current show rect
                    RectF showRectF = media.getShowRectF();
                    if (showRectF.isEmpty()) {
                        showRectF.set(MediaAnimHandler.computeShowRect(media, previewContainer.getWidth(), previewContainer.getHeight()));
                    }
                    media.setShowPointFs(new PointF(showRectF.left, showRectF.top),
                            new PointF(showRectF.right, showRectF.top), new PointF(showRectF.left, showRectF.bottom),
                            new PointF(showRectF.right, showRectF.bottom));
                } else {
                    media.setShowPointFs(media.getLt(), media.getRt(), media.getLb(), media.getRb());
                }
            }
            media.refresh();
            getEditor().refresh();
            thumbNailGroup.refresh();
            editMenuFragment.updateMorphState(false);
            setPreviewVisible(true);
            return;
        }
        if (type == 2) {
            dragMediaView.setMorphEnabled(false);
        }
    }

    // ==================== Members the edit screen's callers need ====================

    public static void handleItemSelected(PadEditActivity activity, int type) {
        activity.applyMenuAction(type);
    }

    public static void callSetPlayerVisible(PadEditActivity activity, boolean visible) {
        activity.setToolbarVisible(visible);
    }

    public static View getMenuConfirmView(PadEditActivity activity) {
        return activity.exportButton;
    }

    public static View getMenuCancelView(PadEditActivity activity) {
        return activity.cancelText;
    }

    /**
     * Fits a scene made from a picture-in-picture to the current proportion, as setPreviewAspectRatio
     * does for every scene.
     */
    public static void applyScene(PadEditActivity activity, Scene scene) {
        int[] containerSize = {activity.previewContainer.getWidth(), activity.previewContainer.getHeight()};
        int[] previewSize = {activity.videoView.getPreviewWidth(), activity.videoView.getPreviewHeight()};
        new ProportionFragmentModel().adjustSceneProportion(activity, scene, containerSize, previewSize);
    }

    public static FrameLayout getPlayerContainer(PadEditActivity activity) {
        return activity.previewContainer;
    }

    public static void setPreviewState(PadEditActivity activity, boolean show) {
        activity.setPreviewVisible(show);
    }

    public static void callSetPreviewMode(PadEditActivity activity, boolean show) {
        activity.setPreviewVisible(show);
    }

    public static View getEditOverlay(PadEditActivity activity) {
        return activity.dragMediaView;
    }

    public static View getEditOverlayTip(PadEditActivity activity) {
        return activity.dragMaskView;
    }

    /**
     * Whether playback was running when it was last paused, so it can be resumed.
     */
    public static boolean isUpdating(PadEditActivity activity) {
        return activity.isSplitMode;
    }

    public static void onUpdateRequested(PadEditActivity activity) {
        activity.reload(true);
    }

    public static void updatePlayState(PadEditActivity activity, boolean refresh) {
        activity.updatePlayState(refresh);
    }

    /**
     * The panel that holds the media picker used to replace the edited media.
     */
    public static RelativeLayout getEditPanel(PadEditActivity activity) {
        return activity.bottomBarLayout;
    }

    public static void setEditingScene(PadEditActivity activity, Scene scene) {
        activity.editScene(scene);
    }

    public static void applyScene2(PadEditActivity activity, Scene scene) {
        activity.editScene(scene);
    }

    public static int setLastSeekIndex(PadEditActivity activity, int position) {
        activity.lastPosition = position;
        return position;
    }

    /**
     * Opens the crop panel in place: type 1 crops the given picture-in-picture scene (with its
     * angle lock), type 2 the current scene.
     */
    public static void applySceneAt(PadEditActivity activity, int type, Scene scene, boolean lockAngle) {
        activity.showCropFragment(type, scene, lockAngle);
    }

    public static void onConfirmMenu(PadEditActivity activity) {
        activity.onSure(true);
    }

    public static void setSelectedIndices(PadEditActivity activity, int index, int collageIndex) {
        activity.selectedIndex = index;
        activity.collageIndex = collageIndex;
    }

    public static void resetTouchState(PadEditActivity activity) {
        activity.isScrolling = false;
        activity.isDragging2 = false;
    }

    /**
     * Redraws the item rows after the timeline was zoomed; with restart the data group is laid out
     * again from the edit data.
     */
    public static void updateZoomState(PadEditActivity activity, boolean restart) {
        if (restart) {
            activity.dataGroupView.start(activity.dataHandler, null);
        }
        activity.dataGroupView.invalidate();
        activity.dataTimeLineView.invalidate();
        activity.audioView.invalidate();
    }

    public static boolean setRecovered(PadEditActivity activity, boolean recovered) {
        activity.isLoaded = recovered;
        return recovered;
    }

    public static void startAnimDownload(PadEditActivity activity) {
        activity.downloadAnims();
    }

    public static void finishRestore(PadEditActivity activity) {
        activity.onRestoreFinished();
    }

    public static void applyCoverInfo(PadEditActivity activity, MediaCoverInfo info) {
        activity.setCover(info);
    }

    public static void triggerUpdate(PadEditActivity activity) {
        activity.updateCover();
    }

    /**
     * Enables or disables the clip-bar items; refresh also updates the mute state of the
     * thumbnails.
     */
    private void updateEditState(boolean enabled, boolean refresh) {
        setMenusEnabled(enabled);
        if (refresh) {
            refreshPreview();
        }
    }

    private void updateCover() {
        thumbNailGroup.freshCoverBitmap();
    }

    private void setCover(MediaCoverInfo info) {
        dataHandler.setCoverInfo(info);
        updateCover();
    }

    private void applyCover(Parcelable cover) {
        setCover((MediaCoverInfo) cover);
    }

    /**
     * Selects the given scene for editing.
     */
    private void editScene(Scene scene) {
        int index = sceneList.indexOf(scene);
        selectScene(index);
        currentSceneIndex = index;
    }

    private void updatePlayState(boolean refresh) {
        if (refresh) {
            videoView.refresh();
        }
        notifyPreviewPlaying();
    }

    /**
     * Tells the position listeners where the player is, after it was started or paused.
     */
    private void notifyPreviewPlaying() {
        notifyPreviewPosition(getCurrentPosition());
    }

    /**
     * Marks whether an effect range is being played back; seeking by hand ends it.
     */
    private void setDragMode(boolean effectPlaying) {
        effectPending = effectPlaying;
    }

    private void switchDragMode(boolean enabled) {
        isDragging = enabled;
        dragBorderLineView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void clearProportionBackground() {
        if (editMenuFragment != null) {
            editMenuFragment.clearProportionSelection();
        }
    }

    private void updateByIndex(int index) {
        selectScene(index);
        thumbNailGroup.setIndex(index);
    }

    private void updateRange(int start, int end) {
        playStart = start;
        playEnd = end;
    }

    private void refreshViews() {
        dataGroupView.invalidate();
        thumbNailGroup.refresh();
    }

    private void updateState(boolean enabled) {
        setMenusEnabled(enabled);
    }

    private void refreshMenu() {
        if (editMenuFragment != null) {
            editMenuFragment.refreshMenu();
        }
    }

    private void resetViews() {
        restoreViewsVisibility();
    }

    /**
     * Sets the timeline scale and resizes the timeline to the summed scene length.
     */
    private void applyScale(float scale) {
        EditValueUtils.setScale(scale);
        thumbNailGroup.zoomChange();
        updateTimelineWidth(getTotalDuration());
    }

    /**
     * Appends the picked media to the end of the main track.
     */
    private void addMediaToTimeline(ArrayList<? extends Parcelable> list, Intent data) {
        if (list == null) {
            return;
        }
        for (Parcelable item : list) {
            addMediaToScene((MediaObject) item);
        }
        reload(true);
    }

    private int[] getCurrentRange() {
        return getCurrentSceneRange();
    }

    private void onExportSuccess() {
        ExportHandler.finishEdit(this, exportPath);
    }

    private void updateMenuState() {
        refreshMenu();
        dataGroupView.invalidate();
    }

    public void refreshMenuState() {
        updateMenuState();
    }

    /**
     * Enables the buttons that move the item to the start or the end of the timeline, as far as
     * it can still move that way.
     */
    private void updateNavButtons(TimeDataInfo<Object> info, boolean atStart) {
        backButton.setEnabled(info.getTimelineStart() > 0);
        backButton2.setEnabled(info.getTimelineEnd() < getTotalDuration());
        startLayout.setVisibility(atStart ? View.VISIBLE : View.GONE);
    }

    private void enterDataEdit() {
        isDataEdit = true;
        showDataGroup();
    }

    private void updateMaskState(MediaObject media) {
        maskMenuView.setEnabled(media != null);
    }

    private void switchTrackView(boolean show) {
        menuLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setVideoSize(int width, int height) {
        videoSize.set(width, height);
    }

    private void reloadScenes(boolean seek) {
        thumbNailGroup.setSceneList(sceneList);
        reload(seek);
    }

    private void setMenuShown(boolean shown) {
        isMenuShowing = shown;
    }

    private void updateEditMenu(int itemType) {
        editMenuFragment.openItemMenu(dataHandler.getDisplayMode(), itemType);
    }

    private void onKeyframeChanged(boolean added) {
        isKeyframeAdded = added;
        bottomMenuView.setSelected(added);
    }

    private void onSplitFailed() {
        showToast(R.string.error_split_no);
    }

    private void freshCurrentMedia() {
        updatePreviewRect(getCurrentScene());
    }

    private void notifyEditState(int mode) {
        setDataPosition(mode);
    }

    private void onExitEdit() {
        hideMenuFragment();
        dataGroupView.setIndex(-1);
    }

    private void onSceneIndexChanged(int index) {
        currentSceneIndex = index;
    }

    private void updateSceneRange(int start, int end) {
        effectStartPos = start;
        effectEndPos = end;
    }

    /**
     * Animated media has no fixed rect, so the drag view follows its placement at the position.
     */
    private void freshDragAnim(int position) {
        notifyPreviewPosition(position);
        updatePreviewRect(getCurrentScene());
    }

    private void updatePreviewLayout(boolean fullScreen, boolean animate) {
        applyAspectRatio();
    }

    /**
     * The start and end (ms) of the selected scene.
     */
    private int[] getSelectedRect() {
        return getSceneRange(selectedSceneIndex);
    }

    private void updateMenuViews(boolean enabled) {
        setMenusEnabled(enabled);
    }

    private void showKeyframeTips(boolean show) {
        iconView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void refreshAtPosition(int position) {
        notifyPreviewPosition(position);
        dataGroupView.invalidate();
    }

    public final void showExitDialog() {
        Dialog dialog = SysAlertDialog.createAlertDialog(this, getString(R.string.dialog_tips),
                getString(R.string.vemultitrack_exit_without_save),
                getString(com.dalrivio.common.R.string.cancel),
                R.color.confirm_exits, (dialog1, which) -> dialog1.dismiss(),
                getString(R.string.sure), R.color.cancel, (dialog1, which) -> {
                    dialog1.dismiss();
                    DraftManager.getInstance().onExit();
                    finish();
                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void clearSelection(boolean keepMenu) {
        dataGroupView.setIndex(-1);
        thumbNailGroup.setIndex(-1);
        if (!keepMenu) {
            confirmLayout.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
        }
    }

    private void setMorphMedia(MediaObject media) {
        bottomMenuView2.setSelected(!media.isShowByRectF());
    }

    private void updateEditBarState(boolean visible) {
        confirmLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setToolbarVisible(boolean visible) {
        exportPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Downloads the caption animations that a restored draft still misses; each finished,
     * cancelled or failed download counts, and the restore finishes after the last one.
     */
    private void downloadAnims() {
        // Each download carries its list index as its id, which the callback uses to find the
        // animation.
        downloadedCount = 0;
        for (int i = 0; i < animList.size(); i++) {
            AnimInfo animInfo = (AnimInfo) animList.get(i);
            if (FileUtils.isExist(animInfo.getLocalFilePath())) {
                downloadedCount++;
            } else {
                String name = PathUtils.getAnimPath(animInfo.getInternetFile()) + ".zip";
                DownLoadUtils download = new DownLoadUtils(this, i, animInfo.getInternetFile(), name);
                download.DownFile(new IDownListener() {
                    @Override
                    public void Finished(long id, String zipName) {
                        AnimInfo item = (AnimInfo) animList.get((int) id);
                        try {
                            FileUtils.unzip(zipName, item.getLocalFilePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        FileUtils.deleteAll(zipName);
                        item.setDownloaded(true);
                        downloadedCount++;
                        onRestoreFinished();
                    }

                    @Override
                    public void Canceled(long id) {
                        downloadedCount++;
                        onRestoreFinished();
                    }

                    @Override
                    public void onFailed(long id, int message) {
                        downloadedCount++;
                        onRestoreFinished();
                    }

                    @Override
                    public void onProgress(long id, int progress) {
                    }
                });
            }
        }
        onRestoreFinished();
    }

    /**
     * Once every pending animation has reported, the words get their animations back and the
     * preview is reloaded.
     */
    private void onRestoreFinished() {
        if (downloadedCount < animList.size()) {
            return;
        }
        ArrayList<WordInfoExt> words = dataHandler.getWords();
        for (WordInfoExt wordInfoExt : words) {
            AnimInfo animIn = wordInfoExt.getRecoverInAnim();
            AnimInfo animOut = wordInfoExt.getRecoverOutAnim();
            if (animIn != null || animOut != null) {
                if (animIn != null) {
                    AnimationModel.initAnimInfo(animIn);
                }
                if (animOut != null) {
                    AnimationModel.initAnimInfo(animOut);
                }
                // Each caption part gets its own copies of the animations and group.
                int captionCount = wordInfoExt.getCaption().getCaptionAll().size();
                for (int i = 0; i < captionCount; i++) {
                    wordInfoExt.setAnim(i, animIn != null ? animIn.copy() : null,
                            animOut != null ? animOut.copy() : null,
                            wordInfoExt.getAnimGroup().copy(), false);
                }
                wordInfoExt.refreshAnim();
                wordInfoExt.refresh(false);
            }
        }
        animList.clear();
        downloadedCount = 0;
        reload(true);
        dismiss2();
    }

    // ==================== Listener methods the menus and fragments call ====================

    @Override
    public void setColorPicking(boolean picking) {
        // While picking a colour, isCanvasBusy tells other code the canvas is in use.
        isCanvasBusy = picking;
    }

    @Override
    public void refreshSound() {
        virtualVideo.updateMusic(videoView);
    }

    @Override
    public void refreshSound(boolean seek) {
        refreshSound();
        if (seek) {
            seekTo(getCurrentPosition());
        }
    }

    @Override
    public void setLoopPlay(boolean loop) {
        videoView.setAutoRepeat(loop);
    }

    @Override
    public void refreshScene() {
        videoView.refresh();
    }

    @Override
    public void onFilterRenamed(int id, String name) {
        dataGroupView.updateName(null, id, name);
    }

    /**
     * Playback is never locked to a scene on the pad, see isLocked.
     */
    @Override
    public boolean isBindScene() {
        return isLocked();
    }

    @Override
    public void saveEffect() {
        dataHandler.saveDraft(dataHandler.getDisplayMode());
    }

    /**
     * Ends an adjustment: a cancelled one drops the undo step opened when it started, a finished
     * one is saved.
     */
    @Override
    public void applyAdjust(boolean cancel) {
        if (cancel) {
            dataHandler.checkpointUndo();
            return;
        }
        dataHandler.saveDraft(dataHandler.getDisplayMode());
    }

    /**
     * The selected picture-in-picture's range in mode 5, otherwise the current scene's.
     */
    @Override
    public int[] getTimeRange() {
        if (dataHandler.getDisplayMode() == 5) {
            CollageInfo info = getCollageInfo();
            if (info != null) {
                return new int[]{info.getStart(), info.getEnd()};
            }
        }
        return getCurrentSceneRange();
    }

    @Override
    public void onEffectApplied(int filterId, String name) {
        dataGroupView.updateName(null, filterId, name);
    }

    @Override
    public void onAdjustStart() {
        dataHandler.recordAdjustUndo(dataHandler.getDisplayMode());
    }

    @Override
    public void batchImportSubtitles() {
        applyMenuAction(0);
    }

    @Override
    public View getMessageLayout() {
        return iconView;
    }

    @Override
    public void onSceneMediaChanged() {
        thumbNailGroup.onChange(getCurrentScene(), selectedSceneIndex);
    }

    @Override
    public void onInterpolationApplied(boolean applied) {
        if (applied) {
            dataGroupView.invalidate();
        } else {
            thumbNailGroup.refresh();
        }
    }

    /**
     * The mosaic panel reports the id of the item it changed; the rows are rebuilt and it stays
     * selected.
     */
    @Override
    public void onTimeChanged(int id) {
        dataGroupView.start(dataHandler, null);
        selectDataById(id);
    }

    /**
     * Access for the menu listener (PadEditMenuHandleListener) to the private audio-separate and reverse
     * actions.
     */
    static void callToggleAudioSeparate(PadEditActivity activity) {
        activity.toggleAudioSeparate();
    }

    static void callReverseMedia(PadEditActivity activity) {
        activity.reverseMedia();
    }

    public static List getMediaObjects(PadEditActivity activity) {
        return activity.sceneList;
    }

    public static boolean isExporting(PadEditActivity activity) {
        return activity.isExporting;
    }

    public static ExportSelect getExportSelect(PadEditActivity activity) {
        return activity.exportSelect;
    }

    public static ExportSelect setExportSelect(PadEditActivity activity, ExportSelect select) {
        activity.exportSelect = select;
        return select;
    }

    /**
     * The draft of an example project is saved; it is exported from the draft's short video info.
     */
    public static void startExampleExport(PadEditActivity activity) {
        activity.exportShortVideo();
    }

    public static boolean isCanvasBusy(PadEditActivity activity) {
        return activity.isCanvasBusy;
    }

    /** With the permissions granted, the editor sets itself up (as the phone editor does). */
    @Override
    public void onPermissionGranted() {
        init();
    }
}
