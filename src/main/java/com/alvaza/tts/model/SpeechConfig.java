/*
 * Writes the speech.config message: timestamp, JSON content type and path headers, a blank line,
 * then JSON naming the output format and boundary options, with sentence boundaries always off.
 */
package com.alvaza.tts.model;

import com.alvaza.tts.constant.OutputFormat;
import com.alvaza.tts.util.Tools;

/**
 * The configuration message sent before synthesis: the audio format and whether word
 * boundaries are reported.
 */
public class SpeechConfig {
    private final OutputFormat outputFormat;

    private SpeechConfig(OutputFormat outputFormat) {
        this.outputFormat = outputFormat;
    }

    public static SpeechConfig of(OutputFormat outputFormat) {
        // A null format falls back to audio_24khz_48kbitrate_mono_mp3, so value never dereferences
        // null.
        return new SpeechConfig(outputFormat == null ? OutputFormat.audio_24khz_48kbitrate_mono_mp3 : outputFormat);
    }

    public OutputFormat getOutputFormat() {
        return outputFormat;
    }

    /**
     * The flag is written inside quotes, giving the string "true" or "false" in the JSON.
     */
    public String value(boolean wordBoundaryEnabled) {
        return "X-Timestamp:" + Tools.getTime() + "\r\n"
                + "Content-Type:application/json; charset=utf-8\r\n"
                + "Path:speech.config\r\n\r\n"
                + "{\"context\":{\"synthesis\":{\"audio\":{\"metadataoptions\":{"
                + "\"sentenceBoundaryEnabled\":\"false\",\"wordBoundaryEnabled\":\"" + wordBoundaryEnabled + "\"},"
                + "\"outputFormat\":\"" + outputFormat.getValue() + "\"}}}}";
    }
}
