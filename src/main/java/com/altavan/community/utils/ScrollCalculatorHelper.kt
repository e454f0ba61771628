/*
 * Chooses a video to autoplay after scrolling stops and tracks which list items are on screen. An
 * idle check walks the visible children, records an exposure event for each tagged child and picks
 * the first fully visible player. It then reports the items that have left the screen and starts
 * the chosen player according to the configured network policy. exposureEvents carries state from
 * one check to the next, and flushEvents reports everything it holds.
 */
package com.altavan.community.utils

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.altavan.analytics.AnalyticsHelper
import com.altavan.analytics.GSYBaseVideoPlayerObserver
import com.altavan.analytics.bean.WorkTimeEvent
import com.altavan.commlib.LogUtil
import com.altavan.commlib.keeper.AppConfigKeeper
import com.altavan.community.R
import com.altavan.community.widget.player.LiteVideoPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil

class ScrollCalculatorHelper(
    private val playerViewId: Int,
    private val rangeTop: Int,
    private val rangeBottom: Int
) {

    /**
     * Maps work id to the exposure event for items seen in the last check. An entry keeps its
     * first start time for as long as the item stays visible.
     */
    private val exposureEvents = mutableMapOf<String, WorkTimeEvent>()
    private var autoPlayEnabled = true

    private fun recordExposure(map: MutableMap<String, WorkTimeEvent>, childAt: View?) {
        // Children without String tags for both the uid and the work id are skipped.
        val uid = childAt?.getTag(R.id.work_uid) as? String ?: return
        val workId = childAt?.getTag(R.id.work_id) as? String ?: return
        map[workId] = WorkTimeEvent(workId, uid, System.currentTimeMillis())
    }

    fun flushEvents() {
        // An empty map means no item is still visible, so every tracked event is reported and
        // removed.
        reportExposure(mutableMapOf())
    }

    fun checkOnScrollIdle(view: RecyclerView?, scrollState: Int) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            playCenteredVideo(view)
        }
    }

    private fun playCenteredVideo(view: RecyclerView?) {
        val layoutManager = view?.layoutManager as? LinearLayoutManager ?: return
        // Children are indexed by layout-manager child index, not by adapter position. With first
        // 4 and last 6 the span is 2, so the loop visits children 0, 1 and 2.
        val span = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition()
        val exposureMap = mutableMapOf<String, WorkTimeEvent>()
        var targetPlayer: LiteVideoPlayer? = null
        var playerFound = false

        for (i in 0..span) {
            recordExposure(exposureMap, layoutManager.getChildAt(i))
            val childAt = layoutManager.getChildAt(i)
            val candidate = childAt?.findViewById<View>(playerViewId) ?: continue
            if (!playerFound && candidate is LiteVideoPlayer) {
                val localVisibleRect = Rect()
                candidate.getLocalVisibleRect(localVisibleRect)
                // A top of 0 means the player is not clipped at its top edge, and a bottom below
                // the layout height counts as fully inside the list.
                if (localVisibleRect.top == 0 && localVisibleRect.bottom < layoutManager.height) {
                    // Only a player whose current state is 0 or 7 becomes the target.
                    if (candidate.getCurrentPlayer().currentState == 0
                        || candidate.getCurrentPlayer().currentState == 7
                    ) {
                        targetPlayer = candidate
                    }
                    // stop searching at the first fully visible player
                    playerFound = true
                }
            }
        }
        // Exposure is reported for every check, even when nothing will be played.
        reportExposure(exposureMap)

        if (targetPlayer != null && autoPlayEnabled) {
            val player = targetPlayer
            // release current video
            GSYVideoManager.releaseAllVideos()
            val context = player.getContext()

            // Any player already running is released first, so only the new target plays.
            playByNetworkType(player, context)
        }
    }

    fun setAutoPlayEnabled(enable: Boolean) {
        autoPlayEnabled = enable
    }

    protected fun onAutoPlayDisabled() {
    }

    /**
     * auto_play_video_type defaults to 2. A value of 0 plays on Wi-Fi only, 1 plays on any
     * network, and 2 or unknown values never autoplay. autoPlayEnabled is not checked here; the
     * idle check and PlayRunnable read it.
     */
    fun playByNetworkType(play: LiteVideoPlayer, context: Context) {
        when (AppConfigKeeper.getInt("auto_play_video_type", 2)) {
            0 -> {
                val wifiConnected = CommonUtil.isWifiConnected(context)
                if (wifiConnected) {
                    LogUtil.logDebugWithTag("AutoPlay", "仅wifi 当前wifi startPlayLogic ")
                    val video = play.video
                    if (video != null) {
                        val workUserId = video.uid
                        val workId = video.id;
                        val fileBean = video.files.firstOrNull()

                        // The play timer is attached before startPlayLogic. A video with no files
                        // passes a duration of 0.
                        play.playEndListener = GSYBaseVideoPlayerObserver.createPlayTimer(
                                workUserId,
                                workId,
                                fileBean?.duration ?: 0L
                            )
                    }
                    play.startPlayLogic()

                    return
                }

                LogUtil.logDebugWithTag("AutoPlay", "仅wifi 当前4g startPlayLogic ")
                // On a non-Wi-Fi network with setting 0, this calls the hook, which does nothing,
                // and nothing plays.
                onAutoPlayDisabled()
                return
            }

            1 -> {
                LogUtil.logDebugWithTag("AutoPlay", "4g和wifi startPlayLogic ")
                val video = play.video
                if (video != null) {
                    val workUserId = video.uid
                    val workId = video.id;
                    val fileBean = video.files.firstOrNull()

                    play.playEndListener = GSYBaseVideoPlayerObserver.createPlayTimer(
                            workUserId,
                            workId,
                            fileBean?.duration ?: 0L
                        )
                }
                play.startPlayLogic()

            }

            2 -> LogUtil.logDebugWithTag("AutoPlay", "不自动播放   ")
        }

    }

    private fun reportExposure(map: Map<String, WorkTimeEvent>) {
        // Compares the new visible set with the tracked events. For example, if {A, B} is tracked
        // and {B, C} is passed, A is stamped with upTime, logged and removed, B keeps its old
        // event, and C is added.
        val removedKeys = mutableListOf<String>()
        for ((key, value) in exposureEvents) {
            if (!map.containsKey(key)) {
                value.upTime = System.currentTimeMillis()

                val hashMap = hashMapOf<String, Any>(
                    "内容用户ID" to value.uid,
                    "内容ID" to value.worksId,
                    "时长" to value.time
                )

                LogUtil.logVerbose("上报：" + GsonUtils.toJson(hashMap))
                AnalyticsHelper.logEvent("内容曝光数", hashMap)

                // Every departed item is logged as an exposure, but only events whose time exceeds
                // 3 are also recorded as work-time events.
                if (value.time > 3) {
                    AnalyticsHelper.recordWorkTimeEvent(value)
                }

                removedKeys.add(key)
            }
        }
        // Keys are removed after the loop because changing the map while iterating over it would
        // throw ConcurrentModificationException.
        for (key in removedKeys) {
            exposureEvents.remove(key)
        }
        // 添加
        for ((key, value) in map) {
            // Items already tracked keep their original event, so their exposure time runs from
            // when they first appeared.
            if (!exposureEvents.containsKey(key)) {
                exposureEvents[key] = value
            }
        }
    }

    /**
     * Plays the player only if its vertical centre lies inside the helper's band and autoplay is
     * still enabled. Both fields must be set first: a null player skips the check, and a null
     * helper throws.
     */
    inner class PlayRunnable : Runnable {
        var player: LiteVideoPlayer? = null
        var helper: ScrollCalculatorHelper? = null

        override fun run() {
            val p = player ?: return
            val location = IntArray(2)
            p.getLocationOnScreen(location)
            // For example, a player at screen y 400 with height 300 has its centre at 550, which
            // lies inside a 420 to 1500 band, so it plays.
            val centerY = location[1] + p.height / 2
            val top = helper!!.rangeTop
            if (centerY <= helper!!.rangeBottom
                && top <= centerY
                && helper!!.autoPlayEnabled
            ) {
                helper!!.playByNetworkType(p, p.getContext())
            }
        }
    }
}
