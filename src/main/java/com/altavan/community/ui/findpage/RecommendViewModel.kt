/*
 * Serves two paged dynamics feeds, followed and topic, ten items per page, and returns each
 * request as a stream for the caller to subscribe to. Each call moves page before requesting,
 * stores the response's isLoadMoreEnd flag in loadMoreEnd, and undoes a load-more step on failure.
 */
package com.altavan.community.ui.findpage

import android.content.Context
import com.altavan.community.datasource.RemoteDataSource
import com.altavan.community.ui.BaseDynamicsViewModel
import com.altavan.community.utils.flatMapListResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class RecommendViewModel @Inject constructor(
    remoteDataSource : RemoteDataSource,
    private val context: Context
) : BaseDynamicsViewModel(remoteDataSource) {
    /**
     * One counter serves both loadRecommendList and loadDynamicList; each DynamicListFragment has its
     * own view model and pages only one of the two feeds.
     */
    private var page =1
    private val pageSize = 10
    var loadMoreEnd = false
        private set

    fun loadRecommendList(refresh:Boolean) = run {
        if (refresh){
            page = 1
        }else{
            page++
        }
        remoteDataSource.getFollowedDynamics(page, pageSize)
            .doOnNext {
                // This flag is read from the raw response before flatMapListResponse unwraps it.
                loadMoreEnd = it.data.isLoadMoreEnd
            }
            .doOnError {
                // If a load-more moved page from 2 to 3 and then failed, page goes back to 2, so
                // the next attempt asks for page 3 again; the guard keeps page at least 1.
                if (!refresh && page > 1) page--
            }
            .flatMapListResponse()
    }

    fun requestRelation(toId: String, type: Int) =
        remoteDataSource.shieldUser(toId,type)

    fun loadDynamicList(refresh: Boolean) = run {
        if (refresh){
            page = 1
        }else{
            page++
        }
        remoteDataSource.getTopicDynamics(page, pageSize)
            .doOnNext {
                loadMoreEnd = it.data.isLoadMoreEnd
            }
            .doOnError {
                if (!refresh && page > 1) page--
            }
            .flatMapListResponse()
    }
}
