/*
 * Process-wide holder for handing playback between screens. sSwitchVideo is filled by
 * LiteVideoPlayer.startDetail and cloned into a DetailsVideoPlayer. mSwitchVideo is a second slot
 * that is cloned into another LiteVideoPlayer. Each slot keeps a reference to a player view until
 * its release method clears it. optionPlayer applies the shared detail-page settings to any
 * StandardGSYVideoPlayer.
 */
package com.altavan.community.widget.player

import android.widget.ImageView
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

object SwitchUtil {

    var sSwitchVideo: LiteVideoPlayer? = null//列表和详情页面的播放同步


    fun savePlayState(switchVideo: LiteVideoPlayer) {
        sSwitchVideo = switchVideo
    }

    fun clonePlayState(switchVideo: DetailsVideoPlayer) {
        // Does nothing when no list player was saved.
        sSwitchVideo?.let { switchVideo.cloneState(it) }
    }

    fun release() {
        sSwitchVideo = null
    }

    var mSwitchVideo: LiteVideoPlayer? = null

    fun saveDynamicPlayState(switchVideo: LiteVideoPlayer) {
        mSwitchVideo = switchVideo
    }

    fun cloneDetailPlatState(switchVideo: LiteVideoPlayer?) {
        mSwitchVideo?.let { switchVideo?.cloneState(it) }
    }

    fun releaseDetail() {
        mSwitchVideo = null
    }

    fun optionPlayer(gsyVideoPlayer: StandardGSYVideoPlayer, thumbView: ImageView,
            url: String?) {
        gsyVideoPlayer.setThumbImageView(thumbView)
        //是否根据视频尺寸，自动选择竖屏全屏或者横屏全屏，注意，这时候默认旋转无效
        gsyVideoPlayer.isAutoFullWithSize = true
        //音频焦点冲突时是否释放
        gsyVideoPlayer.setReleaseWhenLossAudio(true)
        //全屏动画
        gsyVideoPlayer.isShowFullAnimation = false
        gsyVideoPlayer.setIsTouchWiget(false)
        gsyVideoPlayer.setIsTouchWiget(true)
        //不需要屏幕旋转
        gsyVideoPlayer.setRotateViewAuto(false)
        gsyVideoPlayer.setLockLand(false)
        //循环
        gsyVideoPlayer.setLooping(true)
        // 设置播放的tag，要唯一
        gsyVideoPlayer.playTag = "DYNAMIC_VIDEO_DETAIL_TAG"
        // The play tag set above matches the one LiteVideoPlayer.startDetail gives the manager.
        gsyVideoPlayer.setNeedShowWifiTip(false)
        // 关闭全屏动画
        gsyVideoPlayer.setShowFullAnimation(false)
        //是否需要显示全屏锁定屏幕按键
        gsyVideoPlayer.setNeedLockFull(false)
        // URL and cache are set only on players implementing VideoSwitch, such as LiteVideoPlayer;
        // other players keep their own URL.
        if (gsyVideoPlayer is VideoSwitch) {
            (gsyVideoPlayer as VideoSwitch).setSwitchUrl(url)
            (gsyVideoPlayer as VideoSwitch).setSwitchCache(true)
        }
    }


}
