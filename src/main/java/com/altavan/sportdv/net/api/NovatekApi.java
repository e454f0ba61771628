/*
 * Declares the Retrofit calls for the camera's HTTP interface. Every call except uploadFile is a
 * GET on the root path with custom=1 and a cmd that is either fixed or given by the caller. Most
 * replies come back as raw strings for the caller to parse; only getMenu and getFileList are typed
 * as model objects. The paths start with a slash, so Retrofit resolves them against the host of
 * the base URL and drops any path the base URL carries.
 */
package com.altavan.sportdv.net.api;

import com.altavan.sportdv.bean.novatek.MenuModel;
import com.altavan.sportdv.bean.novatek.NovatekFileModel;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface NovatekApi {

    @GET("/?custom=1&cmd=1001")
    Observable<String> getDeviceInfo();

    @GET("/?custom=1&cmd=1003")
    Observable<String> getDeviceName();

    @GET("/?custom=1&cmd=3012")
    Observable<String> getVersion();

    /**
     * Both arguments are appended as query values; for example, sendCommand(2001, 1) requests
     * /?custom=1&cmd=2001&par=1.
     */
    @GET("/?custom=1")
    Observable<String> sendCommand(@Query("cmd") int cmd, @Query("par") int par);

    @GET("/?custom=1&cmd=3031&str=all")
    Observable<MenuModel> getMenu();

    @GET("/?custom=1&cmd=3015")
    Observable<NovatekFileModel> getFileList();

    @GET("/?custom=1&cmd=2009")
    Observable<String> getFirmwareInfo();

    @GET("/?custom=1&cmd=3013")
    Observable<String> getParamInfo();

    @GET("/?custom=1&cmd=3016")
    Observable<String> getCameraState();

    @GET("/?custom=1&cmd=3088")
    Observable<String> getStatus();

    @GET("/?custom=1&cmd=3024")
    Observable<String> getRecordStatus();

    @GET("/?custom=1&cmd=3014")
    Observable<String> getSettings();

    @GET("/?custom=1&cmd=2001")
    Observable<String> getSetting(@Query("par") int par);

    @GET("/?custom=1&cmd=3005")
    Observable<String> setStringValue(@Query("str") String value);

    /**
     * This issues the same request as getCameraState.
     */
    @GET("/?custom=1&cmd=3016")
    Observable<String> getCameraMode();

    @GET("/?custom=1&cmd=3006")
    Observable<String> setDateTime(@Query("str") String time);

    @GET("/?custom=1&cmd=3010&par=1")
    Observable<String> startRecording();

    @GET("/?custom=1&cmd=3019")
    Observable<String> getBatteryStatus();

    @GET("/?custom=1&cmd=3011")
    Observable<String> takePhoto();

    @GET("/?custom=1&cmd=3001")
    Observable<String> setMode(@Query("par") int value);

    @Multipart
    @POST("/sd")
    Observable<String> uploadFile(@Part MultipartBody.Part part);

    @GET("/?custom=1&cmd=4003")
    Observable<String> sendFileCommand(@Query("str") String fileName);
}
