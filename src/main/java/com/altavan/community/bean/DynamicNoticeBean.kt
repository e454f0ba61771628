/*
 * Holds one notice record in read-only fields; as a data class it compares, copies and prints by
 * all sixteen properties, and it keeps both times as strings.
 */
package com.altavan.community.bean

data class DynamicNoticeBean(
    val commentId: String,
    val context: String,
    val createTime: String,
    val formName: String,
    val fromUserId: String,
    val fromWorksId: String,
    val fromWorksImg: String,
    val fromWorksTitle: String,
    val workUserName: String,
    val headimgurl: String,
    val id: Long,
    val state: Int,
    val type: Int,
    val updateTime: String,
    val userId: String,
    val userName: String
)
