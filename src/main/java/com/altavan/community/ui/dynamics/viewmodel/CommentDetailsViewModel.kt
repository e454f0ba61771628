/*
 * Backs a page showing the replies under one parent comment of a post: it pages through child
 * comments, publishes new replies, toggles comment likes and fetches a single comment, all through
 * the shared remote data source. Both parentCommentBean and dynamicBean are lateinit and must be
 * assigned before any method runs, since every request reads them. Replies always attach to
 * parentCommentBean.commentId, so the thread stays one level deep whichever comment is answered.
 */
package com.altavan.community.ui.dynamics.viewmodel

import android.content.Context
import com.altavan.community.bean.BaseListWrap
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.CommentBean
import com.altavan.community.bean.DynamicBean
import com.altavan.community.datasource.RemoteDataSource
import com.altavan.community.ui.BaseDynamicsViewModel
import com.altavan.community.utils.flatMapListResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.Observable
import javax.inject.Inject

/**
 * 回复评论二级评论详情页viewModel
 */
@HiltViewModel
class CommentDetailsViewModel @Inject constructor(private val context: Context, remoteDataSource: RemoteDataSource) : BaseDynamicsViewModel(remoteDataSource) {

    private var page = 1
    private val pageSize = 10
    var loadMoreEnd = false
        private set
    lateinit var parentCommentBean: CommentBean
    lateinit var dynamicBean: DynamicBean

    /**
     * A refresh resets to page 1; otherwise page is raised before the request is built, so after
     * page 3 the next call asks for page 4.
     */
    fun loadComments(refresh: Boolean): Observable<List<CommentBean>> {
        if (refresh) {
            page = 1
        } else {
            page++
        }
        return remoteDataSource.getChildComments(
            parentCommentBean.worksId, dynamicBean.uid,
            parentCommentBean.commentId, page, pageSize
        ).doOnNext {
            // The cast assumes the payload is a BaseListWrap, and loadMoreEnd is updated before
            // the list is unwrapped for the caller.
            val data = it.data as BaseListWrap<*>
            loadMoreEnd = data.isLoadMoreEnd
        }.flatMapListResponse()
    }

    fun sendComment(type: Int, content: String): Observable<BaseResponse<CommentBean>> {
        return remoteDataSource.publishComment(
            dynamicBean.id,
            type,
            content,
            parentCommentBean.userId,
            dynamicBean.uid,
            parentCommentBean.commentId
        )
    }

    /**
     * 回复评论
     * @param content String
     * @param type Int
     */
    fun sendReplyToComment(
        type: Int,
        content: String,
        commentBean: CommentBean,
    ): Observable<BaseResponse<CommentBean>> {
        // Targets the answered comment's author but keeps the parent comment id, so the reply
        // lands in the same thread as the parent.
        return remoteDataSource.publishComment(
            dynamicBean.id,
            type,
            content,
            commentBean.userId,
            dynamicBean.uid,
            parentCommentBean.commentId
        ).doOnNext {
            // Copies the answered user's name onto the returned comment so the reply can show who
            // it answers.
            val res = it.data as CommentBean
            res.replyCommentUserName = commentBean.userName
        }
    }

    fun submitComment(commentBean: CommentBean): Observable<Any?> {
        return super.likeOrCancelComment(
            dynamicBean.id,
            dynamicBean.uid,
            commentBean
        )
    }

    /**
     * 获取回复
     * @param commentId String
     */
    fun loadComment(commentId: String): Observable<BaseResponse<String>> {
        return remoteDataSource.queryComment(dynamicBean.id, commentId)
    }
}
