/*
 * Public entry point for screen recording: static helpers load the native libraries, set up the
 * licence and read its state, and each instance wraps one ScreenCapture and reports its events to
 * a StateListener. startCapture checks the API level and licence, posting an error if either
 * fails, and otherwise startInternal creates the ScreenCapture on first use and starts it with a
 * RecordControl callback. Every listener call goes through ListenerHandler, so it runs on the
 * looper of the thread that built the manager; message -11 carries errors, 8 start, -9 stop and 10
 * progress. The control methods do nothing, or return false, while no capture exists.
 */
package com.welnelin.api;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welnelin.screen.RecordControl;
import com.welnelin.screen.ScreenCapture;
import com.welnelin.utils.NativeUtil;
import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;

public class CaptureManager {

    public Context context;

    public ListenerHandler handler;

    public StateListener stateListener;

    public ScreenCapture screenCapture;

    /**
     * Maps the licence state to a boolean: 0 gives true, 1 and -1 give false, and any other value,
     * for example 2, gives true.
     */
    public static boolean checkAuth(Context context) {
        int screenPermission = AlvaZaAuth.enableScreenBase();
        if (screenPermission == 0) {
            return true;
        } else if (screenPermission == 1) {
            return false;
        } else {
            return -1 != screenPermission;
        }
    }

    /**
     * Native libraries load first; a full init runs when the licence is empty or the main auth is
     * not yet initialised, otherwise only the given licence is registered through initOther.
     */
    public static void initSdk(Context context, String appId, String appSecret, String licence, boolean debug) {
        NativeUtil.loadNativeLibraries();
        LogUtil.enableDebug(debug);
        if (TextUtils.isEmpty(licence) || !AlvaZaAuth.isMainIsInited()) {
            AlvaZaAuth.init(context, appId, appSecret, licence);
        } else {
            AlvaZaAuth.initOther(licence);
        }
    }


    /**
     * An existing ScreenCapture is reused and keeps the listener it was built with; a new one is
     * made only while the field is null, which the pause callback below brings about.
     */
    public final void startInternal(final CaptureInfo captureInfo, final StateListener stateListener, final MediaProjection projection) {
        this.stateListener = stateListener;
        if (screenCapture == null) {
            screenCapture = new ScreenCapture(context, stateListener);
        }
        screenCapture.start5(captureInfo, new RecordControl() {
            @Override
            public void pause() {
                // Clearing the field lets the next start build a fresh ScreenCapture; removing any
                // pending -9 before posting again means several pause callbacks within a second
                // give a single onStop, one second after the last.
                screenCapture = null;//置空录制对象
                handler.removeMessages(-9);
                handler.sendEmptyMessageDelayed(-9, 1000);//延迟1秒通知停止录制
            }

            @Override
            public void resume() {
                handler.sendEmptyMessage(8);
            }

            @Override
            public void setMode(int mode) {
                // The value travels in arg1 and reaches the listener as onProgress, which the
                // handler drops unless a capture is still recording.
                Message message = handler.obtainMessage(10);
                message.arg1 = mode;
                message.sendToTarget();
            }
        }, projection);
    }

    /**
     * 恢复后台暂停的录制
     * */
    public boolean resumeCapture() {
        if (screenCapture != null) {
            return screenCapture.resumeRecording();
        }
        return false;
    }

    /**
     * 暂停后台录制
     * */
    public boolean pauseCapture() {
        if (screenCapture != null) {
            return screenCapture.pauseRecording();
        }
        return false;
    }

    public void setRecordVolume(int volume) {
        if (screenCapture != null) {
            screenCapture.setRecordVolume(volume);
        }
    }

    public void setAudioMute(boolean mute) {
        if (screenCapture != null) {
            screenCapture.setAudioMute(mute);
        }
    }

    public void setMicVolume(int volumn) {
        if (screenCapture != null) {
            screenCapture.setMicVolume(volumn);
        }
    }

    public CaptureManager(Context context) {
        this.context = context;
        handler = new ListenerHandler();
    }

    public void setMusicFilter(MusicFilterType filterType, int value) {
        if (screenCapture != null) {
            screenCapture.setMusicFilter(filterType, value);
        }
    }

    /**
     * 开始录制
     * */
    public void startCapture(final CaptureInfo captureInfo, final StateListener stateListener, final MediaProjection projection) {
        this.stateListener = stateListener;
        // Below API 21 error -201 is posted and nothing starts.
        if (!CoreUtils.hasL()) {
            handler.obtainMessage(-11, -201, 1, "Low API level, need 21+.")
                    .sendToTarget();
            return;
        }
        // Any nonzero state blocks the start: 1 reports -100, every other nonzero value reports
        // -200; the state is queried a second time to tell these apart.
        int auth = AlvaZaAuth.enableScreenBase();
        if (auth != 0) {
            if (AlvaZaAuth.enableScreenBase() == 1) {
                handler.obtainMessage(-11, -100, 1, "This feature has expired, please contact us!")
                        .sendToTarget();
                return;
            }
            handler.obtainMessage(-11, -200, 1, "This feature is not yet available!")
                    .sendToTarget();
            return;
        }
        startInternal(captureInfo, stateListener, projection);

    }

    public void stop(final boolean hasStat, boolean hasAe) {
        LogUtil.i("CaptureManager", "stop: " + hasStat + " " + hasAe);
        if (screenCapture != null) {
            screenCapture.stop(hasStat, hasAe);
        }
    }

    /**
     * Succeeds only while recording and for type 0 to 3; any other case returns false without
     * touching the capture. Here the argument is a type code, not the numeric delay that
     * CaptureInfo.setAudioDelay clamps.
     */
    public boolean setAudioDelay(int type) {
        if (screenCapture != null && screenCapture.isRecording()) {
            if (type != 0 && type != 1 && type != 2 && type != 3) {
                return false;
            }
            return screenCapture.setAudioDelay(type);
        }
        return false;
    }

    public class ListenerHandler extends Handler {
        private ListenerHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // stateListener is assigned at the top of startCapture and startInternal, before
            // either can post a message. Message 10 is dropped once pause has cleared
            // screenCapture or recording has ended.
            switch (msg.what) {
                case -11:
                    stateListener.onError(msg.arg1, (String) msg.obj);
                    break;
                case -9:
                    stateListener.onStop();
                    break;
                case 8:
                    stateListener.onStart();
                    break;
                case 10:
                    if (screenCapture != null && screenCapture.isRecording()) {
                        stateListener.onProgress(msg.arg1);
                    }
                    break;
            }
        }
    }
}
