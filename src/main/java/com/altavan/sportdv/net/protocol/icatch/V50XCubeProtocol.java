/*
 * Adapts the shared iCatch camera protocol to one camera model by narrowing its settings lists and
 * work modes, and adds a reset entry and firmware handling. Setting 55261 is listed among device
 * settings, typed 203 and shown with the reset label. Once written, its success reaches the caller
 * as an ApiException with code 2013 rather than as a return value. Firmware checks read the
 * camera's string property 20511 and compare it with the version stored in the local database for
 * deviceModel. uploadFirmware sends an image taken from a zip and finishes on camera events.
 * isConnected must run first, since it sets the context that the label lookups read.
 */
package com.altavan.sportdv.net.protocol.icatch;

import android.content.Context;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class V50XCubeProtocol extends V50XV35Protocal {

    // firmware update events: check, checksum error, completed, failed, power off
    public int[] fwUpdateEventIds = new int[]{96, 99, 97, 100, 98};
    /**
     * Null until the first uploadFirmware subscription; each later subscription replaces it.
     */
    public ICatchCameraListener cameraListener4;

    public V50XCubeProtocol(String deviceModel) {
        super(deviceModel);
    }

    @Override
    public boolean isSettingEnabled(int settingId) throws IchCameraModeException, IchDevicePropException,
            IchInvalidSessionException, IchSocketException, IchTryAgainException {
        // Setting 55076 is off only while the video size reads exactly "1280x720 120"; any other
        // string leaves it enabled.
        if (settingId == 55076) {
            String videoValue = propertyClient.getCurrentVideoSize();
            return !videoValue.equals("1280x720 120");
        }
        return super.isSettingEnabled(settingId);
    }

    @Override
    public int getSettingType(int settingId) {
        // Type 203 works with getSetting and getStringDisplayValue below to present 55261 as an
        // entry with an empty value and the reset label.
        if (settingId == 55261) {
            return 203;
        }
        return super.getSettingType(settingId);
    }

    @Override
    public List getDeviceSettingIds(WorkMode workMode) {
        // Same list as the parent's, with 55261 inserted so the reset entry appears among the
        // device settings.
        return Arrays.asList(55072, 4098, 55261, 20511);
    }

    @Override
    public DeviceFeature getDeviceFeature() {
        // All four flags are true here, where the parent passes false for the last two.
        return new DeviceFeature(true, true, true, true);
    }

    @Override
    public boolean applySetting(WorkMode workMode, int settingId, String value) throws IchCameraModeException,
            IchDevicePropException, IchStorageFormatException, IchDeviceException, IchInvalidSessionException,
            IchSocketException {

        if (settingId == 55261) {
            // Writing 1 to 55261 triggers the reset. On success the method never returns true: it
            // throws ApiException 2013, whose message reports that the reset succeeded and the
            // device connection is dropped. False comes back only when the write fails.
            boolean isSuccess = propertyClient.setPropertyValue(55261, 1);
            if (isSuccess) {
                throw new ApiException(2013, "重置成功断开设备连接");
            }
            return isSuccess;
        }
        return super.applySetting(workMode, settingId, value);
    }

    @Override
    public Setting getSetting(int settingId) throws IchCameraModeException, IchDevicePropException,
            IchInvalidSessionException, IchSocketException, IchTryAgainException {
        if (settingId == 55261) {
            return buildStringSetting(55261, "");
        }
        return super.getSetting(settingId);
    }

    @Override
    public List getSupportedParams(String key) throws IchCameraModeException, IchDevicePropException,
            IchInvalidSessionException, IchSocketException, IchTryAgainException {
        // The key must be a decimal setting id, or NumberFormatException is thrown before any
        // lookup. For 55077 the options are built straight from the camera's supported values,
        // bypassing the parent chain.
        int settingId = Integer.parseInt(key);
        if (settingId == 55077) {
            return buildParams(settingId, propertyClient.getSupportedPropertyValues(settingId));
        }
        return super.getSupportedParams(key);
    }

    @Override
    public boolean applyWorkMode(WorkMode workMode) {
        // isSuccess reflects only changePreviewMode. The later property writes affect the result
        // only by throwing, and any exception caught below turns it into false.
        boolean isSuccess = false;
        try {
            if (workMode == WorkMode.DELAY_PHOTO) {
                isSuccess = changePreviewMode(1);
                propertyClient.setBurstNumber(1);
                // A current delay of 0 is replaced by index 1 of the supported delays, and any
                // other delay is written back unchanged. A supported list with fewer than two
                // entries throws and ends in false.
                if (propertyClient.getCurrentCaptureDelay() == 0) {
                    propertyClient.setCaptureDelay(propertyClient.getSupportedCaptureDelays().get(1));
                } else {
                    propertyClient.setCaptureDelay(propertyClient.getCurrentCaptureDelay());
                }
            } else if (workMode == WorkMode.BURST_PHOTO) {
                isSuccess = changePreviewMode(1);
                // Mirrors the timer case: the delay is forced to 0, and a burst count of 1 is
                // replaced by index 1 of the supported counts.
                propertyClient.setCaptureDelay(0);
                if (propertyClient.getCurrentBurstNumber() == 1) {
                    propertyClient.setBurstNumber(propertyClient.getSupportedBurstNumbers().get(1));
                } else {
                    propertyClient.setBurstNumber(propertyClient.getCurrentBurstNumber());
                }
            } else if (workMode == WorkMode.NORMAL_VIDEO) {
                isSuccess = changePreviewMode(2);
                // Video mode clears slow motion and sets 55078 to 0, then rewrites 55077 with its
                // own current value.
                setPropertyIfSupported(54805, IcatchProtocol.slowMotionOff);
                setPropertyIfSupported(55078, 0);
                setPropertyIfSupported(55077, propertyClient.getCurrentPropertyValue(55077));
            } else {
                return super.applyWorkMode(workMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public List getTimeLapseSettingIds(WorkMode workMode) {
        List<Integer> settingIds = new ArrayList<>();
        // Unlike the parent, 55076 is added for any video mode without checking the video size or
        // excluding TIME_LAPSE_VIDEO; 54791 is always appended last.
        if (workMode.isVideo()) {
            settingIds.add(55076);
        }
        settingIds.add(54791);
        return settingIds;
    }

    @Override
    public List getVideoSettingIds(WorkMode workMode) {
        ArrayList<Integer> settingIds = new ArrayList<>();
        if (workMode == WorkMode.NORMAL_VIDEO) {
            // Only NORMAL_VIDEO and TIME_LAPSE_PHOTO get their own lists here; every other mode
            // uses the parent's.
            addIfSupported(settingIds, 54789);
            addIfSupported(settingIds, 55077);
        } else if (workMode == WorkMode.TIME_LAPSE_PHOTO) {
            addIfSupported(settingIds, 20483);
            addIfSupported(settingIds, 20507);
        } else {
            return super.getVideoSettingIds(workMode);
        }
        return settingIds;
    }

    @Override
    public Observable startRecording() {
        // Emits one list of the five modes this model offers, which is the parent's seven without
        // LOOP_VIDEO and TIME_LAPSE_VIDEO.
        List<WorkMode> workModes = new ArrayList<>();
        workModes.add(WorkMode.NORMAL_PHOTO);
        workModes.add(WorkMode.BURST_PHOTO);
        workModes.add(WorkMode.DELAY_PHOTO);
        workModes.add(WorkMode.TIME_LAPSE_PHOTO);
        workModes.add(WorkMode.NORMAL_VIDEO);
        return Observable.just(workModes);
    }

    /**
     * 比较新旧版本，新版本更新时返回 true
     */
    public boolean isNewerVersion(String curVersion, String newVersion) {
        // A null or empty string on either side gives false without parsing.
        if (!TextUtils.isEmpty(curVersion) && !TextUtils.isEmpty(newVersion)) {
            // The two strings carry dates of different widths, six digits in the current version
            // and eight in the new one, so each is parsed to milliseconds before comparing.
            DateFormat dfCurVersion = new SimpleDateFormat("yyMMdd", Locale.US);
            DateFormat dfNewVersion = new SimpleDateFormat("yyyyMMdd", Locale.US);

            // Group 1 is the text between "SN-AX-" and the first "-V", and group 2 is everything
            // after it. A string that never matches leaves its date and number at 0.
            String reg = "SN-AX-(.*?)-V(.*?)$";
            Pattern p = Pattern.compile(reg);
            boolean isNew = false;
            try {
                long oldDate = 0;
                float oldVersion = 0;
                long newDate = 0;
                float newVersionValue = 0;

                Matcher matcher = p.matcher(curVersion);
                while (matcher.find()) {
                    oldDate = dfCurVersion.parse(matcher.group(1)).getTime();
                    oldVersion = Float.parseFloat(matcher.group(2));
                }
                matcher = p.matcher(newVersion);
                while (matcher.find()) {
                    newDate = dfNewVersion.parse(matcher.group(1)).getTime();
                    newVersionValue = Float.parseFloat(matcher.group(2));
                }

                // A later date wins outright, and the number after V decides only when the dates
                // are equal. With the same date, V1.3 against V1.2 gives true and V1.2 against
                // V1.2 gives false. If only the new string matches, its date beats 0 and the
                // result is true, while a parse failure leaves false.
                if (newDate > oldDate) {
                    isNew = true;
                } else if (newDate == oldDate) {
                    if (newVersionValue > oldVersion) {
                        isNew = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isNew;
        }
        return false;
    }

    @Override
    public Observable uploadFirmware(final File file, String version) {
        LogUtil.tagLog(logTag, deviceModel + " 版本号 " + version + "  升级 zip文件 " + file.getAbsolutePath());
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws IchInvalidSessionException, IchListenerExistsException, IOException {
                // The image is the SPHOST.BRN entry of the zip, extracted into the zip's own
                // directory before any listener is registered.
                File updateFile = new File(file.getParent(), "SPHOST.BRN");
                ZipUtils.extractFirstEntry(file.getAbsolutePath(), file.getParent(), "SPHOST.BRN");
                // Kept in a field so the final action can unregister the same instance.
                cameraListener4 = new ICatchCameraListener() {
                    @Override
                    public void eventNotify(ICatchCamEvent event) {
                        // Only event 97 completes the stream and only event 100 fails it; events
                        // 96, 99 and 98 are just logged.
                        switch (event.getEventID()) {
                            case 96:
                                LogUtil.tagLog(logTag, "ICH_EVENT_FW_UPDATE_CHECK");
                                break;
                            case 99:
                                LogUtil.tagLog(logTag, "ICH_EVENT_FW_UPDATE_CHKSUMERR");
                                break;
                            case 97:
                                LogUtil.tagLog(logTag, "ICH_EVENT_FW_UPDATE_COMPLETED");
                                emitter.onNext(true);
                                emitter.onComplete();
                                break;
                            case 100:
                                LogUtil.tagLog(logTag, "ICH_EVENT_FW_UPDATE_NG");
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Throwable("ICH_EVENT_FW_UPDATE_NG"));
                                }
                                break;
                            case 98:
                                LogUtil.tagLog(logTag, "ICH_EVENT_FW_UPDATE_POWEROFF");
                                break;
                        }
                    }
                };
                // Listeners are added before updateFw starts so that events raised during the
                // transfer reach the emitter.
                for (int eventId : fwUpdateEventIds) {
                    controlClient.addEventListener(eventId, cameraListener4);
                }
                try {
                    LogUtil.tagLog(logTag, "开始升级" + updateFile.getAbsoluteFile());
                    // A true result emits nothing, and the stream then waits for event 97 or 100.
                    // A false result or a thrown exception is sent as an error unless the
                    // subscriber has already disposed.
                    boolean isOk = cameraAssist.updateFw(getCameraSession(), updateFile.getAbsolutePath());
                    LogUtil.tagLog(logTag, "传输完成" + isOk);
                    if (!isOk) {
                        // 上传文件失败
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
                // Runs once after completion, error or disposal, and removes the listener from
                // each event id it was added to.
                for (int eventId : fwUpdateEventIds) {
                    controlClient.delEventListener(eventId, cameraListener4);
                }
            }
        });
    }

    @Override
    public String getSettingName(int settingId) {
        if (20507 == settingId) {
            // 20507 is the id listed for TIME_LAPSE_PHOTO in getVideoSettingIds, and here it gets
            // its own interval label.
            return context.getString(R.string.photo_timelapse_interval_new);
        } else {
            return super.getSettingName(settingId);
        }
    }

    @Override
    public String getStringDisplayValue(int settingId, String value) {
        if (55261 == settingId) {
            return context.getString(R.string.set_do_reset_default);
        } else {
            return super.getStringDisplayValue(settingId, value);
        }
    }

    @Override
    public List getExposureSettingIds(WorkMode workMode) {
        ArrayList<Integer> settingIds = new ArrayList<>();
        // The exposure list is the same for every mode and holds at most 20485.
        addIfSupported(settingIds, 20485);
        return settingIds;
    }

    @Override
    public Observable getBatteryLevel() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> observableEmitter) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException {
                // Emits whether newer firmware exists. It emits false when no firmware record is
                // stored for deviceModel; otherwise it emits the result of comparing the camera's
                // 20511 string with the stored version name.
                String cubeVersion = "";
                boolean hasNewVersion = false;
                FirmwareVersionBean firmware = LocalDataBase.getInstance().getFirmwareDAO().get(deviceModel);
                String currentVersion = propertyClient.getCurrentStringPropertyValue(20511);
                if (firmware != null) {
                    cubeVersion = firmware.getVersion_name();
                    hasNewVersion = isNewerVersion(currentVersion, cubeVersion);
                }

                LogUtil.log("检查更新 服务端版本: " + cubeVersion + "   相机版本" + currentVersion + " 需要更新 " + hasNewVersion);
                observableEmitter.onNext(hasNewVersion);
                observableEmitter.onComplete();
            }
        }).compose(RxUtils.composeIoScheduler());
    }

    @Override
    public boolean isConnected(Context context) {
        // Must run before getSettingName or getStringDisplayValue, which read this context. It
        // also sets the display names of the five work modes and always returns true.
        this.context = context;
        WorkMode.NORMAL_PHOTO.init(context.getString(R.string.final_photo));
        WorkMode.BURST_PHOTO.init(context.getString(R.string.final_burst_photo));
        WorkMode.DELAY_PHOTO.init(context.getString(R.string.final_photo_timer));
        WorkMode.TIME_LAPSE_PHOTO.init(context.getString(R.string.final_time_lapse_photo));
        WorkMode.NORMAL_VIDEO.init(context.getString(R.string.final_video));
        return true;
    }
}
