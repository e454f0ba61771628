/*
 * Extensions that set a LiveData's value to a success or error ResultState from a throwable, a
 * BaseResponse or a raw value.
 */
package com.altavan.mall.model.rep

import androidx.lifecycle.MutableLiveData

import com.altavan.mall.model.exception.AppException
import com.altavan.mall.model.exception.ExceptionHandle

fun<T> MutableLiveData<ResultState<T>>.paresException(e:Throwable){
    this.value= ResultState.onAppError(ExceptionHandle.handleException(e))
}

/**
 * Failed responses become an AppException built from the response code and message.
 */
fun<T> MutableLiveData<ResultState<T>>.paresResult(result:BaseResponse<T>){
    value=when{
        result.isSuccess()->{ResultState.onAppSuccess(result.responseData)}
        else->{ResultState.onAppError(AppException(result.responseCode, result.responseMsg))}
    }
}


fun<T> MutableLiveData<ResultState<T>>.paresResult(result:T){
    value=ResultState.onAppSuccess(result)
}
