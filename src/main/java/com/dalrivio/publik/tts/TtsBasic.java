package com.dalrivio.publik.tts;

import android.content.Context;
import android.text.TextUtils;

/**
 * Text-to-speech of the caption tool: the cloud account (access key pair and security token) it
 * signs its requests with.
 */
public class TtsBasic {
    public static String accessKeyId;
    public static String accessKeySecret;
    public static String securityToken;
    public static Context appContext;

    /** Set while a synthesis runs; clearing it abandons the one in progress. */
    public boolean running;
    /** Set while a voice preview plays. */
    public boolean playing;
    public final AudioPlayer player;
    public final TtsCallback callback;

    public TtsBasic(Context context, AudioPlayer player, TtsCallback callback) {
        this.player = player;
        this.callback = callback;
    }

    public static void setKey(String accessKeyId, String accessKeySecret, String securityToken) {
        TtsBasic.accessKeyId = accessKeyId;
        TtsBasic.accessKeySecret = accessKeySecret;
        TtsBasic.securityToken = securityToken;
    }

    /** Dubbing is offered only once the cloud account is set. */
    public static boolean isConfigured() {
        return !TextUtils.isEmpty(accessKeyId) && !TextUtils.isEmpty(accessKeySecret);
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The cloud synthesis SDK is not part of this build, so the engine never becomes ready and the
     * dubbing panel reports that it could not start.
     */
    public boolean isReady() {
        return false;
    }

    /** Synthesizes text with the speaker's voice, to a file or as a preview; needs a ready engine. */
    public void startSynthesis(String text, boolean toFile, String speaker, String format, String sampleRate) {
        running = isReady() && !TextUtils.isEmpty(text);
    }

    /** Stops the voice preview. */
    public void stop() {
        playing = false;
        if (player != null) {
            player.stop();
        }
    }

    /** Stops whatever runs when the dubbing panel closes. */
    public void release() {
        running = false;
        stop();
    }
}
