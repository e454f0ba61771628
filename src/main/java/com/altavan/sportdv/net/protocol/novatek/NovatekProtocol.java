/*
 * Drives a Novatek-based camera through its HTTP command API and turns the XML replies into the
 * app's Setting, WorkMode, MediaBean and DeviceEvent objects as RxJava Observables. Two caches tie
 * the methods together. setParameter rebuilds paramsByCmd from the device menu, parseStatus
 * rebuilds statusByCmd from a full settings reply, and buildSetting then matches a cached status
 * against the menu options. In each settings group only the first command triggers those device
 * requests; the other members read the caches, so they show a value only after an earlier request
 * has filled them. isConnected must run before anything that reads localized strings, because it
 * alone sets context and assigns the WorkMode keys that workModeFromKey and setMode rely on.
 */
package com.altavan.sportdv.net.protocol.novatek;

import com.altavan.sportdv.net.protocol.DeviceHost;
import android.content.Context;
import android.os.Build;

import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.commlib.utils.LanguageUtils;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.comparator.MediaBeanDateComparator;
import com.altavan.sportdv.bean.device.Params;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.bean.device.workmode.CountDownConfig;
import com.altavan.sportdv.bean.device.workmode.IntervalConfig;
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig;
import com.altavan.sportdv.bean.novatek.MenuModel;
import com.altavan.sportdv.bean.novatek.NovatekFileModel;
import com.altavan.sportdv.db.FirmwareDAO;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.db.entity.FirmwareVersionBean;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.event.DeviceEvent;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.net.api.NovatekApi;
import com.altavan.sportdv.net.protocol.IDeviceProtocol;
import com.altavan.sportdv.rxjava.RxSocket;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.utils.RegularUtils;
import com.altavan.sportdv.utils.TimeUtils;
import com.altavan.sportdv.utils.ZipUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 诺瓦泰克相机协议
 * 返回失败时统一使用错误码 -1
 */
public class NovatekProtocol implements IDeviceProtocol {

    /**
     * Log tag built from the fully qualified class name.
     */
    private static final String TAG = NovatekProtocol.class.getName();

    /**
     * Client taken from the HttpMethods singleton; most device requests in this class go through
     * it.
     */
    protected final NovatekApi api;

    /**
     * Menu options per command number, rebuilt as a whole by setParameter on each getMenu reply.
     * Each Params holds the option index as a string so buildSetting can match it against a status
     * value, and a command missing here makes buildSetting mark its Setting disabled.
     */
    protected Map<Integer, List<Params>> paramsByCmd = new HashMap<Integer, List<Params>>();

    /**
     * Last known option index per command string. parseStatus clears and refills it from a full
     * settings reply, and cacheValue overwrites one entry after a successful updateParam;
     * loadSetting reads it for every group member except the first.
     */
    private HashMap<String, String> statusByCmd = new HashMap<String, String>();

    /**
     * Set only by isConnected; formatValue, getSettingName, getSetting and getBatterySetting call
     * getString on it, so it must be non-null before they run.
     */
    protected Context context;

    /**
     * Filled by getSettings; until then getSetting for 3012 cannot return it and falls through to
     * the cached status path.
     */
    protected Setting versionSetting;

    /**
     * Within this class it is read only by getBatteryLevel, as the argument of getParamValue for
     * the firmware record lookup.
     */
    private String baseUrl;

    /**
     * Last mode known to this instance: set by parseWorkMode, refreshWorkMode and a successful
     * getParamList, and sent again when the camera reports status 8.
     */
    private WorkMode workMode;

    public NovatekProtocol(String baseUrl) {
        // The address is not passed to the api here; it is only stored.
        this.api = HttpMethods.getInstance().getNovatekApi();
        this.baseUrl = baseUrl;
    }

    /**
     * 格式化存储卡
     *
     * @return
     */
    public Observable checkRecordEnabled() {

        // updateParam routes command 3010 here, and the request sent is api.startRecording. Status
        // -52 becomes ApiException 2011 before checkResponse runs, any other nonzero status
        // becomes checkResponse's -1 error, and a missing or non-numeric status throws from
        // Integer.parseInt.
        return api.startRecording()
                .map((result) -> {

                    String value = RegularUtils.matchFirstGroup(result, "<Status>(.*?)</Status>");

                    if (Integer.parseInt(value) == -52) {

                        throw new ApiException(2011, "SDCARD_NOT_EXIST");
                    }
                    return checkResponse(result);
                });
    }

    /**
     * 重置设备
     *
     * @return
     */
    public Observable resetDevice() {

        // updateParam routes command 3011 here, and the request sent is api.takePhoto. A zero
        // status reaches the subscriber as ApiException 2013 rather than as a value, while any
        // other status fails inside checkResponse with code -1, so the stream ends in an error in
        // both cases.
        return api.takePhoto()
                .map((resp) -> {

                    if (checkResponse(resp)) {
                        throw new ApiException(2013, "\u91cd\u7f6e\u6210\u529f\u65ad\u5f00\u8bbe\u5907\u8fde\u63a5");
                    }
                    return false;
                });
    }

    /**
     * Returned for group type 304 in setWorkModeValue; the workMode argument is not read, so every
     * mode gets the same four commands.
     */
    public List getResetCmds(WorkMode workMode) {
        List<String> list = new ArrayList<>();
        // 3061 is first, so it is the only reset-group command that queries the device.
        // getSetting answers 3010 and 3011 locally.
        list.add(String.valueOf(3061));
        list.add(String.valueOf(3010));
        list.add(String.valueOf(3011));
        list.add(String.valueOf(3012));
        return list;
    }

    /**
     * 各模式下的设置项，列表中的第一项会向设备请求最新的值，其余项读取缓存 <br/>
     *
     * @param workMode
     * @return
     */
    public List getModeCmds(WorkMode workMode) {
        // Commands are kept as strings because getSetting compares them with contains against the
        // cmd string it receives. Modes without a case here, such as DELAY_PHOTO and
        // MOTION_LAPSE_VIDEO, get an empty list. Example: for BURST_PHOTO, 1002 is fetched from
        // the device and 9015 is read from the caches that fetch filled.
        List<String> list = new ArrayList<>();
        switch (workMode) {
            case NORMAL_PHOTO:
                // 照片-普通拍摄
                list.add(String.valueOf(1002));

                break;
            case BURST_PHOTO:
                // 照片-多张连拍
                list.add(String.valueOf(1002));
                list.add(String.valueOf(9015));

                break;
            case TIME_LAPSE_PHOTO:
                // 照片-间隔拍照
                list.add(String.valueOf(1002));
                list.add(String.valueOf(1012));

                break;
            case NORMAL_VIDEO:
                // 视频-普通录像
                list.add(String.valueOf(2002));

                break;
            case SLOW_VIDEO:
                // 视频-慢动作录像
                list.add(String.valueOf(2002));
                list.add(String.valueOf(9134));

                break;
            case TIME_LAPSE_VIDEO:
                // 视频-间隔录像
                list.add(String.valueOf(2002));
                list.add(String.valueOf(3040));

                break;
        }
        return list;
    }

    /**
     * 此协议没有其他设置项
     *
     * @return
     */
    public List getOtherCmds(WorkMode workMode) {
        // With an empty list getSetting never matches this group, and setWorkModeValue for type
        // 303 emits an empty list.
        List<String> list = new ArrayList<>();
        return list;
    }

    /**
     * 此协议没有额外设置项
     *
     * @return
     */
    public List getExtraCmds(WorkMode workMode) {
        // Returned for type 302 in setWorkModeValue, which then emits an empty list.
        List<String> list = new ArrayList<>();
        return list;
    }

    public Observable<String> checkUpdateDone(String result) {

        // The upload reply is not read; the emitted value is whatever api.getParamInfo returns,
        // and uploadFirmware(File, String) then checks that reply's Status for 0.
        return api.getParamInfo();
    }

    /**
     * 上传固件并触发设备升级
     *
     * @return
     */
    public Observable<String> uploadFirmware(File file) {

        // The request body is built when the method is called, before any subscription, and goes
        // out under the multipart field name fw with the file's own name.
        RequestBody requestBody = RequestBody.create(MediaType.parse("*/*"), file);

        MultipartBody.Part part = MultipartBody.Part.createFormData(
                "fw",
                file.getName(),
                requestBody
        );

        // Order: read the card state, require Value 1 in checkSdCardReady, which then issues
        // api.getStatus, upload the part, and finally query getParamInfo. A card error stops the
        // chain before any upload.
        return api.getRecordStatus()
                .flatMap((sdStatus) -> checkSdCardReady(sdStatus))
                .flatMap((s) -> uploadFirmwarePart(part, s))
                .flatMap((s) -> checkUpdateDone(s));
    }

    /**
     * Sends the prepared part with api.uploadFile and emits its raw reply.
     */
    public ObservableSource<String> uploadFirmwarePart(MultipartBody.Part part, String s) {
        return api.uploadFile(part);
    }

    public Object formatParamValue(String cmd, String name) {

        // Turns a menu option id into the value stored in Params. cmd is parsed before the null
        // check, so a non-numeric cmd throws even when name is null, and a null name yields an
        // empty string. The nine toggle commands become Booleans that are true only for exactly
        // ON; the same nine get type 202 from getSettingType.
        int icmd = Integer.parseInt(cmd);
        if (name == null) {
            return "";
        }

        switch (icmd) {
            case 1012:
                // SEC is removed first, then any remaining S, so 5SEC and 5S both become 5.
                return name.replace("SEC", "").replace("S", "");

            case 9010:
                return name.replace("S", "");
            case 2022:
            case 2067:
            case 2008:
            case 2007:
            case 9056:
            case 9055:
            case 9057:
                return "ON".equals(name);

            case 9015:
                // Lower-cases before stripping, so 3PIC and 3pcs both become 3.
                return name.toLowerCase().replace("pic", "").replace("pcs", "");

            case 9034:
                return "ON".equals(name);

            case 2062:
                return "ON".equals(name);

        }
        return name;
    }

    public String formatValue(String cmd, String item) {

        // Builds the display text for an option id. OFF, AUTO and INF are translated before the
        // per-command table, so they read the same for every command.
        int icmd = Integer.parseInt(cmd);
        if (item == null) {
            return "";
        }

        if (item.equals("OFF")) {
            return context.getString(R.string.close);

        } else if (item.equals("AUTO")) {
            return context.getString(R.string.device_attr_params_auto);

        } else if (item.equals("INF")) {
            return context.getString(R.string.unlimited);
        }

        switch (icmd) {
            // Resolution ids map to short labels, e.g. 1920x1080P60 becomes 1080P60; an id not in
            // the table breaks out and is shown unchanged.
            case 2002:
                switch (item) {
                    case "3840x2160P30":
                        return "4K30";
                    case "2688x1520P30":
                        return "2.7K30";
                    case "2560x1440P60":
                        return "1440P60";
                    case "2560x1440P30":
                        return "1440P30";
                    case "1920x1080P60":
                        return "1080P60";
                    case "1920x1080P30":
                        return "1080P30";
                    case "1920x1080P120":
                        return "1080P120";
                    case "1280x720P60":
                        return "720P60";
                    case "1280x720P30":
                        return "720P30";
                    case "1280x720P120":
                        return "720P120";

                }
                break;
            case 9015:
                // Ids without pic or pcs in any letter case are returned as they are; the rest
                // lose the lowercase pic or pcs and get the localized burst unit appended, e.g.
                // 3pic becomes 3 followed by that unit.
                if (!item.toLowerCase().contains("pic") && !item.toLowerCase().contains("pcs")) {
                    return item;
                }
                return item.replace("pic", "").replace("pcs", "")
                        + context.getString(R.string.device_continuous_shooting_unit);
            case 9018:
                // The switches from here down fall through: an id not matched for 9018 is tried
                // against the 1006 values, then 2064, then 2066, and finally the SEC rule.
                // Example: 9018 with NORMAL yields the sharpness_2 string, and 9018 with 10SEC
                // ends as 10s.
                switch (item) {
                    case "AIAE":
                        return "AM";
                    case "SPOT":
                        return "SM";
                    case "CENTER":
                        return "CAM";

                }
                // 未匹配时继续按后面的取值匹配
            case 1006:
                switch (item) {
                    case "NORMAL":
                        return context.getString(R.string.sharpness_2);

                    case "SOFT":
                        return context.getString(R.string.yiban);

                    case "SHARP":
                        return context.getString(R.string.sharpness_1);

                }
                // 未匹配时继续按后面的取值匹配
            case 2064:
                switch (item) {
                    case "HIGH":
                        return context.getString(R.string.device_attr_params_high);

                    case "MIDDLE":
                        return context.getString(R.string.device_attr_params_medium);

                    case "LOW":
                        return context.getString(R.string.device_attr_params_low);

                }
                // 未匹配时继续按后面的取值匹配
            case 2066:
                switch (item) {
                    case "BRIGHT":
                        return context.getString(R.string.vivid);

                    case "BW":
                        return context.getString(R.string.black_white);

                    case "UNDERWATER":
                        return context.getString(R.string.diving_mode);

                    case "NIGHT":
                        return context.getString(R.string.night_view);

                    case "RIDER":
                        return context.getString(R.string.rdding);

                    case "SNOW":
                        return context.getString(R.string.snow_view);

                    case "STANDER":
                        return context.getString(R.string.sharpness_2);

                }
                // 未匹配时继续按后面的取值匹配
            case 1012:
            case 1060:
            case 3040:
                // Only ids containing SEC change, e.g. 30SEC becomes 30s; others reach the final
                // return unchanged.
                if (item.contains("SEC")) {
                    return item.replace("SEC", "s");
                }

        }

        return item;
    }

    public String getSettingName(String cmd) {
        // Localized label per command. For 1012 and 9010 a fixed Chinese label is returned when
        // LanguageUtils reports zh. Unknown commands get an empty name.
        switch (Integer.parseInt(cmd)) {
            case 1002:
                return context.getString(R.string.set_photo_pixel);
            case 1007:
                return context.getString(R.string.set_white_blance);
            case 1009:

                return context.getString(R.string.device_attr_iso);
            case 1006:
                return context.getString(R.string.sharpness);
            case 1080://间隔拍摄时长
            case 3071://间隔延时拍摄(定时拍摄)
            case 3073://节拍延拍拍摄时长

            // 1080, 3071 and 3073 fall through to this case and share the recording duration
            // label.
            case 2880:
                return context.getString(R.string.record_durtion);
            case 2002://视频分辨率
            case 3080://间隔延时拍摄(定时拍摄)
            case 3081://节拍延拍拍摄视频
                return context.getString(R.string.set_resolution);

            case 2005:
                return context.getString(R.string.device_attr_exposure_compensation);


            case 2007:
                return context.getString(R.string.device_attr_video_recording_switch_new);

            case 2008:
                return context.getString(R.string.set_time_stamp);

            case 2022:
                return context.getString(R.string.deviceattr_image_stabilization);

            case 2032:
                return context.getString(R.string.device_attr_slow_video_codec);

            case 2061:
                return context.getString(R.string.video_timelapse_inteerval_new);


            case 2062:
                return context.getString(R.string.set_lcd);

            case 2064:
                return context.getString(R.string.bitrate);

            case 2066:
                return context.getString(R.string.filter_new);


            case 2067:
                return context.getString(R.string.external_mic);

            case 1012:
                if (LanguageUtils.getLanguage(context).equals("zh")) {

                    return "间隔时间";
                } else {

                    return context.getString(R.string.preview_delay_time);
                }

            case 1060:
                return context.getString(R.string.shutter);
            case 9010:
                if (LanguageUtils.getLanguage(context).equals("zh")) {

                    return "倒计时";
                } else {
                    return context.getString(R.string.photo_count_down_new);
                }
            case 9055:
                return context.getString(R.string.dart_light_strong);

            case 9056:
                return context.getString(R.string.one_key_fast_shooting);

            case 9057:
                return context.getString(R.string.device_attr_wind_noise_reduction);

            case 9134:

                return context.getString(R.string.device_attr_slow_motion_speed_new);

            case 9015:
                return context.getString(R.string.preview_burst_num);

            case 9018:
                return context.getString(R.string.device_attr_metering_mode);

            case 3060:
                return context.getString(R.string.anti_flicker);

            case 3040:
                return context.getString(R.string.duration_motion);

            case 3082:
                return context.getString(R.string.device_attr_motion_lapse_speed_new);

            case 9034:
                return context.getString(R.string.rotation_str);
            case 2003:
                return context.getString(R.string.set_loop_rec_time);


            case 3012:
                return context.getString(R.string.set_dvr_version);

            case 3007:
                return context.getString(R.string.set_auto_off);
            case 3061:
                return context.getString(R.string.set_auto_screen);

        }

        return "";


    }

    public Integer getSettingType(String cmd) {

        // Type codes handed to Setting: 202 for the nine toggle commands, 203 for the two action
        // entries that getSetting builds as alert dialogs, 204 for the version entry, and 201 for
        // everything else.
        int type = Integer.parseInt(cmd);
        switch (type) {
            case 2062:
            case 2022:
            case 2008:
            case 2067:
            case 9057:
            case 2007:
            case 9056:
            case 9055:
            case 9034:
                return 202;

            case 3010:
            case 3011:
                return 203;
            case 3012:
                return 204;

        }

        return 201;
    }

    public Integer getSettingIcon(String cmd) {

        // Any command not listed, including the toggles and the reset entries, gets the motion
        // lapse speed icon from the final return.
        switch (Integer.parseInt(cmd)) {
            case 1009:
                return R.drawable.selector_device_setting_iso;
            case 1002:
                return R.drawable.selector_device_setting_photo_size;

            case 2005:
                return R.drawable.selector_device_setting_exposure_compensation;

            case 2066:
                return R.drawable.selector_device_setting_special_effects;

            case 1080:
            case 2880:
            case 3071:
            case 3073:

                return R.drawable.selector_device_setting_timelapse_duration;
            case 1007:
                return R.drawable.selector_device_setting_white_balance;

            case 2002:
            case 3080:
            case 3081:

                return R.drawable.selector_device_setting_video_size;

            case 1060:
                return R.drawable.selector_device_setting_photo_shutter;

            case 9010:
                return R.drawable.selector_device_setting_delay_time;
            case 9134:
                return R.drawable.selector_device_slow_motinon_speed;
            case 1012:
            case 3040:
                return R.drawable.selector_device_setting_timelapse_interval;

            case 3082:
                return R.drawable.selector_device_motinon_lapse_speed;

            case 9015:
                return R.drawable.selector_device_setting_burst_number;
            case 9018:
                return R.drawable.selector_device_setting_metering_mode;

        }
        return R.drawable.selector_device_motinon_lapse_speed;
    }


    /**
     * 设置成功后缓存参数值
     *
     * @param cmd    参数名
     * @param status 参数值
     * @return
     */
    private Boolean cacheValue(String cmd, String status, Boolean o) {
        // Only a true result is cached, so statusByCmd keeps the old value when the command fails;
        // o is returned unchanged so the stream still emits it.
        if (o) {
            statusByCmd.put(cmd, status);
        }

        return o;
    }

    /**
     * @param cmd          当前请求的cmd 参数名
     * @param mode
     * @return
     */
    public Observable<Setting> getSetting(WorkMode mode, String cmd) {

        // 3010 and 3011 are answered without a device request. 3012 returns the cached version
        // Setting once getSettings has run; otherwise, with no break after the if, it falls
        // through to the group checks, where it is the fourth reset command and reads statusByCmd.
        switch (Integer.parseInt(cmd)) {
            case 3010:
                //格式化 内存卡
                return Observable.just(new Setting(context.getString(R.string.set_reset_sd), String.valueOf(3010), new Params(context.getString(R.string.set_do_reset_sd)), Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_ALERT_DIALOG));
            case 3011:
                return Observable.just(new Setting(context.getString(R.string.set_reset_default), String.valueOf(3011), new Params(context.getString(R.string.set_do_reset_default)), Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_ALERT_DIALOG));


            case 3012:
                if (versionSetting != null) {
                    versionSetting.setDisplayName(context.getString(R.string.set_dvr_version));

                    return Observable.just(versionSetting);
                }
        }


        // Groups are checked in the order mode, other, reset; a command in none of them is fetched
        // on its own below.
        if (getModeCmds(mode).contains(cmd)) {
            return loadSetting(getModeCmds(mode), cmd, mode);
        }

        if (getOtherCmds(mode).contains(cmd)) {
            return loadSetting(getOtherCmds(mode), cmd, mode);
        }

        if (getResetCmds(mode).contains(cmd)) {
            return loadSetting(getResetCmds(mode), cmd, mode);
        }


        // For commands outside every group: fetch the full settings reply, refresh paramsByCmd
        // through setParameter while keeping that reply, then parse the reply and build the
        // Setting.
        return api.getSettings()
                .flatMap(s -> mapCmdValue(mode, cmd, s))
                .map(new Function<String, Setting>() {
                    @Override
                    public Setting apply(@NonNull String s) throws Exception {

                        String rs = parseStatus(s, cmd);

                        return buildSetting(cmd, rs);

                    }
                });

    }

    private ObservableSource<String> mapCmdValue(WorkMode mode, String cmd, String status) {
        // setParameter runs only to refill paramsByCmd; its option list is dropped and the
        // settings reply passes through unchanged.
        return setParameter(mode, cmd).map(list -> status);
    }

    public ObservableSource<String> mapDelayValue(WorkMode mode, String status) {
        // Same pattern for 9010, the command getWorkModeConfig reads for DELAY_PHOTO.
        return setParameter(mode, String.valueOf(9010)).map((r) -> status);
    }

    public ObservableSource<String> mapIntervalValue(WorkMode mode, String status) {
        // Same pattern for 1012, the command getWorkModeConfig reads for TIME_LAPSE_PHOTO.
        return setParameter(mode, String.valueOf(1012)).map((r) -> status);
    }

    private Observable<Setting> loadSetting(List list, String cmd, WorkMode mode) {
        // Only the group's first command contacts the device: it loads settings, refreshes the
        // menu cache and rebuilds statusByCmd through parseStatus. Later members use statusByCmd
        // as it stands, so if nothing has filled it yet the status is null, no option matches and
        // the Setting carries a null value.
        if (list.indexOf(cmd) == 0) {

            return api.getSettings()
                    .flatMap(status -> mapCmdValueAfter(mode, cmd, status)).map(new Function<String, Setting>() {
                        @Override
                        public Setting apply(@NonNull String s) throws Exception {
                            String rs = parseStatus(s, cmd);
                            return buildSetting(cmd, rs);
                        }
                    });
        }

        String value = statusByCmd.get(cmd);
        return Observable.just(buildSetting(cmd, value));
    }

    @Override
    public Observable getSettings() {
        // The version text is taken from the String element only after checkResponse accepts the
        // reply; a nonzero status ends the stream with checkResponse's error.
        return api.getVersion()
                .map(new Function<String, Setting>() {
                    @Override
                    public Setting apply(@NonNull String s) throws Exception {
                        checkResponse(s);

                        String version = RegularUtils.matchFirstGroup(s, "<String>(.*?)</String>");

                        Setting setting = new Setting(version, "ATTR_VERSION_NAME", new Params(version), Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_TEXT);

                        // Kept for getSetting on 3012, which returns this same object with a new
                        // display name.
                        versionSetting = setting;
                        return setting;
                    }
                });


    }

    /**
     * 获取电量设置项，将设备返回的电量档位换算为百分比
     *
     * @return
     */
    @Override
    public Observable getBatterySetting() {
        // The switch converts the device's battery level index, e.g. level 2 becomes 50 and level
        // 4 becomes 15. Indices outside 0 to 5 give 0, and a missing or non-numeric Value makes
        // Integer.parseInt throw into the stream.
        return api.getBatteryStatus()
                .map(new Function<String, Setting>() {
                    @Override
                    public Setting apply(@NonNull String s) throws Exception {
                        int level = Integer.parseInt(RegularUtils.matchFirstGroup(s, "<Value>(.*?)</Value>"));
                        int percent;
                        switch (level) {
                            case 0:
                                percent = 100;
                                break;
                            case 1:
                                percent = 70;
                                break;
                            case 2:
                                percent = 50;
                                break;
                            case 3:
                                percent = 30;
                                break;
                            case 4:
                                percent = 15;
                                break;
                            case 5:
                                percent = 255;
                                break;
                            default:
                                percent = 0;
                                break;
                        }
                        Params params = new Params("ATTR_BATTERY", Integer.valueOf(percent), "ATTR_BATTERY");
                        return new Setting(context.getString(R.string.set_battery_show), "ATTR_BATTERY", params, Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_TEXT);
                    }
                });
    }

    /**
     * 此协议不提供，返回空
     *
     * @return
     */
    @Override
    public Observable getExtraInfo() {
        return Observable.empty();
    }

    /**
     * @param str 返回大的xml字节内容
     * @param it  从xml中获取那段value
     * @return
     */
    public String parseStatus(String str, String it) {
        try {
            // The cache is cleared before parsing, so every call replaces all cached statuses, and
            // a parse failure leaves it empty and returns null.
            statusByCmd.clear();
            InputStream inputStream = new ByteArrayInputStream(str.getBytes("utf-8"));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // 禁止 DOCTYPE，防止外部实体注入
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // 解析器不支持该特性时按默认方式解析
            }
            Document doc = factory.newDocumentBuilder().parse(new InputSource(inputStream));

            // Cmd and Status elements are paired by position, so the reply needs at least as many
            // Status elements as Cmd elements, in the same order; a command listed twice keeps its
            // last status.
            NodeList cmds = doc.getElementsByTagName("Cmd");
            NodeList statuss = doc.getElementsByTagName("Status");
            for (int i = 0; i < cmds.getLength(); i++) {
                statusByCmd.put(cmds.item(i).getTextContent(), statuss.item(i).getTextContent());
            }


        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        // it is looked up as the command string, e.g. 1002.
        return statusByCmd.get(it);
    }

    public ObservableSource<String> mapCmdValueAfter(WorkMode mode, String cmd, String status) {

        // Used by loadSetting: the menu refresh completes before the next map step parses the
        // reply, so buildSetting sees fresh options.
        String rs = status;

        return setParameter(mode, cmd).map((r) -> rs);
    }

    public Setting buildSetting(String cmd, String status) {


        // Stays null when the command has no menu entry or no option index equals status.
        Params value = null;


        String name = getSettingName(cmd);

        int type = getSettingType(cmd);

        // paramsByCmd is keyed by int while callers pass strings, hence the parse.
        List<Params> params = paramsByCmd.get(Integer.parseInt(cmd));
        if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                Params temp = params.get(i);
                if (temp.getKey().equals(status)) {
                    value = temp;
                    break;
                }
            }
        }

        Setting setting = new Setting(name, cmd, value, Setting.SOURCE_TYPE_WORK_MODE, type);
        setting.setIconRes(getSettingIcon(cmd));

        // Enabled means the last getMenu reply listed this command; setWorkModeValue drops
        // disabled settings, so commands the camera does not offer disappear from the lists.
        setting.setEnabled(paramsByCmd.containsKey(Integer.parseInt(cmd)));


        return setting;
    }

    /**
     * Empty hook; setParameter calls it with the requested command's options, or with an empty
     * list when the menu lacks that command.
     */
    protected void onSettingsLoaded(List<Params> params, WorkMode workMode, String cmd) {

    }

    /**
     * 获取每个设置项对应的参数列表
     *
     * @param workMode 工作模式
     * @param cmd
     * @return
     */
    @Override
    public Observable setParameter(WorkMode workMode, String cmd) {
        // Every call fetches the whole menu and rebuilds paramsByCmd for all commands, not just
        // cmd.
        return this.api.getMenu()
                .map(new Function<MenuModel, List<Params>>() {
                    @Override
                    public List<Params> apply(@NonNull MenuModel menuModel) throws Exception {

                        List<MenuModel.ItemBean> list = menuModel.getItem();

                        LogUtil.logDebugWithTag(TAG, menuModel.toString());

                        // Clearing first means commands dropped from the latest menu lose their
                        // options, and buildSetting then reports them disabled.
                        paramsByCmd.clear();

                        for (MenuModel.ItemBean item : list) {

                            List<Params> params = new ArrayList<>();
                            // This int cmd shadows the method's String cmd only inside the loop;
                            // the lookup after the loop uses the requested String cmd.
                            int cmd = item.getCmd();


                            List<MenuModel.OptionBean> options = item.getMenuList().getOption();

                            for (MenuModel.OptionBean option : options) {
                                int index = option.getIndex();
                                String param = option.getId();

                                // Each option becomes Params built from the option index string,
                                // the formatParamValue result and the formatValue text. Example:
                                // for 2002 an option with index 2 and id 1920x1080P60 gives 2,
                                // 1920x1080P60 and 1080P60, and a status of 2 then selects it in
                                // buildSetting.
                                params.add(new Params(String.valueOf(index), formatParamValue(String.valueOf(cmd), param), formatValue(String.valueOf(cmd), param)));
                            }

                            paramsByCmd.put(cmd, params);

                        }

                        List<Params> loaded = paramsByCmd.get(Integer.parseInt(cmd));
                        if (loaded == null) {
                            loaded = new ArrayList<Params>();
                        }
                        onSettingsLoaded(loaded, workMode, cmd);

                        return loaded;
                    }
                });
    }

    @Override
    public Observable setWorkModeValue(WorkMode mode, int type) {
        // Maps group types 301 to 304 to their command lists; any other type throws at call time,
        // before an Observable exists.
        List<String> list = null;
        switch (type) {
            case 301:
                list = getModeCmds(mode);
                break;
            case 302:
                list = getExtraCmds(mode);
                break;
            case 303:
                list = getOtherCmds(mode);
                break;
            case 304:
                list = getResetCmds(mode);
                break;
            default:
                throw new IllegalArgumentException("错误的参数 group  " + type + "  没有这个自定义组的设置");
        }

        // Each command goes through getSetting and only enabled settings are kept and collected
        // into one list. flatMap emits in completion order, so the list can differ from the
        // command order when device requests finish at different times.
        return Observable.fromIterable(list)
                .flatMap(cmd -> getSetting(mode, cmd))
                .filter(Setting::isEnabled)
                .toList()
                .toObservable();
    }

    /**
     * 获取当前设备的工作模式
     *
     * @return
     */
    @Override
    public Observable getDeviceInfo() {

        // Emits the mode found by parseWorkMode, which may first issue a setMode request.
        return api.getCameraMode()
                .flatMap(s -> parseWorkMode(s));
    }

    /**
     * 根据设备返回的状态解析工作模式，状态为 8 时重新设置当前模式
     *
     * @param result
     * @return
     */
    @NonNull
    private ObservableSource parseWorkMode(String result) {
        // Status 8 is not mapped to a mode; instead the remembered mode, NORMAL_VIDEO if none, is
        // sent again with setMode and emitted after the reply, whose status is not checked. Any
        // other status goes through workModeFromKey.
        String value = RegularUtils.matchFirstGroup(result, "<Status>(.*?)</Status>");
        if (value.equals("8")) {
            if (workMode == null) {
                workMode = WorkMode.NORMAL_VIDEO;
            }

            return api.setMode(Integer.parseInt(workMode.getKey())).map((response) -> refreshWorkMode(response));
        } else {
            workMode = workModeFromKey(value);
            return Observable.just(workModeFromKey(value));
        }
    }

    @NonNull
    private WorkMode refreshWorkMode(String s) {
        // The round trip through the key leaves workMode as it was; the setMode reply in s is not
        // read.
        workMode = workModeFromKey(workMode.getKey());
        return workMode;
    }

    private WorkMode workModeFromKey(String mode) {
        // Keys are the ones isConnected assigns with WorkMode.init, e.g. 7 is BURST_PHOTO; unknown
        // keys, including 8, map to NORMAL_VIDEO.
        switch (mode) {
            case "0":
                return WorkMode.NORMAL_PHOTO;
            case "1":
                return WorkMode.TIME_LAPSE_PHOTO;
            case "6":
                return WorkMode.DELAY_PHOTO;
            case "7":
                return WorkMode.BURST_PHOTO;
            case "2":
                return WorkMode.NORMAL_VIDEO;
            case "3":
                return WorkMode.TIME_LAPSE_VIDEO;
            case "5":
                return WorkMode.MOTION_LAPSE_VIDEO;
            case "4":
                return WorkMode.SLOW_VIDEO;
            default:
                return WorkMode.NORMAL_VIDEO;
        }
    }

    /**
     * @param mode 设备相机模式
     * @return
     */
    @Override
    public Observable getParamList(WorkMode mode) {

        // Switches the camera by the mode's key and stores the mode in workMode once checkResponse
        // accepts the reply; a failing reply errors the stream and leaves workMode unchanged.
        return api.setMode(Integer.parseInt(mode.getKey()))
                .map(result -> checkStatus(result))
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean s) throws Exception {
                        if (s) {
                            workMode = mode;
                        }

                    }
                });

    }

    /**
     * 切换工作模式
     *
     * @param workMode
     * @return
     */
    @Override
    public Observable switchWorkMode(WorkMode workMode) {
        // The capacity text from startWorkMode is passed on, but only the mode decides the
        // follow-up request in getRecordState.
        return startWorkMode(workMode)
                .flatMap(s -> getRecordState(workMode, (String) s));
    }

    /**
     * 结束录像或拍照
     *
     * @param workMode
     * @return
     */
    @Override
    public Observable stopWorkMode(WorkMode workMode) {

        // Video modes ask api.getSetting(0), timelapse photo asks api.getDeviceInfo(), and other
        // modes report true without a device request.
        if (workMode.isVideo()) {
            return api.getSetting(0)
                    .map(s -> checkStatusVideo(s));

        } else if (workMode == WorkMode.TIME_LAPSE_PHOTO) {
            return api.getDeviceInfo()
                    .map(s -> checkResponseBool(s));

        } else {

            return Observable.just(true);
        }
    }

    /**
     * 检查存储卡状态，并获取剩余录像时长或可拍张数
     *
     * @param workMode
     * @return
     */
    @Override
    public Observable startWorkMode(WorkMode workMode) {

        // parseValue requires a zero Status and returns the card state from Value; checkSdCard
        // turns that into an error or into remaining recording time or photo count.
        return api.getRecordStatus()
                .map(s -> parseValue(s))
                .flatMap(s -> checkSdCard(workMode, s));
    }

    /**
     * 获取工作模式的配置（倒计时、间隔）
     *
     * @param workMode
     * @return
     */
    @Override
    public Observable getWorkModeConfig(WorkMode workMode) {

        switch (workMode) {
            case BURST_PHOTO:
                // For BURST_PHOTO the burst command 9015 is loaded fresh: settings reply, menu
                // refresh, then parse and build.
                return api.getSettings()
                        .flatMap((s) -> mapBurstValue(workMode, s))
                        .map(new Function<String, Setting>() {
                            @Override
                            public Setting apply(@NonNull String status) throws Exception {
                                String rs = parseStatus(status, String.valueOf(9015));
                                return buildSetting(String.valueOf(9015), rs);
                            }
                        })
                        .map(setting -> {

                            try {

                                // The burst value becomes the CountDownConfig number: 3 and 5 pass
                                // through, any other number becomes 6 (e.g. 10 gives 6), and any
                                // exception while reading the value falls back to 3.
                                if (Integer.parseInt((String) setting.getParams().getValidValue()) == 3) {

                                    return new CountDownConfig(false, 3);
                                } else if (Integer.parseInt((String) setting.getParams().getValidValue()) == 5) {

                                    return new CountDownConfig(false, 5);
                                } else {
                                    return new CountDownConfig(false, 6);
                                }
                            } catch (Exception e) {

                                return new CountDownConfig(false, 3);
                            }

                        });

            case DELAY_PHOTO:

                // DELAY_PHOTO reads 9010 the same way, but without a try block, so a non-numeric
                // value errors the stream instead of using a default.
                return api.getSettings()
                        .flatMap((s) -> mapDelayValue(workMode, s))
                        .map(new Function<String, Setting>() {
                            @Override
                            public Setting apply(@NonNull String status) throws Exception {

                                String rs = parseStatus(status, String.valueOf(9010));
                                return buildSetting(String.valueOf(9010), rs);
                            }
                        }).map(setting -> new CountDownConfig(true, Integer.parseInt((String) setting.getParams().getValidValue())));


            case TIME_LAPSE_PHOTO:


                // TIME_LAPSE_PHOTO reads the interval command 1012 and passes its value as the
                // last IntervalConfig argument, next to a fixed second argument.
                return api.getSettings()
                        .flatMap((s) -> mapIntervalValue(workMode, s))
                        .map(new Function<String, Setting>() {
                            @Override
                            public Setting apply(@NonNull String status) throws Exception {

                                String rs = parseStatus(status, String.valueOf(1012));
                                return buildSetting(String.valueOf(1012), rs);
                            }
                        })
                        .map(setting -> new IntervalConfig(true, 1073741823, Integer.parseInt((String) setting.getParams().getValidValue())));

        }

        // Every other mode, including all video modes, gets a default WorkModeConfig without a
        // device request.
        return Observable.just(new WorkModeConfig());
    }


    private ObservableSource<String> mapBurstValue(WorkMode mode, String status) {
        return setParameter(mode, String.valueOf(9015)).map(r -> status);
    }

    /**
     * 更新参数
     *
     * @param workMode 工作模式
     * @param cmd      参数
     * @param param    参数值
     * @return
     */
    @Override
    public Observable updateParam(WorkMode workMode, String cmd, String param) {

        // 3010 and 3011 are actions with their own requests; every other command sends its option
        // index through sendCommand, and param must be numeric or Integer.parseInt throws before
        // any request.
        switch (Integer.parseInt(cmd)) {
            case 3010:
                //格式化 内存卡
                return checkRecordEnabled();

            case 3011:
                return resetDevice();

        }


        return api.sendCommand(Integer.parseInt(cmd), Integer.parseInt(param))
                .map(result -> checkStatusResult(result))
                .map(status -> cacheValue(cmd, param, status));
    }

    /**
     * 下载指定的文件
     *
     * @param files 要下载的文件列表
     * @return
     */
    @Override
    public Observable downloadFiles(List files) {

        // Each MediaBean's device path is sent with sendFileCommand, and the bean itself is
        // emitted once its reply arrives; elements that are not MediaBean fail the cast.
        return Observable.fromIterable(files)
                .flatMap(s -> requestFileInfo((MediaBean) s));
    }

    @NonNull
    private ObservableSource requestFileInfo(MediaBean s) {
        return api.sendFileCommand(s.getFilePath())
                .map(r -> s);
    }

    /**
     * 下载文件到本地
     *
     * @param path
     * @param file
     * @return
     */
    @Override
    public Observable uploadFileToDevice(String path, File file) {

        // Delegates to RxUtils.downLoadFileProgree with the source path and the target file.
        return RxUtils.downLoadFileProgree(path, file);
    }

    /**
     * 同步设备的日期和时间
     *
     * @return
     */
    @Override
    public Observable getThumbnail() {

        // The local time is formatted as yyyy-MM-dd HH:mm:ss and split at the space: the date half
        // goes out first through setStringValue, the time half second through setDateTime.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        String[] timeSlip = time.split(" ");
        // checkDateResult throws on a nonzero status, so the time is sent only after the date was
        // accepted.
        return api.setStringValue(timeSlip[0])
                .map(status -> checkDateResult(status))
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull Boolean aBoolean) throws Exception {
                        return api.setDateTime(timeSlip[1])
                                .map(new Function<String, Boolean>() {
                                    @Override
                                    public Boolean apply(@NonNull String status) throws Exception {
                                        return checkResponse(status);
                                    }
                                });
                    }
                });


    }

    /**
     * 设置模式 8 后获取设备中的媒体文件列表
     *
     * @return
     */
    @Override
    public Observable syncTime() {
        // The file list is requested after the setMode(8) reply arrives, whatever its status.
        return api.setMode(8)
                .flatMap(s -> getMediaList(s));
    }

    @Override
    public Observable uploadFirmware(File file, String s) {

        return Observable.create(new ObservableOnSubscribe<File>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<File> emitter) throws Exception {
                        try {
                            // Extracts the archive into a firmware folder beside it and emits the
                            // File that ZipUtils returns; extraction errors reach the subscriber
                            // through onError.
                            emitter.onNext(ZipUtils.extractAllEntries(file.getAbsolutePath(), new File(file.getParent(), "firmware").getAbsolutePath()));
                            emitter.onComplete();
                        } catch (Exception e) {

                            e.printStackTrace();
                            emitter.onError(e);
                        }

                    }
                }).flatMap(f -> uploadFirmware(f))

                .map(response -> {
                    // The reply here comes from getParamInfo at the end of uploadFirmware(File);
                    // Status 0 means success, any other status becomes an ApiException carrying
                    // that status as its code, and a non-numeric status throws
                    // NumberFormatException instead.
                    String value = RegularUtils.matchFirstGroup(response, "<Status>(.*?)</Status>");

                    LogUtil.logDebugWithTag(TAG, "updateFw==========>" + value);

                    if (value.equals("0")) {
                        return true;
                    } else {

                        throw new ApiException(Integer.parseInt(value), "UPDATE_ERROR");
                    }

                });
    }

    @NonNull
    private ObservableSource getMediaList(String s) {

        // Each entry becomes a MediaBean whose playback, source and thumbnail URLs point at the
        // fixed device host through DeviceHost.url. Any exception is printed and whatever was
        // collected so far is returned, unsorted if it happened before the sort.
        return api.getFileList()
                .map(new Function<NovatekFileModel, List<MediaBean>>() {

                    @Override
                    public List<MediaBean> apply(@NonNull NovatekFileModel fileModel) throws Exception {

                        List<MediaBean> mediaBeans = new ArrayList<>();
                        try {

                            List<NovatekFileModel.ALLFileBean> files = fileModel.getALLFile();

                            if (files != null) {

                                for (int i = 0; i < files.size(); i++) {
                                    MediaBean mediaBean = new MediaBean();
                                    NovatekFileModel.ALLFileBean index = files.get(i);
                                    mediaBean.setFileName(index.getName());

                                    // Device paths carry a drive prefix and backslashes, e.g.
                                    // A:\DIR\NAME.MP4 becomes DIR/NAME.MP4 for the URLs, while
                                    // setFilePath keeps the raw path that downloadFiles sends back
                                    // with sendFileCommand.
                                    String url = index.getPath().replace("A:\\", "").replace("\\", "/");
                                    mediaBean.setPlaybackUrl(DeviceHost.url("http://192.168.1.254/" + url));

                                    mediaBean.setSourceUrl(DeviceHost.url("http://192.168.1.254/" + url));

                                    mediaBean.setFilePath(index.getPath());

                                    mediaBean.setThumbUrl(DeviceHost.url("http://192.168.1.254/" + url + "?custom=1&cmd=4001"));
                                    Date date = new Date(index.getTime());
                                    mediaBean.setDate(date.getTime());
                                    mediaBean.setSize(Long.parseLong(index.getSize()));
                                    if (index.getDuration() != null)
                                        mediaBean.setDuration(Integer.parseInt(index.getDuration()));
                                    // Video detection is a case-sensitive check for .MOV or .MP4
                                    // anywhere in the name.
                                    mediaBean.setVideo(index.getName().contains(".MOV") || index.getName().contains(".MP4"));
                                    mediaBeans.add(mediaBean);

                                }

                            } else {

                                return mediaBeans;
                            }

                            // List.sort exists only from API 24, so on older devices the list
                            // keeps the device order.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                mediaBeans.sort(new MediaBeanDateComparator());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        return mediaBeans;
                    }
                });
    }

    /**
     * 获取预览视频流地址
     *
     * @return
     */
    @Override
    public Observable getFileList() {
        // Returns the fixed stream address through DeviceHost.url without contacting the camera.
        return Observable.just(DeviceHost.url("rtsp://192.168.1.254/stream0/svc0"));
    }

    /**
     * 进入预览
     *
     * @return
     */
    public Observable startPreview() {
        // The reply is mapped to true without checking its status; disconnect sends the same
        // command with 0.
        return api.sendCommand(8880, 1).map(s -> true);
    }

    /**
     * 退出预览
     */
    @Override
    public void disconnect() {
        // The request runs on the io scheduler and its reply or error is only logged; nothing is
        // returned to the caller.
        api.sendCommand(8880, 0)
                .subscribeOn(Schedulers.io())
                .subscribe((s) -> {

                    LogUtil.logVerboseWithTag(TAG, "退出预览 ====>" + s);

                }, e -> {
                    e.printStackTrace();
                });

    }

    @Override
    public Observable startRecording() {
        // Lists seven modes, video first; DELAY_PHOTO is not among them, although workModeFromKey
        // and getWorkModeConfig handle it.
        List<WorkMode> workModes = new ArrayList<WorkMode>();
        workModes.add(WorkMode.NORMAL_VIDEO);
        workModes.add(WorkMode.TIME_LAPSE_VIDEO);
        workModes.add(WorkMode.MOTION_LAPSE_VIDEO);
        workModes.add(WorkMode.SLOW_VIDEO);


        workModes.add(WorkMode.NORMAL_PHOTO);
        workModes.add(WorkMode.BURST_PHOTO);
        workModes.add(WorkMode.TIME_LAPSE_PHOTO);

        return Observable.just(workModes);
    }

    /**
     * 监听设备推送的消息，转换为事件通知外界
     *
     * @return
     */
    @Override
    public Observable stopRecording() {
        // Once getCameraState replies, listens on port 3333 through RxSocket and maps each pushed
        // XML message to a DeviceEvent; the camera state reply itself is discarded.
        return api.getCameraState().flatMap(s -> {

            return RxSocket.startMessageServer(3333);
        }).map((response) -> {

            String cmd = RegularUtils.matchFirstGroup(response, "<Cmd>(.*?)</Cmd>");


            // Cmd 8003 is checked before Status is parsed, so such messages need no Status
            // element.
            if (cmd != null && cmd.equals("8003")) {
                return new DeviceEvent(3001);
            }

            String value = RegularUtils.matchFirstGroup(response, "<Status>(.*?)</Status>");

            // Cmd 9153 with status 1 maps to event 2002, the same event as status 26 below.
            if (cmd != null && cmd.equals("9153") && Integer.parseInt(value) == 1) {
                return new DeviceEvent(2002);
            }

            // A non-numeric Status throws here and ends the listening stream; statuses not listed
            // map to event -1.
            switch (Integer.parseInt(value)) {
                case 2:
                case 12:
                case 18:
                case 22:
                case 24:
                    LogUtil.logVerbose("监听的====" + value);
                    return new DeviceEvent(2004);
                case 26:
                    return new DeviceEvent(2002);

                case -7:
                    return new DeviceEvent(2012);


            }

            return new DeviceEvent(-1);

        }).skip(0);
    }

    /**
     * 检查固件是否需要更新：比较相机版本与服务端版本中 LE_yyyyMMdd_V 格式的日期
     *
     * @return
     */
    @Override
    public Observable getBatteryLevel() {


        // Compares the camera version from getSettings with the stored firmware record found by
        // getParamValue(baseUrl); with no record the answer is false. The DAO lookup runs on
        // whatever thread delivers the version reply.
        return getSettings()
                .map(new Function<Setting, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull Setting setting) throws Exception {

                        boolean isNeedUpdate = false;

                        String version = setting.getParams().getDisplayName();
                        String serviec = "";

                        FirmwareDAO firmwareDAO = LocalDataBase.getInstance().getFirmwareDAO();

                        FirmwareVersionBean firmwareVersionBean = firmwareDAO.get(getParamValue(baseUrl));
                        if (firmwareVersionBean != null) {
                            serviec = firmwareVersionBean.getVersion_name();
                            isNeedUpdate = isNewerVersion(version, serviec);

                        }
                        LogUtil.logVerbose("检查更新 " + "服务端版本: " + serviec + "   相机版本" + version + " 需要更新 " + isNeedUpdate);
                        return isNeedUpdate;

                    }
                });
    }

    /**
     * @param oldVersion
     * @param newVersion
     * @return
     */
    public boolean isNewerVersion(String oldVersion, String newVersion) {

        // Only the part between LE_ and _V is compared, parsed as yyyyMMdd; the text after _V is
        // ignored. A string without that pattern counts as date 0, so a camera version lacking it
        // is older than any parsable server version, while equal dates, unparsable dates and any
        // exception give false.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String regEx = "LE_(.*?)_V(.*?)$";

        try {
            long oldDate = 0, newDate = 0;
            Pattern p = Pattern.compile(regEx);
            Matcher m1 = p.matcher(oldVersion);
            while (m1.find()) {
                oldDate = simpleDateFormat.parse(m1.group(1)).getTime();

            }
            System.out.println("oldDateStamp " + oldDate);
            Matcher m2 = p.matcher(newVersion);
            while (m2.find()) {
                newDate = simpleDateFormat.parse(m2.group(1)).getTime();

            }
            System.out.println("newDateStamp " + newDate);


            if (newDate > oldDate) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        return false;

    }

    /**
     * This wrapper, like checkDateResult, checkStatus, checkStatusVideo and checkStatusResult,
     * only delegates to checkResponse.
     */
    private Boolean checkResponseBool(String s) {
        return checkResponse(s);
    }

    private Boolean checkDateResult(String s) {
        return checkResponse(s);
    }

    @NonNull
    private ObservableSource<String> checkSdCardReady(String sdStatus) {
        // Value 1 lets the firmware upload continue with api.getStatus; 0 is a missing card (2011)
        // and any other value a card that is not ready (2010).
        String status = RegularUtils.matchFirstGroup(sdStatus, "<Value>(.*?)</Value>");
        switch (status) {
            case "1":
                break;
            case "0":
                throw new ApiException(2011, "SDCARD_NOT_EXIST");
            default:
                throw new ApiException(2010, "SDCARD_NOT_READY");
        }
        return api.getStatus();
    }

    private Boolean checkStatus(String s) {
        return checkResponse(s);
    }

    private Boolean checkStatusVideo(String s) {
        return checkResponse(s);
    }

    @NonNull
    private ObservableSource getRecordState(WorkMode workMode, String s) {
        // Video modes confirm with api.getSetting(1), other modes with api.getDeviceInfo; both
        // reject status -11 as a full card.
        if (workMode.isVideo()) {
            return api.getSetting(1).map((response) -> checkStatusAfterVideo(response));

        } else {
            return api.getDeviceInfo().map((response) -> checkStatusAfterRecord(response));

        }
    }

    /**
     * 诺瓦泰克命令响应状态如果status -11说明sd卡满了
     *
     * @param status
     * @return
     */
    private Boolean checkStatusAfterRecord(String status) {
        // Any other nonzero status ends in checkResponse's -1 error, and a non-numeric status
        // throws NumberFormatException directly.
        int code = Integer.parseInt(RegularUtils.matchFirstGroup(status, "<Status>(.*?)</Status>"));
        if (code == -11) {

            throw new ApiException(2012, "SDCARD_FULL");
        } else {

            return checkResponse(status);
        }
    }

    /**
     * 诺瓦泰克命令响应状态如果status -11说明sd卡满了
     *
     * @param status
     * @return
     */
    private Boolean checkStatusAfterVideo(String status) {

        // Same rule as checkStatusAfterRecord, on the video path.
        int code = Integer.parseInt(RegularUtils.matchFirstGroup(status, "<Status>(.*?)</Status>"));
        if (code == -11) {
            throw new ApiException(2012, "SDCARD_FULL");
        } else {

            return checkResponse(status);
        }

    }

    private Boolean checkStatusResult(String result) {
        return checkResponse(result);
    }

    private String parseValue(String result) {
        // checkResponse runs only for its exception; the returned Value is the card state that
        // checkSdCard switches on.
        checkResponse(result);
        return RegularUtils.matchFirstGroup(result, "<Value>(.*?)</Value>");
    }

    private String parseRecordTime(String result) {
        checkResponse(result);

        // Value 0 means no recording time is left and becomes SDCARD_FULL; a numeric value goes
        // through TimeUtils.formatDurationHms, and a non-numeric one is returned as it came.
        String value = RegularUtils.matchFirstGroup(result, "<Value>(.*?)</Value>");
        if (value.equals("0")) {
            throw new ApiException(2012, "SDCARD_FULL");
        }
        try {
            int time = Integer.parseInt(value);
            return TimeUtils.formatDurationHms(time);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return value;
    }

    private String parseCount(String result) {
        checkResponse(result);

        // Value 0 becomes SDCARD_FULL; counts above 999 are capped for display, e.g. 1500 becomes
        // 999+ while 42 stays 42, and a non-numeric value is returned unchanged.
        String value = RegularUtils.matchFirstGroup(result, "<Value>(.*?)</Value>");
        if (value.equals("0")) {
            throw new ApiException(2012, "SDCARD_FULL");
        }
        try {
            int time = Integer.parseInt(value);

            if (time > 999) {
                return "999+";
            }


            return value;
        } catch (Exception e) {

            e.printStackTrace();
        }

        return value;
    }

    @NonNull
    private ObservableSource checkSdCard(WorkMode workMode, String s) {

        // Card state 1 means ready: video modes then ask getFirmwareInfo for remaining time, photo
        // modes ask getDeviceName for remaining shots. 0 and 3029 are missing and full cards, and
        // every other value is not ready.
        switch (s) {
            case "0":
                throw new ApiException(2011, "SDCARD_NOT_EXIST");

            case "3029":
                throw new ApiException(2012, "SDCARD_FULL");

            case "1":
                if (workMode.isVideo()) {
                    return api.getFirmwareInfo().map((response) -> parseRecordTime(response));
                } else {
                    return api.getDeviceName().map((response) -> parseCount(response));
                }
            default:
                throw new ApiException(2010, "SDCARD_NOT_READY");

        }
    }

    /**
     * @param result
     * @return 状态为 0 时返回 true，否则抛出异常
     */
    public boolean checkResponse(String result) {

        try {
            // Every failure ends up as ApiException -1: the one thrown for a nonzero status is
            // caught by the surrounding catch and rethrown wrapped, and a missing or non-numeric
            // status is wrapped the same way. The method therefore either returns true or throws.
            int value = Integer.parseInt(RegularUtils.matchFirstGroup(result, "<Status>(.*?)</Status>"));

            if (value != 0) {

                throw new ApiException(-1, "api eror");
            } else {

                return true;
            }

        } catch (Exception e) {

            throw new ApiException(-1, "api eror", e);
        }

    }

    @Override
    public boolean isConnected(Context context) {

        // Must run before the other calls: it stores the context used for string lookups and gives
        // each shared WorkMode constant its label and device key. These keys are the ones
        // workModeFromKey maps back and getParamList sends with setMode, so the two must stay in
        // step.
        this.context = context;

        WorkMode.NORMAL_PHOTO.init(context.getString(R.string.final_photo), "0");
        WorkMode.BURST_PHOTO.init(context.getString(R.string.mode_multi_burst), "7");
        WorkMode.DELAY_PHOTO.init(context.getString(R.string.final_photo_timer), "6");

        String timeCon = context.getString(R.string.final_time_lapse_photo);
        // For zh a fixed Chinese label replaces the resource string for the interval photo mode.
        if (LanguageUtils.getLanguage(this.context).equals("zh")) {

            timeCon = "间隔拍照";
        }
        WorkMode.TIME_LAPSE_PHOTO.init(timeCon, "1");


        WorkMode.NORMAL_VIDEO.init(context.getString(R.string.final_video), "2");
        WorkMode.SLOW_VIDEO.init(context.getString(R.string.mode_video_slow), "4");
        WorkMode.MOTION_LAPSE_VIDEO.init(context.getString(R.string.mode_video_motion_lapse), "5");
        WorkMode.TIME_LAPSE_VIDEO.init(context.getString(R.string.final_time_lapse_video), "3");

        // Always reports true; no connection is tested here.
        return true;
    }

}
