/*
 * Supplies account data and an unread-message count from the mall API. When no user is logged in,
 * or no user id is present, it returns a fixed code-200 response instead of calling the network.
 */
package com.altavan.mall.repository

import com.blankj.utilcode.util.Utils
import com.altavan.commlib.utils.AccountUtil
import com.altavan.commlib.utils.LanguageUtils
import com.altavan.mall.api.MallApi
import com.altavan.mall.model.rep.ApiResponse
import com.altavan.mall.model.rep.RepAccountInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserAccountRepository(
    private val mallApi: MallApi
) : Repository {

    suspend fun loadAccountData(): ApiResponse<RepAccountInfo> = withContext(Dispatchers.IO) {
        if (!AccountUtil.isLoggedIn()) {
            return@withContext ApiResponse(200, "", RepAccountInfo.defaultData())
        } else {
            mallApi.getAccountInfo()
        }
    }

    /**
     * Returns the unread-message count: a null or empty uid yields code 200 with count 0,
     * otherwise the request carries the uid and the system language read through the application
     * context.
     */
    suspend fun fetchUserProfile(): ApiResponse<Int> {
        val uid = AccountUtil.userId

        return if (uid.isNullOrEmpty()) {
            ApiResponse(200, "", 0)
        } else {
            mallApi.getUnreadMsgCount(uid, LanguageUtils.getSystemCurrentLanguage(Utils.getApp()))
        }
    }
}
