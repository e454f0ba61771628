package com.altavan.mall.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.altavan.mall.binding.stateCallBack.UpdateUiState
import com.altavan.mall.model.exception.AppException
import com.altavan.mall.model.exception.ExceptionHandle
import com.altavan.mall.model.rep.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs a request off the main thread and hands its data to onSuccess, or an AppException (the
 * server's code and message, or what the call threw) to onError; both on the main thread. With
 * showLoading the loading dialog is shown for the time of the request. A failure nobody handles
 * goes to uiLoadingChange.errorMessage.
 */
fun <T> BaseViewModel.launchRequest(
    request: suspend () -> BaseResponse<T>,
    onSuccess: (T) -> Unit,
    onError: ((AppException) -> Unit)? = null,
    showLoading: Boolean = false
): Job = viewModelScope.launch {
    if (showLoading) uiLoadingChange.showDialog.setValue("")
    val result = runCatching { withContext(Dispatchers.IO) { request() } }
    if (showLoading) uiLoadingChange.dismissDialog.setValue(true)
    result.onSuccess { response ->
        if (response.isSuccess()) {
            onSuccess(response.responseData)
        } else {
            val error = AppException(response.responseCode, response.responseMsg)
            onError?.invoke(error) ?: uiLoadingChange.errorMessage.setValue(error.errorMsg)
        }
    }.onFailure {
        val error = ExceptionHandle.handleException(it)
        onError?.invoke(error) ?: uiLoadingChange.errorMessage.setValue(error.errorMsg)
    }
}

/**
 * Runs a request off the main thread and posts its outcome to state: success with the data of a
 * successful answer (or the plain value the block returned), else failure with the message and
 * code.
 */
@Suppress("UNCHECKED_CAST")
fun <T> BaseViewModel.launchLiveRequest(
    block: suspend () -> Any?,
    state: MutableLiveData<in UpdateUiState<T>>,
    showLoading: Boolean = false
): Job = viewModelScope.launch {
    if (showLoading) uiLoadingChange.showDialog.setValue("")
    val result = runCatching { withContext(Dispatchers.IO) { block() } }
    if (showLoading) uiLoadingChange.dismissDialog.setValue(true)
    result.onSuccess { response ->
        state.value = if (response is BaseResponse<*>) {
            if (response.isSuccess()) {
                UpdateUiState(isSuccess = true, data = response.responseData as T)
            } else {
                UpdateUiState(isSuccess = false, errorMsg = response.responseMsg, errCode = response.responseCode)
            }
        } else {
            UpdateUiState(isSuccess = true, data = response as T)
        }
    }.onFailure {
        val error = ExceptionHandle.handleException(it)
        state.value = UpdateUiState(isSuccess = false, errorMsg = error.errorMsg, errCode = error.errCode)
    }
}

/**
 * Calls onSuccess with the data of a successful state, else onError with its code and message.
 */
@Suppress("UNCHECKED_CAST")
fun <T> parseState(
    resultState: UpdateUiState<T>?,
    onSuccess: (T) -> Unit,
    onError: ((AppException) -> Unit)? = null
) {
    if (resultState == null) return
    if (resultState.isSuccess) {
        onSuccess(resultState.data as T)
    } else {
        onError?.invoke(AppException(resultState.errCode, resultState.errorMsg))
    }
}
