/*
 * Wraps CommunityApi calls for the community screens and returns each Observable from the api.
 * Several list and detail methods read the signed-in user id from UserInfoDAO when called. In a
 * doOnNext step they then set followAvailable on each returned item, so items owned by the current
 * user get false. Like, unlike and report calls put that same id into the request. publishComment
 * first chains a language-detection Observable and only then posts the comment, filling the
 * author's name and avatar from the local user record.
 */
package com.altavan.community.datasource

import android.content.Context

import com.altavan.commlib.LogUtil
import com.altavan.commlib.utils.LanguageUtils
import com.altavan.community.bean.AuditNoticeBean
import com.altavan.community.bean.BaseListWrap
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.CommentBean
import com.altavan.community.bean.DynamicBean
import com.altavan.community.bean.DynamicNoticeBean
import com.altavan.community.bean.FansBean
import com.altavan.community.bean.HomePageInfo
import com.altavan.community.bean.SystemNoticeBean
import com.altavan.community.bean.rep.RepTalk
import com.altavan.community.bean.req.ReqCreateDynamic
import com.altavan.community.bean.req.ReqReportDynamic
import com.altavan.community.bean.req.WorkShieldingRecordBean
import com.altavan.thirdplatform.translation.GoogleTransation
import com.altavan.user.db.UserInfoDAO

import io.reactivex.Observable

/**
 * 远端数据源
 */
class RemoteDataSource(
    val context: Context,
    val api: CommunityApi,
    val userInfoDAO: UserInfoDAO
) {
    /**
     * 获取动态详情-评论
     */
    fun getCommentReplies(
        dynamicId: String,
        dynamicOwerUserId: String,
        pageNum: Int,
        pageSize: Int,
        commentId: String?,
    ): Observable<BaseResponse<BaseListWrap<CommentBean>>> {
        // The nullable commentId is passed through as is, after the paging arguments.
        return api.listUserComments(dynamicId, dynamicOwerUserId,pageNum, pageSize, commentId)
    }

    fun getDynamicDetail(dynamicId: String): Observable<BaseResponse<String>> {
       // Forwards the id to api.deleteDynamic and returns that Observable unchanged.
       return api.deleteDynamic(dynamicId)
    }

    /**
     * 获取动态详情
     */
    fun getDynamicDetailWithFollow(dynamicId: String): Observable<BaseResponse<DynamicBean>> {
        // The id is read once, when the method is called, not when the response arrives, so a
        // login change in between is not reflected in the marking.
        val currentUserId = userInfoDAO.getUserId()
        // doOnNext edits response.data in place before subscribers see it. With no stored user id
        // the flag is true; otherwise it is true unless the owner uid matches. For example,
        // current "u1" with uid "u1" gives false, and with uid "u2" gives true.
        return api.getDynamicInfo(dynamicId).doOnNext { response ->
            val dynamic = response.data
            // 标记是否可以关注
            dynamic.followAvailable = if (currentUserId == null) {
                true
            } else {
                currentUserId != dynamic.uid
            }
        }
    }

    /**
     * 获取粉丝列表
     */
    fun getFansList(
        pageNum: Int,
        pageSize: Int,
        userId: String?
    ): Observable<BaseResponse<BaseListWrap<FansBean>>> {
        val currentUserId = userInfoDAO.getUserId()
        // Each fan is compared by userId, while the dynamic lists compare uid. response.data and
        // its list are accessed directly here, so both must be non-null.
        return api.listFans(userId, pageNum, pageSize).doOnNext { response ->
            response.data.list.forEach { fan ->
                // 标记是否可以关注
                fan.followAvailable = if (currentUserId == null) {
                    true
                } else {
                    fan.userId != currentUserId
                }
            }
        }
    }

    /**
     * 获取关注列表
     */
    fun getFollowingList(
        pageNum: Int,
        pageSize: Int,
        userId: String?
    ): Observable<BaseResponse<BaseListWrap<FansBean>>> {
        val currentUserId = userInfoDAO.getUserId()
        // Same marking as getFansList, applied to the results of api.listFollows.
        return api.listFollows(userId, pageNum, pageSize).doOnNext { response ->
            response.data.list.forEach { fan ->
                // 标记是否可以关注
                fan.followAvailable = if (currentUserId == null) {
                    true
                } else {
                    fan.userId != currentUserId
                }
            }
        }
    }

    /**
     * 获取话题动态
     */
    fun getDynamicsByTopic(
        pagenNum: Int,
        pageSize: Int,
        id: Int,
    ): Observable<BaseResponse<BaseListWrap<DynamicBean>>> {
        val currentUserId = userInfoDAO.getUserId()
        // The ?. chain skips a null response, data or list, and then nothing is marked.
        return api.listDynamicsBySubject(pagenNum, pageSize, id).doOnNext { response ->
            response?.data?.list?.forEach { fan ->
                // 标记是否可以关注
                fan.followAvailable = if (currentUserId == null) {
                    true
                } else {
                    fan.uid != currentUserId
                }
            }
        }
    }

    /**
     * 获取首页动态
     */
    fun getTopicDynamics(
        pagenNum: Int,
        pageSize: Int
    ): Observable<BaseResponse<BaseListWrap<DynamicBean>>> {
        val currentUserId = userInfoDAO.getUserId()
        // Forwards to api.listIndexDynamics and marks items by uid, as getDynamicsByTopic does.
        return api.listIndexDynamics(pagenNum, pageSize).doOnNext { response ->
            response?.data?.list?.forEach { fan ->
                // 标记是否可以关注
                fan.followAvailable = if (currentUserId == null) {
                    true
                } else {
                    currentUserId != fan.uid
                }
            }
        }
    }

    fun getFollowedDynamics(pagenNum: Int, pageSize: Int): Observable<BaseResponse<BaseListWrap<DynamicBean>>> {
        val currentUserId = userInfoDAO.getUserId()
        // Requests api.listRecommendDynamics and marks each item's followAvailable by uid.
        return api.listRecommendDynamics(pagenNum, pageSize).doOnNext { response ->
            response?.data?.list?.forEach { fan ->
                // 标记是否可以关注
                fan.followAvailable = if (currentUserId == null) {
                    true
                } else {
                    fan.uid != currentUserId
                }
            }
        }
    }

    fun getRecommendDynamics(context: Context,pageNum: Int, pageSize: Int): Observable<BaseResponse<BaseListWrap<AuditNoticeBean>>> {
        // Sends the system language from LanguageUtils with the paging arguments to
        // api.listAuditNotices. The context parameter shadows the class property inside this
        // method.
        return api.listAuditNotices(LanguageUtils.getSystemCurrentLanguage(context), pageNum, pageSize)
    }

    /**
     * 获取子评论列表
     */
    fun getChildComments(
        dynamicId: String,
        dynamicOwerUserId: String,
        paremtCommentId: String,
        pageNum: Int,
        pageSize: Int
    ): Observable<BaseResponse<BaseListWrap<CommentBean>>> {
        // Forwards all ids and paging arguments in their given order.
        return api.listCommentsByParent(dynamicId, dynamicOwerUserId,paremtCommentId, pageNum, pageSize)
    }

    /**
     * 点赞动态
     */
    fun likeDynamic(dynamicId: String, dynamicOwerUserId: String): Observable<BaseResponse<Any>> {
        val currentUserId = userInfoDAO.getUserId()
        // The acting user's id is taken from UserInfoDAO at call time and placed between the
        // dynamic id and the owner id.
        return api.likeWork(dynamicId,currentUserId,dynamicOwerUserId)
    }

    /**
     * 取消点赞动态
     */
    fun unlikeDynamic(dynamicId: String, dynamicOwerUserId: String): Observable<BaseResponse<String>> {
        val currentUserId = userInfoDAO.getUserId()
        // Mirrors likeDynamic with the same argument order.
        return api.unlikeWork(dynamicId,currentUserId,dynamicOwerUserId)
    }

    /**
     * 关注用户
     */
    fun getUserProfile(tagetUserId: String): Observable<BaseResponse<String>> {
        // Forwards the target id to api.toggleFollow.
        return api.toggleFollow(tagetUserId)
    }

    /**
     * 发布评论
     */
    fun publishComment(
        dynamicId: String,
        type: Int,
        content: String,
        tagetUserId: String,
        dynamicOwerUserId: String,
        parentCommentId: String? = null
    ): Observable<BaseResponse<CommentBean>> {
        // 使用第三方翻译的语言检测获取语言代码
        return GoogleTransation.detectLanguage(context, content).flatMap { detectLanguageBean ->
            // 处理检测结果
            val detectedLanguage = if (detectLanguageBean?.data?.detections == null) {
                // A null bean, data or detections falls back to the system language.
                LogUtil.e("", "语言检测失败!,没有有效的语言代码")
                LanguageUtils.getSystemCurrentLanguage(context)
            } else if (detectLanguageBean.data?.detections?.isNotEmpty() == true &&
                detectLanguageBean.data?.detections?.get(0)?.isNotEmpty() == true &&
                detectLanguageBean.data?.detections?.get(0)?.get(0)?.language != "und"
            ) {
                // Reached only when the first detection row is non-empty and its first language is
                // not "und". If that language is null the !! throws inside flatMap, and the
                // Observable errors.
                detectLanguageBean.data?.detections?.get(0)?.get(0)?.language!!
            } else {
                // An empty detections list, an empty first row or "und" also falls back to the
                // system language.
                LogUtil.e("", "语言检测失败!,没有有效的语言代码")
                LanguageUtils.getSystemCurrentLanguage(context)
            }

            // The comment is posted only after detection emits, so a detection error stops the
            // post. The chosen language code goes as the last argument.
            api.addComment(
                dynamicId, type, content, tagetUserId,
                dynamicOwerUserId, parentCommentId, detectedLanguage
            ).doOnNext { res ->
                val commentInfo = res.data
                // A missing local user record leaves userImg null and userName empty on the
                // returned comment.
                val userInfo = userInfoDAO.get()
                commentInfo.userImg = userInfo?.avatar
                commentInfo.userName = userInfo?.firstName ?: ""
            }
        }
    }

    /**
     * 点赞评论
     */
    fun likeComment(
        dynamicId: String,
        dynamicOwerUserId: String,
        commentId: String,
        tagetUserId: String
    ): Observable<BaseResponse<Any>> {
        val currentUserId = userInfoDAO.getUserId()
        // The current user id goes fourth, between commentId and the target user id.
        return api.likeComment(dynamicId,dynamicOwerUserId,commentId,currentUserId,tagetUserId)
    }

    /**
     * 取消点赞评论
     */
    fun unlikeComment(
        dynamicId: String,
        dynamicOwerUserId: String,
        commentId: String,
        tagetUserId: String
    ): Observable<BaseResponse<String>> {
        val currentUserId = userInfoDAO.getUserId()
        // Same argument order as likeComment.
        return api.unlikeComment(dynamicId,dynamicOwerUserId,commentId,currentUserId,tagetUserId)
    }

    /**
     * 举报动态
     */
    fun reportDynamic(reportDynamic: ReqReportDynamic): Observable<BaseResponse<String>> {
        val currentUserId = userInfoDAO.getUserId()
        // This mutates the caller's request object: fromId is overwritten with the current user id
        // before sending.
        reportDynamic.fromId = currentUserId
        return api.reportDynamic(reportDynamic)
    }

    /**
     * 屏蔽用户
     */
    fun shieldUser(toId: String, mToType: Int): Observable<BaseResponse<String>> {
        val currentUserId = userInfoDAO.getUserId()
        // The arguments are positional: current user, target id, null, mToType, then the literal
        // 1. Their order must match WorkShieldingRecordBean's constructor.
        return api.reportShielding(
            WorkShieldingRecordBean(
                currentUserId,
                toId,
                null,
                mToType,
                1
            )
        )
    }

    fun createDynamic(reqCreateDynamic: ReqCreateDynamic): Observable<BaseResponse<DynamicBean>> {
        // Sends the request object unchanged.
        return api.publishDynamic(reqCreateDynamic)
    }

    fun getMyDynamics(context: Context): Observable<BaseResponse<List<SystemNoticeBean>>> {
        // Named arguments pass the current user id and the system language to api.getSystemNotice.
        return api.getSystemNotice(
            userId = userInfoDAO.getUserId(), language = LanguageUtils.getSystemCurrentLanguage(context))
    }

    /**
     *获取话题
     */
    fun getMessageById(id: Int): Observable<BaseResponse<RepTalk>> {
        // Forwards the id to api.getSubjectInfo.
        return api.getSubjectInfo(id)
    }


    fun getUserFollowStatus(tagetUserId: String?): Observable<BaseResponse<HomePageInfo>> {
        // Forwards the possibly null id to api.getHomePageInfo.
        return api.getHomePageInfo(tagetUserId)
    }

    /**
     * 获取用户动态
     */
    fun getUserDynamics(
        tagetUserId: String?,
        pagenNum: Int,
        pageSize: Int
    ): Observable<BaseResponse<BaseListWrap<DynamicBean>>> {
        val currentUserId = userInfoDAO.getUserId()
        // A null tagetUserId is passed through, and items get the same uid-based marking as the
        // feed methods.
        return api.listDynamics(tagetUserId, pagenNum, pageSize).doOnNext { response ->
            response?.data?.list?.forEach { fan ->
                // 标记是否可以关注
                fan.followAvailable = if (currentUserId == null) {
                    true
                } else {
                    currentUserId != fan.uid
                }
            }
        }
    }

    fun getRecommendUsers(pageNum: Int, pageSize: Int): Observable<BaseResponse<BaseListWrap<DynamicNoticeBean>>> {
        // Forwards the paging arguments to api.listCurrentDynamics.
        return api.listCurrentDynamics(pageNum, pageSize)
    }

    /**
     * 判断是否是当前用户
     */
    fun isCurrentUser(userId: String?): Boolean {
        // Null or empty input returns false without reading UserInfoDAO; otherwise equality with
        // the stored id decides. For example, "u1" against a stored "u1" gives true.
        return userId?.takeIf { it.isNotEmpty() }?.let {
            it == userInfoDAO.getUserId()
        } ?: false
    }

    fun queryComment(dynamicId: String, commentId: String): Observable<BaseResponse<String>> {
        // Forwards both ids to api.deleteComment.
        return api.deleteComment(dynamicId, commentId)
    }

    /**
     * 标记通知为已读
     */
    fun markNoticeRead(noticeId: String): Observable<BaseResponse<String>> {
        // Passes the notice id together with the current user id to api.setReadedNotice.
        return api.setReadedNotice(noticeId, userInfoDAO.getUserId())
    }
}
