/*
 * Binds each MineItem from the given list into an item_mine row, setting the row's text from
 * textRes and its image from imageRes.
 */
package com.altavan.sportdv.ui.profile

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.sportdv.R

class NewMineFragmentItemAdapter(list: List<MineItem>) :
    BaseQuickAdapter<MineItem, BaseViewHolder>(R.layout.item_mine, list) {
    override fun convert(helper: BaseViewHolder, item: MineItem) {
        helper.setText(R.id.item_text, item.textRes)
        helper.setImageResource(R.id.item_image, item.imageRes)
    }
}
