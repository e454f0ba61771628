/*
 * Binds each crop ratio row for PictureCropActivity, setting the title from the item and the image
 * from the activity, and marks the row activated only when its position equals the activity's
 * selected ratio index.
 */
package com.altavan.picture.edit.image

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.picture.R
import com.yalantis.ucrop.model.AspectRatio

class CropRatioAdapter(
    private val activity: PictureCropActivity,
    layoutResId: Int, data: List<AspectRatio>?
) : BaseQuickAdapter<AspectRatio, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: AspectRatio) {
        helper.setText(R.id.crop_ratio, item.aspectRatioTitle)
        helper.setImageResource(R.id.item_image, activity.getItemImage(helper.adapterPosition))
        // The selection is read when the row is bound, so a row's highlight changes only after it
        // is rebound.
        helper.itemView.isActivated = helper.adapterPosition == activity.selectedRatioIndex
    }

}
