/*
 * Sets a group's relativeTime by parsing lastPushTime with the view model's dateFormat, then
 * formatting those milliseconds.
 */
package com.altavan.community.ui.notice

import com.altavan.community.bean.AuditNoticeGroupInfo

class AuditNoticeGroupTimeUpdater : (AuditNoticeGroupInfo) -> Unit {

    lateinit var viewModel: NoticeViewModel

    override fun invoke(groupInfo: AuditNoticeGroupInfo) {
        try {
            groupInfo.relativeTime = viewModel.formatRelativeTime(
                viewModel.dateFormat.parse(groupInfo.lastPushTime).time
            )
        } catch (_: Exception) {
            // Any failure, even an unset viewModel, leaves it empty.
            groupInfo.relativeTime = ""
        }
    }
}
