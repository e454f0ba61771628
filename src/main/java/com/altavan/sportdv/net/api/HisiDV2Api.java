/*
 * Sends HTTP commands to a camera's CGI scripts under /cgi-bin/hisnet, covering time sync, card
 * format, file listing and deletion, work modes, parameters, client registration, firmware package
 * checks and file upload. Many calls build their arguments into the path itself: @Path fills each
 * {name} slot, and pairs are joined with & rather than a ?. So getFileList(0, 9) requests
 * getfilelist.cgi&-start=0&-end=9. The other calls use @Query, which Retrofit appends after a ?.
 */
package com.altavan.sportdv.net.api;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface HisiDV2Api {
    /**
     * 设备时间同步接口
     */
    @GET("/cgi-bin/hisnet/setsystime.cgi&-time={time}")
    Observable<Boolean> setSysTime(@Path("time") String time);

    /**
     * 格式化SD卡
     */
    @GET("/cgi-bin/hisnet/sdcommand.cgi&-format")
    Observable<String> formatSdCard();

    /**
     * 删除文件
     */
    @GET("/cgi-bin/hisnet/deletefile.cgi")
    Observable<String> deleteFile(@Query("-name") String name);

    /**
     * 重启设备
     */
    @GET("/cgi-bin/hisnet/reset.cgi")
    Observable<String> reset();

    @GET("/cgi-bin/hisnet/getbatterycapacity.cgi")
    Observable<String> getBatteryCapacity();

    /**
     * Uploads a multipart part to /sd at the host root. The part supplies its own name and file
     * name, as Retrofit requires for MultipartBody.Part parameters.
     */
    @POST("/sd")
    @Multipart
    Observable<String> uploadFile(@Part MultipartBody.Part file);

    @GET("/cgi-bin/hisnet/getfilelist.cgi&-start={start}&-end={end}")
    Observable<String> getFileList(@Path("start") int start, @Path("end") int end);

    @GET("/cgi-bin/hisnet/getfilecount.cgi")
    Observable<String> getFileCount();

    @GET("/cgi-bin/hisnet/getworkmode.cgi")
    Observable<String> getWorkMode();

    @GET("/cgi-bin/hisnet/getfileinfo.cgi")
    Observable<String> getFileInfo(@Query("-name") String name);

    @GET("/cgi-bin/hisnet/getdeviceattr.cgi")
    Observable<String> getDeviceAttr();

    @GET("/cgi-bin/hisnet/getsdstatus.cgi")
    Observable<String> getSdStatus();

    @GET("/cgi-bin/hisnet/setworkmode.cgi&-workmode={workmode}")
    Observable<String> setWorkMode(@Path("workmode") String workmode);

    @GET("/cgi-bin/hisnet/workmodecmd&-cmd={cmd}")
    Observable<String> workModeCmd(@Path("cmd") String cmd);

    @GET("/cgi-bin/hisnet/getcommparamcapability.cgi&-type={type}")
    Observable<String> getCommParamCapability(@Path("type") String type);

    /**
     * The path already holds a query, so Retrofit appends the IP with &, giving
     * client.cgi?&-operation=unregister&-ip=x.
     */
    @GET("/cgi-bin/hisnet/client.cgi?&-operation=unregister")
    Observable<String> unregisterClient(@Query("-ip") String uid);

    /**
     * 升级
     */
    @GET("/cgi-bin/hisnet/checkupgradepktinfo.cgi")
    Observable<String> checkUpgradePktInfo(@Query("-model") String model, @Query("-softversion") String sv,
                                           @Query("-pktlen") long length);

    /**
     * Uses the same slot scheme for common parameters: setCommParam(t, v) gives
     * setcommparam&-type=t&-value=v.
     */
    @GET("/cgi-bin/hisnet/setcommparam&-type={type}&-value={value}")
    Observable<String> setCommParam(@Path("type") String type, @Path("value") String value);

    @GET("/cgi-bin/hisnet/getworkmodeparamcapability.cgi&-workmode={workmode}&-type={type}")
    Observable<String> getWorkModeParamCapability(@Path("workmode") String workmode, @Path("type") String type);

    /**
     * Path values are URL-encoded before substitution, so a space becomes %20. For example,
     * setWorkModeParam(a, b, c) gives setworkmodeparam&-workmode=a&-type=b&-value=c.
     */
    @GET("/cgi-bin/hisnet/setworkmodeparam&-workmode={workmode}&-type={type}&-value={value}")
    Observable<String> setWorkModeParam(@Path("workmode") String workmode, @Path("type") String type, @Path("value") String
            value);

    @GET("/cgi-bin/hisnet/getworkmodeparam&-workmode={workmode}&-type={type}")
    Observable<String> getWorkModeParam(@Path("workmode") String workmode, @Path("type") String type);

    @GET("/cgi-bin/hisnet/getcommparam&-type={type}")
    Observable<String> getCommParam(@Path("type") String type);

    /**
     * 注册客户端
     */
    @GET("/cgi-bin/hisnet/client.cgi?&-operation=register")
    Observable<String> registerClient(@Query("-ip") String ip);
}
