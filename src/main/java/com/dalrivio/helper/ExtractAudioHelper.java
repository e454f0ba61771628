package com.dalrivio.helper;

import android.content.Context;

import com.alvaza.BaseVirtual;
import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.VideoConfig;

/**
 * Extracts the sound track of a media file into an audio file.
 */
public class ExtractAudioHelper {

    public interface Callback {
        void onProgress(int weight, int progress);

        void onCompressComplete(String path);

        void onCompressError(int code);
    }

    /**
     * The export settings of an extraction.
     */
    public static VideoConfig createVideoConfig(boolean enablePreprocess) {
        return new VideoConfig(enablePreprocess);
    }

    /**
     * Exports the sound of mediaPath to outputPath; the callback gets the engine's progress, then
     * the output path or the engine's result code.
     */
    public static void extract(Context context, String mediaPath, String outputPath, Callback callback) {
        try {
            VirtualAudio virtualAudio = new VirtualAudio(context);
            virtualAudio.addMusic(BaseVirtual.createMusic(mediaPath));
            virtualAudio.export(context, outputPath, new AudioConfig(), new ExportListener() {
                @Override
                public void onExportStart() {
                }

                @Override
                public boolean onExporting(int progress, int max) {
                    callback.onProgress(max, progress);
                    return true;
                }

                @Override
                public void onExportEnd(int result, int extra, String info) {
                    if (result >= BaseVirtual.RESULT_SUCCESS) {
                        callback.onCompressComplete(outputPath);
                    } else {
                        callback.onCompressError(result);
                    }
                }
            });
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            callback.onCompressError(-1);
        }
    }

    /**
     * The export settings of sound taken for speech recognition: 44.1 kHz stereo at 128 kbps, or
     * for a long recording 16 kHz mono at 32 kbps, which keeps the file small.
     */
    public static AudioConfig createAudioConfig(boolean longAudio) {
        AudioConfig config = new AudioConfig();
        if (longAudio) {
            config.setAudioEncodingParameters(1, 16000, 32 * 1000);
        } else {
            config.setAudioEncodingParameters(2, 44100, 128 * 1000);
        }
        return config;
    }
}
