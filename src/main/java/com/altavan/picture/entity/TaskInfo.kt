/*
 * Pairs an ExecutorService with an optional TimerTask so the two can be held and compared as one
 * value. Equality and hashing use both fields, with a null timer task counting as 0 in the hash.
 */
package com.altavan.picture.entity

import java.util.TimerTask
import java.util.concurrent.ExecutorService

/**
 * 关于Task的所有信息
 *
 **/
class TaskInfo(
    val mService: ExecutorService,
    var mTimerTask: TimerTask? = null,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskInfo) return false

        if (mService != other.mService) return false
        if (mTimerTask != other.mTimerTask) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mService.hashCode()
        result = 31 * result + (mTimerTask?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TaskInfo(mService=$mService, mTimerTask=$mTimerTask)"
    }
}
