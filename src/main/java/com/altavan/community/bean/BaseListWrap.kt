/*
 * Wraps one page of paged list results.
 */
package com.altavan.community.bean

data class BaseListWrap<T>(
        val list: List<T>,
        val pageNum: Int,
        val pageSize: Int,
        val total: Int,
        val totalPage: Int
) {
    /**
     * True when this page is empty or pageSize*(pageNum-1)+size equals total, e.g. 10*(3-1)+5 =
     * 25.
     */
    val isLoadMoreEnd: Boolean
        get() = list == null || list!!.size == 0 ||
                total == pageSize * (pageNum - 1) + list!!.size
}
