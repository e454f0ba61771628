/*
 * Pages through a promoter's goods from GoodsRepository and posts list UI states to goodsList.
 * ScannQrcodeRequest also reaches this repository.
 */
package com.altavan.mall.viewmodel

import com.altavan.mall.model.rep.RepMallGoods
import androidx.lifecycle.MutableLiveData
import com.altavan.mall.binding.stateCallBack.ListDataUiState
import com.altavan.mall.repository.GoodsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class GoodsViewModel @Inject constructor(
    val repository: GoodsRepository
) : BaseViewModel() {

    /**
     * Must be set before loadGoods runs. Reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var promoterId: String
    /**
     * Set to 1 on refresh and increased only after a page loads, so a failed page is requested
     * again.
     */
    var page = 1
    val goodsList = MutableLiveData<Any>()
    val goodsStatus = MutableLiveData<Any>()

    fun loadGoods(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        }
        launchRequest({
            repository.getGoodsList(page, promoterId)
        }, { data ->
            page++
            goodsList.value = data.buildListData(isRefresh)
        }, { e ->
            goodsList.value = ListDataUiState<RepMallGoods>(false, e.errorMsg, isRefresh)
        })
    }
}
