/*
 * Extends the Ek7000 Pro V316 protocol with the Brave4 setting layout. It has a fixed
 * system-settings list, exposure as the only image setting, per-mode basic settings without field
 * of view, and no other settings. startRecording offers three work modes, and getDeviceStatus
 * emits nothing.
 */
package com.altavan.sportdv.net.protocol.xdv

import com.altavan.sportdv.bean.device.WorkMode

import io.reactivex.Observable

open class Brave4V316Protocol(deviceModel: String) : Ek7000ProV316Protocol(deviceModel) {
    val tag = "Brave4V316Protocol"

    /**
     * Ignores workMode, so every mode, null included, gets the same five entries. The last three
     * are literal keys rather than ID properties.
     */
    override fun getSystemSettingIds(workMode: WorkMode?): List<String> {
        return arrayListOf(
            cameraTimedShutdownId,
            cameraAutoScreensaverId,
            "ATTR_FORMAT_SDCARD",
            "ATTR_RESET_DEVICE",
            "ATTR_DEVICE_INFO",
        )
    }

    override fun getOtherSettingIds(workMode: WorkMode): List<String> {
        val settingIds = ArrayList<String>()
        if(workMode== WorkMode.NORMAL_PHOTO){

        }
        return settingIds
    }

    /**
     * Example: TIME_LAPSE_VIDEO gives [timelapseResolutionId, recordIntervalId] and NORMAL_PHOTO
     * gives only [photoResolutionId]. A video mode not listed gives an empty list.
     */
    override fun getBasicSettingIds(workMode: WorkMode): List<String> {
        val settingIds = ArrayList<String>()
        if (workMode.isVideo) {
            when (workMode) {
                WorkMode.NORMAL_VIDEO -> {
                    settingIds.add(recordResolutionId)
                }

                WorkMode.SLOW_VIDEO -> {
                    settingIds.add(recordSlowmotionId)
                }

                WorkMode.LOOP_VIDEO -> {
                    settingIds.add(recordResolutionId)
                    settingIds.add(recordLengthId)
                }

                WorkMode.TIME_LAPSE_VIDEO -> {
                    settingIds.add(timelapseResolutionId)
                    settingIds.add(recordIntervalId)
                }

                else -> {
                }
            }
        }else{
            settingIds.add(photoResolutionId)
            when (workMode) {
                WorkMode.BURST_PHOTO -> {
                    settingIds.add(photoFreqId)
                }

                WorkMode.DELAY_PHOTO -> {
                    settingIds.add(photoCountdownId)
                }

                WorkMode.TIME_LAPSE_PHOTO -> {
                    settingIds.add(photoIntervalId)
                }

                else -> {
                }
            }
        }
        return settingIds
    }

    override fun getImageSettingIds(workMode: WorkMode): List<String> {
        return arrayListOf(
            cameraExposureId
        )
    }

    /**
     * Observable.empty completes at once without emitting a status item.
     */
    override fun getDeviceStatus():Observable<Any> =Observable.empty()

    /**
     * Emits one list of three modes; the Pro subclass widens this to eight.
     */
    override fun startRecording(): Observable<ArrayList<WorkMode>> {
        return Observable.just(arrayListOf(
            WorkMode.NORMAL_PHOTO,
            WorkMode.NORMAL_VIDEO,
            WorkMode.LOOP_VIDEO,
        ))
    }
}
