/*
 * Supplies the activity's own viewModelStore, so ViewModels kept through it are scoped to that
 * activity.
 */
package com.altavan.community.ui.dynamics

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * 对默认ViewModel的Store的生产者。
 *
 */
class DynamicDetailsViewModelStoreProducer(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
