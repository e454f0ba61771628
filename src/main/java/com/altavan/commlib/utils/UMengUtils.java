/*
 * Builds analytics events for camera connection, crash, export and control-page actions, and sends
 * them through MobclickAgent. Each report method fills a string map with parameter keys from the
 * static fields below, then passes it to sendEvent. Many methods also add the device manufacturer
 * and model, a fixed "Android" system value, or the device id as the connection flow id. Crash
 * handling has two parts: recordCrashLocation saves the last app class found in a stack trace to
 * AppConfigKeeper, and reportCrash maps a class name to a scene label before reporting.
 * reportMediaInfo reads photo or video details on an RxJava io thread before reporting, and
 * initAnalytics configures the SDK with a channel derived from the build channel.
 */
package com.altavan.commlib.utils;

import android.content.Context;

import com.blankj.utilcode.util.DeviceUtils;
import com.altavan.commlib.AppUtil;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.keeper.AppConfigKeeper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class UMengUtils {

    // 定义上报的 event key 和参数 key
    public static String resolutionKey = "resolution";
    /**
     * These names are public, static and not final, so any code can reassign one and change what
     * every method here sends under it.
     */
    public static String photoAspectKey = "photo_aspect";
    public static String appCrashEvent = "app_crash_detected";
    public static String crashSceneKey = "crash_scene";
    public static String crashRecoveryResultEvent = "crash_recovery_result";
    public static String recoveryResultKey = "recovery_result";
    public static String historyConnectViewEvent = "history_camera_connect_view";
    public static String historyPreconnectViewEvent = "history_camera_preconnect_view";
    public static String cameraModelChoiceEvent = "camera_model_choice";
    public static String historyLivePreviewClickEvent = "history_camera_live_preview_click";
    public static String attemptNoKey = "attempt_no";
    public static String historyWifiCheckResultEvent = "history_camera_wifi_check_result";
    public static String resultKey = "result";
    public static String failReasonKey = "fail_reason";
    public static String historyConnectResultEvent = "history_camera_connect_result";

    public static String newCameraModelSelectedEvent = "new_camera_model_selected";
    public static String newPreconnectViewEvent = "new_camera_preconnect_view";

    public static String newCameraLivePreviewClickEvent = "new_camera_live_preview_click";
    public static String newWifiCheckResultEvent = "new_camera_wifi_check_result";

    public static String newConnectResultEvent = "new_camera_connect_result";
    public static String cameraFaqClickEvent = "camera_faq_click";
    public static String entrySourceKey = "entry_source";
    public static String connectionGuideViewEvent = "camera_connection_guide_view";
    public static String goToSettingsClickEvent = "camera_go_to_settings_click";
    /**
     * Every method here that sets this key fills it with AppUtil.getDeviceId(context), not with a
     * value tied to a single connection attempt.
     */
    public static String connectionFlowIdKey = "connection_flow_id";
    /**
     * Passed unchanged to both preInit and init in initAnalytics.
     */
    public static String appKey = "YOUR_UMENG_APP_KEY";

    public static String menuClickEvent = "menu_click";

    public static String menuNameKey = "menu_name";

    public static String discoverButtonClickEvent = "discover_page_button_click";
    public static String cameraConnectEvent = "camera_connect";
    public static String cameraModelKey = "camera_model";
    public static String firmwareVersionKey = "firmware_version";

    public static String deviceTypeKey = "device_type";
    public static String systemVersionKey = "system_version";
    public static String connectionPageKey = "connection_page";
    public static String defaultSettingsEvent = "control_page_default_settings";
    public static String shootingParametersEvent = "control_page_shooting_parameters";
    public static String captureModeKey = "capture_mode";
    public static String resolutionFpsKey = "resolution_fps";
    public static String formatKey = "format";
    public static String playbackParametersEvent = "control_page_playback_parameters";
    public static String albumMgmtButtonClickEvent = "album_list_files_mgmt_button_click";
    public static String buttonNameKey = "button_name";
    public static String deleteAction = "delete";
    public static String downloadAction = "download";
    public static String cancelAction = "cancel";
    public static String exportVideoInfoEvent = "export_video_info";
    public static String videoAspectKey = "video_aspect";
    public static String exportDurationKey = "export_duration";
    public static String exportPhotoInfoEvent = "export_photo_info";
    public static String newConnectViewEvent = "new_camera_connect_view";

    /**
     * The attempt count arrives as a string and is sent as given, next to the entry source, the
     * camera model and the device id used as flow id.
     */
    public static void reportConnectionGuideView(Context context, String entrySource, String cameraModel, String connectAttemptCount) {

        HashMap<String, String> map = new HashMap<>();

        map.put(entrySourceKey, entrySource);
        map.put(cameraModelKey, cameraModel);
        map.put(attemptNoKey, connectAttemptCount);
        map.put(connectionFlowIdKey, AppUtil.getDeviceId(context));

        sendEvent(context, connectionGuideViewEvent, map);

    }

    /**
     * Sends the same four parameters as reportConnectionGuideView, but under the go-to-settings
     * click event.
     */
    public static void reportGoToSettingsClick(Context context, String entrySource, String cameraModel, String connectAttemptCount) {

        HashMap<String, String> map = new HashMap<>();

        map.put(entrySourceKey, entrySource);
        map.put(cameraModelKey, cameraModel);
        map.put(attemptNoKey, connectAttemptCount);
        map.put(connectionFlowIdKey, AppUtil.getDeviceId(context));

        sendEvent(context, goToSettingsClickEvent, map);

    }


    /**
     * Only these two parameters are sent, with no device details and no flow id.
     */
    public static void reportShootingParameters(Context context, String captureMode, String resolutionFps) {

        HashMap<String, String> map = new HashMap<>();
        map.put(captureModeKey, captureMode);
        map.put(resolutionFpsKey, resolutionFps);

        sendEvent(context, shootingParametersEvent, map);

    }

    /**
     * failReason must not be null, because translateFailReason calls contains on it.
     * isFirstConnect picks the new-camera result event, otherwise the history event, and both
     * events carry the same map.
     */
    public static void reportConnectResult(Context context, String cameraModel, String result, String failReason, String connectAttemptCount, boolean isFirstConnect) {

        HashMap<String, String> map = new HashMap<>();
        map.put(cameraModelKey, cameraModel);
        map.put(resultKey, result);
        map.put(failReasonKey, translateFailReason(failReason));
        map.put(attemptNoKey, connectAttemptCount);
        map.put(connectionFlowIdKey, AppUtil.getDeviceId(context));

        if (isFirstConnect) {
            sendEvent(context, newConnectResultEvent, map);
        } else {
            sendEvent(context, historyConnectResultEvent, map);
        }

    }

    /**
     * key must not be null. Only the six listed view, preconnect, live-preview and model-selected
     * events receive the flow id; any other key leaves the map unchanged. The raw Map type lets
     * reportEvent pass its Object-valued map.
     */
    public static void appendFlowId(String key, Map map, Context context) {
        if (key.equals(historyConnectViewEvent) || key.equals(historyPreconnectViewEvent) || key.equals(historyLivePreviewClickEvent) || key.equals(newConnectViewEvent) || key.equals(newCameraModelSelectedEvent) || key.equals(newPreconnectViewEvent)) {
            map.put(connectionFlowIdKey, AppUtil.getDeviceId(context));
            LogUtil.logDebugWithTag(UMengUtils.class.getName(), "友盟追加FLOWID: " + "\neventkey: " + key + "\ndeviceID: " + AppUtil.getDeviceId(context));

        }
    }

    /**
     * Matches substrings of the exception text, so a message containing TimeoutException becomes
     * the "device did not respond" text. Any text that names neither exception is returned
     * unchanged.
     */
    public static String translateFailReason(String failReason) {

        if (failReason.contains("TimeoutException")) {
            return "设备未响应(信号弱或者连接不上设备)";
        } else if (failReason.contains("IchInvalidSessionException")) {
            return "设备异常";
        } else {
            return failReason;
        }
    }

    /**
     * sceneName goes through classifyCrashScene, which matches class-name fragments.
     * systemVersionKey carries the constant "Android" here, not an OS version number.
     */
    public static void reportCrash(Context context, String sceneName, String cameraModel) {
        HashMap<String, String> map = new HashMap<>();
        map.put(crashSceneKey, classifyCrashScene(sceneName));
        map.put(deviceTypeKey, DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
        map.put(systemVersionKey, "Android");
        map.put(cameraModelKey, cameraModel);

        sendEvent(context, appCrashEvent, map);

    }


    /**
     * The loop walks every frame and overwrites crashClassName at each app frame, so the stored
     * name is the last app class in the trace, the one furthest from where the throwable was
     * created. If no frame belongs to the app, an empty string is stored. Both keeper values are
     * written after the loop in every case.
     */
    public static void recordCrashLocation(Context context, Throwable throwable) {
        LogUtil.logDebugWithTag("CrashLocator", throwable.getMessage());

        StackTraceElement[] stackTrace = throwable.getStackTrace();
        String crashClassName = "";
        for (StackTraceElement element : stackTrace) {
            String className = element.getClassName();

            // 只关注你关心的类
            if (isAppClass(className)) {
                crashClassName = className;
                String methodName = element.getMethodName();
                int lineNumber = element.getLineNumber();
                String fileName = element.getFileName();

                LogUtil.logDebugWithTag("CrashLocator", "发生崩溃的类: " + className);
                LogUtil.logDebugWithTag("CrashLocator", "发生崩溃的方法: " + methodName + " (第 " + lineNumber + " 行)");
            }
        }
        AppConfigKeeper keeper = AppConfigKeeper.instance;
        keeper.putBoolean("IS_CRASH_APP", true);
        keeper.putString("CRASH_CLASS_NAME", crashClassName);

    }


    /**
     * Adds the device manufacturer and model and the fixed "Android" system value to the two photo
     * parameters.
     */
    public static void reportPhotoInfo(Context context, String resolution, String photoAspect) {
        HashMap<String, String> map = new HashMap<>();
        map.put(resolutionKey, resolution);
        map.put(photoAspectKey, photoAspect);
        map.put(deviceTypeKey, DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
        map.put(systemVersionKey, "Android");

        sendEvent(context, exportPhotoInfoEvent, map);

    }

    /**
     * Like reportPhotoInfo, but the resolution already includes the frame rate, and the export
     * duration is added.
     */
    public static void reportVideoInfo(Context context, String resolutionFps, String videoAspect, String exportDuration) {
        HashMap<String, String> map = new HashMap<>();
        map.put(resolutionFpsKey, resolutionFps);
        map.put(videoAspectKey, videoAspect);
        map.put(exportDurationKey, exportDuration);
        map.put(deviceTypeKey, DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
        map.put(systemVersionKey, "Android");
        sendEvent(context, exportVideoInfoEvent, map);
    }

    /**
     * This is a prefix match only, so classes outside com.altavan and com.dalrivio never count as app
     * frames.
     */
    public static boolean isAppClass(String className) {
        return className.startsWith("com.altavan") || className.startsWith("com.dalrivio");
    }

    /**
     * The first match wins. Only the first two checks ignore case. A class such as
     * com.dalrivio.ConnectView therefore maps to connection_camera, not editing.
     */
    public static String classifyCrashScene(String className) {
        // className must not be null. For example, com.altavan.DevicePreviewActivity lowercases to
        // a string containing "devicepreview" and maps to shooting. An empty name falls through
        // every check to unknown_other.
        if (className.toLowerCase().contains("connect")) {
            return "connection_camera";
        } else if (className.toLowerCase().contains("devicepreview")) {
            return "shooting";
        } else if (className.contains("DeviceAlbumActivity")) {
            return "preview_playback";
        } else if (className.contains("com.dalrivio")) {
            return "editing";
        } else if (className.contains("DownloadManagerActivity")) {
            return "export_media";
        } else if (className.contains("DeviceSettingsActivity")) {
            return "settings_other";
        } else {
            return "unknown_other";
        }
    }

    /**
     * Unlike the other connect events, this one also carries the device type and the system value,
     * along with the flow id.
     */
    public static void reportCameraConnect(Context context, String cameraModel, String connectionPage) {
        HashMap<String, String> map = new HashMap<>();
        map.put(cameraModelKey, cameraModel);
        map.put(deviceTypeKey, DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
        map.put(systemVersionKey, "Android");
        map.put(connectionPageKey, connectionPage);
        map.put(connectionFlowIdKey, AppUtil.getDeviceId(context));

        sendEvent(context, cameraConnectEvent, map);
    }

    /**
     * Unlike sendEvent, this logs before sending and adds the flow id only for the events that
     * appendFlowId lists. The map starts with just one parameter.
     */
    public static void reportEvent(Context context, String eventKey, String paramKey, String paramValue) {

        HashMap<String, Object> map = new HashMap<>();
        map.put(paramKey, paramValue);
        appendFlowId(eventKey, map, context);
        LogUtil.logDebugWithTag(UMengUtils.class.getName(), "友盟埋点上报: " + "\neventkey: " + eventKey + "\neventmap: " + map.toString());
        MobclickAgent.onEventObject(context, eventKey, map);

    }

    /**
     * Common send path for the report methods. The map is a raw Map so that both String-valued and
     * Object-valued maps can be passed.
     */
    public static void sendEvent(Context context, String eventKey, Map map) {
        MobclickAgent.onEventObject(context, eventKey, map);
        LogUtil.logDebugWithTag(UMengUtils.class.getName(), "友盟埋点上报: " + "\neventkey: " + eventKey + "\neventmap: " + map.toString());
    }


    /**
     * 上报图片或视频分辨率等信息
     */
    public static void reportMediaInfo(Context context, boolean isVideo, String path) {
        // The call is fire-and-forget: the Disposable is not kept, both reading and reporting run
        // on the io scheduler, and any error is only printed, so no event is sent in that case.
        if (isVideo) {
            Single.fromCallable(() -> VideoUtils.readVideoSize(path))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(videoSize -> {
                        String resolution = videoSize.width + "x" + videoSize.height;
                        String aspectRatio = videoSize.aspectRatioText;
                        // For example, 1920 by 1080 with frame rate "30" gives "1920x1080 30fps".
                        // When the rate came from the getVideoFrameRate fallback it reads like
                        // "30.0fps", and a failed read gives "0x0".
                        String resolutionFps = resolution + " " + videoSize.frameRate + "fps";
                        reportVideoInfo(context, resolutionFps, aspectRatio, videoSize.duration);

                    }, Throwable::printStackTrace);
        } else {

            Single.fromCallable(() -> ImageUtils.decodeImageSize(path))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(imageSize -> {
                        String resolution = imageSize.width + "x" + imageSize.height;
                        String aspectRatio = imageSize.ratioText;
                        reportPhotoInfo(context, resolution, aspectRatio);

                    }, Throwable::printStackTrace);
        }
    }

    /**
     * Any build channel other than amazon or googleplay is reported as tencent. The SDK is set up
     * in this order: preInit, then init with the same key and channel, then policy consent
     * recorded as granted, then process-event reporting enabled, then automatic page collection.
     */
    public static void initAnalytics(String buildChannelName, Context context) {
        String channel = "tencent";
        if (buildChannelName.equals("amazon")) {
            channel = "sumsung";
        } else if (buildChannelName.equals("googleplay")) {
            channel = "google";
        }
        UMConfigure.preInit(context, appKey, channel);
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.submitPolicyGrantResult(context, true);

        UMConfigure.setProcessEvent(true);

        // 设置页面统计模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
