/*
 * Adapts the shared HytHisi2 device protocol to one camera model by overriding which settings each
 * work mode shows and how several of them are read and written. Most methods build RxJava chains
 * over the inherited api client, where each step's device response feeds the next request or a
 * checkResponseResult check. DIS (stabilisation) and LDC are kept consistent: enabling
 * HorizonSteady first turns LDC on, and turning LDC off first switches HorizonSteady off.
 * Switching work mode runs a mode-specific sequence of burst and countdown resets, and it updates
 * the inherited workMode field only when the device reports success. Firmware upgrade unzips the
 * package, checks the battery, registers the package and then uploads it.
 */
package com.altavan.sportdv.net.protocol.hyt;

import com.altavan.sportdv.net.protocol.DeviceHost;
import android.text.TextUtils;

import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.commlib.utils.LanguageUtils;
import com.altavan.sportdv.bean.comparator.MediaBeanDateComparator;
import com.altavan.sportdv.bean.device.Params;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.bean.device.workmode.CountDownConfig;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.utils.MediaFileUtils;
import com.altavan.sportdv.utils.RegularUtils;
import com.altavan.sportdv.utils.ZipUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.Objects;

import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * HI3519DV500-SCREEN
 * <p>
 * 类描述：Brave7
 */
public class Brave7Hisi3Protocol extends HytHisi2Protocol {

    public Brave7Hisi3Protocol(String deviceUUID) {
        super(deviceUUID);
    }

    /**
     * Returns a fresh list of general-settings keys, the same for every work mode; the list order
     * is the order the keys are given to callers.
     */
    @Override
    public List getGeneralKeys(WorkMode workMode) {
        List<String> keys = new ArrayList<>();
        keys.add("GRAVITY");
        keys.add("SCREEN_DORMANT");
        keys.add("SYS_DORMANT");
        keys.add("ATTR_FORMAT_SDCARD");
        keys.add("ATTR_RESET_DEVICE");
        keys.add("ATTR_DEVICE_INFO");
        return keys;
    }

    /**
     * Photo and video modes share OSD, METRY, COLOR, SHARPEN and LDC; video adds ENC_PAYLOAD_TYPE,
     * and only NORMAL_VIDEO also gets DIS and AUDIO, so other video modes never offer
     * stabilisation from this list.
     */
    @Override
    public List getPhotoOrVideoKeys(WorkMode workMode) {
        List<String> keys = new ArrayList<>();
        keys.add("OSD");
        if (workMode.isVideo()) {
            keys.add("METRY");
            if (workMode == WorkMode.NORMAL_VIDEO) {
                keys.add("DIS");
                keys.add("AUDIO");
            }
            keys.add("SHARPEN");
            keys.add("COLOR");
            keys.add("ENC_PAYLOAD_TYPE");
            keys.add("LDC");
        } else {
            keys.add("PHOTO_FORMAT");
            keys.add("METRY");
            keys.add("COLOR");
            keys.add("SHARPEN");
            keys.add("LDC");
            keys.add("PHOTO_QF");
        }
        return keys;
    }

    /**
     * Handles burst, delay-photo and time-lapse keys here and defers every other mode to the
     * parent, so a new mode needs a branch here only if its keys differ from the parent's.
     */
    @Override
    public List getModeKeys(WorkMode workMode) {
        List<String> keys = new ArrayList<>();
        if (workMode == WorkMode.BURST_PHOTO) {
            keys.add("MEDIAMODE");
            keys.add("PHOTO_BURST");
            keys.add("WHITE_BALANCE");
            keys.add("EV");
            keys.add("ISO");
        } else if (workMode == WorkMode.DELAY_PHOTO) {
            keys.add("MEDIAMODE");
            keys.add("PHOTO_COUNTDOWN");
            keys.add("WHITE_BALANCE");
            keys.add("EV");
            keys.add("EXPTIME");
            keys.add("ISO");
        } else if (workMode == WorkMode.TIME_LAPSE_VIDEO) {
            keys.add("MEDIAMODE");
            keys.add("LAPSE_INTERVAL");
            keys.add("ISO");
            keys.add("WHITE_BALANCE");
            keys.add("EV");
        } else {
            return super.getModeKeys(workMode);
        }
        return keys;
    }

    /**
     * Fetches one page of the device file list, then one info request per file, and emits a single
     * list sorted by MediaBeanDateComparator; because flatMap can interleave the info replies, the
     * sort is what sets the final order.
     */
    @Override
    public Observable<List<MediaBean>> getMediaFiles(int start, int count) {
        // Responses that are blank or contain SvrFuncResult are dropped, so the list ends up
        // empty; otherwise the body is split on semicolons into file paths.
        return api.getFileList(start, count)
                .filter(s ->
                        !TextUtils.isEmpty(s.trim()) && !s.contains("SvrFuncResult"))
                .flatMap(s -> Observable.fromArray(s.trim().split(";")))
                .flatMap((Function<String, ObservableSource<MediaBean>>) s ->
                        api.getFileInfo(s)
                                .map(rs -> {
                                    // For a path such as DCIM/A/CLIP_001.MP4 the name is
                                    // CLIP_001.MP4 and the format is MP4; a path without a dot
                                    // makes the format the whole name.
                                    String name = s.substring(s.lastIndexOf("/") + 1);
                                    String format = name.substring(name.lastIndexOf(".") + 1);
                                    // The playback URL is the device path resolved through
                                    // DeviceHost.url, so host rewriting stays in one place.
                                    String playbackUrl = DeviceHost.url("http://192.168.0.1/" + s);
                                    // The thumbnail shares the media file's base name and swaps
                                    // the extension for THM, e.g. CLIP_001.MP4 becomes
                                    // CLIP_001.THM.
                                    String thumbnailUrl = playbackUrl.substring(0,
                                            playbackUrl.lastIndexOf(".") + 1)
                                            .concat("THM");
                                    // Only video files get a preview URL and a duration; photos
                                    // keep duration 0.
                                    boolean isVideo = MediaFileUtils.isVideoFile(format);
                                    String lowResPlayUrl = "";
                                    int duration = 0;
                                    // Slow-motion clips, whose name contains SLOW, preview from
                                    // the MP4 itself, while other videos preview from the matching
                                    // LRV file; duration is the time attribute in milliseconds
                                    // divided by 1000 with rounding mode 1 (down) at the
                                    // dividend's scale, so 61500 becomes 61 seconds.
                                    if (isVideo) {
                                        // 视频使用低分辨率文件进行预览播放
                                        if (name.contains("SLOW"))
                                            lowResPlayUrl = playbackUrl.substring(0,
                                                    playbackUrl.lastIndexOf(".") + 1)
                                                    .concat("MP4");
                                        else
                                            lowResPlayUrl = playbackUrl.substring(0,
                                                    playbackUrl.lastIndexOf(".") + 1)
                                                    .concat("LRV");
                                        // 转换为秒，舍去小数
                                        duration = new BigDecimal(RegularUtils.matchLong(rs,
                                                "time=\"(.*?)\""))
                                                .divide(new BigDecimal(1000), 1)
                                                .intValue();
                                    }

                                    // Size comes straight from the size attribute of the info
                                    // response, with no unit conversion.
                                    long size = RegularUtils.matchLong(rs,
                                            "size=\"(.*?)\"");

                                    String date = "";
                                    long timestamp = 0;

                                    // A missing or unparsable create attribute is logged and
                                    // leaves the timestamp at 0, so such files still appear in the
                                    // list and sort by that value.
                                    try {
                                        date = extractRegexGroup(rs, "create=\"(.*?)\"");
                                        timestamp = dateFormat.parse(date).getTime();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    MediaBean mediaBean = new MediaBean(
                                            name,
                                            s,
                                            0L,
                                            thumbnailUrl,
                                            playbackUrl,
                                            format,
                                            isVideo);
                                    // The constructor's fourth and fifth arguments are set first;
                                    // setPlaybackUrl then overwrites the playback URL with the
                                    // preview URL worked out above.
                                    mediaBean.setDate(timestamp);
                                    mediaBean.setDuration(duration);
                                    mediaBean.setSize(size);
                                    mediaBean.setPlaybackUrl(lowResPlayUrl);
                                    LogUtil.logDebug(mediaBean.toString());
                                    return mediaBean;
                                }))
                .sorted(new MediaBeanDateComparator())
                .toList()
                .toObservable();
    }

    /**
     * DIS availability depends on the current capture resolution, so its setting is built from the
     * MEDIAMODE read; FOV is a common parameter mapped to a named preset; all other keys go to the
     * parent.
     */
    @Override
    public Observable<Setting> buildSettingByKey(WorkMode workMode, String key) {
        if (Objects.equals(key, "DIS")) {
            String readMode = workMode.getKey();
            String value = "MEDIAMODE";
            // The MEDIAMODE response goes to applyResolution, which either disables DIS or makes a
            // second request for its real value.
            return api.getWorkModeParam(readMode, value).flatMap(
                    (Function<String, ObservableSource<? extends Setting>>)
                            rs -> applyResolution(key, workMode, rs));
        } else if (Objects.equals(key, "FOV")) {
            return api.getCommParam(key)
                    .map(result -> parseFovSetting(key, result));
        }
        return super.buildSettingByKey(workMode, key);
    }

    /**
     * Returns the selectable options for a key: DIS options come from the device's capability
     * string, while FOV always offers the fixed presets SWA, WA, PP and NA in that order.
     */
    @Override
    public Observable<List<Params>> setParameter(WorkMode workMode, String parameter) {
        if (parameter.equals("DIS")) {
            final String this_key = parameter;
            String attrType = workMode.getKey();
            return api.getWorkModeParamCapability(attrType, this_key)
                    .map(rs -> parseCapabilities(this_key, rs));
        } else if (parameter.equals("FOV")) {
            List<Params> params = new ArrayList<>();
            Params param1 = new Params("SWA",
                    parseParamValue(parameter, "SWA"),
                    getSettingValueName(parameter, "SWA"));
            Params param2 = new Params("WA",
                    parseParamValue(parameter, "WA"),
                    getSettingValueName(parameter, "WA"));
            Params param3 = new Params("PP",
                    parseParamValue(parameter, "PP"),
                    getSettingValueName(parameter, "PP"));
            Params param4 = new Params("NA",
                    parseParamValue(parameter, "NA"),
                    getSettingValueName(parameter, "NA"));
            params.add(param1);
            params.add(param2);
            params.add(param3);
            params.add(param4);
            return Observable.just(params);
        } else {
            return super.setParameter(workMode, parameter);
        }
    }

    /**
     * GRAVITY and SCREEN_DORMANT get model-specific labels; for SCREEN_DORMANT a Chinese locale
     * gets a hard-coded label instead of the string resource.
     */
    @Override
    public String getSettingName(String key) {
        if (key.equals("GRAVITY")) {
            return context.getString(com.altavan.sportdv.R.string.orientation_lock);
        }
        if (key.equals("SCREEN_DORMANT")) {
            if (LanguageUtils.getLanguageCode(LanguageUtils.getCurrentLocale()).equals("zh")) {
                return "屏幕休眠";
            }
            return context.getString(com.altavan.sportdv.R.string.set_auto_screen);
        }
        return super.getSettingName(key);
    }

    /**
     * Versions whose current string contains BV are never reported as outdated; otherwise the text
     * between a D and the next V in each string is parsed as yyyyMMdd and the two times are
     * compared.
     */
    @Override
    public boolean isNewerVersion(String currentVersion, String newVersion) {
        if (currentVersion.contains("BV")) {
            return false;
        }
        DateFormat format = new SimpleDateFormat("yyyyMMdd");
        // The lazy first group stops at the first V after a D, and because the find loop keeps the
        // last match, a later D...V pair wins over an earlier one.
        Pattern pattern = Pattern.compile("D(.*?)V(.*?)$");
        try {
            Matcher oldMatcher = pattern.matcher(currentVersion);
            long newDateStamp = 0L;
            long oldDateStamp = 0L;
            // If a string has no match its stamp stays 0, so an update is reported only when the
            // new date is strictly later; a parse failure falls through to false.
            while (oldMatcher.find()) {
                oldDateStamp = format.parse(oldMatcher.group(1)).getTime();
            }
            System.out.println("oldDateStamp " + oldDateStamp);
            Matcher newMatcher = pattern.matcher(newVersion);
            while (newMatcher.find()) {
                newDateStamp = format.parse(newMatcher.group(1)).getTime();
            }
            System.out.println("newDateStamp " + newDateStamp);
            if (newDateStamp > oldDateStamp) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The workMode field is updated only when the switch succeeded, so a failed switch keeps the
     * previous mode.
     */
    public final void setCurrentMode(WorkMode workMode, Boolean result) {
        // 切换成功后才更新当前模式
        if (result) {
            this.workMode = workMode;
        }
    }

    /**
     * For DELAY_PHOTO the countdown setting is read and turned into a CountDownConfig, and
     * buildCountDown forces the countdown to 3 s if it is off; other modes use the parent.
     */
    @Override
    public Observable<CountDownConfig> getWorkModeConfig(WorkMode workMode) {
        if (workMode == WorkMode.DELAY_PHOTO) {
            // 获取计时拍照状态和参数
            return buildSettingByKey(workMode, "PHOTO_COUNTDOWN")
                    // 倒计时关闭时切换到3s
                    .flatMap((Function<Setting, ObservableSource<CountDownConfig>>) rs ->
                            buildCountDown(workMode, rs));
        }
        return super.getWorkModeConfig(workMode);
    }

    /**
     * Switches the device to the mode, runs that mode's burst and countdown preparation, and
     * checks only the last response in the chain; the Boolean then drives setCurrentMode.
     */
    @Override
    public Observable<Boolean> getParamList(WorkMode workMode) {
        return api.setWorkMode(workMode.getKey())
                .flatMap((Function<String, ObservableSource<String>>) rs -> runPhotoPrep(workMode, rs))
                .map(rs -> {
                    // A failed response check is logged and becomes FALSE instead of an error, so
                    // callers see false; network errors earlier in the chain still propagate as
                    // errors.
                    try {
                        return checkResponseResult(rs);
                    } catch (Exception e) {
                        LogUtil.logDebug("setWorkMode " + workMode.getKey() + " " + e.getMessage());
                    }
                    return Boolean.FALSE;
                })
                .doOnNext(result -> setCurrentMode(workMode, result));
    }

    /**
     * Routes each key to the right device call; DIS and LDC are linked so that HorizonSteady is
     * only ever set with LDC on, and LDC is only turned off after HorizonSteady is cleared.
     */
    @Override
    public Observable<Boolean> updateParam(WorkMode workMode, String key, String param) {
        if (Objects.equals(key, "GRAVITY")) {
            return api.setCommParam(key, param)
                    .map(this::checkResponseResult);
        } else if (Objects.equals(key, "DIS")) {
            // HorizonSteady needs lens correction, so LDC is set to ON first and DIS is sent only
            // after that reply; the LDC reply itself is not checked, only the final DIS reply is.
            if (param.equals("HorizonSteady")) {
                // 水平锁定前先打开镜头矫正
                final String finalParam = param;
                String attrType = workMode.getKey();
                String ldcAttr = "LDC";
                String ldcValue = "ON";
                return api.setWorkModeParam(attrType, ldcAttr, ldcValue)
                        .flatMap((Function<String, ObservableSource<String>>) rs ->
                                sendModeAttr(workMode, key, finalParam, rs))
                        .map(this::checkResponseResult);
            } else {
                return api.setWorkModeParam(workMode.getKey(), key, param)
                        .map(this::checkResponseResult);
            }
        } else if (Objects.equals(key, "LDC")) {
            // Turning LDC off first reads DIS, and if DIS is HorizonSteady it is switched off
            // before LDC is sent, so the device is never left in HorizonSteady without LDC.
            if (param.equals("OFF")) {
                final String finalParam = param;
                String attrType = workMode.getKey();
                String disAttr = "DIS";
                return api.getWorkModeParam(attrType, disAttr)
                        .flatMap((Function<String, ObservableSource<String>>) rs ->
                                handleHorizonSteady(key, workMode, rs))
                        .flatMap((Function<String, ObservableSource<String>>) rs ->
                                sendAttr(workMode, key, finalParam, rs))
                        .map(this::checkResponseResult);
            } else {
                return api.setWorkModeParam(workMode.getKey(), key, param)
                        .map(this::checkResponseResult);
            }
        } else if (Objects.equals(key, "FOV")) {
            // Preset names map to device numbers: SWA or any unknown name gives 10, WA 25, PP 35
            // and NA 50; parseFovSetting maps these back by ranges.
            String value = "10";
            switch (param) {
                case "WA":
                    value = "25";
                    break;
                case "PP":
                    value = "35";
                    break;
                case "NA":
                    value = "50";
                    break;
                case "SWA":
                default:
                    break;
            }
            return api.setCommParam(key, value)
                    .map(this::checkResponseResult);
        } else if (key.equals("EXPTIME")) {
            // Fractional shutter values are sent with an underscore, e.g. 1/60 becomes 1_60.
            if (param.contains("/")) {
                param = param.replace("/", "_");
            }
            LogUtil.logWarning("设置快门参数: " + param);
            return api.setWorkModeParam(workMode.getKey(), key, param)
                    .map(this::checkResponseResult);
        } else {
            return super.updateParam(workMode, key, param);
        }
    }

    /**
     * Unzips the package into a firmware folder next to it, runs the upgrade chain, and emits true
     * 20 seconds after the upload succeeds; an extraction failure ends the stream with that error.
     */
    @Override
    public Observable<Boolean> uploadFirmware(File file, String mac) {
        return Observable.<File>create(emitter -> {
            try {
                emitter.onNext(ZipUtils.extractAllEntries(file.getAbsolutePath(),
                        new File(file.getParent(), "firmware").getAbsolutePath()));
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.tryOnError(e);
            }
        }).flatMap((Function<File, ObservableSource<Boolean>>) firmwareFile ->
                startUpgrade(mac, firmwareFile))
                .map(rs -> true)
                .delay(20, TimeUnit.SECONDS);
    }

    /***************************  升级固件  ********************************/

    public final ObservableSource<Boolean> startUpgrade(String mac, File file) {
        // Reads the battery first, because checkBatteryAndUpload refuses to upgrade on low charge.
        return api.getBatteryCapacity()
                .flatMap((Function<String, ObservableSource<Boolean>>) rs ->
                        checkBatteryAndUpload(mac, file, rs));
    }

    /**
     * checkResponseResult is called for its check on the battery reply; the capacity attribute
     * must parse as an integer, and a non-numeric value throws.
     */
    public final ObservableSource<Boolean> checkBatteryAndUpload(String mac, File file, String rs) {
        checkResponseResult(rs);
        String capacity = extractRegexGroup(rs, "capacity=\"(.*?)\"");
        String charge = extractRegexGroup(rs, "charge=\"(.*?)\"");
        int batteryCapacity = Integer.valueOf(capacity);
        // Upload starts only above 50, so 51 passes while 50 throws ApiException 20220, which ends
        // the stream with an error; the device is first sent the model id, the MAC and the file
        // length.
        if (batteryCapacity > 50) {
            return api.checkUpgradePktInfo("HI3519DV500-SCREEN-IMX386", mac, file.length())
                    .flatMap((Function<String, ObservableSource<Boolean>>) prepareResponse ->
                            uploadFirmwarePart(file, prepareResponse));
        } else
            throw new ApiException(20220, "电量太低，不能升级");
    }

    /**
     * The registration reply is checked before the file is sent as the multipart part fw with its
     * own file name and a wildcard media type; the upload reply is checked too.
     */
    public final ObservableSource<Boolean> uploadFirmwarePart(File file, String prepareResponse) {
        checkResponseResult(prepareResponse);
        RequestBody requestBody = RequestBody.create(MediaType.parse("*/*"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("fw", file.getName(), requestBody);
        return api.uploadFile(part).map(this::checkResponseResult);
    }

    /**
     * Disables DIS for the three high-frame-rate modes 1080P120, 720P240 and 720P120, using the
     * key as the value; otherwise it reads the real DIS value for the work mode.
     */
    public final ObservableSource<Setting> applyResolution(String key,
                                                           WorkMode workMode,
                                                           String rs) {
        LogUtil.logVerbose("attrKey " + key + rs);
        String module = extractRegexGroup(rs, "value=\"(.*?)\"");
        // 这些高帧率分辨率下防抖不可用
        if (module.equals("1080P120") || module.equals("720P240") || module.equals("720P120")) {
            Setting setting = buildSetting(key, key, Setting.SOURCE_TYPE_WORK_MODE);
            setting.setEnabled(false);
            return Observable.just(setting);
        }
        String attrType = workMode.getKey();
        return api.getWorkModeParam(attrType, key)
                .map(result -> parseSetting(key, result)
                );
    }

    /**
     * Builds a work-mode Setting from the value attribute of a device response.
     */
    public final Setting parseSetting(String key,
                                      String result) {
        String value = extractRegexGroup(result, "value=\"(.*?)\"");
        return buildSetting(key, value, Setting.SOURCE_TYPE_WORK_MODE);
    }

    /**
     * An OFF countdown is changed to 3 s on the device and reported as a 3-second config;
     * otherwise the current value must parse as an int, or parseInt throws and ends the stream
     * with an error.
     */
    public final ObservableSource<CountDownConfig> buildCountDown(WorkMode workMode, Setting setting) {
        if (setting.getParams().getValidValue().equals("OFF")) {
            return api.setWorkModeParam(workMode.getKey(), "PHOTO_COUNTDOWN",
                    "3s")
                    .map(s -> new CountDownConfig(true, 3));
        } else
            return Observable.just(new CountDownConfig(true,
                    Integer.parseInt((String) setting.getParams().getValidValue())));
    }

    /**
     * The prior response is ignored; the method exists only to chain the DIS write after the LDC
     * write.
     */
    public final ObservableSource<String> sendModeAttr(WorkMode workMode, String key, String param, String s) {
        return api.setWorkModeParam(workMode.getKey(), key, param);
    }

    /**
     * Switches DIS off only when its current value is HorizonSteady; any other value passes the
     * read response through unchanged, so the next step runs either way.
     */
    public final ObservableSource<String> handleHorizonSteady(String key,
                                                              WorkMode workMode,
                                                              String result) {
        LogUtil.logVerbose("attrKey " + key + result);
        String dis = extractRegexGroup(result, "value=\"(.*?)\"");
        if (dis.equals("HorizonSteady")) {
            // 关掉水平锁定
            return api.setWorkModeParam(workMode.getKey(), "DIS",
                    "OFF");
        }
        return Observable.just(result);
    }

    /**
     * Ignores the previous step's response and sends the pending attribute, which makes it the
     * last call in the LDC-off chain.
     */
    public final ObservableSource<String> sendAttr(WorkMode workMode,
                                                   String key,
                                                   String param,
                                                   String rs) {
        return api.setWorkModeParam(workMode.getKey(), key, param);
    }

    /**
     * 设置参数挡位
     */
    public final Setting parseFovSetting(String key,
                                         String result) {
        // Device FOV numbers map to presets by range: 20 or less is SWA, 21 to 30 WA, 31 to 40 PP
        // and above 40 NA, so 25 becomes WA; a non-numeric value is kept as the raw label.
        String fov = extractRegexGroup(result, "value=\"(.*?)\"");
        LogUtil.logVerbose("FOV Value =" + fov);
        try {
            int fovValue = Integer.parseInt(fov);
            if (fovValue <= 20)
                fov = "SWA";
            else if (fovValue <= 30)
                fov = "WA";
            else if (fovValue <= 40)
                fov = "PP";
            else
                fov = "NA";
            return buildSetting(key, fov, Setting.SOURCE_TYPE_SYSTEM);
        } catch (Exception e) {
        }
        return buildSetting(key, fov, Setting.SOURCE_TYPE_SYSTEM);
    }

    /**
     * Splits the capability attribute on commas and builds one Params per entry in device order,
     * e.g. OFF,ON,HorizonSteady gives three options.
     */
    public final List<Params> parseCapabilities(String key,
                                                String result) {
        String disParameters = extractRegexGroup(result, "capability=\"(.*?)\"");
        String[] disParameter = disParameters.split(",");
        List<Params> params = new ArrayList<>();
        for (int i = 0; i < disParameter.length; i++) {
            String v = disParameter[i];
            Params param = new Params(v, parseParamValue(key, v),
                    getSettingValueName(key, v));
            params.add(param);
        }
        return params;
    }

    /**
     * Runs mode-specific preparation after a mode switch so burst and countdown do not conflict;
     * the last device response is returned for checking, and modes not handled here return the
     * switch response unchanged.
     */
    public final ObservableSource<String> runPhotoPrep(WorkMode workMode, String s) {
        // Burst mode turns the countdown off, sets JPEG, and sets burst to 3 if it is CLOSE; delay
        // mode closes burst and sets the countdown to 3 s if it is OFF; normal photo closes burst
        // and turns the countdown off.
        if (workMode == WorkMode.BURST_PHOTO) {
            // 1.关闭计时拍照倒计时拍照s: OFF
            return api.setWorkModeParam(workMode.getKey(), "PHOTO_COUNTDOWN", "OFF")
                    .flatMap((Function<String, ObservableSource<String>>) r -> setPhotoFormat(workMode, r))
                    .flatMap((Function<String, ObservableSource<String>>) r -> queryPhotoBurst(workMode, r))
                    .flatMap((Function<String, ObservableSource<String>>) r -> resetBurstCount(workMode, r));
        } else if (workMode == WorkMode.DELAY_PHOTO) {
            // 1.关闭连拍photo_burst: CLOSE
            return api.setWorkModeParam(workMode.getKey(), "PHOTO_BURST", "CLOSE")
                    .flatMap((Function<String, ObservableSource<String>>) r -> queryPhotoCountdown(workMode, r))
                    .flatMap((Function<String, ObservableSource<String>>) r -> resetCountdown(workMode, r));
        } else if (workMode == WorkMode.NORMAL_PHOTO) {
            // 1.关闭连拍photo_burst: CLOSE
            // 2.设置计时拍照s：OFF
            return api.setWorkModeParam(workMode.getKey(), "PHOTO_BURST", "CLOSE")
                    .flatMap((Function<String, ObservableSource<String>>) r -> disableCountdown(workMode, r));
        } else return Observable.just(s);
    }

    /**
     * Ignores the previous response and forces JPEG for burst shooting.
     */
    public final ObservableSource<String> setPhotoFormat(WorkMode workMode, String r) {
        return api.setWorkModeParam(workMode.getKey(), "PHOTO_FORMAT", "JPEG");
    }

    /**
     * Reads the current burst value so resetBurstCount can tell whether burst is closed.
     */
    public final ObservableSource<String> queryPhotoBurst(WorkMode workMode, String r) {
        return api.getWorkModeParam(workMode.getKey(), "PHOTO_BURST");
    }

    /**
     * A closed burst is set to 3 shots; any other value keeps the user's burst count and passes
     * the read response on.
     */
    public final ObservableSource<String> resetBurstCount(WorkMode workMode, String r) {
        String result = extractRegexGroup(r, "value=\"(.*?)\"");
        boolean burstClosed = result.equals("CLOSE");
        if (burstClosed) {
            // 3.设置连拍为3张photo_burst: 3
            return api.setWorkModeParam(workMode.getKey(), "PHOTO_BURST", "3");
        }
        return Observable.just(r);
    }

    /**
     * Reads the current countdown value so resetCountdown can tell whether it is off.
     */
    public final ObservableSource<String> queryPhotoCountdown(WorkMode workMode, String r) {
        return api.getWorkModeParam(workMode.getKey(), "PHOTO_COUNTDOWN");
    }

    /**
     * An OFF countdown is set to 3 s so delay mode has a usable timer; any other value is kept and
     * the read response is passed on.
     */
    public final ObservableSource<String> resetCountdown(WorkMode workMode, String r) {
        String result = extractRegexGroup(r, "value=\"(.*?)\"");
        boolean countdownOff = result.equals("OFF");
        if (countdownOff) {
            // 3.倒计时关闭时设置计时拍照为3s
            return api.setWorkModeParam(workMode.getKey(), "PHOTO_COUNTDOWN", "3s");
        }
        return Observable.just(r);
    }

    /**
     * Ignores the previous response and turns the countdown off for normal single-shot photos.
     */
    public final ObservableSource<String> disableCountdown(WorkMode workMode, String r) {
        return api.setWorkModeParam(workMode.getKey(), "PHOTO_COUNTDOWN", "OFF");
    }


}
