/*
 * Adapts a camera property client to the settings layer for one device model, overriding the
 * parent protocol wherever this model differs. Numeric property ids are mapped to setting types,
 * names, display strings and option lists. Writes go through applySetting, which ties some
 * properties together: a "1280x720 240" size needs a date-stamp write first, slow-video sizes
 * write 55219 alongside, and 54791 is refused under the same conditions that isSettingEnabled
 * reports as disabled. The 54805 factor is derived from the current video size and matches the
 * 55219 values written with each size. Video media entries are merged with a local database
 * record, and a one-shot Observable compares camera and stored server firmware versions.
 */
package com.altavan.sportdv.net.protocol.icatch;

import android.text.TextUtils;

import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.control.customer.exception.IchDevicePropException;
import com.evsalor.control.customer.exception.IchStorageFormatException;
import com.evsalor.reliant.customer.exception.IchDeviceException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchSocketException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.evsalor.reliant.customer.type.ICatchFile;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.db.entity.FirmwareVersionBean;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.rxjava.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every override falls back to the parent class for ids it does not list, so only the ids named in
 * its switches behave differently here.
 */
public class SNX91Protocol extends Brave7LeProtocal {

    public SNX91Protocol(String deviceModel) {
        super(deviceModel);
    }

    @Override
    public Object toDisplayValue(int propertyIndex, int propertyValue) {
        // 54791 and 55258 read 1 as true, while 55259 is inverted and reads 0 as true; any other
        // raw value gives false for these three. 54805 passes the integer through unchanged.
        switch (propertyIndex) {
            case 54791:
            case 55258: {
                if (propertyValue == 1) {
                    return true;
                } else {
                    return false;
                }
            }

            case 55259: {
                if (propertyValue == 0) {
                    return true;
                } else {
                    return false;
                }
            }

            case 54805:
                return propertyValue;

            default:
                return super.toDisplayValue(propertyIndex, propertyValue);
        }
    }

    /**
     * Writes videoMode to string property 55312, then reads back what the camera kept and maps the
     * text after the last underscore: "2" gives "3", "1" gives "6", "3" gives "8", and anything
     * else "0". With no underscore, lastIndexOf returns -1 and the whole string is matched, so a
     * read-back of "x_2" gives "3" but "2" alone also gives "3".
     */
    public String mapVideoModeCode(String videoMode) throws IchCameraModeException, IchDevicePropException,
            IchInvalidSessionException, IchSocketException {
        propertyClient.setStringPropertyValue(55312, videoMode);
        String videoSize = propertyClient.getCurrentStringPropertyValue(55312);
        String videoModeValue = "0";
        int vIndex = videoSize.lastIndexOf("_");

        // 按返回值中最后一个 "_" 之后的编号换算
        switch (videoSize.substring(vIndex + 1)) {
            case "2":
                videoModeValue = String.valueOf(3);
                break;
            case "1":
                videoModeValue = String.valueOf(6);
                break;
            case "3":
                videoModeValue = String.valueOf(8);
                break;
        }
        return videoModeValue;
    }

    @Override
    public boolean isSettingEnabled(int param) throws IchCameraModeException, IchDevicePropException,
    IchInvalidSessionException, IchSocketException, IchTryAgainException {
        // 20485 and 55076 are always enabled. 54791 is checked live against the camera, so each
        // call makes device round trips and may throw.
        switch (param) {
            case 20485: {
                return true;
            }
            case 55076: {
                return true;
            }
            case 54791: {
                int antiShakeType = propertyClient.getCurrentPropertyValue(55076);
                // Either condition disables 54791, matching applySetting, which refuses the write
                // when either one holds.
                if (antiShakeType == 2 || propertyClient.getCurrentVideoSize().equals("1280x720 240")) {
                    return false;
                }
                return true;
            }
            default: {
                return super.isSettingEnabled(param);
            }
        }
    }

    @Override
    public MediaBean toMediaBean(ICatchFile file) {
        // Only video entries touch the database. A stored record found by file name and size
        // supplies the super-steady flag. Otherwise the new bean is saved, so a later call for the
        // same file finds that record.
        MediaBean bean = super.toMediaBean(file);
        if (bean.isVideo()) {
            MediaBean temp = LocalDataBase.getInstance().getMediaInfoDAO().queryMedia(bean.getFileName(), bean.getSize());
            if (temp != null) {
                bean.setSuperSteady(temp.isSuperSteady());
            } else {
                LocalDataBase.getInstance().getMediaInfoDAO().saveMedia(bean);
            }
        }
        return bean;
    }

    @Override
    public void removeUnsupportedParams(List resolutions, WorkMode mode, int captureMode) {
        // Only slow-video mode with capture mode 54789 trims the list. Every other combination
        // leaves resolutions untouched.
        if (mode == WorkMode.SLOW_VIDEO && captureMode == 54789) {
            removeParams(resolutions,
                    "1920x1080 30",
                    "1920x1080 60",
                    "2256x1248 30",
                    "2256x1248 60",
                    "3840x2160 30",
                    "2704x1520 30",
                    "1920x1080 30");
        }

    }

    @Override
    public int getSettingType(int propertyId) {
        // 55258, 54791 and 55259 share type 202 and 55076 alone gets 201. This matches
        // toDisplayValue, which returns booleans for the first three.
        switch (propertyId) {
            case 55258:
            case 54791:
            case 55259:
                return 202;
            case 55076:
                return 201;

            default:
                return super.getSettingType(propertyId);
        }
    }

    @Override
    public List getDeviceSettingIds(WorkMode mode) {
        // The mode argument is ignored, so every mode gets the same five ids. Arrays.asList
        // returns a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(55073,
                54790,
                4098,
                55261,
                20511);
    }

    @Override
    public boolean applySetting(WorkMode mode, int property, String value) throws IchCameraModeException, IchDevicePropException,
            IchStorageFormatException, IchDeviceException, IchInvalidSessionException, IchSocketException {
        // False means the camera rejected a write. 55261 never returns normally.
        switch (property) {

            case 54789: {
                // For "1280x720 240", setDateStamp(1) must succeed before any size is sent. If it
                // fails, nothing else is written and false is returned.
                if (value.equals("1280x720 240") && !propertyClient.setDateStamp(1)) { //240 fps开启时日期和时间不支持
                    return false;
                }
                // In slow-video mode 55219 is written together with the size: 8 for "1280x720
                // 240", 2 for "3840x2160 60" and 4 otherwise. These match the factors getSetting
                // derives for 54805. False is returned when setVideoSize fails.
                if (mode == WorkMode.SLOW_VIDEO) { //在慢动作模式下
                    if (value.equals("1280x720 240")) {
                        if (!propertyClient.setVideoSize(value)) {
                            return false;
                        }
                        setPropertyIfSupported(55219, 8);
                    } else if (value.equals("3840x2160 60")) {
                        if (!propertyClient.setVideoSize(value)) {
                            return false;
                        }
                        setPropertyIfSupported(55219, 2);
                    } else {
                        if (!propertyClient.setVideoSize(value)) {
                            return false;
                        }
                        setPropertyIfSupported(55219, 4);
                    }
                    return true;
                } else {
                    // Outside slow-video mode only the size is written, and 55219 keeps whatever
                    // value it had.
                    return propertyClient.setVideoSize(value);
                }
            }
            case 54791: {//240 fps开启时日期和时间不支持
                try {
                    if (propertyClient.getCurrentVideoSize().equals("1280x720 240")
                            || propertyClient.getCurrentPropertyValue(55076) == 2) {
                        return false;
                    }
                } catch (IchTryAgainException e) {
                    e.printStackTrace();
                }
                // A value that is not an integer makes parseInt throw NumberFormatException, which
                // propagates to the caller.
                return propertyClient.setDateStamp(Integer.parseInt(value));
            }
            case 55076:
                return super.applySetting(mode, property, value);
            case 55261: {
                // Both outcomes throw: code 2013 reports that 55261 was set to 1, and code -1
                // reports that the write failed.
                if (propertyClient.setPropertyValue(55261, 1)) {
                    throw new ApiException(2013, "重置成功断开设备连接");
                } else {
                    throw new ApiException(-1, "恢复出厂失败");
                }
            }
            default: {
                return super.applySetting(mode, property, value);
            }
        }
    }

    @Override
    public Setting getSetting(int param) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException,
            IchSocketException, IchTryAgainException {
        // Example: a current size of "1920x1080 120" gives a factor of 4, while any size other
        // than the two listed gives 8. getSupportedParams offers the same single value, so this
        // setting is informational.
        if (param == 54805) {
            if (propertyClient.getCurrentVideoSize().equals("3840x2160 60")) {
                return buildSetting(param, 2);
            } else if (propertyClient.getCurrentVideoSize().equals("1920x1080 120")) {
                return buildSetting(param, 4);
            } else {
                return buildSetting(param, 8);
            }
        } else if (param == 55076) {
            // 55076 is read straight from the camera, with no remapping.
            return buildSetting(param, propertyClient.getCurrentPropertyValue(55076));
        } else {
            return super.getSetting(param);
        }
    }

    @Override
    public List getSupportedParams(String settingId) throws IchCameraModeException, IchDevicePropException,
            IchInvalidSessionException, IchSocketException, IchTryAgainException {
        int key = Integer.parseInt(settingId);
        switch (key) {
            case 20485: {
                List<Integer> values = propertyClient.getSupportedWhiteBalances();
                // The returned list is shortened in place. If the camera reports no white
                // balances, remove(-1) throws IndexOutOfBoundsException.
                values.remove(values.size() - 1);//不提供最后一个白平衡选项
                return buildParams(key, values);
            }
            case 20498:
                return buildParams(key, propertyClient.getSupportedCaptureDelays());
            case 54805: {
                ArrayList<Integer> list = new ArrayList<>();
                // Same mapping as getSetting, so the only option offered equals the current
                // factor.
                if (propertyClient.getCurrentVideoSize().equals("3840x2160 60")) {
                    list.add(2);
                } else if (propertyClient.getCurrentVideoSize().equals("1920x1080 120")) {
                    list.add(4);
                } else {
                    list.add(8);
                }
                return buildParams(key, list);
            }
            case 55076: {
                // The supported values are copied into a new ArrayList before being passed to
                // buildParams.
                ArrayList<Integer> list = new ArrayList<>(propertyClient.getSupportedPropertyValues(55076));
                return buildParams(key, list);
            }
            default:
                return super.getSupportedParams(settingId);
        }
    }

    @Override
    public boolean applyWorkMode(WorkMode mode) {
        // rt ends true only when a preview-mode change succeeds or the parent reports success.
        boolean rt = false;
        switch (mode) {
            case SLOW_VIDEO: {
                try {
                    // rt reflects only changePreviewMode(2). An exception, from the mode change or
                    // a later write, is printed and leaves rt false. The size "1920x1080 120" is paired with 55219 at 4, the pair
                    // getSetting maps to a factor of 4.
                    rt = changePreviewMode(2);
                    setPropertyIfSupported(55078, 0);
                    setPropertyIfSupported(55077, 0);
                    LogUtil.logVerboseWithTag(logTag, describeState());
                    propertyClient.setStringPropertyValue(54789, "1920x1080 120");
                    setPropertyIfSupported(55219, 4);
                } catch (Exception e) {
                    e.printStackTrace();
                    rt = false;
                }
                break;
            }
            case DELAY_PHOTO: {
                try {
                    // 55264 is written before the preview mode switches. Any of the listed
                    // exceptions skips the remaining steps and leaves rt false.
                    setPropertyIfSupported(55264, 0);
                    rt = changePreviewMode(1);
                    // After the preview switch, delay mode sets a burst number of 1 and a capture
                    // delay of 3 * 1000.
                    propertyClient.setBurstNumber(1);
                    propertyClient.setCaptureDelay(3 * 1000);

                } catch (IchInvalidSessionException | IchSocketException
                        | IchCameraModeException | IchDevicePropException e) {
                    e.printStackTrace();
                    rt = false;
                }
            }
            // This break ends the DELAY_PHOTO case; without it control would fall into the default
            // branch and overwrite rt.
            break;
            default:
                rt = super.applyWorkMode(mode);
                break;
        }
        return rt;
    }

    @Override
    public List getTimeLapseSettingIds(WorkMode mode) {
        // HDR and RAW come first, and 54791 comes last. 55076 is added only when mode.isVideo()
        // holds, so a video mode yields four ids and a photo mode three.
        List ids = new ArrayList();
        ids.add(55216);
        ids.add(55217);
        if (mode.isVideo()) {
            ids.add(55076);
        }
        ids.add(54791);
        return ids;
    }

    @Override
    public List getVideoSettingIds(WorkMode mode) {
        List ids = new ArrayList();

        // 按 WorkMode 的序号区分
        switch (mode.ordinal()) {
            case 6: {
                ids.add(54789);
                ids.add(55220);
                break;
            }
            case 7: {
                ids.add(54789);
                ids.add(55220);
                ids.add(20507);
                ids.add(20506);
                break;
            }
            case 10: {
                ids.add(54789);
                ids.add(55220);
                ids.add(54805);
                break;
            }
            case 11: {
                ids.add(54789);
                ids.add(55220);
                ids.add(55078);
                break;
            }
            case 0: {
                ids.add(20483);
                ids.add(55221);
                break;
            }
            case 1: {
                ids.add(20483);
                ids.add(55221);
                ids.add(20504);
                break;
            }
            case 4: {
                ids.add(20483);
                ids.add(55221);
                ids.add(20507);
                ids.add(20506);
                break;
            }
            case 2: {
                ids.add(20483);
                ids.add(55221);
                ids.add(20498);
                break;
            }
            default:
                // Any other ordinal yields an empty list.
                return ids;
        }

        return ids;
    }

    @Override
    public Observable startRecording() {
        // No device call is made. The Observable emits one list of seven work modes and completes.
        List list = new ArrayList();
        list.add(WorkMode.NORMAL_PHOTO);
        list.add(WorkMode.BURST_PHOTO);
        list.add(WorkMode.DELAY_PHOTO);
        list.add(WorkMode.NORMAL_VIDEO);
        list.add(WorkMode.TIME_LAPSE_VIDEO);
        list.add(WorkMode.SLOW_VIDEO);
        list.add(WorkMode.FAST_VIDEO);
        return Observable.just(list);
    }

    @Override
    public String getSettingDesc(int param)
            throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {

        // Delegates unchanged to the parent class.
        return super.getSettingDesc(param);
    }

    @Override
    public String getSettingName(int param) {
        switch (param) {
            case 55076:
                return context.getString(R.string.device_attr_anti_shake_type);
            case 55216:
                // HDR and RAW names are fixed strings, while the other names come from localized
                // resources.
                return "HDR";
            case 55217:
                return "RAW";
            case 55258:
                return context.getString(R.string.device_attr_fill_light);
            case 55259:
                return context.getString(R.string.device_attr_preview_orientation_lock);
            default:
                return super.getSettingName(param);
        }
    }

    @Override
    public String getSettingDisplayValue(int param, int value) {
        // Each nested switch falls back to the parent class for values it does not list, except
        // 55216 and 55217.
        switch (param) {
            case 55076:
                switch (value) {
                    case 0:
                        return context.getString(R.string.device_attr_params_off);
                    case 1:
                        return context.getString(R.string.device_attr_base_anti_shake);
                    case 2:
                        return context.getString(R.string.device_attr_super_steady);
                }
                return super.getSettingDisplayValue(param, value);
            case 54805:
                // Example: a factor of 4 is shown as "4x".
                return value + "x";
            case 55216:
            case 55217:
                // Only 1 reads as on; every other value, including negative ones, reads as off.
                if (1 == value) {
                    return context.getString(R.string.device_attr_params_on);
                } else {
                    return context.getString(R.string.device_attr_params_off);
                }
            case 55220:
            case 55221:
                switch (value) {
                    case 0:
                        return context.getString(R.string.device_attr_params_narrow);
                    case 1:
                        return context.getString(R.string.device_attr_params_medium);
                    case 2:
                        return context.getString(R.string.device_attr_params_wide);
                    default:
                        return super.getSettingDisplayValue(param, value);
                }

            default:
                return super.getSettingDisplayValue(param, value);
        }

    }

    /**
     * 服务端版本比相机端版本新时返回 true,否则返回 false
     *
     * @param currentVersion 相机端版本
     * @param newVersion     服务端版本
     * @return
     */
    @Override
    public boolean isNewerVersion(String currentVersion, String newVersion) {
        // Example: "V1.2.3" becomes "1.2.3" and "SnapX_V1.0.5" becomes "1.0.5"; the server
        // version is older, so the result is false. A version with fewer than three dot-separated
        // parts throws inside the try and yields false.
        if (TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(newVersion)) {
            return false;
        }
        boolean result = false;
        String current = currentVersion.replace("V", "");
        String newv = newVersion.replace("SnapX_V", "");
        try {
            String[] curArray = current.split("\\.");
            String[] newArray = newv.split("\\.");
            // 逐段比较版本号
            for (int i = 0; i < 3; i++) {
                int cur = Integer.parseInt(curArray[i]);
                int nv = Integer.parseInt(newArray[i]);
                if (nv != cur) {
                    result = nv > cur;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List getExposureSettingIds(WorkMode mode) {
        // The mode argument is ignored, and the fixed-size list is the same for every mode.
        return Arrays.asList(20485,
                55075);
    }

    @Override
    public Observable getBatteryLevel() {
        // Despite the method name, the emitted Boolean says whether a firmware update is
        // available.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws IchCameraModeException, IchDevicePropException,
                    IchInvalidSessionException, IchSocketException {
                boolean isNeedUpdate = false;
                String serverVersion = "";
                // The stored server record is keyed by deviceModel. When none exists,
                // serverVersion stays empty and false is emitted without comparing versions.
                final FirmwareVersionBean versionBean = LocalDataBase.getInstance().getFirmwareDAO().get(deviceModel);
                // Property 20511 holds the camera's firmware version string, and it is one of the
                // ids getDeviceSettingIds exposes.
                String currentVersion = propertyClient.getCurrentStringPropertyValue(20511);
                if (versionBean != null) {
                    serverVersion = versionBean.getVersion_name();
                    isNeedUpdate = isNewerVersion(currentVersion, serverVersion);
                }
                LogUtil.logVerbose("检查更新 服务端版本: " + serverVersion + "   相机版本" + currentVersion + " 需要更新 " + isNeedUpdate);
                // Exactly one value is emitted before completion. An exception thrown by the
                // device read is delivered to onError instead.
                e.onNext(isNeedUpdate);
                e.onComplete();
            }
        }).compose(RxUtils.composeIoScheduler());
    }

}
