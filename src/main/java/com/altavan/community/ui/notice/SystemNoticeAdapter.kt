/*
 * Binds each system notice to a row showing avatar, title, text, time and an unread dot that is
 * hidden when state is "0". The partial-bind path reacts only to the "PLY_LOAD_RED_DOT" payload,
 * so marking a notice read redraws just the dot.
 */
package com.altavan.community.ui.notice

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.community.R
import com.altavan.community.bean.SystemNoticeBean

class SystemNoticeAdapter(layoutResId: Int) :
    BaseQuickAdapter<SystemNoticeBean, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: SystemNoticeBean) {
        holder.setBackgroundRes(R.id.system_notice_icon,com.altavan.icon.R.drawable.default_round_avatar)
            .setText(R.id.system_notice_title, item.msgTitle)
            .setText(R.id.system_notice_text, item.msgContext)
            .setText(R.id.system_notice_time, item.relativeTime)
            .setGone(R.id.system_notice_unread, item.state == "0")
        // The notice whose id is "3" gets text that can wrap to two lines instead of one.
        if (item.id == "3") {
            val msgContext =  holder.getView<TextView>(R.id.system_notice_text)
            val layoutParams = msgContext.layoutParams as ConstraintLayout.LayoutParams
            // Width 0 means match constraints and endToEnd 0 is the parent id, so the text
            // stretches to the parent's end, while constrainedWidth keeps it inside its
            // constraints.
            layoutParams.width = 0
            layoutParams.endToEnd = 0
            layoutParams.constrainedWidth = true
            layoutParams.horizontalBias = 0f
            msgContext.layoutParams = layoutParams
            msgContext.isSingleLine = false
            msgContext.maxLines = 2
        }
    }

    override fun convertPayloads(
        holder: BaseViewHolder,
        item: SystemNoticeBean,
        payloads: MutableList<Any>
    ) {
        // Each payload equal to "PLY_LOAD_RED_DOT" re-applies the dot's visibility from the
        // current state; other payloads change nothing here.
        super.convertPayloads(holder, item, payloads)
        for (payload in payloads) {
            if (payload == "PLY_LOAD_RED_DOT") {
                holder.setGone(R.id.system_notice_unread, item.state == "0")
            }
        }
    }
}
