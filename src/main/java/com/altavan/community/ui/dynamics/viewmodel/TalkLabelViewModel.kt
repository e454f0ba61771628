/*
 * Pages a subject list fifteen items at a time from api.listSubjects, filtered by an optional
 * keyword, and publishes each outcome to uiState. A refresh restarts at page 1 and sets the
 * keyword, and later load-more calls reuse both stored values.
 */
package com.altavan.community.ui.dynamics.viewmodel

import androidx.lifecycle.MutableLiveData
import com.altavan.community.bean.rep.RepTalk
import com.altavan.community.datasource.CommunityApi
import com.altavan.community.utils.flatMapResponse
import com.altavan.community.utils.ioToMain
import com.altavan.mall.binding.stateCallBack.ListDataUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class TalkLabelViewModel @Inject constructor(
    private val api: CommunityApi
) : RxViewModel() {

    private var page = 1
    private var keyword:String? = null
    val uiState = MutableLiveData<ListDataUiState<RepTalk>>()

    /**
     * When refresh is false, key is ignored and the keyword from the last refresh is used.
     */
    fun fetchList(refresh:Boolean = true,key:String? = null){
        if (refresh){
            page = 1
            keyword = key
        }
        addDisposable(api.listSubjects(page, 15,keyword).ioToMain().flatMapResponse().subscribe({
            // Only a successful load advances page, so after an error the same page is requested
            // again.
            page++
            val hasMore = it.list.isNotEmpty()
            // isFirstEmpty flags an empty first page; an empty later page only ends paging through
            // hasMore being false.
            val listError = refresh && it.list.isEmpty()
            val listEmpty = it.list.isEmpty()
            uiState.value = ListDataUiState(
                isSuccess = true,
                isRefresh = refresh,
                isEmpty = listEmpty,
                hasMore = hasMore,
                isFirstEmpty = listError,
                listData = it.list.toMutableList()
            )
        }, {
            uiState.value = ListDataUiState(
                isSuccess = false,
                errMessage = it.localizedMessage,
                isRefresh = refresh
            )
        }))
    }
}
