/*
 * Binds each Contact to a list row with its photo and name. It marks the row activated when the
 * per-user flag for that contact is set, and ContactFragment sets that flag once one of the
 * contact's numbers is picked.
 */
package com.altavan.community.ui.friend

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.commlib.keeper.UserConfigKeeper
import com.altavan.community.R
import com.altavan.community.bean.Contact
import com.altavan.community.utils.setImage

class ContactAdapter(layoutId: Int) : BaseQuickAdapter<Contact, BaseViewHolder>(layoutId) {
    override fun convert(helper: BaseViewHolder, item: Contact) {
        item.apply {
            helper.setImage(R.id.user_avatar, photo)
            helper.setText(R.id.user_name, name)
            // This key format must match the one written in ContactFragment.showNumberDialog. A
            // missing key reads as false, so untouched contacts stay unactivated.
            val key = "contact_id_${contactId}"
            helper.itemView.isActivated = UserConfigKeeper.instance.getBoolean(key, false)
        }
    }
}
