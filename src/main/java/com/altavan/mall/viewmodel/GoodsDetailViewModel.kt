/*
 * Fetches the attribute list of one goods item by id. It posts an UpdateUiState to goodsAttrs that
 * holds the data on success, or isSuccess false with the error message on failure.
 */
package com.altavan.mall.viewmodel

import com.altavan.mall.model.rep.RepMallGoodsAttr
import androidx.lifecycle.MutableLiveData
import com.altavan.mall.binding.stateCallBack.UpdateUiState
import com.altavan.mall.repository.GoodsDetailRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class GoodsDetailViewModel @Inject constructor(
    val repository: GoodsDetailRepository
) : BaseViewModel() {

    /**
     * Typed Any, so observers must cast the value back to UpdateUiState.
     */
    var goodsAttrs = MutableLiveData<Any>()

    fun loadGoodsAttrs(goodsId: Long) {
        launchRequest({
            repository.getGoodsDetail(goodsId)
        }, { data ->
            goodsAttrs.value = UpdateUiState(data = data)
        }, { e ->
            goodsAttrs.value = UpdateUiState<List<RepMallGoodsAttr>>(isSuccess = false, errorMsg = e.errorMsg)
        }, true)
    }
}
