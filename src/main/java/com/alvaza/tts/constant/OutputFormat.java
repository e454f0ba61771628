package com.alvaza.tts.constant;

/**
 * Audio formats the speech service can return, under the names it takes.
 */
public enum OutputFormat {
    audio_16khz_32kbitrate_mono_mp3("audio-16khz-32kbitrate-mono-mp3"),
    audio_24khz_48kbitrate_mono_mp3("audio-24khz-48kbitrate-mono-mp3"),
    audio_24khz_96kbitrate_mono_mp3("audio-24khz-96kbitrate-mono-mp3"),
    audio_48khz_192kbitrate_mono_mp3("audio-48khz-192kbitrate-mono-mp3"),
    webm_24khz_16bit_mono_opus("webm-24khz-16bit-mono-opus");

    private final String value;

    OutputFormat(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
