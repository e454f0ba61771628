/*
 * Passes the novice task request straight through to the mall API.
 */
package com.altavan.mall.repository

import com.altavan.mall.api.MallApi

class UserTaskRepository(private val mallApi: MallApi) : Repository {

    suspend fun fetchUserTasks() = mallApi.getNoviceTask()
}
