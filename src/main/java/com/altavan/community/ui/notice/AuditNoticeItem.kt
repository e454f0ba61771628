/*
 * Wraps one audit notice as a non-header row of a sectioned list.
 */
package com.altavan.community.ui.notice

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavan.community.bean.AuditNoticeBean

class AuditNoticeItem(info: AuditNoticeBean) : SectionEntity<AuditNoticeBean>(info)
