package com.altavan.sportdv.net.protocol.xdv

import com.altavan.sportdv.bean.device.WorkMode

import io.reactivex.Observable

/**
 * Open so that Brave4ProV316Protocol can override the mode lists and add FOV and extra settings.
 */
open class Brave4V316Protocol(deviceModel: String) : Ek7000ProV316Protocol(deviceModel) {
    val tag = "Brave4V316Protocol"

    /**
     * The list is the same for every mode, including null. The three literal IDs are passed as
     * they are, next to the getter IDs.
     */
    override fun getActionSettingIds(workMode: WorkMode?): List<String?> {
        return arrayListOf(
            getCameraTimedShutdownId(),
            getCameraAutoScreensaverId(),
            "ATTR_FORMAT_SDCARD",
            "ATTR_RESET_DEVICE",
            "ATTR_DEVICE_INFO",
        )
    }

    /**
     * Returns an empty list for every mode.
     */
    override fun getVideoExtraSettingIds(workMode: WorkMode): List<String?> {
        val settingIds = ArrayList<String?>()
        if(workMode== WorkMode.NORMAL_PHOTO){

        }
        return settingIds
    }

    /**
     * Same mode split as the Pro model but without FOV, so a video mode that the when skips yields
     * an empty list.
     */
    override fun getSettingIds(workMode: WorkMode): List<String> {
        val settingIds = ArrayList<String>()
        if (workMode.isVideo) {
            when (workMode) {
                WorkMode.NORMAL_VIDEO -> {
                    settingIds.add(getRecordResolutionId())
                }

                WorkMode.SLOW_VIDEO -> {
                    settingIds.add(getRecordSlowmotionId())
                }

                WorkMode.LOOP_VIDEO -> {
                    settingIds.add(getRecordResolutionId())
                    settingIds.add(getRecordLengthId())
                }

                WorkMode.TIME_LAPSE_VIDEO -> {
                    settingIds.add(getTimelapseResolutionId())
                    settingIds.add(getRecordIntervalId())
                }

                else -> {
                }
            }
        }else{
            // Photo resolution comes first for every photo mode, so NORMAL_PHOTO and unlisted
            // photo modes get only this ID.
            settingIds.add(getPhotoResolutionId())
            when (workMode) {
                WorkMode.BURST_PHOTO -> {
                    settingIds.add(getPhotoFreqId())
                }

                WorkMode.DELAY_PHOTO -> {
                    settingIds.add(getPhotoCountdownId())
                }

                WorkMode.TIME_LAPSE_PHOTO -> {
                    settingIds.add(getPhotoIntervalId())
                }

                else -> {
                }
            }
        }
        return settingIds
    }

    override fun getExposureSettingIds(workMode: WorkMode): List<String?> {
        return arrayListOf(
            getCameraExposureId()
        )
    }

    override fun getDeviceStatus():Observable<Any> =Observable.empty()

    override fun startRecording(): Observable<ArrayList<WorkMode>> {
        // Emits only three modes, one photo and two video.
        return Observable.just(arrayListOf(
            WorkMode.NORMAL_PHOTO,
            WorkMode.NORMAL_VIDEO,
            WorkMode.LOOP_VIDEO,
        ))
    }
}
