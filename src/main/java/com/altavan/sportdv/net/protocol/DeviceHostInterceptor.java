package com.altavan.sportdv.net.protocol;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each request for a camera address where {@link DeviceHost} points it (the device Retrofits'
 * base URLs and the absolute URLs of the API interfaces). Other requests go out unchanged.
 */
public class DeviceHostInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        String mapped = DeviceHost.url(url);
        if (!mapped.equals(url)) {
            HttpUrl newUrl = HttpUrl.parse(mapped);
            if (newUrl != null) {
                request = request.newBuilder().url(newUrl).build();
            }
        }
        return chain.proceed(request);
    }
}
