/*
 * Returns a closure that measures the time since it was created. When called, the closure logs an
 * autoplay duration event in whole seconds, at most once.
 */
package com.altavan.analytics

object GSYBaseVideoPlayerObserver {
    fun createPlayTimer(uid: String, wordId: String, tolTime: Long): () -> Unit {
        var startTime = System.currentTimeMillis()

        return {
            val playDuration = System.currentTimeMillis() - startTime
            val d = playDuration / 1000
            // Called after 2500 ms, d is 2, the event is logged, and startTime resets to 0, so
            // later calls do nothing. Under 1000 ms, d is 0, nothing is logged, and the timer
            // stays armed.
            if (startTime > 0 && d > 0) {
                // 自动播放
                AnalyticsHelper.logEvent("自动播放视频时长", hashMapOf<String, Any>().apply {
                    put("内容用户ID", uid)
                    put("内容ID", wordId)
                    put("时长", d)
                    put("总时长", tolTime)
                })
                // 只上报一次
                startTime = 0
            }
        }
    }
}
