package com.altavan.mall.binding.stateCallBack

/**
 * The outcome of one request for a screen: success with its data, or failure with the message
 * (and the code, in errCode) to show; isLoading while it is still under way.
 */
data class UpdateUiState<T>(
    val isSuccess: Boolean = true,
    var data: T? = null,
    val errorMsg: String = "",
    val errCode: Int = 0,
    val isLoading: Boolean = false
)
