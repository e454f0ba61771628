/*
 * Supplies the device-specific tables that a NovatekProtocol subclass provides: the command ids
 * offered on reset, the extra ids for video modes and the settings each work mode exposes. It also
 * gives a fixed feature set and a fixed list of work modes. Every list method builds a new
 * ArrayList on each call, so a caller may change the result without affecting later calls.
 * onSettingsLoaded is a hook that edits an already loaded parameter list in place.
 */
package com.altavan.sportdv.net.protocol.novatek

import com.altavan.sportdv.bean.device.DeviceFeature
import com.altavan.sportdv.bean.device.Params
import com.altavan.sportdv.bean.device.WorkMode
import io.reactivex.Observable

/**
 * Novatek B7Le协议类
 */
internal class NovatekB7LeProtocol(deviceModel: String) : NovatekProtocol(deviceModel) {
    /**
     * Free space is reported as not available and battery as available.
     */
    override fun getDeviceFeature(): DeviceFeature {
        return DeviceFeature(isFreeSpaceEnable = false, isBatteryEnable = true)
    }


    /**
     * 重置时可用的命令
     */
    override fun getResetCmds(workMode: WorkMode?): MutableList<String> {
        // The same eleven ids come back whatever workMode is, and a null workMode is accepted
        // because it is never read.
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
        // Only video modes get these eight ids, and any non-video mode receives an empty list.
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
        // A null workMode, or any mode not listed, reaches the else branch and yields an empty
        // list. The ids 1009, 2005, 1007 and 2066 appear in every listed mode, and the
        // mode-specific ids sit around them in the order they are added.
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
                // TIME_LAPSE_PHOTO ends with 1080, where the other three photo modes end with
                // 1060.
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
                availableCmd.add("2880") //MovieRecordTime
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

    override fun onSettingsLoaded(
        paramsList: MutableList<Params>?,
        mCurrentWorkMode: WorkMode?,
        settingId: String?
    ) {
        // 录像分辨率中去掉 4K60
        if (settingId == "2002" && paramsList != null) {
            // Removing through the iterator lets the list shrink during the walk without a
            // ConcurrentModificationException.
            val iterator = paramsList.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().displayName == "4K60") {
                    iterator.remove()
                }
            }
        }
    }


    override fun startRecording(): Observable<MutableList<WorkMode>?> {
        // Eight modes are emitted once as a single list, the four video modes first and then the
        // four photo modes, with no device request.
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
}
