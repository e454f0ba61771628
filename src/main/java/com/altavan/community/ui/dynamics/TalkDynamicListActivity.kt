/*
 * Shows the posts under one topic: a collapsing header with the topic's image, text and heat
 * count, above a paged, refreshable list of posts that can autoplay video. initView reads the
 * topic from the launching intent, wires the views and builds the adapter. setListeners starts the
 * first load and listens for post update events. loadDynamicData asks the view model for the topic
 * and a page of posts: the topic fills the header, and the page goes to the list through a
 * LoadMoreListObserver. Video playback belongs to the shared GSYVideoManager, so each lifecycle
 * hook acts only when its play tag equals TAG.
 */
package com.altavan.community.ui.dynamics

import android.app.Activity
import io.reactivex.Flowable
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.math.MathUtils
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ThreadUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.appbar.AppBarLayout
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.AppUtil
import com.altavan.commlib.LogUtil
import com.altavan.commlib.utils.RxBus
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.commlib.widget.alpha.AlphaLinearLayout
import com.altavan.commlib.widget.multiline.CollapsingToolbarLayout
import com.altavan.community.R
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.DynamicBean
import com.altavan.community.bean.rep.RepTalk
import com.altavan.community.bean.Talk
import com.altavan.community.bean.req.ReqReportDynamic
import com.altavan.community.event.DynamicEvent
import com.altavan.community.ui.create.DynamicCreateActivity
import com.altavan.community.ui.dynamics.adapter.DynamicListMultipleItemAdapter
import com.altavan.community.ui.dynamics.viewmodel.TalkDynamicListViewModel
import com.altavan.community.ui.personal.PersonalInfoActivity
import com.altavan.community.utils.DynamicDetailsUtils
import com.altavan.community.utils.HttpObserver
import com.altavan.community.utils.LoadMoreListObserver
import com.altavan.community.utils.RecyclerViewAutoPlayScrollListener
import com.altavan.community.utils.filterNotResumed
import com.altavan.community.utils.ioToMain
import com.altavan.community.widget.EmptyPlaceholderView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.math.abs
import me.jessyan.autosize.utils.AutoSizeUtils

@AndroidEntryPoint
class TalkDynamicListActivity : Hilt_TalkDynamicListActivity() {
    /**
     * Supplies the topic and list requests, the follow and like calls, and the loadMoreEnd flag
     * that createAdapter reads.
     */
    private val viewModel: TalkDynamicListViewModel by viewModels()
    /**
     * The placeholder is created the first time the adapter is built, because createAdapter passes
     * it to setEmptyView.
     */
    private val emptyPlaceholderView: EmptyPlaceholderView by lazy { createEmptyPlaceholder() }
    /**
     * Built on first use in initView, which also builds emptyPlaceholderView because the adapter
     * takes it as its empty view.
     */
    private val adapter: DynamicListMultipleItemAdapter by lazy { createAdapter() }
    lateinit var collapsingToolbar: CollapsingToolbarLayout
    lateinit var dynamicList: RecyclerView
    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var appBar: AppBarLayout
    lateinit var dynamicCount: TextView
    lateinit var backButton: AlphaImageButton
    lateinit var createDynamic: AlphaLinearLayout
    lateinit var contentLayout: LinearLayout
    lateinit var topBg: AppCompatImageView
    lateinit var contentText: TextView
    /**
     * Set from the "TALK_KEY" extra written by start; loadDynamicData reads its id, so initView
     * must run before any load.
     */
    lateinit var talk: Talk
    /**
     * Makes the dynamicCount margin change in the offset listener happen only once, the first time
     * the app bar is fully expanded.
     */
    private var isTopMarginAdjusted = false

    override fun getLayoutId(): Int {
        return R.layout.activity_talk_dynamic_list
    }

    override fun initView() {
        collapsingToolbar = findViewById(R.id.collapsing_toolbar)
        dynamicList = findViewById(R.id.dynamic_list)
        refreshLayout = findViewById(R.id.refreshlayout)
        appBar = findViewById(R.id.app_bar)
        dynamicCount = findViewById(R.id.dynamic_count)
        backButton = findViewById(R.id.btn_back)
        createDynamic = findViewById(R.id.create_dynamic)
        contentLayout = findViewById(R.id.content_layout)
        topBg = findViewById(R.id.top_bg)
        contentText = findViewById(R.id.content_text)
        // The topic must be in the intent; companion start is the launcher shown here that puts it
        // there.
        talk = intent.getParcelableExtra("TALK_KEY")!!
        collapsingToolbar.setTitle("#${talk.name}")
        // 设置刷新指示器显示
        var progressViewEndOffset = AutoSizeUtils.mm2px(this, 60F)
        refreshLayout.setProgressViewEndTarget(true, progressViewEndOffset)
        // AppBarLayout reports 0 when fully expanded and down to -totalScrollRange when fully
        // collapsed; this listener drives pull-to-refresh, status bar mode and header colours from
        // that value.
        appBar.addOnOffsetChangedListener { appBarLayout: AppBarLayout, verticalOffset: Int ->
            if (verticalOffset == 0) {
                refreshLayout.isEnabled = true
                // The margin is set on the first full expansion, when collapsingToolbar.textHeight
                // can be read, and is not recomputed after that.
                if (!isTopMarginAdjusted) {
                    isTopMarginAdjusted = true
                    val layoutParams = dynamicCount.layoutParams
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                        it.topMargin = collapsingToolbar.textHeight
                    }
                    dynamicCount.layoutParams = layoutParams
                }

            } else {
                // Pull-to-refresh is turned off while the header is collapsing, but not during a
                // refresh, so a running indicator is not cut off.
                if (!refreshLayout.isRefreshing) {
                    refreshLayout.isEnabled = false
                }
            }
            // Once fully collapsed, the app bar is opaque white, so the status bar switches to
            // light mode to keep its icons readable.
            if (kotlin.math.abs(verticalOffset) >= appBarLayout.totalScrollRange) {
                BarUtils.setStatusBarLightMode(window, true)
            } else {
                BarUtils.setStatusBarLightMode(window, false)
            }
            // Fraction collapsed: with totalScrollRange 300 and offset -150, progress is 0.5, so
            // the back icon is halfway from white to black and the bar is half-opaque white.
            val progress = abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange
            MathUtils.clamp(appBarLayout.totalScrollRange.toFloat(), 0f, 1f)
            val iconColor = AppUtil.blendColors(Color.WHITE, Color.BLACK, progress)
            val appBarColor = AppUtil.blendColors(Color.TRANSPARENT, Color.WHITE, progress)
            appBar.setBackgroundColor(appBarColor)

            // The vector is created again and tinted on every offset change, so the back button
            // always shows the colour for the current progress.
            val originalDrawable = VectorDrawableCompat.create(
                resources, com.altavan.icon.R.drawable.icon_back_white_dynamic, theme)

            val tintedDrawable = originalDrawable?.apply {
                setTint(iconColor)
            }
            backButton.setImageDrawable(tintedDrawable)

        }
        dynamicList.adapter = adapter
        // Adds 10 mm-scaled dividers in a light grey between list rows; rows whose view type is in
        // the ignored list get no divider.
        dynamicList.addItemDecoration(
            RecyclerViewLinearItemDecoration.Builder(asContext())
                .thickness(AutoSizeUtils.mm2px(asContext(), 10.0f))
                .ignoreTypes(
                    intArrayOf(
                        273,
                        546,
                        819,
                        1365
                    )
                )
                .color(Color.parseColor("#F8F8F8"))
                .create()
        )
        // Receives TAG and the lifecycle, the same tag that the video guards in this class compare
        // with playTag.
        dynamicList.addOnScrollListener(
            RecyclerViewAutoPlayScrollListener(
                this@TalkDynamicListActivity,
                TAG,
                lifecycle
            )
        )
        backButton.setOnClickListener {
            this@TalkDynamicListActivity.finish()
        }
        // Stops video only if this screen owns the current player, then reloads from the first
        // page.
        refreshLayout.setOnRefreshListener {
            if (GSYVideoManager.instance().playTag == TAG) {
                GSYVideoManager.releaseAllVideos()

            }
            loadDynamicData(true)
        }
        // Needs a login; after that it opens the create screen for the view model's topic and does
        // nothing while viewModel.talk is null.
        createDynamic.setOnClickListener {
            if (!checkLogin()) {
                return@setOnClickListener
            }else{
                viewModel.talk?.let {
                    DynamicCreateActivity.startWithTalk(this@TalkDynamicListActivity,it)
                }

            }
        }
        // Pushes the content below the header by 200 mm-scaled units less the status bar height.
        contentLayout.layoutParams = contentLayout.layoutParams.apply {
            if (this is ViewGroup.MarginLayoutParams) {
                this.topMargin = AutoSizeUtils.mm2px(this@TalkDynamicListActivity, 200F) - BarUtils.getStatusBarHeight()
            }
        }
    }


    /**
     * Each of these three hooks checks playTag first, so playback started by another screen is not
     * released, paused or resumed here.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (GSYVideoManager.instance().playTag == TAG) {
            GSYVideoManager.releaseAllVideos()
        }
    }

    override fun onPause() {
        super.onPause()
        if (GSYVideoManager.instance().playTag == TAG) {
            GSYVideoManager.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (GSYVideoManager.instance().playTag == TAG) {
            GSYVideoManager.onResume()
        }
    }

    /**
     * Builds the list adapter with the TOPIC_INFO mode and the "DYNAMIC_TAIK" tag, and sets its
     * click, empty view and load-more behaviour.
     */
    private fun createAdapter(): DynamicListMultipleItemAdapter {
        val adapter = DynamicListMultipleItemAdapter(DynamicListMultipleItemAdapter.TOPIC_INFO, "DYNAMIC_TAIK").apply {
            setOnItemChildClickListener { _, view, position ->
               val data=this@TalkDynamicListActivity.adapter.getItem(position)
                when (view.id) {
                    R.id.tv_follow -> {
                        data?.let {
                            followUser(it,)
                        }
                    }

                    R.id.tv_nickname, R.id.iv_avatar -> {
                        data?.let {
                            PersonalInfoActivity.start(
                                this@TalkDynamicListActivity,
                                it.uid
                            )
                        }
                    }

                    R.id.like_layout -> {
                        data?.let {
                            likeItem(it,position)
                        }
                    }

                    R.id.tv_translation -> {
                        data?.let {
                            translateItem(it,position)
                        }
                    }

                    // The menu opens share with a report request that holds this post's id, toType
                    // 1 and the post itself.
                    R.id.iv_menu -> {
                        data?.let {
                            share(
                                ReqReportDynamic(
                                    source = "话题页面",
                                    toId = it.id,
                                    toType = 1,
                                    dynamic = it
                                )
                            )
                        }
                    }
                }
            }
            setEmptyView(emptyPlaceholderView)
            setOnItemClickListener { _, view, position ->
                when (getItemViewType(position)) {

                    // View type 3 passes the player's current position, so the details screen gets
                    // the point video playback has reached; other types open with default
                    // arguments.
                    3 -> {

                        this@TalkDynamicListActivity.adapter.getItem(position)?.let {
                            DynamicDetailsActivity.start(
                               "话题页面",
                                this@TalkDynamicListActivity,
                                it,
                                GSYVideoManager.instance()
                                    .currentPosition.toInt(),
                                false
                            )
                        }
                    }

                    else -> {
                        this@TalkDynamicListActivity.adapter.getItem(position)?.let {
                            DynamicDetailsActivity.start(
                                "话题页面",
                                this@TalkDynamicListActivity,
                                it,
                                showTalk = false
                            )
                        }

                    }
                }
                // Runs after any item click whatever the play tag, so inline video stops when
                // details open.
                GSYVideoManager.releaseAllVideos()
            }
            // Once the view model reports no more pages, the adapter is told loading has ended and
            // no request is made.
            setOnLoadMoreListener({
                   if (viewModel.loadMoreEnd) {
                       this.loadMoreEnd()
                   } else {
                       loadDynamicData(false)
                   }
               }, this@TalkDynamicListActivity.dynamicList)
        }
        return adapter
    }

    /**
     * Logs the page entry, starts the first load, and subscribes to DynamicEvent until ON_DESTROY.
     */
    override fun setListeners() {
        AnalyticsHelper.logEvent("进入话题页面")
        loadDynamicData(true)
        //dynamic更新事件
        (RxBus.getInstance().toFlowable(DynamicEvent::class.java) as Flowable<DynamicEvent>)
            .filterNotResumed(this)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                // Events for posts not in this list give null and only log; for matching posts the
                // like state is copied in and only the like part of that row is redrawn.
                val position = adapter.findPositionById(it.dynamicBean.id)
                if (position != null) {
                    adapter.data[position].apply {
                        this.isLiked = it.dynamicBean.isLiked
                        this.likeCount = it.dynamicBean.likeCount
                    }
                    adapter.notifyItemChanged(position, "PAYLOAD_LIKE")
                }
                LogUtil.logDebug("position $position")
            }, { 
                LogUtil.logDebugException("dynamic更新事件", it)
            })
    }

    /**
     * The translation result is handled by DynamicDetailsUtils; this callback only redraws the
     * row's translation part.
     */
    fun translateItem(item: DynamicBean, position: Int) {
        DynamicDetailsUtils.translate(this, this, item) {
            adapter.notifyItemChanged(position, "PAYLOAD_TRANSLATION")
        }
    }

    /**
     * Needs a login; passes whether the author is followed now ("1"), and on success flips the
     * state for every post by that author.
     */
    fun followUser(dynamicBean: DynamicBean) {
        if (!checkLogin()) {
            return
        }
        viewModel.toggleFollow(dynamicBean.uid, dynamicBean.isFollow == "1").ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : HttpObserver<BaseResponse<String>>(this) {
                override fun onNext(t: BaseResponse<String>) {
                    // dynamicBean still has the old value here, so both this line and the toast
                    // read the same pre-toggle state: "1" gives "0" and s_179, anything else gives
                    // "1" and s_178.
                    val follow = if (dynamicBean.isFollow == "1") "0" else "1"
                    showToast(getString(if (dynamicBean.isFollow == "1") R.string.s_179 else R.string.s_178))
                    // 同一用户的所有动态同步关注状态
                    adapter.data.forEachIndexed { index, bean ->
                        if (bean.uid == dynamicBean.uid) {
                            bean.isFollow = follow
                            adapter.notifyItemChanged(index)
                        }
                    }
                }

                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    showToast(msg.orEmpty())
                }
            })
    }

    /**
     * Needs a login; on success it only redraws the row, and this method itself does not change
     * the post's like fields.
     */
    fun likeItem(item: DynamicBean, position: Int) {
        if (!checkLogin()) {
            return
        }
        viewModel.likeOrCancelDynamic(item, "话题页面").ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : HttpObserver<Any>(this) {
                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    showToast(msg.orEmpty())
                }

                override fun onNext(reward: Any) {
                    // Adds headerLayoutCount because the adapter counts header rows before the
                    // data rows.
                    adapter.notifyItemChanged(position + adapter.headerLayoutCount, "PAYLOAD_LIKE")
                }
            })
    }

    /**
     * The callback gets the topic for the header, and the returned stream gives posts to
     * LoadMoreListObserver, which is handed the refresh flag, refresh layout, adapter and
     * placeholder.
     */
    fun loadDynamicData(isRefresh: Boolean) {
        viewModel.fetchTalkThenList(isRefresh, talk.id) { talk ->
            talk as RepTalk?
            if (!isFinishing && !isDestroyed) {
                ThreadUtils.runOnUiThread {
                    // A null topic leaves the header and the hidden-or-shown state of the create
                    // button as they were.
                    if (talk != null) {
                        createDynamic.visibility = View.VISIBLE
                        Glide.with(this).load(talk.icon)
                            .placeholder(com.altavan.icon.R.drawable.bg_persion_info_cover)
                            .error(com.altavan.icon.R.drawable.bg_persion_info_cover)
                            .transition(DrawableTransitionOptions.withCrossFade()).skipMemoryCache(true)
                            .centerCrop().into(topBg)
                        contentText.text = talk.subjectContent

                        // Hides the description when it is null or empty instead of leaving a
                        // blank gap.
                        contentText.visibility =
                            if (talk.subjectContent.isNullOrEmpty()) View.GONE else View.VISIBLE
                        var number2text = String.format(getString(R.string.s_192), talk.heatCount)
                        // The formatted heat count is shown inside double quotes.
                        dynamicCount.text = "\"$number2text\""
                    }
                }
            }
        }.ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object :
                LoadMoreListObserver<DynamicBean>(isRefresh, refreshLayout, adapter, emptyPlaceholderView) {
                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    showToast(msg.orEmpty())
                }
            })
    }

    /**
     * Sets up the loading image, the empty message and tap-to-retry on both the empty and error
     * states; each retry reloads from the first page.
     */
    private fun createEmptyPlaceholder(): EmptyPlaceholderView {
        val emptyPlaceholderView = object : EmptyPlaceholderView(this) {}
        val progressView = emptyPlaceholderView.progressView
        progressView.findViewById<ImageView>(R.id.iv_placeholder)
            .setImageResource(com.altavan.icon.R.drawable.icon_dynamic_list_progress)
        val emptyView = emptyPlaceholderView.emptyView
        emptyView.findViewById<TextView>(R.id.txt_message).setText(R.string.s_135)
        emptyView.setOnClickListener {
            loadDynamicData(true)
        }
        val errorView = emptyPlaceholderView.errorView
        errorView.setOnClickListener {
            loadDynamicData(true)
        }
        return emptyPlaceholderView
    }

    companion object {
        /**
         * Also serves as the video play tag, which ties shared-player actions to this screen.
         */
        private const val TAG = "TalkDynamicListActivity"

        /**
         * Reports the topic click with its source, then opens this screen with the topic under
         * "TALK_KEY", the key initView reads.
         */
        fun start(context: Activity, talk: Talk, source: String) {
            AnalyticsHelper.reportEvent("点击话题","来源",source)
            val intent = Intent(context, TalkDynamicListActivity::class.java).apply {
                putExtra("TALK_KEY", talk)
            }
            context.startActivity(intent)
        }
    }

}
