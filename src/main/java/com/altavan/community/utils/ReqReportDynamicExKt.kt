/*
 * Builds share-link strings for a report request's dynamic by filling Constant URL templates with
 * its user name and id, plus, for media, the first file's URL-encoded addresses and original size.
 * Both functions choose the template from workType. They return the plain Constant.shareDynamicUrl
 * template, unfilled, when the dynamic is null, when any exception is thrown, or, in the media
 * version, when workType is outside 2 to 5.
 */
package com.altavan.community.utils

import com.altavan.community.base.Constant
import com.altavan.community.bean.DynamicBean
import com.altavan.community.bean.req.ReqReportDynamic
import java.net.URLEncoder

fun ReqReportDynamic.buildReportContent(): String {
    val dynamicVal = this.dynamic
            ?: return Constant.shareDynamicUrl

    try {
        return if (dynamicVal.workType == 3 || dynamicVal.workType == 5) {
            String.format(Constant.shareDynamicNewVideoUrl, dynamicVal.id)
        } else
            String.format(Constant.shareDynamicUrl, dynamic?.userName, dynamicVal.id)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return Constant.shareDynamicUrl
}

fun ReqReportDynamic.buildReportMediaContent(): String {
    val dynamicVal = this.dynamic
            ?: return Constant.shareDynamicUrl
    try {
        if (dynamicVal.workType == 3 || dynamicVal.workType == 5) {
            // Only the first file is read; an empty list or an element that is not a FileBean
            // throws and leads to the fallback.
            val demo = dynamicVal.files[0] as DynamicBean.FileBean
            return String.format(Constant.shareDynamicVideoUrl,
                    dynamic?.userName,
                    dynamic?.id,
                    URLEncoder.encode(demo.newUrl, "UTF-8"),
                    demo.oldWidth,
                    demo.oldHeight,
                    URLEncoder.encode(demo.oldUrl, "UTF-8"))
        } else if (dynamicVal.workType == 2 || dynamicVal.workType == 4) {
            val demo = dynamicVal.files[0] as DynamicBean.FileBean
            return String.format(Constant.shareDynamicUrl,
                    dynamic?.userName,
                    dynamic?.id,
                    URLEncoder.encode(demo.newUrl, "UTF-8"))
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return Constant.shareDynamicUrl
}
