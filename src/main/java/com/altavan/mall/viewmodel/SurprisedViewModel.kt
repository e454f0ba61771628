/*
 * Backs a sign-in screen with two independent requests. loadRecommendGoods fetches recommended
 * goods through RepSuccessRepository and writes the result into recommendGoodsState. signToday
 * runs the sign-in through SurpriseRepository via launchLiveRequest, which receives signState as
 * the field to update. Both requests start from BaseViewModel helpers, so this class only supplies
 * the repository calls and the state fields.
 */
package com.altavan.mall.viewmodel

import androidx.lifecycle.MutableLiveData

import com.altavan.mall.binding.stateCallBack.UpdateUiState
import com.altavan.mall.model.RecommendGoodsModel
import com.altavan.mall.model.exception.AppException
import com.altavan.mall.model.rep.RepSignData
import com.altavan.mall.repository.RepSuccessRepository
import com.altavan.mall.repository.SurpriseRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class SurprisedViewModel @Inject constructor(
    private val surprisedViewModel: SurpriseRepository,
    private val repSuccessRepository: RepSuccessRepository
) : BaseViewModel() {

    val signState = MutableLiveData<UpdateUiState<List<RepSignData>>?>()
    val recommendGoodsState = MutableLiveData<UpdateUiState<RecommendGoodsModel>>()
    val recommendState = MutableLiveData<RepSignData?>()

    private fun onRecommendGoodsLoaded(data: RecommendGoodsModel) {
        recommendGoodsState.value = UpdateUiState(isSuccess = true, data = data)
    }

    private fun onRecommendGoodsError(e: AppException) {
        recommendGoodsState.value = UpdateUiState(isSuccess = false, data = null, errorMsg = e.errorMsg)
    }

    fun loadRecommendGoods() {
        launchRequest(
            { repSuccessRepository.getRecommendList(1) },
            { onRecommendGoodsLoaded(it) },
            { onRecommendGoodsError(it) }
        )
    }

    fun signToday(callback: (Any?) -> Unit) {
        launchLiveRequest(
            block = { surprisedViewModel.signIn(callback) },
            signState,
            true
        )
    }
}
