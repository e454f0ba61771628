/*
 * Routes one shared recorder API to one of two backends: a camera-driven RecorderView placed
 * inside a host ViewGroup (modes 0 and 3) or a ViewSourceRecorder that records a VirtualVideoView
 * (mode 2). Settings such as volume, filters, watermark, beautify level and texture flags are kept
 * in fields, so they can be set before a backend exists; notifyPrepared pushes some of them into
 * the view again. Events from the recording side reach the IRecorderCallBack through post* methods
 * that hop onto a main-looper Handler. The expected order is initialize (asset copy, native init,
 * licensing), then attach or createSourceRecorder, then startRecording and stopRecording, and
 * finally release or reset. registerPath and removeKey keep two tables that map file paths to
 * short numeric keys.
 */
package com.alvaza.recorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Range;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alvaza.Music;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.ireader.ExImageReader;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.CpuInfoReader;
import com.alvaza.base.lib.utils.DeviceSupportUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.api.AutoFocusCallback;
import com.alvaza.recorder.api.Callback;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.IRecorderCallBack;
import com.alvaza.recorder.api.IRecorderCallBackShot;
import com.alvaza.recorder.api.IRecorderEncodeDataCallBack;
import com.alvaza.recorder.api.IRecorderExtSourceCallBack;
import com.alvaza.recorder.api.IRecorderInfoCallBack;
import com.alvaza.recorder.api.IRecorderPreivewCallBack;
import com.alvaza.recorder.api.IRecorderSourceCustom;
import com.alvaza.recorder.api.IRecorderTextureCallBack;
import com.alvaza.recorder.api.OSDBuilder;
import com.alvaza.recorder.api.RecorderBelveZaCtrl;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;

import belveza.NativeLoader;
import belveza.AssetCopier;
import encoder.VideoConfiguration;

public class RecorderController {
    private Context appContext;
    private ViewGroup container;
    private RecorderView recorderView;
    private IRecorderCallBack recordCallback;
    private IRecorderInfoCallBack infoCallback;
    private IRecorderPreivewCallBack previewCallback;
    /**
     * Created eagerly, but getRecorderSettings recreates it if it is ever null, so other code
     * reads it through that getter.
     */
    private RecorderSettings recorderSettings = new RecorderSettings();
    /**
     * -1: none; 0: camera preview; 3: camera preview with external source callback; 2: custom source
     */
    private int recorderMode = -1;
    private ViewSourceRecorder sourceRecorder;
    /**
     * Held in milliseconds. setTimeOffset converts from seconds, so 2.5 becomes 2500. A value of
     * zero stops recording, and stopRecording and postRecordEnd set it back to zero.
     */
    private long timeOffset;
    /**
     * Set by stopRecording while prepared. postRecordEnd consumes it and performs the actual stop
     * on the view.
     */
    private boolean pendingStop;
    /**
     * Always within [0, 1] once it passes through setVolume. reset sets it back to 1.
     */
    private float volume = 1;
    private int codecLevel = 3;
    private boolean mirrorPreview = true;
    private Watermark watermark;
    private boolean debugEnabled;
    private boolean audioEnabled = true;
    private MusicController musicController;
    private MusicFilterType musicFilter = null;
    private int filterIndex = -1;
    /**
     * Kept within [0, 1000] by setBeautifyLevel. The backends are told to update but do not
     * receive the value as an argument.
     */
    private int beautifyLevel = 100;
    /**
     * Together with hasExtTexture, mirrored into the RecorderView by setTextureFlags. Both are
     * re-sent whenever a new view is created.
     */
    private boolean hasTexture;
    private boolean hasExtTexture;
    private IRecorderTextureCallBack textureCallback;
    private IRecorderEncodeDataCallBack encodeCallback;
    @SuppressLint("StaticFieldLeak")
    private static RecorderController instance;
    @Deprecated
    private String filterName;
    private List<VisualFilterConfig> visualFilters;
    private ExtraDrawFrameListener extraDrawListener;
    private OSDBuilder osdBuilder;
    /**
     * Maps each generated key to the path it was registered for. Iteration follows insertion
     * order.
     */
    private final LinkedHashMap<String, String> pathToKey = new LinkedHashMap<>();
    /**
     * Maps a path's hashCode back to its key so registerPath can return an existing key without
     * opening the file again. It is cleared together with pathToKey.
     */
    private final SparseArray<String> hashToKey = new SparseArray<>();
    public long frameTimestamp;
    /**
     * Runs on the main looper. Message what 1 is produced by sendStatusMessage and turns into
     * onGetRecordStatus(arg1, arg2, 0). The post* methods also queue runnables here, and reset
     * drops everything that is still pending.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper(),
            new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    // Only what 1 has a case; any other message falls through and is reported as
                    // unhandled by returning false.
                    switch (msg.what) {
                        case 1:
                            if (recordCallback != null)
                                recordCallback.onGetRecordStatus(msg.arg1, msg.arg2, 0);
                            break;

                    }

                    return false;
                }
            });

    private RecorderController() {

    }

    public static RecorderController getInstance() {
        if (instance == null) {
            instance = new RecorderController();
        }
        return instance;
    }

    public boolean isJellyBeanMr2Supported() {
        return CoreUtils.hasJELLY_BEAN_MR2();
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public boolean isMusicEnabled() {
        return recorderView != null && recorderView.isMusicEnabled();
    }

    public boolean isMusicEnabledDefault() {
        return getMusicController().isMusicEnabled();
    }


    public RecorderConfig getConfig() {
        return getRecorderSettings();
    }

    public int[] getPreviewSize() {
        if (recorderView != null) {
            return recorderView.getPreviewSize();
        }
        return null;
    }

    public int[] getOutputSize() {
        if (recorderView != null) {
            return recorderView.getOutputSize();
        }
        return null;
    }

    /**
     * Reports one camera when no view exists yet, rather than zero.
     */
    public int getCameraCount() {
        return recorderView != null ? recorderView.getCameraCount() : 1;
    }

    /**
     * Camera modes count as paused only when also prepared. Mode 2 asks the source recorder. Mode
     * -1 always yields false.
     */
    public boolean isPaused() {
        if ((recorderMode == 0 || recorderMode == 3) && recorderView != null) {
            return isPrepared() && recorderView.isPaused();
        } else if (recorderMode == 2 && sourceRecorder != null) {
            return sourceRecorder.isPaused();
        }
        return false;
    }

    public boolean setMusic(Music music) {
        return getMusicController().setMusic(music);
    }

    public boolean addMusic(Music music) {
        return getMusicController().addMusic(music);
    }

    public RecorderSettings getRecorderSettings() {
        if (recorderSettings == null) {
            recorderSettings = new RecorderSettings();
        }
        return recorderSettings;
    }

    public boolean isEncodingReady() {
        return recorderView != null && recorderView.isEncodingReady();
    }

    public boolean isStarted() {
        return recorderView != null && recorderView.isStarted();
    }

    public boolean isBeautifyEnabled() {
        return getRecorderSettings().isEnableBeautify();
    }

    /**
     * The answer depends on recorderMode, so after release or reset (mode -1) it is false even if
     * a backend object still exists.
     */
    public boolean isPrepared() {
        if (recorderMode == 0 || recorderMode == 3) {
            return recorderView != null && recorderView.isPrepared();
        } else if (recorderMode == 2) {
            return sourceRecorder != null && sourceRecorder.isPrepared();
        }
        return false;
    }

    /**
     * Checks the view first whatever the mode, and falls back to the source recorder only in mode
     * 2.
     */
    public boolean isRunning() {
        if (recorderView != null) {
            return recorderView.isRunning();
        } else if (recorderMode == 2 && sourceRecorder != null) {
            return sourceRecorder.isRunning();
        }
        return false;
    }

    /**
     * Detaches the view from its container before releasing it. The music controller is released
     * but kept, so getMusicController returns the same object afterwards. sourceRecorder is
     * recycled but not nulled. The mode returns to -1, so isPrepared and isPaused report false.
     */
    public void release() {
        if (recorderView != null) {
            container.removeView(recorderView);
            recorderView.release();
            recorderView = null;
        }
        RecorderCore.clearAllResource(false);
        if (musicController != null) {
            musicController.release();
        }
        if (sourceRecorder != null) {
            sourceRecorder.recycle();
        }
        recorderMode = -1;
    }

    /**
     * While prepared, the stop is deferred: only pendingStop is set, and postRecordEnd later stops
     * the view. Otherwise the offset is cleared and the view is stopped at once.
     */
    public void stopRecording() {
        if (isPrepared()) {
            pendingStop = true;
        } else {
            timeOffset = 0;
            if (recorderView != null)
                recorderView.stopRecording();
        }
    }

    /**
     * The posted runnables call this at run time, so a callback cleared by reset before they run
     * is not invoked.
     */
    public static IRecorderCallBack getRecordCallBack(RecorderController controller) {
        return controller.recordCallback;
    }

    public boolean isCameraLocked() {
        return recorderView != null && recorderView.isCameraLocked();
    }

    /**
     * Seconds are truncated to whole milliseconds: 1.5 gives 1500, and 0.0004 gives 0, which calls
     * stopRecording instead of notifying the view.
     */
    public RecorderController setTimeOffset(float timeOffset) {
        this.timeOffset = (long) (timeOffset * 1000);
        if (this.timeOffset == 0) {
            stopRecording();
        } else if (recorderView != null)
            recorderView.onTimeOffsetChanged();
        return this;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public void setInfoCallBack(IRecorderInfoCallBack call) {
        infoCallback = call;
    }

    public boolean setAutoFocus(boolean autofocus) {
        return recorderView != null && recorderView.setAutoFocus(autofocus);
    }

    public void setBeautifyEnabled(boolean beautify) {
        getRecorderSettings().setEnableBeautify(beautify);
        if (recorderView != null)
            recorderView.setBeautifyEnabled(beautify);
    }

    @Deprecated
    public void setFilterName(String filterName) {
        this.filterName = filterName;
        if (recorderView != null)
            recorderView.setFilterName(filterName);
    }

    /**
     * The flag is stored for later use, and the music playback source is refreshed from the
     * current view. startRecording calls this again just before it starts.
     */
    public void setMirrorPreview(boolean mirror) {
        this.mirrorPreview = mirror;
        if (recorderView != null) {
            getMusicController().setPlaybackSource(recorderView.getPlaybackSource());
        }
    }

    /**
     * Applies to the view when one exists; otherwise applies to the source recorder only in mode
     * 2. With neither, the call has no effect.
     */
    public void setMuted(boolean muted) {
        if (recorderView != null)
            recorderView.setMuted(muted);
        else if (recorderMode == 2 && sourceRecorder != null) {
            sourceRecorder.setMuted(muted);
        }
    }

    public void setPreviewCallBack(IRecorderPreivewCallBack preview) {
        previewCallback = preview;
    }

    public IRecorderPreivewCallBack getPreviewCallBack() {
        return previewCallback;
    }

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
        if (recorderView != null)
            recorderView.onWatermarkChanged();
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        LogUtil.enableDebug(debugEnabled);
    }

    /**
     * Created lazily. Every call rebinds the preview util from the current view, so the controller
     * follows a view recreated by attach.
     */
    public MusicController getMusicController() {
        if (musicController == null) {
            musicController = new MusicController();
        }
        if (recorderView != null) {
            RecorderPreviewUtil util = recorderView.getPreviewUtil();
            musicController.setPreviewUtil(util);
        }
        return musicController;
    }

    public int getCameraOrientation() {
        return recorderView != null ? recorderView.getCameraOrientation() : -1;
    }

    /**
     * Returns -28 unless the view is prepared and not yet encoding-ready.
     */
    public int getEncodedFrameCount() {
        if (recorderView != null && recorderView.isPrepared()
                && !recorderView.isEncodingReady()) {
            return recorderView.getEncodedFrameCount();
        }
        return -28;
    }

    public boolean isPreviewActive() {
        return recorderView != null && recorderView.isPreviewActive();
    }

    public boolean clearPathCache() {
        pathToKey.clear();
        hashToKey.clear();
        return true;
    }

    /**
     * The clamped value is written to both the field and the parameter: 1.5 becomes 1.0 and -0.2
     * becomes 0.
     */
    public void setVolume(float volume) {
        this.volume = volume = Math.max(0, Math.min(volume, 1.0f));
        if (recorderView != null)
            recorderView.setVolume(volume);
    }

    /**
     * Takes a generated key such as "111". It removes that key's entry and then the hash entry of
     * the path stored under it. An empty or unknown key returns false.
     */
    public boolean removeKey(String key) {
        if (!TextUtils.isEmpty(key) && pathToKey.containsKey(key)) {
            String sourceKey = pathToKey.get(key);
            pathToKey.remove(key);
            if (sourceKey != null && !TextUtils.isEmpty(sourceKey)) {
                hashToKey.remove(sourceKey.hashCode());

            }
            return true;
        }
        return false;
    }

    public boolean isRecordingActive() {
        return recorderView != null && recorderView.isRecordingActive();
    }

    public MediaObject getCurrentMediaObject() {
        return recorderView != null ? recorderView.getCurrentMediaObject() : null;
    }

    /**
     * Requires both prepared and encoding-ready, the opposite readiness condition from
     * getEncodedFrameCount. Otherwise it returns -1.
     */
    public int getCurrentCameraId() {
        if (recorderView != null && recorderView.isPrepared()
                && recorderView.isEncodingReady()) {
            return recorderView.getCurrentCameraId();
        }
        return -1;
    }

    public boolean addParticleEffect(Particle object) {
        return recorderView != null && recorderView.addParticleEffect(object);
    }

    public boolean addFilterEffect(EffectInfo object) {
        return recorderView != null && recorderView.addFilterEffect(object);
    }

    public boolean addBlendEffect(BlendEffectObject object) {
        return recorderView != null && recorderView.addBlendEffect(object);
    }

    public boolean isFeatureSupported(int feature) {
        return recorderView != null && recorderView.getCameraController().isFeatureSupported(feature);
    }

    public boolean isRegionSupported(int region) {
        return recorderView != null && recorderView.getCameraController().isRegionSupported(region);
    }

    public int getExposureCompensation2() {
        return getRecorderSettings().getExposureCompensation();
    }

    /**
     * The value is always stored in the settings. With no view the method returns true even though
     * nothing was applied to a camera.
     */
    public boolean setExposureCompensation2(int exposureCompensation) {
        getRecorderSettings().setExposureCompensation(exposureCompensation);
        return recorderView == null
                || recorderView.setExposureCompensation(exposureCompensation);
    }

    public boolean isCapturing() {
        return recorderView != null && recorderView.isCapturing();
    }

    public boolean isFlashSupported() {
        return recorderView != null && recorderView.isFlashSupported();
    }

    public boolean isFaceDetectionOn() {
        return recorderView != null && recorderView.isFaceDetectionOn();
    }

    /**
     * Null when there is no view or the view reports no FPS range.
     */
    public Range<Integer> getFpsRange() {
        return recorderView != null && recorderView.isFpsRangeAvailable() ?
                recorderView.getFpsRange() : null;
    }

    public boolean isFocusLocked() {
        return recorderView != null && recorderView.isFocusLocked();
    }

    public boolean isEncoding() {
        return recorderView != null && recorderView.isEncoding();
    }

    /**
     * Zero when no view exists.
     */
    public int getMaxZoom() {
        return recorderView != null ? recorderView.getCameraController().maxZoom : 0;
    }

    public void setOsdBuilder(OSDBuilder builder) {
        this.osdBuilder = builder;
    }

    /**
     * A value pair whose equals compares both fields, so equal pairs hash alike. hashCode is first
     * * 32713 + second, e.g. (1, 2) gives 32715, and large values wrap in int arithmetic.
     */
    public static class IntPair {
        public int first;
        public int second;

        public IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean equals(Object obj) {

            if (!(obj instanceof IntPair)) return false;
            IntPair other = (IntPair) obj;
            return first == other.first && second == other.second;
        }

        @Override
        public int hashCode() {
            return first * 32713 + second;
        }
    }

    public int getRecorderType() {
        return recorderMode;
    }

    public List<String> getPathList() {
        return null;
    }

    /**
     * On API 23 and above, the view is built only when the CAMERA permission check returns 0.
     * Otherwise onPermissionFailed(-101, ...) is sent and recorderView stays null. The stored
     * texture flags are applied afterwards in both cases, so a new view receives them.
     */
    @TargetApi(23)
    private void createRecorderView(Context context, int[] parentSize, boolean exttex) {
        if (Build.VERSION.SDK_INT >= 23) {
            StringBuilder permsBuf = new StringBuilder();
            permsBuf.append("Request permission ");

            // only show camera deny.
            if (MiscUtils.checkSelfPermission(context, "android.permission.CAMERA") != 0) {
                permsBuf.append("android.permission.CAMERA");
                if (recordCallback != null) {
                    recordCallback.onPermissionFailed(-101, permsBuf.toString());
                }
            } else {
                recorderView = new RecorderView(context, parentSize, exttex);
            }
        } else {
            recorderView = new RecorderView(context, parentSize, exttex);
        }

        setTextureFlags(hasTexture, hasExtTexture);
    }

    public boolean hasOsdBuilder() {
        return osdBuilder != null;
    }

    /**
     * Clearing the deprecated name means the next notifyPrepared passes null to setFilterName
     * instead of an older name.
     */
    public void setVisualFilter(VisualFilterConfig config) {
        filterName = null;
        if (recorderView != null) {
            recorderView.setVisualFilter(config);
        }
    }

    /**
     * Only "none", in any letter case, clears the view's filter. The stored filterName field is
     * left untouched.
     */
    @Deprecated
    public void clearFilterIfNone(String name) {
        if (recorderView != null && "none".equalsIgnoreCase(name)) {
            recorderView.setFilterName((String) null);
        }
    }

    public void setVisualFilters(List<VisualFilterConfig> visualFilters) {
        this.visualFilters = visualFilters;
        if (recorderView != null)
            recorderView.setVisualFilters(visualFilters);
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isMirrorPreview() {
        return mirrorPreview;
    }

    /**
     * A null container throws. Any existing view is detached and released, and the new container
     * is emptied before a fresh view is sized to its current width and height. The mode is set to
     * 3 for an IRecorderExtSourceCallBack and to 0 otherwise, even when the permission check left
     * recorderView null.
     */
    public void attach(ViewGroup container, boolean bExtTex, IRecorderCallBack recordCallback) {
        if (container == null)
            throw new NullPointerException("Invalid parent.");
        this.recordCallback = recordCallback;
        if (recorderView != null) {
            if (this.container != null) {
                this.container.removeView(recorderView);
            }
            recorderView.release();
            recorderView = null;
        }
        this.container = container;
        container.removeAllViews();
        // The application context is used for the view, not the container's own context.
        createRecorderView(container.getContext().getApplicationContext(),
                new int[]{this.container.getWidth(), this.container.getHeight()}, bExtTex);
        if (null != recorderView)
            this.container.addView(recorderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

        if (recordCallback instanceof IRecorderExtSourceCallBack) {
            recorderMode = 3;
        } else {
            recorderMode = 0;
        }
    }

    public IRecorderTextureCallBack getTextureCallBack() {
        return textureCallback;
    }

    public Watermark getWatermark() {
        return watermark;
    }

    /**
     * True only when a texture callback is set and the texture flag is on.
     */
    public boolean isTextureReady() {
        return textureCallback != null && hasTexture;
    }

    public boolean isExtTextureEnabled() {
        return hasExtTexture;
    }

    private void setTextureFlags(boolean hasTex, boolean hasExtTex) {
        this.hasTexture = hasTex;
        this.hasExtTexture = hasExtTex;
        if (recorderView != null) {
            recorderView.setTextureFlags(hasTex, hasExtTex);
        }
    }

    /**
     * With no view, the runnable is dropped and false is returned.
     */
    public boolean queueRenderEvent(Runnable runnable) {
        if (recorderView != null) {
            recorderView.queueEvent(runnable);
            return true;
        }
        return false;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public float getVolume() {
        return volume;
    }

    public int getBeautifyLevel() {
        return beautifyLevel;
    }

    /**
     * The value is stored first and clamped: 1500 becomes 1000. It returns false when neither
     * backend can take it, but the stored level remains.
     */
    public boolean setBeautifyLevel(int beautifyLevel) {
        this.beautifyLevel = Math.max(0, Math.min(beautifyLevel, 1000));
        if (recorderView != null) {
            recorderView.updateBeautifyLevel();
        } else if (recorderMode == 2 && sourceRecorder != null) {
            sourceRecorder.updateBeautifyLevel();
        } else {
            return false;
        }
        return true;
    }

    public void applyCameraSetting(int value) {
        if (recorderView != null) {
            recorderView.applyCameraSetting(value);
        }
    }

    public ExtraDrawFrameListener getExtraDrawListener() {
        return extraDrawListener;
    }

    /**
     * hasTexture is shared with setTextureCallBack, so whichever of the two is called last decides
     * it. Passing a null listener turns it off even if a texture callback is set.
     */
    public void setExtraDrawListener(ExtraDrawFrameListener extraDrawListener, boolean bTex) {
        this.extraDrawListener = extraDrawListener;
        setTextureFlags(extraDrawListener != null, bTex);
    }

    public void setTextureCallBack(IRecorderTextureCallBack texCallback, boolean bTex) {
        this.textureCallback = texCallback;
        setTextureFlags(texCallback != null, bTex);
    }

    /**
     * Hardware encoding is turned off, and recording starts at once with the "PATH_FUN_MIXAUDIO"
     * type, an empty JSON string and a 1.0 duration.
     */
    public void setEncodeDataCallBack(IRecorderEncodeDataCallBack callBack) {
        getRecorderSettings().setEnableHW(false);
        this.encodeCallback = callBack;
        startRecording("PATH_FUN_MIXAUDIO", "", 1.0);
    }

    public IRecorderEncodeDataCallBack getEncodeDataCallBack() {
        return encodeCallback;
    }

    /**
     * Returns the controller to its pre-attach state. Unlike release, the music controller and
     * source recorder are nulled. The visualFilters list is cleared in place, which empties the
     * list object the caller passed in. Settings, watermark, beautify level, filter index and
     * music filter are kept. Any exception is swallowed and stops the remaining steps.
     */
    public void reset() {
        frameTimestamp = 0;
        try {
            recorderMode = -1;
            // Pending status messages and posted callbacks are dropped so nothing stale reaches a
            // later callback.
            mainHandler.removeCallbacksAndMessages(null);
            if (musicController != null) {
                musicController.release();
            }
            musicController = null;
            timeOffset = 0;
            pendingStop = false;
            filterName = null;
            if (visualFilters != null) {
                visualFilters.clear();
            }
            volume = 1;
            previewCallback = null;
            // Clears both texture flags and pushes them into the view before the view is released.
            setTextureCallBack(null, false);
            infoCallback = null;
            recordCallback = null;

            if (sourceRecorder != null) {
                sourceRecorder.recycle();
                sourceRecorder = null;
            }

            if (recorderView != null) {
                // The view's own queued messages are dropped before release so none run against a
                // released view.
                if (recorderView.getHandler() != null) {
                    recorderView.getHandler()
                            .removeCallbacksAndMessages(null);
                }
                recorderView.release();
                recorderView = null;
            }

            osdBuilder = null;

            if (container != null) {
                container.removeAllViews();
                container = null;
            }
            extraDrawListener = null;
        } catch (Exception e) {

        }
    }

    /**
     * An empty licenseResPath returns false without touching AlvaZaAuth. Once the main auth is
     * initialised, a non-empty browserAuth only calls initOther. Otherwise it returns true
     * whatever the init does.
     */
    private boolean authorize(String licenseResPath, String licenseFilePath, String browserAuth) {
        if (TextUtils.isEmpty(licenseResPath)) {
            return false;
        }
        if (!TextUtils.isEmpty(browserAuth) && AlvaZaAuth.isMainIsInited()) {
            AlvaZaAuth.initOther(browserAuth);
        } else {
            AlvaZaAuth.init(appContext, licenseResPath, licenseFilePath, browserAuth);
        }
        return true;
    }

    /**
     * Assets are copied to cachePath first. A failed copy returns false before any native init or
     * authorization. appContext must be set before authorize, which passes it to AlvaZaAuth.init.
     */
    public boolean initialize(Context context, String licenseResPath, String licenseFilePath,
                              String cachePath, String browserAuth, boolean bNative) {
        try {
            AssetCopier.copyTo(context, new File(cachePath));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
        // appContext is assigned inside this call and later passed to authorize.
        CoreUtils.init(appContext = context.getApplicationContext());
        CpuInfoReader.readCpuAllInfo();
        // When bNative is true, NativeLoader and ExImageReader are skipped; the three native_init
        // calls below run either way.
        if (CoreUtils.hasJellyBean() && !bNative) {
            NativeLoader.load(context, null);
        }
        if (CoreUtils.hasKitKat() && !bNative) {
            ExImageReader.native_init();
        }
        RecorderPreviewUtil.native_init();
        Recorder.native_init();
        RecordMediaPlayer.native_init();
        return authorize(licenseResPath, licenseFilePath, browserAuth);
    }

    /**
     * Tries the editor base first and falls back to the PE base only when that is non-zero. The
     * result 0 means true, 1 and -1 mean false, and any other code means true: if the editor
     * returns 2 and PE returns 5, the answer is true.
     */
    public static boolean isAuthorized() {
        int i = AlvaZaAuth.enableEditorBase();
        if (i != 0) {
            i = AlvaZaAuth.enablePEBase();
        }
        if (0 == i) {
            return true;
        } else if (1 == i) {
            return false;
        }
        return -1 != i;
    }

    /**
     * Packs the two ints as arg1 and arg2 of a what-1 message for mainHandler.
     */
    private void sendStatusMessage(int Message, int Argument) {
        mainHandler.obtainMessage(1, Message, Argument).sendToTarget();
    }

    /**
     * Routed through notifyPrepared with no surface texture, so it also reapplies the filter name,
     * volume and visual filters.
     */
    public void postPreviewEvent(int status, String preview) {
        notifyPrepared(status, preview, null);
    }

    /**
     * The callback is checked both before posting and again on the main thread, since reset may
     * clear it in between.
     */
    public void postCameraEvent(int status, String camera) {
        if (recordCallback != null && mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getRecordCallBack(RecorderController.this) != null) {
                        getRecordCallBack(RecorderController.this).onCamera(status, camera);
                    }
                }
            });

        }
    }

    /**
     * When status is 1 or more, onRecordStarted runs on the calling thread right away, before the
     * posted callback. Both steps need a callback to be set.
     */
    public void postRecordBegin(final int status, final String msg) {
        if (recordCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getRecordCallBack(RecorderController.this) != null)
                        getRecordCallBack(RecorderController.this).onRecordBegin(status, msg);
                }
            });
            if (status >= 1 && recorderView != null) {
                recorderView.onRecordStarted();
            }
        }
    }

    /**
     * Runs the callback on the caller's thread, unlike postRecordBegin.
     */
    public void notifyRecordBegin(int status, String msg) {
        if (recordCallback != null) {
            recordCallback.onRecordBegin(status, msg);
        }
    }

    public void postRecordFailed(final int status, final String msg) {
        if (recordCallback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getRecordCallBack(RecorderController.this) != null)
                    getRecordCallBack(RecorderController.this).onRecordFailed(status, msg);
            }
        });
    }

    /**
     * Completes a deferred stop even when no callback is set. stopRecording while prepared sets
     * pendingStop, and the next record end clears it, zeroes the offset and stops the view.
     */
    public void postRecordEnd(final int status, final String msg) {
        if (recordCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getRecordCallBack(RecorderController.this) != null)
                        getRecordCallBack(RecorderController.this).onRecordEnd(status, msg);
                }
            });
        }
        if (pendingStop) {
            pendingStop = false;
            timeOffset = 0;
            if (recorderView != null)
                recorderView.stopRecording();
        }
    }

    public void postScreenShot(int status, String bitmapPath) {
        mainHandler.post(() -> notifyScreenShot(status, bitmapPath));
    }

    /**
     * Only whether width equals height matters. 720x720 gives 1280x960. 1920x1080 gives 1280x720
     * on KitKat or later and 640x480 before that.
     */
    private void applyVideoSize(int w, int h) {
        VideoConfiguration vw = getRecorderSettings().getVideoConfiguration();
        if (h != w) {
            if (CoreUtils.hasKitKat()) {
                vw.setVideoSize(1280, 720);
            } else {
                vw.setVideoSize(640, 480);
            }
        } else {
            vw.setVideoSize(1280, 960);
        }
    }

    /**
     * A null config is ignored. Values are copied with applyChange first, then the frame rate is
     * capped at 960. Hardware encoding is turned off when the key-frame time is 0 and the device
     * fails checkSupportAllKeyFrame. Otherwise it needs both JELLY_BEAN_MR2 and the requested
     * flag.
     */
    public void applyConfig(RecorderConfig other) {
        if (other != null) {
            getRecorderSettings().applyChange(other);

            getRecorderSettings().setVideoFrameRate(Math.min(960, other.getVideoFrameRate()));
            applyVideoSize(other.getVideoWidth(), other.getVideoHeight());
            if (recorderSettings.getKeyFrameTime() == 0
                    && !DeviceSupportUtils.checkSupportAllKeyFrame()) {
                recorderSettings.setEnableHW(false);
            } else {
                recorderSettings.setEnableHW(CoreUtils.hasJELLY_BEAN_MR2() && other.isEnableHW());
            }
        }
    }

    public boolean setFlashEnabled(boolean on) {
        return recorderView != null && recorderView.setFlashEnabled(on);
    }

    /**
     * Passes the path straight to the native call and returns its int result unchanged.
     */
    public int encryptVideo(String strInputVideoPath) {
        return Recorder.apiRDVideoEncypt(strInputVideoPath);
    }

    public int isEncryptedVideo(String strInputVideoPath) {
        return Recorder.apiIsRDEncyptVideo(strInputVideoPath);
    }

    /**
     * 设置缩放值
     *
     * @return 设置成功返回true，否则为false;
     */
    public boolean setZoomRatio(float zoom) {
        // False when no view exists; otherwise the camera controller decides.
        return recorderView != null && recorderView.getCameraController().setZoomRatio(zoom);
    }

    public void setZoomHandler(ICameraZoomHandler handler) {
        if (recorderView != null)
            recorderView.setZoomHandler(handler);
    }

    public void setSkinBeauty(VisualFilterConfig.SkinBeauty blendCFG) {
        if (recorderView != null) {
            recorderView.setSkinBeauty(blendCFG);
        }
    }

    public void setFaceAdjustment(VisualFilterConfig.FaceAdjustment fadj) {
        if (recorderView != null)
            recorderView.setFaceAdjustment(fadj);
    }

    public void setFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra fadj) {
        if (recorderView != null)
            recorderView.setFaceAdjustmentExtra(fadj);
    }

    /**
     * The type is always stored. A backend is refreshed only if one exists: the view first, or the
     * source recorder in mode 2.
     */
    public void setMusicFilter(MusicFilterType musicFilterType) {
        musicFilter = musicFilterType;
        if (recorderView != null) {
            recorderView.updateFilter();
        } else if (recorderMode == 2 && sourceRecorder != null) {
            sourceRecorder.updateFilter();
        }
    }

    public MusicFilterType getMusicFilter() {
        return musicFilter;
    }

    /**
     * Returns false when no backend can refresh, but the index is still kept for later use.
     */
    public boolean setFilterIndex(int index) {
        filterIndex = index;
        if (recorderView != null) {
            recorderView.updateFilter();
            return true;
        } else if (recorderMode == 2 && sourceRecorder != null) {
            sourceRecorder.updateFilter();
            return true;
        }
        return false;
    }

    /**
     * Lookup goes by the path's hashCode, so a path registered before returns its earlier key
     * without opening the file. An empty path returns null.
     */
    public String registerPath(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath))
            return null;
        if (!TextUtils.isEmpty(hashToKey.get(filePath.hashCode()))) {
            return hashToKey.get(filePath.hashCode());
        }
        InputStream ins = null;
        try {

            if (filePath.startsWith("asset://") && context != null) {
                String assetsPath;
                if (filePath.startsWith("asset:///")) {
                    assetsPath = filePath.replace("asset:///", "");
                } else {
                    assetsPath = filePath.replace("asset://", "");
                }
                ins = context.getAssets().open(assetsPath);
            } else {
                File media = new File(filePath);
                ins = new FileInputStream(media);
            }
            // Only a stream reporting available bytes gets a key, so an empty or unreadable source
            // returns null. Keys start at the entry count plus 111, skipping any key in use: the
            // first path gets "111" and the second "112".
            if (ins.available() > 0) {
                int next = pathToKey.size() + 111;
                while (pathToKey.containsKey(String.valueOf(next))) {
                    next++;
                }
                String key = String.valueOf(next);
                pathToKey.put(key, filePath);
                hashToKey.put(filePath.hashCode(), key);
                return key;
            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e) {

            }
        }
    }

    /**
     * The stored filter name, volume and visual filters are pushed into the view before the
     * prepared event is posted, so a newly created view picks them up.
     */
    public void notifyPrepared(int status, String msgJson, SurfaceTexture surfaceTexture) {
        setFilterName(filterName);
        setVolume(volume);
        setVisualFilters(visualFilters);
        if (recordCallback != null && mainHandler != null) {
            mainHandler.post(() -> RecorderController.this.postPreparedEvent(status, msgJson, surfaceTexture));
        }
    }

    public void notifyInfo(int status, int extra, Object obj) {
        if (infoCallback != null) {
            infoCallback.onInfo(status, extra, obj);
        }
    }

    /**
     * Only callbacks that also implement IRecorderCallBackShot receive screenshot results.
     */
    private void notifyScreenShot(int status, String bitmapPath) {
        if (recordCallback != null && recordCallback instanceof IRecorderCallBackShot) {
            ((IRecorderCallBackShot) recordCallback).onScreenShot(status, bitmapPath);
        }
    }

    /**
     * External-source callbacks also receive the surface texture; plain callbacks get only the
     * status and message.
     */
    private void postPreparedEvent(int status, String msgJson, SurfaceTexture st) {
        if (recordCallback != null) {
            if (recordCallback instanceof IRecorderExtSourceCallBack) {
                ((IRecorderExtSourceCallBack) recordCallback).onPrepared(status, msgJson,
                        st);
            } else {
                recordCallback.onPrepared(status, msgJson);
            }
        }
    }

    public RecorderBelveZaCtrl addBelveZa(BelveZaInfo mixBelveZaInfo,
                                                RecorderBelveZaCtrl.Parameters parameters) {
        if (recorderView != null) {
            return recorderView.addBelveZa(mixBelveZaInfo, parameters);
        }
        return null;
    }

    public boolean applyBelveZa(BelveZaInfo mixBelveZaInfo) {
        return recorderView != null && recorderView.applyBelveZa(mixBelveZaInfo);
    }

    public boolean setAudioRecording(boolean record) {
        return recorderView != null && recorderView.setAudioRecording(record);
    }


    public RecorderMediaObjectCtrl addMediaObject(MediaObject object, boolean first) {
        if (recorderView != null) {
            return recorderView.addMediaObject(object, first);
        }
        return null;
    }

    public boolean appendMediaObject(MediaObject object) {
        return recorderView != null && recorderView.appendMediaObject(object);
    }

    public RecorderBlendEffectCtrl applyBlendEffect(BlendEffectObject object) {
        if (recorderView != null) {
            return recorderView.applyBlendEffect(object);
        }
        return null;
    }

    public RecorderParticleEffectCtrl applyParticleEffect(Particle object) {
        if (recorderView != null) {
            return recorderView.applyParticleEffect(object);
        }
        return null;
    }

    public RecorderFilterEffectCtrl applyFilterEffect(EffectInfo object) {
        if (recorderView != null) {
            return recorderView.applyFilterEffect(object, 0);
        }
        return null;
    }

    /**
     * At least one of outPath or filePathJson must be non-empty, and no shot may be in progress.
     * The encoder frame rate is clamped to [20, 100], so 120 becomes 100 and 10 becomes 20.
     */
    public boolean startRecordingToFile(boolean bUseRecordFrameRate, String outPath, String filePathJson,
                                        int videoWidth, int videoHeight, int encFrameRate, Callback call) {
        if (recorderView == null)
            return false;
        if (!TextUtils.isEmpty(outPath) || !TextUtils.isEmpty(filePathJson)) {
            if (recorderView.isShooting()) {
                return false;
            }
            return recorderView.startRecordingToFile(bUseRecordFrameRate, outPath, filePathJson, videoWidth, videoHeight,
                    Math.min(100, Math.max(20, encFrameRate)), call);
        }
        return false;
    }


    /**
     * With no view or no callback, it returns false without notifying anyone. A shot already
     * running reports -7 through the callback.
     */
    public boolean takeShot(boolean forceIndependent, ShotPictureCallBack shotCallback) {
        if (recorderView == null || shotCallback == null) {
            return false;
        }
        if (recorderView.isShooting()) {
            shotCallback.onShotFailed(-7, "shooting...");
            return false;
        }
        recorderView.takeShot(forceIndependent, shotCallback);
        return true;
    }

    /**
     * The duration is clamped to [0.1, 10], so 15 becomes 10. In camera modes, a RecorderException
     * is posted as onRecordFailed and reported, and other exceptions are only reported. In mode 2,
     * only a RecorderException is caught, and other exceptions reach the caller.
     */
    public void startRecording(String cameraType, String json, double duration) {
        duration = Math.max(0.1, Math.min(10, duration));
        if (recorderMode == 0 || (recorderMode == 3 && recorderView != null)) {
            try {
                // A null JSON string becomes empty only on the camera path; the source recorder
                // receives it as given.
                if (null == json) {
                    json = "";
                }
                // Refreshes the music playback source from the view before recording starts.
                setMirrorPreview(mirrorPreview);
                recorderView.startRecording(cameraType, json, duration);
            } catch (RecorderException e) {
                postRecordFailed(e.getErrorCode(), e.getMessage());
                ErrorReporter.report(e);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        } else if (recorderMode == 2 && sourceRecorder != null) {
            try {
                sourceRecorder.startRecording(cameraType, json, duration);
            } catch (RecorderException e) {
                if (recordCallback != null)
                    postRecordFailed(e.getErrorCode(), e.getMessage());
            }
        }
    }

    public void focusAt(int x2, int y2, AutoFocusCallback call, boolean bTouch) {
        if (recorderView != null) {
            recorderView.focusAt(false, x2, y2, call, bTouch);
        }
    }

    public void stopCapture() {
        if (recorderView != null) {
            recorderView.stopCapture();
        }
    }

    /**
     * False for a null view, or when a camera mode is active and no source recorder is created.
     */
    public boolean startFromView(VirtualVideoView view, IRecorderCallBack recordCallback) {
        return view != null && createSourceRecorder(view.getContext(), view, recordCallback) != null;
    }

    /**
     * The callback is replaced even when creation fails. Only mode -1 or 2 may switch to source
     * recording, and an older source recorder is recycled first. In a camera mode, a prepared
     * event with -202 is posted instead and null is returned.
     */
    public IRecorderSourceCustom createSourceRecorder(Context context,
                                                      VirtualVideoView view, IRecorderCallBack recordCallback) {
        this.recordCallback = recordCallback;
        if (recorderMode == -1 || recorderMode == 2) {
            recorderMode = 2;
            if (sourceRecorder != null) {
                sourceRecorder.recycle();
            }
            sourceRecorder = new ViewSourceRecorder(view);
            return sourceRecorder;
        }
        postPreviewEvent(-202, "Camera source prepared.");
        return null;
    }
}
