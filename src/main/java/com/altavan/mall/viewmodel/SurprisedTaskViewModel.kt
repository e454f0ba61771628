/*
 * Loads the surprise task from SurprisedTaskRepository and publishes the result through taskState
 * for a screen to observe. loadData passes the fetch, a success handler and a failure handler to
 * launchRequest from BaseViewModel, and each handler replaces taskState with a new UpdateUiState.
 */
package com.altavan.mall.viewmodel

import androidx.lifecycle.MutableLiveData

import com.altavan.mall.binding.stateCallBack.UpdateUiState
import com.altavan.mall.model.exception.AppException
import com.altavan.mall.model.rep.RepTask
import com.altavan.mall.repository.SurprisedTaskRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class SurprisedTaskViewModel @Inject constructor(
    private val surprisedTaskRepository: SurprisedTaskRepository
) : BaseViewModel() {

    val taskState = MutableLiveData<UpdateUiState<RepTask>>()

    private fun onTaskLoaded(task: RepTask) {
        taskState.value = UpdateUiState(data = task)
    }

    private fun onTaskError(e: AppException) {
        // A failed load sets isSuccess to false and carries only the exception's message, so
        // observers should check isSuccess before reading data.
        taskState.value = UpdateUiState(isSuccess = false, errorMsg = e.errorMsg)
    }

    fun loadData() {
        launchRequest(
            { surprisedTaskRepository.fetchTasks() },
            { onTaskLoaded(it) },
            { onTaskError(it) }
        )
    }
}
