/*
 * Passes any thrown error to LogUtil.logThrowable, tagged as the comment-update event.
 */
package com.altavan.community.ui.dynamics

import com.altavan.commlib.LogUtil

/**
 * 处理事件错误
 */
object CommentEventErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = LogUtil.logThrowable("评论更新事件", throwable)
}
