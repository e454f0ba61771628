/*
 * Tells fragment to refresh its items, passing whether the received invite code is blank; assign
 * fragment before onNext, since reading an unset lateinit property throws.
 */
package com.altavan.sportdv.ui.profile

import com.altavan.sportdv.rxjava.HttpObserver

class NewMineFragmentInviteCodeObserver : HttpObserver<String>() {
    lateinit var fragment: NewMineFragment
    override fun onNext(intiteCode: String) {
        fragment.refreshItems(intiteCode.isBlank())
    }

    override fun onErrorMsg(errorCode: Int, msg: String?) {

    }
}
