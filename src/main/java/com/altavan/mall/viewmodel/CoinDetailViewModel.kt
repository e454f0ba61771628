/*
 * Loads coin-detail lists one page at a time from CoinDetailRepository and passes each result to
 * coinList as a list UI state, whether the load succeeds or fails.
 */
package com.altavan.mall.viewmodel

import com.altavan.mall.model.rep.RepCoinDetail
import androidx.lifecycle.MutableLiveData
import com.altavan.mall.binding.stateCallBack.ListDataUiState
import com.altavan.mall.repository.CoinDetailRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CoinDetailViewModel @Inject constructor(
    val repository: CoinDetailRepository
) : BaseViewModel() {

    /**
     * Set to 1 on refresh and advanced only on success, so a failed page is fetched again with the
     * same number. For example, a refresh loads page 1 and leaves 2.
     */
    var page = 1
    var coinList = MutableLiveData<Any>()

    fun loadCoinList(isRefresh: Boolean, pageSize: Int, type: Int) {
        if (isRefresh) {
            page = 1
        }
        launchRequest({
            repository.getCoinDetailPage(page, pageSize, type)
        }, { data ->
            page++
            coinList.value = data.buildListData(isRefresh)
        }, { e ->
            coinList.value = ListDataUiState<RepCoinDetail>(false, e.errorMsg, isRefresh)
        })
    }
}
