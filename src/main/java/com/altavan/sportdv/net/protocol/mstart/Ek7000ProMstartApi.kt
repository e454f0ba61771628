/*
 * Declares the HTTP calls an app makes to an EK7000 Pro camera: every method is a Retrofit GET,
 * mostly to /cgi-bin/Config.cgi, with the action and often the property fixed in the annotation's
 * query string. Callers add only a @Query property or value, or the @Path menu name. Config.cgi
 * calls return the response body as an RxJava String Observable, and menu asset fetches return a
 * raw ResponseBody. Parameters marked encoded = true (deleteFile's path and setProperty's value)
 * are sent as given, so the caller must percent-encode them. The interface keeps no state, and
 * calls need no fixed order.
 */
package com.altavan.sportdv.net.protocol.mstart

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * EK7000 Pro专用商Mstart API
 */
interface Ek7000ProMstartApi {

    /**
     * 获取SD卡信息
     */
    @GET("/cgi-bin/Config.cgi?action=get&property=Camera.Menu.SDInfo")
    fun getSdInfo(): Observable<String>

    /**
     * 设置时间
     */
    @GET("/cgi-bin/Config.cgi?action=set&property=TimeSettings")
    fun setTimeSettings(@Query("value") timeValue: String): Observable<String>

    /**
     * 开始录像
     */
    @GET("/cgi-bin/Config.cgi?action=set&property=Video&value=recordon")
    fun startRecording(): Observable<String>

    /**
     * 停止录像
     */
    @GET("/cgi-bin/Config.cgi?action=set&property=Video&value=recordoff")
    fun stopRecording(): Observable<String>

    /**
     * 拍照
     */
    @GET("/cgi-bin/Config.cgi?action=set&property=Video&value=capture")
    fun captureVideo(): Observable<String>

    /**
     * 删除文件
     */
    @GET("/cgi-bin/Config.cgi?action=del")
    fun deleteFile(@Query("property", encoded = true) filePath: String): Observable<String>

    /**
     * 格式化SD卡
     */
    @GET("/cgi-bin/Config.cgi?action=set&property=SD0&value=format")
    fun formatSdCard(): Observable<String>

    /**
     * 恢复出厂设置
     */
    @GET("/cgi-bin/Config.cgi?action=set&property=FactoryReset&value=FactoryReset")
    fun factoryReset(): Observable<String>

    /**
     * 设置属性值
     */
    @GET("/cgi-bin/Config.cgi?action=set")
    fun setProperty(@Query("property") property: String, @Query("value", encoded = true) value: String): Observable<String>

    /**
     * 获取属性值
     */
    @GET("/cgi-bin/Config.cgi?action=get")
    fun getProperty(@Query("property") property: String): Observable<String>

    /**
     * 开启流媒体
     */
    @GET("/cgi-bin/Config.cgi?action=set&property=StreamStatus&value=ON")
    fun enableStream(): Observable<String>

    /**
     * 获取菜单配置
     */
    @GET("/customer/UI/release/assets/default/raw/menu/{menuCfg}")
    fun getMenuConfig(@Path("menuCfg") menuCfg: String): Observable<ResponseBody>

    /**
     * 获取用户模式设置
     */
    @GET("/customer/UI/release/assets/default/raw/menu/user_modes_setting")
    fun getUserModesSetting(): Observable<ResponseBody>

    /**
     * The trailing ".*" is sent as part of the fixed query, asking for every property under
     * Camera.Preview.MJPEG.status in one reply, which the caller must parse.
     */
    @GET("/cgi-bin/Config.cgi?action=get&property=Camera.Preview.MJPEG.status.*")
    fun getMjpegPreviewStatus(): Observable<String>

    /**
     * Reads properties under Camera.Menu.CardInfo with a wildcard, which differs from getSdInfo's
     * single Camera.Menu.SDInfo property.
     */
    @GET("/cgi-bin/Config.cgi?action=get&property=Camera.Menu.CardInfo.*")
    fun getCardInfo(): Observable<String>

    /**
     * Empty, unlike the Mstart and GO9 interfaces, whose companions hold a mutable baseUrl, so the
     * host for this API comes from whoever builds the Retrofit instance.
     */
    companion object
}
