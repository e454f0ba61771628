/*
 * Adapts the shared iCatch camera protocol to one camera family. It overrides how properties are
 * labelled, shown, enabled and written, sets up the camera for each work mode, starts captures,
 * and handles device events, firmware upload and firmware update checks. The work-mode path runs
 * getParamList, then ensurePreviewStopped, then applyWorkMode, which stores the mode in the
 * inherited workMode field; isSettingEnabled and the photo-end handling in registerEventListeners
 * later read that field. Captures go through switchWorkMode and runWorkMode. Device notifications
 * reach subscribers of stopRecording, which registers eventListener on subscribe and removes it on
 * dispose. Some overrides do other work than their names say: downloadFiles deletes camera files,
 * startRecording lists the supported modes, getThumbnail sets the camera clock, and
 * getBatteryLevel compares firmware versions.
 */
package com.altavan.sportdv.net.protocol.icatch;

import android.text.TextUtils;

import com.evsalor.control.customer.ICatchCameraListener;
import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.control.customer.exception.IchCaptureImageException;
import com.evsalor.control.customer.exception.IchDevicePropException;
import com.evsalor.control.customer.exception.IchNoSDCardException;
import com.evsalor.control.customer.exception.IchStorageFormatException;
import com.evsalor.control.customer.type.ICatchCamEvent;
import com.evsalor.reliant.customer.exception.IchDeviceException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;
import com.evsalor.reliant.customer.exception.IchNoSuchFileException;
import com.evsalor.reliant.customer.exception.IchSocketException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.evsalor.reliant.customer.type.ICatchFile;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.sportdv.R;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.bean.device.DeviceFeature;
import com.altavan.sportdv.bean.device.DevicePlatform;
import com.altavan.sportdv.bean.device.Params;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.bean.device.workmode.CountDownConfig;
import com.altavan.sportdv.bean.device.workmode.IntervalConfig;
import com.altavan.sportdv.bean.device.workmode.TimerVideoConfig;
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.db.entity.FirmwareVersionBean;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.event.DeviceEvent;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.utils.GsonUtil;
import com.altavan.sportdv.utils.ZipUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Brave4LeProtocal extends IcatchProtocol {

    //设置相机时间用的格式
    public SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
    //提前监听的事件
    public int[] eventIds2 = new int[]{
            35,   //拍照结束
            82,   //拍照开始
            81,   //缩时结束
            55,   //BURST_NUMBER_PROP_CHANGED
            33,
            34,   //录像结束
            36,
            74};


    /**
     * Replaced by each call to registerEventListeners, so unregisterEventListeners removes
     * whichever listener was stored last. The stopRecording stream registers it and removes it
     * when that stream is disposed.
     */
    public ICatchCameraListener eventListener;
    //固件升级事件
    public int[] fwUpdateEventIds = new int[]{
            96,   //ICH_EVENT_FW_UPDATE_CHECK
            99,   //ICH_EVENT_FW_UPDATE_CHKSUMERR
            97,   //ICH_EVENT_FW_UPDATE_COMPLETED
            100,  //ICH_EVENT_FW_UPDATE_NG
            98,   //ICH_EVENT_FW_UPDATE_POWEROFF
    };
    /**
     * Replaced on every uploadFirmware subscription. The action run when the stream ends or is
     * disposed removes whichever listener this field then holds.
     */
    public ICatchCameraListener fwUpdateListener;

    public Brave4LeProtocal(String deviceModel) {
        super(deviceModel);
    }

    @Override
    public Object toDisplayValue(int propCode, int propValue) {
        // These nine ids are treated as on/off switches. getSettingType gives them type 202 and
        // getSettingDisplayValue labels them on or off.
        switch (propCode) {
            case 54805:
            case 55074:
            case 55076:
            case 55079:
            case 55266:
            case 55267:
            case 55273:
            case 55277:
            case 55278:

                // Only the raw value 1 counts as on. Any other value, including 0 or 2, maps to
                // Boolean.FALSE.
                if (propValue == 1) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            default:
                return super.toDisplayValue(propCode, propValue);
        }
    }

    @Override
    public boolean isSettingEnabled(int propertyId) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        // 55076 and 20485 are always enabled and 55266 never is, whatever the camera reports.
        switch (propertyId) {
            case 55076:
            case 20485:
                return true;
            case 55266:
                return false;
            case 55267:
                // 55267 depends on the current 54789 string. For example "1920x1080 60" enables it
                // and "3840x2160 30" disables it, because only the six listed strings match
                // exactly.
                String value = propertyClient.getCurrentStringPropertyValue(54789);
                if (Arrays.asList(new String[]{
                        "1280x720 60", "1280x720 120", "1280x720 240", "1920x1080 60", "1920x1080 120", "2704x1520 60"}).contains(value)) {
                    return true;
                }
                return false;
            case 55273:
                // Reads the camera each time. The setting is enabled when 55076 reads 0, or
                // whenever the stored workMode is not a video mode, whatever 55076 holds.
                return propertyClient.getCurrentPropertyValue(55076) == 0 || !workMode.isVideo();
            default:
                return super.isSettingEnabled(propertyId);
        }
    }

    /**
     * 按工作模式移除不支持的录像分辨率
     */
    @Override
    public void removeUnsupportedParams(List paramList, WorkMode workMode, int propId) {
        // Filters only the 54789 list, and only in the two fast-motion modes. Every other mode and
        // property id leaves the list unchanged. Keys are matched exactly against Params.getKey.
        if (workMode == WorkMode.SLOW_VIDEO && propId == 54789) {
            removeParams(paramList, new String[]{"3840x2160 60", "3840x2160 30", "2704x1520 30", "1920x1080 30", "1280x720 240"});
            return;
        }
        if (workMode == WorkMode.FAST_VIDEO && propId == 54789) {
            removeParams(paramList, new String[]{"1280x720 240"});
            return;
        }
    }

    @Override
    public int getSettingType(int propertyId) {
        // The returned codes are passed through unchanged to the caller. Ids not listed here fall
        // back to the superclass type.
        switch (propertyId) {
            case 20481:
            case 20511:
                return 204;
            case 55261:
                return 203;
            case 54805:
            case 55074:
            case 55076:
            case 55079:
            case 55266:
            case 55267:
            case 55273:
            case 55277:
            case 55278:
                return 202;
            default:
                return super.getSettingType(propertyId);
        }
    }

    @Override
    public Observable downloadFiles(final List media) {
        // Each MediaBean is deleted on the camera through deleteMedia3 and emitted back on
        // success. The first failed deletion throws inside map, which ends the stream with an
        // error and skips the remaining items.
        return Observable.fromIterable(media)
                .map(mediaBean -> deleteMedia3((MediaBean) mediaBean));
    }

    @Override
    public Observable switchWorkMode(final WorkMode workMode) {
        // The capture runs on whichever thread subscribes. runWorkMode emits a single Boolean and
        // completes, or emits an error when storage is low.
        return Observable.create(emitter -> runWorkMode(workMode, emitter));
    }

    @Override
    public List getDeviceSettingIds(WorkMode workMode) {
        // The same five ids are returned for every work mode; the workMode argument is not used.
        return Arrays.asList(new Integer[]{55073, 4098, 55072, 54790, 20511});
    }


    @Override
    public void removeParams(List paramList, String... keys) {
        for (String key : keys) {
            // Removes at most the first entry whose key equals each given key. The break ends the
            // inner scan right after remove(i), so the shifted indices are never reused, and a
            // duplicate key in the list keeps its later copies. Keys not present are ignored.
            for (int i = 0; i < paramList.size(); i++) {
                if (key.equals(((Params) paramList.get(i)).getKey())) {
                    paramList.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public DeviceFeature getDeviceFeature() {
        return new DeviceFeature(true, true, true, false);
    }

    /**
     * Only 55261 is handled here. Every other id is passed to the superclass with its value.
     */
    @Override
    public boolean applySetting(WorkMode mode, int functionId, String value) throws IchCameraModeException, IchDevicePropException, IchStorageFormatException, IchDeviceException, IchInvalidSessionException, IchSocketException {
        switch (functionId) {
            case 55261:
                // The value argument is ignored: 55261 is always written as 1.
                boolean result = propertyClient.setPropertyValue(55261, 1);
                if (result) {
                    // A successful write is reported as an ApiException with code 2013, meaning
                    // "reset succeeded, disconnect from the device", not as a return value. The
                    // method returns normally only when the write reports false.
                    throw new ApiException(2013, "重置成功断开设备连接");
                }
                return result;
            default:
                return super.applySetting(mode, functionId, value);
        }
    }

    @Override
    public Setting getSetting(int propertyId) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        switch (propertyId) {
            case 55261:
                // 55261 has no value to read back, so it is built as a string setting with an
                // empty value. getStringDisplayValue supplies its fixed label.
                return buildStringSetting(55261, "");
        }
        return super.getSetting(propertyId);
    }

    @Override
    public List getSupportedParams(String key) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        List<Params> paramslist = super.getSupportedParams(key);
        // The key must be a decimal property id; a non-numeric key throws NumberFormatException
        // after the superclass has already fetched the list.
        int pro = Integer.parseInt(key);
        switch (pro) {
            case 55264:
                // For 55264 the first supported entry is dropped. An empty list here would throw
                // IndexOutOfBoundsException.
                paramslist.remove(0);
                break;
        }
        return paramslist;
    }

    @Override
    public boolean applyWorkMode(final WorkMode workMode) {
        // The flag tracks only changePreviewMode. Failed property writes after it are not
        // reflected, and an exception partway through returns false.
        boolean flag = false;
        try {
            switch (workMode) {
                case NORMAL_PHOTO://普通拍照
                    // Photo modes reset 55264 to 0, except long exposure, which sets it to 1.
                    // buildModeConfig later reads 55264 as the long-exposure countdown.
                    setPropertyIfSupported(55264, 0);
                    flag = changePreviewMode(1);
                    propertyClient.setBurstNumber(1);//拍照数量
                    propertyClient.setCaptureDelay(0);//拍照延时
                    break;
                case DELAY_PHOTO://延时拍照
                    setPropertyIfSupported(55264, 0);
                    flag = changePreviewMode(1);
                    propertyClient.setBurstNumber(1);//拍照数量
                    // The capture delay is in milliseconds: buildModeConfig divides it by 1000, so
                    // this 2000 shows as a 2-second countdown.
                    propertyClient.setCaptureDelay(2000);//拍照延时设置
                    break;
                case BURST_PHOTO://连拍
                    // Unlike normal and delay photo, burst and long exposure switch the preview
                    // mode before writing 55264.
                    flag = changePreviewMode(1);
                    setPropertyIfSupported(55264, 0);
                    propertyClient.setCaptureDelay(0);//拍照延时设置
                    // Burst count 2 is the raw camera value. buildModeConfig passes it through
                    // toDisplayValue(20504) and adds 1 for the countdown.
                    propertyClient.setBurstNumber(2);//拍照数量
                    break;
                case LONG_EXPOSURE_PHOTO://长曝光
                    flag = changePreviewMode(1);
                    setPropertyIfSupported(55264, 1);
                    propertyClient.setBurstNumber(1);//拍照数量
                    propertyClient.setCaptureDelay(0);//拍照延时设置
                    break;
                case NORMAL_VIDEO:  //普通视频
                    flag = changePreviewMode(2);
                    // Normal video turns slow motion off through property 54805 only if the camera
                    // supports it. The other video modes call propertyClient.setSlowMotion
                    // directly.
                    setPropertyIfSupported(54805, IcatchProtocol.slowMotionOff);  //关闭慢动作
                    setPropertyIfSupported(55078, 0);
                    setPropertyIfSupported(55077, 0);
                    break;
                case SLOW_VIDEO://慢速视频
                    flag = changePreviewMode(2);
                    setPropertyIfSupported(55078, 0);
                    setPropertyIfSupported(55077, 0);
                    // Logs the camera state before the resolution change, so the log shows what
                    // the camera reported before the write.
                    LogUtil.logVerboseWithTag(logTag, describeState());
                    // Slow video always forces "1280x720 120". That value survives the SLOW_VIDEO
                    // filter in removeUnsupportedParams, while the four higher resolutions and
                    // "1280x720 240" do not.
                    propertyClient.setStringPropertyValue(54789, "1280x720 120");
                    boolean ok = propertyClient.setSlowMotion(IcatchProtocol.slowMotionOn);//开启慢动作
                    LogUtil.logVerboseWithTag(logTag, "切换慢动作" + ok);
                    break;
                case FAST_VIDEO:  //快速视频
                    flag = changePreviewMode(2);
                    // Fast video keeps the current resolution if it is still allowed after the
                    // FAST_VIDEO filter, otherwise it takes the first allowed one. See
                    // getCurrentOrFirstSize.
                    propertyClient.setStringPropertyValue(54789, getCurrentOrFirstSize(workMode));
                    //关闭慢动作
                    propertyClient.setSlowMotion(IcatchProtocol.slowMotionOff);
                    setPropertyIfSupported(55077, 0);
                    // 55077 and 55078 take different values per video mode: fast video sets 55078
                    // to 2, loop video sets 55077 to 60, and normal and slow video set both to 0.
                    setPropertyIfSupported(55078, 2);
                    break;
                case LOOP_VIDEO://循环视频
                    flag = changePreviewMode(2);
                    propertyClient.setSlowMotion(IcatchProtocol.slowMotionOff);//关闭慢动作
                    setPropertyIfSupported(55078, 0);
                    setPropertyIfSupported(55077, 60);
                    break;
                case TIME_LAPSE_PHOTO://延时摄影照片
                    // The capture delay is cleared before the preview mode changes, so the
                    // time-lapse photo flow starts without a countdown.
                    propertyClient.setCaptureDelay(0);//拍照延时设置
                    flag = changePreviewMode(3);
                    if (propertyClient.getCurrentTimeLapseInterval() == 0) {
                        // When no interval is set, the second supported interval is used. A list
                        // with fewer than two entries throws, and the catch then returns false.
                        propertyClient.setTimeLapseInterval(propertyClient.getSupportedTimeLapseIntervals().get(1));
                    }
                    break;
                case TIME_LAPSE_VIDEO://延时录像
                    flag = changePreviewMode(4);
                    // Uses the same fallback as time-lapse photo: a zero interval is replaced by
                    // the second supported interval, and a list with fewer than two entries ends
                    // in the catch with false.
                    if (propertyClient.getCurrentTimeLapseInterval() == 0) {
                        propertyClient.setTimeLapseInterval(propertyClient.getSupportedTimeLapseIntervals().get(1));
                    }
                    break;
                default:
                    // Work modes without a case return false without touching the camera, so
                    // getParamList leaves the stored workMode unchanged.
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    @Override
    //返回显示的设置id
    public List getTimeLapseSettingIds(WorkMode workMode) {
        List<Integer> list = new ArrayList<>();
        // Normal and loop video get three extra ids ahead of 54791. For example LOOP_VIDEO returns
        // [55266, 55076, 55079, 54791], while every other mode returns just [54791].
        switch (workMode) {
            case NORMAL_VIDEO:
            case LOOP_VIDEO:
                list.add(55266);
                list.add(55076);
                list.add(55079);
                break;
        }
        list.add(54791);
        return list;
    }

    @Override
    public Observable getParamList(WorkMode workMode) {
        // Preview is stopped first. The Boolean it emits is ignored, and each emission then
        // applies the requested mode on the camera.
        return ensurePreviewStopped().flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource apply(Boolean aBoolean) {
                return Observable.create(emitter -> {
                    boolean suc = Brave4LeProtocal.this.applyWorkMode(workMode);
                    if (suc) {
                        // The stored workMode changes only when applyWorkMode reports success. A
                        // failed switch keeps the previous mode, so isSettingEnabled and the
                        // photo-end handling keep following the old mode.
                        Brave4LeProtocal.this.workMode = workMode;
                    }
                    emitter.onNext(suc);
                    emitter.onComplete();
                });
            }
        });
    }

    @Override
    public List getVideoSettingIds(WorkMode workMode) {
        return super.getVideoSettingIds(workMode);
    }

    @Override
    //支持的工作模式
    public Observable startRecording() {
        // Emits this fixed list of nine modes once and completes; nothing is read from the camera.
        List<WorkMode> event = new ArrayList<>();
        event.add(WorkMode.NORMAL_PHOTO);
        event.add(WorkMode.BURST_PHOTO);
        event.add(WorkMode.DELAY_PHOTO);
        event.add(WorkMode.TIME_LAPSE_PHOTO);
        event.add(WorkMode.NORMAL_VIDEO);
        event.add(WorkMode.LOOP_VIDEO);
        event.add(WorkMode.TIME_LAPSE_VIDEO);
        event.add(WorkMode.SLOW_VIDEO);
        event.add(WorkMode.FAST_VIDEO);
        return Observable.just(event);
    }

    @Override
    public String getCurrentOrFirstSize(WorkMode workMode) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException {
        int propId;
        // Video modes choose from the 54789 strings and all other modes from the 20483 strings.
        // Only the 54789 list is filtered by removeUnsupportedParams.
        if (workMode.isVideo()) {
            propId = 54789;
        } else {
            propId = 20483;
        }
        List paramList = buildParamsFromStrings(propId, propertyClient.getSupportedStringPropertyValues(propId));
        removeUnsupportedParams(paramList, workMode, propId);
        //过滤之后判断当前的是否在范围内
        String current = propertyClient.getCurrentStringPropertyValue(propId);
        // The current camera value is kept only if it survived the filter. For example, in
        // SLOW_VIDEO a current "3840x2160 60" has been removed, so the first remaining key is
        // returned instead.
        for (Params params : (List<Params>) paramList) {
            if (params.getKey().equals(current)) {
                return current;
            }
        }
        //超出范围返回第一个
        return ((Params) paramList.get(0)).getKey();
    }

    @Override
    public Observable stopRecording() {
        List<Integer> events = new ArrayList<>();
        // Only the KEYCHAIN_ICATCH model listens for custom event 58368. For every other model the
        // custom list is empty and only eventIds2 are registered.
        if (DevicePlatform.KEYCHAIN_ICATCH.getDevicelModel().equals(deviceModel)) {
            events.add(58368);
        }
        // The same events list is captured by both lambdas, so the ids removed on dispose match
        // those registered. registerEventListeners never completes the stream, so the listeners
        // stay registered until the subscriber disposes.
        return Observable.create(emitter -> registerEventListeners(events, emitter))
                .doOnDispose(() -> unregisterEventListeners(events))
                .cast(DeviceEvent.class);
    }

    @Override
    public Observable getThumbnail() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    Date d = new Date();
                    // Sends the phone's current local time to property 20497 using sdf2's pattern:
                    // eight date digits, a literal T, then six time digits.
                    propertyClient.setStringPropertyValue(20497,
                            Brave4LeProtocal.this.sdf2.format(d));//设置手机时间
                    if (isPropertySupported(55358)) {
                        //时区
                        new SimpleDateFormat("Z").format(d);
                    }
                    // Emits true once the clock write returns. Any exception from the write or the
                    // support check becomes onError instead.
                    emitter.onNext(true);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                    return;
                }

            }
        });
    }

    @Override
    public int getSettingIcon(int functionId) {
        // Only these nine ids get icons here; every other id, including 55277 and 55278, which do
        // have names, falls back to the superclass icon.
        switch (functionId) {
            case 55265:
                return R.drawable.selector_device_setting_quality;
            case 55264:
                return R.drawable.selector_device_setting_long_exposure;
            case 55272:
                return R.drawable.selector_device_setting_special_effects;
            case 55276:
                return R.drawable.selector_device_setting_metering_mode;
            case 55266:
                return R.drawable.selector_device_setting_voice_switch;
            case 55267:
                return R.drawable.selector_device_setting_low_light;
            case 55275:
                return R.drawable.selector_device_setting_iso;
            case 55273:
                return R.drawable.selector_device_setting_ldc;
            case 55279:
                return R.drawable.selector_device_setting_fov;
        }
        return super.getSettingIcon(functionId);
    }

    @Override
    public Observable uploadFirmware(final File firmwareZip, String versionName) {
        // Only logs here; nothing is extracted or sent until the returned Observable is
        // subscribed.
        LogUtil.logVerboseWithTag(logTag, deviceModel + " 版本号 " + versionName + "  升级 zip文件 "
                + firmwareZip.getAbsolutePath());
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws IchInvalidSessionException, IchListenerExistsException, IOException {
                // Points at the file ZipUtils.extractFirstEntry writes, named SPHOST.BRN in the
                // zip's own folder. updateFw is then given that path.
                File fwDirectory = new File(firmwareZip.getParent(), "SPHOST.BRN");
                ZipUtils.extractFirstEntry(firmwareZip.getAbsolutePath(), firmwareZip.getParent(), "SPHOST.BRN");
                fwUpdateListener = new ICatchCameraListener() {
                    @Override
                    public void eventNotify(ICatchCamEvent event) {
                        // Only event 97 completes the stream with true, and only 100 fails it.
                        // Events 96, 98 and 99, including the checksum error, are just logged and
                        // do not end the stream.
                        switch (event.getEventID()) {
                            case 96:
                                LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_CHECK");
                                break;
                            case 97:
                                LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_COMPLETED");
                                emitter.onNext(true);
                                emitter.onComplete();
                                break;
                            case 98:
                                LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_POWEROFF");
                                break;
                            case 99:
                                LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_CHKSUMERR");
                                break;
                            case 100:
                                LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_NG");
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Throwable("ICH_EVENT_FW_UPDATE_NG"));
                                }
                                break;
                        }
                    }
                };
                // Listeners are added before updateFw starts, so completion or failure events
                // raised during the transfer are not missed.
                for (int eventId : fwUpdateEventIds) {
                    controlClient.addEventListener(eventId, fwUpdateListener);
                }
                try {
                    LogUtil.logVerboseWithTag(logTag, "开始升级" + fwDirectory.getAbsoluteFile());
                    // Runs on the subscribing thread. A true result only means the transfer
                    // finished; the stream stays open until event 97 or 100 arrives.
                    boolean ok = cameraAssist.updateFw(getCameraSession(), fwDirectory.getAbsolutePath());
                    LogUtil.logVerboseWithTag(logTag, "传输完成" + ok);
                    // When the emitter is already disposed, a false result leads to no error
                    // signal at all.
                    if (!ok) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new Throwable("升级失败"));
                            return;
                        }
                    }
                } catch (Exception e) {
                    // If the emitter is already disposed, the exception is dropped. Exceptions
                    // thrown before this try, such as a failed extraction or listener
                    // registration, leave subscribe and become onError through Observable.create.
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        }).doFinally(new Action() {
            @Override
            public void run() throws IchInvalidSessionException, IchListenerNotExistsException {
                // doFinally runs after completion, error or dispose, and removes the listener now
                // held in fwUpdateListener from the five firmware event ids.
                for (int eventId : fwUpdateEventIds) {
                    controlClient.delEventListener(eventId, fwUpdateListener);
                }
            }
        });
    }

    @Override
    public String getSettingName(int propertyId) {
        // Names are resolved through the inherited context. Ids not listed here, including those
        // that only have icons, use the superclass name.
        switch (propertyId) {
            case 55265:
                return context.getString(R.string.device_attr_quality);
            case 55264:
                return context.getString(R.string.device_attr_long_exposure_duration);
            case 55272:
                return context.getString(R.string.device_attr_special_effects);
            case 55276:
                return context.getString(R.string.device_attr_metering_mode);
            case 55266:
                return context.getString(R.string.device_attr_video_recording_switch);
            case 55267:
                return context.getString(R.string.device_attr_low_light);
            case 55275:
                return context.getString(R.string.device_attr_iso);
            case 55277:
                return context.getString(R.string.device_attr_dive_mode);
            case 55278:
                return context.getString(R.string.device_attr_invert_mode);
            case 55273:
                return context.getString(R.string.set_lcd);
            case 55279:
                return context.getString(R.string.set_angle);
            case 55261:
                return context.getString(R.string.set_reset_default);
            case 55074:
                return context.getString(R.string.attr_driving_mode);
        }
        return super.getSettingName(propertyId);
    }

    /**
     * @param currentVersion 当前的版本号
     * @param tarVersion     目标版本号
     */
    public boolean isNewerVersion(String currentVersion, String tarVersion) {
        // Null or empty input on either side counts as not newer.
        if (TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(tarVersion)) {
            return false;
        }
        //版本号格式: 日期 + 版本
        String parrernDate = "Ver:(.*?)-V(.*?)$";
        //日期格式
        SimpleDateFormat format = new SimpleDateFormat("MMM dd yy", Locale.US);
        //获取日期 版本
        long currentDate = 0;
        // If a version string does not match the pattern, its date and number stay 0. So an
        // unmatched current version with a matched target counts as newer, and an unmatched target
        // never does.
        float currentVerNum = 0;
        //正则Pattern
        Pattern pat = Pattern.compile(parrernDate);
        try {
            Matcher mat = pat.matcher(currentVersion);
            // The pattern is anchored at the end, and if find ever matched more than once, the
            // last match's values would be kept. Group 1 is parsed as an English month, day and
            // two-digit year, and group 2 as a float.
            while (mat.find()) {
                currentDate = format.parse(mat.group(1)).getTime();
                currentVerNum = Float.parseFloat(mat.group(2));
            }

            long tarDate = 0;
            float tarVerNum = 0;
            //正则
            Matcher mat2 = pat.matcher(tarVersion);
            while (mat2.find()) {
                tarDate = format.parse(mat2.group(1)).getTime();
                tarVerNum = Float.parseFloat(mat2.group(2));
            }
            // The date is compared first; the number decides only when both dates are equal. For
            // example, the same date with V1.2 as current and V1.3 as target gives 1.3 > 1.2,
            // which is true.
            if (tarDate > currentDate) {
                //日期最新
                return true;
            } else if (tarDate == currentDate && tarVerNum > currentVerNum) {
                //日期一样 版本新
                return true;
            }
        } catch (Exception e) {
            // A date that does not fit the format, or a number that does not parse, lands here and
            // the result is false.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getSettingDisplayValue(int functionId, int paramKey) {
        String value = "";
        // The local value never stays empty: every inner case either assigns a label or returns
        // the superclass result.
        switch (functionId) {
            case 55272: //特效
                // Any effect value outside 1 to 6 is shown with the "off" label instead of falling
                // back to the superclass.
                switch (paramKey) {
                    case 1:
                        value = context.getString(R.string.device_attr_special_effects_params_normal);
                        break;
                    case 6:
                        value = context.getString(R.string.device_attr_special_effects_params_brightness_contrast);
                        break;
                    case 2: //黑白
                        value = context.getString(R.string.device_attr_special_effects_params_black_and_white);
                        break;
                    case 3: //自然
                        value = context.getString(R.string.device_attr_special_effects_params_natural);
                        break;
                    case 5: //温暖
                        value = context.getString(R.string.device_attr_special_effects_params_warm);
                        break;
                    case 4://底片
                        value = context.getString(R.string.device_attr_special_effects_params_negative);
                        break;
                    default:
                        //其他值按开关显示
                        value = context.getString(R.string.device_attr_params_off);
                        break;

                }
                break;
            case 55275:
                // ISO raw values 1 to 7 map to 50 through 3200, doubling at each step; for example
                // raw 4 shows "400". Raw 0 shows the auto label.
                switch (paramKey) {
                    case 0:
                        value = context.getString(R.string.device_attr_params_auto);
                        break;
                    case 1:
                        value = "50";
                        break;
                    case 2:
                        value = "100";
                        break;
                    case 3:
                        value = "200";
                        break;
                    case 4:
                        value = "400";
                        break;
                    case 5:
                        value = "800";
                        break;
                    case 6:
                        value = "1600";
                        break;
                    case 7:
                        value = "3200";
                        break;
                    default:
                        return super.getSettingDisplayValue(functionId, paramKey);
                }

                break;
            case 54805:
            case 55074:
            case 55076:
            case 55079:
            case 55266:
            case 55267:
            case 55273:
            case 55277:
            case 55278:
                // Uses the same switch rule as toDisplayValue: raw 1 shows "on" and any other
                // value shows "off".
                value = paramKey == 1
                        ? context.getString(R.string.device_attr_params_on) : context.getString(R.string.device_attr_params_off);
                break;
            case 55265: //image quality
                switch (paramKey) {
                    case 1:
                        value = context.getString(R.string.device_attr_params_high);
                        break;
                    case 2:
                        value = context.getString(R.string.device_attr_params_medium);
                        break;
                    case 3:
                        value = context.getString(R.string.device_attr_params_low);
                        break;
                    default:
                        return super.getSettingDisplayValue(functionId, paramKey);

                }
                break;
            case 55276:
                switch (paramKey) {
                    // For metering, raw 0 shows the "unsupported" label rather than a metering
                    // type.
                    case 0:
                        value = context.getString(R.string.device_attr_params_unsupport);
                        break;
                    case 1:
                        value = context.getString(R.string.device_attr_metering_params_center);
                        break;
                    case 2:
                        value = context.getString(R.string.device_attr_metering_params_multi);
                        break;
                    case 3:
                        value = context.getString(R.string.device_attr_metering_params_spot);
                        break;
                    default:
                        return super.getSettingDisplayValue(functionId, paramKey);
                }
                break;
            case 55279:
                switch (paramKey) {
                    case 1:
                        value = context.getString(R.string.device_attr_params_super_wide);
                        break;
                    case 2:
                        value = context.getString(R.string.device_attr_params_wide);
                        break;
                    case 3:
                        value = context.getString(R.string.device_attr_params_medium);
                        break;
                    case 4:
                        value = context.getString(R.string.device_attr_params_narrow);
                        break;
                    default:
                        return super.getSettingDisplayValue(functionId, paramKey);

                }
                break;
            default:
                return super.getSettingDisplayValue(functionId, paramKey);
        }
        return value;
    }

    public final MediaBean deleteMedia3(MediaBean bean) throws IchCameraModeException, IchDeviceException, IchInvalidSessionException, IchNoSuchFileException,
            IchSocketException {
        // The bean's source URL holds an ICatchFile serialized as JSON. It is rebuilt with Gson so
        // that playbackClient can identify the file on the camera.
        ICatchFile iCatchFile = (ICatchFile) GsonUtil.fromJson(bean.getSourceUrl(), ICatchFile.class);
        boolean b = playbackClient.deleteFile(iCatchFile);
        //返回结果
        if (b) {
            // On success the same bean is returned unchanged, so downloadFiles emits the input
            // items in order.
            return bean;
        }
        // A false result from deleteFile becomes ApiException code -1, meaning "delete failed",
        // which ends downloadFiles with an error.
        throw new ApiException(-1, "删除失败");
    }

    @Override
    public Observable getWorkModeConfig(final WorkMode workMode) {
        // The config is read fresh from the camera on each subscription. Any exception thrown
        // while building it becomes onError.
        return Observable.fromCallable(() -> buildModeConfig(workMode));
    }

    @Override
    public String getStringDisplayValue(int functionId, String value) {
        switch (functionId) {
            case 55261:
                return context.getString(R.string.set_do_reset_default);
        }
        return super.getStringDisplayValue(functionId, value);
    }


    /**
     * Builds the countdown, interval or timer description shown for the current mode from live
     * camera values. The int casts of toDisplayValue results assume the superclass returns an
     * Integer for 20504 and 20506; any other type would throw ClassCastException.
     */
    public final WorkModeConfig buildModeConfig(WorkMode workMode) throws IchCameraModeException,
            IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        switch (workMode) {
            case DELAY_PHOTO:
                int duration = propertyClient.getCurrentCaptureDelay();
                // The camera stores the delay in milliseconds, and integer division turns it into
                // seconds. For example 2000 becomes 2 and 1500 becomes 1.
                return new CountDownConfig(true, duration / 1000);
            case BURST_PHOTO:
                int burstNum = propertyClient.getCurrentBurstNumber();
                burstNum = (int) toDisplayValue(20504, burstNum);
                // The displayed burst value is shown plus one. With the raw value 2 set by
                // applyWorkMode, the result depends on how the superclass maps 20504.
                return new CountDownConfig(false, burstNum + 1);
            case LONG_EXPOSURE_PHOTO:
                int value = propertyClient.getCurrentPropertyValue(55264);
                // The raw 55264 value is used directly as the countdown length. applyWorkMode
                // writes 1 to it for long exposure.
                return new CountDownConfig(true, value);
            case TIME_LAPSE_PHOTO:
                int delayInterval = propertyClient.getCurrentTimeLapseInterval();
                int photoDuration = propertyClient.getCurrentTimeLapseDuration();
                photoDuration = (int) toDisplayValue(20506, photoDuration);
                // Only the duration is converted for display; the interval goes in raw.
                return new IntervalConfig(true, photoDuration, delayInterval);
            case TIME_LAPSE_VIDEO:
                int videoDuration = propertyClient.getCurrentTimeLapseDuration();
                Object video = toDisplayValue(20506, videoDuration);
                return new TimerVideoConfig((int) video);
            default:
                return new WorkModeConfig();
        }
    }

    @Override
    public List getExposureSettingIds(WorkMode workMode) {
        if (workMode.isVideo()) {
            return Arrays.asList(55075, 20485);
        }
        return Arrays.asList(55075, 20485);
    }



    public final void registerEventListeners(
            List<Integer> events, ObservableEmitter emitter) throws IchInvalidSessionException, IchListenerExistsException {
        // Each call builds a new listener and stores it in the field. Events are forwarded to the
        // emitter as DeviceEvent codes, and the listener never completes or fails the stream.
        eventListener = new ICatchCameraListener() {
            @Override
            public void eventNotify(ICatchCamEvent event) {
                LogUtil.logVerboseWithTag(logTag, "onDeviceEvent: " + event);
                switch (event.getEventID()) {
                    case -972954624:
                        //旋转角度
                        DeviceEvent deviceEvent = new DeviceEvent(3000);
                        // intValue1 values 1, 2 and 3 map to 90, 180 and 270 degrees. Every other
                        // value, including 0, maps to 360.
                        switch (event.getIntValue1()) {
                            case 1:
                                deviceEvent.setIntValue(90);
                                break;
                            case 2:
                                deviceEvent.setIntValue(180);
                                break;
                            case 3:
                                deviceEvent.setIntValue(270);
                                break;
                            default:
                                deviceEvent.setIntValue(360);
                                break;
                        }
                        emitter.onNext(deviceEvent);
                        break;
                    case 34: //录像结束
                        LogUtil.logVerboseWithTag(logTag, "录像完成: " + event.getEventID());
                        emitter.onNext(new DeviceEvent(2002));
                        break;
                    case 35:  // 拍照结束
                        // Reads the stored workMode when the event arrives, not when the listener
                        // was registered, so a mode change made while subscribed takes effect.
                        if (workMode == WorkMode.TIME_LAPSE_PHOTO) {
                            LogUtil.logVerboseWithTag(logTag, "拍照完成   不刷新ui ");
                            break;
                        }
                        // Uses the same support test as runWorkMode, which stops the preview
                        // before photo capture. In that case 2004 is emitted instead of 2002.
                        if (isPropertySupported(55280)
                                && !isPropertySupported(55044)) {
                            LogUtil.logVerboseWithTag(logTag, "拍照完成并重新 开启预览");
                            emitter.onNext(new DeviceEvent(2004));
                        } else {
                            LogUtil.logVerboseWithTag(logTag, "拍照完成  刷新ui ");
                            emitter.onNext(new DeviceEvent(2002));
                        }
                        break;
                    case 82:  //拍照开始
                        LogUtil.logVerboseWithTag(logTag, "拍照开始: " + event.getEventID());
                        break;
                    case 81:  //缩时结束
                        LogUtil.logVerboseWithTag(logTag, "缩时结束: " + event.getEventID());
                        break;
                    case 55:
                        LogUtil.logVerboseWithTag(logTag, "BURST_NUMBER_PROP_CHANGED: " + event.toString());
                        break;
                    case 33:
                        // Event 33 emits 2001 and event 34 emits 2002. Events 36 and 74 are
                        // registered but have no case here, so they are only logged by the line at
                        // the top.
                        emitter.onNext(new DeviceEvent(2001));
                        break;
                    default:
                }
            }
        };

        // eventIds2 are registered as standard events and the passed ids as custom events;
        // unregisterEventListeners mirrors both loops with the same listener.
        for (int i : eventIds2) {
            controlClient.addEventListener(i, eventListener);
        }
        for (Integer i : events) {
            controlClient.addCustomEventListener(i, eventListener);
        }
    }

    @Override//检查固件是否需要更新
    public Observable getBatteryLevel() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws IchCameraModeException,
                    IchDevicePropException, IchInvalidSessionException, IchSocketException {
                // The stored firmware record is looked up by device model. Without one, needUpdate
                // stays false and no version comparison is made.
                FirmwareVersionBean firmwareVersionBean = LocalDataBase.getInstance().getFirmwareDAO().get(deviceModel);
                //获取当前版本
                String currentVerions = propertyClient.getCurrentStringPropertyValue(20511);
                String upgradeVer = "";
                boolean needUpdate = false;
                if (firmwareVersionBean != null) {
                    upgradeVer = firmwareVersionBean.getVersion_name();
                    needUpdate = isNewerVersion(currentVerions, upgradeVer);
                }
                LogUtil.logVerbose("检查更新 服务端版本: " + upgradeVer + "   相机版本" + currentVerions + " 需要更新 " + needUpdate);
                // Emits a single Boolean and completes. The work is scheduled through
                // RxUtils.composeIoScheduler, and camera exceptions from subscribe become onError.
                emitter.onNext(needUpdate);
                emitter.onComplete();
            }
        }).compose(RxUtils.composeIoScheduler());
    }

    /**
     * Removes the listener currently in the field from all eventIds2 and from the given custom
     * ids. The list passed in should be the one used at registration, which stopRecording ensures.
     */
    public final void unregisterEventListeners(List<Integer> events) throws IchInvalidSessionException, IchListenerNotExistsException {
        LogUtil.logVerboseWithTag(logTag, "start delEventListener ");
        for (int i : eventIds2) {
            controlClient.delEventListener(i, eventListener);
        }
        for (Integer i : events) {
            controlClient.delCustomEventListener(i, eventListener);
        }
    }

    public final void runWorkMode(WorkMode workMode, ObservableEmitter emitter) throws
            IchCameraModeException,
            IchCaptureImageException, IchDevicePropException, IchNoSDCardException,
            IchInvalidSessionException, IchSocketException, IchStreamNotRunningException,
            IchTransportException {
        // Fails with ApiException 2012 ("sdcard is full") when fewer than one image fits or less
        // than 2 units of recording time remain. Both limits are checked whatever the requested
        // mode.
        if (controlClient.getFreeSpaceInImages() < 1 || controlClient.getRemainRecordingTime() < 2) {
            if (!emitter.isDisposed()) {
                emitter.onError(new ApiException(2012, "sdcard is full"));
                return;
            }
        }
        boolean result = false;
        //拍照才考虑
        if (!workMode.isVideo() && isPropertySupported(55280) && !isPropertySupported(55044)) {
            LogUtil.logVerboseWithTag(logTag, "部分设备拍摄需要停止预览");
            previewClient.stop();
        }
        // The current camera mode is read only for logging; it does not affect which action runs.
        int mode = controlClient.getCurrentCameraMode();
        LogUtil.logVerboseWithTag(logTag, "startWorkMode: " + mode);
        switch (workMode) {
            case NORMAL_PHOTO:    //单拍
            case BURST_PHOTO: //连拍
            case DELAY_PHOTO: //延时拍
            case LONG_EXPOSURE_PHOTO:  //长曝光
                result = controlClient.triggerCapturePhoto();
                break;
            case FAST_VIDEO: //快速视频
            case NORMAL_VIDEO:  //普通录像
            case SLOW_VIDEO: //慢速录像
            case LOOP_VIDEO: //循环视频
                // A non-negative return from startMovieRecord counts as started, and a negative
                // one leaves result false.
                if (controlClient.startMovieRecord() >= 0) {
                    result = true;
                }
                break;
            case TIME_LAPSE_VIDEO://缩时录像
            case TIME_LAPSE_PHOTO: //缩时拍照
                result = controlClient.startTimeLapse();
                break;
        }
        // Modes without a case emit false. Exceptions thrown by the capture calls leave this
        // method before anything is emitted and reach Observable.create as an error.
        emitter.onNext(result);
        emitter.onComplete();
    }

    @Override
    public String getString(int resId, Object... formatArgs) {
        // Resolves strings through the application instance instead of the inherited context field
        // that the other label methods use.
        return SportApplication.getInstance().getString(resId, formatArgs);
    }
}
