/*
 * A header row holding only title text in a sectioned audit notice list.
 */
package com.altavan.community.ui.notice

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavan.community.bean.AuditNoticeBean

class AuditNoticeLabel(header: String) : SectionEntity<AuditNoticeBean>(true, header)
