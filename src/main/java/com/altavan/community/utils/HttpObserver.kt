/*
 * Base RxJava observer for HTTP calls that shows a loading view on start and hides it on
 * completion or error when an IView is given. onError reduces every failure to an error code and
 * message passed to onErrorMsg.
 */
package com.altavan.community.utils

import com.blankj.utilcode.util.Utils
import com.altavan.commlib.base.IView
import com.altavan.commlib.exception.ApiException
import com.altavan.community.R
import io.reactivex.observers.ResourceObserver

/**
 * 观察者基类 包括视图展示操作 错误数据分类
 */
abstract class HttpObserver<T> : ResourceObserver<T> {
    var view: IView? = null

    constructor() : super()

    constructor(iBaseView: IView?) : super() {
        view = iBaseView
    }

    override fun onStart() {
        if (view != null) {
            view?.showLoading()
        }
    }

    override fun onComplete() {
        if (view != null) {
            view?.hideLoading()
        }
    }

    override fun onError(e: Throwable) {
        if (view != null) {
            view?.hideLoading()
        }
        // ApiException code 638 uses a localized app string, other ApiException codes keep their
        // own message, and any other throwable reports -1 with its message.
        if (e is ApiException) {
            if (e.errorCode == 638) {
                onErrorMsg(e.errorCode, Utils.getApp().getString(R.string.for_exculte_email))
            } else {
                onErrorMsg(e.errorCode, e.errorMessage)
            }
        } else {
            onErrorMsg(-1, e.message)
        }
    }

    abstract fun onErrorMsg(errorCode: Int, msg: String?)
}
