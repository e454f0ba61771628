package com.dalrivio.lite.api;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.utils.ExportUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.CompressConfiguration;
import com.dalrivio.publik.utils.PathUtils;

import java.io.File;

/**
 * The entrance of the lite tools: compressing a video with the settings that
 * SdkService.initCompressConfiguration stored, and the private cloud and upload addresses the
 * video matting tool sends its frames to (empty until the app sets them; matting then runs on the
 * phone).
 */
public class SdkEntry extends BaseSdkEntry {

    public static String mPrivateCloudUrl = "";
    public static String mPrivateCloudKey = "";
    public static String mUploadTokenUrl = "";
    public static String mUploadFileUrl = "";

    /**
     * Compresses the video at path into the configured save folder (the SDK's DCIM folder when none
     * is set). The callback hears the start, the progress, and the output path or the error code.
     */
    public static void onCompressVideo(Context context, String path, final ICompressVideoCallback callback) {
        CompressConfiguration configuration = getSdkService().getCompressConfig();
        if (configuration == null) {
            configuration = new CompressConfiguration.Builder().get();
        }
        ExportUtils.CompressConfig config = new ExportUtils.CompressConfig(configuration.bitRate,
                configuration.frameRate, false, configuration.enableHWCode, 0,
                configuration.videoWidth, configuration.videoHeight, null);
        String dir = TextUtils.isEmpty(configuration.savePath) ? PathUtils.getVEDCIM() : configuration.savePath;
        new File(dir).mkdirs();
        String dstPath = new File(dir, "compress_" + System.currentTimeMillis() + ".mp4").getPath();
        ExportUtils.compressVideo(context, path, dstPath, config, new ExportUtils.CompressVideoListener() {
            @Override
            public void onCompressStart() {
                if (callback != null) {
                    callback.onCompressStart();
                }
            }

            @Override
            public void onCompressComplete(String videoPath) {
                if (callback != null) {
                    callback.onCompressComplete(videoPath);
                }
            }

            @Override
            public void onProgress(int progress, int max) {
                if (callback != null) {
                    callback.onProgress(progress, max);
                }
            }

            @Override
            public void onCompressError(int error) {
                if (callback != null) {
                    callback.onCompressError(String.valueOf(error));
                }
            }
        });
    }

    /**
     * Stops the compression that runs.
     */
    public static void cancelCompressVideo() {
        ExportUtils.cancelCompress();
    }
}
