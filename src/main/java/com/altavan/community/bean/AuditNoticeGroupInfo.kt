/*
 * Holds one audit-notice group summary; only relativeTime is mutable and starts empty.
 */
package com.altavan.community.bean

data class AuditNoticeGroupInfo(
        val content: String,
        val dataCode: String,
        val isRead: String,
        val lastPushTime: String,
        val title: String,
        val unReadCount: String,
        var relativeTime: String = ""
       )
