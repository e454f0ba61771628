/*
 * Declares the Retrofit service for the mall, account, order, task and reward endpoints. Every
 * method is a suspend function, so it must be called from a coroutine. Each method except
 * geocodeAddress returns its payload inside an ApiResponse envelope. geocodeAddress takes a full
 * URL through @Url and returns RepGeocode directly. Methods marked @FormUrlEncoded send their
 * @Field arguments as a form body. Paged lists take pageNum and pageSize. recommendProductList and
 * likeProductList post to the same /akaso/product/list path and differ only in which flag field
 * they send.
 */
package com.altavan.mall.api

import com.altavan.mall.model.PrePaymentModel
import com.altavan.mall.model.rep.ApiResponse
import com.altavan.mall.model.rep.BaseListWrap
import com.altavan.mall.model.rep.BayOrderResult
import com.altavan.mall.model.rep.DynamicReward
import com.altavan.mall.model.rep.OrderAddress
import com.altavan.mall.model.rep.OrderInfo
import com.altavan.mall.model.rep.OrderListInfo
import com.altavan.mall.model.rep.RepAccountInfo
import com.altavan.mall.model.rep.RepCoinDetail
import com.altavan.mall.model.rep.RepGeocode
import com.altavan.mall.model.rep.RepMallAdvice
import com.altavan.mall.model.rep.RepMallGoods
import com.altavan.mall.model.rep.RepMallGoodsAttr
import com.altavan.mall.model.rep.RepReward
import com.altavan.mall.model.rep.RepSignData
import com.altavan.mall.model.rep.RepTask
import com.altavan.mall.model.rep.RepUserTask
import com.altavan.user.bean.UserInfo

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface MallApi {

    //获取推荐商品列表
    @FormUrlEncoded
    @POST("/akaso/product/list")
    suspend fun recommendProductList(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
        @Field("recommandStatus") recommandStatus: Int = 1
    ): ApiResponse<BaseListWrap<RepMallGoods>>

    @POST("/akaso/api/getUserSignTodayAndGiftList")
    suspend fun getSignTodayAndGiftList(): ApiResponse<List<RepSignData>>

    /**
     * userId and language travel as form fields. The count comes back as an Int inside the
     * ApiResponse, so callers must unwrap the envelope before using it.
     */
    @FormUrlEncoded
    @POST("/akaso/api/unreadMsgCount")
    suspend fun getUnreadMsgCount(
        @Field("userId") userId: String,
        @Field("language") language: String
    ): ApiResponse<Int>


    /**
     * Takes no arguments; the UserInfo type comes from the user package rather than the mall
     * models.
     */
    @POST("/akaso/api/getUserInfo")
    suspend fun getUserInfo(): ApiResponse<UserInfo>


    //    发送邮箱激活邮件
    @POST("/akaso/api/sendActivationMail")
    suspend fun sendActivationMail(): ApiResponse<Any>

    /**
     * 收获地址编辑
     */
    @FormUrlEncoded
    @POST("/akaso/api/ocOrderIntegralsAddress/insertOrUpdate")
    suspend fun saveOrderAddress(
        @Field("addressId") addressId: Long?,
        @Field("firstname") name: String,
        @Field("telephone") telephone: String,
        @Field("country") country: String,
        @Field("province") province: String,
        @Field("city") city: String,
        @Field("street") street: String,
        @Field("unit") unit: String,
        @Field("postcode") postcode: String,
        @Field("isDefault") isDefault: Int,
        @Field("telCode") telCode: String,
        @Field("countryCode") countryCode: String
    ): ApiResponse<OrderAddress>

    /**
     * 二维码转链接
     */
    @FormUrlEncoded
    @POST("/akaso/api/scannQrcode")
    suspend fun scanQrcode(@Field("qrcode") qrcode: String): ApiResponse<String>


    /**
     * 生成结算页订单
     */
    @FormUrlEncoded
    @POST("/akaso/api/ocOrderIntegrals/generateConfirmOrder")
    suspend fun generateConfirmOrder(
        @Field("productId") productId: Long,
        @Field("productSkuCode") productSkuCode: String?,
        @Field("quantity") quantity: Int,
        @Field("productType") productType: Int
    ): ApiResponse<PrePaymentModel>



    /**
     * 生成订单
     */
    @FormUrlEncoded
    @POST("/akaso/api/ocOrderIntegrals/generateOrder")
    suspend fun generateOrder(
        @Field("addressId") addressId: Long,
        @Field("useIntegration") useIntegration: Long,
        @Field("productId") productId: Long?,
        @Field("productSkuCode") productSkuCode: String?,
        @Field("quantity") quantity: Int,
        @Field("productType") productType: Int,
        @Field("receiveGiftId") receiveGiftId: Long?,
        @Field("promoterId") promoterId: String?,//邀请商品邀请者id
    ): ApiResponse<BayOrderResult>


    /**
     * 邀请商品列表
     */
    @FormUrlEncoded
    @POST("/akaso/api/callProductList")
    suspend fun callProductList(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
        @Field("promoterId") qrcode: String
    ): ApiResponse<BaseListWrap<RepMallGoods>>



    /**
     * 订单详情获取物流信息
     */
    @FormUrlEncoded
    @POST("/akaso/api/ocOrderIntegrals/getOrderDetail")
    suspend fun getOrderDetail(
        @Field("orderId") orderId: Long
    ): ApiResponse<OrderInfo>



    /**
     * 上报确认收货
     */
    @FormUrlEncoded
    @POST("/akaso/api/ocOrderIntegrals/confirmReceiveOrder")
    suspend fun confirmReceiveOrder(
        @Field("orderId") orderId: Long
    ): ApiResponse<Any>



    /**
     * 每日任务
     */
    @GET("/akaso/api/dailyTask/getDailyTasks")
    suspend fun getDailyTasks(): ApiResponse<RepTask>


    /**
     * 领取奖励
     */
    @FormUrlEncoded
    @POST("/akaso/api/userReceivedGift")
    suspend fun receiveGift(@Field("giftId") giftId: Long): ApiResponse<Any>



    /**
     * 新手任务
     */
    @GET("/akaso/api/getUserNoviceTask")
    suspend fun getNoviceTask(): ApiResponse<RepUserTask>


    /**
     * geoCoding接口解析地址
     */
    @GET
    suspend fun geocodeAddress(
        @Url url: String,
        @Query("components") components: String,
        @Query("key") key: String,
        @Query("address") address: String,
    ): RepGeocode


    /**
     * 收获地址列表
     */
    @POST("/akaso/api/ocOrderIntegralsAddress/list")
    suspend fun getOrderAddressList(): ApiResponse<List<OrderAddress>>

    /**
     * 今日签到
     */
    @POST("/akaso/api/userTodaySign")
    suspend fun signToday(): ApiResponse<DynamicReward>

    /**
     * This path, like /akaso/product/list and /akaso/sku, has no /api segment. type is the only
     * form field, and the result is a single RepMallAdvice, not a list.
     */
    @FormUrlEncoded
    @POST("/akaso/scrollAdvice/getByType")
    suspend fun getScrollAdvice(@Field("type") type: Int): ApiResponse<RepMallAdvice>


    /**
     * 获取商品属性
     */
    @GET("/akaso/sku/{goodsId}")
    suspend fun getGoodsAttrs(@Path("goodsId") goodsId: Long): ApiResponse<List<RepMallGoodsAttr>>


    /**
     * 礼盒列表
     */
    @FormUrlEncoded
    @POST("/akaso/api/getUserReceivedBoxList")
    suspend fun getReceivedBoxList(@Field("type") type: Int): ApiResponse<BaseListWrap<RepReward>>

    /**
     * 获取账户信息
     */
    @GET("/akaso/api/getUserAccountInfo")
    suspend fun getAccountInfo(): ApiResponse<RepAccountInfo>

    /**
     * 获取积分明细
     */
    @GET("/akaso/api/ocCustomerReward/getPointDetail")
    suspend fun getPointDetail(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("type") type: Int,
        @Query("akOrCj") akOrCj: Int
    ): ApiResponse<BaseListWrap<RepCoinDetail>>


    //获取商品列表
    @FormUrlEncoded
    @POST("/akaso/product/list")
    suspend fun likeProductList(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
        @Field("newStatus") newStatus: Int = 1
    ): ApiResponse<BaseListWrap<RepMallGoods>>


    // ============================================= 订单管理信息 =============================================

    /**
     * 获取订单记录
     */
    @FormUrlEncoded
    @POST("/akaso/api/ocOrderIntegrals/list")
    suspend fun getOrderList(
        @Field("pageSize") pageSize: Int,
        @Field("pageNum") pageNum: Int
    ): ApiResponse<BaseListWrap<OrderListInfo>>


}
