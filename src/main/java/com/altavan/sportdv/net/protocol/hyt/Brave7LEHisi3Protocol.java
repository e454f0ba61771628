/*
 * Adapts the inherited camera protocol to one device model by overriding which setting keys each
 * work mode shows, how some settings are read, offered and written, how a mode switch prepares
 * photo parameters, and how media and firmware are handled. Most operations are RxJava chains over
 * the inherited api: a read's reply is scanned with extractRegexGroup for its value attribute, and
 * that value chooses the next request. Stabilization (DIS), gravity lock (GRAVITY) and lens
 * correction (LDC) are linked, so writing one may first rewrite another. The FOV setting is stored
 * on the device as a number but shown as one of four labels.
 */
package com.altavan.sportdv.net.protocol.hyt;

import com.altavan.sportdv.net.protocol.DeviceHost;
import android.text.TextUtils;

import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.commlib.utils.LanguageUtils;
import com.altavan.sportdv.R;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Brave7LEHisi3Protocol extends HytHisi2Protocol {

    public Brave7LEHisi3Protocol(String deviceAddress) {
        super(deviceAddress);
    }

    /**
     * Returns the same general keys for every work mode; the workMode argument is not read.
     */
    @Override
    public List getGeneralKeys(WorkMode workMode) {
        List keys = new ArrayList();
        keys.add("GRAVITY");
        keys.add("SCREEN_DORMANT");
        keys.add("SYS_DORMANT");
        keys.add("ATTR_FORMAT_SDCARD");
        keys.add("ATTR_RESET_DEVICE");
        keys.add("ATTR_DEVICE_INFO");
        return keys;
    }

    /**
     * 根据关键字（{Params#key}）设置参数设置项 {@link Setting}
     */
    @Override
    public Observable buildSettingByKey(WorkMode workMode, String key) {
        // DIS first needs the mode's MEDIAMODE, because some high frame rate resolutions make
        // stabilization unavailable; FOV is read as a common parameter rather than per mode.
        if (Objects.equals(key, "DIS")) {
            return api.getWorkModeParam(workMode.getKey(), "MEDIAMODE")
                    .flatMap(mediaMode -> buildDisSetting(key, workMode, mediaMode));
        }
        if (Objects.equals(key, "FOV")) {
            return api.getCommParam(key)
                    .map(dis -> buildFovSetting(key, dis));
        }
            return super.buildSettingByKey(workMode, key);
    }

    /**
     * response is the MEDIAMODE reply. For 1080P120, 720P240 or 720P120 the setting is built
     * disabled, with the key itself as its value, and DIS is not read; any other resolution
     * triggers a real read of DIS in the current mode.
     */
    private ObservableSource buildDisSetting(String key, WorkMode workMode, String response) {
        LogUtil.logVerbose("attrKey " + key + response);
        String mode = extractRegexGroup(response,"value=\"(.*?)\"");
        if (mode.equals("1080P120") || mode.equals("720P240") || mode.equals("720P120")) {
            Setting setting = buildSetting(key, key, 0x65);
            setting.setEnabled(false);
            return Observable.just(setting);
        } else {
            return api.getWorkModeParam(workMode.getKey(), key)
                    .map(dis -> buildValueSetting(key, dis));
        }
    }

    /**
     * Reports whatever DIS value the device holds as the setting value.
     */
    private Setting buildValueSetting(String key, String dis) {
        String value = extractRegexGroup(dis, "value=\"(.*?)\"");
        return buildSetting(key, value, 0x65);
    }

    /**
     * Maps the device's numeric field of view to a label by upper bounds: 15 gives SWA, 25 gives
     * WA, 35 gives PP, and anything above 40, such as 50, gives NA. These bands contain the
     * numbers updateParam writes (10, 25, 35, 50), so a written choice reads back as the same
     * label. A value that is not an integer fails parseInt and is passed through unchanged.
     */
    private Setting buildFovSetting(String key, String fov) {
        String value = extractRegexGroup(fov,"value=\"(.*?)\"");
        LogUtil.logVerbose("FOV Value =" + value);
        try {
            int fovValue = Integer.parseInt(value);
            if (fovValue <= 20) {
                value = "SWA";
            }else if (fovValue <= 30) {
                value = "WA";
            }else if (fovValue <= 40) {
                value = "PP";
            }else{
                value = "NA";
            }
            return buildSetting(key, value, 0x66);
        }catch (Exception e) {

        }
        return buildSetting(key, value, 0x66);
    }

    /**
     * 设置某个模式下该模式支持的Key，例如拍照模式支持：白平衡，拍照模式等
     */
    @Override
    public List getModeKeys(WorkMode mode) {
        // Burst, delay and time-lapse modes get their own lists, and of these only the delay photo
        // list includes EXPTIME; every other mode falls back to the parent's list.
        List<String> keys = new ArrayList<>();
        if (mode == WorkMode.BURST_PHOTO) {
            keys.add("MEDIAMODE");
            keys.add("PHOTO_BURST");
            keys.add("WHITE_BALANCE");
            keys.add("EV");
            keys.add("ISO");
        } else if (mode == WorkMode.DELAY_PHOTO) {
            keys.add("MEDIAMODE");
            keys.add("PHOTO_COUNTDOWN");
            keys.add("WHITE_BALANCE");
            keys.add("EV");
            keys.add("EXPTIME");
            keys.add("ISO");
        } else if (mode == WorkMode.TIME_LAPSE_VIDEO) {
            keys.add("MEDIAMODE");
            keys.add("LAPSE_INTERVAL");
            keys.add("ISO");
            keys.add("WHITE_BALANCE");
            keys.add("EV");
        } else {
            return super.getModeKeys(mode);
        }
        return keys;
    }

    /**
     * 拍照/录像工作类型的参数
     *
     * @param workMode 工作模式
     */
    @Override
    public List getPhotoOrVideoKeys(WorkMode workMode) {
        // OSD always comes first. Video modes get METRY, SHARPEN, COLOR, ENC_PAYLOAD_TYPE and LDC,
        // with DIS and AUDIO inserted only for normal video; photo modes get format, metering,
        // colour, sharpness, LDC and quality instead.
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
     * 获取某个参数的可选条目
     */
    @Override
    public Observable setParameter(WorkMode workMode, String key) {
        // DIS choices depend on the gravity lock, so GRAVITY is read before the capability list is
        // requested.
        if (key.equals("DIS")) {
            return api.getCommParam("GRAVITY")
                    .flatMap(gravity -> queryCapabilityParams(workMode, key, gravity));
        } else if (key.equals("FOV")) {
            // FOV offers a fixed set of four labels, in order from SWA to NA, instead of querying
            // the device; the labels are turned into numbers only when written in updateParam.
            List<Params> paramList = new ArrayList<>();
            paramList.add(new Params("SWA", HytHisi2Protocol.parseParamValue(key,"SWA"), getSettingValueName(key, "SWA")));
            paramList.add(new Params("WA", HytHisi2Protocol.parseParamValue(key,"WA"), getSettingValueName(key, "WA")));
            paramList.add(new Params("PP", HytHisi2Protocol.parseParamValue(key,"PP"), getSettingValueName(key, "PP")));
            paramList.add(new Params("NA", HytHisi2Protocol.parseParamValue(key,"NA"), getSettingValueName(key, "NA")));
            return Observable.just(paramList);
        } else {
            return super.setParameter(workMode, key);
        }
    }

    /**
     * response is the GRAVITY reply; its value is captured once and then applied to every entry of
     * the DIS capability list.
     */
    public final ObservableSource queryCapabilityParams(WorkMode workMode, String key, String response) {
        String value = extractRegexGroup(response,"value=\"(.*?)\"");
        return api.getWorkModeParamCapability(workMode.getKey(), key)
                .map(capability -> buildCapabilityParams(key, value, capability));
    }

    // 重力锁定开启时，地平线稳定选项置灰且不列出
    public final List buildCapabilityParams(String key, String value, String capability) {
        // The capability attribute is a comma-separated list, one Params per entry. For example,
        // capability "OFF,HorizonSteady" with gravity ON yields a list holding only OFF, since the
        // marked HorizonSteady entry is never added. An empty attribute still splits into one
        // empty entry.
        String cap = extractRegexGroup(capability,"capability=\"(.*?)\"");
        String[] caps = cap.split(",");
        List<Params> paramList = new ArrayList<>();
        for (String s : caps) {
            Object capvalue = HytHisi2Protocol.parseParamValue(key, s);
            String name = getSettingValueName(key, s);
            Params params = new Params(s
                    ,capvalue
                    ,name);
            if( value.equals("ON") && s.equals("HorizonSteady")) {
                params.setWhetherToGray(true);
            } else {
                paramList.add(params);
            }
        }
        return paramList;
    }

    /**
     * Used when writing GRAVITY; response is the current DIS reply. Turning the lock ON while DIS
     * is HorizonSteady first sets DIS to OFF and then writes GRAVITY, so the lock is never on
     * together with HorizonSteady. Only the final GRAVITY reply is checked, not the DIS reply. Any
     * other combination writes GRAVITY directly.
     */
    public final ObservableSource applyDisValue(String attrKey, String attrValue, WorkMode workMode, String response) {
        LogUtil.logVerbose("attrKey " + attrKey + response);
        String value = extractRegexGroup(response, "value=\"(.*?)\"");
        if( attrValue.equals("ON") && value.equals("HorizonSteady")) {
            return api.setWorkModeParam(workMode.getKey(), "DIS", "OFF")
                    .flatMap(res -> sendAttrValue(attrKey, attrValue, res))
                    .map(res -> checkResponseResult((String) res));
        } else {
            return api.setCommParam(attrKey, attrValue)
                    .map(this::checkResponseResult);
        }

    }

    /**
     * result is the reply of the preceding DIS reset and is ignored; the parameter only lets this
     * call sit inside a flatMap.
     */
    public final ObservableSource sendAttrValue(String attrKey, String attrValue, String result) {
        return api.setCommParam(attrKey, attrValue);

    }

    /**
     * The per-mode counterpart of sendAttrValue; result is the reply of the preceding step and is
     * not inspected.
     */
    public final ObservableSource setModeValue(WorkMode workMode, String attrKey, String attrValue, String result) {
        return api.setWorkModeParam(workMode.getKey(), attrKey, attrValue);

    }

    @Override
    public Observable updateParam(WorkMode workMode, String key, String value) {
        // GRAVITY reads DIS before writing, so applyDisValue can clear HorizonSteady first.
        if(Objects.equals(key, "GRAVITY")) {
            return api.getWorkModeParam(workMode.getKey(), "DIS")
                .flatMap(res -> applyDisValue(key, value, workMode, res));
        }else if(Objects.equals(key, "DIS")) {
            // HorizonSteady requires lens correction, so LDC is switched ON before DIS is written;
            // only the DIS reply is checked.
            if (value.equals("HorizonSteady")) {
                return api.setWorkModeParam(workMode.getKey(), "LDC", "ON")
                        .flatMap(res -> setModeAttr(workMode, key, value, res))
                        .map(res -> checkResponseResult((String) res));
            } else {
                return api.setWorkModeParam(workMode.getKey(), key, value)
                        .map(this::checkResponseResult);
            }
        }else if(Objects.equals(key, "LDC")) {
            // Turning LDC OFF would leave HorizonSteady without lens correction, so DIS is read,
            // reset to OFF if needed, and only then is LDC written.
            if(value.equals("OFF")) {
                return api.getWorkModeParam(workMode.getKey(), "DIS")
                        .flatMap(res -> resetDisIfHorizon(key, workMode, res))
                        .flatMap(res -> setModeValue(workMode, key, value, (String) res))
                        .map(res -> checkResponseResult((String) res));
            }else {
                return api.setWorkModeParam(workMode.getKey(), key, value)
                        .map(this::checkResponseResult);
            }
        }else if(Objects.equals(key, "FOV")) {
            // Converts the label back to the number the device stores; unknown labels fall back to
            // 10, the SWA value.
            String param;
            switch (value) {
                case "NA":
                    param = "50";
                    break;
                case "PP":
                    param = "35";
                    break;
                case "WA":
                    param = "25";
                    break;
                case "SWA":
                    param = "10";
                    break;
                default:
                    param = "10";
                    break;
            }
            return api.setCommParam(key, param)
                    .map(this::checkResponseResult);
        }else if (key.equals("EXPTIME")) {
            //快门参数 xx_xx
            String expValue = value;
            // A fractional shutter time such as 1/30 is sent as 1_30; values without a slash pass
            // unchanged.
            if (expValue.contains("/")) expValue = expValue.replace("/", "_");
            LogUtil.logWarning("设置快门参数: " + expValue);
            return api.setWorkModeParam(workMode.getKey(), key, expValue)
                    .map(this::checkResponseResult);
        }else{
            return super.updateParam(workMode, key, value);
        }
    }

    /**
     * Writes the mode parameter after the preceding LDC step; response is that step's reply and is
     * ignored.
     */
    public final ObservableSource setModeAttr(WorkMode workMode, String key, String value, String response) {
        return api.setWorkModeParam(workMode.getKey(), key, value);
    }

    /**
     * If the DIS reply shows HorizonSteady, emits the reply of setting DIS to OFF; otherwise it
     * re-emits the original reply, so the chain continues with no extra request.
     */
    public final ObservableSource resetDisIfHorizon(String key, WorkMode workMode, String response) {
        LogUtil.logVerbose("attrKey " + key + response);
        String gro = extractRegexGroup(response, "value=\"(.*?)\"");
        if (gro.equals("HorizonSteady")) {
            return api.setWorkModeParam(workMode.getKey(), "DIS", "OFF");
        }
        return Observable.just(response);
    }

    /**
     * 获取设置项显示名称
     */
    @Override
    public String getSettingName(String key) {
        // SCREEN_DORMANT uses a fixed Chinese label when the current locale's language is zh and
        // the string resource otherwise; every key other than GRAVITY and SCREEN_DORMANT takes the
        // parent's name.
        if (key.equals("GRAVITY")) {
            return context.getString(R.string.orientation_lock);
        } else if (key.equals("SCREEN_DORMANT")) {
            return LanguageUtils.getLanguage(LanguageUtils.getCurrentLocale()).equals("zh") ? "屏幕休眠" : context.getString(R.string.set_auto_screen);
        }
        return super.getSettingName(key);
    }

    @Override
    public Observable getParamList(WorkMode workMode) {
        // Switches the device mode, runs that mode's preparation writes, then checks only the last
        // reply. The current mode field changes only when that check passes, so a failed switch
        // leaves the previous mode recorded.
        return api.setWorkMode(workMode.getKey()).flatMap(r -> prepareModeSettings(workMode, r)
        ).map(res -> setWorkModeSafely(workMode, (String) res)
        ).doOnNext(aBoolean -> updateCurrentMode(workMode, (Boolean) aBoolean));
    }

    /**
     * Keeps burst and countdown apart: entering burst clears the countdown, forces JPEG, then
     * reads the burst count and replaces CLOSE; delay photo closes burst, then reads the countdown
     * and replaces OFF; single photo clears both. Other modes pass the setWorkMode reply through
     * unchanged.
     */
    private ObservableSource prepareModeSettings(WorkMode workMode, String r) {
        if (workMode == WorkMode.BURST_PHOTO) {
            return api.setWorkModeParam(workMode.getKey(), "PHOTO_COUNTDOWN", "OFF").flatMap(res -> requestPhotoFormat(workMode, res)
            ).flatMap(res -> queryPhotoBurst(workMode, (String) res)
            ).flatMap(res -> resetBurstIfClosed(workMode, (String) res));
        } else if (workMode == WorkMode.DELAY_PHOTO) {
            return api.setWorkModeParam(workMode.getKey(), "PHOTO_BURST", "CLOSE").flatMap(res -> queryPhotoCountdown(workMode, res)
            ).flatMap(res -> resetCountdownIfOff(workMode, (String) res));
        } else if (workMode == WorkMode.NORMAL_PHOTO) {
            return api.setWorkModeParam(workMode.getKey(), "PHOTO_BURST", "CLOSE")
                    .flatMap(res -> setCountdownOff(workMode, res));
        }
        return Observable.just(r);
    }

    /**
     * Turns a failed check into false, so the mode switch emits a Boolean instead of an error;
     * errors raised earlier in the chain are not caught here.
     */
    private Boolean setWorkModeSafely(WorkMode workMode, String res) {
        try {
            return this.checkResponseResult(res);
        } catch (Exception e) {
            LogUtil.logDebug("setWorkMode " + workMode.getKey() + " " + e.getMessage());
            return false;
        }
    }

    private ObservableSource requestPhotoFormat(WorkMode workMode, String res) {
        return api.setWorkModeParam(workMode.getKey(), "PHOTO_FORMAT", "JPEG");
    }

    private ObservableSource queryPhotoBurst(WorkMode workMode, String res) {
        return api.getWorkModeParam(workMode.getKey(), "PHOTO_BURST");
    }

    /**
     * Only the value CLOSE is replaced; an existing burst count is kept and its read reply is
     * passed on.
     */
    private ObservableSource resetBurstIfClosed(WorkMode workMode, String res) {
        String gro = extractRegexGroup(res,"value=\"(.*?)\"");
        if (gro.equals("CLOSE")) {
            // 连拍张数默认为3张
            return api.setWorkModeParam(workMode.getKey(), "PHOTO_BURST", "3");
        }
        return Observable.just(res);
    }

    private ObservableSource queryPhotoCountdown(WorkMode workMode, String res) {
        return api.getWorkModeParam(workMode.getKey(), "PHOTO_COUNTDOWN");
    }

    /**
     * Only OFF is replaced; an existing countdown is kept and its read reply is passed on.
     */
    private ObservableSource resetCountdownIfOff(WorkMode workMode, String res) {
        String gro = extractRegexGroup(res,"value=\"(.*?)\"");
        if (gro.equals("OFF")) {
            // 定时时间默认为3s
            return api.setWorkModeParam(workMode.getKey(), "PHOTO_COUNTDOWN", "3s");
        }
        return Observable.just(res);
    }

    private ObservableSource setCountdownOff(WorkMode workMode, String res) {
        return api.setWorkModeParam(workMode.getKey(), "PHOTO_COUNTDOWN", "OFF");
    }

    private void updateCurrentMode(WorkMode workMode, Boolean b) {
        if (b) {
            this.workMode = workMode;
        }
    }

    @Override
    public Observable getWorkModeConfig(WorkMode workMode) {
        if (workMode == WorkMode.DELAY_PHOTO) {
            // For delay photo, a countdown of OFF is replaced by 3s before the config is
            // reported.
            return buildSettingByKey(workMode, "PHOTO_COUNTDOWN")
                    .flatMap(setting -> toCountDownConfig(workMode, (Setting) setting));
        }
        return super.getWorkModeConfig(workMode);
    }

    @Override
    public Observable getMediaFiles(int page, int pageSize) {
        // An empty listing, or one containing SvrFuncResult, is dropped and yields an empty list.
        // Otherwise the listing is split on semicolons into paths, each path's info is fetched, a
        // MediaBean is built, and all beans are sorted by date and collected into one list.
        return api.getFileList(page, pageSize)
                .filter(r -> !TextUtils.isEmpty(r.trim()) && !r.contains("SvrFuncResult"))
                .flatMap(s -> Observable.fromArray(s.trim().split(";")))
                .flatMap(new Function<String, ObservableSource<MediaBean>>() {
                    // Derives every URL from the path: the thumbnail replaces the extension with
                    // THM, and a video plays from the MP4 when its name contains SLOW and from the
                    // LRV otherwise. The time attribute is in milliseconds and is rounded down to
                    // whole seconds, so 12345 gives 12. A create time that fails to parse leaves
                    // the date at 0.
                    private MediaBean buildMediaBean(String path, String info) {
                        String name = path.substring(path.lastIndexOf("/") + 1);
                        String extension = name.substring(name.lastIndexOf(".") + 1);
                        String url = DeviceHost.url("http://192.168.0.1/" + path);
                        String thumbUrl = url.substring(0, url.lastIndexOf(".") + 1).concat("THM");
                        boolean isVideo = MediaFileUtils.isVideoFile(extension);
                        int duration;
                        String playbackUrl;
                        if (isVideo) {
                            playbackUrl = name.contains("SLOW") ? url.substring(0, url.lastIndexOf(".") + 1).concat("MP4")
                                    : url.substring(0, url.lastIndexOf(".") + 1).concat("LRV");
                            duration = new BigDecimal(RegularUtils.matchLong(info, "time=\"(.*?)\"")).
                                    divide(new BigDecimal(1000), 1).intValue();
                        } else {
                            playbackUrl = "";
                            duration = 0;
                        }
                        long size = RegularUtils.matchLong(info, "size=\"(.*?)\"");
                        long date;
                        try {
                            String create = extractRegexGroup(info, "create=\"(.*?)\"");
                            date = dateFormat.parse(create).getTime();
                        } catch (Exception e) {
                            e.printStackTrace();
                            date = 0L;
                        }
                        MediaBean bean = new MediaBean(name, path, 0L, thumbUrl, url, extension, isVideo);
                        bean.setDate(date);
                        bean.setDuration(duration);
                        bean.setSize(size);
                        bean.setPlaybackUrl(playbackUrl);
                        LogUtil.logDebug(bean.toString());
                        return bean;
                    }

                    @Override
                    public ObservableSource<MediaBean> apply(final String s) throws Exception {
                        // Each path costs one extra info request; flatMap does not keep the
                        // listing order, so the final order comes only from the date sort.
                        return api.getFileInfo(s)
                                .map(info -> buildMediaBean(s, info));
                    }
                })
                .sorted(new MediaBeanDateComparator())
                .toList()
                .toObservable();
    }

    @Override
    public boolean isNewerVersion(String ver1, String ver2) {
        // If ver1 contains BV the answer is false. Otherwise the text after D is parsed as
        // yyyyMMdd and the text after the following V as a float; ver2 is newer if its date is
        // later, or if the dates match and its sub-version is higher. A version that does not
        // match keeps 0 for both parts, and any parse error returns false.
        if (ver1.contains("BV")){
            return false;
        }
        SimpleDateFormat shortSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Pattern pattern = Pattern.compile("D(.*?)V(.*?)$");
        try {
            long oldDateStamp = 0;
            float oldSubVersion = 0;
            long newDateStamp = 0;
            float newSubVersion = 0;
            Matcher matcher = pattern.matcher(ver1);
            while (matcher.find()) {
                oldDateStamp = shortSimpleDateFormat.parse(matcher.group(1)).getTime();
                oldSubVersion = Float.parseFloat(matcher.group(2));
            }
            System.out.println("oldDateStamp " + oldDateStamp);
            System.out.println("oldSubVersion " + oldSubVersion);
            matcher = pattern.matcher(ver2);
            while (matcher.find()) {
                newDateStamp = shortSimpleDateFormat.parse(matcher.group(1)).getTime();
                newSubVersion = Float.parseFloat(matcher.group(2));
            }
            System.out.println("newDateStamp " + newDateStamp);
            System.out.println("newSubVersion " + newSubVersion);
            if (newDateStamp > oldDateStamp) {
                return true;
            } else if (newDateStamp == oldDateStamp && newSubVersion > oldSubVersion) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    @Override
    public Observable uploadFirmware(File file, String version) {
        // Unzips the package into a firmware folder beside it, then checks the battery and the
        // package with the device, uploads the file, and holds the resulting true for 20 seconds
        // before emitting it.
        return Observable.create(emitter -> {
                    try {
                        String fwPath = new File(file.getParent(), "firmware").getAbsolutePath();
                        File fwZipFile = ZipUtils.extractAllEntries(file.getAbsolutePath(), fwPath);
                        emitter.onNext(fwZipFile);
                        emitter.onComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onError(e);
                        return;
                    }
                })
                .flatMap(obj -> startFirmwareUpload(version, (File) obj))
                .map(r -> true)
                .delay(20, TimeUnit.SECONDS);
    }

    public final ObservableSource startFirmwareUpload(String version, File fwZipFile) {
        return api.getBatteryCapacity()
                .flatMap(res -> checkBatteryAndUpload(version, fwZipFile, res));
    }

    public final ObservableSource checkBatteryAndUpload(String version, File fwZipFile, String res) {
        // The reply is checked before it is read. A capacity of 50 or less fails with ApiException
        // 20220, so 50 stops here and 51 continues; a non-numeric capacity makes Integer.valueOf
        // throw. The package check sends a fixed model string, the version and the file length.
        checkResponseResult(res);
        String capacity = extractRegexGroup(res,"capacity=\"(.*?)\"");
        String charge = extractRegexGroup(res,"charge=\"(.*?)\"");
        if(Integer.valueOf(capacity) <= 50) {
            throw new ApiException(20220,"电量太低，不能升级");
        }
        return api.checkUpgradePktInfo("HI3519DV500-SCREEN-IMX386", version, fwZipFile.length())
                .flatMap(r -> uploadFirmwarePart(fwZipFile, r));
    }

    public final ObservableSource uploadFirmwarePart(File fwZipFile, String r) {
        // Uploads only if the package check reply passes; the file goes as multipart part fw under
        // its own name with a wildcard media type.
        checkResponseResult(r);
        RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), fwZipFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("fw", fwZipFile.getName(), requestFile);
        return api.uploadFile(body);
    }

    private ObservableSource toCountDownConfig(WorkMode workMode, Setting setting) {
        // When the countdown is OFF, the config is emitted only after the device write returns and
        // reports 3; otherwise the stored value is parsed with parseInt and reported as is.
        if (setting.getParams().getValidValue().equals("OFF")) {
            return api.setWorkModeParam(workMode.getKey(), "PHOTO_COUNTDOWN", "3s")
                    .map(countdown -> new CountDownConfig(true, 3));
        } else {
            return Observable.just(new CountDownConfig(true, Integer.parseInt((String) setting.getParams().getValidValue())));
        }
    }
}
