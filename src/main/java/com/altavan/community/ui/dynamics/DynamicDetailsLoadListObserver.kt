/*
 * Plugs comment-list loading into the shared load-more observer for the dynamic details screen,
 * changing only how the placeholder chooses between its empty and progress views.
 */
package com.altavan.community.ui.dynamics

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.altavan.community.bean.CommentBean
import com.altavan.community.ui.dynamics.adapter.DynamicCommentListAdapter
import com.altavan.community.utils.LoadMoreListObserver
import com.altavan.community.widget.EmptyPlaceholderView

class DynamicDetailsLoadListObserver(
    isRefresh: Boolean,
    private val activity: DynamicDetailsActivity,
    refreshLayout: SwipeRefreshLayout,
    adapter: DynamicCommentListAdapter,
    emptyLayout: EmptyPlaceholderView?
) : LoadMoreListObserver<CommentBean>(isRefresh, refreshLayout, adapter, emptyLayout) {
    override fun onErrorMsg(errorCode: Int, errorMsg: String?) {

    }

    override fun updateEmptyState() {
        // Shows the empty view once the adapter holds any comments or the activity reports
        // dataLoaded; otherwise it keeps showing progress.
        if ((!adapter.getData()
                .isNullOrEmpty()) || activity.dataLoaded
        ) {
            emptyLayout?.showEmpty()
        } else {
            emptyLayout?.showProgress()
        }
    }
}
