/*
 * Singleton that routes an app's recording calls either to a camera preview host placed inside a
 * caller-supplied layout or to a custom source built over a video view. An integer state picks the
 * route: attachView sets 0, or 3 when the callback is an IRecorderExtSourceCallBack;
 * createSourceCustom sets 2; release, reset and resetPrepared set -1. Setters such as setVolume,
 * setVisualFilters and setFilterPath keep their value here and forward it to the host when one
 * exists, and startRecord re-applies those three to the current host. Events for the app are
 * posted to the main looper, and each posted runnable reads the callback field again when it runs.
 * initSdk stores the application context before calling initAuth, which uses it.
 */
package com.alvaza.recorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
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

import recorder.request.VideoParams;
import com.alvaza.recorder.ErrorReporter;
import timeline.NativeLibLoader;
import timeline.StoragePaths;

/**
 * 录制控制类
 */

public class RecorderManager {

    /**
     * Single shared instance, built on the first getInstance call and reused after that; it keeps
     * a Context and Views, hence the suppressed static-field lint.
     */
    @SuppressLint("StaticFieldLeak")
    private static RecorderManager sInstance;

    /**
     * App callback for prepared, begin, end, failure, camera, permission and status events;
     * attachView and createSourceCustom replace it and reset sets it to null.
     */
    private IRecorderCallBack callBack;

    // 录制信息回调
    private IRecorderInfoCallBack infoCallBack;

    /**
     * Layout that owns the preview host; attachView empties it before adding a new host, and reset
     * removes all its children and drops it.
     */
    private ViewGroup parentView;

    // 状态
    private int state = -1;

    /**
     * What-code of the status message that mainHandler forwards to onGetRecordStatus; sendStatus
     * is the only sender in this class.
     */
    private static final int MSG_GET_RECORD_STATUS = 0x01;

    /**
     * Last list passed to setVisualFilters; startRecord hands it to the current host again, and
     * reset clears the list in place, so a list the caller still holds is emptied too.
     */
    private List<VisualFilterConfig> visualFilters;

    // 音乐录制时相关数据
    private float volume = 1.0f;

    // 必需,预览UI视图
    private CameraPreviewHost recorderView;

    /**
     * Application context saved by initSdk; initAuth passes it to the auth init, so it has to be
     * assigned before initAuth runs.
     */
    private Context appContext;

    // 参数配置
    private VideoRecorderConfig settings = new VideoRecorderConfig();

    // 录制结束标识符
    private boolean pendingStop;

    // 录制时长
    private long pendingTime;

    private int mode = 3;

    /**
     * Public timestamp that reset sets back to 0.
     */
    public long startTime;

    // 外部录制源
    private CustomSourceRecorder cameraSource;

    // 滤镜处理音频，false为不处理，true为处理(默认)
    private boolean audioEnabled = true;

    // 美颜等级
    private int beautyLevel = 100, effectIndex = -1;

    // 音乐声效
    private MusicFilterType musicFilterType = null;

    // 水印
    private Watermark watermark;

    // 是否播放音乐 true是 false否
    private boolean musicEnabled = true;

    /**
     * Music preview controller, created lazily by getPreviewCtrl; reset resets and drops it, while
     * release only resets it.
     */
    private MusicPlayerManager previewCtrl;

    //音频回调
    private IRecorderEncodeDataCallBack encodeCallBack;

    // 打印日志模式
    private boolean debugEnabled;

    // 预览回调
    private IRecorderPreivewCallBack previewCallBack;

    // 纹理模式
    private IRecorderTextureCallBack textureCallBack;

    /**
     * Texture flag written by setModes; isTextureEnabled also needs a non-null textureCallBack, so
     * the flag alone does not turn texture mode on.
     */
    private boolean textureEnabled;

    /**
     * Mirror flag written by setModes and by a successful setMirror; it is what the preview host
     * receives as its flip argument.
     */
    private boolean mirrorEnabled;

    /**
     * Main-looper handler: events posted through it reach the app on the UI thread whatever thread
     * reported them, and reset removes everything still queued on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {

            // Only status messages are handled; any other what-code is ignored.
            switch (message.what) {
                case MSG_GET_RECORD_STATUS:
                    if (callBack != null) {
                        // arg1 and arg2 come from sendStatus unchanged; the third argument is
                        // always 0.
                        callBack.onGetRecordStatus(message.arg1, message.arg2, 0);
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the message unconsumed by this callback, so the Handler's own
            // handleMessage is also called, and a plain Handler does nothing there.
            return false;
        }
    });

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private RecorderManager() {
    }

    /**
     * 获取获取实例
     *
     * @return RecorderManager自身
     */
    public static RecorderManager getInstance() {
        // Nothing in this class sets sInstance back to null, so later calls keep returning the
        // same object.
        if (sInstance == null) {
            sInstance = new RecorderManager();
        }
        return sInstance;
    }

    private OSDBuilder osdBuilder;

    private ExtraDrawFrameListener drawListener;

    private final LinkedHashMap<String, String> pathMap = new LinkedHashMap<>();
    private final SparseArray<String> pathHashes = new SparseArray<>();

    /**
     * 获取预览器对象
     *
     * @return MusicPlayerManager自身
     */
    public MusicPlayerManager getPreviewCtrl() {

        // Created on demand, so callers never get null.
        if (previewCtrl == null) {
            previewCtrl = new MusicPlayerManager();
        }
        // Rebinds the preview util on every call, so after attachView installs a new host the next
        // call points the controller at that host's util.
        if (recorderView != null) {
            RecorderPreviewUtil pUtil = recorderView.getPreviewUtil();
            previewCtrl.setPreviewUtil(pUtil);
        }
        return previewCtrl;
    }

    /**
     * 获取状态
     *
     * @return state 状态
     */
    public int getState() {
        return state;
    }

    /**
     * 获取播放器宽高
     *
     * @return 宽高
     */
    public int[] getPreviewSize() {

        // Null before attachView has created a host, or when camera permission was refused and no
        // host exists.
        if (recorderView != null)
            return recorderView.getOutputSizes2();
        else
            return null;
    }

    public int[] getFrameSize() {
        // Picture sizes reported by the preview host; null when no host exists.
        if (recorderView != null) {
            return recorderView.getPictureSizes();
        } else {
            return null;
        }
    }

    /**
     * Mutable pair of ints with value equality; usable as a hash key only while x and y stay
     * unchanged after insertion.
     */
    public static class IntPair {
        public int x;
        public int y;

        public IntPair(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean equals(Object o) {
            // Only another IntPair can be equal, compared field by field.
            if (o instanceof IntPair) {
                IntPair p = (IntPair) o;
                return x == p.x && y == p.y;
            }
            return false;
        }

        @Override
        public int hashCode() {

            // Combines the two ints, for example (1, 2) gives 32715; for large x the
            // multiplication wraps around in int arithmetic.
            return x * 32713 + y;
        }
    }

    public IRecorderTextureCallBack getTextureCallBack() {
        return textureCallBack;
    }

    /**
     * 获取Watermark
     *
     * @return Watermark
     */

    public Watermark getWatermark() {
        return watermark;
    }

    /**
     * 获取视频显示方向
     *
     * @return 方向
     */
    public int getDisplayRotation() {
        // Falls back to 1 when no preview host exists.
        if (recorderView != null) {
            return recorderView.getCameraRotation();
        }
        return 1;
    }

    public VideoRecorderConfig getSettings() {
        // Recreates the config if the field is ever null, so callers of getSettings never get
        // null.
        if (settings == null) {
            settings = new VideoRecorderConfig();
        }
        return settings;

    }

    /**
     * 是否正在准备
     */
    public boolean isPreparing() {
        // Answers with the host's isFrontCamera result, and false without a host.
        if (recorderView != null) {
            return recorderView.isFrontCamera();
        }
        return false;
    }

    /**
     * 是否开启了美颜模式
     *
     * @return true开启，false未开启
     */
    public boolean isBeautifyEnabled() {
        // Reads the stored config flag rather than the host, so it reflects setBeautifyEnabled
        // even before a host exists.
        return getSettings().isEnableBeautify();
    }

    /**
     * 判断当前是否是开发模式
     *
     * @return 是否是debug模式 false：非调试模式，true: 调试模式
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * 是否音频采样开启了
     *
     * @return true:开启,false:关闭
     */
    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public boolean isTextureEnabled() {
        // Texture mode needs both a registered texture callback and the flag set by setModes.
        return textureCallBack != null && textureEnabled;
    }

    public boolean isMirrorEnabled() {
        return mirrorEnabled;
    }

    /**
     * 摄像头是打开了
     *
     * @return true:摄像头打开，false:未打开摄像头
     */
    public boolean isCameraOpened() {
        // Delegates to the host's isFaceFront; false without a host.
        if (recorderView != null) {
            return recorderView.isFaceFront();
        }
        return false;
    }

    /**
     * 采样，音视频编码等是否准备好了
     *
     * @return true为准备了 false为未准备
     */
    public boolean isPrepared() {
        // With a host, the host's isRecording alone decides; the custom source is consulted only
        // when there is no host and state is 2.
        if (recorderView != null) {
            return recorderView.isRecording();
        }
        if (state == 2) {
            if (cameraSource != null) {
                return cameraSource.isRecordingAudio();
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * 是否录制暂停了
     */
    public boolean isPausedRecording() {
        return recorderView != null && recorderView.isPaused();
    }

    /**
     * 可以录制视频
     *
     * @return true：可以录制，false:不可以录制视频
     */
    public boolean isFlashOn() {

        if (recorderView != null) {
            // Reports the inverse of the host's start-blocked flag; false without a host.
            return !recorderView.isStartBlocked();
        }
        return false;
    }

    /**
     * 源是否已经准备好了
     *
     * @return true为准备好了,false为未准备好
     */
    public boolean isSourceReady() {
        // States 0 and 3 use the camera host; with no host those states fall through to false.
        if (state == 0 || state == 3) {
            if (recorderView != null)
                return recorderView.isActive();
        }
        // State 2 uses the custom source's active flag; state -1 always gives false.
        if (state == 2) {
            if (cameraSource != null) {
                return cameraSource.isActive();
            }
        }
        return false;
    }

    /**
     * 是否启用了绘制
     *
     * @return true or false
     */
    public boolean hasOsdBuilder() {
        // True once setOsdBuilder received a non-null builder; reset clears it.
        return osdBuilder != null;
    }

    public boolean supportsJellyBeanMr2() {
        return CoreUtils.hasJELLY_BEAN_MR2();
    }

    public int getCameraStatus() {
        // Host record state only while the host is active and not paused; otherwise the fixed code
        // -28.
        if (recorderView != null && recorderView.isActive() && !recorderView.isPaused()) {

            return recorderView.getRecordState();
        }

        return -28;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Detaches the host from its parent before releasing it.
        if (recorderView != null) {
            parentView.removeView(recorderView);
            recorderView.release();
            recorderView = null;
        }

        // Engine-wide resources are cleared even when no host or source exists.
        RecorderCore.clearAllResource(false);

        if (previewCtrl != null) {
            previewCtrl.reset();
        }

        if (cameraSource != null) {
            // The custom source is recycled but the field keeps its reference, whereas reset also
            // sets it to null.
            cameraSource.recycle();
        }

        state = -1;
    }

    /**
     * 结束录像
     */
    public void stopRecord() {

        if (isSourceReady()) { // 源就绪时延后结束
            // postRecordEnd checks this flag and calls stopRecord again once the current record
            // end has been reported.
            pendingStop = true;
            return;
        }
        // A stop cancels any delayed-shot time set by setPendingTime.
        pendingTime = 0;

        if (recorderView != null) {
            recorderView.sendStopPreview();
        }
    }

    /**
     * 是否暂停
     */
    public boolean isPausable() {
        // Stops recording on the active source and returns that stop call's result: the host's
        // stopRecord in states 0 and 3 when the source is ready, the custom source's
        // stopAudioRecording in state 2.
        if (state == 0 || (state == 3 && recorderView != null)) {
            if (recorderView != null) {
                if (isSourceReady())
                    return recorderView.stopRecord();
            }
        }
        if (state == 2) {
            if (cameraSource != null)
                return cameraSource.stopAudioRecording();
        }
        // No ready source, or state -1: nothing is stopped.
        return false;
    }

    /**
     * 是否预览了
     *
     * @return true is preview，false not
     */
    public boolean isPreviewing() {
        if (recorderView != null) {
            // Delegates to the host's isPreviewPaused; false without a host.
            return recorderView.isPreviewPaused();
        }
        return false;
    }

    /**
     * 清理录制缓存
     */
    public boolean clearPathCache() {
        // Both maps are cleared together so trace codes and path hashes stay in step; always
        // returns true.
        pathMap.clear();
        pathHashes.clear();
        return true;
    }

    public boolean applyEffect(int type) {
        if (recorderView != null) {
            // Forwards the effect type to the host's camera manager; false without a host.
            return recorderView.getCameraManager().applyEffect(type);
        }
        return false;
    }

    // 滤镜处理
    @Deprecated
    private String lastPath;

    @Deprecated
    public void setFilterPath(String path) {
        // The path is kept even with no host, so startRecord can apply it to a host created later.
        lastPath = path;
        if (recorderView != null) {
            recorderView.setFilterFromAsset(path);
        }
    }

    public void setCameraId(final int id) {
        // The id reaches the host as a camera rotation; without a host nothing is stored.
        if (recorderView != null) {
            recorderView.setCameraRotation(id);
        }
    }

    public void postScreenShot(final int errorCode, final String result) {

        // Posted so dispatchScreenShot runs on the main thread and reads the callback field at
        // that time.
        mainHandler.post(() -> dispatchScreenShot(errorCode, result));
    }

    /**
     * The flag is read back by isDebugEnabled; setDebugable is an alias for this method.
     */
    public void setDebugEnabled(final boolean debug) {

        this.debugEnabled = debug;
        LogUtil.enableDebug(debug);
    }

    public void postRecordFailed(final int code, final String message) {
        // Posting is skipped when no callback is set at call time; the runnable checks again
        // because reset may null the callback before it runs.
        if (callBack != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (callBack != null)
                        callBack.onRecordFailed(code, message);
                }
            });
        }
    }

    public int getCameraIndex() {
        // Encode status is reported only while the host is active and paused; otherwise -1.
        if (recorderView != null && recorderView.isActive() && recorderView.isPaused()) {

            return recorderView.getEncodeStatus();
        }

        return -1;
    }

    public int getFilterIndex() {
        // Index last passed to setFilterIndex, -1 until then.
        return effectIndex;
    }

    public boolean isFlashSupported() {
        if (recorderView != null) {
            return recorderView.isFlashSupported();
        }
        return false;
    }

    public boolean isZoomSupported() {
        if (recorderView != null) {
            // Reports the host's isCameraPaused result; false without a host.
            return recorderView.isCameraPaused();
        }
        return false;
    }

    public IRecorderPreivewCallBack getPreviewCallBack() {
        return previewCallBack;
    }

    /**
     * 获取媒体对象
     *
     * @return 媒体对象
     */
    public MediaObject getMediaObject() {
        if (recorderView != null) {
            // Media object from the host, null without one.
            return recorderView.getCameraMedia();
        }
        return null;
    }

    /**
     * 获取拍摄方向
     *
     * @return 方向
     */
    public int getCameraState() {
        if (recorderView != null) {
            // Sensor orientation from the host, -1 without one; getCameraOrientation returns 0
            // instead in that case.
            return recorderView.getSensorOrientation();
        }
        return -1;
    }

    public int getExposure() {
        // Value stored by setExposure in the config, even when no host applied it.
        return getSettings().getExposureCompensation();
    }

    public Range<Integer> getExposureRange() {
        // Available only while the host's camera is open; what comes back is the host's fps range.
        if (recorderView != null && recorderView.isCameraOpened()) {
            return recorderView.getFpsRange();
        }
        return null;

    }

    public ExtraDrawFrameListener getDrawListener() {
        return drawListener;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * 获取放大倍率
     */
    public int getZoomValue() {
        if (recorderView != null) {
            // Zoom is read from the camera manager's field and truncated, so 2.7 becomes 2.
            return (int) recorderView.getCameraManager().zoom;
        }
        return 0;
    }

    public int getBeautyLevel() {
        return beautyLevel;
    }

    public MusicFilterType getMusicFilterType() {
        return musicFilterType;
    }

    public IRecorderEncodeDataCallBack getEncodeCallBack() {
        return encodeCallBack;
    }

    public long getPendingTime() {
        // Delay in milliseconds from setPendingTime; 0 when no delayed shot is pending.
        return pendingTime;
    }

    public RecorderConfig getRecorderConfig() {
        // The same object getSettings returns, exposed as its RecorderConfig type.
        return getSettings();
    }

    public static IRecorderCallBack getCallBack(RecorderManager manager) {
        // Static accessor that reads the instance's callback field directly.
        return manager.callBack;
    }

    public void setBeautifyEnabled(final boolean enabled) {
        // Stored in the config first so the setting outlives a missing host, then applied to the
        // current host.
        getSettings().setEnableBeautify(enabled);
        if (recorderView != null) {
            recorderView.setBeautyEnabled(enabled);
        }

    }

    /**
     * 锁定相机
     *
     * @param lock 是否锁定
     */
    public boolean setFlashEnabled(boolean lock) {
        boolean result = false;
        if (recorderView != null) {
            // Forwards the flag to the host's auto-focus lock; false without a host.
            result = recorderView.setAutoFocusLock(lock);
        }
        return result;
    }

    /**
     * Steps run in order: directories, application context, core utilities and CPU info, native
     * libraries, then auth; a directory failure returns false before anything else runs.
     */
    public boolean initSdk(Context context, String appKey, String licensePath, String rootPath, String fdbPath,
                           boolean skipLibLoad) {
        // 初始化目录
        try {

            // Only IllegalAccessError is caught here; any other failure propagates to the caller.
            StoragePaths.initDirs(context, new File(rootPath));
        } catch (IllegalAccessError e) {
            e.printStackTrace();

            return false;
        }
        appContext = context.getApplicationContext();
        CoreUtils.init(appContext);
        CpuInfoReader.readCpuAllInfo();
        // The native loader runs only on Jelly Bean and newer, and only when skipLibLoad is false;
        // the image reader init below follows the same rule on KitKat.
        if (CoreUtils.hasJellyBean()) {
            if (!skipLibLoad) {
                NativeLibLoader.init(context, null);
            }
        }
        if (CoreUtils.hasKitKat()) {
            if (!skipLibLoad) {
                ExImageReader.native_init();
            }
        }

        // These three native inits run whatever skipLibLoad says.
        RecorderPreviewUtil.native_init();
        Recorder.native_init();
        RecordMediaPlayer.native_init();

        // An empty appKey makes initAuth return false, but only after all native setup above has
        // already run.
        boolean authResult = initAuth(appKey, licensePath, fdbPath);

        return authResult;
    }

    /**
     * 为兼容保留，不建议使用
     */
    @Deprecated
    public void clearFilter(final String name) {
        if (recorderView != null) {
            // Only the name none, in any letter case, clears the filter; other names are ignored.
            if ("none".equalsIgnoreCase(name)) {
                recorderView.setFilterFromAsset((String) null);
            }
        }
    }

    public void postRecordEnd(final int code, final String message) {
        if (callBack != null) {

            // Posted to the main thread with the same callback re-check as the other post methods.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null)
                        callBack.onRecordEnd(code, message);
                }
            });

        }
        // After the end is reported, a stop that stopRecord deferred is retried; if the source is
        // still ready, stopRecord sets the flag again and waits for the next record end.
        if (pendingStop) {
            pendingStop = false;
            stopRecord();
        }

    }

    public void notifyRecordBegin(int flag, String path) {
        // Unlike postRecordBegin, this calls the callback on the caller's thread and does not
        // resume the host.
        if (callBack != null) {
            callBack.onRecordBegin(flag, path);
        }
    }

    public void setAudioMuted(final boolean enabled) {
        // A host takes the mute flag; without one, only state 2 forwards it to the custom source
        // as its audio flag.
        if (recorderView != null) {
            recorderView.setAudioMuted(enabled);
        } else {
            if (state == 2) {
                if (cameraSource != null) {
                    cameraSource.setAudioEnabled(enabled);
                }
            }
        }

    }

    public void postRecordBegin(final int code, final String message) {
        if (callBack != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (callBack != null)
                        callBack.onRecordBegin(code, message);
                }
            });
            // Codes of 1 and up also resume the host, but only when a callback is registered,
            // since this check sits inside the callback test.
            if (code >= 1) {
                if (recorderView != null) {
                    recorderView.sendResume();
                }
            }
        }

    }

    /**
     * 设置对焦模式
     *
     * @param faling 对焦模式
     */
    public boolean setAutoFocus(int faling) {
        boolean result = false;
        if (recorderView != null) {
            // The focus mode is forwarded to the host's camera manager; false without a host.
            result = recorderView.getCameraManager().setAutoFocus(faling);
        }
        return result;
    }


    /**
     * 设置开启麦克风时的音量大小
     *
     * @param volume 音量，取值在[0,1f]之间
     */
    public void setVolume(float volume) {
        // Clamped to [0, 1]: 1.5 becomes 1.0 and -0.2 becomes 0.0; the clamped value is sent to
        // the host as filter strength.
        this.volume = Math.max(0.0f, Math.min(volume, 1.0f));
        if (recorderView != null) {
            recorderView.setFilterStrength(this.volume);
        }
    }

    public boolean isMusicPlaying() {
        // May create the preview controller as a side effect.
        return getPreviewCtrl().isPlaying();
    }

    /**
     * 设置延时拍摄时间
     **/
    public RecorderManager setPendingTime(float time) {
        // Seconds to milliseconds, truncated: 2.5 gives 2500, and anything under 0.001 gives 0,
        // which stops instead of starting.
        pendingTime = (long) (time * 1000);
        if (pendingTime == 0) {
            stopRecord();
            return this;
        }
        if (recorderView != null) {
            // A non-zero delay asks the host to start its preview.
            recorderView.sendPreviewStart();
        }

        return this;
    }


    /**
     * 是否打开相机了
     *
     * @return true：打开相机，false：未打开相机
     */
    public boolean isCameraOpen() {
        if (recorderView != null) {
            // Delegates to the host's isFilterActive; false without a host.
            return recorderView.isFilterActive();
        }
        return false;
    }

    /**
     * 预览是否运行中
     *
     * @return true:运行中, false：未运行
     */
    public boolean isPreviewRunning() {
        if (recorderView != null) {
            // Delegates to the host's isParticleActive; false without a host.
            return recorderView.isParticleActive();
        }
        return false;

    }

    public static boolean isAuthorized() {
        // The second auth check runs only when the first returns non-zero.
        int code = AlvaZaAuth.enableEditorBase();
        if (0 != code) {
            code = AlvaZaAuth.enablePEBase();
        }
        // 0 means authorized and 1 or -1 mean not; any other code from the checks also counts as
        // authorized.
        switch (code) {
            case 0:
                return true;
            case 1:
                return false;
            case -1:
                return false;
        }
        return true;
    }

    public void setMusicEnabled(final boolean enabled) {
        musicEnabled = enabled;
    }

    public boolean setTorch(final boolean enabled) {
        boolean result = false;
        if (recorderView != null) {
            // Torch state goes to the host; false without a host.
            result = recorderView.setTorch(enabled);
        }

        return result;
    }

    /**
     * 设置相应的美颜等级
     *
     * @param level 美颜程度，从0到1000
     * @return 设置级别等级成功或者失败。true：级别等级设置成功，false：级别等级设置失败
     */
    public boolean setBeautyLevel(final int level) {
        // Clamped to [0, 1000], so 1200 becomes 1000; the stored level is kept even when no target
        // applies it.
        beautyLevel = Math.max(0, Math.min(level, 1000));
        if (recorderView != null) {
            // With a host the host re-applies its orientation setup, and in state 2 without a host
            // the custom source re-applies its mux config; either path returns true.
            recorderView.applyOrientation();
            return true;
        } else {
            if (state == 2) {
                if (cameraSource != null) {
                    cameraSource.applyMuxConfig();
                    return true;
                }
            }
        }
        return false;
    }

    // 滤镜效果参数音量设定
    public void startRecord(final int width, final String height, final SurfaceTexture text) {
        // Re-applies the stored filter path, volume and filter list to the current host before
        // telling the app it is prepared.
        setFilterPath(lastPath);
        setVolume(volume);
        setVisualFilters(visualFilters);

        // 用户自己定义的UI回调
        if (callBack != null && mainHandler != null) {
            // The prepared event is posted to the main thread; dispatchPrepared picks the
            // three-argument form for external-source callbacks.
            mainHandler.post(() -> dispatchPrepared(width, height, text));
        }
    }

    /**
     * Full teardown to the initial state; unlike release it also drops callbacks, the preview
     * controller, the custom source and the parent layout.
     */
    public void reset() {
        startTime = 0;
        // An exception in any step skips the remaining steps without being reported.
        try {

            state = -1;
            // Queued events and status messages are dropped before the callbacks are nulled, so
            // nothing posted earlier reaches the old listener.
            mainHandler.removeCallbacksAndMessages(null);
            if (previewCtrl != null) {
                previewCtrl.reset();
            }
            previewCtrl = null;

            pendingTime = 0;
            pendingStop = false;
            lastPath = null;
            if (visualFilters != null) {
                visualFilters.clear();
            }
            volume = 1.0f;

            previewCallBack = null;
            // Goes through setTextureCallBack so the texture and mirror flags are cleared as well.
            setTextureCallBack(null, false);
            infoCallBack = null;
            callBack = null;

            if (cameraSource != null) {
                cameraSource.recycle();
                cameraSource = null;
            }
            if (recorderView != null) {
                // Pending messages on the host's own handler are removed before the host is
                // released.
                if (recorderView.getHandler() != null) {
                    recorderView.getHandler().removeCallbacksAndMessages(null);
                }
                recorderView.release();

                recorderView = null;
            }
            this.osdBuilder = null;

            if (parentView != null) {
                parentView.removeAllViews();
                parentView = null;
            }
            this.drawListener = null;

        } catch (Exception e) {
        }
    }

    public boolean removePathEntry(final String keyPath) {
        // The key is a trace code returned by resolvePath, such as 111, not the file path.
        if (TextUtils.isEmpty(keyPath) || !pathMap.containsKey(keyPath)) {
            return false;
        }
        String value = pathMap.get(keyPath);
        pathMap.remove(keyPath);
        // pathHashes is keyed by the path's hash, so the stored path value locates the matching
        // entry there.
        if (value != null && !TextUtils.isEmpty(value)) {
            pathHashes.remove(value.hashCode());
        }

        return true;
    }

    public boolean isDeviceRecording() {
        if (recorderView != null) {
            // Delegates to the host's isFaceDetected; false without a host.
            return recorderView.isFaceDetected();
        }
        return false;
    }

    public void postCameraEvent(final int code, final String msg) {
        // Posted like the other events, with the callback checked again when the runnable runs.
        if (callBack != null && mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onCamera(code, msg);
                    }
                }
            });
        }
    }

    /**
     * 获取录像权限
     */
    @TargetApi(23)
    private void requestPermission(final Context context, final int[] cache, final boolean debug) {
        // Before Android M no runtime check is made and the host is always created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StringBuilder sb = new StringBuilder();
            sb.append("Request permission ");

            // On a refused camera permission no host is created, the app gets onPermissionFailed
            // with -101 and a message naming the permission, and later calls see no host.
            if (MiscUtils.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                sb.append(Manifest.permission.CAMERA);
                if (callBack != null) {
                    callBack.onPermissionFailed(-101, sb.toString());
                }
            } else {
                recorderView = new CameraPreviewHost(context, cache, debug);
            }

        } else {
            recorderView = new CameraPreviewHost(context, cache, debug);
        }
        // Applies the current texture and mirror flags, which reach the new host if one was
        // created.
        setModes(textureEnabled, mirrorEnabled);
    }

    /**
     * 美颜是否开启
     *
     * @return true, 开启 .false 没开启
     */
    public boolean isSessionActive() {
        if (recorderView != null) {
            // Delegates to the host's isBeautyEnabled; false without a host.
            return recorderView.isBeautyEnabled();
        }
        return false;
    }

    /**
     * 发送状态
     *
     * @param arg1 第一个参数
     * @param arg2 第二个参数
     */
    public void sendStatus(int arg1, int arg2) {
        // Handled by mainHandler, so onGetRecordStatus runs on the main thread.
        mainHandler.obtainMessage(MSG_GET_RECORD_STATUS, arg1, arg2).sendToTarget();
    }

    public int encryptVideoPath(final String inPath) {
        // Forwards to the native recorder; the int result is passed through unchanged.
        return Recorder.apiRDVideoEncypt(inPath);
    }

    public boolean setExposure(int value) {
        // The value is stored in the config and then sent to the host's setZoom; with no host the
        // call returns true.
        getSettings().setExposureCompensation(value);
        if (recorderView != null) {
            return recorderView.setZoom(value);
        }
        return true;
    }

    /**
     * 配置混合ui效果
     *
     * @param config 混合特效
     */
    public boolean addBlendEffect(final BlendEffectObject config) {

        // Applied only to an existing host; nothing is stored for a later one.
        if (recorderView != null) {
            return recorderView.applyBlendEffect(config);
        }
        return false;
    }

    /**
     * 设置背景粒子
     *
     * @param particle 背景粒子
     */
    public boolean addParticle(final Particle particle) {

        // Applied only to an existing host; nothing is stored for a later one.
        if (recorderView != null) {
            return recorderView.applyParticle(particle);
        }
        return false;
    }

    /**
     * 设置录制控制类的父层布局
     *
     * @param parent   父层布局
     * @param xCaptureIndex 摄像头方向
     * @param callBack 上层需要回调对应的功能
     */
    public void attachView(ViewGroup parent, boolean xCaptureIndex, IRecorderCallBack callBack) {
        // A null parent is rejected before any state changes.
        if (parent == null) {
            throw new NullPointerException("Invalid parent.");
        }
        // The callback is replaced first, then any previous host is detached and released before
        // the new one is built.
        this.callBack = callBack;
        if (recorderView != null) {
            if (parentView != null) {
                parentView.removeView(recorderView);
            }
            recorderView.release();
            recorderView = null;
        }
        this.parentView = parent;
        // Clears the parent, so views the app placed there are removed too.
        parent.removeAllViews();
        // The parent's current size is passed to the host; before layout Android reports 0 for
        // both.
        requestPermission(parent.getContext().getApplicationContext(),
                new int[]{parentView.getWidth(), parentView.getHeight()}, xCaptureIndex);
        // Null here when camera permission was refused.
        if (recorderView != null) {
            parentView.addView(recorderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // State is set whether or not a host was created; 3 marks an external-source callback, 0 a
        // plain one.
        if (callBack instanceof IRecorderExtSourceCallBack) {
            state = 3;
        } else {
            state = 0;
        }
    }

    /**
     * 设置效果特效
     *
     * @param config 滤镜特效信息
     */
    public boolean addEffect(final EffectInfo config) {
        // Applied only to an existing host; nothing is stored for a later one.
        if (recorderView != null) {
            return recorderView.applyFilterEffect(config);
        }
        return false;
    }

    /**
     * 设置录制音乐
     *
     * @param config 配置音乐
     */
    public boolean addMusic(Music config) {
        // Goes through getPreviewCtrl, so the controller is created on first use.
        return getPreviewCtrl().addPlayer(config);
    }

    public boolean removeMusic(Music config) {
        return getPreviewCtrl().removePlayer(config);
    }

    public boolean clearMusic() {
        return getPreviewCtrl().clearPlayers();
    }

    public boolean queueEvent(final Runnable r) {
        // Hands the runnable to the host's queue and returns true; with no host it returns false
        // and the runnable never runs.
        if (recorderView != null) {
            recorderView.queueEvent(r);
            return true;
        }
        return false;

    }

    /**
     * 通知摄像头相关准备了
     *
     * @param width  宽
     * @param height 高
     */
    public void prepareCamera(int width, String height) {
        // Shares startRecord's path with no texture, so the app gets onPrepared with these two
        // values.
        startRecord(width, height, null);

    }

    public void setInfoCallBack(IRecorderInfoCallBack callBack) {
        this.infoCallBack = callBack;
    }

    /**
     * 设置是否开启音频采样
     *
     * @param enabled true:允许采样，false：不采样
     */
    public void setAudioEnabled(final boolean enabled) {
        // Stores the flag, then binds the preview controller to the host's recorder instance; the
        // flag is read by isMute and re-passed by mixAudio.
        audioEnabled = enabled;
        if (recorderView != null) {
            getPreviewCtrl().setRecorder(recorderView.getRecorderInstance());
        }

    }

    public void notifyInfo(int what, int extra, Object data) {
        // Called on the caller's thread, with no main-thread posting.
        if (infoCallBack != null) {
            infoCallBack.onInfo(what, extra, data);
        }
    }

    /**
     * 设置磨皮相关滤镜
     *
     * @param config 磨皮滤镜信息
     */
    public void setSkinBeauty(VisualFilterConfig.SkinBeauty config) {
        // Delegates to the host; ignored without one and not stored for a later host.
        if (recorderView != null) {
            recorderView.setSkinBeauty(config);
        }
    }

    /**
     * 设置人脸相關utils
     *
     * @param value 人臉美型類
     */
    public void setFaceAdjustment(final VisualFilterConfig.FaceAdjustment value) {
        // Delegates to the host; ignored without one and not stored for a later host.
        if (recorderView != null) {
            recorderView.setFaceAdjustment(value);
        }
    }

    /**
     * 设置脸部扭曲参数
     *
     * @param value 脸部扭曲详细数据
     */
    public void setFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra value) {
        // Delegates to the host; ignored without one and not stored for a later host.
        if (recorderView != null) {
            recorderView.setFaceAdjustmentExtra(value);
        }
    }

    /**
     * 通过上层来控制放大，缩小
     */
    public void setZoomHandler(ICameraZoomHandler handler) {
        // Delegates to the host; ignored without one and not stored for a later host.
        if (recorderView != null) {
            recorderView.setZoomHandler(handler);
        }
    }

    /**
     * 在录像过程中，设置滤镜，高级滤镜（带掩图)
     *
     * @param config 设置信息
     */
    public void setVisualFilter(final VisualFilterConfig config) {
        // Clears the legacy asset path so startRecord no longer re-applies the old path over this
        // config.
        this.lastPath = null;

        if (recorderView != null) {
            recorderView.setFilterConfig(config);
        }
    }

    public void setVisualFilters(List<VisualFilterConfig> config) {
        // The list is stored even without a host so startRecord can apply it later.
        visualFilters = config;
        if (recorderView != null) {
            recorderView.setFilterConfigs(config);
        }
    }

    private boolean initAuth(String prefix, String name, String password) {

        // An empty app key stops here with false and no auth init.
        if (TextUtils.isEmpty(prefix)) {
            return false;
        }
        // When the third value is non-empty and the main auth is already initialized, only the
        // secondary init runs; otherwise a full init with the saved application context.
        if (!TextUtils.isEmpty(password) && AlvaZaAuth.isMainIsInited()) {
            AlvaZaAuth.initOther(password);
        } else {
            AlvaZaAuth.init(appContext, prefix, name, password);
        }
        return true;
    }

    /**
     * 设置录制关联OSD builder
     *
     * @param builder draw builder
     */
    public void setOsdBuilder(OSDBuilder builder) {
        this.osdBuilder = builder;
    }

    /**
     * 设置水印信息
     *
     * @param config 水印信息
     */
    public void setWatermark(final Watermark config) {
        // Stored here and read back via getWatermark; the host is only asked to refresh its
        // preview.
        this.watermark = config;

        if (recorderView != null) {
            recorderView.refreshPreview();
        }
    }

    /**
     * 配置录制信息,请在调用之前就设置
     *
     * @param config 编码格式等信息
     */
    public void applyConfig(final RecorderConfig config) {
        // A null config is ignored.
        if (config != null) {
            getSettings().applyChange(config);
            // Frame rate is capped at 960, so 1200 becomes 960.
            getSettings().setVideoFrameRate(Math.min(960, config.getVideoFrameRate()));
            // Only whether width equals height matters to applyVideoSize.
            applyVideoSize(config.getVideoWidth(), config.getVideoHeight());
            // Hardware encoding is turned off when key-frame time is 0 and the device lacks
            // all-key-frame support; otherwise it needs Jelly Bean MR2 and the config's own
            // request.
            if (settings.getKeyFrameTime() == 0 && !DeviceSupportUtils.checkSupportAllKeyFrame()) {
                settings.setEnableHW(false);
            } else {
                settings.setEnableHW(CoreUtils.hasJELLY_BEAN_MR2() && config.isEnableHW());
            }
        }
    }

    private void applyVideoSize(final int width, final int height) {
        VideoParams videoConfig = getSettings().getVideoConfiguration();
        // Non-square sizes get 1280x720 on KitKat and newer, else 640x480; square sizes get
        // 1280x960. For example 720x1280 on KitKat gives 1280x720.
        if (height != width) {
            if (CoreUtils.hasKitKat()) {
                videoConfig.setOutputSize(1280, 720);
            } else {
                videoConfig.setOutputSize(640, 480);
            }
        } else {
            videoConfig.setOutputSize(1280, 960);
        }
    }

    public void setEncodeCallBack(IRecorderEncodeDataCallBack callBack) {
        // Registering an encoded-data callback forces software encoding.
        getSettings().setEnableHW(false);
        this.encodeCallBack = callBack;
        String pathname = "PATH_FUN_MIXAUDIO";
        String assName = "";
        double volume = 1.0;
        // Then starts recording through mixAudio with a fixed path token, an empty second path and
        // a volume of 1.0.
        mixAudio(pathname, assName, volume);

    }

    /**
     * 混音
     *
     * @param path   视频路径
     * @param ass    配音的路径
     * @param volume 音量大小
     */
    public void mixAudio(String path, String ass, double volume) {
        // Clamped to [0.1, 10]: 0 becomes 0.1 and 20 becomes 10.
        volume = Math.max(0.1, Math.min(10.0, volume));
        // State 0, or state 3 with a host, uses the host; state 2 uses the custom source; other
        // states do nothing.
        if (state == 0 || (state == 3 && recorderView != null)) {
            try {
                if (ass == null) {
                    ass = "";
                }
                // Re-binds the preview controller to the host's recorder before recording starts.
                setAudioEnabled(audioEnabled);
                recorderView.startRecord(path, ass, volume);
            } catch (RecorderException e) {
                // Recorder errors reach the app through postRecordFailed and are also reported;
                // other exceptions are only reported.
                postRecordFailed(e.getErrorCode(), e.getMessage());
                ErrorReporter.report(e);
            } catch (Exception eq) {
                ErrorReporter.report(eq);
            }
        } else {
            if (state == 2) {
                if (cameraSource != null) {
                    try {
                        // In state 2 only recorder exceptions are caught, and the failure is
                        // posted when a callback exists.
                        cameraSource.applyPathFunction(path, ass, volume);
                    } catch (RecorderException e) {

                        if (callBack != null) {// 发送
                            postRecordFailed(e.getErrorCode(), e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * 中心对焦
     */
    public void pausePreview() {
        if (recorderView != null) {
            // Focuses the camera at the centre; autoFocus calls the same host method.
            recorderView.focusCenter();
        }
    }

    /**
     * 对焦
     *
     * @param x        x坐标
     * @param y        y坐标
     * @param callback 回调函数
     * @param faling   对焦失败
     */
    public void focusAt(int x, int y, AutoFocusCallback callback, boolean faling) {
        if (recorderView != null) {
            // The first argument passed to the host is always false.
            recorderView.focusAt(false, x, y, callback, faling);
        }
    }

    /**
     * Needs a host and at least one non-empty path; returns false while a picture is already being
     * taken.
     */
    public boolean captureFrames(boolean xCaptureIndex, String path, String ass, int width, int height, int quality,
                                 Callback callback) {
        boolean result = false;
        if (recorderView != null) {

            if (!TextUtils.isEmpty(path) || !TextUtils.isEmpty(ass)) {
                if (recorderView.isPictureBusy()) {
                    result = false;
                } else {

                    // Quality is clamped to [20, 100]: 10 becomes 20 and 150 becomes 100.
                    result = recorderView.shotPicture(xCaptureIndex, path, ass, width, height,
                            Math.min(100, Math.max(20, quality)), callback);

                }
            } else {
                result = false;
            }

        }
        return result;
    }

    /**
     * 截图
     *
     * @param flip     是否翻转
     * @param callback 回调函数
     */
    public boolean takeScreenShot(final boolean flip, final ShotPictureCallBack callback) {
        boolean result = false;
        // Needs a host and a callback; a busy host fails at once through the callback with -7 and
        // the call returns false.
        if (recorderView != null && callback != null) {
            if (recorderView.isPictureBusy()) {
                callback.onShotFailed(-7, "shooting...");
            } else {
                recorderView.takePictureWithCallback(flip, callback);
                result = true;
            }
        }
        return result;
    }

    private void dispatchScreenShot(final int status, final String message) {
        // Only callbacks that also implement IRecorderCallBackShot receive screenshots.
        if (callBack != null && callBack instanceof IRecorderCallBackShot) {
            IRecorderCallBackShot shot = (IRecorderCallBackShot) callBack;
            shot.onScreenShot(status, message);
        }
    }

    private void dispatchPrepared(final int width, final String height, final SurfaceTexture texture) {
        if (callBack != null) {
            // External-source callbacks also receive the texture; others get width and height
            // only.
            if (callBack instanceof IRecorderExtSourceCallBack) {
                IRecorderExtSourceCallBack sourceCallBack = (IRecorderExtSourceCallBack) callBack;
                sourceCallBack.onPrepared(width, height, texture);
            } else {
                callBack.onPrepared(width, height);
            }
        }
    }

    /**
     * 设置预览层对象
     *
     * @param callback 回调函数
     */
    public void setPreviewCallBack(IRecorderPreivewCallBack callback) {
        this.previewCallBack = callback;

    }

    public void setTextureCallBack(IRecorderTextureCallBack callBack, boolean flip) {
        // Clearing the callback also clears the texture flag, since setModes gets callBack !=
        // null.
        this.textureCallBack = callBack;
        setModes(callBack != null, flip);
    }

    public void setDrawListener(ExtraDrawFrameListener drawListener, boolean flip) {
        // Shares setModes with setTextureCallBack, so whichever is called last sets both flags; a
        // draw listener with a null texture callback still leaves isTextureEnabled false.
        this.drawListener = drawListener;
        setModes(drawListener != null, flip);
    }

    private void setModes(boolean texture, boolean flip) {
        // Flags are kept here so requestPermission can apply them to a host built later.
        textureEnabled = texture;
        mirrorEnabled = flip;
        if (recorderView != null) {
            recorderView.setFlip(texture, flip);
        }
    }

    /**
     * 判断文件是否加密
     *
     * @param filePath 原文件
     */
    public int isEncrypted(String filePath) {
        // Native check; the int result is returned unchanged.
        return Recorder.apiIsRDEncyptVideo(filePath);

    }

    public boolean setZoom(float distance) {
        boolean result = false;
        if (recorderView != null) {
            // Zoom distance goes to the host's camera manager; false without a host.
            result = recorderView.getCameraManager().setZoom(distance);
        }
        return result;
    }

    /**
     * 创建外部录制源
     *
     * @param context  上下文
     * @param view     播放器视图
     * @param callBack 录制回调
     * @return 外部录制源，摄像头源已准备时返回null
     */
    public IRecorderSourceCustom createSourceCustom(Context context, VirtualVideoView view,
                                                    IRecorderCallBack callBack) {
        // The callback is replaced even when the request is refused.
        this.callBack = callBack;
        // States 0 and 3 mean a camera host is attached: the app gets onPrepared with -202 and a
        // message, and no source is returned.
        if (state != -1 && state != 2) {
            prepareCamera(-202, "Camera source prepared.");
            return null;
        }
        state = 2;
        // An earlier custom source is recycled before the new one replaces it.
        if (cameraSource != null) {
            cameraSource.recycle();
        }
        cameraSource = new CustomSourceRecorder(view);
        return cameraSource;
    }

    public boolean prepareSourceCustom(VirtualVideoView view, IRecorderCallBack callBack) {
        // True only for a non-null view that received a new source.
        return view != null && createSourceCustom(view.getContext(), view, callBack) != null;
    }

    /**
     * 设置滤镜效果
     *
     * @param index 滤镜效果
     * @return 是否成功 true：成功 false：失败
     */
    public boolean setFilterIndex(int index) {
        boolean result = false;
        // The index is stored before applying; true only when a host or a state-2 custom source
        // re-applied its config.
        this.effectIndex = index;
        if (recorderView != null) {
            recorderView.applyCameraConfig();
            result = true;
        } else {
            if (state == 2) {
                if (cameraSource != null) {
                    cameraSource.applyEncodeConfig();
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 设置音乐类型
     *
     * @param type 支持的音乐类型
     */
    public void setMusicFilterType(MusicFilterType type) {
        // Stored, then applied to whichever target exists, as setFilterIndex does, but without a
        // result.
        musicFilterType = type;
        if (recorderView != null) {
            recorderView.applyCameraConfig();
        } else {
            if (state == 2) {
                if (cameraSource != null) {
                    cameraSource.applyEncodeConfig();
                }
            }
        }
    }

    /**
     * Maps a file or asset path to a short trace code, reusing the code already given to the same
     * path; returns null for an empty path, a missing or unreadable file, or a stream that reports
     * no available bytes.
     */
    public String resolvePath(Context context, final String path) {

        String result = null;

        InputStream input = null;
        try {
            if (TextUtils.isEmpty(path)) {
                return result;
            }

            // A path resolved before returns its existing code without opening anything.
            if (pathHashes.get(path.hashCode()) != null && !TextUtils.isEmpty(pathHashes.get(path.hashCode()))) {
                return pathHashes.get(path.hashCode());

            }
            if (path.startsWith("asset://") && context != null) {
                String name = null;
                if (path.startsWith("asset:///")) {
                    name = path.replace("asset:///", "");
                } else {
                    name = path.replace("asset://", "");
                }
                input = context.getAssets().open(name);

            } else {
                input = new FileInputStream(path);
            }

            if (input.available() > 0) {
                // The trace code starts at the map size plus 111 and skips codes already in use, so
                // the first resolved path gets "111" and the second "112". The code is the key in
                // pathMap, and it is also the value stored under the path's hash in pathHashes.
                int code = pathMap.size() + 111;
                while (pathMap.containsKey(String.valueOf(code))) {
                    code++;
                }
                String traceCode = String.valueOf(code);

                pathMap.put(traceCode, path);
                pathHashes.put(path.hashCode(), traceCode);
                return traceCode;
            } else {
                return result;
            }

        } catch (FileNotFoundException e) {
            return result;
        } catch (IOException e) {
            return result;
        } finally {
            // The stream is closed on every exit, and close failures are ignored.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public List<String> getPathList() {
        // Always returns null.
        return null;
    }

    public RecorderBelveZaCtrl addFragment(BelveZaInfo aeInfo, RecorderBelveZaCtrl.Parameters params) {
        if (recorderView != null) {
            return recorderView.addBelveZa(aeInfo, params);
        }
        return null;
    }

    public boolean removeFragment(BelveZaInfo aeInfo) {
        if (recorderView != null) {
            return recorderView.removeBelveZa(aeInfo);
        }
        return false;
    }

    /**
     * 打开或关闭镜像模式
     *
     * @param enabled true:打开镜像模式，false：关闭镜像模式
     */
    public boolean setMirror(final boolean enabled) {
        boolean result = false;
        // Needs both a host and its recorder instance; the stored mirror flag changes only when
        // the call reached the recorder.
        if (recorderView != null && recorderView.getRecorderInstance() != null) {
            recorderView.getRecorderInstance().setMirrorEnabled(enabled);
            mirrorEnabled = enabled;
            result = true;
        }
        return result;
    }

    /**
     * 添加媒体对象
     *
     * @param objct 媒体对象
     */
    public RecorderMediaObjectCtrl addMediaObject(final MediaObject objct, boolean createNew) {
        // Null when no host exists; otherwise whatever control object the host returns.
        RecorderMediaObjectCtrl mediaCtrl = null;
        if (recorderView != null) {
            mediaCtrl = recorderView.addMediaObject(objct, createNew);
        }

        return mediaCtrl;
    }

    public boolean removeMediaObject(final MediaObject objct) {

        // Delegates to the host's applyMediaObject; false without a host.
        if (recorderView != null) {
            return recorderView.applyMediaObject(objct);
        }
        return false;
    }

    public RecorderBlendEffectCtrl getBlendEffectCtrl(final BlendEffectObject object) {

        if (recorderView != null) {
            return recorderView.addBlendEffect(object);
        }
        return null;
    }

    public RecorderParticleEffectCtrl getParticleCtrl(final Particle object) {

        if (recorderView != null) {
            return recorderView.addParticle(object);
        }
        return null;
    }

    /**
     * 添加滤镜特效控制类对象
     *
     * @param object 滤镜特效
     * @return 滤镜特效对应的Ctrl
     */
    public RecorderFilterEffectCtrl getFilterEffectCtrl(final EffectInfo object) {

        // Always asks the host with 0 as the second argument.
        if (recorderView != null) {
            return recorderView.addFilterEffect(object, 0);
        }
        return null;
    }

    public boolean setMusic(Music config) {
        // Same call as addMusic.
        return getPreviewCtrl().addPlayer(config);
    }


    // Camera and recording state the camera engine keeps; the preview host applies what it can.
    private float filterValue = 1f;
    /**
     * White balance mode for the camera manager; the stored value is kept even when no manager
     * exists.
     */
    private int whiteBalance = 1;
    private int flashMode;
    private boolean autoExposureLock;
    private boolean autoWhiteBalanceLock;
    /**
     * Written by setOrientation only while orientationEnabled is true.
     */
    private int orientation;
    private boolean orientationEnabled = true;
    private float recordTime;
    /**
     * Set by setMicFactor; starts at 100.
     */
    private int micFactor = 100;
    private int audioNsLevel;
    private String colorEffect;
    /**
     * Registered colour-effect paths, each mapped to itself, in registration order.
     */
    private final LinkedHashMap<String, String> colorEffects = new LinkedHashMap<>();
    public long shotPts;

    public void autoFocus() {
        if (recorderView != null) {
            recorderView.focusCenter();
        }
    }

    public boolean clearAEFragments(boolean keepPreview) {
        return recorderView != null && recorderView.clearAEFragments(keepPreview);
    }

    public boolean clearBlendEffects() {
        // Each clear or remove helper reaches one layer of the host's preview util and returns
        // false without a host.
        return recorderView != null && recorderView.getPreviewUtil().getFilterEffects().clearAllBlendEffects();
    }

    public boolean clearFilterEffects() {
        return recorderView != null && recorderView.getPreviewUtil().getTimeLayer().clearAllFilterEffects();
    }

    public boolean clearMediaObjects() {
        return recorderView != null && recorderView.getPreviewUtil().getWatermarkLayer().clearAllObjects();
    }

    public boolean clearParticleEffects() {
        return recorderView != null && recorderView.getPreviewUtil().getTextLayer().clearAllEffects();
    }

    public boolean removeBlendEffect(BlendEffectObject object) {
        return recorderView != null && recorderView.getPreviewUtil().getFilterEffects().removeObject(object);
    }

    public boolean removeFilterEffect(EffectInfo info) {
        return recorderView != null && recorderView.getPreviewUtil().getTimeLayer().removeEffect(info);
    }

    public boolean removeParticle(Particle particle) {
        return recorderView != null && recorderView.getPreviewUtil().getTextLayer().removeParticle(particle);
    }

    public boolean isRecording() {
        return recorderView != null && recorderView.isRecording();
    }

    public boolean isPausing() {
        return recorderView != null && recorderView.isPaused();
    }

    /**
     * The recorder's result code; -1 when nothing records.
     */
    public int pauseRecord() {
        if (recorderView == null || !recorderView.isRecording()) {
            return -1;
        }
        return recorderView.getRecorderInstance().pauseRecord();
    }

    public int continueRecord() {
        // Same guard as pauseRecord: -1 unless the host is recording.
        if (recorderView == null || !recorderView.isRecording()) {
            return -1;
        }
        return recorderView.getRecorderInstance().continueRecord();
    }

    public void releaseEncoder() {
        // Releases only the recorder instance; the host itself stays.
        if (recorderView != null && recorderView.getRecorderInstance() != null) {
            recorderView.getRecorderInstance().release();
        }
    }

    public void resetPrepared() {
        // Only the state goes back to -1; host and source are kept.
        state = -1;
    }

    public boolean isFaceFront() {
        return recorderView != null && recorderView.isFaceFront();
    }

    public boolean isMute() {
        // The inverse of the audio flag from setAudioEnabled.
        return !audioEnabled;
    }

    public boolean switchCamera() {
        return recorderView != null && recorderView.switchCamera();
    }

    public int getCameraOrientation() {
        // 0 without a host, whereas getCameraState gives -1.
        return recorderView != null ? recorderView.getSensorOrientation() : 0;
    }

    public boolean isSupportBeautify() {
        // Always true.
        return true;
    }

    public void setFilterValue(float value) {
        // Stored first, then sent to the host as filter strength; setVolume uses the same host
        // call.
        filterValue = value;
        if (recorderView != null) {
            recorderView.setFilterStrength(value);
        }
    }

    public float getFilterValue() {
        return filterValue;
    }

    public void setWhiteBalance(int whiteBalance) {
        this.whiteBalance = whiteBalance;
        if (recorderView != null && recorderView.getCameraManager() != null) {
            recorderView.getCameraManager().setAwbMode(whiteBalance);
        }
    }

    public int getWhiteBalance() {
        return whiteBalance;
    }

    public int[] getSupportedWhiteBalance() {
        // Fixed list 1 to 8, not queried from the camera.
        return new int[]{1, 2, 3, 4, 5, 6, 7, 8};
    }

    public boolean setFlashMode(int flashMode) {
        this.flashMode = flashMode;
        // The mode is stored even when no camera manager applies it.
        return recorderView != null && recorderView.getCameraManager() != null
                && recorderView.getCameraManager().setFlashMode(flashMode);
    }

    public int getFlashMode() {
        return flashMode;
    }

    public int[] getSupportedFlashModes() {
        // Modes 0 to 3 when the host supports flash, only 0 otherwise.
        return isFlashSupported() ? new int[]{0, 1, 2, 3} : new int[]{0};
    }

    public boolean setAutoExposureLock(boolean lock) {
        autoExposureLock = lock;
        return recorderView != null && recorderView.getCameraManager() != null
                && recorderView.getCameraManager().setAeLock(lock);
    }

    public boolean getAutoExposureLock() {
        return autoExposureLock;
    }

    public boolean isAutoExposureLockSupported() {
        // Only checks that a host with a camera manager exists.
        return recorderView != null && recorderView.getCameraManager() != null;
    }

    public boolean setAutoWhiteBalanceLock(boolean lock) {
        autoWhiteBalanceLock = lock;
        return recorderView != null && recorderView.getCameraManager() != null
                && recorderView.getCameraManager().setAwbLock(lock);
    }

    public boolean getAutoWhiteBalanceLock() {
        return autoWhiteBalanceLock;
    }

    public void setOrientation(int orientation) {
        // Values are dropped while enableOrientation(false) is in effect.
        if (orientationEnabled) {
            this.orientation = orientation;
        }
    }

    public void enableOrientation(boolean enabled) {
        orientationEnabled = enabled;
    }

    public void setDebugable(boolean debugable) {
        setDebugEnabled(debugable);
    }

    public void setRecordTime(float seconds) {
        recordTime = seconds;
    }

    public boolean setMicFactor(int factor) {
        // Stores the factor and always returns true.
        micFactor = factor;
        return true;
    }

    public boolean setAudioNsLevel(int level) {
        // Stores the level and always returns true.
        audioNsLevel = level;
        return true;
    }

    /**
     * Registers a colour-effect file under its path; null when the file does not exist.
     */
    public String registerColorEffect(Context context, String path) {
        // Only paths naming an existing file are registered.
        if (path == null || !new java.io.File(path).exists()) {
            return null;
        }
        // Re-registering a path keeps its first position in the insertion-ordered map.
        colorEffects.put(path, path);
        return path;
    }

    public boolean unregisterColorEffect(String path) {
        // True only when the path had been registered.
        return colorEffects.remove(path) != null;
    }

    public boolean unregisterAllColorEffects() {
        // Returns whether anything was registered before clearing.
        boolean had = !colorEffects.isEmpty();
        colorEffects.clear();
        return had;
    }

    public List<String> getSupportedColorEffects() {
        // A new list each call, in registration order, so changing it does not affect the
        // registry.
        return new java.util.ArrayList<>(colorEffects.keySet());
    }

    public void setColorEffect(String path) {
        // Stored, then applied through the same asset-filter call as setFilterPath, without
        // touching lastPath.
        colorEffect = path;
        if (recorderView != null) {
            recorderView.setFilterFromAsset(path);
        }
    }

    public boolean setVirtualVideoAndPrepare(VirtualVideoView view, IRecorderCallBack callBack) {
        // Alias for prepareSourceCustom.
        return prepareSourceCustom(view, callBack);
    }
}
