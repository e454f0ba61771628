package com.altavan.analytics

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.altavan.commlib.base.AnalyticsName

/**
 * Registered on each FragmentActivity by ActivityLifecycleCallbacksImpl: a fragment that names its
 * page (AnalyticsName with a non-empty name) gets its stay tracked like an activity's.
 */
class FragmentLifecycleCallbacksImpl : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        if (f is AnalyticsName && f.name.isNotEmpty()) {
            AnalyticsHelper.observePage(f.lifecycle, "${f.name}_界面停留")
        }
    }
}
