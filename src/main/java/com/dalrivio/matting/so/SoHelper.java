/*
 * Gets the native-library zip for the device and hands it to LibsUtils.unzipAndLoad, reporting
 * through Callback. downloadAndLoad chooses the zip by bitness and loads it from the cache folder
 * when a non-empty copy exists. Otherwise it downloads the zip there and loads it once the
 * download finishes. Progress, success and failure all reach the same Callback.
 */
package com.dalrivio.matting.so;

import android.content.Context;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;

import java.io.File;
import java.io.IOException;

public class SoHelper {
    public boolean is64Bit;
    public String zipName;
    public DownLoadUtils downloader;

    /**
     * Static entry used from the download listener; it only runs loadLibs on the given helper.
     */
    public static void loadFromPath(SoHelper helper, Context context, String zipPath, Callback callback) {
        helper.loadLibs(context, zipPath, callback);
    }

    public final void deleteFile(File pathFile) {
        if (pathFile.exists())
            pathFile.delete();
    }

    /**
     * onSuccess runs only after unzipAndLoad returns normally; an IOException from extraction or
     * loading is printed and turned into onError.
     */
    public final void loadLibs(Context context, String zipPath, Callback callback) {
        try {
            LibsUtils.unzipAndLoad(context, zipPath);
            callback.onSuccess();
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError();
        }
    }

    public void downloadAndLoad(Context context, Callback callback) {
        is64Bit = LibsUtils.is64BitDevice(context);
        zipName = is64Bit ? "arm64-v8a.zip" : "armeabi-v7a.zip";
        File zipDir = new File(context.getCacheDir(), "VEMatting_1.1/");
        if (!zipDir.exists()) {
            zipDir.mkdirs();
        }
        File zipFile = new File(zipDir, zipName);
        // An empty file counts as missing and is downloaded again.
        if (zipFile.exists() && zipFile.length() > 0) {
            loadLibs(context, zipFile.getAbsolutePath(), callback);
            deleteFile(new File(context.getCacheDir(), zipName));
        } else {
            String url = "https://files.example/vesystem/ai/model/VEMatting_1.1/" + zipName;
            // The download id is the URL's hash, so the same zip URL always gets the same id.
            downloader = new DownLoadUtils(context, url.hashCode(), url, zipFile.getAbsolutePath());
            callback.onProgress3(0);

            downloader.DownFile(new IDownFileListener() {
                @Override
                public void Canceled(long id) {
                    callback.onError();
                }

                @Override
                public void Finished(long id, String localPath) {
                    // Loads from the zipFile path passed to the downloader; the localPath argument
                    // is not used.
                    loadFromPath(SoHelper.this, context, zipFile.getAbsolutePath(), callback);
                }

                @Override
                public void onProgress(long id, int progress) {
                    // Progress is divided by 101, so 50 gives about 0.495 and 100 gives about
                    // 0.990.
                    callback.onProgress3(progress / 101f);
                }
            });
        }
    }

    /**
     * Receives results from downloadAndLoad and loadLibs; onProgress3 gets 0 before a download
     * starts and a fraction while it runs.
     */
    public interface Callback {
        void onSuccess();

        void onError();

        void onProgress3(float progress);
    }

}
