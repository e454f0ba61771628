/*
 * Static entry point that drives a screen-recording service and reports its events back. init sets
 * up the capture library, keeps the application context and registers messageReceiver for
 * "com.srsdk.ACTION_MSG" local broadcasts. Until init has done this, every command method throws
 * IllegalStateException. Each command is an intent to RecSdkService, sent through
 * startServiceCompat, whose int "com.srsdk.messageType" picks the operation. Results come back
 * through messageReceiver, which updates the shared recording flag and forwards events to the one
 * RecSdkMessageListener stored by startRecording.
 */
package com.sr.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sr.core.activity.VerifyActivity;
import com.sr.uisdk.R;
import com.welnelin.api.CaptureManager;
import com.welnelin.api.MusicFilterType;
import com.alvaza.base.lib.utils.CoreUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 录屏SDK的管理类
 * */
public class RecSdkManager {

    //录屏中
    public  static  boolean recording;
    //录屏是否暂停
    public  static  boolean paused;

    /**
     * The single listener for events. startRecording replaces it, and every use checks it for null
     * first.
     */
    public static RecSdkMessageListener messageListener;
    /**
     * Set only by init and never cleared, so a second init call does nothing and returns true.
     */
    public static boolean initialized;

    /**
     * Application context stored by init. onShotSaved needs it for LocalBroadcastManager. The
     * receiver is registered only in init, so this is already set whenever that callback runs.
     */
    public static Context appContext;


    /**
     * Turns service broadcasts into state changes and listener calls. Start sets recording to
     * true, a saved or failed recording sets it to false, and duration updates become onProgress.
     */
    public static final RecSdkMessageReceiver messageReceiver = new RecSdkMessageReceiver() {

        @Override
        public void onRecordStart() {
            RecSdkManager.setRecording(true);
            if (RecSdkManager.getMessageListener() != null) {
                RecSdkManager.getMessageListener().onRecordStart();
            }
        }

        @Override
        public void onDurationChanged(int duration) {
            if (RecSdkManager.getMessageListener() != null) {
                RecSdkManager.getMessageListener().onProgress(duration);
            }
        }

        @Override
        public void onFilesSaved(ArrayList<String> list) {
            RecSdkManager.setRecording(false);
            if (RecSdkManager.getMessageListener() != null) {
                RecSdkManager.getMessageListener().onFilesSaved(list);
            }
        }

        @Override
        public void onShotSaved(String path, int actionId) {
            // Shot results do not go to the listener. They are sent out again as a new local
            // broadcast carrying the saved path and the action id received.
            Intent intent = new Intent("action_sr_shot_success");
            intent.putExtra("param_sr_path", path);
            intent.putExtra("action_sr_shot_type", actionId);
            LocalBroadcastManager.getInstance(RecSdkManager.getAppContext()).sendBroadcast(intent);
        }

        @Override
        public void onSaveFailed(String message) {

        }

        @Override
        public void onRecordFailed(int retCode, String message) {
            RecSdkManager.setRecording(false);
            if (RecSdkManager.getMessageListener() != null) {
                RecSdkManager.getMessageListener().onRecordFailed(retCode, message);
            }
        }

    };

    /**
     * The interface Record priv callback.
     */
    public interface RecSdkMessageListener {
        /**
         * On progress.
         *
         * @param progress 当前的进度
         */
        void onProgress(int progress);

        /**
         * On record start.
         */
        void onRecordStart();

        /**
         * @param list 录屏完存放的文件列表
         * */
        void onFilesSaved(ArrayList<String> list);

        /**
         * 录屏失败的处理
         * @param retCode
         * @param resultMsg
         * */
        void onRecordFailed(int retCode, String resultMsg);

        //音频的数据流
        void onAudioData(byte[] data, int size);
        /**
         * Called by getOutputPath, so the manager can report the output location without storing
         * it.
         */
        String getOutputPath();
    }


    /**
     * Init manager.
     *
     * @param context 最好传Application级别
     * @param appKey  the app key
     * @param licPath the license path
     * @param gifPath the gif path
     * @return the boolean
     */
    public static boolean init(Context context, String appKey, String licPath, String gifPath, boolean hardwareDecord) {
        // Both conditions must hold. If CoreUtils.hasL() is false, nothing is set up and false is
        // returned.
        if (!initialized && CoreUtils.hasL()) {
            appContext = context.getApplicationContext();
            CaptureManager.initSdk(appContext, appKey, licPath, gifPath, hardwareDecord);

            CoreUtils.init(appContext);
            // Events are delivered only after this registration, which happens only on a
            // successful init.
            LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver,
                    new IntentFilter("com.srsdk.ACTION_MSG"));
            initialized = true;
        }
        return initialized;
    }

    /**
     * Start recording.
     *
     * @param context         the context
     * @param recSdkConfig    the rec sdk config
     * @param listener        the listener
     * @param verifyAuthBundle the auth bundle
     */
    public static void startRecording(Context context,
                                      RecSdkConfig recSdkConfig,
                                      RecSdkMessageListener listener,
                                      Bundle verifyAuthBundle) {

        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }
        // The listener is replaced before the service is started, so events from this recording go
        // to the new listener.
        messageListener = listener;
        Intent intent = new Intent(context, RecSdkService.class);
        // Type 2 starts a recording. The config travels as a Parcelable extra and the auth bundle
        // as a Bundle extra.
        intent.putExtra("com.srsdk.messageType", 2);
        intent.putExtra("intent_extra_rec_config", recSdkConfig);
        intent.putExtra("sr_auth_bundle", verifyAuthBundle);
        startServiceCompat(context, intent);
        // paused is reset here at once, not when the service confirms. recording turns true only
        // when the type 9 broadcast reaches messageReceiver.
        paused = false;

    }

    /**
     * Start recording.
     *
     * @param context         the context
     * @param musicFilterType the music filter type
     * @param audioSourceType the audio source
     */
    public static void startRecordingWithMusic(Context context,
                                               MusicFilterType musicFilterType,
                                               int audioSourceType) {

        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }

        Intent intent = new Intent(context, RecSdkService.class);
        intent.putExtra("com.srsdk.messageType", 13);
        intent.putExtra("intent_extra_rec_audio_source", audioSourceType);
        // With a filter, the extra is its ordinal boxed as an Integer. With null, it is the
        // MUSIC_FILTER_NORMAL constant itself, so whoever reads "intent_extra_rec_music_type" gets
        // one of two types.
        intent.putExtra("intent_extra_rec_music_type", (musicFilterType != null ? (Serializable) musicFilterType.ordinal() : (Serializable) MusicFilterType.MUSIC_FILTER_NORMAL));
        startServiceCompat(context, intent);
    }


    /**
     * Stop recording.
     * @param context     the context
     */
    public static void stopRecording(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }

        Intent intent = new Intent(context, RecSdkService.class);
        // Type 3 asks for a stop. recording stays true until messageReceiver gets the type 6
        // result, which clears it on success and on failure alike.
        intent.putExtra("com.srsdk.messageType", 3);
        startServiceCompat(context, intent);
        paused = false;
    }


    /**
     * 输出文件路径
     *
     * @return output path
     */
    public static String getOutputPath() {
        // Returns null when no listener has been stored by startRecording.
        if (null != RecSdkManager.messageListener) {
            return RecSdkManager.messageListener.getOutputPath();
        }
        return null;
    }


    /**
     * Pause recording.
     *
     * @param context the context
     */
    public static void pauseRecording(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }
        Intent intent = new Intent(context, RecSdkService.class);
        intent.putExtra("com.srsdk.messageType", 7);
        startServiceCompat(context, intent);
        // paused is flipped locally as soon as type 7 is sent. NotificationReceiver reads it to
        // choose its toggle call.
        paused = true;
    }

    /**
     * Resume recording.
     *
     * @param context the context
     */
    public static void resumeRecording(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }
        Intent intent = new Intent(context, RecSdkService.class);
        intent.putExtra("com.srsdk.messageType", 8);
        startServiceCompat(context, intent);
        // Type 8 resumes, and the flag is cleared in the same local way.
        paused = false;
    }


    /**
     * 录屏过程中，是否静音
     */
    public static void setMuted(Context context,boolean isMuted) {
        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }
        Intent intent = new Intent(context, RecSdkService.class);
        intent.putExtra("com.srsdk.messageType", 10);
        // The flag travels as an int: 1 for muted, 0 otherwise.
        intent.putExtra("intent_extra_rec_muted", (isMuted ? 1 : 0));
        RecSdkManager.startServiceCompat(context, intent);
    }


    /**
     * Sends the video factor value to the service.
     */
    public static void setVideoFactor(Context context,int progress) {
        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }

        Intent intent = new Intent(context, RecSdkService.class);
        // Types 17 and 18 share the "intent_extra_factor_value" key, so only the message type
        // tells video from audio.
        intent.putExtra("com.srsdk.messageType", 17);
        intent.putExtra("intent_extra_factor_value", progress);
        RecSdkManager.startServiceCompat(context, intent);
    }

    /**
     * Sets the audio source.
     */
    public static void setAudioSource(Context context,int audioType) {
        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }
        Intent intent = new Intent(context, RecSdkService.class);
        // Type 14 reuses the audio source key that type 13 sends when a recording starts with
        // music.
        intent.putExtra("com.srsdk.messageType", 14);
        intent.putExtra("intent_extra_rec_audio_source", audioType);
        RecSdkManager.startServiceCompat(context, intent);
    }

    /**
     * Sends the audio factor value to the service.
     */
    public static void setAudioFactor(Context context,int progress) {
        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }
        Intent intent = new Intent(context, RecSdkService.class);
        intent.putExtra("com.srsdk.messageType", 18);
        intent.putExtra("intent_extra_factor_value", progress);
        RecSdkManager.startServiceCompat(context, intent);
    }


    //-----------------------------------------------------------

    public static void startServiceCompat(Context context, Intent intent) {
        // On Android O and later, the service is started with startForegroundService; earlier
        // versions use a plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Forwards audio data to the listener.
     */
    public static void dispatchAudioData(byte[] buffer, int len) {
        // Audio buffers are dropped when no listener is set. Otherwise buffer and len are passed
        // through unchanged.
        if (messageListener != null) {
            messageListener.onAudioData(buffer, len);
        }
    }

    /**
     * Take screenshot.
     *
     * @param context the context
     * @param savePath the savePath
     */
    public static void takeScreenshot(Context context, String savePath) {
        // Action 0 marks a plain shot. takeScreenshotWithPreview passes 1.
        takeShot(context, savePath, 0);
    }

    /**
     * Take screenshot with preview.
     *
     * @param context the context
     * @param savePath the savePath
     */
    public static void takeScreenshotWithPreview(Context context, String savePath) {
        takeShot(context, savePath, 1);
    }

    public static void  takeShot(final Context context, final String savePath, final int action) {
        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }
        // Shots are refused while recording, with a toast, before any authorization is asked for.
        if (RecSdkManager.isRecording()) {
            Toast.makeText(context, context.getString(R.string.sr_recording_cannt_shot), Toast.LENGTH_SHORT).show();
            return;
        }

        // The shot request reaches the service only if authorization returns a non-null bundle. A
        // null bundle shows a toast instead.
        VerifyActivity.requestAuthorization(context, bundle -> {
            if (bundle != null) {
                Intent intent = new Intent(context, RecSdkService.class);
                intent.putExtra("com.srsdk.messageType", 100);
                intent.putExtra("intent_action", action);
                intent.putExtra("param_shot_path", savePath);
                RecSdkManager.startServiceCompat(context, intent);
            } else {
                Toast.makeText(context, context.getString(R.string.sr_auth_activity), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Does the same as setRecordingFlag but returns the stored value, so it can be used inside an
     * expression.
     */
    public static boolean setRecording(boolean recording) {
        RecSdkManager.recording = recording;
        return recording;
    }

    public static void setRecordingFlag(boolean isRecording) {
        RecSdkManager.recording = isRecording;
    }
    /**
     * Reflects the last start, save or failure broadcast or setter call, not a live query of the
     * service.
     */
    public static boolean isRecording() {
        return recording;
    }

    /**
     * Only this class's command methods set paused, so it records what was requested, not what the
     * service confirmed.
     */
    public static boolean isPaused() {
        return paused;
    }


    public static RecSdkMessageListener getMessageListener() {
        return messageListener;
    }

    public static Context getAppContext() {
        return appContext;
    }


}
