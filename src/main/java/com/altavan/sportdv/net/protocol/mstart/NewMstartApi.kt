/*
 * Retrofit GET declarations for a newer Mstart protocol. They use the same Config.cgi actions as
 * MstartApi, with no menu call. Here setTimeSettings and deleteFile are encoded = true, so callers
 * must pre-encode those values, while setProperty's value is still encoded by Retrofit.
 */
package com.altavan.sportdv.net.protocol.mstart

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 新版Mstart通信协议
 */
interface NewMstartApi {

    /**
     * Because count=10000&from=0 are fixed, each request starts at index 0 and asks for up to
     * 10000 entries. The caller must close the returned ResponseBody.
     */
    @GET("/cgi-bin/Config.cgi?&action=dir&format=all&count=10000&from=0")
    fun listFiles(@Query("property") property: String): Observable<ResponseBody>

    @GET("/cgi-bin/Config.cgi?action=set&property=Video&value=record")
    fun startRecording(): Observable<String>

    @GET("/cgi-bin/Config.cgi?action=set")
    fun setProperty(@Query("property") property: String, @Query("value") value: String): Observable<String>

    @GET("/cgi-bin/Config.cgi?action=get")
    fun getProperty(@Query("property") property: String): Observable<String>

    @GET("/cgi-bin/Config.cgi?action=set&property=Video&value=capture")
    fun captureVideo(): Observable<String>

    @GET("/cgi-bin/Config.cgi?action=del")
    fun deleteFile(@Query("property",encoded = true) filePath: String): Observable<String>

    @GET("/cgi-bin/Config.cgi?action=set&property=TimeSettings")
    fun setTimeSettings(@Query("value",encoded = true) timeValue: String): Observable<String>

    @GET("/cgi-bin/Config.cgi?action=set&property=SD0&value=format")
    fun formatSdCard(): Observable<String>

    companion object {
        // A mutable default host, read only when a client is built.
        var baseUrl: String = "http://192.168.1.1"
    }
}
