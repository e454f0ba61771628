/*
 * Holds the state of a user's personal page: which user is shown, whether that user is the
 * signed-in one, that user's home-page info from the server, and paged loading of the user's
 * dynamics. setUserId should run before the loads, since both requests use userId.
 * loadHomePageInfo must have emitted before requestFollow is called, because homePageInfo is
 * lateinit and reading it earlier throws.
 */
package com.altavan.community.ui.personal

import android.content.Context
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.DynamicBean
import com.altavan.community.bean.HomePageInfo
import com.altavan.community.datasource.RemoteDataSource
import com.altavan.community.ui.BaseDynamicsViewModel
import com.altavan.community.utils.flatMapListResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Observable
import javax.inject.Inject

@HiltViewModel
class PersonalInfoViewModel @Inject constructor(
    remoteDataSource: RemoteDataSource,
    @param:ApplicationContext
    private val context: Context
) : BaseDynamicsViewModel(remoteDataSource) {

    var userId: String? = null
        private set
    /**
     * Set by setUserId to whatever RemoteDataSource.isCurrentUser returns for that id.
     */
    var follow: Boolean = false
    var loadMoreEnd: Boolean = false
    lateinit var homePageInfo: HomePageInfo

    private var page = 1
    private val pageSize = 10

    fun requestFollow(): Observable<HomePageInfo> {
        // isFollow is a string flag where "1" means followed. The current state goes to
        // toggleFollow, and map stores the opposite value, e.g. "1" becomes "0".
        val follow = homePageInfo.isFollow == "1"
        return super.toggleFollow(homePageInfo.uid, follow).map {
            // flip the local follow state once the request succeeded
            homePageInfo.apply {
                this.isFollow = if (follow) "0" else "1"
            }
        }
    }

    /**
     * A refresh resets page to 1; otherwise page is increased before the request, so successive
     * calls ask for pages 1, 2, 3. The increase stays in place even if that request fails.
     */
    fun loadList(isRefresh: Boolean): Observable<List<DynamicBean>> {
        if (isRefresh) {
            page = 1
        } else {
            page++
        }
        return remoteDataSource.getUserDynamics(userId, page, pageSize)
            .doOnNext {
                // Records the end-of-list flag from each page's response.
                loadMoreEnd = it.data.isLoadMoreEnd
            }
            .flatMapListResponse()
    }

    fun loadHomePageInfo(): Observable<BaseResponse<HomePageInfo>> {
        return remoteDataSource.getUserFollowStatus(userId)
            .doOnNext {
                homePageInfo = it.data
            }
    }

    fun setUserId(userID: String?) {
        this.follow =  remoteDataSource.isCurrentUser(userID)
        userId = userID
    }

}
