/*
 * Supplies creation extras for a ViewModel lookup, using the given producer when present and
 * otherwise the activity's default extras.
 */
package com.altavan.community.ui.dynamics

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class DynamicDetailsViewModelExtras(private val extrasProducer: (() -> CreationExtras)?, private val activity: ComponentActivity): () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
