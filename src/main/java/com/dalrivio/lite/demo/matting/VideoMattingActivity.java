/*
 * Runs a video matting editor: media from the intent is loaded into a single-media Scene, rendered
 * through a VirtualVideo into a VirtualVideoView, and, when cloud settings and network allow,
 * first sent through VEMattingHandler, whose output replaces the scene source. Tab fragments call
 * back through the MattingHandler methods to change the keying mode, stroke, background, aspect
 * ratio and music. Most edits either patch the scene in place with updateScene or call
 * rebuildPreview, which resets everything and re-adds the data through addDataSources. The shared
 * state is the main scene, collageList (copies of the main media shown as overlays), mattingStroke
 * and three mutually exclusive background fields. Export reuses addDataSources for both the cover
 * and the final video.
 */
package com.dalrivio.lite.demo.matting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.FlipType;
import com.alvaza.models.MattingStrokeObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.UriUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.SdkEntryHandler;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.camera.dialog.LitVipDialog;
import com.dalrivio.publik.utils.PathUtils;
import com.dalrivio.helper.ServiceHelper;
import com.dalrivio.helper.WatermarkHelper;
import com.dalrivio.lite.ExportHandler;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.demo.matting.analyzer.AnalyzerManager;
import com.dalrivio.lite.demo.matting.fragment.AdjustFragment;
import com.dalrivio.lite.demo.matting.fragment.KeyingBgFragment;
import com.dalrivio.lite.demo.matting.fragment.KeyingFragment;
import com.dalrivio.lite.demo.matting.fragment.KeyingMusicFragment;
import com.dalrivio.lite.demo.matting.fragment.KeyingProportionFragment;
import com.dalrivio.lite.fragment.MusicFragment;
import com.dalrivio.lite.ui.ScreenRecordingDialog;
import com.dalrivio.lite.ui.color.TextColorpickerView;
import com.dalrivio.lite.utils.AudioResultHelper;
import com.dalrivio.music.api.MusicContract;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.dalrivio.publik.ui.DragMediaView;
import com.dalrivio.publik.ui.HighLightSeekBar;
import com.dalrivio.publik.utils.CollageManager;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.handler.MediaAnimHandler;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;
import com.pelvovik.fragment.subtitle.SubtitleColorFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main media lives in the scene and its copies live in collageList. Each edit is applied to
 * both, so the overlays keep matching the main media.
 */
public class VideoMattingActivity extends LiteBaseActivity implements MattingHandler {
    private UIConfiguration uiConfig = null;
    /**
     * Path of the matting output once applyNewSource has run, and null before that. Its parent
     * folder is scanned by deleteTempFiles, which clears it again.
     */
    private String sourcePath;
    /**
     * Stroke settings for the main media. applyMattingStroke gives each collage its own copy. The
     * value comes from select and is reset to null by applyNewSource, so the stroke setters below
     * expect select to have supplied one.
     */
    private MattingStrokeObject mattingStroke;

    private VirtualVideoView previewView;
    private PreviewFrameLayout previewLayout;
    private DragMediaView dragView;
    private DragBorderLineView borderLineView;
    private FrameLayout wordsLayout;
    /**
     * Filled by showDragView from wordsLayout just before createDragView reads them to convert
     * normalized rects into pixels.
     */
    private int viewWidth;
    private int viewHeight; // 记录上一次视图宽高

    private Scene scene;
    private VirtualVideo virtualVideo;

    /**
     * Element 0 is the original source. The matting onResult callback replaces the list with just
     * the source video path.
     */
    private List<String> mediaPaths;
    private ImageView playButton;
    private HighLightSeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * Set by updateCurrentTime. onResume treats 0 as "seek to start", a positive value as "resume
     * from here", and the -1 it writes afterwards as neither.
     */
    private float currentSeconds = 0;
    private float durationSeconds = 0;
    private int backgroundColor = -2; // 背景颜色，-2 表示未使用纯色背景

    /**
     * Media built from the original path in onCreate. redo uses it, muted and Gaussian-blurred, as
     * the blurred background. Only one of backgroundColor, imageBackground and blurBackground is
     * active at a time, and each setter clears the other two.
     */
    private MediaObject backgroundObject = null;
    private MediaObject imageBackground = null;
    private boolean blurBackground = false;
    private ArrayList<CollageInfo> collageList = new ArrayList<>();
    private CollageInfo selectedCollage;
    private LoadingDialog loadingDialog;
    /**
     * Canvas width divided by height, as computed by computeCanvasSize. It is used whenever
     * aspectRatio is 0.
     */
    private float previewRatio = 0;
    private float previewAspectRatio = 1;
    /**
     * 0 means follow the media's own canvas. A nonzero value is set by setStrength and forces that
     * width/height ratio for the preview and export.
     */
    private float aspectRatio = 0;
    /**
     * While true, the next onPlayerPrepared calls applyPreviewRatio, which also pushes the preview
     * size to CommonStyleUtils. setStrength sets it back to true.
     */
    private boolean firstPrepared = true;
    /**
     * Trim range in seconds taken from the intent. loadScene applies it only when start < end and
     * end > 0. applyNewSource zeroes both values.
     */
    private float startTime = 0, endTime = 0;
    /**
     * Decides whether colours from the picker or the colour fragment go to the stroke (true) or to
     * the solid background (false).
     */
    private boolean textColorMode = false;
    private Music bgMusic;
    private MusicFragment musicFragment;
    private BaseFragment currentFragment;
    private Fragment adjustFragment;
    private KeyingFragment keyingFragment;
    private KeyingBgFragment keyingBgFragment;
    private KeyingProportionFragment keyingProportionFragment;
    private KeyingMusicFragment keyingMusicFragment;
    private ScreenRecordingDialog recordingDialog;
    private LitVipDialog vipDialog;
    private final int renderMessage = 123;
    /**
     * The Handler is created on the thread that builds the activity, so captureSnapshot's worker
     * can hand the bitmap over here for the colour picker to show it over the full preview area.
     */
    private Handler renderHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == renderMessage) {
                Bitmap bitmap = (Bitmap) msg.obj;
                colorPicker.setVisibility(View.VISIBLE);
                colorPicker.setSourceImage(
                        bitmap, 0,
                        new RectF(0, 0, 1, 1),
                        previewLayout.getWidth(), previewLayout.getHeight());
            }
            return false;
        }
    });

    /**
     * True only after cloud matting has delivered a result. It gates the chroma key, the analyzer
     * listeners and the source swap in select.
     */
    private boolean mattingEnabled = false;
    /**
     * Starts at -1 so that the first select call always counts as a mode change.
     */
    private int currentMode = -1;
    private VEMattingHandler mattingHandler;
    /**
     * Set when the user cancels the matting dialog, so that a failure arriving afterwards does not
     * touch the finishing activity.
     */
    private boolean mattingCancelled = false;
    private BaseVirtual.Size canvasSize;
    private SubtitleColorFragment colorFragment;
    /**
     * The enabled flag from the most recent select. Combined with mattingEnabled, it decides
     * whether the chroma key and analyzer listeners are attached.
     */
    private boolean chromaEnabled = false;

    private LinearLayout backgroundButton;
    private LinearLayout keyingButton;
    private LinearLayout proportionButton;
    private LinearLayout musicButton;
    private ImageView backgroundIcon;
    private TextView backgroundLabel;
    private ImageView musicIcon;
    private TextView musicLabel;
    private ImageView keyingIcon;
    private TextView keyingLabel;
    private ImageView proportionIcon;
    private TextView proportionLabel;
    private TextColorpickerView colorPicker;
    private ActivityResultLauncher musicLauncher;
    /**
     * True while an export runs. onResume then leaves the player alone. ExportHandler's onCancel
     * clears it.
     */
    private boolean exporting = false;

    /**
     * Times are in seconds. The trim is used only when start < end and end > 0, so passing 0 and 0
     * keeps the whole clip.
     */
    public static Intent createIntent(Context context, String path, float start, float end) {
        Intent intent = new Intent(context, VideoMattingActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("_start", start);
        intent.putExtra("_end", end);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dalrivio.lite.R.layout.velite_activity_video_keying);

        // registerForActivityResult must run before the activity reaches STARTED, which is why it
        // is called in onCreate.
        musicLauncher = registerForActivityResult(new MusicContract(), result -> {
            if (result != null && result.getMusicData() != null) {
                applyMusicInfo(AudioResultHelper.toAudioMusicInfo(result));
            }
        });
        // Starts with the matting green instead of -2. As a result, the first enabled select fills
        // the scene background with that colour.
        backgroundColor = ContextCompat.getColor(this, com.dalrivio.publik.R.color.vepub_veliteuisdk_matting_green);
        loadIntentData();
        // loadIntentData calls finish when no path was supplied. Returning here keeps the code
        // below from using a null mediaPaths.
        if (isFinishing()) {
            return;
        }
        try {
            // If the path is rejected, backgroundObject stays null.
            backgroundObject = new MediaObject(mediaPaths.get(0));
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        init();
        showKeyingTab();
        initCanvasSize();
        attachWatermark((RelativeLayout) previewLayout.getParent());

        ActivityResultContract paymentContract = SdkEntryHandler.getInstance().getPaymentContract();
        ActivityResultContract loginContract = SdkEntryHandler.getInstance().getLoginContract();
        if (paymentContract != null) {
            // In both branches, becoming a member removes the watermark. Only the branch marked by
            // the existing note also resumes the export.
            watermarkLauncherA = registerForActivityResult(paymentContract, result -> {
                uiConfig = BaseSdkEntry.getSdkService().getUIConfig();
                // 77: 从会员弹窗发起，开通后继续导出
                if (counter == 77) {
                    if (BaseSdkEntry.getSdkService().getUIConfig().isMember()) {
                        watermarkHandler.removeWatermark();
                        startExport();
                    }
                } else {
                    if (BaseSdkEntry.getSdkService().getUIConfig().isMember()) {
                        watermarkHandler.removeWatermark();
                    }
                }
            });
        }

        if (loginContract != null) {
            // A login result only refreshes the configuration and removes the watermark for
            // members. It never starts an export.
            watermarkLauncherB = registerForActivityResult(loginContract, result -> {
                uiConfig = BaseSdkEntry.getSdkService().getUIConfig();
                if (uiConfig.isMember()) {
                    watermarkHandler.removeWatermark();
                }
            });
        }

        // Cloud matting is attempted only when the network check returns nonzero, all four
        // SdkEntry cloud settings are non-empty, and the first media is a video. Images or a
        // missing setting take the else branch.
        if ((CoreUtils.checkNetworkInfo(this) != 0 && !TextUtils.isEmpty(SdkEntry.mPrivateCloudUrl)
                && !TextUtils.isEmpty(SdkEntry.mPrivateCloudKey) && !TextUtils.isEmpty(SdkEntry.mUploadTokenUrl)
                && !TextUtils.isEmpty(SdkEntry.mUploadFileUrl)) && scene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            mattingHandler = new VEMattingHandler(this, new VEMattingHandler.Callback() {
                @Override
                public void onResult(String sourceVideoPath, String mattingPath) {
                    // The list now holds only the source video path. The matting output becomes
                    // the scene source through applyNewSource.
                    mediaPaths.clear();
                    mediaPaths.add(sourceVideoPath);
                    applyNewSource(mattingPath);
                }

                @Override
                public void onFailed(String msg) {
                    // Ignored after a user cancel, because the activity is already finishing.
                    if (!mattingCancelled) {
                        mattingEnabled = false;
                        loadingDialog.dismiss();
                        if (keyingFragment != null) {
                            keyingFragment.selectDefaultItem();
                        }
                        scheduleDragDisplay();
                    }
                }

                @Override
                public void onProgress(float progress) {
                    // Progress is a 0..1 fraction shown as a whole percent; for example, 0.456
                    // becomes 45.
                    LogUtil.d(pageTag, "onProgress: " + progress);
                    loadingDialog.setMessage(getString(com.dalrivio.lite.R.string.velite_matting_progress, (int) (progress * 100)));
                }
            });
        } else {
            // Without cloud matting the original media stays as the source, and the drag frame is
            // shown after a short delay.
            mattingEnabled = false;
            scheduleDragDisplay();
        }
        // mattingHandler is non-null only on the cloud branch above, so the dialog and the
        // screen-on flag exist only while matting runs.
        if (mattingHandler != null) {
            String path = mediaPaths.get(0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The dialog cannot be dismissed by the back key. Its cancel action stops the matting
            // job and closes the screen.
            loadingDialog = new LoadingDialog.Builder(this).setCancelable(false).setCancelListener(new LoadingDialog.OnLoadingListener() {
                @Override
                public void onCancel() {
                    mattingCancelled = true;
                    mattingHandler.cancel();
                    loadingDialog.dismiss();
                    finish();
                }
            }).build();
            loadingDialog.show();
            loadingDialog.setMessage(getString(com.dalrivio.lite.R.string.velite_matting_progress, 0));
            // The trim range goes to the matting job, and the path is resolved to an absolute file
            // path first.
            mattingHandler.prepareMatting(this, UriUtils.getAbsolutePath(this, path), startTime, endTime);
        }
    }

    /**
     * Builds the VirtualVideo and the scene from the first path, then renders them once. The seek
     * bar works in milliseconds; for example, a duration of 12.5 s gives a seek bar maximum of
     * 12500.
     */
    private void init() {
        uiConfig = BaseSdkEntry.getSdkService().getUIConfig();
        virtualVideo = new VirtualVideo();
        String path = mediaPaths.get(0);
        loadScene(path);
        rebuildPreview();
        durationSeconds = virtualVideo.getDuration();
        int duration = Utils.s2ms(durationSeconds);
        currentTimeText.setText(DateTimeUtils.stringForMillisecondTime(0, true, true));
        totalTimeText.setText(DateTimeUtils.stringForMillisecondTime(duration, true, true));
        seekBar.setMax(duration);
    }

    // 初始化画布尺寸
    public final void initCanvasSize() {
        canvasSize = new BaseVirtual.Size(0, 0);
        computeCanvasSize();
        updateAspectRatio();
    }

    /**
     * A list extra takes priority. Only the single-path route reads the trim extras. This method
     * also binds the views and listeners that init and the rest of the screen rely on, so it must
     * run first.
     */
    private void loadIntentData() {
        mediaPaths = getIntent().getStringArrayListExtra("extra_media_list");
        if (mediaPaths == null || mediaPaths.isEmpty()) {
            String path = getIntent().getStringExtra("path");
            if (TextUtils.isEmpty(path)) {
                finish();
                return;
            }
            mediaPaths = new ArrayList<>();
            mediaPaths.add(path);
            startTime = getIntent().getFloatExtra("_start", 0);
            endTime = getIntent().getFloatExtra("_end", 0);
        }
        setupTitleBar(com.dalrivio.lite.R.string.veliteuisdk_video_matting);

        previewLayout = (PreviewFrameLayout) getViewById(com.dalrivio.lite.R.id.pfl_video);
        previewView = (VirtualVideoView) getViewById(com.dalrivio.lite.R.id.epvPreview);

        borderLineView = (DragBorderLineView) getViewById(com.dalrivio.lite.R.id.dblView);
        wordsLayout = (FrameLayout) getViewById(com.dalrivio.lite.R.id.linear_words);

        playButton = (ImageView) getViewById(com.dalrivio.lite.R.id.btnPlay);
        seekBar = (HighLightSeekBar) getViewById(com.dalrivio.lite.R.id.sbEditor);
        currentTimeText = (TextView) getViewById(com.dalrivio.lite.R.id.tvCurTime);
        totalTimeText = (TextView) getViewById(com.dalrivio.lite.R.id.tvTotalTime);
        colorPicker = (TextColorpickerView) getViewById(com.dalrivio.lite.R.id.text_color_picker);

        // Player positions arrive in seconds and are converted to milliseconds to match the seek
        // bar scale.
        previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float seconds) {
                int milliseconds = MiscUtils.s2ms(seconds);
                updateCurrentTime(milliseconds);
                seekBar.setProgress(milliseconds);
            }

            @Override
            public void onPlayerCompletion() {
                // On completion the player is paused and rewound to 0, so the play button shows
                // "play" again.
                currentSeconds = 0f;
                undo();
                resetPlaybackProgress();
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                SysAlertDialog.cancelLoadingDialog();
                SysAlertDialog.showAlertDialog(VideoMattingActivity.this, "", getString(com.dalrivio.lite.R.string.veliteuisdk_preview_error), getString(com.dalrivio.lite.R.string.veliteuisdk_sure), null, null, null);
                return false;
            }

            @Override
            public void onPlayerPrepared() {
                BaseSdkEntry.setEditDuration(previewView.getDuration());
                SysAlertDialog.cancelLoadingDialog();
                // The first prepare after launch or setStrength applies the full ratio and preview
                // size. Later prepares only update the frame's aspect ratio.
                if (firstPrepared) {
                    applyPreviewRatio(previewView.getVideoWidth(), previewView.getVideoHeight());
                    firstPrepared = false;
                } else {
                    previewLayout.setAspectRatio(previewView.getVideoWidth() * 1.0f / previewView.getVideoHeight());
                }
                resetWatermark();
            }
        });

        // A touch selects the topmost media under the finger. Returning false leaves the event
        // unconsumed.
        wordsLayout.setOnTouchListener((v, event) -> {
            //拖拽效果显示
            selectMediaAt(event.getX(), event.getY());
            return false;
        });
        playButton.setOnClickListener(v -> {
            if (previewView.isPlaying()) {
                undo();
            } else {
                startPlayback();
            }
        });

        // Only user drags seek the player. Grabbing the thumb pauses playback first.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    seekPlayer(progress);
                    updateCurrentTime(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                undo();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // onColorSelected previews colours while the finger moves. onUp commits the final colour,
        // hides the picker and, in background mode, also updates the swatch in the background
        // fragment.
        colorPicker.setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                if (textColorMode) {
                    applyStrokeColor(color);
                } else {
                    setBackgroundColor(color);
                }
            }

            @Override
            public void onUp() {
                int newColor = colorPicker.getColor();
                if (textColorMode) {
                    applyStrokeColor(newColor);
                } else {
                    setBackgroundColor(newColor);
                    keyingBgFragment.showStrawColor(colorPicker.getColor());
                }
                colorPicker.setVisibility(View.GONE);
            }
        });
        bindTabViews();
        // The empty listener consumes taps on the music panel so they do not reach the views
        // underneath.
        getViewById(com.dalrivio.lite.R.id.ll_music_fragment).setOnClickListener(v -> {
            //添加空白点击，防止透传到下面控件
        });
    }

    /**
     * Binds the four bottom tabs. Each tab button switches to its own fragment.
     */
    public final void bindTabViews() {
        backgroundButton = (LinearLayout) getViewById(com.dalrivio.lite.R.id.btnBackground);
        keyingButton = (LinearLayout) getViewById(com.dalrivio.lite.R.id.btnKeying);
        proportionButton = (LinearLayout) getViewById(com.dalrivio.lite.R.id.btnProportion);
        musicButton = (LinearLayout) getViewById(com.dalrivio.lite.R.id.btnMusic);

        backgroundIcon = (ImageView) getViewById(com.dalrivio.lite.R.id.iv_background);
        backgroundLabel = (TextView) getViewById(com.dalrivio.lite.R.id.tv_background);
        musicIcon = (ImageView) getViewById(com.dalrivio.lite.R.id.iv_music);
        musicLabel = (TextView) getViewById(com.dalrivio.lite.R.id.tv_music);
        keyingIcon = (ImageView) getViewById(com.dalrivio.lite.R.id.iv_keying);
        keyingLabel = (TextView) getViewById(com.dalrivio.lite.R.id.tv_keying);
        proportionIcon = (ImageView) getViewById(com.dalrivio.lite.R.id.iv_proportion);
        proportionLabel = (TextView) getViewById(com.dalrivio.lite.R.id.tv_proportion);

        backgroundButton.setOnClickListener(v -> showBackgroundTab());
        musicButton.setOnClickListener(v -> showMusicTab());
        keyingButton.setOnClickListener(v -> showKeyingTab());
        proportionButton.setOnClickListener(v -> showProportionTab());
    }

    /**
     * Every tab method follows the same steps: clear all tab highlights, select its own icon and
     * label, create its fragment once, then reuse that instance through switchFragment.
     */
    public final void showKeyingTab() {
        clearTabSelection();
        keyingIcon.setSelected(true);
        keyingLabel.setSelected(true);
        if (keyingFragment == null) {
            keyingFragment = KeyingFragment.newInstance();
        }
        switchFragment(keyingFragment);
    }

    private void showProportionTab() {
        clearTabSelection();
        proportionIcon.setSelected(true);
        proportionLabel.setSelected(true);
        if (keyingProportionFragment == null) {
            keyingProportionFragment = KeyingProportionFragment.newInstance();
        }
        switchFragment(keyingProportionFragment);
    }

    public final void showBackgroundTab() {
        clearTabSelection();
        backgroundIcon.setSelected(true);
        backgroundLabel.setSelected(true);
        if (keyingBgFragment == null) {
            keyingBgFragment = KeyingBgFragment.newInstance();
        }
        switchFragment(keyingBgFragment);
    }

    private void showMusicTab() {
        clearTabSelection();
        musicIcon.setSelected(true);
        musicLabel.setSelected(true);
        if (keyingMusicFragment == null) {
            keyingMusicFragment = KeyingMusicFragment.newInstance();
        }
        switchFragment(keyingMusicFragment);
    }

    /**
     * Unselects all four tab icons and labels, so exactly one pair is lit after a show*Tab call.
     */
    private void clearTabSelection() {
        backgroundIcon.setSelected(false);
        backgroundLabel.setSelected(false);
        musicIcon.setSelected(false);
        musicLabel.setSelected(false);
        keyingIcon.setSelected(false);
        keyingLabel.setSelected(false);
        proportionIcon.setSelected(false);
        proportionLabel.setSelected(false);
    }

    /**
     * Fragments are hidden and shown instead of replaced, so each tab keeps its state.
     * commitAllowingStateLoss lets the switch happen even after the state has been saved.
     */
    private void switchFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 隐藏当前显示的 Fragment
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // 如果当前待切换的 Fragment 没有被添加, 则需要先添加它
        if (!fragment.isAdded()) {
            transaction.remove(fragment);
            transaction.add(com.dalrivio.lite.R.id.ll_fragment, fragment);
        }
        // 显示 Fragment
        transaction.show(fragment).commitAllowingStateLoss();
        // 保存当前正在显示的 Fragment
        currentFragment = fragment;
    }


    private void startPlayback() {
        previewView.start();
        playButton.setBackgroundResource(com.dalrivio.publik.R.drawable.vepub_edit_music_pause);
    }

    /**
     * Converts seek-bar milliseconds to the seconds the player expects.
     */
    private void seekPlayer(int position) {
        previewView.seekTo(MiscUtils.ms2s(position));
    }

    /**
     * Returns the time label, the player and the seek bar together to the start.
     */
    public final void resetPlaybackProgress() {
        updateCurrentTime(0);
        seekPlayer(0);
        seekBar.setProgress(0);
    }

    public final void updateCurrentTime(int milli) {
        currentSeconds = MiscUtils.ms2s(milli);
        currentTimeText.setText(DateTimeUtils.stringForMillisecondTime(milli, true, true));
    }

    /**
     * For example, 1920 by 1080 gives 1.777. The post waits for the resized layout, so the width
     * and height passed on reflect the new ratio.
     */
    private void applyPreviewRatio(int width, int height) {
        previewAspectRatio = (width + 0.f) / height;
        previewLayout.setAspectRatio(previewAspectRatio);
        previewLayout.post(() -> {
            CommonStyleUtils.setPreviewSize(previewLayout.getWidth(), previewLayout.getHeight());
        });
    }

    @Override
    public void select(int mode, MattingStrokeObject strokeObject, boolean enabled) {
        if (previewView.isPlaying()) {
            undo();
        }
        if (mattingEnabled) {
            if (mode == 0) {
                if (currentMode != mode) {
                    replaceMediaSource(mediaPaths.get(0));
                }
            } else if (currentMode != mode) {
                replaceMediaSource(sourcePath);
            }
        }
        chromaEnabled = enabled;
        if (currentMode != mode) {
            if (enabled) {
                if (backgroundColor != -2) {
                    scene.setBackground(backgroundColor);
                } else if (imageBackground != null) {
                    scene.setBackground(imageBackground);
                } else if (blurBackground) {
                    scene.setBackground(backgroundObject);
                }
            }
            mattingStroke = strokeObject;
            // For example, switching from mode 2 to mode 3 patches the stroke in frame mode, while
            // switching from 1 to 2 rebuilds the whole preview.
            if (mode >= 2 && currentMode >= 2) {
                applyMattingStroke(true);
            } else {
                rebuildPreview();
            }
        } else if (mode > 1) {
            AdjustFragment fragment = AdjustFragment.newInstance();
            fragment.setListener(new AdjustFragment.OnAdjustListener() {
                @Override
                public ArrayList getMenus() {
                    return new ArrayList<>();
                }

                @Override
                public MattingStrokeObject getStroke() {
                    return mattingStroke;
                }

                @Override
                public void onMenuChanged(AdjustMenu data, boolean frameMode) {
                    // Any adjust menu change only pauses playback.
                    undo();
                }

                @Override
                public void onSure() {
                    //隐藏窗口并移除
                    getViewById(com.dalrivio.lite.R.id.ll_adjust_fragment).setVisibility(View.GONE);
                    if (adjustFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(adjustFragment).commitAllowingStateLoss();
                        adjustFragment = null;
                    }
                }
            });
            adjustFragment = fragment;
            getSupportFragmentManager().beginTransaction().replace(com.dalrivio.lite.R.id.ll_adjust_fragment, fragment).commitAllowingStateLoss();
            getViewById(com.dalrivio.lite.R.id.ll_adjust_fragment).setVisibility(View.VISIBLE);
        }
        // Updated last, so every comparison above still sees the previous mode.
        currentMode = mode;
    }

    /**
     * Swaps the file of the main media and of every collage copy, so all layers show the same
     * source.
     */
    public final void replaceMediaSource(String newPath) {
        scene.getAllMedia().get(0).replace(newPath);
        for (int index = 0, size = collageList.size(); index < size; index++) {
            CollageInfo collageInfo = collageList.get(index);
            MediaObject mediaObject = collageInfo.getMediaObject();
            mediaObject.replace(newPath);
        }
    }

    /**
     * Clears the image and blur backgrounds and patches the running video with updateScene,
     * without a rebuild.
     */
    private void setBackgroundColor(int color) {
        blurBackground = false;
        imageBackground = null;
        backgroundColor = color;
        scene.setBackground(color);
        virtualVideo.updateScene(scene);
    }

    /**
     * Applies the green key only when matting has finished and keying is enabled. Otherwise the
     * key is cleared with null.
     */
    public final void applyChromaKey(MediaObject mediaObject) {
        mediaObject.setChromaKey(mattingEnabled && chromaEnabled ? createChromaKey() : null, false);
    }

    /**
     * Full rebuild. It resets both the video and the view, picks the forced ratio or the canvas
     * ratio, re-adds all sources, builds, and rewinds to 0. A failed build is only logged.
     */
    private void rebuildPreview() {
        virtualVideo.reset();
        previewView.reset();
        previewView.setPreviewAspectRatio(aspectRatio == 0f ? previewRatio : aspectRatio);
        addDataSources(virtualVideo, false);
        try {
            virtualVideo.build(previewView);
            resetPlaybackProgress();
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the preview (tagging false), the export cover (false) and the export itself
     * (true). Earlier analyzer listeners are released first, so every call starts from a clean
     * set.
     */
    private void addDataSources(VirtualVideo virtualVideo, boolean tagging) {
        LogUtil.i(pageTag, "addDataSource: " + mattingEnabled + " " + chromaEnabled + " " + tagging);
        AnalyzerManager.getInstance().releaseAll();
        Scene scene = this.scene;
        // The key must be set on each media before it is added to the video.
        applyChromaKey(scene.getAllMedia().get(0));
        virtualVideo.addScene(scene);

        for (CollageInfo info : collageList) {
            applyChromaKey(info.getMediaObject());
        }

        CollageManager.addCollages(virtualVideo, collageList);
        applyMattingStroke(false);

        if (bgMusic != null) {
            try {
                bgMusic.setEnableRepeat(true);
                virtualVideo.addMusic(bgMusic);
            } catch (InvalidArgumentException ignored) {
            }
        }
        // The analyzer listeners are attached only while keying is enabled. Otherwise every extra
        // draw listener is cleared, so the main media and every collage stop being processed.
        if (chromaEnabled) {
            List<Scene> sceneList = new ArrayList<>();
            sceneList.add(this.scene);
            AnalyzerManager.getInstance().attachSceneListeners(sceneList, tagging, mattingEnabled);
            AnalyzerManager.getInstance().attachCollageListeners(collageList, tagging, mattingEnabled);
        } else {
            //关闭监听
            this.scene.getAllMedia().get(0).setExtraDrawListener(null);
            for (CollageInfo info : collageList) {
                info.getMediaObject().setExtraDrawListener(null);
            }
        }
    }

    /**
     * Start and end arrive in milliseconds and become seconds; for example, 15000 becomes 15.
     * Because music is added only in addDataSources, the preview is rebuilt.
     */
    private void applyMusicInfo(AudioMusicInfo musicInfo) {
        updateCurrentTime(0);
        seekPlayer(0);
        seekBar.setProgress(0);

        bgMusic = BaseVirtual.createMusic(musicInfo.getPath());
        bgMusic.setTimeRange(Utils.ms2s(musicInfo.getStart()), Utils.ms2s(musicInfo.getEnd()));
        keyingMusicFragment.setMusicName(musicInfo.getName());
        rebuildPreview();
    }

    /**
     * True only for mode 4.
     */
    @Override
    public boolean isErasing() {
        return currentMode == 4;
    }

    @Override
    public void settingBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * Converts a 0..1 rect into pixels by truncating. For example, left 0.1 of a 1080-pixel width
     * gives 108.
     */
    public final Rect toPixelRect(RectF srcRectF, int width, int height) {
        int left = (int) (srcRectF.left * width);
        int right = (int) (srcRectF.right * width);
        int top = (int) (srcRectF.top * height);
        int bottom = (int) (srcRectF.bottom * height);
        return new Rect(left, top, right, bottom);
    }

    /**
     * At most one drag frame exists at a time. Each call recycles the previous one and builds a
     * new frame bound to the given media, which the listeners below capture.
     */
    public final void showDragView(MediaObject mediaObject) {
        if (dragView != null) {
            wordsLayout.removeView(dragView);
            dragView.recycle();
            dragView = null;
        }
        viewWidth = wordsLayout.getWidth();
        viewHeight = wordsLayout.getHeight();

        createDragView(mediaObject, new int[]{wordsLayout.getWidth(), wordsLayout.getHeight()});

        dragView.setCDeleBtn(true);
        dragView.setShowControl(true);
        dragView.setControl(true);

        dragView.setDelListener(new DragMediaView.onDelListener() {
            @Override
            public void onFlip() {
                flipMedia(mediaObject);
            }

            @Override
            public void onDelete(DragMediaView view) {
                // Deletion is refused when no collage exists, so at least one media always
                // remains.
                if (collageList.isEmpty()) {
                    showAlertDialog(getString(com.dalrivio.lite.R.string.velite_matting_delete_tips));
                    return;
                }
                // With a collage selected, only that overlay is removed, and the player refreshes
                // without a rebuild.
                if (selectedCollage != null) {
                    AnalyzerManager.getInstance().detachListener(selectedCollage);
                    //移除叠加画面
                    virtualVideo.deletePIPMediaObject(selectedCollage.getMediaObject(), true);
                    previewView.refresh();
                    collageList.remove(selectedCollage);
                    selectedCollage = null;
                } else {
                    //移除主画面，用第一个叠加画面作为新的主画面
                    CollageInfo collageInfo = collageList.remove(0);
                    AnalyzerManager.getInstance().detachListener(collageInfo);
                    virtualVideo.deletePIPMediaObject(collageInfo.getMediaObject(), true);

                    Scene newScene = VirtualVideo.createScene();
                    newScene.addMedia(collageInfo.getMediaObject());
                    if (chromaEnabled) {
                        //恢复之前的背景
                        if (backgroundColor != -2) {
                            newScene.setBackground(backgroundColor);
                        } else if (imageBackground != null) {
                            newScene.setBackground(imageBackground);
                        } else if (blurBackground) {
                            newScene.setBackground(backgroundObject);
                        }
                    }
                    scene = newScene;
                    rebuildPreview();
                }
                //移除结束，选择一个
                if (!collageList.isEmpty()) {
                    selectedCollage = collageList.get(collageList.size() - 1);
                    showDragView(selectedCollage.getMediaObject());
                    return;
                }
                showDragView(scene.getAllMedia().get(0));
            }

            @Override
            public void onCopy() {
                // The copy gets a slightly shifted rect from createCollageInfo and its own stroke
                // copy, and is pushed to the running video with updatePIPMediaObject instead of a
                // rebuild.
                MediaObject newObject = mediaObject.copy();
                selectedCollage = createCollageInfo(newObject);
                if (chromaEnabled) {
                    selectedCollage.getMediaObject().setMattingStrokeObject(mattingStroke != null ? mattingStroke.copy() : null, false);
                    AnalyzerManager.getInstance().attachCollageListener(selectedCollage, false, mattingEnabled);
                }
                applyChromaKey(selectedCollage.getMediaObject());
                collageList.add(selectedCollage);
                showDragView(selectedCollage.getMediaObject());
                virtualVideo.updatePIPMediaObject(selectedCollage.getMediaObject());
            }
        });

        //设置旋转触摸监听事件
        dragView.setTouchListener(new DragMediaView.OnTouchListener() {

            // Per-frame state that limits vibration. threshold is 20 dp in pixels; for example, 60
            // pixels at a density of 3.
            long lastTime = 0;
            int lastX = 0;
            int lastY;
            final int threshold = CoreUtils.dpToPixel(20f);

            @Override
            public void onRectChange() {
                undo();
                if (dragView == null) {
                    return;
                }
                RectF srcRectF = dragView.getSrcRectF();
                if (borderLineView != null) {
                    int width = wordsLayout.getWidth();
                    //显示拖动的中心十字交叉线
                    Point center = dragView.getCenter();
                    int halfW = width / 2;
                    // The guide for each axis is drawn while the frame centre is within threshold
                    // of that axis's midpoint.
                    boolean hor = Math.abs(center.x - halfW) < threshold;
                    borderLineView.drawHorLine(hor);

                    int halfH = wordsLayout.getHeight() / 2;
                    boolean ver = Math.abs(center.y - halfH) < threshold;
                    borderLineView.drawVerLine(ver);
                    if (hor || ver) {
                        // The vibration fires at most once per second, and only after the centre
                        // has moved more than threshold from where it last fired, so lingering on
                        // a guide does not buzz repeatedly.
                        if (System.currentTimeMillis() - lastTime > 1000
                                && (Math.abs(lastX - center.x) > threshold || Math.abs(lastY - center.y) > threshold)) {
                            lastTime = System.currentTimeMillis();
                            lastX = center.x;
                            lastY = center.y;
                            com.pelvovik.utils.Utils.vibrate(VideoMattingActivity.this);
                        }
                    }
                }
                //旋转角度
                int rotateAngle = dragView.getRotateAngle();
                // The view angle and the media angle have opposite signs, which is why the angle
                // is negated here and again in createDragView.
                mediaObject.setShowAngle(-rotateAngle);
                //位置大小
                mediaObject.setShowRectF(srcRectF);

                // Refreshes the media and the player so the new angle and rect are drawn without
                // rebuilding the video.
                mediaObject.refresh(false);
                previewView.refresh();
            }

            @Override
            public void onTouchUp() {
                if (borderLineView != null) {
                    borderLineView.drawHorLine(false);
                    borderLineView.drawVerLine(false);
                }
            }
        });
        dragView.setId(scene.hashCode());
        wordsLayout.addView(dragView);
    }

    /**
     * Keeps the media's stored rect unless the computed rect is empty or exactly the full 1-by-1
     * canvas. In that case it assigns a default rect, scaled by 0.8 with zoomRectF, and stores it
     * on the media.
     */
    public final void createDragView(MediaObject mediaObject, int[] size) {
        RectF rectF = MediaAnimHandler.computeShowRect(mediaObject, viewWidth, viewHeight);
        if (!rectF.isEmpty() && (rectF.width() != rectF.height() || rectF.width() != 1)) {
            RectF showRectF = mediaObject.getShowRectF();
            if (showRectF != null && !showRectF.isEmpty()) {
                rectF = showRectF;
            }
        } else {
            rectF = MiscUtils.zoomRectF(new RectF(0, 0, 1, 1), 0.8f, 0.8f);
            mediaObject.setShowRectF(rectF);
            mediaObject.refresh();
        }
        Rect dstRect = toPixelRect(rectF, viewWidth, viewHeight); //像素

        dragView = new DragMediaView(wordsLayout.getContext(), -mediaObject.getShowAngle(), size, dstRect, FlipType.FLIP_TYPE_NONE);
    }

    /**
     * Toggles between no flip and horizontal flip. Any other flip type also returns to no flip.
     */
    public void flipMedia(MediaObject flipObject) {
        if (flipObject == null || dragView == null) {
            return;
        }
        FlipType flipType = flipObject.getFlipType();
        if (flipType == FlipType.FLIP_TYPE_NONE) {
            flipObject.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
        } else {
            flipObject.setFlipType(FlipType.FLIP_TYPE_NONE);
        }
        flipObject.refresh();
        previewView.refresh();
    }

    /**
     * With no forced ratio, the frame follows the canvas; for example, 1280 by 720 gives 1.777.
     */
    private void updateAspectRatio() {
        if (aspectRatio == 0) {
            previewLayout.setAspectRatio((float) canvasSize.getWidth() / canvasSize.getHeight());
        } else {
            previewLayout.setAspectRatio(aspectRatio);
        }
    }

    /**
     * Starts from the rect of the selected collage, or of the main media, and moves it right by
     * 0.02 of the canvas width. For example, a left edge of 0.10 becomes 0.12. The copy spans the
     * whole preview duration and has blending enabled.
     */
    public final CollageInfo createCollageInfo(MediaObject mediaObject) {
        RectF lastShowRectF;
        if (selectedCollage != null) {
            MediaObject lastObject = selectedCollage.getMediaObject();
            lastShowRectF = lastObject.getShowRectF();
        } else {
            lastShowRectF = scene.getAllMedia().get(0).getShowRectF();
        }
        float offset = 0.02f;
        lastShowRectF.left += offset;
        lastShowRectF.right += offset;
        mediaObject.setShowRectF(lastShowRectF);
        mediaObject.setBlendEnabled(true);
        mediaObject.setTimeRange(0f, previewView.getDuration());
        mediaObject.setTimelineRange(0f, previewView.getDuration());
        return new CollageInfo(mediaObject, null);
    }

    /**
     * A green key with fixed threshold and shadow values, applied identically to every media.
     */
    public final VisualFilterConfig.ChromaKey createChromaKey() {
        VisualFilterConfig.ChromaKey chromaKey = new VisualFilterConfig.ChromaKey(Color.GREEN);
        chromaKey.setThreshold(0.4f);
        chromaKey.setShadow(0.1f);
        chromaKey.setThreshold3(0.1f);
        return chromaKey;
    }

    /**
     * The main media gets the stroke object itself, and each collage gets its own copy. A null
     * stroke clears the stroke everywhere.
     */
    public final void applyMattingStroke(boolean frameMode) {
        scene.getAllMedia().get(0).setMattingStrokeObject(mattingStroke, frameMode);
        for (CollageInfo info : collageList) {
            info.getMediaObject().setMattingStrokeObject(mattingStroke != null ? mattingStroke.copy() : null, frameMode);
        }
    }

    /**
     * Runs on the UI thread 100 ms later and frames the main media.
     */
    public final void scheduleDragDisplay() {
        wordsLayout.postDelayed(() -> showDragView(scene.getAllMedia().get(0)), 100);
    }

    /**
     * Updates the keying fragment's swatch, then the shared stroke. This needs mattingStroke to be
     * non-null.
     */
    public final void applyStrokeColor(int color) {
        keyingFragment.showColor(color);
        mattingStroke.setColor(color);
        applyMattingStroke(true);
    }

    // 截取当前画面，供取色器使用
    public final void captureSnapshot() {
        ThreadPoolUtils.executeEx(() -> {
            Bitmap bitmap = Bitmap.createBitmap(previewLayout.getWidth(), previewLayout.getHeight(), Bitmap.Config.ARGB_8888);
            float currentPosition = previewView.getCurrentPosition();
            VirtualVideo video = new VirtualVideo();
            video.setPreviewAspectRatio(previewLayout.getWidth() * 1.f / previewLayout.getHeight());
            video.addScene(scene.copy());
            if (video.getSnapshot(this, Math.max(0f, currentPosition), bitmap, true)) {
                Message message = renderHandler.obtainMessage(renderMessage, bitmap);
                renderHandler.sendMessageDelayed(message, 200);
            }
            video.release();
        });
    }

    /**
     * Replaces the scene with one media filling the whole canvas. Images lose the default
     * animation. Videos use the trim when it is valid; for example, 2..5 s plays only that span,
     * while 0 and 0 plays the full intrinsic length.
     */
    public final void loadScene(String path) {
        //第一个场景
        try {
            scene = new Scene();
            MediaObject object = scene.addMedia(path);
            if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                object.setClearImageDefaultAnimation(true);
            } else {
                if (startTime < endTime && endTime > 0) {
                    object.setTimeRange(startTime, endTime);
                } else {
                    object.setTimeRange(0, object.getIntrinsicDuration());
                }
            }
            object.setShowRectF(new RectF(0, 0, 1, 1));
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty path removes the background. Otherwise the image becomes a muted background, scaled
     * to fill while keeping its ratio. Either way the running video is patched in place.
     */
    public final void applyMediaPath(String imagePath) {
        blurBackground = false;
        backgroundColor = -2;
        imageBackground = null;
        if (TextUtils.isEmpty(imagePath)) {
            scene.setBackground(null);
        } else {
            try {
                imageBackground = new MediaObject(this, imagePath);
                imageBackground.setAudioMute(true);
                //按照比例充满画布
                imageBackground.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                scene.setBackground(imageBackground);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        virtualVideo.updateScene(scene);
    }

    // 画布比例变化后，按新比例重新计算各画面的显示区域
    public static RectF fitRectF(RectF rectF, float mediaRatio, float oldRatio, float newRatio) {
        if (rectF != null && !rectF.isEmpty()) {
            float scale;
            if (oldRatio > mediaRatio) {
                scale = rectF.height();
            } else {
                scale = rectF.width();
            }
            RectF dstRectF = new RectF();
            if (newRatio > mediaRatio) {
                dstRectF.set(0, 0, mediaRatio / newRatio, 1);
            } else {
                dstRectF.set(0, 0, 1, newRatio / mediaRatio);
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, dstRectF.centerX(), dstRectF.centerY());
            matrix.postTranslate(rectF.centerX() - dstRectF.centerX(), rectF.centerY() - dstRectF.centerY());
            matrix.mapRect(dstRectF, dstRectF);
            return dstRectF;
        }
        return rectF;
    }

    /**
     * currentRatio is the player's old video ratio. The main media is refitted only when the new
     * canvas ratio differs from it, while every collage is refitted using its clip ratio, or its
     * own ratio when it has no clip. A rebuild follows.
     */
    private void fitMediaToRatio(float currentRatio) {
        computeCanvasSize();
        updateAspectRatio();
        final EnhanceVideoEditor.Size canvas = this.canvasSize;
        final float canvasRatio = canvas.width / (canvas.height + 0.f);
        if (canvasRatio != currentRatio) {
            MediaObject bgMediaObj = scene.getAllMedia().get(0);
            RectF showRectF = bgMediaObj.getShowRectF();
            float bgRatio = bgMediaObj.getWidth() * 1.f / bgMediaObj.getHeight();
            RectF newSrcRect = fitRectF(showRectF, bgRatio, currentRatio, canvasRatio);
            bgMediaObj.setShowRectF(newSrcRect);
        }
        for (int index = 0, size = collageList.size(); index < size; index++) {
            CollageInfo collageInfo = collageList.get(index);
            MediaObject mediaObject = collageInfo.getMediaObject();
            RectF clipRectF = mediaObject.getClipRectF();
            float ratio;
            if (clipRectF != null && !clipRectF.isEmpty()) {
                ratio = clipRectF.width() / clipRectF.height();
            } else {
                ratio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
            }
            RectF newRect = fitRectF(collageInfo.getMediaObject().getShowRectF(), ratio, currentRatio, canvasRatio);
            collageInfo.getMediaObject().setShowRectF(newRect);
        }
        rebuildPreview();
    }

    /**
     * The width is seeded with the preview's maximum side and the height with 0.
     * getMediaObjectOutSize then fills the size for the scene at the forced ratio, and
     * previewRatio is derived from the result.
     */
    private void computeCanvasSize() {
        canvasSize.set(previewView.getPreviewMaxWH(), 0);
        List<Scene> sceneList = new ArrayList<>();
        sceneList.add(scene);
        BaseVirtual.getMediaObjectOutSize(sceneList, aspectRatio, canvasSize);
        final EnhanceVideoEditor.Size canvas = this.canvasSize;
        previewRatio = canvas.width / (canvas.height + 0.f);
    }

    /**
     * The trim is zeroed so loadScene uses the whole matting file. The stroke is cleared, and the
     * keying fragment is asked to reselect its default item before the drag frame is shown again.
     */
    public final void applyNewSource(String mattingPath) {
        //恢复初始化
        startTime = 0;
        endTime = 0;
        mattingEnabled = true;
        sourcePath = mattingPath;
        loadingDialog.dismiss();
        mattingStroke = null;
        loadScene(mattingPath);
        if (keyingFragment != null) {
            keyingFragment.selectDefaultItem();
        }
        scheduleDragDisplay();
    }

    /**
     * Hides the music panel and drops its fragment, so showMusicPanel creates a new one next time.
     */
    private void hideMusicPanel() {
        getViewById(com.dalrivio.lite.R.id.ll_music_fragment).setVisibility(View.GONE);
        if (musicFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(musicFragment).commitAllowingStateLoss();
            musicFragment.onViewReady();
            musicFragment = null;
        }
    }

    /**
     * Creates the music fragment once. Both a selection and a cancel close the panel.
     */
    private void showMusicPanel() {
        if (musicFragment == null) {
            musicFragment = new MusicFragment();
            musicFragment.setOnMusicListener(new MusicFragment.OnMusicListener() {
                @Override
                public void onAudioSelected(AudioMusicInfo info) {
                    applyMusicInfo(info);
                    hideMusicPanel();
                }

                @Override
                public void onCancel() {
                    hideMusicPanel();
                }
            });
            replaceFragment(com.dalrivio.lite.R.id.ll_music_fragment, musicFragment);
        }
        getViewById(com.dalrivio.lite.R.id.ll_music_fragment).setVisibility(View.VISIBLE);
    }

    @Override
    public void setOriginalVolume(int volume) {
        // Changes the mix factor of the main media only. Collages keep their own.
        scene.getAllMedia().get(0).setMixFactor(volume);
    }

    @Override
    public void select(int action, String resPath) {
        if (action == 1) {
            SelectMediaActivity.openForResult(this, true, 0, 1, 878);
            return;
        }
        applyMediaPath(resPath);
    }

    @Override
    public void startColorPick(boolean strokeColor) {
        textColorMode = strokeColor;
        captureSnapshot();
    }

    @Override
    public void showColorPicker(boolean strokeColor) {
        textColorMode = strokeColor;
        showColorPicker(strokeColor ? mattingStroke.getColor() : backgroundColor);
    }

    /**
     * Creates the colour fragment once and later only pushes the new starting colour. Live changes
     * apply immediately, and confirming also hides the panel.
     */
    private void showColorPicker(int color) {
        if (colorFragment == null) {
            colorFragment = SubtitleColorFragment.newInstance(color);
            getSupportFragmentManager().beginTransaction().add(com.dalrivio.lite.R.id.ll_color_fragment, colorFragment).show(colorFragment).commitAllowingStateLoss();
            colorFragment.setOnSubtitleColorListener(new SubtitleColorFragment.OnSubtitleColorListener() {
                @Override
                public void onColorConfirmed(boolean changed, int color) {
                    if (textColorMode) {
                        applyStrokeColor(color);
                    } else {
                        setBackgroundColor(color);
                        keyingBgFragment.showStrawColor(color);
                    }
                    getViewById(com.dalrivio.lite.R.id.ll_color_fragment).setVisibility(View.GONE);
                }

                @Override
                public void onColorChanged(int color) {
                    if (textColorMode) {
                        applyStrokeColor(color);
                        return;
                    }
                    setBackgroundColor(color);
                }
            });
        } else {
            colorFragment.applyColor(color);
        }
        getViewById(com.dalrivio.lite.R.id.ll_color_fragment).setVisibility(View.VISIBLE);
    }

    @Override
    public void apply() {
        undo();
        checkServiceThenMusic();
    }

    @Override
    public void setAlpha(float progress) {
        mattingStroke.setAlpha(progress);
        applyMattingStroke(true);
    }

    @Override
    public void setLineWidth(float width) {
        mattingStroke.setLine(width);
        applyMattingStroke(true);
    }

    @Override
    public void setOffsetX(float offset) {
        mattingStroke.setOffSetX(offset);
        applyMattingStroke(true);
    }

    @Override
    public void setOffsetY(float offset) {
        mattingStroke.setOffSetY(offset);
        applyMattingStroke(true);
    }

    @Override
    public void setStrokeColor(int color) {
        mattingStroke.setColor(color);
        applyMattingStroke(true);
    }

    @Override
    public void setMusicVolume(int volume) {
        // With no music added, the call does nothing.
        Music music = bgMusic;
        if (music != null) {
            music.setMixFactor(volume);
        }
    }

    @Override
    public void removeMusic() {
        undo();
        bgMusic = null;
        keyingMusicFragment.setMusicName(null);
        rebuildPreview();
    }

    /**
     * Uses the external music screen when the service reports it as available, and the in-page
     * music panel otherwise.
     */
    public final void checkServiceThenMusic() {
        ServiceHelper.isMusicEnabled(available -> {
            if (available) {
                musicLauncher.launch(null);
                return;
            }
            showMusicPanel();
        });
    }

    // 清除临时抠图文件
    public final void deleteTempFiles() {
        if (!TextUtils.isEmpty(sourcePath)) {
            File[] listFiles = new File(sourcePath).getParentFile().listFiles((dir, name) -> name.startsWith("velite_matting_"));
            if (listFiles != null && listFiles.length > 0) {
                ThreadPoolUtils.executeEx(() -> {
                    for (File file : listFiles) {
                        file.delete();
                    }
                });
            }
            sourcePath = null;
        }
    }

    /**
     * Collages are tested from the last to the first, so the topmost overlay wins. The touch is
     * normalized (for example, 540,960 in a 1080 by 1920 view gives 0.5,0.5) and rotated back by
     * the media angle around the rect centre before the containment test. Returns true when a
     * media was hit. selectedCollage stays null when the main media or nothing was hit.
     */
    public final boolean selectMediaAt(float touchX, float touchY) {
        selectedCollage = null;
        int width = wordsLayout.getWidth();
        int height = wordsLayout.getHeight();
        for (int i = collageList.size() - 1; i >= 0; i--) {
            CollageInfo info = collageList.get(i);
            RectF showRectF = info.getMediaObject().getShowRectF();
            Matrix matrix = new Matrix();
            matrix.setRotate(-info.getMediaObject().getAngle(), showRectF.centerX(), showRectF.centerY());

            float[] mtcMatrix = new float[2];
            matrix.mapPoints(mtcMatrix,
                    new float[]{
                            (touchX / width),
                            (touchY / height)
                    });
            if (showRectF.contains(mtcMatrix[0], mtcMatrix[1])) {
                selectedCollage = info;
                showDragView(info.getMediaObject());
                return true;
            }
        }
        Scene scene = this.scene;
        MediaObject object = scene.getAllMedia().get(0);
        RectF showRectF = object.getShowRectF();
        // The main media may lack a rect. In that case its fitted rect is computed from its ratio
        // and the view size.
        if (showRectF == null || showRectF.isEmpty()) {
            Rect rect = new Rect();
            MiscUtils.fixShowRect(object.getWidth() * 1f / object.getHeight(), width, height, rect);
            showRectF = new RectF(1f * rect.left / width, 1f * rect.top / height, 1f * rect.right / width, 1f * rect.bottom / height);
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(-scene.getAllMedia().get(0).getAngle(), showRectF.centerX(), showRectF.centerY());

        float[] mtcMatrix = new float[2];
        matrix.mapPoints(mtcMatrix,
                new float[]{
                        (touchX / width),
                        (touchY / height)
                });
        if (showRectF.contains(mtcMatrix[0], mtcMatrix[1])) {
            showDragView(object);
            return true;
        }
        return false;
    }

    @Override
    public String getPath() {
        // Always the original path, not the matting output.
        return mediaPaths.get(0);
    }

    @Override
    public ExportConfiguration getExportConfig6() {
        // For standalone apps, the custom export guide is switched off on the shared export
        // configuration before it is returned.
        if (uiConfig.isAloneApp()) {
            BaseSdkEntry.getSdkService().getExportConfig().useCustomExportGuide = false;
        }
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void undo() {
        previewView.pause();
        playButton.setBackgroundResource(com.dalrivio.publik.R.drawable.vepub_edit_music_play);
    }

    @Override
    public void redo() {
        blurBackground = true;
        imageBackground = null;
        backgroundColor = -2;
        backgroundObject.setMixFactor(0);
        VisualFilterConfig.BlurConfig blurConfig = backgroundObject.getBlurConfig();
        if (blurConfig == null || blurConfig.getBlurType() != VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN) {
            blurConfig = new VisualFilterConfig.BlurConfig(VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN);
        }
        blurConfig.setIntensity(0.1f);
        backgroundObject.setBlurConfig(blurConfig);

        scene.setBackground(backgroundObject);
        virtualVideo.updateScene(scene);
    }

    @Override
    public void onExportReady() {
        startExportTask();
    }

    private void startExportTask() {
        // Playback is paused and exporting is set, so onResume does not restart the player during
        // export.
        if (previewView.isPlaying()) {
            undo();
        }
        //正在导出过程，不允许刷新播放器
        exporting = true;
        ExportHandler handler = new ExportHandler(this, new ExportHandler.ExportCallBack() {
            @Override
            public void initVideo(VirtualVideo virtualVideo) {
                // The export video is filled with tagging enabled, unlike the preview and cover.
                addDataSources(virtualVideo, true);
            }

            @Override
            public void onCancel() {
                exporting = false;
                // After a cancel the preview is rebuilt, because the export set up its own data
                // sources.
                rebuildPreview();
            }
        });
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            private Bitmap cover = null;

            @Override
            public void onBackground() {
                // The cover is built on a worker thread. For non-member standalone apps, a
                // watermark is added at the export ratio and spans the full duration.
                cover = CoverUtils.createCover(VideoMattingActivity.this,
                        previewView.getVideoWidth(),
                        previewView.getVideoHeight(), (video) -> {
                            addDataSources(video, false);
                            if (uiConfig.isAloneApp() && !uiConfig.isMember()) {
                                String assetFilePath = new File(PathUtils.getAssetPath(), "watermark.png").getPath();
                                // The watermark asset is copied out to a file only if it is not
                                // already there.
                                if (!FileUtils.isExist(assetFilePath)) {
                                    CoreUtils.assetRes2File(VideoMattingActivity.this.getAssets(), "watermark.png", assetFilePath);
                                }
                                float exportRatio = aspectRatio != 0 ? aspectRatio : previewRatio;
                                video.setWatermark(WatermarkHelper.getInstance().createWatermark(assetFilePath, exportRatio, virtualVideo.getDuration(), 1f));
                            }
                        });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // onEnd passes the cover, the player's video ratio, the watermark flag and whether
                // the main media is an image to the exporter.
                handler.setCoverBitmap(cover);
                handler.exportVideoWithFlag(
                        previewView.getVideoWidth() * 1.f / previewView.getVideoHeight(),
                        exportWithWatermark,
                        scene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_IMAGE_TYPE);
            }
        });
    }

    @Override
    public void onRightButtonClick() {
        if (previewView.isPlaying()) {
            undo();
        }
        if (uiConfig.isAloneApp()) {
            if (uiConfig.isMember()) {
                exportWithWatermark = false;
                startExport();
            } else {
                recordingDialog = new ScreenRecordingDialog.Builder(this, true, "直接保存").setClickListener(new ScreenRecordingDialog.OnClickListener() {
                    @Override
                    public void onExportDirectly() {
                        recordingDialog.dismiss();
                        startExport();
                    }

                    @Override
                    public void onVip() {
                        recordingDialog.dismiss();
                        showVipDialog();
                    }
                }).buildDialog();
                recordingDialog.setCanceledOnTouchOutside(true);
                recordingDialog.show();
            }
        } else {
            startExport();
        }
    }

    private void showVipDialog() {
        // The dialog is created once. Choosing index 1 sets the marker that the payment result
        // checks before resuming the export.
        if (vipDialog == null) {
            vipDialog = new LitVipDialog.Builder(this, getString(com.dalrivio.camera.R.string.vecamera_upgrade_vips),
                    com.dalrivio.camera.R.drawable.vecamera_vip_watermark,
                    getString(com.dalrivio.camera.R.string.vecamera_remove_watermark)).setOnClickSelectListener(index -> {
                vipDialog.dismiss();
                if (index == 1) {
                    ActivityResultLauncher launcher = watermarkLauncherA;
                    if (launcher != null) {
                        counter = 77;
                        launcher.launch(null);
                    }
                }
            }).create();
        }
        vipDialog.show();
    }

    @Override
    public void setStrength(float ratio) {
        if (dragView != null) {
            wordsLayout.removeView(dragView);
            dragView.recycle();
            dragView = null;
        }
        undo();

        float currentRatio = previewView.getVideoWidth() / (previewView.getVideoHeight() * 1f);
        aspectRatio = ratio;
        firstPrepared = true;

        fitMediaToRatio(currentRatio);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!exporting) {
            if (currentSeconds == 0) {
                previewView.seekTo(0f);
            }
            if (currentSeconds > 0 && previewView != null) {
                previewView.seekTo(currentSeconds);
                currentSeconds = -1;
                startPlayback();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {// 音乐界面返回
            if (resultCode == RESULT_OK) {
                currentSeconds = 0;
                updateCurrentTime(0);
                seekPlayer(0);
                seekBar.setProgress(0);
                AudioMusicInfo audioMusicInfo = data.getParcelableExtra("musicinfo.....");
                Music music = BaseVirtual.createMusic(audioMusicInfo.getPath());
                music.setTimeRange(Utils.ms2s(audioMusicInfo.getStart()), Utils.ms2s(audioMusicInfo.getEnd()));
                bgMusic = music;
            }
        } else if (requestCode == 878) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra("album_result");
                if (result != null && !result.isEmpty()) {
                    String imagePath = result.get(0);
                    applyMediaPath(imagePath);
                    if (keyingBgFragment != null) {
                        keyingBgFragment.addCustomStyle(imagePath);
                    }
                }
            }
        } else if (requestCode == 201 || requestCode == 300) {
            if (musicFragment != null) {
                musicFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (getViewById(com.dalrivio.lite.R.id.ll_music_fragment).getVisibility() == View.VISIBLE) {
            musicFragment.onBackPressed();
            return;
        }
        undo();
        createQuitDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(pageTag, "onDestroy: " + this + " >" + virtualVideo);
        if (previewView != null) {
            previewView.stop();
            previewView.cleanUp();
            previewView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        //清除临时抠图文件
        deleteTempFiles();
        AnalyzerManager.getInstance().releaseAll();
    }
}
