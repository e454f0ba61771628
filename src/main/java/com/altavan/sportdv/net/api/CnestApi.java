/*
 * Declares the backend HTTP calls as a Retrofit interface, covering config and version checks,
 * accounts, login, notifications and statistics reporting. Each method returns an RxJava
 * Observable, and with Retrofit's Rx adapter the request is sent only when something subscribes.
 * Paths begin with a slash, so they resolve against the root of the base URL's host. Form-encoded
 * methods send their @Field values as a URL-encoded body, and Retrofit leaves out any @Field,
 * @Query or @Header whose value is null.
 */
package com.altavan.sportdv.net.api;

import com.altavan.community.bean.BaseListWrap;
import com.altavan.community.bean.DynamicBean;
import com.altavan.sportdv.bean.AccountConfig;
import com.altavan.sportdv.bean.AppVersionBean;
import com.altavan.sportdv.bean.BaseResponse;
import com.altavan.sportdv.bean.GuideServiceBean;
import com.altavan.sportdv.bean.NotifcationBean;
import com.altavan.sportdv.bean.OTAReport;
import com.altavan.sportdv.bean.ResultEntity;
import com.altavan.sportdv.bean.SysConfigBean;
import com.altavan.sportdv.bean.WarrantyDataBean;
import com.altavan.sportdv.bean.rep.RepOAuth;
import com.altavan.sportdv.db.entity.FirmwareVersionBean;
import com.altavan.user.bean.UserInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface CnestApi {


    /**
     * 根据key获取全局配置信息
     */
    @GET("/vendor/api/sysConfig/getSysConfigByKey")
    Observable<BaseResponse<SysConfigBean>> getSysConfigByKey(@Query("configKey") String configKey);

    /**
     * 检测APP的升级
     */
    @GET("/vendor/app-version/versionCheck?platform=1&isNew=1")
    Observable<ResultEntity<AppVersionBean>> checkAppVersion(@Query("language") String language);

    /**
     * The response is the raw BaseResponse type, so its payload is untyped; the two int fields are
     * sent as decimal text.
     */
    @POST("/vendor/api/insertNotifyCenter")
    @FormUrlEncoded
    Observable<BaseResponse> insertNotifyCenter(@Field("noticeCenterId") int noticeCenterId, @Field("receiveUid") String receiveUid, @Field("state") int state);

    /**
     * The payload is declared as Object, so any data in it arrives untyped.
     */
    @POST("/vendor/api/selectEmailCheck")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> checkEmail(@Field("email") String email);

    /**
     * Here language travels as an HTTP header, while other calls in this interface send it as a
     * query or form field.
     */
    @POST("/vendor/api/getMyMsgNotifyCenterList")
    @FormUrlEncoded
    Observable<BaseResponse<List<NotifcationBean>>> getNotifyCenterList(@Header("language") String language, @Field("userId") String uId);

    /**
     * This call is not form-encoded: whichever converter the Retrofit instance has writes the
     * OTAReport as the request body, so changing OTAReport's fields changes the payload.
     */
    @POST("/vendor/log/packageUpgrade/add")
    Observable<BaseResponse<Object>> addPackageUpgradeLog(@Body OTAReport otaReport);

    /**
     * 获取账户体系配置
     * 请求方法:POST
     * 参数描述:
     * String configCode
     * String aesKey
     */
    @POST("/vendor/api/sysConfig/getAccountConfigs")
    @FormUrlEncoded
    Observable<BaseResponse<List<AccountConfig>>> getAccountConfigs(@Field("configCode") String configCode, @Field("aesKey") String aesKey);

    /**
     * 统计用户设备id
     */
    @POST("/vendor/api/collect/user/device-id")
    @FormUrlEncoded
    Observable<BaseResponse<String>> reportDeviceId(@Field("deviceId") String deviceId,@Field("deviceType")int deviceType,
                                                    @Field("language") String language);

    /**
     * 获取保修弹窗信息
     */
    @GET("/vendor/api/serviceItem/getWarrantyShowWin")
    Observable<BaseResponse<WarrantyDataBean>> getWarrantyShowWin(@Query("language") String language, @Query("deviceId") String deviceId,
                                                                  @Query("winPage") String winPage, @Query("version") String version);

    /**
     * 统计设备型号
     */
    @POST("/vendor/api/collect/user/camera-model")
    @FormUrlEncoded
    Observable<BaseResponse<String>> reportCameraModel(@Field("deviceId") String deviceId, @Field("deviceType") int deviceType,
                                                       @Field(value = "cameraModel", encoded = true) String cameraModel);

    /**
     * 统计事件类型
     */
    @POST("/vendor/api/collect/user/warranty-event")
    @FormUrlEncoded
    Observable<BaseResponse<String>> reportWarrantyEvent(@Field("deviceId") String deviceId, @Field("entryType") String entryType,
                                                         @Field("eventType") String eventType, @Field("eventTime") String eventTime,
                                                         @Field("winRuleType") String winRuleType, @Field("page") String page,
                                                         @Field("language") String language, @Field("version") String version);

    /**
     * 登录
     */
    @POST("/vendor/api/login")
    @FormUrlEncoded
    Observable<BaseResponse<String>> login(@Field("mail") String mail, @Field("password") String password);

    /**
     * 获取个人信息
     */
    @POST("/vendor/api/getUserInfo")
    Observable<BaseResponse<UserInfo>> getUserInfo();

    /**
     * 查询个人信息
     */
    @POST("/vendor/api/getUserInfo")
    Observable<BaseResponse<UserInfo>> getUserInfoByToken(@Header("token") String authToken);

    /**
     * 上传头像
     */
    @Multipart
    @POST("/vendor/api/uploadUserHeadImg")
    Observable<BaseResponse<String>> uploadUserHeadImg(@Part MultipartBody.Part file);

    /**
     * 获取版本号
     */
    @GET("/vendor/version/uploadPackage/getVersionList")
    Observable<List<FirmwareVersionBean>> getVersionList(@Query("language") String model);

    /**
     * 用户注销
     */
    @POST("/vendor/api/userLogout")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> userLogout(@Field("token") String token, @Field("password") String newPwd);

    /**
     * 忘记密码
     */
    @POST("/vendor/sys/forgetPassword")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> forgetPassword(@Field("email") String email);

    /**
     * 更新用户信息
     */
    @POST("/vendor/api/updateUserInfo")
    Observable<BaseResponse> updateUserInfo(@Body UserInfo userInfo);

    /**
     * A plain GET with only a language query, for example ?language=en appended to the path; the
     * reply is wrapped in BaseResponse.
     */
    @GET("/vendor/api/serviceItem/getServiceItemGuide")
    Observable<BaseResponse<GuideServiceBean>> getServiceItemGuide(@Query("language") String language);

    /**
     * 检测固件版本更新
     */
    @GET("/vendor/version/uploadPackage/getVersionOne")
    Observable<FirmwareVersionBean> getVersionOne(@Query("model") String model, @Query("language") String language);

    /**
     * 获取所有绑定的第三方
     */
    @POST("/vendor/api/getUserOauthList")
    @FormUrlEncoded
    Observable<BaseResponse<List<RepOAuth>>> getUserOauthList(@Field("userId") String uId);

    /**
     * 第三方注册或登录
     */
    @POST("/vendor/api/threeRegistOrLogin")
    @FormUrlEncoded
    Observable<BaseResponse<String>> threeRegistOrLogin(@FieldMap Map<String, Object> param);

    /**
     * 第三方登录
     */
    @POST("/vendor/api/threeLoginOrCheck")
    @FormUrlEncoded
    Observable<BaseResponse<String>> threeLoginOrCheck(@Field("openId") String openId, @Field("unionId") String unionId, @Field("userOauthType") int userOauthType);

    /**
     * 发邮件
     */
    @POST("/vendor/api/sendActivationMail")
    Observable<BaseResponse<String>> sendActivationMail();

    /**
     * 邮箱注册
     */
    @POST("/vendor/api/registered")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> register(@FieldMap Map<String, String> param);

    /**
     * 添加/解绑账号到系统接口
     */
    @POST("/vendor/api/addOrDelUserOauthBind")
    @FormUrlEncoded
    Observable<BaseResponse> addOrDelUserOauthBind(@Field("userId") String userId, @Field("openId") String openId, @Field("userOauthType") int userOauthType, @Field("type") int type, @Field("unionId") String unionId);

    /**
     * Both paging values go as query parameters, for example pageNum=2&pageSize=20. The result is
     * a BaseListWrap of DynamicBean inside BaseResponse.
     */
    @GET("/vendor/api/works/getWonderfulWorks")
    Observable<BaseResponse<BaseListWrap<DynamicBean>>> getWonderfulWorks(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * Posts the invite code with upTime as a long and platform as an int, all as form fields; the
     * reply payload is untyped.
     */
    @POST("/vendor/api/updateInvitCode")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> updateInvitCode(@Field("invitCode") String inviteCode,@Field("upTime")long upTime,@Field("platform")int platform);

    /**
     * Annotation order does not matter to Retrofit. This posts the token as a form field and
     * returns a raw BaseResponse.
     */
    @FormUrlEncoded
    @POST("/vendor/api/exitLog")
    Observable<BaseResponse> exitLog(@Field("token") String token);
}
