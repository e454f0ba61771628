/*
 * Adapts NovatekProtocol for a V50X MT device. It returns the command-id tables for reset, for
 * video extras and for each work mode, and it gives its own names, an icon, a setting type and
 * value labels for a few ids before falling back to the parent. A local id, recordDurationId,
 * takes the place of 2880 in SLOW_VIDEO and has its own name and icon, so getModeCmds,
 * getSettingName and getSettingIcon must stay in step. Firmware age is judged only by the date in
 * the version string. stopWorkMode picks a device request based on the mode being stopped.
 */
package com.altavan.sportdv.net.protocol.novatek

import com.altavan.sportdv.R
import com.altavan.sportdv.bean.device.DeviceFeature
import com.altavan.sportdv.bean.device.Params
import com.altavan.sportdv.bean.device.Setting
import com.altavan.sportdv.bean.device.WorkMode
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.regex.Pattern

/**
 * V50X MT 预览页参数配置适配
 */
class V50XMTProtocol(deviceModel: String) : NovatekProtocol(deviceModel) {
    // 录制时长设置项的 id
    @JvmField
    val recordDurationId: Int = 2881

    override fun getDeviceFeature(): DeviceFeature {
        return DeviceFeature(isFreeSpaceEnable = false, isBatteryEnable = true)
    }

    /**
     * 重置时可用的命令
     */
    override fun getResetCmds(workMode: WorkMode?): MutableList<String> {
        // The same eleven ids are returned for every work mode, null included.
        val availableCmd: MutableList<String> = ArrayList()
        availableCmd.add("2062")
        availableCmd.add("9018")
        availableCmd.add("1006")
        availableCmd.add("9034")
        availableCmd.add("3060")
        availableCmd.add("2008")
        availableCmd.add("3007")
        availableCmd.add("3061")
        availableCmd.add("3010")
        availableCmd.add("3011")
        availableCmd.add("3012")
        return availableCmd
    }

    /**
     * 其他的命令
     */
    override fun getOtherCmds(workMode: WorkMode): MutableList<String> {
        val availableCmd: MutableList<String> = ArrayList()
        // Non-video modes get an empty list.
        if (workMode.isVideo) {
            availableCmd.add("9055")
            availableCmd.add("9056")
            availableCmd.add("9057")
            availableCmd.add("2022") //MovieStabilization
            availableCmd.add("2064") //RecQuality
            availableCmd.add("2032")
            availableCmd.add("2007")
            availableCmd.add("2067")
        }
        return availableCmd
    }

    /**
     * 各个模式下的可设置的命令
     */
    override fun getModeCmds(workMode: WorkMode?): MutableList<String> {
        val availableCmd: MutableList<String> = ArrayList()
        // A null or unlisted mode returns an empty list, and 1009, 2005, 1007 and 2066 are present
        // in every listed mode.
        when (workMode) {
            WorkMode.NORMAL_PHOTO -> {
                availableCmd.add("1002")
                availableCmd.add("1009")
                availableCmd.add("2005")
                availableCmd.add("1007")
                availableCmd.add("2066")
                availableCmd.add("1060")
            }

            WorkMode.BURST_PHOTO -> {
                availableCmd.add("1002")
                availableCmd.add("9015")
                availableCmd.add("1009")
                availableCmd.add("2005")
                availableCmd.add("1007")
                availableCmd.add("2066")
                availableCmd.add("1060")
            }

            WorkMode.TIME_LAPSE_PHOTO -> {
                availableCmd.add("1002")
                availableCmd.add("1012")
                availableCmd.add("1009")
                availableCmd.add("2005")
                availableCmd.add("1007")
                availableCmd.add("2066")
                availableCmd.add("1080")
            }

            WorkMode.DELAY_PHOTO -> {
                availableCmd.add("1002")
                availableCmd.add("9010")
                availableCmd.add("1009")
                availableCmd.add("2005")
                availableCmd.add("1007")
                availableCmd.add("2066")
                availableCmd.add("1060")
            }

            WorkMode.NORMAL_VIDEO -> {
                availableCmd.add("2002") //MovieSize
                availableCmd.add("1009")
                availableCmd.add("2005")
                availableCmd.add("1007")
                availableCmd.add("2066")
                availableCmd.add("2880") //MovieRecordTime
            }

            WorkMode.SLOW_VIDEO -> {
                availableCmd.add("9134")
                availableCmd.add("1009")
                availableCmd.add("2005")
                availableCmd.add("1007")
                availableCmd.add("2066")
                // Here recordDurationId (2881) is used where NORMAL_VIDEO uses 2880, so the two
                // video modes expose different setting ids at this position.
                availableCmd.add(recordDurationId.toString()) //MovieRecordTime
            }

            WorkMode.MOTION_LAPSE_VIDEO -> {
                availableCmd.add("3080")
                availableCmd.add("3082")
                availableCmd.add("1009")
                availableCmd.add("2005")
                availableCmd.add("1007")
                availableCmd.add("2066")
                availableCmd.add("3073")
            }

            WorkMode.TIME_LAPSE_VIDEO -> {
                availableCmd.add("3080")
                availableCmd.add("3040")
                availableCmd.add("1009")
                availableCmd.add("2005")
                availableCmd.add("1007")
                availableCmd.add("2066")
                availableCmd.add("3071")
            }

            else -> {}
        }
        return availableCmd
    }

    override fun formatValue(attr: String?, valueStr: String?): String {
        // A null attr goes straight to the parent. A non-null attr must be a decimal integer
        // string, because toInt throws otherwise.
        attr?.let {
            when (attr.toInt()) {
                // 部分设置
                2022 -> {
                    // Values matched in these branches get a label from resources. Any other value
                    // of the setting, null included, goes to the parent, and the !! requires the
                    // parent to return a non-null label for it.
                    return when (valueStr) {
                        "STANDARD" -> context.getString(R.string.device_attr_base_anti_shake)
                        "HORIZON" -> context.getString(R.string.horizonsteady)
                        else -> super.formatValue(attr, valueStr)!!
                    }
                }

                1006 -> {
                    return when (valueStr) {
                        "SHARP" -> context.getString(R.string.sharpness_1)
                        "NORMAL" -> context.getString(R.string.sharpness_2)
                        "SOFT" -> context.getString(R.string.sharpness_3)
                        else -> super.formatValue(attr, valueStr)!!
                    }
                }

                2064 -> {
                    return when (valueStr) {
                        "HIGH" -> context.getString(R.string.device_attr_params_high)
                        "MIDDLE" -> context.getString(R.string.sharpness_2)
                        "LOW" -> context.getString(R.string.device_attr_params_low)
                        else -> super.formatValue(attr, valueStr)!!
                    }
                }

                else -> {
                    return super.formatValue(attr, valueStr)
                }
            }
        }
        return super.formatValue(attr, valueStr)
    }

    override fun getSettingName(attr: String?): String {
        attr?.let {
            // Only these three ids get local names, and any other id or a null attr takes the
            // parent's name.
            when (attr.toInt()) {
                9034 -> return context.getString(R.string.orientation_lock)
                2064 -> return context.getString(R.string.shooting_quality)
                recordDurationId -> return context.getString(R.string.record_durtion)
            }
        }
        return super.getSettingName(attr)
    }

    override fun getSettingIcon(attr: String?): Int {
        attr?.let {
            when (attr.toInt()) {
                // Only recordDurationId has a local icon, and every other id uses the parent's
                // icon.
                recordDurationId -> return R.drawable.selector_device_setting_timelapse_duration
            }
        }
        return super.getSettingIcon(attr)
    }

    /**
     * 覆盖 2022 的设置界面类型
     */
    override fun getSettingType(attr: String?): Int {
        attr?.let {
            when (attr.toInt()) {
                // Every id other than 2022 keeps the parent's setting type.
                2022 -> return 201
            }
        }
        return super.getSettingType(attr)
    }

    override fun isNewerVersion(oldVersion: String, newVersion: String): Boolean {
        // The pattern expects underscores and a four-digit year: "V50X_20230115_V1.0" yields the
        // date 20230115. The text after _V is captured but never compared.
        val sf = SimpleDateFormat("yyyyMMdd")
        val pattern = Pattern.compile("V50X_(.*?)_V(.*?)$")
        try {
            val oldMatcher = pattern.matcher(oldVersion)
            var oldDateStamp: Long = 0
            // A string that does not match leaves the stamp at 0. A date that fails to parse
            // throws into the catch, and the method then returns false.
            while (oldMatcher.find()) {
                oldDateStamp = sf.parse(oldMatcher.group(1)).time
            }
            println("oldDateStamp $oldDateStamp")
            val newMatcher = pattern.matcher(newVersion)
            var newDateStamp: Long = 0
            while (newMatcher.find()) {
                newDateStamp = sf.parse(newMatcher.group(1)).time
            }
            println("newDateStamp $newDateStamp")

            // Only a strictly later date counts, so the same date with a higher number after _V
            // returns false.
            if (newDateStamp > oldDateStamp) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun startRecording(): Observable<MutableList<WorkMode>?> {
        // The same eight modes, video first, are emitted once as one list with no device request.
        val res: MutableList<WorkMode> = ArrayList()
        res.add(WorkMode.NORMAL_VIDEO)
        res.add(WorkMode.TIME_LAPSE_VIDEO)
        res.add(WorkMode.MOTION_LAPSE_VIDEO)
        res.add(WorkMode.SLOW_VIDEO)
        res.add(WorkMode.NORMAL_PHOTO)
        res.add(WorkMode.BURST_PHOTO)
        res.add(WorkMode.DELAY_PHOTO)
        res.add(WorkMode.TIME_LAPSE_PHOTO)
        return Observable.just(res)
    }


    override fun onSettingsLoaded(
        paramsList: MutableList<Params>?,
        mCurrentWorkMode: WorkMode?,
        settingId: String?
    ) {
        // 录像分辨率中去掉 4K60
        if (settingId == "2002" && paramsList != null) {
            val iterator = paramsList.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().displayName == "4K60") {
                    iterator.remove()
                }
            }
        }
    }

    override fun getSetting(workMode: WorkMode?, settingId: String?): Observable<Setting> {
        // Passes straight to the parent with the same arguments.
        return super.getSetting(workMode, settingId)
    }

    override fun stopWorkMode(workMode: WorkMode?): Observable<Boolean> {
        // workMode must not be null, because the !! throws before any request is made.
        if (workMode!!.isVideo) {
            // A video mode answers with the result of api.getSetting(0) mapped through
            // checkResponse.
            return api
                .getSetting(0)
                .map { checkResponse(it) }
        }

        // Among non-video modes, only TIME_LAPSE_PHOTO and DELAY_PHOTO query the device through
        // getDeviceInfo. The others complete at once with true.
        return if (workMode == WorkMode.TIME_LAPSE_PHOTO || workMode == WorkMode.DELAY_PHOTO) {
            api.getDeviceInfo()
                .map { checkResponse(it) }
        } else {
            Observable.just(true)
        }
    }
}
