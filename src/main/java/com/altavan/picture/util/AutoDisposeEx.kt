package com.altavan.picture.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 * Disposes the stream when the owner (screen or fragment) is destroyed.
 */
fun <T> autoDispose(owner: LifecycleOwner): AutoDisposeConverter<T> =
    AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY))
