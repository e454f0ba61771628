/*
 * Backs a pre-payment screen. On creation it loads a default address into advice. getOrderInfo
 * fetches a pre-order for parameter and derives payment data, and generateOrder submits the order
 * into orderResult. parameter must be assigned before getOrderInfo is called, and getOrderInfo
 * should succeed before generateOrder, because the order uses the product from the last
 * paymentState.
 */
package com.altavan.mall.viewmodel

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.StringUtils
import com.altavan.mall.R
import com.altavan.mall.binding.databind.StringObservableField
import com.altavan.mall.binding.stateCallBack.UpdateUiState
import com.altavan.mall.model.CreatePreOrderParameter
import com.altavan.mall.model.PrePaymentModel
import com.altavan.mall.model.exception.AppException
import com.altavan.mall.model.rep.BayOrderResult
import com.altavan.mall.model.rep.RepMallAdvice
import com.altavan.mall.repository.RepPaymentRepository
import com.altavan.mall.weight.OrderPaymentView
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class PrePaymentViewModel @Inject constructor(private val repository: RepPaymentRepository) :
    BaseViewModel() {

    var title = StringObservableField(StringUtils.getString(R.string.mall_text_17))
    val paymentState = MutableLiveData<UpdateUiState<PrePaymentModel>>()
    var advice = MutableLiveData<RepMallAdvice?>(null)
    var orderResult = MutableLiveData<UpdateUiState<BayOrderResult>>()
    var paymentData = MutableLiveData(OrderPaymentView.OrderPaymentData())
    lateinit var parameter: CreatePreOrderParameter

    init {
        launchRequest({ repository.getDefaultAddress() }, { onAdviceLoaded(it) })
    }

    private fun onAdviceLoaded(mallAdvice: RepMallAdvice) {
        advice.value = mallAdvice
    }

    private fun onOrderInfoLoaded(prePaymentModel: PrePaymentModel) {
        paymentState.value = UpdateUiState(data = prePaymentModel)
        // A new data object replaces the previous one each time, so values from an earlier load,
        // such as points, do not carry over.
        val data = OrderPaymentView.OrderPaymentData()
        // Points are filled only when qrCode is null; with a qrCode the data keeps its default
        // points.
        parameter.qrCode?.let {

        } ?: run {
            data.points = prePaymentModel.haveIntegrals
        }
        data.money = prePaymentModel.ocOrderIntegralsProduct.orderMoneyText
        paymentData.value = data
    }

    private fun onOrderInfoError(e: AppException) {
        paymentState.value = UpdateUiState(false, errorMsg = e.errorMsg)
    }

    fun generateOrder(optionalOcUserAddressId: Long, remark: String?) {
        // Captured before launching; if no pre-order has loaded yet, productId and skuCode are
        // sent as null and quantity as 0.
        val prePaymentModel = paymentState.value?.data
        launchLiveRequest({
            // Read inside the request block, so it takes the value current when the request runs;
            // with no payment data or no entry it sends 0.
            val integrals = paymentData.value?.integralObservable?.get() ?: 0L
            repository.createOrder(
                optionalOcUserAddressId,
                integrals,
                prePaymentModel?.ocOrderIntegralsProduct?.productId,
                prePaymentModel?.ocOrderIntegralsProduct?.skuCode,
                prePaymentModel?.ocOrderIntegralsProduct?.quantity ?: 0,
                1,
                null,
                remark
            )
        }, orderResult, true)
    }

    fun getOrderInfo() {
        launchRequest(
            { repository.createPreOrder(parameter) },
            { onOrderInfoLoaded(it) },
            { onOrderInfoError(it) })
    }
}
