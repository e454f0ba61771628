/*
 * Shows one user's dynamics in a paged, swipe-to-refresh list with inline video, likes,
 * translation, topic links and a delete or share menu. The user id arrives in the launching
 * Intent; setListeners hands it to the view model and loads the first page, and the load-more
 * listener fetches later pages through the same loadDynamicData path. Each network call and the
 * RxBus subscription is bound to ON_DESTROY through AutoDispose and delivers on the main thread.
 * Video playback lives in the GSYVideoManager singleton, and lifecycle callbacks and
 * pull-to-refresh touch it only when its playTag equals TAG.
 */
package com.altavan.community.ui.personal

import android.view.View
import android.content.Context
import io.reactivex.Flowable
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mylhyl.circledialog.CircleDialog
import com.mylhyl.circledialog.internal.BackgroundHelper
import com.mylhyl.circledialog.res.drawable.CircleDrawable
import com.mylhyl.circledialog.res.values.CircleDimen
import com.altavan.community.R
import com.altavan.commlib.LogUtil
import com.altavan.commlib.dialog.CommonTipsDialog
import com.altavan.commlib.utils.RxBus
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.DynamicBean
import com.altavan.community.bean.Talk
import com.altavan.community.bean.req.ReqReportDynamic
import com.altavan.community.event.DynamicEvent
import com.altavan.community.ui.dynamics.DynamicDetailsActivity
import com.altavan.community.ui.dynamics.TalkDynamicListActivity
import com.altavan.community.ui.dynamics.adapter.DynamicListMultipleItemAdapter
import com.altavan.community.utils.DynamicDetailsUtils
import com.altavan.community.utils.HttpObserver
import com.altavan.community.utils.LoadMoreListObserver
import com.altavan.community.utils.RecyclerViewAutoPlayScrollListener
import com.altavan.community.utils.filterNotResumed
import com.altavan.community.utils.ioToMain
import com.altavan.community.widget.EmptyPlaceholderView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.FlowableSubscribeProxy
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils

@AndroidEntryPoint
class PersonalDynammicsActivity : Hilt_PersonalDynammicsActivity() {
    /**
     * Bound in initView; reading any of these views before initView runs throws because they are
     * lateinit.
     */
    lateinit var rv_dynamic: RecyclerView
    lateinit var iv_back: ImageView
    lateinit var refreshlayout: SwipeRefreshLayout
    lateinit var tv_title: TextView

    /**
     * Holds the user id, the follow flag and the loadMoreEnd paging flag read by the listeners
     * below.
     */
    val viewModel: PersonalInfoViewModel by viewModels()

    /**
     * The lazy body calls setOnLoadMoreListener with rv_dynamic, so the adapter must not be
     * touched before initView assigns rv_dynamic; initView assigns it first and then sets the
     * adapter.
     */
    private val adapter: DynamicListMultipleItemAdapter by lazy {
        DynamicListMultipleItemAdapter(DynamicListMultipleItemAdapter.PERSONAL, TAG).apply {
            setOnItemClickListener { _, _, position ->
                if (getItemViewType(position) == 3) {
                    adapter.getItem(position)?.let {
                        DynamicDetailsActivity.start(
                            "个人页",
                            this@PersonalDynammicsActivity.asContext(),
                            it,
                            GSYVideoManager.instance().playPosition
                        )
                    }
                } else {
                    adapter.getItem(position)?.let {
                        DynamicDetailsActivity.start(
                            "个人页",
                            this@PersonalDynammicsActivity.asContext(),
                            it
                        )
                    }
                }
                // Runs after either branch and releases every video without checking playTag,
                // unlike refresh, pause and destroy.
                GSYVideoManager.releaseAllVideos()
            }
            setOnItemChildClickListener { _, view, position ->
                val item = adapter.getItem(position)
                when (view?.id) {
                    R.id.iv_menu -> {
                        // The menu only opens when follow is true; otherwise the tap does
                        // nothing.
                        if (viewModel.follow) {
                            item?.let { showMoreMenu(it, position) }
                        }
                    }

                    R.id.tv_translation -> {
                        item?.let { openDynamicDetails(it, position) }
                    }

                    R.id.iv_like,
                    R.id.tv_like_count -> {
                        item?.let { likeDynamic(it, position) }
                    }

                    R.id.talk_layout -> {
                        // Both topic fields must be non-null before the Talk is built; the
                        // double-bang reads below rely on this check.
                        if (item?.subjectId != null && item.subjectName != null) {
                            TalkDynamicListActivity.start(
                                this@PersonalDynammicsActivity,
                                Talk(item.subjectId!!, item.subjectName!!),
                                "个人页"
                            )
                        }
                    }
                }

            }
            // Uses the view model's loadMoreEnd flag to decide between ending paging and
            // requesting the next page.
            val loadMoreListener = BaseQuickAdapter.RequestLoadMoreListener {
                // When loadMoreEnd is true, no request is sent. Otherwise the next page is
                // loaded with refresh = false.
                if (viewModel.loadMoreEnd) {
                    adapter.loadMoreEnd()
                } else {
                    // Turns load-more off before the request so no further load-more callback
                    // fires while this page is in flight.
                    adapter.setEnableLoadMore(false)
                    loadDynamicData(false)
                }
            }
            setOnLoadMoreListener(loadMoreListener, rv_dynamic)
            // The placeholder supplies the empty, progress and error views the adapter shows when
            // it has no rows.
            setEmptyView(emptyPlaceholderView)
        }
    }

    /**
     * Declared as an anonymous subclass so each of the three states gets its own layout resource.
     */
    private val emptyPlaceholderView: EmptyPlaceholderView by lazy {
        object : EmptyPlaceholderView(asContext()) {
            override val emptyLayoutId: Int get() = R.layout.view_empty

            override val emptyProgressLayoutId: Int get() = R.layout.view_progress_single_img

            override val errorLayoutId: Int get() = R.layout.view_error
        }.apply {
            progressView.findViewById<ImageView>(R.id.iv_placeholder)
                .setImageResource(com.altavan.icon.R.drawable.icon_dynamic_list_progress)
            emptyView.findViewById<TextView>(R.id.txt_message).setText(R.string.s_135)
            // Tapping the empty or error state retries with refresh = true, reloading from the
            // first page.
            emptyView.setOnClickListener { loadDynamicData(true) }
            errorView.setOnClickListener { loadDynamicData(true) }
        }
    }

    override fun initView() {
        rv_dynamic = findViewById(R.id.rv_dynamic)
        iv_back = findViewById(R.id.iv_back)
        refreshlayout = findViewById(R.id.refreshlayout)
        tv_title = findViewById(R.id.tv_title)
        setLightStatusBar(true)
        rv_dynamic.adapter = adapter
        // Divider of 10 mm converted to pixels through AutoSize, skipped for the listed view
        // types.
        rv_dynamic.addItemDecoration(
            RecyclerViewLinearItemDecoration.Builder(asContext())
                .thickness(AutoSizeUtils.mm2px(asContext(), 10f))
                .ignoreTypes(intArrayOf(273, 546, 819, 1365))
                .color(Color.parseColor("#F8F8F8"))
                .create()
        )
        // The scroll listener receives TAG and the lifecycle, so videos it starts are tagged with
        // this screen.
        rv_dynamic.addOnScrollListener(RecyclerViewAutoPlayScrollListener(this, TAG, lifecycle))
        iv_back.setOnClickListener { finish() }
        refreshlayout.setOnRefreshListener {
            // Releases videos only when the current player was started under this screen's TAG, so
            // playback owned by another screen is left running.
            if (GSYVideoManager.instance().playTag == TAG) {
                GSYVideoManager.releaseAllVideos()
            }
            loadDynamicData(true)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_personal_dynamics

    override fun setListeners() {
        // May be null when start was called with a null id, because the extra is then never
        // written.
        val userId = intent.getStringExtra("KEY_USER_ID")
        tv_title.setText(R.string.my_dynamics)
        // Must run before loadDynamicData, since loadList reads the user id held by the view
        // model.
        viewModel.setUserId(userId)
        loadDynamicData(true)
        subscribeDynamicEvents()
    }

    /**
     * Pauses only a player tagged with this screen.
     */
    override fun onPause() {
        super.onPause()
        if (GSYVideoManager.instance().playTag == TAG) {
            GSYVideoManager.onPause()
        }
    }

    /**
     * Resumes only a player tagged with this screen.
     */
    override fun onResume() {
        super.onResume()
        if (GSYVideoManager.instance().playTag == TAG) {
            GSYVideoManager.onResume()
        }
    }

    /**
     * Releases only a player tagged with this screen; players tagged by other screens are left
     * alone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (GSYVideoManager.instance().playTag == TAG) {
            GSYVideoManager.releaseAllVideos()
        }
    }

    /**
     * refresh = true reloads from the first page; false appends the next page.
     * LoadMoreListObserver receives the refresh layout, adapter and placeholder together with the
     * flag.
     */
    private fun loadDynamicData(refresh: Boolean) {
        viewModel.loadList(refresh)
            .ioToMain()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(object :
                LoadMoreListObserver<DynamicBean>(
                    refresh,
                    refreshlayout,
                    adapter,
                    emptyPlaceholderView
                ) {
                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    // A null error message is shown as an empty toast.
                    showToast(msg.orEmpty())
                }
            })
    }

    /**
     * Keeps this list in step with like changes made elsewhere; events go through filterNotResumed
     * with this activity before reaching the main thread.
     */
    private fun subscribeDynamicEvents() {
        (RxBus.getInstance().toFlowable(DynamicEvent::class.java) as Flowable<DynamicEvent>)
            .filterNotResumed(this)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`<FlowableSubscribeProxy<DynamicEvent>>(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe({
                // Null when the dynamic in the event is not in this list; then nothing changes and
                // only the log line runs.
                val position = adapter.findPositionById(it.dynamicBean.id)
                if (position != null) {
                    // Only isLiked and likeCount are copied from the event.
                    val item = adapter.data[position]
                    item.apply {
                        this.isLiked = it.dynamicBean.isLiked
                        this.likeCount = it.dynamicBean.likeCount
                    }
                    // The PAYLOAD_LIKE payload passes to the adapter's partial-bind path instead
                    // of a full rebind.
                    adapter.notifyItemChanged(position, "PAYLOAD_LIKE")
                }
                LogUtil.logDebug("position $position")
            }, {
                LogUtil.logDebugException("dynamic更新事件", it)
            })
    }

    /**
     * Full-width bottom sheet with two entries: tv_1 leads to the delete confirmation and tv_2 to
     * sharing; both dismiss the menu first.
     */
    fun showMoreMenu(item: DynamicBean, position: Int) {
        val builder = CircleDialog.Builder()
        builder.configDialog { params ->
            params.gravity = Gravity.BOTTOM
            params.width = (ViewGroup.LayoutParams.MATCH_PARENT).toFloat()
            params.yOff = CircleDimen.DIALOG_Y_OFFSET
        }
            .setBodyView(R.layout.dialog_list_menu) {
                val backgroundDrawable =
                    CircleDrawable(Color.WHITE, AutoSizeUtils.mm2px(this, 15f))
                BackgroundHelper.handleBackground(it.dialogView, backgroundDrawable)
                it.setText(R.id.tv_1, R.string.s_101)
                it.setText(R.id.tv_2, R.string.s_103)
                it.findViewById<View>(R.id.tv_1).setOnClickListener {
                    builder.dismiss()
                    showDeleteDialog(item, position)
                }
                it.findViewById<View>(R.id.tv_2).setOnClickListener {
                    builder.dismiss()
                    share(
                        ReqReportDynamic("个人作品页", toId = item.id, toType = 1, dynamic = item)
                    )
                }
            }
        // Re-applies the AutoSize density to the activity's base resources just before the dialog
        // is shown.
        val orgResources = super.getResources()
        AutoSizeCompat.autoConvertDensityOfGlobal(orgResources)
        builder.show(supportFragmentManager)
    }

    /**
     * Calls fetchDynamic with the item id; on success shows a toast and removes the row at the
     * position captured when the menu was opened.
     */
    fun deleteDynamic(item: DynamicBean, position: Int) {
        viewModel.fetchDynamic(item.id).ioToMain()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(object : HttpObserver<BaseResponse<String>>(this) {
                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    showToast(msg.orEmpty())
                }

                override fun onNext(t: BaseResponse<String>) {
                    showToast(getString(R.string.s_125))
                    // The row is removed only in onNext; on error the list is left as it was and
                    // the message is toasted.
                    adapter.remove(position)
                }
            })
    }


    /**
     * Bottom confirmation dialog; cancel only dismisses, and only confirm calls deleteDynamic.
     */
    fun showDeleteDialog(item: DynamicBean, position: Int) {
        CommonTipsDialog(asContext(), Gravity.BOTTOM)
            .setMessage(getString(R.string.s_126))
            .setCancelButton(getString(R.string.s_127)) { dialogFragment, _ ->
                dialogFragment.dismiss()
            }
            .setConfirmButton(getString(R.string.s_128)) { dialog, _ ->
                dialog?.dismiss()
                // Runs after the dialog is dismissed, so the request starts with the dialog
                // already closed.
                deleteDynamic(item, position)
            }.show(supportFragmentManager, "delelte")
    }

    private fun likeDynamic(item: DynamicBean, position: Int) {
        // Returns without a request when checkLogin reports false.
        if (!checkLogin()) {
            return
        }
        // The item object goes to the view model along with the page label; this screen does not
        // change the item itself.
        viewModel.likeOrCancelDynamic(item, "个人作品页")
            .ioToMain()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(object : HttpObserver<Any>(this) {
                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    showToast(msg.orEmpty())
                }

                override fun onNext(reward: Any) {
                    // Adds headerLayoutCount to the data position to get the adapter position,
                    // then rebinds only the like part.
                    adapter.notifyItemChanged(
                        position + adapter.headerLayoutCount,
                        "PAYLOAD_LIKE"
                    )
                }
            })
    }

    private fun openDynamicDetails(item: DynamicBean, position: Int) {
        // The callback runs after translation and rebinds the row with the PAYLOAD_TRANSLATION
        // payload.
        DynamicDetailsUtils.translate(this, this, item) {
            adapter.notifyItemChanged(position, "PAYLOAD_TRANSLATION")
        }
    }

    companion object {
        /**
         * One value serves as the adapter tag, the video playTag compared in the lifecycle
         * callbacks and the scroll listener's tag.
         */
        private const val TAG = "PersonalDynammicsActivity"

        fun start(context: Context, userId: String?) {
            val intent = Intent(context, PersonalDynammicsActivity::class.java)
            // The extra is written only for a non-null id, so getStringExtra returns null
            // otherwise.
            if (userId != null) {
                intent.putExtra("KEY_USER_ID", userId)
            }
            context.startActivity(intent)
        }
    }
}
