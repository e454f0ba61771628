/*
 * Collects RxJava subscriptions added by subclasses and disposes every one when the ViewModel is
 * cleared, before the base cleanup runs.
 */
package com.altavan.community.ui.dynamics.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable

open class RxViewModel : ViewModel() {
    private val disposables = mutableListOf<Disposable>()

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    public override fun onCleared() {
        disposables.forEach { it.dispose() }
        super.onCleared()
    }
}
