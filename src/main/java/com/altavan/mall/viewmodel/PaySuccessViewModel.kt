/*
 * Loads the first page of recommended goods for the payment-success screen and publishes either
 * the data or the error message in recommendState.
 */
package com.altavan.mall.viewmodel

import androidx.lifecycle.MutableLiveData
import com.altavan.mall.binding.stateCallBack.UpdateUiState
import com.altavan.mall.model.RecommendGoodsModel
import com.altavan.mall.repository.RepSuccessRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class PaySuccessViewModel @Inject constructor(
    private val repSuccessRepository: RepSuccessRepository
) : BaseViewModel() {

    var recommendState = MutableLiveData<UpdateUiState<RecommendGoodsModel>>()


    fun getRecommendGoodsList() {
        // Always asks for pageNo 1 and keeps no paging state, so repeated calls fetch the same
        // page.
        launchRequest(request = {
            repSuccessRepository.getRecommendList(pageNo = 1)
        }, onSuccess = {
            recommendState.value = UpdateUiState(isSuccess = true, data = it)
        }, onError = {
            recommendState.value = UpdateUiState(isSuccess = false, data = null, errorMsg = it.errorMsg)
        })

    }
}
