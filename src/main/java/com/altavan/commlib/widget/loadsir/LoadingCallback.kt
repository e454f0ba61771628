/*
 * LoadSir loading page whose view ignores taps, so no reload can start from it.
 */
package com.altavan.commlib.widget.loadsir

import android.content.Context
import android.view.View
import com.kingja.loadsir.callback.Callback
import com.altavan.commlib.R

/**
 * 加载动画
 */
class LoadingCallback : Callback() {

    override fun onCreateView(): Int {
        return R.layout.layout_loading
    }

    /**
     * Returning true marks the tap as handled, so the reload lambda given at registration does not
     * run while loading shows.
     */
    override fun onReloadEvent(context: Context?, view: View?): Boolean {
        return true //true:override onReloadEvent
    }

}
