/*
 * Static entry point of the SDK. init must run first: it opens the persisted config, rescans any
 * saved recording paths, loads the recording config, and initializes the core recorder. It also
 * fixes saveDir and the root save path. Recording starts through an authorization callback, and
 * pause, resume and stop delegate to RecSdkManager while keeping the floating window in step.
 * Activities are launched through a PendingIntent, with a direct startActivity fallback, after
 * ROM-specific background-start checks. Recording paths are persisted as one '*'-joined string.
 */
package com.sr.uisdk.api;

import android.Manifest;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sr.callback.PriveviewCallBack;
import com.sr.core.NotificationReceiver;
import com.sr.core.RecSdkConfig;
import com.sr.core.RecSdkManager;
import com.sr.core.activity.VerifyActivity;
import com.sr.uisdk.R;
import com.sr.uisdk.ScreenRecordActivity;
import com.sr.uisdk.camera.FloatCameraHelper;
import com.sr.uisdk.utils.FloatWindowUtils;
import com.sr.uisdk.utils.PathUtils;
import com.sr.uisdk.utils.RecordHelper;
import com.sr.uisdk.utils.SRConfig;
import com.sr.uisdk.utils.SRHelper;
import com.sr.uisdk.utils.Utils;
import com.sr.uisdk.utils.rom.MiuiUtils;
import com.sr.uisdk.utils.rom.Rom;
import com.sr.uisdk.utils.rom.VivoUtils;
import com.welnelin.api.CaptureManager;
import com.alvaza.base.lib.utils.OSUtil;

import java.util.List;

/**
 * <p>Description: (Sdk初始化)</p>
 */

public class SdkEntry {

    /**
     * Null until init runs; then either the caller's fileDir or DCIM plus "/sr".
     */
    public static String saveDir;

    /**
     * Null until init; saveRecordingList does nothing while it is null.
     */
    public static SharedPreferences configPrefs;//录屏配置数据，持久化存储

    public static PriveviewCallBack previewCallBack;//视频预览回调

    /**
     * Result of RecSdkManager.init; while false, checkCaptureIdle returns true and
     * startRecordWithAuth does nothing.
     */
    public static boolean initialized = false;

    /**
     * true 支持正常录制 false 不支持录制
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * 视频预览的ActivityResultContract，未设置回调时为null
     */
    public static ActivityResultContract getPreviewContract() {

        return (null != previewCallBack) ? previewCallBack.getPreviewContract() : null;
    }

    /**
     * 初始化SDK
     *
     * @param context   Context上下文
     */
    public static void init(final Context context,String appId,String privateKey,String publicKey,final String savePath, final String fileDir, boolean reuseCaptureSurface) {
        final Context applicationContext = context.getApplicationContext();

        //处理上次保存的录像列表并清空
        configPrefs = applicationContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE);
        // Paths left from a previous run are passed to Utils.updateMediaInfo before the stored
        // list is cleared; clearing first would lose them.
        String _recordData = configPrefs.getString("_recording_list", "");
        if (!TextUtils.isEmpty(_recordData)) {
            restoreRecordings(context, _recordData);
            saveRecordingList(null);
        }
        //加载录制配置
        SRConfig.load(applicationContext);
        //录屏SDK初始化，核心sdk
        initialized = RecSdkManager.init(applicationContext,appId,privateKey,publicKey,reuseCaptureSurface);
        if (!TextUtils.isEmpty(fileDir)) {
            saveDir = fileDir;
        }else {
            saveDir = Environment.DIRECTORY_DCIM + "/sr" ;
        }
        //初始化录制保存路径
        String sdPath;
        if (TextUtils.isEmpty(savePath)) {
             // An empty savePath selects the app-specific external "sr" folder.
             sdPath = context.getExternalFilesDir("sr").getPath();
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    String path = context.getExternalCacheDir().getParent();
                    String cachePath = context.getCacheDir().getParent();
                    // From Q a custom path is kept only if it starts with the parent of the app's
                    // external cache dir or of its internal cache dir. For example,
                    // "/sdcard/Movies" matches neither and falls back to the external "sr" folder.
                    if (!savePath.startsWith(path) && !savePath.startsWith(cachePath)) {
                        sdPath = context.getExternalFilesDir("sr").getPath();
                    }else {
                        sdPath = savePath;
                    }
                } catch (Exception e) {
                    // Any exception here, such as a null external cache dir, keeps the caller's
                    // path unchecked.
                    sdPath = savePath;
                    e.printStackTrace();
                }
            } else {
                sdPath = savePath;
            }
        }
        PathUtils.setRootPath(sdPath);
    }

    public static boolean checkCaptureIdle(final Context context) {
        // Returns true when the SDK is not initialized or CaptureManager.checkAuth fails; only a
        // false result lets recording start.
        return !initialized || !CaptureManager.checkAuth(context);
    }

    public static RecSdkConfig buildRecConfig(Context context, RectF rectF) {
        return RecordHelper.getInstance().buildConfig(context, rectF);
    }

    public static String getSaveDir() {
        return saveDir;
    }

    // 开始录屏
    public static void startRecordWithAuth(final Context context, final RectF cropRect) {
        // isSupported always returns true, so only checkCaptureIdle can block here. The recording
        // begins inside the authorization callback, not on return.
        if (!SdkEntry.checkCaptureIdle(context) && isSupported()) {
            VerifyActivity.requestAuthorization(context, bundle -> {
                if (bundle != null) {
                    RecordHelper.getInstance().startRecord(context, buildRecConfig(context, cropRect), bundle);
                } else {
                    // A null bundle means no authorization result was delivered; the user gets a
                    // toast and nothing is recorded.
                    Toast.makeText(context, context.getString(R.string.sr_auth_activity), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // 开始录屏
    public static void verifyAndRecord(Context context) {
        // Passes a null crop rect through to buildRecConfig.
        SdkEntry.startRecordWithAuth(context, null);
    }

    // 完成录屏
    public static void stopRecording(Context context) {
        if (RecSdkManager.isRecording()) {
            RecSdkManager.stopRecording(context);
        }
    }

    /**
     * 是否正在录屏
     */
    public static boolean isRecording() {
        return RecSdkManager.isRecording();
    }

    /**
     * 是否支持暂停
     */
    public static boolean canPause() {
        return RecSdkManager.isPaused();
    }

    /**
     * 暂停录屏
     */
    public static void pauseRecording(Context context) {
        if (RecSdkManager.isRecording()) {
            // Toggles the state: a paused recording is resumed, a running one is paused, and the
            // floating window's paused flag is set to match.
            if (RecSdkManager.isPaused()) {
                RecSdkManager.resumeRecording(context);
                FloatWindowUtils.getInstance().setPaused(false);
                postPauseBroadcast(context);
            } else {
                RecSdkManager.pauseRecording(context);
                FloatWindowUtils.getInstance().setPaused(true);
                postPauseBroadcast(context);
            }
        }
    }

    public static void pauseRecording2(Context context) {
        // Only pauses and never resumes; it calls pause even when the recording is already paused.
        if (RecSdkManager.isRecording()) {
            RecSdkManager.pauseRecording(context);
            FloatWindowUtils.getInstance().setPaused(true);
            postPauseBroadcast(context);
        }
    }

    public static void postPauseBroadcast(final Context context) {
        // The broadcast carries no extras, so receivers must query the state themselves. It is
        // posted 100 ms later on the main thread whatever thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent intent = new Intent("action_record_pause");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }, 100);
    }

    public static void startScreenRecord(Context context) {
        Intent intent = new Intent(context, ScreenRecordActivity.class);
        startActivityFromBackground(context, intent);
    }

    /**
     * 调取悬浮窗拍照
     */
    public static void startCapture(Context context) {
        // While paused nothing happens; when already started, the call closes the floating camera
        // instead, so repeated calls toggle it.
        if (SRHelper.getInstance().getPaused()) {
            return;
        }

        if (SRHelper.getInstance().getStarted()) {
            FloatCameraHelper.getInstance().dismiss();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without camera permission, a toast is shown and a local broadcast is sent so another
            // component can request it; the window is not opened.
            if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, R.string.permission_camera_error, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("action_camera_permission");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                return;
            }
        }
        showFloatCamera(context);
    }

    public static void showFloatCamera(Context context) {
        FloatCameraHelper.getInstance().init(context);
        FloatCameraHelper.getInstance().showFloatWindow();
    }

    public static void startIntentSafely(Context context, Intent intent) {
        try {
            // Sends through a PendingIntent built with argument 1. On any failure it starts the
            // activity directly with setFlags(FLAG_ACTIVITY_NEW_TASK), which replaces any flags
            // set earlier.
            PendingIntent pendingIntent = NotificationReceiver.activityPendingIntent(context, intent, 1);
            pendingIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    //检查后台弹窗权限后启动Activity
    public static void startActivityFromBackground(final Context context, final Intent intent) {
        // On the OSUtil.isMiui branch (M and above), a missing background-start permission only
        // shows a toast, and the intent is not started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && OSUtil.isMiui()) {
            if (MiuiUtils.canBackgroundStart(context)) {
                try {
                    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Scans at most 10 running tasks. The first task whose base activity is in
                    // this package is moved to front before launching. A null baseActivity throws,
                    // and the catch below then launches directly.
                    List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(10);
                    if (tasks != null && tasks.size() > 0) {
                        final String packageName = context.getPackageName();
                        for (final ActivityManager.RunningTaskInfo taskInfo : tasks) {
                            if (taskInfo.baseActivity.getPackageName().equals(packageName)) {
                                manager.moveTaskToFront(taskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startIntentSafely(context, intent);
                                return;
                            }
                        }
                    }
                    startIntentSafely(context, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    startIntentSafely(context, intent);
                }
            } else {
                Toast.makeText(context, R.string.sr_no_bg_start_permission, Toast.LENGTH_SHORT).show();
            }
        } else if (Rom.isVivo()) {
            if (VivoUtils.canBackgroundStart(context)) {
                startIntentSafely(context, intent);
            } else {
                Toast.makeText(context, R.string.sr_no_bg_start_permission, Toast.LENGTH_SHORT).show();
            }
        } else {
            startIntentSafely(context, intent);
        }
    }

    public static void saveRecordingList(List recordList) {
        if (configPrefs != null) {
            String info = "";
            // Joins the entries with '*', for example ["a.mp4","b.mp4"] becomes "a.mp4*b.mp4". A
            // null or empty list stores "", which clears the list. Each element is cast to String,
            // so a non-String throws ClassCastException.
            if (recordList != null && recordList.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                int size = recordList.size();
                for (int i = 0; i < size; i++) {
                    if (i != size - 1) {
                        String record = (String) recordList.get(i);
                        buffer.append(record + "*");
                    } else {
                        buffer.append((String) recordList.get(i));
                    }
                }
                info = buffer.toString();
            }
            SharedPreferences.Editor editor = configPrefs.edit();
            editor.putString("_recording_list", info);
            // apply writes asynchronously; the in-memory value is updated at once.
            editor.apply();
        }
    }

    public static void restoreRecordings(Context context, String recordingData) {
        if (!TextUtils.isEmpty(recordingData)) {
            if (recordingData.contains("*")) {
                // The '*' is escaped because split takes a regex. "a.mp4*b.mp4" yields two paths,
                // and trailing empty pieces are dropped.
                String[] recordings = recordingData.split("\\*");
                if (recordings != null) {
                    for (String recording : recordings) {
                        Utils.updateMediaInfo(context, recording);
                    }
                }
            } else {
                Utils.updateMediaInfo(context, recordingData);
            }
        }
    }
}
