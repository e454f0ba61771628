/*
 * Handles a paged list response for a BaseQuickAdapter, where the refresh flag fixed at
 * construction decides whether results replace the list or are appended to it. onStart first
 * updates the placeholder, and then onNext, onError and onComplete stop the swipe spinner and
 * drive the adapter's load-more state.
 */
package com.altavan.community.utils

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.altavan.community.widget.EmptyPlaceholderView

abstract class LoadMoreListObserver<T>(
    private val refresh: Boolean,
    private val refreshLayout: SwipeRefreshLayout?,
    val adapter: BaseQuickAdapter<T, *>,
    val emptyLayout: EmptyPlaceholderView? = null
) : HttpObserver<List<T>>() {


    /**
     * An empty refresh clears the adapter and shows the empty view. An empty page appends nothing
     * and calls loadMoreEnd.
     */
    override fun onNext(it: List<T>) {
        if (refresh) {
            refreshLayout?.isRefreshing = false
            if (it.isEmpty()) {
                adapter.setNewData(null)
                emptyLayout?.showEmpty()
            } else {
                adapter.setNewData(it)
                adapter.disableLoadMoreIfNotFullPage()
            }
        } else {
            adapter.addData(it)
            if (it.isEmpty()) adapter.loadMoreEnd() else adapter.loadMoreComplete()
        }
    }

    open fun updateEmptyState() {
        // Shows the progress view only while the adapter holds no rows.
        if (adapter.data.isNullOrEmpty()) {
            emptyLayout?.showProgress()
        } else {
            emptyLayout?.showEmpty()
        }
    }

    override fun onComplete() {
        super.onComplete()
        refreshLayout?.isRefreshing = false
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        // A failed refresh clears the list and shows the error view. A failed page only marks
        // load-more as failed and keeps the rows already loaded.
        if (refresh) {
            refreshLayout?.isRefreshing = false
            adapter.setNewData(null)
            emptyLayout?.showError()
        } else {
            adapter.loadMoreFail()
        }
    }

    override fun onStart() {
        super.onStart()
        updateEmptyState()
    }
}
