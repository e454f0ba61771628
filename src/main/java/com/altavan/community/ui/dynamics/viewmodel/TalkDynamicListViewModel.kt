/*
 * Loads the posts of one topic page by page, fetching the topic itself once before the first list.
 * The topic is cached in talk and handed to the callback, after which list requests go straight to
 * the topic's post list.
 */
package com.altavan.community.ui.dynamics.viewmodel

import android.content.Context
import com.altavan.community.bean.BaseListWrap
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.DynamicBean
import com.altavan.community.bean.rep.RepTalk
import com.altavan.community.datasource.RemoteDataSource
import com.altavan.community.ui.BaseDynamicsViewModel
import com.altavan.community.utils.flatMapListResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.Observable
import javax.inject.Inject

@HiltViewModel
class TalkDynamicListViewModel @Inject constructor(remoteDataSource: RemoteDataSource,private val context: Context) : BaseDynamicsViewModel(remoteDataSource) {
    private val dataSource = remoteDataSource
    var talk: RepTalk? = null
        private set
    private var page = 1
    private val pageSize = 10
    var loadMoreEnd = false
        private set

    /**
     * Does not change page, so it requests whatever page fetchTalkThenList last set.
     */
    fun loadDynamicList(paramId: Int): Observable<List<DynamicBean>> {
        return dataSource.getDynamicsByTopic(
            page, pageSize,
            paramId
        ).doOnNext {
            val data = it.data as BaseListWrap<*>
            loadMoreEnd = data.isLoadMoreEnd
        }.flatMapListResponse()
    }

    fun fetchTalkThenList(refresh: Boolean, mPvId: Int,back: (tag:Any?) -> Unit): Observable<List<DynamicBean>> {
        if (refresh) {
            page = 1
        } else {
            page++
        }
        return if (talk == null)
            dataSource.getMessageById(
                mPvId
            ).doAfterNext {
                talk = it.data as RepTalk
                back(it.data)
            }.flatMap { loadDynamicList(mPvId) }
        else loadDynamicList(mPvId)
    }

}
