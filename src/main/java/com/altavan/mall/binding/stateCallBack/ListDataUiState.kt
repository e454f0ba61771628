package com.altavan.mall.binding.stateCallBack

/**
 * One loaded page of a list: whether it came, its items, and whether it was a refresh (first
 * page), empty, the first page and empty, and whether more pages follow.
 */
data class ListDataUiState<T>(
    val isSuccess: Boolean,
    val errMessage: String = "",
    val isRefresh: Boolean = false,
    val isEmpty: Boolean = false,
    val hasMore: Boolean = false,
    val isFirstEmpty: Boolean = false,
    val listData: MutableList<T> = arrayListOf()
)
