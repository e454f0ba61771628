/*
 * Kotlin helpers that wrap a view in a LoadSir service and switch it between loading, empty and
 * error pages. register2 builds the service with a reload lambda and shows the first page on the
 * next frame. showError puts the message into the error view first and then shows that page.
 */
package com.altavan.commlib.widget.loadsir

import android.content.Context
import android.view.View
import android.widget.TextView
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.altavan.commlib.R

fun View.register2(
    callback: () -> Unit,
    initCallback: Class<out Callback>
): LoadService<*> {
    val loadService = LoadSir.getDefault().register(this) {
        callback()
    }
    // The first page is posted, so it is shown after the current frame rather than during
    // registration.
    post {
        showCallbackLater(loadService, initCallback)
    }
    return loadService
}

private fun showCallbackLater(loadService: LoadService<*>, initCallback: Class<out Callback>) {
    loadService.showCallback(initCallback)
}

fun LoadService<*>.setErrorMessage(message: String?) {
    // A null or empty message changes nothing, so the error view keeps the last text it was given.
    message ?: return
    if (message.isEmpty()) return
    setCallBack(ErrorCallback::class.java) { context: Context, view: View ->
        view.findViewById<TextView>(R.id.error_text)!!.text = message
    }
}

fun LoadService<*>.showEmpty() {
    showCallback(EmptyCallback::class.java)
}

fun LoadService<*>.showError(message: String?) {
    setErrorMessage(message)
    showCallback(ErrorCallback::class.java)
}

fun LoadService<*>.showLoading() {
    // This is posted while showEmpty and showError run at once. Calling one of them right after
    // showLoading in the same frame therefore still leaves the loading page showing once the post
    // runs.
    loadLayout.post {
        showCallback(LoadingCallback::class.java)
    }
}
