/*
 * Shows a list of strings as rows inflated from item_test_list, with each row's name text set to
 * its string.
 */
package com.altavan.sportdv.ui.devicetest

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.sportdv.R

class TestListAdapter: BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_test_list) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(R.id.tv_item_name, item)
    }
}
