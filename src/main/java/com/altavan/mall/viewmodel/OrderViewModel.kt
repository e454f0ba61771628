/*
 * Drives the order screens. Each method starts a request through OrderRepository and turns its
 * success or error into an UpdateUiState or ListDataUiState on one of three LiveData fields.
 * getOrderList also keeps the page cursor between calls.
 */
package com.altavan.mall.viewmodel

import androidx.lifecycle.MutableLiveData
import com.altavan.mall.binding.stateCallBack.ListDataUiState
import com.altavan.mall.binding.stateCallBack.UpdateUiState
import com.altavan.mall.model.rep.Order
import com.altavan.mall.model.rep.OrderInfo
import com.altavan.mall.model.rep.OrderListInfo
import com.altavan.mall.repository.OrderRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 *    @desc   : 订单相关
 */

@HiltViewModel
class OrderViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
) : BaseViewModel() {

    var orderState = MutableLiveData<UpdateUiState<OrderInfo>>()
    var updateState = MutableLiveData<UpdateUiState<Order>>()
    var listState = MutableLiveData<ListDataUiState<OrderListInfo>>()
    var page = 1

    /**
     * 确认收货
     */
    fun confirmReceiveOrder(order: Order) {
        // On success the passed Order is changed in place to shoppingStatus 2 and posted again, so
        // the caller's object sees the new status too.
        launchRequest(request = {
            orderRepository.getOrderDetail(order.orderId)
        }, onSuccess = {
            order.shoppingStatus = 2
            updateState.value = UpdateUiState(data = order)
        }, onError = {
            updateState.value = UpdateUiState(isSuccess = false, errorMsg = it.errorMsg)
        }, showLoading = true)
    }

    fun getOrderInfo(orderId: Long) {
        launchRequest(request = {
            orderRepository.cancelOrder(orderId)
        }, onSuccess = {
            orderState.value = UpdateUiState(data = it)
        }, onError = {
            orderState.value = UpdateUiState(isSuccess = false, errorMsg = it.errorMsg)
        })
    }

    fun getOrderList(isRefresh: Boolean) {
        // A refresh restarts at page 1. page only advances on success, so after a failure the next
        // call asks for the same page again. Example: a refresh fetches page 1 and leaves page at
        // 2, then the next load-more fetches page 2.
        page = if (isRefresh) 1 else page
        launchRequest(request = {
            orderRepository.getOrderList(page)
        }, onSuccess = {
            page++
            listState.value = it.buildListData(isRefresh)
        }, onError = {
            listState.value = ListDataUiState(
                isSuccess = false, errMessage = it.errorMsg, isRefresh = isRefresh
            )
        })
    }
}
