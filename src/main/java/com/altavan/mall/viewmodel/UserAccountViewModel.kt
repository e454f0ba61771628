/*
 * Holds the user's account info and a cached unread count as LiveData. Each load sends a
 * repository call, a success handler and a failure handler through launchRequest. A failure is
 * only logged and leaves the previous value in place. userAccountRepository is lateinit, so it
 * must be assigned before any load method or markSignedIn runs; otherwise Kotlin throws
 * UninitializedPropertyAccessException.
 */
package com.altavan.mall.viewmodel

import androidx.lifecycle.MutableLiveData

import com.altavan.commlib.LogUtil
import com.altavan.mall.model.exception.AppException
import com.altavan.mall.model.rep.RepAccountInfo
import com.altavan.mall.repository.UserAccountRepository

class UserAccountViewModel : BaseViewModel() {
    val accountInfo = MutableLiveData<RepAccountInfo?>()
    val unreadCount = MutableLiveData<Int?>()

    lateinit var userAccountRepository: UserAccountRepository

    private fun onUnreadCountLoaded(count: Int) {
        unreadCount.value = count
        LogUtil.logDebug("获取系统未读数失败：$count")
    }

    private fun onUnreadCountError(e: AppException) {
        LogUtil.logDebug("获取系统未读数失败：${e.errorMsg}")
    }

    private fun onAccountInfoLoaded(info: RepAccountInfo) {
        accountInfo.value = info
    }

    private fun onAccountInfoError(e: AppException) {
        LogUtil.logDebug("getUserAccountInfo 访问失败：${e.errorMsg}")
    }

    fun loadSystemUnreadCount(needReload: Boolean) {
        // Fetches on first use, when no count is cached yet, or when needReload forces it.
        // Otherwise it re-posts the cached count so observers are notified again without a network
        // call.
        if (unreadCount.value == null || needReload) {
            launchRequest(
                { userAccountRepository.fetchUserProfile() },
                { onUnreadCountLoaded(it) },
                { onUnreadCountError(it) })
        } else {
            unreadCount.postValue(unreadCount.value)
        }
    }

    fun loadUserInfo(reload: Boolean = false) {
        launchRequest(
            { userAccountRepository.loadAccountData() } ,
            { onAccountInfoLoaded(it) },
            { onAccountInfoError(it) })
    }

    fun markSignedIn() {
        // Updates the local copy so the UI shows the sign-in at once. The isSignIn check stops
        // repeated calls from inflating the streak: an unbrokenCount of 4 becomes 5 once and then
        // stays 5. Reassigning the same object notifies observers, and loadUserInfo then refreshes
        // the data from the server.
        accountInfo.value?.let {
            if (it.isSignIn != 1) {
                it.isSignIn = 1
                it.unbrokenCount++
                accountInfo.value = it
            }
        }
        loadUserInfo(true)
    }
}
