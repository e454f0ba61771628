/*
 * Wraps the mall API for account loading and daily sign-in. loadAccountData skips the network and
 * returns placeholder data when no user is logged in. signIn reads the account first, calls
 * signToday only when the isSignIn flag is not 1, and in both branches ends by fetching today's
 * sign status and gift list.
 */
package com.altavan.mall.repository

import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.utils.AccountUtil
import com.altavan.mall.api.MallApi
import com.altavan.mall.model.exception.AppException
import com.altavan.mall.model.rep.ApiResponse
import com.altavan.mall.model.rep.RepAccountInfo
import com.altavan.mall.model.rep.DynamicReward
import com.altavan.mall.model.rep.RepSignData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SurpriseRepository(private val mallApi: MallApi) : Repository {

    /**
     * Runs on the IO dispatcher; a logged-out user gets code 200 with RepAccountInfo.defaultData()
     * and no request is made.
     */
    suspend fun loadAccountData(): ApiResponse<RepAccountInfo> = withContext(Dispatchers.IO) {
        if (!AccountUtil.isLoggedIn()) {
            return@withContext ApiResponse(200, "", RepAccountInfo.defaultData())
        } else {
            mallApi.getAccountInfo()
        }
    }

    suspend fun signIn(onSignSuccess: (DynamicReward?) -> Unit): ApiResponse<List<RepSignData>> {
        val accountResponse = mallApi.getAccountInfo()
        if (!accountResponse.isSuccess()) {
            throw AppException(accountResponse.code, accountResponse.message)
        }

        // 今天已签到时直接返回签到状态和礼品列表
        return if (accountResponse.data.isSignIn == 1) {
            mallApi.getSignTodayAndGiftList()
        } else {
            val signResponse = mallApi.signToday()
            if (!signResponse.isSuccess()) {
                throw AppException(signResponse.code, signResponse.message)
            }

            // Runs only after signToday succeeds, before the analytics event and the list refetch;
            // the reward passed in may be null.
            onSignSuccess(signResponse.data)
            // unbrokenCount was read before today's sign-in, so it is incremented: a streak of 4
            // is reported as 5.
            AnalyticsHelper.reportEvent("签到成功", "连续签到", accountResponse.data.unbrokenCount + 1)
            mallApi.getSignTodayAndGiftList()
        }
    }
}
