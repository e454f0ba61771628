/*
 * Adapts the shared Amba camera protocol to one device model. It decides which setting ids each
 * work mode shows, maps some option keys to numbers, and builds setting items by querying the
 * camera through cmdClient. Some items depend on the reply to an earlier query, and can come back
 * grayed without reading their own value. setParameter and parseSettingParams share two flags:
 * setParameter refreshes them from command 20051 before the options are parsed. syncTime lists the
 * card's media folder, and mediaNameByTime redirects playback to the files ending in AB.MP4 that
 * share a bean's capture time.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.net.protocol.DeviceHost
import android.content.Context
import com.altavan.commlib.LogUtil
import com.altavan.sportdv.R
import com.altavan.sportdv.bean.comparator.MediaBeanDateComparator
import com.altavan.sportdv.bean.device.DeviceFeature
import com.altavan.sportdv.bean.device.Params
import com.altavan.sportdv.bean.device.Setting
import com.altavan.sportdv.bean.device.WorkMode
import com.altavan.sportdv.db.LocalDataBase
import com.altavan.sportdv.db.entity.MediaBean
import io.reactivex.Observable
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

/**
 * The private extension functions in the companion object run with this instance as receiver. That
 * lets them reach cmdClient, appContext and the two mode flags, and they are called only from the
 * override methods below.
 */
class B7AmbaProtocol(deviceModel: String) : AmbaProtocol(deviceModel) {



    // 拍摄时间 -> 以 AB.MP4 结尾的文件名，用于替换同一时间媒体的播放地址
    private val mediaNameByTime = HashMap<Long, String>()

    // 是否是标准视频模式
    private var standardMode = false

    // 是否开启超级防抖模式
    private var superSmoothEnabled = false

    /**
     * The list keeps the order of the adds. Every video mode gets 11 fixed ids, plus 2025 in the
     * case below. Every other mode gets 1021 (left out for TIME_LAPSE_PHOTO) and then eight ids.
     * 3015 is always appended last, so NORMAL_PHOTO yields 10 ids and TIME_LAPSE_PHOTO 9.
     */
    override fun getCommonSettingIds(workMode: WorkMode): ArrayList<Int> {
        val videoSettingIds = ArrayList<Int>()

        if (workMode.isVideo()) {
            videoSettingIds.apply {
                add(2005)
                add(2020)
                add(2011)
                add(2012)
                add(2013)
                add(2014)
                add(2015)
                add(2016)
                add(2021)
                add(2017)
                add(2023)
                if (workMode == WorkMode.NORMAL_VIDEO) {
                    // When codecParam is null, 2025 is left out. isNotH265 treats null the other
                    // way, as not H.265.
                    val codecParam = codecParam
                    if (codecParam != null) {
                        if (codecParam != "1 H.265") {
                            add(2025)
                        }
                    }
                }
            }
        } else {
            if (workMode != WorkMode.TIME_LAPSE_PHOTO) {
                videoSettingIds.add(1021)
            }
            videoSettingIds.apply {
                add(1018)
                add(1008)
                add(1009)
                add(1010)
                add(1011)
                add(1016)
                add(1007)
                add(1019)
            }
        }
        videoSettingIds.add(3015)
        return videoSettingIds
    }

    /**
     * Returns the ids that belong to one mode. 2004 starts every video mode and 1002 every photo
     * mode. Null, or any mode not listed (such as HDR_VIDEO), gives an empty list.
     */
    override fun getWorkModeValue(workMode: WorkMode?): ArrayList<Int> {
        val settingIds = ArrayList<Int>()
        when (workMode) {
            WorkMode.NORMAL_VIDEO -> {
                settingIds.apply {
                    add(2004)
                    add(2009)
                    add(2022) // 风噪抑制
                    add(2018) // 视频录制开关
                }
            }
            WorkMode.TIME_LAPSE_VIDEO -> {
                settingIds.apply {
                    add(2004)
                    add(2007) // 延时摄影时间间隔
                    add(2024)
                }
            }
            WorkMode.SLOW_VIDEO -> {
                settingIds.apply {
                    add(2004)
                    add(2019) // 慢动作速度
                }
            }

            WorkMode.FAST_VIDEO -> {
                settingIds.apply {
                    add(2004)
                    add(2008)
                }
            }

            WorkMode.NORMAL_PHOTO -> {
                settingIds.apply {
                    add(1002)
                    add(1013)
                }
            }

            WorkMode.BURST_PHOTO -> {
                settingIds.apply {
                    add(1002)
                    add(1003) // 连拍数
                }
            }

            WorkMode.DELAY_PHOTO -> {
                settingIds.apply {
                    add(1002)
                    add(1013)
                    add(1006)
                }
            }
            WorkMode.TIME_LAPSE_PHOTO -> {
                settingIds.apply {
                    add(1002)
                    add(1005) // 延时拍照时间间隔
                    add(1020)
                }
            }
            else -> {}
        }
        return settingIds
    }

    /**
     * True for any codec value other than "1 H.265", null included. parseSettingParams uses it to
     * decide whether to gray the 180S segment option.
     */
    fun isNotH265() = codecParam != "1 H.265"

    /**
     * Only 1005 and 1006 are mapped here. For 1005, keys "1".."5" become 3, 5, 10, 30 and 60, so
     * "4" gives 30; an unknown key gives 3. For 1006 the same keys become 1, 3, 5, 10 and 30; an
     * unknown key gives 0. A settingID that is not numeric makes toInt throw.
     */
    override fun mapParamToValue(settingID: String, paramsKey: String): Any {
        return when(settingID.toInt()){
            1005->{
                when (paramsKey) {
                    "1" -> 3
                    "2" -> 5
                    "3" -> 10
                    "4" -> 30
                    "5" -> 60
                    else -> 3
                }
            }
            1006->{
                when (paramsKey) {
                    "1" -> 1
                    "2" -> 3
                    "3" -> 5
                    "4" -> 10
                    "5" -> 30
                    else -> 0
                }
            }
            else -> super.mapParamToValue(settingID, paramsKey)
        }
    }

    /**
     * Ids 2005, 2006 (outside FAST_VIDEO), 2009 and 2021 first send a query command, and the reply
     * decides between a grayed placeholder and a normal read of the setting. 3016 and 3017 emit
     * action items without contacting the camera. 4007 delegates to getSettings(). Any other id
     * reads its value for the mode's numeric code and runs it through paramTransformer.
     */
    override fun getSettingObservable(workMode: WorkMode, settingID: String): Observable<Setting> {
        return when (settingID.toInt()) {
            2005 -> {
                cmdClient.sendCommand(20211).flatMap {
                    buildStabilizationSetting(
                        settingID,
                        workMode,
                        it
                    )
                }
            }
            2006 -> {
                // In FAST_VIDEO the hybrid zoom item is always emitted grayed, without querying
                // the camera.
                if (workMode == WorkMode.FAST_VIDEO) {
                    val params =
                        Params(
                            appContext.getString(R.string.device_attr_hybrid_zoom)
                        )
                    val setting =
                        Setting(
                            getSettingName(settingID),
                            settingID,
                            params,
                            getSettingFlag(settingID)
                        )
                    setting.iconRes =
                        R.drawable.selector_device_setting_fov
                    setting.isWhetherToGray = true
                    Observable.just(setting)
                } else if (workMode == WorkMode.SLOW_VIDEO) {
                    // In SLOW_VIDEO the 20191 reply decides: a param containing "16X" grays the
                    // item.
                    cmdClient.sendCommand(20191).flatMap {
                        buildHybridZoomOrFetch(settingID, workMode, it)
                    }
                } else {
                    // In every other mode the 20051 reply decides: exactly "1 STD" grays the item.
                    cmdClient.sendCommand(20051).flatMap {
                        buildHybridZoomStdOrFetch(settingID, workMode, it)
                    }
                }

            }
            3016 -> {
                Observable.just(
                    Setting(
                        getSettingName(settingID),
                        settingID,
                        Params(appContext.getString(R.string.set_do_reset_sd)),
                        getSettingFlag(settingID)
                    )
                )
            }
            2009 -> {
                cmdClient.sendCommand(20251).flatMap {
                    buildVideoFragmentSetting(
                        settingID, workMode, it
                    )
                }
            }
            2021 -> {
                cmdClient.sendCommand(20051).flatMap {
                    buildDarkLightSetting(
                        settingID, workMode, it
                    )
                }
            }
            3017 -> {
                Observable.just(
                    Setting(
                        getSettingName(settingID),
                        settingID,
                        Params(appContext.getString(R.string.set_do_reset_default)),
                        getSettingFlag(settingID)
                    )
                )
            } //恢复出厂设置
            4007 -> {
                getSettings()
            }
            else -> cmdClient.getSettingValue(settingID, AmbaConstant.workModeToValue(workMode))
                .compose(paramTransformer(settingID))
        }
    }

    /**
     * Command 4008 returns the option list for settingID. parseAndFetch may first send 20051 to
     * refresh the flags. Because map runs after that flatMap, parseSettingParams sees the current
     * superSmoothEnabled when it grays 3015 options.
     */
    override fun setParameter(workMode: WorkMode, settingID: String): Observable<Any> {
        return cmdClient.sendCommand(4008, settingID)
            .flatMap { parseAndFetch(workMode, settingID, it) }
            .map {
                parseSettingParams(settingID, workMode, it)
            }
    }


    /**
     * These ids get names specific to this model. Any other id falls back to the superclass name.
     */
    override fun getSettingName(settingID: String): String {
        return when (settingID.toInt()) {
            2022 -> context.getString(R.string.device_attr_wind_noise_reduction_new)
            2018 -> context.getString(R.string.device_attr_video_recording_switch_new)
            1005 -> context.getString(R.string.photo_timelapse_interval_new)
            1006 -> context.getString(R.string.photo_count_down_new)
            2007 -> appContext.getString(R.string.device_attr_time_lapse_interval_new)
            2008 -> appContext.getString(R.string.device_attr_motion_lapse_speed_new)
            2019 ->  appContext.getString(R.string.device_attr_slow_motion_speed_new)
            1020 -> context.getString(R.string.video_timelapse_inteerval_new)
            else -> super.getSettingName(settingID)
        }
    }

    // 所有模式通用的设置项，视频模式另加视频专属设置项
    override fun getSystemSettingIds(workMode: WorkMode?): List<Int> {
        // Shown in every mode.
        val modeSeting = listOf(
            3007,
            3012,
            3013,
            3016, // 格式化SD卡
            3017, // 恢复出厂设置
            4007
        )
        val videoSetting = listOf(
            3003,
            4015,
            3006
        )

        // For video modes the three video ids come first, so NORMAL_VIDEO yields 3003, 4015, 3006
        // and then the six common ids. A null mode gives only the common list.
        return if (workMode?.isVideo() == true) videoSetting + modeSeting
        else modeSeting
    }

    override fun getDeviceFeature(): DeviceFeature {
        return DeviceFeature(false, false, true, true)
    }

    /**
     * Callers pass the option's display value here. For 2009 only the value "180S" gets the loop
     * label appended, as "180S(" + label + ")". Everything else uses the superclass text.
     */
    override fun getParamDisplayName(settingID: String, paramsKey: String): String {
        if (settingID.toInt() == 2009 && paramsKey == "180S") {
            return paramsKey + "(" + appContext.getString(R.string.vide_loop) + ")"
        }
        return super.getParamDisplayName(settingID, paramsKey)
    }

    /**
     * The mode must not be null, since the non-null assertion throws. Video modes get only 2006;
     * every other mode gets only 1004.
     */
    override fun getCustomSettingIds(workMode: WorkMode?): ArrayList<Int> {
        if (workMode!!.isVideo()) return arrayListOf(2006)
        return arrayListOf(1004)
    }

    /**
     * Sends no command and emits the fixed list of eight work modes, four video modes followed by
     * four photo modes.
     */
    override fun startRecording(): Observable<ArrayList<WorkMode>> {
        return Observable.just(
            arrayListOf<WorkMode>(
                WorkMode.NORMAL_VIDEO,
                WorkMode.SLOW_VIDEO,
                WorkMode.FAST_VIDEO,
                WorkMode.TIME_LAPSE_VIDEO,
                WorkMode.NORMAL_PHOTO,
                WorkMode.BURST_PHOTO,
                WorkMode.DELAY_PHOTO,
                WorkMode.TIME_LAPSE_PHOTO
            )
        )
    }

    /**
     * Command 1283 with the folder path runs first, and concatMap sends the 1282 listing request
     * only after it emits. Each element of the "listing" array is an object whose first name is
     * the file name and whose value is its date string.
     */
    override fun syncTime(): Observable<MutableList<MediaBean>> {
        return cmdClient.sendCommand(1283, "/tmp/SD0/AMBA/CAMVENDOR/")
            .concatMap { cmdClient.sendCommand(1282) }
            .map { text ->
                val jsonObject = JSONObject(text)
                val array = jsonObject.optJSONArray("listing")
                val beans = ArrayList<MediaBean>()
                mediaNameByTime.clear()
                val length = array.length()
                for (i in 0 until length) {
                    val eachObject = array.getJSONObject(i)
                    // Only the first name of each listing object is used as the file name.
                    val eachName = eachObject.names()[0].toString()
                    val file = "/tmp/SD0/AMBA/CAMVENDOR/$eachName"
                    val thumbnail = "$file.hyt_amba_thumb"

                    val date = eachObject.getString(eachName)
                    // A date that fails to parse, or parses to null, becomes 0L. All such files
                    // then share time 0 in mediaNameByTime.
                    val d = try {
                        dateFormat.parse(date)?.time ?: 0L
                    } catch (e: Exception) {
                        0L
                    }

                    // AB.MP4 文件不单独列出，只记录文件名供同一时间的媒体播放使用
                    if (eachName.endsWith("AB.MP4")) {
                        // AB.MP4 files are recorded here and skipped, so they never become beans
                        // of their own.
                        mediaNameByTime[d] = eachName
                        continue
                    }
                    // The type is the text after the last dot; a name without a dot keeps the
                    // whole name. "SUPE0001.MP4" gives "MP4" and counts as video. The match is
                    // case-sensitive, so "a.mp4" does not count as video.
                    val type = eachName.substring(eachName.lastIndexOf(".") + 1)
                    val isVideo = type == "MP4"
                    val eachURL = DeviceHost.url("http://192.168.42.1/AMBA/CAMVENDOR/${eachName}")
                    // The local database row keyed by name and time supplies size and, for videos,
                    // duration. Without a row, both stay 0.
                    val storedBean =
                        LocalDataBase.getInstance().getMediaInfoDAO().queryMediaByKey(eachName, d)
                    val bean = MediaBean(
                        eachName,
                        file,
                        0,
                        thumbnail,
                        eachURL,
                        type,
                        isVideo
                    )
                    if (isVideo) {
                        // Marked super-steady when the name starts with "SUPE", ignoring case.
                        bean.isSuperSteady = eachName.startsWith("SUPE", ignoreCase = true)
                        bean.playbackUrl = DeviceHost.url("http://192.168.42.1/AMBA/CAMVENDOR/${eachName}")
                        bean.duration = storedBean?.duration ?: 0
                    }
                    bean.size = storedBean?.size ?: 0
                    bean.date = d
                    beans.add(bean)
                }

                // The beans are sorted first; then any bean whose time matches a recorded AB.MP4
                // entry gets that file's URL as playbackUrl. Photos are not excluded. For example,
                // if 0001.MP4 and 0001AB.MP4 share one time, the 0001.MP4 bean plays the AB file.
                beans.sortWith(MediaBeanDateComparator())
                beans.forEach {
                    if (mediaNameByTime[it.date] != null) {
                        it.playbackUrl = DeviceHost.url("http://192.168.42.1/AMBA/CAMVENDOR/${mediaNameByTime[it.date]}")
                    }
                }
                return@map beans
            }
    }


    /**
     * 1018 and 2020 both go through setLcd, 3016 formats the card and 3017 restores defaults. Any
     * other id first sends command 260 and then may send a prerequisite command. It then sends the
     * setting and, for some ids, reloads video info. A successful chain maps to true, and errors
     * from any step pass through.
     */
    override fun updateParam(workMode: WorkMode, settingID: String, option: String): Observable<Boolean> {
        return when (settingID.toInt()) {
            1018 -> {
                setLcd(workMode, option)
            }

            2020 -> {
                setLcd(workMode, option)
            }

            // 格式化sd卡
            3016 -> {
                resetSdCard()
            }
            // 恢复出厂设置
            3017 -> {
                resetDefault()
            }
            else -> {
                cmdClient.sendCommand(260)
                    .flatMap {
                        fetchDelayedOption(settingID, option, it)
                    }
                    .flatMap {
                        queryByIdAndMode(
                            settingID.toInt(), option, workMode
                        )
                    }
                    .map {
                         true
                    }
            }
        }
    }


    /**
     * Returns true after the superclass call. It also gives the eight work modes used by this
     * model their localized labels from the given context.
     */
    override fun isConnected(context:Context):Boolean{
        super.isConnected(context)
        WorkMode.NORMAL_VIDEO.init(context.getString(R.string.mode_video_normal))
        WorkMode.TIME_LAPSE_VIDEO.init(context.getString(R.string.mode_video_timelapse))
        WorkMode.SLOW_VIDEO.init(context.getString(R.string.mode_video_slow_new))
        WorkMode.FAST_VIDEO.init(context.getString(R.string.mode_video_fast_new_1))
        WorkMode.NORMAL_PHOTO.init(context.getString(R.string.mode_photo_single))
        WorkMode.DELAY_PHOTO.init(context.getString(R.string.countdown_photo))
        WorkMode.BURST_PHOTO.init(context.getString(R.string.mode_multi_burst))
        WorkMode.TIME_LAPSE_PHOTO.init(context.getString(R.string.mode_delay_new_photo))
        return true
    }



    companion object {

        /**
         * 查询结果为 "0 OFF" 时正常读取该设置项，否则返回置灰的分段录制条目
         */
        private fun B7AmbaProtocol.buildVideoFragmentSetting(settingID: String, workMode: WorkMode, jsonStr: String): Observable<Setting> {
            // Any reply other than exactly "0 OFF", including one with no "param", gives the
            // grayed video fragment item with its icon.
            val splitParam = JSONObject(jsonStr).optString("param")
            return if (splitParam == "0 OFF") {
                cmdClient.getSettingValue(settingID, AmbaConstant.workModeToValue(workMode))
                    .compose(paramTransformer(settingID))
            } else {
                val params = Params((appContext.getString(R.string.video_fragment)))
                val setting = Setting(
                    getSettingName(settingID),
                    settingID,
                    params,
                    getSettingFlag(settingID)
                )
                setting.iconRes = R.drawable.selector_device_setting_video_fragment
                setting.isWhetherToGray = true
                Observable.just(setting)
            }
        }

        /**
         * 查询结果为 "0 OFF" 时正常读取该设置项，否则返回置灰的防抖条目
         */
        private fun B7AmbaProtocol.buildStabilizationSetting(settingID: String, workMode: WorkMode, jsonStr: String): Observable<Setting> {
            // Same rule as buildVideoFragmentSetting, but with the stabilization label and no icon
            // set.
            val splitParam = JSONObject(jsonStr).optString("param")
            return if (splitParam == "0 OFF") {
                cmdClient.getSettingValue(settingID, AmbaConstant.workModeToValue(workMode))
                    .compose(paramTransformer(settingID))
            } else {
                val params = Params((appContext.getString(R.string.deviceattr_image_stabilization)))
                val setting = Setting(
                    getSettingName(settingID),
                    settingID,
                    params,
                    getSettingFlag(settingID)
                )
                setting.isWhetherToGray = true
                Observable.just(setting)
            }
        }

        /**
         * 查询结果为 "0 OFF" 时正常读取该设置项，否则返回置灰的暗光条目
         */
        private fun B7AmbaProtocol.buildDarkLightSetting(settingID: String, workMode: WorkMode, jsonStr: String): Observable<Setting> {
            // Same "0 OFF" rule, with the strong dark light label and no icon set.
            val splitParam = JSONObject(jsonStr).optString("param")
            return if (splitParam == "0 OFF") {
                cmdClient.getSettingValue(settingID, AmbaConstant.workModeToValue(workMode))
                    .compose(paramTransformer(settingID))
            } else {
                val params = Params((appContext.getString(R.string.dart_light_strong)))
                val setting = Setting(
                    getSettingName(settingID),
                    settingID,
                    params,
                    getSettingFlag(settingID)
                )
                setting.isWhetherToGray = true
                Observable.just(setting)
            }
        }

        /**
         * 查询结果包含 "16X" 时返回置灰的混合变焦条目，否则正常读取该设置项
         */
        private fun B7AmbaProtocol.buildHybridZoomOrFetch(settingID: String, workMode: WorkMode, jsonStr: String): Observable<Setting> {
            val splitParam = JSONObject(jsonStr).optString("param")
            // The check is a substring test: any param containing "16X" grays the item, and
            // anything else reads the real value.
            return if (splitParam.contains("16X")) {
                val params =Params((appContext.getString(R.string.device_attr_hybrid_zoom)))
                val setting = Setting(
                    getSettingName(settingID),
                    settingID,
                    params,
                    getSettingFlag(settingID)
                )
                setting.iconRes = R.drawable.selector_device_setting_fov
                setting.isWhetherToGray = true
                Observable.just(setting)
            } else {
                cmdClient.getSettingValue(settingID, AmbaConstant.workModeToValue(workMode))
                    .compose(paramTransformer(settingID))
            }
        }

        /**
         * 查询结果为 "1 STD" 时返回置灰的混合变焦条目，否则正常读取该设置项
         */
        private fun B7AmbaProtocol.buildHybridZoomStdOrFetch(settingID: String, workMode: WorkMode, jsonStr: String): Observable<Setting> {
            val splitParam = JSONObject(jsonStr).optString("param")
            // Here the match is exact: only a param equal to "1 STD" grays the item.
            return if (splitParam == "1 STD") {
                val params = Params((appContext.getString(R.string.device_attr_hybrid_zoom)))
                val setting = Setting(
                    getSettingName(settingID),
                    settingID,
                    params,
                    getSettingFlag(settingID)
                )
                setting.iconRes = R.drawable.selector_device_setting_fov
                setting.isWhetherToGray = true
                Observable.just(setting)
            } else {
                cmdClient.getSettingValue(settingID, AmbaConstant.workModeToValue(workMode))
                    .compose(paramTransformer(settingID))
            }
        }

        /**
         * 普通视频模式下的 2004 或 3015：先查询 20051 并更新内部状态，再原样返回参数列表
         */
        private fun B7AmbaProtocol.parseAndFetch(workMode: WorkMode, settingID: String, jsonStr: String): Observable<String> {
            // && binds tighter than ||, so 3015 refreshes the flags in any mode, while 2004 does
            // so only in NORMAL_VIDEO.
            return if (workMode == WorkMode.NORMAL_VIDEO && settingID.toInt() == 2004 || settingID.toInt() == 3015) {
                // The 20051 reply is used only to update the flags. The map then emits the
                // original option list unchanged.
                cmdClient.sendCommand(20051)
                    .doOnNext { parseAndStoreFlags(it) }
                    .map { jsonStr }
            } else {
                Observable.just(jsonStr)
            }
        }

        /**
         * 根据查询结果更新内部相应的状态变量
         */
        private fun B7AmbaProtocol.parseAndStoreFlags(jsonStr:String){
            val params = JSONObject(jsonStr).optString("param")
            standardMode = params == "1 STD" // 是否为标准模式
            superSmoothEnabled =  params.contains("SuperSmooth")  //是否为超级防抖模式
        }

        /**
         * 解析设置项的参数列表，并按模式和状态把部分选项置灰
         */
        private fun B7AmbaProtocol.parseSettingParams(id:String,workMode: WorkMode, jsonStr: String):List<Params>{
            val list = ArrayList<Params>()
            val params = JSONObject(jsonStr).optString("param")
            LogUtil.logVerboseWithTag(B7AmbaProtocol::class.java.name, "获取设置参数: $params")
            // The param is split on tabs, and the loop starts at index 1, so the first field is
            // never an option. For "x\t0 OFF\t1 ON" the options are keys "0" and "1". For 1006,
            // fields containing "OFF" are removed before this indexing.
            val data = params.split("\t")
            val setItem = if (id == "1006") {
                // 1006 的选项中排除 OFF
                data.filter { !it.contains("OFF") }
            } else {
                data
            }
            val itemCount = setItem.size
            for (i in 1 until itemCount) {
                // Blank fields are skipped. Each other field is split on spaces into key and
                // display value.
                val items = setItem[i].takeIf { it.isNotBlank() }?.split(" ")

                items?.apply {
                    val key = this[0]
                    var value = this[1]
                    when (id) {
                        "1003" -> {
                            // For 1003, a value such as "NUM_5" is shown as "5" followed by the
                            // continuous shooting unit string.
                            if (this[1].contains("NUM_")) {
                                value = this[1].split("NUM_")[1] + (appContext.getString(R.string.device_continuous_shooting_unit))
                            }
                        }
                    }
                    val paramsObj = Params(
                        key,
                        mapParamToValue(id, key),
                        getParamDisplayName(id, value)
                    )
                    // In normal or HDR video with the H.265 codec, the 180S option of 2009 is
                    // grayed.
                    if ((workMode == WorkMode.NORMAL_VIDEO  || workMode == WorkMode.HDR_VIDEO) && !isNotH265() && id.toInt() == 2009 && value == "180S") {
                        paramsObj.isWhetherToGray = true
                    }
                    // In time-lapse, slow and fast video, key "1" of 3003 is grayed.
                    if ((workMode == WorkMode.TIME_LAPSE_VIDEO || workMode == WorkMode.SLOW_VIDEO || workMode == WorkMode.FAST_VIDEO) && id.toInt() == 3003 && key == "1") {
                        paramsObj.isWhetherToGray = true
                    }
                    // While super smooth mode is on, key "1" of 3015 is grayed.
                    if (id.toInt() == 3015 && superSmoothEnabled && key == "1") {
                        paramsObj.isWhetherToGray = true
                    }
                    list.add(paramsObj)

                }
            }
            return list
        }

        /**
         * 4015 设为 "1" 时先把 2009 设为 "0"
         */
        private fun B7AmbaProtocol.fetchDelayedOption(id:String,option:String,jsonStr: String):Observable<String>{
            // Setting 4015 to "1" first sends 2009 with "0". Its reply is dropped and the original
            // text is passed on, so 2009 is always sent before 4015.
            return if (id.toInt() == 4015 && option == "1") {
                cmdClient.sendCommand(2009, "0")
                    .map {
                       jsonStr
                    }
            } else {
                Observable.just(jsonStr)
            }
        }

        /**
         * 发送设置，2004 和 4015 设置后重新获取模式
         */
        private fun B7AmbaProtocol.queryByIdAndMode(id:Int,option:String,workMode: WorkMode):Observable<*>{
            // For 2004 and 4015 the chain emits the result of loadVideoInfo(workMode) after the
            // command. For any other id it emits the command's own reply, and updateParam maps
            // either one to true.
            val command = cmdClient.sendCommand(id, option)
            if (id != 2004 && id != 4015) {
                return command
            }
            return command.flatMap {
                loadVideoInfo(workMode)
            }
        }

    }

}
