/*
 * Passes any thrown error to LogUtil.logThrowable, tagged as a dynamic-update event.
 */
package com.altavan.community.ui.dynamics

import com.altavan.commlib.LogUtil

/**
 * 处理事件错误
 */
object DynamicUpdateEventErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = LogUtil.logThrowable("dynamic更新事件", throwable)
}
