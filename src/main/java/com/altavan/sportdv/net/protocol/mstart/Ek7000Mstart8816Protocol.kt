/*
 * Drives a camera over Wi-Fi through a lazily obtained API whose property calls take and return
 * plain "key=value" text. Settings start in setWorkModeValue, where a group number selects setting
 * ids. loadSetting turns each id into a Setting with a title, group and icon. Option lists come
 * from fixed tables for the two resolution ids and from optionsCache for any other id. Recording
 * and storage methods first query the preview status or the card info, read one fixed line and
 * field, and throw ApiException to end the chain when the card is missing or short of space.
 * isConnected must run before any method that reads mContext, because that field is set only
 * there.
 */
package com.altavan.sportdv.net.protocol.mstart

import android.content.Context
import com.altavan.commlib.LogUtil
import com.altavan.commlib.exception.ApiException
import com.altavan.sportdv.R
import com.altavan.sportdv.SportApplication
import com.altavan.sportdv.bean.device.DeviceFeature
import com.altavan.sportdv.bean.device.Params
import com.altavan.sportdv.bean.device.Setting
import com.altavan.sportdv.bean.device.WorkMode
import com.altavan.sportdv.db.entity.MediaBean
import com.altavan.sportdv.di.ApiServiceEntryPoint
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

class Ek7000Mstart8816Protocol : IDeviceProtocol {

    val modelName = "Ek7000Mstart-8816"

    /**
     * Set only by isConnected and read by titleFor, loadSetting and getBatterySetting; reading
     * this lateinit before that call throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    /**
     * Resolved from the application's Hilt entry point on first use, so this class needs no
     * injection of its own.
     */
    private val api by lazy {
        EntryPointAccessors.fromApplication(
            SportApplication.getInstance(),
            ApiServiceEntryPoint::class.java
        ).newMstartApi
    }

    /**
     * previewStatusPath is read by takePhoto and stopWorkMode to find the recording state;
     * sdStatusPath is read by startWorkMode.
     */
    val previewStatusPath = "Camera.Preview.MJPEG.status.*"
    val sdStatusPath = "Camera.Menu.SDStatus"
    val menuPath = "Camera.Menu.*"
    /**
     * These ids are appended to "Camera.Menu." by loadSetting, and updateParam sends the setting
     * id it receives straight to setProperty.
     */
    private val videoResId = "VideoRes"
    private val imageResId = "ImageRes"

    private val fwVersionId = "FWversion"
    /**
     * formatSdCardId is never read from the device: loadSetting answers it locally, and
     * updateParam routes it to the format call.
     */
    private val formatSdCardId = "Formatsdcard"

    /**
     * Parses the time text of file listings; with no locale given, SimpleDateFormat uses the
     * device default locale.
     */
    private val dateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss") }

    /**
     * Read by loadSettingOptions for setting ids other than the two resolution ids; an id with no
     * entry yields an empty option list.
     */
    private val optionsCache by lazy { hashMapOf<String, List<String>>() }


    /**
     * Returns true without contacting the camera; its work is storing the context and giving the
     * two work modes their localized names, which later calls rely on.
     */
    override fun isConnected(context: Context): Boolean {
        mContext = context
        WorkMode.NORMAL_VIDEO.init(mContext.getString(R.string.mode_video_normal))
        WorkMode.NORMAL_PHOTO.init(mContext.getString(R.string.mode_photo_single))
        return true
    }

    override fun getDeviceStatus(): Observable<*> {
        return Observable.empty<Any>()
    }

    override fun disconnect() {
    }

    /**
     * Sends the phone's current local time to the camera and returns no thumbnail. Every field
     * after the year is zero-padded to two digits, so hour 9 and minute 7 become "$09$07";
     * Calendar.MONTH is zero-based, hence the + 1.
     */
    override fun getThumbnail(): Observable<*> {
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        val month = String.format("%02d", now.get(Calendar.MONTH) + 1)
        val day = String.format("%02d", now.get(Calendar.DAY_OF_MONTH))
        val hour = String.format("%02d", now.get(Calendar.HOUR_OF_DAY))
        val minute = String.format("%02d", now.get(Calendar.MINUTE))
        val second = String.format("%02d", now.get(Calendar.SECOND))
        // \$ puts a literal dollar sign between the fields; the camera's reply is discarded and
        // mapped to true.
        return api.setTimeSettings("$year\$$month\$$day\$$hour\$$minute\$$second").map { true }
    }

    override fun getFileList(): Observable<*> {
        var url = "rtsp:"
        url += "//" + WifiUtils.getGatewayAddress(SportApplication.getInstance())
        url += "/"
        url += "liveRTSP"
        url += "/"
        url += "av4"

        return Observable.just(url)
    }

    override fun uploadFileToDevice(souce: String?, saveFile: File): Observable<*> {
        // Passes souce and saveFile to RxUtils.downLoadFileProgree and returns its stream
        // unchanged.
        return RxUtils.downLoadFileProgree(souce, saveFile)
    }

    /**
     * Deletes each media file on the camera and emits its MediaBean once that delete call returns.
     * Slashes in the path become $, as the time call also uses, so "/Video/a.mp4" is sent as
     * "$Video$a.mp4". With flatMap the beans may be emitted out of input order.
     */
    override fun downloadFiles(mediaBeans: List<MediaBean>?): Observable<*> {
        return Observable.fromIterable(mediaBeans).flatMap {
            val path = it.filePath.replace("/", "\$")
            return@flatMap api.deleteFile(path).map { _ -> it }
        }
    }

    /**
     * Gives the resolution setting id used by group 301; any mode other than the two normal ones
     * yields an empty list, so no setting is loaded.
     */
    private fun resolutionIds(workMode: WorkMode): List<String> {
        val ids = mutableListOf<String>()
        when (workMode) {
            WorkMode.NORMAL_PHOTO -> {
                ids.add(imageResId)
            }
            WorkMode.NORMAL_VIDEO -> {
                ids.add(videoResId)
            }
            else -> {}
        }
        return ids
    }

    /**
     * workMode is ignored, and both ids are returned for every mode.
     */
    private fun formatAndVersionIds(workMode: WorkMode): List<String> {
        return arrayListOf(
            formatSdCardId,
            fwVersionId
        )
    }

    /**
     * Turns a custom group number into setting ids and loads them all, emitting one List of
     * Settings. Groups 302 and 303 emit an empty list. Any other number throws before an
     * Observable is built, so the caller gets a thrown exception rather than onError.
     */
    override fun setWorkModeValue(workMode: WorkMode, group: Int): Observable<*> {
        val settingIDs = when (group) {
            301 -> resolutionIds(workMode)
            302 -> listOf()
            303 -> listOf()
            304 -> formatAndVersionIds(workMode)
            else -> throw IllegalArgumentException("错误的参数 group  ${group}  没有这个自定义组的设置")
        }

        // toList waits for every setting and fails the whole result if any single request fails;
        // flatMap may change the order relative to settingIDs.
        return Observable.fromIterable(settingIDs)
            .flatMap {
                loadSetting(workMode, it)
            }
            .toList()
            .toObservable()
    }

    private fun photoPixelObservable(): Observable<*> {
        // Fixed option table, built fresh on each subscription; each entry passes the same text as
        // all three Params arguments.
        return Observable.fromCallable {
            arrayListOf(
                Params("20M", "20M", "20M"),
                Params("16M", "16M", "16M"),
                Params("12M", "12M", "12M"),
                Params("5M", "5M", "5M")
            )
        }
    }

    private fun videoResolutionsObservable(): Observable<*> {
        return Observable.fromCallable {
            arrayListOf(
                Params("4K30", "4K30", "4K30"),
                Params("2.7K30", "2.7K30", "2.7K30"),
                Params("1080P60", "1080P60", "1080P60"),
                Params("1080P30", "1080P30", "1080P30"),
                Params("720P120", "720P120", "720P120"),
                Params("720P60", "720P60", "720P60")
            )
        }
    }

    /**
     * The two resolution ids use the fixed tables. Any other id maps its cached strings to trimmed
     * Params, so a cache of [" On ", "Off"] gives Params("On","On","On") and
     * Params("Off","Off","Off").
     */
    private fun loadSettingOptions(settingID: String): Observable<*> {
        return when (settingID) {
            imageResId -> photoPixelObservable()

            videoResId -> videoResolutionsObservable()

            else -> {
                Observable.fromCallable {
                    val paramsList = mutableListOf<Params>()
                    optionsCache[settingID]?.also { options ->
                        options.forEach {
                            val trimmed = it.trim()
                            paramsList.add(Params(trimmed, trimmed, resolveParamsId(settingID, trimmed)))
                        }
                        options.toString()
                    }
                    return@fromCallable paramsList
                }
            }
        }
    }

    override fun getParamList(workMode: WorkMode?): Observable<*> {
        return Observable.just(true)
    }

    /**
     * Returns paramsId unchanged, so the id in each Params equals its displayed text.
     */
    private fun resolveParamsId(settingId: String, paramsId: String): String {
        return paramsId
    }

    /**
     * Fetches only the firmware version, as one Setting in group 204.
     */
    override fun getSettings(): Observable<*> {
        return loadSetting(WorkMode.NORMAL_VIDEO, fwVersionId)
    }

    private fun loadSetting(workMode: WorkMode, settingID: String): Observable<*> {
        // The format id is answered locally with a fixed action label and no request; every other
        // id is read from the device.
        if (settingID == formatSdCardId) {
            return Observable.just(
                Setting(
                    titleFor(settingID),
                    settingID,
                    Params(mContext.getString(R.string.set_do_reset_sd)),
                    groupFor(settingID)
                )
            )
        }
        // For a reply such as "OK\nCamera.Menu.VideoRes=4K30", the text after the first OK is
        // left-trimmed, split on =, and its second part is taken, giving "4K30". A reply with no =
        // throws IndexOutOfBoundsException inside map, which reaches subscribers as onError.
        return api.getProperty("Camera.Menu.${settingID}")
            .map { result ->
                val query = result.substringAfter("OK")
                    .trimStart().toString()
                val paramsValue = query.split("=")[1].trim().toString()
                val title = titleFor(settingID)
                val params = Params(
                    paramsValue,
                    paramsValue,
                    resolveParamsId(settingID, paramsValue)
                )
                val setting = Setting(
                    title,
                    settingID,
                    params,
                    groupFor(settingID)
                )
                // Only the two resolution ids get a drawable; iconFor returns -1 for every other
                // id.
                setting.iconRes = iconFor(settingID)
                return@map setting
            }
    }

    private fun iconFor(settingID: String): Int {
        if (settingID != videoResId && settingID != imageResId) {
            return -1
        }
        return R.drawable.selector_device_setting_video_size
    }

    /**
     * An id with no known title falls back to the raw id, so settings built from optionsCache
     * still show a label.
     */
    private fun titleFor(settingID: String): String {
        return if (settingID == formatSdCardId) {
            mContext.getString(R.string.set_reset_sd)
        } else if (settingID == videoResId) {
            mContext.getString(R.string.set_resolution)
        } else if (settingID == imageResId) {
            mContext.getString(R.string.set_photo_pixel)
        } else if (settingID == fwVersionId) {
            mContext.getString(R.string.set_dvr_version)
        } else {
            settingID
        }
    }

    /**
     * 201 is the fallback, so both resolution ids share that group, while format and firmware get
     * their own.
     */
    private fun groupFor(settingID: String): Int {
        return if (settingID == formatSdCardId) {
            203
        } else if (settingID == fwVersionId) {
            204
        } else {
            201
        }
    }

    override fun updateParam(
        workMode: WorkMode?,
        settingID: String,
        paramsId: String
    ): Observable<*> {
        // The format id starts a card format; any other id writes paramsId under that id. Either
        // reply is ignored and mapped to true.
        return if (settingID == formatSdCardId) {
            checkBattery()
        } else {
            api.setProperty(settingID, paramsId).map { true }
        }
    }

    /**
     * Calls only formatSdCard and maps the reply to true; no battery level is read here.
     */
    private fun checkBattery(): Observable<*> {
        return api.formatSdCard()
            .map {
                true
            }
    }

    override fun uploadFirmware(zipFile: java.io.File?, versionName: String?): Observable<*> {
        return Observable.empty<Any>()
    }

    /**
     * Reads the preview status and calls startRecording on the device only when the status reads
     * "Recording". A parse failure inside the try falls to the empty branch. Whenever the status
     * request succeeds, the stream ends by emitting true.
     */
    override fun takePhoto(): Observable<*> {
        return api.getProperty(previewStatusPath)
            .flatMap {
                return@flatMap try {
                    // Every "0" and "OK" is stripped before the text is split into lines; the
                    // first line containing "record" is then split on =, so "...record=Recording"
                    // gives the status "Recording".
                    val status = it.replace("0", "")
                        .replace("OK", "")
                        .trim()
                        .split("\n")
                        .let { texts ->
                            var target: List<String>? = null
                            for (i in 0..texts.size) {
                                if (texts[i].contains("record")) {
                                    target = texts[i].split("=")
                                    break
                                }
                            }
                            target
                        }
                        ?.let { statements ->
                            statements[1]?.trim().toString()
                        }
                    LogUtil.logWarning("当前录制状态===${status}")
                    if (status == "Recording") {
                        api.startRecording()
                    } else {
                        Observable.just("")
                    }
                } catch (e: Exception) {
                    Observable.just("")
                }
            }
            .flatMap {
                Observable.just(true)
            }
    }

    override fun stopRecording(): Observable<*> {
        return Observable.empty<Any>()
    }

    /**
     * Returns the option list for settingID; workMode is not used.
     */
    override fun setParameter(workMode: WorkMode, settingID: String): Observable<*> {
        return loadSettingOptions(settingID)
    }

    /**
     * Starts nothing on the device; it emits the two supported work modes.
     */
    override fun startRecording(): Observable<*> {
        return Observable.just(arrayListOf(WorkMode.NORMAL_VIDEO, WorkMode.NORMAL_PHOTO))
    }

    /**
     * All four feature flags are false.
     */
    override fun getDeviceFeature(): DeviceFeature {
        return DeviceFeature(false, false, false, false)
    }

    override fun getBatterySetting(): Observable<*> {
        // The level is the value after = on the third line of the BatInfo reply. A value below 720
        // fails the stream with ApiException 20220, so the caller's chain stops. A non-numeric
        // value fails it with NumberFormatException.
        return api.getProperty("Camera.Menu.BatInfo")
            .map {
                val batteryValue = it.split("\n")[2].split("=")[1]
                val battery = Integer.parseInt(batteryValue);
                if (battery < 720) {
                    throw ApiException(20220, mContext.getString(R.string.low_battary));
                }
                return@map Setting(
                    mContext.getString(R.string.set_battery_show),
                    "ATTR_BATTERY",
                    Params("ATTR_BATTERY", Integer.parseInt(batteryValue), batteryValue),
                    103,
                    204
                )
            }
    }

    /**
     * Checks the card before work starts. The third line of the SD status reply must not read
     * "card out". Then the CardInfo reply must not contain NONE and must show at least 300 MB
     * free. On success the CardInfo reply is emitted; each failure throws an ApiException that
     * becomes onError.
     */
    override fun startWorkMode(workMode: WorkMode?): Observable<*> {
        return api.getProperty(sdStatusPath)
            .flatMap {
                val statements = it.split("\n")
                if (statements[2].split("=")[1] == "card out") {
                    throw ApiException(2011, getStringRes(R.string.sdcard_not_exist))
                }
                api.getProperty("Camera.Menu.CardInfo.*")
                    .flatMap {
                        if (it.contains("NONE")) {
                            throw ApiException(2012, getStringRes(R.string.sdcard_check_tips))
                        } else {
                            // Free space is the value on the fourth line, with every M removed:
                            // "250M" becomes 250.0 and fails the check, while any value containing
                            // G, such as "1.5G", skips the check entirely.
                            var free = it.split("\n")[3].split("=")[1]
                            if (free.endsWith("M")) {
                                free = free.replace("M", "")
                            }
                            if (!free.contains("G")) {
                                // 大于300MB 才能拍照或者录像
                                if (free.toDouble() < 300) {
                                    throw ApiException(2012, getStringRes(R.string.pre_tip_sd_full))
                                }
                            }
                        }
                        Observable.just(it)
                    }
            }
    }

    /**
     * Reads strings through the application rather than mContext, so it works even before
     * isConnected has run.
     */
    fun getStringRes(stringRes: Int): String {
        return SportApplication.getInstance().getString(stringRes)
    }

    override fun getDeviceInfo(): Observable<*> {
        // Reports normal video mode without asking the camera.
        return Observable.just(WorkMode.NORMAL_VIDEO)
    }

    /**
     * Builds MediaBeans of one kind from an XML listing whose file elements hold name, size and
     * time children. Any parse error is printed, and the beans finished so far are returned,
     * possibly none. The body is closed in every case.
     */
    private fun parseMediaFiles(mediaRespBody: ResponseBody, isVideo: Boolean): MutableList<MediaBean> {
        val mediaFiles = mutableListOf<MediaBean>()

        try {
            val documentBuilderFactory = DocumentBuilderFactory.newInstance()
            // Refuse DTDs where the parser supports it, so no external entities get resolved
            try {
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
            } catch (ignored: Exception) {
            }
            val documentBuilder = documentBuilderFactory.newDocumentBuilder()
            val document = documentBuilder.parse(mediaRespBody.byteStream())
            val rootNode = document.documentElement

            // getElementsByTagName searches all descendants, so file elements at any depth are
            // collected.
            val mediaNodes = rootNode.getElementsByTagName("file")

            val mediaCount = mediaNodes.length

            for (mediaIndex in 0 until mediaCount) {
                val mediaNode = mediaNodes.item(mediaIndex)
                val media = MediaBean().also {
                    it.isVideo = isVideo
                }

                val childNodes = mediaNode.childNodes
                val childNodesCount = childNodes.length
                for (nodeIndex in 0 until childNodesCount) {
                    val node = childNodes.item(nodeIndex)

                    // Children other than name, size and time, including whitespace text nodes,
                    // are ignored.
                    when (node.nodeName) {
                        "name" -> {
                            // From the name "/Video/a.mp4", fileName is "a.mp4", suffix is "mp4"
                            // and sourceUrl is baseUrl plus the path. A video plays from
                            // ".../Video/.s_A/a.mp4" and takes its thumbnail from baseUrl +
                            // "/thumb/Video/a.mp4", while a photo reuses its source URL as the
                            // thumbnail.
                            media.filePath = node.textContent.trim().toString()
                            media.fileName = media.filePath.substringAfterLast("/")
                            media.suffix = media.filePath.substringAfterLast(".")
                            media.sourceUrl = NewMstartApi.baseUrl + media.filePath
                            if (isVideo) {
                                media.playbackUrl = media.sourceUrl.replace(
                                    "Video/",
                                    "Video/.s_A/"
                                )
                                media.thumbUrl = NewMstartApi.baseUrl + "/thumb" + media.filePath
                            } else {
                                media.thumbUrl = media.sourceUrl
                            }
                        }
                        "size" -> {
                            // A non-numeric size ends the whole listing through the outer catch,
                            // keeping only the files added before it.
                            media.size = node.textContent.trim().toString().toLong()
                        }
                        "time" -> {
                            // An unparsable or null time falls back to the current time, so the
                            // file is still listed.
                            media.date = try {
                                dateFormat.parse(node.textContent.trim().toString())?.time
                                    ?: System.currentTimeMillis()
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                                System.currentTimeMillis()
                            }
                        }
                    }
                }

                mediaFiles.add(media)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            mediaRespBody.close()
        }

        return mediaFiles;
    }

    /**
     * Lists files and sets no time. It waits for both the DCIM and Photo listings, parses DCIM as
     * videos and Photo as photos, and emits one list, newest first. If either request fails, zip
     * fails and no list is emitted.
     */
    override fun syncTime(): Observable<*> {
        val dcimListing = api.listFiles("DCIM")
        val photoListing = api.listFiles("Photo")
        return Observable.zip(dcimListing, photoListing) { dcimBody: ResponseBody, photoBody: ResponseBody ->
            val resultFiles = mutableListOf<MediaBean>()

            val videos = parseMediaFiles(dcimBody, true)
            val photos = parseMediaFiles(photoBody, false)

            resultFiles.addAll(videos)
            resultFiles.addAll(photos)

            if (resultFiles.size > 1) {
                // sortByDescending is stable, so files with equal dates keep videos ahead of
                // photos.
                resultFiles.sortByDescending {
                    it.date
                }
            }

            return@zip resultFiles
        }

    }

    /**
     * Checks the card, then starts the mode: video modes call startRecording, other modes call
     * captureVideo, and the reply maps to true.
     */
    override fun switchWorkMode(workMode: WorkMode): Observable<*> {
        return api.getProperty("Camera.Menu.CardInfo.*")
            .flatMap {
                // Unlike startWorkMode, NONE is searched for only in the text between the first
                // and second = after OK, not in the whole reply.
                if (it.substringAfter("OK").trimStart().toString().split("=")[1].trim().toString().contains("NONE")) {
                    throw ApiException(2010, getStringRes(R.string.sdcard_check_tips))
                } else {
                    var free = it.split("\n")[3].split("=")[1]
                    if (free.endsWith("M")) {
                        free = free.replace("M", "")
                    }
                    if (!free.contains("G")) {
                        // 大于300MB 才能拍照或者录像
                        if (free.toDouble() < 300) {
                            throw ApiException(2012, getStringRes(R.string.pre_tip_sd_full))
                        }
                    }
                }
                if (workMode.isVideo()) {
                    api.startRecording()
                } else {
                    api.captureVideo()
                }
            }
            .map {
                true
            }
    }

    /**
     * Parses the status the same way as takePhoto. When the camera reports Recording it sends
     * startRecording; otherwise, or on a parse error, it simply emits true.
     */
    override fun stopWorkMode(workMode: WorkMode?): Observable<*> {
        return api.getProperty(previewStatusPath)
            .flatMap {
                return@flatMap try {
                    val status = it.replace("0", "")
                        .replace("OK", "")
                        .trim()
                        .split("\n")
                        .let { texts ->
                            var target: List<String>? = null
                            for (i in 0..texts.size) {
                                if (texts[i].contains("record")) {
                                    target = texts[i].split("=")
                                    break
                                }
                            }
                            target
                        }
                        ?.let { statements ->
                            statements[1]?.trim().toString()
                        }
                    LogUtil.logWarning("当前录制状态===${status}")
                    if (status == "Recording") {
                        api.startRecording()
                            .map {
                                true
                            }
                    } else {
                        Observable.just(true)
                    }
                } catch (e: Exception) {
                    Observable.just(true)
                }
            }
    }
}
