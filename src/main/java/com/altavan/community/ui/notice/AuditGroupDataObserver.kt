/*
 * Fills the notice fragment's header row with the audit group's content, relative time and unread
 * marker when a response arrives, and leaves the header as it was on error.
 */
package com.altavan.community.ui.notice

import android.widget.TextView
import androidx.core.view.isVisible
import com.altavan.community.R
import com.altavan.community.bean.AuditNoticeGroupInfo
import com.altavan.community.utils.HttpObserver

class AuditGroupDataObserver : HttpObserver<AuditNoticeGroupInfo>() {
    /**
     * Must be assigned before any response arrives, since reading an unset lateinit property
     * throws.
     */
    lateinit var fragment: SystemNoticeFragment

    override fun onNext(t: AuditNoticeGroupInfo) {
        fragment.headerView.findViewById<TextView>(R.id.system_notice_text).text = t.content
        fragment.headerView.findViewById<TextView>(R.id.system_notice_time).text = t.relativeTime
        // The marker shows for any count string other than exactly "0".
        fragment.headerView.findViewById<TextView>(R.id.system_notice_unread)
            .isVisible = t.unReadCount != "0"
    }

    override fun onErrorMsg(errorCode: Int, msg: String?) {

    }
}
