package com.altavan.picture.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.picture.R
import com.altavan.picture.entity.LocalMedia
import com.altavan.picture.glide.GlideEngine

/**
 * 选择图片
 */
class SelectPictureAdapter : BaseQuickAdapter<LocalMedia, BaseViewHolder>(R.layout.picture_select_pic_item) {
    /**
     * Loads each item's path into iv_image.
     */
    override fun convert(helper: BaseViewHolder, item: LocalMedia) {
        GlideEngine.loadImage(
            helper.itemView.context,
            item.path,
            helper.getView<ImageView>(R.id.iv_image)
        )
        helper.addOnClickListener(R.id.iv_icon_delete)
    }

    /** Shows the picker's current selection (a copy of it; null shows nothing). */
    fun setSelectList(list: List<LocalMedia>?) {
        setNewData(if (list == null) ArrayList() else ArrayList(list))
    }

    /** Drops the media at position from the shown selection. */
    fun removeSelect(position: Int) {
        remove(position)
    }
}
