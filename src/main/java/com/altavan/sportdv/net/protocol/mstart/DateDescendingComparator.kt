/*
 * Sorts MediaBean by date, newest first, by passing b before a to compareValues; null dates sort
 * last.
 */
package com.altavan.sportdv.net.protocol.mstart

import com.altavan.sportdv.db.entity.MediaBean

import kotlin.comparisons.compareValues

/**
 * GO9MstarProtocol · getMediaFiles 用的 MediaBean 按日期降序比较器。
 */
class DateDescendingComparator<T> : Comparator<MediaBean> {
    override fun compare(a: MediaBean, b: MediaBean): Int = compareValues(b.date, a.date)
}
