/*
 * Binds String rows to the given item layout; convert sets nothing, so each row shows the layout
 * as inflated.
 */
package com.altavan.community.ui.order

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OrderAdapter(layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: String?) {
    }
}
