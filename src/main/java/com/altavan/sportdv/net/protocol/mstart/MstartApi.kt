/*
 * Retrofit GET declarations for the Mstart camera protocol, aimed at Config.cgi or the
 * /cdv/cammenu.xml menu. Each call fixes its action in the annotation and takes property or value
 * through @Query. Only deleteFile's path is marked encoded, so Retrofit percent-encodes the
 * setProperty and setTimeSettings values here. By contrast, NewMstartApi sends its time value as
 * given. listFiles and getCamMenu return a raw ResponseBody for the caller to parse and close, and
 * the other calls return the reply as a String Observable.
 */
package com.altavan.sportdv.net.protocol.mstart

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Mstart通信协议
 */
interface MstartApi {
    /**
     * get remote device's files
     */
    @GET("/cgi-bin/Config.cgi?&action=dir&format=all&count=10000&from=0")
    fun listFiles(@Query("property") property: String): Observable<ResponseBody>

    /**
     * start remote device's record
     */
    @GET("/cgi-bin/Config.cgi?action=set&property=Video&value=record")
    fun startRecording(): Observable<String>

    /**
     * 获取剩余拍照次数
     */
    @GET("/cgi-bin/Config.cgi?action=get&property=Camera.Capture.Remaining")
    fun getRemainingCaptures(): Observable<String>

    /**
     * 捕获视频
     */
    @GET("/cgi-bin/Config.cgi?action=set&property=Video&value=capture")
    fun captureVideo(): Observable<String>

    /**
     * get remote device's property
     */
    @GET("/cgi-bin/Config.cgi?action=get")
    fun getProperty(@Query("property") property: String): Observable<String>

    /**
     * set remote device's property
     */
    @GET("/cgi-bin/Config.cgi?action=set")
    fun setProperty(
        @Query("property") property: String,
        @Query("value") value: String
    ): Observable<String>

    /**
     * delete remote device's file
     */
    @GET("/cgi-bin/Config.cgi?action=del")
    fun deleteFile(@Query("property", encoded = true) filePath: String): Observable<String>

    /**
     * set current remote device's time
     */
    @GET("/cgi-bin/Config.cgi?action=set&property=TimeSettings")
    fun setTimeSettings(@Query("value") timeValue: String): Observable<String>

    /**
     * format remote device's SD card
     */
    @GET("/cgi-bin/Config.cgi?action=set&property=SD0&value=format")
    fun formatSdCard(): Observable<String>

    /**
     * get remote device's menu
     */
    @GET("/cdv/cammenu.xml")
    fun getCamMenu(): Observable<ResponseBody>

    /**
     * Because baseUrl is a var, it can be changed at runtime. A built Retrofit instance keeps its
     * base URL, so a change reaches only clients built afterwards. Paths starting with "/" resolve
     * against the host root.
     */
    companion object {

        /**
         * base url，使用默认的wifi网关地址
         */
        var baseUrl: String = "http://192.72.1.1"
    }

    /**
     * Asks only for the record flag under MJPEG status, a narrower query than getPreviewStatus's
     * Camera.Preview.* wildcard below.
     */
    @GET("/cgi-bin/Config.cgi?action=get&property=Camera.Preview.MJPEG.status.record")
    fun getRecordStatus(): Observable<String>

    /**
     * The wildcard returns every Camera.Preview property in one String, which the caller must
     * split.
     */
    @GET("/cgi-bin/Config.cgi?action=get&property=Camera.Preview.*")
    fun getPreviewStatus(): Observable<String>

}
