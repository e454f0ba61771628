/*
 * Runs a camera screen that records video clips or takes a picture through RecorderCore and hands
 * the resulting paths back to the caller with setResult. onCreate reads intent extras and the SDK
 * camera configuration, binds view-model LiveData to RecorderCore setters, and startCamera then
 * prepares the recorder through configureRecorder, with RecorderCallback receiving the recorder's
 * events. Each clip that ends with a positive result code is appended to the view model's media
 * list and its length added to recordedDuration, and finishIfValid checks minimum lengths before
 * finishByClipCount picks the single-clip, multi-clip or picture result. Side panels are fragments
 * swapped into one function container that hideFunctionPanel hides, and a countdown runnable on
 * mainHandler counts down once per second before taking a picture or starting a recording.
 */
package com.dalrivio.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;

import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.infer.bean.Sticker;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.IRecorderCallBackShot;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.SlowMotionBean;
import com.alvaza.utils.Log;
import com.dalrivio.base.BaseFragment;
import com.dalrivio.bean.MusicData;
import com.dalrivio.camera.R;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.camera.api.manager.CameraConfiguration;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.base.AbstractRecordActivity;
import com.dalrivio.camera.fragment.BeautyFragmentNew;
import com.dalrivio.camera.fragment.CameraMenuFragment;
import com.dalrivio.camera.fragment.CameraSettingFragment;
import com.dalrivio.camera.fragment.DelayFragment;
import com.dalrivio.camera.fragment.EffectsFragment;
import com.dalrivio.camera.fragment.FilterGroupFragment;
import com.dalrivio.camera.fragment.MusicFragment;
import com.dalrivio.camera.fragment.TemplateFragment;
import com.dalrivio.camera.fragment.sticker.StickerFragment;
import com.dalrivio.camera.handler.CameraZoomHandler;
import com.dalrivio.camera.handler.ZoomCallback;
import com.dalrivio.camera.helper.IFilterHandler;
import com.dalrivio.camera.listener.CameraMenuListener;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.BeautyModel;
import com.dalrivio.camera.ui.AppConfiguration;
import com.dalrivio.camera.ui.GlTouchView;
import com.dalrivio.camera.ui.dialog.AlertDialog2;
import com.dalrivio.camera.utils.CheckSDSize;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.dalrivio.camera.utils.Utils;
import com.dalrivio.camera.viewmodel.BeautyViewModel;
import com.dalrivio.camera.viewmodel.CameraViewModel;
import com.dalrivio.camera.viewmodel.EffectsViewModel;
import com.dalrivio.camera.viewmodel.StickerViewModel;
import com.dalrivio.helper.PathUtils;
import com.dalrivio.helper.ServiceHelper;
import com.dalrivio.music.api.MusicContract;

import java.io.File;
import java.util.ArrayList;

import unnamed.StickerSelectListener;

public class RecorderActivity extends AbstractRecordActivity implements IFilterHandler {

    public final String tag = "RecorderActivity";
    /**
     * Read from the only_mode extra, -1 when absent, and handed back unchanged by the menu
     * listener's getDuration.
     */
    public int onlyMode = -1;
    /**
     * Copied from cameraUIType in onCreate, where it picks the initial clip index or capture mode;
     * startCamera also passes it to Utils.isTemplateUiType to decide whether the template panel
     * opens after the first prepare.
     */
    public int uiType = 0;
    public boolean editCameraWay = false;
    /**
     * 101 by default, 100 when uiType is 3, otherwise whatever setBeautyLevel passes;
     * isBelowMinLength, finishIfValid and the auto-stop in onGetRecordStatus each branch on 101
     * and 100, and setBeautyLevel turns on cameraReady only for 102.
     */
    public int captureMode = 101;
    /**
     * Limits in milliseconds: onCreate multiplies the configured seconds by 1000, so a
     * videoMaxTime of 15 becomes 15000. maxTimeMs is later overwritten by the delay panel and by
     * applyCameraMode.
     */
    public int maxTimeMs = 0;
    public int minTimeMs = 0;
    /**
     * The mv limits play the same role for captureMode 100; a configured maximum of 0 becomes
     * 15000 ms in onCreate.
     */
    public int mvMaxTimeMs = 0;
    public int mvMinTimeMs = 0;
    /**
     * Seconds left on the delay countdown; startDelayCountdown seeds it and each tick of
     * countdownRunnable shows it and then decrements it.
     */
    public int countdown = 5;
    /**
     * Recording speed passed to RecorderCore.startRecord for each new clip; set through setSpeed
     * from the menu.
     */
    public double speed = 1;
    public final int initialTime = 0;
    public SharedPreferences prefs;

    /**
     * Picture-mode flag: when true, a button release, a volume key or the end of the countdown
     * calls takePicture instead of starting or stopping a recording. setBeautyLevel sets it, true
     * only for level 102.
     */
    public boolean cameraReady = false;

    /**
     * Read by the finish paths and onScreenShot: when true they go back through onBackPressed, or
     * save a shot straight to the gallery, instead of returning a result. onCreate clears it for
     * the edit_camera_way extra.
     */
    public boolean recordingNow = false;
    /**
     * True from onRecordBegin, through updateRecordingState, until onRecordEnd; start, stop and
     * auto-stop decisions read it, and onStop and onPermissionFailed also clear it.
     */
    public boolean recordingActive = false;
    /**
     * Length in ms that the minimum-length checks read: the live total from onGetRecordStatus
     * while recording, and recordedDuration once a clip ends or is deleted.
     */
    public int recordedTime;

    /**
     * Output file of the clip being recorded, then of the merged export, and the video path
     * returned to the caller; set to null when separate clips are returned as a list.
     */
    public String videoPath;
    public String picturePath;

    /**
     * Sum in ms of the clips already in the media list, measured from their media info in
     * onRecordEnd; onGetRecordStatus adds the running clip's time to it.
     */
    public int recordedDuration = 0;
    /**
     * Compared with screenWidth to refuse a new press in onTouchEvent; resetRecordState sets it
     * back to 0.
     */
    public int pendingCount = 0;

    /**
     * Set while a delay countdown runs; blocks a second countdown and, once cleared, makes a
     * pending countdown tick do nothing.
     */
    public boolean countdownRunning = false;
    public boolean beautyEnabled = false;
    /**
     * Set by finishEditing so that onStop skips the resume bookkeeping for a screen that is
     * closing.
     */
    public boolean finishing = false;

    public CameraMenuFragment menuFragment;

    /**
     * Set in onStop when a recording was active, so that onRecordEnd resets the prepared recorder
     * instead of onStop doing it.
     */
    public boolean resumeRecording = false;
    public boolean multiMerge = true;//是否分段拍摄回来合并
    /**
     * When set, clip files go through resolvePath after a merge or in list mode instead of being
     * deleted.
     */
    public boolean multiSaveToAlbum = false;
    public boolean saveToAlbum = false; //相册保存

    public CameraSettingFragment settingFragment;

    public BeautyFragmentNew beautyFragment;
    public BeautyModel beautyModel;
    public AETemplateInfo templateInfo;
    /**
     * Length in ms at which onGetRecordStatus stops a template recording; read from template_time
     * only when is_template is set.
     */
    public int templateTime = 0;
    public boolean templateMode = false;

    public FilterGroupFragment filterFragment;

    public EffectsFragment effectsFragment;
    public DelayFragment delayFragment;
    public StickerFragment stickerFragment;
    public TemplateFragment templateFragment;
    public MusicFragment musicFragment;
    public ActivityResultLauncher musicLauncher;
    public TextView countdownText;
    /**
     * uptimeMillis of the last press that started a recording; onRecordRelease and the 1000 ms
     * touch guard measure from it, and 0 makes any later release count as a long press.
     */
    public long lastPressTime = 0;
    public PreviewFrameLayout previewLayout;
    public RelativeLayout parentLayout;
    public CameraZoomHandler zoomHandler;
    public GlTouchView touchView;
    /**
     * Created anew each time configureRecorder prepares the recorder; stopRecording writes
     * saveOnFinish on it before stopping.
     */
    public RecorderCallback recorderCallback;

    /**
     * Music trim start in seconds, plus two positions in ms: musicPosition is how far the music
     * has played across recorded clips, musicOffset where the current clip's music started.
     */
    public float musicStart = 0;
    public int musicPosition = 0;//合成音效位置
    public int musicOffset = 0;//合成音效累计

    /**
     * Hides the zoom value on the menu; posted 800 ms after the last zoom update.
     */
    public Runnable hideMenuRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != menuFragment)
                menuFragment.setZoomValueVisibility(View.GONE);
        }
    };
    /**
     * Pixel width of the display from initViews; onTouchEvent compares pendingCount against it.
     */
    public int screenWidth;
    public ImageView loadingView;

    /**
     * Used both as the SharedPreferences file name and as the key of the stored camera side.
     */
    public String prefKey = "ve_camera";
    public CameraViewModel cameraViewModel;
    public BeautyViewModel beautyViewModel;
    public EffectsViewModel effectsViewModel;
    public StickerViewModel stickerViewModel;
    public CameraConfiguration cameraConfig;
    /**
     * Player for the countdown beep; released by releaseCountdownAudio on cancel and in onStop.
     */
    public VirtualAudio countdownAudio;

    /**
     * Each tick shows the current count with a 500 ms scale animation from 1x to 2x, reposts
     * itself 1000 ms later and decrements. With countdown 3 it shows 3, 2 and 1, and on the fourth
     * tick, 3 s after the first, cancels itself and takes a picture or starts recording.
     */
    public final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownRunning) {
                if (countdown < 1) {
                    cancelCountdown();
                    synchronized (RecorderActivity.this) {
                        if (cameraReady) {
                            // The picture uses the current clip index from the view model.
                            takePicture(cameraViewModel.getClipIndex().getValue());
                        } else {
                            startRecordWithSpaceCheck();
                        }
                    }
                } else {
                    countdownText.setText(Integer.toString(countdown));

                    ScaleAnimation animation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    countdownText.startAnimation(animation);
                    mainHandler.postDelayed(this, 1000);

                    countdown--;
                }
            }
        }
    };
    /**
     * Lets the green-screen message in startCamera appear at most once.
     */
    public boolean showGreenScreenTip = true;
    /**
     * startCamera runs startPreviewSetup only while this is false, so the menu fragment is built
     * on the first start only.
     */
    public boolean menuInitialized = false;
    /**
     * Set in startCamera from uiType and consumed by onPrepared, which opens the template panel
     * once the recorder is ready.
     */
    public boolean pendingTemplate = false;

    private void initViews() {
        // An empty listener still makes the panel container clickable, so taps on it are consumed
        // instead of reaching the views beneath.
        findView(R.id.functionFragment).setOnClickListener(v -> {
        });
        DisplayMetrics dm = CoreUtils.getMetrics(this);
        screenWidth = dm.widthPixels;

        parentLayout = (RelativeLayout) findView(R.id.cameraParentLayout);
        previewLayout = (PreviewFrameLayout) findView(R.id.cameraPreviewLayout);
        touchView = (GlTouchView) findView(R.id.glTouch);
        // Tap-to-focus is forwarded only while paused is set by onCamera and the rear camera is
        // active.
        touchView.setViewHandler((x, y) -> {
            if (paused && !RecorderCore.isFaceFront()) {
                RecorderCore.cameraFocus(x, y, null);
            }
        });

        // The zoom value is shown when a zoom starts and on each update; each update removes the
        // pending hide and reposts it, so the value disappears 800 ms after the last change.
        zoomHandler = new CameraZoomHandler(this, new ZoomCallback() {
            @Override
            public void onZoomUpdated() {
                if (menuFragment != null) {
                    menuFragment.setZoomValueVisibility(View.VISIBLE);
                }
                touchView.removeCallbacks(hideMenuRunnable);
                touchView.postDelayed(hideMenuRunnable, 800);
            }

            @Override
            public void onZoomStart() {
                if (menuFragment != null) {
                    menuFragment.setZoomValueVisibility(View.VISIBLE);
                }
            }
        });

        // A pinch writes the zoom level into the view model, and the getZoomLevel observer in
        // onCreate applies it through zoomHandler.setZoom.
        touchView.setZoomHandler(zoomHandler, zoom -> cameraViewModel.setZoomLevel(zoom));

        loadingView = (ImageView) findView(R.id.ivCameraLoading);
        // initBeautyModel reads cameraViewModel.slowMotionEnabled, so onCreate has to create the
        // view model before calling initViews.
        initBeautyModel();
        // The animation runs until hideLoadingView, called by the beauty model's ready callback
        // or, in slow motion, by onPrepared.
        Utils.startLoadingAnimation(loadingView);
    }

    private void hideLoadingView() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The flag is read back in onCreate as cameraViewModel.slowMotionEnabled.
     */
    public static Intent createIntent(Context context, boolean isSlowMotion) {
        Intent intent = new Intent(context, RecorderActivity.class);
        intent.putExtra("_slow_motion", isSlowMotion);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened under prefKey; finishEditing writes the chosen camera side into it.
        prefs = getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        cameraViewModel = new ViewModelProvider(this).get(CameraViewModel.class);
        cameraViewModel.slowMotionEnabled = getIntent().getBooleanExtra("_slow_motion", false);
        // Registered in onCreate, before the activity starts, as the Activity Result API requires;
        // only a result carrying music data reaches the menu fragment.
        musicLauncher = registerForActivityResult(new MusicContract(), (result) -> {
            if (null != result && null != result.getMusicData()) {
                applyMusicSelection(result.getMusicData());
            }
        });
        beautyViewModel = new ViewModelProvider(this).get(BeautyViewModel.class);
        effectsViewModel = new ViewModelProvider(this).get(EffectsViewModel.class);
        // Each effect posted to the effects view model is added to the recorder by this observer.
        effectsViewModel.getCategoryData().observe(this, RecorderCore::addFilterEffect);
        stickerViewModel = new ViewModelProvider(this).get(StickerViewModel.class);

        // The LiveData returned by getCountdown holds a VisualFilterConfig that is handed to
        // RecorderCore.setFilter; applyFilter and onPrepared both write it.
        cameraViewModel.getCountdown().observe(this, RecorderCore::setFilter);
        cameraViewModel.getStickerSelection().observe(this, imp -> {
            if (null != imp) {
                // Makes sure a filter config exists, a VisualFilterConfig(0), before the tone list
                // derived from the selection is set.
                if (null == cameraViewModel.getCountdown().getValue()) {
                    cameraViewModel.getCountdown().postValue(new VisualFilterConfig(0));
                }
                RecorderCore.setToneList(Utils.toToneList(imp));
            }
        });
        // Float filter value written by setFilterIntensity and reapplied through
        // RecorderCore.setFilterValue.
        cameraViewModel.getDefaultZoom().observe(this, RecorderCore::setFilterValue);
        // This integer is also read in configureRecorder as the white balance for the
        // RecorderConfig.
        cameraViewModel.getTimer().observe(this, RecorderCore::setWhiteBalance);
        beautyViewModel.getBeautyValue().observe(this, this::applyBeautyValue);
        // Changing the clip index while paused and after the menu exists re-prepares the camera
        // through resetCameraState; the values set during onCreate arrive before menuFragment
        // exists and so do not.
        cameraViewModel.getClipIndex().observe(this, clipIndex -> {
            if (paused && menuFragment != null) {
                resetCameraState();
            }
        });
        // This boolean is the value configureRecorder passes to setEnableFront, so a change here
        // means the camera side changed.
        cameraViewModel.getAudioEnabled().observe(this, enabled -> {
            if (touchView != null) {
                touchView.onCameraSwitched();
            }
        });
        cameraViewModel.getZoomLevel().observe(this, zoomLevel -> {
            zoomHandler.setZoom(zoomLevel);
        });
        cameraViewModel.getBeautyEnabled().observe(this, enabled -> {
            if (touchView != null) {
                touchView.setEnableLine(enabled);
            }
        });
        // A new exposure value removes the current effect from the recorder and reposts it, so the
        // getCategoryData observer adds it again.
        cameraViewModel.getExposure().observe(this, value -> {
            EffectInfo bean = effectsViewModel.getCategoryData().getValue();
            if (null != bean) {
                RecorderCore.removeFilterEffect(bean);
                effectsViewModel.getCategoryData().postValue(bean);
            }
        });
        //获取参数
        Intent intentData = getIntent();
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        editCameraWay = intentData.getBooleanExtra("edit_camera_way", false);
        onlyMode = intentData.getIntExtra("only_mode", -1);

        cameraConfig = SdkEntry.getService().getCameraConfig();
        multiMerge = cameraConfig.enableMultiMerge;
        multiSaveToAlbum = cameraConfig.enableMultiRecordSaveToAlbum;

        // Clears any preview and texture callbacks on RecorderCore before this screen prepares it.
        RecorderCore.setPreviewCallBack(null);
        RecorderCore.setTextureCallBack(null);

        maxTimeMs = 1000 * cameraConfig.videoMaxTime;
        minTimeMs = 1000 * cameraConfig.videoMinTime;

        mvMaxTimeMs = 1000 * cameraConfig.cameraMVMaxTime;
        if (mvMaxTimeMs == 0)
            mvMaxTimeMs = 15 * 1000;
        mvMinTimeMs = 1000 * cameraConfig.cameraMVMinTime;

        uiType = cameraConfig.cameraUIType;
        saveToAlbum = cameraConfig.isSaveToAlbum;
        // finishEditing stores !isFaceFront(), so true means the rear camera; the negation below
        // turns it back into the front-camera flag, and the config's bRearCamera is the default
        // before anything was stored.
        boolean defaultCamera = prefs.getBoolean(prefKey, SdkEntry.getService().getCameraConfig().bRearCamera);
        cameraViewModel.getAudioEnabled().setValue(!defaultCamera);

        if (editCameraWay) {
            recordingNow = false;
        }

        setContentView(R.layout.vecamera_activity_recorder_layout);
        // uiType 0 and 2 select clip index 4; 3 switches captureMode to 100; 1 selects index 1; 4
        // and 5 read the template info from ae_Info and select index 4. Other values set neither.
        if (uiType != 0 && uiType != 2) {
            if (uiType == 3) {
                captureMode = 100;
            } else if (uiType == 1) {
                cameraViewModel.getClipIndex().setValue(1);
            } else if (uiType == 4 || uiType == 5) {
                templateInfo = intentData.getParcelableExtra("ae_Info");
                cameraViewModel.getClipIndex().setValue(4);
            }
        } else {
            cameraViewModel.getClipIndex().setValue(4);
        }
        // Runs after setContentView because it looks up the views of this layout.
        initViews();

        applyWindowMode(false);
        countdownText = (TextView) findView(R.id.waiting_text);
        templateMode = intentData.getBooleanExtra("is_template", false);
        if (templateMode) {
            templateTime = intentData.getIntExtra("template_time", 0);
        }
        // beautyModel is created by initViews above, so this must come after it.
        stickerViewModel.setBeautyModel(beautyModel);
        // Applies default face adjustments 100 ms later (beauty 0.6, thin face 0.4, nose width
        // 0.3, eye size 0.2), and skips them when the face processor is still null.
        mainHandler.postDelayed(() -> {
            if (beautyModel.getFaceProcessor() != null) {
                beautyModel.getFaceProcessor().getFaceAdjustment().adjustBeauty(0.6f);
                beautyModel.getFaceProcessor().getFaceAdjustment().adjustThinFace(0.4f);
                beautyModel.getFaceProcessor().getFaceAdjustment().adjustNoseWidth(0.3f);
                beautyModel.getFaceProcessor().getFaceAdjustment().adjustEyeSize(0.2f);
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the loading image's bitmap and stops its animation before the view reference is
        // dropped.
        if (null != loadingView) {
            Drawable drawable = loadingView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                bitmap.recycle();
            }
            loadingView.animate().cancel();
        }

        prefs = null;
        // Pending countdown ticks and posted callbacks are removed first; later callers check
        // mainHandler for null before posting.
        if (null != mainHandler) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        menuFragment = null;
        beautyFragment = null;
        settingFragment = null;
        delayFragment = null;
        effectsFragment = null;
        filterFragment = null;
        stickerFragment = null;
        templateFragment = null;
        musicFragment = null;
        musicLauncher = null;
        beautyModel = null;
        cameraViewModel = null;
        beautyViewModel = null;
        effectsViewModel = null;
        stickerViewModel = null;
        zoomHandler = null;
        touchView = null;
        hideMenuRunnable = null;
        loadingView = null;
        parentLayout = null;
        previewLayout = null;
        countdownText = null;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys act as the shutter only when the getFilterEnabled value is true; in
        // video mode they start or stop through startRecordWithSpaceCheck, in picture mode they
        // take a picture through onRecordRelease, and the key is consumed either way.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && cameraViewModel.getFilterEnabled().getValue()) {
            if (!cameraReady) {
                lastPressTime = SystemClock.uptimeMillis();
                startRecordWithSpaceCheck();
            } else {
                // Resetting to 0 makes the long-press check in onRecordRelease pass.
                lastPressTime = 0;
                onRecordRelease();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops an active recording first so that its end is handled through onRecordEnd.
        stopIfRecording();
        // With a recording active, the reset of the prepared recorder is left to onRecordEnd
        // through resumeRecording; otherwise it is reset here.
        if (!finishing && permissionGranted) {
            if (recordingActive) {
                resumeRecording = true;
            } else {
                resumeRecording = false;
                RecorderCore.resetPrepared();
            }
        }
        recordingActive = false;
        if (null != mainHandler) {
            // Drops any pending countdown tick and frees the countdown sound.
            mainHandler.removeCallbacks(countdownRunnable);
        }
        releaseCountdownAudio();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: an open music panel confirms its selection, then a visible
        // function panel is hidden, then a running recording asks for confirmation before leaving.
        if (null != currentFragment && null != musicFragment && currentFragment == musicFragment) {
            musicFragment.confirmSelection();
        } else if (findViewById(R.id.functionFragment).getVisibility() == View.VISIBLE) {
            hideFunctionPanel();
        } else {
            if (RecorderCore.isRecording()) {
                AlertDialog2 alertDialog = new AlertDialog2(this);
                alertDialog.setMessage(getString(R.string.vecamera_recording_msg));
                alertDialog.setPositiveButton(getString(R.string.vecamera_recording_exit), (dialog, which) -> {
                    dialog.dismiss();
                    finishEditing();
                });
                alertDialog.setNegativeButton(getString(R.string.vecamera_recording_cancel), (dialog, which) -> {
                    dialog.dismiss();
                });
                alertDialog.show();
            } else {
                finishEditing();
            }
        }
    }

    /**
     * Minimum-length check for modes 101 and 100; any other mode, or a minimum of 0, passes. When
     * minimum and maximum lie within 800 ms of each other the threshold drops by 500 ms: with 5000
     * and 5500 a recording counts as short below 4500 ms, with a maximum of 30000 below 5000 ms.
     */
    public final boolean isBelowMinLength() {
        if (captureMode == 101) {
            if (minTimeMs == 0) {
                return false;
            }
            if (maxTimeMs > 0 && Math.abs(minTimeMs - maxTimeMs) < 800) {
                return recordedTime < (minTimeMs - 500);
            } else {
                return recordedTime < minTimeMs;
            }
        } else if (captureMode == 100) {
            if (mvMinTimeMs == 0) {
                return false;
            }
            // Same rule for captureMode 100 using the MV limits.
            if (mvMaxTimeMs > 0 && Math.abs(mvMinTimeMs - mvMaxTimeMs) < 800) {
                return recordedTime < (mvMinTimeMs - 500);
            } else if (recordedTime >= mvMinTimeMs) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public final void initBeautyModel() {
        // The ready callback hides the loading view on the main thread, and is dropped once
        // onDestroy has nulled mainHandler.
        beautyModel = new BeautyModel(getApplicationContext(), false, cameraViewModel.slowMotionEnabled, () -> {
            if (null != mainHandler) {
                mainHandler.post(this::hideLoadingView);
            }
        });
    }


    /**
     * Lays out the preview for the current clip index, builds a RecorderConfig and applies it;
     * RecorderCore.prepare runs only while needReload is false, after which later calls just
     * update the config.
     */
    public final void configureRecorder() {
        if (parentLayout == null) {
            parentLayout = (RelativeLayout) findView(R.id.cameraParentLayout);
            previewLayout = (PreviewFrameLayout) findView(R.id.cameraPreviewLayout);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int index = cameraViewModel.getClipIndex().getValue();
        int gravity;
        // Clip indices 4 and 2 pin the preview to the top centre, every other index centres it.
        if (index == 4 || index == 2) {
            gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else {
            gravity = Gravity.CENTER;
        }
        params.gravity = gravity;
        DisplayMetrics display = CoreUtils.getMetrics();
        float ratio = 1.0f * display.widthPixels / display.heightPixels;
        // A 60 dp top margin is added only for index 2 on tall screens: 1080 by 2400 gives a ratio
        // of 0.45, below 0.5.
        params.topMargin = (index == 2 && ratio < 0.5f) ? CoreUtils.dpToPixel(60) : 0;
        previewLayout.setLayoutParams(params);
        float aspect = Utils.getAspectRatio(index, this);
        previewLayout.setAspectRatio(aspect);

        android.util.Size previewSize;
        // Slow motion takes the size and frame rate that configureSlowMotion stored; without a
        // size the screen reports the device as unsupported and closes, and nothing is prepared.
        if (cameraViewModel.slowMotionEnabled) {
            touchView.setEnableTouch(false);
            previewSize = cameraViewModel.previewSize;
            if (previewSize == null) {
                showErrorToast(R.string.vecamera_device_not_support_slow_motion);
                finish();
                return;
            }
        } else {
            // Otherwise the size comes from the clip index and the frame rate from the camera
            // configuration.
            BaseVirtual.Size size = AppConfiguration.getVideoSize(index);
            previewSize = new Size(size.getWidth(), size.getHeight());
            cameraViewModel.frameRate = cameraConfig.getRecordVideoFrameRate();
        }

        // The bitrate factor is 2500 for slow motion and 1000 otherwise, so a getBitrate of 4
        // gives 10000 against 4000; the front flag is the unboxed getAudioEnabled value.
        RecorderConfig build = new RecorderConfig()
                .setVideoSize(previewSize.getWidth(), previewSize.getHeight())//录制视频的宽高
                .setVideoFrameRate(cameraViewModel.frameRate)   //录制帧率
                .setVideoBitrate(AppConfiguration.getBitrate() * (cameraViewModel.slowMotionEnabled ? 2500 : 1000))//所需要达到的码率
                .setEnableFront((boolean) cameraViewModel.getAudioEnabled().getValue())//true 前置摄像头，false 后置摄像头
                .setEnableBeautify(beautyEnabled)//true 开启美颜，false 反之
                .setBeauitifyLevel(5)
                .setKeyFrameTime(cameraConfig.recordVideoKeyFrameTime);

        // White balance is set only when the view model already holds a value.
        Integer value = cameraViewModel.getTimer().getValue();
        if (null != value) {
            build.setWhiteBalance(value);
        }
        RecorderCore.setRecorderConfig(build);
        RecorderCore.setMicFactor(AppConfiguration.getMaxPercent());
        int videoWidth = build.getVideoWidth();
        int videoHeight = build.getVideoHeight();
        // The callback, prepare, zoom handler and mute are set up once per reload;
        // showSettingPanel, onCameraRecover and resetCameraState clear needReload to force a new
        // prepare.
        if (!needReload) {
            recorderCallback = new RecorderCallback();
            needReload = true;
            RecorderCore.prepare(parentLayout, recorderCallback);
            RecorderCore.setCameraZoomHandler(zoomHandler);
            RecorderCore.setMute(cameraConfig.audioMute);
        }
    }

    public final void initMenuFragment() {
        if (null == menuFragment) {
            menuFragment = CameraMenuFragment.newInstance();
        }
        // Each menu callback is mapped to an activity action by its body: onStartRecord switches
        // the camera, onPauseRecord, onRecordStop, onFlashToggle, switchCamera, resetRecording and
        // onAIEffectChanged open the beauty, effects, filter, settings, template and sticker
        // panels, and isRecording hides the panel.
        menuFragment.setListener(new CameraMenuListener() {
            @Override
            public void onStartRecord() {
                RecorderActivity.this.switchCamera();
            }

            @Override
            public void onPauseRecord() {
                showBeautyPanel();
            }

            @Override
            public void setSpeed(double value) {
                RecorderActivity.this.setSpeed(value);
            }

            @Override
            public void onRecordStop() {
                showEffectsPanel();
            }

            @Override
            public void onFlashToggle() {
                showFilterPanel();
            }

            @Override
            public void switchCamera() {
                showSettingPanel();
            }

            @Override
            public boolean isRecording() {
                return hideFunctionPanel();
            }

            @Override
            public void resetRecording() {
                showTemplatePanel();
            }

            @Override
            public int getDuration() {
                return onlyMode;
            }

            @Override
            public int getProgress() {
                // Reports the number of clips recorded so far.
                return cameraViewModel.getMediaList().getValue().size();
            }

            @Override
            public void onMusicChanged(Music musicData) {
                // The flag posted here is true when music was cleared; onPrepared reads it and
                // clears the menu's music after a re-prepare.
                cameraViewModel.getFlashOn().postValue(null == musicData);
                cameraViewModel.getFilterSelection().setValue(musicData);

                // Music starts at its trim start and the played position resets, so the next clip
                // begins the track from there.
                if (musicData != null) {
                    musicStart = musicData.getTrimStart();
                    musicPosition = 0;
                } else {
                    musicStart = 0;
                    musicPosition = 0;
                }
                if (null == musicData) {
                    RecorderCore.clearMusic();
                } else {
                    cameraViewModel.getFilterSelection().getValue();
                }
            }

            @Override
            public void onUndo() {
                cancelAndFinish();
            }

            @Override
            public GlTouchView getTouchView() {
                return touchView;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Video mode starts recording on press and stops on release through
                // onRecordRelease; picture mode ignores the press and takes the picture on
                // release. Returning false leaves the event to other handlers.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (cameraReady) {
                            // Camera mode: do nothing on down
                        } else {
                            // Video mode: long-press detection and start recording
                            if ((SystemClock.uptimeMillis() - lastPressTime < 1000) || (pendingCount >= screenWidth)) {
                                break;
                            }
                            lastPressTime = SystemClock.uptimeMillis();
                            startRecordWithSpaceCheck();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        onRecordRelease();
                        break;
                }
                return false;
            }

            @Override
            public void hideMenu() {

            }

            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public void onComplete() {
                onToggleRecording();
            }

            @Override
            public void onDelete() {
                deleteLastClip();
            }

            @Override
            public void setMusicEnabled(boolean bImport) {
                // ServiceHelper decides between the external music picker, whose result returns
                // through musicLauncher, and the in-app music panel.
                ServiceHelper.isMusicEnabled((aBoolean) -> {
                    if (aBoolean) {
                        musicLauncher.launch(null);
                    } else {
                        initMusicFragment();
                    }
                });
            }

            @Override
            public void setBeautyLevel(int level) {
                // Only level 102 turns on picture mode; every other level records video.
                captureMode = level;
                cameraReady = (level == 102);//拍照
            }

            @Override
            public void setCountdown(int delay) {
                showDelayPanel(delay);
            }

            // Returns the screen height minus the preview height in pixels, for example 2400 minus
            // 1800 gives 600.
            @Override
            public int getMaxDuration() {
                DisplayMetrics dm = CoreUtils.getMetrics(RecorderActivity.this);
                int height = previewLayout.getHeight();
                return dm.heightPixels - height;
            }

            @Override
            public void onAIEffectChanged() {
                showStickerPanel();
            }
        });
        showFragmentInLayout(R.id.menuFragment, menuFragment);
    }

    public final void applyMusicSelection(MusicData musicData) {
        if (menuFragment != null) {
            menuFragment.setMusicData(musicData);
        }
    }

    @Override
    public void startCamera() {
        if (null != mainHandler) {
            mainHandler.removeCallbacks(countdownRunnable);
        }
        countdownRunning = false;
        if (null != mainHandler) {
            mainHandler.removeCallbacks(countdownRunnable);
        }
        if (null != beautyModel) {
            beautyModel.onCameraStart();
        }
        // configureSlowMotion returns true only after it has closed the screen, so the recorder is
        // not configured then.
        if (!configureSlowMotion()) {
            configureRecorder();
        }
        if (!menuInitialized) {
            pendingTemplate = Utils.isTemplateUiType(uiType);
            startPreviewSetup();
        }
        // The message is shown once, only for two particular template names.
        if (showGreenScreenTip) {
            if (null != templateInfo && (templateInfo.getName().equals("林中阳光") || templateInfo.getName().equals("雪景"))) {
                showGreenScreenTip = false;
                showMessage(getString(R.string.vecamera_green_screen));
            }
        }
    }

    /**
     * While recording it enforces the minimum length and then stops with saveOnFinish set, so
     * onRecordEnd finishes the session; while idle it goes straight to finishIfValid.
     */
    public final void toggleRecording() {
        if (recordingActive) {
            if (captureMode == 101) {
                // The minimum in mode 101 applies only to video, not to picture mode.
                if (!cameraReady) {//视频录制
                    if (isBelowMinLength()) {//少于最小时长
                        showMessage(getString(R.string.camera_min_limit_text, String.valueOf(minTimeMs / 1000)));
                        return;
                    }
                }
            } else if (captureMode == 100) {
                if (isBelowMinLength()) {//少于最小时长
                    showMessage(getString(R.string.camera_min_limit_text, String.valueOf(mvMinTimeMs / 1000)));
                    return;
                }
            }
            stopRecording(true);
        } else {
            finishIfValid();
        }
    }

    public final void onToggleRecording() {
        toggleRecording();
    }

    /**
     * maxDuration is the value the menu passed and is only handed back through the panel's
     * getMaxDuration.
     */
    public final void showDelayPanel(int maxDuration) {
        if (delayFragment == null) {
            delayFragment = DelayFragment.newInstance();
        }
        delayFragment.setCallback(new DelayFragment.Callback() {
            @Override
            public void onDelayChosen(int seconds, int recordTime) {
                // The chosen record time becomes the new maximum before the countdown starts.
                maxTimeMs = recordTime;
                hideFunctionPanel();
                startDelayCountdown(seconds);
            }

            @Override
            public int getMaxDuration() {
                return maxDuration;
            }

            @Override
            public void onSure() {
                hideFunctionPanel();
            }
        });
        showFragment(delayFragment);
    }

    /**
     * Does nothing while a countdown or a recording is running; otherwise the beep is prepared
     * first and the ticks start only once the player reports prepared.
     */
    public final void startDelayCountdown(int seconds) {
        if (countdownRunning || recordingActive) {
            return;
        }
        countdownRunning = true;
        countdown = seconds;
        try {
            // The beep is copied out of the assets once and reused from the asset path afterwards.
            File file = new File(PathUtils.getAssetPath(), "camera_delay.mp3");
            if (!file.exists()) {
                CoreUtils.assetRes2File(getAssets(), "camera_delay.mp3", file.getAbsolutePath());
            }
            Music audioObject = BaseVirtual.createMusic(file.getPath());
            audioObject.setFadeInOut(0, 0);
            // A 3-second countdown plays only the last 3.2 s of the sound.
            if (seconds == 3) {
                audioObject.setTimeRange(audioObject.getDuration() - 3.2f, audioObject.getDuration());
            }
            countdownAudio = new VirtualAudio(RecorderActivity.this);
            countdownAudio.addMusic(audioObject);
            countdownAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
                @Override
                public void onPlayerPrepared() {
                    countdownAudio.start();
                    countdownText.setVisibility(View.VISIBLE);
                    mainHandler.post(countdownRunnable);
                }

                @Override
                public void onGetCurrentPosition(float v) {
                }

                @Override
                public void onPlayerCompletion() {

                }
            });
            countdownAudio.build();
        } catch (InvalidArgumentException e) {
            countdownAudio = null;
            e.printStackTrace();
            countdownText.setVisibility(View.VISIBLE);
            mainHandler.post(countdownRunnable);
        }
    }

    /**
     * Stops the ticks, hides the count and releases the beep; countdownRunnable calls it on its
     * last tick.
     */
    public final void cancelCountdown() {
        countdownRunning = false;
        mainHandler.removeCallbacks(countdownRunnable);
        countdownText.setVisibility(View.GONE);
        releaseCountdownAudio();
    }

    /**
     * Stops and resets the player and drops the reference so a later countdown builds a fresh one.
     */
    public final void releaseCountdownAudio() {
        if (null != countdownAudio) {
            countdownAudio.stop();
            countdownAudio.reset();
            countdownAudio = null;
        }
    }

    public final void showBeautyPanel() {
        if (null == beautyFragment) {
            beautyFragment = BeautyFragmentNew.newInstance();
        }
        beautyFragment.setCallback(() -> {
            hideFunctionPanel();
        });
        showFragment(beautyFragment);
    }

    public final void showSettingPanel() {
        if (null == settingFragment) {
            settingFragment = CameraSettingFragment.newInstance();
        }
        // A true result clears needReload and re-prepares the camera with the new settings; false
        // only refreshes the menu's duration.
        settingFragment.setCallback(value -> {
            if (value) {
                needReload = false;
                reapplyBeautyState();
            } else {
                resetMenuState();
            }
            hideFunctionPanel();
        });
        showFragment(settingFragment);
    }

    /**
     * Resets the prepared recorder and the beauty model, reapplies the chosen sticker, then
     * configures; configureRecorder prepares again only because callers clear needReload first.
     */
    public final void reapplyBeautyState() {
        RecorderCore.resetPrepared();
        beautyModel.reset();
        Sticker value = beautyModel.getStickerData().getValue();
        if (value != null) {
            beautyModel.applySticker(value);
        }
        configureRecorder();
        resetMenuState();
    }

    public final void resetMenuState() {
        if (menuFragment != null) {
            // The custom duration is applied only while no clip has been recorded yet.
            if (cameraViewModel.getMediaList().getValue().size() == 0) {
                menuFragment.applyCustomMenuDuration();
            }
        }
    }

    /**
     * The camera came back after it was lost (code -2): the recorder is prepared again with the
     * current settings and the chosen sticker, as after a settings change.
     */
    public final void onCameraRecover() {
        // Clearing needReload is what makes configureRecorder call RecorderCore.prepare again
        // instead of only updating the config.
        needReload = false;
        reapplyBeautyState();
    }

    public final void applyBeautyValue(BeautyValue bean) {
        // Reads the current value from the beauty view model rather than the argument.
        beautyModel.setBeautyValue(beautyViewModel.getBeautyValue().getValue());
    }

    public final void showEffectsPanel() {
        // The effects panel and its close listener are created once and reused.
        if (effectsFragment == null) {
            NetWorkConfiguration configuration = SdkEntry.getService().getNetworkConfig();
            effectsFragment = EffectsFragment.newInstance(configuration.mTypeUrl, configuration.mAppDataUrl);
            effectsFragment.setOnClickListener(() -> {
                hideFunctionPanel();
            });
        }
        showFragment(effectsFragment);
    }

    public final void showFilterPanel() {
        if (filterFragment == null) {
            filterFragment = FilterGroupFragment.newInstance(SdkEntry.getService().getNetworkConfig(), true);
        }
        // The close listener is set again each time the panel opens.
        filterFragment.setOnFilterClickListener(() -> {
            hideFunctionPanel();
        });
        showFragment(filterFragment);
    }

    public final void showStickerPanel() {
        if (stickerFragment == null) {
            stickerFragment = StickerFragment.newInstance(SdkEntry.getService().getNetworkConfig());
        }
        // A new StickerSelectListener bound to this activity is set on every opening.
        stickerFragment.setCallback(new StickerSelectListener(this));
        showFragment(stickerFragment);
    }

    @Override
    public void applyFilter(VisualFilterConfig filterConfig, int filterType, String filterName) {
        // Posting to this LiveData reaches RecorderCore.setFilter through the observer set in
        // onCreate.
        cameraViewModel.getCountdown().postValue(filterConfig);
    }

    public final void showTemplatePanel() {
        if (templateFragment == null) {
            templateFragment = TemplateFragment.newInstance(SdkEntry.getService().getNetworkConfig(), templateInfo);
        }
        // Scrolls to the current template before the panel is shown.
        templateFragment.scrollToSelected();
        templateFragment.setListener(new TemplateFragment.TemplateListener() {
            @Override
            public BeautyModel getBeautyModel() {
                return beautyModel;
            }

            @Override
            public boolean isSegmentMode() {
                return Utils.isTemplateUiType(uiType);
            }

            @Override
            public void onSure() {
                hideFunctionPanel();
            }
        });
        showFragment(templateFragment);
    }

    public final void applyPendingTemplate() {
        if (pendingTemplate) {
            pendingTemplate = false;
            showTemplatePanel();
            // The template panel is attached, which lets it load the template, but its container
            // is hidden at once.
            findView(R.id.functionFragment).setVisibility(View.GONE);
        }
    }

    private void initMusicFragment() {
        NetWorkConfiguration configuration = SdkEntry.getService().getNetworkConfig();
        // A new music panel is built on each opening and removed again after a selection or
        // confirmation, with commitAllowingStateLoss so the removal also goes through after state
        // was saved.
        musicFragment = MusicFragment.newInstance(configuration.mTypeUrl, configuration.mSoundUrl);
        musicFragment.setMusicListener(new MusicFragment.OnMusicListener() {
            private void removeMusicFragment() {
                if (null != musicFragment) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .remove(musicFragment)
                            .commitAllowingStateLoss();
                    musicFragment = null;
                }
            }

            @Override
            public void onMusicSelected(MusicData musicData) {
                applyMusicSelection(musicData);
                hideFunctionPanel();
                removeMusicFragment();
            }

            @Override
            public void onSure() {
                hideFunctionPanel();
                removeMusicFragment();
            }
        });
        showFragment(musicFragment);
    }

    /**
     * Runs the minimum-length checks, then outside template mode refuses video shorter than 800
     * ms, e.g. 600 ms shows the 0.8 second message; only then does it pick how to finish.
     */
    public final void finishIfValid() {
        if (captureMode == 101) {
            if (!cameraReady) {
                if (isBelowMinLength()) {
                    showMessage(getString(R.string.camera_min_limit_text, String.valueOf(minTimeMs / 1000)));
                    return;
                }
            }
        } else if (captureMode == 100) {
            if (isBelowMinLength()) {
                showMessage(getString(R.string.camera_min_limit_text, String.valueOf(mvMinTimeMs / 1000)));
                return;
            }
        }
        if (!templateMode) {
            if (captureMode == 101 || captureMode == 100) {//非模版，录制时长判断
                if (recordedTime < 800) {
                    showMessage(getString(R.string.camera_min_limit_text, String.valueOf(0.8)));
                    return;
                }
            }
        }
        finishByClipCount();
    }

    public final void finishByClipCount() {
        // One clip returns it directly, several are merged or listed, and none means a picture
        // result.
        if (cameraViewModel.getMediaList().getValue().size() == 1) {
            finishWithSingleClip();
        } else if (cameraViewModel.getMediaList().getValue().size() > 1) {
            finishWithMultiClips();
        } else {
            finishWithPictureOnly();
        }
    }

    public final void finishWithSingleClip() {
        videoPath = cameraViewModel.getMediaList().getValue().get(0).getMediaPath();
        // An empty clip path leaves the screen open.
        if (!TextUtils.isEmpty(videoPath)) {
            finishRecordingResult(null);
        }
    }

    public final void finishWithMultiClips() {
        // A failed merge falls back to returning the first clip alone; a merged path or a list is
        // returned as the result.
        exportAllClips(new CallBack() {
            @Override
            public void onFailure() {
                finishWithPickedClips(null);
            }

            @Override
            public void onSuccess(String pathToPlay) {
                finishRecordingResult(null);
            }

            @Override
            public void onSuccess(ArrayList<String> videoList) {
                finishRecordingResult(videoList);
            }
        });
    }

    public final void exportAllClips(final CallBack callBack) {
        // Merging writes all clips into a new videoPath and then keeps (through resolvePath) or
        // deletes the separate clip files.
        if (multiMerge) {
            videoPath = PathUtils.getVideoFilePath();
            exportWithListener(result -> {
                // On failure every clip file except the first is deleted, which keeps the one file
                // that finishWithPickedClips returns.
                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    for (MediaObject clip : cameraViewModel.getMediaList().getValue()) {
                        if (multiSaveToAlbum) {
                            resolvePath(clip.getMediaPath());
                        } else {
                            Utils.deleteFile(clip.getMediaPath());
                        }
                    }
                    callBack.onSuccess(videoPath);
                } else {
                    for (MediaObject clip : cameraViewModel.getMediaList().getValue()) {
                        if (!clip.equals(cameraViewModel.getMediaList().getValue().get(0))) {
                            Utils.deleteFile(clip.getMediaPath());
                        }
                    }
                    callBack.onFailure();
                }
            });
        } else {
            // Without merging each clip path is returned, resolved through resolvePath when
            // multiSaveToAlbum is set, and videoPath is cleared.
            ArrayList<String> videoList = new ArrayList<>();
            for (MediaObject clip : cameraViewModel.getMediaList().getValue()) {
                String pathToPlay = clip.getMediaPath();
                if (multiSaveToAlbum) {
                    pathToPlay = resolvePath(pathToPlay);
                }
                videoList.add(pathToPlay);
            }
            videoPath = null;
            callBack.onSuccess(videoList);
        }
    }

    public final void exportWithListener(final ExportEndListener exportEndListener) {
        // Writes to videoPath, so exportAllClips sets a fresh path before calling this.
        exportVideo(cameraViewModel.getMediaList().getValue(), null, videoPath, exportEndListener);
    }

    public final void finishWithPictureOnly() {
        // insertPicToGallery returns null on failure, so picturePath can become null here.
        if (saveToAlbum) {
            picturePath = insertPicToGallery(picturePath);
        }
        if (editCameraWay) {
            finishWithVideoList(null);
        } else if (!recordingNow) {
            Intent intent = new Intent();
            intent.putExtra("intent_key_picture_path", picturePath);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            onBackPressed();
        }
    }


    public final void finishWithVideoList(ArrayList<String> videoList) {
        Intent intent = new Intent();
        // Picture mode returns only the picture path; video mode returns the video path and the
        // clip list when it is not empty.
        if (cameraReady) {
            intent.putExtra("intent_key_picture_path", picturePath);
        } else {
            intent.putExtra("intent_key_video_path", videoPath);
            if (null != videoList && videoList.size() > 0) {
                intent.putStringArrayListExtra("intent_key_video_list_path", videoList);
            }
        }
        putMvExtra(intent);
        setResult(RESULT_OK, intent);
        finishEditing();
    }

    public final void finishWithPickedClips(ArrayList<String> videoList) {
        if (editCameraWay) {
            // The first clip becomes the video path in edit mode; otherwise its path goes out with
            // the picture path.
            videoPath = cameraViewModel.getMediaList().getValue().get(0).getMediaPath();
            finishWithVideoList(videoList);
        } else if (!recordingNow) {
            Intent intent = new Intent();
            intent.putExtra("intent_key_picture_path", picturePath);
            intent.putExtra("intent_key_video_path", cameraViewModel.getMediaList().getValue().get(0).getMediaPath());
            putMvExtra(intent);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            onBackPressed();
        }
    }

    public final void putMvExtra(Intent intent) {
        // True only for captureMode 100.
        intent.putExtra("intent_key_use_mv_edit", captureMode == 100);
    }

    private void deleteLastClip() {
        // Removing a clip subtracts its length, e.g. 4200 minus a 1.5 s clip leaves 2700 ms,
        // deletes its file and tells both recorder and menu; with no clips left the music restarts
        // from its trim start.
        if (cameraViewModel.getMediaList().getValue().size() > 0) {
            MediaObject scene = cameraViewModel.removeLastClip();
            recordedDuration -= Utils.secondsToMs(scene.getDuration());
            recordedTime = recordedDuration;
            PathUtils.deleteFile(scene.getMediaPath());
            RecorderCore.setRecordTime(recordedDuration);
            menuFragment.onRecordTimeChanged(recordedDuration);
            if (cameraViewModel.getMediaList().getValue().size() == 0) {
                musicPosition = 0;
                RecorderCore.clearMusic();
            }
        }
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void switchCamera() {
        // The beauty model is notified before the recorder switches sides.
        beautyModel.onSwitchCamera();
        RecorderCore.switchCamera();
    }


    @Override
    public void setFilterIntensity(float value) {
        // Reaches RecorderCore.setFilterValue through the getDefaultZoom observer.
        cameraViewModel.getDefaultZoom().postValue(value);
    }

    @Override
    public void applyCameraMode(int maxDuration) {
        maxTimeMs = maxDuration;
        if (null != menuFragment)
            menuFragment.setTotalTime(maxDuration);
    }

    public final void showFragment(BaseFragment fragment) {
        replaceFragment(R.id.functionFragment, fragment, true);
    }

    public final boolean hideFunctionPanel() {
        // The menu's bottom bar is shown again even when the panel is already gone; the result is
        // true only when a visible panel was hidden.
        menuFragment.setBottomHidden(false);
        View contentView = findView(R.id.functionFragment);
        if (contentView.getVisibility() == View.GONE) {
            return false;
        }
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.vecamera_slide_in_from_top);
        findView(R.id.functionFragment).startAnimation(animation);
        if (contentView.getVisibility() == View.VISIBLE) {
            contentView.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    public final void startRecordWithSpaceCheck() {
        // Refuses to start when the videos folder lacks space, then runs the start or stop only
        // after the permission request grants it.
        if (!CheckSDSize.hasEnoughSpace(PathUtils.getVideosPath())) {
            showErrorToast(R.string.sd_not_enough_record);
            return;
        }
        requestPermission(() -> {
            if (!recordingActive) {
                startRecording();
            } else {
                // A recording that is already active is stopped without finishing the session.
                stopRecording(false);
                menuFragment.cancelProgressAnimation();
            }
        });
    }

    public final void startRecording() {
        // Each clip gets a new file path.
        videoPath = PathUtils.getVideoFilePath();
        RecorderCore.setOrientation(0);
        try {
            // Music is added only while the getExposure value is null.
            if (null == cameraViewModel.getExposure().getValue()) {
                applyMusicToRecorder();
            }
            RecorderCore.startRecord(videoPath, null, speed);

            if (menuFragment != null)
                menuFragment.setZoomPanelVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stopRecording(boolean failAble) {
        if (recordingActive) {
            // With failAble true, and always in slow motion, the clip's end leads straight to
            // finishIfValid.
            recorderCallback.setSaveOnFinish(failAble || cameraViewModel.slowMotionEnabled);
            RecorderCore.stopRecord();
        }
    }

    public final void applyMusicToRecorder() {
        // Resumes the music where the previous clips left off and wraps to the trim start at the
        // end: with musicStart 10 s and musicPosition 50000 ms, 60 s reaches a trim end of 55 s,
        // so playback starts again at 10 s.
        Music audioObject = cameraViewModel.getFilterSelection().getValue();
        RecorderCore.clearMusic();
        if (audioObject != null) {
            if (musicStart + Utils.msToSeconds(musicPosition) >= audioObject.getTrimEnd()) {//记录从头开始循环
                musicPosition = 0;
            }
            musicOffset = musicPosition;
            audioObject.setTimeRange(musicStart + Utils.msToSeconds(musicOffset), audioObject.getTrimEnd());
            RecorderCore.addMusic(audioObject);
        }
    }

    public final void stopIfRecording() {
        if (recordingActive) {
            stopRecording(false);
        }
    }

    public final void onRecordRelease() {
        // In video mode the recording stops only after a press longer than the long-press timeout,
        // so a short tap leaves it running and a later tap stops it through
        // startRecordWithSpaceCheck.
        if (cameraReady) {
            takePicture(cameraViewModel.getClipIndex().getValue());
        } else if ((SystemClock.uptimeMillis() - lastPressTime > ViewConfiguration.getLongPressTimeout()) && recordingActive) {
            stopRecording(false);
        }
    }

    public final void updateRecordingState(Boolean isRecording) {
        recordingActive = isRecording;
        // Keeps the flag and the menu's recording look in step.
        menuFragment.setRecordingMode(isRecording);
    }

    public final void finishRecordingResult(ArrayList<String> videoList) {
        // The video goes through resolvePath only when the file exists and saveToAlbum is set.
        if (FileUtils.isExist(this, videoPath) && saveToAlbum) {
            videoPath = resolvePath(videoPath);
        }
        if (editCameraWay) {
            finishWithVideoList(videoList);
        } else {
            Intent intent = new Intent();
            intent.putExtra("intent_key_picture_path", picturePath);
            intent.putExtra("intent_key_video_path", videoPath);
            if (null != videoList && videoList.size() > 0) {
                intent.putStringArrayListExtra("intent_key_video_list_path", videoList);
            }
            putMvExtra(intent);
            setResult(RESULT_OK, intent);
            finishEditing();
        }
    }

    public final void resetRecordState() {
        pendingCount = 0;
        recordedDuration = 0;
        recordedTime = 0;
        // The media list is cleared in place, and the beauty flag is read back from the recorder
        // for the next configure.
        cameraViewModel.getMediaList().getValue().clear();
        menuFragment.updateRecordControls(cameraViewModel.getMediaList().getValue().size() > 0);
        recordingActive = false;
        beautyEnabled = RecorderCore.isBeautyEnabled();
        menuFragment.clearRecordProgress();
    }

    public final void startPreviewSetup() {
        // Marks the menu as built before creating it and clearing the record state.
        menuInitialized = true;
        initMenuFragment();
        resetRecordState();
    }

    public final void resetCameraState() {
        // Clears the pause and reload flags and the recorder before startCamera, so that
        // startCamera prepares again.
        paused = false;
        needReload = false;
        RecorderCore.resetPrepared();
        resetRecordState();
        startCamera();
    }

    public final void cancelAndFinish() {
        // Closes with result code 10 instead of RESULT_OK.
        setResult(10);
        finish();
    }

    public final void finishEditing() {
        SharedPreferences.Editor edit = prefs.edit();
        // Stores the camera side under prefKey for the next onCreate, and sets finishing so onStop
        // skips its resume handling; the recorder is reset and cleaned after finish is requested.
        edit.putBoolean(prefKey, !RecorderCore.isFaceFront());
        edit.apply();
        finishing = true;
        finish();
        RecorderCore.resetPrepared();
        RecorderCore.cleanUp();//清除缓存
    }

    /**
     * Applies the slow-motion camera settings; returns true when the device does not support them.
     */
    public final boolean configureSlowMotion() {
        CameraViewModel model = cameraViewModel;
        if (model.slowMotionEnabled) {
            SlowMotionBean bean = model.getLastSlowMotion(this);
            int level = 1;
            if (bean == null) {
                showErrorToast(R.string.vecamera_device_not_support_slow_motion);
                finish();
                return true;
            }
            // The fps, side and preview size of the last slow-motion setting replace the normal
            // ones, and the clip index is forced to 4.
            cameraViewModel.frameRate = bean.getFps();
            cameraViewModel.getAudioEnabled().setValue(bean.isFront());
            // Width and height are swapped from the bean's preview size.
            cameraViewModel.previewSize = new Size(bean.getPreviewSize().getHeight(), bean.getPreviewSize().getWidth());
            cameraViewModel.getClipIndex().setValue(4);
            // The smaller side picks the recorder size: 1080 gives 3, 720 gives 2, 480 keeps 1,
            // anything else gives 0; 1920 by 1080 therefore gives 3.
            int min = Math.min(cameraViewModel.previewSize.getWidth(), cameraViewModel.previewSize.getHeight());
            if (min == 1080) {
                level = 3;
            } else if (min == 720) {
                level = 2;
            } else if (min != 480) {
                level = 0;
            }
            AppConfiguration.setRecorderSize(level);
        }
        return false;
    }

    /**
     * Receives the recorder's events; skipRecordBegin swallows the begin event that follows a
     * failure, and saveOnFinish decides whether a finished clip ends the session.
     */
    public class RecorderCallback implements IRecorderCallBackShot {
        public boolean skipRecordBegin = false;
        public boolean saveOnFinish = true;

        public void setSaveOnFinish(boolean save) {
            saveOnFinish = save;
        }

        @Override
        public void onCamera(int resultCode, String resultMsg) {
            LogUtil.i("RecorderActivity", "onCamera: " + resultCode + " resultInfo:" + resultMsg + " ");
            // -2 re-prepares the camera, 1 and above marks it paused and syncs the side, and -400
            // or below reports a device error and closes.
            if (resultCode == -2) {
                paused = false;
                onCameraRecover();
            } else if (resultCode >= 1) {
                paused = true;
                cameraViewModel.getAudioEnabled().setValue(RecorderCore.isFaceFront());
            } else {
                paused = false;
                if (resultCode <= -400) {
                    showErrorToast(cameraViewModel.slowMotionEnabled ? R.string.vecamera_device_not_support_slow_motion : R.string.vecamera_device_error);
                    finish();
                }
            }
        }

        @Override
        public void onRecordBegin(int resultCode, String resultMsg) {
            // After onRecordFailed this begin event is ignored once, so the recording state is not
            // set.
            if (skipRecordBegin) {
                skipRecordBegin = false;
                return;
            }
            updateRecordingState(RecorderCore.isRecording());
        }


        @Override
        public void onGetRecordStatus(int totalRecordedTime, int elapsedStatusInterval, int status) {
            // Total time across clips in ms, 50 ms short and never below 0: 3000 recorded plus
            // 2000 live gives 4950.
            int total = Math.max(0, recordedDuration + totalRecordedTime - 50);
            if (templateMode) {
                // A template recording stops as soon as the total reaches templateTime.
                if (templateTime <= total) {
                    toggleRecording();
                }
            }
            if (cameraViewModel.getFilterSelection().getValue() != null) {
                // Music position grows with the clip's time from the offset where this clip's
                // music started.
                musicPosition = totalRecordedTime + musicOffset;
            }
            if (null != menuFragment)
                menuFragment.setRecordProgress(total);
            if (captureMode == 100) {
                // In mode 100 the stop point is the smaller of maxTimeMs and mvMaxTimeMs, or
                // mvMaxTimeMs alone when maxTimeMs is 0.
                if (recordingActive && total > (maxTimeMs > 0 ? Math.min(maxTimeMs, mvMaxTimeMs) : mvMaxTimeMs)) {
                    toggleRecording();
                    return;
                }
            } else if (captureMode == 101) {
                //期望录制达到设定上限自动停止
                if (maxTimeMs != 0 && recordingActive && total > maxTimeMs) {
                    toggleRecording();
                    return;
                }
            }
            // Reached only when no auto-stop happened, so the length checks see the latest total.
            recordedTime = total;
        }

        @Override
        public void onRecordEnd(int resultCode, String resultMsg) {
            recordingActive = false;
            // Completes the reset that onStop deferred for a recording cut off by leaving.
            if (resumeRecording) {
                resumeRecording = false;
                RecorderCore.resetPrepared();
            }
            // Only a positive result code adds the clip: its length from the media info joins
            // recordedDuration and the file joins the media list.
            if (resultCode >= 1) {
                VideoConfig config = new VideoConfig();
                int duration = Utils.secondsToMs(BaseVirtual.getMediaInfo(videoPath, config));
                if (duration > 0) {
                    recordedDuration += duration;
                }
                recordedTime = recordedDuration;
                try {
                    MediaObject scene = VirtualVideo.createScene().addMedia(videoPath);
                    cameraViewModel.getMediaList().getValue().add(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                updateRecordingState(false);
                // False after a plain stop, so recording can continue with another clip.
                if (saveOnFinish) {
                    finishIfValid();
                }
            }
        }

        @Override
        public void onScreenShot(int i, String path) {
            // 1 is success; in edit mode or when not recordingNow the shot becomes the picture
            // result, otherwise it only goes to the gallery.
            if (i == 1) {
                if (editCameraWay) {
                    if (!TextUtils.isEmpty(path)) {
                        picturePath = path;
                        finishIfValid();
                    }
                } else {
                    if (recordingNow) {
                        insertPicToGallery(path);
                    } else {
                        if (!TextUtils.isEmpty(path)) {
                            picturePath = path;
                            finishIfValid();
                        }
                    }
                }
            } else {
                Toast.makeText(RecorderActivity.this, getResources().getString(R.string.vecamera_take_photo_failed), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPrepared(int resultCode, String resultMsg) {
            // After a successful prepare the stored settings are reposted so their observers
            // reapply them to the new recorder; slow motion hides the loading view here.
            if (resultCode == 1) {
                if (cameraViewModel.slowMotionEnabled) {
                    hideLoadingView();
                }
                touchView.onPrepared();
                cameraViewModel.getAudioEnabled().postValue(RecorderCore.isFaceFront());
                VisualFilterConfig filterConfig = cameraViewModel.getCountdown().getValue();
                if (null != filterConfig) {
                    // The stored filter value, when not NaN, becomes the config's default before
                    // it is reapplied.
                    float value = cameraViewModel.getDefaultZoom().getValue();
                    if (!Float.isNaN(value)) {
                        filterConfig.setDefaultValue(value);
                    }
                    cameraViewModel.getCountdown().setValue(filterConfig);
                }
                IMediaParamImp imp = cameraViewModel.getStickerSelection().getValue();
                if (null != imp) {
                    cameraViewModel.getStickerSelection().postValue(imp);
                }

                BeautyValue beautyValue = beautyViewModel.getBeautyValue().getValue();
                if (null != beautyValue) {
                    beautyViewModel.getBeautyValue().postValue(beautyValue);
                }
                EffectInfo bean = effectsViewModel.getCategoryData().getValue();
                if (null != bean) {
                    effectsViewModel.getCategoryData().postValue(bean);
                }
                Sticker sticker = beautyModel.getStickerData().getValue();
                if (null != sticker) {
                    beautyModel.applySticker(sticker);
                }
                if (null != templateFragment) {
                    templateFragment.loadCurrentTemplate();
                }
                Boolean status = cameraViewModel.getFlashOn().getValue();
                // True when music was cleared, so the menu drops its music too.
                if (status) {//音乐
                    menuFragment.setMusicData(null);
                }
                if (null != cameraViewModel.getProgress().getValue()) {
                    cameraViewModel.getRecording().setValue(true);
                }
                cameraViewModel.getExposure().getValue();
                if (pendingTemplate) {
                    applyPendingTemplate();
                }
            } else {
                Log.e(tag, "onPrepared: " + resultCode + " " + resultMsg);
            }
        }

        @Override
        public void onPermissionFailed(int permissionCode, String reasonOrPermission) {
            Log.e(tag, "onPermissionFailed: " + permissionCode + " " + reasonOrPermission);
            // Without camera permission the recording is abandoned and the screen closes.
            recordingActive = false;
            videoPath = null;
            showErrorToast(R.string.permission_camera_error);
            finish();
        }

        @Override
        public void onRecordFailed(int errorCode, String errorMsg) {
            // Marks the next begin event to be skipped; codes -3 and -16 each show a message.
            skipRecordBegin = true;
            if (errorCode == -3) {
                Toast.makeText(RecorderActivity.this, getString(R.string.vecamera_permission_audio_error_p_allow), Toast.LENGTH_SHORT).show();
            } else if (errorCode == -16) {
                Toast.makeText(RecorderActivity.this, getString(R.string.vecamera_error_code, errorCode), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the gallery path, or null after a toast when the source file is missing or the saved
     * file cannot be found.
     */
    public final String insertPicToGallery(String path) {
        if (!FileUtils.isExist(this, path)) {
            Log.e(tag, "insertPicToGallery: file not found : " + path);
            showErrorToast(R.string.file_not_found);
            return null;
        }
        String finalPath = Utils.prepareGalleryFile(this, path);
        finalPath = Utils.insertToGallery(this, finalPath);
        if (FileUtils.isExist(this, finalPath)) {
            return finalPath;
        } else {
            Log.e(tag, "insertPicToGallery: save gallery failed : " + finalPath);
            showErrorToast(R.string.save_file_failed);
            return null;
        }
    }

    /**
     * One success overload carries a merged file path, the other a list of separate clip paths.
     */
    public interface CallBack {
        void onFailure();

        void onSuccess(String pathToPlay);

        void onSuccess(ArrayList<String> videoList);
    }
}
