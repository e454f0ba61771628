/*
 * Plays one video in a StandardGSYVideoPlayer configured with ijk player options. initView takes
 * the path from "videoPath" or, failing that, from the LocalMedia under "mediaKey". It then builds
 * the player, wires orientation, fullscreen and back handling, and starts playback. Rotation is
 * only enabled once the player reports it is prepared. Confirm returns the "mediaKey" item as a
 * one-item "selectList" result, and back leaves fullscreen first before ending through
 * finishSelection.
 */
package com.altavan.picture

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.altavan.picture.entity.LocalMedia
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.model.VideoOptionModel
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * preview video page
 *
 */
class PictureVideoPlayActivity : PictureBaseActivity(), MediaPlayer.OnErrorListener, View.OnClickListener {
    /**
     * Only assigned once a path is found, which is why onDestroy checks isInitialized before
     * releasing.
     */
    lateinit var videoPlayer: StandardGSYVideoPlayer
    var videoPath: String? = null
    var confirmView: TextView? = null
    /**
     * Result code sent back with the confirm selection.
     */
    private val defaultResult = RESULT_OK
    var orientationUtils: OrientationUtils? = null
    /**
     * Set to true in onPrepared.
     */
    var isPrepared = false
    private var isPause = false// 是否暂停

    override fun getLayoutId(): Int {
        return R.layout.picture_activity_video_play
    }

    override fun initView() {
        videoPath = intent.getStringExtra("videoPath")
        val isExternalPreviewVideo = intent.getBooleanExtra(
            "isExternalPreviewVideo", false
        )
        // Fallback order: a non-empty "videoPath" is kept; otherwise the "mediaKey" path is used;
        // if neither exists the activity finishes before any view is bound.
        videoPath = if (TextUtils.isEmpty(videoPath)) {
            val media = intent.getParcelableExtra<LocalMedia?>(
                "mediaKey"
            )
            if (media == null || TextUtils.isEmpty(media.path)) {
                finish()
                return
            }
            media.path
        } else {
            videoPath
        }
        if (TextUtils.isEmpty(videoPath)) {
            finishSelection()
            return
        }
        videoPlayer = findViewById(R.id.detail_player)
        confirmView = findViewById(R.id.tv_confirm)
        // 外部预览视频
        confirmView?.setOnClickListener(this)

        // Confirm is shown only when selectionMode equals 1 and the video is not an external
        // preview.
        confirmView?.visibility = (if ((selectionConfig.selectionMode == 1 && !isExternalPreviewVideo))
            View.VISIBLE else View.GONE)

        orientationUtils = OrientationUtils(this, videoPlayer)
        // Kept disabled until onPrepared, so rotation cannot happen before playback is ready.
        orientationUtils!!.setEnable(false)
        val modelList: MutableList<VideoOptionModel> = mutableListOf()
        modelList.add(VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1))
        modelList.add(VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1))
        modelList.add(VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 30))
        modelList.add(
            VideoOptionModel(
                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "next-high-water-mark-ms",
                2000
            )
        )
        modelList.add(VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1))
        modelList.add(VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1))
        modelList.add(VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48))
        // The options go onto the shared GSYVideoManager instance before build, so they apply to
        // the player built below.
        GSYVideoManager.instance().setOptionModelList(modelList)
        GSYVideoOptionBuilder()
            .setStartAfterPrepared(true)
            .setIsTouchWiget(true)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setAutoFullWithSize(true)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setUrl(videoPath)
            .setCacheWithPlay(false)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                // Playback starts automatically here because of setStartAfterPrepared(true), which
                // is when rotation and fullscreen become allowed.
                override fun onPrepared(url: String?, vararg objects: Any) {
                    super.onPrepared(url, *objects)
                    //开始播放了才能旋转和全屏
                    orientationUtils!!.setEnable(true)
                    isPrepared = true
                }

                override fun onQuitFullscreen(url: String?, vararg objects: Any) {
                    super.onQuitFullscreen(url, *objects)
                    // Returns the orientation helper to portrait after fullscreen is left.
                    orientationUtils?.backToProtVideo()
                }
            }).setLockClickListener { view, lock ->
                orientationUtils?.setEnable(!lock)
            }.build(videoPlayer)

        // 获取全屏按钮
        val ibFull = videoPlayer.fullscreenButton
        ibFull?.setOnClickListener {
            // resolveByClick is called before entering fullscreen, so the orientation switch and
            // the fullscreen window happen together.
            orientationUtils!!.resolveByClick()
            //直接横屏
            videoPlayer.startWindowFullscreen(this@PictureVideoPlayActivity, true, true)
        }

        // 获取返回按钮
        val back = videoPlayer.backButton
        // 显示返回按钮
        back?.visibility = View.VISIBLE
        back?.setOnClickListener {
            onBackPressed()
        }

        videoPlayer.startPlayLogic()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val win = window
        // The translucent status flag is added before super.onCreate runs.
        win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        videoPlayer.currentPlayer.onVideoResume(false)
        super.onResume()
        isPause = false
    }

    override fun onPause() {
        videoPlayer.currentPlayer.onVideoPause()
        super.onPause()
        isPause = true
    }

    override fun onDestroy() {
        // The player is released whenever it was set up, prepared or not.
        if (::videoPlayer.isInitialized) {
            // Released whether or not playback was ever prepared.
            videoPlayer.currentPlayer.release()
        }
        orientationUtils?.releaseListener()
        super.onDestroy()
    }

    override fun isImmersive(): Boolean {
        return false
    }

    override fun setListeners() {

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.tv_confirm -> {
                // 设置返回的选中结果
                val selectedList = ArrayList<LocalMedia?>()
                // The list holds null if no "mediaKey" extra was passed.
                selectedList.add(intent.getParcelableExtra("mediaKey"))
                setResult(
                    defaultResult, Intent().putParcelableArrayListExtra(
                        "selectList",
                        selectedList
                    )
                )
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        if (orientationUtils != null) {
            // Returns to portrait first. The page is left only when GSYVideoManager.backFromWindowFull(this) is
            // false.
            orientationUtils!!.backToProtVideo()
        }
        // True means the press only closed the fullscreen window, so the activity stays open.
        if (GSYVideoManager.backFromWindowFull(this)) return
        finishSelection()
    }

    /**
     * Returning false means the error is not handled here.
     */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        return false
    }
}
