/*
 * Adapts the inherited camera protocol to one device model. It maps numeric property ids to
 * setting lists, labels, icons, types and display values, and drives the camera through
 * controlClient, propertyClient and previewClient. Mode handling forms a loop: applyWorkMode
 * writes marker properties for the chosen WorkMode (burst count, capture delay, 55120, 55078,
 * 55244, slow motion), and getDeviceInfo reads the same markers back in a fixed priority to detect
 * the mode and cache it in workMode. getSupportedParams then uses that cached mode to filter video
 * sizes. isConnected must run first, because it stores the Context that the label lookups read.
 */
package com.altavan.sportdv.net.protocol.icatch;

import android.content.Context;
import android.text.TextUtils;

import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.control.customer.exception.IchCaptureImageException;
import com.evsalor.control.customer.exception.IchDevicePropException;
import com.evsalor.control.customer.exception.IchNoSDCardException;
import com.evsalor.control.customer.exception.IchStorageFormatException;
import com.evsalor.reliant.customer.exception.IchDeviceException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchSocketException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.commlib.utils.LanguageUtils;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.DeviceFeature;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.db.entity.FirmwareVersionBean;
import com.altavan.sportdv.rxjava.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The id-keyed overrides handle the ids they list and pass any other id to the parent class.
 */
public class Keychain2Protocol extends Brave7LeProtocal {

    public Keychain2Protocol(String deviceModel) {
        super(deviceModel);
    }

    //布尔类型
    @Override
    public Object toDisplayValue(int id, int value) {
        // Value 1 gives true and every other value, including 0 and 2, gives false. The ids listed
        // are exactly the ones getSettingType reports as type 202.
        switch (id) {
            case 55113:
            case 55119:
            case 55124://旋转
            case 55241:
            case 55242:
            case 55249://视频水印
            case 55261:
            {
                if (value == 1) {
                    return true;
                }
                return false;
            }

            default:
                return super.toDisplayValue(id, value);
        }

    }

    @Override
    public Observable startRecording() {
        // Lists the modes offered for this model and never reads the camera. LONG_EXPOSURE_PHOTO
        // and FAST_VIDEO get labels in isConnected but are not in this list. The list is emitted
        // once through Observable.just.
        List<WorkMode> list = new ArrayList<>();
        list.add(WorkMode.NORMAL_PHOTO);
        list.add(WorkMode.DELAY_PHOTO);
        list.add(WorkMode.TIME_LAPSE_PHOTO);
        list.add(WorkMode.BURST_PHOTO);
        list.add(WorkMode.LIGHT_PAINTING_PHOTO);
        list.add(WorkMode.NORMAL_VIDEO);
        list.add(WorkMode.TIME_LAPSE_VIDEO);

        list.add(WorkMode.MOTION_LAPSE_VIDEO);
        list.add(WorkMode.SLOW_VIDEO);
        list.add(WorkMode.RECORDING_SHOOTING_VIDEO);

        return Observable.just(list);
    }

    @Override
    public List getTimeLapseSettingIds(WorkMode mode) {

        // The ordered list depends on mode.isVideo() and on two specific modes, so mode must not
        // be null. A mode whose isVideo is false yields 55119, 55117, 54790, 55118, 55121.
        // NORMAL_VIDEO or RECORDING_SHOOTING_VIDEO, when isVideo is true, yields 55119, 55079,
        // 55076, 55113, 55117, 54790, 55118, 55114. Any other video mode gets only the four shared
        // ids.
        List<Integer> id=new ArrayList<>();
        id.add(55119);
        if (mode.isVideo()){
            if (mode==WorkMode.NORMAL_VIDEO||mode==WorkMode.RECORDING_SHOOTING_VIDEO){
                id.add(55079);
                id.add(55076);//防抖
                id.add(55113);
            }
        }
        id.add(55117);
        id.add(54790);
        id.add(55118);

        if (mode.isVideo()){
            if (mode==WorkMode.NORMAL_VIDEO||mode==WorkMode.RECORDING_SHOOTING_VIDEO){
                id.add(55114);//音量开关

            }
        }else {
            id.add(55121);//图片质量
        }
        return id;
    }


    @Override
    public List getVideoSettingIds(WorkMode mode) {
        // Lists are chosen by WorkMode.ordinal(), so reordering the WorkMode constants changes
        // which list a mode gets. An ordinal with no case returns an empty list. Every list ends
        // with 20485, which isSettingEnabled always reports as enabled.
        List<Integer> idList = new ArrayList<>();
        // 按 WorkMode 的序号区分
        switch (mode.ordinal()) {
            // Ordinals 6, 7, 10, 11, 13 and 15 lead with 54789, the id that applySetting writes
            // through setVideoSize. Mode-specific ids and 55075 follow.
            case 6:
                idList.add(54789);
                idList.add(55077);
                idList.add(55075);
                idList.add(20485);
                break;
            case 7:
                idList.add(54789);
                idList.add(20507);
                idList.add(55075);
                idList.add(20485);
                break;
            case 10:
                idList.add(54789);
                idList.add(54805);
                idList.add(55075);
                idList.add(20485);
                break;
            case 11:
            case 13:
                idList.add(54789);
                idList.add(55078);
                idList.add(55075);
                idList.add(20485);
                break;
            case 15:
                idList.add(54789);
                idList.add(55077);
                idList.add(55244);
                idList.add(55075);
                idList.add(20485);
                break;
            // Ordinals 0, 1, 2, 4 and 5 lead with 20483 instead. They also carry 55122, which
            // getSettingDisplayValue shows as auto or as a number from 50 to 3200.
            case 0:
                idList.add(20483);
                idList.add(55075);
                idList.add(55122);
                idList.add(20485);
                break;
            case 1:
                idList.add(20483);
                idList.add(20504);
                idList.add(55075);
                idList.add(55122);
                idList.add(20485);
                break;
            case 4:
                idList.add(20483);
                idList.add(20507);
                idList.add(55075);
                idList.add(55122);
                idList.add(20485);
                break;
            case 2:
                idList.add(20483);
                idList.add(20498);
                idList.add(55075);
                idList.add(55122);
                idList.add(20485);
                break;
            case 5:
                idList.add(20483);
                idList.add(55120);
                idList.add(55075);
                idList.add(55122);
                idList.add(20485);
                break;
        }
        return idList;
    }


    @Override
    public void removeUnsupportedParams(List params, WorkMode workMode, int settingId) {
        // params is changed in place, and getSupportedParams runs this on every 54789 list it
        // builds. Any exception, such as one from removeParams, is printed and swallowed, so
        // params may be left only partly filtered.
        try {
            // A non-zero 55260 gives a limit of 90. That drops 3840x2160 30 whatever the mode or
            // setting id.
            if (getVideoSpeedLimit() == 90) {
                removeParams(params, "3840x2160 30");
            }
            // Slow-motion video also loses four sizes, but only from the 54789 list.
            if (workMode == WorkMode.SLOW_VIDEO
                    && settingId == 54789) {
                removeParams(params, "3840x2160 30", "2704x1520 60", "2704x1520 30", "1920x1080 30");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 属性 55260 不为 0 时返回 90，否则返回 0
     */
    public Integer getVideoSpeedLimit() {
        // A failed read leaves the value at 0, so the limit is 0 and nothing is filtered for that
        // reason.
        int isShow = 0;
        try {
            isShow = propertyClient.getCurrentPropertyValue(55260);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isShow == 0 ? 0 : 90;
    }

    /**
     * 拍摄/开始录制
     */
    public final void startWorkMode2(WorkMode workMode, ObservableEmitter<Boolean> range) throws IchCameraModeException, IchCaptureImageException, IchDevicePropException, IchNoSDCardException, IchDeviceException, IchInvalidSessionException, IchSocketException, IchStreamNotRunningException, IchTransportException {

        // The checks run in order. A missing SD card gives ApiException 2011. After that, fewer
        // than 1 free image slot or a remaining recording time under 2 gives 2012. Either case
        // ends the call without capturing.
        if (!controlClient.isSDCardExist()) {
            range.onError(new ApiException(2011, "sdcard not exist"));
            return;
        }
        if (controlClient.getFreeSpaceInImages() < 1 || controlClient.getRemainRecordingTime() < 2) {
            if (!range.isDisposed()) {
                range.onError(new ApiException(2012, "sdcard is full"));
            }
            return;
        }
        // For photo modes the preview is stopped first when the camera supports 55280 but not
        // 55044. Video modes keep the preview running.
        if (!workMode.isVideo() && isPropertySupported(55280)
                && !isPropertySupported(55044)) {
            LogUtil.logVerboseWithTag(logTag, "部分设备拍摄需要停止预览");
            previewClient.stop();
        }
        // currentMode is only logged. The action depends on workMode alone.
        int currentMode = controlClient.getCurrentCameraMode();
        boolean b = false;
        LogUtil.logVerboseWithTag(logTag, "startWorkMode: " + currentMode);
        // Photo modes trigger a capture. The continuous video modes start a movie record, where
        // any non-negative return counts as success. The two time-lapse modes start a time-lapse.
        // A mode with no case here emits false.
        switch (workMode) {
            case NORMAL_PHOTO:
            case BURST_PHOTO:
            case DELAY_PHOTO:
            case LIGHT_PAINTING_PHOTO:
            case LONG_EXPOSURE_PHOTO:
                b = controlClient.triggerCapturePhoto();
                break;
            case NORMAL_VIDEO://普通视频录制
            case SLOW_VIDEO://慢动录制
            case FAST_VIDEO://快动录制
            case MOTION_LAPSE_VIDEO://延时摄影
            case RECORDING_SHOOTING_VIDEO://延时录影
            case LOOP_VIDEO://循环录影
            {
                int started = controlClient.startMovieRecord();
                b = (started >= 0);
            }
            break;
            case TIME_LAPSE_PHOTO:
            case TIME_LAPSE_VIDEO:
                b = controlClient.startTimeLapse();
                break;
        }
        // One boolean is emitted, followed by completion. An exception from a client call leaves
        // the method before this point.
        range.onNext(b);
        range.onComplete();

    }

    @Override
    public Observable switchWorkMode(WorkMode workMode) {
        // RxJava's create catches anything the lambda throws, so the checked Ich exceptions from
        // startWorkMode2 reach the subscriber through onError. The camera is contacted only on
        // subscription, and again on each new subscription.
        return Observable.<Boolean>create(emitter -> startWorkMode2(workMode, emitter));
    }

    @Override
    public boolean isSettingEnabled(int id) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        // Example: with 55076 at 1 and a video size of 1920x1080 60, 54791 is enabled. Setting
        // 55076 to 2, or the size to 1280x720 240, disables it. 55076 is disabled only at 1280x720
        // 120, and 55124 only at 3840x2160 30.
        switch (id) {
            case 20485:
                return true;
            case 54791:
                return propertyClient.getCurrentPropertyValue(55076) != 2 && !propertyClient.getCurrentVideoSize().equals("1280x720 240");
            case 55076: // 防抖
                return !propertyClient.getCurrentVideoSize().equals("1280x720 120");
            case 55124:
                return !propertyClient.getCurrentVideoSize().equals("3840x2160 30");
            default:
                return super.isSettingEnabled(id);
        }

    }

    @Override
    public List getDeviceSettingIds(WorkMode mode) {
        // The same ten ids are returned for every mode, and mode is not read. Arrays.asList gives
        // a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(new Integer[]{55124, 55249, 54791, 55241, 55242, 55073, 55072, 4098, 55125, 20511});
    }

    @Override
    public DeviceFeature getDeviceFeature() {
        return new DeviceFeature(true, true, true, true);
    }

    @Override
    public boolean applySetting(WorkMode workMode, int id, String value) throws IchCameraModeException, IchDevicePropException, IchStorageFormatException, IchDeviceException, IchInvalidSessionException, IchSocketException {
        // b starts as true, so skipping the date-stamp step does not count as a failure.
        boolean b = true;
        switch (id) {
            case 54789:
                // The 1280x720 240 size first needs setDateStamp(1). If that returns false, the
                // size is not written and false is returned. Any other size is written directly.
                if (value.equals("1280x720 240")) {
                    b = propertyClient.setDateStamp(1);
                }
                if (!b)
                    return b;
                b = propertyClient.setVideoSize(value);
                break;
            case 55076:
                b = super.applySetting(workMode, id, value);
                break;

            case 55125:

                // Writing 1 to 55125 starts the reset. On success the method never returns
                // normally: ApiException 2013 tells the caller that the device will disconnect.
                // The id reaches the parent handler only when the write fails.
                b = propertyClient.setPropertyValue(55125, 1);
                if (b) {
                    throw new ApiException(2013, "重置成功断开设备连接");
                }
                b = super.applySetting(workMode, id, value);
                break;
            default:
                b = super.applySetting(workMode, id, value);
        }
        return b;
    }

    @Override
    public Setting getSetting(int id) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        switch (id) {
            case 54805: {
                // Derived from the current video size, as in getSupportedParams: 1280x720 120
                // gives 4, and 1920x1080 60 or 1280x720 60 gives 2, shown as 4x and 2x.
                String currentVideoSize = propertyClient.getCurrentVideoSize();
                switch (currentVideoSize) {
                    case "1280x720 120":
                        return buildSetting(id, 4);
                    case "1920x1080 60":
                    case "1280x720 60":
                        return buildSetting(id, 2);
                    default:
                        return super.getSetting(id);
                }
            }
            // 55076 is read as a raw property value, which matches the raw options that
            // getSupportedParams lists for it.
            case 55076:
                return buildSetting(id, propertyClient.getCurrentPropertyValue(55076));
            // 55125 is built as a string setting. Its shown text comes from getStringDisplayValue,
            // not from the stored value.
            case 55125:
                return buildStringSetting(55125, "");
            case 55261: {
                int currentPropertyValue = propertyClient.getCurrentPropertyValue(id);
                LogUtil.logVerboseWithTag(logTag,id+"  name: "+getSettingName(id)+" 当前值" +currentPropertyValue);
                return buildSetting(id, currentPropertyValue);
            }
        }
        return super.getSetting(id);
    }

    @Override
    public List getSupportedParams(String tag) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        // tag must be a decimal setting id. Anything else throws NumberFormatException before any
        // property is read.
        int id = Integer.parseInt(tag);
        switch (id) {
            case 54789: {
                // Filtering uses the workMode field, last set by getDeviceInfo, not a parameter.
                List list = buildParamsFromStrings(id, propertyClient.getSupportedVideoSizes());
                //过滤分辨率
                removeUnsupportedParams(list, workMode, id);
                return list;
            }
            case 54805: {
                // At most one option is offered, derived from the current size. Any other size
                // gives an empty option list.
                ArrayList params = new ArrayList<Integer>();
                String currentVideoSize = propertyClient.getCurrentVideoSize();
                switch (currentVideoSize) {
                    case "1920x1080 60":
                    case "1280x720 60":
                        params.add(2);
                        break;
                    case "1280x720 120":
                        params.add(4);
                        break;
                    default:
                        break;
                }
                return buildParams(id, params);
            }
            case 55120:
            case 55244: {
                // The first built option is dropped, and the rest are offered in the order the
                // camera reports them.
                List list = buildParams(id, propertyClient.getSupportedPropertyValues(id));
                list.remove(0);
                return list;
            }

            case 55076:
            case 55077:
                // 55076 and 55077 are offered with every supported value, with no filtering.
                return buildParams(id, propertyClient.getSupportedPropertyValues(id));

            default:
                return super.getSupportedParams(tag);
        }
    }

    /**
     * Switches the preview mode for workMode and resets the properties getDeviceInfo uses to tell
     * modes apart. Any exception is logged and returns false. Otherwise the result is the
     * changePreviewMode result, and it is false for modes with no case.
     */
    @Override
    public boolean applyWorkMode(WorkMode workMode) {
        boolean b = false;
        try {
            // Beyond changePreviewMode, the return values of the property writes are ignored. A
            // write that throws still turns the result into false.
            switch (workMode) {
                case TIME_LAPSE_PHOTO:
                    //拍照延时
                    propertyClient.setCaptureDelay(0);
                    b = changePreviewMode(3);
                    if (propertyClient.getCurrentTimeLapseInterval() == 0) {
                        // An interval of 0 is replaced by the second supported interval. This
                        // needs at least two supported entries, or get(1) throws and is caught
                        // below, which returns false.
                        propertyClient.setTimeLapseInterval(propertyClient.getSupportedTimeLapseIntervals().get(1));
                    }
                    break;
                // Burst 1, delay 0 and 55120 at 0 clear every photo marker that getDeviceInfo
                // checks, so the camera reads back as NORMAL_PHOTO.
                case NORMAL_PHOTO:
                    setPropertyIfSupported(55264, 0);
                    setPropertyIfSupported(55120, 0);
                    b = changePreviewMode(1);
                    propertyClient.setBurstNumber(1);
                    propertyClient.setCaptureDelay(0);
                    break;
                case BURST_PHOTO:
                    b = changePreviewMode(1);
                    setPropertyIfSupported(55120, 0);
                    setPropertyIfSupported(55264, 0);

                    propertyClient.setCaptureDelay(0);
                    // A burst count of 1 would read back as a single shot, so 1 becomes 2. Any
                    // other count is kept; for example, 3 stays 3.
                    propertyClient.setBurstNumber(propertyClient.getCurrentBurstNumber() == 1 ? 2 : propertyClient.getCurrentBurstNumber());
                    break;
                case DELAY_PHOTO: {
                    setPropertyIfSupported(55264, 0);
                    setPropertyIfSupported(55120, 0);

                    b = changePreviewMode(1);
                    propertyClient.setBurstNumber(1);
                    // Burst 1 keeps getDeviceInfo from reporting BURST_PHOTO. A delay of 0 becomes
                    // 3000 so that the non-zero delay marks DELAY_PHOTO. An existing delay such as
                    // 5000 is kept.
                    int currentCaptureDelay = propertyClient.getCurrentCaptureDelay();
                    //重置 3秒倒计时
                    int value = currentCaptureDelay == 0 ? 3000 : propertyClient.getCurrentCaptureDelay();
                    propertyClient.setCaptureDelay(value);
                    break;
                }
                //光绘
                case LIGHT_PAINTING_PHOTO: {
                    b = changePreviewMode(1);
                    //重置burst
                    propertyClient.setBurstNumber(1);
                    //重置 倒计时
                    propertyClient.setCaptureDelay(0);
                    // Burst 1 and delay 0 let getDeviceInfo reach its 55120 check, where 0 would
                    // mean NORMAL_PHOTO. So 0 becomes 2, and a non-zero value such as 4 is kept.
                    int value = propertyClient.getCurrentPropertyValue(55120);
                    setPropertyIfSupported(55120, value == 0 ? 2 : value);
                    break;
                }

                case NORMAL_VIDEO://普通视频
                    // Slow motion, 55244 and 55078 are cleared so that getDeviceInfo finds no
                    // video marker and reports NORMAL_VIDEO. 55077 is written back with its own
                    // current value.
                    b = changePreviewMode(2);
                    //关闭慢动
                    setPropertyIfSupported(54805, slowMotionOff);
                    setPropertyIfSupported(55244, 0);
                    setPropertyIfSupported(55078, 0);
                    int last = propertyClient.getCurrentPropertyValue(55077);
                    setPropertyIfSupported(55077, last);
                    break;
                case FAST_VIDEO: //快动
                case MOTION_LAPSE_VIDEO://延时摄影
                {
                    b = changePreviewMode(2);
                    // The size written is whatever getCurrentOrFirstSize returns for this mode.
                    // 55244, slow motion and 55077 are then cleared.
                    propertyClient.setStringPropertyValue(54789, getCurrentOrFirstSize(workMode));
                    setPropertyIfSupported(55244, 0);
                    propertyClient.setSlowMotion(slowMotionOff);
                    setPropertyIfSupported(55077, 0);

                    int lastLapse = propertyClient.getCurrentPropertyValue(55078);
                    // A non-zero 55078 is what getDeviceInfo reads as MOTION_LAPSE_VIDEO, so 0
                    // becomes 2. FAST_VIDEO takes this same path and therefore reads back as
                    // MOTION_LAPSE_VIDEO.
                    setPropertyIfSupported(55078, lastLapse == 0 ? 2 : lastLapse);
                    break;
                }
                case SLOW_VIDEO://慢动作
                    b = changePreviewMode(2);
                    // 55078, 55077 and 55244 are cleared before slow motion is switched on. Slow
                    // motion is checked first in getDeviceInfo anyway.
                    setPropertyIfSupported(55078, 0);
                    setPropertyIfSupported(55077, 0);
                    setPropertyIfSupported(55244, 0);

                    LogUtil.logVerboseWithTag(logTag, describeState());
                    // The size is set to 1280x720 120 before slow motion is switched on. That size
                    // maps to the 4x option in getSetting and getSupportedParams.
                    propertyClient.setStringPropertyValue(54789, "1280x720 120");
                    // The setSlowMotion result is only logged, so b still reflects only the
                    // preview switch.
                    boolean switched = propertyClient.setSlowMotion(slowMotionOn);
                    LogUtil.logVerboseWithTag(logTag, "切换慢动作" + switched);
                    break;
                case RECORDING_SHOOTING_VIDEO://延时录影
                    // getDeviceInfo checks slow motion, then 55078, then 55244. Clearing the first
                    // two lets a non-zero 55244 decide the mode.
                    b = changePreviewMode(2);
                    setPropertyIfSupported(55078, 0);
                    setPropertyIfSupported(55077, 0);
                    propertyClient.setSlowMotion(slowMotionOff);
                    //值为0时使用默认值
                    int  interval=propertyClient.getCurrentPropertyValue(55244);
                    // 0 becomes 5, and a non-zero 55244 is what getDeviceInfo reads as
                    // RECORDING_SHOOTING_VIDEO.
                    setPropertyIfSupported(55244, interval==0?5:interval);
                    break;

                case TIME_LAPSE_VIDEO:
                    //视频延时
                    b = changePreviewMode(4);
                    setPropertyIfSupported(55077, 0);
                    if (propertyClient.getCurrentTimeLapseInterval() == 0) {
                        //第一个默认为0
                        propertyClient.setTimeLapseInterval(propertyClient.getSupportedTimeLapseIntervals().get(1));
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }

    @Override
    public List getExposureSettingIds(WorkMode mode) {
        // 55110 is the only exposure setting for every mode, and mode is not read.
        List<Integer> ids = new ArrayList<>();
        ids.add(55110);
        return ids;
    }

    @Override
    public int getSettingIcon(int id) {
        switch (id) {
            case 55075:
                return R.drawable.selector_device_setting_exposure_compensation;
            case 55110:
                return R.drawable.selector_device_setting_fov;
            case 55113:
                return R.drawable.selector_device_setting_voice_switch;
            case 55118:
                return R.drawable.selector_device_setting_metering_mode;
            case 55119:
                return R.drawable.selector_device_setting_ldc;
            case 55122:
                return R.drawable.selector_device_setting_iso;
            case 55244:
                return R.drawable.selector_device_setting_timelapse_interval;
            case 55272:
                return R.drawable.selector_device_setting_special_effects;
        }
        return super.getSettingIcon(id);
    }

    @Override
    public String getSettingDisplayValue(int id, int value) {
        switch (id) {

            case 20507:
                // 20507 shows 60 as 1Min and any other value in seconds; for example, 30 becomes
                // 30s.
                return value==60?"1Min":value + "s";
            case 54791:
                // 54791 is on only at value 2. Every other value, including 1, shows as off.
                if (value == 2) {
                    return context.getString(R.string.device_attr_params_on);
                } else {
                    return context.getString(R.string.device_attr_params_off);
                }
            case 54805:
                return value + "x";
            case 55076:
                switch (value) {
                    case 0:
                        return context.getString(R.string.device_attr_params_off);
                    case 1:
                        return context.getString(R.string.device_attr_base_anti_shake);
                    case 2:
                        return context.getString(R.string.device_attr_super_steady);
                    default:
                        return super.getSettingDisplayValue(id, value);
                }
            case 55122:
                // Index 0 is automatic. Indexes 1 to 7 double from 50 up to 3200. Other values go
                // to the parent.
                switch (value) {
                    case 0:
                        return context.getString(R.string.device_attr_params_auto);
                    case 1:
                        return "50";
                    case 2:
                        return "100";
                    case 3:
                        return "200";
                    case 4:
                        return "400";
                    case 5:
                        return "800";
                    case 6:
                        return "1600";
                    case 7:
                        return "3200";
                    default:
                        return super.getSettingDisplayValue(id, value);
                }
            case 55119:
            case 55124:
            case 55241:
            case 55242:
            case 55261:
                // These switches show on only for 1. Any other value shows off, which matches
                // toDisplayValue.
                if (value == 1) {
                    return context.getString(R.string.device_attr_params_on);
                } else {
                    return context.getString(R.string.device_attr_params_off);
                }
            case 55117://色彩模式
                switch (value) {
                    case 1://正常
                        return context.getString(R.string.device_attr_special_effects_params_normal);
                    case 2://黑白
                        return context.getString(R.string.device_attr_special_effects_params_black_and_white);
                    case 3:
                        return context.getString(R.string.device_attr_special_effects_params_natural);
                    case 4://负片Negative
                        return context.getString(R.string.device_attr_special_effects_params_negative);
                    case 5://暖色
                        return context.getString(R.string.device_attr_special_effects_params_warm);
                    case 6://亮度对比
                        return context.getString(R.string.device_attr_special_effects_params_brightness_contrast);
                }
                // 未匹配的值依次落入下面的分支
            case 55114:
                if (value == 0) {
                    return context.getString(R.string.device_attr_params_low);
                } else if (value == 1) {
                    return context.getString(R.string.device_attr_params_medium);
                } else if (value == 2) {
                    return context.getString(R.string.device_attr_params_high);
                }
            case 55118://测光模式
                if (value == 0) {
                    return context.getString(R.string.device_attr_params_unsupport);
                } else if (value == 1) {
                    return context.getString(R.string.device_attr_metering_params_center);
                } else if (value == 2) {
                    return context.getString(R.string.device_attr_metering_params_multi);
                } else if (value == 3) {
                    return context.getString(R.string.device_attr_metering_params_spot);
                }
            case 55121:
                // Only 5, 8 and 12 have labels here, as high, medium and low.
                if (value == 5) {
                    return context.getString(R.string.device_attr_params_high);
                } else if (value == 8) {
                    return context.getString(R.string.device_attr_params_medium);
                } else if (value == 12) {
                    return context.getString(R.string.device_attr_params_low);
                }
            case 55110://广角
                if (value == 1) {
                    return context.getString(R.string.device_attr_params_wide);
                } else if (value == 2) {
                    return context.getString(R.string.device_attr_params_medium);
                } else if (value == 3) {
                    return context.getString(R.string.device_attr_params_narrow);
                }
            case 55120:
            // Both interval ids show plain seconds; for example, 5 becomes 5s. 5 is also the
            // default that applyWorkMode writes for 55244.
            case 55244:
                return value + "s";
            default:
                return super.getSettingDisplayValue(id, value);

        }
    }

    @Override
    public String getSettingName(int id) {
        // Every label here except the fixed EV text is looked up through the Context stored by
        // isConnected.
        switch (id) {
            case 20498:
                return context.getString(R.string.photo_count_down_new);
            case 20507:
                return context.getString(R.string.duration_motion);
            case 55075:
                return "EV";
            case 55076:
                return context.getString(R.string.device_attr_anti_shake_type);
            case 55077:
                return context.getString(R.string.clip_f);
            case 55110:
                return context.getString(R.string.device_attr_hybrid_zoom);
            case 55113:
                return context.getString(R.string.device_attr_video_recording_switch);
            case 55114:
                return context.getString(R.string.volume_switch);
            case 55117:
                return context.getString(R.string.color_new);
            case 55118:
                return context.getString(R.string.device_attr_metering_mode);
            case 55119:
                return context.getString(R.string.set_lcd);
            case 55121:
                return context.getString(R.string.photo_quality);
            case 55122:
                return context.getString(R.string.device_attr_iso);
            case 55124:
                return context.getString(R.string.rotation_str);
            case 55125: {
                return context.getString(R.string.set_reset_default);
            }
            case 55241:
                return context.getString(R.string.voice_control);
            case 55242: {
                return context.getString(R.string.remote);
            }
            case 55244:
                return context.getString(R.string.photo_interval);
            case 55249://水印
                return context.getString(R.string.logo_watermark);
            case 55261:
                return context.getString(R.string.external_mic);
            default:
                return super.getSettingName(id);
        }
    }

    @Override
    public int getSettingType(int id) {
        // The 201 ids are the ones with named option lists in getSettingDisplayValue. 203 is only
        // 55125, the reset that applySetting handles.
        switch (id) {
            case 54791:
            case 55076:
            case 55114:
            case 55117:
            case 55118:
            case 55121: {
                return 201;
            }

            case 55113:
            case 55119:
            case 55124:
            case 55241:
            case 55242:
            case 55249:
            case 55261:
            {
                return 202;
            }

            case 55125: {
                return 203;
            }
        }
        return super.getSettingType(id);
    }

    @Override
    public boolean isConnected(Context context) {
        // The stored Context is the one that later label lookups use, so this must run before
        // labels are requested. The method contacts no camera and always returns true.
        this.context = context;
        WorkMode.NORMAL_PHOTO.init(context.getString(R.string.mode_photo_single));
        WorkMode.BURST_PHOTO.init(context.getString(R.string.mode_multi_burst));
        WorkMode.DELAY_PHOTO.init(context.getString(R.string.countdown_photo));

        // When the current locale's language code is zh, a fixed Chinese label is used for
        // TIME_LAPSE_PHOTO. All other locales use the string resource.
        String str = LanguageUtils.getLanguageCode(LanguageUtils.getCurrentLocale()).equals("zh") ? "间隔拍照" : context.getString(R.string.final_time_lapse_photo);
        WorkMode.TIME_LAPSE_PHOTO.init(str);
        WorkMode.LONG_EXPOSURE_PHOTO.init(context.getString(R.string.mode_photo_long_exposure));
        WorkMode.LIGHT_PAINTING_PHOTO.init(context.getString(R.string.final_video_light_painting));
        //录影
        WorkMode.NORMAL_VIDEO.init(context.getString(R.string.mode_video_normal));
        WorkMode.TIME_LAPSE_VIDEO.init(context.getString(R.string.final_time_lapse_video));


        WorkMode.SLOW_VIDEO.init(context.getString(R.string.mode_video_slow));
        WorkMode.FAST_VIDEO.init(context.getString(R.string.mode_video_fast));
        WorkMode.RECORDING_SHOOTING_VIDEO.init(context.getString(R.string.mode_video_photo));

        WorkMode.MOTION_LAPSE_VIDEO.init(context.getString(R.string.mode_video_fast_new));


        return true;
    }

    @Override
    public Observable getDeviceInfo() {
        // Without controlClient this throws NullPointerException carrying the localized restart
        // message, instead of returning an Observable.
        if (controlClient == null) {
            throw new NullPointerException(context.getString(R.string.restart_camera));
        }
        int currentMode = controlClient.getCurrentCameraMode();
        switch (currentMode) {
            //拍照模式
            case 3: {
                previewMode = 1;
                try {
                    WorkMode current;
                    if (propertyClient.getCurrentBurstNumber() != 1) {
                        current = WorkMode.BURST_PHOTO;
                    } else if (propertyClient.getCurrentCaptureDelay() > 0) {
                        current = WorkMode.DELAY_PHOTO;
                    } else if (isPropertySupported(55120) && propertyClient.getCurrentPropertyValue(55120) > 0) {
                        current = WorkMode.LIGHT_PAINTING_PHOTO;
                    } else {
                        current = WorkMode.NORMAL_PHOTO;
                    }
                    // The detected mode is kept in workMode, which getSupportedParams passes to
                    // filterResolutions when listing 54789.
                    workMode = current;
                    return Observable.just(current);
                } catch (IchSocketException | IchCameraModeException | IchDevicePropException | IchInvalidSessionException | IchTryAgainException e) {
                    e.printStackTrace();
                }
            }
            // 读取失败时继续按视频模式识别
            case 1:
            case 17: {
                previewMode = 2;
                try {
                    WorkMode current;
                    // Video detection checks slow motion when 54805 is supported, then a positive
                    // 55078, then a positive 55244, and otherwise gives NORMAL_VIDEO. Neither
                    // time-lapse mode is ever returned from these two branches.
                    if (isPropertySupported(54805) && propertyClient.getCurrentSlowMotion() == 1) {
                        current = WorkMode.SLOW_VIDEO;
                    } else if (isPropertySupported(55078) && propertyClient.getCurrentPropertyValue(55078) > 0) {
                        current = WorkMode.MOTION_LAPSE_VIDEO;
                    } else if (isPropertySupported(55244) && propertyClient.getCurrentPropertyValue(55244) > 0) {
                        current = WorkMode.RECORDING_SHOOTING_VIDEO;
                    } else {
                        current = WorkMode.NORMAL_VIDEO;
                    }
                    workMode = current;
                    return Observable.just(current);
                } catch (IchSocketException | IchCameraModeException | IchDevicePropException | IchInvalidSessionException | IchTryAgainException e) {
                    e.printStackTrace();
                }
            }
            // A failed video read, and any camera mode other than 3, 1 or 17, falls back to the
            // parent's detection.
            break;
        }
        return super.getDeviceInfo();
    }


    @Override
    public Observable getBatteryLevel() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException {

                // Emits true only when a stored firmware record exists for deviceModel and its
                // version name is newer than the camera's 20511 string. With no record it emits
                // false. A failing property read reaches the subscriber through onError.
                FirmwareVersionBean firmwareVersionBean = LocalDataBase.getInstance().getFirmwareDAO().get(deviceModel);

                //设备版本
                String deviceVersion = propertyClient.getCurrentStringPropertyValue(20511);
                boolean result = false;
                String firmVersion = "";
                if (firmwareVersionBean != null) {
                    firmVersion = firmwareVersionBean.getVersion_name();
                    result = isNewerVersion(deviceVersion, firmVersion);
                }
                LogUtil.logVerbose("检查更新 服务端版本: " + firmVersion + "   相机版本" + deviceVersion + " 需要更新 " + result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).compose(RxUtils.composeIoScheduler());

    }

    /**
     * Writes str to 55312, reads the value back and returns the text after its last underscore;
     * for example, a read-back of ab_cd gives cd. With no underscore, lastIndexOf gives -1 and the
     * whole string is returned.
     */
    public String setStringAndGetSuffix(String str) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException {
        propertyClient.setStringPropertyValue(55312, str);
        String currentStringPropertyValue = propertyClient.getCurrentStringPropertyValue(55312);
        return currentStringPropertyValue.substring(currentStringPropertyValue.lastIndexOf("_") + 1);
    }


    /**
     * @param version1 当前版本
     * @param version2 服务端固件版本
     * @return 是否需要更新
     */
    @Override
    public boolean isNewerVersion(String version1, String version2) {
        // Null or empty input on either side gives false.
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            return false;
        }

        // Each string is expected as SN-AX-, a yyMMdd date, -V and a number. The date is compared
        // first, and the number parsed as a float only breaks ties.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        Pattern pattern = Pattern.compile("SN-AX-(.*?)-V(.*?)$");
        try {
            long date = 0;
            float num = 0;
            long newDate = 0;
            float newNum = 0;
            Matcher matcher = pattern.matcher(version1);
            // The values from the last match are kept. A string that does not match leaves its
            // date and number at 0.
            while (matcher.find()) {
                Date parse = sdf.parse(matcher.group(1));
                date = parse.getTime();
                num = Float.parseFloat(matcher.group(2));
            }

            matcher = pattern.matcher(version2);
            while (matcher.find()) {
                Date parse = sdf.parse(matcher.group(1));
                newDate = parse.getTime();
                newNum = Float.parseFloat(matcher.group(2));
            }
            // Example: equal dates with current number 1.2 and server number 1.3 give true, and
            // the reverse gives false. A later server date gives true whatever the numbers. A
            // failed parse is caught and gives false.
            if (newDate > date) {
                return true;
            } else if (newDate == date) {
                return newNum > num;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getStringDisplayValue(int id, String value) {
        switch (id) {
            // 55125 always shows the reset action label, whatever its value.
            case 55125:
                return context.getString(R.string.set_do_reset_default);
            default:
                return super.getStringDisplayValue(id, value);
        }
    }
}
