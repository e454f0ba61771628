/*
 * Declares the camera's /app HTTP calls as a Retrofit interface: time sync, card format, battery,
 * mode, deletion, version, capture and record status, parameter reads and writes, file listing,
 * card info and upload. Every reply is an IcatchV77ResultBean whose type argument gives the
 * payload, such as a list of IcatchV77CurrentParam for status reads. Query names are plain, so
 * setParamValue(p, v) requests /app/setparamvalue?param=p&value=v. uploadFile puts filesize into
 * the path, so 2048 posts to /upload/mnt/sdcard/2048.
 */
package com.altavan.sportdv.net.api;

import com.altavan.sportdv.bean.icatchV77.IcatchV77Battery;
import com.altavan.sportdv.bean.icatchV77.IcatchV77CurrentParam;
import com.altavan.sportdv.bean.icatchV77.IcatchV77Media;
import com.altavan.sportdv.bean.icatchV77.IcatchV77Param;
import com.altavan.sportdv.bean.icatchV77.IcatchV77ResultBean;
import com.altavan.sportdv.bean.icatchV77.IcatchV77SdCard;
import com.altavan.sportdv.bean.icatchV77.IcatchV77Version;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * icatch_V77 设备接口
 */
public interface IcatchV77Api {

    /**
     * 设备时间同步
     */
    @GET("/app/setsystime")
    Observable<IcatchV77ResultBean<String>> setSysTime(@Query("date") String time);

    /**
     * 格式化SD卡
     */
    @GET("/app/sdformat")
    Observable<IcatchV77ResultBean<String>> formatSdCard();

    /**
     * 获取电池电量
     */
    @GET("/app/getbatteryinfo")
    Observable<IcatchV77ResultBean<IcatchV77Battery>> getBatteryInfo();

    /**
     * 切换模式
     */
    @GET("/app/mode")
    Observable<IcatchV77ResultBean<String>> setMode(@Query("param") int param);

    /**
     * 删除
     */
    @GET("/app/deletefile")
    Observable<IcatchV77ResultBean<String>> deleteFile(@Query("file") String fileName);

    /**
     * 获取设备版本号
     */
    @GET("/app/getdeviceattr")
    Observable<IcatchV77ResultBean<IcatchV77Version>> getVersion();


    /**
     * 获取当前的拍摄信息
     */
    @GET("/app/getcapstaus")
    Observable<IcatchV77ResultBean<List<IcatchV77CurrentParam>>> getCapStatus();

    /**
     * 设置参数
     */
    @GET("/app/setparamvalue")
    Observable<IcatchV77ResultBean<String>> setParamValue(@Query("param") String param, @Query("value") String value);

    /**
     * 获取当前参数
     */
    @GET("/app/getparamvalue")
    Observable<IcatchV77ResultBean<List<IcatchV77CurrentParam>>> getParamValue(@Query("param") String param);

    /**
     * 获取当前正在拍摄或者录像的媒体信息
     */
    @GET("/app/getmediainfo")
    Observable<IcatchV77ResultBean<Object>> getMediaInfo();

    /**
     * 获取当前模式下的拍摄状态
     */
    @GET("/app/getrecstaus")
    Observable<IcatchV77ResultBean<List<IcatchV77CurrentParam>>> getRecStatus();

    /**
     * Returns the current mode in the same list-of-IcatchV77CurrentParam payload that getCapStatus
     * and getRecStatus use.
     */
    @GET("/app/getcurmode")
    Observable<IcatchV77ResultBean<List<IcatchV77CurrentParam>>> getCurMode();

    /**
     * Connection: close tells the server to drop the socket after each page. Setting
     * Accept-Encoding to identity asks for an uncompressed body and also stops OkHttp from adding
     * its own gzip request. The two no-cache headers ask that no stored copy be served.
     */
    @GET("/app/getfilelist")
    @Headers({
            "Connection: close",
            "Accept-Encoding: identity",
            "Cache-Control: no-cache",
            "Pragma: no-cache"
    })
    Observable<IcatchV77ResultBean<List<IcatchV77Media>>> getFileList(@Query("start") int startIndex, @Query("end") int endIndex);

    /**
     * Card details arrive as a single IcatchV77SdCard payload rather than a list.
     */
    @GET("/app/getsdinfo")
    Observable<IcatchV77ResultBean<IcatchV77SdCard>> getSdInfo();

    /**
     * Lists the available options for one param as IcatchV77Param items, while getParamValue
     * returns its current setting.
     */
    @GET("/app/getparamitems")
    Observable<IcatchV77ResultBean<List<IcatchV77Param>>> getParamItems(@Query("param") String param);

    /**
     * 上传文件
     *
     * @param filesize 文件大小
     */
    @POST("/upload/mnt/sdcard/{filesize}")
    @Multipart
    Observable<IcatchV77ResultBean<String>> uploadFile(@Part MultipartBody.Part file, @Path("filesize") long filesize);

}
