package com.alvaza.tts;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import okio.ByteString;

class Util {
    private static final String TAG = "Util";

    /**
     * Writes the audio to outPath, replacing any existing file. Returns the absolute path, or null
     * when the audio is empty, the written file is empty, or an exception is thrown.
     */
    public static String writeAudio(ByteString audio, String outPath) {
        try {
            byte[] bytes = audio.toByteArray();
            if (bytes.length == 0) {
                new StringBuilder()
                        .append("writeAudio: ").append(bytes.length).append(" :").append(Arrays.toString(bytes));
                return null;
            }
            String outputPath = new File(outPath).getAbsolutePath();
            File outputAudioFile = new File(outputPath);
            if (outputAudioFile.exists()) {
                outputAudioFile.delete();
            }
            try (FileOutputStream fos = new FileOutputStream(outputAudioFile)) {
                fos.write(bytes);
                fos.flush();
            }
            // Re-reads the length through a fresh File. An empty result is deleted so no
            // zero-length file is left behind.
            File outputAudio = new File(outputPath);
            if (outputAudio.length() > 0) {
                return outputAudioFile.getAbsolutePath();
            } else {
                new StringBuilder()
                        .append("writeAudio: ").append(outputAudio.length())
                        .append(" ,outputAudioFile ").append(outputAudioFile.getAbsolutePath());
                if (outputAudio.exists()) {
                    outputAudio.delete();
                }
                return null;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }
}
