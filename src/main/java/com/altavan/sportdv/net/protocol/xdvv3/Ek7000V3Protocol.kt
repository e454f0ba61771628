/*
 * Controls a camera device through the V3RPToolUtil/V3RxMsg IOCtrl message layer and an HTTP API,
 * as an IDeviceProtocol. connectDevice listens for search and connect replies and starts a search
 * on subscribe. handleSearchResponse stores the found device and asks to connect, and a success
 * reply stores the session id. A 41022 command is then sent and the settings XML is fetched, which
 * parseSettingsXml turns into the settings map that sendSettingValue, updateParam, buildParamList
 * and getSettingValueText read. Setting screens come from requestDeviceConfig's id-to-int map,
 * which buildSetting wraps using mContext, so isConnected must set mContext first. The shared
 * sdCardAvailable flag, set by SD events and capacity checks, gates mode switching, formatting and
 * file listing.
 */
package com.altavan.sportdv.net.protocol.xdvv3

import android.content.Context
import com.rp.rpfiledatapool.V3RPFileDataPool
import com.rp.rpfiledatapool.db.V3RPDBInfo
import com.rp.rpsettingutil.V3Setting
import com.rp.rptool.model.IOCtrlMessage
import com.rp.rptool.model.IOCtrlReturnMsg
import com.rp.rptool.model.V3RPDevice
import com.rp.rptool.util.V3RPIOCtrlDefs
import com.rp.rptool.util.V3RPToolUtil
import com.altavan.commlib.LogUtil
import com.altavan.commlib.exception.ApiException
import com.altavan.sportdv.R
import com.altavan.sportdv.SportApplication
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
import com.altavan.sportdv.net.HttpMethods
import com.altavan.sportdv.net.protocol.DeviceHost
import com.altavan.sportdv.net.protocol.IDeviceProtocol
import com.altavan.sportdv.rxjava.RxMediaMetadataRetriever
import com.altavan.sportdv.rxjava.RxUtils
import com.altavan.sportdv.utils.FileUtils
import com.altavan.xdvlib.V3RxMsg
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import org.xml.sax.InputSource
import java.io.File
import java.io.StringReader
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.TimeUnit
import javax.xml.parsers.DocumentBuilderFactory

class Ek7000V3Protocol : IDeviceProtocol {
    private val logTag = "Ek7000V3Protocol"
    /**
     * Setting ids are keys both of the settings map built from the XML and of the value map from
     * parseConfigResponse; they must equal the XML id attributes for sendSettingValue and
     * updateParam to find a setting.
     */
    private val videoResolutionKey = "video_resolution"
    private val recordSoundKey = "record_sound"
    private val videoDelayKey = "video_delayp"
    private val videoTimeLengthKey = "video_time_length"
    private val videoSlowKey = "video_slowp"
    private val photoResolutionKey = "photo_resolution"
    private val timeTakePhotosKey = "Time_take_photos"
    private val autoTakePhotosKey = "Automatically_take_pictures"
    private val motionPicturesKey = "Motion_pictures"
    private val exposureKey = "exposure"
    private val whiteBalanceKey = "white_balance"
    private val lightFreqKey = "light_freq"
    private val screenSwitchKey = "screen_switch"
    private val timeWaterMarkKey = "time_water_mark"
    private val timeSyncKey = "time_sync"
    private val formatKey = "format"
    private val resetKey = "reset"
    private val storageKey = "storage"
    private val firmwareVersionKey = "firmwareVersion"
    /**
     * Empty until parseConfigResponse decodes a config reply; buildSetting shows it for
     * firmwareVersionKey.
     */
    private var firmwareVersion = ""
    /**
     * Starts true. The 41051 event or a zero-capacity reply sets it false, and only the 41050
     * event sets it back to true. switchWorkMode, formatStorage and syncTime read it.
     */
    private var sdCardAvailable = true
    /**
     * Resolved on first use, which is the init block below, so constructing an instance already
     * needs SportApplication.
     */
    private val appContext: Context by lazy { Ek7000V3Protocol.getApplicationContext() }
    /**
     * Must be set before buildSetting or getSettingTitle run, otherwise Kotlin throws
     * UninitializedPropertyAccessException; isConnected sets it.
     */
    lateinit var mContext: Context

    /**
     * The shared V3RxMsg instance. It sends IOCtrl messages and waits for the given reply type.
     */
    val rxMsg: V3RxMsg by lazy { Ek7000V3Protocol.createRxMsg() }
    /**
     * Each isConnected call appends eight entries, so calling it twice holds every mode twice.
     */
    private val workModes = mutableListOf<WorkMode>()
    /**
     * Maps XML setting id to V3Setting. Each parse overwrites entries with the same id and keeps
     * the rest. It stays empty until fetchSettingsXml has run.
     */
    private val settings = HashMap<String, V3Setting>()

    /**
     * Runs on every construction and prepares the tool singleton with the application context
     * before any message is sent.
     */
    init {
        V3RPToolUtil.getInstance().initApp(appContext)
        V3RPToolUtil.getInstance().initTool()
    }

    /**
     * Always returns true. A malformed document throws inside parseSettingsXml instead, which
     * surfaces as an error of fetchSettingsXml's stream.
     */
    private fun applySettingsXml(text: String): Boolean {
        this.parseSettingsXml(text)
        return true
    }

    /**
     * Used as doOnSubscribe in connectDevice, so the search request goes out only once that
     * stream, with its event subscription, is subscribed.
     */
    private fun startDeviceSearch(it: Disposable) {
        LogUtil.logDebugWithTag(logTag, "sendSearchDevice")
        V3RPToolUtil.getInstance().sendSearchDevice()
    }

    /**
     * Wraps one SD event into a stream that never completes and emits at most one DeviceEvent.
     */
    private fun createConnectionEvents(rtnMsg: IOCtrlReturnMsg): Observable<Any> {
        return Observable.create({
            this.emitConnectionState(rtnMsg, it)
        })
    }

    /**
     * 41050 only restores the flag and emits nothing. 41051 clears it and emits DeviceEvent(2016).
     * Any other type is ignored.
     */
    private fun emitConnectionState(msg: IOCtrlReturnMsg, emitter: ObservableEmitter<Any>) {
        when (msg.ioctrlType) {
            41050 -> {  // SD card available
                sdCardAvailable = true
            }
            41051 -> {  // SD card removed
                sdCardAvailable = false
                emitter.onNext(DeviceEvent(2016))
            }
        }
    }

    /**
     * Produces one inner stream per connection event for connectDevice's flatMap.
     */
    private fun createConnectResult(it: IOCtrlReturnMsg): ObservableSource<Boolean> {
        return Observable.create { emitter ->
            this.handleConnectReply(it, emitter)
        }
    }

    /**
     * 12289 stores the reply's sid on the current device, then emits true and completes. 12290
     * fails the stream. 12322 goes to handleSearchResponse, which on success only sends a connect
     * request and emits nothing, so the result arrives later as a separate 12289 or 12290 event.
     * Other types leave the inner stream silent.
     */
    private fun handleConnectReply(msg: IOCtrlReturnMsg, emitter: ObservableEmitter<Boolean>) {
        when (msg.ioctrlType) {
            12289 -> {
                V3RPToolUtil.getInstance().getDevice().sid = msg.sid
                LogUtil.logDebugWithTag(logTag, "连接成功")
                emitter.onNext(true)
                emitter.onComplete()
            }

            12290 -> {
                LogUtil.logDebugWithTag(logTag, "连接失败 $msg")
                emitter.onError(Throwable("连接失败"))
            }

            12322 -> {//搜索设备回调
                handleSearchResponse(msg, emitter)
            }
        }
    }

    /**
     * Never returns normally. A value of 0 becomes ApiException code 2013, any other value becomes
     * code -1 carrying that value, so callers tell an accepted reset apart from a failed one by
     * the error code.
     */
    private fun checkResetResponse(it: IOCtrlReturnMsg): Boolean {
        val data = V3RPIOCtrlDefs.AW_cdr_cmd_resp(it.data)
        if (data.value == 0) {
            throw ApiException(2013, "恢复出厂设置需要断开连接")
        } else {
            throw ApiException(-1, "重置设置失败失败 ${data.value}")
        }
    }

    /**
     * Sends 41022 with content 1 without waiting for any reply, then returns the settings XML
     * download. This makes it the last step of connectDevice, whose emitted value is that
     * download's result.
     */
    private fun sendRestoreCommand(it: Boolean): ObservableSource<Boolean> {
        val iOCtrlMessage = IOCtrlMessage(
            V3RPToolUtil.getInstance().getDevice().sid, 41022,
            V3RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(1), V3RPIOCtrlDefs.AW_cdr_set_cmd.getTotalSize()
        )
        V3RPToolUtil.getInstance().sendIOCtrlMsg(iOCtrlMessage)
        return this.fetchSettingsXml()
    }

    /**
     * The file path is UTF-8 encoded into an AW_cdr_handle_file payload and sent as 41004, waiting
     * for 41005. The reply content is not inspected; each reply is mapped back to the same bean.
     */
    private fun sendMediaFileCommand(mediaBean: MediaBean): ObservableSource<MediaBean> {
        val mediaFile = mediaBean.filePath
        val b = mediaFile.toByteArray(Charset.forName("UTF-8"))
        val iOCtrlMessage = IOCtrlMessage(
            V3RPToolUtil.getInstance().deviceSid,
            41004,
            V3RPIOCtrlDefs.AW_cdr_handle_file.combindContent(b),
            V3RPIOCtrlDefs.AW_cdr_handle_file.getTotalSize()
        )
        val sendIOCtrlMsgToDevs = rxMsg.sendIOCtrlMsgToDevs(
            iOCtrlMessage,
            41005
        )
        return sendIOCtrlMsgToDevs.map {
            mediaBean
        }
    }

    /**
     * Video modes send 41018 with content 1. Other modes send 41016 with content 0, the same
     * message stopWorkMode builds for photos.
     */
    private fun buildModeMessage(mode: WorkMode): IOCtrlMessage {

        val iOCtrlMessage = if (mode.isVideo) IOCtrlMessage(
            V3RPToolUtil.getInstance().deviceSid,
            41018,
            V3RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(1),
            V3RPIOCtrlDefs.AW_cdr_set_cmd.getTotalSize()
        ) else IOCtrlMessage(
            V3RPToolUtil.getInstance().deviceSid,
            41016,
            V3RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(0),
            V3RPIOCtrlDefs.AW_cdr_set_cmd.getTotalSize()
        )
        return iOCtrlMessage
    }

    /**
     * The awaited reply type must pair with the command from buildModeMessage: 41019 for 41018 and
     * 41017 for 41016.
     */
    private fun sendModeMessage(
        mode: WorkMode,
        ioCtrlMessage: IOCtrlMessage
    ): ObservableSource<IOCtrlReturnMsg> {
        val sendIOCtrlMsgToDevs = if (mode.isVideo) rxMsg.sendIOCtrlMsgToDevs(
            ioCtrlMessage,
            41019
        ) else rxMsg.sendIOCtrlMsgToDevs(
            ioCtrlMessage,
            41017
        )
        return sendIOCtrlMsgToDevs
    }

    /**
     * A value of 0 means success. Otherwise an ApiException with code -1 carries the device's
     * value.
     */
    private fun checkFormatResponse(msg: IOCtrlReturnMsg): Boolean {
        val data = V3RPIOCtrlDefs.AW_cdr_cmd_resp(msg.data)
        if (data.value == 0) {
            return true
        } else throw ApiException(-1, "格式化卡失败 ${data.value}")
    }

    /**
     * Unlike the format check, a non-zero device value becomes the exception code itself, so a
     * value of 5 fails with ApiException(5, ...).
     */
    private fun checkModeResponse(msg: IOCtrlReturnMsg): Boolean {
        val data = V3RPIOCtrlDefs.AW_cdr_cmd_resp(msg.data)
        if (data.value == 0) {
            return true
        } else throw ApiException(data.value, "模式启动失败 value ${data.value}")
    }

    /**
     * Writes the timer and flag settings that select a sub-mode; any mode not listed, such as
     * SLOW_VIDEO, sends nothing. In the photo modes the other flags are cleared to 0 before the
     * chosen one is set to 1. Every call goes through sendSettingValue, so the settings XML must
     * already be loaded or the lookup fails.
     */
    fun applyModeParams(workMode: WorkMode) {
        when (workMode) {
            WorkMode.NORMAL_VIDEO -> {
                sendSettingValue(videoTimeLengthKey, 0)
                sendSettingValue(videoDelayKey, 0)
            }

            WorkMode.LOOP_VIDEO -> {
                sendSettingValue(videoTimeLengthKey, 1)
                sendSettingValue(videoDelayKey, 0)
            }

            WorkMode.TIME_LAPSE_VIDEO -> {
                sendSettingValue(videoTimeLengthKey, 0)
                sendSettingValue(videoDelayKey, 1)
            }

            WorkMode.NORMAL_PHOTO -> {
                sendSettingValue(timeTakePhotosKey, 0)
                sendSettingValue(autoTakePhotosKey, 0)
                sendSettingValue(motionPicturesKey, 0)
            }

            WorkMode.BURST_PHOTO -> {
                sendSettingValue(timeTakePhotosKey, 0)
                sendSettingValue(autoTakePhotosKey, 0)
                sendSettingValue(motionPicturesKey, 1)
            }

            WorkMode.DELAY_PHOTO -> {
                sendSettingValue(autoTakePhotosKey, 0)
                sendSettingValue(motionPicturesKey, 0)
                sendSettingValue(timeTakePhotosKey, 1)
            }

            WorkMode.TIME_LAPSE_PHOTO -> {
                sendSettingValue(timeTakePhotosKey, 0)
                sendSettingValue(motionPicturesKey, 0)
                sendSettingValue(autoTakePhotosKey, 1)
            }

            else -> {
            }
        }
    }

    /**
     * Used by getDeviceInfo's doOnNext.
     */
    private fun applyModeSelection(it: WorkMode) {
        this.applyModeParams(it)
    }

    /**
     * Decodes the AW_cdr_net_config reply into a map keyed by setting ids. storage, format, reset
     * and firmwareVersion get no entry, so buildSetting sees null for them. As a side effect it
     * refreshes firmwareVersion.
     */
    private fun parseConfigResponse(it: IOCtrlReturnMsg): HashMap<String, Int> {
        val resp = V3RPIOCtrlDefs.AW_cdr_net_config(it.data)
        val settingValues = HashMap<String, Int>()
        settingValues[videoResolutionKey] = resp.record_quality
        settingValues[videoTimeLengthKey] = resp.record_duration
        settingValues[videoDelayKey] = resp.record_delayp
        settingValues[videoSlowKey] = resp.record_slowp
        settingValues[recordSoundKey] = resp.record_sound
        settingValues[photoResolutionKey] = resp.photo_quality
        settingValues[timeTakePhotosKey] = resp.photo_timetakephotos
        settingValues[autoTakePhotosKey] = resp.photo_automatictakephotos
        settingValues[motionPicturesKey] = resp.photo_motiontakephotos
        LogUtil.logVerboseWithTag(logTag, "NAT_CMD_GET_CONFIG_RESP $resp")
        settingValues[exposureKey] = resp.exposure
        settingValues[whiteBalanceKey] = resp.white_balance
        settingValues[lightFreqKey] = resp.led_freq
        settingValues[screenSwitchKey] = resp.screen_sleep
        settingValues[timeWaterMarkKey] = resp.watermark
        try {
            val firmwareVersion = String(resp.firmware_version, charset("UTF-8"))
            this.firmwareVersion = firmwareVersion.trim { it <= ' ' }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return settingValues
    }

    /**
     * Expects the third settings element, holding group elements, which hold set elements whose
     * value children list the options. Each set must carry the attributes index (an integer), id,
     * app_enalbe, ui_type, cmd_send and cmd_resp; a missing one throws. A checkbox always gets Off
     * and On whatever its value children say. For exposure, option texts 1 to 3 get a plus sign,
     * so "2" is stored as "+2" and other texts stay as they are.
     */
    fun parseSettingsXml(text: String) {

        val documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        val stringReader = StringReader(text)
        val document = documentBuilder.parse(InputSource(stringReader))
        // item(2) is the third settings element in document order. With fewer than three, item
        // returns null and reading childNodes throws.
        val settings: NodeList = document.getElementsByTagName("settings").item(2).childNodes
        var temp_i = 0
        val i_length: Int = settings.length
        // Each loop runs its index up to length inclusive. NodeList.item returns null past the
        // end, and the null checks skip that step before the break.
        while(true) {
            val group: Node? = settings.item(temp_i)
            if (group != null && "group" == group.nodeName) {
                val params: NodeList = group.childNodes
                var temp_j = 0
                val j_length = params.length
                while(true) {
                    val set: Node? = params.item(temp_j)
                    if (set != null && "set" == set.nodeName) {
                        val index = Integer.parseInt(
                            set.attributes.getNamedItem("index").nodeValue)
                        val id = set.attributes.getNamedItem("id").nodeValue
                        val appEnable = set.attributes.getNamedItem("app_enalbe").nodeValue
                        val uiType = set.attributes.getNamedItem("ui_type").nodeValue
                        val cmdSend = set.attributes.getNamedItem("cmd_send").nodeValue
                        val cmdResp = set.attributes.getNamedItem("cmd_resp").nodeValue
                        val value: NodeList = set.childNodes
                        val v3Setting =
                            V3Setting(index, id, cmdSend, cmdResp, appEnable, uiType)
                        val params_list = ArrayList<String>()
                        v3Setting.setParams(params_list)

                        if ("checkbox" == uiType) {
                            params_list.add("Off")
                            params_list.add("On")
                        } else {
                            var temp_k = 0
                            val k_length: Int = value.length
                            while(true) {
                                val p: Node? = value.item(temp_k)
                                if (p != null && "value" == p.nodeName) {
                                    // Each value element must have a child node, otherwise item(0)
                                    // is null and reading textContent throws.
                                    val p_nodeValue = p.childNodes.item(0).textContent
                                    val p_nodeValue2 = p.childNodes.item(0).textContent
                                    if (id == exposureKey) {
                                        when (p_nodeValue) {
                                            "1" -> params_list.add("+1")
                                            "2" -> params_list.add("+2")
                                            "3" -> params_list.add("+3")
                                            else -> {
                                                params_list.add(p_nodeValue)
                                            }
                                        }
                                    } else {
                                        params_list.add(p_nodeValue)
                                    }
                                }
                                if (temp_k == k_length) {
                                    break
                                } else temp_k++
                            }
                        }
                        // A later set with the same id replaces the earlier one.
                        this.settings[id] = v3Setting
                    }
                    if (temp_j == j_length) {
                        break
                    } else temp_j++
                }
            }
            if (temp_i == i_length) {
                break
            } else temp_i++
        }
    }

    /**
     * A reply counts only with sid above -1 and a non-empty payload; otherwise the connect stream
     * fails as a timeout. UID and IP are decoded from offset 0 and trimmed of NUL padding. A blank
     * UID fails the stream. Otherwise the device becomes the tool's current device and a connect
     * request is sent with the password given to its constructor, and the result arrives later as
     * 12289 or 12290.
     */
    fun handleSearchResponse(msg: IOCtrlReturnMsg, emitter: ObservableEmitter<Boolean>) {
        if (msg.sid > -1 && msg.len != 0
        ) {
            val info = V3RPIOCtrlDefs.LanSearchInfo(msg.data, 0)
            val uid = String(info.UID, Charset.forName("utf-8")).trim { it <= ' ' }
            val ip = String(info.IP, Charset.forName("utf-8")).trim { it <= ' ' }
            if (uid.isNotBlank()) {
                val v3RPDevice = V3RPDevice(uid, "12345", -1, ip, -1)
                V3RPToolUtil.getInstance().setDevice(v3RPDevice)
                LogUtil.logDebugWithTag(logTag, "搜索到设备$msg")
                V3RPToolUtil.getInstance().sendConnectDevice(uid, v3RPDevice.password)
            } else {
                emitter.onError(Throwable("uid is NUll"))
            }
        } else {
            emitter.onError(Throwable("respSearchDevice() overtime!"))
        }
    }

    /**
     * Synchronized on this instance, so concurrent callers such as applyModeParams send one at a
     * time. cmd_send is read as hex, so "1F" gives command 31. An id missing from settings throws
     * at the !! and a non-hex command throws NumberFormatException.
     */
    @Synchronized
    fun sendSettingValue(id: String, value: Int) {
        val setting = settings[id]
        val cmdSend = setting!!.cmd_send
        rxMsg.sendSetModeParam(Integer.parseInt(cmdSend, 16), value)
    }

    /**
     * Group code of a setting, for example screen_switch gives 201, format gives 203 and exposure
     * falls to 204.
     */
    private fun getSettingCategory(id: String): Int {
        return when {
            id == screenSwitchKey || id == lightFreqKey -> 201
            id == timeWaterMarkKey -> 202
            id == resetKey || id == formatKey -> 203
            else -> 204
        }
    }

    /**
     * firmwareVersionKey returns a fixed Setting built from firmwareVersion. Other ids read the
     * raw index from values, convert it, look up its text, title, category and icon. An id absent
     * from values, like format, gives Params("null", null, null), because "" + null is "null" and
     * the text lookup is skipped.
     */
    fun buildSetting(
        workMode: WorkMode,
        id: String,
        values: HashMap<String, Int>
    ): Setting {
        if (id == firmwareVersionKey) {
            val title: String = mContext.getString(R.string.set_dvr_version)
            val paramsTest = Params(firmwareVersion)
            val attrVersionName = "ATTR_VERSION_NAME"
            return Setting(
                title, attrVersionName, paramsTest, 103, 204
            )
        }
        val valueId = values[id]
        val value = convertValue(id, valueId)
        val paramsText = valueId?.let { getSettingValueText(id, it) }
        val paramsTest = Params("" + valueId, value, paramsText)
        val title = getSettingTitle(workMode, id)
        val settingCategory = getSettingCategory(id)
        val setting = Setting(title, id, paramsTest, settingCategory)
        setting.iconRes = getSettingIcon(workMode, id)
        return setting
    }

    fun convertValue(id: String, valueId: Int?): Any? {
        // Timer settings store an index; map it to the actual value.
        return when (id) {
            // The stored index picks from a fixed table: index 3 gives 5, index 7 gives 60. Null
            // or out-of-range indexes give 1.
            timeTakePhotosKey, autoTakePhotosKey -> {
                return when (valueId) {
                    0 -> 1
                    1 -> 2
                    2 -> 3
                    3 -> 5
                    4 -> 10
                    5 -> 20
                    6 -> 30
                    7 -> 60
                    else -> 1
                }
            }

            // The watermark becomes a Boolean that is true only for index 1. Every other id passes
            // the raw index through unchanged.
            timeWaterMarkKey -> valueId == 1
            else -> {
                return valueId
            }
        }
    }

    /**
     * Four ids use fixed tables, where an unknown index gives "". Other ids use the option list
     * parsed from the XML, so a checkbox setting's index 1 gives "On". The number as text is used
     * only when the setting or its list is absent; an index past the list's end throws.
     */
    fun getSettingValueText(id: String, paramsId: Int): String {
        return when (id) {
            videoResolutionKey -> {
                when (paramsId) {
                    0 -> "4K 30FPS"
                    1 -> "2.7K 30FPS"
                    2 -> "1080P 60FPS"
                    3 -> "1080P 30FPS"
                    4 -> "720P 120FPS"
                    5 -> "720P 60FPS"
                    else -> ""
                }
            }

            lightFreqKey -> {
                when (paramsId) {
                    0 -> getStringResource(R.string.device_attr_params_auto)
                    1 -> "50HZ"
                    2 -> "60HZ"
                    else -> ""
                }
            }

            videoTimeLengthKey -> {
                when (paramsId) {
                    0 -> getStringResource(R.string.close)
                    1 -> "1Min"
                    2 -> "3Min"
                    3 -> "5Min"
                    else -> ""
                }
            }

            screenSwitchKey -> {
                when (paramsId) {
                    0 -> getStringResource(R.string.close)
                    1 -> "1Min"
                    2 -> "3Min"
                    3 -> "5Min"
                    else -> ""
                }
            }

            else -> {
                val setting = settings[id]
                val params = setting?.params
                params?.get(paramsId) ?: "$paramsId"
            }
        }
    }

    /**
     * Returns 0 for ids that have no icon.
     */
    fun getSettingIcon(workMode: WorkMode, id: String): Int {
        return when (id) {
            videoResolutionKey -> R.drawable.selector_device_setting_video_size
            photoResolutionKey -> R.drawable.selector_device_setting_photo_size
            exposureKey -> R.drawable.selector_device_setting_exposure_compensation
            videoTimeLengthKey -> R.drawable.selector_device_setting_loop_record_time
            motionPicturesKey -> R.drawable.selector_device_setting_burst_number        //连拍数目
            timeTakePhotosKey -> R.drawable.selector_device_setting_delay_time    //延时时间
            autoTakePhotosKey -> R.drawable.selector_device_setting_timelapse_interval
            else -> 0
        }
    }

    /**
     * Ids without a mapped resource, such as video_slowp or video_delayp, are returned unchanged
     * as their own title. Mapped ids need mContext.
     */
    fun getSettingTitle(workMode: WorkMode, id: String): String {
        val title = when (id) {
            videoResolutionKey -> R.string.set_resolution
            photoResolutionKey -> R.string.set_photo_pixel
            exposureKey -> R.string.device_attr_exposure_compensation
            timeTakePhotosKey -> R.string.preview_delay_time
            autoTakePhotosKey -> R.string.device_attr_time_lapse_interval
            motionPicturesKey -> R.string.preview_burst_num
            screenSwitchKey -> R.string.set_auto_screen
            resetKey -> R.string.set_reset_default
            formatKey -> R.string.set_reset_sd
            videoTimeLengthKey -> R.string.set_loop_rec_time
            lightFreqKey -> R.string.device_attr_light_frequency
            timeWaterMarkKey -> R.string.set_time_stamp
            else -> return id
        }
        return mContext.getString(title)
    }

    /**
     * Uses the application instance rather than mContext, so it works before isConnected has run.
     */
    fun getStringResource(stringRes: Int, vararg formatArgs: Any): String {
        return SportApplication.getInstance().getString(stringRes, *formatArgs)
    }

    /**
     * Photo modes always list photo_resolution first, then at most one mode-specific id, so
     * BURST_PHOTO gives [photo_resolution, Motion_pictures]. Among video modes, LOOP_VIDEO gets
     * resolution and loop length, SLOW_VIDEO and TIME_LAPSE_VIDEO only their own id, NORMAL_VIDEO
     * only resolution, and any other mode nothing.
     */
    fun getModeSettingIds(workMode: WorkMode): ArrayList<String> {
        val settingIds = ArrayList<String>()
        if (workMode.isVideo) {
            // 构造视频的参数
            when (workMode) {
                WorkMode.LOOP_VIDEO -> {// 分辨率//循环录像
                    settingIds.add(videoResolutionKey)
                    settingIds.add(videoTimeLengthKey)
                }

                WorkMode.SLOW_VIDEO -> {
                    settingIds.add(videoSlowKey)
                }
                WorkMode.TIME_LAPSE_VIDEO -> {
                    settingIds.add(videoDelayKey)
                } // 延时

                WorkMode.NORMAL_VIDEO -> settingIds.add(videoResolutionKey)
                else -> {

                }
            }
        } else {
            // 构造照片的参数
            settingIds.add(photoResolutionKey)
            when (workMode) {
                WorkMode.BURST_PHOTO -> {
                    settingIds.add(motionPicturesKey)
                } // 连拍

                WorkMode.DELAY_PHOTO -> {
                    settingIds.add(timeTakePhotosKey)
                } // 定时拍照

                WorkMode.TIME_LAPSE_PHOTO -> {
                    settingIds.add(autoTakePhotosKey)
                }

                else -> {

                }
            }
        }
        return settingIds
    }

    fun getWatermarkSettingIds(workMode: WorkMode): ArrayList<String> {
        return arrayListOf(timeWaterMarkKey)
    }

    fun getExposureSettingIds(workMode: WorkMode): ArrayList<String> {
        return arrayListOf(exposureKey)
    }

    /**
     * format, reset and firmwareVersion have no entry in the config map; buildSetting handles the
     * first two with null values and the last through its special case.
     */
    fun getAdvancedSettingIds(workMode: WorkMode): ArrayList<String> {
        return arrayListOf(
            lightFreqKey, screenSwitchKey, formatKey, resetKey, firmwareVersionKey
        )
    }

    /**
     * Keeps the order of list, which sets the on-screen order.
     */
    private fun buildSettingList(
        list: ArrayList<String>,
        mode: WorkMode,
        settingValueMap: HashMap<String, Int>
    ): List<Setting> {
        val settings = ArrayList<Setting>()
        for (key in list) {
            settings.add(buildSetting(mode, key, settingValueMap))
        }
        return settings
    }

    /**
     * Builds one Params per parsed option index, with the text from getSettingValueText. For the
     * four listed ids the index-0 entry is dropped, so video_time_length options start at "1Min".
     * An id not loaded from the XML gives an empty list.
     */
    private fun buildParamList(id: String): List<Params> {
        val setting = settings[id]
        val param_list = ArrayList<Params>()
        if (setting != null) {
            for (i in 0 until  setting.params.size) {
                param_list.add(Params(i.toString(),i,getSettingValueText(id, i)))
            }
            if (id == videoTimeLengthKey || id == motionPicturesKey || id == timeTakePhotosKey || id == autoTakePhotosKey) {
                 param_list.removeAt(0)
            }
        }
        return param_list
    }

    /**
     * DELAY_PHOTO gives a CountDownConfig and TIME_LAPSE_PHOTO an IntervalConfig with
     * Int.MAX_VALUE as its second value. Both take the converted timer, so a stored index of 4
     * becomes 10. convertValue always returns an Int for these two keys, so the casts hold.
     */
    private fun buildWorkModeConfig(
        mode: WorkMode?,
        settingValueMap: HashMap<String, Int>
    ): WorkModeConfig {
        return when (mode) {
            WorkMode.DELAY_PHOTO -> CountDownConfig(
                true,
                convertValue(
                    timeTakePhotosKey,
                    settingValueMap[timeTakePhotosKey]
                ) as Int
            )

            WorkMode.TIME_LAPSE_PHOTO -> IntervalConfig(
                true,
                Int.MAX_VALUE,
                convertValue(
                    autoTakePhotosKey,
                    settingValueMap[autoTakePhotosKey]
                ) as Int
            )

            else -> WorkModeConfig()
        }
    }

    /**
     * Emits only video beans whose duration is 0, each after its duration has been read from the
     * media source and saved. All other beans are dropped from the output.
     */
    override fun deleteFiles(mediaBeans: List<MediaBean>): Observable<MediaBean> {
        return Observable.fromIterable(mediaBeans)
            .filter { it -> it.isVideo && it.duration == 0 }.flatMap { mediaBean ->
            loadDurationStream(
                mediaBean
            )
        }
    }

    /**
     * Downloads the settings XML on the io scheduler and parses it into settings before emitting
     * true.
     */
    fun fetchSettingsXml(): Observable<Boolean> {
        return HttpMethods.getInstance().xdvApi.getSettingsXml()
            .subscribeOn(Schedulers.io()).map { text ->
                applySettingsXml(text)
            }
    }

    /**
     * Reads the media length from sourceUrl on the io scheduler.
     */
    private fun loadDurationStream(mediaBean: MediaBean): Observable<MediaBean> {
        val rxMediaMetadataRetriever = RxMediaMetadataRetriever(
            mediaBean.sourceUrl
        )
        return rxMediaMetadataRetriever.subscribeOn(Schedulers.io()).map {
            this.updateDuration(mediaBean, it)
        }
    }

    /**
     * Milliseconds become whole seconds by integer division, so 65432 gives 65. Anything under
     * 1000, including 0, is stored as 1, which keeps the bean out of deleteFiles' zero-duration
     * filter. The bean is saved to the local database on the calling thread.
     */
    private fun updateDuration(bean: MediaBean, integer: Int): MediaBean {
        if (integer < 1000) {
            bean.duration = 1
        } else {
            val s = (integer / 1000).toInt() //秒数
            bean.duration = s
        }
        LocalDataBase.getInstance().mediaInfoDAO.saveMedia(bean)
        return bean
    }

    /**
     * Builds the option list lazily on subscription, after the XML is loaded.
     */
    override fun setParameter(workMode: WorkMode, id: String): Observable<List<Params>> {
        return Observable.fromCallable {
            buildParamList(id)
        }
    }

    /**
     * Completes at once without a value.
     */
    override fun getPreviewUrl(): Observable<String> {
        return Observable.empty();
    }

    /**
     * Sends one download command per bean and emits each bean as its 41005 reply arrives. A null
     * list makes fromIterable throw.
     */
    override fun downloadFiles(mediaBeans: List<MediaBean>?): Observable<MediaBean> {
        return Observable.fromIterable(mediaBeans).flatMap { this.sendMediaFileCommand(it) }
    }

    /**
     * Sends 41012 with no payload and waits for 41013. Each subscription asks the device anew.
     */
    fun requestDeviceConfig(): Observable<HashMap<String, Int>> {
        return rxMsg.sendIOCtrlMsgToDevs(
            IOCtrlMessage(
                V3RPToolUtil.getInstance().deviceSid,
                41012,
                null,
                0
            ), 41013
        ).map { this.parseConfigResponse(it) }
    }

    /**
     * The SD check runs when this method is called, not on subscription, so a stream built while
     * the card was present still sends the command later.
     */
    override fun switchWorkMode(workMode: WorkMode): Observable<Boolean> {
        if (!sdCardAvailable) return Observable.error(ApiException(2011, "sdcard not exist"))
        return Observable.fromCallable { buildModeMessage(workMode) }
            .flatMap { sendModeMessage(workMode, it) }.map { checkModeResponse(it) }
    }

    /**
     * Both branches send content 0 and reuse the mode-response check, so a non-zero device value
     * becomes the error code.
     */
    override fun stopWorkMode(workMode: WorkMode): Observable<Boolean> {
        return if (workMode.isVideo) rxMsg.sendIOCtrlMsgToDevs(
            IOCtrlMessage(
                V3RPToolUtil.getInstance().deviceSid,
                41018,
                V3RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(0),
                V3RPIOCtrlDefs.AW_cdr_set_cmd.getTotalSize()
            ), 41019
        ).map { checkVideoModeResponse(it) } else rxMsg.sendIOCtrlMsgToDevs(
            IOCtrlMessage(
                V3RPToolUtil.getInstance().deviceSid,
                41016,
                V3RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(0),
                V3RPIOCtrlDefs.AW_cdr_set_cmd.getTotalSize()
            ), 41017
        ).map { checkVideoModeResponse(it) }
    }

    private fun checkVideoModeResponse(it: IOCtrlReturnMsg): Boolean {
        return checkModeResponse(it)
    }

    override fun getDeviceFeature(): DeviceFeature {
        return DeviceFeature(false, false)
    }

    override fun getFileList(): Observable<String> {
        return Observable.just("");
    }

    /**
     * Sends 41002 with 1 and waits for 41003. The reply only updates sdCardAvailable, and the
     * emitted value is always true.
     */
    override fun startWorkMode(workMode: WorkMode): Observable<Boolean> {
        return rxMsg.sendIOCtrlMsgToDevs(
            41002, 1, 41003
        ).map { checkStorageCapacity(it) }
    }

    /**
     * The card is marked missing only when both remain and total are at most 0. Total 64 with
     * remain 0 leaves the flag unchanged.
     */
    private fun checkStorageCapacity(it: IOCtrlReturnMsg): Boolean {
        val resp = V3RPIOCtrlDefs.AW_cdr_tf_capacity(it.data)
        if (resp.remain <= 0L && resp.total <= 0L) {
            sdCardAvailable = false
        }
        return true
    }

    /**
     * getParamListFor always returns an empty stream, so this completes without a value.
     */
    override fun getSettings(): Observable<Any> {
        return this.getParamListFor(WorkMode.NORMAL_VIDEO, firmwareVersionKey)
    }

    fun getParamListFor(workMode: WorkMode, id: String): Observable<Any> {
        return Observable.empty()
    }

    /**
     * Applies the mode's setting values on subscription, then emits true.
     */
    override fun getParamList(workMode: WorkMode): Observable<Boolean> {
        return Observable.fromCallable { applyModeParams(workMode) }
            .map { true }
    }


    /**
     * Delegates to RxUtils and emits its progress values.
     */
    override fun uploadFileToDevice(souce: String?, saveFile: File?): Observable<Float> {
        return RxUtils.downLoadFileProgree(souce, saveFile)
    }

    // Searches for the device, connects to it and then loads its settings.
    override fun connectDevice(): Observable<Boolean> {
        // take(1) ends the event subscription after the first true, so later connect replies are
        // ignored. A failure reply or a failed search errors the whole stream. The emitted value
        // comes from the settings XML load.
        return rxMsg.subscribeEvents(
            12322,
            12289,
            12290
        ).doOnSubscribe { startDeviceSearch(it) }.flatMap {
            createConnectResult(it)
        }.take(1)
            .flatMap { sendRestoreCommand(it) }
    }

    /**
     * Returns a fixed pair of modes without contacting the device.
     */
    override fun startRecording(): Observable<ArrayList<WorkMode>> {
        return Observable.just(arrayListOf(WorkMode.NORMAL_VIDEO, WorkMode.NORMAL_PHOTO))
    }

    /**
     * Streams SD card events for as long as it is subscribed; it does not complete on its own.
     */
    override fun stopRecording(): Observable<Any> {
        return rxMsg.subscribeEvents(41051, 41050).flatMap { createConnectionEvents(it) }
    }

    /**
     * Without a card it emits one empty list and never completes. Otherwise initPool is called
     * first, then the file described by V3RPDBInfo is downloaded to its local path and read into
     * beans.
     */
    override fun syncTime(): Observable<List<MediaBean>> {
        if (!sdCardAvailable) {
            return Observable.create { emitter -> emitter.onNext(ArrayList<MediaBean>()) }
        }
        val pool = V3RPFileDataPool.getInstance()
        val externalCacheDir = appContext.externalCacheDir
        pool.initPool(DeviceHost.url("http://192.168.100.1:80/data/sunxi.db"), "${externalCacheDir?.absolutePath}/xdv_v3")
        return HttpMethods.getInstance().downloadApi.streamFile(V3RPDBInfo.path_url)
            .compose(RxUtils.downLoadTransFormer(File(V3RPDBInfo.path_local, V3RPDBInfo.name)))
            .map { buildMediaList(it) }
    }

    /**
     * The downloaded file argument is not read; beans come from the pool's files ordered by time.
     * Type 1 files use the plain device URL as both thumbnail and source. Other files get a
     * thumbnail key prefixed with xdv-v3-thumb-, a playback URL, their time and a duration
     * restored from the local database, which is 0 when none was saved.
     */
    private fun buildMediaList(it: File): List<MediaBean> {
        val list = ArrayList<MediaBean>()
        val files = V3RPFileDataPool.getInstance().allFilesOrderByTime
        val baseUrl = DeviceHost.url("http://" + V3RPToolUtil.getInstance().getDevice().ip)
        for (file in files) {
            LogUtil.logVerboseWithTag(logTag, "V3RPfile $file")
            val url = baseUrl + file.path_dev
            val fileType = FileUtils.getFileType(file.name)
            val bean: MediaBean
            if (file.type == 1) {
                bean = MediaBean(file.name, file.path_dev, 0L, url, url, fileType, false)
            } else {
                val thumbUrl = "xdv-v3-thumb-$url"
                val saved = LocalDataBase.getInstance().mediaInfoDAO.queryMediaByKey(file.name, file.time)
                val duration = saved?.duration ?: 0
                bean = MediaBean(file.name, file.path_dev, 0L, thumbUrl, url, fileType, true)
                bean.playbackUrl = url
                bean.date = file.time
                bean.duration = duration
            }
            list.add(bean)
        }
        return list
    }

    /**
     * Applies NORMAL_VIDEO's setting values, then emits the mode after a one-second delay.
     */
    override fun getDeviceInfo(): Observable<WorkMode> {
        return Observable.just(WorkMode.NORMAL_VIDEO)
            .doOnNext { applyModeSelection(it) }.delay(1, TimeUnit.SECONDS)
    }

    /**
     * Sends the phone's current local time as 40977 and waits for 40978. Calendar months start at
     * 0, so March is 2 and is sent as 3.
     */
    override fun getThumbnail(): Observable<Boolean> {
        val calendar = Calendar.getInstance()
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]
        val second = calendar[Calendar.SECOND]
        val data = V3RPIOCtrlDefs.AW_cdr_set_time.combindContent(
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH] + 1,
            calendar[Calendar.DATE],
            hour,
            minute,
            second
        )
        val iOCtrlMessage = IOCtrlMessage(
            V3RPToolUtil.getInstance().device.sid,
            40977,
            data,
            V3RPIOCtrlDefs.AW_cdr_set_time.getTotalSize()
        )
        return rxMsg.sendIOCtrlMsgToDevs(iOCtrlMessage, 40978).map {
            this.checkTimeSyncResponse(it)
        }
    }

    private fun checkTimeSyncResponse(it: IOCtrlReturnMsg): Boolean {
        val data = V3RPIOCtrlDefs.AW_cdr_cmd_resp(it.data)
        // A value of 0 means success; anything else fails with code -1.
        if (data.value == 0) return true
        else throw ApiException(-1, "时间同步失败 ${data.value}")
    }


    /**
     * format and reset go to their own commands. Other ids send cmd_send and wait for cmd_resp,
     * both read as hex, with paramsId read as decimal, such as "3". An unloaded id or a
     * non-numeric paramsId throws when this method is called, before any stream exists.
     */
    override fun updateParam(
        workMode: WorkMode,
        id: String,
        paramsId: String
    ): Observable<Boolean> {
        return when (id) {
            formatKey ->
                // If is to perform sd card format
                this.formatStorage()
            resetKey ->
                // If is to perform factory reset
                this.resetSettingsToDefault()
            else -> {
                val setting = settings[id]
                LogUtil.logVerboseWithTag(logTag, "V3  set setSetting id: $id  paramsId $paramsId")
                rxMsg.sendIOCtrlMsgToDevs(
                    Integer.parseInt(
                        setting!!.cmd_send, 16
                    ), Integer.parseInt(paramsId), Integer.parseInt(setting.cmd_resp, 16)
                ).map { true }
            }
        }
    }


    /**
     * Like switchWorkMode, the card check happens at call time. It sends 40991 with 1, waits for
     * 40992, and a value of 0 means success.
     */
    fun formatStorage(): Observable<Boolean> {
        if (!sdCardAvailable) return Observable.error(ApiException(2011, "sdcard not exist"))
        return rxMsg.sendIOCtrlMsgToDevs(
            40991,
            1,
            40992
        )
            .map {
                this.checkFormatResponse(
                    it
                )
            }
    }

    /**
     * checkResetResponse always throws, so this stream never emits. An accepted reset ends as
     * ApiException 2013.
     */
    fun resetSettingsToDefault(): Observable<Boolean> {
        return rxMsg.sendIOCtrlMsgToDevs(
            41044,
            1,
            41045
        ).map {
            this.checkResetResponse(it)
        }
    }

    companion object {
        private fun getApplicationContext(): Context {
            return SportApplication.getInstance().applicationContext
        }

        private fun createRxMsg(): V3RxMsg {
            return V3RxMsg.getInstance()
        }

        /**
         * Sends 41022, the command sendRestoreCommand sends with 1, here with content 0, without
         * waiting for a reply.
         */
        private fun sendFactoryReset() {
            val iOCtrlMessage = IOCtrlMessage(
                V3RPToolUtil.getInstance().getDevice().sid, 41022,
                V3RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(0), V3RPIOCtrlDefs.AW_cdr_set_cmd.getTotalSize()
            )
            V3RPToolUtil.getInstance().sendIOCtrlMsg(iOCtrlMessage)
        }

        private fun logThrowable(it: Throwable) {
            it.printStackTrace()
        }

        private fun doNothing() {

        }
    }

    override fun uploadFirmware(
        zipFile: File?,
        versionName: String?
    ): Observable<Any> {
        return Observable.empty();
    }

    /**
     * Fetches the config again on each subscription and turns it into the mode's timer config.
     */
    override fun getWorkModeConfig(workMode: WorkMode?): Observable<WorkModeConfig> {
        return requestDeviceConfig().map { values ->
            buildWorkModeConfig(workMode, values)
        }
    }

    /**
     * Group codes 301 to 304 pick the id list, so 302 gives [exposure]. Any other code throws
     * IllegalArgumentException when this method is called. The values come from a fresh device
     * config.
     */
    override fun setWorkModeValue(workMode: WorkMode, group: Int): Observable<List<Setting>> {

        val settingIds: ArrayList<String> = when (group) {
            301 -> {
                this.getModeSettingIds(workMode)
            }

            302 -> {
                this.getExposureSettingIds(workMode)
            }

            303 -> {
                this.getWatermarkSettingIds(workMode)
            }

            304 -> {
                this.getAdvancedSettingIds(workMode)
            }

            else ->
                throw IllegalArgumentException("错误的参数 group  $group  没有这个自定义组的设置")

        }
        return requestDeviceConfig().map { values ->
            this.buildSettingList(
                settingIds,
                workMode,
                values
            )
        }
    }

    /**
     * Stores the context for title lookups and registers eight labelled modes, then always returns
     * true.
     */
    override fun isConnected(context: Context): Boolean {
        this.mContext = context
        workModes.add(WorkMode.NORMAL_PHOTO.init(context.getString(R.string.mode_photo_single)))
        workModes.add(WorkMode.BURST_PHOTO.init(context.getString(R.string.mode_multi_burst)))
        workModes.add(WorkMode.DELAY_PHOTO.init(context.getString(R.string.mode_delay_photo)))
        workModes.add(WorkMode.TIME_LAPSE_PHOTO.init(context.getString(R.string.mode_photo_timelapse)))

        workModes.add(WorkMode.NORMAL_VIDEO.init(context.getString(R.string.mode_video_normal)))
        workModes.add(WorkMode.LOOP_VIDEO.init(context.getString(R.string.mode_video_loop)))
        workModes.add(WorkMode.SLOW_VIDEO.init(context.getString(R.string.mode_video_slow)))
        workModes.add(WorkMode.TIME_LAPSE_VIDEO.init(context.getString(R.string.mode_video_timelapse)))

        return true
    }

    override fun disconnect() {
        // The 41022 send is queued on the io scheduler, so it is not ordered relative to the
        // disconnect and deinit calls that follow on the calling thread. Failures are only
        // printed.
        Completable.fromAction { sendFactoryReset() }
                .subscribeOn(Schedulers.io())
                .subscribe({ doNothing() }, { logThrowable(it) })
        V3RPToolUtil.getInstance().sendDisConnectDevice()
        V3RPToolUtil.getInstance().deinitTool()

    }
}
