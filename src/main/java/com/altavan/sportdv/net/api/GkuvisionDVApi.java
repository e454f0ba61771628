/*
 * Sends HTTP GET commands to a camera's CGI scripts under /cgi-bin/hi3510 to set the time, format
 * the card, delete files, switch modes, take photos, record, and read or set parameters. Every
 * query name starts with a dash, so getFileList(0, 9) requests getfilelist.cgi?-start=0&-end=9.
 * Most calls return the raw reply as a String for callers to parse.
 */
package com.altavan.sportdv.net.api;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * setSysTime is declared to yield a Boolean, so the converter in use must turn the camera's reply
 * into one. formatSdCard carries its fixed query in the path. getCurParameter, getSecondMenuItem
 * and setCurParameter all take the work mode as a -workmode value, for example setCurParameter(m,
 * n, v) becomes ?-workmode=m&-name=n&-value=v.
 */
public interface GkuvisionDVApi {


    /**
     * 设备时间同步接口
     */
    @GET("/cgi-bin/hi3510/setsystime.cgi")
    Observable<Boolean> setSysTime(@Query("-time") String time);

    /**
     * 格式化SD卡
     */
    @GET("/cgi-bin/hi3510/sdcommand.cgi?-format&-partition=1")
    Observable<String> formatSdCard();

    /**
     * 删除文件
     */
    @GET("/cgi-bin/hi3510/deletefile.cgi")
    Observable<String> deleteFile(@Query("-name") String name);

    /**
     * 重启设备
     */
    @GET("/cgi-bin/hi3510/reset.cgi")
    Observable<String> reset();

    /**
     * 获取电池电量
     */
    @GET("/cgi-bin/hi3510/getbatterycapacity.cgi")
    Observable<String> getBatteryCapacity();

    /**
     * 获取文件列表接口
     */
    @GET("/cgi-bin/hi3510/getfilelist.cgi")
    Observable<String> getFileList(@Query("-start") int start, @Query("-end") int end);

    /**
     * 获取当前工作模式
     */
    @GET("/cgi-bin/hi3510/getcurworkmode.cgi")
    Observable<String> getWorkMode();

    /**
     * 根据文件路径获取文件详细信息
     */
    @GET("/cgi-bin/hi3510/getfileinfo.cgi")
    Observable<String> getFileInfo(@Query("-name") String fileName);

    /**
     * 获取SD卡当前状态
     */
    @GET("/cgi-bin/hi3510/getsdstate.cgi")
    Observable<String> getSdState();

    /**
     * 设置当前的工作模式
     */
    @GET("/cgi-bin/hi3510/setcurworkmode.cgi")
    Observable<String> setWorkMode(@Query("-workmode") String workmode);

    /**
     * 拍照
     */
    @GET("/cgi-bin/hi3510/photo.cgi")
    Observable<String> takePhoto(@Query("-type") String type, @Query("-cmd") String cmd);

    /**
     * 获取指定参数的值
     */
    @GET("/cgi-bin/hi3510/getcurparameter.cgi")
    Observable<String> getCurParameter(@Query("-workmode") String workMode, @Query("-name") String name);

    /**
     * 发送录像指令
     */
    @GET("/cgi-bin/hi3510/record.cgi")
    Observable<String> recordCommand(@Query("-cmd") String cmd);

    /**
     * 获取设备性能参数
     */
    @GET("/cgi-bin/hi3510/getdeviceattr.cgi")
    Observable<String> getDeviceAttr();

    /**
     * 获取菜单某一项下支持的所有选项名字
     */
    @GET("/cgi-bin/hi3510/getsecondmenuitem.cgi")
    Observable<String> getSecondMenuItem(@Query("-workmode") String workMode, @Query("-name") String name);

    /**
     * 设置指定参数的值
     */
    @GET("/cgi-bin/hi3510/setcurparameter.cgi")
    Observable<String> setCurParameter(@Query("-workmode") String workMode, @Query("-name") String name, @Query("-value") String value);


}
