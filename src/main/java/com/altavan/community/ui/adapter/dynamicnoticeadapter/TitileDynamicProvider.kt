package com.altavan.community.ui.adapter.dynamicnoticeadapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.altavan.community.R
import com.altavan.community.bean.DynamicNoticeBean

class TitileDynamicProvider : BaseItemProvider<SectionEntity<DynamicNoticeBean>, BaseViewHolder>(){
    override fun convert(helper: BaseViewHolder, data: SectionEntity<DynamicNoticeBean>, position: Int) {
        // Title rows read only data.header. data.t is not used here.
        helper.setText(R.id.tv_time, data.header)
    }

    override fun layout(): Int  = R.layout.item_notice_title

    /**
     * Matches the 0 that DynamicNoticeAdapter.getViewType returns for entries with isHeader set.
     */
    override fun viewType(): Int  = 0
}
