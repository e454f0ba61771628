/*
 * Binds each report reason to a row: its name goes into tv_name, and its select flag sets the
 * selected state of iv_check. This lets notifyDataSetChanged redraw the check marks after the
 * selection changes.
 */
package com.altavan.community.ui.personal

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.community.R
import com.altavan.community.bean.ReportReasonItem
import com.altavan.community.utils.setViewSelected

class ReportAdapter(layoutResId: Int) : BaseQuickAdapter<ReportReasonItem, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: ReportReasonItem) {
        helper.setText(R.id.tv_name, item.name)
        helper.setViewSelected(R.id.iv_check, item.select)
    }
}
