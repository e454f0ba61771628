/*
 * Holds two UnPeekLiveData channels of untyped values, named pendingEvent and event.
 */
package com.altavan.mall.viewmodel

import com.altavan.mall.binding.stateCallBack.UnPeekLiveData

class AppEventViewModel : BaseViewModel(){

    val pendingEvent = UnPeekLiveData<Any>()
    val event = UnPeekLiveData<Any>()
}
