/*
 * Binds the view type 2 row of a dynamic that has several images. It shows at most three
 * thumbnails in a nested RecyclerView, with a "+N" badge for the rest, and tapping a thumbnail
 * opens the photo details screen at that thumbnail's index. The call to the parent's convert binds
 * nothing, because that method is empty.
 */
package com.altavan.community.ui.dynamics.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.arjinmc.recyclerviewdecoration.RecyclerViewGridSpaceItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.community.R
import com.altavan.community.bean.DynamicBean
import com.altavan.community.ui.dynamics.DynamicPhotoDetailsAcivity
import com.altavan.community.utils.setImageUrlWithPlaceholder
import me.jessyan.autosize.utils.AutoSizeUtils

class MultipleImageItemProvider : TextContentItemProvider() {
    override fun layout(): Int = R.layout.item_dynamic_type_multi_img

    override fun viewType(): Int = 2

    override fun convert(helper: BaseViewHolder, data: DynamicBean, position: Int) {
        super.convert(helper, data, position)
        var mImages = data.files
        val imageCount = data.files.size
        // With more than three files only the first three are shown and the badge counts the
        // others. For example, 5 files show 3 thumbnails and "+2".
        if (imageCount > 3) {
            mImages = mImages.subList(0, 3)
            helper.setText(R.id.tv_img_count, "+${imageCount - 3}")
        }
        // The badge is visible only when there are more than three files, which also hides a badge
        // left on a recycled holder.
        helper.setGone(R.id.tv_img_count, imageCount > 3)
        val recyclerView: RecyclerView = helper.getView(R.id.rv_multi_img)
        // A new inner adapter is created and bound on every convert, so the nested list always
        // reflects the current dynamic.
        val adapter = object : BaseQuickAdapter<DynamicBean.FileBean, BaseViewHolder>(
            R.layout.item_dynamic_multi_img_detais
        ) {
            override fun convert(holder: BaseViewHolder, itemBean: DynamicBean.FileBean) {
                holder.setImageUrlWithPlaceholder(
                    R.id.iv_multi_img_item,
                    itemBean.newUrl,
                    com.altavan.commlib.R.drawable.load_bg
                )
            }

            // Each thumbnail item is forced to full cell width and wrapped height, whatever the
            // item layout declares.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                var holder = super.onCreateViewHolder(parent, viewType)
                holder.itemView.apply {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // Assigning the params back to the view makes it apply the changed width and
                    // height.
                    layoutParams = layoutParams
                }
                return holder
            }
        }
        // Attaching through bindToRecyclerView installs this adapter on the nested list, replacing
        // the one from the previous bind.
        adapter.bindToRecyclerView(recyclerView)
        adapter.setNewData(mImages)
        // The position here is within the inner list, 0 to 2, and it picks the image the details
        // screen starts on.
        adapter.setOnItemClickListener { _, view, position ->
            openPhotoDetails(data, view, position)
        }
        // The spacing of 1.5 units is converted to pixels by AutoSizeUtils, so the gap scales with
        // the screen.
        val itemSpaceDecoration: RecyclerView.ItemDecoration =
            RecyclerViewGridSpaceItemDecoration.Builder(mContext)
                .margin(AutoSizeUtils.mm2px(mContext, 1.5f))
                .create()
        // A recycled holder keeps its decorations, so the spacing is added only once
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(itemSpaceDecoration)
        }
    }


    private fun openPhotoDetails(
        data: DynamicBean,
        view: View,
        position: Int
    ) {
        DynamicPhotoDetailsAcivity.start(mContext, data, position)
    }

}
