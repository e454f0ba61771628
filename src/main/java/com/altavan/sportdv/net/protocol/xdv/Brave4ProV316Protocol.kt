/*
 * Supplies the setting-ID lists and mode commands for a camera model that extends the Brave4 V316
 * protocol. Compared with the parent, basic settings add field of view to every video and photo
 * mode, and other settings add the time watermark, plus EIS for normal and loop video. Eight work
 * modes are offered instead of three. sendModeParams turns a chosen WorkMode into mode-parameter
 * writes through xdvMsg.
 */
package com.altavan.sportdv.net.protocol.xdv

import com.altavan.sportdv.bean.device.Params
import com.altavan.sportdv.bean.device.WorkMode

import io.reactivex.Observable

class Brave4ProV316Protocol(deviceModel: String) : Brave4V316Protocol(deviceModel) {
    override fun storeParams(settingId: String?, paramsList: MutableList<Params>?) {
        if(settingId==recordLengthId){

        }
    }

    /**
     * Normal and loop video get the watermark plus EIS. Other video modes get an empty list, and
     * every non-video mode gets only the watermark.
     */
    override fun getOtherSettingIds(workMode: WorkMode): List<String> {
        val settingIds = ArrayList<String>()
        if(workMode.isVideo){
            if(workMode==WorkMode.NORMAL_VIDEO || workMode==WorkMode.LOOP_VIDEO) {
                settingIds.add(cameraTimeWatermarkId)
                settingIds.add(recordEisId)
            }
        }else{
            settingIds.add(cameraTimeWatermarkId)
        }
        return settingIds
    }

    /**
     * workMode.isVideo picks the branch, then cameraFovId is appended last in both branches.
     * Example: LOOP_VIDEO gives [recordResolutionId, recordLengthId, cameraFovId]; NORMAL_PHOTO
     * falls to else and gives [photoResolutionId, cameraFovId].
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
            settingIds.add(cameraFovId)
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
            settingIds.add(cameraFovId)
        }
        return settingIds
    }

    override fun getDeviceStatus():Observable<Any> =Observable.empty()

    /**
     * Emits one list of the eight work modes this model offers, then completes.
     */
    override fun startRecording(): Observable<ArrayList<WorkMode>> {
        return Observable.just(arrayListOf(
            WorkMode.NORMAL_PHOTO,
            WorkMode.BURST_PHOTO,
            WorkMode.DELAY_PHOTO,
            WorkMode.TIME_LAPSE_PHOTO,

            WorkMode.NORMAL_VIDEO,
            WorkMode.LOOP_VIDEO,
            WorkMode.SLOW_VIDEO,
            WorkMode.TIME_LAPSE_VIDEO,
        ))
    }

    /**
     * NORMAL_VIDEO writes 0 to interval, slow-motion and length together; each other listed mode
     * writes a single value of 0 or 1. LOOP_VIDEO, unlisted modes and null send nothing.
     */
    override fun sendModeParams(workMode: WorkMode?, dvMode: Int) {
        when (workMode) {
            WorkMode.NORMAL_VIDEO -> {
                xdvMsg.sendSetModeParam(dvMode, recordIntervalId, 0)
                xdvMsg.sendSetModeParam(dvMode, recordSlowmotionId, 0)
                xdvMsg.sendSetModeParam(dvMode, recordLengthId, 0)
            }
            WorkMode.SLOW_VIDEO -> xdvMsg.sendSetModeParam(dvMode,recordSlowmotionId, 1)
            WorkMode.TIME_LAPSE_VIDEO -> xdvMsg.sendSetModeParam(dvMode,recordIntervalId, 1)
            WorkMode.DELAY_PHOTO -> xdvMsg.sendSetModeParam(dvMode, continueTimingModeId, 0)
            WorkMode.TIME_LAPSE_PHOTO -> xdvMsg.sendSetModeParam(dvMode, continueTimingModeId, 1)
            else -> {

            }
        }
    }
}
