/*
 * Holds one page of results and turns it into list UI state.
 */
package com.altavan.mall.model.rep

import com.altavan.mall.binding.stateCallBack.ListDataUiState

data class  BaseListWrap<T : Any?> (val list:List<T>,val pageNum:Int,val pageSize: Int,val total: Int,val totalPage:Int) {
    /**
     * Any non-empty page counts as having more, so paging stops only after an empty page. The page
     * and total fields are not consulted.
     */
    fun hasMore(): Boolean = !isEmpty()

    fun isEmpty(): Boolean = list.isEmpty()

    /**
     * For example, a refresh with an empty list gives isEmpty and isFirstEmpty true and hasMore
     * false.
     */
    fun buildListData(isRefresh:Boolean): ListDataUiState<T> =
        ListDataUiState(
            isSuccess = true,
            isRefresh = isRefresh,
            isEmpty = this@BaseListWrap.isEmpty(),
            hasMore = hasMore(),
            isFirstEmpty = isRefresh && this@BaseListWrap.isEmpty(),
            listData = list.toMutableList()
        )
}
