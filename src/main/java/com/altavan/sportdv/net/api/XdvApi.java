/*
 * Fetches four files from the camera as raw text. Each path is a full URL, which Retrofit uses as
 * given instead of the client's base URL.
 */
package com.altavan.sportdv.net.api;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface XdvApi {

    @GET("http://192.168.10.1:8082/usr/share/minigui/res/lang/setting_keys.xml")
    Observable<String> getSettingKeys();

    @GET("http://192.168.10.1:8082/usr/share/app/sdv/net_config.lua")
    Observable<String> getNetConfig();

    @GET("http://192.168.10.1:8082/usr/share/minigui/res/lang/zh-EN.xml")
    Observable<String> getLanguageFile();

    @GET("http://192.168.100.1/system/etc/settings.xml")
    Observable<String> getSettingsXml();
}
