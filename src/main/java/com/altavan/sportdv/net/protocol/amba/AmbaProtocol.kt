/*
 * Drives a camera through numbered commands sent with the shared AmbaCmdSocketClient, parsing each
 * JSON reply and exposing every operation as an RxJava Observable for IDeviceProtocol. Setting
 * lists are built in three steps: ids are chosen per group and work mode, each id is queried, and
 * each reply becomes a Setting through paramTransformer and the name, display text, flag and icon
 * tables. isConnected must run first, because it sets the context those tables read. loadVideoInfo
 * caches the resolution and codec replies, and isH265HighResolution reads that cache to block
 * switchWorkMode. startTimeLapsePhoto and stopWorkMode share timerSign, timeLapseStopped and
 * timerRunnable to fire or cancel the delayed time-lapse shot.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.net.protocol.DeviceHost
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.altavan.commlib.LogUtil
import com.altavan.commlib.exception.ApiException
import com.altavan.sportdv.R
import com.altavan.sportdv.SportApplication
import com.altavan.sportdv.bean.comparator.MediaBeanDateComparator
import com.altavan.sportdv.bean.device.DeviceFeature
import com.altavan.sportdv.bean.device.Params
import com.altavan.sportdv.bean.device.Setting
import com.altavan.sportdv.bean.device.WorkMode
import com.altavan.sportdv.bean.device.workmode.CountDownConfig
import com.altavan.sportdv.bean.device.workmode.IntervalConfig
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig
import com.altavan.sportdv.db.LocalDataBase
import com.altavan.sportdv.db.entity.MediaBean
import com.altavan.sportdv.event.DeviceEvent
import com.altavan.sportdv.exception.LowerMinimumVersionException
import com.altavan.sportdv.net.protocol.IDeviceProtocol
import com.altavan.sportdv.rxjava.HttpObserver
import com.altavan.sportdv.rxjava.RxUtils
import com.altavan.sportdv.utils.TimeUtils
import com.altavan.sportdv.utils.WifiUtils
import com.altavan.sportdv.utils.ZipUtils
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * 产品对应的协议类
 */
open class AmbaProtocol(private val deviceModel: String) : IDeviceProtocol {
    /**
     * Set only by isConnected. Every label lookup reads it, so calling paramTransformer,
     * setParameter or the reset settings before isConnected throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    private val tag = "AmbaProtocol"

    /**
     * The lazy block returns the AmbaCmdSocketClient object itself. Calls through cmdClient and
     * the direct AmbaCmdSocketClient calls elsewhere in this class therefore reach the same
     * client.
     */
    val cmdClient: AmbaCmdSocketClient by lazy {
        AmbaCmdSocketClient
    }

    /**
     * Read once, when the protocol is constructed, so SportApplication must already have an
     * instance. connectDevice passes it to WifiUtils to get the address sent with command 261.
     */
    val appContext: Context = SportApplication.getInstance().applicationContext

    // 当前视频分辨率参数
    private var resolutionParam: String? = null

    // 当前视频编码参数
    var codecParam: String? = null
        /**
         * Only loadVideoInfo and switchToH264 write it; other code can read it but not assign it.
         */
        private set

    /**
     * Parses the time text of each file entry in syncTime. Text that does not match this pattern
     * leaves that file's date at 0.
     */
    val dateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    }

    /**
     * Becomes true only when the device answers the delayed 1001 posted by startTimeLapsePhoto.
     * stopWorkMode reads it to choose between sending 10011 and cancelling the pending shot.
     */
    private var timerSign = false

    @Volatile
    private var timeLapseStopped = false

    /**
     * Runs the delayed time-lapse shot on the main looper. stopWorkMode removes the runnable from
     * this same handler.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Replaced on every 10051 reply. It stays unset until the first such reply, so stopWorkMode
     * checks isInitialized before removing it.
     */
    lateinit var timerRunnable: Runnable

    /**
     * Delegates to the shared client's closeAsync. The cached resolution and codec values and the
     * time-lapse flags in this class are left unchanged.
     */
    override fun disconnect() {
        AmbaCmdSocketClient.closeAsync()
    }

    /**
     * Reads work_state from the 4014 reply and stops a running recording or capture before loading
     * parameters. Every branch loads NORMAL_VIDEO parameters through getParamList and emits
     * NORMAL_VIDEO, whatever state the device was in.
     */
    override fun getDeviceInfo(): Observable<WorkMode> {
        return cmdClient.sendCommand(4014)
            .flatMap { json ->
                val workModeStr = JSONObject(json).optString("work_state")
                // "record" goes through the video path of stopWorkMode, which queries 4014 again
                // and sends 2002 only if the device is still recording.
                if (workModeStr == "record") {
                    stopWorkMode(WorkMode.NORMAL_VIDEO).concatMap {
                        getParamList(
                            WorkMode.NORMAL_VIDEO
                        )
                    }.map { WorkMode.NORMAL_VIDEO }
                } else if (workModeStr == "capture") {
                    // "capture" goes through the plain-photo path of stopWorkMode, which sends
                    // 10011.
                    stopWorkMode(WorkMode.NORMAL_PHOTO).concatMap {
                        getParamList(
                            WorkMode.NORMAL_VIDEO
                        )
                    }.map { WorkMode.NORMAL_VIDEO }
                } else {
                    getParamList(
                        WorkMode.NORMAL_VIDEO
                    ).map { WorkMode.NORMAL_VIDEO }
                }
            }
    }

    /**
     * Switches the device to workMode and, for video modes, refreshes the cached resolution and
     * codec. It emits a single true once every step has answered; a failing command ends the chain
     * with that command's error.
     */
    override fun getParamList(workMode: WorkMode): Observable<Boolean> {
        return cmdClient.sendCommand(4014)
            .flatMap { json ->
                val wordMode = JSONObject(json).optString("work_state")
                // In state "vf" command 260 is sent first. Any other state skips it with a
                // placeholder item, so the rest of the chain runs the same way.
                if (wordMode == "vf") {
                    cmdClient.sendCommand(260)
                } else {
                    Observable.just("")
                }
            }
            .concatMap { json ->
                LogUtil.logVerbose("切换 工作模式")
                // Stored on the shared client after the state check and before the mode command is
                // sent.
                cmdClient.workMode = workMode
                // Photo modes are selected with 1015 and video modes with 1014, both carrying
                // AmbaConstant.workModeToValue(workMode).
                if (!workMode.isVideo) {
                    when (workMode) {
                        // Normal photo follows the mode command with 1006 "0". Delay photo uses
                        // the same command with "1", so the two differ only in that value.
                        WorkMode.NORMAL_PHOTO -> {
                            cmdClient.sendCommand(
                                1015,
                                AmbaConstant.workModeToValue(workMode)
                            ).flatMap { cmdClient.sendCommand(1006, "0") }
                        }
                        // Burst follows the mode command with 1003 "1" instead of a 1006 value.
                        WorkMode.BURST_PHOTO -> {
                            cmdClient.sendCommand(
                                1015,
                                AmbaConstant.workModeToValue(workMode)
                            ).flatMap { cmdClient.sendCommand(1003, "1") }
                        }
                        WorkMode.DELAY_PHOTO -> {
                            cmdClient.sendCommand(
                                1015,
                                AmbaConstant.workModeToValue(workMode)
                            ).flatMap { cmdClient.sendCommand(1006, "1") }
                        }
                        else -> {
                            // Any other photo mode, such as TIME_LAPSE_PHOTO, sends only the 1015
                            // mode command with no follow-up.
                            cmdClient.sendCommand(
                                1015,
                                AmbaConstant.workModeToValue(workMode)
                            )
                        }
                    }
                } else {
                    cmdClient.sendCommand(
                        1014,
                        AmbaConstant.workModeToValue(workMode)
                    )
                }

            }.flatMap { json ->
                if (workMode.isVideo) {
                    // Video modes reload resolution and codec so that isH265HighResolution sees
                    // the new mode's values. The reply itself is discarded.
                    loadVideoInfo(workMode).map { true }
                } else {
                    Observable.just(true)
                }
            }
    }

    /**
     * Turns free-space reporting off and battery reporting on; getBatterySetting supplies the
     * battery value.
     */
    override fun getDeviceFeature(): DeviceFeature =
        DeviceFeature(isFreeSpaceEnable = false, isBatteryEnable = true)

    /**
     * Wraps the SoftVersion field of the 4007 reply as the version setting. getSettingObservable
     * returns this same Observable for id 4007.
     */
    override fun getSettings(): Observable<Setting> {
            return cmdClient.sendCommand(4007)
                .map { json ->
                    val version = JSONObject(json).optString("SoftVersion")
                    val name = SportApplication.getInstance().getString(R.string.set_dvr_version)
                    Setting(name, "ATTR_VERSION_NAME", Params(version), 103, 204)
                }
        }

    /**
     * BatteryVoltage is used directly as the level and reads 0 when the field is missing.
     * ChargeState counts as charging only when it is exactly "ON". The setting id and the params
     * key are both the text "4010".
     */
    override fun getBatterySetting(): Observable<Setting> {
            return cmdClient.sendCommand(4010)
                .map { json ->
                    val jsonObject = JSONObject(json)
                    val charging = jsonObject.optString("ChargeState") == "ON"
                    var batteryLevel = jsonObject.optInt("BatteryVoltage")
                    // 充电时电量值为255
                    if (charging) {
                        batteryLevel = 255
                    }
                    Setting(
                        getAppString(R.string.set_battery_show),
                        "4010",
                        Params(
                            "4010",
                            batteryLevel,
                            batteryLevel.toString()
                        ),
                        103,
                        204
                    )
                }
        }

    /**
     * Turns a single-setting reply into a Setting. The "param" field is split on spaces and must
     * give exactly two parts: the key, then the raw value. For example, for 2004 the param "3
     * 2.7K_16x9" gives key "3" and display text "2.7K 16x9". A value containing a space, or an
     * empty param, gives three parts or one, and falls back to key "0" and value "unkonw".
     */
    fun paramTransformer(settingID: String): ObservableTransformer<String, Setting> {
        return ObservableTransformer { observable ->
            observable.map { json ->
                val paramName = JSONObject(json).optString("param")
                val names = paramName.split(" ").toTypedArray()
                var key = "0"
                var value = "unkonw"
                if (names.size == 2) {
                    key = names[0]
                    value = names[1]
                }
                //  初始化 id，value,displayText ，及icon
                Setting(
                    getSettingName(settingID),
                    settingID,
                    Params(key, mapParamToValue(settingID, key), getParamDisplayName(settingID, value)),
                    getSettingFlag(settingID)
                ).apply {
                    // The icon is set after construction; ids without an icon get 0 from
                    // getSettingIcon.
                    iconRes = getSettingIcon(settingID.toInt())
                }
            }
        }
    }

    // 获取按档切换的参数值
    open fun mapParamToValue(settingID: String, paramsKey: String): Any {
        // For 1006, keys 1 to 4 give 3, 5, 10 and 30, and anything else gives 1, so "3" gives 10.
        // For 1005, keys 2 to 12 give 1 up to 3600, and anything else, including "1", gives 1.
        // Only these two ids return an Int; every other id returns the key string unchanged.
        when (settingID.toInt()) {
            1006 -> {
                return when (paramsKey) {
                    "1" -> 3
                    "2" -> 5
                    "3" -> 10
                    "4" -> 30
                    else -> 1
                }
            }
            1005 -> {
                return when (paramsKey) {
                    "2" -> 1
                    "3" -> 2
                    "4" -> 5
                    "5" -> 10
                    "6" -> 30
                    "7" -> 60
                    "8" -> 120
                    "9" -> 300
                    "10" -> 600
                    "11" -> 1800
                    "12" -> 3600
                    else -> 1
                }
            }
            else -> {
                return paramsKey
            }
        }
    }

    /**
     * settingID must parse as an Int, or toInt throws NumberFormatException. Ids not named in
     * either list, including the version id 4007, get 204.
     */
    fun getSettingFlag(settingID: String): Int {
        when (settingID.toInt()) {
            //显示在自定义列表中
            1016, 1021, 2005, 2023, 2025, 3003, 3010, 4015,
            1018, 1019, 2020, 2021, 3006, 3007, 3012, 3013,
            1007, 1008, 1009, 1010, 1011, 1012,
            2011, 2012, 2013, 2014, 2015, 2016, 2017,
            3015,
            -> {
                return 201
            }
            //这个元素 仅显示，不能设置和不显示在自定义列表中
            3016,
            3017,
            -> {
                return 203
            }
            //不显示 相关列
            else -> {
                return 204
            }
        }
    }

    // 设置icon
    private fun getSettingIcon(settingId: Int): Int {
        // Paired ids such as 1004 and 2006, or 1005 and 2007, share a drawable as they share a
        // label in getSettingName. Any id not listed returns 0.
        return when (settingId) {
            1013 -> R.drawable.selector_device_setting_photo_shutter
            2004 -> R.drawable.selector_device_setting_video_size
            2022 -> R.drawable.selector_device_setting_noise_reduction
            2024, 1020 -> R.drawable.selector_device_setting_timelapse_duration
            1021 -> R.drawable.selector_device_setting_photo_quality
            2018 -> R.drawable.selector_device_setting_voice_switch
            2019 -> R.drawable.selector_device_slow_motinon_speed
            1002 -> R.drawable.selector_device_setting_photo_size
            1003 -> R.drawable.selector_device_setting_burst_number
            1004, 2006 -> R.drawable.selector_device_setting_fov
            1005, 2007 -> R.drawable.selector_device_setting_timelapse_interval
            1006 -> R.drawable.selector_device_setting_delay_time
            2008 -> R.drawable.selector_device_motinon_lapse_speed
            2009 -> R.drawable.selector_device_setting_video_fragment
            else -> 0
        }
    }

    // 获取当前的参数的显示名称
    open fun getParamDisplayName(settingID: String, paramsKey: String): String {
        // OFF, ON and AUTO are translated first, for every setting id, before any per-id table is
        // consulted. Values that no table matches come back unchanged.
        when (paramsKey) {
            "OFF" -> {
                return context.getString(R.string.device_attr_params_off)
            }
            "ON" -> {
                return context.getString(R.string.device_attr_params_on)
            }
            "AUTO" -> {
                return context.getString(R.string.device_attr_params_auto)
            }
        }
        when (settingID.toInt()) {
            // Field-of-view values are matched case-sensitively; any other spelling comes back as
            // sent.
            1004, 2006 -> {
                return when (paramsKey) {
                    "narrow" -> context.getString(R.string.device_attr_amba_narrow)
                    "portrait" -> context.getString(R.string.device_attr_amba_portrait)
                    "Super_wide_angle" -> context.getString(R.string.device_attr_amba_super_wide_angle)
                    "wide_angle" -> context.getString(R.string.device_attr_amba_wide_angle)
                    else -> paramsKey
                }
            }
            // One colour table serves both 1016 and 2017. Keys are matched exactly as the device
            // sends them.
            1016, 2017 -> {
                return when (paramsKey) {
                    "Normal" -> context.getString(R.string.sharpness_2)
                    "Red" -> context.getString(R.string.red)
                    "Blue" -> context.getString(R.string.blue)
                    "Snow" -> context.getString(R.string.snow_view)
                    "Green" -> context.getString(R.string.green)
                    "Retro" -> context.getString(R.string.retro)
                    "Vivid" -> context.getString(R.string.vivid)
                    "Black&White" -> context.getString(R.string.black_white)
                    "Nagetive" -> context.getString(R.string.negative)
                    "Diving" -> context.getString(R.string.diving_mode)
                    else -> paramsKey
                }
            }
            // "Middle" and "Mid" both show as medium, and "High" and "Hight" both show as high.
            1021, 2016 -> {
                return when (paramsKey) {
                    "Middle" -> context.getString(R.string.device_attr_params_medium)
                    "Low" -> context.getString(R.string.device_attr_params_low)
                    "Mid" -> context.getString(R.string.device_attr_params_medium)
                    "High" -> context.getString(R.string.device_attr_params_high)
                    "Hight" -> context.getString(R.string.device_attr_params_high)
                    else -> paramsKey
                }
            }
            3015 -> {
                if (paramsKey == "ON") return context.getString(R.string.device_attr_params_on)
                return paramsKey
            }
            // Resolution text only has its underscores turned into spaces, so "4K_4x3" shows as
            // "4K 4x3".
            2004 -> return paramsKey.replace("_", " ")
            2005 ->
                when (paramsKey) {
                    "STD" -> return context.getString(R.string.device_attr_base_anti_shake)
                    "SuperSmooth" -> return context.getString(R.string.device_attr_super_steady)
                    "OFF" -> return context.getString(R.string.device_attr_params_off)
                    else -> return paramsKey
                }
            // Listed minute values gain "in", so "5m" shows as "5min". Values outside the list are
            // shown as sent.
            3012, 3013 -> {
                return when (paramsKey) {
                    "1m" -> "1min"
                    "2m" -> "2min"
                    "3m" -> "3min"
                    "5m" -> "5min"
                    "10m" -> "10min"
                    "20m" -> "20min"
                    "30m" -> "30min"
                    else -> paramsKey
                }
            }

            else -> return paramsKey //其余直接返回value
        }
    }

    // 获取对应的名称
    open fun getSettingName(settingID: String): String {
        // Maps an id to its localized label; ids with no entry return the id text itself, so an
        // unknown setting shows its number. Pairs such as 1011 and 2014, or 1019 and 2023, share a
        // label.
        val id = settingID.toInt()
        when (id) {
            1016 -> return context.getString(R.string.color_new)
            3003 -> return context.getString(R.string.device_attr_video_np_format)
            3010 -> return "GPS"
            4007 -> return context.getString(R.string.set_dvr_version)
            4015 -> return context.getString(R.string.device_attr_slow_video_codec)
            3006 -> return context.getString(R.string.one_key_fast_shooting)
            3007 -> return context.getString(R.string.gyroscope)
            3012 -> return context.getString(R.string.set_auto_off)
            3013 -> return context.getString(R.string.set_auto_screen)
            1002 -> return context.getString(R.string.set_photo_pixel)
            1003 -> return context.getString(R.string.preview_burst_num)
            1004 -> return context.getString(R.string.device_attr_hybrid_zoom)
            1005 -> return context.getString(R.string.device_attr_time_lapse_interval)
            1006 -> return context.getString(R.string.preview_delay_time)
            1007 -> return context.getString(R.string.image_format)
            1008 -> return context.getString(R.string.device_attr_metering_mode)
            1009 -> return context.getString(R.string.device_attr_exposure_compensation)
            1010 -> return context.getString(R.string.device_attr_iso)
            1011 -> return context.getString(R.string.set_white_blance)
            1012 -> return context.getString(R.string.sharpness)
            1013 -> return context.getString(R.string.shutter)
            1018 -> return context.getString(R.string.set_lcd)
            1019 -> return "WDR"
            1020 -> return context.getString(R.string.capture_duration)
            1021 -> return context.getString(R.string.photo_quality)
            2004 -> return context.getString(R.string.set_resolution)
            2005 -> return context.getString(R.string.deviceattr_image_stabilization)
            2006 -> return context.getString(R.string.device_attr_hybrid_zoom)
            2007 -> return context.getString(R.string.device_attr_time_lapse_interval)
            2008 -> return context.getString(R.string.device_attr_motion_lapse_speed)
            2009 -> return context.getString(R.string.video_fragment)
            2011 -> return context.getString(R.string.device_attr_metering_mode)
            2012 -> return context.getString(R.string.device_attr_exposure_compensation)
            2013 -> return context.getString(R.string.device_attr_iso)
            2014 -> return context.getString(R.string.set_white_blance)
            2015 -> return context.getString(R.string.sharpness)
            2016 -> return context.getString(R.string.bitrate)
            2017 -> return context.getString(R.string.color_new)
            2018 -> return context.getString(R.string.device_attr_video_recording_switch)
            2019 -> return context.getString(R.string.device_attr_slow_motion_speed)
            2020 -> return context.getString(R.string.set_lcd)
            2021 -> return context.getString(R.string.dart_light_strong)
            2022 -> return context.getString(R.string.device_attr_wind_noise_reduction)
            2023 -> return "WDR"
            2024 -> return context.getString(R.string.capture_duration)
            2025 -> return context.getString(R.string.driving_mode)
            3015 -> return context.getString(R.string.set_time_stamp)
            3016 -> return context.getString(R.string.set_reset_sd)
            3017 -> return context.getString(R.string.set_reset_default)
        }
        return settingID
    }

    /**
     * Uses the application instance rather than context, so it works before isConnected has run.
     */
    fun getAppString(stringRes: Int): String {
        return SportApplication.getInstance().getString(stringRes)
    }

    // 获取工作模式对应的参数id
    open fun getWorkModeValue(workMode: WorkMode?): ArrayList<Int> {
        // Lists the ids of the mode-specific group (301) in display order. Every listed video mode
        // starts with 2004 and 2006, and every listed photo mode has 1002 and 1004. HDR_VIDEO gets
        // the same pair as NORMAL_VIDEO, and a null or unlisted mode yields an empty list.
        val result = ArrayList<Int>()
        when (workMode) {
            WorkMode.NORMAL_VIDEO -> {
                result.add(2004)
                result.add(2006)
            }
            WorkMode.TIME_LAPSE_VIDEO -> {
                result.add(2004)
                result.add(2006)
                result.add(2007)
            }
            WorkMode.SLOW_VIDEO -> {
                result.add(2004)
                result.add(2006)
                result.add(2019)
            }
            WorkMode.MOTION_LAPSE_VIDEO -> {
                result.add(2004)
                result.add(2006)
                result.add(2008)
            }
            WorkMode.HDR_VIDEO -> {
                result.add(2004)
                result.add(2006)
            }
            WorkMode.NORMAL_PHOTO -> {
                result.add(1002)
                result.add(1004)
            }
            WorkMode.BURST_PHOTO -> {
                result.add(1002)
                result.add(1003)
                result.add(1004)
            }
            WorkMode.DELAY_PHOTO -> {
                result.add(1002)
                result.add(1006)
                result.add(1004)
            }
            WorkMode.TIME_LAPSE_PHOTO -> {
                result.add(1002)
                result.add(1005)
                result.add(1004)
            }
            else -> {}
        }
        return result
    }

    /**
     * The custom group (302) is empty here; as an open function it can be overridden.
     */
    open fun getCustomSettingIds(workMode: WorkMode?): ArrayList<Int> {
        return ArrayList()
    }

    /**
     * NORMAL_VIDEO gives [2005, 3015, 3003, 4015]. SLOW_VIDEO and TIME_LAPSE_VIDEO drop 2005 and
     * give [3015, 3003, 4015]. Any photo mode gives only [3015].
     */
    open fun getCommonSettingIds(workMode: WorkMode): ArrayList<Int> {
        val result = ArrayList<Int>()
        if (workMode.isVideo && workMode != WorkMode.SLOW_VIDEO && workMode != WorkMode.TIME_LAPSE_VIDEO) {
            result.add(2005)
        }
        result.add(3015)
        if (workMode.isVideo) {
            result.add(3003)
            result.add(4015)
        }
        return result
    }

    /**
     * The same five ids in every mode; workMode is not read.
     */
    open fun getSystemSettingIds(workMode: WorkMode?): List<Int> {
        return listOf(3012, 3013, 3016, 3017, 4007)
    }

    /**
     * Picks the id list for groups 301 to 304 and queries the ids one after another, keeping list
     * order. Settings that getSettingObservable marks as disabled are dropped. An unknown group
     * throws at call time, before any Observable exists, and any failing query fails the whole
     * list.
     */
    override fun setWorkModeValue(workMode: WorkMode, groupId: Int): Observable<List<Setting>> {
        val ids: List<Int>
        when (groupId) {
            301 -> ids = getWorkModeValue(workMode)
            302 -> ids = getCustomSettingIds(workMode)
            303 -> ids = getCommonSettingIds(workMode)
            304 -> ids = getSystemSettingIds(workMode)
            else -> throw IllegalArgumentException("错误的参数 group  " + groupId + "  没有这个自定义组的设置")
        }
        return Observable.fromIterable(ids)
            .concatMap { id -> getSettingObservable(workMode, id.toString()) }
            .filter { setting -> setting.isEnabled }
            .toList().toObservable()
    }

    /**
     * Builds one Setting for an id. 2006 depends on other settings: it is disabled in
     * MOTION_LAPSE_VIDEO, disabled in SLOW_VIDEO when the 20191 reply contains "16X", and
     * otherwise disabled when the 20051 reply is exactly "1 STD". Ids 4007, 3016 and 3017 skip
     * getSettingValue; every other id goes through getSettingValue and paramTransformer.
     */
    open fun getSettingObservable(workMode: WorkMode, settingID: String): Observable<Setting> {
        when (settingID.toInt()) {
            2006 -> {
                if (workMode == WorkMode.MOTION_LAPSE_VIDEO) {
                    // This id-only Setting with isEnabled false is a placeholder, which
                    // setWorkModeValue filters out.
                    val setting = Setting(settingID)
                    setting.isEnabled = false
                    return Observable.just(setting)
                }
                if (workMode == WorkMode.SLOW_VIDEO) {
                    return cmdClient.sendCommand(20191)
                        .flatMap { json ->
                            val valid = JSONObject(json).optString("param")
                            if (valid.contains("16X")) {
                                val setting = Setting(settingID)
                                setting.isEnabled = false
                                Observable.just(setting)
                            } else {
                                cmdClient.getSettingValue(settingID, AmbaConstant.workModeToValue(workMode))
                                    .compose(paramTransformer(settingID))
                            }
                        }
                }
                return cmdClient.sendCommand(20051)
                    .flatMap { json ->
                        val valid = JSONObject(json).optString("param")
                        if (valid == "1 STD") {
                            val setting = Setting(settingID)
                            setting.isEnabled = false
                            Observable.just(setting)
                        } else {
                            cmdClient.getSettingValue(settingID, AmbaConstant.workModeToValue(workMode))
                                .compose(paramTransformer(settingID))
                        }
                    }
            }
            4007 -> return getSettings()
            // The reset entries carry only an action label as their parameter. The reset itself
            // runs when updateParam receives 3016 or 3017.
            3016 -> return Observable.just(
                Setting(
                    getSettingName(settingID),
                    settingID,
                    Params(context.getString(R.string.set_do_reset_sd)),
                    getSettingFlag(settingID)
                )
            )
            3017 -> return Observable.just(
                Setting(
                    getSettingName(settingID),
                    settingID,
                    Params(context.getString(R.string.set_do_reset_default)),
                    getSettingFlag(settingID)
                )
            )
            else -> return cmdClient.getSettingValue(settingID, AmbaConstant.workModeToValue(workMode))
                .compose(paramTransformer(settingID))
        }
    }

    /**
     * Turns the 4009 reply into remaining-capacity text. For video, video_remain is in seconds and
     * is formatted by TimeUtils.formatDurationHms; for photo, photo_remain is a count. Counts
     * above 999 show "999+", so 1500 gives "999+" and 42 gives "42". A negative value fails with
     * ApiException 2011, while a missing field reads as 0 and passes.
     */
    override fun startWorkMode(workMode: WorkMode): Observable<String> {
        return cmdClient.sendCommand(4009)
            .map { json ->
                if (workMode.isVideo) {//视频 单位： 秒
                    val infomation = JSONObject(json).optInt("video_remain")
                    if (infomation > -1) {
                        return@map TimeUtils.formatDurationHms(infomation)
                    } else {//sd 卡不存在
                        throw ApiException(2011, "sd 卡不存在")
                    }
                } else {//照片  单位： 张
                    val infomation = JSONObject(json).optInt("photo_remain")
                    if (infomation > 999) return@map "999+"
                    if (infomation > -1) {
                        return@map infomation.toString()
                    } else {//sd 卡不存在
                        throw ApiException(2011, "sd 卡不存在")
                    }
                }
            }
    }

    /**
     * Every path maps its reply to true, so the result does not say whether anything was stopped.
     * Video sends 2002 only while work_state is "record". Photo modes other than time lapse send
     * 10011.
     */
    override fun stopWorkMode(workMode: WorkMode): Observable<Boolean> {
        val observable: Observable<out Any>
        if (workMode.isVideo) {//如果是视频
            observable = cmdClient.sendCommand(4014)
                .flatMap<Any> { json ->
                    val workmodeStr = JSONObject(json).optString("work_state")
                    if ("record" == workmodeStr) {
                        AmbaCmdSocketClient.sendCommand(2002)
                    } else {
                        // When the device is not recording this emits false, which the final map
                        // still turns into true.
                        Observable.just(false)
                    }
                }
        } else if (workMode == WorkMode.TIME_LAPSE_PHOTO) {//如果是延时摄影
            // timerSign is false until the delayed shot posted by startTimeLapsePhoto has been
            // confirmed. Until then the pending runnable is removed so no shot fires, and 4010 is
            // sent instead of 10011. An interval reply that arrives after this posts no shot.
            if (timerSign) {
                observable = AmbaCmdSocketClient.sendCommand(10011)
            } else {
                timeLapseStopped = true
                if (::timerRunnable.isInitialized) mainHandler.removeCallbacks(timerRunnable)
                observable = AmbaCmdSocketClient.sendCommand(4010)
            }
        } else {//如果是照片
            observable = AmbaCmdSocketClient.sendCommand(10011)
        }
        return observable.map { true }
    }

    /**
     * Fails with ApiException 5000 while isH265HighResolution holds; this is checked
     * synchronously, before the SD card is queried, and switchToH264 clears the condition. After a
     * passing card check it sends 2001 for video or 1001 for photo. Time-lapse photo starts the
     * timer chain and sends 4010.
     */
    override fun switchWorkMode(workMode: WorkMode): Observable<Boolean> {
        if (isH265HighResolution) {
            return Observable.error(ApiException(5000, "需要切换到h264编码"))
        }
        return checkSdCard()
            .flatMap { json ->
                if (workMode.isVideo) {//去开启视频
                    AmbaCmdSocketClient.sendCommand(2001)
                } else if (workMode == WorkMode.TIME_LAPSE_PHOTO) {
                    // Called inside the chain, so it runs only after the card check passes. Its
                    // subscription is separate: its errors are only logged and never reach this
                    // Observable.
                    startTimeLapsePhoto()//开始延时摄影
                    AmbaCmdSocketClient.sendCommand(4010)
                } else {//去开启拍照
                    AmbaCmdSocketClient.sendCommand(1001)
                }
            }
            .map { true }
    }

    /**
     * Reads the interval from 10051 and posts one delayed 1001 shot on the main looper; nothing
     * here repeats it. Both flags are reset first, so an earlier stop or confirmed shot does not
     * carry into this run.
     */
    fun startTimeLapsePhoto() {
        timerSign = false
        timeLapseStopped = false
        AmbaCmdSocketClient.sendCommand(10051)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<String>() {
                override fun onNext(data: String) {
                    LogUtil.logVerbose(data)
                    if (timeLapseStopped) return

                    // The text after the first space is the interval with a unit letter: "5s"
                    // gives 5000 ms, "2m" gives 120000 ms and "1h" gives 3600000 ms. A value with
                    // a decimal point, or with none of s, m or h, keeps 0, so the shot is posted
                    // with no delay.
                    val intervalTime = JSONObject(data).optString("param").substringAfter(" ")
                    var intervalMs = 0L
                    if (!intervalTime.contains(".")) {
                        if (intervalTime.contains("s")) {
                            intervalMs = intervalTime.replace("s", "").toLong() * 1000
                        }
                        if (intervalTime.contains("m")) {
                            intervalMs = intervalTime.replace("m", "").toLong() * 1000 * 60
                        }
                        if (intervalTime.contains("h")) {
                            intervalMs = intervalTime.replace("h", "").toLong() * 1000 * 60 * 60
                        }
                    }
                    // 间隔时间到后触发拍照
                    timerRunnable = Runnable {
                        AmbaCmdSocketClient.sendCommand(1001)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : HttpObserver<String>() {
                                override fun onNext(data: String) {
                                    // Marks the shot as confirmed, so a later stopWorkMode sends
                                    // 10011 instead of cancelling.
                                    timerSign = true
                                }

                                override fun onErrorMsg(errorCode: Int, msg: String) {
                                    LogUtil.logVerbose(msg)
                                }
                            })
                    }
                    mainHandler.postDelayed(timerRunnable, intervalMs)
                }

                override fun onErrorMsg(errorCode: Int, msg: String) {
                    LogUtil.logVerbose(msg)
                }
            })
    }

    /**
     * Lists the selectable values of one setting from the 4008 reply's tab-separated "param",
     * where each option entry reads "key name". For 1006, entries containing "OFF" are removed
     * before indexing, and blank entries are ignored. Each option becomes Params with the value
     * from mapParamToValue and the text from getParamDisplayName.
     */
    override fun setParameter(workMode: WorkMode, settingID: String): Observable<*> {
        return cmdClient.sendCommand(4008, settingID)
            .map { json ->
                val params = mutableListOf<Params>()
                val paramList = JSONObject(json).optString("param")
                var list = paramList.split("\t").toList()
                if ("1006" == settingID) {
                    list = list.filter { value -> !value.contains("OFF") }//过滤掉 关闭选项
                }
                val size = list.size
                //索引从1 开始
                for (i in 1 until size) {
                    if (list[i].isBlank()) continue
                    val value = list[i].split(" ").toTypedArray()
                    val key = value[0]
                    val keyName: String
                    // Burst counts arrive as "NUM_n". The part after "NUM_" gets the localized
                    // unit appended, so "2 NUM_5" shows as 5 followed by that unit.
                    if ("1003" == settingID) {//key 对应的显示的名称
                        if (value[1].contains("NUM_")) {
                            val substring = value[1].split("NUM_")[1]
                            keyName =
                                substring + context.getString(R.string.device_continuous_shooting_unit)
                        } else {
                            keyName = value[1]
                        }
                    } else {
                        keyName = value[1]
                    }
                    params.add(Params(key, mapParamToValue(settingID, key), getParamDisplayName(settingID, keyName)))
                }
                params
            }
    }

    /**
     * Stores the context used by every label lookup and gives each WorkMode its localized label.
     * It sends nothing to the device and always returns true.
     */
    override fun isConnected(context: Context): Boolean {
        this.context = context
        // 视频
        WorkMode.NORMAL_VIDEO.init(context.getString(R.string.mode_video_normal))
        WorkMode.TIME_LAPSE_VIDEO.init(context.getString(R.string.video_timelapse))
        WorkMode.SLOW_VIDEO.init(context.getString(R.string.slow_video))
        WorkMode.MOTION_LAPSE_VIDEO.init(context.getString(R.string.mode_video_motion_lapse))
        WorkMode.HDR_VIDEO.init(context.getString(R.string.hdr))
        // 照片模式
        WorkMode.NORMAL_PHOTO.init(context.getString(R.string.photo))
        WorkMode.DELAY_PHOTO.init(context.getString(R.string.final_photo_timer))
        WorkMode.BURST_PHOTO.init(context.getString(R.string.burst))
        WorkMode.TIME_LAPSE_PHOTO.init(context.getString(R.string.final_time_lapse_photo))
        return true
    }

    /**
     * Emits nothing and completes at once.
     */
    override fun getDeviceStatus(): Observable<Any> {
        return Observable.empty()
    }

    /**
     * Sends 259 only when work_state is "idle", and discards the reply. After RxUtils retries, any
     * remaining error is replaced, so the stream always ends with the same live stream address
     * from DeviceHost.url.
     */
    override fun getFileList(): Observable<String> {
        return cmdClient.sendCommand(4014)
            .concatMap { json ->
                val workModeStr = JSONObject(json).optString("work_state")
                if (workModeStr == "idle") {
                    cmdClient.sendCommand(259)
                } else {
                    Observable.just("")
                }
            }
            .compose(RxUtils.composeRetryException<String>())
            .onErrorReturnItem(DeviceHost.url("rtsp://192.168.42.1/live"))
            .map { DeviceHost.url("rtsp://192.168.42.1/live") }
    }

    /**
     * Hands souce and saveFile to RxUtils.downLoadFileProgree and passes its progress values
     * through.
     */
    override fun uploadFileToDevice(souce: String, saveFile: File): Observable<Float> {
        return RxUtils.downLoadFileProgree(souce, saveFile)
    }

    /**
     * Emits a fixed list of eight modes. HDR_VIDEO is labelled in isConnected but is not in this
     * list.
     */
    override fun startRecording(): Observable<ArrayList<WorkMode>> {
        return Observable.just(
            arrayListOf(
                WorkMode.NORMAL_VIDEO,
                WorkMode.SLOW_VIDEO,
                WorkMode.TIME_LAPSE_VIDEO,
                WorkMode.MOTION_LAPSE_VIDEO,
                WorkMode.NORMAL_PHOTO,
                WorkMode.BURST_PHOTO,
                WorkMode.DELAY_PHOTO,
                WorkMode.TIME_LAPSE_PHOTO
            )
        )
    }

    /**
     * Maps device notifications to DeviceEvent codes: 7, 769 and 10011 all give 2004, and 4016 is
     * mapped by its param text. Each inner Observable emits at most one event and never completes;
     * a 4016 param not listed emits nothing.
     */
    override fun stopRecording(): Observable<DeviceEvent> {
        return cmdClient.observeEvents(769, 7, 4016, 10011)
            .flatMap { json ->
                val event = JSONObject(json)
                Observable.create<DeviceEvent> { emitter ->
                    val what = event.optInt("msg_id")
                    if (what == 7 || what == 769 || what == 10011) {
                        emitter.onNext(DeviceEvent(2004))
                    } else if (what == 4016) {
                        // sd卡及电源状态
                        when (event.optString("param")) {
                            "card_low_speed" -> emitter.onNext(DeviceEvent(2014))
                            "card_pass" -> emitter.onNext(DeviceEvent(2015))
                            "card_no_space", "record_stop" -> emitter.onNext(DeviceEvent(2002))
                            "card_exception" -> emitter.onNext(DeviceEvent(2017))
                            "no_card" -> emitter.onNext(DeviceEvent(2011))
                            "power_charging", "power_not_charged" -> emitter.onNext(DeviceEvent(3001))
                        }
                    }
                }
            }
    }

    /**
     * Sends the current local date and time as separate fields with 3014, then sends 30141 and
     * emits true. The +1 is needed because Calendar.MONTH counts from 0.
     */
    override fun getThumbnail(): Observable<Boolean> {
        val json = JSONObject()
        val calendar = Calendar.getInstance()
        json.put("year", calendar.get(Calendar.YEAR))
        json.put("mon", calendar.get(Calendar.MONTH) + 1)
        json.put("day", calendar.get(Calendar.DAY_OF_MONTH))
        json.put("hour", calendar.get(Calendar.HOUR_OF_DAY))
        json.put("min", calendar.get(Calendar.MINUTE))
        json.put("sec", calendar.get(Calendar.SECOND))
        return cmdClient.sendRequestWithData(3014, json)
            .concatMap { json ->
                cmdClient.sendCommand(30141)
                    .map { true }
            }
    }

    /**
     * Lists the card directory: 1283 selects the directory, and 1282 returns "listing", an array
     * of one-key objects that map a file name to its time text. Names ending in AB.MP4 (any case)
     * or starting with a dot are skipped. Size, and for videos duration, come from the local media
     * cache keyed by name and date, and are 0 when absent. The result is sorted with
     * MediaBeanDateComparator.
     */
    override fun syncTime(): Observable<*> {
        return cmdClient.sendCommand(1283, "/tmp/SD0/AMBA/AKASO/")
            .concatMap { json ->
                cmdClient.sendCommand(1282)
            }.map { json ->
                // 解析文件列表
                val listing = JSONObject(json).optJSONArray("listing")
                val arrayList = ArrayList<MediaBean>()
                val length = listing.length()
                var i = 0
                while (i < length) {
                    val `object` = listing.getJSONObject(i)
                    val name = `object`.names()[0].toString() //文件名
                    if (name.endsWith("AB.MP4", true) || name.startsWith(".", true)) {
                        i++
                        continue
                    }
                    val oldFilePath = "/tmp/SD0/AMBA/AKASO/" + name //文件路径
                    val newFilePath = oldFilePath + ".hyt_amba_thumb"//缩略图路径
                    val time = `object`.getString(name)
                    var longDate = 0L
                    try {
                        longDate = dateFormat.parse(time).time //文件时间
                    } catch (e: Exception) {
                    }
                    val type = name.substring(name.lastIndexOf(".") + 1) //文件类型
                    // Only an upper-case "MP4" extension counts as video. The type is the text
                    // after the last dot, or the whole name when it has no dot.
                    val isVideoType = type == "MP4"
                    val netFilePath = DeviceHost.url("http://192.168.42.1/AMBA/AKASO/" + name)
                    val mediaBean = LocalDataBase.getInstance().mediaInfoDAO.queryMediaByKey(name, longDate)
                    val media = MediaBean(
                        name, oldFilePath, 0, newFilePath,
                        netFilePath, type, isVideoType
                    )
                    if (isVideoType) {
                        // 是否是超级防抖视频
                        media.setSuperSteady(name.startsWith("SUPE", true))
                        media.playbackUrl = DeviceHost.url("http://192.168.42.1/AMBA/AKASO/" + name)
                        media.duration = mediaBean?.duration ?: 0
                    }
                    media.size = mediaBean?.size ?: 0L
                    media.date = longDate
                    arrayList.add(media)
                    i++
                }
                arrayList.sortWith(MediaBeanDateComparator())
                arrayList
            }
    }

    /**
     * Only videos with duration 0 are processed, one at a time. For each, 1026 with its path
     * returns size and duration, which are written into the bean and saved to the local media
     * cache before the bean is emitted. All other beans are dropped and never emitted.
     */
    override fun deleteFiles(mediaBeans: List<MediaBean>): Observable<MediaBean> {
        return Observable.fromIterable(mediaBeans)
            .filter { m -> m.isVideo && m.duration == 0 }
            .concatMap { mediaBean ->
                Thread.sleep(100)
                // The request goes out after a 100 ms pause on the thread running concatMap.
                cmdClient.sendCommand(1026, mediaBean.filePath)
                    .map { json ->
                        val jsonObject = JSONObject(json)
                        val size = jsonObject.optLong("size")
                        val duration = jsonObject.optInt("duration")
                        mediaBean.size = size
                        if (mediaBean.isVideo) {
                            mediaBean.duration = duration
                        }
                        LocalDataBase.getInstance().mediaInfoDAO.saveMedia(mediaBean)
                        mediaBean
                    }
            }
    }

    /**
     * Sends 1281 with each file path in list order and emits the bean once its reply arrives; the
     * reply content is not checked.
     */
    override fun downloadFiles(mediaBeans: List<MediaBean>): Observable<MediaBean> {
        return Observable.fromIterable(mediaBeans)
            .concatMap { mediaBean ->
                cmdClient.sendCommand(1281, mediaBean.filePath)
                    .map { json -> mediaBean }
            }
    }

    /**
     * Checks the card, extracts the zip into a "firmware" folder next to it, and uploads the
     * extracted file to a fixed card path over the data socket. It then sends 8 with that path.
     * true is emitted 20 seconds after the 8 reply; upload progress is ignored.
     */
    override fun uploadFirmware(
        zipFile: File,
        versionName: String
    ): Observable<Boolean> {
        return checkSdCard()
            .flatMap { json ->
                Observable.create<File> { subscriber ->
                    subscriber.onNext(
                        ZipUtils.extractAllEntries(
                            zipFile.absolutePath,
                            File(zipFile.parent, "firmware").absolutePath
                        )
                    )
                    subscriber.onComplete()
                }
            }
            .flatMap { file ->
                AmbaDataSocketClient.uploadFile(file, "/tmp/SD0/AmbaSysFW.bin") { updateProgress ->

                }
            }
            .concatMap { result ->
                AmbaCmdSocketClient.sendCommand(8, "/tmp/SD0/AmbaSysFW.bin").map { true }
            }
            .delay(20, TimeUnit.SECONDS)
    }

    /**
     * Compares yyyyMMdd dates, each taken from between the first and last underscore: one from the
     * device's SoftVersion and one from the stored firmware record for deviceModel. Emits false
     * when no record exists, and throws LowerMinimumVersionException when the device date is
     * before the minimum. Otherwise it emits true only if the stored version date is later.
     */
    override fun getBatteryLevel(): Observable<Boolean> {
        return cmdClient.sendCommand(4007)
            .map { result ->
                val softVersion = JSONObject(result).optString("SoftVersion")
                val startIndex = softVersion.indexOf("_")
                val endIndex = softVersion.lastIndexOf("_")
                val deviceVersion = softVersion.substring(startIndex + 1, endIndex)
                val format = SimpleDateFormat("yyyyMMdd")
                val deviceDate = format.parse(deviceVersion)
                val firmware = LocalDataBase.getInstance().firmwareDAO.get(deviceModel)
                    ?: return@map false
                val regVersion = firmware.version_name!!
                val startRegIndex = regVersion.indexOf("_")
                val endRegIndex = regVersion.lastIndexOf("_")
                val regDateText = regVersion.substring(startRegIndex + 1, endRegIndex)
                val regDate = format.parse(regDateText)

                val minRegVersion = firmware.min_version_name

                // A missing or unparsable minimum version becomes the epoch, so in that case the
                // minimum check cannot fail.
                val minRegDate: Date = try {
                    val startMinIndex = minRegVersion!!.indexOf("_")
                    val endMinIndex = minRegVersion.lastIndexOf("_")
                    val minDateText = minRegVersion.substring(startMinIndex + 1, endMinIndex)
                    format.parse(minDateText)
                } catch (e: Exception) {
                    Date(0)
                }

                // A device date equal to the minimum passes, and one equal to the stored version
                // gives false.
                if (minRegDate.time > deviceDate.time) {
                    throw LowerMinimumVersionException()
                }
                regDate.time > deviceDate.time
            }
    }

    /**
     * The reset ids 3016 and 3017 skip the normal path. Otherwise 260 is sent, then the setting's
     * own command with the new key, and the result is true. After 2004 or 4015 the video info is
     * reloaded, so isH265HighResolution follows the change.
     */
    override fun updateParam(
        workMode: WorkMode,
        settingID: String,
        paramsKey: String
    ): Observable<*> {
        val settingId = settingID.toInt()
        when (settingID.toInt()) {
            3016 -> return resetSdCard()
            3017 -> return resetDefault()
        }
        return cmdClient.sendCommand(260)//首先获得状态
            .flatMap {
                val observable = cmdClient.sendCommand(settingId, paramsKey)
                if (settingId != 2004 && settingId != 4015) {
                    observable
                } else {
                    //发送完指令后重新读取视频信息
                    observable.flatMap { loadVideoInfo(workMode) }
                }
            }
            .map { true }
    }

    /**
     * Caches the param of 20041 as resolutionParam and the param of 40151 as codecParam, sending
     * them one after the other. Only the 40151 reply is emitted, and isH265HighResolution reads
     * both values.
     */
    open fun loadVideoInfo(workMode: WorkMode): Observable<String> {
        return cmdClient.sendCommand(20041)
            .doOnNext { json ->
                resolutionParam = JSONObject(json).optString("param")
            }
            .flatMap {
                cmdClient.sendCommand(40151)
            }
            .doOnNext { json ->
                codecParam = JSONObject(json).optString("param")
            }
    }

    /**
     * connect runs on the thread that subscribes, and a thrown exception becomes onError. Then, in
     * order, the session starts, ensureSwitchOn runs, and 261 is sent with the WifiUtils address
     * and "TCP".
     */
    override fun connectDevice(): Observable<Boolean> {
        return Observable.create<Boolean> { emitter ->
            try {
                cmdClient.connect()
                emitter.onNext(true)
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }.flatMap {
            cmdClient.startSession()
                .concatMap { ensureSwitchOn() }
                .concatMap { cmdClient.sendCommand(261, WifiUtils.getIpAddress2(appContext), "TCP") }
                .map { true }
        }
    }

    /**
     * Queries 40121 and sends 4012 only when the param is exactly "OFF"; any other reply counts as
     * already on.
     */
    fun ensureSwitchOn(): Observable<Boolean> {
        return cmdClient.sendCommand(40121)
            .flatMap { json ->
                if ("OFF" == JSONObject(json).optString("param")) {
                    cmdClient.sendCommand(4012).map { true }
                } else {
                    Observable.just(true)
                }
            }
    }

    /**
     * Most modes get a fixed config. SLOW_VIDEO hides the preview when the display text of setting
     * 2019 is "16X". DELAY_PHOTO and TIME_LAPSE_PHOTO read settings 1006 and 1005, and both casts
     * need that setting's validValue to be an Int.
     */
    override fun getWorkModeConfig(workMode: WorkMode): Observable<WorkModeConfig> {
        return when (workMode) {
            WorkMode.TIME_LAPSE_VIDEO, WorkMode.MOTION_LAPSE_VIDEO, WorkMode.FAST_VIDEO ->
                Observable.just(WorkModeConfig(showPreview = false))
            WorkMode.SLOW_VIDEO -> getSettingObservable(workMode, "2019")
                .map { setting -> WorkModeConfig(showPreview = setting.params.displayName != "16X") }
            WorkMode.NORMAL_PHOTO -> Observable.just<WorkModeConfig>(CountDownConfig(false, 5))
            WorkMode.BURST_PHOTO -> Observable.just<WorkModeConfig>(CountDownConfig(false, 10))
            WorkMode.DELAY_PHOTO -> getSettingObservable(workMode, "1006")
                .map<WorkModeConfig> { setting -> CountDownConfig(true, setting.params.validValue as Int) }
            WorkMode.TIME_LAPSE_PHOTO -> getSettingObservable(workMode, "1005")
                .map<WorkModeConfig> { setting ->
                    IntervalConfig(true, 1073741823, setting.params.validValue as Int)
                }
            else -> Observable.just(WorkModeConfig())
        }
    }

    // 检查sd卡状态
    fun checkSdCard(): Observable<String> {
        // Passes the 4011 reply on only for CARD_STATUS_CHECK_PASS. Throwing inside doOnNext turns
        // every other status into onError: 2012 for too little space, 2011 for no card, and 2010
        // for anything else, including a missing param.
        return cmdClient.sendCommand(4011)
            .doOnNext { json ->
                when (val status = JSONObject(json).optString("param")) {
                    "CARD_STATUS_CHECK_PASS" -> {}
                    "CARD_STATUS_NOT_ENOUGH_SPACE" -> throw ApiException(2012, status)
                    "CARD_STATUS_NO_CARD" -> throw ApiException(2011, status)
                    else -> throw ApiException(2010, status)
                }
            }
    }

    /**
     * Checks the card first, sends 3016 "1", then waits for the first device event 4 before
     * emitting true.
     */
    open fun resetSdCard(): Observable<Boolean> {
        return checkSdCard()
            .flatMap {
                cmdClient.sendCommand(3016, "1")
                    .flatMap {
                        AmbaCmdSocketClient.observeEvents(4).take(1).map { true }
                    }
            }
    }

    /**
     * After 3017 and 4013 both answer, the map always throws ApiException 2013, whose message
     * reports the reset as done. It never emits true.
     */
    open fun resetDefault(): Observable<Boolean> {
        return cmdClient.sendCommand(3017, "1")
            .flatMap { cmdClient.sendCommand(4013) }
            .map<Boolean> { throw ApiException(2013, "重置成功断开设备连接") }
    }

    /**
     * Sends 260, then 4015 "0", and sets codecParam locally without re-reading it. That alone
     * makes isH265HighResolution false.
     */
    fun switchToH264(): Observable<Boolean> {
        return cmdClient.sendCommand(260)
            .flatMap { cmdClient.sendCommand(4015, "0") }
            .map {
                codecParam = "0 H.264"
                true
            }
    }

    /**
     * Whether the camera's super-steady mode is on: the 20211 reply is anything but "0 OFF" (the
     * same reply the stabilisation setting is built from).
     */
    fun checkSuperSteady(): Observable<Boolean> {
        return cmdClient.sendCommand(20211)
            .map { json -> JSONObject(json).optString("param") != "0 OFF" }
    }

    /**
     * Sends 4017 and emits true for its reply.
     */
    fun sendStatusRequest(): Observable<Boolean> {
        return cmdClient.sendCommand(4017)
            .map { true }
    }

    /**
     * Sends 260 first, then the display command for the mode's group, 2020 for video or 1018 for
     * photo, tagged with getWorkModeName.
     */
    fun setLcd(workMode: WorkMode, paramsKey: String): Observable<Boolean> {
        return cmdClient.sendCommand(260)
            .flatMap {
                if (workMode.isVideo) {
                    cmdClient.sendCommand(2020, paramsKey, workModeName = getWorkModeName(workMode))
                } else {
                    cmdClient.sendCommand(1018, paramsKey, workModeName = getWorkModeName(workMode))
                }
            }
            .map { true }
    }

    fun getWorkModeName(workMode: WorkMode): String {
        return when (workMode) {
            // Every mode not listed here, including the photo modes other than time lapse, maps
            // to "photo".
            WorkMode.NORMAL_VIDEO -> "video"
            WorkMode.TIME_LAPSE_VIDEO -> "TimeLapseVideo"
            WorkMode.SLOW_VIDEO -> "SlowMotionVideo"
            WorkMode.HDR_VIDEO -> "HdrVideo"
            WorkMode.TIME_LAPSE_PHOTO -> "TimeLapsePhoto"
            WorkMode.FAST_VIDEO, WorkMode.MOTION_LAPSE_VIDEO -> "MotionLapseVideo"
            else -> "photo"
        }
    }

    // H.265 编码下的高分辨率
    val isH265HighResolution: Boolean
        get() {
            // True only when codecParam is exactly "1 H.265" and resolutionParam is one of the
            // listed strings. Both values are null until loadVideoInfo has run, and null gives
            // false.
            if ("1 H.265" == codecParam) {
                when (resolutionParam) {
                    "7 2.7K90_16:9",
                    "1 4K_16x9",
                    "3 2.7K90_4:3",
                    "3 2.7K_16x9",
                    "10 1440P180",
                    "1 4K60_16:9",
                    "6 2.7K120_16:9",
                    "2 2.7K_4x3",
                    "0 4K_4x3" -> return true
                }
            }
            return false
        }

}
