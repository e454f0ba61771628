/*
 * Adapts one camera model's settings and mode switching to the app's WorkMode and Setting types.
 * isConnected must run first: it stores the Context that later text lookups read and rebuilds
 * modeMap. getParamList pushes mode-specific flags, then sends a mode-switch request (1613,
 * answered by 1614). Only once a reply arrives does it record currentMode, which updateParam and
 * findSettingListKey later read. Settings are gathered per UI group code (301–304) from ids listed
 * under the keys of paramOrder. Each id is built from either the current mode's config array or
 * the all-mode config array.
 */
package com.altavan.sportdv.net.protocol.xdv

import android.content.Context
import com.rp.api.RPIOCtrlDefs
import com.rp.api.RPToolUtil
import com.rp.rptool.model.IOCtrlMessage
import com.altavan.commlib.LogUtil
import com.altavan.sportdv.R
import com.altavan.sportdv.bean.device.Params
import com.altavan.sportdv.bean.device.Setting
import com.altavan.sportdv.bean.device.WorkMode
import com.altavan.sportdv.bean.device.workmode.CountDownConfig
import com.altavan.sportdv.bean.device.workmode.IntervalConfig
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig
import io.reactivex.Observable
import java.io.UnsupportedEncodingException
import java.util.HashMap

open class Ek7000ProV316Protocol(private val deviceModel: String) : XdvProtocol(deviceModel) {

    /**
     * These ids are sent to the device as UTF-8 bytes in updateParam and looked up in
     * paramOrder.
     */
    val recordResolutionId = "ml_record_resolution"
    val timelapseResolutionId = "ml_timelapse_resolution"
    val photoResolutionId = "ml_photo_resolution"
    val recordSlowmotionId = "ml_record_slowmotion"
    val recordEisId = "ml_record_eis"
    val cameraFovId = "ml_camera_fov"
    val recordLengthId = "ml_record_length"
    val cameraExposureId = "ml_camera_exposure"
    val cameraTimeWatermarkId = "ml_camera_timewatermark"
    /**
     * Private, and read only by getParamCode, where it shares code 202 with the watermark and EIS
     * ids.
     */
    private val recordAudioId = "ml_record_audio"
    val recordIntervalId = "ml_record_interval"
    val continueTimingModeId = "ml_continue_timing_mode"
    val photoIntervalId = "ml_photo_interval"
    val photoFreqId = "ml_photo_freq"
    val photoCountdownId = "ml_photo_countdown"
    val cameraTimedShutdownId = "ml_camera_timedshutdown"
    val cameraAutoScreensaverId = "ml_camera_autoscreensaver"

    private val logTag = "Ek7000ProV316Protocol"

    /**
     * Integer keys under which isConnected stores each WorkMode in modeMap; spareModeKey is never
     * given an entry there.
     */
    private var normalVideoKey = 0
    private val slowVideoKey = 1
    private val loopVideoKey = 2
    private val timeLapseVideoKey = 3
    private val normalPhotoKey = 4
    private val timeLapsePhotoKey = 5
    private val burstPhotoKey = 6
    private val delayPhotoKey = 7
    private val spareModeKey = 8

    // 系统模式下的key
    private val systemSettingListKey = "system_setting_keys"

    /**
     * Set only in isConnected; getDisplayTitle reads it, so calling that first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context;

    /**
     * Always reports true. Each call replaces modeMap with a fresh map of the eight modes,
     * labelled with strings from the given context.
     */
    override fun isConnected(context: Context): Boolean {
        setContext(context)
        mContext = context
        modeMap = HashMap<Any, Any>()
        modeMap[normalPhotoKey] = WorkMode.NORMAL_PHOTO.init(context.getString(R.string.mode_photo_single))
        modeMap[burstPhotoKey] = WorkMode.BURST_PHOTO.init(context.getString(R.string.mode_multi_burst))
        modeMap[delayPhotoKey] = WorkMode.DELAY_PHOTO.init(context.getString(R.string.mode_delay_photo))
        modeMap[timeLapsePhotoKey] = WorkMode.TIME_LAPSE_PHOTO.init(context.getString(R.string.mode_photo_timelapse))
        modeMap[normalVideoKey] = WorkMode.NORMAL_VIDEO.init(context.getString(R.string.mode_video_normal))
        modeMap[loopVideoKey] = WorkMode.LOOP_VIDEO.init(context.getString(R.string.mode_video_loop))
        modeMap[slowVideoKey] = WorkMode.SLOW_VIDEO.init(context.getString(R.string.mode_video_slow))
        modeMap[timeLapseVideoKey] = WorkMode.TIME_LAPSE_VIDEO.init(context.getString(R.string.mode_video_timelapse))
        return true
    }

    override fun getParamList(workMode: WorkMode): Observable<*>? {
        // The device mode key is computed before the send so that sendModeParams and the 1613
        // payload use the same number.
        val dvMode = getModeKey(workMode)
        // 切换前先下发该模式需要的参数
        sendModeParams(workMode, dvMode);

        LogUtil.logVerboseWithTag(logTag, "切换模式 目标" + dvMode)
        return xdvMsg.sendIOCtrlMsgToDevs(
            IOCtrlMessage(
                RPToolUtil.getInstance().deviceSid, 1613,
                RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(dvMode),
                RPIOCtrlDefs.AW_cdr_set_cmd.getTotalSize()
            ), 1614
        ).map { msg ->
            LogUtil.logDebug("切换模式返回  value :" + RPIOCtrlDefs.AW_cdr_cmd_resp(msg.data).value)
            // The reply value is only logged, so any 1614 reply records the mode. If the request
            // errors instead, currentMode keeps its previous value.
            currentModeId = getModeKey(workMode)
            currentMode = workMode
            true
        }

    }

    /**
     * Sets 0/1 flags inside a device mode to pick a variant. For example, DELAY_PHOTO sends
     * continueTimingModeId = 0 and TIME_LAPSE_PHOTO sends 1, while NORMAL_VIDEO clears all three
     * video flags. Null, NORMAL_PHOTO and BURST_PHOTO send nothing.
     */
    open fun sendModeParams(workMode: WorkMode?, dvMode: Int) {
        when (workMode) {
            WorkMode.NORMAL_PHOTO -> {}
            WorkMode.BURST_PHOTO -> {}
            WorkMode.DELAY_PHOTO -> {
                xdvMsg.sendSetModeParam(dvMode, continueTimingModeId, 0)
            }
            WorkMode.TIME_LAPSE_PHOTO -> {
                xdvMsg.sendSetModeParam(dvMode, continueTimingModeId, 1)
            }
            WorkMode.NORMAL_VIDEO -> {
                //普通录像
                xdvMsg.sendSetModeParam(dvMode, recordIntervalId, 0)
                xdvMsg.sendSetModeParam(dvMode, recordSlowmotionId, 0)
                xdvMsg.sendSetModeParam(dvMode, recordLengthId, 0)
            }
            WorkMode.LOOP_VIDEO -> {
                xdvMsg.sendSetModeParam(dvMode, recordLengthId, 1)
            }
            WorkMode.SLOW_VIDEO -> {
                xdvMsg.sendSetModeParam(dvMode, recordSlowmotionId, 1)
            }
            WorkMode.TIME_LAPSE_VIDEO -> {
                xdvMsg.sendSetModeParam(dvMode, recordIntervalId, 1)
            }
            else -> {}
        }
    }

    override fun startRecording(): Observable<*> {
        // Builds a fixed list of seven modes (SLOW_VIDEO is not among them) and emits it; nothing
        // is sent to the device here.
        val list = arrayListOf(
            WorkMode.NORMAL_PHOTO,
            WorkMode.BURST_PHOTO,
            WorkMode.DELAY_PHOTO,
            WorkMode.TIME_LAPSE_PHOTO,
            WorkMode.NORMAL_VIDEO,
            WorkMode.LOOP_VIDEO,
            WorkMode.TIME_LAPSE_VIDEO
        )

        return Observable.just(list)
    }

    override fun updateParam(workMode: WorkMode?, settingId: String, paramsKey: String): Observable<*>? {
        // These two pseudo-ids are not device params: reset and SD-card format go to their own
        // commands and skip the 1615 write.
        if (settingId == "ATTR_RESET_DEVICE") {
            return factoryReset()
        } else if (settingId == "ATTR_FORMAT_SDCARD") {
            return sendCdrSetCommand()
        }
        // The mode key comes from currentMode, not the workMode argument, so a setting is
        // written to whichever mode the last successful switch selected.
        val dvMode: Int = getModeKey(currentMode)

        // paramsKey must be a decimal integer, for example "3" → 3; any other text throws
        // NumberFormatException before anything is sent.
        val sendByteArray = paramsKey.toInt()
        val id = try {
            settingId.toByteArray(charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            byteArrayOf()
        }
        return xdvMsg.sendIOCtrlMsgToDevs(
            IOCtrlMessage(
                RPToolUtil.getInstance().deviceSid,
                1615,
                RPIOCtrlDefs.AW_V5TP_SetModeParam_cmd.combindContent(dvMode, sendByteArray, id),
                RPIOCtrlDefs.AW_V5TP_SetModeParam_cmd.getTotalSize()
            ), 1616
        ).map { msg ->
            val valueSetMode = RPIOCtrlDefs.AW_V5TP_SetModeParamResp_cmd(msg.data).value
            // Only a response value of 0 counts as success. The exception thrown inside map
            // reaches subscribers as onError rather than being thrown to the caller.
            if (valueSetMode == 0) {
                true
            } else {
                throw IllegalArgumentException("设置失败")
            }
        }
    }

    override fun storeParams(settingId: String?, paramsList: MutableList<Params>?) {
        // For the loop-length setting the first entry is dropped before storing; a null list is
        // ignored, but an empty list would throw IndexOutOfBoundsException.
        if (settingId == recordLengthId) {
            paramsList?.removeAt(0)
        }
    }

    override fun getWorkModeConfig(workMode: WorkMode?): Observable<*> {
        // The config array is cast without a check. Only the two timed photo modes read a value
        // from it; every other mode gets a default WorkModeConfig.
        return (getModeConfig(getModeKey(workMode)) as Observable<IntArray>)
            .map {
                when (workMode) {
                    WorkMode.DELAY_PHOTO -> {
                        CountDownConfig(
                            true,
                            buildSetting(
                                getSettingListKey(workMode),
                                photoCountdownId,
                                it
                            ).params.validValue as Int
                        )
                    }

                    WorkMode.TIME_LAPSE_PHOTO -> {
                        // The second argument is Int.MAX_VALUE / 2 = 1073741823; the third is the
                        // interval currently set on the device, and a non-Int validValue fails the
                        // cast.
                        IntervalConfig(
                            true, Int.MAX_VALUE / 2, buildSetting(
                                getSettingListKey(workMode),
                                photoIntervalId,
                                it
                            ).params.validValue as Int
                        )
                    }

                    else -> {
                        WorkModeConfig()
                    }
                }
            }
    }

    override fun getDeviceStatus(): Observable<*> {
        // Emits no status; subscribers only see completion.
        return Observable.empty<Any>()
    }

    override fun setWorkModeValue(workMode: WorkMode, group: Int): Observable<*> {
        // Picks the setting ids for a UI group code; any code outside 301–304 throws at once,
        // before any request is built.
        val list = when (group) {
            301 -> getBasicSettingIds(workMode)
            302 -> getImageSettingIds(workMode)
            303 -> getOtherSettingIds(workMode)
            304 -> getSystemSettingIds(workMode)
            else -> throw IllegalArgumentException("错误的参数 group  " + group + "  没有这个自定义组的设置")
        }
        // The mode config is fetched first. The all-mode config is deferred, so it is requested
        // only after the mode config arrives. Each id then uses whichever array its group belongs
        // to.
        return (getModeConfig(getModeKey(workMode)) as Observable<IntArray>)
            .flatMap { dvModeConfig ->
                Observable.defer { getAllModeConfig() as Observable<IntArray> }
                    .flatMap { settingConfig ->
                        Observable.fromIterable(list).flatMap { settingId ->
                            // 属于模式分组的设置用模式配置，系统设置用系统配置
                            getSetting(settingId, if (isModeSetting(settingId)) dvModeConfig else settingConfig)
                        }
                    }
            }
            .filter { it.isEnabled || it.displayName.isNullOrEmpty() }
            .toList()
            .toObservable()
    }

    /**
     * The three ATTR_ entries are not device params; getSetting builds them locally, or from
     * getSettings for device info.
     */
    open fun getSystemSettingIds(workMode: WorkMode?): List<String> {
        return arrayListOf(
            cameraTimedShutdownId,
            cameraAutoScreensaverId,
            "ATTR_FORMAT_SDCARD",
            "ATTR_RESET_DEVICE",
            "ATTR_DEVICE_INFO"
        )
    }

    /**
     * Maps a mode to its group key in paramOrder; null and any unlisted mode fall back to the
     * system group key.
     */
    open fun getSettingListKey(workMode: WorkMode): String {
        return when (workMode) {
            WorkMode.TIME_LAPSE_PHOTO -> "photo_auto_setting_keys"
            WorkMode.DELAY_PHOTO -> "photo_time_setting_keys"
            WorkMode.NORMAL_VIDEO -> "record_normal_setting_keys"
            WorkMode.SLOW_VIDEO -> "record_slow_setting_keys"
            WorkMode.TIME_LAPSE_VIDEO -> "record_timelapse_setting_keys"
            WorkMode.LOOP_VIDEO -> "record_loop_setting_keys"
            WorkMode.NORMAL_PHOTO -> "photo_normal_setting_keys"
            WorkMode.BURST_PHOTO -> "photo_burst_setting_keys"
            else -> "system_setting_keys"
        }
    }

    /**
     * The reset and format entries share codes 103 and 203 and carry only an action label. Other
     * ids are built inside fromCallable, so a lookup failure in findSettingListKey arrives as
     * onError.
     */
    open fun getSetting(setttingId: String, settingConfig: IntArray): Observable<Setting> {
        return when (setttingId) {
            "ATTR_DEVICE_INFO" -> getSettings() as Observable<Setting>
            "ATTR_RESET_DEVICE" -> Observable.just(
                Setting(
                    getString(R.string.set_reset_default),
                    "ATTR_RESET_DEVICE",
                    Params(getString(R.string.set_do_reset_default)),
                    103,
                    203
                )
            )
            "ATTR_FORMAT_SDCARD" -> Observable.just(
                Setting(
                    getString(R.string.set_reset_sd),
                    "ATTR_FORMAT_SDCARD",
                    Params(getString(R.string.set_do_reset_sd)),
                    103,
                    203
                )
            )
            else -> Observable.fromCallable {
                buildSetting(findSettingListKey(setttingId), setttingId, settingConfig)
            }
        }
    }

    /**
     * For example, NORMAL_VIDEO → [EIS, watermark], NORMAL_PHOTO → [watermark], and SLOW_VIDEO or
     * TIME_LAPSE_VIDEO → an empty list.
     */
    open fun getOtherSettingIds(workMode: WorkMode): List<String> {
        val list = ArrayList<String>()
        if (workMode == WorkMode.NORMAL_VIDEO || workMode == WorkMode.LOOP_VIDEO) {
            list.add(recordEisId)
        }
        if (workMode != WorkMode.SLOW_VIDEO && workMode != WorkMode.TIME_LAPSE_VIDEO) {
            list.add(cameraTimeWatermarkId)
        }
        return list
    }

    /**
     * Video modes list their own resolution and flag ids, while photo modes start with
     * photoResolutionId; every mode ends with cameraFovId. For example, TIME_LAPSE_VIDEO →
     * [timelapse resolution, record interval, FOV].
     */
    open fun getBasicSettingIds(workMode: WorkMode): List<String> {
        val list = ArrayList<String>()
        if (workMode.isVideo) {
            when (workMode) {
                WorkMode.NORMAL_VIDEO -> {
                    list.add(recordResolutionId)
                }
                WorkMode.SLOW_VIDEO -> {
                    list.add(recordSlowmotionId)
                }
                WorkMode.TIME_LAPSE_VIDEO -> {
                    list.add(timelapseResolutionId)
                    list.add(recordIntervalId)
                }
                WorkMode.LOOP_VIDEO -> {
                    list.add(recordResolutionId)
                    list.add(recordLengthId)
                }
                else -> {}
            }
        } else {
            list.add(photoResolutionId)
            when (workMode) {
                WorkMode.TIME_LAPSE_PHOTO -> {
                    list.add(photoIntervalId)
                }
                WorkMode.DELAY_PHOTO -> {
                    list.add(photoCountdownId)
                }
                WorkMode.BURST_PHOTO -> {
                    list.add(photoFreqId)
                }
                else -> {}
            }
        }
        list.add(cameraFovId)
        return list
    }

    /**
     * Both resolution ids share the set_resolution string, and both interval ids share one label;
     * ids without a case come back unchanged as their own title.
     */
    override fun getDisplayTitle(settingId: String): String {
        return when (settingId) {
            recordEisId -> {
                mContext.getString(R.string.deviceattr_image_stabilization)
            }

            cameraExposureId -> {
                mContext.getString(R.string.device_attr_exposure_compensation)
            }
            recordLengthId -> {
                mContext.getString(R.string.set_loop_rec_time)
            }

            cameraFovId -> {
                mContext.getString(R.string.set_angle)
            }

            timelapseResolutionId -> {
                mContext.getString(R.string.set_resolution)
            }

            photoFreqId -> {
                mContext.getString(R.string.preview_burst_num)
            }

            recordIntervalId, photoIntervalId -> {
                mContext.getString(R.string.device_attr_time_lapse_interval)
            }

            photoCountdownId -> {
                mContext.getString(R.string.preview_delay_time)
            }

            recordResolutionId -> {
                mContext.getString(R.string.set_resolution)
            }

            recordSlowmotionId -> {
                mContext.getString(R.string.mode_video_slow)
            }

            photoResolutionId -> {
                mContext.getString(R.string.set_photo_pixel)
            }
            cameraTimeWatermarkId -> {
                mContext.getString(R.string.set_time_stamp)
            }
            cameraAutoScreensaverId -> {
                mContext.getString(R.string.set_auto_screen)
            }
            cameraTimedShutdownId -> {
                mContext.getString(R.string.set_auto_off)
            }

            // 其他 ID 返回原始字符串
            else -> settingId
        }
    }


    /**
     * The watermark and EIS ids are the ones resolveParamValue turns into Booleans; every id not
     * listed falls to 204, including null.
     */
    override fun getParamCode(settingId: String?): Int {
        return when (settingId) {
            cameraTimedShutdownId, cameraAutoScreensaverId -> 201
            recordAudioId, cameraTimeWatermarkId, recordEisId -> 202
            else -> 204
        }
    }

    override fun getIconRes(settingId: String): Int {
        // Both resolution ids and the slow-motion id share the video-size icon; unlisted ids
        // return 0.
        return when (settingId) {
            cameraFovId -> R.drawable.selector_device_setting_fov
            cameraExposureId -> R.drawable.selector_device_setting_exposure_compensation
            photoFreqId -> R.drawable.selector_device_setting_burst_number
            photoCountdownId -> R.drawable.selector_device_setting_delay_time
            recordIntervalId, photoIntervalId -> R.drawable.selector_device_setting_timelapse_interval
            timelapseResolutionId -> R.drawable.selector_device_setting_video_size
            recordSlowmotionId -> R.drawable.selector_device_setting_video_size
            recordLengthId -> R.drawable.selector_device_setting_loop_record_time
            recordResolutionId -> R.drawable.selector_device_setting_video_size
            photoResolutionId -> R.drawable.selector_device_setting_photo_size
            else -> 0
        }

    }

    override fun resolveParamValue(settingId: String, paramsKey: String): Any {
        return when (settingId) {
            // The match is exact, so "On" → true, while "on" or "Off" → false.
            cameraTimeWatermarkId -> {
                "On" == paramsKey
            }

            recordEisId -> {
                "On" == paramsKey
            }

            photoIntervalId, photoCountdownId -> {
                // "10 Sec" → "10 " → trimmed → 10; text that is not a number after removing "Sec"
                // throws NumberFormatException.
                paramsKey.replace("Sec".toRegex(), "")
                    .trim().toInt()
            }

            recordLengthId -> {
                // "3 Min" → 3 * 60 = 180; any value without "Min" becomes 0. The return exits the
                // function directly, with the same result as the other branches.
                val minute = if (paramsKey.contains("Min")) paramsKey.replace("Min".toRegex(), "")
                    .trim().toInt() * 60
                else 0
                return minute
            }

            else -> {
                paramsKey
            }
        }
    }

    override fun localizeParamValue(settingId: String?, paramsKey: String?): String? {
        // Only the field-of-view values are translated here; unknown values come back unchanged,
        // including null, and every other setting goes to the superclass.
        if (settingId == cameraFovId) {
            return when (paramsKey) {
                "Wide" -> {
                    getString(R.string.device_attr_params_wide)
                }

                "Middle" -> {
                    getString(R.string.device_attr_params_medium)
                }

                "Narrow" -> {
                    getString(R.string.device_attr_params_narrow)
                }

                "Super Wide" -> {
                    getString(R.string.device_attr_params_super_wide)
                }

                else -> {
                    paramsKey
                }
            }
        }
        return super.localizeParamValue(settingId, paramsKey)
    }

    // 查找设置所在的分组：系统分组或当前模式的分组
    fun findSettingListKey(setttingId: String): String {
        // Returns the first paramOrder key that lists the id and is either the system key or
        // currentMode's key. An id listed only under another mode's key is skipped, which ends in
        // the exception below.
        for ((key, value) in paramOrder) {
            if (value.contains(setttingId)) {
                if (key == systemSettingListKey || key == getSettingListKey(currentMode)) {
                    return key
                }
            }
        }
        throw IllegalArgumentException(setttingId + " 没有找到对应的 组id(SettingListKey)")
    }

    open fun getImageSettingIds(workMode: WorkMode): List<String> {
        // The image group holds only exposure compensation, whatever the mode.
        return arrayListOf(cameraExposureId)
    }

    // 设置是否属于某个非系统分组
    fun isModeSetting(settingId: String?): Boolean {
        // True if any non-system list holds the id, whichever mode owns it. setWorkModeValue uses
        // this to pick the mode config array over the all-mode one.
        for ((key, value) in paramOrder) {
            if (value.contains(settingId) && key != systemSettingListKey) {
                return true
            }
        }
        return false
    }
}
