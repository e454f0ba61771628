/*
 * Backs the address entry screen. On creation it loads a default-address advice and any stored
 * AddressBean. It keeps the form in inputModel, a single InputAddressModel instance that
 * loadAddress, fillAddress and onActivityResult change in place and then post again. submit checks
 * that same instance and either flags nextError or sends it to the repository, with the outcome
 * published in submitState.
 */
package com.altavan.mall.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.altavan.commlib.LogUtil
import com.altavan.commlib.bean.AddressBean
import com.altavan.commlib.bean.SelectAddress
import com.altavan.commlib.utils.getAddressBean
import com.altavan.mall.model.InputAddressModel
import com.altavan.mall.model.rep.OrderAddress
import com.altavan.mall.binding.stateCallBack.UpdateUiState
import com.altavan.mall.model.rep.RepMallAdvice
import com.altavan.mall.repository.InputAddressRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 *    @desc   : 地址输入界面
 */

@HiltViewModel
class InputAddressViewModel @Inject constructor(
    private val inputAddressRepository: InputAddressRepository, private val app: Application
) : BaseViewModel() {

    /**
     * 表单是否填妥
     */
    var nextError = MutableLiveData<Boolean>()
    /**
     * Gets the repository's result for submit, and is only written once the form passes the check.
     */
    var submitState = MutableLiveData<UpdateUiState<OrderAddress>>()
    val inputModel: MutableLiveData<InputAddressModel> =
        MutableLiveData(InputAddressModel.createDefault())

    val addressBean = MutableLiveData<AddressBean>()

    var advice = MutableLiveData<RepMallAdvice?>(null)

    /**
     * Both loads run once per ViewModel. addressBean only gets a value when getAddressBean returns
     * non-null.
     */
    init {
        launchRequest(
            request = { inputAddressRepository.getDefaultAddress() },
            onSuccess = {
                advice.value = it
            },
        )
        getAddressBean()?.let {
            addressBean.value = it
        }
    }

    /**
     * 查询地址列表， 填入第一个默认数据
     */
    fun loadAddress() {
        // An empty region list gives null from firstOrNull, which fillAddress ignores, so the form
        // keeps its current values.
        launchRequest(request = {
            inputAddressRepository.getRegionList()
        }, onSuccess = {
            fillAddress(it.firstOrNull())
        }, onError = {
            LogUtil.logDebug(it.errorMsg)
        }, showLoading = true)
    }

    /**
     * 选择省份城市结果
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == 105){
            data?.getParcelableExtra<SelectAddress>("KEY_ADDRESS")?.let {
                // Assigning the same changed instance back to value makes observers redraw. If
                // inputModel has no value, apply is skipped and the value stays null.
                inputModel.value = inputModel.value?.apply {
                    inputCity = it.city ?: "0"
                    inputArea = it.area ?: "0"
                }
            }
        }
    }

    /**
     * A null address leaves the form untouched. Note the mapping: the address's province goes into
     * inputCity and its city into inputArea.
     */
    fun fillAddress(orderAddress: OrderAddress?) {
        orderAddress?.let { address ->
            inputModel.value = inputModel.value?.apply {
                addressId = address.addressId
                inputName = address.firstname
                inputMobile = address.telephone
                inputAddress1 = address.street
                inputAddress2 = address.unit
                inputCity = address.province
                inputArea = address.city
                phoneCode = address.telCode
                inputCode = address.postcode
            }
        }
    }

    fun submit() {
        // isNotNext decides whether the form is complete. An incomplete form sets nextError to
        // true and sends no request.
        if (inputModel.value?.isNotNext() == true) {
            nextError.value = true
            return
        }
        nextError.value = false

        launchLiveRequest({
            inputAddressRepository.updateInputAddress(inputModel.value!!)
        }, submitState, showLoading = true)
    }
}
