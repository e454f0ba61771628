/*
 * Controls a camera over its HTTP API (apiService) and a UDP status channel, and turns the
 * camera's text and XML replies into the app's WorkMode, Setting, Params and MediaBean objects.
 * isConnected must run first because it stores the Context used by getSettingTitle and
 * localizeParamValue. connectDevice must complete before getParamList, getDeviceInfo or
 * setParameter are used, since it fills modes and menuMap from the device's menu and mode XML.
 * stopRecording enables the stream and then blocks receiving UDP datagrams until disconnect clears
 * running and closes the shared socket. Almost every method returns a cold Observable, so no
 * request is sent until it is subscribed.
 */
package com.altavan.sportdv.net.protocol.mstart

import com.altavan.sportdv.net.protocol.DeviceHost
import android.content.Context
import com.altavan.commlib.exception.ApiException
import com.altavan.sportdv.R
import com.altavan.sportdv.SportApplication
import com.altavan.sportdv.bean.device.DeviceFeature
import com.altavan.sportdv.bean.device.Ek7000ProDBModel
import com.altavan.sportdv.bean.device.Ek7000ProMstartMode
import com.altavan.sportdv.bean.device.Params
import com.altavan.sportdv.bean.device.Setting
import com.altavan.sportdv.bean.device.WorkMode
import com.altavan.sportdv.bean.device.workmode.CountDownConfig
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig
import com.altavan.sportdv.db.entity.MediaBean
import com.altavan.sportdv.di.ApiServiceEntryPoint
import com.altavan.sportdv.event.DeviceEvent
import com.altavan.sportdv.net.protocol.IDeviceProtocol
import com.altavan.sportdv.rxjava.RxDownload
import com.altavan.sportdv.rxjava.RxUtils
import com.altavan.sportdv.utils.DBManager
import dagger.hilt.android.EntryPointAccessors
import io.reactivex.Observable
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketException
import java.text.SimpleDateFormat
import java.util.Calendar
import javax.xml.parsers.DocumentBuilderFactory

class Ek7000ProMstartProtocol : IDeviceProtocol {

    /**
     * Set only by isConnected; any title or label lookup before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context

    /**
     * Option values per setting id, filled by connectDevice and read by setParameter; a later
     * parse for the same key replaces the earlier list.
     */
    val menuMap: HashMap<String, List<String>> by lazy {
        HashMap()
    }

    private val dateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    }

    private val videoResKey = "Videores"
    private val fwVersionKey = "Camera.Menu.FWversion"
    private val formatSdKey = "Formatsdcard"
    private val modelName = "Ek7000ProMstart"
    /**
     * Mode descriptions keyed by each mode node's strid attribute, filled by connectDevice;
     * getParamList and getDeviceInfo read it with !! and throw NullPointerException if the needed
     * key is absent.
     */
    private val modes = HashMap<String, Ek7000ProMstartMode>()

    /**
     * Resolved once, on first access, through the Hilt entry point of the application object, so
     * it does not depend on mContext.
     */
    val apiService: Ek7000ProMstartApi by lazy {
        val appContext = SportApplication.getInstance()
        EntryPointAccessors
            .fromApplication(appContext, ApiServiceEntryPoint::class.java)
            .getEk7000ProMstartApi()
    }

    /**
     * Fixed local UDP port the status listener in stopRecording binds to.
     */
    private val port = 49142
    private var socket: DatagramSocket? = null
    /**
     * Loop guard for the UDP listener: disconnect sets it false and each new stopRecording
     * subscription sets it true again.
     */
    private var running = true

    /**
     * Names of device menu commands: connectDevice matches them against the command attribute of
     * the normal recording menu, and they are also sent unchanged as property names.
     */
    private val recResKey = "RecRes"
    private val recEisKey = "RecEIS"
    private val recClipTimeKey = "RecClipTime"
    private val tlRecResKey = "TLRecRes"
    private val tlRecIntervalsKey = "TLRecIntervals"
    private val waterMarkKey = "WaterMark"
    private val photoResKey = "PhotoRes"
    private val photoBurstKey = "PhotoBrust"
    private val photoCountDownKey = "PhotoCountDown"
    private val photoAutoKey = "PhotoAuto"
    private val flickerKey = "Flicker"
    /**
     * Values of the strid attribute of mode nodes, used as keys into modes.
     */
    private val modeRecNorKey = "mode_rec_nor"
    private val modePicNorKey = "mode_pic_nor"
    private val modePicBurstKey = "mode_pic_burst"
    private val modeRecLapseKey = "mode_rec_lapse"
    private val modePicTimeKey = "mode_pic_time"
    /**
     * App-side setting ids that updateParam and loadSetting translate to device properties or
     * handle locally.
     */
    private val lcdPowerSaveKey = "lcd_power_save"
    private val powerOffTimeKey = "power_off_time"
    private val formatKey = "format"
    private val resetSettingsKey = "reset_settings"
    private val deviceInfoKey = "device_info"

    /**
     * Always reports true; its real effect is storing the Context and giving the five work modes
     * their localized labels on each call.
     */
    override fun isConnected(context: Context): Boolean {
        this.mContext = context
        WorkMode.NORMAL_VIDEO.init(context.getString(R.string.mode_video_normal))
        WorkMode.LOOP_VIDEO.init(context.getString(R.string.mode_video_loop))
        WorkMode.NORMAL_PHOTO.init(context.getString(R.string.mode_photo_single))
        WorkMode.BURST_PHOTO.init(context.getString(R.string.mode_multi_burst))
        WorkMode.DELAY_PHOTO.init(context.getString(R.string.mode_delay_photo))
        return true
    }

    override fun disconnect() {
        // 断开资源时，需要结束监听
        running = false
        // A receive blocked in stopRecording's loop then fails with SocketException; closing here
        // does not dispose the emitter, so that exception is rethrown and the listener stream ends
        // with an error.
        socket?.close()
    }

    /**
     * Sends the phone's current local time to the device and emits true once the call succeeds.
     */
    override fun getThumbnail(): Observable<*> {
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        // Calendar.MONTH is zero-based, so one is added to get the calendar month.
        val month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DAY_OF_MONTH]
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]
        val second = calendar[Calendar.SECOND]
        // Each field is prefixed by a literal dollar sign and is not zero-padded, so month 3 and
        // second 7 appear as $3 and $7.
        return apiService.setTimeSettings("$$year$$month$$day$$hour$$minute$$second").map { true }
    }

    /**
     * Completes at once without emitting anything.
     */
    override fun getDeviceStatus(): Observable<*> = Observable.empty<WorkMode>()

    /**
     * Emits one list of the five supported work modes, in this fixed order.
     */
    override fun startRecording(): Observable<*> = Observable.just(
        arrayListOf(
            WorkMode.NORMAL_VIDEO,
            WorkMode.NORMAL_PHOTO,
            WorkMode.LOOP_VIDEO,
            WorkMode.BURST_PHOTO,
            WorkMode.DELAY_PHOTO
        )
    )

    /**
     * After enableStream replies, listens for UDP status datagrams on the subscribing thread and
     * emits DeviceEvent(2016) for an SD card status of 0.
     */
    override fun stopRecording(): Observable<*> {
        var status = ""
        return apiService.enableStream().flatMap {
            Observable.create<Any> {
                running = true
                // An open socket from an earlier subscription is reused; the socket is created
                // unbound so reuseAddress and broadcast can be set before bind.
                if (socket == null || socket!!.isClosed) {
                    socket = DatagramSocket(null).apply {
                        reuseAddress = true
                        broadcast = true
                        bind(InetSocketAddress(port))
                    }
                }

                // Datagrams longer than 1024 bytes are truncated to the buffer.
                val data = ByteArray(1024)
                val packet = DatagramPacket(data, data.size)
                val emitter = it
                val current = socket!!
                // Disposing the subscription closes the socket, which wakes a blocked receive; the
                // catch below then sees the disposed emitter and leaves the loop quietly.
                emitter.setCancellable { current.close() }
                while (running && !emitter.isDisposed && !current.isClosed) {
                    // receive shrinks packet.length to the last datagram's size, so it is reset
                    // each time or a short datagram would cap every later receive.
                    packet.length = data.size
                    try {
                        current.receive(packet)
                    } catch (e: SocketException) {
                        if (emitter.isDisposed) break
                        throw e
                    }
                    // Only the bytes actually received are decoded, so stale buffer contents from
                    // longer earlier datagrams are ignored.
                    status = String(packet.data, 0, packet.length, Charsets.UTF_8)

                    // Checks are plain substring tests in order and the first match wins; the SD
                    // checks require action and status on adjacent lines joined by a single
                    // newline.
                    when {
                        status.contains("action=rtsp") && status.contains("status=1") -> {
                            // RTSP links available.
                        }

                        // Only this branch emits; RTSP notices and an SD status of 1 are received
                        // and dropped.
                        status.contains("action=sd_status\nstatus=0") -> {
                            it.onNext(DeviceEvent(2016))
                        }

                        status.contains("action=sd_status\nstatus=1") -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the local media database with the device's copy, then emits one list of MediaBean
     * built from its rows.
     */
    override fun syncTime(): Observable<*> {
        val dcfPath = File(DBManager.dbPath)
        // The old file is deleted first so the download writes a fresh copy instead of reusing a
        // stale database.
        if (dcfPath.exists()) {
            dcfPath.delete()
        }

        return RxDownload.downLoadFileProgree(
            DeviceHost.url("http://192.168.1.1/tmp/DCF.db"),
            File(DBManager.dbPath)
        ).compose(RxUtils.composeIoScheduler()).flatMap {
            DBManager.getInstance().openDatabase()
            // The cast keeps a null result, but the !! in the loop below then throws
            // NullPointerException.
            val dcfList = DBManager.getInstance().queryDcfList() as List<Ek7000ProDBModel>?
            val videoList = ArrayList<MediaBean>()
            for (item in dcfList!!) {
                val mediaBean = MediaBean()
                // filePath and sourceUrl both point to the main file on the device host.
                mediaBean.filePath = DeviceHost.url("http://192.168.1.1/" + item.fileName)
                mediaBean.thumbUrl = DeviceHost.url("http://192.168.1.1/" + item.thumbpath)
                mediaBean.fileName = item.fileName
                mediaBean.size = item.size
                mediaBean.sourceUrl = DeviceHost.url("http://192.168.1.1/" + item.fileName)
                // Playback prefers the row's sub file when it is non-empty and otherwise falls
                // back to the main file.
                if (item.subfilename != null && item.subfilename.isNotEmpty()) {
                    mediaBean.playbackUrl = DeviceHost.url("http://192.168.1.1/" + item.subfilename)
                } else {
                    mediaBean.playbackUrl = DeviceHost.url("http://192.168.1.1/" + item.fileName)
                }

                // Every type except 2 is flagged as video with duration 0; type 2 rows keep
                // MediaBean's default flags.
                if (item.type != 2) {
                    mediaBean.isVideo = true
                    mediaBean.duration = 0
                }

                videoList.add(mediaBean)
            }
            Observable.just(videoList)
        }.map { it }
    }

    override fun getDeviceFeature() = DeviceFeature(false, false, false, false)

    /**
     * Reads the battery property and wraps it in a battery Setting.
     */
    override fun getBatterySetting(): Observable<*> = apiService.getProperty("battery").map {

        // A reply containing chg_sta=0 yields the Int 0xff; otherwise the text after percent= up
        // to the first space, for example percent=85 chg_sta=1 gives the String 85.
        val value: Any = if (it.contains("chg_sta=0")) {
            0xff
        } else {
            // If percent= is missing, substringAfter returns the whole reply, so its first
            // space-separated token is used.
            it.substringAfter("percent=").split(" ")[0]
        }
        Setting(
            getStringRes(R.string.set_battery_show),
            "battery",
            Params("battery", value, value.toString()),
            103,
            204
        )
    }

    /**
     * Builds the option list for a setting from menuMap at subscription time; workMode is not
     * used.
     */
    override fun setParameter(workMode: WorkMode, settingID: String): Observable<*> {
        return Observable.fromCallable {
            val list = ArrayList<Params>()
            val values = menuMap[settingID]
            // An id that connectDevice never filled gives an empty list rather than an error.
            if (values != null) {
                for (value in values) {
                    // Trimming matters for the fixed format and reset lists, whose second entry is
                    // stored as " 1" and is offered as "1".
                    val trimmed = value.trim()
                    list.add(Params(trimmed, trimmed, localizeParamValue(settingID, trimmed)))
                }
            }
            list
        }
    }

    /**
     * Deletes each given file on the device and emits the MediaBean after its delete reply; a null
     * list fails the cast.
     */
    override fun downloadFiles(mediaBeans: List<MediaBean>?): Observable<*> {
        return Observable.fromIterable(mediaBeans as Iterable<MediaBean>)
            .flatMap { mediaBean ->
                apiService.deleteFile(mediaBean.fileName.replace("/", "$"))
                    .map { mediaBean }
            }
    }

    /**
     * Checks the SD card, then starts recording for video modes or takes a capture for other
     * modes, and emits true.
     */
    override fun switchWorkMode(workMode: WorkMode): Observable<*> {
        return apiService.getSdInfo().flatMap { result ->
            if (result.contains("Camera.Menu.SDInfo=OFF")) {
                // Throwing inside flatMap turns into onError with ApiException 2010, so no start
                // command is sent without a card.
                throw ApiException(2010, getStringRes(R.string.sdcard_check_tips))
            }
            // Blocks the thread delivering the SD reply for half a second before the start command
            // is sent.
            Thread.sleep(500L)
            if (workMode.isVideo) {
                apiService.startRecording()
            } else {
                apiService.captureVideo()
            }
        }.map { true }
    }

    /**
     * The work mode is ignored; it always sends the same stop command and emits true.
     */
    override fun stopWorkMode(workMode: WorkMode?): Observable<*> {
        return apiService.stopRecording().map { true }
    }

    /**
     * Emits the live RTSP preview address built through DeviceHost.url without contacting the
     * device.
     */
    override fun getFileList(): Observable<*> {
        return Observable.just(DeviceHost.url("rtsp://192.168.1.1/liveRTSP/av4"))
    }

    /**
     * Reads the firmware version property and emits it as a Setting.
     */
    override fun getSettings(): Observable<*> {
        return loadSetting(WorkMode.NORMAL_VIDEO, fwVersionKey)
    }

    /**
     * Selects a mode on the device by sending the mode's command with a value such as Video[1] or
     * Capture[2], built from the first sub mode's value parsed in connectDevice, and emits true.
     */
    override fun getParamList(workMode: WorkMode?): Observable<*> {
        return when (workMode) {
            WorkMode.NORMAL_PHOTO -> {
                val command = modes[modePicNorKey]!!.command!!
                updateParam(
                    WorkMode.NORMAL_PHOTO,
                    command,
                    "Capture[${modes[modePicNorKey]!!.subMode.value}]"
                ).map { true }
            }

            WorkMode.BURST_PHOTO -> {
                val command = modes[modePicBurstKey]!!.command!!
                updateParam(
                    WorkMode.BURST_PHOTO,
                    command,
                    "Capture[${modes[modePicBurstKey]!!.subMode.value}]"
                ).map { true }
            }

            WorkMode.DELAY_PHOTO -> {
                val command = modes[modePicTimeKey]!!.command!!
                updateParam(
                    WorkMode.DELAY_PHOTO,
                    command,
                    "Capture[${modes[modePicTimeKey]!!.subMode.value}]"
                ).map { true }
            }

            // Loop video is mapped to the mode_rec_lapse entry.
            WorkMode.LOOP_VIDEO -> {
                val command = modes[modeRecLapseKey]!!.command!!
                updateParam(
                    WorkMode.LOOP_VIDEO,
                    command,
                    "Video[${modes[modeRecLapseKey]!!.subMode.value}]"
                ).map { true }
            }

            WorkMode.NORMAL_VIDEO -> {
                val command = modes[modeRecNorKey]!!.command!!
                updateParam(
                    WorkMode.NORMAL_VIDEO,
                    command,
                    "Video[${modes[modeRecNorKey]!!.subMode.value}]"
                ).map { true }
            }

            else -> {
                // Any other mode, including null, is handled exactly like NORMAL_VIDEO.
                val command = modes[modeRecNorKey]!!.command!!
                updateParam(
                    WorkMode.NORMAL_VIDEO,
                    command,
                    "Video[${modes[modeRecNorKey]!!.subMode.value}]"
                ).map { true }
            }
        }
    }

    /**
     * Passes source and target straight to RxUtils.downLoadFileProgree and returns its Float
     * emissions unchanged.
     */
    override fun uploadFileToDevice(souce: String?, saveFile: File): Observable<Float> {
        return RxUtils.downLoadFileProgree(souce, saveFile)
    }

    /**
     * Prepares the session in a fixed chain: stop a running recording, parse the settings menu
     * into menuMap, parse the modes into modes, parse the normal recording menu into menuMap, then
     * emit true.
     */
    override fun connectDevice(): Observable<*> {
        val wNode = DocumentBuilderFactory.newInstance()
        val builder = wNode.newDocumentBuilder()
        wNode.apply {
            isIgnoringComments = true
            isIgnoringElementContentWhitespace = true
            isExpandEntityReferences = true
        }
        return apiService.getMjpegPreviewStatus().flatMap {
            // Recording is stopped first only when the preview status reply contains Recording;
            // otherwise an empty string just carries the chain on.
            if (it.contains("Recording")) {
                apiService.stopRecording()
            } else {
                Observable.just("")
            }

        }.flatMap {
            apiService.getMenuConfig("user_menus_setting")
        }.flatMap {
            val xmlDoc = builder.parse(it.byteStream())
            val list = xmlDoc.documentElement.getElementsByTagName("menu")
            // For an empty NodeList the range becomes 0..-1 and the loop body is skipped.
            val length = list.length - 1
            for (i in 0..length) {
                val menu = list.item(i)
                // Only the screen power save and power off menus are read here; other menus in
                // this document are ignored.
                if (menu != null && menu.attributes?.getNamedItem("strid")?.nodeValue == lcdPowerSaveKey) {
                    val menuList = mutableListOf<String>()
                    val itemlength = menu.childNodes.length - 1
                    for (j in 0..itemlength) {
                        // Text and comment children have no attributes in DOM, so only element
                        // children add values; an element without a value attribute throws
                        // NullPointerException.
                        if (menu.childNodes.item(j)?.attributes != null) {
                            menuList.add(menu.childNodes.item(j).attributes.getNamedItem("value").nodeValue)
                        }
                    }
                    menuMap[lcdPowerSaveKey] = menuList
                }

                if (menu != null && menu.attributes?.getNamedItem("strid")?.nodeValue == powerOffTimeKey) {

                    val menuList = mutableListOf<String>()
                    val itemlength = menu.childNodes.length - 1
                    for (j in 0..itemlength) {
                        if (menu.childNodes.item(j)?.attributes != null) {
                            menuList.add(menu.childNodes.item(j).attributes.getNamedItem("value").nodeValue)
                        }
                    }
                    menuMap[powerOffTimeKey] = menuList
                }

            }

            // Formatting and resetting have no device menu, so both get a fixed two-entry option
            // list.
            menuMap[formatKey] = arrayListOf("0", " 1")
            menuMap[resetSettingsKey] = arrayListOf("0", " 1")

            // The value is ignored; it only moves the chain to the next request.
            Observable.just("")
        }.flatMap {
            apiService.getUserModesSetting()
        }.flatMap {
            val document = builder.parse(it.byteStream())
            val menuCfgList = ArrayList<String>()
            val modeList = document.documentElement.getElementsByTagName("mode")
            // A later mode node with the same strid replaces the earlier one in modes.
            for (i in 0 until modeList.length) {
                val node = modeList.item(i)
                val mode = Ek7000ProMstartMode()
                mode.strid = node.attributes.getNamedItem("strid")?.nodeValue
                mode.icon = node.attributes.getNamedItem("icon")?.nodeValue
                mode.command = node.attributes.getNamedItem("command")?.nodeValue
                mode.target = node.attributes.getNamedItem("target")?.nodeValue
                mode.type = node.attributes.getNamedItem("type")?.nodeValue
                mode.value = node.attributes.getNamedItem("value")?.nodeValue
                val childLength = node.childNodes.length
                // only the first child carrying attributes describes the sub mode
                for (j in 0..childLength) {
                    val child = node.childNodes.item(j)
                    if (child?.attributes != null) {
                        // All four attributes must exist on that child, otherwise nodeValue on a
                        // missing item throws NullPointerException.
                        mode.subMode = Ek7000ProMstartMode.Ek7000ProMstartSubMode(
                            child.attributes.getNamedItem("target").nodeValue,
                            child.attributes.getNamedItem("value").nodeValue,
                            child.attributes.getNamedItem("menu_cfg").nodeValue,
                            child.attributes.getNamedItem("menu_target").nodeValue
                        )
                        menuCfgList.add(child.attributes.getNamedItem("menu_cfg").nodeValue)
                        break
                    }
                }
                // strid is read without a null check here, so a mode node lacking it throws.
                modes[node.attributes.getNamedItem("strid").nodeValue] = mode
            }
            Observable.just(menuCfgList)
        }.flatMap {
            apiService.getMenuConfig("user_menus_mode_normal_rec")
        }.map {
            // Reads the normal recording menu and stores the option values of each menu whose
            // command attribute matches one of the keys below.
            val menuList = builder.parse(it.byteStream()).documentElement.getElementsByTagName("menu")
            val length = menuList.length
            // The bound is inclusive; the item at index length is null and is skipped by the
            // attributes check.
            for (i in 0..length) {
                val node = menuList.item(i)
                // A fresh list per menu node, so each matching key gets only the values of its own
                // menu.
                val values = ArrayList<String>()
                for (key in arrayOf(
                    recResKey,
                    recEisKey,
                    recClipTimeKey,
                    tlRecResKey,
                    tlRecIntervalsKey,
                    waterMarkKey,
                    photoResKey,
                    photoBurstKey,
                    photoCountDownKey,
                    photoAutoKey
                )) {
                    if (node?.attributes != null && key == node.attributes.getNamedItem("command")?.nodeValue) {
                        for (j in 0..node.childNodes.length) {
                            if (node.childNodes.item(j)?.attributes != null) {
                                values.add(node.childNodes.item(j).attributes.getNamedItem("value").nodeValue)
                            }
                        }
                        menuMap[key] = values
                    }
                }
            }
            // Emits true only after all three XML documents have been parsed.
            true
        }
    }

    /**
     * Writes one setting to the device and emits true; workMode is not used.
     */
    override fun updateParam(workMode: WorkMode?, settingId: String, paramsId: String): Observable<Boolean> {
        // Format and reset do not write a property: format runs the SD format command and reset
        // goes through getSdInfo, which always ends in an error.
        if (settingId == formatKey) {
            return getSdStatus()
        } else if (settingId == resetSettingsKey) {
            return getSdInfo()
        } else {
            // 更新参数
            val key = if (settingId == lcdPowerSaveKey) {
                "BLTime"
            } else if (settingId == powerOffTimeKey) {
                "PowerOffTime"
            } else {
                // Ids other than the two power settings are sent as the property name unchanged.
                settingId
            }
            return apiService.setProperty(key, paramsId).map {
                true
            }
        }
    }

    /**
     * Both arguments are ignored and the Observable completes without emitting.
     */
    override fun uploadFirmware(zipFile: File?, versionName: String?): Observable<*> {
        return Observable.empty<Any>()
    }

    /**
     * Reads the card info reply and emits remaining life for video modes or total life otherwise,
     * as text.
     */
    override fun startWorkMode(workMode: WorkMode?): Observable<*> {
        return apiService.getCardInfo().map {
            // For a reply LifeTimeTotal=100 then RemainLifeTime=80 on separate lines, remain is 80
            // and lifeTimeTotal is 100 once the trailing text and newlines are removed.
            val total = it.substringAfter("Camera.Menu.CardInfo.LifeTimeTotal=")
            val remain = it.substringAfter("Camera.Menu.CardInfo.RemainLifeTime=").split("\n")[0]
            val lifeTimeTotal = total.substringBefore("Camera.Menu.CardInfo.RemainLifeTime=").replace("\n", "")
            // A null work mode throws NullPointerException when the reply arrives.
            if (workMode!!.isVideo) {
                remain
            } else {
                lifeTimeTotal
            }
        }
    }

    /**
     * Only delayed photo has a real config: its countdown setting, with every S removed, must
     * parse as an integer, so 10S gives 10 and anything else makes toInt throw.
     */
    override fun getWorkModeConfig(workMode: WorkMode): Observable<*> {
        return when (workMode) {
            WorkMode.DELAY_PHOTO -> loadSetting(workMode, photoCountDownKey).map {
                val config: WorkModeConfig =
                    CountDownConfig(true, it.params.validValue.toString().replace("S", "").toInt())
                // The delay starts at 0 regardless of the countdown read from the device.
                config.initDelayTime = 0
                config
            }

            else -> Observable.just(WorkModeConfig(1))
        }
    }

    /**
     * Loads every setting of one group for a work mode and emits them as a single list.
     */
    override fun setWorkModeValue(workMode: WorkMode, group: Int): Observable<*> {
        // Groups 302 and 303 have no settings; an unknown group throws IllegalArgumentException at
        // call time, before any Observable exists.
        val idList: List<String> = with(group) {
            when (this) {
                301 -> {
                    getGroupModeKeys(workMode)
                }

                302 -> {
                    arrayListOf()
                }

                303 -> {
                    arrayListOf()
                }

                304 -> {
                    getWorkModeKeys(workMode)
                }

                else -> throw IllegalArgumentException("错误的参数 group  $group  没有这个自定义组的设置")
            }
        }

        // flatMap may finish requests out of key order, so the emitted list's order is not
        // guaranteed; an empty key list yields an empty list.
        return Observable.fromIterable(idList)
            .flatMap { loadSetting(workMode, it) }
            .toList()
            .toObservable()
    }

    /**
     * Puts the device into normal video mode and then emits NORMAL_VIDEO; needs modes from
     * connectDevice.
     */
    override fun getDeviceInfo(): Observable<WorkMode> {
        val command = modes[modeRecNorKey]!!.command!!
        val str = "Video[${modes[modeRecNorKey]!!.subMode.value}]"
        // 只支持普通录像
        return updateParam(WorkMode.NORMAL_VIDEO, command, str)
            .map {
                WorkMode.NORMAL_VIDEO
            }
    }

    /**
     * Uses the application object, so it works even before isConnected has stored mContext.
     */
    fun getStringRes(resId: Int): String = SportApplication.getInstance().getString(resId)

    /**
     * Any successful reply is turned into ApiException 2013, so callers receive onError instead of
     * a value.
     */
    fun getSdInfo(): Observable<Boolean> =
        apiService.getSdInfo().map<Boolean> {
            throw ApiException(2013, "重置成功断开设备连接")
        }

    /**
     * Sends the SD format command and emits true when it replies.
     */
    fun getSdStatus(): Observable<Boolean> = apiService.formatSdCard().map { true }

    /**
     * Unknown keys fall back to the key itself as the title; several keys share the same title
     * string.
     */
    private fun getSettingTitle(key: String): String {
        return when (key) {
            formatSdKey -> mContext.getString(R.string.set_reset_sd)
            videoResKey -> mContext.getString(R.string.set_resolution)
            fwVersionKey -> mContext.getString(R.string.set_dvr_version)
            recResKey -> mContext.getString(R.string.set_resolution)
            recClipTimeKey -> mContext.getString(R.string.set_loop_rec_time)
            photoResKey -> mContext.getString(R.string.set_photo_pixel)

            photoBurstKey -> mContext.getString(R.string.preview_burst_num)
            photoCountDownKey -> mContext.getString(R.string.preview_delay_time)
            waterMarkKey -> mContext.getString(R.string.set_time_stamp)
            powerOffTimeKey -> mContext.getString(R.string.set_auto_off)
            lcdPowerSaveKey -> mContext.getString(R.string.set_auto_screen)

            formatKey -> mContext.getString(R.string.set_reset_sd)
            resetSettingsKey -> mContext.getString(R.string.set_reset_default)
            deviceInfoKey -> mContext.getString(R.string.set_dvr_version)
            else -> key
        }
    }

    /**
     * Format and reset share type 203, device info uses 204 and every other id gets 201.
     */
    private fun getSettingType(id: String): Int {
        return when (id) {
            formatKey -> 203
            resetSettingsKey -> 203
            deviceInfoKey -> 204
            else -> 201
        }
    }

    /**
     * -1 marks a setting without an icon.
     */
    private fun getSettingIcon(id: String): Int {
        return when (id) {
            recResKey -> R.drawable.selector_device_setting_video_size
            photoResKey -> R.drawable.selector_device_setting_photo_size
            photoBurstKey -> R.drawable.selector_device_setting_burst_number
            photoCountDownKey -> R.drawable.selector_device_setting_delay_time
            recClipTimeKey -> R.drawable.selector_device_setting_timelapse_interval
            else -> -1
        }

    }

    /** 部分参数的 value 需要显示成用户可读的值去*/
    private fun localizeParamValue(id: String, value: String): String {
        // OFF is localized for every setting id before any id-specific mapping.
        if (value == "OFF") {
            return mContext.getString(R.string.device_attr_params_off)
        }
        // Recording resolutions lose the E prefix and FPS suffix, for example E1080P60FPS becomes
        // 1080P60; unlisted values stay as sent.
        if (id == recResKey) {
            return with(value) {
                when (this) {
                    "720P120FPS" -> "720P120"
                    "E1080P30FPS" -> "1080P30"
                    "E1080P60FPS" -> "1080P60"
                    "E4K30FPS" -> "4K30"
                    "E2.7K30FPS" -> "2.7K30"
                    "E720P60FPS" -> "720P60"
                    else -> value
                }
            }
        }
        // Watermark values DATETIME and DATE get localized labels; other values are shown as
        // received.
        if (id == waterMarkKey) {
            return with(value) {
                when (this) {
                    "DATETIME" -> mContext.getString(R.string.device_attr_params_date_time)
                    "DATE" -> mContext.getString(R.string.device_attr_params_date)
                    else -> value
                }
            }
        }
        return value

    }

    /**
     * Returns one Setting for an app-side id: format and reset are built locally without a
     * request, all other ids are read from the device.
     */
    fun loadSetting(workMode: WorkMode, settingId: String): Observable<Setting> {

        if (settingId == formatKey) {
            return Observable.just(
                Setting(
                    getSettingTitle(settingId),
                    settingId,
                    Params(getStringRes(R.string.set_do_reset_sd)),
                    getSettingType(settingId)
                )
            )
        } else if (settingId == resetSettingsKey) {
            return Observable.just(
                Setting(
                    getSettingTitle(settingId),
                    settingId,
                    Params(
                        mContext.getString(R.string.set_do_reset_default)
                    ),
                    getSettingType(settingId)
                )
            )
        }

        // The two power settings and device info are mapped to device property names; every other
        // id is already a device property name.
        val id = if (settingId == lcdPowerSaveKey || settingId == powerOffTimeKey) {
            if (settingId == lcdPowerSaveKey) {
                "Camera.Menu.BLTime"
            } else {
                "Camera.Menu.PowerOffTime"
            }
        } else if (settingId == deviceInfoKey) {
            "Camera.menu.FWVersion"
        } else {
            settingId
        }

        return apiService.getProperty(id).map {
            val lines = it.split("\n")
            // For the two power settings the first reply line is the whole value.
            if (settingId == lcdPowerSaveKey || settingId == powerOffTimeKey) {
                val value = lines[0]
                Setting(
                    getSettingTitle(settingId),
                    settingId,
                    Params(value, value, localizeParamValue(settingId, value)),
                    getSettingType(settingId)
                ).apply {
                    iconRes = getSettingIcon(settingId)
                }
            } else {
                // Other replies must have at least three lines with an equals sign on the third,
                // for example RecRes = E4K30FPS gives E4K30FPS; otherwise indexing throws
                // IndexOutOfBoundsException.
                val value = lines[2].split("=")[1].trim()
                Setting(
                    getSettingTitle(settingId),
                    settingId,
                    Params(
                        value,
                        value,
                        localizeParamValue(settingId, value)
                    ),
                    getSettingType(settingId)
                ).apply {
                    iconRes = getSettingIcon(settingId)
                }
            }
        }
    }

    /**
     * Keys shown for a mode's own settings group; modes not listed get an empty list.
     */
    private fun getGroupModeKeys(workMode: WorkMode): List<String> =
        when (workMode) {
            WorkMode.NORMAL_PHOTO -> {
                arrayListOf(photoResKey)
            }

            WorkMode.BURST_PHOTO -> {
                arrayListOf(photoResKey, photoBurstKey)
            }

            WorkMode.DELAY_PHOTO -> {
                arrayListOf(photoResKey, photoCountDownKey)
            }

            WorkMode.LOOP_VIDEO -> {
                arrayListOf(recResKey, recClipTimeKey)
            }

            WorkMode.NORMAL_VIDEO -> {
                arrayListOf(recResKey)
            }

            else -> arrayListOf()
        }

    /**
     * The general settings group, identical for every work mode.
     */
    private fun getWorkModeKeys(workMode: WorkMode): List<String> = arrayListOf(
        waterMarkKey,
        powerOffTimeKey,
        lcdPowerSaveKey,
        formatKey,
        resetSettingsKey,
        deviceInfoKey
    )
}
