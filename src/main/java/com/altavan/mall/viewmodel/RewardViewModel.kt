/*
 * Loads paged rewards and claims them, exposing each outcome through one of three LiveData
 * getters. A reward with giftType 1 is claimed directly through the repository. Any other type
 * opens the address screen instead, and receiveGiftWithAddress submits the gift together with an
 * address into orderState.
 */
package com.altavan.mall.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.altavan.mall.binding.stateCallBack.UpdateUiState
import com.altavan.mall.model.exception.AppException
import com.altavan.mall.model.rep.BaseListWrap
import com.altavan.mall.model.rep.BayOrderResult
import com.altavan.mall.model.rep.OrderAddress
import com.altavan.mall.model.rep.RepReward
import com.altavan.mall.repository.RewardRepository
import com.altavan.mall.ui.InputAddressActivity
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class RewardViewModel @Inject constructor(private val repository: RewardRepository) :
    BaseViewModel() {

    /**
     * These fields are private but returned by the getters, so observers hold the same objects
     * that the requests write to.
     */
    private var listState = MutableLiveData<UpdateUiState<List<RepReward>>>()
    private var giftState = MutableLiveData<UpdateUiState<Any>>()
    private var orderState = MutableLiveData<UpdateUiState<BayOrderResult>>()

    private fun onListLoaded(listWrap: BaseListWrap<RepReward>) {
        // Only the list is kept and the page number is not stored, so each load replaces the
        // previous list rather than appending to it.
        listState.value = UpdateUiState(data = listWrap.list)
    }

    private fun onListError(e: AppException) {
        listState.value = UpdateUiState(false, errorMsg = e.errorMsg)
    }

    fun getOrderState() = orderState

    fun getGiftState() = giftState

    fun getListState() = listState

    fun getOrderList(page: Int) {
        launchRequest(
            { repository.getRewardList(page) },
            { onListLoaded(it) }, { onListError(it) })
    }

    fun receiveGift(activity: Activity, gift: RepReward) {
        if (gift.giftType == 1) {
            launchLiveRequest({ repository.claimGift(gift.ocSignGiftConfigId) }, giftState, true)
        } else {
            InputAddressActivity.startWithReward(activity, gift)
        }
    }

    fun receiveGiftWithAddress(address: OrderAddress, gift: RepReward) {
        launchLiveRequest({ repository.userReceivedGoodsGift(address, gift) }, orderState, true)
    }
}
