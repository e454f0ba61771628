/*
 * Drives one screen recording at a time through a single shared helper. startRecord resets
 * per-recording state, refuses to start when free space is below minFreeSpaceMB, and hands a
 * config, such as buildConfig assembles from SRConfig and the display metrics, to RecSdkManager
 * with a listener. The listener names each new segment, writes audio, relays progress to the
 * floating window and local broadcasts, and rechecks free space. When files are saved, the audio
 * stream is closed and the segments either end directly or go through conversion. Both paths
 * finish in onRecordEnd, which clears the shared segment list and broadcasts the result.
 */
package com.sr.uisdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sr.core.RecSdkConfig;
import com.sr.core.RecSdkManager;
import com.sr.uisdk.R;
import com.sr.uisdk.api.SdkEntry;
import com.sr.uisdk.bean.EffectInfo;
import com.sr.uisdk.bean.NsInfo;
import com.sr.uisdk.utils.convert.ConvertHandler;
import com.sr.uisdk.utils.convert.ConvertService;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.Objects;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordHelper {

    /**
     * Created on the first getInstance call. The listener, RecordConvertCallback and the static
     * forwarders all act on this one object's fields.
     */
    public static RecordHelper instance;
    public boolean recording = false;
    /**
     * Last value reported by the recorder's onProgress; startRecord resets it to 0.
     */
    public int progress;
    public String currentUri;
    /**
     * 最小预留空间 M
     */
    public int minFreeSpaceMB = 200;

    /**
     * 检查剩余空间的进度间隔
     */
    public final int progressStep = 5000;
    public String recordedPath;
    public FileOutputStream outputStream;
    /**
     * Static list shared across instances; the code here only ever clears it, in clearState.
     */
    public static List<String> pendingFiles = new ArrayList<>();

    public String outputPath;
    /**
     * Chooses between MediaStore content URIs and plain file paths for new segments. At save time
     * it also decides whether segments end directly or go through convertSegments. startRecord
     * resets it to false.
     */
    public boolean useMediaStore;
    /**
     * Segment paths or URIs in creation order. Each addition is mirrored to
     * SdkEntry.saveRecordingList, and clearState empties both.
     */
    public List<String> segmentPaths = new ArrayList<>();
    public final String fileExtension = "mp4";
    /**
     * The no-argument Handler binds to the looper of the thread that creates the helper.
     * RecordConvertCallback posts its UI work here; no message types are handled.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                default:
                    break;
            }
        }
    };
    /**
     * createOutputUri increments this before use, so after startRecord resets it the first
     * generated segment gets suffix _1.
     */
    public int fileIndex = 0;

    public RecordHelper() {
    }


    public static RecordHelper getInstance() {
        if (null == instance)
            instance = new RecordHelper();
        return instance;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * 获取当前进度
     */
    public int getProgress() {
        return progress;
    }

    public void startRecord(Context context, RecSdkConfig config, Bundle bundle) {
        // State is reset before the space check, so even a refused start clears the previous
        // segment list.
        progress = 0;
        recording = true;
        useMediaStore = false;
        segmentPaths.clear();
        SdkEntry.saveRecordingList(null);
        long freeSpace = getFreeSpace();
        // With 150 MB free and the 200 MB minimum, failure -13 is reported and RecSdkManager is
        // never called.
        if (freeSpace < minFreeSpaceMB) {
            notifyRecordFailed(context, -13, "The remaining disk capacity " + freeSpace + "M,less than " + minFreeSpaceMB + "M");
            return;
        }

        //获取 输出路径，外部存储
        config.setAudioEnabled(false);
        // The base path becomes the first segment before the recorder asks for any further names.
        outputPath = PathUtils.createVideoPath(fileExtension);
        config.setOutputPath(outputPath);
        fileIndex = 0;
        addSegment(outputPath);
        recordedPath = null;

        RecSdkManager.startRecording(context, config, new RecSdkManager.RecSdkMessageListener() {

            @Override
            public String getOutputPath() {
                String uri;
                if (useMediaStore) {
                    uri = createOutputUri(context, useMediaStore,
                            currentUri, SdkEntry.getSaveDir());
                } else {
                    File file = new File(outputPath);
                    uri = createOutputUri(context, useMediaStore,
                            file.getName(), file.getParent());
                }
                addSegment(uri);
                return uri;
            }

            @Override
            public void onAudioData(byte[] data, int size) {
                // Audio is written only while a stream is open. The whole array is written, and on
                // an IOException the trace is printed and that chunk is dropped.
                if (null != outputStream) {
                    try {
                        outputStream.write(data, 0, data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgress(int progress) {
                recording = false;
                RecordHelper.this.progress = progress;
                FloatWindowUtils.getInstance().setProgress(progress);
                Intent intent = new Intent("action_record_status");
                intent.putExtra("intent_extra_progress", progress);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                // Free space is rechecked only once progress has moved more than progressStep past
                // the last mark. From 0, values 4000 and 5000 do not trigger a check; 5001 does
                // and becomes the new mark.
                long l = progress - lastReportedProgress;
                if (l > progressStep) {
                    checkFreeSpace();
                    lastReportedProgress = progress;
                }
            }

            public final void checkFreeSpace() {
                // Below minFreeSpaceMB, the recording is stopped through SdkEntry.
                long freeSpace = getFreeSpaceStatic(RecordHelper.this);
                if (freeSpace < getMinFreeSpace(RecordHelper.this)) {
                    getMinFreeSpace(RecordHelper.this);
                    SdkEntry.stopRecording(context);
                }
            }

            // A field of the anonymous listener, so every startRecord starts this counter again at
            // 0.
            public long lastReportedProgress = 0;

            @Override
            public void onRecordStart() {
                recording = false;
                FloatWindowUtils.getInstance().setRecording(true);
                Intent intent = new Intent("action_record_begin");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onFilesSaved(ArrayList<String> completedFiles) {
                Objects.toString(completedFiles);
                getRecordedPath(RecordHelper.this);
                //这里停止音频接收
                closeOutputStatic(RecordHelper.this);
                // MediaStore segments go straight to the end step with a gallery update; file-path
                // segments go through convertSegments.
                if (useMediaStore) {
                    invokeRecordEnd(RecordHelper.this, context, completedFiles, true);
                } else {
                    convertSegmentsStatic(RecordHelper.this, context, completedFiles);
                }
            }

            @Override
            public void onRecordFailed(int errorCode, String message) {
                //这里停止音频接收
                closeOutputStatic(RecordHelper.this);
                // The segment and pending lists are cleared before listeners hear of the failure.
                invokeClearState(RecordHelper.this);
                invokeRecordFailed(RecordHelper.this, context, errorCode, message);
            }
        }, bundle);
    }

    public final void addSegment(String outputPath) {
        segmentPaths.add(outputPath);
        SdkEntry.saveRecordingList(segmentPaths);
    }

    /**
     * The field is nulled in finally, so a failed close still leaves no stream for later audio
     * writes, and a second call does nothing.
     */
    public final void closeOutputStream() {
        if (null != outputStream) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                outputStream = null;
            }
        }
    }

    public final void clearState() {
        segmentPaths.clear();
        //清空上次 正在录屏的界面
        SdkEntry.saveRecordingList(null);
        pendingFiles.clear();
    }

    public final void convertSegments(Context context, ArrayList<String> list) {
        // When ConvertHandler.anyMissingAudio reports true, the conversion window and start
        // broadcast appear and ConvertService is started. ConvertHandler then runs on a pool
        // thread, and RecordConvertCallback finishes through onRecordEnd. Otherwise the list ends
        // at once with a gallery update.
        if (ConvertHandler.anyMissingAudio(list)) {
            FloatConvertWindowUtils.getInstance().show(context);
            FloatConvertWindowUtils.getInstance().setProgress(0f);
            Intent intent = new Intent("action_record_end_process_start");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            RecSdkManager.startServiceCompat(context, new Intent(context, ConvertService.class));
            ThreadPoolUtils.executeEx(() -> {
                new ConvertHandler(list).start(new RecordConvertCallback(this, context, list));
            });
        } else {
            onRecordEnd(context, list, true);
        }
    }

    /**
     * Order: gallery info is refreshed for each path, state is cleared, the end broadcast is sent,
     * the floating window is reset, and a success broadcast with the same list follows.
     */
    public final void onRecordEnd(Context context, ArrayList<String> list, boolean updateGallery) {
        if (updateGallery) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                String p = list.get(i);
                Utils.updateMediaInfo(context, p);
            }
        }
        clearState();
        recording = false;
        Intent intent = new Intent("action_record_end");
        intent.putStringArrayListExtra("intent_extra_end", list);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        FloatWindowUtils.getInstance().setProgress(0);
        FloatWindowUtils.getInstance().setRecording(false);
        if (FloatWindowUtils.getInstance().isVisible()) {
            FloatWindowUtils.getInstance().refreshIfShown();
        }
        Intent successIntent = new Intent("action_sr_record_success");
        successIntent.putStringArrayListExtra("param_sr_path", list);
        LocalBroadcastManager.getInstance(context).sendBroadcast(successIntent);
    }

    /**
     * The recording flag and floating window are reset before the code and message are broadcast.
     * Code -5 also shows the sr_auth_activity toast.
     */
    public final void notifyRecordFailed(Context context, int errorCode, String message) {
        recording = false;
        FloatWindowUtils.getInstance().setProgress(0);
        FloatWindowUtils.getInstance().setRecording(false);
        if (errorCode == -5) {
            Toast.makeText(context, context.getString(R.string.sr_auth_activity), Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent("action_record_failed");
        intent.putExtra("intent_extra_failed_code", errorCode);
        intent.putExtra("intent_extra_failed_msg", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final long getFreeSpace() {
        return FileUtils.getAvailableMB(PathUtils.getRootPath());
    }

    /**
     * The index goes before the first dot: "rec.mp4" with 2 gives "rec_2.mp4", and "a.b.mp4" gives
     * "a_2.b.mp4". A name without a dot gets the mp4 extension, so "clip" gives "clip_2.mp4".
     */
    public final String buildFileName(String originName, int index) {
        if (originName.contains(".")) {
            int i = originName.indexOf(".");
            String name = originName.substring(0, i);
            String suffix = originName.substring(i);
            return name + "_" + index + suffix;
        } else {
            return originName + "_" + index + ".mp4";
        }
    }

    /**
     * For MediaStore, a video row with relative path targetDir and IS_PENDING 1 is inserted, and
     * its content URI is returned as text. Otherwise the absolute path of the numbered file in
     * targetDir is returned. Both branches consume one fileIndex.
     */
    public final String createOutputUri(Context context, boolean useMediaStore, String fileName, String targetDir) {
        fileIndex++;
        if (useMediaStore) {
            ContentValues values = ExportUtils.buildContentValues(0, 0,
                    0, context.getString(R.string.app_name), buildFileName(fileName, fileIndex));
            values.put(MediaStore.Video.Media.RELATIVE_PATH, targetDir);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri insert = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            return insert.toString();
        } else {
            File file = new File(targetDir, buildFileName(fileName, fileIndex));
            return file.getAbsolutePath();
        }

    }

    public RecSdkConfig buildConfig(Context context, RectF cropRect) {
        RecSdkConfig config = new RecSdkConfig();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int resolution;
        int quality = SRConfig.getQuality();
        // Preset 2 is 1080 at 30 fps with 8000*1024 = 8,192,000, preset 1 is 720 at 30 fps with
        // 6,144,000, and preset 0 is 480 at 24 fps with 4,096,000. Other values read resolution,
        // frame rate and bitrate from SRConfig; a stored bitrate of 5 becomes 5,120,000.
        if (quality == 2) {
            resolution = 1080;
            config.setFrameRate(30);
            config.setVideoBitrate(8000 * 1024);
        } else if (quality == 1) {
            resolution = 720;
            config.setFrameRate(30);
            config.setVideoBitrate(6000 * 1024);
        } else if (quality == 0) {
            resolution = 480;
            config.setFrameRate(24);
            config.setVideoBitrate(4000 * 1024);
        } else {
            resolution = SRConfig.getResolution();
            config.setFrameRate(SRConfig.getFrameRate());
            config.setVideoBitrate(SRConfig.getBitrate() * 1024000);
        }

        float widthHeightRatio;
        // 0 为自动方向，1 横屏，其它为竖屏
        int configOrientation = SRConfig.getOrientation();
        // The crop rect holds fractions of the screen, since its sides are multiplied by pixel
        // sizes. On a 1080x2400 screen, a crop of full width and half height gives 1080x1200,
        // ratio 0.9 under automatic orientation. Fixed orientations keep the full-screen ratio.
        boolean canCutRect = null != cropRect && !cropRect.isEmpty();
        if (canCutRect) {
            config.setCropRegion(cropRect);
            float rectW = metrics.widthPixels * cropRect.width();
            float rectH = metrics.heightPixels * cropRect.height();
            if (configOrientation == 0) {
                widthHeightRatio = rectW / rectH;
            } else {
                widthHeightRatio = metrics.widthPixels / (float) metrics.heightPixels;
            }
        } else {
            config.setCropRegion(null);
            widthHeightRatio = metrics.widthPixels / (float) metrics.heightPixels;
        }
        int width, height;
        // The resolution sets the shorter side. Resolution 720 with ratio 0.45 (1080x2400) gives
        // 720x1600; with ratio 2.222 (2400x1080) it gives 1600x720.
        if (widthHeightRatio < 1) {
            width = resolution;
            height = (int) (width / widthHeightRatio);
        } else {
            height = resolution;
            width = (int) (height * widthHeightRatio);
        }
        LogUtil.e("RecordHelper", "initConfig: " + metrics + " >" + widthHeightRatio + " " + width + "x" + height);
        // Utils.fixOutputSize may change the size, and the corrected values replace width and
        // height.
        Size outSize = new Size(width, height);
        Utils.fixOutputSize(outSize, false);
        width = outSize.getWidth();
        height = outSize.getHeight();
        LogUtil.e("RecordHelper", "initConfig: 修正后的输出size：" + outSize);
        if (canCutRect) {
            if (configOrientation == 0) {
                config.setSize(width, height);
            } else {
                setOutputSize(configOrientation, width, height, config);
            }
        } else {
            // Automatic orientation without a crop follows the current display rotation: 90 or 270
            // maps to landscape (1), anything else to portrait (2).
            if (configOrientation == 0) {
                int rotation = display.getRotation();
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    configOrientation = 1;
                } else {
                    configOrientation = 2;
                }
            }
            setOutputSize(configOrientation, width, height, config);
        }
        // The watermark is sized against the longer output side and the final aspect ratio.
        int size = Math.max(config.getWidth(), config.getHeight());
        applyWatermark(context, size, config.getWidth() / (float) config.getHeight(), config);
        config.setAudioSource(Utils.mapCodecType(SRConfig.getAudioSource()));
        config.setMirrorEnabled(SRConfig.getMuted());
        config.setVideoBitrate(SRConfig.defaultLevelLow);
        config.setVolume(SRConfig.defaultLevelHigh);
        List<EffectInfo> effectList = ValueUtils.getEffectList(context);
        // Stored SRConfig indices select entries from the ValueUtils lists; an index outside a
        // list throws.
        EffectInfo effectInfo = effectList.get(SRConfig.getEffect());
        config.setAudioFilterType(effectInfo.getFilterType());

        EffectInfo effectInfoApp = effectList.get(SRConfig.getEffectApp());
        config.setMusicFilterType(effectInfoApp.getFilterType());

        List<NsInfo> nsList = ValueUtils.getNsLevelList(context);
        NsInfo nsInfo = nsList.get(SRConfig.getNoiseSuppression());
        config.setNoiseSuppression(nsInfo.getLevel());
        config.setCameraEnabled(SRConfig.getRemoveBorder());
        // Android 11 and later get 100000, older releases 3500.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            config.setQuality(100000);
        } else {
            config.setQuality(3500);
        }
        LogUtil.i("RecordHelper", "initConfig: " + config);
        return config;
    }

    /**
     * Orientation 1 puts the longer side in width, and any other value puts it in height. So
     * 720x1600 with 1 becomes 1600x720, and with 2 stays 720x1600.
     */
    public final void setOutputSize(int configOrientation, int width, int height, RecSdkConfig config) {
        if (configOrientation == 1) {
            if (width > height) {
                config.setSize(width, height);
            } else {
                config.setSize(height, width);
            }
        } else {
            if (width > height) {
                config.setSize(height, width);
            } else {
                config.setSize(width, height);
            }
        }

    }


    /**
     * Skipped when getOsd is non-zero. Otherwise watermark.png is copied from assets into the
     * cache dir once and reused. The bitmap is decoded only to size the placement rect. Exceptions
     * there are printed and leave no watermark set.
     */
    public final void applyWatermark(Context context, int size, float widthHeightRatio, RecSdkConfig config) {
        if (SRConfig.getOsd() != 0) {
            return;
        }
        File parent = context.getCacheDir();
        File file = new File(parent, "watermark.png");
        String absolutePath = file.getAbsolutePath();
        if (!file.exists()) {
            //创建文件
            CoreUtils.assetRes2File(context.getAssets(),
                    "watermark.png", absolutePath);
        }
        if (FileUtils.isExist(absolutePath)) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(absolutePath);
                RectF rect = createWatermarkRect(bitmap, size, widthHeightRatio);
                config.setWatermark(absolutePath, rect);
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static forwarders and setters through which the listener and RecordConvertCallback reach
     * instance members; the setters return the value written.
     */
    public static void closeOutputStatic(RecordHelper helper) {
        helper.closeOutputStream();
    }

    public static Handler getHandler(RecordHelper helper) {
        return helper.handler;
    }

    public static void convertSegmentsStatic(RecordHelper helper, Context context, ArrayList list) {
        helper.convertSegments(context, list);
    }

    public static void invokeClearState(RecordHelper helper) {
        helper.clearState();
    }

    public static void invokeRecordEnd(RecordHelper helper, Context context, ArrayList list, boolean updateGallery) {
        helper.onRecordEnd(context, list, updateGallery);
    }

    public static boolean setRecordingFlag(RecordHelper helper, boolean value) {
        helper.recording = value;
        return value;
    }

    public static int setProgressStatic(RecordHelper helper, int value) {
        helper.progress = value;
        return value;
    }

    public static FileOutputStream getOutputStream(RecordHelper helper) {
        return helper.outputStream;
    }

    public static long getFreeSpaceStatic(RecordHelper helper) {
        return helper.getFreeSpace();
    }

    public static int getMinFreeSpace(RecordHelper helper) {
        return helper.minFreeSpaceMB;
    }

    public static String getRecordedPath(RecordHelper helper) {
        return helper.recordedPath;
    }

    public static String getCurrentUri(RecordHelper helper) {
        return helper.currentUri;
    }

    public static String buildOutputUri(RecordHelper helper, Context context, boolean useMediaStore, String fileName, String targetDir) {
        return helper.createOutputUri(context, useMediaStore, fileName, targetDir);
    }

    public static String getOutputPath(RecordHelper helper) {
        return helper.outputPath;
    }

    public static void addSegmentStatic(RecordHelper helper, String path) {
        helper.addSegment(path);
    }

    public static boolean isUseMediaStore(RecordHelper helper) {
        return helper.useMediaStore;
    }

    public static void invokeRecordFailed(RecordHelper helper, Context context, int errorCode, String message) {
        helper.notifyRecordFailed(context, errorCode, message);
    }

    /**
     * Returns a rect in fractions of the frame, anchored at the bottom-right corner, with the
     * bitmap scaled as if drawn for a 720-wide frame. For size 1600 and ratio 0.45 the frame is
     * 720x1600. A 200x50 bitmap then gets w 200 and h 50, with left 520 and top 1550, giving
     * (0.722, 0.969, 1, 1).
     */
    public final RectF createWatermarkRect(Bitmap bitmap, int size, float widthHeightRatio) {
        float width, height;
        if (widthHeightRatio < 1f) {
            height = size;
            width = size * widthHeightRatio;
        } else {
            width = size;
            height = size / widthHeightRatio;
        }
        try {
            int w = (int) (width * bitmap.getWidth() / 720);
            int h = (int) (w / (bitmap.getWidth() / (bitmap.getHeight() + 0f)));
            int left = (int) (width - w);
            int top = (int) (height - h);
            float l = left / width;
            float t = top / height;
            float r = 1f;
            float b = 1f;
            return new RectF(l, t, r, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
