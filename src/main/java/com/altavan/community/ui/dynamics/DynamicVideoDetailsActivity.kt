/*
 * Plays one video post and shows its author, text with hashtag labels, like state and an optional
 * topic chip, with taps leading to the profile, comments, share and topic list. Callers enter
 * through start, which puts the post, a topic flag and an optional seek offset into the intent.
 * setListeners reads them back and either takes over the player held in SwitchUtil.sSwitchVideo or
 * sets up a new one. It relies on the views bound in initView, so it must run after initView. The
 * flags backPressed, prepared and paused carry state between the lifecycle callbacks and decide
 * when to pause, release, hand off or rotate.
 */
package com.altavan.community.ui.dynamics

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.widget.alpha.AlphaLinearLayout
import com.altavan.community.R
import com.altavan.community.bean.DynamicBean
import com.altavan.community.bean.Talk
import com.altavan.community.bean.req.ReqReportDynamic
import com.altavan.community.ui.dynamics.viewmodel.DynamicsViewModel
import com.altavan.community.ui.personal.PersonalInfoActivity
import com.altavan.community.utils.HttpObserver
import com.altavan.community.utils.ioToMain
import com.altavan.community.utils.loadImage
import com.altavan.community.utils.loadImageWithPlaceholder
import com.altavan.community.widget.player.DetailsVideoPlayer
import com.altavan.community.widget.player.SwitchUtil
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DynamicVideoDetailsActivity : Hilt_DynamicVideoDetailsActivity() {
    private lateinit var back: ImageView
    private lateinit var iv_like: ImageView
    private lateinit var iv_avatar: ImageFilterView
    private lateinit var tv_nickname: TextView
    private lateinit var iv_comment: ImageView
    private lateinit var iv_share: ImageView
    private lateinit var tv_content: TextView
    /**
     * Set only in onBackPressed, once playback has been handed to the shared player. onPause and
     * onDestroy check it so they do not pause or release that player.
     */
    private var backPressed = false
    /**
     * Set in the onPrepared callback. Together with paused, it limits onConfigurationChanged to
     * rotating a video that is actually playing.
     */
    private var prepared: Boolean = false
    private var paused: Boolean = false
    private lateinit var videoplayer: DetailsVideoPlayer
    private lateinit var thumbView: ImageView
    private lateinit var orientationUtils: OrientationUtils
    private val viewModel: DynamicsViewModel by viewModels()
    private lateinit var talk_layout: AlphaLinearLayout
    private lateinit var label_text: AppCompatTextView
    private lateinit var tv_like_count: TextView
    /**
     * Read from KEY_TALK, default true. The topic chip shows only when this and showDynamicTalk()
     * are both true.
     */
    private var showTalk = true

    companion object {
        /**
         * Logs an analytics event, then starts the screen.
         */
        fun start(
            source: String,
            context: Context,
            dynamicBean: DynamicBean,
            videoSeekIndex: Int? = null,
            showTalk: Boolean = true
        ) {
            AnalyticsHelper.logEvent(
                "进入播放页", hashMapOf(
                    "来源" to source,
                    "内容ID" to dynamicBean.id,
                    "内容用户ID" to dynamicBean.uid,
                    "内容类型" to dynamicBean.workTypeText
                )
            )
            val intent = Intent(context, DynamicVideoDetailsActivity::class.java).apply {
                putExtra("KEY_DYNAMIC", dynamicBean)
                putExtra("KEY_TALK", showTalk)
                // The seek extra is added only when it is non-null. For example, a null
                // videoSeekIndex adds nothing, setListeners reads -1, and no seek happens.
                videoSeekIndex?.let { putExtra("KEY_VIDEO_SEEK_INDEX", it) }
            }
            context.startActivity(intent)
        }
    }

    override fun initView() {
        // Pads the root view on all four sides with the navigation-bar insets. The insets are
        // returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById<View>(R.id.cl_dynamic_video_details)
        ) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            view.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            insets
        }
        videoplayer = findViewById(R.id.videoplayer)
        back = findViewById(R.id.back)
        iv_like = findViewById(R.id.iv_like)
        iv_avatar = findViewById(R.id.iv_avatar)
        tv_nickname = findViewById(R.id.tv_nickname)
        iv_comment = findViewById(R.id.iv_comment)
        iv_share = findViewById(R.id.iv_share)
        talk_layout = findViewById(R.id.talk_layout)
        tv_content = findViewById(R.id.tv_content)
        label_text = findViewById(R.id.label_text)
        tv_like_count = findViewById(R.id.tv_like_count)
        // Rotation starts disabled and is enabled in onPrepared.
        orientationUtils = OrientationUtils(this, videoplayer)
        orientationUtils.setEnable(false)
        // This thumbnail view is built in code, not found in the layout. It goes to
        // SwitchUtil.optionPlayer and later loads the file's newUrl.
        thumbView = ImageView(asContext())
        back.setOnClickListener { onBackPressed() }
        iv_like.setOnClickListener { toggleLike() }
        iv_avatar.setOnClickListener { openAuthorProfile() }
        tv_nickname.setOnClickListener { openAuthorProfile() }
        iv_comment.setOnClickListener {
            AnalyticsHelper.logEvent(
                "点击评论", hashMapOf(
                    "来源" to "视频作品详情页",
                    "内容用户ID" to viewModel.dynamicBean.uid,
                    "内容ID" to viewModel.dynamicBean.id,
                    "内容类型" to viewModel.dynamicBean.workTypeText
                )
            )
            // This screen finishes without going through onBackPressed, so backPressed stays
            // false. onPause therefore pauses the player and onDestroy releases it.
            DynamicDetailsActivity.start(
                "视频作品详情页", asContext(), viewModel.dynamicBean
            )
            finish()
        }
        iv_share.setOnClickListener {
            share(
                ReqReportDynamic(
                    "视频作品详情页",
                    toId = viewModel.dynamicBean.id,
                    toType = 1,
                    dynamic = viewModel.dynamicBean
                )
            )
        }
        talk_layout.setOnClickListener {
            // Builds the Talk from the post's subjectId and subjectName, both asserted non-null.
            TalkDynamicListActivity.start(
                this, Talk(viewModel.dynamicBean.subjectId!!, viewModel.dynamicBean.subjectName!!),
                "详情页"
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_dynamic_video_details

    private fun openAuthorProfile() {
        PersonalInfoActivity.start(this, viewModel.dynamicBean.uid)
    }

    private fun toggleLike() {
        // Returns at once when checkLogin fails.
        if (!checkLogin()) return
        // Captured before the request, so both toasts are chosen by the like state from before the
        // tap.
        val liked = viewModel.dynamicBean.isLiked == "1"
        // Sends the viewModel.recordDynamicView request. The subscription is disposed at
        // ON_DESTROY. On success it redraws the like UI from the bean; on error it only shows a
        // message.
        viewModel.recordDynamicView().ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : HttpObserver<Any>(this) {
                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    showToast(if (liked) getString(R.string.s_145) else getString(R.string.s_105))
                }

                override fun onNext(reward: Any) {
                    bindLikeState()
                    showToast(if (liked) getString(R.string.s_106) else getString(R.string.s_104))
                }
            })
    }

    private fun bindLikeState() {
        // isLiked is a string flag, and only "1" counts as liked.
        iv_like.isSelected = viewModel.dynamicBean.isLiked == "1"
        tv_like_count.text = viewModel.dynamicBean.likeCount.toString()
    }

    override fun onBackPressed() {
        // In fullscreen, back only leaves fullscreen and the screen stays open.
        if (videoplayer.isIfCurrentIsFullscreen) {
            videoplayer.onBackFullscreen()
            return
        }

        //关键代码，将全屏的效果带过去
        SwitchUtil.sSwitchVideo?.cloneState(videoplayer)

        //不触发前一个页面的暂停回调
        videoplayer.needDestroy = false

        //切换到正在播放的播放器
        SwitchUtil.sSwitchVideo?.setSurfaceToPlay2()
        // Clears the last listener so the player manager stops calling back into this finishing
        // screen.
        videoplayer.getGSYVideoManager().setLastListener(null)
        // Set before finish so the lifecycle callbacks that follow take the handoff branch.
        backPressed = true
        finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //如果旋转了就全屏
        if (prepared && !paused) {
            // Rotation turns into fullscreen only while the video is prepared and not paused.
            videoplayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
        }
    }

    override fun onDestroy() {
        // After a handoff the shared player keeps playing, so it is not released here.
        if (!backPressed) {
            orientationUtils.releaseListener()
            videoplayer.release()
        }
        super.onDestroy()
    }

    override fun onPause() {
        // Three cases: no handoff pauses playback; a handoff while finishing with a shared player
        // drops the listeners and calls SwitchUtil.release; a handoff without a shared player
        // releases this player.
        if (!backPressed) {
            videoplayer.currentPlayer.onVideoPause()
        } else if (isFinishing) {
            if (SwitchUtil.sSwitchVideo != null) {
                orientationUtils.releaseListener()
                videoplayer.setVideoAllCallBack(null)
                SwitchUtil.release()

            } else videoplayer.release()
        }
        super.onPause()
        // Set after super, and cleared in onResume.
        paused = true
    }

    override fun onResume() {
        // Resumes the current player, if there is one, with the argument false.
        videoplayer.getCurrentPlayer()?.onVideoResume(false)
        super.onResume()
        paused = false
    }

    override fun setListeners() {
        // The post extra is required; a missing extra throws here.
        val dynamicBean = intent.getParcelableExtra<DynamicBean>("KEY_DYNAMIC")!!
        AnalyticsHelper.observeVideoPage(lifecycle, dynamicBean.id, dynamicBean.uid)
        // -1 means no seek offset was passed.
        val int = intent.getIntExtra("KEY_VIDEO_SEEK_INDEX", -1)
        showTalk = intent.getBooleanExtra("KEY_TALK", true)
        viewModel.dynamicBean = dynamicBean
        // Only the first attached file is played, so an empty files list throws.
        val fileBean = dynamicBean.files[0]
        SwitchUtil.optionPlayer(videoplayer, thumbView, fileBean.oldUrl)
        tv_nickname.text = dynamicBean.userName
        iv_avatar.loadImageWithPlaceholder(
            dynamicBean.headImg,
            com.altavan.icon.R.drawable.default_round_avatar
        )
        val content = dynamicBean.content
        // Labels are added as " #name". For example, content "hi" with labels a and b gives "hi #a
        // #b". The whole string is then parsed as HTML.
        val strBuilder = StringBuilder(content)
        dynamicBean.labels?.forEach {
            strBuilder.append(" #" + it.name)
        }
        tv_content.text = Html.fromHtml(strBuilder.toString())
        tv_content.visibility = if (strBuilder.isNotEmpty()) View.VISIBLE else View.GONE
        thumbView.loadImage(fileBean.newUrl)
        bindLikeState()
        talk_layout.visibility =
            if (viewModel.dynamicBean.showDynamicTalk() && showTalk) View.VISIBLE else View.GONE
        label_text.text = viewModel.dynamicBean.subjectName
        // When a shared player exists, this screen takes its state and surface and starts playback
        // only if it is not already playing. Otherwise it sets up oldUrl with an empty title and
        // starts fresh.
        if (SwitchUtil.sSwitchVideo != null) {
            SwitchUtil.clonePlayState(videoplayer)
            videoplayer.setIsTouchWiget(true)
            videoplayer.setSurfaceToPlay()
            if (!videoplayer.isInPlayingState) videoplayer.startPlayLogic()
        } else {
            videoplayer.setUp(fileBean.oldUrl, true, "")
            // The seek offset is used only on the fresh-player path. For example, 5000 becomes
            // setSeekOnStart(5000L).
            if (int != -1) videoplayer.setSeekOnStart(int.toLong())
            videoplayer.startPlayLogic()
        }
        // 开启循环播放
        videoplayer.isLooping = true
        // The callbacks are registered after playback starts in both branches.
        videoplayer.setVideoAllCallBack(object : GSYSampleCallBack() {
            override fun onPrepared(url: String, vararg objects: Any) {
                super.onPrepared(url, *objects)
                //开始播放了才能旋转和全屏
                orientationUtils.setEnable(true)
                prepared = true
            }

            override fun onQuitFullscreen(url: String, vararg objects: Any) {
                super.onQuitFullscreen(url, *objects)
                //退出全屏时恢复竖屏
                orientationUtils.backToProtVideo()
                if (videoplayer.currentPlayer.isIfCurrentIsFullscreen) {
                    videoplayer.onBackFullscreen()
                }
            }
        })

        videoplayer.fullscreenButton?.setOnClickListener {
            //横竖屏切换
            if (orientationUtils.getIsLand() != 1) {
                orientationUtils.resolveByClick()
            }

            //第一个参数是否需要隐藏actionbar，第二个参数是否需要隐藏statusbar
            videoplayer.startWindowFullscreen(asContext(), false, false)

        }

    }

}
