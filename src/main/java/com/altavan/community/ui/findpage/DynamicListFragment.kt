/*
 * Shows a swipe-refreshable, paged feed of DynamicBean posts in one of two modes, chosen by the
 * "KEY_TYPE" argument: "RECOMMEND" loads from the view model's recommend list, any other value
 * loads its dynamic list. Data flows from RecommendViewModel through ioToMain and
 * LoadMoreListObserver into DynamicListMultipleItemAdapter, whose child clicks start like, follow,
 * translate, share and not-interested requests that then patch the affected rows in place. RxBus
 * events (report, create, like, follow, login) keep the list in step with changes made on other
 * screens. Inline video is shared through the GSYVideoManager singleton, and its playTag decides
 * which screen owns the player across resume, pause, refresh and the hand-off to the detail page.
 */
package com.altavan.community.ui.findpage

import android.graphics.Color
import io.reactivex.Flowable
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration
import com.blankj.utilcode.util.CollectionUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.altavan.commlib.LogUtil
import com.altavan.commlib.utils.RxBus
import com.altavan.community.R
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.DynamicBean
import com.altavan.community.bean.ReportEvent
import com.altavan.community.bean.Talk
import com.altavan.community.bean.req.ReqReportDynamic
import com.altavan.community.event.CreateDynamicEvent
import com.altavan.community.event.DynamicEvent
import com.altavan.community.event.FollowEvent
import com.altavan.community.ui.dialog.FeedBackSuccessDialog
import com.altavan.community.ui.dialog.NotLikeDialog
import com.altavan.community.ui.dynamics.DynamicDetailsActivity
import com.altavan.community.ui.dynamics.TalkDynamicListActivity
import com.altavan.community.ui.dynamics.adapter.DynamicListMultipleItemAdapter
import com.altavan.community.ui.personal.PersonalInfoActivity
import com.altavan.community.utils.DynamicDetailsUtils
import com.altavan.community.utils.HttpObserver
import com.altavan.community.utils.LoadMoreListObserver
import com.altavan.community.utils.RecyclerViewAutoPlayScrollListener
import com.altavan.community.utils.ioToMain
import com.altavan.community.utils.filterNotResumed
import com.altavan.community.widget.EmptyPlaceholderView
import com.altavan.community.widget.player.LiteVideoPlayer
import com.altavan.community.widget.player.SwitchUtil
import com.altavan.user.event.LoginEvent
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import me.jessyan.autosize.utils.AutoSizeUtils

@AndroidEntryPoint
class DynamicListFragment : Hilt_DynamicListFragment() {
    /**
     * Set in initView and read by the adapter's load-more hookup, so it must be assigned before
     * the adapter is first touched.
     */
    lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout
    /**
     * Lazy, so it reads listType on first use; initView only touches it after listType has been
     * read from the arguments.
     */
    private val scrollListener by lazy { RecyclerViewAutoPlayScrollListener(activity, listType, lifecycle) }
    private val viewModel by viewModels<RecommendViewModel>()
    /**
     * Empty, loading and error states for the adapter; tapping the empty or error view triggers a
     * full refresh (page reset) rather than a next-page load.
     */
    private val placeholderView by lazy {
        object : EmptyPlaceholderView(requireContext()) {
            override val emptyLayoutId: Int
                get() = R.layout.view_empty

            override val emptyProgressLayoutId: Int
                get() = R.layout.view_progress_single_img

            override val errorLayoutId: Int
                get() = R.layout.view_error
        }.apply {
            progressView.findViewById<ImageView>(R.id.iv_placeholder)
                .setImageResource(com.altavan.icon.R.drawable.icon_dynamic_list_progress)
            emptyView.findViewById<TextView>(R.id.txt_message).setText(R.string.s_135)
            emptyView.setOnClickListener { loadDynamicData(true) }
            errorView.setOnClickListener { loadDynamicData(true) }
        }
    }
    /**
     * Built lazily on first access, which happens in initView after both listType and recyclerView
     * are set; building it earlier would capture the default "RECOMMEND" type and hit an
     * uninitialized recyclerView when registering load-more.
     */
    private val adapter by lazy {
        DynamicListMultipleItemAdapter(if (listType == "RECOMMEND") DynamicListMultipleItemAdapter.HOT else DynamicListMultipleItemAdapter.DYNAMIC, listType).apply {
            // Routes clicks on child views of a row by view id; every branch reads the row's bean
            // and ignores the click when the bean is null.
            setOnItemChildClickListener { adapter, view, position ->
                val bean = adapter.getItem(position) as DynamicBean?
                when (view.id) {
                    R.id.tv_follow -> {
                        (adapter.getItem(position) as DynamicBean?)?.let { followUser(it) }
                    }
                    R.id.tv_nickname, R.id.iv_avatar -> {
                        if (bean != null) {
                            PersonalInfoActivity.start(requireContext(), bean.uid)
                        }
                    }
                    R.id.like_layout -> {
                        if (bean != null) {
                            likeDynamic(bean, position)
                        }
                    }
                    R.id.tv_translation -> {
                        if (bean != null) {
                            translateItem(bean, position)
                        }
                    }
                    R.id.iv_menu -> {
                        // The share request carries a source-page label built from listType plus
                        // the clicked bean as the target with toType 1.
                        val fromPage = if (listType != "RECOMMEND") "动态" else "推荐"
                        bean?.let { share(ReqReportDynamic(fromPage, toId = it.id, toType = 1, dynamic = it)) }
                    }
                    R.id.talk_layout -> {
                        // Both subject fields must be present; the null checks here make the
                        // following !! assertions hold.
                        if (bean?.subjectId != null && bean.subjectName != null) {
                            TalkDynamicListActivity.start(
                                requireActivity(),
                                Talk(bean.subjectId!!, bean.subjectName!!),
                                if (listType == "RECOMMEND") "推荐" else "动态"
                            )
                        }
                    }
                    R.id.iv_no_like -> {
                        val item = adapter.getItem(position) as DynamicBean?
                        item?.let { showNotLikeDialog(it, position) }
                    }
                }
            }
            setEmptyView(placeholderView)
            // View type 3 is the row layout that contains a LiteVideoPlayer, so only that case
            // needs to hand its playback over to the detail screen.
            setOnItemClickListener { adapter, view, position ->
                if (adapter.getItemViewType(position) == 3) {
                    val bean = adapter.getItem(position) as DynamicBean?
                    bean?.let { it ->
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val videoPlayer = view.findViewById<LiteVideoPlayer>(R.id.videoplayer)
                            SwitchUtil.saveDynamicPlayState(videoPlayer)
                            GSYVideoManager.instance().setLastListener(videoPlayer)
                            GSYVideoManager.instance().playTag = "DYNAMIC_DETAILS_VIDEO_TAG"
                        } else {
                            GSYVideoManager.releaseAllVideos()
                        }
                        DynamicDetailsActivity.start(
                            if (listType == "RECOMMEND") "推荐" else "动态",
                            requireContext(),
                            it as DynamicBean,
                            GSYVideoManager.instance().currentPosition.toInt()
                        )
                    }
                } else {
                    val bean = adapter.getItem(position) as DynamicBean?
                    bean?.let {
                        DynamicDetailsActivity.start(
                            if (listType == "RECOMMEND") "推荐" else "动态",
                            requireContext(),
                            it
                        )
                    }
                }
            }
            // Once the view model reports no further pages, the adapter is told load-more has
            // ended; otherwise the next page is fetched with refresh false, appending to the list.
            val requestLoadMoreListener = BaseQuickAdapter.RequestLoadMoreListener {
                if (viewModel.loadMoreEnd) {
                    loadMoreEnd()
                } else {
                    loadDynamicData(false)
                }
            }

            this.setOnLoadMoreListener(requestLoadMoreListener, recyclerView)
        }
    }
    /**
     * Defaults to "RECOMMEND" until initView or the name getter overwrite it from the arguments;
     * every branch that picks a source, label or adapter mode compares against this value.
     */
    var listType: String = "RECOMMEND"
    /**
     * Callbacks from NotLikeDialog; both require login and map to removeDynamic with type 0 (this
     * post, by its id and row position) or type 2 (all posts by this author, by uid, with position
     * -1 because no single row is targeted).
     */
    private val notLikeInterface by lazy {
        object : NotLikeDialog.NotLikeInterface {
            override fun onNotLike(bean: DynamicBean?, position: Int) {
                if (checkLogin("不感兴趣")) {
                    bean?.let { removeDynamic(it, position, 0) }
                }
            }

            override fun onNotLikeAuthor(bean: DynamicBean?) {
                if (checkLogin("不喜欢这个作者")) {
                    bean?.let { removeDynamic(bean, -1, 2) }
                }
            }

            override fun onCancel() {

            }
        }
    }

    companion object {
        private const val KEY_TYPE = "KEY_TYPE"
        /**
         * Stores the list type in the arguments so it survives fragment recreation; initView and
         * the name getter read it back with "RECOMMEND" as fallback.
         */
        fun newInstance(type: String): DynamicListFragment {
            val bundle = Bundle()
            bundle.putString(KEY_TYPE, type)
            val dynamicListFragment = DynamicListFragment()
            dynamicListFragment.arguments = bundle
            return dynamicListFragment
        }
    }

    /**
     * Order matters here: listType must be read before the adapter and scroll listener are first
     * used, since both capture it lazily.
     */
    override fun initView() {
        recyclerView = requireView().findViewById(R.id.rv_dynamic)
        refreshLayout = requireView().findViewById(R.id.refreshlayout)
        listType = requireArguments().getString(KEY_TYPE, "RECOMMEND")
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // Adds a 10 mm gap between rows, converted to pixels by AutoSizeUtils.
        recyclerView.addItemDecoration(
            RecyclerViewLinearItemDecoration.Builder(context)
                .thickness(AutoSizeUtils.mm2px(context, 10f))
                .color(Color.parseColor("#F8F8F8"))
                .create()
        )
        recyclerView.addOnScrollListener(scrollListener)
        // Pull-to-refresh stops video only if this list currently owns the shared player (playTag
        // equals listType), so a sibling list's playback is left alone before the page is
        // reloaded.
        refreshLayout.setOnRefreshListener {
            if (GSYVideoManager.instance().playTag == listType) {
                GSYVideoManager.releaseAllVideos()
            }
            loadDynamicData(true)
        }

        (RxBus.getInstance().toFlowable(ReportEvent::class.java) as Flowable<ReportEvent>).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(
                {
                    if (GSYVideoManager.instance().playTag == listType) {
                        GSYVideoManager.releaseAllVideos()
                    }
                    loadDynamicData(true)
                },
                {
                    it.printStackTrace()
                }
            )
    }

    fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    fun showNotLikeDialog(item: DynamicBean, position: Int) {
        NotLikeDialog(context, notLikeInterface, item, position).show()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic_list
    }

    /**
     * The getter also re-reads listType from the arguments, so it yields the right label even when
     * called before initView.
     */
    override val name: String
        get() {
            listType = requireArguments().getString(KEY_TYPE, "RECOMMEND")
            return if (listType == "RECOMMEND") "发现-推荐" else "发现-动态"
        }

    /**
     * Only the "DYNAMIC" list listens for newly created posts: each one is inserted at row 0 and
     * the list jumps to the top; afterwards the first page is loaded and the shared event
     * subscriptions are set up.
     */
    override fun setListeners() {
        if (this.listType == "DYNAMIC") {
            (RxBus.getInstance().toFlowable(CreateDynamicEvent::class.java) as Flowable<CreateDynamicEvent>)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                    {
                        adapter.addData(0, it.dynamicBean)
                        recyclerView.scrollToPosition(0)
                    },
                    {
                    }
                )
        }
        loadDynamicData(true)
        subscribeEvents()
    }

    /**
     * refresh true asks for the first page and lets LoadMoreListObserver replace the adapter data
     * and drive the refresh spinner and placeholder; false appends the next page.
     */
    private fun loadDynamicData(refresh: Boolean) {
        (if (listType == "RECOMMEND") {
            viewModel.loadRecommendList(refresh)
        } else {
            viewModel.loadDynamicList(refresh)
        }).ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : LoadMoreListObserver<DynamicBean>(refresh, refreshLayout, adapter, placeholderView) {
                override fun onErrorMsg(errorCode: Int, msg: String?) {
                }
            })
    }

    /**
     * Requires login. cancel is captured from the bean before the request, so the toast chosen on
     * success or failure reflects whether the user was liking or un-liking; the row is rebound
     * with the "PAYLOAD_LIKE" payload so only the like part is redrawn.
     */
    private fun likeDynamic(item: DynamicBean, position: Int) {
        if (!checkLogin("点赞")) {
            return
        }
        val cancel = item.isLiked.equals("1")
        viewModel.likeOrCancelDynamic(
            item,
            if (listType == "RECOMMEND") "推荐" else "动态"
        ).ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : HttpObserver<Any>(this) {

                override fun onNext(reward: Any) {
                    adapter.notifyItemChanged(position, "PAYLOAD_LIKE")
                    if (cancel) {
                        showToast(getString(R.string.s_106))
                    } else {
                        showToast(getString(R.string.s_104))
                    }
                }

                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    if (cancel) {
                        showToast(getString(R.string.s_145))
                    } else {
                        showToast(getString(R.string.s_105))
                    }
                }
            })
    }

    /**
     * The translation itself is delegated to DynamicDetailsUtils; on completion only the row's
     * translation part is rebound with the "PAYLOAD_TRANSLATION" payload.
     */
    private fun translateItem(item: DynamicBean, position: Int) {
        DynamicDetailsUtils.translate(requireContext(), this, item) {
            adapter.notifyItemChanged(position, "PAYLOAD_TRANSLATION")
        }
    }

    /**
     * Requires login. The current follow state ("1" means followed) is sent so the view model can
     * toggle it.
     */
    private fun followUser(item: DynamicBean) {
        if (!checkLogin("关注")) {
            return
        }
        val follow = (item.isFollow == "1")
        viewModel.toggleFollow(item.uid, follow).ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : HttpObserver<BaseResponse<String>>(this) {
                override fun onNext(t: BaseResponse<String>) {
                    // Both the new value and the toast are computed from item before the loop
                    // below overwrites isFollow, so they still see the old state; e.g. isFollow
                    // "1" gives follow "0" and toast s_179.
                    val follow: String = if (item.isFollow == "1") "0" else "1"
                    showToast(getString(if (item.isFollow == "1") R.string.s_179 else R.string.s_178))

                    // Every row by the same author is updated, not just the clicked one, so all
                    // follow buttons for that uid agree.
                    val data = adapter.data
                    data.forEachIndexed { index, dynamicBean ->
                        if (dynamicBean.uid == item.uid) {
                            dynamicBean.isFollow = follow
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
     * type 0 sends the post id, any other type sends the author uid; only type 0 removes a single
     * row by position, and only when position is not negative.
     */
    private fun removeDynamic(item: DynamicBean, position: Int, type: Int) {
        viewModel.requestRelation(if (type == 0) item.id else item.uid, type).ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : HttpObserver<BaseResponse<String>>(this) {

                override fun onNext(t: BaseResponse<String>) {
                    if (type == 0) {
                        if (position >= 0) {
                            adapter.remove(position)
                        }
                    } else {
                        // Removes every post whose uid matches the author through the iterator,
                        // which avoids a concurrent modification error while looping over the
                        // adapter's own list.
                        val data = adapter.data
                        val iterator = data.iterator()
                        while (iterator.hasNext()) {
                            val dynamicBean = iterator.next()
                            if (dynamicBean.uid == item.uid) {
                                iterator.remove()
                            }
                        }

                        // An emptied list is reset to null data and the empty placeholder is shown
                        // explicitly; otherwise the trimmed list is set back to refresh all rows.
                        if (data.size == 0) {
                            adapter.setNewData(null)
                            placeholderView.showEmpty()
                        } else {
                            adapter.setNewData(data)
                        }
                    }

                    // The feedback dialog is shown after either kind of removal succeeds.
                    FeedBackSuccessDialog(context).show()
                }

                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    showToast(getString(R.string.preview_set_fail))
                }
            })
    }

    /**
     * Re-enables autoplay, then resumes the player if this list owns it with a valid position;
     * otherwise, with data present, the scroll listener re-checks visible rows to start playback.
     */
    override fun onResume() {
        super.onResume()
        scrollListener.setAutoPlayEnabled(true)
        if (GSYVideoManager.instance().playPosition >= 0 && GSYVideoManager.instance().playTag == listType) {
            //恢复播放
            GSYVideoManager.onResume()
        } else if (CollectionUtils.isNotEmpty(adapter.data)) {
            scrollListener.triggerScrollCheck(recyclerView)
        }

        // When returning from the detail page the manager still carries a detail tag, so the check
        // above fails and a scroll check runs; this list then takes the tag back so later
        // refreshes and pauses treat the player as its own.
        if (GSYVideoManager.instance().playTag != "DYNAMIC_VIDEO_DETAIL_TAG" &&
            GSYVideoManager.instance().playTag != "DYNAMIC_DETAILS_VIDEO_TAG"
        ) {
            return
        }
        GSYVideoManager.instance().setPlayTag(listType)
    }

    /**
     * Playback handed to the detail page (either detail tag) is left running; any other playback
     * is paused, and autoplay is turned off until the next resume.
     */
    override fun onPause() {
        super.onPause()
        if (GSYVideoManager.instance().playTag != "DYNAMIC_VIDEO_DETAIL_TAG" &&
            GSYVideoManager.instance().playTag != "DYNAMIC_DETAILS_VIDEO_TAG"
        ) {
            GSYVideoManager.onPause()
        }
        scrollListener.setAutoPlayEnabled(false)
    }

    /**
     * Releases every GSY player, including ones owned by other screens, when this fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
    }

    /**
     * Three bus subscriptions patch the list in place; all are observed on the main thread and
     * disposed at ON_DESTROY, and the first two go through filterNotResumed.
     */
    private fun subscribeEvents() {
        (RxBus.getInstance().toFlowable(DynamicEvent::class.java) as Flowable<DynamicEvent>)
            .filterNotResumed(this)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(
                { event ->
                    val position = adapter.findPositionById(event.dynamicBean.id)
                    // findPositionById may return null when the post isn't in this list; only then
                    // is the row skipped.
                    position?.let { index ->
                        val dynamicBean = adapter.data[index]
                        // Copies only like state and count from the event, then rebinds just the
                        // like part of the row.
                        dynamicBean.isLiked = event.dynamicBean.isLiked
                        dynamicBean.likeCount = event.dynamicBean.likeCount
                        adapter.notifyItemChanged(index, "PAYLOAD_LIKE")
                    }

                    LogUtil.logDebug("position $position")
                }, {
                    LogUtil.logDebugException("dynamic更新事件", it)
                }
            )

        (RxBus.getInstance().toFlowable(FollowEvent::class.java) as Flowable<FollowEvent>)
            .filterNotResumed(this)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                // Applies another screen's follow change to every row by the target user, mapping
                // the boolean to "1" or "0".
                LogUtil.logDebug("dynamicList 关注 事件" + lifecycle.currentState)
                adapter.data.forEachIndexed { index, dynamicBean ->
                    if (dynamicBean.uid == it.targetUserId) {
                        dynamicBean.isFollow = if (it.isFollow) "1" else "0"
                        adapter.notifyItemChanged(index)//刷新UI
                    }
                }
            }, {
                LogUtil.logDebugException("关注 事件", it)
            })


        (RxBus.getInstance().toFlowable(LoginEvent::class.java) as Flowable<LoginEvent>)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(
                {
                    // A login change clears the current rows and reloads the first page.
                    adapter.setNewData(null)
                    loadDynamicData(true)
                }, {
                }
            )
    }
}
