/*
 * Makes sure the keyword-extraction dictionary is in the app cache and then initializes
 * KeyWordExtractor from it. If the file exists it is used at once. If not, it is downloaded first,
 * and progress and cancellation are reported through Callback. Callback.start fires only when a
 * download begins.
 */
package com.pelvovik.utils.helper;

import android.content.Context;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.keyword.KeyWordExtractor;

import java.io.File;

public class VEDictHelper {
    public String dictFileName = "ve_dict.zip";
    public void downloadAndInit(final Context context, final Callback callback) {
        final File dictFile = new File(context.getCacheDir(), dictFileName);
        // Only the file's existence is tested, so any file already at that path is used without
        // downloading.
        if (!dictFile.exists()){
            final String url = "https://downloads.example/ai/model/" + dictFileName;
            // The download is keyed by the URL's hash code.
            final DownLoadUtils downLoadUtils = new DownLoadUtils(context, url.hashCode(), url, dictFile.getAbsolutePath());
            callback.start();
            downLoadUtils.DownFile(new IDownFileListener() {
                @Override
                public void Canceled(long downloadId) {
                    // Cancellation reports failure. On the download path, a result only arrives
                    // through Canceled or Finished.
                    callback.onResult(false);
                }
                @Override
                public void Finished(long downloadId, String localPath) {
                    initExtractor(context, callback, dictFile.getAbsolutePath());
                }
                @Override
                public void onProgress(long downloadId, int progress) {
                    // Converts the 0..100 percentage to a 0..1 fraction: 45 becomes 0.45.
                    callback.onProgress((float)progress/100f);
                }
            });
        }else{
            initExtractor(context, callback, dictFile.getAbsolutePath());
        }
    }

    /**
     * Reports success whenever KeyWordExtractor.init returns without throwing.
     */
    public final void initExtractor(Context context, Callback callback, String path) {
        KeyWordExtractor.init(context, path);
        callback.onResult(true);
    }

    public interface Callback{
        void onResult(boolean succ);
        void onProgress(float progress);
        void start();
    }
}
