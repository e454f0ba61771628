package com.altavan.analytics.api

import com.altavan.analytics.bean.UploadRep
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Retrofit service whose calls send form fields to paths relative to the base URL. Each emits an
 * UploadRep. A null userName or remarks is left out of the form. Nothing is sent until the
 * returned Observable is subscribed.
 */
interface AnalyticsAPI {


    /**
     * 登入登出情况日志上传
     * @param type  1：登入  2: 登出
     * @param device 1：app  2：相机
     * @param upTime 登入登出时间
     * @param success 0：未成功  1：成功
     * @param userName 用户昵称
     * @param remarks  备注
     */
    @FormUrlEncoded
    @POST("/akaso/api/loginLog/add")
    fun addLoginLog(
        @Field("type") type: Int,
        @Field("device") device: Int,
        @Field("upTime") upTime: Int,
        @Field("success") success: Int,
        @Field("userName") userName: String?,
        @Field("remarks") remarks: String?
    ): Observable<UploadRep>

    /**
     * 页面停留情况日志上传
     * @param startTime 进入页面的时间
     * @param endTime 退出页面的时间
     * @param stayTime 页面停留时间（退出时间-进入时间）
     * @param pageType 1：首页  2：我的  3：登入登出界面      4：预览页 5：编辑页 6：相机配置页(新手指导)
     * @param device 1：app  2：相机
     */
    @FormUrlEncoded
    @POST("/akaso/api/pageRetentionLog/add")
    fun addPageRetentionLog(
        @Field("startTime") startTime: Int,
        @Field("endTime") endTime: Int,
        @Field("stayTime") stayTime: Int,
        @Field("pageType") pageType: Int,
        @Field("device") device: Int
    ): Observable<UploadRep>


    /**
     *   @param upTime  退出页面的时间
     *         @param worksId  视频id
     *         @param stay   页面停留时间（退出时间-进入时间）
     */
    @FormUrlEncoded
    @POST("/akaso/api/add/UserWorkReadLog")
    fun addUserWorkReadLog(
        @Field("upTime") upTime: Long,
        @Field("worksId") worksId: String,
        @Field("stay") stay: Long
    ): Observable<UploadRep>
}
