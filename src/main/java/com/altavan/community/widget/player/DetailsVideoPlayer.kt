/*
 * Detail-page player that continues a handed-over playback. SwitchUtil.clonePlayState copies a
 * saved player's parameters into it through cloneState, and setSurfaceToPlay then attaches a
 * render view and registers this instance as the manager's listener. needDestroy lets one surface
 * teardown skip the base destroy handling.
 */
package com.altavan.community.widget.player

import android.content.Context
import android.util.AttributeSet
import android.view.Surface
import com.altavan.community.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class DetailsVideoPlayer : StandardGSYVideoPlayer {

    var TAG = "DetailsVideoPlayer"

    var needDestroy = true

    constructor(context: Context?, fullFlag: Boolean?) : super(context, fullFlag)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?) : super(context)

    /**
     * The fullscreen copy of this player inflates the landscape layout, and the inline one
     * inflates the portrait layout.
     */
    override fun getLayoutId(): Int {
        return if (mIfCurrentIsFullscreen) {
            R.layout.video_player_details_land
        } else R.layout.video_player_details
    }

    override fun changeUiToPreparingShow() {
        super.changeUiToPreparingShow()
        // Keeps the cover on screen while preparing, after the base class has applied its own
        // preparing UI.
        setViewShowState(mThumbImageViewLayout, VISIBLE)
    }

    fun setSwitchCache(cache: Boolean) {
        mCache = cache
    }

    fun setSwitchUrl(url: String) {
        mUrl = url
        mOriginUrl = url
    }

    fun setSwitchTitle(title: String) {
        mTitle = title
    }

    fun cloneState(switchVideo: StandardGSYVideoPlayer?) {
        switchVideo?.let { cloneParams(it, this) }
    }

    fun setSurfaceToPlay() {
        addTextureView()
        getGSYVideoManager().setListener(this)
        checkoutState()
    }

    override fun onSurfaceDestroyed(surface: Surface): Boolean {
        // When needDestroy is false, one teardown only releases the surface and returns true. The
        // flag is then reset, so later teardowns get the base handling.
        if (!needDestroy) {
            releaseSurface(surface)
            needDestroy = true
            return true
        }
        return super.onSurfaceDestroyed(surface)
    }
}
