/*
 * Handles the account request's reply: success logs out locally and closes the screen, while an
 * error only toasts its message.
 */
package com.altavan.sportdv.ui.profile

import com.altavan.commlib.utils.ToastUtil
import com.altavan.community.utils.HttpObserver
import com.altavan.sportdv.ui.account.common.LoginUtils

class DeleteAccountObserver(private val activity:DeleteAccountActivity): HttpObserver<Any>(activity) {
    override fun onNext(baseModel: Any) {
        LoginUtils.logout(0)
        activity.finish()
    }
    override fun onErrorMsg(errorCode: Int, message: String?) {
        ToastUtil.showToast(activity, message)
    }
}
