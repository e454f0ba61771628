/*
 * Declares the community backend's HTTP endpoints as a Retrofit interface, with each method
 * returning an RxJava Observable of a BaseResponse envelope. Paged listings send pageNum and
 * pageSize and receive a BaseListWrap, either as form fields on POST or as query parameters on
 * GET. Nothing is sent until a caller subscribes, so every request is cold and repeats on each
 * subscription. Dynamics are fetched, published and deleted here, while comments, likes, reports,
 * follows, subjects and notices use the remaining calls.
 */
package com.altavan.community.datasource

import com.altavan.community.bean.AuditNoticeBean
import com.altavan.community.bean.BaseListWrap
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.CommentBean
import com.altavan.community.bean.DynamicBean
import com.altavan.community.bean.DynamicNoticeBean
import com.altavan.community.bean.FansBean
import com.altavan.community.bean.HomePageInfo
import com.altavan.community.bean.SystemLabel
import com.altavan.community.bean.SystemNoticeBean
import com.altavan.community.bean.rep.RepTalk
import com.altavan.community.bean.req.ReqCreateDynamic
import com.altavan.community.bean.req.ReqReportDynamic
import com.altavan.community.bean.req.WorkShieldingRecordBean

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every path begins with a slash, so Retrofit resolves it against the host root of the base URL
 * and discards any path segments the base URL carries.
 */
interface CommunityApi {


    /**
     * Takes no parameters and wraps a plain List rather than a BaseListWrap, so the labels come
     * back unpaged.
     */
    @POST("/akaso/api/label/list")
    fun listSystemLabels(): Observable<BaseResponse<List<SystemLabel>>>


    @FormUrlEncoded
    @POST("/akaso/api/works/getDynamicIndex")
    fun listIndexDynamics(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int
    ): Observable<BaseResponse<BaseListWrap<DynamicBean>>>

    /**
     * Uses the same endpoint as listIndexDynamics, and only the extra subjectId form field narrows
     * the feed to one subject.
     */
    @FormUrlEncoded
    @POST("/akaso/api/works/getDynamicIndex")
    fun listDynamicsBySubject(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
        @Field("subjectId") subjectId: Int
    ): Observable<BaseResponse<BaseListWrap<DynamicBean>>>

    @GET("/akaso/api/works/getRecommend")
    fun listRecommendDynamics(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BaseListWrap<DynamicBean>>>

    /**
     * Unlike the other dynamic feeds, this one yields DynamicNoticeBean items rather than
     * DynamicBean.
     */
    @FormUrlEncoded
    @POST("/akaso/api/getCurrentDynamicList")
    fun listCurrentDynamics(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int
    ): Observable<BaseResponse<BaseListWrap<DynamicNoticeBean>>>

    @GET("/akaso/api/works/getDynamicList")
    fun listDynamics(
        @Query("targetId") targetId: String?,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BaseListWrap<DynamicBean>>>

    @GET("/akaso/api/works/getWorkInfoById")
    fun getDynamicInfo(@Query("workId") dynamicId: String): Observable<BaseResponse<DynamicBean>>

    /**
     * The id is inserted into the path and URL-encoded by Retrofit, and the request has no form
     * fields or body.
     */
    @POST("/akaso/api/works/delete/{id}")
    fun deleteDynamic(@Path("id") dynamicId: String): Observable<BaseResponse<String>>

    /**
     * The request object is serialized as the body by whatever converter the Retrofit instance was
     * built with.
     */
    @POST("/akaso/api/works/release")
    fun publishDynamic(@Body body: ReqCreateDynamic): Observable<BaseResponse<DynamicBean>>



    /**
     * A null parentCommentId is omitted from the form by Retrofit, so the server receives the
     * comment with no parent field.
     */
    @FormUrlEncoded
    @POST("/akaso/api/userComment/addComment")
    fun addComment(
        @Field("fromWorksId") dynamicId: String,
        @Field("type") type: Int,
        @Field("content") content: String,
        @Field("fromUserId") fromUserId: String,
        @Field("fromWorksUserId") dynamicOwerUserId: String,
        @Field("parentCommentId") parentCommentId: String?,
        @Field("language") language: String
    ): Observable<BaseResponse<CommentBean>>

    @FormUrlEncoded
    @POST("/akaso/api/userComment/delCommentId")
    fun deleteComment(
        @Field("fromWorksId") dynamicId: String,
        @Field("commentId") commentId: String
    ): Observable<BaseResponse<String>>

    /**
     * When commentId is null the field is left out of the form, and the request lists comments by
     * dynamic and owner alone.
     */
    @FormUrlEncoded
    @POST("/akaso/api/userComment/getUserCommentList")
    fun listUserComments(
        @Field("fromWorksId") dynamicId: String,
        @Field("fromWorksUserId") dynamicOwerUserId: String,
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
        @Field("commentId") commentId: String?
    ): Observable<BaseResponse<BaseListWrap<CommentBean>>>

    /**
     * Here the parent id is non-null and always sent, which separates this paged list from
     * listUserComments.
     */
    @FormUrlEncoded
    @POST("/akaso/api/userComment/getCommentByUserIdList")
    fun listCommentsByParent(
        @Field("fromWorksId") dynamicId: String,
        @Field("fromWorksUserId") dynamicOwerUserId: String,
        @Field("parentCommentId") paremtCommentId: String,
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int
    ): Observable<BaseResponse<BaseListWrap<CommentBean>>>

    /**
     * The result type is BaseResponse of Any, while unlikeComment expects a String payload, so
     * callers must handle the two results differently.
     */
    @FormUrlEncoded
    @POST("/akaso/api/userComment/likeCommentPraise")
    fun likeComment(
        @Field("fromWorksId") dynamicId: String,
        @Field("fromWorksUserId") dynamicOwerUserId: String,
        @Field("commentId") commentId: String,
        @Field("userId") userId: String?,
        @Field("fromUserId") tagetUserId: String
    ): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("/akaso/api/userComment/unlikeCommentPraise")
    fun unlikeComment(
        @Field("fromWorksId") dynamicId: String,
        @Field("fromWorksUserId") dynamicOwerUserId: String,
        @Field("commentId") commentId: String,
        @Field("userId") userId: String?,
        @Field("fromUserId") tagetUserId: String
    ): Observable<BaseResponse<String>>

    /**
     * fromUserId takes the nullable userId and is omitted when null, while the dynamic and its
     * owner are always sent.
     */
    @FormUrlEncoded
    @POST("/akaso/api/likeWork")
    fun likeWork(
        @Field("fromWorksId") dynamicId: String,
        @Field("fromUserId") userId: String?,
        @Field("fromWorksUserId") dynamicOwerUserId: String
    ): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("/akaso/api/unlikeWork")
    fun unlikeWork(
        @Field("fromWorksId") dynamicId: String,
        @Field("fromUserId") userId: String?,
        @Field("fromWorksUserId") dynamicOwerUserId: String
    ): Observable<BaseResponse<String>>

    @POST("/akaso/api/workReportRecord/report")
    fun reportDynamic(@Body requestBody: ReqReportDynamic): Observable<BaseResponse<String>>

    @POST("/akaso/api/workShieldingRecord/report")
    fun reportShielding(@Body body: WorkShieldingRecordBean): Observable<BaseResponse<String>>

    /**
     * listFollows and listFans share the same parameters and FansBean result and differ only by
     * endpoint.
     */
    @GET("/akaso/api/follow/getMyFollows")
    fun listFollows(
        @Query("targetId") targetId: String?,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BaseListWrap<FansBean>>>

    @GET("/akaso/api/follow/getMyFans")
    fun listFans(
        @Query("targetId") targetId: String?,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BaseListWrap<FansBean>>>

    /**
     * There is no separate unfollow method, so the same single-field request is sent whether the
     * caller is following or cancelling.
     */
    @FormUrlEncoded
    @POST("/akaso/api/follow/followOrCancel")
    fun toggleFollow(@Field("toId") tagetUserId: String): Observable<BaseResponse<String>>

    /**
     * A null keyWord is omitted, so the call then pages through subjects without a filter.
     */
    @FormUrlEncoded
    @POST("/akaso/api/subject/list")
    fun listSubjects(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
        @Field("keyWord") keyWord: String?
    ): Observable<BaseResponse<BaseListWrap<RepTalk>>>

    @FormUrlEncoded
    @POST("/akaso/api/subject/getInfo")
    fun getSubjectInfo(@Field("id") id: Int): Observable<BaseResponse<RepTalk>>

    /**
     * The language goes out as the lang query parameter, whereas the notice-center calls below
     * send it as a language form field.
     */
    @GET("/akaso/api/getUserWorkNotify")
    fun listAuditNotices(
        @Query("lang") lang: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BaseListWrap<AuditNoticeBean>>>

    /**
     * The Kotlin default arguments let Kotlin callers pass only userId and language, and the other
     * three fields are then sent as "1". The result is a plain list with no paging.
     */
    @FormUrlEncoded
    @POST("/akaso/api/getMyMsgNotifyCenterList")
    fun getSystemNotice(
        @Field("msgType") msgType: String = "1",
        @Field("sonType") sonType: String = "1",
        @Field("userId") userId: String?,
        @Field("language") language: String,
        @Field("showAllMsgFlag") showAllMsgFlag: String = "1"
    ): Observable<BaseResponse<List<SystemNoticeBean>>>

    /**
     * state defaults to 1, so a caller that omits it sends that value along with the notice id and
     * the receiving user.
     */
    @FormUrlEncoded
    @POST("/akaso/api/insertNotifyCenter")
    fun setReadedNotice(
        @Field("noticeCenterId") noticeCenterId: String,
        @Field("receiveUid") userId: String?,
        @Field("state") state: Int = 1
    ): Observable<BaseResponse<String>>

    /**
     * A null tagetUserId removes the targetId query parameter from the request.
     */
    @GET("/akaso/api/works/getHomePageInfo")
    fun getHomePageInfo(@Query("targetId") tagetUserId: String?): Observable<BaseResponse<HomePageInfo>>


}
