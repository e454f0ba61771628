/*
 * Drives a camera through the IcatchV77Api HTTP interface, implementing IDeviceProtocol with
 * chained RxJava calls: each public method sends requests, checks the reply's result code, and
 * maps the reply beans into WorkMode, Setting, Params, MediaBean or DeviceEvent objects.
 * isConnected must run first, since it stores the Context that the title and label helpers read,
 * and it gives each WorkMode the device key used to start or stop it. Mode switching, capture,
 * settings, SD formatting, firmware upload and media listing share small mapper helpers. Media
 * listing keeps its paging range and the growing mediaList in instance fields, and device
 * notifications come from a socket message server rather than HTTP.
 */
package com.altavan.sportdv.net.protocol.icatchV77;

import com.altavan.sportdv.net.protocol.DeviceHost;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.sportdv.R;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.bean.comparator.MediaBeanDateComparator;
import com.altavan.sportdv.bean.device.DeviceFeature;
import com.altavan.sportdv.bean.device.Params;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig;
import com.altavan.sportdv.bean.icatchV77.IcatchV77Battery;
import com.altavan.sportdv.bean.icatchV77.IcatchV77CurrentParam;
import com.altavan.sportdv.bean.icatchV77.IcatchV77Media;
import com.altavan.sportdv.bean.icatchV77.IcatchV77Param;
import com.altavan.sportdv.bean.icatchV77.IcatchV77ResultBean;
import com.altavan.sportdv.bean.icatchV77.IcatchV77SdCard;
import com.altavan.sportdv.bean.icatchV77.IcatchV77Version;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.db.entity.FirmwareVersionBean;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.event.DeviceEvent;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.net.api.IcatchV77Api;
import com.altavan.sportdv.net.protocol.IDeviceProtocol;
import com.altavan.sportdv.rxjava.RxSocketNew;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.utils.TimeUtils;
import com.altavan.sportdv.utils.ZipUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Holds state per device: currentMode, the paging range and mediaList are changed by the calls
 * below, so two media loads running at once would share the same range fields and list.
 */
public class IcatchV77Protocol implements IDeviceProtocol {

    public static final String TAG = IcatchV77Protocol.class.getName();

    public Context context;
    public WorkMode currentMode;
    /**
     * Local port handed to RxSocketNew.startMessageServer in openMessageServer.
     */
    public int port = 5000;
    public String deviceId;
    public final String baseUrl = DeviceHost.url("http://192.168.169.1/");
    /**
     * addMediaFiles builds each playback URL as this value plus a slash plus the device file name,
     * while baseUrl is joined to file names with no separator added.
     */
    public String rtspUrl = DeviceHost.url("rtsp://192.168.169.1/H264");

    /**
     * Every device request below goes through this one API instance, taken from HttpMethods when
     * the protocol object is created.
     */
    public final IcatchV77Api api = HttpMethods.getInstance().getIcatchV77Api();

    //加载媒体库列表范围值，
    public int startIndex = 0;
    /**
     * fetchMediaPage advances both fields while paging, so afterwards they hold the last range
     * requested; syncTime puts them back to 0 and 1000 before each full load.
     */
    public int endIndex = 1000;
    //资源列表
    public final List<MediaBean> mediaList = new ArrayList<>();
    /**
     * Only stores the id; getBatteryLevel later passes it through getParamValue to look up the
     * stored firmware record.
     */
    public IcatchV77Protocol(String id) {
        this.deviceId = id;
    }
    /**
     * Sets the context used later by getParamDisplayName, getSettingTitle, fetchSetting and
     * parseBatterySetting, so it has to run before any of them.
     */
    @Override
    public boolean isConnected(Context context) {
        this.context = context;
        // Each call gives a WorkMode its localized label and the device parameter key that
        // switchMode sets to 1 and stopWorkMode sets to 0; these keys match the strings
        // getModeName returns for the device's mode codes.
        WorkMode.NORMAL_PHOTO.init(context.getString(R.string.mode_photo_single), "snapshot");
        WorkMode.BURST_PHOTO.init(context.getString(R.string.mode_multi_burst), "snapshot");
        WorkMode.DELAY_PHOTO.init(context.getString(R.string.mode_delay_photo), "snapshot");
        WorkMode.TIME_LAPSE_PHOTO.init(context.getString(R.string.mode_photo_timelapse), "timelapse_shot");

        WorkMode.NORMAL_VIDEO.init(context.getString(R.string.mode_video_normal), "rec");
        WorkMode.LOOP_VIDEO.init(context.getString(R.string.mode_video_loop), "rec");
        WorkMode.TIME_LAPSE_VIDEO.init(context.getString(R.string.mode_video_timelapse), "timelapse_rec");
        WorkMode.SLOW_VIDEO.init(context.getString(R.string.mode_video_slow), "slow_move_rec");
        WorkMode.MOTION_LAPSE_VIDEO.init(context.getString(R.string.mode_video_fast_new), "move_timelapse_rec");
        // No connection check is made, so this always reports true.
        return true;
    }

    @Override
    public void disconnect() {

    }

    @Override
    public DeviceFeature getDeviceFeature() {
        return IDeviceProtocol.super.getDeviceFeature();
    }

    @Override
    public Observable getDeviceInfo() {
        // Reads the current mode and maps its number back to a WorkMode, the reverse of
        // getModeCode; code 3 and any unknown code reach NORMAL_VIDEO through the default branch.
        return api.getCurMode().map(iCatchV77ResultBean -> {
            // An absent or empty info list also yields NORMAL_VIDEO instead of an error.
            if(iCatchV77ResultBean.getInfo() == null || iCatchV77ResultBean.getInfo().isEmpty()){
                return WorkMode.NORMAL_VIDEO;
            }
            IcatchV77CurrentParam current = (IcatchV77CurrentParam) iCatchV77ResultBean.getInfo().get(0);
            WorkMode mode = null;
            switch (current.getValue()) {
                case 1:
                    mode = WorkMode.NORMAL_PHOTO;
                    break;
                case 2:
                    mode = WorkMode.TIME_LAPSE_PHOTO;
                    break;
                case 4:
                    mode = WorkMode.TIME_LAPSE_VIDEO;
                    break;
                case 5:
                    mode = WorkMode.MOTION_LAPSE_VIDEO;
                    break;
                case 6:
                    mode = WorkMode.SLOW_VIDEO;
                    break;
                case 7:
                    mode = WorkMode.BURST_PHOTO;
                    break;
                case 8:
                    mode = WorkMode.DELAY_PHOTO;
                    break;
                default:
                    mode = WorkMode.NORMAL_VIDEO;
                    break;
            }
            return mode;
        });
    }

    @Override
    public Observable getDeviceStatus() {
        // Completes at once without emitting anything.
        return Observable.empty();
    }

    @Override
    public Observable setParameter(WorkMode type, String param) {
        // Ignores the mode and emits the option list for the given parameter key through
        // parseParamList, which fails the stream on a nonzero result code.
        return api.getParamItems(param).map(result -> parseParamList(param, result));
    }

    @Override
    public Observable getBatterySetting() {
        // Emits one battery Setting built by parseBatterySetting.
        return api.getBatteryInfo().map(this::parseBatterySetting);
    }

    @Override
    public Observable getFileList() {
        // Emits only the live RTSP stream address; no file listing is requested here.
        return Observable.just( rtspUrl);
    }

    /**
     * Loads the whole media library. The list must be cleared because addMediaFiles only appends;
     * without the clear, each load would list every file again.
     */
    @Override
    public Observable syncTime() {
        //要先设置好 startIndex 和 endIndex mediaList
        startIndex = 0;
        endIndex=1000;
        mediaList.clear();
        return loadMediaList();
    }

    @Override
    public Observable getThumbnail() {
        // Sends the phone's current local time to the device clock as a 14-digit yyyyMMddHHmmss
        // string and emits true when the result code is 0.
        String format = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return api.setSysTime(format).map(this::checkResult);
    }

    @Override
    public Observable downloadFiles(List<MediaBean> mediaBeans) {
        // Deletes each given file on the device by name and emits its MediaBean once that request
        // answers; flatMap lets the beans arrive in completion order, not list order.
        return Observable.fromIterable(mediaBeans).flatMap(this::checkMediaFile);
    }

    @Override
    public Observable uploadFileToDevice(String destPath, File mediaFile) {
        return RxUtils.downLoadFileProgree(destPath, mediaFile);
    }

    //删除 deviceBeans 所有文件
    @Override
    public Observable deleteFiles(List<MediaBean> mediaBeans) {
        return IDeviceProtocol.super.deleteFiles(mediaBeans);
    }

    //切换
    @Override
    public Observable switchWorkMode(WorkMode workMode) {
        // Runs three steps in order: read SD status, where parseRemainingCapacity fails the stream
        // on any SD error; stop whatever the device reports as recording; then set the target
        // mode's key to 1. The capacity string from the first step is passed along but not read.
        return startWorkMode(workMode)
                .flatMap(param -> getCurrentParamStatus(workMode, param))
                .flatMap(param -> switchMode(workMode,param));
    }

    @Override
    public Observable getSettings() {
        // Reads the firmware version and wraps it in a text Setting; a nonzero result code fails
        // the stream.
        return api.getVersion().map(this::parseVersionSetting);
    }

    @Override
    public Observable getBatteryLevel() {
        // Compares the camera's firmware version with the version stored in the local database for
        // this device, emitting true only when isNewerVersion finds the stored one newer.
        return getSettings().map(new Function<Setting, Boolean>() {
            @Override
            public Boolean apply(Setting setting) {
                boolean newVersion = false;
                String oldVersion = setting.getParams().getDisplayName();
                String newVersionName = "";
                // The lookup key is whatever getParamValue returns for deviceId; with no stored
                // record, newVersion stays false.
                FirmwareVersionBean firmwareVersionBean = LocalDataBase.getInstance().getFirmwareDAO().get(getParamValue(deviceId));
                if(firmwareVersionBean != null) {
                    newVersionName = firmwareVersionBean.getVersion_name();
                    newVersion = isNewerVersion(oldVersion, newVersionName);
                }

                LogUtil.logVerbose("检查更新 服务端版本: "+newVersionName+"   相机版本"+oldVersion+" 需要更新 "+newVersion);
                return newVersion;
            }
        });
    }

    @Override
    public Observable<String> startWorkMode(WorkMode workMode) {
        // Emits the remaining video time or photo count for the mode, or fails with an SD-card
        // ApiException before any capture starts.
        return api.getSdInfo().map(result -> parseRemainingCapacity( workMode,result));
    }

    @Override
    public Observable getWorkModeConfig(WorkMode workMode) {
        return Observable.just(new WorkModeConfig());
    }

    // 停止拍摄
    @Override
    public Observable stopWorkMode(WorkMode workMode) {
        // Video modes query recording status and photo modes query capture status; the matching
        // Off helper sets the mode key to 0 only when the device reports value 1, and otherwise
        // emits true without a request.
        return workMode.isVideo()?api.getRecStatus().flatMap(result -> switchVideoModeOff(workMode,result)):api.getCapStatus().flatMap(result -> switchPhotoModeOff(workMode,result));
    }

    @Override
    public Observable setWorkModeValue(WorkMode workMode, int type) {
        List<String> keys = null;

        // Only group 301 yields keys, and only for NORMAL_VIDEO and NORMAL_PHOTO. Groups 302 to
        // 304 give empty lists, so the stream emits an empty list, and any other group throws
        // before a request is made.
        switch (type) {
            case 301:
                keys = getSettingKeys(workMode);
                break;
            case 302:
                keys = getOtherSettingKeys(workMode);
                break;
            case 303:
                keys = getExtraSettingKeys(workMode);
                break;
            case 304:
                keys = getMenuKeys(workMode);
                break;
            default:
                throw new IllegalArgumentException("错误的参数 group  " + type + "  没有这个自定义组的设置");
        }

        // Fetches one Setting per key and collects them into a single list; flatMap merges the
        // requests as they run, so list order follows response order rather than key order.
        return Observable.fromIterable(keys)
                .flatMap(key -> getParamObservable(workMode, key))
                .filter(Setting::isEnabled)//忽略掉不能用的设置
                .toList()
                .toObservable();
    }

    @Override
    public String getParamValue(String paramKey) {
        return IDeviceProtocol.super.getParamValue(paramKey);
    }

    @Override
    public Observable getParamList(WorkMode workMode) {
        // Sets the device mode to the number for workMode and records currentMode only on result
        // code 0; checkResult throws on any other code, so doOnNext only ever sees true.
        return api.setMode(getModeCode(workMode))
                .map(this::checkResult)
                .doOnNext(result -> {
                    if (result) {
                        this.currentMode = workMode;
                    }
                });
    }

    @Override
    public Observable startRecording() {
        // Emits a fixed list of two modes: normal video first, then normal photo.
        List<WorkMode> modes = new ArrayList<>();
        modes.add(WorkMode.NORMAL_VIDEO);
        modes.add(WorkMode.NORMAL_PHOTO);
        return Observable.just(modes);
    }

    @Override
    public Observable stopRecording() {
        // The version request only comes first in the sequence; its reply is ignored, a socket
        // message server is started, and each string it delivers is mapped to a DeviceEvent.
        return api.getVersion().flatMap(result -> openMessageServer(result)).map(msg->{
            LogUtil.logVerbose(msg);
            String msgid = "";
            JSONObject object = null;
            try {
                // A message that is not valid JSON leaves msgid empty, which matches no case and
                // ends as event -1.
                JSONObject jObj = new JSONObject(msg);

                msgid = jObj.optString("msgid");
                object = jObj.optJSONObject("info");
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (msgid) {

                case "battery":
                    return new DeviceEvent(3001);
                case "sd":
                    // SD status 1, 2, 3 or 99, and 0 map to events 2010, 2016, 2017 and 2015; any
                    // other status, or missing info, breaks out to -1.
                    if (object != null) {
                        int status = object.optInt("status");
                        if (status == 1)
                            return new DeviceEvent(2010);
                        else if (status == 2 ) {
                            return new DeviceEvent(2016);
                        }else if(status == 3 || status == 99){
                            return new DeviceEvent(2017);
                        }else if(status == 0){
                            return new DeviceEvent(2015);
                        }
                    }
                    break;
                case "rec":
                    if (object != null) {
                        // For rec messages only value 0 produces event 2002; any other value gives
                        // -1.
                        int status = object.optInt("value");
                        if(status == 0){ //录制结束
                            return new DeviceEvent(2002);
                        }

                    }
                    break;
                case "cap":
                    // Every cap message maps to 2002, whatever its info holds.
                    return new DeviceEvent(2002);
            }

            return new DeviceEvent(-1);
        });
    }

    /**
     * The getMediaInfo reply is carried unchanged through both status checks, which first stop an
     * active capture and then an active recording, so the final true or false reflects only the
     * media-info result code.
     */
    @Override
    public Observable takePhoto() {
        //当前是视频 拍摄 会跳转到 结束录制
        return api.getMediaInfo()
                .flatMap(this::verifyModeState)
                .flatMap(this::verifyModeAndCheck)
                .flatMap(r -> {
                    // A result code of 0 emits true; any other code emits false rather than an
                    // error.
                    if (r.getResult() == 0) {
                        return Observable.just(true);
                    }
                    return Observable.just(false);
                });
    }

    @Override
    public Observable updateParam(WorkMode workMode, String key, String value) {
        // The local format key is never sent as a parameter: the SD card is checked first and a
        // format request is sent in its place.
        if (key.equals(B8V77SettingKeys.ATTR_FORMAT_SDCARD)) {
            return api.getSdInfo().flatMap(this::checkSdCardForReset).map(this::checkResult);
        }
        // Any other key is written directly, emitting true on result code 0 and failing otherwise.
        return api.setParamValue(key, value).map(this::checkResult);
    }

    @Override
    public Observable uploadFirmware(File file, String versionNum) {
        return Observable.create(emitter -> {
            try {
                // Entries are extracted into a directory named firmware beside the downloaded
                // archive; whatever extractAllEntries returns is cast to File below, so it must be
                // a File.
                File zipFile = new File(file.getParent(), "firmware");
                emitter.onNext(ZipUtils.extractAllEntries(file.getAbsolutePath(), zipFile.getAbsolutePath()));
                emitter.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                emitter.onError(exception);
            }

        }).flatMap(fileName -> uploadFirmwareFile((File) fileName)).map(result->{
            LogUtil.logWarningWithTag(TAG,"B8V77 OTA升级结果==========>"+result.toString());
            // Result codes 1 to 5 each fail with their own ApiException, code 2 with 2011 and an
            // SD-card message and the rest with -1; any other nonzero code fails with upload_fail,
            // and only 0 emits true.
            if(result.getResult() == 1){
                throw new ApiException(-1,"upload_fail");
            }else if(result.getResult() == 2){

                throw new ApiException(2011,"请检查SD卡或格式化SD卡");
            }else if(result.getResult() == 3){

                throw new ApiException(-1,"升级失败");
            }else if(result.getResult() == 4){

                throw new ApiException(-1,"NO ENOUGH FREE SPACE");
            }else if(result.getResult() == 5){

                throw new ApiException(-1,"batteryNotEnough");
            }else if(result.getResult() != 0){

                throw new ApiException(-1,"upload_fail");
            }

            return true;
        });
    }

    public final ObservableSource<? extends IcatchV77ResultBean> uploadFirmwareFile(File file) {
        // Sends the file as a multipart form field named file with a wildcard media type, and
        // passes its byte length to uploadFile as a separate argument.
        RequestBody body = RequestBody.create(MediaType.parse("*/*"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
        LogUtil.logWarningWithTag(TAG, "B8V77 OTA升级文件==========>" + file.getAbsolutePath());
        return api.uploadFile(part, file.length());
    }


    public Setting createParamSetting(String key, IcatchV77Param param) {
        // An empty or null key returns a bare Setting without touching param.
        if (TextUtils.isEmpty(key)) return new Setting(key);
        try {
            List<String> items = param.getItems();
            // cur_index picks the current item from items; an index outside the list, or a null
            // param, is caught below and also yields a bare Setting for the key.
            int index = param.getCur_index();
            Object value = parseParamValue(key, items.get(index));
            String name = getParamDisplayName(key, items.get(index));
            Params params = new Params(String.valueOf(index),value, name);
            int group = getSettingType(key);

            Setting setting = new Setting(getSettingTitle(key), key, params, group);
            setting.setIconRes(getIconResource(key));
            // Only an enable flag of exactly 1 marks the setting usable; setWorkModeValue drops
            // all the others.
            setting.setEnabled(param.getEnable() == 1);
            return setting;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Setting(key);
    }

    //工作模式值
    public int getModeCode(WorkMode workMode) {
        // Starts at 1, so NORMAL_PHOTO and any mode without its own case, such as LOOP_VIDEO, send
        // code 1; getDeviceInfo maps these same codes back.
        int modeCode = 1;
        switch (workMode) {
            case TIME_LAPSE_PHOTO:
                modeCode = 2;
                break;

            case TIME_LAPSE_VIDEO:
                modeCode = 4;
                break;

            case MOTION_LAPSE_VIDEO:
                modeCode = 5;
                break;
            case SLOW_VIDEO:
                modeCode = 6;
                break;
            case BURST_PHOTO:
                modeCode = 7;
                break;
            case DELAY_PHOTO:
                modeCode = 8;
                break;
            case NORMAL_VIDEO:
                modeCode = 3;
                break;
        }
        return modeCode;
    }

    public String getModeName(Integer type) {
        // Turns a device mode code into the parameter key that starts or stops that mode, matching
        // the keys set in isConnected; photo codes 1, 7 and 8 share snapshot, and code 3 or any
        // unknown code keeps rec.
        String modeName = "rec";
        switch (type) {
            case 2:
                modeName = "timelapse_shot";
                break;
            case 4:
                modeName = "timelapse_rec";
                break;
            case 5:
                modeName = "move_timelapse_rec";
                break;
            case 6:
                modeName = "slow_move_rec";
                break;
            case 7:
                modeName = "snapshot";
                break;
            case 8:
                modeName = "snapshot";
                break;
            case 1:
                modeName = "snapshot";
                break;
        }
        return modeName;
    }

    public Object parseParamValue(String key, String value) {
        // Null becomes an empty string. Only the time-stamp key, osd, becomes a Boolean, true
        // exactly when the value is on; every other value stays the raw string.
        if (value == null) return "";

        Object text = value;
        switch (key) {
            case B8V77SettingKeys.ATTR_SETTING_TIME_STAMP:
                text = value.equals("on");
                break;
        }
        return text;
    }

    public String getParamDisplayName(String key, String value) {
        // Replaces off, on, auto and Auto with localized labels and returns any other value
        // unchanged; it reads context, so isConnected must have run.
        if (value == null) return "";

        String text = value;
        if(value.equals("off")){
            text = context.getString(R.string.device_attr_params_off);
        }else if(value.equals("on")){
            text = context.getString(R.string.device_attr_params_on);
        }else if(value.equals("auto") || value.equals("Auto")){
            text = context.getString(R.string.device_attr_params_auto);
        }
        return text;
    }

    public String getSettingTitle(String key) {

        // Keys without a case, including the SD-format and device-info keys, get an empty title.
        String text = "";
        switch (key) {

            case B8V77SettingKeys.ATTR_SETTING_VIDEO_SIZE:
                text = context.getString(R.string.set_resolution);
                break;

            case B8V77SettingKeys.ATTR_SETTING_TIME_STAMP:
                text = context.getString(R.string.set_time_stamp);
                break;

            case B8V77SettingKeys.ATTR_SETTING_BURST_NUM:
                text = context.getString(R.string.preview_burst_num);
                break;

            case B8V77SettingKeys.ATTR_SETTING_PHOTO_SIZE:
                text = context.getString(R.string.set_photo_pixel);
                break;
        }
        return text;
    }

    private int getSettingType(String key) {
        // The group defaults to 201; the time-stamp, SD-format and device-info keys get 202, 203
        // and 204.
        int type = 201;
        switch (key) {
            case B8V77SettingKeys.ATTR_SETTING_TIME_STAMP:
                type = 202;
                break;

            case B8V77SettingKeys.ATTR_FORMAT_SDCARD:
                type = 203;
                break;

            case B8V77SettingKeys.ATTR_DEVICE_INFO:
                type = 204;
                break;
        }
        return type;
    }

    private Integer getIconResource(String key) {
        // Keys without their own icon, such as the time stamp, fall back to the video-size icon.
        Integer res = R.drawable.selector_device_setting_video_size;
        switch (key) {

            case B8V77SettingKeys.ATTR_SETTING_VIDEO_SIZE:
                res = R.drawable.selector_device_setting_video_size;
                break;

            case B8V77SettingKeys.ATTR_SETTING_BURST_NUM:
                res = R.drawable.selector_device_setting_burst_number;
                break;

            case B8V77SettingKeys.ATTR_SETTING_PHOTO_SIZE:
                res = R.drawable.selector_device_setting_photo_size;
                break;
        }
        return res;
    }

    //工作模式子参数
    public List<String> getSettingKeys(WorkMode workMode) {
        // Only NORMAL_VIDEO and NORMAL_PHOTO get a key, resolution and photo size respectively;
        // every other mode gets an empty list.
        List<String> keys = new ArrayList<>();
        switch (workMode) {
            case NORMAL_VIDEO:
                keys.add(B8V77SettingKeys.ATTR_SETTING_VIDEO_SIZE);
                break;
            case NORMAL_PHOTO:
                keys.add(B8V77SettingKeys.ATTR_SETTING_PHOTO_SIZE);
                break;
        }
        return keys;
    }

    //相机信息菜单
    public List<String> getMenuKeys(WorkMode workMode) {
        // Always empty, so group 304 in setWorkModeValue emits an empty list without any request.
        List<String> keys = new ArrayList<>();
        return keys;
    }

    //其他设置
    public List<String> getOtherSettingKeys(WorkMode workMode) {
        List<String> keys = new ArrayList<>();
        return keys;
    }
    //实验性 设置
    public List<String> getExtraSettingKeys(WorkMode workMode) {
        List<String> keys = new ArrayList<>();
        return keys;
    }

    public final ObservableSource<Setting> getParamObservable(WorkMode workMode, String key) {
        // Only delegates to fetchSetting, typed as ObservableSource for the flatMap in
        // setWorkModeValue.
        return fetchSetting(workMode, key);
    }

    public Observable<Setting> fetchSetting(WorkMode workMode, String key) {
        // Device info comes from the version query, SD format is a local action Setting built with
        // no request, and any other key is fetched from the device and parsed into a Setting.
        if (key.equals(B8V77SettingKeys.ATTR_DEVICE_INFO)) {
            return getSettings();
        } else if (key.equals(B8V77SettingKeys.ATTR_FORMAT_SDCARD)) {
            return Observable.just(new Setting(context.getString(R.string.set_reset_sd), B8V77SettingKeys.ATTR_FORMAT_SDCARD, new Params(key, key, context.getString(R.string.set_do_reset_sd)), Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_ALERT_DIALOG));
        } else {
            return api.getParamItems(key).map(result -> parseParamSetting(key, result));
        }
    }

    public final Observable loadMediaList() {
        // Requests the range startIndex to endIndex and lets fetchMediaPage fetch any further
        // pages; callers must reset the range and the list first, as syncTime does.
        return api.getFileList(startIndex, endIndex).flatMap(this::fetchMediaPage);
    }

    public final Observable fetchMediaRange(int start, int end) {
        // Appends one range to mediaList and emits the whole shared list, not only that page.
        return api.getFileList(start, end).map(this::parseMediaList);
    }

    public final List parseMediaList(IcatchV77ResultBean result) {
        addMediaFiles(result);
        return mediaList;
    }

    public final ObservableSource fetchMediaPage(IcatchV77ResultBean result) {
        if (result.getResult() == 0) {
            addMediaFiles(result);

            // If the first page already covers totalCount, the list is sorted and emitted at once
            // with no more requests.
            if (result.getTotalCount() <= endIndex) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mediaList.sort(new MediaBeanDateComparator());
                }
                return Observable.just(mediaList);
            }

            List<Observable> observableList = new ArrayList<>();

            // Each pass requests the slice after endIndex, at most 1001 entries further and capped
            // at totalCount. With totalCount 2500 after a first page of 0 to 1000, it builds 1001
            // to 2001, then 2002 to 2500, then stops. The requests are only built here and run
            // when the concatenated stream is subscribed.
            while (result.getTotalCount() > endIndex) {
                startIndex = endIndex + 1;
                endIndex = Math.min(endIndex + 1001, result.getTotalCount());
                observableList.add(fetchMediaRange(startIndex, endIndex));
            }

            // concatArray runs the range requests one after another, so entries are appended in
            // page order; toList waits for all of them, and sortMediaList then sorts the shared
            // list and ignores the collected page lists.
            return Observable.concatArray(observableList.toArray(new Observable[observableList.size()])).toList().toObservable().map(list -> sortMediaList((List) list));
        } else {
            // A nonzero result code emits the list as it stands instead of failing.
            return Observable.just(mediaList);
        }
    }
    public final List sortMediaList(List list) {
        // List.sort exists only from API 24, so on older versions the list keeps the device's
        // order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaList.sort(new MediaBeanDateComparator());
        }
        return mediaList;
    }

    public final void addMediaFiles(IcatchV77ResultBean result) {
        // Walks each folder entry in info and appends one MediaBean per file. Nothing is
        // deduplicated, so adding the same reply twice lists every file twice.
        for (int m = 0; m < ((List) result.getInfo()).size(); m++) {
            IcatchV77Media itemRoot = (IcatchV77Media) ((List) result.getInfo()).get(m);

            for (IcatchV77Media.FilesBean fileItem : itemRoot.getFiles()) {

                MediaBean e = new MediaBean();
                // The display name drops a fixed folder prefix, while the URLs below keep the full
                // device path.
                e.setFileName(fileItem.getName().replace("AKASO/", ""));
                e.setFolder(itemRoot.getFolder());
                e.setPlaybackUrl(rtspUrl + "/" + fileItem.getName());
                e.setSourceUrl(baseUrl + fileItem.getName());
                e.setFilePath(baseUrl + fileItem.getName());
                e.setThumbUrl(baseUrl + "app/getthumbnail?file=" + fileItem.getName());
                // A name containing SUPR_ in any letter case marks the file as super steady.
                e.setSuperSteady(fileItem.getName().toUpperCase(Locale.ROOT).contains("SUPR_"));
                // Both values are multiplied by a long 1000, so the product is computed in long
                // arithmetic and cannot wrap the way an int would.
                e.setDate(fileItem.getCreatetime() * 1000L);
                e.setSize(fileItem.getSize() * 1000L);
                e.setDuration(fileItem.getDuration());
                // Type 2 marks a video, and playstatus 1 marks the file as playable.
                e.setVideo(fileItem.getType() == 2);
                e.setSupportPlay(fileItem.getPlaystatus() == 1);
                mediaList.add(e);
            }
        }
    }

    public final List parseParamList(String key, IcatchV77ResultBean result) {
        // Fails the stream on a nonzero result code; an absent or empty info yields an empty list.
        checkResult(result);

        List<Params> paramsList = new ArrayList<>();
        if (result.getInfo() != null && !((List) result.getInfo()).isEmpty()) {
            IcatchV77Param v77Param = (IcatchV77Param) ((List) result.getInfo()).get(0);
            // Each option's id is taken from the index list at the same position, so items and
            // index must be the same length; an option is greyed when items_disable contains its
            // index value.
            for (int i = 0; i < v77Param.getItems().size(); i++) {
                String item = v77Param.getItems().get(i);
                Object value = parseParamValue(key, item);
                String shouldBeGray = getParamDisplayName(key, item);
                Params params = new Params(v77Param.getIndex().get(i).toString(), value, shouldBeGray);
                if(v77Param.getItems_disable() != null) {
                    params.setWhetherToGray(v77Param.getItems_disable().contains(v77Param.getIndex().get(i)));
                }
                paramsList.add(params);
            }
        }
        return paramsList;
    }

    public final Setting parseParamSetting(String key, IcatchV77ResultBean result) {
        checkResult(result);
        // Takes the first IcatchV77Param in info; a null element turns into a bare Setting through
        // createParamSetting's catch.
        return createParamSetting(key, (IcatchV77Param) ((List) result.getInfo()).get(0));
    }


    /**
     * Each version must read as D, a yyyyMMdd date, V, then a decimal number. Dates are compared
     * first and the trailing number breaks a tie, so two versions with the same date and V1.2
     * against V1.3 return true. A string that does not match leaves its values at 0, and a date or
     * number that fails to parse returns false.
     */
    public boolean isNewerVersion(String oldVersion,String newVersion){
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        // The lazy first group stops at the first V after the D, and the second group runs to the
        // end, so everything after that V must parse as a float.
        final Pattern P= Pattern.compile("D(.*?)V(.*?)$");
        try {
            long oldVersionNum = 0;
            long newVersionNum = 0;
            float oldVersionCorrection = 0;
            float newVersionCorrection = 0;


            Matcher m = P.matcher(oldVersion);

            while(m.find()){
                oldVersionNum = df.parse(m.group(1)).getTime();
                oldVersionCorrection = Float.parseFloat(m.group(2));
            }
            LogUtil.logWarning("oldDateStamp "+oldVersionNum);
            LogUtil.logWarning("oldSubVersion "+oldVersionCorrection);

            m = P.matcher(newVersion);
            while(m.find()){
                newVersionNum = df.parse(m.group(1)).getTime();
                newVersionCorrection = Float.parseFloat(m.group(2));
            }
            LogUtil.logWarning("newDateStamp "+newVersionNum);
            LogUtil.logWarning("newSubVersion "+newVersionCorrection);
            if(newVersionNum > oldVersionNum){ //服务端的版本号更高
                return true;
            }else if(newVersionNum == oldVersionNum){ //时间相同  但是矫正号更大
                if(newVersionCorrection > oldVersionCorrection){
                    return true;
                }
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return false;
    }

    public final Setting parseBatterySetting(IcatchV77ResultBean bean) {
        // A nonzero result code fails with apierror; otherwise info must be an IcatchV77Battery.
        if (bean.getResult() != 0) {
            throw new ApiException(-1,"apierror");
        } else {
            // 充电中按满电显示
            int charge = ((IcatchV77Battery) bean.getInfo()).getCharge() == 0
                    ? ((IcatchV77Battery) bean.getInfo()).getCapacity()
                    : 255;
            // The value is emitted under the fixed key ATTR_BATTERY as a text Setting.
            Params params = new Params("ATTR_BATTERY", charge, "ATTR_BATTERY");
            return new Setting(context.getString(R.string.set_battery_show), "ATTR_BATTERY", params, Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_TEXT);
        }
    }

    public final Setting parseVersionSetting(IcatchV77ResultBean result) {
        // A missing or differently typed info is caught and leaves the version empty rather than
        // failing the stream.
        checkResult(result);
        String version = "";
        try {
            version = ((IcatchV77Version)result.getInfo()).getOtaver();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the application instance for the title, so this path does not depend on isConnected
        // having stored a context.
        return new Setting(SportApplication.getInstance().getString(R.string.set_dvr_version), "ATTR_VERSION_NAME", new Params(version), Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_TEXT);
    }

    public final String parseRemainingCapacity(WorkMode workMode, IcatchV77ResultBean result) {
        checkResult(result);
        String remainingTime = "";
        IcatchV77SdCard sdCard = (IcatchV77SdCard) result.getInfo();
        int status = sdCard.getStatus();
        // SD status 1, 2, 3, 99, 12, 13, 11, 5 and 4 each fail with the ApiException codes below
        // before any capture; any other status goes on to read the remaining capacity.
        switch(status) {
            case 1:
                throw new ApiException(2011,"SDCARD_NOT_EXIST");
            case 2:
                throw  new ApiException(2016,"SDCARD_REMOVE");
            case 3:
            case 99:
            case 12:
            case 13:
                throw new ApiException(2017,"SDCARD_EXCEPTION");
            case 11:
            case 5:
                throw new  ApiException(2014,"SDCARD_LOW_SPEED");
            case 4:
                throw new ApiException(2012,"SDCARD_FULL");
            default:
                try {
                    if (workMode.isVideo()) {
                        // Video modes format the remaining video time with TimeUtils, and a result
                        // of 00:00 is replaced by 00:01.
                        remainingTime = TimeUtils.formatDurationHms(Integer.parseInt(sdCard.getRemaining_video_time()));
                        if (remainingTime.equals("00:00")) {
                            remainingTime = "00:01";
                        }

                        return remainingTime;
                    }

                    // Photo modes return the device's remaining photo count string as is; a video
                    // time that is not numeric is caught and yields an empty string.
                    return sdCard.getRemaining_photo_number();
                } catch (Exception e) {
                    e.printStackTrace();
                    return remainingTime;
                }
        }
    }

    /**
     * Either returns true or throws: a nonzero result code, or a null result whose access throws,
     * becomes ApiException -1, so callers mapping through it only ever see true.
     */
    public boolean checkResult(IcatchV77ResultBean result) {
        boolean success = true;
        try {

            if (result.getResult() != 0) {
                throw new ApiException(-1, "api eror");
            }
        } catch (Exception e) {
            throw new ApiException( -1, "api eror", e);
        }
        return success;
    }

    public final ObservableSource checkMediaFile(MediaBean bean) {
        // Sends the delete for the file name and emits the same bean, whatever the reply's result
        // code.
        return api.deleteFile(bean.getFileName()).map(re -> bean);
    }



    /**
     * Stops an active capture, then re-emits the original reply so takePhoto keeps checking the
     * media-info result.
     */
    public final ObservableSource<IcatchV77ResultBean> verifyModeState(IcatchV77ResultBean result) {
        return api.getCapStatus().flatMap(status -> restoreCaptureMode(status)).map(restored -> result);
    }

    /**
     * Stops an active recording in the same way and re-emits the original reply.
     */
    public final ObservableSource<IcatchV77ResultBean> verifyModeAndCheck(IcatchV77ResultBean result) {
        return api.getRecStatus().flatMap(status -> restoreCaptureParam(status)).map(restored -> result);

    }

    /**
     * Only a status value of 1 triggers a stop, done by setting the key for the device's reported
     * mode to 0; anything else emits true with no request.
     */
    public final ObservableSource restoreCaptureMode(IcatchV77ResultBean result) {
        String modeName;
        if (result.getInfo() != null && ((List) result.getInfo()).get(0) != null) {
            IcatchV77CurrentParam current = (IcatchV77CurrentParam) ((List) result.getInfo()).get(0);
            if (current.getValue() == 1) {
                modeName = getModeName(Integer.parseInt(current.getMode()));
                return api.setParamValue(modeName, "0");
            }
        }
        return Observable.just(true);
    }

    /**
     * Same check and stop as restoreCaptureMode, applied to the recording-status reply.
     */
    public final ObservableSource restoreCaptureParam(IcatchV77ResultBean result) {
        String modeName;
        if (result.getInfo() != null && ((List) result.getInfo()).get(0) != null) {
            IcatchV77CurrentParam current = (IcatchV77CurrentParam) ((List) result.getInfo()).get(0);
            if (current.getValue() == 1) {
                modeName = getModeName(Integer.parseInt(current.getMode()));
                return api.setParamValue(modeName, "0");
            }
        }
        return Observable.just(true);
    }

    //切换模式之前检查 录制状态
    public final ObservableSource getCurrentParamStatus(WorkMode workMode, String paramKey) {
        //查当前打开的模式 是否是 录制
        if (workMode.isVideo()) {
            // Both branches read recording status; the two checkers share one body, and the
            // capacity string passed in is not read.
            return api.getRecStatus().flatMap(result -> checkRecordingForVideo(workMode, result));
        }else{
            return api.getRecStatus().flatMap(result -> checkRecordingForPhoto(workMode, result));
        }

    }

    /**
     * Stops by the key of the mode passed in, unlike checkRecordingForVideo, which uses the mode
     * the device reports.
     */
    public final ObservableSource switchVideoModeOff(WorkMode workMode, IcatchV77ResultBean result) {

        if(result.getInfo() != null && ((List) result.getInfo()).get(0) !=null
                && ((IcatchV77CurrentParam) ((List) result.getInfo()).get(0)).getValue()==1){

            return api.setParamValue(workMode.getKey(), "0").map(this::checkResult);
        }
        return Observable.just(true);
    }
    /**
     * Same as switchVideoModeOff, applied to the capture-status reply.
     */
    public final ObservableSource switchPhotoModeOff(WorkMode workMode, IcatchV77ResultBean result) {

        if(result.getInfo() != null && ((List) result.getInfo()).get(0) !=null
                && ((IcatchV77CurrentParam) ((List) result.getInfo()).get(0)).getValue()==1){

            return api.setParamValue(workMode.getKey(), "0").map(this::checkResult);
        }
        return Observable.just(true);
    }
    /**
     * Stops whatever mode the device says is recording, found with getModeName from its reported
     * code, so switching away from a different mode still ends that recording; this reply is
     * emitted without checkResult.
     */
    public final ObservableSource checkRecordingForVideo(WorkMode workMode, IcatchV77ResultBean result){
        if(result.getInfo() != null && ((List) result.getInfo()).get(0) !=null  ){
            IcatchV77CurrentParam current = (IcatchV77CurrentParam) ((List) result.getInfo()).get(0);
            if(current.getValue()==1){
                //录制ing 则停止录制
                return api.setParamValue(getModeName(Integer.parseInt(current.getMode())), "0");
            }
        }
        return Observable.just(true);
    }

    /**
     * Same body as checkRecordingForVideo; workMode is not read.
     */
    public final ObservableSource checkRecordingForPhoto(WorkMode workMode, IcatchV77ResultBean result){
        if(result.getInfo() != null && ((List) result.getInfo()).get(0) !=null  ){
            IcatchV77CurrentParam current = (IcatchV77CurrentParam) ((List) result.getInfo()).get(0);
            if(current.getValue()==1){
                //录制ing 则停止录制
                return api.setParamValue(getModeName(Integer.parseInt(current.getMode())), "0");
            }
        }
        return Observable.just(true);
    }

    //切换模式
    public final ObservableSource switchMode(WorkMode workMode, Object param) {
        // Starts the target mode by setting its key to 1; a nonzero result fails the stream, and
        // param from the previous step is ignored.
        return api.setParamValue(workMode.getKey(), "1").map(this::checkResult);
    }


    /**
     * Only status 1, no card, or status 2, card removed, blocks formatting; status 3, 4 and every
     * other value go on to the format request.
     */
    public final ObservableSource<? extends IcatchV77ResultBean> checkSdCardForReset(IcatchV77ResultBean result) {
        int status = ((IcatchV77SdCard) result.getInfo()).getStatus();
        if (status == 1) {
            throw new ApiException(2011,"SDCARD_NOT_EXIST");
        } else if (status == 2) {
            throw new ApiException(2016,"SDCARD_REMOVE");
        }
        return api.formatSdCard();
    }

    /**
     * The version reply is not used; it only places the socket start after that request.
     */
    public final ObservableSource<String> openMessageServer(IcatchV77ResultBean result) {
        return RxSocketNew.startMessageServer(port,"192.168.169.1");
    }



    /**
     * The first four values are device parameter names sent to getParamItems and setParamValue.
     * Although private, they stay readable from the outer class, because Java gives a class and
     * the classes nested in it access to each other's private members.
     */
    public class B8V77SettingKeys {
        private static final String ATTR_SETTING_PHOTO_SIZE = "image_size";
        private static final String ATTR_SETTING_VIDEO_SIZE = "rec_resolution";
        private static final String ATTR_SETTING_TIME_STAMP = "osd";
        private static final String ATTR_SETTING_BURST_NUM = "continue_shot";
        //本地的Key
        private static final String ATTR_FORMAT_SDCARD = "ATTR_FORMAT_SDCARD";
        private static final String ATTR_DEVICE_INFO = "ATTR_DEVICE_INFO";
    }
}
