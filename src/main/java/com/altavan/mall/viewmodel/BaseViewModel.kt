/*
 * Base for the app's view models. It extends BindingViewModel and exposes, through one holder,
 * UnPeekLiveData streams for page, list and refresh state, dialog show and dismiss, and error
 * messages.
 */
package com.altavan.mall.viewmodel

import com.altavan.mall.binding.stateCallBack.UnPeekLiveData
import com.skydoves.bindables.BindingViewModel

abstract class BaseViewModel : BindingViewModel(){

    /**
     * Built on first access, and each stream inside is lazy too, so a stream is created only when
     * first read.
     */
    val uiLoadingChange: UiLoadingChange by lazy { UiLoadingChange() }

    inner class UiLoadingChange {
        val pageState: UnPeekLiveData<Any> by lazy { UnPeekLiveData<Any>() }
        val listState: UnPeekLiveData<Any> by lazy { UnPeekLiveData<Any>() }
        val refreshState: UnPeekLiveData<Any> by lazy { UnPeekLiveData<Any>() }
        val showDialog: UnPeekLiveData<String> by lazy { UnPeekLiveData<String>() }
        val dismissDialog: UnPeekLiveData<Boolean> by lazy { UnPeekLiveData<Boolean>() }
        val errorMessage: UnPeekLiveData<String?> by lazy { UnPeekLiveData<String?>() }
    }
}
