/*
 * Drives a camera over HTTP through HisiDVApi and turns its text replies, made of key="value"
 * attributes, into settings, option lists, work modes, media entries and simple flags for the app.
 * The usual path is an api request, then matchGroup to pull one attribute out of the reply, with
 * checkResponse turning any reply that carries a SvrFuncResult marker into an ApiException with a
 * code. State is shared through fields: isConnected sets the context and builds the work mode
 * list, connectDevice stores softVersion, and getDeviceInfo or getParamList caches the current
 * workMode that titles, icons and media listings read. Several interface methods do other work
 * than their names, for example getBatteryLevel runs the firmware update check, syncTime lists the
 * card's media and stopRecording listens for pushed events.
 */
package com.altavan.sportdv.net.protocol.hyt;

import com.altavan.sportdv.net.protocol.DeviceHost;
import android.content.Context;
import android.text.TextUtils;

import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.sportdv.R;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.bean.comparator.MediaBeanDateComparator;
import com.altavan.sportdv.bean.device.DeviceFeature;
import com.altavan.sportdv.bean.device.DevicePlatform;
import com.altavan.sportdv.bean.device.Params;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.bean.device.workmode.CountDownConfig;
import com.altavan.sportdv.bean.device.workmode.IntervalConfig;
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig;
import com.altavan.sportdv.constant.CommonConstant;
import com.altavan.sportdv.db.FirmwareDAO;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.db.entity.FirmwareVersionBean;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.event.DeviceEvent;
import com.altavan.sportdv.event.V50XMsgBean;
import com.altavan.sportdv.exception.LowerMinimumVersionException;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.net.api.HisiDVApi;
import com.altavan.sportdv.net.protocol.IDeviceProtocol;
import com.altavan.sportdv.rxjava.RxServerSocket;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.utils.GsonUtil;
import com.altavan.sportdv.utils.MediaFileUtils;
import com.altavan.sportdv.utils.NetworkUtils;
import com.altavan.sportdv.utils.RegularUtils;
import com.altavan.sportdv.utils.WifiUtils;
import com.altavan.sportdv.utils.ZipUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * One instance serves one camera model; deviceModel is fixed at construction and picks the
 * platform branches below, while the other public fields are filled in during use.
 */
public class HytHisiProtocol implements IDeviceProtocol {


    /**
     * Shared client taken from the HttpMethods singleton; its calls return the camera's raw reply
     * text, which the methods here parse.
     */
    public HisiDVApi api;

    /**
     * Compared against DevicePlatform model names to switch features, work modes and setting keys
     * per camera.
     */
    public final String deviceModel;

    /**
     * Set by isConnected or setContext and needed by getTitle and getDisplayValue; the static
     * getString uses the application instance instead, so it works before this is set.
     */
    public Context context;

    /**
     * Built by isConnected; findWorkMode searches it and startRecording emits it, so both need
     * isConnected to have run first.
     */
    public List<WorkMode> workModes;
    /**
     * Current work mode, cached by getDeviceInfo and by a successful getParamList; getTitle and
     * getIconRes read it for MEDIAMODE, so it must be set before settings are built.
     */
    public WorkMode workMode;
    /**
     * Format of the create attribute in file info replies; a reply in any other form leaves the
     * media date at 0 in syncTime.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public String logTag = "V50XDataSource";
    /**
     * Non-greedy capture of the text between the quotes after SvrFuncResult=, which checkResponse
     * uses to pick the error code.
     */
    public String resultPattern = "SvrFuncResult=\"(.*?)\"";


    /**
     * Written by parseSoftVersion during connectDevice; syncTime passes it to isOlderThan2021 when
     * building Brave7 download links.
     */
    public String softVersion;

    /**
     * Only stores the model and takes the api client; context, workModes and workMode stay null
     * until isConnected and a mode read have run.
     */
    public HytHisiProtocol(String deviceModel) {
        this.deviceModel = deviceModel;

        api = HttpMethods.getInstance().getHisiDVApi();
    }

    @Override
    public Observable<Setting> getSettings() {
        // Reads the device attributes and wraps the softversion attribute in one read-only text
        // setting; an error reply surfaces as ApiException from parseVersionSetting.
        return api.getDeviceAttr()
                .map(stdout -> {
                    return parseVersionSetting(stdout);
                });
    }

    public final Setting parseVersionSetting(String stdout) {
        // checkResponse throws first, so an error reply never becomes a setting; a reply without
        // softversion yields a setting holding null.
        checkResponse(stdout);

        String version = matchGroup(stdout, "softversion=\"(.*?)\"");

        return new Setting(getString(R.string.set_dvr_version)
                , "ATTR_VERSION_NAME", new Params(version), Setting.SOURCE_TYPE_OTHER
                , Setting.UI_TYPE_TEXT);
    }


    @Override
    public DeviceFeature getDeviceFeature() {
        // Only BRAVE7_HISI gets the four flags set to true; the other platforms, including any not
        // named here, fall to the default feature set.
        DevicePlatform platform = CommonConstant.findPlatformByModel(deviceModel);
        switch (platform) {
            case BRAVE7_HISI:
                return new DeviceFeature(true, true, true, true);
            case BRAVE6PRO_HISI:
            case V50PRO_HISI:
            default:
                return new DeviceFeature();
        }
    }

    @Override
    public void disconnect() {
        // Drops this phone as an event client, identified by its Wi-Fi IP, the same address
        // stopRecording registers. The call is fire-and-forget on the io scheduler and errors are
        // only printed.
        String wifiIpAddress = NetworkUtils.getWifiIpAddress(SportApplication.getInstance());
        api.unregisterClient(wifiIpAddress)
                .subscribeOn(Schedulers.io())
                .subscribe(stdout -> {

                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    //根据相机热点名称得到固件型号
    @Override
    public String getParamValue(String deviceModel) {
        // The SSID decides the firmware name only for BRAVE7_HISI: B7_A1a_ or B7_A1a1_ give
        // Brave7_A1a, B7_A1_ gives Brave7, and any other SSID reaches the empty string at the end.
        // Other platforms return the model unchanged. getBatteryLevel uses the result as the key
        // of the stored firmware record.
        String ssid = WifiUtils.getSsid(SportApplication.getInstance());
        switch (CommonConstant.findPlatformByModel(deviceModel)) {
            case BRAVE7_HISI:
                if (ssid.startsWith("B7_A1a_")
                        || ssid.startsWith("B7_A1a1_")) {
                    return "Brave7_A1a";
                } else if (ssid.startsWith("B7_A1_")) {
                    return "Brave7";
                }
                break;
            default:
                return deviceModel;
        }
        return "";
    }

    //早于 20220423 的固件一律返回 false
    public boolean isNewerVersion(String oldVersion, String newVersion) {
        // Both versions are read with the pattern -date-Vsub, so name-yyyyMMdd-V1.2 gives a
        // yyyyMMdd date and sub-version 1.2. The new version wins on a later date, or on the same
        // date with a higher sub-version: V1.2 against V1.3 on one date gives true. A date that
        // fails to parse, or a sub-version that is not a float, lands in the catch and returns
        // false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Pattern p = Pattern.compile("-(.*?)-V(.*?)$");
        try {
            long oldDateStamp = 0;
            float oldSubVersion = 0;
            Matcher m = p.matcher(oldVersion);
            while (m.find()) {
                oldDateStamp = sdf.parse(m.group(1)).getTime();
                oldSubVersion = Float.parseFloat(m.group(2));
            }
            long releaseDateStamp = sdf.parse("20220423").getTime();
            // A camera version with no match keeps date 0 and so falls below the cut-off. For any
            // camera version dated before the cut-off the answer is false whatever newVersion is,
            // so getBatteryLevel neither offers an update nor raises the minimum-version error for
            // such firmware.
            if (oldDateStamp < releaseDateStamp) {
                return false;
            }
            System.out.println("oldDateStamp " + oldDateStamp);
            System.out.println("oldSubVersion " + oldSubVersion);

            // A new version with no match keeps date 0, which is never later than a camera date
            // past the cut-off, so the result is false.
            long newDateStamp = 0;
            float newSubVersion = 0;
            Matcher newMatcher = p.matcher(newVersion);
            while (newMatcher.find()) {
                newDateStamp = sdf.parse(newMatcher.group(1)).getTime();
                newSubVersion = Float.parseFloat(newMatcher.group(2));
            }
            System.out.println("newDateStamp " + newDateStamp);
            System.out.println("newSubVersion " + newSubVersion);
            if (newDateStamp > oldDateStamp) {
                return true;
            }
            if (newDateStamp == oldDateStamp && newSubVersion > oldSubVersion) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    //固件日期是否早于 20210325
    public boolean isOlderThan2021(String oldVersion) {
        // Uses the same -date-Vsub pattern as isNewerVersion but only its date part; a version
        // with no match keeps 0 and counts as older, while a date that fails to parse returns
        // false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Pattern p = Pattern.compile("-(.*?)-V(.*?)$");
        Matcher m = p.matcher(oldVersion);
        long time;
        long oldDateStamp;
        try {
            time = sdf.parse("20210325").getTime();
            oldDateStamp = 0;
            while (m.find()) {
                oldDateStamp = sdf.parse(m.group(1)).getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return oldDateStamp < time;
    }


    //上传固件升级文件到相机
    @Override
    public Observable<Boolean> uploadFirmware(File file, String version) {
        // Unzips the package into a firmware folder beside it, uploads the extracted file, and
        // maps the upload reply to true; an extraction failure reaches the subscriber as onError
        // and nothing is uploaded.
        return Observable.create((ObservableEmitter<File> emitter) -> {
            //1.解压zip包 分解出固件bin
            try {
                // The File that extractAllEntries returns is the one handed on to
                // uploadFirmwareFile.
                emitter.onNext(ZipUtils.extractAllEntries(file.getAbsolutePath()
                        , new File(file.getParent(), "firmware").getAbsolutePath()));
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }).flatMap(firmwareFile -> {
            //2.上传bin到相机
            return uploadFirmwareFile(version, firmwareFile);
        }).map(uploadSource -> true);
    }

    public final ObservableSource<?> uploadFirmwareFile(String version, File fileData) {
        // The upgrade info call must come first: it sends the model, the name type and the file's
        // byte length, and only its reply triggers uploadFirmwarePart through flatMap. Brave7
        // cameras send a fixed name type instead of the version argument.
        String mnameType = version;
        if (DevicePlatform.BRAVE7_HISI.getDevicelModel().equals(deviceModel))
            mnameType = "Brave7-V1.0";
        //1.配置升级相关的信息
        return api.checkUpgradePktInfo(deviceModel, mnameType, fileData.length())
                .flatMap(stdout -> {
                    //2.上传固件文件
                    return uploadFirmwarePart(fileData, stdout);
                });
    }


    @Override
    public Observable<Boolean> updateParam(WorkMode workMode, String key, String value) {
        // Format and reset are handled as commands, not parameters. FOV and dormancy keys are global
        // settings, so the work mode is ignored for them. All other keys are set per work mode.
        switch (key) {
            // The value argument is ignored for both commands, and a reset reports success as an
            // ApiException, so callers must treat that error as the expected outcome.
            case "ATTR_FORMAT_SDCARD":
                return formatSdCard();
            case "ATTR_RESET_DEVICE":
                return resetDevice();
            case "FOV":
            case "SCREEN_DORMANT":
            case "SYS_DORMANT":
                return api.setCommParam(key, value)
                        .map(stdout -> {
                            return checkCommParamResult(stdout);
                        });
            default:
                // Uses the passed workMode rather than the cached field, so the caller picks whose
                // parameter changes; a null workMode throws NullPointerException at getKey.
                return api.setWorkModeParam(workMode.getKey(), key, value)
                        .map(stdout -> {
                            return checkWorkModeResult(stdout);
                        });
        }
    }


    @Override
    public Observable<Boolean> getParamList(WorkMode workMode) {
        // Asks the camera to switch to the given mode. trySetWorkMode turns an error reply into
        // false instead of an error, and only a true result replaces the cached workMode.
        final WorkMode newWorkMode = workMode;
        return api.setWorkMode(newWorkMode.getKey())
                .map(stdout -> {
                    //判断返回值
                    return trySetWorkMode(newWorkMode, stdout);
                })
                .doOnNext(aBoolean -> updateWorkMode(newWorkMode, aBoolean));
    }

    public final void updateWorkMode(WorkMode newWorkMode, Boolean aBoolean) {
        if (aBoolean) {
            workMode = newWorkMode;
        }
    }

    /**
     * Catches ApiException from checkResponse and any other exception, logging the mode key, so a
     * refused switch emits false rather than ending the stream.
     */
    public final Boolean trySetWorkMode(WorkMode newWorkMode, String stdout) {
        try {
            return checkResponse(stdout);
        } catch (Exception e) {
            LogUtil.logDebug("setWorkMode " + newWorkMode.getKey() + " "
                    + e.getMessage());
            return false;
        }
    }

    /**
     * Unknown keys map to WorkMode.UNKNOW rather than null, which getDeviceInfo relies on.
     */
    public WorkMode findWorkMode(String key) {
        // Matching is on the device key, e.g. NORM_REC gives NORMAL_VIDEO once isConnected has
        // added that entry; workModes must already be built.
        for (WorkMode mode : workModes) {
            if (mode.getKey().equals(key)) {
                return mode;
            }
        }
        return WorkMode.UNKNOW;
    }

    /**
     * MEDIAMODE's title depends on the cached workMode, so getDeviceInfo or getParamList must
     * have set it.
     */
    public String getTitle(String attrKey) {
        switch (attrKey) {
            case "MEDIAMODE":
                if (workMode.isVideo()) {
                    return context.getString(R.string.set_resolution);
                } else {
                    return context.getString(R.string.set_photo_pixel);
                }
            case "LOOP_TYPE":
                return context.getString(R.string.set_loop_rec_time);
            case "FOV":
                return context.getString(R.string.set_angle);
            case "LDC":
                return context.getString(R.string.set_lcd);
            case "ENC_PAYLOAD_TYPE":
                return context.getString(R.string.set_video_format);
            case "PROTUNE_WB":
                return context.getString(R.string.set_white_blance);
            case "TIME_OSD":
                return context.getString(R.string.set_time_stamp);
            case "SCREEN_DORMANT":
                return context.getString(R.string.set_auto_screen);
            case "SYS_DORMANT":
                return context.getString(R.string.set_auto_off);
            case "LAPSE_INTERVAL":
                return context.getString(R.string.device_attr_time_lapse_interval);
            case "BURST_TYPE":
                return context.getString(R.string.preview_burst_num);
            case "DELAY_TIME":
                return context.getString(R.string.preview_delay_time);
            case "RECSNAP_INTERVAL":
                return context.getString(R.string.preview_rec_photo_time);
            // Keys without a case, such as the format, reset and device info entries, get an empty
            // title here; getSetting and getSettings give those their own titles.
            default:
                return "";
        }
    }

    //获取参数的显示名称
    public String getDisplayValue(String key, String value) {
        switch (key) {
            case "LOOP_TYPE":
            case "SCREEN_DORMANT":
            case "SYS_DORMANT":
            case "LAPSE_INTERVAL":
                // The MIN check runs first, so 3MIN shows as 3Min. Otherwise any value containing
                // off or close in any letter case shows the localized off label, and the rest,
                // such as 10S, reach the final return unchanged.
                if (!TextUtils.isEmpty(value) && value.contains("MIN")) {
                    return value.replace("MIN", "Min");
                }
                if (!TextUtils.isEmpty(value) && value.toLowerCase().contains("off")) {
                    return context.getString(R.string.device_attr_params_off);
                }
                if (!TextUtils.isEmpty(value) && value.toLowerCase().contains("close")) {
                    return context.getString(R.string.device_attr_params_off);
                }
                break;
            case "TIME_OSD":
                // Both the numeric and the text spelling of each option are accepted, so 0 and OFF
                // both show off and 1 and Date/Time both show date and time; anything else is
                // shown as sent.
                switch (value) {
                    case "OFF":
                    case "0":
                        return context.getString(R.string.device_attr_params_off);
                    case "1":
                    case "Date/Time":
                        return context.getString(R.string.device_attr_params_date_time);
                    case "2":
                    case "Date":
                        return context.getString(R.string.device_attr_params_date);
                    default:
                        return value;
                }
            case "LDC":
                // Only the exact string 1 counts as on; any other value, including null, shows
                // off.
                if ("1".equals(value)) {
                    return context.getString(R.string.device_attr_params_on);
                }
                return context.getString(R.string.device_attr_params_off);
            case "PROTUNE_WB":
                // Colour temperatures map to named preset labels, e.g. 5400K shows the daylight
                // label; unknown temperatures are shown as sent.
                switch (value) {
                    case "AUTO":
                        return context.getString(R.string.device_attr_params_auto);
                    case "3200K":
                        return context.getString(R.string.device_attr_white_balance_params_tungsten);
                    case "4000K":
                        return context.getString(R.string.device_attr_white_balance_params_fluorescent);
                    case "5400K":
                        return context.getString(R.string.device_attr_white_balance_params_daylight);
                    case "6700K":
                        return context.getString(R.string.device_attr_white_balance_params_cloudy);
                    case "8000K":
                        return context.getString(R.string.device_attr_white_balance_params_dawn);
                    default:
                        return value;
                }
            default:
                return value;
        }
        // Reached only through the break in the first group, when none of its replacements
        // applied.
        return value;
    }


    /**
     * Reads the camera's current mode, resolves it against workModes, forces normal video when the
     * mode is unknown, and caches the result in workMode. isConnected must have run so
     * findWorkMode has a list to search.
     */
    @Override
    public Observable<WorkMode> getDeviceInfo() {
        //获取工作模式
        return api.getWorkMode()
                .map(stdout -> {
                    //取出工作模式 并判断合理性
                    return parseWorkMode(stdout);
                })
                .flatMap(new Function<WorkMode, ObservableSource<? extends WorkMode>>() {
                    @Override
                    public ObservableSource<? extends WorkMode> apply(WorkMode workMode) {
                        return ensureWorkMode(workMode);
                    }
                })
                .doOnNext(new Consumer<WorkMode>() {
                    @Override
                    public void accept(WorkMode mode) {
                        workMode = mode;
                    }
                });
    }

    //未知模式时默认切换为录像模式
    public final ObservableSource<WorkMode> ensureWorkMode(WorkMode mode) {
        // getParamList already caches NORMAL_VIDEO on success; a refused switch becomes
        // ApiException -1, so the caller never receives UNKNOW from getDeviceInfo.
        if (mode == WorkMode.UNKNOW) {
            LogUtil.logVerbose("未知的模式");
            return getParamList(WorkMode.NORMAL_VIDEO).map(success -> {
                if (!success) {
                    LogUtil.logVerbose("默认设成 录像模式 失败");
                    throw new ApiException(-1, "获取默认模式失败");
                }
                LogUtil.logVerbose("默认设成 录像模式 成功");
                return WorkMode.NORMAL_VIDEO;
            });
        }
        return Observable.just(mode);
    }

    @Override
    public Observable<List<Setting>> setWorkModeValue(WorkMode workMode, int attrGroup) {
        List<String> keys;
        // Group ids 301 to 304 select the mode, white balance, OSD and reset key lists; any other
        // id throws IllegalArgumentException at call time, before an observable is returned.
        switch (attrGroup) {
            case 301:
                keys = getModeKeys(workMode);
                break;
            case 302:
                keys = getWhiteBalanceKeys(workMode);
                break;
            case 303:
                keys = getOsdKeys(workMode);
                break;
            case 304:
                keys = getResetKeys(workMode);
                break;
            default:
                throw new IllegalArgumentException("错误的参数 group  " + attrGroup
                        + "  没有这个自定义组的设置");
        }

        // MEDIAMODE is fetched first so filterParams can inspect it; then each remaining key is
        // fetched through getSetting and the settings are gathered into one list. flatMap merges
        // the requests, so the list follows reply order rather than key order.
        return getSetting(workMode, "MEDIAMODE")
                .flatMap(new Function<Setting, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Setting setting) {
                        return filterParams(keys, setting);
                    }
                })
                .flatMap(new Function<String, ObservableSource<Setting>>() {
                    @Override
                    public ObservableSource<Setting> apply(String key) {
                        return loadSetting(workMode, key);
                    }
                })
                .toList()
                .toObservable();
    }

    public final ObservableSource<Setting> loadSetting(WorkMode workMode, String key) {
        return getSetting(workMode, key);
    }

    /**
     * When the media mode's params key is 20M, LDC is dropped for every model except
     * BRAVE6PRO_HISI. The keys list is changed in place; each get...Keys method builds a new list
     * per call, so the removal only affects this request.
     */
    public final ObservableSource<String> filterParams(List<String> keys, Setting setting) {
        if ("20M".equals(setting.getParams().getKey())) {
            DevicePlatform brave6proHisi = DevicePlatform.BRAVE6PRO_HISI;
            if (!brave6proHisi.getDevicelModel().equals(deviceModel)) {
                keys.remove("LDC");
            }
        }
        return Observable.fromIterable(keys);
    }

    //获取参数的可选值列表
    @Override
    public Observable<List<Params>> setParameter(WorkMode workMode, String attrKey) {
        // Returns the selectable options for one key. Global keys query the common capability, LDC
        // is answered without a request as on (1, true) and off (0, false), and every other key
        // queries the capability of the given work mode.
        switch (attrKey) {
            case "FOV":
            case "SYS_DORMANT":
            case "SCREEN_DORMANT":
                //从设备上获取参数列表
                return api.getCommParamCapability(attrKey)
                        .map(new Function<String, List<Params>>() {
                            @Override
                            public List<Params> apply(String stdout) {
                                //解析从设备返回的数据
                                return parseCapabilities(attrKey, stdout);
                            }
                        });
            case "LDC":
                //LDC 只有开和关两个值
                return Observable.just(Arrays.asList(
                        new Params("1", true, getDisplayValue(attrKey, "1")),
                        new Params("0", false, getDisplayValue(attrKey, "0"))));
            default:
                return api.getWorkModeParamCapability(workMode.getKey(), attrKey)
                        .map(new Function<String, List<Params>>() {
                            @Override
                            public List<Params> apply(String stdout) {
                                return parseModeCapabilities(attrKey, workMode, stdout);
                            }
                        });
        }
    }

    /**
     * Sends the start command for whatever mode the camera is in; the workMode argument is not
     * sent. Success gives true, an error reply becomes ApiException.
     */
    @Override
    public Observable<Boolean> switchWorkMode(WorkMode workMode) {
        return api.workModeCmd("start")
                .map(stdout -> {
                    return checkStartResult(stdout);
                });
    }

    /**
     * Same as switchWorkMode with the stop command; the argument is likewise unused.
     */
    @Override
    public Observable<Boolean> stopWorkMode(WorkMode workMode) {
        return api.workModeCmd("stop")
                .map(stdout -> {
                    return checkStopResult(stdout);
                });
    }


    /**
     * Runs the firmware update check: reads the camera version through getSettings, looks up the
     * locally stored server firmware record under getParamValue's name, and emits whether an
     * update should be offered.
     */
    @Override
    public Observable<Boolean> getBatteryLevel() {
        return getSettings().map(new Function<Setting, Boolean>() {
            @Override
            public Boolean apply(Setting setting) {
                String displayName = setting.getParams().getDisplayName();
                FirmwareDAO dao = LocalDataBase.getInstance().getFirmwareDAO();
                FirmwareVersionBean firmwareVersion = dao.get(getParamValue(deviceModel));
                boolean needUpdate = false;
                String newVersion;
                boolean isNewer;
                if (null != firmwareVersion) {
                    newVersion = firmwareVersion.getVersion_name();
                    String minVersionName = firmwareVersion.getMin_version_name();
                    // Reuses isNewerVersion with the minimum as the new version, so a camera older
                    // than the required minimum ends the stream with LowerMinimumVersionException
                    // instead of a result.
                    if (isNewerVersion(displayName, minVersionName)) {
                        throw new LowerMinimumVersionException();//低于最低版本
                    }
                    isNewer = isNewerVersion(displayName, newVersion);
                } else {
                    // Without a stored record there is nothing to compare, so no update is
                    // offered.
                    newVersion = "";
                    isNewer = false;
                }

                //版本号带下划线的固件不提示更新
                if (!displayName.contains("_")) {
                    // Versions containing an underscore still go through the minimum-version check
                    // above, which can throw for them.
                    needUpdate = isNewer;
                }
                LogUtil.logVerbose("检查更新 服务端版本: " + newVersion + "   相机版本" + displayName + " 需要更新 " + needUpdate);
                return needUpdate;
            }
        });
    }

    @Override
    public Observable<List<MediaBean>> syncTime() {
        // Calls getFileList(0, 1000), turns each listed path into a MediaBean with URLs, size,
        // date and duration from a per-file info request, and sorts the beans with
        // MediaBeanDateComparator. Only lines that are not blank and carry no SvrFuncResult marker
        // are parsed, so an error reply yields an empty list.
        return api.getFileList(0, 1000)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String aline) {
                        if (!TextUtils.isEmpty(aline.trim())
                                && !aline.contains("SvrFuncResult")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String fileList) {
                        // Paths are separated by semicolons; split drops trailing empty pieces, so
                        // a closing semicolon adds no path.
                        return Observable.fromArray(fileList.trim().split(";"));
                    }
                })
                .flatMap(new Function<String, ObservableSource<MediaBean>>() {
                    @Override
                    public ObservableSource<MediaBean> apply(String path) {
                        // One info request per path; flatMap merges the replies as they arrive,
                        // which is why the beans are sorted afterwards.
                        return api.getFileInfo(path).map(info -> {
                            // Example: path DCIM/VID_0001.MP4 gives name VID_0001.MP4, type MP4, a
                            // thumbnail URL ending VID_0001.THM and, for a video, a playback URL
                            // ending VID_0001.LRV. A name without a dot keeps the whole name as
                            // its type.
                            String fileName = path.substring(path.lastIndexOf("/") + 1);
                            String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
                            String firstUrl = DeviceHost.url("http://192.168.0.1/" + path);
                            String thumb = firstUrl.substring(0, firstUrl.lastIndexOf(".") + 1).concat("THM");
                            boolean video = MediaFileUtils.isVideoFile(fileType);
                            int duration = 0;
                            String playerUrl = "";
                            if (video) {
                                //旧固件的 Brave7 下载地址改用 LRV 文件
                                DevicePlatform brave7Hisi = DevicePlatform.BRAVE7_HISI;
                                // Relies on softVersion stored by connectDevice. For old Brave7
                                // firmware the download URL itself points at the LRV file, so
                                // playerUrl ends up equal to it.
                                if (brave7Hisi.getDevicelModel().equals(deviceModel) && isOlderThan2021(softVersion)) {
                                    firstUrl = firstUrl.substring(0, firstUrl.lastIndexOf(".") + 1).concat("LRV");
                                }
                                playerUrl = firstUrl.substring(0, firstUrl.lastIndexOf(".") + 1).concat("LRV");
                                long timeValue = RegularUtils.matchLong(info, "time=\"(.*?)\"");
                                BigDecimal bigDecimal = new BigDecimal(timeValue);
                                BigDecimal bignumber = new BigDecimal(1000);
                                // The time attribute is divided by 1000 at scale 0 with rounding
                                // mode 0, which rounds away from zero: 12345 becomes 13, and 1000
                                // stays 1.
                                duration = bigDecimal.divide(bignumber, 0).intValue();
                            }
                            long matchLong = RegularUtils.matchLong(info, "size=\"(.*?)\"");
                            long time = 0;
                            // A missing or malformed create attribute is caught here and leaves
                            // the date at 0, which is the value the comparator then sees.
                            try {
                                String create = matchGroup(info, "create=\"(.*?)\"");
                                time = dateFormat.parse(create).getTime();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            MediaBean mediaBean = new MediaBean(fileName, path, 0, thumb, firstUrl, fileType, video);
                            mediaBean.setDate(time);
                            mediaBean.setDuration(duration);
                            mediaBean.setSize(matchLong);
                            //播放路径
                            mediaBean.setPlaybackUrl(playerUrl);
                            LogUtil.logDebug(mediaBean.toString());
                            return mediaBean;
                        });
                    }
                })
                .sorted(new MediaBeanDateComparator())
                .toList()
                .toObservable();
    }

    @Override
    public Observable<MediaBean> downloadFiles(List<MediaBean> mediaSource) {
        // Sends a delete request for each bean's file path on the camera and emits the bean once
        // its reply arrives, in reply order; the reply text is not checked.
        return Observable.fromIterable(mediaSource)
                .flatMap(new Function<MediaBean, ObservableSource<MediaBean>>() {
                    @Override
                    public ObservableSource<MediaBean> apply(MediaBean mediaBean) {
                        return deleteFile(mediaBean);
                    }
                });
    }


    public final ObservableSource<MediaBean> deleteFile(MediaBean mediaBean) {
        return api.deleteFile(mediaBean.getFilePath())
                .map(stdout -> {
                    return mediaBean;
                });
    }

    @Override
    public Observable<String> getFileList() {
        // Emits the camera's live stream URL once, one second after subscription; delay runs on
        // RxJava's computation scheduler by default.
        return Observable.just(DeviceHost.url("rtsp://192.168.0.1:554/livestream/12")).delay(1, TimeUnit.SECONDS);
    }

    @Override
    public Observable getDeviceStatus() {
        // Emits nothing and completes at once.
        return Observable.empty();
    }


    //恢复出厂设置后设备会断开，以异常通知调用方
    public Observable<Boolean> resetDevice() {
        // The map always throws, so subscribers get ApiException 2013 once the reset reply arrives
        // and never receive a Boolean.
        return api.reset().map(stdout -> {
            throw new ApiException(2013, "恢复出厂设置需要断开连接");
        });
    }

    @Override
    public Observable getWorkModeConfig(WorkMode workMode) {
        // Only three modes carry extra configuration. Delay photo reads DELAY_TIME, so 10S gives a
        // countdown of 10; time-lapse photo reads LAPSE_INTERVAL, so 2MIN gives 120 through
        // parseValue. Other modes get a default WorkModeConfig.
        switch (workMode) {
            case TIME_LAPSE_VIDEO:
                return Observable.just(new WorkModeConfig(1, false));
            case DELAY_PHOTO:
                return getSetting(workMode, "DELAY_TIME")
                        .map(setting -> new CountDownConfig(true,
                                Integer.parseInt((String) setting.getParams().getValidValue())));
            case TIME_LAPSE_PHOTO:
                return getSetting(workMode, "LAPSE_INTERVAL")
                        .map(setting -> new IntervalConfig(true, 1073741823,
                                Integer.parseInt(String.valueOf(setting.getParams().getValidValue()))));
            default:
                return Observable.just(new WorkModeConfig());
        }
    }

    /**
     * Reads the SD card status and emits its free space as text through parseFreeSpace, e.g. 30720
     * becomes 30.00G.
     */
    @Override
    public Observable<String> startWorkMode(WorkMode workMode) {
        return api.getSdStatus()
                .map(stdout -> {
                    return parseFreeSpace(stdout);
                });
    }

    //设备返回的剩余空间单位为 MB，换算为 GB
    public final String parseFreeSpace(String stdout) {
        checkResponse(stdout);
        long freeSpaceMb = Long.valueOf(matchGroup(stdout, "sdfreespace=\"(.*?)\""));
        // Multiplying by 2^20 and dividing by 2^30 amounts to dividing by 1024, so 512 gives
        // 0.50G; String.format uses the default locale, so the decimal separator follows the
        // phone's settings.
        return String.format("%.2f", freeSpaceMb * 1048576L / 1073741824.0) + "G";
    }


    @Override
    public Observable<Setting> getBatterySetting() {
        // Battery text goes through parseBatterySetting, so an error reply surfaces as
        // ApiException.
        return api.getBatteryCapacity()
                .map(stdout -> {
                    //解析电量
                    return parseBatterySetting(stdout);
                });
    }


    @Override
    public Observable uploadFileToDevice(String path, File data) {
        // Hands the path and file straight to RxUtils.downLoadFileProgree; nothing here touches
        // the transfer.
        return RxUtils.downLoadFileProgree(path, data);
    }


    @Override
    public Observable<List<WorkMode>> startRecording() {
        // Emits the list built by isConnected; before that the field is null, which
        // Observable.just rejects with NullPointerException.
        return Observable.just(workModes);
    }

    //监听设备主动推送的事件
    @Override
    public Observable<DeviceEvent> stopRecording() {
        // Registers the phone's Wi-Fi IP as an event client, then listens through
        // RxServerSocket.startMessageServer on port 9000; each message is parsed as JSON and
        // mapped to a DeviceEvent code. disconnect unregisters the same address.
        String wifiIp = NetworkUtils.getWifiIpAddress(SportApplication.getInstance());
        return api.registerClient(wifiIp)
                .flatMap(stdout -> {
                    return RxServerSocket.startMessageServer(9000);
                })
                .map(result -> {
                            V50XMsgBean vmb = (V50XMsgBean) GsonUtil.fromJson(result, V50XMsgBean.class);
                            // A message that does not parse, or has no event id, becomes event -1
                            // rather than an error.
                            if (vmb == null || TextUtils.isEmpty(vmb.getEventid())) {
                                return new DeviceEvent(-1);
                            }
                            int code = -1;
                            // SD unavailable with the low-speed payload gives 2014 and breaks; any
                            // other payload falls through to the unplugged code 2011. Stop gives
                            // 2002, and unknown events keep -1.
                            switch (vmb.getEventid()) {
                                case "STATEMNG_SD_UNAVAILABLE":
                                    if ("SDPROMPT_SPEED_LOW".equals(vmb.getPayload())) {
                                        code = 2014;
                                        break;
                                    }
                                    //其他不可用情况按拔出处理
                                case "STORAGEMNG_DEV_UNPLUGED":
                                    code = 2011;
                                    break;
                                case "STATEMNG_STOP":
                                    code = 2002;
                                    break;
                                default:
                                    break;
                            }
                            return new DeviceEvent(code);
                        }

                ).skip(1);//跳过第一条消息

    }


    //同步手机时间到相机
    @Override
    public Observable<Boolean> getThumbnail() {
        // The phone's local time is sent as a 14-digit yyyyMMddHHmmss string, so the camera clock
        // takes the phone's time zone; the reply observable is returned as it is, without
        // checkResponse.
        String format = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        return api.setSysTime(format);
    }

    //连接失败时每 500ms 重试，直到读到固件版本
    @Override
    public Observable<Boolean> connectDevice() {
        // Only UnknownHostException and ConnectException are retried, with no cap on attempts; any
        // other error ends the stream. After a reply, mapSoftVersion requests the attributes a
        // second time and stores softVersion, and the result is true only when that version is
        // non-empty.
        return api.getDeviceAttr()
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) {
                        return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Throwable throwable) {
                                if (throwable instanceof UnknownHostException
                                        || throwable instanceof ConnectException) {
                                    return Observable.timer(500, TimeUnit.MILLISECONDS);
                                }
                                return Observable.error(throwable);
                            }
                        });
                    }
                })
                .flatMap(stdout -> {
                    return mapSoftVersion(stdout);
                })
                .map(softVersion -> !TextUtils.isEmpty(softVersion));
    }

    /**
     * Ignores the first reply and fetches the attributes again, so softVersion comes from the
     * second request.
     */
    public final ObservableSource<String> mapSoftVersion(String stdout) {
        return api.getDeviceAttr()
                .map(attrs -> {
                    return parseSoftVersion(attrs);
                });
    }

    public final String parseSoftVersion(String stdout) {
        // Overwrites the softVersion field that syncTime later reads; a reply without the
        // attribute stores null, which connectDevice maps to false.
        softVersion = matchGroup(stdout, "softversion=\"(.*?)\"");
        return softVersion;
    }

    /**
     * Lets a caller supply the context without rebuilding workModes as isConnected does.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    //初始化工作模式列表
    @Override
    public boolean isConnected(Context context) {
        // Always returns true and rebuilds the list on each call, replacing the previous one. Each
        // entry pairs a localized label with the key the camera uses for that mode, which
        // findWorkMode and api.setWorkMode rely on; the order of adds is the order of the list.
        this.context = context;
        workModes = new ArrayList<>();
        workModes.add(WorkMode.NORMAL_PHOTO.init(
                context.getString(R.string.mode_photo_single)
                , "SING_PHOTO"));
        workModes.add(WorkMode.BURST_PHOTO.init(
                context.getString(R.string.mode_multi_burst)
                , "BURST"));
        workModes.add(WorkMode.DELAY_PHOTO.init(
                context.getString(R.string.mode_delay_photo)
                , "DLAY_PHOTO"));

        // BRAVE6PRO_HISI alone gets time-lapse photo and loop video; V50PRO_HISI and BRAVE7_HISI
        // alone get the combined video and photo mode below.
        if (DevicePlatform.BRAVE6PRO_HISI.getDevicelModel().equals(deviceModel)) {
            workModes.add(WorkMode.TIME_LAPSE_PHOTO.init(
                    context.getString(R.string.mode_photo_timelapse)
                    , "LPSE_PHOTO"));
        }
        //正常录像 模式
        workModes.add(WorkMode.NORMAL_VIDEO.init(
                context.getString(R.string.mode_video_normal)
                , "NORM_REC"));

        if (DevicePlatform.BRAVE6PRO_HISI.getDevicelModel().equals(deviceModel)) {
            workModes.add(WorkMode.LOOP_VIDEO.init(
                    context.getString(R.string.mode_video_loop)
                    , "LOOP_REC"));
        }

        //录像、定时拍摄
        workModes.add(WorkMode.TIME_LAPSE_VIDEO.init(
                context.getString(R.string.mode_video_timelapse)
                , "LPSE_REC"));

        //同时录像拍摄
        if (DevicePlatform.V50PRO_HISI.getDevicelModel().equals(deviceModel) ||
                DevicePlatform.BRAVE7_HISI.getDevicelModel().equals(deviceModel)) {
            workModes.add(WorkMode.VIDEO_PHOTO.init(
                    context.getString(R.string.mode_video_photo)
                    , "RECSNAP"));
        }
        return true;
    }


    public Observable<Boolean> formatSdCard() {
        // Success gives true; an error reply, such as a card that is not ready, becomes
        // ApiException with the code checkResponse picks.
        return api.formatSdCard().map(stdout -> {
            return checkFormatResult(stdout);
        });
    }


    /**
     * Builds one setting for a key. An empty key gives a blank Setting; format and reset entries
     * are built without a device call as dialog-type settings; global keys read the common
     * parameter; ATTR_DEVICE_INFO reuses getSettings; every other key reads the parameter of the
     * given work mode.
     */
    public Observable<Setting> getSetting(WorkMode workMode, String attrKey) {
        if (TextUtils.isEmpty(attrKey)) {
            return Observable.just(new Setting());
        }
        switch (attrKey) {
            case "ATTR_FORMAT_SDCARD":
                return Observable.just(new Setting(getString(R.string.set_reset_sd)
                        , "ATTR_FORMAT_SDCARD"
                        , new Params(getString(R.string.set_do_reset_sd))
                        , Setting.SOURCE_TYPE_OTHER
                        , Setting.UI_TYPE_ALERT_DIALOG));
            case "ATTR_RESET_DEVICE":
                return Observable.just(new Setting(getString(R.string.set_reset_default)
                        , "ATTR_RESET_DEVICE"
                        , new Params(getString(R.string.set_do_reset_default))
                        , Setting.SOURCE_TYPE_OTHER
                        , Setting.UI_TYPE_ALERT_DIALOG));
            case "FOV":
            case "SYS_DORMANT":
            case "SCREEN_DORMANT":
                return api.getCommParam(attrKey)
                        .map(stdout -> {
                            return parseValueSetting(attrKey, stdout);
                        });
            case "ATTR_DEVICE_INFO":
                return getSettings();
            default:
                return api.getWorkModeParam(workMode.getKey(), attrKey)
                        .map(stdout -> {
                            return parseAttrSetting(attrKey, stdout);
                        });
        }
    }

    /**
     * Neither this nor parseValueSetting calls checkResponse first; the two differ only in the
     * source type passed to buildSetting.
     */
    public final Setting parseAttrSetting(String attrKey, String stdout) {
        LogUtil.logVerbose("attrKey " + attrKey + stdout);
        String value = matchGroup(stdout, "value=\"(.*?)\"");
        return buildSetting(attrKey, value, Setting.SOURCE_TYPE_WORK_MODE);
    }

    public final Setting parseValueSetting(String attrKey, String stdout) {
        LogUtil.logVerbose(stdout);
        String value = matchGroup(stdout, "value=\"(.*?)\"");
        return buildSetting(attrKey, value, Setting.SOURCE_TYPE_SYSTEM);
    }


    //充电中电量记为 255
    public final Setting parseBatterySetting(String stdout) {
        // Charging is read from the charge attribute; when it is 1 the level becomes 255 and the
        // raw capacity text is still kept in the params. When not charging, a missing or
        // non-numeric capacity throws NumberFormatException. The single setting is put in a list
        // and read straight back.
        checkResponse(stdout);
        String num = matchGroup(stdout, "capacity=\"(.*?)\"");
        int result;
        String charge = matchGroup(stdout, "charge=\"(.*?)\"");//充电
        if (charge.equals("1")) {
            result = 0xff;
        } else {
            //不充电
            result = Integer.valueOf(num);
        }
        List<Setting> list = new ArrayList<>();
        list.add(
                new Setting(
                        getString(R.string.set_battery_show)
                        , "ATTR_BATTERY"
                        , new Params(
                        "ATTR_BATTERY"
                        , result
                        , num
                )
                        , Setting.SOURCE_TYPE_OTHER
                        , Setting.UI_TYPE_TEXT
                )
        );
        return list.get(0);
    }

    /**
     * This and the other check...Result wrappers defer to checkResponse, so success is always true
     * and failure always an ApiException.
     */
    public final Boolean checkStartResult(String stdout) {
        return checkResponse(stdout);
    }

    public final Boolean checkFormatResult(String stdout) {
        return checkResponse(stdout);
    }

    public final Boolean checkCommParamResult(String stdout) {
        return checkResponse(stdout);
    }

    public final Boolean checkStopResult(String stdout) {
        return checkResponse(stdout);
    }

    public final Boolean checkWorkModeResult(String stdout) {
        return checkResponse(stdout);
    }

    /**
     * Keys for a mode's main group. MEDIAMODE comes first for each mode that has a case, FOV and
     * LDC always close the list, and modes without a case, such as UNKNOW, get only FOV and LDC.
     */
    public List<String> getModeKeys(WorkMode workMode) {
        List<String> list = new ArrayList<>();
        switch (workMode) {
            case NORMAL_VIDEO:
                list.add("MEDIAMODE");
                //brave6pro是没有设置录像循环的
                if (!DevicePlatform.BRAVE6PRO_HISI.getDevicelModel().equals(deviceModel)) {
                    list.add("LOOP_TYPE");
                }
                break;
            case TIME_LAPSE_VIDEO://录像定时拍摄
                list.add("MEDIAMODE");
                list.add("LAPSE_INTERVAL");
                break;
            case VIDEO_PHOTO://同时录像拍摄

                list.add("MEDIAMODE");
                if (DevicePlatform.BRAVE6PRO_HISI.getDevicelModel().equals(deviceModel) &&
                        DevicePlatform.BRAVE7_HISI.getDevicelModel().equals(deviceModel)) {
                    list.add("LOOP_TYPE");
                } else {
                    LogUtil.logVerboseWithTag(logTag, "这两个型号不包含录中拍循环设置");
                }
                list.add("RECSNAP_INTERVAL");
                break;
            case LOOP_VIDEO:
                list.add("MEDIAMODE");
                list.add("LOOP_TYPE");
                break;
            case NORMAL_PHOTO:
                list.add("MEDIAMODE");
                break;
            case BURST_PHOTO://连拍
                list.add("MEDIAMODE");
                list.add("BURST_TYPE");
                break;
            case DELAY_PHOTO:
                list.add("MEDIAMODE");
                list.add("DELAY_TIME");
                break;
            case TIME_LAPSE_PHOTO:
                list.add("MEDIAMODE");
                list.add("LAPSE_INTERVAL");
                break;
            default:
                break;
        }
        list.add("FOV");
        list.add("LDC");
        return list;
    }

    /**
     * Of these keys only the dormancy pair reaches the camera's common parameters; getSetting
     * answers format and reset without a request and sends ATTR_DEVICE_INFO to getSettings.
     */
    public List<String> getResetKeys(WorkMode workMode) {
        List<String> list = new ArrayList<>();
        //brave6pro 不包含休眠设置
        if (!DevicePlatform.BRAVE6PRO_HISI.getDevicelModel().equals(deviceModel)) {
            list.add("SCREEN_DORMANT");
            list.add("SYS_DORMANT");
        }
        list.add("ATTR_FORMAT_SDCARD");
        list.add("ATTR_RESET_DEVICE");
        list.add("ATTR_DEVICE_INFO");
        return list;
    }

    public List<String> getOsdKeys(WorkMode workMode) {
        List<String> list = new ArrayList<>();
        list.add("TIME_OSD");
        return list;
    }

    public List<String> getWhiteBalanceKeys(WorkMode workMode) {
        List<String> list = new ArrayList<>();
        list.add("PROTUNE_WB");
        return list;
    }

    /**
     * Combines the parsed value, display text, group, title and icon for one key; an empty key
     * returns a Setting carrying only that key. Because getTitle and getIconRes run here, context
     * and workMode must already be set.
     */
    public Setting buildSetting(String attrKey, String value, int sourceType) {
        if (TextUtils.isEmpty(attrKey)) {
            return new Setting(attrKey);
        }
        Object data = parseValue(attrKey, value);
        String displayValue = getDisplayValue(attrKey, value);
        Params params = new Params(value, data, displayValue);
        int attrGroup = getAttrGroup(attrKey);
        Setting setting = new Setting(getTitle(attrKey), attrKey, params, sourceType, attrGroup);
        setting.setIconRes(getIconRes(attrKey));


        return setting;
    }

    /**
     * Keys without a case return 0; MEDIAMODE picks the video or photo icon from the cached
     * workMode, which must be set.
     */
    public int getIconRes(String attrKey) {
        switch (attrKey) {
            case "MEDIAMODE":
                if (workMode.isVideo()) {
                    return R.drawable.selector_device_setting_video_size;
                } else {
                    return R.drawable.selector_device_setting_photo_size;
                }
            case "LOOP_TYPE":
                //循环录像
                return R.drawable.selector_device_setting_loop_record_time;
            case "RECSNAP_INTERVAL":
                return R.drawable.selector_device_setting_video_and_photo_interval_time;
            case "BURST_TYPE":
                return R.drawable.selector_device_setting_burst_number;
            case "LDC":
                return R.drawable.selector_device_setting_ldc;
            case "FOV":
                return R.drawable.selector_device_setting_fov;
            case "LAPSE_INTERVAL":
                //定时拍摄间隔时间
                return R.drawable.selector_device_setting_timelapse_interval;
            case "DELAY_TIME":
                return R.drawable.selector_device_setting_delay_time;
            case "TIME_OSD":
                return R.drawable.selector_device_setting_date_stamp;
            case "PROTUNE_WB":
                return R.drawable.selector_device_setting_white_balance;
            default:
                return 0;
        }
    }


    /**
     * LDC alone is placed in group 202; every other key, known or not, gets 201.
     */
    public int getAttrGroup(String attrKey) {
        switch (attrKey) {
            case "LDC":
                return 202;
            default:
                return 201;
        }
    }

    /**
     * Turns a raw value into the data stored in Params. LAPSE_INTERVAL gives a String when it ends
     * in S (5S gives 5) and otherwise an Integer times 60 (2MIN gives 120), and any other form
     * throws NumberFormatException. LDC gives true only for 1, DELAY_TIME strips S (10S gives 10),
     * and other keys keep the raw string.
     */
    public static Object parseValue(String attrKey, String value) {
        switch (attrKey) {
            case "LAPSE_INTERVAL":
                if (value.endsWith("S")) {
                    return value.replace("S", "");
                } else {
                    return Integer.parseInt(value.replace("MIN", "")) * 60;
                }
            case "LDC":
                if ("1".equals(value)) {
                    return true;
                }
                return false;
            case "DELAY_TIME":
                return value.replace("S", "");
            default:
                return value;

        }
    }

    /**
     * Resolves strings through the application instance, so it works from static code and before
     * setContext; formatAgrs fill any placeholders in the resource.
     */
    public static String getString(int id, Object... formatAgrs) {
        return SportApplication.getInstance().getString(id, formatAgrs);
    }

    /**
     * Pulls the workmode attribute and resolves it with findWorkMode, so a missing or unlisted
     * mode becomes UNKNOW; the local variable holds the mode key.
     */
    public final WorkMode parseWorkMode(String stdout) {
        String ssid = matchGroup(stdout, "workmode=\"(.*?)\"");
        LogUtil.logVerbose(ssid);
        return findWorkMode(ssid);

    }

    /**
     * Returns group 1 of the first match, trimmed, or null when the pattern does not match; an
     * empty capture stays empty. The pattern is compiled on each call.
     */
    public String matchGroup(String stdout, String pattern) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(stdout);
        String result = null;
        if (m.find()) {
            result = m.group(1);
        }
        if (!TextUtils.isEmpty(result)) {
            //去掉多余空格
            result = result.trim();
        }
        return result;
    }

    /**
     * Splits the comma-separated capability attribute into options, e.g. LAPSE_INTERVAL with
     * 5S,1MIN gives data 5 shown as 5S and data 60 shown as 1Min. Unlike parseModeCapabilities, no
     * checkResponse runs first.
     */
    public final List<Params> parseCapabilities(String key, String stdout) {
        LogUtil.logDebug(stdout);
        String capability = matchGroup(stdout, "capability" + "=\"(.*?)\"");
        String[] split = capability.split(",");
        List<Params> list = new ArrayList<>();
        for (String value : split) {
            Object o = parseValue(key, value);
            String displayValue = getDisplayValue(key, value);
            list.add(new Params(value, o, displayValue));
        }
        return list;
    }

    public final List<Params> parseModeCapabilities(String attrKey, WorkMode workMode, String stdout) {
        LogUtil.logVerbose(stdout);
        checkResponse(stdout);
        String capability = matchGroup(stdout, "capability" + "=\"(.*?)\"");
        String[] split = capability.split(",");
        List<Params> list = new ArrayList<>();
        for (String value : split) {
            Object o = parseValue(attrKey, value);
            String displayValue = getDisplayValue(attrKey, value);
            // Only normal video's MEDIAMODE options get fps appended to their display text, so a
            // value v shows as vfps.
            if (workMode == WorkMode.NORMAL_VIDEO && attrKey.equals("MEDIAMODE")) {
                displayValue += "fps";
            }
            list.add(new Params(value, o, displayValue));
        }
        return list;
    }


    public final ObservableSource<?> uploadFirmwarePart(File file, String prepareResponse) {
        RequestBody body = RequestBody.create(
                MediaType.parse("*/*"), file);

        MultipartBody.Part part = MultipartBody.Part.createFormData("fw"
                , file.getName(), body);
        return api.uploadFile(part);
    }

    /**
     * 响应中包含 "SvrFuncResult" 时按错误处理并抛出 ApiException
     *
     * @param stdout 设备返回内容
     * @return 无错误时返回 true
     */
    public boolean checkResponse(String stdout) {
        // Null or empty replies are errors as well, code -1. Any reply containing the marker
        // throws whatever its text: sd is not ready gives 2010, sd is full gives 2012, anything
        // else -2, with the whole reply as the message.
        if (TextUtils.isEmpty(stdout)) {
            throw new ApiException(-1, "Response is null");
        }
        if (stdout.contains("SvrFuncResult")) {
            String result = matchGroup(stdout, resultPattern);
            switch (result) {
                case "sd is not ready":
                    throw new ApiException(2010, stdout);
                case "sd is full":
                    throw new ApiException(2012, stdout);
                default:
                    throw new ApiException(-2, stdout);
            }
        }
        return true;
    }

}
