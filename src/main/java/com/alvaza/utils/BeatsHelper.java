package com.alvaza.utils;

import android.content.Context;

import com.alvaza.Music;
import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;

import java.util.List;

/**
 * Beat points of a music file, and music exported to a plain audio file, through an audio
 * timeline; results and failures go to the callback.
 */
public class BeatsHelper {

    public interface CadenceTimeCallback {

        void onGetCadenceTime(String path, List leadLineTime);

        void onMusicPath(String path);

        void onError(String msg);
    }

    private final CadenceTimeCallback callback;

    public BeatsHelper(CadenceTimeCallback callback) {
        this.callback = callback;
    }

    /**
     * The beat times (seconds) of the music at path, found with the given sensitivity.
     */
    public void getCadenceTime(Context context, String path, float sensitivity) {
        VirtualAudio audio = new VirtualAudio(context);
        try {
            audio.addMusic(path);
        } catch (InvalidArgumentException e) {
            callback.onError(e.getMessage());
            return;
        }
        audio.getCadenceTime(sensitivity, cadenceTime -> callback.onGetCadenceTime(path, cadenceTime));
    }

    /**
     * Exports music to outPath; the path is reported when the export succeeds.
     */
    public void convertAudio(Context context, Music music, String outPath) {
        VirtualAudio audio = new VirtualAudio(context);
        try {
            audio.addMusic(music);
        } catch (InvalidArgumentException e) {
            callback.onError(e.getMessage());
            return;
        }
        audio.export(context, outPath, new AudioConfig(), new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                if (result >= 0) {
                    callback.onMusicPath(outPath);
                } else {
                    callback.onError(info);
                }
            }
        });
    }
}
