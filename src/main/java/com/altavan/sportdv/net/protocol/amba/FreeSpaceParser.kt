/*
 * Turns a JSON free-space reply into display text: it reads video_remain when the mode is video
 * and photo_remain otherwise, and throws ApiException 2011 when the value is negative.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.commlib.exception.ApiException
import com.altavan.sportdv.bean.device.WorkMode
import com.altavan.sportdv.utils.TimeUtils
import org.json.JSONObject

internal class FreeSpaceParser(private val mode: WorkMode) : (String) -> String {
    override fun invoke(json: String): String {
        val mParam = JSONObject(json)
        return if (mode.isVideo) {
            val numberRecord = mParam.optInt("video_remain")
            // A missing key yields 0 from optInt and passes; only negative values throw.
            if (numberRecord <= -1) {
                throw ApiException(2011, "sd 卡不存在")
            }
            TimeUtils.formatHourMinute(numberRecord)
        } else {
            val numberCapture = mParam.optInt("photo_remain")
            when {
                // Example: 1500 shows as "999+" and 42 as "42".
                numberCapture > 999 -> {
                    "999+"
                }
                numberCapture > -1 -> {
                    numberCapture.toString()
                }
                else -> {
                    // 拿不到状态
                    throw ApiException(2011, "sd 卡不存在")
                }
            }
        }
    }
}
