/*
 * Adapts the base camera protocol to one device model: it picks which attribute codes to read for
 * each work mode and turns the raw option strings in device replies into localized labels and
 * typed values. Call isConnected first: it stores the context that every label lookup relies on,
 * and it binds each shared WorkMode entry to a label and a device mode code. setParameter
 * downloads the full menu and rebuilds the shared paramsByCmd map, using formatParamValue and
 * formatValue for each option. For a few attributes, updateParam wraps the write between two
 * switchAttr commands, and isNewerVersion compares version strings by sub-version and then by
 * date.
 */
package com.altavan.sportdv.net.protocol.novatek

import android.annotation.SuppressLint
import android.content.Context
import com.altavan.commlib.LogUtil
import com.altavan.sportdv.R
import com.altavan.sportdv.bean.device.DeviceFeature
import com.altavan.sportdv.bean.device.Params
import com.altavan.sportdv.bean.device.Setting
import com.altavan.sportdv.bean.device.WorkMode
import com.altavan.sportdv.utils.RegularUtils
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.regex.Pattern

/**
 * Every attribute code in this class is compared as an Int, so any attr string passed in must be
 * numeric; otherwise toInt throws NumberFormatException.
 */
open class DLKNovatekB7LeProtocol(deviceModel: String) : NovatekProtocol(deviceModel) {

    //视场角
    private val fovAttr = 3071
    //清晰度
    private val resolutionAttr = 3070
    //视频循环录制时间
    private val durationAttr = 3041
    //电子防抖
    private val stabilizationAttr = 2033
    //耳机插入，混音
    private val spareAttr = 2003
    //连拍数
    private val burstAttr = 9037
    //拍照录像切换
    private val switchAttr = 2015
    //ISO
    private val isoAttr = 1008

    /**
     * Only video modes add extra codes; any other mode gets an empty list. The codes are added in
     * the order shown.
     */
    override fun getOtherCmds(workMode: WorkMode): MutableList<String> {
        val list = mutableListOf<String>()
        if (workMode.isVideo()) {
            list.add("9057")
            //电子防抖
            list.add(stabilizationAttr.toString())
            //视频分辨率
            list.add("2007")
        }
        return list
    }

    /**
     * Each photo mode reads exposure, ISO, watermark and white balance; burst adds burstAttr and
     * time-lapse photo adds 1012. A null or unlisted mode falls to the else branch and returns an
     * empty list.
     */
    override fun getModeCmds(workMode: WorkMode?): MutableList<String> {
        val list = mutableListOf<String>()
        when (workMode) {
            WorkMode.NORMAL_PHOTO -> {
                //曝光补偿
                list.add("1002")
                //感光度
                list.add(isoAttr.toString())
                //时间水印
                list.add("2005")
                //白平衡
                list.add("1007")
            }
            WorkMode.BURST_PHOTO -> {
                //曝光补偿
                list.add("1002")
                //连拍数目
                list.add(burstAttr.toString())
                //感光度
                list.add(isoAttr.toString())
                //时间水印
                list.add("2005")
                //白平衡
                list.add("1007")
            }
            WorkMode.TIME_LAPSE_PHOTO -> {
                //曝光补偿
                list.add("1002")
                //定时器
                list.add("1012")
                //感光度
                list.add(isoAttr.toString())
                //时间水印
                list.add("2005")
                //白平衡
                list.add("1007")
            }
            WorkMode.NORMAL_VIDEO -> {
                //分辨率
                list.add("2002")
                //时间水印
                list.add("2005")
                //白平衡
                list.add("1007")
            }
            WorkMode.SLOW_VIDEO -> {
                //移动侦测
                list.add("9134")
                //时间水印
                list.add("2005")
                //白平衡
                list.add("1007")
            }
            // This mode reads its resolution through resolutionAttr (3070) rather than 2002.
            // updateParam handles both codes, so writes to either one go through the mode switch.
            WorkMode.TIME_LAPSE_VIDEO -> {
                //分辨率
                list.add(resolutionAttr.toString())
                //定时器
                list.add("3040")
                //循环录影
                list.add(durationAttr.toString())
                //时间水印
                list.add("2005")
                //白平衡
                list.add("1007")
            }
            else -> {
            }
        }
        return list
    }

    /**
     * ON, OFF and AUTO are checked before attr is read, so these three values get the shared
     * labels for every attribute, even when attr is null. In the attribute branches below, a null
     * valueStr hits !! and throws NullPointerException.
     */
    override fun formatValue(attr: String?, valueStr: String?): String {
        if ("ON" == valueStr) {
            return context.getString(R.string.device_attr_params_on)
        } else if ("OFF" == valueStr) {
            return context.getString(R.string.close)
        } else if ("AUTO" == valueStr) {
            return context.getString(R.string.device_attr_params_auto)
        }

        // Example: attr "1007" with "CLOUDY" gives the cloudy label. Any white balance value not
        // in the list is returned unchanged.
        if (attr?.toInt() == 1007 /*白平衡*/) {
            when (valueStr) {
                "DAYLIGHT" -> return context.getString(R.string.device_attr_white_balance_params_daylight)
                "FLUORESCENT" -> return context.getString(R.string.device_attr_white_balance_params_fluorescent)
                "TUNGSTEN" -> return context.getString(R.string.device_attr_white_balance_params_tungsten)
                "CLOUDY" -> return context.getString(R.string.device_attr_white_balance_params_cloudy)
                else -> return valueStr!!
            }
        } else if (attr?.toInt() == 2066) {
            when (valueStr) {
                "MONOCHROME" -> return context.getString(R.string.black_white)
                "STANDARD" -> return context.getString(R.string.sharpness_2)
                "SEPIA" -> return context.getString(R.string.color_sepia)
                else -> return valueStr!!
            }
        } else if (attr?.toInt() == fovAttr) {
            when (valueStr) {
                "Medium" -> return context.getString(R.string.device_attr_params_medium)
                "Narrow" -> return context.getString(R.string.device_attr_params_narrow)
                "Ultra-Wide" -> return context.getString(R.string.device_attr_params_super_wide)
                "Wide" -> return context.getString(R.string.device_attr_params_wide)
                else -> return valueStr!!
            }
        } else if (attr?.toInt() == burstAttr) {
            // Example: "10PCS" becomes "10" followed by the localized burst unit. A value without
            // PCS is returned as it came.
            if (valueStr!!.contains("PCS")) {
                return valueStr.replace("PCS", "") +
                        context.getString(R.string.device_continuous_shooting_unit)
            }
            return valueStr
        } else if (attr?.toInt() == 2008) {
            if ("DATE" == valueStr) {
                return context.getString(R.string.device_attr_params_date)
            } else if ("DATETIME" == valueStr) {
                return context.getString(R.string.device_attr_params_date_time)
            }
            return valueStr!!
        } else if (attr?.toInt() == 1012 /*定时拍摄*/) {
            // Example: "5Sec" becomes "5s". "OFF" never reaches this branch because the check at
            // the top already returned the close label.
            if (valueStr!!.contains("Sec")) {
                return valueStr.replace("Sec", "s")
            }
            return valueStr
        }
        // Attributes that match none of the branches above, and null attr, are formatted by the
        // base class.
        return super.formatValue(attr, valueStr)
    }

    /**
     * The same reset list is returned for every workMode, including null.
     */
    override fun getResetCmds(workMode: WorkMode?): MutableList<String> {
        val list = mutableListOf<String>()
        //语音识别
        list.add("2062")
        //抓拍指示灯
        list.add("3060")
        //时间水印日期时间
        list.add("2008")
        //热点名称
        list.add("3007")
        //mic
        list.add("3061")
        //锐度
        list.add("3010")
        //饱和度
        list.add("3011")
        //对比度
        list.add("3012")
        return list
    }

    /**
     * Only the six attribute fields checked here are renamed; a null attr fails every comparison
     * and goes to the base class.
     */
    override fun getSettingName(attr: String?): String {
        if (attr?.toInt() == fovAttr) {
            return context.getString(R.string.angle)
        } else if (attr?.toInt() == stabilizationAttr) {
            return context.getString(R.string.deviceattr_image_stabilization)
        } else if (attr?.toInt() == resolutionAttr) {
            return context.getString(R.string.set_resolution)
        } else if (attr?.toInt() == durationAttr) {
            return context.getString(R.string.record_durtion)
        } else if (attr?.toInt() == burstAttr) {
            return context.getString(R.string.preview_burst_num)
        } else if (attr?.toInt() == isoAttr) {
            return context.getString(R.string.device_attr_iso)
        }
        return super.getSettingName(attr)
    }

    /**
     * attr is non-null here, so toInt is always evaluated. stabilizationAttr has no icon in this
     * class and falls through to the base class.
     */
    override fun getSettingIcon(attr: String): Int {
        if (attr.toInt() == fovAttr) {
            return R.drawable.selector_device_setting_fov
        } else if (attr.toInt() == resolutionAttr) {
            return R.drawable.selector_device_setting_video_size
        } else if (attr.toInt() == durationAttr) {
            return R.drawable.selector_device_setting_timelapse_duration
        } else if (attr.toInt() == burstAttr) {
            return R.drawable.selector_device_setting_burst_number
        } else if (attr.toInt() == isoAttr) {
            return R.drawable.selector_device_setting_iso
        }
        return super.getSettingIcon(attr)
    }

    /**
     * Type 201 is given to 2008 and type 202 to stabilizationAttr; every other code uses the base
     * mapping.
     */
    override fun getSettingType(attr: String?): Int {
        if (attr?.toInt() == 2008) {
            return 201 /*时间水印*/
        } else if (attr?.toInt() == stabilizationAttr /*图像稳定*/) {
            return 202
        }
        return super.getSettingType(attr)
    }

    /**
     * Example for 1012: "OFF" gives "0" and "10Sec" gives "10". For stabilizationAttr the value
     * becomes a Boolean that is true only for "ON".
     */
    override fun formatParamValue(attr: String?, valueStr: String?): Any {
        if (attr?.toInt() == 1012 /*定时拍摄*/) {
            if ("OFF" == valueStr) {
                return "0"
            }

            return valueStr!!.replace("Sec", "")
        }
        if (attr?.toInt() == stabilizationAttr) {
            return "ON" == valueStr
        }
        return super.formatParamValue(attr, valueStr)
    }

    /**
     * The pattern captures the text between "SN-580-" and "-V" as a yyMMdd date, and the rest of
     * the string as a float sub-version. If a string does not match, its values stay 0. Any
     * exception, such as a null version, an unparsable date or a non-numeric sub-version, is
     * caught, and the method returns false.
     */
    override fun isNewerVersion(oldVersion: String?, newVersion: String?): Boolean {
        @SuppressLint("SimpleDateFormat")
        val simpleDateFormat = SimpleDateFormat("yyMMdd")
        val pattern = Pattern.compile("SN-580-(.*?)-V(.*?)$")
        try {
            var matcher = pattern.matcher(oldVersion)
            var oldSubVersion = 0f
            var oldDateStamp = 0L
            var newSubVersion = 0f
            var newDateStamp = 0L

            // If find succeeds more than once, the values from the last match are kept.
            while (matcher.find()) {
                val dateText = matcher.group(1) //第一个括号的值
                val subVersionText = matcher.group(2)
                oldDateStamp = simpleDateFormat.parse(dateText).time
                oldSubVersion = subVersionText.toFloat()
            }
            println("oldDateStamp $oldDateStamp")
            println("oldSubVersion $oldSubVersion")

            matcher = pattern.matcher(newVersion)

            while (matcher.find()) {
                val dateText = matcher.group(1) //第一个括号的值
                val subVersionText = matcher.group(2)
                newDateStamp = simpleDateFormat.parse(dateText).time
                newSubVersion = subVersionText.toFloat()
            }

            println("newDateStamp $newDateStamp")
            println("newSubVersion $newSubVersion")
            // The sub-version decides first. Example: old "SN-580-230101-V1.2" and new
            // "SN-580-230215-V1.2" have equal sub-versions, so the later date returns true. A
            // lower new sub-version returns false even when its date is newer.
            if (newSubVersion > oldSubVersion) {
                return true
            } else if (newSubVersion == oldSubVersion && newDateStamp > oldDateStamp) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * This check sends nothing to the device and always returns true. Its real job is to store
     * context and to set the label and mode code on the shared WorkMode entries, which affects
     * every other user of those entries.
     */
    override fun isConnected(context: Context): Boolean {
        this.context = context
        WorkMode.NORMAL_PHOTO.init(context.getString(R.string.final_photo), "0")
        WorkMode.BURST_PHOTO.init(context.getString(R.string.mode_multi_burst), "7")
        WorkMode.TIME_LAPSE_PHOTO.init(context.getString(R.string.final_time_lapse_photo), "1")
        WorkMode.NORMAL_VIDEO.init(context.getString(R.string.final_video), "2")
        WorkMode.SLOW_VIDEO.init(context.getString(R.string.mode_video_slow), "4")
        WorkMode.TIME_LAPSE_VIDEO.init(context.getString(R.string.final_time_lapse_video), "3")
        return true
    }

    override fun disconnect() {

    }


    override fun getDeviceFeature(): DeviceFeature {
        return DeviceFeature(false, false, false, true)
    }

    /**
     * Emits one Setting built from the version reply. Newlines are turned into spaces so the lazy
     * regex can match across lines. If there is no <String> element, !! throws inside map and the
     * error reaches subscribers.
     */
    override fun getSettings(): Observable<Setting> {
        return api.version
            .map {
                checkResponse(it)
                val version = it.replace("\n", " ")
                val versionStr = RegularUtils.matchFirstGroup(version, "<String>(.*?)</String>")!!
                // Removes the "Model:" and "Ver:" labels and the model name text but leaves the
                // spaces between them. The result is also kept in versionSetting.
                val finalVersion =
                    versionStr.replace("Model:", "")
                        .replace("Brave7 LE", "").replace("Ver:", "")

                versionSetting = Setting(
                    finalVersion,
                    "ATTR_VERSION_NAME",
                    Params(finalVersion),
                    103, 204
                )
                return@map versionSetting
            }
    }

    override fun takePhoto(): Observable<Boolean> {
        // Any reply from the device becomes true; errors from api.takePhoto pass through
        // unchanged.
        return api.takePhoto().map { true }
    }

    override fun startRecording(): Observable<List<WorkMode>> {
        // No command is sent. The fixed list of six modes is emitted with the video modes first.
        return Observable.just(
            mutableListOf(
                WorkMode.NORMAL_VIDEO,
                WorkMode.TIME_LAPSE_VIDEO,
                WorkMode.SLOW_VIDEO,
                WorkMode.NORMAL_PHOTO,
                WorkMode.BURST_PHOTO,
                WorkMode.TIME_LAPSE_PHOTO
            )
        )
    }


    /** 更新Parameter
     *
     *  @param attrKey      属性
     *  @param paramsKey    参数
     */
    override fun updateParam(workMode: WorkMode, attrKey: String, paramsKey: String): Observable<*> {
        // For these four codes, flatMap waits for each reply before sending the next command:
        // switch with 0, write the value, then switch back with 1. Only the last reply goes
        // through checkResponse. Because paramsKey is parsed with toInt, it must be numeric.
        return if (attrKey == "2002"/*设置分辨率*/ ||
            attrKey == "2008"/*时间水印日期时间*/ ||
            attrKey == "9134"/*移动侦测*/ ||
            attrKey == "$resolutionAttr"/*设置分辨率*/ ) {
            api.sendCommand(switchAttr, 0)//切换到拍照模式
                .flatMap {
                    api.sendCommand(attrKey.toInt(), paramsKey.toInt())
                }
                .flatMap {
                    api.sendCommand(switchAttr, 1)//切换到录影模式
                }
                .map {
                    checkResponse(it)/*statusCode*/
                }
        } else {
            super.updateParam(workMode, attrKey, paramsKey)
        }


    }

    override fun setParameter(workMode: WorkMode?, attrKey: String): Observable<List<Params>> {
        // The whole menu is downloaded on every call. Clearing paramsByCmd first means commands
        // that are no longer listed do not stay in the map.
        return api.getMenu()
            .map {
                val item = it.item
                LogUtil.d(it.toString())
                paramsByCmd.clear()
                for (menuItem in item) {
                    val options = mutableListOf<Params>()
                    val cmd = menuItem.cmd
                    val optionList = menuItem.menuList.option
                    for (option in optionList) {
                        val id = option.id
                        // Each option is stored as its index, the typed value from
                        // formatParamValue and the display label from formatValue.
                        options.add(
                            Params(
                                option.index.toString(),
                                formatParamValue(cmd.toString(), id),
                                formatValue(cmd.toString(), id)
                            )
                        )
                    }
                    paramsByCmd[cmd] = options
                }

                // A command that is missing from the menu gives an empty list rather than null.
                val params = paramsByCmd[attrKey.toInt()] ?: mutableListOf()
                // For burst and 1012, options whose label equals the close string are dropped. In
                // practice this is the "OFF" option, because formatValue maps "OFF" to that
                // string. The map in paramsByCmd still keeps those options.
                if (attrKey.toInt() == burstAttr || attrKey.toInt() == 1012 /*定时拍摄*/) {
                    val paramList = mutableListOf<Params>()
                    for (param in params) {
                        if (param.displayName !=
                            context.getString(R.string.close)
                        ) {
                            paramList.add(param)
                        }
                    }
                    return@map paramList
                }
                return@map params
            }

    }
}
