/*
 * Logs activity creation and destruction, and for each FragmentActivity registers a fragment
 * lifecycle listener and, when the title is non-empty, passes its lifecycle to
 * AnalyticsHelper.observePage under a title-based page name. The other callbacks do nothing.
 */
package com.altavan.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.altavan.commlib.LogUtil

class ActivityLifecycleCallbacksImpl : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        LogUtil.logDebug("activity create:${activity}")
        // Passing true registers the callbacks recursively, so child fragments are reported too;
        // each activity gets its own FragmentLifecycleCallbacksImpl instance.
        if (activity is FragmentActivity) {
            //监听fragment生命周期
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(
                FragmentLifecycleCallbacksImpl(), true
            )
            // A null or empty title skips page observation; a title of "Settings" yields the page
            // name "Settings_界面停留".
            activity.title?.let {
                if (it.isNotEmpty()) {
                    AnalyticsHelper.observePage(activity.lifecycle, "${activity.title}_界面停留")
                }
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        LogUtil.logDebug("onActivityDestroyed " + activity.localClassName)
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
