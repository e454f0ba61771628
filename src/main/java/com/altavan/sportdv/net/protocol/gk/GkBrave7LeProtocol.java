/*
 * Adapts the parent protocol's setting tables to one camera model. It supplies per-work-mode lists
 * of setting names (mode menu, recording toggles, single-level pickers and device attributes) and
 * maps each name to an icon, a localized title, a setting type and a system flag. It also converts
 * raw device value strings into booleans or trimmed strings. Names that no switch matches fall
 * through to the parent implementation. isConnected rebinds four WorkMode constants to this
 * model's mode names and parseWorkMode maps those same names back, so the two must be kept in
 * step.
 */
package com.altavan.sportdv.net.protocol.gk;

import android.content.Context;

import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.WorkMode;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class GkBrave7LeProtocol extends GkHisiProtocol {
    public GkBrave7LeProtocol(String name) {
        super(name);
    }

    @Override
    public Observable setParameter(WorkMode curWorkMode, String key) {
        return super.setParameter(curWorkMode, key);
    }

    @Override
    public int getSettingType(String name) {
        // The four on/off toggles share type 202. Date Stamp is also parsed as a boolean in
        // parseValue, but it is not in this group, so it gets the parent's type.
        switch (name) {
            case "Audio":
            case "Reduce wind noise":
            case "Gyro EIS":
            case "Diving Mode":
                return 202;
            default:
                return super.getSettingType(name);
        }
    }

    @Override
    public List getDeviceAttrNames(WorkMode workMode) {
        // The workMode argument is ignored, so every mode gets the same five names. A new list is
        // built on each call, so a caller can change it without affecting later calls.
        List<String> list = new ArrayList<>();
        list.add("Auto Power Off");
        list.add("Auto Dormant");
        list.add("ATTR_FORMAT_SDCARD");
        list.add("ATTR_RESET_DEVICE");
        list.add("ATTR_DEVICE_INFO");
        return list;
    }

    @Override
    public Observable getSettingObservable(WorkMode workMode, String key) {
        return super.getSettingObservable(workMode, key);
    }


    @Override
    public List getRecordSettingNames(WorkMode workMode) {
        // Photo modes offer only Date Stamp. Audio appears only for normal, loop and card video.
        // Slow, time-lapse and fast video keep EIS, wind noise, diving and date stamp but drop
        // Audio. Any mode not listed returns an empty list.
        List<String> settingNames = new ArrayList<>();
        switch (workMode) {
            case NORMAL_PHOTO:
            case DELAY_PHOTO:
            case BURST_PHOTO:
            case TIME_LAPSE_PHOTO:
                settingNames.add("Date Stamp");
                break;
            case NORMAL_VIDEO:
            case LOOP_VIDEO:
            case CARD_VIDEO:
                settingNames.add("Audio");
                settingNames.add("Gyro EIS");
                settingNames.add("Reduce wind noise");
                settingNames.add("Diving Mode");
                settingNames.add("Date Stamp");
                break;
            case SLOW_VIDEO:
            case TIME_LAPSE_VIDEO:
            case FAST_VIDEO:
                settingNames.add("Gyro EIS");
                settingNames.add("Reduce wind noise");
                settingNames.add("Diving Mode");
                settingNames.add("Date Stamp");
                break;
        }
        return settingNames;
    }

    //模式菜单
    @Override
    public List getModeSettingNames(WorkMode workMode) {
        // Every listed mode starts with Resolution and ends with FOV and LDC; only the middle
        // entries differ. Loop and card video give identical lists, as do normal and slow video. A
        // mode not listed returns an empty list.
        List<String> list = new ArrayList<>();
        switch (workMode) {
            case NORMAL_PHOTO:
                list.add("Resolution");
                list.add("FOV");
                list.add("LDC");
                break;
            case BURST_PHOTO:
                list.add("Resolution");
                list.add("Number");
                list.add("FOV");
                list.add("LDC");
                break;
            case DELAY_PHOTO:
                list.add("Resolution");
                list.add("Self-Timer");
                list.add("FOV");
                list.add("LDC");
                break;

            case TIME_LAPSE_PHOTO:
                list.add("Resolution");
                list.add("Time Lapse");
                list.add("Lapse Time");
                list.add("FOV");
                list.add("LDC");
                break;
            case NORMAL_VIDEO:
                list.add("Resolution");
                list.add("Compression");
                list.add("FOV");
                list.add("LDC");
                break;
            case SLOW_VIDEO:
                list.add("Resolution");
                list.add("Compression");
                list.add("FOV");
                list.add("LDC");
                break;
            case TIME_LAPSE_VIDEO:
                list.add("Resolution");
                list.add("Compression");
                list.add("Time Lapse");
                list.add("Lapse Time");
                list.add("FOV");
                list.add("LDC");
                break;
            case CARD_VIDEO:
                list.add("Resolution");
                list.add("Loop Time");
                list.add("Compression");
                list.add("FOV");
                list.add("LDC");
                break;
            case LOOP_VIDEO:
                list.add("Resolution");
                list.add("Loop Time");
                list.add("Compression");
                list.add("FOV");
                list.add("LDC");
                break;
            case FAST_VIDEO:
                list.add("Resolution");
                list.add("Compression");
                list.add("Fast Times");
                list.add("FOV");
                list.add("LDC");
                break;
        }
        return list;
    }

    @Override
    public int getIconRes(String name) {
        // Covers the mode-menu and single-level names. Unmatched names such as Resolution, Shutter
        // or the toggles take the parent's icon.
        switch (name) {
            case "ISO":
                return R.drawable.selector_device_setting_iso;
            case "EV":
                return R.drawable.selector_device_setting_exposure_compensation;
            case "Meter Mode":
                return R.drawable.selector_device_setting_metering_mode;
            case "Filter":
                return R.drawable.selector_device_setting_special_effects;
            case "AWB":
                return R.drawable.selector_device_setting_white_balance;
            case "Compression":
                return R.drawable.selector_device_setting_quality;
            case "Fast Times":
                return R.drawable.selector_device_setting_fast_motion;
            case "Time Lapse":
                return R.drawable.selector_device_setting_timelapse_interval;
            case "Lapse Time":
                return R.drawable.selector_device_setting_timelapse_duration;
            case "Loop Time":
                return R.drawable.selector_device_setting_loop_record_time;
            case "Self-Timer":
                return R.drawable.selector_device_setting_delay_time;
            case "FOV":
                return R.drawable.selector_device_setting_fov;
            case "Number":
                return R.drawable.selector_device_setting_burst_number;
            case "LDC":
                return R.drawable.selector_device_setting_ldc;
        }
        return super.getIconRes(name);
    }

    @Override
    public String getSettingTitle(String name) {
        // Titles are localized through getResString. Names not matched here, such as Resolution,
        // ISO, Shutter, Date Stamp or Auto Power Off, take the parent's title.
        switch (name) {
            case "Gyro EIS":
                return getResString(R.string.deviceattr_image_stabilization);
            case "Audio":
                return getResString(R.string.device_attr_video_recording_switch);
            case "Auto Dormant":
                return getResString(R.string.set_auto_screen);
            case "EV":
                return getResString(R.string.device_attr_exposure_compensation);
            case "Meter Mode":
                return getResString(R.string.device_attr_metering_mode);
            case "Compression":
                return getResString(R.string.device_attr_quality);
            case "AWB":
                return getResString(R.string.set_white_blance);
            case "Fast Times":
                return getResString(R.string.mode_video_fast);
            case "Time Lapse":
                return getResString(R.string.device_attr_time_lapse_interval);
            case "Lapse Time":
                return getResString(R.string.device_attr_time_lapse_duration);
            case "Loop Time":
                return getResString(R.string.set_loop_rec_time);
            case "Self-Timer":
                return getResString(R.string.preview_delay_time);
            case "FOV":
                return getResString(R.string.set_angle);
            case "LDC":
                return getResString(R.string.set_lcd);
            case "Reduce wind noise":
                return getResString(R.string.device_attr_wind_noise_reduction);
            case "Number":
                return getResString(R.string.preview_burst_num);
            case "Diving Mode":
                return getResString(R.string.device_attr_dive_mode);
            case "Filter":
                return getResString(R.string.device_attr_special_effects);
            default:
                return super.getSettingTitle(name);
        }
    }

    @Override
    public Observable startRecording() {
        // No device call is made in this method. It emits one item, the ten modes in this order;
        // VIDEO_PHOTO is not among them.
        List<WorkMode> list = new ArrayList<>();
        list.add(WorkMode.NORMAL_PHOTO);
        list.add(WorkMode.BURST_PHOTO);
        list.add(WorkMode.DELAY_PHOTO);
        list.add(WorkMode.TIME_LAPSE_PHOTO);
        list.add(WorkMode.NORMAL_VIDEO);
        list.add(WorkMode.TIME_LAPSE_VIDEO);
        list.add(WorkMode.SLOW_VIDEO);
        list.add(WorkMode.CARD_VIDEO);
        list.add(WorkMode.LOOP_VIDEO);
        list.add(WorkMode.FAST_VIDEO);
        return Observable.just(list);
    }

    @Override
    public Object parseValue(String name, String value) {
        // A toggle is true only when the value equals "On" exactly. So "on", "Off" or null all
        // give false.
        switch (name) {
            case "Gyro EIS":
            case "Audio":
            case "Reduce wind noise":
            case "Diving Mode":
            case "Date Stamp":
                return "On".equals(value);
            case "Self-Timer":
            // Every "Sec" is removed, so "10Sec" becomes the String "10". For these two names the
            // value must not be null, since replace is called on it.
            case "Time Lapse":
                return value.replace("Sec", "");
        }
        return super.parseValue(name, value);
    }

    //单层级
    @Override
    public List getSingleSettingNames(WorkMode workMode) {
        // Only photo modes get ISO, and Shutter only in normal and time-lapse photo. Slow video is
        // limited to EV and Meter Mode. Any other mode gets an empty list.
        List<String> list = new ArrayList<>();
        switch (workMode) {
            case NORMAL_VIDEO:
            case TIME_LAPSE_VIDEO:
            case CARD_VIDEO:
            case LOOP_VIDEO:
            case FAST_VIDEO:
                list.add("EV");
                list.add("Meter Mode");
                list.add("Filter");
                list.add("AWB");
                break;
            case SLOW_VIDEO:
                list.add("EV");
                list.add("Meter Mode");
                break;
            case NORMAL_PHOTO:
            case TIME_LAPSE_PHOTO:
                list.add("ISO");
                list.add("EV");
                list.add("Meter Mode");
                list.add("Filter");
                list.add("AWB");
                list.add("Shutter");
                break;
            case DELAY_PHOTO:
            case BURST_PHOTO:
                list.add("ISO");
                list.add("EV");
                list.add("Meter Mode");
                list.add("Filter");
                list.add("AWB");
                break;
        }
        return list;
    }

    @Override
    public WorkMode parseWorkMode(String mName) {
        // These four strings are the device keys that isConnected passes to init, so "Car Looping"
        // resolves to CARD_VIDEO. Changing a key in one place requires the same change in the
        // other.
        switch (mName) {
            case "Fast Motion":
                return WorkMode.FAST_VIDEO;
            case "Car Looping":
                return WorkMode.CARD_VIDEO;
            case "AKASO LoopRec":
                return WorkMode.LOOP_VIDEO;
            case "Slow Motion":
                return WorkMode.SLOW_VIDEO;
        }
        return super.parseWorkMode(mName);
    }

    @Override
    public boolean isSystemSetting(WorkMode mode, String name) {
        // These names count as system settings in every work mode, since mode is only used by the
        // parent fallback.
        switch (name) {
            case "Auto Power Off":
            case "Auto Dormant":
            case "FOV":
            case "Diving Mode":
            case "Date Stamp":
                return true;
            default:
                return super.isSystemSetting(mode, name);
        }
    }

    @Override
    public boolean isConnected(Context context) {
        // The parent's result is ignored, and this method always returns true.
        super.isConnected(context);
        // WorkMode constants are shared by every protocol, so these init calls change them
        // application-wide. They run after the parent call, so if the parent also sets these four
        // modes, these values are the ones left in place.
        WorkMode.LOOP_VIDEO.init(context.getString(R.string.mode_video_loop), "AKASO LoopRec");
        WorkMode.SLOW_VIDEO.init(context.getString(R.string.mode_video_slow), "Slow Motion");
        WorkMode.CARD_VIDEO.init(context.getString(R.string.attr_driving_mode), "Car Looping");
        WorkMode.FAST_VIDEO.init(context.getString(R.string.mode_video_fast), "Fast Motion");
        return true;
    }
}
