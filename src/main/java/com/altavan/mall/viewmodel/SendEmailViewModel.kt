/*
 * Starts two email requests; launchLiveRequest publishes each result into its own LiveData.
 */
package com.altavan.mall.viewmodel

import androidx.lifecycle.MutableLiveData
import com.altavan.mall.binding.stateCallBack.UpdateUiState
import com.altavan.mall.repository.SendEmailRepository
import com.altavan.user.bean.UserInfo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SendEmailViewModel @Inject constructor(private val repository: SendEmailRepository) :
    BaseViewModel() {

    var userInfoState = MutableLiveData<UpdateUiState<UserInfo>>()
    var activationState = MutableLiveData<UpdateUiState<Any>>()

    fun loadUserInfo() {
        // Calls sendEmail and posts the UserInfo it returns into userInfoState.
        launchLiveRequest({ repository.sendEmail() }, userInfoState, true)
    }

    fun sendActivationMail() {
        launchLiveRequest({ repository.sendEmailCode() }, activationState, true)
    }
}
