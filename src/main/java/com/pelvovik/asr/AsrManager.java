/*
 * Picks a speech-recognition engine from a type string and merges a list of Music tracks into one
 * audio file for it. createAsr maps the type and language to a cloud, Tencent or on-device engine.
 * exportMusicAudio mixes the tracks with VirtualAudio and reports progress, the output path or a
 * failure through MusicMergeCallback. getAudioFormat gives the file suffix that the chosen engine
 * takes.
 */
package com.pelvovik.asr;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.asr.internal.FasterWhisperAsr;
import com.pelvovik.asr.internal.FunAsr;
import com.pelvovik.asr.internal.LocalAsr;
import com.pelvovik.asr.internal.TencentAsr;
import com.pelvovik.utils.PathUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.dalrivio.helper.ExtractAudioHelper;

import java.io.File;
import java.util.List;

public class AsrManager {

    /**
     * The order of checks matters: "funasr" with no language or "zh" gets FunAsr, while "funasr"
     * with any other language falls through to FasterWhisperAsr. A type that is an existing file
     * path is taken as a local model. Example: ("funasr", "en") gives FasterWhisperAsr("en"), and
     * an unknown type that is not a file gives TencentAsr.
     */
    public static IAsr createAsr(String asrType, String recognition) {
        if ("funasr".equals(asrType) && (recognition == null || "zh".equals(recognition))) {
            return new FunAsr();
        }
        if ("funasr".equals(asrType) || "fast-whisper".equals(asrType)) {
            return new FasterWhisperAsr(recognition);
        }
        if ("asr_tencent".equals(asrType)) {
            return new TencentAsr(recognition);
        }

        if (FileUtils.isExist(asrType)) {
            return new LocalAsr(asrType);
        }

        return new TencentAsr(recognition);
    }

    public static void exportMusicAudio(Context context, List<Music> musicList, String suffix, boolean isVideoOpen, MusicMergeCallback refinedMusicCallback, String resultPath) {
        VirtualAudio virtualAudio = new VirtualAudio(context);

        float totalDuration = 0.0f;
        try {
            for (Music music : musicList) {
                virtualAudio.addMusic(music);
                // The mix length is the latest timeline end among the tracks, not the sum of their
                // lengths.
                totalDuration = Math.max(totalDuration, music.getTimelineEnd());
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            // When a track is rejected, the partly built mixer is reset and the callback gets an
            // empty failure message, and no export starts.
            virtualAudio.reset();
            refinedMusicCallback.onFailed("");
            return;
        }

        String path = TextUtils.isEmpty(resultPath) ? PathUtils.createTempPath("Temp_audio", suffix) : resultPath;
        // The flag passed to createAudioConfig is true only when isVideoOpen holds and the mix
        // ends past 600 in the units that getTimelineEnd returns.
        virtualAudio.export(context, path, ExtractAudioHelper.createAudioConfig(isVideoOpen && totalDuration > 600.0f), new ExportListener() {
            @Override
            public void onExportStart() {

            }

            @Override
            public boolean onExporting(int progress, int max) {

                // Progress is reported as a fraction, so 30 of 120 gives 0.25.
                refinedMusicCallback.onProgress(progress * 1.0f / max);
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                virtualAudio.reset();
                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    refinedMusicCallback.onSuccess(path);
                } else {
                    // A failed export deletes the partial output file before it reports failure.
                    new File(path).delete();
                    refinedMusicCallback.onFailed("");
                }
            }
        });
    }

    /**
     * LocalAsr gets wav, and every other engine gets mp3.
     */
    public static String getAudioFormat(IAsr asr) {
        if (asr instanceof LocalAsr)
            return "wav";
        return "mp3";
    }
}
