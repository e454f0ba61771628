/*
 * Holds one comment with its praise state, reply count and nested replies of the same type, and is
 * Parcelable for passing between Android components.
 */
package com.altavan.community.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CommentBean(
    val commentLevel: Int,
    // 评论内容
    var content: String,
    // 发布时间
    val createTime: String,
    // 评论id
    val commentId: String,
    // 被评论的用户
    val parentCommentUserId: String,
    // 点赞数量
    var praiseNum: Int,
    // 是否点赞
    var isPraise: Int,
    // 回复评论数量
    var replyCommentCount: Int,
    // 回复评论列表
    var replyCommentList: MutableList<CommentBean>?,
    // 被回复的用户ID
    val replyCommentUserId: String,
    // 被回复评论的用户名称
    var replyCommentUserName: String? = "",
    // 评论人Uid
    val userId: String,
    // 评论人用户名称
    var userName: String,
    // 评论人用户头像
    var userImg: String?,
    val worksId: String,
    val language: String?,
    var translationStatus: Int = 0,
    var translationContent: String? = null
) : Parcelable, IDynamicTranslation {

    /**
     * Translation code reads the original text from content, which stays mutable, so edits show up
     * here.
     */
    override val contentText: String
        get() = content

    /**
     * Reads and writes translationContent directly, so the interface and the bean share one stored
     * translation, null until one is set.
     */
    override var translatedContent: String?
        get() = translationContent
        set(value) {
            translationContent = value
        }

    override var translationCurrentStatus: Int
        get() = translationStatus
        set(status) {
            translationStatus = status
        }
}
