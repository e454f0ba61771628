/*
 * Binds each dynamic item to a row by loading the URL of its first file into the video cover, so
 * every item must carry at least one file.
 */
package com.altavan.sportdv.ui.device

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.community.R
import com.altavan.community.bean.DynamicBean
import com.altavan.mall.util.ext.loadImageOrEmpty

class DeviceVideoAdapter(layoutResId: Int): BaseQuickAdapter<DynamicBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: DynamicBean) {
        helper.loadImageOrEmpty(R.id.video_cover, item.files[0].newUrl)
    }
}
