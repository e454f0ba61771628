package com.altavan.sportdv.ui.profile

import com.altavan.sportdv.rxjava.HttpObserver

/**
 * 召集码检测观察者
 */
class InviteCodeCheckObserver : HttpObserver<String>() {

    /**
     * This must be set before the observer gets a result, or onNext throws.
     */
    lateinit var fragment: NewMineFragment

    /**
     * Errors are ignored, and the menu stays unchanged.
     */
    override fun onErrorMsg(errorCode: Int, msg: String?) {
    }

    override fun onNext(inviteCode: String) {
        // 召集码为空白时刷新菜单并传入 true
        fragment.refreshMenu(inviteCode.isBlank())
    }
}
