/*
 * Wraps one dynamic notice as a non-header row of a sectioned list.
 */
package com.altavan.community.ui.notice

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavan.community.bean.DynamicNoticeBean

class DynamicNoticeItem(info: DynamicNoticeBean) : SectionEntity<DynamicNoticeBean>(info)
