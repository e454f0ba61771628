/*
 * Connects a RecyclerView to a ScrollCalculatorHelper that chooses which video to autoplay and
 * records how long items stay exposed. Scroll-state changes forward to the helper's idle check.
 * Each scroll also releases the shared GSY player once the video it is playing under this list's
 * tag moves off screen. A lifecycle observer flushes the pending exposure events on pause.
 */
package com.altavan.community.utils

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.altavan.community.R
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil

class RecyclerViewAutoPlayScrollListener(
    private val activity: Activity?,
    private val playTag: String,
    private val lifecycle: Lifecycle
) : RecyclerView.OnScrollListener() {

    companion object {
        private fun helperFrom(listener: RecyclerViewAutoPlayScrollListener): ScrollCalculatorHelper {
            return listener.helper
        }

        /**
         * Builds a band 360dp tall centred on the screen. For example, on a 1920px screen with 3x
         * density, 180dp is 540px, so top is 960 - 540 = 420 and bottom is 960 + 540 = 1500.
         */
        private fun createHelper(listener: RecyclerViewAutoPlayScrollListener): ScrollCalculatorHelper {
            val top = CommonUtil.getScreenHeight(listener.activity) / 2 - CommonUtil.dip2px(listener.activity, 180f)
            val bottom = CommonUtil.getScreenHeight(listener.activity) / 2 + CommonUtil.dip2px(listener.activity, 180f)
            return ScrollCalculatorHelper(R.id.videoplayer, top, bottom)
        }
    }

    /**
     * The helper is lazy, so the activity is first read for its screen size on first use rather
     * than in the constructor.
     */
    val helper: ScrollCalculatorHelper by lazy { createHelper(this) }
    private var firstScrollPending = true

    init {
        // Flush exposure events when lifecycle reaches ON_PAUSE
        @Suppress("DEPRECATION")
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                // Reports every tracked exposure when the lifecycle reaches pause.
                helperFrom(this@RecyclerViewAutoPlayScrollListener).flushEvents()
            }
        })
    }

    fun triggerScrollCheck(recyclerView: RecyclerView) {
        // A state of 0 equals SCROLL_STATE_IDLE, so this runs the idle check and the autoplay
        // choice without any real scroll.
        helper.checkOnScrollIdle(recyclerView, 0)
    }

    fun setAutoPlayEnabled(enable: Boolean) {
        helper.setAutoPlayEnabled(enable)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        helper.checkOnScrollIdle(recyclerView, newState)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // With a layout manager that is not a LinearLayoutManager, the listener does nothing on
        // scroll.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

        // On first scroll event, trigger a onScrollStateChanged to set up exposure tracking
        if (lastVisibleItemPosition > 0 && firstScrollPending) {
            onScrollStateChanged(recyclerView, 0)
            firstScrollPending = false
        }

        val gsyVideoManager = GSYVideoManager.instance()
        // A negative play position means nothing is playing, so there is nothing to release.
        if (gsyVideoManager.getPlayPosition() >= 0) {
            val playPosition = gsyVideoManager.getPlayPosition()
            // The video is released only if it belongs to this list's tag, lies outside the
            // visible positions and is not in full screen. Other lists' videos and full-screen
            // playback are left alone.
            if (gsyVideoManager.playTag == playTag && (playPosition < firstVisibleItemPosition || playPosition > lastVisibleItemPosition)
                && !GSYVideoManager.isFullState(activity)
            ) {
                // release the playing video once it has left the visible range
                System.currentTimeMillis()
                GSYVideoManager.releaseAllVideos()
                System.currentTimeMillis()
            }
        }
    }
}
