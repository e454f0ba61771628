/*
 * Camera protocol variant built on IcatchProtocol that customizes setting lists, capture-mode
 * switching, and the firmware check and upload. buildParamsFromStrings reorders resolution
 * options. applyWorkMode handles plain and burst photo itself and defers other modes to the
 * parent. For firmware, getBatteryLevel looks up the stored server version and passes it to
 * needsUpdate. uploadFirmware unpacks the image, registers one listener on the five ids in
 * eventIds3, starts the transfer, and reports the camera's completion or failure event. The
 * listener field is state shared between that registration and the cleanup in doFinally.
 */
package com.altavan.sportdv.net.protocol.icatch;

import com.evsalor.control.customer.ICatchCameraListener;
import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.control.customer.exception.IchDevicePropException;
import com.evsalor.control.customer.type.ICatchCamEvent;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;
import com.evsalor.reliant.customer.exception.IchSocketException;
import com.altavan.commlib.LogUtil;
import com.altavan.sportdv.bean.device.DeviceFeature;
import com.altavan.sportdv.bean.device.Params;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.db.FirmwareDAO;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.db.entity.FirmwareVersionBean;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.utils.ZipUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EkIcatchProtocol extends IcatchProtocol {

    //固件升级相关事件ID
    public int[] eventIds3 = new int[]{96, 99, 97, 100, 98};

    public EkIcatchProtocol(String deviceType) {
        super(deviceType);
    }

    /**
     * In this class it is written and read through the static accessors below. It holds the last
     * listener set by uploadFirmware, so overlapping uploads on one instance share this slot.
     */
    public ICatchCameraListener listener;

    /**
     * 属性转换
     * 爱奇驰 某些机型  属性 值的 转换
     */
    @Override
    public List buildParamsFromStrings(int id, List attrList) {
        // Insertion order matters. With input 1920x1080 60, 2704x1524 30, 3840x2160 30, the list
        // holds the 1080 entry, then gets 2.7K at min(1, 1) = 1, then 4K at 0, ending 4K, 1080,
        // 2.7K. So 2.7K lands second only when it arrives first or right after a 4K entry. The min
        // keeps the index valid while the list is still empty.
        List result = new ArrayList();
        LogUtil.logVerboseWithTag(logTag, "attrKey: " + attrList);
        for (String str : (List<String>) attrList) {
            String value = getStringDisplayValue(id, str);
            Params p = new Params(str, str, value);
            // 4K 放在最前, 2.7K 30 放在第二位
            if ("3840x2160 30".equals(str) || "3840x2160 25".equals(str)) {
                result.add(0, p);
            } else if ("2704x1524 30".equals(str)) {
                result.add(Math.min(1, result.size()), p);
            } else {
                result.add(p);
            }
        }
        return result;
    }


    /**
     * 爱奇驰设置主状态 ID
     */
    @Override
    public List getDeviceSettingIds(WorkMode workMode) {
        // Returns a new mutable list on each call, independent of workMode.
        List result = new ArrayList();
        result.add(0xD606);
        result.add(0x1002);
        result.add(0x501F);
        return result;
    }

    @Override
    public DeviceFeature getDeviceFeature() {
        return new DeviceFeature(true, true, false, false);
    }


    /**
     * 爱奇驰设置工作模式
     */
    @Override
    public boolean applyWorkMode(WorkMode mode) {
        boolean result = false;

        try {
            // Both photo branches return directly. An exception in either, even one after
            // changePreviewMode succeeded, is printed, and control falls through to the parent's
            // applyWorkMode.
            if (mode == WorkMode.NORMAL_PHOTO) {
                result = changePreviewMode(1);
                propertyClient.setBurstNumber(1);
                propertyClient.setCaptureDelay(0);
                return result;
            } else if (mode == WorkMode.BURST_PHOTO) {
                result = changePreviewMode(1);
                propertyClient.setCaptureDelay(0);
                // Burst uses the second supported burst number. A list with fewer than two entries
                // throws and takes the fallback to the parent.
                List<Integer> burstNumbers = propertyClient.getSupportedBurstNumbers();
                propertyClient.setBurstNumber(burstNumbers.get(1));
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.applyWorkMode(mode);
    }


    @Override
    public List getTimeLapseSettingIds(WorkMode workMode) {
        List result = new ArrayList();
        // The only time-lapse id for this variant, whatever the mode.
        result.add(0xD607);
        return result;
    }


    @Override
    public List getVideoSettingIds(WorkMode workMode) {
        // Video modes get 0xD605. Every photo mode gets 0x5003, plus 0x5018 for burst or 0x5012
        // for delay photo.
        List result = new ArrayList();
        if (workMode.isVideo())
            result.add(0xD605);
        else {
            result.add(0x5003);
            if (workMode == WorkMode.BURST_PHOTO)
                result.add(0x5018);

            if (workMode == WorkMode.DELAY_PHOTO) {
                result.add(0x5012);
            }

        }
        return result;
    }

    @Override
    public Observable startRecording() {
        // Emits one list of four modes and then completes.
        List<WorkMode> workModes = new ArrayList<>();
        workModes.add(WorkMode.NORMAL_PHOTO);
        workModes.add(WorkMode.BURST_PHOTO);
        workModes.add(WorkMode.DELAY_PHOTO);
        workModes.add(WorkMode.NORMAL_VIDEO);
        return Observable.just(workModes);
    }


    public boolean needsUpdate(String currentVersion, String serviceVersion) {
        // This model accepts only server versions that start with AX-. It treats any textual
        // difference as an update, with no ordering.
        if ("Brave4 V35".equals(deviceModel)) {
            if (!serviceVersion.startsWith("AX-")) {
                LogUtil.logDebug("Brave4 V35  service version is  error " + serviceVersion);
                return false;
            }
            return !currentVersion.equals(serviceVersion);
        } else {
            try {
                if (currentVersion.startsWith("FX-AX")) {

                    // Group 1 is the text between FX-AX- and the first V, parsed as an int, so
                    // FX-AX-12V3 gives 12. A service string that does not match leaves newMajor 0,
                    // so no update. A non-numeric group throws, is caught and gives false. Current
                    // versions without the FX-AX prefix also give false.
                    Pattern patternCurrent = Pattern.compile("FX-AX-(.*?)V.*?$");
                    int currentMajor = 0;
                    int newMajor = 0;
                    Matcher mCurrent = patternCurrent.matcher(currentVersion);
                    while (mCurrent.find()) {
                        currentMajor = Integer.parseInt(mCurrent.group(1));
                    }
                    Matcher mService = patternCurrent.matcher(serviceVersion);
                    while (mService.find()) {
                        newMajor = Integer.parseInt(mService.group(1));
                    }

                    return newMajor > currentMajor;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logDebugException("ek7000 v35/ax compare version err ", e);
            }
        }
        return false;
    }

    @Override
    public Observable uploadFirmware(File file, String version) {
        LogUtil.logVerboseWithTag(logTag, deviceModel + " 版本号 " + version + "  升级 zip文件 " + file.getAbsolutePath());
        return Observable.<Boolean>create(e -> {
            // The image is extracted beside the zip under a fixed name, and that same path is
            // passed to updateFw.
            File fileUpload = new File(file.getParent(), "SPHOST.BRN");
            ZipUtils.extractFirstEntry(file.getAbsolutePath(), file.getParent(), "SPHOST.BRN");
            // The listener is stored on the instance so the final action removes the same
            // object. A second subscription replaces it.
            setListener(EkIcatchProtocol.this, new ICatchCameraListener() {
                @Override
                public void eventNotify(ICatchCamEvent icatchCamEvent) {
                    int eventID = icatchCamEvent.getEventID();
                    switch (eventID) {
                        case 96:
                            LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_CHECK");
                            break;
                        case 97:
                            LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_COMPLETED");
                            // Only this event completes the stream, so a true return from updateFw
                            // alone does not finish it. The stream stays open until event 97 or
                            // 100 arrives.
                            e.onNext(true);
                            e.onComplete();
                            break;
                        case 100:
                            LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_NG");
                            if (!e.isDisposed())
                                e.onError(new Throwable("ICH_EVENT_FW_UPDATE_NG"));
                            break;
                        case 99:
                            LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_CHKSUMERR");
                            break;
                        case 98:
                            LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_POWEROFF");
                            break;
                        default:
                            break;
                    }
                }
            });

            // Listeners are registered before updateFw starts, so the events the transfer raises
            // can reach the emitter.
            for (int eventId : eventIds3) {
                controlClient.addEventListener(eventId, getListener(EkIcatchProtocol.this));
            }

            try {
                LogUtil.logVerboseWithTag(logTag, "开始升级" + fileUpload.getAbsoluteFile());
                // A false return or a thrown exception ends the stream with an error. The
                // isDisposed checks skip signalling once the subscriber has gone.
                boolean boolResult = cameraAssist.updateFw(getCameraSession(), fileUpload.getAbsolutePath());
                LogUtil.logVerboseWithTag(logTag, "传输完成" + boolResult);
                if (!boolResult) {
                    if (!e.isDisposed())
                        e.onError(new Throwable("升级失败"));
                }
            } catch (Exception e1) {
                if (!e.isDisposed())
                    e.onError(e1);
            }

        }).doFinally(new Action() {
            @Override
            public void run() throws IchInvalidSessionException, IchListenerNotExistsException {
                // Runs on completion, error or disposal. It removes whichever listener the field
                // holds at that moment from each id.
                for (int eventId : eventIds3) {
                    controlClient.delEventListener(eventId, getListener(EkIcatchProtocol.this));
                }
            }
        });
    }

    @Override
    public List getExposureSettingIds(WorkMode workMode) {
        // This variant offers no exposure settings and returns a new empty list.
        return new ArrayList();
    }


    @Override
    public Observable getBatteryLevel() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException {
                FirmwareDAO firmwareDAO = LocalDataBase.getInstance().getFirmwareDAO();
                FirmwareVersionBean bean;
                // The Brave4 V35 model uses the stored record saved under Brave4, and other models
                // look up their own name. A missing record emits false without comparing.
                if (deviceModel.equals("Brave4 V35")) {
                    bean = firmwareDAO.get("Brave4");
                } else {
                    bean = firmwareDAO.get(deviceModel);
                }


                //服务器版本
                String value = "";
                boolean needUpdate = false;
                String cameraVersion = propertyClient.getCurrentStringPropertyValue(0x501F);
                if (bean != null) {
                    value = bean.getVersion_name();
                    needUpdate = needsUpdate(cameraVersion, value);
                }
                LogUtil.logVerbose("检查更新 服务端版本: " + value + "   相机版本" + cameraVersion + " 需要更新 " + needUpdate);
                //比较服务端版本和 相机版本
                emitter.onNext(needUpdate);
                emitter.onComplete();
            }
        }).compose(RxUtils.composeIoScheduler());
    }


    /**
     * Static accessors for the listener field, through which uploadFirmware's anonymous code
     * reaches the instance slot.
     */
    public static ICatchCameraListener getListener(EkIcatchProtocol protocol) {
        return protocol.listener;
    }

    public static void setListener(EkIcatchProtocol protocol, ICatchCameraListener listener) {
        protocol.listener = listener;
    }


}
