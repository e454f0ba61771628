/*
 * Parcelable report request that names its target by toId and toType. Its methods fill event maps
 * from the attached dynamic's id, uid and workTypeText and pass them to AnalyticsHelper.logEvent.
 */
package com.altavan.community.bean.req

import android.os.Parcelable

import com.altavan.analytics.AnalyticsHelper
import com.altavan.community.bean.DynamicBean

import kotlinx.parcelize.Parcelize

@Parcelize
class ReqReportDynamic(
    var source: String? = null,
    var fromId: String? = null,
    val toId: String,
    val toType: Int,
    var type: Int? = -1,
    var dynamic: DynamicBean? = null,
    var toMasterId: String? = null,
) : Parcelable {

    /**
     * Values used for toType: a user, a dynamic or a comment.
     */
    companion object {
        const val TO_TYPE_USER = 0
        const val TO_TYPE_DYNAMIC = 1
        const val TO_TYPE_COMMENT = 2
    }

    /**
     * Logs only when dynamic is set; a null id or uid becomes an empty string.
     */
    fun sendReportAnalytics(msg: String) {
        if (dynamic != null) {
            val map = HashMap<String, Any>()
            map["标题"] = msg
            map["内容ID"] = dynamic?.id ?: ""
            map["内容用户ID"] = dynamic?.uid ?: ""
            map["内容类型"] = dynamic?.workTypeText ?: ""
            AnalyticsHelper.logEvent("点击举报", map)
        }
    }

    /**
     * Logs only when source is set, keyed by source; a null dynamic turns each content field into
     * an empty string.
     */
    fun sendShareAnalytics() {
        source?.let {
            val map = HashMap<String, Any>()
            map["来源"] = it
            map["内容ID"] = dynamic?.id ?: ""
            map["内容用户ID"] = dynamic?.uid ?: ""
            map["内容类型"] = dynamic?.workTypeText ?: ""
            AnalyticsHelper.logEvent("点击分享", map)
        }
    }

    /**
     * Also requires source, but records the platform instead of the source value.
     */
    fun sendShareSuccessAnalytics(platform: String) {
        source?.let {
            val map = HashMap<String, Any>()
            map["分享方式"] = platform
            map["内容ID"] = dynamic?.id ?: ""
            map["内容用户ID"] = dynamic?.uid ?: ""
            map["内容类型"] = dynamic?.workTypeText ?: ""
            AnalyticsHelper.logEvent("分享完成", map)
        }
    }
}
