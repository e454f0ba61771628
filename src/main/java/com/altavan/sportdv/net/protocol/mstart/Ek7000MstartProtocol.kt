/*
 * Implements IDeviceProtocol for one camera model by turning each interface call into MstartApi
 * requests wrapped in RxJava Observables. Setting values come back as text replies, and the value
 * is taken as the second field of a split on "=" after any leading "OK". Option lists for settings
 * are read from an XML menu response into menuCache, which the parameter-list and setting-update
 * calls read later. isConnected must run before any setting title is built, because it assigns
 * mContext and labels the two work modes. Media listings are parsed from two XML responses into
 * MediaBean objects sorted newest first.
 */
package com.altavan.sportdv.net.protocol.mstart

import android.content.Context
import androidx.annotation.StringRes
import com.altavan.commlib.exception.ApiException
import com.altavan.sportdv.R
import com.altavan.sportdv.SportApplication
import com.altavan.sportdv.bean.device.DeviceFeature
import com.altavan.sportdv.bean.device.Params
import com.altavan.sportdv.bean.device.Setting
import com.altavan.sportdv.bean.device.WorkMode
import com.altavan.sportdv.db.entity.MediaBean
import com.altavan.sportdv.di.ApiServiceEntryPoint
import com.altavan.sportdv.net.protocol.DeviceHost
import com.altavan.sportdv.net.protocol.IDeviceProtocol
import com.altavan.sportdv.rxjava.RxUtils
import com.altavan.sportdv.utils.WifiUtils
import dagger.hilt.android.EntryPointAccessors
import io.reactivex.Observable
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import javax.xml.parsers.DocumentBuilderFactory
import okhttp3.ResponseBody

class Ek7000MstartProtocol : IDeviceProtocol {

    /**
     * These ids are sent to the device as property names, matched in the title, icon and type
     * lookups, and used as keys into menuCache.
     */
    private val resolutionSettingId = "Videores"
    private val firmwareVersionSettingId = "Camera.Menu.FWversion"
    private val formatSdcardSettingId = "Formatsdcard"
    private val deviceModel = "Ek7000Mstart"

    /**
     * Only values of the resolution setting are remapped, and everything else passes through
     * unchanged. For example, "4K15" becomes "4K30" and "4k24" becomes "EIS4K30", while unlisted
     * values such as "1440P30" stay as they are. The result fills the third Params field.
     */
    private fun normalizeParamId(settingId: String, paramsId: String): String {
        if (settingId != resolutionSettingId) return paramsId
        return when (paramsId) {
            "720P120" -> "720P120"
            "4K15" -> "4K30"
            "4k24" -> "EIS4K30"
            "2.7K30" -> "2.7K30"
            "720P60" -> "720P60"
            "1080P30" -> "1080P30"
            "1080P60" -> "1080P60"
            else -> paramsId
        }
    }

    /**
     * Reads mContext, so calling this before isConnected throws
     * UninitializedPropertyAccessException. An unknown id is returned as its own title.
     */
    private fun getSettingTitle(settingId: String): String =
        when (settingId) {
            formatSdcardSettingId -> mContext.getString(R.string.set_reset_sd)
            resolutionSettingId -> mContext.getString(R.string.set_resolution)
            firmwareVersionSettingId -> mContext.getString(R.string.set_dvr_version)
            else -> settingId
        }

    /**
     * -1 marks a setting without an icon, and only the resolution setting has one.
     */
    private fun getSettingIconRes(settingId: String): Int =
        when (settingId) {
            resolutionSettingId -> R.drawable.selector_device_setting_video_size
            else -> -1
        }

    /**
     * Formatting maps to 203, firmware version to 204, and every other id to 201. The value is
     * passed as the type argument of Setting.
     */
    private fun getSettingType(settingId: String): Int =
        when (settingId) {
            formatSdcardSettingId -> 203
            firmwareVersionSettingId -> 204
            else -> 201
        }

    /**
     * Keyed by the id attribute of each menu element parsed in takePhoto, with the item ids in
     * document order. While it is empty, getParamList and setParameter fall back to fixed
     * defaults.
     */
    val menuCache: HashMap<String, List<String>> by lazy {
        HashMap()
    }
    lateinit var mContext: Context


    /**
     * Resolved on first use through the Hilt entry point of the application, not through mContext.
     */
    val api: MstartApi by lazy {
        val app = SportApplication.getInstance()
        EntryPointAccessors.fromApplication(app, ApiServiceEntryPoint::class.java).getMstartApi()
    }

    /**
     * Parses media timestamps such as "yyyy-MM-dd HH:mm:ss" in the default time zone, and one
     * instance is shared by every parseMediaList call.
     */
    val dateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    }

    /**
     * Only NORMAL_PHOTO and NORMAL_VIDEO get the resolution setting, and any other mode yields an
     * empty list.
     */
    private fun getVideoSettingIds(workMode: WorkMode): List<String> {
        return mutableListOf<String>().apply {
            when (workMode) {
                WorkMode.NORMAL_PHOTO, WorkMode.NORMAL_VIDEO -> {
                    add(resolutionSettingId)
                }

                else -> {}
            }
        }
    }

    /**
     * workMode is ignored, so every mode gets formatting followed by firmware version.
     */
    private fun getSystemSettingIds(workMode: WorkMode): List<String> {
        return arrayListOf(
            formatSdcardSettingId,
            firmwareVersionSettingId
        )
    }


    private fun parseMediaList(mediaRespBody: ResponseBody, isVideo: Boolean): List<MediaBean> {
        val list = ArrayList<MediaBean>()
        val docBuilderFactory = DocumentBuilderFactory.newInstance()
            .newDocumentBuilder()
        // use closes the response body once parsing ends, whether or not parsing throws.
        val doc = mediaRespBody.use { docBuilderFactory.parse(it.byteStream()) }
        val elements = doc.documentElement
            .getElementsByTagName("file")
        //解析文件列表
        for (i in 0 until elements.length) {
            val item = elements.item(i)
            val bean = MediaBean()
            bean.isVideo = isVideo
            // Only direct children are examined. Whitespace text nodes are named "#text", so they
            // match no branch.
            for (j in 0 until item.childNodes.length) {
                val child = item.childNodes.item(j)
                when (child.nodeName) {
                    "name" -> {
                        bean.filePath = child.textContent.trim()
                        bean.fileName = bean.filePath.substringAfterLast("/")
                        bean.suffix = bean.filePath.substringAfterLast(".")
                        bean.sourceUrl = DeviceHost.url(MstartApi.baseUrl + bean.filePath)
                        if (isVideo) {
                            bean.playbackUrl = bean.sourceUrl
                            bean.thumbUrl =
                                DeviceHost.url(MstartApi.baseUrl + "/thumb" + bean.filePath.substringAfter("/SD"))
                        } else {
                            bean.thumbUrl = bean.sourceUrl
                        }
                    }

                    "size" -> {
                        // A non-numeric size throws NumberFormatException, which is not caught
                        // here and therefore reaches the subscriber of syncTime as an error.
                        bean.size = child.textContent.trim().toLong()
                    }

                    "time" -> {
                        // An unparsable or missing time falls back to the current time, so such
                        // entries sort as the newest.
                        bean.date = try {
                            dateFormat.parse(child.textContent.trim())?.time
                                ?: System.currentTimeMillis()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            System.currentTimeMillis()
                        }
                    }

                    "format" -> {
                        if (isVideo) {
                            bean.duration = try {
                                // The "time" attribute is truncated, so "12.7" gives 12. A missing
                                // attribute or a non-numeric value gives 0, and photos keep the
                                // default duration.
                                child.attributes.getNamedItem("time").nodeValue.toFloat().toInt()
                            } catch (e: Exception) {
                                0
                            }
                        }
                    }
                }
            }
            list.add(bean)
        }
        return list
    }


    /**
     * The reply content is discarded, and any emitted item becomes true while errors pass through
     * unchanged.
     */
    fun formatSdcardResult(): Observable<Boolean> {
        return api.formatSdCard().map { true }
    }

    fun getSettingValue(workMode: WorkMode, settingId: String): Observable<Setting> {
        val settingType = getSettingType(settingId)
        // Formatting makes no device call. It yields a Setting whose value is the localized action
        // label.
        if (settingId == formatSdcardSettingId) {
            val setting = Setting(
                getSettingTitle(settingId), settingId,
                Params(getStringById(R.string.set_do_reset_sd)),
                settingType
            )
            return Observable.just(setting)
        }
        // For example, a reply "OK Videores=4K15" trims to "Videores=4K15" and gives v = "4K15",
        // which becomes Params("4K15", "4K15", "4K30"). A reply without "=" throws inside map and
        // reaches the subscriber as onError.
        return api.getProperty(settingId).map { value ->
            val v = value.substringAfter("OK").trimStart().split("=")[1].trim()
            Setting(
                getSettingTitle(settingId), settingId,
                Params(v, v, normalizeParamId(settingId, v)),
                settingType
            ).apply {
                iconRes = getSettingIconRes(settingId)
            }
        }
    }

    /**
     * Only the firmware version setting is fetched, with a fixed mode that getSettingValue
     * ignores.
     */
    override fun getSettings(): Observable<Setting> {
        return getSettingValue(WorkMode.NORMAL_VIDEO, firmwareVersionSettingId)
    }


    // region 参数相关

    override fun getParamList(workMode: WorkMode?): Observable<Boolean> {
        // When the device menu has been cached, the resolution is set to its first option.
        // Otherwise "4K15" is written. Either way, success maps to true.
        val list = menuCache[resolutionSettingId]
        if (list != null) {
            return updateParam(WorkMode.NORMAL_VIDEO, resolutionSettingId, menuCache[resolutionSettingId]!![0])
                .map { true }
        }
        return updateParam(WorkMode.NORMAL_VIDEO, resolutionSettingId, "4K15")
            .map { true }
    }

    override fun getParamValue(settingId: String?): String {
        return super.getParamValue(settingId)
    }

    /**
     * 创建一个默认列表
     */
    private fun defaultPhotoParams(): List<Params> {
        return arrayListOf(
            Params("4K15", "4k15", "5MB"),
            Params("2.7K30", "2.7K30", "3MB"),
            Params("1080P30", "1080P30", "2MB"),
            Params("720P60", "720P60", "1MB")
        )
    }

    /**
     * Used for video resolution only until takePhoto has cached a resolution menu.
     */
    private fun defaultVideoParams(): List<Params> {
        return arrayListOf(
            Params("4K15", "4k15", "4K30"),
            Params("2.7K30", "2.7K30", "2.7K30"),
            Params("1080P60", "1080P60", "1080P60"),
            Params("1080P30", "1080P30", "1080P30"),
            Params("720P120", "720P120", "720P120"),
            Params("720P60", "720P60", "720P60")
        )
    }

    /**
     * All four feature flags are off.
     */
    override fun getDeviceFeature() = DeviceFeature(false, false, false, false)

    /**
     * Checks run in order. Photo resolution always uses the defaults, video resolution uses them
     * only before caching, and every other setting reads menuCache. fromCallable builds the list
     * only on subscription.
     */
    override fun setParameter(workMode: WorkMode, settingID: String): Observable<List<Params>> {
        if (workMode == WorkMode.NORMAL_PHOTO && settingID == resolutionSettingId) {
            return Observable.fromCallable {
                defaultPhotoParams()
            }
        }
        if (workMode == WorkMode.NORMAL_VIDEO
            && settingID == resolutionSettingId
            && menuCache[resolutionSettingId] == null
        ) {
            return Observable.fromCallable {
                defaultVideoParams()
            }
        }
        return Observable.fromCallable {
            loadParamsForSetting(settingID)
        }
    }

    /**
     * Formatting ignores paramsId and triggers the format call. Every other id is written with
     * setProperty, and workMode is unused.
     */
    override fun updateParam(workMode: WorkMode?, settingId: String, paramsId: String): Observable<Boolean> {
        if (settingId == formatSdcardSettingId) {
            return formatSdcardResult()
        }
        return api.setProperty(settingId, paramsId).map { true }
    }

    /**
     * Groups 301 and 304 produce ids, 302 and 303 are empty, and any other value throws before an
     * Observable exists. flatMap can reorder the settings by completion time, and toList emits
     * once after all finish, giving an empty list for an empty group.
     */
    override fun setWorkModeValue(workMode: WorkMode, group: Int): Observable<List<Setting>> {
        val ids = when (group) {
            301 -> getVideoSettingIds(workMode)
            302 -> mutableListOf()
            303 -> mutableListOf<String>()
            304 -> getSystemSettingIds(workMode)
            else -> throw IllegalArgumentException("错误的参数 group  $group  没有这个自定义组的设置")
        }
        return Observable.fromIterable(ids)
            .flatMap { getSettingValue(workMode, it) }
            .toList()
            .toObservable()
    }

    // endregion 参数相关 结束

    override fun getDeviceStatus(): Observable<Any> {
        // Completes at once without emitting anything.
        return Observable.empty()
    }

    override fun getDeviceInfo(): Observable<WorkMode> {
        // Reports NORMAL_VIDEO without querying the device.
        return Observable.just(WorkMode.NORMAL_VIDEO)
    }

    override fun getBatteryLevel(): Observable<Any> {
        return super.getBatteryLevel()
    }

    override fun getFileList(): Observable<String> {
        // The RTSP URL is built from the current Wi-Fi gateway address, so it is only meaningful
        // while connected to the camera's network.
        val ip = WifiUtils.getGatewayAddress(SportApplication.getInstance())
        return Observable.just(
            "rtsp://$ip/liveRTSP/av4"
        )
    }

    /**
     * For each bean this sends deleteFile with the bean's filePath and emits the bean after that
     * request succeeds. flatMap runs the requests concurrently, so emission follows completion
     * order.
     */
    override fun downloadFiles(mediaBeans: List<MediaBean>?): Observable<Any> {
        return Observable.fromIterable(mediaBeans)
            .flatMap { bean ->
                api.deleteFile(bean.filePath).map { bean }
            }
    }

    override fun syncTime(): Observable<Any> {
        // zip waits for one reply from each listing. Videos are parsed before photos, and the
        // merged list is sorted by date, newest first.
        return Observable.zip(
            api.listFiles("Video"),
            api.listFiles("Photo")
        ) { videoBody, photoBody ->
            val list = ArrayList<MediaBean>()
            list.addAll(parseMediaList(videoBody, true))
            list.addAll(parseMediaList(photoBody, false))
            if (list.size > 1) {
                list.sortByDescending { it.date }
            }
            list
        }
    }

    override fun uploadFileToDevice(souce: String?, saveFile: File): Observable<Float> {
        // Passes source and target straight to RxUtils.downLoadFileProgree and returns its
        // Observable unchanged.
        return RxUtils.downLoadFileProgree(souce, saveFile)
    }

    override fun getPreviewUrl(): Observable<Any> {
        return Observable.empty()
    }

    override fun isConnected(context: Context): Boolean {
        // Stores the context that getSettingTitle needs, then sets the display labels of both
        // modes. It returns true without contacting the device.
        this.mContext = context
        //初始化工作模式
        WorkMode.NORMAL_VIDEO.init(context.getString(R.string.mode_video_normal))
        WorkMode.NORMAL_PHOTO.init(context.getString(R.string.mode_photo_single))
        return true
    }

    override fun disconnect() {
    }

    override fun uploadFirmware(zipFile: File?, versionName: String?): Observable<Any> {
        return Observable.empty()
    }

    override fun startWorkMode(mode: WorkMode?): Observable<Any> {
        return Observable.empty()
    }

    override fun startRecording(): Observable<List<WorkMode>> {
        // Lists the two supported modes, video first.
        return Observable.just(arrayListOf(WorkMode.NORMAL_VIDEO, WorkMode.NORMAL_PHOTO))
    }

    override fun stopRecording(): Observable<Any> {
        return Observable.empty()
    }

    override fun getThumbnail(): Observable<Boolean> {
        // 获取当前时间
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1 // 月份从0开始，需要加1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)
        // Sends the local clock as fields joined by "$" without zero padding, so a month of 3 is
        // sent as "3" rather than "03".
        return api.setTimeSettings(
            "$year$$month$$day$$hour$$minute$$second"
        ).map { true }
    }

    override fun switchWorkMode(workMode: WorkMode): Observable<Boolean> {
        // If no captures remain, the ApiException thrown inside flatMap becomes onError and no
        // capture request is sent. Otherwise video modes call startRecording and the others call
        // captureVideo.
        return api.getRemainingCaptures().flatMap { value ->
            val result = value.substringAfter("OK").trimStart().split("=")[1].trim()
            if (result == "0") {
                throw ApiException(
                    2010,
                    getStringById(R.string.sdcard_check_tips)
                )
            }
            if (workMode.isVideo) {
                api.startRecording()
            } else {
                api.captureVideo()
            }
        }.map { true }
    }


    override fun takePhoto(): Observable<Any> {
        // Runs strictly in sequence, with each step starting only after the previous one emits. If
        // the record status reads "Recording", startRecording is sent first. The preview status
        // and the two remaining-count replies are discarded, and the final step fills menuCache
        // from the menu XML.
        return api.getRecordStatus()
            .flatMap { value ->
                val result = value.substringAfter("OK").trimStart().split("=")[1].trim()
                if (result == "Recording") {
                    api.startRecording()
                } else {
                    Observable.just("")
                }
            }
            .flatMap {
                api.getPreviewStatus()
            }
            .flatMap {
                api.getProperty("Camera.Record.Remaining")
            }
            .flatMap {
                api.getProperty("Camera.Capture.Remaining")
            }
            .flatMap {
                api.getCamMenu()
            }
            .map {
                val docBuilderFactory = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder()
                val doc = docBuilderFactory.parse(it.byteStream())
                val elements = doc.documentElement
                    .getElementsByTagName("menu")
                for (i in 0 until elements.length) {
                    val item = elements.item(i)
                    val att = item.attributes.getNamedItem("id")
                    val key = att.nodeValue
                    val list = mutableListOf<String>()
                    for (j in 0 until item.childNodes.length) {
                        val child = item.childNodes.item(j)
                        // Only <item> children count, and their id attributes keep document order.
                        // The list replaces any earlier entry for the same menu id, while other
                        // keys stay.
                        if ("item" == child.nodeName) {
                            list.add(
                                child.attributes.getNamedItem("id").nodeValue
                            )
                        }
                    }
                    menuCache[key] = list
                    it.close()
                }
                true
            }
    }

    /**
     * Each cached option is trimmed and normalized. A setting absent from the cache gives an empty
     * list rather than an error.
     */
    private fun loadParamsForSetting(settingId: String): List<Params> {
        val list = ArrayList<Params>()
        val paramList = menuCache[settingId]
        if (paramList != null) {
            for (p in paramList) {
                val value = p.trim()
                list.add(Params(value, value, normalizeParamId(settingId, value)))
            }
        }
        paramList.toString()
        return list
    }

    override fun stopWorkMode(workMode: WorkMode?): Observable<Boolean> {
        // Sends the same startRecording request used by the video branch of switchWorkMode, and
        // maps success to true.
        return api.startRecording()
            .map { true }
    }

    fun getStringById(@StringRes stringResId: Int): String {
        // Uses the application context, so unlike getSettingTitle it works before isConnected has
        // run.
        val context = SportApplication.getInstance()
        return context.getString(stringResId)
    }
}
