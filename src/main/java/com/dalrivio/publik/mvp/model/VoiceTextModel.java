package com.dalrivio.publik.mvp.model;

import com.pelvovik.api.TokenCallback;

/**
 * Credentials of the cloud's speech-to-text service that the voice caption tool signs its
 * requests with: a fixed key pair, or a callback that hands out temporary tokens.
 */
public class VoiceTextModel {
    public static String secretId;
    public static String secretKey;
    public static TokenCallback tokenCallback;

    public static void setKey(String secretId, String secretKey, TokenCallback tokenCallback) {
        VoiceTextModel.secretId = secretId;
        VoiceTextModel.secretKey = secretKey;
        VoiceTextModel.tokenCallback = tokenCallback;
    }
}
