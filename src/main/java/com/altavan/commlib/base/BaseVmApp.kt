/*
 * Makes the application object a ViewModelStoreOwner, so view models obtained from its provider
 * share one store that lives as long as the application. The store is created in onCreate, and
 * reading viewModelStore earlier throws because the property is lateinit. The factory is built on
 * first request and then reused.
 */
package com.altavan.commlib.base

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.multidex.MultiDexApplication

open class BaseVmApp : MultiDexApplication(), ViewModelStoreOwner {

    private var viewModelFactory: ViewModelProvider.Factory? = null

    private lateinit var mAppViewModelStore: ViewModelStore

    fun getViewModelFactory(): ViewModelProvider.Factory {
        if (viewModelFactory == null) {
            viewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(this)
        }
        return viewModelFactory as ViewModelProvider.Factory
    }

    fun createAppViewModelProvider(): ViewModelProvider {
        return ViewModelProvider(this, getViewModelFactory())
    }

    override fun onCreate() {
        super.onCreate()
        mAppViewModelStore = ViewModelStore()
    }

    override val viewModelStore: ViewModelStore
        get() = mAppViewModelStore

}
