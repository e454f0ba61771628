/*
 * Thread-shared cancellation flag that, once cancelled, stays set and calls one registered
 * callback.
 */
package com.altavan.sportdv.listener

import java.util.concurrent.atomic.AtomicBoolean

class Cancelable {
    private val cancelled: AtomicBoolean = AtomicBoolean(false)
    private var listener: (() -> Unit)? = null

    val isCancelled: Boolean
        get() = cancelled.get()

    fun cancel() {
        cancelled.set(true)
        listener?.invoke()
    }

    /**
     * Replaces any earlier listener; one set after cancel() is not called for that earlier cancel.
     */
    fun setOnCancelListener(listener: () -> Unit) {
        this.listener = listener
    }
}
