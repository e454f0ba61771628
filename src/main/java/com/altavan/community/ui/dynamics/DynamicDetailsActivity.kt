/*
 * Shows one post with its media, text, author bar and a paged comment list, and keeps them in step
 * with the server and with events from other screens. initData reads the launch extras. If a full
 * DynamicBean came along, it is bound at once and then fetched again; otherwise only its id is
 * stored and it is fetched. A successful fetch runs onDynamicLoaded and then reloads page one of
 * the comments. viewModel.dynamicBean is the shared state that most methods read and update. The
 * comment list carries a header view that holds the media, content, location, topic and popular
 * rows. A video can be handed over to or from another screen through SwitchUtil and the global
 * GSYVideoManager play tag.
 */
package com.altavan.community.ui.dynamics

import android.annotation.SuppressLint
import io.reactivex.Flowable
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.arjinmc.recyclerviewdecoration.RecyclerViewGridSpaceItemDecoration
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration
import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.mylhyl.circledialog.CircleDialog
import com.mylhyl.circledialog.CircleViewHolder
import com.mylhyl.circledialog.internal.BackgroundHelper
import com.mylhyl.circledialog.params.DialogParams
import com.mylhyl.circledialog.res.drawable.CircleDrawable
import com.mylhyl.circledialog.res.values.CircleDimen
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.LogUtil
import com.altavan.commlib.dialog.CommonTipsDialog
import com.altavan.commlib.utils.RxBus
import com.altavan.commlib.utils.formatAddress
import com.altavan.community.R
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.CommentBean
import com.altavan.community.bean.DynamicBean
import com.altavan.community.bean.ReportEvent
import com.altavan.community.bean.Talk
import com.altavan.community.bean.req.ReqReportDynamic
import com.altavan.community.event.CommentEvent
import com.altavan.community.event.DynamicEvent
import com.altavan.community.event.FollowEvent
import com.altavan.community.ui.dialog.CommentInputDialog
import com.altavan.community.ui.dynamics.adapter.DynamicCommentListAdapter
import com.altavan.community.ui.dynamics.adapter.DynamicDetailsMultipleImgAdapter
import com.altavan.community.ui.dynamics.viewmodel.DynamicsViewModel
import com.altavan.community.ui.personal.PersonalInfoActivity
import com.altavan.community.ui.personal.ReportActivity
import com.altavan.community.utils.DynamicDetailsUtils
import com.altavan.community.utils.HorizontalDepthItemDecoration
import com.altavan.community.utils.HttpObserver
import com.altavan.community.utils.LoadMoreListObserver
import com.altavan.community.utils.filterNotResumed
import com.altavan.community.utils.ioToMain
import com.altavan.community.utils.loadImage
import com.altavan.community.utils.loadImageWithPlaceholder
import com.altavan.community.utils.setViewAspectRatio
import com.altavan.community.utils.takeFirstSegment
import com.altavan.community.utils.takeTwoSegments
import com.altavan.community.widget.DynamicLoadMoreView
import com.altavan.community.widget.EmptyPlaceholderView
import com.altavan.community.widget.player.LiteVideoPlayer
import com.altavan.community.widget.player.SwitchUtil
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.uber.autodispose.android.lifecycle.autoDisposable

import dagger.hilt.android.AndroidEntryPoint

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlin.math.min

import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * The view model comes from viewModels(), so it belongs to this activity and keeps dynamicBean,
 * the detail id and comment paging for every method below.
 */
@AndroidEntryPoint
class DynamicDetailsActivity : Hilt_DynamicDetailsActivity() {


    /**
     * Set only in onBackPressed, before super. onPause then skips pausing the video while the
     * screen leaves by back, so the state already cloned into SwitchUtil keeps playing.
     */
    private var backPressed: Boolean = false
    /**
     * Created at most once, by showVideo. It stays null for image posts, so every player call in
     * the lifecycle methods is a null-safe no-op for them.
     */
    private var videoPlayer: LiteVideoPlayer? = null
    /**
     * Becomes true at the end of onDynamicLoaded and is never reset here.
     */
    var dataLoaded = false   //数据是否加载成功
    private lateinit var commentList: RecyclerView
    private lateinit var talkLayout: View
    private lateinit var centerLayout: View
    private lateinit var talkNameView: TextView
    private lateinit var mediaContainer: ConstraintLayout

    private lateinit var nicknameView: TextView
    private lateinit var avatarView: ImageFilterView
    private lateinit var titleView: TextView
    private lateinit var followView: TextView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var backButton: ImageView
    private lateinit var shareButton: ImageView
    private lateinit var commentInputView: TextView
    private lateinit var likeButton: ImageView
    private lateinit var likeCountView: TextView
    private lateinit var popularRecycler: RecyclerView
    private lateinit var popularLikedCountView: TextView
    /**
     * Caller's choice from KEY_TALK. The topic row shows only when this and bean.showDynamicTalk()
     * are both true.
     */
    private var showTalk = true
    /**
     * onDynamicLoaded runs twice when a bean arrives in the intent: once from the extra and once
     * after the fetch. This flag makes the analytics in it fire only once.
     */
    private var isFirstLoad = true
    /**
     * One dialog instance is reused. Its listener is replaced on every showCommentInputDialog
     * call, so a send goes to the target from the latest call.
     */
    private val commentInputDialog by lazy { CommentInputDialog.newInstance() }

    private val viewModel: DynamicsViewModel by viewModels()
    /**
     * Feeds the grid built by showGridMedia. A tap opens the photo viewer at the tapped index of
     * the current bean.
     */
    private val imageAdapter by lazy {
        DynamicDetailsMultipleImgAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val dynamicBean = viewModel.dynamicBean
                DynamicPhotoDetailsAcivity.start(asContext(), dynamicBean, position)
            }
        }
    }

    private val popularAdapter by lazy {
        DynamicDetailsPopularAdapter(R.layout.item_dynamic_details_popular)
    }

    /**
     * These three are lazy and depend on each other. Building commentAdapter reads headView and
     * emptyPlaceholder, and building headView assigns mediaContainer, talkLayout, talkNameView,
     * centerLayout, popularRecycler and popularLikedCountView.
     */
    private val emptyPlaceholder by lazy { createEmptyPlaceholder() }
    private val commentAdapter by lazy { createCommentAdapter() }
    private val headView by lazy { createHeadView() }
    /**
     * Assigned in initData and read by onDynamicLoaded for analytics, so initData must run before
     * any load result arrives.
     */
    private lateinit var source: String

    companion object {
        /**
         * Packs source, content id, author id and work type text into one property map and logs a
         * single click event with it.
         */
        fun logWorkClick(source: String, uid: String, dynamicId: String, workTypeText: String) {
            val eventProperties = HashMap<String, Any>()
            eventProperties["来源"] = source
            eventProperties["内容ID"] = dynamicId
            eventProperties["内容用户ID"] = uid
            eventProperties["内容类型"] = workTypeText
            AnalyticsHelper.logEvent("点击作品", eventProperties)
        }

        /**
         * The seek index is put only when it is non-null. showVideo reads it with a default of -1,
         * which means no seek.
         */
        fun start(
            source: String,
            context: Context,
            dynamicBean: DynamicBean,
            videoSeekIndex: Int? = null,
            showTalk: Boolean = true
        ) {
            val intent = Intent(context, DynamicDetailsActivity::class.java)
            intent.putExtra("KEY_DYNAMIC", dynamicBean)
            intent.putExtra("KEY_TALK", showTalk)
            intent.putExtra("KEY_SOURCE", source)
            videoSeekIndex?.apply {
                intent.putExtra("KEY_VIDEO_SEEK_INDEX", this)
            }
            context.startActivity(intent)
        }

        /**
         * 携带评论ID进入详情
         */
        fun startWithComment(
            source: String,
            context: Context, dynamicBean: DynamicBean, commentId: String, showTalk: Boolean = true
        ) {
            // Like start, but it also passes a comment id for initData's sort order, and it never
            // passes a video seek index.
            val intent = Intent(context, DynamicDetailsActivity::class.java)
            intent.putExtra("KEY_DYNAMIC", dynamicBean)
            intent.putExtra("KEY_SOURCE", source)
            intent.putExtra("KEY_COMMENT_ID", commentId)
            intent.putExtra("KEY_TALK", showTalk)
            context.startActivity(intent)
        }

        fun startWithId(
            source: String,
            context: Context, dynamicId: String, commentId: String? = null, showTalk: Boolean = true
        ) {
            // No bean is sent, so initData takes its id-only branch and the screen stays unbound
            // until loadDynamic returns.
            val intent = Intent(context, DynamicDetailsActivity::class.java)
            intent.putExtra("KEY_DYNAMIC_ID", dynamicId)
            intent.putExtra("KEY_TALK", showTalk)
            intent.putExtra("KEY_SOURCE", source)
            if (null != commentId) {
                intent.putExtra("KEY_COMMENT_ID", commentId)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_dynamic_details
    }

    override fun initData() {

        // A missing source falls back to a fixed label, so the lateinit is always set.
        source = intent.getStringExtra("KEY_SOURCE") ?: "作品详情页"
        showTalk = intent.getBooleanExtra("KEY_TALK", true)
        // The comment id, or null when none was passed, goes to setSortOrder before any comment
        // page is requested.
        viewModel.setSortOrder(intent.getStringExtra("KEY_COMMENT_ID"))
        // With a bean, its cached data is shown at once, the refresh spinner is turned on, and the
        // fetch runs anyway to get current data. This relies on initView having set refreshLayout
        // and the header fields.
        val bean = intent.getParcelableExtra("KEY_DYNAMIC") as DynamicBean?
        if (bean != null) {
            viewModel.dynamicBean = bean
            onDynamicLoaded(bean)
            refreshLayout.isRefreshing = true
            loadDynamic()
        } else {
            // With only an id, it must be stored before loadDynamic, because the fetch reads the
            // id from the view model.
            viewModel.setDetailId(intent.getStringExtra("KEY_DYNAMIC_ID"))
            loadDynamic()
        }

        // Subscribed after the first bind, so event handlers that read viewModel.dynamicBean find
        // it set on the bean path.
        subscribeEvents()
    }

    override fun initView() {
        // Pads the root by the navigation bar insets on all four sides. It returns the insets
        // unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.cl_dynamic_details)
        ) { v: View, insets: WindowInsetsCompat ->
            val navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            v.setPadding(navBarInsets.left, navBarInsets.top, navBarInsets.right, navBarInsets.bottom)
            insets
        }
        refreshLayout = findViewById(R.id.refreshlayout)
        commentList = findViewById(R.id.rv_comment)
        backButton = findViewById(R.id.iv_back)
        nicknameView = findViewById(R.id.tv_nickname)
        avatarView = findViewById(R.id.iv_avatar)
        followView = findViewById(R.id.tv_follow)
        titleView = findViewById(R.id.tv_title)
        shareButton = findViewById(R.id.iv_share)
        commentInputView = findViewById(R.id.tv_comment_input)
        likeButton = findViewById(R.id.iv_like_dynamic)
        likeCountView = findViewById(R.id.tv_like_count)
        // Setting the adapter builds the lazy commentAdapter, which creates headView and
        // emptyPlaceholder. This is what assigns the header lateinit fields that bindDynamicData
        // and updateFollowButton use later.
        commentList.adapter = commentAdapter
        // Draws a thin divider between rows. Its thickness is half a unit scaled by AutoSize, and
        // the listed view types get no divider.
        commentList.addItemDecoration(
            RecyclerViewLinearItemDecoration.Builder(asContext())
                .thickness(AutoSizeUtils.mm2px(asContext(), 0.5f))
                .ignoreTypes(intArrayOf(273, 546, 819, 1365))
                .color(Color.parseColor("#ECECEC"))
                .create()
        )
        commentList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Fades the author bar in as the list scrolls, over a distance equal to the back
                // button's height. Example: button 100 px and offset 40 gives alpha 0.4 for
                // avatar, nickname and follow, and 0.6 for the title. Any offset of 100 or more
                // clamps at 1.
                val y = recyclerView.computeVerticalScrollOffset()
                val alpha = min(y.toFloat() / backButton.height, 1f)
                nicknameView.alpha = alpha
                avatarView.alpha = alpha
                followView.alpha = alpha
                titleView.alpha = 1 - alpha
            }
        })

        avatarView.setOnClickListener {
            openAuthorProfile()
        }
        nicknameView.setOnClickListener {
            openAuthorProfile()
        }
        // Routed through onBackPressed, so the video handover steps run for the toolbar button
        // too.
        backButton.setOnClickListener { onBackPressed() }
        followView.setOnClickListener { toggleFollow() }
        shareButton.setOnClickListener {
            // Builds the share request from the bean current at tap time, not at setup time.
            share(ReqReportDynamic("作品详情页", null, viewModel.dynamicBean.id, 1, null, viewModel.dynamicBean))
        }
        commentInputView.setOnClickListener { showCommentInputDialog() }
        likeButton.setOnClickListener { toggleLike() }
        likeCountView.setOnClickListener { toggleLike() }
        likeButton.setOnClickListener { toggleLike() }
        commentInputView.setOnClickListener { showCommentInputDialog() }
        // Pull-to-refresh fetches the post again. A successful fetch then reloads comment page
        // one.
        refreshLayout.setOnRefreshListener { loadDynamic() }

        //举报事件
        (RxBus.getInstance().toFlowable(ReportEvent::class.java) as Flowable<ReportEvent>)
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this, Lifecycle.Event.ON_DESTROY)
            .subscribe({
                finish()
            }, {
                it.printStackTrace()
            })
    }

    /**
     * 绑定动态数据到UI组件
     */
    fun bindDynamicData() {
        // Writes author data to both the toolbar views and their copies in the header. The two
        // sets can exist at once while the toolbar fades in.
        val bean = viewModel.dynamicBean
        avatarView.loadImageWithPlaceholder(bean.headImg, com.altavan.icon.R.drawable.default_round_avatar)
        headView.findViewById<ImageView>(R.id.iv_avatar)
            .loadImageWithPlaceholder(bean.headImg, com.altavan.icon.R.drawable.default_round_avatar)
        nicknameView.text = bean.userName
        headView.findViewById<TextView>(R.id.tv_nickname).text = bean.userName
        // Shows the discuss count followed by a localized suffix string.
        headView.findViewById<TextView>(R.id.head_tv_total_comment_count).text =
            bean.discussCount.toString() + getString(R.string.s_109)

        headView.findViewById<TextView>(R.id.head_tv_content).apply {
            // 设置可点击
            isClickable = true
            // LinkMovementMethod makes links in the Html-rendered content tappable.
            movementMethod = LinkMovementMethod.getInstance()
        }

        headView.findViewById<SimpleDraweeView>(R.id.iv_location).apply {
            // The flag shows only when the first segment of locationCode is non-empty. The image
            // URL is a format string filled with that same segment.
            visibility =
                bean.locationCode.takeFirstSegment().takeUnless { it.isNullOrEmpty() }?.run { View.VISIBLE } ?: View.GONE
            val url =
                "https://s3.amazonaws.com/media.example/CountryFlags/%s.png".format(bean.locationCode.takeFirstSegment())
            this.setImageURI(url)
        }

        headView.findViewById<View>(R.id.local_layout).apply {
            // The location block is hidden for a null or empty location.
            visibility = bean.location.takeUnless { it.isNullOrEmpty() }?.run { View.VISIBLE } ?: View.GONE
        }

        headView.findViewById<TextView>(R.id.tv_location).text =
            bean.locationCode.formatAddress(bean.location.takeTwoSegments())

        // The popular row shows at most the first three images. Example: five entries in imgSet
        // give subList(0, 3), and the like count goes next to them.
        if (!bean.imgSet.isNullOrEmpty()) {
            popularRecycler.visibility = View.VISIBLE
            popularLikedCountView.visibility = View.VISIBLE
            val list = if (bean.imgSet.size > 3) bean.imgSet.subList(0, 3) else bean.imgSet
            popularAdapter.setNewData(list)
            popularLikedCountView.text = bean.likeCount.toString() + getString(R.string.s_136)
        }

        talkNameView.text = bean.subjectName
        // Topic row and its container: centerLayout also stays visible when only the popular row
        // has content.
        talkLayout.isVisible = bean.showDynamicTalk() && showTalk
        centerLayout.isVisible = (bean.showDynamicTalk() && showTalk) || !bean.imgSet.isNullOrEmpty()

        // Follow state, content text and like state come last, because each reads
        // viewModel.dynamicBean or the header views set above.
        updateFollowButton(bean.isFollow)
        bindContent(bean)
        refreshLikeView()
    }

    /**
     * Handles each loaded bean. It logs analytics once, stores the id, binds the views, and
     * chooses a media layout by workType and file count.
     */
    fun onDynamicLoaded(dynamicBean: DynamicBean) {
        if (isFirstLoad) {
            logWorkClick(source, dynamicBean.uid, dynamicBean.id, dynamicBean.workTypeText)
            // workType 2 or 4, the same values that route to the image layouts below, also
            // registers a timed page observation tied to this lifecycle.
            if (dynamicBean.workType == 2 || dynamicBean.workType == 4) {
                AnalyticsHelper.observePageWithParams(
                    lifecycle, "自动播放图片时长",
                    hashMapOf("内容ID" to dynamicBean.id, "内容用户ID" to dynamicBean.uid)
                )
            }
            AnalyticsHelper.observeVideoPage(lifecycle, dynamicBean.id, dynamicBean.uid)
            isFirstLoad = false
        }
        // Every later fetch, comment page and event filter in this class reads this id, so it is
        // refreshed from each loaded bean.
        viewModel.setDetailId(dynamicBean.id)
        // The adapter gets the author's uid, so it can mark comments by the post's author.
        commentAdapter.setCurrentUserId(dynamicBean.uid)
        bindDynamicData()
        // Only one branch runs. workType 2 or 4 gives one image for one file or a grid for more; 3
        // or 5 with exactly one file gives video. Any other combination leaves mediaContainer as
        // it was.
        if ((dynamicBean.workType == 2 || dynamicBean.workType == 4) && dynamicBean.files.size == 1) {
            showSingleImage()
        } else if ((dynamicBean.workType == 2 || dynamicBean.workType == 4) && dynamicBean.files.size > 1) {
            showGridMedia()
        } else if ((dynamicBean.workType == 3 || dynamicBean.workType == 5) && dynamicBean.files.size == 1) {
            showVideo()
        }
        dataLoaded = true
        // Puts the placeholder in its empty state before comments arrive. setHeaderAndEmpty(true)
        // keeps the header visible while the empty view shows.
        emptyPlaceholder.showEmpty()
        commentAdapter.setHeaderAndEmpty(true)
    }

    /**
     * Replaces the container contents with a new three-column grid on each call.
     * FrameLayout.LayoutParams(-1, -1) is MATCH_PARENT in both directions.
     */
    fun showGridMedia() {
        val recyclerView = RecyclerView(asContext())
        mediaContainer.removeAllViews()
        mediaContainer.addView(recyclerView, FrameLayout.LayoutParams(-1, -1))
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        val spaceSize = AutoSizeUtils.mm2px(asContext(), 1.5f)
        recyclerView.addItemDecoration(
            RecyclerViewGridSpaceItemDecoration(
                spaceSize, spaceSize, false
            )
        )
        recyclerView.adapter = imageAdapter
        imageAdapter.setNewData(viewModel.dynamicBean.files)
    }

    /**
     * Only the first file is used. A height of 0 in a ConstraintLayout lets setViewAspectRatio
     * derive the height from oldWidth and oldHeight.
     */
    fun showSingleImage() {
        val file = viewModel.dynamicBean.files[0]
        val imageView = ImageView(asContext())
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        mediaContainer.removeAllViews()
        mediaContainer.addView(imageView, ConstraintLayout.LayoutParams(-1, 0))
        imageView.setViewAspectRatio(file.oldWidth, file.oldHeight)
        // Shows the default thumbnail first. loadImage then replaces it with newUrl, so the box is
        // never blank while loading.
        Glide.with(imageView).load(R.drawable.default_dynamic_thumb).into(imageView)
        // The listener sits on the whole container and opens the viewer without an index, unlike
        // the grid, which passes the tapped position.
        mediaContainer.setOnClickListener {
            DynamicPhotoDetailsAcivity.start(asContext(), viewModel.dynamicBean)
        }
        imageView.loadImage(file.newUrl)
    }

    fun showVideo() {
        // The refetch calls onDynamicLoaded again. This guard keeps a second player from being
        // added to the container.
        if (videoPlayer == null) {
            val fileBean: DynamicBean.FileBean = viewModel.dynamicBean.files[0]
            videoPlayer = DynamicDetailsUtils.addVideoPlayer(this, mediaContainer, fileBean)
            videoPlayer?.video = viewModel.dynamicBean

            // -1 means no seek extra was passed. Only the fresh setUp branch uses it.
            val seekIndex = intent.getIntExtra("KEY_VIDEO_SEEK_INDEX", -1)
            // The file duration is made an Int and multiplied by 1000, so a duration of 12 becomes
            // 12000.
            videoPlayer?.setVideoInitDuration(fileBean.duration.toInt() * 1000)
            // When SwitchUtil holds a video from the previous screen, its state is cloned onto
            // this player and the surface is reused instead of loading the URL again. Playback
            // starts only if it is not already running, and the seek extra is ignored here.
            if (SwitchUtil.mSwitchVideo != null) {
                // 不相等表示需要进行切换
                SwitchUtil.cloneDetailPlatState(videoPlayer)
                videoPlayer?.setIsTouchWiget(true)
                videoPlayer?.setSurfaceToPlay()
                videoPlayer?.initAllCall()
                if (videoPlayer?.isInPlayingState() == false) {
                    // 如果当前未执行播放逻辑，则开启播放逻辑
                    videoPlayer?.startPlayLogic()
                }
            } else {
                // Fresh start: loads oldUrl with cache-while-playing on and an empty title,
                // applies the seek position if one was given, then plays.
                videoPlayer?.setUp(fileBean.oldUrl, true, "")
                if (seekIndex != -1) {
                    videoPlayer?.setSeekOnStart(seekIndex.toLong())
                }
                videoPlayer?.startPlayLogic()
            }

            // 播放页展示之后，设置全局播放器Tag，用于页面切换时根据播放器Tag暂停
            videoPlayer?.playTag = "DYNAMIC_DETAILS_VIDEO_TAG"
        }
    }

    fun openAuthorProfile() {
        PersonalInfoActivity.start(this, viewModel.dynamicBean.uid)
    }

    /**
     * Translates one comment, then redraws only its translation part. The data position is shifted
     * by the header count: with one header, comment 3 is adapter row 4.
     */
    fun translateComment(
        commentBean: CommentBean,
        position: Int
    ) {
        DynamicDetailsUtils.translate(this, this, commentBean) {
            commentAdapter.notifyItemChanged(position + commentAdapter.headerLayoutCount, "PAYLOAD_TRANSLATION")
        }
    }

    /**
     * After the post is translated, bindContent runs again. It switches to translationContent when
     * translationStatus is 1.
     */
    fun translateDynamic() {
        DynamicDetailsUtils.translate(this, this, viewModel.dynamicBean) {
            bindContent(viewModel.dynamicBean)
        }
    }

    /**
     * Opens the report screen for this comment. It passes the comment id and the post's worksId
     * with report type 2 and leaves the other fields null.
     */
    fun reportComment(item: CommentBean) {
        ReportActivity.launch(
            context = asContext(),
            ReqReportDynamic(
                "推荐详情",
                null,
                item.commentId,
                2,
                null,
                null,
                item.worksId,
            )
        )
    }

    /**
     * 评论弹框，点击发布后调用 sendComment(content, targetRepayComment)
     */
    @SuppressLint("CheckResult")
    private fun showCommentInputDialog(targetRepayComment: CommentBean? = null) {
        // All comment input is gated on login. Without it, the dialog never opens.
        if (!checkLogin()) {
            return
        }
        // A reply target sets the user name shown in the dialog. The listener sends a reply when a
        // target exists and a top-level comment when it does not.
        commentInputDialog.let { dialog ->
            targetRepayComment?.apply { dialog.setTargetUser(userName) }
            dialog.setListener { content ->
                targetRepayComment?.apply {
                    sendComment(content, this)
                } ?: sendComment(content)
            }
            // Shown through showSafely on supportFragmentManager.
            dialog.showSafely(supportFragmentManager)
        }
    }

    /**
     * 发布评论|回复
     * @param targetRepayComment 回复的目标评论
     */
    @SuppressLint("CheckResult")
    private fun sendComment(commentConent: String, targetRepayComment: CommentBean? = null) {
        // Picks the request: a reply when a target exists, otherwise a top-level comment. Empty
        // text is rejected before any request, with a different toast for each path.
        var commentBeanObservable: Observable<BaseResponse<CommentBean>>? = null
        if (targetRepayComment != null) {
            if (commentConent.isEmpty()) {
                showToast(getString(R.string.s_143))
                return
            }
            commentBeanObservable = viewModel.replyToComment(
                4,
                commentConent,
                targetRepayComment.userId,
                targetRepayComment.commentId
            )
        }
        if (commentBeanObservable == null) {
            if (commentConent.isEmpty()) {
                showToast(getString(R.string.s_142))
                return
            }
            // Top-level comment request. It passes type 2 and a source label.
            commentBeanObservable = viewModel.commentOnDynamic(2, commentConent, "作品详情页")
        }
        commentBeanObservable.ioToMain()
            .autoDisposable(this, Lifecycle.Event.ON_DESTROY)
            .subscribe(object : HttpObserver<BaseResponse<CommentBean>>(this) {
                @SuppressLint("CheckResult")
                override fun onNext(basBase: BaseResponse<CommentBean>) {
                    // New top-level comments go to data index 0, and the list scrolls to the first
                    // row after the header. A reply is put first in the parent's reply list, or
                    // starts a new list, and the parent's reply count goes up by one.
                    if (targetRepayComment == null) {
                        commentAdapter.addData(0, basBase.data)
                        commentList.scrollToPosition(commentAdapter.headerLayoutCount)
                    } else {
                        if (targetRepayComment.replyCommentList?.isNotEmpty() == true) {
                            targetRepayComment.replyCommentList?.add(0, basBase.data)
                        } else {
                            targetRepayComment.replyCommentList = arrayListOf(basBase.data)
                        }
                        targetRepayComment.replyCommentCount += 1
                        commentAdapter.notifyDataSetChanged()
                    }
                    // State-loss dismissal allows for a response that arrives after the activity
                    // has saved its state.
                    commentInputDialog.dismissAllowingStateLoss()
                    KeyboardUtils.hideSoftInput(this@DynamicDetailsActivity)
                }

                override fun onErrorMsg(code: Int, msg: String?) {
                    // Code 683 shows a tips dialog with an email string and a confirm button
                    // instead of the plain error toast.
                    if (code == 683) {
                        showLoginTips(
                            com.pelvovik.R.string.dialog_tips,
                            getString(R.string.for_exculte_email),
                            com.pelvovik.R.string.sure
                        )
                    } else {
                        showToast(msg.orEmpty())
                    }
                }
            })
    }

    /**
     * 删除评论/回复
     */
    @SuppressLint("CheckResult")
    private fun deleteComment(item: CommentBean, position: Int) {
        // On success, the row is removed at the same position the click handlers passed to
        // getItem. That is a data index, so no header offset is added here.
        viewModel.loadCommentDetail(item.commentId)
            .ioToMain()
            .autoDisposable(this, Lifecycle.Event.ON_DESTROY)
            .subscribe(object : HttpObserver<BaseResponse<String>>(this) {
                override fun onNext(t: BaseResponse<String>) {
                    commentAdapter.remove(position)
                    showToast(getString(R.string.s_125))
                }

                override fun onErrorMsg(code: Int, msg: String?) {
                    showToast(msg.orEmpty())
                }
            })
    }

    /**
     * Inflated against commentList without attaching, so the list's layout params apply. It wires
     * the header's own follow, avatar, nickname and translate taps, and assigns the lateinit
     * fields that bindDynamicData needs.
     */
    private fun createHeadView(): View {
        val headerView = layoutInflater.inflate(R.layout.layout_dynamic_detail_head_view, commentList, false)
        headerView.findViewById<View>(R.id.tv_follow).setOnClickListener { toggleFollow() }
        headerView.findViewById<View>(R.id.iv_avatar).setOnClickListener { openAuthorProfile() }
        headerView.findViewById<View>(R.id.tv_nickname).setOnClickListener { openAuthorProfile() }
        headerView.findViewById<View>(R.id.head_tv_translation).setOnClickListener { translateDynamic() }
        mediaContainer = headerView.findViewById(R.id.head_cl_media_contaier)
        centerLayout = headerView.findViewById(R.id.center_layout)
        popularLikedCountView = headerView.findViewById(R.id.tv_popular_liked_count)
        talkLayout = headerView.findViewById<View>(R.id.talk_layout).apply {
            setOnClickListener {
                // The tap does nothing unless the current bean says the topic may show. Only then
                // is the topic screen opened with subjectId and subjectName.
                if (viewModel.dynamicBean.showDynamicTalk()) {
                    TalkDynamicListActivity.start(
                        this@DynamicDetailsActivity, Talk(
                            viewModel.dynamicBean.subjectId!!,
                            viewModel.dynamicBean.subjectName!!
                        ), "详情页"
                    )
                }
            }
        }

        talkNameView = headerView.findViewById(R.id.label_text)
        // A horizontal row of up to three images, filled in bindDynamicData and drawn with a depth
        // decoration.
        popularRecycler = headerView.findViewById<RecyclerView>(R.id.rv_popular).apply {
            adapter = popularAdapter
            addItemDecoration(
                HorizontalDepthItemDecoration()
            )
        }
        return headerView
    }

    /**
     * Tapping the empty or error state turns on the spinner and reloads comment page one. The
     * progress image is aligned to the top-start.
     */
    private fun createEmptyPlaceholder(): EmptyPlaceholderView {
        return EmptyPlaceholderView(asContext()).apply {
            (this.progressView.findViewById<View>(R.id.iv_placeholder) as ImageView).apply {
                setImageResource(com.altavan.icon.R.drawable.icon_dynamic_details_progress)
                scaleType = ImageView.ScaleType.FIT_START
            }
            emptyView.findViewById<TextView>(R.id.txt_message).setText(R.string.s_120)
            emptyView.setOnClickListener(View.OnClickListener {
                refreshLayout.isRefreshing = true
                loadListData(true)
            })
            errorView.setOnClickListener(View.OnClickListener {
                refreshLayout.isRefreshing = true
                loadListData(true)
            })
        }
    }


    /**
     * A row tap shows the delete/reply menu when viewModel.isFollowed(userId) is true; otherwise
     * it opens a reply to that comment. A missing userId becomes the text "null" before that
     * check.
     */
    private fun createCommentAdapter(): DynamicCommentListAdapter {
        return DynamicCommentListAdapter().apply {
            setOnItemClickListener { _, _, position: Int ->
                val userId = getItem(position)?.userId ?: "null"
                // 自己的评论
                if (viewModel.isFollowed(userId)) {
                    getItem(position)?.let {
                        showCommentMenu(it, position)
                    }
                } else {
                    showCommentInputDialog(getItem(position))
                }
            }
            // Child views are told apart by id: like, reply, sub-comment thread (login required),
            // author profile, translate and report. Each acts only on a non-null item.
            setOnItemChildClickListener { _, view, position ->
                val commentBean = getItem(position)
                val id = view.id
                when (id) {
                    R.id.iv_like -> commentBean?.let { toggleCommentPraise(it) }
                    R.id.iv_comment -> commentBean?.let { showCommentInputDialog(it) }
                    R.id.sub_comment_mask -> getItem(position)?.let {
                        if (checkLogin()) {
                            CommetDetailsActivity.start(asContext(), viewModel.dynamicBean, it)
                        }
                    }

                    R.id.tv_nickname,
                    R.id.iv_avatar -> commentBean?.let {
                        PersonalInfoActivity.start(
                            asContext(),
                            it.userId
                        )
                    }

                    R.id.tv_translation -> commentBean?.let { translateComment(commentBean, position) }
                    R.id.iv_report -> commentBean?.let { reportComment(it) }
                }
            }
            // Header, empty view and load-more view are registered while the adapter is built, so
            // they exist when initView first sets the adapter.
            addHeaderView(headView)
            setEmptyView(emptyPlaceholder)
            setLoadMoreView(DynamicLoadMoreView())
            // Each load-more request ends paging when the view model reports loadMoreEnd.
            // Otherwise it asks for the next page, with refresh false.
            setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
                if (viewModel.loadMoreEnd) {
                    loadMoreEnd()
                } else {
                    loadListData(false)
                }
            }, commentList)
        }
    }

    /**
     * Subscribes to three bus streams and handles them on the main thread until ON_DESTROY. Errors
     * are only logged.
     */
    private fun subscribeEvents() {
        //动态更新
        (RxBus.getInstance().toFlowable(DynamicEvent::class.java) as Flowable<DynamicEvent>)
            .filterNotResumed(this)
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this, Lifecycle.Event.ON_DESTROY)
            .subscribe({
                // Only events for the shown post's id apply. Like count and liked state are copied
                // into the shared bean, then the bar is redrawn.
                if (it.dynamicBean.id == viewModel.getDetailId()) {
                    viewModel.dynamicBean.likeCount = it.dynamicBean.likeCount
                    viewModel.dynamicBean.isLiked = it.dynamicBean.isLiked
                    refreshLikeView()
                }
            }, {
                LogUtil.logDebugException("dynamic更新事件", it)
            })


        //评论更新
        (RxBus.getInstance().toFlowable(CommentEvent::class.java) as Flowable<CommentEvent>)
            .filterNotResumed(this)
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this, Lifecycle.Event.ON_DESTROY)
            .subscribe({
                // Searches the loaded comments for the event's commentId and copies praise state
                // into the first match. The row then gets a partial "PAYLOAD_Like" update, shifted
                // by the header count.
                var index: Int? = null
                // 查找被更新的评论
                for (position in 0..commentAdapter.data.size) {
                    val oldItem = commentAdapter.getItem(position)
                    if (oldItem?.commentId == it.commentBean.commentId) {
                        oldItem.isPraise = it.commentBean.isPraise
                        oldItem.praiseNum = it.commentBean.praiseNum
                        index = position
                        refreshLikeView()
                        break
                    }
                }
                LogUtil.logDebug("评论更新事件 position $index  ")

                index?.apply {
                    commentAdapter.notifyItemChanged(this + commentAdapter.headerLayoutCount, "PAYLOAD_Like")
                }
            }, {
                LogUtil.logDebugException("评论更新事件", it)
            })

        //关注 事件
        (RxBus.getInstance().toFlowable(FollowEvent::class.java) as Flowable<FollowEvent>)
            .filterNotResumed(this)
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this, Lifecycle.Event.ON_DESTROY)
            .subscribe({
                // Only follow changes for this post's author apply. The boolean becomes the
                // "1"/"0" string that updateFollowButton expects.
                if (it.targetUserId == viewModel.dynamicBean.uid) {
                    viewModel.dynamicBean.isFollow = if (it.isFollow) "1" else "0"
                    updateFollowButton(viewModel.dynamicBean.isFollow)
                }
            }, {
                LogUtil.logDebugException("关注 事件", it)
            })
    }


    /**
     * Requires login. The server's returned bean chooses the toast and the button state: "1" means
     * followed.
     */
    fun toggleFollow() {
        if (!checkLogin()) {
            return
        }
        viewModel.toggleFollow().ioToMain()
            .autoDisposable(this, Lifecycle.Event.ON_DESTROY)
            .subscribe(object : HttpObserver<DynamicBean>(this) {
                override fun onNext(t: DynamicBean) {
                    showToast(getString(if (t.isFollow == "1") R.string.s_178 else R.string.s_179))
                    updateFollowButton(t.isFollow)
                }

                override fun onErrorMsg(code: Int, msg: String?) {
                    showToast(msg.orEmpty())
                }
            })
    }

    /**
     * 评论列表加载数据
     */
    @SuppressLint("CheckResult")
    fun loadListData(refresh: Boolean) {
        // Page one on refresh or the next page otherwise. The observer gets the spinner, adapter
        // and placeholder to update.
        viewModel.loadComments(refresh).ioToMain()
            .autoDisposable(this, Lifecycle.Event.ON_DESTROY)
            .subscribe(
                DynamicDetailsLoadListObserver(
                    refresh,
                    this,
                    refreshLayout, commentAdapter, emptyPlaceholder
                )
            )
    }


    @SuppressLint("CheckResult")
    fun loadDynamic() {
        // On success it binds the fresh bean and then reloads comment page one. On error it shows
        // the message, and code 541 also closes the screen.
        viewModel.loadDynamicDetail().ioToMain()
            .autoDisposable(this, Lifecycle.Event.ON_DESTROY)
            .subscribe(object : HttpObserver<DynamicBean>() {
                override fun onNext(t: DynamicBean) {
                    onDynamicLoaded(t)
                    loadListData(true)
                }

                override fun onErrorMsg(code: Int, msg: String?) {
                    showToast(msg.orEmpty())
                    if (code == 541) {
                        finish()
                    }
                }
            })
    }

    //关注文字
    fun updateFollowButton(followStatus: String) {
        // Both follow buttons, in the toolbar and the header, show only when the status is
        // non-empty and the bean allows following; otherwise both are hidden. "1" shows the
        // followed text, and isSelected drives the selected styling.
        var targetView: TextView? = null
        if (!followStatus.isNullOrEmpty() && viewModel.dynamicBean.followAvailable) {
            val isFollow = followStatus == "1"
            val text = if (isFollow) R.string.personal_followed else R.string.personal_follow
            followView.apply {
                targetView = this
                visibility = View.VISIBLE
                setText(text)
                isSelected = isFollow
            }
            headView.findViewById<TextView>(R.id.tv_follow).apply {
                visibility = View.VISIBLE
                setText(text)
                isSelected = isFollow
            }
        } else {
            targetView = followView
            targetView!!.visibility = View.GONE
            headView.findViewById<TextView>(R.id.tv_follow).apply {
                visibility = View.GONE
            }
        }
    }

    //标题 Content
    fun bindContent(bean: DynamicBean) {
        // Uses translated text when translationStatus is 1 (null counts as empty), otherwise the
        // original. Each label is appended as " #name", so "Hi" with labels a and b becomes "Hi #a
        // #b" before Html.fromHtml renders it.
        var content = headView.findViewById<TextView>(R.id.head_tv_content)
        val contentBuilder = if (bean.translationStatus == 1) {
            StringBuilder(bean.translationContent ?: "")
        } else {
            StringBuilder(bean.content)
        }
        bean.labels?.forEach {
            contentBuilder.append(" #" + it.name)
        }
        content.text = Html.fromHtml(contentBuilder.toString()
        )
        // The translate button shows only when contentLang differs from the detected language of
        // the original content. Its text reflects the current translation status.
        val isShowTranslations = DynamicDetailsUtils.isLanguageDifferent(bean.contentLang,bean.content)
        headView.findViewById<TextView>(R.id.head_tv_translation).apply {
            visibility = if (isShowTranslations) View.VISIBLE else View.GONE
            if (isShowTranslations) {
                text = DynamicDetailsUtils.getTranslationStatusText(context, bean.translationStatus, bean.contentLang)
            }
        }
    }

    /**
     * Reads only the shared bean. "1" in isLiked selects the button.
     */
    fun refreshLikeView() {
        likeCountView.text = viewModel.dynamicBean.likeCount.toString()
        likeButton.isSelected = viewModel.dynamicBean.isLiked == "1"
    }

    /**
     * Requires login. The liked state is read before the request, so both the success and the
     * failure toasts describe the state the user tapped from.
     */
    fun toggleLike() {
        if (!checkLogin()) {
            return
        }
        val isPraise = viewModel.dynamicBean.isLiked == "1"
        viewModel.recordDynamicView().ioToMain()
            .autoDisposable(this, Lifecycle.Event.ON_DESTROY)
            .subscribe(object : HttpObserver<Any>(this) {
                override fun onNext(t: Any) {
                    refreshLikeView()
                    if (isPraise) {
                        showToast(getString(R.string.s_106))
                    } else {
                        showToast(getString(R.string.s_104))
                    }
                }

                override fun onErrorMsg(code: Int, msg: String?) {
                    if (isPraise) {
                        showToast(getString(R.string.s_145))
                    } else {
                        showToast(getString(R.string.s_105))
                    }
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun toggleCommentPraise(item: CommentBean) {
        if (!checkLogin()) {
            return
        }
        // Comment praise is an Int compared with 1, while the post's isLiked is a "1" String. The
        // toasts follow the same prior-state rule as toggleLike.
        val isPraise = item.isPraise == 1
        viewModel.submitComment(item).ioToMain()
            .autoDisposable(this, Lifecycle.Event.ON_DESTROY)
            .subscribe(object : HttpObserver<Any>(this) {
                override fun onNext(t: Any) {
                    if (isPraise) {
                        showToast(getString(R.string.s_106))
                    } else {
                        showToast(getString(R.string.s_104))
                    }
                    commentAdapter.notifyDataSetChanged()
                }

                override fun onErrorMsg(code: Int, msg: String?) {
                    if (isPraise) {
                        showToast(getString(R.string.s_145))
                    } else {
                        showToast(getString(R.string.s_105))
                    }

                }
            })
    }

    /**
     * Bottom sheet, full width, with two options. Each option dismisses the sheet before it opens
     * the delete confirm or the reply dialog. AutoSize density is applied again to the resources
     * just before showing.
     */
    private fun showCommentMenu(item: CommentBean, position: Int) {
        val build = CircleDialog.Builder()
        build
            .configDialog { params: DialogParams ->
                params.gravity = Gravity.BOTTOM
                params.width = (ViewGroup.LayoutParams.MATCH_PARENT).toFloat()
                params.yOff = CircleDimen.DIALOG_Y_OFFSET
            }
            .setBodyView(R.layout.dialog_list_menu) { holder: CircleViewHolder ->
                BackgroundHelper.handleBackground(
                    holder.dialogView, CircleDrawable(
                        Color.WHITE, AutoSizeUtils.mm2px(this, 15f)
                    )
                )
                holder.setText(R.id.tv_1, R.string.s_101)
                holder.setText(R.id.tv_2, R.string.s_102)

                holder.findViewById<View>(R.id.tv_1).setOnClickListener {
                    build.dismiss()
                    showDeleteDialog(item, position)
                }

                holder.findViewById<View>(R.id.tv_2).setOnClickListener {
                    build.dismiss()
                    showCommentInputDialog(item)
                }
            }
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        build.show(supportFragmentManager)
    }

    /**
     * Confirm dialog at the bottom. Only the confirm button starts deleteComment, with the same
     * data index.
     */
    private fun showDeleteDialog(commentBean: CommentBean, commentIndex: Int) {
        CommonTipsDialog(asContext(), Gravity.BOTTOM)
            .setMessage(getString(R.string.s_124))
            .setCancelButton(getString(R.string.s_127)) { dialog: DialogFragment, v: View -> dialog.dismiss() }
            .setConfirmButton(
                getString(R.string.s_128)
            ) { dialog: DialogFragment, v: View ->
                dialog.dismiss()
                deleteComment(commentBean, commentIndex)
            }
            .show(supportFragmentManager, "delelte")
    }


    /**
     * Pauses the video only when the screen is not leaving by back and the global tag still
     * belongs to this screen, so another screen that took over playback is not paused.
     */
    override fun onPause() {
        loadingDialog?.dismiss()

        if (!backPressed) {
          if(GSYVideoManager.instance().playTag=="DYNAMIC_DETAILS_VIDEO_TAG"){
              videoPlayer?.currentPlayer?.onVideoPause()
          }
        }
        super.onPause()
    }

    /**
     * Claims the global tag before resuming, so the onPause check sees this screen as the owner.
     */
    override fun onResume() {
        // 进入页面，设置全局播放器Tag为本页
        GSYVideoManager.instance().playTag = "DYNAMIC_DETAILS_VIDEO_TAG"
        videoPlayer?.apply {
            currentPlayer?.apply { onVideoResume(false) }
        }
        super.onResume()
    }

    /**
     * Copies this player's state back into the SwitchUtil video and marks this player as not to be
     * destroyed. It moves playback to that video's surface and clears the last listener, then sets
     * backPressed before super so onPause leaves the video playing.
     */
    override fun onBackPressed() {
        if (SwitchUtil.mSwitchVideo != null) {
            SwitchUtil.mSwitchVideo?.cloneState(videoPlayer)
        }

        videoPlayer?.needDestroy = false

        SwitchUtil.mSwitchVideo?.setSurfaceToPlay2()

        videoPlayer?.gsyVideoManager?.setLastListener(null)

        backPressed = true
        super.onBackPressed() //返回键的监听
    }

    /**
     * Unregisters the soft-input listener on the window each time the screen stops.
     */
    override fun onStop() {
        super.onStop()
        KeyboardUtils.unregisterSoftInputChangedListener(window)
    }

    /**
     * When a SwitchUtil video exists, only the callbacks are cleared and the shared detail state
     * is released, so the player keeps running elsewhere. Otherwise the player here is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (SwitchUtil.mSwitchVideo != null) {
            videoPlayer?.setVideoAllCallBack(null)
            SwitchUtil.releaseDetail()
            //不进行释放操作
        } else {
            videoPlayer?.apply {
                release()
            }
        }
    }
}
