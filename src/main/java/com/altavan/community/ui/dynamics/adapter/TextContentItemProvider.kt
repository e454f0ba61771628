/*
 * Supplies the view type 0 text-only dynamic row and serves as the base provider that the image
 * and video row types extend.
 */
package com.altavan.community.ui.dynamics.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.altavan.community.R
import com.altavan.community.bean.DynamicBean

open class TextContentItemProvider : BaseItemProvider<DynamicBean, BaseViewHolder>() {
    override fun layout(): Int = R.layout.item_dynamic_type_only_text

    override fun viewType(): Int = 0

    /**
     * Binds nothing, so the calls to super from subclasses have no effect.
     */
    override fun convert(helper: BaseViewHolder, data: DynamicBean, position: Int) {

    }
}
