package com.pelvovik.demo.textToSpeech;

import com.pelvovik.fragment.subtitle.tts.ItemVoice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The text-to-speech demo's shared state and helpers: the voice last chosen (the default of the
 * voice list, which a new screen starts with) and the reading of an imported text file.
 */
public class Util {
    private static ItemVoice voice;

    public static ItemVoice getVoice() {
        return voice;
    }

    public static void setVoice(ItemVoice itemVoice) {
        voice = itemVoice;
    }

    /**
     * The whole stream as UTF-8 text; the stream is closed. A read error gives the text read so far.
     */
    public static String readText(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream input = in) {
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
