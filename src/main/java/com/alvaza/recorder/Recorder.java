/*
 * Java side of a native recording engine. Construction registers a weak reference with the native
 * layer and starts a dedicated handler thread. Start, stop and frame-encode requests are posted as
 * messages to that thread and run through handleMessage. The native layer reports errors, progress
 * and encoded data back through postEventFromNative. The recording flag is atomic, while the
 * start, stop and stopping flags are guarded by the object's monitor. Callers configure through
 * prepareFeatures before beginRecord, and call release last.
 */
package com.alvaza.recorder;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.models.MusicFilterType;
import com.alvaza.recorder.api.IRecorderEncodeDataCallBack;
import com.alvaza.utils.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 录制相关工具类,不提供接口.
 *
 */
class Recorder implements Handler.Callback {
    /**
     * Read from any thread without locking; only startRecording and stopRecordInternal write it,
     * both on the worker thread.
     */
    private final AtomicBoolean recording = new AtomicBoolean();
    private Handler handler;
    private HandlerThread workThread;
    private RecorderErrorCallback errorCallback;
    /**
     * Written from native status events and reset to 0 by beginRecord; read unlocked as the
     * recording progress.
     */
    private int frameCount;
    /**
     * When skipStart is set, a start message never calls the native start and queues a stop
     * instead.
     */
    private boolean skipStart, paused;
    private IRecorderEncodeDataCallBack encodeDataCallback;
    /**
     * Taken from bit 0 of the encode callback's flag; it decides whether encoded data arrives as a
     * native handle (Long) or as a ByteBuffer.
     */
    private boolean encodeDataAsNative;
    /**
     * Set from requestStop until the stop finishes; while set, pushFrames drops frames and further
     * stop requests are refused.
     */
    private boolean stopPending;
    /**
     * Guards against a second stopRecordInternal while the first is running the native stop
     * outside the lock.
     */
    private boolean stopping;
    /**
     * True from beginRecord until the worker has handled the start message.
     */
    private boolean startPending;
    private boolean mirrorEnabled;

    private boolean mixAudioEnabled;
    /**
     * Only read here: release calls native_release only when it is non-zero.
     */
    private long m_lNativeContext;

    /**
     * The native setup gets a weak reference, so native callbacks do not keep the recorder alive.
     * The thread name carries the hash and id to tell instances apart.
     */
    public Recorder(int id) {
        native_setup(new WeakReference<>(this), RecorderManager.getInstance().isDebugEnabled(), id);
        workThread = new HandlerThread("RecorderThread-" + hashCode() + "(" + id + ")");
        workThread.start();
        // Bound to the worker looper with this object as the callback, so every message runs
        // handleMessage on the recorder thread.
        handler = new Handler(workThread.getLooper(), this);
    }

    /**
     * Event codes: 1 is an error, 2 is status (frame count, extra value) and 3 is encoded data.
     * Events for a recorder that has already been collected are dropped, and every path returns
     * null.
     */
    private static Object postEventFromNative(Object wp, int what, int arg1, int arg2, Object obj) {
        Recorder p = ((WeakReference<Recorder>) wp).get();
        if (p == null) {
            return null;
        }
        if (what == 1) {
            p.handleError(arg1);
        } else if (what == 2) {
            p.frameCount = arg1;
            RecorderManager.getInstance().sendStatus(arg1, arg2);
        } else if (what == 3) {
            if (p.encodeDataCallback != null) {
                p.dispatchEncodedData(arg1, arg2, obj);
            }
        }
        return null;
    }

    public void setCustomFilters(byte[][] filters) {
        // Filters go to the native side under feature code 14.
        native_applyFeature(14, 0, 0, filters);
    }

    /**
     * Queued encode messages are removed and the handler reference is cleared, so later
     * requestStop, pushFrames and pauseRecord calls post nothing.
     */
    public void release() {
        if (workThread != null) {
            handler.removeMessages(MSG_ENCODE_FRAMES);
            handler = null;
        }
        if (workThread != null) {
            if (CoreUtils.hasJELLY_BEAN_MR2()) {
                // quitSafely needs API 18; it lets messages that are already due finish, while
                // quit drops them.
                workThread.quitSafely();
            } else {
                workThread.quit();
            }
            // Joining from the worker thread itself would wait forever, so the join is skipped in
            // that case; an interrupt is restored rather than swallowed.
            if (Thread.currentThread() != workThread) {
                try {
                    workThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            workThread = null;
        }
        if (m_lNativeContext != 0) {
            native_release();
        }
    }

    public synchronized void setMirrorEnabled(boolean mirror) {
        mirrorEnabled = mirror;
    }

    public void setBitrate(int quality) {
        // startRecording feeds this the manager's beauty level; it goes out as feature 10.
        native_applyFeature(10, quality, 0, null);
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * 设置当前录制模式
     *
     * @param mode 录制模式
     */
    public void setRecordMode(int mode) {
        native_applyFeature(13, mode, 0, null);
    }

    @Override
    public void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    /**
     * These four values are only stored and returned here; nothing in the recording path reads
     * them.
     */
    private String outputPath;
    private String extraOutputPath;
    private double timeScale = 1.0;
    private int orientation;

    /**
     * The file the next recording writes, the second file of a dual recording (may be empty) and
     * the recording's time scale.
     */
    public synchronized void prepare(String path, String extraPath, double speed) {
        outputPath = path;
        extraOutputPath = extraPath;
        timeScale = speed;
    }

    public synchronized String getOutputPath() {
        return outputPath;
    }

    public synchronized String getExtraOutputPath() {
        return extraOutputPath;
    }

    public synchronized double getTimeScale() {
        return timeScale;
    }

    public synchronized void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public synchronized int getOrientation() {
        return orientation;
    }

    public synchronized boolean isStartPending() {
        return startPending;
    }

    private static final int MSG_START_RECORD = 1;
    private static final int MSG_STOP_RECORD = 2;
    private static final int MSG_ENCODE_FRAMES = 3;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_STOP_RECORD:
                stopRecordInternal(msg.arg1 == 1);
                break;
            case MSG_START_RECORD:
                startRecording();
                break;
            case MSG_ENCODE_FRAMES:
                native_encodeFrames();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * 获取当前是否是正在录制中
     *
     * @return true 正在录制;false 未在录制
     */
    public boolean isRecording() {
        return recording.get();
    }

    /**
     * 暂停录制
     *
     * @return 返回 < 0 暂停异常
     * @see #continueRecord()
     */
    public int pauseRecord() {
        // Only while recording: queued encode messages are dropped so nothing is encoded after the
        // pause. The native result is returned, and -1 means the recorder was not recording.
        if (isRecording()) {
            if (handler != null) handler.removeMessages(MSG_ENCODE_FRAMES);
            paused = true;
            return native_pauseRecord();
        }
        return -1;
    }

    /**
     * 开始录制
     *
     * @throws RecorderException 开始录制失败
     */
    public void beginRecord() throws RecorderException {
        // Throws code -4 when already recording. Removing the queued start before posting means
        // repeated calls made before the worker runs still produce one start.
        if (isRecording()) {
            throw new RecorderException(-4, "Recording...");
        }
        synchronized (this) {
            startPending = true;
            handler.removeMessages(MSG_START_RECORD);
            handler.obtainMessage(MSG_START_RECORD).sendToTarget();
        }
        frameCount = 0;
    }

    public void reset() {
        // Feature 11 is a multiplexed code; sub-operation 3 is sent here.
        native_applyFeature(11, 3, 0, null);
    }

    private void setRecording(boolean recording) {
        this.recording.set(recording);
    }

    public void setErrorCallback(RecorderErrorCallback callback) {
        errorCallback = callback;
    }

    /**
     * Runs on the recorder thread. Music filter, bitrate and filter index are pushed from the
     * manager before the native start so that the recording begins with them. A result <= 0 is a
     * failure: it is mapped through NativeErrorInfo, logged and given to errorCallback. Any
     * positive result becomes 1 and sets the recording flag.
     */
    private void startRecording() {
        int res = 0;
        String info = "";
        if (!skipStart) {
            MusicFilterType mt = RecorderManager.getInstance().getMusicFilterType();
            if (mt != null) {
                setMusicFilter(mt.ordinal());
            }
            setBitrate(RecorderManager.getInstance().getBeautyLevel());
            final int filterId = RecorderManager.getInstance().getFilterIndex();
            // An index of 0 or less leaves the current filter untouched.
            if (filterId > 0) {
                setFilterIndex(filterId);
            }
            res = native_startRecord();
        }
        // Example: a native result of 0 takes the failure path, while a result of 7 is reported as
        // 1.
        if (!skipStart && res <= 0) {
            NativeErrorInfo ne = NativeErrorInfo.fromErrorCode(res);
            if (ne != null) {
                info = ne.errorInfo;
                res = ne.appResult;
                ErrorReporter.log("onStartRecord:" + res + "," + info);
                Log.e("RecorderCore(R)", "onStartRecord:" + res + "," + info);
            } else {
                ErrorReporter.log("onStartRecord:" + res);
            }
            if (errorCallback != null) {
                errorCallback.onError(res, info);
            }
        } else if (!skipStart) {
            res = 1;
            setRecording(true);
        }

        // Cleared on both success and failure, so isStartPending turns false once the attempt is
        // over.
        synchronized (this) {
            startPending = false;
        }
        // With skipStart the recording flag was never set, so the queued stop only clears
        // stopPending and no begin event is posted.
        if (skipStart) {
            requestStop(false);
        } else {
            RecorderManager.getInstance().postRecordBegin(res, info);
        }
    }

    public void setFilterIndex(int mCurrentFilterIndex) {
        native_applyFeature(7, mCurrentFilterIndex, 0, null);
    }

    private VideoRecorderConfig getConfig() {
        // Settings are fetched from the manager on each call, never cached.
        return RecorderManager.getInstance().getSettings();
    }

    /**
     * 设置音频等状态,在开启录制前.一次性设定
     *
     */
    public void prepareFeatures(SurfaceRenderer renderer) {
        // Ignored while recording. Otherwise it sends the video config with the front-mirror flag
        // (feature 1), the audio config (2), the hardware flag (3) and the renderer (9).
        if (!isRecording()) {
            native_applyFeature(1, getConfig().isEnableFrontMirror() ? 1 : 0,
                    0, getConfig().getVideoConfiguration().getValues());
            native_applyFeature(2, 0, 0, getConfig().getAudioConfig().getValues());
            native_applyFeature(3, getConfig().isEnableHW() ? 1 : 0, 0, null);
            native_applyFeature(9, 0, 0, renderer);
        }
    }

    /**
     * 继续录制
     *
     * @return 返回 < 0 继续录制异常
     * @see #pauseRecord()
     */
    public int continueRecord() {
        // Only while paused; it returns -1 otherwise. Encode messages resume with the next
        // pushFrames whose native result is at least 1.
        if (isPaused()) {
            paused = false;
            return native_continueRecord();
        }
        return -1;
    }

    public boolean initializeTransmit(EGLContext context) {
        // Returns false on platforms below API 18 without calling native; otherwise true when the
        // native result is at least 0.
        return CoreUtils.hasJELLY_BEAN_MR2() && native_initializeTransmit(context.getNativeHandle()) >= 0;
    }

    private native int native_initializeTransmit(long context);

    public native int uninitializeTransmit();

    public void setMixAudioEnabled(boolean flag) {
        // Cached for isMixAudioEnabled and sent as feature 5.
        mixAudioEnabled = flag;
        native_applyFeature(5, flag ? 1 : 0, 0, null);
    }

    /**
     * The native code is mapped to an app result and text when known. Listeners then see a stop
     * with end reporting, then errorCallback, then postRecordFailed.
     */
    private void handleError(int res) {
        NativeErrorInfo ne = NativeErrorInfo.fromErrorCode(res);
        String info = "";
        if (ne != null) {
            info = ne.errorInfo;
            res = ne.appResult;
        }
        ErrorReporter.log("Recorder got error:" + res + ",info:" + info);

        // Example: an unmapped raw code of 0 is reported as -1, so failures never carry 0.
        if (res == 0) res = -1;
        stopRecordInternal(true);
        if (errorCallback != null) errorCallback.onError(res, info);
        RecorderManager.getInstance().postRecordFailed(res, info);
    }

    public interface RecorderErrorCallback {
        void onError(int errorCode, String msg);
    }

    /**
     * A null callback only clears the field and tells the native side nothing. Example: flag 3
     * gives 3 & 1 = 1, so data comes as native handles; flag 2 delivers ByteBuffers.
     */
    public void setEncodeDataCallback(IRecorderEncodeDataCallBack callback) {
        encodeDataCallback = callback;
        if (callback != null) {
            encodeDataAsNative = (callback.flag() & 1) == 1;
            native_applyFeature(12, encodeDataCallback.flag(), 0, null);
            setMixAudio("PATH_FUN_MIXAUDIO", "", 1.0);
        }
    }

    public void setMixAudio(String id, String path, double v) {
        // Volume is scaled by 10000 and truncated, so 1.0 becomes 10000 and 0.5 becomes 5000. The
        // id and path go together as the payload.
        native_applyFeature(8, (int) (v * 10000.0), 0, new Object[]{id, path});
    }

    /**
     * If not recording, only stopPending is cleared. Queued encode messages are dropped before the
     * native stop. With waitingError, a result <= 0 is mapped or forced to -1 before
     * postRecordEnd, while a positive result is passed on unchanged. The stopping flag is cleared
     * last, after the recording flag.
     */
    private void stopRecordInternal(boolean waitingError) {
        synchronized (this) {
            if (!recording.get()) {
                stopPending = false;
                return;
            }
            if (stopping) return;
            stopping = true;
        }
        String info = "";
        if (handler != null) handler.removeMessages(MSG_ENCODE_FRAMES);
        int res = native_stopRecord();
        if (waitingError) {
            if (res <= 0) {
                NativeErrorInfo ne = NativeErrorInfo.fromErrorCode(res);
                if (ne != null) {
                    info = ne.errorInfo;
                    res = ne.appResult;
                } else {
                    res = -1;
                }
            }

            RecorderManager.getInstance().postRecordEnd(res, info);
        }
        synchronized (this) {
            startPending = false;
            stopPending = false;
        }
        setRecording(false);
        synchronized (this) {
            stopping = false;
        }
    }

    /**
     * Returns false while a stop is already pending. Otherwise any queued stop message is
     * replaced, so only the newest waitError choice runs.
     */
    public synchronized boolean requestStop(boolean waitError) {
        if (stopPending) return false;
        stopPending = true;
        if (handler != null) {
            handler.removeMessages(MSG_STOP_RECORD);
            handler.obtainMessage(MSG_STOP_RECORD, waitError ? 1 : 0, 0).sendToTarget();
        }
        return true;
    }

    /**
     * Frames are dropped while a stop is pending, when not recording, or while paused. A native
     * result of at least 1 posts an encode message, so encoding runs on the recorder thread and
     * not on the caller's.
     */
    public void pushFrames(M[] frames, long timestampNanos) {
        if (stopPending) return;
        if (recording.get() && !paused) {
            int res = native_setRecordFrames(frames, timestampNanos);
            if (res >= 1 && handler != null) {
                handler.obtainMessage(MSG_ENCODE_FRAMES).sendToTarget();
            }
        }
    }

    public int audioMixEncodeAndTransmit(byte[] buffer) {
        // Uses track 0, which the other overloads reject with -1 before reaching native.
        return native_audioMixEncodeAndTransmit(0, buffer, 1.0f, 0, 0);
    }

    public int audioMixEncodeAndTransmit(int trackNo, byte[] buffer, float volume, int effectVolume, int pos) {
        return trackNo > 0 ? native_audioMixEncodeAndTransmit(trackNo, buffer, volume, effectVolume, pos) : -1;
    }

    public int audioMixEncodeAndTransmit(int trackNo, ByteBuffer buffer, float volume, int effectVolume, int pos) {
        return trackNo > 0 ? native_audioMixEncodeAndTransmit(trackNo, buffer, volume, effectVolume, pos) : -1;
    }

    public native int audioEncodeAndTransmit(short buffer[], int loadSize);

    public void setFeatureArray(int feature, int value) {
        // Feature 11, sub-operation 0, with a [feature, value] pair as the payload.
        native_applyFeature(11, 0, 0, new int[]{feature, value});
    }

    /**
     * 得到当前引擎是否处于可录制状态
     */
    public boolean queryRecordState() {
        // True only when native returns a Long equal to 1; null or any other type gives false.
        final Object object = native_applyFeature(11, 1, 0, null);
        return object instanceof Long && ((Long) object) == 1l;
    }

    public void setMusicFilter(int index) {
        native_applyFeature(6, index, 0, null);
    }

    public void setVolume(int volume) {
        native_applyFeature(4, volume, 0, null);
    }

    public boolean isMixAudioEnabled() {
        return mixAudioEnabled;
    }

    public synchronized void setSkipStart(boolean skipStart) {
        this.skipStart = skipStart;
    }

    public void setPreviewMode(int mode) {
        // Feature 11, sub-operation 2, with the mode in the second int.
        native_applyFeature(11, 2, mode, null);
    }

    public synchronized void setStartPending(boolean startPending) {
        this.startPending = startPending;
    }

    /**
     * The container holds [0] the timestamp as a Long, [1] a Long handle or a ByteBuffer depending
     * on encodeDataAsNative, and [2] the audio size as a Long. Video uses the configured width as
     * the stride and width*height*4 as the size; for 720x1280 that is 3686400. A zero handle or
     * empty buffer is skipped, and a RuntimeException such as a bad cast is swallowed so the
     * native caller never sees it.
     */
    private void dispatchEncodedData(int what, int arg1, Object obj) {
        try {
            if (what == 1) {// video
                Object[] container = (Object[]) obj;

                if (encodeDataAsNative) {
                    long handle = (Long) container[1];
                    if (handle != 0) {
                        encodeDataCallback.onGetVideoEncodeData(handle, getConfig().getVideoWidth(), getConfig().getVideoHeight(),
                                getConfig().getVideoWidth(), getConfig().getVideoWidth() *
                                        getConfig().getVideoHeight() * 4, ((Long) container[0]).longValue());
                    }
                } else {
                    ByteBuffer v = (ByteBuffer) container[1];
                    if (v != null && v.remaining() > 0) {
                        encodeDataCallback.onGetVideoEncodeData(v, getConfig().getVideoWidth(),
                                getConfig().getVideoHeight(), getConfig().getVideoWidth(), getConfig().getVideoWidth() *
                                        getConfig().getVideoHeight() * 4, ((Long) container[0]).longValue());

                    }
                }
            } else if (what == 2) {// audio
                Object[] container = (Object[]) obj;
                long timeStampUs = (Long) container[0];
                int size = (int) ((Long) container[2]).longValue();
                if (encodeDataAsNative) {
                    long handle = (Long) container[1];
                    if (handle != 0) {
                        encodeDataCallback.onGetAudioEncodeData(handle, size, getConfig().getAudioConfig().getSampleRate(),
                                getConfig().getAudioConfig().getChannels(), timeStampUs);
                    }
                } else {
                    ByteBuffer a = (ByteBuffer) container[1];
                    if (a != null && a.remaining() > 0) {
                        encodeDataCallback.onGetAudioEncodeData(a, size, getConfig().getAudioConfig().getSampleRate(),
                                getConfig().getAudioConfig().getChannels(), timeStampUs);
                    }
                }
            }
        } catch (RuntimeException e) {
        }
    }

    /**
     * Single native entry point: an integer feature code, two ints and an object payload whose
     * meaning depends on the code.
     */
    private native Object native_applyFeature(int feature, int v1, int v2, Object v3);

    public static native void native_init();

    public static native int apiRDVideoEncypt(String path);

    public static native int apiIsRDEncyptVideo(String path);

    private native int native_audioMixEncodeAndTransmit(int trackNo, ByteBuffer buffer, float volume, int effetVolume, int pos_msec);

    private native int native_audioMixEncodeAndTransmit(int trackNo, byte[] buffer, float volume, int effetVolume, int pos_msec);

    private native int native_setRecordFrames(Object[] frames, long timestampNanos);

    private native void native_encodeFrames();

    private native int native_startRecord();

    private native int native_pauseRecord();

    private native int native_continueRecord();

    private native int native_stopRecord();

    private native void native_release();

    private native void native_setup(Object recorder_weak, boolean debug, int id);

}
