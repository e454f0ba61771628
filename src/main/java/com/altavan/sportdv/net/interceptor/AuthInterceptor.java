/*
 * Adds the stored token (when one exists), the default time zone ID and the current language code
 * as headers to each request.
 */
package com.altavan.sportdv.net.interceptor;

import android.text.TextUtils;

import com.altavan.commlib.utils.LanguageUtils;
import com.altavan.sportdv.utils.SPUtils;

import java.io.IOException;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {

    public String token;

    public void clearToken() {
        this.token = null;
    }

    /**
     * Loads the token from stored preferences when the cached value is null or empty. After
     * clearToken, the next request reloads it, and an empty stored value leaves the token empty,
     * so no token header is sent.
     */
    public String getToken() {
        if (TextUtils.isEmpty(this.token)) {
            this.token = SPUtils.getString("SP_USER_TOKEN", "");
        }
        return this.token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (!TextUtils.isEmpty(getToken())) {
            builder.addHeader("token", getToken());
        }
        builder.addHeader("timeZone", TimeZone.getDefault().getID());
        builder.addHeader("language", LanguageUtils.getLanguageCode(LanguageUtils.getCurrentLanguage()));
        return chain.proceed(builder.build());
    }
}
