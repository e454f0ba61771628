/*
 * Builds a share text for a report request from its dynamic by filling Constant format strings
 * with the user name, the id and, for the file variant, the URL-encoded addresses and size of the
 * first file. Whenever the dynamic is missing or formatting throws, both functions fall back to
 * Constant.shareWorkUrl unformatted.
 */
package com.altavan.community.utils

import com.altavan.community.base.Constant
import com.altavan.community.bean.DynamicBean
import com.altavan.community.bean.req.ReqReportDynamic
import java.net.URLEncoder

/**
 * Work types 3 and 5 use shareToUrl with only the id. Every other type uses shareWorkUrl with the
 * user name and the id.
 */
fun ReqReportDynamic.buildReportText(): String {

    val dynamic = this.dynamic ?: return Constant.shareWorkUrl
    return try {
        when (dynamic.workType) {
            3, 5 -> {
                String.format(
                    Constant.shareToUrl,
                    dynamic.id
                )
            }
            else -> {
                String.format(
                    Constant.shareWorkUrl,
                    this.dynamic?.userName,
                    dynamic.id
                )
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Constant.shareWorkUrl
    }
}

fun ReqReportDynamic.buildReportTextWithFile(): String {
    val dynamic = this.dynamic ?: return Constant.shareWorkUrl

    try {
        when {
            dynamic.workType == 3 || dynamic.workType == 5 -> {
                // If the file list is empty, get(0) throws. The catch below swallows it, and the
                // function returns the raw shareWorkUrl.
                var bean: DynamicBean.FileBean? = dynamic.files.get(0)!!
                return String.format(
                    Constant.shareVideoUrl,
                    this.dynamic?.userName,
                    this.dynamic?.id,
                    URLEncoder.encode(bean!!.newUrl, "UTF-8"),
                    bean!!.oldWidth,
                    bean!!.oldHeight,
                    URLEncoder.encode(bean!!.oldUrl, "UTF-8")
                )
            }
            dynamic.workType == 2 || dynamic.workType == 4 -> {
                var bean: DynamicBean.FileBean? = dynamic.files.get(0)!!
                return String.format(
                    Constant.shareWorkUrl,
                    this.dynamic?.userName,
                    this.dynamic?.id,
                    URLEncoder.encode(bean!!.newUrl, "UTF-8")
                )
            }


        }
    } catch (ex: Exception) {
        ex.printStackTrace()

    }

    // This is reached for work types other than 2 through 5 and after any exception.
    return Constant.shareWorkUrl
}
