/*
 * Drives a networked action camera through an HTTP API and turns its text replies, which carry
 * fields written as name="value", into the app's work modes, Setting and Params entries, media
 * lists, battery and SD-card state, and firmware uploads. Nearly every method returns an RxJava
 * Observable that chains api calls, pulls fields out with extractRegexGroup and vets replies with
 * checkResponseResult, which throws ApiException whenever a reply contains SvrFuncResult.
 * isConnected has to run first: it stores the Context used for every label and fills the modes
 * list that findWorkMode and startRecording read. The streams write back into shared fields
 * (workMode, softVersion, mediaList, totalFileCount), which later calls such as getSettingIcon,
 * getSettingName and getMediaFileList depend on.
 */
package com.altavan.sportdv.net.protocol.hyt;

import com.altavan.sportdv.net.protocol.DeviceHost;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.commlib.utils.LanguageUtils;
import com.altavan.commlib.utils.RxBus;
import com.altavan.sportdv.R;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.bean.comparator.MediaBeanDateComparator;
import com.altavan.sportdv.bean.device.DeviceFeature;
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
import com.altavan.sportdv.event.DeviceMediaLoadProgress;
import com.altavan.sportdv.event.V50XMsgBean;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.net.api.HisiDV2Api;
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
import io.reactivex.ObservableOnSubscribe;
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
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;


public class HytHisi2Protocol implements IDeviceProtocol {

    /**
     * Captures the quoted text after SvrFuncResult= up to the first closing quote.
     * checkResponseResult uses this text to choose the ApiException code.
     */
    public String resultPattern = "SvrFuncResult=\"(.*?)\"";

    /**
     * Written as a side effect each time takePhoto's chain parses device attributes. It stays null
     * until then.
     */
    public String softVersion;
    /**
     * Parses the create="..." field of each file-info reply into epoch milliseconds, using the
     * pattern year/month/day then hours:minutes:seconds.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Accumulator that syncTime replaces with a new list on every call and fills page by page.
     * getMediaFileList hands back this same list.
     */
    public ArrayList mediaList;
    /**
     * Set from the count reply in fetchMediaFiles. syncTime compares it with the accumulated size
     * to decide whether loading has finished.
     */
    public int totalFileCount = 0;
    public String logTag = "V50XDataSource";
    /**
     * HTTP interface to the camera, taken from the HttpMethods singleton. Every device request in
     * this class goes through it.
     */
    public HisiDV2Api api;
    /**
     * Filled only by isConnected. findWorkMode iterates it and startRecording emits it, so both
     * need isConnected to have run.
     */
    public List modes;
    /**
     * Last mode known to be active. getDeviceInfo writes it, and getParamList writes it when a
     * switch succeeds. getSettingIcon and getSettingName read it for MEDIAMODE, and dereferencing
     * it there while it is still null throws NullPointerException.
     */
    public WorkMode workMode;
    /**
     * Set by isConnected and used for every string resource. Only buildVersionSetting falls back
     * to the application instance when it is null.
     */
    public Context context;
    /**
     * Model string given at construction. getBatteryLevel passes it through getParamValue to find
     * the stored firmware record.
     */
    public final String deviceType;


    /**
     * Only obtains the api and stores the model. No request is made and context and modes stay
     * null until isConnected runs.
     */
    public HytHisi2Protocol(final String deviceType) {
        api = HttpMethods.getInstance().getHisiDV2Api();
        this.deviceType = deviceType;
    }

    /**
     * Converts a raw device value into the Params validValue. Interval keys become a count of
     * seconds held in a String: "5S" or "5s" gives "5", "2m" gives 2*60 = "120", and "10MIN" gives
     * "600". Any value without an S, s or m suffix is parsed as minutes after MIN is removed. A
     * countdown loses its S or s, so "3S" gives "3". LDC becomes a Boolean, and every other key's
     * value passes through unchanged.
     */
    public static Object parseParamValue(String key, String value) {
        switch (key) {
            case "LAPSE_INTERVAL":
            case "PHOTO_LAPSE":
                if (value.endsWith("S")) {
                    return value.replace("S", "");
                } else if (value.endsWith("s")) {
                    return value.replace("s", "");
                } else if (value.endsWith("m")) {
                    // Minutes are converted to seconds and returned as a String, so
                    // getWorkModeConfig can later call Integer.parseInt on it. Example: "2m"
                    // becomes "120".
                    return Integer.parseInt(value.replace("m", "")) * 60 + "";
                } else {
                    return Integer.parseInt(value.replace("MIN", "")) * 60 + "";
                }
            case "PHOTO_COUNTDOWN":
                if (value.endsWith("s")) {
                    return value.replace("s", "");
                }
                return value.replace("S", "");
            // Only the exact text ON maps to TRUE. Any other LDC value, including null, maps to
            // FALSE.
            case "LDC":
                if ("ON".equals(value)) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
        }
        return value;
    }

    /**
     * Emits the mode list built by isConnected without contacting the camera. RxJava 2's just
     * rejects null, so calling this before isConnected fails with NullPointerException.
     */
    @Override
    public Observable startRecording() {
        return Observable.just(modes);
    }

    /**
     * Registers a fixed client address with the camera, and only after that reply opens a local
     * message server on a fixed port. Every string the server receives is mapped through
     * parseDeviceEvent, so the result is a long-lived stream of DeviceEvent objects rather than
     * one reply.
     */
    @Override
    public Observable stopRecording() {

        // The same address is unregistered in disconnect, so the two literals must stay identical.
        String listenIp = "192.168.0.20";
        return api.registerClient(listenIp)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) {
                        // The server is started inside flatMap, so it exists only once
                        // registration has answered. An error from registration means no server is
                        // opened.
                        return RxServerSocket.startMessageServer(9002);
                    }
                })
                .map(new Function<String, DeviceEvent>() {
                    @Override
                    public DeviceEvent apply(String s) {
                        return parseDeviceEvent(s);
                    }
                });
    }

    /**
     * Asks the camera for the file paths in the index range start..end and splits the reply on
     * ';'. It then fetches the info of each path, builds a MediaBean from it, sorts the beans by
     * MediaBeanDateComparator and gathers them into one list. The per-file requests run
     * concurrently through flatMap, so arrival order is arbitrary until the sort.
     */
    public Observable<List<MediaBean>> getMediaFiles(int start, int end) {
        return api.getFileList(start, end).
                filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) {
                        // A blank reply, or one that reports a device error, is dropped, so this
                        // page yields an empty list instead of failing the stream.
                        return !TextUtils.isEmpty(s.trim()) && !s.contains("SvrFuncResult");
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    // trim removes surrounding whitespace. String.split drops trailing empty
                    // strings, so a trailing ';' adds no empty path, but an empty segment in the
                    // middle would become an empty path.
                    @Override
                    public ObservableSource<String> apply(String string) {
                        // 文件路径以 ; 分隔
                        return Observable.fromArray(string.trim().split(";"));
                    }
                })
                .flatMap(new Function<String, ObservableSource<MediaBean>>() {
                    @Override
                    public ObservableSource<MediaBean> apply(String s) {
                        // `s` is the device-relative path. It is reused inside the map to build
                        // the name, the URLs and the MediaBean's path.
                        return api.getFileInfo(s)
                                .map(new Function<String, MediaBean>() {
                                    @Override
                                    public MediaBean apply(String info) {
                                        // Example: a path ending "/CLIP01.MP4" gives name
                                        // "CLIP01.MP4" and suffix "MP4". A name without a dot
                                        // yields the whole name as its suffix.
                                        String name = s.substring(s.lastIndexOf("/") + 1);
                                        String suffix = name.substring(name.lastIndexOf(".") + 1);
                                        // The download URL is the device root plus the relative
                                        // path, passed through DeviceHost.url. The thumbnail URL
                                        // and the playback URL are derived from it.
                                        String url = DeviceHost.url("http://192.168.0.1/" + s);
                                        // Swaps the extension after the last dot for THM. Example:
                                        // ".../CLIP01.MP4" becomes ".../CLIP01.THM".
                                        String urlThumb = url.substring(0, url.lastIndexOf(".") + 1) + "THM";
                                        boolean isVideo = MediaFileUtils.isVideoFile(suffix);
                                        // Only videos get a low-resolution companion URL, made the
                                        // same way with LRV. Photos get an empty playback URL.
                                        String urlLrv = isVideo ? url.substring(0, url.lastIndexOf(".") + 1) + "LRV" : "";
                                        int duration = 0;
                                        if (isVideo) {
                                            long timeSs = RegularUtils.matchLong(info, "time=\"(.*?)\"");
                                            // The time field is in milliseconds. The int argument
                                            // is the rounding mode (1 is BigDecimal.ROUND_DOWN)
                                            // and the scale stays that of the dividend, 0, so
                                            // 12999 ms gives a duration of 12 seconds.
                                            duration = new BigDecimal(timeSs).divide(new BigDecimal(1000), 1).intValue();
                                        }
                                        long size = RegularUtils.matchLong(info, "size=\"(.*?)\"");
                                        long date = 0;
                                        // A missing or unparsable create field leaves the date at
                                        // 0. The exception is printed and swallowed, so one bad
                                        // file does not fail the page.
                                        try {
                                            String dateString = extractRegexGroup(info, "create=\"(.*?)\"");
                                            Date date1 = dateFormat.parse(dateString);
                                            date = date1.getTime();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        MediaBean mediaBean = new MediaBean(name, s, 0, urlThumb,
                                                url, suffix, isVideo);
                                        mediaBean.setDate(date);
                                        mediaBean.setDuration(duration);
                                        mediaBean.setSize(size);
                                        mediaBean.setPlaybackUrl(urlLrv);
                                        LogUtil.logDebug(mediaBean.toString());
                                        return mediaBean;

                                    }
                                });
                    }
                })
                .sorted(new MediaBeanDateComparator())
                .toList()
                .toObservable();
    }

    /**
     * Despite the method's name, this sends a delete request for each bean's file path and
     * re-emits the bean once that reply arrives. The reply text is not checked. The requests run
     * concurrently, so beans come out in reply order rather than list order.
     */
    @Override
    public Observable downloadFiles(List list) {
        return Observable.fromIterable((List<MediaBean>) list)
                .flatMap(new Function<MediaBean, ObservableSource<MediaBean>>() {
                    @Override
                    public ObservableSource<MediaBean> apply(MediaBean mediaBean) {
                        return api.deleteFile(mediaBean.getFilePath())
                                .map(new Function<String, MediaBean>() {
                                    @Override
                                    public MediaBean apply(String s) {
                                        return mediaBean;
                                    }
                                });

                    }
                });
    }

    /**
     * No device-specific behaviour here; the IDeviceProtocol default implementation handles it.
     */
    @Override
    public Observable deleteFiles(List mediaBeans) {
        return IDeviceProtocol.super.deleteFiles(mediaBeans);
    }

    /**
     * Finds out which mode the camera is in and stores it in workMode. The three photo modes share
     * the device key PHOTO, so for PHOTO it also reads PHOTO_BURST and then PHOTO_COUNTDOWN to
     * tell burst, timer and single shot apart. Other keys are looked up with findWorkMode. An
     * unrecognised key makes the camera switch to NORMAL_VIDEO through getParamList, and that
     * switch failing ends the stream with ApiException.
     */
    @Override
    public Observable getDeviceInfo() {
        return api.getWorkMode()
                .flatMap(new Function<String, ObservableSource<WorkMode>>() {
                    @Override
                    public ObservableSource<WorkMode> apply(String s) {
                        String workmode = extractRegexGroup(s, "workmode=\"(.*?)\"");
                        if (workmode.equals("PHOTO")) {
                            return api.getWorkModeParam("PHOTO", "PHOTO_BURST")
                                    .flatMap(new Function<String, ObservableSource<WorkMode>>() {
                                        @Override
                                        public ObservableSource<WorkMode> apply(String s) {
                                            String value = extractRegexGroup(s, "value=\"(.*?)\"");
                                            // Any burst value other than CLOSE counts as burst
                                            // mode. Example: "3" gives BURST_PHOTO without the
                                            // countdown being read.
                                            if (!value.equals("CLOSE")) {
                                                return Observable.just(WorkMode.BURST_PHOTO);
                                            }
                                            return api.getWorkModeParam("PHOTO", "PHOTO_COUNTDOWN")
                                                    .flatMap(new Function<String, ObservableSource<WorkMode>>() {
                                                        @Override
                                                        public ObservableSource<WorkMode> apply(String s) {
                                                            String value = extractRegexGroup(s, "value=\"(.*?)\"");
                                                            // OFF and CLOSE both mean the timer is off. Any
                                                            // other value, such as "3S", gives DELAY_PHOTO.
                                                            if (!value.equals("OFF") && !value.equals("CLOSE")) {
                                                                return Observable.just(WorkMode.DELAY_PHOTO);
                                                            } else {
                                                                return Observable.just(WorkMode.NORMAL_PHOTO);
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                        }
                        // The PHOTO key never reaches here, because it returned above.
                        // findWorkMode returns UNKNOW when no mode in the list has this key.
                        return Observable.just(findWorkMode(workmode));
                    }
                })
                .flatMap(new Function<WorkMode, ObservableSource<WorkMode>>() {
                    @Override
                    public ObservableSource<WorkMode> apply(WorkMode workMode) {
                        // Fallback for an unrecognised mode: getParamList also stores NORMAL_VIDEO
                        // in workMode when the switch succeeds, so both paths leave the field
                        // consistent.
                        if (workMode == WorkMode.UNKNOW) {
                            LogUtil.logVerbose("未知的模式");
                            // 未知的模式 设置成 录像模式
                            return getParamList(WorkMode.NORMAL_VIDEO).map(new Function<Boolean, WorkMode>() {
                                @Override
                                public WorkMode apply(Boolean aBoolean) {
                                    if (!aBoolean) {
                                        LogUtil.logVerbose("默认设成 录像模式 失败");
                                        // getParamList reports a failed switch as false rather
                                        // than as an error, and this line turns that false into an
                                        // error for the caller.
                                        throw new ApiException(-1, "获取默认模式失败");
                                    }
                                    LogUtil.logVerbose("默认设成 录像模式 成功");
                                    return WorkMode.NORMAL_VIDEO;
                                }
                            });
                        }
                        return Observable.just(workMode);
                    }
                })
                .doOnNext(new Consumer<WorkMode>() {
                    @Override
                    public void accept(WorkMode workMode) {
                        // Stores the mode only after the final mode is known, including the
                        // fallback. Later label and icon lookups for MEDIAMODE rely on this.
                        HytHisi2Protocol.this.workMode = workMode;
                    }
                });
    }

    /**
     * Sends the stop command. The result is true, or an ApiException when the reply contains
     * SvrFuncResult.
     */
    @Override
    public Observable stopWorkMode(final WorkMode workMode) {
        return api.workModeCmd("stop")
                .map(s -> checkStopResult(s));
    }

    /**
     * Despite the method's name, the result is whether a firmware upgrade is due. It reads the
     * camera's version through getSettings and looks up the stored firmware record for the model
     * name returned by getParamValue(deviceType). It then compares the two with isNewerVersion.
     * When no record is stored, serverVersion stays empty and the result is false.
     */
    @Override
    public Observable getBatteryLevel() {
        return getSettings().map(new Function<Setting, Boolean>() {
            @Override
            public Boolean apply(Setting setting) {
                // getSettings emits the version Setting built by buildVersionSetting. This reads
                // its Params display name as the camera version.
                String currentSoftVersion = setting.getParams().getDisplayName();
                FirmwareDAO registerSoftVersion = LocalDataBase.getInstance().getFirmwareDAO();
                //需要更新的版本
                String serverVersion = "";
                boolean needUpgradeFirmware = false;
                FirmwareVersionBean firmwareVersionBean = registerSoftVersion.get(getParamValue(deviceType));
                if (firmwareVersionBean != null) {
                    serverVersion = firmwareVersionBean.getVersion_name();
                    needUpgradeFirmware = isNewerVersion(currentSoftVersion, serverVersion);
                }
                LogUtil.logVerbose("检查更新 "
                        + "服务端版本: " + serverVersion + "   "
                        + "相机版本" + currentSoftVersion + " "
                        + "需要更新 " + needUpgradeFirmware);
                return needUpgradeFirmware;
            }
        });
    }

    /**
     * type selects a group of setting keys: 301 for mode keys, 302 for FOV, 303 for photo or video
     * keys and 304 for general keys. Each key is turned into a Setting concurrently, disabled ones
     * are dropped and the rest are collected into one list. The list follows completion order, not
     * key order.
     */
    @Override
    public Observable setWorkModeValue(final WorkMode workMode, int type) {
        List<String> keys;
        switch (type) {
            case 301:
                keys = getModeKeys(workMode);
                break;
            case 302:
                keys = getFovKeys(workMode);
                break;
            case 303:
                keys = getPhotoOrVideoKeys(workMode);
                break;
            case 304:
                keys = getGeneralKeys(workMode);
                break;
            default:
                // An unknown group fails before any request is sent, and the exception is thrown
                // to the caller rather than emitted.
                throw new IllegalArgumentException("错误的参数 group  " + type + "  没有这个自定义组的设置");

        }
        return Observable.fromIterable(keys)
                .flatMap(new Function<String, ObservableSource<Setting>>() {
                    @Override
                    public ObservableSource<Setting> apply(String s) {
                        return getSettingByKey(workMode, s);
                    }
                })
                .filter(new Predicate<Setting>() {
                    @Override
                    public boolean test(Setting setting) {
                        // Only settings whose isEnabled() is true reach the list. That flag is
                        // decided inside Setting.
                        return setting.isEnabled();
                    }
                })
                .toList()
                .toObservable();

    }

    /**
     * 根据 key 获取相应 参数 设置的 类型
     *
     * @param key
     * @return 开关类型 202, 其他 201
     */
    public int getSettingType(String key) {
        // LDC is the only key given the switch type. parseParamValue likewise turns only LDC's
        // value into a Boolean, so the switch UI receives a Boolean validValue.
        switch (key) {
            case "LDC":
                return 202;
            default:
                return 201;
        }
    }

    /**
     * Maps a setting key to its icon drawable. A result of 0 means the setting has no icon.
     */
    public int getSettingIcon(String key) {
        switch (key) {
            case "OSD":                         // 日期标签
                return R.drawable.selector_device_setting_date_stamp;
            case "LDC":                         // 镜头畸变矫正
                return R.drawable.selector_device_setting_ldc;
            case "FOV":                         // 广角
                return R.drawable.selector_device_setting_fov;
            case "COLOR":                       // 颜色
                return 0;
            case "SHARPEN":                     // 锐度
                return 0;
            case "WHITE_BALANCE":               // 白平衡
                return R.drawable.selector_device_setting_white_balance;
            case "PHOTO_QF":                    // 画质
                return 0;
            case "EXPTIME":                     // 快门
                return R.drawable.selector_device_setting_photo_shutter;
            case "ISO":                         // ISO
                return R.drawable.selector_device_setting_iso;
            case "PHOTO_BURST":                 // 连拍
                return R.drawable.selector_device_setting_burst_number;
            case "PHOTO_COUNTDOWN":             // 延时
                return R.drawable.selector_device_setting_delay_time;
            case "RECSNAP_INTERVAL":            // 录像拍照间隔
                return R.drawable.selector_device_setting_video_and_photo_interval_time;
            case "LAPSE_INTERVAL":              // 间隔拍照间隔
            case "PHOTO_LAPSE":
                return R.drawable.selector_device_setting_timelapse_interval;
            case "LAPSE_RECTIME":               // 录像时长
                return R.drawable.selector_device_setting_timelapse_duration;
            case "MEDIAMODE":                   // 分辨率
                // The MEDIAMODE icon depends on the workMode field, so this needs getDeviceInfo or
                // a successful getParamList to have run first.
                if (workMode.isVideo()) {
                    return R.drawable.selector_device_setting_video_size;
                } else {
                    return R.drawable.selector_device_setting_photo_size;
                }
            case "MOTION_RATE":                 // 延时录制
                return R.drawable.selector_device_motinon_lapse_speed;
            case "LOOP_TIME":                   // 循环录制
                return R.drawable.selector_device_setting_loop_record_time;
            case "SLOW_SPEED":                  //慢动作
                return R.drawable.selector_device_slow_motinon_speed;
            case "GRAVITY":
                //重力感应
                return 0;
            case "EV":                          // 曝光补偿
                return R.drawable.selector_device_setting_exposure_compensation;
            case "PHOTO_FORMAT":
                return 0;
            case "DIS":
            case "ANTIFLICKER":
            case "AEMODE":                      // 光圈调节
            case "FSWDR":
            case "METRY":
            case "ENC_PAYLOAD_TYPE":
            case "SYS_DORMANT":                 // 自动关机
            case "ATTR_RESET_DEVICE":           // 恢复出厂设置
            default:
                return 0;
        }
    }

    /**
     * Returns the label shown for a setting key, mostly from context resources, so isConnected
     * must have supplied the context. Unlisted keys get an empty label.
     */
    public String getSettingName(String key) {
        switch (key) {
            case "LAPSE_INTERVAL":
                return context.getString(R.string.duration_motion);
            case "FSWDR":
                return "WDR";
            case "LAPSE_RECTIME":
                // Under a locale whose language code is zh, LAPSE_RECTIME uses a fixed Chinese
                // label instead of the resource string.
                String language = LanguageUtils.getLanguageCode(LanguageUtils.getCurrentLocale());
                if (language.equals("zh"))
                    return "延时时长";
                else
                    return context.getString(R.string.device_attr_time_lapse_duration);
            case "METRY":
                return context.getString(R.string.device_attr_metering_mode);
            case "AEMODE":
                return context.getString(R.string.dart_light_strong);
            case "COLOR":
                return context.getString(R.string.filter_new);
            case "SHARPEN":
                return context.getString(R.string.sharpness);
            case "WHITE_BALANCE":
                return context.getString(R.string.set_white_blance);
            case "PHOTO_QF":
                return context.getString(R.string.photo_quality);
            case "EXPTIME":
                return context.getString(R.string.shutter);
            case "ISO":
                return context.getString(R.string.device_attr_iso);
            case "PHOTO_BURST":
                return context.getString(R.string.preview_burst_num);
            case "PHOTO_COUNTDOWN":
                return context.getString(R.string.photo_count_down_new);
            case "PHOTO_LAPSE":
                return context.getString(R.string.photo_timelapse_interval_new);
            case "LOOP_TIME":
                return context.getString(R.string.set_loop_rec_time);
            case "ANTIFLICKER":
                return context.getString(R.string.device_attr_light_frequency);
            case "RECSNAP_INTERVAL":
                return context.getString(R.string.preview_rec_photo_time);
            case "AUDIO":
                return context.getString(R.string.device_attr_video_recording_switch_new);
            case "MEDIAMODE":
                // MEDIAMODE is labelled as video resolution or photo size depending on the current
                // workMode field.
                if (workMode.isVideo()) {
                    return context.getString(R.string.set_resolution);
                } else {
                    return context.getString(R.string.set_photo_pixel);
                }
            case "DIS":
                return context.getString(R.string.deviceattr_image_stabilization);
            case "FOV":
                return context.getString(R.string.set_angle);
            case "OSD":
                return context.getString(R.string.set_time_stamp);
            case "PHOTO_FORMAT":
                return context.getString(R.string.image_format);
            case "ENC_PAYLOAD_TYPE":
                return context.getString(R.string.set_video_format);
            case "SYS_DORMANT":
                return context.getString(R.string.set_auto_off);
            case "MOTION_RATE":
                return context.getString(R.string.device_attr_motion_lapse_speed);
            case "LDC":
                return context.getString(R.string.set_lcd);
            case "SLOW_SPEED":
                return context.getString(R.string.device_attr_slow_motion_speed_new);
            case "EV":
                return "EV";
            case "SCREEN_DORMANT":
                return context.getString(R.string.set_auto_screen);
            case "GRAVITY":
                return context.getString(R.string.gyroscope);
        }
        return "";
    }

    /**
     * Builds Settings for the common parameters read with getCommParam (FOV, AUDIO, GRAVITY,
     * SCREEN_DORMANT, SYS_DORMANT). They are tagged SOURCE_TYPE_SYSTEM, while the other builders
     * use SOURCE_TYPE_WORK_MODE.
     */
    private Setting buildTypedSetting(String key, String result) {
        LogUtil.logVerbose(result);
        String value = extractRegexGroup(result, "value=\"(.*?)\"");
        return buildSetting(key, value, Setting.SOURCE_TYPE_SYSTEM);
    }

    /**
     * Builds the WHITE_BALANCE Setting when COLOR is Full, so the entry is left selectable rather
     * than grayed.
     */
    private Setting buildVisibleSetting(String key, String result) {
        LogUtil.logVerbose("attrKey " + key + result);
        String value = extractRegexGroup(result, "value=\"(.*?)\"");
        return buildSetting(key, value, Setting.SOURCE_TYPE_WORK_MODE);
    }

    /**
     * Builds the COLOR Setting when WHITE_BALANCE is AUTO, so the entry is left selectable rather
     * than grayed.
     */
    private Setting buildAutoSetting(String key, String result) {
        LogUtil.logVerbose("attrKey " + key + result);
        String value = extractRegexGroup(result, "value=\"(.*?)\"");
        return buildSetting(key, value, Setting.SOURCE_TYPE_WORK_MODE);
    }

    /**
     * Builds the Setting for every mode parameter that buildSettingByKey has no special case for.
     */
    private Setting buildDefaultSetting(String key, String result) {
        LogUtil.logVerbose("attrKey " + key + result);
        String value = extractRegexGroup(result, "value=\"(.*?)\"");
        return buildSetting(key, value, Setting.SOURCE_TYPE_WORK_MODE);
    }

    /**
     * Used for SLOW_SPEED. The reply comes from the resolution-specific key, but the Setting keeps
     * the plain key, so the UI and updateParam see a single SLOW_SPEED entry.
     */
    private Setting buildSetting(String key, String response) {
        String value = extractRegexGroup(response, "value=\"(.*?)\"");
        return buildSetting(key, value, Setting.SOURCE_TYPE_WORK_MODE);
    }

    /**
     * Assembles a Setting from a key and its raw value, parsing the value with parseParamValue and
     * the display name with getSettingValueName. The label, switch type and icon also come from
     * the key. An empty or null key yields a bare Setting(key) with nothing else filled in.
     */
    public Setting buildSetting(String key, String value, int type) {
        if (TextUtils.isEmpty(key)) {
            return new Setting(key);
        }
        Object validValue = parseParamValue(key, value);
        String displayName = getSettingValueName(key, value);
        Params params = new Params(value, validValue, displayName);
        int settingType = getSettingType(key);
        Setting setting = new Setting(getSettingName(key), key, params, type, settingType);
        setting.setIconRes(getSettingIcon(key));
        return setting;
    }

    /**
     * Pulls the value field out of a reply. getResolutionObservable uses it to read MEDIAMODE.
     */
    private ObservableSource<String> photoFormatValue(String response) {
        String value = extractRegexGroup(response, "value=\"(.*?)\"");
        return Observable.just(value);
    }

    /**
     * Same extraction as photoFormatValue. getSlowSpeedSettings feeds its result to
     * getSlowSpeedValue.
     */
    private ObservableSource<String> mediaModeValue(String response) {
        String value = extractRegexGroup(response, "value=\"(.*?)\"");
        return Observable.just(value);
    }

    /**
     * Compiles the pattern on every call and returns capture group 1 of the first match, trimmed.
     * It returns null when nothing matches and an empty capture unchanged. Example: the value
     * pattern on `x value=" 4K " y` returns "4K". Callers that call equals on the result fail with
     * NullPointerException when the field is absent.
     */
    public String extractRegexGroup(String targetString, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(targetString);
        String result = null;
        if (matcher.find()) {
            result = matcher.group(1);
        }
        if (!TextUtils.isEmpty(result)) {
            return result.trim();
        }
        return result;
    }

    /**
     * Routes each key to the request that reads it. SD format and factory reset become local
     * dialog entries without any request. SLOW_SPEED depends on resolution, and the common keys
     * use getCommParam. COLOR and WHITE_BALANCE first read each other to decide graying,
     * ATTR_DEVICE_INFO returns the version Setting, and every other key reads the current mode's
     * parameter.
     */
    public Observable buildSettingByKey(WorkMode workMode, String key) {
        if (TextUtils.isEmpty(key))
            return Observable.just(new Setting());
        switch (key) {
            case "ATTR_FORMAT_SDCARD":
                return Observable.just(new Setting(context.getString(R.string.set_reset_sd), key, new Params(context.getString(R.string.set_do_reset_sd)),
                        Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_ALERT_DIALOG));
            case "ATTR_RESET_DEVICE":
                return Observable.just(new Setting(context.getString(R.string.set_reset_default), key, new Params(context.getString(R.string.set_do_reset_default)),
                        Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_ALERT_DIALOG));
            case "SLOW_SPEED":
                return getSlowSpeedSettings(workMode, key);
            case "FOV":
            case "AUDIO":
            case "GRAVITY":
            case "SCREEN_DORMANT":
            case "SYS_DORMANT":
                return api.getCommParam(key).map(s -> buildTypedSetting(key, s));
            // Reads WHITE_BALANCE first and only then requests COLOR. COLOR comes out normal when
            // the balance is AUTO and grayed for any other balance value.
            case "COLOR":
                // 白平衡为 AUTO 时颜色才可选
                return api.getWorkModeParam(workMode.getKey(), "WHITE_BALANCE")
                        .flatMap(this::colorValue)
                        .flatMap(value -> buildAutoSettingObservable(workMode, key, value));
            case "ATTR_DEVICE_INFO":
                return getSettings();
            // The mirror of COLOR: it reads COLOR first, and WHITE_BALANCE is grayed unless COLOR
            // is exactly Full.
            case "WHITE_BALANCE":
                // 颜色为 Full 时白平衡才可选
                return api.getWorkModeParam(workMode.getKey(), "COLOR")
                        .flatMap(this::whiteBalanceValue)
                        .flatMap(value -> buildColorSettingObservable(workMode, key, value));
            default:
                return api.getWorkModeParam(workMode.getKey(), key).map(s -> buildDefaultSetting(key, s));
        }
    }

    /**
     * An empty or null reply throws ApiException(-1). Any reply containing SvrFuncResult is
     * treated as a failure, with the quoted message picking code 2010, 2011, 2012 or 2020 and
     * anything else giving -2. This never returns false, so the Boolean streams built on it emit
     * true or fail; only setWorkModeResult turns the throw into false.
     */
    public boolean checkResponseResult(String result) {
        if (TextUtils.isEmpty(result)) {
            throw new ApiException(-1, "Response is null");
        }
        //SvrFuncResult("result")
        if (result.contains("SvrFuncResult")) {
            String funcResult = extractRegexGroup(result, resultPattern);
            // The switch needs the quoted form. A reply with SvrFuncResult but no quoted value
            // makes funcResult null, and switching on a null String throws NullPointerException
            // instead of ApiException.
            switch (funcResult) {
                case "sd is not exist":
                    throw new ApiException(2011, result);
                case "sd is not ready":
                    throw new ApiException(2010, result);
                case "sd is full":
                    throw new ApiException(2012, result);
                case "high temp":
                    throw new ApiException(2020, result);
                default:
                    throw new ApiException(-2, result);
            }
        }
        return true;
    }

    /**
     * Parses one JSON push message into a DeviceEvent. A message that fails to parse or lacks an
     * eventid gives code -1, as does any unlisted event id. USB charger plugged in and pulled out
     * both give 3001.
     */
    private DeviceEvent parseDeviceEvent(String s) {
        V50XMsgBean msgBean = (V50XMsgBean) GsonUtil.fromJson(s, V50XMsgBean.class);
        DeviceEvent deviceEvent;
        if (msgBean == null || TextUtils.isEmpty(msgBean.getEventid())) {
            deviceEvent = new DeviceEvent(-1);
        } else {
            LogUtil.logVerboseWithTag(logTag, s);
            int event = -1;
            switch (msgBean.getEventid()) {
                case "STATEMNG_STOP":
                    event = 2002;
                    break;
                case "STORAGEMNG_USB_CHARGE_OUT":
                    event = 3001;
                    break;
                case "STORAGEMNG_USB_CHARGE_IN":
                    event = 3001;
                    break;
                // Falls through on purpose. A low-speed payload gives 2014 and leaves the switch
                // through the inner break, while any other payload continues into the unplugged
                // case and gives 2011. Removing that inner break would turn low-speed alerts into
                // 2011.
                case "STATEMNG_SD_UNAVAILABLE":
                    //这是SD读写速度不够,所以两个处理一样(提示卡太慢)
                    if ("SDPROMPT_SPEED_LOW".equals(msgBean.getPayload())) {
                        event = 2014;
                        break;
                    }
                    // 其他情况按 SD 卡拔出处理
                case "STORAGEMNG_DEV_UNPLUGED":
                    event = 2011;
                    break;
                default:
                    // 未识别的事件返回 -1
                    break;

            }
            deviceEvent = new DeviceEvent(event);
        }
        return deviceEvent;
    }

    /**
     * Reads the device attributes and emits a single Setting holding the software version. A
     * failure reply ends the stream with ApiException.
     */
    @Override
    public Observable getSettings() {
        return api.getDeviceAttr().map(this::buildVersionSetting);
    }

    /**
     * Used by updateParam for ATTR_FORMAT_SDCARD. It reads the SD status and formats the card only
     * when a card is present.
     */
    public Observable checkSdCardStatus() {
        return api.getSdStatus()
                .flatMap(s -> checkSdCardRemoved(s));
    }

    /**
     * Delegates to RxUtils.downLoadFileProgree with the given URL and file, and emits whatever
     * that returns.
     */
    @Override
    public Observable uploadFileToDevice(String serverUrl, File file) {
        return RxUtils.downLoadFileProgree(serverUrl, file);
    }

    /**
     * Waits for the camera to become reachable: host-lookup and connection failures retry the
     * attribute request every 500 ms with no limit, and any other error ends the stream. It then
     * requests the attributes again, stores softVersion, and emits true when the version text is
     * non-empty.
     */
    @Override
    public Observable takePhoto() {
        return api.getDeviceAttr()
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) {
                        return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Throwable throwable) {
                                if (throwable instanceof UnknownHostException
                                        || throwable instanceof ConnectException) {

                                    // The timer's single item triggers a resubscription to
                                    // getDeviceAttr. Because no count is kept, this keeps retrying
                                    // for as long as the network errors continue.
                                    return Observable.timer(500, TimeUnit.MILLISECONDS);
                                } else {
                                    return Observable.error(throwable);
                                }
                            }
                        });
                    }
                })
                .flatMap(s -> getSoftVersionObservable(s))
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                });
    }

    /**
     * The first attribute reply is ignored and a fresh request is made, so the stored version
     * comes from the second reply.
     */
    private ObservableSource<String> getSoftVersionObservable(String s) {
        return api.getDeviceAttr().map(this::parseSoftVersion);
    }

    /**
     * Assigns the field and returns the same text, so the caller both caches and receives the
     * version.
     */
    private String parseSoftVersion(String response) {
        return softVersion = extractRegexGroup(response, "softversion=\"(.*?)\"");
    }


    /**
     * Sends the reset command and turns every successful reply into ApiException(2013). Callers
     * therefore always take the error path, and handle the camera dropping the connection there.
     * Network errors from the request pass through unchanged.
     */
    public Observable factoryReset() {
        return api.reset()
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) {
                        throw new ApiException(2013, "恢复出厂设置需要断开连接");
                    }
                });
    }

    /**
     * Emits capacity 255 while charge is "1", and otherwise the parsed capacity; the existing note
     * below says the same. Example: capacity "80" with charge "0" gives 80. The display name
     * always keeps the raw capacity text.
     */
    private Setting parseBatterySetting(String result) {
        checkResponseResult(result);
        String capacity = extractRegexGroup(result, "capacity=\"(.*?)\"");
        String charging = extractRegexGroup(result, "charge=\"(.*?)\"");
        int capacityInt;
        if (charging.equals("1")) {
            capacityInt = 255;
        } else {
            capacityInt = Integer.valueOf(capacity);
        }
        // 充电时电池的值 设置成 255
        return new Setting(context.getString(R.string.set_battery_show), "ATTR_BATTERY", new Params("ATTR_BATTERY", capacityInt, capacity),
                Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_TEXT);
    }

    /**
     * Writes SLOW_SPEED under a key that depends on the current resolution. It reads MEDIAMODE,
     * writes the value, and emits true or fails with ApiException.
     */
    public final Observable getResolutionObservable(WorkMode workMode, String key, String value) {
        return api.getWorkModeParam(workMode.getKey(), "MEDIAMODE")
                .flatMap(this::photoFormatValue)
                .flatMap(s -> getResolutionSetting(workMode, key, value, s))
                .map(result -> checkModeResult(result));
    }

    private ObservableSource<String> getResolutionSetting(WorkMode workMode, String key, String value, String response) {
        // Any MEDIAMODE value containing "720" writes key + "_720". Every other value, including
        // one with neither number, writes key + "_1080".
        if (response.contains("720")) {
            return api.setWorkModeParam(workMode.getKey(), key + "_720", value);
        }
        return api.setWorkModeParam(workMode.getKey(), key + "_1080", value);
    }

    /**
     * Routes a write by key, mirroring the key groups in buildSettingByKey. The value is ignored
     * for ATTR_RESET_DEVICE and ATTR_FORMAT_SDCARD.
     */
    @Override
    public Observable updateParam(WorkMode workMode, String key, String value) {

        switch (key) {
            case "ATTR_RESET_DEVICE":
                return factoryReset();
            case "SCREEN_DORMANT":
            case "SYS_DORMANT":
            case "GRAVITY":
            case "AUDIO":
            case "FOV":
                // Common keys are written without a mode key. checkFormatResult only runs
                // checkResponseResult.
                return api.setCommParam(key, value).map(result -> checkFormatResult(result));
            case "ATTR_FORMAT_SDCARD":
                // Formatting the card goes through the SD presence check first, so a missing card
                // fails with ApiException(2016) before any format command.
                return checkSdCardStatus();
            // slow speed 需要查看 分辨率 需要特殊处理
            case "SLOW_SPEED":
                return getResolutionObservable(workMode, key, value);
            default:
                // Default: the parameter is written under the given mode's device key, and the
                // reply is checked with checkResponseResult.
                return api.setWorkModeParam(workMode.getKey(), key, value).map(result -> checkSetResult(result));
        }
    }

    /**
     * Switches the camera to a mode, despite the method's name. It sets the device mode, then
     * applies the burst and countdown parameters that distinguish the three photo modes sharing
     * the PHOTO key. It emits whether the last reply reported success and stores the mode in
     * workMode on true. Network errors still end the stream as errors.
     */
    @Override
    public Observable getParamList(final WorkMode workMode) {
        return api.setWorkMode(workMode.getKey())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) {
                        return adjustModeSettings(workMode, s);
                    }
                })
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) {
                        // For the photo modes this checks the last reply of the adjustment chain,
                        // not the setWorkMode reply. For other modes adjustModeSettings passes the
                        // setWorkMode reply through unchanged.
                        return setWorkModeResult(workMode, s);
                    }
                })
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        updateWorkMode(workMode, aBoolean);
                    }
                });
    }

    /**
     * Despite the method's name, this sets the camera clock. It sends the phone's current local
     * time as a 14-digit year-to-second string and emits the raw reply unchecked.
     */
    @Override
    public Observable getThumbnail() {
        String timeFormat = "yyyyMMddHHmmss";
        SimpleDateFormat format = new SimpleDateFormat(timeFormat);
        String formatTime = format.format(new Date());
        return api.setSysTime(formatTime);

    }

    /**
     * Despite the method's name, this only reads SD status. It emits free space as text, or a
     * not-present message when there is no card.
     */
    @Override
    public Observable startWorkMode(WorkMode workMode) {
        return api.getSdStatus()
                .map(this::parseSdSpace);
    }

    /**
     * Emits the live-stream RTSP URL, passed through DeviceHost.url, after a one-second delay. No
     * request is made.
     */
    @Override
    public Observable getFileList() {
        return Observable.just(DeviceHost.url("rtsp://192.168.0.1:554/livestream/12"))
                .delay(1, TimeUnit.SECONDS);
    }

    /**
     * Unzips the archive into a firmware folder beside it, then runs upgradeFirmware on the File
     * returned by ZipUtils: battery check, package check and upload. It emits true 20 seconds
     * after the upload reply. delay without delayError passes errors on at once; only the success
     * item waits.
     */
    @Override
    public Observable uploadFirmware(File file, String serverVersion) {
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> e) {
                try {
                    File fileDir = new File(file.getParent(), "firmware");
                    e.onNext(ZipUtils.extractAllEntries(file.getAbsolutePath(), fileDir.getAbsolutePath()));

                    e.onComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        })
                .flatMap(new Function<File, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(File firmwareFile) {
                        // serverVersion is passed through to the package check, so the camera can
                        // compare it with the uploaded file.
                        return upgradeFirmware(serverVersion, firmwareFile);
                    }
                })
                .map(out -> true)
                .delay(20, TimeUnit.SECONDS);
    }

    /**
     * Returns the name used to look up firmware records. For the one platform case below, the name
     * is chosen from the current Wi-Fi SSID prefix, and an unmatched SSID gives an empty string.
     * Every other platform returns the model string unchanged.
     */
    @Override
    public String getParamValue(String paramValue) {
        String ssid = WifiUtils.getSsid(SportApplication.getInstance());
        switch (CommonConstant.findPlatformByModel(paramValue)) {
            // The two A1a prefixes are tested first, but the order is not critical. A1a SSIDs have
            // 'a' after "A1", so they cannot also match the "A1_" prefix.
            case BRAVE7_HISI:
                //看是不是A1a
                if (ssid.startsWith("B7_A1a_") || ssid.startsWith("B7_A1a1_")) {
                    return "Brave7_A1a";
                } else if (ssid.startsWith("B7_A1_")) {
                    return "Brave7";
                } else
                    return "";
        }

        return paramValue;
    }

    /**
     * Turns a raw value into display text. Null gives an empty string. ON, OFF, CLOSE and AUTO are
     * translated the same way for every key before any key-specific table is consulted. Unmatched
     * values come back unchanged.
     */
    public String getSettingValueName(String key, String value) {
        if (value == null) return "";
        switch (value) {
            case "ON":
                return context.getString(R.string.device_attr_params_on);
            case "OFF":
            case "CLOSE":
                return context.getString(R.string.device_attr_params_off);
            case "AUTO":
                return context.getString(R.string.device_attr_params_auto);
        }
        // PHOTO_QF and FOV have no break, so a value that misses their table is looked up in the
        // next one. Example: PHOTO_QF "NA" gets the FOV narrow label. After COLOR's table the raw
        // value is returned.
        switch (key) {
            case "PHOTO_QF":
                switch (value) {
                    case "NORMAL":
                        return context.getString(R.string.sharpness_2);
                    case "FINE":
                        return context.getString(R.string.qf_fine);
                    case "ECONOMY":
                        return context.getString(R.string.qf_economy);
                }
                // 未匹配时继续按 FOV 的取值判断
            case "FOV":
                switch (value) {
                    case "NA":
                        return context.getString(R.string.device_attr_amba_narrow);
                    case "WA":
                        return context.getString(R.string.device_attr_amba_wide_angle);
                    case "SWA":
                        return context.getString(R.string.device_attr_amba_super_wide_angle);
                    case "PP":
                        return context.getString(R.string.device_attr_amba_portrait);
                }
                // 未匹配时继续按 COLOR 的取值判断
            case "COLOR":
                switch (value) {
                    case "Sepia":
                        return context.getString(R.string.color_sepia);
                    case "Retro":
                        return context.getString(R.string.retro);
                    case "BW":
                        return context.getString(R.string.device_attr_special_effects_params_black_and_white);
                    case "Blue":
                        return context.getString(R.string.blue);
                    case "Red":
                        return context.getString(R.string.red);
                    case "Gorgeous":
                        return context.getString(R.string.device_attr_special_effects_params_colorful);
                    case "Warm":
                        return context.getString(R.string.device_attr_special_effects_params_warm);
                    case "Green":
                        return context.getString(R.string.green);
                    case "Code":
                        return context.getString(R.string.device_attr_special_effects_params_cool_colors);
                    case "Full":
                        return context.getString(R.string.color_normal);
                    case "Diving":
                        return context.getString(R.string.diving_mode);
                }
                // Ends the fall-through chain, so a value that matched no table reaches the final
                // return unchanged.
                break;
            case "OSD":
                switch (value) {
                    case "0":
                    case "OFF":
                        return context.getString(R.string.device_attr_params_off);
                    case "Date":
                    case "2":
                        return context.getString(R.string.device_attr_params_date);
                    case "DateTime":
                    case "1":
                        return context.getString(R.string.device_attr_params_date_time);
                }
                break;
            case "SYS_DORMANT":
            case "SCREEN_DORMANT":
            case "LOOP_TIME":
            case "LAPSE_INTERVAL":
                // Example: "5MIN" is shown as "5Min". Values containing off or close in any letter
                // case show the off label; the exact OFF and CLOSE were already caught by the
                // first switch.
                if (!TextUtils.isEmpty(value) && value.contains("MIN")) {
                    return value.replace("MIN", "Min");
                }
                if (!TextUtils.isEmpty(value) && value.toLowerCase().contains("off")) {
                    return context.getString(R.string.device_attr_params_off);
                }
                if (!TextUtils.isEmpty(value) && value.toLowerCase().contains("close")) {
                    return context.getString(R.string.device_attr_params_off);
                }
                return value;
            // ON was already answered by the first switch, so every LDC value that reaches this
            // case shows the off label.
            case "LDC":
                if ("ON".equals(value)) {
                    return context.getString(R.string.device_attr_params_on);
                }
                return context.getString(R.string.device_attr_params_off);
            case "DIS":
                if (value.equals("DIS_BASIC")) {
                    return context.getString(R.string.device_attr_base_anti_shake);
                }
                if (value.equals("HorizonSteady")) {
                    return context.getString(R.string.horizonsteady);
                }
                return value;
        }

        return value;
    }

    /**
     * Used for WHITE_BALANCE when COLOR is not Full. The value is still shown, but the entry is
     * flagged gray.
     */
    private Setting buildGrayedSetting(String key, String response) {
        LogUtil.logVerbose("attrKey " + key + response);
        String value = extractRegexGroup(response, "value=\"(.*?)\"");
        Setting setting = buildSetting(key, value, Setting.SOURCE_TYPE_WORK_MODE);
        setting.setWhetherToGray(true);
        return setting;
    }


    /**
     * Used for COLOR when WHITE_BALANCE is not AUTO, so the color entry is shown grayed.
     */
    private Setting buildAutoGrayedSetting(String key, String response) {
        LogUtil.logVerbose("attrKey " + key + response);
        String value = extractRegexGroup(response, "value=\"(.*?)\"");
        Setting setting = buildSetting(key, value, Setting.SOURCE_TYPE_WORK_MODE);
        setting.setWhetherToGray(true);
        return setting;
    }

    /**
     * Keys of the first settings group, in display order, chosen by mode. Any mode not listed,
     * such as UNKNOW, gets an empty list, so setWorkModeValue then emits an empty list.
     */
    public List getModeKeys(WorkMode workMode) {
        List list = new ArrayList<>();
        switch (workMode) {
            case NORMAL_PHOTO:
                list.add("MEDIAMODE");
                list.add("WHITE_BALANCE");
                list.add("EV");
                list.add("EXPTIME");
                list.add("ISO");
                break;
            case BURST_PHOTO:
            case DELAY_PHOTO:
                list.add("MEDIAMODE");
                // Burst and timer modes share the branch and differ only in the one parameter that
                // defines them.
                list.add(workMode == WorkMode.BURST_PHOTO ? "PHOTO_BURST" : "PHOTO_COUNTDOWN");
                break;
            case TIME_LAPSE_PHOTO:
                list.add("MEDIAMODE");
                list.add("PHOTO_LAPSE");
                list.add("WHITE_BALANCE");
                list.add("EV");
                list.add("EXPTIME");
                list.add("ISO");
                break;
            case NORMAL_VIDEO:
                list.add("MEDIAMODE");
                list.add("LOOP_TIME");
                list.add("ISO");
                list.add("WHITE_BALANCE");
                list.add("EV");
                break;
            case MOTION_LAPSE_VIDEO:
                list.add("MEDIAMODE");
                list.add("MOTION_RATE");
                list.add("ISO");
                list.add("WHITE_BALANCE");
                list.add("EV");
                break;
            case TIME_LAPSE_VIDEO:
                list.add("MEDIAMODE");
                list.add("LAPSE_INTERVAL");
                list.add("LAPSE_RECTIME");
                list.add("ISO");
                list.add("WHITE_BALANCE");
                list.add("EV");
                break;
            case SLOW_VIDEO:
                list.add("MEDIAMODE");
                list.add("SLOW_SPEED");
                list.add("ISO");
                list.add("WHITE_BALANCE");
                list.add("EV");
                break;
        }
        return list;
    }

    /**
     * The group always holds FOV alone, whatever the mode.
     */
    public List getFovKeys(WorkMode workMode) {
        List list = new ArrayList<>();
        list.add("FOV");
        return list;
    }

    /**
     * Video modes get METRY, SHARPEN, COLOR and LDC, with DIS and AUDIO added only for
     * NORMAL_VIDEO. Photo modes get their own list, including PHOTO_FORMAT and PHOTO_QF.
     */
    public List getPhotoOrVideoKeys(WorkMode workMode) {
        List list = new ArrayList<>();
        list.add("OSD");
        if (workMode.isVideo()) {
            list.add("METRY");
            if (workMode == WorkMode.NORMAL_VIDEO) {
                list.add("DIS");
                list.add("AUDIO");
            }
            list.add("SHARPEN");
            list.add("COLOR");
            list.add("LDC");
        } else {
            list.add("PHOTO_FORMAT");
            list.add("METRY");
            list.add("COLOR");
            list.add("FSWDR");
            list.add("SHARPEN");
            list.add("LDC");
            list.add("PHOTO_QF");
        }
        return list;
    }

    /**
     * The last three keys are answered by buildSettingByKey locally or through getSettings,
     * without a mode-parameter request. The others are read normally.
     */
    public List getGeneralKeys(WorkMode workMode) {
        List list = new ArrayList<>();
        list.add("GRAVITY");
        list.add("ANTIFLICKER");
        list.add("SCREEN_DORMANT");
        list.add("SYS_DORMANT");
        list.add("ATTR_FORMAT_SDCARD");
        list.add("ATTR_RESET_DEVICE");
        list.add("ATTR_DEVICE_INFO");
        return list;
    }

    /**
     * Reads battery capacity and charging state and emits a Setting through parseBatterySetting.
     */
    @Override
    public Observable getBatterySetting() {
        return api.getBatteryCapacity()
                .map(this::parseBatterySetting);
    }

    /**
     * Builds the capture configuration for a mode. DELAY_PHOTO turns the countdown into seconds,
     * so "3S" gives CountDownConfig(true, 3). TIME_LAPSE_PHOTO turns the interval into seconds, so
     * "1m" gives 60. These casts to String hold because parseParamValue returns a String for both
     * keys. Other modes get fixed configs without a request.
     */
    @Override
    public Observable getWorkModeConfig(WorkMode workMode) {
        Observable observable;
        switch (workMode) {
            case DELAY_PHOTO:
                observable = buildSettingByKey(workMode, "PHOTO_COUNTDOWN")
                        .map(new Function<Setting, WorkModeConfig>() {
                            @Override
                            public WorkModeConfig apply(Setting setting) {
                                return new CountDownConfig(true, Integer.parseInt((String) setting.getParams().getValidValue()));
                            }
                        });
                break;
            case TIME_LAPSE_PHOTO:
                observable = buildSettingByKey(workMode, "PHOTO_LAPSE")
                        .map(new Function<Setting, WorkModeConfig>() {
                            @Override
                            public WorkModeConfig apply(Setting setting) {
                                return new IntervalConfig(true, 1073741823, Integer.parseInt((String) setting.getParams().getValidValue()));
                            }
                        });
                break;
            case TIME_LAPSE_VIDEO:
                return Observable.just(new WorkModeConfig(1, false));
            default:
                return Observable.just(new WorkModeConfig());
        }
        return observable;
    }

    /**
     * Video modes send the start command and photo modes send trigger. Either way the result is
     * true, or ApiException when the reply contains SvrFuncResult.
     */
    @Override
    public Observable switchWorkMode(WorkMode workMode) {
        if (workMode.isVideo()) {
            return api.workModeCmd("start")
                    .map(s -> checkStartResult(s));
        } else {
            return api.workModeCmd("trigger")
                    .map(s -> checkTriggerResult(s));
        }
    }

    /**
     * Completes at once without emitting anything; no request is made.
     */
    @Override
    public Observable getDeviceStatus() {
        return Observable.empty();
    }


    @Override
    public DeviceFeature getDeviceFeature() {
        return new DeviceFeature(false, true, true, true);
    }

    /**
     * Loads the selectable options for a key. SLOW_SPEED depends on the current resolution, the
     * common keys use the common capability request, and everything else uses the current mode's
     * capability request.
     */
    @Override
    public Observable setParameter(WorkMode workMode, String key) {
        if (!key.equals("SLOW_SPEED")) {
            switch (key) {
                case "FOV":
                case "AUDIO":
                case "GRAVITY":
                case "SCREEN_DORMANT":
                case "SYS_DORMANT":
                    // parseCapabilityParams does not run checkResponseResult, so a failure reply
                    // on these keys is not turned into ApiException here.
                    return api.getCommParamCapability(key).map(s -> parseCapabilityParams(key, s));
                default:
                    return api.getWorkModeParamCapability(workMode.getKey(), key).map(s -> parseModeParams(key, workMode, s));
            }
        }
        return getSlowSpeedParamList(workMode, key);
    }

    /**
     * Builds the WHITE_BALANCE setting from the COLOR value read earlier: selectable when COLOR is
     * exactly Full, grayed otherwise.
     */
    private ObservableSource<Setting> buildColorSettingObservable(WorkMode workMode, String key, String value) {
        if (value.equals("Full"))
            return api.getWorkModeParam(workMode.getKey(), key).map(s -> buildVisibleSetting(key, s));
        return api.getWorkModeParam(workMode.getKey(), key).map(s -> buildGrayedSetting(key, s));
    }

    private ObservableSource<String> whiteBalanceValue(String s) {
        return Observable.just(extractRegexGroup(s, "value=\"(.*?)\""));
    }

    private ObservableSource<String> colorValue(String s) {
        return Observable.just(extractRegexGroup(s, "value=\"(.*?)\""));
    }

    /**
     * Builds the COLOR setting from the WHITE_BALANCE value read earlier: selectable when the
     * balance is exactly AUTO, grayed otherwise.
     */
    private ObservableSource<Setting> buildAutoSettingObservable(WorkMode workMode, String key, String value) {
        if (value.equals("AUTO"))
            return api.getWorkModeParam(workMode.getKey(), key).map(response -> buildAutoSetting(key, response));
        return api.getWorkModeParam(workMode.getKey(), key).map(response -> buildAutoGrayedSetting(key, response));
    }

    private ObservableSource<Setting> getSettingByKey(WorkMode workMode, String key) {
        return buildSettingByKey(workMode, key);
    }

    /**
     * Checks the reply, splits the comma-separated capability list and builds one Params per
     * option, using the same value and label conversions as buildSetting. It then drops options
     * the given mode should not offer.
     */
    private List parseModeParams(String key, WorkMode workMode, String result) {
        LogUtil.logVerbose(result);
        checkResponseResult(result);
        String params = extractRegexGroup(result, "capability=\"(.*?)\"");
        String[] paramArray = params.split(",");
        List paramList = new ArrayList<>();
        for (String s : paramArray) {
            Object value = parseParamValue(key, s);
            String displayName = getSettingValueName(key, s);
            // In NORMAL_VIDEO each MEDIAMODE label gets "fps" appended, so an option shown as X
            // becomes "Xfps".
            if (workMode == WorkMode.NORMAL_VIDEO && key.equals("MEDIAMODE")) {
                displayName += "fps";
            }
            paramList.add(new Params(s, value, displayName));
        }
        // 连拍/倒计时模式下去掉第一个选项
        if ((workMode == WorkMode.BURST_PHOTO || workMode == WorkMode.DELAY_PHOTO)
                && (key.equals("PHOTO_BURST") || key.equals("PHOTO_COUNTDOWN"))) {
            // String.split always returns at least one element, so this removal cannot hit an
            // empty list.
            paramList.remove(0);
        }
        // TIME_LAPSE_PHOTO and BURST_PHOTO lose any format option labelled exactly JPEG+DNG.
        // Removing through the Iterator avoids ConcurrentModificationException during the loop.
        if ((workMode == WorkMode.TIME_LAPSE_PHOTO && key.equals("PHOTO_FORMAT"))
                || (workMode == WorkMode.BURST_PHOTO && key.equals("PHOTO_FORMAT"))) {
            Iterator<Params> iter = paramList.iterator();
            while (iter.hasNext()) {
                Params value = iter.next();
                if (value.getDisplayName().equals("JPEG+DNG")) {
                    iter.remove();
                }
            }
        }

        return paramList;
    }

    /**
     * Used for the SLOW_SPEED option list. It checks the reply and converts every option, without
     * the mode-specific filtering done in parseModeParams.
     */
    private List parseCapabilityList(String key, String result) {
        LogUtil.logVerbose(result);
        checkResponseResult(result);
        String params = extractRegexGroup(result, "capability=\"(.*?)\"");
        String[] paramArray = params.split(",");
        List paramList = new ArrayList<>();
        for (String s : paramArray) {
            Object value = parseParamValue(key, s);
            String displayName = getSettingValueName(key, s);
            paramList.add(new Params(s, value, displayName));
        }
        return paramList;
    }

    /**
     * Same conversion as parseCapabilityList, but it skips checkResponseResult and logs at debug
     * level.
     */
    private List parseCapabilityParams(String key, String result) {
        LogUtil.logDebug(result);
        String params = extractRegexGroup(result, "capability=\"(.*?)\"");
        String[] paramArray = params.split(",");
        List paramList = new ArrayList<>();
        for (String s : paramArray) {
            Object value = parseParamValue(key, s);
            String displayName = getSettingValueName(key, s);
            paramList.add(new Params(s, value, displayName));
        }
        return paramList;
    }

    /**
     * Reads the battery first, so no package check or upload happens unless the level passes
     * checkBatteryAndUpgrade.
     */
    private ObservableSource<String> upgradeFirmware(String serverVersion, File file) {
        return api.getBatteryCapacity()
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) {
                        return checkBatteryAndUpgrade(serverVersion, file, s);
                    }
                });
    }

    /**
     * Fails with ApiException(20220) when capacity is 50 or below; 51 proceeds. It then asks the
     * camera to check the package, sending a fixed board identifier, the server version and the
     * file length in bytes, and uploads only if that reply is not a failure.
     */
    private ObservableSource<String> checkBatteryAndUpgrade(String serverVersion, File file, String response) {
        checkResponseResult(response);
        String capacity = extractRegexGroup(response, "capacity=\"(.*?)\"");
        extractRegexGroup(response, "charge=\"(.*?)\"");
        int level = Integer.valueOf(capacity);
        if (level <= 50) {
            throw new ApiException(20220, "电量太低，不能升级");
        }
        String brave7Type = "HI3519DV500-SCREEN-IMX386";
        return api.checkUpgradePktInfo(brave7Type, serverVersion, file.length())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) {
                        return buildFirmwareUpload(file, s);
                    }
                });
    }

    private ObservableSource<String> buildFirmwareUpload(File file, String s) {
        checkResponseResult(s);
        // The upload is a multipart form whose part is named fw, carries the file's own name and
        // declares a wildcard media type. The package-check reply is verified first.
        MediaType mediaType = MediaType.parse("*/*");

        RequestBody requestFile =
                RequestBody.create(mediaType, file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part part =
                MultipartBody.Part.createFormData("fw", file.getName(), requestFile);
        return api.uploadFile(part);
    }


    /**
     * Reads the current resolution, then reads the slow-motion speed stored for that resolution,
     * and builds a Setting under the plain key.
     */
    public final Observable getSlowSpeedSettings(final WorkMode workMode, final String key) {
        return api.getWorkModeParam(workMode.getKey(), "MEDIAMODE")
                .flatMap(s -> mediaModeValue(s))
                .flatMap(s -> getSlowSpeedValue(workMode, s))
                .map(s -> buildSetting(key, s));

    }

    /**
     * 根据分辨率获取对应的慢动作速度
     *
     * @param workMode
     * @return
     */
    private ObservableSource<String> getSlowSpeedValue(WorkMode workMode, String resolutionValue) {
        // A resolution containing "720" reads SLOW_SPEED_720, and any other reads SLOW_SPEED_1080.
        // This uses the same rule as getResolutionSetting, so reads and writes use the same key.
        if (resolutionValue.contains("720")) {
            return api.getWorkModeParam(workMode.getKey(), "SLOW_SPEED_720");
        }
        return api.getWorkModeParam(workMode.getKey(), "SLOW_SPEED_1080");
    }

    /**
     * Option list for SLOW_SPEED. It reads MEDIAMODE and then the capability of the matching
     * resolution-specific key.
     */
    public final Observable getSlowSpeedParamList(final WorkMode workMode, final String key) {
        return api.getWorkModeParam(workMode.getKey(), "MEDIAMODE")
                .flatMap(s -> workModeValue(s))
                .flatMap(s -> getSlowSpeedCapability(workMode, s))
                .map(s -> parseCapabilityList(key, s));
    }

    // 根据分辨率获取慢动作速度的可选项
    private ObservableSource<String> getSlowSpeedCapability(WorkMode workMode, String resolutionValue) {
        // Uses the same 720 test as the read and write paths, so the options shown match the key
        // that updateParam writes.
        if (resolutionValue.contains("720")) {
            return api.getWorkModeParamCapability(workMode.getKey(), "SLOW_SPEED_720");
        }
        return api.getWorkModeParamCapability(workMode.getKey(), "SLOW_SPEED_1080");
    }

    private boolean checkFormatResult(String result) {
        return checkResponseResult(result);
    }

    private boolean checkModeResult(String result) {
        return checkResponseResult(result);
    }

    /**
     * Converts free space from megabytes to gigabytes. Example: "30720" times 1048576 is
     * 32212254720 bytes, and divided by 1073741824 that gives "30.00G". String.format uses the
     * default locale, so the decimal separator may be a comma. The free space is parsed before
     * sdstatus is read, so a non-numeric field fails even when no card is present.
     */
    private String parseSdSpace(String response) {
        checkResponseResult(response);
        // 单位 MB
        String freeSpace = extractRegexGroup(response, "sdfreespace=\"(.*?)\"");
        extractRegexGroup(response, "sdtotalspace=\"(.*?)\"");
        String formatFreeSpace = String.format("%.2f", Long.valueOf(freeSpace) * 1048576L / 1.073741824E09) + "G";
        String sdcardStatus = extractRegexGroup(response, "sdstatus=\"(.*?)\"");
        // A status of "0" means no card, and the message replaces the space text.
        if (sdcardStatus.equals("0")) {
            return context.getString(R.string.sdcard_not_exist_state);
        }
        return formatFreeSpace;
    }

    /**
     * The only builder that works before isConnected: without a context it takes the label from
     * the application instance.
     */
    private Setting buildVersionSetting(String response) {
        checkResponseResult(response);
        String version = extractRegexGroup(response, "softversion=\"(.*?)\"");
        String versionStr;
        if (context != null) {
            versionStr = context.getString(R.string.set_dvr_version);
        } else {
            versionStr = SportApplication.getInstance().getString(R.string.set_dvr_version);
        }
        return new Setting(versionStr, "ATTR_VERSION_NAME", new Params(version), Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_TEXT);

    }

    /**
     * Compares firmware version strings of the form ...D<yyyyMMdd>V<number>: a later date wins
     * outright, and on the same date the larger number after V wins. Example: the same date with
     * V1.2 current and V1.3 on the server gives true. Any parse error gives false.
     */
    public boolean isNewerVersion(String currentFirmwareVersion, String serverUpgradeFirmwareVersion) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Pattern pattern = Pattern.compile("D(.*?)V(.*?)$");
        Matcher matcher;
        try {
            long currentDateTimeStamp = 0;
            float currentVersion = 0;
            matcher = pattern.matcher(currentFirmwareVersion);
            // A string without a D...V part leaves its stamp and number at 0. A current version
            // that does not match therefore treats any matching server version as newer. Group 1
            // starts after the first D in the string, so an earlier D makes the date parse throw,
            // which gives false.
            while (matcher.find()) {
                String currentDate = matcher.group(1);
                String currentVersionStr = matcher.group(2);
                currentDateTimeStamp = sdf.parse(currentDate).getTime();
                currentVersion = Float.parseFloat(currentVersionStr);
            }
            System.out.println("oldDateStamp " + currentDateTimeStamp);
            System.out.println("oldSubVersion " + currentVersion);

            long serverDateTimeStamp = 0;
            float serverVersion = 0;
            matcher = pattern.matcher(serverUpgradeFirmwareVersion);
            while (matcher.find()) {
                String newVersionDateStr = matcher.group(1);
                String newVersionSubStr = matcher.group(2);
                serverDateTimeStamp = sdf.parse(newVersionDateStr).getTime();
                serverVersion = Float.parseFloat(newVersionSubStr);
            }
            System.out.println("newDateStamp " + serverDateTimeStamp);
            System.out.println("newSubVersion " + serverVersion);
            if (serverDateTimeStamp > currentDateTimeStamp) return true;
            if (serverDateTimeStamp == currentDateTimeStamp) {
                return serverVersion > currentVersion;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * checkStartResult, checkStopResult, checkTriggerResult, checkSetResult and checkCaptureResult
     * all just run checkResponseResult, so each returns true or throws.
     */
    private boolean checkStartResult(String result) {
        return checkResponseResult(result);
    }

    private boolean checkStopResult(String result) {
        return checkResponseResult(result);
    }

    private boolean checkTriggerResult(String result) {
        return checkResponseResult(result);
    }

    private Boolean checkSetResult(String result) {
        return checkResponseResult(result);
    }

    private Boolean checkCaptureResult(String result) {
        return checkResponseResult(result);
    }

    /**
     * A status of "0" fails with ApiException(2016) and no format is sent. Otherwise the card is
     * formatted and the reply is checked.
     */
    private ObservableSource<Boolean> checkSdCardRemoved(String response) {
        String sdStatus = extractRegexGroup(response, "sdstatus=\"(.*?)\"");
        if (sdStatus.equals("0")) {
            throw new ApiException(2016, "SDCARD_REMOVE");
        }
        return api.formatSdCard().map(new Function<String, Boolean>() {
            @Override
            public Boolean apply(String s) {
                return checkCaptureResult(s);
            }
        });
    }

    /**
     * The mode is recorded only when the switch was confirmed, so a failed switch keeps the
     * previous workMode.
     */
    private void updateWorkMode(WorkMode workMode, Boolean aBoolean) {
        if (aBoolean) {
            this.workMode = workMode;
        }
    }


    /**
     * Turns a device-reported failure into false with a log line. getParamList therefore emits
     * false rather than an error for those failures.
     */
    private boolean setWorkModeResult(WorkMode workMode, String result) {
        try {
            return checkResponseResult(result);
        } catch (Exception e) {
            LogUtil.logDebug("setWorkMode " + workMode.getKey() + " " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns the first mode with a matching device key. The photo modes share PHOTO, so that key
     * would always give NORMAL_PHOTO; getDeviceInfo resolves PHOTO before calling this.
     */
    public WorkMode findWorkMode(String workMode) {
        for (WorkMode item : (List<WorkMode>) modes) {
            if (item.getKey().equals(workMode)) {
                return item;
            }
        }
        return WorkMode.UNKNOW;
    }

    /**
     * Pulls the value field for getSlowSpeedParamList's MEDIAMODE read.
     */
    private ObservableSource<String> workModeValue(String s) {
        return Observable.just(extractRegexGroup(s, "value=\"(.*?)\""));
    }

    /**
     * The previous reply is ignored. This step forces the JPEG format for burst mode.
     */
    private ObservableSource<String> setPhotoFormatJpeg(WorkMode workMode, String response) {
        return api.setWorkModeParam(workMode.getKey(), "PHOTO_FORMAT", "JPEG");
    }

    private ObservableSource<String> getBurstValue(WorkMode workMode, String response) {
        return api.getWorkModeParam(workMode.getKey(), "PHOTO_BURST");
    }

    private ObservableSource<String> getDelayTimeValue(WorkMode workMode, String response) {
        return api.getWorkModeParam(workMode.getKey(), "PHOTO_COUNTDOWN");
    }

    /**
     * When burst is CLOSE it is set to "3" so that the camera is actually in burst mode. Otherwise
     * the reply passes through, which is the value getDeviceInfo checks.
     */
    private ObservableSource<String> setBurstPhotoClose(WorkMode workMode, String response) {
        String value = extractRegexGroup(response, "value=\"(.*?)\"");
        if (value.equals("CLOSE")) {
            return api.setWorkModeParam(workMode.getKey(), "PHOTO_BURST", "3");
        }
        return Observable.just(response);
    }

    /**
     * A countdown of exactly OFF is replaced with "3S" so the timer mode is active. Any other
     * value is left as it is.
     */
    private ObservableSource<String> setDelayPhotoOff(WorkMode workMode, String response) {
        String value = extractRegexGroup(response, "value=\"(.*?)\"");
        if (value.equals("OFF")) {
            return api.setWorkModeParam(workMode.getKey(), "PHOTO_COUNTDOWN", "3S");
        }
        return Observable.just(response);
    }

    private ObservableSource<String> setNormalPhotoOff(WorkMode workMode, String response) {
        return api.setWorkModeParam(workMode.getKey(), "PHOTO_COUNTDOWN", "OFF");
    }

    /**
     * The three photo modes share the device key PHOTO, so the chosen mode is written through
     * PHOTO_BURST and PHOTO_COUNTDOWN, matching how getDeviceInfo reads it back. Burst mode gets
     * countdown OFF, JPEG format and a burst that is not CLOSE. Timer mode gets burst CLOSE and a
     * countdown that is not OFF. Single shot gets both off. Only the final reply in each chain is
     * checked by the caller.
     */
    private ObservableSource<String> adjustModeSettings(WorkMode workMode, String response) {
        if (workMode == WorkMode.BURST_PHOTO) {
            return api.setWorkModeParam(workMode.getKey(), "PHOTO_COUNTDOWN", "OFF")
                    .flatMap(s -> setPhotoFormatJpeg(workMode, s))
                    .flatMap(s -> getBurstValue(workMode, s))
                    .flatMap(s -> setBurstPhotoClose(workMode, s));
        }
        if (workMode == WorkMode.DELAY_PHOTO) {
            return api.setWorkModeParam(workMode.getKey(), "PHOTO_BURST", "CLOSE")
                    .flatMap(s -> getDelayTimeValue(workMode, s))
                    .flatMap(s -> setDelayPhotoOff(workMode, s));
        }
        if (workMode == WorkMode.NORMAL_PHOTO) {
            return api.setWorkModeParam(workMode.getKey(), "PHOTO_BURST", "CLOSE")
                    .flatMap(s -> setNormalPhotoOff(workMode, s));
        }
        // Non-photo modes need no extra parameters, so the setWorkMode reply goes straight to
        // setWorkModeResult.
        return Observable.just(response);
    }

    /**
     * Splits the file list into index ranges and fetches them all concurrently through mergeArray.
     * Each range emits its own sorted list. A count of 0 emits one empty list without any range
     * requests.
     */
    private ObservableSource<List<MediaBean>> fetchMediaFiles(String response) {
        String count = extractRegexGroup(response, "count=\"(.*?)\"");
        totalFileCount = Integer.parseInt(count);

        LogUtil.logVerboseWithTag(logTag, "获取文件总个数" + count);
        if (totalFileCount == 0)
            return Observable.just(new ArrayList<MediaBean>());
        List<Observable<List<MediaBean>>> observables = new ArrayList<>();
        //每次拉取6条
        int fetchSize = 5;
        int currentPage = 0;
        observables.add(getMediaFiles(currentPage, fetchSize));
        // Trace for 14 files: the ranges are (0,5), (6,11), then (12,14), because 17 is clamped to
        // the total. With 5 files or fewer only (0,5) is requested.
        while (totalFileCount > fetchSize) {
            int preStart = fetchSize + 1;
            fetchSize += 6;
            fetchSize = Math.min(fetchSize, totalFileCount);
            observables.add(getMediaFiles(preStart, fetchSize));
        }
        return Observable.mergeArray(observables.toArray(new Observable[observables.size()]));
    }

    /**
     * The argument is ignored. The method returns the mediaList field that syncTime filled, so the
     * result is that same shared list.
     */
    private List getMediaFileList(List<ArrayList> arrayLists) {
        return mediaList;
    }

    /**
     * Stores the context and rebuilds the mode list with localized names and device keys. It
     * always returns true and makes no network request. The three photo modes share the key PHOTO,
     * and list order decides which mode findWorkMode returns for a shared key.
     */
    @Override
    public boolean isConnected(Context context) {
        this.context = context;
        modes = new ArrayList();
        modes.add(WorkMode.NORMAL_PHOTO.init(context.getString(R.string.final_photo), "PHOTO"));
        modes.add(WorkMode.BURST_PHOTO.init(context.getString(R.string.final_burst_photo), "PHOTO"));
        modes.add(WorkMode.DELAY_PHOTO.init(context.getString(R.string.final_photo_timer), "PHOTO"));
        String timeLapseName;
        // Under a locale whose language code is zh, the time-lapse photo mode uses a fixed Chinese
        // name instead of the resource string.
        String language = LanguageUtils.getLanguageCode(LanguageUtils.getCurrentLocale());
        if (language.equals("zh"))
            timeLapseName = "间隔拍照";
        else
            timeLapseName = context.getString(R.string.final_time_lapse_photo);
        modes.add(WorkMode.TIME_LAPSE_PHOTO.init(timeLapseName, "LPSE_PHOTO"));

        modes.add(WorkMode.NORMAL_VIDEO.init(context.getString(R.string.final_video), "NORM_REC"));
        modes.add(WorkMode.MOTION_LAPSE_VIDEO.init(context.getString(R.string.final_timewarp_video), "MOTION_REC"));
        modes.add(WorkMode.SLOW_VIDEO.init(context.getString(R.string.final_slow_motion), "SLOW_REC"));
        modes.add(WorkMode.TIME_LAPSE_VIDEO.init(context.getString(R.string.final_time_lapse_video), "LAPSE_REC"));
        return true;
    }

    /**
     * Unregisters the client address registered in stopRecording on an io thread. It neither waits
     * for the reply nor reports it; errors are only printed.
     */
    @Override
    public void disconnect() {
        NetworkUtils.getWifiIpAddress(SportApplication.getInstance());
        api.unregisterClient("192.168.0.20")
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Despite the method's name, this loads the camera's whole media list. It resets mediaList and
     * reads the file count, then fetches the pages, appending each page and posting a progress
     * event as it arrives. merge delivers pages one at a time, so the shared list is not appended
     * concurrently. The final emission is mediaList itself.
     */
    @Override
    public Observable syncTime() {
        mediaList = new ArrayList<>();
        return api.getFileCount()
                .flatMap(this::fetchMediaFiles)
                .map(new Function<List<MediaBean>, ArrayList>() {
                    @Override
                    public ArrayList apply(List<MediaBean> mediaBeans) {
                        mediaList.addAll(mediaBeans);
                        // List.sort needs Android API 24 or higher. On older versions the list
                        // stays in arrival order, although each page was already sorted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            mediaList.sort(new MediaBeanDateComparator());
                        }
                        LogUtil.logVerboseWithTag(logTag, "实际获取文件个数" + mediaList.size());
                        // The event is flagged complete only when the accumulated size equals
                        // totalFileCount exactly. Files whose info request fails are missing from
                        // the list, so the count then stays below the total and the final event is
                        // flagged incomplete.
                        if (totalFileCount == mediaList.size()) {
                            RxBus.getInstance().post(new DeviceMediaLoadProgress(mediaList.size(), totalFileCount, true));
                        } else {
                            RxBus.getInstance().post(new DeviceMediaLoadProgress(mediaList.size(), totalFileCount, false));
                        }
                        return mediaList;
                    }
                })
                .toList()
                .toObservable()
                .map(this::getMediaFileList);
    }
}
