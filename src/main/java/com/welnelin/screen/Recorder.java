/*
 * Drives a native screen recorder for one channel, which either writes a local file (type 2) or
 * pushes a live stream (type 1). Callers configure it through setters that forward to native
 * initialize. They then call prepare to set the output path, bitrate and split callback, and
 * finally startRecord, which queues a start message to a private HandlerThread. That worker thread
 * runs the native start, frame encoding, stop and tick handling in message order, and reports to a
 * RecorderListener and to callbackHandler. The recording, preparing and stopping flags are shared
 * between caller threads and the worker, and are read and written under the instance lock.
 */
package com.welnelin.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Keep;

import com.welnelin.api.MusicFilterType;
import com.welnelin.utils.AudioConfiguration;
import com.welnelin.utils.CallBack;
import com.welnelin.utils.RecorderStateException;
import com.welnelin.utils.SmartUriUtils;
import com.welnelin.utils.VideoConfiguration;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;

import java.util.Objects;

import java.io.FileNotFoundException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

class Recorder implements Handler.Callback {
    /**
     * Maps native error numbers, which findError matches against the low 16 bits, to the result
     * codes and user-facing messages reported to listeners; for example errorNo 2 yields appResult
     * -8.
     */
    public static final RecorderError[] ERRORS = {
            new RecorderError(2, -8, "录制失败！"),
            new RecorderError(3, -10, "推送直播数据失败！"),
            new RecorderError(4, -11, "打开视频编码器失败！"),
            new RecorderError(5, -12, "打开音频编码器失败！"),
            new RecorderError(6, -13, "打开视频解码器失败！"),
            new RecorderError(7, -14, "打开音频编码器失败！"),
            new RecorderError(8, -15, "视频编码失败！"),
            new RecorderError(9, -16, "音频编码失败！"),
            new RecorderError(10, -17, "视频解码失败！"),
            new RecorderError(11, -18, "音频编码失败！"),

            new RecorderError(14, -19, "无效参数！"),
    };

    /**
     * Wraps the frame transform matrix so it can travel as a Message object; the array reference
     * is stored rather than copied, so the caller's array must stay unchanged until the worker
     * encodes that frame.
     */
    public static class TransformHolder {
        public float[] values;

        public TransformHolder(float[] values) {
            this.values = values;
        }
    }

    private final static String TAG = "Recorder";
    public int channelId = 0;
    public int recordType = 2;
    public int colorSpace = 17;
    public int textureId;
    public boolean recording;
    public boolean paused = false;
    public boolean stopping;
    /**
     * Passed to the native start as the bitrate argument; prepare overwrites this default.
     */
    public int bitrate = 3500;

    /**
     * Set by prepare and must be non-null before startRecord, which calls startsWith on it.
     */
    public String outputPath = null;

    public int frameRate = 0;
    public RecorderListener listener;
    /**
     * Joins the fields of the start configuration string built in startRecord.
     */
    public final String separator = "*";
    /**
     * Forwarded to the native start; startRecord resets it to false whenever the output path is a
     * content or file URI.
     */
    public boolean uriFallback = false;
    public int retryCount = 0;

    public int rotation = -1;
    public boolean audioEnable = false;
    public boolean videoEnable = true;

    public CallBack callback;

    /**
     * Worker thread whose Looper runs handleMessage, so native start, stop and encode calls made
     * from messages all happen on it.
     */
    public HandlerThread workThread;
    public Handler workHandler;
    /**
     * True from the moment startRecord queues a start until startTransmission finishes, which
     * blocks a second start in between.
     */
    public boolean preparing;

    /**
     * Receives what=1 messages from notifyResult, with recordType in arg1 and the result in arg2.
     */
    public Handler callbackHandler;
    public Bitmap osdBitmap;
    public RectF osdRect;

    /**
     * Holds every output path of the session: the main path from prepare first, then each path
     * handed out by getSplitVideoPath.
     */
    public List splitPaths = new ArrayList();
    public Context context;

    /**
     * Runs initialize(7, {1}) before creating the worker thread, so this native setup comes before
     * any queued message; the thread name carries channelId to tell channels apart.
     */
    public Recorder(Context context, int channelId, Handler callbackHandler) {
        LogUtil.i(TAG, "Recorder: " + Thread.currentThread().getName());
        this.context = context;
        this.channelId = channelId;
        this.callbackHandler = callbackHandler;
        initialize(7, new int[]{1});
        workThread = new HandlerThread("ScreenRecorderThread" + this.channelId);
        workThread.start();
        workHandler = new Handler(workThread.getLooper(), this);
    }

    public boolean isPaused() {
        synchronized (this) {
            return paused;
        }
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public boolean isRecording() {
        synchronized (this) {
            return recording;
        }
    }

    /**
     * Returns -1 without touching native state when not paused; otherwise it clears the flag and
     * returns the native resume result.
     */
    public int resume() {
        if (isPaused()) {
            paused = false;
            return continueStreamTransmission(null);
        }
        return -1;
    }


    /**
     * Only acts while recording: it drops queued what=4 frames and sets paused so handleFrame
     * ignores later frames, then returns the native pause result; otherwise it returns -1.
     */
    public int pause() {
        if (isRecording()) {
            workHandler.removeMessages(4);
            paused = true;
            return pauseStreamTransmission(null);
        }
        return -1;
    }

    /**
     * Queues one tick (what=10), which the worker turns into listener.onTick; does nothing unless
     * recording.
     */
    public void requestCallback() {
        synchronized (this) {
            if (recording && workHandler != null) {
                workHandler.sendEmptyMessage(10);
            }
        }
    }

    /**
     * Sends getEncodeRate to native initialize with type 9; startTransmission calls it right
     * before each native start, so frameRate changes take effect.
     */
    public final int applyEncodeRate() {
        return initialize(9, new int[]{getEncodeRate()});
    }

    /**
     * Must run after prepare. Throws -4 if already recording or a start is still pending, and -1
     * for any recordType other than 1 or 2; otherwise it only queues the start, so success or
     * failure arrives later through the listener.
     */
    public void startRecord() throws RecorderStateException {
        synchronized (this) {
            if (isRecording()) {
                throw new RecorderStateException(-4, "录制进行中...");
            }
            synchronized (this) {
                LogUtil.i(TAG, "startRecord: " + recordType + " m_strLocalFilePathOUri:" + outputPath);
                String file = outputPath;
                // Content or file URIs are turned into a file name through SmartUriUtils before
                // being put in the configuration.
                if (outputPath.startsWith("content") || outputPath.startsWith("file")) {
                    file = SmartUriUtils.appendFileName(context, outputPath);
                    uriFallback = false;
                }
                if (recordType == 2) {
                    if (preparing) {
                        throw new RecorderStateException(-4, "本地录制正在准备...");
                    }
                    // %s formats the null argument as the text null; with channelId 0 and file
                    // a.mp4 this gives 0*null*a.mp4*0.
                    String config = String.format("%d" + separator + "%s" + separator + "%s" + separator + "%d", channelId, null, file, 0);
                    preparing = true;
                    // Removing an earlier start message keeps at most one start queued.
                    workHandler.removeMessages(5);
                    workHandler.obtainMessage(5, config).sendToTarget();
                } else if (recordType == 1) {
                    if (preparing) {
                        throw new RecorderStateException(-4, "直播正在准备...");
                    }
                    // Same layout as the local case, except that the last field is 1000.
                    String rtmpCfg = String.format("%d" + separator + "%s" + separator + "%s" + separator + "%s", channelId, null, file, 1000);
                    preparing = true;
                    workHandler.removeMessages(5);
                    workHandler.obtainMessage(5, rtmpCfg).sendToTarget();
                } else {
                    throw new RecorderStateException(-1, "Start record  failed,wrong recording type!");
                }
            }
        }
    }

    /**
     * Only values below -65535 are decoded: the negated value splits into a layer in the high bits
     * and an error number in the low 16 bits. For -196610, realCode 196610 gives layer 3 and
     * number 2, which matches the first table entry with appResult -8. For any other input the
     * number stays 0, no entry matches, and a new RecorderError is built from the negated number
     * and the layer.
     */
    public final RecorderError findError(int error) {
        int errorLayer = 0;
        int errorCode = 0;
        if (error < -65535) {
            int realCode = -error;
            errorLayer = realCode >> 16;
            errorCode = realCode & 0xFFFF;
        }
        for (int i = 0; i < ERRORS.length; i++) {
            if (ERRORS[i].errorNo == errorCode) {
                String.format("errorLine:%d,errorNo:%d,appResult:%d", errorLayer, ERRORS[i].errorNo, ERRORS[i].appResult);
                return ERRORS[i];
            }
        }
        return new RecorderError(-errorCode, -errorCode, "", errorLayer);
    }

    public void cancelCallback() {
        workHandler.removeMessages(10);
    }

    /**
     * Removing the pending what=7 message first leaves only the newest frame waiting, so frames
     * are dropped when the worker falls behind. The 64-bit timestamp is split into a high half
     * (arg1) and a low half (arg2) because a Message carries only two int arguments.
     */
    public void sendTexture(long timestamp, float[] transform) {
        synchronized (this) {
            if (recording && workHandler != null) {
                workHandler.removeMessages(7);
                TransformHolder holder = new TransformHolder(transform);
                workHandler.obtainMessage(7, (int)(timestamp >> 32), (int) timestamp, holder).sendToTarget();
            }
        }
    }

    public void setClipRect(RectF rect) {
        setClipRectF(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void setShowRect(RectF rect, int recordOrientation) {
        setShowRectF(rect.left, rect.top, rect.right, rect.bottom, recordOrientation);
    }

    public native int audioEncodeAndTransmit(short[] data, int length);


    public native int audioMixEncodeAndTransmit(short[] data, int length, int channels, float volume, int frame, int noiseProcessType);

    private native int initialize(int type, int[] data);

    private native int getRecordFps();

    private native void setMixAudioFactor(double nFactor);

    public native void enableMixAudio(boolean enable);

    private native void setClipRectF(float l, float t, float r, float b);

    private native void setShowRectF(float l, float t, float r, float b, int recordOrientation);

    /**
     * Returns 0 on success; startTransmission treats any other value as an error code for
     * findError.
     */
    private native int startStreamTransmission(String config, int colorSpace, long cTime, long nPeriodMils, int eLineSpeed, Object reservedVar, long bitrate, int orientation,
                                               boolean uriFallback, boolean bStreamAudio, boolean bStreamVideo);

    public native int continueStreamTransmission(Object reservedVar);

    public native int pauseStreamTransmission(Object reservedVar);

    private native int stopStreamTransmission(Object reservedVar, boolean bFastStop);

    private native int setCountdownTime(long lTimeTemp);

    public native int setAudioMute(boolean isMute);

    public native int getRecordPushTime();

    public native int getRecordUploadedTime();

    public native int setVolumeFactor(float nFactor);

    private native int videoTextureEncodeAndTransmit(int textureId, long timestamp, float[] transform);

    /**
     * A null filter means the normal filter. The enum ordinal is what gets sent, so reordering
     * MusicFilterType constants changes the value the native code receives.
     */
    public void setMusicFilter(MusicFilterType filter, int index) {
        if (filter == null) {
            filter = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        setMusicFilterType(filter.ordinal(), index);
    }

    /**
     * Maps access flags to a ContentResolver mode: bit 2 wins and gives rw, otherwise bit 1 gives
     * w, otherwise r; so 3 gives rw and 0 gives r. detachFd hands the raw descriptor to the
     * caller, who then owns it and must close it. Returns -1 when opening throws
     * FileNotFoundException or yields null.
     */
    @Keep
    public int getFD(String file, int activity) {
        try {
            Uri uri = SmartUriUtils.parseUri(file);
            String mode = "r";
            if ((activity & 2) == 2) {
                mode = "rw";
            } else if ((activity & 1) == 1) {
                mode = "w";
            }
            final ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, mode);
            if (parcelFileDescriptor != null) {
                return parcelFileDescriptor.detachFd();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Asks the callback for the next split file name, records it in splitPaths and returns it
     * resolved through SmartUriUtils; returns null when no callback is set.
     */
    @Keep
    public String getSplitVideoPath() {
        if (callback != null) {
            String splitPath = callback.getName();
            splitPaths.add(splitPath);
            return SmartUriUtils.appendFileName(context, splitPath);
        }
        return null;
    }

    public void setRecorderListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the worker thread. Exceptions are caught so one failing message does not end the
     * looper, and true is returned in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            if (workHandler == null) {
                return true;
            }
            switch (msg.what) {
                // While recording, re-posts itself every 500 ms; removing queued copies first
                // keeps a single pending timer.
                case 9: {
                    handleResult(1);
                    workHandler.removeMessages(9);
                    if (isRecording()) {
                        Message message = workHandler.obtainMessage(9);
                        workHandler.sendMessageDelayed(message, 500);
                    }
                }
                break;
                case 5:
                    startTransmission(String.valueOf(msg.obj));
                    break;
                // arg1 becomes force and arg2 becomes deleteIfCancel, each packed as 1 or 0 by
                // requestStop.
                case 6:
                    stopRecord(msg.arg1 == 1, msg.arg2 == 1);
                    break;
                case 4:
                case 7:
                    handleFrame(msg);
                    break;
                case 10:
                    if (listener != null) {
                        listener.onTick();
                    }
                    break;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * A nonzero native result is only logged; nothing is thrown or reported to the listener.
     */
    public void setAudioConfig(AudioConfiguration config) {
        if (config == null) {
            return;
        }
        int[] audioConfig = config.getConfiguration();
        if (initialize(2, audioConfig) != 0) {
            LogUtil.e(TAG, "配置了无效音频参数！");
        }
    }

    /**
     * Same contract as setAudioConfig, using initialize type 3.
     */
    public void setVideoConfig(VideoConfiguration config) {
        if (config == null) {
            return;
        }
        int[] videoConfig = config.getConfiguration();
        if (initialize(3, videoConfig) != 0) {
            LogUtil.e(TAG, "配置了无效视频参数！");
        }

    }

    /**
     * Runs on the worker thread for a what=5 message. A native result of 0 marks the recorder as
     * recording and reports onSuccess. Any other result, or an exception turned into -1, is mapped
     * through findError and sent to onResult. preparing is cleared last on every path, which
     * allows the next startRecord.
     */
    public final void startTransmission(final String config) {
        retryCount = 0;
        int result = 0;
        try {
            applyEncodeRate();
            result = startStreamTransmission(config, getColorSpace(), 0L, 0L, 4, null, bitrate, rotation, uriFallback, audioEnable,
                    videoEnable);
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
            result = -1;
        }
        if (result != 0) {
            RecorderError error = findError(result);
            if (error != null) {
                error.toString();
                result = error.appResult;
            } else if (recordType == 1) {
                result = -8;
            }

        } else {
            setRecording(true);
            result = 1;
        }

        if (result == 1) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            if (listener != null) {
                listener.onResult(isLive(), result, "录制失败！");
            }
        }
        synchronized (this) {
            preparing = false;
        }


    }

    /**
     * Must precede startRecord; it resets splitPaths so the list begins with the new main path.
     */
    public void prepare(String path, int bitrate, CallBack callback) {
        this.callback = callback;
        this.bitrate = bitrate;
        this.outputPath = path;
        splitPaths.clear();
        splitPaths.add(outputPath);
    }

    /**
     * Keeps the overlay only when the file exists and decoding does not throw; otherwise both
     * bitmap and rectangle are cleared, so handleFrame skips the overlay.
     */
    public void loadOsd(String path, RectF rect) {
        if (FileUtils.isExist(path)) {
            try {
                osdBitmap = BitmapFactory.decodeFile(path);
                osdRect = rect;
            } catch (Exception e) {
                e.printStackTrace();
                osdBitmap = null;
                osdRect = null;
            }
        } else {
            osdBitmap = null;
            osdRect = null;
        }
    }

    public void setRecording(boolean recording) {
        synchronized (this) {
            this.recording = recording;
        }
    }

    /**
     * Runs on the worker thread and returns early, only clearing stopping, when not recording.
     * Pending frame messages are removed before the native stop, so no queued frame is encoded
     * after it.
     */
    public final void stopRecord(boolean force, boolean deleteIfCancel) {
        synchronized (this) {
            if (!recording) {
                stopping = false;
                return;
            }
        }
        String message = "";
        int errno = 0;
        // 停止
        workHandler.removeMessages(7);
        workHandler.removeMessages(4);
        // deleteIfCancel is passed as the second native argument.
        errno = stopStreamTransmission(null, deleteIfCancel);

        setRecording(false);
        // Unless forced, 0 becomes 1 and other values become the table's appResult; errno and
        // message are only logged here.
        if (!force) {
            if (errno != 0) {
                RecorderError error = findError(errno);
                Objects.toString(error);
                if (error != null) {
                    message = error.message;
                    errno = error.appResult;
                } else {
                    errno = -1;

                }
            } else {
                errno = 1;
            }
        }
        LogUtil.i(TAG, "onStopRecord: > " + force + " >" + errno + " >" + message);

        synchronized (this) {
            stopping = false;
        }
        // Only a forced stop calls onStopped; a normal stop reports nothing to the listener from
        // here.
        if (force) {
            if (listener != null) {
                listener.onStopped();
            }
        }
        // The OSD bitmap is recycled and cleared on every stop, so loadOsd must be called again
        // for the next recording.
        if (osdBitmap != null) {
            if (!osdBitmap.isRecycled()) {
                osdBitmap.recycle();
            }
            osdBitmap = null;
            osdRect = null;
        }
    }

    public interface RecorderListener {
        public void onStopped();

        public void onResult(boolean pushStream, int errno, String message);

        public void onStarted();

        public void onTick();

        public void onSuccess();
    }

    @Keep
    public void onGetNotifyStatus(int nEvent) {
        LogUtil.i(TAG, "onGetNotifyStatus: " + nEvent);
    }

    /**
     * Clamps frameRate to 0..30 and multiplies by one million: 25 gives 25,000,000, 45 gives
     * 30,000,000 and -5 gives 0.
     */
    public int getEncodeRate() {
        return 1000000 * Math.min(30, Math.max(frameRate, 0));
    }

    /**
     * Ignores frames while not recording or while paused. For what=7 it first draws the OSD when a
     * live bitmap and a non-empty rectangle exist, then encodes the texture and passes the native
     * result to handleResult.
     */
    public final void handleFrame(Message msg) {
        if (!isRecording() || isPaused()) {
            return;
        }
        int encodeResult = 0;
        if (msg.what == 7) {
            if (osdBitmap != null && !osdBitmap.isRecycled() && osdRect != null && !osdRect.isEmpty()) {
                updateOSD(osdBitmap, osdRect.left, osdRect.top, osdRect.right, osdRect.bottom);
            }
            TransformHolder holder = (TransformHolder) msg.obj;
            // Masking arg2 stops sign extension: for timestamp 0x180000000, arg1 is 1 and arg2 is
            // negative, and the mask restores 0x80000000 so the combined value equals the
            // original.
            long timeStamp = ((long)msg.arg1 << 32) | (msg.arg2 & 0xffffffffL);
            encodeResult = videoTextureEncodeAndTransmit(textureId, timeStamp, holder.values);
        }
        handleResult(encodeResult);
    }

    public native int updateOSD(Bitmap bitmap, float l, float t, float r, float b);

    public void setAudioVideoEnabled(boolean isEnableAudio, boolean isEnableVideo) {
        this.audioEnable = isEnableAudio;
        this.videoEnable = isEnableVideo;
    }


    @Keep
    private long m_nNativeHandle;

    public int getColorSpace() {
        return colorSpace;
    }

    /**
     * Posts what=1 with recordType as arg1 and errno as arg2; nothing is sent when there is no
     * callbackHandler.
     */
    public final void notifyResult(int errno) {
        if (callbackHandler == null) {
            return;
        }
        callbackHandler.obtainMessage(1, recordType, errno).sendToTarget();
    }

    //结果小于等于0为失败
    public final void handleResult(int code) {
        // A failure is mapped to an app code and message, the recording is stopped, and the result
        // goes first to callbackHandler and then to the listener. appResult stays -1 when the
        // mapped code is 0.
        if (code <= 0) {
            RecorderError error = findError(code);
            String message;
            int appResult = -1;
            if (error != null) {
                message = error.message;
                code = error.appResult;
                error.toString();
            } else if (recordType == 1) {
                code = -10;
                message = "推送直播数据失败！";
            } else if (recordType == 2) {
                message = "本地录制失败！";
                code = -1;
            } else {
                message = "";
            }
            if (code != 0) {
                appResult = code;
            }
            stopRecord(false, false);
            notifyResult(appResult);
            if (listener != null) {
                listener.onResult(isLive(), appResult, message);
            }
        }

    }

    /**
     * Type 1 is the streaming mode, as the push-failure messages used for it show.
     */
    public final boolean isLive() {
        return recordType == 1;
    }

    /**
     * Returns false if a stop is already pending, so repeated calls queue only one stop. It
     * removes the 500 ms timer and any older stop request, then posts what=6 with the fast and
     * delete flags as 1 or 0; without a worker handler it reports onStopped at once.
     */
    public boolean requestStop(boolean isFast, boolean deleteFile) {
        synchronized (this) {
            if (!stopping) {
                stopping = true;
                if (workHandler != null) {
                    workHandler.removeMessages(9);
                    workHandler.removeMessages(6);
                    workHandler.obtainMessage(6, isFast ? 1 : 0, deleteFile ? 1 : 0).sendToTarget();
                } else {
                    if (listener != null) {
                        listener.onStopped();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list rather than a copy, so later prepare or split calls change what the
     * caller holds.
     */
    public List getSplitPaths() {
        return splitPaths;
    }

    /**
     * Only 17 and -1 are accepted; any other value throws InvalidParameterException and leaves the
     * current value unchanged.
     */
    public void setColorSpace(int colorSpace) {
        if (colorSpace != 17 && colorSpace != -1) {
            throw new InvalidParameterException("颜色空间不支持");
        }
        this.colorSpace = colorSpace;
    }

    /**
     * Forwards encoded bytes to the callback given to prepare; the bytes are dropped when none is
     * set.
     */
    @Keep
    public void writeFile(byte[] data, int length) {
        if (callback != null) {
            callback.onDataReceived(data, length);
        }
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Forwards the value to native initialize with type 5.
     */
    public void setStreamParam(int value) {
        initialize(5, new int[]{value});
    }

    private native void setMusicFilterType(int type, int index);

 }
