/*
 * Shared ViewModel base that wraps RemoteDataSource calls for dynamics and comments in
 * Observables, adding analytics, bean updates and RxBus events on top. The like toggles pick a
 * like or cancel request from the bean's current flag. Once a response is emitted, they flip that
 * flag and adjust the counter on the same bean instance the caller passed in. Requests run only
 * when the returned Observable is subscribed, but analytics calls fire as soon as the method is
 * called.
 */
package com.altavan.community.ui

import androidx.lifecycle.ViewModel

import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.utils.RxBus
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.CommentBean
import com.altavan.community.bean.DynamicBean
import com.altavan.community.datasource.RemoteDataSource
import com.altavan.community.event.CommentEvent
import com.altavan.community.event.FollowEvent

import io.reactivex.Observable

import java.util.HashMap

/**
 * 社区基础ViewModel，提供通用的动态和评论操作功能
 */
abstract class BaseDynamicsViewModel(
    val remoteDataSource: RemoteDataSource
) : ViewModel() {

    fun fetchDynamic(dynamicId: String): Observable<BaseResponse<String>> {
        return remoteDataSource.getDynamicDetail(dynamicId)
    }

    /**
     * 关注/取消关注用户
     */
    fun toggleFollow(tagetUserId: String, currentIsFollow: Boolean): Observable<BaseResponse<String>> {
        // Only a follow is reported, judged from the caller's state before the toggle.
        if (!currentIsFollow) {
            AnalyticsHelper.reportEvent("点击关注", "被关注用户ID", tagetUserId)
        }
        // A FollowEvent goes out for every emitted response, with the state inverted:
        // currentIsFollow=false posts isFollow=true.
        return remoteDataSource.getUserProfile(tagetUserId)
            .doOnNext { response ->
                RxBus.getInstance().post(FollowEvent(tagetUserId, !currentIsFollow))
            }
    }

    fun isFollowed(userId: String): Boolean {
        return remoteDataSource.isCurrentUser(userId)
    }

    /**
     * 点赞评论
     */
    fun likeComment(
        dynamicId: String,
        dynamicOwnerUserId: String,
        commentBean: CommentBean
    ): Observable<BaseResponse<Any>> {
        return remoteDataSource.likeComment(
            dynamicId,
            dynamicOwnerUserId,
            commentBean.commentId,
            commentBean.userId
        )
    }

    /**
     * 点赞动态
     */
    fun likeDynamic(
        dynamicId: String,
        dynamicOwerUserId: String,
        source: String,
        contentType: String
    ): Observable<BaseResponse<Any>> {
        // Logged before the request is subscribed, so the tap is recorded even if the request
        // later fails or never runs.
        val properties = HashMap<String, Any>()
        properties["来源"] = source
        properties["内容ID"] = dynamicId
        properties["内容类型"] = contentType
        properties["被点赞用户ID"] = dynamicOwerUserId
        AnalyticsHelper.logEvent("点赞", properties)
        return remoteDataSource.likeDynamic(dynamicId, dynamicOwerUserId)
    }

    /**
     * 处理评论的点赞/取消点赞逻辑
     */
    fun likeOrCancelComment(
        dynamicId: String,
        dynamicOwnerUserId: String,
        commentBean: CommentBean
    ): Observable<Any?> {
        // A value of 1 means already liked, so the cancel request is sent; any other value sends a
        // like.
        val isCancel = commentBean.isPraise == 1
        return if (isCancel) {
            cancelCommentLike(dynamicId, dynamicOwnerUserId, commentBean)
        } else {
            likeComment(dynamicId, dynamicOwnerUserId, commentBean)
        }.doOnNext {
            // 更新评论状态
            commentBean.isPraise = if (commentBean.isPraise == 1) 0 else 1
            // The count follows the flag just flipped: liking at praiseNum 4 sets isPraise 1 and
            // praiseNum 5, and cancelling from 4 gives 3.
            commentBean.praiseNum =
                if (commentBean.isPraise == 1)
                    commentBean.praiseNum + 1
                else
                    commentBean.praiseNum - 1
            // 发送评论点赞事件
            if (commentBean.commentLevel == 1) {
                // Only comments with commentLevel 1 are broadcast; others change in place and post
                // nothing.
                RxBus.getInstance().post(CommentEvent(commentBean))
            }
        }.map { response ->
            response.data
        }
    }

    /**
     * 处理动态的点赞/取消点赞逻辑
     */
    open fun likeOrCancelDynamic(dynamicBean: DynamicBean, source: String): Observable<Any?> {
        // Only the exact string "1" counts as liked; any other value leads to a like request.
        val isCancel = dynamicBean.isLiked == "1"
        // The out-projections let the String-bodied cancel Observable and the Any-bodied like
        // Observable share one variable.
        val response: Observable<out BaseResponse<out Any>> = if (isCancel) {
            cancelDynamicLike(dynamicBean.id, dynamicBean.uid)
        } else {
            likeDynamic(
                dynamicBean.id,
                dynamicBean.uid,
                source,
                dynamicBean.workTypeText
            )
        }
        // Uses isCancel, captured before the request, so flag and count move together: likeCount
        // 10 becomes 11 on a like and 9 on a cancel.
        return response.doOnNext {
            // 更新动态状态
            dynamicBean.isLiked = if (isCancel) "0" else "1"
            if (isCancel) {
                dynamicBean.likeCount = dynamicBean.likeCount - 1
            } else {
                dynamicBean.likeCount = dynamicBean.likeCount + 1
            }
        }.map { response ->
            response.data
        }
    }

    /**
     * 取消评论点赞
     */
    fun cancelCommentLike(
        dynamicId: String,
        dynamicOwnerUserId: String,
        commentBean: CommentBean
    ): Observable<BaseResponse<String>> {
        // Returns the raw request; the bean is updated only through likeOrCancelComment.
        return remoteDataSource.unlikeComment(
            dynamicId,
            dynamicOwnerUserId,
            commentBean.commentId,
            commentBean.userId
        )
    }

    /**
     * 取消动态点赞
     */
    fun cancelDynamicLike(
        dynamicId: String,
        dynamicOwnerUserId: String
    ): Observable<BaseResponse<String>> {
        return remoteDataSource.unlikeDynamic(dynamicId, dynamicOwnerUserId)
    }
}
