/*
 * Gives the adapter library's LoadMoreView the footer layout and the ids of its loading, failed
 * and end views. The library toggles those views as the paging state changes. Each returned id
 * must exist inside that layout.
 */
package com.altavan.community.widget

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.altavan.community.R

class DynamicLoadMoreView: LoadMoreView() {

    override fun getLayoutId(): Int {
        return R.layout.layout_dynamic_load_more_view
    }

    override fun getLoadEndViewId(): Int {
        return R.id.load_more_load_end_view
    }

    override fun getLoadFailViewId(): Int {
        return R.id.load_more_load_fail_view
    }

    override fun getLoadingViewId(): Int {
        return R.id.load_more_loading_view
    }
}
