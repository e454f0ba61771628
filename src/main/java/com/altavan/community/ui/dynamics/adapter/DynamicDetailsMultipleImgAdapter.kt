/*
 * Binds each file of a dynamic to one image view, loaded from the file's newUrl.
 */
package com.altavan.community.ui.dynamics.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.community.R
import com.altavan.community.bean.DynamicBean
import com.altavan.community.utils.setImageUrl

class DynamicDetailsMultipleImgAdapter :
    BaseQuickAdapter<DynamicBean.FileBean, BaseViewHolder>(R.layout.item_dynamic_multi_img_detais) {

    override fun convert(holder: BaseViewHolder, item: DynamicBean.FileBean) {
        holder.setImageUrl(R.id.iv_multi_img_item, item.newUrl)
    }

    /**
     * Overrides the inflated item's layout params so that each image cell spans the parent's width
     * and wraps its content in height, whatever the item layout declares.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val helper = super.onCreateViewHolder(parent, viewType)
        val params = helper.itemView.layoutParams
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return helper
    }
}
