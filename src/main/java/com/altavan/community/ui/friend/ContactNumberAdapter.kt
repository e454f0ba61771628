/*
 * Lists one contact's phone numbers, with every row showing the same contact name beside one
 * number. The list passed to the constructor may be null.
 */
package com.altavan.community.ui.friend

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.community.R
import com.altavan.community.bean.Contact

class ContactNumberAdapter(private val contact: Contact, layoutId: Int, list: List<String>?) : BaseQuickAdapter<String, BaseViewHolder>(layoutId, list) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(R.id.contact_name, contact.name)
        helper.setText(R.id.contact_number, item)
    }
}
