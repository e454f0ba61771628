/*
 * Adapts the shared IcatchV77 camera protocol to a model with video, photo and burst modes. Burst
 * has no camera mode of its own. Both photo modes select the photo mode code and differ only in
 * the continue_shot parameter, which getParamList writes and getDeviceInfo reads back to tell them
 * apart. Each camera exchange is an RxJava chain, and each step starts only after the previous
 * response arrives. Firmware names are compared by a date stamp first and a numeric suffix second.
 */
package com.altavan.sportdv.net.protocol.icatchV77

import com.altavan.commlib.LogUtil
import com.altavan.sportdv.bean.device.DeviceFeature
import com.altavan.sportdv.bean.device.WorkMode
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.regex.Pattern

class B4ProV53Protocol(deviceModel: String) : IcatchV77Protocol(deviceModel) {

    override fun getDeviceFeature(): DeviceFeature {
        return DeviceFeature(false, false, false, false)
    }

    override fun getParamList(workMode: WorkMode): Observable<*> {
        return when (workMode) {
            WorkMode.NORMAL_PHOTO -> {
                // Plain photo clears continue_shot after entering photo mode, so a burst setting
                // left from an earlier switch does not carry over. checkResult turns the write's
                // response into the emitted value.
                api.setMode(getModeCode(WorkMode.NORMAL_PHOTO))
                        .flatMap {
                            api.setParamValue("continue_shot", "0")
                        }
                        .map { checkResult(it) }
            }
            WorkMode.BURST_PHOTO -> {
                // Burst shares the photo mode and is switched on through continue_shot
                api.setMode(getModeCode(WorkMode.NORMAL_PHOTO))
                        .flatMap {
                            api.getParamValue("continue_shot")
                        }
                        .flatMap {
                            // The camera is written to only when burst is off. A nonzero value is
                            // left alone and true is emitted with no further round trip. An empty
                            // info list fails the stream with an index error.
                            if (it.info[0].value == 0) {
                                api.setParamValue("continue_shot", "1")
                                        .map { checkResult(it) }
                            } else {
                                Observable.just(true)
                            }
                        }
            }
            else -> super.getParamList(workMode)
        }
    }

    override fun setParameter(workMode: WorkMode, attrKey: String): Observable<*> {
        return if (attrKey == "continue_shot") {
            // Drop the first continue_shot option
            super.setParameter(workMode, attrKey).map {
                (it as MutableList<*>).removeAt(0)
                // removeAt changes the inherited list in place, so the same list is emitted one
                // entry shorter. The cast assumes super emits a mutable list, and an empty list
                // makes removeAt throw, which errors the stream.
                it
            }
        } else {
            super.setParameter(workMode, attrKey)
        }
    }

    override fun getExtraSettingKeys(workMode: WorkMode): MutableList<String> {
        return mutableListOf<String>().apply {
            add("ATTR_FORMAT_SDCARD")
            add("ATTR_DEVICE_INFO")
        }
    }

    override fun getOtherSettingKeys(workMode: WorkMode): MutableList<String> {
        return mutableListOf<String>().apply {
            // Only the osd key is offered, whatever the mode.
            add("osd")
        }
    }

    override fun getSettingKeys(workMode: WorkMode?): MutableList<String> {
        // Null and any mode other than the three listed give an empty list. Burst adds
        // continue_shot to the photo key.
        return mutableListOf<String>().apply {
            when (workMode) {
                WorkMode.NORMAL_VIDEO -> {
                    add("rec_resolution")
                }
                WorkMode.NORMAL_PHOTO -> {
                    add("image_size")
                }
                WorkMode.BURST_PHOTO -> {
                    add("image_size")
                    add("continue_shot")
                }
                else -> {}
            }
        }
    }

    override fun startRecording(): Observable<*> {
        // Emits the list of offered modes as a single item and sends nothing to the camera.
        val paramMode = ArrayList<WorkMode>()
        paramMode.add(WorkMode.NORMAL_VIDEO)
        paramMode.add(WorkMode.NORMAL_PHOTO)
        paramMode.add(WorkMode.BURST_PHOTO)
        return Observable.just(paramMode)
    }

    override fun isNewerVersion(oldVersion: String, newVersion: String): Boolean {
        // Names are expected as Brave4Pro_<yyMMdd>_V<number>. Group 1 becomes epoch millis and
        // group 2 becomes a float. A later date wins outright, and the suffix decides only on
        // equal dates: with equal dates, V1.2 then V1.3 gives true and the reverse gives false.
        val sdf = SimpleDateFormat("yyMMdd")
        val pattern = Pattern.compile("Brave4Pro_(.*?)_V(.*?)$")
        var oldDateStamp = 0L
        var newDateStamp = 0L
        var oldSubVersion = 0f
        var newSubVersion = 0f
        try {
            val oldMatcher = pattern.matcher(oldVersion)
            // A name that does not match leaves its stamp and suffix at 0. So an unmatched old
            // name with a matching new one gives true, and two unmatched names give false.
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
            // An unparsable date or suffix ends here, so bad input counts as not newer.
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
                            4, 5, 6 -> getParamList(WorkMode.NORMAL_VIDEO).map { WorkMode.NORMAL_VIDEO }
                            // continue_shot decides between photo and burst. delay_shot is zeroed
                            // in between, its response is discarded, and the earlier read is
                            // passed on.
                            1 -> api.getParamValue("continue_shot")
                                    .flatMap { current ->
                                        api.setParamValue("delay_shot", "0").map { current }
                                    }
                                    .map {
                                        if (it.info[0].value == 0) WorkMode.NORMAL_PHOTO else WorkMode.BURST_PHOTO
                                    }
                            // Runs this class's photo path, which also resets continue_shot to 0,
                            // before reporting NORMAL_PHOTO.
                            2, 8 -> getParamList(WorkMode.NORMAL_PHOTO).map { WorkMode.NORMAL_PHOTO }
                            // Reported as burst without sending any command.
                            7 -> Observable.just(WorkMode.BURST_PHOTO)
                            else -> Observable.just(WorkMode.NORMAL_VIDEO)
                        }
                    } else {
                        // A missing or empty info list falls back to video, as does any unlisted
                        // mode code.
                        Observable.just(WorkMode.NORMAL_VIDEO)
                    }
                }
    }
}
