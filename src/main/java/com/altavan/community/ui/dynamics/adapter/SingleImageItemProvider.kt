/*
 * Binds the view type 1 row of a dynamic with a single image. The image view is sized from the
 * file's original dimensions before the image is loaded, and a tap opens the photo details screen.
 */
package com.altavan.community.ui.dynamics.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.commlib.LogUtil
import com.altavan.community.R
import com.altavan.community.bean.DynamicBean
import com.altavan.community.ui.dynamics.DynamicPhotoDetailsAcivity
import com.altavan.community.utils.setImageUrlWithPlaceholder
import com.altavan.community.utils.setViewAspectRatio

class SingleImageItemProvider : TextContentItemProvider() {
    override fun layout(): Int = R.layout.item_dynamic_type_single_img
    override fun viewType(): Int = 1
    override fun convert(helper: BaseViewHolder, data: DynamicBean, position: Int) {
        super.convert(helper, data, position)
        // Only the first file is used, and a dynamic with an empty file list would throw here.
        val file = data.files[0]
        val view = helper.getView<ImageView>(R.id.iv_img)
        LogUtil.i("图片 oldWidth：${file.oldWidth}   oldHeight:${file.oldHeight}")

        // The aspect ratio is applied before the load, so the view keeps its final size while the
        // placeholder shows.
        view.setViewAspectRatio(file.oldWidth, file.oldHeight)
            helper.setImageUrlWithPlaceholder(R.id.iv_img, data.files[0].newUrl, com.altavan.commlib.R.drawable.load_bg)
        helper.getView<ImageView>(R.id.iv_img).setOnClickListener {
            openPhotoDetails(data, it)
        }

    }

    /**
     * No index is passed, unlike the multi-image row, so the details screen opens with its default
     * position.
     */
    private fun openPhotoDetails(
        data: DynamicBean, view: View
    ) {
        DynamicPhotoDetailsAcivity.start(mContext, data)
    }
}
