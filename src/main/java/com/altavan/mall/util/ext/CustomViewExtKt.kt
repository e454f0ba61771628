package com.altavan.mall.util.ext

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kingja.loadsir.core.LoadService
import com.altavan.commlib.widget.loadsir.showEmptyCallback
import com.altavan.commlib.widget.loadsir.showErrorCallback
import com.altavan.mall.binding.stateCallBack.ListDataUiState
import com.altavan.mall.weight.AppLoadMoreView
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * Description : 自定义View的扩展方法
 */
/**
 * 快速配置常规的 RV   (简略版,
 */
fun RecyclerView.setupRecyclerView(bindAdapter: RecyclerView.Adapter<*>,
                                   isScroll: Boolean = true,): RecyclerView {
    // This assumes adapter changes never alter the RecyclerView's own size.
    setHasFixedSize(true)
    adapter = bindAdapter
    // Passing false disables nested scrolling, for lists placed inside another scrolling parent.
    isNestedScrollingEnabled = isScroll
    return this
}

/**
 * 快速配置常规的 SRV   (简略版,
 */
fun SwipeRecyclerView.setupSwipeRecyclerView(bindAdapter: RecyclerView.Adapter<*>,
                                   isScroll: Boolean = true,): SwipeRecyclerView {
    setHasFixedSize(true)
    adapter = bindAdapter
    isNestedScrollingEnabled = isScroll
    return this
}

/**
 *刷新扩展方法
 * @param onRefreshListener () -> Unit 方法,接口
 */
fun SwipeRefreshLayout.setOnRefreshListener(onRefreshListener: () -> Unit) {
    setOnRefreshListener { onRefreshListener.invoke() }
}

fun SwipeRecyclerView.setupLoadMore(loadMore: () -> Unit): AppLoadMoreView {
    val footerView = AppLoadMoreView(context)
    //设置footer的点击事件传递
    footerView.setmLoadMoreListener {
        // A footer tap shows the loading state before loadMore runs. The scroll trigger below
        // calls loadMore without that step.
        footerView.showLoading()
        loadMore()
    }

    addFooterView(footerView)
    setLoadMoreView(footerView)
    //加载更多时触发
    setLoadMoreListener {
        loadMore()
    }
    return footerView
}

/**
 * describe: 列表数据状态显示处理
 * params data    状态数据
 * params baseQuickAdapter  adapter
 * params loadService  加载动画
 * params recyclerView recyclerView列表
 * params swipeRefreshLayout  刷新view
 */
fun <T> renderListState(
    data:       ListDataUiState<T>,
    baseQuickAdapter:BaseQuickAdapter<T,*>,
    loadService:     LoadService<*>?,
    recyclerView:    SwipeRecyclerView,
    swipeRefreshLayout: SwipeRefreshLayout,
) {
    // The refresh indicator is stopped first, whether the request succeeded or failed.
    swipeRefreshLayout.isRefreshing =false//结束刷新
    //结束加载状态
    recyclerView.i(data.isLoadMore,data.hasMore)
    if (data.isSuccess) {
        when {
            // Emptiness is checked before refresh, so an empty refresh result neither replaces nor
            // appends adapter data.
            data.isEmpty && data.isRefresh -> { loadService?.showEmptyCallback()} //列表为空显示空布局
            data.isRefresh -> { //刷新
                baseQuickAdapter.setNewData(data.list)//更新列表数据
                loadService?.showSuccess()
            }else -> {//加载
                baseQuickAdapter.addData(data.list)
                loadService?.showSuccess()
            }
        }
    } else {
        // A failed refresh shows the full error page. On a load-more failure, loadService is left
        // untouched and the message goes to the list.
        if (data.isRefresh) {loadService?.showErrorCallback(data.errorMessage)//刷新时请求报错 显示错误界面
        } else {recyclerView.h(0, data.errorMessage)}//显示错误
    }
}
