/*
 * Adds a camera model's rules on top of HytHisi2Protocol's HTTP API for electronic stabilisation
 * (DIS), gravity, lens distortion correction (LDC), the settings-key lists and firmware upgrades.
 * Most methods take the raw response of an earlier call in ret and pull a quoted attribute out of
 * it with extractRegexGroup, then chain the next api call with RxJava flatMap. Stabilisation,
 * gravity and LDC depend on each other, so updates first read or change one parameter before
 * writing another. The firmware upgrade runs as one chain: unzip, battery check, package check,
 * multipart upload, then a fixed delay.
 */
package com.altavan.sportdv.net.protocol.hyt;

import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.sportdv.bean.device.Params;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.utils.ZipUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.util.Objects;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Brave7Hisi2Protocol extends HytHisi2Protocol {

    public Brave7Hisi2Protocol(String url) {
        super(url);
    }

    /**
     * Takes the value="..." attribute of a work-mode parameter response and wraps it as a
     * work-mode Setting under key.
     */
    public final Setting parseSetting(String key, String ret) {
        String value = extractRegexGroup(ret, "value=\"(.*?)\"");
        return buildSetting(key, value, Setting.SOURCE_TYPE_WORK_MODE);
    }

    /**
     * Here ret is the MEDIAMODE response. For the three listed media modes, no DIS request is sent
     * and a disabled Setting is emitted at once; otherwise the DIS value is fetched and parsed.
     */
    public final ObservableSource<? extends Setting> getSettingSource(String key, WorkMode workMode, String ret) {
        LogUtil.logVerbose("attrKey " + key + ret);
        String value = extractRegexGroup(ret, "value=\"(.*?)\"");
        //1080P120/720P240/720P120模式下，电子防抖不可用
        if (value.equals("1080P120") || value.equals("720P240") || value.equals("720P120")) {
            //设置为不可用
            Setting setting = buildSetting(key, key, Setting.SOURCE_TYPE_WORK_MODE);
            setting.setEnabled(false);
            return Observable.just(setting);
        }
        // Runs only when the media mode allows stabilisation.
        return api.getWorkModeParam(workMode.getKey(), key).map(retVal -> parseSetting(key, retVal));
    }

    /**
     * Splits the comma-separated capability attribute into one Params per option, in device order.
     * If curValue is "ON", the HorizonSteady option is marked gray and left out of the list. For
     * example, "OFF,ON,HorizonSteady" with gravity ON gives two entries.
     */
    public final List buildParams(String key, String curValue, String ret) {
        String capability = extractRegexGroup(ret, "capability=\"(.*?)\"");
        String[] paramArray = capability.split(",");
        List params = new ArrayList();
        for (String paramValue : paramArray) {
            Object value = parseParamValue(key, paramValue);
            String name = getSettingValueName(key, paramValue);
            Params param = new Params(paramValue, value, name);
            //陀螺仪开启时，“倾斜校正”不可选
            if (curValue.equals("ON") && paramValue.equals("HorizonSteady"))
                param.setWhetherToGray(true);
            else
                params.add(param);
        }
        return params;
    }

    /**
     * Here ret is the GRAVITY response, and its current value decides which DIS options
     * buildParams keeps.
     */
    public final ObservableSource<List> getParamsSource(WorkMode workMode, String key, String ret) {
        String curValue = extractRegexGroup(ret, "value=\"(.*?)\"");
        return api.getWorkModeParamCapability(workMode.getKey(), key).map(retVal -> buildParams(key, curValue, retVal));
    }

    /**
     * ret is ignored, so the earlier step's response is not inspected here.
     */
    public final ObservableSource sendAttribute(String attrKey, String attrValue, String ret) {
        return api.setCommParam(attrKey, attrValue);
    }

    /**
     * Here ret is the current DIS response. Turning gravity on while DIS is HorizonSteady first
     * sets DIS to OFF and only then sends the gravity value. Only the last response is passed to
     * checkResponseResult.
     */
    public final ObservableSource applyGravity(String key, String value, WorkMode workMode, String ret) {
        LogUtil.logVerbose("attrKey " + key + ret);
        String attrVal = extractRegexGroup(ret, "value=\"(.*?)\"");
        //当前电子防抖“倾斜校正”模式下，再选“陀螺仪“
        if (value.equals("ON") && attrVal.equals("HorizonSteady")) {
            //切换成“禁用”，再选中“陀螺仪”
            return api.setWorkModeParam(workMode.getKey(), "DIS", "OFF")
                    .flatMap(retVal -> sendAttribute(key, value, retVal))
                    .map(retVal -> checkResponseResult((String) retVal));
        }
        // Any other combination writes gravity directly as a common parameter.
        return api.setCommParam(key, value).map(retVal -> checkResponseResult(retVal));
    }

    /**
     * ret, the LDC response, is not checked before DIS is written.
     */
    public final ObservableSource applyDisSetting(WorkMode workMode, String key, String value, String ret) {
        return api.setWorkModeParam(workMode.getKey(), key, value);
    }

    /**
     * 关闭“镜头畸变矫正”时，如果当前电子防抖是“倾斜校正”模式，
     * 则先将电子防抖改为“禁用”模式
     */
    public final ObservableSource resetDisForLdc(String key, WorkMode workMode, String ret) {
        LogUtil.logVerbose("attrKey " + key + ret);
        String curValue = extractRegexGroup(ret, "value=\"(.*?)\"");
        // Only HorizonSteady forces DIS off; otherwise the DIS response passes through unchanged
        // so the chain can continue.
        if (curValue.equals("HorizonSteady"))
            return api.setWorkModeParam(workMode.getKey(), "DIS", "OFF");
        return Observable.just(ret);
    }

    /**
     * The response from resetDisForLdc arrives as ret and is not inspected before LDC is written.
     */
    public final ObservableSource setLdcOff(WorkMode workMode, String key, String value, String ret) {
        return api.setWorkModeParam(workMode.getKey(), key, value);
    }

    /**
     * Verifies the package-check response, then sends the file as the multipart form field "fw".
     */
    public final ObservableSource uploadFirmwarePart(File file, String ret) {
        checkResponseResult(ret);
        RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("fw", file.getName(), requestFile);
        return api.uploadFile(body);
    }

    /**
     * Here ret is the device attribute response. A capacity of 50 or less aborts the chain with
     * ApiException before any upload; a non-numeric capacity makes Integer.valueOf throw instead.
     */
    public final ObservableSource checkBatteryAndUpload(String token, File file, String ret) {
        checkResponseResult(ret);
        String capacity = extractRegexGroup(ret, "capacity=\"(.*?)\"");
        String charge = extractRegexGroup(ret, "charge=\"(.*?)\"");
        if (Integer.valueOf(capacity) <= 50) {
            throw new ApiException(20220, "电量太低，不能升级");
        }
        // The file length goes with the package check; the upload only starts after that response
        // is received.
        return api.checkUpgradePktInfo("HI3519DV500-SCREEN-IMX386", token, file.length())
                .flatMap(retVal -> uploadFirmwarePart(file, retVal));
    }

    public final ObservableSource prepareUpgrade(String token, File file) {
        return api.getDeviceAttr().flatMap(ret -> checkBatteryAndUpload(token, file, ret));
    }

    /**
     * 获取适配的照片或者录像能力
     */
    @Override
    public List getPhotoOrVideoKeys(WorkMode workMode) {
        // OSD comes first for every mode, and DIS and AUDIO are offered only in normal video.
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
            keys.add("LDC");
        } else {
            keys.add("PHOTO_FORMAT");
            keys.add("METRY");
            keys.add("COLOR");
            keys.add("FSWDR");
            keys.add("SHARPEN");
            keys.add("LDC");
            keys.add("PHOTO_QF");
        }
        return keys;
    }

    @Override
    public List getModeKeys(WorkMode workMode) {
        List<String> keys = new ArrayList<>();
        // Burst and delayed photo get their own fixed lists; every other mode uses the parent's
        // keys.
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
        } else
            keys = super.getModeKeys(workMode);
        return keys;
    }

    @Override
    public Observable setParameter(WorkMode workMode, String key) {
        // DIS options depend on the current GRAVITY value, so that value is read first and decides
        // which options are shown.
        if (key.equals("DIS")) {
            return api.getCommParam("GRAVITY").flatMap(ret -> getParamsSource(workMode, key, ret));
        }
        return super.setParameter(workMode, key);
    }

    @Override
    public Observable buildSettingByKey(WorkMode workMode, String key) {
        // The DIS setting depends on the media mode, so MEDIAMODE is read first.
        if (Objects.equals(key, "DIS")) {
            return api.getWorkModeParam(workMode.getKey(), "MEDIAMODE")
                    .flatMap(ret -> getSettingSource(key, workMode, ret));
        }
        return super.buildSettingByKey(workMode, key);
    }

    @Override
    public boolean isNewerVersion(String currentVersion, String latestVersion) {
        // A current version containing "BV" is never reported as older.
        if (currentVersion.contains("BV")) {
            return false;
        }
        long stamp1 = 0, stamp2 = 0;
        float number1 = 0, number2 = 0;
        //正则表达式来提取日期和数字部分
        String regex = "D(.*?)V(.*?)$";
        // Group 1 is the text between D and V, parsed as yyyyMMdd; group 2 is everything after V,
        // parsed as a float.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Pattern pattern = Pattern.compile(regex);
        try {
            Matcher matcher1 = pattern.matcher(currentVersion);
            // If the pattern never matches, the stamp and number stay 0.
            while (matcher1.find()) {
                stamp1 = sdf.parse(matcher1.group(1)).getTime();
                number1 = Float.parseFloat(matcher1.group(2));
            }
            System.out.println("oldDateStamp " + stamp1);
            System.out.println("oldSubVersion " + number1);
            Matcher matcher2 = pattern.matcher(latestVersion);
            while (matcher2.find()) {
                stamp2 = sdf.parse(matcher2.group(1)).getTime();
                number2 = Float.parseFloat(matcher2.group(2));
            }
            System.out.println("newDateStamp " + stamp2);
            System.out.println("newSubVersion " + number2);
            // The date wins first and the sub-version only breaks ties. For example, with equal
            // dates, 1.2 against 1.3 returns true.
            if (stamp2 > stamp1) {
                return true;
            } else if (stamp2 == stamp1) {
                if (number2 > number1)
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when any parse throws, or when both versions are equal.
        return false;
    }

    @Override
    public Observable updateParam(WorkMode workMode, String key, String value) {
        // Gravity is set only after DIS is read, because applyGravity may have to turn DIS off
        // first.
        if (Objects.equals(key, "GRAVITY")) {
            return api.getWorkModeParam(workMode.getKey(), "DIS")
                    .flatMap(ret -> applyGravity(key, value, workMode, ret));
        } else if (Objects.equals(key, "DIS")) {
            // HorizonSteady needs LDC on, so LDC is set before DIS, and only the DIS response is
            // checked.
            if (value.equals("HorizonSteady")) {
                //倾斜校正需要先打开LDC
                return api.setWorkModeParam(workMode.getKey(), "LDC", "ON")
                        .flatMap(ret -> applyDisSetting(workMode, key, value, ret))
                        .map(ret -> checkResponseResult((String) ret));
            }
            return api.setWorkModeParam(workMode.getKey(), key, value).map(ret -> checkResponseResult(ret));
        } else if (Objects.equals(key, "LDC")) {
            // Turning LDC off may first force DIS off, through resetDisForLdc, so that
            // HorizonSteady is never left on without LDC.
            if (value.equals("OFF")) {
                return api.getWorkModeParam(workMode.getKey(), "DIS")
                        .flatMap(ret -> resetDisForLdc(key, workMode, ret))
                        .flatMap(ret -> setLdcOff(workMode, key, value, (String) ret))
                        .map(ret -> checkResponseResult((String) ret));
            }
            return api.setWorkModeParam(workMode.getKey(), key, value).map(ret -> checkResponseResult(ret));
        }
        return super.updateParam(workMode, key, value);
    }

    @Override
    public Observable uploadFirmware(File file, String token) {
        // Unzips into a "firmware" folder next to the archive and emits the File that ZipUtils
        // returns. Unzip errors go to onError. The upgrade chain's result is replaced by true and
        // delivered 20 seconds later.
        return Observable.create((ObservableOnSubscribe<File>) emitter -> {
                    try {
                        File firmwareZip = ZipUtils.extractAllEntries(file.getAbsolutePath(), new File(file.getParent(), "firmware").getAbsolutePath());
                        emitter.onNext(firmwareZip);
                        emitter.onComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    }
                }).flatMap(ret -> prepareUpgrade(token, ret))
                .map(ret -> true).delay(20, TimeUnit.SECONDS);
    }
}
