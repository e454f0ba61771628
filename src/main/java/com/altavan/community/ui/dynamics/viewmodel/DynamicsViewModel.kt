/*
 * Backs the single post and post detail pages: it loads the post, toggles its like and the follow
 * on its author, pages through its comments, and publishes comments and replies. dynamicBean is
 * the shared current post; loadDynamicDetail replaces it with the server copy and the other
 * methods read it, so it must be set, or a detail id given, before any call. The optional detail
 * id and sort order are set from outside and read by the next detail or comment request.
 */
package com.altavan.community.ui.dynamics.viewmodel

import android.content.Context
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.utils.RxBus
import com.altavan.community.bean.BaseListWrap
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.CommentBean
import com.altavan.community.bean.DynamicBean
import com.altavan.community.datasource.RemoteDataSource
import com.altavan.community.event.DynamicEvent
import com.altavan.community.ui.BaseDynamicsViewModel
import com.altavan.community.utils.flatMapListResponse
import com.altavan.community.utils.flatMapResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.Observable
import javax.inject.Inject

/**
 * 单个动态页和动态详情页
 */
@HiltViewModel open class DynamicsViewModel @Inject constructor(remoteDataSource: RemoteDataSource, private val context: Context) :
    BaseDynamicsViewModel(remoteDataSource) {

    open var page = 1
    open val pageSize = 10
    var loadMoreEnd = false
        private set

    lateinit var dynamicBean: DynamicBean
    private var detailId: String? = null
    private var sortOrder: String? = null

    /**
     * 获取单一动态 可根据动态id查找，也可根据包含dynamicbean对象进行查找
     */
    fun loadDynamicDetail(): Observable<DynamicBean> {
        // A set detailId takes precedence; dynamicBean is read only when detailId is null and must
        // then already be initialized.
        return remoteDataSource.getDynamicDetailWithFollow(detailId?: dynamicBean.id)
            .flatMapResponse().doOnNext {
                dynamicBean = it
            }
    }

    /**
     * 对动态进行点赞
     */
    fun recordDynamicView(): Observable<Any?> {
        return super.likeOrCancelDynamic(dynamicBean, "作品详情页").doOnNext {
            // Each emission posts a DynamicEvent carrying the current post on RxBus for its
            // subscribers.
            RxBus.getInstance().post(DynamicEvent(dynamicBean))
        }
    }

    /**
     * 关注或取消关注
     */
    fun toggleFollow(): Observable<DynamicBean> {
        val isFollowNow = dynamicBean.isFollow == "1"
        return super.toggleFollow(dynamicBean.uid, isFollowNow).map {
            // Flips the flag only after the request emits: "0" becomes "1" and any other value
            // becomes "0", and the same post object is returned.
            dynamicBean.isFollow = if (dynamicBean.isFollow == "0") "1" else "0"
            dynamicBean
        }
    }

    /**
     * 加载评论
     */
    fun loadComments(refresh: Boolean): Observable<List<CommentBean>> {
        if (refresh) {
            page = 1
        } else {
            // Page rises before the request and a refresh resets it to 1; sortOrder is sent as
            // last set, possibly null.
            page++
        }
        return remoteDataSource.getCommentReplies(dynamicBean.id, dynamicBean.uid, page, pageSize,sortOrder).doOnNext {
            val data = it.data as BaseListWrap<*>
            loadMoreEnd = data.isLoadMoreEnd
        }.flatMapListResponse()
    }

    /**
     *  点赞或取消点赞尽心了评论或子评论
     * @param commentBean CommentBean
     */
    fun submitComment(commentBean: CommentBean): Observable<Any?> {
        return super.likeOrCancelComment(dynamicBean.id, dynamicBean.uid, commentBean)
    }

    /**
     * 发布动态评论
     * @param content String
     * @param type Int
     * @param source String 点击评论录入这个
     */
    fun commentOnDynamic(type: Int, content: String, source: String): Observable<BaseResponse<CommentBean>> {
        val param = hashMapOf<String, Any>()
        // The analytics event is logged when this method is called, before the returned Observable
        // is subscribed.
        param["来源"] = source
        param["内容用户ID"] = dynamicBean.uid
        param["内容ID"] = dynamicBean.id
        param["内容类型"] = dynamicBean.workTypeText
        AnalyticsHelper.logEvent("点击评论", param)
        // The post author's uid is passed both as target user and as post owner, and no parent
        // comment id is given, unlike replyToComment.
        return remoteDataSource
            .publishComment(
                dynamicBean.id, type, content,
                dynamicBean.uid,
                dynamicBean.uid
            )
    }

    /**
     * 回复评论
     * @param content String
     * @param type Int
     */
    fun replyToComment(
        type: Int, content: String, tagetUserId:
        String, parentCommentId: String,
    ): Observable<BaseResponse<CommentBean>> {
        return remoteDataSource.publishComment(
            dynamicBean.id, type, content,
            tagetUserId, dynamicBean.uid, parentCommentId
        )
    }

    fun loadCommentDetail(commentId: String): Observable<BaseResponse<String>> {
        return remoteDataSource.queryComment(dynamicBean.id,commentId)
    }

    fun getDetailId(): String? {
        return detailId
    }

    fun setDetailId(detailId: String?) {
        this.detailId = detailId
    }

    fun setSortOrder(sortOrder: String?){
        this.sortOrder = sortOrder
    }
}
