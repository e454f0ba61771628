/*
 * Holds RxJava extension helpers that set threads, gate a Flowable on lifecycle state and unwrap
 * the data of BaseResponse envelopes.
 */
package com.altavan.community.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.altavan.community.bean.BaseListWrap
import com.altavan.community.bean.BaseResponse
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Work runs on the io scheduler, and results are delivered on the Android main thread.
 */
fun <T> Observable<T>.ioToMain() = this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Passes items only while the owner is not in the RESUMED state and drops them while it is
 * resumed.
 */
fun <T : Any> Flowable<T>.filterNotResumed(lifecycleOwner: LifecycleOwner) =
    this.filter { lifecycleOwner.lifecycle.currentState != Lifecycle.State.RESUMED }

fun <T : Any> Observable<BaseResponse<T>>.flatMapResponse() =
    this.flatMap { Observable.just(it.data) }

/**
 * Unwraps two levels, the response data and then its list.
 */
fun <T : Any> Observable<BaseResponse<BaseListWrap<T>>>.flatMapListResponse() =
    this.flatMap { Observable.just(it.data.list) }
