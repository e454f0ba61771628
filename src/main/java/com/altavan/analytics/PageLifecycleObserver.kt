/*
 * Times how long a lifecycle owner stays resumed, in whole seconds, and reports it under the given
 * event. The observer stores the resume second, and each pause subtracts it and sends the result
 * through AnalyticsHelper: alone when no map is given, otherwise added to that map.
 */
package com.altavan.analytics

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

object PageLifecycleObserver {
    /**
     * 注册分析页面的生命周期
     * @param lifecycle 生命周期
     * @param event 页面事件
     * @param map 事件参数
     */
    fun initPageAnalytics(lifecycle: Lifecycle, event: String, map: HashMap<String , Any>? = null) {
        lifecycle.addObserver(object : LifecycleObserver {

            private var resumeTime = 0

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                resumeTime = (System.currentTimeMillis() / 1000).toInt()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                val time = (System.currentTimeMillis() / 1000).toInt() - resumeTime
                //需要携带数据
                if (map == null) {
                    //目前只有时长，单独处理
                    AnalyticsHelper.reportEvent(event, "时长", time)
                } else {
                    // This writes into the caller's own map, so every pause overwrites the same
                    // key and the map keeps the value afterwards.
                    map["时长"] = time
                    AnalyticsHelper.logEvent(event, map)
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
            }
        })
    }

}
