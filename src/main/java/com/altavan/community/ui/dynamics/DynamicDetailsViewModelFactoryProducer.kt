/*
 * Supplies a ViewModelProvider.Factory on demand by returning the activity's
 * defaultViewModelProviderFactory each time it is invoked.
 */
package com.altavan.community.ui.dynamics

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * 对默认ViewModel的Factory的生产者。
 */
class DynamicDetailsViewModelFactoryProducer(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
