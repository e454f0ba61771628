package com.altavan.community.ui.notice

import android.view.View
import android.widget.TextView
import com.altavan.community.R
import com.altavan.community.bean.AuditNoticeGroupInfo
import com.altavan.community.utils.HttpObserver

class SystemNoticeGroupObserver : HttpObserver<AuditNoticeGroupInfo>() {
    /**
     * This must be assigned before onNext runs, otherwise the lateinit access throws.
     */
    lateinit var fragment: SystemNoticeFragment

    override fun onNext(t: AuditNoticeGroupInfo) {
        fragment.auditNoticeView.findViewById<TextView>(R.id.system_notice_text).text = t.content;
        fragment.auditNoticeView.findViewById<TextView>(R.id.system_notice_time).text =
            t.relativeTime;
        // The marker is hidden only when unReadCount is exactly "0". Any other value shows it.
        fragment.auditNoticeView.findViewById<TextView>(R.id.system_notice_unread).visibility =
            if (t.unReadCount == "0") View.GONE else View.VISIBLE
    }

    override fun onErrorMsg(errorCode: Int, msg: String?) {
    }
}
