/*
 * Records how long a video page stays resumed as a WorkTimeEvent for the given works id and user.
 * The observer saves the resume second. On pause it drops stays of three seconds or less, and
 * otherwise passes an event with both ends scaled to milliseconds to
 * AnalyticsHelper.recordWorkTimeEvent.
 */
package com.altavan.analytics

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.altavan.analytics.bean.WorkTimeEvent

object VideoPageLifecycleObserver {
    /**
     * 注册分析视频页面的生命周期
     * @param lifecycle 生命周期
     * @param worksId 视频id
     * @param uid 用户uid
     */
    fun initPageAnalytics(lifecycle: Lifecycle, worksId: String, uid: String) {
        lifecycle.addObserver(object : LifecycleObserver {

            private var resumeTime: Long = 0

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                resumeTime = System.currentTimeMillis() / 1000
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                val nowTime = (System.currentTimeMillis() / 1000).toInt().toLong()
                //3s 以下不不要
                if (nowTime - resumeTime > 3) {
                    // WorkTimeEvent keeps milliseconds: its time is (upTime - startTime) / 1000.
                    AnalyticsHelper.recordWorkTimeEvent(WorkTimeEvent(worksId, uid, resumeTime * 1000).apply {
                        upTime = nowTime * 1000
                    })
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {

            }
        })
    }

}
