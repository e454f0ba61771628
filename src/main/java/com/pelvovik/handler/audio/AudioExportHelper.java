/*
 * Gathers an edit's audio-bearing sources into one VirtualVideo and exports them as a temporary
 * audio file for speech recognition. addSourcesAndCheckAudio runs first: it adds scenes,
 * picture-in-picture media and music, and it releases the engine when nothing carries audio.
 * exportAudio then writes the file in the format the given IAsr needs. When the export ends, it
 * releases and clears the engine before reporting the path and result through Callback, so one
 * instance serves one export.
 */
package com.pelvovik.handler.audio;

import android.content.Context;

import com.pelvovik.asr.AsrManager;
import com.pelvovik.asr.IAsr;
import com.pelvovik.asr.internal.TencentAsr;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.PathUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.helper.ExtractAudioHelper;

import java.util.List;

/**
 * 音频导出封装辅助类
 */
public class AudioExportHelper {

    /**
     * Shared by both methods and set to null once an export ends.
     */
    public VirtualVideo virtualVideo = new VirtualVideo();

    /**
     * 添加视频、画中画或音效源，用于音频导出，并返回是否有音频源
     *
     * @param list 视频或图片源
     * @param collageList 画中画源
     * @param sounds 音效源
     * @return 是否有音频源
     */
    public boolean addSourcesAndCheckAudio(List<Scene> list, List<CollageInfo> collageList, List<SoundInfo> sounds) {
        boolean audio = false;
        if (list != null) {
            for (Scene scene : list) {
                // Only the first media object of each scene decides whether the scene has audio,
                // though the whole scene is added.
                MediaObject mov = scene.getAllMedia().get(0);
                if (!audio && mov.isHasAudio()) audio = true;
                virtualVideo.addScene(scene);
            }
        }
        if(collageList != null){
            for(CollageInfo info : collageList){
                if(!audio && info.getMediaObject().isHasAudio()) audio = true;
                virtualVideo.addPIPMediaObject(info.getMediaObject());
            }
        }
        // Any non-empty sound list marks audio as present.
        if (sounds != null) {
            for (SoundInfo info : sounds) {
                try {
                    virtualVideo.addMusic(info.getMusic());
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                audio = true;
            }
        }
        // When this releases the engine, the caller is expected not to call exportAudio.
        if (!audio) {//没有音频源将释放引擎
            virtualVideo.release();
        }
        return audio;
    }

    public void exportAudio(Context context, IAsr asr, Callback callback) {
        // File format and export config both depend on the recognizer; ExtractAudioHelper gets a
        // flag that is true only for TencentAsr.
        final String audioPath = PathUtils.createTempPath("Temp_audio", AsrManager.getAudioFormat(asr));
        virtualVideo.export(context, audioPath, ExtractAudioHelper.createAudioConfig(asr instanceof TencentAsr), new ExportListener() {
            @Override
            public void onExportStart() {
                callback.onExportStart();
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return callback.onExporting(progress, max);
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                // The engine is released before the callbacks run. The path is reported before
                // onExportEnd whatever the result, so callers should check result before using the
                // file.
                virtualVideo.release();
                virtualVideo = null;
                callback.onAudioFile(audioPath);
                callback.onExportEnd(result, extra, info);
            }
        });
    }

    /**
     * Adds onAudioFile to ExportListener; it is called just before onExportEnd.
     */
    public interface Callback extends ExportListener {
        /**
         * 音频导出的音频文件
         *
         * @param audioPath 音频文件
         */
        void onAudioFile(String audioPath);
    }
}
