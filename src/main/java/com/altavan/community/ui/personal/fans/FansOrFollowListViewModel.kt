/*
 * Holds the paging and list-selection state for the fans/following screen and turns it into remote
 * requests. loadFans chooses the fans or following endpoint by listType, advances or resets the
 * page, and records from each response envelope whether the last page was reached before
 * unwrapping the list. followUser hands the entry's current follow state to the inherited
 * toggleFollow.
 */
package com.altavan.community.ui.personal.fans

import com.altavan.community.bean.FansBean
import com.altavan.community.bean.BaseResponse
import com.altavan.community.datasource.RemoteDataSource
import com.altavan.community.ui.BaseDynamicsViewModel
import com.altavan.community.utils.flatMapListResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.Observable
import javax.inject.Inject

@HiltViewModel
class FansOrFollowListViewModel @Inject constructor(remoteDataSource: RemoteDataSource) : BaseDynamicsViewModel(remoteDataSource) {
    private val pageSize = 10
    /**
     * Pages are counted from 1.
     */
    private var page = 1
    var loadMoreEnd = false
        set
    //要查看的用户id
    var targetUserId: String? = null
        set(tagetUid) {
            // isSelf is recomputed every time the target changes, including when it is set to
            // null.
            isSelf = remoteDataSource.isCurrentUser(tagetUid)
            field = tagetUid
        }
    //1 -->粉丝 2 --->关注  的列表
    var listType: Int = 1

    var isSelf: Boolean = false
        //是否是查看 自己
        get() = field

    fun followUser(fansBean: FansBean): Observable<BaseResponse<String>> {
        // Passes true when the entry is currently followed, so the inherited toggle receives the
        // existing state rather than the desired one.
        return toggleFollow(fansBean.userId, fansBean.status == "1")
    }

    fun loadFans(refresh: Boolean): Observable<List<FansBean>> {
        if (refresh) {
            // The page changes before the request is made; for example, after a refresh to page 1,
            // two load-mores request pages 2 and 3.
            page = 1
        } else {
            page++
        }
        return if(listType == 1)
            remoteDataSource.getFansList(page, pageSize,targetUserId)
                .doOnNext {
                    // The end flag is read from the response envelope before flatMapListResponse
                    // unwraps the list.
                    loadMoreEnd = it.data.isLoadMoreEnd
                }
                .flatMapListResponse()
        else
            remoteDataSource.getFollowingList(page, pageSize,targetUserId)
                .doOnNext {
                    loadMoreEnd = it.data.isLoadMoreEnd
                }
                .flatMapListResponse()
    }

}
