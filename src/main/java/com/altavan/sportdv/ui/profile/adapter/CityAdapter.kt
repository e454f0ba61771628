/*
 * Shows address entries, each wrapped with a pinyin first character, as list rows grouped under
 * sticky headers. Each row's header id is the code of its first character, so adjacent rows
 * starting with the same character share one header, whose text is that character.
 */
package com.altavan.sportdv.ui.profile.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.blankj.utilcode.util.CollectionUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.commlib.bean.AddressBean
import com.altavan.commlib.utils.cn.CNPinyin
import com.altavan.commlib.widget.stickyheader.StickyHeaderAdapter
import com.altavan.sportdv.R

class CityAdapter :
    BaseQuickAdapter<CNPinyin<AddressBean>, BaseViewHolder>(R.layout.item_location_city),
    StickyHeaderAdapter<HeaderHolder> {
    override fun convert(helper: BaseViewHolder, item: CNPinyin<AddressBean>) {
        val addressBean = item.data
        // The more arrow is visible only when the bean's child list is non-empty.
        helper.setText(R.id.tv_name, addressBean.name)
            .setVisible(
                R.id.iv_more,
                !CollectionUtils.isEmpty(addressBean.list)
            )
    }

    override fun onBindHeaderHolder(holder: HeaderHolder?, childAdapterPosition: Int) {
        holder?.headerText?.let { it ->
            val t = getItem(childAdapterPosition)
            it.text = t?.getFirstChar().toString()
        }
    }

    override fun onCreateHeaderHolder(parent: ViewGroup): HeaderHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_header, parent, false)
        return HeaderHolder(view)
    }

    override fun getHeaderId(childAdapterPosition: Int): Long {
        // The header id is the character's code: for example, 'B' gives 66. The !! throws if the
        // position has no item.
        val c = getItem(childAdapterPosition)!!.getFirstChar()
        return c.code.toLong()
    }
}
