/*
 * Runs the matting job for a video and reports a single combined progress value through Callback.
 * prepareMatting reads the file's duration and size. A valid trim range goes through
 * exportCompressed, which exports that range scaled to at most 1280 on its long side and then
 * starts matting on the exported file. Any other range starts matting on the original path.
 * baseProgress splits progress between 0 and 1: 0.1 for the export stage when it runs, and the
 * rest for the matting task. cancel sets a flag that the export polls and cancels a matting task
 * that has already been created.
 */
package com.dalrivio.lite.demo.matting;

import android.content.Context;

import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.matting.MattingTask;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.pelvovik.utils.ModeDataUtils;
import com.pelvovik.utils.PathUtils;
import com.dalrivio.lite.api.SdkEntry;

/**
 * 抠像任务
 */
public class VEMattingHandler {
    private Context context;
    private MattingTask mattingTask;
    private Callback callback;
    /**
     * Read by each onExporting call and never reset in this class.
     */
    private boolean cancelled = false;
    private String sourcePath;
    /**
     * Share of the overall progress used up before matting starts: 0 when matting starts straight
     * away, 0.1 after a compressing export.
     */
    private float baseProgress = 0f;

    public VEMattingHandler(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Clearing mattingTask makes a second call skip the task; an export still running learns of
     * the cancellation only through the flag.
     */
    public void cancel() {
        cancelled = true;
        if (mattingTask != null) {
            mattingTask.cancel();
            mattingTask = null;
        }
    }

    /**
     * 预处理视频
     * 时间范围有效时先截取并压缩（最大边1280），否则直接抠像
     */
    public void prepareMatting(Context context, String path, float fileStart, float fileEnd) {
        VideoConfig videoConfig = new VideoConfig();
        // The returned duration is checked against fileStart and fileEnd, and the filled
        // videoConfig supplies the size that exportCompressed scales.
        float fileDur = BaseVirtual.getMediaInfo(path, videoConfig, true);
        // Example: for a file of duration 10, the range 2 to 5 is trimmed; 5 to 2, -1 to 5, 2 to
        // 12 and an empty range such as 3 to 3 all skip trimming and matte the whole file.
        if (fileEnd <= fileStart || fileStart < 0 || fileEnd > fileDur) {
            baseProgress = 0f;
            startMatting(path);
            return;
        }
        exportCompressed(context, path, fileStart, fileEnd, videoConfig);
    }

    public void exportCompressed(Context context, String path, float fileStart, float fileEnd,
                                 VideoConfig videoConfig) {
        baseProgress = .1f;
        int originWidth = videoConfig.getVideoWidth();
        int originHeight = videoConfig.getVideoHeight();
        // Example: 1920x1080 gives ratio 1.78, width 1280 and height 720, while a 720x1280
        // portrait video gives height 1280 and width 720. Square videos take the else branch, and
        // sizes below the cap are kept as they are.
        float ratio = originWidth * 1f / originHeight;
        int width, height;
        int MAX_MATTING_INPUT_SIZE = 1280;
        if (ratio > 1f) {
            width = Math.min(MAX_MATTING_INPUT_SIZE, originWidth);
            height = (int) (width / ratio);
        } else {
            height = Math.min(MAX_MATTING_INPUT_SIZE, originHeight);
            width = (int) (height * ratio);
        }
        VirtualVideo virtualVideo = new VirtualVideo();
        try {
            MediaObject mediaObject = new MediaObject(path);
            mediaObject.setTimeRange(fileStart, fileEnd);
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject);
            virtualVideo.addScene(scene);
            mediaObject.getIntrinsicDuration();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        String compressedPath = PathUtils.createTempPath("velite_matting__compress", "mp4");
        VideoConfig config = new VideoConfig();
        config.setVideoSize(width, height);
        config.setVideoEncodingBitRate(2000000);
        virtualVideo.export(context, compressedPath, config, new ExportListener() {

            @Override
            public void onExportEnd(int result, int subCode, String outputPath) {
                LogUtil.i("VEMattingHandler", "onExportEnd: " + result + " " + subCode + " " + compressedPath);
                // On success progress jumps to 0.1 before matting starts; any failure result
                // reports an empty error message.
                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    callback.onProgress(baseProgress);
                    startMatting(compressedPath);
                } else {
                    callback.onFailed("");
                }
            }

            @Override
            public void onExportStart() {

            }

            @Override
            public boolean onExporting(int curTimeUs, int totalTimeUs) {
                // The export fills progress from 0 to 0.1, so halfway through it reports 0.05.
                // Returning false once cancelled asks the exporter to stop.
                float ratio = curTimeUs * 1f / totalTimeUs;
                callback.onProgress(baseProgress * ratio);
                return !cancelled;
            }
        });
    }

    /**
     * Records the file actually sent to matting so that onResult can report it; this is the
     * compressed copy when trimming ran.
     */
    private void startMatting(String path) {
        sourcePath = path;
        mattingTask = new MattingTask(SdkEntry.mUploadTokenUrl, SdkEntry.mUploadFileUrl, ModeDataUtils.getAppKey(),
                SdkEntry.mPrivateCloudUrl, SdkEntry.mPrivateCloudKey,
                new com.alvaza.base.matting.Callback() {
                    @Override
                    public void onFailed(String errorMsg) {
                        callback.onFailed(errorMsg);
                    }

                    @Override
                    public void onProgress(float progress) {
                        LogUtil.i("VEMattingHandler", "onProgress: " + progress);
                        // Maps task progress into the span left after baseProgress: with 0.1
                        // already used, task progress 0.5 reports 0.1 + 0.9 × 0.5 = 0.55.
                        callback.onProgress(baseProgress + (1 - baseProgress) * progress);
                    }

                    @Override
                    public void result(String result) {
                        LogUtil.i("VEMattingHandler", "result: " + result);
                        callback.onResult(sourcePath, result);
                    }
                });
        // The task receives a fresh temporary output path; the result string passed to onResult
        // comes from the task's own callback.
        String results = PathUtils.createTempPath("velite_matting_result", "mp4");
        mattingTask.execute(context, path, results);
    }

    public interface Callback {
        void onProgress(float progress);

        void onResult(String sourcePath, String result);

        void onFailed(String errorMsg);
    }
}
