package com.altavan.sportdv.di;

import com.altavan.sportdv.net.api.CnestApi;
import com.altavan.sportdv.net.api.DownloadAPI;
import com.altavan.sportdv.net.api.GkuvisionDVApi;
import com.altavan.sportdv.net.api.HisiDV2Api;
import com.altavan.sportdv.net.api.HisiDVApi;
import com.altavan.sportdv.net.api.IcatchV77Api;
import com.altavan.sportdv.net.api.NovatekApi;
import com.altavan.sportdv.net.api.XdvApi;
import com.altavan.sportdv.net.interceptor.AuthInterceptor;
import com.altavan.sportdv.net.protocol.mstart.Ek7000ProMstartApi;
import com.altavan.sportdv.net.protocol.mstart.GO9MstartApi;
import com.altavan.sportdv.net.protocol.mstart.MstartApi;
import com.altavan.sportdv.net.protocol.mstart.NewMstartApi;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

/**
 * Lets code that Hilt does not inject reach these bindings. The API getters go through unscoped
 * provider methods, so each call builds a new service object. Every getter needs a matching
 * binding in the installed component, or the build fails.
 */
@EntryPoint
@InstallIn(SingletonComponent.class)
public interface ApiServiceEntryPoint {

    /**
     * 获取 icatch 网络请求接口
     */
    IcatchV77Api getIcatchV77Api();

    /**
     * 获取 GO9 网络请求接口
     */
    GO9MstartApi getGo9MstartApi();

    /**
     * 获取 mstart 网络请求接口
     */
    MstartApi getMstartApi();

    /**
     * 获取新 mstart 网络请求接口
     */
    NewMstartApi getNewMstartApi();

    /**
     * 获取 ek7000 mstart 网络请求接口
     */
    Ek7000ProMstartApi getEk7000ProMstartApi();

    /**
     * 获取 gkuvision 网络请求接口
     */
    GkuvisionDVApi getGkuvisionDvApi();

    /**
     * 获取 novatek 网络请求接口
     */
    NovatekApi getNovatekApi();

    /**
     * 获取 hisiDv2 网络请求接口
     */
    HisiDV2Api getHisiDv2Api();

    /**
     * 获取 xdv 网络请求接口
     */
    XdvApi getXdvApi();

    /**
     * 获取 cnest 网络请求接口
     */
    CnestApi getCnestApi();

    /**
     * 获取 hisi 网络请求接口
     */
    HisiDVApi getHisiDvApi();

    /**
     * 获取下载请求接口
     */
    DownloadAPI getDownloadApi();

    /**
     * 获取鉴权拦截器
     */
    AuthInterceptor getAuthInterceptor();
}
