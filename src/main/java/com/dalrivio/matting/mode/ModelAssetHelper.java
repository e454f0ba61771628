/*
 * Finds the two matting files for a mode in the asset directory and downloads them one after the
 * other when they are missing. findModel fills params with a url and a local path, model first and
 * proto second. start then walks that list through downloadCurrent, which moves to the next entry
 * on each Finished. Progress uses a single 0 to 1 scale: the first file covers 0 to 0.95 and the
 * second covers 0.95 to 1. cancelDownload clears params and stops downloads, and the cancelled
 * flag silences later progress and completion.
 */
package com.dalrivio.matting.mode;

import android.content.Context;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.dalrivio.helper.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModelAssetHelper {
    public List<IParam> params = new ArrayList<>();
    public Context context;
    public Callback callback;
    public final float progressBase = 0.95f;
    public boolean cancelled = false;
    /**
     * Index into params of the entry that downloadCurrent is fetching.
     */
    public int downloadIndex = 0;


    public void cancelDownload() {
        params.clear();
        cancelled = true;
        DownLoadUtils.forceCancelAll();
    }

    public IModel findModel(int mode) {
        // Cleared first so params holds exactly this mode's two entries, model at index 0 and
        // proto at index 1. start and the success callback rely on that order.
        params.clear();
        String fileName = mode == 1 ? "matting0.50_320_320_sim.opt.tnnmodel" : "matting1.00_416_416_sim.opt.tnnmodel";
        String url = getModelUrl(fileName);
        File file = getModelFile(url, fileName);
        boolean modelCheckError = file == null || !file.exists();
        params.add(new IParam(url, file.getPath()));
        fileName = mode == 1 ? "matting0.50_320_320_sim.opt.tnnproto" : "matting1.00_416_416_sim.opt.tnnproto";
        url = getModelUrl(fileName);
        file = getModelFile(url, fileName);
        boolean protoCheckError = file == null || !file.exists();
        params.add(new IParam(url, file.getPath()));
        // Paths are returned only when both files exist. Otherwise the result is null, and params
        // stays filled for a later start.
        if (!(modelCheckError || protoCheckError))
            return new IModel(IParam.getPath(params.get(0)), IParam.getPath(params.get(1)));
        return null;
    }


    public final void downloadCurrent() {
        IParam param = params.get(downloadIndex);
        float baseProgress, progressOffset;
        // Example: halfway through the first file it reports 0.475, and halfway through the second
        // it reports 0.95 + 0.05 * 0.5 = 0.975.
        if (downloadIndex == 0) {
            baseProgress = 0f;
            progressOffset = progressBase;
        } else {
            baseProgress = progressBase;
            progressOffset = 1 - baseProgress;
        }
        File file = new File(IParam.getPath(param));
        // Any existing file at the target path is deleted before downloading to it.
        if (file.exists()) {
            file.delete();
        }
        new DownLoadUtils(context, downloadIndex, IParam.getUrl(param), file.getAbsolutePath()).DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int percent) {
                if (!cancelled)
                    callback.onProgress2(baseProgress + progressOffset * percent / 100f);
            }

            @Override
            public void onFailed(long id, int error) {
                // Failure is reported even after cancelDownload, because this method does not
                // check cancelled.
                callback.onFailed3();
            }

            @Override
            public void Canceled(long id) {

            }

            @Override
            public void Finished(long id, String localPath) {
                // Once the index reaches params.size(), here 2, both files are done and their
                // paths go to onSuccess. Otherwise the next entry starts.
                ++downloadIndex;
                if (!cancelled) {
                    if (downloadIndex >= params.size())
                        callback.onSuccess(IParam.getPath(params.get(0)), IParam.getPath(params.get(1)));
                    else
                        downloadCurrent();
                }
            }
        });
    }


    public final String getModelUrl(String fileName) {
        return "https://assets.example/ai/model/" + fileName;
    }


    public final File getModelFile(String url, String fileName) {
        return new File(PathUtils.getAssetPath(), fileName);
    }

    /**
     * findModel must have filled params first, because downloadCurrent reads params.get(0) right
     * away.
     */
    public void start(Context context, Callback callback) {
        cancelled = false;
        this.context = context;
        this.callback = callback;
        callback.onStart();
        downloadIndex = 0;
        downloadCurrent();
    }

    public interface Callback {
        void onStart();

        void onProgress2(float percent);

        void onSuccess(String modelPath, String protoPath);

        void onFailed3();

    }

    public static class IModel {
        public String modelPath;
        public String protoPath;

        public IModel(String modelPath, String protoPath) {
            this.modelPath = modelPath;
            this.protoPath = protoPath;
        }

        public String getModelPath() {
            return modelPath;
        }

        public String getProtoPath() {
            return protoPath;
        }
    }

    public static class IParam {
        public String url;
        public String path;

        public IParam(String url, String path) {
            this.url = url;
            this.path = path;
        }

        public static String getPath(IParam param) {
            return param.path;
        }

        public static String getUrl(IParam param) {
            return param.url;
        }
    }
}
