/*
 * Builds the HTTP stack: OkHttp clients, the Retrofit instances layered on them, and the Gson used
 * to read cloud JSON. Clients are created first and passed into the Retrofit builders. The device
 * Retrofits pair scalar and JAXB converters with clients carrying device interceptors. The cloud
 * Retrofits use createGson and the auth client. The download Retrofit builds its own client, and
 * every client uses 180-second connect, read and write timeouts. The three qualifier annotations
 * keep apart the several OkHttpClient and Retrofit bindings.
 */
package com.altavan.sportdv.di;

import android.content.Context;
import com.altavan.sportdv.net.protocol.DeviceHostInterceptor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.altavan.commlib.utils.HttpLoggerInterceptor;
import com.altavan.mall.model.rep.ApiResponse;
import com.altavan.sportdv.bean.BaseResponse;
import com.altavan.sportdv.net.interceptor.AuthInterceptor;
import com.altavan.sportdv.net.interceptor.DvIpChangeInterceptor;
import com.altavan.sportdv.net.interceptor.HandlerResultInterceptor;
import com.altavan.sportdv.utils.gson.BaseResponseJsonDeserializer;
import com.altavan.sportdv.utils.gson.DataNullJsonDeserializer;
import com.altavan.sportdv.utils.gson.DoubleDefault0Adapter;
import com.altavan.sportdv.utils.gson.FloatDefault0Adapter;
import com.altavan.sportdv.utils.gson.IntegerDefault0Adapter;
import com.altavan.sportdv.utils.gson.LongDefault0Adapter;

import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Qualifier;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.jaxb.JaxbConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@dagger.Module
@InstallIn(SingletonComponent.class)
public final class HttpModule {

    /**
     * Base URL of the cloud API: the system property cloud.base.url where set (a stand-in server on
     * this machine), else https://cloud.example.
     */
    public static String cloudBaseUrl() {
        return System.getProperty("cloud.base.url", "https://cloud.example");
    }

    /**
     * 创建Gson
     */
    public static Gson createGson() {
        // Gson looks up adapters by exact type, and int and Integer are different types to it.
        // Each number adapter is therefore registered twice, once for the primitive and once for
        // the boxed form, to cover both kinds of field.
        return new GsonBuilder()
                .registerTypeAdapter(BaseResponse.class, new BaseResponseJsonDeserializer())
                // 添加DataNullJsonDeserializer
                .registerTypeAdapter(ApiResponse.class, new DataNullJsonDeserializer())
                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                .registerTypeAdapter(long.class, new LongDefault0Adapter())
                .registerTypeAdapter(Float.class, new FloatDefault0Adapter())
                .registerTypeAdapter(float.class, new FloatDefault0Adapter())
                .registerTypeAdapter(List.class, (JsonDeserializer<List>) (json, typeOfT, context) -> {
                    // A JSON array is read item by item through the context, so item types still
                    // get the adapters registered above.
                    if (json.isJsonArray()) {
                        JsonArray jsonArray = json.getAsJsonArray();
                        // The target type must carry a type argument, as in List<Item>, which
                        // gives Item here; for a raw List this cast fails.
                        Type itemType = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];

                        List list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            list.add(context.deserialize(jsonArray.get(i), itemType));
                        }
                        return list;
                    }
                    // Any value that is not an array, such as an object or a string, becomes an
                    // empty immutable list.
                    return Collections.emptyList();
                })
                .create();
    }

    /**
     * The download client has its own interceptors and no converter factory. Services built on it
     * can only return raw bodies such as ResponseBody, wrapped in RxJava types by the call
     * adapter.
     */
    public static Retrofit provideDownloadRetrofit() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Connection: close asks the server to drop the connection after each
                        // response, so a long transfer does not leave a connection open for reuse.
                        return chain.proceed(chain.request().newBuilder().addHeader("Connection", "close").build());
                    }
                })
                .addInterceptor(new DeviceHostInterceptor())
                .build();

        // Only DeviceHostInterceptor and the Connection header sit on this client. The base URL is
        // the fixed device address, the same one the other device Retrofits use.
        return new Retrofit.Builder()
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("http://192.168.0.1")
                .build();
    }

    /**
     * Each call makes a new AuthInterceptor; nothing here shares one between clients.
     */
    public static AuthInterceptor provideAuthInterceptor() {
        return new AuthInterceptor();
    }

    /**
     * Retrofit tries converters in the order added. Scalars takes String and primitive bodies
     * first, and JAXB handles XML-bound types. RxJava2CallAdapterFactory lets service methods
     * return Observable, Single and similar types.
     */
    public static Retrofit provideDeviceRetrofit(OkHttpClient deviceOkHttpClient) {
        return new Retrofit.Builder()
                .client(deviceOkHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(JaxbConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("http://192.168.0.1")
                .build();
    }

    /**
     * Same converters and base URL as provideDeviceRetrofit; it differs only in the client passed
     * in, which should be the one with DvIpChangeInterceptor.
     */
    public static Retrofit provideDeviceIPInterceptorRetrofit(OkHttpClient deviceIPInterceptorOkHttpClient) {
        return new Retrofit.Builder()
                .client(deviceIPInterceptorOkHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(JaxbConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("http://192.168.0.1")
                .build();
    }

    /**
     * OkHttp runs application interceptors in the order added, so HttpLoggerInterceptor sees the
     * outgoing request before DeviceHostInterceptor and DvIpChangeInterceptor, and sees the
     * response last.
     */
    public static OkHttpClient provideDeviceIPInterceptorOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggerInterceptor())
                .addInterceptor(new DeviceHostInterceptor())
                .addInterceptor(new DvIpChangeInterceptor())
                .build();
    }


    /**
     * Like provideDeviceIPInterceptorOkHttpClient, but without DvIpChangeInterceptor.
     */
    public static OkHttpClient provideDeviceOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggerInterceptor())
                .addInterceptor(new DeviceHostInterceptor())
                .build();
    }

    /**
     * The context argument is not read. authInterceptor runs before HandlerResultInterceptor on
     * each request, and after it on each response.
     */
    public static OkHttpClient provideOkHttpClient(Context context, AuthInterceptor authInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS);

        builder.addInterceptor(authInterceptor)
                .addInterceptor(new HandlerResultInterceptor());

        return builder.build();
    }

    /**
     * Differs from provideOkHttpClient only in leaving out HandlerResultInterceptor; context is
     * not read here either.
     */
    public static OkHttpClient provideMallOkHttpClient(Context context, AuthInterceptor authInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS);


        builder.addInterceptor(authInterceptor);

        return builder.build();
    }

    /**
     * No call adapter is added, so services on this Retrofit return Call rather than RxJava types.
     * createGson is called again, giving this instance its own Gson.
     */
    public static Retrofit provideMallRetrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .baseUrl(cloudBaseUrl())
                .build();
    }


    /**
     * Same base URL and Gson setup as provideMallRetrofit, plus RxJava2CallAdapterFactory so
     * services can return RxJava types.
     */
    public static Retrofit provideCnestRetrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(cloudBaseUrl())
                .build();
    }

    @Qualifier
    public @interface DeviceQualifier {
    }

    @Qualifier
    public @interface DeviceIpIntercepterQualifier {
    }

    @Qualifier
    public @interface DownloadQualifier {
    }

}
