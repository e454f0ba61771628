/*
 * Stand-in for AutoDispose 1.x autodispose-ktx (com.uber.autodispose.autoDisposable), which Maven
 * Central does not serve at 1.4.0: the Kotlin forms of `as(AutoDispose.autoDisposable(scope))`.
 */
package com.uber.autodispose

import io.reactivex.Flowable
import io.reactivex.Observable

fun <T> Observable<T>.autoDisposable(provider: ScopeProvider): ObservableSubscribeProxy<T> =
    this.`as`(AutoDispose.autoDisposable(provider))

fun <T> Flowable<T>.autoDisposable(provider: ScopeProvider): FlowableSubscribeProxy<T> =
    this.`as`(AutoDispose.autoDisposable(provider))
