/*
 * Supplies the native side of recognition: it picks and loads a native library to match the CPU,
 * creates recognizer contexts, and turns a WAV file into float samples. Context creation throws
 * when the native call returns 0.
 */
package com.pelvovik.whisper;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class WhisperUtils {
    /**
     * Joins lines with no separator between them and returns null on any read error.
     */
    public static String readCpuInfo() {
        try {
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            return builder.toString();
        } catch (IOException e) {
            return null;
        }
    }


    public static WhisperContext createContextFromAsset(AssetManager assetManager, String assetPath) {
        long nativePtr = WhisperLib.initContextFromAsset(assetManager, assetPath);
        if (nativePtr == 0) {
            throw new RuntimeException("Couldn't create context from asset " + assetPath);
        }
        return new WhisperContext(nativePtr);
    }

    public static WhisperContext createContextFromPath(String modelPath) {
        long nPtr = WhisperLib.initContext(modelPath);
        if (nPtr == 0) {
            throw new RuntimeException("Couldn't create context with path " + modelPath);
        }
        return new WhisperContext(nPtr);
    }

    /**
     * Reads the whole file into memory, then treats everything after byte 44 as 16-bit samples; an
     * odd trailing byte is dropped. A file under 44 bytes makes position throw
     * IllegalArgumentException.
     */
    public static float[] readWavSamples(File path) throws IOException {
        ByteArrayOutputStream audioBytes = new ByteArrayOutputStream();
        try (InputStream inStream = new FileInputStream(path)) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inStream.read(buffer)) > -1) {
                audioBytes.write(buffer, 0, bytesRead);
            }
            audioBytes.flush();
        }

        // skip the 44-byte WAV header, samples are 16-bit little-endian PCM
        ByteBuffer audioBuffer = ByteBuffer.wrap(audioBytes.toByteArray());
        audioBuffer.order(ByteOrder.LITTLE_ENDIAN);
        audioBuffer.position(44);
        ShortBuffer shortBuffer = audioBuffer.asShortBuffer();
        float[] samples = new float[shortBuffer.limit()];
        short[] shortBytes = new short[samples.length];
        shortBuffer.get(shortBytes);
        for (int i = 0; i < samples.length; i++) {
            // Scales each sample to about -1..1: -32768 gives about -1.00003, which the clamp
            // turns into -1, while 32767 gives exactly 1.
            samples[i] = ((float) shortBytes[i]) / 32767.0f;
            samples[i] = Math.max(-1f, Math.min(samples[i], 1f));
        }
        return samples;
    }

    /**
     * Chooses by the device's preferred ABI and the /proc/cpuinfo flags. armeabi-v7a with vfpv4
     * loads whisper_vfpv4, arm64-v8a with fphp loads whisper_v8fp16_va, and every other case,
     * including an unreadable cpuinfo, loads whisper. System.loadLibrary ignores repeat calls with
     * the same name.
     */
    public static void loadNativeLibrary() {
        String abi = Build.SUPPORTED_ABIS[0];
        boolean useVFPLib = false;
        boolean useFPLib = false;
        if (isArmV7()) {
            String cpuInfo = readCpuInfo();
            boolean hasVFP = cpuInfo != null && cpuInfo.contains("vfpv4");
            if (hasVFP) {
                useVFPLib = true;
            }
        } else if (isArm64()) {
            String cpuInfo = readCpuInfo();
            boolean hasVFP = cpuInfo != null && cpuInfo.contains("fphp");
            if (hasVFP) {
                useFPLib = true;
            }
        }
        if (useVFPLib) {
            System.loadLibrary("whisper_vfpv4");
        } else if (useFPLib) {
            System.loadLibrary("whisper_v8fp16_va");
        } else {
            System.loadLibrary("whisper");
        }
    }

    /**
     * Checks only the first, most preferred entry of Build.SUPPORTED_ABIS.
     */
    public static boolean isArmV7() {
        String abi = Build.SUPPORTED_ABIS[0];
        return "armeabi-v7a".equals(abi);
    }

    public static boolean isArm64() {
        String abi = Build.SUPPORTED_ABIS[0];
        return "arm64-v8a".equals(abi);
    }
}
