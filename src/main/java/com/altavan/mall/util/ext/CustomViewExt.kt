/*
 * Connects RecyclerView lists to adapters, pull-to-refresh, a load-more footer and a LoadSir page.
 * The setup functions run once per list. bindListState then handles each ListDataUiState result:
 * it stops refreshing, updates the footer, and either replaces or appends items or shows an empty
 * or error page.
 */
package com.altavan.mall.util.ext

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kingja.loadsir.core.LoadService
import com.altavan.commlib.widget.loadsir.showEmpty
import com.altavan.commlib.widget.loadsir.showError
import com.altavan.mall.binding.stateCallBack.ListDataUiState
import com.altavan.mall.weight.AppLoadMoreView
import com.yanzhenjie.recyclerview.SwipeRecyclerView

fun RecyclerView.setupRecyclerView(bindAdapter: RecyclerView.Adapter<*>, isScroll: Boolean = true): RecyclerView {
    // setHasFixedSize(true) lets the list skip resizing itself when items change, and passing
    // isScroll as false turns off nested scrolling inside a scrolling parent.
    setHasFixedSize(true)
    adapter = bindAdapter
    isNestedScrollingEnabled = isScroll
    return this
}

fun SwipeRecyclerView.setupSwipeRecyclerView(bindAdapter: RecyclerView.Adapter<*>, isScroll: Boolean = true): SwipeRecyclerView {
    setHasFixedSize(true)
    adapter = bindAdapter
    isNestedScrollingEnabled = isScroll
    return this
}

fun SwipeRefreshLayout.setRefreshListener(onRefreshListener: () -> Unit) {
    setOnRefreshListener {
        onRefreshListener()
    }

}

fun SwipeRecyclerView.setupLoadMore(loadMore: () -> Unit): AppLoadMoreView {
    val loadMoreView = AppLoadMoreView(context)
    // The footer's own listener switches it to its loading state before calling loadMore.
    // Scroll-triggered loads go through setLoadMoreListener below and call loadMore directly.
    loadMoreView.setmLoadMoreListener {
        loadMoreView.onLoading()
        loadMore.invoke()
    }
    addFooterView(loadMoreView)
    setLoadMoreView(loadMoreView)
    setLoadMoreListener { loadMore.invoke() }
    return loadMoreView
}

fun <T> bindListState(
    data: ListDataUiState<T>,
    baseQuickAdapter: BaseQuickAdapter<T, *>,
    loadService: LoadService<*>?,
    recyclerView: SwipeRecyclerView,
    swipeRefreshLayout: SwipeRefreshLayout
) {
    swipeRefreshLayout.isRefreshing = false

    // loadMoreFinish runs for every result, failures included, so the footer reflects isEmpty and
    // hasMore before the branches below.
    recyclerView.loadMoreFinish(data.isEmpty, data.hasMore)

    if (data.isSuccess) {
        if (data.isFirstEmpty) {
            loadService?.showEmpty()
        } else {
            // A refresh replaces the list, otherwise the page is appended
            if (data.isRefresh) {
                baseQuickAdapter.setNewData(data.listData)
                loadService?.showSuccess()
            } else {
                baseQuickAdapter.addData(data.listData)
                loadService?.showSuccess()
            }
        }
    } else {
        // A failed refresh shows the error page. A failed later page keeps the loaded items and
        // passes errMessage to loadMoreError.
        if (data.isRefresh) {
            loadService?.showError(data.errMessage)
        } else {
            recyclerView.loadMoreError(0, data.errMessage)
        }
    }
}
