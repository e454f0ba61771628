/*
 * Holds one shared instance that lazily builds a single OkHttp client and the Retrofit service
 * proxies for the Facebook Graph and Google OAuth APIs. Every Retrofit instance from
 * createRetrofit reuses that OkHttp client, so its ten-second connect timeout and its interceptor
 * apply to all calls. The interceptor passes each request through liveRequest. When a system
 * property is set, liveRequest can rewrite the scheme, host and port of requests bound for the
 * Google and Facebook hosts.
 */
package com.altavan.thirdplatform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altavan.thirdplatform.facebook.FaceBookAPI;
import com.altavan.thirdplatform.google.GoogleAPI;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    public final Charset utf8Charset = Charset.forName("UTF-8");

    /**
     * Created when the class loads; getInstance returns this same object, so the cached client and
     * APIs below are shared by all callers.
     */
    public static final RetrofitClient INSTANCE = new RetrofitClient();

    public FaceBookAPI faceBookApi;

    public GoogleAPI googleApi;

    public OkHttpClient okHttpClient;

    public static RetrofitClient getInstance() {
        return INSTANCE;
    }

    public final OkHttpClient getOkHttpClient() {
        // Built on first use and cached, so later calls return the same client. The interceptor
        // hands every outgoing request to liveRequest before it is sent.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(chain -> chain.proceed(liveRequest(chain.request())))
                    .build();

        }
        return okHttpClient;
    }

    /**
     * Setting (system property) that points the YouTube and Facebook live calls, whose addresses
     * are absolute in the APIs, at another server.
     */
    public static final String LIVE_BASE_URL_PROPERTY = "live.base.url";

    static Request liveRequest(Request request) {
        HttpUrl live = HttpUrl.parse(System.getProperty(LIVE_BASE_URL_PROPERTY, ""));
        if (live == null || !request.url().host().matches("(oauth2|www|content)\\.googleapis\\.com|graph\\.facebook\\.com")) {
            return request;
        }
        return request.newBuilder().url(request.url().newBuilder().scheme(live.scheme()).host(live.host()).port(live.port()).build()).build();
    }

    /**
     * Each call builds a fresh Gson and Retrofit, but all of them share the one OkHttp client.
     * Relative endpoint paths resolve against baseUrl.
     */
    public final Retrofit createRetrofit(String baseUrl) {
        Gson gson = new GsonBuilder().create();
        return new Retrofit.Builder()
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    public FaceBookAPI getFaceBookApi() {
        if (faceBookApi == null) {
            // The base URL only matters for relative paths; the absolute URL declared in
            // FaceBookAPI takes precedence over it.
            faceBookApi = createRetrofit("https://graph.facebook.com").create(FaceBookAPI.class);
        }
        return faceBookApi;
    }

    public GoogleAPI getGoogleApi() {
        if (googleApi == null) {
            googleApi = createRetrofit("https://oauth2.googleapis.com").create(GoogleAPI.class);
        }
        return googleApi;
    }
}
