/*
 * Adapts the app's XDV protocol layer to one camera model. It maps setting ids to icons, titles
 * and parameter codes, turns option text into typed values, switches work modes and writes
 * parameters through paired IOCtrl request and reply commands, groups settings for display, and
 * checks and uploads firmware. A mode switch first pushes mode-specific parameters, then sends the
 * mode command, and records currentModeId and currentMode only when the reply arrives;
 * getDisplayTitle reads currentMode. Setting lists are built from one config array fetched with
 * getModeConfig(8), which buildSetting uses for each key. A firmware upload chains extraction, an
 * SD space check, the file upload and a confirm command, then waits ten seconds.
 */
package com.altavan.sportdv.net.protocol.xdv

import com.rp.api.RPIOCtrlDefs
import com.rp.api.RPToolUtil
import com.rp.rptool.model.IOCtrlMessage
import com.altavan.commlib.LogUtil
import com.altavan.commlib.exception.ApiException
import com.altavan.sportdv.R
import com.altavan.sportdv.bean.device.DeviceFeature
import com.altavan.sportdv.bean.device.Params
import com.altavan.sportdv.bean.device.Setting
import com.altavan.sportdv.bean.device.WorkMode
import com.altavan.sportdv.bean.device.workmode.CountDownConfig
import com.altavan.sportdv.bean.device.workmode.IntervalConfig
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig
import com.altavan.sportdv.db.LocalDataBase
import com.altavan.sportdv.net.HttpMethods
import com.altavan.sportdv.utils.RegularUtils
import com.altavan.sportdv.utils.ZipUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.io.File
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * deviceModel is also the key for the stored firmware record that getBatteryLevel compares
 * against.
 */
class Ek7000V316Protocol(val deviceModel: String) : XdvProtocol(deviceModel) {

    /**
     *   分辨率设置
     **/
    val systemSettingKeys: String = "system_setting_keys"
    /**
     * Each of these strings is a setting id: the when tables below match on it, and updateParam
     * sends it to the device as UTF-8 bytes.
     */
    val recordResolution: String = "ml_record_resolution"
    val photoResolution: String = "ml_photo_resolution"
    val recordInterval: String = "ml_record_interval"
    val modeTimingPic: String = "mode_timing_pic"
    val captureLength: String = "ml_capture_length"
    val threeContinueMode: String = "three_continue_mode"
    val loopRecord: String = "mode_loop_rec"
    val cameraTimeWatermark: String = "ml_camera_timewatermark"
    val timeOsdMode: String = "time_osd_mode"
    val shutter: String = "ml_shutter"
    val ml_record_slowmotion: String = "ml_record_slowmotion"
    val continueTimingMode: String = "ml_continue_timing_mode"
    val cameraTimedShutdown: String = "ml_camera_timedshutdown"
    val cameraAutoScreensaver: String = "ml_camera_autoscreensaver"

    val tag = "Ek7000V316Protocol"


    /**
     * Ids with no icon, including the reset, format and device-info entries, get 0; slow motion
     * reuses the video-size selector.
     */
    override fun getIconRes(settingId: String): Int {
        val iconRes = when (settingId) {
            recordResolution -> R.drawable.selector_device_setting_video_size
            photoResolution -> R.drawable.selector_device_setting_photo_size
            shutter -> R.drawable.selector_device_setting_exposure_compensation
            cameraTimeWatermark, timeOsdMode -> R.drawable.selector_device_setting_date_stamp
            loopRecord -> R.drawable.selector_device_setting_loop_record_time
            modeTimingPic, recordInterval -> R.drawable.selector_device_setting_timelapse_interval
            captureLength -> R.drawable.selector_device_setting_timelapse_duration
            threeContinueMode -> R.drawable.selector_device_setting_burst_number
            ml_record_slowmotion -> R.drawable.selector_device_setting_video_size
            else -> 0
        }
        return iconRes
    }

    /**
     * The interval ids get a title that depends on currentMode, so the result can change after
     * getParamList switches mode; unknown ids, and null, are returned unchanged.
     */
    override fun getDisplayTitle(id_name: String?): String? {
        val name = when (id_name) {
            threeContinueMode -> getString(R.string.preview_burst_num)
            recordInterval, modeTimingPic -> if (currentMode == WorkMode.DELAY_PHOTO) {
                context.getString(R.string.preview_delay_time)
            } else {
                context.getString(R.string.device_attr_time_lapse_interval)
            }
            captureLength -> context.getString(R.string.device_attr_time_lapse_duration)
            loopRecord -> context.getString(R.string.set_loop_rec_time)
            ml_record_slowmotion -> context.getString(R.string.mode_video_slow)
            cameraTimeWatermark, timeOsdMode -> context.getString(R.string.set_time_stamp)
            cameraAutoScreensaver -> context.getString(R.string.set_auto_screen)
            cameraTimedShutdown -> context.getString(R.string.set_auto_off)
            recordResolution -> context.getString(R.string.set_resolution)
            photoResolution -> context.getString(R.string.set_photo_pixel)
            shutter -> context.getString(R.string.device_attr_exposure_compensation)
            else -> id_name
        }
        return name
    }

    /**
     * Watermark text becomes a Boolean that is true unless it contains "Off". Timing text drops
     * every "s" and is parsed, so "5s" gives 5. Loop text with "min" in any case gives seconds, so
     * "3 Min" gives 180. Any other text is returned as is; leftover non-digits throw
     * NumberFormatException.
     */
    override fun resolveParamValue(settingId: String?, paramsKey: String): Any {
        if (settingId == cameraTimeWatermark) {
            return !paramsKey.contains("Off")
        }
        if (settingId == modeTimingPic) {
            return paramsKey.replace(Regex("s"), "").trim { it <= ' ' }.toInt()
        }
        if (settingId == loopRecord) {
            // "x min" 转换为 x * 60
            if (paramsKey.lowercase().contains("min")) {
                return paramsKey.lowercase().replace(Regex("min"), "").trim { it <= ' ' }.toInt() * 60
            }
        }
        return paramsKey
    }

    override fun storeParams(settingId: String?, paramsList: MutableList<Params>) {
        // For slow motion the first option is removed from the list; an empty list throws
        // IndexOutOfBoundsException.
        if (settingId == ml_record_slowmotion) {
            paramsList.removeAt(0)
        }
    }

    /**
     * Every id not listed, including all mode settings and shutter, falls to 204; the 203 here
     * matches the code that buildSettingObservable gives the reset and format entries.
     */
    override fun getParamCode(settingId: String): Int {
        val paramCode = when (settingId) {
            cameraTimedShutdown, cameraAutoScreensaver -> 201
            timeOsdMode -> 201
            "ATTR_FORMAT_SDCARD", "ATTR_RESET_DEVICE" -> 203
            cameraTimeWatermark -> 202
            else -> 204
        }
        return paramCode
    }

    override fun getDeviceFeature(): DeviceFeature {
        return DeviceFeature(false, false, false, true)
    }

    /**
     * No status stream: the Observable completes without emitting.
     */
    override fun getDeviceStatus(): Observable<Any> {
        return Observable.empty()
    }

    /**
     *  切换模式
     * */
    override fun getParamList(workMode: WorkMode): Observable<Boolean> {
        val modeKey = getModeKey(workMode)
        // Mode parameters are sent before the mode command; their results are not chained into the
        // returned Observable.
        applyModeParams(workMode)
        LogUtil.logVerboseWithTag(tag, "切换模式 目标" + modeKey)
        // Sends command 1613 carrying the mode key and waits for reply 1614; if this errors,
        // currentModeId and currentMode keep their old values.
        return xdvMsg.sendIOCtrlMsgToDevs(
            IOCtrlMessage(
                RPToolUtil.getInstance().deviceSid,
                1613,
                RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(modeKey),
                RPIOCtrlDefs.AW_cdr_set_cmd.getTotalSize()
            ),
            1614
        ).map {
            LogUtil.logDebug("切换模式返回  value :${RPIOCtrlDefs.AW_cdr_cmd_resp(it.data).value}")
            currentModeId = getModeKey(workMode)
            currentMode = workMode
            true
        }
    }

    override fun startRecording(): Observable<List<WorkMode>> {
        // Returns a fixed list of five work modes without contacting the device; SLOW_VIDEO,
        // TIME_LAPSE_VIDEO and LOOP_VIDEO are not in it.
        return Observable.just(
            arrayListOf(
                WorkMode.NORMAL_VIDEO,
                WorkMode.NORMAL_PHOTO,
                WorkMode.BURST_PHOTO,
                WorkMode.DELAY_PHOTO,
                WorkMode.TIME_LAPSE_PHOTO
            )
        )
    }

    override fun updateParam(
        workMode: WorkMode,
        settingId: String,
        paramsKey: String
    ): Observable<Boolean> {
        // Reset and format go to their own commands before paramsKey is parsed, so their text need
        // not be numeric.
        if ("ATTR_RESET_DEVICE" == settingId) {
            return factoryReset() as Observable<Boolean>
        }
        if ("ATTR_FORMAT_SDCARD" == settingId) {
            return sendCdrSetCommand() as Observable<Boolean>
        }
        // Any other paramsKey must be decimal integer text, or NumberFormatException is thrown
        // before an Observable exists.
        val mIntegerPrpKey: Int = paramsKey.toInt()
        var idKeys: ByteArray = byteArrayOf()
        try {
            // If encoding fails, idKeys stays empty and the command is still sent.
            idKeys = settingId.toByteArray(charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // Command 1615 with reply 1616; the 8 is the same first argument used with getModeConfig
        // and sendSetModeParam.
        return xdvMsg.sendIOCtrlMsgToDevs(
            IOCtrlMessage(
                RPToolUtil.getInstance().deviceSid,
                1615,
                RPIOCtrlDefs.AW_V5TP_SetModeParam_cmd.combindContent(8, mIntegerPrpKey, idKeys),
                RPIOCtrlDefs.AW_V5TP_SetModeParam_cmd.getTotalSize()
            ),
            1616
        )
            .map {
                // Any non-zero reply value reaches the subscriber as an error ("设置失败", setting
                // failed).
                if (RPIOCtrlDefs.AW_V5TP_SetModeParamResp_cmd(it.data).value != 0) {
                    throw IllegalArgumentException("设置失败")
                }
                true
            }
    }


    /**
     * DELAY_PHOTO and TIME_LAPSE_PHOTO share continueTimingMode and differ only by 0 or 1;
     * NORMAL_VIDEO clears both the interval and slow-motion flags. Modes not listed, and null,
     * send nothing.
     */
    fun applyModeParams(workMode: WorkMode?) {
        when (workMode) {
            WorkMode.DELAY_PHOTO -> {
                xdvMsg.sendSetModeParam(8, continueTimingMode, 0)
            }
            WorkMode.TIME_LAPSE_PHOTO -> {
                xdvMsg.sendSetModeParam(8, continueTimingMode, 1)
            }
            WorkMode.NORMAL_VIDEO -> {
                xdvMsg.sendSetModeParam(8, recordInterval, 0)
                xdvMsg.sendSetModeParam(8, ml_record_slowmotion, 0)
            }
            WorkMode.SLOW_VIDEO -> {
                xdvMsg.sendSetModeParam(8, ml_record_slowmotion, 1)
            }
            WorkMode.TIME_LAPSE_VIDEO -> {
                xdvMsg.sendSetModeParam(8, recordInterval, 1)
            }
            WorkMode.LOOP_VIDEO -> {
                xdvMsg.sendSetModeParam(8, loopRecord, 1)
            }

            else -> {}
        }
    }

    /**
     * workMode is ignored; "ATTR_DEVICE_INFO" has no setting of its own and is turned into
     * getSettings() by buildSettingObservable.
     */
    fun getSystemSettingKeys(workMode: WorkMode?): List<String> {
        val list = ArrayList<String>()
        list.add(cameraTimedShutdown)
        list.add(cameraAutoScreensaver)
        list.add("ATTR_FORMAT_SDCARD")
        list.add("ATTR_RESET_DEVICE")
        list.add("ATTR_DEVICE_INFO")
        return list
    }

    fun getWatermarkSettingKeys(workMode: WorkMode?): List<String> {
        val list = ArrayList<String>()
        list.add(cameraTimeWatermark)
        list.add(timeOsdMode)
        return list
    }

    /**
     * Video modes add only their own keys, and a video mode not listed yields an empty list. Every
     * photo mode starts with photoResolution, so BURST_PHOTO gives [photoResolution,
     * threeContinueMode].
     */
    fun getModeSettingKeys(workMode: WorkMode): List<String> {
        val list = ArrayList<String>()
        if (workMode.isVideo()) {
            when (workMode) {
                WorkMode.NORMAL_VIDEO -> {
                    list.add(recordResolution)
                    list.add(loopRecord)
                }
                WorkMode.SLOW_VIDEO -> {
                    list.add(ml_record_slowmotion)
                }
                WorkMode.TIME_LAPSE_VIDEO -> {
                    list.add(recordInterval)
                }
                WorkMode.LOOP_VIDEO -> {
                    list.add(recordResolution)
                    list.add(loopRecord)
                }
                else -> {}
            }
        } else {
            list.add(photoResolution)
            when (workMode) {
                WorkMode.TIME_LAPSE_PHOTO -> {
                    list.add(modeTimingPic)
                    list.add(captureLength)
                }
                WorkMode.DELAY_PHOTO -> {
                    list.add(modeTimingPic)
                }
                WorkMode.BURST_PHOTO -> {
                    list.add(threeContinueMode)
                }
                else -> {}
            }
        }
        return list
    }

    /**
     * workMode is ignored; the exposure group always holds only shutter.
     */
    fun getExposureSettingKeys(workMode: WorkMode?): List<String> {
        val list = ArrayList<String>()
        list.add(shutter)
        return list
    }

    // 按分组返回设置项
    override fun setWorkModeValue(workMode: WorkMode, group: Int): Observable<List<Setting>> {
        // Group ids 301 to 304 pick the key list; any other id throws at once instead of giving an
        // error Observable.
        val list = when (group) {
            301 -> getModeSettingKeys(workMode)
            302 -> getExposureSettingKeys(workMode)
            303 -> getWatermarkSettingKeys(workMode)
            304 -> getSystemSettingKeys(workMode)
            else -> throw IllegalArgumentException("错误的参数 group  $group  没有这个自定义组的设置")
        }
        // The mode config is fetched once per call and shared by every key; flatMap may merge
        // inner results out of key order.
        return (getModeConfig(8) as Observable<IntArray>).flatMap { dvModeConfig ->
            Observable.fromIterable(list).flatMap { settingId ->
                buildSettingObservable(settingId, dvModeConfig)
            }
        }.filter {
            // Settings with a null or empty displayName are dropped before the list is collected.
            !it.displayName.isNullOrEmpty()
        }.toList().toObservable()
    }

    /**
     * Device info returns the Observable from getSettings directly. Reset and format are built
     * locally with codes 103 and 203. Every other key comes from buildSetting using the fetched
     * config.
     */
    private fun buildSettingObservable(settingID: String, dvModeConfig: IntArray): Observable<Setting> {
        val setting = when (settingID) {
            "ATTR_DEVICE_INFO" -> return getSettings() as Observable<Setting>
            "ATTR_RESET_DEVICE" -> Setting(
                getString(R.string.set_reset_default),
                "ATTR_RESET_DEVICE",
                Params(getString(R.string.set_do_reset_default)),
                103,
                203
            )
            "ATTR_FORMAT_SDCARD" -> Setting(
                getString(R.string.set_reset_sd),
                "ATTR_FORMAT_SDCARD",
                Params(getString(R.string.set_do_reset_sd)),
                103,
                203
            )
            else -> buildSetting(systemSettingKeys, settingID, dvModeConfig)
        }
        return Observable.just(setting)
    }

    override fun uploadFirmware(zipFile: File, versionName: String): Observable<Boolean> {

        // Extraction runs only when the chain is subscribed.
        return Observable.create<File> {
            extractFirmware(zipFile, it)
        }.flatMap { file ->
            //检测 相机可用空间是否能够容纳该固件
            checkSdCardSpace(this, file)
        }.flatMap { localFile ->
            //往相机发送固件
            RPToolUtil.getInstance().upLoadFile(localFile.absolutePath)
        }.flatMap {
            // The upload result Boolean decides whether the confirm command is sent.
            confirmUpgrade(this, it)
        }.map {
            // delay shifts only the emitted true by ten seconds; errors are not delayed by default
            // in RxJava.
            true
        }.delay(10, TimeUnit.SECONDS)
    }

    /**
     * Versions are read as "SN_16_<yyMMdd>V<number>". An old version without that prefix, or dated
     * on or before the fixed cutoff, gives false. Otherwise a later new date wins, and on the same
     * date a higher number wins, so V1.5 beats V1.2. If the new text does not match, its date
     * stays 0 and the result is false. Any parse error is caught and gives false.
     */
    fun isNewerVersion(oldVersion: String, newVersion: String): Boolean {
        val sdf = SimpleDateFormat("yyMMdd")
        val verP = Pattern.compile("SN_16_(.*?)V(.*?)$")
        var oldDateStamp = 0L
        var oldSubVersionD = 0f
        if (!oldVersion.contains("SN_16_")) {
            return false
        }
        try {
            val newCD = sdf.parse("241127")
            var newVerMatcher = verP.matcher(oldVersion)
            // When there are several matches, the last one decides.
            while (newVerMatcher.find()) {
                oldDateStamp = sdf.parse(newVerMatcher.group(1)).time
                oldSubVersionD = newVerMatcher.group(2).toFloat()
            }
            if (oldDateStamp <= newCD.time) {
                return false
            }
            LogUtil.logVerbose("oldDateStamp " + oldDateStamp + "   oldSubVersion " + oldSubVersionD)

            var newDateStamp = 0L
            var newSubVersion = 0f
            newVerMatcher = verP.matcher(newVersion)
            while (newVerMatcher.find()) {
                newDateStamp = sdf.parse(newVerMatcher.group(1)).time
                newSubVersion = newVerMatcher.group(2).toFloat()
            }
            LogUtil.logVerbose("newDateStamp " + newDateStamp + "  newSubVersion " + newSubVersion)
            if (newDateStamp > oldDateStamp) {
                return true
            }
            if (newSubVersion > oldSubVersionD && newDateStamp == oldDateStamp) {
                return true
            }
            return false
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun getWorkModeConfig(workMode: WorkMode): Observable<WorkModeConfig> {
        // Both photo modes read the current modeTimingPic value from the fetched config and cast
        // it to Int; every other mode gets a default WorkModeConfig.
        return (getModeConfig(8) as Observable<IntArray>).map {
            when (workMode) {
                WorkMode.TIME_LAPSE_PHOTO -> {
                    IntervalConfig(
                        true,
                        1073741823,
                        buildSetting(
                            systemSettingKeys,
                            modeTimingPic,
                            it
                        ).params.validValue as Int
                    )
                }
                WorkMode.DELAY_PHOTO -> {
                    CountDownConfig(
                        true, buildSetting(
                            systemSettingKeys,
                            modeTimingPic,
                            it
                        ).params.validValue as Int
                    )
                }

                else -> WorkModeConfig()
            }
        }
    }

    override fun getBatteryLevel(): Observable<Boolean> {
        // Used as the firmware update check: it reads softwareversion from the camera's net config
        // and compares it with the stored record for deviceModel.
        return HttpMethods.getInstance().xdvApi.getNetConfig().map {
            //相机当前版本
            val curVersionName =
                RegularUtils.matchFirstGroup(it, "softwareversion=\"(.*?)\"")
            //服务端获取的当前最新固件版本
            val fileVersion = LocalDataBase.getInstance().getFirmwareDAO().get(deviceModel)
            if (fileVersion != null) {
                //是否需要更新
                val isUp = isNewerVersion(
                    curVersionName!!,
                    fileVersion.version_name
                )
                LogUtil.logVerbose("检查更新 服务端版本: ${fileVersion.version_name}   相机版本$curVersionName 需要更新 $isUp")
                isUp
            } else {
                // With no stored firmware record, no update is reported.
                false
            }
        }
    }

    private fun extractFirmware(zipFile: File, it: ObservableEmitter<File>) {
        try {
            // Extracts into a "firmware" folder beside the zip, emits the File it returns, then
            // completes; any exception goes to onError instead.
            val file = ZipUtils.extractAllEntries(
                zipFile.absolutePath,
                File(zipFile.parent, "firmware").absolutePath
            )
            it.onNext(file)
            it.onComplete()
        } catch (e: Exception) {
            e.printStackTrace()
            it.onError(e)
        }
    }

    private fun checkSdCardSpace(
        protocol: Ek7000V316Protocol,
        it: File
    ): Observable<File> {
        // The status result is ignored; after it emits, the size fields are read from the
        // RPToolUtil device.
        return (protocol.querySdCardStatus() as Observable<Any>).flatMap { setting ->
            if (RPToolUtil.getInstance().device.size_total == 0L) {
                throw ApiException(2011, "sdcard not exist")
            }
            //可用空间
            val size_left: Long = RPToolUtil.getInstance().device.size_left
            LogUtil.logVerboseWithTag(protocol.tag, "可用空间 $size_left")
            // Free space of 900 or less fails with 2010; otherwise the firmware file is passed on
            // unchanged.
            if (size_left <= 900) {
                throw ApiException(2010, "sdcard is full")
            }
            Observable.just(it)
        }
    }

    private fun confirmUpgrade(
        protocol: Ek7000V316Protocol,
        it: Boolean
    ): Observable<Boolean> {
        // A false upload result fails with code -1 before anything is sent.
        if (!it) {
            throw ApiException(-1, "update error")
        }
        val sid: Int = RPToolUtil.getInstance().deviceSid
        // Command 1845 has no payload; reply 1846 is awaited, but its content is not inspected.
        val ioCtrlMessage = IOCtrlMessage(sid, 1845, null, 0)
        return protocol.xdvMsg.sendIOCtrlMsgToDevs(
            ioCtrlMessage,
            1846
        )
            .map {
                true
            }
    }

}
