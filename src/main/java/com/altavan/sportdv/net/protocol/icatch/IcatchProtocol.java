/*
 * Wraps the ICatch camera and pancam SDK classes in RxJava Observables to implement
 * IDeviceProtocol for a Wi-Fi camera. Several interface methods do work other than their names
 * suggest: takePhoto and connectDevice open the connection, stopRecording streams camera events,
 * getFileList starts the preview, switchWorkMode starts a capture and getParamList changes the
 * camera mode. Connecting builds a network transport, then prepares the camera session and then
 * the pancam session. onDeviceConnected then pulls the per-feature client objects out of both
 * sessions, and most methods later read those client fields. Numeric setting ids move through
 * getSetting, getSupportedParams and applySetting, and the display tables at the end turn raw
 * property values into labels. Mutable state is kept on the instance and updated as modes change:
 * workMode, previewMode, the cached supportedProperties list and lastStreamParam.
 */
package com.altavan.sportdv.net.protocol.icatch;

import com.altavan.sportdv.net.protocol.DeviceHost;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.blankj.utilcode.util.ActivityUtils;
import com.evsalor.control.customer.ICatchCameraAssist;
import com.evsalor.control.customer.ICatchCameraControl;
import com.evsalor.control.customer.ICatchCameraInfo;
import com.evsalor.control.customer.ICatchCameraListener;
import com.evsalor.control.customer.ICatchCameraPlayback;
import com.evsalor.control.customer.ICatchCameraProperty;
import com.evsalor.control.customer.ICatchCameraSession;
import com.evsalor.control.customer.ICatchCameraState;
import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.control.customer.exception.IchCaptureImageException;
import com.evsalor.control.customer.exception.IchDevicePropException;
import com.evsalor.control.customer.exception.IchNoSDCardException;
import com.evsalor.control.customer.exception.IchNoSuchPathException;
import com.evsalor.control.customer.exception.IchStorageFormatException;
import com.evsalor.control.customer.type.ICatchCamEvent;
import com.evsalor.pancam.customer.ICatchIPancamControl;
import com.evsalor.pancam.customer.ICatchIPancamImage;
import com.evsalor.pancam.customer.ICatchIPancamPreview;
import com.evsalor.pancam.customer.ICatchIPancamVideoPlayback;
import com.evsalor.pancam.customer.ICatchPancamConfig;
import com.evsalor.pancam.customer.ICatchPancamSession;
import com.evsalor.pancam.customer.gl.ICatchIPancamGL;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.pancam.customer.stream.ICatchIStreamStablization;
import com.evsalor.pancam.customer.type.ICatchGLColor;
import com.evsalor.pancam.customer.type.ICatchGLDisplayPPI;
import com.evsalor.reliant.customer.exception.IchDeviceException;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;
import com.evsalor.reliant.customer.exception.IchNoSuchFileException;
import com.evsalor.reliant.customer.exception.IchNotSupportedException;
import com.evsalor.reliant.customer.exception.IchPermissionDeniedException;
import com.evsalor.reliant.customer.exception.IchSocketException;
import com.evsalor.reliant.customer.exception.IchStreamAlreadyStartedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.evsalor.reliant.customer.transport.ICatchINETTransport;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.type.ICatchFile;
import com.evsalor.reliant.customer.type.ICatchH264StreamParam;
import com.evsalor.reliant.customer.type.ICatchJPEGStreamParam;
import com.evsalor.reliant.customer.type.ICatchStreamParam;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.commlib.utils.RxBus;
import com.altavan.icatch.StreamInfo;
import com.altavan.icatch.StreamInfoConvert;
import com.altavan.sportdv.R;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.bean.comparator.MediaBeanDateComparator;
import com.altavan.sportdv.bean.device.DeviceFeature;
import com.altavan.sportdv.bean.device.DevicePlatform;
import com.altavan.sportdv.bean.device.Params;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.bean.device.WorkModeStatus;
import com.altavan.sportdv.bean.device.workmode.CountDownConfig;
import com.altavan.sportdv.bean.device.workmode.IntervalConfig;
import com.altavan.sportdv.bean.device.workmode.TimerVideoConfig;
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.event.DeviceEvent;
import com.altavan.sportdv.event.DisconnectDeviceEvent;
import com.altavan.sportdv.event.SdCardRemoveEvent;
import com.altavan.sportdv.exception.RetryException;
import com.altavan.sportdv.net.protocol.IDeviceProtocol;
import com.altavan.sportdv.rxjava.RxICatchFileDownload;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.ui.device.DevicePreviewActivity;
import com.altavan.sportdv.ui.device.DeviceSetParamActivity;
import com.altavan.sportdv.ui.device.DeviceSettingsActivity;
import com.altavan.sportdv.ui.media.DeviceAlbumActivity;
import com.altavan.sportdv.ui.media.DownloadManagerActivity;
import com.altavan.sportdv.ui.media.MediaDetailsListActivity;
import com.altavan.sportdv.utils.FileUtils;
import com.altavan.sportdv.utils.GsonUtil;
import com.altavan.sportdv.utils.TimeUtils;
import com.altavan.sportdv.utils.WifiUtils;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


@SuppressWarnings("ALL")
public class IcatchProtocol implements IDeviceProtocol {

    /**
     * Left at the int default of 0. It is written as the slow-motion value whenever a mode other
     * than SLOW_VIDEO is applied, while slowMotionOn (1) turns it on. queryWorkMode treats a
     * current slow-motion value of 1 as SLOW_VIDEO.
     */
    public static int slowMotionOff;
    public static int slowMotionOn = 1;
    public static final Integer[] fullPreviewModes = {1, 2, 3, 4, 5, 6, 7};
    public static final Integer[] basePreviewModes = {1, 2, 3, 4};
    /**
     * Passed inverted as the second argument of previewClient.start in startPreview, so setting
     * this true starts the stream with that flag false.
     */
    public static boolean muted = false;
    public static boolean debugMode = false;

    /**
     * The single listener built by addEventListeners and registered for every id in eventIds.
     * removeEventListeners passes this same reference when unregistering, so the listener is
     * matched by identity.
     */
    public ICatchCameraListener cameraListener;
    /**
     * The last mode read from the camera (queryWorkMode) or switched to successfully
     * (getParamList). getFileList reads it to pick a preview mode, handleDeviceEvent reads it to
     * skip the refresh in TIME_LAPSE_PHOTO, and getSupportedParams reads it to filter video sizes.
     */
    public WorkMode workMode;
    /**
     * Filled lazily by the first isPropertySupported call that finds propertyClient set, and never
     * refreshed after that. It stays null if the fetch throws, so the next lookup tries again.
     */
    public List<Integer> supportedProperties;
    /**
     * Preview mode number as handed to controlClient.changePreviewMode. queryWorkMode and
     * getFileList use 1 for photo, 2 for video, 3 for time-lapse photo and 4 for time-lapse video.
     * startPreview reads it to choose the photo or the video capacity query.
     */
    public int previewMode;
    /**
     * SSID recorded when a connection succeeds, read from the phone's current Wi-Fi.
     */
    public String wifiName;
    /**
     * Set only by isConnected. getSettingName, toDisplayValue, the display-value tables and
     * queryWorkMode's null-client message all dereference it, so isConnected must run before any
     * of them.
     */
    public Context context;
    public ICatchCameraSession cameraSession;              //WIFI 链接 session
    public ICatchCameraInfo cameraInfo;                    //设备信息相关
    public ICatchCameraProperty propertyClient;            //属性相关操作
    public ICatchCameraState stateClient;                  //状态获取相关
    public ICatchITransport transport;                     //传输层
    public ICatchCameraPlayback playbackClient;            //回放相关操作
    public ICatchCameraControl controlClient;              //控制操作相关
    public ICatchPancamSession pancamSession;              //全景设备 session
    public ICatchIPancamImage imageClient;                 //图片处理相关
    public ICatchIPancamGL glClient;                       //画面相关
    public ICatchIPancamPreview previewClient;             //预览相关
    public ICatchIPancamVideoPlayback videoPlaybackClient; //视频回放相关
    public ICatchIStreamStablization streamStablization;   //视频防抖相关
    public ICatchIPancamControl pancamControl;             //全景相关
    public ICatchCameraAssist cameraAssist;                //ic+ 分情景配置相关
    public ICatchIStreamProvider streamProvider;
    /**
     * Lets connectDevice return at once when sessions are already up. It becomes true only when
     * both sessions prepare, and disconnect clears it.
     */
    public boolean connected = false;
    public String logTag = IcatchProtocol.class.getSimpleName();
    /**
     * Shared by toMediaBean, which parses camera file dates with it, and getThumbnail, which
     * formats the time written to the camera. It uses the phone's default locale and time zone.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
    /**
     * Stream param of the last preview that actually started. buildStreamParam falls back to it
     * when the camera's streaming info cannot be read or converted.
     */
    public ICatchStreamParam lastStreamParam = null;
    // camera event ids to listen for
    public int[] eventIds = {35, 82, 81, 55, 33, 34, 36, 74, 19, 20};
    /**
     * handleDeviceEvent has a case for each of these ten ids, and removeEventListeners walks the
     * same array. An id added here is therefore registered and unregistered together, but it only
     * produces output once a case exists for it.
     */
    public boolean listening = true;
    /**
     * Starts true and is set true again by stopRecording. removeEventListeners clears it, so only
     * the first removal after each subscription unregisters anything.
     */
    public boolean pendingReset = false;
    public final String deviceModel;

    public IcatchProtocol(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public static boolean resumePreview(IcatchProtocol ctrl) throws IchCameraModeException, IchDeviceException,
            IchInvalidArgumentException, IchInvalidSessionException, IchSocketException,
            IchStreamAlreadyStartedException, IchStreamNotRunningException, IchStreamNotSupportException,
            IchTransportException, InterruptedException {
        return ctrl.startPreview();
    }

    public ICatchCameraSession getCameraSession() {
        return cameraSession;
    }

    public ICatchPancamSession getPancamSession() {
        return pancamSession;
    }

    public ICatchCameraControl getControlClient() {
        return controlClient;
    }

    public ICatchCameraState getStateClient() {
        return stateClient;
    }

    public ICatchCameraPlayback getPlaybackClient() {
        return playbackClient;
    }

    public ICatchIPancamPreview getPreviewClient() {
        return previewClient;
    }

    public ICatchIStreamProvider getStreamProvider() {
        return streamProvider;
    }

    public ICatchIPancamVideoPlayback getVideoPlaybackClient() {
        return videoPlaybackClient;
    }

    public ICatchIPancamControl getPancamControl() {
        return pancamControl;
    }

    public boolean isPropertySupported(int propertyId) {
        // The first successful fetch is cached for the rest of the connection. Before clients
        // exist the lookup simply answers false and leaves the cache empty.
        if (supportedProperties == null) {
            ICatchCameraProperty propertyClient = this.propertyClient;
            if (propertyClient != null) {
                try {
                    supportedProperties = propertyClient.getSupportedProperties();
                } catch (IchCameraModeException | IchSocketException | IchInvalidSessionException | IchDevicePropException e) {
                    e.printStackTrace();
                }
            }
        }
        List<Integer> supportedProperties = this.supportedProperties;
        // Reads the field into a local so the null check and contains() see the same list. It
        // returns false both for unsupported ids and when the list could not be fetched.
        return supportedProperties != null && supportedProperties.contains(propertyId);
    }

    public void initClients() {
        // Must run after both sessions are prepared, and the order inside matters: glClient comes
        // from imageClient and streamStablization from videoPlaybackClient. If one getter throws,
        // the getters after it are skipped and those fields keep their previous values, which are
        // null on a first connect.
        try {
            controlClient = cameraSession.getControlClient();                   //控制操作相关
            cameraInfo = cameraSession.getInfoClient();                         //设备信息相关
            propertyClient = cameraSession.getPropertyClient();                 //属性相关操作
            playbackClient = cameraSession.getPlaybackClient();                 //回放相关操作
            stateClient = cameraSession.getStateClient();                       //状态获取相关
            imageClient = pancamSession.getImage();                             //图片处理相关
            glClient = imageClient.enableGLRender(1);                           //画面相关
            previewClient = pancamSession.getPreview();                         //预览相关
            videoPlaybackClient = pancamSession.getVideoPlayback();             //视频回放相关
            streamStablization = videoPlaybackClient.getStreamStablization();   //视频防抖相关
            pancamControl = pancamSession.getControl();                         //全景相关
            // cameraAssist comes from the transport rather than from a session, so it follows
            // whichever transport the latest connectDevice or reconnect built.
            cameraAssist = ICatchCameraSession.getCameraAssist(transport);      //ic+ 分情景配置相关
        } catch (IchInvalidSessionException | IchNotSupportedException | IchStreamNotRunningException
                | IchPermissionDeniedException | IchInvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    public Observable queryMediaList(int fileType) {
        // Emits one MediaBean per file, not a list. listMediaFiles fetches the whole listing in
        // one blocking call, which is flattened and converted with toMediaBean. syncTime gathers
        // the beans back into a sorted list.
        return Observable.<List<ICatchFile>>create(emitter -> listMediaFiles(fileType, emitter))
                .flatMap(Observable::fromIterable)
                .map(this::toMediaBean);
    }

    @Override
    public Observable switchWorkMode(WorkMode workMode) {
        // Starts a capture or recording in the given mode through startCapture. The emitted
        // Boolean is the camera's answer, and SD-card problems arrive as ApiException errors 2011
        // (no card) or 2012 (full).
        return Observable.create(emitter -> startCapture(workMode, emitter));
    }

    public final synchronized Boolean connectDevice(Emitter emitter) {
        // Synchronized like disconnect, so a connect and a teardown on this instance cannot
        // interleave. When not yet connected, every call builds a new transport and new sessions.
        // If a step fails, the objects built so far stay in their fields for disconnect to
        // destroy.
        if (connected) {
            return true;
        }
        String ipAddress = DeviceHost.host("192.168.1.1");
        // The camera host is resolved through DeviceHost, and the phone's own Wi-Fi address is
        // given to the transport alongside it.
        String localIpAddress = WifiUtils.getIpAddress2(SportApplication.getInstance());

        transport = new ICatchINETTransport(ipAddress, localIpAddress);  //网络链接相关

        try {
            transport.prepareTransport();
        } catch (IchTransportException e) {
            e.printStackTrace();
            return false;
        }

        if (!prepareCameraSession()) {
            return false;
        }

        // The camera session must be prepared before the pancam session on the same transport.
        // connected reflects only the pancam result, because reaching it means every earlier step
        // succeeded.
        boolean b = preparePancamSession();
        connected = b;
        return b;
    }

    @Override
    public Observable getBatterySetting() {
        // Reads the battery level once and wraps it in a text-type Setting whose key, value and
        // label are all the raw level. It bypasses getSettingDisplayValue, so the charging and low
        // labels used for id 20481 do not appear here.
        return Observable.create(new ObservableOnSubscribe<Setting>() {
            @Override
            public void subscribe(ObservableEmitter<Setting> emitter) throws
                    IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException {
                int currentBatteryLevel = controlClient.getCurrentBatteryLevel();
                Setting setting = new Setting(getString(R.string.set_battery_show), "ATTR_BATTERY",
                        new Params("ATTR_BATTERY", currentBatteryLevel, String.valueOf(currentBatteryLevel)), Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_TEXT);
                emitter.onNext(setting);
                emitter.onComplete();
            }
        });
    }

    public final boolean prepareCameraSession() {
        // Enables PTP/IP on the transport's camera config before the session is created. A failure
        // there is only logged, and session preparation goes ahead anyway.
        try {
            ICatchCameraSession.getCameraConfig(transport).enablePTPIP();
        } catch (IchInvalidArgumentException e) {
            LogUtil.logDebugWithTag(logTag, "enablePTPIP IchInvalidArgumentException");
            e.printStackTrace();
        }

        cameraSession = ICatchCameraSession.createSession();
        boolean result = false;
        try {
            // prepareSession gets two attempts with a two-second pause between them. An exception
            // in either attempt is logged and ends with false, because result only turns true when
            // an attempt returns true.
            result = cameraSession.prepareSession(transport);
            if (!result) {
                Thread.sleep(2_000);
                result = cameraSession.prepareSession(transport);
                if (!result) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final boolean preparePancamSession() {
        boolean result = false;
        try {
            pancamSession = ICatchPancamSession.createSession();
            // DPI comes from Resources.getSystem(), so it describes the physical display rather
            // than any activity's configuration. The session is prepared with a black GL
            // background and gets the same two-attempt, two-second retry as the camera session.
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            ICatchGLDisplayPPI ppi = new ICatchGLDisplayPPI(metrics.xdpi, metrics.ydpi);

            result = pancamSession.prepareSession(transport, ICatchGLColor.BLACK, ppi);
            if (!result) {
                Thread.sleep(2_000);
                result = pancamSession.prepareSession(transport, ICatchGLColor.BLACK, ppi);
                if (!result) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final boolean startPreview() throws IchCameraModeException, IchDeviceException, IchInvalidArgumentException,
            IchInvalidSessionException, IchSocketException, IchStreamAlreadyStartedException,
            IchStreamNotRunningException, IchStreamNotSupportException, IchTransportException, InterruptedException {
        LogUtil.logDebug("开始预览-----startPreview");

        if (previewClient.isStreamingOn()) {
            if (!previewClient.stop()) {
                throw new RetryException(1000);
            }
        }

        if (stateClient.isCameraBusy()) {
            // A pending file download is cancelled before giving up, so a later retry can find the
            // camera idle.
            playbackClient.cancelFileDownload();
            LogUtil.logVerboseWithTag(logTag, "isCameraBusy 重试 ");
            throw new RetryException(1000);
        }

        // 拍照 和录像时的可拍容量
        try {
            // previewMode 1 and 3 are the photo modes, so they query free image space, and every
            // other value queries remaining recording time. The values are discarded, and a
            // failure is only logged.
            if (previewMode != 1 && previewMode != 3) {
                controlClient.getRemainRecordingTime();
            } else {
                controlClient.getFreeSpaceInImages();
            }
        } catch (Exception e) {
            LogUtil.logDebugWithTag(logTag, "mNewControlClient.getRemainRecordingTime() is Exception");
        }

        try {
            // disableRender hands back the raw stream provider, so frames are taken through
            // streamProvider instead of the SDK's GL renderer. A failure keeps the previous
            // provider.
            streamProvider = previewClient.disableRender();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 64: MJPG codec
            ICatchPancamConfig.getInstance().setOutputCodec(64, 149);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ICatchPancamConfig.getInstance().setPreviewCacheParam(400, 200);
        // buildStreamParam reads the camera's current streaming info, so the stream starts with
        // the camera's own codec and size when those can be read.
        ICatchStreamParam param = buildStreamParam();
        // The EK7000 and EK7000 Pro models get a 100 ms pause before the stream starts.
        if (DevicePlatform.EK7000_ICATCH.getDevicelModel().equals(deviceModel) || DevicePlatform.EK7000PRO_ICATCH.getDevicelModel().equals(deviceModel)) {
            Thread.sleep(100L);
        }
        boolean started = previewClient.start(param, !muted);
        if (started) {
            // Only a param that started is remembered, so buildStreamParam's fallback always
            // refers to a stream that has worked.
            lastStreamParam = param;
        }
        return started;
    }

    public boolean isSettingEnabled(int settingId) throws IchCameraModeException, IchDevicePropException,
            IchInvalidSessionException, IchSocketException, IchTryAgainException {
        // Every id other than the date stamp counts as enabled. The date stamp is disabled only
        // while the video size is exactly "1280x720 240", and applySetting keeps the same rule
        // from the other side.
        if (settingId != 54791) {
            return true;
        }
        // date stamp is not available at 720P 240fps
        return !propertyClient.getCurrentVideoSize().equals("1280x720 240");
    }

    public final void initDevice(ObservableEmitter emitter) {
        // A failed connection arrives as a false value, not as an error. takePhoto's doOnNext
        // decides what happens next.
        emitter.onNext(connectDevice(emitter));
        emitter.onComplete();
    }

    public final void onDeviceConnected(Boolean success) {
        // Runs only on success: it creates the clients, stores the SSID and primes the
        // supported-property cache through the 55345 lookup, whose answer is discarded. A false
        // value leaves every client field as it was.
        if (success) {
            LogUtil.logVerboseWithTag(logTag, "初始化成功: ");
            initClients();
            wifiName = WifiUtils.getSsid(SportApplication.getInstance());
            isPropertySupported(55345);
        }
    }

    public final void queryWorkMode(ObservableEmitter emitter) throws IchCameraModeException, IchDevicePropException,
            IchInvalidSessionException, IchSocketException, IchTryAgainException {
        ICatchCameraControl controlClient = this.controlClient;
        // Clients are null until a connection succeeds. Throwing here turns that into an onError
        // carrying the localized restart message.
        if (controlClient == null) {
            throw new NullPointerException(context.getString(R.string.restart_camera));
        }
        int currentCameraMode = controlClient.getCurrentCameraMode();
        LogUtil.logVerboseWithTag(logTag, "获取工作模式 currentCameraMode: " + currentCameraMode);
        WorkMode mode;
        switch (currentCameraMode) {
            case 1:
            case 17:
                previewMode = 2;
                // The order decides ties. With slow motion at 1 and 55078 at 2, the result is
                // still SLOW_VIDEO, because slow motion is checked first.
                if (isPropertySupported(54805) && propertyClient.getCurrentSlowMotion() == 1) {
                    mode = WorkMode.SLOW_VIDEO;
                } else if (isPropertySupported(55078) && propertyClient.getCurrentPropertyValue(55078) > 0) {
                    mode = WorkMode.FAST_VIDEO;
                } else if (isPropertySupported(55077) && propertyClient.getCurrentPropertyValue(55077) > 0) {
                    mode = WorkMode.LOOP_VIDEO;
                } else {
                    mode = WorkMode.NORMAL_VIDEO;
                }
                break;
            case 3:
                previewMode = 1;
                // A burst number of 1 is the off value, as toDisplayValue and
                // getSettingDisplayValue both show 1 as off. Any other number means burst.
                if (propertyClient.getCurrentBurstNumber() != 1) {
                    mode = WorkMode.BURST_PHOTO;
                } else if (propertyClient.getCurrentCaptureDelay() > 0) {
                    mode = WorkMode.DELAY_PHOTO;
                } else {
                    mode = WorkMode.NORMAL_PHOTO;
                }
                break;
            case 7:
            case 9:
                previewMode = 3;
                mode = WorkMode.TIME_LAPSE_PHOTO;
                // A zero interval is replaced with the second supported interval. The supported
                // list needs at least two entries, or get(1) throws and the subscriber receives
                // onError.
                if (propertyClient.getCurrentTimeLapseInterval() == 0) {
                    propertyClient.setTimeLapseInterval(propertyClient.getSupportedTimeLapseIntervals().get(1));
                }
                break;
            case 8:
            case 10:
                previewMode = 4;
                mode = WorkMode.TIME_LAPSE_VIDEO;
                if (propertyClient.getCurrentTimeLapseInterval() == 0) {
                    propertyClient.setTimeLapseInterval(propertyClient.getSupportedTimeLapseIntervals().get(1));
                }
                break;
            default:
                // For an unrecognised mode, slow motion, 55078 and 55077 are cleared before
                // switching to preview mode 2. If the camera then reports mode 1 or 17, the next
                // query reads NORMAL_VIDEO.
                previewMode = 2;
                propertyClient.setSlowMotion(slowMotionOff);
                setPropertyIfSupported(55078, 0);
                setPropertyIfSupported(55077, 0);
                this.controlClient.changePreviewMode(2);
                mode = WorkMode.NORMAL_VIDEO;
                break;
        }
        // Stored before it is emitted, so event handling, getFileList and the settings filter see
        // the new mode as soon as subscribers do.
        workMode = mode;
        emitter.onNext(mode);
        emitter.onComplete();
    }

    @Override
    public Observable startRecording() {
        // Returns the fixed list of modes this protocol offers without touching the camera.
        // LONG_EXPOSURE_PHOTO, LIGHT_PAINTING_PHOTO, HDR_VIDEO, RECORDING_SHOOTING_VIDEO and
        // MOTION_LAPSE_VIDEO get labels in isConnected but are left out here.
        ArrayList<WorkMode> arrayList = new ArrayList<>();
        arrayList.add(WorkMode.NORMAL_PHOTO);
        arrayList.add(WorkMode.BURST_PHOTO);
        arrayList.add(WorkMode.DELAY_PHOTO);
        arrayList.add(WorkMode.TIME_LAPSE_PHOTO);
        arrayList.add(WorkMode.NORMAL_VIDEO);
        arrayList.add(WorkMode.LOOP_VIDEO);
        arrayList.add(WorkMode.TIME_LAPSE_VIDEO);
        arrayList.add(WorkMode.SLOW_VIDEO);
        arrayList.add(WorkMode.FAST_VIDEO);
        return Observable.just(arrayList);
    }

    @Override
    public Observable stopRecording() {
        // Subscribing registers the camera event listeners and turns camera events into
        // DeviceEvent values, and disposing unregisters them. listening is reset first so the
        // dispose after this subscription really removes the listeners. The observable never
        // completes on its own.
        listening = true;
        return Observable.create(emitter -> addEventListeners(emitter))
                .doOnDispose(() -> removeEventListeners())
                .cast(DeviceEvent.class);
    }

    @Override
    public Observable takePhoto() {
        // Opens the connection: subscribing runs initDevice (transport and both sessions), and
        // each emitted success flag goes to onDeviceConnected, which builds the clients.
        return Observable.<Boolean>create(this::initDevice).doOnNext(this::onDeviceConnected);
    }

    /**
     * The camera is connected by opening its sessions (takePhoto above); asking its mode first, as
     * other cameras are connected, needs those sessions.
     */
    @Override
    public Observable connectDevice() {
        return takePhoto();
    }

    @Override
    public Observable getDeviceInfo() {
        // Emits the WorkMode read from the camera, which also refreshes the workMode and
        // previewMode fields.
        return Observable.create(emitter -> queryWorkMode(emitter));
    }

    public final MediaBean deleteMedia(MediaBean mediaBean) throws
            IchCameraModeException, IchDeviceException, IchInvalidSessionException, IchNoSuchFileException, IchSocketException {

        // The bean's sourceUrl is parsed with Gson into an ICatchFile, which is what the playback
        // client deletes. A false answer becomes ApiException(-1), and SDK exceptions pass
        // straight through.
        ICatchFile file = (ICatchFile) GsonUtil.fromJson(mediaBean.getSourceUrl(), ICatchFile.class);
        if (!playbackClient.deleteFile(file)) {
            throw new ApiException(-1, "删除失败");
        }
        return mediaBean;
    }

    public Observable queryWorkModeStatus() {
        // Reports whether the camera is in the middle of a capture. Modes 17, 7 and 8 count as
        // working, and 1, 3, 9 and 10 as idle. For any other mode, playback, recording and
        // time-lapse are stopped if they are running, and working is left unset.
        return Observable.create(new ObservableOnSubscribe<WorkModeStatus>() {
            @Override
            public void subscribe(ObservableEmitter<WorkModeStatus> emitter)
                    throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchStreamNotRunningException, IchTransportException, IchTryAgainException {
                WorkModeStatus workModeStatus = new WorkModeStatus();
                int currentCameraMode = controlClient.getCurrentCameraMode();
                int curTime = 0;

                // Elapsed time comes from property 55293 when the camera supports it; otherwise it
                // stays 0.
                if (isPropertySupported(55293)) {
                    curTime = propertyClient.getCurrentPropertyValue(55293);
                }

                workModeStatus.setTime(curTime);
                // This is the cached field, not a fresh read, so it reflects the last
                // queryWorkMode or successful getParamList.
                workModeStatus.setWorkMode(workMode);
                LogUtil.logVerboseWithTag(logTag, "camera 模式 " + currentCameraMode + "  当前录像时间" + curTime);
                switch (currentCameraMode) {
                    case 1:
                    case 3:
                    case 9:
                    case 10:
                        workModeStatus.setWorking(false);
                        break;
                    case 17:
                    case 7:
                    case 8:
                        workModeStatus.setWorking(true);
                        break;
                    default:
                        LogUtil.logVerboseWithTag(logTag, "不知道啥模式 " + currentCameraMode);

                        if (stateClient.isMoviePlaying()) {
                            LogUtil.logVerboseWithTag(logTag, "停止回放 ");
                            videoPlaybackClient.stop();
                        }
                        if (stateClient.isMovieRecording()) {
                            LogUtil.logVerboseWithTag(logTag, "停止录像模式");
                            controlClient.stopMovieRecord();
                        }
                        if (stateClient.isTimeLapseStillOn() ||
                                stateClient.isTimeLapseVideoOn()) {
                            LogUtil.logVerboseWithTag(logTag, "停止缩时模式 CameraMode:");
                            controlClient.stopTimeLapse();
                        }
                        break;
                }

                emitter.onNext(workModeStatus);
                emitter.onComplete();
            }

        });
    }

    @Override
    public Observable deleteFiles(List needDelFiles) {
        return IDeviceProtocol.super.deleteFiles(needDelFiles);
    }

    @Override
    public Observable downloadFiles(List needDownloadFile) {
        return Observable.fromIterable(needDownloadFile)
                .map(bean -> deleteMedia((MediaBean) bean));
    }

    public boolean reconnect() {
        // Builds a new transport but prepares the existing session objects again instead of
        // creating new ones, so connectDevice must already have created them. Unlike
        // prepareCameraSession, an enablePTPIP failure aborts here. The connected flag is not
        // changed. Clients are fetched again only when both sessions prepare.
        String ipAddress = DeviceHost.host("192.168.1.1");
        String localIpAddress = WifiUtils.getIpAddress2(SportApplication.getInstance());

        transport = new ICatchINETTransport(ipAddress, localIpAddress);  //网络链接相关
        try {
            transport.prepareTransport();
            ICatchCameraSession.getCameraConfig(transport).enablePTPIP();

            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            ICatchGLDisplayPPI ppi = new ICatchGLDisplayPPI(metrics.xdpi, metrics.ydpi);
            // Only the plain EK7000 model pauses here, whereas startPreview pauses for both EK7000
            // models.
            if (DevicePlatform.EK7000_ICATCH.getDevicelModel().equals(deviceModel)) {
                Thread.sleep(100L);
            }
            // The && short-circuits, so the second camera-session attempt runs immediately, with
            // no pause, and only when the first returns false. The pancam session gets a single
            // attempt.
            if (!cameraSession.prepareSession(transport) && !cameraSession.prepareSession(transport)) {
                return false;
            }
            if (!pancamSession.prepareSession(transport, ICatchGLColor.BLACK, ppi)) {
                return false;
            }
            initClients();
            return true;
        } catch (IchInvalidArgumentException | InterruptedException | IchTransportException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setZoom(int target) {
        // Steps the zoom one zoomIn or zoomOut call at a time and reads the ratio again after each
        // step until it reaches or passes the target. From 1.0 toward 3, for example, it zooms in
        // until the reported ratio is at least 3.0. Any SDK error is logged and ends the stepping.
        try {
            float currentZoomRatio = propertyClient.getCurrentZoomRatio();
            float targetRatio = target;
            if (currentZoomRatio > targetRatio) {
                while (currentZoomRatio > targetRatio) {
                    controlClient.zoomOut();
                    currentZoomRatio = propertyClient.getCurrentZoomRatio();
                }
            } else {
                while (currentZoomRatio < targetRatio) {
                    controlClient.zoomIn();
                    currentZoomRatio = propertyClient.getCurrentZoomRatio();
                }
            }
        } catch (IchSocketException e) {
            e.printStackTrace();
        } catch (IchCameraModeException e) {
            e.printStackTrace();
        } catch (IchStorageFormatException e) {
            e.printStackTrace();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        } catch (IchDevicePropException e) {
            e.printStackTrace();
        }
    }

    @Override
    public DeviceFeature getDeviceFeature() {
        return IDeviceProtocol.super.getDeviceFeature();
    }

    @Override
    public Observable getSettings() {
        // Emits only the 20511 string setting. If that read fails, the observable completes empty
        // instead of failing.
        try {
            String currentStringPropertyValue = propertyClient.getCurrentStringPropertyValue(20511);
            return Observable.just(buildStringSetting(20511, currentStringPropertyValue));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Observable.empty();
    }

    @Override
    public String getParamValue(String key) {
        return IDeviceProtocol.super.getParamValue(key);
    }

    public Setting getSetting(int settingId)
            throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        switch (settingId) {
            case 4098:
                return buildStringSetting(settingId, "");
            case 20481:
                return buildSetting(settingId, controlClient.getCurrentBatteryLevel());
            case 20483:
                return buildStringSetting(settingId, propertyClient.getCurrentImageSize());
            case 20485:
                return buildSetting(settingId, propertyClient.getCurrentWhiteBalance());
            case 20498:
                return buildSetting(settingId, propertyClient.getCurrentCaptureDelay());
            case 20504:
                return buildSetting(settingId, propertyClient.getCurrentBurstNumber());
            case 20511:
                return buildStringSetting(settingId, propertyClient.getCurrentStringPropertyValue(settingId));
            case 54805:
                return buildSetting(settingId, propertyClient.getCurrentSlowMotion());
            case 20506:
                return buildSetting(settingId, propertyClient.getCurrentTimeLapseDuration());
            case 20507:
                return buildSetting(settingId, propertyClient.getCurrentTimeLapseInterval());
            case 54789:
                return buildStringSetting(settingId, propertyClient.getCurrentVideoSize());
            case 54790:
                return buildSetting(settingId, propertyClient.getCurrentLightFrequency());
            case 54791:
                return buildSetting(settingId, propertyClient.getCurrentDateStamp());
            default:
                int value = propertyClient.getCurrentPropertyValue(settingId);
                LogUtil.logVerboseWithTag(logTag, settingId + "  name: " + getSettingName(settingId) + " 当前值" + value);
                return buildSetting(settingId, value);
        }
    }

    @Override
    public Observable setParameter(WorkMode workMode, String settingId) {
        // Emits the list of selectable Params for the setting (fetchSettingValues, then
        // getSupportedParams). The resolution filter there uses the cached workMode field, not the
        // mode passed in.
        return Observable.create(emitter -> fetchSettingValues(settingId, emitter));
    }

    /**
     * 网络图像传输 URL
     *
     * @return
     */
    public String getStreamUrl() {
        String s = null;
        ICatchVideoFormat videoFormat = null;
        try {
            // Any read failure leaves videoFormat null, so the method returns null and
            // buildStreamParam falls back.
            videoFormat = propertyClient.getCurrentStreamingInfo();
        } catch (IchSocketException | IchCameraModeException | IchInvalidSessionException | IchDevicePropException e) {
            e.printStackTrace();
        }

        if (videoFormat == null) {
            return null;
        }
        // codec 41: H264, 64: MJPG
        if (isPropertySupported(55214)) {
            //Type=H264&W=640&H=480&BR=5000K&FPS=30&
            if (videoFormat.getCodec() == 41) {
                // For example, codec 41 at 640x480 with a bitrate of 5000 and 30 fps gives
                // "H264?W=640&H=480&BR=5000&FPS=30&". Without property 55214 the FPS part and the
                // trailing separator are left out. A codec other than 41 or 64 leaves s null.
                s = "H264" + "?" + "W=" + videoFormat.getVideoW() + "&"
                        + "H=" + videoFormat.getVideoH() + "&"
                        + "BR=" + videoFormat.getBitrate() + "&"
                        + "FPS=" + videoFormat.getFrameRate() + "&";
            } else if (videoFormat.getCodec() == 64) {
                s = "MJPG" + "?" + "W=" + videoFormat.getVideoW() + "&"
                        + "H=" + videoFormat.getVideoH() + "&"
                        + "BR=" + videoFormat.getBitrate() + "&"
                        + "FPS=" + videoFormat.getFrameRate() + "&";
            }
        } else {
            //Type=H264&W=640&H=480&BR=5000K"
            if (videoFormat.getCodec() == 41) {
                s = "H264" + "?" + "W=" + videoFormat.getVideoW() + "&"
                        + "H=" + videoFormat.getVideoH() + "&"
                        + "BR=" + videoFormat.getBitrate();
            } else if (videoFormat.getCodec() == 64) {
                s = "MJPG" + "?" + "W=" + videoFormat.getVideoW() + "&"
                        + "H=" + videoFormat.getVideoH() + "&"
                        + "BR=" + videoFormat.getBitrate();
            }
        }
        return s;
    }

    @Override
    public Observable stopWorkMode(WorkMode workMode) {
        // Delegates to stopAll, which decides what to stop from the camera's live state rather
        // than from the given mode.
        return Observable.create(emitter -> stopAll(emitter));
    }

    public final void stopAll(ObservableEmitter emitter) throws
            IchCameraModeException, IchInvalidSessionException, IchSocketException, IchStreamNotRunningException, IchTransportException {
        // Checks playback, recording and time-lapse in that order and stops each one that is
        // active. The emitted flag is the result of the last stop attempted, or false when nothing
        // was running. For example, recording stopped with 0 followed by a time-lapse stop
        // returning false emits false.
        LogUtil.logVerboseWithTag(logTag, describeState());
        boolean result = false;
        if (stateClient.isMoviePlaying()) {
            LogUtil.logVerboseWithTag(logTag, "停止回放 ");
            result = videoPlaybackClient.stop();
        }
        if (stateClient.isMovieRecording()) {
            LogUtil.logVerboseWithTag(logTag, "停止录像模式");
            // A stopMovieRecord return of 0 counts as stopped. Any other value leaves result as
            // the playback stop left it.
            if (controlClient.stopMovieRecord() == 0) {
                result = true;
            }
        }
        if (stateClient.isTimeLapseStillOn() ||
                stateClient.isTimeLapseVideoOn()) {
            LogUtil.logVerboseWithTag(logTag, "停止缩时模式 CameraMode:");
            result = controlClient.stopTimeLapse();
        }

        emitter.onNext(result);
        emitter.onComplete();
    }

    /**
     * 开启预览
     */
    @Override
    public Observable getFileList() {
        // Starts the preview. The cached workMode is first mapped to a preview mode: photo modes
        // give 1, TIME_LAPSE_PHOTO 3, TIME_LAPSE_VIDEO 4 and everything else 2, and the switch is
        // made only when the camera is not already there. A RetryException from startPreview is
        // handled by the composed retry, and a start that returns false becomes an error.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws
                    IchCameraModeException, IchDeviceException, IchInvalidArgumentException, IchInvalidSessionException, IchSocketException, IchStreamAlreadyStartedException, IchStreamNotRunningException, IchStreamNotSupportException, IchTransportException, InterruptedException {
                try {
                    if (workMode != null) {
                        int mode = 2;
                        switch (workMode) {
                            case TIME_LAPSE_VIDEO:
                                mode = 4;
                                break;
                            case NORMAL_PHOTO:
                            case BURST_PHOTO:
                            case DELAY_PHOTO:
                            case LIGHT_PAINTING_PHOTO:
                            case LONG_EXPOSURE_PHOTO:
                                mode = 1;
                                break;
                            case TIME_LAPSE_PHOTO:
                                mode = 3;
                                break;
                            default:
                                break;
                        }
                        // A failed mode switch is only logged, and the preview is still started in
                        // whatever mode the camera is in.
                        changePreviewMode(mode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resumePreview(IcatchProtocol.this)) {
                    emitter.onNext("");
                    emitter.onComplete();
                } else {
                    // In RxJava an onError after disposal goes to the global error handler, so it
                    // is skipped once the subscriber has gone.
                    if (!emitter.isDisposed())
                        emitter.onError(new Throwable("start Preview failed"));
                }
            }
        }).compose(RxUtils.composeRetryException());
    }

    @Override
    public Observable syncTime() {
        // Waits until the camera is idle (ensureIdle throws RetryException while recording or
        // streaming). It then lists files of type 15 and emits them as one list sorted by
        // MediaBeanDateComparator.
        return Observable.fromCallable(() -> ensureIdle())
                .compose(RxUtils.composeRetryException())
                .flatMap(new Function<Boolean, ObservableSource<MediaBean>>() {
                    @Override
                    public ObservableSource<MediaBean> apply(Boolean aBoolean) {
                        return queryMediaList(15);
                    }
                })
                .sorted(new MediaBeanDateComparator())
                .toList()
                .toObservable();
    }

    @Override
    public Observable getDeviceStatus() {
        return Observable.empty();
    }

    @Override
    public Observable getThumbnail() {
        // Writes the phone's current time, formatted with dateFormat, into string property 20497
        // and emits true. Any failure becomes onError.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    Date time = new Date();
                    propertyClient.setStringPropertyValue(20497, dateFormat.format(time));
                    emitter.onNext(true);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        });
    }

    @Override
    public Observable uploadFileToDevice(String filePath, File localPath) {
        // filePath holds an ICatchFile in the Gson form kept in MediaBean.sourceUrl. The decoded
        // file and the local destination go to RxICatchFileDownload together with the playback
        // client.
        ICatchFile catchFile = (ICatchFile) GsonUtil.fromJson(filePath, ICatchFile.class);
        return RxICatchFileDownload.downloadFile(playbackClient, catchFile, localPath);
    }

    @Override
    public Observable uploadFirmware(File file, String param) {
        // Firmware upload is not offered for this camera, so it always emits false.
        return Observable.just(false);
    }

    public String describeState() {
        // Builds a multi-line snapshot for logs. The isMoviePlaying line is read from
        // videoPlaybackClient.isStreamingOn(). Any failure, null clients included, yields an empty
        // string.
        StringBuilder sb = new StringBuilder();
        try {
            return sb.append("CameraMode:").append(controlClient.getCurrentCameraMode()).append("\n")
                    .append("isCameraBusy:").append(stateClient.isCameraBusy()).append("\n")
                    .append("isMoviePlaying:").append(videoPlaybackClient.isStreamingOn()).append("\n")
                    .append("isMovieRecording:").append(stateClient.isMovieRecording()).append("\n")
                    .append("isStreaming:").append(previewClient.isStreamingOn()).append("\n")
                    .append("isTimeLapseStillOn:").append(stateClient.isTimeLapseStillOn()).append("\n")
                    .append("isTimeLapseVideoOn:").append(stateClient.isTimeLapseVideoOn()).append("\n")
                    .toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public final Boolean ensureIdle() throws IchInvalidSessionException, IchStreamNotRunningException, IchTransportException {
        // Used inside a fromCallable retried by composeRetryException. While recording it throws
        // RetryException(1000) without acting, and while the preview streams it stops the stream
        // and throws so the retry checks again. It returns TRUE only when neither holds. The
        // describeState result is discarded.
        describeState();
        if (stateClient.isMovieRecording()) {
            LogUtil.logInfo("视频播放中， 重试" + Thread.currentThread().getName());
            throw new RetryException(1000);
        }
        if (previewClient.isStreamingOn()) {
            previewClient.stop();
            LogUtil.logInfo("预览中， 重试" + Thread.currentThread().getName());
            throw new RetryException(1000);
        }
        return Boolean.TRUE;
    }

    @Override
    public Observable updateParam(WorkMode mode, String settingId, String value) {
        // Setting 55481 is applied straight away without stopping the preview, and any exception
        // turns into false. Every other id first waits for the preview to stop, and exceptions
        // then reach the subscriber as errors. settingId must parse as an int, or
        // NumberFormatException is thrown when this method is called.
        if (Integer.parseInt(settingId) == 55481) {
            boolean b = false;
            try {
                b = applySetting(mode, Integer.parseInt(settingId), value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Observable.just(b);
        }
        return ensurePreviewStopped()
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) {
                        return Observable.create(emitter -> {
                            emitter.onNext(applySetting(mode, Integer.parseInt(settingId), value));
                            emitter.onComplete();
                        });
                    }
                });
    }

    public Observable ensurePreviewStopped() {
        // Stops a running preview and signals RetryException(100), so the composed retry checks
        // again until the stream is off. It then emits true.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws IchInvalidSessionException, IchStreamNotRunningException, IchTransportException {
                if (previewClient.isStreamingOn()) {
                    LogUtil.logVerboseWithTag(logTag, "流还在跑");
                    previewClient.stop();
                    LogUtil.logVerboseWithTag(logTag, "关闭预览,重试");
                    emitter.onError(new RetryException(100));
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).compose(RxUtils.composeRetryException());
    }

    @Override
    public Observable getParamList(WorkMode workMode) {
        // Switches the camera into the mode once the preview has stopped, and caches the mode only
        // when applyWorkMode reports success. The same flag is emitted.
        return ensurePreviewStopped()
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) {
                        return Observable.create(emitter -> {
                            boolean isSuccess = applyWorkMode(workMode);
                            if (isSuccess) {
                                IcatchProtocol.this.workMode = workMode;
                            }
                            emitter.onNext(isSuccess);
                            emitter.onComplete();
                        });
                    }
                });
    }

    @Override
    public Observable startWorkMode(WorkMode workMode) {
        // Emits the remaining capacity text for the mode, or an ApiException 2011 error when there
        // is no SD card.
        return Observable.create(emitter -> queryRemainingCapacity(workMode, emitter));
    }

    @Override
    public Observable getWorkModeConfig(WorkMode mode) {
        // The mode's countdown, interval or timer config is read from the camera at subscription
        // time, not when this is called.
        return Observable.fromCallable(() -> buildWorkModeConfig(mode));
    }

    @Override
    public Observable getBatteryLevel() {
        return IDeviceProtocol.super.getBatteryLevel();
    }

    @Override
    public Observable setWorkModeValue(WorkMode workMode, int group) {
        // Group 301 gives the per-mode resolution and sub-mode settings, 302 the 20485 and 55075
        // settings, 303 the 55076, 55079 and 54791 settings, and 304 the device settings. Any
        // other group throws here and not through the observable. Each id goes through
        // fetchSetting, whose failures yield an empty Setting, and only settings whose isEnabled
        // is true are kept.
        List<Integer> settingIds;
        switch (group) {
            case 301:
                settingIds = getVideoSettingIds(workMode);
                break;
            case 302:
                settingIds = getExposureSettingIds(workMode);
                break;
            case 303:
                settingIds = getTimeLapseSettingIds(workMode);
                break;
            case 304:
                settingIds = getDeviceSettingIds(workMode);
                break;
            default:
                throw new IllegalArgumentException("错误的参数 group  " + group + "  没有这个自定义组的设置");
        }

        return Observable.fromIterable(settingIds)
                .flatMap(integer -> fetchSettingById(workMode, integer))
                .filter(setting -> setting.isEnabled())
                .toList()
                .toObservable();
    }

    @Override
    public boolean isConnected(Context context) {
        // Stores the context and sets each WorkMode's display label from resources. It does not
        // check the connection and always returns true. It must run before any method that reads
        // context.
        this.context = context;
        WorkMode.NORMAL_PHOTO.init(context.getString(R.string.mode_photo_single));
        WorkMode.BURST_PHOTO.init(context.getString(R.string.mode_multi_burst));
        WorkMode.DELAY_PHOTO.init(context.getString(R.string.mode_delay_photo));
        WorkMode.TIME_LAPSE_PHOTO.init(context.getString(R.string.mode_photo_timelapse));
        WorkMode.LONG_EXPOSURE_PHOTO.init(context.getString(R.string.mode_photo_long_exposure));
        WorkMode.LIGHT_PAINTING_PHOTO.init(context.getString(R.string.final_video_light_painting));

        WorkMode.NORMAL_VIDEO.init(context.getString(R.string.mode_video_normal));
        WorkMode.HDR_VIDEO.init("HDR");
        WorkMode.LOOP_VIDEO.init(context.getString(R.string.mode_video_loop));
        WorkMode.TIME_LAPSE_VIDEO.init(context.getString(R.string.mode_video_timelapse));
        WorkMode.SLOW_VIDEO.init(context.getString(R.string.mode_video_slow));
        WorkMode.FAST_VIDEO.init(context.getString(R.string.mode_video_fast));
        WorkMode.RECORDING_SHOOTING_VIDEO.init(context.getString(R.string.mode_video_photo));
        WorkMode.MOTION_LAPSE_VIDEO.init(context.getString(R.string.mode_video_fast_new));
        return true;
    }

    @Override
    public synchronized void disconnect() {
        // Clears connected first, then destroys the transport, the camera session and the pancam
        // session in that order. Each has its own try, so one failure does not skip the rest. The
        // fields keep their references afterwards.
        connected = false;
        if (transport != null) {
            try {
                transport.destroyTransport();
            } catch (IchTransportException e) {
                e.printStackTrace();
            }
        }
        if (cameraSession != null) {
            try {
                cameraSession.destroySession();
            } catch (IchInvalidSessionException e) {
                e.printStackTrace();
            }
        }
        if (pancamSession != null) {
            try {
                pancamSession.destroySession();
            } catch (IchInvalidSessionException e) {
                e.printStackTrace();
            }
        }
    }

    public String getString(int resId, Object... args) {
        // Resolves through the application instance rather than the context field, so it works
        // even before isConnected has run.
        return SportApplication.getInstance().getString(resId, args);
    }

    public final void addEventListeners(ObservableEmitter emitter)
            throws IchInvalidSessionException, IchListenerExistsException {
        // The listener captures this subscription's emitter. If addEventListener throws for one
        // id, the remaining ids are not registered and the exception ends the observable with an
        // error.
        cameraListener = event -> handleDeviceEvent(emitter, event);
        for (int eventId : eventIds) {
            controlClient.addEventListener(eventId, cameraListener);
        }
    }

    public final void handleDeviceEvent(ObservableEmitter emitter, ICatchCamEvent event) {
        // Turns camera event ids into DeviceEvent codes on the emitter, or into app-wide actions.
        // Id 19 closes the album, detail and download screens and posts SdCardRemoveEvent. Id 74
        // marks the preview activity as not in the foreground, posts DisconnectDeviceEvent and
        // closes the device and media screens. Ids 55 and 82 are only logged, and unlisted ids are
        // ignored.
        LogUtil.logVerboseWithTag(logTag, "onDeviceEvent: " + event);
        switch (event.getEventID()) {
            case 33:
                emitter.onNext(new DeviceEvent(2001));
                break;
            case 34:
                LogUtil.logVerboseWithTag(logTag, "录像完成: " + event.getEventID());
                emitter.onNext(new DeviceEvent(2002));
                break;
            case 35:
                // During TIME_LAPSE_PHOTO, event 35 emits nothing, so subscribers get no refresh
                // for it.
                if (workMode == WorkMode.TIME_LAPSE_PHOTO) {
                    LogUtil.logVerboseWithTag(logTag, "拍照完成   不刷新ui ");
                } else {
                    // && binds tighter than ||, so code 2004 is sent when 55280 is supported and
                    // 55044 is not, or whenever this object is an EkIcatchProtocol. Otherwise code
                    // 2002 is sent.
                    if (isPropertySupported(55280)
                            && !isPropertySupported(55044)
                            || this instanceof EkIcatchProtocol
                            ) {
                        LogUtil.logVerboseWithTag(logTag, "拍照完成并重新 开启预览");
                        emitter.onNext(new DeviceEvent(2004));
                    } else {
                        LogUtil.logVerboseWithTag(logTag, "拍照完成  刷新ui ");
                        emitter.onNext(new DeviceEvent(2002));
                    }
                }
                break;
            case 36:
                emitter.onNext(new DeviceEvent(3001));
                break;
            case 55:
                LogUtil.logVerboseWithTag(logTag, "BURST_NUMBER_PROP_CHANGED: " + event.toString());
                break;
            case 19:
                ActivityUtils.finishActivity(DeviceAlbumActivity.class);
                ActivityUtils.finishActivity(MediaDetailsListActivity.class);
                ActivityUtils.finishActivity(DownloadManagerActivity.class);
                RxBus.getInstance().post(new SdCardRemoveEvent());
                LogUtil.logVerboseWithTag(logTag, "SDCARD拔出: " + event.toString());
                break;
            case 20:
                emitter.onNext(new DeviceEvent(2015));
                break;
            case 74:
                DevicePreviewActivity.inForeground = false;
                RxBus.getInstance().post(new DisconnectDeviceEvent());
                ActivityUtils.finishActivity(DevicePreviewActivity.class);
                ActivityUtils.finishActivity(DeviceSettingsActivity.class);
                ActivityUtils.finishActivity(DeviceSetParamActivity.class);
                ActivityUtils.finishActivity(DeviceAlbumActivity.class);
                ActivityUtils.finishActivity(MediaDetailsListActivity.class);
                ActivityUtils.finishActivity(DownloadManagerActivity.class);
                break;
            case 81:
                LogUtil.logVerboseWithTag(logTag, "缩时结束: " + event.getEventID());
                // Sent as 2002 like the other completion events, but tagged with the raw id "81"
                // so subscribers can tell it apart.
                DeviceEvent deviceEvent = new DeviceEvent(2002);
                deviceEvent.setEventId(String.valueOf(event.getEventID()));
                emitter.onNext(deviceEvent);
                break;
            case 82:
                LogUtil.logVerboseWithTag(logTag, "拍照开始: " + event.getEventID());
                break;
            default:
                break;
        }
    }

    public final void removeEventListeners() {
        // Runs on dispose. It unregisters cameraListener for every id, logging and skipping ids
        // whose removal fails, and the listening flag makes a second call do nothing.
        LogUtil.logVerboseWithTag(logTag, "start delEventListener ");
        if (listening) {
            listening = false;
            for (int eventId : eventIds) {
                try {
                    controlClient.delEventListener(eventId, cameraListener);
                } catch (IchListenerNotExistsException | IchInvalidSessionException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final ICatchStreamParam buildStreamParam() {
        // Turns getStreamUrl's string into a stream param through StreamInfoConvert. With no URL,
        // or one that does not convert, it returns lastStreamParam, or H.264 at 1280x720 and 30
        // fps when nothing has started yet. An unknown codec also gets that default. MJPG and H264
        // keep the camera's width, height, frame rate and bitrate.
        ICatchStreamParam param = null;

        String streamUrl = getStreamUrl();
        StreamInfo streamInfo = null;
        if (streamUrl != null) {
            streamInfo = StreamInfoConvert.convert(streamUrl);
        }
        if (streamInfo == null) {
            return lastStreamParam != null ? lastStreamParam :
                    new ICatchH264StreamParam(1280, 720, 30);
        }
        if (streamInfo.codec.equals("MJPG")) {
            param = new ICatchJPEGStreamParam(
                    streamInfo.width,
                    streamInfo.height,
                    streamInfo.frameRate,
                    streamInfo.bitrate);
        } else if (streamInfo.codec.equals("H264")) {
            param = new ICatchH264StreamParam(
                    streamInfo.width,
                    streamInfo.height,
                    streamInfo.frameRate,
                    streamInfo.bitrate);
        } else {
            param = new ICatchH264StreamParam(1280, 720, 30);
        }
        return param;
    }

    public MediaBean toMediaBean(ICatchFile icatchFile) {
        // The file's string form is stored as sourceUrl so that deleteMedia and uploadFileToDevice
        // can rebuild the ICatchFile from it. The thumbnail URL is that string with ".icach_thumb"
        // appended.
        String sourceUrl = icatchFile.toString();
        MediaBean mediaBean = new MediaBean();
        mediaBean.setFileName(icatchFile.getFileName());
        mediaBean.setFilePath(icatchFile.getFilePath());
        mediaBean.setSuffix(FileUtils.getFileSuffix(mediaBean.getFileName()));
        mediaBean.setSize(icatchFile.getFileSize());
        mediaBean.setSourceUrl(sourceUrl);
        mediaBean.setThumbUrl(sourceUrl.concat(".icach_thumb"));
        // file type 2: video
        mediaBean.setVideo(icatchFile.getFileType() == 2);
        // Divided by 1000 with integer truncation, and a zero result raised to 1, so 999 gives 1
        // and 2500 gives 2.
        int duration = icatchFile.getFileDuration() / 1000;
        mediaBean.setDuration(duration == 0 ? 1 : duration);
        mediaBean.setWidth((int) icatchFile.getFileWidth());
        mediaBean.setHeight((int) icatchFile.getFileHeight());
        mediaBean.setFps(icatchFile.getFrameRate());
        mediaBean.setFileHandle(icatchFile.getFileHandle());
        mediaBean.setFileType(icatchFile.getFileType());
        long date = 0L;
        try {
            // A date that does not parse is logged, and the bean keeps 0 as its date.
            date = dateFormat.parse(icatchFile.getFileDate()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mediaBean.setDate(date);
        return mediaBean;
    }

    public final WorkModeConfig buildWorkModeConfig(WorkMode mode) throws IchCameraModeException,
            IchDevicePropException, IchInvalidSessionException, IchSocketException {
        switch (mode) {
            case TIME_LAPSE_VIDEO: {
                int duration = (Integer) toDisplayValue(20506, propertyClient.getCurrentTimeLapseDuration());
                return new TimerVideoConfig(duration);
            }
            case BURST_PHOTO: {
                int burstNumber = (Integer) toDisplayValue(20504, propertyClient.getCurrentBurstNumber());
                return new CountDownConfig(false, burstNumber + 1);
            }
            case DELAY_PHOTO: {
                int captureDelay = propertyClient.getCurrentCaptureDelay();
                // Integer division by 1000, so a delay of 5000 gives 5 and 1500 gives 1.
                return new CountDownConfig(true, captureDelay / 1000);
            }
            case TIME_LAPSE_PHOTO: {
                int interval = propertyClient.getCurrentTimeLapseInterval();
                int duration = (Integer) toDisplayValue(20506, propertyClient.getCurrentTimeLapseDuration());
                // The interval is passed raw, while the duration is scaled by 60 through
                // toDisplayValue.
                return new IntervalConfig(true, duration, interval);
            }
            default:
                return new WorkModeConfig();
        }
    }

    public final List<ICatchFile> listFilesPaged(int fileType, int total, int step) throws IchCameraModeException, IchNoSuchPathException, IchInvalidArgumentException, IchInvalidSessionException, IchSocketException {
        // Fetches files in windows of up to 500 indexes, 1-based and inclusive. With total 1200 it
        // requests 1 to 500, 501 to 1000 and 1001 to 1200. A total of 0 or less returns an empty
        // list without asking the camera. step is passed through unchanged.
        List<ICatchFile> result = new ArrayList<>();
        int start = 1;
        int end = total < 500 ? total : 500;
        while (total >= start) {
            result.addAll(playbackClient.listFiles(fileType, start, end, step));
            start = end + 1;
            end = Math.min(end + 500, total);
        }
        return result;
    }

    public final void listMediaFiles(int fileType, ObservableEmitter emitter) throws IchCameraModeException, IchDevicePropException, IchNoSuchPathException, IchInvalidArgumentException, IchInvalidSessionException, IchSocketException {

        int remote = playbackClient.getFileCount();

        List<ICatchFile> files;
        if (!isPropertySupported(55359) && !DevicePlatform.V50X_V35.getDevicelModel().equals(deviceModel)) {
            files = playbackClient.listFiles(fileType);
        } else {
            // newer firmware (dated in the version string) supports paged listing
            long versionTimestamp = 0L;
            switch (deviceModel) {
                case "V50X Cube": {
                    String version = propertyClient.getCurrentStringPropertyValue(20511);
                    DateFormat format = new SimpleDateFormat("yyMMdd", Locale.US);
                    // Group 1 is parsed as a yyMMdd date, and the last match wins. If nothing
                    // matches, versionTimestamp stays 0, which is below the cutoff and selects a
                    // single listing. A parse failure emits an empty list.
                    Pattern compile = Pattern.compile("SN-AX-(.*?)-V(.*?)$");
                    try {
                        Matcher matcher = compile.matcher(version);
                        while (matcher.find()) {
                            versionTimestamp = format.parse(matcher.group(1)).getTime();
                        }
                        if (versionTimestamp > format.parse("241105").getTime()) {
                            files = listFilesPaged(fileType, remote, 60);
                        } else {
                            files = playbackClient.listFiles(fileType);
                        }
                    } catch (Exception e) {
                        files = new ArrayList<>();
                        e.printStackTrace();
                    }
                    break;
                }
                case "EK7000 Pro": {
                    String version = propertyClient.getCurrentStringPropertyValue(20511);
                    DateFormat format = new SimpleDateFormat("yyMMdd", Locale.US);
                    // This pattern has no hyphen before V, so group 1 runs up to the V. It
                    // therefore has to be exactly a yyMMdd prefix for the parse to succeed.
                    Pattern compile = Pattern.compile("SN-AX-(.*?)V(.*?)$");
                    try {
                        Matcher matcher = compile.matcher(version);
                        while (matcher.find()) {
                            versionTimestamp = format.parse(matcher.group(1)).getTime();
                        }
                        if (versionTimestamp > format.parse("240119").getTime()) {
                            files = listFilesPaged(fileType, remote, 60);
                        } else {
                            files = playbackClient.listFiles(fileType);
                        }
                    } catch (Exception e) {
                        files = new ArrayList<>();
                        e.printStackTrace();
                    }
                    break;
                }
                case "V50pro_V39AX":
                case "Brave4 V35":
                case "Brave4Pro Icatch":
                    files = playbackClient.listFiles(fileType);
                    break;
                case "V50X_V35": {
                    String version = propertyClient.getCurrentStringPropertyValue(20511);
                    DateFormat format = new SimpleDateFormat("yyMMdd", Locale.US);
                    Pattern compile = Pattern.compile("SN-AX-(.*?)-V(.*?)$");
                    try {
                        Matcher matcher = compile.matcher(version);
                        while (matcher.find()) {
                            versionTimestamp = format.parse(matcher.group(1)).getTime();
                        }
                        if (versionTimestamp > format.parse("231221").getTime()) {
                            files = listFilesPaged(fileType, remote, 60);
                        } else {
                            files = playbackClient.listFiles(fileType);
                        }
                    } catch (Exception e) {
                        files = new ArrayList<>();
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    // Models not named above always page, using the file count read at the start
                    // as the total.
                    files = listFilesPaged(fileType, remote, 60);
                    break;
            }
        }

        // A null listing becomes an empty list, because RxJava does not allow null values to be
        // emitted and queryMediaList would otherwise fail.
        if (files == null) {
            files = new ArrayList<>();
        }

        emitter.onNext(files);
        emitter.onComplete();
    }

    public final void queryRemainingCapacity(WorkMode mode, ObservableEmitter emitter) throws IchCameraModeException,
            IchDevicePropException, IchNoSDCardException, IchDeviceException, IchInvalidSessionException,
            IchSocketException {
        if (!controlClient.isSDCardExist()) {
            emitter.onError(new ApiException(2011, "sdcard not exist"));
            return;
        }
        if (controlClient.getFreeSpaceInImages() >= 1 && controlClient.getRemainRecordingTime() >= 2) {
            String remaining;
            try {
                if (mode.isVideo()) {
                    remaining = TimeUtils.formatDurationHms(controlClient.getRemainRecordingTime());
                } else {
                    int freeSpaceInImages = controlClient.getFreeSpaceInImages();
                    remaining = freeSpaceInImages > 999 ? "999+" : String.valueOf(freeSpaceInImages);
                }
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(new ApiException(2011, "sdcard not exist"));
                return;
            }
            emitter.onNext(remaining);
            emitter.onComplete();
            return;
        }
        if (mode.isVideo()) {
            emitter.onNext("00:00");
            return;
        }
        emitter.onNext("0");
    }

    public final void startCapture(WorkMode mode, ObservableEmitter emitter) throws IchCameraModeException,
            IchCaptureImageException, IchDevicePropException, IchNoSDCardException, IchDeviceException,
            IchInvalidSessionException, IchSocketException, InterruptedException {
        if (!controlClient.isSDCardExist()) {
            emitter.onError(new ApiException(2011, "sdcard not exist"));
            return;
        }
        boolean result = true;
        if (mode.isVideo()) {
            if (controlClient.getRemainRecordingTime() < 2 && !emitter.isDisposed()) {
                emitter.onError(new ApiException(2012, "sdcard is full"));
                return;
            }
        } else if (controlClient.getFreeSpaceInImages() < 1 && !emitter.isDisposed()) {
            emitter.onError(new ApiException(2012, "sdcard is full"));
            return;
        }
        String version;
        if (!DevicePlatform.EK7000_ICATCH.getDevicelModel().equals(deviceModel)
                && !DevicePlatform.EK7000PRO_ICATCH.getDevicelModel().equals(deviceModel) || mode.isVideo()) {
            version = "";
        } else {
            LogUtil.logVerboseWithTag(logTag, "ek7000 系列 设备拍摄需要停止预览");
            version = propertyClient.getCurrentStringPropertyValue(20511);
            if (!version.startsWith("SN-AX-") && !version.startsWith("SNZ-AX-")) {
                try {
                    if (previewClient.isStreamingOn()) {
                        // Calls stop() again every 100 ms until it returns true. An exception ends
                        // the wait and is only logged.
                        for (boolean stopped = previewClient.stop(); !stopped; stopped = previewClient.stop()) {
                            Thread.sleep(100L);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.logInfo(version);
            }
        }
        int currentCameraMode = controlClient.getCurrentCameraMode();
        LogUtil.logVerboseWithTag(logTag, "startWorkMode: " + currentCameraMode);
        // Ordinals 0 to 3 fall through to the photo trigger below. 6, 8, 10 and 11 start movie
        // recording, 4 and 7 start time-lapse, and any other ordinal emits false without
        // contacting the camera.
        switch (mode.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            case 6:
            case 8:
            case 10:
            case 11:
                // A non-negative return from startMovieRecord counts as success.
                if (controlClient.startMovieRecord() >= 0) {
                    emitter.onNext(result);
                    emitter.onComplete();
                    return;
                }
                result = false;
                emitter.onNext(result);
                emitter.onComplete();
                return;
            case 4:
            case 7:
                result = controlClient.startTimeLapse();
                emitter.onNext(result);
                emitter.onComplete();
                return;
            default:
                result = false;
                emitter.onNext(result);
                emitter.onComplete();
                return;
        }
        // Only the photo path reaches this point. The EK7000 family without the prefix pauses 100
        // ms here, after stopping the preview above, before the shutter is triggered.
        if ((DevicePlatform.EK7000_ICATCH.getDevicelModel().equals(deviceModel)
                || DevicePlatform.EK7000PRO_ICATCH.getDevicelModel().equals(deviceModel)) && !mode.isVideo()) {
            if (!version.startsWith("SN-AX-") && !version.startsWith("SNZ-AX-")) {
                Thread.sleep(100L);
            } else {
                LogUtil.logInfo(version);
            }
        }
        result = controlClient.triggerCapturePhoto();
        emitter.onNext(result);
        emitter.onComplete();
    }

    public final void emitSetting(String settingId, ObservableEmitter emitter) {
        // Integer.valueOf runs outside the try, so a non-numeric id escapes it and fails the
        // observable with NumberFormatException. Failures inside become an error naming the id and
        // its display name, with the cause attached.
        Integer id = Integer.valueOf(settingId);
        try {
            Setting setting = getSetting(id);
            LogUtil.logVerboseWithTag(logTag, "attr " + setting.toString());
            emitter.onNext(setting);
            emitter.onComplete();
        } catch (Exception e) {
            emitter.onError(new Throwable("Property ID :" + settingId + "  " + getSettingName(id.intValue()), e));
        }
    }

    public final ObservableSource<Setting> fetchSettingById(WorkMode mode, Integer settingId) {
        return fetchSetting(mode, settingId.toString());
    }

    public Observable<Setting> fetchSetting(WorkMode mode, String settingId) {
        // Any error is logged and replaced by an empty Setting, so one unreadable property does
        // not end setWorkModeValue's list.
        return Observable.<Setting>create(emitter -> emitSetting(settingId, emitter)).onErrorResumeNext(e -> {
            e.printStackTrace();
            return Observable.just(new Setting());
        });
    }

    public final void fetchSettingValues(String settingId, ObservableEmitter emitter) throws IchCameraModeException,
            IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        emitter.onNext(getSupportedParams(settingId));
        emitter.onComplete();
    }

    public void addIfSupported(List list, int settingId) {
        // Adds the id only when the camera lists it among its supported properties. The order of
        // the calls decides the order in the UI.
        if (isPropertySupported(settingId)) {
            list.add(Integer.valueOf(settingId));
        }
    }

    public List<Integer> getDeviceSettingIds(WorkMode workMode) {
        // 4098 and 20511 are always included without a support check, and 55073 only when
        // supported.
        List<Integer> list = new ArrayList<>();
        addIfSupported(list, 55073);
        list.add(4098);
        list.add(20511);
        return list;
    }

    public List<Integer> getExposureSettingIds(WorkMode workMode) {
        ArrayList<Integer> list = new ArrayList<>();
        addIfSupported(list, 20485);
        addIfSupported(list, 55075);
        return list;
    }

    public List<Integer> getTimeLapseSettingIds(WorkMode workMode) {
        ArrayList<Integer> list = new ArrayList<>();
        addIfSupported(list, 55076);
        addIfSupported(list, 55079);
        addIfSupported(list, 54791);
        return list;
    }

    public List<Integer> getVideoSettingIds(WorkMode workMode) {
        // Video modes list resolution plus their own sub-mode setting: 55077 for loop, 55078 for
        // fast, and interval plus duration for time-lapse. Photo modes list image size plus their
        // burst, delay or time-lapse settings. SLOW_VIDEO lists only resolution, and unlisted
        // modes get an empty list.
        ArrayList<Integer> list = new ArrayList<>();
        switch (workMode) {
            case NORMAL_VIDEO:
                addIfSupported(list, 54789);
                break;
            case LOOP_VIDEO:
                addIfSupported(list, 54789);
                addIfSupported(list, 55077);
                break;
            case TIME_LAPSE_VIDEO:
                addIfSupported(list, 54789);
                addIfSupported(list, 20507);
                addIfSupported(list, 20506);
                break;
            case SLOW_VIDEO:
                addIfSupported(list, 54789);
                break;
            case FAST_VIDEO:
                addIfSupported(list, 54789);
                addIfSupported(list, 55078);
                break;
            case NORMAL_PHOTO:
                addIfSupported(list, 20483);
                break;
            case BURST_PHOTO:
                addIfSupported(list, 20483);
                addIfSupported(list, 20504);
                break;
            case DELAY_PHOTO:
                addIfSupported(list, 20483);
                addIfSupported(list, 20498);
                break;
            case TIME_LAPSE_PHOTO:
                addIfSupported(list, 20483);
                addIfSupported(list, 20507);
                addIfSupported(list, 20506);
                break;
            default:
                break;
        }
        return list;
    }

    public boolean changePreviewMode(int mode) throws IchCameraModeException {
        // Returns true without calling the camera when it is already in a mode matching the
        // request. The pairs match queryWorkMode: preview 1 with mode 3, 2 with 1 or 17, 3 with 7
        // or 9, and 4 with 8 or 10. previewMode is left unchanged in that case. Otherwise the mode
        // is recorded and the camera's answer returned, so a request for 2 while in mode 3 calls
        // changePreviewMode(2).
        int cameraMode = controlClient.getCurrentCameraMode();
        switch (mode) {
            case 1:
                if (cameraMode == 3) {
                    return true;
                }
                break;
            case 2:
                if (cameraMode == 17 || cameraMode == 1) {
                    return true;
                }
                break;
            case 3:
                if (cameraMode == 9 || cameraMode == 7) {
                    return true;
                }
                break;
            case 4:
                if (cameraMode == 8 || cameraMode == 10) {
                    return true;
                }
                break;
            default:
                break;
        }
        previewMode = mode;
        return controlClient.changePreviewMode(mode);
    }

    public Object toDisplayValue(int settingId, int value) {
        // Turns raw values into what the UI works with. Delay is divided by 1000 (5000 becomes 5)
        // and duration multiplied by 60 (2 becomes 120). Burst indexes become shot counts (2 to 3,
        // 3 to 5, 4 to 10, 5 to 7, 6 to 15, 7 to 30), and 1 becomes the off text. The three on/off
        // ids become Boolean, with 1 as true.
        switch (settingId) {
            case 20498:
                return value / 1000;
            case 20506:
                return value * 60;
            case 20504:
                switch (value) {
                    case 1:
                        return context.getString(R.string.device_attr_params_off);
                    case 2:
                        return 3;
                    case 3:
                        return 5;
                    case 4:
                        return 10;
                    case 5:
                        return 7;
                    case 6:
                        return 15;
                    case 7:
                        return 30;
                    default:
                        break;
                }
                // unknown burst values fall through to the on/off form
            case 54805:
            case 55076:
            case 55079:
                return value == 1 ? Boolean.TRUE : Boolean.FALSE;
            default:
                return value;
        }
    }

    public List<Params> buildParams(Integer settingId, List<Integer> valueList) {
        // Each raw value is kept as the key, so the value chosen in the UI comes back to
        // applySetting in the camera's own form. The display value and label come from the two
        // lookup tables.
        List<Params> paramsList = new ArrayList<>();
        LogUtil.logVerboseWithTag(logTag, "settingId: " + valueList);
        for (Integer value : valueList) {
            Object o = toDisplayValue(settingId, value);
            String settingDisplayValue = getSettingDisplayValue(settingId, value);
            paramsList.add(new Params(value.toString(), o, settingDisplayValue));
        }
        return paramsList;
    }

    public List<Params> buildParamsFromStrings(int cameraProperty, List<String> valueList) {
        // String settings use the raw string as both key and value, and only the label is
        // translated.
        List<Params> paramsList = new ArrayList<>();
        LogUtil.logVerboseWithTag(logTag, "settingId: " + valueList);
        for (String paramValue : valueList) {
            String settingDisplayValue = getStringDisplayValue(cameraProperty, paramValue);
            paramsList.add(new Params(paramValue, paramValue, settingDisplayValue));
        }

        return paramsList;
    }

    public void removeUnsupportedParams(List<Params> list, WorkMode mode, int settingId) {
        // Applies only to resolution 54789. Slow video drops five sizes, including 1280x720 240,
        // and fast video drops 1280x720 240. For example, a FAST_VIDEO list of 1280x720 120 and
        // 1280x720 240 keeps only 1280x720 120.
        if (mode == WorkMode.SLOW_VIDEO && settingId == 54789) {
            removeParams(list, "3840x2160 60", "3840x2160 30", "2704x1520 30", "1920x1080 30", "1280x720 240");
        }
        if (mode == WorkMode.FAST_VIDEO && settingId == 54789) {
            removeParams(list, "1280x720 240");
        }
    }

    public void removeParams(List<Params> list, String... keys) {
        // Removes at most the first match for each key, and missing keys are ignored. The break
        // also avoids reading past an element after remove shifts the indexes.
        for (String key : keys) {
            for (int i = 0; i < list.size(); i++) {
                if (key.equals(list.get(i).getKey())) {
                    list.remove(i);
                    break;
                }
            }
        }
    }

    public int getSettingType(int settingId) {
        // Type code sent with each Setting: 203 for the format action, 204 for battery and the
        // 20511 string, 202 for the three on/off settings and 201 for everything else.
        switch (settingId) {
            case 4098:
                return 203;
            case 20481:
            case 20511:
                return 204;
            case 54805:
            case 55076:
            case 55079:
                return 202;
            default:
                return 201;
        }
    }

    public Setting buildSetting(int settingId, int value) throws IchCameraModeException, IchDevicePropException,
            IchInvalidSessionException, IchSocketException, IchTryAgainException {
        // The key is the raw value, and the shown value and label come from toDisplayValue and
        // getSettingDisplayValue. The declared exceptions come from isSettingEnabled, which reads
        // the current video size for 54791.
        Object displayValue = toDisplayValue(settingId, value);
        String displayText = getSettingDisplayValue(settingId, value);
        Params params = new Params(String.valueOf(value), displayValue, displayText);
        int type = getSettingType(settingId);
        Setting setting = new Setting(getSettingName(settingId), String.valueOf(settingId), params, type);
        setting.setEnabled(isSettingEnabled(settingId));
        setting.setIconRes(getSettingIcon(settingId));
        setting.setSettingDesc(getSettingDesc(settingId));
        return setting;
    }

    public Setting buildStringSetting(int settingId, String value) throws IchCameraModeException,
            IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        // Same assembly as buildSetting for string-valued settings, except that no description is
        // set.
        String displayText = getStringDisplayValue(settingId, value);
        Params params = new Params(value, value, displayText);
        int type = getSettingType(settingId);
        Setting setting = new Setting(getSettingName(settingId), String.valueOf(settingId), params, type);
        setting.setEnabled(isSettingEnabled(settingId));
        setting.setIconRes(getSettingIcon(settingId));
        return setting;
    }

    public boolean applySetting(WorkMode mode, int settingId, String value) throws IchCameraModeException,
            IchDevicePropException, IchStorageFormatException, IchDeviceException, IchInvalidSessionException,
            IchSocketException {
        // Writes one setting from its string form. Numeric properties are parsed with
        // Integer.parseInt, which throws NumberFormatException on bad input. 4098 formats the
        // card, needs one to be present and treats a return of 0 as success. Other ids go through
        // setPropertyIfSupported, which returns false when the camera does not list them.
        switch (settingId) {
            case 4098:
                if (!controlClient.isSDCardExist()) {
                    throw new ApiException(2011, getString(R.string.sdcard_not_exist));
                }
                return controlClient.formatStorage() == 0;
            case 20483:
                return propertyClient.setImageSize(value);
            case 20485:
                return propertyClient.setWhiteBalance(Integer.parseInt(value));
            case 20498:
                return propertyClient.setCaptureDelay(Integer.parseInt(value));
            case 20504:
                return propertyClient.setBurstNumber(Integer.parseInt(value));
            case 54805:
                return propertyClient.setSlowMotion(Integer.parseInt(value));
            case 20506:
                return propertyClient.setTimeLapseDuration(Integer.parseInt(value));
            case 20507:
                return propertyClient.setTimeLapseInterval(Integer.parseInt(value));
            case 54789:
                // Choosing 1280x720 240 first sets the date stamp to 1, which the display table
                // shows as off, and gives up if that fails. Case 54791 below refuses to change the
                // date stamp while that size is active.
                if (value.equals("1280x720 240") && !propertyClient.setDateStamp(1)) {
                    return false;
                }
                return propertyClient.setVideoSize(value);
            case 54790:
                return propertyClient.setLightFrequency(Integer.parseInt(value));
            case 54791:
                if (propertyClient.getCurrentVideoSize().equals("1280x720 240")) {
                    return false;
                }
                return propertyClient.setDateStamp(Integer.parseInt(value));
            default:
                return setPropertyIfSupported(settingId, Integer.parseInt(value));
        }
    }

    public boolean setPropertyIfSupported(int settingId, int value) throws IchCameraModeException,
            IchDevicePropException, IchInvalidSessionException, IchSocketException {
        // Returns false without writing when the camera does not list the id. 20498 goes through
        // setCaptureDelay and everything else, apart from slow motion, through the generic setter.
        if (isPropertySupported(settingId)) {
            if (settingId == 20498) {
                return propertyClient.setCaptureDelay(value);
            }
            if (settingId == 54805) {
                return propertyClient.setSlowMotion(slowMotionOff);
            }
            return propertyClient.setPropertyValue(settingId, value);
        }
        return false;
    }

    public List<Params> getSupportedParams(String settingIdText) throws IchCameraModeException, IchDevicePropException,
            IchInvalidSessionException, IchSocketException, IchTryAgainException {
        // Lists the selectable values with the dedicated getter for each id, with slow motion
        // fixed at 0 and 1. The trimming below and the resolution filter then run, the filter
        // using the cached workMode field.
        int settingId = Integer.parseInt(settingIdText);
        List<Params> list;
        switch (settingId) {
            case 20483:
                list = buildParamsFromStrings(settingId, propertyClient.getSupportedImageSizes());
                break;
            case 20485:
                list = buildParams(settingId, propertyClient.getSupportedWhiteBalances());
                break;
            case 20498:
                list = buildParams(settingId, propertyClient.getSupportedCaptureDelays());
                break;
            case 20504:
                list = buildParams(settingId, propertyClient.getSupportedBurstNumbers());
                break;
            case 54805:
                list = buildParams(settingId, Arrays.asList(new Integer[]{0, 1}));
                break;
            case 20506:
                list = buildParams(settingId, propertyClient.getSupportedTimeLapseDurations());
                break;
            case 20507:
                list = buildParams(settingId, propertyClient.getSupportedTimeLapseIntervals());
                break;
            case 54789:
                list = buildParamsFromStrings(settingId, propertyClient.getSupportedVideoSizes());
                break;
            case 54790:
                list = buildParams(settingId, propertyClient.getSupportedLightFrequencies());
                break;
            case 54791:
                list = buildParams(settingId, propertyClient.getSupportedDateStamps());
                break;
            default:
                list = buildParams(settingId, propertyClient.getSupportedPropertyValues(settingId));
                break;
        }
        // these settings hide their first option (the last one on Sight-100 delay)
        switch (settingId) {
            case 20498:
            case 20504:
            case 20507:
            case 55077:
            case 55078:
                // On Sight-100 the delay list loses its last entry, and only when more than one
                // entry remains. Every other case removes index 0, so burst values 1, 2, 3 become
                // 2, 3 and the off entry disappears.
                if (settingId == 20498 && deviceModel.equals("Sight-100")) {
                    if (list.size() > 1) {
                        list.remove(list.size() - 1);
                    }
                } else {
                    list.remove(0);
                }
                break;
            default:
                break;
        }
        removeUnsupportedParams(list, workMode, settingId);
        LogUtil.logVerboseWithTag(logTag, "支持的参数: " + list);
        return list;
    }

    /**
     * Each video case clears the sub-mode properties that queryWorkMode checks ahead of its own:
     * slow motion first, then 55078, then 55077. Reading the mode back therefore returns the one
     * just set. The get(1) calls need at least two supported values. Index 0 is the first option,
     * which getSupportedParams drops from the picker for 20504, 55077 and 55078. The returned flag
     * reflects only the preview-mode switch. An exception in a later property write is logged, and
     * false is returned.
     */
    public boolean applyWorkMode(WorkMode mode) {
        boolean result = false;
        try {
            switch (mode) {
                case NORMAL_VIDEO:
                    result = changePreviewMode(2);
                    setPropertyIfSupported(54805, slowMotionOff);
                    setPropertyIfSupported(55078, 0);
                    setPropertyIfSupported(55077, 0);
                    break;
                case LOOP_VIDEO:
                    result = changePreviewMode(2);
                    propertyClient.setSlowMotion(slowMotionOff);
                    setPropertyIfSupported(55078, 0);
                    setPropertyIfSupported(55077, propertyClient.getSupportedPropertyValues(55077).get(1));
                    break;
                case TIME_LAPSE_VIDEO:
                    result = changePreviewMode(4);
                    if (propertyClient.getCurrentTimeLapseInterval() == 0) {
                        propertyClient.setTimeLapseInterval(propertyClient.getSupportedTimeLapseIntervals().get(1));
                    }
                    break;
                case SLOW_VIDEO:
                    result = changePreviewMode(2);
                    setPropertyIfSupported(55078, 0);
                    setPropertyIfSupported(55077, 0);
                    // Slow video forces resolution 1280x720 120 before turning slow motion on, and
                    // clears 55078 and 55077 first.
                    propertyClient.setStringPropertyValue(54789, "1280x720 120");
                    propertyClient.setSlowMotion(slowMotionOn);
                    break;
                case FAST_VIDEO:
                    result = changePreviewMode(2);
                    // Keeps the current resolution if it passes the FAST_VIDEO filter, otherwise
                    // the first allowed one, so 1280x720 240 is never left active in fast video.
                    propertyClient.setStringPropertyValue(54789, getCurrentOrFirstSize(mode));
                    propertyClient.setSlowMotion(slowMotionOff);
                    setPropertyIfSupported(55077, 0);
                    setPropertyIfSupported(55078, propertyClient.getSupportedPropertyValues(55078).get(1));
                    break;
                case NORMAL_PHOTO:
                    result = changePreviewMode(1);
                    // A burst of 1 is the off value, and the first supported delay is used, so
                    // single shots have no burst and the list's leading delay.
                    propertyClient.setBurstNumber(1);
                    propertyClient.setCaptureDelay(propertyClient.getSupportedCaptureDelays().get(0));
                    break;
                case BURST_PHOTO:
                    result = changePreviewMode(1);
                    propertyClient.setCaptureDelay(propertyClient.getSupportedCaptureDelays().get(0));
                    propertyClient.setBurstNumber(propertyClient.getSupportedBurstNumbers().get(1));
                    break;
                case DELAY_PHOTO:
                    result = changePreviewMode(1);
                    propertyClient.setBurstNumber(1);
                    propertyClient.setCaptureDelay(propertyClient.getSupportedCaptureDelays().get(1));
                    break;
                case TIME_LAPSE_PHOTO:
                    // The delay is set to 0 before switching to time-lapse photo preview.
                    propertyClient.setCaptureDelay(0);
                    result = changePreviewMode(3);
                    if (propertyClient.getCurrentTimeLapseInterval() == 0) {
                        propertyClient.setTimeLapseInterval(propertyClient.getSupportedTimeLapseIntervals().get(1));
                    }
                    break;
                default:
                    return false;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getCurrentOrFirstSize(WorkMode mode) throws IchCameraModeException, IchDevicePropException,
            IchInvalidSessionException, IchSocketException {
        int settingId = mode.isVideo() ? 54789 : 20483;
        List<Params> list = buildParamsFromStrings(settingId, propertyClient.getSupportedStringPropertyValues(settingId));
        removeUnsupportedParams(list, mode, settingId);
        String currentValue = propertyClient.getCurrentStringPropertyValue(settingId);
        for (Params params : list) {
            if (params.getKey().equals(currentValue)) {
                return currentValue;
            }
        }
        return list.get(0).getKey();
    }

    public String getSettingDesc(int settingId) throws IchCameraModeException, IchDevicePropException,
            IchInvalidSessionException, IchSocketException, IchTryAgainException {
        // Always null here, and buildSetting passes it straight to setSettingDesc.
        return null;
    }

    public int getSettingIcon(int settingId) {
        // Drawable selector for each setting id. 0 means no icon.
        switch (settingId) {
            case 20483:
                return R.drawable.selector_device_setting_photo_size;
            case 20485:
                return R.drawable.selector_device_setting_white_balance;
            case 20498:
                return R.drawable.selector_device_setting_delay_time;
            case 20504:
                return R.drawable.selector_device_setting_burst_number;
            case 20506:
                return R.drawable.selector_device_setting_timelapse_duration;
            case 20507:
                return R.drawable.selector_device_setting_timelapse_interval;
            case 54789:
                return R.drawable.selector_device_setting_video_size;
            case 54791:
                return R.drawable.selector_device_setting_date_stamp;
            case 54805:
                return R.drawable.selector_device_slow_motinon_speed;
            case 55075:
                return R.drawable.selector_device_setting_exposure_compensation;
            case 55077:
                return R.drawable.selector_device_setting_loop_record_time;
            case 55078:
                return R.drawable.selector_device_setting_fast_motion;
            case 55079:
                return R.drawable.selector_device_setting_noise_reduction;
            case 55120:
                return R.drawable.selector_device_setting_photo_shutter;
            default:
                return 0;
        }
    }

    public String getSettingName(int settingId) {
        // Localized names come from context. Unknown ids are shown in lowercase hexadecimal, so
        // 55293 becomes "d7fd".
        switch (settingId) {
            case 4098:
                return context.getString(R.string.set_reset_sd);
            case 20481:
                return context.getString(R.string.set_battery_show);
            case 20483:
                return context.getString(R.string.set_photo_pixel);
            case 20485:
                return context.getString(R.string.set_white_blance);
            case 20498:
                return context.getString(R.string.preview_delay_time);
            case 20504:
                return context.getString(R.string.preview_burst_num);
            case 20506:
                return context.getString(R.string.device_attr_time_lapse_duration);
            case 20507:
                return context.getString(R.string.device_attr_time_lapse_interval);
            case 20511:
                return context.getString(R.string.set_dvr_version);
            case 54789:
                return context.getString(R.string.set_resolution);
            case 54790:
                return context.getString(R.string.device_attr_light_frequency);
            case 54791:
                return context.getString(R.string.set_time_stamp);
            case 54805:
                return context.getString(R.string.mode_video_slow);
            case 55072:
                return context.getString(R.string.set_auto_screen);
            case 55073:
                return context.getString(R.string.set_auto_off);
            case 55075:
                return context.getString(R.string.device_attr_exposure_compensation);
            case 55076:
                return context.getString(R.string.deviceattr_image_stabilization);
            case 55077:
                return context.getString(R.string.set_loop_rec_time);
            case 55078:
                return context.getString(R.string.mode_video_fast);
            case 55079:
                return context.getString(R.string.device_attr_wind_noise_reduction);
            case 55120:
                return context.getString(R.string.shutter);
            case 55125:
            case 55261:
                return context.getString(R.string.set_reset_default);
            default:
                return Integer.toHexString(settingId);
        }
    }

    public String getSettingDisplayValue(int settingId, int value) {
        switch (settingId) {
            case 20481:
                // Above 100 shows the charging text and below 20 the low text, otherwise the
                // number: 150 gives charging, 15 gives low and 60 gives "60".
                if (value > 100) {
                    return context.getString(R.string.device_attr_battery_charging);
                }
                if (value < 20) {
                    return context.getString(R.string.device_attr_params_low);
                }
                return String.valueOf(value);
            case 20485:
                // Values 1 to 6 map to localized white-balance names, and anything else shows the
                // raw number.
                switch (value) {
                    case 1:
                        return context.getString(R.string.device_attr_params_auto);
                    case 2:
                        return context.getString(R.string.device_attr_white_balance_params_daylight);
                    case 3:
                        return context.getString(R.string.device_attr_white_balance_params_cloudy);
                    case 4:
                        return context.getString(R.string.device_attr_white_balance_params_fluorescent);
                    case 5:
                        return context.getString(R.string.device_attr_white_balance_params_tungsten);
                    case 6:
                        return context.getString(R.string.device_attr_white_balance_params_underwater);
                    default:
                        return String.valueOf(value);
                }
            case 20504:
                // Index to shot count, as in toDisplayValue, with the localized unit appended: 4
                // shows "10" plus the unit.
                switch (value) {
                    case 1:
                        return context.getString(R.string.device_attr_params_off);
                    case 2:
                        return "3" + context.getString(R.string.device_continuous_shooting_unit);
                    case 3:
                        return "5" + context.getString(R.string.device_continuous_shooting_unit);
                    case 4:
                        return "10" + context.getString(R.string.device_continuous_shooting_unit);
                    case 5:
                        return "7" + context.getString(R.string.device_continuous_shooting_unit);
                    case 6:
                        return "15" + context.getString(R.string.device_continuous_shooting_unit);
                    case 7:
                        return "30" + context.getString(R.string.device_continuous_shooting_unit);
                    default:
                        break;
                }
                // unknown burst values fall through to the delay format
            case 20498:
                // 0 shows the off text. Other values are divided by 1000 with "S" appended, so
                // 5000 shows "5S" and 1500 shows "1S".
                if (value == 0) {
                    return context.getString(R.string.device_attr_params_off);
                }
                return String.valueOf(value / 1000).concat("S");
            case 20506:
                // 65535 shows the unlimited text, and any other value is shown as minutes, so 10
                // shows "10Min".
                if (value == 65535) {
                    return context.getString(R.string.device_attr_unlimit);
                }
                return String.valueOf(value).concat("Min");
            case 20507:
                // 0 is off, and any other interval is shown with "S", so 5 shows "5S".
                if (value == 0) {
                    return context.getString(R.string.device_attr_params_off);
                }
                return String.valueOf(value).concat("S");
            case 54790:
                switch (value) {
                    case 0:
                        return "50HZ";
                    case 1:
                        return "60HZ";
                    case 2:
                        return context.getString(R.string.device_attr_params_auto);
                    default:
                        return String.valueOf(value);
                }
            case 54791:
                switch (value) {
                    case 1:
                        return context.getString(R.string.device_attr_params_off);
                    case 2:
                        return context.getString(R.string.device_attr_params_date);
                    case 3:
                        return context.getString(R.string.device_attr_params_date_time);
                    default:
                        return String.valueOf(value);
                }
            case 54805:
            case 55076:
            case 55079:
                if (value == 1) {
                    return context.getString(R.string.device_attr_params_on);
                }
                return context.getString(R.string.device_attr_params_off);
            case 55072:
            case 55073:
                // 0 is off, values under 60 keep their number with " S", and larger values show
                // whole minutes: 45 gives "45 S" and 150 gives "2 Min".
                if (value == 0) {
                    return context.getString(R.string.device_attr_params_off);
                }
                if (value < 60) {
                    return String.valueOf(value).concat(" S");
                }
                return String.valueOf(value / 60).concat(" Min");
            case 55075: {
                // bit 31: negative sign, bit 30: one decimal place, low 24 bits: magnitude
                String sign = (value & 0x80000000) == Integer.MIN_VALUE ? "-" : "";
                int magnitude = 0xffffff & value;
                if ((value & 0x40000000) == 0x40000000) {
                    return sign + magnitude / 10.0;
                }
                return sign + magnitude / 1.0;
            }
            case 55077:
                // 0 is off, and other values show whole minutes, so 180 shows "3Min" and 90 shows
                // "1Min".
                if (value == 0) {
                    return context.getString(R.string.device_attr_params_off);
                }
                return String.valueOf(value / 60).concat("Min");
            case 55078:
                // Zero or negative values are off, and others show a multiplier, so 2 shows "2X".
                if (value <= 0) {
                    return context.getString(R.string.device_attr_params_off);
                }
                return String.valueOf(value).concat("X");
            default:
                return String.valueOf(value);
        }
    }

    public String getStringDisplayValue(int settingId, String value) {
        // 4098 always shows the format action text, whatever value is passed. Image sizes map to
        // megapixel labels and video sizes to short labels such as "4K30fps". A string no case
        // matches is shown as it is.
        if (settingId == 4098) {
            return context.getString(R.string.set_do_reset_sd);
        }
        if (settingId == 20483) {
            // Labels group sizes into rounded megapixel classes, so 4000x3000 and 4608x2592 both
            // show "12M".
            switch (value) {
                case "4160x3120":
                case "4864x2736":
                    return "13M";
                case "4532x2448":
                case "4000x3000":
                case "4512x2512":
                case "4608x2592":
                    return "12M";
                case "1600x1200":
                case "1920x1080":
                case "1980x1200":
                    return "2M";
                case "2048x1536":
                    return "3M";
                case "3648x2736":
                case "4216x2376":
                case "4352x2448":
                case "4320x2430":
                    return "10M";
                case "2592x1944":
                case "3072x1728":
                case "2976x1672":
                    return "5M";
                case "4624x3468":
                case "4640x3480":
                case "5376x3024":
                case "4608x3456":
                case "5120x2880":
                    return "16M";
                case "2560x1440":
                case "2648x1504":
                case "2816x1584":
                    return "4M";
                case "5120x3840":
                case "6016x3384":
                case "6144x3456":
                    return "20M";
                case "3840x2160":
                case "3264x2448":
                case "3760x2120":
                    return "8M";
                case "4992x2808":
                case "4320x3240":
                    return "14M";
                default:
                    return value;
            }
        }
        if (settingId == 54789) {
            switch (value) {
                // Several near-identical sizes share one label, so "2704x1524 30" and "2720x1520
                // 30" both show "2.7K30fps".
                case "2704x1520 30":
                case "2704x1524 30":
                case "2720x1520 30":
                    return "2.7K30fps";
                case "2704x1520 60":
                case "2720x1520 60":
                    return "2.7K60fps";
                case "2256x1248 30":
                case "2256x1256 30":
                    return "2.2K30fps";
                case "2256x1248 60":
                case "2256x1256 60":
                    return "2.2K60fps";
                case "2560x1440 30":
                    return "1440P30fps";
                case "2560x1440 60":
                    return "1440P60fps";
                case "3840x2160 25":
                    return "4K25fps";
                case "3840x2160 30":
                    return "4K30fps";
                case "3840x2160 60":
                    return "4K60fps";
                case "1920x1080 120":
                    return "1080P120fps";
                case "1280x720 120":
                    return "720P120fps";
                case "1280x720 240":
                    return "720P240fps";
                case "1920x1080 30":
                    return "1080P30fps";
                case "1920x1080 60":
                    return "1080P60fps";
                case "1280x720 30":
                    return "720P30fps";
                case "1280x720 60":
                    return "720P60fps";
                default:
                    break;
            }
        }
        return value;
    }
}
