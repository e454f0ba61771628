/*
 * Shows a pull-to-refresh, paged list of dynamic notices and opens the related post when a notice
 * is tapped. initView binds the views and the adapter, and setListeners starts the first load.
 * Refresh and load-more both go through loadListData, which runs the view model query on IO,
 * delivers results on the main thread and is disposed on ON_DESTROY. Each delivered page also
 * posts an unread-count event. Tapping a notice fetches its referenced work and then starts
 * DynamicDetailsActivity.
 */
package com.altavan.community.ui.notice

import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavan.commlib.utils.RxBus
import com.altavan.community.R
import com.altavan.community.bean.DynamicBean
import com.altavan.community.bean.DynamicNoticeBean
import com.altavan.community.event.NoticeUnRedCountEvent
import com.altavan.community.ui.adapter.dynamicnoticeadapter.DynamicNoticeAdapter
import com.altavan.community.ui.dynamics.DynamicDetailsActivity
import com.altavan.community.utils.HttpObserver
import com.altavan.community.utils.LoadMoreListObserver
import com.altavan.community.utils.ioToMain
import com.altavan.community.widget.DynamicLoadMoreView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DynamicNoticeFragment : Hilt_DynamicNoticeFragment() {
    val viewModel: NoticeViewModel by viewModels()
    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var noticeList: RecyclerView
    override fun getLayoutId() = R.layout.activity_notice_dynamic

    override val name: String get() = "动态通知"

    /**
     * Built on first access, and createAdapter reads noticeList, so nothing may touch adapter
     * before initView assigns that lateinit field.
     */
    val adapter: DynamicNoticeAdapter by lazy {
        createAdapter()
    }

    private fun createAdapter(): DynamicNoticeAdapter {
        val data = DynamicNoticeAdapter()
        val loadMoreListener = BaseQuickAdapter.RequestLoadMoreListener {
            onLoadMore(data)
        }
        // The load-more listener is attached to noticeList, so paging fires when this RecyclerView
        // scrolls near the end.
        data.setOnLoadMoreListener(loadMoreListener, noticeList)
        data.setLoadMoreView(DynamicLoadMoreView())
        data.setOnItemClickListener { quickAdapter, _, position ->
            onItemClick(data, quickAdapter, position)
        }
        return data
    }

    private fun onRefresh() {
        loadListData(true)
    }

    private fun onLoadMore(data: DynamicNoticeAdapter) {
        // When the view model reports no further pages, the adapter is put into its end state
        // instead of issuing another request.
        if (viewModel.getLoadMoreEnd()) {
            data.loadMoreEnd()
            return
        }
        loadListData(false)
    }

    private fun onItemClick(
        data: DynamicNoticeAdapter, adapter: BaseQuickAdapter<*, *>, position: Int
    ) {
        // Only rows of view type 1 open a detail, and taps on any other view type are ignored.
        when (data.getItemViewType(position)) {
            1 -> {
                val section = data.getItem(position)
                section?.let {
                    openNoticeDetail(section.t)
                }
            }
        }

    }

    /**
     * The refresh flag goes both to the view model query and to LoadMoreListObserver, which
     * receives refreshLayout and adapter to update the list.
     */
    private fun loadListData(refresh: Boolean) {
        viewModel.getDynamicNotices(refresh).ioToMain()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
                )
            )
            .subscribe(object : LoadMoreListObserver<SectionEntity<DynamicNoticeBean>>(
                refresh,
                refreshLayout,
                adapter
            ) {
                override fun onErrorMsg(errorCode: Int, msg: String?) {

                }

                override fun onNext(t: List<SectionEntity<DynamicNoticeBean>>) {
                    super.onNext(t)
                    // After each delivered page, subscribers on RxBus are told to update their
                    // unread notice counts.
                    RxBus.getInstance().post(NoticeUnRedCountEvent())
                }
            })

    }

    /**
     * This must run before anything reads adapter, because the lazy adapter depends on noticeList.
     */
    override fun initView() {
        noticeList = requireView().findViewById(R.id.system_notice_list)
        refreshLayout = requireView().findViewById(R.id.refreshlayout)
        noticeList.adapter = adapter
        refreshLayout.setOnRefreshListener {
            onRefresh()
        }
    }

    override fun setListeners() {
        // The spinner is set by hand because this first load is started directly rather than by a
        // swipe gesture.
        refreshLayout.isRefreshing = true
        loadListData(true)
    }

    fun openNoticeDetail(bean: DynamicNoticeBean) {
        // The full DynamicBean is fetched by fromWorksId before navigating, and the request is
        // disposed if the fragment is destroyed first.
        viewModel.getDynamicDetail(bean.fromWorksId).ioToMain()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
                )
            )
            .subscribe(object : HttpObserver<DynamicBean>(this) {
                override fun onNext(data: DynamicBean) {
                    // Types 2-4 open the details at the referenced comment, type 1 opens the details only
                    when (bean.type) {
                        // A type outside 1 to 4 matches no branch, so the fetched data is dropped
                        // and nothing opens.
                        2, 3, 4 -> {
                            DynamicDetailsActivity.startWithComment(
                                "通知", requireContext(), data, bean.commentId
                            )
                        }
                        1 -> {
                            DynamicDetailsActivity.start("通知", requireContext(), data)
                        }
                    }
                }

                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    // Only error code 541 is turned into a toast, and other codes show no message
                    // from this override.
                    if (errorCode == 541) {
                        showToast(getString(R.string.s_160))
                    }
                }

            })

    }

}
