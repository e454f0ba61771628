/*
 * A header row holding only title text in a sectioned dynamic notice list.
 */
package com.altavan.community.ui.notice

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavan.community.bean.DynamicNoticeBean

class DynamicNoticeLabel(header: String) : SectionEntity<DynamicNoticeBean>(true, header)
