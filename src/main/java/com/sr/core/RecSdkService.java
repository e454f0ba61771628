/*
 * Runs screen recording and screenshots as a started Android service driven by intents.
 * onStartCommand reads the com.srsdk.messageType extra and does one of three things: it builds a
 * MediaProjection from the sr_auth_bundle extras and starts a CaptureManager, it forwards pause,
 * resume, mute, volume and music-filter changes to the running manager, or it hands the projection
 * to ShotImp. Progress and outcomes come back through the StateListener callbacks, which move
 * recordStatus between 0 idle, 1 preparing and 2 recording. Replies to the page go out as
 * com.srsdk.ACTION_MSG local broadcasts. Pause, resume and audio-delay commands act only when
 * recordStatus is 2, so a type 2 start must come first.
 */
package com.sr.core;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sr.uisdk.R;
import com.welnelin.api.CaptureInfo;
import com.welnelin.api.CaptureManager;
import com.welnelin.api.MusicFilterType;
import com.welnelin.api.StateListener;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.OSUtil;

import java.util.ArrayList;
import java.util.List;

public class RecSdkService extends Service {

    /**
     * Recording settings taken from the type 2 intent; stopRecording clears them, so they are only
     * meaningful between a start and the next stop.
     */
    public RecSdkConfig config;
    /**
     * Created on demand by startVideoCapture and set to null by releaseCaptureManager; commands
     * that use it check for null or for recordStatus 2.
     */
    public CaptureManager captureManager;

    /**
     * Guards startForegroundNotification so the recording notification is put in the foreground
     * once, until onDestroy clears the flag.
     */
    public boolean isForeground;
    /**
     * Changed only by pause and resume commands, after the capture manager's answer, and reset
     * when a released service drops its manager.
     */
    public boolean isPaused;
    /**
     * Path and action come from the last type 100 intent; the action is echoed back in the
     * screenshot result.
     */
    public String shotPath;
    public int shotAction;

    public RecSdkService() {
        shotAction = 0;
    }

    /**
     * Last progress time received while recording and not paused; postNotification shows this
     * value.
     */
    public int recordDuration;
    //录制状态：0 空闲，1 准备中，2 录制中
    public int recordStatus = 0;

    /**
     * Built from the permission result extras in sr_auth_bundle and shared by recording and
     * screenshots; a screenshot bundle stops the old projection before replacing it, and onDestroy
     * stops it for good.
     */
    public MediaProjection mediaProjection;

    /**
     * Re-arming notifyEnabled makes the next onStart() callback send the start message (type 9)
     * exactly once. An empty or null path reports SUC_FAIL and nothing starts.
     */
    public final void startCaptureWithPath(String path) {
        notifyEnabled = true;
        if (!TextUtils.isEmpty(path)) {
            // The path only gates the start; the capture settings come from config, and the
            // recorder later asks listener.getFilePath for its output location.
            startVideoCapture(config.getCaptureInfo());
        } else {
            reportResult(SUC_FAIL, "path is null");
        }
    }

    /**
     * Setting released first makes releaseCaptureManager also reset recordStatus and isPaused;
     * hasStat and hasAe pass unchanged to CaptureManager.stop.
     */
    public final void stopRecording(boolean hasStat, boolean hasAe) {
        released = true;
        config = null;
        releaseCaptureManager(hasStat, hasAe);
    }

    /**
     * Taken when a start command has no auth bundle: replies -5, releases any capture, leaves the
     * foreground and ends the service.
     */
    public final void handleUnauthorized() {
        reportResult(SUC_NOT_AUTHORIZED, "not auth");
        stopRecording(true, false);
        stopForeground(true);
        stopSelf();
        recordStatus = 0;
    }

    public final void takeScreenshot() {
        // A new ShotImp is made for every request; onStartCommand checks that mediaProjection is
        // set before calling.
        ShotImp imp = new ShotImp(this);
        imp.capture(mediaProjection, shotPath, shotAction);
    }

    /**
     * Every result goes out as message type 6 with the code in the result extra; the text is
     * attached as result_msg only when it is not empty.
     */
    public final void reportResult(int suc_fail, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            sendMessage(6, suc_fail,
                    new NameValuePair("result_msg", msg));
        } else {
            sendMessage(6, suc_fail);
        }
    }

    /**
     * Extra value for sendMessage; the two constructors limit values to a String or a List, the
     * only kinds sendMessage writes into the intent.
     */
    public static class NameValuePair {
        public String key;
        public Object value;

        public NameValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public NameValuePair(String key, List value) {
            this.key = key;
            this.value = value;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so every command arrives through onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        released = false;
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy: " + this);
        // Capture is released first, then both notifications are removed and the projection is
        // stopped, so nothing keeps mirroring the screen after the service ends.
        stopRecording(false, false);
        stopForeground(true);
        isForeground = false;
        SRNotificationManager.getInstance().cancelNotification(this);
        SRNotificationShotManager.getInstance().cancelNotification(this);
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        super.onDestroy();
    }

    //消息从页面过来
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "onStartCommand: "+flags+" startId："+startId+" intent:" + intent + " m_bIsForegroundService: " + isForeground);
        // A null intent is ignored; every path returns START_NOT_STICKY, so the system does not
        // recreate the service on its own after killing it.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        int type = intent.getIntExtra("com.srsdk.messageType", 0);
        //修改音频采集方式
        if (type == 14) {
            int audioSrc = intent.getIntExtra("intent_extra_rec_audio_source", 0);
            // Applied only while recording; the audio source extra is passed to setAudioDelay as
            // it is.
            if (recordStatus == 2) {
                captureManager.setAudioDelay(audioSrc);
            }
            //修改混音类型
        } else if (type == 13) {
            int musicType = intent.getIntExtra("intent_extra_rec_music_type", 0);
            // The bounds check keeps the index inside MusicFilterType.values(); an out-of-range
            // type is ignored without a reply.
            if (captureManager != null && musicType >= 0 && musicType < MusicFilterType.values().length) {
                int audioSrc = intent.getIntExtra("intent_extra_rec_audio_source", 0);
                captureManager.setMusicFilter(MusicFilterType.valueOf(musicType), audioSrc);
            }
        }
        //屏幕截图
        else if (type == 100) {
            shotAction = intent.getIntExtra("intent_action", 0);
            shotPath = intent.getStringExtra("param_shot_path");
            Bundle extras = intent.getBundleExtra("sr_auth_bundle");
            // A new bundle first puts the service in the foreground with the screenshot
            // notification and replaces the projection; without a bundle any existing projection
            // is reused.
            if (extras != null) {
                SRNotificationShotManager.getInstance().startForeground(this, R.string.sr_notification_shot_info);
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                Intent resultData = new Intent();
                resultData.putExtras(extras);
                if (mediaProjection != null) {
                    mediaProjection.stop();
                }
                mediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, resultData);
            }
            // With no projection at this point the request is dropped and nothing is sent back.
            if (mediaProjection != null) {
                takeScreenshot();
            }
            //开始录屏
        } else if (type == 2) {
            config = intent.getParcelableExtra("intent_extra_rec_config");
            Bundle extras = intent.getBundleExtra("sr_auth_bundle");
            // The notification is raised before getMediaProjection, and the projection is stored
            // before capture starts because startCapture passes it to CaptureManager.
            if (extras != null) {
                startForegroundNotification();
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                Intent resultData = new Intent();
                resultData.putExtras(extras);
                mediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, resultData);
                startCaptureWithPath(config.getOutputPath());
            } else {
                handleUnauthorized();
            }
            //停止录屏
        } else if (type == 3) {
            // Sends no reply here; hasStat is true and hasAe false.
            stopRecording(true, false);
        } else if (type == 11 || type == 1) {
            //这两种消息不处理
            //暂停录屏
        } else if (type == 7) {
            // Replies -3 when not recording, already paused, or when pauseCapture() returns false.
            // The notification is refreshed in every case.
            if (recordStatus != 2 || isPaused) {
                int resultCode = -3;
                sendMessage(6, resultCode);
            } else if (captureManager.pauseCapture()) {
                isPaused = true;
            } else {
                isPaused = false;
                int resultCode = -3;
                sendMessage(6, resultCode);
            }
            postNotification();
            //恢复录屏
        } else if (type == 8) {
            // Mirrors pause: replies -4 when not recording, not paused, or when resumeCapture()
            // returns false.
            if (recordStatus != 2 || !isPaused) {
                int resultCode = -4;
                sendMessage(6, resultCode);
            } else if (captureManager.resumeCapture()) {
                isPaused = false;
            } else {
                int resultCode = -4;
                sendMessage(6, resultCode);
            }
            postNotification();
        } else if (type == 10) {
            // Only 1 mutes; any other value, including a missing extra read as 0, unmutes.
            int is_mute = intent.getIntExtra("intent_extra_rec_muted", 0);
            if (captureManager != null) {
                captureManager.setAudioMute(is_mute == 1);
            }
        } else if (type == 17) {
            if (captureManager != null) {
                // A missing factor value falls back to 50 for both the mic and the recorded
                // volume.
                int mic = intent.getIntExtra("intent_extra_factor_value", 50);
                captureManager.setMicVolume(mic);
            }
        } else if (type == 18) {
            if (captureManager != null) {
                int inside = intent.getIntExtra("intent_extra_factor_value", 50);
                captureManager.setRecordVolume(inside);
            }
        }
        return START_NOT_STICKY;
    }

    //刷新通知栏中的录制时长
    public final void postNotification() {
        // Reposts the recording notification with the current duration; the button state it draws
        // comes from RecSdkManager.
        SRNotificationManager.getInstance().showNotification(this, recordDuration);
    }


    public final void startForegroundNotification() {
        if (!isForeground) {
            SRNotificationManager.getInstance().startForeground(this, 0);
            isForeground = true;
        }
    }

    public final void sendRecordDuration(int time) {
        // Message type 11 carries the elapsed time; onStartCommand ignores type 11 if it ever
        // receives one.
        Intent intent = new Intent("com.srsdk.ACTION_MSG");
        intent.putExtra("com.srsdk.messageType", 11);
        intent.putExtra("intent_extra_record_duration", time);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void sendMessage(int type, int resultCode, NameValuePair... extraValues) {
        Intent intent = new Intent("com.srsdk.ACTION_MSG");
        intent.putExtra("com.srsdk.messageType", type);
        intent.putExtra("result", resultCode);
        // String values become string extras and List values string array lists; values of other
        // types are skipped.
        if (extraValues != null && extraValues.length > 0) {
            for (NameValuePair valuePair : extraValues) {
                if (valuePair.value instanceof String) {
                    intent.putExtra(valuePair.key, (String) valuePair.value);
                } else if (valuePair.value instanceof List) {
                    intent.putStringArrayListExtra(valuePair.key, (ArrayList<String>) valuePair.value);
                }

            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Callbacks from CaptureManager: onStart sets recordStatus to 2, while onSegments, onStop and
     * onError set it back to 0 and stop the service.
     */
    public StateListener listener = new StateListener() {
        // Wall-clock time of the last notification refresh from onProgress; it starts at 0, so the
        // first tick always refreshes.
        long lastRefresh = 0;

        @Override
        public void onSegments(List list) {
            LogUtil.i(TAG, "onSuccess: " + list);
            // Recording finished: clears the manager's recording flag, goes idle, stops the
            // service and sends the saved segment list as a type 6 success.
            RecSdkManager.setRecordingFlag(false);
            recordStatus = 0;
            stopSelf();
            sendMessage(6, SUC_OK,
                    new NameValuePair("intent_extra_rec_save_file_list", list));
        }

        @Override
        public void onData(byte[] bytes, int length) {
            RecSdkManager.dispatchAudioData(bytes, length);
        }

        @Override
        public String getFilePath() {
            return RecSdkManager.getOutputPath();
        }

        @Override
        public void onProgress(int time) {
            // Each tick is broadcast, but the notification refreshes at most every 600 ms: ticks
            // at 0, 250, 500 and 750 ms refresh only at 0 and 750. Ticks while paused or not
            // recording are dropped.
            if (!isPaused && recordStatus == 2) {
                sendRecordDuration(time);
                recordDuration = time;
                //通知
                if ((System.currentTimeMillis() - lastRefresh) >= 600) {
                    lastRefresh = System.currentTimeMillis();
                    postNotification();
                }
            }
        }

        @Override
        public void onStart() {
            recordStatus = 2;
            if (notifyEnabled) {
                sendMessage(9, SUC_OK);
                notifyEnabled = false;
            }
            postNotification();
        }

        @Override
        public void onStop() {
            recordStatus = 0;
            RecSdkManager.setRecordingFlag(false);
            stopSelf();
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // Releases without stats and goes idle, then maps engine codes to result codes: -3 to
            // -11, -10 to -12, and -100, -200 or -201 to -9. Any other code gives -1 with a fixed
            // message.
            releaseCapture(false);
            recordStatus = 0;
            if (-3 == errorCode) {
                reportResult(SUC_FAIL_WITHOUT_ALREADY_START, errorMsg);
            } else if (-10 == errorCode) {
                reportResult(SUC_FAIL_ALREADY_END, errorMsg);
            } else if (-100 == errorCode || -200 == errorCode || -201 == errorCode) {
                reportResult(SUC_FAIL_WITHOUT_AUTH, errorMsg);
            } else {
                reportResult(SUC_FAIL, "未知错误，不能开始录制");
            }
            stopSelf();
        }
    };

    public final void startVideoCapture(CaptureInfo captureInfo) {
        LogUtil.i(TAG, "startVideoCapture: " + isForeground + " >" + captureInfo + " nRecordStatue:" + recordStatus);
        // Starts only from idle; a start while preparing or recording is ignored without a reply.
        if (recordStatus != 1 && recordStatus != 2) {
            // An existing captureManager is reused. State 1 lasts until onStart() reports the start.
            if (captureManager == null) {
                captureManager = new CaptureManager(this);
            }
            startCapture(captureInfo, listener);
            recordStatus = 1;
        }
    }

    public final void startCapture(CaptureInfo captureInfo, StateListener stateListener) {
        // Needs captureManager to exist; startVideoCapture creates it just before.
        captureManager.startCapture(captureInfo, stateListener, mediaProjection);
    }

    public final void releaseCaptureManager(boolean hasStat, boolean hasAe) {
        // The manager is always dropped after stop, so the next start builds a new one. Status is
        // reset here only when released is set by stopRecording; onError resets recordStatus
        // itself.
        if (captureManager != null) {
            captureManager.stop(hasStat, hasAe);
            captureManager = null;
        }
        if (released) {
            recordStatus = 0;
            isPaused = false;
        }
    }

    /**
     * True until the first onStart() after a start command.
     */
    public boolean notifyEnabled = true;
    /**
     * Used by onError, so the hasAe argument is always false on this path.
     */
    public final void releaseCapture(boolean hasStat) {
        releaseCaptureManager(hasStat, false);
    }

    /**
     * Set by stopRecording and cleared only in onCreate.
     */
    public boolean released = false;//是否已经停止了录屏
    /**
     * Result codes carried in the result extra of type 6 messages.
     */
    private static final int SUC_OK = 0, SUC_FAIL = -1, SUC_FAIL_ALREADY_END = -12,
            SUC_FAIL_WITHOUT_ALREADY_START = -11, SUC_FAIL_WITHOUT_AUTH = -9, SUC_NOT_AUTHORIZED = -5;
    private static final String TAG = "RecSdkService";

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Detects the vendor systems on which an active recording is stopped when the task is
        // removed.
        boolean reXm = OSUtil.is360() || OSUtil.isEmui() || OSUtil.isMiui() || OSUtil.isSmartisan() || OSUtil.isFlyme() || OSUtil.isOppo() || OSUtil.isVivo();
        LogUtil.e(TAG, "onTaskRemoved: " + this + " nRecordStatue:" + recordStatus + " re:" + reXm + " " + Build.VERSION.SDK_INT + " intent:" + rootIntent);
        // Recording on other systems continues after the task is removed; while preparing nothing
        // happens, and when idle the service stops itself.
        if (recordStatus == 2) {
            if (reXm) {
                stopRecording(true, true);
            }
        } else if (recordStatus == 1) {
            //准备中，不处理
        } else {
            stopSelf();
        }
        super.onTaskRemoved(rootIntent);
    }
}
