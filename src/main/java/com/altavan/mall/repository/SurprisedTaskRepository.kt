/*
 * Passes the daily task request straight through to the mall API without transforming the result.
 */
package com.altavan.mall.repository

import com.altavan.mall.api.MallApi
import com.altavan.user.db.UserInfoDAO

class SurprisedTaskRepository(
    private val mallApi: MallApi,
    private val mUserInfoDAO: UserInfoDAO
) : Repository {

    suspend fun fetchTasks() = mallApi.getDailyTasks()
}
