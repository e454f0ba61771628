package com.altavan.sportdv.net.protocol.xdv

import com.altavan.sportdv.bean.device.WorkMode

import io.reactivex.Observable

class Brave4ProV316Protocol(deviceModel: String) : Brave4V316Protocol(deviceModel) {
    override fun storeParams(settingId: String?, paramsList:List<*>?) {
        if(settingId==getRecordLengthId()){

        }
    }

    /**
     * Time watermark and EIS are offered only for NORMAL_VIDEO and LOOP_VIDEO. Every photo mode
     * gets the time watermark, and SLOW_VIDEO and TIME_LAPSE_VIDEO get an empty list.
     */
    override fun getVideoExtraSettingIds(workMode: WorkMode): List<String> {
        val settingIds = ArrayList<String>()
        if(workMode.isVideo){
            if(workMode==WorkMode.NORMAL_VIDEO || workMode==WorkMode.LOOP_VIDEO) {
                settingIds.add(getCameraTimeWatermarkId())
                settingIds.add(getRecordEisId())
            }
        }else{
            settingIds.add(getCameraTimeWatermarkId())
        }
        return settingIds
    }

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
            // FOV is added after the mode-specific IDs for every video mode, including those the
            // when skips.
            settingIds.add(getCameraFovId())
        }else{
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
            // FOV is added last for every photo mode, after the photo resolution and any
            // mode-specific ID.
            settingIds.add(getCameraFovId())
        }
        return settingIds
    }

    override fun getDeviceStatus():Observable<Any> =Observable.empty()

    override fun startRecording(): Observable<ArrayList<WorkMode>> {
        // Emits a single list of eight modes, the four photo modes followed by the four video
        // modes.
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
     * NORMAL_VIDEO writes 0 to the interval, slow-motion and length IDs. SLOW_VIDEO and
     * TIME_LAPSE_VIDEO each write 1 to their own ID only. DELAY_PHOTO and TIME_LAPSE_PHOTO share
     * one ID, with 0 and 1 respectively. LOOP_VIDEO, null and other modes send nothing.
     */
    override fun sendModeParams(workMode: WorkMode?, dvMode: Int) {
        when (workMode) {
            WorkMode.NORMAL_VIDEO -> {
                xdvMsg.sendSetModeParam(dvMode, getRecordIntervalId(), 0)
                xdvMsg.sendSetModeParam(dvMode, getRecordSlowmotionId(), 0)
                xdvMsg.sendSetModeParam(dvMode, getRecordLengthId(), 0)
            }
            WorkMode.SLOW_VIDEO -> xdvMsg.sendSetModeParam(dvMode,getRecordSlowmotionId(), 1)
            WorkMode.TIME_LAPSE_VIDEO -> xdvMsg.sendSetModeParam(dvMode,getRecordIntervalId(), 1)
            WorkMode.DELAY_PHOTO -> xdvMsg.sendSetModeParam(dvMode, getContinueTimingModeId(), 0)
            WorkMode.TIME_LAPSE_PHOTO -> xdvMsg.sendSetModeParam(dvMode, getContinueTimingModeId(), 1)
            else -> {

            }
        }
    }
}
