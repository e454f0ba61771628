package com.altavan.community.bean

/**
 * 子消息实体
 */
data class AuditNoticeBean(
    val content: String,
    val id: String,
    val msgPushTime: String? = null,
    val reason: String? = null,
    val title: String,
    val url: String? = null,
    val workId: String? = null
)
