/*
 * Logs each OkHttp call at verbose level under the HttpLogger tag. It writes a request line before
 * the call proceeds, then either the failure or the status code, URL, elapsed milliseconds and up
 * to 64 KB of the body.
 */
package com.altavan.commlib.utils;

import androidx.annotation.NonNull;

import com.altavan.commlib.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each HTTP call: method and URL, then the answer's code, time taken and body.
 */
public class HttpLoggerInterceptor implements Interceptor {

    private static final String TAG = "HttpLogger";

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        LogUtil.logVerboseWithTag(TAG, "--> " + request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response;
        try {
            // A failed call is logged and then rethrown unchanged, so callers still see the
            // IOException.
            response = chain.proceed(request);
        } catch (IOException e) {
            LogUtil.logVerboseWithTag(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        // The nanoTime difference divided by 1,000,000 gives milliseconds; for example,
        // 250,000,000 ns is logged as 250ms.
        long tookMs = (System.nanoTime() - start) / 1_000_000;
        // peekBody copies at most 64 KB, leaving the real response body unread for the caller.
        LogUtil.logVerboseWithTag(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + "ms) "
                + response.peekBody(64 * 1024).string());
        return response;
    }
}
