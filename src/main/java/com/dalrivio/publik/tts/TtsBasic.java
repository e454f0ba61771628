package com.dalrivio.publik.tts;

/**
 * Text-to-speech of the caption tool: the cloud account (access key pair and security token) it
 * signs its requests with.
 */
public class TtsBasic {
    public static String accessKeyId;
    public static String accessKeySecret;
    public static String securityToken;

    public static void setKey(String accessKeyId, String accessKeySecret, String securityToken) {
        TtsBasic.accessKeyId = accessKeyId;
        TtsBasic.accessKeySecret = accessKeySecret;
        TtsBasic.securityToken = securityToken;
    }
}
