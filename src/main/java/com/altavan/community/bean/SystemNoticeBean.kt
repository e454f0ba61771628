/*
 * Holder for one notice message; its title, state, detail path type and relative time stay mutable
 * after construction.
 */
package com.altavan.community.bean

data class SystemNoticeBean(
    val detailPath: String,
    val id: String,
    val msgContext: String,
    var msgTitle: String?,
    val msgType: Int,
    val pullTime: String,
    val receiveUid: String,
    var state: String,
    var detailPathType: String,
    var relativeTime: String = ""
)
