/*
 * Caches the user's task in taskLiveData and refetches it when the cache is cleared or the task is
 * still at a low status. loadUserTask returns the cached task if one exists and otherwise fetches
 * it through launchRequest. checkTaskStatus forces that refetch when the cached status is 1 or
 * lower. userTaskRepository is lateinit and must be set before any fetch runs.
 */
package com.altavan.mall.viewmodel

import androidx.lifecycle.MutableLiveData

import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.LogUtil
import com.altavan.commlib.utils.AccountUtil
import com.altavan.mall.model.exception.AppException
import com.altavan.mall.model.rep.RepUserTask
import com.altavan.mall.repository.UserTaskRepository

class UserTaskViewModel : BaseViewModel() {
    val taskLiveData = MutableLiveData<RepUserTask?>()
    private var needsReload: Boolean = false

    lateinit var userTaskRepository: UserTaskRepository

    private fun onUserTaskLoaded(task: RepUserTask) {
        // The analytics event is logged on every successful load that returns status 3, not only
        // the first one.
        if (task.status == 3) {
            AnalyticsHelper.logEvent("完成新手任务")
        }
        taskLiveData.value = task
    }

    private fun onUserTaskError(e: AppException) {
        LogUtil.logDebug("获取用户新手任务失败：${e.errorMsg}")
    }

    fun clearUserTask() {
        this.taskLiveData.value = null
    }

    fun checkTaskStatus() {
        val isEmpty = taskLiveData.value == null
        val taskStatus = taskLiveData.value
        LogUtil.logVerbose("动态发布成功 ：${isEmpty}   status:${taskStatus?.status}")
        taskLiveData.value?.let {
            if (it.status <= 1) {
                needsReload = true
                loadUserTask(true)
            }
        }
    }

    fun loadUserTask(isInit: Boolean) {
        // Clearing first makes the null check below fall through to a network fetch. When the user
        // is logged out, the method returns after clearing and leaves taskLiveData null.
        if (isInit) this.clearUserTask()

        if (!AccountUtil.isLoggedIn()) return

        if (taskLiveData.value != null) {
            this.taskLiveData.postValue(this.taskLiveData.value)
        } else {
            launchRequest(
                { userTaskRepository.fetchUserTasks() },
                { onUserTaskLoaded(it) },
                { onUserTaskError(it) })
        }
    }

}
