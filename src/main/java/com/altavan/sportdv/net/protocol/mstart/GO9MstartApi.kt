package com.altavan.sportdv.net.protocol.mstart

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * GO9通信协议
 */
interface GO9MstartApi {

    /**
     * set current remote device's time
     */
    @GET("/cgi-bin/Config.cgi?action=set&property=TimeSettings")
    fun setTimeSettings(@Query("value", encoded = true) value: String): Observable<String>

    /**
     * get remote device's RTSP stream
     */
    @GET(" /cgi-bin/Config.cgi?action=get&property=Camera.Menu.RtspStream")
    fun getRtspStream(): Observable<String>

    /**
     * start remote device's record
     */
    @GET("/cgi-bin/Config.cgi?action=set&property=Video&value=record")
    fun startRecording(): Observable<String>

    /**
     * capture on remote device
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
    fun setProperty(@Query("property") property: String, @Query("value", encoded = true) value: String): Observable<String>

    /**
     * get photo or video files
     */
    @GET("/cgi-bin/Config.cgi?&action=dir&format=all&count=10000&from=0")
    fun listFiles(@Query("property") property: String): Observable<ResponseBody>

    /**
     * delete remote device's file
     */
    @GET("/cgi-bin/Config.cgi?action=del")
    fun deleteFile(@Query("property", encoded = true) filePath: String): Observable<String>

    /**
     * get remote device's menu
     */
    @GET("/cammenu.xml")
    fun getCamMenu(): Observable<ResponseBody>

    /**
     * format remote device's SD card
     */
    @GET("/cgi-bin/Config.cgi?action=set&property=SD0&value=format")
    fun formatSdCard(): Observable<String>

    /**
     * reset remote device to factory settings
     */
    @GET("/cgi-bin/Config.cgi?action=set&property=FactoryReset&value=FactoryReset")
    fun factoryReset(): Observable<String>

    /**
     * Every path here starts with "/", so Retrofit resolves it from the host root and drops any
     * path segment in baseUrl; only scheme, host and port matter.
     */
    companion object {
        // Mutable and shared by all users of this interface. Reassigning it does not change a
        // Retrofit instance already built from the old value. The explicit :80 is the HTTP default
        // port.
        var baseUrl: String = "http://192.168.1.1:80"
    }
}
