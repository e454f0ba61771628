/*
 * Supplies ViewModel creation extras, using a given producer's result when that producer exists
 * and otherwise the activity's default extras.
 */
package com.altavan.community.ui.dynamics

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * 对默认定义的ViewModel的Extras的生产者。
 */
class DynamicDetailsViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
