/*
 * Hilt module in the singleton component that turns one injected Retrofit into the device-specific
 * service interfaces. Most providers call newBuilder on it, which keeps its shared setup while
 * setting a fixed or companion-supplied base URL. Three of them also swap in their own
 * OkHttpClient with longer timeouts, logging and DeviceHostInterceptor. CnestApi and DownloadAPI
 * are created from the injected Retrofit as it is. No provider is scoped, so every injection
 * reruns its method and builds a new Retrofit and, where one is configured, a new client.
 */
package com.altavan.sportdv.di;

import com.altavan.commlib.utils.HttpLoggerInterceptor;
import com.altavan.sportdv.net.api.CnestApi;
import com.altavan.sportdv.net.api.DownloadAPI;
import com.altavan.sportdv.net.api.GkuvisionDVApi;
import com.altavan.sportdv.net.api.HisiDV2Api;
import com.altavan.sportdv.net.api.HisiDVApi;
import com.altavan.sportdv.net.api.IcatchV77Api;
import com.altavan.sportdv.net.api.NovatekApi;
import com.altavan.sportdv.net.protocol.DeviceHostInterceptor;
import com.altavan.sportdv.net.api.XdvApi;
import com.altavan.sportdv.net.protocol.mstart.Ek7000ProMstartApi;
import com.altavan.sportdv.net.protocol.mstart.GO9MstartApi;
import com.altavan.sportdv.net.protocol.mstart.MstartApi;
import com.altavan.sportdv.net.protocol.mstart.NewMstartApi;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/***
 * 网络请求API服务
 */
@Module
@InstallIn(SingletonComponent.class)
public final class ApiServiceModule {

    /**
     * Replacing the client drops whatever client the injected Retrofit had, so its interceptors do
     * not apply here. The pool keeps zero idle connections, so each request opens a fresh
     * connection. NO_PROXY sends traffic straight to the device even when a system proxy is set.
     * Interceptors run in the order they are added: the logger first, then DeviceHostInterceptor.
     */
    @Provides
    public static IcatchV77Api provideIcatchV77Api(Retrofit retrofit) {
        return retrofit.newBuilder()
                .baseUrl("http://192.168.169.1")
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder()
                        .connectTimeout(93, TimeUnit.SECONDS)
                        .proxy(Proxy.NO_PROXY)
                        .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
                        .writeTimeout(93, TimeUnit.SECONDS)
                        .readTimeout(93, TimeUnit.SECONDS)
                        .addInterceptor(new HttpLoggerInterceptor())
                        .addInterceptor(new DeviceHostInterceptor())
                        .build())
                .build()
                .create(IcatchV77Api.class);
    }

    /**
     * The base URL is read from the GO9MstartApi companion each time this runs, so a change there
     * reaches only instances built afterwards.
     */
    @Provides
    public static GO9MstartApi provideGO9MstartApi(Retrofit retrofit) {
        return retrofit.newBuilder()
                .baseUrl(GO9MstartApi.Companion.getBaseUrl())
                .build()
                .create(GO9MstartApi.class);
    }

    @Provides
    public static MstartApi provideMstartApi(Retrofit retrofit) {
        return retrofit.newBuilder()
                .baseUrl(MstartApi.Companion.getBaseUrl())
                .build()
                .create(MstartApi.class);
    }

    @Provides
    public static NewMstartApi provideNewMstartApi(Retrofit retrofit) {
        return retrofit.newBuilder()
                .baseUrl(NewMstartApi.Companion.getBaseUrl())
                .build()
                .create(NewMstartApi.class);
    }

    @Provides
    public static Ek7000ProMstartApi provideEk7000ProMstartApi(Retrofit retrofit) {
        return retrofit.newBuilder()
                .baseUrl("http://192.168.1.1")
                .build()
                .create(Ek7000ProMstartApi.class);
    }

    @Provides
    public static GkuvisionDVApi provideGkuvisionDVApi(Retrofit retrofit) {
        return retrofit.newBuilder()
                .baseUrl("http://192.168.0.1")
                .build()
                .create(GkuvisionDVApi.class);
    }

    /**
     * The XML converter is appended after any converters inherited from the injected Retrofit.
     * Retrofit uses the first factory that accepts a type, so inherited factories get first say on
     * each body.
     */
    @Provides
    public static NovatekApi provideNovatekApi(Retrofit retrofit) {
        return retrofit.newBuilder()
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .baseUrl("http://192.168.1.254")
                .client(new OkHttpClient.Builder()
                        .connectTimeout(62, TimeUnit.SECONDS)
                        .writeTimeout(62, TimeUnit.SECONDS)
                        .readTimeout(62, TimeUnit.SECONDS)
                        .addInterceptor(new HttpLoggerInterceptor())
                        .addInterceptor(new DeviceHostInterceptor())
                        .build())
                .build()
                .create(NovatekApi.class);
    }

    /**
     * Uses the same base URL as HisiDVApi and GkuvisionDVApi but its own client, so only calls
     * through this interface get the 62-second timeouts and the two interceptors.
     */
    @Provides
    public static HisiDV2Api provideHisiDV2Api(Retrofit retrofit) {
        return retrofit.newBuilder()
                .baseUrl("http://192.168.0.1")
                .client(new OkHttpClient.Builder()
                        .connectTimeout(62, TimeUnit.SECONDS)
                        .writeTimeout(62, TimeUnit.SECONDS)
                        .readTimeout(62, TimeUnit.SECONDS)
                        .addInterceptor(new HttpLoggerInterceptor())
                        .addInterceptor(new DeviceHostInterceptor())
                        .build())
                .build()
                .create(HisiDV2Api.class);
    }

    /**
     * The base URL carries an explicit port, and every relative path in XdvApi is resolved against
     * it.
     */
    @Provides
    public static XdvApi provideXdvApi(Retrofit retrofit) {
        return retrofit.newBuilder()
                .baseUrl("http://192.168.10.1:8082")
                .build()
                .create(XdvApi.class);
    }

    /**
     * There is no newBuilder call, so CnestApi shares the injected Retrofit's base URL, converters
     * and client unchanged.
     */
    @Provides
    public static CnestApi provideCnestApi(Retrofit retrofit) {
        return retrofit
                .create(CnestApi.class);
    }

    @Provides
    public static HisiDVApi provideHisiDVApi(Retrofit retrofit) {
        return retrofit.newBuilder()
                .baseUrl("http://192.168.0.1")
                .build()
                .create(HisiDVApi.class);
    }

    @Provides
    public static DownloadAPI provideDownloadApi(Retrofit retrofit) {
        return retrofit.create(DownloadAPI.class);
    }

}
