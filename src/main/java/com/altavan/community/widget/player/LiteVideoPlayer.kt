/*
 * Inline player for a DynamicBean that shows a cover and opens DynamicVideoDetailsActivity when
 * the cover, blank area or errored surface is tapped. On API 26 and above it first stores itself
 * in SwitchUtil and tags the manager, so the details screen can clone its state. setSurfaceToPlay
 * or setSurfaceToPlay2 reattach rendering afterwards. A private click flag, set by a user tap and
 * cleared in the normal state, keeps the playing and buffering UI from hiding the controls the
 * user revealed. The error state shows errorLayout, and the playing state removes it again.
 */
package com.altavan.community.widget.player

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.blankj.utilcode.util.ActivityUtils
import com.altavan.community.R
import com.altavan.community.bean.DynamicBean
import com.altavan.community.ui.dynamics.DynamicVideoDetailsActivity
import com.altavan.community.utils.loadImage
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.render.GSYRenderView
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import moe.codeest.enviews.ENDownloadView

open class LiteVideoPlayer : StandardGSYVideoPlayer, VideoSwitch {

    var video: DynamicBean? = null

    /**
     * 点击开始是否修改UI状态
     */
    private var byStartedClick = false

    /**
     * Passed unchanged to DynamicVideoDetailsActivity.start when details are opened.
     */
    var source = "作品详情页"

    private var tvStatusAction: TextView? = null

    /**
     * A caller sets this to false so that the next onSurfaceDestroyed only releases the surface;
     * that method then resets it to true.
     */
    var needDestroy = true

    /**
     * Invoked from both onAutoComplete and onComplete in initAllCall.
     */
    var playEndListener: (() -> Unit)? = null

    private var errorLayout: Group? = null

    override fun getLayoutId(): Int {
        return R.layout.video_player_lite
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun init(context: Context) {
        super.init(context)
        //初始化为开始播放图样
        updateStartImage()
        tvStatusAction = findViewById(R.id.tv_status_action)
        errorLayout = findViewById(R.id.error_layout)
        // The status action retries playback through startPlayLogic, for use from the error
        // overlay.
        tvStatusAction?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startPlayLogic()
            }

        })
        initAllCall()
    }

    fun initAllCall() {
        // setSurfaceToPlay2 calls this again, so the completion and blank-click hooks are in place
        // after the player is reattached.
        setVideoAllCallBack(object : GSYSampleCallBack() {
            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                super.onAutoComplete(url, *objects)
                playEndListener?.invoke()
            }

            override fun onComplete(url: String?, vararg objects: Any?) {
                super.onComplete(url, *objects)
                playEndListener?.invoke()
            }

            override fun onClickBlank(url: String, vararg objects: Any?) {
                // super is not called, so a blank tap only opens details.
                startDetail()
            }
        })
    }

    /**
     * 更新开始按钮
     */
    override fun updateStartImage() {
        // Only an ImageView start button gets icons. The playing state shows pause, and every
        // other state, error included, shows play.
        if (mStartButton is ImageView) {
            val imageView: ImageView = mStartButton as ImageView
            when (mCurrentState) {
                CURRENT_STATE_PLAYING -> {
                    imageView.setImageResource(com.altavan.icon.R.drawable.icon_dynamic_player_pause)
                }
                CURRENT_STATE_ERROR -> {
                    imageView.setImageResource(com.altavan.icon.R.drawable.icon_dynamic_player_play)
                }
                else -> {
                    imageView.setImageResource(com.altavan.icon.R.drawable.icon_dynamic_player_play)
                }
            }
        }
    }

    override fun setViewShowState(view: View?, visibility: Int) {
        // The cover can be shown through this method but never hidden, so base UI changes leave it
        // up. onSurfaceAvailable and onSurfaceUpdated hide it by setting visibility directly.
        if (view == mThumbImageViewLayout && visibility != View.VISIBLE) {
            return
        }
        super.setViewShowState(view, visibility)
    }

    override fun changeUiToNormal() {
        super.changeUiToNormal()
        // Unlike the base normal state, the bottom bar stays visible. The click flag is also
        // cleared, so the next playback starts hiding controls again.
        setViewShowState(mBottomContainer, View.VISIBLE)
        byStartedClick = false
    }

    /**
     * 播放中的动态
     */
    override fun changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow()
        Debuger.printfLog("Sample changeUiToPlayingBufferingShow")
        // Without a user tap, buffering hides the start button and both bars and leaves only the
        // thin bottom progress bar.
        if (!byStartedClick) {
            setViewShowState(mStartButton, View.INVISIBLE)
            setViewShowState(mBottomContainer, View.INVISIBLE)
            setViewShowState(mTopContainer, View.INVISIBLE)
            setViewShowState(mBottomProgressBar, View.VISIBLE)
        }
    }

    /**
     * 播放动态
     */
    override fun changeUiToPlayingShow() {
        super.changeUiToPlayingShow()
        Debuger.printfLog("Sample changeUiToPlayingShow")
        if (!byStartedClick) {
            setViewShowState(mBottomContainer, View.INVISIBLE)
            setViewShowState(mStartButton, View.INVISIBLE)
        }
        // The thin progress bar shows whether or not the user tapped. Any earlier error overlay is
        // removed once playback shows.
        setViewShowState(mBottomProgressBar, View.VISIBLE)
        Debuger.printfLog("changeUiToPlayingShow")
        errorLayout?.let { setViewShowState(it, View.GONE) }
    }

    override fun changeUiToError() {
        // super is not called; this shows errorLayout and hides the other controls itself. The
        // lock button stays visible only in fullscreen with locking enabled.
        Debuger.printfLog("changeUiToError")
        errorLayout?.visibility = View.VISIBLE
        setViewShowState(mTopContainer, View.INVISIBLE)
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mLoadingProgressBar, View.INVISIBLE)
        setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
        setViewShowState(mLockScreen, if (mIfCurrentIsFullscreen && mNeedLockFull) View.VISIBLE else View.GONE)
        if (mLoadingProgressBar is ENDownloadView) {
            (mLoadingProgressBar as ENDownloadView).reset()
        }
    }

    override fun onSurfaceAvailable(surface: Surface?) {
        super.onSurfaceAvailable(surface)
        // With a non-texture renderer, the cover is hidden as soon as the surface exists. With a
        // texture renderer it waits for onSurfaceUpdated, which hides it for any renderer.
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.visibility == View.VISIBLE) {
                mThumbImageViewLayout.visibility = View.INVISIBLE
            }
        }
    }

    override fun resetProgressAndTime() {
        // Only the bottom bar is cleared here. The time labels are not touched, so a value from
        // setVideoInitDuration is not reset by this method.
        mBottomProgressBar?.progress = 0
        mBottomProgressBar?.secondaryProgress = 0
    }

    override fun onClick(v: View?) {
        // A tap on the surface in the error state, or any tap on the cover, opens details. All
        // other clicks get the base handling.
        if (v?.id == R.id.surface_container && mCurrentState == CURRENT_STATE_ERROR) {
            startDetail()
            return
        }
        if (v?.id == R.id.thumb) {
            startDetail()
            return
        }
        super.onClick(v)
    }

    override fun onClickUiToggle(e: MotionEvent?) {
        // In locked fullscreen a tap only reveals the lock button. Otherwise the tap is recorded
        // before the base toggle, so the playing UI leaves the revealed controls alone.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, View.VISIBLE)
            return
        }
        byStartedClick = true
        super.onClickUiToggle(e)
    }

    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.visibility == View.VISIBLE) {
            mThumbImageViewLayout.visibility = View.INVISIBLE
        }
    }

    override fun setSwitchCache(cache: Boolean) {
        mCache = cache
    }

    override fun setSwitchUrl(url: String?) {
        mUrl = url
        mOriginUrl = url
    }

    override fun setSwitchTitle(title: String?) {
        mTitle = title
    }

    fun cloneState(switchVideo: StandardGSYVideoPlayer?) {
        switchVideo?.let { cloneParams(it, this) }
    }

    /**
     * 先显示封面，然后点击才开始播放
     */
    fun setThumbUrl(newUrl: String) {
        // Each call makes a new CENTER_CROP ImageView, sets it as the cover and loads the URL into
        // it.
        val imageView = ImageView(mContext)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        setThumbImageView(imageView)
        imageView.loadImage(newUrl)
        if (null != mThumbImageViewLayout) {
            // The cover is forced visible only before or outside playback: state -1, normal or
            // error. In other states it keeps whatever the playing UI set.
            if (mCurrentState == -1
                    || mCurrentState == CURRENT_STATE_NORMAL
                    || mCurrentState == CURRENT_STATE_ERROR) {
                setViewShowState(mThumbImageViewLayout, View.VISIBLE)
            }
        }
    }

    fun setVideoInitDuration(duration: Int) {
        // Fills the total-time label before playback supplies a duration.
        mTotalTimeTextView?.setText(CommonUtil.stringForTime(duration))
    }

    private fun startDetail() {
        // Does nothing when no video is bound. The current position is passed to the details
        // screen on every API level, but the SwitchUtil handoff and the play tag are set only on
        // API 26 and above.
        video?.let {
            val activity = ActivityUtils.getActivityByContext(context)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                SwitchUtil.savePlayState(this)
                getGSYVideoManager().setLastListener(this);
                getGSYVideoManager().setPlayTag("DYNAMIC_VIDEO_DETAIL_TAG")
            }
            // Falls back to the view's context when no Activity can be found from it.
            DynamicVideoDetailsActivity.start(source, activity ?: mContext, it,
                    getCurrentPositionWhenPlaying())
        }
    }

    override fun onSurfaceDestroyed(surface: Surface?): Boolean {
        // Same one-shot rule as DetailsVideoPlayer: a false needDestroy skips the base destroy
        // handling once.
        if (!needDestroy) {
            releaseSurface(surface)
            needDestroy = true
            return true
        }
        return super.onSurfaceDestroyed(surface)
    }

    fun setSurfaceToPlay2() {
        // Unlike setSurfaceToPlay, this builds the render view itself, creating a GSYRenderView
        // only if none exists. It then re-registers the listener and reinstalls the callbacks.
        if (mTextureView == null) {
            mTextureView = GSYRenderView()
        }
        mTextureView.addView(getContext(), mTextureViewContainer, mRotate, this, this,
                mEffectFilter, mMatrixGL, mRenderer, mMode)
        getGSYVideoManager().setListener(this)
        checkoutState()
        initAllCall()
    }

    fun setSurfaceToPlay() {
        addTextureView()
        getGSYVideoManager().setListener(this)
        checkoutState()
    }

    /**
     * Returns this same instance, not a copy.
     */
    fun saveState(): LiteVideoPlayer {
        return this
    }
}
