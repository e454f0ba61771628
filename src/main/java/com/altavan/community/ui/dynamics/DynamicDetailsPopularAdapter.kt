/*
 * Binds each string item, an image URL or null, into the iv_avatar view of the given row layout,
 * with the default round avatar passed as the placeholder.
 */
package com.altavan.community.ui.dynamics

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.community.R
import com.altavan.community.utils.setImageUrlWithPlaceholder

internal class DynamicDetailsPopularAdapter(layoutResId: Int) :
    BaseQuickAdapter<String?, BaseViewHolder?>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setImageUrlWithPlaceholder(
            R.id.iv_avatar,
            item,
            com.altavan.icon.R.drawable.default_round_avatar
        )
    }
}
