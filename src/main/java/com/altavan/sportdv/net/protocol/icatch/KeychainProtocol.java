/*
 * Adapts the inherited camera protocol to one camera model: it chooses which setting ids each
 * screen lists, how they are named, typed, shown and applied, and how firmware versions compare.
 * Setting 55076 needs the most care. When the camera reports two or fewer values for it, option 2
 * exists only in the app, as a preference flag kept per Wi-Fi name. In that case applySetting
 * sends 0 to the camera, while getSetting, getSettingDesc and getSupportedParams read the flag
 * back and show 2. canUseSuperSteady decides when option 2 may be offered, and several Observables
 * wrap property reads for callers.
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
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.PreviewOrientation;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.db.entity.FirmwareVersionBean;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeychainProtocol extends Brave7LeProtocal {

    public KeychainProtocol( String wifiName) {
        super(wifiName);

    }

    @Override
    public boolean isSettingEnabled(int id) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        switch (id) {
            case 55076:
                return canUseSuperSteady() || super.isSettingEnabled(id);

            case 54791:
                return propertyClient.getCurrentPropertyValue(55076) != 2
                        && !propertyClient.getCurrentVideoSize().equals("1280x720 240");
            default:
                return super.isSettingEnabled(id);
        }
    }


    public final boolean isSuperSteadyEnabled() {
        // The key ends with wifiName, so each camera network name keeps its own flag, and it reads
        // false until it is first set.
        return SPUtils.getBoolean("SP_SUPER_STEADY_ENABLE" + wifiName, false);
    }

    public final void setSuperSteadyEnabled(boolean enabled) {
        SPUtils.putBoolean("SP_SUPER_STEADY_ENABLE" + wifiName, enabled);
    }

    /**
     * All four checks must hold: property 55257 equals 1, property 55273 equals 0, the date stamp
     * equals 1, and the inherited workMode is NORMAL_VIDEO or LOOP_VIDEO. Each camera read may
     * throw the declared exceptions to the caller.
     */
    public final boolean canUseSuperSteady() throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        int vacationMode = propertyClient.getCurrentPropertyValue(55257);
        LogUtil.logVerboseWithTag(logTag,"机器是否标定 " +vacationMode);
        return vacationMode == 1 &&
                propertyClient.getCurrentPropertyValue(55273) == 0 &&
                propertyClient.getCurrentDateStamp() == 1 && (workMode == WorkMode.NORMAL_VIDEO || workMode == WorkMode.LOOP_VIDEO);
    }

    @Override
    public List getVideoSettingIds(WorkMode workMode) {
        List<Integer> settingIds = new ArrayList<>();
        // 按工作模式的序号选择设置项
        switch (workMode.ordinal()) {
            case 0:
                settingIds.add(20483);
                settingIds.add(55273);
                return settingIds;
            case 1:
                settingIds.add(20483);
                settingIds.add(20504);
                settingIds.add(55273);
                return settingIds;
            case 4:
                settingIds.add(20483);
                settingIds.add(20507);
                settingIds.add(20506);
                settingIds.add(55273);
                return settingIds;
            case 6:
                settingIds.add(54789);
                settingIds.add(55273);
                return settingIds;
            case 7:
                settingIds.add(54789);
                settingIds.add(20507);
                settingIds.add(20506);
                settingIds.add(55273);
                return settingIds;
            case 8:
                settingIds.add(54789);
                settingIds.add(55077);
                settingIds.add(55273);
                return settingIds;
            case 10:
                settingIds.add(54789);
                return settingIds;
        }

        return settingIds;
    }

    @Override
    public String getSettingDesc(int id) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        if (id == 55076) {
            // With at most two camera-side values, the description appears only when the camera
            // reports 0 and the local flag is set. With more values, it appears when the camera
            // itself reports 2.
            if (propertyClient.getSupportedPropertyValues(55076).size() <= 2) {
                if (propertyClient.getCurrentPropertyValue(55076) == 0 && isSuperSteadyEnabled()) {
                    return getString(R.string.super_steady_desc);
                }
            } else if (propertyClient.getCurrentPropertyValue(55076) == 2) {
                return getString(R.string.super_steady_desc);
            }
        }
        return super.getSettingDesc(id);
    }

    @Override
    public MediaBean  toMediaBean(ICatchFile media) {
        MediaBean mediaBean = super.toMediaBean(media);
        if (mediaBean.isVideo()) {
            // Videos are matched in the local database by file name and size. A stored record
            // supplies the super steady flag, and an unknown video is saved so later listings find
            // it. Non-video files skip the database entirely.
            MediaBean first = LocalDataBase.getInstance().getMediaInfoDAO().queryMedia(mediaBean.getFileName(), mediaBean.getSize());
            if (first != null) {
                mediaBean.setSuperSteady(first.isSuperSteady());
            } else {
                LocalDataBase.getInstance().getMediaInfoDAO().saveMedia(mediaBean);
            }
        }
        return mediaBean;
    }

    @Override
    public void removeUnsupportedParams(List resolutions, WorkMode videoMode, int id) {
        // 慢动作模式下，从该设置的选项中去掉这些分辨率
        if (videoMode == WorkMode.SLOW_VIDEO && id == 54789) {
            // Only the SLOW_VIDEO mode with setting 54789 is filtered. Every other combination
            // leaves the list unchanged.
            removeParams(resolutions, "3840x2160 30", "2704x1520 60", "2704x1520 30", "1920x1080 30");
        }
    }

    @Override
    public int getSettingType(int id) {
        switch (id) {
            case 55076:
                return 201;
            case 55258:
                return 202;
            case 55259:
                return 202;
            default:
                return super.getSettingType(id);
        }
    }

    @Override
    public List getDeviceSettingIds(WorkMode workMode) {
        // Returns the same four ids whatever work mode is passed.
        return Arrays.asList(55073, 4098, 55261, 20511);
    }

    @Override
    public boolean applySetting(WorkMode mode, int id, String value) throws IchCameraModeException, IchDevicePropException, IchStorageFormatException, IchDeviceException, IchInvalidSessionException, IchSocketException {
        switch (id) {
            case 55076:
                // A value of "1" always goes straight to the camera. When the camera supports two
                // or fewer values, "2" or "0" only sets or clears the local flag, and the camera
                // receives "0". For example, choosing "2" stores true and sends "0".
                if (!value.equals("1")) {
                    if (propertyClient.getSupportedPropertyValues(55076).size() <= 2) {
                        setSuperSteadyEnabled(value.equals("2"));
                        value = "0";
                    }
                }
                break;
            case 55273:
                // Setting 55273 to "1" clears the flag, matching canUseSuperSteady, which requires
                // 55273 to be 0.
                if ("1".equals(value)){
                    setSuperSteadyEnabled(false);
                }
                break;
            default:
                break;
        }
        return super.applySetting(mode, id, value);
    }

    @Override
    public Setting getSetting(int key) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        switch (key) {
            case 55076:
                int value = propertyClient.getCurrentPropertyValue(55076);
                // Reverses the mapping in applySetting. A camera value of 0 with two or fewer
                // supported values is reported as 2 when the flag is set. A camera value of 1 is
                // passed through unchanged.
                if (propertyClient.getSupportedPropertyValues(55076).size() <= 2 && value == 0) {
                    value = isSuperSteadyEnabled() ? 2 : 0;
                }
                return buildSetting(key, value);
            default:
                return super.getSetting(key);
        }

    }

    @Override
    public List getSupportedParams(String settingIdStr) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        int settingId = Integer.parseInt(settingIdStr);
        switch (settingId) {
            case 55076:
                // Builds the option list in the order 0, then 2 if super steady is possible, then
                // 1 if the superclass enables the setting. For example, with both conditions true
                // the list is [0, 2, 1].
                boolean isSteady = super.isSettingEnabled(settingId);
                boolean canSuperSteady = canUseSuperSteady();
                List<Integer> steadyParams = new ArrayList<>();
                steadyParams.add(0);
                if (canSuperSteady) {
                    steadyParams.add(2);
                }
                if (isSteady) {
                    steadyParams.add(1);
                }
                return buildParams(settingId, steadyParams);
            default:
                return super.getSupportedParams(settingIdStr);
        }

    }

    @Override
    public String getSettingName(int id) {
        switch (id) {
            case 55076:
                return context.getString(R.string.device_attr_anti_shake_type);
            case 55258:
                return context.getString(R.string.device_attr_fill_light);
            case 55259:
                return context.getString(R.string.device_attr_preview_orientation_lock);
            default:
                return super.getSettingName(id);
        }
    }

    @Override
    public String getSettingDisplayValue(int id, int value) {
        switch (id) {
            case 55076:
                // Values outside 0 to 2, and every other id, fall through to the superclass.
                switch (value) {
                    case 0:
                        return context.getString(R.string.device_attr_params_off);
                    case 1:
                        return context.getString(R.string.device_attr_base_anti_shake);
                    case 2:
                        return context.getString(R.string.device_attr_super_steady);
                    default:
                        break;
                }
        }
        return super.getSettingDisplayValue(id, value);
    }

    @Override
    public boolean isNewerVersion(String cameraVersion, String serverVersion) {
        // Both strings must match "<prefix> V<number>", where the prefix is parsed as yyyyMMdd.
        // The server version counts as newer when its date is later, or when the dates are equal
        // and its number is larger. Despite their names, mobileSN holds the server's number and
        // serverSN holds the camera's.
        if (TextUtils.isEmpty(cameraVersion) || TextUtils.isEmpty(serverVersion)) return false;

        DateFormat format = new SimpleDateFormat("yyyyMMdd");

        Pattern pattern = Pattern.compile("(.*?) V(.*?)$");
        try {
            long serverDate, mobileDate;
            float serverSN, mobileSN;
            Matcher serverMatcher, mobileMatcher;

            // A string that does not match keeps date 0. So when neither string matches, the
            // method returns false; when only the camera string fails to match, any parsed server
            // date wins and the method returns true.
            mobileDate = serverDate = 0;
            serverSN = mobileSN = 0;


            mobileMatcher = pattern.matcher(cameraVersion);
            while (mobileMatcher.find()) {
                mobileDate = format.parse(mobileMatcher.group(1)).getTime();
                serverSN = Float.parseFloat(mobileMatcher.group(2));
            }

            serverMatcher = pattern.matcher(serverVersion);
            while (serverMatcher.find()) {
                serverDate = format.parse(serverMatcher.group(1)).getTime();
                mobileSN = Float.parseFloat(serverMatcher.group(2));
            }

            if (serverDate > mobileDate) {
                return true;
            } else if (serverDate == mobileDate && mobileSN > serverSN) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    @Override
    public List getExposureSettingIds(WorkMode workMode) {
        return Arrays.asList(20485);
    }
    @Override
    public List getTimeLapseSettingIds( WorkMode workMode) {
        List<Integer> settingIds = new ArrayList<>();

        // Setting 55076 is listed only for video modes, and 55079 only for NORMAL_VIDEO and
        // LOOP_VIDEO. The remaining ids are always added, in a fixed order.
        if (workMode.isVideo()) {
            settingIds.add(55076);
        }

        settingIds.add(55259);

        switch (workMode) {
            case NORMAL_VIDEO:
            case LOOP_VIDEO:
                settingIds.add(55079);
                break;
            default:
                break;
        }

        settingIds.add(55258);
        settingIds.add(54791);

        return settingIds;

    }

    @Override
    public Object toDisplayValue(int key, int value) {
        switch (key) {
            case 55258:
                // The two ids use opposite conventions: 55258 shows true for 1, while 55259 shows
                // true for 0.
                return (value == 1) ? true : false;
            case 55259:
                return (value == 0) ? true : false;
            default:
                return super.toDisplayValue(key, value);
        }
    }

    public Observable createPreviewOrientationObservable() {
        // Each subscription reads the camera again through emitPreviewOrientation.
        return Observable.create(e -> emitPreviewOrientation(e));
    }

    @Override
    public Observable getBatteryLevel() {
        // Emits whether a firmware upgrade is available, not a battery reading. It reads the
        // stored firmware record for deviceModel and compares it with camera property 20511 using
        // isNewerVersion. With no stored record it emits false. The work is composed with
        // RxUtils.composeIoScheduler.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter e) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException {
                FirmwareVersionBean versionBean = LocalDataBase.getInstance().getFirmwareDAO().get(deviceModel);
                String curVersion = propertyClient.getCurrentStringPropertyValue(20511);
                String serviceVersion = "";
                boolean needUpgrade = false;
                if (versionBean != null) {
                    serviceVersion = versionBean.getVersion_name();
                    needUpgrade = KeychainProtocol.this.isNewerVersion(curVersion, serviceVersion);
                }
                LogUtil.logVerbose("检查更新 服务端版本: " + serviceVersion + "   相机版本" + curVersion + " 需要更新 " + needUpgrade);
                e.onNext(needUpgrade);
                e.onComplete();
            }
        }).compose(RxUtils.composeIoScheduler());
    }

    @Override
    public Observable startRecording() {
        // Emits one fixed list of seven photo and video modes and never contacts the camera.
        List<WorkMode> modes = new ArrayList<>();
        modes.add(WorkMode.NORMAL_PHOTO);
        modes.add(WorkMode.BURST_PHOTO);
        modes.add(WorkMode.TIME_LAPSE_PHOTO);

        modes.add(WorkMode.NORMAL_VIDEO);
        modes.add(WorkMode.LOOP_VIDEO);
        modes.add(WorkMode.TIME_LAPSE_VIDEO);
        modes.add(WorkMode.SLOW_VIDEO);

        return Observable.just(modes);
    }


    /**
     * 设置分辨率后，判断当前分辨率值中最后一个 "_" 之后的编号是否为 9
     *
     * @param resolution 要设置的分辨率
     */
    public boolean isCodeNine( String resolution) {
        // The code starts at -1, so any failure during the write, the read-back or the parse
        // returns false. The suffix after the last "_" must parse as an integer. For example, a
        // read-back of "abc_9" yields true, while "abc_x" throws and returns false. With no "_",
        // the whole string is parsed.
        int code = -1;
        try {
            propertyClient.setStringPropertyValue(55312, resolution);
            String curVideoSize = propertyClient.getCurrentStringPropertyValue(55312);
            LogUtil.logVerboseWithTag(logTag, curVideoSize);
            code = Integer.parseInt(curVideoSize.substring(curVideoSize.lastIndexOf("_") + 1));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return code == 9;
    }

    public String applyStringPropertyValue( String resolution) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException {

        // Same write-then-read of property 55312 as isCodeNine, but it returns the raw suffix text
        // and lets camera exceptions reach the caller.
        String result = "";
        propertyClient.setStringPropertyValue(55312, resolution);
        String s = propertyClient.getCurrentStringPropertyValue(55312);
        result = s.substring(s.lastIndexOf("_") + 1);

        return result;
    }


    public final void emitPreviewOrientation(ObservableEmitter e) {
        try {
            int lock = propertyClient.getCurrentPropertyValue(55259);
            int orientation = propertyClient.getCurrentPropertyValue(55260);
            // Any positive value of property 55259 counts as locked.
            boolean isLock = lock > 0;
            LogUtil.logVerboseWithTag("event", "Orientation" + orientation + "  lock " + lock);
            // Camera codes 1, 2 and 3 become 90, 180 and 270 degrees. Every other code, 0
            // included, becomes 360.
            switch (orientation) {
                case 1:
                    orientation = 90;
                break;
                case 2:
                    orientation = 180;
                break;
                case 3:
                    orientation = 270;
                break;
                default:
                    orientation = 360;
            }
            e.onNext(new PreviewOrientation(isLock, orientation));
            e.onComplete();
        } catch (Exception exception) {
            // The error is forwarded only while the subscriber is still attached. After disposal,
            // the exception is dropped.
            if (!e.isDisposed()) {
                e.onError(exception);
            }
        }
    }
}
