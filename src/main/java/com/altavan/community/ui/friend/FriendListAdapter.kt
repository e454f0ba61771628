/*
 * Binds a list of strings to rows inflated from the given layout id; convert sets no views, so
 * rows appear as inflated.
 */
package com.altavan.community.ui.friend

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FriendListAdapter(layoutId: Int, data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(
    layoutId, data
) {
    override fun convert(helper: BaseViewHolder, item: String?) {
    }
}
