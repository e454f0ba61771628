/*
 * Base class for list fragments. onViewCreated binds the swipe layout and RecyclerView, builds the
 * adapter through createAdapter and initAdapter, inflates three state views into the adapter's
 * empty-view container, then calls startLoading. Subclasses fetch data in loadData and report back
 * through setData, or through showEmptyStateWithMessage or showErrorState. Each state is shown by
 * swapping the adapter's empty view. A swipe resets page to 1 before onRefresh runs.
 */
package com.altavan.community.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.altavan.commlib.base.BaseFragment
import com.altavan.community.R
import com.altavan.community.widget.EmptyStateViewInflater
import com.altavan.community.widget.ErrorStateViewInflater
import com.altavan.community.widget.ProgressStateViewInflater

/**
 * List screen base with swipe refresh, optional paging, and empty, progress and error state views
 * swapped through adapter.setEmptyView.
 */
abstract class BaseListFragment<ITEM> : BaseFragment() {

    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: BaseQuickAdapter<ITEM, *>

    /**
     * These are made once in onViewCreated and later passed to setEmptyView, so each state keeps
     * its view and any message set on it.
     */
    private lateinit var mEmptyStateView: View
    private lateinit var mProgressStateView: View
    private lateinit var mErrorStateView: View

    /**
     * Reset to 1 by a swipe refresh and set to 2 by every setData call. This class never raises it
     * past 2.
     */
    var page = 1

    open val isRefreshEnabled: Boolean get() = true
    open val isPagingEnabled: Boolean get() = true

    open fun onRefresh() {
    }

    open fun onLoadMore() {
    }

    abstract fun createAdapter(): BaseQuickAdapter<ITEM, *>

    abstract fun loadData()
    abstract fun initAdapter()
    open val emptyMessage: String get() = getString(R.string.s_42)

    fun billForResume() = Unit

    override fun initData() = Unit

    override fun getLayoutId() = R.layout.fragment_refreshable_list
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 将视图对Fragment属性进行初始化，以便子类直接使用
        refreshLayout = view.findViewById(R.id.refreshlayout)
        recyclerView = view.findViewById(R.id.recyclerView)

        // This only holds until startLoading reaches showStateView, which sets isEnabled from
        // isRefreshEnabled.
        refreshLayout.isEnabled = false
        refreshLayout.setOnRefreshListener {
            page = 1
            onRefresh()
        }

        // No item animator, so setNewData swaps the rows without change animations.
        recyclerView.itemAnimator = null

        adapter = createAdapter()

        if (isPagingEnabled) {
            adapter.setEnableLoadMore(true)
            adapter.setOnLoadMoreListener(::onLoadMore, recyclerView)
        }

        // init adapter
        initAdapter()

        // set adapter
        recyclerView.adapter = adapter

        // A blank placeholder makes the adapter create its empty-view container, which the cast
        // below relies on. The state views are inflated with that container as parent.
        adapter.setEmptyView(View(recyclerView.context))

        // Initialize state views from the adapter empty view
        val emptyView = adapter.emptyView as ViewGroup
        mEmptyStateView = EmptyStateViewInflater.inflate(emptyView, false)
        mProgressStateView = ProgressStateViewInflater.inflate(emptyView)
        mErrorStateView = ErrorStateViewInflater.inflate(emptyView, false)

        // Load data or do something
        startLoading()
    }

    fun startLoading() {
        showProgressState()
        loadData()
    }

    fun setData(dataList: List<ITEM>?) {
        // The first page has arrived, so page points at the next one whatever the list size.
        page = 2
        refreshLayout.isRefreshing = false
        adapter.setNewData(dataList)

        // A null or empty list shows the empty state. Any non-empty list shows the rows.
        if (dataList.isNullOrEmpty()) {
            showEmptyState()
        } else {
            showContentState()
            if (adapter.isLoadMoreEnable) {
                // With load-more on, it is switched off when the first page does not fill the
                // screen. Otherwise the footer is marked as ended.
                adapter.disableLoadMoreIfNotFullPage()
            } else {
                adapter.loadMoreEnd()
            }
        }
    }

    fun showStateView(stateView: View?) {
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }

        refreshLayout.isEnabled = isRefreshEnabled
        // Null puts in a blank view, which is how showContentState hides every state view.
        adapter.setEmptyView(stateView ?: View(refreshLayout.context))
    }

    fun showEmptyState() {
        showEmptyStateWithMessage(null)
    }

    fun showEmptyStateWithMessage(message: CharSequence?) {
        showStateView(mEmptyStateView)
        // The text is set after the view is attached. A null or blank message falls back to
        // emptyMessage.
        mEmptyStateView.findViewById<TextView>(R.id.txt_message).text = if (message.isNullOrBlank()) {
            emptyMessage
        } else {
            message
        }
    }

    fun showErrorState(message: CharSequence?) {
        showStateView(mErrorStateView)
        val messageText = mErrorStateView.findViewById<TextView>(R.id.txt_message)
        messageText.text = if (message.isNullOrBlank()) {
            // A null or blank message falls back to a fixed string resource.
            getString(R.string.s_44)
        } else {
            message
        }
    }

    fun showContentState() {
        showStateView(null)
    }

    fun showProgressState() {
        // The rows are cleared first, because the adapter shows its empty view only when it has no
        // data.
        adapter.setNewData(null)
        showStateView(mProgressStateView)
    }

}
