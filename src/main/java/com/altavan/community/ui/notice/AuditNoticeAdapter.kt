/*
 * Binds a sectioned list of audit notices, where header rows show the section's header text and
 * item rows show each notice's title, content and reason.
 */
package com.altavan.community.ui.notice

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavan.community.R
import com.altavan.community.bean.AuditNoticeBean

class AuditNoticeAdapter(layoutResId: Int, sectionHeadResId: Int, data: List<SectionEntity<AuditNoticeBean>>) :
    BaseSectionQuickAdapter<SectionEntity<AuditNoticeBean>, BaseViewHolder>(layoutResId, sectionHeadResId, data) {
    /**
     * Runs only for header entries, so only their header string is read and the wrapped notice is
     * not.
     */
    override fun convertHead(helper: BaseViewHolder, item: SectionEntity<AuditNoticeBean>) {
        helper.setText(R.id.tv_time, item.header)
    }

    override fun convert(helper: BaseViewHolder, item: SectionEntity<AuditNoticeBean>) {
        // Each setText returns the holder, which lets the three bindings chain, and the title
        // lands in the view with the id state_view.
        helper.setText(R.id.state_view, item.t.title).setText(R.id.notice_text, item.t.content).setText(R.id.notice_reason, item.t.reason)
    }
}
