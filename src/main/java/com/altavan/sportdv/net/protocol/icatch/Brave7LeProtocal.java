/*
 * Adapts one camera family to the app's device interface on top of IcatchProtocol. It turns
 * numeric property IDs into setting names, icons, types, display values and enablement rules, and
 * it drives mode changes, capture, firmware upload and file deletion through the inherited
 * controlClient, propertyClient, previewClient and playbackClient. Mode handling takes two steps:
 * getParamList runs ensurePreviewStopped, applies a WorkMode's property values and stores the mode
 * in the shared workMode field on success, and switchWorkMode then checks storage and starts the
 * capture or recording. Camera events reach subscribers through stopRecording, whose listener
 * turns them into DeviceEvent codes; some of those rules read workMode and the same
 * property-support test used before capture. Most work is exposed as RxJava Observables that do
 * nothing until subscribed.
 */
package com.altavan.sportdv.net.protocol.icatch;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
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
import com.altavan.commlib.utils.RxBus;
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
import com.altavan.sportdv.event.DisconnectDeviceEvent;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.ui.device.DevicePreviewActivity;
import com.altavan.sportdv.ui.device.DeviceSetParamActivity;
import com.altavan.sportdv.ui.device.DeviceSettingsActivity;
import com.altavan.sportdv.ui.media.DeviceAlbumActivity;
import com.altavan.sportdv.ui.media.DownloadManagerActivity;
import com.altavan.sportdv.ui.media.MediaDetailsListActivity;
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

public class Brave7LeProtocal extends IcatchProtocol {
    /**
     * One listener serves every event ID registered in addEventListeners. It is rebuilt on each
     * add, and removeEventListeners sets it back to null; that method does nothing while the field
     * is already null.
     */
    public ICatchCameraListener eventListener;
    /**
     * Listener for firmware-update events. uploadFirmware sets it, and both the registration and
     * the removal in doFinally read it back through the static accessors below.
     */
    public ICatchCameraListener firmwareListener;
    /**
     * Produces an eight-digit date, a literal T and a six-digit time in the default locale;
     * getThumbnail writes the current time to property 20497 in this form.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");

    public Brave7LeProtocal(String host) {
        super(host);
    }

    /**
     * These IDs are always registered with eventListener; onDeviceEvent has a case for each of
     * them, and for 55 and 82 it only logs.
     */
    public int[] cameraEventIds = new int[]{35, 82, 81, 55, 33, 34, 36, 74};
    /**
     * These IDs are registered with firmwareListener during uploadFirmware; the listener acts on
     * 97 and 100 and only logs 96, 98 and 99.
     */
    public int[] firmwareEventIds = new int[]{96, 99, 97, 100, 98};

    /**
     * Static accessors used from the anonymous classes in uploadFirmware, so that the listener
     * registered there and the one removed in doFinally are the same stored object.
     */
    public static ICatchCameraListener getFirmwareListener(Brave7LeProtocal protocal) {
        return protocal.firmwareListener;
    }

    public static void setFirmwareListener(Brave7LeProtocal protocal, ICatchCameraListener firmwareListener) {
        protocal.firmwareListener = firmwareListener;
    }

    /**
     * Builds one listener that forwards each event to onDeviceEvent with the given emitter. It
     * registers that listener for every fixed ID and for each extra ID as a custom event. The
     * extra IDs must be Integers or the cast fails, and removeEventListeners needs the same list
     * to unregister them.
     */
    public final void addEventListeners(List eventIds, ObservableEmitter emitter) throws IchInvalidSessionException, IchListenerExistsException {
        eventListener = eventObj -> onDeviceEvent(emitter, eventObj);
        for (int eventId : cameraEventIds) {
            controlClient.addEventListener(eventId, eventListener);
        }

        for (Object eventId : eventIds) {
            controlClient.addCustomEventListener((Integer) eventId, eventListener);
        }
    }

    /**
     * Undoes addEventListeners using the current eventListener. Custom IDs missing from eventIds
     * stay registered. Setting the field to null afterwards makes a second call a no-op.
     */
    public final void removeEventListeners(List eventIds) throws IchInvalidSessionException, IchListenerNotExistsException {
        LogUtil.logVerboseWithTag(logTag, "start delEventListener ");
        if (eventListener != null) {

            for (int eventId : cameraEventIds) {
                controlClient.delEventListener(eventId, eventListener);
            }
            for (Object eventId : eventIds) {
                controlClient.delCustomEventListener((int) eventId, eventListener);
            }
            eventListener = null;
        }

    }


    /**
     * Turns a camera event into a DeviceEvent code on the emitter: 2001 for 33, 2002 for 34, 81
     * and most 35 cases, 2004 when preview must be restarted, 3001 for 36, and 3000 with an angle
     * for the rotation event. IDs without a case are ignored.
     */
    public final void onDeviceEvent(ObservableEmitter emitter, ICatchCamEvent eventObj) {
        LogUtil.logVerboseWithTag(logTag, "onDeviceEvent: " + eventObj);
        switch (eventObj.getEventID()) {
            case 55:
                LogUtil.logVerboseWithTag(logTag, "BURST_NUMBER_PROP_CHANGED: " + eventObj.toString());
                break;
            case 82:
                LogUtil.logVerboseWithTag(logTag, "拍照开始: " + eventObj.getEventID());
                break;
            case 33:
                emitter.onNext(new DeviceEvent(2001));
                break;
            case 34:
                LogUtil.logVerboseWithTag(logTag, "录像完成: " + eventObj.getEventID());
                emitter.onNext(new DeviceEvent(2002));
                break;
            case 35:
                // In TIME_LAPSE_PHOTO mode event 35 emits nothing, so each interval shot leaves
                // the UI as it is.
                if (workMode == WorkMode.TIME_LAPSE_PHOTO) {
                    LogUtil.logVerboseWithTag(logTag, "拍照完成   不刷新ui ");
                    break;
                }
                // This is the same property test that makes startWorkMode stop preview before a
                // photo; here 2004 tells the subscriber to start preview again rather than just
                // refresh.
                if (isPropertySupported(55280) && !isPropertySupported(55044)) {
                    LogUtil.logVerboseWithTag(logTag, "拍照完成并重新 开启预览");
                    emitter.onNext(new DeviceEvent(2004));
                    break;
                }
                LogUtil.logVerboseWithTag(logTag, "拍照完成  刷新ui ");
                emitter.onNext(new DeviceEvent(2002));
                break;
            case 36:
                emitter.onNext(new DeviceEvent(3001));
                break;
            case 81:
                LogUtil.logVerboseWithTag(logTag, "缩时结束: " + eventObj.getEventID());
                emitter.onNext(new DeviceEvent(2002));
                break;
            // Event 74 ends the device session on the app side. It clears the preview page flag,
            // posts DisconnectDeviceEvent on RxBus and finishes each device and media screen
            // listed below.
            case 74:
                DevicePreviewActivity.leavingPage = false;
                RxBus.getInstance().post(new DisconnectDeviceEvent());
                ActivityUtils.finishActivity(DevicePreviewActivity.class);
                ActivityUtils.finishActivity(DeviceSettingsActivity.class);
                ActivityUtils.finishActivity(DeviceSetParamActivity.class);
                ActivityUtils.finishActivity(DeviceAlbumActivity.class);
                ActivityUtils.finishActivity(MediaDetailsListActivity.class);
                ActivityUtils.finishActivity(DownloadManagerActivity.class);
                break;
            // This ID is not in cameraEventIds, so it can only arrive through the extra IDs given
            // to addEventListeners. intValue1 values 1, 2 and 3 become 90, 180 and 270 degrees,
            // and any other value becomes 360; getRotationAngle falls back to 0 instead.
            case -972954624:
                DeviceEvent deviceEvent = new DeviceEvent(3000);
                int rotation = eventObj.getIntValue1();

                switch (rotation) {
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
        }
    }


    /**
     * Keys in this list are two-state settings shown as booleans, with value 1 as true.
     * getSettingType lists the same keys (type 202), and getSettingDisplayValue lists them too
     * (on/off strings), so a key added to one list usually belongs in all three.
     */
    @Override
    public Object toDisplayValue(int key, int value) {
        switch (key) {
            case 54805:
            case 55074:
            case 55076:
            case 55079:
            case 55266:
            case 55267:
            case 55273:
            case 55277:
            case 55278:
                return value == 1;
            default:
                return super.toDisplayValue(key, value);
        }
    }

    /**
     * Each rule reads live property values, so the answer can change after any other setting is
     * applied. 55272 and 55277 depend on each other: 55272 needs 55277 at 0, 55277 needs 55272 at
     * 1, and both also need white balance 1. 20485 needs 55277 at 0 and 55272 at 1.
     */
    @Override
    public boolean isSettingEnabled(int key) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        switch (key) {
            case 20485:
                return propertyClient.getCurrentPropertyValue(55277) == 0 && propertyClient.getCurrentPropertyValue(55272) == 1;
            // Enabled only when the video size string ends in 30 or 60, the mode is NORMAL_VIDEO
            // or LOOP_VIDEO, and 55273 is 0. For example, "1920x1080 60" in NORMAL_VIDEO with
            // 55273 at 0 passes, and "1280x720 120" never does.
            case 55076: {
                String videoSize = propertyClient.getCurrentStringPropertyValue(54789);
                int ldcValue = propertyClient.getCurrentPropertyValue(55273);
                if (videoSize.endsWith("30") || videoSize.endsWith("60")) {
                    WorkMode mode = this.workMode;
                    if ((mode == WorkMode.NORMAL_VIDEO || mode == WorkMode.LOOP_VIDEO) && ldcValue == 0) {
                        return true;
                    }
                }
                return false;
            }
            // Available only in NORMAL_VIDEO and LOOP_VIDEO, the same modes for which
            // getTimeLapseSettingIds adds 55266.
            case 55266: {
                WorkMode mode = this.workMode;
                return mode == WorkMode.NORMAL_VIDEO || mode == WorkMode.LOOP_VIDEO;
            }
            // Offered only for the listed size strings, matched exactly, including the space
            // before the frame rate.
            case 55267:
                return Arrays.asList("1280x720 60", "1280x720 120", "1280x720 240", "1920x1080 60",
                        "1920x1080 120", "2704x1520 60").contains(propertyClient.getCurrentStringPropertyValue(54789));
            case 55272:
                return propertyClient.getCurrentWhiteBalance() == 1 && propertyClient.getCurrentPropertyValue(55277) == 0;
            // Mirrors the 55076 rule: in video modes 55273 is enabled only while 55076 is 0, so
            // turning either one on disables the other. Outside video modes 55273 is always
            // enabled.
            case 55273:
                return propertyClient.getCurrentPropertyValue(55076) == 0 || !this.workMode.isVideo();
            case 55277:
                return propertyClient.getCurrentWhiteBalance() == 1 && propertyClient.getCurrentPropertyValue(55272) == 1;
            default:
                return super.isSettingEnabled(key);
        }
    }

    /**
     * Filters size options for key 54789 only. SLOW_VIDEO drops every listed size and FAST_VIDEO
     * drops only the 240 entry; other modes and keys leave the list untouched. The list must be
     * mutable.
     */
    @Override
    public void removeUnsupportedParams(List params, WorkMode workMode, int key) {
        if (workMode == WorkMode.SLOW_VIDEO && key == 54789) {
            removeParams(params, "3840x2160 60", "3840x2160 30", "2704x1520 30", "1920x1080 30", "1280x720 240");
        }
        if (workMode == WorkMode.FAST_VIDEO && key == 54789) {
            removeParams(params, "1280x720 240");
        }
    }

    /**
     * For each key, removes the first Params whose key matches, then stops scanning; a later
     * duplicate with the same key stays in the list, and keys not found are ignored.
     */
    @Override
    public void removeParams(List params, String... keys) {
        for (String key : keys) {
            for (int i = 0; i < params.size(); i++) {
                if (key.equals(((Params) params.get(i)).getKey())) {
                    params.remove(i);
                    break;
                }
            }
        }
    }

    //设置项类型
    @Override
    public int getSettingType(int key) {
        // Returns 204 for 20481 and 20511, 202 for the two-state keys shared with toDisplayValue,
        // and 203 for 55261, which getSetting builds as a string setting.
        switch (key) {
            case 20481:
            case 20511:
                return 204;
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
            case 55261:
                return 203;
            default:
                return super.getSettingType(key);
        }
    }

    @Override
    public DeviceFeature getDeviceFeature() {
        // Reports all four feature flags as true, whatever the device state.
        return new DeviceFeature(true, true, true, true);
    }

    @Override
    public Observable getWorkModeConfig(WorkMode workMode) {
        // fromCallable delays the property reads in buildWorkModeConfig2 until subscription and
        // sends any thrown exception to onError.
        return Observable.fromCallable(() -> buildWorkModeConfig2(workMode));
    }

    /**
     * Turns numeric property values into UI labels. Unlisted values mostly fall back to the parent
     * class; the exception is 55272, whose unknown values show the off label.
     */
    @Override
    public String getSettingDisplayValue(int key, int value) {
        switch (key) {
            case 54805:
            case 55074:
            case 55076:
            case 55079:
            case 55266:
            case 55267:
            case 55273:
            case 55277:
            case 55278:

                return value == 1 ? context.getString(R.string.device_attr_params_on) : context.getString(R.string.device_attr_params_off);
            // 0 shows the auto label, and 1 to 7 show numbers that double from 50 up to 3200; for
            // example, value 4 shows "400".
            case 55275:
                switch (value) {
                    case 0:
                        //自动
                        return context.getString(R.string.device_attr_params_auto);
                    case 1:
                        //50
                        return "50";
                    case 2:
                        //100
                        return "100";
                    case 3:
                        //200
                        return "200";
                    case 4:
                        //400
                        return "400";
                    case 5:
                        //800
                        return "800";
                    case 6:
                        //1600
                        return "1600";
                    case 7:
                        //3200
                        return "3200";
                    default:
                        return super.getSettingDisplayValue(key, value);
                }
            // Quality values run in reverse order: 1 is high, 2 medium and 3 low.
            case 55265:
                switch (value) {
                    case 3:
                        //低质量
                        return context.getString(R.string.device_attr_params_low);
                    case 2:
                        //中等质量
                        return context.getString(R.string.device_attr_params_medium);
                    case 1:
                        //高质量
                        return context.getString(R.string.device_attr_params_high);
                    default:
                        return super.getSettingDisplayValue(key, value);
                }
            case 55276:
                switch (value) {
                    case 0:
                        return context.getString(R.string.device_attr_params_unsupport);
                    case 1:
                        //底部中央测光
                        return context.getString(R.string.device_attr_metering_params_center);
                    case 2:
                        //多重
                        return context.getString(R.string.device_attr_metering_params_multi);
                    case 3:
                        //局部测光
                        return context.getString(R.string.device_attr_metering_params_spot);
                    default:
                        return super.getSettingDisplayValue(key, value);
                }
            case 55272:
                switch (value) {
                    case 1:
                        //默认
                        return context.getString(R.string.device_attr_special_effects_params_normal);
                    case 2:
                        //黑白
                        return context.getString(R.string.device_attr_special_effects_params_black_and_white);
                    case 3:
                        //自然（模拟风景）
                        return context.getString(R.string.device_attr_special_effects_params_natural);
                    case 4:
                        //负冲（模拟蓝天）
                        return context.getString(R.string.device_attr_special_effects_params_negative);
                    case 5:
                        //暖调
                        return context.getString(R.string.device_attr_special_effects_params_warm);
                    case 6:
                        //亮度/对比度
                        return context.getString(R.string.device_attr_special_effects_params_brightness_contrast);

                    default:
                        return context.getString(R.string.device_attr_params_off);
                }

            case 55279:
                switch (value) {
                    case 1:
                        return context.getString(R.string.device_attr_params_super_wide);
                    case 2:
                        return context.getString(R.string.device_attr_params_wide);
                    case 3:
                        return context.getString(R.string.device_attr_params_medium);
                    case 4:
                        return context.getString(R.string.device_attr_params_narrow);
                    default:
                        return super.getSettingDisplayValue(key, value);
                }
            default:
                return super.getSettingDisplayValue(key, value);
        }
    }


    @Override
    public String getStringDisplayValue(int key, String value) {
        switch (key) {
            case 55261:
                // The 55261 key always shows the same action label, whatever its string value;
                // getSetting leaves that value empty.
                return context.getString(R.string.set_do_reset_default);
        }

        return super.getStringDisplayValue(key, value);
    }

    @Override
    public String getSettingName(int key) {
        switch (key) {
            case 55074://驾驶模式
                return context.getString(R.string.attr_driving_mode);
            // 55220, 55221 and 55279 share one angle title, and getSettingIcon gives them one icon
            // as well.
            case 55220:
            case 55221:
            case 55279:
                return context.getString(R.string.set_angle);
            case 55273:
                return context.getString(R.string.set_lcd);
            case 55261://重置默认
                return context.getString(R.string.set_reset_default);
            case 55266://视频录制开关
                return context.getString(R.string.device_attr_video_recording_switch);
            case 55264:
                //长曝光时长
                return context.getString(R.string.device_attr_long_exposure_duration);
            case 55265:
                //视频质量
                return context.getString(R.string.device_attr_quality);
            case 55276:
                //测光模式
                return context.getString(R.string.device_attr_metering_mode);
            case 55267:
                //低亮度（亮度的强弱控制）
                return context.getString(R.string.device_attr_low_light);
            case 55272://特效
                return context.getString(R.string.device_attr_special_effects);
            case 55275:
                return context.getString(R.string.device_attr_iso);
            case 55277:
                //潜水模式
                return context.getString(R.string.device_attr_dive_mode);
            case 55278:
                return context.getString(R.string.device_attr_invert_mode);
            default:
                return super.getSettingName(key);
        }
    }

    @Override
    public int getSettingIcon(int key) {
        // Keys without a case here fall through the switch to the parent's icon.
        switch (key) {
            case 55264://长曝光
                return R.drawable.selector_device_setting_long_exposure;
            case 55265://视频质量
                return R.drawable.selector_device_setting_quality;
            case 55266://音视频开关
                return R.drawable.selector_device_setting_voice_switch;
            case 55267://暗光增强
                return R.drawable.selector_device_setting_low_light;
            case 55272://滤镜
                return R.drawable.selector_device_setting_special_effects;
            case 55273:
                //漂移矫正 (LDC)
                return R.drawable.selector_device_setting_ldc;
            case 55276:
                //测光模式
                return R.drawable.selector_device_setting_metering_mode;
            case 55275:
                //ISO
                return R.drawable.selector_device_setting_iso;
            case 55220:
            case 55221:
            case 55279:
                //视场角
                return R.drawable.selector_device_setting_fov;

        }
        return super.getSettingIcon(key);
    }


    //按工作模式的序号返回对应的设置项
    @Override
    public List getVideoSettingIds(WorkMode workMode) {
        // Lists are chosen by WorkMode ordinal rather than by constant, so reordering the enum
        // changes which list a mode gets. Ordinals 5 and 9, and any above 11, get an empty list.
        // The first key of each list is 20483 or 54789, the two size keys that
        // getCurrentOrFirstSize chooses between.
        List ids = new ArrayList();
        switch (workMode.ordinal()) {
            case 0:
                ids.add(20483);
                ids.add(55265);
                ids.add(55279);
                ids.add(55273);
                break;
            case 2:
                ids.add(20483);
                ids.add(20498);
                ids.add(55265);
                ids.add(55279);
                ids.add(55273);
                break;
            case 1:
                ids.add(20483);
                ids.add(20504);
                ids.add(55265);
                ids.add(55279);
                ids.add(55273);
                break;
            case 3:
                ids.add(20483);
                ids.add(55264);
                ids.add(55265);
                ids.add(55279);
                ids.add(55273);
                break;
            case 6:
                ids.add(54789);
                ids.add(55265);
                ids.add(55279);
                ids.add(55273);
                break;
            case 10:
                ids.add(54789);
                ids.add(55265);
                ids.add(55279);
                ids.add(55273);
                break;
            case 11:
                ids.add(54789);
                ids.add(55265);
                ids.add(55078);
                ids.add(55279);
                ids.add(55273);
                break;
            case 8:
                ids.add(54789);
                ids.add(55077);
                ids.add(55265);
                ids.add(55279);
                ids.add(55273);
                break;
            case 4:
                ids.add(20483);
                ids.add(20507);
                ids.add(20506);
                ids.add(55265);
                ids.add(55279);
                ids.add(55273);
                break;
            case 7:
                ids.add(54789);
                ids.add(20507);
                ids.add(20506);
                ids.add(55279);
                ids.add(55273);
                break;
        }

        return ids;
    }


    @Override
    public List getTimeLapseSettingIds(WorkMode workMode) {
        List ids = new ArrayList();
        // NORMAL_VIDEO and LOOP_VIDEO add three keys, and every mode then ends with 54791. No
        // break is needed because the matched case is the last one.
        switch (workMode) {
            case NORMAL_VIDEO:
            case LOOP_VIDEO:
                ids.add(55266);
                ids.add(55076);
                ids.add(55079);
        }
        ids.add(54791);
        return ids;
    }

    @Override
    public List getExposureSettingIds(WorkMode workMode) {
        // The two lists differ only in their first key: 55267 for video modes and 55275 for photo
        // modes. Arrays.asList returns a fixed-size list, so callers cannot add or remove items.
        if (workMode.isVideo()) {
            //录像的
            return Arrays.asList(55267, 55075, 55276, 55272, 20485);
        } else {
            //拍照的
            return Arrays.asList(55275, 55075, 55276, 55272, 20485);
        }
    }

    @Override
    public String getCurrentOrFirstSize(WorkMode workMode) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException {
        // Returns the current size if it survives removeUnsupportedParams, and otherwise the first
        // remaining option. For example, in SLOW_VIDEO with current size "3840x2160 60", that
        // entry is removed, so the first remaining size is returned. An empty option list throws
        // IndexOutOfBoundsException.
        int settingId;
        if (workMode.isVideo()) {
            settingId = 54789;
        } else {
            settingId = 20483;
        }
        List paramsList = buildParamsFromStrings(settingId, propertyClient.getSupportedStringPropertyValues(settingId));
        removeUnsupportedParams(paramsList, workMode, settingId);
        String curResolution = propertyClient.getCurrentStringPropertyValue(settingId);
        for (Params params : (List<Params>) paramsList) {
            if (params.getKey().equals(curResolution)) {
                return curResolution;
            }
        }
        return ((Params) paramsList.get(0)).getKey();
    }

    @Override
    public Observable getParamList(WorkMode workMode) {
        // Runs after ensurePreviewStopped emits, whatever boolean it emits. The workMode field
        // changes only when applyWorkMode returns true, and that boolean is emitted once before
        // completion.
        return ensurePreviewStopped().flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource apply(Boolean success) {
                return Observable.create(em -> {
                    boolean applySuccess = applyWorkMode(workMode);
                    if (applySuccess) {
                        Brave7LeProtocal.this.workMode = workMode;
                    }
                    em.onNext(applySuccess);
                    em.onComplete();
                });
            }
        });

    }

    @Override
    public Observable switchWorkMode(WorkMode workMode) {
        // startWorkMode runs again on each subscription, and any checked SDK exception it throws
        // goes to onError.
        return Observable.create(em -> {
            startWorkMode(workMode, em);
        });
    }


    /**
     * Checks storage, stops preview for photo modes on devices that need it, then starts the
     * action for the mode and emits whether the camera accepted it. It sets no mode properties;
     * applyWorkMode sets those beforehand through getParamList.
     */
    private void startWorkMode(WorkMode workMode, ObservableEmitter em) throws IchCameraModeException, IchCaptureImageException, IchDevicePropException, IchNoSDCardException, IchDeviceException, IchInvalidSessionException, IchSocketException, IchStreamNotRunningException, IchTransportException {
        if (!controlClient.isSDCardExist()) {
            em.onError(new ApiException(2011, "sdcard not exist"));
            return;
        }

        // Storage counts as full when fewer than 1 image fits or fewer than 2 units of recording
        // time remain; either limit alone is enough. Full storage ends the stream with
        // ApiException 2012, and a missing card ends it with 2011.
        int freeSpaceInImages = controlClient.getFreeSpaceInImages();
        // sdcard容量不足
        boolean full = freeSpaceInImages < 1 || controlClient.getRemainRecordingTime() < 2;

        if (full && !em.isDisposed()) {
            em.onError(new ApiException(2012, "sdcard is full"));
            return;
        }


        boolean result = true;

        if (!workMode.isVideo()) {
            //如果相机支持照片预览，则需要在拍照之前停止预览
            if (isPropertySupported(55280) && !isPropertySupported(55044)) {
                // Pairs with onDeviceEvent, which emits 2004 after event 35 on such devices so
                // that preview can start again.
                LogUtil.logVerboseWithTag(logTag, "部分设备拍摄需要停止预览");
                previewClient.stop();
            }
        }


        // The current camera mode is only logged and does not affect which action starts.
        int mode = controlClient.getCurrentCameraMode();
        LogUtil.logVerboseWithTag(logTag, "startWorkMode: " + mode);
        switch (workMode) {
            case NORMAL_PHOTO:
            case DELAY_PHOTO:
            case BURST_PHOTO:
            case LONG_EXPOSURE_PHOTO:
                result = controlClient.triggerCapturePhoto();
                break;

            case NORMAL_VIDEO:
            case SLOW_VIDEO:
            case FAST_VIDEO:
            case LOOP_VIDEO:
                // startMovieRecord returns an int, and any value of 0 or more counts as success.
                result = controlClient.startMovieRecord() >= 0;
                break;

            case TIME_LAPSE_PHOTO:
            case TIME_LAPSE_VIDEO:
                result = controlClient.startTimeLapse();
                break;

            // Modes not listed emit false rather than an error.
            default:
                result = false;
                break;
        }
        em.onNext(result);
        em.onComplete();
    }


    /**
     * Sets the camera properties for a mode and returns the result of changePreviewMode. The other
     * set calls do not affect that result unless they throw, and any exception makes it false.
     */
    @Override
    public boolean applyWorkMode(WorkMode workMode) {
        boolean result = false;
        try {
            switch (workMode) {
                // Single photo sets 55264 to 0, the burst number to 1 and the delay to 0, undoing
                // values left by the burst, delayed or long-exposure modes.
                case NORMAL_PHOTO:
                    setPropertyIfSupported(55264, 0);
                    result = changePreviewMode(1);
                    propertyClient.setBurstNumber(1);
                    propertyClient.setCaptureDelay(0);
                    break;

                case BURST_PHOTO:
                    result = changePreviewMode(1);
                    setPropertyIfSupported(55264, 0);
                    propertyClient.setCaptureDelay(0);
                    // Burst differs from single photo only in its burst number of 2;
                    // buildWorkModeConfig2 shows the display value of this number plus 1.
                    propertyClient.setBurstNumber(2);
                    break;

                case DELAY_PHOTO:
                    setPropertyIfSupported(55264, 0);
                    result = changePreviewMode(1);
                    propertyClient.setBurstNumber(1);
                    // The delay is in milliseconds; buildWorkModeConfig2 divides it by 1000, so
                    // 2000 shows a two-second countdown.
                    propertyClient.setCaptureDelay(2000);
                    break;

                case LONG_EXPOSURE_PHOTO:
                    result = changePreviewMode(1);
                    // Long exposure is the only mode that sets 55264 to 1, and
                    // buildWorkModeConfig2 uses the raw value as its countdown.
                    setPropertyIfSupported(55264, 1);
                    propertyClient.setBurstNumber(1);
                    propertyClient.setCaptureDelay(0);
                    break;

                case NORMAL_VIDEO:
                    result = changePreviewMode(2);
                    // Normal video turns slow motion off and sets 55078 and 55077 to 0, undoing
                    // the fast and loop settings.
                    setPropertyIfSupported(54805, slowMotionOff);
                    setPropertyIfSupported(55078, 0);
                    setPropertyIfSupported(55077, 0);

                    break;

                case SLOW_VIDEO: //慢动作
                    result = changePreviewMode(2);
                    setPropertyIfSupported(55078, 0);
                    setPropertyIfSupported(55077, 0);
                    LogUtil.logVerboseWithTag(logTag, describeState());
                    // First forces the size to "1280x720 120", which removeUnsupportedParams keeps
                    // for this mode, then turns slow motion on; the slow-motion result is only
                    // logged.
                    propertyClient.setStringPropertyValue(54789, "1280x720 120");
                    boolean slow = propertyClient.setSlowMotion(slowMotionOn);
                    LogUtil.logVerboseWithTag(logTag, "切换慢动作" + slow);
                    break;

                case FAST_VIDEO: //快动作
                    result = changePreviewMode(2);
                    // Keeps the current size if this mode allows it, and otherwise takes the first
                    // allowed size, before turning slow motion off and setting 55078 to 2.
                    String res = getCurrentOrFirstSize(workMode);
                    propertyClient.setStringPropertyValue(54789, res);

                    propertyClient.setSlowMotion(slowMotionOff);
                    setPropertyIfSupported(55077, 0);
                    setPropertyIfSupported(55078, 2);

                    break;

                case LOOP_VIDEO:   //循环录像
                    result = changePreviewMode(2);
                    propertyClient.setSlowMotion(slowMotionOff);

                    setPropertyIfSupported(55078, 0);
                    // Loop video sets 55077 to 60, where the other video modes set 0.
                    setPropertyIfSupported(55077, 60);
                    break;

                case TIME_LAPSE_PHOTO:
                    propertyClient.setCaptureDelay(0);
                    result = changePreviewMode(3);
                    // An interval of 0 is replaced by the second supported interval (index 1). The
                    // camera must report at least two intervals, or this throws and the mode
                    // returns false.
                    if (propertyClient.getCurrentTimeLapseInterval() == 0) {
                        propertyClient.setTimeLapseInterval((Integer) propertyClient.getSupportedTimeLapseIntervals().get(1));
                    }

                    break;
                case TIME_LAPSE_VIDEO:
                    result = changePreviewMode(4);
                    // Same interval rule as TIME_LAPSE_PHOTO, but the capture delay is left
                    // unchanged.
                    if (propertyClient.getCurrentTimeLapseInterval() == 0) {
                        propertyClient.setTimeLapseInterval((Integer) propertyClient.getSupportedTimeLapseIntervals().get(1));
                    }

                    break;

                default:
                    result = false;
                    break;
            }
            return result;
        } catch (Exception e) {
            // Any failure, including a missing second interval, is logged and reported as false
            // rather than thrown.
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    public Observable getThumbnail() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                try {
                    Date now = new Date();
                    // Writes the phone's current local time to property 20497 in timeFormat, then
                    // emits true; any failure goes to onError.
                    propertyClient.setStringPropertyValue(20497, timeFormat.format(now));

                    if (isPropertySupported(55358)) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("Z");
                        String timeZone = dateFormat.format(now);
                    }
                    emitter.onNext(true);
                    emitter.onComplete();

                } catch (Exception e) {
                    emitter.onError(e);
                }

            }
        });
    }


    @Override
    public List getSupportedParams(String key) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        List options = super.getSupportedParams(key);
        // Only key 55264 loses its first option; every other key is returned unchanged. The key
        // must be a decimal integer string, or parseInt throws NumberFormatException, and an empty
        // list for 55264 makes remove(0) throw.
        if (Integer.parseInt(key) != 55264) {
            return options;
        }
        options.remove(0);
        return options;
    }


    @Override
    public boolean applySetting(WorkMode workMode, int key, String value) throws IchCameraModeException, IchDevicePropException, IchStorageFormatException, IchDeviceException, IchInvalidSessionException, IchSocketException {
        // Key 55261 bypasses the parent. On success the method throws ApiException 2013 instead of
        // returning true, so callers learn of success through that error; false is returned only
        // when the set fails.
        if (key == 55261) {
            boolean result = propertyClient.setPropertyValue(55261, 1);
            if (result) {
                throw new ApiException(2013, "重置成功断开设备连接");
            }
            return result;
        }

        return super.applySetting(workMode, key, value);
    }

    @Override
    public Setting getSetting(int key) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        if (key == 55261) {
            // Built as a string setting with an empty value, matching type 203 in getSettingType
            // and the fixed label in getStringDisplayValue.
            return buildStringSetting(55261, "");
        }

        return super.getSetting(key);
    }

    @Override
    public List getDeviceSettingIds(WorkMode workMode) {
        // The same device list is returned for every mode, and the argument is not read.
        return Arrays.asList(55277, 55073, 55072, 54790, 4098, 55261, 20511);
    }

    @Override
    public Observable getBatteryLevel() {
        // Emits whether a firmware upgrade is available. It reads the stored firmware record for
        // deviceModel and the camera's version string from property 20511, then compares them with
        // isNewerVersion; with no stored record it emits false. RxUtils moves the work to the IO
        // scheduler.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException {
                FirmwareVersionBean versionBean = LocalDataBase.getInstance().getFirmwareDAO().get(deviceModel);

                String cameraNewVersion = propertyClient.getCurrentStringPropertyValue(20511);
                String serverNewVersion = "";
                boolean needUpgrade = false;
                if (versionBean != null) {
                    serverNewVersion = versionBean.getVersion_name();
                    //对比服务器 与相机版本
                    needUpgrade = isNewerVersion(cameraNewVersion, serverNewVersion);
                }
                LogUtil.logVerbose("检查更新 服务端版本: " + serverNewVersion + "   相机版本" + cameraNewVersion + " 需要更新 " + needUpgrade);

                emitter.onNext(needUpgrade);
                emitter.onComplete();
            }
        }).compose(RxUtils.composeIoScheduler());
    }


    /**
     * 是否是新版本
     *
     * @param curVersion    当前版本
     * @param serverVersion 服务器版本
     * @return true - serverVersion 新版本
     */
    public boolean isNewerVersion(String curVersion, String serverVersion) {
        // An empty or null string on either side gives false.
        if (TextUtils.isEmpty(curVersion) || TextUtils.isEmpty(serverVersion)) {
            return false;
        }

        SimpleDateFormat format = new SimpleDateFormat("MMM dd yy", Locale.US);   //Jan 27 21

        // Each version must look like Ver:<date>-V<number>, with the date in MMM dd yy form and
        // English month names. For example, two strings with the same date part and numbers 1.2
        // and 1.3 give true, and a later server date gives true whatever the numbers are.
        Pattern pattern = Pattern.compile("Ver:(.*?)-V(.*?)$");
        try {
            long curTime = 0L;
            long serverTime = 0L;
            float curNumber = 0;
            float serverNumber = 0;
            Matcher curMatcher = pattern.matcher(curVersion);
            // A string that does not match leaves its time and number at 0, so an unmatched
            // current version loses to any valid server version whose date parses to a positive
            // time. A date or number that fails to parse throws, and the method then returns
            // false.
            while (curMatcher.find()) {
                Date d = format.parse(curMatcher.group(1));
                curTime = d.getTime();
                curNumber = Float.parseFloat(curMatcher.group(2));
            }

            Matcher serverMatcher = pattern.matcher(serverVersion);

            while (serverMatcher.find()) {
                Date d = format.parse(serverMatcher.group(1));
                serverTime = d.getTime();
                serverNumber = Float.parseFloat(serverMatcher.group(2));
            }
            //日期相同时再比对版本号
            if (serverTime > curTime) {
                return true;
            } else if (serverTime == curTime && serverNumber > curNumber) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * This builds the UI countdown or interval config for the mode. Each
     * toDisplayValue result is cast to int, so the parent class must return an Integer for 20504
     * and 20506.
     */
    private WorkModeConfig buildWorkModeConfig2(WorkMode workMode) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {

        // Countdown values are in seconds. For example, DELAY_PHOTO with a capture delay of 2000
        // gives CountDownConfig(true, 2).
        switch (workMode) {
            case DELAY_PHOTO:
                int delayValue = propertyClient.getCurrentCaptureDelay();
                return new CountDownConfig(true, delayValue / 1000);

            case BURST_PHOTO:
                //连拍不显示倒计时，显示连拍张数
                delayValue = (int) toDisplayValue(20504, propertyClient.getCurrentBurstNumber());
                // Burst shows a shot count instead of a countdown, so the flag is false and 1 is
                // added to the display value of 20504 before it is shown.
                return new CountDownConfig(false, delayValue + 1);
            case LONG_EXPOSURE_PHOTO:
                //长曝光
                delayValue = propertyClient.getCurrentPropertyValue(55264);
                return new CountDownConfig(true, delayValue);

            case TIME_LAPSE_PHOTO:
                //缩时摄影
                int interval = propertyClient.getCurrentTimeLapseInterval();
                // Time-lapse photo carries the raw interval and the display value of the duration;
                // time-lapse video carries only the duration.
                delayValue = (int) toDisplayValue(20506, propertyClient.getCurrentTimeLapseDuration());
                return new IntervalConfig(true, delayValue, interval);
            case TIME_LAPSE_VIDEO:
                delayValue = (int) toDisplayValue(20506, propertyClient.getCurrentTimeLapseDuration());
                return new TimerVideoConfig(delayValue);

            default:
                // Modes without a countdown or interval get an empty WorkModeConfig.
                return new WorkModeConfig();
        }

    }

    @Override
    public Observable startRecording() {
        // Emits one fixed list of the ten modes this class handles, five photo and then five
        // video, and completes.
        List list = new ArrayList();
        list.add(WorkMode.NORMAL_PHOTO);
        list.add(WorkMode.BURST_PHOTO);
        list.add(WorkMode.DELAY_PHOTO);
        list.add(WorkMode.TIME_LAPSE_PHOTO);
        list.add(WorkMode.LONG_EXPOSURE_PHOTO);

        list.add(WorkMode.NORMAL_VIDEO);
        list.add(WorkMode.LOOP_VIDEO);
        list.add(WorkMode.TIME_LAPSE_VIDEO);
        list.add(WorkMode.SLOW_VIDEO);
        list.add(WorkMode.FAST_VIDEO);
        return Observable.just(list);
    }


    @Override
    public Observable stopRecording() {

        List list = new ArrayList();
        // Extra event 58368 is registered only for the KEYCHAIN_ICATCH and SNX91 models; other
        // models get only cameraEventIds.
        if (DevicePlatform.KEYCHAIN_ICATCH.getDevicelModel().equals(deviceModel) || DevicePlatform.SNX91.getDevicelModel().equals(deviceModel)) {
            list.add(58368);
        }
        // Registers the listeners on subscribe and removes them on dispose, using the same list so
        // the custom IDs are unregistered too. The stream only emits items and never completes by
        // itself, and each item is cast to DeviceEvent.
        return Observable.create(em -> {
            addEventListeners(list, em);
        }).doOnDispose(() -> {
            removeEventListeners(list);
        }).cast(DeviceEvent.class);
    }


    @Override
    public Observable uploadFirmware(File zipFile, String newVersionName) {
        // Extracts SPHOST.BRN from the zip into the zip's folder, registers firmwareListener for
        // each firmware event and sends the file with updateFw. The stream emits true and
        // completes only when event 97 arrives; event 100, a false result from updateFw or an
        // exception ends it with an error. doFinally removes the listeners on completion, error or
        // dispose.
        LogUtil.logVerboseWithTag(logTag, deviceModel + " 版本号 " + newVersionName + "  升级 zip文件 " + zipFile.getAbsolutePath());
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws IchInvalidSessionException, IchListenerExistsException, IOException {
                File brnFile = new File(zipFile.getParent(), "SPHOST.BRN");
                ZipUtils.extractFirstEntry(zipFile.getAbsolutePath(), zipFile.getParent(), "SPHOST.BRN");

                setFirmwareListener(Brave7LeProtocal.this, new ICatchCameraListener() {
                    @Override
                    public void eventNotify(ICatchCamEvent eventObj) {
                        switch (eventObj.getEventID()) {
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
                for (int firmwareEvent : firmwareEventIds) {
                    controlClient.addEventListener(firmwareEvent, getFirmwareListener(Brave7LeProtocal.this));
                }

                try {
                    LogUtil.logVerboseWithTag(logTag, "开始升级" + brnFile.getAbsoluteFile());
                    // A true result means only that the call returned; completion still waits for
                    // event 97 through the listener.
                    boolean b = cameraAssist.updateFw(getCameraSession(), brnFile.getAbsolutePath());
                    LogUtil.logVerboseWithTag(logTag, "传输完成" + b);
                    if (!b) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new Throwable("升级失败"));
                        }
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
                for (int firmwareEvent : firmwareEventIds) {
                    controlClient.delEventListener(firmwareEvent, getFirmwareListener(Brave7LeProtocal.this));
                }
            }
        });

    }

    @Override
    public String getString(int resId, Object... args) {
        // Resolves strings from the application instance, not from the context field set in
        // isConnected.
        return SportApplication.getInstance().getString(resId, args);
    }

    @Override
    public boolean isConnected(Context context) {
        // Always returns true. It stores the context that the naming and display methods read and
        // sets each WorkMode's label from resources; HDR_VIDEO gets a fixed text.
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
        WorkMode.TIME_LAPSE_VIDEO.init(context.getString(R.string.final_time_lapse_video));
        WorkMode.SLOW_VIDEO.init(context.getString(R.string.mode_video_slow));
        WorkMode.FAST_VIDEO.init(context.getString(R.string.mode_video_fast));
        WorkMode.RECORDING_SHOOTING_VIDEO.init(context.getString(R.string.mode_video_photo));
        WorkMode.MOTION_LAPSE_VIDEO.init(context.getString(R.string.mode_video_fast_new));
        return true;
    }

    @Override
    public Observable downloadFiles(List medias) {
        // Each media item is deleted on the camera through deleteMedia2 and then emitted again.
        // The first failure ends the stream, so later items are not processed.
        return Observable.fromIterable(medias).map(media -> {
            return deleteMedia2((MediaBean) media);
        });
    }

    private MediaBean deleteMedia2(MediaBean mediaBean) throws IchCameraModeException, IchDeviceException, IchInvalidSessionException, IchNoSuchFileException, IchSocketException {
        // sourceUrl must hold the JSON form of an ICatchFile, and that object identifies the file
        // for playbackClient.deleteFile.
        ICatchFile iCatchFile = (ICatchFile) GsonUtil.fromJson(mediaBean.getSourceUrl(), ICatchFile.class);
        boolean b = playbackClient.deleteFile(iCatchFile);
        // A false delete result becomes ApiException -1, which map passes to onError.
        if (!b) {
            throw new ApiException(-1, "删除失败");
        }
        return mediaBean;
    }

    public int getRotationAngle() {
        // Reads property 55218 and turns 1, 2 and 3 into 90, 180 and 270 degrees. An unsupported
        // property, any other value and a read failure all give 0.
        if (!isPropertySupported(55218)) {
            return 0;
        }
        int displayOrch = 0;
        try {
            final int angle = propertyClient.getCurrentPropertyValue(55218);
            switch (angle) {
                case 1:
                    displayOrch = 90;
                    break;
                case 2:
                    displayOrch = 180;
                    break;
                case 3:
                    displayOrch = 270;
                    break;
                default:
                    displayOrch = 0;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayOrch;
    }
}
