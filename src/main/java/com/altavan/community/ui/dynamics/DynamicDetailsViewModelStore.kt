/*
 * As a function object, returns the activity's ViewModel store on each call.
 */
package com.altavan.community.ui.dynamics

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class DynamicDetailsViewModelStore(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke() = activity.viewModelStore
}
