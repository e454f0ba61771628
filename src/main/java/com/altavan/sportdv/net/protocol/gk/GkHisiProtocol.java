/*
 * Drives a camera over HTTP through the shared GkuvisionDVApi client and turns its plain-text
 * replies of name="value" attributes into app beans using regular expressions. Most methods wrap
 * one api call in an Observable and map the reply through a parser. The check* helpers pass the
 * reply to checkResponse, which throws an ApiException when the reply is empty or contains
 * SvrFuncResult. Settings start as key names from the get*Names helpers and go through
 * getSettingObservable and buildSetting, which combine getValueText, parseValue, getSettingTitle,
 * getSettingType and getIconRes. isConnected must run first, because it stores the Context that
 * the label lookups read. Several interface overrides perform other operations than their names
 * suggest; for example, stopRecording listens for device events on a local socket.
 */
package com.altavan.sportdv.net.protocol.gk;

import com.altavan.sportdv.net.protocol.DeviceHost;
import android.content.Context;
import android.text.TextUtils;

import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.sportdv.R;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.bean.comparator.MediaBeanDateComparator;
import com.altavan.sportdv.bean.device.DeviceFeature;
import com.altavan.sportdv.bean.device.GkHisiEventMsg;
import com.altavan.sportdv.bean.device.Params;
import com.altavan.sportdv.bean.device.SdcardStatus;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.bean.device.workmode.CountDownConfig;
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.event.DeviceEvent;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.net.api.GkuvisionDVApi;
import com.altavan.sportdv.net.protocol.IDeviceProtocol;
import com.altavan.sportdv.rxjava.RxServerSocket;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.utils.GsonUtil;
import com.altavan.sportdv.utils.MediaFileUtils;
import com.altavan.sportdv.utils.RegularUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;


public class GkHisiProtocol implements IDeviceProtocol {
    public String TAG = "brave6";

    public String host;
    public Context context;
    /**
     * Each pattern has one lazy group that captures the quoted text after its attribute name and
     * stops at the first closing quote, so value="On" captures On even when more attributes follow
     * on the line.
     */
    public String workModeRegex = "workmode=\"(.*?)\"";
    public String valueRegex = "value=\"(.*?)\"";
    public String itemRegex = "item=\"(.*?)\"";
    public String curRegex = "cur=\"(.*?)\"";
    public String svrFuncResultRegex = "SvrFuncResult=\"(.*?)\"";
    public GkuvisionDVApi api;
    /**
     * Parses the create attribute of file-info replies inside syncTime's toMediaBean; the pattern
     * must match the device's slash-separated date and 24-hour time exactly, or the parse fails
     * and the date stays 0.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public GkHisiProtocol(String host) {
        this.host = host;
        // The client is fetched once here and reused by every request method below.
        api = HttpMethods.getInstance().getGkuvisionDVApi();
    }


    @Override
    public boolean isConnected(Context context) {
        //初始化工作模式名称
        this.context = context;
        WorkMode.NORMAL_PHOTO.init(context.getString(R.string.mode_photo_single), "Normal Photo");
        WorkMode.BURST_PHOTO.init(context.getString(R.string.mode_multi_burst), "Burst Photo");
        WorkMode.DELAY_PHOTO.init(context.getString(R.string.mode_delay_photo), "Timing Photo");
        WorkMode.TIME_LAPSE_PHOTO.init(context.getString(R.string.mode_photo_timelapse), "Timelapse Photo");
        WorkMode.NORMAL_VIDEO.init(context.getString(R.string.mode_video_normal), "Normal Video");
        WorkMode.TIME_LAPSE_VIDEO.init(context.getString(R.string.mode_video_timelapse), "Timelapse Video");
        WorkMode.LOOP_VIDEO.init(context.getString(R.string.mode_video_loop), "Loop Video");
        WorkMode.VIDEO_PHOTO.init(context.getString(R.string.mode_video_photo), "Video and Photo");
        return true;
    }


    @Override
    public void disconnect() {
    }

    /**
     * Matching is exact and case-sensitive; any other string throws IllegalArgumentException, and
     * a null string throws a NullPointerException from the String switch.
     */
    public WorkMode parseWorkMode(String workMode) {
        LogUtil.logVerboseWithTag(TAG, "获取工作模式枚举: " + workMode);
        switch (workMode) {
            case "Normal Photo":
                return WorkMode.NORMAL_PHOTO;
            case "Burst Photo":
                return WorkMode.BURST_PHOTO;
            case "Timing Photo":
                return WorkMode.DELAY_PHOTO;
            case "Timelapse Photo":
                return WorkMode.TIME_LAPSE_PHOTO;
            case "Normal Video":
                return WorkMode.NORMAL_VIDEO;
            case "Timelapse Video":
                return WorkMode.TIME_LAPSE_VIDEO;
            case "Loop Video":
                return WorkMode.LOOP_VIDEO;
            case "Video and Photo":
                return WorkMode.VIDEO_PHOTO;
            default:
                throw new IllegalArgumentException("没有的工作模式 " + workMode);
        }
    }

    /**
     * Example: a reply containing workmode="Loop Video" yields LOOP_VIDEO.
     */
    public final WorkMode parseWorkModeResponse(String wr) {
        String workMode = RegularUtils.matchFirstGroup(wr, workModeRegex);
        return parseWorkMode(workMode);
    }


    @Override
    public DeviceFeature getDeviceFeature() {
        return IDeviceProtocol.super.getDeviceFeature();
    }

    @Override
    public Observable getDeviceInfo() {//获取设备模式
        return api.getWorkMode().map(this::parseWorkModeResponse);
    }

    @Override
    public Observable getParamList(WorkMode workMode) {
        // Sends the mode key to switch the camera; emits true, or ends in an ApiException when the
        // reply is empty or carries SvrFuncResult.
        return api.setWorkMode(workMode.getKey()).map(this::checkModeResult);
    }

    @Override
    public Observable takePhoto() {
        // Polls device attributes until the camera answers. An UnknownHostException or
        // ConnectException resubscribes after 500 ms with no retry limit, and any other error ends
        // the stream. Emits true when the reply text is non-empty, false otherwise.
        return api.getDeviceAttr().retryWhen(throwable -> throwable.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) {
                if (throwable instanceof UnknownHostException || throwable instanceof ConnectException)
                    return Observable.timer(500, TimeUnit.MILLISECONDS);
                else
                    return Observable.error(throwable);
            }
        })).map(response -> !TextUtils.isEmpty(response));
    }

    @Override
    public Observable startRecording() {
        // Emits a fixed list of seven modes; TIME_LAPSE_PHOTO is initialised in isConnected but is
        // not in this list.
        List<WorkMode> list = new ArrayList<>();
        list.add(WorkMode.NORMAL_PHOTO);
        list.add(WorkMode.BURST_PHOTO);
        list.add(WorkMode.DELAY_PHOTO);
        list.add(WorkMode.NORMAL_VIDEO);
        list.add(WorkMode.TIME_LAPSE_VIDEO);
        list.add(WorkMode.LOOP_VIDEO);
        list.add(WorkMode.VIDEO_PHOTO);
        return Observable.just(list);
    }

    @Override
    public Observable stopRecording() {
        // Opens a local message server on port 5678 and turns each JSON message into a
        // DeviceEvent; skip(1) drops the first message received. State "20" gives 2001. State "21"
        // gives 2001 for event 11700001 and 2002 for 11700002. Any other state, a message Gson
        // cannot map, or an empty state gives -1.
        return RxServerSocket.startMessageServer(5678).map(message -> {
            GkHisiEventMsg gkHisiEventMsg = (GkHisiEventMsg) GsonUtil.fromJson(message, GkHisiEventMsg.class);
            // -1 stays as the result whenever no case below matches.
            int event = -1;
            if (gkHisiEventMsg != null && !TextUtils.isEmpty(gkHisiEventMsg.getState())) {
                switch (gkHisiEventMsg.getState()) {
                    case "20":
                        event = 2001;
                        break;
                    case "21":
                        switch (gkHisiEventMsg.getEvent()) {
                            case "11700001":
                                event = 2001;
                                break;
                            case "11700002":
                                event = 2002;
                                break;
                        }
                        break;
                }
            }
            return new DeviceEvent(event);
        }).skip(1);
    }

    @Override
    public Observable getFileList() {
        // Emits a fixed live-stream address passed through DeviceHost.url; no file list is
        // requested.
        return Observable.just(DeviceHost.url("rtsp://192.168.0.1:554/livestream/12"));
    }

    @Override
    public Observable getBatterySetting() {
        // Emits the battery Setting built by parseBattery, or an ApiException from its reply
        // check.
        return api.getBatteryCapacity().map(this::parseBattery);
    }

    @Override
    public Observable getThumbnail() {
        // Sends the phone's current local time as a fourteen-digit yyyyMMddHHmmss string. The api
        // Observable is returned as is, with no reply check.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = format.format(new Date());
        return api.setSysTime(date);
    }

    @Override
    public Observable syncTime() {
        // Requests the file list with the arguments 0 and 1000. An empty reply or an SvrFuncResult
        // reply is filtered out, so the stream then ends with an empty list rather than an error.
        // Otherwise the paths are split on ';', each one gets its own file-info request, and the
        // beans are sorted by MediaBeanDateComparator before collection. flatMap does not keep
        // arrival order, which is why the sort is needed.
        return api.getFileList(0, 1000)
                .filter(fileList -> !TextUtils.isEmpty(fileList.trim()) && !fileList.contains("SvrFuncResult"))
                .flatMap(fileStr -> Observable.fromArray(fileStr.trim().split(";")))
                .flatMap(new Function<String, ObservableSource<MediaBean>>() {
                    @Override
                    public ObservableSource<MediaBean> apply(String filePath) {
                        return api.getFileInfo(filePath)
                                .map(fileInfo -> toMediaBean(filePath, fileInfo));
                    }

                    // Example: for filePath DCIM/A.MP4, name is A.MP4 and type is MP4, and the
                    // thumbnail URL replaces the extension with THM. If MediaFileUtils accepts MP4
                    // as video, the playback URL replaces it with LRV, and duration and size come
                    // from the time and size attributes.
                    public final MediaBean toMediaBean(String filePath, String response) {
                        String name = filePath.substring(filePath.lastIndexOf("/") + 1);
                        String type = name.substring(name.lastIndexOf(".") + 1);
                        String originUrl = DeviceHost.url("http://192.168.0.1/" + filePath);
                        String thumbnailUrl = originUrl.substring(0, originUrl.lastIndexOf(".") + 1) + "THM";
                        boolean isVideo = MediaFileUtils.isVideoFile(type);
                        String videoUrl = "";
                        int duration = 0;
                        if (isVideo) {
                            duration = RegularUtils.matchInt(response, "time=\"(.*?)\"");
                            // A zero duration, whether reported or from a missing time attribute,
                            // becomes 1 second.
                            if (duration == 0) duration = 1;//设置1s的默认时长
                            videoUrl = originUrl.substring(0, originUrl.lastIndexOf(".") + 1) + "LRV";
                        }
                        long size = RegularUtils.matchLong(response, "size=\"(.*?)\"");
                        long date = 0;
                        // Any failure to read or parse the create attribute is caught here, and
                        // the bean keeps date 0.
                        try {
                            String dateStr = RegularUtils.matchFirstGroup(response, "create=\"(.*?)\"");
                            date = dateFormat.parse(dateStr).getTime();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MediaBean mediaBean = new MediaBean(name, filePath, 0, thumbnailUrl, originUrl, type, isVideo);
                        mediaBean.setDate(date);
                        mediaBean.setDuration(duration);
                        mediaBean.setSize(size);
                        mediaBean.setPlaybackUrl(videoUrl);
                        return mediaBean;
                    }
                })
                .sorted(new MediaBeanDateComparator()).toList().toObservable();
    }

    @Override
    public Observable getSettings() {
        // Returns the firmware version as a text Setting; this is also what the ATTR_DEVICE_INFO
        // key resolves to.
        return api.getDeviceAttr().map(this::parseVersion);
    }

    @Override
    public Observable getBatteryLevel() {
        return IDeviceProtocol.super.getBatteryLevel();
    }

    @Override
    public Observable getDeviceStatus() {
        return IDeviceProtocol.super.getDeviceStatus();
    }

    @Override
    public String getParamValue(String key) {
        return IDeviceProtocol.super.getParamValue(key);
    }

    @Override
    public Observable getWorkModeConfig(WorkMode workMode) {
        // TIME_LAPSE_VIDEO gets a fixed config without any request. DELAY_PHOTO reads Self Timer
        // Interval from the device; the cast requires the valid value to be a String, and parseInt
        // throws NumberFormatException if it is not numeric. All other modes get a default
        // WorkModeConfig.
        switch (workMode) {
            case TIME_LAPSE_VIDEO:
                return Observable.just(new WorkModeConfig(1, false));
            case DELAY_PHOTO:
                return getSettingByKey(workMode, "Self Timer Interval")
                        .map(setting -> new CountDownConfig(true, Integer.parseInt((String) ((Setting) setting).getParams().getValidValue())));
            default:
                return Observable.just(new WorkModeConfig());
        }
    }

    @Override
    public Observable setParameter(WorkMode workMode, String key) {
        // Fetches the selectable options for a key rather than setting anything. The three system
        // keys are sent under the mode name System, and the reply's item list becomes a list of
        // Params via parseParams.
        String modeName = workMode.getKey();
        if (isSystemSetting(workMode, key)) modeName = "System";
        return api.getSecondMenuItem(modeName, key).map(response -> parseParams(key, response));
    }

    /**
     * Unlike getSettingObservable, this sends the mode key without System re-routing and builds
     * the Setting without an icon.
     */
    public Observable getSettingByKey(WorkMode workMode, String key) {
        return api.getSecondMenuItem(workMode.getKey(), key).map(response -> buildSettingNoIcon(key, response));
    }

    /**
     * Lets setWorkModeValue's flatMap call a method that returns an ObservableSource.
     */
    public final ObservableSource queryAttr(WorkMode workMode, String key) {
        return getSettingObservable(workMode, key);
    }

    @Override
    public Observable setWorkModeValue(WorkMode workMode, int type) {
        List<String> attrs;
        switch (type) {
            case 301:  //获取当前模式通用设置
                attrs = getModeSettingNames(workMode);
                break;
            case 302: //获取与模式无关的设置
                attrs = getSingleSettingNames(workMode);
                break;
            case 303: //获取录像设置
                attrs = getRecordSettingNames(workMode);
                break;
            case 304: //设备属性
                attrs = getDeviceAttrNames(workMode);
                break;
            default:
                throw new IllegalArgumentException("错误的参数 group  " + type + "  没有这个自定义组的设置");
        }
        return Observable.fromIterable(attrs).flatMap(key -> queryAttr(workMode, key)).toList().toObservable();
    }

    @Override
    public Observable updateParam(WorkMode workMode, String key, String value) {
        // The same three keys that isSystemSetting lists are hard-coded here too; keep both in
        // step when adding a system key.
        String modeName = workMode.getKey();
        switch (key) {
            case "Date Stamp":
            case "Screen Saver":
            case "Auto Power Off":
                modeName = "System";
                break;
            // The two pseudo keys ignore value and run their own commands instead of
            // setCurParameter.
            case "ATTR_FORMAT_SDCARD":
                return formatSdcard();
            case "ATTR_RESET_DEVICE":
                return resetDevice();
        }
        return api.setCurParameter(modeName, key, value).map(this::checkSetResult);
    }

    @Override
    public Observable startWorkMode(WorkMode workMode) {
        // Emits the card's free space as text formatted by formatFreeSpace.
        return api.getSdState().map(this::formatFreeSpace);
    }

    @Override
    public Observable uploadFirmware(File file, String path) {
        return null;
    }

    @Override
    public Observable uploadFileToDevice(String path, File file) {
        return RxUtils.downLoadFileProgree(path, file);
    }

    @Override
    public Observable downloadFiles(List list) {
        // Each bean gets its own file-info request and is re-emitted once that request succeeds;
        // see fetchMediaFile.
        return Observable.fromIterable((List<MediaBean>) list).flatMap(mediaBean -> fetchMediaFile(mediaBean));
    }

    @Override
    public Observable stopWorkMode(WorkMode workMode) {
        // Video modes send the stop record command; every other mode sends stop through takePhoto
        // with the mode key. Either way the result is true or an ApiException.
        if (workMode.isVideo()) {
            return api.recordCommand("stop").map(this::checkVideoStop);
        } else {
            return api.takePhoto(workMode.getKey(), "stop").map(this::checkModeStop);
        }
    }

    @Override
    public Observable deleteFiles(List list) {
        return IDeviceProtocol.super.deleteFiles(list);
    }

    @Override
    public Observable switchWorkMode(WorkMode workMode) {
        // Mirrors stopWorkMode with the start command; the reply goes through the matching check*
        // helper.
        if (workMode.isVideo()) {
            return api.recordCommand("start").map(this::checkVideoStart);
        } else {
            return api.takePhoto(workMode.getKey(), "start").map(this::checkModeStart);
        }
    }

    public Observable resetDevice() {
        // Any reply from the reset request makes the mapper throw ApiException 2013, so success
        // also ends in onError with that code. A failed request ends with its own error instead.
        return api.reset().map(response -> {
            throw new ApiException(2013, "Response is null");
        });
    }

    public Observable formatSdcard() {
        // Emits true, or an ApiException from checkResponse.
        return api.formatSdCard().map(this::checkFormatResult);
    }


    /**
     * The pseudo keys ATTR_RESET_DEVICE and ATTR_FORMAT_SDCARD become local alert-dialog Settings
     * without any request, and ATTR_DEVICE_INFO becomes the version Setting. Every other key is
     * read from the device, under System for the system keys.
     */
    public Observable getSettingObservable(WorkMode workMode, String key) {
        String modeName = workMode.getKey();
        switch (key) {
            case "ATTR_RESET_DEVICE":
                return Observable.just(new Setting(getResString(R.string.set_reset_default), "ATTR_RESET_DEVICE",
                        new Params(getResString(R.string.set_do_reset_default)),
                        Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_ALERT_DIALOG));
            case "ATTR_FORMAT_SDCARD":
                return Observable.just(new Setting(getResString(R.string.set_reset_sd), "ATTR_FORMAT_SDCARD",
                        new Params(getResString(R.string.set_do_reset_sd)),
                        Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_ALERT_DIALOG));
            case "ATTR_DEVICE_INFO":
                return getSettings();
        }
        if (isSystemSetting(workMode, key)) modeName = "System";
        return api.getSecondMenuItem(modeName, key).map(response -> buildSetting(key, response));
    }

    /**
     * Example: key Angle with reply value="Wide" gives raw value Wide, parsed value Wide, the
     * localized wide label, type 201 and the field-of-view icon.
     */
    public final Setting buildSetting(String key, String response) {
        String currentValue = RegularUtils.matchFirstGroup(response, valueRegex);
        String valueText = getValueText(key, currentValue);
        Params params = new Params(currentValue, parseValue(key, currentValue), valueText);
        String attrTitle = getSettingTitle(key);
        int settingType = getSettingType(key);
        Setting setting = new Setting(attrTitle, key, params, Setting.SOURCE_TYPE_WORK_MODE, settingType);
        setting.setIconRes(getIconRes(key));
        return setting;
    }

    /**
     * Same fields as buildSetting without setIconRes, so the icon stays at Setting's default.
     */
    public final Setting buildSettingNoIcon(String key, String response) {
        String currentValue = RegularUtils.matchFirstGroup(response, valueRegex);
        String valueText = getValueText(key, currentValue);
        Params params = new Params(currentValue, parseValue(key, currentValue), valueText);
        String attrTitle = getSettingTitle(key);
        int settingType = getSettingType(key);
        return new Setting(attrTitle, key, params, Setting.SOURCE_TYPE_WORK_MODE, settingType);
    }

    /**
     * The second argument is the whole reply, not a value. Example: key Date Stamp with
     * item="Off,On" gives Params("Off", false, the off label) and Params("On", true, "On");
     * getValueText leaves On as is for this key.
     */
    public final List parseParams(String key, String currentValue) {
        String paramsStr = RegularUtils.matchFirstGroup(currentValue, itemRegex);
        String[] paramsArray = paramsStr.split(",");
        List<Params> paramsList = new ArrayList<>();
        for (String value : paramsArray) {
            String valueText = getValueText(key, value);
            paramsList.add(new Params(value, parseValue(key, value), valueText));
        }
        return paramsList;
    }


    //get Attrs Name, Attr like preview resolution, auto off...

    public List getDeviceAttrNames(WorkMode mode) {
        // The mode argument is not read. Three of the five keys are pseudo keys that
        // getSettingObservable answers locally.
        List<String> list = new ArrayList<>();
        list.add("Screen Saver");
        list.add("Auto Power Off");
        list.add("ATTR_FORMAT_SDCARD");
        list.add("ATTR_RESET_DEVICE");
        list.add("ATTR_DEVICE_INFO");
        return list;
    }


    /**
     * Every listed mode gets Resolution. TIME_LAPSE_PHOTO matches no case and gets no
     * mode-specific key. Angle and Distortion Calibration are appended for every mode.
     */
    public List getModeSettingNames(WorkMode workMode) {
        List<String> attrs = new ArrayList<>();
        switch (workMode) {
            case NORMAL_VIDEO:
                attrs.add("Resolution");
                break;
            case NORMAL_PHOTO:
                attrs.add("Resolution");
                break;
            case VIDEO_PHOTO:
                attrs.add("Resolution");
                attrs.add("Still Photo Time");
                break;
            case TIME_LAPSE_VIDEO:
                attrs.add("Resolution");
                attrs.add("Time Lapse Interval");
                break;
            case DELAY_PHOTO:
                attrs.add("Resolution");
                attrs.add("Self Timer Interval");
                break;
            case LOOP_VIDEO:
                attrs.add("Resolution");
                attrs.add("Loop Recording Interval");
                break;
            case BURST_PHOTO:
                attrs.add("Resolution");
                attrs.add("Burst Number");
                break;
        }
        attrs.add("Angle");
        attrs.add("Distortion Calibration");
        return attrs;
    }

    public List getRecordSettingNames(WorkMode workMode) {
        List<String> attrs = new ArrayList<>();
        // Video Encode is queried only for video modes; Date Stamp is queried for every mode.
        if (workMode.isVideo()) attrs.add("Video Encode");
        attrs.add("Date Stamp");
        return attrs;
    }

    public List getSingleSettingNames(WorkMode workMode) {
        // The same single key is returned whatever the mode.
        List<String> attrs = new ArrayList<>();
        attrs.add("White Balance");
        return attrs;
    }

    public String getSettingTitle(String key) {
        // A key without a case falls back to the raw key as its title, for example ATTR_BATTERY.
        String displayName = key;
        switch (key) {
            case "Screen Saver":
                displayName = context.getString(R.string.set_auto_screen);
                break;
            case "Video Encode":
                displayName = context.getString(R.string.set_video_format);
                break;
            case "Auto Power Off":
                displayName = context.getString(R.string.set_auto_off);
                break;
            case "White Balance":
                displayName = context.getString(R.string.set_white_blance);
                break;
            case "Burst Number":
                displayName = context.getString(R.string.preview_burst_num);
                break;
            case "Self Timer Interval":
                displayName = context.getString(R.string.preview_delay_time);
                break;
            case "Loop Recording Interval":
                displayName = context.getString(R.string.set_loop_rec_time);
                break;
            case "Still Photo Time":
                displayName = context.getString(R.string.preview_rec_photo_time);
                break;
            case "Time Lapse Interval":
                displayName = context.getString(R.string.device_attr_time_lapse_interval);
                break;
            case "Distortion Calibration":
                displayName = context.getString(R.string.set_lcd);
                break;
            case "Resolution":
                displayName = context.getString(R.string.set_resolution);
                break;
            case "Angle":
                displayName = context.getString(R.string.set_angle);
                break;
            case "Date Stamp":
                displayName = context.getString(R.string.set_time_stamp);
                break;
        }
        return displayName;
    }

    public int getSettingType(String key) {
        // The two keys that parseValue turns into Booleans get 202; every other key gets 201.
        switch (key) {
            case "Date Stamp":
            case "Distortion Calibration":
                return 202;
            default:
                return 201;
        }
    }

    public String getValueText(String key, String value) {
        // Off is checked first for every key, so it always shows the localized off label.
        if ("Off".equals(value)) {
            return context.getString(R.string.device_attr_params_off);
        }
        switch (key) {
            case "Burst Number":
                // The count is the text before the first P, e.g. 3P gives 3. A value without P
                // makes indexOf return -1, and substring then throws
                // StringIndexOutOfBoundsException.
                String s = value.substring(0, value.indexOf("P"));
                return context.getString(R.string.device_attr_burst_unit, Integer.valueOf(s));
            case "White Balance":
                switch (value) {
                    case "Auto":
                        return context.getString(R.string.device_attr_params_auto);
                    case "Daylight":
                        return context.getString(R.string.device_attr_white_balance_params_daylight);
                    case "Tungsten":
                        return context.getString(R.string.device_attr_white_balance_params_tungsten);
                    case "Cloudy":
                        return context.getString(R.string.device_attr_white_balance_params_cloudy);
                    case "Fluorescent":
                        return context.getString(R.string.device_attr_white_balance_params_fluorescent);
                }
                //未匹配的取值继续按视角处理
            case "Angle":
                // A White Balance value with no case above falls through into this switch, and
                // then into the On/Off case below. For example, a value of Custom ends up with the
                // off label.
                switch (value) {
                    case "Wide":
                        return context.getString(R.string.device_attr_params_wide);
                    case "Medium":
                        return context.getString(R.string.device_attr_params_medium);
                    case "Narrow":
                        return context.getString(R.string.device_attr_params_narrow);
                }
                //未匹配的取值按开关处理
            case "Distortion Calibration":
                // Only the exact value On gets the on label; any other value that reaches here
                // gets the off label.
                return context.getString("On".equals(value) ? R.string.device_attr_params_on : R.string.device_attr_params_off);
            default:
                return value;
        }
    }

    public Object parseValue(String key, String value) {
        // Date Stamp and Distortion Calibration become Boolean, true only for On. Self Timer
        // Interval loses its Sec suffix, e.g. 10Sec gives the string 10. Every other key keeps the
        // raw string.
        Object object = value;
        switch (key) {
            case "Date Stamp":
            case "Distortion Calibration":
                if ("On".equals(value)) {
                    object = true;
                } else {
                    object = false;
                }
                break;
            case "Self Timer Interval":
                object = value.replace("Sec", "");
                break;
        }
        return object;
    }

    public int getIconRes(String key) {
        // Keys without a case, such as Video Encode, Screen Saver or Auto Power Off, keep 0.
        int attrIcon = 0;
        switch (key) {
            case "White Balance":
                attrIcon = R.drawable.selector_device_setting_white_balance;
                break;
            case "Burst Number":
                attrIcon = R.drawable.selector_device_setting_burst_number;
                break;
            case "Self Timer Interval":
                attrIcon = R.drawable.selector_device_setting_delay_time;
                break;
            case "Loop Recording Interval":
                attrIcon = R.drawable.selector_device_setting_loop_record_time;
                break;
            case "Still Photo Time":
                attrIcon = R.drawable.selector_device_setting_video_and_photo_interval_time;
                break;
            case "Time Lapse Interval":
                attrIcon = R.drawable.selector_device_setting_timelapse_interval;
                break;
            case "Distortion Calibration":
                attrIcon = R.drawable.selector_device_setting_ldc;
                break;
            case "Angle":
                attrIcon = R.drawable.selector_device_setting_fov;
                break;
            case "Resolution":
                attrIcon = R.drawable.selector_device_setting_video_size;
                break;
            case "Date Stamp":
                attrIcon = R.drawable.selector_device_setting_date_stamp;
                break;
        }
        return attrIcon;
    }

    public boolean isSystemSetting(WorkMode workMode, String key) {
        // The workMode argument is not read; only these three keys are routed to the System menu.
        boolean isSystem = false;
        switch (key) {
            case "Auto Power Off":
            case "Date Stamp":
            case "Screen Saver":
                isSystem = true;
                break;
        }
        return isSystem;
    }


    public final Setting parseVersion(String response) {
        // checkResponse runs first, so an error reply throws before any parsing.
        checkResponse(response);
        String version = RegularUtils.matchFirstGroup(response, "softversion=\"(.*?)\"");
        return new Setting(getResString(R.string.set_dvr_version), "ATTR_VERSION_NAME", new Params(version),
                Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_TEXT);
    }

    public final Setting parseBattery(String response) {
        // Example: capacity="80" with charge="0" gives 80. charge="1" gives 255, while the raw
        // capacity text is still kept as the third Params field. A non-numeric capacity makes
        // Integer.valueOf throw NumberFormatException. String.valueOf lets the comparison run even
        // on a null match.
        checkResponse(response);
        String battery = RegularUtils.matchFirstGroup(response, "capacity=\"(.*?)\"");
        String use = RegularUtils.matchFirstGroup(response, "charge=\"(.*?)\"");
        //充电中时电量记为255
        int res = String.valueOf(use).equals("1") ? 255 : Integer.valueOf(battery);
        return new Setting(getResString(R.string.set_battery_show), "ATTR_BATTERY", new Params("ATTR_BATTERY", res, battery),
                Setting.SOURCE_TYPE_OTHER, Setting.UI_TYPE_TEXT);
    }


    /**
     * Example: used="1024MB" and total="4096MB" leave 3072 MiB free, which is 3221225472 bytes
     * divided by 1073741824, giving 3.00G. String.format uses the default locale, so the decimal
     * separator can be a comma.
     */
    public final String formatFreeSpace(String response) {
        checkResponse(response);
        SdcardStatus sdcardStatus = parseSdcardStatus(response);
        long sd = sdcardStatus.getFree();
        double sdCardSize = sd / (1024.0 * 1024.0 * 1024.0);
        return String.format("%.2f", sdCardSize) + "G";
    }

    public SdcardStatus parseSdcardStatus(String response) {
        // Strips MB and converts MiB to bytes in long arithmetic, then passes used bytes, total
        // minus used, and total bytes. A missing or non-numeric value throws
        // NumberFormatException.
        String used = RegularUtils.matchFirstGroup(response, "used=\"(.*?)\"");
        String total = RegularUtils.matchFirstGroup(response, "total=\"(.*?)\"");
        used = used.replaceAll("MB", "").trim();
        total = total.replaceAll("MB", "").trim();
        long useSize = Long.parseLong(used) * 1024 * 1024;
        long availableSize = Long.parseLong(total) * 1024 * 1024;
        return new SdcardStatus(useSize, availableSize - useSize, availableSize);
    }


    //返回内容包含SvrFuncResult时表示请求失败
    private boolean checkResponse(String responce) {
        // Never returns false: it either returns true or throws. The Boolean check* mappers
        // therefore emit true or end in an error. Empty input gives -1, sd is not ready gives
        // 2010, sd is full gives 2012, and any other SvrFuncResult text gives -2.
        if (TextUtils.isEmpty(responce)) {
            throw new ApiException(-1, "Response is null");
        }
        if (responce.contains("SvrFuncResult")) {
            String errorMsg = RegularUtils.matchFirstGroup(responce, svrFuncResultRegex);
            switch (errorMsg) {
                case "sd is not ready":
                    throw new ApiException(2010, responce);
                case "sd is full":
                    throw new ApiException(2012, responce);
                default:
                    throw new ApiException(-2, responce);
            }
        }
        return true;
    }


    //设置之后的回调
    public final Boolean checkSetResult(String response) {
        // All seven check* wrappers below only forward to checkResponse; their names mark which
        // command's reply is being checked.
        return checkResponse(response);
    }

    public final Boolean checkModeResult(String response) {
        return checkResponse(response);
    }

    public final Boolean checkFormatResult(String response) {
        return checkResponse(response);
    }

    public final Boolean checkVideoStart(String response) {
        return checkResponse(response);
    }


    public final Boolean checkModeStart(String response) {
        return checkResponse(response);
    }

    public final Boolean checkVideoStop(String response) {
        return checkResponse(response);
    }

    public final Boolean checkModeStop(String response) {
        return checkResponse(response);
    }


    //返回本地资源
    public String getResString(int id, Object... formatArgs) {
        // Reads resources through the application instance rather than the stored Context, so it
        // works even before isConnected.
        return SportApplication.getInstance().getString(id, formatArgs);
    }

    public final ObservableSource fetchMediaFile(MediaBean mediaBean) {
        // The file-info reply is discarded; the original bean is emitted unchanged, and only after
        // the request succeeds.
        return api.getFileInfo(mediaBean.getFilePath())
                .map(fileContent -> mediaBean
                );
    }
}
