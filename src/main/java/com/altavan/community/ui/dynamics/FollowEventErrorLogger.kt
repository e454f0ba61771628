/*
 * Passes any thrown error to LogUtil.logThrowable, tagged as a follow event.
 */
package com.altavan.community.ui.dynamics

import com.altavan.commlib.LogUtil

/**
 * 处理事件错误
 */
object FollowEventErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = LogUtil.logThrowable("关注 事件", throwable)
}
