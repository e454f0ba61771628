/*
 * Sends HTTP GET commands to a camera's CGI scripts under /cgi-bin/hisnet, plus one upload POST,
 * for time, card, files, modes, parameters, firmware checks and client registration. Apart from
 * the upload part, arguments go through @Query after the .cgi name, so setWorkModeParam(a, b, c)
 * requests setworkmodeparam.cgi?-workmode=a&-type=b&-value=c, and a null argument drops its pair.
 * Replies come back as a String, except setSysTime, which the converter must turn into a Boolean.
 */
package com.altavan.sportdv.net.api;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface HisiDVApi {
    /**
     * 设备时间同步接口
     */
    @GET("/cgi-bin/hisnet/setsystime.cgi")
    Observable<Boolean> setSysTime(@Query("-time") String time);

    /**
     * 格式化SD卡
     */
    @GET("/cgi-bin/hisnet/sdcommand.cgi?-format&-partition=1")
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
     * Posts one multipart part to /sd at the host root. The part names itself, as Retrofit
     * requires for MultipartBody.Part.
     */
    @POST("/sd")
    @Multipart
    Observable<String> uploadFile(@Part MultipartBody.Part file);

    /**
     * start and end go as -start and -end, for example getFileList(0, 9) gives
     * getfilelist.cgi?-start=0&-end=9.
     */
    @GET("/cgi-bin/hisnet/getfilelist.cgi")
    Observable<String> getFileList(@Query("-start") int start, @Query("-end") int end);

    @GET("/cgi-bin/hisnet/getworkmode.cgi")
    Observable<String> getWorkMode();

    @GET("/cgi-bin/hisnet/getfileinfo.cgi")
    Observable<String> getFileInfo(@Query("-name") String name);

    @GET("/cgi-bin/hisnet/getdeviceattr.cgi")
    Observable<String> getDeviceAttr();

    @GET("/cgi-bin/hisnet/getsdstatus.cgi")
    Observable<String> getSdStatus();

    @GET("/cgi-bin/hisnet/setworkmode.cgi")
    Observable<String> setWorkMode(@Query("-workmode") String workmode);

    @GET("/cgi-bin/hisnet/workmodecmd.cgi")
    Observable<String> workModeCmd(@Query("-cmd") String cmd);

    @GET("/cgi-bin/hisnet/getcommparamcapability.cgi")
    Observable<String> getCommParamCapability(@Query("-type") String type);

    /**
     * The path already carries a query, so the IP is appended with &:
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
     * Sets common parameters by type and value, for example setCommParam(t, v) gives
     * setcommparam.cgi?-type=t&-value=v.
     */
    @GET("/cgi-bin/hisnet/setcommparam.cgi")
    Observable<String> setCommParam(@Query("-type") String type, @Query("-value") String value);

    @GET("/cgi-bin/hisnet/getworkmodeparamcapability.cgi")
    Observable<String> getWorkModeParamCapability(@Query("-workmode") String workmode, @Query("-type") String type);

    @GET("/cgi-bin/hisnet/setworkmodeparam.cgi")
    Observable<String> setWorkModeParam(@Query("-workmode") String workmode, @Query("-type") String type, @Query("-value") String value);

    @GET("/cgi-bin/hisnet/getworkmodeparam.cgi")
    Observable<String> getWorkModeParam(@Query("-workmode") String workmode, @Query("-type") String type);

    @GET("/cgi-bin/hisnet/getcommparam.cgi")
    Observable<String> getCommParam(@Query("-type") String type);


    /**
     * 注册客户端
     */
    @GET("/cgi-bin/hisnet/client.cgi?&-operation=register")
    Observable<String> registerClient(@Query("-ip") String ip);

}
