/*
 * Holds process-wide static credentials for a subtitle service. isConfigured is true when both
 * keys are non-empty or a token callback has been set, so either route is enough.
 */
package com.pelvovik.mvp.model;

import android.text.TextUtils;

import com.pelvovik.api.TokenCallback;

public class SubtitleFragmentModel {
    public static String secretKey;
    public static String accessKey;
    public static TokenCallback tokenCallback;

    public static boolean isConfigured() {
        return (!TextUtils.isEmpty(secretKey) && !TextUtils.isEmpty(accessKey)) || tokenCallback != null;
    }

    public static void setTokenCallback(TokenCallback tokenCallback) {
        SubtitleFragmentModel.tokenCallback = tokenCallback;
    }

    public static void setCredentials(String appId, String accessKey, String secretKey) {
        SubtitleFragmentModel.accessKey = accessKey;
        SubtitleFragmentModel.secretKey = secretKey;
    }

    public static String getAccessKey() {
        return accessKey;
    }

    public static String getSecretKey() {
        return secretKey;
    }
}
