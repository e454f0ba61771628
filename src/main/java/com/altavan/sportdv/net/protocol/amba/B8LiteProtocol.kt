/*
 * Adapts the Amba command protocol to the B8 Lite camera. It maps work modes to the setting ids
 * shown for each mode, builds setting and option lists from the camera's JSON replies, applies
 * setting changes as ordered command chains, and turns the file listing into MediaBean objects.
 * Most public methods return RxJava Observables that chain cmdClient.sendCommand calls with
 * flatMap, so each command is sent only after the previous reply arrives. Helpers in the private
 * companion object parse replies and take the protocol instance explicitly. State shared between
 * calls is superSmooth/stdMode, set from a 20051 reply inside setParameter, and fileNamesByDate,
 * rebuilt on every listing parse.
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
import io.reactivex.ObservableSource

import org.json.JSONObject

/**
 * B8 Lite 设备协议
 */
open class B8LiteProtocol(deviceModel: String) : AmbaProtocol(deviceModel) {

    /**
     * True only when the last 20051 reply handled by setParameter had a param of exactly "1 STD".
     */
    var stdMode = false
    /**
     * True when that same 20051 reply's param contains "SuperSmooth". parseSettingParams then
     * grays key "1" of setting 3015, so this flag must be updated before the option list is
     * parsed.
     */
    var superSmooth = false
    /**
     * This map is cleared and refilled by parseFileListing for each listing, so only entries from
     * the latest listing can match dates.
     */
    val fileNamesByDate: HashMap<Long, String> = HashMap()

    /**
     * Setting ids arrive as numeric strings, and toInt throws NumberFormatException for anything
     * else. For 2006 the answer depends on the mode: it is disabled in FAST_VIDEO. Otherwise a
     * probe command (20191 for slow motion, 20051 for the rest) decides whether a grayed
     * placeholder or the real value is returned.
     */
    override fun getSettingObservable(workMode: WorkMode, settingId: String): Observable<Setting> {
        return when (settingId.toInt()) {
            2006 -> when (workMode) {
                WorkMode.FAST_VIDEO -> {
                    val setting = Setting(settingId)
                    setting.setEnabled(false)
                    Observable.just(setting)
                }
                WorkMode.SLOW_VIDEO -> cmdClient.sendCommand(20191)
                    .flatMap { buildSlowMotionSetting(this@B8LiteProtocol, settingId, workMode, it) }
                else -> cmdClient.sendCommand(20051)
                    .flatMap { buildHybridZoomSetting(this@B8LiteProtocol, settingId, workMode, it) }
            }
            4007 -> getSettings()
            // 3016 and 3017 are actions, not stored values, so no command is sent. The Setting
            // carries only a label (the SD reset or factory-default text), and updateParam routes
            // both ids to the reset calls.
            3016 -> Observable.just(
                Setting(
                    getSettingName(settingId), settingId,
                    Params(appContext.getString(R.string.set_do_reset_sd)),
                    getSettingFlag(settingId)
                )
            )
            3017 -> Observable.just(
                Setting(
                    getSettingName(settingId), settingId,
                    Params(appContext.getString(R.string.set_do_reset_default)),
                    getSettingFlag(settingId)
                )
            )
            else -> {
                // Every other id is read from the camera for the mode's numeric value and
                // converted by paramTransformer.
                cmdClient.getSettingValue(settingId, AmbaConstant.workModeToValue(workMode))
                    .compose(paramTransformer(settingId))
            }
        }
    }

    /**
     * Sends 4008 with the setting id to get its option list. For 2004 in NORMAL_VIDEO, or 3015 in
     * any mode, it then refreshes superSmooth from a 20051 reply before parsing, so the 3015
     * graying rule sees the current state. The 4008 reply, not the 20051 one, is what reaches
     * parseSettingParams.
     */
    override fun setParameter(workMode: WorkMode, settingID: String): Observable<List<Params>> {
        return cmdClient.sendCommand(
            4008, settingID
        ).flatMap {
            buildSettingWithSuperSmooth(
                workMode, settingID, this@B8LiteProtocol, it
            )
        }.map {
            parseSettingParams(
                settingID, this@B8LiteProtocol, workMode, it
            )
        }
    }

    override fun mapParamToValue(settingId: String, code: String): Any {
        return super.mapParamToValue(settingId, code)
    }

    override fun getParamDisplayName(settingId: String, code: String): String {
        // Only option 180S of setting 2009 gets the loop label appended, as in "180S(<loop
        // text>)". Everything else uses the base naming.
        return if (settingId.toInt() == 2009 && code == "180S") {
            "$code(${appContext.getString(R.string.vide_loop)})"
        } else {
            super.getParamDisplayName(settingId, code)
        }
    }

    override fun getSystemSettingIds(workMode: WorkMode?): List<Int> {
        // The same six system ids are returned for every mode, including null.
        val settingIds = listOf(3007, 3012, 3013, 3016, 3017, 4007)
        workMode?.isVideo()
        return settingIds
    }

    override fun getDeviceFeature(): DeviceFeature {
        return DeviceFeature(false, false, true, true)
    }

    /**
     * workMode must not be null, because the !! throws NullPointerException. Video modes get 2006,
     * and all others get 1004.
     */
    override fun getCustomSettingIds(workMode: WorkMode?): ArrayList<Int> {
        return if (workMode!!.isVideo()) {
            arrayListOf(2006)
        } else {
            arrayListOf(1004)
        }
    }

    /**
     * Each video mode begins with 2004 and each photo mode with 1002. Modes not listed, and null,
     * yield an empty list.
     */
    override fun getWorkModeValue(workMode: WorkMode?): ArrayList<Int> {
        return ArrayList<Int>().apply {
            when (workMode) {
                WorkMode.NORMAL_VIDEO -> {
                    add(2004)
                    add(2009)
                    add(2022)
                    add(2018)
                }
                WorkMode.TIME_LAPSE_VIDEO -> {
                    add(2004)
                    add(2007)
                }
                WorkMode.SLOW_VIDEO -> {
                    add(2004)
                    add(2019)
                }
                WorkMode.FAST_VIDEO -> {
                    add(2004)
                    add(2008)
                }
                WorkMode.HDR_VIDEO -> {
                    add(2004)
                    add(2022)
                    add(2018)
                }
                WorkMode.NORMAL_PHOTO -> {
                    add(1002)
                    add(1013)
                }
                WorkMode.BURST_PHOTO -> {
                    add(1002)
                    add(1003)
                }
                WorkMode.DELAY_PHOTO -> {
                    add(1002)
                    add(1013)
                    add(1006)
                }
                WorkMode.TIME_LAPSE_PHOTO -> {
                    add(1002)
                    add(1005)
                }
                else -> {}
            }
        }
    }

    /**
     * 3015 is appended after either branch, so it is the last id for both video and photo modes.
     */
    override fun getCommonSettingIds(workMode: WorkMode): ArrayList<Int> {
        return ArrayList<Int>().apply {
            if (workMode.isVideo()) {
                add(2005)
                add(2020)
                add(2011)
                add(2012)
                add(2013)
                add(2014)
                add(2015)
                add(2016)
                add(2017)
                add(3003)
                add(4015)
            } else {
                add(1018)
                add(1008)
                add(1009)
                add(1010)
                add(1011)
                add(1012)
                add(1016)
                add(1007)
            }
            add(3015)
        }
    }

    /**
     * 1018 and 2020 go through setLcd, and 3016 and 3017 go through the reset calls. Every other
     * id runs an ordered chain: 260, the stabilizer pre-step, an optional reset of 2009, the
     * actual write, and a video info reload. The result is mapped to true, and a failing command
     * surfaces as an Rx error instead.
     */
    override fun updateParam(workMode: WorkMode, settingId: String, code: String): Observable<*> {
        return when (settingId.toInt()) {
            1018, 2020 -> {
                setLcd(workMode, code)
            }
            3016 -> {
                resetSdCard()
            }
            3017 -> {
                resetDefault()
            }
            else -> {
                cmdClient.sendCommand(260)
                    .flatMap { buildStabilizerSetting(settingId, code, this, it) }
                    .flatMap {
                        // 2009 is forced to "0" before the write when 4015 is enabled (code "1").
                        // It is also forced when 2004 is set in NORMAL_VIDEO or HDR_VIDEO to a
                        // code from getSupportedCodes. Example: 2004 = "3" in NORMAL_VIDEO sends
                        // 2009 "0", then 2004 "3", then reloads video info. The earlier reply, not
                        // the 2009 reply, is passed on.
                        if ((settingId.toInt() == 4015 && code == "1") || ((workMode == WorkMode.NORMAL_VIDEO || workMode == WorkMode.HDR_VIDEO) && getSupportedCodesFor(
                                this
                            ).contains(code) && settingId.toInt() == 2004)
                        ) {
                            cmdClient.sendCommand(2009, "0").map { s -> it }
                        } else {
                            Observable.just(it)
                        }
                    }.flatMap {
                        cmdClient.sendCommand(
                            settingId.toInt(), code
                        ).flatMap {
                            // Video info is reloaded only after writing 2004 or 4015; for other
                            // ids the write reply passes through.
                            if (settingId.toInt() == 2004 || settingId.toInt() == 4015) {
                                loadVideoInfo(workMode)
                            } else {
                                Observable.just(it)
                            }
                        }
                    }
                    .map {
                        alwaysTrue(it)
                    }
            }
        }
    }

    /**
     * Sends 1283 with the device media directory, then requests the listing with 1282 and parses
     * it. concatMap keeps the two commands in order.
     */
    override fun syncTime(): Observable<List<MediaBean>> {
        return cmdClient.sendCommand(1283, "/tmp/SD0/AMBA/AKASO/")
            .concatMap {
                requestFileListing(this@B8LiteProtocol, it)
            }
            .map {
                parseFileListing(this@B8LiteProtocol, it)
            }
    }

    /**
     * Emits a single list of the nine work modes in a fixed order: five video modes, then four
     * photo modes.
     */
    override fun startRecording(): Observable<ArrayList<WorkMode>> {
        val workModes = arrayListOf<WorkMode>()
        workModes.apply {
            add(WorkMode.NORMAL_VIDEO)
            add(WorkMode.SLOW_VIDEO)
            add(WorkMode.FAST_VIDEO)
            add(WorkMode.TIME_LAPSE_VIDEO)
            add(WorkMode.HDR_VIDEO)
            add(WorkMode.NORMAL_PHOTO)
            add(WorkMode.BURST_PHOTO)
            add(WorkMode.DELAY_PHOTO)
            add(WorkMode.TIME_LAPSE_PHOTO)
        }
        return Observable.just(
            workModes
        )
    }

    /**
     * These are the codes for 2004 that make updateParam reset 2009 to "0" first in NORMAL_VIDEO
     * and HDR_VIDEO.
     */
    fun getSupportedCodes(): ArrayList<String> {
        return arrayListOf("1", "3", "4", "6", "7", "11")
    }

    /**
     * Runs the base check, then assigns each of the nine modes its localized label. It returns
     * true whatever the base check returned.
     */
    override fun isConnected(context: Context): Boolean {
        super.isConnected(context)
        WorkMode.NORMAL_VIDEO.init(context.getString(R.string.final_video))
        WorkMode.TIME_LAPSE_VIDEO.init(context.getString(R.string.final_time_lapse_video))
        WorkMode.SLOW_VIDEO.init(context.getString(R.string.final_slow_motion))
        WorkMode.FAST_VIDEO.init(context.getString(R.string.final_timewarp_video))
        WorkMode.HDR_VIDEO.init(context.getString(R.string.final_hdr))
        WorkMode.NORMAL_PHOTO.init(context.getString(R.string.final_photo))
        WorkMode.DELAY_PHOTO.init(context.getString(R.string.final_photo_timer))
        WorkMode.BURST_PHOTO.init(context.getString(R.string.final_burst_photo))
        WorkMode.TIME_LAPSE_PHOTO.init(context.getString(R.string.final_time_lapse_photo))
        return true
    }

    private companion object {
        /**
         * The argument is the 1283 reply and is not read; the listing comes from the 1282 reply.
         */
        private fun requestFileListing(
            protocol: B8LiteProtocol, settingId: String
        ): Observable<String> {

            return protocol.cmdClient.sendCommand(
                1282
            )
        }

        private fun getSupportedCodesFor(
            protocol: B8LiteProtocol
        ): ArrayList<String> {
            return protocol.getSupportedCodes()
        }

        /**
         * The argument is a JSON reply despite its name. A missing "param" gives an empty string,
         * which clears both flags. Malformed JSON throws JSONException, which the enclosing
         * doOnNext turns into an Rx error.
         */
        private fun updateSuperSmoothState(
            protocol: B8LiteProtocol, settingId: String
        ) {
            val jsonObject = JSONObject(settingId)
            val param = jsonObject.optString("param")
            protocol.stdMode = param == "1 STD"
            protocol.superSmooth = param.contains("SuperSmooth")
        }

        /**
         * The value is the 260 reply, and it passes through unchanged unless the 2005/"2" case
         * applies. In that case the 3015 reply is replaced by true.
         */
        private fun buildStabilizerSetting(
            settingId: String, code: String, protocol: B8LiteProtocol, value: String
        ): Observable<*> {
            return when {
                // 设置 2005 为 "2" 前先将 3015 置为 "0"
                settingId.toInt() == 2005 && code == "2" -> {
                    protocol.cmdClient.sendCommand(3015, "0")
                        .map {
                            alwaysTrue(it)
                        }
                }
                else -> {
                    Observable.just(value)
                }
            }
        }

        /**
         * Lets a map step discard a reply and emit a fixed true.
         */
        private fun alwaysTrue(value: Any?): Boolean {
            return true
        }

        /**
         * The reply holds a "listing" array in which each object has one key, the file name,
         * mapped to its creation-time string. Files ending in AB.MP4 are not listed as media; they
         * are only remembered by timestamp. Every other file becomes a MediaBean whose size and
         * duration come from the local database when a row matches name and date, and default to 0
         * otherwise.
         */
        private fun parseFileListing(
            protocol: B8LiteProtocol, settingId: String
        ): MutableList<MediaBean> {
            val json = JSONObject(settingId)
            val listing = json.optJSONArray("listing")
            protocol.fileNamesByDate.clear()
            val mediaBeanList = mutableListOf<MediaBean>()
            listing.apply {
                for (i in 0 until this.length()) {
                    val localJson = this.getJSONObject(i)
                    val fileName = localJson.names()[0].toString()
                    val name = "/tmp/SD0/AMBA/AKASO/$fileName"
                    val cover = "$name.hyt_amba_thumb"
                    val createTime = localJson.getString(fileName)
                    // Times that fail to parse become 0, so all such files share date key 0 and
                    // can match each other's AB.MP4 entry.
                    val date: Long = try {
                        protocol.dateFormat.parse(createTime)?.time ?: 0L
                    } catch (_: Exception) {
                        0L
                    }
                    if (fileName.endsWith("AB.MP4")) {
                        // A later AB.MP4 file with the same millisecond timestamp overwrites an
                        // earlier one.
                        protocol.fileNamesByDate[date] = fileName
                    } else {
                        // The extension is the text after the last dot, and a name without a dot
                        // yields the whole name. Only upper-case MP4 counts as video.
                        val extension = fileName.substring(
                            fileName.lastIndexOf(
                                "."
                            ) + 1
                        )
                        val isVideo = extension == "MP4"
                        val url = DeviceHost.url("http://192.168.42.1/AMBA/AKASO/$fileName")
                        val bean = LocalDataBase.getInstance().getMediaInfoDAO().queryMediaByKey(
                            fileName, date
                        )
                        val mediaBean = MediaBean(fileName, name, 0, cover, url, extension, isVideo)
                        if (isVideo) {
                            // The SUPE prefix test ignores case.
                            mediaBean.setSuperSteady(fileName.startsWith("SUPE", true))
                            mediaBean.playbackUrl = DeviceHost.url("http://192.168.42.1/AMBA/AKASO/$fileName")
                            mediaBean.duration = bean?.duration ?: 0
                        }
                        mediaBean.size = bean?.size ?: 0
                        mediaBean.date = date
                        mediaBeanList.add(mediaBean)
                    }
                }
            }
            mediaBeanList.sortWith(MediaBeanDateComparator())
            // After sorting, any bean whose date equals an AB.MP4 timestamp plays that file
            // instead of itself. Example: A.MP4 and AAB.MP4, both stamped 10:00:00, give one bean,
            // A.MP4, whose playbackUrl points at AAB.MP4. Photos can match too, since the lookup
            // ignores isVideo.
            mediaBeanList.forEach {
                if (protocol.fileNamesByDate[it.getDate()] != null) {
                    it.playbackUrl =
                        DeviceHost.url("http://192.168.42.1/AMBA/AKASO/" + protocol.fileNamesByDate[it.getDate()])
                }
            }
            return mediaBeanList
        }

        /**
         * Builds the option list from a reply whose "param" is tab-separated. Element 0 is always
         * skipped. Each later element is "key value", split on single spaces, and only the first
         * two parts are used. An element with no space throws IndexOutOfBoundsException.
         */
        private fun parseSettingParams(
            settingId: String, protocol: B8LiteProtocol, workMode: WorkMode, it: String
        ): List<Params> {
            val params = ArrayList<Params>()
            //解析对应功能参数，例如：1003 NUM_05+NUM_10+NUM_30
            val jsonObject = JSONObject(it)
            val paramList = jsonObject.optString("param")
            LogUtil.logVerboseWithTag(
                B8LiteProtocol::class.java.name,
                "获取设置参数: $paramList"
            )
            val parsedParams
                    = paramList.split("\\t".toRegex())
            // For 1006, elements containing OFF are dropped before the index-0 skip, so the
            // skipped element is the first one without OFF.
            val paramArray: List<String> = if (settingId == "1006") {
                val tempParams: MutableList<String> = ArrayList()
                for (param in parsedParams) {
                    if (param.contains("OFF")) {
                        continue
                    }
                    tempParams.add(param)
                }
                tempParams
            } else {
                parsedParams

            }
            for (i in 1 until paramArray.size) {
                val param = paramArray[i]
                if (param.isNotBlank()) {
                    val keyValue = param.split(" ".toRegex())
                    val key = keyValue[0]
                    var value = keyValue[1]
                    if (settingId == "1003") {
                        // For 1003, a value such as NUM_05 becomes "05" plus the localized burst
                        // unit; other values keep their raw text.
                        value = if (keyValue[1].contains("NUM_")) {
                            val number = keyValue[1].split("NUM_")[1]
                            number + protocol.appContext.getString(R.string.device_continuous_shooting_unit)
                        } else {
                            keyValue[1]
                        }
                    }

                    // The key is the code that gets written back, while the display name is built
                    // from the possibly rewritten value.
                    val setting = Params(
                        key, protocol.mapParamToValue(settingId, key),
                        protocol.getParamDisplayName(settingId, value)
                    )
                    if (workMode == WorkMode.NORMAL_VIDEO || workMode == WorkMode.HDR_VIDEO) {
                        // Option 180S of 2009 is grayed in NORMAL_VIDEO and HDR_VIDEO while
                        // codecParam is "1 H.265".
                        if (settingId.toInt() == 2009 && value == "180S" && protocol.codecParam == "1 H.265") {
                            setting.setWhetherToGray(true)
                        }
                    }

                    if ((workMode == WorkMode.TIME_LAPSE_VIDEO || workMode == WorkMode.SLOW_VIDEO || workMode == WorkMode.FAST_VIDEO) && settingId.toInt() == 3003 && key == "1") {
                        setting.setWhetherToGray(true)
                    }

                    // This rule relies on superSmooth having been refreshed by
                    // buildSettingWithSuperSmooth earlier in the same setParameter chain.
                    if (settingId.toInt() == 3015 && protocol.superSmooth && key == "1") {
                        setting.setWhetherToGray(true)
                    }

                    params.add(setting)
                }
            }
            return params
        }

        /**
         * If the 20191 reply's param mentions 16X, setting 2006 is shown as a grayed hybrid-zoom
         * placeholder with the FOV icon, and its real value is not fetched.
         */
        private fun buildSlowMotionSetting(
            protocol: B8LiteProtocol, settingId: String, workMode: WorkMode, reply: String
        ): Observable<Setting> {
            val jsonObject = JSONObject(reply)
            val param = jsonObject.optString("param")
            if (param.contains("16X")) {
                val setting = Setting(
                    protocol.getSettingName(settingId), settingId,
                    Params(protocol.appContext.getString(R.string.device_attr_hybrid_zoom)),
                    protocol.getSettingFlag(settingId)
                )
                setting.iconRes = R.drawable.selector_device_setting_fov
                setting.setWhetherToGray(true)
                return Observable.just(
                    setting
                )
            }
            // settingId is the setting being fetched, and reply is the 20191 reply JSON.
            return protocol.cmdClient.getSettingValue(settingId,
                AmbaConstant.workModeToValue(workMode)
            ).compose(protocol.paramTransformer(settingId))
        }

        /**
         * Same pattern for the remaining non-fast modes, keyed on the 20051 reply: only an exact
         * "1 STD" param yields the grayed placeholder. The reply is checked directly, and stdMode
         * is neither read nor updated here.
         */
        private fun buildHybridZoomSetting(
            protocol: B8LiteProtocol, settingId: String, workMode: WorkMode, it: String
        ): Observable<Setting> {
            val jsonObject = JSONObject(it)
            val param = jsonObject.optString("param")
            return if (param == "1 STD") {
                val setting = Setting(
                    protocol.getSettingName(settingId), settingId,
                    Params(protocol.appContext.getString(R.string.device_attr_hybrid_zoom)),
                    protocol.getSettingFlag(settingId)
                )
                setting.iconRes = R.drawable.selector_device_setting_fov
                setting.setWhetherToGray(true)
                Observable.just(
                    setting
                )
            } else {
                protocol.cmdClient.getSettingValue(settingId,
                    AmbaConstant.workModeToValue(workMode)
                ).compose(protocol.paramTransformer(settingId))
            }
        }

        /**
         * Returns the first argument, so the 4008 reply survives the 20051 round trip.
         */
        private fun keepValue(setting: String, it: String): String {
            return setting
        }

        private fun buildSettingWithSuperSmooth(
            workMode: WorkMode, settingId: String, protocol: B8LiteProtocol, it: String
        ): Observable<String> {
            // && binds tighter than ||, so 2004 qualifies only in NORMAL_VIDEO while 3015
            // qualifies in every mode.
            return if (workMode == WorkMode.NORMAL_VIDEO && settingId.toInt() == 2004 || settingId.toInt() == 3015) {
                protocol.cmdClient.sendCommand(
                    20051
                ).doOnNext {
                    updateSuperSmoothState(
                        protocol, it
                    )
                }.map { response ->
                    keepValue(
                        setting = it, response
                    )
                }
            } else {
                Observable.just(
                    it
                )
            }

        }
    }

}
