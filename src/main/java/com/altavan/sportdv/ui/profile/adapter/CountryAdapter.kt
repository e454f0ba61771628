/*
 * Shows country entries, each wrapped with a pinyin first character, as list rows with a flag
 * image, grouped under sticky headers. Each row's header id is its first character's code, so
 * adjacent rows starting with the same character share one header. onBindHeaderHolder fills that
 * header's text from the character.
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
import com.altavan.community.utils.setImageUrl
import com.altavan.sportdv.R

class CountryAdapter :
    BaseQuickAdapter<CNPinyin<AddressBean>, BaseViewHolder>(R.layout.item_location_country),
    StickyHeaderAdapter<HeaderHolder> {

    override fun convert(helper: BaseViewHolder, item: CNPinyin<AddressBean>) {
        val addressBean = item.data
        // The more arrow appears only when the bean's child list is non-empty.
        helper.setText(R.id.tv_name, addressBean.name)
            .setVisible(
                R.id.iv_more,
                !CollectionUtils.isEmpty(addressBean.list)
            )
        // The flag image address is built by inserting the bean's code into a fixed pattern as the
        // image file name.
        val countryIcon = String.format("https://s3.amazonaws.com/vendor.example/CountryFlags/%s.png", addressBean.code)
        helper.setImageUrl(R.id.country_icon, countryIcon)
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
        // For example, 'C' gives id 67, the same id for every row starting with 'C'. The !! throws
        // if the position holds no item.
        val c = getItem(childAdapterPosition)!!.getFirstChar()
        return c.code.toLong()
    }

}
