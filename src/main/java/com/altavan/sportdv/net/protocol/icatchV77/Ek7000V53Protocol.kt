/*
 * Adapts the shared IcatchV77 protocol to a model that offers only video and single photo.
 * getParamList is inherited unchanged, so mode entry follows the parent. getDeviceInfo reads the
 * camera's current mode code and may send cleanup or setup commands before it reports a work mode.
 * Firmware names are compared by a yyMMdd date stamp first and a numeric suffix second.
 */
package com.altavan.sportdv.net.protocol.icatchV77

import com.altavan.commlib.LogUtil
import com.altavan.sportdv.bean.device.DeviceFeature
import com.altavan.sportdv.bean.device.WorkMode
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.regex.Pattern

class Ek7000V53Protocol(deviceModel: String) : IcatchV77Protocol(deviceModel) {
    override fun getDeviceFeature(): DeviceFeature {
        return DeviceFeature(false, false, false, true)
    }

    override fun getExtraSettingKeys(workMode: WorkMode): MutableList<String> {
        return mutableListOf<String>().apply {
            add("ATTR_FORMAT_SDCARD")
            add("ATTR_DEVICE_INFO")
        }
    }

    override fun getSettingKeys(workMode: WorkMode?): MutableList<String> {
        // Null, burst and any other mode give an empty list, so only video and photo get a setting
        // key.
        return mutableListOf<String>().apply {
            when (workMode) {
                WorkMode.NORMAL_VIDEO -> {
                    add("rec_resolution")
                }
                WorkMode.NORMAL_PHOTO -> {
                    add("image_size")
                }
                else -> {}
            }
        }
    }

    override fun startRecording(): Observable<*> {
        // Emits the two offered modes as one list item and makes no camera call.
        val paramMode = ArrayList<WorkMode>()
        paramMode.add(WorkMode.NORMAL_VIDEO)
        paramMode.add(WorkMode.NORMAL_PHOTO)
        return Observable.just(paramMode)
    }

    override fun isNewerVersion(oldVersion: String, newVersion: String): Boolean {
        val sdf = SimpleDateFormat("yyMMdd")
        // Names are expected as SN-53-<yyMMdd>-V<number>. A later date wins outright. On equal
        // dates a larger suffix decides, so V2.1 beats V2.0.
        val pattern = Pattern.compile("SN-53-(.*?)-V(.*?)$")
        var oldDateStamp = 0L
        var newDateStamp = 0L
        var oldSubVersion = 0f
        var newSubVersion = 0f
        try {
            val oldMatcher = pattern.matcher(oldVersion)
            // A name that does not match leaves its stamp and suffix at 0, so it counts as older
            // than any matching name.
            while (oldMatcher.find()) {
                val oldVersionStrings = oldMatcher.group(1)
                oldDateStamp = sdf.parse(oldVersionStrings).time
                val oldSubVersionText = oldMatcher.group(2)
                oldSubVersion = oldSubVersionText.toFloat()
            }



            LogUtil.logWarning("oldDateStamp $oldDateStamp")
            LogUtil.logWarning("oldSubVersion $oldSubVersion")

            val newMatcher = pattern.matcher(newVersion)
            while (newMatcher.find()) {
                val newVersionStrings = newMatcher.group(1)
                newDateStamp = sdf.parse(newVersionStrings).time
                val newSubVersionText = newMatcher.group(2)
                newSubVersion = newSubVersionText.toFloat()
            }
            LogUtil.logWarning("newDateStamp $newDateStamp")
            LogUtil.logWarning("newSubVersion $newSubVersion")

            if (newDateStamp > oldDateStamp) {
                return true
            } else if (newDateStamp == oldDateStamp) {
                if (newSubVersion > oldSubVersion) {
                    return true
                }
            }
        } catch (e: Exception) {
            // A date that does not parse, or a suffix that is not a number, makes the answer
            // false.
            e.printStackTrace()
            return false
        }
        return false
    }

    override fun getDeviceInfo(): Observable<*> {
        return api.getCurMode()
                .flatMap {
                    if (it.info != null && it.info.isNotEmpty()) {
                        val value = it.info[0].value
                        // Map the camera's current mode code to a work mode
                        when (value) {
                            // Video codes first run the inherited video setup, and that result is
                            // replaced by the mode.
                            4, 5, 6 -> getParamList(WorkMode.NORMAL_VIDEO).map { WorkMode.NORMAL_VIDEO }
                            // Photo state is normalised by zeroing delay_shot and then
                            // continue_shot. Neither write's response is checked, and NORMAL_PHOTO
                            // is emitted once both calls return.
                            1 -> api.setParamValue("delay_shot", "0")
                                    .flatMap {
                                        api.setParamValue("continue_shot", "0")
                                    }
                                    .map {
                                        WorkMode.NORMAL_PHOTO
                                    }
                            // Here code 7 counts as photo. These codes run the inherited photo
                            // setup before reporting.
                            2, 7, 8 -> getParamList(WorkMode.NORMAL_PHOTO).map { WorkMode.NORMAL_PHOTO }
                            else -> Observable.just(WorkMode.NORMAL_VIDEO)
                        }
                    } else {
                        // A missing or empty info list defaults to video, and so does any unlisted
                        // mode code.
                        Observable.just(WorkMode.NORMAL_VIDEO)
                    }
                }
    }
}
