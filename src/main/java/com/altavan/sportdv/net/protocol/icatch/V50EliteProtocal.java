/*
 * Adapts the shared icatch protocol to one camera model by overriding selected settings, value
 * labels and work-mode setup, and passing every other setting id to the parent class. Setting ids
 * decide the behavior. The lists of ids give the settings menus, the display methods turn raw
 * device values into labels, and createWorkModeConfig reads live device properties to build a
 * configuration for each work mode. The captureDelay field is shared state: applySetting writes
 * it, and both getSetting and the delayed-photo setup prefer it over the value read from the
 * device.
 */
package com.altavan.sportdv.net.protocol.icatch;

import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.control.customer.exception.IchDevicePropException;
import com.evsalor.control.customer.exception.IchStorageFormatException;
import com.evsalor.reliant.customer.exception.IchDeviceException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchSocketException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.sportdv.R;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.bean.device.Params;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.bean.device.workmode.CountDownConfig;
import com.altavan.sportdv.bean.device.workmode.IntervalConfig;
import com.altavan.sportdv.bean.device.workmode.TimerVideoConfig;
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig;
import com.altavan.sportdv.utils.WifiUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class V50EliteProtocal extends IcatchProtocol {
    /**
     * Holds the last capture delay chosen through applySetting. The value -1 means nothing has
     * been chosen yet, so readers must ask the device instead.
     */
    public int captureDelay = -1;

    public V50EliteProtocal(String tag) {
        super(tag);
    }

    /**
     * Ignores the work mode and returns the same six ids in a fixed order each time. That order is
     * the order in which they are listed.
     */
    @Override
    public List getDeviceSettingIds(WorkMode workMode) {
        List<Integer> settingList = new ArrayList<>();
        settingList.add(55073);
        settingList.add(55072);
        settingList.add(55264);//潜水模式
        settingList.add(4098);
        settingList.add(55220);
        settingList.add(20511);
        return settingList;
    }

    /**
     * Returns a single id for every work mode, where the parent class may return more.
     */
    @Override
    public List getExposureSettingIds(WorkMode workMode) {
        List<Integer> settingList = new ArrayList<>();
        settingList.add(20485);
        return settingList;
    }

    /**
     * Adds nothing to the parent's video setting list.
     */
    @Override
    public List getVideoSettingIds(WorkMode workMode) {
        return super.getVideoSettingIds(workMode);
    }

    /**
     * Video modes get 55076 and 55079 ahead of 54791. Every other mode gets only 54791.
     */
    @Override
    public List getTimeLapseSettingIds(WorkMode workMode) {
        List<Integer> settingList = new ArrayList<>();
        if (workMode.isVideo()) {
            settingList.add(55076);
            settingList.add(55079);
        }
        settingList.add(54791);
        return settingList;
    }

    /**
     * Handles two ids here and passes all others to the parent. A value that is not an integer
     * makes Integer.parseInt throw before any device call is made.
     */
    @Override
    public boolean applySetting(WorkMode workMode, int id, String value) throws IchCameraModeException, IchDevicePropException, IchStorageFormatException, IchDeviceException, IchInvalidSessionException, IchSocketException {
        switch (id) {
            case 20498: // capture delay
                // The value is cached before the device call, so the cache keeps it even when the
                // call returns false.
                captureDelay = Integer.parseInt(value);
                return propertyClient.setCaptureDelay(captureDelay);
            case 55220: // restore factory settings
                // Writing 1 starts the reset. A successful reset is reported as an ApiException
                // with code 2013, so callers never see a true return for this id. A failed reset
                // returns false.
                boolean result = propertyClient.setPropertyValue(55220, 1);
                if (result) {
                    throw new ApiException(2013, "重置成功断开设备连接");
                }
                return result;
            default:
                return super.applySetting(workMode, id, value);
        }
    }

    @Override
    public Observable startRecording() {
        List<WorkMode> activeWorkModes = new ArrayList<>();
        activeWorkModes.add(WorkMode.NORMAL_PHOTO);
        activeWorkModes.add(WorkMode.BURST_PHOTO);
        activeWorkModes.add(WorkMode.DELAY_PHOTO);
        activeWorkModes.add(WorkMode.TIME_LAPSE_PHOTO);
        activeWorkModes.add(WorkMode.NORMAL_VIDEO);
        activeWorkModes.add(WorkMode.LOOP_VIDEO);
        activeWorkModes.add(WorkMode.TIME_LAPSE_VIDEO);
        return Observable.just(activeWorkModes);
    }

    /**
     * Reads the current device properties and turns them into the config type each mode needs.
     * Modes without a case get an empty WorkModeConfig. Device errors propagate to the caller as
     * the declared checked exceptions.
     */
    private WorkModeConfig createWorkModeConfig(WorkMode mode) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException {
        WorkModeConfig config;
        switch (mode) {
            case BURST_PHOTO:
                int burstProperty = propertyClient.getCurrentBurstNumber();
                int burstNumberValue = (int) toDisplayValue(20504, burstProperty);
                // The burst count is one more than the display value. For example, a display value
                // of 3 gives a count of 4.
                config = new CountDownConfig(false, burstNumberValue + 1);
                break;
            case DELAY_PHOTO:
                int delay = captureDelay;
                // With no cached choice, delay equals the device's current value, so the check
                // below finds no difference and nothing is written back.
                if (delay == -1) {
                    delay = propertyClient.getCurrentCaptureDelay();
                }
                int currentCaptureDelay = propertyClient.getCurrentCaptureDelay();
                // Pushes the cached delay to the device only when it differs from what the device
                // reports. This keeps the device in step with the value shown by getSetting.
                if (delay != currentCaptureDelay) {
                    propertyClient.setCaptureDelay(delay);
                }
                // Integer division drops any remainder. For example, 5000 becomes 5 and 1500
                // becomes 1.
                config = new CountDownConfig(true, delay / 1000);
                break;
            case TIME_LAPSE_PHOTO:
                int timeLapseInterval = propertyClient.getCurrentTimeLapseInterval();
                int timeLapseDurationProperty = propertyClient.getCurrentTimeLapseDuration();
                int timeLapseDuration = (int) toDisplayValue(20506, timeLapseDurationProperty);
                // The interval is passed as read from the device, while the duration goes through
                // the parent's display conversion for id 20506.
                config = new IntervalConfig(true, timeLapseDuration, timeLapseInterval);
                break;
            case TIME_LAPSE_VIDEO:
                int property = propertyClient.getCurrentTimeLapseDuration();
                int durationValue = (int) toDisplayValue(20506, property);
                // Uses the same duration conversion as time-lapse photo, with no interval.
                config = new TimerVideoConfig(durationValue);
                break;
            default:
                config = new WorkModeConfig();
                break;
        }
        return config;
    }

    @Override
    public Object toDisplayValue(int id, int value) {
        Object displayValue;
        switch (id) {
            case 55219: // LDC
                displayValue = value == 1;
                break;
            case 55264://潜水模式
                // This id is inverted: raw 0 means true. getSettingDisplayValue matches this by
                // showing 0 as on.
                displayValue = value == 0;
                break;
            default:
                displayValue = super.toDisplayValue(id, value);
                break;
        }
        return displayValue;
    }

    @Override
    public List buildParamsFromStrings(int id, List items) {
        List<Params> params = new ArrayList<>();
        LogUtil.logVerboseWithTag(logTag, "settingId: " + items);
        for (String param : (List<String>) items) {
            String displayValue = getStringDisplayValue(id, param);
            params.add(new Params(param, param, displayValue));
        }
        return params;
    }

    @Override
    public boolean isSettingEnabled(int id) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        switch (id) {
            case 55076:
                boolean result = false;
                // Needs an exact string match. For example, "1920x1080 60" enables 55076, while
                // "1920x1080 120" does not.
                List<String> enabledSettings = Arrays.asList("3840x2160 30", "2720x1520 30", "1920x1080 60", "1920x1080 30");
                String videoSize = propertyClient.getCurrentVideoSize();
                if (enabledSettings.contains(videoSize)) {
                    result = true;
                }
                return result;
            case 55264:
                // The dive-mode setting is enabled in every state, with no device query.
                return true;
            default:
                return super.isSettingEnabled(id);
        }
    }

    @Override
    public void removeUnsupportedParams(List resolutions, WorkMode workMode, int settingId) {
        if (workMode == WorkMode.LOOP_VIDEO) {
            if (settingId == 54789) {
                String ssid = WifiUtils.getSsid(SportApplication.getInstance());
                // Removes the 3840x2160 60 option unless the connected Wi-Fi SSID contains this
                // marker.
                if (!ssid.contains("ACME_V50Elite_B_")) {
                    removeParams(resolutions, "3840x2160 60");
                }
            }
        }
    }

    @Override
    public int getSettingType(int id) {
        int setting;
        switch (id) {
            case 55219:
            case 55264:
                setting = 202;
                break;
            case 55220:
                setting = 203;
                break;
            default:
                setting = super.getSettingType(id);
                break;
        }
        return setting;
    }

    @Override
    public Setting getSetting(int id) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        Setting setting;
        switch (id) {
            case 20498: // capture delay
                // A cached choice wins over the device, so the value shown matches the last one
                // applied even before the device has been read.
                int propertyValue = captureDelay;
                if (propertyValue == -1) {
                    int currentCaptureDelay = propertyClient.getCurrentCaptureDelay();
                    setting = buildSetting(id, currentCaptureDelay);
                } else {
                    setting = buildSetting(id, propertyValue);
                }
                break;
            case 55220: // restore factory settings
                // The reset entry carries an empty string, because it acts as an action rather
                // than a stored value.
                setting = buildStringSetting(55220, "");
                break;
            default:
                setting = super.getSetting(id);
                break;
        }
        return setting;
    }

    @Override
    public List getSupportedParams(String key) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        List<Integer> supportedSettings;
        int settingId = Integer.parseInt(key);
        List params;
        switch (settingId) {
            case 20485: // white balance
                supportedSettings = propertyClient.getSupportedWhiteBalances();
                // Drops the last white balance the device reports before building params. This
                // needs at least one entry, because remove(-1) throws on an empty list.
                supportedSettings.remove(supportedSettings.size() - 1);
                params = buildParams(settingId, supportedSettings);
                break;
            default:
                params = super.getSupportedParams(key);
                break;
        }
        return params;
    }

    @Override
    public String getSettingName(int id) {
        String settingName;
        switch (id) {
            case 55218:
                settingName = context.getString(R.string.set_angle);
                break;
            case 55219:
                settingName = context.getString(R.string.set_lcd);
                break;
            case 55220:
                settingName = context.getString(R.string.set_reset_default);
                break;
            case 55222:
                settingName = context.getString(R.string.set_video_format);
                break;
            case 55264://潜水模式
                settingName = context.getString(R.string.device_attr_dive_mode);
                break;
            default:
                settingName = super.getSettingName(id);
                break;
        }
        return settingName;
    }

    @Override
    public int getSettingIcon(int id) {
        int iconId;
        switch (id) {
            case 55218:
                iconId = R.drawable.selector_device_setting_fov;
                break;
            case 55222:
                iconId = R.drawable.selector_device_setting_video_encode;
                break;
            case 55219:
                iconId = R.drawable.selector_device_setting_ldc;
                break;
            default:
                iconId = super.getSettingIcon(id);
                break;
        }
        return iconId;
    }

    @Override
    public String getSettingDisplayValue(int id, int value) {
        String displayValue;

        switch (id) {
            case 55222:
                switch (value) {
                    case 0:
                        displayValue = "h.264";
                        break;
                    case 1:
                        displayValue = "h.265";
                        break;
                    default:
                        // other values share the LDC label, which is "off" here
                        displayValue = context.getString(R.string.device_attr_params_off);
                        break;
                }
                break;
            case 55218:
                switch (value) {
                    case 0:
                        displayValue = "170°";
                        break;
                    case 1:
                        displayValue = "140°";
                        break;
                    case 2:
                        displayValue = "110°";
                        break;
                    case 3:
                        displayValue = "70°";
                        break;
                    default:
                        // Unknown angle codes are shown as plain numbers. For example, 5 is shown
                        // as "5".
                        displayValue = String.valueOf(value);
                        break;
                }
                break;
            case 55219:
                // Only 1 reads as on. Every other value, not just 0, shows as off.
                if (value == 1) {
                    displayValue = context.getString(R.string.device_attr_params_on);
                } else {
                    displayValue = context.getString(R.string.device_attr_params_off);
                }
                break;
            case 55264://潜水模式
                if (value == 0) {
                    displayValue = context.getString(R.string.device_attr_params_on);
                } else {
                    displayValue = context.getString(R.string.device_attr_params_off);
                }
                break;
            default:
                displayValue = super.getSettingDisplayValue(id, value);
                break;
        }
        return displayValue;
    }

    @Override
    public Observable getWorkModeConfig(WorkMode workMode) {
        return Observable.fromCallable(() -> {
            return createWorkModeConfig(workMode);
        });
    }

    @Override
    public String getStringDisplayValue(int id, String v) {
        String value = null;
        switch (id) {
            case 55220:
                value = context.getString(R.string.set_reset_default);
                break;
            case 20483:
                // Maps photo resolution strings to size labels. Several resolutions can share one
                // label; for example, both "4000x3000" and "4608x2592" give "12M(4:3)".
                switch (v) {
                    case "4532x2448":
                        value = "12M";
                        break;
                    case "1600x1200":
                    case "1920x1080":
                    case "1980x1200":
                        value = "2M";
                        break;
                    case "2048x1536":
                        value = "3M";
                        break;
                    case "3648x2736":
                        value = "10M(4:3)";
                        break;
                    case "2592x1944":
                        value = "5M(4:3)";
                        break;
                    case "4624x3468":
                    case "4640x3480":
                    case "4608x3456":
                        value = "16M(4:3)";
                        break;
                    case "3072x1728":
                    case "2976x1672":
                        value = "5M(16:9)";
                        break;
                    case "4000x3000":
                    case "4608x2592":
                        value = "12M(4:3)";
                        break;
                    case "4216x2376":
                    case "4992x2808":
                    case "4320x3240":
                        value = "14M";
                        break;
                    case "2560x1440":
                    case "2648x1504":
                        value = "4M";
                        break;
                    case "4512x2512":
                        value = "12M(16:9)";
                        break;
                    case "4352x2448":
                        value = "10M(16:9)";
                        break;
                    case "5376x3024":
                        value = "16M";
                        break;
                    case "5120x2880":
                        value = "16M(16:9)";
                        break;
                    case "5120x3840":
                        value = "20M(4:3)";
                        break;
                    case "6144x3456":
                        value = "20M(16:9)";
                        break;
                    case "3840x2160":
                    case "3760x2120":
                        value = "8M(16:9)";
                        break;
                    case "3264x2448":
                        value = "8M(4:3)";
                        break;
                    case "4864x2736":
                        value = "13M";
                        break;
                    case "4320x2430":
                        value = "10M";
                        break;
                }
        }

        // A null here means no label was found, which covers any id other than 55220 and 20483 and
        // any unlisted resolution such as "1280x720". The parent then supplies the label.
        if (value == null) {
            value = super.getStringDisplayValue(id, v);
        }

        return value;
    }

}
