/*
 * Implements the device protocol for a camera reached over Wi-Fi. Each interface call becomes one
 * or more property, menu or file requests on the injected GO9MstartApi, and the plain-text and XML
 * replies are parsed into Setting, Params, WorkMode and MediaBean objects. isConnected must run
 * first, because it stores the Context that titles, battery parsing and value display read.
 * Setting options come from a menu XML that is parsed once into menuCache and reused, with fixed
 * defaults for ids the device menu lacks. Shooting first checks the SD card and then records or
 * captures, while stopping a recording blocks and polls the device until recording ends; a
 * separate heartbeat interval watches the RTSP stream.
 */
package com.altavan.sportdv.net.protocol.mstart

import android.content.Context
import com.altavan.commlib.LogUtil
import com.altavan.commlib.exception.ApiException
import com.altavan.commlib.utils.LanguageUtils
import com.altavan.commlib.utils.RxBus
import com.altavan.sportdv.R
import com.altavan.sportdv.SportApplication
import com.altavan.sportdv.bean.device.DeviceFeature
import com.altavan.sportdv.bean.device.Params
import com.altavan.sportdv.bean.device.Setting
import com.altavan.sportdv.bean.device.WorkMode
import com.altavan.sportdv.db.entity.MediaBean
import com.altavan.sportdv.di.ApiServiceEntryPoint
import com.altavan.sportdv.event.Go9DeviceRecordEvent
import com.altavan.sportdv.event.IJKCacheEvent
import com.altavan.sportdv.net.protocol.IDeviceProtocol
import com.altavan.sportdv.rxjava.HttpObserver
import com.altavan.sportdv.rxjava.RxUtils
import com.altavan.sportdv.utils.WifiUtils
import dagger.hilt.android.EntryPointAccessors
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.w3c.dom.Node
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit
import javax.xml.parsers.DocumentBuilderFactory

/**
 * State kept across calls: the Context set by isConnected, the heartbeat and record-poll
 * subscriptions, and menuCache filled by parseMenuXml.
 */
class GO9MstarProtocol : IDeviceProtocol {

    /**
     * Set only in isConnected; any title, battery or display lookup before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context
    /**
     * Readable from outside so callers can check whether a heartbeat is running; it is replaced on
     * each postHeartBeat call.
     */
    var heartBeatDisposable: Disposable? = null
        private set
    /**
     * Subscription of the event poll started after recording begins; it is cleared after its sixth
     * tick, or disposed by stopWorkMode or by a new startRecordPolling.
     */
    private var recordPollDisposable: Disposable? = null

    // 菜单缓存：settingsId -> List<String>
    val menuCache by lazy { HashMap<String, List<String>>() }

    // 设置项 ID 常量
    private val videoResId = "VideoRes"           // 视频分辨率
    private val photoResId = "ImageRes"           // 拍照分辨率
    private val firmwareVersionId = "FWversion"   // 固件版本
    private val formatSdCardId = "Formatsdcard"   // 格式化 SD 卡
    private val soundRecordId = "SoundRecord"     // 录音
    private val videoLoopId = "VideoCly"          // 视频循环
    private val loopingVideoId = "LoopingVideo"   // 循环录像时间
    private val antiShakeId = "AntiShake"         // 防抖
    private val recordStampId = "RecStamp"        // 时间戳
    private val upsideDownId = "UpsideDown"       // 画面翻转
    private val statusLightsId = "StatusLights"   // 状态灯
    private val factoryResetId = "FactoryReset"   // 恢复出厂
    private val displayId = "Display"           // 显示
    private val promptSoundId = "PromptSound"     // 提示音
    private val batteryLevelId = "BatteryLevel"     // 电池电量
    /**
     * deviceStatusId and mjpegStatusId are full property paths read unchanged, while the short ids
     * above are written bare to setProperty or read with a Camera.Menu. prefix.
     */
    private val deviceStatusId = "Camera.Menu.DevStatus"
    private val mjpegStatusId = "Camera.Preview.MJPEG.status.*"
    private val sdStatusId = "Camera.Menu.SDStatus"
    private val allMenuId = "Camera.Menu.*"

    // 防频闪
    private val flickerId = "Flicker"
    // 自动关机
    private val autoPowerOffId = "AutoPowerOff"
    // 缩时录影
    private val timelapseId = "Timelapse"
    // 设备型号
    private val modelName = "GO9-Mstart-8816"
    // 日期格式化
    val dateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss") }
    /**
     * Resolved lazily through the Hilt entry point on the application, so the first network call
     * needs the application instance but construction does not.
     */
    val apiService: GO9MstartApi by lazy {
        EntryPointAccessors.fromApplication(SportApplication.getInstance(), ApiServiceEntryPoint::class.java)
            .getGo9MstartApi()
    }


    // ========== 生命周期 ==========

    // 定时发送心跳包（5s 后开始，每 2s 一次）
    fun postHeartBeat() {
        // Dispose the previous interval first, so repeated calls never leave two heartbeats
        // running; the first tick comes after 5 s and the next ones every 2 s.
        heartBeatDisposable?.dispose()
        heartBeatDisposable =
            Observable.interval(5, 2, TimeUnit.SECONDS).compose(RxUtils.composeIoScheduler())
                .subscribe { sendHeartBeat(it) }
    }

    /**
     * Does not probe the device: it keeps the Context, labels the two supported modes with
     * localized names and then reports connected.
     */
    override fun isConnected(context: Context): Boolean {
        this.mContext = context
        WorkMode.NORMAL_VIDEO.init(context.getString(R.string.mode_video_normal))
        WorkMode.NORMAL_PHOTO.init(context.getString(R.string.mode_photo_single))
        return true
    }

    override fun disconnect() {
        // Only the heartbeat is stopped here; the record poll ends by its own count or in
        // stopWorkMode.
        if (heartBeatDisposable != null && !heartBeatDisposable?.isDisposed!!) {
            heartBeatDisposable?.dispose()
        }
    }

    // ========== 播放 ==========

    override fun getFileList(): Observable<String> =
        Observable.just("rtsp://${WifiUtils.getGatewayAddress(SportApplication.getInstance())}/liveRTSP/av4")

    /**
     * Pushes the phone's local time to the camera as year$MM$dd$HH$mm$ss. Calendar months are
     * zero-based, so month index 0 is sent as 01, and every field except the year is zero-padded
     * to two digits.
     */
    override fun getThumbnail(): Observable<Boolean> {
        // 设置时间  格式: 年$月$日$时$分$秒
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = String.format("%02d", calendar[Calendar.MONTH] + 1)
        val day = String.format("%02d", calendar[Calendar.DAY_OF_MONTH])
        val hour = String.format("%02d", calendar[Calendar.HOUR_OF_DAY])
        val minute = String.format("%02d", calendar[Calendar.MINUTE])
        val second = String.format("%02d", calendar[Calendar.SECOND])
        // Any reply counts as success; only an error from setTimeSettings fails the stream.
        return apiService.setTimeSettings("${year}$${month}$${day}$${hour}$${minute}$${second}")
            .map { true }
    }

    /**
     * Reads the battery property block and turns it into a Setting through parseBatterySetting.
     */
    override fun getBatterySetting() =
        apiService.getProperty("Camera.Menu.$batteryLevelId").map { parseBatterySetting(it) }

    // 获取媒体文件列表
    override fun syncTime(): Observable<List<MediaBean>> {
        // Videos come from the DCIM listing and photos from the Photo listing. zip waits for both
        // replies, so an error in either one fails the whole list.
        val dcimListing = apiService.listFiles("DCIM")
        val photoListing = apiService.listFiles("Photo")
        return Observable.zip(dcimListing, photoListing) { dcimBody, photoBody ->
            val mediaList = mutableListOf<MediaBean>()
            val videos = parseMediaList(dcimBody, true)
            val photos = parseMediaList(photoBody, false)
            mediaList.addAll(videos)
            mediaList.addAll(photos)
            // Newest first, by the date parsed from each file's time node.
            if (mediaList.size > 1) {
                mediaList.sortByDescending { it.date }
            }
            mediaList
        }
    }

    /**
     * Deletes each given file on the camera and emits its MediaBean once that deletion succeeds.
     */
    override fun downloadFiles(mediaBeans: List<MediaBean>?): Observable<MediaBean> = delete(mediaBeans)


    // ========== 配置 ==========


    override fun setWorkModeValue(workMode: WorkMode, group: Int): Observable<List<Setting>> {
        // Group codes pick the id set: 301 gives the resolution for the mode, 302 gives none, 303
        // gives the video-only options and 304 the common ones. Any other code throws before a
        // request is made.
        val list: List<String> = when (group) {
            301 -> getDefaultSettingIds(workMode)
            302 -> arrayListOf()
            303 -> getVideoSettingIds(workMode)
            304 -> getAdvancedSettingIds(workMode)
            else -> throw IllegalArgumentException("错误的参数 group  $group  没有这个自定义组的设置")
        }
        // flatMap merges the per-id requests, so the list follows the order in which replies
        // arrive, not the order of the ids; one failed read fails the whole list.
        return Observable.fromIterable(list)
            .flatMap { buildSettingObservable(workMode, it) }
            .toList()
            .toObservable()
    }

    // 获取固件版本设置项
    override fun getSettings() = buildSettingObservable(WorkMode.NORMAL_VIDEO, firmwareVersionId)

    // 获取某设置项的参数列表
    override fun setParameter(workMode: WorkMode, settingID: String) : Observable<List<Params>>{
        // The menu XML is fetched only while the cache is empty. Once parseMenuXml has stored any
        // entry, later lookups read the cache without a request.
        val cached = menuCache
        return if (cached.isEmpty()) {
            // If the menu cannot be parsed, the cache stays empty and loadSettingOptions falls
            // back to defaultOptionsFor.
            apiService.getCamMenu()
                .flatMap { parseMenuXml(it) }
                .flatMap { fetchSettingOptions(settingID) }
        } else {
            fetchSettingOptions(settingID)
        }
    }

    /**
     * 修改设置参数
     */
    override fun updateParam(workMode: WorkMode?, settingId: String, paramsId: String) : Observable<Boolean>{
        // 格式化 SD 卡
        if (settingId == formatSdCardId) return checkSdFormatAvailable()
        // 恢复出厂设置
        if (settingId == factoryResetId) return checkFactoryResetAvailable()

        // 开了循环录像，关闭缩时录影
        if (settingId == videoLoopId && paramsId != "OFF") {
            // Loop recording and time-lapse exclude each other. Turning loop on first writes
            // time-lapse OFF, and loop is set only after that reply; writing OFF to either one
            // skips this step.
            return apiService.setProperty(timelapseId, "OFF").flatMap {
                apiService.setProperty(settingId, paramsId).map { true }
            }
        }
        // 开了缩时录影，关闭循环录像
        if (settingId == timelapseId && paramsId != "OFF") {
            // Mirror of the loop case: loop is switched OFF before time-lapse is set.
            return apiService.setProperty(videoLoopId, "OFF").flatMap {
                apiService.setProperty(settingId, paramsId).map { true }
            }
        }

        // 其余设置
        return apiService.setProperty(settingId, paramsId).map { true }
    }

    // ========== 录制 ==========

    override fun stopRecording() = Observable.empty<Boolean>()

    // 停止录像：取消录制轮询，检查录制状态并等待录像停止
    override fun stopWorkMode(workMode: WorkMode?): Observable<Boolean> {
        // Stop the event poll first, so no Go9DeviceRecordEvent is posted while recording is being
        // stopped.
        if (recordPollDisposable != null && recordPollDisposable?.isDisposed == false)
            recordPollDisposable?.dispose()

        // Reads the MJPEG status block; if it reports Recording, checkRecordingAndWait sends the
        // record call and blocks until the camera leaves recording.
        return apiService.getProperty(mjpegStatusId).flatMap {
            checkRecordingAndWait(it)
        }
    }

    // ========== 工作模式 ==========

    // 获取支持的工作模式列表
    override fun startRecording(): Observable<ArrayList<WorkMode>> =
        Observable.just(arrayListOf(WorkMode.NORMAL_VIDEO, WorkMode.NORMAL_PHOTO))

    // RECORD 视频模式  CAPTURE 拍照模式
    override fun getParamList(workMode: WorkMode?): Observable<Boolean> {
        // workMode must not be null. Video modes set WorkMode to RECORD and every other mode sets
        // CAPTURE.
        return if (workMode!!.isVideo()) {
            apiService.setProperty("WorkMode", "RECORD").map { true }
        } else {
            apiService.setProperty("WorkMode", "CAPTURE").map { true }
        }
    }

    // 开始拍摄：先检查存储卡，再根据模式录像或拍照
    override fun switchWorkMode(workMode: WorkMode): Observable<Boolean> {
        // Runs the SD-card check first, and if that throws ApiException the shot is never started.
        // The value emitted by the second step is discarded and replaced with true.
        return startWorkMode(workMode).flatMap {
            checkRecordingForMode(workMode)
        }.map { true }
    }

    // 检查存储卡状态
    override fun startWorkMode(workMode: WorkMode?): Observable<String> {
        // The loop-recording value decides how strict the card check is; see checkSdCardStatus.
        return apiService.getProperty("Camera.Menu.$videoLoopId").flatMap {
            checkSdCardStatus(it)
        }
    }

    // ========== 拍照 ==========

    // 拍照
    override fun takePhoto(): Observable<Boolean> {
        // 拍摄时需要检查设备状态
        return apiService.getProperty(mjpegStatusId).flatMap { it ->
            checkRecordingStatus(it)
        }
            // 拍摄完成需要继续发送心跳包
            .flatMap {
                // The heartbeat is restarted, with its 5 s delay, whatever the record check
                // returned.
                startHeartBeatOnCheck(it)
            }
    }

    // 下载文件到本地（带进度）
    override fun uploadFileToDevice(souce: String?, saveFile: File) : Observable<Float>{
        return RxUtils.downLoadFileProgree(souce, saveFile)
    }

    // 固件升级（不支持）
    override fun uploadFirmware(zipFile: File?, versionName: String?): Observable<Boolean> = Observable.empty()

    override fun getDeviceInfo(): Observable<WorkMode> {
        return apiService.getProperty("Camera.Menu.WorkMode").map { parseWorkMode(it) }
    }

    override fun getDeviceFeature(): DeviceFeature =
        DeviceFeature(true, true, false, false)

    // 查询设备状态
    fun queryDeviceStatus(): Observable<String> = apiService.getProperty(deviceStatusId)

    // ========== 设置项配置 ==========

    /** 获取设置图标 */
    private fun getSettingIconRes(settingId: String): Int {
        // Only the two resolution settings get an icon; -1 means no icon.
        return when (settingId) {
            videoResId, photoResId -> R.drawable.selector_device_setting_video_size
            else -> -1
        }
    }

    /** 获取设置标题 */
    private fun getSettingTitle(settingId: String): String {
        // Unknown ids fall back to the raw id as the title.
        return when (settingId) {
            videoResId -> mContext.getString(R.string.set_resolution)
            photoResId -> mContext.getString(R.string.set_photo_pixel)
            firmwareVersionId -> mContext.getString(R.string.set_dvr_version)
            formatSdCardId -> mContext.getString(R.string.set_reset_sd)
            factoryResetId -> mContext.getString(R.string.set_reset_default)
            soundRecordId -> mContext.getString(R.string.device_attr_video_recording_switch_new)
            promptSoundId -> mContext.getString(R.string.prompt_sound)
            videoLoopId -> mContext.getString(R.string.mode_video_loop)
            loopingVideoId -> {
                // For Chinese locales this title is a fixed string instead of the string resource.
                if (LanguageUtils.getLanguageCode(LanguageUtils.getCurrentLocale()) == "zh") "录像时间"
                else mContext.getString(R.string.record_durtion)
            }
            statusLightsId -> mContext.getString(R.string.status_lights)
            antiShakeId -> mContext.getString(R.string.deviceattr_image_stabilization)
            recordStampId -> mContext.getString(R.string.set_time_stamp)
            upsideDownId -> mContext.getString(R.string.flip_180)
            displayId -> mContext.getString(R.string.display_view)
            flickerId -> mContext.getString(R.string.device_attr_light_frequency)
            autoPowerOffId -> mContext.getString(R.string.set_auto_off)
            timelapseId -> mContext.getString(R.string.mode_video_timelapse)
            else -> settingId
        }
    }

    /** 获取设置类型 */
    private fun getSettingType(settingId: String): Int {
        // Type codes: 203 for formatting and factory reset, 202 for the switches whose values
        // normalizeParamValue turns into Boolean, 204 for the firmware version, and 201 for
        // everything else.
        return when (settingId) {
            formatSdCardId,
            factoryResetId -> 203

            soundRecordId,
            videoLoopId,
            recordStampId,
            upsideDownId,
            promptSoundId,
            statusLightsId,
            antiShakeId -> 202

            firmwareVersionId -> 204

            else -> 201
        }
    }

    /** 获取字符串资源 */
    fun getStringRes(id: Int): String = SportApplication.getInstance().getString(id)

    /** 获取默认设置项 ID 列表（分组 301）*/
    private fun getDefaultSettingIds(workMode: WorkMode): ArrayList<String> {
        // Photo mode lists the photo resolution and video mode lists the video resolution; any
        // other mode gives an empty list.
        val list = arrayListOf<String>()
        when (workMode) {
            WorkMode.NORMAL_PHOTO -> { list.add(photoResId) }
            WorkMode.NORMAL_VIDEO -> { list.add(videoResId) }
            else -> {}
        }
        return list
    }

    /** 获取视频模式特有的设置项 ID 列表 */
    private fun getVideoSettingIds(workMode: WorkMode): ArrayList<String> =
        if (workMode.isVideo()) {
            // Video modes only; photo modes get an empty list, so this group shows nothing for
            // them.
            arrayListOf(soundRecordId, videoLoopId, loopingVideoId, antiShakeId, displayId)
        } else {
            arrayListOf()
        }

    /** 获取通用设置项 ID 列表 */
    private fun getAdvancedSettingIds(workMode: WorkMode): ArrayList<String> =
        arrayListOf(recordStampId, upsideDownId, flickerId, autoPowerOffId, formatSdCardId, factoryResetId,firmwareVersionId)

    /**
     * 参数值标准化（Boolean 型参数）
     */
    private fun normalizeParamValue(settingId: String, rawValue: String?): Any {
        // A null value becomes an empty string rather than false, even for switch ids.
        if (rawValue == null) return ""
        return when (settingId) {
            // For switch ids only the exact text ON gives true; OFF or any other text gives false.
            // All other ids keep the text as it is.
            soundRecordId, videoLoopId, recordStampId,
            upsideDownId, statusLightsId, antiShakeId,promptSoundId -> {
                rawValue == "ON"
            }
            else -> rawValue
        }
    }

    /**
     * 参数值显示转换（用于 UI 展示）
     */
    private fun displayParamValue(settingId: String, paramsId: String): String {
        // OFF shows the localized off label for every setting, so this check must stay before the
        // unit conversion.
        if (paramsId == "OFF") return mContext.getString(R.string.device_attr_params_off)
        // 时间单位转换 SEC -> S
        if (settingId == timelapseId || settingId == loopingVideoId) {
            // Example: 10SEC is shown as 10S, while 1MIN is left unchanged.
            if (paramsId.contains("SEC")) {
                return paramsId.replace("SEC", "S")
            }
        }
        return paramsId
    }

    /**
     * 加载某设置项的可选参数列表
     */
    private fun loadSettingOptions(settingID: String): List<Params> {
        val items = mutableListOf<Params>()
        // Keys are the menu ids stored by parseMenuXml; an id missing from the device menu gets
        // the built-in defaults.
        val menuItems = menuCache[settingID]

        if (menuItems == null) {
            return defaultOptionsFor(settingID)
        }

        // Each item id becomes one Params, in menu order, holding the raw id, the normalized value
        // and the display text.
        menuItems.forEach { i ->
            val paramsId = i.trim()
            items.add(Params(paramsId, normalizeParamValue(settingID, paramsId), displayParamValue(settingID, paramsId)))
        }
        menuItems.toString()
        return items
    }

    /**
     * 设备未返回某些设置项的参数列表时，根据设置项 ID 返回默认参数选项
     */
    fun defaultOptionsFor(settingID: String): List<Params> = when (settingID) {
        // Ids not listed below, such as the switches, fall back to ON and OFF.
        photoResId -> arrayListOf(
            Params("20M", "20M", "20M"),
            Params("5M", "5M", "5M")
        )
        videoResId -> arrayListOf(
            Params("4K30", "4K30", "4K30"),
            Params("2.7K30", "2.7K30", "2.7K30"),
            Params("1080P30", "1080P30", "1080P30")
        )
        displayId -> arrayListOf(
            Params("16:9", "16:9", "16:9"),
            Params("9:16", "9:16", "9:16")
        )
        loopingVideoId -> arrayListOf(
            Params("1MIN", "1MIN", "1MIN"),
            Params("3MIN", "3MIN", "3MIN"),
            Params("5MIN", "5MIN", "5MIN"),
            Params("10MIN", "10MIN", "10MIN"),
            Params("15MIN", "15MIN", "15MIN")
        )
        flickerId -> arrayListOf(
            Params("50HZ", "50HZ", "50HZ"),
            Params("60HZ", "60HZ", "60HZ")
        )
        // The display text here already has SEC shortened to S, matching what displayParamValue
        // produces for menu items.
        timelapseId -> arrayListOf(
            Params("1SEC", "1SEC", "1S"),
            Params("3SEC", "3SEC", "3S"),
            Params("5SEC", "5SEC", "5S"),
            Params("10SEC", "10SEC", "10S"),
            Params("20SEC", "20SEC", "20S"),
            Params("30SEC", "30SEC", "30S"),
            Params("1MIN", "1MIN", "1MIN")
        )
        autoPowerOffId -> arrayListOf(
            Params("3MIN", "3MIN", "3MIN"),
            Params("5MIN", "5MIN", "5MIN"),
            Params("15MIN", "15MIN", "15MIN")
        )
        else -> {
            // 默认的开关设置
            arrayListOf(
                Params("ON", "ON", "ON"),
                Params("OFF", "OFF", "OFF")
            )
        }
    }

    // 发送心跳包并检查流状态
    private fun sendHeartBeat(it: Long) {
        // One stream-state request is made per tick and subscribed separately, so a failed request
        // does not end the interval; errors are only logged.
        apiService.getRtspStream()
            .compose(RxUtils.composeIoScheduler())
            .subscribe(object : HttpObserver<String>() {
                override fun onNext(result: String) {
                    // 如果没开流，则发送 IJKCacheEvent
                    if (result.contains("OFF")) {
                        RxBus.getInstance().post(IJKCacheEvent())
                    }
                    LogUtil.logWarning("轮训检查流状态========》$result")
                }

                override fun onErrorMsg(errorCode: Int, errorMsg: String?) {
                    LogUtil.logWarning("轮训检查流状态========》$errorMsg")
                }
            })
    }

    // 检查录制状态，录制中则调用录制接口
    private fun checkRecordingStatus(result: String): Observable<String> {
        return try {
            // Every 0 character and the OK marker are removed, the text is split into lines, and
            // the first line containing record is read after its first '='. For example, a line
            // ending record=Recording gives Recording.
            val list = result.replace("0","").replace("OK", "").trim().split("\n")
            val split = list.firstOrNull { it.contains("record") }?.split("=")
            val recordState = split?.get(1)?.trim()
            LogUtil.logWarning("当前录制状态==="+recordState)
            // 录影的情况
            if ("Recording" == recordState) return apiService.startRecording()
            else Observable.just("")
        }catch (e:Exception){
            // Any parse error, such as a record line with no '=', is treated as not recording.
            Observable.just("")
        }
    }

    private fun startHeartBeatOnCheck(it: String): Observable<Boolean> {
        // Restarts the heartbeat and disposes any heartbeat that is already running.
        postHeartBeat()
        return Observable.just(true)
    }

    private fun delete(beans: List<MediaBean>?): Observable<MediaBean> {
        // flatMap runs the deletions concurrently, so beans come out in completion order and one
        // failed delete ends the stream. Paths have every '/' replaced by '$', so /DCIM/a.mp4
        // becomes $DCIM$a.mp4.
        return Observable.fromIterable(beans).flatMap { fetchMediaBean(it) }
    }

    // 删除设备上的文件，返回对应的 MediaBean
    private fun fetchMediaBean(mediaBean: MediaBean) =
        apiService.deleteFile(
            mediaBean.filePath.replace("/", "$"),
        ).map {
            // The reply body is discarded; the original bean is emitted so the caller knows which
            // file was removed.
            mediaBean
        }

    private fun checkRecordingAndWait(it: String): Observable<Boolean> {
        try {
           // Same status parsing as checkRecordingStatus. When recording, the record call is sent
           // and waitWhileRecording blocks inside map until the device stops.
           val list = it.replace("0","").replace("OK", "").trim().split("\n")
           val split = list.firstOrNull { it.contains("record") }?.split("=")
           val recordState = split?.get(1)?.trim()
           LogUtil.logWarning("当前录制状态==="+recordState)
           // 录影的情况
           if ("Recording" == recordState)
               return apiService.startRecording().map {
                   waitWhileRecording(it)
               }
           else
               return Observable.just(true)
        }catch (e:Exception){
            // Parse errors are treated as already stopped.
            return Observable.just(true)
        }
    }

    private fun waitWhileRecording(result: String): Boolean {
        // Blocks the thread that delivered the record reply: a 2 s wait, then up to five status
        // checks.
        Thread.sleep(2000)
        // 轮询定时检查，是否已停止录像
        var count = 0
        var isStop = true
        var failed = false
        while (isStop) {
            count++
            queryDeviceStatus().observeOn(Schedulers.io()).blockingSubscribe{
                if (it.contains("Recording")){
                    LogUtil.logVerbose("还在录像")
                    // Still recording: the record call is sent again, and the loop waits 3 s
                    // before the next check.
                    apiService.startRecording().observeOn(Schedulers.io()).blockingSubscribe {
                        LogUtil.logVerbose("轮训停止录像")
                    }
                    // Example: if every check reports Recording, the fifth one sets failed and
                    // ends the loop after about 2 + 5×3 = 17 s plus request time.
                    if (count == 5) {
                        isStop = false
                        failed = true
                    }
                    Thread.sleep(3000)
                }else {
                    isStop = false
                }
            }
        }
        // A camera still recording after five attempts surfaces as ApiException -1 in the stream
        // returned by stopWorkMode.
        if (failed) throw ApiException(-1, getStringRes(R.string.preview_set_fail))
        return true
    }

    // ========== 拍摄模式切换（检查当前状态 -> 切换模式）==========
    private fun checkRecordingForMode(workMode: WorkMode) : Observable<out Any>{
        // Video sends the record call and then runs startRecordPolling; photo sends captureVideo
        // and passes its result through.
        return if (workMode.isVideo()) {
            apiService.startRecording().map { startRecordPolling(it) }
        } else {
            apiService.captureVideo()
        }
    }

    private fun fetchSettingOptions(settingID: String) : Observable<List<Params>>{
        // fromCallable defers reading menuCache until subscription, so it sees the entries that
        // parseMenuXml stored in the preceding flatMap.
        return Observable.fromCallable { loadSettingOptions(settingID) }
    }

    // 录制检测轮询：每3s一次，6次后自动停止
    private fun startRecordPolling(result: String): Boolean {
        // 2s 后再检测
        Thread.sleep(2000)
        // 每3s发送一次录制事件
        var count = 0
        // 清除之前的 disposable
        recordPollDisposable?.let { if (!it.isDisposed) it.dispose() }
        // The 2 s sleep above blocks the thread running the map in checkRecordingForMode. The
        // interval then ticks at 3 s, 6 s and so on, posting Go9DeviceRecordEvent each time; count
        // is captured by the lambda, so the sixth tick, at about 18 s, disposes the interval.
        recordPollDisposable = Observable.interval(3, 3,TimeUnit.SECONDS).compose(RxUtils.composeIoScheduler())
            .subscribe {
                count++
                RxBus.getInstance().post(Go9DeviceRecordEvent())
                // 6次后停止轮询
                if (count == 6)  {
                    // Also cleared to null, so the check in stopWorkMode sees no running poll.
                    recordPollDisposable?.dispose()
                    recordPollDisposable = null
                }
            }
        return true
    }

    // 检查存储卡状态
    private fun checkSdCardStatus(result: String): Observable<String> {
        // Loop recording OFF means the card must have room, and validateSdCard throws when there
        // is no card or too little space. With loop on, the card value is returned without checks.
        return if (result.contains("OFF")) {
            apiService.getProperty("Camera.Menu.CardInfo.*").flatMap { validateSdCard(it) }
        } else {
            apiService.getProperty("Camera.Menu.CardInfo.*").flatMap { extractCardInfo(it) }
        }
    }

    /**
     * Takes the value after '=' on the fourth line of the card info; fewer lines or no '=' throws
     * IndexOutOfBoundsException.
     */
    private fun extractCardInfo(result: String) : Observable<String> =
        Observable.just(result.split("\n")[3].split("=")[1])

    private fun validateSdCard(result: String): Observable<String> {
        // NONE anywhere in the reply means no card, and the call fails with code 2010.
        if (result.contains("NONE"))
            throw ApiException(2010, getStringRes(R.string.sdcard_check_tips))

        // Example: a fourth line ending =512M gives 512M, which is at most 600 and fails with
        // 2012; 1200M passes and is emitted.
        val lifeTime = result.split("\n")[3].split("=")[1]
        // A value starting with 0, such as 0M, already fails here with 2012.
        if (result.contains("RemainLifeTime=0")) {
            throw ApiException(2012, getStringRes(R.string.pre_tip_sd_full))
        }
        // 剩余存储空间<=600
        if (lifeTime.contains("M")) {
            // Values without an M skip this size check.
            val remaining = lifeTime.replace("M", "").toDouble()
            if (remaining <= 600) {
                throw ApiException(2012, getStringRes(R.string.pre_tip_sd_full))
            }
        }
        return Observable.just(lifeTime)
    }

    private fun waitAndReturnTrue(it: String): Boolean {
        // Blocks the thread delivering the format reply for 5 s before reporting success.
        Thread.sleep(5000)
        return true
    }

    // 获取设备工作模式
    private fun parseWorkMode(result: String): WorkMode {
        // Any reply containing CAPTURE means photo mode; every other reply, including an empty
        // one, maps to video.
        return if (result.contains("CAPTURE"))  WorkMode.NORMAL_PHOTO
        else WorkMode.NORMAL_VIDEO
    }

    private fun parseBatterySetting(result: String) : Setting{
        // The third line holds the level after '=' and the fourth the charging flag. Level 3 maps
        // to 100, 2 to 75, 1 to 50, -1 to 10 and anything else to 50, and a fourth line containing
        // =ON overrides the result with 255.
        val split = result.split("\n")[2].split("=")[1]
        val powerLevel = split.toInt()
        var batteryRes = when (powerLevel) {
            3 -> 100
            2 -> 75
            1 -> 50
            -1 -> 10
            else -> 50
        }
        // 是否充电的状态
        val isChargingMode = result.split("\n")[3]
        val isCharging = isChargingMode.contains("=ON")
        if (isCharging) batteryRes = 255
        val title = mContext.getString(R.string.set_battery_show)
        // The mapped number becomes the value and the raw level text is kept as the display text.
        val params = Params("ATTR_BATTERY", batteryRes, split)
        // 103 and 204 are passed as given; 204 is the same type code that getSettingType gives the
        // firmware version.
        return Setting(title, "ATTR_BATTERY", params, 103, 204)
    }

    private fun parseMediaList(it: ResponseBody, isVideo: Boolean): List<MediaBean> {
        val list = mutableListOf<MediaBean>()
        try {
            val builderFactory = DocumentBuilderFactory.newInstance()
            // The response stream is parsed as XML, and each file element becomes one MediaBean
            // filled from its name, size, duration and time children.
            val document = builderFactory.newDocumentBuilder().parse(it.byteStream())
            val root = document.documentElement//根节点
            val allNodes = root.getElementsByTagName("file")
            for (i in 0 until allNodes.length) {
                val node = allNodes.item(i)
                val mediaBean = MediaBean()
                mediaBean.isVideo = isVideo
                val subNodes = node.childNodes
                for (j in 0 until subNodes.length) {
                    val subNode = subNodes.item(j)
                    when (subNode.nodeName) {
                        "name" -> {
                            mediaBean.filePath = subNode.textContent.trim()
                            mediaBean.fileName = mediaBean.filePath.substringAfterLast("/")
                            mediaBean.suffix = mediaBean.filePath.substringAfterLast(".")
                            // URLs are baseUrl plus the path. Videos play from a copy with .s_A/
                            // inserted after Video/ and take thumbnails from /thumb plus the path,
                            // while photos use the file itself for both.
                            mediaBean.sourceUrl = GO9MstartApi.baseUrl + mediaBean.filePath
                            if (isVideo) {
                                mediaBean.playbackUrl = mediaBean.sourceUrl.replace("Video/", "Video/.s_A/")
                                mediaBean.thumbUrl = GO9MstartApi.baseUrl + "/thumb" + mediaBean.filePath
                            } else {
                                mediaBean.thumbUrl = mediaBean.sourceUrl
                            }
                        }
                        "size" -> mediaBean.size = subNode.textContent.trim().toLong()
                        "duration" -> {
                            val duration = subNode.textContent.trim().toLong()
                            // Duration is divided by 1,000,000, so 15000000 becomes 15.
                            mediaBean.duration = (duration / 1000 / 1000).toInt()
                        }
                        "time" -> mediaBean.date = try {
                            // An unparsable or null time falls back to the current time, so such
                            // files sort as newest.
                            dateFormat.parse(subNode.textContent.trim())?.time ?: System.currentTimeMillis()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            System.currentTimeMillis()
                        }
                    }
                }
                // 加入集合
                list.add(mediaBean)
            }
            return list
        } catch (e: Exception) {
            // On any parse error the files read so far are returned, and the body is closed in
            // finally either way.
            e.printStackTrace()
        } finally {
            it.close()
        }
        return list
    }

    fun checkFactoryResetAvailable() : Observable<Boolean>{
        // The reset request is sent, but its reply is turned into ApiException 2013, so the stream
        // never emits true.
        return apiService.factoryReset().map { failResetWhenConnected(it) }
    }

    private fun failResetWhenConnected(it: String): Boolean {
        throw ApiException(2013, "恢复出厂设置需要断开连接")
    }
    fun checkSdFormatAvailable() : Observable<Boolean>{
        // Formatting reports success after the reply plus a 5 s blocking wait.
        return apiService.formatSdCard().map { waitAndReturnTrue(it) }
    }

    private fun parseMenuXml(body: ResponseBody) : Observable<Any>{
        return try {
            val factory = DocumentBuilderFactory.newInstance()
            val builder = factory.newDocumentBuilder()
            val document = builder.parse(body.byteStream())
            val root = document.documentElement//根节点
            // Each menu element's id attribute becomes a cache key, and the id attributes of its
            // item children become the option list in document order.
            val allNodes = root.getElementsByTagName("menu")
            for (i in 0 until allNodes.length) {
                val node = allNodes.item(i)
                // 获取属性中的值
                val key = node.attributes.getNamedItem("id").nodeValue
                // 子节点
                val subNodes = node.childNodes
                val value = ArrayList<String>()
                for (j in 0 until subNodes.length) {
                    val subNode: Node = subNodes.item(j)
                    if ("item" == subNode.nodeName) {
                        // 获取属性中的值
                        val subKey = subNode.attributes.getNamedItem("id").nodeValue
                        value.add(subKey)
                    }
                }
                // An id repeated in the XML keeps only its last list.
                menuCache[key] = value
                body.close()
            }
            // The cache itself is emitted only so that the next flatMap runs; on an error,
            // whatever was stored so far stays and is still emitted.
            Observable.just<Any>(menuCache)
        } catch (e: Exception) {
            e.printStackTrace()
            Observable.just<Any>(menuCache)
        }
    }


    fun buildSettingObservable(workMode: WorkMode, settingId: String) : Observable<Setting>{
        // 特殊处理，删除类和重置类不需要查参数列表
        if (settingId == formatSdCardId) {
            // Format and reset have no current value, so they are built locally with the confirm
            // text as their Params and no request is made.
            val title = getSettingTitle(settingId)
            val bubbleTitle = mContext.getString(R.string.set_do_reset_sd)
            val params = Params(bubbleTitle)
            val type = getSettingType(settingId)
            return Observable.just(Setting(title, settingId, params, type))
        }

        if (settingId == factoryResetId) {
            val title = getSettingTitle(settingId)
            val bubbleTitle = mContext.getString(R.string.set_do_reset_default)
            val params = Params(bubbleTitle)
            val type = getSettingType(settingId)
            return Observable.just(Setting(title, settingId, params, type))
        }

        // Every other id reads the whole menu property block and picks out its own line, so each
        // setting costs one request.
        return apiService.getProperty("Camera.Menu.*").map { parseSetting(settingId, this, it) }
    }


    private fun parseSetting(settingId: String, instance: GO9MstarProtocol, result: String): Setting {
        // Everything before the first OK is dropped. The first line containing the id anywhere
        // then supplies the value after '=', and no match leaves an empty value.
        val content = result.substringAfter("OK").trimStart()
        val split = content.split("\n")
        var paramsId = ""
        for (entry in split) {
            if (entry.contains(settingId)) {
                val type = entry.split("=")
                paramsId = type[1].trim()
                break
            }
        }
        // Resolution values lose their fps suffix, so 1080P30fps becomes 1080P30, the same form as
        // the default resolution options.
        if (settingId == instance.videoResId && paramsId.contains("fps"))
            paramsId = paramsId.replace("fps", "")
        val title = getSettingTitle(settingId)
        val params = Params(paramsId, normalizeParamValue(settingId, paramsId), displayParamValue(settingId, paramsId))
        val type = getSettingType(settingId)
        val setting = Setting(title, settingId, params, type)
        // 图标
        val iconRes = getSettingIconRes(settingId)
        setting.iconRes = iconRes
        return setting
    }


}
