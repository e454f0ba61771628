/*
 * Specialises the base camera protocol for one camera model by overriding how numeric setting ids
 * are listed, named, iconised, displayed, offered as options and written to the camera through the
 * inherited propertyClient. Some settings constrain others. The two flips clear each other, flip
 * 90 is unavailable at "3840x2160 60", and in slow video the chosen resolution decides the only
 * slow-motion speed offered. applyWorkMode switches preview mode and fills in default values for
 * the chosen mode, and getModeConfig turns the current values into countdown or interval configs.
 * A firmware check compares the locally stored cloud version with the camera's version string. A
 * firmware upload registers one listener in cameraListener2 that doFinally later removes.
 */
package com.altavan.sportdv.net.protocol.icatch;

import android.text.TextUtils;

import com.evsalor.control.customer.ICatchCameraListener;
import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.control.customer.exception.IchDevicePropException;
import com.evsalor.control.customer.exception.IchStorageFormatException;
import com.evsalor.control.customer.type.ICatchCamEvent;
import com.evsalor.reliant.customer.exception.IchDeviceException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;
import com.evsalor.reliant.customer.exception.IchSocketException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.DeviceFeature;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.bean.device.workmode.CountDownConfig;
import com.altavan.sportdv.bean.device.workmode.IntervalConfig;
import com.altavan.sportdv.bean.device.workmode.TimerVideoConfig;
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.db.entity.FirmwareVersionBean;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.utils.ZipUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SNH8Protocal extends IcatchProtocol {

    // firmware update event ids listened to during an upgrade
    public int[] firmwareUpdateEvents = new int[]{96, 99, 97, 100, 98};

    /**
     * Holds the listener of the latest firmware upload, so doFinally can remove the same
     * instance it registered.
     */
    public ICatchCameraListener cameraListener2;

    public SNH8Protocal(String deviceModel) {
        super(deviceModel);
    }

    /**
     * Returns a Boolean for the three on/off ids (true only for 1) and a "1x" to "4x" label for
     * hybrid zoom values 1 to 4. Any other zoom value, and any other id, is passed to the base
     * class.
     */
    @Override
    public Object toDisplayValue(int sdkId, int propertyValue) {
        switch (sdkId) {
            case 55151:
            case 55219:
            case 55152:

                return (propertyValue == 1);
            case 55481: // hybrid zoom
                switch (propertyValue) {
                    case 1:
                        return "1x";
                    case 2:
                        return "2x";
                    case 3:
                        return "3x";
                    case 4:
                        return "4x";
                }
                break;


        }
        return super.toDisplayValue(sdkId, propertyValue);
    }

    /**
     * Reads the current video size from the camera, so the answer follows the latest resolution.
     */
    @Override
    public boolean isSettingEnabled(int sdkId)
            throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        switch (sdkId) {
            case 55076:
                // The frame rate is the token after the space, so "1920x1080 60" gives 60. At 60
                // fps or more, or at the portrait size "1088x1920 30", the setting is also written
                // to 0 before false is returned, so it is switched off as well as shown disabled.
                String videoSize = propertyClient.getCurrentVideoSize();
                int fps = Integer.parseInt(videoSize.split(" ")[1]);
                if (fps >= 60 || videoSize.equals("1088x1920 30")) {
                    propertyClient.setPropertyValue(55076, 0);
                    return false;
                }
                return true;
            // Flip 90 is disabled only at "3840x2160 60". This is the same pair that
            // removeUnsupportedParams takes out of the resolution list while the flip is on.
            case 55152:
                String currentSize = propertyClient.getCurrentVideoSize();
                return !currentSize.equals("3840x2160 60");
        }
        return super.isSettingEnabled(sdkId);
    }

    /**
     * Filters the option list in place, and the two steps add up. In slow video the resolution
     * list loses the nine listed sizes. Then, in any mode, "3840x2160 60" is removed while flip 90
     * reads 1.
     */
    @Override
    public void removeUnsupportedParams(List list, WorkMode mode, int currentSdkId) {
        if (mode == WorkMode.SLOW_VIDEO) {
            if (currentSdkId == 54789) {
                removeParams(list, "5120x2880 30", "2560x1440 30", "1280x720 30", "1920x1080 60", "1280x720 60", "1088x1920 30"
                        , "3840x2160 60", "3840x2160 30", "1920x1080 30");
            }
        }
        // A camera error here is only printed, and the list keeps whatever the slow-video step
        // left in it.
        try {
            if (propertyClient.getCurrentPropertyValue(55152) == 1) {
                removeParams(list, "3840x2160 60");
            }
        } catch (IchSocketException
                 | IchCameraModeException
                 | IchDevicePropException
                 | IchInvalidSessionException
                 | IchTryAgainException e) {
            e.printStackTrace();
        }
    }


    /**
     * The three toggles share type 202 and reset uses 203. Every other id gets its type from the
     * base class.
     */
    @Override
    public int getSettingType(int sdkId) {
        switch (sdkId) {
            // on/off toggles
            case 55219:
            case 55151:
            case 55152:
                return 202;
            // reset
            case 55136:
                return 203;
        }
        return super.getSettingType(sdkId);
    }

    @Override
    public List getDeviceSettingIds(WorkMode workMode) {
        List list = new ArrayList<>();
        list.add(55073);
        list.add(54790);
        list.add(4098);
        list.add(55136);
        list.add(20511);
        return list;
    }


    @Override
    public DeviceFeature getDeviceFeature() {
        return new DeviceFeature(true, true, true, true);
    }


    /**
     * Writes one setting and returns whether the camera accepted it. Some ids need a second
     * property written first, and a false from that first write stops the call before the
     * requested change is made.
     */
    @Override
    public boolean applySetting(WorkMode workMode, int sdkId, String value) throws IchCameraModeException,
            IchDevicePropException, IchStorageFormatException, IchDeviceException, IchInvalidSessionException, IchSocketException {
        switch (sdkId) {
            case 54789: // video resolution
                // "1280x720 240" needs the date stamp set to 1 first. If that write fails, false
                // is returned and the resolution is left as it was.
                if (value.equals("1280x720 240")) {
                    if (!propertyClient.setDateStamp(1)) {
                        return false;
                    }
                }
                // In slow video the resolution also picks the slow-motion speed: 240 fps gives 2,
                // "1280x720 120" gives 3 and anything else gives 1. getSettingDisplayValue shows 2
                // as "8x" and 1 or 3 as "4x". This branch returns true whatever setVideoSize
                // returned.
                if (workMode == WorkMode.SLOW_VIDEO) {
                    if (value.equals("1280x720 240")) {
                        propertyClient.setVideoSize(value);
                        setPropertyIfSupported(55142, 2);
                    } else if (value.equals("1280x720 120")) {
                        propertyClient.setVideoSize(value);
                        setPropertyIfSupported(55142, 3);
                    } else {
                        propertyClient.setVideoSize(value);
                        setPropertyIfSupported(55142, 1);
                    }
                    return true;
                }
                return propertyClient.setVideoSize(value);
            case 55136: // reset
                // A successful reset does not return true. It disconnects and throws ApiException
                // 2013, so callers receive a successful reset as an error. A failed write returns
                // false.
                boolean success = propertyClient.setPropertyValue(55136, 1);
                if (success) {
                    disconnect();
                    throw new ApiException(2013, "重置成功断开设备连接");
                }
                return success;
            case 55142:
                return setPropertyIfSupported(55142, Integer.parseInt(value));
            case 55151:
                // the two flips exclude each other
                if (!propertyClient.setPropertyValue(55152, 0)) {
                    return false;
                }
                return setPropertyIfSupported(sdkId, Integer.parseInt(value));
            case 55152:
                if (!propertyClient.setPropertyValue(55151, 0)) {
                    return false;
                }
                return setPropertyIfSupported(sdkId, Integer.parseInt(value));
            // Zoom needs the date stamp at 1. It is written only when the current value differs,
            // and a failed write returns false.
            case 55481: // hybrid zoom
                if (propertyClient.getCurrentDateStamp() != 1) {
                    if (!propertyClient.setDateStamp(1)) {
                        return false;
                    }
                }
                // The option is multiplied by ten for setZoom, so "3" becomes 30, and getSetting
                // divides by ten to get 3 back. A value outside "1" to "4" sets nothing but still
                // returns true.
                switch (value) {
                    case "1" -> setZoom(10);
                    case "2" -> setZoom(20);
                    case "3" -> setZoom(30);
                    case "4" -> setZoom(40);
                }
                return true;

        }
        return super.applySetting(workMode, sdkId, value);
    }

    @Override
    public Setting getSetting(int sdkId) throws IchCameraModeException,
            IchDevicePropException, IchInvalidSessionException,
            IchSocketException,
            IchTryAgainException {
        // Reset is given an empty string setting because it is an action with no stored value. The
        // slow-motion speed and zoom are read live from the camera.
        switch (sdkId) {
            case 55136:
                return buildStringSetting(55136, "");
            case 55142:
                int value = propertyClient.getCurrentPropertyValue(55142);
                return buildSetting(sdkId, value);
            case 55481:
                return buildSetting(55481, propertyClient.getCurrentZoomRatio()/10);


        }
        return super.getSetting(sdkId);
    }

    /**
     * Despite its name, this emits one Boolean telling whether a firmware update is needed. It
     * looks up the cloud version stored locally for deviceModel and compares it with the camera's
     * version string from id 20511. With no stored record it emits false. The work runs on the
     * scheduler supplied by RxUtils.composeIoScheduler.
     */
    @Override
    public Observable getBatteryLevel() {
        return Observable.create(emitter -> {
            FirmwareVersionBean cloudFirmwareVersion = LocalDataBase.getInstance().getFirmwareDAO().get(deviceModel);
            String cameraVersion = propertyClient.getCurrentStringPropertyValue(20511);
            boolean isNeedUpdate = false;
            String serverVersion = "";
            if (cloudFirmwareVersion != null) {
                serverVersion = cloudFirmwareVersion.getVersion_name();
                isNeedUpdate = isNewerVersion(cameraVersion, serverVersion);
            }
            LogUtil.logVerbose("检查更新 服务端版本: " + serverVersion + "   相机版本" + cameraVersion + " 需要更新 " + isNeedUpdate);
            emitter.onNext(isNeedUpdate);
            emitter.onComplete();
        }).compose(RxUtils.composeIoScheduler());

    }


    /**
     * Builds the option list for one id given as a decimal string. A non-numeric string makes
     * Integer.parseInt throw before any camera call. Ids not handled here go to the base class.
     */
    @Override
    public List getSupportedParams(String sdkIdStr)
            throws IchCameraModeException,
            IchDevicePropException, IchInvalidSessionException,
            IchSocketException, IchTryAgainException {
        List list = new ArrayList<>();
        int sdkId = Integer.parseInt(sdkIdStr);
        switch (sdkId) {
            // Long exposure takes the camera's supported values but breaks out instead of
            // returning, so the block below can drop the first entry.
            case 55150:
                list = buildParams(sdkId, propertyClient.getSupportedPropertyValues(sdkId));
                break;
            case 55481:
                List options = new ArrayList();
                options.add(1);
                options.add(2);
                options.add(3);
                options.add(4);
                return buildParams(sdkId, options);
            case 54790:
                return buildParams(sdkId, propertyClient.getSupportedLightFrequencies());
            // Matches the speeds that applySetting writes: "1920x1080 120" offers 1, "1280x720
            // 120" offers 3, and every other size offers 2. The video size is read again for each
            // comparison.
            case 55142:
                // only the speed matching the current resolution is offered
                List<Integer> values = new ArrayList<>();
                if (propertyClient.getCurrentVideoSize().equals("1920x1080 120")) {
                    values.add(1);
                } else if (propertyClient.getCurrentVideoSize().equals("1280x720 120")) {
                    values.add(3);
                } else {
                    values.add(2);
                }
                return buildParams(sdkId, values);
        }
        // Only the long-exposure list reaches this point. Its first supported value is removed,
        // and an empty list is returned unchanged.
        if (sdkId == 55150) {
            if (list.size() > 0) {
                list.remove(0);
            }
            return list;
        }
        return super.getSupportedParams(sdkIdStr);
    }

    @Override
    public boolean applyWorkMode(WorkMode workMode) {
        // success reflects only changePreviewMode. The property writes after it do not change the
        // result, but an exception makes it false.
        boolean success = false;
        try {
            // Each mode switches the preview mode and then puts the related properties into a
            // consistent state. Properties the mode does not use are reset, and the mode's own
            // property gets a default when it reads 0 (or 1 for burst).
            switch (workMode) {
                case NORMAL_PHOTO:
                    setPropertyIfSupported(55150, 0);
                    success = changePreviewMode(1);
                    propertyClient.setBurstNumber(1);
                    propertyClient.setCaptureDelay(0);
                    break;
                case DELAY_PHOTO:
                    setPropertyIfSupported(55150, 0);
                    success = changePreviewMode(1);
                    propertyClient.setBurstNumber(1);
                    // A delay of 0 is replaced with 2000. getModeConfig divides this by 1000 and
                    // shows a 2-second countdown.
                    int delayValue = propertyClient.getCurrentCaptureDelay() == 0 ? 2000 : propertyClient.getCurrentCaptureDelay();
                    propertyClient.setCaptureDelay(delayValue);
                    break;
                case BURST_PHOTO:
                    success = changePreviewMode(1);
                    setPropertyIfSupported(55150, 0);
                    propertyClient.setCaptureDelay(0);
                    // A burst count of 1 is raised to 2, so burst mode never ends up with a single
                    // shot.
                    int number = propertyClient.getCurrentBurstNumber() == 1 ? 2 : propertyClient.getCurrentBurstNumber();
                    propertyClient.setBurstNumber(number);
                    break;
                case LONG_EXPOSURE_PHOTO:
                    success = changePreviewMode(1);
                    propertyClient.setBurstNumber(1);
                    propertyClient.setCaptureDelay(0);
                    // A long-exposure value of 0 means off, so 2 is used instead.
                    // getSettingDisplayValue then shows it as "2S".
                    int exposure = propertyClient.getCurrentPropertyValue(55150) == 0 ? 2 : propertyClient.getCurrentPropertyValue(55150);
                    setPropertyIfSupported(55150, exposure);
                    break;
                case NORMAL_VIDEO:
                    success = changePreviewMode(2);
                    setPropertyIfSupported(55142, IcatchProtocol.slowMotionOff);
                    propertyClient.setSlowMotion(IcatchProtocol.slowMotionOff);
                    setPropertyIfSupported(55078, 0);
                    setPropertyIfSupported(55077, 0);
                    break;
                case SLOW_VIDEO:
                    success = changePreviewMode(2);
                    setPropertyIfSupported(55078, 0);
                    setPropertyIfSupported(55077, 0);
                    // The resolution is set to "1280x720 120" before slow motion is turned on and
                    // the speed is set to 3. This is the pairing that getSupportedParams and
                    // applySetting use for that size.
                    propertyClient.setStringPropertyValue(54789, "1280x720 120");
                    LogUtil.logVerboseWithTag(logTag, describeState());
                    boolean slow = propertyClient.setSlowMotion(IcatchProtocol.slowMotionOn);
                    setPropertyIfSupported(55142, 3);
                    LogUtil.logVerboseWithTag(logTag, "切换慢动作" + slow);
                    break;
                case FAST_VIDEO:
                    success = changePreviewMode(2);
                    // Fast video keeps the current resolution for this mode, or the first one
                    // offered, and clears the 55077 value. It sets 55078 to 2 when it reads 0.
                    propertyClient.setStringPropertyValue(54789, getCurrentOrFirstSize(workMode));
                    propertyClient.setSlowMotion(IcatchProtocol.slowMotionOff);
                    setPropertyIfSupported(55077, 0);
                    int fastTime = propertyClient.getCurrentPropertyValue(55078) == 0 ? 2 : propertyClient.getCurrentPropertyValue(55078);
                    setPropertyIfSupported(55078, fastTime);
                    break;
                case LOOP_VIDEO:
                    success = changePreviewMode(2);
                    propertyClient.setSlowMotion(IcatchProtocol.slowMotionOff);
                    setPropertyIfSupported(55078, 0);
                    // Loop video clears 55078 and defaults 55077 to 60 when it reads 0. These two
                    // ids are always cleared in opposite ways by the fast and loop branches.
                    int loopDuration = propertyClient.getCurrentPropertyValue(55077) == 0 ? 60 : propertyClient.getCurrentPropertyValue(55077);
                    setPropertyIfSupported(55077, loopDuration);
                    break;
                case TIME_LAPSE_PHOTO:
                    propertyClient.setCaptureDelay(0);
                    success = changePreviewMode(3);
                    // With no interval set, the second supported interval is used. This needs at
                    // least two entries, and an exception here is caught below and returns false.
                    int lapseInterval = propertyClient.getCurrentTimeLapseInterval() == 0 ? (int) propertyClient.getSupportedTimeLapseIntervals().get(1) : propertyClient.getCurrentTimeLapseInterval();
                    propertyClient.setTimeLapseInterval(lapseInterval);
                    break;
                case TIME_LAPSE_VIDEO:
                    success = changePreviewMode(4);
                    // Same default as the time-lapse photo case, so it also needs at least two
                    // supported intervals.
                    int videoInterval = propertyClient.getCurrentTimeLapseInterval() == 0 ? (int) propertyClient.getSupportedTimeLapseIntervals().get(1) : propertyClient.getCurrentTimeLapseInterval();
                    propertyClient.setTimeLapseInterval(videoInterval);
                    break;
                // Any mode not listed gives false, but the photo-mode flip reset below still runs
                // for it.
                default:
                    success = false;
                    break;
            }


            // A failure to clear the flip is printed and leaves success unchanged. Exceptions of
            // other types go to the outer catch and turn the result false.
            if (!workMode.isVideo()) {
                try {
                    // photo modes never keep the 90° flip
                    setPropertyIfSupported(55152, 0);
                } catch (IchInvalidSessionException
                         | IchSocketException
                         | IchCameraModeException
                         | IchDevicePropException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }


    @Override
    public List getTimeLapseSettingIds(WorkMode workMode) {
        List list = new ArrayList<>();
        if (workMode.isVideo()) {
            list.add(55076);
            if (workMode == WorkMode.NORMAL_VIDEO || workMode == WorkMode.LOOP_VIDEO) {
                list.add(55079);
            }
        }
        list.add(54791);
        if (workMode.isVideo()) {
            list.add(55152);
        }
        list.add(55151);
        return list;
    }

    @Override
    public List getVideoSettingIds(WorkMode workMode) {

        // Long exposure shows only 20483 and its duration, and slow video shows only the
        // resolution and speed. Every other mode uses the base list.
        if (workMode == WorkMode.LONG_EXPOSURE_PHOTO) {
            List list = new ArrayList<>();
            list.add(20483);
            list.add(55150);
            return list;
        }


        if (workMode == WorkMode.SLOW_VIDEO) {
            List list = new ArrayList<>();
            list.add(54789);
            list.add(55142);
            return list;
        }

        return super.getVideoSettingIds(workMode);
    }

    @Override
    public Observable startRecording() {
        List list = new ArrayList<>();
        list.add(WorkMode.NORMAL_PHOTO);
        list.add(WorkMode.BURST_PHOTO);
        list.add(WorkMode.DELAY_PHOTO);
        list.add(WorkMode.NORMAL_VIDEO);
        list.add(WorkMode.LOOP_VIDEO);
        list.add(WorkMode.SLOW_VIDEO);
        list.add(WorkMode.FAST_VIDEO);
        list.add(WorkMode.TIME_LAPSE_VIDEO);
        list.add(WorkMode.TIME_LAPSE_PHOTO);
        list.add(WorkMode.LONG_EXPOSURE_PHOTO);
        return Observable.just(list);
    }

    /**
     * Returns true when serverVersion has a later date than cameraVersion,
     * or the same date and a higher version number.
     */
    public boolean isNewerVersion(String cameraVersion, String serverVersion) {
        // Both strings must match the pattern: the text between the prefix and "V" is parsed as
        // yyyyMMdd, and the text after "V" as a float. For the same date, server "…V1.3" against
        // camera "…V1.2" returns true. A string that does not match keeps time 0 and number 0, so
        // a matching server version counts as newer than an unmatched camera version. When neither
        // matches, the result is false. A date or number that cannot be parsed is printed and
        // gives false.
        if (TextUtils.isEmpty(cameraVersion) || TextUtils.isEmpty(serverVersion)) return false;
        SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String reg = "AKASO_SNH8_UNQS(.*?)V(.*?)$";
        Pattern pattern = Pattern.compile(reg);
        Matcher m = null;
        try {
            long cameraTime = 0;
            m = pattern.matcher(cameraVersion);
            float camerabanbenhao = 0;
            // If there are several matches, the loop keeps the last one.
            while (m.find()) {
                cameraTime = date.parse(m.group(1)).getTime();
                camerabanbenhao = Float.parseFloat(m.group(2));
            }
            m = pattern.matcher(serverVersion);
            float serbanbenhao = 0;
            long serriqi = 0;
            while (m.find()) {
                serriqi = date.parse(m.group(1)).getTime();
                serbanbenhao = Float.parseFloat(m.group(2));
            }
            if (serriqi > cameraTime) {
                return true;
            } else if (serriqi == cameraTime && serbanbenhao > camerabanbenhao) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the config that describes the current mode's timing. Modes not listed get a plain
     * WorkModeConfig. Values come from the camera at call time, so they reflect what applyWorkMode
     * last wrote.
     */
    public final WorkModeConfig getModeConfig(WorkMode mode) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        int lapseInterval;
        int duration;
        int intervalValue;
        switch (mode) {
            case DELAY_PHOTO:
                // The capture delay is in milliseconds, so 2000 becomes a 2-second countdown.
                lapseInterval = propertyClient.getCurrentCaptureDelay();
                return new CountDownConfig(true, lapseInterval / 1000);
            case BURST_PHOTO:
                // The (int) cast requires the base toDisplayValue to return an Integer for 20504,
                // otherwise a ClassCastException is thrown. The count is the display value plus
                // one, so a display value of 3 gives 4.
                int burstValue = (int) toDisplayValue(20504, propertyClient.getCurrentBurstNumber());
                return new CountDownConfig(false, burstValue + 1);
            case LONG_EXPOSURE_PHOTO:
                int exposureTime = propertyClient.getCurrentPropertyValue(55150);
                return new CountDownConfig(true, exposureTime);
            case TIME_LAPSE_PHOTO:
                // The interval is passed as read, while the duration goes through the display
                // mapping and is cast in the same way as the burst value.
                intervalValue = (int) propertyClient.getCurrentTimeLapseInterval();
                duration = (int) toDisplayValue(20506, propertyClient.getCurrentTimeLapseDuration());
                return new IntervalConfig(true, duration, intervalValue);
            case TIME_LAPSE_VIDEO:
                duration = (int) toDisplayValue(20506, propertyClient.getCurrentTimeLapseDuration());
                return new TimerVideoConfig(duration);

            default:
                return new WorkModeConfig();
        }

    }

    @Override
    public int getSettingIcon(int sdkId) {
        switch (sdkId) {
            case 55219:
                return R.drawable.selector_device_setting_ldc;
            case 55218:
            case 55481:
                return R.drawable.selector_device_setting_fov;
            case 55145:
                return R.drawable.selector_device_setting_iso;
            case 55142:
                return R.drawable.selector_device_slow_motinon_speed;
            case 55222:
                return R.drawable.selector_device_setting_video_encode;
            case 55147:
                return R.drawable.selector_device_setting_sharpness;
            case 55150:
                return R.drawable.selector_device_setting_long_exposure;
        }
        return super.getSettingIcon(sdkId);
    }


    @Override
    public Observable uploadFirmware(File zipFile, String versionName) {
        LogUtil.logVerboseWithTag(logTag, deviceModel + " 版本号 " + versionName + "  升级 zip文件 " + zipFile.getAbsolutePath());
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws IchInvalidSessionException, IchListenerExistsException, IOException {
                // The firmware image is extracted next to the zip and then read from that same
                // path. extractFirstEntry must therefore write it into zipFile's parent under this
                // name.
                File firmwareFile = new File(zipFile.getParent(), "SPHOST.BRN");
                ZipUtils.extractFirstEntry(zipFile.getAbsolutePath(), zipFile.getParent(), "SPHOST.BRN");
                // The listener is stored on the instance before it is registered, so doFinally
                // removes the exact same object. A second upload started before the first finishes
                // replaces the stored listener.
                SNH8Protocal.setCameraListener(SNH8Protocal.this, new ICatchCameraListener() {
                    @Override
                    public void eventNotify(ICatchCamEvent icatchEvent) {
                        int eventId = icatchEvent.getEventID();
                        switch (eventId) {
                            case 96:
                                LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_CHECK");
                                break;
                            case 97:
                                LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_COMPLETED");
                                emitter.onNext(true);
                                emitter.onComplete();
                                break;
                            case 99:
                                LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_CHKSUMERR");
                                break;
                            case 100:
                                LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_NG");
                                // The disposed check stops an error from being delivered after the
                                // subscriber has gone.
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Throwable("ICH_EVENT_FW_UPDATE_NG"));
                                }

                                break;
                            case 98:
                                LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_POWEROFF");
                                break;
                        }
                    }
                });
                for (int eventId : firmwareUpdateEvents) {
                    controlClient.addEventListener(eventId, SNH8Protocal.getCameraListener(SNH8Protocal.this));
                }
                try {
                    LogUtil.logVerboseWithTag(logTag, "开始升级" + firmwareFile.getAbsoluteFile());
                    // This call can return before the camera finishes. The final result comes from
                    // the event listener.
                    boolean success = cameraAssist.updateFw(getCameraSession(), firmwareFile.getAbsolutePath());
                    LogUtil.logVerboseWithTag(logTag, "传输完成" + success);
                    if (!success && !emitter.isDisposed()) {
                        emitter.onError(new Throwable("升级失败"));
                    }
                } catch (Exception e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        }).doFinally(new Action() {
            @Override
            public void run() throws IchInvalidSessionException, IchListenerNotExistsException {
                for (int eventId : firmwareUpdateEvents) {
                    controlClient.delEventListener(eventId, SNH8Protocal.getCameraListener(SNH8Protocal.this));
                }
            }
        });
    }

    /**
     * Static accessors for cameraListener2, used from the anonymous classes in uploadFirmware to
     * reach the enclosing instance's field.
     */
    public static void setCameraListener(SNH8Protocal snh8Protocal, ICatchCameraListener cameraListener) {
        snh8Protocal.cameraListener2 = cameraListener;
    }

    public static ICatchCameraListener getCameraListener(SNH8Protocal snh8Protocal) {
        return snh8Protocal.cameraListener2;
    }

    @Override
    public String getSettingName(int sdkId) {
        switch (sdkId) {
            case 55136:
                return context.getString(R.string.set_reset_default);
            case 55142:
                return context.getString(R.string.mode_video_slow);
            case 55145:
                return context.getString(R.string.device_attr_iso);
            case 55147:
                return context.getString(R.string.sharpness);
            case 55150:
                return context.getString(R.string.device_attr_long_exposure_duration);
            case 55151:
                return context.getString(R.string.flip_180);
            case 55152:
                return context.getString(R.string.flip_90);
            case 55481:
                return context.getString(R.string.device_attr_hybrid_zoom);
            case 55218:
                return context.getString(R.string.set_angle);
            case 55219:
                return context.getString(R.string.set_lcd);
            case 55222:
                return context.getString(R.string.set_video_format);
        }
        return super.getSettingName(sdkId);
    }

    @Override
    public String getSettingDisplayValue(int sdkId, int value) {
        switch (sdkId) {
            case 55481:
                switch (value) {
                    case 1:
                        return "1x";
                    case 2:
                        return "2x";
                    case 3:
                        return "3x";
                    case 4:
                        return "4x";
                }
                // other zoom values are shown like field-of-view values
            case 55218:
                switch (value) {
                    case 0:
                        return "170°";
                    case 1:
                        return "140°";
                    case 2:
                        return "110°";
                    case 3:
                        return "70°";
                }
                return String.valueOf(value);
            case 55222:
                switch (value) {
                    case 0:
                        return "h.264";
                    case 1:
                        return "h.265";
                }
                // other format values are shown as on/off
            case 55219:
            case 55151:
            case 55152:
                // Format value 2 reaches this check and is shown as the "off" text, because
                // anything other than 1 shows as off.
                if (value == 1) {
                    return context.getString(R.string.device_attr_params_on);
                }
                return context.getString(R.string.device_attr_params_off);
            case 55145:
                switch (value) {
                    case 0:
                        return context.getString(R.string.device_attr_params_auto);
                    case 100:
                        return "100";
                    case 200:
                        return "200";
                    case 400:
                        return "400";
                    case 800:
                        return "800";
                    case 1600:
                        return "1600";
                    case 3200:
                        return "3200";
                }
                // other ISO values fall through to the sharpness and seconds display
            case 55147:
                if (value == 0) {
                    return context.getString(R.string.sharpness_1);
                } else if (value == 1) {
                    return context.getString(R.string.sharpness_2);
                } else if (value == 2) {
                    return context.getString(R.string.sharpness_3);
                }
                // other values are shown in seconds
            case 55150:
                if (value == 0) {
                    return context.getString(R.string.device_attr_params_off);
                }
                return String.valueOf(value) + "S";
            case 55142:
                // Speeds 1 and 3 both show "4x" and speed 2 shows "8x". Any other speed breaks out
                // to the base class.
                if (value == 1 || value == 3) {
                    return "4x";
                }
                if (value == 2) {
                    return "8x";
                }
                break;
        }
        return super.getSettingDisplayValue(sdkId, value);
    }

    @Override
    public Observable getWorkModeConfig(WorkMode workMode) {
        return Observable.fromCallable(() -> getModeConfig(workMode));
    }

    @Override
    public String getStringDisplayValue(int sdkId, String value) {
        switch (sdkId) {
            case 20483 -> {
                return switch (value) {
                    case "4032x3016" -> "12M";
                    case "4216x2376" -> "10M";
                    case "4320x3240" -> "14M";
                    case "5120x3840" -> "20M";
                    case "6400x4800" -> "30M";
                    case "3840x2160" -> "8M";
                    case "4672x3504" -> "16M";
                    default -> value;
                };
            }

            case 54789 -> {
                return switch (value) {
                    case "3840x2160 30" -> "4K30fps";
                    case "3840x2160 60" -> "4K60fps";
                    case "1280x720 240" -> "720P240fps";
                    case "1280x720 120" -> "720P120fps";
                    case "1920x1080 120" -> "1080P120fps";
                    case "1920x1080 60" -> "1080P60fps";
                    case "1920x1080 30" -> "1080P30fps";
                    case "2560x1440 30" -> "1440P30fps";
                    case "1088x1920 30" -> "1080P30fps(9:16)";
                    case "1280x720 30" -> "720P30fps";
                    case "1280x720 60" -> "720P60fps";
                    case "5120x2880 30" -> "5K30fps";
                    default -> value;
                };
            }
            case 55481 -> {
                return switch (value) {
                    case "2" -> "2x";
                    case "3" -> "3x";
                    case "1" -> "1x";
                    case "4" -> "4x";
                    default -> context.getString(R.string.set_reset_default);
                };
            }
            case 4098 -> {
                return context.getString(R.string.set_do_reset_sd);
            }
            case 55136 -> {
                return context.getString(R.string.set_reset_default);
            }
        }
        return value;
    }

    @Override
    public List getExposureSettingIds(WorkMode workMode) {
        List list = new ArrayList<>();
        if (!workMode.isVideo()) {
            list.add(55145);
        }
        list.add(55075);
        list.add(20485);
        list.add(55147);
        list.add(55481);
        return list;
    }
}
